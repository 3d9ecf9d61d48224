/*
 * Shows one order, looked up by the "orderNo" intent extra, as a list of rows, and runs the
 * actions the user can take on it: refresh, cancel, pay, and per-ticket finish, quit or refund.
 * loadDataLocally reads the order beans without a callback. Index 0 is the main order and later
 * entries are sub-orders. It then rebuilds mRows on the main thread through mWorkHandler and
 * mHandler. After a payment succeeds, handlePayMessage leads to joinWithOthers, then
 * acceptWithMember and the calendar permission check, and the screen then closes with a result.
 * Ticket changes are posted as WEAOrderBusEvent, and this class's own subscriber reloads when the
 * event names its order.
 */
package com.privatro.weact.functions.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.framework.utils.WEACalendarHelper;
import com.privatro.weact.functions.WEAActOrderHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.OrderDetailRecyclerAdapter;
import com.privatro.weact.functions.bo.ActOrderInfoModel;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.event.WEAOrderBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also serves as the adapter's click listener, so the row callbacks below receive positions that
 * index directly into mRows.
 */
public class OrderDetailActivity extends BaseActionBarActivity
        implements OnRecyclerAdapterClickListenerInf{

    private static final String TAG = OrderDetailActivity.class.getSimpleName();

    /**
     * Recycler view holding the order rows; it is bound to mAdapter in initView.
     */
    private WrapperRecyclerView mRCV;
    /**
     * Built in initView from mRows; loadDataLocally's delayed runnable calls notifyDataSetChanged
     * on it after each rebuild.
     */
    private OrderDetailRecyclerAdapter mAdapter;

    private ActivityMgrIntf mActMgr;
    private OrderMgrIntf    mOrderMgr;
    private int             mCountToBeWith = 0;             //与人同行时，跟的同行人数
    private String          mOrderNo;                       //订单编号
    /**
     * First entry of mOrderBeans after a successful local fetch. If a later fetch returns an empty
     * list, it keeps its previous value; it is set to null only when mOrderNo is empty.
     */
    private ActOrderBean    mMainOrderBean;
    /**
     * Result of the last local fetch. Entries from index 1 onward become ticket rows in
     * prepareRowsData, but only while the main order cannot be paid.
     */
    private List<ActOrderBean> mOrderBeans;
    private ActActivityBean mActivityBean;
    private long            mActivityId;                    //活动编号
    /**
     * Display model derived from mMainOrderBean. prepareRowsData takes its price, images, title,
     * address and totals from here.
     */
    private ActOrderInfoModel mMainInfoModel;
    private long            gCurrUserId;
    private ImageLoader     mImageLoader;
    private RequestQueue    mVolleyQueue;

    /**
     * Raw enroll-items string of the main order. It is passed on to acceptWithMember after payment
     * and used to compute mCountToBeWith.
     */
    private String          mBaseEnrollItems;
    /**
     * Created in onCreate without an explicit looper, so it runs on the main thread. It receives
     * the pay results and carries UI work back from the background callbacks. onDestroy sets it to
     * null, which is why the callbacks check it before posting.
     */
    private Handler         mHandler;
    private Handler         mWorkHandler;
    private HandlerThread   mWorkThread;

    /**
     * Set in prepareRowsData: 0 when isAliPaied is true, 1 when isWeixinPaied is true, otherwise
     * it keeps its old value (0 at first). checkIfOrderToBePay passes it to payOrder.
     */
    private int             mPayWay;                        //支付方式

    /**
     * Same list instance handed to the adapter's constructor. It is always cleared and refilled in
     * place, never replaced.
     */
    private List<OrderDetailRecyclerAdapter.Row> mRows;

    LinearLayout mBottomBarLlyt;

    TextView mCancelBtnTV;

    TextView mPayBtnTV;

    /**
     * Main order status with null read as 0. A non-zero value hides the bottom bar when the data
     * is reloaded.
     */
    private int             mMainOrderStatus;               //主订单状态

    /**
     * Read by onPrepareOptionsMenu to enable the refresh item. It is set to true again when a
     * refresh finishes.
     */
    private boolean         mbAllowToRefresh;               //允许刷新操作

    /**
     * Returned to the caller as "bUpdated". Set by a finished refresh or a successful payment, and
     * cleared by a failed payment.
     */
    private boolean         mbUpdated;                      //已更新

    /**
     * Returned as "bTicketUpdated". Set when a TICKET_UPDATED event for this order arrives.
     */
    private boolean         mbTicketUpdated;                //已票状态更新

    /**
     * Lets onRequestPermissionsResult tell the calendar request apart from other requests.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    private ProgressDialog  mProgress = null;

    /**
     * Member type last sent by acceptWithMember. It is kept in a field because both the
     * asynchronous add-member callback and the later permission result use it to decide whether to
     * add or remove the calendar event.
     */
    private int             mCalenderEventType = 0;

    /**
     * Called by mHandler's callback with the messages that payOrder sends to mHandler. what 4096
     * continues to enrolment. what 4097 with a String obj shows that text and closes with bUpdated
     * false; any other message is ignored.
     */
    public void handlePayMessage(Message msg) {
        Log.d(TAG, "handleMessage: " + msg.what);
        if (msg.what == 4096) {
            //支付成功,去更新本地订单状态
            mbUpdated = true;
            joinWithOthers((byte)1, mOrderNo);

        }
        else if (msg.what == 4097) {

            // A 4097 message without a String payload does nothing, so the screen stays open.
            if (msg.obj != null && msg.obj instanceof String) {
                String info = msg.obj.toString();
                MsgUtil.showToastLong(this, info);
                mbUpdated = false;
                closeViewAndBack();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_detail_2);

        getSupportActionBar().setTitle(R.string.order_detail_main_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //实现返回效果

        // Refresh starts enabled; onOptionsItemSelected disables the item while a network refresh
        // is running.
        mbAllowToRefresh = true;

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        if (mActMgr == null) {
            mActMgr = new ActivityMgrImpl();
        }
        if (mOrderMgr == null) {
            mOrderMgr = new OrderMgrImpl();
        }
        // The handler must exist before initData, because the delayed rebuild posts to it and
        // payOrder is given it as its reply target.
        if (mHandler == null) {
            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    handlePayMessage(msg);
                    // Returning false lets the Handler also run its own handleMessage, which does
                    // nothing here.
                    return false;
                }
            });
        }

        // The work thread delays the row rebuild and runs the post-payment order update.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        // Reused for the refresh spinner and for the user-info lookup in onNickNameClick.
        mProgress = new ProgressDialog(this);

        Intent intent = getIntent();
        if (intent != null) {
            mOrderNo   = intent.getStringExtra("orderNo");
        }

        // Order matters here. initData must come before updateToolbarViews, which reads
        // mMainOrderBean without a null check. initView must come before the posted row rebuild
        // runs, which it does because that rebuild can only run after onCreate returns.
        initNetworkQueue();
        initData();
        initView();
        initListener();

        updateToolbarViews();

        // Registration lets onWEAOrderEvent receive the TICKET_UPDATED events that this class
        // posts itself, as well as ones from other screens; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    public void initNetworkQueue() {
        // Both values come from the shared WEAVolleyHelper instance and are fetched only when
        // either one is still missing.
        if (mVolleyQueue == null || mImageLoader == null) {

            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }

    }

    /**
     * Builds the first view from locally stored data only; it passes false so the bottom bar is
     * left to updateToolbarViews.
     */
    private void initData() {
        loadDataLocally(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single refresh item with id 1. onPrepareOptionsMenu and onOptionsItemSelected
        // look it up by that same id.
        menu.add(0, 1, 0, R.string.menu_item_refresh)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean bRet;
        switch (id) {
            case 1:
                // The item is disabled right away so a second tap cannot start another fetch. The
                // refresh callback re-enables it through mbAllowToRefresh and
                // invalidateOptionsMenu, on success and on error alike.
                item.setEnabled(false);
                refreshOrder();
                bRet = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                //点击了左上角的小箭头图标
                closeViewAndBack();
                bRet = true;
                break;
            default:
                bRet = super.onOptionsItemSelected(item);
                break;
        }

        return bRet;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu always contains item 1, because onCreateOptionsMenu adds it before this is
        // called.
        MenuItem item = menu.findItem(1);
        item.setEnabled(mbAllowToRefresh);
        return true;
    }

    /**
     * Refreshes every field derived from the order out of local storage, then schedules a row
     * rebuild. bUpdateUI is true for reloads after onCreate; only then may it hide the bottom bar.
     */
    private void loadDataLocally(boolean bUpdateUI) {

        // With no order number, nothing is fetched and the main order is cleared.
        if (!StringUtils.isNotNull(mOrderNo)) {
            mMainOrderBean = null;
        } else {
            // Called without a callback, so the list is returned at once. The boolean true differs
            // from the false used by the network calls below.
            mOrderBeans = mOrderMgr.fetchOrder(mOrderNo, gCurrUserId, (byte) 100, true, null);
            if (mOrderBeans != null && mOrderBeans.size() > 0) {
                mMainOrderBean = mOrderBeans.get(0);

                // A null status counts as 0, which here is the only value that keeps the bottom
                // bar visible on reload.
                mMainOrderStatus = mMainOrderBean.getStatus() == null ? 0 : mMainOrderBean.getStatus();

                if (mCountToBeWith < 0) {
                    mCountToBeWith = 0;
                }

                mBaseEnrollItems = mMainOrderBean.getEnrollItems();
                // Default of one person when the order has no enroll items. Unparsable items give
                // 0, and parsed items give the number of header types, or 1 if that list is null
                // or empty. For example, items with three header types give 3, and
                // acceptWithMember then enrols a count of 3.
                mCountToBeWith = 1;
                if (StringUtils.isNotNull(mBaseEnrollItems)) {

                    List<EnrollItemDataModel> dataList = WEAJsonHelper.getInstance()
                            .jsonStringToEnrollItemList(mBaseEnrollItems);
                    if (dataList == null) {
                        mCountToBeWith = 0;
                    } else {
                        List<Integer> headerTypes =
                                WEAActivityHelper.getInstance().countHeaderTypes(dataList);

                        if (headerTypes != null && headerTypes.size() != 0) {
                            mCountToBeWith = headerTypes.size();
                        } else {
                            mCountToBeWith = 1;
                        }
                    }

                }

                // Only reloads change the bar. The first load relies on updateToolbarViews, since
                // mBottomBarLlyt is still null during initData.
                if (mMainOrderStatus != 0 && bUpdateUI && mBottomBarLlyt != null) {
                    mBottomBarLlyt.setVisibility(View.GONE);
                }

            }
        }

        // Activity id 0 is used when the order carries no activity bean; acceptWithMember sends
        // that id as it is.
        if (mMainOrderBean != null) {
            mActivityBean = mMainOrderBean.getActActivityBean();
            if (mActivityBean != null) {
                mActivityId = mActivityBean.getEntityId();
            } else {
                mActivityId = 0;
            }

            mMainInfoModel = WEAActOrderHelper.getInstance().genOrderInfoModelFromBean(mMainOrderBean);
        }

        // Created only once, so the list instance given to the adapter stays the same across every
        // reload.
        if (mRows == null) {
            mRows = new ArrayList<>();
        }

        // After a 100 ms delay on the work thread, prepareRowsData and the adapter refresh run
        // together through mHandler on the main thread. When this is called from onCreate,
        // mAdapter is still null, because initView runs after initData. The main-thread post
        // cannot run until onCreate has returned, so by then mAdapter is assigned.
        mWorkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRows.clear();
                        prepareRowsData();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }, 100);
    }

    private void initView() {

        mRCV = (WrapperRecyclerView) findViewById(R.id.mine_order_detail_rclv);
        RecyclerView.LayoutManager manager = new WrapContentLinearLayoutManager(this);
        mRCV.setLayoutManager(manager);

        // 创建Adapter，并指定数据集
        mAdapter = new OrderDetailRecyclerAdapter(this, mRows, this);
        // 设置Adapter
        mRCV.setAdapter(mAdapter);
        // 设置分隔线
        mRCV.addItemDecoration(new SimpleDividerItemDecoration(this));

        // The buttons are looked up here and only hidden later by updateToolbarViews or
        // loadDataLocally. doClick dispatches on their ids.
        mBottomBarLlyt = (LinearLayout) findViewById(R.id.detail_order_bottom_bar_llyt);
        mCancelBtnTV = (TextView) findViewById(R.id.detail_order_bottom_btn1);
        mPayBtnTV = (TextView) findViewById(R.id.detail_order_bottom_btn2);

    }

    /**
     * Appends rows to mRows in a fixed order: order info, divider, activity info, thin divider,
     * then a ticket row and a thin divider for each sub-order, then total fee, divider and
     * attendee. With a main order and two sub-orders that cannot be paid, that is 11 rows, with
     * the ticket rows at positions 4 and 6. Those positions are what onLikeOrMsgsClick later
     * receives.
     */
    private void prepareRowsData() {

        int i = 0;

        ActOrderBean mainBean = mMainOrderBean;
        String statusStr = mainBean.outputStatusInfo(mMainOrderBean.getStatus());
        String timeStr = null;
        String timeStrAct = null;

        // If a date fails to format, its string stays null and the row is still built.
        try {
            timeStr = DateUtil.dateToString(mMainOrderBean.getCreatedTime(),
                    "yyyy.MM.dd HH:mm");

            timeStrAct = DateUtil.dateToString(mActivityBean.getBeginTime(),
                    "yyyy.MM.dd HH:mm");
        } catch (ParseException e) {
        } catch (PropertyErrorException e) {
        }

        // The pay-way label defaults to the "unknown" text whenever neither paid flag is set.
        String payWay = "未知方式";

        if (mMainOrderBean.isAliPaied()) {
            payWay = "支付宝";
            mPayWay = 0;
        } else if (mMainOrderBean.isWeixinPaied()) {
            payWay = "微信";
            mPayWay = 1;
        }
        OrderDetailRecyclerAdapter.OrderNoInfoRow
                row1 = new OrderDetailRecyclerAdapter.OrderNoInfoRow(statusStr, mOrderNo,
                timeStr, payWay, mMainOrderBean.getPayWay());
        mRows.add(row1);
        mRows.add(new OrderDetailRecyclerAdapter.SectionDividerRow());

        i++;

        String attendee = null;
        String coverImgUrl = mMainInfoModel.getImgUrl();
        String sellerImgUrl = mMainInfoModel.getSellerImgUrl();

        // This one price is given to the activity row and to every ticket row. A price of 0 is
        // what makes onLikeOrMsgsClick choose quit over refund.
        int fee = mMainInfoModel.getPrice();

        OrderDetailRecyclerAdapter.OrderActInfoRow row2 = new OrderDetailRecyclerAdapter.OrderActInfoRow(
                mMainOrderBean.getEntityId(), mMainInfoModel.getCreator(), mMainInfoModel.getTitle(), timeStrAct,
                mMainInfoModel.getAddress(), fee);
        row2.setSellerImgUrl(sellerImgUrl);
        row2.setImgUrl(coverImgUrl);
        row2.setCreatorName(mMainInfoModel.getCreatorName());

        mRows.add(row2);

        i++;

        mRows.add(new OrderDetailRecyclerAdapter.SectionDividerThinRow());
        i++;

        String buyerCategory = null;
        String buyerInfo = null;
        String buyerNameInfo = null;
        String category = null;
        // Ticket rows are listed only when the main order cannot be paid. A payable order shows no
        // per-person tickets.
        if (!mMainOrderBean.beAbleToPay()) {
            int subCount = 0;
            if (mOrderBeans != null) {
                subCount = mOrderBeans.size();
            }
            byte status = 0;
            byte subOrderNo = 0;
            // Starts at 1 because index 0 is the main order, already shown above. Null entries are
            // skipped without a row.
            for (int j = 1; j < subCount; j++) {
                //遍历列表
                ActOrderBean orderBean = mOrderBeans.get(j);
                if (orderBean == null) {
                    continue;
                }

                status = orderBean.getStatus();
                String statusStr1 = ActOrderBean.outputStatusInfo(status);

                // Label is the buyer name, or "未知" when it is null, plus the phone in parentheses
                // when present. For example, name "A" with phone "555" gives "A (555)".
                buyerCategory = orderBean.getBuyerName();
                buyerInfo = orderBean.getBuyerPhone();
                if (buyerCategory == null) {
                    buyerCategory = "未知";
                }
                buyerNameInfo = buyerCategory;

                if (StringUtils.isNotNull(buyerInfo)) {
                    buyerNameInfo += " (" + buyerInfo + ")";
                }
                // Only the first sub-order's buyer becomes the attendee row's text. If there are
                // no ticket rows, the attendee stays null.
                if (j == 1) {
                    attendee = buyerNameInfo;
                }

                if (orderBean.getSubOrderNo() != null) {
                    subOrderNo = orderBean.getSubOrderNo();
                } else {
                    subOrderNo = 0;
                }

                // Numbers the fee label by position, so the second sub-order reads "2 费用".
                category = String.format("%d 费用", j);

                OrderDetailRecyclerAdapter.OrderTicketInfoRow row11 =
                        new OrderDetailRecyclerAdapter.OrderTicketInfoRow(
                                orderBean.getOrderNo(),fee,
                                orderBean.getStatus(), category, statusStr1,
                                buyerNameInfo);
                row11.setSubOrderNo(subOrderNo);
                row11.setTicketCode(orderBean.getTicketCode());
                // Whether the refund action is allowed is decided per ticket from that sub-order's
                // own refund setting.
                boolean bAllowToRefund = WEAActivityHelper.getInstance().checkIfRefund(orderBean.getCfgRefund());
                row11.setAllowToRefund(bAllowToRefund);
                mRows.add(row11);

                i++;

                mRows.add(new OrderDetailRecyclerAdapter.SectionDividerThinRow());

                i++;

            }

        }

        OrderDetailRecyclerAdapter.TotalFeeRow row3 = new OrderDetailRecyclerAdapter.TotalFeeRow(
                mMainInfoModel.getCount(), mMainInfoModel.getTotalFee());

        mRows.add(row3);

        i++;

        mRows.add(new OrderDetailRecyclerAdapter.SectionDividerRow());

        i++;

        OrderDetailRecyclerAdapter.AttendeeRow row4 = new OrderDetailRecyclerAdapter.AttendeeRow(
                attendee);

        mRows.add(row4);
        i++;

    }

    /**
     * Decides once, after the first load, which bottom buttons to show. If the order can be
     * neither paid nor cancelled, the bar is hidden. If it can only be cancelled, only cancel
     * shows. If it can only be paid, only pay shows. If both are allowed, both stay visible.
     */
    private void updateToolbarViews() {

        if (!mMainOrderBean.beAbleToPay() && !mMainOrderBean.beAbleCancelPay()) {
            mBottomBarLlyt.setVisibility(View.GONE);
        } else if (!mMainOrderBean.beAbleToPay()) {
            mPayBtnTV.setVisibility(View.GONE);
        } else if (!mMainOrderBean.beAbleCancelPay()) {
            mCancelBtnTV.setVisibility(View.GONE);
        }
    }

    private void initListener() {
    }

    /**
     * Always returns RESULT_OK. The order number goes under "entityId" along with the two update
     * flags, so the caller can tell whether to reload.
     */
    private void closeViewAndBack() {
        Intent data = new Intent();
        data.putExtra("entityId", mOrderNo);
        data.putExtra("bUpdated", mbUpdated);
        data.putExtra("bTicketUpdated", mbTicketUpdated);
        this.setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The work thread is stopped and both handlers set to null before super.onDestroy. Callbacks
     * that arrive later check mHandler or mOrderMgr and return instead of touching the destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler  = null;
        }
        mHandler      = null;

        super.onDestroy();
        mActMgr       = null;
        mOrderMgr     = null;

        // Cancelling closes any progress dialog still showing, so it does not outlive the
        // activity.
        if (mProgress != null) {
            mProgress.cancel();
        }
        mProgress     = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dispatches the two bottom-bar buttons by id. Cancelling needs a confirmation; paying first
     * asks the server whether payment is still allowed.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.detail_order_bottom_btn1:

                //Cancel this order...
                FrameworkUtil.showMessageOKCancel(this, "确定要取消该订单吗?", "确定", "放弃",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button cancels; "放弃" or dismissing the dialog
                                // leaves the order as it is.
                                if (which == dialog.BUTTON_POSITIVE) {

                                    cancelOrder();
                                }
                            }
                        });
                break;
            case R.id.detail_order_bottom_btn2:

                //Pay for this order...
                checkIfOrderToBePay();

                break;
            default:
                break;
        }
    }

    /**
     * Fetches the order from the network, then rebuilds from local data. The rebuild relies on the
     * fetch having stored the new data locally, since loadDataLocally reads only from storage.
     */
    private void refreshOrder() {
        if (mOrderMgr == null) {
            mOrderMgr = new OrderMgrImpl();
        }

        if (mOrderMgr != null) {

            MsgUtil.showProgress(null, mProgress);
            mOrderMgr.fetchOrder(mOrderNo, gCurrUserId,
                    (byte) 100, false, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {

                            // A null mOrderMgr means onDestroy has run, so the result is dropped
                            // and the progress dialog is not touched.
                            if (mOrderMgr == null) {
                                return;
                            }
                            MsgUtil.stopProgress(mProgress);
                            mbAllowToRefresh = true;
                            loadDataLocally(true);

                            invalidateOptionsMenu();

                            // The posted ORDER_UPDATED event is ignored by this class's own
                            // subscriber, which reacts only to TICKET_UPDATED, so it does not
                            // cause a second reload here.
                            mbUpdated = true;

                            WEAOrderBusEvent busEvent = new WEAOrderBusEvent(
                                    WEAOrderBusEvent.Method.ORDER_UPDATED, mOrderNo);
                            EventBus.getDefault().post(busEvent);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            MsgUtil.stopProgress(mProgress);
                            // Re-runs onPrepareOptionsMenu. mbAllowToRefresh is still true, so the
                            // refresh item becomes enabled again after a failure too.
                            invalidateOptionsMenu();

                            if (error != null) {
                                MsgUtil.showToast(OrderDetailActivity.this, error.getLocalizedMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Sends operation 8 for the whole order (no ticket code), fetches the order again, then
     * reports back on the main thread. Each step runs only if the previous one succeeded, and each
     * failure just shows the error text.
     */
    private void cancelOrder() {

        if (mOrderMgr != null) {

            byte operType = 8;
            mOrderMgr.updateOrderOper(mOrderNo, null, gCurrUserId, operType,
                    false, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {

                            if (mOrderMgr == null) {
                                return;
                            }
                            mOrderMgr.fetchOrder(mOrderNo, gCurrUserId,
                                    (byte) 100, false,
                                    new WEACallbackListener() {
                                        @Override
                                        public void onFinish(Object response) {

                                            if (mHandler == null) {
                                                return;
                                            }
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //再执行界面的刷新

                                                    // Send Message out...

                                                    MsgUtil.showToast(OrderDetailActivity.this,
                                                            "已成功取消了该订单");

                                                    // The null ticket code marks an event for the whole
                                                    // order. This activity receives the event itself,
                                                    // sets mbTicketUpdated and reloads its rows.
                                                    WEAOrderBusEvent busEvent = new WEAOrderBusEvent(
                                                            WEAOrderBusEvent.Method.TICKET_UPDATED,
                                                            mOrderNo, null);
                                                    EventBus.getDefault().post(busEvent);
                                                }
                                            });

                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            if (error != null) {
                                                MsgUtil.showToast(OrderDetailActivity.this, error.getLocalizedMessage());
                                            }
                                        }
                                    });

                        }

                        @Override
                        public void onError(VolleyError error) {
                            if (error != null) {
                                MsgUtil.showToast(OrderDetailActivity.this, error.getLocalizedMessage());
                            }
                        }
                    });
        }

    }

    /**
     * The server must answer with exactly the String "ok" before payOrder runs. Any other String
     * asks the user to refresh, and a null or non-String answer is ignored.
     */
    private void checkIfOrderToBePay() {

        if (mOrderMgr != null) {

            mOrderMgr.checkOrderPayToBeAllowed(mOrderNo, gCurrUserId, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {

                    if (response != null && response instanceof String) {

                        // payOrder is given mHandler, so its result comes back as the 4096 or 4097
                        // messages that handlePayMessage handles.
                        if (((String)response).equals("ok")) {
                            //直接创建支付
                            WEAActOrderHelper.getInstance().payOrder(OrderDetailActivity.this,
                                    mOrderNo, mPayWay, mHandler);
                        } else {
                            //该订单无法被支付
                            MsgUtil.showToast(OrderDetailActivity.this, "请刷新该订单后再试");
                        }
                    }

                }

                @Override
                public void onError(VolleyError error) {
                    // The server's error text and the refresh hint are joined in a single toast.
                    String errInfo = error.getLocalizedMessage();
                    errInfo += "\n请刷新该订单后再试";
                    MsgUtil.showToast(OrderDetailActivity.this, errInfo);
                }
            });

        }

    }

    @Override
    public void onBrowseImages(List<String> imgUrls, int index) {

    }

    @Override
    public void onRecyclerItemClick(int position) {

    }

    @Override
    public void onNickNameClick(int position) {

        if (mRows != null) {

            if (mProgress == null) {
                mProgress = new ProgressDialog(this);
            }

            // Shows the seller of the main order, along with the current user's friend status
            // toward that seller.
            long creator = mMainOrderBean.getSellerAppId();
            byte statusAsFriend = WEAUserHelper.getInstance().isUserFriendByUserId(
                    gCurrUserId, creator);

            WEAUserHelper.getInstance().showUserInfoDetail(OrderDetailActivity.this,
                    "" + creator, statusAsFriend, mProgress);
        }
    }

    @Override
    public void onSharedClick(int position) {

        if (mMainOrderBean != null) {

            String enrollItems = mMainOrderBean.getEnrollItems();

            // Opens the attendee list only when the main order has enroll items; the screen
            // receives both the order number and those raw items.
            if (!StringUtils.isNull(enrollItems)) {

                Intent intent = new Intent();
                intent.putExtra("orderNo", mOrderNo);
                intent.putExtra("enrollItems", enrollItems);

                intent.setClass(this, OrderDetailAttendeesActivity.class);
                startActivity(intent);
            }

        }

    }

    @Override
    public void onLikeOrMsgsClick(int index, int position) {

        //index == 0: ticketShow
        //index == 1: finishOrder
        //index == 2: quitOrder / applyRefund
        int count = mRows.size();
        OrderDetailRecyclerAdapter.Row row;

        // A position outside the current rows, or one that is not a ticket row, is ignored. Such
        // positions can occur because mRows is rebuilt after reloads.
        if (position < count) {
            row = mRows.get(position);
        } else {
            return;
        }

        if (row == null || !(row instanceof OrderDetailRecyclerAdapter.OrderTicketInfoRow)) {
            return;
        }

        OrderDetailRecyclerAdapter.OrderTicketInfoRow ticketRow = (OrderDetailRecyclerAdapter.OrderTicketInfoRow)row;
        String ticketNo = ticketRow.getTicketNo();


        // Opens the ticket screen with this row's order number, sub-order number and status.
        // Status is narrowed to a byte for the extra.
        if (index == 0) {

            Intent intent = new Intent();
            intent.putExtra("orderNo", ticketNo);
            intent.putExtra("subOrderNo", ticketRow.getSubOrderNo());
            intent.putExtra("status", (byte)ticketRow.getStatus());

            intent.setClass(this, OrderTicketShowActivity.class);
            startActivity(intent);

        } else if (index == 1) {

            //已见面，完成订单
            onFinishOrder(position);

        } else if (index == 2) {

            //免费则直接退出，否则申请退款
            if (ticketRow.getFee() == 0) {
                // A zero fee goes straight to quitting (operation 7); anything else asks for a
                // refund (operation 10).
                onQuitActOrder(position);
            }
            else {
                onApplyRefundActOrder(position);
            }
        }
    }

    @Override
    public void onRemoveItemClick(int position) {

    }

    /**
     * Each of these three helpers only pairs an operation code with its confirmation text.
     * onUpdateOrder does the work.
     */
    private void onQuitActOrder(int position) {

        String hintStr = "确定不参加该活动了？";
        int operType = 7;
        onUpdateOrder(position, operType, hintStr);
    }

    private void onApplyRefundActOrder(int position) {

        String hintStr = "将活动组织者提交退款申请，确定要申请退款吗？";
        int operType = 10;
        onUpdateOrder(position, operType, hintStr);
    }

    private void onFinishOrder(int position) {

        String hintStr = "等同与验票，确定你已参加了该活动？";
        int operType = 5;
        onUpdateOrder(position, operType, hintStr);

    }

    /**
     * After the user confirms, the operation is applied to one ticket. The position is checked
     * again because mRows may have been rebuilt while the dialog was open. Then updateOrderOper
     * runs, followed by a fetch and a TICKET_UPDATED event that makes this screen reload.
     */
    private void onUpdateOrder(final int position, final int operType, String hintStr) {
        FrameworkUtil.showMessageOKCancel(this, hintStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == dialog.BUTTON_POSITIVE) {

                    if (position >= mRows.size()) {
                        return;
                    }
                    OrderDetailRecyclerAdapter.Row row = mRows.get(position);
                    if (row == null || !(row instanceof OrderDetailRecyclerAdapter.OrderTicketInfoRow)) {
                        return;
                    }

                    OrderDetailRecyclerAdapter.OrderTicketInfoRow ticketRow
                            = (OrderDetailRecyclerAdapter.OrderTicketInfoRow)row;

                    // The ticket is identified to the server by its ticket code, not by the row's
                    // ticket number.
                    final String ticketCode = ticketRow.getTicketCode();

                    mOrderMgr.updateOrderOper(mOrderNo, ticketCode,
                            gCurrUserId, operType,
                            false, new WEACallbackListener() {
                                @Override
                                public void onFinish(Object response) {
                                    mOrderMgr.fetchOrder(mOrderNo, gCurrUserId,
                                            (byte) 100, false, new WEACallbackListener() {
                                                @Override
                                                public void onFinish(Object response) {

                                                    //Send Message out...
                                                    WEAOrderBusEvent busEvent = new WEAOrderBusEvent(
                                                            WEAOrderBusEvent.Method.TICKET_UPDATED,
                                                            mOrderNo, ticketCode);
                                                    EventBus.getDefault().post(busEvent);

                                                    // Only the refund request gets an extra hint toast,
                                                    // and only if the activity has not been destroyed.
                                                    if (operType == 10
                                                            && mHandler != null) {
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                MsgUtil.showToast(OrderDetailActivity.this,
                                                                        getString(R.string.order_ticket_apply_refund_hint));
                                                            }
                                                        });
                                                    }
                                                }

                                                @Override
                                                public void onError(VolleyError error) {
                                                    if (error != null) {
                                                        MsgUtil.showToast(OrderDetailActivity.this, error.getLocalizedMessage());
                                                    }
                                                }
                                            });

                                }

                                @Override
                                public void onError(VolleyError error) {
                                    if (error != null) {
                                        MsgUtil.showToast(OrderDetailActivity.this, error.getLocalizedMessage());
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Runs after a successful payment. It enrols the user with mCountToBeWith people and
     * mBaseEnrollItems. A null response, from the member limit or a failure in acceptWithMember,
     * leaves the screen open with nothing further done.
     */
    private void joinWithOthers(byte type, final String orderNo) {

        acceptWithMember(type,
                mCountToBeWith,
                "好的，我参加",
                mBaseEnrollItems,
                orderNo, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        if (response != null) {
                            // Operation 3 runs on the work thread. The true flag and null callback
                            // differ from the other updateOrderOper calls, which pass false with a
                            // callback. It is skipped once onDestroy has cleared the handler or
                            // the manager.
                            if (mWorkHandler != null && mOrderMgr != null) {
                                mWorkHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mOrderMgr.updateOrderOper(mOrderNo, null,
                                                gCurrUserId, 3,
                                                true,
                                                null);
                                    }
                                });

                            }

                            // The two hint texts differ only by whether the activity is public.
                            String hintInfo;
                            if (mActivityBean.isPublicAct()) {
                                hintInfo = getString(R.string.pub_act_enrolled_ok_reminder);
                            } else {
                                hintInfo = getString(R.string.act_enrolled_ok_reminder);
                            }

                            // A participant who is neither creator nor organizer of an activity
                            // needing approval gets a long toast about the approval. Everyone else gets a toast.
                            if (gCurrUserId != mActivityBean.getCreator()
                                    && gCurrUserId != mActivityBean.getOrganizer().longValue()) {

                                if (mActivityBean.needApprove()) {

                                    MsgUtil.showToastLong(OrderDetailActivity.this,
                                            "已报名,\n请耐心等候活动组织者批准");
                                } else {
                                   MsgUtil.showToast(OrderDetailActivity.this, hintInfo);
                                }

                            } else {
                                MsgUtil.showToast(OrderDetailActivity.this, hintInfo);
                            }

                            // Closes with bUpdated already set to true by handlePayMessage, so the
                            // caller knows the order changed.
                            closeViewAndBack();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        MsgUtil.showToast(OrderDetailActivity.this, error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Builds the member record for the current user and adds it to the activity. callBack gets
     * "ok" on success and null when the member limit blocks the request or the add fails.
     */
    public void acceptWithMember(byte type, int count, String desc,
                                  String enrollItems,
                                  String orderNo,
                                  final WEACallbackListener callBack) {

        ActMemberBean member = new ActMemberBean();
        member.setActivityId(mActivityId);
        member.setUserId(gCurrUserId);
        member.setEnrollItems(enrollItems);
        // Only type 1 is adjusted and limit-checked; other types are sent as given.
        if (type == 1) {

            // Type 1 becomes 6 for a free activity that needs approval, unless the user is its
            // creator or organizer. The limit check below then runs for the adjusted type as well.
            if (gCurrUserId != mActivityBean.getCreator()
                    && gCurrUserId != mActivityBean.getOrganizer().longValue()
                    && mActivityBean.needApprove()
                    && mActivityBean.isFree()) {

                type = 6;
            }

            // When the limit is exceeded the request is never sent. The dialog comes from
            // checkOverMaxCountLimitation, and the caller gets null.
            if (checkOverMaxCountLimitation(count)) {

                if (callBack != null) {
                    callBack.onFinish(null);
                }

                return;
            }
        }

        member.setType(type);
        // Type 3 always enrols exactly one person with the fixed description "待定", whatever was
        // passed in.
        if (type == 3) {
            count = 1;
            desc  = "待定";
        }
        // Saved before the asynchronous call because the callback and onRequestPermissionsResult
        // read this field, not the local type.
        mCalenderEventType = type;
        member.setCount(count);
        member.setDesc(desc);
        // Every member record is sent with status 2.
        member.setStatus((byte) 2);

        mActMgr.addActivityMember(mActivityBean, member, orderNo, false,
                new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        Log.d(TAG, "onFinish: response:" + response);

                        // Types 1 and 6 lead to adding the calendar event, and types 2 and 3 lead
                        // to removing it, because the check method removes for any type other than
                        // 1 or 6. Other types leave the calendar alone.
                        if (mCalenderEventType == 1
                                || mCalenderEventType == 6) {

                            //Call this function to add this relating activity into calendar
                            checkPermissionAndAddRemoveCalendar(OrderDetailActivity.this, mActivityBean, null);

                        } else if (mCalenderEventType == 2
                                || mCalenderEventType == 3) {

                            checkPermissionAndAddRemoveCalendar(OrderDetailActivity.this, mActivityBean, null);
                        }

                        if (callBack != null) {
                            callBack.onFinish("ok");
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.d(TAG, "onError: " + error.getMessage());
                        MsgUtil.showToastLong(OrderDetailActivity.this, "操作失败！\n" + error.getLocalizedMessage());
                        if (callBack != null) {
                            callBack.onFinish(null);
                        }
                    }
                });

    }

    //检测是否超过最大参与人数限制
    public boolean checkOverMaxCountLimitation(int enrollCount) {

        // Over when accepted members plus the new count exceed the maximum; reaching it exactly is
        // allowed. For example, max 20 with 18 accepted and 3 new gives 21 > 20, so the dialog
        // says at most 2 more. With 2 new the total is 20, which is allowed.
        boolean bOver = false;

        int maxCount = getMaxCountOfMembersOfAct();
        if (mActivityBean.getNumOfAccepted() + enrollCount > maxCount) {

            bOver = true;

            //弹出提示、并返回
            int overCount = maxCount - mActivityBean.getNumOfAccepted();
            String msg = String.format("报名参加人数超过了人数限制(%d);\n至多还可报名(%d)人",
                    maxCount, overCount);
            FrameworkUtil.showMessageCancelOnly(OrderDetailActivity.this, msg, null, null);

        }

        return bOver;
    }

    public int     getMaxCountOfMembersOfAct() {

        // A maximum of 0 or less is treated as no real limit and replaced by 100000.
        int maxCount = mActivityBean.getMaxCandidatee();

        if (maxCount <= 0) {
            maxCount = 100000;
        }

        return maxCount;
    }

    /**
     * 检测日历权限，有权限时添加或移除日历事件，否则申请权限
     * */
    public void checkPermissionAndAddRemoveCalendar(Context context, ActActivityBean activityItem, Handler handler) {

        // With WRITE_CALENDAR granted, it adds the activity for types 1 and 6, or removes the
        // event by title for any other type, according to mCalenderEventType. Without the
        // permission it requests it, after an explanation dialog when the system says one should
        // be shown. The result comes back to onRequestPermissionsResult, which runs this check
        // again.
        int write = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR);

        if (write == PackageManager.PERMISSION_GRANTED) {

            if (mCalenderEventType == 1
                    || mCalenderEventType == 6) {

                WEACalendarHelper.getInstance().addActivityToCalendar(context, activityItem, handler);
            } else {
                WEACalendarHelper.getInstance().removeCalendarEvent(context, activityItem.getTitle(), null);
            }

        } else {
            // Uses this activity, not the context argument, both for the rationale check and for
            // the request, so the result always arrives in this class.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_CALENDAR)) {

                //fire the permission request again...
                FrameworkUtil.showMessageOKCancel(context,
                        "温馨提示: 日历提醒功能，需要您的日历权限",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == dialog.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(OrderDetailActivity.this,
                                            new String[]{Manifest.permission.WRITE_CALENDAR},
                                            REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            }
                        });

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_CALENDAR}, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty result array can arrive when the request is interrupted; it is ignored, so the
        // calendar step is skipped.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        Log.d(TAG, "onRequestPermissionsResult: " + grantResults[0]);

        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                String permission = permissions[0];
                Log.d(TAG, "onRequestPermissionsResult: permission:" + permission);

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.d(TAG, "onRequestPermissionsResult: granted");
                    // Repeats the same add or remove decision now that permission is granted;
                    // mCalenderEventType still holds the type from the last acceptWithMember call.
                    checkPermissionAndAddRemoveCalendar(this, mActivityBean, null);

                } else {
                    MsgUtil.showToast(this, "温馨提示: 只有授权日历权限，才能完成日历提醒功能");
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The menu key is consumed so the system menu never opens here. The back key returns through
     * closeViewAndBack, so the caller always gets the update flags.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isConsumed = false;
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            //在本界面我们不使用系统默认的Menu
            isConsumed = true;

        } else if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            closeViewAndBack();

        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }

        return isConsumed;
    }

    /**
     * Only TICKET_UPDATED events for this screen's own order cause a reload. ORDER_UPDATED events,
     * and events for other orders, are ignored.
     */
    @Subscribe
    public void onWEAOrderEvent(WEAOrderBusEvent event) {

        if (event == null) {
            return;
        }

        //这里可以根据实际的业务进行更新监听..
        if (event.method == WEAOrderBusEvent.Method.TICKET_UPDATED) {
            // The order is compared with mOrderNo.equals, so an event with a null order number
            // never matches.
            if (mOrderNo != null && mOrderNo.equals(event.orderNo)) {

                mbTicketUpdated = true;
                loadDataLocally(true);
            }
        }
    }
}
