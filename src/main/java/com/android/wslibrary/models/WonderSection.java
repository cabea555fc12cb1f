package com.android.wslibrary.models;

import java.util.List;

/**
 * A test generator section: a book and the chapters offered from it.
 */
public class WonderSection {
    private String title;
    private String description;
    private List<WonderSectionItem> items;

    public void setTitle(String title) { this.title = title; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public List<WonderSectionItem> getItems() { return items; }

    public void setItems(List<WonderSectionItem> items) { this.items = items; }

    /**
     * The section is keyed by its book, so the title holds the book id.
     */
    public String getBookId() { return title; }
}
