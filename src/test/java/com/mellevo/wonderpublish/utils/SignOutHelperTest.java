/*
 * Checks SignOutHelper, an activity that ends the session as soon as it is set up. Before each
 * test, Firebase and Facebook are started through their init providers, the library is started,
 * and an access token is stored. The first test waits until the stored token reads "nil". It then
 * checks that security/mobileLogout was sent the old token and that the login screen was opened
 * with isForceLogout. The second test has the server answer 500 and checks that the token is still
 * stored after the error toast appears.
 */
package com.mellevo.wonderpublish.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.prefs.WonderPrefs;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing out (the forced logout the FCM "Logout" message starts): the server is asked to end the
 * session, then the session is cleared and the login screen opens; a server failure keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutHelperTest {
    /**
     * The StandinServer answers the app's requests and records them for lastRequest; it is set up
     * again for each test.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    private WonderPrefs prefs;

    @Before
    public void signedIn() {
        // The init providers are registered under the app's own authorities so that Firebase and
        // Facebook initialise as they do on a device, before the activity uses them.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mellevo.wonderpublish.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.mellevo.wonderpublish.FacebookInitProvider");
        // The library has to be started before Mellevo.getInstance() can return its WonderPrefs.
        LibraryTestSupport.start();
        prefs = Mellevo.getInstance().getWonderPrefs();
        // The session that sign-out should end; the test later reads this exact value back from
        // the logout request.
        prefs.setAccessToken("tok_0123456789abcdef");
    }

    @Test
    public void forcedLogoutClearsTheSessionAndOpensLogin() {
        SignOutHelper screen = Robolectric.buildActivity(SignOutHelper.class).setup().get();
        // Sign-out runs asynchronously, so the test waits until the token reads "nil", which is
        // how the cleared session shows, before checking anything.
        Pump.until("session cleared", () -> "nil".equals(prefs.getAccessToken()));

        // The logout request must carry the token that was stored before it was cleared.
        assertEquals("tok_0123456789abcdef", standin.lastRequest("security/mobileLogout").param("token"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The next screen is the activity whose class name is in the login_screen_name string
        // resource.
        assertEquals(screen.getString(R.string.login_screen_name), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isForceLogout", false));
    }

    @Test
    public void aServerFailureKeepsTheSession() {
        // Answering 500 makes the logout call fail.
        standin.answer("security/mobileLogout", 500, "{}");
        Robolectric.buildActivity(SignOutHelper.class).setup();
        // The toast marks that the failure has been handled; checking the token any earlier could
        // pass before the failure path had run.
        Pump.until("error shown", () -> ShadowToast.getLatestToast() != null);
        assertEquals("tok_0123456789abcdef", prefs.getAccessToken());
    }
}
