/*
 * Robolectric tests of the institute library screens against the standin server. They open
 * LibraryActivity for the institute's default batch and also open InstituteActivity. open() must
 * run before shown(), tap() or tapSheetButton(), since it sets the activity and grid fields they
 * read. shown(n) is the waiting point: it holds until the grid lists three books and exactly the
 * first n carry the reading marker. A test can therefore see a borrow as the marked count going up
 * and a return as it going down. Sheet and dialog buttons are clicked directly, and their messages
 * are checked with shows().
 */
package com.mellevo.wonderpublish.views.activity;

import static com.mellevo.wonderpublish.views.LibraryScreens.row;
import static com.mellevo.wonderpublish.views.LibraryScreens.shows;
import static com.mellevo.wonderpublish.views.LibraryScreens.text;
import static com.mellevo.wonderpublish.MediaTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.LibraryScreens;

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

/**
 * Institute books, as the seeded user's institute tile opens them: the default batch lends Physics (its one
 * licence with the user), the JEE mocks (two licences) and Mathematics (its one licence out, one student waiting).
 */
@RunWith(RobolectricTestRunner.class)
public class InstituteLibraryTest {

    /**
     * As a JUnit rule the standin server surrounds each test. Tests read the app's requests from
     * it and set a failing answer for one endpoint.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Both fields stay null until open() assigns them.
     */
    private LibraryActivity activity;
    private RecyclerView grid;

    @Before
    public void signIn() {
        // Signs in the seeded user before each test, since the institute tile belongs to that
        // user.
        LibraryScreens.signedIn();
    }

    /** The institute's tile of the dashboard, for its default batch. */
    private void open() {
        // The extras a dashboard's institute tile sends: new-UI type, the navigate flag, the
        // institution id, the batch id and the institution name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class)
                .putExtra("Type", "new_ui").putExtra("NavigateMyInstitute", true).putExtra("InstitutionId", "5")
                .putExtra("InstitutionBatchId", "51").putExtra("InstitutionName", "Acme Institute");
        activity = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        // The grid of all of the batch's books, which shown() and tap() read.
        grid = activity.findViewById(R.id.EbookRecyclerView_inst_all_books);
    }

    /** Waits until the grid shows the batch's three books, the first `reading` of them marked as the user's reads. */
    private void shown(int reading) {
        // Checks row i's reading marker against i < reading. For reading = 2, rows 0 and 1 must
        // show it and row 2 must not, otherwise the wait goes on.
        until("the batch's books", () -> {
            // The adapter is missing until the batch's books arrive, and a partial list is not yet
            // the batch.
            if (grid.getAdapter() == null || grid.getAdapter().getItemCount() != 3) {
                return false;
            }
            for (int i = 0; i < 3; i++) {
                if ((row(grid, i).findViewById(R.id.layout_reading).getVisibility() == View.VISIBLE) != i < reading) {
                    return false;
                }
            }
            return true;
        });
    }

    private void tap(int position) {
        // The click goes to the row's card view, which carries the listener, not to the row
        // itself.
        row(grid, position).findViewById(R.id.placeHolderCardView).performClick();
    }

    private void tapSheetButton() {
        // The positive button of the bottom sheet that is part of the activity's own layout.
        activity.findViewById(R.id.dialog_button_positive).performClick();
    }

    @Test
    public void aBatchBookIsAddedToCurrentlyReadingAndOpened() {
        open();
        // At the start only Physics, in row 0, is marked as the user's read.
        shown(1);
        assertEquals("Physics Class 11", text(row(grid, 0), R.id.booknametextlibrary));
        assertEquals("JEE Main Mock Tests", text(row(grid, 1), R.id.booknametextlibrary));

        // Row 1 is the JEE mocks, with licences free, so a tap borrows it.
        tap(1);
        until("added sheet", () -> shows(activity, "Your Book has been added to Your Currently Reading"));
        // The borrow request names the batch the screen was opened for.
        assertEquals("51", standin.lastRequest("wsLibrary/addBookToUserByUser").param("batchId"));
        // After the borrow the first two rows are marked.
        shown(2);

        // The added sheet's button goes on to the chapter list of the borrowed book.
        tapSheetButton();
        until("chapter list", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chapters = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewChaptersListActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("103", chapters.getStringExtra("book id"));
    }

    @Test
    public void withNoLicenceLeftTheBookJoinsTheWaitingListBehindTheStudentBefore() {
        open();
        shown(1);
        // Row 2 is Mathematics, whose only licence is out.
        tap(2);
        // The offer names place #2 because one student already waits.
        until("queue offer", () -> shows(activity, "Your waiting number #2"));
        tapSheetButton();
        until("queued", () -> shows(activity, "Your Book is added to the Waiting list."));

        // After queuing, the same sheet button leads to the user's queue screen.
        tapSheetButton();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WSMyQueueActivity.class.getName(), next.getComponent().getClassName());
        WSMyQueueActivity queue = Robolectric.buildActivity(WSMyQueueActivity.class, next).setup().get();
        RecyclerView list = queue.findViewById(R.id.my_queue_recyclerView);
        // The queue screen's list is awaited until it holds three entries.
        until("the waiting list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aReturnedBookFreesItsLicence() {
        open();
        shown(1);
        // Opens the row's menu, whose item is then fired through the shadow's listener, since a
        // popup cannot be tapped in Robolectric.
        row(grid, 0).findViewById(R.id.imageViewMenuReturn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_return));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("returned", () -> shows(activity, "successfully returned"));
        // With Physics returned, no row carries the reading marker.
        shown(0);

        // The freed licence lets the same book be borrowed again at once.
        tap(0);
        until("borrowed again", () -> shows(activity, "Your Book has been added to Your Currently Reading"));
        assertEquals("101", standin.lastRequest("wsLibrary/addBookToUserByUser").param("bookId"));
    }

