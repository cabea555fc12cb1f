/*
 * Drives the test generator through Robolectric, either launched directly with one owned book or
 * reached from the landing screen's second tab. Each test signs in first, lets the StandinServer
 * rule answer and record the app's requests, then waits with Pump.until for lists and pages to
 * fill. The shared walk picks a book, a chapter row and a count, and the helpers find the
 * generator's pages by fragment class. Assertions then check the intent that opens the practice
 * page and the parameters of the last recorded request.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.fragment.WSTestGenBooksFragment;
import com.mellevo.wonderpublish.views.fragment.WSTestGenChapterFragment;
import com.mellevo.wonderpublish.views.fragment.WSTestGenMCQTypeNumberFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * A generated test: the user's books with tests, their chapters, the type and level with the
 * number of questions on offer, and the generated questions open on the practice page. A count above
 * what is on offer is refused; a library without such books closes the generator.
 */
@RunWith(RobolectricTestRunner.class)
public class GenerateTestActivityTest {

    /**
     * Each test gets its own server rule, so requests recorded in one test are not seen by
     * another.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * The application context reaches the same user database that the app opens in own().
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept as a field so the Pump.until lambdas can assign it; a local would have to be
     * effectively final.
     */
    private Intent practice;

    @Before
    public void signIn() {
        // Sign-in values go into WonderPrefs before any activity is built, so the screens read
        // them as soon as they are created.
        WonderPrefs prefs = WonderPrefs.getInstance(QuizScreens.start());
        prefs.setAccessToken("tok_0123456789abcdef");
        prefs.setUserId("1");
        prefs.setUserName("Asha Verma");
    }

    @Test
    public void theChosenChapterTypeAndLevelMakeATest() throws Exception {
        own("101");
        GenerateTestActivity activity = Robolectric.buildActivity(GenerateTestActivity.class).setup().get();
        View levels = levelsOfFirstBooksSecondChapter(activity, 1);
        EditText count = levels.findViewById(R.id.etAttemptQues);
        // The chapters request carries the id of the book inserted by own("101").
        assertEquals("101", standin.lastRequest("api/getTestChapters").param("bookId"));
        assertEquals("Multiple Choice Questions", standin.lastRequest("api/getTestDifficultyLevels").param("resType"));

        // Three is more than the two questions on offer, so Next stays disabled.
        count.setText("3");
        assertFalse(levels.findViewById(R.id.btnNext).isEnabled());
        // One is within the two on offer, which enables Next again.
        count.setText("1");
        levels.findViewById(R.id.btnNext).performClick();
        // Each poll drains the started-activity queue through started(), so the intent is kept on
        // the first poll that finds it.
        Pump.until("the practice page", () -> (practice = started(activity, PracticeActivity.class)) != null);
        assertEquals("testGen", practice.getStringExtra("testGen"));
        // The count typed was 1, so the JSON array handed over as testGenData holds exactly one
        // question.
        assertEquals(1, new JSONArray(practice.getStringExtra("testGenData")).length());
        assertEquals("Easy", standin.lastRequest("api/quizQuestionAnswers").param("difficultyLevel"));
        assertEquals("1", standin.lastRequest("api/quizQuestionAnswers").param("noOfQuestions"));
        // The chapter picked at row index 1 is sent as chaptersList "11".
        assertEquals("11", standin.lastRequest("api/quizQuestionAnswers").param("chaptersList"));
    }

    @Test
    public void theLandingsGeneratorMakesATestFromTheChosenChapterTypeAndLevel() throws Exception {
        // This test signs in a second time through SignedIn.start() to get the landing screen's
        // state.
        SignedIn.start();
        WSLandingActivity landing = Robolectric.buildActivity(WSLandingActivity.class,
                new Intent(context, WSLandingActivity.class)).setup().get();
        ((TabLayout) landing.findViewById(R.id.bottom_navigation_tabLayout)).getTabAt(1).select();
        Pump.until("the dashboard", () -> landing.findViewById(R.id.layout_test_generator) != null);
        landing.findViewById(R.id.layout_test_generator).performClick();
        // Two books are expected here, where the direct launch with one inserted book expects one.
        View levels = levelsOfFirstBooksSecondChapter(landing, 2);
        ((EditText) levels.findViewById(R.id.etAttemptQues)).setText("1");
        levels.findViewById(R.id.btnNext).performClick();

        Pump.until("the practice page", () -> (practice = started(landing, PracticeActivity.class)) != null);
        assertEquals(1, new JSONArray(practice.getStringExtra("testGenData")).length());
        // All the checks read the same recorded request, so they describe one call.
        StandinServer.Recorded made = standin.lastRequest("api/quizQuestionAnswers");
        assertEquals("11", made.param("chaptersList"));
        assertEquals("Multiple Choice Questions", made.param("resType"));
        assertEquals("Easy", made.param("difficultyLevel"));
        assertEquals("1", made.param("noOfQuestions"));
    }

