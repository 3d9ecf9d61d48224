/*
 * Shows a calendar of the current user's activities with the selected day's list under it, and
 * marks the days of the visible month that have activities. onCreate builds the views and starts a
 * private HandlerThread, then marks today's month and loads today's list. Date taps reset
 * mThatDaySelectedStr and reload the list; month swipes retitle the action bar and recount the
 * marked days. loadDataLocally queries on the worker thread but changes mDataList only inside
 * runnables posted to the main-thread mHandler. Scrolling the list switches the calendar between
 * week and month mode, and a RESULT_OK from the detail screen sets needRefreshing so onStart
 * reloads.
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
import android.view.MenuItem;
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
import com.privatro.weact.common.im.RCloudUtil;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.framework.adapter.PrivateMainRecyclerAdapter;
import com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.bo.WEABaseActItemDataModel;
import com.privatro.weact.functions.decorators.CalEventDecorator;
import com.privatro.weact.functions.decorators.OneDayDecorator;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.othershelper.calendar.CalConstants;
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

/**
 * Acts as the adapter's click listener and as the calendar's date-selected and month-changed
 * listener, so all row and calendar events arrive here.
 */
public class WEAMineCalendarFilterActivity extends BaseActionBarActivity implements OnRecyclerAdapterClickListenerInf,
		OnDateSelectedListener, OnMonthChangedListener {

	private final static String TAG = WEAMineCalendarFilterActivity.class.getSimpleName();
	private static int jumpMonth = 0;
	private static int jumpYear = 0;

	/**
	 * Posts work to mWorkThread's looper; onDestroy quits that thread and sets this field to null.
	 */
	private Handler mWorkHandler;
	private HandlerThread mWorkThread;
	protected ActivityMgrIntf actMgr;
	private List<WEAActItemDataModel> mDataList;
	private WrapperRecyclerView mActListRCV;
	private TextView tvEmptyView;
	private PrivateMainRecyclerAdapter mAdapter;

	private long mCurrUserId;
	protected boolean mBeGotToBottom;
	protected int mNowPage;
	private boolean mbFilterChanged;
	protected ProgressDialog mProgress;
	private HashMap<String, String> mFilterInfo;

	private MaterialCalendarView mCalendarView;
	/**
	 * Day strings in "yyyy-MM-dd" form are the keys used by mThatDaySelectedStr,
	 * checkIfHasItemsOfMonth and onMonthChanged.
	 */
	private final DateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDetector gestureDetector = null;
	private OneDayDecorator oneDayDecorator = null;
	private TextView topText = null;
	/**
	 * Comes from the "entityValue" extra, default 1; item clicks need a value of at least 1, and
	 * ApiSimulator maps it to the query type it counts.
	 */
	private byte mSrcType = 1;
	private boolean needRefreshing = false;
	private List<Long> mRepeatActIds = null;
	private Handler mHandler;
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String mCurrDateStr = "";
	private float currentLoction = 1.0f;
	private float selectLoction = 1.0f;

	/**
	 * The day whose activities the list shows; it is written on the main thread and read on the
	 * worker thread by getActListLocally.
	 */
	private String mThatDaySelectedStr;

	/**
	 * Splits today's "yyyy-MM-dd" string on "-" into three numbers, so the month is 1-based as
	 * written by MM, not 0-based as in Calendar.
	 */
	public WEAMineCalendarFilterActivity() {
		Date date = new Date();
		this.mCurrDateStr = this.mSimpleDateFormat.format(date);
		this.year_c = Integer.parseInt(mCurrDateStr.split("-")[0]);
		this.month_c = Integer.parseInt(mCurrDateStr.split("-")[1]);
		this.day_c = Integer.parseInt(mCurrDateStr.split("-")[2]);
	}

	/**
	 * initView must run before initListener, because the touch listener uses mActListRCV and
	 * gestureDetector; mThatDaySelectedStr must be set before loadDataLocally reads it on the
	 * worker thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cal_calendar);
		mCurrUserId = WEAContext.getInstance().getCurrentUserId();

		if (mFilterInfo == null) {
			mFilterInfo = new HashMap<String, String>(0);
		} else {
			mFilterInfo.clear();
		}

		Intent callerIntent = getIntent();
		if (callerIntent != null) {
			// With no extra, the byte default of 1 is kept, which allows item clicks and counts
			// query type 1.
			mSrcType = callerIntent.getByteExtra("entityValue", (byte) 1);
		}

		mbFilterChanged = true;
		mBeGotToBottom = false;
		mNowPage = 0;

		// work thread is for processing input cache data
		mWorkThread = new HandlerThread(WEAMineCalendarFilterActivity.class.getSimpleName());
		// The thread is started before getLooper, which returns null for a thread that is not
		// alive, leaving the Handler without a looper.
		mWorkThread.start();
		mWorkHandler = new Handler(mWorkThread.getLooper());

		mProgress = new ProgressDialog(this);
		mDataList = new ArrayList<WEAActItemDataModel>();
		if (actMgr == null) {
			actMgr = new ActivityMgrImpl();
		}
		if (mHandler == null) {
			mHandler = new Handler();
		}

		oneDayDecorator = new OneDayDecorator(this);
		initView();
		mThatDaySelectedStr = mCurrDateStr;
		initListener();

		String date = getYYYYMMOfDate(Calendar.getInstance().getTime());
		getSupportActionBar().setTitle(date);
		// Marks today's month at start, since onMonthChanged fires only when the user moves to
		// another month.
		checkIfHasItemsOfMonth(mThatDaySelectedStr);

		loadDataLocally();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = false;
		switch (item.getItemId()) {
		// Up returns RESULT_OK with an empty Intent, the same as onBackPressed, so the caller sees
		// one result either way.
		case android.R.id.home:
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			bRet = true;
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}

		return bRet;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initView() {

		mCalendarView = (MaterialCalendarView) findViewById(R.id.calendar_view);

		mActListRCV = (WrapperRecyclerView) findViewById(R.id.mine_cal_recycler_view);
		tvEmptyView = (TextView) findViewById(R.id.empty_view);

		mActListRCV.setHasFixedSize(true);

		// A vertical wrap-content layout manager, so the list sizes to its rows under the
		// calendar.
		LinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mActListRCV.setLayoutManager(mLayoutManager);

		// The adapter shares the same mDataList instance and gets this activity as its click
		// listener, which routes row taps to the onXxx callbacks below.
		if (mAdapter == null) {
			mAdapter = new PrivateMainRecyclerAdapter(this, mDataList, new WeakReference<>(mActListRCV),
					this);
			mActListRCV.setAdapter(mAdapter);
			mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(this, false));
		}

		gestureDetector = new CalendarCollapseOnScroll(WEAMineCalendarFilterActivity.this);

		mCalendarView.setTopbarVisible(false);
		mCalendarView.setDynamicHeightEnabled(true);

		// Splits the screen width into seven day columns with height three quarters of the width;
		// e.g. 1080 px gives 1080 / 7 = 154 wide and (int) (154 * 0.75) = 115 high.
		// setTileSize(-1) comes before the width and height calls. Without a positive width the
		// tiles keep their default size.
		int screenPx = FrameworkUtil.getScreenWidthPx(this);
		if (screenPx > 0 && mCalendarView != null) {
			int mFeatureSize = screenPx / 7;
			int mFeatureHeightSize = (int) (mFeatureSize * (1.5 / 2));

			Log.d(TAG, "initView: screenw:" + screenPx + " w:" + mFeatureSize + " h:" + mFeatureHeightSize);
			mCalendarView.setTileSize(-1);
			mCalendarView.setTileWidth(mFeatureSize);
			mCalendarView.setTileHeight(mFeatureHeightSize);
		}

		mCalendarView.setHeaderTextAppearance(R.style.TextAppearance_AppCompat_Large);
		mCalendarView.setDateTextAppearance(R.style.TextAppearance_AppCompat_Medium);
		mCalendarView.setWeekDayTextAppearance(R.style.TextAppearance_AppCompat_Medium);

		mCalendarView.setOnDateChangedListener(this);
		mCalendarView.setOnMonthChangedListener(this);

		// 添加单天装饰器
		mCalendarView.addDecorators(oneDayDecorator);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Reloads once after needRefreshing was set, then clears the flag so later starts do not
		// query again.
		if (needRefreshing) {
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

		// The detector only observes the touches; returning false leaves the event to the list, so
		// it still scrolls.
		mActListRCV.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouch(v, event);
				return false;
			}
		});
	}

	public void loadDataLocally() {
		loadDataLocally(null);
	}

	/**
	 * When the selected day has activities, the callback runs on the main thread after mDataList
	 * is replaced. When it has none, the callback runs on the worker thread right away, maybe
	 * before the posted empty-view runnable.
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
							Log.d(TAG, "run: empty acts");
							// show add empty view
							if (mDataList != null) {
								mDataList.clear();
							}
							showOrHideEmptyView(true);
						}
					});

					if (callBackListener != null) {
						callBackListener.onFinish("ok");
					}
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// hide add empty view
							showOrHideEmptyView(false);
						}
					});

					Log.d(TAG, "loadDataFromCache: act size:" + acts.size());
					// The rows are built into a separate list on the worker thread, so mDataList
					// is swapped only on the main thread and the adapter never sees a half-filled
					// list.
					final List<WEAActItemDataModel> tempDataList = WEAActivityHelper.getInstance().fillDataList(acts);
					Log.d(TAG, "run: after fillDataList, mDataList size:" + tempDataList.size());

					Log.d(TAG, "run: before notifyDataSetChanged");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mDataList == null) {
								mDataList = new ArrayList<WEAActItemDataModel>();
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
			}
		});
	}

	/**
	 * Toggles the list and the empty text view in opposite directions, so exactly one of them is
	 * visible when tvEmptyView exists.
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
	 * Merges the selected day's type 1 and type 3 activities (page 0, up to 1000 each, matched
	 * with "equal") and sorts them for the current user. Returns null when the day is unset,
	 * nothing matches, or parsing or a property lookup fails; loadDataLocally treats null as
	 * empty.
	 */
	public List<ActActivityBean> getActListLocally() {
		Log.d(TAG, "getActListLocally is called, date:" + mThatDaySelectedStr);
		// from local db
		List<ActActivityBean> actList = null;
		int page = 0;
		int size = 1000;

		if (mThatDaySelectedStr == null) {
			actList = null;
		} else {

			try {
				Date thatDaySelected = DateUtil.stringToDate(mThatDaySelectedStr, "yyyy-MM-dd");

				List<ActActivityBean> actList1 = actMgr.findAllActivitiesWithDate(thatDaySelected, (byte) 1, page,
						size, "equal", true);

				// A null result becomes an empty list so type 3 results can still be appended.
				if (actList1 == null) {
					actList1 = new ArrayList<ActActivityBean>(0);
				}

				List<ActActivityBean> actList2 = actMgr.findAllActivitiesWithDate(thatDaySelected, (byte) 3, page, size,
						"equal", true);
				// Only the type 3 results pass through cleanRemovedItemsFromQuery for the current
				// user; type 1 results are kept as returned.
				WEAActivityHelper.getInstance().cleanRemovedItemsFromQuery(actList2, mCurrUserId, true,
						false, false);
				if (actList2 != null && !actList2.isEmpty()) {
					actList1.addAll(actList2);
				}
				if (actList1.isEmpty()) {
					actList = null;
				} else {
					actList = WEAActivityHelper.getInstance().multiSortActItems(actList1, mCurrUserId);
				}
			} catch (PropertyErrorException e) {
				Log.e(TAG, "onItemClick: exception:" + e.getMessage());
				e.printStackTrace();
			} catch (ParseException e) {
				Log.e(TAG, "onItemClick: exception:" + e.getMessage());
				e.printStackTrace();
			}
		}

		return actList;
	}

	/**
	 * Quitting the looper drops any loads still queued on the worker thread. Afterwards the shared
	 * CalConstants day fields are reset to empty strings.
	 */
	@Override
	protected void onDestroy() {
		if (mWorkThread != null) {
			mWorkThread.quit();
			mWorkHandler = null;
		}
		super.onDestroy();

		CalConstants.zYear = "";
		CalConstants.zMonth = "";
		CalConstants.zDay = "";
		oneDayDecorator = null;
	}

	@Override
	public void onBrowseImages(List<String> imgUrls, int pos) {

		// Opens the image viewer on the tapped picture only, with saving allowed and no caption.
		Intent intent = new Intent(this, WEAShowDetailImageActivity.class);
		intent.putExtra("bSave", true);
		intent.putExtra("bShowCaption", false);
		intent.putExtra("caption", "");
		intent.putExtra("imgUrl", imgUrls.get(pos));
		startActivity(intent);
	}

	@Override
	public void onNickNameClick(int pos) {
		// Looks up the friendship status between the current user and the row's creator, so the
		// profile screen shows the right relation; the shared progress dialog is created again if
		// it is missing.
		WEAActItemDataModel tempModel = mAdapter.getItem(pos);

		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
		}

		long mTempUserId = tempModel.getCreator();
		byte status = WEAUserHelper.getInstance().isUserFriendByUserId(mCurrUserId, mTempUserId);

		WEAUserHelper.getInstance()
				.showUserInfoDetail(WEAMineCalendarFilterActivity.this, "" + mTempUserId, status, mProgress);
	}

	@Override
	public void onSharedClick(int pos) {
	}

	@Override
	public void onLikeOrMsgsClick(int index, final int position) {
		Log.d(TAG, "onLikeOrMsgsClick: index - " + index + " pos:" + position);

		final WEAActItemDataModel actModel = mAdapter.getItem(position);

		// Missing rows and drafts ignore like, liker-list and chat taps.
		if (actModel == null || actModel.isBeDraft()) {
			return;
		}

		final long actId = actModel.getActivityId();
		switch (index) {
		case 0:
			// Both success and error update the cached like count through addLikeNum, differing
			// only in its last flag. Each then refreshes just that row on the main thread, because
			// the callback may arrive on another thread.
			actMgr.checkMyLikesOfAct(actId, mCurrUserId, false, new WEACallbackListener() {
				@Override
				public void onFinish(Object response) {
					WEAActivityHelper.getInstance()
							.addLikeNum((WEABaseActItemDataModel) mAdapter.getItem(position), mCurrUserId, false);

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mAdapter.notifyItemChanged(position);
						}
					});
				}

				@Override
				public void onError(VolleyError error) {

					WEAActivityHelper.getInstance()
							.addLikeNum((WEABaseActItemDataModel) mAdapter.getItem(position), mCurrUserId, true);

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
			int likeNum = actModel.getLikesNum();
			// With zero likes a toast is shown and the liker list does not open.
			if (likeNum == 0) {
				MsgUtil.showToast(this, "还没有收到点赞哦");
				return;
			}

			Intent intent = new Intent();
			intent.putExtra("entityId", actId);
			intent.putExtra("isLikes", true);
			intent.putExtra("beDraft", actModel.isBeDraft());
			intent.setClass(this, WEAShowInviteesActivity.class);
			// onActivityResult reacts only to request code 8, so returning from this screen does
			// not reload the list.
			startActivityForResult(intent, 10);
			break;

		case 2:
		case 3:
			// Both index 2 and 3 open the group chat whose id is the activity id, titled with the
			// activity title.
			openActChatView(actModel.getActivityId(), actModel.getTitle());
			break;
		default:
			break;
		}
	}

	/**
	 * A position beyond mDataList opens the detail screen with entityId 0. Request code 8 is the
	 * one onActivityResult watches to mark the list for reload.
	 */
	@Override
	public void onRecyclerItemClick(int position) {
		if (mSrcType >= 1) {
			long entityId = getObjectIdFromDataList(position);
			Intent intent = new Intent();
			intent.setClass(WEAMineCalendarFilterActivity.this, WEADetailActActivity.class);
			intent.putExtra("entityId", entityId);
			startActivityForResult(intent, 8);
		}
	}

	@Override
	public void onRemoveItemClick(int position) {
	}

	public void openActChatView(long groupId, String chatTitle) {
		RCloudUtil.getInstance().openGroupChatView(WEAMineCalendarFilterActivity.this, groupId, chatTitle);
	}

	@Override
	public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

		// Reads the day from the calendar view rather than from the date argument. With nothing
		// selected this yields "No Selection", which is then passed to getActListLocally.
		mThatDaySelectedStr = getSelectedDatesString();
		Log.d(TAG, "onDateSelected: thatDay:" + mThatDaySelectedStr);

		loadDataLocally();
	}

	@Override
	public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
		// The action bar shows the new month as "yyyy年MM月". The marked days are recounted for that
		// month, because ApiSimulator starts from the first day of the month of whatever date it
		// gets.
		String date1 = getYYYYMMOfDate(date.getDate());
		getSupportActionBar().setTitle(date1);
		checkIfHasItemsOfMonth(mSimpleDateFormat.format(date.getDate()));
	}

	/**
	 * Returns an empty string for a null date or when formatting throws, so callers can set the
	 * title without checks.
	 */
	public String getYYYYMMOfDate(Date adate) {
		String date1 = "";
		if (adate == null) {
			return date1;
		}
		try {
			date1 = DateUtil.dateToString(adate, "yyyy年MM月");
		} catch (ParseException e) {
			Log.e(TAG, "onMonthChanged: invalid format, " + e.getMessage());
			e.printStackTrace();
		} catch (PropertyErrorException e) {
			Log.e(TAG, "onMonthChanged: invalid format, " + e.getMessage());
			e.printStackTrace();
		} finally {

		}

		return date1;

	}

	private String getSelectedDatesString() {
		CalendarDay date = mCalendarView.getSelectedDate();
		return date == null ? "No Selection" : mSimpleDateFormat.format(date.getDate());
	}

	public void onSetWeekMode() {
		Log.d(TAG, "onSetWeekMode: ");

		// Commits only when the mode differs, so repeated scroll events do not rebuild the
		// calendar.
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
	 * Marks the days of the given date's month that have activities.
	 */
	public void checkIfHasItemsOfMonth(String thatDaySelectedStr) {
		Log.d(TAG, "checkIfHasItemsOfMonth: " + thatDaySelectedStr);
		if (!TextUtils.isEmpty(thatDaySelectedStr)) {
			// If the string cannot be parsed, currDate stays null and the task falls back to the
			// current date.
			ApiSimulator mApiSimulator = new ApiSimulator();
			try {
				mApiSimulator.setCurrDate(mSimpleDateFormat.parse(thatDaySelectedStr));
			} catch (ParseException e) {
				Log.e(TAG, "onCreate: invalid thatDaySelectedStr format," + thatDaySelectedStr);
				e.printStackTrace();
			}
			// Each call runs on the shared AsyncTask thread pool, so two month changes can count at
			// the same time.
			mApiSimulator.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Positions at or past the list size map to 0 rather than throwing.
	 */
	private long getObjectIdFromDataList(long position) {
		long entityId;
		if (position >= mDataList.size()) {
			entityId = 0L;
		} else {
			WEAActItemDataModel model = mDataList.get((int) position);
			entityId = model.getActivityId();
		}
		return entityId;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the detail screen (request 8) only marks the list stale; the reload
		// happens in onStart.
		if (requestCode == 8 && resultCode == RESULT_OK) {
			data.getLongExtra("entityId", 0L);
			data.getLongExtra("position", 0L);
			needRefreshing = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Scrolling the list down expands the calendar to month view; scrolling up collapses it to
	 * week view.
	 */
	class CalendarCollapseOnScroll extends SimpleDetector {

		public CalendarCollapseOnScroll(Context context) {
			super(context);
		}

		@Override
		public void onScrollDown() {
			WEAMineCalendarFilterActivity.this.onSetMonthMode();
		}

		@Override
		public void onScrollUp() {
			WEAMineCalendarFilterActivity.this.onSetWeekMode();
		}
	}

	/**
	 * Finds the days in a month that have activities and adds them to the calendar in red as a
	 * CalEventDecorator. Each run adds a new decorator and leaves in place those added by earlier
	 * runs.
	 */
	private class ApiSimulator extends AsyncTask<Void, Void, List<CalendarDay>> {

		private Date currDate;

		public void setCurrDate(Date currDate) {
			this.currDate = currDate;
		}

		@Override
		protected List<CalendarDay> doInBackground(Void... voids) {
			try {
				// Waits 500 ms before counting; an interrupt only prints the trace and counting
				// goes on.
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Calendar calendar = Calendar.getInstance();
			if (currDate == null) {
				currDate = Calendar.getInstance().getTime();
			}

			int daysOfMonth = DateUtil.getDaysOfMonthOfDate(currDate);
			// Counting starts on the first day of currDate's month and covers every day of it, so
			// a 31-day month makes 31 count queries.
			calendar.setTime(DateUtil.getFirstDayOfMonthOfDate(currDate));

			ArrayList<CalendarDay> dates = new ArrayList<>();
			byte srcType = 0;
			// The count type differs from the list queries: mSrcType 1 counts type 1, 12 or 13
			// counts type 3, and any other value counts type 0.
			if (mSrcType == 1) {
				srcType = 1;
			} else if (mSrcType == 12 || mSrcType == 13) {
				srcType = 3;
			}
			long count = 0;
			CalendarDay today = null;
			for (int i = 0; i < daysOfMonth; i++) {
				today = CalendarDay.from(calendar);
				count = actMgr.countAllActivitiesWithDate(today.getDate(), srcType, 1, 10, "equal", true);
				Log.d(TAG,
						"doInBackground: day:" + new SimpleDateFormat("yyyy-MM-dd").format(today.getDate()) + " count:" + count);
				// Only days with at least one activity are returned, so an empty month yields an
				// empty list and marks no day.
				if (count > 0) {
					dates.add(today);
				}

				calendar.add(Calendar.DATE, 1);
			}
			return dates;
		}

		@Override
		protected void onPostExecute(List<CalendarDay> calendarDays) {
			super.onPostExecute(calendarDays);

			// Skips the decorator once the activity is finishing, since the task may end after the
			// screen closed.
			if (!isFinishing())
				mCalendarView.addDecorator(new CalEventDecorator(Color.RED, calendarDays));
		}
	}

}
