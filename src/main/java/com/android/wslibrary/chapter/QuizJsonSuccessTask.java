/*
 * Delivers quiz JSON parsed from the user database to the listener with status 0, whereas
 * downloaded quizzes are reported with the response status.
 */
package com.android.wslibrary.chapter;

import org.json.JSONObject;

class QuizJsonSuccessTask implements Runnable {
    final JSONObject quizObject;
    final QuizLoadTask quizTask;

    QuizJsonSuccessTask(QuizLoadTask quizTask, JSONObject quizObject) {
        this.quizTask = quizTask;
        this.quizObject = quizObject;
    }

    @Override
    public void run() {
        quizTask.listener.onWSResultSuccess(this.quizObject, 0);
    }
}
