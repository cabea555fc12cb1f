package com.android.wslibrary.chapter;

import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the doubts board. A question is addressed by the parts of its id (counter,
 * machineIdentifier, processIdentifier, timestamp), which the caller puts in the body.
 */
public final class DiscussionService {

    private DiscussionService() {
    }

    /**
     * Saves the tags of a question; the body also carries "tags".
     */
    public static void addDoubtTags(JSONObject question, ResultListener listener) {
        post(ApiEndpoints.EDIT_QUESTION, question, listener);
    }

    /**
     * Fetches a question; the reply holds it under "discussionQuestion".
     */
    public static void getDiscussionQuestion(JSONObject question, ResultListener listener) {
        post(ApiEndpoints.GET_QUESTION_BY_ID, question, listener);
    }

    private static void post(Integer endpoint, JSONObject body, final ResultListener listener) {
        String url = ApiEndpoints.getInstance().buildEndpointUrl(endpoint);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, body, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int code, boolean cached) {
                try {
                    listener.onWSResultSuccess(new JSONObject(response), code);
                } catch (JSONException e) {
                    Log.e("WSLib Discussion", e.getMessage());
                    listener.onWSResultFailed(response, code);
                }
            }

            @Override
            public void onError(String message, int code) {
                listener.onWSResultFailed(message, code);
            }
        });
    }
}
