/*
 * Posted when QuizLoadTask has no finder and no database row for the quiz id; it reports a generic
 * failure with status -1.
 */
package com.android.wslibrary.chapter;

class QuizMissingTask implements Runnable {
    final QuizLoadTask quizTask;

    QuizMissingTask(QuizLoadTask quizTask) {
        this.quizTask = quizTask;
    }

    @Override
    public void run() {
        this.quizTask.listener.onWSResultFailed("Something went wrong", -1);
    }
}
