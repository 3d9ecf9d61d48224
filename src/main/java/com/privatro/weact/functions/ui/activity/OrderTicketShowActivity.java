/*
 * Shows an order's electronic tickets as a swipeable pager, with one fragment per sub order, and
 * lets the user save the current ticket or confirm attendance for it. At creation the order
 * manager returns the main order and its sub orders, and one fragment is built for each sub order
 * whose number is not 0. The order is fetched again remotely at start when at most one record was
 * found, and whenever a TICKET_CHECKED bus event arrives; the list is then reread and the pager
 * updated on the main thread. The list keeps the main order at index 0, so page p maps to list
 * index p + 1. refreshSegment uses that mapping to track the current sub order and its status, and
 * the status decides whether the finish button is shown.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.common.base.BaseImgAppCompatActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.TicketTopActionBar;
import com.privatro.weact.functions.adapter.OrderTicketShowPagerAdapter;
import com.privatro.weact.functions.event.WEAOrderBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.functions.ui.fragment.OrderTicketShowFragment;
import com.privatro.weact.othershelper.HackyViewPager;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 实现电子票显示。
 */
public class OrderTicketShowActivity extends BaseImgAppCompatActivity {
    private static final String TAG = OrderTicketShowActivity.class.getSimpleName();
    private TextView mIndicator;
    private TextView mSaveBtnTV;
    private TextView mFinishBtnTV;
    private View mSeparatorLineV;

    private OrderTicketShowPagerAdapter mAdapter;
    private HackyViewPager mPager;

    /*ActionBar & toolbar*/
    private TicketTopActionBar mTopActionBar;

    /**
     * Zero-based page to open first, derived in initData from the one-based sub order number
     * passed in the intent.
     */
    private int pagerPosition;
    private List<OrderTicketShowFragment> mFragments;
    /**
     * Number of records in mOrderBeans, including the main order at index 0, so an order with two
     * tickets gives 3.
     */
    private int mSubOrdersSize = 0;

    private HandlerThread mWorkThread;
    private Handler mWorkHandler; // 工作handler
    private OrderMgrIntf mOrderMgr;
    /**
     * Created on the main thread in onCreate, so the Runnables that network callbacks post to it
     * can touch views.
     */
    private Handler mHandler;

    protected ActivityMgrIntf actMgr;

