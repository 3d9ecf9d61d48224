/*
 * Shows a paged list of public activities, with a rotating ad banner as its header, inside a
 * swipe-to-refresh RecyclerView. Pull-to-refresh, load-more and pending refreshes all go through
 * loadMoreActivitiesFromServer, which asks actMgr for one page. The result is merged into
 * mDataList on the main thread through mHandler: rows already present are dropped by activity id,
 * the list is re-sorted and then handed to the adapter. mDataList also holds two marker rows: a
 * trailing null shows that a load is running, and a row with activity id 0 marks the bottom. Ad
 * files are synced from a worker HandlerThread, and the banner is updated on the main thread.
 * EventBus events and returns from the detail screen set needRefreshing, which onStart and
 * refreshData then act on.
 */
package com.privatro.weact.functions.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.PubAdFileBean;
import com.privatro.weact.common.base.ResultPageRetCode;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.utils.WEABannerImgLoader;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.framework.adapter.WEAPubActBodyTabRecyclerAdapter;
import com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.ActBasicInfoBean;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.bo.WEABaseActItemDataModel;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.ui.activity.PubActMsgBoardActivity;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import com.privatro.weact.functions.ui.activity.WEAShowInviteesActivity;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.DepthPageTransformer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PubActBodyTabFragment extends PubActBodyBaseFragment
        implements OnRecyclerAdapterClickListenerInf, OnBannerListener {
    private static final String TAG = PubActBodyTabFragment.class.getSimpleName();
    /**
     * Label passed to newInstance and kept across saved state; in this class it only appears in
     * log output.
     */
    private String mContent = "";
    /**
     * Tab index from newInstance or saved state; onCreate copies it into mSelectedIndex.
     */
    private int mPosition;

    protected ProgressDialog mProgress;
    /**
     * Rows the adapter shows. A trailing null is the loading row added by load-more, and a row
     * with activity id 0 is the bottom hint. Lookups that read activity ids must allow for both.
     */
    private List<WEAActItemDataModel> mDataList;
    private WEAPubActBodyTabRecyclerAdapter mAdapter;
    private WrapperRecyclerView mActListRCV;
    private WEASwipeRefreshLayout swipeContainer;
    // message 4370: stop the refreshing indicator and resync the ad files
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4370:
                    syncAdFiles(0);
                    swipeContainer.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };
    private Banner mBanner;
    private String mEmptyHint;

    /**
     * Sent to the server as the PubOperType filter, and combined with mCategory into
     * mPagerCategory.
     */
    private int mPubOperType = 2;
    private byte mPagerCategory = 0;
    /**
     * Activity id returned by the detail screen. The next merge scrolls to that row and then
     * resets this to 0.
     */
    private long mActIdToScroll;
    /**
     * Last page number the server reported for load-more. A new request never asks for a page at
     * or below it.
     */
    private int mNowPage;
    /**
     * True from onCreateView until refreshData's clearing branch runs. While it is true, a swipe
     * refresh calls the server with bRefresh false, so page info and the bottom flag are taken
     * from the reply.
     */
    private boolean mbFirstOpen;
    private long gCurrUserId;
    /**
     * Time of the last full refresh in refreshData, used to drop repeats that come within one
     * second.
     */
    private long lastTimeMills;
    /**
     * Set by bus events and by a detail-screen result. refreshData clears it once it has requested
     * a refresh without clearing the list.
     */
    private boolean needRefreshing = false;
    /**
     * Raw server beans kept next to mDataList. Item clicks look them up by id to build the detail
     * intent.
     */
    private List<ActActivityBean> mQueryActList;
    /**
     * Set once the server reports the last page. Load-more then only shows a toast until
     * refreshData resets it.
     */
    private boolean mBeGotToBottom;
    /**
     * Background looper used only for the first ad sync. onDestroy quits it.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    /**
     * Banner image URLs. They start from a resource array and are replaced after each successful
     * ad sync.
     */
    private ArrayList<String> mAdPosterImgUrls;
    /**
     * Last ad file list from the server, read by OnBannerClick. It stays null until the first sync
     * succeeds.
     */
    private List<PubAdFileBean> mAdFileList;

    public PubActBodyTabFragment() {
        super();
    }

    /**
     * The label and position go both into the arguments Bundle and straight into the fields, so
     * they can be read before onCreate.
     */
    public static PubActBodyTabFragment newInstance(String mContent, int position) {
        Log.d(TAG, "newInstance: content:" + mContent);
        PubActBodyTabFragment fragment = new PubActBodyTabFragment();
        Bundle args = new Bundle();
        args.putString("PubActBodyTabFragment:Content", mContent);
        args.putInt("PubActBodyTabFragment:Position", position);
        fragment.setArguments(args);
        fragment.mContent = mContent;
        fragment.mPosition = position;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: - " + mContent);
        // mCategory 3 is the category that handleActityEvent accepts, and it is the tens digit of
        // mPagerCategory.
        actMgr = new ActivityMgrImpl();
        mCategory = 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("PubActBodyTabFragment:Content")) {
                String content = savedInstanceState.getString("PubActBodyTabFragment:Content");
                if (content != null) mContent = content;
            }
            if (savedInstanceState.containsKey("PubActBodyTabFragment:Position")) {
                mPosition = savedInstanceState.getInt("PubActBodyTabFragment:Position");
            }
        }
        Log.d(TAG, "onCreate: getArguments() - " + mContent + " pos:" + mPosition);
        // Cleared here so banner clicks are ignored until a new ad sync fills the list.
        mAdFileList = null;
        mActIdToScroll = 0;
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        // The worker thread must be started before getLooper() is called, or no looper would be
        // ready for mWorkHandler.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mPubOperType = 2;
        // With mCategory 3 and mPubOperType 2 this gives 3 * 10 + 2 = 32, the key used to check
        // whether this page's data is already synchronized.
        mPagerCategory = (byte) (mCategory * 10 + mPubOperType);
        mSelectedIndex = mPosition;
        thisActivity = (MainActivity) getActivity();
        mProgress = new ProgressDialog(thisActivity);
        // mFirstLoad is true when the helper reports that category 32 has not been synchronized
        // yet.
        mFirstLoad = !(WEAActivityHelper.getInstance().isDataSynchronized(mPagerCategory));
        String strFmt = thisActivity.getResources().getString(R.string.noTextFormat);
        String hintStr = "精选活动";
        // Builds the empty-list hint by putting the tab label into the noTextFormat resource
        // string.
        mEmptyHint = String.format(strFmt, hintStr);
        boolean bOpenPosterView = FrameworkUtil.allowToOpenPosterView();
        if (bOpenPosterView) {
            // The poster dialog opens 500 ms later through the main handler, only when
            // FrameworkUtil allows it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    thisActivity.openPosterDialogView();
                }
            }, 500);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
        outState.putString("PubActBodyTabFragment:Content", mContent);
        outState.putInt("PubActBodyTabFragment:Position", mPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: " + mContent);
        super.onCreateView(inflater, container, savedInstanceState);
        // Takes the shared Volley queue and image loader before initData and before the bus
        // registration, which onDestroyView undoes.
        initNetworkQueue();
        initData();
        EventBus.getDefault().register(this);
        // Marks the first open so the next swipe refresh or refreshData treats the list as new.
        mbFirstOpen = true;
        return mFrgmtView;
    }

    @Override
    protected void initData() {
        super.initData();
        mQueryActList = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container) {
        // The view tree, banner and adapter are built only once. A later call reuses mFrgmtView
        // and only detaches it from its old parent.
        if (mFrgmtView == null) {
            Log.d(TAG, "onCreateView: mFrgmtView is null");
            mFrgmtView = inflater.inflate(R.layout.pub_act_body_recyclerview, container, false);
            View bannerView = LayoutInflater.from(thisActivity).inflate(R.layout.ad_poster_header, null);
            mBanner = (Banner) bannerView.findViewById(R.id.banner);
            // The banner height is a third of the screen width: a 1080 px wide screen gives
            // (int)(1080 * 0.33) = 356 px.
            int bannerH = (int) (FrameworkUtil.getScreenWidthPx(thisActivity) * 0.33);
            mBanner.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, bannerH));

            mDataList = new ArrayList<>();
            mActListRCV = (WrapperRecyclerView) mFrgmtView.findViewById(R.id.pub_act_body_rcv);
            tvEmptyView = (TextView) mFrgmtView.findViewById(R.id.empty_view);
            tvEmptyView.setText(mEmptyHint);
            mActListRCV.setHasFixedSize(true);
            final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mActListRCV.setLayoutManager(layoutManager);
            // The adapter gets the list and a weak reference to the RecyclerView, and this
            // fragment receives all of its click callbacks.
            if (mAdapter == null) {
                mAdapter = new WEAPubActBodyTabRecyclerAdapter(getContext(), mDataList,
                     new WeakReference<>(mActListRCV), this);
                Log.d(TAG, "initView: content:" + mContent + " adapter:" + mAdapter);
                mActListRCV.setAdapter(mAdapter);
                mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), false));
            }
            // The banner becomes the adapter's header row, so list positions the adapter reports
            // are measured around that header.
            mAdapter.setHeaderView(mBanner);
            // The banner first starts with the URLs from resources. The ad sync queued on the
            // worker replaces them through refreshAdRow.
            loadAdPosterImgUrls();
            mBanner.setImages(mAdPosterImgUrls)
                    .setBannerAnimation(DepthPageTransformer.class)
                    .setBannerStyle(2)
                    .setImageLoader(new WEABannerImgLoader());
            mBanner.setOnBannerListener(this);
            // Each slide stays for 5000 ms before the banner moves on.
            mBanner.setDelayTime(5000);
            mBanner.setIndicatorGravity(7);
            mBanner.start();

            swipeContainer = (WEASwipeRefreshLayout) mFrgmtView.findViewById(R.id.swipeContainer);
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light, android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }
        // A reused view may still be attached to the container from the last onCreateView.
        // Removing it lets the returned view be added again without an exception.
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }

    protected void initNetworkQueue() {
        // The queue and loader are fetched only once, while either one is still unset.
        if (mVolleyQueue != null && mImageLoader != null) return;
        Log.d(TAG, "initNetworkQueue: ");
        mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
        mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
    }

    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;

    @Override
    public void initListener() {
        if (swipeContainer != null) {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");
                    // ignore refresh requests made within 2s of the last one
                    long currMills = System.currentTimeMillis();
                    // Example: last refresh at 10000 ms and this one at 11500 ms gives 1500 ≤
                    // 2000, so the indicator is stopped and nothing is loaded.
                    if (mRefreshMills > 0 && currMills - mRefreshMills <= 2000) {
                        Log.d(TAG, "onRefresh: too often, wait 5s again");
                        if (swipeContainer != null) {
                            terminateRefreshing(swipeContainer);
                        }
                        return;
                    }
                    mRefreshMills = currMills;
                    // A refresh before refreshData has run sends bRefresh false, so page info and
                    // the bottom flag are updated as on a first load.
                    boolean refresh = !mbFirstOpen;
                    refreshActivitiesFromServer(refresh);
                    // The indicator is stopped 2 s later through message 4370 as well, even if the
                    // request has not answered yet.
                    mHandler.sendEmptyMessageDelayed(4370, 2000L);
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }

        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: ");
                // Once the last page is known, load-more only shows the bottom hint toast.
                if (mBeGotToBottom) {
                    MsgUtil.showToast(thisActivity, getString(R.string.wea_list_bottom_hint));
                    return;
                }
                if (mDataList.isEmpty()) {
                    mAdapter.setLoaded();
                    return;
                }
                // A trailing null means a loading row is already in place, so a second load-more
                // is not started.
                WEAActItemDataModel dataModel = mDataList.get(mDataList.size() - 1);
                if (dataModel == null) {
                    Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                    return;
                }
                // The null loading row is appended on the main thread before the delayed request,
                // so the adapter can show it as the loading row.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDataList.add(null);
                        mAdapter.setDataList(mDataList);
                    }
                });

                // The request starts 500 ms later. start leaves out the loading row: 15 rows plus
                // the null gives start 15, which loadMoreActivitiesFromServer turns into page (15
                // + 1) / 15 + 1 = 2.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int start = 0;
                        if (!mDataList.isEmpty()) start = mDataList.size() - 1;
                        Log.d(TAG, "run: loadMoreActivitiesFromServer here, operType:" + mPubOperType);
                        loadMoreActivitiesFromServer(false, start, 15, mPubOperType,
                                new WEACallbackListener() {
                                    @Override
                                    public void onFinish(Object response) {
                                        // Reached on "ok", which this class passes for a bottom
                                        // reply, for a merged page and for an error. The loading
                                        // row is removed only if it is still last, since a merge
                                        // may already have removed it.
                                        if (response != null && response.toString().equals("ok")) {
                                            if (!mDataList.isEmpty() && mDataList.get(mDataList.size() - 1) == null) {
                                                Log.d(TAG, "onFinish: remove progress bar");
                                                mDataList.remove(mDataList.size() - 1);
                                                // Removing and then adding the bottom hint leaves
                                                // exactly one hint, at the end of the list.
                                                if (mBeGotToBottom) {
                                                    removeBottomHintData();
                                                    addBottomHintData();
                                                }
                                                mAdapter.setDataList(mDataList);
                                                MsgUtil.showToast(thisActivity, "已全部加载");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {

                                    }
                                });
                    }
                }, 500);
            }
        });
    }

    /**
     * The resource URLs give the banner something to show at once. The ad sync runs 50 ms later on
     * the worker thread.
     */
    private void loadAdPosterImgUrls() {
        String[] bannerImgUrls = getResources().getStringArray(R.array.url4);
        List adPosterList = Arrays.asList(bannerImgUrls);
        mAdPosterImgUrls = new ArrayList<>(adPosterList);
        mWorkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncAdFiles(0);
            }
        }, 50);
    }

    @Override
    public void loadData() {
        super.loadData();
        refreshData();
    }

    /**
     * Returns the index of the first row with this activity id. It returns 0 when the id is not
     * positive or is not found, so the list then scrolls to the top.
     */
    private int getPosFromDataListWithActId(long actId) {
        if (actId > 0 && mDataList != null && mDataList.size() != 0) {
            int count = mDataList.size();
            for (int i = 0; i < count; i++) {
                WEAActItemDataModel model = mDataList.get(i);
                if (model.getActivityId() == actId) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns null for ids ≤ 0, so the bottom hint row (id 0) never matches a bean.
     */
    private ActActivityBean getQueryActItemByActId(long actId) {
        if (mQueryActList != null && actId > 0) {
            int count = mQueryActList.size();
            for (int i = 0; i < count; i++) {
                ActActivityBean actItem = mQueryActList.get(i);
                if (actItem.getEntityId() == actId) {
                    return actItem;
                }
            }
        }
        return null;
    }

    // refresh data from center server
    public void refreshActivitiesFromServer(final boolean bRefresh) {
        loadMoreActivitiesFromServer(bRefresh, 0, 15, mPubOperType, null);
    }

    private List<Long> mRepeatActIds = null;
    private long mRefreshMills = 0;

    /**
     * Asks actMgr for one page and merges the reply into mDataList and mQueryActList. With
     * bRefresh true it always asks for page 1 and leaves the paging fields alone. Otherwise the
     * page is worked out from startPos, and the reply updates mNowPage and mBeGotToBottom. The
     * completion listener gets "ok" after a bottom reply, a merged page or an error, but not when
     * mHandler is already null at page time.
     */
    public synchronized void loadMoreActivitiesFromServer(final boolean bRefresh, int startPos, int pageSize, int operType, final WEACallbackListener moreBackListener) {
        Log.d(TAG, "loadMoreActivitiesFromServer: start:" + startPos + " size:" + pageSize + " operType:" + operType);
        long userId = WEAContext.getInstance().readLong("CurrUserId");
        HashMap<String, String> filterInfo = new HashMap<>();
        filterInfo.put("PubOperType", "" + operType);
        int nextPage = 1;
        if (!bRefresh) {
            // Example: startPos 29 and pageSize 15 give (30 / 15) + 1 = 3. If mNowPage is already
            // 3, the check below raises the page to 4.
            nextPage = ((startPos + 1) / pageSize) + 1;
            if (mBeGotToBottom) {
                Log.d(TAG, "loadMoreActivitiesFromServer: got to the bottom");
                if (moreBackListener != null) {
                    moreBackListener.onFinish("ok");
                }
                return;
            }
            if (nextPage <= mNowPage)
                nextPage = mNowPage + 1;
            Log.d(TAG, "loadMoreActivitiesFromServer: nextPage:" + nextPage + " bottom:" + mBeGotToBottom);
        }
        HashMap<String, Integer> pageInfo = new HashMap<>();
        pageInfo.put("nowPage", nextPage);
        pageInfo.put("pageSize", pageSize);
        // The progress dialog is used only when the swipe indicator is not showing, so the user
        // never sees both.
        if (!(swipeContainer.isRefreshing())) {
            MsgUtil.showProgress("奋力加载中...", mProgress);
        }

        actMgr.syncPubActsToLocal(userId, false, filterInfo, pageInfo,
                new WEACallbackListener() {
                    @Override
                    public void onFinish(final Object response) {
                        if (!(swipeContainer.isRefreshing())) {
                            MsgUtil.stopProgress(mProgress);
                        }
                        if (swipeContainer != null) {
                            terminateRefreshing(swipeContainer);
                        }
                        if (!bRefresh && mHandler != null) {
                        }
                        // A String reply means no page object came back. With "ok" an empty list
                        // shows the empty view, and for load-more the end of the data is assumed.
                        if (response instanceof String) {
                            String retVal = "ok";
                            if (response.equals(retVal)) {
                                if (mDataList == null || mDataList.size() == 0) {
                                    showOrHideEmptyView(true);
                                }
                                if (!bRefresh) {
                                    mBeGotToBottom = true;
                                }
                            }
                            if (moreBackListener != null) {
                                moreBackListener.onFinish(retVal);
                            }
                        } else if (response instanceof ResultPageRetCode) {
                            if (mHandler == null) return;
                            // The page result is merged on the main thread through mHandler. The
                            // adapter update and the scrolling are posted after it on the same
                            // thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ResultPageRetCode retCode = (ResultPageRetCode) response;
                                    WEAPageInfo pageInfo = retCode.getPage();
                                    // Paging state is taken only from load-more replies; a
                                    // bRefresh reload of page 1 leaves mNowPage and mBeGotToBottom
                                    // as they were.
                                    if (!bRefresh && pageInfo != null) {
                                        mBeGotToBottom = pageInfo.isLastPage();
                                        mNowPage = pageInfo.getCurrentPage();
                                    }
                                    Object retObj = retCode.getObject();
                                    if (retObj != null && retObj instanceof List) {
                                        // The list of repeated ids is reused between pages and
                                        // cleared for each reply. It carries the ids found in
                                        // mDataList over to the clean-up of mQueryActList.
                                        if (mRepeatActIds == null) {
                                            mRepeatActIds = new ArrayList<>();
                                        } else {
                                            mRepeatActIds.clear();
                                        }
                                        List<ActActivityBean> actList = (List<ActActivityBean>) retObj;
                                        //fill data
                                        List<WEAActItemDataModel> tempDataList = WEAActivityHelper.getInstance().fillDataList(actList, true, true);
                                        //remove repeat activities firstly
                                        if (mDataList != null && mDataList.size() > 0
                                                && tempDataList != null && !(tempDataList.isEmpty())) {
                                            // For each new row, the first old row with the same
                                            // activity id is removed and its id recorded, so the
                                            // fresh copy takes its place after addAll.
                                            for (WEAActItemDataModel newModel : tempDataList) {
                                                if (newModel == null) continue;
                                                long actItemId = newModel.getActivityId();
                                                for (WEAActItemDataModel oldModel : mDataList) {
                                                    if (oldModel == null) continue;
                                                    if (actItemId == oldModel.getActivityId()) {
                                                        mRepeatActIds.add(actItemId);
                                                        mDataList.remove(oldModel);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (mDataList != null && tempDataList != null && !tempDataList.isEmpty()) {
                                            // The loading row goes before the new rows are
                                            // appended, so it cannot end up inside the sorted
                                            // list.
                                            removeProgressBarInListView(); //动画加载视图清除
                                            mDataList.addAll(tempDataList); //添加到data的缓冲队列
                                            // The sorted result replaces the mDataList reference,
                                            // which is why the adapter is given the list again
                                            // below instead of being notified.
                                            mDataList = WEAActivityHelper.getInstance().multiSortActItemsV2(mDataList);    //再次最后出发全局排序
                                            if (mHandler != null) {
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showOrHideEmptyView(false);
                                                        if (mAdapter != null) {
                                                            //关键代码，判断是否到达底部，手动添加一个底部数据项，之后可以被移除
                                                            if (mBeGotToBottom) {
                                                                removeBottomHintData();
                                                                addBottomHintData();
                                                            }
                                                            mAdapter.setDataList(mDataList);
                                                        }
                                                        // A pending activity id from the detail screen wins
                                                        // over startPos. Example: after load-more from
                                                        // position 15, the list scrolls to row 15 unless an
                                                        // id is waiting.
                                                        if (!(mDataList.isEmpty())) {
                                                            if (mActIdToScroll > 0) {
                                                                int pos = getPosFromDataListWithActId(mActIdToScroll);
                                                                mActListRCV.getLayoutManager().scrollToPosition(pos);
                                                                mActIdToScroll = 0;
                                                            } else {
                                                                mActListRCV.getLayoutManager().scrollToPosition(startPos);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                        // The raw beans are kept in step with mDataList: the bean
                                        // for each repeated id is removed before the whole page is
                                        // appended.
                                        if (mQueryActList != null) {
                                            //remove repeated item from the query list also
                                            if (mRepeatActIds != null && !(mRepeatActIds.isEmpty())) {
                                                for (long repeatedActId : mRepeatActIds) {
                                                    for (ActActivityBean oldBean : mQueryActList) {
                                                        if (oldBean == null) continue;
                                                        if (oldBean.getEntityId() == repeatedActId) {
                                                            mQueryActList.remove(oldBean);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            mQueryActList.addAll(actList);
                                        }
                                    }
                                    if (moreBackListener != null) {
                                        moreBackListener.onFinish("ok");
                                    }
                                }
                            });
                        }
                    }

                    // On a network error the dialog and indicator are stopped, and the listener is
                    // still told "ok" so load-more runs its clean-up.
                    @Override
                    public void onError(VolleyError error) {
                        Log.e(TAG, "onError: " + error.getMessage());
                        if (!(swipeContainer.isRefreshing())) {
                            MsgUtil.stopProgress(mProgress);
                        }
                        if (swipeContainer != null) {
                            terminateRefreshing(swipeContainer);
                        }
                        if (moreBackListener != null) {
                            moreBackListener.onFinish("ok");
                        }
                    }
                });
    }

    /**
     * The bottom marker has activity id 0 and title "bottom". Nothing is added to an empty list,
     * so the empty view stays alone.
     */
    private void addBottomHintData() {
        if (mDataList == null || mDataList.size() == 0) return;
        WEAActItemDataModel btmModel = new WEAActItemDataModel();
        btmModel.setActivityId(0);
        btmModel.setTitle("bottom");   //last data, indicate that Got to the Bottom
        mDataList.add(btmModel);
    }

    /**
     * Removes only the first row with activity id 0 and skips null loading rows. The loop stops
     * right after the removal.
     */
    private void removeBottomHintData() {
        if (mDataList == null || mDataList.size() == 0) return;
        for (WEAActItemDataModel model : mDataList) {
            if (model == null) continue;
            long entityId = model.getActivityId();
            if (entityId == 0) {
                mDataList.remove(model);
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: - " + mContent);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();
        // Banner autoplay runs only while the fragment is started, and onStop pauses it.
        mBanner.startAutoPlay();
        // Changes reported while the fragment was stopped are loaded as soon as it is visible
        // again.
        if (needRefreshing) {
            loadData();
        }
    }

    /**
     * When needRefreshing is set, page 1 is fetched and merged into the current rows, with no
     * throttle and no change to paging. Otherwise the call is throttled, the lists and paging are
     * reset, and page 1 is loaded as a new list.
     */
    public void refreshData() {
        Log.d(TAG, "refreshData: operType:" + mPubOperType);
        long currMills = System.currentTimeMillis();
        if (needRefreshing) {
            refreshActivitiesFromServer(true);
            needRefreshing = false;
        } else {
            //设置频繁获取的时间间隔
            if ( ((currMills - lastTimeMills) / 1000) < 1) {
                return;
            }
            lastTimeMills = currMills;
            needRefreshing = false;
            if (mDataList == null) {
                mDataList = new ArrayList<>(0);
            } else {
                mDataList.clear();
            }
            if (mQueryActList != null) {
                mQueryActList.clear();
            }
            mBeGotToBottom = false;
            mNowPage = 0;
            // Starting from mNowPage 0 and startPos 0, this asks for page (0 + 1) / 15 + 1 = 1,
            // and the reply sets the paging state.
            refreshActivitiesFromServer(false);
            mbFirstOpen = false;
            lastTimeMills = currMills;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: " + mContent);
        mBanner.stopAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: " + mContent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: " + mContent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the register call made in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // The worker looper is quit and mHandler is set to null, so callbacks that check mHandler
        // stop posting work after this.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy: " + mContent);
        // Flushes the adapter's image cache when the adapter exposes one.
        if (mAdapter != null && mAdapter.getSimpleImgLoader() != null) {
            mAdapter.getSimpleImgLoader().flushCache();
        }
        mQueryActList = null;
        mDataList = null;

        // The dialog is cancelled and dropped together with the rest of the fragment's state.
        if (mProgress != null) {
            mProgress.cancel();
            mProgress = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: " + mContent);
        try {
            // Sets the support Fragment's private mChildFragmentManager field to null by
            // reflection. If the field is missing or cannot be set, the error is rethrown as a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reacts only to category 3 events. Changes to an activity mark the list for a reload at the
     * next onStart or refreshData instead of reloading now.
     */
    @Subscribe
    public void handleActityEvent(WEAActivityBusEvent event) {
        if (event == null) return;
        int tag = event.getMethod();
        Log.d(TAG, "handleActivityEvent: tag:" + tag + " category: " + event.getCategory()
                + " mesg:" + event.getMessage());
        if (event.getCategory() != 3) {
            return;
        }
        switch (tag) {
            case WEAActivityBusEvent.Method.NEW:
            case WEAActivityBusEvent.Method.MODIFIED:
            case WEAActivityBusEvent.Method.DELETED:
            case WEAActivityBusEvent.Method.PUBLISHED:
                needRefreshing = true;
                break;
            case WEAActivityBusEvent.Method.REPUBLISHED:
                // A republished activity is also updated in place in the adapter, so the row
                // changes before the reload.
                mAdapter.refreshActItem(event.getActId());
                needRefreshing = true;
                break;
            default:
                break;
        }
    }

    /**
     * Stops the swipe indicator and clears its drawing cache and animation. A null layout is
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
     * Drops the trailing null loading row if there is one, and leaves an empty list alone.
     */
    public void removeProgressBarInListView() {
        if (mDataList == null || mDataList.isEmpty()) return;
        if (mDataList.get(mDataList.size() - 1) == null) {
            mDataList.remove(mDataList.size() - 1);
        }
    }

    /**
     * The swipe container and the empty hint are always shown the other way round from each other.
     */
    private void showOrHideEmptyView(boolean show) {
        if (show) {
            if (swipeContainer != null)
                swipeContainer.setVisibility(View.GONE);
            if (tvEmptyView != null)
                tvEmptyView.setVisibility(View.VISIBLE);
        } else {
            if (swipeContainer != null)
                swipeContainer.setVisibility(View.VISIBLE);
            if (tvEmptyView != null)
                tvEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBrowseImages(List<String> imgUrls, int index) {
        Intent intent = new Intent(thisActivity, WEAShowDetailImageActivity.class);
        intent.putExtra("bSave", true);
        intent.putExtra("bShowCaption", false);
        intent.putExtra("caption", "");
        intent.putExtra("imgUrl", imgUrls.get(index));
        startActivity(intent);
    }

    @Override
    public void onRemoveItemClick(int position) {
    }

    /**
     * Opens the creator's profile. Friend status 0, 2 or 3 is raised by 11 to 11, 13 or 14 before
     * it is passed on; other values are passed unchanged.
     */
    @Override
    public void onNickNameClick(int position) {
        WEAActItemDataModel model = mAdapter.getItem(position);
        if (mProgress == null)
            mProgress = new ProgressDialog(thisActivity);
        long creator = model.getCreator();
        byte statusAsFriend = WEAUserHelper.getInstance().isUserFriendByUserId(gCurrUserId, creator);
        if ((statusAsFriend == 0) || (statusAsFriend == 2)
                || (statusAsFriend == 3)) {
            statusAsFriend = (byte) (statusAsFriend + 11);
        }
        WEAUserHelper.getInstance().showUserInfoDetail(thisActivity, "" + creator, statusAsFriend, mProgress);
    }

    /**
     * The detail screen needs the raw bean, so rows without one are not opened, such as the bottom
     * hint with id 0. Request code 8 is read in onActivityResult.
     */
    @Override
    public void onRecyclerItemClick(int position) {
        Log.d(TAG, "onItemClick: pos:" + position);
        WEAActItemDataModel model = mAdapter.getItem(position);
        if (model == null) return;
        ActActivityBean actBean = getQueryActItemByActId(model.getActivityId());
        if (actBean != null) {
            long entityId = actBean.getEntityId();
            Intent intent = new Intent();
            intent.setClass(getActivity(), WEADetailActActivity.class);
            intent.putExtra("entityId", entityId);
            intent.putExtra("fromSrc", "pubActBody");
            ActBasicInfoBean infoBean = new ActBasicInfoBean(actBean);
            Bundle bundle = new Bundle();
            bundle.putParcelable("ActBasicInfo", infoBean);
            intent.putExtras(bundle);
            intent.putExtra("position", position);
            startActivityForResult(intent, 8);
        }
    }

    @Override
    public void onSharedClick(int position) {
    }

    /**
     * index 0 sends a like check for the activity, 1 opens the list of likers, and 2 or 3 open the
     * message board. Drafts and missing rows are ignored.
     */
    @Override
    public void onLikeOrMsgsClick(int index, final int position) {
        Log.d(TAG, "onLikeOrMsgsClick: index - " + index + " pos:" + position);
        WEAActItemDataModel model = mAdapter.getItem(position);
        if (model == null || model.isBeDraft()) return;
        final long actId = model.getActivityId();
        switch (index) {
            case 0:
                // When the call answers, the like count is updated with false, and on an error
                // with true. The row is then redrawn on the main thread at its adapter position.
                actMgr.checkMyLikesOfAct(actId, gCurrUserId, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        WEABaseActItemDataModel baseActModel = mAdapter.getItem(position);
                        WEAActivityHelper.getInstance().addLikeNum(baseActModel, gCurrUserId, false);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int pos = mAdapter.getAdapterPosition(position);
                                mAdapter.notifyItemChanged(pos);
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {
                        WEABaseActItemDataModel baseActModel = mAdapter.getItem(position);
                        WEAActivityHelper.getInstance().addLikeNum(baseActModel, gCurrUserId, true);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int pos = mAdapter.getAdapterPosition(position);
                                mAdapter.notifyItemChanged(pos);
                            }
                        });
                    }
                });
                break;
            case 1: {
                // The likers screen opens only when the activity has at least one like; otherwise
                // a toast is shown.
                if (model.getLikesNum() == 0) {
                    MsgUtil.showToast(thisActivity, "还没有收到点赞哦");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("entityId", actId);
                intent.putExtra("isLikes", true);   //false -- attends
                intent.putExtra("beDraft", model.isBeDraft());
                intent.setClass(thisActivity, WEAShowInviteesActivity.class);
                startActivityForResult(intent, 10);
            }
            break;
            case 2:
            case 3: {
                openMsgBoardView(position);
            }
            break;
        }
    }

    /**
     * Opens the activity's message board with request code 9. Nothing is done when the position
     * has no row.
     */
    private void openMsgBoardView(int position) {
        WEAActItemDataModel model = mAdapter.getItem(position);
        if (model != null) {
            long actId = model.getActivityId();
            Intent intent = new Intent();
            intent.putExtra("entityId", actId);
            intent.setClass(thisActivity, PubActMsgBoardActivity.class);
            startActivityForResult(intent, 9);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainActivity thisActivity = this.thisActivity;
        // -1 is Activity.RESULT_OK, so other results go straight to the base class.
        if (resultCode != -1)
            super.onActivityResult(requestCode, resultCode, data);
        else {
            if (requestCode == 8) {
                Log.d(TAG, "onActivityResult: ");
                // The returned id is remembered so the next merge scrolls back to that row.
                // needRefreshing makes refreshData reload page 1 without clearing the list.
                mActIdToScroll = data.getLongExtra("entityId", 0); //use for scroll listView
                needRefreshing = true;
                reloadDataWithRefreshing();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * refreshData is run through runOnUiThread, so the list and paging fields are changed on the
     * main thread.
     */
    private void reloadDataWithRefreshing() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        });
    }

    @Override
    public void OnBannerClick(int position) {
        // Positions count only the files shown in the banner, those with a name. Other positions
        // are ignored, including every click made before the first sync.
        if (mAdFileList == null || position < 0) return;
        PubAdFileBean bean = null;
        int shown = 0;
        // Example: files A (with name), B (no name) and C (with name) are shown as banner 0 and 1,
        // so position 1 picks C.
        for (PubAdFileBean item : mAdFileList) {
            if (item == null || StringUtils.isNull(item.getName())) continue;
            if (shown++ == position) {
                bean = item;
                break;
            }
        }
        // Opens the file's link with an implicit ACTION_VIEW intent; a file with no link does
        // nothing.
        if (bean != null && StringUtils.isNotNull(bean.getLinkedUrl())) {
            String linkedUrl = bean.getLinkedUrl();
            //获取一个隐式intent显示链接地址
            Uri uri = Uri.parse(linkedUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Gives the banner a copy of the URL list, so later edits to mAdPosterImgUrls do not change
     * the banner, and then redraws the adapter with its header. Runs on the main thread.
     */
    private void refreshAdRow() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mBanner.update(new ArrayList<>(mAdPosterImgUrls));
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Replaces the banner URLs with imgUrl + name for each file that has a name. Every call here
     * passes version 0.
     */
    private void syncAdFiles(int versionNo) {
        if (actMgr != null) {
            actMgr.syncAdFilesOfApp(versionNo, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    if (response != null && (response instanceof List<?>)) {
                        mAdFileList = (List<PubAdFileBean>) response;
                        int size = mAdFileList.size();
                        // The old URLs are cleared only when the reply has files, so an empty
                        // reply keeps the banner as it was.
                        if (mAdPosterImgUrls == null) {
                            mAdPosterImgUrls = new ArrayList<>(0);
                        } else if (size > 0) {
                            mAdPosterImgUrls.clear();
                        }
                        for (int i = 0; i < size; i++) {
                            PubAdFileBean bean = mAdFileList.get(i);
                            String name = bean.getName();
                            if (StringUtils.isNull(name))
                                continue;
                            String url = bean.getImgUrl();
                            mAdPosterImgUrls.add(url + name);
                        }
                        // When no usable URL is left, one fixed default image keeps the banner
                        // from being empty.
                        if (mAdPosterImgUrls.isEmpty()) {
                            mAdPosterImgUrls.add("http://media.example:8000/img/Ad800/v1/banner_default_01.jpg");
                        }
                        refreshAdRow();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    Log.d(TAG, "onError: " + error.getLocalizedMessage());
                    // After a failed sync the current URLs are kept, and the default image is
                    // added only if the list is empty.
                    if (mAdPosterImgUrls.isEmpty()) {
                        mAdPosterImgUrls.add("http://media.example:8000/img/Ad800/v1/banner_default_01.jpg");
                    }
                    refreshAdRow();
                }
            });
        }
    }
}
