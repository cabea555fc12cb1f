/*
 * Volley callback for the chapter-list request made by FallbackChapterListLoader. It stores a
 * parsed reply in WonderPrefs under the loader's bookId. It then posts the outcome to the loader's
 * mainHandler as a ChapterListSuccess or ChapterListError runnable, so the listener runs on that
 * handler's thread.
 */
package com.android.wslibrary.chapter;

import android.util.Log;

import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.prefs.WonderPrefs;

import org.json.JSONException;
import org.json.JSONObject;

class ChapterListCallback implements VolleyHelper.ResponseCallback {
    final FallbackChapterListLoader loader;
    final WonderPrefs prefs;

    ChapterListCallback(FallbackChapterListLoader loader, WonderPrefs prefs) {
        this.loader = loader;
        this.prefs = prefs;
    }

    @Override
    public void onError(String message, int code) {
        Log.e("WSLib Chapter", "get chapters list api stopped: " + System.currentTimeMillis());
        loader.mainHandler.post(new ChapterListError(this, message, code));
    }

    @Override
    public void onSuccess(String result, int code, boolean fromCache) {
        try {
            Log.e("WSLib Chapter", "get chapters list api stopped: " + System.currentTimeMillis());
            JSONObject jsonObject = new JSONObject(result);
            // The raw string is saved only after it has parsed, so prefs receive only bodies that
            // build a JSONObject. Unlike the other request callbacks, onSuccess here accepts any
            // response code.
            prefs.setUserChapters(loader.bookId, result);
            loader.mainHandler.post(new ChapterListSuccess(this, jsonObject, code));
        } catch (JSONException e) {
            Log.e("WSLib Chapter", "get chapters list api stopped: " + System.currentTimeMillis());
            Log.e("WSLib Chapter", e.getMessage());
            loader.mainHandler.post(new ChapterListError(this, e.getMessage(), code));
        }
    }
}
