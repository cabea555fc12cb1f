/*
 * Checks how the app starts, beginning from the launcher activity the manifest names, resolved at
 * run time. That activity calls traffic/shouldContinue with siteId 1 and then chooses the next
 * screen. The tests cover each choice: login without a session, landing with one, onboarding on a
 * first launch, the new-password screen for a migrated user, and a held screen while the server is
 * in maintenance. Further tests cover a text share sent to ShareToActivity, the older SplashScreen
 * opening MainActivity, and the content pull that starts a book-list load. Each test starts the
 * library with AccountTestSupport.start(), and a session is added with signIn only where one is
 * needed.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.wslibrary.models.WonderQuizFinder;
import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WonderContentPullService;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.PrefManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts at the launcher the manifest names, passes the server gate and routes by session. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Serves the server-gate call and any others, and records them.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    private Context context;

    @Before
    public void setUp() {
        // Starts the library together with Firebase's init provider.
        context = AccountTestSupport.start();
    }

    private Activity launch(Intent intent) throws ClassNotFoundException {
        // The class to build comes from the intent itself, so this follows whatever the launcher
        // component is and does not name an activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    private Intent launcherIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @Test
    public void theLauncherOpensLoginWithoutSessionAndLandingWithOne() throws Exception {
        // With no session, the launcher moves on to login; nextScreen waits through the splash's
        // delay.
        Intent next = AccountTestSupport.nextScreen(launch(launcherIntent()));
        assertEquals(WSLoginActivity.class.getName(), next.getComponent().getClassName());
        // The server gate is called with siteId 1.
        assertEquals("1", standin.lastRequest("traffic/shouldContinue").param("siteId"));

        // A stored token, a user ID and a finished first launch make the same launcher go to the
        // landing screen instead.
        AccountTestSupport.signIn(context);
        next = AccountTestSupport.nextScreen(launch(launcherIntent()));
        assertEquals(WSLandingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aSessionIsRoutedToOnboardingOrToTheNewPasswordFirst() throws Exception {
        AccountTestSupport.signIn(context);
        // With a session but first launch still set, the launcher opens onboarding with
        // SHOW_NEW_HEADER.
        new PrefManager(context).setFirstTimeLaunch(true);
        Intent next = AccountTestSupport.nextScreen(launch(launcherIntent()));
        assertEquals(NewWelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("SHOW_NEW_HEADER", false));

        // First launch is still true at this point, so this check shows that a missing migration
        // password is handled before onboarding and sends the user to login with
        // showNewPassScreen.
        WonderPrefs.getInstance(context).setMigrationPasswordSet(false);
        next = AccountTestSupport.nextScreen(launch(launcherIntent()));
        assertEquals(WSLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showNewPassScreen", false));
    }

    @Test
    public void aServerInMaintenanceHoldsTheAppUntilTheUserGoesOffline() throws Exception {
        // A "no" answer carries the message that the splash then shows.
        standin.answer("traffic/shouldContinue", "{\"shouldContinue\":\"no\",\"message\":\"Back at six\"}");
        Activity splash = launch(launcherIntent());
        View panel = splash.findViewById(R.id.layout_server_issue);
        Pump.until("the server issue panel", () -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Back at six", ((TextView) splash.findViewById(R.id.textView_server_message)).getText().toString());
        // While the panel is up, no next screen is started.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Going offline lets the app continue. Without a session, that leads to login.
        splash.findViewById(R.id.button_offline).performClick();
        assertEquals(WSLoginActivity.class.getName(), AccountTestSupport.nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void textSharedFromAnotherAppGoesToTheShareScreen() throws Exception {
        // A text/plain ACTION_SEND aimed at the launcher class is handed on as the sharedUrl
        // extra.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.org/notes")
                .setClassName(context, launcherIntent().getComponent().getClassName());
        Intent next = AccountTestSupport.nextScreen(launch(share));
        assertEquals(ShareToActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.org/notes", next.getStringExtra("sharedUrl"));
    }

    @Test
    public void theOlderSplashAfterACategoryChangeOpensTheOldHomeWithTheStore() {
        // The older SplashScreen passes both store extras on to MainActivity unchanged.
        Intent fromCategories = new Intent(context, SplashScreen.class)
                .putExtra("browseStore", true).putExtra("userBrowseStoreCategory", true);
        Intent next = AccountTestSupport.nextScreen(Robolectric.buildActivity(SplashScreen.class, fromCategories).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("browseStore", false));
        assertTrue(next.getBooleanExtra("userBrowseStoreCategory", false));
    }

    @Test
    public void afterAUserChangeTheOlderSplashOpensTheOldHomeOncePerAnswer() {
        Intent changed = new Intent(context, SplashScreen.class).putExtra("userChanged", true).putExtra("syncData", false);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, changed).setup().get();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("readDatabase"));
        // Idling the main looper delivers the readDatabase broadcast to the splash before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second null read shows that the answer started MainActivity only once.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void theSplashHasTheBookListPulledForASignedInUserWithoutBooks() {
        AccountTestSupport.signIn(context);
        // Slot zero is filled with a WonderQuizFinder built from null, which gives the splash a
        // user without books.
        WonderPublishApplication.getInstance().setSlotData(new WonderQuizFinder(null), WonderPublishApplication.SLOT_ZERO);
        // Only create() runs, so the routing in the later lifecycle steps stays out of the way,
        // and handleStatus is called directly with the readDatabase status.
        NewSplashScreen splash = Robolectric.buildActivity(NewSplashScreen.class, new Intent(context, NewSplashScreen.class)).create().get();
        splash.handleStatus("readDatabase", 0);

        Intent pull;
        // Started services come off the queue one at a time, so any started before the content
        // pull are skipped.
        do {
            pull = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (pull != null && !WonderContentPullService.class.getName().equals(pull.getComponent().getClassName()));
        // A missing pull gives null here, so the assertion reports a failure and not a
        // NullPointerException.
        assertEquals("bookList", pull == null ? null : pull.getStringExtra("opcode"));
    }
}
