package com.android.wslibrary.chapter;

import org.json.JSONObject;

/**
 * Runnable posted to mainHandler when chapter list data is found in the prefs cache.
 */
class DbChaptersSuccess implements Runnable {

    private final ChapterListLoader loader;
    private final JSONObject data;

    DbChaptersSuccess(ChapterListLoader loader, JSONObject data) {
        this.loader = loader;
        this.data = data;
    }

    @Override
    public void run() {
        // Always reports code 200, since the data came from the prefs cache and no HTTP response
        // exists to take a status from.
        loader.listener.onWSResultSuccess(data, 200);
    }
}
