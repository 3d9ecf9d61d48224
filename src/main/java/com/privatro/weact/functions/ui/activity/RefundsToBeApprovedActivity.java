/*
 * Shows the current user's pending refund orders as a paged, pull-to-refresh list and lets the
 * organiser approve a refund from a row. Each server page reaches the callback built in
 * loadMoreRefundOrdersFromServer. There it is merged into mDataListCache on the main thread, with
 * entries deduplicated by order id. prepareRowsData then rebuilds mRows, which holds a stats row,
 * one row per order and an optional bottom row, and the adapter reads mRows as a shared list.
 * Loading more first appends a null placeholder row and then requests the next page, and the
 * response handling removes that placeholder again. Approving a refund calls the order manager,
 * then drops the order from the cache, rebuilds the rows and posts an order-list event on the
 * EventBus.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.common.base.ResultPageRetCode;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.TopMiddleActionBar;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.functions.adapter.RefundsToBeApprovedRecyclerAdapter;
import com.privatro.weact.functions.event.WEAOrderBusEvent;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 待发起人审核的退款申请列表
 */
public class RefundsToBeApprovedActivity extends AppCompatActivity implements OnRecyclerAdapterClickListenerInf {
    /**
     * Used both as the log tag and as the name of the worker HandlerThread.
     */
    private static final String TAG = RefundsToBeApprovedActivity.class.getSimpleName();

    /**
     * Orders from every loaded page, in arrival order; it is the only source prepareRowsData
     * builds rows from, and successful refunds are removed from it.
     */
    private List<ActOrderBean> mDataListCache;
    protected String mEmptyHint;
    /**
     * Created in onCreate, so it is bound to the main looper; all edits to mRows and adapter
     * notifications are posted through it, and it is nulled in onDestroy.
     */
    private Handler mHandler;
    /**
     * Handler of the worker thread; the page callback treats null as "activity destroyed", and
     * onActivityResult posts to it.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;

    /**
     * User id sent with the page requests; gCurrUserId, read from the same context, is sent with
     * refund requests.
     */
    private long mCurrUserId;

    private RefundsToBeApprovedRecyclerAdapter mAdapter;
    protected WrapperRecyclerView mActListRCV;
    protected TextView tvEmptyView;
    /**
     * Row models shown by the adapter, shared by reference: index 0 is the stats row, a trailing
     * null is the load-more placeholder, and a BottomInfoRow may close the list.
     */
    private List<RefundsToBeApprovedRecyclerAdapter.Row> mRows;

    private ProgressDialog mProgress;
    /**
     * Last-page flag taken from the server's page info on load-more responses only; while true,
     * load-more shows a hint instead of fetching.
     */
    protected boolean mBeGotToBottom;

    private List<Long> mRepeatActIds;
    /**
     * Order count shown in the stats row; seeded from the intent extra and replaced by the cache
     * size whenever totals are recomputed.
     */
    private int mCountOfRefunds;
    /**
     * Sum of the account values of the cached orders, shown as the total in the stats row.
     */
    private int mTbApprovedAll;
    /**
     * Last page number the server reported; load-more never requests a page at or below it.
     */
    protected int mNowPage;

    private LinearLayoutManager mLayoutManager;
    private WEASwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;

    private OrderMgrIntf mOrderMgr;
    private long gCurrUserId;
    /**
     * Forces the first prepareRowsData call to recompute the count and total even if the seeded
     * count already equals the cache size.
     */
    private boolean mFirstLoad;

    private TopMiddleActionBar mTopActionBar;

