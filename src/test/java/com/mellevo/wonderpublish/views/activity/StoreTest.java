/*
 * Exercises the eBook store screen under Robolectric: its three book lists, the level, board,
 * grade and publisher filters, search suggestions, the enquiry form, adding to the cart and the
 * offline page. Each test signs in and resets the selected tab to 0, and the StandinServer rule
 * answers and records requests. The screen is never attached to a real window, so titles measures
 * and lays out the decor view at phone size before reading RecyclerView children. openStore,
 * select and card all go through titles, so almost every wait and assertion depends on that layout
 * pass.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.StoreTestSupport;
import com.mellevo.wonderpublish.WonderPublishApplication;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Browse, search and enquiry on the eBook store (WSEbooNativeActivity, as the home page's eBooks
 * tile opens it), and adding a book to the cart from its card.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Set either by openStore or directly by tests that must change the server answer or
     * connectivity before the screen opens.
     */
    private WSEbooNativeActivity store;

    @Before
    public void signedIn() {
        StoreTestSupport.signedIn();
        // Starting at tab 0 lets the cart test see it change to 1.
        WonderPublishApplication.setSelectedTab(0);
    }

    private void openStore() {
        // Waits until each of the three lists has at least one laid-out row; tests whose latest
        // list cannot load build the screen without this wait.
        store = Robolectric.buildActivity(WSEbooNativeActivity.class).setup().get();
        MediaTestSupport.until("the store's lists", () -> titles(R.id.recyclerLatestBooks).size() > 0
                && titles(R.id.recyclerBestSellers).size() > 0 && titles(R.id.recyclerrelatedEbooks).size() > 0);
    }

    @Test
    public void theStoreListsLatestBestSellingAndRelatedBooksAndOpensOne() {
        openStore();
        assertEquals("[Physics Class 11, Chemistry Class 11, JEE Main Mock Tests, Mathematics Class 12 Practice MCQs]",
                titles(R.id.recyclerLatestBooks).toString());
        assertEquals(4, titles(R.id.recyclerBestSellers).size());

        // Index 2 is the third latest book, which the details intent identifies as "103".
        card(R.id.recyclerLatestBooks, 2).findViewById(R.id.librarybookitemframe).performClick();
        Intent details = shadowOf(store).getNextStartedActivity();
        assertEquals(WSBookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("103", details.getStringExtra("BOOK_ID"));
    }

    @Test
    public void theFiltersNarrowTheBooksStepByStep() {
        openStore();
        Spinner level = store.findViewById(R.id.levelSpinner);
        MediaTestSupport.until("the levels", () -> level.getAdapter() != null);
        assertEquals("Select Level", level.getAdapter().getItem(0));
        select(level, "School");
        Spinner board = store.findViewById(R.id.syllabusSpinner);
        // Each spinner is filled from the previous pick. Waiting for the seeded option counts
        // shows the earlier choice reached the server and came back.
        MediaTestSupport.until("the boards of School", () -> board.getAdapter().getCount() == 2);
        select(board, "CBSE");
        Spinner grade = store.findViewById(R.id.gradeSpinner);
        MediaTestSupport.until("the grades of CBSE", () -> grade.getAdapter().getCount() == 3);
        select(grade, "11");

        MediaTestSupport.until("the grade's books", () -> titles(R.id.recyclerLatestBooks).size() == 2);
        // The final book request carries all three picks at once.
        StandinServer.Recorded asked = standin.lastRequest("wonderpublish/getNewBooksList");
        assertEquals("School", asked.param("level"));
        assertEquals("CBSE", asked.param("syllabus"));
        assertEquals("11", asked.param("grade"));
        assertEquals("[Physics Class 11, Chemistry Class 11]", titles(R.id.recyclerLatestBooks).toString());
    }

    @Test
    public void aPublisherListsOnlyItsBooks() {
        openStore();
        Spinner publisher = store.findViewById(R.id.publisherSpinner);
        MediaTestSupport.until("the publishers", () -> publisher.getAdapter() != null && publisher.getAdapter().getCount() == 3);
        select(publisher, "Brightpath Press");

        MediaTestSupport.until("the publisher's books", () -> titles(R.id.recyclerLatestBooks).size() == 2);
        // The request names the publisher by its id, not by the name picked.
        assertEquals("8", standin.lastRequest("wonderpublish/getNewBooksList").param("publisherId"));
        assertEquals("[JEE Main Mock Tests, Mathematics Class 12 Practice MCQs]", titles(R.id.recyclerLatestBooks).toString());
    }

    @Test
    public void aPickedSuggestionListsTheMatchingBooks() {
        openStore();
        AutoCompleteTextView search = store.findViewById(R.id.autoCompleteTextView);
        // Typing into the field sends discover/searchList with the typed text as query.
        search.setText("class");
        // the three titles that hold the text typed
        MediaTestSupport.until("the suggestions", () -> search.getAdapter() != null && search.getAdapter().getCount() == 3);
        assertEquals("class", standin.lastRequest("discover/searchList").param("query"));
        assertEquals("Chemistry Class 11", search.getAdapter().getItem(1));

        // The drop-down is never shown here, so a ListView is given the suggestions' adapter and
        // passed to onItemClick at position 1, as the popup would do.
        ListView suggestions = new ListView(store);
        suggestions.setAdapter(search.getAdapter());
        store.onItemClick(suggestions, null, 1, 1);
        MediaTestSupport.until("the search results", () -> titles(R.id.recyclerLatestBooks).size() == 1);
        // The search sends the picked suggestion's full title, not the typed text.
        assertEquals("Chemistry Class 11", standin.lastRequest("discover/search").param("searchString"));
        assertEquals("[Chemistry Class 11]", titles(R.id.recyclerLatestBooks).toString());
    }

    @Test
    public void aPublishersBooksAreListedWhenTheLatestReleasesFailedToLoad() {
        // The latest releases fail with status 500, and openStore's wait would never end, so the
        // screen is built directly.
        standin.answer("wonderpublish/getBooksList", 500, "{}");
        store = Robolectric.buildActivity(WSEbooNativeActivity.class).setup().get();
        Spinner publisher = store.findViewById(R.id.publisherSpinner);
        MediaTestSupport.until("the publishers", () -> publisher.getAdapter() != null && publisher.getAdapter().getCount() == 3);
        select(publisher, "Brightpath Press");

        MediaTestSupport.until("the publisher's books", () -> titles(R.id.recyclerLatestBooks).size() == 2);
        assertEquals("[JEE Main Mock Tests, Mathematics Class 12 Practice MCQs]", titles(R.id.recyclerLatestBooks).toString());
    }

    @Test
    public void aPickedSuggestionListsItsBooksWhenTheLatestReleasesFailedToLoad() {
        // Same failing answer as above; the search path must still fill the latest list.
        standin.answer("wonderpublish/getBooksList", 500, "{}");
        store = Robolectric.buildActivity(WSEbooNativeActivity.class).setup().get();
        AutoCompleteTextView search = store.findViewById(R.id.autoCompleteTextView);
        search.setText("class");
        MediaTestSupport.until("the suggestions", () -> search.getAdapter() != null && search.getAdapter().getCount() == 3);

        ListView suggestions = new ListView(store);
        suggestions.setAdapter(search.getAdapter());
        store.onItemClick(suggestions, null, 1, 1);
        MediaTestSupport.until("the search results", () -> titles(R.id.recyclerLatestBooks).size() == 1);
        assertEquals("[Chemistry Class 11]", titles(R.id.recyclerLatestBooks).toString());
    }

    @Test
    public void anEnquiryNeedsANameAndAnEmailAndIsSent() {
        openStore();
        store.findViewById(R.id.btnSendEmail).performClick();
        // The name is checked before the email, and neither failed attempt sends a request.
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        ((EditText) store.findViewById(R.id.editName)).setText("Asha Verma");
        store.findViewById(R.id.btnSendEmail).performClick();
        assertEquals("Please enter email", ShadowToast.getTextOfLatestToast());
        assertTrue(standin.requests("funlearn/sendInquiryEmail").isEmpty());

        ((EditText) store.findViewById(R.id.editEmail)).setText("asha@example.com");
        store.findViewById(R.id.btnSendEmail).performClick();
        // The thank-you toast appears only after the answer, and the form is then cleared.
        MediaTestSupport.until("the enquiry", () -> "Thank you! We will contact you soon.".equals(ShadowToast.getTextOfLatestToast()));
        StandinServer.Recorded sent = standin.lastRequest("funlearn/sendInquiryEmail");
        assertEquals("Asha Verma", sent.param("name"));
        assertEquals("asha@example.com", sent.param("email"));
        assertEquals("", ((EditText) store.findViewById(R.id.editName)).getText().toString());
    }

    @Test
    public void aBookCardPutsItsBookInTheCart() {
        openStore();
        // Adding to the cart shows a dialog, sends the card's book id and switches the selected
        // tab from 0 to 1.
        card(R.id.recyclerLatestBooks, 2).findViewById(R.id.btnShopAddToCart).performClick();
        MediaTestSupport.until("the cart dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("103", standin.lastRequest("wsshop/addBookToCart").param("bookId"));
        assertEquals(1, WonderPublishApplication.getSelectedTab());
    }

    @Test
    public void withoutAConnectionTheStoreShowsItsOfflinePage() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before the store is built, so the screen sees no connection when
        // it is created.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        store = Robolectric.buildActivity(WSEbooNativeActivity.class).setup().get();
        // Running the main looper's pending work lets any posted steps finish before the checks,
        // which include that no book request was made.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, store.findViewById(R.id.noDatalayout).getVisibility());
        assertEquals(View.GONE, store.findViewById(R.id.nsvGlobal).getVisibility());
        assertNull(standin.lastRequest("wonderpublish/getBooksList"));
    }

    private void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                // A spinner reports its selection only after it is laid out, so titles lays the
                // screen out and idling runs the posted callback.
                spinner.setSelection(i);
                // a spinner reports its selection when it is laid out
                titles(R.id.recyclerLatestBooks);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing option fails the test instead of leaving the filter unchanged.
        throw new AssertionError(item + " is not offered");
    }

    private View card(int recyclerId, int position) {
        // Laying out first makes the children exist; only rows that fit on the 1080 by 1920 screen
        // can be returned.
        titles(recyclerId);
        return ((RecyclerView) store.findViewById(recyclerId)).getChildAt(position);
    }

    /** The titles the list shows, after laying the screen out as a phone would. */
    private List<String> titles(int recyclerId) {
        View root = store.getWindow().getDecorView();
        // Exact 1080 by 1920 specs give the screen a phone's size, so RecyclerViews lay out their
        // rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        RecyclerView list = store.findViewById(recyclerId);
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, so a list longer than the screen yields fewer titles
        // than its adapter holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textBookTitle)).getText().toString());
        }
        return titles;
    }
}
