/*
 * Lists the current user's public activities in a pull-to-refresh RecyclerView, filtered by
 * source, status and date spinners. Server syncs through actMgr store rows locally. Every display
 * pass then runs getActListLocally on the worker HandlerThread, which picks a query by mIndexType,
 * and posts the row models to the main Handler into mDataList, the list given to the adapter.
 * Index types 1 to 16 query the store and refresh actItemsToBeShownBackup, while 51 to 56 filter
 * that backup by begin time or open the calendar filter screen. Scrolling to the end appends a
 * null footer row and fetches the next page; removing a row deletes a draft's files, or marks a
 * published activity removed and deletes its calendar event.
 */
package com.privatro.weact.functions.ui.activity;

import android.Manifest;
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
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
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
import com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity;
import com.privatro.weact.framework.utils.WEACalendarHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.PubActFocusingRecyclerAdapter;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.bo.WEABaseActItemDataModel;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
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

/**
 * 我发布的公共活动列表
 */
@Deprecated
public class WEAPubMineActsActivity extends BaseActionBarActivity
        implements AdapterView.OnItemSelectedListener,OnRecyclerAdapterClickListenerInf {

    private static final String TAG = WEAPubMineActsActivity.class.getSimpleName();

    /**
     * Request code for the WRITE_CALENDAR prompt. onRequestPermissionsResult resumes a pending
     * calendar removal only for this code and hands every other code to the superclass.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;
    /**
     * Kept as a field so onStart can call onRefresh directly after turning the indicator on. That
     * runs the same throttled sync path as a pull gesture.
     */
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;
    /**
     * Created in onCreate, so it is bound to the main looper. Every change to mDataList and the
     * adapter is posted through it.
     */
    private Handler mHandler;
    /**
     * Set from WEAPageInfo.isLastPage when a load-more page arrives. While it is true, onLoadMore
     * only shows a toast and loadMoreActivitiesFromServer sends no request.
     */
    protected boolean mBeGotToBottom;
    /**
     * Highest page reported by load-more, starting at 0. A computed next page that is not above it
     * is raised to mNowPage + 1.
     */
    protected int mNowPage;
    protected String mEmptyHint;
    protected TextView tvEmptyView;
    /**
     * Current query selector produced by calculateIndexType. Values 1 to 16 are store queries, 51
     * to 55 are date filters over the backup, and 56 opens the calendar screen and is then
     * replaced by 51.
     */
    private int mIndexType;
    /**
     * Handler on mWorkThread that runs store queries and file deletion. onDestroy nulls it, which
     * makes loadDataLocally and onRemoveItemClick return without posting.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;
    private ActivityMgrIntf actMgr;
    private UserMgrIntf userMgr;
    private int mSpinnerHeight;
    /**
     * Stays true until the first successful sync callback, and is forced true when no category-13
     * rows are stored. It decides the refresh flag passed to syncActivitiesFromServer and triggers
     * the one-time preselection of the source spinner.
     */
    private boolean mFirstLoad;
    /**
     * Read once from WEAContext in onCreate and used by the store queries and confirmRefresh. The
     * sync calls read the user id again from WEAContext under CurrUserId.
     */
    private long mCurrUserId;
    /**
     * Key for the synchronized flag and for the local row count check. The sync calls themselves
     * pass the literal 13.
     */
    private byte mMinePubCategory=13;
    /**
     * Overwritten in onCreate by the entityId extra, which defaults to 10 when absent. The values
     * 12 and 13 choose the title, the preselected source entry and which WEAContext tab flag is
     * cleared.
     */
    private byte mCategory = 12;
    private WEASwipeRefreshLayout swipeContainer;
    private boolean needRefreshing =false;
    /**
     * Time of the last accepted refresh, or 0 before any. A refresh within 5000 ms of it is
     * dropped.
     */
    private long mRefreshMills=0L;
    /**
     * Copy of the latest result for index types 1 to 16. The date filters 51 to 55 read only from
     * it, so a date choice narrows whatever source and status were shown last.
     */
    private List<ActActivityBean> actItemsToBeShownBackup=null;
    private PubActFocusingRecyclerAdapter mAdapter;
    /**
     * Records which spinner fired last: 0 for source, 1 for status, 2 for date. calculateIndexType
     * branches on it.
     */
    private int mSpinnerSelected;
    /**
     * Last positions of the source, status and date spinners, updated in onItemSelected.
     */
    private int mSpn1Selected;
    private int mSpn2Selected;
    private int mSpn3Selected;
    /**
     * Rows shown by the adapter, where a trailing null entry marks the load-more footer. It is
     * only changed on the main thread, and loadDataLocally keeps this same instance by clearing
     * and refilling it.
     */
    private List<WEAActItemDataModel> mDataList;
    private WrapperRecyclerView mActListRCV;
    private LinearLayoutManager mLayoutManager;
    private Spinner mAllSpn;
    private Spinner mStatusSpn;
    private Spinner mDateSpn;
    private boolean bTagged;
    /**
     * Stays true until the first spinner change that alters mIndexType. While it is true, a date
     * spinner at position 0 maps to index type 1 instead of 51.
     */
    private boolean mbFirstOpenSpinner;
    private ProgressDialog mProgress = null;
    /**
     * When this is true and needRefreshing is false, onStart reloads from the store instead of
     * starting a server sync.
     */
    private boolean mbRefreshLocal;
    private boolean beDraft=false;
    /**
     * Holds the title and the position, both as strings, of a calendar removal that waits on the
     * permission prompt. onRequestPermissionsResult reads them back.
     */
    private Map<String,String> mRemoveItemInfo;
    /**
     * Set when the calendar filter screen is launched, so the next onStart reloads the backup
     * locally instead of syncing.
     */
    private boolean mbOpenCalendar;
    /**
     * Time of the last sync started by onStart. It starts at 0, so the first onStart always syncs.
     */
    private long mLastTimeMills=0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // The layout must provide the spinner row, the three spinners, the recycler view, the
        // empty view and the swipe container that initView looks up.
        setContentView(R.layout.fragment_item3);
        bTagged = false;
        Intent intent = getIntent();
        if (intent != null) {
            // The entityId extra carries the category here, narrowed to a byte. Without it
            // mCategory becomes 10, which matches neither the 12 nor the 13 branch further down.
            mCategory = (byte) intent.getIntExtra("entityId", 10);
            bTagged = intent.getBooleanExtra("focusing", false);
        }
        Log.d(TAG, "onCreate: category:" + mCategory);

        mCurrUserId = WEAContext.getInstance().getCurrentUserId();
        // If category 13 is not yet synchronized, the first sync requests a page of 15 rows and
        // then preselects a source.
        mFirstLoad = !WEAActivityHelper.getInstance().isDataSynchronized(mMinePubCategory);
        mBeGotToBottom=false;
        mNowPage=0;
        // Sets up a main-thread handler and a dedicated worker thread. The worker must be started
        // before its looper is handed to mWorkHandler.
        mHandler = new Handler();
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        // Must run before the local count check that follows, because that check uses actMgr.
        initNetworkQueue();
        // 判断是否已经同步完数据，如果已同步，并且本地有数据，就先显示本地的加速启动体验(除非显式有刷新动作)
        if(actMgr.countOfActByCategoryLocally(mMinePubCategory)==0) {
            // With nothing stored, the synchronized flag is reset too, so the first sync is
            // treated as a first load even if it was marked done before.
            mFirstLoad = true;
            WEAActivityHelper.getInstance().saveDataSynchronized(mMinePubCategory, false);
        }
        mbRefreshLocal=false;
        mEmptyHint="目前还没有属于你的活动哦，赶快走动起来吧";
        mbFirstOpenSpinner=true;
        mbOpenCalendar=false;
        mRemoveItemInfo=null;
        // 初始化数据数组
        initData();
        // 初始化控件
        initView();

        String title="我发布的公共活动";
        String hintStr="发布的公共活动";
        // Category 13 uses the same text for the title and the hint; any other category keeps the
        // published-activities wording.
        if(mCategory == 13) {
            title = "我的公共活动";
            hintStr=title;
        }
        getSupportActionBar().setTitle(title);
        String strFmt=getResources().getString(R.string.noTextFormat);
        mEmptyHint=String.format(strFmt,hintStr);
    }

    public void initNetworkQueue(){
        // Creates the managers lazily, so repeated calls keep the existing instances.
        if(actMgr==null){
            actMgr= new ActivityMgrImpl();
        }
        if(userMgr==null){
            userMgr=new UserMgrImpl();
        }
    }

    private void initData(){
        // Index type 1 together with every spinner position at 0 is the all-public-activities
        // query.
        mSpinnerSelected=0;
        mIndexType=1;
        mSpn1Selected=0;
        mSpn2Selected=0;
        mSpn3Selected=0;
    }

    public void initView(){
        LinearLayout spinnerLyt=(LinearLayout)findViewById(R.id.mine_main_spinner_llyt);
        // The spinner row height is only logged, in initSpinnerAdapter.
        mSpinnerHeight=spinnerLyt.getLayoutParams().height;
        mAllSpn = (Spinner)findViewById(R.id.mine_all_spinner);
        mStatusSpn=(Spinner)findViewById(R.id.mine_status_spinner);
        mDateSpn=(Spinner)findViewById(R.id.mine_date_spinner);
        //list
        mDataList=new ArrayList<>();
        mActListRCV = (WrapperRecyclerView) findViewById(R.id.mine_main_recycler_view);
        tvEmptyView = (TextView) findViewById(R.id.empty_view);
        tvEmptyView.setText(mEmptyHint);
        // 设置recyclerview
        mActListRCV.setHasFixedSize(true); // 如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        mLayoutManager=new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayout.VERTICAL);
        mActListRCV.setLayoutManager(mLayoutManager);
        // The guard keeps a second initView call from adding another adapter and another divider
        // decoration.
        if(mAdapter==null) {
            // The adapter receives mDataList, a weak reference to the RecyclerView and this
            // activity as click listener. Row clicks therefore come back to the
            // OnRecyclerAdapterClickListenerInf methods further down.
            mAdapter = new PubActFocusingRecyclerAdapter(this, mDataList,
                    new WeakReference<>(mActListRCV), this);
            mActListRCV.setAdapter(mAdapter);
        /* 添加分隔线 */
            mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(this, true));
        }
        // initListener runs last because it needs both swipeContainer and mAdapter to be set.
        initSpinnerAdapter();
        // 设置下拉刷新
        swipeContainer = (WEASwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        initListener();
    }

    private void initSpinnerAdapter(){
        // Entries map to source offsets 0 to 3 in calculateIndexType: all, published by me,
        // attended, and pending approval.
        String[] actSrcList=new String[]{"全部","我发步的","我参与的","待批准的"};
        List<String> srcList=new ArrayList<>();
        // One list is reused for all three adapters. SpinnerMenuAdapter copies it in its
        // constructor, so clearing it afterwards leaves the earlier adapters intact.
        srcList.addAll(Arrays.asList(actSrcList));
        Log.d(TAG, "initSpinnerAdapter: spinnerH:"+mSpinnerHeight);
        SpinnerMenuAdapter allSpnAdapter = new SpinnerMenuAdapter(this,srcList, new WeakReference<>(mAllSpn));
        mAllSpn.setDropDownHorizontalOffset(15);
        mAllSpn.setAdapter(allSpnAdapter);
        mAllSpn.setOnItemSelectedListener(this);

        srcList.clear();
        // Status positions 0 to 3 become the status offset in index types: all, ongoing, not
        // started and ended. They match the query suffixes empty, ongoing, after and before.
        srcList.add("全部状态");
        srcList.add("正在进行");
        srcList.add("未开始");
        srcList.add("已结束");
        SpinnerMenuAdapter statusSpnAdapter = new SpinnerMenuAdapter(this,srcList, new WeakReference<>(mStatusSpn));
        mStatusSpn.setDropDownHorizontalOffset(15);
        mStatusSpn.setAdapter(statusSpnAdapter);
        mStatusSpn.setOnItemSelectedListener(this);

        srcList.clear();
        // Date positions 0 to 5 become index types 51 to 56, and the last entry opens the calendar
        // filter screen.
        srcList.add("全部日期");
        srcList.add("今天");
        srcList.add("最近三天");
        srcList.add("本周");
        srcList.add("本月");
        srcList.add("日历");
        SpinnerMenuAdapter dateSpnAdapter = new SpinnerMenuAdapter(this,srcList, new WeakReference<>(mDateSpn));
        mDateSpn.setDropDownHorizontalOffset(15);
        mDateSpn.setAdapter(dateSpnAdapter);
        mDateSpn.setOnItemSelectedListener(this);
    }

    public void initListener(){
        if(swipeContainer!=null){
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");
                    // Example: a refresh accepted at 10000 ms blocks one at 14000 ms, a gap of
                    // 4000, but allows one at 15001 ms. The indicator is stopped either way so it
                    // does not keep spinning on a dropped request.
                    long currMills=System.currentTimeMillis();
                    // 5秒内不让再请求刷新
                    if ((mRefreshMills > 0) &&((currMills - mRefreshMills) <= 5000L) ) {
                        Log.d(TAG, "onRefresh: too often, wait 5s again");
                        if (swipeContainer != null) {
                            terminateRefreshing(swipeContainer);
                        }
                        return;
                    }
                    mRefreshMills = currMills;
                    // After the first load the sync is a refresh, with a page size of 50 and a
                    // confirmRefresh call. On the first load it requests 15 rows and then marks
                    // the category synchronized. Category 13 is always requested, whatever
                    // mCategory is.
                    boolean bFromCache = !mFirstLoad;
                    syncActivitiesFromServer(bFromCache, (byte) 13);
                }
            };
            // Setup refresh listener which triggers new data loading
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: ");
                // At the bottom no footer is added, so there is nothing to remove later.
                if (mBeGotToBottom) {
                    MsgUtil.showToast(WEAPubMineActsActivity.this, getString(R.string.wea_list_bottom_hint));
                    return;
                }
                // A trailing null is the footer of a load that is still running, so a second
                // scroll to the end does not start another request.
                if(!mDataList.isEmpty()){
                    WEAActItemDataModel item=mDataList.get(mDataList.size()-1);
                    if(item==null){
                        Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                        return;
                    }
                }

                // add null , so the adapter will check view_type and show progress bar at bottom
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null row is the adapter's signal to draw a progress footer. It is
                        // removed when loadDataLocally rebuilds mDataList, else by the load-more callback.
                        mDataList.add(null);
                        mAdapter.setDataList(mDataList);
                    }
                });
                // misc.delay a moment to sync data from network
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The footer post was queued first, so the list holds at least the null
                        // here. start is the footer's index, which equals the count of real rows.
                        // With 15 rows plus the footer, start is 15 and the request asks for page
                        // (15+1)/15+1 = 2.
                        int start = 0;
                        if (!mDataList.isEmpty()) {
                            start = mDataList.size() - 1;
                        }
                        Log.d(TAG, "run: loadMoreActivitiesFromServer here ...");
                        // A page size of 15 matches the page size that syncActivitiesFromServer
                        // uses on a first load.
                        loadMoreActivitiesFromServer(start, 15,
                                (byte) 13,new WEACallbackListener(){
                            @Override
                            public void onFinish(Object response) {
                                // loadDataLocally may already have rebuilt the list without the
                                // null, so the footer is removed only if it is still the last
                                // entry. setLoaded runs in every case.
                                if (!mDataList.isEmpty() && mDataList.get(mDataList.size() - 1) == null) {
                                    mDataList.remove(mDataList.size() - 1);
                                    mAdapter.setDataList(mDataList);
                                }
                                mAdapter.setLoaded();
                            }

                            // loadMoreActivitiesFromServer reports its failures through onFinish,
                            // so this method stays empty.
                            @Override
                            public void onError(VolleyError error) {
                            }
                        });
                    }
                },500L);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        // 每次 onStart 都重新取一次数据，在保证显示的同时不影响体验
        //当出现日历输入界面时，也不会引起刷新行为
        if ((!needRefreshing)&&(mbRefreshLocal)) {
            // Reloads from the store without a server round trip. A pending calendar flag is also
            // cleared, because this reload already covers the return from the calendar screen.
            loadDataLocally(null);
            mbRefreshLocal=false;
            if(mbOpenCalendar){
                mbOpenCalendar=false;
            }
        }else{
            if(mbOpenCalendar){
                // On return from the calendar filter screen mIndexType is already 51, so this
                // reload shows the whole backup.
                loadDataLocally(null);
                mbOpenCalendar=false;
            }else {
                long currMills = System.currentTimeMillis();
                // Counts whole seconds since the last sync started here. Restarting 1500 ms later
                // gives 1 and skips the sync; 2000 ms later gives 2 and syncs.
                long sec = (currMills - mLastTimeMills) / 1000;
                if (sec >= 2) {
                    mLastTimeMills = currMills;
                    needRefreshing = false;
                    // The delayed post runs the refresh after onStart has returned.
                    // setRefreshing(true) comes first so the indicator shows while onRefresh runs,
                    // and the 5-second throttle in onRefresh still applies.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 从服务器更新同步数据
                            swipeContainer.setRefreshing(true);
                            swipeOnRefreshListener.onRefresh();
                        }
                    }, 100L);
                }
            }
        }
        // Clears the WEAContext flag for the tab that matches the category; any other category
        // writes nothing.
        if(mCategory == 13){
            WEAContext.getInstance().write("tabPubJoined",false);
        }else if(mCategory == 12){
            WEAContext.getInstance().write("tabPubPublised",false);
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
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops pending worker tasks. Nulling mWorkHandler makes later
        // loadDataLocally and onRemoveItemClick calls return without posting.
        if(mWorkThread!=null) {
            mWorkThread.quit();
            mWorkHandler=null;
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Flushes the image loader cache of the adapter when it has one.
        if((mAdapter!=null)&&(mAdapter.getSimpleImgLoader()!=null)) {
            mAdapter.getSimpleImgLoader().flushCache();
        }
        terminateRefreshing(swipeContainer);
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    /**
     * Queries the store on the worker thread through getActListLocally and publishes the result on
     * the main thread. It does nothing once mWorkHandler is null. The callback gets "ok" in both
     * outcomes. In the empty case it is called on the worker thread, possibly before the
     * main-thread clear has run. In the filled case it runs on the main thread after setDataList.
     */
    public void loadDataLocally(final WEACallbackListener callBackListener){
        Log.d(TAG, "loadDataLocally with callback is called");
        if(mWorkHandler!=null){
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<ActActivityBean> acts=getActListLocally();
                    // A null or empty result clears the list and shows the empty view. setDataList
                    // is not called on this path.
                    if((acts==null)||(acts.size()==0)){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mDataList!=null){
                                    mDataList.clear();
                                }
                                showOrHideEmptyView(true);
                            }
                        });
                        if(callBackListener!=null){
                            callBackListener.onFinish("ok");
                        }
                    }else {
                        Log.d(TAG, "loadDataFromCache: act size:"+acts.size());
                        // Converting beans to row models stays on the worker thread; only the swap
                        // into mDataList happens on the main thread.
                        final List<WEAActItemDataModel> tempDataList = WEAActivityHelper.getInstance().
                                fillDataList(acts);
                        Log.d(TAG, "run: after fillDataList, mDataList size:" + tempDataList.size());
                        Log.d(TAG, "run: before notifyDataSetChanged");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showOrHideEmptyView(false);
                                // The same instance is kept and refilled, so the clear also drops
                                // any null footer.
                                if (mDataList == null) {
                                    mDataList = new ArrayList<>();
                                }else{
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
                }
            });
        }
    }

    /**
     * Shows exactly one of swipeContainer and tvEmptyView. tvEmptyView may be null, but
     * swipeContainer must already be set.
     */
    private void showOrHideEmptyView(boolean show){
        if(show){
            swipeContainer.setVisibility(View.GONE);
            if(tvEmptyView!=null){
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        }else{
            swipeContainer.setVisibility(View.VISIBLE);
            if(tvEmptyView!=null){
                tvEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the worker thread from loadDataLocally and maps mIndexType to a result list, or to
     * null when nothing applies. Store queries ask for page 0 with up to 1000 rows, public
     * category 3 and bRefresh true. The date cases work in memory on the backup. Case 56 also
     * starts the calendar filter screen, switches mIndexType to 51 and returns null.
     */
    public List<ActActivityBean> getActListLocally(){
        Log.d(TAG, "getActListLocally is called, mIndexType:"+mIndexType);
        int currPage=0;
        int iPageSize=1000;
        List<ActActivityBean> actList=null;
        List<ActActivityBean> tempList;
        boolean bRefresh=true;
        boolean bAppended=false;
        // The current time and today's midnight are each taken once, so every filter in one call
        // uses the same reference point.
        Date currDate= Calendar.getInstance().getTime();
        Date todayZero=DateUtil.getDateZero(currDate);
        // Category 3 is passed to every store query here, independent of mCategory.
        byte pubCategory=3;
        switch (mIndexType){
            // Cases 1 to 4 cover all public activities by status. They are the only cases passed
            // through cleanRemovedItemsFromQuery before sorting, and they sort tempList without a
            // null check.
            case 1:
                // 所有公共活动
                tempList=actMgr.findAllPubActivities(pubCategory,bRefresh);
                WEAActivityHelper.getInstance().cleanRemovedItemsFromQuery(tempList,mCurrUserId,
                        true,false,false);
                actList=WEAActivityHelper.getInstance().multiSortActItems(tempList,mCurrUserId);
                break;
            case 2:
                // 所有正在进行的公共活动
                tempList=actMgr.findAllActivitiesWithDate(currDate,pubCategory,currPage,iPageSize,
                        "ongoing",bRefresh);
                WEAActivityHelper.getInstance().cleanRemovedItemsFromQuery(tempList,mCurrUserId,
                        true,false,false);
                actList=WEAActivityHelper.getInstance().multiSortActItems(tempList,mCurrUserId);
                break;
            case 3:
                // 所有还未开始的公共活动
                tempList=actMgr.findAllActivitiesWithDate(currDate,pubCategory,currPage,iPageSize,
                        "after",bRefresh);
                WEAActivityHelper.getInstance().cleanRemovedItemsFromQuery(tempList,mCurrUserId,
                        true,false,false);
                actList=WEAActivityHelper.getInstance().multiSortActItems(tempList,mCurrUserId);
                break;
            case 4:
                // 所有已经结束的公共活动
                tempList=actMgr.findAllActivitiesWithDate(currDate,pubCategory,currPage,iPageSize,
                        "before",bRefresh);
                WEAActivityHelper.getInstance().cleanRemovedItemsFromQuery(tempList,mCurrUserId,
                        true,false,false);
                actList=WEAActivityHelper.getInstance().multiSortActItems(tempList,mCurrUserId);
                break;
            // Cases 5 to 8 take the activities created by the current user. The status string is
            // empty for all, then ongoing, after and before, and the attended and pending groups
            // repeat the same pattern.
            case 5:
                // 全部我发布的
                tempList=actMgr.findAllActivitiesByCreatorId(mCurrUserId,currDate,pubCategory,
                        (byte) currPage,iPageSize,"",bRefresh);
                if(tempList!=null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 6:
                // 正在进行的我发布的
                tempList=actMgr.findAllActivitiesByCreatorId(mCurrUserId,currDate,pubCategory,
                        (byte) currPage,iPageSize,"ongoing",bRefresh);
                if(tempList!=null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 7:
                // 未开始的我发布的
                tempList=actMgr.findAllActivitiesByCreatorId(mCurrUserId,currDate,pubCategory,
                        (byte) currPage,iPageSize,"after",bRefresh);
                if(tempList!=null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 8:
                // 已经结束的我发布的
                tempList=actMgr.findAllActivitiesByCreatorId(mCurrUserId,currDate,pubCategory,
                        (byte) currPage,iPageSize,"before",bRefresh);
                if(tempList!=null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            // Cases 9 to 12 pass true as the second argument and cases 13 to 16 pass false. That
            // argument separates attended activities from those pending approval.
            case 9:
                // 全部我参与的
                tempList=actMgr.findPubActsAttendedByMemberId(mCurrUserId,true,currDate,pubCategory,
                        currPage,iPageSize,"",bRefresh);
                if(tempList!=null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 10:
                // 正在进行的我参与的
                tempList=actMgr.findPubActsAttendedByMemberId(mCurrUserId,true,currDate,pubCategory,
                        currPage,iPageSize,"ongoing",bRefresh);
                if(tempList!=null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 11:
                // 未开始的我参与的
                tempList=actMgr.findPubActsAttendedByMemberId(mCurrUserId,true,currDate,pubCategory,
                        currPage,iPageSize,"after",bRefresh);
                if(tempList!=null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 12:
                // 已经结束的我参与的
                tempList=actMgr.findPubActsAttendedByMemberId(mCurrUserId,true,currDate,pubCategory,
                        currPage,iPageSize,"before",bRefresh);
                if(tempList!=null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 13:
                // 全部待批准的
                tempList=actMgr.findPubActsAttendedByMemberId(mCurrUserId,false,currDate,
                        pubCategory,currPage,iPageSize,"",bRefresh);
                if(tempList!=null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 14:
                // 正在进行的待批准的
                tempList=actMgr.findPubActsAttendedByMemberId(mCurrUserId,false,currDate,
                        pubCategory,currPage,iPageSize,"ongoing",bRefresh);
                if(tempList!=null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 15:
                // 未开始的待批准的
                tempList=actMgr.findPubActsAttendedByMemberId(mCurrUserId,false,currDate,
                        pubCategory,currPage,iPageSize,"after",bRefresh);
                if(tempList!=null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 16:
                // 已经结束的待批准的
                tempList=actMgr.findPubActsAttendedByMemberId(mCurrUserId,false,currDate,
                        pubCategory,currPage,iPageSize,"before",bRefresh);
                if(tempList!=null) {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 51:
                // All dates: a fresh copy of the backup, or an empty list when no store query has
                // run yet.
                if(!bAppended) {
                    if(actItemsToBeShownBackup!=null) {
                        actList = new ArrayList<>(actItemsToBeShownBackup);
                    }else{
                        actList = new ArrayList<>();
                    }
                }else{
                    actList.clear();
                    if(actItemsToBeShownBackup!=null) {
                        actList.addAll(actItemsToBeShownBackup);
                    }
                }
                break;
            case 52:
                // 从Backup中选出今天的活动
                final Date tomorrowZero=DateUtil.addHours(todayZero,24);
                Collection<ActActivityBean> filters=PredicateUtils.filter(actItemsToBeShownBackup, new IPredicate<ActActivityBean>() {
                    @Override
                    public boolean apply(ActActivityBean objectOfA) {
                        Date beginTime=objectOfA.getBeginTime();
                        // The lower bound is inclusive, so an activity starting exactly at today's
                        // midnight is counted as today.
                        return (beginTime!=null)&&(!beginTime.before(todayZero)&&beginTime.before(tomorrowZero));
                    }
                });
                if(!bAppended) {
                    actList = new ArrayList<>(filters);
                }else{
                    actList.clear();
                    actList.addAll(filters);
                }
                break;
            case 53:
                // The window covers 72 hours, from 24 h before today's midnight up to but not
                // including 48 h after it. An activity starting at today 00:00 + 47 h is kept; one
                // at + 48 h is not.
                final Date tomorrowNext=DateUtil.addHours(todayZero,48);
                final Date yesterdayZero=DateUtil.addHours(todayZero,-24);
                // 最近三天：今天、明天、昨天
                Collection<ActActivityBean> filters2=PredicateUtils.filter(actItemsToBeShownBackup, new IPredicate<ActActivityBean>() {
                    @Override
                    public boolean apply(ActActivityBean objectOfA) {
                        Date beginTime=objectOfA.getBeginTime();
                        return (beginTime!=null)&&(
                                (beginTime.getTime()>=yesterdayZero.getTime())&&
                                        (beginTime.getTime()<tomorrowNext.getTime())
                        );
                    }
                });
                if(!bAppended) {
                    actList = new ArrayList<>(filters2);
                }else{
                    actList.clear();
                    actList.addAll(filters2);
                }
                break;
            case 54:
                Calendar c=Calendar.getInstance();
                c.setTime(todayZero);
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the week here runs
                // Monday to Sunday. For Wednesday (4), thisWeek = todayZero - 24*2 h (Monday) and
                // nextWeek = todayZero + 24*5 h (next Monday). For Monday (2) the offsets are 0 h
                // and +168 h. Sunday needs its own branch, going back 144 h to Monday and forward
                // 24 h.
                int dayOfWeek=c.get(Calendar.DAY_OF_WEEK);
                final Date nextWeek;
                final Date thisWeek;
                // 本周
                if(dayOfWeek==1){
                    nextWeek=DateUtil.addHours(todayZero,24);
                    thisWeek=DateUtil.addHours(todayZero,-24*6);
                }else {
                    nextWeek = DateUtil.addHours(todayZero, 24 * (7 - dayOfWeek + 2));
                    thisWeek = DateUtil.addHours(todayZero, -24 * (dayOfWeek - 2));
                }
                Collection<ActActivityBean> filters3=PredicateUtils.filter(actItemsToBeShownBackup, new IPredicate<ActActivityBean>() {
                    @Override
                    public boolean apply(ActActivityBean objectOfA) {
                        Date beginTime=objectOfA.getBeginTime();
                        return (beginTime!=null)&&(
                                (beginTime.getTime()>=thisWeek.getTime())&&
                                        (beginTime.getTime()<nextWeek.getTime())
                        );
                    }
                });
                if(!bAppended) {
                    actList = new ArrayList<>(filters3);
                }else{
                    actList.clear();
                    actList.addAll(filters3);
                }
                break;
            case 55:
                // 本月
                c=Calendar.getInstance();
                c.setTime(todayZero);
                c.set(Calendar.DAY_OF_MONTH, 1);
                final Date thisMonthFirstDay=DateUtil.getDateZero(c.getTime());
                c.add(Calendar.MONTH, 1);
                c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DATE));
                final Date nextMonthFirstDay=c.getTime();
                Collection<ActActivityBean> filters4=PredicateUtils.filter(actItemsToBeShownBackup, new IPredicate<ActActivityBean>() {
                    @Override
                    public boolean apply(ActActivityBean objectOfA) {
                        Date beginTime=objectOfA.getBeginTime();
                        return (beginTime!=null)&&(
                                (beginTime.getTime()>=thisMonthFirstDay.getTime())&&
                                        (beginTime.getTime()<nextMonthFirstDay.getTime())
                        );
                    }
                });
                if(!bAppended) {
                    actList = new ArrayList<>(filters4);
                }else{
                    actList.clear();
                    actList.addAll(filters4);
                }
                break;
            case 56:
                // 日历
                Log.d(TAG, "getActListLocally: 日历");
                // mIndexType is switched to 51 before the backup update that follows, so the
                // backup keeps the last store result. Because mbOpenCalendar is set, onStart
                // reloads with 51 when the calendar screen returns.
                mIndexType=51;
                Intent intent=new Intent();
                intent.putExtra("entityValue", mCategory);
                intent.setClass(this,WEAMineCalendarFilterActivity.class);
                startActivity(intent);
                mbOpenCalendar=true;
                break;
            default:
                break;
        }
        // Only store queries refresh the backup. The same list object is cleared and refilled, and
        // a null result leaves it empty.
        if(mIndexType<=50){
            if(actItemsToBeShownBackup==null){
                actItemsToBeShownBackup=new ArrayList<>(0);
            }else{
                actItemsToBeShownBackup.clear();
            }
            if(actList!=null){
                actItemsToBeShownBackup.addAll(actList);
            }
        }
        return actList;
    }

    /**
     * Requests page 1 of the category from the server into the local store: 15 rows on a first
     * load (refresh false) and 50 on a refresh.
     */
    public synchronized void syncActivitiesFromServer(boolean refresh,byte category){
        Log.d(TAG, "syncMyPrvActivitiesFromServer: refresh:"+refresh+" swipeRefreshing:"+swipeContainer.isRefreshing());
        // The user id is read from WEAContext under CurrUserId here, not taken from mCurrUserId.
        long userId=WEAContext.getInstance().readLong("CurrUserId");

        int pageSize=15;
        if(refresh){
            pageSize=50;
        }
        HashMap<String,Integer> pageInfo=new HashMap<>();
        pageInfo.put("nowPage",1);
        pageInfo.put("pageSize",pageSize);
        actMgr.syncActivitiesToLocal(userId, category, refresh, pageInfo, new WEACallbackListener(){
            @Override
            public void onFinish(Object response) {
                Log.e(TAG, "onFinish: userId:" + userId + " response:" + response);
                if (swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }
                // A String "ok" reloads locally only when the store has rows for the category,
                // after showing the empty view if the list is still empty. A WEAPageInfo always
                // triggers a reload. Unlike load-more, this path leaves mBeGotToBottom and
                // mNowPage unchanged.
                if(response instanceof String) {
                    if (response.equals("ok")) {
                        if ((mDataList == null) || (mDataList.size() == 0)) {
                            showOrHideEmptyView(true);
                        }
                        if (actMgr.countOfActByCategoryLocally(category) > 0) {
                            loadDataLocally(null);
                        }
                    }
                }else if(response instanceof WEAPageInfo){
                    WEAPageInfo pageInfo=(WEAPageInfo) response;
                    if(pageInfo!=null) {
                        Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);
                        Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() + " total:"
                                + pageInfo.gettotalCount() + " currPageSize:" + pageInfo.getNowPagesize());
                        // 刷新数据
                        loadDataLocally(null);
                    }
                }
                // A first load marks category 13 as synchronized. A refresh instead notifies the
                // server through confirmRefresh, and its result is only logged.
                if(!refresh){
                    WEAActivityHelper.getInstance().saveDataSynchronized(mMinePubCategory,true);
                }else {
                    // 通知服务器，刷新成功
                    Map<String, String> infos = new HashMap<>();
                    infos.put("userId", "" + mCurrUserId);
                    infos.put("category", "" + category);
                    actMgr.confirmRefresh("100101", infos, new WEACallbackListener(){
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
                // On the first load the source spinner is preselected: published by me for
                // category 12, attended for 13. The selection goes through onItemSelected, which
                // recomputes the index type (5 or 9 with status 0) and reloads.
                if(mFirstLoad) {
                    if (mCategory == 12) {
                        mAllSpn.setSelection(1);
                    } else if (mCategory == 13) {
                        mAllSpn.setSelection(2);
                    }
                }
                // Cleared after every successful callback, so every later pull syncs with refresh
                // true.
                mFirstLoad = false;
            }

            @Override
            public void onError(VolleyError error) {
                // A failure only stops the indicator; the flags and the list stay as they were.
                Log.d(TAG,"onError: 获取我的列表失败,"+error.getMessage());
                if (swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }
            }
        });
    }

    /**
     * Fetches the page after startPos from the server, reloads the store into the list, scrolls to
     * startPos and reports to moreBackListener. The String, page-info, error and at-bottom
     * outcomes all call moreBackListener.onFinish("ok"), and none of them calls onError.
     */
    public synchronized void loadMoreActivitiesFromServer(final int startPos,
                                                          final int pageSize,
                                                          byte category,
                                                          final WEACallbackListener moreBackListener){
        Log.d(TAG, "loadMoreActivitiesFromServer: start:"+startPos+" size:"+pageSize+" category:"+category);
        long userId=WEAContext.getInstance().readLong("CurrUserId");

        // Integer division maps a row offset to a 1-based page. Start 15 with size 15 gives
        // 16/15+1 = 2, start 29 gives 30/15+1 = 3, and start 0 gives 1. A result not above
        // mNowPage is raised to mNowPage + 1, so start 15 with mNowPage 2 asks for page 3.
        int nextPage=(startPos+1)/pageSize+1;
        if(!mBeGotToBottom) {
            // 取当前页号的下一页
            if(nextPage<=mNowPage){
                nextPage=mNowPage+1;
            }
            Log.d(TAG, "loadMoreActivitiesFromServer: nextPage:"+nextPage+" bottom:"+mBeGotToBottom);
            HashMap<String,Integer> pageInfo=new HashMap<>();
            pageInfo.put("nowPage",nextPage);
            pageInfo.put("pageSize", pageSize);
            actMgr.syncActivitiesToLocal(userId, category, false, pageInfo, new WEACallbackListener(){

                @Override
                public void onFinish(Object response) {
                    Log.d(TAG, "onFinish: load more, response:"+response);
                    if (swipeContainer != null) {
                        terminateRefreshing(swipeContainer);
                    }
                    if(response instanceof String) {
                        if (response.equals("ok")) {
                            if ((mDataList == null) || (mDataList.size() == 0)) {
                                showOrHideEmptyView(true);
                            }
                        }
                        if(moreBackListener!=null){
                            moreBackListener.onFinish("ok");
                        }
                    }else if(response instanceof WEAPageInfo){
                        WEAPageInfo pageInfo=(WEAPageInfo) response;
                        if(pageInfo!=null) {
                            // The bottom flag and the page counter are updated before the reload,
                            // so the next onLoadMore already sees them.
                            mBeGotToBottom=pageInfo.isLastPage();
                            mNowPage = pageInfo.getCurrentPage();
                            Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() + " total:"
                                    + pageInfo.gettotalCount() + " currPageSize:" + pageInfo.getNowPagesize());
                            Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);
                            // 刷新数据
                            loadDataLocally(new WEACallbackListener(){

                                @Override
                                public void onFinish(Object response) {
                                    // 移动到指定的位置
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, "run: scroll to position:"+startPos);
                                            mActListRCV.getLayoutManager().scrollToPosition(startPos);
                                            if(moreBackListener!=null){
                                                moreBackListener.onFinish("ok");
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    Log.e(TAG,"onError: "+error.getMessage());
                                    if(moreBackListener!=null){
                                        moreBackListener.onFinish("ok");
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    Log.d(TAG,"onError: 获取我的列表失败,"+error.getMessage());
                    if (swipeContainer != null) {
                        terminateRefreshing(swipeContainer);
                    }
                    if(moreBackListener!=null){
                        moreBackListener.onFinish("ok");
                    }
                }
            });
        }else{
            Log.d(TAG, "loadMoreActivitiesFromServer: got to the bottom");
            if(moreBackListener!=null){
                moreBackListener.onFinish("ok");
            }
        }
    }

    @Override
    public void onNickNameClick(int position) {
        // A null model is ignored. One ProgressDialog is created lazily and reused across clicks,
        // and onDestroy dismisses it.
        WEAActItemDataModel model=mAdapter.getItem(position);
        if(model!=null){
            if(mProgress==null){
                mProgress=new ProgressDialog(this);
            }
            long creator=model.getCreator();
            // The friendship status is looked up as a byte and handed, together with the creator
            // id as a string, to the profile display.
            byte status= WEAUserHelper.getInstance().isUserFriendByUserId(mCurrUserId,creator);
            WEAUserHelper.getInstance().showUserInfoDetail(this,""+creator,
                    status,mProgress);
        }
    }

    @Override
    public void onRecyclerItemClick(int position) {
        Log.d(TAG, "onRecyclerItemClick: pos:"+position);
        // A position past the end gives id 0, which is still passed to the detail screen.
        long entityId=getObjectIdFromDataList(position);
        Intent intent=new Intent();
        intent.setClass(this,WEADetailActActivity.class);
        intent.putExtra("entityId",entityId);
        startActivityForResult(intent, 8);
    }

    @Override
    public void onBrowseImages(List<String> imgUrls, int index) {
        Intent intent=new Intent(WEAPubMineActsActivity.this,WEAShowDetailImageActivity.class);
        intent.putExtra("bSave",true);
        intent.putExtra("bShowCaption",false);
        intent.putExtra("caption","");
        // Only the tapped URL is passed, so index must be valid for imgUrls.
        intent.putExtra("imgUrl",imgUrls.get(index));
        startActivity(intent);
    }

    @Override
    public void onSharedClick(int position) {
    }

    @Override
    public void onLikeOrMsgsClick(int index, final int position) {
        Log.d(TAG, "onLikeOrMsgsClick: index - "+index+" pos:"+position);
        WEAActItemDataModel model=mAdapter.getItem(position);
        if(model==null){
            return;
        }
        // Drafts take no like or message actions.
        if (model.isBeDraft()) {
            return;
        }
        long actId= model.getActivityId();
        switch (index) {
            case 0:
                // 点赞
                actMgr.checkMyLikesOfAct(actId, mCurrUserId, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        WEAActivityHelper.getInstance().addLikeNum((WEABaseActItemDataModel) mAdapter.getItem(position),
                                mCurrUserId,false);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(position);
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {
                        WEAActivityHelper.getInstance().addLikeNum((WEABaseActItemDataModel) mAdapter.getItem(position),
                                mCurrUserId,true);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(position);
                            }
                        });
                    }
                });
                break;
            case 1:
                // A like count of zero stops here with a toast instead of opening an empty likes
                // list.
                if(model.getLikesNum()==0){
                    MsgUtil.showToast(this,"还没有收到点赞哦");
                    return;
                }
                // goto likes list view
                Intent intent=new Intent();
                intent.putExtra("entityId",actId);
                intent.putExtra("isLikes", true);
                intent.putExtra("beDraft",model.isBeDraft());
                intent.setClass(this, WEAShowInviteesActivity.class);
                startActivityForResult(intent, 10);
                break;
            case 2:
                // open msg view
                openMsgBoardView(position);
                break;
            case 3:
                // open msg view
                openMsgBoardView(position);
                break;
            default:
                break;
        }
    }

    private void openMsgBoardView(int position){
        WEAActItemDataModel model=mAdapter.getItem(position);
        // Without a model nothing opens.
        if(model!=null){
            long actId= model.getActivityId();
            Intent intent=new Intent();
            intent.putExtra("entityId",actId);
            intent.setClass(this, PubActMsgBoardActivity.class);
            startActivityForResult(intent, 9);
        }
    }

    @Override
    public void onRemoveItemClick(final int position) {
        if(mAdapter==null){
            return;
        }
        // Without the worker handler, which is the case after onDestroy, nothing is removed.
        if (mWorkHandler == null) {
            Log.e(TAG, "onRemoveItemClick: mWorkHandler should not be null");
            return;
        }
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                WEAActItemDataModel model=mAdapter.getItem(position);
                // Drafts exist only locally and are deleted outright. A published activity is
                // instead marked removed with flag 1 for a later sync. Its row leaves the adapter
                // only after its calendar event is removed, so with an empty title or a permission
                // not yet granted the row stays.
                long actId=model.getActivityId();
                // 找到了需要的 act
                if (model.isBeDraft()) {
                    // 如果是草稿，直接从本地删掉
                    WEAActivityBeanDaoHelper.getInstance().deleteData(model.getActivityId());

                    // The cover thumbnail and full cover paths are resolved, passed through
                    // genMD5FilePath and deleted. Every file removed here goes through the same
                    // hashing.
                    String nailCoverImgName= WEAActivityHelper.getInstance().getCoverImgName(actId,true);
                    String coverImgName= WEAActivityHelper.getInstance().getCoverImgName(actId, false);
                    String nailUrl= FrameworkUtil.getFullPathOfImageFile(nailCoverImgName);
                    String originalUrl=FrameworkUtil.getFullPathOfImageFile(coverImgName);
                    nailUrl=StringUtils.genMD5FilePath(nailUrl);
                    originalUrl=StringUtils.genMD5FilePath(originalUrl);
                    FrameworkUtil.deleteSingleFile(nailUrl);
                    FrameworkUtil.deleteSingleFile(originalUrl);
                    // 从data中解析出需要删除的图片,并到本机删除
                    String dataFile= WEAActivityHelper.getInstance().getFileNameOfDetailData(model.getActivityId());
                    // Each image name embedded in the rich-text data is deleted. Empty names are
                    // skipped, and a null or empty list deletes nothing.
                    List<String> imgs= RichTextEditor.filterRTImageNamesOfData(dataFile);
                    if((imgs!=null)&&(imgs.size()>0)){
                        int count=imgs.size();
                        String filePath;
                        String imgName;
                        for(int i=0;i<count;i++){
                            imgName=imgs.get(i);
                            if(!TextUtils.isEmpty(imgName)){
                                filePath=FrameworkUtil.getFullPathOfImageFile(imgName);
                                FrameworkUtil.deleteSingleFile(StringUtils.genMD5FilePath(filePath));
                            }
                        }
                    }
                    // The data file itself is deleted last, after its image names have been read
                    // from it.
                    String filePath=FrameworkUtil.getFullPathOfImageFile(dataFile);
                    FrameworkUtil.deleteSingleFile(StringUtils.genMD5FilePath(filePath));
                    // The adapter is only touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.refreshItemForRemoving(position);
                        }
                    });
                } else {
                    // 如果是发布的在本地状态暂设为删除，等待网络同步
                    WEAActivityHelper.getInstance().removeActLocally(actId, 1);
                    // 从系统日历中删除已经加入日历的记录
                    checkPermissionAndRemoveCalendarItem(model.getTitle(),position);
                }
            }
        });
    }

    private long getObjectIdFromDataList(long position) {
        long objectId = 0L;
        // A position at or past the end gives 0 instead of throwing.
        if (position >= mDataList.size()) {
            return objectId;
        }
        WEAActItemDataModel itemDataModel = mDataList.get((int) position);
        objectId=itemDataModel.getActivityId();
        return objectId;
    }

    private void removeCalendarItem(final String title,final int position){
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // The calendar event is removed by title. Only success updates the adapter; a
                // failure is just logged.
                WEACalendarHelper.getInstance().removeCalendarEvent(WEAPubMineActsActivity.this, title,
                        new WEACallbackListener() {
                            @Override
                            public void onFinish(Object response) {
                                Log.d(TAG, "onFinish: removeCalendarEvent ok");
                                runOnUiThread(new Runnable() {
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

    private void checkPermissionAndRemoveCalendarItem(final String title,final int position){
        // An empty title skips calendar removal entirely.
        if(!TextUtils.isEmpty(title)) {
            final String[] permissions = {Manifest.permission.WRITE_CALENDAR};
            int hasPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_CALENDAR);
            // 检查权限状态
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                // 删除系统日历中的记录
                removeCalendarItem(title,position);
            } else {
                // The pending title and position are saved before prompting, because the grant
                // arrives later in onRequestPermissionsResult. A newer request overwrites an older
                // one.
                if(mRemoveItemInfo==null){
                    mRemoveItemInfo=new HashMap<>(2);
                }else{
                    mRemoveItemInfo.clear();
                }
                mRemoveItemInfo.put("title",title);
                mRemoveItemInfo.put("position","" + position);
                // 如果许可被拒绝过，那么 when request permission next time,
                // shouldShowRequestPermissionRationale() will return true.
                //that means,弹提示框告诉用户用这个权限能做什么，等用户主动同意后再调用 requestPermission 申请
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_CALENDAR)) {
                    // Only BUTTON_POSITIVE leads to the system prompt; cancelling leaves the saved
                    // info in place.
                    FrameworkUtil.showMessageOKCancel(this,
                            "温馨提示: 更新约或活动，需要读取您的日历",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(WEAPubMineActsActivity.this,
                                                permissions,
                                                REQUEST_CODE_ASK_PERMISSIONS);
                                    }
                                }
                            });
                } else {
                    //如果第一次访问，系统会提示是否允许， when shouldShowRequestPermissionRationale() return false
                    ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_PERMISSIONS);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the prompt was interrupted, so nothing is resumed.
        if ((grantResults == null) || (grantResults.length == 0)) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                String permission = permissions[0];
                Log.d(TAG, "onRequestPermissionsResult: permission:" + permission);

                // Only the first result is checked, matching the single permission requested. On a
                // grant the saved removal re-enters checkPermissionAndRemoveCalendarItem, which
                // now finds the permission and removes the event. The stored position string is
                // parsed back with Integer.valueOf.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(mRemoveItemInfo!=null){
                        String title=mRemoveItemInfo.get("title");
                        String pos=mRemoveItemInfo.get("position");
                        if(!TextUtils.isEmpty(title)&& !TextUtils.isEmpty(pos)){
                            checkPermissionAndRemoveCalendarItem(title,Integer.valueOf(pos));
                        }
                    }
                } else {
                    MsgUtil.showToast(this, "温馨提示: 需要您的授权，才能读取和更新日历！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        // Accepts null, which the network callbacks and onDestroy depend on.
        if (swipeContainer != null) {
            // 终止swipeRrefresh的刷新状态
            swipeContainer.setRefreshing(false);
            // Besides stopping the indicator, this clears the drawing cache and any running
            // animation.
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d(TAG, "onItemSelected: ");
        // Views are compared by identity to find which spinner fired. An unknown view leaves all
        // state unchanged.
        if(adapterView==mAllSpn){
            mSpinnerSelected=0;
            mSpn1Selected=position;
        }else if(adapterView==mStatusSpn){
            mSpinnerSelected=1;
            mSpn2Selected=position;
        }else if(adapterView==mDateSpn){
            mSpinnerSelected=2;
            mSpn3Selected=position;
        }else{
            Log.e(TAG, "onItemSelected: invalid Spinner view");
            return;
        }
        int indexType=calculateIndexType();
        // A selection that maps to the current index type causes no reload. That includes the
        // initial callbacks, which yield index 1.
        if(indexType!=mIndexType) {
            if(mbFirstOpenSpinner){
                mbFirstOpenSpinner=false;
            }
            mIndexType = indexType;
            Log.d(TAG,"onItemSelected: before loadDataFromCache");
            loadDataLocally(null);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        Log.d(TAG, "onNothingSelected: ");
    }

    /**
     * Source and status combine as 1 + source*4 + status, giving 1 to 16; source 2 (attended) with
     * status 1 (ongoing) gives 1 + 8 + 1 = 10. The date spinner alone decides 51 to 56 as position
     * + 51, except that position 0 on the first open gives 1 so the initial selection matches the
     * starting index. When the source or status spinner fires, the date position is ignored.
     */
    public int calculateIndexType(){
        int indexType=0;
        if(mSpinnerSelected==0){
            indexType=1+mSpn1Selected*4+mSpn2Selected;
        }
        if(mSpinnerSelected==1){
            indexType=1+(mSpn1Selected)*4+mSpn2Selected;
        }
        if(mSpinnerSelected==2){
            if(mbFirstOpenSpinner&&(mSpn3Selected==0)){
                // 第一次打开默认select
                indexType=1;
            } else { indexType = mSpn3Selected + 51;
            }
        }
        Log.d(TAG, "calculateIndexType: indexType:"+indexType);
        return indexType;
    }

    /**
     * Backs the three filter spinners. The closed view shows a label with a down-arrow icon, and
     * the drop-down marks the selected entry with a grey background.
     */
    class SpinnerMenuAdapter extends BaseAdapter {
        private List<String> mSpDataList;
        private LayoutInflater mInflater = null;
        private IconicsDrawable mDownTagIcon;
        private WeakReference<Spinner> mSpinner;

        /**
         * 带参的构造函数
         *
         * @param context  : 上下文
         * @param dataList : 数据集
         * @param mySpinner : 所要设置的Spinner
         */
        public SpinnerMenuAdapter(Context context, List<String> dataList,
                                  WeakReference<Spinner> mySpinner) {
            this.mInflater = LayoutInflater.from(context);
            // The constructor copies dataList, so the caller may clear and reuse it; null gives an
            // empty adapter.
            mSpDataList=new ArrayList<>();
            if(dataList!=null){
                mSpDataList.addAll(dataList);
            }
            this.mSpinner = mySpinner;
            // A single drawable is shared by every closed-view ImageView this adapter creates.
            mDownTagIcon=new IconicsDrawable(context)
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

        /**
         * 实现Spinner的外观
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.item_spinner, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView
                        .findViewById(R.id.spinner_item_title_tv);
                holder.iconImgV=(ImageView)convertView.findViewById(R.id.spinner_item_down_img);
                // The icon is set once, when a view is inflated; recycled views keep it through
                // their holder.
                holder.iconImgV.setImageDrawable(mDownTagIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Position 0 drops the word 全部 when more text remains, so 全部状态 shows 状态 and 全部日期 shows
            // 日期. The bare 全部, with length 2, is kept.
            if(position==0){
                // 省掉TextView中的 全部 字
                String title=mSpDataList.get(position);
                if((title.indexOf("全部",0)>=0)&&(title.length()>2)){
                    title=title.replace("全部","");
                }
                holder.title.setText(title);
            }else{
                holder.title.setText(mSpDataList.get(position).toString());
            }

            return convertView;
        }

        /**
         * 实现下拉列表的外观
         */
        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored. The weak reference
            // must still hold the spinner when the drop-down is drawn.
            View view = mInflater.inflate(R.layout.item_spinner_menu, null);
            TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
            label.setText(mSpDataList.get(position));
            // getSelectedItemPosition reflects the spinner's current choice, so the open list
            // highlights that entry.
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
}
