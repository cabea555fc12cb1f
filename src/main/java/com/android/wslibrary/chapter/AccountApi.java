/*
 * Static helpers that send account and flash-card requests as POSTs through the shared
 * VolleyHelper and pass the reply to a ResultListener. Each method builds its URL from
 * ApiEndpoints, sends the request, and turns a 200 reply body into a JSONObject before calling
 * onWSResultSuccess. Volley errors go straight to onWSResultFailed with their own message and
 * code. signUp and logIn first write a siteId field into the caller's JSONObject, so the object
 * passed in is changed by the call.
 */
package com.android.wslibrary.chapter;

import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountApi {

    /**
     * queryId is sent as bookId when isBook is true and as chapterId otherwise, so exactly one of
     * the two keys is in the map. A 200 reply that parses reaches onWSResultSuccess, and one that
     * fails to parse reaches onWSResultFailed with the parser message. Any other success code
     * makes no callback. The outer try also catches exceptions thrown by the listener itself and
     * only prints them.
     */
    public static void getFlashCardsAsMcq(String queryId, boolean isBook, final ResultListener listener) {
        HashMap<String, String> map = new HashMap<>();
        if (isBook) map.put("bookId", queryId);
        else map.put("chapterId", queryId);

        // The map is handed to buildQueryUrl, and the request below sends a null body.
        String apiEndpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_FLASH_CARD_AS_MCQ_QUESTIONS, map);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, apiEndpoint, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String message, int code) {
                listener.onWSResultFailed(message, code);
            }

            @Override
            public void onSuccess(String result, int code, boolean fromCache) {
                try {
                    if (code == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            listener.onWSResultSuccess(jsonObject, code);
                        } catch (JSONException e) {
                            Log.e("WSLib Login", e.getMessage());
                            listener.onWSResultFailed(e.getMessage(), code);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The whole caller object, with siteId added, is posted as the JSON body. A 200 reply with at
     * least one key counts as success. An empty reply object is reported through onWSResultFailed
     * with code 401 and whatever optString gives for status. Success codes other than 200 make no
     * callback.
     */
    public static void signUp(JSONObject object, final ResultListener listener) {
        String apiEndpoint = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.ADD_USER);
        try {
            // putOpt overwrites any siteId already in the caller's object and does nothing when
            // the token is null. A JSONException here is only logged, and the request is still
            // sent.
            object.putOpt("siteId", Mellevo.getInstance().getSessionToken());

        } catch (JSONException e) {
            Log.e("WSLib Login", e.getMessage());
        }

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST,
                apiEndpoint,
                object,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String result, int code, boolean fromCache) {
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // length() counts keys, so {} is the only parseable reply treated
                                // as a failure.
                                if(jsonObject.length() > 0)
                                    listener.onWSResultSuccess(jsonObject, code);
                                else
                                {
                                    String status = jsonObject.optString("status");
                                    listener.onWSResultFailed(status, 401);
                                }
                            } catch (JSONException e) {
                                Log.e("WSLib Login", e.getMessage());
                                listener.onWSResultFailed(e.getMessage(), code);
                            }
                        }
                    }
                }
        );
    }


    /**
     * Same request shape as signUp, but success also needs status equal to OK, ignoring case. A
     * non-empty reply with any other status is reported as a 401 failure carrying that status.
     * Unlike signUp, an empty reply object makes no callback at all.
     */
    public static void logIn(JSONObject object, final ResultListener listener) {
        String apiEndpoint = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.LOGIN);
        try {
            object.putOpt("siteId", Mellevo.getInstance().getSessionToken());

        } catch (JSONException e) {
            Log.e("WSLib Login", e.getMessage());
        }

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST,
                apiEndpoint,
                object,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String result, int code, boolean fromCache) {
                        if (code == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if(jsonObject.length() > 0) {
                                    // optString returns a non-null default when status is missing,
                                    // so a reply without status goes to the 401 branch instead of
                                    // throwing.
                                    if(jsonObject.optString("status").equalsIgnoreCase("OK"))
                                        listener.onWSResultSuccess(jsonObject, code);
                                    else
                                    {
                                        String status = jsonObject.optString("status");
                                        listener.onWSResultFailed(status, 401);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.e("WSLib Login", e.getMessage());
                                listener.onWSResultFailed(e.getMessage(), code);
                            }
                        }
                    }
                }
        );
    }
}
