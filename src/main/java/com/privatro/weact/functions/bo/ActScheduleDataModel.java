package com.privatro.weact.functions.bo;

/**
 * One row of an activity's schedule table: date, time and what happens. A list of these is kept
 * as JSON (keys scDate, scTime, scContent) in the activity's scheduleInfo.
 */
public class ActScheduleDataModel {
    private String scDate;
    private String scTime;
    private String scContent;

    public ActScheduleDataModel() {
    }

    public String getScDate() {
        return scDate;
    }

    public void setScDate(String scDate) {
        this.scDate = scDate;
    }

    public String getScTime() {
        return scTime;
    }

    public void setScTime(String scTime) {
        this.scTime = scTime;
    }

    public String getScContent() {
        return scContent;
    }

    public void setScContent(String scContent) {
        this.scContent = scContent;
    }
}
