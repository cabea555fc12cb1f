/*
 * Calls LoginUtils.loginAndSaveSession with a JSON body of username and password, then waits on
 * the shared done flag set by the listener() callbacks. That listener records the failure text and
 * status, so each test can check both the callback result and the token WonderPrefs holds
 * afterwards. The StandinServer rule decides the login answer and records request parameters and
 * headers.
 */
package com.android.wslibrary.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Signing in through the library: the session token is kept only for an "OK" answer, and the
 * token travels as X-Auth-Token on later requests while a signed-out user ("nil") sends none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginUtilsTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private WonderPrefs prefs;
    private String failure;
    private int failureCode;
    /**
     * Set by either callback; it must be reset by hand before a second request in the same test.
     */
    private boolean done;

    @Before
    public void setUp() {
        prefs = WonderPrefs.getInstance(LibraryTestSupport.start());
    }

    @Test
    public void anOkAnswerStoresTheTokenThatLaterRequestsCarry() throws Exception {
        LoginUtils.loginAndSaveSession(new JSONObject().put("username", "9876543210").put("password", "secret1"), listener());
        Pump.until("login", () -> done);

        assertNull(failure);
        // The token replaced the signed-out value and has the prefix this server's tokens use.
        assertTrue(prefs.getAccessToken().startsWith("tok_"));
        // The site id is the "1" that LibraryTestSupport passes to Mellevo.init.
        assertEquals("1", standin.lastRequest("log/login").param("siteId"));
        // No token exists yet at login, so no X-Auth-Token header is sent.
        assertNull(standin.lastRequest("log/login").header("X-Auth-Token"));

        // done is still true from the login, so it is reset before the second wait.
        done = false;
        new RequestHelper().fetchUserDetails(listener());
        Pump.until("user details", () -> done);
        // The later request carries exactly the stored token.
        assertEquals(prefs.getAccessToken(), standin.lastRequest("api/userDetails").header("X-Auth-Token"));
    }

    @Test
    public void aRefusedLoginKeepsTheUserSignedOut() throws Exception {
        LoginUtils.loginAndSaveSession(new JSONObject().put("username", "9876543210").put("password", "wrong"), listener());
        Pump.until("login", () -> done);

        // A wrong password yields "Failed" with status 401, and the token stays "nil", the
        // signed-out value.
        assertEquals("Failed", failure);
        assertEquals(401, failureCode);
        assertEquals("nil", prefs.getAccessToken());
    }

    @Test
    public void aLoginAnswerThatIsNotJsonIsReportedAsAFailure() throws Exception {
        // A 200 answer with an HTML body cannot parse as JSON, so it is reported as a failure
        // carrying status 200.
        standin.answer("log/login", 200, "<html>busy</html>");
        LoginUtils.loginAndSaveSession(new JSONObject().put("username", "9876543210").put("password", "secret1"), listener());
        Pump.until("login", () -> done);

        assertEquals(200, failureCode);
        assertEquals("nil", prefs.getAccessToken());
    }

    @Test
    public void anEmptyLoginAnswerIsReportedAsAFailure() throws Exception {
        // Valid JSON with no fields is also a failure, not a login with an empty token.
        standin.answer("log/login", "{}");
        LoginUtils.loginAndSaveSession(new JSONObject().put("username", "9876543210").put("password", "secret1"), listener());
        Pump.until("login", () -> done);

        assertEquals(200, failureCode);
        assertEquals("nil", prefs.getAccessToken());
    }

    /**
     * Each call returns a new listener, but all of them write the same test fields.
     */
    private ResultListener listener() {
        return new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int status) {
                done = true;
            }

            @Override
            public void onWSResultFailed(String error, int status) {
                failure = error;
                failureCode = status;
                done = true;
            }
        };
    }
}
