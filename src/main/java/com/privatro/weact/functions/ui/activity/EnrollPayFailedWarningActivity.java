/*
 * Screen shown after a payment fails, offering a refresh button and an abandon button handled in
 * doClick. Both buttons finish the screen with RESULT_OK and a "goBack" extra; refresh first shows
 * a short toast. onCreate builds the activity and order managers, a worker HandlerThread and a
 * progress dialog, and onDestroy quits the thread and releases them.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.utils.MsgUtil;

/**
 * 支付失败用于刷新订单状态
 */
public class EnrollPayFailedWarningActivity extends BaseActionBarActivity {
    private static final String TAG = EnrollPayFailedWarningActivity.class.getSimpleName();

    // variables
    private long gCurrUserId;
    private ActivityMgrIntf mActMgr;

    private OrderMgrIntf mOrderMgr;

    private Handler mWorkHandler;
    private HandlerThread mWorkThread;

    private ProgressDialog mProgress = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_pay_failed_warning);
        getSupportActionBar().setTitle(R.string.enroll_pay_failed_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (mActMgr == null) {
            mActMgr = new ActivityMgrImpl();
        }

        if (mOrderMgr == null) {
            mOrderMgr = new OrderMgrImpl();
        }

        // The worker thread is started here and must be quit in onDestroy, or its looper thread
        // keeps running after the screen closes.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        // Read once at creation, so a user change while this screen is open is not reflected.
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mProgress = new ProgressDialog(this);

        initData();
        initView();
        initListener();

    }

    private void initData() {
        Intent intent = getIntent();
    }

    private void initView() {
        TextView refreshBtn = (TextView) findViewById(R.id.enroll_pay_failed_btn1);
    }

    private void initListener() {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Quitting first stops the worker before the managers it could use are cleared below.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }

        super.onDestroy();
        if (mProgress != null) {
            // Dismisses the dialog through MsgUtil in case it is still showing when the screen is
            // destroyed.
            MsgUtil.stopProgress(mProgress);
        }
        mProgress = null;
        mActMgr = null;
        mOrderMgr = null;
    }

    public void doClick(View view) {
        int id =  view.getId();
        switch (id) {
            case R.id.enroll_pay_failed_btn1: { // 刷新
                refreshOrder();
                break;
            }
            case R.id.enroll_pay_failed_btn2: { // 放弃报名
                goBack();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows a toast and then closes the screen with the same result as abandoning.
     */
    private void refreshOrder() {
        MsgUtil.showToast(this, "refreshOrder...");
        goBack();
    }

    /**
     * Unlike the order screen's result, this intent carries only "goBack" and no "isPayed" extra.
     */
    private void goBack() {
        Intent intent = new Intent();
        intent.putExtra("goBack", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
