/*
 * Exercises the study planner, WSToDoActivity, and the dashboard's task cards under Robolectric,
 * with responses and request records from StandinServer and a user signed in before each test. The
 * tests cover loading the day's tasks and what is sent with the load, deleting after a refused
 * attempt, editing a row, and adding a task through the add page. They also cover the checks on
 * the time entry and the task name. Other tests reach the planner through intent extras: a
 * dashboard card or openResourceId asks it to open a resource. They check which activity starts
 * next, or that none starts when the book is not in the user's library.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.tabs.TabLayout;
import com.mellevo.wonderpublish.MediaTestSupport;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The study planner opened from the dashboard: the day's tasks from the server, a new task added
 * from the planner's add page, and a task's resource opened from the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class WSToDoActivityTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * Holds the context from SignedIn.start. It is used for intents, WonderPrefs and the
     * application shadow, which records the activities started by every screen in a test.
     */
    private Context app;

    @Before
    public void signIn() {
        app = SignedIn.start();
    }

    @Test
    public void theDaysTasksAreListedAndOneIsDeleted() {
        WSToDoActivity planner = Robolectric.buildActivity(WSToDoActivity.class, new Intent(app, WSToDoActivity.class)).setup().get();

        // the seeded user's two tasks of today (a third is tomorrow's)
        Pump.until("the task rows", () -> {
            RecyclerView list = planner.findViewById(R.id.amtd_rv_todo_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        });
        // The list request must carry the stored access token as its X-Auth-Token header and ask
        // for tasks filtered by date.
        assertEquals(WonderPrefs.getInstance(app).getAccessToken(), standin.lastRequest("api/getToDoList").header("X-Auth-Token"));
        assertEquals("date", standin.lastRequest("api/getToDoList").param("filterType"));

        // Deleting: a refusal keeps the list as it was, a confirmed deletion reloads it.
        RecyclerView list = planner.findViewById(R.id.amtd_rv_todo_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The next deleteToDo answers with status 500, so the first tap meets a refusal.
        // clearAnswer then returns the endpoint to its seeded behaviour for the second tap.
        standin.answer("api/deleteToDo", 500, "{}");
        list.getChildAt(0).findViewById(R.id.deleteToDo).performClick();
        Pump.until("the refusal", () -> "Could'nt delete your To-Do! Please try after some time.".equals(ShadowToast.getTextOfLatestToast()));
        standin.clearAnswer("api/deleteToDo");
        // the page's second list load may have reloaded the list meanwhile: lay it out again before the tap
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.deleteToDo).performClick();
        Pump.until("the deletion", () -> "Deleted To-Do successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The first row is the task with id 41, so the confirmed deletion sends that id.
        assertEquals("41", standin.lastRequest("api/deleteToDo").param("id"));
        // The list reference taken earlier is still polled here. After the reload it must hold one
        // task instead of two.
        Pump.until("the reload", () -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aPendingTaskKeepsItsSmoothText() {
        WSToDoActivity planner = Robolectric.buildActivity(WSToDoActivity.class, new Intent(app, WSToDoActivity.class)).setup().get();
        RecyclerView list = planner.findViewById(R.id.amtd_rv_todo_list);
        Pump.until("the task rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // the seeded tasks are pending: drawn without strike-through, still anti-aliased
        TextView task = list.getChildAt(0).findViewById(R.id.it_text_chap_desc);
        // Tests one bit of the paint flags. The text counts as drawn smoothly only while
        // ANTI_ALIAS_FLAG stays set.
        assertTrue((task.getPaintFlags() & Paint.ANTI_ALIAS_FLAG) != 0);
    }

    @Test
    public void aRefusedListSaysSoAndStopsTheLoader() {
        // The refusal is set before the activity is built, so the very first list load fails.
        standin.answer("api/getToDoList", 500, "{}");
        WSToDoActivity planner = Robolectric.buildActivity(WSToDoActivity.class, new Intent(app, WSToDoActivity.class)).setup().get();

        Pump.until("the refusal", () -> "Could'nt get To-Do! Please try after some time.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, planner.toDoLoader.getVisibility());
    }

    @Test
    public void aTaskIsEditedFromItsRow() {
        WSToDoActivity planner = Robolectric.buildActivity(WSToDoActivity.class, new Intent(app, WSToDoActivity.class)).setup().get();
        RecyclerView list = planner.findViewById(R.id.amtd_rv_todo_list);
        Pump.until("the task rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The edit page opens inside the same activity, so its fields are found through planner.
        list.getChildAt(0).findViewById(R.id.editToDo).performClick();

        // the edit page shows the task's day as its date
        Pump.until("the edit page", () -> planner.findViewById(R.id.awgtd_inc_h_et_name) != null);
        EditText name = planner.findViewById(R.id.awgtd_inc_h_et_name);
        assertEquals("Revise motion", name.getText().toString());
        // The page shows the date as day, short month name and year. The request sends it as
        // yyyy-MM-dd, which the last assertion checks.
        String today = new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
        assertEquals(today, ((TextView) planner.findViewById(R.id.textTaskDate)).getText().toString());
        name.setText("Revise motion graphs");
        planner.findViewById(R.id.awsgtd_btn_save).performClick();

        // The list is looked up and laid out again on every poll, because the save reloads the
        // list. The wait ends only when two rows are shown and the first one carries the new name.
        Pump.until("the edited row", () -> {
            RecyclerView reloaded = planner.findViewById(R.id.amtd_rv_todo_list);
            reloaded.measure(0, 0);
            reloaded.layout(0, 0, 1080, 1920);
            return reloaded.getChildCount() == 2 && "Revise motion graphs".equals(
                    ((TextView) reloaded.getChildAt(0).findViewById(R.id.it_text_chap_desc)).getText().toString());
        });
        // The edit is sent for task 41, the first row, with today's date in request form.
        assertEquals("41", standin.lastRequest("api/editToDoTask").param("toDoTaskId"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), standin.lastRequest("api/editToDoTask").param("taskDate"));
    }

    @Test
    public void aDeletionAfterAddingATaskReloadsEveryTask() {
        WSToDoActivity planner = Robolectric.buildActivity(WSToDoActivity.class, new Intent(app, WSToDoActivity.class)).setup().get();
        RecyclerView list = planner.findViewById(R.id.amtd_rv_todo_list);
        Pump.until("the task rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Opens the add page from the list and waits for its name field before typing.
        planner.findViewById(R.id.button_add_to_do_main).performClick();
        Pump.until("the add page", () -> planner.findViewById(R.id.awgtd_inc_h_et_name) != null);
        ((EditText) planner.findViewById(R.id.awgtd_inc_h_et_name)).setText("Revise vectors");
        planner.findViewById(R.id.awsgtd_btn_save).performClick();

        // back on the list with All chosen: today's three tasks and tomorrow's
        Pump.until("every task", () -> list.getAdapter().getItemCount() == 4);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.deleteToDo).performClick();
        Pump.until("the deletion", () -> "Deleted To-Do successfully.".equals(ShadowToast.getTextOfLatestToast()));
        Pump.until("every task but the deleted one", () -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aNewTaskIsSentToTheServer() {
        // With the isAddToDo extra the activity opens straight on the add page, so the name field
        // can be filled with no wait.
        WSToDoActivity planner = Robolectric.buildActivity(WSToDoActivity.class,
                new Intent(app, WSToDoActivity.class).putExtra("isAddToDo", true)).setup().get();

        ((EditText) planner.findViewById(R.id.awgtd_inc_h_et_name)).setText("Revise motion");
        planner.findViewById(R.id.awsgtd_btn_save).performClick();

        // The request is sent in the background, so the test waits until StandinServer has
        // recorded it before reading its parameters.
        Pump.until("the task request", () -> standin.lastRequest("api/addToDoTask") != null);
        assertEquals("Revise motion", standin.lastRequest("api/addToDoTask").param("taskName"));
    }

    @Test
    public void aTaskFromNoonIsSentAsPm() {
        WSToDoActivity planner = Robolectric.buildActivity(WSToDoActivity.class,
                new Intent(app, WSToDoActivity.class).putExtra("isAddToDo", true)).setup().get();
        ((EditText) planner.findViewById(R.id.awgtd_inc_h_et_name)).setText("Revise motion");

        // the entry after 11 AM
        planner.findViewById(R.id.linearTimeFrom).performClick();
        Spinner from = planner.findViewById(R.id.spinnerTimeFrom);
        // Calls the spinner's listener directly with position and id 11, the entry after 11 AM.
        // The request must then send fromTime as "12 PM", so noon counts as PM.
        from.getOnItemSelectedListener().onItemSelected(from, null, 11, 11);
        planner.findViewById(R.id.awsgtd_btn_save).performClick();

        Pump.until("the task request", () -> standin.lastRequest("api/addToDoTask") != null);
        assertEquals("12 PM", standin.lastRequest("api/addToDoTask").param("fromTime"));
    }

    @Test
    public void aTaskWithoutANameIsNotSent() {
        WSToDoActivity planner = Robolectric.buildActivity(WSToDoActivity.class,
                new Intent(app, WSToDoActivity.class).putExtra("isAddToDo", true)).setup().get();

        // The assertion follows the click with no wait, so the empty-name toast must be shown
        // during the click, and no request is expected.
        planner.findViewById(R.id.awsgtd_btn_save).performClick();

        assertEquals("Enter task name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTaskOnTheDashboardOpensItsResource() {
        // today's two tasks; the second leads to the flash cards of Laws of Motion
        RecyclerView dashboardTasks = dashboardTasks();
        // Clears the started activities, so the next one read is what the card tap starts and not
        // anything queued while the landing screen was set up.
        shadowOf((Application) app).clearNextStartedActivities();

        dashboardTasks.getChildAt(1).findViewById(R.id.cardToDo).performClick();
        Intent planner = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(WSToDoActivity.class.getName(), planner.getComponent().getClassName());
        // Builds the planner from the intent the card started. The planner then starts the
        // resource page by itself. peek waits without using up the intent, and get then takes it.
        Robolectric.buildActivity(WSToDoActivity.class, planner).setup();

        Pump.until("the resource page", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
        Intent cards = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(WSWebViewActivity.class.getName(), cards.getComponent().getClassName());
        // The resource page gets the flash cards path, resource 506 and the batch id carried from
        // the task.
        assertEquals("resources/displayFlashCards", cards.getStringExtra("WEB_VIEW_URL"));
        assertEquals("506", cards.getStringExtra("resource_Id"));
        assertEquals("", cards.getStringExtra("batchId"));
    }

    @Test
    public void aReusedDashboardCardOfATaskWithoutAResourceOpensNothing() {
        RecyclerView dashboardTasks = dashboardTasks();
        // the card of the flash cards task, bound again to the first task, which has no resource
        RecyclerView.ViewHolder card = dashboardTasks.getChildViewHolder(dashboardTasks.getChildAt(1));
        ((RecyclerView.Adapter) dashboardTasks.getAdapter()).bindViewHolder(card, 0);
        shadowOf((Application) app).clearNextStartedActivities();

        card.itemView.findViewById(R.id.cardToDo).performClick();
        assertNull(shadowOf((Application) app).getNextStartedActivity());
    }

    @Test
    public void aTasksVideoBeforeItsEndDateOpensInHindi() {
        // a task's video of Motion in a Straight Line, open until the end of 2099
        standin.answer("log/getDetailsForDeepLink", "{\"status\":\"OK\",\"bookId\":\"101\",\"chapaterId\":\"11\",\"resourceDetails\":"
                + JSONObject.quote("[{\"resType\":\"Reference Videos\",\"resName\":\"Motion\",\"topicName\":\"Motion in a Straight Line\","
                + "\"resLink\":\"abc123\",\"syllabus\":\"CBSE\",\"testResultDate\":\"\",\"testStartDate\":\"\","
                + "\"testEndDate\":\"Thu Dec 31 23:59:59 UTC 2099\"}]") + "}");
        // With the language preference set to "hi", the opened video must start CustomMediaPlayer.
        WonderPrefs.getInstance(app).setUserLangPref("hi");
        // The openResourceId and openResourceBatchId extras make the planner open resource 502 as
        // soon as it starts, with no tap.
        Robolectric.buildActivity(WSToDoActivity.class, new Intent(app, WSToDoActivity.class)
                .putExtra("openResourceId", "502").putExtra("openResourceBatchId", "")).setup();

        Pump.until("the video", () -> shadowOf((Application) app).peekNextStartedActivity() != null);
        assertEquals(CustomMediaPlayer.class.getName(), shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aResourceOfABookOutsideTheLibraryIsNotOpened() {
        // the seeded Ravi (a session of his on another device), whose library is empty; a task's flash cards
        WonderPrefs.getInstance(app).setAccessToken("tok_5a5a5a5a5a5a5a5a");
        WSToDoActivity planner = Robolectric.buildActivity(WSToDoActivity.class, new Intent(app, WSToDoActivity.class)
                .putExtra("openResourceId", "506").putExtra("openResourceBatchId", "12")).setup().get();

        Pump.until("the access answer", () -> MediaTestSupport.snackbarShows(planner, "Sorry, This book is not available"));
        // The order of requests is checked: the resource is resolved to book 101, and then access
        // to that book is asked for. Because access is refused, the deep link details are never
        // requested and no activity starts.
        assertEquals("506", standin.lastRequest("wonderpublish/getBookAndChapterId").param("resId"));
        assertEquals("101", standin.lastRequest("wsLibrary/bookAccessForUserBooks").param("bookId"));
        assertNull(standin.lastRequest("log/getDetailsForDeepLink"));
        assertNull(shadowOf((Application) app).getNextStartedActivity());
    }

    /**
     * Builds the landing screen and selects the tab at index 1, which holds the dashboard's task
     * list. It then waits for the two tasks of today and lays the list out, so that getChildAt
     * returns real cards.
     */
    private RecyclerView dashboardTasks() {
        WSLandingActivity landing = Robolectric.buildActivity(WSLandingActivity.class, new Intent(app, WSLandingActivity.class)).setup().get();
        ((TabLayout) landing.findViewById(R.id.bottom_navigation_tabLayout)).getTabAt(1).select();
        RecyclerView dashboardTasks = landing.findViewById(R.id.recyclerToDo);
        Pump.until("the dashboard's tasks", () -> dashboardTasks.getAdapter() != null && dashboardTasks.getAdapter().getItemCount() == 2);
        dashboardTasks.measure(0, 0);
        dashboardTasks.layout(0, 0, 1080, 1920);
        return dashboardTasks;
    }
}
