package com.privatro.weact.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping between pages can be turned off (setPagingEnabled(false)), e.g. while a
 * row inside a page is being dragged.
 */
public class MotorTrackerViewPager extends ViewPager {
    private boolean mbPagingEnabled = true;

    public MotorTrackerViewPager(Context context) {
        super(context);
    }

    public MotorTrackerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mbPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mbPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mbPagingEnabled && super.onTouchEvent(ev);
    }
}
