package com.mellevo.wonderpublish.views.Custom;

/**
 * One day of the trophy room's usage log: the day of the month and the minutes used.
 */
public class DateModel {
    private String date;
    private Integer duration;

    public void setDate(String date) {
        this.date = date;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }
}
