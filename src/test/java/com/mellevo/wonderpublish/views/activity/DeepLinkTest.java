/*
 * Sends links into the app the way Android does, then follows each screen that gets started until
 * the one the link names. start() builds whichever activity an intent names, looked up by class
 * name. AccountTestSupport.nextScreen returns the intent that an activity started, so chained
 * calls walk from the launcher to the landing screen and on to the target. SignedIn.start prepares
 * a signed-in user and AccountTestSupport.start a guest. Some tests add a fixture book to the
 * user's library database so that links to an owned book resolve. The share tests take the link
 * text out of the chooser's wrapped intent and send it back through open().
 */
package com.mellevo.wonderpublish.views.activity;

import static com.mellevo.wonderpublish.views.activity.GroupScreens.click;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.count;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.row;
import static com.mellevo.wonderpublish.views.activity.GroupScreens.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.processing.WSResponseParser;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.utils.DeepLinkCreator;
import com.mellevo.wonderpublish.views.PrefManager;
import com.mellevo.wonderpublish.views.fragment.WSLoginFragment;
import com.mellevo.wonderpublish.webinterface.LinkGenerationListener;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A link opens the app through the launcher (NewSplashScreen asks Firebase Dynamic Links for the deep link
 * it carries) and the landing screen opens what it names, behind the login for a guest; the links that the
 * share buttons of a chapter's quiz and of a group make lead back to them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Answers the requests the screens make while opening the link, such as the book, group and
     * quiz lookups.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the named class is not an Activity, so a wrong
        // target fails here.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the full start-up, so any screen the activity starts while opening can be
        // read at once.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The link opened as Android opens it in the app: a VIEW intent at the launcher; the screen it leads to. */
    static Intent open(Context app, String link) throws ClassNotFoundException {
        // getLaunchIntentForPackage returns the app's launcher activity; the VIEW intent is aimed
        // at it so that NewSplashScreen handles the link.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher's next screen is the landing screen, with the resolved link in its deepLink
        // extra.
        return AccountTestSupport.nextScreen(start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setComponent(launcher.getComponent())));
    }

    @Test
    public void aBookLinkOpensTheBookInTheStore() throws Exception {
        Context app = SignedIn.start();
        Intent landing = open(app, "https://api.example.com/wonderpublish/book?bookId=102&resType=BOOKDETAILS&resPaid=false");
        // The landing screen is started in turn; for resType BOOKDETAILS it opens the store page
        // with the book id as BOOK_ID.
        Intent book = AccountTestSupport.nextScreen(start(landing));
        assertEquals(WSEbooksActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("102", book.getStringExtra("BOOK_ID"));
    }

    @Test
    public void aLinkWithoutAQueryGetsItsResTypeAsAParameter() throws Exception {
        Context app = SignedIn.start();
        // This link has no query string. The landing screen's deepLink still carries
        // resType=BOOKDETAILS as a query parameter.
        Intent landing = open(app, "https://api.example.com/wonderpublish/store");
        assertEquals("BOOKDETAILS", Uri.parse(landing.getStringExtra("deepLink")).getQueryParameter("resType"));
    }

    @Test
    public void aResourceLinkWithAnEncodedSpaceOpensTheResource() throws Exception {
        Context app = SignedIn.start();
        // The chapter name holds a %20 encoded space, and the link still resolves to the notes
        // screen for resource 508.
        Intent landing = open(app, "https://api.example.com/wonderpublish/resource?resId=508&resType=Notes&chapterName=Mole%20Concept");
        Intent notes = AccountTestSupport.nextScreen(start(landing));
        assertEquals(ReadChapterActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("508", notes.getStringExtra("id"));
    }

    @Test
    public void aLinkToNotesOfAnOwnedBookWhoseTypeIsInLowerCaseOpensTheNotes() throws Exception {
        Context app = SignedIn.start();
        // The same database name is used wherever these tests seed the user's library.
        LibraryDataSource library = new LibraryDataSource(app, "WonderLibraryUserDB");
        library.openDatabase();
        // Inserting the second fixture book into the user's library makes the user own it, as the
        // notes link expects.
        library.insertUserBook(WSResponseParser.parseBookList(new JSONObject(StandinServer.fixture("library.json"))).get(1));
        library.close();
        // resType is written in lower case, unlike the capitalised types of the other links.
        Intent landing = open(app, "https://api.example.com/wonderpublish/resource?bookId=102&chapterId=21&resId=508&resType=notes");
        Intent notes = AccountTestSupport.nextScreen(start(landing));
        assertEquals(ReadChapterActivity.class.getName(), notes.getComponent().getClassName());
        assertEquals("508", notes.getStringExtra("id"));
    }

    @Test
    public void onTheOldHomeALinkToACustomVideoWithNoStartDatePlaysItInTheAppsPlayer() throws Exception {
        Context app = SignedIn.start();
        LibraryDataSource library = new LibraryDataSource(app, "WonderLibraryUserDB");
        library.openDatabase();
        library.insertUserBook(WSResponseParser.parseBookList(new JSONObject(StandinServer.fixture("library.json"))).get(0));
        library.close();
        // The home screen is started directly with the deepLinkResource flag and the link, without
        // going through the launcher.
        Activity home = start(new Intent(app, MainActivity.class).putExtra("deepLinkResource", true)
                .putExtra("deepLink", "https://api.example.com/wonderpublish/resource?bookId=101&chapterId=11&resId=502&resType=Reference%20Videos"));
        Intent player = AccountTestSupport.nextScreen(home);
        assertEquals(CustomMediaPlayer.class.getName(), player.getComponent().getClassName());
        // resLink carries the video id of resource 502 from the fixture book.
        assertEquals("Xq1vV9cYx3Q", player.getStringExtra("resLink"));
    }

    @Test
    public void aGroupLinkOpensTheGroupsWallBehindTheLogin() throws Exception {
        Context app = AccountTestSupport.start();
        // Marks the first launch as done, so the launch goes past first-launch handling to the
        // login screen this test expects.
        new PrefManager(app).setFirstTimeLaunch(false);
        // The cast expects a guest who opens the group link to land on WSLoginActivity.
        WSLoginActivity login = (WSLoginActivity) start(open(app,
                "https://api.example.com/wonderpublish/group?groupId=2&groupName=Chemistry%20Club&privacyType=public&resType=GROUPLINK"));
        // The login fragment is added after the activity is set up, so the test waits until its
        // view exists before filling it in.
        until("the login page", () -> login.getSupportFragmentManager().getFragments().stream()
                .anyMatch(page -> page instanceof WSLoginFragment && page.getView() != null));
        // Fills the credentials and presses login on each WSLoginFragment found.
        for (Fragment page : login.getSupportFragmentManager().getFragments()) {
            if (page instanceof WSLoginFragment) {
                ((EditText) page.getView().findViewById(R.id.etUsername)).setText("9876543210");
                ((EditText) page.getView().findViewById(R.id.etPass)).setText("secret1");
                page.getView().findViewById(R.id.btnLogin).performClick();
            }
        }
        // After login the next screen is started, and the screen that one starts is the landing
        // screen with the group link.
        Intent landing = AccountTestSupport.nextScreen(start(AccountTestSupport.nextScreen(login)));
        // The landing screen opens the group's wall; the cast fails if it opens another screen.
        StudyGroupDetailsActivity wall = (StudyGroupDetailsActivity) start(AccountTestSupport.nextScreen(start(landing)));
        assertEquals("2", wall.getIntent().getStringExtra("GROUP_ID"));
        // row() finds the post's row by its text in the wall's list; the posts load after the
        // screen opens.
        until("the group's posts", () -> row(wall, R.id.recyclerView_groups_details, "Welcome, chemists!") != null);
    }

    @Test
    public void aSharedQuizLinkOpensTheQuiz() throws Exception {
        Context app = SignedIn.start();
        WonderBook book = WSResponseParser.parseBookList(new JSONObject(StandinServer.fixture("library.json"))).get(0);
        LibraryDataSource library = new LibraryDataSource(app, "WonderLibraryUserDB");
        library.openDatabase();
        library.insertUserBook(book);
        library.close();
        // isActive false makes the chapter open as the library opens it, not as the shop does.
        WonderPublishApplication.isActive = false;
        Activity chapter = start(new Intent(app, BookContentActivity.class).putExtra("library book", book)
                .putExtra("selectedChapter", 0).putExtra("chapterName", "Motion in a Straight Line").putExtra("chapterId", "11")
                .putExtra("chapterUpdated", false).putExtra("toScreen", ""));
        // The quizzes list may not exist yet when the wait starts, so the test waits for the view
        // and then for rows in it.
        until("the chapter's quizzes", () -> chapter.findViewById(R.id.chapteractivitylist) != null
                && count(chapter, R.id.chapteractivitylist) > 0);
        // Presses the share button on the row of the chapter's quiz.
        row(chapter, R.id.chapteractivitylist, "Motion Quiz").findViewById(R.id.showshareview).performClick();
        Intent chooser = AccountTestSupport.nextScreen(chapter);

        // The chooser wraps the share intent in EXTRA_INTENT, and the link is that intent's
        // EXTRA_TEXT.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared link goes back in through the launcher, and the landing screen's next screen
        // is the quiz.
        Intent quiz = AccountTestSupport.nextScreen(start(open(app, link)));
        assertEquals(PracticeActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("503", quiz.getStringExtra("quizId"));
    }

    @Test
    public void aSharedWebLinkKeepsItsOwnQueryAndAnchor() throws Exception {
        Context app = SignedIn.start();
        String page = "https://www.example.org/motion-graphs?unit=2&lang=en#slopes";
        // A one-element array gives the anonymous listener a slot it can write the result into.
        Uri[] shared = new Uri[1];
        // The failure callback is left empty, so a failed generation shows up only as the wait for
        // the link timing out.
        new DeepLinkCreator(Robolectric.buildActivity(Activity.class).setup().get(), "101", "11", "0", "Motion Graphs", "504",
                page, "Reference Web Links", false, false, "", "", "Motion Graphs").createDeepLink(new LinkGenerationListener() {
            @Override
            public void onLinkGenerationComplete(Uri shortLink) {
                shared[0] = shortLink;
            }

            @Override
            public void onLinkGenerationFailure(String error) {
            }
        });
        until("the shared link", () -> shared[0] != null);
        // The deepLink extra is the one the landing screen received after the launcher resolved
        // the short link.
        Uri opened = Uri.parse(open(app, shared[0].toString()).getStringExtra("deepLink"));
        assertEquals("Reference Web Links", opened.getQueryParameter("resType"));
        // The page's own query and anchor come back whole inside the single resLink parameter, not
        // merged into the outer link.
        assertEquals(page, opened.getQueryParameter("resLink"));
    }

    @Test
    public void aSharedGroupLinkOpensTheGroupsWall() throws Exception {
        Context app = SignedIn.start();
        // GroupScreens.wall opens the wall of the group named "Physics Circle"; the link must lead
        // back to group 1.
        StudyGroupDetailsActivity wall = GroupScreens.wall(app, "Physics Circle");
        until("the group's posts", () -> count(wall, R.id.recyclerView_groups_details) > 0);
        // The invite button shares a message through a chooser.
        click(wall, R.id.layout_invite_group);
        Intent chooser = AccountTestSupport.nextScreen(wall);

        String message = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link is the message's last line; if the message has no newline, lastIndexOf returns
        // -1 and the whole message is used.
        Intent opened = AccountTestSupport.nextScreen(start(open(app, message.substring(message.lastIndexOf('\n') + 1))));
        assertEquals(StudyGroupDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("GROUP_ID"));
    }
}
