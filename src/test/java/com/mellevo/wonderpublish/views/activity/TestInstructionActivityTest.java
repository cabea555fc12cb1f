package com.mellevo.wonderpublish.views.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.prefs.WonderPrefs;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * A timed test: the instructions show the pattern (each value after its label) and language, Start opens the test, and the test
 * page gets the questions with the exam's timing and end date.
 */
@RunWith(RobolectricTestRunner.class)
public class TestInstructionActivityTest {

    /**
     * One question with a section and an exam pattern; String.format fills the two %s with
     * language1 and language2, and empty strings stand for no language at all.
     */
    private static final String TEST = "{\"results\":[{\"id\":\"9201\",\"ps\":\"<p>1 + 1 = ?</p>\",\"op1\":\"1\","
            + "\"op2\":\"2\",\"ans1\":\"No\",\"ans2\":\"Yes\",\"answerDescription\":\"\"}],\"isPassage\":\"false\","
            + "\"passage\":\"\",\"examMst\":{\"noOfQuestions\":\"1\",\"totalTime\":\"30\",\"totalMarks\":\"4\","
            + "\"examDetails\":\"No negative marks.\"},\"examDtl\":[{\"sectionName\":\"Maths\",\"noOfQuestions\":\"1\","
            + "\"totalMarks\":\"4\"}],\"testSeries\":\"Weekly\",\"testEndDate\":\"2099-01-01T10:00:00Z\","
            + "\"language1\":\"%s\",\"language2\":\"%s\"}";

    /**
     * Records funlearn/newQuizQA and serves the pattern that the fetch-only test asks for.
     */
    @Rule
    public final StandinServer standin = new StandinServer();

    /**
     * The application context, used both for the preferences and for building intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // QuizScreens.start runs first; the token and user id go into the preferences before any
        // screen opens.
        QuizScreens.start();
        WonderPrefs.getInstance(context).setAccessToken("tok_0123456789abcdef");
        WonderPrefs.getInstance(context).setUserId("1");
    }

    @Test
    public void theInstructionsLeadToTheTimedTest() throws Exception {
        // the seeded weekly test of Laws of Motion, as the book screen stored the server's answer
        TestInstructionActivity instructions = open(StandinServer.fixture("quiz-561.json"));
        // The value view holds only a colon, three tabs and the number, because its label is a
        // separate view in the same row.
        assertEquals(":\t\t\t2", ((TextView) instructions.findViewById(R.id.noOfQuestionTxt)).getText().toString());
        assertEquals(":\t\t\t10", ((TextView) instructions.findViewById(R.id.timeTxt)).getText().toString());
        assertEquals("English", ((TextView) instructions.findViewById(R.id.currentLanguageTxt)).getText().toString());

        // Start opens the test for a result; 321 is the request code the result will come back
        // with.
        instructions.findViewById(R.id.startTestBtnLayout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(instructions).getNextStartedActivityForResult();
        assertEquals(321, started.requestCode);
        Intent test = started.intent;
        assertEquals(PracticeActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("testSeries", test.getStringExtra("pageContext"));

        // the quiz is known to the library, as after opening its chapter; the questions come from the server
        LibraryDataSource library = new LibraryDataSource(context, "WonderLibraryUserDB");
        // The database is opened and closed around saveQuiz, so the quiz is stored before
        // PracticeActivity reads the library.
        library.openDatabase();
        library.saveQuiz(new WonderQuiz("561", "Multiple Choice Questions"));
        library.close();
        PracticeActivity activity = Robolectric.buildActivity(PracticeActivity.class, test).setup().get();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.qawebview));
        Pump.until("the test page", () -> page.getLastLoadDataWithBaseURL() != null);
        String html = page.getLastLoadDataWithBaseURL().data;
        // The practice screen asks for the questions by the quiz id the instructions passed on.
        assertEquals("561", standin.lastRequest("funlearn/newQuizQA").param("resId"));
        assertTrue(html.contains("var jsonstring=[{\"id\":\"9501\""));
        assertTrue(html.contains("var tempExamMst={\"noOfQuestions\":\"2\",\"totalTime\":\"10\""));
        assertTrue(html.contains("var testEndDate='2099-12-31 23:59:59'"));
        assertTrue(html.contains("var useDiffLanguage=false"));
    }

    @Test
    public void eachValueOfThePatternHasItsLabelBeforeIt() throws Exception {
        TestInstructionActivity instructions = open(StandinServer.fixture("quiz-561.json"));
        // Read through labelled, as "label value", to catch a value that sits in a row whose label
        // is missing or misplaced.
        assertEquals("Questions :\t\t\t2", labelled(instructions, R.id.noOfQuestionTxt));
        assertEquals("Time (minutes) :\t\t\t10", labelled(instructions, R.id.timeTxt));
        assertEquals("Marks :\t\t\t8", labelled(instructions, R.id.marksTxt));
    }

    /** A value as the screen reads it: the text just before it in its row, then its own. */
    private static String labelled(TestInstructionActivity screen, int id) {
        // The value's row is its parent, and the label is expected to be the sibling just before
        // it.
        TextView value = screen.findViewById(id);
        ViewGroup row = (ViewGroup) value.getParent();
        // When the value is first in its row the index is -1 and getChildAt gives null, so only
        // the value is returned. Otherwise "Questions" and ":\t\t\t2" join as "Questions
        // :\t\t\t2".
        View before = row.getChildAt(row.indexOfChild(value) - 1);
        return (before instanceof TextView ? ((TextView) before).getText() + " " : "") + value.getText();
    }

