/*
 * Drives the course screen (CourseSelectionActivity) and the home's level tabs under Robolectric,
 * checking both the request parameters the StandinServer rule records and the screens that follow.
 * Every test starts from the signed-in session that setUp saves. Tests that need courses on the
 * server first save them with WonderStoreApi.addGradeEntry and wait for the success callback.
 * Several tests go through closeWhileOnItsWay, which holds one Volley request at network dispatch
 * until the activity has been paused, stopped and destroyed, then lets the request go and waits
 * until it has finished, so its answer arrives at a closed screen.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.WonderStoreApi;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.prefs.WonderPrefs;
import com.google.common.util.concurrent.Uninterruptibles;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Choosing a course: a new user picks a level, a syllabus and a grade, and the shop gets the grade's page; the
 * courses saved on the server are the shop's pages on a device that has none saved.
 */
@RunWith(RobolectricTestRunner.class)
public class OldHomeCourseTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Set anew in each setUp from the context that start returns, then used for prefs and for the
     * intents built here.
     */
    private Context context;

    @Before
    public void setUp() {
        // start comes first because signIn writes its prefs through the context that start
        // returns.
        context = OldHomeTestSupport.start();
        OldHomeTestSupport.signIn(context);
    }

    @Test
    public void aNewUserChoosesAGradeAndTheShopShowsIt() throws Exception {
        // No course is saved at this point, and the home responds by starting the course screen
        // for a result.
        MainActivity home = OldHomeTestSupport.home(context);
        // Pump.until polls the condition, so the start may come some time after setup returns.
        Pump.until("the course screen", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        // peek only looks at the started activity, while get takes it off the queue; asked keeps
        // the intent that receiveResult needs later.
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CourseSelectionActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertTrue(asked.intent.getBooleanExtra("isFirstTime", false));

        // The course screen is built from the very intent the home sent, so it sees isFirstTime
        // set.
        CourseSelectionActivity courses = Robolectric.buildActivity(CourseSelectionActivity.class, asked.intent).setup().get();
        // Tapping level row 0 requests that level's categories; the assertion below shows this
        // request carries the level School.
        OldHomeTestSupport.tap(courses.findViewById(R.id.levelList), 0);
        RecyclerView syllabuses = courses.findViewById(R.id.allCourseList);
        Pump.until("the syllabuses", () -> syllabuses.getAdapter() != null && syllabuses.getAdapter().getItemCount() == 2);
        assertEquals("School", standin.lastRequest("log/getMainAndFeaturedCategories").param("level"));
        // No order is assumed for the two syllabus rows: if row 0 shows CBSE its position is used,
        // otherwise row 1, so rows [other, CBSE] give cbse = 1.
        int cbse = OldHomeTestSupport.shows(syllabuses.findViewHolderForAdapterPosition(0).itemView, "CBSE") ? 0 : 1;
        OldHomeTestSupport.tap(syllabuses, cbse);

        RecyclerView grades = courses.findViewById(R.id.course_details_list);
        Pump.until("the grades", () -> grades.getAdapter() != null && grades.getAdapter().getItemCount() == 2);
        // Grade row 1 is the one the server receives as gradeId 12 and that comes back named
        // CBSE(12).
        OldHomeTestSupport.tap(grades, 1);
        Pump.until("the grade added", () -> OldHomeTestSupport.shows(courses.getWindow().getDecorView(),
                courses.getString(R.string.add_course_success_msg)));
        // lastRequest returns the latest request to the path, and no other request comes between
        // the two calls, so both parameters come from the same add.
        assertEquals("add", standin.lastRequest("api/updateUserPreference").param("mode"));
        assertEquals("12", standin.lastRequest("api/updateUserPreference").param("gradeId"));
        // The test waits until the loader is hidden, which happens once the lists have reloaded
        // after the add; only then does it press Done.
        Pump.until("the lists reloaded", () -> !courses.findViewById(R.id.courseLoader).isShown());
        // Done finishes the screen with RESULT_OK and puts the added courses in the result as a
        // JSON array string.
        courses.findViewById(R.id.course_details_done_btn).performClick();
        assertTrue(courses.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(courses).getResultCode());
        JSONArray added = new JSONArray(shadowOf(courses).getResultIntent().getStringExtra("addedCourses"));
        assertEquals("CBSE(12)", added.getJSONObject(0).getString("grade"));

        // Handing that result back to the home adds a tab for the new course; tab 0 is there even
        // with no course, so the count goes to 2.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(courses).getResultIntent());
        TabLayout levels = home.findViewById(R.id.levelTabLayout);
        Pump.until("the grade's page", () -> levels.getTabCount() == 2);
        assertEquals("CBSE(12)", levels.getTabAt(1).getText().toString());
    }

    @Test
    public void theHealthCareLevelLoadsItsCourses() {
        // courseScreen builds a screen without isFirstTime, and level row 0 loads the School
        // categories.
        CourseSelectionActivity courses = courseScreen().get();
        OldHomeTestSupport.tap(courses.findViewById(R.id.levelList), 0);
        // The test waits for exactly one categories request and for the health radio to be
        // enabled, so the click is not made while the School load is still running.
        Pump.until("the school courses", () -> standin.requests("log/getMainAndFeaturedCategories").size() == 1
                && courses.findViewById(R.id.radio_btn_level_health).isEnabled());

        courses.findViewById(R.id.radio_btn_level_health).performClick();
        // Counting the requests, rather than reading lastRequest, proves that a new request went
        // out for the health level.
        Pump.until("the health care courses", () -> standin.requests("log/getMainAndFeaturedCategories").size() == 2);
        assertEquals("Health Care", standin.lastRequest("log/getMainAndFeaturedCategories").param("level"));
    }

    @Test
    public void coursesSavedOnTheServerAreTabsOnANewDevice() {
        // A one-element array lets the anonymous listener change a count that the Pump lambda
        // reads, because captured locals must be effectively final.
        int[] saved = {0};
        ResultListener counted = new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject answer, int status) {
                saved[0]++;
            }

            @Override
            public void onWSResultFailed(String error, int status) {
            }
        };
        // The second save is sent only after the first one's callback, and the tabs are then
        // expected in that order, 11 before 12.
        new WonderStoreApi().addGradeEntry("", "11", "CBSE(11)", counted);
        Pump.until("the first course saved", () -> saved[0] == 1);
        new WonderStoreApi().addGradeEntry("", "12", "CBSE(12)", counted);
        Pump.until("the courses saved", () -> saved[0] == 2);
        // With the device's saved course cleared, the tabs asserted below can only come from the
        // courses saved on the server.
        WonderPrefs.getInstance(context).setUserSelectedCourse("");

        MainActivity home = OldHomeTestSupport.home(context);
        TabLayout levels = home.findViewById(R.id.levelTabLayout);
        // Three tabs: the one that is there with no course, plus one for each of the two saved
        // courses.
        Pump.until("the saved courses' tabs", () -> levels.getTabCount() == 3);
        assertEquals("CBSE(11)", levels.getTabAt(1).getText().toString());
        assertEquals("CBSE(12)", levels.getTabAt(2).getText().toString());
    }

    @Test
    public void aGradeWhoseNameHasQuotesIsSavedAsNamed() throws Exception {
        // Holds the answer from the callback so that both the wait and the assertion can read it.
        JSONObject[] saved = {null};
        new WonderStoreApi().addGradeEntry("", "11", "Class \"11\" (CBSE)", new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject answer, int status) {
                saved[0] = answer;
            }

            @Override
            public void onWSResultFailed(String error, int status) {
            }
        });
        Pump.until("the course saved", () -> saved[0] != null);
        // The assertion requires the grade back exactly as sent, with its quotes in place.
        assertEquals("Class \"11\" (CBSE)", saved[0].getString("grade"));
    }

    @Test
    public void aGradeAddedAsTheScreenClosesDoesNotCrashTheApp() {
        ActivityController<CourseSelectionActivity> screen = courseScreen();
        RecyclerView grades = cbseGrades(screen.get());
        // Tapping grade row 1 sends the add, which is the first updateUserPreference request after
        // the listener is in place, so nth is 1.
        closeWhileOnItsWay(screen, "api/updateUserPreference", 1, () -> OldHomeTestSupport.tap(grades, 1));
        assertEquals("add", standin.lastRequest("api/updateUserPreference").param("mode"));
    }

    @Test
    public void aGradeRemovedAsTheScreenClosesDoesNotCrashTheApp() {
        // Both grades are already saved, so tapping row 1 opens a confirmation prompt instead of
        // adding.
        saveCourse("11", "CBSE(11)");
        saveCourse("12", "CBSE(12)");
        ActivityController<CourseSelectionActivity> screen = courseScreen();
        RecyclerView grades = cbseGrades(screen.get());
        OldHomeTestSupport.tap(grades, 1);
        // Robolectric keeps the latest dialog that was shown; the prompt's positive button sends
        // the delete.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        closeWhileOnItsWay(screen, "api/updateUserPreference", 1,
                () -> prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals("delete", standin.lastRequest("api/updateUserPreference").param("mode"));
    }

    @Test
    public void aCourseRepairedAsTheScreenClosesDoesNotCrashTheApp() {
        // A course saved with an empty name is repaired by the screen on opening; these tests see
        // the repair as updateUserPreference requests, which end with add on success and with
        // delete when the server answers 500.
        saveCourse("12", "");
        // The saved level lets the screen load the School categories itself during setup, with no
        // tap.
        WonderPrefs.getInstance(context).setUserSelectedLevel("School");
        // The controller is built but not yet set up, so the listener is in place before the
        // screen sends its first requests.
        ActivityController<CourseSelectionActivity> screen = Robolectric.buildActivity(CourseSelectionActivity.class,
                new Intent(context, CourseSelectionActivity.class));
        // setup is the start action, and the second categories request after it is the one held
        // while the screen closes.
        closeWhileOnItsWay(screen, "log/getMainAndFeaturedCategories", 2, screen::setup);
        assertEquals("add", standin.lastRequest("api/updateUserPreference").param("mode"));
    }

    @Test
    public void aCourseWhoseRepairFailsLeavesTheScreenUsable() {
        saveCourse("12", "");
        // Makes updateUserPreference answer with status 500 and an empty JSON object, so the
        // repair fails.
        standin.answer("api/updateUserPreference", 500, "{}");
        WonderPrefs.getInstance(context).setUserSelectedLevel("School");
        CourseSelectionActivity courses = courseScreen().get();
        // The test waits until the School radio is enabled again, which marks the end of the
        // failed repair; the screen must then have hidden its loader.
        Pump.until("the repair failed", () -> !standin.requests("api/updateUserPreference").isEmpty()
                && courses.findViewById(R.id.radio_btn_level_school).isEnabled());
        assertEquals("delete", standin.lastRequest("api/updateUserPreference").param("mode"));
        assertFalse(courses.findViewById(R.id.courseLoader).isShown());
    }

    @Test
    public void aFeaturedCourseAddedAsTheScreenClosesDoesNotCrashTheApp() {
        ActivityController<CourseSelectionActivity> screen = courseScreen();
        // Level row 0 loads the featured list, which the test waits for until it holds one course;
        // tapping that course sends an add.
        OldHomeTestSupport.tap(screen.get().findViewById(R.id.levelList), 0);
        RecyclerView featured = screen.get().findViewById(R.id.featuredCourseList);
        Pump.until("the featured course", () -> featured.getAdapter() != null && featured.getAdapter().getItemCount() == 1);
        closeWhileOnItsWay(screen, "api/updateUserPreference", 1, () -> OldHomeTestSupport.tap(featured, 0));
        assertEquals("add", standin.lastRequest("api/updateUserPreference").param("mode"));
    }

    @Test
    public void aRecentCourseRemovedAsTheScreenClosesDoesNotCrashTheApp() {
        // With two saved courses, the recent list shows both, and tapping the first opens a prompt
        // whose positive button sends a delete.
        saveCourse("11", "CBSE(11)");
        saveCourse("12", "CBSE(12)");
        ActivityController<CourseSelectionActivity> screen = courseScreen();
        OldHomeTestSupport.tap(screen.get().findViewById(R.id.levelList), 0);
        RecyclerView recent = screen.get().findViewById(R.id.recentCourseList);
        Pump.until("the user's courses", () -> recent.getAdapter() != null && recent.getAdapter().getItemCount() == 2);
        OldHomeTestSupport.tap(recent, 0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        closeWhileOnItsWay(screen, "api/updateUserPreference", 1,
                () -> prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals("delete", standin.lastRequest("api/updateUserPreference").param("mode"));
    }

    /**
     * Builds and fully sets up a course screen from a plain intent, without isFirstTime.
     */
    private ActivityController<CourseSelectionActivity> courseScreen() {
        return Robolectric.buildActivity(CourseSelectionActivity.class, new Intent(context, CourseSelectionActivity.class)).setup();
    }

    /** The grades of the school level's CBSE syllabus, chosen on the course screen. */
    private static RecyclerView cbseGrades(CourseSelectionActivity courses) {
        // Repeats the first test's syllabus choice and returns the grade list once it holds two
        // rows.
        OldHomeTestSupport.tap(courses.findViewById(R.id.levelList), 0);
        RecyclerView syllabuses = courses.findViewById(R.id.allCourseList);
        Pump.until("the syllabuses", () -> syllabuses.getAdapter() != null && syllabuses.getAdapter().getItemCount() == 2);
        int cbse = OldHomeTestSupport.shows(syllabuses.findViewHolderForAdapterPosition(0).itemView, "CBSE") ? 0 : 1;
        OldHomeTestSupport.tap(syllabuses, cbse);
        RecyclerView grades = courses.findViewById(R.id.course_details_list);
        Pump.until("the grades", () -> grades.getAdapter() != null && grades.getAdapter().getItemCount() == 2);
        return grades;
    }

    /**
     * Saves one course through the library API and blocks until the server has answered.
     */
    private static void saveCourse(String gradeId, String grade) {
        // The callback sets this flag for the wait to read; onWSResultFailed does nothing, so only
        // a success makes it true.
        AtomicBoolean saved = new AtomicBoolean();
        new WonderStoreApi().addGradeEntry("", gradeId, grade, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject answer, int status) {
                saved.set(true);
            }

            @Override
            public void onWSResultFailed(String error, int status) {
            }
        });
        Pump.until("the course saved", saved::get);
    }

    /** Closes the screen while the nth request to path (counted from now) is on its way, then lets its answer in. */
    private static void closeWhileOnItsWay(ActivityController<CourseSelectionActivity> screen, String path, int nth, Runnable start) {
        // Counted down only after the activity is destroyed; the held request's thread waits on
        // it.
        CountDownLatch closed = new CountDownLatch(1);
        // Counts dispatches to path since the listener was added; requests to other paths return
        // early and are not counted.
        AtomicInteger sent = new AtomicInteger();
        // Set when the held request finishes, after its answer has been delivered.
        AtomicBoolean handled = new AtomicBoolean();
        // Volley sends REQUEST_NETWORK_DISPATCH_STARTED from its network dispatcher thread, so
        // blocking in the listener holds back that one request while the main thread carries on.
        VolleyHelper.getInstance(screen.get()).getRequestQueue().addRequestEventListener((request, event) -> {
            if (!request.getUrl().contains(path)) {
                return;
            }
            // Only the nth dispatch is held: with nth 2, the first request to path passes and the
            // second waits. The await is bounded by Pump.TIMEOUT_MILLIS.
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_STARTED && sent.incrementAndGet() == nth) {
                Uninterruptibles.awaitUninterruptibly(closed, Pump.TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && sent.get() == nth) {
                handled.set(true);
            }
        });
        // The action that sends the request runs only after the listener is added, so its requests
        // are counted.
        start.run();
        // The test waits for the nth dispatch before closing, so the close happens while that
        // request is held.
        Pump.until("request " + nth + " to " + path, () -> sent.get() == nth);
        // pause, stop and destroy, in that order, are the lifecycle steps of a closing activity.
        screen.pause().stop().destroy();
        // Releases the held request so that its answer reaches the destroyed screen.
        closed.countDown();
        // Waiting for REQUEST_FINISHED keeps the answer's handling inside the test, so a crash
        // there fails this test.
        Pump.until("its answer handled", handled::get);
    }
}
