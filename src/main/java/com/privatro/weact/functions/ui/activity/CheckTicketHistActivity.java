/*
 * Shows a paged list of ticket-check records for the entity id passed in the launching intent,
 * fetched through the order manager. Each request goes through loadMoreScannedHistOfActFromServer.
 * Its callback passes a page result to a worker HandlerThread, which updates the paging state and
 * merges the new items into mDataListCache. It then posts to the UI thread, where prepareRowsData
 * rebuilds mRows and the adapter is notified. Pull-to-refresh asks for page 1. Scrolling to the
 * bottom appends a null progress row and, after 300 ms, asks for the next page;
 * removeProgressBarInListView drops that row when the request ends. The cache and row list are
 * shared by the worker and UI threads, and onDestroy quits the worker and nulls them, so later
 * callbacks check the handlers for null.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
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
import com.privatro.weact.common.base.ResultPageRetCode;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.TopMiddleActionBar;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.functions.adapter.CheckTicketHistRecyclerAdapter;
import com.privatro.weact.functions.bo.WEATicketCheckedHistDataModel;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.MsgUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Activity that hosts the ticket-check history list; of the row-click interface methods, only
 * onRecyclerItemClick does anything, and it only logs.
 */
public class CheckTicketHistActivity extends AppCompatActivity implements OnRecyclerAdapterClickListenerInf {
    private final static String TAG = CheckTicketHistActivity.class.getSimpleName();

    private TopMiddleActionBar mTopActionBar;
    protected WrapperRecyclerView mActListRCV;//可下拉刷新,上拉加载控件,包含RecyclerView
    protected TextView tvEmptyView;
    private OrderMgrIntf mOrderMgr;
    private long mCurrUserId;
    private WrapContentLinearLayoutManager mLayoutManager;
    private CheckTicketHistRecyclerAdapter mAdapter;//主列表适配器
    private WEASwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;
    private ProgressDialog mProgress = null;
    /**
     * Holds every record received so far across pages; a record in a new page replaces a cached
     * one with the same act id, and the rows are always rebuilt from this list.
     */
    private List<WEATicketCheckedHistDataModel> mDataListCache; //数据缓存
    private List<Long> mRepeatActIds = null; //重复ID过滤参数
    /**
     * A trailing null entry is the load-more progress row; a BottomInfoRow is appended once the
     * last page has been reached.
     */
    private List<CheckTicketHistRecyclerAdapter.Row> mRows;//数据集
    private boolean mFirstLoad;

    /**
     * Set to null in onDestroy, so a page result that arrives afterwards is not processed.
     */
    private Handler mWorkHandler; //子线程队列中执行数据装换工作
    private HandlerThread mWorkThread;
    private Handler mHandler; //UI线程Handler : 移除滑动条


    /**
     * Set only from the page info of non-refresh responses; once true, load-more requests return
     * at once without a network call.
     */
    protected boolean mBeGotToBottom; //记录是否是last Page
    /**
     * Last page number the server reported; used so a load-more never asks again for a page it
     * already has.
     */
    protected int mNowPage;   //取第几页参数, 配合下面的参数来取数据记录
    /**
     * Taken from the "entityId" intent extra, 0 if it is absent, and sent with every request.
     */
    private long mActId;

