/*
 * Posted on the UI handler after offline chapter details are applied. It passes the shared
 * chapterApi.pendingJson, set just before posting, and the quiz finder for the current book to the
 * callback with status 200.
 */
package com.android.wslibrary.chapter;

import android.util.Log;

import com.android.wslibrary.models.WonderQuizFinder;

class DbChapterSuccessTask implements Runnable {
    final ChapterDetailsLoader loader;
    final WonderQuizFinder finder;
    DbChapterSuccessTask(ChapterDetailsLoader loader, WonderQuizFinder finder){
    this.loader=loader;
    this.finder=finder;
    }

    @Override
    public void run() {
        Log.e("WSLib Chapter", "get chapter details db ends: " + System.currentTimeMillis());
        loader.callback.onWSChapterCallBack(loader.chapterApi.pendingJson, finder,200);
    }
}
