/*
 * Delivers a chapter-list result straight to the ChapterListLoader's listener with status 200,
 * without going through a response parser.
 */
package com.android.wslibrary.chapter;

import org.json.JSONObject;

class ChapterSuccessNotifier implements Runnable {
    final ChapterListLoader listLoader;
    final JSONObject result;

    ChapterSuccessNotifier(ChapterListLoader listLoader,JSONObject result) {
        this.listLoader = listLoader;
        this.result=result;
    }

    @Override
    public void run() {
        listLoader.listener.onWSResultSuccess(result, 200);
    }
}