    protected String mEmptyHint;
    private int mTbCheckedIn = 0;
    private int mCheckedOut = 0;
    private String mTitle = null;
    private boolean needRefreshing = false;
    private long[] lastTimeMills = {0, 0, 0, 0};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_tickets_hist);
        // Setup order matters: the worker thread and handlers must exist before the first request,
        // because its callback posts to them.
        mFirstLoad = true;
        mBeGotToBottom = false;
        mNowPage = 0;
        mTbCheckedIn = 0;
        mCheckedOut = 0;
        mHandler = new Handler();
        mWorkThread = new HandlerThread(TAG);
        // The thread must be started before getLooper, otherwise no looper is available for
        // mWorkHandler.
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        mProgress = new ProgressDialog(this);

        mTitle = getString(R.string.order_ticket_scanned_title);
        String strFmt = getResources().getString(R.string.noTextFormat);
        // Fills the format resource with a fixed label to make the text shown when the list is
        // empty.
        mEmptyHint = String.format(strFmt, "验票记录");

        Intent intent = getIntent();
        if (intent != null) {
            mActId = intent.getLongExtra("entityId", 0);
        }
        // The manager must exist before the first load below, and initData must create
        // mDataListCache before any response is merged into it.
        initNetworkQueue();
        initActionBar();
        initData();
        initView();
        //第一次加载
        boolean bRefresh = false;
        // Not a refresh, so with startPos 0 and pageSize 15 the page becomes (0 + 1) / 15 + 1 = 1.
        loadMoreScannedHistOfActFromServer(bRefresh, 0, 15, null);
    }

    public void initNetworkQueue() {
        // Created only once, so calling this again keeps the existing manager.
        if (mOrderMgr == null)
            mOrderMgr = new OrderMgrImpl();
    }

    public void initActionBar() {
        mTopActionBar = (TopMiddleActionBar) findViewById(R.id.top_actionbar);
        mTopActionBar.setTitle(mTitle);
        mTopActionBar.getBtn_right().setVisibility(View.GONE);
    }

    public void initData() {
        // Read once here and used as the user id of every request.
        mCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mDataListCache = new ArrayList<>();
    }

    public void initView() {
        mRows = new ArrayList<>();
        mActListRCV = (WrapperRecyclerView) findViewById(R.id.check_tickets_hist_rclv);
        tvEmptyView = (TextView) findViewById(R.id.empty_view);
        tvEmptyView.setText(mEmptyHint);
        //创建默认的线性LayoutManager
        mActListRCV.setHasFixedSize(true);
        mLayoutManager = new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mActListRCV.setLayoutManager(mLayoutManager);
        // The adapter is created only once and gets the same mRows list object that
        // prepareRowsData clears and refills.
        if (mAdapter == null) {
            mAdapter = new CheckTicketHistRecyclerAdapter(this, mRows,
                    new WeakReference<>(mActListRCV), this);
            //设置Adapter
            mActListRCV.setAdapter(mAdapter);
            //设置分隔线
            mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(this, false));
        }

        //下拉刷新设置，关联Listener,配置颜色
        swipeContainer = (WEASwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // Must run after the adapter is created, because initListener sets the load-more listener
        // on mAdapter.
        initListener();
    }

    private void initListener() {
        if (swipeContainer != null) {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");
                    boolean bRefresh = true;

                    // With bRefresh true the page stays 1, and the response does not change
                    // mNowPage or mBeGotToBottom.
                    loadMoreScannedHistOfActFromServer(bRefresh, 0, 15, null);
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }


        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add null , so the adapter will check view_type and show progress bar at bottom
                Log.d(TAG, "onLoadMore: ");

                // At the last page, only a hint is shown and no request is made.
                if (mBeGotToBottom) {
                    MsgUtil.showToast(CheckTicketHistActivity.this, getString(R.string.wea_list_bottom_hint));
                } else if (mRows.isEmpty() || mRows.get(mRows.size() - 1) != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The null row makes the adapter show a progress row at the bottom
                            // until removeProgressBarInListView takes it out.
                            mRows.add(null);
                            mAdapter.notifyItemInserted(mRows.size() - 1);
                        }
                    });

                    //加载更多数据
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // start is the index of the placeholder, that is the number of rows
                            // before it; for example, 15 data rows plus the placeholder give size
                            // 16, start 15, and page 16 / 15 + 1 = 2.
                            int start = 0;
                            if (!mRows.isEmpty())
                                start = mRows.size() - 1;

                            Log.d(TAG, "run: loadMoreActivitiesFromServer here ...");
                            loadMoreScannedHistOfActFromServer(false, start, 15, new WEACallbackListener() {
                                @Override
                                public void onFinish(Object response) {
                                    // Reached through moreBackListener on the error path, the
                                    // string path, the got-to-bottom shortcut and after a page
                                    // result is merged, so the adapter's loading state is reset in
                                    // those cases.
                                    mAdapter.setLoaded();
                                }

                                @Override
                                public void onError(VolleyError error) {

                                }
                            });
                        }
                    }, 300);
                } else
                    Log.d(TAG, "onLoadMore: has been on more loading, not try again");

            }
        });
    }

    public void doClick(View view) {
        // Only the top home button is handled; it closes the activity.
        int id = view.getId();
        switch (id) {
            case R.id.top_home_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        // Rebuilds the list from the cache, not from the network, when the flag is set, then
        // clears the flag so it happens once.
        if (needRefreshing) {
            loadDataFromCache();
            needRefreshing = false;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the worker looper and drops the handlers, so callbacks that arrive later see null
        // and skip their UI work.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        super.onDestroy();
        terminateRefreshing(swipeContainer);
        if (mProgress != null) {
            mProgress.cancel();
        }
        mProgress = null;
        mOrderMgr = null;
        mDataListCache = null;
        mRows = null;
    }


    @Override
    public void onNickNameClick(int position) {

    }

    @Override
    public void onRemoveItemClick(int position) {

    }

    @Override
    public void onRecyclerItemClick(int position) {
        Log.d(TAG, "onRecyclerItemClick: pos:" + position);
    }

    @Override
    public void onBrowseImages(List<String> imgUrls, int index) {

    }

    @Override
    public void onSharedClick(int position) {

    }

    @Override
    public void onLikeOrMsgsClick(int index, int position) {

    }


    //convert data cache to row data det
    private void prepareRowsData() {
        // Reuses the existing list object when there is one, so the adapter's reference stays
        // valid.
        if (mRows == null)
            mRows = new ArrayList<>();
        else
            mRows.clear();

        // With no cache at all, the list shows only the bottom info row.
        if (mDataListCache == null) {
            mRows.add(new CheckTicketHistRecyclerAdapter.BottomInfoRow());
        } else {
            int size = mDataListCache.size();
            for (int i = 0; i < size; ++i) {
                WEATicketCheckedHistDataModel item = mDataListCache.get(i);
                String subject = item.getSubject();
                // Stays null when the record has no begin time or when parsing it as "yyyy-MM-dd
                // HH:mm:ss" fails; the exception is only printed.
                String beginTime = null;
                try {
                    if (item.getBeginTime() != null) {
                        Date time = DateUtil.stringToDate(item.getBeginTime(), "yyyy-MM-dd HH:mm:ss");
                        beginTime = DateUtil.outputDateStingWithRecentThreeDays(time, true);
                    }
                } catch (PropertyErrorException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Always empty here; the row gets no creator name.
                String creatorName = "";

                CheckTicketHistRecyclerAdapter.ActInfoRow row = new CheckTicketHistRecyclerAdapter.ActInfoRow(item.getActId(),
                        item.getCheckerId(),
                        subject,
                        beginTime,
                        creatorName,
                        item.getTbCheckedIn(),
                        item.getCheckedOut());
                if (row != null)
                    mRows.add(row);

            }

            // The bottom row is added only when there is data and the last page has been reached,
            // so a single page that is not the last ends without it.
            if (size > 0 && mBeGotToBottom)
                mRows.add(new CheckTicketHistRecyclerAdapter.BottomInfoRow());


        }
    }

    protected void loadDataFromCache() {
        Log.d(TAG, "loadDataFromCache is called");
        // Same as the callback version, with no one to notify.
        loadDataFromCache(null);
    }


    /**
     * Read data from cache, set rows data ,to view
     */
    public void loadDataFromCache(final WEACallbackListener callBackListener) {
        Log.d(TAG, "loadDataFromCache with callback is called");
        // Runs on the UI thread through mHandler. mRows is cleared first, so an empty cache leaves
        // an empty list with the empty view shown; otherwise prepareRowsData refills it. The
        // callback is called in both cases.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRows == null)
                    mRows = new ArrayList<>();
                else
                    mRows.clear();

                List<WEATicketCheckedHistDataModel> acts = mDataListCache;
                int size = (acts == null) ? 0 : acts.size();
                if (size == 0) {
                    showOrHideEmptyView(true);

                    if (callBackListener != null) {
                        callBackListener.onFinish("ok");
                    }
                } else {
                    showOrHideEmptyView(false);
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

    /**
     * Synchronized on the activity, so two calls cannot compute the page number at the same time.
     * The network callback runs later, outside that lock.
     */
    public synchronized void loadMoreScannedHistOfActFromServer(final boolean bRefresh, final int startPos, int pageSize, final WEACallbackListener moreBackListener) {
        long userId;

        userId = mCurrUserId;
        int nextPage = 1;

        //fix the bug of repeated fetching more from the same position--if not refresh
        if (!bRefresh) {
            // The page is derived from the row position; for example, startPos 15 with pageSize 15
            // gives 16 / 15 + 1 = 2, and startPos 0 gives page 1.
            nextPage = (startPos + 1) / pageSize + 1;

            if (mBeGotToBottom) {
                Log.d(TAG, "loadMoreActivitiesFromServer: got to the bottom");

                // The listener is still called, so the caller's loading state is reset even though
                // nothing is fetched.
                if (moreBackListener != null) {
                    moreBackListener.onFinish("ok");
                }
                return;
            } else if (nextPage <= mNowPage) {
                nextPage = mNowPage + 1;
            }

            Log.d(TAG, "loadMoreActivitiesFromServer: nextPage:" + nextPage + " bottom:" + mBeGotToBottom);
        }

        // Paging is sent as a map with the keys "nowPage" and "pageSize".
        HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();
        pageInfo.put("nowPage", nextPage);
        pageInfo.put("pageSize", pageSize);

        mOrderMgr.fetchTicketCheckedStatsOfActByUser(userId, mActId, bRefresh, pageInfo, new WEACallbackListener() {
            @Override
            public void onFinish(final Object response) {
                // Stops the pull spinner. The progress row is removed only for load-more, because
                // a refresh never adds one.
                if (swipeContainer != null)
                    terminateRefreshing(swipeContainer);
                if (!bRefresh && mHandler != null)
                    removeProgressBarInListView();

                // A string reply of "ok" while no rows are shown means nothing to display, so the
                // empty view is shown on the UI thread.
                if (response instanceof String) {
                    if (((String) response).equals("ok") && (mRows == null || mRows.size() == 0)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showOrHideEmptyView(true);
                            }
                        });

                    }
                    if (moreBackListener != null) {
                        moreBackListener.onFinish("ok");
                    }
                } else if (response instanceof ResultPageRetCode) {
                    // Page results are processed on the worker thread. If the activity was
                    // destroyed, the result is dropped and the listener is not called.
                    if (mWorkHandler != null) {
                        mWorkHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ResultPageRetCode retCode = (ResultPageRetCode) response;
                                WEAPageInfo pageInfo = retCode.getPage();
                                // Paging state changes only on load-more, so a refresh leaves
                                // mNowPage and mBeGotToBottom as they were.
                                if (!bRefresh && pageInfo != null) {

                                    mBeGotToBottom = pageInfo.isLastPage();
                                    mNowPage = pageInfo.getCurrentPage();
                                    Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);
                                    Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage()
                                            + " total:" + pageInfo.gettotalCount()
                                            + " currPageSize:" + pageInfo.getNowPagesize());

                                }

                                Object retObj = retCode.getObject();
                                // Only a list payload is merged; any other payload still reaches
                                // the listener call below.
                                if (retObj != null && retObj instanceof List) {
                                    if (mRepeatActIds == null)
                                        mRepeatActIds = new ArrayList<Long>();
                                    else
                                        mRepeatActIds.clear();
                                    //获取最新的验票记录列表
                                    List<WEATicketCheckedHistDataModel> tempDataList = (List<WEATicketCheckedHistDataModel>) retObj;

                                    if (tempDataList != null && !tempDataList.isEmpty()) {
                                        //删除缓存中相同Id的数据,防止重复
                                        for (WEATicketCheckedHistDataModel item : tempDataList) {
                                            if (item != null) {
                                                long itemId = item.getActId();
                                                for (WEATicketCheckedHistDataModel bean : mDataListCache) {
                                                    if (bean != null && bean.getActId() == itemId) {
                                                        mDataListCache.remove(bean);
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        mDataListCache.addAll(tempDataList);
                                    }
                                    // Copied into a final so the UI-thread runnable below can use
                                    // it.
                                    final boolean hasNewRows = tempDataList != null && !tempDataList.isEmpty();
                                    //不管怎样,当前主要是处理的是集合列表, 不必在此判断是否刷新/加载更多等
                                    if (mHandler != null)
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Rows are rebuilt only when the page held items;
                                                // otherwise the adapter is given the current rows
                                                // unchanged.
                                                if (hasNewRows) {
                                                    prepareRowsData();
                                                    showOrHideEmptyView(false);
                                                }
                                                if (mRows != null) {
                                                    mAdapter.setRows(mRows);
                                                }

                                                if (mAdapter != null) {
                                                    mAdapter.notifyDataSetChanged();
                                                    // Scrolls to where the load began, so a load-more
                                                    // keeps its place and a refresh (startPos 0) goes
                                                    // back to the top.
                                                    mActListRCV.getLayoutManager().scrollToPosition(startPos);
                                                }
                                            }
                                        });
                                }

                                // Called on the worker thread once the UI update has been queued,
                                // not after it has run.
                                if (moreBackListener != null) {
                                    moreBackListener.onFinish("ok");
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

                // Same cleanup as success: the spinner stops and the progress row is removed. The
                // listener still gets "ok", so the adapter leaves its loading state.
                Log.d(TAG, "onError: 获取关注或被邀请活动列表失败," + error.getMessage());
                if (swipeContainer != null)
                    terminateRefreshing(swipeContainer);
                removeProgressBarInListView();

                if (moreBackListener != null) {
                    moreBackListener.onFinish("ok");
                }
            }
        });
    }

    /**
     * 停止刷新
     */
    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        // Safe to call with null. It stops the spinner and clears any animation left on the
        // layout.
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }


    /**
     * 移除列表尾部的进度条
     */
    public void removeProgressBarInListView() {
        // Posted to the UI thread. It removes the last row only if it is the null placeholder, so
        // a second call, or a call after a refresh, changes nothing.
        if (mHandler != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRows != null && !mRows.isEmpty() && mRows.get(mRows.size() - 1) == null) {
                        Log.d(TAG, "onFinish: remove progress bar");
                        mRows.remove(mRows.size() - 1);
                        // After the removal the size equals the removed index; for example, 16
                        // rows with the null at 15 become 15 rows, and position 15 is reported
                        // removed.
                        mAdapter.notifyItemRemoved(mRows.size());

                    }
                }
            });
    }

    private void showOrHideEmptyView(boolean show) {
        // Shows either the list or the empty text, never both; mActListRCV must already be set by
        // initView.
        if (show) {
            mActListRCV.setVisibility(View.GONE);
            if (tvEmptyView != null)
                tvEmptyView.setVisibility(View.VISIBLE);
        } else {
            mActListRCV.setVisibility(View.VISIBLE);
            if (tvEmptyView != null)
                tvEmptyView.setVisibility(View.GONE);
        }
    }
}
