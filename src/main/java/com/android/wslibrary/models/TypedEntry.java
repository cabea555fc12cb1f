/*
 * Holds one entry as a name, type, url, summary, integer count and Boolean enabled flag, and
 * exposes some of these a second time under tile names: getTitle returns name, getImage returns
 * count, getValue returns url, and isNew/setNew read and write enabled. Because these pairs share
 * fields, setNew(true) also makes getEnabled() return true. The five-argument constructor leaves
 * enabled at its false default; the six-argument one overwrites it.
 */
package com.android.wslibrary.models;

public class TypedEntry
{
    private String name;
    private int    count;
    private String type;
    private String tag;
    private String summary;
    private String url;
    /**
     * Boxed, so the six-argument constructor or setEnabled can store null, and unboxing that null
     * in a boolean test throws NullPointerException.
     */
    private Boolean enabled = false;
    
    public TypedEntry(String name, String type, String url, String summary, int cnt)
    {
        this.name = name;
        this.count = cnt;
        this.type = type;
        this.url = url;
        this.tag = tag;
        this.summary = summary;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    public int getCount()
    {
        return count;
    }
    
    public String getType()
    {
        return type;
    }
    
    public String getName()
    {
        return name;
    }
    
    public Boolean getEnabled() { return enabled; }
    
    public String getSummary()
    {
        return summary;
    }
    
    public void setEnabled(Boolean enabled)
    {
        this.enabled = enabled;
    }
    
    public  TypedEntry(String name, String type, String url, String summary, int cnt, Boolean enabled)
    {
        this.name = name;
        this.count = cnt;
        this.type = type;
        this.url = url;
        this.enabled = enabled;
        this.summary = summary;
    }

    /** The title shown on the tile (its name). */
    public String getTitle()
    {
        return name;
    }

    /** The tile's image resource (its count). */
    public int getImage()
    {
        return count;
    }

    /** The value passed on when the tile is opened (its url). */
    public String getValue()
    {
        return url;
    }

    /** Whether the tile shows the "new" badge (enabled). */
    public Boolean isNew()
    {
        return enabled;
    }

    public void setNew(Boolean isNew)
    {
        this.enabled = isNew;
    }
}
