package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

import com.android.wslibrary.database.DatabaseHelper;
import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;
import com.mellevo.wonderpublish.webinterface.QuizBridge;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * A chapter quiz: the book screen hands the quiz to the practice screen, the quiz page gets it, and
 * the page's submission is stored and sent to the server; a quiz taken again is not stored twice. A
 * question with a video explanation offers it, and the page's click opens that video's explanation dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        QuizScreens.start();
        WonderPrefs prefs = WonderPrefs.getInstance(context);
        prefs.setAccessToken("tok_0123456789abcdef");
        prefs.setUserId("1");
        prefs.setUserName("Asha Verma");
    }

    @Test
    public void theQuizReachesThePageAndTheSubmittedScoreIsSent() throws Exception {
        PracticeActivity activity = open(false);
        WebView page = activity.findViewById(R.id.qawebview);
        ShadowWebView shadow = shadowOf(page);
        assertEquals("file:///android_asset/prepJoyGame.html", shadow.getLastLoadedUrl());

        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        String handed = shadow.getLastLoadedUrl();
        assertTrue(handed, handed.startsWith("javascript:receiveData({"));
        JSONObject data = new JSONObject(handed.substring("javascript:receiveData(".length(), handed.length() - 1));
        assertEquals(3, data.getJSONArray("results").length());
        assertEquals("503", data.getString("quizId"));

        QuizBridge bridge = (QuizBridge) shadow.getJavascriptInterface("JSInterface");
        bridge.quizAttempted(true);
        bridge.sendToServer("[{\"id\":\"9001\",\"userOption\":\"2\"}]", 2, 1, 0, 3, 40, 2f);

        assertTrue(activity.getSupportActionBar().getTitle().toString().startsWith("Result"));
        assertTrue(WonderPrefs.getInstance(context).getSeenResources().contains(",503,"));
        Pump.until("the score is sent", () -> !standin.requests("api/updateWithQuizAnswers").isEmpty());
        JSONObject sent = new JSONObject(standin.lastRequest("api/updateWithQuizAnswers").body());
        assertEquals(503, sent.getInt("quizId"));
        assertEquals(2, sent.getInt("correctAnswers"));
        assertEquals(3, sent.getInt("noOfQuestions"));
    }

    @Test
    public void aQuizTakenAgainIsScoredButNotStored() throws Exception {
        PracticeActivity activity = open(true);
        ShadowWebView shadow = shadowOf((WebView) activity.findViewById(R.id.qawebview));
        QuizBridge bridge = (QuizBridge) shadow.getJavascriptInterface("JSInterface");

        bridge.sendToServer("[]", 1, 2, 0, 3, 40, 1f);

        assertTrue(activity.getSupportActionBar().getTitle().toString().startsWith("Result"));
        assertEquals(0, DatabaseUtils.queryNumEntries(new DatabaseHelper(context).getReadableDatabase(),
                "UpdateWithQuizAnswers"));
    }

    @Test
    public void aQuestionWithAVideoExplanationOffersItAndTheClickPlaysThatVideo() throws Exception {
        PracticeActivity activity = open(false);
        WebView page = activity.findViewById(R.id.qawebview);
        ShadowWebView shadow = shadowOf(page);
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        String handed = shadow.getLastLoadedUrl();
        JSONObject question = new JSONObject(handed.substring("javascript:receiveData(".length(), handed.length() - 1))
                .getJSONArray("results").getJSONObject(0);
        // the page loaded (prepJoyGame.html) offers the button for a question with an explainLink, and calls the bridge
        String html = new String(context.getAssets().open("prepJoyGame.html").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains(">Video explanation</button>"));
        assertTrue(html.contains("JSInterface.videoExplanationClicked(q.explainLink, q.startTime || '', q.endTime || '')"));

        QuizBridge bridge = (QuizBridge) shadow.getJavascriptInterface("JSInterface");
        bridge.videoExplanationClicked(question.getString("explainLink"), question.getString("startTime"), question.getString("endTime"));

        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoExplainationDialogActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("Xq1vV9cYx3Q", video.getStringExtra("resLink"));
        assertEquals("0:03", video.getStringExtra("startTime"));
        assertEquals("0:15", video.getStringExtra("endTime"));
    }

    /** As BookContentActivity.startPractice: the quiz in quizJsonData, the ids in the intent. */
    private PracticeActivity open(boolean reAttempt) {
        BookContentActivity.quizJsonData = StandinServer.fixture("quiz-503.json");
        Intent intent = new Intent(context, PracticeActivity.class)
                .putExtra("activityType", "Multiple Choice Questions")
                .putExtra("bookId", "101")
                .putExtra("chapterid", 0)
                .putExtra("quizId", "503")
                .putExtra("shopview", false)
                .putExtra("isReAttempt", reAttempt)
                .putExtra("isPreviewBook", false);
        return Robolectric.buildActivity(PracticeActivity.class, intent).setup().get();
    }
}
