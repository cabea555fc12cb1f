package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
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

import com.android.wslibrary.Mellevo;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    private RecyclerView list(WSNotificationActivity screen) {
        return screen.findViewById(R.id.notificationRecyclerView);
    }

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
    public void aNotificationForAllUsersIsListedAndOpens() {
        standin.answer("api/getLatestNotifications", "{\"latestNotificationId\":2,\"userBatches\":\"\",\"bookIds\":\"\","
                + "\"latestNotifications\":\"[{\\\"notificationId\\\":\\\"2\\\",\\\"title\\\":\\\"New quiz\\\",\\\"body\\\":\\\"Motion Quiz is ready\\\","
                + "\\\"imageUrl\\\":\\\"\\\",\\\"link\\\":\\\"\\\",\\\"messageType\\\":\\\"all\\\",\\\"sendTo\\\":\\\"\\\"}]\"}");
        WSNotificationActivity screen = Robolectric.buildActivity(WSNotificationActivity.class,
                new Intent(app, WSNotificationActivity.class)).setup().get();

        Pump.until("the notification row", () -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, screen.findViewById(R.id.emptyNotificationTxt).getVisibility());
        list(screen).measure(0, 0);
        list(screen).layout(0, 0, 1080, 1920);
        assertTrue(shows(list(screen).getChildAt(0), "New quiz"));

        long now = SystemClock.uptimeMillis();
        list(screen).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list(screen).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent details = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(NotificationDetailsActivity.class.getName(), details.getComponent().getClassName());
        NotificationDetailsActivity page = Robolectric.buildActivity(NotificationDetailsActivity.class, details).setup().get();
        assertEquals("Motion Quiz is ready", ((TextView) page.findViewById(R.id.notificationBody)).getText().toString());
    }

    @Test
    public void notificationsForOtherUsersLeaveTheListEmpty() {
        standin.answer("api/getLatestNotifications", "{\"latestNotificationId\":3,\"userBatches\":\"\",\"bookIds\":\"\","
                + "\"latestNotifications\":\"[{\\\"notificationId\\\":\\\"3\\\",\\\"title\\\":\\\"Batch news\\\",\\\"body\\\":\\\"For batch 12\\\","
                + "\\\"imageUrl\\\":\\\"\\\",\\\"link\\\":\\\"\\\",\\\"messageType\\\":\\\"batch\\\",\\\"sendTo\\\":\\\"12\\\"}]\"}");
        WSNotificationActivity screen = Robolectric.buildActivity(WSNotificationActivity.class,
                new Intent(app, WSNotificationActivity.class)).setup().get();

        Pump.until("the notifications answer", () -> Mellevo.getInstance().getDatabaseHelper().getLatestNotificationId() == 3);
        assertEquals(0, list(screen).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyNotificationTxt).getVisibility());
    }
}
