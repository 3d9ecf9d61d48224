/*
 * Abstract base for fragments that show paged lists loaded over the network. setUserVisibleHint
 * turns each visibility change into a call to the onVisible or onInvisible hook, and subclasses
 * override those hooks to load data only when the page is shown. initData resets the paging state.
 * initNetworkQueue fetches the shared Volley queue and image loader once. Subclasses must supply
 * getObjectIdFromDataList.
 */
package com.privatro.weact.framework.ui.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;

/**
 * Fragment的懒加载实现
 */
public abstract class LazyFragment extends Fragment {
    protected View mFrgmtView;
    protected boolean mIsPrepared;
    // Whether it is first loading data from Internet or not;
    protected boolean mFirstLoad;
    protected Handler mHandler;

    protected RequestQueue mVolleyQueue;
    protected ImageLoader mImageLoader;

    protected TextView tvEmptyView;
    protected String mEmptyHint;

    protected boolean mBeGotToBottom;
    protected int mCurrPage;
    protected int mNowPage;
    protected int mSelectedIndex = 0;
    protected byte mCategory;
    /**
     * The component for manage operation commands for 'Activity' page;
     */
    protected ActivityMgrIntf actMgr;



    private static final String TAG = LazyFragment.class.getSimpleName();

    /**
     * The superclass records the hint first, so getUserVisibleHint() already returns the new value
     * when the hook runs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint: visible:"+isVisibleToUser);
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible(){
        Log.d(TAG, "onVisible: ");
    }

    /**
     * new Handler() binds to the Looper of the calling thread, so call this on the main thread or
     * any other thread that has a Looper.
     */
    protected void initData() {
        mHandler = new Handler();
        // Page numbering starts at 1, and a reset also clears the reached-bottom flag so a new
        // load can page from the start.
        mNowPage = 1;
        mBeGotToBottom = false;
    }

    public void loadDataLocally(){}

    public void syncActivitiesFromServer(boolean bRefresh, byte category){
        Log.d(TAG, "syncActivitiesFromServer: nowPage:"+mNowPage + " category:"+category);
    }

    /**
     * Subclasses map a list position to the id of the object shown there.
     */
    protected abstract long getObjectIdFromDataList(long position);

    public void initListener(){}

    protected void onInvisible(){

    }

    protected void initNetworkQueue(){
        // The queue and loader are fetched again, together, if either one is null, so calling this
        // more than once does no extra work.
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }
}
