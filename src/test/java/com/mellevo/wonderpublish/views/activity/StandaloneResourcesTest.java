/*
 * Drives the information list and detail screens, the current affairs screen and the resource web
 * page under Robolectric, behind a login made before each test. The StandinServer rule answers and
 * records every request. Each test builds an activity from an intent like the one the app would
 * send, waits with until for the asynchronous answer, and then checks both what the screen shows
 * and which parameters the server received. Tests that need a different answer call standin.answer
 * before the screen opens, because screens ask as they are created. Two tests also run
 * SignedIn.start and reach current affairs through the landing screen, the way a returning user
 * would.
 */
package com.mellevo.wonderpublish.views.activity;

import static com.mellevo.wonderpublish.views.LibraryScreens.row;
import static com.mellevo.wonderpublish.views.LibraryScreens.shows;
import static com.mellevo.wonderpublish.views.LibraryScreens.text;
import static com.mellevo.wonderpublish.MediaTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.services.WSFirebaseMessagingService;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.LibraryScreens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

/** Standalone resources: information pages (list and detail), current affairs and the resource pages. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneResourcesTest {

    /**
     * Tests read recorded requests back with lastRequest and requests, and answer replaces what a
     * path returns to the requests that follow.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    @Before
    public void signIn() {
        // Runs before every test, so each screen below opens behind the login.
        LibraryScreens.signedIn();
    }

    /** An information tile of the dashboard. */
    private MoreContentActivity information(String title) {
        // "Title" chooses the section; the server receives it upper-cased as resType, so
        // "Scholarships" is asked for as "SCHOLARSHIPS".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreContentActivity.class)
                .putExtra("Title", title).putExtra("sectionName", "Information Centre");
        // setup runs create, start and resume, so the list request has already been sent when this
        // returns.
        return Robolectric.buildActivity(MoreContentActivity.class, intent).setup().get();
    }

    @Test
    public void anInformationListOpensAnItemsDetailPage() {
        // the seeded section's three scholarships
        MoreContentActivity list = information("Scholarships");
        RecyclerView items = list.findViewById(R.id.rc_more_content);
        // The adapter fills when the answer arrives, so the test waits for the seeded three rows
        // before asserting.
        until("items", () -> items.getAdapter().getItemCount() == 3);
        assertEquals("SCHOLARSHIPS", standin.lastRequest("admin/getInformationList").param("resType"));
        View item = row(items, 0);
        assertEquals("National Merit Scholarship", text(item, R.id.tv_content_title));
        assertEquals("Apply by 30 June", text(item, R.id.tv_title_dec));

        // Robolectric does not start the next screen; it records the intent, which carries the
        // item's id as a string, "11" for the first row.
        item.findViewById(R.id.btn_show_full_detail).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals("11", details.getStringExtra("id"));

        // Building the detail screen from the recorded intent continues the flow the list started.
        ShowDetailsPageActivity page = Robolectric.buildActivity(ShowDetailsPageActivity.class, details).setup().get();
        WebView body = page.findViewById(R.id.wb_contentView);
        // The detail body is rendered with loadDataWithBaseURL, so the shadow's last such call
        // becomes non-null once the detail answer has been shown.
        until("detail", () -> shadowOf(body).getLastLoadDataWithBaseURL() != null);
        assertEquals("11", standin.lastRequest("admin/getInformationDetails").param("id"));
        // The HTML keeps its bold markup, and the page also shows other titles of the section
        // besides the opened one.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Apply by <b>30 June</b>"));
        assertTrue(shows(page, "National Merit Scholarship"));
        assertTrue(shows(page, "State Scholarship"));
    }

    @Test
    public void anInformationListTurnedWhileLoadingListsEachItemOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreContentActivity.class)
                .putExtra("Title", "Scholarships").putExtra("sectionName", "Information Centre");
        // Only create is run, so the first list request is still unanswered when the activity is
        // recreated.
        ActivityController<MoreContentActivity> controller = Robolectric.buildActivity(MoreContentActivity.class, intent).create();
        RecyclerView before = controller.get().findViewById(R.id.rc_more_content);
        controller.recreate();
        RecyclerView after = controller.get().findViewById(R.id.rc_more_content);
        // Both the destroyed and the new screen get answers; waiting for six rows in total (three
        // each) makes sure the old screen's late answer has arrived before the check.
        until("both screens' answers", () -> before.getAdapter().getItemCount() + after.getAdapter().getItemCount() >= 6);
        // The new screen must hold the three items once; six here would mean the old screen's
        // answer was added to it as well.
        assertEquals(3, after.getAdapter().getItemCount());
    }

    @Test
    public void aNextTapWhileOfflineLeavesTheNextItemToOpenLater() {
        Intent details = new Intent(RuntimeEnvironment.getApplication(), ShowDetailsPageActivity.class).putExtra("id", "11");
        ShowDetailsPageActivity page = Robolectric.buildActivity(ShowDetailsPageActivity.class, details).setup().get();
        WebView body = page.findViewById(R.id.wb_contentView);
        until("detail", () -> shadowOf(body).getLastLoadDataWithBaseURL() != null);

        ConnectivityManager connectivity = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the first tap happen offline; the saved info is
        // restored before the second tap.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        page.findViewById(R.id.nextImageView).performClick();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        page.findViewById(R.id.nextImageView).performClick();
        // The second, online tap must ask for "12", the item after "11", which shows the offline
        // tap did not use up the move.
        until("the next item", () -> "12".equals(standin.lastRequest("admin/getInformationDetails").param("id")));
    }

    @Test
    public void anInformationItemWithoutADescriptionIsListed() {
        // The only item has no description field.
        standin.answer("admin/getInformationList", "{\"results\":[{\"id\":14,\"title\":\"Open Day\",\"imageUrl\":\"\","
                + "\"resourceType\":\"SCHOLARSHIPS\",\"dateCreated\":\"08-05-2025\"}]}");
        MoreContentActivity list = information("Scholarships");
        RecyclerView items = list.findViewById(R.id.rc_more_content);
        until("items", () -> items.getAdapter().getItemCount() == 1);
        assertEquals("Open Day", text(row(items, 0), R.id.tv_content_title));
        // The description view is hidden instead of being shown empty.
        assertEquals(View.GONE, row(items, 0).findViewById(R.id.tv_title_dec).getVisibility());
    }

    @Test
    public void anEmptyInformationListSaysSoAndCloses() {
        // a section with no items yet
        MoreContentActivity list = information("Job notifications");
        // A section with no items closes its own screen, so isFinishing serves as the wait
        // condition.
        until("closed", list::isFinishing);
        assertEquals("JOB NOTIFICATIONS", standin.lastRequest("admin/getInformationList").param("resType"));
        // The adapter exists but holds no rows.
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.rc_more_content)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyNextPageOfAnInformationListKeepsTheListOpen() {
        // a full first page of twenty items, and nothing after it
        StringBuilder items20 = new StringBuilder();
        // Builds twenty items with ids 101 to 120 and titles "Item 1" to "Item 20"; a full first
        // page makes reaching the end ask for the next one.
        for (int i = 1; i <= 20; i++) {
            items20.append(i > 1 ? "," : "").append("{\"id\":").append(100 + i).append(",\"title\":\"Item ").append(i)
                    .append("\",\"imageUrl\":\"\",\"resourceType\":\"SCHOLARSHIPS\",\"dateCreated\":\"08-05-2025\"}");
        }
        standin.answer("admin/getInformationList", "{\"results\":[" + items20 + "]}");
        MoreContentActivity list = information("Scholarships");
        RecyclerView items = list.findViewById(R.id.rc_more_content);
        // Waiting for laid-out children as well as the count lets scrollBy actually move the list.
        until("first page", () -> items.getAdapter().getItemCount() == 20 && items.getChildCount() > 0);

        // The next page request receives an empty results list.
        standin.answer("admin/getInformationList", "{\"results\":[]}");
        // Scrolling far past the content height reaches the end of the list and triggers the next
        // page request.
        items.scrollBy(0, 100_000);
        View loader = list.findViewById(R.id.resourceLoader);
        // The loader is visible while the next page is fetched, so it going away marks that the
        // answer has been handled.
        until("the next page's answer", () -> loader.getVisibility() != View.VISIBLE);
        // Exactly two list requests are made. Unlike an empty first page, an empty later page
        // keeps the screen open and the twenty rows stay.
        assertEquals(2, standin.requests("admin/getInformationList").size());
        assertFalse(list.isFinishing());
        assertEquals(20, items.getAdapter().getItemCount());
    }

    @Test
    public void aCurrentAffairsItemOpensItsBookAtTheChapter() throws Exception {
        WSCurrentAffairsActivity activity = Robolectric.buildActivity(WSCurrentAffairsActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.webView);
        // The page URL is built from the signed-in session's token together with the android app
        // type.
        assertEquals("https://api.example.com/nextexam?tokenId=tok_0123456789abcdef&appType=android",
                shadowOf(page).getLastLoadedUrl());

        // The bridge is looked up by the name it was registered under. Its class may not be
        // public, so the method is found and called by reflection with setAccessible.
        Object bridge = shadowOf(page).getJavascriptInterface("JSInterface");
        Method open = bridge.getClass().getMethod("openCurrentAffairs", String.class, String.class);
        open.setAccessible(true);
        // The second argument, "12", comes back as the chapter's name and its index 1 in the
        // book's extras.
        open.invoke(bridge, "101", "12");
        // The book opens only once its answer is handled; peek waits without consuming the intent
        // that get then takes.
        until("book opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookContentActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("101", book.getStringExtra("book id"));
        assertEquals("Laws of Motion", book.getStringExtra("chapterName"));
        assertEquals(1, book.getIntExtra("selectedChapter", -1));
    }

    @Test
    public void returningToCurrentAffairsKeepsTheLoadedPage() {
        // The connectivity broadcast the system keeps and gives each receiver as it registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ActivityController<WSCurrentAffairsActivity> screen = Robolectric.buildActivity(WSCurrentAffairsActivity.class).setup();
        WebView page = screen.get().findViewById(R.id.webView);
        // the first load ends
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        // A pause and resume must not show the progress bar again for a page that has already
        // loaded.
        screen.pause().resume();
        assertEquals(View.GONE, screen.get().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void refreshingCurrentAffairsListsTheSeededItems() {
        // as the dashboard's tile opens it
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), WSCurrentAffairsActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        WSCurrentAffairsActivity activity = Robolectric.buildActivity(WSCurrentAffairsActivity.class, tile).setup().get();
        // the refresh item of the screen's action bar
        assertTrue(activity.getSupportActionBar().isShowing());
        View refresh = activity.findViewById(101);
        // isShown requires every ancestor to be visible, so this proves the refresh item is really
        // on screen before it is clicked.
        assertTrue(refresh.isShown());
        refresh.performClick();

        RecyclerView items = activity.findViewById(R.id.currentAffairsRecyclerView);
        // The adapter stays null until the first answer, so the condition checks it before
        // counting the ten rows.
        until("items", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 10);
        assertEquals("currentaffairs", standin.lastRequest("wonderpublish/getindependentResourcDetails").param("pageType"));
        assertEquals("Current Affairs - June 2025, Week 1", text(row(items, 0), R.id.resTitle));
        assertEquals("07-Jun-2025", text(row(items, 0), R.id.createdDate));
        // With items listed, the coming-soon text stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.comingSoonTxt).getVisibility());
    }

    @Test
    public void aTappedCurrentAffairsItemOpensItsOwnPageAndIsNoLongerNew() {
        // the seeded user, told by push of the first item; the dashboard's tile, then the bar's refresh
        SignedIn.start();
        // The push is delivered through the service's onMessageReceived and names item 701; the
        // first row then carries the new label.
        Robolectric.buildService(WSFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("fcm")
                .addData("messageType", "resourceUpdated").addData("resType", "currentaffairs").addData("resId", "701")
                .addData("bookId", "-1").build());
        WSCurrentAffairsActivity activity = currentAffairsFromTheLanding();
        RecyclerView items = activity.findViewById(R.id.currentAffairsRecyclerView);
        until("items", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 10);
        assertEquals(View.VISIBLE, row(items, 0).findViewById(R.id.label).getVisibility());

        // Opening the first row shows its own page and clears its label. The third row then opens
        // its own page, not the first row's.
        assertTrue(readerPage(activity, row(items, 0)).contains("The monsoon reached the Kerala coast"));
        assertEquals(View.GONE, row(items, 0).findViewById(R.id.label).getVisibility());
        assertTrue(readerPage(activity, row(items, 2)).contains("A weather satellite was placed in orbit"));
    }

    /** Current affairs as the signed-in user opens it: the landing's dashboard tile, then the bar's refresh. */
    private static WSCurrentAffairsActivity currentAffairsFromTheLanding() {
        WSLandingActivity landing = Robolectric.buildActivity(WSLandingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WSLandingActivity.class)).setup().get();
        ((TabLayout) landing.findViewById(R.id.bottom_navigation_tabLayout)).getTabAt(1).select();
        until("the dashboard", () -> landing.findViewById(R.id.layout_current_affairs) != null);
        landing.findViewById(R.id.layout_current_affairs).performClick();
        // The current affairs screen is built from the intent the tile started, then refreshed
        // through the bar item.
        WSCurrentAffairsActivity activity = Robolectric.buildActivity(WSCurrentAffairsActivity.class,
                shadowOf(landing).getNextStartedActivity()).setup().get();
        activity.findViewById(101).performClick();
        return activity;
    }

    /** The page the reader shows for a tapped row. */
    private String readerPage(WSCurrentAffairsActivity list, View row) {
        // The click records a reader intent; the reader is built from it and its HTML returned
        // once loadDataWithBaseURL has run.
        row.performClick();
        Intent read = shadowOf(list).getNextStartedActivity();
        assertEquals(ReadChapterActivity.class.getName(), read.getComponent().getClassName());
        WebView page = Robolectric.buildActivity(ReadChapterActivity.class, read).setup().get().findViewById(R.id.readerWebView);
        until("page shown", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aResourcePageLoadsForTheSignedInUserAndReturnsHome() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WSResourceWebview.class).putExtra("Resource", "notes");
        WSResourceWebview activity = Robolectric.buildActivity(WSResourceWebview.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.webView);
        assertEquals("https://api.example.com/notes?tokenId=tok_0123456789abcdef&appType=android",
                shadowOf(page).getLastLoadedUrl());

        // backToHome is reached through the bridge in the same reflective way as
        // openCurrentAffairs above.
        Object bridge = shadowOf(page).getJavascriptInterface("JSInterface");
        Method home = bridge.getClass().getMethod("backToHome");
        home.setAccessible(true);
        home.invoke(bridge);
        // Going home ends the screen with RESULT_OK and asks the caller, through NAVIGATE_SCREEN,
        // to show "Home".
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Home", shadowOf(activity).getResultIntent().getStringExtra("NAVIGATE_SCREEN"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void returningToAResourcePageKeepsTheLoadedPage() {
        // The connectivity broadcast the system keeps and gives each receiver as it registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WSResourceWebview.class).putExtra("Resource", "notes");
        ActivityController<WSResourceWebview> screen = Robolectric.buildActivity(WSResourceWebview.class, intent).setup();
        WebView page = screen.get().findViewById(R.id.webView);
        // the first load ends
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        // As with current affairs, a resume after the finished first load keeps the progress bar
        // hidden.
        screen.pause().resume();
        assertEquals(View.GONE, screen.get().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void scrollingCurrentAffairsToItsEndListsTheNextPageUntilTheStoreEnds() {
        // the seeded user, from the landing: the dashboard's tile, then the bar's refresh
        SignedIn.start();
        WSCurrentAffairsActivity activity = currentAffairsFromTheLanding();
        RecyclerView items = activity.findViewById(R.id.currentAffairsRecyclerView);
        View updating = activity.findViewById(R.id.resourceUpdateView);
        // Rows must be laid out as well as counted, otherwise scrollBy below has nothing to move.
        until("the first page", () -> items.getAdapter() != null && items.getAdapter().getItemCount() == 10
                && items.getChildCount() > 0);
        // The update view stays hidden while no page is being fetched.
        assertEquals(View.GONE, updating.getVisibility());

        // the store's twelve items: the next page holds the last two
        items.scrollBy(0, 100_000);
        until("the next page", () -> items.getAdapter().getItemCount() == 12);
        // The second request starts at offset 10, just after the first page's ten items.
        assertEquals("10", standin.lastRequest("wonderpublish/getindependentResourcDetails").param("start"));
        // Row 9 is still the last item of the first page, and rows 10 and 11 are the two new ones.
        assertEquals("Current Affairs - July 2025, Week 2", text(row(items, 9), R.id.resTitle));
        assertEquals("Awards and Honours: July 2025", text(row(items, 10), R.id.resTitle));
        assertEquals("19-Jul-2025", text(row(items, 11), R.id.createdDate));

        // all of the store is listed: scrolling on asks nothing more
        items.scrollBy(0, 100_000);
        assertEquals(View.GONE, updating.getVisibility());
        // The first page and the page at offset 10 are the only two requests; the second scroll
        // asks nothing once all twelve are listed.
        assertEquals(2, standin.requests("wonderpublish/getindependentResourcDetails").size());
    }
}
