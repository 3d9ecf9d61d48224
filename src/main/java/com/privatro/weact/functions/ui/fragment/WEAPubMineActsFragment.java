/*
 * Shows the current user's public activities in a pull-to-refresh, load-more list that three
 * spinners filter by source, status and date. Server data goes through local SQLite before it is
 * shown. syncActivitiesFromServer and loadMoreActivitiesFromServer have actMgr store pages
 * locally. loadDataLocally then runs getActListLocally on a private HandlerThread and posts the
 * result to mHandler, which replaces mDataList and hands it to mAdapter. The spinner rows are
 * folded by calculateIndexType into mIndexType, which picks the query; index types above 50 filter
 * actItemsToBeShownBackup, the copy of the last base query. Bus events and results from the detail
 * and calendar screens set flags that make onStart or loadData reload, and row callbacks open
 * screens, toggle likes, or delete an act with its files or phone calendar entry.
 */
package com.privatro.weact.functions.ui.fragment;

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
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.IPredicate;
import com.privatro.weact.common.base.PredicateUtils;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.framework.adapter.WEAPubActItemsRecyclerAdapter;
import com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity;
import com.privatro.weact.framework.utils.WEACalendarHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.bo.WEABaseActItemDataModel;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.ui.activity.PubActMsgBoardActivity;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import com.privatro.weact.functions.ui.activity.WEAMineCalendarFilterActivity;
import com.privatro.weact.functions.ui.activity.WEAShowInviteesActivity;
import com.privatro.weact.othershelper.richtext.richeditor.RichTextEditor;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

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
 * The fragment is its own spinner listener and recycler click listener; thisActivity, mHandler,
 * mFrgmtView and mSelectedIndex are inherited from PubActBodyBaseFragment.
 */
