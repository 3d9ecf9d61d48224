package com.privatro.weact.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that tells a vertical drag apart: onScrollDown when the finger moves down,
 * onScrollUp when it moves up. Feed it the touch events of the view it watches.
 */
public abstract class SimpleDetector implements View.OnTouchListener {
    private final GestureDetector mDetector;

    public SimpleDetector(Context context) {
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (Math.abs(distanceY) <= Math.abs(distanceX)) {
                    return false;
                }
                if (distanceY < 0) {
                    onScrollDown();
                } else {
                    onScrollUp();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    public abstract void onScrollDown();

    public abstract void onScrollUp();
}
