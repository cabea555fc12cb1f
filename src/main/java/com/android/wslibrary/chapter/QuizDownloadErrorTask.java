/*
 * Runs on mainHandler to pass a download error from QuizDownloadCallback to the quiz task's
 * listener, with the message and status code unchanged.
 */
package com.android.wslibrary.chapter;

class QuizDownloadErrorTask implements Runnable {
    final QuizDownloadCallback callback;
    final String message;
    final int statusCode;

    QuizDownloadErrorTask(QuizDownloadCallback callback, String message, int statusCode) {
        this.callback = callback;
        this.message = message;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        this.callback.quizTask.listener.onWSResultFailed(this.message, this.statusCode);
    }
}
