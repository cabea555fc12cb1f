package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.Mellevo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * What every screen gets from BaseActivity: no screenshots or screen recording, and the language
 * the user picked in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void screensAreSecureAndInTheChosenLanguage() {
        LibraryTestSupport.start();
        Mellevo.getInstance().getWonderPrefs().setUserLangPref("hi");

        LibrariesUsedActivity screen = Robolectric.buildActivity(LibrariesUsedActivity.class).setup().get();

        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals("hi", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** A timer stopped and started again runs only the new one: the stopped one's action never runs. */
    @Test
    public void aStoppedTimersActionDoesNotRunWhenATimerIsStartedAgain() {
        LibraryTestSupport.start();
        LibrariesUsedActivity screen = Robolectric.buildActivity(LibrariesUsedActivity.class).setup().get();
        int[] runs = {0};
        screen.startApiTimer(() -> runs[0]++, 1000);
        screen.stopApiTimer();
        screen.startApiTimer(() -> { }, 60000);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, runs[0]);
    }
}
