/*
 * Tells the quiz task's listener that the stored quiz JSON could not be parsed, with the fixed
 * status -2.
 */
package com.android.wslibrary.chapter;

class QuizJsonErrorTask implements Runnable {
    final QuizLoadTask quizTask;

    QuizJsonErrorTask(QuizLoadTask quizTask) {
        this.quizTask = quizTask;
    }

    @Override
    public void run() {
        this.quizTask.listener.onWSResultFailed("error while getting quiz json from db", -2);
    }
}
