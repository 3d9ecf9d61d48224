/*
 * Shows one tab of the current user's order list, filtered by order status according to the tab
 * index given to newInstance. loadData (called by the lazy-loading base) goes through
 * refreshFragment. That either fetches orders from the server with syncOrdersFromServer or
 * rebuilds the list from the local store with reLoadDataLocally. Local reads run on a private
 * HandlerThread, while list and view changes are posted to the host activity's handler. The shared
 * list mFrgmtDataList is the adapter's backing list and is nulled in onDestroy. The needRefreshing
 * flag is set by detail-screen results and EventBus order events, and onStart uses it to reload
 * the list. onAttach must run before onCreate, because onCreate reads the managers from the host
 * stored there.
 */
package com.privatro.weact.functions.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.common.base.IPredicate;
import com.privatro.weact.common.base.PredicateUtils;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also serves as the adapter's click listener: item clicks open the order detail with request code
 * 1, whose result can schedule a reload.
 */
public class OrderListFilterFragment extends LazyLoadFragment implements OnRecyclerAdapterClickListenerInf{
    private final static String TAG = OrderListFilterFragment.class.getSimpleName();
    /**
     * Tab label passed to newInstance; in this class it is only logged and carried through saved
     * state.
     */
    private String mContent = "";
    /**
     * Tab index that picks the status filter in filterBeanDataList: 0 all, 1 status 0, 2 status 3,
     * 3 refunded (4 or 10), 4 status 5 or 6, any other value all.
     */
    private int mPosition;
    private WEASwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;
    private ProgressDialog mProgress = null;
    private ActivityMgrIntf mActMgr;
    private OrderMgrIntf mOrderMgr;
    private WrapperRecyclerView mActListRCV;
    private OrderListRecyclerAdapter mAdapter;
    /**
     * Same instance the adapter was built with, so edits here change what the adapter shows; null
     * after onDestroy, which the posted runnables check.
     */
    private List<ActOrderInfoModel> mFrgmtDataList;
    private TextView tvEmptyView;
    private String mEmptyHint;
    /**
     * Set by onActivityResult or onWEAOrderEvent; onStart then calls refreshFragment, which clears
     * it and reloads locally.
     */
    private boolean needRefreshing = false;
    /**
     * Worker for local database reads; created in onCreate and quit in onDestroy, where the
     * handler is nulled so later callers skip posting.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    /**
     * Set from the server page's last-page flag, or to true after a local reload.
     */
    private boolean mBeGotToBottom;
    /**
     * Order id to scroll to after the next list fill; 0 means no scroll, and it is reset to 0 once
     * used.
     */
    private long mOrderIdToScroll;
    /**
     * Host cast in onAttach, so the fragment can only live in an OrderListActivity; its handler,
     * managers, user id and filter flag are all read from here.
     */
    private OrderListActivity thisActivity;

