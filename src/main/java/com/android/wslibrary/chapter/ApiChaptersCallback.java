/*
 * Handles the chapter list response for ChapterListLoader and reports on mainHandler. A body that
 * parses as JSON is stored raw in prefs under the book id and delivered through
 * ApiChaptersSuccess. A request error or an unparseable body goes out through ApiChaptersFailed
 * with the same code.
 */
package com.android.wslibrary.chapter;

import android.util.Log;

import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.prefs.WonderPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for the chapter list API call.
 * Saves a successful response to prefs and posts the result to mainHandler.
 */
class ApiChaptersCallback implements VolleyHelper.ResponseCallback {

    final ChapterListLoader loader;
    private final WonderPrefs prefs;

    ApiChaptersCallback(ChapterListLoader loader, WonderPrefs prefs) {
        this.loader = loader;
        this.prefs  = prefs;
    }

    @Override
    public void onError(String message, int code) {
        Log.e("WSLib Chapter", "get chapters list api stopped: " + System.currentTimeMillis());
        loader.mainHandler.post(new ApiChaptersFailed(this, message, code));
    }

    @Override
    public void onSuccess(String result, int code, boolean fromCache) {
        try {
            Log.e("WSLib Chapter", "get chapters list api stopped: " + System.currentTimeMillis());
            JSONObject jsonObject = new JSONObject(result);
            // Stored only after parsing succeeds, so prefs never get a body that fails to parse;
            // ChapterListLoader's offline branch reads this entry.
            prefs.setUserChapters(loader.bookId, result);
            loader.mainHandler.post(new ApiChaptersSuccess(this, jsonObject, code));
        } catch (JSONException e) {
            Log.e("WSLib Chapter", "get chapters list api stopped: " + System.currentTimeMillis());
            Log.e("WSLib Chapter", e.getMessage());
            loader.mainHandler.post(new ApiChaptersFailed(this, e.getMessage(), code));
        }
    }
}
