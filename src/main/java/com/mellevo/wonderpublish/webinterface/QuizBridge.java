/*
 * Connects a quiz page running in a WebView to native code. JavaScript calls the annotated
 * methods, which copy the answer JSON and the counters into static fields and then ask the owning
 * PracticeActivity for quiz parameters. storeQuizAnswers, storeQuizAnswersIfEnabled and
 * submitRevisionQuiz read those static fields, so they must run after a JavaScript submit has
 * filled them. They either insert a JSON record into the UpdateWithQuizAnswers table and start a
 * SendPostRequest when online, or post the record through ChapterApi. Because the fields are
 * static, every instance shares them and each new submit overwrites them. The remaining bridge
 * methods forward issue reports, navigation, loader and video-explanation requests to the
 * activities. JavaScript-invoked methods run on a WebView background thread.
 */
package com.mellevo.wonderpublish.webinterface;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.chapter.ChapterApi;
import com.android.wslibrary.database.DatabaseHelper;
import com.facebook.FacebookSdk;
import com.mellevo.wonderpublish.utils.InternetConnectionChecker;
import com.mellevo.wonderpublish.views.SendPostRequest;
import com.mellevo.wonderpublish.views.Utils;
import com.mellevo.wonderpublish.views.activity.PracticeActivity;
import com.mellevo.wonderpublish.views.activity.RankActivity;
import com.mellevo.wonderpublish.views.activity.VideoExplainationDialogActivity;
import com.mellevo.wonderpublish.views.fragment.AssignmentFragment;

