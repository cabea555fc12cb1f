/*
 * When run, passes the held JSON object to the given FallbackChapterListLoader's listener as a
 * success, always with code 200 whatever the data's source.
 */
package com.android.wslibrary.chapter;

import org.json.JSONObject;

/**
 * Runnable that delivers chapter data to the loader's listener.
 */
class ChapterDetailsDbSuccess implements Runnable {

    private final FallbackChapterListLoader loader;
    private final JSONObject data;

    ChapterDetailsDbSuccess(FallbackChapterListLoader loader, JSONObject data) {
        this.loader = loader;
        this.data = data;
    }

    @Override
    public void run() {
        loader.listener.onWSResultSuccess(data, 200);
    }
}
