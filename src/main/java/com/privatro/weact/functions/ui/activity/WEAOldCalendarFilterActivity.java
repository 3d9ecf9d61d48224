/*
 * Shows a month calendar grid above a list of activities for the selected day, starting on today's
 * date. Swipes or the previous/next buttons change a static month offset and rebuild the
 * CalendarAdapter. Tapping a day stores it in the shared CalConstants fields and reloads the list.
 * Each load queries on a background HandlerThread and posts the results to the main-thread
 * Handler, which replaces mDataList and refreshes the recycler adapter. While the list scrolls,
 * the calendar header moves by the scroll distance times `location`, a fraction set from the week
 * row that holds today or the tapped day.
 */
package com.privatro.weact.functions.ui.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.privatro.weact.framework.adapter.PrivateMainRecyclerAdapter;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.othershelper.calendar.CalConstants;
import com.privatro.weact.othershelper.calendar.CalendarAdapter;
import com.privatro.weact.othershelper.calendar.SpecialCalendar;
import com.privatro.weact.othershelper.calendar.custom.CalScrollableLayout;
import com.privatro.weact.utils.DateUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own gesture listener, button click listener and recycler-item callback, so every
 * listener set in initView and addGridView points back to this instance.
 */
public class WEAOldCalendarFilterActivity extends BaseActionBarActivity implements
        GestureDetector.OnGestureListener, View.OnClickListener, OnRecyclerAdapterClickListenerInf
{
    private static final String TAG = WEAOldCalendarFilterActivity.class.getSimpleName();

    private GestureDetector gestureDetector = null;
    /**
     * These are static, so the month offset outlives this activity until onDestroy resets it to
     * the current month.
     */
    private static int jumpMonth = 0; // 每次滑动，增加或减去一个月,默认为0（即显示当前月）
    /**
     * Passed unchanged to every CalendarAdapter; this class never writes it except to reset it to
     * 0 in onDestroy.
     */
    private static int jumpYear = 0; // 默认为0(即当前年)

    private TextView tvEmptyView;
    private LinearLayout mBtnLeft;
    private LinearLayout mBtnRight;
    private RelativeLayout mTopLayout;

    private CalendarAdapter calAdapter = null;
    private GridView gridView = null;
    private TextView topText = null;

    private List<WEAActItemDataModel> mDataList;
    private WrapperRecyclerView mActListRCV;
    private PrivateMainRecyclerAdapter mAdapter;

    /**
     * Today's year, month and day, parsed by the constructor; month_c and day_c are not
     * zero-padded because they pass through Integer.parseInt.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private long mCurrUserId;
    /**
     * Day whose activities are listed, as year-month-day text; when it is null, getActListLocally
     * returns null and the empty view is shown.
     */
    private String mThatDaySelectedStr;
    private String mCurrDateStr = "";

    // 使用 scale 和 location 两个变量对 CalendarList 进行定位
    private float location;
    /**
     * Header scroll factor for the week row that holds today, computed once in initView.
     */
    private float currentLoction = 1.0f;
    /**
     * Header scroll factor for the last tapped row; addGridView restores it when the shown month
     * matches CalConstants.zMonth.
     */
    private float selectLoction = 1.0f;
    private CalScrollableLayout mScrollLayout;

    protected ActivityMgrIntf actMgr;

    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private Handler mHandler;

    /**
     * Formats now as yyyy-MM-dd and splits on "-", so index 0 is the year, 1 the month and 2 the
     * day.
     */
    public WEAOldCalendarFilterActivity() {
        // 通过Date()构造函数获取当前日期
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        mCurrDateStr = sdf.format(date); // 当期日期
        year_c = Integer.parseInt(mCurrDateStr.split("-")[0]);
        month_c = Integer.parseInt(mCurrDateStr.split("-")[1]);
        day_c = Integer.parseInt(mCurrDateStr.split("-")[2]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cal_calendar);
        mCurrUserId = WEAContext.getInstance().getCurrentUserId();
        // The worker thread must be started before getLooper(), and it must exist before
        // loadDataLocally posts to mWorkHandler at the end of onCreate.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mDataList = new ArrayList<>();
        if (actMgr == null){
            actMgr = new ActivityMgrImpl();
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // initView runs before the first load because the posted UI updates use mActListRCV,
        // mAdapter and tvEmptyView.
        initView();
        // The first load lists today's activities.
        mThatDaySelectedStr = mCurrDateStr;
        loadDataLocally();
    }


    private void initView(){
        mBtnLeft = (LinearLayout) findViewById(R.id.btn_prev_month);
        mBtnRight = (LinearLayout) findViewById(R.id.btn_next_month);
        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mScrollLayout = (CalScrollableLayout) findViewById(R.id.scrollableLayout);
        mTopLayout = (RelativeLayout) findViewById(R.id.cal_head_rlyt);
        gridView = (GridView) findViewById(R.id.gridview);
        mActListRCV = (WrapperRecyclerView) findViewById(R.id.mine_cal_recycler_view);
        tvEmptyView = (TextView) findViewById(R.id.empty_view);

        mActListRCV.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mActListRCV.setLayoutManager(mLayoutManager);
        if (mAdapter == null) {
            mAdapter = new PrivateMainRecyclerAdapter(this, mDataList,
                    new WeakReference<>(mActListRCV), this);
            mActListRCV.setAdapter(mAdapter);
            mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(this));
        }
        // Works out how many grid cells the current month fills and which cell holds today, then
        // uses the row count to pick a scale of 1/4 or 1/5.
        SpecialCalendar sc = new SpecialCalendar();
        int monthDay_c = sc.getDaysOfMonth(sc.isLeapYear(year_c), month_c);
        int week_c = sc.getWeekdayOfMonth(year_c, month_c);
        int weekNumber_c = day_c;
        // When the first weekday value week_c is 7, day 1 sits in column 0, so today's cell is
        // day_c - 1; otherwise week_c leading cells shift it. For example, a 31-day month with
        // week_c 3 and today the 10th gives 34 cells and cell 12.
        if (week_c != 7) {
            monthDay_c = monthDay_c + week_c;
            weekNumber_c = weekNumber_c + week_c - 1;
        } else {
            weekNumber_c--;
        }
        // Continuing the example: 34 <= 35 fits five rows, so the scale is 0.25, the row is 12 / 7
        // = 1 by integer division, and currentLoction = (4 - 1) * 0.25 = 0.75. A lower row gives a
        // smaller factor, down to 0 for the last row.
        if (monthDay_c <= 35) {
            CalConstants.scale = 1.0f / 4.0f;
            currentLoction = (4 - (weekNumber_c) / 7) * CalConstants.scale;
        } else {
            CalConstants.scale = 1.0f / 5.0f;
            currentLoction = (5 - (weekNumber_c) / 7) * CalConstants.scale;
        }

        location = currentLoction;
        mScrollLayout.setOnScrollListener(new CalScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Moves the calendar header by the list's scroll offset times the current row
                // factor.
                mTopLayout.setTranslationY(currentY * location);
            }
        });

        mScrollLayout.getHelper().setCurrentContainer(mActListRCV);
        gestureDetector = new GestureDetector(this, this);
        // The adapter turns the month offset and today's date into the month it shows;
        // addTextToTopTextView reads that month, so the adapter must be set first.
        calAdapter = new CalendarAdapter(this, this.getResources(), jumpMonth, jumpYear, year_c,
                month_c, day_c);

        addGridView(); // 添加一个gridView
        gridView.setAdapter(calAdapter);// 设置日历Adapter
        topText = (TextView) findViewById(R.id.tv_month);
        addTextToTopTextView(topText);
    }

    public void loadDataLocally() {
        loadDataLocally(null);
    }

    /**
     * Loads the selected day's activities on the worker thread. On an empty result the callback
     * fires on the worker thread, possibly before the posted clear has run. Otherwise it fires on
     * the main thread after the list is replaced.
     */
    public void loadDataLocally(final WEACallbackListener callBackListener) {
        Log.d(TAG, "loadDataFromCache with callback is called");
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // The database queries and sorting stay off the main thread.
                final List<ActActivityBean> acts = getActListLocally();
                if (acts == null || acts.size() == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "run: empty acts");
                            // The empty path clears the list but does not call
                            // notifyDataSetChanged; the recycler is hidden by showOrHideEmptyView
                            // instead.
                            if (mDataList != null){
                                mDataList.clear();
                            }
                            showOrHideEmptyView(true);
                        }
                    });
                    if (callBackListener != null){
                        callBackListener.onFinish("ok");
                    }
                    return;
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showOrHideEmptyView(false);
                    }
                });
                Log.d(TAG, "loadDataFromCache: act size:" + acts.size());
                // Builds the display models on the worker thread into a separate list, so
                // mDataList is only modified inside runnables posted to the main thread.
                final List<WEAActItemDataModel> tempDataList = WEAActivityHelper
                        .getInstance().fillDataList(acts);
                Log.d(TAG, "run: after fillDataList, mDataList size:" + tempDataList.size());
                Log.d(TAG, "run: before notifyDataSetChanged");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDataList == null){
                            mDataList = new ArrayList<>();
                        }else{
                            mDataList.clear();
                        }
                        mDataList.addAll(tempDataList);
                        // The adapter gets the same list instance before it is told to redraw.
                        mAdapter.setDataList(mDataList);
                        mAdapter.notifyDataSetChanged();
                        if (callBackListener != null){
                            callBackListener.onFinish("ok");
                        }
                    }
                });
            }
        });
    }

    /**
     * Toggles between the recycler and the empty text; only tvEmptyView is null-checked, so
     * initView must have run first.
     */
    private void showOrHideEmptyView(boolean show) {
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

    /**
     * Runs two queries for the selected day that differ only in the byte argument (1, then 3),
     * each for page 0 with up to 1000 rows. Only the second result is passed to
     * cleanRemovedItemsFromQuery for the current user. It then merges both lists and sorts them
     * with multiSortActItems.
     */
    public List<ActActivityBean> getActListLocally() {
        Log.d(TAG, "getActListLocally is called, date:" + mThatDaySelectedStr);
        List<ActActivityBean> actList = null;
        if (mThatDaySelectedStr == null){
            return actList;
        }
        try {
            int currPage = 0;
            int iPageSize = 1000;
            Date thatDaySelected = DateUtil.stringToDate(mThatDaySelectedStr, "yyyy-MM-dd");
            List<ActActivityBean> tempList = actMgr.findAllActivitiesWithDate(thatDaySelected,
                    (byte) 1, currPage, iPageSize, "equal", true);
            // A null first result becomes an empty list so the second result can be appended to
            // it.
            if (tempList == null){
                tempList = new ArrayList<>(0);
            }
            List<ActActivityBean> tempList2 = actMgr.findAllActivitiesWithDate(thatDaySelected,
                    (byte) 3, currPage, iPageSize,
                    "equal", true);

            WEAActivityHelper.getInstance().cleanRemovedItemsFromQuery(tempList2, mCurrUserId,
                    true, false, false);
            if (tempList2 != null && !tempList2.isEmpty()) {
                tempList.addAll(tempList2);
            }
            // Returns null rather than an empty list when nothing matched; loadDataLocally treats
            // both the same way.
            if (!tempList.isEmpty()) {
                actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
            }
        } catch (PropertyErrorException e) {
            // Both exceptions are logged and swallowed, so actList stays null and the caller shows
            // the empty view.
            Log.e(TAG, "onItemClick: exception:" + e.getMessage());
            e.printStackTrace();
        } catch (ParseException e) {
            Log.e(TAG, "onItemClick: exception:" + e.getMessage());
            e.printStackTrace();
        }
        return actList;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Uses only the horizontal distance and ignores velocity. A drag from x 400 to x 250 gives
        // 150 > 120, so it moves forward one month; a drag from 250 to 400 gives -150 and moves
        // back; anything within 120 pixels is ignored.
        if (e1.getX() - e2.getX() > 120) {
            jumpMonth++;
            upDateView();
            return true;
        } else if (e1.getX() - e2.getX() < -120) {
            jumpMonth--;
            upDateView();
            return true;
        }
        return false;
    }

    /**
     * addGridView runs first so `location` is recomputed from the new jumpMonth. The title is set
     * last because it reads the newly created adapter.
     */
    private void upDateView() {
        addGridView(); // 添加一个gridView
        calAdapter = new CalendarAdapter(this, this.getResources(), jumpMonth, jumpYear, year_c,
                month_c, day_c);
        gridView.setAdapter(calAdapter); // 设置日历Adapter
        addTextToTopTextView(topText);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself also feed the gesture detector, so swipes outside
        // the grid change the month too.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Returning false here also makes the grid's touch listener return false for the press, so the
     * GridView's own handling still runs and item clicks keep working.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /** 当前日历显示的月份 **/
    public void addTextToTopTextView(TextView view) {
        // Shows the adapter's year and month followed by the year and month characters and a tab.
        StringBuffer textDate = new StringBuffer();
        textDate.append(calAdapter.getShowYear()).append("年")
                .append(calAdapter.getShowMonth()).append("月").append("\t");
        view.setText(textDate);
        view.setTextColor(Color.WHITE);
        view.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Picks the header factor for the month about to be shown: today's row for the current month,
     * 1 for any other month, and the tapped row when the month matches the last selection.
     */
    private void addGridView() {
        if (jumpMonth == 0){
            location = currentLoction;
        }else{
            location = 1;
        }
        // Integer addition happens before string conversion: with month_c 5 and jumpMonth 1 this
        // compares "6" with zMonth. Only the month number is compared, not the year.
        if ((jumpMonth + month_c + "").equals(CalConstants.zMonth)){
            location = selectLoction;
        }
        Log.d("location", "location == " + location + "   currentLoction == " + currentLoction);
        // Forwards the grid's touches to the gesture detector so a swipe over the day cells also
        // changes the month.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                return gestureDetector.onTouchEvent(event);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击任何一个item，得到这个item的日期(排除点击的是周日到周六(点击不响应))
                int startPosition = calAdapter.getStartPositon(); // 每个月第一天列的位置
                int endPosition = calAdapter.getEndPosition();// 每个月最后一天列的位置
                // Preset with a fixed 0.2 scale. For accepted taps it is overwritten below; for
                // rejected taps this preset value remains.
                location = (float) ((5 - position / 7) * 0.2);
                if (startPosition <= position + 7 && position <= endPosition - 7) {
                    String scheduleDay = calAdapter.getDateByClickItem(position).split("\\.")[0]; // 这一天的阳历
                    String scheduleYear = calAdapter.getShowYear();
                    String scheduleMonth = calAdapter.getShowMonth();
                    CalConstants.zYear = scheduleYear;
                    CalConstants.zMonth = scheduleMonth;
                    CalConstants.zDay = scheduleDay;
                    // Exact float comparison works because initView assigns this same 1f / 5f
                    // expression.
                    if (CalConstants.scale == 1f / 5f) {
                        location = (5 - position / 7) * CalConstants.scale;
                    } else {
                        location = (4 - position / 7) * CalConstants.scale;
                    }
                    // Stored so that addGridView restores this row factor when the user returns to
                    // this month.
                    selectLoction = location;
                    // Redraws the grid after the selection in CalConstants has changed.
                    calAdapter.notifyDataSetChanged();
                    // Month and day come from the adapter's strings as-is; getActListLocally
                    // parses the result with the yyyy-MM-dd pattern.
                    mThatDaySelectedStr = String.format("%s-%s-%s", scheduleYear, scheduleMonth,
                            scheduleDay);
                    loadDataLocally();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The buttons move by one month, the same as a swipe, and rebuild the grid through
        // upDateView.
        switch (v.getId()) {
            case R.id.btn_prev_month:
                jumpMonth--;
                upDateView();
                break;
            case R.id.btn_next_month:
                jumpMonth++;
                upDateView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // quit() drops any loads still queued on the worker thread. Runnables already posted to
        // mHandler can still run after this point.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
        // Resets the static selection and month offset so the next instance opens on the current
        // month with no selected day.
        CalConstants.zYear = "";
        CalConstants.zMonth = "";
        CalConstants.zDay = "";
        jumpMonth = 0;
        jumpYear = 0;
    }


    /**
     * The list callbacks are empty, so tapping names, shares, likes, items, remove buttons or
     * images in this list does nothing.
     */
    @Override
    public void onNickNameClick(int position) {

    }

    @Override
    public void onSharedClick(int position) {

    }

    @Override
    public void onLikeOrMsgsClick(int index, int position) {

    }

    @Override
    public void onRecyclerItemClick(int position) {

    }

    @Override
    public void onRemoveItemClick(int position) {

    }

    @Override
    public void onBrowseImages(List<String> imgUrls, int index) {

    }
}
