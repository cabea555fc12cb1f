/*
 * Receives the chapter details response for a FallbackChapterListLoader and passes it on without
 * parsing. A success hands the body and code to DbChapterBatch on doneHandler's thread. An error
 * sets api.pendingJson to a new empty object and signals doneHandler, with no listener call and no
 * close of the data source.
 */
package com.android.wslibrary.chapter;

import android.os.Message;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.prefs.WonderPrefs;

import org.json.JSONObject;

/**
 * Callback for the chapter details call; a response is handed to
 * DbChapterBatch on doneHandler, an error only signals doneHandler.
 */
class DbChapterCallback implements VolleyHelper.ResponseCallback {

    final FallbackChapterListLoader loader;
    final WonderPrefs prefs;
    final LibraryDataSource dataSource;
    final String path;

    DbChapterCallback(FallbackChapterListLoader loader, WonderPrefs prefs, LibraryDataSource dataSource, String path) {
        this.loader     = loader;
        this.prefs      = prefs;
        this.dataSource = dataSource;
        this.path       = path;
    }

    @Override
    public void onError(String message, int code) {
        loader.api.pendingJson = new JSONObject();
        loader.doneHandler.sendMessage(new Message());
    }

    @Override
    public void onSuccess(String result, int code, boolean fromCache) {
        loader.doneHandler.post(new DbChapterBatch(this, code, result));
    }
}
