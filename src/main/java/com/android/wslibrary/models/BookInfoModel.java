/*
 * Serializable bean holding one book listing as plain strings: type, cover, id, language, prices,
 * publisher, subject and title.
 */
package com.android.wslibrary.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping fields makes earlier serialized instances fail to deserialize.
 */
public class BookInfoModel implements Serializable {

    private String bookType;
    private String coverImage;
    private String id;
    private String language;
    /**
     * Prices are kept as the exact text set. Any parsing or currency formatting is left to whoever
     * reads them.
     */
    private String listPrice;
    private String offerPrice;
    private String publisher;
    /**
     * publisherId is stored alongside the publisher name and set independently of it.
     */
    private String publisherId;
    private String subject;
    private String title;



    public String getBookType() {
        return bookType;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public String getId() {
        return id;
    }

    public String getListPrice() {
        return listPrice;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setListPrice(String listPrice) {
        this.listPrice = listPrice;
    }

    public void setOfferPrice(String offerPrice) {
        this.offerPrice = offerPrice;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
