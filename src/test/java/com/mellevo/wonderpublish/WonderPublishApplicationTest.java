package com.mellevo.wonderpublish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.wslibrary.Mellevo;
import com.mellevo.wonderpublish.views.activity.NewLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.Permission;

/**
 * The app's start: the library is set up with the server URLs before any screen runs, and a crash
 * restarts the app on the login screen when signed out, else on the landing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WonderPublishApplicationTest {

    private final WonderPublishApplication app = (WonderPublishApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startSetsUpTheLibraryWithTheServerUrls() throws ReflectiveOperationException {
        // As in a fresh process: no library yet (an earlier test of this sandbox started one).
        Field instance = Mellevo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Mellevo.baseUrl = null;
        Mellevo.wonderpublishBaseUrl = null;

        app.onCreate();

        assertSame(app, Mellevo.getInstance().getContext());
        assertEquals("https://api.example.com/", Mellevo.baseUrl);
        assertEquals("https://api.example.com/", Mellevo.wonderpublishBaseUrl);
        assertSame(app, WonderPublishApplication.getInstance());
    }

    @Test
    public void aCrashRestartsOnLoginWhenSignedOutElseOnTheLandingScreen() {
        Mellevo.getInstance().getWonderPrefs().setAccessToken("nil");
        assertEquals(NewLoginActivity.class.getName(), crash(new IllegalStateException()).getComponent().getClassName());

        Mellevo.getInstance().getWonderPrefs().setAccessToken("tok_0123456789abcdef");
        Intent landing = crash(new OutOfMemoryError());
        assertEquals(app.getString(R.string.landing_screen_name), landing.getComponent().getClassName());
        assertEquals("Memory Overload! Unable to load more.", landing.getStringExtra("relaunchMessage"));
    }

    /** Runs the app's crash handler, stopping it at its System.exit, and returns the screen it started. */
    private Intent crash(Throwable error) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            fail("the crash handler did not exit");
        } catch (SecurityException exited) {
            // the handler ends the process after starting the screen
        } finally {
            System.setSecurityManager(previous);
        }
        return shadowOf(app).getNextStartedActivity();
    }
}
