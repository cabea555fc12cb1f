/*
 * Reports a non-200 or unparseable quiz download to the quiz task's listener; its message is the
 * raw response body rather than an error text.
 */
package com.android.wslibrary.chapter;

class QuizDownloadFailedTask implements Runnable {
    final QuizDownloadCallback callback;
    final String message;
    final int statusCode;

    QuizDownloadFailedTask(QuizDownloadCallback callback, String message, int statusCode) {
        this.callback = callback;
        this.message = message;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        this.callback.quizTask.listener.onWSResultFailed(this.message, this.statusCode);
    }
}
