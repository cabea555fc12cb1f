/*
 * Plain data holder for one book's catalogue details, with a matching getter and setter for each
 * field. Every value is a String, including ones that look numeric or date-like such as pages,
 * price, rating and publishDate. No parsing, validation or defaults are applied, so each field
 * reads null until its setter runs. Callers have to parse or null-check values themselves. The
 * fields are the only state, and calls can come in any order.
 */
package com.mellevo.wonderpublish.utils;

/**
 * Mutable and unsynchronised; setters can run repeatedly and in any order, and the last value
 * written wins.
 */
public class BookDetails {
    private String category;
    private String subject;
    private String description;
    private String title;
    private String status;
    private String thumbnail;
    /**
     * These share one declaration but are independent fields; price "199" and pages "350" stay
     * text, so sorting or arithmetic needs the caller to convert them and cope with non-numeric
     * input.
     */
    private String isbn, pages, publishDate, edition, price, publisher, coverUrl, language, rating, url, author;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCategory() {
        return category;
    }

    public String getSubject() {
        return subject;
    }

    public String getRating() {
        return rating;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setReserved(String reserved) {
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getLanguage() {
        return language;
    }

    public String getPages() {
        return pages;
    }

    public String getEdition() {
        return edition;
    }

    public String getPrice() {
        return price;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }
}
