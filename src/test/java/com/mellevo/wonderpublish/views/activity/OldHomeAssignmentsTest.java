package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.view.View;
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
import org.robolectric.RobolectricTestRunner;

/** The old home's assignments tab: a teacher's tests, the scores of done ones, and an attempt. */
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
        standin.answer("api/getAssignmentsForStudents", "{\"assignments\":["
                + "{\"testId\":\"507\",\"name\":\"Weekly test\",\"createdBy\":\"Ms. Rao\"},"
                + "{\"testId\":\"503\",\"name\":\"Unit test\",\"createdBy\":\"Ms. Rao\"}],"
                + "\"completedTests\":[{\"testgenid\":\"503\",\"totalQuestions\":\"10\",\"skipped\":\"1\",\"wrongAnswers\":\"2\"}]}");
        MainActivity home = OldHomeTestSupport.home(context);
        ((TabLayout) home.findViewById(R.id.main_bottom_navigation)).getTabAt(2).select();
        RecyclerView list = home.findViewById(R.id.assignmentRecyclerView);
        Pump.until("the assignments", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(1) != null);

        View done = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Unit test", ((TextView) done.findViewById(R.id.assignmentNameTxt)).getText().toString());
        assertEquals("7 correct out of 10", ((TextView) done.findViewById(R.id.resultTxt)).getText().toString());
        assertFalse(done.findViewById(R.id.attemptBtnLayout).isEnabled());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.attemptBtnLayout).performClick();
        Intent test = OldHomeTestSupport.nextScreen(home);
        assertEquals(PracticeActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("507", test.getStringExtra("quizId"));
        assertEquals("assignments", test.getStringExtra("pageContext"));
    }
}
