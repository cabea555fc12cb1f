/*
 * Runs on the main handler to pass the stored chapter-list object from ChapterResponseParser to
 * the loader's listener, reporting status 200.
 */
package com.android.wslibrary.chapter;

import org.json.JSONObject;

class ChapterResultSuccessNotifier implements Runnable {
    final ChapterResponseParser parser;
    final JSONObject result;

    ChapterResultSuccessNotifier(ChapterResponseParser parser,JSONObject result) {
        this.parser = parser;
        this.result=result;
    }

    @Override
    public void run() {
        parser.responseCallback.listLoader.listener.onWSResultSuccess(result, 200);
    }
}