    private ActOrderBean mMainOrderBean; // 主订单
    private ActActivityBean mActivityBean;
    private List<ActOrderBean> mOrderBeans; // 主订单、子订单
    /**
     * Record for the page currently shown, set by refreshSegment; the save, finish and event paths
     * act on this record.
     */
    private ActOrderBean mSubOrderBean;
    private String mOrderNo;
    private byte mStatus;
    private long gCurrUserId;
    /**
     * One-based sub order number of the ticket to open first; 0 belongs to the main order.
     */
    private byte mSubOrderNo;
    private byte mSubOrderStatus;
    private ProgressDialog mProgress = null;
    private boolean mbFirstLoad = true;
    private boolean mbChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tickets_show_pager);
        // 初始化工作线程
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        // Every order fetch and update in this class is made for this user id.
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        if (actMgr == null) {
            actMgr = new ActivityMgrImpl();
        }
        if (mOrderMgr == null) {
            mOrderMgr = new OrderMgrImpl();
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // initData must run before initView, because the pager adapter is built from the fragment
        // list that initData fills.
        initActionBar();
        initData();
        initView();

        // When the page actually changes, this fires the listener's onPageSelected, which fixes
        // the indicator. refreshSegment is still called here because staying on page 0 fires no
        // callback.
        mPager.setCurrentItem(pagerPosition);
        refreshSegment(false);
        // Register as a subscriber
        EventBus.getDefault().register(this);
    }

    private void initData() {
        mbFirstLoad = true;
        mbChanged = false;
        mSubOrderNo = 0;
        mSubOrdersSize = 0;
        mMainOrderBean = null;
        mOrderBeans = null;

        Intent intent = getIntent();
        if (intent != null) {
            mOrderNo = intent.getStringExtra("orderNo");
            // Defaults to the first ticket when the caller gives no sub order number.
            mSubOrderNo = intent.getByteExtra("subOrderNo", (byte) 1);
            mStatus = intent.getByteExtra("status", (byte) 0);
        }

        //非空，获取订单信息
        if (StringUtils.isNotNull(mOrderNo)) {
            // 获取所有相关订单
            mOrderBeans = mOrderMgr.fetchOrder(mOrderNo, gCurrUserId, (byte) 100, true, null);
            if (mOrderBeans != null && mOrderBeans.size() > 0) {
                mMainOrderBean = mOrderBeans.get(0);
                mSubOrdersSize = mOrderBeans.size();
            }
        } else {
            mMainOrderBean = null;
        }
        // 活动信息
        if (mMainOrderBean != null) {
            mActivityBean = mMainOrderBean.getActActivityBean();
        }
        // 显示信息
        if (mFragments == null) {
            // 添加fragment
            mFragments = new ArrayList<OrderTicketShowFragment>(mSubOrdersSize);
            // The loop runs over every record, including index 0, so the list can end up empty if
            // only the main order is known. onStart and refreshDataRemotely fill it later in that
            // case.
            for (int i = 0; i < mSubOrdersSize; i++) {
                ActOrderBean subOrderBean = mOrderBeans.get(i);
                // 00这个子订单号对应的是主订单而不是电子票
                if (subOrderBean.getSubOrderNo() != 0) {
                    // The fragment gets the sub order number as a string plus its index in
                    // mOrderBeans, not its page index.
                    mFragments.add(OrderTicketShowFragment.newInstance("" + subOrderBean.getSubOrderNo(), i));
                }
            }
        }
        // Clamps numbers outside the list. With 3 records, sub order 2 opens page 1, while sub
        // order 3 fails the check and falls back to 1, which opens page 0.
        if (mSubOrderNo >= mSubOrdersSize) {
            mSubOrderNo = (byte) 1;
        }
        pagerPosition = mSubOrderNo - 1;
    }

    @SuppressWarnings("ConstantConditions")
    private void initView() {
        mSaveBtnTV = (TextView) findViewById(R.id.order_ticket_bottom_btn1);
        mFinishBtnTV = (TextView) findViewById(R.id.order_ticket_bottom_btn2);
        mSeparatorLineV = findViewById(R.id.order_ticket_separator_line);

        mAdapter = new OrderTicketShowPagerAdapter(getSupportFragmentManager(), mFragments);
        mPager = (HackyViewPager) findViewById(R.id.order_ticket_show_pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (TextView) findViewById(R.id.indicator);

        // Shows page 1 of the count at first; the page listener rewrites it once onCreate moves to
        // pagerPosition.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        mIndicator.setText(text);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Pages are zero-based and the indicator is one-based, so page 1 of 3 reads 2 of
                // 3.
                CharSequence text = getString(R.string.viewpager_indicator, pos + 1, mPager.getAdapter().getCount());
                mIndicator.setText(text);
                refreshSegment(false);
            }
        });
    }

    public void initActionBar() {
        mTopActionBar = (TicketTopActionBar) findViewById(R.id.ticket_top_actionbar);
        mTopActionBar.setParent(this);
        mTopActionBar.setTitle("电子票");
    }

    /**
     * 刷新数据，如果电子票被检录，则刷新相关数据
     */
    private void refreshDataRemotely() {
        // Without an order number there is nothing to ask the server for.
        if (StringUtils.isNull(mOrderNo))
            return;
        // The result in onFinish only signals that the remote fetch succeeded; the data itself is
        // then reread locally with the same arguments used in initData.
        mOrderMgr.fetchOrder(mOrderNo, gCurrUserId, (byte) 100, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object result) {
                if (result != null && mOrderMgr != null) {
                    // Replaces the list and counters off the main thread; the view updates below
                    // are posted to mHandler.
                    mOrderBeans = mOrderMgr.fetchOrder(mOrderNo, gCurrUserId, (byte) 100, true, null);
                    if (mOrderBeans != null && mOrderBeans.size() > 0) {
                        mMainOrderBean = mOrderBeans.get(0);
                        mSubOrdersSize = mOrderBeans.size();
                        mActivityBean = mMainOrderBean.getActActivityBean();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Fragments are added only when none exist yet, which covers the case
                            // where the first local read found no tickets. Existing pages are
                            // refreshed through refreshSegment instead of being rebuilt.
                            if (mFragments != null && mFragments.isEmpty() && mOrderBeans != null) {
                                for (int i = 0; i < mOrderBeans.size(); i++) {
                                    ActOrderBean subOrderBean = mOrderBeans.get(i);
                                    // 00这个子订单号对应的是主订单而不是电子票
                                    if (subOrderBean.getSubOrderNo() != 0) {
                                        mFragments.add(OrderTicketShowFragment.newInstance("" + subOrderBean.getSubOrderNo(), i));
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                                mIndicator.setText(getString(R.string.viewpager_indicator,
                                        mPager.getCurrentItem() + 1, mAdapter.getCount()));
                            }
                            // Passing true makes the current fragment redraw itself from the
                            // reread data.
                            refreshSegment(true);
                            // Tells other subscribers the current ticket changed. This class
                            // listens only for TICKET_CHECKED, so this post does not loop back
                            // into another refresh.
                            if (mSubOrderBean != null) {
                                String ticketCode = mSubOrderBean.getTicketCode();
                                WEAOrderBusEvent event = new WEAOrderBusEvent(WEAOrderBusEvent.Method.TICKET_UPDATED, mOrderNo, ticketCode);
                                EventBus.getDefault().post(event);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * Maps the current page to its record (page p to index p + 1), stores that record and its
     * status, and updates the bottom buttons. With bRefreshView it also makes the page's fragment
     * reload.
     */
    private void refreshSegment(boolean bRefreshView) {
        int pos = mPager.getCurrentItem();
        int index = pos + 1; // 订单是从1开始
        // Skips everything when the page has no matching record, for example before the list has
        // been loaded.
        if (index < mSubOrdersSize && mOrderBeans != null) {
            mSubOrderBean = mOrderBeans.get(index);
            mSubOrderStatus = mSubOrderBean.getStatus();
            updateToolbar();
            if (bRefreshView) {
                OrderTicketShowPagerAdapter adapter = (OrderTicketShowPagerAdapter) mPager.getAdapter();
                if (adapter != null) {
                    // The fragment comes from the adapter, which was built on the same mFragments
                    // list.
                    OrderTicketShowFragment fragment = (OrderTicketShowFragment) adapter.getItem(pos);
                    if (fragment != null) {
                        fragment.refreshFragment();
                    }
                }
            }
        }
    }

    public void updateToolbar() {
        // Only status 3 offers the finish action. After a confirmed finish the record's status
        // becomes 5, so the button disappears on the next refresh.
        if (mSubOrderStatus == 3) { // 待检录
            mFinishBtnTV.setVisibility(View.VISIBLE);
            mSeparatorLineV.setVisibility(View.VISIBLE);
        } else {
            mFinishBtnTV.setVisibility(View.GONE);
            mSeparatorLineV.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A remote fetch is needed only when the local read found at most the main order.
        if (mSubOrdersSize <= 1) {
            if (mbFirstLoad) {
                refreshDataRemotely();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mWorkThread != null) {
            // Stops the worker looper before the activity goes away; mWorkHandler is cleared with
            // it.
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
        // unregister your subscriber
        EventBus.getDefault().unregister(this);
        // Callbacks that return after this point check mOrderMgr for null and stop early instead
        // of touching released state.
        actMgr = null;
        mOrderMgr = null;
        mMainOrderBean = null;
        mFragments = null;
        mOrderBeans = null;
    }

    /**
     * Single click handler for the home button and the two bottom buttons.
     */
    public void doClick(View view) {
        switch (view.getId()) {
        case R.id.top_home_btn:
            finish();
            break;
        case R.id.order_ticket_bottom_btn1:
            saveTicketAction();
            break;
        case R.id.order_ticket_bottom_btn2:
            onFinishOrder();
            break;
        }
    }


    /**
     * 保存电子票
     */
    private void saveTicketAction() {
        // The button is disabled while the current page's fragment saves its ticket, then enabled
        // again.
        mSaveBtnTV.setEnabled(false);
        int pos = mPager.getCurrentItem();
        // The bounds check protects against an empty fragment list when no tickets were loaded.
        if (pos < mFragments.size()) {
            OrderTicketShowFragment fragment = mFragments.get(pos);
            fragment.saveTicketAction();
        }
        mSaveBtnTV.setEnabled(true);
    }

    private void onFinishOrder() {
        if (mFinishBtnTV != null)
            mFinishBtnTV.setEnabled(false);
        String str = "等同与验票，确定你已参加了该活动？";
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button other than the positive one only re-enables the finish button.
                if (DialogInterface.BUTTON_POSITIVE == which) { // 确定
                    if (mSubOrderBean != null) {
                        final String ticketCode = mSubOrderBean.getTicketCode();
                        // Sends the update for the current ticket. On success the order is fetched
                        // again before the UI changes, and each error path shows the message and
                        // re-enables the button.
                        mOrderMgr.updateOrderOper(mOrderNo, ticketCode, gCurrUserId,
                                5, false, new WEACallbackListener() {
                            @Override
                            public void onFinish(Object result) {
                                if (mOrderMgr == null)
                                    return;
                                mOrderMgr.fetchOrder(mOrderNo, gCurrUserId, (byte) 100, false,
                                        new WEACallbackListener() {
                                    @Override
                                    public void onFinish(Object result) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(mFinishBtnTV != null){
                                                    mFinishBtnTV.setEnabled(true);
                                                }
                                                // Sets the local record to the same value sent to
                                                // the server, so refreshSegment sees a status other
                                                // than 3 and hides the finish button without waiting
                                                // for reread data.
                                                mSubOrderBean.setStatus((byte) 5);
                                                refreshSegment(true); // 刷新当前订单
                                                // send event
                                                WEAOrderBusEvent event = new WEAOrderBusEvent(WEAOrderBusEvent.Method.TICKET_UPDATED, mOrderNo, ticketCode);
                                                EventBus.getDefault().post(event);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        // The toast shows the error's localized message; the
                                        // button is re-enabled on the main thread either way.
                                        if (error != null) {
                               /* 输出错误消息 */
                                            MsgUtil.showToast(OrderTicketShowActivity.this,
                                                    error.getLocalizedMessage());
                                        }
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mFinishBtnTV != null)
                                                    mFinishBtnTV.setEnabled(true);
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onError(VolleyError error) {
                                if (error != null) {
                           /* 输出错误消息 */
                                    MsgUtil.showToast(OrderTicketShowActivity.this,
                                            error.getLocalizedMessage());
                                }
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mFinishBtnTV != null)
                                            mFinishBtnTV.setEnabled(true);
                                    }
                                });
                            }
                        });
                    }
                } else {
                    if (mFinishBtnTV != null)
                        mFinishBtnTV.setEnabled(true);
                }
            }
        };
        FrameworkUtil.showMessageOKCancel(this, str, listener);
    }

    /**
     * Returns the activity record taken from the main order. It stays null when no order was
     * loaded.
     */
    public ActActivityBean getActivityBean() {
        return mActivityBean;
    }

    /**
     * Returns the live list whose index 0 is the main order. refreshDataRemotely may replace it
     * with a new list.
     */
    public List<ActOrderBean> getOrderBeans() {
        return mOrderBeans;
    }

    public ActivityMgrIntf getActMgr() {
        return actMgr;
    }

    public OrderMgrIntf getOrderMgr() {
        return mOrderMgr;
    }

    @Subscribe
    public void onWEAOrderEvent(WEAOrderBusEvent event) {
        if (event == null)
            return;
        // Other event methods are ignored here; a checked ticket triggers a remote reload, which
        // then posts TICKET_UPDATED.
        if (event.method == WEAOrderBusEvent.Method.TICKET_CHECKED) {
            Log.d(TAG, "onWEAOrderEvent: TICKET_CHECKED");
            refreshDataRemotely();
        }
    }
}
