/*
 * Exercises push handling through the real WSFirebaseMessagingService. Tests build data-only
 * messages the way FCM would, pass them to onMessageReceived, and drain the main looper. They then
 * check notifications in the shadow NotificationManager, entries in the user database, and the
 * home screen's badge. Other tests follow the side effects of silent commands: local and app-wide
 * broadcasts, a sign-out activity start, a flag on a chapter list, and device-token registration
 * calls seen by the StandinServer rule. openHome() must run before push() in most tests, because
 * push() uses the service field it sets and the badge lives in the home activity; the
 * reading-material test builds the service on its own instead.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.Mellevo;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.NotificationModel;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.google.firebase.messaging.RemoteMessage;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.utils.SignOutHelper;
import com.mellevo.wonderpublish.views.PrefManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Push messages, as FCM hands them to WSFirebaseMessagingService while the home screen is open, and
 * the device's registration for push.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Signed-in application context; notifications, stored rows and broadcasts are all read
     * through it.
     */
    private Context app;
    private WSLandingActivity home;
    private WSFirebaseMessagingService service;

    @Before
    public void signIn() {
        // Sign-in happens before any screen or service exists, so both start with a signed-in
        // user.
        app = SignedIn.start();
    }

    private void openHome() {
        // setup() brings the landing screen to resumed before any message arrives, so the badge
        // view exists for the tests that read it.
        home = Robolectric.buildActivity(WSLandingActivity.class, new Intent(app, WSLandingActivity.class)).setup().get();
        // The service is created but never started; tests call its callbacks directly instead.
        service = Robolectric.buildService(WSFirebaseMessagingService.class).create().get();
    }

    /** Hands a data message to the service as FCM does, then lets the main looper run. */
    private void push(String... keysAndValues) {
        // Only data entries are added, no notification payload, so the service itself decides
        // whether to build a notification.
        RemoteMessage.Builder message = new RemoteMessage.Builder("fcm");
        // Arguments are read in pairs, key at the even index and value after it; an odd count
        // throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(message.build());
        // Runs whatever the service posted to the main thread, such as badge updates and broadcast
        // deliveries, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> posted() {
        // Returns every notification currently posted in this test, not just the newest one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private List<String> stored(String prefix) {
        // Opens and closes the user database on each call, so every check reads the rows as they
        // stand at that moment; callers read the returned entries as JSON text.
        LibraryDataSource data = new LibraryDataSource(app, "WonderLibraryUserDB");
        data.openDatabase();
        List<String> rows = data.findDataIds(prefix, null, null);
        data.close();
        return rows;
    }

    private TextView badge() {
        return home.findViewById(R.id.notification_count);
    }

    @Test
    public void aNotificationForAllUsersIsShownKeptAndCountedOnTheHomeScreen() {
        openHome();
        // link and imageUrl are sent as the four-letter string null, not left out.
        push("title", "New test", "body", "Physics mock test is open", "id", "7", "notificationId", "7",
                "link", "null", "imageUrl", "null");

        assertEquals(1, posted().size());
        assertEquals("New test", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Physics mock test is open", posted().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, stored("notification_").size());
        assertTrue(stored("notification_").get(0).contains("\"title\":\"New test\""));
        assertEquals("1", badge().getText().toString());
        assertEquals(View.VISIBLE, badge().getVisibility());

        // The server withdraws it: the stored one is marked deleted.
        push("messageType", "delete", "id", "7");
        // After the withdrawal the prefix query returns nothing, so an entry marked deleted is not
        // among the rows findDataIds gives back.
        assertEquals(0, stored("notification_").size());
    }

    @Test
    public void aBookNotificationReachesOnlyTheBooksOwnersAndSwipingItAwayLowersTheBadge() {
        // The user's library holds books 101 and 102; a message for book 999 must be dropped and
        // one for 102 delivered.
        Mellevo.getInstance().getWonderPrefs().setUserLibraryBooks("101,102");
        openHome();
        push("title", "Errata", "body", "Chapter 3 corrected", "id", "8", "notificationId", "8",
                "link", "null", "imageUrl", "null", "bookId", "999");
        assertEquals(0, posted().size());
        assertEquals(0, stored("notification_").size());

        push("title", "Errata", "body", "Chapter 3 corrected", "id", "9", "notificationId", "9",
                "link", "null", "imageUrl", "null", "bookId", "102");
        // Still one notification in total: the message for book 999 was never posted or stored.
        assertEquals(1, posted().size());
        assertEquals("1", badge().getText().toString());

        // Swiping it away runs its delete intent (NotificationDismissBroadcastReceiver).
        Intent dismissed = shadowOf(posted().get(0).deleteIntent).getSavedIntent();
        assertEquals("9", dismissed.getStringExtra("notificationId"));
        // Sent as an ordinary broadcast, then the looper is drained so the receiver runs; the
        // badge goes from 1 to 0, and a zero count hides it.
        app.sendBroadcast(dismissed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", badge().getText().toString());
        assertEquals(View.GONE, badge().getVisibility());
    }

    @Test
    public void aNotificationWhoseTitleHasACommaIsShown() {
        openHome();
        push("title", "Physics, Chemistry", "body", "Mock tests are open", "id", "7", "notificationId", "7",
                "link", "null", "imageUrl", "null");
        assertEquals(1, posted().size());
        assertEquals("Physics, Chemistry", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void twoBookNotificationsEachOpenAndDismissWithTheirOwnId() {
        Mellevo.getInstance().getWonderPrefs().setUserLibraryBooks("101,102");
        openHome();
        push("title", "Errata", "body", "Chapter 3 corrected", "id", "8", "notificationId", "8",
                "link", "null", "imageUrl", "null", "bookId", "102");
        push("title", "New quiz", "body", "Chapter 4 quiz added", "id", "9", "notificationId", "9",
                "link", "null", "imageUrl", "null", "bookId", "101");
        // Both notifications stay posted, so the two ids do not replace each other.
        assertEquals(2, posted().size());
        for (Notification shown : posted()) {
            // The expected id is chosen by title, because the test does not rely on the order in
            // which posted() returns them.
            String id = "Errata".equals(shown.extras.getString(Notification.EXTRA_TITLE)) ? "8" : "9";
            // Both the tap intent and the swipe intent are checked, so each carries its own
            // notification's id.
            assertEquals(id, shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("notificationId"));
            assertEquals(id, shadowOf(shown.deleteIntent).getSavedIntent().getStringExtra("notificationId"));
        }
    }

    @Test
    public void anUpdateToABooksReadingMaterialFlagsItsChapterWhenTheBookIsOpened() throws Exception {
        // No home screen here: the message arrives with only the service built.
        service = Robolectric.buildService(WSFirebaseMessagingService.class).create().get();
        // Names book 101, chapter 12 and resource 520; the chapter screen opened afterwards must
        // flag just that chapter.
        push("messageType", "readingMaterialUpdated", "bookId", "101", "chapterId", "12", "resId", "520");

        // As the library opens the book: out of the shop, with the book's record.
        WonderBook book;
        try (InputStream in = getClass().getResourceAsStream("/standin/library.json")) {
            // The first book of the library fixture, parsed the same way the app parses a book
            // list.
            book = WSResponseParser.parseBookList(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))).get(0);
        }
        WonderPublishApplication.isActive = false;
        NewChaptersListActivity screen = Robolectric.buildActivity(NewChaptersListActivity.class,
                new Intent(app, NewChaptersListActivity.class).putExtra("library book", book)).setup().get();
        RecyclerView chapters = screen.findViewById(R.id.expandableChapterRecycler);
        // Waits until the adapter is attached and holds both chapters.
        Pump.until("the chapters", () -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() == 2);
        // A 4000-pixel-tall frame gives both chapter rows room to be laid out, so getChildAt
        // reaches them.
        chapters.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        chapters.layout(0, 0, 1080, 4000);

        assertEquals(View.GONE, chapters.getChildAt(0).findViewById(R.id.notification_flag).getVisibility());
        // One update for one chapter: exactly one of the two rows shows the flag.
        assertEquals(View.VISIBLE, chapters.getChildAt(1).findViewById(R.id.notification_flag).getVisibility());
    }

    @Test
    public void aLogoutCommandSignsOutEveryOtherSessionButNotTheOneThatSentIt() {
        openHome();
        // This device's own access token; a Logout carrying it must not sign this session out.
        String ownToken = Mellevo.getInstance().getWonderPrefs().getAccessToken();
        push("messageType", "Logout", "authenticationTokenString", ownToken);
        Intent next;
        // Drains every started activity and checks none is SignOutHelper; draining also leaves the
        // queue empty, so the next read sees only what the second push starts.
        while ((next = shadowOf((Application) app).getNextStartedActivity()) != null) {
            assertFalse(SignOutHelper.class.getName().equals(next.getComponent().getClassName()));
        }

        push("messageType", "Logout", "authenticationTokenString", "another-device-token");
        // A token from another session does sign out, and SignOutHelper is the first activity
        // started afterwards.
        assertEquals(SignOutHelper.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void silentCommandsKeepTheirUpdatesAndTellTheOpenScreensAndTheChat() {
        openHome();
        // Each broadcast is recorded as its action, a colon, then either the chat message's id and
        // text or the resType extra.
        List<String> heard = new ArrayList<>();
        BroadcastReceiver listener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra's key depends on the command: addMessage for a new chat message,
                // deleteMessage otherwise.
                NotificationModel chat = intent.getParcelableExtra(intent.hasExtra("addMessage") ? "addMessage" : "deleteMessage");
                heard.add(intent.getAction() + ":" + (chat != null ? chat.getMessageId() + " " + chat.getMessage() : intent.getStringExtra("resType")));
            }
        };
        // syllabusListChanged is heard through LocalBroadcastManager and the other two through
        // app-wide receivers, so the test pins which channel each command uses.
        LocalBroadcastManager.getInstance(app).registerReceiver(listener, new IntentFilter("syllabusListChanged"));
        app.registerReceiver(listener, new IntentFilter("notificationReceiver"));
        app.registerReceiver(listener, new IntentFilter("CHAT_MESSAGE"));

        push("messageType", "syllabusListChanged");
        // resType is sent as Quiz and arrives as quiz, in the broadcast and in the stored key
        // alike.
        push("messageType", "resourceUpdated", "resType", "Quiz", "resId", "55");
        push("messageType", "new_message", "messageId", "31", "message", "Page 12 please", "sender", "Teacher");
        // A delete carries only the message id, so its broadcast's message text is null.
        push("messageType", "delete_message", "messageId", "31");

        // Spaces travel as underscores; the chat screens turn them back.
        assertEquals(List.of("syllabusListChanged:null", "notificationReceiver:quiz",
                "CHAT_MESSAGE:31 Page_12_please", "CHAT_MESSAGE:31 null"), heard);
        // Rows are keyed by the message's sent time (0 for these).
        LibraryDataSource data = new LibraryDataSource(app, "WonderLibraryUserDB");
        data.openDatabase();
        // Key built as dataUpdated_, the store section, then the message's sent time; with no time
        // sent that part is 0.
        assertTrue(data.getGeneralData("dataUpdated_Store_0").contains("syllabusListChanged"));
        // For a resource update the key ends in the lower-cased type plus the resource id: quiz
        // and 55 give quiz55, stored unseen.
        assertTrue(data.getGeneralData("dataUpdated_IndependentRes_quiz55").contains("\"isSeen\":false"));
        data.close();
        // A resource update is no user notification: the badge stays as it was.
        assertEquals(0, posted().size());
    }

    @Test
    public void theDeviceIsRegisteredForPushOnceSignedInAndARefusalIsTriedAgain() {
        // A token is already saved before home opens, and the server refuses registration with
        // status 500.
        new PrefManager(app).setDeviceID("fcm-token-1");
        standin.answer("api/insertDeviceId", 500, "{}");
        openHome();
        // Waits until the registration request reaches the server, then checks it carried the
        // saved token.
        Pump.until("the registration check", () -> standin.lastRequest("api/insertDeviceId") != null);
        assertEquals("fcm-token-1", standin.lastRequest("api/insertDeviceId").param("deviceId"));
        // After a refusal the registered flag stays false, so registration can be tried again.
        assertFalse(WonderPrefs.getInstance(app).isDeviceRegistration());

        // FCM hands the service a new token: it is kept and registered.
        standin.clearAnswer("api/insertDeviceId");
        // Called directly, as FCM would call it on a token refresh.
        service.onNewToken("fcm-token-2");
        Pump.until("the registration", () -> WonderPrefs.getInstance(app).isDeviceRegistration());
        // The new token replaces the saved one and is the one sent.
        assertEquals("fcm-token-2", new PrefManager(app).getDeviceID());
        assertEquals("fcm-token-2", standin.lastRequest("api/insertDeviceId").param("deviceId"));
    }
}
