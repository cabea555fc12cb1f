/*
 * Serializable holder for one exam group name, which defaults to an empty string.
 */
package com.android.wslibrary.models;

import java.io.Serializable;

public class DailyTestTypesModel implements Serializable {

    private String examGroup = "";

    public String getExamGroup() {
        return examGroup;
    }

    public void setExamGroup(String examGroup) {
        this.examGroup = examGroup;
    }

    /**
     * Returns the exam group itself, so any string rendering of the object shows only that name.
     */
    @Override
    public String toString() {
        return getExamGroup();
    }
}
