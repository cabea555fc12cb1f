/*
 * Handles the server's answer to a quiz download that QuizLoadTask starts when it has no quiz
 * finder. On a 200 response whose body parses as JSON, it fills the quiz from the body, stores the
 * parsed object as the chapter API's quizJson, saves the quiz's challenges to the user database
 * and posts QuizDownloadSuccessTask to mainHandler. Each of the four branches posts one listener
 * task and then sends one empty message to msgHandler.
 */
package com.android.wslibrary.chapter;

import android.os.Message;
import android.util.Log;

import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.processing.WSResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

class QuizDownloadCallback implements VolleyHelper.ResponseCallback {
    final QuizLoadTask quizTask;
    final WonderQuiz quiz;

    QuizDownloadCallback(QuizLoadTask quizTask, WonderQuiz quiz) {
        this.quizTask = quizTask;
        this.quiz = quiz;
    }

    @Override
    public void onError(String message, int statusCode) {
        // The request's own error message and status go to the listener unchanged.
        this.quizTask.mainHandler.post(new QuizDownloadErrorTask(this, message, statusCode));
        this.quizTask.msgHandler.sendMessage(new Message());
    }

    @Override
    public void onSuccess(String jsonResponse, int statusCode, boolean fromCache) {
        // Responses other than 200 are reported to the listener as a failure.
        if (statusCode == 200) {
            try {
                JSONObject chapterDetails = new JSONObject(jsonResponse);
                WSResponseParser.parseQuizDetails(this.quiz, chapterDetails);
                // This must be assigned before the success task is created, because
                // QuizDownloadSuccessTask copies quizJson in its constructor.
                this.quizTask.chapterApi.quizJson = chapterDetails;
                this.quizTask.chapterApi.saveQuizChallenges(this.quiz, "WonderLibraryUserDB");
                this.quizTask.mainHandler.post(new QuizDownloadSuccessTask(this, statusCode));
                this.quizTask.msgHandler.sendMessage(new Message());
            } catch (JSONException err) {
                Log.e("WSLib Chapter", err.getMessage());
                // The listener receives the raw response body as the failure message, not the
                // parse error text.
                this.quizTask.mainHandler.post(new QuizDownloadFailedTask(this, jsonResponse, statusCode));
                this.quizTask.msgHandler.sendMessage(new Message());
            }
        } else {
            this.quizTask.mainHandler.post(new QuizDownloadFailedTask(this, jsonResponse, statusCode));
            this.quizTask.msgHandler.sendMessage(new Message());
        }
    }
}
