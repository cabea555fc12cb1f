package com.android.wslibrary.models;

/**
 * A chapter of a book's chapter list; accessible when it may be opened without buying.
 */
public class ChapterItem {
    private String id;
    private String name;
    private boolean accessible;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isAccessible() { return accessible; }

    public void setAccessible(boolean accessible) { this.accessible = accessible; }
}
