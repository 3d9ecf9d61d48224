/*
 * Shows a paged list of published activities for one city, narrowed by three drop-down filters:
 * area or distance, category, and date. The intent supplies the city and an initial category, and
 * configureSegmentedMenu fills the menu lists from the city and type databases before the menu
 * views are built from them. Every filter pick goes through onRefresh, which rewrites the filter
 * fields, resets paging, bumps mFilterSeq and reloads page one. Scrolling to the end appends a
 * null placeholder row and loads the next page. loadMoreActivitiesFromServer sends the filter
 * fields to the activity manager, converts a page result on a worker thread, then dedups and
 * appends it on the main thread into two side-by-side lists: display models for the adapter and
 * raw beans for opening details.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActDistrictBean;
import com.privatro.weact.bean.PubActTypeBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.ResultPageRetCode;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.database.CityDBHelper;
import com.privatro.weact.framework.adapter.WEAPubActItemsRecyclerAdapter;
import com.privatro.weact.framework.menu.SegmentedTabView;
import com.privatro.weact.framework.menu.TwoLevelsMenuView;
import com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.ActBasicInfoBean;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.bo.WEABaseActItemDataModel;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示已发布活动过滤后的列表
 */
public class PubActTypeFilteredActivity extends BaseActionBarActivity implements OnRecyclerAdapterClickListenerInf {
    /**
     * Also names the worker HandlerThread created in onCreate.
     */
    private static final String TAG = PubActTypeFilteredActivity.class.getSimpleName();

    private SegmentedTabView segmentedTabView;
    /**
     * Left, middle and right menus; their order in mViewArray gives the positions 0, 1 and 2 that
     * onRefresh switches on.
     */
    private TwoLevelsMenuView viewLeft;
    private TwoLevelsMenuView viewMiddle;
    private TwoLevelsMenuView viewRight;
    /**
     * Blocking dialog shown for filtered reloads; it is nulled in onDestroy, so onNickNameClick
     * recreates it when needed.
     */
    protected ProgressDialog mProgress;
    private WrapperRecyclerView mActListRCV;
    private TextView tvEmptyView;
    private WEAPubActItemsRecyclerAdapter mAdapter;

    /**
     * Raw CityName extra such as "广东省,深圳市", sent as the city filter; mCityName keeps only the part
     * after the comma and is used for the district lookup.
     */
    private String mProvCityName = null; //活动所在省份及城市
    private String mCityName = null; //活动所在城市
    /**
     * Null when there is no area filter, a district name, or a bare number of metres such as
     * "1000" when a distance is picked.
     */
    private String mDistrict = null; //位置，区域
    /**
     * Category filter: null for all categories, a level-1 name, or "level1/level2".
     */
    private String mActType = null;
    /**
     * Null, today's date as yyyy-MM-dd, or one of "3days", "week" and "month".
     */
    private String mDateFilterSel = null; //时间过滤

    /**
     * Worker thread that converts server pages off the main thread; quit in onDestroy.
     */
    private HandlerThread mWorkThread;
    /**
     * Main-thread handler; changes to mDataList and the adapter are posted through it.
     */
    protected Handler mHandler;
    private Handler mWorkHandler;

    //二级菜单数据
    private ArrayList<String> mSubAreasArr = new ArrayList<>(); //区域一级目录
    private ArrayList<String> mDateFilter = new ArrayList<>(); //日期过滤，没有二级目录
    /**
     * Maps the "附近" entry to its distance choices.
     */
    Map<String, List<String>> mSubAreasLevel2Map = new HashMap<>(); //区域二级目录
    private ArrayList<String> mActTypesArr = new ArrayList<>();//一级目录
    /**
     * Only level-1 types that have subtypes get an entry; each list starts with a "全部"+name item
     * at position 0.
     */
    Map<String, List<String>> mTypesLevel2Map = new HashMap<>(); //一级目录下的二级目录

    /**
     * Top tab titles, in the same order as mViewArray; initVaule reads entries 1 and 2 as default
     * titles.
     */
    private ArrayList<String> segmentedTitleArr = new ArrayList<String>(); //一级目录列表 （顶部可选）
    //用来存放viewLeft，viewMiddle，viewRight的列表，通过数据适配器加在segmentedMenuView中
    private ArrayList<View> mViewArray = new ArrayList<>();

    private long gCurrUserId;

    /**
     * Created in configureSegmentedMenu and nulled in onDestroy.
     */
    private ActivityMgrIntf mActMgr;
    /**
     * Raw beans, merged alongside mDataList so onRecyclerItemClick can look up the bean for a
     * clicked row position.
     */
    private List<ActActivityBean> mQueryActList;
    /**
     * Display models for the adapter; a null entry at the end is the load-more progress row.
     */
    private List<WEAActItemDataModel> mDataList;

    /**
     * Scratch list of activity ids found twice during one merge; it is reused across merges.
     */
    private List<Long> mRepeatActIds = null;

    /**
     * True until the first onStart has done its initial load.
     */
    private boolean mbFirstOpen;
    /**
     * When true, the next successful response clears the list before appending, and a non-refresh
     * load shows the blocking dialog.
     */
    private boolean mbFilterChanged;
    /**
     * Incremented on each filter change. Every load captures it and drops its result if the value
     * no longer matches. It is read from the server callback and from posted runnables.
     */
    private volatile int mFilterSeq;
    /**
     * Set when the date filter's calendar entry is picked; onRefresh then opens the calendar
     * screen instead of reloading, and onStart clears it.
     */
    private boolean mbOpenCalendar;
    /**
     * Time of the last load started from onStart, used for its five-second refresh gate.
     */
    private long lastTimeMills;
    private String mTodayDate;
    /**
     * Filled by readCurrLocationInfo; null when no usable location is stored.
     */
    private String mCurrLatitudeStr;
    private String mCurrLongitudeStr;

