/*
 * Drives the onboarding screens in Robolectric as a signed-in user whose first-launch flag is set,
 * then checks which screen each path opens next and whether that flag was cleared. setUp resets
 * the shared preference before every test, so each test starts from the same first-launch state.
 * Granting storage leads to WSLandingActivity. Paging the older WelcomeActivity to its end leads
 * to NewLoginActivity. Refusing storage leads to PermissionSettingsActivity, which opens the
 * system app-details page for this package.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.KeyEvent;

import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.views.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The first-launch onboarding after login: storage access, then the home screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private Context context;

    @Before
    public void setUp() {
        // AccountTestSupport.start gives the application context the tests share; signIn then
        // stores a session on it so the onboarding sees a logged-in user.
        context = AccountTestSupport.start();
        AccountTestSupport.signIn(context);
        // Forcing the flag on lets each test tell whether the screen cleared it (assertFalse) or
        // left it set (assertTrue).
        new PrefManager(context).setFirstTimeLaunch(true);
    }

    /**
     * Runs NewWelcomeActivity through setup (create, start, resume) with SHOW_NEW_HEADER set, so
     * the returned activity is already on screen.
     */
    private NewWelcomeActivity open() {
        return Robolectric.buildActivity(NewWelcomeActivity.class,
                new Intent(context, NewWelcomeActivity.class).putExtra("SHOW_NEW_HEADER", true)).setup().get();
    }

    @Test
    public void grantedStorageEndsOnboardingOnTheHomeScreen() {
        // Write storage is granted before the screen is created, so it has no permission to ask
        // for and moves straight on.
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent next = AccountTestSupport.nextScreen(open());
        assertEquals(WSLandingActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(new PrefManager(context).isFirstTimeLaunch());
    }

    @Test
    public void aReturningUserWithStorageGrantedPassesTheLastSlide() {
        // Granting all five permissions up front keeps every slide of WelcomeActivity from
        // stopping on a permission request.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(context, WelcomeActivity.class)).setup().get();
        // Four right-arrow key presses page past the slides; the assertion below expects the last
        // one to open the login screen.
        for (int slide = 0; slide < 4; slide++) {
            welcome.keyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        Intent next = AccountTestSupport.nextScreen(welcome);
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(new PrefManager(context).isFirstTimeLaunch());
    }

    @Test
    public void storageRefusedForGoodLeadsToTheAppSettings() {
        NewWelcomeActivity welcome = open();
        // Pump.until waits for the condition, here for the permission page and its ask-again
        // button to exist.
        Pump.until("the permission page", () -> welcome.findViewById(R.id.ask_perm_again_btn) != null);
        welcome.findViewById(R.id.ask_perm_again_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        // The button must ask for write storage alone; any other set of permissions fails this
        // array comparison.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Feeding a denial back through the activity's own callback plays the user refusing for
        // good. The screen must then open PermissionSettingsActivity and leave the first-launch
        // flag set.
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent next = AccountTestSupport.nextScreen(welcome);
        assertEquals(PermissionSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new PrefManager(context).isFirstTimeLaunch());

        // The intent the welcome screen started is reused to launch the settings screen, so it
        // arrives with the same extras.
        PermissionSettingsActivity settings = Robolectric.buildActivity(PermissionSettingsActivity.class, next).setup().get();
        settings.findViewById(R.id.open_settings_btn).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The data must be "package:" followed by this app's package name, so the settings page
        // opens for this app.
        assertEquals("package:" + context.getPackageName(), opened.getDataString());
    }
}
