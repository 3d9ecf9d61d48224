/*
 * Holds one calendar event and turns its fields into the raw values the Android calendar contract
 * works with. Begin and end become epoch milliseconds, with 0 when unset. A missing end time
 * signals that the duration string gives the length instead. A small reminderType code is
 * translated into reminder minutes. The field constructor leaves eventId at 0 until setEventId
 * stores an id.
 */
package com.privatro.weact.framework.bo;

import android.provider.CalendarContract;

import java.util.Date;

public class WEACalendarEvent {

    private long   eventId;
    private String title;
    private Date   beginTime;
    private Date   endTime;
    private String desc;
    /**
     * Kept as a free-form string; nothing here checks its format.
     */
    private String duration;
    /**
     * Code from 0 to 7 that getReminderMinutes maps to minutes; any other value yields 0.
     */
    private byte   reminderType;
    private boolean bAlarm;

    public WEACalendarEvent() {
    }

    public WEACalendarEvent(long evId, String szTitle) {
        this.eventId = evId;
        this.title   = szTitle;
    }

    public WEACalendarEvent(String szTitle, Date dtBegin, Date dtEnd, String description, String szDuration, boolean bInsertAlarm) {
        title    = szTitle;
        beginTime   = dtBegin;
        endTime     = dtEnd;
        desc     = description;
        duration = szDuration;
        bAlarm   = bInsertAlarm;

        eventId  = 0;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public boolean isbAlarm() {
        return bAlarm;
    }

    public void setbAlarm(boolean bAlarm) {
        this.bAlarm = bAlarm;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte getReminderType() {
        return reminderType;
    }

    public void setReminderType(byte reminderType) {
        this.reminderType = reminderType;
    }

    /**
     * An event counts as timed as soon as beginTime is set; endTime is not consulted.
     */
    public boolean isValidTime() {
        if (beginTime != null) {
            return true;
        }

        return false;
    }

    /**
     * True only for a timed event with no end time, the case where duration has to describe the
     * length.
     */
    public boolean isUsingDuration() {
        if (isValidTime() && endTime == null) {
            return true;
        }

        return false;
    }

    /**
     * Returns beginTime in epoch milliseconds, or 0 when beginTime is null.
     */
    public long getDtStart() {
        long dtstart = 0;

        if (beginTime != null) {
            dtstart = beginTime.getTime();
        }

        return dtstart;
    }

    /**
     * Returns endTime in epoch milliseconds, or 0 when endTime is null.
     */
    public long getDtEnd() {
        long dtend = 0;

        if (endTime != null) {
            dtend = endTime.getTime();
        }

        return dtend;
    }

    /**
     * Code 0 takes the provider's MINUTES_DEFAULT and 1 means at start time. Codes 2 to 7 give 5,
     * 30, 60, 120, 1440 (one day) and 10080 (one week). Codes outside 0..7 hit no case and return
     * 0, the same as code 1. For example, reminderType 6 returns 1440.
     */
    public int getReminderMinutes() {
        int reminderMinutes = 0;
        switch (reminderType) {
            case 0:
                reminderMinutes = CalendarContract.Reminders.MINUTES_DEFAULT;
                break;
            case 1:
                reminderMinutes = 0;
                break;
            case 2:
                reminderMinutes = 5;
                break;
            case 3:
                reminderMinutes = 30;
                break;
            case 4:
                reminderMinutes = 60;
                break;
            case 5:
                reminderMinutes = 120;
                break;
            case 6:
                reminderMinutes = 1440;
                break;
            case 7:
                reminderMinutes = 10080;
                break;
        }

        return reminderMinutes;
    }
}
