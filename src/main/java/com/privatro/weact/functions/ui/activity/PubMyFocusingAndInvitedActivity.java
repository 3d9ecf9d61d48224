/*
 * Shows one of four lists of the current user's activities, chosen by the "entityId" intent extra
 * (10 followed, 11 invited, 12 published, 13 joined), as a recycler list with pull-to-refresh and
 * paged load-more. Pages come from the activity manager; responses are parsed on a private
 * HandlerThread, and every change to the shown rows is posted to the main-thread handler so that
 * changes run in order. Two lists are kept in the same order: mDataList holds the rows given to
 * the adapter, and mActListCache holds the matching beans that item clicks read by position. While
 * a load-more is in progress, a trailing null row stands for the progress bar and is removed when
 * the load finishes. onCreate sets the manager objects, then the data, then the views, before it
 * starts the first load.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActUserFocusBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.ResultPageRetCode;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity;
import com.privatro.weact.framework.utils.WEACalendarHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.PubActFocusingRecyclerAdapter;
import com.privatro.weact.functions.bo.ActBasicInfoBean;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 *    按 "entityId" 传入的种类显示:
 *         "我关注的活动":   10
 *         "我被邀请的活动": 11
 *         "我发布的活动":   12
 *         "我参与的活动":   13
 * </p>
 */
@Deprecated
public class PubMyFocusingAndInvitedActivity extends BaseActionBarActivity implements OnRecyclerAdapterClickListenerInf {

    /**
     * Used both as the log tag and as the name of the worker HandlerThread.
     */
    private static final String TAG = PubMyFocusingAndInvitedActivity.class.getSimpleName();

    protected WrapperRecyclerView mActListRCV;
    private PubActFocusingRecyclerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Rows handed to the adapter; a null last element marks a load-more in progress, and the
     * load-more listener checks for it to avoid a second request.
     */
    private List<WEAActItemDataModel> mDataList;


    /**
     * Worker thread and its handler run parsing, database and file work off the UI thread;
     * mHandler is created in onCreate, so it posts to the main thread.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private Handler mHandler;

    private WEASwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;

    private ActivityMgrIntf actMgr;
    private UserMgrIntf userMgr;

    /**
     * Read in initData and used as the user id in list requests and confirmRefresh; gCurrUserId
     * below holds the same getCurrentUserId value for likes, friend lookups and tag cleanup.
     */
    private long mCurrUserId;

    protected TextView tvEmptyView;

    /**
     * Created on the first nickname click and reused for later clicks.
     */
    private ProgressDialog mProgress = null;

    /**
     * Filled on the main thread while a new page is de-duplicated against rows already shown; the
     * second post then uses it to drop the same ids from mActListCache.
     */
    private List<Long> mRepeatActIds = null;

    // 当前的种类:
    //   10 关注, 11 被邀请, 12 发布, 13 参与
    private byte mCategory = 10;

    /**
     * Beans kept at the same index as their rows in mDataList; onRecyclerItemClick,
     * replaceQueryActItem and onRemoveItemClick all address it by list position.
     */
    private List<ActActivityBean> mActListCache;
    // 用于保存分页的变量
    protected int mNowPage;
    /**
     * Set from the server's isLastPage on non-refresh loads only; once true, load-more shows a
     * bottom-of-list toast and loadMoreActivitiesFromServer returns at once.
     */
    protected boolean mBeGotToBottom;
    /**
     * True until the first successful response with rows, so that confirmRefresh is sent at least
     * once even without a pull-to-refresh.
     */
    private boolean mFirstLoad;

    protected String mEmptyHint;

    private long[] lastTimeMills = {0L, 0L, 0L, 0L};

    private long gCurrUserId;

