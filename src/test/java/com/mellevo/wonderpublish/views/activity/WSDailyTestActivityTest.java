/*
 * Drives the daily-test screen under Robolectric against a StandinServer rule, which records each
 * request and can be told to answer a path with a given status. Both tests go through
 * pickSscTestAndLastDay. It waits with Pump for each list the screen fills from the server, picks
 * position 1 in both spinners and returns the card of the last day. A button on that card then
 * either starts QuizActivity, whose WebView gets the day's questions once its page finishes
 * loading, or shows a toast when the server fails. setUp stores a signed-in user in WonderPrefs
 * and switches Robolectric to real spinner selection, and tearDown clears that switch.
 */
package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.wslibrary.prefs.WonderPrefs;
import com.mellevo.wonderpublish.R;
import com.mellevo.wonderpublish.standin.Pump;
import com.mellevo.wonderpublish.standin.StandinServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Daily tests: exam, test and day are picked from the server's lists, the day's questions open the
 * quiz page, and a day without a test says so.
 */
@RunWith(RobolectricTestRunner.class)
public class WSDailyTestActivityTest {

    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * The application context from Robolectric, used here only to reach WonderPrefs.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        QuizScreens.start();
        // Stored before any activity is built, so the screen starts with a token and a user name
        // already in prefs.
        WonderPrefs.getInstance(context).setAccessToken("tok_0123456789abcdef");
        WonderPrefs.getInstance(context).setUserName("Asha Verma");
        // a picked exam or test is reported once, from the spinner's layout, as on a device: Robolectric's own
        // report on setSelection made a second one, whose second test list could replace the picked test
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // A system property outlives the test, so it is cleared after each one; otherwise it would
        // change spinner behaviour in test classes that run later.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void aDaysTestOpensOnTheQuizPage() throws Exception {
        WSDailyTestActivity activity = Robolectric.buildActivity(WSDailyTestActivity.class).setup().get();
        // btnOption1 on the last day's card is the button that starts the quiz, in practice mode
        // and with learn off, as the extras asserted below show.
        pickSscTestAndLastDay(activity).findViewById(R.id.btnOption1).performClick();
        // The click leads to a server round trip, so the test polls for the started activity
        // instead of reading it at once.
        Pump.until("the quiz opens", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent quiz = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        // The getDailyTests request carries the picked test's id and the card's day in
        // day-month-year form.
        assertEquals("31", standin.lastRequest("prepjoy/getDailyTests").param("dailyTestId"));
        assertEquals("03-01-2025", standin.lastRequest("prepjoy/getDailyTests").param("dateInput"));
        assertEquals("practice", quiz.getStringExtra("testMode"));
        assertFalse(quiz.getBooleanExtra("learn", true));

        // Builds the quiz from the very intent the daily screen started, so the checks below cover
        // what that intent hands over.
        QuizActivity page = Robolectric.buildActivity(QuizActivity.class, quiz).setup().get();
        WebView web = page.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/prepJoyGame.html", shadow.getLastLoadedUrl());
        // Calling onPageFinished by hand plays the end of the page load, and the activity answers
        // by loading a javascript:receiveData(...) URL.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        String handed = shadow.getLastLoadedUrl();
        // Cuts off the "javascript:receiveData(" prefix and the final ")" to leave the JSON
        // object; for "javascript:receiveData({...})" the substring runs from the "{" to just
        // before the last character.
        JSONObject data = new JSONObject(handed.substring("javascript:receiveData(".length(), handed.length() - 1));
        assertEquals("9301", data.getJSONObject("quizData").getJSONArray("results").getJSONObject(0).getString("id"));
        assertEquals("88", data.getString("realDailyTestDtlId"));
        assertEquals("practice", data.getString("quizType"));
    }

    @Test
    public void aDayWithoutATestSaysSo() {
        // Every getDailyTests call now fails with status 500 and an empty object, which is the
        // case the screen reports as a day without a test.
        standin.answer("prepjoy/getDailyTests", 500, "{}");
        WSDailyTestActivity activity = Robolectric.buildActivity(WSDailyTestActivity.class).setup().get();
        pickSscTestAndLastDay(activity).findViewById(R.id.btnOption2).performClick();
        // ShadowToast keeps the latest toast, so the wait ends once the failure has been reported.
        Pump.until("the answer", () -> ShadowToast.getLatestToast() != null);

        assertEquals("Sorry, Test not avaliable, Please try some other dates.", ShadowToast.getTextOfLatestToast());
        // Nothing is started, so the user stays on the daily screen.
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
    }

    /** Picks the exam SSC and its one test, and returns the card of the latest day. */
    private View pickSscTestAndLastDay(WSDailyTestActivity activity) {
        Spinner exams = activity.findViewById(R.id.dailyTestTypesSpinner);
        // The spinner gets its adapter only after the exam list arrives, so the adapter's presence
        // shows the list is loaded.
        Pump.until("the exams", () -> exams.getAdapter() != null);
        // Idling the main looper runs the spinner's pending layout, where real selection reports a
        // later setSelection.
        shadowOf(Looper.getMainLooper()).idle();
        exams.setSelection(1);
        Spinner tests = activity.findViewById(R.id.dailyTestTypeListSpinner);
        Pump.until("the exam's tests", () -> tests.getAdapter() != null);
        // Two entries, so position 1 is the last one.
        assertEquals(2, tests.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        tests.setSelection(1);
        ViewPager2 days = activity.findViewById(R.id.viewPager1);
        // The pager stays hidden until the days load, so its becoming visible marks them ready.
        Pump.until("the days", () -> days.getVisibility() == View.VISIBLE);
        assertEquals(3, days.getAdapter().getItemCount());
        // ViewPager2 holds its pages in an inner RecyclerView, its first child, so the day cards
        // are that view's children.
        RecyclerView cards = (RecyclerView) days.getChildAt(0);
        Pump.until("the cards", () -> cards.getChildCount() > 0);
        // Only attached cards are searched. If the last day's card is not among them, the helper
        // fails rather than return some other card.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if ("03-Jan-2025".equals(((TextView) card.findViewById(R.id.txtDateVal)).getText().toString())) {
                return card;
            }
        }
        throw new AssertionError("no card for the latest day");
    }
}
