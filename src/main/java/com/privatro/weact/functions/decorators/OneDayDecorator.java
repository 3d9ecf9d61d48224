/*
 * Highlights the current date in a MaterialCalendarView. The day is fixed when the decorator is
 * built and matched by equality in shouldDecorate. decorate then stacks bold, enlarged and
 * coloured spans on that one day.
 */
package com.privatro.weact.functions.decorators;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.privatro.weact.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Shows today's number bold, larger and in blue.
 */
public class OneDayDecorator implements DayViewDecorator {

    private final CalendarDay date;
    private final int color;

    public OneDayDecorator(Context context) {
        // Taken once, so a calendar left open past midnight keeps marking the day on which the
        // decorator was built.
        date = CalendarDay.today();
        color = ContextCompat.getColor(context, R.color.blue);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return date.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        // 1.4f draws the number at 140% of its normal size.
        view.addSpan(new RelativeSizeSpan(1.4f));
        view.addSpan(new ForegroundColorSpan(color));
    }
}
