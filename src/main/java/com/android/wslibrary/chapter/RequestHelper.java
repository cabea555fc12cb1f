/*
 * Wraps a set of web-service calls behind one helper. Most public methods put the Mellevo session
 * token under "siteId" in a JSON body or a query map, get the URL from ApiEndpoints and send it
 * through the shared VolleyHelper. Errors go to the caller's ResultListener unchanged, and
 * successful responses are parsed into a JSONObject before they are handed over. User-view logging
 * works differently: postUserLog and recordResourceView each start their own HandlerThread, and
 * that thread's looper quits on the first message sent to it. A log send that fails is stored
 * through WonderPrefs, and sendPendingLogs later feeds the stored entries back into postUserLog.
 */
package com.android.wslibrary.chapter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own; every call reaches the shared singletons (Mellevo for context and
 * session token, ApiEndpoints, VolleyHelper, WonderPrefs), so instances differ only in the lock
 * taken by the synchronized methods, which orders calls on the same instance only.
 */
public final class RequestHelper {

    /**
     * Formats the current local time as two-digit day, two-digit month and four-digit year
     * separated by slashes, then hours on a 24-hour clock, minutes and seconds separated by
     * colons; joda's LocalDateTime carries no zone, so no offset appears in the text.
     */
    private String getCurrentTimestamp() {
        LocalDateTime localDateTime = LocalDateTime.now();
        return localDateTime.toString(DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss"));
    }

    /**
     * Must be called on the HandlerThread that owns handler, as recordResourceView does: every
     * path through this method ends by sending that handler a message, and that message is what
     * makes the thread's looper quit.
     */
    private void updateUserLog(final Handler handler, HashMap<String, String> data, boolean loggedIn) {
        String userId = data.get("id");
        // A missing id, for example after recordResourceView failed to parse its JSON, or the id
        // "0" sends no request and only signals the handler.
        if (userId != null && !userId.equalsIgnoreCase("0")) {
            // The whole map becomes the query string; loggedIn picks the logged-in endpoint over
            // the guest one.
            String url = loggedIn ? ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.UPDATE_USER_VIEW, data) : ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.UPDATE_VIEW, data);

            // A GET with no body; the result arrives later in one of the two callbacks below, not
            // before this call returns.
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                    Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onSuccess(String response, int code, boolean fromCache) {
                            Log.d("WSLib Profile", "User log updated");
                            // The message carries nothing; its arrival alone triggers the quit in
                            // the handler's handleMessage.
                            handler.sendMessage(new Message());
                        }

                        @Override
                        public void onError(String message, int code) {
                            Log.e("WSLib Profile", "Cannot update User log. Storing in local storage");
                            // The entry is kept in the same JSON-object form postUserLog stores,
                            // so sendPendingLogs can read both.
                            JSONObject obj = new JSONObject(data);
                            // Hands the failed entry to WonderPrefs, which is where
                            // sendPendingLogs later reads it back.
                            WonderPrefs.getInstance(Mellevo.getInstance().getContext()).addUserLog(obj);
                            handler.sendMessage(new Message());
                        }
                    }
            );
        } else {
            // This signal matters as much as the ones in the callbacks: without it the thread
            // started by recordResourceView would keep looping with no work.
            handler.sendMessage(new Message());
        }
    }

    /**
     * Sends the old password, the new password and the session token as a JSON POST to the
     * password-update endpoint, then reports the parsed reply to listener.
     */
    public void changePassword(String oldPassword, String newPassword, final ResultListener listener) {
        JSONObject json = new JSONObject();

        try {
            // The "oldPassword" key is always present: a null old password is sent as
            // "oldPassword":"".
            if (oldPassword != null) {
                json.put("oldPassword", oldPassword);
            } else {
                json.put("oldPassword", "");
            }
            json.put("password", newPassword);
            json.put("siteId", Mellevo.getInstance().getSessionToken());
        } catch (JSONException e) {
            Log.e("WSLib Profile", e.getMessage());
        }

        String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.UPDATE_USER_PASSWORD);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST, url, json,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int code, boolean fromCache) {
                        // Only status 200 is forwarded; any other success code produces no
                        // listener call, and a 200 reply that is not a JSON object is logged and
                        // also never reaches the listener.
                        if (code == 200) {
                            try {
                                JSONObject json = new JSONObject(response);
                                listener.onWSResultSuccess(json, code);
                            } catch (JSONException e) {
                                Log.e("WSLib Profile", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        // Failures pass the message and status code through untouched.
                        listener.onWSResultFailed(message, code);
                    }
                }
        );
    }

    /**
     * Posts mobile, the mobile OTP, username and the session token to the migration OTP check
     * endpoint; unlike changePassword, every success code is forwarded.
     */
    public void verifyMigrationOtp(String username, String mobile, String mobileOtp, final ResultListener listener) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mobile", mobile);
            jsonObj.put("mobile_otp", mobileOtp);
            jsonObj.put("username", username);
            jsonObj.put("siteId", Mellevo.getInstance().getSessionToken());
        } catch (JSONException e) {
            Log.d("WSLib Profile", e.getMessage());
        }

        String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.CHECK_UM_OTP);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST, url, jsonObj,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int code, boolean fromCache) {
                        // There is no status check, so any reply that parses as a JSON object
                        // reaches the listener together with its code.
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            listener.onWSResultSuccess(jsonObj, code);
                        } catch (JSONException e) {
                            Log.d("WSLib Profile", e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }
                }
        );
    }

    /**
     * Checks one OTP against either email or mobile and reports the parsed reply to listener
     * whatever its status code.
     */
    public void verifyOtp(String email, String mobile, String emailOtp, final ResultListener listener) {
        JSONObject jsonObj = new JSONObject();
        try {
            // The same OTP is sent for email or, when no email is given, for mobile
            if (email != null && !email.isEmpty()) {
                jsonObj.put("email", email);
                jsonObj.put("email_otp", emailOtp);
            } else {
                // An empty email counts as no email, so both null and "" take this branch, and the
                // emailOtp argument is sent as "mobile_otp".
                jsonObj.put("mobile", mobile);
                jsonObj.put("mobile_otp", emailOtp);
            }
            // The session token is added in both branches, after the contact fields.
            jsonObj.put("siteId", Mellevo.getInstance().getSessionToken());
        } catch (JSONException e) {
            Log.e("WSLib Profile", e.getMessage());
        }

        // Posts to the general OTP check endpoint, not the migration one used by
        // verifyMigrationOtp.
        String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.CHECK_OTP);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST, url, jsonObj,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int code, boolean fromCache) {
                        // As in verifyMigrationOtp, only a parse failure keeps a success from
                        // reaching the listener; it is logged at debug level.
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            listener.onWSResultSuccess(jsonObj, code);
                        } catch (JSONException e) {
                            Log.d("WSLib Profile", e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }
                }
        );
    }

    /**
     * Posts the email and the session token to the forgotten-password endpoint; the callbacks
     * follow the same 200-only pattern as changePassword.
     */
    public void forgotPassword(String email, final ResultListener listener) {
        JSONObject json = new JSONObject();

        try {
            json.put("email", email);
            json.put("siteId", Mellevo.getInstance().getSessionToken());
        } catch (JSONException e) {
            Log.e("WSLib Profile", e.getMessage());
        }

        String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.FORGOTTEN_PASSWORD);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST, url, json, new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String response, int code, boolean isCached) {
                        // A non-200 success or an unparsable body ends silently, with the listener
                        // never called.
                        if (code == 200) {
                            try {
                                JSONObject json = new JSONObject(response);
                                listener.onWSResultSuccess(json, code);
                            } catch (JSONException e) {
                                Log.e("WSLib Profile", e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fetches the latest notifications with a GET whose only query parameter is the session token.
     */
    public void fetchLatestNotifications(final ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("siteId", Mellevo.getInstance().getSessionToken());

        // buildQueryUrl turns the map into query parameters, so the token travels in the URL
        // rather than in a body.
        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_LATEST_NOTIFICATIONS, params);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String response, int code, boolean isCached) {
                        // Only status 200 with a JSON-object body reaches onWSResultSuccess.
                        if (code == 200) {
                            try {
                                JSONObject json = new JSONObject(response);
                                listener.onWSResultSuccess(json, code);
                            } catch (JSONException e) {
                                Log.e("WSLib Profile", e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * GET for one daily test's questions; dailyTestId and dateInput go into the query string as
     * given, next to the session token.
     */
    public void getDailyTestQuestions(String dailyTestId, String dateInput, final ResultListener listener) {
        // The outer try catches only exceptions thrown while building the URL or queueing the
        // request; those are printed and the listener is never told. The callbacks run later,
        // outside this try.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("siteId", Mellevo.getInstance().getSessionToken());
            params.put("dailyTestId", dailyTestId);
            params.put("dateInput", dateInput);

            // The three parameters are all carried in the query string of a GET.
            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_DAILY_TESTS, params);

            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                    Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onError(String message, int code) {
                            listener.onWSResultFailed(message, code);
                        }

                        @Override
                        public void onSuccess(String response, int code, boolean isCached) {
                            // Same 200-only rule as the other fetches: other codes and unparsable
                            // bodies leave the listener uncalled.
                            if (code == 200) {
                                JSONObject json;

                                try {
                                    json = new JSONObject(response);
                                    listener.onWSResultSuccess(json, code);
                                } catch (JSONException e) {
                                    Log.e("WSLib Profile", e.getMessage());
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            // A failure here means no request was made and no callback will ever arrive.
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as getDailyTestQuestions, with only the session token as a parameter.
     */
    public void getDailyTests(final ResultListener listener) {
        // The guard and the callbacks behave exactly as in getDailyTestQuestions.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("siteId", Mellevo.getInstance().getSessionToken());

            // The session token is the only query parameter.
            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_DAILY_TEST_LIST_FOR_SITE, params);

            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                    Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onError(String message, int code) {
                            listener.onWSResultFailed(message, code);
                        }

                        @Override
                        public void onSuccess(String response, int code, boolean isCached) {
                            // Only a 200 reply that parses as a JSON object reaches the listener.
                            if (code == 200) {
                                JSONObject json;

                                try {
                                    json = new JSONObject(response);
                                    listener.onWSResultSuccess(json, code);
                                } catch (JSONException e) {
                                    Log.e("WSLib Profile", e.getMessage());
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            // Printed only; the listener gets no failure callback.
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as getDailyTestQuestions, without the date parameter.
     */
    public void getDailyTestDates(String dailyTestId, final ResultListener listener) {
        // The guard and the callbacks match getDailyTestQuestions; only the endpoint and the
        // missing date differ.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("siteId", Mellevo.getInstance().getSessionToken());
            params.put("dailyTestId", dailyTestId);

            // dailyTestId and the session token are the only query parameters.
            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_DAILY_TESTS_LATEST_AND_START_DATES, params);

            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                    Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onError(String message, int code) {
                            listener.onWSResultFailed(message, code);
                        }

                        @Override
                        public void onSuccess(String response, int code, boolean isCached) {
                            // Only a 200 reply that parses as a JSON object reaches the listener.
                            if (code == 200) {
                                JSONObject json;

                                try {
                                    json = new JSONObject(response);
                                    listener.onWSResultSuccess(json, code);
                                } catch (JSONException e) {
                                    Log.e("WSLib Profile", e.getMessage());
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            // Printed only; the listener gets no failure callback.
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as getDailyTests, using the test-history endpoint.
     */
    public void getDailyTestTypes(final ResultListener listener) {
        // Only the session token goes into the query; the rest matches getDailyTests.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("siteId", Mellevo.getInstance().getSessionToken());

            String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_DAILY_TEST_TYPES_FOR_SITE, params);

            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                    Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                        @Override
                        public void onError(String message, int code) {
                            listener.onWSResultFailed(message, code);
                        }

                        @Override
                        public void onSuccess(String response, int code, boolean isCached) {
                            // Only a 200 reply that parses as a JSON object reaches the listener.
                            if (code == 200) {
                                JSONObject json;

                                try {
                                    json = new JSONObject(response);
                                    listener.onWSResultSuccess(json, code);
                                } catch (JSONException e) {
                                    Log.e("WSLib Profile", e.getMessage());
                                }
                            }
                        }
                    }
            );
        } catch (Exception e) {
            // Printed only; the listener gets no failure callback.
            e.printStackTrace();
        }
    }

    /**
     * A POST with neither a body nor query parameters, not even the session token; whatever
     * identifies the user has to come from VolleyHelper's request setup.
     */
    public void fetchUserPreferences(final ResultListener listener) {
        String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.GET_USER_PREFERENCES);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String response, int code, boolean isCached) {
                        // Only a 200 reply that parses as a JSON object reaches the listener.
                        if (code == 200) {
                            try {
                                JSONObject json = new JSONObject(response);
                                listener.onWSResultSuccess(json, code);
                            } catch (JSONException e) {
                                Log.e("WSLib Profile", e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fetches banner details with a GET; buildQueryUrl gets null in place of a parameter map, so
     * no session token is added.
     */
    public void fetchBanners(final ResultListener listener) {
        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.WONDERPUBLISH_GET_BANNER_DETAILS, null);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String response, int code, boolean isCached) {
                        // Any status code is forwarded once the body parses as a JSON object; a
                        // parse failure is logged at debug level only.
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            listener.onWSResultSuccess(jsonObj, code);
                        } catch (JSONException e) {
                            Log.d("WSLib Profile", e.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * A POST with no body, like fetchUserPreferences.
     */
    public void fetchUserDetails(final ResultListener listener) {
        // Like fetchUserPreferences, it sends no session token.
        String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.USER_DETAILS);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String response, int code, boolean isCached) {
                        // Only a 200 reply that parses as a JSON object reaches the listener.
                        if (code == 200) {
                            try {
                                JSONObject json = new JSONObject(response);
                                listener.onWSResultSuccess(json, code);
                            } catch (JSONException e) {
                                Log.e("WSLib Profile", e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Posts with an empty body; the quiz id rides in the query string under the lower-case key
     * "quizid", and no session token is added.
     */
    public void getScoreHistory(String quizId, final ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("quizid", quizId);

        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_QUIZ_SCORE_ANALYTICS, params);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String response, int code, boolean isCached) {
                        // No status check here: every parseable reply is forwarded with its code.
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            listener.onWSResultSuccess(jsonObj, code);
                        } catch (JSONException e) {
                            Log.e("WSLib Profile", e.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * Posts mobile, appCode and the session token to the migration OTP generator; the name
     * argument is not put into the body.
     */
    public void sendMigrationOtp(String name, String mobile, String appcode, final ResultListener listener) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mobile", mobile);
            jsonObj.put("appCode", appcode);
            jsonObj.put("siteId", Mellevo.getInstance().getSessionToken());
        } catch (JSONException e) {
            Log.d("WSLib Profile", e.getMessage());
        }

        String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.GENERATE_UM_OTP);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST, url, jsonObj,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int code, boolean fromCache) {
                        // Any status code is forwarded once the body parses as a JSON object.
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            listener.onWSResultSuccess(jsonObj, code);
                        } catch (JSONException e) {
                            Log.d("WSLib Profile", e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }
                }
        );
    }

    /**
     * Posts mobile, name (taken from the username argument), email, appCode and the session token
     * to the OTP generator.
     */
    public void sendOtp(String email, String mobile, String username, boolean resend, String appCode, final ResultListener listener) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mobile", mobile);
            jsonObj.put("name", username);
            jsonObj.put("email", email);
            jsonObj.put("appCode", appCode);
            jsonObj.put("siteId", Mellevo.getInstance().getSessionToken());
            // The resend key is added only when true; a first send omits it rather than sending
            // false.
            if (resend) {
                jsonObj.put("resend", resend);
            }
        } catch (JSONException e) {
            Log.d("WSLib Profile", e.getMessage());
        }

        String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.GENERATE_OTP);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST, url, jsonObj,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int code, boolean fromCache) {
                        // Any status code is forwarded once the body parses as a JSON object.
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            listener.onWSResultSuccess(jsonObj, code);
                        } catch (JSONException e) {
                            Log.d("WSLib Profile", e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }
                }
        );
    }

    /**
     * Posts the new password and the session token to the migrated-user password endpoint.
     */
    public void setNewPassword(String password, final ResultListener listener) {
        JSONObject json = new JSONObject();

        try {
            json.put("password", password);
            json.put("siteId", Mellevo.getInstance().getSessionToken());
        } catch (JSONException e) {
            // Unlike the other builders, this logs the whole exception rather than just its
            // message; the request is sent either way.
            Log.e("WSLib Profile", "Exception: ", e);
        }

        String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.UPDATE_MIGRATE_USER_PASSWORD);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST, url, json, new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String response, int code, boolean isCached) {
                        // The response body is ignored; success is reported with an empty object
                        JSONObject obj = new JSONObject();
                        // A fresh empty object is passed for every code that reaches onSuccess, so
                        // the listener can tell only the status code.
                        listener.onWSResultSuccess(obj, code);
                    }
                }
        );
    }

    /**
     * Posts an empty body with feedback, stars and a fixed source of "android" in the query
     * string; stars is passed on as text without any check.
     */
    public void submitFeedback(String feedback, String stars, final ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("feedback", feedback);
        params.put("stars", stars);
        params.put("source", "android");

        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.ADD_FEEDBACK, params);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }

                    @Override
                    public void onSuccess(String response, int code, boolean isCached) {
                        // Only a 200 reply that parses as a JSON object reaches the listener.
                        if (code == 200) {
                            try {
                                JSONObject json = new JSONObject(response);
                                listener.onWSResultSuccess(json, code);
                            } catch (JSONException e) {
                                Log.e("WSLib Profile", e.getMessage());
                            }
                        }
                    }
                }
        );
    }

    /**
     * Sends one user-log entry on a new background thread. The logged-in choice is fixed now, at
     * call time: any stored access token other than "nil" (in any letter case) counts as logged in
     * and picks the user endpoint; otherwise the guest endpoint is used. If the request fails, the
     * entry is kept in preferences for sendPendingLogs to retry.
     */
    public synchronized void postUserLog(final HashMap<String, String> data) {
        // The token is read on the caller's thread before the worker thread starts, so a token
        // change after this call does not affect the endpoint chosen.
        boolean loggedIn = false;
        if (!WonderPrefs.getInstance(Mellevo.getInstance().getContext()).getAccessToken().equalsIgnoreCase("nil")) {
            loggedIn = true;
        }

        // The anonymous Runnable can capture only effectively final locals, and loggedIn is
        // reassigned above, so a final copy is taken.
        final boolean loggedInCopy = loggedIn;
        // A new thread starts on every call; synchronized serializes only this setup on the
        // instance, while the network work runs afterwards on the new thread.
        HandlerThread handlerThread = new HandlerThread("updateLogThread");
        handlerThread.start();
        // Any message sent to this handler marks the work on the thread as finished
        final Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Quitting the looper ends the thread, so each thread serves exactly one log send.
                getLooper().quit();
            }
        };

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // This writes into the caller's map, so the caller sees the "source" key too,
                    // and a stored entry carries it; a re-sent entry just gets the same value
                    // again.
                    data.put("source", "mobile");

                    // Every entry in data, including "source", becomes a query parameter of the
                    // GET.
                    String url = loggedInCopy ? ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.UPDATE_USER_VIEW, data) : ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.UPDATE_VIEW, data);
                    VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                            Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
                                @Override
                                public void onSuccess(String response, int code, boolean fromCache) {
                                    Log.d("WSLib Profile", "User log updated");
                                    // The success path signals the handler so the thread stops
                                    // once the request has completed.
                                    handler.sendMessage(new Message());
                                }

                                @Override
                                public void onError(String message, int code) {
                                    // The whole map, "source" included, is kept as one JSON
                                    // object; sendPendingLogs later turns each stored object back
                                    // into a map and passes it here again.
                                    Log.e("WSLib Profile", "Cannot update User log. Storing in local storage");
                                    // The whole map is stored as it stands when the request fails.
                                    JSONObject obj = new JSONObject(data);
                                    WonderPrefs.getInstance(Mellevo.getInstance().getContext()).addUserLog(obj);
                                    // The thread is released on failure as well, after the entry
                                    // has been stored.
                                    handler.sendMessage(new Message());
                                }
                            }
                    );
                } catch (Exception e) {
                    // Any exception while building or queueing the request is printed here.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes every stored log entry out of preferences and resends each one through postUserLog on
     * a short-lived background thread.
     */
    public void sendPendingLogs() {
        String previousLog = WonderPrefs.getInstance(Mellevo.getInstance().getContext()).getUserLog();

        // An empty stored log means there is nothing to resend, and no thread is started.
        if (!previousLog.isEmpty()) {
            final String userLogJson = previousLog;
            // Clearing before resending matters: entries that fail again are stored afresh by
            // postUserLog and are not wiped by a later clear or mixed with the old copies.
            WonderPrefs.getInstance(Mellevo.getInstance().getContext()).clearUserLog();

            // This thread only parses and dispatches; each resend gets its own thread inside
            // postUserLog.
            HandlerThread handlerThread = new HandlerThread("updateLogThread");
            handlerThread.start();
            final Handler handler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    getLooper().quit();
                }
            };

            // Re-sends every stored log entry; failures are stored again by postUserLog
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The stored text is parsed as a JSON array, each element being one entry
                        // object.
                        JSONArray jsonArray = new JSONArray(userLogJson);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Gson reads each object into a String-to-String map; for example
                            // {"id":"42","source":"mobile"} becomes a map with exactly those two
                            // keys.
                            HashMap<String, String> data = new Gson().fromJson(jsonArray.optJSONObject(i).toString(), new TypeToken<HashMap<String, String>>() {
                            }.getType());
                            // N stored entries start N further threads; each call takes this
                            // instance's lock only while setting its thread up.
                            postUserLog(data);
                        }

                        // This thread quits once every entry has been handed to postUserLog, not
                        // once those sends finish.
                        handler.sendMessage(new Message());
                    } catch (JSONException e) {
                        Log.e("WSLib Profile", "JSON User log exception", e);
                        // On a parse failure the thread still quits; the stored text was already
                        // cleared above, so nothing of it is kept.
                        handler.sendMessage(new Message());
                    }
                }
            }, 200);
        }
    }

    /**
     * Posts only the profile fields that were given, plus the session token, to the profile-update
     * endpoint.
     */
    public void updateUserProfile(String name, String mobile, String email, String state, String district,
                                  String country, String pincode, String school, final ResultListener listener) {
        JSONObject json = new JSONObject();

        try {
            // Each field is sent only when non-null and non-empty; for example, with just name set
            // and everything else null or "", the body holds only "name" and "siteId".
            if (name != null && !name.isEmpty()) {
                json.put("name", name);
            }
            if (email != null && !email.isEmpty()) {
                json.put("email", email);
            }
            if (mobile != null && !mobile.isEmpty()) {
                json.put("mobile", mobile);
            }
            if (state != null && !state.isEmpty()) {
                json.put("state", state);
            }
            if (district != null && !district.isEmpty()) {
                json.put("district", district);
            }
            if (country != null && !country.isEmpty()) {
                json.put("country", country);
            }
            if (pincode != null && !pincode.isEmpty()) {
                json.put("pincode", pincode);
            }
            if (school != null && !school.isEmpty()) {
                // The school argument is sent under the key "schoolOrCollege".
                json.put("schoolOrCollege", school);
            }
            // The session token is always added, after the optional fields.
            json.put("siteId", Mellevo.getInstance().getSessionToken());
        } catch (JSONException e) {
            Log.e("WSLib Profile", e.getMessage());
        }

        String url = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.UPDATE_USER_PROFILE);
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                Request.Method.POST, url, json,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int code, boolean fromCache) {
                        // Only a 200 reply that parses as a JSON object reaches the listener.
                        if (code == 200) {
                            try {
                                JSONObject json = new JSONObject(response);
                                listener.onWSResultSuccess(json, code);
                            } catch (JSONException e) {
                                Log.e("WSLib Profile", e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }
                }
        );
    }

    /**
     * Package-private: records one resource view by building a small log entry on a new
     * HandlerThread and passing that thread's handler to updateUserLog, which quits it when done.
     */
    synchronized void recordResourceView(final String userId, final String userLog) {
        HandlerThread handlerThread = new HandlerThread("updateLogThread");
        handlerThread.start();
        // Any message sent to this handler ends the thread; updateUserLog sends exactly one on
        // each of its paths.
        final Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                getLooper().quit();
            }
        };

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike postUserLog, the access token is read on the worker thread when the
                // runnable runs, not on the caller's thread.
                boolean loggedIn = false;
                if (!WonderPrefs.getInstance(Mellevo.getInstance().getContext()).getAccessToken().equalsIgnoreCase("nil")) {
                    loggedIn = true;
                }
                HashMap<String, String> data = new HashMap<>();
                // logTs is computed but not put into data.
                String logTs = getCurrentTimestamp();

                // With an empty userLog the id comes straight from userId; otherwise it is read
                // from the "id" field of the userLog JSON.
                if (userLog.isEmpty()) {
                    data.put("id", userId);
                    data.put("source", "mobile");
                } else {
                    try {
                        JSONObject json = new JSONObject(userLog);
                        // optString yields an empty string when "id" is absent.
                        data.put("id", json.optString("id"));
                        data.put("source", "mobile");
                    } catch (JSONException e) {
                        Log.e("WSLib Profile", e.getMessage());
                    }
                }
                // Called on the HandlerThread, so updateUserLog's final handler message is
                // processed by this same looper.
                updateUserLog(handler, data, loggedIn);
            }
        });
    }

    /**
     * Looks up a user by name with the username as a query parameter and forwards any parseable
     * reply to listener.
     */
    public void checkSessionCount(String username, final ResultListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.USER_BY_NAME, params);

        // The literal 0 passed as the method is the value of Volley's Request.Method.GET.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(
                0, url, null,
                new VolleyHelper.ResponseCallback() {
                    @Override
                    public void onSuccess(String response, int code, boolean fromCache) {
                        // Any status code is forwarded once the body parses as a JSON object; a
                        // parse failure is logged at debug level only.
                        try {
                            JSONObject json = new JSONObject(response);

                            listener.onWSResultSuccess(json, code);
                        } catch (JSONException e) {
                            Log.d("WSLib Profile", e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        listener.onWSResultFailed(message, code);
                    }
                }
        );
    }
}
