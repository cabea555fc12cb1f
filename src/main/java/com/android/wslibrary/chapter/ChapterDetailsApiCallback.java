package com.android.wslibrary.chapter;

import android.os.Message;
import android.util.Log;

import com.android.wslibrary.endpoints.VolleyHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * Response handler for the chapter details request started by ChapterFetchTask.
 */
class ChapterDetailsApiCallback implements VolleyHelper.ResponseCallback {
    final ChapterFetchTask fetchTask;
    final List chapters;

    ChapterDetailsApiCallback(ChapterFetchTask fetchTask, List chapters) {
        this.fetchTask = fetchTask;
        this.chapters = chapters;
    }

    @Override
    public void onError(String message, int statusCode) {
        Log.e("WSLib Chapter", "get chapter details api ends: " + System.currentTimeMillis());
        // Cleared before posting so the empty task reports an empty object; the finish message
        // follows.
        fetchTask.callback.loader.chapterApi.pendingJson = new JSONObject();
        fetchTask.callback.loader.uiHandler.post(new ChapterDetailsApiEmptyTask(this, statusCode));
        fetchTask.callback.loader.doneHandler.sendMessage(new Message());
    }

    @Override
    public void onSuccess(String jsonResponse, int statusCode, boolean fromCache) {
        // Parsing runs on msgHandler rather than the request thread; that task sends the finish
        // message.
        fetchTask.callback.loader.doneHandler.post(new ChapterDetailsApiSuccessTask(this, statusCode, jsonResponse));
    }
}
