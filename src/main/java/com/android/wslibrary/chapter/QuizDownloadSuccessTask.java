package com.android.wslibrary.chapter;

/**
 * Delivers the downloaded quiz JSON, reading it from the chapter API object when the task runs.
 */
class QuizDownloadSuccessTask implements Runnable {
    final QuizDownloadCallback callback;
    final int statusCode;

    QuizDownloadSuccessTask(QuizDownloadCallback callback, int statusCode) {
        this.callback = callback;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        // Depends on quizJson having been assigned before this task was posted.
        this.callback.quizTask.listener.onWSResultSuccess(callback.quizTask.chapterApi.quizJson, this.statusCode);
    }
}
