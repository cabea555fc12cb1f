/*
 * Instance methods for chat comments, questions and live-video users. Each one puts its arguments
 * into a map of query fields and builds the URL with buildQueryUrl from an ApiEndpoints constant.
 * It then sends a GET with no body through the VolleyHelper tied to the Mellevo context. A 200
 * response is parsed into a JSONObject and passed on with the HTTP status unchanged; a parse error
 * is logged under the class name and reported as a failure. fetchChatHistory routes through
 * fetchChatHistoryByDirection, which leaves out the direction field for "unspecified".
 */
package com.android.wslibrary.chat;

import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so separate instances behave the same and the methods share no state between
 * calls.
 */
public class ChatApi {

    /**
     * Sends resId and deviceId to the ADD_LIVE_VIDEO_USER endpoint and returns the server's JSON
     * reply to the listener.
     */
    public void addLiveVideoUser(String resId, String deviceId, final ResultListener listener) {
        HashMap<String, String> qFields = new HashMap<>();
        qFields.put("resId", resId);
        qFields.put("deviceId", deviceId);

        String endpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.ADD_LIVE_VIDEO_USER, qFields);

        // Every request in this class is a GET with a null body; all inputs travel through the
        // query map built above.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, endpoint, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int status) {
                listener.onWSResultFailed(error, status);
            }

            @Override
            public void onSuccess(String response, int status, boolean fromCache) {
                // Unlike RegistrationApi, there is no check of a "status" field in the body, so
                // the listener sees the HTTP status exactly as received.
                if (status == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        listener.onWSResultSuccess(jsonObject, status);
                    } catch (JSONException e) {
                        // A malformed body is logged and reported to the listener as a failure.
                        Log.e(getClass().getSimpleName(), e.getMessage());
                        listener.onWSResultFailed(e.getMessage(), status);
                    }
                }
            }
        });
    }

    /**
     * Names the comment to act on by messageId alone; no user name or resource id is sent.
     */
    public void blockUserComments(String messageId, final ResultListener listener) {
        HashMap<String, String> qFields = new HashMap<>();
        qFields.put("messageId", messageId);

        String endpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.BLOCK_USER_COMMENTS, qFields);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, endpoint, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int status) {
                listener.onWSResultFailed(error, status);
            }

            @Override
            public void onSuccess(String response, int status, boolean fromCache) {
                if (status == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        listener.onWSResultSuccess(jsonObject, status);
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                        listener.onWSResultFailed(e.getMessage(), status);
                    }
                }
            }
        });
    }

    /**
     * Passes the whole parsed reply to the listener; any comment list inside it is left for the
     * caller to read out.
     */
    public void getAllUserComments(String resId, final ResultListener listener) {
        HashMap<String, String> qFields = new HashMap<>();
        qFields.put("resId", resId);

        String endpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_ALL_USER_COMMENTS, qFields);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, endpoint, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int status) {
                listener.onWSResultFailed(error, status);
            }

            @Override
            public void onSuccess(String response, int status, boolean fromCache) {
                if (status == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        listener.onWSResultSuccess(jsonObject, status);
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                        listener.onWSResultFailed(e.getMessage(), status);
                    }
                }
            }
        });
    }

    /**
     * Passes "unspecified", so no chatDirection field is sent and only requestChatNo and resId go
     * out.
     */
    public void fetchChatHistory(Integer requestChatNo, String resId, final ResultListener listener) {
        fetchChatHistoryByDirection("unspecified", requestChatNo, resId, listener);
    }

    /**
     * direction is compared case-insensitively, so "UNSPECIFIED" also leaves out the field, while
     * any other string is sent as chatDirection. A null direction throws NullPointerException
     * before any request is made.
     */
    public void fetchChatHistoryByDirection(String direction, Integer requestChatNo, String resId, final ResultListener listener) {
        HashMap<String, String> qFields = new HashMap<>();
        // if direction not unspecified
        if (!direction.equalsIgnoreCase("unspecified")) {
            qFields.put("chatDirection", direction);
        }

        // Null and negative counts fall back to "0": null gives "0", -5 gives "0", and 12 gives
        // "12".
        qFields.put("requestChatNo", requestChatNo == null || requestChatNo < 0 ? "0" : requestChatNo.toString());
        qFields.put("resId", resId);

        String endpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_CHAT_MESSAGES, qFields);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, endpoint, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int status) {
                listener.onWSResultFailed(error, status);
            }

            @Override
            public void onSuccess(String response, int status, boolean fromCache) {
                if (status == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        listener.onWSResultSuccess(jsonObject, status);
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                        listener.onWSResultFailed(e.getMessage(), status);
                    }
                }
            }
        });
    }

    /**
     * Same GET-and-parse flow as blockUserComments, with the message id as the only field, sent to
     * REMOVE_QUESTION.
     */
    public void removeQuestion(String messageId, final ResultListener listener) {
        HashMap<String, String> qFields = new HashMap<>();
        qFields.put("messageId", messageId);

        String endpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.REMOVE_QUESTION, qFields);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, endpoint, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int status) {
                listener.onWSResultFailed(error, status);
            }

            @Override
            public void onSuccess(String response, int status, boolean fromCache) {
                if (status == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        listener.onWSResultSuccess(jsonObject, status);
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                        listener.onWSResultFailed(e.getMessage(), status);
                    }
                }
            }
        });
    }

    /**
     * Counterpart of addLiveVideoUser: the same two fields are sent to REMOVE_LIVE_VIDEO_USER.
     */
    public void removeLiveVideoUser(String resId, String deviceId, final ResultListener listener) {
        HashMap<String, String> qFields = new HashMap<>();
        qFields.put("resId", resId);
        qFields.put("deviceId", deviceId);

        String endpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.REMOVE_LIVE_VIDEO_USER, qFields);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, endpoint, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int status) {
                listener.onWSResultFailed(error, status);
            }

            @Override
            public void onSuccess(String response, int status, boolean fromCache) {
                if (status == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        listener.onWSResultSuccess(jsonObject, status);
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                        listener.onWSResultFailed(e.getMessage(), status);
                    }
                }
            }
        });
    }

    /**
     * synchronized locks this ChatApi instance for the method body only. No other method here
     * takes that lock, and separate instances do not share it.
     */
    public synchronized void askQuestion(String resId, String question, final ResultListener listener) {
        HashMap<String, String> qFields = new HashMap<>();
        qFields.put("resId", resId);
        // The question text is a query field, so how it is encoded into the URL is left to
        // buildQueryUrl.
        qFields.put("question", question);

        String endpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.ADD_QUESTION, qFields);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, endpoint, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int status) {
                listener.onWSResultFailed(error, status);
            }

            @Override
            public void onSuccess(String response, int status, boolean fromCache) {
                if (status == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        listener.onWSResultSuccess(jsonObject, status);
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                        listener.onWSResultFailed(e.getMessage(), status);
                    }
                }
            }
        });
    }

    /**
     * Names the user by username, unlike blockUserComments, which takes a message id.
     */
    public void unblockUserComments(String username, final ResultListener listener) {
        HashMap<String, String> qFields = new HashMap<>();
        qFields.put("username", username);

        // Same handling as the other chat lookups: 200 only, parse errors reported as failures. The chat
        // screens call this to let a blocked user comment again (api/unblockUserComments).
        String endpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.UNBLOCK_USER_COMMENTS, qFields);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, endpoint, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int status) {
                listener.onWSResultFailed(error, status);
            }

            @Override
            public void onSuccess(String response, int status, boolean fromCache) {
                if (status == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        listener.onWSResultSuccess(jsonObject, status);
                    } catch (JSONException e) {
                        Log.e(getClass().getSimpleName(), e.getMessage());
                        listener.onWSResultFailed(e.getMessage(), status);
                    }
                }
            }
        });
    }
}