import org.joda.time.DateTime;
import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizBridge {

    WebView webView = null;
    /**
     * Only the RankActivity constructor sets this. videoExplanationClicked launches from
     * rankActivity only when this equals "RankActivity", ignoring case, and launches from
     * practiceActivity otherwise.
     */
    private String sourceActivity = "";
    InternetConnectionChecker checker;
    /**
     * Only the two-argument constructor sets this, so every bridge method that forwards to the
     * activity needs an instance built that way.
     */
    private PracticeActivity practiceActivity;
    private RankActivity rankActivity;
    /**
     * These hold the latest submission from JavaScript plus the last serialised record
     * (quizDataString), shared across all instances.
     */
    static String quizDataString, quizId, takenAt, queDataJson;
    static int timeTaken, noOfQuestions, correctAnswers, wrongAnswers, skippedCount;
    /**
     * Only the float-taking sendToServer and updateAssignmentToServer write score. Every other
     * path leaves the previous value, which starts at 0.0.
     */
    static float score;
    private boolean flagged;
    /**
     * When true, saveQuizToDbIfEnabled still builds quizDataString but skips the insert and the
     * sync.
     */
    private boolean saveDisabled;
    /**
     * submitRevisionQuiz sets this before posting, so the success callback in postRevisionQuiz can
     * reach it.
     */
    private PracticeActivity.OnRevisionSuccess revisionListener;

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Both activities stay null, so only the store and issue-report methods are usable on this
     * instance.
     */
    public QuizBridge(){}

    /**
     * sourceActivity stays empty here, so video explanations launch from practiceActivity.
     */
    public QuizBridge(WebView webView, PracticeActivity practiceActivity) {
        this.webView = webView;
        this.practiceActivity = practiceActivity;
    }

    /**
     * practiceActivity stays null here, so the methods that forward to it need the other
     * constructor.
     */
    public QuizBridge(WebView webView, RankActivity rankActivity, String sourceActivity) {
        this.webView = webView;
        this.rankActivity = rankActivity;
        this.sourceActivity = sourceActivity;
    }

    /**
     * Only copies the submission into the static fields. Unlike sendToServer, it asks the activity
     * for nothing, so nothing is saved until a store method is called.
     */
    @JavascriptInterface
    public void updateQAToServer(String questionData, int correctAnswers , int wrongAnswers , int skippedQuestions , int totalQuestions , int time) {
        queDataJson = questionData;
        QuizBridge.correctAnswers = correctAnswers;
        QuizBridge.wrongAnswers = wrongAnswers;
        QuizBridge.skippedCount = skippedQuestions;
        QuizBridge.noOfQuestions = totalQuestions;
        QuizBridge.timeTaken = time;

        checker = new InternetConnectionChecker();
    }

    /**
     * Copies the submission the same way, then asks the activity for revision parameters. The
     * resId argument is not stored.
     */
    @JavascriptInterface
    public void updateRevisionMCQToServer(String questionData, int correctAnswers , int wrongAnswers , int skippedQuestions , int totalQuestions , int time, int resId) {
        queDataJson = questionData;
        // Writing through this still sets the shared static field, exactly as
        // QuizBridge.correctAnswers does.
        this.correctAnswers = correctAnswers;
        this.wrongAnswers = wrongAnswers;
        this.skippedCount = skippedQuestions;
        this.noOfQuestions = totalQuestions;
        this.timeTaken = time;

        checker = new InternetConnectionChecker();

        practiceActivity.requestRevisionQuizParams();
    }

    /**
     * This overload leaves score at whatever the last scored submit set.
     */
    @JavascriptInterface
    public void sendToServer(String questionData, int correctAnswers , int wrongAnswers , int skippedQuestions , int totalQuestions , int time) {
        queDataJson = questionData;
        this.correctAnswers = correctAnswers;
        this.wrongAnswers = wrongAnswers;
        this.skippedCount = skippedQuestions;
        this.noOfQuestions = totalQuestions;
        this.timeTaken = time;

        new PracticeActivity();

        checker = new InternetConnectionChecker();
        practiceActivity.requestQuizParams();
    }

    /**
     * Same as the six-argument overload, but it also records the score before asking for
     * parameters.
     */
    @JavascriptInterface
    public void sendToServer(String questionData, int correctAnswers , int wrongAnswers , int skippedQuestions , int totalQuestions , int time, float score) {
        queDataJson = questionData;
        this.correctAnswers = correctAnswers;
        this.wrongAnswers = wrongAnswers;
        this.skippedCount = skippedQuestions;
        this.noOfQuestions = totalQuestions;
        this.timeTaken = time;
        this.score = score;

        checker = new InternetConnectionChecker();
        practiceActivity.requestQuizParams();
    }

    /**
     * Marks the assignment as submitted on AssignmentFragment before requesting assignment
     * parameters, so the flag is set even if the later save does not happen.
     */
    @JavascriptInterface
    public void updateAssignmentToServer(String questionData, int correctAnswers , int wrongAnswers , int skippedQuestions , int totalQuestions , int time, float score) {
        queDataJson = questionData;
        this.correctAnswers = correctAnswers;
        this.wrongAnswers = wrongAnswers;
        this.skippedCount = skippedQuestions;
        this.noOfQuestions = totalQuestions;
        this.timeTaken = time;
        this.score = score;

        AssignmentFragment.isAssignmentSubmitted = true;

        checker = new InternetConnectionChecker();
        practiceActivity.requestAssignmentParams();
    }

    /**
     * takenAt is startTime when that is non-empty. Otherwise it is the current UTC time in
     * day/month/year form. The static counters are then saved through saveQuizToDb.
     */
    public void storeQuizAnswers(String quizId, String startTime) {
        this.quizId = quizId;
        if(startTime!= null && !startTime.isEmpty()){
            takenAt = startTime;
        }
        else{
            // Joda's Instant.toString gives UTC ISO text with milliseconds and a trailing Z. This
            // pattern parses that text back so the next line can reprint it day-first.
            DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC().parseDateTime(Instant.now().toString());
            takenAt = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").print(dateTime);
        }

        Log.d("JSInterface", "quiz id: " + this.quizId);
        Log.d("JSInterface", "quiz date/time: " + takenAt);
        saveQuizToDb(quizId, timeTaken, noOfQuestions, correctAnswers, wrongAnswers, skippedCount);
    }

    /**
     * Same timestamp rule as storeQuizAnswers, but it saves through saveQuizToDbIfEnabled, which
     * honours saveDisabled and accepts an empty quizId.
     */
    public void storeQuizAnswersIfEnabled(String quizId, String startTime) {

        this.quizId = quizId;
        if(startTime!= null && !startTime.isEmpty()){
            takenAt = startTime;
        }
        else{
            DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC().parseDateTime(Instant.now().toString());
            takenAt = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").print(dateTime);
        }

        Log.d("JSInterface", "quiz id: " + quizId);
        Log.d("JSInterface", "quiz date/time: " + takenAt);
        saveQuizToDbIfEnabled(quizId, timeTaken, noOfQuestions, correctAnswers, wrongAnswers, skippedCount);

    }

    /**
     * Posts the result to the server instead of the local table. The listener is stored first so
     * the asynchronous success callback finds it.
     */
    public void submitRevisionQuiz(String quizId, String resId, String quizType, String startTime, PracticeActivity.OnRevisionSuccess listener) {
        this.quizId = quizId;
        if(startTime!= null && !startTime.isEmpty()){
            takenAt = startTime;
        }
        else{
            DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC().parseDateTime(Instant.now().toString());
            takenAt = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").print(dateTime);
        }

        this.revisionListener = listener;

        Log.d("JSInterface", "quiz id: " + this.quizId);
        Log.d("JSInterface", "quiz date/time: " + takenAt);
        postRevisionQuiz(quizId, resId, quizType, timeTaken, noOfQuestions, correctAnswers, wrongAnswers, skippedCount);

    }

    /**
     * quizId must be a numeric string. Integer.parseInt throws NumberFormatException for null or
     * other text, and the JSONException handler below does not catch that. The id goes into both
     * testgenid and quizId.
     */
    private void saveQuizToDb(String quizId, int timeTaken, int noOfQuestions, int correctAnswers, int wrongAnswers, int skippedCount){
        String timeToBeTaken = String.valueOf(timeTaken);
        String noOfQuestionsToBeSent = String.valueOf(noOfQuestions);
        String correctAnswersToBeSent = String.valueOf(correctAnswers);
        String wrongAnswersToBeSent = String.valueOf(wrongAnswers);
        String skippedQuestionsCount = String.valueOf(skippedCount);

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("testgenid", Integer.parseInt(quizId));
            jsonObject.put("quizId", Integer.parseInt(quizId));
            jsonObject.put("timeTaken", Integer.parseInt(timeToBeTaken));
            jsonObject.put("noOfQuestions", Integer.parseInt(noOfQuestionsToBeSent));
            jsonObject.put("correctAnswers", Integer.parseInt(correctAnswersToBeSent));
            jsonObject.put("wrongAnswers", Integer.parseInt(wrongAnswersToBeSent));
            jsonObject.put("score", score);
            jsonObject.put("skipped", Integer.parseInt(skippedQuestionsCount));
            jsonObject.put("takenAt", takenAt);
            // queDataJson must be JSON array text. If it is not, the exception is logged,
            // quizDataString keeps its previous value, and that previous value is what gets
            // inserted. If no record was built before, the inserted text is "null".
            jsonObject.put("queData", new JSONArray(queDataJson));
            quizDataString = String.valueOf(jsonObject);
            // Removes every backslash. For example, JSONObject writes "a/b" as "a\/b", and this
            // turns it back into "a/b"; any other escape loses its backslash too.
            quizDataString = quizDataString.replaceAll("\\\\", "");
        } catch (JSONException e){
            Log.e("JSInterface", "JSONException", e);
        }

        // The helper opens with the application context from FacebookSdk. A row is inserted for
        // each call, even for a quizId already stored. insert returns -1 on failure, and only the
        // log shows it.
        DatabaseHelper databaseHelper = new DatabaseHelper(FacebookSdk.getApplicationContext());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        ContentValues updateValues = new ContentValues();
        updateValues.put("quizId", quizId);
        updateValues.put("quizData", String.valueOf(quizDataString));
        long updateInsertedId = db.insert("UpdateWithQuizAnswers", null, updateValues);

        Log.d("JSInterface", "added to db: " + updateInsertedId);
        db.close();

        // The returned quizId is not used here.
        syncIfConnected(quizId);
    }

    /**
     * Differs from saveQuizToDb in three ways. It adds quizId to the JSON only when non-empty, it
     * writes no testgenid, and it checks saveDisabled only after quizDataString has been rebuilt.
     */
    private void saveQuizToDbIfEnabled(String quizId, int timeTaken, int noOfQuestions, int correctAnswers, int wrongAnswers, int skippedCount){
        String timeToBeTaken = String.valueOf(timeTaken);
        String noOfQuestionsToBeSent = String.valueOf(noOfQuestions);
        String correctAnswersToBeSent = String.valueOf(correctAnswers);
        String wrongAnswersToBeSent = String.valueOf(wrongAnswers);
        String skippedQuestionsCount = String.valueOf(skippedCount);

        JSONObject jsonObject = new JSONObject();

        try {
            if (quizId != null && !quizId.equalsIgnoreCase("")) {
                jsonObject.put("quizId", Integer.parseInt(quizId));
            }
            jsonObject.put("timeTaken", Integer.parseInt(timeToBeTaken));
            jsonObject.put("noOfQuestions", Integer.parseInt(noOfQuestionsToBeSent));
            jsonObject.put("correctAnswers", Integer.parseInt(correctAnswersToBeSent));
            jsonObject.put("wrongAnswers", Integer.parseInt(wrongAnswersToBeSent));
            jsonObject.put("skipped", Integer.parseInt(skippedQuestionsCount));
            jsonObject.put("takenAt", takenAt);
            jsonObject.put("score", score);
            jsonObject.put("queData", new JSONArray(queDataJson));
            quizDataString = String.valueOf(jsonObject);
            quizDataString = quizDataString.replaceAll("\\\\", "");

        } catch (JSONException e) {
            Log.e("JSInterface", "addDataToDB :", e);
        }

        // When saving is disabled, quizDataString is already rebuilt, but no row is inserted and
        // no sync starts.
        if (saveDisabled) {
            return;
        }
        DatabaseHelper databaseHelper = new DatabaseHelper(FacebookSdk.getApplicationContext());
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        ContentValues updateValues = new ContentValues();
        updateValues.put("quizId", quizId);
        updateValues.put("quizData", String.valueOf(quizDataString));
        long updateInsertedId = db.insert("UpdateWithQuizAnswers", null, updateValues);

        Log.d("JSInterface", "added to db: " + updateInsertedId);
        db.close();

        syncIfConnected(quizId);
    }

    /**
     * Starts a SendPostRequest only when the network is connected. Otherwise nothing is sent now
     * and the inserted row stays in the table. Returns quizId unchanged.
     */
    private String syncIfConnected(String quizId){
        InternetConnectionChecker connectionChecker = new InternetConnectionChecker();
        Boolean connected = connectionChecker.isNetworkConnected(FacebookSdk.getApplicationContext());
        if (connected){
            SendPostRequest sendPostRequest = new SendPostRequest(FacebookSdk.getApplicationContext());
                sendPostRequest.execute();
        }
        return quizId;
    }

    public void setSaveDisabled(boolean saveDisabled) {
        this.saveDisabled = saveDisabled;
    }

    /**
     * Builds the same fields plus resId and quizType. It posts jsonObject itself rather than the
     * backslash-stripped quizDataString. If JSON building fails partway, the partly filled object
     * is still posted.
     */
    private void postRevisionQuiz(String quizId, String resId, String quizType, int timeTaken, int noOfQuestions, int correctAnswers, int wrongAnswers, int skippedCount) {
        String timeToBeTaken = String.valueOf(timeTaken);
        String noOfQuestionsToBeSent = String.valueOf(noOfQuestions);
        String correctAnswersToBeSent = String.valueOf(correctAnswers);
        String wrongAnswersToBeSent = String.valueOf(wrongAnswers);
        String skippedQuestionsCount = String.valueOf(skippedCount);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("quizId", Integer.parseInt(quizId));
            jsonObject.put("timeTaken", Integer.parseInt(timeToBeTaken));
            jsonObject.put("noOfQuestions", Integer.parseInt(noOfQuestionsToBeSent));
            jsonObject.put("correctAnswers", Integer.parseInt(correctAnswersToBeSent));
            jsonObject.put("wrongAnswers", Integer.parseInt(wrongAnswersToBeSent));
            jsonObject.put("skipped", Integer.parseInt(skippedQuestionsCount));
            jsonObject.put("takenAt", takenAt);
            jsonObject.put("queData", new JSONArray(queDataJson));
            jsonObject.put("resId", resId);
            jsonObject.put("quizType", quizType);
            quizDataString = String.valueOf(jsonObject);
            quizDataString = quizDataString.replaceAll("\\\\", "");
        } catch (JSONException e) {
            Log.e("JSInterface", "JSONException", e);
        }

        ChapterApi chapterApi = new ChapterApi();
        chapterApi.postToServer(jsonObject, new ResultListener() {
            @Override
            public void onWSResultSuccess(JSONObject jsonObject, int statusCode) {
                // Success hands control back through the listener that submitRevisionQuiz stored.
                revisionListener.onRevisionSuccess();
            }

            @Override
            public void onWSResultFailed(String error, int statusCode) {
                // On failure, only a toast chosen by status code appears, and the revision
                // listener is not called.
                Utils.showErrorToast(FacebookSdk.getApplicationContext(), statusCode);
            }
        });

    }

    /**
     * Expects a JSON object text. optString gives "" for any missing key, and malformed JSON is
     * printed while nothing is reported.
     */
    @JavascriptInterface
    public void reportQuizIssue(String result) {
        ChapterApi chapterApi = new ChapterApi();
        try {
            JSONObject resultsJson = new JSONObject(result);

            String questionId = resultsJson.optString("questionIssueId");
            String issuesString = resultsJson.optString("selectedIssue");
            String issueText = resultsJson.optString("issuetext");

            chapterApi.reportIssue(questionId, issuesString, issueText);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This three-string overload forwards an issue report straight to ChapterApi. It is not a quiz
     * submission.
     */
    @JavascriptInterface
    public void sendToServer(String resId, String resType, String issuesJson) {

        ChapterApi chapterApi = new ChapterApi();
        chapterApi.reportIssue(resId, resType, issuesJson);
    }

    /**
     * Each of these forwards straight to practiceActivity. finishLearn behaves exactly like
     * backPressed, and showSubmitLoader exactly like showLoader.
     */
    @JavascriptInterface
    public void checkConnection() {
        practiceActivity.checkConnectionSuccess();
    }

    @JavascriptInterface
    public void backPressed(){
        practiceActivity.onBackPressed();
    }

    @JavascriptInterface
    public void finishLearn() {
        practiceActivity.onBackPressed();
    }

    @JavascriptInterface
    public void showLoader() {
        practiceActivity.showLoader();
    }

    @JavascriptInterface
    public void showSubmitLoader() {
        practiceActivity.showLoader();
    }


    /**
     * Builds a YouTube watch URL from videoId and passes it to VideoExplainationDialogActivity
     * with the start and end times. The rank screen launches it when it is the source; otherwise
     * the practice screen does.
     */
    @JavascriptInterface
    public void videoExplanationClicked(String videoId, String startTime, String endTime) {
        try {
            if (rankActivity != null && !sourceActivity.isEmpty() && sourceActivity.equalsIgnoreCase("RankActivity")) {
                Intent intent = new Intent(rankActivity, VideoExplainationDialogActivity.class);
                String videoUrl = "http://www.youtube.com/watch?v=" + videoId;
                intent.putExtra("videoUrl", videoUrl);
                intent.putExtra("shopView", false);
                intent.putExtra("intent", "videos");
                intent.putExtra("resLink", videoId);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                rankActivity.startActivity(intent);
            } else {
                Intent intent = new Intent(practiceActivity, VideoExplainationDialogActivity.class);
                String videoUrl = "http://www.youtube.com/watch?v=" + videoId;
                intent.putExtra("videoUrl", videoUrl);
                intent.putExtra("shopView", false);
                intent.putExtra("intent", "videos");
                intent.putExtra("resLink", videoId);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                practiceActivity.startActivity(intent);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Forwards whether the quiz was attempted to the practice screen.
     */
    @JavascriptInterface
    public void quizAttempted(boolean isAttempted) {
        practiceActivity.quizSubmitted(isAttempted);
    }

}
