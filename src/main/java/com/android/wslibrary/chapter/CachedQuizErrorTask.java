/*
 * Runs on mainHandler to pass a download error from CachedQuizDownloadCallback to the quiz task's
 * listener, with the error message and status code unchanged.
 */
package com.android.wslibrary.chapter;

class CachedQuizErrorTask implements Runnable {
    final CachedQuizDownloadCallback callback;
    final String message;
    final int statusCode;

    CachedQuizErrorTask(CachedQuizDownloadCallback callback, String message, int statusCode) {
        this.callback = callback;
        this.message = message;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        this.callback.quizTask.listener.onWSResultFailed(this.message, this.statusCode);
    }
}
