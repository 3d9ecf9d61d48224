/*
 * Shows the signed-in user's activities in a refreshable, filterable list, with three spinners
 * that narrow it by source, status or date. Spinner positions are folded into one index type, and
 * getActListLocally maps that type to a query against the local store. Local reads and file
 * deletion run on a private HandlerThread, and the results are handed to the shared mDataList and
 * adapter through mHandler. Pull-to-refresh, onStart and bus events sync pages from the server
 * through actMgr into the local store, then reload the list from it. Load-more appends a null
 * footer entry while the next page is fetched. Bus events and the detail screen set the flags
 * needRefreshing and mbRefreshLocal, which the next onStart consumes.
 */
package com.privatro.weact.framework.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.common.base.IPredicate;
import com.privatro.weact.common.base.PredicateUtils;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.im.RCloudUtil;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.volley.WEASimpleImageLoader;
import com.privatro.weact.common.view.MainTopActionBar;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.framework.adapter.PrivateMainRecyclerAdapter;
import com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity;
import com.privatro.weact.framework.utils.JPushHelper;
import com.privatro.weact.framework.utils.WEACalendarHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.bo.WEABaseActItemDataModel;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import com.privatro.weact.functions.ui.activity.WEAMineCalendarFilterActivity;
import com.privatro.weact.functions.ui.activity.WEAShowInviteesActivity;
import com.privatro.weact.othershelper.richtext.richeditor.RichTextEditor;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.readystatesoftware.viewbadger.BadgeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers itself as the listener for its own spinners and as the adapter's click callback, so
 * every row, like, nickname, image and remove tap lands in one of the methods below.
 */
public class PrivateRecyclerFragment extends LazyFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, OnRecyclerAdapterClickListenerInf {

    /**
     * Besides logging, names the work thread and is the tag whose Volley requests onPause cancels.
     */
    private static final String TAG = PrivateRecyclerFragment.class.getSimpleName();

    //ui
    private WEASwipeRefreshLayout swipeContainer;
    /**
     * Kept in a field so onStart can call onRefresh directly and trigger the same throttled sync
     * as a manual pull.
     */
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;

    /**
     * Layout around the chat button, taken from the top bar; onStop searches its parent for a
     * badge to hide.
     */
    private RelativeLayout mChatBadgeRlyt;

    private ImageView mChatBtnImg;

    //筛选用的Spinner
    private Spinner mAllSpn;
    private Spinner mStatusSpn;
    private Spinner mDateSpn;
    /**
     * Height from the spinner row's layout params; it may be a negative constant such as
     * MATCH_PARENT instead of pixels, and it is only logged here.
     */
    private int mSpinnerHeight;
    //0.全部、--1.状态、--2.日期
    private int mSpinnerSelected;
    //列表过滤类型: 1-16 为来源与状态的组合, 51-56 为日期过滤
    private int mIndexType;
    /**
     * Last chosen positions in the source (0-3), status (0-3) and date (0-5) spinners;
     * calculateIndexType combines them, so each one keeps its value when another spinner changes.
     */
    private int mSpn1Selected;
    private int mSpn2Selected;
    private int mSpn3Selected;

    //fields
    private MainActivity thisActivity;
    /**
     * Same list instance the adapter was built with; it is only cleared and refilled inside
     * mHandler posts, and a trailing null entry means a load-more request is pending.
     */
    private List<WEAActItemDataModel> mDataList;
    /**
     * Created once and kept across view re-creation, because initView only builds it while it is
     * still null.
     */
    private PrivateMainRecyclerAdapter mAdapter;
    private WrapperRecyclerView mActListRCV;
    private WrapContentLinearLayoutManager mLayoutManager;

    /**
     * Holds one pending calendar removal (title and position as strings) while the WRITE_CALENDAR
     * request is open; a later request overwrites it.
     */
    private Map<String, String> mRemoveItemInfo;
    /**
     * Matched in onRequestPermissionsResult; other codes go to the superclass.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    private MainTopActionBar mTopActionBar;

    /**
     * While true, position 0 of the date spinner maps to type 1 and not 51, so the automatic first
     * selection of each spinner does not switch to the date filters; it is cleared on the first
     * real filter change.
     */
    private boolean mbFirstOpenSpinner;

    //刷新相关
    private boolean needRefreshing = false;
    /**
     * Time of the last accepted pull-to-refresh; a second pull within 5000 ms of it is dropped.
     */
    private long mRefreshMills = 0;

    /**
     * Set when the calendar filter screen is launched from case 56, so the next onStart reloads
     * from the local store instead of syncing.
     */
    private boolean mbOpenCalendar;
    /**
     * Set by bus events; the next onStart reloads locally when needRefreshing is not also set.
     */
    private boolean mbRefreshLocal;

    /**
     * Snapshot of the last list built for a source/status type (1-16); the date types 51-55 filter
     * this snapshot and never replace it.
     */
    private List<ActActivityBean> actItemsToBeShownBackup = null;
    /**
     * Read from the host activity in onCreate and used for the local queries and sorting, while
     * the server syncs read the user id from WEAContext instead.
     */
    private long mCurrUserId;

    /**
     * Created on first nickname tap and reused after that; onDestroy dismisses it and sets it to
     * null.
     */
    private ProgressDialog mProgress;

