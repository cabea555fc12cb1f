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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** G8, the old home's assignments tab: a teacher's tests, the scores of done ones, and an attempt with its questions. */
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
    public void assignmentsShowTheirScoresAndAPendingOneOpensItsTest() {
        MainActivity home = OldHomeTestSupport.home(context);
        ((TabLayout) home.findViewById(R.id.main_bottom_navigation)).getTabAt(2).select();
        RecyclerView list = home.findViewById(R.id.assignmentRecyclerView);
        Pump.until("the assignments", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(1) != null);

        View done = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Homework: Motion", ((TextView) done.findViewById(R.id.assignmentNameTxt)).getText().toString());
        assertEquals("2 correct out of 3", ((TextView) done.findViewById(R.id.resultTxt)).getText().toString());
        assertFalse(done.findViewById(R.id.attemptBtnLayout).isEnabled());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.attemptBtnLayout).performClick();
        Intent test = OldHomeTestSupport.nextScreen(home);
        assertEquals(PracticeActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("612", test.getStringExtra("quizId"));
        assertEquals("assignments", test.getStringExtra("pageContext"));

        // The test's questions reach the quiz page once it has loaded.
        PracticeActivity practice = Robolectric.buildActivity(PracticeActivity.class, test).setup().get();
        ShadowWebView page = shadowOf((WebView) practice.findViewById(R.id.qawebview));
        Pump.until("the test's questions", () -> {
            if ("file:///android_asset/prepJoyGame.html".equals(page.getLastLoadedUrl())) {
                page.getWebViewClient().onPageFinished((WebView) practice.findViewById(R.id.qawebview), page.getLastLoadedUrl());
            }
            return String.valueOf(page.getLastLoadedUrl()).startsWith("javascript:receiveData(");
        });
        assertTrue(page.getLastLoadedUrl().contains("Force equals mass times"));
        assertEquals("612", standin.lastRequest("funlearn/getSharedQuizQuestionAnswers").param("testId"));
    }
}
