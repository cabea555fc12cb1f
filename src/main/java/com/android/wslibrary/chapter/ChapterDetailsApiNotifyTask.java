/*
 * Runs on the UI handler once chapter details have parsed. It hands the loader's chapter callback
 * the stored pendingJson, a finder over the current book and the response status.
 */
package com.android.wslibrary.chapter;

import com.android.wslibrary.models.WonderQuizFinder;

class ChapterDetailsApiNotifyTask implements Runnable {
    final ChapterDetailsApiSuccessTask successTask;
    final WonderQuizFinder finder;

    ChapterDetailsApiNotifyTask(ChapterDetailsApiSuccessTask successTask, WonderQuizFinder finder) {
        this.successTask = successTask;
        this.finder = finder;
    }

    @Override
    public void run() {
        successTask.callback.fetchTask.callback.loader.callback.onWSChapterCallBack(successTask.callback.fetchTask.callback.loader.chapterApi.pendingJson, finder, successTask.statusCode);
    }
}
