/*
 * Builds a list row whose top view slides sideways to uncover a background view. The constructor
 * stacks the top view over a full-size wrapper of the background inside a FrameLayout driven by
 * ViewDragHelper. It then wraps that layout in a DragViewHolder, whose constructor calls the
 * subclass's initContentView. A drag moves the top view by up to the background's width; on
 * release it snaps open or back to rest, and close slides it back.
 */
package com.privatro.weact.othershelper;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.privatro.weact.common.base.recycler.BaseRecyclerAdapter;

/**
 * 可实现左划，右划的抽屉拖动效果
 */
public abstract class RecyclerViewDragHolder
{
    private Context context;
    private View bgView;
    private View topView;

    // 拖动拦截边框
    private int mTrackingEdges = ViewDragHelper.EDGE_RIGHT;

    private DragViewHolder dragViewHolder;

    private static final String TAG = RecyclerViewDragHolder.class.getSimpleName();

    /**
     * 构造函数，包含必要的设计参数
     * @param context
     * @param bgView 背景View
     * @param topView 拖动划动的视图
     * @param trackingEdges 拖动边框
     */
    public RecyclerViewDragHolder(Context context, View bgView, View topView,int trackingEdges)
    {
        mTrackingEdges = trackingEdges;
        this.bgView = bgView;
        this.topView = topView;
        this.context = context;
        // init runs inside this constructor, so initContentView is called before the subclass's
        // own field initializers and constructor body have run; it can only rely on the arguments
        // and on state set here.
        init();
    }

    private void init()
    {
        itemView = new DragLinearLayout(context);
        itemView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        // Must come before initView, because createBgView reads the inner layout's edge to choose
        // the background's gravity.
        itemView.setmTrackingEdges(mTrackingEdges);

        itemView.initView(topView, bgView);

        dragViewHolder = new DragViewHolder(this, itemView);
    }

    /**
     * close
     */
    public void close()
    {
        itemView.close();
    }

    public DragViewHolder getDragViewHolder() {
        return dragViewHolder;
    }

    public static RecyclerViewDragHolder getHolder(RecyclerView.ViewHolder viewHolder)
    {
        // The argument must be a DragViewHolder created by this class, otherwise the cast throws
        // ClassCastException.
        return ((DragViewHolder)viewHolder).holder;
    }

    /**
     * An inner class, so each holder is tied to its enclosing RecyclerViewDragHolder; the holder
     * field points to that same object and is what getHolder returns.
     */
    public   class DragViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder
    {
        public RecyclerViewDragHolder holder;

        public DragViewHolder(RecyclerViewDragHolder holder, View itemView)
        {
            super(itemView);
            this.holder = holder;
            initContentView(itemView);
        }
    }

    /**
     *  init the itemcontentview
     * @param itemView
     */
    public abstract void initContentView(View itemView);

    // 拖动类
    protected DragLinearLayout itemView;

    private class DragLinearLayout extends FrameLayout
    {
        private ViewDragHelper mDragHelper;
        private View topView;
        private View bgView;
        private int bgWidth;
        /**
         * Resting left position of the top view, set to 0 in initView; close and a closing release
         * slide back to it.
         */
        private int viewX;
        /**
         * Shadows the outer field; it is EDGE_RIGHT when init runs in the constructor and is then
         * replaced by setmTrackingEdges.
         */
        private int mTrackingEdges = ViewDragHelper.EDGE_RIGHT;
        private float scrollPercent = 0.2f;
        /**
         * 2 means closed and 1 means open, as set by close and onViewReleased.
         */
        protected int state = 2;

        public DragLinearLayout(Context context)
        {
            super(context);
            init();
        }

        /**
         *  get the view
         * @param topView top view
         * @param bgView background view
         */
        public void initView(View topView, View bgView)
        {
            this.topView = topView;
            this.bgView = bgView;
            this.viewX = 0;
            addView(createBgView(bgView));
            addView(topView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (widthMeasureSpec != 0) {
                // getWidth reports the width from the last layout, so bgWidth is 0 until the
                // background has been laid out once; while it is 0 the clamp keeps the top view at
                // 0.
                this.bgWidth = bgView.getWidth();
            }
        }


        private View createBgView(View view)
        {
            LinearLayout linearLayout = new LinearLayout(getContext());
            ViewGroup.LayoutParams layoutParams;
            layoutParams = new ViewGroup.LayoutParams(-1, -1);
            linearLayout.setLayoutParams(layoutParams);
            if (mTrackingEdges == ViewDragHelper.EDGE_RIGHT) {
                linearLayout.setGravity(Gravity.END);
            } else {
                linearLayout.setGravity(Gravity.START);
            }
            linearLayout.addView(view);
            return linearLayout;
        }

        /**
         *  have the viewdraghelper call back
         */
        private void init()
        {
            mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragCallBack());
            // edgeflag left or right
            mDragHelper.setEdgeTrackingEnabled(mTrackingEdges != ViewDragHelper.EDGE_RIGHT ? ViewDragHelper.EDGE_LEFT : ViewDragHelper.EDGE_RIGHT);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            Log.d(TAG, "onInterceptTouchEvent: state:" + state);
            // In the closed state the background is hidden at the start of every touch;
            // onViewPositionChanged shows it again once the top view moves.
            if (state == 2) {
                bgView.setVisibility(View.GONE);
            }
            // Returns true once the helper has started a drag, taking the rest of the gesture away
            // from the children.
            return mDragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Log.d(TAG, "onTouchEvent: event:" + event.getAction());
            mDragHelper.processTouchEvent(event);
            return true;
        }

