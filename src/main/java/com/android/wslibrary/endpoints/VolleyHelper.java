/*
 * Sends HTTP requests through one Volley queue whose connections use TlsSocketFactory, and reports
 * each outcome to a ResponseCallback. requestJson sends a JSON body with auth headers and hands
 * back the raw response text; requestFile downloads bytes through KeepAliveRequest, writes them to
 * an app-private zip named from the bookId query value, reads the first entry as UTF-8 text,
 * deletes the zip and hands back that text. Both error listeners map failures the same way: server
 * body and status for ServerError, 408 for no connection, otherwise the status if present, else
 * -1. getInstance must run first, since it stores the Context used for the queue and the file
 * steps.
 */
package com.android.wslibrary.endpoints;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.wslibrary.Mellevo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public final class VolleyHelper {
    private static VolleyHelper instance;
    /**
     * Static and assigned only when the first getInstance call builds the instance, so contexts
     * passed on later calls are ignored.
     */
    private static Context context;
    private RequestQueue requestQueue;

    private VolleyHelper(Context i_context) {
        super();
        context = i_context;
        // The queue is created eagerly here; getRequestQueue only tries again if this attempt left
        // it null.
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized VolleyHelper getInstance(Context i_context) {
        if (null == instance) {
            instance = new VolleyHelper(i_context);
            // With DEBUG off, the VolleyLog.d calls below write nothing.
            VolleyLog.DEBUG = false;
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Creates the queue lazily; if TlsSocketFactory cannot be built the error is logged,
     * requestQueue stays null and the next call tries again.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            try {
                // The application context keeps the queue from holding an Activity alive for the
                // life of the singleton.
                requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(null, new TlsSocketFactory()));
            } catch (KeyManagementException e) {
                Log.e("VolleyHelper", e.getMessage());
            } catch (NoSuchAlgorithmException e) {
                Log.e("VolleyHelper", e.getMessage());
            }

        }
        return requestQueue;
    }

    /**
     * Listener callbacks run on Volley's delivery thread, the main thread by default, so the unzip
     * and file I/O below run there too.
     */
    public void requestFile(int method, final String url, JSONObject jsonRequest, final ResponseCallback callback) {
        Log.e("VolleyHelper", "File api process: jsonFileRequest CALL STARTED");
        try {
            // The token is read once when the request is built, not when it is sent.
            String token = Mellevo.getInstance().getWonderPrefs().getAccessToken();
            Request<byte[]> volleyRequest = new KeepAliveRequest(this, method, url,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(byte[] response) {
                            Log.e("VolleyHelper", "File api process: volley got RESPONSE");
                            // The name is the url text after the first "bookId=" plus .zip:
                            // ...?bookId=42 gives 42.zip, but ...?bookId=42&v=2 gives 42&v=2.zip;
                            // a url without "bookId=" throws ArrayIndexOutOfBoundsException here,
                            // outside the try.
                            String fileName = url.split("bookId=")[1] + ".zip";
                            StringBuilder chapterData = new StringBuilder();
                            if(response != null) {
                                // Set false when a caught error has already been reported, so the
                                // finally block does not report a second result.
                                boolean send = true;
                                try {
                                    // getFileStreamPath resolves the same app-private path
                                    // openFileOutput writes to, which lets ZipFile open the saved
                                    // bytes.
                                    File myDirectory = context.getFileStreamPath(fileName);
                                    // MODE_PRIVATE overwrites any earlier file of the same name.
                                    FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                                    outputStream.write(response);
                                    outputStream.flush();
                                    outputStream.close();
                                    // ZipFile needs a file on disk, hence the write first; bytes
                                    // that are not a zip archive throw ZipException here.
                                    ZipFile zipFile = new ZipFile(myDirectory);
                                    try {
                                    Enumeration<?> enu = zipFile.entries();
                                    // Only the first entry is read; an archive with no entries
                                    // makes nextElement throw NoSuchElementException, which is
                                    // reported as an error below.
                                    ZipEntry zipEntry = (ZipEntry) enu.nextElement();
                                    InputStream is = zipFile.getInputStream(zipEntry);
                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                                    Log.e("VolleyHelper", "File api process: volley file WRITING STARTED");
                                    String line;
                                    // Each line is re-terminated with \n, so CRLF input becomes LF
                                    // and the text always ends with a newline.
                                    while ((line = bufferedReader.readLine()) != null) {
                                        chapterData.append(line).append("\n");
                                    }
                                    is.close();
                                    bufferedReader.close();
                                    } finally {
                                        zipFile.close();
                                    }
                                    Log.e("VolleyHelper", "File api process: volley file WRITING ENDED");
                                } catch (NoSuchElementException e) {
                                    send = false;
                                    callback.onError("error", -1);
                                    Log.e("VolleyHelper", "jsonFileRequest: ", e);
                                } catch (ZipException e) {
                                    send = false;
                                    callback.onError("error ZipException", -1);
                                    Log.e("VolleyHelper", "jsonFileRequest: ", e);
                                } catch (UnsupportedEncodingException e) {
                                    send = false;
                                    callback.onError(e.getMessage(), -1);
                                    Log.e("VolleyHelper", "jsonFileRequest: ", e);
                                } catch (FileNotFoundException e) {
                                    send = false;
                                    callback.onError(e.getMessage(), -1);
                                    Log.e("VolleyHelper", "jsonFileRequest: ", e);
                                } catch (IOException e) {
                                    send = false;
                                    callback.onError(e.getMessage(), -1);
                                    Log.e("VolleyHelper", "jsonFileRequest: ", e);
                                } finally {
                                    // Runs on success and on every caught error, so the zip is
                                    // deleted in both cases.
                                    File myDirectory = context.getFileStreamPath(fileName);
                                    Log.e("VolleyHelper", "File api process: volley DELETE FILE");
                                    if (myDirectory.exists()) {
                                        myDirectory.delete();
                                    }
                                    //send data unless one of the handled errors was reported
                                    if (send) {
                                        final String result = chapterData.toString();
                                        // An archive whose first entry is empty yields empty text,
                                        // which is reported as onError with an empty message
                                        // instead of success.
                                        if (result.isEmpty()) {
                                            callback.onError(result, -1);
                                        } else {
                                            callback.onSuccess(chapterData.toString(), 200, false);
                                            VolleyLog.d("VolleyHelper", chapterData.toString());
                                        }
                                        Log.e("VolleyHelper", "File api process: volley SEND RESPONSE");
                                    }
                                }
                            } else {
                                // With a null body chapterData is still empty here, so this branch
                                // always ends in onError("", -1).
                                File myDirectory = context.getFileStreamPath(fileName);
                                Log.e("VolleyHelper", "File api process: volley DELETE FILE");
                                if (myDirectory.exists()) {
                                    myDirectory.delete();
                                }
                                final String result = chapterData.toString();
                                if (result.isEmpty()) {
                                    callback.onError(result, -1);
                                } else {
                                    callback.onSuccess(chapterData.toString(), 200, false);
                                    VolleyLog.d("VolleyHelper", chapterData.toString());
                                }
                                Log.e("VolleyHelper", "File api process: volley SEND RESPONSE");
                            }
                        }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                // For a ServerError the response body is decoded and passed on with its real
                // status code.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        // parseCharset falls back to utf-8 when the Content-Type header names no
                        // charset.
                        String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        callback.onError(res, networkResponse.statusCode);
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.d("VolleyHelper", e.getMessage());
                        callback.onError("error", -1);
                    }
                } else if (error instanceof NoConnectionError) {
                    // A missing connection is reported with 408, the HTTP Request Timeout code,
                    // not a real server status.
                    callback.onError("error", 408);
                } else if (networkResponse != null) {
                    callback.onError("error", networkResponse.statusCode);
                } else {
                    // -1 marks failures with no HTTP response at all, such as timeouts.
                    callback.onError("error", -1);
                }
            }
        }, null, url, token);
            // 30-second timeout with zero retries; the backoff multiplier of 1 has no effect when
            // no retry happens.
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
            Log.e("VolleyHelper", "File api process: volley sending REQUEST");
            addToRequestQueue(volleyRequest);
        } catch (Exception e) {
            Log.e("VolleyHelper", "jsonFileRequest:", e);
            callback.onError("error", -1);
        }
    }


    /**
     * Sends jsonRequest, or {} when it is null, as the body and passes the response text through
     * unparsed with status 200.
     */
    public void requestJson(int method, final String url, final JSONObject jsonRequest, final ResponseCallback callback) {
        // Captured once and used by getHeaders at send time.
        String token = Mellevo.getInstance().getWonderPrefs().getAccessToken();
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response, 200, false);
                VolleyLog.d("VolleyHelper", response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        callback.onError(res, networkResponse.statusCode);
                    } catch (UnsupportedEncodingException e) {
                        VolleyLog.d("VolleyHelper", e.getMessage());
                        callback.onError("error", -1);
                    }
                } else if (error instanceof NoConnectionError) {
                    callback.onError("error", 408);
                } else if (networkResponse != null) {
                    callback.onError("error", networkResponse.statusCode);
                } else {
                    callback.onError("error", -1);
                }
            }
        };
        Request<String> volleyRequest = new StringRequest(method, url, responseListener, errorListener) {
            @Override
            public byte[] getBody() {
                // getBytes without a charset uses the platform default, which is UTF-8 on Android.
                return (jsonRequest == null ? new JSONObject() : jsonRequest).toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Accept-Charset", "utf-8");
                params.put("Content-Type", "application/json");
                // Same exact "nil" check as KeepAliveRequest: that value sends no auth header.
                if(!token.matches("nil"))
                    params.put("X-Auth-Token",token);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }
        };
        // Calls whose url contains creation/callOTP time out after 5 seconds instead of 30, with
        // no retries either way.
        if (url.contains("creation/callOTP")) {
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
            addToRequestQueue(volleyRequest);
        } else {
            volleyRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
            addToRequestQueue(volleyRequest);
        }

    }

    public interface ResponseCallback {
        /**
         * onSuccess always receives 200 from this class, and fromCache is always false.
         */
        void onSuccess(String response, int statusCode, boolean fromCache);

        /**
         * errorCode is an HTTP status, 408 for no connection, or -1 for local failures and
         * responses without a status.
         */
        void onError(String response, int errorCode);
    }

    /**
     * Inner, not static, class that returns the raw response bytes to its listener;
     * KeepAliveRequest extends it and must be built with a VolleyHelper.
     */
    class ByteArrayRequest extends com.android.volley.Request<byte[]> {


        private final Response.Listener<byte[]> listener;
        private final Map<String, String> headers;

        ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> headers) {
            super(method, url, errorListener);
            // Caching is off, so every download goes to the network and the entry from
            // parseCacheHeaders is not stored.
            setShouldCache(false);
            this.listener = listener;
            this.headers = headers;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // response.data is passed through untouched; parseCacheHeaders only derives cache
            // metadata from the headers.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            listener.onResponse(response);
        }

        /**
         * Volley encodes this map as a form body for POST and PUT; a null map, as KeepAliveRequest
         * passes, sends no body.
         */
        @Override
        protected Map<String, String> getParams() {
            return headers;
        }

    }
}
