/*
 * Holds one category row as four independent strings with plain getters and setters; nothing is
 * validated or combined.
 */
package com.android.wslibrary.models;

/**
 * One store category row: level, syllabus, grade and subject.
 */
public class WonderCategories {
    /**
     * Each field starts null and changes only through its own setter.
     */
    private String level;
    private String syllabus;
    private String grade;
    private String subject;

    public String getLevel() { return level; }

    public void setLevel(String level) { this.level = level; }

    public String getSyllabus() { return syllabus; }

    public void setSyllabus(String syllabus) { this.syllabus = syllabus; }

    public String getGrade() { return grade; }

    public void setGrade(String grade) { this.grade = grade; }

    public String getSubject() { return subject; }

    public void setSubject(String subject) { this.subject = subject; }
}