        @Override
        public void computeScroll() {
            super.computeScroll();
            // Advances the settle animation by one step and keeps requesting frames until the top
            // view reaches its target.
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        public void setmTrackingEdges(int mTrackingEdges) {
            this.mTrackingEdges = mTrackingEdges;
            // enable edgeflag
            mDragHelper.setEdgeTrackingEnabled(mTrackingEdges != ViewDragHelper.EDGE_RIGHT ? ViewDragHelper.EDGE_LEFT : ViewDragHelper.EDGE_RIGHT);
        }

        /**
         * close drawer
         */
        public void close() {
            Log.d(TAG, "close: state:" + state);
            state = 2;
            // Slides back to viewX; the frame request only starts the animation, which
            // computeScroll continues.
            if (mDragHelper.smoothSlideViewTo(topView, viewX, 0)){
                ViewCompat.postInvalidateOnAnimation(this);
            }
            invalidate();
        }

        private class ViewDragCallBack extends ViewDragHelper.Callback {

            @Override
            public boolean tryCaptureView(View child, int pointerId){
                return child == topView;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId){
                Log.d(TAG, "onEdgeDragStarted: pointerId:" + pointerId);
                // A drag from the tracked edge captures the top view even when the touch did not
                // start on it.
                mDragHelper.captureChildView(topView, pointerId);// 捕获子view
                if (bgWidth != 0) {
                    bgView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top,
                                              int dx, int dy) {
                //当一个view在视图中重新确定位置的时候被调用
                //一般用于view的动画
                if (left != viewX) {
                    if (bgView.getVisibility() == View.GONE){
                        bgView.setVisibility(View.VISIBLE);
                    }
                } else if (bgView.getVisibility() == View.VISIBLE) {
                    bgView.setVisibility(View.GONE);
                }

                invalidate();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel){
                Log.d(TAG,"onViewReleased: released topview:" + (releasedChild == topView));
                super.onViewReleased(releasedChild, xvel, yvel);
                if (releasedChild != topView) {
                    return;
                }

                int newLeft;

                // Example for the right edge with bgWidth 200: the threshold is (int)(200 * 0.2) =
                // 40. A release at left -30 closes, a release at -60 while closed opens at -200,
                // and any release while open closes; the left edge mirrors this with positive
                // values.
                if (mTrackingEdges == ViewDragHelper.EDGE_LEFT) {
                    if (topView.getLeft() < (int) (bgWidth * scrollPercent) || state == 1) {
                        newLeft = viewX;
                        state = 2;
                    } else {
                        newLeft = bgWidth;
                        state = 1;
                    }
                } else {
                    if (topView.getLeft() > -(int) (bgWidth * scrollPercent) || state == 1) {
                        newLeft = viewX;
                        state = 2;
                    } else {
                        newLeft = bgWidth * -1;
                        state = 1;
                    }
                }

                if (mDragHelper.smoothSlideViewTo(topView, newLeft, 0)){
                    ViewCompat.postInvalidateOnAnimation(DragLinearLayout.this);
                }
                invalidate();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx){
                // Keeps left within [0, bgWidth] for the left edge or [-bgWidth, 0] otherwise, but
                // only clamps when dx moves further past a bound. For example, with bgWidth 200 a
                // drag to -230 with dx < 0 is held at -200.
                if (mTrackingEdges == ViewDragHelper.EDGE_LEFT) {
                    if (left > bgWidth && dx > 0) {
                        return bgWidth;
                    } else if(left < 0 && dx < 0){
                        return 0;
                    }
                }else {
                    if (left > 0 && dx > 0) {
                        return 0;
                    } else if(left < -bgWidth && dx < 0){
                        return -bgWidth;
                    }
                }
                return left;
            }

            @Override
            public int getViewHorizontalDragRange(View child){
                // A nonzero range for the top view lets ViewDragHelper take over drags that start
                // on clickable children.
                return topView == child ? child.getWidth() : 0;
            }

            @Override
            public int getViewVerticalDragRange(View child){
                // No vertical clamp is overridden here, so the base Callback keeps the top view at
                // top 0 while dragging.
                return topView == child ? child.getHeight() : 0;
            }
        }
    }
}