    /**
     * Started by the first onCreateView and quit in onDestroy; it runs local list reads, deletions
     * and calendar removal off the UI thread.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    WEASimpleImageLoader mSimpleImgLoader;

    private boolean beDraft = false;

    /**
     * Sets the category and tab index before onCreate, which already counts local rows through
     * actMgr for mCategory.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        actMgr = new ActivityMgrImpl();
        mCategory = 1;
        mSelectedIndex = 1;
        Log.d(TAG, "onAttach: ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // The cast requires the host to be MainActivity; the tab timestamps, badge updates and
        // current user id are all read through it.
        thisActivity = ((MainActivity) getActivity());
        // An empty local store for the category triggers the helper with false; after a later
        // successful non-refresh sync, syncActivitiesFromServer calls it with true.
        if (actMgr.countOfActByCategoryLocally(mCategory) == 0) {
            WEAActivityHelper.getInstance().saveDataSynchronized(mCategory, false);
        }

        // While mFirstLoad is true, a pull runs the small non-refresh sync; the first successful
        // sync clears it.
        mFirstLoad = true;
        mbRefreshLocal = false;

        mEmptyHint = "目前还没有属于你的约或活动哦，赶快走动起来，去约TA（们）吧";

        mbFirstOpenSpinner = true;
        mCurrUserId = thisActivity.getCurrUserId();

        mbOpenCalendar = false;
        mRemoveItemInfo = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated: ");
        // The top bar belongs to the activity, so it is configured here, after the activity
        // exists, and skipped entirely when the activity has none.
        mTopActionBar = thisActivity.getTopActionBar();
        if (null != mTopActionBar) {
            mTopActionBar.setText(thisActivity, R.string.private_act);
            mTopActionBar.hidePubArea(true);
            mTopActionBar.showHideAddBtn(true);
            mTopActionBar.showHideSearchBtn(true);
            mTopActionBar.showHideKfBtn(false);
            mTopActionBar.configPureAddImg(false);
            mChatBtnImg = mTopActionBar.getBtnChat();
            mChatBadgeRlyt = mTopActionBar.getChatRlyt();
        }
    }

    /**
     * Returns no view when there is no container. The work thread is started on the first call only. EventBus
     * registration here must stay paired with the unregister in onDestroyView, because EventBus
     * rejects registering the same subscriber twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        if (null == container) {
            return null;
        }

        if (mSimpleImgLoader == null) {
            mSimpleImgLoader = WEASimpleImageLoader.getInstance();
        }

        // After a view is destroyed and re-created, the existing thread and handler are reused;
        // only onDestroy ends them.
        if (mWorkThread == null) {
            mWorkThread = new HandlerThread(TAG);
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }

        initNetworkQueue();

        // Must run before initView: initData resets the filter state only while mFrgmtView is
        // still null, so returning to a kept view keeps the user's spinner choices.
        initData();

        initView(inflater, container);

        // onStart does nothing until this flag is set, so a start before the view exists triggers
        // neither a refresh nor a local load.
        mIsPrepared = true;

        //注册到事件总线
        EventBus.getDefault().register(this);

        return mFrgmtView;
    }

    @Override
    protected void initData() {
        super.initData();
        if (null != mFrgmtView) {
            return;
        }
        mSpinnerSelected = 0;
        mIndexType = 1;
        mSpn1Selected = 0;
        mSpn2Selected = 0;
        mSpn3Selected = 0;
    }

    /**
     * 初始化view
     *
     * @param inflater
     * @param container
     */
    public void initView(LayoutInflater inflater, ViewGroup container) {
        if (null == mFrgmtView) {
            Log.d(TAG, "onCreateView: mFrgmtView is null");
            mFrgmtView = inflater.inflate(R.layout.fragment_item3, container, false);

            LinearLayout spinnerLyt = (LinearLayout) mFrgmtView.findViewById(R.id.mine_main_spinner_llyt);
            mSpinnerHeight = spinnerLyt.getLayoutParams().height;
            mAllSpn = (Spinner) mFrgmtView.findViewById(R.id.mine_all_spinner);
            mStatusSpn = (Spinner) mFrgmtView.findViewById(R.id.mine_status_spinner);
            mDateSpn = (Spinner) mFrgmtView.findViewById(R.id.mine_date_spinner);
            // The adapter constructor receives this same list, so later clear and addAll calls on
            // mDataList change what the adapter holds.
            mDataList = new ArrayList<>();

            mActListRCV = (WrapperRecyclerView) mFrgmtView.findViewById(R.id.mine_main_recycler_view);
            tvEmptyView = (TextView) mFrgmtView.findViewById(R.id.empty_view);
            tvEmptyView.setText(mEmptyHint);
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            mActListRCV.setHasFixedSize(true);
            // use a linear layout manager
            mLayoutManager = new WrapContentLinearLayoutManager(thisActivity, LinearLayoutManager.VERTICAL, false);
            // The adapter and divider are attached only when the adapter is created, which avoids
            // stacking one divider decoration per call.
            mActListRCV.setLayoutManager(mLayoutManager);
            if (mAdapter == null) {
                mAdapter = new PrivateMainRecyclerAdapter(thisActivity, mDataList, new WeakReference<>(mActListRCV), this);
                mActListRCV.setAdapter(mAdapter);
                mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(thisActivity, false));
            }

            // Setting a spinner adapter makes Android report an initial selection at position 0;
            // with all positions 0 calculateIndexType gives 1 for each spinner (the date one
            // through mbFirstOpenSpinner), equal to mIndexType, so no reload happens.
            initSpinnerAdapter();

            swipeContainer = (WEASwipeRefreshLayout) mFrgmtView.findViewById(R.id.swipeContainer);
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
            initListener();
        }
        // A view can be added to only one parent; detaching the kept view lets onCreateView return
        // it to a new container without an IllegalStateException.
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }

    @Override
    public void initListener() {
        if (null != swipeContainer) {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");

                    long currMills = System.currentTimeMillis();
                    // Example: an accepted pull at 10000 ms and another at 14000 ms differ by
                    // 4000, which is at most 5000, so the second pull only stops the spinner; a
                    // pull at 15001 ms goes through.
                    if (mRefreshMills > 0 && currMills - mRefreshMills <= 5000) {
                        Log.d(TAG, "onRefresh: too often, wait 5s again");
                        if (swipeContainer != null) {
                            terminateRefreshing(swipeContainer);
                        }
                        return;
                    }
                    mRefreshMills = currMills;
                    // The first sync after creation is a non-refresh one (page size 15); later
                    // pulls are refreshes (page size 50, followed by confirmRefresh).
                    boolean bRefresh = mFirstLoad == true ? false : true;
                    syncActivitiesFromServer(bRefresh, mCategory);
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }

        // Load-more has three gates: the bottom has been reached (toast only), a null footer is
        // already last (a request is pending), or otherwise a new page is fetched.
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: ");
                if (mBeGotToBottom) {
                    MsgUtil.showToast(thisActivity, getString(R.string.wea_list_bottom_hint));
                    return;
                } else {
                    if (!mDataList.isEmpty()) {
                        if (mDataList.get(mDataList.size() - 1) == null) {
                            Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                            return;
                        }
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null entry is the footer shown while loading; its presence at the
                        // end also blocks repeated load-more calls.
                        mDataList.add(null);
                        mAdapter.setDataList(mDataList);
                    }
                });
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // start is the footer's index, which equals the number of real rows; with
                        // 15 rows plus the footer, start is 15 and loadMoreActivitiesFromServer
                        // asks for page 2.
                        int start = 0;
                        if (!mDataList.isEmpty()) {
                            start = mDataList.size() - 1;
                        }
                        Log.d(TAG, "run: loadMoreActivitiesFromServer here ...");
                        loadMoreActivitiesFromServer(start, 15, mCategory, new WEACallbackListener() {
                            @Override
                            public void onFinish(Object response) {
                                // setLoaded runs before the footer is removed so the adapter can
                                // report the next load-more once this one has ended.
                                mAdapter.setLoaded();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // loadDataLocally may already have replaced the list and
                                        // dropped the footer, so only a trailing null is removed,
                                        // never a real row.
                                        if (!mDataList.isEmpty() && mDataList.get(mDataList.size() - 1) == null) {
                                            mDataList.remove(mDataList.size() - 1);
                                            mAdapter.setDataList(mDataList);
                                        }
                                    }
                                });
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
     * Chooses between a local reload and a server refresh each time the fragment starts while its
     * view is ready and it is visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        if (mIsPrepared && getUserVisibleHint()) {
            // A local change (mbRefreshLocal) is reloaded from the store only when no server
            // refresh is pending; when needRefreshing is set, control falls to the timed refresh
            // below.
            if (!needRefreshing && mbRefreshLocal) {
                loadDataLocally();
                mbRefreshLocal = false;

                if (mbOpenCalendar) {
                    mbOpenCalendar = false;
                }
            } else if (mbOpenCalendar) {
                // Coming back from the calendar filter screen: mIndexType was set to 51 in case
                // 56, so this reload shows the full backup list.
                loadDataLocally();
                mbOpenCalendar = false;
            } else {
                //距离上次刷新超过2秒则自动刷新
                long currMills = System.currentTimeMillis();
                // The difference is divided as a long before the conversion to float, so 1999 ms
                // gives 1 (no refresh) and 2000 ms gives 2 (refresh).
                float seconds = (currMills - thisActivity.getLastTimeMills(mSelectedIndex)) / 1000;
                if (seconds >= 2) {
                    //then refresh, and set currMills to thisActivity
                    thisActivity.setLastTimeMills(mSelectedIndex, currMills);
                    // needRefreshing is cleared only when a refresh is actually scheduled; within
                    // 2 s of the last one it stays set.
                    needRefreshing = false;
                    // The 100 ms delay lets the layout settle before the spinner is shown; calling
                    // the stored listener applies the same 5 s throttle as a manual pull.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeContainer.setRefreshing(true);
                            swipeOnRefreshListener.onRefresh();
                        }
                    }, 100);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only requests tagged with TAG are cancelled; callbacks of requests already finished
        // still arrive.
        if (mVolleyQueue != null) {
            mVolleyQueue.cancelAll(TAG);
        }
        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        //隐藏聊天按钮旁的角标
        ViewGroup group = (ViewGroup) mChatBadgeRlyt.getParent();
        for (int i = 0; i < group.getChildCount(); i++) {
            View view = group.getChildAt(i);
            if (view == null) {
                continue;
            }
            if (view instanceof BadgeView) {
                Log.d(TAG, "onStop: found one badgev");
                BadgeView badgeV = (BadgeView) view;
                badgeV.hide();
                break;
            }
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");

        // The view itself is kept in mFrgmtView, but the next onCreateView registers again, so
        // this unregister keeps the two calls balanced.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Quits the looper and drops the handler; onRemoveItemClick and onActivityResult check
        // mWorkHandler for null before posting.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();

        Log.d(TAG, "onDestroy: ");

        if (null != mAdapter && null != mAdapter.getSimpleImgLoader()) {
            mAdapter.getSimpleImgLoader().flushCache();
        }

        // Stops the refresh animation and dismisses the progress dialog so no window outlives the
        // fragment.
        terminateRefreshing(swipeContainer);
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "onViewStateRestored: ");
    }

    /**
     * Builds the three filter spinners; SpinnerMenuAdapter copies the list it is given, so srcList
     * can be cleared and refilled between the three adapters.
     */
    private void initSpinnerAdapter() {
        // Positions here feed the source part of the index type: position 0-3 adds 0, 4, 8 or 12
        // to the type.
        String[] actSrcList = {"全部", "我发起的", "朋友邀的", "我参加的"};
        List<String> srcList = new ArrayList<>();
        srcList.addAll(Arrays.asList(actSrcList));

        Log.d(TAG, "initSpinnerAdapter: spinnerH:" + mSpinnerHeight);

        //--来源
        SpinnerMenuAdapter allSpnAdapter = new SpinnerMenuAdapter(getActivity(), srcList, new WeakReference<Spinner>(mAllSpn));
        mAllSpn.setDropDownHorizontalOffset(15);
        mAllSpn.setAdapter(allSpnAdapter);
        mAllSpn.setOnItemSelectedListener(this);

        //--相关状态
        srcList.clear();
        // Status positions 0-3 add 0-3 to the type, so together with the source spinner the types
        // run from 1 to 16.
        srcList.add("全部状态");
        srcList.add("正在进行");
        srcList.add("未开始");
        srcList.add("已结束");
        SpinnerMenuAdapter statusSpnAdapter = new SpinnerMenuAdapter(getActivity(), srcList, new WeakReference<Spinner>(mStatusSpn));
        mStatusSpn.setDropDownHorizontalOffset(15);
        mStatusSpn.setAdapter(statusSpnAdapter);
        mStatusSpn.setOnItemSelectedListener(this);

        //--日期
        srcList.clear();
        // Date positions 0-5 map to types 51-56; the last entry opens the calendar filter screen
        // instead of filtering.
        srcList.add("全部日期");
        srcList.add("今天");
        srcList.add("最近三天");
        srcList.add("本周");
        srcList.add("本月");
        srcList.add("日历");
        SpinnerMenuAdapter dateSpnAdapter = new SpinnerMenuAdapter(getActivity(), srcList, new WeakReference<Spinner>(mDateSpn));
        mDateSpn.setDropDownHorizontalOffset(15);
        mDateSpn.setAdapter(dateSpnAdapter);
        mDateSpn.setOnItemSelectedListener(this);
    }

    /**
     * 从服务器同步列表, bRefresh为true时一次取50条
     */
    @Override
    public synchronized void syncActivitiesFromServer(final boolean bRefresh, final byte category) {
        Log.d(TAG, "syncMyPrvActivitiesFromServer: refresh:" + bRefresh + " swipeRefreshing:" + swipeContainer.isRefreshing());
        final long userId = WEAContext.getInstance().readLong("CurrUserId");

        int pageSize = 15;
        if (bRefresh) {
            pageSize = 50;
        }

        HashMap<String, Integer> pageInfo = new HashMap<>();
        pageInfo.put("nowPage", 1);
        pageInfo.put("pageSize", pageSize);

        actMgr.syncActivitiesToLocal(userId, category, bRefresh, pageInfo, new WEACallbackListener() {

            @Override
            public void onFinish(Object response) {
                Log.e(TAG, "onFinish: userId:" + userId + " response:" + response);
                if (null != swipeContainer) {
                    terminateRefreshing(swipeContainer);
                }
                // A "ok" string shows the empty view if no rows are displayed yet, then reloads
                // from the store only if it now has rows for the category.
                if (response instanceof String) {
                    if (response.equals("ok")) {
                        if (mDataList == null || mDataList.size() == 0) {
                            showOrHideEmptyView(true);
                        }
                        if (actMgr.countOfActByCategoryLocally(category) > 0) {
                            loadDataLocally();
                        }
                    }
                } else if (response instanceof WEAPageInfo) {
                    WEAPageInfo pageInfo = (WEAPageInfo) response;
                    if (pageInfo != null) {
                        Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);
                        Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() + " total:" + pageInfo.gettotalCount()
                                + " currPageSize:" + pageInfo.getNowPagesize());
                        //刷新成功,直接loadDataFromCache
                        loadDataLocally(null);
                    }
                }

                // The non-refresh path marks the category through the helper with true; the
                // refresh path instead reports the refresh to the server with its fixed code and
                // the user and category ids, and only logs the outcome.
                if (bRefresh == false) {
                    WEAActivityHelper.getInstance().saveDataSynchronized(mCategory, true);
                } else {
                    Map<String, String> infos = new HashMap<>();
                    infos.put("userId", thisActivity.getCurrUserId() + "");
                    infos.put("category", category + "");
                    actMgr.confirmRefresh("100101", infos, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {
                            Log.d(TAG, "onFinish: confirmRefresh - kSyncActs");
                        }

                        @Override
                        public void onError(VolleyError error) {
                            Log.e(TAG, "onError: confirmRefresh - kSyncActs," + error.getMessage());
                        }

                    });
                }
                // Runs after every successful response, so all later pulls are refreshes; onError
                // leaves mFirstLoad set and the next pull is again a non-refresh sync.
                mFirstLoad = false;
            }

            @Override
            public void onError(VolleyError error) {
                Log.d(TAG, "onError: 获取我的列表失败," + error.getMessage());
                // On failure the spinner stops and the list and flags stay unchanged.
                if (null != swipeContainer) {
                    terminateRefreshing(swipeContainer);
                }
            }
        });
    }

    /**
     * Fetches the page after the rows already shown and reports completion through
     * moreBackListener.onFinish("ok") on the bottom, string, page-info and error paths alike,
     * which lets the caller drop the footer.
     */
    public synchronized void loadMoreActivitiesFromServer(final int startPos, int pageSize, final byte category, final WEACallbackListener moreBackListener) {
        Log.d(TAG, "loadMoreActivitiesFromServer: start:" + startPos + " size:" + pageSize + " category:" + category);

        final long userId = WEAContext.getInstance().readLong("CurrUserId");

        //自动叠加,一页一页
        int nextPage = ((startPos + 1) / pageSize) + 1;
        if (mBeGotToBottom == false) {

            // The page number never goes back: if mNowPage is already 4, a computed 3 becomes 5.
            if (nextPage <= mNowPage) {
                nextPage = mNowPage + 1;
            }
            Log.d(TAG, "loadMoreActivitiesFromServer: nextPage:" + nextPage + " bottom:" + mBeGotToBottom);

            HashMap<String, Integer> pageInfo = new HashMap<>();
            pageInfo.put("nowPage", nextPage);
            pageInfo.put("pageSize", pageSize);
            actMgr.syncActivitiesToLocal(userId, category, false, pageInfo,
                    new WEACallbackListener() {

                        @Override
                        public void onFinish(Object response) {
                            Log.d(TAG, "onFinish: load more, response:" + response);

                            if (null != swipeContainer) {
                                terminateRefreshing(swipeContainer);
                            }
                            if (response instanceof String) {
                                if (response.equals("ok")) {
                                    if (mDataList == null || mDataList.size() == 0) {
                                        showOrHideEmptyView(true);
                                    }
                                }
                                if (moreBackListener != null) {
                                    moreBackListener.onFinish("ok");
                                }
                            } else if (response instanceof WEAPageInfo) {
                                WEAPageInfo pageInfo = (WEAPageInfo) response;
                                if (pageInfo != null) {
                                    //是否到达底端,及当前页码
                                    mBeGotToBottom = pageInfo.isLastPage();
                                    mNowPage = pageInfo.getCurrentPage();

                                    Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() + " total:" + pageInfo.gettotalCount()
                                            + " currPageSize:" + pageInfo.getNowPagesize());
                                    Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);

                                    //刷新成功,直接loadDataFromCache
                                    loadDataLocally(new WEACallbackListener() {
                                        @Override
                                        public void onFinish(Object response) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //列表重新加载后滚动回原来的位置
                                                    Log.d(TAG, "run: scroll to position:" + startPos);
                                                    // The list is rebuilt from the store, so the view is
                                                    // scrolled back to startPos, the first newly added
                                                    // row, before the caller is told.
                                                    mActListRCV.getLayoutManager().scrollToPosition(startPos);
                                                    if (moreBackListener != null) {
                                                        moreBackListener.onFinish("ok");
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(final VolleyError error) {
                                            Log.e(TAG, "onError: " + error.getMessage());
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
                            Log.d(TAG, "onError: 获取我的列表失败," + error.getMessage());
                            if (null != swipeContainer) {
                                terminateRefreshing(swipeContainer);
                            }
                            if (moreBackListener != null) {
                                moreBackListener.onFinish("ok");
                            }
                        }
                    });
        } else {
            Log.d(TAG, "loadMoreActivitiesFromServer: got to the bottom");
            if (moreBackListener != null) {
                moreBackListener.onFinish("ok");
            }
        }
    }

    /**
     * Records which spinner changed and its position, then reloads only when the combined index
     * type actually changes.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d(TAG, "onItemSelected: ");
        if (adapterView == mAllSpn) {
            mSpinnerSelected = 0;
            mSpn1Selected = position;
        } else if (adapterView == mStatusSpn) {
            mSpinnerSelected = 1;
            mSpn2Selected = position;
        } else if (adapterView == mDateSpn) {
            mSpinnerSelected = 2;
            mSpn3Selected = position;
        } else {
            Log.e(TAG, "onItemSelected: invalid Spinner view");
            return;
        }

        // Example: source position 2 and status 1 give type 10; picking date position 3 gives 54;
        // picking a source position again returns to 1-16 using the stored status position.
        int indexType = calculateIndexType();
        if (indexType != mIndexType) {
            //去掉第一个日历的特殊设置
            if (mbFirstOpenSpinner) {
                mbFirstOpenSpinner = false;
            }
            mIndexType = indexType;
            //从本地缓存更新
            Log.d(TAG, "onItemSelected: before loadDataFromCache");
            loadDataLocally();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        Log.d(TAG, "onNothingSelected: ");
    }

    /**
     * 考虑特殊设置日历,则可以为51
     * 但这种情况有恢复需要,即恢复allSpinner？特殊的选择
     * 如何恢复pos需要解决掉,此处不予考虑解决了,只需要刷新或者点击就行
     */
    public int calculateIndexType() {
        if (mSpinnerSelected == 0) {
            int spn1Selected = mSpn1Selected;
        }
        if (mSpinnerSelected == 1) {
        }

        int indexType = 1 + mSpn1Selected * 4 + mSpn2Selected;
        if (mSpinnerSelected == 2) {
            if (mbFirstOpenSpinner && (mSpn3Selected == 0)) {
                indexType = 1;
            } else {
                //有可能是51,但无所谓，类型已空
                indexType = 51 + mSpn3Selected;
            }
        }
        Log.d(TAG, "calculateIndexType: indexType:" + indexType);
        return indexType;
    }

    /**
     * Runs on the work thread from loadDataLocally. Types 1-16 query the store with page 0 and
     * size 1000, by creator, member or attendance and by status, then sort through
     * multiSortActItems; types 51-55 filter the backup snapshot; type 56 opens the calendar screen
     * and returns null.
     */
    public List<ActActivityBean> getActListLocally() {
        Log.d(TAG, "getActListLocally is called, mIndexType:" + mIndexType);
        List<ActActivityBean> actList = null;
        final int currPage = 0;
        final int iPageSize = 1000;
        // Always false here, so every date branch builds a new list instead of reusing one.
        boolean reuseList = false;
        Date currDate = Calendar.getInstance().getTime();
        List<ActActivityBean> tempList;
        final Date todayZero = DateUtil.getDateZero(currDate);
        switch (mIndexType) {
            case 1:
                // Only type 1 uses mCategory; every other query passes category 1 directly.
                tempList = actMgr.findAllActivities(mCategory, true);
                actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                break;
            case 2://正在进行
                // Status filters pass the current time with "ongoing", "after" or "before"; an
                // empty string (types 5, 9 and 13) means no status filter.
                tempList = actMgr.findAllActivitiesWithDate(currDate, (byte) 1,
                        currPage, iPageSize, "ongoing", true);
                actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                break;
            case 3://未开始
                tempList = actMgr.findAllActivitiesWithDate(currDate, (byte) 1,
                        currPage, iPageSize, "after", true);
                actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                break;
            case 4://已结束
                tempList = actMgr.findAllActivitiesWithDate(currDate, (byte) 1,
                        currPage, iPageSize, "before", true);
                actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                break;
            case 5:
                tempList = actMgr.findAllActivitiesByCreatorId(mCurrUserId, currDate,
                        (byte) 1, currPage, iPageSize, "", true);
                if (tempList != null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 6:
                tempList = actMgr.findAllActivitiesByCreatorId(mCurrUserId, currDate,
                        (byte) 1, currPage, iPageSize, "ongoing", true);
                if (tempList != null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 7:
                tempList = actMgr.findAllActivitiesByCreatorId(mCurrUserId, currDate,
                        (byte) 1, currPage, iPageSize, "after", true);
                if (tempList != null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 8:
                tempList = actMgr.findAllActivitiesByCreatorId(mCurrUserId, currDate,
                        (byte) 1, currPage, iPageSize, "before", true);
                if (tempList != null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 9:
                tempList = actMgr.findAllActivitiesByMemberId(mCurrUserId, currDate,
                        (byte) 1, currPage, iPageSize, "", true);
                if (tempList != null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 10:
                tempList = actMgr.findAllActivitiesByMemberId(mCurrUserId, currDate,
                        (byte) 1, currPage, iPageSize, "ongoing", true);
                if (tempList != null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 11:
                tempList = actMgr.findAllActivitiesByMemberId(mCurrUserId, currDate,
                        (byte) 1, currPage, iPageSize, "after", true);
                if (tempList != null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 12:
                tempList = actMgr.findAllActivitiesByMemberId(mCurrUserId, currDate,
                        (byte) 1, currPage, iPageSize, "before", true);
                if (tempList != null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 13:
                tempList = actMgr.findAllActsAttendedByMemberId(mCurrUserId, currDate,
                        (byte) 1, currPage, iPageSize, "", true);
                if (tempList != null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 14:
                tempList = actMgr.findAllActsAttendedByMemberId(mCurrUserId, currDate,
                        (byte) 1, currPage, iPageSize, "ongoing", true);
                if (tempList != null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 15:
                tempList = actMgr.findAllActsAttendedByMemberId(mCurrUserId, currDate,
                        (byte) 1, currPage, iPageSize, "after", true);
                if (tempList != null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 16:
                tempList = actMgr.findAllActsAttendedByMemberId(mCurrUserId, currDate,
                        (byte) 1, currPage, iPageSize, "before", true);
                if (tempList != null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;


            case 51://全部日期,取备份列表
                if (!reuseList) {
                    if (actItemsToBeShownBackup != null) {
                        // A copy is returned, so later changes to the shown list never reach the
                        // snapshot; with no snapshot yet the result is an empty list.
                        actList = new ArrayList<>(actItemsToBeShownBackup);
                    } else {
                        actList = new ArrayList<>();
                    }
                } else {
                    actList.clear();
                    if (actItemsToBeShownBackup != null) {
                        actList.addAll(actItemsToBeShownBackup);
                    }
                }
                break;
            case 52://今天
                //通过过滤器筛选今天开始的条目
                Date tomorrowZero = DateUtil.addHours(todayZero, 24);
                Collection<ActActivityBean> filters = PredicateUtils.filter(actItemsToBeShownBackup, new IPredicate<ActActivityBean>() {
                    @Override
                    public boolean apply(ActActivityBean objectOfA) {
                        Date beginTime = objectOfA.getBeginTime();
                        if (beginTime != null) {
                            return (!beginTime.before(todayZero) && beginTime.before(tomorrowZero));
                        } else {
                            return false;
                        }
                    }
                });
                if (!reuseList) {
                    actList = new ArrayList<>(filters);
                } else {
                    actList.clear();
                    actList.addAll(filters);
                }
                break;
            case 53://最近三天
            {
                //筛选昨天零点到后天零点之间开始的条目
                Date tomorrowNext = DateUtil.addHours(todayZero, 48);
                final Date yesterdayZero = DateUtil.addHours(todayZero, -24);
                filters = PredicateUtils.filter(actItemsToBeShownBackup, new IPredicate<ActActivityBean>() {
                    @Override
                    public boolean apply(ActActivityBean objectOfA) {
                        Date beginTime = objectOfA.getBeginTime();
                        if (beginTime != null) {
                            return (beginTime.getTime() >= yesterdayZero.getTime() && beginTime.getTime() < tomorrowNext.getTime());
                        } else {
                            return false;
                        }
                    }
                });
                if (!reuseList) {
                    actList = new ArrayList<>(filters);
                } else {
                    actList.clear();
                    actList.addAll(filters);
                }
            }
            break;
            case 54://本周
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(todayZero);
                // Calendar numbers Sunday as 1 and Monday as 2, so weeks here run Monday to
                // Monday. Example: on a Wednesday (4) the window starts 2 days back and ends 5
                // days ahead; on a Sunday it runs from 6 days back to 1 day ahead.
                final int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                final Date nextWeek;
                final Date thisWeek;
                if (dayOfWeek == 1) {//周日
                    nextWeek = DateUtil.addHours(todayZero, 24);
                    thisWeek = DateUtil.addHours(todayZero, -24 * 6);
                } else {
                    nextWeek = DateUtil.addHours(todayZero, (7 - dayOfWeek + 2) * 24);
                    thisWeek = DateUtil.addHours(todayZero, -(dayOfWeek - 2) * 24);
                }
                filters = PredicateUtils.filter(actItemsToBeShownBackup, new IPredicate<ActActivityBean>() {
                    @Override
                    public boolean apply(ActActivityBean objectOfA) {
                        Date beginTime = objectOfA.getBeginTime();
                        if (beginTime != null) {
                            return (beginTime.getTime() >= thisWeek.getTime() && beginTime.getTime() < nextWeek.getTime());
                        } else {
                            return false;
                        }
                    }
                });
                if (!reuseList) {
                    actList = new ArrayList<>(filters);
                } else {
                    actList.clear();
                    actList.addAll(filters);
                }
            }
            break;
            case 55://本月
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(todayZero);
                // The day is set to 1 before the month is added, so the 31st of a month still
                // steps to the first of the next month; the end bound keeps the midnight time of
                // todayZero.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                final Date thisMonthFirstDay = DateUtil.getDateZero(calendar.getTime());

                //这个是下一月第一天
                calendar.add(Calendar.MONTH, 1);
                calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));//下一月第一天
                final Date nextMonthFirstDay = calendar.getTime();

                filters = PredicateUtils.filter(actItemsToBeShownBackup, new IPredicate<ActActivityBean>() {
                    @Override
                    public boolean apply(ActActivityBean objectOfA) {
                        Date beginTime = objectOfA.getBeginTime();
                        if (beginTime != null) {
                            return (beginTime.getTime() >= thisMonthFirstDay.getTime() && beginTime.getTime() < nextMonthFirstDay.getTime());
                        } else {
                            return false;
                        }
                    }
                });
                if (!reuseList) {
                    actList = new ArrayList<>(filters);
                } else {
                    actList.clear();
                    actList.addAll(filters);
                }
            }
            break;
            case 56://日历
                Log.d(TAG, "getActListLocally: 日历");

                // Set before the screen opens so the backup is not overwritten below; the null
                // result empties the list until onStart reloads with type 51.
                mIndexType = 51;

                Intent intent = new Intent();
                intent.putExtra("entityValue", 1);
                intent.setClass(thisActivity, WEAMineCalendarFilterActivity.class);
                startActivity(intent);

                mbOpenCalendar = true;
                break;
        }

        //缓存备份
        if (mIndexType <= 50) {
            if (null == actItemsToBeShownBackup) {
                actItemsToBeShownBackup = new ArrayList<>(0);
            } else {
                actItemsToBeShownBackup.clear();
            }
            if (actList != null) {
                actItemsToBeShownBackup.addAll(actList);
            }
        }

        return actList;
    }

    /**
     * 一般是由spinner里的变化引起的,则验证加载cache
     */
    @Override
    public void loadDataLocally() {
        loadDataLocally(null);
    }

    /**
     * 在工作线程中读取本地数据,在主线程中刷新列表
     */
    public void loadDataLocally(final WEACallbackListener callBackListener) {
        Log.d(TAG, "loadDataFromCache with callback is called");

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<ActActivityBean> acts = getActListLocally();
                if (acts == null || acts.size() == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mDataList) {
                                mDataList.clear();
                            }
                            showOrHideEmptyView(true);
                        }
                    });
                    // In the empty case the callback runs right away on the work thread, and may
                    // run before the posted clear.
                    if (callBackListener != null) {
                        callBackListener.onFinish("ok");
                    }
                    return;
                }

                Log.d(TAG, "loadDataFromCache: act size:" + acts.size());
                // The beans become the row models here, off the UI thread; only the finished list
                // is handed to the UI post.
                final List<WEAActItemDataModel> tempDataList = WEAActivityHelper.getInstance().fillDataList(acts);
                Log.d(TAG, "run: after fillDataList, mDataList size:" + tempDataList.size());
                Log.d(TAG, "run: before notifyDataSetChanged");

                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        showOrHideEmptyView(false);
                        if (mDataList == null) {
                            mDataList = new ArrayList<>();
                        } else {
                            mDataList.clear();
                        }
                        mDataList.addAll(tempDataList);

                        mAdapter.setDataList(mDataList);

                        if (callBackListener != null) {
                            callBackListener.onFinish("ok");
                        }
                    }
                });
            }
        });
    }


    /**
     * The list container and the empty text replace each other; while the container is GONE it
     * receives no touches, so pull-to-refresh is not available.
     */
    private void showOrHideEmptyView(boolean show) {
        if (show == true) {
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
    protected long getObjectIdFromDataList(long position) {
        long objectId = 0;
        if (position >= mDataList.size()) {
            objectId = 0;
        } else {
            WEAActItemDataModel model = mDataList.get((int) position);
            objectId = model.getActivityId();
        }
        return objectId;
    }

    @Override
    public void onClick(View view) {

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
    public void onNickNameClick(int position) {
        WEAActItemDataModel model = mAdapter.getItem(position);
        if (model != null) {
            if (mProgress == null) {
                mProgress = new ProgressDialog(thisActivity);
            }
            long creator = model.getCreator();
            byte statusAsFriend = WEAUserHelper.getInstance().isUserFriendByUserId(mCurrUserId, creator);
            WEAUserHelper.getInstance().showUserInfoDetail(thisActivity, creator + "", statusAsFriend, mProgress);
        }
    }

    @Override
    public void onSharedClick(int position) {
        //暂留
    }

    @Override
    public void onLikeOrMsgsClick(int index, final int position) {
        Log.d(TAG, "onLikeOrMsgsClick: index - " + index + " pos:" + position);
        WEAActItemDataModel model = mAdapter.getItem(position);
        if (model == null || model.isBeDraft() == true) {
            return;
        }
        long actId = model.getActivityId();
        switch (index) {
            case 0://点赞
                actMgr.checkMyLikesOfAct(actId, mCurrUserId, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        // The success and error paths call addLikeNum with false and true
                        // respectively; both then redraw only the tapped row through mHandler.
                        WEAActivityHelper.getInstance().addLikeNum((WEABaseActItemDataModel) mAdapter.getItem(position), mCurrUserId, false);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(position);
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {
                        WEAActivityHelper.getInstance().addLikeNum((WEABaseActItemDataModel) mAdapter.getItem(position), mCurrUserId, true);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(position);
                            }
                        });
                    }
                });
                break;
            case 1://查看点赞列表
            {
                if (model.getLikesNum() == 0) {
                    MsgUtil.showToast(thisActivity, "还没有收到点赞哦");
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("entityId", actId);
                intent.putExtra("isLikes", true);
                intent.putExtra("beDraft", model.isBeDraft());
                intent.setClass(thisActivity, WEAShowInviteesActivity.class);
                // Request code 10 has no branch in onActivityResult, so only the superclass sees
                // its result.
                startActivityForResult(intent, 10);
            }
            break;
            case 2://评论
            case 3:
                openActChatView(model.getActivityId(), model.getTitle());
                break;
        }
    }

    /**
     * 打开activity进入detail界面
     *
     * @param position
     */
    @Override
    public void onRecyclerItemClick(int position) {
        Log.d(TAG, "onRecyclerItemClick: pos:" + position);
        // The list position becomes the activity id; request code 8 makes onActivityResult mark
        // the list for refresh when the detail screen returns RESULT_OK.
        long entityId = getObjectIdFromDataList(position);
        Intent intent = new Intent();
        intent.setClass(getActivity(), WEADetailActActivity.class);
        intent.putExtra("entityId", entityId);
        startActivityForResult(intent, 8);
    }

    @Override
    public void onRemoveItemClick(final int position) {
        if (mAdapter == null) {
            return;
        }

        if (mWorkHandler == null) {
            Log.e(TAG, "onRemoveItemClick: mWorkHandler should not be null");
            return;
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final WEAActItemDataModel model = mAdapter.getItem(position);
                final long actId = model.getActivityId();
                boolean bOnlyFromWxBrowser = false;
                if (actMgr != null) {
                    // A missing member row for the current user sets bOnlyFromWxBrowser, which
                    // also sends the row down the file-deletion path.
                    ActMemberBean member = actMgr.getActMemberWithUserId(model.getActivityId(), mCurrUserId);
                    if (member == null) {
                        bOnlyFromWxBrowser = true;
                    }
                }
                if (model.isBeDraft() == false && bOnlyFromWxBrowser == false) {
                    WEAActivityHelper.getInstance().removeActLocally(actId, 1);

                    /*删除calendarItem*/
                    checkPermissionAndRemoveCalendarItem(model.getTitle(), position);
                } else {
                    WEAActivityBeanDaoHelper.getInstance().deleteData(model.getActivityId());

                    String nailCoverImgName = WEAActivityHelper.getInstance().getCoverImgName(actId, true);
                    String coverImgName = WEAActivityHelper.getInstance().getCoverImgName(actId, false);
                    String nailUrl = FrameworkUtil.getFullPathOfImageFile(nailCoverImgName);
                    String originalUrl = FrameworkUtil.getFullPathOfImageFile(coverImgName);
                    // Files are stored under MD5-derived paths, so the full path is passed through
                    // genMD5FilePath before deletion.
                    nailUrl = StringUtils.genMD5FilePath(nailUrl);
                    originalUrl = StringUtils.genMD5FilePath(originalUrl);
                    //删除缩略图和原图文件
                    FrameworkUtil.deleteSingleFile(nailUrl);
                    FrameworkUtil.deleteSingleFile(originalUrl);

                    if (bOnlyFromWxBrowser) {
                        // The Volley cache entries are removed under the same MD5 paths used for
                        // the files.
                        WEAVolleyHelper.getInstance().getRequestQueue().getCache().remove(originalUrl);
                        WEAVolleyHelper.getInstance().getRequestQueue().getCache().remove(nailUrl);
                    }

                    //删除detail中所有资料
                    String dataFile = WEAActivityHelper.getInstance().getFileNameOfDetailData(model.getActivityId());

                    // Images embedded in the detail data are deleted one by one, skipping empty
                    // names, before the data file itself.
                    List<String> imgs = RichTextEditor.filterRTImageNamesOfData(dataFile);
                    if (imgs != null && imgs.size() > 0) {
                        int count = imgs.size();
                        for (int i = 0; i < count; i++) {
                            String imgName = imgs.get(i);
                            if (TextUtils.isEmpty(imgName)) {
                                continue;
                            }
                            String filePath = FrameworkUtil.getFullPathOfImageFile(imgName);
                            FrameworkUtil.deleteSingleFile(StringUtils.genMD5FilePath(filePath));
                        }
                    }

                    String filePath = FrameworkUtil.getFullPathOfImageFile(dataFile);
                    FrameworkUtil.deleteSingleFile(StringUtils.genMD5FilePath(filePath));

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter may only change on the UI thread, hence runOnUiThread
                            // for the removal.
                            mAdapter.refreshItemForRemoving(position);
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the event by title through the calendar helper on the work thread; only on success
     * is the row removed from the adapter, and a failure is just logged.
     */
    private void removeCalendarItem(final String title, final int position) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                WEACalendarHelper.getInstance().removeCalendarEvent(thisActivity, title, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        Log.d(TAG, "onFinish: removeCalendarEvent ok");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.refreshItemForRemoving(position);
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.e(TAG, "onError: removeCalendarEvent," + error.getMessage());
                    }
                });
            }
        });
    }


    public void openActChatView(long actId, String title) {
        RCloudUtil.getInstance().openGroupChatView(thisActivity, actId, title);
    }


    //for android 6
    private void checkPermissionAndRemoveCalendarItem(final String title, final int position) {
        if (TextUtils.isEmpty(title)) {
            return ;
        }
        if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            removeCalendarItem(title, position);
        } else {
            if (mRemoveItemInfo == null) {
                mRemoveItemInfo = new HashMap<>(2);
            } else {
                mRemoveItemInfo.clear();
            }
            mRemoveItemInfo.put("title", title);
            mRemoveItemInfo.put("position", "" + position);

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, Manifest.permission.WRITE_CALENDAR)) {
                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                FrameworkUtil.showMessageOKCancel(thisActivity, "温馨提示: 更新约或活动，需要读取您的日历",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    PrivateRecyclerFragment.this.requestPermissions(
                                            new String[]{Manifest.permission.WRITE_CALENDAR},
                                            REQUEST_CODE_ASK_PERMISSIONS);
                                }
                            }
                        });

            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_CALENDAR},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing is done and the
        // pending removal is kept.
        if (null == grantResults || grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                String permission = permissions[0];
                Log.d(TAG, "onRequestPermissionsResult: permission:" + permission);
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mRemoveItemInfo != null) {
                        String title = mRemoveItemInfo.get("title");
                        String pos = mRemoveItemInfo.get("position");
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(pos)) {
                            // Re-enters the permission check, which now passes and removes the
                            // calendar item at the stored position.
                            checkPermissionAndRemoveCalendarItem(title, Integer.valueOf(pos));
                        }
                    }
                } else {
                    // Permission Denied
                    MsgUtil.showToast(thisActivity, "温馨提示: 需要您的授权，才能读取和更新日历！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Syncs one activity from the server, hands the result to the optional callback, and reloads
     * the list only when the fragment's menu is visible and the activity is among the shown rows;
     * an id of 0 does nothing.
     */
    public void syncActivityRemotely(final long actId, final boolean bSyncMembers, final boolean bSyncFiles, final WEACallbackListener callbackListener) {
        if (actId == 0) {
            return;
        }
        actMgr.syncActivityByActId(actId, true, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                if (bSyncMembers) {

                }

                if (bSyncFiles) {

                }
                if (callbackListener != null) {
                    callbackListener.onFinish(response);
                }

                if (isMenuVisible()) {
                    int pos = getPosOfItemWithId(actId);
                    if (pos >= 0) {
                        loadDataLocally();
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {
                if (callbackListener != null) {
                    callbackListener.onError(error);
                }
            }
        });
    }

    /**
     * Linear scan that skips the null load-more footer; -1 means the id is not shown.
     */
    private int getPosOfItemWithId(long actId) {
        int pos = -1;
        if (mDataList == null || mDataList.size() == 0) {
            return pos;
        }
        int count = mDataList.size();
        for (int i = 0; i < count; i++) {
            WEAActItemDataModel item = mDataList.get(i);
            if (item != null && item.getActivityId() == actId) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Only request code 8 is handled here; every result is also passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //从详情界面返回
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                data.getLongExtra("entityId", 0L);
                //表示刷新,新消息的清除放在工作线程中,勿阻塞主ui线程
                needRefreshing = true;

                //从tab,删除新消息
                if (mWorkHandler != null) {
                    // The new-message removal runs on the work thread, and the tab badge is then
                    // cleared through mHandler.
                    mWorkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JPushHelper.getInstance().removeNewMsgs((byte) 1);
                            if (mHandler != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.updateTabBadge(mSelectedIndex, false, 0);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Subscribe
    public void handleActityEvent(WEAActivityBusEvent event) {
        if (event == null) {
            return;
        }
        int tag = event.getMethod();
        Log.d(TAG, "handleActivityEvent: tag:" + tag + " mesg:" + event.getMessage());
        final int category = event.getCategory();
        if (category == 2) {
            return;
        }
        switch (tag) {
            case WEAActivityBusEvent.Method.NEW:
                mbRefreshLocal = true;
                break;

            case WEAActivityBusEvent.Method.MODIFIED:
                // With both flags set, onStart runs the server refresh first; mbRefreshLocal stays
                // set until a later onStart sees needRefreshing cleared.
                needRefreshing = true;
                mbRefreshLocal = true;
                break;
            case WEAActivityBusEvent.Method.DELETED:
                needRefreshing = true;
                mbRefreshLocal = true;
                break;
            case WEAActivityBusEvent.Method.PUBLISHED:
                if (category == 1) {
                    MsgUtil.showToast(getActivity(), "约发布成功");
                } else {
                    MsgUtil.showToast(getActivity(), "活动发布成功");
                }

                needRefreshing = true;
                break;

            case WEAActivityBusEvent.Method.NewActivityNF:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (category == 1) {
                            thisActivity.updateTabBadge(mSelectedIndex, true, 0);
                        }
                    }
                });
                // fall through: 同样需要同步列表
            case WEAActivityBusEvent.Method.UpdateActivityNF:
                if (this.isMenuVisible()) {
                    Log.d(TAG, "handleActivityEvent: mine recycle fragment is visible now");
                    syncActivitiesFromServer(true, (byte) category);
                    //更新最近刷新时间，启动时不用刷新
                    thisActivity.setLastTimeMills(mSelectedIndex, System.currentTimeMillis());
                }
                break;
            case WEAActivityBusEvent.Method.UpdateActMemberNF: {
                long actId = event.getActId();
                if (actId > 0) {
                    // A member change re-syncs only that activity, not the whole list.
                    syncActivityRemotely(actId, false, false, null);
                }
            }
            break;
        }
    }

    /*
     * 停止刷新界面
     */
    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        if (null != swipeContainer) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    /**
     * 筛选下拉菜单的适配器
     */
    class SpinnerMenuAdapter extends BaseAdapter {

        private List<String> mSpDataList;
        private LayoutInflater mInflater;
        private WeakReference<Spinner> mSpinner;
        private IconicsDrawable mDownTagIcon;

        public SpinnerMenuAdapter(Context context, List<String> dataList, WeakReference<Spinner> mySpinner) {
            this.mInflater = LayoutInflater.from(context);
            // The labels are copied, so the caller may clear and reuse its list.
            this.mSpDataList = new ArrayList<>();
            if (dataList != null) {
                mSpDataList.addAll(dataList);
            }
            this.mSpinner = mySpinner;
            // One arrow drawable is shared by every collapsed view this adapter creates.
            mDownTagIcon = new IconicsDrawable(context).icon(FontAwesome.Icon.faw_angle_down)
                    .color(Color.parseColor("#747474"))
                    .sizeDp(16);
        }

        @Override
        public int getCount() {
            return mSpDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSpDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_spinner, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.spinner_item_title_tv);
                holder.iconImgV = (ImageView) convertView.findViewById(R.id.spinner_item_down_img);
                holder.iconImgV.setImageDrawable(mDownTagIcon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // For position 0 the all-prefix is removed from longer labels: "全部状态" shows as "状态",
            // "全部日期" as "日期", and the bare "全部" is kept because its length is 2.
            if (position == 0) {
                String title = mSpDataList.get(position);
                if (title.indexOf("全部", 0) >= 0 && title.length() > 2) {
                    title = title.replace("全部", "");
                }
                holder.title.setText(title);
            } else {
                holder.title.setText(mSpDataList.get(position).toString());
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.item_spinner_menu, null);
            TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
            label.setText(mSpDataList.get(position));

            // The spinner is read through a weak reference, so the highlight uses its live
            // selected position.
            if (mSpinner.get().getSelectedItemPosition() == position) {
                view.setBackgroundColor(getResources().getColor(R.color.back_grey));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.back_white));
            }
            return view;
        }

        /**
         * Caches the label and icon views found in getView, so reused views skip the lookups.
         */
        class ViewHolder {
            TextView title;
            ImageView iconImgV;
        }
    }
}
