/*
 * Carries one review as a name, a date, a comment and a nullable Integer score, all mutable and
 * all null until their setters run. No value is checked or converted on the way in.
 */
package com.android.wslibrary.models;

public class ReviewEntry
{
    private String name;
    private String date;
    private String comment;
    private Integer score;
    
    public String getDate()
    {
        return date;
    }
    
    public String getComment()
    {
        return comment;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setDate(String date)
    {
        this.date = date;
    }
    
    public void setComment(String comment)
    {
        this.comment = comment;
    }
    
    public void setScore(Integer score)
    {
        this.score = score;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
}
