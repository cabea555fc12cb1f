/*
 * Checks every way a resource link reaches a chapter and ends as an api/addlink request to the
 * StandinServer: the chapter's web search page, the chapter list's Add menu (a web link or a
 * video), and a link shared from another app. A shared link goes through the launcher, the book
 * picker and the chapter list. The helpers build the chapter list from the first book in the
 * bundled library.json, expand its first chapter, and tap items with real touch events. Several
 * tests then check the link, resourceType, resourceName and chapterId that were sent. A YouTube
 * link is sent as its video ID alone.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.LibraryScreens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A page found through the chapter's web search, or a link typed in on the chapter list, is added to the
 * chapter; a YouTube link takes its title from YouTube's oEmbed (the stand-in's host). A link shared from another app
 * through the launcher is added to the chapter the user picks, a YouTube link with its title from oEmbed over plain HTTP,
 * and the chapter lists it afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class AddResourceTest {

    /**
     * Serves the api/addlink call, the pages and the YouTube title lookups, and records each
     * request.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Every test starts with a stored token and user ID, which the add-link calls and the library
     * screens rely on.
     */
    @Before
    public void signedIn() {
        WonderPrefs prefs = WonderPrefs.getInstance(AccountTestSupport.start());
        prefs.setAccessToken("tok_0123456789abcdef");
        prefs.setUserId("1");
    }

    @Test
    public void aPageFoundByTheChapterSearchIsAddedToTheChapter() {
        // The extras the solutions tab sends for a web search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebLinkResourceWebView.class);
        // The query keeps its spaces, and the activity is expected to load it unchanged.
        intent.putExtra("search_query", "https://www.google.com/search?q=Motion in a Straight Line");
        intent.putExtra("chapterId", "11");
        intent.putExtra("chapterName", "Motion in a Straight Line");
        intent.putExtra("resourceContext", "web");
        intent.putExtra("shopView", false);
        intent.putExtra("intent", "webref");
        WebLinkResourceWebView activity = Robolectric.buildActivity(WebLinkResourceWebView.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.webLinkWebView);
        // The WebView has to load the search URL as given before a result is opened.
        assertEquals("https://www.google.com/search?q=Motion in a Straight Line", shadowOf(page).getLastLoadedUrl());
        // The user opens one of the results.
        page.loadUrl("https://api.example.com/motion-graphs");
        activity.findViewById(R.id.addToChapterBtn).performClick();
        // Both the request and a toast are awaited, so the assertions run after the add has
        // finished, not merely after it has started.
        Pump.until("link added", () -> standin.lastRequest("api/addlink") != null && ShadowToast.getLatestToast() != null);
        StandinServer.Recorded added = standin.lastRequest("api/addlink");
        assertEquals("https://api.example.com/motion-graphs", added.param("link"));
        assertEquals("Reference Web Links", added.param("resourceType"));
        // The resource name is the page's title, not the URL that was typed or shared.
        assertEquals("Motion Graphs Explained", added.param("resourceName"));
        assertEquals("11", added.param("chapterId"));
        // The static flag tells the chapter list to reload its contents when it is shown again.
        assertTrue(NewChaptersListActivity.refreshChapterContent);
    }

    @Test
    public void aVideoLinkSharedIntoTheAppIsAddedToThePickedChapterWithItsTitleFromYouTube() throws Exception {
        // The book picker lists books from the local user database, so the book has to be saved
        // there first.
        addToLibrary();
        addShared("https://www.youtube.com/watch?v=Xq1vV9cYx3Q");
        StandinServer.Recorded added = standin.lastRequest("api/addlink");
        // Only the video ID from the watch URL's v parameter is sent as the link.
        assertEquals("Xq1vV9cYx3Q", added.param("link"));
        assertEquals("Reference Videos", added.param("resourceType"));
        assertEquals("Speed and Velocity", added.param("resourceName"));
        assertEquals("11", added.param("chapterId"));
        assertEquals("Resource added to chapter", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkSharedIntoTheAppIsListedInTheChapterItWasAddedTo() throws Exception {
        addToLibrary();
        // One web page and one YouTube video, each paired with the title the chapter should then
        // show.
        for (String[] link : new String[][]{{"https://api.example.com/motion-graphs", "Motion Graphs Explained"},
                {"https://www.youtube.com/watch?v=pr0j3ct1l3s", "Projectile motion explained"}}) {
            addShared(link[0]);
            // the chapter opened again from the library
            NewChaptersListActivity list = chapterList();
            // Tapping the first item of the expanded chapter opens the chapter's content, which
            // the list starts as its next activity.
            RecyclerView items = firstChapterItems(list);
            tap(items, items.getChildAt(0));
            BookContentActivity chapter = Robolectric.buildActivity(BookContentActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            MediaTestSupport.until("the shared link listed", () -> {
                // The content arrives after the screen opens, so the window is laid out again on
                // each poll; without layout, new rows have no size and shows would not see them.
                layout(chapter.getWindow().getDecorView());
                return LibraryScreens.shows(chapter, link[1]);
            });
        }
    }

    private void addToLibrary() throws Exception {
        // The database name has to match the one the app opens for the library, or the picker
        // would find no books.
        LibraryDataSource library = new LibraryDataSource(RuntimeEnvironment.getApplication(), "WonderLibraryUserDB");
        library.openDatabase();
        library.insertUserBook(libraryBook());
        library.close();
    }

    /** Shares a link from another app through the launcher and adds it to the first chapter of the library's book. */
    private static void addShared(String link) {
        Context app = RuntimeEnvironment.getApplication();
        // Shared from another app: the launcher takes the text and offers the library's books.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").setComponent(launcher.getComponent())
                .putExtra(Intent.EXTRA_TEXT, link);
        // NewSplashScreen receives the share and starts ShareToActivity; nextScreen waits for that
        // intent, and the picker is built from it so that it gets the shared text.
        ShareToActivity picker = Robolectric.buildActivity(ShareToActivity.class,
                AccountTestSupport.nextScreen(Robolectric.buildActivity(NewSplashScreen.class, share).setup().get())).setup().get();
        RecyclerView books = picker.findViewById(R.id.libraryrecyclerlist);
        // The rows are bound only after the library loads, so the test waits for row 0 before
        // clicking it.
        Pump.until("the library's book", () -> books.findViewHolderForAdapterPosition(0) != null);
        books.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.librarybookitemframe).performClick();
        // Choosing a book makes the picker start the chapter list, carrying the shared link with
        // it.
        NewChaptersListActivity activity = Robolectric.buildActivity(NewChaptersListActivity.class,
                AccountTestSupport.nextScreen(picker)).setup().get();
        RecyclerView items = firstChapterItems(activity);
        // While it holds a shared link, tapping a chapter item adds the link instead of opening
        // the item.
        tap(items, items.getChildAt(0));
        // The chapter list finishes itself once the add has finished, and that is the signal to go
        // on.
        Pump.until("link added", activity::isFinishing);
    }

    @Test
    public void aLinkTypedInOnTheChapterListMustBeALinkAndIsAdded() throws Exception {
        // As the library opens an owned book; the chapter's last item is "Add".
        NewChaptersListActivity activity = chapterList();
        RecyclerView items = firstChapterItems(activity);
        // The last item of an expanded chapter is the Add entry, and tapping it opens a popup of
        // the kinds of resource that can be added.
        tap(items, items.getChildAt(items.getChildCount() - 1));
        // The popup is reached through the application's shadow, since it is not part of the
        // activity's view tree.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addWebLink).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText link = dialog.findViewById(R.id.webrefurledittext);
        // With the field empty, the button sets an error on the field instead of sending anything.
        dialog.findViewById(R.id.addwebrefbtn).performClick();
        assertEquals("Cannot be empty", link.getError().toString());
        // Text that is not a link gets a different error.
        link.setText("motion graphs");
        dialog.findViewById(R.id.addwebrefbtn).performClick();
        assertEquals("Enter valid link", link.getError().toString());
        // The dialog stays open after a failed check, so the user can correct the link.
        assertTrue(dialog.isShowing());

        link.setText("https://api.example.com/motion-graphs");
        dialog.findViewById(R.id.addwebrefbtn).performClick();
        // The chapter list shows a confirmation text once the link is added; the wait polls for
        // that text.
        Pump.until("link added", () -> OldHomeTestSupport.shows(activity.getWindow().getDecorView(), activity.getString(R.string.solution_added_to_chapter)));
        StandinServer.Recorded added = standin.lastRequest("api/addlink");
        assertEquals("https://api.example.com/motion-graphs", added.param("link"));
        assertEquals("Reference Web Links", added.param("resourceType"));
        assertEquals("Motion Graphs Explained", added.param("resourceName"));
        assertEquals("11", added.param("chapterId"));
    }

    @Test
    public void aYouTubeLinkTypedInOnTheChapterListIsAddedWithTheTitleFromYouTube() throws Exception {
        NewChaptersListActivity activity = chapterList();
        RecyclerView items = firstChapterItems(activity);
        tap(items, items.getChildAt(items.getChildCount() - 1));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addVideo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.videourledittext)).setText("https://www.youtube.com/watch?v=pr0j3ct1l3s");
        dialog.findViewById(R.id.addvideobtn).performClick();
        Pump.until("video added", () -> OldHomeTestSupport.shows(activity.getWindow().getDecorView(), activity.getString(R.string.resource_added_to_chapter)));
        StandinServer.Recorded added = standin.lastRequest("api/addlink");
        // As with a shared link, only the video ID is sent.
        assertEquals("pr0j3ct1l3s", added.param("link"));
        assertEquals("Reference Videos", added.param("resourceType"));
        assertEquals("Projectile motion explained", added.param("resourceName"));
        assertEquals("11", added.param("chapterId"));
    }

    @Test
    public void aPercentEncodedEmbedLinkTypedInOnTheChapterListIsAdded() throws Exception {
        NewChaptersListActivity activity = chapterList();
        RecyclerView items = firstChapterItems(activity);
        tap(items, items.getChildAt(items.getChildCount() - 1));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addVideo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.videourledittext)).setText("https://www.youtube.com/embed%2Fpr0j3ct1l3s");
        dialog.findViewById(R.id.addvideobtn).performClick();
        Pump.until("video added", () -> OldHomeTestSupport.shows(activity.getWindow().getDecorView(), activity.getString(R.string.resource_added_to_chapter)));
        assertEquals("pr0j3ct1l3s", standin.lastRequest("api/addlink").param("link"));
    }

    /** The stand-in library's first book. */
    private WonderBook libraryBook() throws Exception {
        // library.json is read from the test classpath, and each call parses it again, so each
        // caller gets a fresh WonderBook.
        try (InputStream in = getClass().getResourceAsStream("/standin/library.json")) {
            // The response is parsed as the app parses a book list, and the first entry is kept.
            return WSResponseParser.parseBookList(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))).get(0);
        }
    }

    /** The chapter list of the stand-in library's first book, as the library opens an owned book. */
    private NewChaptersListActivity chapterList() throws Exception {
        // The static flag is cleared before building the chapter list, because its value outlives
        // each test within the process.
        WonderPublishApplication.isActive = false;
        // The book goes in under the "library book" extra, as the library passes an owned book.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewChaptersListActivity.class).putExtra("library book", libraryBook());
        return Robolectric.buildActivity(NewChaptersListActivity.class, intent).setup().get();
    }

    /** Expands the first of the two chapters and returns its laid-out item list. */
    private static RecyclerView firstChapterItems(NewChaptersListActivity activity) {
        RecyclerView chapters = activity.findViewById(R.id.expandableChapterRecycler);
        // The book has two chapters, so waiting for an item count of 2 means the list is filled.
        Pump.until("chapters listed", () -> chapters.getAdapter() != null && chapters.getAdapter().getItemCount() == 2);
        // The RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) would otherwise be null.
        layout(chapters);
        // Clicking the group row expands the chapter and loads its items into the inner list.
        chapters.getChildAt(0).findViewById(R.id.groupLayout).performClick();
        RecyclerView items = chapters.getChildAt(0).findViewById(R.id.chapterItemsRecycler);
        // The items load asynchronously after the expansion, so the list is laid out again on each
        // poll until the inner list has children.
        Pump.until("chapter opened", () -> {
            layout(chapters);
            return items.getAdapter() != null && items.getChildCount() > 0;
        });
        return items;
    }

    private static void layout(View view) {
        // An exact 1080 by 4000 area is large enough to lay out every row at once.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /**
     * Sends a down event and then an up event 50 ms later, through the list rather than through
     * performClick, so the tap passes through the list's own touch handling. The point is 1 pixel
     * inside the child's top-left corner, so it falls within that child and not on its edge.
     */
    static void tap(RecyclerView list, View child) {
        long now = SystemClock.uptimeMillis();
        float x = child.getLeft() + 1, y = child.getTop() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
