package com.android.wslibrary.chapter;

import org.json.JSONObject;

/**
 * Delivers the quiz JSON that the download callback stored on the chapter API object, read when
 * the task is created.
 */
class CachedQuizSuccessTask implements Runnable {
    final CachedQuizDownloadCallback callback;
    final int statusCode;
    final JSONObject quizJson;

    CachedQuizSuccessTask(CachedQuizDownloadCallback callback, int statusCode) {
        this.callback = callback;
        this.statusCode = statusCode;
        this.quizJson = callback.quizTask.chapterApi.quizJson;
    }

    @Override
    public void run() {
        // quizJson is read when the task is created, so it must be assigned before then.
        this.callback.quizTask.listener.onWSResultSuccess(this.quizJson, this.statusCode);
    }
}
