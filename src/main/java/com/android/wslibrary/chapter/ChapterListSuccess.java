/*
 * Runnable posted to the loader's mainHandler; it hands the parsed chapter-list JSON and its
 * response code to the loader's listener.
 */
package com.android.wslibrary.chapter;

import org.json.JSONObject;

class ChapterListSuccess implements Runnable {
    final ChapterListCallback parent;
    final JSONObject data;
    final int code;

    ChapterListSuccess(ChapterListCallback parent, JSONObject data, int code) {
        this.parent = parent;
        this.data = data;
        this.code = code;
    }

    @Override
    public void run() {
        parent.loader.listener.onWSResultSuccess(data, code);
    }
}
