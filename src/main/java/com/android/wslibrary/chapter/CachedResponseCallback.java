/*
 * Receives the network result of a chapter-list request for a ChapterListLoader and passes it on.
 * Failures go straight to the loader's listener through its main handler. Successes are parsed on
 * the loader's done handler by CachedResponseParser. The prefs, data source and cache key are held
 * only so that parser can reach them through this object.
 */
package com.android.wslibrary.chapter;

import android.os.Message;
import android.util.Log;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.prefs.WonderPrefs;

import org.json.JSONObject;

class CachedResponseCallback implements VolleyHelper.ResponseCallback {

    final ChapterListLoader listLoader;
    final WonderPrefs prefs;
    final LibraryDataSource dataSource;
    final String cacheKey;

    CachedResponseCallback(ChapterListLoader listLoader,WonderPrefs wonderPrefs,LibraryDataSource dataSource,String cacheKey) {
        this.listLoader = listLoader;
        this.prefs = wonderPrefs;
        this.dataSource = dataSource;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onError(String jsonResponse, int statusCode) {
        Log.e("WSLib Chapter", "get chapter details api ends: " + System.currentTimeMillis());
        // An empty object replaces any earlier pending details before the failure is posted. The
        // database is then closed and the done handler signalled to end the load.
        listLoader.chapterApi.pendingJson = new JSONObject();
        listLoader.mainHandler.post(new ResultFailedNotifier(this, jsonResponse, statusCode));
        dataSource.close();
        listLoader.doneHandler.sendMessage(new Message());
    }

    @Override
    public void onSuccess(String jsonResponse, int statusCode,boolean cached) {
        listLoader.doneHandler.post(new CachedResponseParser(this,statusCode, jsonResponse));
    }
}
