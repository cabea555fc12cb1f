/*
 * When run, hands its JSON object to the listener of the given FallbackChapterListLoader as a
 * success with the fixed code 200, holding no other state.
 */
package com.android.wslibrary.chapter;

import org.json.JSONObject;

/**
 * Runnable that delivers chapter data to the loader's listener.
 */
class ChapterDetailsSuccess implements Runnable {

    private final FallbackChapterListLoader loader;
    private final JSONObject data;

    ChapterDetailsSuccess(FallbackChapterListLoader loader, JSONObject data) {
        this.loader = loader;
        this.data = data;
    }

    @Override
    public void run() {
        loader.listener.onWSResultSuccess(data, 200);
    }
}
