// Stand-in for material-calendarview: whether the calendar shows a whole month or a single week.
package com.prolificinteractive.materialcalendarview;

public enum CalendarMode {
    MONTHS, WEEKS
}
