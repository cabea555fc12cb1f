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
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.MediaTestSupport;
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

/** D2 institute books: a batch's books, currently reading, the waiting list and returning a book. */
@RunWith(RobolectricTestRunner.class)
public class InstituteLibraryTest {

    private static final String BIOLOGY = "{\"id\":\"301\",\"title\":\"Biology Class 12\",\"publisher\":\"Acme Learning\","
            + "\"coverImage\":\"bio12.jpg\",\"batchId\":\"51\",\"instituteId\":\"5\",\"price\":\"0\",\"bookType\":\"eBook\"";

    @Rule
    public final StandinServer standin = new StandinServer();

    private LibraryActivity activity;
    private RecyclerView grid;

    @Before
    public void oneBatchOfOneInstitute() {
        LibraryScreens.signedIn();
        standin.answer("wsLibrary/getInstitutesForUser", "{\"institutes\":[{\"id\":\"5\",\"batchId\":\"51\","
                + "\"name\":\"Acme Institute\",\"batchName\":\"Default\",\"fullLibraryView\":\"true\"}]}");
        standin.answer("wsLibrary/getPaginatedInstituteBooks", "{\"status\":\"OK\",\"books\":[" + BIOLOGY + "}],"
                + "\"lastReadBooksForInstitute\":[{\"bookId\":\"302\",\"bookTitle\":\"History Class 12\","
                + "\"subject\":\"History\",\"coverImage\":\"h12.jpg\",\"batchId\":\"51\",\"instituteId\":\"5\"}]}");
    }

    /** The institute tile of the dashboard; the batch's first page has books rows. */
    private void open(int books) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class)
                .putExtra("Type", "new_ui").putExtra("NavigateMyInstitute", true).putExtra("InstitutionId", "5")
                .putExtra("InstitutionBatchId", "51").putExtra("InstitutionName", "Acme Institute");
        activity = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.EbookRecyclerView_inst_all_books);
        until("batch books", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == books);
    }

    private void tapBiology() {
        row(grid, 1).findViewById(R.id.placeHolderCardView).performClick();
    }

    private void tapSheetButton() {
        activity.findViewById(R.id.dialog_button_positive).performClick();
    }

    @Test
    public void aBatchBookIsAddedToCurrentlyReading() {
        open(2);
        assertEquals("51", standin.lastRequest("wsLibrary/getPaginatedInstituteBooks").param("batchId"));
        assertEquals("History Class 12", text(row(grid, 0), R.id.booknametextlibrary));
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.layout_reading).getVisibility());

        standin.answer("wsLibrary/addBookToUserByUser", "{\"status\":\"OK\",\"message\":\"added\"}");
        tapBiology();
        until("added sheet", () -> shows(activity, "Your Book has been added to Your Currently Reading"));
        assertEquals("301", standin.lastRequest("wsLibrary/addBookToUserByUser").param("bookId"));
        assertEquals("51", standin.lastRequest("wsLibrary/addBookToUserByUser").param("batchId"));

        tapSheetButton();
        until("chapter list", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chapters = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewChaptersListActivity.class.getName(), chapters.getComponent().getClassName());
        assertEquals("301", chapters.getStringExtra("book id"));
        assertEquals("301", standin.lastRequest("api/eBookDtlForApp").param("bookId"));
    }

    @Test
    public void withNoLicenceLeftTheBookJoinsTheWaitingList() {
        standin.answer("wsLibrary/addBookToUserByUser", "{\"status\":\"OK\",\"message\":\"No license left\"}");
        standin.answer("wsLibrary/checkBookQueueValidity", "{\"message\":\"addToQueue\",\"queuePosition\":\"3\"}");
        standin.answer("wsLibrary/addInstituteBookToUserQueue", "{\"status\":\"OK\"}");
        open(2);
        tapBiology();
        until("queue offer", () -> shows(activity, "Your waiting number #3"));
        tapSheetButton();
        until("queued", () -> shows(activity, "Your Book is added to the Waiting list."));
        assertEquals("301", standin.lastRequest("wsLibrary/addInstituteBookToUserQueue").param("bookId"));

        tapSheetButton();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WSMyQueueActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aBookBeingReadIsReturned() {
        standin.answer("wsLibrary/returnBookFromUser", "{\"status\":\"ok\"}");
        open(2);
        row(grid, 0).findViewById(R.id.imageViewMenuReturn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_return));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("returned", () -> shows(activity, "successfully returned"));
        assertEquals("302", standin.lastRequest("wsLibrary/returnBookFromUser").param("bookId"));
        assertEquals("51", standin.lastRequest("wsLibrary/returnBookFromUser").param("batchId"));
    }

    @Test
    public void aBatchWithTabsListsPaidAndFreeBooksApart() {
        standin.answer("wsLibrary/getPaginatedInstituteBooks", "{\"status\":\"OK\",\"books\":[" + BIOLOGY
                + ",\"showtabs\":\"true\"}],\"lastReadBooksForInstitute\":\"null\"}");
        standin.answer("wsLibrary/getPaginatedInstituteBooksNew", "{\"status\":\"OK\",\"books\":[{\"id\":\"310\","
                + "\"title\":\"Genetics Guide\",\"price\":\"199\"}]}");
        open(1);
        RecyclerView paid = activity.findViewById(R.id.recyclerView_paid_books);
        until("paid tab", () -> paid.getAdapter() != null && paid.getAdapter().getItemCount() == 1);
        assertEquals("paid", standin.lastRequest("wsLibrary/getPaginatedInstituteBooksNew").param("type"));
        assertEquals("Genetics Guide", text(row(paid, 0), R.id.booknametextlibrary));

        standin.answer("wsLibrary/getPaginatedInstituteBooksNew", "{\"status\":\"OK\",\"books\":[{\"id\":\"311\","
                + "\"title\":\"Botany Notes\",\"price\":\"0\"},{\"id\":\"312\",\"title\":\"Zoology Notes\",\"price\":\"0\"}]}");
        activity.findViewById(R.id.layout_free_book).performClick();
        RecyclerView free = activity.findViewById(R.id.recyclerView_free_books);
        until("free tab", () -> free.getAdapter() != null && free.getAdapter().getItemCount() == 2);
        assertEquals("free", standin.lastRequest("wsLibrary/getPaginatedInstituteBooksNew").param("type"));
        assertEquals(View.GONE, paid.getVisibility());
    }

    @Test
    public void anInstituteLookupThatFailsShowsTheEmptyState() {
        standin.answer("wsLibrary/getInstitutesForUser", 500, "{}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LibraryActivity.class)
                .putExtra("Type", "new_ui").putExtra("NavigateMyInstitute", true).putExtra("InstitutionId", "5")
                .putExtra("InstitutionBatchId", "51").putExtra("InstitutionName", "Acme Institute");
        activity = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        until("empty state", () -> activity.findViewById(R.id.Emptylayout).getVisibility() == View.VISIBLE);
        assertEquals("Server error! please try after some time.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.institute_spinner).getVisibility());
        assertEquals(0, standin.requests("wsLibrary/getPaginatedInstituteBooks").size());
    }
}
