/*
 * Receives the answer to a chapter details request and hands it on. An error clears pendingJson to
 * an empty object, posts ChapterListEmptyTask to the UI handler and sends the finish message. A
 * success posts the body and status to ChapterListSuccessTask on doneHandler, which sends the
 * finish message only for status 200.
 */
package com.android.wslibrary.chapter;

import android.os.Message;

import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.prefs.WonderPrefs;

import java.util.List;

import org.json.JSONObject;

class ChapterListApiCallback implements VolleyHelper.ResponseCallback {
    final ChapterDetailsLoader detailsLoader;
    final WonderPrefs prefs;
    final List chapters;

    ChapterListApiCallback(ChapterDetailsLoader detailsLoader, WonderPrefs prefs, List chapters) {
        this.detailsLoader = detailsLoader;
        this.prefs = prefs;
        this.chapters = chapters;
    }

    @Override
    public void onError(String message, int statusCode) {
        // This is cleared before posting, because ChapterListEmptyTask reads pendingJson when it
        // runs.
        detailsLoader.chapterApi.pendingJson = new JSONObject();
        detailsLoader.uiHandler.post(new ChapterListEmptyTask(this, statusCode));
        detailsLoader.doneHandler.sendMessage(new Message());
    }

    @Override
    public void onSuccess(String jsonResponse, int statusCode, boolean fromCache) {
        detailsLoader.doneHandler.post(new ChapterListSuccessTask(this, statusCode, jsonResponse));
    }
}
