/*
 * Shows a paged, filtered list of public activities for one channel tab, with a three-tab menu for
 * area, category and date above a pull-to-refresh list. Menu picks go through onRefresh, which
 * turns the chosen text into the filter fields mDistrict, mActType and mDateFilterSel, bumps
 * mFilterSeq and asks loadMoreActivitiesFromServer for the first page. Scrolling to the end
 * appends a null placeholder row and asks for the next page. Each reply is checked against the
 * filter sequence it was sent with, then merged on mHandler's thread: rows with a repeated
 * activity id are replaced, the rows are re-sorted, and a bottom sentinel row is kept last once
 * the last page is known. The city comes from the hosting MainActivity, and a changed city
 * rebuilds the menus before reloading.
 */
package com.privatro.weact.functions.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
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
import com.privatro.weact.bean.ActDistrictBean;
import com.privatro.weact.bean.PubActTypeBean;
import com.privatro.weact.common.base.ResultPageRetCode;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.database.CityDBHelper;
import com.privatro.weact.framework.adapter.WEAPubActItemsRecyclerAdapter;
import com.privatro.weact.framework.menu.SegmentedTabView;
import com.privatro.weact.framework.menu.TwoLevelsMenuView;
import com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.ActBasicInfoBean;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.bo.WEABaseActItemDataModel;
import com.privatro.weact.functions.bo.WEAMyChannelInfoModel;
import com.privatro.weact.functions.event.WEAAreaBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.ui.activity.PubActMsgBoardActivity;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import com.privatro.weact.functions.ui.activity.WEAPubActCalendarFilterActivity;
import com.privatro.weact.functions.ui.activity.WEAShowInviteesActivity;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Passed to the adapter as its click listener, so taps on names, likes, images and rows come back
 * to the on...Click methods below.
 */
public class PubActTypeFilteredFragment extends PubActBodyBaseFragment implements OnRecyclerAdapterClickListenerInf {
    private static final String TAG = PubActTypeFilteredFragment.class.getSimpleName();
    /**
     * Title text from newInstance, kept in the arguments and in saved state; here it only appears
     * in log lines.
     */
    private String mContent = "";

    private long gCurrUserId;
    /**
     * Time of the last full reload in refreshData; another full reload is skipped until at least
     * one whole second has passed.
     */
    private long lastTimeMills;
    /**
     * Last page number the server reported; 0 means nothing has been paged yet, and paged loads
     * never ask for a page at or below it.
     */
    protected int mNowPage;
    /**
     * True once the server reported the last page; further paged loads stop, and the bottom
     * sentinel row is appended.
     */
    protected boolean mBeGotToBottom;
    private int mPosition;
    protected ProgressDialog mProgress ;
    /**
     * Only checked for null: onDestroy clears it, and from then on page replies are no longer
     * merged.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;
    /**
     * Set when the date menu's calendar entry is chosen, so onRefresh opens the calendar screen
     * instead of querying.
     */
    private boolean mbOpenCalendar;
    /**
     * True from onCreateView until the first full reload in refreshData; while it is true, a
     * pull-to-refresh passes bRefresh false.
     */
    private boolean mbFirstOpen;
    /**
     * When true, the next accepted reply empties the list before merging, so rows of the old
     * filter do not mix with the new ones.
     */
    private boolean mbFilterChanged;
    /**
     * Bumped on each menu pick; each request captures the current value so its reply can be
     * matched to its filter.
     */
    private int mFilterSeq;

    private SegmentedTabView segmentedTabView;
    // 城市
    private String mProvCityName = null;
    private String mCityName = null;
    //附近
    private String mDistrict = null;
    /**
     * Category filter sent as PubActType: a level-1 name, "level1/level2", or null or empty for
     * all categories.
     */
    private String mActType = null;
    /**
     * Date filter sent as ThatDayId: today's yyyy-MM-dd date, "3days", "week", "month", or null
     * for no date limit.
     */
    private String mDateFilterSel = null;
    /**
     * Filled by readCurrLocationInfo from the stored location point; both are null when no usable
     * point is stored.
     */
    private String mCurrLatitudeStr, mCurrLongitudeStr;

    /**
     * Entries of the area menu: the nearby title, an all-areas entry, then the districts of
     * mCityName.
     */
    private ArrayList<String> mSubAreasArr = new ArrayList<String>();
    private ArrayList<String> mDateFilter = new ArrayList<String>();
    /**
     * Second level of the area menu, keyed by level-1 text; only the nearby entry has one, a list
     * of distances in metres.
     */
    Map<String, List<String>> mSubAreasLevel2Map = new HashMap<String, List<String>>();

    /**
     * Entries of the category menu: an all-categories entry, then each level-1 category name.
     */
    private ArrayList<String> mActTypesArr = new ArrayList<String>();
    /**
     * Sub-categories for each level-1 name, each list starting with "全部" plus that name; names
     * without sub-categories have no key.
     */
    Map<String, List<String>> mTypesLevel2Map = new HashMap<String, List<String>>();

    /**
     * Titles of the three segmented tabs; initVaule reads indexes 1 and 2, so
     * configureSegmentedMenu must fill this list first.
     */
    private ArrayList<String> segmentedTitleArr = new ArrayList<String>();
    private String mTodayDate;

    private ArrayList<View> mViewArray = new ArrayList<>();
    /**
     * Menu views for tab indexes 0, 1 and 2 (area, category, date); refreshSegmentTableView
     * replaces all three.
     */
    private TwoLevelsMenuView viewLeft;
    private TwoLevelsMenuView viewMiddle;
    private TwoLevelsMenuView viewRight;
    private WrapperRecyclerView mActListRCV;
    private WEAPubActItemsRecyclerAdapter mAdapter ;
    /**
     * Rows shown by the adapter; a null last row marks a page load in progress, and a row with
     * activity id 0 is the bottom sentinel.
     */
    private List<WEAActItemDataModel> mDataList ;
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;
    private WEASwipeRefreshLayout swipeContainer;
    private TextView tvEmptyView;
    /**
     * Created in configureSegmentedMenu and nulled in onDestroy; no query is sent while it is
     * null.
     */
    private ActivityMgrIntf mActMgr;
    /**
     * Raw beans of every merged reply, kept in arrival order and not sorted; getQueryActItem finds
     * them by activity id.
     */
    private List<ActActivityBean> mQueryActList ;
    /**
     * Sent as PubOperType with every query and handed to the calendar screen.
     */
    private int mPubOperType = 5;
    /**
     * Time of the last accepted pull-to-refresh; pulls within 2000 ms of it are ignored.
     */
    private long mRefreshMills = 0;
    /**
     * Activity ids found both in the current rows and in a new reply; rebuilt for each reply so
     * the matching old beans can be dropped.
     */
    private List<Long> mRepeatActIds = null;
    private WEAMyChannelInfoModel mChannelInfo;
    /**
     * Channel the tab was made for; initVaule derives the starting category filter from it.
     */
    private WEAMyChannelInfoModel myChannelInfoModel;
    private long mActIdToScroll ;// 刷新列表后，滚动到当前要显示的活动记录位置

