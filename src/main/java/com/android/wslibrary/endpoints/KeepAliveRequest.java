/*
 * Byte-array Volley request whose getHeaders builds a fresh map on each call: Connection
 * keep-alive, plus X-Auth-Token unless the token is "nil".
 */
package com.android.wslibrary.endpoints;

import android.util.Log;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

class KeepAliveRequest extends VolleyHelper.ByteArrayRequest {
    final String requestUrl ;
    final String token ;
    KeepAliveRequest(VolleyHelper helper, int method, String url, Response.Listener<byte[]> listener,
                     Response.ErrorListener errorListener, HashMap<String, String> headers, String requestUrl, String token) {
        // helper.super supplies the enclosing VolleyHelper instance that the inner
        // ByteArrayRequest class requires.
        helper.super(method, url, listener, errorListener, headers);
        this.requestUrl = requestUrl;
        this.token = token;
    }
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("Connection", "keep-alive");
        String baseUrl = requestUrl.split(".com")[0] + ".com";
        // matches treats "nil" as a regex, but it has no special characters, so only the exact
        // string "nil" skips the header.
        if(!token.matches("nil"))
            params.put("X-Auth-Token",token);
        Log.e("VolleyHelper", "File api process: volley network call STARTED");
        return params;
    }
}
