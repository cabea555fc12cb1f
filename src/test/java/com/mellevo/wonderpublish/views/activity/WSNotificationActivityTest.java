/*
 * Tests WSNotificationActivity under Robolectric against StandinServer's seeded notifications,
 * with a user signed in before each test. The first two tests wait for the rows, lay the list out
 * and search its views for titles. This shows which notifications are kept for the stored mobile,
 * email and batches. The first test also taps a row, takes the started intent and builds
 * NotificationDetailsActivity from it to check the body. The last test checks that the screen's
 * broadcast receivers are registered after setup and gone after destroy.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The notification list, opened from the bell on the home screen: it fetches the latest
 * notifications, keeps those addressed to this user, lists them and opens one in full.
 */
@RunWith(RobolectricTestRunner.class)
public class WSNotificationActivityTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private Context app;

    @Before
    public void signIn() {
        app = SignedIn.start();
    }

    /**
     * Looks the list up again on each call, so lambdas that poll it always read the view the
     * activity currently holds.
     */
    private RecyclerView list(WSNotificationActivity screen) {
        return screen.findViewById(R.id.notificationRecyclerView);
    }

    /**
     * Searches the view tree depth first and returns true at the first match. Only a TextView
     * whose whole text equals the string counts, so "New" does not match a row reading "New quiz".
     * Views that are neither TextView nor ViewGroup give false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theNotificationsForTheUserAndTheirBooksAreListedAndOneOpens() {
        // as the login screen leaves the user's contacts
        WonderPrefs.getInstance(app).setUserMobile("9876543210");
        WonderPrefs.getInstance(app).setUserEmail("asha@example.com");
        WSNotificationActivity screen = Robolectric.buildActivity(WSNotificationActivity.class,
                new Intent(app, WSNotificationActivity.class)).setup().get();

        // of the three seeded, the one for all users and the one for a book of theirs; not another user's
        Pump.until("the notification rows", () -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.emptyNotificationTxt).getVisibility());
        // The rows exist as child views only after a measure and layout pass. Without them the
        // search would find no row text at all.
        list(screen).measure(0, 0);
        list(screen).layout(0, 0, 1080, 1920);
        assertTrue(shows(list(screen), "New quiz"));
        assertTrue(shows(list(screen), "Welcome"));
        assertFalse(shows(list(screen), "Your doubt was answered"));

        // A DOWN and then an UP at (10, 10), 50 ms apart, make a tap on the first row, which sits
        // at the top of the 1080x1920 layout.
        long now = SystemClock.uptimeMillis();
        list(screen).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list(screen).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // The intent the tap started is used to build the details page, so any extras the list put
        // on it reach NotificationDetailsActivity.
        Intent details = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(NotificationDetailsActivity.class.getName(), details.getComponent().getClassName());
        NotificationDetailsActivity page = Robolectric.buildActivity(NotificationDetailsActivity.class, details).setup().get();
        assertEquals("Your library is ready", ((TextView) page.findViewById(R.id.notificationBody)).getText().toString());
    }

    @Test
    public void aNotificationForABatchOrUserIsNotListedForAUserWhoseIdsOnlyContainItsId() {
        // no mobile stored; the user is in batches 51, 52 and 61, not in batch 5
        WSNotificationActivity screen = Robolectric.buildActivity(WSNotificationActivity.class,
                new Intent(app, WSNotificationActivity.class)).setup().get();

        // The wait ends at two or more rows. The exact count is asserted afterwards, so a third
        // row fails the test instead of keeping it waiting.
        Pump.until("the notification rows", () -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() >= 2);
        list(screen).measure(0, 0);
        list(screen).layout(0, 0, 1080, 1920);
        assertEquals(2, list(screen).getAdapter().getItemCount());
        assertFalse(shows(list(screen), "Timetable for batch 5"));
        assertFalse(shows(list(screen), "Your doubt was answered"));
    }

    @Test
    public void leavingTheScreenDropsItsReceivers() {
        ActivityController<WSNotificationActivity> screen = Robolectric.buildActivity(WSNotificationActivity.class,
                new Intent(app, WSNotificationActivity.class)).setup();
        // After setup, a receiver is registered for the "notificationReceiver" action.
        assertTrue(shadowOf((Application) app).hasReceiverForIntent(new Intent("notificationReceiver")));

        // Takes the activity through pause, stop and destroy in lifecycle order. Neither action
        // may have a receiver left afterwards.
        screen.pause().stop().destroy();

        assertFalse(shadowOf((Application) app).hasReceiverForIntent(new Intent("notificationReceiver")));
        assertFalse(shadowOf((Application) app).hasReceiverForIntent(new Intent("notificationDismiss")));
    }
}
