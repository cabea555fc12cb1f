/*
 * Reports a failed chapter list step to the loader's chapter callback with a new empty JSON object
 * and an empty quiz finder. Because ChapterFetchTask posts it only inside its 200 branch, the
 * status it passes is 200.
 */
package com.android.wslibrary.chapter;

import com.android.wslibrary.models.WonderQuizFinder;

import java.util.ArrayList;

import org.json.JSONObject;

class ChapterFetchEmptyTask implements Runnable {
    final ChapterFetchTask fetchTask;

    ChapterFetchEmptyTask(ChapterFetchTask fetchTask) {
        this.fetchTask = fetchTask;
    }

    @Override
    public void run() {
        ChapterDetailsLoader detailsLoader = fetchTask.callback.loader;
        detailsLoader.callback.onWSChapterCallBack(new JSONObject(), new WonderQuizFinder(new ArrayList()), fetchTask.statusCode);
    }
}
