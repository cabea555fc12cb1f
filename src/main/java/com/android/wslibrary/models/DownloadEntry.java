/*
 * A mutable record for one downloaded item: the stored file path, title, author and timestamp, the
 * attached notes and book, the reading position as current and total pages, and whether the
 * download finished. Every field is set through setters. Numbers and flags start at 0 and false,
 * and references start at null.
 */
package com.android.wslibrary.models;

import java.util.List;

public class DownloadEntry {
    private String filePath;
    private String author;
    private long timestamp;
    private String title;
    private List<WonderNotes> notes;
    private int currentPage;
    private int totalPages;
    private WonderBook book;
    private boolean downloaded;

    public WonderBook getBook() {
        return book;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getAuthor() {
        return author;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the list passed to setNotes, or null if setNotes was never called.
     */
    public List<WonderNotes> getNotes() {
        return notes;
    }

    /**
     * Formats currentPage with String.valueOf, so an entry never given a page reads "0" and page 7
     * reads "7".
     */
    public String getCurrentPageString() {
        return String.valueOf(currentPage);
    }

    public int getTotalPages() {
        return totalPages;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setBook(WonderBook book) {
        this.book = book;
    }

    public void attachChapter(WonderBookChapter chapter) {
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNotes(List<WonderNotes> notes) {
        this.notes = notes;
    }


    public void setStatusText(String statusText) {
    }

    public void setSourceUrl(String sourceUrl) {
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setRetryCount(int retryCount) {
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
