/*
 * Drives WSMyQueueActivity under Robolectric against the seeded data of the StandinServer rule.
 * The test signs in, waits for the two queued books and then uses the first row's popup menu to
 * leave the queue. It checks three things in order: the removal message, the batchId sent to
 * wsLibrary/removeBookFromUserQueue, and that the list reloads to the one remaining book.
 */
package com.mellevo.wonderpublish.views.activity;

import static com.mellevo.wonderpublish.views.LibraryScreens.row;
import static com.mellevo.wonderpublish.views.LibraryScreens.shows;
import static com.mellevo.wonderpublish.views.LibraryScreens.text;
import static com.mellevo.wonderpublish.MediaTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.LibraryScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** My waiting list: the queued books, and leaving the queue. */
@RunWith(RobolectricTestRunner.class)
public class WSMyQueueActivityTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * StandinServer and its own record of requests.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    @Test
    public void aQueuedBookIsListedAndLeavesTheQueue() {
        // the seeded user waits for Mathematics and Physics in the institute's Class 12 batch
        LibraryScreens.signedIn();
        WSMyQueueActivity activity = Robolectric.buildActivity(WSMyQueueActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.my_queue_recyclerView);
        // The adapter is null until the queue arrives, so it is checked before the row count is
        // read.
        until("queue", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Mathematics Class 12 Practice MCQs", text(row(list, 0), R.id.booknametextlibrary));

        row(list, 0).findViewById(R.id.imageViewMenu).performClick();
        // The tap on the menu icon shows a PopupMenu. The latest one is taken and its listener is
        // called directly with the action_return item.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_return));
        until("removed", () -> shows(activity, "Book has been Removed from Waiting list."));
        assertEquals("52", standin.lastRequest("wsLibrary/removeBookFromUserQueue").param("batchId"));
        until("the rest of the queue", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Physics Class 11", text(row(list, 0), R.id.booknametextlibrary));
    }
}
