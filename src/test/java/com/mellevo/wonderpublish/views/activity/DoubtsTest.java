/*
 * Drives the doubts board, DashboardDoubts, and the doubt form it leads to, WSAskDoubtsActivity,
 * under Robolectric, with StandinServer recording the uploads. boardEvent builds the board and
 * finds the object registered on its WebView as "JSInterface". It calls the named method on that
 * object by reflection, as the page's script would, and returns the intent this starts. The form
 * is then built from that intent. Form tests fill in fields, press buttons and wait with
 * Pump.until, then check the recorded request and the text of the dialog or toast. dialogText
 * reads the text of the latest dialog only while it is showing.
 */
package com.mellevo.wonderpublish.views.activity;

import static com.mellevo.wonderpublish.views.activity.GroupScreens.assertBoundaryIsTheBodys;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.wslibrary.prefs.WonderPrefs;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/**
 * The doubts board as the dashboard's Doubts tile opens it: the web board of the signed-in user, whose
 * ask and answer events open the doubt form; asking a doubt with its tags, and answering one.
 */
@RunWith(RobolectricTestRunner.class)
public class DoubtsTest {

    /**
     * Answers the uploads and lookups, so the tests can read each request's body and parameters
     * afterwards.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * A fresh signed-in context for each test, set up before any board or form is built.
     */
    private Context app;

    @Before
    public void signIn() {
        app = SignedIn.start();
    }

