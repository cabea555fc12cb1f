/*
 * Holds one reading position: the book and chapter objects with their ids and index, the page
 * position, display text, notes, and the timestamps and flags kept for syncing. All methods are
 * plain getters and setters, so no value is derived, checked or kept consistent with another. The
 * type field is shared, since setType and setResourceType both write it. Fields left unset keep
 * the Java defaults: null for objects, 0 for numbers and false for flags.
 */
package com.android.wslibrary.models;

import java.util.List;

/**
 * Where the user last was in a book: the chapter, the page or resource and when it was read.
 */
public class WonderBookProgress {
    private WonderBook book;
    private WonderBookChapter chapter;
    private String chapterId;
    private int chapterIndex;
    private String resourceId;
    private String bookName;
    private String title;
    private String subtitle;
    private String coverImage;
    /**
     * pageCount and pageIndex are ints that read 0 until set, while pageNumber is an Integer that
     * stays null until set, so only pageNumber can tell an unset page apart from page 0.
     */
    private int pageCount;
    private int pageIndex;
    private Integer pageNumber;
    /**
     * lastOpened is kept as text, apart from the long timestamp fields below, and nothing here
     * keeps them in step.
     */
    private String lastOpened;
    private String sourceUrl;
    private List<WonderNotes> notes;
    private boolean finished;
    private String type;
    /**
     * timestamp, lastReadTime and lastUpdated are longs that read 0 when never set; this class
     * does not fix their unit.
     */
    private long timestamp;
    private long lastReadTime;
    private long lastUpdated;
    private boolean synced;
    private boolean updated;

    public WonderBook getBook() { return book; }

    public void setBook(WonderBook book) { this.book = book; }

    public void setChapter(WonderBookChapter chapter) { this.chapter = chapter; }

    public String getChapterId() { return chapterId; }

    public void setChapterId(String chapterId) { this.chapterId = chapterId; }

    public void setChapterIndex(int chapterIndex) { this.chapterIndex = chapterIndex; }

    public String getResourceId() { return resourceId; }

    public void setBookName(String bookName) { this.bookName = bookName; }

    public void setTitle(String title) { this.title = title; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public void setCoverImage(String coverImage) { this.coverImage = coverImage; }

    public void setPageCount(int pageCount) { this.pageCount = pageCount; }

    public void setPageIndex(int pageIndex) { this.pageIndex = pageIndex; }

    public void setPageNumber(Integer pageNumber) { this.pageNumber = pageNumber; }

    public void setLastOpened(String lastOpened) { this.lastOpened = lastOpened; }

    public void setSourceUrl(String sourceUrl) { this.sourceUrl = sourceUrl; }

    public void setNotes(List<WonderNotes> notes) { this.notes = notes; }

    public void setFinished(boolean finished) { this.finished = finished; }

    /**
     * Returns whichever of setType or setResourceType ran last.
     */
    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public long getLastReadTime() { return lastReadTime; }

    public void setLastReadTime(long lastReadTime) { this.lastReadTime = lastReadTime; }

    public long getLastUpdated() { return lastUpdated; }

    public void setLastUpdated(long lastUpdated) { this.lastUpdated = lastUpdated; }

    public boolean isSynced() { return synced; }

    public void setSynced(boolean synced) { this.synced = synced; }

    public boolean isUpdated() { return updated; }

    /**
     * The resource type is the progress type ("chapter" for a chapter-level entry).
     */
    public void setResourceType(String resourceType) { this.type = resourceType; }
}
