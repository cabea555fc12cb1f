package com.android.wslibrary.models;

import java.util.List;

/**
 * The test generator choices made so far, as the landing screen reads them. The generator's pages
 * keep them in WonderSession (the chapters picked, the test type, the difficulty level and the
 * number of questions), so this reads and writes the same values there. There is one selection per
 * process.
 */
public final class TestGenSelection {

    private TestGenSelection() {
    }

    /** The number of questions picked on the last page: the value the landing screen sends as the
     *  test's number of questions. */
    public static String getQuestionCount() { return WonderSession.getQuestionCount(); }

    public static List<String> getChapterIds() { return WonderSession.getSelectedChapters(); }

    public static String getTestType() { return WonderSession.getTestType(); }

    public static void setTestType(String type) { WonderSession.setTestType(type); }

    public static String getDifficultyLevel() { return WonderSession.getDifficultyLevel(); }

    public static void setDifficultyLevel(String level) { WonderSession.setDifficultyLevel(level); }
}
