/*
 * Robolectric tests that drive the landing screen, the web-view screen and the history screen
 * against the standin server. They check that home-tile pages and flash-card sets load with the
 * right address and extras, and that each visit is listed in the history and reopens from there.
 * Every test starts signed in, and the useFlashCards helpers create history by opening a
 * flash-card page and backing out of it. Any test that expects history rows must therefore call
 * them before building the screen that lists them. Robolectric does not actually launch started
 * activities, so tests read the next started intent from the shadow and build that screen
 * themselves.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.ChapterElementsModel;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The web-hosted features (a home tile's page, a flash-card set from the planner) and the learning
 * history that records what was opened.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * As a JUnit rule the standin server is set up around each test, and the tests read the app's
     * requests back from it with lastRequest.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Application context from SignedIn.start(), used to build every intent and to read the stored
     * access token from WonderPrefs.
     */
    private Context app;

    @Before
    public void signIn() {
        // Runs before each test, so every screen is built for a signed-in user and the tile page's
        // address can embed the stored token.
        app = SignedIn.start();
    }

    @Test
    public void aHomeTilePageLoadsWithTheUsersToken() {
        WSLandingActivity landing = Robolectric.buildActivity(WSLandingActivity.class, new Intent(app, WSLandingActivity.class)).setup().get();
        // Runs the work the landing screen posted during setup before the tile is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Drops any activity started during setup, so the intent read after the click is the one
        // the tile started.
        shadowOf((Application) app).clearNextStartedActivities();
        landing.findViewById(R.id.layout_career).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tile = shadowOf((Application) app).getNextStartedActivity();
        // The career tile must open the web-view screen rather than a native one.
        assertEquals(WSWebViewActivity.class.getName(), tile.getComponent().getClassName());

        // Building the page from the captured intent gives it exactly the extras the tile set.
        WSWebViewActivity page = Robolectric.buildActivity(WSWebViewActivity.class, tile).setup().get();

        // The expected address is the tile's relative path joined to the API base, followed by the
        // user's token and appType=android. The shadow reports the last address the WebView was
        // asked to load.
        assertEquals("https://api.example.com/books/careercounselling?tokenId=" + WonderPrefs.getInstance(app).getAccessToken() + "&appType=android",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void returningToAHomeTilePageKeepsTheLoadedPage() {
        // The connectivity broadcast the system keeps and gives each receiver as it registers.
        app.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Built straight from an intent carrying a relative page path and a screen name, as the
        // tile would send them.
        ActivityController<WSWebViewActivity> screen = Robolectric.buildActivity(WSWebViewActivity.class, new Intent(app, WSWebViewActivity.class)
                .putExtra("WEB_VIEW_URL", "books/careercounselling").putExtra("WEB_VIEW_SCREEN", "Career")).setup();
        // A reported progress of 100 stands for a finished first load, which is what the pause and
        // resume below must not undo.
        WebView page = screen.get().findViewById(R.id.webView);
        // the first load ends
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        // Going to the background and back must not show the loader again over a page that is
        // already loaded.
        screen.pause().resume();
        assertEquals(View.GONE, screen.get().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aFlashCardSetLeftIsListedInTheHistoryAndOpensFromThere() {
        HistoryActivity empty = Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class)).setup().get();
        // With no visit recorded yet, the empty-history layout is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.nohistorylayout).getVisibility());

        // Records one visit, which a fresh history screen must then list.
        useFlashCards("77", "Motion", "Motion cards");

        // A new instance is built so it reads the history stored after the first screen was
        // created.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class)).setup().get();
        assertEquals(View.GONE, history.findViewById(R.id.nohistorylayout).getVisibility());
        RecyclerView rows = history.findViewById(R.id.HistoryRecyclerView);
        // The adapter already counts the row, but the row view exists only after layout, hence the
        // wait below before getChildAt(0).
        assertEquals(1, rows.getAdapter().getItemCount());
        Pump.until("the history row", () -> rows.getChildCount() == 1);
        // the visit's time spent, the device clock less its start in the app's time (Indian, the users' zone)
        String spent = ((TextView) rows.getChildAt(0).findViewById(R.id.TxtTimeSpent)).getText().toString();
        // Time spent must be two-digit hours, minutes and seconds; the assertion message carries
        // the actual text if it fails.
        assertTrue(spent, spent.matches("Time Spent \\d{2}:\\d{2}:\\d{2}"));

        // The row opens the set again once the server confirms the user may still open its book.
        OldHomeTestSupport.tap(rows, 0);
        Intent again = OldHomeTestSupport.nextScreen(history);
        // The access check is sent with the book id the visit was stored with, 101 from
        // useFlashCards.
        assertEquals("101", standin.lastRequest("wsLibrary/bookAccessForUserBooks").param("bookId"));
        assertEquals(WSWebViewActivity.class.getName(), again.getComponent().getClassName());
        // The reopened page gets back the resource id and flash-card path stored with the visit.
        assertEquals("77", again.getStringExtra("resource_Id"));
        assertEquals("resources/displayFlashCards", again.getStringExtra("WEB_VIEW_URL"));
    }

    @Test
    public void theDashboardsHistoryRowsTellWhatWasOpenedAndOpenItAgain() {
        // Two visits are recorded in order, 77 first and then 78, so 78 is the latest.
        useFlashCards("77", "Motion", "Motion cards");
        useFlashCards("78", "Laws of Motion", "Newton cards");
        WSLandingActivity landing = Robolectric.buildActivity(WSLandingActivity.class, new Intent(app, WSLandingActivity.class)).setup().get();
        ((TabLayout) landing.findViewById(R.id.bottom_navigation_tabLayout)).getTabAt(1).select();
        RecyclerView rows = landing.findViewById(R.id.HistoryRecyclerView);
        // The adapter is attached only once the history is read, so both it and the two laid-out
        // rows are awaited.
        Pump.until("the history rows", () -> rows.getAdapter() != null && rows.getChildCount() == 2);

        // the latest visit first
        View latest = rows.getChildAt(0);
        assertEquals("Laws of Motion", ((TextView) latest.findViewById(R.id.TxtHistchapName)).getText().toString());
        // Visit time is a three-letter month, a two-digit day and a four-digit year.
        assertTrue(((TextView) latest.findViewById(R.id.TxtVisittime)).getText().toString().matches("Visit Time \\w{3} \\d{2}, \\d{4}"));
        // Time spent must be filled in, not built from a missing value.
        assertFalse(((TextView) latest.findViewById(R.id.TxtTimeSpent)).getText().toString().endsWith("null"));
        assertEquals("Motion", ((TextView) rows.getChildAt(1).findViewById(R.id.TxtHistchapName)).getText().toString());
        // Row 1 is the older visit, so tapping it must reopen resource 77.
        OldHomeTestSupport.tap(rows, 1);
        Intent again = OldHomeTestSupport.nextScreen(landing);
        assertEquals(WSWebViewActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("77", again.getStringExtra("resource_Id"));
        // the visit's chapter name comes back from the column it was stored in
        assertEquals("Motion", ((ChapterElementsModel) again.getParcelableExtra("chapterDetail")).getTopicName());
    }

    @Test
    public void aQuestionSetOpenedFromTheDashboardsHistoryStopsTheLoader() {
        // Resource type QA marks a question set, which opens the practice screen instead of the
        // web view.
        useFlashCards("79", "Motion", "Motion questions", "QA");
        WSLandingActivity landing = Robolectric.buildActivity(WSLandingActivity.class, new Intent(app, WSLandingActivity.class)).setup().get();
        ((TabLayout) landing.findViewById(R.id.bottom_navigation_tabLayout)).getTabAt(1).select();
        RecyclerView rows = landing.findViewById(R.id.HistoryRecyclerView);
        OldHomeTestSupport.tap(rows, 0);
        assertEquals(PracticeActivity.class.getName(), OldHomeTestSupport.nextScreen(landing).getComponent().getClassName());
        // The loader shown for the tap must be hidden once the practice screen is started.
        assertEquals(View.GONE, landing.findViewById(R.id.mainloader).getVisibility());
    }

    @Test
    public void aRowThatOpensNothingLeavesTheNextRowOpenable() {
        useFlashCards("77", "Motion", "Motion cards");
        // The latest visit, row 0, is stored with type "Flash cards", while row 1 keeps the
        // default type.
        useFlashCards("78", "Laws of Motion", "Newton cards", "Flash cards");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class)).setup().get();
        RecyclerView rows = history.findViewById(R.id.HistoryRecyclerView);
        OldHomeTestSupport.tap(rows, 0);
        // Waiting for the loader to hide marks the access check as answered. Only then is it
        // meaningful that no screen was started.
        Pump.until("the access check answered", () -> history.findViewById(R.id.libraryLoader).getVisibility() != View.VISIBLE);
        assertNull(shadowOf(history).peekNextStartedActivity());

        // The earlier tap must not leave the list blocked, so the next row still opens its set.
        OldHomeTestSupport.tap(rows, 1);
        assertEquals("77", OldHomeTestSupport.nextScreen(history).getStringExtra("resource_Id"));
    }

    /** A flash-card set of book 101 opened and left, as its chapter's resource list opens it. */
    private void useFlashCards(String resId, String chapter, String name) {
        // Visits made through this overload get the resource type KeyValues, which the history
        // opens in the web view.
        useFlashCards(resId, chapter, name, "KeyValues");
    }

    private void useFlashCards(String resId, String chapter, String name, String resType) {
        // Fills in the chapter element as the chapter's resource list would pass it: book 101,
        // topic 3, the chapter name, the set's name and its type.
        ChapterElementsModel flashCards = new ChapterElementsModel();
        flashCards.setBookId("101");
        flashCards.setId(resId);
        flashCards.setTopicId("3");
        flashCards.setTopicName(chapter);
        flashCards.setResName(name);
        flashCards.setResType(resType);
        // The extras match the ones a chapter's list sends for a flash-card page. chapterDetail is
        // the model read back when the history reopens the set.
        ActivityController<WSWebViewActivity> page = Robolectric.buildActivity(WSWebViewActivity.class, new Intent(app, WSWebViewActivity.class)
                .putExtra("WEB_VIEW_URL", "resources/displayFlashCards").putExtra("WEB_VIEW_SCREEN", "Flash Card")
                .putExtra("resource_Id", resId).putExtra("name", name).putExtra("chapterDetail", flashCards)
                .putExtra("SelectedChapter", "0")).setup();
        // Leaving through back is the step after which the tests expect the visit in the history,
        // with its time spent.
        page.get().onBackPressed();
    }
}
