package com.android.wslibrary.chapter;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.prefs.WonderPrefs;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Open APIs.
 * Requests information from the application server and
 * provides it to the calling application through a ResultListener.
 */
public class OpenUtils {

    /**
     * Check whether currently internet is accessible.
     */
    public static synchronized void checkConnection(final ResultListener listener) {

        // The body of this probe is never used: parseNetworkResponse below replaces it with the
        // response headers, so only the status and headers decide the outcome.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.google.com", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Here the response is the header map serialized to JSON in
                    // parseNetworkResponse. If it fails to parse, a log line is written and the
                    // listener gets no callback at all.
                    JSONObject jsonObject = new JSONObject(response);
                    listener.onWSResultSuccess(jsonObject, 200);
                } catch (JSONException e) {
                    Log.e("OpenUtils", "JSON EXCEPTION", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // A ServerError that carries a body is decoded with the charset named in the
                // response headers, falling back to utf-8. The decoded text is passed on with the
                // server's own status code.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        listener.onWSResultFailed(res, response.statusCode);
                    } catch (UnsupportedEncodingException e) {
                        com.android.volley.VolleyLog.e("OpenUtils", e.getMessage());
                        // If the server names a charset the platform cannot decode, -1 is reported
                        // so the caller still gets a failure callback.
                        listener.onWSResultFailed("error", -1);
                    }
                } else if (error instanceof NoConnectionError) {
                    // A missing connection is reported as 408, so callers see it with a
                    // timeout-style code.
                    listener.onWSResultFailed("error", 408);
                } else if (response != null) {
                    // Any other error that has a response keeps the server's status code.
                    listener.onWSResultFailed("error", response.statusCode);
                } else {
                    // -1 means the failure came with no response at all, for example when the
                    // single attempt times out.
                    listener.onWSResultFailed("error", -1);
                }
            }
        }) {

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {

                // Only 200 and 302 count as reachable; every other status becomes a ParseError and
                // ends in onErrorResponse.
                int statusCode = response.statusCode;

                // OK or redirect: deliver the response headers as JSON
                if (statusCode == 200 || statusCode == 302) {

                    // Headers stand in for the body, so the success payload is always a flat JSON
                    // object of header names to values.
                    return Response.success(new JSONObject(response.headers).toString(), HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    // other error
                    return Response.error(new ParseError(new VolleyError()));
                }
            }

            @Override
            public Map<String, String> getHeaders() {
                // A new map is built on each call, so only this header is sent; nothing else is
                // merged in.
                final Map<String, String> headers = new HashMap<>();
                headers.put("Accept-Charset", "utf-8");
                return headers;
            }
        };
        // Adding request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        // The policy set above allows 30000 ms per attempt, 0 retries and a backoff multiplier of
        // 1.0, so one try can wait up to 30 s before failing. All calls share the library's
        // request queue.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * GET endpoint call
     *
     * @param bookId   book id
     * @param ipAddres IP address
     */
    public void getBookByIp(String bookId, String ipAddres, ResultListener listener) {
        // If anything in building or sending the request throws, the stack trace is printed and
        // the listener is never called.
        try {
            // Create map for required parameters.
            HashMap<String, String> paramMap = new HashMap<>();

            // Add ipAddress if not null.
            if (ipAddres != null && !ipAddres.isEmpty()) {
                // Null or empty values are left out of the query rather than sent blank. With both
                // empty, the URL carries no parameters.
                paramMap.put("ipAddress", ipAddres);
            }

            // Add bookId if not null.
            if (bookId != null && !bookId.isEmpty()) {
                paramMap.put("bookId", bookId);
            }

            // Generate request url.
            String requestUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.BOOK_BY_IP, paramMap);

            // Execute the API request and response is available in responseCallback.
            VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, requestUrl, null, new VolleyHelper.ResponseCallback() {
                @Override
                public void onError(String error, int errorCode) {
                    // The error text and code from VolleyHelper are passed through unchanged.
                    listener.onWSResultFailed(error, errorCode);
                }

                @Override
                public void onSuccess(String response, int statusCode, boolean fromCache) {

                    // Send the response to caller only if success status received.
                    if (statusCode == 200) {
                        // A 200 is required before parsing. Any other code that reaches onSuccess
                        // fires neither listener method, so the caller waits with no result.
                        try {
                            // Convert the JSON response to JSONObject.
                            JSONObject jsonResponse = new JSONObject(response);

                            // Send the success response to calling application.
                            listener.onWSResultSuccess(jsonResponse, statusCode);
                        } catch (JSONException e) {
                            // A body that is not a JSON object is logged and reported to the caller
                            // as a failure.
                            Log.e("OpenUtils", e.getMessage());
                            listener.onWSResultFailed("error", -1);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GET endpoint call
     */
    public void getSiteInfo(ResultListener listener) {
        // Create map for required parameters.
        HashMap<String, String> paramMap = new HashMap<>();

        // The session token held by Mellevo is sent as the siteId value.
        paramMap.put("siteId", Mellevo.getInstance().getSessionToken());

        // Generate request url for site information request.
        String requestUrl = ApiEndpoints.getInstance().buildShouldContinueUrl(ApiEndpoints.GET_LATEST_APP_VERSION, paramMap);

        // Execute the site information API request and response is available in responseCallback.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, requestUrl, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int errorCode) {
                listener.onWSResultFailed(error, errorCode);
            }

            @Override
            public void onSuccess(String response, int statusCode, boolean fromCache) {
                // Send the response to caller only if success status received.
                if (statusCode == 200) {
                    // Only a 200 with a JSON object body reaches the listener; a parse failure is
                    // just logged.
                    try {
                        // Convert the JSON response to JSONObject.
                        JSONObject jsonResponse = new JSONObject(response);
                        // Send success response to calling application.
                        listener.onWSResultSuccess(jsonResponse, statusCode);
                    } catch (JSONException e) {
                        Log.e("OpenUtils", e.getMessage());
                    }

                }
            }
        });
    }

    /**
     * GET endpoint call
     */
    public void getLatestAppVersion(ResultListener listener) {
        // Create map for required parameters.
        HashMap<String, String> paramMap = new HashMap<>();

        // The app type is fixed to android and is the only parameter on this request.
        paramMap.put("appType", "android");

        // Generate request url for site information request.
        String requestUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_LATEST_APP_VERSION, paramMap);

        // Execute the API request and response is available in responseCallback.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, requestUrl, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int errorCode) {
                listener.onWSResultFailed(error, errorCode);
            }

            @Override
            public void onSuccess(String response, int statusCode, boolean fromCache) {
                // Send the response to caller only if success status received.
                if (statusCode == 200) {
                    // As with the other GET calls, a 200 whose body is not a JSON object produces
                    // no callback.
                    try {
                        // Convert the JSON response to JSONObject.
                        JSONObject jsonResponse = new JSONObject(response);
                        // Send success response to calling application.
                        listener.onWSResultSuccess(jsonResponse, statusCode);
                    } catch (JSONException e) {
                        Log.e("OpenUtils", e.getMessage());
                    }

                }
            }
        });
    }

    /**
     * GET endpoint call
     *
     * @param resourceId resource id whose book and chapter ids are fetched
     */
    public void getBookAndChapterId(String resourceId, ResultListener listener) {
        // Create map for required parameters.
        HashMap<String, String> paramMap = new HashMap<>();

        // The id is added even if it is null or empty, unlike the optional ids in
        // getChapterResource.
        paramMap.put("resId", resourceId);

        // Generate request url for resource request.
        String requestUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_BOOK_AND_CHAPTER_ID, paramMap);

        // Execute the resource API request and response is available in responseCallback.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, requestUrl, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int errorCode) {
                listener.onWSResultFailed(error, errorCode);
            }

            @Override
            public void onSuccess(String response, int statusCode, boolean fromCache) {
                // Send the response to caller only if success status received.
                if (statusCode == 200) {
                    // Only a 200 with a parseable JSON object is delivered; other outcomes on this
                    // path are silent.
                    try {
                        // Convert the JSON response to JSONObject.
                        JSONObject jsonResponse = new JSONObject(response);
                        // Send success response to calling application.
                        listener.onWSResultSuccess(jsonResponse, statusCode);
                    } catch (JSONException e) {
                        Log.e("OpenUtils", e.getMessage());
                    }

                }
            }
        });
    }

    /**
     * GET endpoint call
     *
     * @param chptId chapter id whose book id is fetched.
     */
    public void getBookIdForChapter(String chptId, ResultListener listener) {
        // Create map for required parameters.
        HashMap<String, String> paramMap = new HashMap<>();

        // The chapter id is always sent under chapterId, whatever its value.
        paramMap.put("chapterId", chptId);

        // Generate request url for chapter information request.
        String requestUrl = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_BOOK_ID, paramMap);

        // Execute the chapter information API request and response is available in responseCallback.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, requestUrl, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int errorCode) {
                listener.onWSResultFailed(error, errorCode);
            }

            @Override
            public void onSuccess(String response, int statusCode, boolean fromCache) {
                // Send the response to caller only if success status received.
                if (statusCode == 200) {
                    // A parse failure here is only logged and does not reach the caller.
                    try {
                        // Convert the JSON response to JSONObject.
                        JSONObject jsonResponse = new JSONObject(response);
                        // Send success response to calling application.
                        listener.onWSResultSuccess(jsonResponse, statusCode);
                    } catch (JSONException e) {
                        Log.e("OpenUtils", e.getMessage());
                    }

                }
            }
        });
    }

    /**
     * GET endpoint call - Fetch User Profile Details
     */
    public void fetchUserProfile(ResultListener listener) {

        // Generate URL for fetching user profile details.
        String profileUrl = ApiEndpoints.getInstance().buildEndpointUrl(ApiEndpoints.GET_LIVE_VIDEOS);

        // Execute the fetch user profile API request and response is available in responseCallback.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, profileUrl, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int errorCode) {
                listener.onWSResultFailed(error, errorCode);
            }

            @Override
            public void onSuccess(String response, int statusCode, boolean fromCache) {
                // Send the response to caller only if success status received.
                if (statusCode == 200) {
                    // The profile JSON is written to preferences before the listener runs. Code in
                    // onWSResultSuccess can therefore read the stored value.
                    try {
                        // Convert the JSON response to JSONObject.
                        JSONObject jsonResponse = new JSONObject(response);
                        //Save Site information into shared preference
                        WonderPrefs.getInstance(Mellevo.getInstance().getContext()).setSiteMst(jsonResponse.toString());
                        // Send success response to calling application.
                        listener.onWSResultSuccess(jsonResponse, statusCode);
                    } catch (JSONException e) {
                        // On a parse error nothing is stored and no callback fires.
                        Log.e("OpenUtils", e.getMessage());
                    }

                }
            }
        });
    }

    /**
     * GET API call
     *
     * @param cr_ids  book id
     * @param chptId  chapter id to get chapter details
     * @param resId   resource id to get resource details
     */
    public void getChapterResource(String cr_ids, String chptId, String resId, ResultListener listener) {
        // Create map for required parameters.
        HashMap<String, String> paramMap = new HashMap<>();

        // Add chapter id if not null.
        if (chptId != null && !chptId.isEmpty()) {
            // Each id is optional; null or empty values are left out of the query.
            paramMap.put("chapterId", chptId);
        }
        if (resId != null && !resId.isEmpty()) {
            paramMap.put("resId", resId);
        }
        if (cr_ids != null && !cr_ids.isEmpty()) {
            // cr_ids is sent to the server under the key bookId.
            paramMap.put("bookId", cr_ids);
        }

        // Generate request url.
        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_DETAILS_FOR_DEEP_LINK, paramMap);

        // Execute the API request and response is available in responseCallback.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int errorCode) {
                listener.onWSResultFailed(error, errorCode);
            }

            @Override
            public void onSuccess(String response, int statusCode, boolean fromCache) {

                // Send the response to caller only if success status received.
                if (statusCode == 200) {
                    // Only a 200 with a JSON object body reaches the caller.
                    try {
                        // Convert the JSON response to JSONObject.
                        JSONObject jsonResponse = new JSONObject(response);

                        // Send the success response to calling application.
                        listener.onWSResultSuccess(jsonResponse, statusCode);
                    } catch (JSONException e) {
                        Log.e("OpenUtils", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * GET API call: the YouTube links stored for a video resource.
     *
     * @param  resType resource id of the video
     */
    public void getYoutubeUrls(String resType, ResultListener listener) {
        // Create map for required parameters.
        HashMap<String, String> paramMap = new HashMap<>();

        // The session token is sent as siteId, next to the resource id.
        paramMap.put("siteId", Mellevo.getInstance().getSessionToken());
        // resType is sent under the key resId.
        paramMap.put("resId", resType);

        // Generate request url.
        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.GET_YOUTUBE_LINK, paramMap);

        // Execute the API request and response is available in responseCallback.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.GET, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int errorCode) {
                listener.onWSResultFailed(error, errorCode);
            }

            @Override
            public void onSuccess(String response, int statusCode, boolean fromCache) {

                // Send the response to caller only if success status received.
                if (statusCode == 200) {
                    // The response overwrites the stored site data before the caller is notified.
                    try {
                        // Convert the JSON response to JSONObject.
                        JSONObject jsonResponse = new JSONObject(response);
                        //Save Site information into shared preference
                        WonderPrefs.getInstance(Mellevo.getInstance().getContext()).setSiteMst(jsonResponse.toString());

                        // Send the success response to calling application.
                        listener.onWSResultSuccess(jsonResponse, statusCode);
                    } catch (JSONException e) {
                        Log.e("OpenUtils", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * POST API call
     *
     * @param  resType resource id to get Resource details
     */
    public void postYoutubeUrl(String resType, String youtubeUrl, ResultListener listener) {
        // Create map for required parameters.
        HashMap<String, String> paramMap = new HashMap<>();

        // All three values are built into the query string, even though this is a POST with no
        // body.
        paramMap.put("siteId", Mellevo.getInstance().getSessionToken());
        paramMap.put("resId", resType);
        paramMap.put("youtubeUrl", youtubeUrl);

        // Generate request url.
        String url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.UPDATE_YOUTUBE_LINK, paramMap);

        // Execute the API request and response is available in responseCallback.
        VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onError(String error, int errorCode) {
                listener.onWSResultFailed(error, errorCode);
            }

            @Override
            public void onSuccess(String response, int statusCode, boolean fromCache) {

                // Send the response to caller only if success status received.
                if (statusCode == 200) {
                    // A successful response also replaces the stored site data, before the
                    // listener is called.
                    try {
                        // Convert the JSON response to JSONObject.
                        JSONObject jsonResponse = new JSONObject(response);
                        //Save Site information into shared preference
                        WonderPrefs.getInstance(Mellevo.getInstance().getContext()).setSiteMst(jsonResponse.toString());

                        // Send the success response to calling application.
                        listener.onWSResultSuccess(jsonResponse, statusCode);
                    } catch (JSONException e) {
                        Log.e("OpenUtils", e.getMessage());
                    }
                }
            }
        });
    }


}
