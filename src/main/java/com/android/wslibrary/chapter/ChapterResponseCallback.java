/*
 * Handles the server reply to a chapter-list request for ChapterListLoader, without reporting
 * failures to the listener. An error only empties the pending JSON and signals the done handler. A
 * success is parsed on the done handler by ChapterResponseParser, and the prefs, data source and
 * cache key are carried for that parser.
 */
package com.android.wslibrary.chapter;

import android.os.Message;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.prefs.WonderPrefs;

import org.json.JSONObject;

class ChapterResponseCallback implements VolleyHelper.ResponseCallback {

    final ChapterListLoader listLoader;
    final WonderPrefs prefs;
    final LibraryDataSource dataSource;
    final String cacheKey;

    ChapterResponseCallback(ChapterListLoader listLoader, WonderPrefs wonderPrefs, LibraryDataSource dataSource, String cacheKey) {
        this.listLoader=listLoader;
        this.prefs = wonderPrefs;
        this.dataSource = dataSource;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onError(String jsonResponse, int statusCode) {
        listLoader.chapterApi.pendingJson = new JSONObject();
        listLoader.doneHandler.sendMessage(new Message());
    }

    @Override
    public void onSuccess(String jsonResponse, int statusCode,boolean fromCache) {
        listLoader.doneHandler.post(new ChapterResponseParser(this,statusCode, jsonResponse));
    }
}