    protected int mSelectedIndex =0;
    private boolean needRefreshing = false; // 标记页面是否需要加在数据，用于onStart()相关方法中
    /**
     * Set by prepareCity when the city name differs from the previous one; loadData then rebuilds
     * the menus instead of only reloading.
     */
    private boolean mbCitySwitched = false;

    public PubActTypeFilteredFragment() {
    }

    /**
     * Stores content, position and channel in the arguments so the system can recreate the
     * fragment, and also sets the fields directly so they are ready before onCreate. The field
     * gets a copy of the channel model, and channelModel must not be null because copy() is called
     * on it.
     */
    public static PubActTypeFilteredFragment newInstance(String content, int position, WEAMyChannelInfoModel channelModel){
        Log.d(TAG, "newInstance: content:" + content);
        PubActTypeFilteredFragment pubFragment = new PubActTypeFilteredFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PubActTypeFilteredFragment:Content", content);
        bundle.putInt("PubActTypeFilteredFragment:Position", position);
        bundle.putParcelable("channelInfoModel", channelModel);
        pubFragment.setArguments(bundle);
        pubFragment.mContent = content;
        pubFragment.mPosition = position;
        pubFragment.myChannelInfoModel = channelModel.copy();

        return pubFragment;
    }

    /**
     * Restores content and position from saved state and takes the channel from the arguments,
     * replacing what newInstance set. It creates mHandler on the calling thread, where replies are
     * merged and UI updates are posted, and starts a worker HandlerThread that onDestroy quits.
     * The progress dialog is only created when an activity is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        //第一次实例化后，数据是为空
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("PubActTypeFilteredFragment:Content")) {
                String content = savedInstanceState.getString("PubActTypeFilteredFragment:Content");
                if (content != null) {
                    mContent = content;
                }
            }
            if (savedInstanceState.containsKey("PubActTypeFilteredFragment:Position")) {
                int pos = savedInstanceState.getInt("PubActTypeFilteredFragment:Position");
                mPosition = pos;
            }
        }

        if (getArguments() != null) {
            Parcelable obj = getArguments().getParcelable("channelInfoModel");
            if (obj != null) {
                myChannelInfoModel = (WEAMyChannelInfoModel) obj;
            }
        }

        Log.d(TAG, "onCreate: getArguments() - " + mContent + " pos:" + mPosition);

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mActIdToScroll = 0;
        mHandler = new Handler();
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        if (thisActivity == null) {
            thisActivity = (MainActivity) getActivity();
        }
        if (thisActivity != null  &&  mProgress == null) {
            mProgress = new ProgressDialog(thisActivity);
        }

        mbOpenCalendar = false;
        mSelectedIndex = mPosition;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: - " + mContent );
        mCategory = 3;
        thisActivity = (MainActivity) getActivity();
    }

    /**
     * The order matters here. prepareCity sets mCityName, which configureSegmentedMenu uses to
     * list districts. The menu lists and titles are filled before the base view setup and before
     * initVaule, which reads segmentedTitleArr and the menu views and sends the first query. A
     * null container returns no view and skips all of this, including the EventBus registration
     * that onDestroyView undoes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        prepareCity();
        configureSegmentedMenu();
        super.onCreateView(inflater, container, savedInstanceState);
        initData();
        initVaule();
        // mbFirstOpen makes a pull-to-refresh keep bRefresh false until refreshData's full reload,
        // and mbFilterChanged makes the first reply clear any rows left from an earlier view.
        mbFirstOpen = true;
        mbFilterChanged = true;
        EventBus.getDefault().register(this);
        return mFrgmtView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * The selection is either a single name or "province,city"; when there is a comma, the part
     * after it is used if it is not empty. For example, "A,B" gives mCityName "B", while "A,"
     * splits to one element because split drops trailing empty strings, so mCityName stays "A,". A
     * null or empty selection falls back to the built-in default city, and the empty case also
     * shows a toast. mbCitySwitched is true whenever the result differs from the previous
     * mCityName, including the first call, when that was null.
     */
    public void prepareCity() {
        String provCityName = null;
        String prevCityName = mCityName;
        if (getActivity() instanceof MainActivity) {
            provCityName = ((MainActivity) getActivity()).getCitySelected();
        }

        if (provCityName == null) {
            provCityName = "上海市";
        }
        mProvCityName = provCityName;
        if (TextUtils.isEmpty(mProvCityName)) {
            MsgUtil.showToast(thisActivity, "活动所在的城市不可为空，将使用系统默认城市");
            mProvCityName = "上海市";
        }

        if (mProvCityName.contains(",")) {
            // 不是直辖市
            String []arr = mProvCityName.split(",");
            if (arr != null  && arr.length > 1 && !TextUtils.isEmpty(arr[1])) {
                mCityName = arr[1].trim();
            } else {
                mCityName = mProvCityName;
            }
        } else {
            mCityName = mProvCityName;
        }

        mbCitySwitched = (mCityName != null && !mCityName.equals(prevCityName));
    }

