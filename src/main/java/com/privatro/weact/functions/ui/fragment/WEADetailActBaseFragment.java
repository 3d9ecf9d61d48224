/*
 * Abstract base for the detail pages hosted by WEADetailActActivity. It keeps a copy of the host's
 * activity bean with its id and category, plus the shared Volley request queue and image loader.
 * refreshBasicView can re-read the bean and then posts the subclass's assignData to the host's
 * handler. thisActivity has to be set before refreshBasicView or reloadDetailActivityAct runs,
 * since both dereference it.
 */
package com.privatro.weact.functions.ui.fragment;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;

import org.greenrobot.eventbus.Subscribe;

public abstract class WEADetailActBaseFragment extends Fragment{

    private static final String TAG = WEADetailActBaseFragment.class.getSimpleName();

    protected View mFrgmtView;

    // 活动相关数据变量
    protected ActActivityBean mActivityBean;
    protected long mActivityId;
    protected byte mCategory; // 活动类型

    protected WEADetailActActivity thisActivity;

    // 基本内容展示
    protected String mContent = "";

    // loading progress dialog
    protected ProgressDialog mProgress;
    // network utils
    protected ImageLoader mImageLoader;
    protected RequestQueue mVolleyQueue;


    /**
     * 初始化网络
     */
    public void initNetworkQueue() {
        // Both are fetched again from the helper singleton if either one is missing, so the queue
        // and loader always come from the same helper.
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }


    public void initData() {

    }

    public void initListener() {

    }

    /**
     * 进行基本数据的重新加载刷新
     * @param bReloadAct 是否需要重新加载活动
     */
    public void refreshBasicView(boolean bReloadAct) {
    	Log.d(TAG, "refreshBasicView: reloadAct:" + bReloadAct);

        // The bean is re-read synchronously, before assignData is queued, so the posted assignData
        // sees the fresh bean.
        if (bReloadAct) { // 重新获取activity
            reloadDetailActivityAct();
        }

        // assignData runs later on the handler's thread; if the host has no handler, it is not
        // called at all.
        if (thisActivity.getHandler() != null) {
            thisActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    assignData();
                }
            });
        }
    }

    /**
     * reload the activity bean when refresh;
     */
    public void reloadDetailActivityAct() {
    	mActivityBean = thisActivity.getActivityBean();
        // A null bean from the host still replaces mActivityBean, but mActivityId and mCategory
        // keep their previous values.
        if (mActivityBean != null) {
            mActivityId = mActivityBean.getEntityId();
            mCategory = mActivityBean.getCategory();
           Log.d(TAG, " actId:" + mActivityId);
        }
    }

    /**
     * Activity events for the page; the pages that react to them override this.
     */
    @Subscribe
    public void handleActivityEvent(WEAActivityBusEvent event) {
    }

    /**
     * 将数据设置到相应的UI中
     */
    public abstract void assignData();

}
