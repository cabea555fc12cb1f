/*
 * Mutable holder for one resolved deep-link destination: DeepLinkResolver fills it through the
 * setters and hands it to its listener, which reads it through the getters. Every field is a
 * String, including the available flag and the JSON payloads, and no constructor sets any, so a
 * field the resolving branch skips stays null.
 */
package com.mellevo.wonderpublish.utils;

public class DeepLinkTarget {
    /**
     * Name of the query parameter that supplied resName for information-details links:
     * showDetailsPage or informationListPage.
     */
    private String pageKey;
    private String fromScreen;
    private String bookId;
    private String chapterId;
    private String chapterIndex;
    private String chapterName;
    private String videoPlayer;
    /**
     * Full text of the deep-link uri, which the resolver records only for some resource types.
     */
    private String sourceUrl;
    private String eBook;
    /**
     * Quiz response as JSON text, attached only after a successful quiz fetch.
     */
    private String quizJson;
    private String resId;
    private String resLink;
    private String resType;
    /**
     * The resource's JSON object as text; the quiz step parses it back to get the resource id.
     */
    private String resJson;
    private String resName;
    /**
     * The resolver sets "true" for books found in the local user library and "false" for books it
     * checked as not owned.
     */
    private String available;
    /**
     * Copied from the uri's id parameter, by the owned-book path only.
     */
    private String itemId;
    private String testStartDate;
    private String testEndDate;

    public void setEBook(String eBook) {
        this.eBook = eBook;
    }
    public void setQuizJson(String quizJson) {
        this.quizJson = quizJson;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setResLink(String resLink) {
        this.resLink = resLink;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public void setResJson(String resJson) {
        this.resJson = resJson;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setTestEndDate(String testEndDate) {
        this.testEndDate = testEndDate;
    }

    public void setTestStartDate(String testStartDate) {
        this.testStartDate = testStartDate;
    }

    public String getPageKey() {
        return pageKey;
    }

    public String getFromScreen() {
        return fromScreen;
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterIndex() {
        return chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getVideoPlayer() {
        return videoPlayer;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getEBook() {
        return eBook;
    }

    public String getQuizJson() {
        return quizJson;
    }

    public String getResId() {
        return resId;
    }

    public String getResLink() {
        return resLink;
    }

    public String getResName() {
        return resName;
    }

    public String getResType() {
        return resType;
    }

    public String getResJson() {
        return resJson;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTestEndDate() {
        return testEndDate;
    }

    public String getTestStartDate() {
        return testStartDate;
    }

    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    public void setFromScreen(String fromScreen) {
        this.fromScreen = fromScreen;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterIndex(String chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setVideoPlayer(String videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
}
