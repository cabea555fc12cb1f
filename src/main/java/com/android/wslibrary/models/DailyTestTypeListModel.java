/*
 * Holds one daily test's id, name, exam group, language and subject as strings filled through
 * setters.
 */
package com.android.wslibrary.models;

/**
 * One daily test as listed for the site.
 */
public class DailyTestTypeListModel {
    /**
     * All five fields are text and default to null; nothing here parses or checks them.
     */
    private String dailyTestId;
    private String testName;
    private String examGroup;
    private String language;
    private String subject;

    public String getDailyTestId() { return dailyTestId; }

    public void setDailyTestId(String dailyTestId) { this.dailyTestId = dailyTestId; }

    public String getTestName() { return testName; }

    public void setTestName(String testName) { this.testName = testName; }

    public void setExamGroup(String examGroup) { this.examGroup = examGroup; }

    public void setLanguage(String language) { this.language = language; }

    public void setSubject(String subject) { this.subject = subject; }
}
