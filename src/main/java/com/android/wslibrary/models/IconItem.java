package com.android.wslibrary.models;

import android.graphics.drawable.Drawable;

/**
 * A single item with an {@code icon}, a {@code title} and a {@code subtitle}.
 */
public class IconItem
{
    private Drawable icon;
    private String title;
    private String subtitle;
    
    public String getTitle()
    {
        return title;
    }
    
    public Drawable getIcon()
    {
        return icon;
    }
    
    public String getSubtitle()
    {
        return subtitle;
    }
    
    public void setTitle(String title)
    {
        this.title = title;
    }
    
    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }
    
    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }
}
