/*
 * Holds a picker chapter's id, name and selected flag, each written through its own setter.
 */
package com.android.wslibrary.models;

/**
 * A chapter offered in a chapter picker.
 */
public class ChapterDetail {
    private String chapterId;
    private String name;
    private boolean selected;

    public void setChapterId(String chapterId) { this.chapterId = chapterId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public void setSelected(boolean selected) { this.selected = selected; }

    /**
     * Returns chapterId under the shorter name id.
     */
    public String getId() { return chapterId; }
}
