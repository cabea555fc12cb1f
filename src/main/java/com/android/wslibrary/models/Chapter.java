package com.android.wslibrary.models;

/**
 * A chapter row of a chapter list; unlocked when the user may open it.
 */
public class Chapter {
    private String id;
    private boolean unlocked;

    public String getId() { return id; }

    public boolean isUnlocked() { return unlocked; }
}