    @Test
    public void theChaptersLoadedAgainShowNoChapterChosen() {
        own("101");
        GenerateTestActivity activity = Robolectric.buildActivity(GenerateTestActivity.class).setup().get();
        // Going back from the level page shows the chapter page again.
        levelsOfFirstBooksSecondChapter(activity, 1).findViewById(R.id.testgenMCQback).performClick();
        View chapters = page(activity, WSTestGenChapterFragment.class);
        // Only the reference to the current adapter is kept, so the wait below can tell when a new
        // adapter replaces it.
        RecyclerView.Adapter chosen = ((RecyclerView) chapters.findViewById(R.id.testgenChapterlist)).getAdapter();
        chapters.findViewById(R.id.testgenChapterback).performClick();
        // Next on the books page loads the chapters again, without picking a book a second time.
        page(activity, WSTestGenBooksFragment.class).findViewById(R.id.btnNext).performClick();
        // The wait ends when the adapter is a different object, not when its contents change.
        Pump.until("the chapters again", () -> ((RecyclerView) chapters.findViewById(R.id.testgenChapterlist)).getAdapter() != chosen);

        // An empty chapter count and a disabled Next show that the earlier pick was not carried
        // over.
        assertEquals("", ((TextView) chapters.findViewById(R.id.tvChapCount)).getText().toString());
        assertFalse(chapters.findViewById(R.id.btnNext).isEnabled());
    }

    @Test
    public void aLibraryWithoutTestBooksClosesTheGenerator() {
        // No book is inserted, so the local library is empty when the activity starts.
        GenerateTestActivity activity = Robolectric.buildActivity(GenerateTestActivity.class).setup().get();
        Pump.until("the answer", activity::isFinishing);

        assertEquals("No books with quiz were found in your library.", ShadowToast.getTextOfLatestToast());
        // The books are asked for at least once; the count is not pinned because more calls may
        // happen before the activity finishes.
        assertTrue(standin.requests("api/getUserBooks").size() >= 1);
    }

    /** Chooses the first of the listed books and its second chapter row; the level page, once it offers 2 questions. */
    private static View levelsOfFirstBooksSecondChapter(FragmentActivity activity, int listedBooks) {
        // The walk always starts on the books page, so the activity must have just been set up or
        // returned there.
        View books = page(activity, WSTestGenBooksFragment.class);
        RecyclerView bookList = books.findViewById(R.id.testgenbooklist);
        // Waits for exactly listedBooks rows; a different count keeps waiting until Pump gives up.
        Pump.until("the books", () -> bookList.getChildCount() == listedBooks);
        // The book row gets real DOWN and UP touch events through tap(), while the chapter row
        // below uses performClick.
        tap(bookList, bookList.getChildAt(0));
        books.findViewById(R.id.btnNext).performClick();
        View chapters = page(activity, WSTestGenChapterFragment.class);
        RecyclerView chapterList = chapters.findViewById(R.id.testgenChapterlist);
        // The wait counts three rows, and index 1 is then clicked as the chapter to use.
        Pump.until("the book's two chapters with quizzes", () -> chapterList.getChildCount() == 3);
        chapterList.getChildAt(1).performClick();
        chapters.findViewById(R.id.btnNext).performClick();
        View levels = page(activity, WSTestGenMCQTypeNumberFragment.class);
        EditText count = levels.findViewById(R.id.etAttemptQues);
        // The level page fills the count field with the two questions on offer, which marks that
        // its data has arrived.
        Pump.until("the levels", () -> "2".equals(count.getText().toString()));
        return levels;
    }

    /** A finger's tap on a row of the list. */
    private static void tap(RecyclerView list, View row) {
        // Both events share this down time; the UP event is stamped 50 ms later.
        long now = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the list, which matches the coordinates the list's
        // dispatchTouchEvent expects; a row at top 100 and height 60 gives y = 130.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The view of the generator page shown by the given fragment class. */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Returns the first matching fragment in the manager's list; its view may be null if it
        // has none yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // A missing page fails the test at once instead of returning null.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The intent of the last screen of the given class that the activity started, or null. */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent found = null;
        // Peeking and then taking each intent empties the whole queue, so intents of other classes
        // are dropped as well.
        for (Intent i = shadowOf(activity).peekNextStartedActivity(); i != null; i = shadowOf(activity).peekNextStartedActivity()) {
            shadowOf(activity).getNextStartedActivity();
            if (screen.getName().equals(i.getComponent().getClassName())) {
                // A later match replaces an earlier one, so the last matching start wins.
                found = i;
            }
        }
        return found;
    }

    /** The user's library holds the book, as after it was loaded. */
    private void own(String bookId) {
        // The database name must match the one the app opens, or the generator would not see the
        // book.
        LibraryDataSource library = new LibraryDataSource(context, "WonderLibraryUserDB");
        library.openDatabase();
        // The book is stored under the given id with the title "Physics Class 11" and an empty
        // third field.
        library.insertUserBook(new WonderBook(bookId, "Physics Class 11", ""));
        // Closing after the insert releases the handle before the activity opens the same
        // database.
        library.close();
    }
}
