/*
 * Robolectric tests of the notes flow from ReadNotesActivity through ExportNotesActivity to
 * CreateStudySetActivity. The NOTES JSON is passed on as an extra at each step, and the tests
 * check the intent each screen starts before building the next screen from it. signedIn stores an
 * access token and user id 1 in WonderPrefs before each test, and the StandinServer rule keeps the
 * api/addKeyValues calls that saving a set makes. studySetOfTheNotes opens the set screen on both
 * notes and lays its list out, so that card rows can be found by position.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.views.adapters.StudySetAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The notes and highlights of a resource are listed and passed on for export, and a flash card
 * set made from selected highlights is saved on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Two notes with ids 9 and 10 and a total of "2" given as a string; each quote later becomes a
     * card's definition, so the first note's quote is the value the tests look for.
     */
    private static final String NOTES = "{\"total\":\"2\",\"rows\":["
            + "{\"id\":\"9\",\"quote\":\"first law\",\"text\":\"inertia\",\"ranges\":[],\"tags\":[]},"
            + "{\"id\":\"10\",\"quote\":\"F = ma\",\"text\":\"second law\",\"ranges\":[],\"tags\":[]}]}";

    @Rule
    public final StandinServer standin = new StandinServer();

    @Before
    public void signedIn() {
        // The prefs belong to the Context that LibraryTestSupport.start() returns.
        WonderPrefs prefs = WonderPrefs.getInstance(LibraryTestSupport.start());
        prefs.setAccessToken("tok_0123456789abcdef");
        prefs.setUserId("1");
    }

    @Test
    public void theReadersNotesAreListedAndPickedForAFlashCardSet() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadNotesActivity.class);
        intent.putExtra("notesData", NOTES);
        intent.putExtra("chapterId", "12");
        intent.putExtra("resId", "505");
        ReadNotesActivity activity = Robolectric.buildActivity(ReadNotesActivity.class, intent).setup().get();
        RecyclerView notes = activity.findViewById(R.id.notesRecyclerView);
        // The list is filled from notesData during setup, so both rows are there at once with no
        // wait.
        assertEquals(2, notes.getAdapter().getItemCount());
        activity.findViewById(R.id.exportFab).performClick();
        // The export button starts ExportNotesActivity, passing the NOTES string unchanged along
        // with the chapter id.
        Intent export = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExportNotesActivity.class.getName(), export.getComponent().getClassName());
        assertEquals(NOTES, export.getStringExtra("notesJson"));
        assertEquals("12", export.getStringExtra("chapterId"));
        // The first highlight is picked for a flash card set.
        ExportNotesActivity exportScreen = Robolectric.buildActivity(ExportNotesActivity.class, export).setup().get();
        RecyclerView choices = exportScreen.findViewById(R.id.exportListRecycler);
        // The list is measured and laid out by hand at 1080 by 4000 pixels, which gives it a child
        // at index 0 to tap.
        choices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        choices.layout(0, 0, 1080, 4000);
        // Tapping the first row picks the "first law" note.
        AddResourceTest.tap(choices, choices.getChildAt(0));
        exportScreen.findViewById(R.id.btnNext).performClick();
        // lets the button's tap debouncing settle
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The next screen is CreateStudySetActivity, and its selectedNotes holds only the tapped
        // row.
        Intent studySet = shadowOf(exportScreen).getNextStartedActivity();
        assertEquals(CreateStudySetActivity.class.getName(), studySet.getComponent().getClassName());
        JSONArray picked = new JSONArray(studySet.getStringExtra("selectedNotes"));
        assertEquals(1, picked.length());
        assertEquals("first law", picked.getJSONObject(0).getString("quote"));
    }

    @Test
    public void aFlashCardSetIsMadeFromTheSelectedHighlights() throws Exception {
        CreateStudySetActivity activity = studySetOfTheNotes();
        RecyclerView cards = activity.findViewById(R.id.studySetRecyclerView);
        String[] fronts = {"Newton's first law", "Newton's second law"};
        // Both cards get a front, and the layout done in studySetOfTheNotes is what lets
        // findViewByPosition return rows 0 and 1.
        for (int i = 0; i < 2; i++) {
            ((EditText) cards.getLayoutManager().findViewByPosition(i).findViewById(R.id.etFront)).setText(fronts[i]);
        }
        // Next opens a dialog that asks for the set's title, and its positive button saves the
        // set.
        activity.findViewById(R.id.btnNext).performClick();
        AlertDialog titleDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) titleDialog.findViewById(R.id.titleTxt)).setText("Laws");
        titleDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes once the set has been saved, so isFinishing serves as the wait
        // condition.
        Pump.until("set saved", activity::isFinishing);
        // The set is saved in two addKeyValues calls: the first sends studySetResId -1, and the
        // second carries the cards, with noOfItems 2 and the first note's quote as definition0.
        assertEquals("-1", standin.requests("api/addKeyValues").get(0).param("studySetResId"));
        StandinServer.Recorded cardsSent = standin.requests("api/addKeyValues").get(1);
        assertEquals("2", cardsSent.param("noOfItems"));
        assertEquals("first law", cardsSent.param("definition0"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The resId inside the result's data JSON must equal the studySetResId used by the cards
        // call, which ties the result to the saved set.
        assertEquals(new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("data")).getString("resId"),
                cardsSent.param("studySetResId"));
    }

    /** A definition typed into a card whose row then scrolls away and back, and so gets a new holder, is still shown there. */
    @Test
    public void aDefinitionTypedBeforeItsRowScrollsAwayIsStillShown() throws Exception {
        CreateStudySetActivity activity = studySetOfTheNotes();
        RecyclerView cards = activity.findViewById(R.id.studySetRecyclerView);
        ((EditText) cards.getLayoutManager().findViewByPosition(0).findViewById(R.id.etBack)).setText("a body keeps its motion");

        // A fresh holder is created and bound to position 0 by hand, as scrolling away and back
        // would do, so the typed text can only come from the adapter's own data.
        StudySetAdapter adapter = (StudySetAdapter) cards.getAdapter();
        StudySetAdapter.ViewHolder shownAgain = adapter.createViewHolder(cards, 0);
        adapter.bindViewHolder(shownAgain, 0);
        assertEquals("a body keeps its motion", ((EditText) shownAgain.itemView.findViewById(R.id.etBack)).getText().toString());
    }

    /** The flash card set screen opened with the notes' highlights, its cards laid out. */
    private static CreateStudySetActivity studySetOfTheNotes() throws Exception {
        // Only the rows array of NOTES is passed, the same shape ExportNotesActivity sends as
        // selectedNotes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateStudySetActivity.class);
        intent.putExtra("selectedNotes", new JSONObject(NOTES).getJSONArray("rows").toString());
        intent.putExtra("chapterId", "12");
        CreateStudySetActivity activity = Robolectric.buildActivity(CreateStudySetActivity.class, intent).setup().get();
        RecyclerView cards = activity.findViewById(R.id.studySetRecyclerView);
        // Laying the list out at 1080 by 4000 pixels gives both card rows views before any test
        // reads them.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 4000);
        return activity;
    }
}
