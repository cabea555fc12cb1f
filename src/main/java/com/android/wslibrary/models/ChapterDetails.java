package com.android.wslibrary.models;

/**
 * A chapter's id and name as shown in a chapter spinner.
 */
public class ChapterDetails {
    private String chapterId;
    private String chapterName;

    public String getChapterId() { return chapterId; }

    public String getChapterName() { return chapterName; }
}
