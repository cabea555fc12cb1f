/*
 * Holds one banner record as private fields that stay null, or 0 for id, until their setters run;
 * the id, mobile image path, linked book id and action each have a getter.
 */
package com.android.wslibrary.models;

/**
 * A home-screen banner as listed by the banner details endpoint.
 */
public class Banners {
    private int id;
    private String imageName;
    private String imagePath;
    /**
     * The image path for phone screens, returned as stored by getImagePathMobile.
     */
    private String imagePathMobile;
    private String bookId;
    private String bookTitle;
    /**
     * Free text; no set of allowed actions is checked here.
     */
    private String action;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public void setImageName(String imageName) { this.imageName = imageName; }

    public void setImagePath(String imagePath) { this.imagePath = imagePath; }

    public String getImagePathMobile() { return imagePathMobile; }

    public void setImagePathMobile(String imagePathMobile) { this.imagePathMobile = imagePathMobile; }

    public String getBookId() { return bookId; }

    public void setBookId(String bookId) { this.bookId = bookId; }

    public void setBookTitle(String bookTitle) { this.bookTitle = bookTitle; }

    public String getAction() { return action; }

    public void setAction(String action) { this.action = action; }
}
