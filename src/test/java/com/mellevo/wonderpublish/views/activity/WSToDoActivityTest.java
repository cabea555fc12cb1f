package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The study planner opened from the dashboard: the day's tasks from the server, a new task added
 * from the planner's add page, and a task's resource opened from the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class WSToDoActivityTest {

    private static final String TASK = "{\"id\":\"41\",\"taskName\":\"Revise motion\",\"taskDate\":\"2025-06-01\",\"date\":\"01\",\"date1\":\"Jun\","
            + "\"fromTime\":\"09:00\",\"toTime\":\"10:00\",\"priority\":\"High\",\"status\":\"Pending\",\"resId\":\"\",\"resType\":\"\","
            + "\"resLink\":\"\",\"batchId\":\"\"}";

    @Rule
    public final StandinServer standin = new StandinServer();

    private Context app;

    @Before
    public void signIn() {
        app = SignedIn.start();
    }

    @Test
    public void theDaysTasksAreListed() {
        standin.answer("api/getToDoList", "{\"toDoTask\":[" + TASK + "]}");
        WSToDoActivity planner = Robolectric.buildActivity(WSToDoActivity.class, new Intent(app, WSToDoActivity.class)).setup().get();

        Pump.until("the task row", () -> {
            RecyclerView list = planner.findViewById(R.id.amtd_rv_todo_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
        assertEquals("tok_0123456789abcdef", standin.lastRequest("api/getToDoList").header("X-Auth-Token"));
        assertTrue(standin.lastRequest("api/getToDoList").body().contains("date"));
    }

    @Test
    public void aNewTaskIsSentToTheServer() {
        standin.answer("api/addToDoTask", "{\"status\":\"OK\"}");
        WSToDoActivity planner = Robolectric.buildActivity(WSToDoActivity.class,
                new Intent(app, WSToDoActivity.class).putExtra("isAddToDo", true)).setup().get();

        ((EditText) planner.findViewById(R.id.awgtd_inc_h_et_name)).setText("Revise motion");
        planner.findViewById(R.id.awsgtd_btn_save).performClick();

        Pump.until("the task request", () -> standin.lastRequest("api/addToDoTask") != null);
        assertTrue(standin.lastRequest("api/addToDoTask").body().contains("Revise motion"));
    }

    @Test
    public void aTaskWithoutANameIsNotSent() {
        WSToDoActivity planner = Robolectric.buildActivity(WSToDoActivity.class,
                new Intent(app, WSToDoActivity.class).putExtra("isAddToDo", true)).setup().get();

        planner.findViewById(R.id.awsgtd_btn_save).performClick();

        assertEquals("Enter task name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTaskOnTheDashboardOpensItsResource() {
        standin.answer("api/getToDoList", "{\"toDoTask\":[" + TASK.replace("\"resId\":\"\"", "\"resId\":\"77\"")
                .replace("\"resType\":\"\"", "\"resType\":\"KeyValues\"").replace("\"resLink\":\"\"", "\"resLink\":\"cards\"")
                .replace("\"batchId\":\"\"", "\"batchId\":\"12\"") + "]}");
        standin.answer("wonderpublish/getBookAndChapterId", "{\"bookId\":\"101\",\"chapaterId\":\"3\"}");
        standin.answer("log/getDetailsForDeepLink", "{\"resourceDetails\":\"[{"
                + "\\\"resType\\\":\\\"KeyValues\\\",\\\"resName\\\":\\\"Motion cards\\\",\\\"topicName\\\":\\\"Motion\\\","
                + "\\\"resLink\\\":\\\"cards\\\",\\\"syllabus\\\":\\\"\\\",\\\"testResultDate\\\":\\\"\\\","
                + "\\\"testStartDate\\\":\\\"\\\",\\\"testEndDate\\\":\\\"\\\"}]\"}");
        WSLandingActivity landing = Robolectric.buildActivity(WSLandingActivity.class, new Intent(app, WSLandingActivity.class)).setup().get();
        ((TabLayout) landing.findViewById(R.id.bottom_navigation_tabLayout)).getTabAt(1).select();
        RecyclerView dashboardTasks = landing.findViewById(R.id.recyclerToDo);
        Pump.until("the dashboard's task", () -> dashboardTasks.getAdapter() != null && dashboardTasks.getAdapter().getItemCount() == 1);
        dashboardTasks.measure(0, 0);
        dashboardTasks.layout(0, 0, 1080, 1920);
        shadowOf((Application) app).clearNextStartedActivities();

        dashboardTasks.getChildAt(0).findViewById(R.id.cardToDo).performClick();
        Intent planner = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(WSToDoActivity.class.getName(), planner.getComponent().getClassName());
        Robolectric.buildActivity(WSToDoActivity.class, planner).setup();

        Pump.until("the resource page", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
        Intent cards = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(WSWebViewActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("resources/displayFlashCards", cards.getStringExtra("WEB_VIEW_URL"));
        assertEquals("77", cards.getStringExtra("resource_Id"));
        assertEquals("12", cards.getStringExtra("batchId"));
    }

    @Test
    public void aResourceOfABookOutsideTheLibraryIsNotOpened() {
        standin.answer("wonderpublish/getBookAndChapterId", "{\"bookId\":\"999\",\"chapaterId\":\"3\"}");
        WSToDoActivity planner = Robolectric.buildActivity(WSToDoActivity.class, new Intent(app, WSToDoActivity.class)
                .putExtra("openResourceId", "77").putExtra("openResourceBatchId", "12")).setup().get();

        Pump.until("the access answer", () -> MediaTestSupport.snackbarShows(planner, "Sorry, This book is not available"));
        assertEquals("999", standin.lastRequest("wsLibrary/bookAccessForUserBooks").param("bookId"));
        assertNull(standin.lastRequest("log/getDetailsForDeepLink"));
        assertNull(shadowOf((Application) app).getNextStartedActivity());
    }
}
