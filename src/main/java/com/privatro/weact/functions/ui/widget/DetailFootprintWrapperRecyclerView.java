/*
 * A RecyclerView with header views that never intercepts touches from its children but still feeds
 * them to its own scrolling. onInterceptTouchEvent passes every down and cancel to the scroll
 * handling, and passes moves and ups only when they fall below the bottom of the last header. It
 * always returns false, while onTouchEvent always consumes what reaches it.
 */
package com.privatro.weact.functions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.privatro.weact.common.base.recycler.WrapperRecyclerView;

public class DetailFootprintWrapperRecyclerView extends WrapperRecyclerView {

    private final static String TAG = DetailFootprintWrapperRecyclerView.class.getSimpleName();

    public DetailFootprintWrapperRecyclerView(Context context) {
        super(context);
    }

    public DetailFootprintWrapperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailFootprintWrapperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 将根据点击位置进行事件的消费
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int count = getHeaderViewsCount();
        // With no headers, every event is handed to the scroll logic and the children still
        // receive it.
        if ( count == 0) {
            super.onTouchEvent(ev);
            return false;
        }

        final int action = ev.getAction();
        // 当前点击坐标
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // 取出header底部高度
        int headerBottomEdge = getHeaderView(count-1).getBottom();

        switch (action) {
            // Down and cancel are always forwarded, so scroll handling starts and ends with every
            // gesture wherever it begins.
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "onInterceptTouchEvent: DOWN super");
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "onInterceptTouchEvent: move super false");
                if (y > headerBottomEdge) {
                    super.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i(TAG, "onInterceptTouchEvent: UP super false");
                if (y > headerBottomEdge) {
                    super.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                Log.i(TAG, "onInterceptTouchEvent: CANCEL super");
                super.onTouchEvent(ev);
                break;
            // Pointer down and up and any other actions are only logged.
            default:
                Log.i(TAG, "onInterceptTouchEvent: " + action);
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        Log.i(TAG,"onTouchEvent. action: "+event.getAction());
        // Returning true keeps later events of the same gesture coming to this view.
        return true;
    }
}