    /**
     * Inflates and wires the layout only once. Later calls reuse mFrgmtView and only detach it
     * from its old parent, since a view that already has a parent cannot be added to a new
     * container. The three menu views are built from the lists that configureSegmentedMenu filled,
     * in tab order 0, 1, 2, which getPositon relies on. The adapter is created once; later merges
     * pass the current list to it through setDataList.
     */
    @Override
    public void initView(LayoutInflater inflater, ViewGroup container) {
        if(mFrgmtView == null){
            Log.d(TAG, "onCreateView: mFrgmtView is null");
            mFrgmtView = inflater.inflate(R.layout.activity_pub_act_type_filtered, container, false);
            segmentedTabView = (SegmentedTabView) mFrgmtView.findViewById(R.id.segmented_tab_view);
            viewLeft = new TwoLevelsMenuView(thisActivity, 0, mSubAreasArr, mSubAreasLevel2Map);
            viewMiddle = new TwoLevelsMenuView(thisActivity, 1, mActTypesArr, mTypesLevel2Map);
            viewRight = new TwoLevelsMenuView(thisActivity, 2, mDateFilter, null);
            mViewArray.add(viewLeft);
            mViewArray.add(viewMiddle);
            mViewArray.add(viewRight);
            segmentedTabView.setValue(segmentedTitleArr, mViewArray);

            mDataList = new ArrayList<WEAActItemDataModel>();
            mActListRCV = (WrapperRecyclerView)mFrgmtView.findViewById(R.id.pub_act_filter_rcv);
            tvEmptyView = (TextView) mFrgmtView.findViewById(R.id.empty_view);
            mActListRCV.setHasFixedSize(true);
            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
            mActListRCV.setLayoutManager(layoutManager);
            if (mAdapter == null) {
                mAdapter = new WEAPubActItemsRecyclerAdapter(thisActivity, mDataList, new WeakReference<>(mActListRCV),this);
                mActListRCV.setAdapter(mAdapter);
                mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(thisActivity, false));
            }
            swipeContainer = (WEASwipeRefreshLayout) mFrgmtView.findViewById(R.id.swipeContainer);
            swipeContainer.setColorSchemeResources(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

        }
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }

    /**
     * Rebuilds the three menu views from the current lists, for example after a city change alters
     * the districts. The old views are removed from the tab view and from mViewArray, listeners
     * are attached to the new instances, and initVaule then resets the titles and filters, which
     * also sends a query through onRefresh.
     */
    private void refreshSegmentTableView() {
        viewLeft = null;
        viewMiddle = null;
        viewRight = null;
        viewLeft = new TwoLevelsMenuView(thisActivity, 0, mSubAreasArr, mSubAreasLevel2Map);
        viewMiddle = new TwoLevelsMenuView(thisActivity, 1, mActTypesArr, mTypesLevel2Map);
        viewRight = new TwoLevelsMenuView(thisActivity, 2, mDateFilter, null);
        if (mViewArray != null) {
            mViewArray.clear();
        }
        mViewArray.add(viewLeft);
        mViewArray.add(viewMiddle);
        mViewArray.add(viewRight);
        if (segmentedTabView != null) {
            segmentedTabView.removeAllViews();
            segmentedTabView.setValue(segmentedTitleArr, mViewArray);
        }
        refreshSegmentedViewListener();

        initVaule();
    }

    /**
     * Resets the filters and tab titles to the channel defaults. Calling onRefresh with the area
     * title clears mDistrict and sends a first-page query. The category title comes from
     * getTypesOfActTypeStr. For a channel filter "X" the levels are ["X","全部X"], so the title and
     * mActType become "X". For "X/其他" the title is the whole "X/其他", and for "X/Y" it is "Y". A
     * null channel gives an empty filter; levels is then null and the category tab keeps its
     * default title.
     */
    private void initVaule() {
        mChannelInfo = myChannelInfoModel;
        if (mChannelInfo != null) {
            mActType = mChannelInfo.genFilterName();
        } else {
            mActType = "";
        }
        Log.d(TAG, "initVaule: mActType:" + mActType);

        mTodayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        mNowPage = 0;
        mBeGotToBottom = false;
        mQueryActList = new ArrayList<ActActivityBean>();
        String nearStr = "区域";
        segmentedTabView.setTitle(nearStr, 0);
        viewLeft.updateShowText(nearStr, null);
        onRefresh(viewLeft, nearStr);

        String title = segmentedTitleArr.get(1);
        String []levels = getTypesOfActTypeStr(mActType);
        if (levels != null) {
            if (levels.length > 1) {
                String subName = levels[1];
                if (subName != null && subName.contains("全部")) {
                    title = levels[0];
                    mActType = title;
                } else if (subName != null && subName.equals("其他")) {
                    title = levels[0] + "/" + subName;
                } else {
                    title = subName;
                }
            } else {
                title = levels[0];
            }
        }

        segmentedTabView.setTitle(title, 1);

        title = segmentedTitleArr.get(2);
        segmentedTabView.setTitle(title, 2);

        // 用于设置segment菜单的二级选中
        if (levels != null && levels.length > 1) {
            // Selects level 1 and level 2 in the category menu so that the menu shows the
            // channel's category as chosen.
            viewMiddle.updateShowText(levels[0], levels[1]);
        } else {
            viewMiddle.updateShowText(mActType, null);
        }
    }

