/*
 * Each test saves the user's courses in prefs as a JSON array before building the home, which
 * builds its level tabs from them: one tab that needs no course, then one per course, titled with
 * its grade. The tests reach a tab's page through the ViewPager's LevelFragmentAdapter. They check
 * the books that the getNewBooksList answer fills the page with, or hand the home a course screen
 * result that removes a course.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.adapters.LevelFragmentAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The old home's shop: new releases and a page per chosen course, a book opening its details. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeShopTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private Context context;

    @Before
    public void setUp() {
        context = OldHomeTestSupport.start();
        OldHomeTestSupport.signIn(context);
    }

    @Test
    public void theShopListsACoursesBooksAndABookOpensItsDetails() {
        // One course, grade 11 of the School CBSE syllabus, with gradeId 11.
        WonderPrefs.getInstance(context).setUserSelectedCourse(
                "[{\"level\":\"School\",\"syllabus\":\"CBSE\",\"grade\":\"11\",\"gradeId\":\"11\"}]");
        MainActivity home = OldHomeTestSupport.home(context);
        TabLayout levels = home.findViewById(R.id.levelTabLayout);
        // Two tabs: the one that needs no course and grade 11's, titled by its grade field.
        assertEquals(2, levels.getTabCount());
        assertEquals("11", levels.getTabAt(1).getText().toString());
        // The page's view is read from the fragment the adapter gives for position 1, so that
        // fragment must already have its view once the tab is selected.
        levels.getTabAt(1).select();
        ViewPager pages = home.findViewById(R.id.levelFragmentViewPager);
        RecyclerView books = ((LevelFragmentAdapter) pages.getAdapter()).getItem(1).getView().findViewById(R.id.booksRecyclerView);
        // the two books of the seeded grade 11 of CBSE
        Pump.until("the grade's books", () -> books.getAdapter() != null && books.getAdapter().getItemCount() == 2);
        // The page's books request carries the course's gradeId.
        assertEquals("11", standin.lastRequest("wonderpublish/getNewBooksList").param("gradeId"));
        // Tapping the first book opens WSBookDetailsActivity with bookId 101.
        OldHomeTestSupport.tap(books, 0);
        Intent details = OldHomeTestSupport.nextScreen(home);
        assertEquals(WSBookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra("bookId"));
    }

    @Test
    public void aTestSeriesAmongACoursesBooksIsShownAsATestCard() throws Exception {
        // the course's list holds the seeded second mock, which starts later
        JSONObject mock = new JSONObject(StandinServer.fixture("seed.json")).getJSONArray("testSeries").getJSONObject(1);
        // The books request is answered with a list holding only that mock, so row 0 is its card.
        standin.answer("wonderpublish/getNewBooksList", new JSONObject().put("books", new JSONArray().put(mock)).toString());
        WonderPrefs.getInstance(context).setUserSelectedCourse(
                "[{\"level\":\"School\",\"syllabus\":\"CBSE\",\"grade\":\"11\",\"gradeId\":\"11\"}]");
        MainActivity home = OldHomeTestSupport.home(context);
        ((TabLayout) home.findViewById(R.id.levelTabLayout)).getTabAt(1).select();
        ViewPager pages = home.findViewById(R.id.levelFragmentViewPager);
        RecyclerView books = ((LevelFragmentAdapter) pages.getAdapter()).getItem(1).getView().findViewById(R.id.booksRecyclerView);
        // The test waits for row 0 to be bound, not for a row count, because it reads the card's
        // views.
        Pump.until("the test card", () -> books.getAdapter() != null && books.findViewHolderForAdapterPosition(0) != null);
        View card = books.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("All India Mock 2", ((TextView) card.findViewById(R.id.examNameTxt)).getText().toString());
        // A test that has not started yet shows STARTS IN as its label.
        assertEquals("STARTS IN", ((TextView) card.findViewById(R.id.endsLabel)).getText().toString());
    }

    @Test
    public void removingTheFirstOfTwoCoursesKeepsTheOthersPage() {
        // Two courses, grades 11 and 12, so the home shows three tabs.
        WonderPrefs.getInstance(context).setUserSelectedCourse("[{\"level\":\"School\",\"syllabus\":\"CBSE\",\"grade\":\"11\",\"gradeId\":\"11\"},"
                + "{\"level\":\"School\",\"syllabus\":\"CBSE\",\"grade\":\"12\",\"gradeId\":\"12\"}]");
        MainActivity home = OldHomeTestSupport.home(context);
        TabLayout levels = home.findViewById(R.id.levelTabLayout);
        assertEquals(3, levels.getTabCount());
        // Clicking the current course starts the course screen; the result handed back removes the
        // course whose grade is 11.
        home.findViewById(R.id.currentCourseLayout).performClick();
        Intent courses = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(courses, Activity.RESULT_OK, new Intent().putExtra("removedCourses", "[{\"grade\":\"11\"}]"));
        // The removal drops one tab and moves grade 12 to position 1.
        assertEquals(2, levels.getTabCount());
        assertEquals("12", levels.getTabAt(1).getText().toString());
        ViewPager pages = home.findViewById(R.id.levelFragmentViewPager);
        // The page at position 1 must carry grade 12 in its arguments, not stay on grade 11's
        // page.
        assertEquals("12", ((LevelFragmentAdapter) pages.getAdapter()).getItem(1).getArguments().getString("grade"));
    }
}
