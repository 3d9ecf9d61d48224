/*
 * Shows the current user's orders in a pull-to-refresh list, filled from stored orders and from
 * paged server fetches. Local loads run on a private HandlerThread: they read and filter the
 * orders, sync any missing activities and build row models, then post to the host activity's
 * handler, where the shared list mFrgmtDataList is replaced, sorted and handed to the adapter. A
 * server refresh fetches page 1 and, on a paged response, rebuilds the list from local storage.
 * Scrolling to the end appends a null placeholder row and fetches the next page, whose rows are
 * merged by order number. Refreshes are throttled by two timestamps, an EventBus order event only
 * flags the next refresh to reload locally, and the host must be an OrderListActivity that
 * supplies the managers, user id, handler and first-load flag.
 */
package com.privatro.weact.functions.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.common.base.ResultPageRetCode;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.functions.WEAActOrderHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.OrderListRecyclerAdapter;
import com.privatro.weact.functions.bo.ActOrderInfoModel;
import com.privatro.weact.functions.event.WEAOrderBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.functions.ui.activity.OrderDetailActivity;
import com.privatro.weact.functions.ui.activity.OrderListActivity;
import com.privatro.weact.functions.ui.activity.OrderTicketShowActivity;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 订单列表界面
 */
public class OrderListFragment extends LazyLoadFragment implements
        OnRecyclerAdapterClickListenerInf {

    private static final String TAG = OrderListFragment.class.getSimpleName();

    /**
     * Tab label and index; newInstance sets them, and onCreate restores them from the state bundle
     * under the same keys that onSaveInstanceState writes.
     */
    private String mContent = "";
    private int mPosition = 0;
    private TextView tvEmptyView;

    private OrderListRecyclerAdapter mAdapter;
    private WrapperRecyclerView mActListRCV;
    private WEASwipeRefreshLayout swipeContainer;

    private OrderListActivity thisActivity;

    /**
     * Handler on mWorkThread; onDestroy sets it to null, and every worker post checks for null
     * first, so work requested after destruction is dropped.
     */
    private Handler mWorkHandler;

    private HandlerThread mWorkThread;

    private ProgressDialog mProgress = null;
    private ActivityMgrIntf mActMgr;
    private OrderMgrIntf mOrderMgr;

    /**
     * The list the adapter was built with and is given back on each setDataList; a trailing null
     * entry marks a load-more in progress, and onDestroy sets the field to null.
     */
    private List<ActOrderInfoModel> mFrgmtDataList;
    private List<ActOrderInfoModel> mDataListCache;
    /**
     * True once the server reports the last page; load-more then only shows the bottom hint, and a
     * local reload appends a "bottom" row.
     */
    private boolean mBeGotToBottom;
    /**
     * Last page number the server returned for a load-more; starts at 1 when the view is first
     * inflated and is the floor for the next requested page.
     */
    private int mNowPage;
    private String mEmptyHint;
    /**
     * Time of the last accepted swipe refresh; 0 means none yet, so the first refresh is never
     * throttled.
     */
    private long mRefreshMills = 0;
    /**
     * Time of the last server refresh started by refreshFragment; onCreate resets it to 0.
     */
    private long lastTimeMill;
    /**
     * Set by an order event; the next refreshFragment reloads from local storage instead of the
     * server and clears it.
     */
    private boolean needRefreshing = false;
    /**
     * Order id to bring into view after the next local reload; 0 means none.
     */
    private long mOrderIdToScroll;


    /**
     * 在新建实例时，设置的需要传递的参数
     *
     * @param content
     * @param position
     * @return OrderListFragment
     */
    public static OrderListFragment newInstance(String content, int position) {
        Log.d(TAG, "newInstance: content:" + content);
        // The fields are set directly as well as in the arguments bundle, because onCreate
        // restores them only from savedInstanceState; a fresh instance keeps these values.
        OrderListFragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("OrderListFragment:Content", content);
        bundle.putInt("OrderListFragment:Position", position);
        fragment.setArguments(bundle);
        fragment.mContent = content;
        fragment.mPosition = position;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: - " + mContent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is null on first creation, so the values set by newInstance stay;
        // after a recreation they come from onSaveInstanceState.
        if (savedInstanceState != null) {
            // recover values
            if (savedInstanceState
                    .containsKey("OrderListFragment:Content")) {
                String tmpStr = savedInstanceState
                        .getString("OrderListFragment:Content");
                if (tmpStr != null) {
                    mContent = tmpStr;
                }

            }

            if (savedInstanceState
                    .containsKey("OrderListFragment:Position")) {
                int tmpPos = savedInstanceState
                        .getInt("OrderListFragment:Position");
                mPosition = tmpPos;
            }
        }
        Log.d(TAG, "onCreate: getArguments() - " + mContent + " pos:"
                + mPosition);
        lastTimeMill = 0;
        mOrderIdToScroll = 0;
        // The host must be an OrderListActivity, or this cast throws ClassCastException; the
        // fragment reads the user id, handler, managers and load flags from it.
        thisActivity = (OrderListActivity) getActivity();
        mProgress = new ProgressDialog(thisActivity);
        // Each fragment instance gets its own worker thread, which onDestroy quits; local reads
        // and row building run on it instead of the UI thread.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        // Managers come from the host unless already set; loadDataLocally falls back to a new
        // OrderMgrImpl if mOrderMgr is still null.
        if (mActMgr == null) {
            mActMgr = thisActivity.getActMgr();
        }

        if (mOrderMgr == null) {
            mOrderMgr = thisActivity.getOrderMgr();
        }

        // Position 0 shows the string resource and any other position a fixed message; initView
        // copies this hint into the empty view.
        mEmptyHint = thisActivity.getResources().getString(
                R.string.noOrderText);
        if (mPosition != 0) {
            mEmptyHint = "目前还没有您要找的订单";
        }

        // The list must exist before onCreateView, where initView builds the adapter on it.
        initData();

        // Paired with unregister in onDestroy; from here on onWEAOrderEvent receives order events.
        EventBus.getDefault().register(this);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
        outState.putString("OrderListFragment:Content",
                mContent);
        outState.putInt("OrderListFragment:Position", mPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");

        // With no container there is nothing to attach to, so no view is built and no listeners
        // are set.
        if (container == null) {
            return null;
        }

        initView(inflater, container);

        mbViewCreated = true;

        initListener();


        return mFrgmtView;
    }

    private void initData() {
        mDataListCache = new ArrayList<>();
        mFrgmtDataList = new ArrayList<>();


    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container) {
        // The view is inflated only once; later calls reuse mFrgmtView with its adapter and list,
        // and mNowPage is reset to 1 only here.
        if (mFrgmtView == null) {
            mNowPage = 1;
            mFrgmtView = inflater.inflate(
                    R.layout.mine_order_list_pager, container, false);
            mActListRCV = (WrapperRecyclerView) mFrgmtView
                    .findViewById(R.id.mine_order_list_recycler_view);

            mActListRCV.setHasFixedSize(true);
            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(
                    thisActivity, WrapContentLinearLayoutManager.VERTICAL, false);
            mActListRCV.setLayoutManager(layoutManager);

            // The adapter gets the same list object that later code changes in place and passes
            // back through setDataList; this fragment receives the row click callbacks below.
            mAdapter = new OrderListRecyclerAdapter(
                    thisActivity, mFrgmtDataList,
                    new WeakReference<>(mActListRCV), this);


            mActListRCV.setAdapter(mAdapter);

            tvEmptyView = (TextView) mFrgmtView.findViewById(R.id.empty_view);
            tvEmptyView.setText(mEmptyHint);

            swipeContainer = (WEASwipeRefreshLayout) mFrgmtView
                    .findViewById(R.id.swipeContainer);
            swipeContainer.setColorSchemeResources(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }

        // A reused view may still be attached to the container it was returned to before, and an
        // Android View can have only one parent, so it is removed before onCreateView returns it
        // again.
        ViewGroup viewGroup = (ViewGroup) mFrgmtView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(mFrgmtView);
        }
    }

    /**
     * Kept in a field so refreshFragment can start the same refresh by calling onRefresh directly.
     */
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;

    @Override
    public void initListener() {

        Log.d(TAG,
                "initListener: swipeContainer is null:"
                        + (swipeContainer == null));
        if (swipeContainer != null) {
            swipeOnRefreshListener =
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            Log.d(TAG, "onRefresh: swipeContainer");
                            long currMills = System.currentTimeMillis();
                            // A refresh within 2000 ms of the last accepted one only stops the
                            // spinner; e.g. pulls at 10,000 ms and 11,500 ms start one sync, and
                            // the second just hides the indicator.
                            if (mRefreshMills > 0
                                    && (currMills - mRefreshMills) <= 2000) {
                                Log.d(TAG, "onRefresh: too often, wait 5s again");
                                if (swipeContainer != null) {
                                    terminateRefreshing(swipeContainer);
                                }
                            } else {
                                mRefreshMills = currMills;
                                // Until a paged server response clears mFirstLoad, a refresh asks
                                // for 100 rows; after that it asks for 50 rows and sends
                                // confirmRefresh on each paged response.
                                boolean bRefresh = !thisActivity.mFirstLoad;
                                syncOrdersFromServer(bRefresh,
                                        thisActivity.gCurrUserId);
                            }

                        }
                    };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }

        // Load-more adds a null placeholder row, fetches the next page and removes the placeholder
        // when the callback reports back.
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (mBeGotToBottom) {
                    MsgUtil.showToast(
                            thisActivity,
                            getString(R.string.wea_list_bottom_hint));
                    return;
                }

                // 判断最后一个元素是否为null,如果不是就表示未在加载更多，可以添加进行下次加载
                if (mFrgmtDataList.get(mFrgmtDataList.size() - 1) == null) {
                    Log.d(TAG,
                            "onLoadMore: has been on more loading, not try again");
                    return;
                }

                // Both runnables go through the host handler, so the placeholder is in the list
                // before the delayed fetch reads its size 150 ms later.
                thisActivity.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mFrgmtDataList.add(null);
                        mAdapter.setDataList(mFrgmtDataList);
                    }
                });
                thisActivity.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mFrgmtDataList == null) {
                            return;
                        }
                        // startPos is the placeholder's index, which equals the number of real
                        // rows; e.g. 100 rows plus the null give 100, which
                        // loadMoreOrdersFromServer turns into page 2.
                        int startPos = 0;
                        if (!mFrgmtDataList.isEmpty()) {
                            startPos = mFrgmtDataList.size() - 1;
                        }

                        Log.d(TAG, "run: syncActivitiesFromServer here ...");
                        loadMoreOrdersFromServer(startPos,
                                100, thisActivity.gCurrUserId,
                                new WEACallbackListener() {
                                    @Override
                                    public void onFinish(Object response) {
                                        // 更新完成
                                        mAdapter.setLoaded();
                                        // Only the String-response path of
                                        // loadMoreOrdersFromServer reports "ok0". An error or the
                                        // bottom reports "ok", and the paged path null, which only
                                        // drop the placeholder.
                                        if ("ok0".equals(response)
                                                && mFrgmtDataList.get(mFrgmtDataList.size() - 1) == null) {
                                            // 没有更新数据
                                            int moreItemPos = mFrgmtDataList
                                                    .size() - 1;
                                            // With the placeholder gone, the remaining rows are
                                            // re-sorted before the adapter gets them, and the
                                            // toast reports that every order is loaded.
                                            mFrgmtDataList.remove(moreItemPos);
                                            WEAActOrderHelper.getInstance()
                                                    .multiSortOrderItemsV2(mFrgmtDataList);
                                            mAdapter.setDataList(mFrgmtDataList);

                                            MsgUtil.showToast(thisActivity,
                                                    "已全部加载");
                                        } else if (("ok".equals(response) || response == null) && mFrgmtDataList != null
                                                && !mFrgmtDataList.isEmpty()
                                                && mFrgmtDataList.get(mFrgmtDataList.size() - 1) == null) {
                                            mFrgmtDataList.remove(mFrgmtDataList.size() - 1);
                                            mAdapter.setDataList(mFrgmtDataList);
                                        }
                                    }

                                    // loadMoreOrdersFromServer reports failures through
                                    // onFinish("ok") and never calls onError, so nothing is
                                    // handled here.
                                    @Override
                                    public void onError(VolleyError error) {
                                    }
                                });
                    }
                }, 150);

            }

        });

    }

    /**
     * refreshFragment only starts asynchronous work, so the inherited completion flag is set
     * before any data arrives.
     */
    @Override
    public void loadData() {
        refreshFragment();
        mbLoadDataCompleted = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
    }

    public void refreshFragment() {
        Log.d(TAG, "refreshFragment: ");
        long currMills = System.currentTimeMillis();
        // On the host's first load the stored orders are shown at once, while the server refresh
        // below may still run.
        if (thisActivity.mFirstLoad) {
            loadDataLocally();
        }

        // An order event since the last refresh makes this a local reload only; no server call and
        // no update of lastTimeMill happen on this path.
        if (needRefreshing) {
            loadDataLocally();
            needRefreshing = false;
        } else if ((currMills - lastTimeMill) / 1000 >= 2) {
            lastTimeMill = currMills;
            needRefreshing = false;
            // setRefreshing(true) shows the spinner but does not call the listener, so onRefresh
            // is invoked directly to start the sync; its own 2000 ms check still applies.
            thisActivity.getHandler().postDelayed(new Runnable() {
                                                      @Override
                                                      public void run() {

                                                          swipeContainer
                                                                  .setRefreshing(true);
                                                          swipeOnRefreshListener
                                                                  .onRefresh();
                                                      }
                                                  },
                    100);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Quitting the looper and clearing mWorkHandler turn later worker posts into no-ops, since
        // each post checks the handler for null.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
        if (mProgress != null) {
            mProgress.cancel();
        }
        // The list and view references are dropped; initView inflates a new view whenever
        // mFrgmtView is null.
        mFrgmtDataList = null;
        mFrgmtView = null;

        EventBus.getDefault().unregister(this);
    }

    public void loadDataLocally() {
        loadDataLocally(null);
    }

    public void loadDataLocally(final WEACallbackListener callBackListener) {
        Log.d(TAG, "loadDataFromCache with callback is called");
        if (mOrderMgr == null) {
            mOrderMgr = new OrderMgrImpl();
        }
        // Without the worker nothing is loaded, and the callback is never called.
        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Unlike the server fetches, this call passes no page info and no callback,
                    // and uses the list it returns.
                    List<ActOrderBean> acts = mOrderMgr
                            .fetchAllOrdersByOper(thisActivity.gCurrUserId,
                                    (byte) 0, true, false,
                                    null, null);
                    final List<ActOrderBean> mainActs = WEAActOrderHelper
                            .getInstance().filterMainOrderDataList(acts);
                    // With no main orders, the empty view is shown and the list is cleared on the
                    // UI thread; the callback gets "ok" right after these posts are queued, before
                    // they run.
                    if (mainActs == null || mainActs.size() == 0) {
                        showOrHideEmptyView(true);

                        // The list is changed and handed to the adapter on the UI thread.
                        thisActivity.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (mFrgmtDataList == null) {
                                    mFrgmtDataList = new ArrayList<>();
                                } else {
                                    mFrgmtDataList.clear();
                                }

                                WEAActOrderHelper.getInstance()
                                        .multiSortOrderItemsV2(mFrgmtDataList);
                                mAdapter.setDataList(mFrgmtDataList);
                            }
                        });

                        if (callBackListener != null) {
                            callBackListener.onFinish("ok");
                        }
                        return;
                    }

                    // Order rows need their activities, so ids not found locally are collected,
                    // de-duplicated through the set and joined for one sync call before the rows
                    // are built.
                    List<String> actsLost = WEAActOrderHelper.getInstance()
                            .filterActsNotFoundInOrders(mainActs);
                    if (!StringUtils.isNullOrEmpty(actsLost)) {
                        Set<String> temp = new HashSet<>(actsLost.size());
                        temp.addAll(actsLost);

                        String actIds = StringUtils
                                .outFormatStringFromSet(temp);
                        mActMgr.syncActivitiesByActIds(
                                thisActivity.gCurrUserId, actIds,
                                new WEACallbackListener() {
                                    @Override
                                    public void onFinish(Object response) {
                                        fillAndDisplayDatas(mainActs,
                                                callBackListener);
                                    }

                                    // On a sync error the list keeps its current rows, and
                                    // callBackListener is not called.
                                    @Override
                                    public void onError(VolleyError error) {
                                        Log.e(TAG,
                                                "onError: "
                                                        + error.getLocalizedMessage());
                                        MsgUtil.showToast(thisActivity,
                                                "数据同步失败："
                                                        + error.getLocalizedMessage());
                                    }
                                });
                    } else {
                        fillAndDisplayDatas(mainActs, callBackListener);
                    }
                }
            });
        }
    }

    /**
     * Builds row models on the calling thread, either the worker or the sync callback, shows the
     * list instead of the empty view and posts the replacement of mFrgmtDataList to the UI thread.
     * The input is passed through filterMainOrderDataList again. The callback gets "ok" as soon as
     * the post is queued, before the adapter sees the new rows.
     */
    private void fillAndDisplayDatas(List<ActOrderBean> acts,
                                     final WEACallbackListener callBackListener) {
        List<ActOrderBean> tempActs = WEAActOrderHelper.getInstance()
                .filterMainOrderDataList(acts);
        final List<ActOrderInfoModel> tempDataList = WEAActOrderHelper.getInstance()
                .fillOrderInfoDataList(tempActs);
        showOrHideEmptyView(false);

        thisActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mFrgmtDataList == null) {
                    mFrgmtDataList = new ArrayList<>();
                } else {
                    mFrgmtDataList.clear();
                }
                // The list is cleared and refilled in place because the adapter holds this same
                // object.
                mFrgmtDataList.addAll(tempDataList);
                WEAActOrderHelper.getInstance().multiSortOrderItemsV2(mFrgmtDataList);

                // At the last page, a row with the "bottom" marker and order id 0 closes the list.
                if (mBeGotToBottom) {
                    ActOrderInfoModel btModel = new ActOrderInfoModel("bottom", 0L);
                    mFrgmtDataList.add(btModel);
                }
                mAdapter.setDataList(mFrgmtDataList);

                // A server page that replaced a pending placeholder leaves mOrderIdToScroll set;
                // the view scrolls to that order once and clears it, and position 0 is used if the
                // order is not found.
                if (mOrderIdToScroll > 0) {
                    int pos = getPosFromDataListWithObjId(mOrderIdToScroll);
                    mActListRCV.getLayoutManager().scrollToPosition(pos);
                    mOrderIdToScroll = 0;
                }
            }
        });

        if (callBackListener != null) {
            callBackListener.onFinish("ok");
        }
    }

    /**
     * Fetches page 1 and handles two response kinds: for a String "ok" it shows the empty view or
     * re-sorts the current rows, and for a ResultPageRetCode it records whether this is the last
     * page and triggers a local reload. A refresh asks for 50 rows and sends confirmRefresh;
     * otherwise it asks for 100 and marks the data category as synchronized. The synchronized
     * modifier serializes only the calls that start requests, not their callbacks.
     */
    public synchronized void syncOrdersFromServer(final boolean bRefresh,
                                                  final long userId) {


        HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();

        pageInfo.put("nowPage", 1);
        if (bRefresh) {
            pageInfo.put("pageSize", 50);
        } else {
            pageInfo.put("pageSize", 100);
        }

        // The dialog is shown only when the swipe spinner is not, so one indicator is visible;
        // onFinish and onError test the spinner before terminateRefreshing clears it, which
        // matches this choice.
        if (!swipeContainer.isRefreshing()) {
            MsgUtil.showProgress("努力加载中...", mProgress);
        }
        mOrderMgr.fetchAllOrdersByOper(userId,
                (byte) 0, false, bRefresh, pageInfo, new WEACallbackListener() {
                    @Override
                    public void onFinish(final Object response) {

                        if (!swipeContainer.isRefreshing()) {
                            MsgUtil.stopProgress(mProgress);
                        }

                        if (swipeContainer != null) {
                            terminateRefreshing(swipeContainer);
                        }


                        if (response instanceof String) {
                            if (response.equals("ok")) {
                                // With no rows on screen, the empty view is shown and the list is
                                // rebuilt from storage only if stored orders exist.
                                if (mFrgmtDataList == null || mFrgmtDataList.size() == 0) {
                                    showOrHideEmptyView(true);
                                    if (mOrderMgr.countOfActOrdersLocally(userId) > 0) {
                                        loadDataLocally();
                                    }
                                } else {
                                    thisActivity.getHandler().post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    WEAActOrderHelper
                                                            .getInstance()
                                                            .multiSortOrderItemsV2(
                                                                    mFrgmtDataList);
                                                    mAdapter.setDataList(mFrgmtDataList);
                                                }
                                            });
                                }


                            }
                        } else if (response instanceof ResultPageRetCode) {

                            // The page is handled on the worker thread and skipped once the
                            // fragment is destroyed, while mFirstLoad below is still cleared.
                            if (mWorkHandler != null) {
                                mWorkHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ResultPageRetCode retCode = (ResultPageRetCode) response;
                                        WEAPageInfo pageInfo = retCode.getPage();
                                        if (pageInfo != null) {
                                            mBeGotToBottom = pageInfo.isLastPage();
                                        }
                                        Object retObj = retCode.getObject();
                                        if (retObj != null
                                                && retObj instanceof List<?>) {

                                            // A pending load-more placeholder is removed and the
                                            // last real order id is kept, so a reload that fills
                                            // the list scrolls to where the user was.
                                            if (mFrgmtDataList != null
                                                    && mFrgmtDataList.size() > 0
                                                    && mFrgmtDataList
                                                    .get(mFrgmtDataList
                                                            .size() - 1) == null) {
                                                int itemPosToModify = mFrgmtDataList
                                                        .size() - 1;
                                                mFrgmtDataList
                                                        .remove(itemPosToModify);

                                                int orderSize = mFrgmtDataList.size();
                                                mOrderIdToScroll = 0;
                                                if (orderSize > 0) {
                                                    ActOrderInfoModel actModel = mFrgmtDataList
                                                            .get(mFrgmtDataList
                                                                    .size() - 1);
                                                    if (actModel != null) {
                                                        mOrderIdToScroll = actModel.getOrderId();
                                                    }
                                                }
                                            }
                                            // The returned list itself is not read; its presence
                                            // triggers a rebuild from local storage.
                                            loadDataLocally();
                                        }

                                        //refresh of acts
                                        if (bRefresh) {
                                            Map<String, String> infos = new HashMap<>();
                                            infos.put("userId", thisActivity.gCurrUserId + "");
                                            // The code and user id go out through confirmRefresh,
                                            // and its outcome is only logged.
                                            mActMgr.confirmRefresh("100106", infos, new WEACallbackListener() {
                                                @Override
                                                public void onFinish(Object response) {
                                                    Log.d(TAG, "onFinish: confirmRefresh - kSyncActs"
                                                    );
                                                }

                                                @Override
                                                public void onError(VolleyError error) {
                                                    Log.e(TAG, "onError: confirmRefresh - kSyncActs,"
                                                            + error.getMessage());
                                                }
                                            });

                                        }
                                    }
                                });

                                // Cleared on each paged response, so later swipes pass bRefresh
                                // true and fetch 50-row pages.
                                thisActivity.mFirstLoad = false;
                                if (!bRefresh) {
                                    // For a fetch that is not a refresh, the synchronized mark for
                                    // this data category is saved; once it is set, later fetches
                                    // skip the write.
                                    byte dataCategory = 30;
                                    if (!WEAActivityHelper.getInstance()
                                            .isDataSynchronized(
                                                    dataCategory)) {
                                        WEAActivityHelper
                                                .getInstance()
                                                .saveDataSynchronized(
                                                        dataCategory, true);
                                    }
                                }
                            }
                        }
                    }

                    // On failure only the indicators are cleared; rows, mFirstLoad and
                    // mBeGotToBottom stay as they were.
                    @Override
                    public void onError(VolleyError error) {
                        if (!swipeContainer.isRefreshing()) {
                            MsgUtil.stopProgress(mProgress);
                        }

                        if (swipeContainer != null) {
                            terminateRefreshing(swipeContainer);
                        }

                    }
                });
    }

    /**
     * Merges a fetched page into toList. Empty input or a page with no main orders reports null at
     * once. Missing activities are synced first, then fillMoreDatas builds and merges the rows. On
     * a sync error the callback is not called, and a null result tells the load-more caller not to
     * re-sort.
     */
    private void updateDataItems(final List<ActOrderInfoModel> toList,
                                 final List<ActOrderBean> fromList, final WEACallbackListener callBack) {
        if (fromList == null || fromList.size() == 0) {
            if (callBack != null) {
                callBack.onFinish(null);
            }
            return;
        }

        final List<ActOrderBean> mainActs = WEAActOrderHelper
                .getInstance().filterMainOrderDataList(fromList);

        if (mainActs == null || mainActs.size() == 0) {
            if (callBack != null) {
                callBack.onFinish(null);
            }
            return;
        }

        List<String> actsLost = WEAActOrderHelper.getInstance()
                .filterActsNotFoundInOrders(mainActs);

        if (!StringUtils.isNullOrEmpty(actsLost)) {
            Set<String> temp = new HashSet<>(actsLost.size());
            temp.addAll(actsLost);

            String actIds = StringUtils.outFormatStringFromSet(temp);
            mActMgr.syncActivitiesByActIds(thisActivity.gCurrUserId,
                    actIds, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {
                            fillMoreDatas(toList, mainActs, callBack);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            Log.e(TAG, "onError: "
                                    + error.getLocalizedMessage());
                            MsgUtil.showToast(thisActivity,
                                    "数据同步失败："
                                            + error.getLocalizedMessage());
                        }
                    });
        } else {
            fillMoreDatas(toList, mainActs, callBack);
        }


    }

    /**
     * Builds row models on the worker and merges them into toList on the UI thread. An empty
     * target takes every row. Otherwise each old row with the same order number as a new one is
     * removed before the new rows are appended, so a fetched order replaces its older copy. The
     * callback receives "ok" after the merge, or null when no rows were built; the caller's sort
     * restores the order.
     */
    private void fillMoreDatas(final List<ActOrderInfoModel> toList,
                               final List<ActOrderBean> acts,
                               final WEACallbackListener callBackListener) {
        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    final List<ActOrderInfoModel> tempDataList
                            = WEAActOrderHelper.getInstance().fillOrderInfoDataList(acts);
                    showOrHideEmptyView(false);
                    if (tempDataList == null || tempDataList.size() == 0) {
                        if (callBackListener != null) {
                            callBackListener.onFinish(null);
                        }
                        return;
                    }

                    // The rows are merged on the UI thread, where the adapter reads the list.
                    thisActivity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                    if (toList.size() == 0) {
                        toList.addAll(tempDataList);

                        if (callBackListener != null) {
                            callBackListener.onFinish("ok");
                        }

                        return;
                    }

                    int tempListSize = tempDataList.size();
                    for (int i = 0; i < tempListSize; ++i) {
                        ActOrderInfoModel newItem = tempDataList.get(i);
                        if (newItem == null) {
                            continue;
                        }

                        // Scanning backwards keeps unvisited indices valid after a removal, and
                        // null placeholders are skipped; e.g. toList [A, B, C] and new [B2, D],
                        // with B2 sharing B's order number, give [A, C] here and [A, C, B2, D]
                        // after addAll.
                        for (int j = toList.size() - 1; j >= 0; --j) {

                            ActOrderInfoModel oldItem = toList.get(j);
                            if (oldItem == null) {
                                continue;
                            }

                            if (oldItem.getOrderNo().equals(newItem.getOrderNo())) {
                                toList.remove(j);
                            }
                        }
                    }
                    toList.addAll(tempDataList);
                    if (callBackListener != null) {
                        callBackListener.onFinish("ok");
                    }
                        }
                    });
                }
            });
        }
    }

    /**
     * Fetches the page after the highest one seen, unless the last page was already reached, in
     * which case it shows the all-loaded toast and reports "ok". A paged response updates
     * mNowPage, mBeGotToBottom and the host's data-changed flag, then merges its list into
     * mFrgmtDataList and re-sorts it.
     */
    public synchronized void loadMoreOrdersFromServer(final int startPos,
                                                      final int pageSize, final long userId, final WEACallbackListener moreBackListener) {
        // The page is derived from the row count and raised above mNowPage when needed; e.g.
        // startPos 100 and pageSize 100 give 101/100+1 = 2, while startPos 30 gives 31/100+1 = 1,
        // which becomes 2 with mNowPage 1.
        int judgePage = (startPos + 1) / pageSize + 1;
        if (!mBeGotToBottom) {

            if (judgePage <= mNowPage) {
                judgePage = mNowPage + 1;
            }
            HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();

            pageInfo.put("nowPage", judgePage);
            pageInfo.put("pageSize", pageSize);

            mOrderMgr.fetchAllOrdersByOper(userId,
                    (byte) 0, false, false, pageInfo, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {
                            Log.d(TAG, "onFinish: load more, response:" + response);
                            if (swipeContainer != null) {
                                terminateRefreshing(swipeContainer);
                            }

                            if (response instanceof String) {
                                if (response.equals("ok")) {
                                    if (mFrgmtDataList == null || mFrgmtDataList.size() == 0) {
                                        showOrHideEmptyView(true);
                                    }
                                }
                                if (moreBackListener != null) {
                                    moreBackListener.onFinish("ok0");
                                }
                            } else if (response instanceof ResultPageRetCode) {
                                ResultPageRetCode retCode = (ResultPageRetCode) response;
                                WEAPageInfo pageInfo = retCode.getPage();
                                if (pageInfo != null) {
                                    thisActivity.mbDataChanged = true;
                                    mBeGotToBottom = pageInfo.isLastPage();
                                    mNowPage = pageInfo.getCurrentPage();

                                    Log.d(TAG,
                                            "parseResponse, currPage:"
                                                    + pageInfo.getCurrentPage()
                                                    + " total:"
                                                    + pageInfo.gettotalCount()
                                                    + " currPageSize:"
                                                    + pageInfo.getNowPagesize());

                                    Log.d(TAG,
                                            "parseResponse: isLastPage:"
                                                    + mBeGotToBottom);

                                }

                                Object retObj = retCode.getObject();
                                if (retObj != null
                                        && retObj instanceof List<?>) {
                                    List<ActOrderBean> tempDataList = (List<ActOrderBean>) retObj;
                                    updateDataItems(mFrgmtDataList, tempDataList, new WEACallbackListener() {
                                        @Override
                                        public void onFinish(Object response) {
                                            // Only a non-null result, meaning rows were merged,
                                            // triggers the re-sort and adapter update on the UI
                                            // thread.
                                            if (response != null && thisActivity.getHandler() != null) {
                                                thisActivity.getHandler().post(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (mAdapter != null) {
                                                                    WEAActOrderHelper
                                                                            .getInstance()
                                                                            .multiSortOrderItemsV2(
                                                                                    mFrgmtDataList);
                                                                    mAdapter.setDataList(mFrgmtDataList);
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
                            }
                            // This runs after either branch, so a String response reaches the
                            // caller twice: first "ok0", then null. The caller drops the
                            // placeholder on either, and shows the bottom hint only on "ok0".
                            if (moreBackListener != null) {
                                moreBackListener.onFinish(null);
                            }

                        }

                        @Override
                        public void onError(VolleyError error) {
                            if (swipeContainer != null) {
                                terminateRefreshing(swipeContainer);
                            }
                            Log.d(TAG,
                                    "onError: 获取列表失败," + error.getMessage());

                            if (moreBackListener != null) {
                                // "ok" is not "ok0", so on this path the load-more caller drops
                                // the placeholder without the 已全部加载 toast.
                                moreBackListener.onFinish("ok");
                            }

                        }
                    });

        } else {
            MsgUtil.showToast(thisActivity, "已全部加载");
            if (moreBackListener != null) {
                moreBackListener.onFinish("ok");
            }
        }
    }

    /**
     * Besides hiding the spinner, it drops the layout's drawing cache and clears any running
     * animation; a null layout is ignored.
     */
    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    /**
     * Callers run on worker or network callback threads, so the change is posted to the host's UI
     * handler; only one of the list and the empty view is visible at a time.
     */
    private void showOrHideEmptyView(final boolean show) {
        thisActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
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
        });
    }

    @Override
    public void onBrowseImages(List<String> imageUrls, int position) {

    }

    /**
     * Request code 1 ties this launch to the case 1 branch of onActivityResult, which refreshes
     * the list when the detail screen reports a change.
     */
    @Override
    public void onRecyclerItemClick(int position) {
        if (mFrgmtDataList != null) {
            int ordersCount = mFrgmtDataList.size();
            if (position < ordersCount) {
                ActOrderInfoModel actOrderInfoModel = mFrgmtDataList
                        .get(position);

                actOrderInfoModel.getStatus();
                Intent intent = new Intent();

                intent.putExtra("orderNo", actOrderInfoModel.getOrderNo());

                intent.setClass(thisActivity, OrderDetailActivity.class);

                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onNickNameClick(int position) {
        if (mFrgmtDataList != null) {
            int actCount = mFrgmtDataList.size();
            if (position < actCount) {
                ActOrderInfoModel actOrderInfoModel = mFrgmtDataList
                        .get(position);
                if (mProgress == null) {
                    mProgress = new ProgressDialog(thisActivity);
                }

                // The row's creator id and the friend status the helper reports go to the user
                // detail screen, which uses the progress dialog, recreated here if absent.
                long userId = actOrderInfoModel.getCreator();
                byte userStatus = WEAUserHelper.getInstance()
                        .isUserFriendByUserId(thisActivity.gCurrUserId, userId);
                WEAUserHelper.getInstance().showUserInfoDetail(thisActivity,
                        userId + "", userStatus, mProgress);

            }
        }
    }


    @Override
    public void onLikeOrMsgsClick(int orderPos, int position) {
    }

    @Override
    public void onSharedClick(int position) {

        if (mFrgmtDataList != null) {
            int actCount = mFrgmtDataList.size();
            if (position < actCount) {
                ActOrderInfoModel actOrderInfoModel = mFrgmtDataList
                        .get(position);

                Intent intent = new Intent();
                intent.putExtra("orderNo", actOrderInfoModel.getOrderNo());

                intent.setClass(thisActivity, OrderTicketShowActivity.class);
                // The ticket screen opens for the row's order number, and no result is expected
                // back.
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRemoveItemClick(int position) {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        OrderListActivity thisActivity = this.thisActivity;
        // Only an OK result for request code 1 matters. A change to the order or its ticket calls
        // refreshFragment, which keeps its two-second throttle and, if an order event set
        // needRefreshing meanwhile, reloads from local storage instead of the server.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String orderNo = data.getStringExtra("entityId");
                    getPositionWithOrderNo(orderNo);
                    boolean bUpdated = data
                            .getBooleanExtra("bUpdated", false);

                    boolean bTicketUpdated = data
                            .getBooleanExtra("bTicketUpdated", false);
                    if (bUpdated || bTicketUpdated) {
                        if (StringUtils.isNotNull(orderNo)) {
                            refreshFragment();
                        }
                    }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Linear search by order number that skips null placeholder rows; -1 means an empty list, a
     * null number or no match.
     */
    private int getPositionWithOrderNo(String orderNo) {
        if (mFrgmtDataList == null || mFrgmtDataList.size() == 0
                || StringUtils.isNull(orderNo)) {
            return -1;
        }

        int index = -1;
        int size = mFrgmtDataList.size();
        for (int i = 0; i < size; ++i) {
            ActOrderInfoModel model = mFrgmtDataList.get(i);
            if (model != null && model.getOrderNo().equals(orderNo)) {
                index = i;
                break;
            }

        }


        return index;
    }

    /**
     * Returns 0 for no id, an empty list or no match, so a failed lookup scrolls to the top.
     */
    private int getPosFromDataListWithObjId(final long orderId) {
        int pos = 0;
        if (orderId <= 0) {
            return pos;
        }
        if (mFrgmtDataList == null
                || mFrgmtDataList.size() == 0) {
            return pos;
        }

        int count = mFrgmtDataList.size();


        for (int i = 0; i < count; ++i) {
            ActOrderInfoModel obj = mFrgmtDataList.get(i);
            if (obj.getOrderId() == orderId) {
                pos = i;
                break;
            }
        }

        return pos;
    }


    /**
     * 订单事件：订单更新或申请退款后标记需要刷新
     */
    @Subscribe
    public void onWEAOrderEvent(WEAOrderBusEvent event) {

        if (event == null) {
            return;
        }

        // EventBus's default POSTING mode runs this on the poster's thread; only ticket or order
        // updates that carry an order number set the flag, and the reload waits for the next
        // refreshFragment.
        if (event.method == WEAOrderBusEvent.Method.TICKET_UPDATED
                || event.method == WEAOrderBusEvent.Method.ORDER_UPDATED) {
            if (event.orderNo != null) {
                needRefreshing = true;
            }
        }
    }

}
