/*
 * Loads a quiz by id for the listener. It first reads the quiz row from the user database; when
 * the stored JSON starts with '{' after trimming, it parses it and posts QuizJsonSuccessTask.
 * Otherwise it finds the quiz, in quizFinder first when one is given and else in the database, and
 * requests its questions from the server. That request goes through CachedQuizDownloadCallback
 * when there is a finder and through QuizDownloadCallback when there is not. Each path closes the
 * database, and each posts one listener task to mainHandler and sends one message to msgHandler,
 * either here or in the download callback.
 */
package com.android.wslibrary.chapter;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Request;
import com.android.wslibrary.Mellevo;
import com.android.wslibrary.callbacks.ResultListener;
import com.android.wslibrary.database.LibraryDataSource;
import com.android.wslibrary.database.TableColumns;
import com.android.wslibrary.endpoints.ApiEndpoints;
import com.android.wslibrary.endpoints.VolleyHelper;
import com.android.wslibrary.models.WonderQuiz;
import com.android.wslibrary.models.WonderQuizFinder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class QuizLoadTask implements Runnable {
    final ChapterApi chapterApi;
    final ResultListener listener;
    final Handler mainHandler;
    final Handler msgHandler;
    final boolean forceRemote;
    final String quizId;
    /**
     * This may be null, and whether it is null decides which lookup and which download callback
     * are used.
     */
    final WonderQuizFinder quizFinder;

    QuizLoadTask(ChapterApi api, String id, Handler mainHandler, ResultListener listener, Handler msgHandler, WonderQuizFinder quizFinder, boolean forceRemote) {
        this.chapterApi = api;
        this.quizId = id;
        this.mainHandler = mainHandler;
        this.listener = listener;
        this.msgHandler = msgHandler;
        this.quizFinder = quizFinder;
        this.forceRemote = forceRemote;
    }

    @Override
    public void run() {
        LibraryDataSource dataSource = new LibraryDataSource(Mellevo.getInstance().getContext(), "WonderLibraryUserDB");
        dataSource.openDatabase();
        String quizJsonString = null;
        // This row supplies the stored JSON. If a download is needed, the same query runs again
        // below.
        WonderQuiz wonderQuiz = dataSource.findQuiz(TableColumns.quizColumns, "quizId=?", new String[]{this.quizId});
        if (wonderQuiz != null) {
            quizJsonString = wonderQuiz.getQuizJsonString();
        }
        // The stored quiz JSON is used only when it looks like a JSON object; otherwise it is downloaded
        if (quizJsonString == null || quizJsonString.trim().isEmpty() || quizJsonString.trim().charAt(0) != '{') {
            // For example, a stored value of "  {...}" is used after trimming, while one starting
            // with '[' sends this load to the download path.
            WonderQuiz challenge;
            // Kept open for the lookups below and closed once they are done.
            if (this.quizFinder != null) {
                // A quiz known to the finder is preferred over the database row.
                if (this.quizFinder.findQuizById(this.quizId) != null) {
                    challenge = this.quizFinder.findQuizById(this.quizId);
                } else {
                    challenge = dataSource.findQuiz(TableColumns.quizColumns, "quizId=?", new String[]{this.quizId});
                }
                // The database is closed before the network request, so it is not held open while
                // waiting for the answer.
                dataSource.close();
                if (challenge != null) {
                    String url;
                    HashMap<String, String> params = new HashMap();
                    params.put("resId", this.quizId);
                    // forceRemote picks the QUIZ_QUESTION_ANSWERS endpoint, otherwise NEW_QUIZ_QA; both take resId
                    // equal to the quiz id.
                    if (this.forceRemote) {
                        url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.QUIZ_QUESTION_ANSWERS, params);
                    } else {
                        url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.NEW_QUIZ_QA, params);
                    }
                    // This returns without messaging msgHandler, because
                    // CachedQuizDownloadCallback sends that message when the response or error
                    // arrives.
                    VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new CachedQuizDownloadCallback(this, challenge));
                    return;
                }
                // Neither the finder nor the database holds the quiz.
                this.mainHandler.post(new QuizNotFoundTask(this));
                this.msgHandler.sendMessage(new Message());
                return;
            }
            // Without a finder, the quiz row is read from the database again.
            WonderQuiz quiz = dataSource.findQuiz(TableColumns.quizColumns, "quizId=?", new String[]{this.quizId});
            dataSource.close();
            if (quiz != null) {
                String url;
                HashMap<String, String> params = new HashMap();
                params.put("resId", this.quizId);
                if (this.forceRemote) {
                    url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.QUIZ_QUESTION_ANSWERS, params);
                } else {
                    url = ApiEndpoints.getInstance().buildQueryUrl(ApiEndpoints.NEW_QUIZ_QA, params);
                }
                // QuizDownloadCallback then posts the listener task and sends the msgHandler
                // message.
                VolleyHelper.getInstance(Mellevo.getInstance().getContext()).requestJson(Request.Method.POST, url, null, new QuizDownloadCallback(this, quiz));
                return;
            }
            // No row exists for this id, so the listener gets a generic failure with status -1.
            this.mainHandler.post(new QuizMissingTask(this));
            this.msgHandler.sendMessage(new Message());
            return;
        }
        // This is reached only when the stored JSON begins with '{' after trimming.
        dataSource.close();
        try {
            this.mainHandler.post(new QuizJsonSuccessTask(this, new JSONObject(wonderQuiz.getQuizJsonString())));
            this.msgHandler.sendMessage(new Message());
        } catch (JSONException err) {
            Log.e("WSLib Chapter", "error while getting quiz json from db", err);
            this.mainHandler.post(new QuizJsonErrorTask(this));
            this.msgHandler.sendMessage(new Message());
        }
    }
}
