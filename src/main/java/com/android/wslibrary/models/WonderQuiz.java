/*
 * Holds one quiz: its id and type, the chapter and book it belongs to, raw list strings for
 * questions, answers and choices, and the question objects in challenges. addChallenge appends a
 * question and increments numQues, so the two stay equal while only addChallenge changes them.
 * setNumQues can set the count on its own, after which the two can differ. matchID compares ids by
 * regular expression, and WonderBookChapter.getQuiz relies on it to look quizzes up.
 */
package com.android.wslibrary.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WonderQuiz implements Serializable {
    public static final Integer QUIZ_MCQ_MAX_CHOICES = 5;
    private String ID;
    private String chapId;
    private String bookId;
    private String quizType;
    private String questionsListStr;
    private String answersListStr;
    private String choicesListStr;
    private Integer numQues;                // total number of questions
    private Integer dbID;

    /**
     * Final and returned as-is by getChallenges, so questions added through that getter do not
     * raise numQues.
     */
    private final List<QuizQuestion> challenges;

    private String quizMode;
    private String chapterName;
    private String quizChapString;
    private String quizJsonString;
    private String dateCreated;
    private String quizName;
    private String descriptionText;
    private String passageText;
    /**
     * Null until setPassageValid runs, so unboxing getPassageValid() before then throws
     * NullPointerException.
     */
    private Integer passageValid;

    public WonderQuiz(String id, String type) {
        ID = id;
        chapId = "";
        bookId = "";
        quizType = type;
        questionsListStr = "";
        answersListStr = "";
        choicesListStr = "";
        numQues = 0;

        challenges = new ArrayList<>();
        dbID = -1;
    }

    /**
     * numQues is unboxed, incremented and reboxed, so a null stored through setNumQues makes this
     * throw after the question is already appended. For example, after setNumQues(10), two calls
     * leave numQues at 12 with two challenges in the list.
     */
    public void addChallenge(QuizQuestion question) {
        challenges.add(question);
        numQues++;
    }

    public String getAnswersListStr() { return answersListStr; }

    public String getBookId() { return bookId; }

    public List<QuizQuestion> getChallenges() { return challenges; }

    public String getChapId() { return chapId; }

    public String getChapterName() { return chapterName; }

    public String getChoicesListStr() { return choicesListStr; }

    public String getDateCreated() { return dateCreated; }

    public Integer getDbID() { return dbID; }

    public String getDescriptionText() { return descriptionText; }

    public String getID() { return ID; }

    public Integer getNumQues() { return numQues; }

    public String getPassageText()
    {
        return passageText;
    }

    public Integer getPassageValid()
    {
        return passageValid;
    }

    public String getQuestionsListStr() { return questionsListStr; }

    public String getQuizJsonString() { return quizJsonString; }

    public String getQuizMode() { return quizMode; }

    public String getQuizName() { return quizName; }

    public String getQuizType() { return quizType; }

    /**
     * String.matches requires chalID, used as a regular expression, to match this ID whole: "5"
     * matches only "5", while "5.*" also matches "50". A null chalID throws NullPointerException.
     */
    public boolean matchID(String chalID) {
        return this.ID.matches(chalID);
    }

    public void setBookId(String bookId) { this.bookId = bookId; }

    public void setChapId(String nwID) { chapId = nwID; }

    public void setChapterName(String nwChapName) { chapterName = nwChapName; }

    public void setDateCreated(String nwDate) { dateCreated = nwDate; }

    public void setDbID(Integer nwID) { dbID = nwID; }

    public void setDescriptionText(String descriptionText)
    {
        this.descriptionText = descriptionText;
    }

    public void setNumQues(Integer nwNum) { numQues = nwNum; }

    public void setPassageText(String nwPassage)
    {
        passageText = nwPassage;
    }

    public void setPassageValid(Integer nwPassage) { passageValid = nwPassage; }

    public void setQuizChapString(String nwQuizString) { quizChapString = nwQuizString; }

    public void setQuizJsonString(String nwJsonString) { quizJsonString = nwJsonString; }

    public void setQuizMode(String nwMode) { quizMode = nwMode; }

    public void setQuizName(String nwName) { quizName = nwName; }

    public void setQuizType(String nwType) { quizType = nwType; }
}
