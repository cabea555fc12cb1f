/*
 * Static helpers that send device, user-name, notification and registration calls through the
 * shared VolleyHelper and hand the results to a ResultListener. Each method builds its URL from an
 * ApiEndpoints constant. The GET calls pass any fields to buildQueryUrl. The POST calls send a
 * JSON body into which the session token is put under "siteId". A 200 response is parsed into a
 * JSONObject. Four of the five calls replace the status with -2 when the body's "status" is "1",
 * so a listener must check the code it gets as well as which callback fired.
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

/**
 * Registration API calls
 */
public final class RegistrationApi {

    /**
     * Sends the device id to mellevo
     * @param deviceId device id
     * @param primary send to the primary or the fallback endpoint
     */
    public static void insertDeviceId(final String deviceId, boolean primary, final ResultListener listener) {
        // Despite its name, this map is only handed to buildQueryUrl; requestJson below takes no
        // header map, so the device id never becomes a request header here.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("deviceId", deviceId);

        String endpoint;
        // The primary flag only chooses between the two insert-device-id endpoint constants; the
        // request and the response handling are the same for both.
        if (primary) {
            endpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.INSERT_DEVICE_ID_PRIMARY, headers);
        } else {
            endpoint = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.INSERT_DEVICE_ID_FALLBACK, headers);
        }

        // GET is used for reads here, while checkUserNameExists, logOutFromDevice and
        // submitRegistration POST a JSON body.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, endpoint, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int status) {
                // Errors that VolleyHelper reports are forwarded to the listener unchanged, with
                // their status.
                listener.onWSResultFailed(error, status);
            }

            @Override
            public void onSuccess(String response, int status, boolean fromCache) {
                if (status == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A server "status" of "1" is reported as code -2, anything else keeps the
                        // HTTP status; a missing "status" throws and is reported as a failure.
                        int code = !jsonObject.getString("status").equals("1") ? status : -2;

                        listener.onWSResultSuccess(jsonObject, code);
                    } catch (JSONException e) {
                        // Parse failures are logged and reported to the listener as a failure.
                        Log.e("WSLib Registration", e.getMessage());
                        listener.onWSResultFailed(e.getMessage(), status);
                    }
                }
            }
        });
    }

    /**
     * Checks whether a user name exists
     * @param username user name
     */
    public static void checkUserNameExists(final String username, final ResultListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            // If either put throws, the exception is only logged and the request still goes out
            // with whatever fields were added before it.
            body.put("siteId", Mellevo.getInstance().getSessionToken());
        } catch (JSONException e) {
            Log.e("WSLib Registration", e.getMessage());
        }

        // buildEndpointUrl takes no field map, so for this POST the username and token travel only
        // in the JSON body.
        String endpoint = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.CHECK_USER_NAME_EXISTS);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, endpoint, body, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int status) {
                listener.onWSResultFailed(error, status);
            }

            @Override
            public void onSuccess(String response, int status, boolean fromCache) {
                if (status == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Worked example: a body of {"status":"1"} reaches onWSResultSuccess with
                        // code -2, while {"status":"0"} arrives with code 200.
                        int code = !jsonObject.getString("status").equals("1") ? status : -2;

                        listener.onWSResultSuccess(jsonObject, code);
                    } catch (JSONException e) {
                        Log.e("WSLib Registration", e.getMessage());
                        listener.onWSResultFailed(e.getMessage(), status);
                    }
                }
            }
        });
    }

    /**
     * Fetches the latest notifications
     */
    public static void fetchLatestNotifications(final ResultListener listener) {
        // Unlike the other calls, the notifications call passes the HTTP status straight through
        // with no "status" field check.
        String endpoint = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.GET_LATEST_NOTIFICATIONS);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, endpoint, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int status) {
                listener.onWSResultFailed(error, status);
            }

            @Override
            public void onSuccess(String response, int status, boolean fromCache) {
                // Any body that parses is handed over with the HTTP status, whatever the body's
                // own "status" says.
                if (status == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        listener.onWSResultSuccess(jsonObject, status);
                    } catch (JSONException e) {
                        Log.e("WSLib Registration", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Reports the user logged out from the device
     * @param deviceId device id
     */
    public static void logOutFromDevice(String deviceId, final ResultListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", deviceId);
            // The session token goes out as "siteId", as in checkUserNameExists.
            body.put("siteId", Mellevo.getInstance().getSessionToken());
        } catch (JSONException e) {
            Log.e("WSLib Registration", e.getMessage());
        }

        // The device id and token travel in the body; the URL carries no fields.
        String endpoint = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.LOGGED_OUT_FROM_DEVICE);

        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, endpoint, body, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int status) {
                listener.onWSResultFailed(error, status);
            }

            @Override
            public void onSuccess(String response, int status, boolean fromCache) {
                if (status == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // "1" maps to -2; a body lacking "status" ends in the catch and is
                        // reported as a failure.
                        int code = !jsonObject.getString("status").equals("1") ? status : -2;

                        listener.onWSResultSuccess(jsonObject, code);
                    } catch (JSONException e) {
                        Log.e("WSLib Registration", e.getMessage());
                        listener.onWSResultFailed(e.getMessage(), status);
                    }
                }
            }
        });
    }

    /**
     * Submits form
     * @param formData Form data
     */
    public static void submitRegistration(JSONObject formData, final ResultListener listener) {
        // formData is changed in place: the caller's own object gains a "siteId" key, replacing
        // any earlier value. A null formData throws NullPointerException here, before any request
        // is made.
        try {
            formData.put("siteId", Mellevo.getInstance().getSessionToken());
        } catch (JSONException e) {
            Log.e("WSLib Registration", e.getMessage());
        }

        String endpoint = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.ADD_USER);

        // The same mutated formData object is sent as the request body.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, endpoint, formData, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int status) {
                listener.onWSResultFailed(error, status);
            }

            @Override
            public void onSuccess(String response, int status, boolean fromCache) {
                if (status == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The same mapping applies as in the other POST calls: "1" gives -2, any
                        // other value keeps 200, and a missing "status" goes to onWSResultFailed.
                        int code = !jsonObject.getString("status").equals("1") ? status : -2;

                        listener.onWSResultSuccess(jsonObject, code);
                    } catch (JSONException e) {
                        Log.e("WSLib Registration", e.getMessage());
                        listener.onWSResultFailed(e.getMessage(), status);
                    }
                }
            }
        });
    }
}
