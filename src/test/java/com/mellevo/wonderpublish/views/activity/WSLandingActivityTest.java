/*
 * Exercises the home screen of a signed-in user under Robolectric. SignedIn.start prepares the
 * session, and a StandinServer rule answers the app's network calls, including the public IP
 * lookup. Most tests build the activity through open, act on its views, the drawer or broadcasts,
 * and then read the started screens through nextStarted. nextStarted idles the main looper before
 * it takes the next intent the application started. Several tests call nextStarted once right
 * after opening, so that whatever opening started does not mix with what the action opens. The
 * shared-link tests pass the extras the splash screen sets and wait with Pump for the result from
 * the network. The update test replaces AppUpdateManagerFactory with a shadow that returns Play
 * Core's FakeAppUpdateManager.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.processing.WSResponseParser;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.utils.FlavorSettings;
import com.mellevo.wonderpublish.views.adapters.CustomFragmentAdapter;
import com.mellevo.wonderpublish.views.fragment.ContactBottomSheetFragment;
import com.mellevo.wonderpublish.views.fragment.WSDoubtsFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The WS home screen of a signed-in user: its three tabs and the public IP it keeps, the drawer's rows, signing
 * out, the contact sheet, and a shared link that arrives through the splash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WSLandingActivityTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * The context that SignedIn.start returns. It is cast to Application wherever started intents
     * are read, because those are recorded on the application's shadow.
     */
    private Context app;

    @Before
    public void signIn() {
        app = SignedIn.start();
    }

    private WSLandingActivity open(Intent intent) {
        return Robolectric.buildActivity(WSLandingActivity.class, intent).setup().get();
    }

    /**
     * Idles the main looper first, so handlers that post their work have started their activity.
     * The result is null when nothing was started.
     */
    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((Application) app).getNextStartedActivity();
    }

    @Test
    public void theLauncherOpensTheHomeWithItsThreeTabsAndTheSignedInUser() throws InterruptedException {
        // Starts from the package's launcher intent, so the splash screen itself chooses the next
        // screen.
        Robolectric.buildActivity(NewSplashScreen.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Polls up to 150 rounds. Each round advances the main looper by 100 ms and sleeps 10 ms
        // of real time for background work, which gives up to 15 s of looper time. If nothing
        // starts by then, the intent read below is null and the test fails.
        for (int i = 0; i < 150 && shadowOf((Application) app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Intent home = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(WSLandingActivity.class.getName(), home.getComponent().getClassName());
        WSLandingActivity landing = open(home);

        TabLayout tabs = landing.findViewById(R.id.bottom_navigation_tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("My Dashboard", tabs.getTabAt(1).getText().toString());
        assertEquals("Doubts", tabs.getTabAt(2).getText().toString());
        // The header shows the user name that SignedIn stored.
        assertEquals(SignedIn.USER_NAME, ((TextView) landing.findViewById(R.id.textView_name)).getText().toString());
        // the landing asks the public IP service (the stand-in's host) for the device's address and keeps it
        Pump.until("the public IP", () -> !Mellevo.getInstance().getWonderPrefs().getPublicIpAddress().isEmpty());
        // The address kept in prefs must equal the remote address the StandinServer recorded for
        // the request to api.ipify.org, which is the address that service reports back.
        assertEquals(standin.requests().stream().filter(r -> r.host.equals("api.ipify.org")).findFirst().get().remote,
                Mellevo.getInstance().getWonderPrefs().getPublicIpAddress());

        // Selecting the third tab, Doubts, shows a back button and hides the bottom bar, and the
        // pager's adapter holds the doubts fragment at index 2.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, landing.findViewById(R.id.btnBack).getVisibility());
        assertEquals(View.GONE, landing.findViewById(R.id.relative_layout_bottom_bar).getVisibility());
        assertTrue(((CustomFragmentAdapter) ((ViewPager) landing.findViewById(R.id.viewPager)).getAdapter()).getItem(2)
                instanceof WSDoubtsFragment);
    }

    /** The Play Store's update service, played by the Play Core library's own fake. */
    @Implements(AppUpdateManagerFactory.class)
    public static class PlayStoreUpdates {
        /**
         * Static, so the shadow's static create can return it. Any test using this shadow must set
         * it before the activity asks the factory, or create returns null.
         */
        static FakeAppUpdateManager store;

        @Implementation
        protected static AppUpdateManager create(Context context) {
            return store;
        }
    }

    @Test
    @Config(shadows = PlayStoreUpdates.class)
    public void anUpdateOnThePlayStoreStartsTheImmediateUpdate() {
        PlayStoreUpdates.store = new FakeAppUpdateManager(app);
        // Integer.MAX_VALUE as the available version code makes the offered update newer than any
        // version the app itself can have.
        PlayStoreUpdates.store.setUpdateAvailable(Integer.MAX_VALUE);
        open(new Intent(app, WSLandingActivity.class));
        // Runs the work posted while the activity checks for updates, so the immediate flow has
        // started before the test asks about it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayStoreUpdates.store.isImmediateFlowVisible());
    }

    @Test
    public void theBellCountsArrivingNotificationsAndDismissals() {
        WSLandingActivity landing = open(new Intent(app, WSLandingActivity.class));
        TextView badge = landing.findViewById(R.id.notification_count);

        // Each "notificationReceiver" broadcast adds one to the badge, so two give "2". One
        // "notificationDismiss" takes it to "1", and a broadcast with resType Notes leaves it at
        // "1".
        app.sendBroadcast(new Intent("notificationReceiver"));
        app.sendBroadcast(new Intent("notificationReceiver"));
        // Receivers get broadcasts through the main looper, so the badge is read only after
        // idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", badge.getText().toString());

        app.sendBroadcast(new Intent("notificationDismiss"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", badge.getText().toString());

        app.sendBroadcast(new Intent("notificationReceiver").putExtra("resType", "Notes"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void aTapOnTheDashboardsBellOpensTheAlerts() {
        WSLandingActivity landing = open(new Intent(app, WSLandingActivity.class));
        ((TabLayout) landing.findViewById(R.id.bottom_navigation_tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops what opening the screen and switching tabs started, so nextStarted returns only
        // what the tap starts.
        shadowOf((Application) app).clearNextStartedActivities();
        View bell = landing.findViewById(R.id.button_notification);
        // The tap is sent as real touch events at the bell's centre in window coordinates, through
        // the decor view, so whichever view the touch lands on handles it. For example, a 48 x 48
        // bell at (300, 40) is touched at (324, 64).
        int[] at = new int[2];
        bell.getLocationInWindow(at);
        float x = at[0] + bell.getWidth() / 2f;
        float y = at[1] + bell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = landing.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP 50 ms after the DOWN at the same point completes the tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals(WSNotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signingOutFromTheDrawerEndsTheSessionAndReturnsToLogin() {
        WSLandingActivity landing = open(new Intent(app, WSLandingActivity.class));
        // Takes whatever opening started, so later reads see only what the drawer rows start.
        nextStarted();

        landing.findViewById(R.id.logoutLayout).performClick();
        // Idling shows the confirmation dialog, and its positive button confirms the sign-out.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The login screen starts after the sign-out round trip, so the test waits for it.
        Pump.until("the login screen", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
        assertEquals(new FlavorSettings(app).getLoginClass().getName(), nextStarted().getComponent().getClassName());
        // After sign-out the stored token is "nil", the value the app keeps for no session.
        assertEquals("nil", WonderPrefs.getInstance(app).getAccessToken());
    }

    @Test
    public void theDrawerRowsOpenTheirScreens() {
        WSLandingActivity landing = open(new Intent(app, WSLandingActivity.class));
        nextStarted();

        landing.findViewById(R.id.inviteTxtLayout).performClick();
        // The invite row starts a chooser that wraps an ACTION_SEND intent carrying the
        // invitestring text.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.invitestring), share.getStringExtra(Intent.EXTRA_TEXT));

        // Each of these rows starts one activity, which is read right after its click.
        landing.findViewById(R.id.settingsLayout).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        landing.findViewById(R.id.manageStorageLayout).performClick();
        assertEquals(ManageStorageActivity.class.getName(), nextStarted().getComponent().getClassName());
        landing.findViewById(R.id.frameLayout_notification).performClick();
        assertEquals(WSNotificationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aSharedLinkToABookOutsideTheLibraryOpensThatBookInTheStore() {
        // the seeded Ravi (a session of his on another device), whose library is empty; the paid book's notes
        WonderPrefs.getInstance(app).setAccessToken("tok_5a5a5a5a5a5a5a5a");
        // These extras are the ones the splash screen passes for a shared link. The link's bookId,
        // chapterId, resId and resType name the resource.
        Intent fromSplash = new Intent(app, WSLandingActivity.class)
                .putExtra("deepLinkResource", true)
                .putExtra("deepLink", "https://api.example.com/resources?bookId=101&chapterId=11&resId=501&resType=Notes")
                .putExtra("deepLinkParamPresent", true);
        open(fromSplash);

        // The link is resolved through a server request, so the test waits for the screen it ends
        // on.
        Pump.until("the store page", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
        Intent store = nextStarted();
        assertEquals(WSEbooksActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("101", store.getStringExtra("BOOK_ID"));
        // Book 101 is not in this user's library, so the app opens the book's store page with a
        // toast instead of the notes.
        assertEquals("Book Was Not Found In Library", ShadowToast.getTextOfLatestToast());
        // The getDetailsForDeepLink request carries the link's resId, 501.
        assertEquals("501", standin.lastRequest("log/getDetailsForDeepLink").param("resId"));
    }

    @Test
    public void aSharedFlashCardsLinkOpensItsBookAndClosesTheLoader() throws Exception {
        // the flash cards of Laws of Motion, whose book is in the library
        LibraryDataSource library = new LibraryDataSource(app, "WonderLibraryUserDB");
        // Puts the first book of the library fixture into the local user database before the
        // landing opens, so the link's book is found in the library.
        library.openDatabase();
        library.insertUserBook(WSResponseParser.parseBookList(new JSONObject(StandinServer.fixture("library.json"))).get(0));
        library.close();
        open(new Intent(app, WSLandingActivity.class)
                .putExtra("deepLinkResource", true)
                .putExtra("deepLink", "https://api.example.com/resources?bookId=101&chapterId=12&resId=506&resType=KeyValues"));

        Pump.until("the store page", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
        assertEquals("101", nextStarted().getStringExtra("BOOK_ID"));
        // The loading dialog shown while the link is resolved must be closed once the book opens.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSharedLinkOpenedAfterTheSessionEndedAsksToSignInAgain() {
        // the notes of the free Chemistry Class 11
        WonderPrefs.getInstance(app).setAccessToken("nil");
        // With the no-session token "nil", opening a link ends on the flavour's login class with a
        // session-expired toast.
        open(new Intent(app, WSLandingActivity.class)
                .putExtra("deepLinkResource", true)
                .putExtra("deepLink", "https://api.example.com/resources?bookId=102&chapterId=21&resId=508&resType=Notes"));

        Pump.until("the login screen", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
        assertEquals(new FlavorSettings(app).getLoginClass().getName(), nextStarted().getComponent().getClassName());
        assertEquals("Session expired please login.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactByEmailWritesToTheSupportAddress() {
        WSLandingActivity landing = open(new Intent(app, WSLandingActivity.class));
        landing.findViewById(R.id.contactUsLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ContactBottomSheetFragment sheet = (ContactBottomSheetFragment) landing.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ContactBottomSheetFragment).findFirst().get();
        // Takes whatever opening the landing and the sheet started, so the email button's chooser
        // is the next intent.
        nextStarted();

        sheet.getView().findViewById(R.id.bottomSheetBtnEmail).performClick();

        Intent chooser = nextStarted();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // A mailto URI holds the address as its scheme-specific part.
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void contactByCallDialsTheChosenSupportNumber() {
        WSLandingActivity landing = open(new Intent(app, WSLandingActivity.class));
        landing.findViewById(R.id.contactUsLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ContactBottomSheetFragment sheet = (ContactBottomSheetFragment) landing.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ContactBottomSheetFragment).findFirst().get();
        nextStarted();

        sheet.getView().findViewById(R.id.bottomSheetBtnCall).performClick();
        // The call button shows a list of support numbers, and item 1, the second, is the one held
        // in support_call2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent's data is "tel:" followed by the chosen number.
        assertEquals("tel:" + app.getString(R.string.support_call2), dial.getDataString());
    }
}
