package com.android.wslibrary.chapter;

/**
 * Delivers the quiz JSON that the download callback stored on the chapter API object.
 */
class CachedQuizSuccessTask implements Runnable {
    final CachedQuizDownloadCallback callback;
    final int statusCode;

    CachedQuizSuccessTask(CachedQuizDownloadCallback callback, int statusCode) {
        this.callback = callback;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        // Reads quizJson when the task runs, so it must be assigned before this task is posted.
        this.callback.quizTask.listener.onWSResultSuccess(callback.quizTask.chapterApi.quizJson, this.statusCode);
    }
}