    /**
     * Taken from the "focusing" extra; when true, onStart asks the server to clear the user's tags
     * for this category.
     */
    private boolean bTagged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_act_focusing_list_llyt);

        bTagged = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The int extra is narrowed to a byte; the expected values 10 to 13 fit, and 10 is
            // used when the extra is absent.
            mCategory = (byte) intent.getIntExtra("entityId", 10);
            bTagged = intent.getBooleanExtra("focusing", false);
        }
        Log.d(TAG, "onCreate: category:" + mCategory);
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        mFirstLoad = true;
        mBeGotToBottom = false;
        mNowPage = 0;

        mHandler = new Handler();

        // The thread must be started before getLooper() can return a looper for the worker
        // handler.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        // 获取默认的标题
        String title = "我关注的活动";
        String hintStr = "我关注的活动, 快去关注TA";
        // Category 10 and any unknown value keep the defaults set just above.
        switch(mCategory) {
            case 11:
                title = "我被邀请的活动";
                hintStr = title;
                break;

            case 12:
                title = "我发布的活动";
                hintStr = "发布过活动，快去试试吧";
                break;

            case 13:
                title = "我参与的活动";
                hintStr = title;
                break;

            default:
                break;
        }
        getSupportActionBar().setTitle(title);
        // The noTextFormat resource is used as a format string with the category hint as its
        // argument; the result becomes the empty-view text in initView.
        String strFmt = getResources().getString(R.string.noTextFormat);
        mEmptyHint = String.format(strFmt, hintStr);

        // Order matters: loads use actMgr and mActListCache, initView needs mEmptyHint, and
        // initListener inside initView needs mAdapter to exist.
        initNetworkQueue();
        initData();
        initView();

        // 以下同步用户与Act 关注的信息
        syncUserFocusInfo();

        boolean bRefresh = false;
        // First page: with startPos 0 and pageSize 15, nextPage is (0+1)/15+1 = 1, and mNowPage is
        // still 0, so page 1 is requested.
        loadMoreActivitiesFromServer(bRefresh, 0, 15, mCategory, null);
    }

    public void initNetworkQueue() {
        if (actMgr == null) {
            actMgr = new ActivityMgrImpl();
        }
        if (userMgr == null) {
            userMgr = new UserMgrImpl();
        }
    }

    public void initData() {
        mCurrUserId = WEAContext.getInstance().getCurrentUserId();

        mActListCache = new ArrayList<ActActivityBean>();
    }

    public void initView() {
        mDataList = new ArrayList<WEAActItemDataModel>();
        mActListRCV = (WrapperRecyclerView) findViewById(R.id.pub_act_focusing_lsv);
        tvEmptyView = (TextView) findViewById(R.id.empty_view);
        tvEmptyView.setText(mEmptyHint);

        mActListRCV.setHasFixedSize(true);
        mLayoutManager = new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mActListRCV.setLayoutManager(mLayoutManager);

        // 初始化适配器
        if (mAdapter == null) {
            // The adapter gets the same mDataList object, and later code passes it again through
            // setDataList after each change.
            mAdapter = new PubActFocusingRecyclerAdapter(this, mDataList,
                    new WeakReference<>(mActListRCV), this);
            mActListRCV.setAdapter(mAdapter);

            mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(this, false));
        }

        // 下拉刷新
        // Lookup the swipe container view
        swipeContainer = (WEASwipeRefreshLayout) findViewById(R.id.swipeContainer);

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        initListener();
    }

    private void initListener() {
        if (swipeContainer != null) {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");
                    boolean bRefresh = true;
                    // Refresh always requests page 1; its rows are put at the front of the list
                    // after any duplicates of rows already shown are removed.
                    loadMoreActivitiesFromServer(bRefresh, 0, 15, mCategory, null);
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }

        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: ");
                // Three cases: at the last page, only a toast; a trailing null means a load is
                // running, so nothing is done; otherwise a progress row is added and the next page
                // is requested.
                if (mBeGotToBottom) {
                    MsgUtil.showToast(PubMyFocusingAndInvitedActivity.this, getString(R.string.wea_list_bottom_hint));
                } else if (!mDataList.isEmpty() && mDataList.get((mDataList.size() - 1)) == null) {
                    Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                    return;
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The null row is shown by the adapter as a progress bar and is
                            // removed by removeProgressBarInListView when the request ends.
                            mDataList.add(null);
                            mAdapter.setDataList(mDataList);
                        }
                    });

                    // The request runs 500 ms after the progress row is queued, so start is the
                    // index of that null row, which equals the number of real rows: 15 rows plus
                    // the null give start 15 and nextPage (15+1)/15+1 = 2.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int start = 0;
                            if (!mDataList.isEmpty()) {
                                start = mDataList.size() - 1;
                            }
                            Log.d(TAG, "run: loadMoreActivitiesFromServer here ...");
                            loadMoreActivitiesFromServer(false, start, 15, mCategory, new WEACallbackListener() {
                                @Override
                                public void onFinish(Object response) {
                                    // Called on success, on error and at the bottom alike, because
                                    // every path in loadMoreActivitiesFromServer calls this
                                    // listener, except when the activity is being destroyed.
                                    mAdapter.setLoaded();
                                }

                                @Override
                                public void onError(VolleyError volleyError) {
                                }
                            });
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        if (needRefreshing) {
            loadDataFromCache();
            needRefreshing = false;
        }
        // Tags are cleared on every start, not only the first one, as long as the screen was
        // opened with "focusing" true.
        if (bTagged) {
            cleanTagsOfUser(mCategory);
        }
    }

    @Override
    public void onDestroy() {
        // Quitting the worker thread and setting both handlers to null makes later server
        // callbacks see null handlers and skip their UI work; pending main-thread posts are
        // removed before the handler reference is dropped.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        super.onDestroy();
        Log.d(TAG, "onDestroy: ");

        // Flushes the adapter's image loader cache, if the adapter and its loader exist.
        if (mAdapter != null && mAdapter.getSimpleImgLoader() != null) {
            mAdapter.getSimpleImgLoader().flushCache();
        }

        terminateRefreshing(swipeContainer);

        actMgr = null;
        userMgr = null;
    }

    private boolean needRefreshing = false;
    /**
     * Rebuilds the shown rows from mActListCache with no callback; used after a detail screen
     * returns a changed activity.
     */
    protected void loadDataFromCache() {
        Log.d(TAG, "loadDataFromCache is called");
        loadDataFromCache(null);
    }

    public void loadDataFromCache(final WEACallbackListener callBackListener) {
        Log.d(TAG, "loadDataFromCache with callback is called");
        // Returns without doing anything once onDestroy has cleared the handlers.
        if (mWorkHandler == null || mHandler == null) {
            return;
        }
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // The clear is posted to the main thread because mDataList is only changed there;
                // it runs before the addAll posted later by this same runnable.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDataList == null) {
                            mDataList = new ArrayList<WEAActItemDataModel>();
                        } else {
                            mDataList.clear();
                        }
                    }
                });

                final List<ActActivityBean> acts = mActListCache;
                // When the cache is empty the list is hidden in favour of the empty view, and the
                // callback still gets "ok" so callers are not left waiting.
                if (acts == null || acts.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showOrHideEmptyView(true);
                        }
                    });
                    if (callBackListener != null) {
                        callBackListener.onFinish("ok");
                    }
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showOrHideEmptyView(false);
                    }
                });

                Log.d(TAG, "loadDataFromCache: act size:" + acts.size());

                // Rows are built on the worker thread, and only the finished list is passed to the
                // main thread.
                final List<WEAActItemDataModel> tempDataList = WEAActivityHelper.getInstance().fillDataList(acts, false, true);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared again right before the add, so rows added by other
                        // posts in between do not stay next to the rebuilt rows.
                        if (mDataList == null) {
                            mDataList = new ArrayList<WEAActItemDataModel>();
                        } else {
                            mDataList.clear();
                        }
                        if (mDataList != null) {
                            mDataList.addAll(tempDataList);
                        }
                        if (mAdapter != null) {
                            mAdapter.setDataList(mDataList);
                        }

                        if (callBackListener != null) {
                            callBackListener.onFinish("ok");
                        }
                    }
                });
            }
        });
    }

    /**
     *   同步用户与Act 关注的信息
     */
    public void syncUserFocusInfo() {
        Log.d(TAG, "syncUserFocusInfo:");
        // A new dialog is made for each call and stopped on both finish and error.
        final ProgressDialog progress = new ProgressDialog(PubMyFocusingAndInvitedActivity.this);
        // The user id here is read from the stored "CurrUserId" value, not from getCurrentUserId
        // as in the rest of this class.
        long userId = WEAContext.getInstance().readLong("CurrUserId");
        MsgUtil.showProgress("加载数据", progress);
        boolean bRefresh = false;
        userMgr.syncUserFocusByUserId(userId, bRefresh, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                MsgUtil.stopProgress(progress);
                Log.d(TAG, "syncUserFocusInfo onFinish: ");
                if (response != null && response instanceof ActUserFocusBean) {
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                MsgUtil.stopProgress(progress);
            }
        });
    }

    /**
     * Linear scan for the first row whose activity id matches; returns -1 for a non-positive id,
     * an empty or missing list, or no match.
     */
    protected int getPositionOfAct(long actId) {
        if (actId > 0 && mDataList != null && !mDataList.isEmpty()) {
            int foundIndex = -1;
            WEAActItemDataModel model;
            for (int i=0; i<mDataList.size(); i++) {
                model = mDataList.get(i);
                if (model.getActivityId() == actId) {
                    return i;
                }
            }
            return foundIndex;
        }
        return -1;
    }

    /**
     * Returns null for any position outside the cache, such as a progress row index or -1.
     */
    private ActActivityBean getQueryActItem(long position) {
        return ((position < 0 || position >= mActListCache.size()) ? null : mActListCache.get((int) position));
    }

    /**
     * Positions out of range, including the -1 from getPositionOfAct, leave the cache unchanged.
     */
    private void replaceQueryActItem(ActActivityBean actBean, long position) {
        if (position >= 0 && position < mActListCache.size()) {
            mActListCache.set((int) position, actBean);
        }
    }

    /**
     *
     * @param bRefresh  True: default syncing: length:15
     * @param startPos
     * @param pageSize
     * @param category
     */
    public synchronized void loadMoreActivitiesFromServer(final boolean bRefresh,
                                                          final int startPos,
                                                          int pageSize,
                                                          final byte category,
                                                          final WEACallbackListener moreBackListener) {
        // Refresh always asks for page 1 and bypasses the bottom check; load-more derives the page
        // from startPos and never asks for a page at or below mNowPage.
        Log.d(TAG, "loadMoreActivitiesFromServer: start:" + startPos + " size:" + pageSize + " category:" + category);
        long userId = mCurrUserId;
        int nextPage = 1;
        if (!bRefresh) {
            // Integer division by pageSize: startPos 30 with pageSize 15 gives 31/15+1 = 3, the
            // third page.
            nextPage = (startPos + 1) / pageSize + 1;

            // Once the last page is known, the caller's listener still gets "ok" so its loaded
            // state is reset, but no request is sent.
            if (mBeGotToBottom) {
                Log.d(TAG, "loadMoreActivitiesFromServer: got to the bottom");
                if (moreBackListener != null) {
                    moreBackListener.onFinish("ok");
                }
                return;
            }

            // NOTE: 为避免多次重复拉取数据
            // 起始的页数,至少应设为 上次要拉取数据的页数的后一页 if nextPage 至少要比上次已拉取的页数大一

            if (nextPage <= mNowPage) {
                // Example: mNowPage 2 and startPos 14 give (14+1)/15+1 = 2, which is raised to 3
                // so page 2 is not fetched twice.
                nextPage = mNowPage + 1;
            }
            Log.d(TAG, "loadMoreActivitiesFromServer: nextPage:" + nextPage + " bottom:" + mBeGotToBottom);
        }

        // Paging parameters passed to the manager under the keys "nowPage" and "pageSize".
        HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();
        pageInfo.put("nowPage", nextPage);
        pageInfo.put("pageSize", pageSize);

        actMgr.syncPubFocusingBeInvitedActs(userId, category, bRefresh, pageInfo,
                new WEACallbackListener() {
                    @Override
                    public void onFinish(final Object response) {
                        Log.d(TAG, "onFinish: load more, response:" + response + " refresh:" + bRefresh);
                        // The refresh spinner is stopped on every response, whether it is a
                        // refresh or a load-more.
                        if (swipeContainer != null) {
                            terminateRefreshing(swipeContainer);
                        }

                        // Only a load-more adds the trailing null row, so only then is it removed.
                        if (!bRefresh && mHandler != null) {
                            removeProgressBarInListView();
                        }

                        // A String reply carries no new rows; "ok" with nothing listed shows the
                        // empty view, and any String reply ends the load-more.
                        if (response instanceof String) {
                            if (response.equals("ok")) {
                                if (mDataList == null || mDataList.size() == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showOrHideEmptyView(true);
                                        }
                                    });
                                }
                            }
                            if (moreBackListener != null) {
                                moreBackListener.onFinish("ok");
                            }
                        } else if (response instanceof ResultPageRetCode) {
                            // After onDestroy there is no worker thread, so the page is dropped
                            // and moreBackListener is not called.
                            if (mWorkHandler == null) {
                                return;
                            }
                            mWorkHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ResultPageRetCode retCode = (ResultPageRetCode) response;
                                    WEAPageInfo pageInfo = retCode.getPage();
                                    // Paging state follows only load-more replies, so a refresh of
                                    // page 1 does not move mNowPage back or change the bottom
                                    // flag.
                                    if (!bRefresh && pageInfo != null) {
                                        mBeGotToBottom = pageInfo.isLastPage();
                                        mNowPage = pageInfo.getCurrentPage();

                                        Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);
                                        Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() +
                                                " total:" + pageInfo.gettotalCount() + " currPageSize:" + pageInfo.getNowPagesize());
                                    }

                                    Object retObj = retCode.getObject();
                                    // The list is cast without checking its elements; fillDataList
                                    // turns the beans into row models on this worker thread.
                                    if (retObj != null && retObj instanceof List) {
                                        final List<ActActivityBean> actList = (List<ActActivityBean>) retObj;
                                        final List<WEAActItemDataModel> tempDataList =
                                                WEAActivityHelper.getInstance().fillDataList(actList);
                                        if (mHandler != null) {
                                            // Both of these posts go to the same main-thread
                                            // handler, so they run in order. Rows already shown
                                            // that share an activity id with the new page are
                                            // removed and their ids recorded. The second post then
                                            // adds the page, so each id appears only once.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // mRepeatActIds is reset here on the main
                                                    // thread, where it is filled and read.
                                                    if (mRepeatActIds == null) {
                                                        mRepeatActIds = new ArrayList<Long>();
                                                    } else {
                                                        mRepeatActIds.clear();
                                                    }

                                                    // With no rows shown or an empty page there is
                                                    // nothing to de-duplicate, and mRepeatActIds is left
                                                    // empty for the next post.
                                                    if (mDataList == null ||
                                                            mDataList.size() <= 0 ||
                                                            tempDataList == null || tempDataList.isEmpty()) {
                                                        return;
                                                    }
                                                    long actItemId;
                                                    for (WEAActItemDataModel item : tempDataList) {
                                                        if (item == null) {
                                                            continue;
                                                        }
                                                        actItemId = item.getActivityId();
                                                        for (WEAActItemDataModel item2 : mDataList) {
                                                            if (item2 == null) {
                                                                continue;
                                                            }
                                                            if (actItemId == item2.getActivityId()) {
                                                                mRepeatActIds.add(actItemId);
                                                                // Only the first matching row is removed, and the
                                                                // break stops iterating mDataList right after it is
                                                                // changed.
                                                                mDataList.remove(item2);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                        }

                                        if (mHandler != null) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (mDataList != null) {
                                                        // A refresh puts the new page ahead of the rows
                                                        // kept; a load-more appends it. Example: 15 rows, a
                                                        // refresh returning 15 with 3 already shown leaves
                                                        // 12 old rows plus 15 new ones, 27 in all.
                                                        if (bRefresh) {
                                                            mDataList.addAll(0, tempDataList);
                                                        } else {
                                                            mDataList.addAll(tempDataList);
                                                        }
                                                        mAdapter.setDataList(mDataList);
                                                    }

                                                    // mActListCache backs onRecyclerItemClick by position.
                                                    // Beans whose ids are in mRepeatActIds are dropped before
                                                    // the page is added, in the same way as the rows.
                                                    if (mActListCache != null) {
                                                        if (mRepeatActIds != null && !mRepeatActIds.isEmpty()) {
                                                            // For each repeated id only the first bean with that
                                                            // entity id is removed, which matches the single row
                                                            // removal in the previous post.
                                                            for (long actId : mRepeatActIds) {
                                                                for (ActActivityBean bean : mActListCache) {
                                                                    if (bean != null && bean.getEntityId() == actId) {
                                                                        mActListCache.remove(bean);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        if (bRefresh) {
                                                            mActListCache.addAll(0, actList);
                                                        } else {
                                                            mActListCache.addAll(actList);
                                                        }
                                                    }
                                                    Log.d(TAG, "run: scroll to position:" + startPos);
                                                    // Refresh scrolls to the top, since startPos is 0;
                                                    // load-more keeps the view at the first row of the
                                                    // new page.
                                                    mActListRCV.getLayoutManager().scrollToPosition(startPos);
                                                }
                                            });
                                        }
                                    }

                                    if (moreBackListener != null) {
                                        moreBackListener.onFinish("ok");
                                    }
                                }
                            });
                        }

                        // 访问成功，则清除变脏标志, 确认服务器端，客户端已同步
                        if (mDataList != null && mDataList.size() > 0 && (mFirstLoad || bRefresh)) {
                            // 当收到首次访问服务器，第一次访问数据时，为确认服务器端，客户端都是同步的
                            if (mFirstLoad) {
                                mFirstLoad = false;
                            }

                            // 确认已取到数据，应确认服务器端，客户端是同步的
                            Map<String, String> infos = new HashMap<String, String>();
                            infos.put("userId", "" + mCurrUserId);
                            infos.put("category", "" + category);

                            String opers = null;
                            // Depends on mCategory rather than the category argument; categories
                            // 11 and 12 send no confirmation.
                            if (mCategory == 10) {
                                opers = "100004";
                            } else if (mCategory == 13) {
                                opers = "100101";
                            }
                            if (opers != null) {
                                actMgr.confirmRefresh(opers, infos,
                                        new WEACallbackListener() {
                                            @Override
                                            public void onFinish(Object response) {
                                                Log.d(TAG, "onFinish: confirmRefresh - kSyncFocusList");
                                            }

                                            @Override
                                            public void onError(VolleyError volleyError) {
                                                Log.e(TAG, "onError: confirmRefresh - kSyncFocusList," + volleyError.getMessage());
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // On failure the spinner and any progress row are removed, and the
                        // caller's listener still gets "ok" so a later load-more can run again.
                        Log.d(TAG, "onError: 获取关注或被邀请活动列表失败," + volleyError.getMessage());
                        if (swipeContainer != null) {
                            terminateRefreshing(swipeContainer);
                        }

                        // 出错，则也应去掉进度条
                        removeProgressBarInListView();
                        if (moreBackListener != null) {
                            moreBackListener.onFinish("ok");
                        }
                    }
                });
    }
    /**
     * Stops the refresh indicator and clears its drawing cache and animation; a null layout is
     * ignored.
     */
    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }
    /**
     * Removes the last row only when it is the null progress marker, so real rows are never
     * removed here.
     */
    public void removeProgressBarInListView() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDataList != null && !mDataList.isEmpty() && mDataList.get((mDataList.size() - 1)) == null) {
                        Log.d(TAG, "onFinish: remove progress bar");
                        mDataList.remove((mDataList.size() - 1));
                        mAdapter.setDataList(mDataList);
                    }
                }
            });
        }
    }

    /**
     * Shows either the list container or the empty-hint text, never both; swipeContainer is used
     * without a null check here.
     */
    private void showOrHideEmptyView(boolean show) {
        if (show) {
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
        // Reads the creator of the row at that position and opens that user's detail, passing the
        // friend status looked up for the current user.
        WEAActItemDataModel model = mAdapter.getItem(position);

        if (mProgress == null) {
            mProgress = new ProgressDialog(PubMyFocusingAndInvitedActivity.this);
        }

        long creator = model.getCreator();
        byte statusAsFriend = WEAUserHelper.getInstance().isUserFriendByUserId(gCurrUserId, creator);
        WEAUserHelper.getInstance().showUserInfoDetail(PubMyFocusingAndInvitedActivity.this, "" + creator, statusAsFriend, mProgress);
    }

    @Override
    public void onRecyclerItemClick(int position) {
        Log.d(TAG, "onRecyclerItemClick: pos:" + position);
        // The click position is used as an index into mActListCache, which holds the beans in the
        // same order as the rows.
        ActActivityBean bean = getQueryActItem(position);
        if (bean != null) {
            long entityId = bean.getEntityId();

            Intent intent = new Intent();
            intent.setClass(PubMyFocusingAndInvitedActivity.this, WEADetailActActivity.class);
            intent.putExtra("entityId", entityId);
            intent.putExtra("fromSrc", "focusingAndInvited");

            ActBasicInfoBean infoBean = new ActBasicInfoBean(bean);
            Bundle bundle = new Bundle();
            bundle.putParcelable("ActBasicInfo", infoBean);
            intent.putExtras(bundle);

            // Request code 8 is the one onActivityResult handles to reload the changed activity.
            startActivityForResult(intent, 8);
        }
    }

    @Override
    public void onRemoveItemClick(final int position) {
        if (mAdapter != null) {
            if (mWorkHandler == null) {
                Log.e(TAG, "onRemoveItemClick: mWorkHandler should not be null");
            } else {
                // The item lookup, database and file work run on the worker thread; the list
                // itself changes on the UI thread only after the calendar removal reports success.
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final WEAActItemDataModel model = mAdapter.getItem(position);
                        long actId = model.getActivityId();
                        // A draft is deleted from the local database along with its thumbnail and
                        // full cover files, whose paths go through genMD5FilePath; other
                        // activities go through removeActLocally.
                        if (model.isBeDraft()) {
                            // 为草稿
                            WEAActivityBeanDaoHelper.getInstance().deleteData(model.getActivityId());

                            String nailCoverImgName = WEAActivityHelper.getInstance().getCoverImgName(actId, true);
                            String coverImgName = WEAActivityHelper.getInstance().getCoverImgName(actId, false);
                            String nailUrl = FrameworkUtil.getFullPathOfImageFile(nailCoverImgName);
                            String originalUrl = FrameworkUtil.getFullPathOfImageFile(coverImgName);
                            nailUrl = StringUtils.genMD5FilePath(nailUrl);
                            originalUrl = StringUtils.genMD5FilePath(originalUrl);
                            FrameworkUtil.deleteSingleFile(nailUrl);
                            FrameworkUtil.deleteSingleFile(originalUrl);
                        } else {
                            WEAActivityHelper.getInstance().removeActLocally(actId, 1);
                        }
                        // 删除日历列表
                        WEACalendarHelper.getInstance().removeCalendarEvent(PubMyFocusingAndInvitedActivity.this,
                                model.getTitle(), new WEACallbackListener() {
                            @Override
                            public void onFinish(Object response) {
                                Log.d(TAG, "onFinish: removeCalendarEvent ok");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 去掉cache
                                        if (!model.isBeDraft() && mActListCache != null && !mActListCache.isEmpty()) {
                                            mActListCache.remove(position);
                                        }
                                        mAdapter.refreshItemForRemoving(position);
                                    }
                                });
                            }

                            @Override
                            public void onError(VolleyError volleyError) {
                                Log.e(TAG, "onError: removeCalendarEvent," + volleyError.getMessage());
                            }
                        });
                    }
                });
            }
        }

    }

    @Override
    public void onBrowseImages(List<String> imgUrls, int index) {
        Intent intent = new Intent(PubMyFocusingAndInvitedActivity.this, WEAShowDetailImageActivity.class);
        intent.putExtra("bSave", true);
        intent.putExtra("bShowCaption", false);
        intent.putExtra("caption", "");
        // The index selects which URL to show; only that single image is passed on.
        intent.putExtra("imgUrl", imgUrls.get(index));
        startActivity(intent);
    }

    @Override
    public void onSharedClick(int position) {

    }

    @Override
    public void onLikeOrMsgsClick(int index, final int position) {
        Log.d(TAG, "onLikeOrMsgsClick: index - " + index + " pos:" + position);
        WEAActItemDataModel model = mAdapter.getItem(position);
        // Null rows, which include the progress marker, and drafts are ignored.
        if (model == null || model.isBeDraft()) {
            // 草稿则不处理
            return;
        }
        final long actId = model.getActivityId();
        switch (index) {
            case 0:
                // 出错，则不改变点赞数，但将状态重置
               actMgr.checkMyLikesOfAct(actId, gCurrUserId, false, new WEACallbackListener() {
                   @Override
                   public void onFinish(Object response) {
                       // On success addLikeNum is called with false and on error with true, each
                       // time for the row at that position, and the row is then redrawn on the UI
                       // thread.
                       WEAActivityHelper.getInstance().addLikeNum(mAdapter.getItem(position), gCurrUserId, false);
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               mAdapter.notifyItemChanged(position);
                           }
                       });
                   }

                   @Override
                   public void onError(VolleyError volleyError) {
                       WEAActivityHelper.getInstance().addLikeNum(mAdapter.getItem(position), gCurrUserId, true);
                       runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               mAdapter.notifyItemChanged(position);
                           }
                       });
                   }
               });
                break;

            case 1:
                // With no likes a toast is shown and no screen is opened.
                if (model.getLikesNum() == 0) {
                    MsgUtil.showToast(PubMyFocusingAndInvitedActivity.this, "还没有收到点赞哦");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("entityId", actId);
                intent.putExtra("isLikes", true);
                intent.putExtra("beDraft", model.isBeDraft());
                intent.setClass(PubMyFocusingAndInvitedActivity.this, WEAShowInviteesActivity.class);
                startActivityForResult(intent, 10);
                break;

            case 2:
            // Indexes 2 and 3 both open the message board for the activity.
            case 3:
                openMsgBoardView(position);
                break;

            default:
                break;
        }
    }

    /**
     *    打开活动留言板,查看所有留言
     * @param position
     */
    private void openMsgBoardView(int position) {
        WEAActItemDataModel model = mAdapter.getItem(position);
        if (model != null) {
            long actId = model.getActivityId();
            Intent intent = new Intent();
            intent.putExtra("entityId", actId);
            intent.setClass(PubMyFocusingAndInvitedActivity.this, PubActMsgBoardActivity.class);

            startActivityForResult(intent, 9);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the detail screen, request code 8, is handled; a missing
        // id falls back to 0, getPositionOfAct returns -1, and the cache update does nothing.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            final long actId = data.getLongExtra("entityId", 0);
            final int pos = getPositionOfAct(actId);
            if (mWorkHandler == null) {
                return;
            }
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The bean is read on the worker thread, put into the cache at the row's
                    // position, and then all rows are rebuilt from the cache.
                    ActActivityBean bean = actMgr.findActivityById(actId);
                    // 确保成员已加载
                    bean.getMembers();
                    replaceQueryActItem(bean, pos);
                    loadDataFromCache();
                }
            });
        }
    }

    /**
     *    清空用户本次进入本界面前,已选中的标签, 参见: member_status
     */
    public void cleanTagsOfUser(byte category) {
        // Does nothing after onDestroy has cleared userMgr; both results of the call are ignored.
        if(userMgr != null) {
            userMgr.cleanTagsOfUser(gCurrUserId, category, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                }

                @Override
                public void onError(VolleyError volleyError) {
                }
            });
        }
    }

}
