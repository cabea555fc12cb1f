package com.android.wslibrary.chapter;

import org.json.JSONObject;

/**
 * Delivers the downloaded quiz JSON, read from the chapter API object when the task is created.
 */
class QuizDownloadSuccessTask implements Runnable {
    final QuizDownloadCallback callback;
    final int statusCode;
    final JSONObject quizJson;

    QuizDownloadSuccessTask(QuizDownloadCallback callback, int statusCode) {
        this.callback = callback;
        this.statusCode = statusCode;
        this.quizJson = callback.quizTask.chapterApi.quizJson;
    }

    @Override
    public void run() {
        // Depends on quizJson having been assigned before this task was created.
        this.callback.quizTask.listener.onWSResultSuccess(this.quizJson, this.statusCode);
    }
}
