/*
 * Checks the test series in two ways. From the home's library tab, the tests tab lists registered
 * and upcoming tests, and pressing start on the first upcoming one opens book details for book 302
 * with isTest set. Given test data with no exam pattern, TestSeriesActivity still writes its
 * questions into the HTML it loads into the web view, with tempExamMst set to an empty string.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.LibraryScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The test series in the old home's library tab: a test the user has not registered for is opened for registration; a test without an exam pattern opens on its questions. */
@RunWith(RobolectricTestRunner.class)
public class OldHomeTestSeriesTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    @Test
    public void anUpcomingTestWaitsForTheServerTimeAndThenOpensForRegistration() {
        // the seeded user registered for the first mock; the second is open
        Context context = OldHomeTestSupport.start();
        OldHomeTestSupport.signIn(context);
        MainActivity home = OldHomeTestSupport.home(context);
        ((TabLayout) home.findViewById(R.id.main_bottom_navigation)).getTabAt(1).select();
        TabLayout tabs = home.findViewById(R.id.libraryTabLayout);
        Pump.until("the books and tests tabs", () -> tabs.getVisibility() == View.VISIBLE);
        // Tab 1 of the library tabs lists the tests.
        tabs.getTabAt(1).select();
        RecyclerView sections = home.findViewById(R.id.homeRecyclerView);
        // Two sections, the registered tests and the upcoming ones.
        Pump.until("registered and upcoming tests", () -> sections.getAdapter() != null && sections.getAdapter().getItemCount() == 2);

        // LibraryScreens.row gives the row view at a position; section 1 holds a nested list of
        // upcoming tests.
        RecyclerView upcoming = LibraryScreens.row(sections, 1).findViewById(R.id.itemRecyclerView);
        LibraryScreens.row(upcoming, 0).findViewById(R.id.startTestBtn).performClick();
        Intent details = OldHomeTestSupport.nextScreen(home);
        assertEquals(WSBookDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the test's bookId and isTest set to true.
        assertEquals("302", details.getStringExtra("bookId"));
        assertTrue(details.getBooleanExtra("isTest", false));
    }

    @Test
    public void aTestWithoutExamPatternStillOpensItsQuestions() {
        Context context = OldHomeTestSupport.start();
        // testData holds a results array with one question and no exam pattern field.
        Intent intent = new Intent(context, TestSeriesActivity.class)
                .putExtra("testData", "{\"results\":[{\"id\":\"9201\",\"ps\":\"1 + 1 = ?\",\"op1\":\"1\",\"op2\":\"2\"}]}");
        TestSeriesActivity test = Robolectric.buildActivity(TestSeriesActivity.class, intent).setup().get();
        // The activity hands its page to loadDataWithBaseURL, and the shadow keeps the data of the
        // last such call.
        String html = shadowOf((WebView) test.findViewById(R.id.testWebView)).getLastLoadDataWithBaseURL().data;
        // The question JSON is written into the page as the script variable jsonstring, and
        // tempExamMst is an empty string literal.
        assertTrue(html.contains("var jsonstring=[{\"id\":\"9201\""));
        assertTrue(html.contains("var tempExamMst='';"));
    }
}
