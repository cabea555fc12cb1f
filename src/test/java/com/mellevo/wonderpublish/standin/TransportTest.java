/*
 * Sends one POST through VolleyHelper.requestJson to StandinServer for each scripted failure and
 * records what onError receives. The request helper clears the error field, sends the request, and
 * pumps the main looper until the callback sets the field, so each call ends holding that
 * request's answer.
 */
package com.mellevo.wonderpublish.standin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.volley.Request;
import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.endpoints.VolleyHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The library's JSON transport (VolleyHelper over TlsSocketFactory, TLS 1.2) against the stand-in: how a failed
 * request reaches the caller, which every job's error path rests on (a 401 signs the user out, 408 means
 * offline, a server error hands on its body).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransportTest {

    /**
     * API_HOST is the host the StandinServer rule answers for.
     */
    private static final String URL = "https://" + StandinServer.API_HOST + "/api/userDetails?siteId=1";

    @Rule
    public final StandinServer standin = new StandinServer();

    private Context context;
    private String error;
    private int code;

    @Before
    public void setUp() {
        context = LibraryTestSupport.start();
    }

    @Test
    public void failuresReachTheCallerWithTheirStatus() {
        // A 500 hands the response body to the caller unchanged.
        standin.answer("api/userDetails", 500, "{\"error\":\"database down\"}");
        request();
        assertEquals("{\"error\":\"database down\"}", error);
        assertEquals(500, code);

        standin.answer("api/userDetails", 401, "{}");
        request();
        // A 401 reaches the caller as the text error with its status, not as the body.
        assertEquals("error", error);
        assertEquals(401, code);

        // With the server offline, the caller still gets status 408 even though no server
        // answered.
        standin.offline(true);
        request();
        assertEquals("error", error);
        assertEquals(408, code);
    }

    private void request() {
        // Cleared so the wait below sees this request's answer and not the previous one.
        error = null;
        VolleyHelper.getInstance(context).requestJson(Request.Method.POST, URL, null, new VolleyHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response, int status, boolean moveToOffset) {
                // Every answer scripted here is a failure, so a success fails the test.
                throw new AssertionError("answered " + status + ": " + response);
            }

            @Override
            public void onError(String response, int status) {
                error = response;
                code = status;
            }
        });
        // Volley delivers its callbacks on the main looper, so the looper is run until onError has
        // fired.
        Pump.until("the error", () -> error != null);
    }
}
