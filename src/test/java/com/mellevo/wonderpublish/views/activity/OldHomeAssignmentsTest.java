/*
 * Robolectric tests of the assignments tab, the third tab in MainActivity's bottom navigation, and
 * of the PracticeActivity it opens. setUp starts the app and signs in through OldHomeTestSupport
 * before each test. The first test runs the whole cycle: the home is paused while the quiz page is
 * driven through its QuizBridge, then resumed so the tab shows the submitted assignment as done.
 * The second binds one holder to two positions in turn, to check that a row reused from a pending
 * assignment still shows a done one correctly.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.adapters.AssignmentAdapter;
import com.mellevo.wonderpublish.webinterface.QuizBridge;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The old home's assignments tab: a teacher's tests, the scores of done ones, and an attempt with its questions,
 * whose submission the tab then shows done.
 */
@RunWith(RobolectricTestRunner.class)
public class OldHomeAssignmentsTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private Context context;

    @Before
    public void setUp() {
        context = OldHomeTestSupport.start();
        OldHomeTestSupport.signIn(context);
    }

    @Test
    public void assignmentsShowTheirScoresAndAPendingOneSubmittedIsDone() {
        // The controller is kept so the home can be paused and resumed around the practice screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class)).setup();
        MainActivity home = controller.get();
        ((TabLayout) home.findViewById(R.id.main_bottom_navigation)).getTabAt(2).select();
        RecyclerView list = home.findViewById(R.id.assignmentRecyclerView);
        // The wait covers both the two items and the holder at position 1, since the adapter can
        // be set before its rows are laid out.
        Pump.until("the assignments", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(1) != null);

        // Position 0 is done: it shows a score of 2 correct out of 3 and its attempt button is
        // disabled.
        View done = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Homework: Motion", ((TextView) done.findViewById(R.id.assignmentNameTxt)).getText().toString());
        assertEquals("2 correct out of 3", ((TextView) done.findViewById(R.id.resultTxt)).getText().toString());
        assertFalse(done.findViewById(R.id.attemptBtnLayout).isEnabled());

        // Attempting position 1 opens PracticeActivity for quiz 612 with the page context
        // "assignments".
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.attemptBtnLayout).performClick();
        Intent test = OldHomeTestSupport.nextScreen(home);
        assertEquals(PracticeActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("612", test.getStringExtra("quizId"));
        assertEquals("assignments", test.getStringExtra("pageContext"));
        // The pause here is what the later resume undoes, and that resume is what is expected to
        // reload the list.
        controller.pause();

        // The test's questions are on the quiz page, which hands an assignment's answers back as one.
        ActivityController<PracticeActivity> practice = Robolectric.buildActivity(PracticeActivity.class, test).setup();
        ShadowWebView page = shadowOf((WebView) practice.get().findViewById(R.id.qawebview));
        // The quiz arrives as data loaded with a base URL once test 612's questions have been
        // fetched, and the page carries the question text and the assignments activity type.
        Pump.until("the test's questions", () -> page.getLastLoadDataWithBaseURL() != null);
        assertEquals("612", standin.lastRequest("funlearn/getSharedQuizQuestionAnswers").param("testId"));
        String quiz = page.getLastLoadDataWithBaseURL().data;
        assertTrue(quiz.contains("Force equals mass times"));
        assertTrue(quiz.contains("var activityType='assignments'"));
        // The object registered as JSInterface is called directly, standing in for the page's
        // script.
        QuizBridge bridge = (QuizBridge) page.getJavascriptInterface("JSInterface");
        bridge.checkConnection();
        // Sends one answer, for question 9101, and the test then waits until
        // api/updateWithQuizAnswers has been called.
        bridge.updateAssignmentToServer("[{\"id\":\"9101\",\"userOption\":\"1\"}]", 1, 1, 0, 2, 30, 1f);
        Pump.until("the answers sent", () -> !standin.requests("api/updateWithQuizAnswers").isEmpty());
        // Back must finish the practice screen before the home is resumed.
        practice.get().onBackPressed();
        assertTrue(practice.get().isFinishing());
        // Once resumed, position 1 must become disabled and show 1 correct out of 2, while
        // position 0 stays done.
        controller.resume();

        Pump.until("the submitted one done", () -> list.findViewHolderForAdapterPosition(1) != null && !list
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.attemptBtnLayout).isEnabled());
        assertEquals("1 correct out of 2", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.resultTxt)).getText().toString());
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.attemptBtnLayout).isEnabled());
    }

    @Test
    public void aPendingRowReusedForADoneAssignmentShowsItsRankLink() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup().get();
        ((TabLayout) home.findViewById(R.id.main_bottom_navigation)).getTabAt(2).select();
        RecyclerView list = home.findViewById(R.id.assignmentRecyclerView);
        Pump.until("the assignments", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // one row, bound to the pending assignment and then, scrolled, to the done one
        AssignmentAdapter adapter = (AssignmentAdapter) list.getAdapter();
        // One hand-made holder is bound first to position 1, the pending assignment, then to
        // position 0, the done one, as a recycled row would be; the second binding must make
        // seeRankTxt visible.
        AssignmentAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.seeRankTxt).getVisibility());
    }
}
