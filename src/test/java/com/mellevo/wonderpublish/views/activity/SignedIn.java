/*
 * Test helper: begins a test behind the login, as a returning user. The library is started as the
 * Application starts it, Firebase and the Facebook SDK are initialised as their providers do on a
 * device, the user signs in through the library against the stand-in server, and the profile name
 * the login screen stores is set; the app has been opened before (no onboarding).
 */
package com.mellevo.wonderpublish.views.activity;

import android.content.Context;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.LoginUtils;
import com.android.wslibrary.prefs.WonderPrefs;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.views.PrefManager;

import butterknife.internal.DebouncingOnClickListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

final class SignedIn {

    static final String USER_NAME = "Asha Verma";

    private SignedIn() {
    }

    static Context start() {
        Context app = LibraryTestSupport.start();
        // ButterKnife's click gate reopens through a message on the main looper; a click that ended an
        // earlier test in this sandbox can leave it closed once that looper was reset.
        set(DebouncingOnClickListener.class, "enabled", null, true);
        if (app instanceof WonderPublishApplication) {
            // The Application caches the preferences it first asked for; in this sandbox that can be a
            // previous test's instance, which LibraryTestSupport has just replaced.
            set(WonderPublishApplication.class, "sessionManager", app, null);
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mellevo.wonderpublish.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.mellevo.wonderpublish.FacebookInitProvider");
        final boolean[] done = {false};
        try {
            LoginUtils.loginAndSaveSession(new JSONObject().put("username", "9876543210").put("password", "secret1"),
                    new ResultListener() {
                        @Override
                        public void onWSResultSuccess(JSONObject response, int status) {
                            done[0] = true;
                        }

                        @Override
                        public void onWSResultFailed(String error, int status) {
                            throw new AssertionError("sign-in refused: " + error + " (" + status + ")");
                        }
                    });
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        Pump.until("sign-in", () -> done[0]);
        WonderPrefs.getInstance(app).setUserName(USER_NAME);
        new PrefManager(app).setFirstTimeLaunch(false);
        return app;
    }

    private static void set(Class<?> type, String name, Object target, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