    /**
     * Each menu reports its chosen text to onRefresh with itself as the source; onRefresh maps the
     * view back to its tab index through mViewArray.
     */
    private void refreshSegmentedViewListener() {
        viewLeft.setOnSelectListener(new TwoLevelsMenuView.OnSelectListener() {

            @Override
            public void getValue(String showText) {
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

    /**
     * Adds the pull-to-refresh handler with a 2000 ms throttle, and the load-more handler that
     * pages the list.
     */
    @Override
    public void initListener() {
        refreshSegmentedViewListener();

        if (swipeContainer != null) {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");
                    // A pull within 2000 ms of the last accepted one only stops the spinner. With
                    // pulls at t=0 and t=1500 ms the second is ignored, while a pull at t=2500 ms
                    // reloads.
                    long currMills = System.currentTimeMillis();
                    if (mRefreshMills > 0) {
                        if (currMills - mRefreshMills <= 2000) {
                            Log.d(TAG, "onRefresh: too often, wait 5s again");

                            if (swipeContainer != null) {
                                terminateRefreshing(swipeContainer);
                            }
                            return;
                        }
                    }
                    mRefreshMills = currMills;
                    // deleteCache is false while mbFirstOpen is still true, so the pull pages like
                    // a normal first load. Afterwards it is true, and the reply then neither
                    // updates mNowPage nor marks the bottom.
                    boolean deleteCache = !mbFirstOpen;
                    refreshActivitiesFromServer(deleteCache);
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }

        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: ");
                // Once the last page is known, no request is made; only the end-of-list toast is
                // shown.
                if (mBeGotToBottom) {
                    MsgUtil.showToast(thisActivity, getString(R.string.wea_list_bottom_hint));
                } else {

                    // An empty list has nothing to page from, so the adapter is only told that
                    // loading is over.
                    if (mDataList.isEmpty()) {
                        mAdapter.setLoaded();
                        return;
                    } else if (mDataList.get(mDataList.size()-1) == null) {
                        Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                        return;
                    }

                    // The null row is appended on mHandler's thread and serves as the progress row
                    // until the reply removes it.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDataList.add(null);
                            mAdapter.setDataList(mDataList);
                        }
                    });

                    // The request starts 500 ms later, after the placeholder has been added, and
                    // start is the placeholder's index. With 15 rows plus the placeholder, start
                    // is 15, (15+1)/15 = 1, and page 2 is requested.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mDataList == null) return;
                            int start = 0;
                            if (!mDataList.isEmpty()) {
                                start = mDataList.size() - 1;
                            }
                            Log.d(TAG, "run: loadMoreActivitiesFromServer here,");
                            loadMoreActivitiesFromServer(false, start, 15, mPubOperType, new WEACallbackListener() {

                                @Override
                                public void onFinish(Object response) {
                                    // When the merge has already removed the placeholder, the last
                                    // row is no longer null and this block is skipped. It runs
                                    // when nothing was merged, for example after an error or a
                                    // plain "ok" reply: it drops the placeholder, re-adds the
                                    // bottom sentinel if the end has been reached, and shows the
                                    // all-loaded toast.
                                    if (response != null && response.toString().equals("ok")) {
                                        if (!mDataList.isEmpty() && mDataList.get(mDataList.size() - 1) == null) {
                                            Log.d(TAG, "onFinish: remove progress bar");
                                            mDataList.remove(mDataList.size() - 1);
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
                    }, 500L);
                }
            }
        });
    }

    /**
     * Re-reads the city. A changed city rebuilds the menus and the data through
     * loadDataForChannel; otherwise refreshData reloads with the same filters.
     */
    @Override
    public void loadData() {
        super.loadData();

        prepareCity();
        if (mbCitySwitched) {
            loadDataForChannel();
        } else {
            refreshData();
        }
    }

    /**
     * needRefreshing is set when the detail screen returns OK, so coming back to this screen
     * triggers a reload.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (needRefreshing) {
            loadData();
        }
    }

    /**
     * Two paths. After a return from the detail screen (needRefreshing), page 1 is fetched with
     * bRefresh true and merged into the current rows, replacing rows with the same activity id,
     * and the list scrolls to mActIdToScroll. Otherwise, provided at least one whole second has
     * passed since the last full reload, all rows and beans are cleared, paging is reset, the
     * location is re-read and page 1 is requested. The gap is the millisecond difference divided
     * by 1000, so 999 ms gives 0 and the reload is skipped.
     */
    public void refreshData() {
        Log.d(TAG, "refreshData: pos:" +mPosition + " content:" + mContent);
        long currMills = System.currentTimeMillis();
        int currSize = mDataList.size();
        if (needRefreshing) {
            refreshActivitiesFromServer(true);
            needRefreshing = false;
        } else if ((currMills - lastTimeMills)/1000L >= 1) {
            if (mDataList == null) {
                mDataList = new ArrayList<WEAActItemDataModel>(0);
            } else {
                mDataList.clear();
            }
            if (mQueryActList != null) {
                mQueryActList.clear();
            }
            mBeGotToBottom = false;
            mNowPage = 0;
            mbFirstOpen = false;
            needRefreshing = false;
            lastTimeMills = currMills;
            readCurrLocationInfo();
            refreshActivitiesFromServer(false);
        }
        if (mbOpenCalendar) {
            mbOpenCalendar = false;
        }
    }

    /**
     * Full rebuild for a new city. It clears the rows and paging, rebuilds the menu lists (the
     * districts depend on mCityName), recreates the menu views and resets the filters before
     * asking for page 1. refreshSegmentTableView already calls initVaule, so initVaule runs twice
     * here, and each run sends a query through onRefresh and bumps mFilterSeq.
     */
    public void loadDataForChannel() {
        Log.d(TAG, "loadDataForChannel: pos:" +mPosition + " content:" + mContent);
        if (mDataList == null) {
            mDataList = new ArrayList<WEAActItemDataModel>(0);
        } else {
            mDataList.clear();
        }
        if (mQueryActList != null) {
            mQueryActList.clear();
        }
        mBeGotToBottom = false;
        mNowPage = 0;
        if (mbCitySwitched) {
            mbCitySwitched = false;
        }

        configureSegmentedMenu();
        refreshSegmentTableView();
        initVaule();
        Log.d(TAG, "loadDataForChannel: mActType:" + mActType);
        refreshActivitiesFromServer(false);
    }

    /**
     * Pairs with the registration in onCreateView, so area events stop arriving once the view is
     * gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Quits the worker thread and nulls mWorkHandler, which makes later page replies skip merging,
     * and removes pending mHandler posts. The lists and the manager are nulled after
     * super.onDestroy. From then on loadMoreActivitiesFromServer sends nothing, and the merge
     * skips its list work.
     */
    @Override
    public void onDestroy() {
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        mActMgr = null;
        mActTypesArr = null;
        mTypesLevel2Map = null;
        mSubAreasArr = null;
        mSubAreasLevel2Map = null;
        mViewArray.clear();
        mViewArray = null;
        mDataList = null;
        mQueryActList = null;

        // Flushes the adapter's image loader cache when the adapter has one.
        if (mAdapter != null && mAdapter.getSimpleImgLoader() != null) {
            mAdapter.getSimpleImgLoader().flushCache();
        }

        if (mProgress != null) {
            mProgress.dismiss();
        }
        mProgress = null;
        mTodayDate = null;
    }

    /**
     * Turns the text picked in a menu into filter fields, then resets paging and either opens the
     * calendar or asks for page 1. The tab title is updated when it differs from the picked text,
     * and it is always set for the area reset text.
     */
    private void onRefresh(TwoLevelsMenuView view, String showText) {
        segmentedTabView.onCollapseBack();
        mbOpenCalendar = false;

        int position = getPositon(view);
        if (position >= 0 && (!segmentedTabView.getTitle(position).equals(showText) || showText.equals("区域"))) {
            segmentedTabView.setTitle(showText, position);
        }

        // Area tab. "区域" clears the area filter. A distance such as "5000米" becomes mDistrict
        // "5000" and re-reads the stored location, which is sent as Latitude and Longitude. Any
        // other text, such as a district name or the all-areas entry, is sent as the district
        // name.
        if (position == 0 && !TextUtils.isEmpty(showText)) {
            // 区域范围
            if (showText.equals("区域")) {
                mDistrict = null;
            } else {
                if (showText.contains("米")) {
                    String tempVal = showText.substring(0, showText.indexOf("米"));
                    if (StringUtils.isNumberic(tempVal)) {
                        mDistrict = tempVal;
                        readCurrLocationInfo();
                    } else {
                        mDistrict = showText;
                    }
                } else {
                    mDistrict = showText;
                }
            }
        }

        // Category tab. The tab's own title text clears the filter. With level-1 "X", picking
        // sub-item "Y" at a level-2 index above 0 gives "X/Y". Index 0, which is the "全部X" entry,
        // or a level-1 pick gives "X". An empty level-1 selection leaves mActType unchanged.
        if (position == 1) {
            // 活动分类
            String level1 = view.getLevel1ValSelected();
            Log.d(TAG, "onRefresh: level1:" + level1);
            if (showText.equals("分类")) {
                mActType = null;
            } else  {
                if (!TextUtils.isEmpty(level1)) {
                    if (view.getLevel2PosSelected() > 0  &&  !level1.equals(showText)) {
                        mActType = level1 + "/" + showText;
                    } else {
                        mActType = level1;
                    }
                }
            }
        }

        // Date tab. The level-1 index follows the mDateFilter order set in configureSegmentedMenu,
        // so reordering that list changes these mappings. Index 1 uses mTodayDate, which initVaule
        // sets; index 5 opens the calendar screen instead of querying.
        if (position == 2) {
            // 时间范围
            int level1pos = view.getLevel1PosSelected();
            if (TextUtils.isEmpty(showText)) {
                mDateFilterSel = null;
            } else {
                if (level1pos == 0) {
                    mDateFilterSel = null;
                } else if (level1pos == 1) {
                    mDateFilterSel = mTodayDate; // 今天
                } else if (level1pos == 2) {
                    mDateFilterSel = "3days"; // 最近3天
                } else if (level1pos == 3) {
                    mDateFilterSel = "week";
                } else if (level1pos == 4) {
                    mDateFilterSel = "month";
                } else if (level1pos == 5) {
                    mDateFilterSel = null;
                    mbOpenCalendar = true;
                } else {
                    mDateFilterSel = null;
                }
            }
        }

        // The new sequence number makes replies to earlier filters be dropped, and mbFilterChanged
        // makes the first accepted reply clear the old rows.
        mbFilterChanged = true;
        mFilterSeq++;
        mBeGotToBottom = false;
        mNowPage = 0;

        if (mbOpenCalendar) {
            openCalendarView();
        } else {
            refreshActivitiesFromServer(false);
        }
    }

    /**
     * Hands the current filters to the calendar screen under the same keys the list query uses;
     * mDateFilterSel is null at this point because the calendar choice clears it.
     */
    public void openCalendarView() {
        Intent intent = new Intent();
        intent.putExtra("entityValue", 3);
        Bundle mBundle = new Bundle();
        mBundle.putString("PubOperType", "" + mPubOperType);
        mBundle.putString("CityName", mProvCityName);
        mBundle.putString("DistrictName", mDistrict);
        mBundle.putString("PubActType", mActType);
        mBundle.putString("ThatDayId", mDateFilterSel);
        mBundle.putString("Latitude", mCurrLatitudeStr);
        mBundle.putString("Longitude", mCurrLongitudeStr);
        intent.putExtras(mBundle);
        intent.setClass(thisActivity, WEAPubActCalendarFilterActivity.class);

        startActivity(intent);
        mbOpenCalendar = true;
    }

    /**
     * Finds a menu view's tab index by identity; returns -1 when the view is not one of the three
     * current views, such as a view already replaced by refreshSegmentTableView.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The stored point is "longitude,latitude": for "x,y", mCurrLongitudeStr is "x" and
     * mCurrLatitudeStr is "y". Both stay null when the point is missing, has fewer than two parts,
     * or either part is empty.
     */
    public void readCurrLocationInfo() {
        mCurrLatitudeStr = null;
        mCurrLongitudeStr = null;
        String locationPoint = WEAContext.getInstance().readString("CurrLocationPoint");
        if (!TextUtils.isEmpty(locationPoint)) {
            String []temps = locationPoint.split(",");
            if (temps != null && temps.length >= 2) {
                String lngStr = temps[0];
                String latStr = temps[1];
                if (!TextUtils.isEmpty(lngStr) && !TextUtils.isEmpty(latStr)) {
                    mCurrLatitudeStr = latStr;
                    mCurrLongitudeStr = lngStr;
                }
            }
        }

    }

    /**
     * Fills the tab titles and the three menu lists; it must run before the menu views are built
     * and before initVaule. Districts come from the city database by mCityName; when the id lookup
     * gives 0 or less, only the two fixed area entries remain and a toast is shown. Categories
     * come from mActMgr, level 1 first and then each one's children. mTypesLevel2Map is not
     * cleared, so repeated calls overwrite its entries by name. mDistrict is set to "1000" here,
     * but initVaule's area reset clears it afterwards.
     */
    public void configureSegmentedMenu() {
        if (mActMgr == null) {
            mActMgr = new ActivityMgrImpl();
        }
        String title_Near = "附近";
        String title_Type = "分类";
        String title_Date = "日期";
        segmentedTitleArr.clear();
        segmentedTitleArr.add(title_Near);
        segmentedTitleArr.add(title_Type);
        segmentedTitleArr.add(title_Date);

        // 区县目前只支持本城市

        if (mSubAreasArr == null) {
            mSubAreasArr = new ArrayList<String>();;
        } else {
            mSubAreasArr.clear();
        }
        mSubAreasArr.add(title_Near);
        mSubAreasArr.add("全部区域");

        if (mCityName != null) {
            int cityId = CityDBHelper.getInstance().getCityIdByName(mCityName);
            if (cityId <= 0) {
                MsgUtil.showToast(thisActivity, "城市区域数据获取失败，可关闭APP重新打开试试，或联系客服");
            } else {
                List<ActDistrictBean> beans = CityDBHelper.getInstance().findAllDistrictOfCity(cityId);
                for (ActDistrictBean bean : beans) {
                    mSubAreasArr.add(bean.getName());
                }
            }
        }

        // 日期范围
        if (mDateFilter == null) {
            mDateFilter = new ArrayList<String>();;
        } else {
            mDateFilter.clear();
        }
        mDateFilter.add("全部日期");
        mDateFilter.add("今天");
        mDateFilter.add("最近3天");
        mDateFilter.add("本周");
        mDateFilter.add("本月");
        mDateFilter.add("日历");

        String []nearAreas = {"1000米","2000米","5000米","10000米", "15000米"};
        mSubAreasLevel2Map.put(title_Near, Arrays.asList(nearAreas));

        mDistrict = "1000"; // 默认最近点，单位米
        mActTypesArr.clear();
        mActTypesArr.add("全部分类");
        // 活动分类
        List<PubActTypeBean> level1Beans = mActMgr.findActTypesByLevel((byte)1);
        if (level1Beans != null) {
            for (PubActTypeBean bean : level1Beans) {
                String name = bean.getName();
                mActTypesArr.add(name);
                List<PubActTypeBean> level2Beans = mActMgr.findSubActTypesByParentName(name);
                if (level2Beans == null  ||  level2Beans.size() == 0) {
                    continue;
                }
                List<String> nameList = new ArrayList<String>();
                nameList.add("全部" + name);
                for (PubActTypeBean bean2 : level2Beans) {
                    nameList.add(bean2.getName());
                }
                mTypesLevel2Map.put(name, nameList);
            }
        } else {
            mActTypesArr.add("暂无类别");
        }
    }

    /**
     * Splits a category filter into level-1 and level-2 names. "X" or "全部X" gives ["X","全部X"], and
     * "X/Y" gives ["X","Y"]. "X/" gives ["X"], because split drops the trailing empty part.
     * Returns null for null or empty input, or while mActTypesArr is empty.
     */
    public String []getTypesOfActTypeStr(String inputType) {
        String []vals = null;
        if (inputType == null || inputType.length() == 0 || mActTypesArr.size() == 0) {
            return vals;
        }

        if (!inputType.contains("/")) {
            String temp = inputType;
            temp = temp.replace("全部", "");
            vals = new String[]{temp, "全部" + temp};
        } else {
            vals = inputType.split("/");
            if (vals != null  &&  vals.length >= 2) {
                if (TextUtils.isEmpty(vals[1]) && !TextUtils.isEmpty(vals[0])) {
                    String temp = vals[0];
                    temp = temp.replace("全部", "");
                    vals = new String[]{temp, "全部" + temp};
                }
            }
        }

        return vals;
    }

    /**
     * Always asks for page 1 (startPos 0) with 15 rows and no listener.
     */
    public void refreshActivitiesFromServer(boolean bRefresh) {
        loadMoreActivitiesFromServer(bRefresh, 0, 15, mPubOperType, null);
    }

    /**
     * Builds the filter map from the current fields and asks the manager for one page. With
     * bRefresh true, page 1 is requested and the reply's page info is ignored. Otherwise the page
     * is (startPos+1)/pageSize+1, raised to mNowPage+1 when it is not above mNowPage. With
     * startPos 0 and mNowPage 0 that is page 1; with startPos 30, 31/15 = 2 gives page 3. Once the
     * bottom has been reached, this only reports "ok" to the listener.
     */
    public synchronized void loadMoreActivitiesFromServer(final boolean bRefresh, final int startPos, final int pageSize, final int operType, final WEACallbackListener moreBackListener) {
        Log.d(TAG, "loadMoreActivitiesFromServer: start:" + startPos + " size:" + pageSize + " operType:" + operType + " city:" + mProvCityName + " mActType:" + mActType);
        long userId = WEAContext.getInstance().readLong("CurrUserId");

        final HashMap<String, String> filterInfo = new HashMap<String, String>();
        filterInfo.put("PubOperType", "" + operType);
        filterInfo.put("CityName", mProvCityName);
        filterInfo.put("DistrictName", mDistrict);
        filterInfo.put("PubActType", mActType);
        filterInfo.put("ThatDayId", mDateFilterSel);
        filterInfo.put("Latitude", mCurrLatitudeStr);
        filterInfo.put("Longitude", mCurrLongitudeStr);

        int nextPage = 1;
        if (!bRefresh) {
            int count = (startPos + 1)/pageSize;
            nextPage = count + 1;
            if(mBeGotToBottom) {
                Log.d(TAG, "loadMoreActivitiesFromServer: got to the bottom");
                if (moreBackListener != null) {
                    moreBackListener.onFinish("ok");
                }
                return;
            }

            if (nextPage <= mNowPage) {
                nextPage = mNowPage + 1;
            }
            Log.d(TAG, "loadMoreActivitiesFromServer: nextPage:" + nextPage + " bottom:" + mBeGotToBottom);
        }
        if (mActMgr != null) {
            final HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();
            pageInfo.put("nowPage", nextPage);
            pageInfo.put("pageSize", pageSize);

            // The progress dialog is skipped while the pull spinner is showing.
            if (!swipeContainer.isRefreshing()) {
                MsgUtil.showProgress("努力加载中...", mProgress);
            }
            final int filterSeq = mFilterSeq;
            mActMgr.syncPubActsToLocal(userId, false, filterInfo, pageInfo, new WEACallbackListener() {
                @Override
                public void onFinish(final Object response) {
                    Log.d(TAG, "onFinish: syncPubActsToLocal");
                    if (!swipeContainer.isRefreshing()) {
                        MsgUtil.stopProgress(mProgress);
                    }
                    if (swipeContainer != null) {
                        terminateRefreshing(swipeContainer);
                    }
                    // A reply to an earlier filter is dropped; only the latest filter fills the list.
                    if (filterSeq != mFilterSeq) return;

                    // Only the first reply accepted after a filter change clears the old rows.
                    if (mbFilterChanged) {
                        if (mDataList!= null  && !mDataList.isEmpty()) {
                            mDataList.clear();
                            if (mQueryActList != null) {
                                mQueryActList.clear();
                            }
                            if (mAdapter != null) {
                                mAdapter.setDataList(mDataList);
                            }
                        }
                        mbFilterChanged = false;
                    }

                    // A String reply of "ok" means no data. An empty list then shows the empty
                    // view, and when paging, the bottom is marked. Any String reply reports "ok"
                    // to the listener.
                    if (response instanceof String) {
                        String retVal = "ok";
                        if (response.equals(retVal)) {
                            if (mDataList == null  ||  mDataList.size() == 0) {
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
                        if (mWorkHandler == null) {
                            return;
                        }
                        // The reply is merged on the main thread, where the adapter and the bottom
                        // hint read mDataList.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Checked again on mHandler's thread, because a newer filter may
                                // have started between the reply and this run.
                                if (filterSeq != mFilterSeq) return;
                                ResultPageRetCode retCode = (ResultPageRetCode) response;
                                WEAPageInfo pageInfo = retCode.getPage();
                                // Page info from a bRefresh reply is ignored, so returning from
                                // the detail screen does not move paging.
                                if (!bRefresh  &&  pageInfo != null) {
                                    mBeGotToBottom = pageInfo.isLastPage();
                                    mNowPage = pageInfo.getCurrentPage();
                                }

                                Object retObj = retCode.getObject();
                                if (retObj != null && retObj instanceof List) {
                                    if (mRepeatActIds == null) {
                                        mRepeatActIds = new ArrayList<Long>();
                                    } else {
                                        mRepeatActIds.clear();;
                                    }
                                    List<ActActivityBean> actList = (List<ActActivityBean>) retObj;
                                    List<WEAActItemDataModel> tempDataList = WEAActivityHelper.getInstance().fillDataList(actList, false, true);
                                    // Each new row replaces an old row with the same activity id,
                                    // and that id is recorded so the matching bean is replaced
                                    // below; nulls such as the placeholder are skipped. Each
                                    // removal inside the for-each loop is followed at once by
                                    // break, so iteration does not go on over the changed list.
                                    if(mDataList != null  &&  mDataList.size() > 0  &&  tempDataList != null  &&  !tempDataList.isEmpty()) {
                                        for (WEAActItemDataModel item : tempDataList) {
                                            if (item == null) {
                                                continue;
                                            }
                                            long actItemId = item.getActivityId();
                                            for (WEAActItemDataModel item2 : mDataList) {
                                                if (item2 == null) {
                                                    continue;
                                                }
                                                if (actItemId == item2.getActivityId()) {
                                                    mRepeatActIds.add(actItemId);
                                                    mDataList.remove(item2);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    if(mDataList != null  && tempDataList != null  &&  !tempDataList.isEmpty()) {
                                        // 要先清空最后一个进度条的元素，否则下一次加载源会搞错进行下一页加载
                                        removeProgressBarInListView();
                                        mDataList.addAll(tempDataList);

                                        // The rows are re-sorted as a whole, so new rows may land
                                        // anywhere rather than only at the end; this is why clicks
                                        // map rows to beans by id and not by position.
                                        mDataList = WEAActivityHelper.getInstance().multiSortActItemsV2(mDataList);

                                        if (mHandler  != null) {
                                            // Shown in a further post after the merge finishes.
                                            // The bottom sentinel is removed and re-added so that
                                            // exactly one sits at the end.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(mDataList  != null  && !mDataList.isEmpty()) {
                                                        showOrHideEmptyView(false);

                                                        if (mBeGotToBottom) {
                                                            removeBottomHintData();
                                                            addBottomHintData();
                                                        }
                                                        mAdapter.setDataList(mDataList);

                                                        // After a return from the detail screen, the list
                                                        // scrolls to that activity (row 0 when it is not
                                                        // found) and the target is cleared. Otherwise it
                                                        // scrolls to startPos, which when paging is the
                                                        // former placeholder index.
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
                                        // Item clicks look beans up here by the clicked row's
                                        // activity id through getQueryActItem.
                                        if (mQueryActList != null) {
                                            // 如果服务器获取的数据跟本地历史数据重复，需要替换旧内容
                                            if(mRepeatActIds != null  &&  !mRepeatActIds.isEmpty()) {
                                                // Drops the old bean for each repeated id before the
                                                // reply's beans are added, so each id maps to its
                                                // newest bean.
                                                for (long l : mRepeatActIds) {
                                                    long actId = l;
                                                    for (ActActivityBean bean : mQueryActList) {
                                                        if (bean == null) {
                                                            continue;
                                                        }
                                                        if (bean.getEntityId() == actId) {
                                                            mQueryActList.remove(bean);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            mQueryActList.addAll(actList);
                                        }
                                    }
                                }

                                // Reports "ok" even when nothing was merged, so the load-more
                                // listener can check for a leftover placeholder.
                                if (moreBackListener != null) {
                                    moreBackListener.onFinish("ok");
                                }
                            }
                        });
                    }
                    if (mFirstLoad || bRefresh) {
                        if (mFirstLoad) {
                            mFirstLoad = false;
                        }
                    }
                }

                // Stops the progress dialog and the spinner, and reports "ok" so that a pending
                // load-more can drop its placeholder; the rows and paging stay as they were.
                @Override
                public void onError(VolleyError error) {
                    Log.e(TAG, "onError: " + error.getMessage());
                    if (!swipeContainer.isRefreshing()) {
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

    }

    /**
     * Only a null in the last position is removed; nulls elsewhere are left in place.
     */
    public void removeProgressBarInListView() {
        if (mDataList != null  &&  !mDataList.isEmpty()) {
            if (mDataList.get(mDataList.size()-1) == null) {
                mDataList.remove(mDataList.size()-1);
            }
        }
    }

    /**
     * Stops the pull spinner and clears its drawing cache and animation; a null layout is ignored.
     */
    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        if(swipeContainer != null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    /**
     * The empty text replaces the whole pull-to-refresh container, so pulling is not possible
     * while it shows; the container returns when a merge leaves rows.
     */
    private void showOrHideEmptyView(boolean show) {
        if (show) {
            if (swipeContainer != null) {
                swipeContainer.setVisibility(View.GONE);
            }
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (swipeContainer != null) {
                swipeContainer.setVisibility(View.VISIBLE);
            }
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Linear search by activity id; returns 0 when the id is not positive, the list is empty, or
     * no row matches.
     */
    private int getPosFromDataListWithActId(long actId) {
        if (actId <= 0) {
            return 0;
        }

        if (mDataList == null  || mDataList.size() == 0) {
            return 0;
        }

        int ret = 0;
        int count = mDataList.size();
        for (int i = 0; i < count; i++) {
            WEAActItemDataModel model = mDataList.get(i);
            if(model.getActivityId() == actId) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    /**
     * The bean is found by the activity id of the row at that position, since the rows are sorted
     * and the beans are not. Positions past the rows, or rows without a bean, give null, so the
     * click is ignored.
     */
    private ActActivityBean getQueryActItem(long position) {
        if (mDataList == null || position < 0 || position >= mDataList.size()) return null;
        WEAActItemDataModel model = mDataList.get((int) position);
        if (model == null) return null;
        for (ActActivityBean bean : mQueryActList) {
            if (bean != null && bean.getEntityId() == model.getActivityId()) return bean;
        }
        return null;
    }


    /**
     * Opens the image viewer for the tapped image only; index must be within imgUrls.
     */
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
     * Looks up the tapped row's creator and the creator's friend status with the current user,
     * then opens the user card. Statuses 0, 2 and 3 are shifted by 11, to 11, 13 and 14, before
     * being passed on; other statuses pass unchanged.
     */
    @Override
    public void onNickNameClick(int position) {
        WEAActItemDataModel model = mAdapter.getItem(position);
        // 点击昵称，弹出联系人窗口展示
        if (mProgress == null) {
            mProgress = new ProgressDialog(thisActivity);
        }

        long creator = model.getCreator();
        byte statusAsFriend = WEAUserHelper.getInstance().isUserFriendByUserId(gCurrUserId, creator);
        if (statusAsFriend == 0 || statusAsFriend == 2 || statusAsFriend == 3) {
            statusAsFriend += 11;
        }
        WEAUserHelper.getInstance().showUserInfoDetail(thisActivity, "" + creator, statusAsFriend, mProgress);
    }

    /**
     * Opens the detail screen for the bean behind the tapped row with request code 8, which
     * onActivityResult uses to refresh and scroll back. A placeholder row finds no bean, so
     * nothing happens.
     */
    @Override
    public void onRecyclerItemClick(int position) {
        Log.d(TAG, "onItemClick: pos:" + position);
        ActActivityBean bean = getQueryActItem(position);
        if (bean != null) {
            long entityId = bean.getEntityId();
            Intent intent = new Intent();
            intent.setClass(thisActivity, WEADetailActActivity.class);
            intent.putExtra("entityId", entityId);
            intent.putExtra("fromSrc", "pubActBody");

            //传递常用的基本信息
            ActBasicInfoBean infoBean = new ActBasicInfoBean(bean);
            Bundle bundle = new Bundle();
            bundle.putParcelable("ActBasicInfo", infoBean);
            intent.putExtras(bundle);
            startActivityForResult(intent, 8);
        }
    }

    @Override
    public void onSharedClick(int position) {
    }

    /**
     * index picks the action: 0 likes, 1 lists who liked, and 2 or 3 open the message board. Draft
     * rows are ignored. For a like, the local count changes either way: addLikeNum gets false on
     * success and true on error, and the row is then redrawn on mHandler's thread. position is
     * read again inside the callbacks, so it refers to whatever row sits there when the reply
     * arrives.
     */
    @Override
    public void onLikeOrMsgsClick(int index, int position) {
        WEAActItemDataModel model = mAdapter.getItem(position);
        if(model == null ||  model.isBeDraft()) {
            return;
        }
        long actId = model.getActivityId();
        switch (index) {
            case 0:
                // 点赞
                mActMgr.checkMyLikesOfAct(actId, gCurrUserId, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        WEAActivityHelper.getInstance().addLikeNum((WEABaseActItemDataModel) mAdapter.getItem(position), gCurrUserId, false);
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
                // 显示谁给赞过
                if(model.getLikesNum() == 0) {
                    MsgUtil.showToast(thisActivity, "还没有收到点赞哦");
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("entityId", actId);
                intent.putExtra("isLikes", true);
                intent.putExtra("beDraft", model.isBeDraft());

                intent.setClass(thisActivity, WEAShowInviteesActivity.class);
                startActivityForResult(intent, 10);

                break;
            case 2:
            case 3:
                // 留言
                openMsgBoardView(position);
                break;
        }
    }

    /**
     * Opens the message board for the row's activity with request code 9, which onActivityResult
     * does not act on.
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

    @Subscribe
    public void onWEAAreaSwitchEvent(WEAAreaBusEvent event) {
        if (event != null) {
            mbCitySwitched = true;
            if (isMenuVisible() && mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        prepareCity();
                        loadDataForChannel();
                    }
                });
            }
        }
    }

    /**
     * Only OK results with request code 8 act. The returned entityId is kept as the row to scroll
     * to, and needRefreshing is set, so refreshData merges page 1 with bRefresh true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MainActivity context = thisActivity;
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if (requestCode == 8) {
            Log.d(TAG, "onActivityResult: ");
            // 从详情页面回来，记录要滚动到的活动并刷新
            mActIdToScroll = data.getLongExtra("entityId", 0l);
            needRefreshing = true;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData();
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Appends the sentinel row that marks the end of the list; activity id 0 is what
     * removeBottomHintData looks for. Nothing is added to an empty list.
     */
    private void addBottomHintData() {
        if (mDataList == null  ||  mDataList.size() == 0) {
            return;
        }

        WEAActItemDataModel btmModel = new WEAActItemDataModel();
        btmModel.setActivityId(0);
        btmModel.setTitle("bottom");
        mDataList.add(btmModel);
    }

    /**
     * Removes the first row with activity id 0, skipping nulls; at most one row is removed per
     * call.
     */
    private void removeBottomHintData() {
        if (mDataList == null  ||  mDataList.size() == 0) {
            return;
        }

        for (WEAActItemDataModel btmModel : mDataList) {
            if (btmModel == null){
                continue;
            }
            if(btmModel.getActivityId() == 0) {
                mDataList.remove(btmModel);
                break;
            }
        }
    }
}