    @Test
    public void theTestStartsOnlyInAChosenLanguageAndCarriesTheSecondOne() throws Exception {
        // With both languages empty, Start must launch nothing at all.
        TestInstructionActivity noLanguage = open(String.format(TEST, "", ""));
        noLanguage.findViewById(R.id.startTestBtnLayout).performClick();
        assertNull(shadowOf(noLanguage).getNextStartedActivityForResult());

        TestInstructionActivity twoLanguages = open(String.format(TEST, "English", "Hindi"));
        ((Spinner) twoLanguages.findViewById(R.id.languageSpinner)).setSelection(1);
        // Runs the posted spinner selection callback so the choice is recorded before Start is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        twoLanguages.findViewById(R.id.startTestBtnLayout).performClick();
        Intent test = shadowOf(twoLanguages).getNextStartedActivityForResult().intent;
        // Choosing the second language sets the language extra to true.
        assertTrue(test.getBooleanExtra("language", false));
    }

    @Test
    public void withoutStoredInstructionsTheTestsPatternIsFetched() {
        // as the test series lists open it: the ids in the intent, no flag for stored instructions
        Intent intent = new Intent(context, TestInstructionActivity.class).putExtra("bookId", "101").putExtra("quizId", "561");
        // Without jsonData the screen has no stored JSON to read and must ask the server for the
        // pattern.
        TestInstructionActivity instructions = Robolectric.buildActivity(TestInstructionActivity.class, intent).setup().get();
        TextView questions = instructions.findViewById(R.id.noOfQuestionTxt);
        Pump.until("the pattern", () -> questions.getText().toString().equals(":\t\t\t2"));
        assertEquals("English", ((TextView) instructions.findViewById(R.id.currentLanguageTxt)).getText().toString());
    }

    /** As the book screen does: the test's JSON in the preferences, the ids in the intent. */
    private TestInstructionActivity open(String json) throws Exception {
        // JSONObject throws on malformed input, which is why the callers declare Exception.
        WonderPrefs.getInstance(context).setQuizInstructionJson(new JSONObject(json));
        Intent intent = new Intent(context, TestInstructionActivity.class)
                .putExtra("jsonData", true)
                .putExtra("bookId", "101")
                .putExtra("chapterId", 12)
                .putExtra("shopView", false)
                .putExtra("quizId", "561")
                .putExtra("isReAttempt", false)
                .putExtra("SHOW_NEW_HEADER", true);
        // The extras match the book screen's launch; jsonData true makes the screen read the
        // stored JSON.
        return Robolectric.buildActivity(TestInstructionActivity.class, intent).setup().get();
    }
}
