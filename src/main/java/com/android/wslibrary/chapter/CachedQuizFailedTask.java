/*
 * Reports a quiz download that returned a non-200 status or an unparseable body to the quiz task's
 * listener; its message is the raw response body.
 */
package com.android.wslibrary.chapter;

class CachedQuizFailedTask implements Runnable {
    final CachedQuizDownloadCallback callback;
    final String message;
    final int statusCode;

    CachedQuizFailedTask(CachedQuizDownloadCallback callback, String message, int statusCode) {
        this.callback = callback;
        this.message = message;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        this.callback.quizTask.listener.onWSResultFailed(this.message, this.statusCode);
    }
}
