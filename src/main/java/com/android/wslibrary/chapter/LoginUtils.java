package com.android.wslibrary.chapter;

import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.prefs.WonderPrefs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login authentication APIs.
 * Provides login calls and the mobile logout.
 */
public final class LoginUtils {

    /**
     * POST endpoint call: sign in to the system.
     */
    public static void login(JSONObject jsonRequest, ResultListener listener) {

        // Generate request url for login request.
        String userSignInUrl = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.LOGIN);

        // Execute the sign in API request and response is available in responseCallback.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, userSignInUrl, jsonRequest,
                new VolleyHelper.ResponseCallback() {
                    // Failures from VolleyHelper are passed on unchanged.
                    @Override
                    public void onError(String error, int errorCode) {
                        // Notify parties interested for error response.
                        listener.onWSResultFailed(error, errorCode);
                    }

                    @Override
                    public void onSuccess(String response, int statusCode, boolean fromCache) {
                        // Send the response to caller only if sign in success status received.
                        if (statusCode == 200) {
                            // Only a 200 is parsed. A body that is not a JSON object is logged
                            // and reported to the listener as a failure.
                            try {
                                // Convert the JSON response to JSONObject.
                                JSONObject jResponse = new JSONObject(response);
                                // Send success response to calling application.
                                listener.onWSResultSuccess(jResponse, statusCode);
                            } catch (JSONException e) {
                                Log.e("WSLib Login", e.getMessage());
                                listener.onWSResultFailed(e.getMessage(), statusCode);
                            }
                        }
                    }
                });
    }


    /**
     * POST endpoint call: sign in and save the returned roles and access token.
     */
    public static void loginAndSaveSession(JSONObject jsonRequest, ResultListener listener) {

        // Generate request url for session request.
        String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.LOGIN);

        //Add siteId
        try {
            // putOpt skips a null value, so with no session token the request is sent without
            // siteId. The caller's JSONObject is changed in place.
            jsonRequest.putOpt("siteId", Mellevo.getInstance().getSessionToken());
        } catch (JSONException e) {
            // A failed put is only logged; the request is still sent.
            Log.e("WSLib Login", e.getMessage());
        }

        // Execute the sign in API request and response is available in responseCallback.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, jsonRequest,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String error, int errorCode) {
                        // Notify parties interested for error response.
                        listener.onWSResultFailed(error, errorCode);
                    }

                    @Override
                    public void onSuccess(String response, int statusCode, boolean fromCache) {
                        // Send the response to caller only if sign in success status received.
                        if (statusCode == 200) {
                            try {
                                // Convert the JSON response to JSONObject.
                                JSONObject jResponse = new JSONObject(response);
                                // An empty JSON object is reported to the caller as a failure.
                                if (jResponse.length() > 0) {

                                    // optString returns an empty string when status is missing, so
                                    // a missing status is treated as a failure rather than
                                    // throwing.
                                    if (jResponse.optString("status").equalsIgnoreCase("OK")) {

                                        WonderPrefs wonderPrefs = WonderPrefs.getInstance(Mellevo.getInstance().getContext());
                                        // Roles and access token are stored before the listener
                                        // runs, so the success handler sees them saved. Missing
                                        // fields are stored as empty strings.
                                        wonderPrefs.setUserPrivileges(jResponse.optString("roles"));
                                        wonderPrefs.setAccessToken(jResponse.optString("access_token"));
                                        // Notify results.
                                        listener.onWSResultSuccess(jResponse, statusCode);
                                    } else {
                                        // Notify results.
                                        listener.onWSResultFailed(jResponse.optString("status"), 401);
                                    }

                                } else {
                                    listener.onWSResultFailed(response, statusCode);
                                }
                            } catch (JSONException e) {
                                // A parse failure is logged; no session data is stored and the
                                // failure is reported to the listener.
                                Log.e("WSLib Login", e.getMessage());
                                listener.onWSResultFailed(e.getMessage(), statusCode);
                            }
                        }
                    }
                });
    }

    /**
     * GET endpoint call
     *
     * @param userAccessToken The user access token generated using user SignIn or Login call.
     */
    public void mobileLogout(String userAccessToken, ResultListener listener) {
        // Create map for required parameters.
        HashMap<String, String> paramMap = new HashMap<>();

        // Add userAccessToken as the token of the session to log out.
        paramMap.put("token", userAccessToken);

        // Add site token as siteId
        paramMap.put("siteId", Mellevo.getInstance().getSessionToken());

        // Generate request url for the logout request.
        String logoutUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.MOBILE_LOGOUT, paramMap);

        // Execute the logout API request and response is available in responseCallback.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, logoutUrl, null, new VolleyHelper.ResponseCallback() {
            // Network or server errors are forwarded as received.
            @Override
            public void onError(String error, int errorCode) {
                // Notify parties interested for error response.
                listener.onWSResultFailed(error, errorCode);
            }

            @Override
            public void onSuccess(String response, int statusCode, boolean fromCache) {
                // Send the response to caller only if the logout success status received.
                if (statusCode == 200) {
                    // Preferences are changed only when a 200 comes with a body that parses as
                    // JSON.
                    try {
                        // Convert the JSON response to JSONObject.
                        JSONObject jResponse = new JSONObject(response);
                        // Any 200 response clears the stored access token, whatever the body says.
                        WonderPrefs wonderPrefs = WonderPrefs.getInstance(Mellevo.getInstance().getContext());
                        wonderPrefs.clearAccessToken();
                        // All stored preferences are cleared unless a non-empty deep link is
                        // saved, so a saved deep link keeps the rest of the data.
                        if (wonderPrefs.getDeepLink() == null || wonderPrefs.getDeepLink().toString().isEmpty() || wonderPrefs.getDeepLink().toString().equalsIgnoreCase("")) {
                            wonderPrefs.clearAll();
                        }
                        // Send success response to calling application.
                            listener.onWSResultSuccess(jResponse, statusCode);
                    } catch (JSONException e) {
                        // On a parse failure nothing is cleared and the caller gets a failure callback.
                        Log.e("WSLib Login", e.getMessage());
                        listener.onWSResultFailed(e.getMessage(), statusCode);
                    }
                }
            }
        });
    }

}
