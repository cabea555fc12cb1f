/*
 * Posted when neither the quiz finder nor the database holds the quiz; it reports the same failure
 * and status -1 as QuizMissingTask.
 */
package com.android.wslibrary.chapter;

class QuizNotFoundTask implements Runnable {
    final QuizLoadTask quizTask;

    QuizNotFoundTask(QuizLoadTask quizTask) {
        this.quizTask = quizTask;
    }

    @Override
    public void run() {
        this.quizTask.listener.onWSResultFailed("Something went wrong", -1);
    }
}
