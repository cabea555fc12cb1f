/*
 * Runs on mainHandler, posted by ApiChapterBatch before its per-chapter loop, and reaches the
 * listener through batch.callback.loader with the wrapped list and a fixed code 200.
 */
package com.android.wslibrary.chapter;

import org.json.JSONObject;

/**
 * Delivers the saved chapter list to the loader's listener.
 */
class ApiChapterLoadSuccess implements Runnable {

    private final ApiChapterBatch batch;
    private final JSONObject data;

    ApiChapterLoadSuccess(ApiChapterBatch batch, JSONObject data) {
        this.batch = batch;
        this.data = data;
    }

    @Override
    public void run() {
        batch.callback.loader.listener.onWSResultSuccess(data, 200);
    }
}
