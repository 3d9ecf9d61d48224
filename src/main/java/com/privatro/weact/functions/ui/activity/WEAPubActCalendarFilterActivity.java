/*
 * Shows a month calendar above a list of public activities and loads the activities for the day
 * the user picks. onCreate reads filter values from the launching intent into mFilterInfo, builds
 * the views and starts two loads. checkIfHasItemsOfMonth asks the server which days of the visible
 * month have activities and marks them with a red decorator, while refreshActivitiesFromServer
 * fetches the first page for the selected day. Replies from loadMoreActivitiesFromServer are
 * converted on a private HandlerThread and merged into mDataList and mQueryActList on the main
 * thread, and a sequence number drops replies for days that are no longer selected. Scrolling the
 * list collapses the calendar to week mode or expands it to month mode.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.ResultPageRetCode;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.framework.adapter.WEAPubActItemsRecyclerAdapter;
import com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.ActBasicInfoBean;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.decorators.CalEventDecorator;
import com.privatro.weact.functions.decorators.OneDayDecorator;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.SimpleDetector;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WEAPubActCalendarFilterActivity extends BaseActionBarActivity
        implements OnRecyclerAdapterClickListenerInf, OnDateSelectedListener, OnMonthChangedListener {
    private static final String TAG = WEAPubActCalendarFilterActivity.class.getSimpleName();
    private static int jumpMonth = 0;
    private static int jumpYear = 0;

    /**
     * Read from WEAContext in onCreate and sent with like checks, month tag queries and friend
     * lookups; page loads read their own copy under the "CurrUserId" key.
     */
    private long                                mCurrUserId;
    private MaterialCalendarView                mCalendarView;
    private WrapperRecyclerView                  mActListRCV;
    // empty view shown when the list has no items
    private TextView                            tvEmptyView;
    /**
     * Rows the adapter shows, shared with it by reference; a trailing null entry marks a progress
     * placeholder that removeProgressBarInListView strips.
     */
    private List<WEAActItemDataModel> mDataList;
    private List<ActActivityBean>               mQueryActList; // repeat items are removed when new ones are merged.
    private WEAPubActItemsRecyclerAdapter    mAdapter;
    /**
     * Selected day as yyyy-MM-dd, or "No Selection" when the calendar has none; copied into
     * mFilterInfo as ThatDayId before each load.
     */
    private String                              mThatDaySelectedStr;
    private final DateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Last page number the server reported for the current filter; reset to 0 when the day changes
     * so paging starts over.
     */
    protected int  mNowPage;
    /**
     * Set from the server's last-page flag; once true, further non-refresh loads return at once
     * without a request.
     */
    protected boolean  mBeGotToBottom;
    protected ProgressDialog mProgress;
    /**
     * Background thread whose handler turns server beans into list models so that work stays off
     * the main thread; quit in onDestroy.
     */
    private HandlerThread       mWorkThread;
    private Handler             mWorkHandler;
    private Handler             mHandler;

    private SimpleDetector gestureDetector = null;
    private OneDayDecorator oneDayDecorator = null;
    /**
     * 1 by default, taken from the "entityValue" extra; only 3 makes onCreate copy the filter
     * extras and makes item clicks open details from mQueryActList.
     */
    private int             mSrcType = 1;
    /**
     * Request parameters for both server calls (operation type, city, district, type, day,
     * coordinates), keyed by the names the intent extras use.
     */
    private HashMap<String, String> mFilterInfo;
    /**
     * True when the next reply must replace rather than extend the list; it also decides whether
     * the blocking progress dialog is shown and stopped.
     */
    private boolean         mbFilterChanged;
    /**
     * Incremented on each date selection and captured by every load; volatile so a reply handled
     * on another thread reads the latest value when it compares.
     */
    private volatile int    mFilterSeq;
    private boolean needRefreshing = false;
    /**
     * Reused scratch list of ids that a merge found already present, used to drop the matching
     * beans from mQueryActList as well.
     */
    private List<Long> mRepeatActIds = null;
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String mCurrDateStr = "";

    /**
     * Splits today's yyyy-MM-dd string into integer year, month and day; it runs at field
     * initialisation, so mCurrDateStr is ready before onCreate uses it as the first selected day.
     */
    public WEAPubActCalendarFilterActivity(){
        Date  currentDate = new Date();
        mCurrDateStr = mSimpleDateFormat.format(currentDate);
        year_c = Integer.parseInt(mCurrDateStr.split("-")[0]);
        month_c = Integer.parseInt(mCurrDateStr.split("-")[1]);
        day_c = Integer.parseInt(mCurrDateStr.split("-")[2]);
    }

    protected ActivityMgrIntf actMgr;
    private float currentLoction = 1;
    private float selectLoction = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cal_calendar);
        mCurrUserId = WEAContext.getInstance().getCurrentUserId();

        // The map is emptied on every create so values from an earlier launch cannot leak into the
        // new request.
        if (mFilterInfo == null){
            mFilterInfo = new HashMap<>(0);
        } else {
            mFilterInfo.clear();
        }
        Intent intent = getIntent();
        if (intent != null){
            mSrcType = intent.getIntExtra("entityValue", 1);
            // Only type 3 fills the filter from the extras; for other types PubOperType is never
            // set and refreshActivitiesFromServer returns without loading.
            if(mSrcType == 3){
                Bundle bundle = intent.getExtras();
                mFilterInfo.put("PubOperType",bundle.getString("PubOperType"));
                mFilterInfo.put("CityName",bundle.getString("CityName"));
                mFilterInfo.put("DistrictName",bundle.getString("DistrictName"));
                mFilterInfo.put("PubActType",bundle.getString("PubActType"));
                mFilterInfo.put("ThatDayId",bundle.getString("ThatDayId"));
                mFilterInfo.put("Latitude",bundle.getString("Latitude"));
                mFilterInfo.put("Longitude",bundle.getString("Longitude"));
            }
        }
        // Forces the first reply to replace the list and to show the progress dialog.
        mbFilterChanged = true;

        mBeGotToBottom = false;
        mNowPage = 0;

        // The worker thread must be running before the first load, because the reply handler posts
        // to mWorkHandler and stops when it is null.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mProgress = new ProgressDialog(this);

        // Created before initView, since the adapter is built on this same list instance and later
        // merges only notify it.
        mDataList = new ArrayList<>();
        //Share all the item's detail info.
        mQueryActList = new ArrayList<>();

        if (actMgr == null){
            actMgr = new ActivityMgrImpl();
        }
        if (mHandler == null){
            mHandler = new Handler();
        }
        oneDayDecorator = new OneDayDecorator(this);

        // initView creates gestureDetector and the list view, which initListener needs, so the
        // order of these two calls matters.
        initView();

        mThatDaySelectedStr = mCurrDateStr;

        initListener();
        String month = getYYYYMMOfDate(Calendar.getInstance().getTime());
        getSupportActionBar().setTitle(month);

        // Marks the days of the current month first, then stores today as ThatDayId so the first
        // page request has a day to filter on.
        checkIfHasItemsOfMonth(mThatDaySelectedStr);
        mFilterInfo.put("ThatDayId",mThatDaySelectedStr);
        refreshActivitiesFromServer(false);
    }

    private void initView() {
        //Finding views and setup the RecycleView
        mCalendarView = (MaterialCalendarView) findViewById(R.id.calendar_view);

        mActListRCV = (WrapperRecyclerView) findViewById(R.id.mine_cal_recycler_view);
        tvEmptyView = (TextView) findViewById(R.id.empty_view);

        // The list is a wrapper view that can swap in an empty view; setup runs only once because
        // mAdapter is built only while it is null.
        mActListRCV.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mActListRCV.setLayoutManager(mLayoutManager);

        if (mAdapter == null) {
            mAdapter = new WEAPubActItemsRecyclerAdapter(this, mDataList, new WeakReference<>(mActListRCV), this);
            mActListRCV.setAdapter(mAdapter);
            mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(this, false));
        }

        //Below is for the calendar view
        gestureDetector = new CalendarCollapseOnScroll(this);
        mCalendarView.setTopbarVisible(false);

        mCalendarView.setDynamicHeightEnabled(true);

        // Each of the seven day columns gets an equal share of the screen and a height of three
        // quarters of that; for a 1080 px screen that is 154 px wide and (int)115.5 = 115 px tall.
        // A non-positive width keeps the library defaults.
        int screenW = FrameworkUtil.getScreenWidthPx(this);
        if (screenW > 0 && mCalendarView != null){
            int width = screenW / 7;
            int height = (int) (width * 0.75);
            Log.d(TAG, "initView: screenw:" + screenW + " w:" + width + " h:" + height);

            mCalendarView.setTileSize(ViewGroup.LayoutParams.MATCH_PARENT);
            mCalendarView.setTileWidth(width);
            mCalendarView.setTileHeight(height);
        }

        mCalendarView.setHeaderTextAppearance(R.style.TextAppearance_AppCompat_Large);
        mCalendarView.setDateTextAppearance(R.style.TextAppearance_AppCompat_Medium);
        mCalendarView.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Medium);

        mCalendarView.setOnDateChangedListener(this);
        mCalendarView.setOnMonthChangedListener(this);

        // The selectable range runs from one year before now to one year after; cal is reset to
        // now between the two additions so the maximum is not computed from the minimum.
        Calendar cal = Calendar.getInstance();
        Date mNowTime = cal.getTime();
        cal.add(Calendar.YEAR, -1);
        Date mMinTime = cal.getTime();
        cal.setTime(mNowTime);
        cal.add(Calendar.YEAR, +1);
        Date mMaxTime = cal.getTime();

        mCalendarView.state().edit()
                .setMinimumDate(CalendarDay.from( mMinTime ))
                .setMaximumDate(CalendarDay.from( mMaxTime ))
                .commit();

        mCalendarView.addDecorators(oneDayDecorator);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Set by onActivityResult when the detail screen returns OK; here it is only cleared.
        if(needRefreshing){
            needRefreshing = false;
       }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    private void initListener() {
        // onTouch returns false so the list still handles the event and scrolls normally after the
        // detector has seen it.
        mActListRCV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouch(view, motionEvent);
                return false;
            }
        });
    }

    /**
     * Toggles between the list and tvEmptyView; tvEmptyView is null-checked because the layout may
     * lack it, while mActListRCV is assumed present.
     */
    private void showOrHideEmptyView(boolean show){
        Log.d(TAG, "showOrHideEmptyView: show:" + show);
        if (show) {
            mActListRCV.setVisibility(View.GONE);
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            mActListRCV.setVisibility(View.VISIBLE);
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Nulling mWorkHandler makes a reply that arrives after destruction find no handler and
        // return without posting work.
        if (mWorkThread != null){
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
        oneDayDecorator = null;
        // Dropping the lists makes later main-thread merges skip their list updates, since each
        // one null-checks them.
        mQueryActList = null;
        mDataList = null;
    }

    @Override
    public void onBrowseImages(List<String> imgUrlsList, int pos) {
        Intent intent = new Intent(this, WEAShowDetailImageActivity.class);
        intent.putExtra("bSave", true);
        intent.putExtra("bShowCaption", false);
        intent.putExtra("caption", "");
        intent.putExtra("imgUrl", imgUrlsList.get(pos));
        startActivity(intent);
    }

    /**
     * user clicked the Nickname View, open the profile detail view.
     * */
    @Override
    public void onNickNameClick(int pos) {
        if (mAdapter == null) {
            return;
        }
        // The friend status of the row's creator is looked up locally and passed along with the
        // shared progress dialog, which is created here if needed.
        WEAActItemDataModel item = mAdapter.getItem(pos);
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
        }

        long userId;
        userId = item.getCreator();

        byte isAdded = WEAUserHelper.getInstance().isUserFriendByUserId(mCurrUserId, userId);
        WEAUserHelper.getInstance().showUserInfoDetail(this, userId+"", isAdded, mProgress);
    }

    /**
     * With source 1 the id comes from the adapter's data list and the result comes back through
     * request code 8; with source 3 the bean at the same position in mQueryActList is wrapped in a
     * Parcelable ActBasicInfoBean, so the detail screen has its basic info, and no result is
     * awaited. Other source types do nothing.
     */
    @Override
    public void onRecyclerItemClick(int pos) {
        Log.d(TAG, "onRecyclerItemClick: pos:" + pos);
        if(mSrcType == 1){
            long entityId = getObjectIdFromDataList(pos);

            Intent intent = new Intent();
            intent.setClass(this, WEADetailActActivity.class);
            intent.putExtra("entityId", entityId);
            startActivityForResult(intent, 8);
        } else if(mSrcType == 3) {
            ActActivityBean bean = getQueryActItem(pos);
            if(bean != null){
                long act_id = bean.getEntityId();
                Intent intent = new Intent();
                intent.setClass(this, WEADetailActActivity.class);
                intent.putExtra("entityId", act_id);
                intent.putExtra("fromSrc", "pubActBody");
                ActBasicInfoBean actInfo = new ActBasicInfoBean(bean);
                Bundle bundle = new Bundle();
                bundle.putParcelable("ActBasicInfo",actInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        }
    }

    @Override
    public void onSharedClick(int pos) {

    }

    @Override
    public void onLikeOrMsgsClick(int type, int pos) {
        // Drafts and missing rows ignore every click type.
        final WEAActItemDataModel item = mAdapter.getItem(pos);
        if (item == null || item.isBeDraft()) {
            return;
        }

        final long entityId = item.getActivityId();
        switch (type) {
            // Type 0 asks the server about the user's like; the count is adjusted with false on
            // success and true on failure, then the row is redrawn on the main thread because the
            // callback thread is not guaranteed.
            case 0:
                actMgr.checkMyLikesOfAct(entityId, mCurrUserId, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object object) {
                        WEAActivityHelper.getInstance().addLikeNum(mAdapter.getItem(pos), mCurrUserId, false);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(pos);
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {
                        WEAActivityHelper.getInstance().addLikeNum(mAdapter.getItem(pos), mCurrUserId, true);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(pos);
                            }
                        });
                    }
                });
                break;
            // Type 1 lists who liked the activity, but only when the count is above zero;
            // otherwise a toast is shown and nothing opens.
            case 1:
                int likeNums = item.getLikesNum();
                if (likeNums == 0) {
                    MsgUtil.showToast(this, "还没有收到点赞哦");
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("entityId", entityId);
                intent.putExtra("isLikes", true);
                intent.putExtra("beDraft", item.isBeDraft());
                intent.setClass(this, WEAShowInviteesActivity.class);

                startActivityForResult(intent, 10);
                break;
            // Types 2 and 3 both open the message board; any other type does nothing.
            case 2:
            case 3:
                openMsgBoardView(pos);
                break;
        }

    }

    /**
     * Opens the board for the row's activity under request code 9, which onActivityResult does not
     * handle.
     */
    private void openMsgBoardView(int pos) {
        WEAActItemDataModel item = mAdapter.getItem(pos);
        if (item == null){
            return;
        }
        long entityId = item.getActivityId();

        Intent intent = new Intent();
        intent.putExtra("entityId", entityId);
        intent.setClass(this, PubActMsgBoardActivity.class);

        startActivityForResult(intent, 9);
    }

    @Override
    public void onRemoveItemClick(int pos) {
        // Do nothing, because of the pub act list no "remove" click
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        mThatDaySelectedStr = getSelectedDatesString();
        Log.d(TAG, "onDateSelected: thatDay:" + mThatDaySelectedStr);
        mFilterSeq++;
        mbFilterChanged = true;
        mNowPage = 0;
        mBeGotToBottom = false;
        mFilterInfo.put("ThatDayId",mThatDaySelectedStr);
        refreshActivitiesFromServer(false);
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        String month = getYYYYMMOfDate(date.getDate());
        getSupportActionBar().setTitle(month);
        checkIfHasItemsOfMonth(mSimpleDateFormat.format(date.getDate()));
    }

    /**
     * Formats the date as a year-month label for the action bar; the return in finally means a
     * formatting exception is logged and the empty initial string is returned instead, and a null
     * date also gives "".
     */
    public String getYYYYMMOfDate(Date thatDay) {
        if (thatDay == null){
            return "";
        }

        String month = "";
        try {
            month = DateUtil.dateToString(thatDay, "yyyy年MM月");
        } catch (ParseException e) {
            Log.e(TAG, "onMonthChanged: invalid format, " + e.getMessage());
            e.printStackTrace();
        } catch (PropertyErrorException e) {
            Log.e(TAG, "onMonthChanged: invalid format, " + e.getMessage());
            e.printStackTrace();
        } finally{
            return month;
        }
    }

    /**
     * Returns "No Selection" rather than null when nothing is selected, so the filter map always
     * gets a string for ThatDayId.
     */
    private String getSelectedDatesString() {
        CalendarDay date = mCalendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return mSimpleDateFormat.format(date.getDate());
    }

    /**
     * Maps list scroll gestures to calendar modes: scrolling up shrinks the calendar to one week
     * row and scrolling down restores the full month.
     */
    class CalendarCollapseOnScroll extends SimpleDetector {
        public CalendarCollapseOnScroll(Context context) {
            super(context);
        }

        @Override
        public void onScrollDown() {
            onSetMonthMode();
        }

        @Override
        public void onScrollUp() {
            onSetWeekMode();
        }
    }

    public void onSetWeekMode() {
        Log.d(TAG, "onSetWeekMode: ");
        // Commits a new state only when the mode differs, so repeated scroll events do not rebuild
        // the calendar each time.
        if (mCalendarView.state().calendarMode.compareTo(CalendarMode.WEEKS) != 0) {
            mCalendarView.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit();
        }
    }

    public void onSetMonthMode() {
        Log.d(TAG, "onSetMonthMode: ");
        if (mCalendarView.state().calendarMode.compareTo(CalendarMode.MONTHS) != 0) {
            mCalendarView.state().edit().setCalendarDisplayMode(CalendarMode.MONTHS).commit();
        }


    }

    /**
     * An empty day string is skipped. If the string cannot be parsed, currDate stays null and the
     * task falls back to the current date.
     */
    public void checkIfHasItemsOfMonth(String thatDay) {
        Log.d(TAG, "checkIfHasItemsOfMonth: " + thatDay);
        if (TextUtils.isEmpty(thatDay)){
            return;
        }
        ApiSimulator mApiSimulator = new ApiSimulator();
        try {
            mApiSimulator.setCurrDate(mSimpleDateFormat.parse(thatDay));
        } catch (ParseException e) {
            Log.e(TAG, "onCreate: invalid thatDaySelectedStr format," + thatDay);
            e.printStackTrace();
        }

        // Each call runs on the shared AsyncTask thread pool, so checks for several months can run
        // side by side.
        mApiSimulator.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Asks the server which days of one month carry activities and adds a red CalEventDecorator
     * for those days.
     */
    private class ApiSimulator extends AsyncTask<Void,Void,List<CalendarDay>> {
        private Date currDate;

        public void setCurrDate(Date currDate){
            this.currDate = currDate;
        }

        @Override
        protected List<CalendarDay> doInBackground(Void... voids) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Calendar calendar = Calendar.getInstance();
            if (currDate == null){
                currDate = Calendar.getInstance().getTime();
            }

            calendar.setTime(DateUtil.getFirstDayOfMonthOfDate(currDate));

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String monthTimeStart = dateFormat.format(DateUtil.getFirstDayOfMonthOfDate(currDate));
            String monthTimeEnd = dateFormat.format(DateUtil.getLastDayOfMonthOfDate(currDate));

            // The reply is handled in the callback: with retCode 0 and a non-empty map, each key
            // is parsed as yyyy-MM-dd into a CalendarDay. A parse failure ends the loop, but the
            // days collected so far are still decorated. Error replies are ignored, so the month
            // simply stays unmarked.
            actMgr.syncPubActTagWithDurtaion(mCurrUserId, mFilterInfo, monthTimeStart, monthTimeEnd, new
                    WEACallbackListener(){

                @Override
                public void onFinish(Object object) {
                    if (object instanceof ResultRetCode) {
                        ResultRetCode result = (ResultRetCode) object;
                        int retCode = result.getRetCode();

                        Object obj = result.getObj();
                        if (retCode == 0) {
                            if(obj != null && obj instanceof Map){
                                Map<String,Integer> tagsMap = (Map<String,Integer>)obj;
                                if (!tagsMap.isEmpty()){
                                    ArrayList<CalendarDay> dates = new ArrayList<>();
                                    try {
                                        for(Object thatDay : tagsMap.keySet()){
                                            CalendarDay day = CalendarDay.from(mSimpleDateFormat.parse
                                                    (thatDay.toString()));
                                            dates.add(day);
                                        }

                                    } catch (ParseException e) {
                                        Log.d(TAG, "onFinish: invalid date format," + e.getMessage());
                                        e.printStackTrace();
                                    }

                                    mCalendarView.addDecorator(new CalEventDecorator(Color.RED, dates));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(List<CalendarDay> dates) {
            super.onPostExecute(dates);
            if(isFinishing()){
                return;
            }


            if (dates != null) {
                mCalendarView.addDecorator(new CalEventDecorator(Color.RED, dates));
            }
        }
    }


    //Load the first page of activities matching the filter from server
    public void refreshActivitiesFromServer(boolean bRefresh) {
        if (mFilterInfo == null || mFilterInfo.isEmpty()) {
            return;
        }

        int operType;
        String ONE_PAGE_SIZE = "10";
        String temp  = mFilterInfo.get("PubOperType");
        if (!TextUtils.isEmpty(temp)){
            operType = Integer.valueOf(temp);
            ONE_PAGE_SIZE = "15";
        } else{
            return;
        }

        loadMoreActivitiesFromServer(bRefresh, 0, Integer.valueOf(ONE_PAGE_SIZE), operType, null);
    }

    /**
     * Sync some activitys from server, and this operation support by the page index
     *
     * @param bRefresh        It will sync latest items when user pull to refresh, otherwise
     *                        means the user reach to the bottom then need sync more items.
     * @param startPos         The offset of all the activities, to calculate the index of start page.
     * @param pageSize        One page include how many activites needed by the server.
     * @param moreBackListener is notified when the loading finishes, may be null.
     */
    public synchronized void loadMoreActivitiesFromServer(final boolean bRefresh, int startPos, int pageSize, int operType,
                                                          final WEACallbackListener moreBackListener) {
        Log.d(TAG, "loadMoreActivitiesFromServer: start:" + startPos + " size:" + pageSize + " operType:" + operType);
        long currUserId = WEAContext.getInstance().readLong("CurrUserId");

        // A refresh always asks for page 1. Otherwise the page is derived from the offset: with
        // pageSize 15, startPos 0 gives (1/15)+1 = 1 and startPos 14 gives (15/15)+1 = 2. If that
        // is not past mNowPage, the request moves to mNowPage + 1.
        int nextPage = 1;
        if (!bRefresh){
            nextPage = ((startPos+1)/pageSize) + 1;
            if (mBeGotToBottom){
                Log.d(TAG, "loadMoreActivitiesFromServer: got to the bottom");
                if (moreBackListener != null){
                    moreBackListener.onFinish("ok");
                }

                return;
            }

            if (nextPage <= mNowPage){
                nextPage = mNowPage + 1;
            }
            Log.d(TAG, "loadMoreActivitiesFromServer: nextPage:" + nextPage + " bottom:" + mBeGotToBottom);
        }

        // The page number and size travel in their own map alongside the filter map.
        HashMap<String, Integer> pageInfo = new HashMap<>();
        pageInfo.put("nowPage", nextPage);
        pageInfo.put("pageSize", pageSize);

        if (bRefresh || mbFilterChanged){
            MsgUtil.showProgress("努力加载数据...", mProgress);
        }
        // Captured at call time so the reply can be compared with the sequence current when it
        // arrives.
        final int filterSeq = mFilterSeq;
        actMgr.syncPubActsToLocal(currUserId, false, mFilterInfo, pageInfo, new WEACallbackListener() {
            @Override
            public void onFinish(Object object) {
                Log.d(TAG, "onFinish: syncPubActsToLocal");
                // A reply to an earlier day is dropped; only the latest day fills the list.
                if (filterSeq != mFilterSeq) {
                    if (moreBackListener != null) {
                        moreBackListener.onFinish("ok");
                    }
                    return;
                }
                // This check must come before mbFilterChanged is cleared below, or the dialog
                // shown for a filter change would never be stopped.
                if (bRefresh || mbFilterChanged){
                    MsgUtil.stopProgress(mProgress);
                }

                if (!bRefresh && mHandler != null) {
                    removeProgressBarInListView();
                }

                // The old day's rows are cleared, together with the matching beans, only when
                // there are some; either way the flag is cleared so later pages of the same day
                // append.
                if (mbFilterChanged){
                    if (mDataList != null && !mDataList.isEmpty()){
                        mDataList.clear();
                        if (mQueryActList != null){
                            mQueryActList.clear();
                        }

                        if (mAdapter != null){
                            mAdapter.setDataList(mDataList);
                        }
                    }

                    mbFilterChanged = false;
                }

                // A plain "ok" string carries no rows, so the only visible effect is the empty
                // view when the list has nothing.
                if (object instanceof String) {
                    String opResult = (String) object;
                    if (opResult.equals("ok")) {
                        if(mDataList == null || mDataList.size()==0) {
                            showOrHideEmptyView(true);
                        }
                    }
                    if (moreBackListener != null) {
                        moreBackListener.onFinish("ok");
                    }
                } else if (object instanceof ResultPageRetCode) {
                    final Handler workHandler = mWorkHandler;
                    if (workHandler == null) {
                        return;
                    }
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ResultPageRetCode result = (ResultPageRetCode)object;
                            WEAPageInfo retPage = result.getPage();
                            if (!bRefresh && retPage != null){
                                synchronized (WEAPubActCalendarFilterActivity.this) {
                                    mBeGotToBottom = retPage.isLastPage();
                                    mNowPage = retPage.getCurrentPage();
                                }
                                Log.d(TAG, "parseResponse, currPage:" + retPage.getCurrentPage()
                                        + " total:" + retPage.gettotalCount() + " currPageSize:" + retPage.getNowPagesize());
                                Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);
                            }

                            Object retObject = result.getObject();
                            if (retObject != null && retObject instanceof List) {
                                List<ActActivityBean> actList = (List<ActActivityBean>) retObject;

                                final List<WEAActItemDataModel> tempDataList =
                                        WEAActivityHelper.getInstance().fillDataList(actList, false, true);

                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again on the main thread, because the day
                                            // may have changed while the worker was converting
                                            // this page.
                                            if (filterSeq != mFilterSeq) {
                                                return;
                                            }
                                            if (mRepeatActIds == null) {
                                                mRepeatActIds = new ArrayList<Long>();
                                            } else {
                                                mRepeatActIds.clear();
                                            }
                                            // Each incoming id removes at most one existing row
                                            // with the same id, and the new rows are then
                                            // appended. For example, existing ids [5, 7] merged
                                            // with incoming [7, 9] become [5, 7, 9], so an item
                                            // that reappears moves to the end instead of showing
                                            // twice.
                                            if (mDataList != null && mDataList.size() > 0 && tempDataList != null && !tempDataList.isEmpty()) {
                                                long actItemId;
                                                for(WEAActItemDataModel actItem: tempDataList){
                                                    if(actItem != null){
                                                        actItemId = actItem.getActivityId();
                                                        for(WEAActItemDataModel repeatItem: mDataList){
                                                            if(repeatItem != null){
                                                                if(actItemId == repeatItem.getActivityId()){
                                                                    mRepeatActIds.add(actItemId);
                                                                    mDataList.remove(repeatItem);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            if (mDataList != null) {
                                                mDataList.addAll(tempDataList);
                                                if (mAdapter != null) {
                                                    mAdapter.setDataList(mDataList);
                                                }
                                                // Scrolls back to the offset the load started from,
                                                // so appending a page keeps the view at the same
                                                // place.
                                                if (!mDataList.isEmpty()) {
                                                    showOrHideEmptyView(false);
                                                    Log.d(TAG, "run: scroll to position:" + startPos);
                                                    mActListRCV.getLayoutManager().scrollToPosition(startPos);
                                                }

                                            }

                                            // Applies the same removal to the bean list, using the
                                            // ids recorded above, then appends the raw beans in
                                            // reply order so mQueryActList grows in step with the
                                            // new rows.
                                            if (mQueryActList != null) {
                                                if (mRepeatActIds != null && !mRepeatActIds.isEmpty()) {
                                                    long id;
                                                    ActActivityBean target;
                                                    for (Object objId : mRepeatActIds) {
                                                        id = (long) objId;
                                                        for (int i = 0; i < mQueryActList.size(); i++) {
                                                            target = mQueryActList.get(i);
                                                            if (target != null) {
                                                                if (target.getEntityId() == id) {
                                                                    mQueryActList.remove(i);
                                                                    break;
                                                                }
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

                            // The caller is notified on the worker thread, before the posted merge
                            // may have run.
                            if (moreBackListener != null) {
                                moreBackListener.onFinish("ok");
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.e(TAG, "onError: " + error.getMessage());
                if (bRefresh || mbFilterChanged){
                    MsgUtil.stopProgress(mProgress);
                }

                removeProgressBarInListView();
                if (moreBackListener !=null){
                    moreBackListener.onFinish("ok");
                }
            }
        });
    }

    /**
     * Runs on the main thread; it removes only a trailing null entry, which marks a progress row,
     * and leaves the list alone when the last item is real.
     */
    public void removeProgressBarInListView(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //Check if there is a place holder for progress layout
                if (mDataList != null && !mDataList.isEmpty()){
                    Object item;
                    item = mDataList.get(mDataList.size() - 1);
                    if(item == null){
                        Log.d(TAG, "onFinish: remove progress bar");
                        mDataList.remove(mDataList.size() - 1);
                        mAdapter.setDataList(mDataList);
                    }
                }
            }
        });
    }

    /**
     * Get the relative id of one item on the list by position
     * */
    private long getObjectIdFromDataList(long pos){
        long id = 0;
        if (pos >= mDataList.size()){
            return id;
        }

        WEAActItemDataModel item = mDataList.get((int) pos);
        id = item.getActivityId();

        return id;
    }

    /**
     * Returns null for a dropped list or an out-of-range position, which onRecyclerItemClick
     * treats as nothing to open.
     */
    private ActActivityBean getQueryActItem(long pos){
        if (mQueryActList == null || pos >= mQueryActList.size()){
            return null;
        }

        return mQueryActList.get((int)pos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the detail screen opened under code 8 is handled; it sets
        // needRefreshing, and the entity id and position read from the result are not used further
        // here.
        if(requestCode == 8){
            if (resultCode == RESULT_OK) {
                long entityId = data.getLongExtra("entityId", 0);
                long position = data.getLongExtra("position", 0);

                needRefreshing = true;
            }
        }

        super.onActivityResult(requestCode,resultCode,data);
    }
}
