// Stand-in for material-calendarview: collects the text spans a decorator puts on a day's number.
package com.prolificinteractive.materialcalendarview;

import java.util.ArrayList;
import java.util.List;

public class DayViewFacade {
    private final List<Object> spans = new ArrayList<>();

    DayViewFacade() {
    }

    public void addSpan(Object span) {
        if (span != null) {
            spans.add(span);
        }
    }

    List<Object> getSpans() {
        return spans;
    }
}