public class WEAPubMineActsFragment extends PubActBodyBaseFragment implements AdapterView.OnItemSelectedListener,
        OnRecyclerAdapterClickListenerInf {
    private static final String TAG = WEAPubMineActsFragment.class.getSimpleName();
    /**
     * The label passed to newInstance, restored in onCreate; in this class it is only written to
     * the log.
     */
    private String mContent = "";
    /**
     * Set from WEAPageInfo.isLastPage() after each load-more page. While true, onLoadMore only
     * shows a toast and loadDataLocally appends the bottom hint row.
     */
    protected boolean mBeGotToBottom;
    /**
     * Read once in onCreate from WEAContext; used for local queries, likes, friend checks and
     * sorting.
     */
    private long gCurrUserId; /// the id of current user
    /**
     * Set from the detail screen result (request 8) and reset to 0 by scrollBackToReturnedAct once
     * the list has scrolled there; 0 means no scroll is pending.
     */
    private long mActIdToScroll; /// after update, it is for scrolling to the selected act
    private ActivityMgrIntf actMgr;
    private UserMgrIntf userMgr;
    private ProgressDialog mProgress;
    /**
     * 12 for acts the user published, 13 for acts they joined. onAttach resets it to 12, and
     * initData in onCreate may then switch it to 13 based on mSelectedIndex.
     */
    private byte mCategory = 12;
    /**
     * Looper for SQLite and file work, started in onCreate and quit in onDestroy. A null
     * mWorkHandler makes loadDataLocally and onRemoveItemClick do nothing.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;
    private WEAPubActItemsRecyclerAdapter mAdapter;
    private Spinner mAllSpn, mStatusSpn, mDateSpn;
    private WrapperRecyclerView mActListRCV;
    /**
     * Rows shared with mAdapter. A trailing null stands for the load-more spinner row, and a model
     * with activity id 0 stands for the bottom hint row.
     */
    private List<WEAActItemDataModel> mDataList;
    /**
     * Set by bus events and by the detail screen result. onStart then calls loadData, which clears
     * it before starting a server refresh.
     */
    private boolean needRefreshing;  /// whether to refresh data after modifying info
    /**
     * Two pull refreshes within 1000 ms of each other: the second one only stops the spinner.
     */
    private long mRefreshMills; /// to avoid clicking reflashing too often
    /**
     * Copy of the list built for the last index type up to 50. The date filters 51 to 55 work on
     * this copy, so they narrow whatever source and status query ran last.
     */
    private List<ActActivityBean> actItemsToBeShownBackup;
    private boolean beDraft;
    /**
     * Start time of the last server refresh begun by loadData. It starts at 0, so the first call
     * always passes the one-second gate.
     */
    private long mLastTimeMills;
    private WEASwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;
    /// Layout related
    private int mSpinnerHeight;
    protected TextView tvEmptyView;
    protected String mEmptyHint;
    /**
     * Selects the query in getActListLocally. 1 to 4 cover all public acts by status, 5 to 8 acts
     * the user published, 9 to 12 acts the user joined, 13 to 16 joined acts still awaiting
     * approval, and 51 to 56 the date filters over the backup list.
     */
    private int mIndexType;
    private WrapContentLinearLayoutManager mLayoutManager;
    /**
     * Last page number the server reported for load-more; a computed next page that is not above
     * it is raised to mNowPage + 1.
     */
    protected int mNowPage;
    /**
     * True until the first sync finishes; that callback then moves the source spinner to this
     * fragment's category.
     */
    private boolean mFirstLoad;
    private int mPosition;
    /**
     * Which spinner changed last: 0 for source, 1 for status, 2 for date. calculateIndexType uses
     * the date row only when this is 2.
     */
    private int mSpinnerSelected;
    /**
     * Current row of the source, status and date spinner respectively.
     */
    private int mSpn1Selected, mSpn2Selected, mSpn3Selected;
    /**
     * mbFirstOpenSpinner stays true until the index type first changes. mbOpenCalendar is set when
     * the calendar filter opens, and makes loadData reload from SQLite instead of the server.
     */
    private boolean mbFirstOpenSpinner, mbOpenCalendar;
    private boolean mbRefreshLocal;
    /**
     * Title and position (as a string) of the calendar event that is waiting for WRITE_CALENDAR;
     * onRequestPermissionsResult reads them back.
     */
    private Map<String, String> mRemoveItemInfo;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    /**
     * Stores content and position both in the arguments bundle and directly in the fields.
     * onCreate reads the same keys back only from a saved state bundle. Position becomes
     * mSelectedIndex there, and that picks the category in initData.
     */
    public static WEAPubMineActsFragment newInstance(String content, int position) {
        Log.d(TAG, "newInstance: content:" + content);
        WEAPubMineActsFragment fragment = new WEAPubMineActsFragment();
        Bundle args = new Bundle();
        args.putString("WEAPubMineActsFragment:Content", content);
        args.putInt("WEAPubMineActsFragment:Position", position);
        fragment.setArguments(args);
        fragment.mContent = content;
        fragment.mPosition = position;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // The keys match those that newInstance puts into the arguments. A null stored content
        // keeps the current value.
        if (savedInstanceState != null) { /// by Android manager when the fragment is killed
            if (savedInstanceState.containsKey("WEAPubMineActsFragment:Content")) {
                String content = savedInstanceState.getString("WEAPubMineActsFragment:Content");
                if (content != null)
                    mContent = content;
            }
            if (savedInstanceState.containsKey("WEAPubMineActsFragment:Position")) {
                mPosition = savedInstanceState.getInt("WEAPubMineActsFragment:Position");
            }
        }
        /// get the current user id
        Log.d(TAG, "onCreate: getArguments() - " + mContent + " pos:" + mPosition);
        // Every local query and like request uses this id. The sync methods instead read
        // "CurrUserId" from WEAContext themselves.
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mActIdToScroll = 0;
        // The thread must be running before anything posts to mWorkHandler, so it is started here
        // before initData and any load.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mbOpenCalendar = false;
        // initData reads mSelectedIndex to choose the category and index type, so this assignment
        // has to come before initData below.
        mSelectedIndex = mPosition;  /// set selected index for parent class
        mFirstLoad = true;
        mBeGotToBottom = false;
        mNowPage = 0;
        // onAttach normally sets thisActivity already; this covers the case where it is still
        // null.
        if (null == thisActivity) {
            thisActivity = (MainActivity) getActivity();
        }
        if (thisActivity != null && mProgress == null) {
            mProgress = new ProgressDialog(thisActivity);
        }
        // actMgr must exist before the local count check below, so initNetworkQueue runs first.
        initNetworkQueue();
        initData();
        // With no locally stored acts for this category, WEAActivityHelper's download starts at
        // once with false as its flag. syncActivitiesFromServer later calls the same method with
        // true.
        if (actMgr.countOfActByCategoryLocally(mCategory) == 0) {
            mFirstLoad = true;
            /// If current locally saved activity list is empty, it means the first logging
            /// need to get all activities from the server as soon as possible
            WEAActivityHelper.getInstance().saveDataSynchronized(mCategory, false);
        }

        mbRefreshLocal = false;
        // Placeholder hint; onCreateView replaces it with text formatted from
        // R.string.noTextFormat.
        mEmptyHint = "没有满足筛选条件的活动哦";
        mbFirstOpenSpinner = true;
        mbOpenCalendar = false;
        mRemoveItemInfo = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: - " + mContent);
        // Runs before onCreate, so initData there can still move the category to 13.
        mCategory = 12;
        thisActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is built, and the fragment is not registered on EventBus.
        if (container == null) {
            return null;
        }
        // initSpinnerAdapter below uses mAllSpn, mStatusSpn and mDateSpn, which are only assigned
        // in initView. They must therefore exist by the time this call returns.
        super.onCreateView(inflater, container, savedInstanceState);
        initSpinnerAdapter();
        // Paired with the unregister in onDestroyView; while registered, handleActityEvent
        // receives activity bus events.
        EventBus.getDefault().register(this);
        // For category 13 the title text becomes the subject of the empty-list hint; otherwise the
        // published-acts phrase is used.
        String hintStr = "发布的公共活动", title = "我的公共活动";
        if (mCategory == 13)
            hintStr = title;
        String strFmt = getResources().getString(R.string.noTextFormat);
        mEmptyHint = String.format(strFmt, hintStr); /// set the hint for empty view
        return mFrgmtView;
    }

    /**
     * Creates each manager only once; later calls keep the existing instances.
     */
    public void initNetworkQueue() {
        if (actMgr == null) {
            actMgr = new ActivityMgrImpl();
        }
        if (userMgr == null) {
            userMgr = new UserMgrImpl();
        }
    }

    /**
     * Resets every spinner index, then maps mSelectedIndex to a category and a base index type. 1
     * gives category 12 with type 5 (published, all). 2 gives 13 with type 9 (joined, all). Any
     * other value keeps the category and uses type 1 (all public acts).
     */
    @Override
    protected void initData() {
        super.initData();
        mSpinnerSelected = 0;
        mIndexType = 1; /// 全部-全部
        mSpn1Selected = 0;
        mSpn2Selected = 0;
        mSpn3Selected = 0;
        if (mSelectedIndex == 1) { /// 我发布的 in the first spinner
            mCategory = 12;
            mIndexType = 5;
        } else if (mSelectedIndex == 2) { /// 我参与的
            mCategory = 13;
            mIndexType = 9;
        }
    }

    /**
     * Inflates and wires the list only once. Later calls reuse the cached mFrgmtView, so spinners,
     * adapter and swipe colours are not set up twice.
     */
    @Override
    public void initView(LayoutInflater inflater, ViewGroup container) {
        if (mFrgmtView == null) { /// if mFrgmtView is NOT null, do NOTHING!
            Log.d(TAG, "onCreateView: mFrgmtView is null");
            /// get the root View with specified layout for this fragment
            mFrgmtView = inflater.inflate(
                    R.layout.fragment_item3, container, false);

            LinearLayout spinnerLyt = (LinearLayout) mFrgmtView.findViewById(R.id.mine_main_spinner_llyt);
            // Height taken from the layout params of the spinner row; it is only logged.
            mSpinnerHeight = spinnerLyt.getLayoutParams().height;
            mAllSpn = (Spinner) mFrgmtView.findViewById(R.id.mine_all_spinner);
            mStatusSpn = (Spinner) mFrgmtView.findViewById(R.id.mine_status_spinner);
            mDateSpn = (Spinner) mFrgmtView.findViewById(R.id.mine_date_spinner);

            /// init list data, adapter, ... AND display the list item data
            mDataList = new ArrayList<>();
            /// Get the RecyclerView and add its adapter
            mActListRCV = (WrapperRecyclerView) mFrgmtView.findViewById(R.id.mine_main_recycler_view);
            /// add empty view for the RecyclerView
            tvEmptyView = (TextView) mFrgmtView.findViewById(R.id.empty_view);
            tvEmptyView.setText(mEmptyHint);
            mActListRCV.setHasFixedSize(true);
            /// add layout manager for the RecyclerView
            mLayoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mActListRCV.setLayoutManager(mLayoutManager);
            // The adapter is built once around mDataList; all later changes reach it through
            // setDataList.
            if (mAdapter == null) {
                /// Initial an adapter instance for the RecyclerView
                mAdapter = new WEAPubActItemsRecyclerAdapter(thisActivity, mDataList,
                        new WeakReference<>(mActListRCV), this);
                /// Connect the adapter with the RecyclerView
                mActListRCV.setAdapter(mAdapter);
                /// Add the decoration to the RecyclerView
                mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(thisActivity, false));
            }

            /// Pull-To-Loading
            swipeContainer = (WEASwipeRefreshLayout) mFrgmtView.findViewById(R.id.swipeContainer);
            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

        }
        // Detach the view from its previous parent
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        // A View can have only one parent, so a cached view still attached to an old container is
        // detached before it is returned again.
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }

    /**
     * Builds the three filter spinners and makes this fragment their selection listener. The row
     * order of each list is what calculateIndexType turns into an index type.
     */
    private void initSpinnerAdapter() {
        if (mCategory == 12) { /// 我发布的公共活动
        } else if (mCategory == 13) { ///  我参与的公共活动

        }

        // Source rows: 0 all, 1 published, 2 joined, 3 awaiting approval. Row i contributes i * 4
        // to the index type.
        String[] actSrcList = {"全部", "我发布的", "我参与的", "待批准的"};
        List<String> srcList = new ArrayList<>();
        srcList.addAll(Arrays.asList(actSrcList));
        Log.d(TAG, "initSpinnerAdapter: spinnerH:" + mSpinnerHeight);
        SpinnerMenuAdapter allSpnAdapter = new SpinnerMenuAdapter(thisActivity, srcList, new WeakReference<>(mAllSpn));
        mAllSpn.setDropDownHorizontalOffset(15);
        mAllSpn.setAdapter(allSpnAdapter);
        mAllSpn.setOnItemSelectedListener(this);

        // Status rows add 0 to 3 to the index type, in the same all, ongoing, not started, ended
        // order that the base query cases use.
        List<String> srcList2 = new ArrayList<>();
        srcList2.add("全部状态");
        srcList2.add("正在进行");
        srcList2.add("未开始");
        srcList2.add("已结束");
        SpinnerMenuAdapter statusSpnAdapter = new SpinnerMenuAdapter(thisActivity, srcList2, new WeakReference<>(mStatusSpn));
        mStatusSpn.setDropDownHorizontalOffset(15);
        mStatusSpn.setAdapter(statusSpnAdapter);

        mStatusSpn.setOnItemSelectedListener(this);

        // Date rows map to index types 51 to 56; the last row opens the calendar filter screen
        // instead of filtering.
        List<String> srcList3 = new ArrayList<>();
        srcList3.add("全部日期");
        srcList3.add("今天");
        srcList3.add("最近三天");
        srcList3.add("本周");
        srcList3.add("本月");
        srcList3.add("日历");
        SpinnerMenuAdapter dateSpnAdapter = new SpinnerMenuAdapter(thisActivity, srcList3, new WeakReference<>(mDateSpn));
        mDateSpn.setDropDownHorizontalOffset(15);
        mDateSpn.setAdapter(dateSpnAdapter);

        mDateSpn.setOnItemSelectedListener(this);
    }

    @Override
    public void initListener() {
        // The refresh listener is kept in a field so that loadData can start the same refresh by
        // calling it directly.
        if (swipeContainer != null) {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    /// refresh the page data!
                    Log.d(TAG, "onRefresh: swipeContainer");
                    // Example: refreshes at 5000 ms and then 5800 ms give 800 <= 1000, so the
                    // second only stops the spinner; one at 6100 ms goes ahead. mRefreshMills is 0
                    // until the first refresh, so that refresh is never blocked.
                    long currMills = System.currentTimeMillis();
                    if (mRefreshMills > 0 && currMills - mRefreshMills <= 1000L) {
                        Log.d(TAG, "onRefresh: too often, wait 1s again");
                        if (swipeContainer != null)
                            terminateRefreshing(swipeContainer);
                        return;
                    }


                    mRefreshMills = currMills;
                    boolean bRefresh = false;
                    // A pull refresh calls syncActivitiesFromServer with bRefresh false, which
                    // asks for page 1 with 15 rows, and passes the literal category 13.
                    syncActivitiesFromServer(bRefresh, (byte) 13);
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }

        /// add mAdapter load more listener
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: ");
                // After the server reported the last page, no request is made and the adapter's
                // loading flag is left as it is.
                if (mBeGotToBottom) {
                    /// if reaching the bottom, give tips
                    MsgUtil.showToast(thisActivity, getString(R.string.wea_list_bottom_hint));
                    return;
                } else { /// has NOT got to the bottom

                    // A trailing null means a load is already running, so a second trigger returns
                    // at once. Otherwise a null is appended to show the loading row.
                    if (mDataList.isEmpty() || (mDataList.get(mDataList.size() - 1) != null)) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //add null object to make sure there is already a loading view
                                mDataList.add(null);
                                mAdapter.setDataList(mDataList);
                            }
                        });
                    } else {
                        Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                        return;
                    }

                    // Both runnables go through mHandler and this one is 500 ms later, so the
                    // placeholder is in the list when this reads its size. start = size - 1 is the
                    // number of rows before the placeholder.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            /// request the next page data!
                            int start = 0;
                            if (!mDataList.isEmpty())
                                start = mDataList.size() - 1;
                            Log.d(TAG, "run: loadMoreActivitiesFromServer here ...");
                            // Example: 15 loaded rows plus the placeholder give start 15, and with
                            // page size 15 loadMoreActivitiesFromServer computes page (15 + 1) /
                            // 15 + 1 = 2.
                            loadMoreActivitiesFromServer(start, 15, (byte) 13, new WEACallbackListener() {
                                @Override
                                public void onFinish(Object response) {
                                    // Removes the placeholder only if it is still the last row,
                                    // then lets the adapter accept the next load-more trigger. The
                                    // error paths of loadMoreActivitiesFromServer also report
                                    // through onFinish, so they reach this code too.
                                    if (!mDataList.isEmpty() && mDataList.get(mDataList.size() - 1) == null) {
                                        mDataList.remove(mDataList.size() - 1);
                                        mAdapter.setDataList(mDataList);
                                    }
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

    @Override
    public void loadData() {
        super.loadData();
        if (mCategory == 12) { /// 我发布的活动
            // Selecting with animation can fire onItemSelected, which recomputes mIndexType and
            // may start a local reload of its own.
            mAllSpn.setSelection(1, true);
        } else if (mCategory == 13) { ///  我参与的活动
            mAllSpn.setSelection(2, true);
        }

        // A local-only refresh reads SQLite without contacting the server and also clears a
        // pending calendar flag.
        if (!needRefreshing && mbRefreshLocal) {
            loadDataLocally(null);
            mbRefreshLocal = false;

            if (mbOpenCalendar) {
                mbOpenCalendar = false;
            }
            return;
        }

        // After the calendar filter, the list is rebuilt from SQLite with the backup-based index
        // instead of asking the server, and the flag is cleared.
        if (mbOpenCalendar) {
            loadDataLocally(null);
            mbOpenCalendar = false;
        } else {
            /// 至少每1s再下拉获取一次
            long currMills = System.currentTimeMillis();
            // Integer division gates the refresh to once per second: a gap of 999 ms gives 0 and
            // returns, while 1000 ms gives 1 and refreshes.
            if ((currMills - mLastTimeMills) / 1000L < 1L)
                return;

            mLastTimeMills = currMills;
            // Cleared before the refresh starts, so a later onStart does not trigger it again for
            // the same event.
            needRefreshing = false;
            // The 50 ms delay lets the swipe layout show its spinner before the shared refresh
            // listener runs. That listener still applies its own one-second gate through
            // mRefreshMills.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeContainer.setRefreshing(true);
                    swipeOnRefreshListener.onRefresh();
                }
            }, 50);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        // needRefreshing comes from bus events or the detail screen result, and mbOpenCalendar
        // from launching the calendar filter; without either, returning to the fragment does not
        // reload.
        if (needRefreshing || mbOpenCalendar) {
            loadData();
        }

        // Writes false under this category's tab key in WEAContext, then clears the tab badge
        // through clearActBadge.
        if (mCategory == 13) {
            WEAContext.getInstance().write("tabPubJoined", false);
        } else if (mCategory == 12) {
            WEAContext.getInstance().write("tabPubPublised", false);
        }
        clearActBadge();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    /**
     * 当视图被销毁时调用
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so the bus stops delivering events to a
        // fragment without a view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops runnables still queued on it. The null handler then makes
        // loadDataLocally and onRemoveItemClick skip their work.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }

        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        if (mAdapter != null && mAdapter.getSimpleImgLoader() != null)
            mAdapter.getSimpleImgLoader().flushCache();
        terminateRefreshing(swipeContainer);

        // The dialog may have been created lazily in onNickNameClick; it is dismissed and released
        // here.
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * 从本地SQLite加载数据
     */
    public void loadDataLocally(final WEACallbackListener callBackListener) {
        Log.d(TAG, "loadDataLocally with callback is called");
        /// execute local sql operation in working thread
        if (mWorkHandler != null) {
            // getActListLocally queries SQLite here on the worker thread. mDataList is only
            // changed inside the runnables posted to mHandler below.
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    final List<ActActivityBean> acts = getActListLocally();
                    // An empty or null result clears the list and shows the empty view. In this
                    // branch the callback runs on the worker thread, not inside the mHandler
                    // runnable as in the non-empty branch.
                    if (acts == null || acts.size() == 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDataList != null)
                                    mDataList.clear();
                                mAdapter.setDataList(mDataList);
                                showOrHideEmptyView(true);
                            }
                        });

                        if (callBackListener != null)
                            callBackListener.onFinish("ok");
                        return;
                    }

                    Log.d(TAG, "loadDataFromCache: act size:" + acts.size());
                    // fillDataList turns the beans into row models while still off mHandler.
                    final List<WEAActItemDataModel> tempDataList = WEAActivityHelper.getInstance().fillDataList(acts, false, true);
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
                            // When the last page has been reached, the bottom hint row is put back
                            // at the end of the refilled list; removing first keeps only one such
                            // row.
                            if (mBeGotToBottom) {
                                removeBottomHintData();
                                addBottomHintData();
                            }
                            mAdapter.setDataList(mDataList);
                            if (callBackListener != null)
                                callBackListener.onFinish("ok");
                        }
                    });
                }
            });
        }
    }

    /**
     * Hides the whole swipe layout, list included, while the empty text is shown, and the reverse.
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
    /**
     * 按照条件从本地获取活动列表
     * @return
     */
    public List<ActActivityBean> getActListLocally() {
        Log.d(TAG, "getActListLocally is called, mIndexType:" + mIndexType);
        List<ActActivityBean> actList = null;
        // The paged base queries read page 0 with up to 1000 rows, so the list holds at most that
        // many acts from one query.
        int iPage = 0;
        int iPageSize = 1000;
        boolean bConcat = false;
        Date currDate = Calendar.getInstance().getTime(); /// to gen the yearDateEnd param of URL
        Date todayZero = DateUtil.getDateZero(currDate);
        // Every base query passes category 3, the same value that handleActityEvent reacts to.
        byte category = 3;

        switch (mIndexType) {
            case 1:
                {/// 全部-全部: default
                    List<ActActivityBean> tempList;
                    // Cases 1 to 4 query all open public acts, drop removed items through
                    // cleanRemovedItemsFromQuery, then sort them for the current user with
                    // multiSortActItems.
                    tempList = actMgr.findAllPubActivities(category, true); /// isOpen = 1
                    WEAActivityHelper.getInstance().cleanRemovedItemsFromQuery(tempList, gCurrUserId, true, bConcat, bConcat);
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 2:  /// 全部-正在进行
                {
                    List<ActActivityBean> tempList;
                    // The status string selects the time window relative to currDate: "ongoing",
                    // "after" for not yet started, and "before" for ended.
                    tempList = actMgr.findAllActivitiesWithDate(currDate, (byte) 3, iPage, iPageSize, "ongoing", true);
                    WEAActivityHelper.getInstance().cleanRemovedItemsFromQuery(tempList, gCurrUserId, true, bConcat, bConcat);
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 3:  /// 全部-尚未开始
                {
                    List<ActActivityBean> tempList;
                    tempList = actMgr.findAllActivitiesWithDate(currDate, (byte) 3, iPage, iPageSize, "after", true);
                    WEAActivityHelper.getInstance().cleanRemovedItemsFromQuery(tempList, gCurrUserId, true, bConcat, bConcat);
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 4:  /// 全部-已经结束
                {
                    List<ActActivityBean> tempList;
                    tempList = actMgr.findAllActivitiesWithDate(currDate, (byte) 3, iPage, iPageSize, "before", true);
                    WEAActivityHelper.getInstance().cleanRemovedItemsFromQuery(tempList, gCurrUserId, true, bConcat, bConcat);
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 5:  /// 我的活动-我发布的
                {
                    List<ActActivityBean> tempList;
                    // Cases 5 to 8 filter by creator id. The empty status string is used for the
                    // unfiltered "all" variant, as in cases 9 and 13.
                    tempList = actMgr.findAllActivitiesByCreatorId(gCurrUserId, currDate, (byte) 3,
                            (byte) iPage, iPageSize, "", true);
                    if (tempList != null)
                        actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 6: /// 我发布的-正在进行
                {
                    List<ActActivityBean> tempList;
                    tempList = actMgr.findAllActivitiesByCreatorId(gCurrUserId, currDate, (byte) 3,
                            (byte) iPage, iPageSize, "ongoing", true);
                    if (tempList != null)
                        actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 7: /// 我发布的-尚未开始
                {
                    List<ActActivityBean> tempList;
                    tempList = actMgr.findAllActivitiesByCreatorId(gCurrUserId, currDate, (byte) 3,
                            (byte) iPage, iPageSize, "after", true);
                    if (tempList != null)
                        actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 8: /// 我发布的-已经结束
                {
                    List<ActActivityBean> tempList;
                    tempList = actMgr.findAllActivitiesByCreatorId(gCurrUserId, currDate, (byte) 3,
                            (byte) iPage, iPageSize, "before", true);
                    if (tempList != null)
                        actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 9:   /// 我参与的-全部
                {
                    List<ActActivityBean> tempList;
                    // Cases 9 to 12 pass true as the approval flag, while cases 13 to 16 pass
                    // false to list joined acts still waiting for approval.
                    tempList = actMgr.findPubActsAttendedByMemberId(gCurrUserId, true, currDate, category, iPage,
                            iPageSize, "", true);
                    if (tempList != null)
                        actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 10:  /// 我参与的-正在进行
                {
                    List<ActActivityBean> tempList = actMgr.findPubActsAttendedByMemberId(gCurrUserId, true, currDate,
                            category, iPage, iPageSize, "ongoing", true);
                    if (tempList != null)
                        actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 11:  /// 我参与的-尚未开始
                {
                    List<ActActivityBean> tempList = actMgr.findPubActsAttendedByMemberId(gCurrUserId, true, currDate,
                            category, iPage, iPageSize, "after", true);
                    if (tempList != null)
                        actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 12:  /// 我参与的-已经结束
                {
                    List<ActActivityBean> tempList = actMgr.findPubActsAttendedByMemberId(gCurrUserId, true, currDate,
                            category, iPage, iPageSize, "before", true);
                    if (tempList != null)
                        actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 13:  /// 我参与的-待批准的
                {
                    boolean bApproved = false;
                    List<ActActivityBean> tempList = actMgr.findPubActsAttendedByMemberId(gCurrUserId, bApproved, currDate,
                            category, iPage, iPageSize, "", true);
                    if (tempList != null)
                        actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 14:  /// 我参与的-待批准的-正在进行中的
                {
                    List<ActActivityBean> tempList = actMgr.findPubActsAttendedByMemberId(gCurrUserId, false, currDate,
                            category, iPage, iPageSize, "ongoing", true);
                    if (tempList != null)
                        actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 15:  /// 我参与的-待批准的-未开始的
                {
                    List<ActActivityBean> tempList = actMgr.findPubActsAttendedByMemberId(gCurrUserId, false, currDate,
                            category, iPage, iPageSize, "after", true);
                    if (tempList != null)
                        actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            case 16:  /// 我参与的-待批准的-已经结束的
                {
                    List<ActActivityBean> tempList = actMgr.findPubActsAttendedByMemberId(gCurrUserId, false, currDate,
                            category, iPage, iPageSize, "before", true);
                    if (tempList != null)
                        actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, gCurrUserId);
                    break;
                }
            // 51 is the "all dates" row: an unfiltered copy of the backup list. A null backup
            // gives an empty list.
            case 51:
                actList = new ArrayList<>();
                if (actItemsToBeShownBackup != null) {
                    actList.addAll(actItemsToBeShownBackup);
                }
                break;
            case 52: /// 今天
                {
                    // The window is [todayZero, todayZero + 24 h); acts without a begin time are
                    // left out, as in every date filter.
                    final Date tomorrowZero = DateUtil.addHours(todayZero, 24);
                    Collection<ActActivityBean> filters = PredicateUtils.filter(actItemsToBeShownBackup, new IPredicate<ActActivityBean>() {
                        @Override
                        public boolean apply(ActActivityBean objectOfA) {
                            Date actTime = objectOfA.getBeginTime();

                            // The lower end is inclusive, so an act starting exactly at today's 00:00
                            // is counted as today.
                            return actTime != null &&
                                    !actTime.before(todayZero) && actTime.before(tomorrowZero);
                        }
                    });

                    actList = new ArrayList<>(filters);
                    break;
                }
            case 53: /// 最近3天
                {
                    // The window is [todayZero - 24 h, todayZero + 48 h), covering yesterday,
                    // today and tomorrow.
                    final Date tomorrowNext = DateUtil.addHours(todayZero, 48); /// actually it is NOT the next date zero
                    final Date yesterdayZero = DateUtil.addHours(todayZero, -24);
                    Collection<ActActivityBean> filters = PredicateUtils.filter(actItemsToBeShownBackup, new IPredicate<ActActivityBean>() {
                        @Override
                        public boolean apply(ActActivityBean objectOfA) {
                            Date actTime = objectOfA.getBeginTime();
                            return actTime != null &&
                                    (actTime.getTime() >= yesterdayZero.getTime() && actTime.getTime() < tomorrowNext.getTime());
                        }
                    });

                    actList = new ArrayList<>(filters);
                    break;
                }
            case 54: /// 本周
                {
                    // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so the window runs from Monday
                    // to the next Monday, exclusive. Example on Wednesday (4): the start is
                    // todayZero - 48 h and the end is todayZero + 24 * 5 = 120 h. On Sunday the
                    // start is 144 h back and the end 24 h ahead.
                    Calendar c = Calendar.getInstance();
                    c.setTime(todayZero);
                    int d = c.get(Calendar.DAY_OF_WEEK);
                    Date nextWeek;
                    Date thisWeek;
                    if (d == Calendar.SUNDAY) {
                        nextWeek = DateUtil.addHours(todayZero, 24);
                        thisWeek = DateUtil.addHours(todayZero, -24 * 6);
                    } else {
                        nextWeek = DateUtil.addHours(todayZero, 24 * (7 - d + 2));
                        thisWeek = DateUtil.addHours(todayZero, -24 * (d - 2));
                    }

                    final Date weekFirstDay = thisWeek;
                    final Date weekLastday = nextWeek;
                    Collection<ActActivityBean> filters = PredicateUtils.filter(actItemsToBeShownBackup, new IPredicate<ActActivityBean>() {
                        @Override
                        public boolean apply(ActActivityBean objectOfA) {
                            Date actTime = objectOfA.getBeginTime();
                            return actTime != null &&
                                    (actTime.getTime() >= weekFirstDay.getTime() && actTime.getTime() < weekLastday
                                            .getTime());
                        }
                    });

                    actList = new ArrayList<>(filters);
                    break;
                }
            case 55: /// 本月
                {
                    Calendar c = Calendar.getInstance();
                    c.setTime(todayZero);
                    // Example on the 17th: the start is the 1st of this month at the day start,
                    // and the end is the 1st of the next month, exclusive. Calendar.add rolls
                    // December over into January of the next year.
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    Date thisMonthFirstDay = DateUtil.getDateZero(c.getTime());
                    c.add(Calendar.MONTH, 1);
                    c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
                    Date nextMonthFirstDay = c.getTime();

                    final Date monthFirstDay = thisMonthFirstDay;
                    final Date monthLastDay = nextMonthFirstDay; /// exclusive
                    Collection<ActActivityBean> filters = PredicateUtils.filter(actItemsToBeShownBackup, new IPredicate<ActActivityBean>() {
                       @Override
                       public boolean apply(ActActivityBean objectOfA) {
                           Date actTime = objectOfA.getBeginTime();
                           return actTime != null &&
                                   (actTime.getTime() >= monthFirstDay.getTime() && actTime.getTime() < monthLastDay
                                           .getTime());
                       }
                    });
                    actList = new ArrayList<>(filters);
                    break;
                }
            case 56: /// 日历
                {
                    Log.d(TAG, "getActListLocally: 日历");
                    // Switching to 51 before the final check keeps the backup untouched, so after
                    // the calendar screen returns, index 51 shows the whole backup. actList stays
                    // null here, so the caller shows the empty view in the meantime.
                    mIndexType = 51; /// to show all of the items
                    Intent intent = new Intent();
                    intent.putExtra("entityValue", mCategory);
                    intent.setClass(thisActivity, WEAMineCalendarFilterActivity.class);
                    // Request code 11 is handled in onActivityResult, which resets the date
                    // spinner.
                    startActivityForResult(intent, 11);
                    mbOpenCalendar = true;
                    break;
                }

        }

        // Only base queries (up to 50) refresh the backup. The date filters read it and must not
        // replace it with their narrower result, or the next filter would start from an already
        // filtered list.
        if (mIndexType <= 50) { /// 50以内的，都放到actItemsToBeShownBackup中,为了可以对数据进行单独过滤
            if (actItemsToBeShownBackup == null)
                actItemsToBeShownBackup = new ArrayList<>(0);
            else
                actItemsToBeShownBackup.clear();
            if (actList != null)
                actItemsToBeShownBackup.addAll(actList);
        }

        return actList;
    }

    /**
     * get the act list from host and store the result to SQLite DB
     *
     */
    public synchronized void syncActivitiesFromServer(boolean bRefresh, final byte category) {
        Log.d(TAG, "syncMyPrvActivitiesFromServer: refresh:" + bRefresh + " swipeRefreshing:" + swipeContainer
                .isRefreshing());
        // The user id comes from WEAContext's "CurrUserId" entry rather than from gCurrUserId.
        final long userId = WEAContext.getInstance().readLong("CurrUserId");
        int pageSize = 15;
        // A full refresh asks for 50 rows of page 1 instead of 15.
        if (bRefresh) {
            pageSize = 50;
        }
        HashMap<String, Integer> pageInfo = new HashMap<>();
        pageInfo.put("nowPage", 1);
        pageInfo.put("pageSize", pageSize);
        // The callback handles two response kinds: the string "ok" and a WEAPageInfo. Either kind
        // leads to a local reload.
        actMgr.syncActivitiesToLocal(userId, category, bRefresh, pageInfo, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                Log.e(TAG, "onFinish: userId:" + userId + " response:" + response);
                if (swipeContainer != null)
                    terminateRefreshing(swipeContainer);

                if (response instanceof String) {
                    if (response.equals("ok")) {
                        // An empty list shows the empty view first. The local reload below hides
                        // it again if any category 3 rows are stored.
                        if (mDataList == null || mDataList.size() == 0)
                            showOrHideEmptyView(true);

                        long countOfAct = actMgr.countOfActByCategoryLocally((byte) 3);
                        if (countOfAct > 0) {
                            // Each reload ends with newScrollBackListener, so a pending
                            // mActIdToScroll is applied once the list is rebuilt.
                            loadDataLocally(newScrollBackListener());
                        }
                    }

                } else if (response instanceof WEAPageInfo) {
                    WEAPageInfo pageInfo = (WEAPageInfo) response;
                    if (pageInfo != null) {
                        loadDataLocally(newScrollBackListener());
                    }
                }

                // A normal sync asks WEAActivityHelper to save data with true as its flag, unlike
                // the false used in onCreate. A full refresh instead confirms itself to the server
                // with code "100101", the user id and the category.
                if (!bRefresh) { /// call for all of data refreshed!
                    WEAActivityHelper.getInstance().saveDataSynchronized(mCategory, true);
                } else {
                    Map<String, String> infos = new HashMap<>();
                    infos.put("userId", "" + gCurrUserId);
                    infos.put("category", "" + category);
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

                // The first finished sync moves the source spinner to this fragment's category.
                // Its selection listener then reloads with the matching index type if the type
                // changed.
                if (mFirstLoad) {
                    if (mCategory == 12) { /// 我发布的活动
                        mAllSpn.setSelection(1);
                    } else if (mCategory == 13) { ///  我参与的活动
                        mAllSpn.setSelection(2);
                    }
                }
                mFirstLoad = false;
            }

            @Override
            public void onError(VolleyError error) {
                Log.d(TAG, "onError: 获取我的列表失败," + error.getMessage());
                if (swipeContainer != null)
                    terminateRefreshing(swipeContainer);
            }
        });
    }

    /**
     *
     * @param startPos  the current start position in the whole list (NOT in the page)
     * @param pageSize
     */
    public synchronized void loadMoreActivitiesFromServer(int startPos, int pageSize, byte category, final
    WEACallbackListener moreBackListener) {
        Log.d(TAG, "loadMoreActivitiesFromServer: start:" + startPos + " size:" + pageSize +
                " category:" + category);
        final long userId = WEAContext.getInstance().readLong("CurrUserId");
        /// convert the start position to the page number
        int nextPage = ((startPos + 1) / pageSize) + 1;
        if (!mBeGotToBottom) { /// before going to the last page!
            // A page the server has already reported is not requested again: with mNowPage 2, a
            // computed 2 becomes 3.
            if (nextPage <= mNowPage) {
                nextPage = mNowPage + 1;
            }
            Log.d(TAG, "loadMoreActivitiesFromServer: nextPage:" + nextPage + " bottom:" + mBeGotToBottom);
            HashMap<String, Integer> pageInfo = new HashMap<>();
            pageInfo.put("nowPage", nextPage);
            pageInfo.put("pageSize", pageSize);
            // false marks a plain page request, not a full refresh.
            actMgr.syncActivitiesToLocal(userId, category, false, pageInfo, new
                    WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    Log.d(TAG, "onFinish: load more, response:" + response);
                    if (swipeContainer != null)
                        terminateRefreshing(swipeContainer);

                    if (response instanceof String) {
                        if (response.equals("ok")) {
                            if (mDataList == null || mDataList.size() == 0)
                                showOrHideEmptyView(true);
                        }

                        // A string response leaves mNowPage and mBeGotToBottom unchanged; only a
                        // WEAPageInfo updates them.
                        if (moreBackListener != null)
                            moreBackListener.onFinish("ok");

                    } else if (response instanceof WEAPageInfo) {
                        WEAPageInfo pageInfo = (WEAPageInfo) response;
                        if (pageInfo != null) {
                            // The last-page flag and current page are stored before the list is
                            // rebuilt, so the bottom hint and the next page number are already up
                            // to date.
                            mBeGotToBottom = pageInfo.isLastPage();
                            mNowPage = pageInfo.getCurrentPage();
                            Log.d(TAG, "parseResponse, currPage:" + mNowPage + " total:" + pageInfo
                                    .gettotalCount() + " currPageSize:" + pageInfo.getNowPagesize());
                            Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);

                            /* to adjust the display position of the list */
                            loadDataLocally(new WEACallbackListener() {
                                @Override
                                public void onFinish(Object response) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // After the rebuild the list either jumps to the act
                                            // returned from the detail screen or keeps the reader
                                            // at startPos, since setDataList replaced all rows.
                                            if (!scrollBackToReturnedAct())
                                                mActListRCV.getLayoutManager().scrollToPosition(startPos);
                                            if (moreBackListener != null)
                                                moreBackListener.onFinish("ok");
                                        }
                                    });
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    Log.e(TAG, "onError: " + error.getMessage());
                                    if (moreBackListener != null)
                                        moreBackListener.onFinish("ok");
                                }
                            }); /// refresh all data into recycler view here

                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    Log.d(TAG, "onError: 获取我的列表失败," + error.getMessage());

                    if (swipeContainer != null)
                        terminateRefreshing(swipeContainer);

                    // Errors still call onFinish, so the caller removes its loading placeholder
                    // and resets the adapter.
                    if (moreBackListener != null)
                        moreBackListener.onFinish("ok");
                }
            });
        } else {
            // Once the last page is reached no request is made, but onFinish still lets the caller
            // remove its placeholder.
            Log.d(TAG, "loadMoreActivitiesFromServer: got to the bottom");
            if (moreBackListener != null) {
                moreBackListener.onFinish("ok");
            }
        }
    }

    @Override
    public void onNickNameClick(int position) {
        WEAActItemDataModel model = mAdapter.getItem(position);
        if (model != null) {
            // Created lazily and passed to showUserInfoDetail; onDestroy dismisses it.
            if (mProgress == null)
                mProgress = new ProgressDialog(thisActivity);
            /* 1. Click to check the target's userinfo */
            long creator = model.getCreator();
            // Friend status 0, 2 and 3 are shifted by 11 before the profile is shown, so 2 becomes
            // 13; any other value is passed unchanged.
            byte statusAsFriend = WEAUserHelper.getInstance().isUserFriendByUserId(gCurrUserId, creator);
            if (statusAsFriend == 0 || statusAsFriend == 2 || statusAsFriend == 3) { /// add 11
                statusAsFriend += 11;
            }
            WEAUserHelper.getInstance().showUserInfoDetail(thisActivity, "" + creator, statusAsFriend, mProgress);
        }
    }

    @Override
    public void onRecyclerItemClick(int position) {
        Log.d(TAG, "onRecyclerItemClick: pos:" + position);
        //get the entityId of the corresponding activity item
        long entityId = getObjectIdFromDataList(position);
        // A position past the end of mDataList gives id 0. Request code 8 lets onActivityResult
        // read the act id back for the scroll-back.
        Intent intent = new Intent();
        intent.setClass(thisActivity, WEADetailActActivity.class);
        intent.putExtra("entityId", entityId);
        startActivityForResult(intent, 8);
    }

    @Override
    public void onBrowseImages(List<String> imgUrls, int index) {
        Intent intent = new Intent (thisActivity, WEAShowDetailImageActivity.class);
        intent.putExtra("bSave", true);
        intent.putExtra("bShowCaption", false);
        intent.putExtra("caption", "");
        // Only the image at index is handed to the viewer, with saving enabled and an empty,
        // hidden caption.
        intent.putExtra("imgUrl", imgUrls.get(index));
        startActivity(intent);
    }

    @Override
    public void onSharedClick(int position) {
    }

    /**
     * when the like or message button is clicked in one of list item, handle the click
     * event to: 1.(click on like button) like or unlike the activity
     *            2.(click on the message) open the message board of the activity
     * @param index            : which button of the list item is clicked
     * @param position         : the position of the clicked item
     */
    @Override
    public void onLikeOrMsgsClick(int index, int position) {
        Log.d(TAG, "onLikeOrMsgsClick: index - " + index + " pos:" + position);
        WEAActItemDataModel model = mAdapter.getItem(position); /// the item at the selected position
        // Drafts and missing rows ignore all four buttons.
        if (model == null || model.isBeDraft()) {
            return;
        }

        long actId = model.getActivityId();
        switch(index) {
            case 0: /// click the "LIKE" button
            {
                // Both outcomes update the count locally: success passes false and an error passes
                // true to addLikeNum. Either way the row is redrawn on mHandler. The row is looked
                // up again by position when the response arrives.
                actMgr.checkMyLikesOfAct(actId, gCurrUserId, false, new WEACallbackListener(){

                    @Override
                    public void onFinish(Object response) {
                        WEAActivityHelper.getInstance().addLikeNum((WEABaseActItemDataModel) mAdapter.getItem(position),
                                gCurrUserId, false);
                        /// action that needs to be run on the main UI thread
                        mHandler.post(new Runnable() {
                            public void run() {
                                mAdapter.notifyItemChanged(position);
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {
                        WEAActivityHelper.getInstance().addLikeNum((WEABaseActItemDataModel) mAdapter.getItem(position),
                                gCurrUserId, true);
                        mHandler.post(new Runnable() {
                            public void run() {
                                mAdapter.notifyItemChanged(position);
                            }
                        });
                    }
                });
                break;
            }
            case 1: /// for 点赞列表
            {
                // With zero likes a toast is shown instead of opening an empty list.
                int num = model.getLikesNum();
                if (num == 0) {
                    MsgUtil.showToast(thisActivity, "还没有收到点赞哦");
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("entityId", actId);
                intent.putExtra("isLikes", true);
                // isBeDraft is false at this point, since drafts returned early above.
                intent.putExtra("beDraft", model.isBeDraft());
                intent.setClass(thisActivity, WEAShowInviteesActivity.class);
                startActivityForResult(intent, 10);
                break;
            }
            // The comment button and the message-board button both open the same board.
            case 2: /// for 活动评论
            case 3: /// view MesBoard
            {
                openMsgBoardView(position);
                break;
            }
        }
    }

    private void openMsgBoardView(int position) {
        WEAActItemDataModel model = mAdapter.getItem(position); /// the item at the selected position
        if (model != null) {
            long actId = model.getActivityId();
            Intent intent = new Intent();
            intent.putExtra("entityId", actId);
            intent.setClass(thisActivity, PubActMsgBoardActivity.class);
            // Request code 9; onActivityResult has no branch for it, so the list is not reloaded
            // on return.
            startActivityForResult(intent, 9);
        }
    }

    /**
     * 删除活动 item
     */
    @Override
    public void onRemoveItemClick(final int position) {
        if (mAdapter != null) {

            // Once onDestroy has nulled the worker handler, nothing is removed.
            if (mWorkHandler == null) {
                Log.e(TAG, "onRemoveItemClick: mWorkHandler should not be null");
                return;
            }
            /// execute local sql operation in working thread
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The row is read by position on the worker thread when this runnable runs.
                    WEAActItemDataModel model = mAdapter.getItem(position);

                    long actId = model.getActivityId();
                    // A draft loses its DB row, cover thumbnail and original, embedded body images
                    // and the editor data file. An act that is not a draft is removed from SQLite
                    // with mode 1, and its phone calendar event is then looked up by title and
                    // removed if WRITE_CALENDAR allows.
                    if (model.isBeDraft()) {  /// 本地草稿
                        WEAActivityBeanDaoHelper.getInstance().deleteData(model.getActivityId());

                        /// 1.删除sd中本地缓存的封面图，包括活动封面缩略图与活动封面原图
                        /// 按照缩略图与原图的规则获取图片名称
                        String nailCoverImgName = WEAActivityHelper.getInstance().getCoverImgName(actId, true);
                        String coverImgName = WEAActivityHelper.getInstance().getCoverImgName(actId, false);
                        String nailUrl = FrameworkUtil.getFullPathOfImageFile(nailCoverImgName);
                        String originalUrl = FrameworkUtil.getFullPathOfImageFile(coverImgName);
                        // Every path is passed through StringUtils.genMD5FilePath before deletion,
                        // the same mapping used for the body images and the data file below.
                        nailUrl = StringUtils.genMD5FilePath(nailUrl);
                        originalUrl = StringUtils.genMD5FilePath(originalUrl);
                        FrameworkUtil.deleteSingleFile(nailUrl);
                        FrameworkUtil.deleteSingleFile(originalUrl);

                        // 2. 删除正文内容中的嵌入图片
                        String dataFile = WEAActivityHelper.getInstance().getFileNameOfDetailData(model.getActivityId());
                        // Image names are taken from the saved editor data, and empty names are
                        // skipped.
                        List<String> imgs = RichTextEditor.filterRTImageNamesOfData(dataFile);
                        if (imgs != null && imgs.size() > 0) {
                            int count = imgs.size();
                            for (int i = 0; i < count; ++i) {
                                String imgName = imgs.get(i);
                                if (TextUtils.isEmpty(imgName))
                                    continue;
                                String filePath = FrameworkUtil.getFullPathOfImageFile(imgName);
                                filePath = StringUtils.genMD5FilePath(filePath);
                                FrameworkUtil.deleteSingleFile(filePath);
                            }
                        }

                        /* 3.delete the temp html editor data file in local */
                        String filePath = FrameworkUtil.getFullPathOfImageFile(dataFile);
                        filePath = StringUtils.genMD5FilePath(filePath);
                        FrameworkUtil.deleteSingleFile(filePath);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else {
                        /// just delete the act record in local SQLite DB
                        WEAActivityHelper.getInstance().removeActLocally(actId, 1);
                        /// to remove the event from phone calendar after the act is deleted
                        checkPermissionAndRemoveCalendarItem(model.getTitle(), position);
                    }
                }
            });
        }
    }

    /**
     * 获取指定的activity id 在 datalist 中的位置
     * @param actId
     * @return
     */
    private int getPosFromDataListWithActId(long actId) {
        // Returns 0 for a real first-row match and also when the id is invalid, the list is empty
        // or the id is absent; scrollBackToReturnedAct then scrolls to the top. Example: ids [7,
        // 9, 4] with actId 9 give 1, and actId 5 gives 0.
        if (actId <= 0 || mDataList == null || mDataList.size() == 0)
            return 0;
        int count = mDataList.size();
        int pos = 0;
        for (int i = 0; i < count; ++i) {
            WEAActItemDataModel model = mDataList.get(i);
            if (model.getActivityId() == actId) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * 获取指定位置position的item的关联的objectId
     * @param position
     * @return
     */
    private long getObjectIdFromDataList(long position) {
        long objectId = 0;
        // Positions past the end give 0 instead of throwing.
        if (position >= mDataList.size())
            return objectId;

        final WEAActItemDataModel model = mDataList.get((int)position); /// current select position
        objectId = model.getActivityId();
        return objectId;
    }

    /**
     * To remove the corresponding calendar event from phone calendar
     * @param title
     * @param position
     */
    private void removeCalendarItem(final String title, final int position) {
        // The calendar change runs on the worker thread; an error from WEACalendarHelper is only
        // logged.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                WEACalendarHelper.getInstance().removeCalendarEvent(thisActivity, title, new WEACallbackListener(){
                    @Override
                    public void onFinish(Object response) {
                        Log.d(TAG, "onFinish: removeCalendarEvent ok");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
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

    private void checkPermissionAndRemoveCalendarItem(String title, int position) {
        // An act without a title has nothing to look up, so nothing happens.
        if (!TextUtils.isEmpty(title)) {
            // With WRITE_CALENDAR granted the event is removed at once. Otherwise the title and
            // position are stored for onRequestPermissionsResult and the permission is requested.
            if (ContextCompat.checkSelfPermission(thisActivity, Manifest.permission.WRITE_CALENDAR) == PackageManager
                    .PERMISSION_GRANTED) {
                removeCalendarItem(title, position);
            } else {
                if (mRemoveItemInfo == null)
                    mRemoveItemInfo = new HashMap(2);
                else
                    mRemoveItemInfo.clear();
                mRemoveItemInfo.put("title", title);
                mRemoveItemInfo.put("position", "" + position);

                /// For Android 6, let user grant the calendar uses
                if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, Manifest.permission
                        .WRITE_CALENDAR)) {
                    // When the system says a rationale is due, the request is only made after a
                    // positive click on the explanation dialog.
                    FrameworkUtil.showMessageOKCancel(thisActivity,
                            "温馨提示: 更新约或活动，需要读取您的日历",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        WEAPubMineActsFragment.this.requestPermissions(
                                                new String[]{Manifest.permission.WRITE_CALENDAR},
                                                REQUEST_CODE_ASK_PERMISSIONS);
                                    }
                                }
                            });
                    return;
                }
                requestPermissions(new String[]{Manifest.permission
                                .WRITE_CALENDAR},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty result arrays, as Android delivers when the request is interrupted, are ignored.
        if (grantResults == null || grantResults.length == 0)
            return;
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                String permission = permissions[0];
                Log.d(TAG, "onRequestPermissionsResult: permission:" + permission);
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mRemoveItemInfo != null) {
                        String title = mRemoveItemInfo.get("title");
                        String pos = mRemoveItemInfo.get("position");
                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(pos)) {
                            return;
                        }
                        // Re-runs the check with the stored title and position; this time it finds
                        // the permission and removes the event.
                        checkPermissionAndRemoveCalendarItem(title, Integer.valueOf(pos));
                    }
                } else {
                    // Permission Denied
                    MsgUtil.showToast(thisActivity, "温馨提示: 需要您的授权，才能读取和更新日历！");
                    return;
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * the common logic of terminating from "refreshing" when SwipeRefreshLayout
     * has been "reflesh"ed already
     * @param swipeContainer
     */
    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView,
                                          View view, int i, long rowId) {
        Log.d(TAG, "onItemSelected: ");
        // Records which spinner changed and its row, then rebuilds the index type from all three
        // selections.
        if (adapterView == mAllSpn) { /// category's spinner has changed
            mSpinnerSelected = 0;
            mSpn1Selected = i;
        } else if (adapterView == mStatusSpn) {
            mSpinnerSelected = 1;
            mSpn2Selected = i;
        } else if(adapterView == mDateSpn) {
            mSpinnerSelected = 2;
            mSpn3Selected = i;
        } else {
            Log.e(TAG, "onItemSelected: invalid Spinner view");
            return;
        }

        mAllSpn.getPrompt();
        mStatusSpn.getPrompt();
        int indexType = calculateIndexType();
        // A reload happens only when the index type really changes. Re-selecting a row, or a
        // programmatic selection that maps to the same type, does nothing.
        if (indexType != mIndexType) {
            if (mbFirstOpenSpinner) {
                mbFirstOpenSpinner = false;
            }
            mIndexType = indexType;
            /// redo the query and refresh the list view
            Log.d(TAG, "onItemSelected: before loadDataFromCache");
            loadDataLocally(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        Log.d(TAG, "onNothingSelected: ");
    }

    /**
     * 根据当前选中的笛卡尔坐标位置(index 起始为 0,1,2,,,)来获取实际的全局正索引值
     * @return
     */
    public int calculateIndexType() {
        int groupType;
        if (mSpinnerSelected == 0) { /// 全部：我的发布、我的参与；

        }

        if (mSpinnerSelected == 1) { /// 状态：正在进行、未开始、已结束；

        }

        // groupType picks this category's block of base types: 1 for published (types 5 to 8) and
        // 2 for joined (9 to 12).
        if (mCategory == 12) {
            groupType = 1 ; /// 我发布的, =1
        } else {
            groupType = 2;
        }
        // The source row times 4, plus 1, plus the status row: published (1) with not started (2)
        // gives 1 * 4 + 1 + 2 = 7, and awaiting approval (3) with all statuses (0) gives 13.
        int indexType = mSpn1Selected * 4 + 1 + mSpn2Selected;
        // A date change ignores the other two spinners: row i gives 51 + i, so today (1) is 52 and
        // calendar (5) is 56. Before the first index change, date row 0 maps back to the
        // category's "all" type, 5 or 9.
        if (mSpinnerSelected == 2) {
            if (mbFirstOpenSpinner && mSpn3Selected == 0) { /// xxx-全部
                indexType = groupType * 4 + 1;
            } else {
                indexType = 51 + mSpn3Selected;
            }
        }

        Log.d(TAG, "calculateIndexType: indexType:"+indexType);
        return indexType;
    }

    @Subscribe
    public void handleActityEvent (WEAActivityBusEvent event) {
        if (event == null) {
            return;
        }

        int tag = event.getMethod();
        // Only category 3 events are handled. Each listed method just flags a reload that onStart
        // carries out, and REPUBLISHED also refreshes that row in the adapter at once.
        if (event.getCategory() == 3) {
            switch (tag) {
                case WEAActivityBusEvent.Method.PUBLISHED:  //update all activities
                case WEAActivityBusEvent.Method.NEW:
                    needRefreshing = true;
                    break;
                case WEAActivityBusEvent.Method.MODIFIED:  //update activity
                    needRefreshing = true;
                    break;
                case WEAActivityBusEvent.Method.DELETED:  //delete activity
                    needRefreshing = true;
                    break;
                case WEAActivityBusEvent.Method.REPUBLISHED:  //only reset the like and (number)share
                    mAdapter.refreshActItem(event.getActId());
                    needRefreshing = true;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Context context = thisActivity;
        if (resultCode == Activity.RESULT_OK) {
            // Request 8 is the detail screen. Its act id is kept for the scroll-back, and loadData
            // then runs on the UI thread through reloadDataWithRefreshing.
            if (requestCode == 8) {
                Log.d(TAG, "onActivityResult: ");
                mActIdToScroll = data.getLongExtra("entityId", 0);
                needRefreshing = true;
                reloadDataWithRefreshing();
            } else if (requestCode == 11) {
                // Request 11 is the calendar filter. mIndexType is set to 51 first, so resetting
                // the date spinner to row 0 normally maps to the same type and does not reload on
                // its own. mbOpenCalendar, set when the screen was launched, makes the next
                // loadData reload from SQLite.
                mIndexType = 51; /// to show all of the items
                mDateSpn.setSelection(0, true);
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 1. hide the front icon
     * 2. change BG color of selected
     */
    class SpinnerMenuAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Weak reference to the owning spinner; getDropDownView reads it to highlight the selected
         * row.
         */
        private WeakReference<Spinner> mSpinner;
        private List<String> mSpDataList;
        /**
         * One down-arrow drawable is shared by every collapsed view this adapter inflates.
         */
        private IconicsDrawable mDownTagIcon;

        public SpinnerMenuAdapter(Context context, List<String> dataList, WeakReference<Spinner> mySpinner) {
            this.mInflater = LayoutInflater.from(context);
            // The labels are copied into a new list, so later changes to the caller's list do not
            // show up here.
            mSpDataList = new ArrayList<>();
            if (dataList != null) {
                mSpDataList.addAll(dataList);
            }
            mSpinner = mySpinner;
            mDownTagIcon = new IconicsDrawable(context)
                    .icon(FontAwesome.Icon.faw_angle_down)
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
                holder.title = (TextView)convertView.findViewById(R.id.spinner_item_title_tv);
                holder.iconImgV = (ImageView) convertView.findViewById(R.id.spinner_item_down_img);
                holder.iconImgV.setImageDrawable(mDownTagIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Position 0 drops the prefix from labels longer than two characters: "全部状态" shows
            // "状态" and "全部日期" shows "日期", while "全部" alone stays as it is.
            if (position == 0) { /// 全部,此处永远显示"全部"，而不是根据下拉选项列表的选择情况进行显示, 不然会与所显示的标题重复显示
                String title = mSpDataList.get(position);
                if (title.indexOf("全部", 0) >= 0 && title.length() > 2) {
                    title = title.replace("全部", "");
                }
                holder.title.setText(title);
            }
            else {
                // Positions past the end fall back to the last label.
                if (position < mSpDataList.size()) {
                    holder.title.setText(mSpDataList.get(position).toString());
                } else {
                    holder.title.setText(mSpDataList.get(mSpDataList.size() - 1).toString());
                }
            }
            return convertView;
        }


        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // Each drop-down row is inflated anew; convertView is not reused.
            view = mInflater.inflate(R.layout.item_spinner_menu, null);
            TextView label = (TextView)view.findViewById(R.id.spinner_item_label);
            label.setText(mSpDataList.get(position));
            // The row that is currently selected in the spinner gets the grey background, and
            // every other row gets white.
            if (mSpinner.get().getSelectedItemPosition() == position) {
                view.setBackgroundColor(getResources().getColor(R.color.back_grey));
            } else {
                view.setBackgroundColor(getResources().getColor(R.color.back_white));
            }

            return view;
        }

        class ViewHolder {
            TextView title;
            ImageView iconImgV;
        }
    }

    private void addBottomHintData() {
        // The hint row is a model with activity id 0 and title "bottom". Nothing is added to an
        // empty list.
        if (mDataList != null && mDataList.size() != 0) { /// add bottom hint data
            WEAActItemDataModel btmModel = new WEAActItemDataModel();
            btmModel.setActivityId(0);
            btmModel.setTitle("bottom");
            mDataList.add (btmModel);
        }

    }

    private void removeBottomHintData() {
        if (mDataList != null && mDataList.size() != 0) {
            for (WEAActItemDataModel btmModel : mDataList) {
                // Removes the first row with activity id 0. Breaking right after the removal stops
                // the for-each loop from stepping on a modified list, which can throw
                // ConcurrentModificationException.
                if (btmModel != null && btmModel.getActivityId() == 0) {
                    mDataList.remove(btmModel);
                    break;
                }
            }
        }
    }

    /**
     * After the detail screen returns (request 8), the list scrolls back to that act.
     * getPosFromDataListWithActId yields 0 if the act is gone. Returns whether it scrolled.
     */
    private boolean scrollBackToReturnedAct() {
        if (mActIdToScroll <= 0) {
            return false;
        }
        int pos = getPosFromDataListWithActId(mActIdToScroll);
        mActListRCV.getLayoutManager().scrollToPosition(pos);
        // Clearing the id makes the scroll happen only once per return from the detail screen.
        mActIdToScroll = 0;
        return true;
    }

    /**
     * Scrolls back to the act returned from the detail screen, once the reload has filled the list.
     */
    private WEACallbackListener newScrollBackListener() {
        return new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                // The scroll is posted to mHandler because loadDataLocally calls onFinish from the
                // worker thread when the list is empty.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollBackToReturnedAct();
                    }
                });
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
    }

    private void reloadDataWithRefreshing() {
        // Runs on the UI thread because loadData changes the spinners and the swipe layout.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    private void clearActBadge() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    int type = 0;
                    // Badge type 4 for published, 8 for joined, 0 for any other category. The
                    // update runs through mHandler and only when mHandler exists.
                    if (mCategory == 12) {
                        type = 4;
                    } else if (mCategory == 13) {
                        type = 8;
                    }
                    thisActivity.updateTabBadge(0, false, 1, type);
                }
            });
        }
    }
}
