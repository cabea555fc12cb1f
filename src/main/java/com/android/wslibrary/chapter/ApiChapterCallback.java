package com.android.wslibrary.chapter;

import android.os.Message;
import android.util.Log;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.prefs.WonderPrefs;

import org.json.JSONObject;

/**
 * Callback for the chapter details API call.
 * A response is handed to ApiChapterBatch on doneHandler; an error is
 * reported to the listener, the data source is closed and doneHandler is signalled.
 */
class ApiChapterCallback implements VolleyHelper.ResponseCallback {

    final FallbackChapterListLoader loader;
    final WonderPrefs prefs;
    final LibraryDataSource dataSource;
    final String path;

    ApiChapterCallback(FallbackChapterListLoader loader, WonderPrefs prefs, LibraryDataSource dataSource, String path) {
        this.loader     = loader;
        this.prefs      = prefs;
        this.dataSource = dataSource;
        this.path       = path;
    }

    @Override
    public void onError(String message, int code) {
        Log.e("WSLib Chapter", "get chapter details api ends: " + System.currentTimeMillis());
        // Resets pendingJson to an empty object so a failed call leaves no earlier data behind.
        loader.api.pendingJson = new JSONObject();
        loader.mainHandler.post(new ApiDetailsFailed(this, message, code));
        // Closing here is safe only because no ApiChapterBatch runs for this request after an
        // error.
        dataSource.close();
        loader.doneHandler.sendMessage(new Message());
    }

    @Override
    public void onSuccess(String result, int code, boolean fromCache) {
        loader.doneHandler.post(new ApiChapterBatch(this, code, result));
    }
}
