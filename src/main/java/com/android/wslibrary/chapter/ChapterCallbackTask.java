/*
 * Passes the chapter API's pendingJson and a quiz finder to the loader's chapter callback with a
 * fixed status of 200. It reads pendingJson when it runs, not when it is created.
 */
package com.android.wslibrary.chapter;

import com.android.wslibrary.models.WonderQuizFinder;

class ChapterCallbackTask implements Runnable {
    final ChapterDetailsLoader detailsLoader;
    final WonderQuizFinder finder;

    ChapterCallbackTask(ChapterDetailsLoader detailsLoader, WonderQuizFinder finder) {
        this.detailsLoader = detailsLoader;
        this.finder = finder;
    }

    @Override
    public void run() {
        this.detailsLoader.callback.onWSChapterCallBack(this.detailsLoader.chapterApi.pendingJson, this.finder, 200);
    }
}
