/*
 * Holds three independent strings (a caption, a hint and a summary) behind plain accessors that do
 * no checks. Each is null until its setter runs and can be set again at any time.
 */
package com.android.wslibrary.models;

public class LabelHolder
{
    private String caption;
    private String hint;
    private String summary;
    
    public String getHint()
    {
        return hint;
    }
    
    public String getCaption()
    {
        return caption;
    }
    
    public String getSummary()
    {
        return summary;
    }
    
    public void setCaption(String caption)
    {
        this.caption = caption;
    }
    
    public void setHint(String hint)
    {
        this.hint = hint;
    }
    
    public void setSummary(String summary)
    {
        this.summary = summary;
    }
}
