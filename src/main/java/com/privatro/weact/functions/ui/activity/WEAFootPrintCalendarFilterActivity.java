/*
 * Shows a month calendar above a list of the activities stored locally for one chosen day, and
 * keeps both in step with the user's choices. Picking a date stores it as a yyyy-MM-dd string and
 * reloads the list. The load runs on a dedicated HandlerThread, and the main-thread Handler then
 * swaps the contents of the shared mDataList and hands it to the adapter. A month change retitles
 * the action bar and starts an AsyncTask that counts activities for each day of that month, then
 * adds a red CalEventDecorator built from the days whose count is above zero. Scrolling the list
 * switches the calendar between week and month display. Returning from the detail or message-board
 * screen with RESULT_OK sets a flag that onStart consumes to reload the list.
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
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.framework.adapter.FootprintMainRecyclerAdapter;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.WEABaseActItemDataModel;
import com.privatro.weact.functions.bo.WEAFootprintItemDataModel;
import com.privatro.weact.functions.decorators.CalEventDecorator;
import com.privatro.weact.functions.decorators.OneDayDecorator;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.othershelper.calendar.CalConstants;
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

/**
 * Acts as its own adapter click listener and its own calendar date and month listener, so every
 * callback is routed to the methods below.
 */
public class WEAFootPrintCalendarFilterActivity extends BaseActionBarActivity implements OnRecyclerAdapterClickListenerInf
    , OnDateSelectedListener, OnMonthChangedListener{
    private final static String TAG = WEAFootPrintCalendarFilterActivity.class.getSimpleName();
    /**
     * Created with the no-argument constructor inside onCreate, so it posts to the main looper;
     * every view and mDataList change from the worker is routed through it.
     */
    private Handler mHandler;
    /**
     * Started in onCreate and quit in onDestroy; mWorkHandler runs loadDataLocally's query and
     * conversion on this thread.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private WrapperRecyclerView mActListRCV;
    private TextView tvEmptyView;
    /**
     * Shared with the adapter from initView onward; the load paths mutate it only inside Runnables
     * posted to mHandler, and it is kept as the same object so the adapter's reference stays
     * valid.
     */
    private List<WEAFootprintItemDataModel> mDataList;
    private FootprintMainRecyclerAdapter mAdapter;
    protected ProgressDialog mProgress;
    protected boolean mBeGotToBottom;
    protected int mNowPage;
    /**
     * Set to 2 in onCreate and passed to clearLikesMsgsTagsOfAct; the date queries pass a literal
     * (byte)2 instead.
     */
    private byte mCategory;
    protected ActivityMgrIntf actMgr;
    private long mCurrUserId;
    private boolean mbFilterChanged;
    private HashMap<String, String> mFilterInfo;

    private MaterialCalendarView mCalendarView;
    /**
     * Every date string in this activity uses this yyyy-MM-dd pattern; the instance is used only
     * on the main thread, while the background task builds its own formatter because
     * SimpleDateFormat is not thread-safe.
     */
    private final DateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Written on the main thread but read by getActListLocally on the worker thread; null means
     * nothing is loaded.
     */
    private String mThatDaySelectedStr; //current selected date of calendar
    private SimpleDetector gestureDetector = null;
    private OneDayDecorator oneDayDecorator = null;
    private TextView topText = null;
    /**
     * Set by onActivityResult and cleared by onStart after it triggers a reload.
     */
    private boolean needRefreshing = false;
    private List<Long> mRepeatActIds = null;

    /**
     * Filled by the constructor from today's yyyy-MM-dd string; the month is the number as
     * written, so an "MM" part of "03" gives 3.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String mCurrDateStr = "";
    private static int jumpMonth = 0;
    private static int jumpYear = 0;
    private float currentLoction = 1;
    private float selectLoction = 1;

    /**
     * Runs before onCreate, so mCurrDateStr already holds today's string when onCreate copies it
     * into mThatDaySelectedStr.
     */
    public WEAFootPrintCalendarFilterActivity() {
        Date date = new Date();
        mCurrDateStr = mSimpleDateFormat.format(date);
        // Each part comes from splitting the formatted string on "-", giving year, month and day
        // at indexes 0, 1 and 2.
        year_c = Integer.parseInt(mCurrDateStr.split("-")[0]);
        month_c = Integer.parseInt(mCurrDateStr.split("-")[1]);
        day_c = Integer.parseInt(mCurrDateStr.split("-")[2]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cal_calendar);

        mCurrUserId = WEAContext.getInstance().getCurrentUserId();
        if(mFilterInfo == null){
            mFilterInfo = new HashMap<>(0);
        }else{
            mFilterInfo.clear();
        }
        // Paging and filter state is reset on each creation.
        mbFilterChanged = true;
        mBeGotToBottom = false;
        mNowPage = 0;
        mCategory = 2;
        // The thread must be started before getLooper, which waits until the looper exists; the
        // work handler is bound to that looper.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mProgress = new ProgressDialog(this);
        mDataList = new ArrayList<>();

        if (actMgr == null) {
            actMgr = new ActivityMgrImpl();
        }

        if (mHandler == null){
            mHandler = new Handler();
        }

        // Built before initView because initView adds it to the calendar.
        oneDayDecorator = new OneDayDecorator(this);

        // initView must run before initListener, since the listener is attached to mActListRCV and
        // uses the gesture detector that initView creates.
        initView();

        // Defaults the selection to today; it must be set before loadDataLocally, whose worker
        // task reads it.
        mThatDaySelectedStr = mCurrDateStr;
        initListener();

        //init month title
        String title = getYYYYMMOfDate(Calendar.getInstance().getTime());
        getSupportActionBar().setTitle(title);

        // Starts marking the days of the current month that have activities.
        checkIfHasItemsOfMonth(mThatDaySelectedStr);

        loadDataLocally();
    }

    private void initView() {
        mCalendarView = (MaterialCalendarView) findViewById(R.id.calendar_view);
        mActListRCV = (WrapperRecyclerView)findViewById(R.id.mine_cal_recycler_view);
        tvEmptyView = (TextView)findViewById(R.id.empty_view);
        // The list's size doesn't depend on its contents; data changes go through the adapter.
        mActListRCV.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mActListRCV.setLayoutManager(mLayoutManager);
        // The adapter is created only once and gets the shared mDataList, a weak reference to the
        // list view, and this activity as its click listener.
        if(mAdapter == null){
            mAdapter = new FootprintMainRecyclerAdapter(this, mDataList, new WeakReference<>(mActListRCV), this);
            mActListRCV.setAdapter(mAdapter);
            mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(this));
        }

        // Scrolling the list is translated into week or month mode through
        // CalendarCollapseOnScroll.
        gestureDetector = new CalendarCollapseOnScroll(this);

        // The widget's own month header is hidden; the action bar title shows the month instead.
        mCalendarView.setTopbarVisible(false);
        mCalendarView.setDynamicHeightEnabled(true);

        // Tiles split the screen width into seven day columns with a height of three quarters of
        // the width; for 1080 px, the width is 1080/7 = 154 and the height is (int)(154 × 0.75) =
        // 115.
        int screenWPx = FrameworkUtil.getScreenWidthPx(this);
        if(screenWPx > 0 && mCalendarView != null){
            int tileW = screenWPx /7;
            int tileH = (int)(tileW * 0.75);
            Log.d(TAG, "initView: screenw:"+ screenWPx + " w:"+tileW + " h:"+tileH);
            // The tile size is set to -1 before the separate width and height are applied.
            mCalendarView.setTileSize(-1);
            mCalendarView.setTileWidth(tileW);
            mCalendarView.setTileHeight(tileH);
        }

        mCalendarView.setHeaderTextAppearance(R.style.TextAppearance_AppCompat_Large);
        mCalendarView.setDateTextAppearance(R.style.TextAppearance_AppCompat_Medium);
        mCalendarView.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Medium);
        // Both registrations point to this activity, and they drive onDateSelected and
        // onMonthChanged.
        mCalendarView.setOnDateChangedListener(this);
        mCalendarView.setOnMonthChangedListener(this);

        mCalendarView.addDecorators(oneDayDecorator);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads only after a child screen returned RESULT_OK, then clears the flag.
        if(needRefreshing){
            loadDataLocally();
            needRefreshing = false;
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    private void initListener() {
        mActListRCV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is fed to the detector, and returning false lets the list still
                // handle the touch and scroll normally.
                gestureDetector.onTouch(v, event);
                return false;
            }
        });
    }

    //reload the activities of the selected day
    public void loadDataLocally(){
        loadDataLocally(null);
    }

    //reload the activities of the selected day, then notify the callback
    public void loadDataLocally(final WEACallbackListener callBackListener){
        Log.d(TAG, "loadDataFromCache with callback is called");

        // The query and model conversion run on the worker thread; only the Runnables posted to
        // mHandler touch views or mDataList.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ActActivityBean> actList = getActListLocally();

                // A null result, meaning no selection, a parse or manager error, or no rows, is
                // treated like an empty day.
                if(actList == null || actList.size() == 0){
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "run: empty acts");
                            if(mDataList != null){
                                mDataList.clear();
                            }

                            showOrHideEmptyView(true);
                        }
                    });

                    // On this path the callback is called on the worker thread, possibly before
                    // the posted clear has run.
                    if(callBackListener != null){
                        callBackListener.onFinish("ok");
                    }

                    return;
                }

                // With rows present, the list is made visible right away, before the converted
                // data arrives.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showOrHideEmptyView(false);
                    }
                });

                Log.d(TAG, "loadDataFromCache: act size:"+actList.size());
                // The result is a local list, so nothing else sees it until it is copied into
                // mDataList on the main thread.
                final List<WEAFootprintItemDataModel> tempDataList = WEAActivityHelper.getInstance().fillFootPrintDataList(actList);
                Log.d(TAG, "run: after fillDataList, mDataList size:"+tempDataList.size());

                Log.d(TAG, "run: before notifyDataSetChanged");
                // The shared list is cleared and refilled in place on the main thread, then handed
                // to the adapter; the callback runs afterwards on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mDataList == null){
                            mDataList = new ArrayList<WEAFootprintItemDataModel>();
                        }else{
                            mDataList.clear();
                        }

                        mDataList.addAll(tempDataList);
                        mAdapter.setDataList(mDataList);
                        if(callBackListener != null){
                            callBackListener.onFinish("ok");
                        }
                    }
                });
            }
        });
    }

    /**
     * Toggles the list and the empty-state text as a pair; a true value hides the list.
     */
    private void showOrHideEmptyView(boolean show) {
        Log.d(TAG, "showOrHideEmptyView: show:"+show);
        if(show){
            mActListRCV.setVisibility(View.GONE);
            if(tvEmptyView != null){
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        }else{
            mActListRCV.setVisibility(View.VISIBLE);
            if(tvEmptyView != null){
                tvEmptyView.setVisibility(View.GONE);
            }
        }
    }

    //returns the sorted local activities of the selected day, or null when there are none
    public List<ActActivityBean> getActListLocally(){
        Log.d(TAG, "getActListLocally is called, date:"+mThatDaySelectedStr);
        List<ActActivityBean> actList = null;
        // Only the first page is requested, with up to 1000 rows.
        final int index = 0;
        final int iPageSize = 1000;

        if(mThatDaySelectedStr == null){
            //no selected day, nothing to load
        }else {
            try {
                // The selected string must match yyyy-MM-dd; a value such as "No Selection" fails
                // here and the method returns null.
                Date thatDaySelected = DateUtil.stringToDate(mThatDaySelectedStr, "yyyy-MM-dd");
                // Passes category 2, the match mode "equal" and the flag true; the manager decides
                // what these select.
                List<ActActivityBean> tempList = actMgr.findAllActivitiesWithDate(thatDaySelected, (byte)2, index, iPageSize, "equal", true);
                // A null result from the manager is normalised so the emptiness check below works.
                if(tempList == null){
                    tempList = new ArrayList<>(0);
                }

                if(!tempList.isEmpty()){
                    // Only a non-empty list is sorted, using the current user id; an empty list
                    // leaves actList null.
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
            } catch (PropertyErrorException e) {
                Log.e(TAG, "onItemClick: exception:"+e.getMessage());
                e.printStackTrace();
            } catch (ParseException e) {
                Log.e(TAG, "onItemClick: exception:"+e.getMessage());
                e.printStackTrace();
            }
        }

        return actList;
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper drops any load still queued on the worker thread.
        if(mWorkThread != null){
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
        // Clears the shared static date fields in CalConstants to empty strings.
        CalConstants.zYear = "";
        CalConstants.zMonth = "";
        CalConstants.zDay = "";
        oneDayDecorator = null;
    }

    @Override
    public void onNickNameClick(int position) {

    }

    @Override
    public void onSharedClick(int position) {

    }

    /**
     * The index selects the action: 0 sends a like check, 1 opens the list of likers, and 2 or 3
     * open the message board. Null items and drafts are ignored.
     */
    @Override
    public void onLikeOrMsgsClick(final int index, final int position) {
        WEAFootprintItemDataModel  model = mAdapter.getItem(position);
        if(model != null && !model.isBeDraft()) {
            final long actId = model.getActivityId();
            switch (index) {
                case 0:

                    // Success calls addLikeNum with false and an error calls it with true,
                    // re-reading the item by the position captured at click time; then only that
                    // row is redrawn, with the adapter notified on the main thread.
                    actMgr.checkMyLikesOfAct(actId, mCurrUserId, false, new WEACallbackListener() { //click like
                        @Override
                        public void onFinish(Object response) {
                            WEAActivityHelper.getInstance().addLikeNum((WEABaseActItemDataModel) mAdapter.getItem(position), mCurrUserId, false);

                            //update only the changed item on UI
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
                case 1:
                    // With zero likes a toast is shown; otherwise the likers screen opens with the
                    // entity id, a likes flag and the draft flag.
                    if (model.getLikesNum() == 0) {
                        MsgUtil.showToast(this, "还没有收到点赞哦");
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("entityId", actId);
                        intent.putExtra("isLikes", true);
                        intent.putExtra("beDraft", model.isBeDraft());
                        intent.setClass(this, WEAShowInviteesActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 2:
                case 3:
                    openMsgBoardView(position);
                    break;
            }
        }
    }

    private void openMsgBoardView(int position) {
        WEAFootprintItemDataModel  model = mAdapter.getItem(position);
        if(model != null){
            long actId = model.getActivityId();
            Intent intent = new Intent();

            intent.putExtra("entityId", actId);
            intent.setClass(this, PubActMsgBoardActivity.class);
            // Request code 9 is matched in onActivityResult, which clears the item's tags and
            // schedules a reload.
            startActivityForResult(intent, 9);
        }
    }

    @Override
    public void onRecyclerItemClick(int position) {

        // A position past the end of mDataList gives an id of 0, and the detail screen is still
        // opened.
        long entityId = getObjectIdFromDataList(position);

        Intent intent = new Intent();
        intent.setClass(this, WEADetailFootprintActivity.class);

        intent.putExtra("entityId", entityId);
        intent.putExtra("position", position);
        // Request code 8 is matched in onActivityResult, which schedules a reload.
        startActivityForResult(intent, 8);
    }

    @Override
    public void onRemoveItemClick(int position) {

    }

    @Override
    public void onBrowseImages(List<String> imgUrls, int index) {

    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // The selection is read back from the widget instead of from the date argument; without a
        // selection the string becomes "No Selection" and the reload finds nothing.
        mThatDaySelectedStr = getSelectedDatesString();
        Log.d(TAG, "onDateSelected: thatDay:"+mThatDaySelectedStr);
        loadDataLocally();
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

        // The title and the day markers both follow the newly shown month; the selected day and
        // the list don't change.
        String title = getYYYYMMOfDate(date.getDate());
        getSupportActionBar().setTitle(title);

        checkIfHasItemsOfMonth(mSimpleDateFormat.format(date.getDate()));
    }

    /**
     * Returns "" for a null date or when formatting throws one of the two caught exceptions.
     */
    public String getYYYYMMOfDate(Date date){
        String title = "";
        try {
            if(date == null){
                title = "";
            }else{
                title = DateUtil.dateToString(date, "yyyy年MM月");
            }
        } catch (ParseException e) {
            Log.e(TAG, "onMonthChanged: invalid format, "+e.getMessage());
            e.printStackTrace();
        } catch (PropertyErrorException e) {
            Log.e(TAG, "onMonthChanged: invalid format, "+e.getMessage());
            e.printStackTrace();
        }finally {
            // Returning from finally also discards any unchecked exception from the try block, so
            // the caller always gets a string.
            return title;
        }
    }

    /**
     * Formats the widget's current selection as yyyy-MM-dd, or returns the literal "No Selection"
     * when nothing is selected.
     */
    private String getSelectedDatesString() {
        CalendarDay date = mCalendarView.getSelectedDate();
        if (date == null) {
            return "No Selection";
        }
        return mSimpleDateFormat.format(date.getDate());
    }

    public void onSetWeekMode() {
        Log.d(TAG, "onSetWeekMode: ");
        // The mode is committed only when it differs, so repeated scroll events don't re-commit
        // the same mode; onSetMonthMode does the same for month mode.
        if(mCalendarView.state().calendarMode.compareTo(CalendarMode.WEEKS) != 0){
            mCalendarView.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit();
        }
    }

    public void onSetMonthMode() {
        Log.d(TAG, "onSetMonthMode: ");
        if(mCalendarView.state().calendarMode.compareTo(CalendarMode.MONTHS) != 0) {
            mCalendarView.state().edit().setCalendarDisplayMode(CalendarMode.MONTHS).commit();
        }
    }

    public void checkIfHasItemsOfMonth(String thatDayStr){
        Log.d(TAG, "checkIfHasItemsOfMonth: "+thatDayStr);
        // Empty input starts no task. If parsing fails, currDate stays null and the task falls
        // back to today's month.
        if(!TextUtils.isEmpty(thatDayStr)) {
            ApiSimulator mApiSimulator = new ApiSimulator();
            try {
                mApiSimulator.setCurrDate(mSimpleDateFormat.parse(thatDayStr));
            } catch (ParseException e) {
                Log.e(TAG, "onCreate: invalid thatDaySelectedStr format," + thatDayStr);
                e.printStackTrace();
            }
            // Each call runs on the shared AsyncTask thread pool, so checks for different months
            // run independently.
            mApiSimulator.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Positions at or beyond the list size give 0 rather than an index error.
     */
    private long getObjectIdFromDataList(long position){
        if(position >= mDataList.size()){
            return 0;
        }else{
            WEAFootprintItemDataModel model = mDataList.get((int)position);
            return model.getActivityId();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results other than RESULT_OK are only passed to super and never trigger a reload.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Only the refresh flag matters here; onStart reloads the list when the activity becomes
        // visible again.
        if(requestCode == 8){//back from the activity detail
            long entityId = data.getLongExtra("entityId", 0);
            long position = data.getLongExtra("position", 0);
            needRefreshing = true;
        }else if(requestCode == 9){
            long entityId = data.getLongExtra("entityId", 0);
            // Clears the likes, messages and tags markers of the returned activity for mCategory
            // before the reload.
            actMgr.clearLikesMsgsTagsOfAct(entityId, mCategory, false, true);
            needRefreshing = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Scrolling down expands the calendar to month mode, and scrolling up collapses it to week
     * mode.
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

    /**
     * Counts activities for each day of the month that contains currDate, off the main thread,
     * then decorates the matching days.
     */
    private class ApiSimulator extends AsyncTask<Void, Void, List<CalendarDay>> {

        private Date currDate;
        public ApiSimulator(){

        }

        public void setCurrDate(Date currDate) {
            this.currDate = currDate;
        }

        @Override
        protected List<CalendarDay> doInBackground(Void... voids) {
            try {
                // Waits 500 ms before querying; an interruption is only printed and counting
                // continues.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //collect the days of the month that have activities
            Calendar calendar = Calendar.getInstance();
            // A null date, from a failed parse, falls back to the current time.
            if(currDate == null){
                currDate = Calendar.getInstance().getTime();
            }
            // Walks from the first day of the month for as many days as the month has, one count
            // query per day; a 30-day month makes 30 queries.
            int curMonthDayCount = DateUtil.getDaysOfMonthOfDate(currDate);
            Date firstMonthDay = DateUtil.getFirstDayOfMonthOfDate(currDate);
            calendar.setTime(firstMonthDay);
            ArrayList<CalendarDay> dates = new ArrayList<>();
            for (int i = 0; i < curMonthDayCount; i++) {
                CalendarDay current = CalendarDay.from(calendar);
                // Passes category 2 with arguments 1 and 30, the match mode "equal" and the flag
                // true; days with a count above zero are kept.
                long count= actMgr.countAllActivitiesWithDate(current.getDate(), (byte)2
                        , 1, 30, "equal", true);
                Log.d(TAG, "doInBackground: day:"+new SimpleDateFormat("yyyy-MM-dd").format(current.getDate())+" count:"+count);
                if (count > 0) {
                    dates.add(current);
                }
                calendar.add(Calendar.DATE, 1);
            }
            return dates;
        }

        @Override
        protected void onPostExecute(List<CalendarDay> calendarDays) {
            super.onPostExecute(calendarDays);

            // Skips decorating once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            // Each completed task adds another decorator; earlier ones are not removed.
            mCalendarView.addDecorator(new CalEventDecorator(Color.RED, calendarDays));
        }
    }
}
