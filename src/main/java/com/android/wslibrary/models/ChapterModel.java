package com.android.wslibrary.models;

/**
 * A chapter with its id and name; unlocked when the user may open it.
 */
public class ChapterModel {
    private String chapterId;
    private String chapterName;
    private boolean unlocked;

    public String getChapterId() { return chapterId; }

    public String getChapterName() { return chapterName; }

    public boolean isUnlocked() { return unlocked; }
}
