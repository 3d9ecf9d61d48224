package com.privatro.weact.framework.bo;

/**
 * Plain holder for one calendar reminder row: the event it belongs to, the minutes before the
 * event and the reminder method (CalendarContract.Reminders.METHOD).
 */
public class WEACalendarReminderBO {

    private long eventId;
    private int  minutes;
    private int  method;

    public WEACalendarReminderBO(long evId, int mins, int meth) {
        this.eventId = evId;
        this.minutes = mins;
        this.method  = meth;
    }

    public long getEventId() {
        return eventId;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getMethod() {
        return method;
    }
}
