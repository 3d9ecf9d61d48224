/*
 * ViewPager for an ad carousel that binds its own adapter only while attached to a window and
 * ignores any outside setAdapter call. Once attached, with a Handler set through setmHandler, it
 * moves to the next page every 15 seconds. It wraps back to the first page after the last.
 * Detaching stops the scrolling, resets to page 0 and unbinds the adapter.
 */
package com.privatro.weact.framework.ui.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.privatro.weact.framework.adapter.AdsPagerAdapter;
import com.viewpagerindicator.PageIndicator;

public class AdsViewPager extends ViewPager {


    AdsPagerAdapter mPagerAdapter;
    PageIndicator mPageIndicator;

    // 这些是自动滚动要用的东东
    Handler mHandler;
    /**
     * Both mPagerAdapter and mPageIndicator must be set before attach. Pending callbacks are
     * removed before posting, so reattaching never starts a second scroll loop.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPagerAdapter != null) {
            super.setAdapter(mPagerAdapter);
            mPageIndicator.setViewPager(this);
            if (mHandler != null) {
                mHandler.removeCallbacks(autoScrollPage);
                mHandler.postDelayed(autoScrollPage, 15000);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Resetting to page 0 before unbinding means a reattach starts from the first ad.
        setCurrentItem(0);
        if (mHandler != null) {
            mHandler.removeCallbacks(autoScrollPage);
        }
        super.setAdapter(null);
    }

    /**
     * The public setter is a no-op on purpose; the adapter is bound only through super.setAdapter
     * when the view attaches.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Do nothing
    }

    /**
     * 每15秒钟自动滑屏一次。
     */
    private Runnable autoScrollPage = new Runnable() {
        // For example, with 4 pages at index 3, (3 + 1) % 4 = 0 wraps to the first page. The
        // runnable then posts itself again, so it keeps running until onDetachedFromWindow removes
        // it.
        public void run() {
            if (this != null && mPagerAdapter != null) {
                int current = getCurrentItem();
                int imageSum = mPagerAdapter.getCount();
                if (imageSum != 0)
                    setCurrentItem((current + 1) % imageSum, true);
                else{
                    setCurrentItem(0, true);
                }
            }
            if (mHandler != null) {
                mHandler.postDelayed(autoScrollPage, 15000);
            }
        }
    };

    public PageIndicator getPageIndicator() {
        return mPageIndicator;
    }

    public void setPageIndicator(PageIndicator mIndicator) {
        this.mPageIndicator = mIndicator;
    }
    public AdsViewPager(Context context) {
        super(context);
    }

    public AdsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Handler getmHandler() {
        return mHandler;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }
}
