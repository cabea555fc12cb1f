/*
 * Holds a book's catalogue fields as plain strings with getters and setters, and is Serializable
 * so the whole record can be passed between components. Several getters read another field under a
 * different name: chapter index and title share the title field, chapter name is level, resource
 * type is syllabus, visit time is isbn and time spent is coverUrl. Because of this sharing, a
 * setter such as setTitle or setSyllabus changes two readings at once, so a record built for one
 * use should not be filled through the other use's setters.
 */
package com.android.wslibrary.models;

import java.io.Serializable;

/**
 * A book or usage-history record; the history table reuses its fields for other values
 * (LibraryDataSource.readUsageHistory): level holds the chapter name, title the selected chapter,
 * syllabus the resource type, isbn the visit time and coverUrl the time spent.
 */
public class WonderBookDetails implements Serializable {
    private String bookId;
    private String chapterId;
    private String chapterNo;
    private String topicName;
    private String resourceType;
    private String title;
    private String subject;
    private String grade;
    private String syllabus;
    private String level;
    private String edition;
    private String publishedYear;
    private String status;
    private String sortOrder;
    private String code;
    private String isbn;
    private String language;
    private String authorName;
    private String description;
    private String coverUrl;

    public void setBookId(String bookId) { this.bookId = bookId; }

    public void setChapterId(String chapterId) { this.chapterId = chapterId; }

    public void setChapterNo(String chapterNo) { this.chapterNo = chapterNo; }

    /**
     * The chapter index is the title field returned as text, so it is whatever setTitle last
     * stored and always equals getTitle.
     */
    public String getChapterIndex() { return title; }

    /**
     * Returns level, so setLevel is what fills the chapter name of a history record.
     */
    public String getChapterName() { return level; }

    public void setTopicName(String topicName) { this.topicName = topicName; }

    /**
     * Returns the syllabus field, so the resource type of a history record is whatever setSyllabus
     * stored.
     */
    public String getResourceType() { return syllabus; }

    /**
     * The time spent comes back exactly as stored in coverUrl, as text with no unit conversion or
     * parsing.
     */
    public String getTimeSpent() { return coverUrl; }

    /**
     * The visit time is the isbn field as stored text; nothing here parses it into a date.
     */
    public String getVisitTime() { return isbn; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSubject() { return subject; }

    public void setSubject(String subject) { this.subject = subject; }

    public String getGrade() { return grade; }

    public void setGrade(String grade) { this.grade = grade; }

    public String getSyllabus() { return syllabus; }

    public void setSyllabus(String syllabus) { this.syllabus = syllabus; }

    public String getLevel() { return level; }

    public void setLevel(String level) { this.level = level; }

    public String getEdition() { return edition; }

    public void setEdition(String edition) { this.edition = edition; }

    public String getPublishedYear() { return publishedYear; }

    public void setPublishedYear(String publishedYear) { this.publishedYear = publishedYear; }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    public String getSortOrder() { return sortOrder; }

    public void setSortOrder(String sortOrder) { this.sortOrder = sortOrder; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getIsbn() { return isbn; }

    public void setIsbn(String isbn) { this.isbn = isbn; }

    public String getLanguage() { return language; }

    public void setLanguage(String language) { this.language = language; }

    public String getAuthorName() { return authorName; }

    public void setAuthorName(String authorName) { this.authorName = authorName; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getCoverUrl() { return coverUrl; }

    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }

    /**
     * Writes resourceType, which is separate from syllabus, so it does not change what
     * getResourceType returns.
     */
    public void setResType(String resType) { this.resourceType = resType; }
}
