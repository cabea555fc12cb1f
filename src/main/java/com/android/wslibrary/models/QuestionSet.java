package com.android.wslibrary.models;

/**
 * A list of general-purpose question records. The to-do screens keep their tasks in them: the
 * setters name the slots and the getters read each slot back by the task field it holds.
 */
public class QuestionSet {
    private Question[] questions;

    public Question[] getQuestions() { return questions; }

    public void setQuestions(Question[] questions) { this.questions = questions; }

    public class Question {
        private String id;
        private String type;
        private String questionText;
        private String optionOne;
        private String optionTwo;
        private String optionThree;
        private String optionFour;
        private String answerKey;
        private String solution;
        private String explanation;
        private String hint;
        private String imageUrl;
        private String userAnswer;
        private String feedback;

        public void setId(String id) { this.id = id; }

        public void setType(String type) { this.type = type; }

        public void setQuestionText(String questionText) { this.questionText = questionText; }

        public void setOptionOne(String optionOne) { this.optionOne = optionOne; }

        public void setOptionTwo(String optionTwo) { this.optionTwo = optionTwo; }

        public void setOptionThree(String optionThree) { this.optionThree = optionThree; }

        public void setOptionFour(String optionFour) { this.optionFour = optionFour; }

        public void setAnswerKey(String answerKey) { this.answerKey = answerKey; }

        public void setSolution(String solution) { this.solution = solution; }

        public void setExplanation(String explanation) { this.explanation = explanation; }

        public void setHint(String hint) { this.hint = hint; }

        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }

        public void setUserAnswer(String userAnswer) { this.userAnswer = userAnswer; }

        public void setFeedback(String feedback) { this.feedback = feedback; }

        /** The task id (option three). */
        public String getId() { return optionThree; }

        /** The task status (type). */
        public String getStatus() { return type; }

        /** The task name (option two). */
        public String getTaskName() { return optionTwo; }

        public String getDescription() { return optionTwo; }

        /** The priority (option four). */
        public String getPriority() { return optionFour; }

        /** The start time (option one). */
        public String getFromTime() { return optionOne; }

        public String getTime() { return optionOne; }

        /** The end time (image url). */
        public String getToTime() { return imageUrl; }

        /** The task date (answer key). */
        public String getTaskDate() { return answerKey; }

        /** The display date (id). */
        public String getDate() { return id; }

        /** The full task date and time (hint). */
        public String getTaskDateTime() { return hint; }

        /** The resource link (explanation). */
        public String getLink() { return explanation; }

        public String getResourceLink() { return explanation; }

        /** The resource id (solution). */
        public String getResourceId() { return solution; }

        /**
         * The task's batch id (user answer), which the to-do lists hand on with the resource id: the
         * planner's openResource reads it as the batch.
         */
        public String getBatchId() { return userAnswer; }
    }
}
