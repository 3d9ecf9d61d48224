/*
 * Lays out titles as equal-width tabs and draws a 2 dp line under the tab matching the ViewPager's
 * position. As a page listener, it moves the line during swipes in onPageScrolled and recolours
 * the titles only in onPageSelected. mCurrent and mOffset carry the pager state into dispatchDraw.
 * Call setViewPager before initView, since initView colours the tabs from mCurrent and
 * setViewPager does not recolour.
 */
package com.privatro.weact.framework.tabbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Row of tab titles over a ViewPager, with a line under the current tab that follows the pages
 * as they are swiped. maxColumn tabs share the width. Tapping a title shows its page.
 */
public class IndicatorTabBar extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");
    private static final int COLOR_NORMAL = Color.DKGRAY;

    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private int mMaxColumn = 4;
    private ViewPager mViewPager;
    private int mCurrent = 0;
    private float mOffset = 0f;

    public IndicatorTabBar(Context context) {
        this(context, null);
    }

    public IndicatorTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Clears the ViewGroup's default will-not-draw flag, since the bar paints its own
        // indicator.
        setWillNotDraw(false);
        // 2 dp rounded to the nearest pixel: at density 3, 6.5 truncates to 6 px.
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density + 0.5f);
        mIndicatorPaint.setColor(COLOR_SELECTED);
    }

    public void setMaxColumn(int maxColumn) {
        // Zero or negative values are ignored, which also keeps dispatchDraw from dividing by
        // zero.
        if (maxColumn > 0) {
            mMaxColumn = maxColumn;
        }
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        mCurrent = viewPager.getCurrentItem();
    }

    public void initView(List<String> titles) {
        removeAllViews();
        // weightSum is maxColumn and each tab has weight 1, so each tab takes 1/maxColumn of the
        // width. With 3 titles and 4 columns, the last quarter stays empty.
        setWeightSum(mMaxColumn);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(0, pad, 0, pad);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        updateTabColors();
    }

    private void updateTabColors() {
        // Every child is cast to TextView, so only initView should add children.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == mCurrent ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        // Matches the tab width set by the weights. Example: width 1080 with 4 columns gives 270;
        // on page 1 swiped half way, left is 1.5 × 270 = 405 and the line runs to 675.
        float tabWidth = (float) getWidth() / mMaxColumn;
        float left = (mCurrent + mOffset) * tabWidth;
        canvas.drawRect(left, getHeight() - mIndicatorHeight, left + tabWidth, getHeight(), mIndicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page on the left of the swipe and positionOffset is its fraction from 0
        // to 1, so the line slides between two tabs.
        mCurrent = position;
        mOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrent = position;
        mOffset = 0f;
        updateTabColors();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
