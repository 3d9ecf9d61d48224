/*
 * Shows the order summary for enrolling in an activity and starts payment for it. onCreate reads
 * the activity id, enrolment items JSON, attendee count, total fee and refund settings from the
 * intent, then starts a worker HandlerThread. The list rows are built on that worker after a short
 * delay and copied on the main thread into the list the adapter already holds. Tapping the pay
 * button asks the order manager for a pre-order and hands the returned order number, the chosen
 * pay way and the main-thread handler to the order helper. Payment outcomes arrive in
 * handlePayMessage, which finishes the screen with "goBack" and "isPayed" result extras.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.functions.WEAActOrderHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.PreOrderPayRecyclerAdapter;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.util.ArrayList;
import java.util.List;

public class EnrollOrderPayActivity extends BaseActionBarActivity {
    private static final String TAG = EnrollOrderPayActivity.class.getSimpleName();

    // view variables
    private ArrayList<String> mInputResultList = null;
    /**
     * Filled by prepareRowsData on the worker thread; the adapter never reads this list directly.
     */
    private List<PreOrderPayRecyclerAdapter.Row> mRows;
    /**
     * The list instance the adapter keeps; it is only changed on the main thread, followed by
     * notifyDataSetChanged.
     */
    private final List<PreOrderPayRecyclerAdapter.Row> mShownRows = new ArrayList<>();

    private ProgressDialog mProgress = null;

    private long mWaitTime = 1000L;

    // Activity variables
    private long gCurrUserId;
    private long mActivityId;
    private String mActTitle;
    private String mBaseEnrollItems;
    private String mOrderNo;
    private int mCountToBeWith;

    /**
     * Set from outside through setPayWay and passed unchanged to payOrder; stays 0 if setPayWay is
     * never called.
     */
    private byte  mPayWay;
    private String mCfgRefund;
    /**
     * Amount in cents, as initView formats it with centToYuanStr; defaults to 0 when the intent
     * has no "totalFee" extra.
     */
    private long   mTotalFee = 0;

    // Mgrs
    private ActivityMgrIntf mActMgr;
    private OrderMgrIntf mOrderMgr;
    /**
     * True while an order request or payment is in flight, so further pay taps are ignored.
     */
    private boolean mbPaying;
    private Handler mHandler;
    private PreOrderPayRecyclerAdapter mAdapter;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    private WrapperRecyclerView mRCV;
    private TextView mToPayBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inflater factory must be installed before super.onCreate and setContentView inflate
        // any view, so icon markup in the layout is handled.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        getSupportActionBar().setTitle(R.string.enroll_preorder_actionbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mbPaying = false;

        // mgr
        if (mActMgr == null) {
            mActMgr = new ActivityMgrImpl();
        }
        if (mOrderMgr == null) {
            mOrderMgr = new OrderMgrImpl();
        }

        if (mHandler == null) {
            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    handlePayMessage(msg);
                    // Returning false also lets the Handler's own handleMessage run, after
                    // handlePayMessage has already acted.
                    return false;
                }
            });
        }
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        mProgress = new ProgressDialog(this);

        // get from intent
        Intent intent = getIntent();
        if (intent != null) {
            // Each missing extra falls back to 0 or null; a null enrolItems string gives an
            // attendee row with no name or mobile.
            mActivityId = intent.getLongExtra("entityId", 0);
            mBaseEnrollItems = intent.getStringExtra("enrollItems");
            mCountToBeWith = intent.getIntExtra("countsJoined", 0);
            mTotalFee = intent.getLongExtra("totalFee", 0);
            mCfgRefund = intent.getStringExtra("cfgRefund");
        }

        initData();
        initView();
        initListener();
    }

    private void initData() {
        if (mInputResultList == null) {
            mInputResultList = new ArrayList<>(3);
            for (int i = 0; i < 3; i++) {
                mInputResultList.add("");
            }
        }
        else {
            mInputResultList.clear();
        }

        if (mRows == null) {
            mRows = new ArrayList<>();
        }
        else {
            mRows.clear();
        }

        // The main-thread post inside cannot run until onCreate returns, so by then initView has
        // assigned mAdapter.
        mWorkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareRowsData();
                // A snapshot is handed to the main thread so the adapter's list is never shared
                // with the worker's mRows.
                final List<PreOrderPayRecyclerAdapter.Row> rows = new ArrayList<>(mRows);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // update view
                        mShownRows.clear();
                        mShownRows.addAll(rows);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, 100);
    }

    /**
     * Builds the rows in display order: attendee, divider, activity info (only when the activity
     * is found), divider, pay ways, divider, then refund notes (only when non-empty).
     */
    private void prepareRowsData() {
        // 参与人姓名
        String nickName, mobile;
        nickName = mobile = null;
        boolean bFoundName, bFoundMp;
        bFoundName = bFoundMp = false;
        if (mBaseEnrollItems != null) {
            List<EnrollItemDataModel> dataList = WEAJsonHelper.getInstance().jsonStringToEnrollItemList(mBaseEnrollItems);
            int count = dataList.size();
            // A later tag 1 or tag 2 item overwrites an earlier value; the loop stops early only
            // at an item with another tag once both were found, e.g. tags 1, 2, 5 stop at the
            // third item.
            for (int i = 0; i < count; i++) {
                EnrollItemDataModel item = dataList.get(i);
                // tag 1: name, tag 2: mobile
                if (item.getTag() == 1) {
                    nickName = item.getValue();
                    bFoundName = true;
                }
                else if (item.getTag() == 2) {
                    mobile = item.getValue();
                    bFoundMp = true;
                }
                else if (bFoundName && bFoundMp) {
                    break;
                }
            }
        }
        PreOrderPayRecyclerAdapter.AttendeeRow row1 = new PreOrderPayRecyclerAdapter.AttendeeRow(nickName, mobile);
        mRows.add(row1);

        // 分隔线
        mRows.add(new PreOrderPayRecyclerAdapter.SectionDividerRow());

        // 活动信息
        ActActivityBean bean = mActMgr.findActivityById(mActivityId);
        // An unknown activity id gives null here, and the two dividers then end up adjacent.
        if (bean != null) {
            long creator = bean.getCreator();
            String creatorName = bean.getCreatorName();

            String imgFileName = WEAActivityHelper.getInstance().getCoverImgName(mActivityId, true);
            // The cover URL is null when the helper returns no file name; otherwise it is built
            // from the creator id and the file name.
            String imgUrl = TextUtils.isEmpty(imgFileName) ? null : "http://img.example:8000/img/user/" + bean.getCreator() + "/" + imgFileName;

            // Stored because genApplicationOrder later sends it as the order name; it stays null
            // if the activity was not found.
            mActTitle = bean.getTitle();
            String startTime = DateUtil.outputDateStingWithRecentThreeDays(bean.getBeginTime(), true);
            String address = bean.getAddress();
            String ticketCategory = "活动费用";      // 活动费用
            PreOrderPayRecyclerAdapter.ActInfoRow row2 = new PreOrderPayRecyclerAdapter.ActInfoRow(mActivityId, creator, mActTitle, startTime, address, ticketCategory, mCountToBeWith, mTotalFee);
            row2.setCreatorName(creatorName);
            row2.setImgUrl(imgUrl);
            mRows.add(row2);
        }

        // 分隔线
        mRows.add(new PreOrderPayRecyclerAdapter.SectionDividerRow());

        // 支付方式
        PreOrderPayRecyclerAdapter.PayWaysRow row3 =
                new PreOrderPayRecyclerAdapter.PayWaysRow("", "", true);
        mRows.add(row3);

        // 分隔线
        mRows.add(new PreOrderPayRecyclerAdapter.SectionDividerRow());

        // 退款说明
        String notes = WEAActivityHelper.getInstance().displayRefundCondition(this, mCfgRefund, false);
        // Refund notes get a row only when the helper's text passes StringUtils.isNotNull.
        if (StringUtils.isNotNull(notes)) {
            PreOrderPayRecyclerAdapter.NotesRow row4 = new PreOrderPayRecyclerAdapter.NotesRow(notes);
            mRows.add(row4);

        }
    }

    /**
     * Hands mShownRows to the adapter by reference. Rows built later on the worker thread are
     * copied into it on the main thread before notifyDataSetChanged.
     */
    private void initView() {
        TextView totalFeeTV = (TextView) findViewById(R.id.enroll_item_bottom_btn1);
        mToPayBtn = (TextView) findViewById(R.id.enroll_item_bottom_btn2);
        mRCV = (WrapperRecyclerView) findViewById(R.id.preorder_gen_pay_rclv);
        RecyclerView.LayoutManager manager = new WrapContentLinearLayoutManager(this);
        mRCV.setLayoutManager(manager);
        mAdapter = new PreOrderPayRecyclerAdapter(this, mShownRows);
        mRCV.setAdapter(mAdapter);
        mRCV.addItemDecoration(new SimpleDividerItemDecoration(this));

        // handle others
        if (totalFeeTV != null) {
            String hint = getString(R.string.dialog_enroll_total_title);
            // The bottom label joins the total title, the currency tag and mTotalFee converted
            // from cents to a yuan string.
            totalFeeTV.setText(hint + getString(R.string.pay_cny_tag) + StringUtils.centToYuanStr(mTotalFee));
        }
    }

    private void initListener() {
    }

    /**
     * Only the pay button id triggers order generation; any other view id is ignored.
     */
    public void doClick(View view) {
        int id =  view.getId();
        switch (id) {
            case R.id.enroll_item_bottom_btn2:
            {
                genApplicationOrder();
                break;
            }
            default:
                break;
        }
    }

    private void genApplicationOrder() {
        if (!mbPaying) {
            // Set before the request starts; it is cleared again only on a String response or a
            // network error, so the user can retry after those.
            mbPaying = true;

            final String name = mActTitle;
            final byte pat = 0;
            final String prodName = "报名";
            final String baseEnrollItems = mBaseEnrollItems;
            // generate a order
            MsgUtil.showProgress("奋力处理中...", mProgress);
            // The progress dialog shown just above is stopped in both callbacks before their
            // response is handled.
            mOrderMgr.genPreOrder(mActivityId, gCurrUserId, mCountToBeWith, pat, name, prodName, mCfgRefund, baseEnrollItems, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    MsgUtil.stopProgress(mProgress);
                    if (response != null) {
                        // A String response ends the attempt without a message and keeps the
                        // screen open.
                        if (response instanceof String) {
                            mbPaying = false;
                        }
                        else if (response instanceof ResultRetCode) {
                            ResultRetCode ret = (ResultRetCode)response;
                            Object obj = ret.getObj();
                            if (obj != null) {
                                mOrderNo = obj.toString();
                                // Passing mHandler routes the payment outcome back to
                                // handlePayMessage on the main thread.
                                WEAActOrderHelper.getInstance().payOrder(EnrollOrderPayActivity.this, mOrderNo, mPayWay, mHandler);
                            }
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    MsgUtil.stopProgress(mProgress);
                    mbPaying = false;
                    MsgUtil.showToast(EnrollOrderPayActivity.this, error.getLocalizedMessage());
                    // A network error closes the screen with isPayed false after showing the error
                    // text.
                    goBack(false);
                }
            });
        }
    }

    public void setPayWay(byte payWay) {
        mPayWay = payWay;
    }

    /**
     * The result code is always RESULT_OK; the caller learns the outcome only from the "isPayed"
     * extra.
     */
    private void goBack(boolean isPayed) {
        Intent intent = new Intent();
        intent.putExtra("goBack", true);
        intent.putExtra("isPayed", isPayed);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        if (mWorkThread != null) {
            // Quitting the looper ends the worker thread; a row-building task that has not started
            // yet is dropped.
            mWorkThread.quit();
            mWorkHandler = null;
        }
        mHandler = null;
        super.onDestroy();
        mRows = null;
        mActMgr = null;
        mOrderMgr = null;

        if (mProgress != null) {
            // Cancelling here keeps the dialog from staying attached to a finished activity.
            mProgress.cancel();
        }
        mProgress = null;
    }

    public void handlePayMessage(Message msg) {
        Log.d(TAG, "handleMessage: " + msg.what);

        // 4096: paid, 4097: pay failed with message
        if (msg.what == 4096) {
            goBack(true);
        }
        else if (msg.what == 4097 && msg.obj != null && msg.obj instanceof String) {
            goBack(false);
        }
    }
}
