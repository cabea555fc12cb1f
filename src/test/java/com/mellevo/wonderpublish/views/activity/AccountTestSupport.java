/*
 * Test helper for the account screens: starts the library as the Application does (LibraryTestSupport), with
 * Firebase's init provider, and saves a session the way a login leaves it.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.firebase.provider.FirebaseInitProvider;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.views.PrefManager;

import org.robolectric.Robolectric;

final class AccountTestSupport {

    private AccountTestSupport() {
    }

    static Context start() {
        Context context = LibraryTestSupport.start();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mellevo.wonderpublish.firebaseinitprovider");
        return context;
    }

    /** A returning, logged-in user (the seeded session token and the user that api/userDetails gives). */
    static void signIn(Context context) {
        WonderPrefs.getInstance(context).setAccessToken("tok_0123456789abcdef");
        WonderPrefs.getInstance(context).setUserId("1");
        new PrefManager(context).setFirstTimeLaunch(false);
    }

    /** Waits until the activity starts another screen (the clock moving, as the splash waits 500 ms), and returns that intent. */
    static Intent nextScreen(Activity activity) {
        MediaTestSupport.until("the next screen of " + activity.getClass().getSimpleName(),
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
