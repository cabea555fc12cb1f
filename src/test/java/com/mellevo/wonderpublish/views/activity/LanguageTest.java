/*
 * Robolectric test of language selection on ManageLanguageActivity for a signed-in user. A tap on
 * the current language raises nothing, and a tap on the other raises a confirmation. Confirming
 * stores the choice and relaunches the landing screen on a chosen tab.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app language is chosen from the profile; a change is stored and restarts the home screen. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private Context context;

    @Before
    public void setUp() {
        // AccountTestSupport starts the app and signs in before each test, since the language
        // screen is opened from the profile.
        context = AccountTestSupport.start();
        AccountTestSupport.signIn(context);
    }

    /**
     * Sends a down and an up event at the item's centre to the list, so the list's own touch
     * handling picks the row. An item with left 0 and width 200 is hit at x = 100.
     */
    private static void tap(RecyclerView list, View item) {
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows the down by 50 ms, at the same point, so the events form a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void choosingHindiStoresItAndRestartsTheHomeScreen() {
        ManageLanguageActivity language = Robolectric.buildActivity(ManageLanguageActivity.class,
                new Intent(context, ManageLanguageActivity.class)).setup().get();
        RecyclerView list = language.findViewById(R.id.languageList);
        // Waits for both language rows to be laid out before they are tapped.
        Pump.until("the languages listed", () -> list.getChildCount() == 2);

        tap(list, list.getChildAt(0));
        assertTrue("English is the current language", ShadowAlertDialog.getLatestAlertDialog() == null);

        tap(list, list.getChildAt(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted after the confirmation, such as the relaunch, before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("hi", WonderPrefs.getInstance(context).getUserLangPref());
        Intent next = shadowOf(language).getNextStartedActivity();
        assertEquals(WSLandingActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 means a missing extra fails the check against tab 3.
        assertEquals(3, next.getIntExtra("relaunchTab", 0));
        assertTrue(language.isFinishing());
    }
}
