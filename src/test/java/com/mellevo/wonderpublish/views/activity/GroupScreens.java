/*
 * Test helper for the study-group screens: opens the Doubts page of the home screen, lays out lists, reads and
 * clicks their rows, and runs the main looper with its clock (the group screens reload after delays).
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

final class GroupScreens {

    private GroupScreens() {
    }

    /** The home screen with its Doubts page (the study room) shown. */
    static WSLandingActivity studyRoom(Context app) {
        WSLandingActivity landing = Robolectric.buildActivity(WSLandingActivity.class,
                new Intent(app, WSLandingActivity.class)).setup().get();
        ((TabLayout) landing.findViewById(R.id.bottom_navigation_tabLayout)).getTabAt(2).select();
        return landing;
    }

    /** The wall of one of the user's two groups, opened from its row in the study room. */
    static StudyGroupDetailsActivity wall(Context app, String group) {
        WSLandingActivity room = studyRoom(app);
        until("my groups", () -> count(room, R.id.recyclerView_groups) == 2);
        click(row(room, R.id.recyclerView_groups, group));
        return Robolectric.buildActivity(StudyGroupDetailsActivity.class, nextStarted(app)).setup().get();
    }

    static void until(String what, BooleanSupplier done) {
        MediaTestSupport.until(what, done);
    }

    static int count(Activity screen, int list) {
        RecyclerView view = screen.findViewById(list);
        return view.getAdapter() == null || view.getVisibility() != View.VISIBLE ? -1 : view.getAdapter().getItemCount();
    }

    /** The row of a list that shows text, laid out, or null. */
    static View row(Activity screen, int list, String text) {
        RecyclerView view = screen.findViewById(list);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        for (int i = 0; i < view.getChildCount(); i++) {
            if (shows(view.getChildAt(i), text)) {
                return view.getChildAt(i);
            }
        }
        return null;
    }

    static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || view instanceof EditText) {
            return false;
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks as a user does: ButterKnife's click gate reopens only once the main looper has run. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    static void click(View parent, int id) {
        click(parent.findViewById(id));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean visible(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static Intent nextStarted(Context app) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Application) app).getNextStartedActivity();
    }

    /** Answers the picker the screen started with a small image, as a gallery does. */
    static void pickImage(Activity screen) {
        Uri picked = Uri.parse("content://gallery.test/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
    }

    /** The first Content-Type the server reads names the boundary the multipart body is written with. */
    static void assertBoundaryIsTheBodys(StandinServer.Recorded upload) {
        String type = upload.header("Content-Type");
        assertEquals("--" + type.substring(type.indexOf("boundary=") + 9), upload.body().split("\r\n", 2)[0]);
    }
}
