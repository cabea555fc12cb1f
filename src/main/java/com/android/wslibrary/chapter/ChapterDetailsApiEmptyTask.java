/*
 * Reports a failed chapter details request to the loader's chapter callback with an empty quiz
 * finder and the request's status. The JSON passed is pendingJson as read at run time, which
 * onError set to an empty object just before posting.
 */
package com.android.wslibrary.chapter;

import com.android.wslibrary.models.WonderQuizFinder;

import java.util.ArrayList;

class ChapterDetailsApiEmptyTask implements Runnable {
    final ChapterDetailsApiCallback callback;
    final int statusCode;

    ChapterDetailsApiEmptyTask(ChapterDetailsApiCallback callback, int statusCode) {
        this.callback = callback;
        this.statusCode = statusCode;
    }

    @Override
    public void run() {
        callback.fetchTask.callback.loader.callback.onWSChapterCallBack(callback.fetchTask.callback.loader.chapterApi.pendingJson,
                new WonderQuizFinder(new ArrayList()), statusCode);
    }
}