    /**
     * When true, onResume rebuilds the rows from the cache once and clears the flag.
     */
    private boolean needRefreshing = false;
    private long mLastTimeMill = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_account_books);

        // The same current user id is read again in initData into mCurrUserId.
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mProgress = null;
        mWorkThread = null;
        mRepeatActIds = null;
        mFirstLoad = true;
        mBeGotToBottom = false;
        mNowPage = 0;
        mCountOfRefunds = 0;
        mTbApprovedAll = 0;

        mHandler = new Handler();
        // The worker thread must be started before its looper is taken; onDestroy quits it.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        mProgress = new ProgressDialog(this);
        String strFmt = getResources().getString(R.string.noTextFormat);
        // Builds the empty-list hint by inserting the list description into a format string
        // resource.
        mEmptyHint = String.format(strFmt, "待审核的退款申请");

        Intent intent = getIntent();
        if (intent != null) {
            // Seeds the stats count before any data arrives; prepareRowsData replaces it on the
            // first build.
            mCountOfRefunds = intent.getIntExtra("countOfBooks", 0);
        }

        // Order matters: the manager must exist before the first load, and initView creates the
        // adapter that initListener registers the load-more listener on.
        initNetworkQueue();
        initActionBar();
        initData();
        initView();

        // First page as a load-more: start 0 and size 15 give (0+1)/15+1 = page 1, and mNowPage 0
        // leaves it at 1.
        loadMoreRefundOrdersFromServer(false, 0, 15, null);
    }

    public void initNetworkQueue() {
        // Created once and reused; onDestroy nulls it.
        if (mOrderMgr == null) {
            mOrderMgr = new OrderMgrImpl();
        }
    }

    public void initActionBar() {
        mTopActionBar = (TopMiddleActionBar) findViewById(R.id.top_actionbar);
        mTopActionBar.setTitle(getString(R.string.mine_refunds_approving_title));
        // The right button acts as the help button handled in doClick.
        mTopActionBar.getBtn_right().setText(getString(R.string.wea_help_btn_title));
    }

    public void initData() {
        mCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mDataListCache = new ArrayList<>();
    }

    public void initView() {
        mRows = new ArrayList<>();

        mActListRCV = (WrapperRecyclerView) findViewById(R.id.mine_account_books_rclv);
        tvEmptyView = (TextView) findViewById(R.id.empty_view);
        tvEmptyView.setText(mEmptyHint);

        // Item size changes don't resize the list, letting the RecyclerView skip relayout on
        // adapter changes.
        mActListRCV.setHasFixedSize(true);

        mLayoutManager =  new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mActListRCV.setLayoutManager(mLayoutManager);

        if (mAdapter == null) {
            // The adapter receives the same mRows instance, so in-place edits to mRows are what it
            // displays once notified.
            mAdapter = new RefundsToBeApprovedRecyclerAdapter(this, mRows, new WeakReference<>(mActListRCV), this);
            mActListRCV.setAdapter(mAdapter);
        }

        swipeContainer = (WEASwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Must run after the adapter exists, since it sets the load-more listener on it.
        initListener();
    }

    private void initListener() {
        if (swipeContainer != null) {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");
                    // A refresh always requests page 1 with start 0; its page info is not applied
                    // to mNowPage or mBeGotToBottom.
                    loadMoreRefundOrdersFromServer(true, 0, 15, null);
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }

        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: ");
                // Once the last page is known, scrolling to the end only shows a toast.
                if (mBeGotToBottom) {
                    //提示
                    MsgUtil.showToast(RefundsToBeApprovedActivity.this
                            , getString(R.string.wea_list_bottom_hint));
                }else{
                    // A trailing null row means a placeholder is already showing, i.e. a load is
                    // in flight, so a second request is not sent.
                    if(!mRows.isEmpty() && mRows.get(mRows.size() - 1) == null){
                        Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //null 行作为加载进度的占位
                            mRows.add(null);
                            // The null row is drawn by the adapter as the loading indicator until
                            // removeProgressBarInListView takes it out.
                            mAdapter.notifyItemInserted(mRows.size() - 1);
                        }
                    });

                    // Runs 500 ms later, after the placeholder post, so the row count below
                    // already includes the placeholder.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int start = 0;
                            if(!mRows.isEmpty()){
                                // Start is the placeholder's index; e.g. stats row + 15 orders +
                                // placeholder = 17 rows gives start 16, and (16+1)/15+1 = page 2.
                                start = mRows.size() - 1;
                            }

                            Log.d(TAG, "run: loadMoreActivitiesFromServer here ...");
                            loadMoreRefundOrdersFromServer(false, start
                                    , 15, new WEACallbackListener() {
                                        @Override
                                        public void onFinish(Object response) {
                                            // The fetch also calls onFinish on network errors and
                                            // when the bottom is reached, so the adapter's loaded
                                            // state is reset in those cases too.
                                            mAdapter.setLoaded();
                                        }

                                        @Override
                                        public void onError(VolleyError error) {

                                        }
                                    });
                        }
                    }, 500);
                }
            }
        });
    }


    public void doClick(View view) {
        // Dispatches by view id: the home button closes the screen and the right button shows the
        // refund rules.
        int id = view.getId();
        switch (id) {
            case R.id.top_home_btn:
                finish();
                break;
            case R.id.top_btn_right:
                // Explains that approved refunds go back to the buyer's payment account, that the
                // organiser should approve promptly, and that pending refunds are not counted as
                // income.
                String helpInfo = "1. 点击\"同意退款\"后，款项将原路退回到报名者的支付账号中, 没有确认为收入的退款，不收服务费；\n" +
                        "2. 请组织者核实后尽快批准退款，以免影响您在微走动中的评价和信用度；\n" +
                        "3. 待退款状态的订单，将不会确认为收入。";
                FrameworkUtil.showMessageCancelOnly(RefundsToBeApprovedActivity.this, helpInfo, null, null);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the visible rows from the cache without a network request.
        if (needRefreshing) {
            loadDataFromCache();
            needRefreshing = false;
        }
    }

    @Override
    public void onDestroy() {
        if (mWorkThread != null) {
            // Stops the worker looper; nulling its handler makes a later page response drop its
            // data.
            mWorkThread.quit();
            mWorkHandler = null;
        }
        // Drops every pending post, such as the placeholder insert or delayed load, so none runs
        // after destruction; later callbacks check mHandler for null.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        super.onDestroy();

        Log.d(TAG, "onDestroy: ");
        if (mProgress != null) {
            mProgress.cancel();
        }
        mProgress = null;
        // Stops any running refresh animation on the swipe layout.
        terminateRefreshing(swipeContainer);
        mOrderMgr = null;
        mRows = null;
    }

    /**
     * Rebuilds mRows in place from mDataListCache; callers must then call
     * setRows/notifyDataSetChanged themselves.
     */
    private void prepareRowsData() {
        if (mRows == null) {
            mRows = new ArrayList<>();
        } else {
            mRows.clear();
        }

        int totalFee = mTbApprovedAll;
        // Provisional stats row with the current count and total; replaced below when they are
        // recomputed.
        RefundsToBeApprovedRecyclerAdapter.StatsInfoRow srow = new RefundsToBeApprovedRecyclerAdapter.StatsInfoRow(0L, mCountOfRefunds, totalFee);
        mRows.add(srow);

        if (mDataListCache == null) {
            // With no cache at all the list is just the stats row and a bottom row.
            RefundsToBeApprovedRecyclerAdapter.BottomInfoRow bottomInfoRow = new RefundsToBeApprovedRecyclerAdapter.BottomInfoRow();
            mRows.add(bottomInfoRow);
            return;
        }

        boolean bReCountStats = false;
        int size = mDataListCache.size();
        // Totals are recomputed from the cache on the first build, and afterwards only when its
        // size differs from the known count. The count is first seeded from the "countOfBooks"
        // intent extra. When the sizes match later, the total is kept as mTbApprovedAll.
        if (mFirstLoad || size != mCountOfRefunds) {
            mFirstLoad = false;
            bReCountStats = true;
            mCountOfRefunds = size;
            mTbApprovedAll = 0;
        }

        for (int i = 0; i < size; i++) {
            ActOrderBean item = mDataListCache.get(i);
            long buyerAppId = item.getBuyerAppId();
            // Portrait image URL for the buyer, derived from the buyer's app id.
            String pvUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(buyerAppId, true);
            String statusStr = "待退款";
            String subject = item.getSubject();
            if (StringUtils.isNotNull(item.getBuyerName())) {
                // Shown as "buyerName-subject" when the buyer name is present, else just the
                // subject.
                subject = item.getBuyerName() + "-" + subject;
            }
            // A missing amount counts as 0, e.g. amounts 100, null and 250 add up to a total of
            // 350.
            int account = (item.getAccount() == null) ? 0 : item.getAccount();
            if (bReCountStats) {
                mTbApprovedAll += account;
            }
            // Formats the update time relative to the last three days.
            String updatedTime = DateUtil.outputDateStingWithRecentThreeDays(item.getUpdatedTime(), true);
            RefundsToBeApprovedRecyclerAdapter.AccountInfoRow row = new RefundsToBeApprovedRecyclerAdapter.AccountInfoRow(item.getOrderId()
                    , pvUrl, buyerAppId, subject, updatedTime, account, statusStr);
            // Keeps the order's entity id on the row alongside its order id.
            row.setActId(item.getEntityId());
            mRows.add(row);
        }

        if (bReCountStats) {
            int updatedTotalFee = mTbApprovedAll;
            RefundsToBeApprovedRecyclerAdapter.StatsInfoRow updatedStatsRow = new RefundsToBeApprovedRecyclerAdapter.StatsInfoRow(0
                    , mCountOfRefunds, updatedTotalFee);
            // Replaces the provisional stats row at index 0 with the recomputed count and total.
            mRows.set(0, updatedStatsRow);
        }

        // The closing row is added only when there are orders and the last page has been loaded.
        if (size > 0 && mBeGotToBottom) {
            //加入底部的Row
            RefundsToBeApprovedRecyclerAdapter.BottomInfoRow bRow = new RefundsToBeApprovedRecyclerAdapter.BottomInfoRow();
            mRows.add(bRow);
        }
    }

    protected void loadDataFromCache() {
        Log.d(TAG, "loadDataFromCache is called");
        // Rebuilds rows without a completion callback.
        loadDataFromCache(null);
    }

    public void loadDataFromCache(final WEACallbackListener callBackListener) {
        Log.d(TAG, "loadDataFromCache with callback is called");
        // Runs on the main thread because it edits mRows, which the adapter reads.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRows == null) {
                    mRows = new ArrayList<>();
                } else {
                    mRows.clear();
                }

                List<ActOrderBean> acts = mDataListCache;
                // For an empty cache the rows stay cleared and the empty view is shown; the
                // callback still gets "ok".
                if (acts == null || acts.size() == 0) {
                    showOrHideEmptyView(true);
                    if (callBackListener != null) {
                        callBackListener.onFinish("ok");
                    }
                } else {
                    showOrHideEmptyView(false);

                    // Clears mRows again and rebuilds it, including the stats and optional bottom
                    // rows.
                    prepareRowsData();

                    if (mAdapter != null) {
                        mAdapter.setRows(mRows);
                        mAdapter.notifyDataSetChanged();
                    }

                    if (callBackListener != null) {
                        callBackListener.onFinish("ok");
                    }
                }
            }
        });
    }

    protected int getPositionOfItem(long pid) {
        // Non-positive ids and an empty list both give -1 without searching.
        if (pid <= 0 || mRows == null || mRows.isEmpty()) {
            return -1;
        }

        int notFound = -1;
        RefundsToBeApprovedRecyclerAdapter.Row row;
        // Linear scan returning the first row index whose pid matches, or -1.
        for (int i = 0; i < mRows.size(); i++) {
            row = mRows.get(i);
            if (row.getPid() == pid) {
                return i;
            }
        }
        return notFound;
    }

    /**
     * Linear scan of the cache for the order with this id; null when the cache is empty or has no
     * match.
     */
    private ActOrderBean getQueryOrderItem(long orderId) {
        if (mDataListCache != null && mDataListCache.size() > 0) {
            int size = mDataListCache.size();

            for (int i = 0; i < size; i++) {
                ActOrderBean bean = mDataListCache.get(i);
                if (bean.getOrderId() == orderId) {
                    return bean;
                }
            }
        } else {
            return null;
        }

        return null;
    }

    private void removeOrderItemFromCache(long orderId) {
        if (mDataListCache != null && mDataListCache.size() > 0) {
            int size = mDataListCache.size();

            // Removes only the first match; returning right after the removal keeps the index loop
            // from running past the shortened list.
            for (int i = 0; i < size; i++) {
                ActOrderBean bean = mDataListCache.get(i);
                if (bean.getOrderId() == orderId) {
                    mDataListCache.remove(i);
                    return;
                }
            }
        }
    }


    /**
     * 分页加载或下拉刷新待审核的退款订单
     */
    public synchronized void loadMoreRefundOrdersFromServer(final boolean bRefresh, final int startPos
            , final int pageSize, final WEACallbackListener moreBackListener) {
        // Requests one page of refund orders; refresh always asks for page 1, load-more for the
        // page after startPos and mNowPage.
        Log.d(TAG, "loadMoreRefundOrdersFromServer: start:" + startPos + " size:" + pageSize);

        int nextPage = 1;
        long userId = mCurrUserId;

        if (!bRefresh) {
            // Integer page from a row position, e.g. start 31 and size 15 gives 32/15+1 = page 3.
            nextPage = (startPos + 1) / pageSize + 1;
            if (mBeGotToBottom) {
                Log.d(TAG, "loadMoreRefundOrdersFromServer: got to the bottom");
                if (moreBackListener != null) {
                    // The callback still fires so the caller's loading state is reset even though
                    // no request is sent.
                    moreBackListener.onFinish("ok");
                }
                return;
            }
            if (nextPage <= mNowPage) {
                // Keeps paging forward when the position maps to a page already loaded, e.g.
                // computed page 2 with mNowPage 2 becomes 3.
                nextPage = mNowPage + 1;
            }
            Log.d(TAG, "loadMoreRefundOrdersFromServer: nextPage:" + nextPage + " bottom:" + mBeGotToBottom);
        }

        HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();
        // Page number and size are passed to the manager under these keys.
        pageInfo.put("nowPage", nextPage);
        pageInfo.put("pageSize", pageSize);

        // A progress dialog is shown for every request, including refreshes and load-more.
        MsgUtil.showProgress("努力加载中...", mProgress);
        WEACallbackListener callback = new WEACallbackListener() {
            @Override
            public void onFinish(final Object response) {
                MsgUtil.stopProgress(mProgress);
                Log.d(TAG, "onFinish: load more, response:" + response + " refresh:" + bRefresh);

                if (swipeContainer != null) {
                    // Ends the pull-to-refresh spinner whatever kind of load this was.
                    terminateRefreshing(swipeContainer);
                }

                if (!bRefresh && mHandler != null) {
                    // Only load-more inserts the null placeholder, so only then is it removed.
                    removeProgressBarInListView();
                }

                if (response instanceof String) {
                    if (response.equals("ok")) {
                        // A plain "ok" carries no page; the empty view appears only when no rows
                        // exist yet.
                        if (mRows == null || mRows.size() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showOrHideEmptyView(true);
                                }
                            });
                        }
                    }
                    if(moreBackListener != null){
                        moreBackListener.onFinish("ok");
                    }
                } else if (response instanceof ResultPageRetCode) {
                    if (mWorkHandler == null) {
                        // A null worker handler means onDestroy already ran, so the page is
                        // discarded and the caller gets no callback.
                        return;
                    }

                    // Page parsing, cache merging and building the rows run on the main thread,
                    // where the adapter reads the rows. The adapter update and the scroll are
                    // posted after them.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ResultPageRetCode retCode = (ResultPageRetCode) response;

                            WEAPageInfo pageInfo = retCode.getPage();
                            if (!bRefresh && pageInfo != null) {
                                // Page info is applied only to load-more responses, so a refresh
                                // does not move mNowPage or the bottom flag.
                                mBeGotToBottom = pageInfo.isLastPage();
                                mNowPage = pageInfo.getCurrentPage();
                                Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);
                                Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() + " total:" + pageInfo.gettotalCount()
                                        + " currPageSize:" + pageInfo.getNowPagesize());
                            }


                            Object retObj = retCode.getObject();
                            // Rows are rebuilt only when the result object is a list.
                            if (retObj != null && retObj instanceof List) {

                                if (mRepeatActIds == null) {
                                    mRepeatActIds = new ArrayList<>();
                                } else {
                                    mRepeatActIds.clear();
                                }

                                List<ActOrderBean> tempDataList = (List<ActOrderBean>) retObj;
                                if (tempDataList != null && !tempDataList.isEmpty()) {
                                    //剔除已经存在的数据
                                    for (ActOrderBean item : tempDataList) {
                                        if (item == null) {
                                            continue;
                                        }
                                        long itemId = item.getOrderId();
                                        for (ActOrderBean bean : mDataListCache) {
                                            if (bean == null) {
                                                continue;
                                            }
                                            if (bean.getOrderId() == itemId) {
                                                mDataListCache.remove(bean);
                                                // Stopping right after the removal ends the for-each
                                                // loop before its iterator sees the modified list.
                                                break;
                                            }
                                        }
                                    }

                                    mDataListCache.addAll(tempDataList);
                                    // Rebuilds rows only when the page brought orders; an empty
                                    // page leaves the current rows as they are.
                                    prepareRowsData();
                                }
                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mRows != null) {
                                                // Reassigns the same list the adapter was built
                                                // with, then redraws everything.
                                                mAdapter.setRows(mRows);
                                            }
                                            if (mAdapter != null) {
                                                mAdapter.notifyDataSetChanged();
                                            }
                                            Log.d(TAG, "run: scroll to position:" + startPos);
                                            // After a load-more, startPos is the old placeholder
                                            // index, where the first appended row lands when no
                                            // cached orders were replaced; a refresh scrolls to
                                            // the top.
                                            mActListRCV.getLayoutManager().scrollToPosition(startPos);
                                        }
                                    });
                                }
                            }
                            // Signals completion whether or not the response held a list.
                            if(moreBackListener != null){
                                moreBackListener.onFinish("ok");
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.d(TAG, "onError: 获取关注或被邀请活动列表失败," + error.getMessage());

                if (swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }

                // Runs for refresh errors too; it does nothing unless the last row is the null
                // placeholder.
                removeProgressBarInListView();
                if(moreBackListener != null){
                    // Reports "ok" even on failure so the load-more caller resets its loaded
                    // state.
                    moreBackListener.onFinish("ok");
                }
            }
        };

        // The manager is given the refresh flag, the page map and the callback above, which
        // handles every outcome.
        mOrderMgr.fetchAllRefundingOrdersByUser(userId, false, bRefresh, pageInfo, callback);
    }

    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        // Does nothing for a null layout; otherwise stops the spinner and clears its cached
        // drawing and animation.
        if(swipeContainer != null){
            // Signify that we're done taking action
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    public void removeProgressBarInListView() {

        if (mHandler != null) {
            // Posted so it runs on the main thread after any pending placeholder insert.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRows != null && !mRows.isEmpty() && mRows.get(mRows.size() - 1) == null) {
                        Log.d(TAG, "onFinish: remove progress bar");
                        mRows.remove(mRows.size() - 1);
                        // Notifies at the new size, which is the removed row's old index, e.g. 17
                        // rows drop index 16 and notify 16.
                        mAdapter.notifyItemRemoved(mRows.size());
                    }
                }
            });
        }
    }

    private void showOrHideEmptyView(boolean show) {
        if (show) {
            // The list and the empty hint are toggled together, so exactly one of them is visible
            // when the hint view exists.
            swipeContainer.setVisibility(View.GONE);
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            swipeContainer.setVisibility(View.VISIBLE);

            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.GONE);
            }
        }
    }




    @Override
    public void onNickNameClick(int position) {

    }

    @Override
    public void onRecyclerItemClick(int position) {

        // Row taps are only logged.
        Log.d(TAG, "onRecyclerItemClick: pos:" + position);
    }

    @Override
    public void onRemoveItemClick(int position) {

    }

    @Override
    public void onBrowseImages(List<String> imgUrls, int index) {

    }

    @Override
    public void onSharedClick(final int position) {
        // The adapter's shared-click callback is where a refund is approved, after this
        // confirmation.
        String hintStr = "确定同意退款申请?";

        FrameworkUtil.showMessageOKCancel(RefundsToBeApprovedActivity.this, hintStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The position indexes mRows directly, as the adapter reported it.
                    RefundsToBeApprovedRecyclerAdapter.Row row = mRows.get(position);
                    // Only order rows carry an order, so stats rows, bottom rows and the null
                    // placeholder are ignored.
                    if (row != null && (row instanceof RefundsToBeApprovedRecyclerAdapter.AccountInfoRow)) {
                        RefundsToBeApprovedRecyclerAdapter.AccountInfoRow orderRow = (RefundsToBeApprovedRecyclerAdapter.AccountInfoRow) row;
                        final long orderId = orderRow.getPid();
                        // The row's pid is looked up as an order id, the same id the row was built
                        // with in prepareRowsData.
                        ActOrderBean bean = getQueryOrderItem(orderId);
                        if (bean == null) {
                            // The row no longer has a matching cached order, so no request is
                            // sent.
                            MsgUtil.showToast(RefundsToBeApprovedActivity.this, "数据异常");
                        } else {
                            //发起退款操作
                            String orderNo = bean.getOrderNo();
                            String ticketCode = bean.getTicketCode();
                            MsgUtil.showProgress("努力处理中...", mProgress);
                            // The refund request needs the order number and ticket code from the
                            // cached bean plus the current user id.
                            mOrderMgr.refundOrderTicketOper(orderNo, ticketCode, gCurrUserId, new WEACallbackListener() {
                                @Override
                                public void onFinish(Object response) {
                                    MsgUtil.stopProgress(mProgress);
                                    String showHint1 = "操作成功，系统退款中，退款金额将原路返回至参与者的付款账户";
                                    // The cache update waits until the user dismisses the success
                                    // dialog.
                                    FrameworkUtil.showMessageCancelOnly(RefundsToBeApprovedActivity.this, showHint1, "知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            removeOrderItemFromCache(orderId);
                                            // Rebuilds the rows from the reduced cache, which
                                            // updates the stats row through the size-change
                                            // recount.
                                            loadDataFromCache();

                                            //通知订单状态变化
                                            EventBus.getDefault().post(new WEAOrderBusEvent(WEAOrderBusEvent.Method.LIST_UPDATED, ""));
                                        }
                                    });
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    MsgUtil.stopProgress(mProgress);
                                    if (error != null) {
                                        // Shown only when an error object is passed; the progress
                                        // dialog is stopped either way.
                                        MsgUtil.showToast(RefundsToBeApprovedActivity.this, error.getLocalizedMessage());
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onLikeOrMsgsClick(int index, int position) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int checkActRequestCode = 8;
        // Only this request code with RESULT_OK triggers a reload.
        if (requestCode == checkActRequestCode && resultCode == Activity.RESULT_OK) {
            long actId = data.getLongExtra("entityId", 0);
            getPositionOfItem(actId);

            if (mWorkHandler != null) {
                // Posted to the worker thread, which then posts the row rebuild back to the main
                // thread; skipped after onDestroy nulls the worker handler.
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadDataFromCache();
                    }
                });
            }
        }
    }
}
