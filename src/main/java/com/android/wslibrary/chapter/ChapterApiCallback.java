/*
 * Receives the response to the chapter-list request that ChapterDetailsLoader makes when its cache
 * cannot be used. Failures are posted to the UI handler as a ChapterFailedTask, and the done
 * handler is signalled at once. Successes go to a ChapterFetchTask on the done handler, together
 * with the status and body.
 */
package com.android.wslibrary.chapter;

import android.os.Message;
import android.util.Log;

import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.prefs.WonderPrefs;

class ChapterApiCallback implements VolleyHelper.ResponseCallback {

    final ChapterDetailsLoader loader;
    final WonderPrefs prefs;

    ChapterApiCallback(ChapterDetailsLoader loader,WonderPrefs wonderPrefs) {
        this.loader = loader;
        this.prefs = wonderPrefs;
    }

    @Override
    public void onError(String jsonResponse, int statusCode) {
        Log.e("WSLib Chapter", "get chapter details api ends: " + System.currentTimeMillis());
        loader.uiHandler.post(new ChapterFailedTask(this, jsonResponse, statusCode));
        loader.doneHandler.sendMessage(new Message());
    }

    @Override
    public void onSuccess(String jsonResponse, int statusCode,boolean fromCache) {
        loader.doneHandler.post(new ChapterFetchTask(this,statusCode, jsonResponse));
    }
}
