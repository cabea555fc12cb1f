/*
 * Test helper for the old home (MainActivity and its tabs): starts the library as the Application does, with
 * the Firebase and Facebook init providers, saves a session the way a login leaves it, and taps list rows.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.prefs.WonderPrefs;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.views.PrefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

final class OldHomeTestSupport {

    private OldHomeTestSupport() {
    }

    static Context start() {
        Context context = LibraryTestSupport.start();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mellevo.wonderpublish.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.mellevo.wonderpublish.FacebookInitProvider");
        return context;
    }

    /** A returning, logged-in user (the seeded session token and the user that api/userDetails gives). */
    static void signIn(Context context) {
        WonderPrefs.getInstance(context).setAccessToken("tok_0123456789abcdef");
        WonderPrefs.getInstance(context).setUserId("1");
        new PrefManager(context).setFirstTimeLaunch(false);
    }

    static MainActivity home(Context context) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
    }

    /** Taps the row at position as a finger would (the lists' item listeners read gestures). */
    static void tap(RecyclerView list, int position) {
        Pump.until("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the popup menu anchored to anchor and picks the entry with the given title. */
    static void choose(View anchor, String title) {
        anchor.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (shows(entries.getChildAt(i), title)) {
                entries.performItemClick(entries.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Whether a visible text view under root shows exactly text (snackbars sit in the activity's views). */
    static boolean shows(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the activity starts another screen, and returns that intent. */
    static Intent nextScreen(Activity activity) {
        Pump.until("the next screen of " + activity.getClass().getSimpleName(),
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
