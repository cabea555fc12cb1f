package com.android.wslibrary.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The test generator choices made so far: the book, its chapters, the test type and the
 * difficulty level. There is one selection per process.
 */
public final class TestGenSelection {
    private static String bookId;
    private static List<String> chapterIds = new ArrayList<>();
    private static String testType;
    private static String difficultyLevel;

    private TestGenSelection() {
    }

    public static String getBookId() { return bookId; }

    public static List<String> getChapterIds() { return chapterIds; }

    public static String getTestType() { return testType; }

    public static void setTestType(String type) { testType = type; }

    public static String getDifficultyLevel() { return difficultyLevel; }

    public static void setDifficultyLevel(String level) { difficultyLevel = level; }
}
