package com.android.wslibrary.chapter;

import org.json.JSONObject;

/**
 * Runnable posted to mainHandler when the chapter list API call succeeds
 * and the response has been saved to prefs.
 */
class ApiChaptersSuccess implements Runnable {

    private final ApiChaptersCallback callback;
    private final JSONObject data;
    private final int code;

    ApiChaptersSuccess(ApiChaptersCallback callback, JSONObject data, int code) {
        this.callback = callback;
        this.data = data;
        this.code = code;
    }

    @Override
    public void run() {
        // Forwards the real HTTP status from the chapter list call, unlike the cache paths, which
        // always report 200.
        callback.loader.listener.onWSResultSuccess(data, code);
    }
}