    /** The intent the board's page event starts, as the board builds it. */
    private Intent boardEvent(String event, Object... args) throws Exception {
        // The same flag the dashboard tile sets when it opens the board.
        Intent tile = new Intent(app, DashboardDoubts.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        DashboardDoubts board = Robolectric.buildActivity(DashboardDoubts.class, tile).setup().get();
        // getJavascriptInterface returns the object the board registered under that name, the one
        // the page's script calls.
        Object page = shadowOf((WebView) board.findViewById(R.id.webView)).getJavascriptInterface("JSInterface");
        // Every declared method with a matching name is invoked with the same arguments; invoke
        // throws if their number or types do not fit.
        for (Method method : page.getClass().getDeclaredMethods()) {
            if (method.getName().equals(event)) {
                method.setAccessible(true);
                method.invoke(page, args);
            }
        }
        // Idling runs what the event posted to the main thread, so that the activity start has
        // happened before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Removes and returns the next intent started on the application; it is null if the event
        // started nothing.
        return shadowOf((Application) app).getNextStartedActivity();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or the latest is not showing, so waits can
        // poll it until a dialog appears.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(R.id.dialog_info)).getText().toString();
    }

    @Test
    public void theBoardShowsTheUsersPageAndItsAskEventOpensTheDoubtForm() throws Exception {
        Intent tile = new Intent(app, DashboardDoubts.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        DashboardDoubts board = Robolectric.buildActivity(DashboardDoubts.class, tile).setup().get();
        // The board page is loaded with the user's access token and appType=android in its query.
        assertEquals("https://api.example.com/discussion/discussionBoard?tokenId=" + WonderPrefs.getInstance(app).getAccessToken() + "&appType=android",
                shadowOf((WebView) board.findViewById(R.id.webView)).getLastLoadedUrl());

        Intent ask = boardEvent("openQuestionEvent");
        assertEquals(WSAskDoubtsActivity.class.getName(), ask.getComponent().getClassName());
        // The default of true means false here comes from the extra itself: this is the ask form,
        // not the answer form.
        assertFalse(ask.getBooleanExtra("IS_ANSWER", true));
    }

    @Test
    public void anAskedDoubtIsUploadedAndItsTagsAreSentForTheStoredQuestion() throws Exception {
        WSAskDoubtsActivity form = Robolectric.buildActivity(WSAskDoubtsActivity.class, boardEvent("openQuestionEvent")).setup().get();
        assertEquals("Ask Doubts", ((TextView) form.findViewById(R.id.pageTitle)).getText().toString());
        ((EditText) form.findViewById(R.id.editText_question)).setText("Why does ice float on water?");
        form.findViewById(R.id.button_next).performClick();
        // The tags sheet is a bottom sheet; its state shows when the form has moved to the tagging
        // step.
        BottomSheetBehavior<View> tags = BottomSheetBehavior.from(form.findViewById(R.id.bottom_sheet_add_tags));
        // The sheet expands once the question upload has finished, so the request can be checked
        // after this wait.
        Pump.until("the tag sheet", () -> tags.getState() == BottomSheetBehavior.STATE_EXPANDED);
        assertTrue(standin.lastRequest("api/addDiscussionQuestion").body().contains("Why does ice float on water?"));
        // Checks that the multipart boundary in the request matches the one its body uses.
        assertBoundaryIsTheBodys(standin.lastRequest("api/addDiscussionQuestion"));

        ((Spinner) form.findViewById(R.id.spinner_doubt_level)).setSelection(2);
        // Idling after each pick lets the spinner's selection listener run before the next field
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) form.findViewById(R.id.spinner_doubt_syllabus)).setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.button_submit).performClick();
        Pump.until("the review dialog", () -> dialogText() != null);
        assertEquals("Your Question has been sent to review. Once approved it will be posted.", dialogText());
        StandinServer.Recorded sent = standin.lastRequest("api/editQuestin");
        // The tags come from the two spinner picks, followed by "All".
        assertEquals("[\"Competitive Exams\",\"JEE\",\"All\"]", new JSONArray(sent.param("tags")).toString());
        // the ids are those the server gave the uploaded question
        assertEquals("1700000001", sent.param("timestamp"));
    }

    @Test
    public void anEmptyDoubtIsNotSent() throws Exception {
        WSAskDoubtsActivity form = Robolectric.buildActivity(WSAskDoubtsActivity.class, boardEvent("openQuestionEvent")).setup().get();
        ((EditText) form.findViewById(R.id.editText_question)).setText("   ");
        form.findViewById(R.id.button_next).performClick();
        assertEquals("Please enter your Question.", ShadowToast.getTextOfLatestToast());
        assertNull(standin.lastRequest("api/addDiscussionQuestion"));
    }

    @Test
    public void attachingAPictureToADoubtOpensTheUsersPhotos() throws Exception {
        WSAskDoubtsActivity form = Robolectric.buildActivity(WSAskDoubtsActivity.class, boardEvent("openQuestionEvent")).setup().get();
        form.findViewById(R.id.image_attach).performClick();
        // Attaching opens the device's image store for a result; the picker intent's data is the
        // images content URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(form).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void answeringShowsTheQuestionAndSendsTheAnswerForIt() throws Exception {
        // The answer event's four string arguments are passed through as the page would pass them;
        // the second, "1234567", later shows up in the answer's upload.
        Intent answer = boardEvent("openAnswerEvent", "1700000000", "1234567", "4321", "99");
        assertTrue(answer.getBooleanExtra("IS_ANSWER", false));
        WSAskDoubtsActivity form = Robolectric.buildActivity(WSAskDoubtsActivity.class, answer).setup().get();
        TextView question = form.findViewById(R.id.textview_question);
        // The question is fetched from the server after the form opens, so its text starts empty.
        Pump.until("the question", () -> question.getText().length() > 0);
        assertEquals("Why is the sky blue?", question.getText().toString());
        assertEquals("Ravi Kumar", ((TextView) form.findViewById(R.id.textview_user)).getText().toString());
        assertEquals("2026-12-01 10:15:00", ((TextView) form.findViewById(R.id.textview_date_time)).getText().toString());

        ((EditText) form.findViewById(R.id.editText_answer)).setText("Rayleigh scattering of sunlight.");
        form.findViewById(R.id.button_next_answer).performClick();
        Pump.until("the answer's review dialog", () -> dialogText() != null);
        assertEquals("Your Answer has been sent to review. Once approved you\u2019ll be notified.", dialogText());
        String body = standin.lastRequest("api/addAnswer").body();
        // The answer upload carries both the answer text and the id the event passed in.
        assertTrue(body.contains("Rayleigh scattering of sunlight.") && body.contains("1234567"));
        assertBoundaryIsTheBodys(standin.lastRequest("api/addAnswer"));
    }

    @Test
    public void aQuestionTheServerCannotFindSaysThereAreNoDoubts() throws Exception {
        // The server does not know these ids, so the question lookup finds nothing.
        Intent answer = boardEvent("openAnswerEvent", "1", "2", "3", "4");
        Robolectric.buildActivity(WSAskDoubtsActivity.class, answer).setup();
        Pump.until("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Doubts yet.", ShadowToast.getTextOfLatestToast());
        // The lookup was still sent; the toast reflects the server's empty result, not a skipped
        // request.
        assertNotNull(standin.lastRequest("api/getQuestionById"));
    }
}
