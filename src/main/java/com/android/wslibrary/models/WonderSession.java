package com.android.wslibrary.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The test generator's choices for the current process: the books picked, the chapters picked,
 * the test type, the difficulty level and the number of questions.
 */
public final class WonderSession {
    private static List<String> selectedBooks = new ArrayList<>();
    private static ArrayList<String> selectedChapters = new ArrayList<>();
    private static String testType;
    private static String difficultyLevel;
    private static String questionCount;

    private WonderSession() {
    }

    public static void setSelectedBooks(List<String> items) { selectedBooks = items; }

    public static ArrayList<String> getSelectedChapters() { return selectedChapters; }

    public static void setSelectedChapters(ArrayList<String> items) { selectedChapters = items; }

    public static String getTestType() { return testType; }

    public static void setTestType(String type) { testType = type; }

    public static String getDifficultyLevel() { return difficultyLevel; }

    public static void setDifficultyLevel(String level) { difficultyLevel = level; }

    public static String getQuestionCount() { return questionCount; }

    public static void setQuestionCount(String count) { questionCount = count; }
}
