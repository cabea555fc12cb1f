/*
 * Checks the store search with one course saved in prefs before each test. SearchActivity started
 * with an empty filter array must stay open. On the home's search field, a query under three
 * letters shows a hint and starts nothing, while a longer one starts SearchActivity in result
 * mode, whose single result opens book 101's details.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The old home's store search: a query of three letters or more lists the matching books. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeSearchTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private Context context;

    @Before
    public void setUp() {
        context = OldHomeTestSupport.start();
        OldHomeTestSupport.signIn(context);
        // As the course test shows, a home with no saved course starts the course screen, which
        // would spoil the checks on the next started activity.
        WonderPrefs.getInstance(context).setUserSelectedCourse(
                "[{\"level\":\"School\",\"syllabus\":\"CBSE\",\"grade\":\"11\",\"gradeId\":\"11\"}]");
    }

    @Test
    public void theSearchScreenOpenedFirstStaysOpen() {
        // filterArray holds an empty JSON array, so no filters are set.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(context, SearchActivity.class).putExtra("filterArray", "[]")).setup().get();
        assertFalse(search.isFinishing());
    }

    @Test
    public void aSearchListsTheMatchingBooksAndOneOpensItsDetails() {
        MainActivity home = OldHomeTestSupport.home(context);
        home.findViewById(R.id.searchIcon).performClick();
        // Clicking the search icon shows the search toolbar; its filter search menu item's action
        // view is the SearchView.
        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.searchToolbar)).getMenu()
                .findItem(R.id.action_filter_search).getActionView();
        // Submitting only two letters must show the hint and start no screen.
        search.setQuery("ph", true);
        Pump.until("the hint", () -> OldHomeTestSupport.shows(home.getWindow().getDecorView(), "Need at least 3 characters to search."));
        assertNull(shadowOf(home).peekNextStartedActivity());

        search.setQuery("physics", true);
        // A submitted query of three letters or more starts SearchActivity with screenType result.
        Intent results = OldHomeTestSupport.nextScreen(home);
        assertEquals(SearchActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("result", results.getStringExtra("screenType"));

        // The results screen is built from the intent the home sent.
        SearchActivity found = Robolectric.buildActivity(SearchActivity.class, results).setup().get();
        RecyclerView books = found.findViewById(R.id.searchRecyclerView);
        Pump.until("the results", () -> books.getAdapter() != null);
        // Exactly one book matches, and tapping its row opens WSBookDetailsActivity with bookId
        // 101.
        assertEquals(1, books.getAdapter().getItemCount());
        OldHomeTestSupport.tap(books, 0);
        Intent details = OldHomeTestSupport.nextScreen(found);
        assertEquals(WSBookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("bookId"));
    }
}
