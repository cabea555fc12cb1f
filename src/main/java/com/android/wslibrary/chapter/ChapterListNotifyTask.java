/*
 * Runs on the UI handler after ChapterListSuccessTask. It gives the loader's chapter callback the
 * stored pendingJson, the finder over the current book and the response status code.
 */
package com.android.wslibrary.chapter;

import com.android.wslibrary.models.WonderQuizFinder;

class ChapterListNotifyTask implements Runnable {
    final ChapterListSuccessTask successTask;
    final WonderQuizFinder finder;

    ChapterListNotifyTask(ChapterListSuccessTask successTask, WonderQuizFinder finder) {
        this.successTask = successTask;
        this.finder = finder;
    }

    @Override
    public void run() {
        successTask.callback.detailsLoader.callback.onWSChapterCallBack(successTask.callback.detailsLoader.chapterApi.pendingJson, finder, successTask.statusCode);
    }
}
