/*
 * Covers the quiz flow of PracticeActivity and LearnActivity. open puts the quiz-503.json fixture
 * into BookContentActivity.quizJsonData and starts PracticeActivity with the ids as intent extras.
 * The activity loads prepJoyGame.html into its WebView and, when the page finishes, hands the quiz
 * over as a javascript:receiveData(...) URL. The page answers through the QuizBridge registered as
 * JSInterface, and the tests call that bridge directly where the page's script would.
 * LearnActivity gets its book through the application's slot data and must show questions that
 * arrive by a getQuiz broadcast while it is stopped.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.android.wslibrary.database.DatabaseHelper;
import com.android.wslibrary.prefs.WonderPrefs;
import com.android.wslibrary.models.QuizQuestion;
import com.android.wslibrary.models.WonderBook;
import com.android.wslibrary.models.WonderBookChapter;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.models.WonderQuizFinder;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.WonderPublishApplication;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * A chapter quiz: the book screen hands the quiz to the practice screen, the quiz page gets it, and
 * the page's submission is stored and sent to the server; a quiz taken again is not stored twice. A
 * question with a video explanation offers it, and the page's click opens that video's explanation dialog.
 * The learn screen shows a quiz's questions once their fetch ends, even after the user stepped away.
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeActivityTest {

    /**
     * A JUnit rule, so each test starts with an empty request record and default answers.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * The application context, on which signIn stores the session read by the screens.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // QuizScreens.start runs before the session values are written into WonderPrefs.
        QuizScreens.start();
        WonderPrefs prefs = WonderPrefs.getInstance(context);
        // A token, user id and name in WonderPrefs make the screens treat the user as signed in.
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

        // Robolectric runs no page script and fires no load events, so calling the WebViewClient's
        // onPageFinished by hand triggers the hand-off a real load would.
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        String handed = shadow.getLastLoadedUrl();
        assertTrue(handed, handed.startsWith("javascript:receiveData({"));
        // Cuts "javascript:receiveData(" from the front and the closing parenthesis from the end,
        // leaving the JSON object passed to the page.
        JSONObject data = new JSONObject(handed.substring("javascript:receiveData(".length(), handed.length() - 1));
        // The fixture's quiz must arrive whole: three results and quiz id "503".
        assertEquals(3, data.getJSONArray("results").length());
        assertEquals("503", data.getString("quizId"));

        QuizBridge bridge = (QuizBridge) shadow.getJavascriptInterface("JSInterface");
        // The bridge is called as the page would call it, attempt first and then the submission;
        // the body sent must report quiz 503 with correctAnswers 2 and noOfQuestions 3.
        bridge.quizAttempted(true);
        bridge.sendToServer("[{\"id\":\"9001\",\"userOption\":\"2\"}]", 2, 1, 0, 3, 40, 2f);

        assertTrue(activity.getSupportActionBar().getTitle().toString().startsWith("Result"));
        // Seen resources are kept as one comma-joined string, so ",503," shows that quiz 503 was
        // recorded as seen.
        assertTrue(WonderPrefs.getInstance(context).getSeenResources().contains(",503,"));
        // The upload is asynchronous, so the test pumps until the server has recorded it before
        // reading its body.
        Pump.until("the score is sent", () -> !standin.requests("api/updateWithQuizAnswers").isEmpty());
        JSONObject sent = new JSONObject(standin.lastRequest("api/updateWithQuizAnswers").body());
        assertEquals(503, sent.getInt("quizId"));
        assertEquals(2, sent.getInt("correctAnswers"));
        assertEquals(3, sent.getInt("noOfQuestions"));
    }

    @Test
    public void aQuizTakenAgainIsScoredButNotStored() throws Exception {
        // open(true) sets isReAttempt, so the submission must still show the result title but
        // store nothing.
        PracticeActivity activity = open(true);
        ShadowWebView shadow = shadowOf((WebView) activity.findViewById(R.id.qawebview));
        QuizBridge bridge = (QuizBridge) shadow.getJavascriptInterface("JSInterface");

        bridge.sendToServer("[]", 1, 2, 0, 3, 40, 1f);

        assertTrue(activity.getSupportActionBar().getTitle().toString().startsWith("Result"));
        // Counts rows of the app's UpdateWithQuizAnswers table; zero shows the re-attempt was not
        // stored.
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
        // Takes the first handed question, which the fixture gives an explainLink, a startTime and
        // an endTime.
        JSONObject question = new JSONObject(handed.substring("javascript:receiveData(".length(), handed.length() - 1))
                .getJSONArray("results").getJSONObject(0);
        // the page loaded (prepJoyGame.html) offers the button for a question with an explainLink, and calls the bridge
        String html = new String(context.getAssets().open("prepJoyGame.html").readAllBytes(), StandardCharsets.UTF_8);
        // The WebView runs no script here, so the asset itself is read to check that the page has
        // the button and calls the bridge with these three values.
        assertTrue(html.contains(">Video explanation</button>"));
        assertTrue(html.contains("JSInterface.videoExplanationClicked(q.explainLink, q.startTime || '', q.endTime || '')"));

        QuizBridge bridge = (QuizBridge) shadow.getJavascriptInterface("JSInterface");
        // Calls the bridge as the page's button would, with the values read from the handed
        // question.
        bridge.videoExplanationClicked(question.getString("explainLink"), question.getString("startTime"), question.getString("endTime"));

        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoExplainationDialogActivity.class.getName(), video.getComponent().getClassName());
        // The started intent must carry the link and both times unchanged, as resLink, startTime
        // and endTime.
        assertEquals("Xq1vV9cYx3Q", video.getStringExtra("resLink"));
        assertEquals("0:03", video.getStringExtra("startTime"));
        assertEquals("0:15", video.getStringExtra("endTime"));
    }

    @Test
    public void theLearnScreenShowsAQuizThatArrivedWhileTheUserWasAway() {
        // the chapter's quiz is known without its questions, so the screen fetches them
        WonderQuiz quiz = new WonderQuiz("503", "Multiple Choice Questions");
        quiz.setPassageValid(0);
        WonderBookChapter chapter = new WonderBookChapter("101", "1", "Laws of Motion");
        chapter.addQuiz(quiz);
        WonderBook book = new WonderBook("101", "Physics Class 11", "Asha Verma");
        book.addChapter(chapter);
        // The one-book list goes into slot zero of the application; the intent below names that
        // book and quiz by id.
        WonderPublishApplication.getInstance().setSlotData(new WonderQuizFinder(new ArrayList<>(Collections.singletonList(book))), WonderPublishApplication.SLOT_ZERO);
        Intent intent = new Intent(context, LearnActivity.class)
                .putExtra("activityType", "Multiple Choice Questions").putExtra("bookId", "101").putExtra("quizId", "503");
        ActivityController<LearnActivity> learn = Robolectric.buildActivity(LearnActivity.class, intent).setup();

        // Pausing and stopping before the questions exist makes them, and the getQuiz broadcast,
        // arrive while the screen is in the background.
        learn.pause().stop();
        quiz.addChallenge(new QuizQuestion("9501", "What is inertia?", new String[]{"Resistance to change"}, new String[0]));
        // The local broadcast signals that the quiz fetch ended; idling the main looper delivers
        // it before the screen is resumed.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("getQuiz"));
        shadowOf(Looper.getMainLooper()).idle();
        learn.start().resume();
        RecyclerView questions = learn.get().findViewById(R.id.learnlist);
        // A missing adapter counts as zero, so the failure reads as a wrong count rather than a
        // NullPointerException.
        assertEquals(1, questions.getAdapter() == null ? 0 : questions.getAdapter().getItemCount());
    }

    /** As BookContentActivity.startPractice: the quiz in quizJsonData, the ids in the intent. */
    private PracticeActivity open(boolean reAttempt) {
        // quizJsonData is static, so the fixture set here stays until another call overwrites it.
        BookContentActivity.quizJsonData = StandinServer.fixture("quiz-503.json");
        // isReAttempt is the only extra the tests vary; the others stay fixed.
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
