/*
 * Reports a failed chapter details request to the loader's chapter callback with an empty quiz
 * finder and the error status. It passes pendingJson as read at run time, which onError has just
 * set to an empty object.
 */
package com.android.wslibrary.chapter;

import com.android.wslibrary.models.WonderQuizFinder;

import java.util.ArrayList;

class ChapterListEmptyTask implements Runnable {
    final ChapterListApiCallback callback;
    final int statusCode;

    ChapterListEmptyTask(ChapterListApiCallback callback, int statusCode) {
        this.callback = callback;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        callback.detailsLoader.callback.onWSChapterCallBack(callback.detailsLoader.chapterApi.pendingJson, new WonderQuizFinder(new ArrayList()), statusCode);
    }
}
