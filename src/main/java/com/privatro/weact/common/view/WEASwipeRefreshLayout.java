package com.privatro.weact.common.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh container (layouts use it by this name).
 */
public class WEASwipeRefreshLayout extends SwipeRefreshLayout {

    public WEASwipeRefreshLayout(Context context) {
        super(context);
    }

    public WEASwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