    /**
     * Set from the server's last-page flag; once true, load-more requests stop until a filter
     * change resets it.
     */
    protected boolean mBeGotToBottom;
    /**
     * Last page number the server reported; load-more asks for at least the page after it.
     */
    protected int mNowPage;

    /**
     * Sent as PubOperType in every request and to the calendar screen.
     */
    private int mPubOperType = 5; //查看他人活动,需要登陆，否则只能查看公开出去的活动，用于显示自己还没未开始的活动

    protected int mSelectedIndex = 0;

    /**
     * Lets onStart reload even inside the five-second window; cleared after use.
     */
    private boolean needRefreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_act_type_filtered);
        getSupportActionBar().setTitle(R.string.pub_act_filter_title);

        // Cached for the like check and the friend lookup in the item callbacks.
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        mHandler = new Handler();
        // The worker looper must be running before mWorkHandler is built on it.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mProgress = new ProgressDialog(this);

        mbOpenCalendar = false;

        Intent intent = getIntent();
        String retVal = intent.getStringExtra("CityName"); //广东省,深圳市
        mActType = intent.getStringExtra("entityValue"); //截取的是一级菜单类别
        // An empty or missing CityName falls back to a fixed default city with a toast, so the
        // city fields below are never null.
        if (TextUtils.isEmpty(retVal)) {
            MsgUtil.showToast(this, "活动所在的城市不可为空，将使用系统默认城市");
            retVal = "上海市"; //默认城市
        }

        mProvCityName = retVal;
        // Takes the text after the comma as the city, so "广东省,深圳市" gives "深圳市"; a value with no
        // comma, or with an empty second part, is used whole.
        if (retVal.contains(",")) {
            String[] arr = retVal.split(",");
            if (arr != null && arr.length > 1 && !TextUtils.isEmpty(arr[1])) {
                mCityName = arr[1].trim();
            } else mCityName = retVal;
        } else mCityName = retVal;

        //retVal:mCityName=广东省,深圳市  type=摄影/风景
        Log.d(TAG, "onCreate: " + mCityName + " type:" +mActType);

        //每次启动汇重新读取数据库
        configureSegmentedMenu(); //加载二级菜单数据

        // Order matters. configureSegmentedMenu has already filled the lists that initView hands
        // to the menu views. initVaule then adds those views to mViewArray and sets titles.
        // initListener comes last, so the initial onRefresh inside initVaule is called directly
        // rather than through a listener.
        initView();
        initVaule();
        initListener();

        // Set after initVaule, so the next onStart performs the first full load with the
        // filter-changed flag set.
        mbFirstOpen = true;
        mbFilterChanged = true; //重新过滤
    }

    /*fill the basic views data into the segment view*/
    private void initView() {

        segmentedTabView = (SegmentedTabView) findViewById(R.id.segmented_tab_view);

        // Each menu gets its position index and shares the lists filled by configureSegmentedMenu;
        // the date menu has no second level.
        viewLeft = new TwoLevelsMenuView(this, 0, mSubAreasArr, mSubAreasLevel2Map);
        viewMiddle = new TwoLevelsMenuView(this, 1, mActTypesArr, mTypesLevel2Map);
        viewRight = new TwoLevelsMenuView(this, 2, mDateFilter, null);

        /*For the recycle views */
        mDataList = new ArrayList<>();

        mActListRCV = (WrapperRecyclerView) findViewById(R.id.pub_act_filter_rcv);
        tvEmptyView = (TextView) findViewById(R.id.empty_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mActListRCV.setHasFixedSize(true);

        //use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mActListRCV.setLayoutManager(mLayoutManager);

        // 如果没有设置adapter，需要先设置adapter
        if (mAdapter == null) {
            // The adapter holds mDataList itself and this activity as its click listener; only a
            // weak reference to the RecyclerView is passed.
            mAdapter = new WEAPubActItemsRecyclerAdapter(this, mDataList, new WeakReference<>(mActListRCV), this);
            mActListRCV.setAdapter(mAdapter);
            mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(this, false));
        }
    }

    private void initVaule() {
        Log.d(TAG, "initVaule: ");
        // Today's date in yyyy-MM-dd form; onRefresh uses it as the filter value for the "today"
        // entry.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        mTodayDate = sdf.format(new Date());
        mNowPage = 0;
        mBeGotToBottom = false;

        mQueryActList = new ArrayList<>();

        // This order fixes the positions 0, 1 and 2 that getPositon returns and onRefresh switches
        // on.
        mViewArray.add(viewLeft);
        mViewArray.add(viewMiddle);
        mViewArray.add(viewRight);
        segmentedTabView.setValue(segmentedTitleArr, mViewArray);
        
        //初始化三个选项卡的菜单
        String title = "区域";
        //获取一二级目录 区域
        segmentedTabView.setTitle(title, 0);
        viewLeft.updateShowText(title, null); //无二级菜单
        // Clears mDistrict, which configureSegmentedMenu preset to "1000", and issues the first
        // filtered load. At this point mActType is still the value from the intent, before the
        // block below may rewrite it.
        onRefresh(viewLeft, "区域");

        //此处，显示标题 菜单 视图
        //获取一二级目录 分类， getTypesOfActTypeStr用于分析以/分割的二级目录,一级目录不会重复
        title = segmentedTitleArr.get(1);
        // Splits the incoming category into its level-1 and level-2 parts to choose the middle
        // tab's title.
        String []vals = getTypesOfActTypeStr(mActType);
        if (vals != null) {
            if (vals.length > 1) {
                // A real subtype is shown by itself. The synthetic "全部…" entry shows the level-1
                // name instead and narrows mActType to it, so "全部娱乐" gives title and filter "娱乐".
                // "其他" is prefixed with its parent, as in "体育运动/其他".
                title = vals[1]; //取二级菜单显示,除非二级菜单是全部休闲，才显示一级菜单（直接用全部两个字代替了）
                if (title != null && title.contains("全部")) {
                    title = vals[0]; //虚拟的二级菜单,取一级菜单名称
                    mActType = title; //设置为一级菜单名称
                } else if (title != null && title.equals("其他")) {
                    //一级菜单/二级菜单  体育运动/其他
                    title = vals[0] + "/" + title;
                }

            } else {
                title = vals[0];
            }
        }
        segmentedTabView.setTitle(title, 1); //"摄影/风景"

        title = segmentedTitleArr.get(2);
        segmentedTabView.setTitle(title, 2);

        //配置二级菜单
        if (vals != null && vals.length > 1) {
            // Marks the matching entries as selected in the middle menu, so later picks start from
            // the intent's category.
            viewMiddle.updateShowText(vals[0], vals[1]);
        } else viewMiddle.updateShowText(mActType, null);
    }

    private void initListener() {
        refreshSegmentedViewListener();

        // Load-more flow: a null placeholder row is appended at once, and the next page is fetched
        // half a second later; the placeholder is removed when the load finishes or fails.
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: ");
                // After the server has reported the last page, only a hint toast is shown.
                if (mBeGotToBottom) {
                    MsgUtil.showToast(PubActTypeFilteredActivity.this, getString(R.string.wea_list_bottom_hint));
                } else {
                    if (mDataList.isEmpty()){
                        mAdapter.setLoaded();
                        return;
                    } else {
                        // A null last row means a load is already in flight, so a second request
                        // is not started.
                        WEAActItemDataModel bean = mDataList.get(mDataList.size()-1);
                        if (bean == null) {
                            //The Item is a progress bar, not a real activity model item, when not at bottom, it means we have
                            //on more loading, when at the bottom, we must load again, here only return without new loading
                            Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                            return;
                        }
                    }

                    //add null , so the adapter will check this and show progress wheel
                    mHandler.post(new Runnable() {
                        public void run() {
                            // The null row makes the adapter draw a progress wheel.
                            mDataList.add(null);
                            mAdapter.setDataList(mDataList);
                        }
                    });
                    //more progress wheel is show now, meanwhile, we need read more data here
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            // mDataList is null after onDestroy.
                            if (mDataList == null) return;
                            //刷新从服务器进行，来更新状态，必须等待
                            int start = 0;
                            if (!mDataList.isEmpty()) {
                                // The start index excludes the placeholder: 15 rows plus the
                                // placeholder give start 15, which loadMoreActivitiesFromServer
                                // turns into page 2.
                                start = mDataList.size() -1; //准备使用保留前面的数量,-1是去掉最后空数据的项
                            }
                            Log.d(TAG, "run: loadMoreActivitiesFromServer here,");

                            loadMoreActivitiesFromServer(false, start, 15,
                                    mPubOperType, new WEACallbackListener() {
                                    @Override
                                    public void onFinish(Object response) {
                                        // Only the exact text "removeMoreBar" triggers removal
                                        // here; loadMoreActivitiesFromServer also posts its own
                                        // removal for non-refresh loads.
                                        if (response != null && response.toString().equals("removeMoreBar")) {
                                            if (mDataList.get(mDataList.size() - 1) == null) {
                                                //The Item is a progress bar, not a real activity model item
                                                Log.d(TAG, "onFinish: remove progress bar");
                                                //remove the progress bar in adapter list
                                                mDataList.remove(mDataList.size() - 1);
                                                mAdapter.setDataList(mDataList);
                                            }
                                        }

                                        //notify just completed loading
                                        mAdapter.setLoaded();
                                    }

                                    @Override
                                    public void onError(VolleyError error) {

                                    }
                                }
                            );
                        }
                    }, 500);
                }
            }
        });
    }

    /*add listeners to deal with the selections*/
    private void refreshSegmentedViewListener() {
        //选定菜单视图上的监听
        viewLeft.setOnSelectListener(new TwoLevelsMenuView.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                // Each menu routes its pick to onRefresh along with itself, and onRefresh maps the
                // view to a position.
                onRefresh(viewLeft, showText);
            }
        });

        viewMiddle.setOnSelectListener(new TwoLevelsMenuView.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                onRefresh(viewMiddle, showText);
            }
        });

        viewRight.setOnSelectListener(new TwoLevelsMenuView.OnSelectListener() {

            @Override
            public void getValue(String showText) {
                onRefresh(viewRight, showText);
            }
        });
    }

    @Override
    protected  void onStart() {
        super.onStart();
        long currMills = System.currentTimeMillis();
        // The first start clears any rows, rereads the location and does the initial load with the
        // blocking dialog. lastTimeMills is set to now, so the time check below does not load a
        // second time.
        if (mbFirstOpen) {
            if (mDataList == null) mDataList = new ArrayList<>(0);
            else mDataList.clear(); //清空列表，重新刷新数据库

            readCurrLocationInfo(); //为避免第一次打开出现定位不确定的情况，此处再次读取一次当前位置。

            refreshActivitiesFromServer(false);  //false,here will show hint to user
            mbFirstOpen = false;
            lastTimeMills = currMills;
        }

        // Later starts reload silently only if at least five whole seconds have passed. Returning
        // after 7000 ms gives 7 and reloads; after 4999 ms it gives 4 and skips unless
        // needRefreshing is set.
        if ((currMills - lastTimeMills)/1000 >= 5) {
            lastTimeMills = currMills;
            needRefreshing = false;
            refreshActivitiesFromServer(true); //true复用，不弹出加载提示，JustShow empty hint if needed
        } else if (needRefreshing) {
            refreshActivitiesFromServer(true); //true复用，不弹出加载提示，JustShow empty hint if needed
            needRefreshing = false;
        }

        // Clears the flag set when the calendar screen was opened.
        if (mbOpenCalendar) {
            mbOpenCalendar = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper and nulling mWorkHandler makes late server callbacks skip the worker
        // step.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }

        super.onDestroy();
        //回收资源，回调错误的问题，引用错误对象
        mActMgr = null;
        mActTypesArr = null;
        mTypesLevel2Map = null;
        mSubAreasArr = null;
        mSubAreasLevel2Map = null;
        mViewArray.clear();
        mViewArray = null;

        // Posted main-thread runnables check mDataList for null before using it.
        mDataList = null;
        mQueryActList = null;

        // Flushes the adapter's image loader cache, if there is one.
        if (mAdapter != null && mAdapter.getSimpleImgLoader() != null) {
            mAdapter.getSimpleImgLoader().flushCache();
        }

        if (mProgress != null)  mProgress.dismiss();
        mProgress = null;

        mTodayDate = null;
    }

    /**
     * 当菜单选项改变时，重新进行搜索，或者必要时弹出日历
     * @param view  触发的菜单，表示内容
     * @param showText  选定的菜单
     */
    private void onRefresh(TwoLevelsMenuView view, String showText) {
        // Collapses the open drop-down first, then updates the tab title only when the picked text
        // differs from it.
        segmentedTabView.onCollapseBack(); //隐藏一级目录过滤菜单
        int position = getPositon(view); //获取位置
        if (position >= 0 && !segmentedTabView.getTitle(position).equals(showText)) {
            segmentedTabView.setTitle(showText, position); //更新选定的一级菜单目录
        }

        // Area menu: "区域" clears the filter. Text containing 米 with a numeric prefix becomes a
        // distance, so "5000米" gives "5000" and rereads the location the distance is measured
        // from. Any other text, including "全部区域", is sent as a district name.
        if (position == 0 && !TextUtils.isEmpty(showText)) {
            if (showText.equals("区域")) {
                mDistrict = null;
            } else if (showText.contains("米")) {
                String tempVal = showText.substring(0, showText.indexOf("米"));
                if (StringUtils.isNumberic(tempVal)) {
                    mDistrict = tempVal;
                    readCurrLocationInfo(); //第一个目录选定距离时，重新读取定位信息
                } else {
                    mDistrict = showText;
                }
            } else {
                mDistrict = showText;
            }
        }

        // Category menu: level-2 position 0 is the "全部…" entry built in configureSegmentedMenu.
        // Only a later subtype yields "level1/level2", such as "摄影/风景"; otherwise the level-1 name
        // alone is the filter.
        if (position == 1) {
            String level1 = view.getLevel1ValSelected();
            Log.d(TAG, "onRefresh: level1:" + level1);
            //mActType,假如显示的是一级菜单，则直接写入，假如是以/创建的，则查看二级菜单是否大于0，有效，则写合并的，不然，直接写入。

            if (showText.equals("分类")) {
                mActType = null; //不写分类
            } else if (!TextUtils.isEmpty(level1)) {
                int level2 = view.getLevel2PosSelected();
                if (level2 > 0 && !level1.equals(showText)) {
                    mActType = level1 + "/" + showText;
                } else {
                    //显示showText =level1
                    mActType = level1;
                }
            } else {
                // With no level-1 selection, the shown text is used as is.
                mActType = showText;
            }
        }

        // Date menu: the level-1 position indexes the list built in configureSegmentedMenu: 0 all
        // dates, 1 today, 2 three days, 3 week, 4 month and 5 the calendar. The calendar entry
        // sets no date here but marks the calendar to open.
        if (position == 2) {
            //此处只考虑一级选项，如果选项是日历，那么弹出活动集合的日历
            //这里没有使用二级菜单，使用全部日期、今天等作为一级目录选项
            int level1pos = view.getLevel1PosSelected();
            if (TextUtils.isEmpty(showText)) {
                mDateFilterSel = null;
            } else {
                if (level1pos == 0) {
                    mDateFilterSel = null; //显示全部，不选择日期
                } else  if (level1pos == 1){
                    mDateFilterSel = mTodayDate;
                } else if (level1pos == 2){
                    mDateFilterSel = "3days";
                } else if (level1pos == 3){
                    mDateFilterSel = "week";
                } else  if (level1pos == 4){
                    mDateFilterSel = "month";
                } else  if (level1pos == 5){
                    mDateFilterSel = null;
                    mbOpenCalendar = true; //标记为打开日历选项条件
                } else {
                    mDateFilterSel = null;
                }
            }
        }

        // Any pick, even of the same entry, resets paging and bumps the sequence, so responses to
        // earlier filters are dropped.
        mbFilterChanged = true; //过滤条件已改变
        mFilterSeq++;
        mBeGotToBottom = false;
        mNowPage = 0;
        // For the calendar entry the list is not reloaded; the calendar screen receives the
        // current filters instead.
        if (mbOpenCalendar) {
            openCalendarView();
        } else {
            refreshActivitiesFromServer(false); //此处会清空列表，重新刷新数据库
        }
    }

    public void openCalendarView() {
        Intent intent = new Intent();
        intent.putExtra("entityValue", 3);
        // Uses the same filter keys as loadMoreActivitiesFromServer, so the calendar screen can
        // query with the filters chosen here.
        Bundle data = new Bundle();
        data.putString("PubOperType", "" + mPubOperType);
        data.putString("CityName", mProvCityName);
        data.putString("DistrictName", mDistrict);
        data.putString("PubActType", mActType);
        data.putString("ThatDayId", mDateFilterSel);
        data.putString("Latitude", mCurrLatitudeStr);
        data.putString("Longitude", mCurrLongitudeStr);

        intent.putExtras(data);
        intent.setClass(this, WEAPubActCalendarFilterActivity.class);
        startActivity(intent);
        // Keeps the flag set when this is called directly, not only through onRefresh; onStart
        // clears it on return.
        mbOpenCalendar = true; //此次有操作为打开日历过滤视图，以便在onStart的时候进行判断
    }

    /**
     * Compares by identity against mViewArray; returns -1 for a view not in it, and onRefresh then
     * changes no filter field.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView)
                return i;
        }
        return -1;
    }

    /**
     * Both fields are cleared first, so a missing or malformed stored point leaves them null in
     * the next request's filters.
     */
    public void readCurrLocationInfo() {
        mCurrLatitudeStr = null;
        mCurrLongitudeStr = null;

        WEAContext context = WEAContext.getInstance();

        String locationPoint = context.readString("CurrLocationPoint");
        // Stored as "longitude,latitude", so index 0 is the longitude and index 1 the latitude.
        if (!TextUtils.isEmpty(locationPoint)) {   //存放存在本地Sharepreference，格式为 经度,纬度
            String []temps = locationPoint.split(",");
            // Fewer than two parts, or an empty part, shows a toast and keeps the fields null.
            if (temps == null || temps.length < 2) {
                MsgUtil.showToast(this, "您当前位置不确定，请重新定位");
            } else {
                String lngStr = temps[0];
                String latStr = temps[1];
                if (TextUtils.isEmpty(lngStr) || TextUtils.isEmpty(latStr)) {
                    MsgUtil.showToast(this, "您当前位置数据不正确，请重新定位");
                } else {
                    mCurrLatitudeStr = latStr;
                    mCurrLongitudeStr = lngStr;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only when onCollapseBack returns false.
        if (!segmentedTabView.onCollapseBack()) finish();
    }

    /**
     * 构造二级目录
     */
    public void configureSegmentedMenu() {
        // Called once from onCreate. The title and type lists are appended to without clearing,
        // while the area and date lists are cleared first.
        if (mActMgr == null) mActMgr = new ActivityMgrImpl();

        //第一个顶级菜单的名称（左上角）
        segmentedTitleArr.add("附近");
        segmentedTitleArr.add("分类");
        segmentedTitleArr.add("日期");

        //地理区域
        if (mSubAreasArr == null) mSubAreasArr = new ArrayList<>();
        else mSubAreasArr.clear();//清空，避免重复加入

        // The area menu starts with "附近", whose distances are in the level-2 map, and "全部区域". The
        // city's districts from the local database follow them.
        mSubAreasArr.add("附近");
        mSubAreasArr.add("全部区域"); //初始化
        if (mCityName != null) {
            int cityId = CityDBHelper.getInstance().getCityIdByName(mCityName);
            // An unknown city id leaves only the two fixed entries and shows a toast.
            if (cityId <= 0) {
                MsgUtil.showToast(this, "城市区域数据获取失败，可关闭APP重新打开试试，或联系客服");
            } else {
                List<ActDistrictBean> beans = CityDBHelper.getInstance().findAllDistrictOfCity(cityId);

                for (ActDistrictBean bean : beans) {
                    mSubAreasArr.add(bean.getName());
                }
            }
        }

        if (mDateFilter == null) mDateFilter = new ArrayList<>();
        else mDateFilter.clear();//清空，避免重复加入

        // The order of these six entries is the position mapping that onRefresh relies on for the
        // date filter.
        mDateFilter.add("全部日期");
        mDateFilter.add("今天");
        mDateFilter.add("最近3天");
        mDateFilter.add("本周");
        mDateFilter.add("本月");
        mDateFilter.add("日历");

        //关于附近的二级菜单
        String[] mDistances = {"1000米","2000米","5000米","10000米","15000米"};
        mSubAreasLevel2Map.put("附近", Arrays.asList(mDistances));
        // Default distance; the first onRefresh in initVaule clears it again.
        mDistrict = "1000";  //默认1000米

        //活动/兴趣类别
        //first copy to mActTypesArr for main list,
        mActTypesArr.add("全部分类");
        // Level-1 types come from the activity manager. Each type that has subtypes gets a level-2
        // list headed by a synthetic "全部"+name entry, such as "全部娱乐".
        List<PubActTypeBean> level1Beans = mActMgr.findActTypesByLevel((byte) 1);
        // When the manager returns null, a placeholder entry is added after "全部分类".
        if (level1Beans != null) {
            for (PubActTypeBean bean : level1Beans) {
                String name = bean.getName();
                mActTypesArr.add(name);

                //then find level 2
                List<PubActTypeBean> level2Beans = mActMgr.findSubActTypesByParentName(name);
                if (level2Beans == null || level2Beans.size() == 0) {
                    continue;
                } else {
                    List<String> nameList = new ArrayList<>();
                    nameList.add("全部" + name);
                    for (PubActTypeBean bean2 : level2Beans) {
                        nameList.add(bean2.getName());
                    }
                    mTypesLevel2Map.put(name, nameList);
                }
            }
        } else mActTypesArr.add("暂无类别");
    }

    /**
     * 从MainList中的类别，来获取到一级菜单和二级菜单的值
     * @param inputType 输入的类别串，支持一级或者二级， 限制条件：二级串中用/来分割，第一项为主菜单
     * @return 失败返回null，否则返回一级目录和可能有效的二级目录
     */
    public String[] getTypesOfActTypeStr(String inputType){
        // Returns null for null or empty input, or when the type list is empty.
        if (inputType == null || inputType.length() == 0 || mActTypesArr.size() == 0) return null;
        String[] vals;

        // Without a slash, any "全部" is stripped and rebuilt as a pair, so "全部娱乐" and "娱乐" both
        // give ["娱乐", "全部娱乐"].
        if (!inputType.contains("/")) {
            //假如传来的是全部娱乐，则将其分割开，变成全部/娱乐
            String temp = inputType.replace("全部", "");
            vals = new String[] {temp, "全部" + temp};
        } else {
            // With a slash, "摄影/风景" gives ["摄影", "风景"]. String.split drops trailing empty parts,
            // so "娱乐/" gives the single item ["娱乐"], which is returned as is.
            vals =  inputType.split("/");
            if (vals == null || vals.length < 2) return vals;
            if (!TextUtils.isEmpty(vals[1])) {
                return vals;
            } else {
                //传来的是一级菜单串："全部娱乐"，亦或者是"娱乐"
                if (!TextUtils.isEmpty(vals[0])) {
                    // Reached when the second part is empty but not trailing; the first part is
                    // rebuilt into the pair as above.
                    String temp = vals[0].replace("全部", "");
                    vals = new String[]{temp, "全部" + temp};
                }
            }
        }

        return vals;
    }

    /**
     * 从服务器加载所有活动数据, the operation type is depended on where are you,here for  other's activity
     * 发布的动态 - 变成了 浏览全部活动列表
     */
    public  void refreshActivitiesFromServer(boolean bRefresh) {
        //默认一页读取15条
        loadMoreActivitiesFromServer(bRefresh, 0, 15, mPubOperType, null);
    }

    /**
     * 加载更多活动，默认15个
     */
    public synchronized void loadMoreActivitiesFromServer(final boolean bRefresh, final int startPos, final int pageSize,
                                                          final int operType, final WEACallbackListener moreBackListener) {
        Log.d(TAG, "loadMoreActivitiesFromServer: start:" +startPos + " size:" + pageSize + " operType:" + operType);

        WEAContext context = WEAContext.getInstance();
        long userId = context.readLong("CurrUserId");
        // Filter values may be null; the map is rebuilt on every call from the current fields.
        HashMap<String, String> filterInfo = new HashMap<>();  //清空上次过滤映射数据
        HashMap<String, Integer> pageInfo = new HashMap<>();

        filterInfo.put("PubOperType", ""+operType);
        filterInfo.put("CityName", mProvCityName);
        filterInfo.put("DistrictName", mDistrict);
        filterInfo.put("PubActType", mActType);
        filterInfo.put("ThatDayId", mDateFilterSel);
        filterInfo.put("Latitude", mCurrLatitudeStr);
        filterInfo.put("Longitude", mCurrLongitudeStr);

        // A refresh always asks for page 1 and skips the last-page check.
        int nextPage = 1;

        if (!bRefresh) {
            //transform page start by one here
            //nextPage可能还是已有构造出的页数，需要用当前页数+1
            nextPage = (startPos + 1)/pageSize + 1;

            // After the last page no request is made, but the caller is still told "ok" so it can
            // clear its loading state. Otherwise the page is raised to mNowPage+1 when the
            // computed page is not past it: mNowPage 2 and computed page 2 give 3.
            if (mBeGotToBottom) {
                Log.d(TAG, "loadMoreActivitiesFromServer: got to the bottom");
                if (moreBackListener != null) moreBackListener.onFinish("ok");
                return;
            } else nextPage = (nextPage > mNowPage)?nextPage : (mNowPage + 1);

            Log.d(TAG, "loadMoreActivitiesFromServer: nextPage:" + nextPage +" bottom:" + mBeGotToBottom);
        }

        pageInfo.put("nowPage", nextPage);
        pageInfo.put("pageSize", pageSize);

        // Snapshot of the filter sequence; the callbacks compare it with the current value to
        // detect a newer filter.
        final int filterSeq = mFilterSeq;
        // The blocking dialog is shown only for a filtered reload, not for a load-more or a silent refresh.
        if (!bRefresh && mbFilterChanged) MsgUtil.showProgress("努力加载数据...", mProgress);

        mActMgr.syncPubActsToLocal(userId, false, filterInfo, pageInfo, new WEACallbackListener() {
            @Override
            public void onFinish(final Object response) {
                Log.d(TAG, "onFinish: syncPubActsToLocal");
                // Stops the dialog under the same condition that showed it.
                if (!bRefresh && mbFilterChanged) MsgUtil.stopProgress(mProgress);

                // For non-refresh loads, removal of the null placeholder row is queued on the main
                // thread ahead of the append that the worker posts later.
                if (!bRefresh && mHandler != null) {
                    //remove progress bar
                    removeProgressBarInListView();
                }

                // A response to an earlier filter is dropped; only the latest filter fills the list.
                if (filterSeq != mFilterSeq) {
                    // The caller still gets "ok", so its loading state is cleared.
                    if (moreBackListener != null) moreBackListener.onFinish("ok");
                    return;
                }

                //the filter changed, then clear all data read before
                if (mbFilterChanged) {
                    // Clears both lists together; the flag is reset even when the list was already
                    // empty.
                    if (mDataList != null && !mDataList.isEmpty()) {
                        mDataList.clear();
                        if (mQueryActList != null) mQueryActList.clear();
                        if (mAdapter != null) mAdapter.setDataList(mDataList);
                    }

                    mbFilterChanged = false;
                }

                // A String response carries no page; "ok" with an empty list switches to the
                // empty-view text.
                if (response instanceof String) {
                    //只有两种情况，ok or error, here we  never deal error
                    String retVal = "ok";

                    if (response.equals("ok") && (mDataList == null || mDataList.size() == 0)) {
                        //需要显示无数据该提示了
                        showOrHideEmptyView(true);
                    }

                    if (moreBackListener != null) {
                        moreBackListener.onFinish(retVal);
                    }
                } else if (response instanceof ResultPageRetCode) {
                    //较耗时间，另建线程
                    if (mWorkHandler == null) return;
                    // Conversion runs on the worker looper; if onDestroy has already nulled the
                    // handler, the result is discarded.
                    mWorkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ResultPageRetCode retCode = (ResultPageRetCode) response;
                            WEAPageInfo pageInfo = retCode.getPage();
                            // Paging state only moves on non-refresh loads, so a silent refresh of
                            // page 1 leaves mNowPage and the bottom flag unchanged.
                            if (!bRefresh && pageInfo != null) {
                                mBeGotToBottom = pageInfo.isLastPage();
                                mNowPage = pageInfo.getCurrentPage();
                                Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() + " total:" + pageInfo.gettotalCount() +
                                        " currPageSize:" + pageInfo.getNowPagesize());
                                Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);
                            }

                            Object retObj = retCode.getObject();
                            if (retObj != null && retObj instanceof List) {

                                // Unchecked cast; the result object is taken as a list of
                                // ActActivityBean.
                                final List<ActActivityBean> actList = (List<ActActivityBean>) retObj;

                                //格式转换操作
                                final List<WEAActItemDataModel> tempDataList = WEAActivityHelper.getInstance()
                                        .fillDataList(actList, false, true); //此处是创建活动列表供显示用,true表示是数据库模型

                                // The merge runs on the main thread because it changes the
                                // adapter's list.
                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again here, since the filter may have
                                            // changed while the page was being converted.
                                            if (filterSeq != mFilterSeq) return;
                                            if (mRepeatActIds == null) mRepeatActIds = new ArrayList<>();
                                            else mRepeatActIds.clear();
                                            // Dedup: for each new item, the first existing row
                                            // with the same activity id is removed and its id
                                            // recorded. A reloaded activity therefore appears at
                                            // its place in the new page instead of twice.
                                            if (mDataList != null && mDataList.size() > 0) {
                                                //先去重
                                                //判断如果有重复Id,移除重复的Item
                                                if (tempDataList != null && !tempDataList.isEmpty()) {
                                                    for (WEAActItemDataModel item : tempDataList) {
                                                        if (item != null) {
                                                            long actItemId = item.getActivityId();
                                                            for (WEAActItemDataModel item2 : mDataList) {
                                                                if (item2 != null && actItemId == item2.getActivityId()){
                                                                    //判断为重复项目
                                                                    mRepeatActIds.add(actItemId); //将重复Id保存
                                                                    //remove this item
                                                                    mDataList.remove(item2);
                                                                    break;  //已找到重复项目，跳出
                                                                }
                                                            }
                                                        }

                                                    }
                                                }
                                            }

                                            // Appends the page after dedup and notifies the
                                            // adapter.
                                            if (mDataList != null && tempDataList != null && !tempDataList.isEmpty()) {
                                                mDataList.addAll(tempDataList);
                                                //更新后进行通知
                                                mAdapter.setDataList(mDataList);
                                                if (mDataList != null && !mDataList.isEmpty()) {
                                                    showOrHideEmptyView(false);

                                                    //一定在setDataList后集中更新，否则移除后的Item显示错位
                                                    Log.d(TAG, "run: scroll to position:" + startPos);
                                                    // Scrolls to the first index of the new page, such
                                                    // as 15 after a second page is appended to 15 rows;
                                                    // for a fresh load startPos is 0.
                                                    mActListRCV.getLayoutManager().scrollToPosition(startPos);
                                                }
                                            }

                                            // Mirrors the removal above by entity id and then
                                            // appends the raw beans, so onRecyclerItemClick can
                                            // look up a bean by row position.
                                            if (mQueryActList != null) {
                                                //先去重，通过Id移除重复条目
                                                if (mRepeatActIds != null && !mRepeatActIds.isEmpty()) {
                                                    for (Object objId : mRepeatActIds) {
                                                        long actId = (Long) objId;
                                                        for (ActActivityBean bean : mQueryActList) {
                                                            if (bean != null && bean.getEntityId() == actId){
                                                                //判断为重复项目
                                                                //remove this item
                                                                mQueryActList.remove(bean);
                                                                break;  //已找到重复项目，跳出
                                                            }
                                                        }
                                                    }
                                                }

                                                mQueryActList.addAll(actList);
                                            }
                                        }
                                    });
                                }
                            }

                            // Called from the worker thread, possibly before the posted merge has
                            // run.
                            if (moreBackListener != null) {
                                moreBackListener.onFinish("ok");
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On failure mbFilterChanged stays as it was, so a later successful response still
                // clears the list.
                Log.e(TAG, "onError: " + error.getMessage());
                if (!bRefresh && mbFilterChanged) MsgUtil.stopProgress(mProgress);
                // Removes the placeholder for refresh loads too.
                removeProgressBarInListView();
                if (moreBackListener != null) moreBackListener.onFinish("ok");
            }
        });
    }

    //移除列表末尾的加载进度条
    public void removeProgressBarInListView() {
        // Posted to the main thread; only a trailing null row is removed, so with no placeholder
        // present nothing changes.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDataList != null && !mDataList.isEmpty()) {
                    if (mDataList.get(mDataList.size() - 1) == null) {
                        //The Item is a progress bar, not a real activity model item
                        Log.d(TAG, "onFinish: remove progress bar");
                        //remove the progress bar in adapter list
                        mDataList.remove(mDataList.size() - 1);
                        mAdapter.setDataList(mDataList);
                    }
                }
            }
        });
    }

    private void showOrHideEmptyView(boolean bShow) {
        // Swaps the list and the empty-view text; each view is checked for null first.
        if (bShow) {
            if (mActListRCV != null) mActListRCV.setVisibility(View.GONE);
            if (tvEmptyView != null) tvEmptyView.setVisibility(View.VISIBLE);
        } else {
            if (mActListRCV != null) mActListRCV.setVisibility(View.VISIBLE);
            if (tvEmptyView != null) tvEmptyView.setVisibility(View.GONE);
        }
    }

    private ActActivityBean getQueryActItem(long position) {
        // Maps an adapter position into mQueryActList; a position past its end gives null, and the
        // click is then ignored.
        if (position >= mQueryActList.size()) {
            return null;
        } else {
            return mQueryActList.get((int)position);
        }
    }

    @Override
    public void onBrowseImages(List<String> imgUrls, int index) {
        // Opens the tapped image full size with saving allowed and no caption; index must lie
        // within imgUrls.
        Intent intent = new Intent(this, WEAShowDetailImageActivity.class);
        intent.putExtra("bSave", true);
        intent.putExtra("bShowCaption", false);
        intent.putExtra("caption", "");
        intent.putExtra("imgUrl", imgUrls.get(index));

        startActivity(intent);
    }

    @Override
    public void onRemoveItemClick(int position) {

    }

    @Override
    public void onNickNameClick(int position) {
        // Looks up the friend status of the item's creator before showing the creator's profile;
        // the dialog is recreated if onDestroy has cleared it.
        WEAActItemDataModel model = mAdapter.getItem(position);
        if (mProgress == null) mProgress = new ProgressDialog(this);

        long creator = model.getCreator();
        byte statusAsFriend = WEAUserHelper.getInstance().isUserFriendByUserId(gCurrUserId, creator);
        WEAUserHelper.getInstance().showUserInfoDetail(this, "" + creator, statusAsFriend, mProgress);
    }

    @Override
    public void onRecyclerItemClick(int position) {
        Log.d(TAG, "onItemClick: pos:" + position);
        //get the queried activity at this position and open its detail view
        ActActivityBean bean = getQueryActItem(position);
        // Passes the activity id and a parcelable summary built from the raw bean to the detail
        // screen.
        if (bean != null) {
            long entityId = bean.getEntityId();

            Intent intent = new Intent();
            intent.setClass(this, WEADetailActActivity.class);
            intent.putExtra("entityId", entityId); //actId
            intent.putExtra("fromSrc", "pubActBody");

            //add ActBasicInfoBean as the intent data
            ActBasicInfoBean infoBean = new ActBasicInfoBean(bean);
            Bundle bundle = new Bundle();
            bundle.putParcelable("ActBasicInfo", infoBean);
            intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    @Override
    public void onSharedClick(int position) {

    }

    @Override
    public void onLikeOrMsgsClick(int index, final int position) {
        WEAActItemDataModel model = mAdapter.getItem(position);
        // Null rows, such as the progress placeholder, and drafts ignore these clicks.
        if (model ==  null || model.isBeDraft()) return;
        final long actId = model.getActivityId();
        switch (index) {
            // Like: the check's result updates the row's like count through addLikeNum, with false
            // on success and true on error. The row is then redrawn on the main thread.
            case 0:
                //check if I have liked
                mActMgr.checkMyLikesOfAct(actId, gCurrUserId, false, new WEACallbackListener() {
                    //in my action list, check if I am in likes list
                    @Override
                    public void onFinish(Object response) {
                        //likesNum++ and no longer allow click
                        WEAActivityHelper.getInstance().addLikeNum((WEABaseActItemDataModel) mAdapter.getItem(position), gCurrUserId, false);

                        //refresh the item
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(position);
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {
                        WEAActivityHelper.getInstance().addLikeNum((WEABaseActItemDataModel) mAdapter.getItem(position), gCurrUserId, true);

                        //refresh the item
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
                // The likers list opens only when the count is non-zero; request code 10.
                if (model.getLikesNum() == 0) {
                    MsgUtil.showToast(this, "还没有收到点赞哦");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("entityId", actId);
                    intent.putExtra("isLikes", true);
                    intent.putExtra("beDraft", model.isBeDraft());

                    intent.setClass(this, WEAShowInviteesActivity.class);
                    startActivityForResult(intent, 10);
                }
                break;
            // The reply and message actions both open the message board.
            case 2: //进入回复页面
            case 3:
                openMsgBoardView(position);
                break;
            default:
                break;
        }
    }

    /**
     * Opened for result with request code 9; nothing happens for a null row.
     */
    private void openMsgBoardView(int position) {
        WEAActItemDataModel model = mAdapter.getItem(position);
        if (model != null) {
            long actId = model.getActivityId();
            Intent intent = new Intent();
            intent.putExtra("entityId", actId);

            intent.setClass(this, PubActMsgBoardActivity.class);
            //由于继续评论等功能，返回后需要刷新显示该Item
            startActivityForResult(intent, 9);
        }
    }
}
