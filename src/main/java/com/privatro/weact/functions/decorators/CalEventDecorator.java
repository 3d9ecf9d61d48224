/*
 * Puts a dot under each day found in a fixed set of dates. The calendar calls shouldDecorate for
 * each day it shows and applies decorate only to the days that match.
 */
package com.privatro.weact.functions.decorators;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;
import java.util.HashSet;

/**
 * Marks the days that have events with a dot of the given colour under the day's number.
 */
public class CalEventDecorator implements DayViewDecorator {

    private final int color;
    private final HashSet<CalendarDay> dates;

    public CalEventDecorator(int color, Collection<CalendarDay> dates) {
        this.color = color;
        // Copying into a HashSet makes each per-day contains check a hash lookup, and later
        // changes to the caller's collection do not reach the decorator.
        this.dates = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(5, color));
    }
}
