/*
 * Robolectric tests that start LibraryActivity against the StandinServer rule and drive it through
 * its views. They cover the owned-books grid and its sort spinner, the tests tab, the My content
 * book and chapter spinners with their resource rows, the empty state and removing a book. Each
 * test starts from the sign-in in signIn, then opens the screen through open or builds it
 * directly. It waits with until for asynchronous loads before asserting on rows, started intents,
 * toasts or the requests the server rule recorded. Tests that need a different server answer call
 * standin.answer before the screen opens.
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

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.LibraryScreens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** My library (the dashboard's "My library" tile), removing a book from it and the test series in it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

    /**
     * The tests read back recorded requests through lastRequest and requests, and replace the
     * canned answers with answer.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Set by open, or by a test that builds the activity itself; title, tapAudioOf and the other
     * helpers read views from it, so they must run after it is set.
     */
    private LibraryActivity activity;
    /**
     * The owned-books RecyclerView found by open; it stays unset in the test that builds the
     * activity without open, and that test does not use it.
     */
    private RecyclerView grid;

    /**
     * Runs before every test, so each opened screen has a signed-in user.
     */
    @Before
    public void signIn() {
        LibraryScreens.signedIn();
    }

    /**
     * Builds LibraryActivity through create, start and resume with Type set to new_ui, then caches
     * the grid; any standin.answer override must come before this call.
     */
    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class).putExtra("Type", "new_ui");
        activity = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.EbookRecyclerView);
    }

    /**
     * Reads the booknametextlibrary text of the grid row at a position; the sort tests use it to
     * check order.
     */
    private String title(int position) {
        return text(row(grid, position), R.id.booknametextlibrary);
    }

    @Test
    public void aRegisteredTestIsListedApartFromTheBooksAndAnUpcomingOneLeadsToRegistration() {
        // The library as the older screens open it (no "Type"); the user registered for the first seeded mock.
        activity = Robolectric.buildActivity(LibraryActivity.class, new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class)).setup().get();
        // Waits for the tab layout to become visible before selecting tab index 1, which switches
        // the screen to the test sections.
        TabLayout tabs = activity.findViewById(R.id.libraryTabLayout);
        until("the books and tests tabs", () -> tabs.getVisibility() == View.VISIBLE);
        tabs.getTabAt(1).select();
        RecyclerView sections = activity.findViewById(R.id.homeRecyclerView);
        // Two section rows are expected: REGISTERED at position 0 and UPCOMING TESTS at position
        // 1, each with its own nested itemRecyclerView.
        until("registered and upcoming tests", () -> sections.getAdapter() != null && sections.getAdapter().getItemCount() == 2);
        assertEquals("REGISTERED", text(row(sections, 0), R.id.categoryTitleTxt));
        // row is applied twice: first to get the section row, then to get the first item of that
        // section's inner list.
        View registered = row(row(sections, 0).findViewById(R.id.itemRecyclerView), 0);
        assertEquals("All India Mock 1", text(registered, R.id.examNameTxt));
        assertEquals("75", text(registered, R.id.questionCountTxt));
        assertEquals("Eng & Hin", text(registered, R.id.languageTxt));
        assertEquals("2099-01-10", text(registered, R.id.dateTxt));

        assertEquals("UPCOMING TESTS", text(row(sections, 1), R.id.categoryTitleTxt));
        View upcoming = row(row(sections, 1).findViewById(R.id.itemRecyclerView), 0);
        assertEquals("All India Mock 2", text(upcoming, R.id.examNameTxt));
        // Tapping start on an upcoming test must start WSBookDetailsActivity for that test's id,
        // 302, with isTest set to true.
        upcoming.findViewById(R.id.startTestBtn).performClick();
        // peek leaves the intent queued, so the getNextStartedActivity that follows still returns
        // it.
        until("the test's page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(WSBookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("302", details.getStringExtra("bookId"));
        assertTrue(details.getBooleanExtra("isTest", false));
    }

    @Test
    public void myLibraryListsTheOwnedBooksAndSortsThem() {
        open();
        // Two owned books are expected, and the first load must call getUsersBooks with mode set
        // to refresh.
        until("library", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        assertEquals("refresh", standin.lastRequest("wsLibrary/getUsersBooks").param("mode"));

        // The listener is called directly with a position instead of selecting through the
        // spinner's UI.
        AdapterView<?> sort = activity.findViewById(R.id.sortSpinner);
        until("sort ready", () -> sort.getOnItemSelectedListener() != null);
        // Position 2 puts Chemistry first and position 3 reverses the order, as the assertions
        // below show.
        sort.getOnItemSelectedListener().onItemSelected(sort, null, 2, 2);
        assertEquals("Chemistry Class 11", title(0));
        assertEquals("Physics Class 11", title(1));
        sort.getOnItemSelectedListener().onItemSelected(sort, null, 3, 3);
        assertEquals("Physics Class 11", title(0));
        assertEquals("Chemistry Class 11", title(1));

        // After sort position 3, row 0 is Physics, so its card opens NewChaptersListActivity with
        // a serializable library book whose id is 101.
        row(grid, 0).findViewById(R.id.placeHolderCardView).performClick();
        Intent chapters = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewChaptersListActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("101", ((WonderBook) chapters.getSerializableExtra("library book")).getID());
    }

    @Test
    public void theBooksLastReadComeFirst() {
        // the seeded user read Physics, then Chemistry
        open();
        until("library", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // The last-read list is filled asynchronously after the library loads, so the test waits
        // for book 102 to appear in it before sorting.
        WonderPrefs prefs = WonderPrefs.getInstance(RuntimeEnvironment.getApplication());
        until("the books last read", () -> String.valueOf(prefs.getUserLastReadBooks()).contains("102"));

        AdapterView<?> sort = activity.findViewById(R.id.sortSpinner);
        until("sort ready", () -> sort.getOnItemSelectedListener() != null);
        // Sort position 1 orders by last read: Chemistry, book 102, was read last and so comes
        // before Physics.
        sort.getOnItemSelectedListener().onItemSelected(sort, null, 1, 1);
        assertEquals("Chemistry Class 11", title(0));
        assertEquals("Physics Class 11", title(1));
    }

    @Test
    public void myContentListsTheResourcesOfTheChosenBookAndChapter() {
        AdapterView<?> chapters = myContentOfPhysics();
        // Spinner position 2 holds the Laws of Motion chapter; the test then selects position 1 to
        // load that chapter's resources.
        assertEquals("Laws of Motion", chapters.getItemAtPosition(2));

        // Selecting chapter position 1 fills myContentRecyclerView; the content body must become
        // visible and show the resource Speed and Velocity.
        chapters.getOnItemSelectedListener().onItemSelected(chapters, null, 1, 1);
        RecyclerView content = activity.findViewById(R.id.myContentRecyclerView);
        until("chapter content", () -> content.getAdapter() != null && content.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lltMyContentBody).getVisibility());
        assertTrue(shows(activity, "Speed and Velocity"));
    }

    @Test
    public void listenNowOnAVideoOfTheCustomPlayerOpensThePlayerOnThatVideo() {
        AdapterView<?> chapters = myContentOfPhysics();
        chapters.getOnItemSelectedListener().onItemSelected(chapters, null, 1, 1);
        // The LISTEN NOW label is taken as the sign that the content rows are bound, so tapAudioOf
        // can find them.
        until("chapter content", () -> shows(activity, "LISTEN NOW"));
        tapAudioOf("Speed and Velocity");

        until("the player", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets both the bare resource link and a full watch URL whose v parameter is
        // that link.
        assertEquals("Xq1vV9cYx3Q", player.getStringExtra("resLink"));
        assertEquals("http://www.youtube.com/watch?v=Xq1vV9cYx3Q", player.getStringExtra("videoUrl"));
    }

    /** Taps the audio label of My content's row for the resource named. */
    private void tapAudioOf(String name) {
        RecyclerView content = activity.findViewById(R.id.myContentRecyclerView);
        // Only rows currently laid out as children are scanned; rows without feedInfoTxt are
        // skipped, and every matching row is clicked, not just the first.
        for (int i = 0; i < content.getChildCount(); i++) {
            View row = content.getChildAt(i);
            if (row.findViewById(R.id.feedInfoTxt) != null && text(row, R.id.feedInfoTxt).contains(name)) {
                row.findViewById(R.id.feedSecondaryActivityNameTxt).performClick();
            }
        }
    }

    @Test
    public void myContentShowsResourcesWithANullStartDateOrNoVideoPlayer() throws Exception {
        JSONArray results;
        // Loads the chapter fixture from test resources and takes the first chapter's
        // defaultResources array, which the test edits and serves as the chapterDetails answer.
        try (InputStream in = getClass().getResourceAsStream("/standin/chapters-101.json")) {
            results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("jsonChapterDetails").getJSONObject(0).getJSONArray("defaultResources");
        }
        // Index 1 is treated as the video and index 2 as the quiz; a copy of the video is appended
        // with id 510, name Vectors and a testStartDate of the string null.
        JSONObject video = results.getJSONObject(1), quiz = results.getJSONObject(2);
        results.put(new JSONObject(video.toString()).put("id", "510").put("resName", "Vectors").put("testStartDate", "null"));
        // The original video loses its videoPlayer field and gets a start date with # separators,
        // and the quiz gets null start and end dates; all three resources must still be listed.
        video.remove("videoPlayer");
        video.put("testStartDate", "2020-01-01T10#00#00Z");
        quiz.put("testStartDate", "null").put("testEndDate", "null");
        // Overrides the chapterDetails answer before the screen opens, with the edited results and
        // an empty seenResouces value.
        standin.answer("api/chapterDetails", new JSONObject().put("results", results).put("seenResouces", "").toString());
        AdapterView<?> chapters = myContentOfPhysics();
        chapters.getOnItemSelectedListener().onItemSelected(chapters, null, 1, 1);
        until("chapter content", () -> shows(activity, "Speed and Velocity") && shows(activity, "Motion Quiz") && shows(activity, "Vectors"));
    }

    @Test
    public void aTappedNoteOpensInTheReader() throws Exception {
        JSONArray results;
        try (InputStream in = getClass().getResourceAsStream("/standin/chapters-101.json")) {
            results = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("jsonChapterDetails").getJSONObject(0).getJSONArray("defaultResources");
        }
        // Appends a copy of resource 0 with id 512 and a URL-encoded name; the row is expected to
        // show it decoded as Motion Summary.
        results.put(new JSONObject(results.getJSONObject(0).toString()).put("id", "512").put("resName", "Motion%20Summary"));
        standin.answer("api/chapterDetails", new JSONObject().put("results", results).put("seenResouces", "").toString());
        AdapterView<?> chapters = myContentOfPhysics();
        chapters.getOnItemSelectedListener().onItemSelected(chapters, null, 1, 1);
        RecyclerView content = activity.findViewById(R.id.myContentRecyclerView);
        until("chapter content", () -> shows(activity, "Motion Summary"));
        for (int i = 0; i < content.getChildCount(); i++) {
            View row = content.getChildAt(i);
            // The containerLayout check skips children without that layout before the row's text
            // is read.
            if (row.findViewById(R.id.containerLayout) != null && text(row, R.id.feedInfoTxt).contains("Motion Summary")) {
                row.findViewById(R.id.containerLayout).performClick();
            }
        }
        // The test does not wait here, so the click must start ReadChapterActivity at once, with
        // the resource id and selectedReadSection 1.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadChapterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("512", reader.getStringExtra("id"));
        assertEquals(1, reader.getIntExtra("selectedReadSection", -1));
    }

    @Test
    public void aLibraryThatDoesNotLoadShowsTheEmptyState() {
        // A 500 from getUsersBooks must lead to the empty layout with the generic error text, and
        // the grid must be hidden.
        standin.answer("wsLibrary/getUsersBooks", 500, "{}");
        open();
        View empty = activity.findViewById(R.id.Emptylayout);
        until("empty state", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Something went wrong, Please try again.",
                ((TextView) activity.findViewById(R.id.libemptytextview)).getText().toString());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void aFreeBookIsRemovedAfterConfirmationAndAPaidOneOffersNoRemoval() {
        open();
        until("library", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // The order after loading is not fixed, so the free book's row is found by title,
        // Chemistry; the other, paid book's menu icon must be hidden.
        int free = title(0).startsWith("Chemistry") ? 0 : 1;
        assertEquals(View.GONE, row(grid, 1 - free).findViewById(R.id.imageViewMenu).getVisibility());

        row(grid, free).findViewById(R.id.imageViewMenu).performClick();
        // The row's menu icon shows a PopupMenu; its delete item is fired through the shadow's
        // listener, then the positive button of the confirmation dialog sends the removal.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_delete));
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        until("book removed", () -> shows(activity, "Book has been deleted successfully."));
        // The removal request carries book 102, and the reloaded library drops to one row,
        // Physics.
        assertEquals("102", standin.lastRequest("log/removeBookFromLibrary").param("bookId"));
        until("library reloaded", () -> grid.getAdapter().getItemCount() == 1);
        assertEquals("Physics Class 11", title(0));
    }

    @Test
    public void aRemovalTheServerRefusesKeepsTheBook() {
        standin.answer("log/removeBookFromLibrary", 500, "{}");
        open();
        until("library", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // Opens the delete dialog directly for the first book in mLibraryBookList instead of going
        // through the row menu.
        activity.showDeleteAlertDialog(activity.mLibraryBookList.get(0));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("refusal shown", () -> ShadowToast.getLatestToast() != null);
        // After the refused removal, the toast shows, the progress dialog is closed, getUsersBooks
        // was called only once so there was no reload, and both books remain.
        assertEquals("Server error! please try after some time.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(1, standin.requests("wsLibrary/getUsersBooks").size());
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    /** Opens My content and picks Physics Class 11; gives the chapter spinner, its three rows loaded. */
    private AdapterView<?> myContentOfPhysics() {
        // Opens the library, switches to My content and picks Physics in the books spinner by
        // searching from position 1 upward; position 0 is never checked, and Physics Class 11 must
        // be present from position 1 on.
        open();
        until("library", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        activity.findViewById(R.id.TxtMyContent).performClick();
        AdapterView<?> books = activity.findViewById(R.id.booksSpinner);
        until("books to choose", () -> books.getOnItemSelectedListener() != null);
        int physics = 1;
        while (!books.getItemAtPosition(physics).equals("Physics Class 11")) {
            physics++;
        }
        books.getOnItemSelectedListener().onItemSelected(books, null, physics, physics);
        AdapterView<?> chapters = activity.findViewById(R.id.typeSpinner);
        // Waits for exactly three chapter rows and a listener, so callers can select a chapter by
        // position.
        until("chapters to choose", () -> chapters.getCount() == 3 && chapters.getOnItemSelectedListener() != null);
        return chapters;
    }
}
