/*
 * Test helper for the library screens: a signed-in session, a wait that also moves the clock (the screens
 * post their follow-up steps with delays), a laid-out list row, and a search of the window for a text the
 * user would read.
 */
package com.mellevo.wonderpublish.views;


import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.prefs.WonderPrefs;

import org.robolectric.RuntimeEnvironment;


public final class LibraryScreens {

    private LibraryScreens() {
    }

    /** The session a login leaves behind, in a library started afresh for this test's application. */
    public static void signedIn() {
        LibraryTestSupport.start();
        WonderPrefs.getInstance(RuntimeEnvironment.getApplication()).setAccessToken("tok_0123456789abcdef");
    }


    /** The row at position, after laying the list out on a phone-sized area. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of a row's view. */
    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Whether a shown TextView in the activity's window holds the text. */
    public static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static boolean find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (find(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
