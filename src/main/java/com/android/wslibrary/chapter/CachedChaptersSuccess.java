package com.android.wslibrary.chapter;

import org.json.JSONObject;

/**
 * Delivers the chapter list read from the stored copy; code 0 marks it as not from the network.
 */
class CachedChaptersSuccess implements Runnable {
    final ChapterListLoader loader;
    final JSONObject chapters;

    CachedChaptersSuccess(ChapterListLoader loader, JSONObject chapters) {
        this.loader = loader;
        this.chapters = chapters;
    }

    @Override
    public void run() {
        loader.listener.onWSResultSuccess(chapters, 0);
    }
}
