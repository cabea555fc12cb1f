/*
 * Checks the quiz score-history screen. open() builds it with the extras a chapter's activity list
 * sends. One test reads the attempts out of the JSON embedded in the page's HTML and checks the
 * request's quiz id and the bar title. The other makes the server fail and waits for the screen to
 * close. The @Before method prepares the quiz screens and stores a signed-in user before any
 * screen is built.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.android.wslibrary.prefs.WonderPrefs;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Past scores of a quiz: the history from the server fills the score page; when the server fails
 * the user is told and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreReviewActivityTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * The application context, used both for the prefs and for building the intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // Prepares the quiz screens before the session is stored; later steps rely on both being
        // in place before open() is called.
        QuizScreens.start();
        WonderPrefs.getInstance(context).setAccessToken("tok_0123456789abcdef");
        WonderPrefs.getInstance(context).setUserId("1");
    }

    @Test
    public void thePastScoresFillTheScorePage() throws Exception {
        ScoreReviewActivity activity = open().get();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.scorereviewwebview));
        // The page is only loaded once the history answer arrives, so the test waits for it.
        Pump.until("the score page", () -> page.getLastLoadDataWithBaseURL() != null);

        // the seeded Asha's two attempts at the quiz (not Ravi's), as the page's data
        String html = page.getLastLoadDataWithBaseURL().data;
        // The attempts are the JSON between the last "var data= " and the next semicolon plus
        // newline. lastIndexOf skips any earlier occurrence of the same text.
        int data = html.lastIndexOf("var data= ") + "var data= ".length();
        JSONArray attempts = new JSONObject(html.substring(data, html.indexOf(";\n", data))).getJSONArray("results");
        assertEquals(2, attempts.length());
        assertEquals("12/05/2025 18:20:00", attempts.getJSONObject(0).getString("takenAt"));
        assertEquals(3, attempts.getJSONObject(1).getInt("correctAnswers"));
        // The request's quizid parameter equals the 503 passed in the extras.
        assertEquals("503", standin.lastRequest("api/getQuizScoreAnalytics").param("quizid"));
        // The title is the activityType extra followed by " - Score".
        assertEquals("Multiple Choice Questions - Score", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aFailedHistoryRequestTellsTheUserAndCloses() {
        // A 500 status for this path makes the history request fail.
        standin.answer("api/getQuizScoreAnalytics", 500, "{}");
        ScoreReviewActivity activity = open().get();
        Pump.until("the screen closes", activity::isFinishing);

        // Only checks that some toast appeared, not its wording.
        assertTrue(ShadowToast.shownToastCount() > 0);
    }

    /** As a chapter's activity list opens the score history of a quiz. */
    private ActivityController<ScoreReviewActivity> open() {
        Intent intent = new Intent(context, ScoreReviewActivity.class)
                .putExtra("activityType", "Multiple Choice Questions")
                .putExtra("bookId", "101")
                .putExtra("chapterid", "11")
                .putExtra("resId", "503")
                .putExtra("quizId", "503");
        return Robolectric.buildActivity(ScoreReviewActivity.class, intent).setup();
    }
}