    @Test
    public void aClassWithTabsListsPaidAndFreeBooksApart() {
        open();
        shown(1);
        AdapterView<?> classes = activity.findViewById(R.id.institute_spinner);
        // Waits for the class spinner to have a listener and three classes before a selection is
        // made.
        until("the classes", () -> classes.getOnItemSelectedListener() != null && classes.getCount() == 3);
        assertEquals("Class 12 Science", classes.getItemAtPosition(2).toString());
        // Calls the listener directly for position 2 with id 2, the class that has paid and free
        // tabs.
        classes.getOnItemSelectedListener().onItemSelected(classes, null, 2, 2);

        RecyclerView paid = activity.findViewById(R.id.recyclerView_paid_books);
        until("paid tab", () -> paid.getAdapter() != null && paid.getAdapter().getItemCount() == 2);
        assertEquals("Mathematics Class 12 Practice MCQs", text(row(paid, 0), R.id.booknametextlibrary));
        // Switching to the free tab must hide the paid list and fill the free one.
        activity.findViewById(R.id.layout_free_book).performClick();
        RecyclerView free = activity.findViewById(R.id.recyclerView_free_books);
        until("free tab", () -> free.getAdapter() != null && free.getAdapter().getItemCount() == 1);
        assertEquals("Chemistry Class 11", text(row(free, 0), R.id.booknametextlibrary));
        assertEquals(View.GONE, paid.getVisibility());
    }

    @Test
    public void theInstituteScreenListsTheBatchsBooks() {
        // InstituteActivity is given the batch id as its InstitutionId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstituteActivity.class)
                .putExtra("InstitutionId", "51").putExtra("InstitutionName", "Acme Institute");
        InstituteActivity institute = Robolectric.buildActivity(InstituteActivity.class, intent).setup().get();
        RecyclerView books = institute.findViewById(R.id.EbookRecyclerView);
        until("the batch's answer", () -> books.getAdapter() != null);
        // The batch's answer lists two books on this screen.
        assertEquals(2, books.getAdapter().getItemCount());
        assertEquals("JEE Main Mock Tests", text(row(books, 0), R.id.booknametextlibrary));
    }

    @Test
    public void theInstituteScreenRaisesTheSheetForAReturnedBook() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InstituteActivity.class)
                .putExtra("InstitutionId", "51").putExtra("InstitutionName", "Acme Institute");
        InstituteActivity institute = Robolectric.buildActivity(InstituteActivity.class, intent).setup().get();
        RecyclerView reads = institute.findViewById(R.id.recentRead_RecyclerView);
        // The user's current reads on this screen hold one book.
        until("the user's reads", () -> reads.getAdapter() != null && reads.getAdapter().getItemCount() == 1);
        row(reads, 0).findViewById(R.id.imageViewMenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_return));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("returned", () -> shows(institute, "successfully returned"));
        // After the return, the book-operation bottom sheet must be raised to expanded.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED,
                BottomSheetBehavior.from(institute.findViewById(R.id.bottom_sheet_book_operation)).getState());
    }

    @Test
    public void anInstituteLookupThatFailsShowsTheEmptyState() {
        // A 500 answer for the institutes lookup is set before the screen opens.
        standin.answer("wsLibrary/getInstitutesForUser", 500, "{}");
        open();
        until("empty state", () -> activity.findViewById(R.id.Emptylayout).getVisibility() == View.VISIBLE);
        assertEquals("Server error! please try after some time.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.institute_spinner).getVisibility());
        // With no institute known, the screen must not ask for the institute's books at all.
        assertEquals(0, standin.requests("wsLibrary/getPaginatedInstituteBooks").size());
    }
}
