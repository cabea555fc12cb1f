package com.android.wslibrary.models;

import java.util.List;

/**
 * A chapter of the test generator with the tests available in it.
 */
public class TestChapter {
    private String chapterId;
    private String chapterTitle;
    private List<TestDetail> testDetails;

    public void setChapterId(String chapterId) { this.chapterId = chapterId; }

    public void setChapterTitle(String chapterTitle) { this.chapterTitle = chapterTitle; }

    public void setTestDetails(List<TestDetail> testDetails) { this.testDetails = testDetails; }
}