    /**
     * Puts the values both in the arguments bundle and directly in the fields; the bundle keys
     * match onSaveInstanceState so onCreate can restore them after recreation.
     */
    public static OrderListFilterFragment newInstance(String data, int position) {
        Log.d(TAG, "newInstance: content:"+data);
        OrderListFilterFragment f = new OrderListFilterFragment();
        Bundle args = new Bundle();
        args.putString("OrderListFilterFragment:Content", data);
        args.putInt("OrderListFilterFragment:Position", position);
        f.setArguments(args);
        f.mContent = data;
        f.mPosition = position;
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: - "+mContent);
        // A host of another type throws ClassCastException here.
        thisActivity = (OrderListActivity)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the fields were already set by newInstance; after a system recreation
        // they come only from this saved state.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("OrderListFilterFragment:Content")) {
                String content = savedInstanceState.getString(
                        "OrderListFilterFragment:Content");
                if (content != null) {
                    mContent = content;
                }
            }
            if (savedInstanceState.containsKey("OrderListFilterFragment:Position")) {
                mPosition = savedInstanceState.getInt(
                        "OrderListFilterFragment:Position");
            }
        }
        Log.d(TAG, "onCreate: getArguments() - " + mContent + " pos:"+mPosition);

        // The worker looper must be running before mWorkHandler is built on it; reLoadDataLocally
        // and syncOrdersFromServer post their heavy work here.
        mOrderIdToScroll = 0;
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        // Managers come from the host, which relies on thisActivity having been set in onAttach.
        if (mActMgr == null)
            mActMgr = thisActivity.getActMgr();
        if (mOrderMgr == null)
            mOrderMgr = thisActivity.getOrderMgr();
        if (mProgress == null)
            mProgress = new ProgressDialog(thisActivity);

        // Text shown in the empty view by showOrHideEmptyView.
        mEmptyHint = "\u76ee\u524d\u8fd8\u6ca1\u6709\u60a8\u8981\u627e\u7684\u8ba2\u5355";
        // Registered for order-change events until onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
        outState.putString("OrderListFilterFragment:Content", mContent);
        outState.putInt("OrderListFilterFragment:Position", mPosition);
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container) {
        // Inflates and wires the view only on the first call; later calls reuse the cached view,
        // so list data and adapter survive view recreation.
        if (mFrgmtView == null) {
            // The list is created together with the view and handed to the adapter, so both always
            // point at the same instance.
            mFrgmtDataList = new ArrayList<ActOrderInfoModel>();
            mFrgmtView = inflater.inflate(R.layout.mine_order_list_pager, container, false);

            mActListRCV = (WrapperRecyclerView)mFrgmtView.findViewById(R.id.mine_order_list_recycler_view);
            mActListRCV.setHasFixedSize(true);

            LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(thisActivity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mActListRCV.setLayoutManager(linearLayoutManager);

            mAdapter = new OrderListRecyclerAdapter(thisActivity, mFrgmtDataList,
                    new WeakReference<>(mActListRCV), this);
            mActListRCV.setAdapter(mAdapter);

            tvEmptyView = (TextView)mFrgmtView.findViewById(R.id.empty_view);

            // refreshing
            swipeContainer = (WEASwipeRefreshLayout)mFrgmtView.findViewById(R.id.swipeContainer);
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }

        // A cached view still attached to its old parent cannot be added to a new container, so it
        // is detached first.
        ViewGroup parent = (ViewGroup)mFrgmtView.getParent();
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }

    @Override
    public void initListener() {
        Log.d(TAG, "initListener: swipeContainer is null:"+(swipeContainer==null));
        if (swipeContainer != null) {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");
                    if (swipeContainer != null) {
                        terminateRefreshing(swipeContainer);
                    }
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }

        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mBeGotToBottom) {
                }
            }
        });
    }

    @Override
    public void loadData() {
        // The host's filter flag is consumed by one load, then reset so later loads start with
        // false.
        refreshFragment(thisActivity.mbFromFilter);

        thisActivity.mbFromFilter = false;
        mbLoadDataCompleted = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // Reloads when an order changed while another screen was in front, such as after returning
        // from the order detail.
        if (needRefreshing) {
            refreshFragment(false);
        }
    }

    /**
     * Category 30 holds the orders' sync flag. Example: on first open the flag is false and
     * needRefreshing is false, so orders come from the server with page size 100. After a detail
     * result set needRefreshing, the list reloads locally even if the flag is still false.
     */
    public void refreshFragment(boolean bFromFilter) {
        byte orderCategory = 30;
        boolean bSynced = WEAActivityHelper.getInstance().isDataSynchronized(orderCategory);

        if (!bSynced && !needRefreshing) {
            syncOrdersFromServer(false, thisActivity.gCurrUserId);
        } else {
            needRefreshing = false;
            loadDataLocally(true);
        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Quitting the looper ends the worker thread; nulling the handler makes later
        // reLoadDataLocally calls post nothing.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }

        super.onDestroy();
        if(mProgress != null)
            mProgress.cancel();
        // Pending main-thread runnables see null and return without touching the adapter.
        mFrgmtDataList = null;// release datas

        mFrgmtView= null;   // clean view
        EventBus.getDefault().unregister(this);
    }

    /**
     * With bReload false nothing happens. reLoadDataLocally only posts to the worker, so the
     * dialog is stopped as soon as the post returns, not when the data is shown.
     */
    public void loadDataLocally(boolean bReload) {
        if (bReload) {
            MsgUtil.showProgress("", mProgress);
            reLoadDataLocally();
            MsgUtil.stopProgress(mProgress);
            mBeGotToBottom = true;
        }
    }

    /**
     * Runs on the worker: reads all of the user's orders from the local store and keeps main
     * orders. It then checks that every activity those orders refer to exists locally. Missing
     * activities are synced first and the list is filled in that callback; otherwise it is filled
     * at once.
     */
    private void reLoadDataLocally() {
        Log.d(TAG, "loadDataFromCache with callback is called");
        // Fallback when the host supplied no order manager.
        if (mOrderMgr == null) {
            mOrderMgr = new OrderMgrImpl();
        }

        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<ActOrderBean> acts = mOrderMgr.fetchAllOrdersByOper(thisActivity.gCurrUserId,
                            (byte) 0, true, false, null, null);
                    final List<ActOrderBean> mainActs = WEAActOrderHelper.getInstance().filterMainOrderDataList(acts);
                    // With no main orders only the empty view is shown; mFrgmtDataList is left
                    // unchanged.
                    if(mainActs == null || mainActs.size() == 0) {
                        showOrHideEmptyView(true);
                    } else {
                        // judge if all the activities are exist in local db or not
                        List<String> actsLost = WEAActOrderHelper.getInstance().filterActsNotFoundInOrders(mainActs);
                        if (!StringUtils.isNullOrEmpty(actsLost)) {
                            // The set drops duplicate ids, so three orders of one activity request
                            // that activity once.
                            Set<String> temp = new HashSet<>(actsLost.size());
                            temp.addAll(actsLost);
                            String actIds = StringUtils.outFormatStringFromSet(temp);
                            mActMgr.syncActivitiesByActIds(thisActivity.gCurrUserId, actIds, new WEACallbackListener() {
                                @Override
                                public void onFinish(Object response) {
                                    fillAndDisplayDatas(mainActs, null);
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    Log.e(TAG, "onError: " + error.getLocalizedMessage());
                                    MsgUtil.showToast(thisActivity, "数据同步失败：" + error.getLocalizedMessage());
                                }
                            });
                        } else {
                            // fillAndDisplayDatas applies the main-order filter itself before
                            // building rows.
                            fillAndDisplayDatas(acts, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs on the calling thread, the worker or a network callback. Only the list and adapter
     * update and the empty-view toggle are posted to the main thread.
     */
    private void fillAndDisplayDatas(final List<ActOrderBean> acts, final WEACallbackListener callBackListener) {
        // Three stages: keep main orders, apply this tab's status filter, then build the view
        // models the adapter shows.
        List<ActOrderBean> tempActs = WEAActOrderHelper.getInstance().filterMainOrderDataList(acts);
        List<ActOrderBean> tempFilteredActs = filterBeanDataList(tempActs);
        final List<ActOrderInfoModel> tempDataList = WEAActOrderHelper.getInstance()
                .fillOrderInfoDataList(tempFilteredActs);

        // Hides the empty view first; the else branch posts a show afterwards, and since both run
        // in post order on the main thread the later one wins.
        showOrHideEmptyView(false);
        if (tempDataList != null && tempDataList.size() != 0) {
            // The list belongs to the adapter, so it is changed only on the main thread.
            thisActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mFrgmtDataList == null) {
                        return;
                    }
                    mFrgmtDataList.clear();
                    mFrgmtDataList.addAll(tempDataList);

                    // Sorting must happen before the footer model is appended so the footer stays
                    // the last row.
                    WEAActOrderHelper.getInstance().multiSortOrderItemsV2(mFrgmtDataList);
                    // bottom item of the list
                    ActOrderInfoModel btModel = new ActOrderInfoModel("bottom", 0L);
                    mFrgmtDataList.add(btModel);

                    mAdapter.setDataList(mFrgmtDataList);
                    // A remembered order not present in the list gives position 0, so the list
                    // scrolls to the top.
                    if (mOrderIdToScroll > 0) {
                        int pos = getPosFromDataListWithObjId(mOrderIdToScroll);
                        mActListRCV.getLayoutManager().scrollToPosition(pos);
                        mOrderIdToScroll = 0;
                    }
                }
            });

            // The callback reports "ok" right after posting, before the posted update has run.
            if (callBackListener != null)
                callBackListener.onFinish("ok");
        } else {
            // With no rows the shared list is emptied on the main thread and the empty view is
            // shown.
            thisActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mFrgmtDataList != null) {
                        mFrgmtDataList.clear();
                    }
                }
            });
            showOrHideEmptyView(true);
        }
    }

    /**
     * Returns a new list of the beans that match this tab, or null for null or empty input or when
     * nothing matches. Example: mPosition 2 with statuses [0, 3, 3] keeps the two beans with
     * status 3. Tab 3 with an order manager ignores beans and takes the refunded orders the
     * manager returns instead.
     */
    private List<ActOrderBean> filterBeanDataList(List<ActOrderBean> beans) {
        if (beans == null || beans.isEmpty()) {
            return null;
        }

        // Copied into final locals so the anonymous predicate can read them.
        final int typeSelected = mPosition, orderSize = beans.size();
        Collection<ActOrderBean> tempList = null;
        // Refunded orders are fetched separately only when a manager exists; without one, tab 3
        // falls back to the predicate's status 4 or 10 test.
        if (typeSelected == 3 && mOrderMgr != null) {
            final boolean bIncludeType = true;
            List<ActOrderBean> refundedBeans = mOrderMgr.fetchAllRefundedOrdersByUser(thisActivity.gCurrUserId,
                    bIncludeType, true, null);
            if (refundedBeans != null) {
                if (tempList == null) {
                    tempList = new ArrayList<>();
                }
                if (tempList != null) {
                    tempList.addAll(refundedBeans);
                }
            }
        } else {
            tempList = PredicateUtils.filter(beans, new IPredicate<ActOrderBean>() {
                @Override
                public boolean apply(ActOrderBean bean) {
                    boolean bFiltred = false;
                    if (typeSelected == 0) {
                        bFiltred = true;
                    } else if (typeSelected == 1) {
                        bFiltred = (bean.getStatus() == 0) ? true : bFiltred;
                    } else if (typeSelected == 2) {
                        bFiltred = (bean.getStatus() == 3) ? true : bFiltred;
                    } else if (typeSelected == 3) {
                        bFiltred = (bean.getStatus() == 4
                                || bean.getStatus() == 10) ? true : bFiltred;
                    } else if (typeSelected == 4) {
                        bFiltred = (bean.getStatus() == 5
                                || bean.getStatus() == 6) ? true : bFiltred;
                    } else {
                        bFiltred = true;
                    }
                    return bFiltred;
                }
            });
        }

        // A fresh ArrayList is built from whatever collection the filter or the refunded fetch
        // produced.
        List<ActOrderBean> newArrays = null;
        if (tempList != null && !tempList.isEmpty()) {
            newArrays = new ArrayList<>(tempList);
        }
        return newArrays;
    }


    /**
     * Requests page 1 of the user's orders, 50 per page for a refresh or 100 otherwise. A plain
     * "ok" string with an empty list shows the empty view and reloads locally if the store has
     * orders. A ResultPageRetCode is handled on the worker, which rebuilds the list from the local
     * store. A non-refresh fetch also marks category 30 as synced, so refreshFragment reads
     * locally next time.
     */
    public synchronized void syncOrdersFromServer(boolean bRefresh, final long userId) {
        HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();
        pageInfo.put("nowPage", 1);
        if (bRefresh) {
            pageInfo.put("pageSize", 50);
        } else {
            pageInfo.put("pageSize", 100);
        }

        // The progress dialog is skipped while the swipe spinner is already showing, so only one
        // indicator is visible.
        if (!swipeContainer.isRefreshing())
            MsgUtil.showProgress("\u594b\u529b\u52a0\u8f7d\u4e2d...", mProgress);
        mOrderMgr.fetchAllOrdersByOper(userId, (byte) 0,false,
                bRefresh, pageInfo, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        // Both indicators are stopped before the response is looked at, whatever
                        // it holds.
                        if (!swipeContainer.isRefreshing())
                            MsgUtil.stopProgress(mProgress);
                        if (swipeContainer != null) {
                            terminateRefreshing(swipeContainer);
                        }

                        if (response instanceof String) {
                            final String ok = "ok";
                            if (response.equals(ok)) {
                                if (mFrgmtDataList == null || mFrgmtDataList.size() == 0) {
                                    showOrHideEmptyView(true);
                                    if (mOrderMgr.countOfActOrdersLocally(userId) > 0) {
                                        loadDataLocally(true);
                                    }
                                }
                            }
                        } else if (response instanceof ResultPageRetCode) {
                            // Page handling and the local reload run on the worker, not on the
                            // callback's thread.
                            if (mWorkHandler != null) {
                                mWorkHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ResultPageRetCode retCode = (ResultPageRetCode)response;
                                        WEAPageInfo page = retCode.getPage();
                                        if (page != null) {
                                            mBeGotToBottom = page.isLastPage();
                                        }

                                        Object retObj = retCode.getObject();
                                        if (retObj != null) {
                                            if (retObj instanceof List) {
                                                List items = (List) retObj;
                                                // If the last row is a null footer, it is removed
                                                // and the last real order is remembered so the
                                                // rebuilt list scrolls back to it. Example: [A, B,
                                                // null] becomes [A, B] and mOrderIdToScroll becomes
                                                // B's order id.
                                                if (mFrgmtDataList != null && mFrgmtDataList.size() > 0) {
                                                    int pos = mFrgmtDataList.size() - 1;
                                                    if (mFrgmtDataList.get(pos) == null) {
                                                        // remove the null item(footer)
                                                        mFrgmtDataList.remove(pos);
                                                        pos = mFrgmtDataList.size();
                                                        mOrderIdToScroll = 0; // clean
                                                        if (pos > 0) {
                                                            ActOrderInfoModel model = mFrgmtDataList.get(mFrgmtDataList.size() - 1);
                                                            if (model != null) {
                                                                mOrderIdToScroll = model.getOrderId();
                                                            }
                                                        }
                                                    }
                                                }
                                                // The list is rebuilt from the local store, not from
                                                // items.
                                                reLoadDataLocally();   // update all the datas in to view
                                            }
                                        }
                                        // Only refresh requests send the server a confirmation;
                                        // its outcome is only logged.
                                        if (bRefresh) {
                                            // confirm the refresh to the server
                                            Map<String, String> infos = new HashMap<>();
                                            infos.put("userId", ""+thisActivity.gCurrUserId);
                                            mActMgr.confirmRefresh("100106", infos, new WEACallbackListener() {
                                                @Override
                                                public void onFinish(Object response) {
                                                    Log.d(TAG, "onFinish: confirmRefresh - kSyncActs");
                                                }

                                                @Override
                                                public void onError(VolleyError error) {
                                                    Log.e(TAG, "onError: confirmRefresh - kSyncActs,"+error.getMessage());
                                                }
                                            });
                                        }
                                    }
                                });

                                // Runs on the callback's thread right after the worker post is
                                // queued, not after the reload finishes.
                                if (!bRefresh) {
                                    byte orderCategory = 30;
                                    if (!WEAActivityHelper.getInstance().isDataSynchronized(orderCategory)) {
                                        WEAActivityHelper.getInstance().saveDataSynchronized(orderCategory, true);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On failure both indicators are stopped and nothing else is shown.
                        if (!swipeContainer.isRefreshing())
                            MsgUtil.stopProgress(mProgress);
                        if (swipeContainer != null) {
                            terminateRefreshing(swipeContainer);
                        }
                    }
                });
    }

    /**
     * Posts to the host's handler, so the worker and network callbacks can call it. Showing hides
     * the whole swipe container and shows the hint text; hiding does the reverse.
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
                    tvEmptyView.setText(mEmptyHint);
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
    public void onBrowseImages(List<String> imgUrls, int index) {
    }

    /**
     * Terminate refreshing for SwipeRefreshLayout
     * @param swipeContainer swipeRefreshLayout
     */
    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        // A null layout is ignored; otherwise the spinner stops and its cached drawing and
        // animation are cleared.
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    @Override
    public void onRecyclerItemClick(int position) {
        if (mFrgmtDataList != null) {
            int size = mFrgmtDataList.size();
            if (position < size) {
                ActOrderInfoModel model = mFrgmtDataList.get(position);
                model.getStatus();

                Intent intent = new Intent();
                intent.putExtra("orderNo", model.getOrderNo());
                intent.setClass(thisActivity, OrderDetailActivity.class);
                startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public void onNickNameClick(int position) {
        if (mFrgmtDataList != null) {
            int size = mFrgmtDataList.size();
            if (position < size) {
                ActOrderInfoModel model = mFrgmtDataList.get(position);
                if (mProgress == null) {
                    mProgress = new ProgressDialog(thisActivity);
                }

                long creator = model.getCreator();
                byte statusAsFriend = WEAUserHelper.getInstance().isUserFriendByUserId(thisActivity.gCurrUserId, creator);
                WEAUserHelper.getInstance().showUserInfoDetail(thisActivity,
                                ""+creator,
                                statusAsFriend,
                                mProgress);
            }
        }
    }

    @Override
    public void onSharedClick(int position) {
        if (mFrgmtDataList != null) {
            int size = mFrgmtDataList.size();
            if (position < size) {
                ActOrderInfoModel model = mFrgmtDataList.get(position);
                Intent intent = new Intent();
                intent.putExtra("orderNo", model.getOrderNo());
                intent.setClass(thisActivity, OrderTicketShowActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onLikeOrMsgsClick(int index, int position) {
    }

    @Override
    public void onRemoveItemClick(int position) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        OrderListActivity thisActivity = this.thisActivity;
        if (resultCode != thisActivity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (requestCode == 1) {
                String orderNo = data.getStringExtra("entityId");
                boolean bUpdated = data.getBooleanExtra("bUpdated", false);
                boolean bTicketUpdated = data.getBooleanExtra("bTicketUpdated", false);
                if (thisActivity != null && (bUpdated || bTicketUpdated) && StringUtils.isNotNull(orderNo)) {
                    int pos = getPositionWithOrderNo(orderNo);
                    if (bTicketUpdated) {
                        this.needRefreshing = true;
                    } else if (bUpdated) {
                        this.needRefreshing = true;
                    }
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns the index of the first row whose order number equals orderNo, or -1 for no match, an
     * empty list or an empty orderNo. Example: rows "a","b","b" with "b" give 1.
     */
    private int getPositionWithOrderNo(String orderNo) {
        if (mFrgmtDataList == null || mFrgmtDataList.size() == 0 || StringUtils.isNull(orderNo)) {
            return -1;
        }

        int result = -1, size = mFrgmtDataList.size();
        for (int i = 0; i < size; i++) {
            ActOrderInfoModel model = mFrgmtDataList.get(i);
            if (model.getOrderNo().equals(orderNo)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Returns 0 rather than -1 when nothing matches or orderId is not positive, so
     * scrollToPosition always gets a valid index. Example: orderId 0 gives 0 without searching.
     */
    private int getPosFromDataListWithObjId(final long orderId) {
        int result = 0;
        if (orderId <= 0 || mFrgmtDataList == null || mFrgmtDataList.size() == 0) {
            return result;
        }

        int count = mFrgmtDataList.size();
        for (int i = 0; i < count; i++) {
            ActOrderInfoModel model = mFrgmtDataList.get(i);
            if (model.getOrderId() == orderId) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Subscribe
    public void onWEAOrderEvent(WEAOrderBusEvent event) {
        if (event != null) {
            if (event.method == WEAOrderBusEvent.Method.TICKET_UPDATED
                    || event.method == WEAOrderBusEvent.Method.ORDER_UPDATED) {
                if (event.orderNo != null) {
                    this.needRefreshing = true;
                }
            }
        }
    }

}
