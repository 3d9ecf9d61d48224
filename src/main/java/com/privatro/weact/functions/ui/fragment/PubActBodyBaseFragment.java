/*
 * Serves as the base for the main activity-list fragments loaded lazily through LazyLoadFragment.
 * It holds shared state for subclasses (category, selected tab, host MainActivity, Volley queue
 * and image loader, activity manager and paging flags); initData resets paging and loadData only
 * marks loading as done.
 */
package com.privatro.weact.functions.ui.fragment;

import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.cache.SimpleImageLoader;
import com.privatro.weact.MainActivity;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;

/**
 * 活动一级界面
 * 活动主界面 的基类
 */
public class PubActBodyBaseFragment extends LazyLoadFragment {
    private static final String TAG = PubActBodyBaseFragment.class.getSimpleName();

    // static 常量
    // 默认选择0，表示tab
    protected byte mCategory = 3; // 活动类别
    protected int mSelectedIndex = 0;

    // 变量
    protected MainActivity thisActivity;

    protected Handler mHandler;

    // UI 组建变量
    protected TextView tvEmptyView;

    // 网络变量
    protected RequestQueue mVolleyQueue;
    protected SimpleImageLoader mImageLoader;

    // 网络变量
    protected ActivityMgrIntf actMgr;

    // 是否是第一次载入
    protected boolean mFirstLoad;

    // 页面
    protected int mNowPage;
    // 是否到底部
    protected boolean mBeGotToBottom;

    /**
     * Resets paging to page 0 with the not-at-bottom flag, and creates a Handler on the calling
     * thread's Looper.
     */
    protected void initData() {
        mHandler = new Handler();
        mNowPage = 0;
        mBeGotToBottom = false;

    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container) {
    }

    @Override
    public void loadData() {
        Log.d(TAG, "loadData: ");

        // 数据载入完毕，置位
        mbLoadDataCompleted = true;
    }

    @Override
    public void initListener() {
        // 监听
    }
}
