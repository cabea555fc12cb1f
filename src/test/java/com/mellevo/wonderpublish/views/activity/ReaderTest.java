/*
 * Drives ReadChapterActivity for one notes resource, 505 in chapter 12 of the first fixture book,
 * and checks both halves of note-taking. One half is what the reader sends to the annotation
 * endpoints of the StandinServer rule. The other is what it keeps in the user database: the notes
 * JSON fetched for the resource or, while the server is offline, queued annotation actions. Setup
 * waits until the reader has stored the resource's notes, so every test starts with those held.
 * heldNote() creates a note and returns its server id, which the edit tests match against the
 * update request or the queued action.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.wslibrary.LibraryTestSupport;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.processing.WSResponseParser;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.utils.WonderPublishApp;
import com.mellevo.wonderpublish.views.fragment.NotesBottomSheetFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reading a chapter's notes resource, highlighting a passage with a note (sent, or kept in
 * the sync queue when the server cannot be reached) and editing that note, and opening the notes
 * of the resource.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private ReadChapterActivity reader;

    @Before
    public void openNotesOfLawsOfMotion() throws Exception {
        // LibraryTestSupport.start() resets the library and returns the context; token plus user
        // id sign the user in.
        WonderPrefs prefs = WonderPrefs.getInstance(LibraryTestSupport.start());
        prefs.setAccessToken("tok_0123456789abcdef");
        prefs.setUserId("1");
        WonderBook book;
        try (InputStream in = getClass().getResourceAsStream("/standin/library.json")) {
            book = WSResponseParser.parseBookList(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))).get(0);
        }
        // The book content screen's book carries its chapters.
        WSResponseParser.parseChapterList(book, new JSONObject("{\"chapters\":[{\"chapterId\":\"11\",\"name\":\"Motion in a Straight Line\"},{\"chapterId\":\"12\",\"name\":\"Laws of Motion\"}]}"));
        // The extras the book content screen sends for a notes resource.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadChapterActivity.class);
        intent.putExtra(WonderPublishApp.keyId, "505");
        intent.putExtra(WonderPublishApp.keyResLink, "notes_505.html");
        intent.putExtra(WonderPublishApp.keyResName, "Laws of Motion - Notes");
        intent.putExtra("book", book);
        // Index 1 of that list, chapter 12, which the notes screen later receives as chapterId.
        intent.putExtra("selectedChapter", 1);
        intent.putExtra("selectedReadSection", 0);
        intent.putExtra("shopView", false);
        intent.putExtra("notesAvailable", 1);
        // Built with setup(), so the reader's requests for the page and the notes begin before the
        // test body runs.
        reader = Robolectric.buildActivity(ReadChapterActivity.class, intent).setup().get();
        // the reader fetches the notes the user made on the resource before (seeded), and holds them
        LibraryDataSource db = new LibraryDataSource(reader, "WonderLibraryUserDB");
        // Reopens the database on each poll; a non-null notes JSON for 505 means the reader has
        // stored the fetched notes.
        Pump.until("the reader holds the resource's notes", () -> {
            db.openDatabase();
            return db.getNotesJson("505") != null;
        });
    }

    @Test
    public void theResourceIsFetchedAndShown() {
        WebView page = reader.findViewById(R.id.readerWebView);
        // The shadow records the last loadDataWithBaseURL call; polls until the page has been
        // handed to the WebView.
        Pump.until("page shown", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Newton's first law of motion"));
        // The page was requested by the resource id from the intent extras.
        assertEquals("505", standin.lastRequest("api/getHtmlsFile").param("resId"));
    }

    private void noteOnSelection(String note) {
        // The WebView hands the selection back as a JSON string.
        reader.onTextSelected("\"first law\"");
        // Drains the main looper so the notes sheet is shown before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Takes the first fragment in the manager as the notes sheet.
        NotesBottomSheetFragment sheet = (NotesBottomSheetFragment) reader.getSupportFragmentManager().getFragments().get(0);
        ((EditText) sheet.getView().findViewById(R.id.noteInput)).setText(note);
        sheet.getView().findViewById(R.id.doneButton).performClick();
    }

    @Test
    public void aHighlightWithItsNoteIsSavedForTheResource() throws Exception {
        heldNote("the law of inertia");
        // The request body is JSON: quote is the selection, text the note, uri the resource id and
        // bookId the book's id.
        JSONObject sent = new JSONObject(standin.lastRequest("api/annotateSave").body());
        assertEquals("first law", sent.getString("quote"));
        assertEquals("the law of inertia", sent.getString("text"));
        assertEquals("505", sent.getString("uri"));
        assertEquals("101", sent.getString("bookId"));
    }

    @Test
    public void aHighlightedPassageOpensItsNoteAndDoneUpdatesThatNote() throws Exception {
        String id = heldNote("the law of inertia");

        // Selecting the same passage again opens the sheet with the existing note already filled
        // in.
        reader.onTextSelected("\"first law\"");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotesBottomSheetFragment sheet = (NotesBottomSheetFragment) reader.getSupportFragmentManager().getFragments().get(0);
        EditText input = sheet.getView().findViewById(R.id.noteInput);
        assertEquals("the law of inertia", input.getText().toString());
        input.setText("a body keeps its state of motion");
        sheet.getView().findViewById(R.id.doneButton).performClick();

        LibraryDataSource db = new LibraryDataSource(reader, "WonderLibraryUserDB");
        Pump.until("note updated", () -> standin.lastRequest("api/annotateUpdate") != null);
        // The edit goes to the update endpoint with the held note's id, and the save endpoint
        // still has only its first request.
        assertEquals(id, standin.lastRequest("api/annotateUpdate").param("id"));
        assertEquals(1, standin.requests("api/annotateSave").size());
        Pump.until("the updated note held", () -> db.getNotesJson("505").contains("a body keeps its state of motion"));
        // the two seeded notes and this one
        assertEquals(3, new JSONObject(db.getNotesJson("505")).getJSONArray("rows").length());
    }

    @Test
    public void anEditTheServerDidNotGetWaitsInTheSyncQueueAsAnUpdate() throws Exception {
        String id = heldNote("the law of inertia");
        // The note is already on the server; only the edit meets the offline server.
        standin.offline(true);
        noteOnSelection("a body keeps its state of motion");
        LibraryDataSource db = new LibraryDataSource(reader, "WonderLibraryUserDB");
        // Polls until the failed edit appears among the queued annotation actions.
        Pump.until("edit queued", () -> {
            db.openDatabase();
            return !db.getAnnotationActions().isEmpty();
        });
        JSONObject queued = db.getAnnotationActions().get(0);
        // Queued as an update with the existing id, not as a second create.
        assertEquals("update", queued.getString("action"));
        assertEquals(id, queued.getString("id"));
        assertEquals("a body keeps its state of motion", queued.getString("text"));
    }

    /** A note saved on the "first law" passage, once the server has it and the reader holds it; its id. */
    private String heldNote(String note) throws Exception {
        noteOnSelection(note);
        LibraryDataSource db = new LibraryDataSource(reader, "WonderLibraryUserDB");
        // A one-element array, so the lambda can set the id it finds.
        String[] id = {null};
        // Scans every row for the first law quote, keeping the last match; a parse error is
        // rethrown as AssertionError, which is unchecked, so the lambda declares no checked
        // exception.
        Pump.until("the reader holds the note", () -> {
            db.openDatabase();
            try {
                JSONArray rows = new JSONObject(db.getNotesJson("505")).getJSONArray("rows");
                for (int i = 0; i < rows.length(); i++) {
                    if ("first law".equals(rows.getJSONObject(i).getString("quote"))) {
                        id[0] = rows.getJSONObject(i).getString("id");
                    }
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
            return id[0] != null;
        });
        return id[0];
    }

    @Test
    public void aNoteTheServerDidNotGetWaitsInTheSyncQueue() throws Exception {
        // Offline from the start, so the very first save fails and is queued as a create.
        standin.offline(true);
        noteOnSelection("the law of inertia");
        LibraryDataSource db = new LibraryDataSource(reader, "WonderLibraryUserDB");
        Pump.until("note queued", () -> {
            db.openDatabase();
            return !db.getAnnotationActions().isEmpty();
        });
        List<JSONObject> queued = db.getAnnotationActions();
        assertEquals("create", queued.get(0).getString("action"));
        assertEquals("505", queued.get(0).getString("uri"));
        assertEquals("the law of inertia", queued.get(0).getString("text"));
    }

    @Test
    public void theNotesOfTheResourceAreListed() throws Exception {
        // Tapping the notes button starts the notes screen; peek waits without consuming the
        // intent, and get then takes it.
        reader.findViewById(R.id.btnNotes).performClick();
        Pump.until("notes opened", () -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent notes = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReadNotesActivity.class.getName(), notes.getComponent().getClassName());
        // the seeded Asha's two notes on the resource (not Ravi's)
        JSONObject listed = new JSONObject(notes.getStringExtra("notesData"));
        // The notes are passed as JSON text, and total is a string.
        assertEquals("2", listed.getString("total"));
        assertEquals("F = ma", listed.getJSONArray("rows").getJSONObject(0).getString("quote"));
        assertEquals("equal and opposite reaction", listed.getJSONArray("rows").getJSONObject(1).getString("quote"));
        // chapterId 12 comes from selectedChapter index 1 in the book's chapter list.
        assertEquals("12", notes.getStringExtra("chapterId"));
    }
}
