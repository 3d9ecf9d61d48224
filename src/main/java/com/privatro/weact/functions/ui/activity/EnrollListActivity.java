/*
 * Shows the members enrolled in one activity as a list the user narrows with three spinners
 * (status, sign-in, roll call), and lets organizers approve or reject members, open roll call and
 * export the list to an Excel file. On first start it fetches per-type counts from the server to
 * label the spinners, then pulls members into the local database. Each later load reads the
 * database on a worker HandlerThread, keeps an unfiltered, sorted copy in mDataListBackup, filters
 * it by the three spinner choices and posts the result to the main thread, where mDataList (the
 * list the adapter shows) is replaced. mbFromBackup decides whether a load re-reads the database
 * or only re-filters the copy; server syncs and roll-up events clear it. Changes to mDataList
 * happen under the activity's monitor, which the export's row builder also holds.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.IPredicate;
import com.privatro.weact.common.base.PredicateUtils;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.database.WEAActMemberBeanDaoHelper;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.functions.adapter.EnrollListRecyclerAdapter;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.bo.WEABaseJsonItem;
import com.privatro.weact.functions.event.WEAActMemberBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.ExcelUtils;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.HanziToPinyinFirstLetters;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EnrollListActivity extends BaseActionBarActivity
        implements AdapterView.OnItemSelectedListener,
        EnrollListRecyclerAdapter.OnRecyclerAdapterClickListener {
    private static final String TAG = EnrollListActivity.class.getSimpleName();

    private Spinner mTypeSpn;
    private Spinner mSigninSpn;
    private Spinner mRollSpn;

    private WrapperRecyclerView mActListRCV;
    private WrapContentLinearLayoutManager mLayoutManager;
    private EnrollListRecyclerAdapter mAdapter;
    /**
     * The filtered list the adapter shows; loads clear and refill this same instance on the main
     * thread and hand it to the adapter again.
     */
    private List<ActMemberBean> mDataList;
    /**
     * Unfiltered members of the activity, sorted by pinyin. It is rebuilt from the database on the
     * worker thread only while mbFromBackup is false, and every filter pass reads from it.
     */
    private List<ActMemberBean> mDataListBackup;
    protected ActivityMgrIntf actMgr;
    /**
     * One dialog, created lazily by whichever action needs it first and shared by profile display,
     * approval and export.
     */
    private ProgressDialog mProgress = null;

    /**
     * Selected positions of the status, sign-in and roll-call spinners; filterActListLocally reads
     * all three on every load.
     */
    private int mSpn1Selected;
    private int mSpn2Selected;
    private int mSpn3Selected;
    /**
     * Which spinner changed last (0 status, 1 sign-in, 2 roll call); chooses the formula in
     * calculateIndexType.
     */
    private int mSpinnerSelected;
    /**
     * Key of the last spinner combination that was loaded; a new load runs only when a freshly
     * computed key differs. It starts at 0, which calculateIndexType never returns, so the first
     * selection callback always loads.
     */
    private int mIndexType;
    private int mSpinnerHeight;
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;
    private WEASwipeRefreshLayout swipeContainer;
    private TextView tvEmptyView;
    private String mEmptyHint;

    private boolean mbFirstOpenSpinner;
    /**
     * True while mDataListBackup matches the database; during that time loads skip the database
     * and only re-filter.
     */
    private boolean mbFromBackup;
    /**
     * Makes the server sync in onStart run once per activity instance.
     */
    private boolean mbFirstLoad;
    private boolean bAllowRollup;
    /**
     * Set when the current user is the activity's creator or organizer; only organizers see export
     * and roll call, and they may approve only while the activity is not finished.
     */
    private boolean mbOrganizer;
    private boolean mbAllowApprove;
    private boolean needRefreshing = false;
    private SpinnerMenuAdapter mTypeSpnAdapter;
    private SpinnerMenuAdapter mSignInSpnAdapter;
    private SpinnerMenuAdapter mRollUpSpnAdapter;

    private long mActivityId;
    private ActActivityBean mActivityBean;
    private long gCurrUserId;
    private MenuItem mExportMenuItem;
    private MenuItem mRollupMenuItem;
    private String mOutExcelFilePath;

    /**
     * Labels in spinner order. Status positions 1 to 6 stand for member types 1, 3, 4, 2, 6 and 7,
     * the same mapping that refreshSpinnerMenuTitles and filterActListLocally use, so the three
     * places must change together.
     */
    private String[] mTypeSpnList = {"全部", "参加", "可能", "未处理", "不参加", "待批准", "未批准"};
    private String[] mSignInSpnList = {"全部签到", "已签到", "未签到"};
    private String[] mRollUpSpnList = {"全部点名", "已点名", "未点名"};
    /**
     * Background thread for database reads and the Excel export; mWorkHandler is nulled in
     * onDestroy, so later posts are skipped.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;
    /**
     * Server counts keyed "key0" to "key9" by member type, plus "signed", "unsigned", "rolledup"
     * and "unrolled"; null until the first stats reply.
     */
    private Map<String, Integer> mMemberStats = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Iconics factory is installed before super.onCreate and setContentView, so every view
        // inflated from the layout passes through it; wrapping getDelegate() keeps AppCompat's own
        // view substitution.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_list);

        mEmptyHint = "该约或活动还没有成员";

        // The worker thread starts before any load is posted; loadDataLocally does nothing while
        // mWorkHandler is null.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        bAllowRollup = true;
        mbAllowApprove = false;
        mbFromBackup = false;
        mbFirstLoad = true;

        // The user id must be known before readActivityLocally, which compares it with the
        // activity's creator and organizer.
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        if (actMgr == null) {
            actMgr = new ActivityMgrImpl();
        }

        // An intent without "entityId" yields 0, which leaves mActivityBean null and the user a
        // non-organizer.
        mActivityId = getIntent().getLongExtra("entityId", 0);
        readActivityLocally(mActivityId);

        String title = mActivityBean == null ? "" : mActivityBean.getTitle();
        String enRollUpTitle = getResources().getString(R.string.enrollup_listview_title);
        if (TextUtils.isEmpty(title)) {
            title = enRollUpTitle;
        } else {
            // Only the first 23 characters of the activity title are used; a 30-character title
            // contributes characters 0 to 22 after the dash.
            title = enRollUpTitle + "-" + title.substring(0, Math.min(23, title.length()));
        }
        getSupportActionBar().setTitle(title);

        initData();
        initView();
        initListener();

        // initial loading from cache
        loadDataLocally();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu: ");

        // Ids 2 (export) and 1 (roll call) are the values onOptionsItemSelected switches on.
        // refreshRollupMenuStatus uses mRollupMenuItem, so it is called only after both items
        // exist.
        mExportMenuItem = menu.add(Menu.NONE, 2, Menu.NONE, R.string.dialog_export_menu_title);
        mExportMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        mRollupMenuItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.dialog_rollup_menu_title);
        mRollupMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        refreshRollupMenuStatus();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Roll call opens RollUpActivity with the same activity id; export first asks for
        // confirmation and runs only on the positive button.
        if(item.getItemId() == 1){
            Log.d(TAG, "onOptionsItemSelected: ok");
            Intent intent = new Intent();
            intent.putExtra("entityId", mActivityId);
            intent.setClass(this, RollUpActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == 2) {
            FrameworkUtil.showMessageOKCancel(this, "确定要导出报名列表到Excel文件吗?", "确定", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(which == DialogInterface.BUTTON_POSITIVE){
                        outToExcelAction();
                    }
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Export is hidden for non-organizers; returning true keeps the menu displayed.
        mExportMenuItem.setVisible(mbOrganizer);

        return true;
    }

    /**
     * Loads the activity from the local database and derives the permission flags from it. With id
     * 0 nothing is read, so mbOrganizer and mbAllowApprove keep their false values.
     */
    private void readActivityLocally(long actId) {
        if (actId != 0) {
            mActivityBean = WEAActivityBeanDaoHelper.getInstance().getDataById(actId);
            mbOrganizer = gCurrUserId == mActivityBean.getCreator()
                    || gCurrUserId == mActivityBean.getOrganizer();

            /**
             * 只有活动组织者才有权批准
             */
            mbAllowApprove = mbOrganizer && !mActivityBean.beFinished();
        }
    }

    private void initData() {
    }

    private void initView() {
        LinearLayout spinnerLyt = (LinearLayout) findViewById(R.id.enroll_list_spinner_llyt);
        // The spinner row's layout height becomes each spinner's vertical drop-down offset, so
        // every menu opens below the row; it has to be read before initSpinnerAdapter runs.
        mSpinnerHeight = spinnerLyt.getLayoutParams().height;

        mTypeSpn = (Spinner) findViewById(R.id.enroll_list_status_spinner);
        mSigninSpn = (Spinner) findViewById(R.id.enroll_list_signin_spinner);
        mRollSpn = (Spinner) findViewById(R.id.enroll_list_roll_spinner);

        initSpinnerAdapter();

        // mDataList must exist before the adapter is built, because the adapter receives this list
        // instance.
        mDataList = new ArrayList<>();

        mActListRCV = (WrapperRecyclerView) findViewById(R.id.enroll_list_recycler_view);
        tvEmptyView = (TextView) findViewById(R.id.empty_view);
        tvEmptyView.setText(mEmptyHint);

        mActListRCV.setHasFixedSize(true);

        mLayoutManager = new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mActListRCV.setLayoutManager(mLayoutManager);

        // The adapter and divider are attached only once; each addItemDecoration call adds another
        // divider decoration.
        if (mAdapter == null) {
            mAdapter = new EnrollListRecyclerAdapter(this, mDataList, this);
            mActListRCV.setAdapter(mAdapter);
            mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(this));
        }

        swipeContainer = (WEASwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    private void initListener() {
        // Pairs with the unregister at the start of onDestroy; onWEActMemberBusEvent is the
        // subscriber.
        EventBus.getDefault().register(this);

        if (swipeContainer != null) {
            // Pull-to-refresh repeats the start-up sequence in refresh mode: stats first, then a
            // member page of 50. If the stats request fails, only the indicator is stopped and no
            // member sync follows.
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");
                    syncStatsOfMembersOfAct(new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {
                            // after sync stats from server to local, then go ahead pull members to local cache
                            syncActMembersFromServer(true);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            terminateRefreshing(swipeContainer);
                        }
                    });
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: for lazyload");
        if (needRefreshing) {
            loadDataLocally();
            needRefreshing = false;
        }

        // Runs once: stats first, then members. If the cache load from onCreate has already filled
        // mDataList with more than one member, the sync uses refresh mode (page size 50); an empty
        // or single-member list uses the first-load page of 15. If the stats request fails, no
        // member sync is started.
        if (mbFirstLoad) {
            mbFirstLoad = false;
            // firstly read the group member stats from server
            syncStatsOfMembersOfAct(new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    // after sync stats from server to local, then go ahead pull members to local cache
                    if (mDataList != null && !mDataList.isEmpty() && mDataList.size() != 1) {
                        // not the first time load
                        syncActMembersFromServer(true);
                    } else {
                        syncActMembersFromServer(false);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Quitting the looper and nulling mWorkHandler makes later loadDataLocally and
        // outToExcelAction calls post nothing.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();

        terminateRefreshing(swipeContainer);

        if (mProgress != null) {
            mProgress.cancel();
        }

        // A main-thread runnable from loadDataLocally that still arrives after this point
        // recreates mDataList before using it.
        mDataList = null;
        mDataListBackup = null;
    }

    /**
     * Roll call is visible to organizers only and stays enabled until one hour after the activity
     * ends. 60*60*1000 = 3,600,000 ms, so an end time 30 minutes ago (1,800,000 ms) keeps it
     * enabled, and one 2 hours ago (7,200,000 ms) disables it.
     */
    private void refreshRollupMenuStatus() {
        long currMills = System.currentTimeMillis();
        if (mbOrganizer && mActivityBean != null) {
            Date endTime = mActivityBean.getEndTime();
            if ((currMills - endTime.getTime()) > 60 * 60 * 1000) {
                bAllowRollup = false;
            } else {
                bAllowRollup = true;
            }
            Log.d(TAG, "refreshRollupMenuStatus: allowed:" + bAllowRollup);

            mRollupMenuItem.setVisible(true);
            if (bAllowRollup) {
                if (mRollupMenuItem != null && !mRollupMenuItem.isEnabled()) {
                    mRollupMenuItem.setEnabled(true);
                }
            } else {
                if (mRollupMenuItem != null && mRollupMenuItem.isEnabled()) {
                    mRollupMenuItem.setEnabled(false);
                }
            }
        } else {
            if (mRollupMenuItem != null) {
                mRollupMenuItem.setVisible(false);
            }
        }
    }

    public boolean isMbOrganizer() {
        return mbOrganizer;
    }

    public boolean isMbAllowApprove() {
        return mbAllowApprove;
    }

    public boolean isMbFinished() {
        return mActivityBean.beFinished();
    }

    /**
     * One scratch list feeds all three adapters. This works because the SpinnerMenuAdapter
     * constructor copies its input before srcList is cleared for the next spinner.
     */
    private void initSpinnerAdapter() {
        List<String> srcList = new ArrayList<>();
        srcList.addAll(Arrays.asList(mTypeSpnList));

        Log.d(TAG, "initSpinnerAdapter: spinnerH:" + mSpinnerHeight);

        mTypeSpnAdapter = new SpinnerMenuAdapter(this, srcList, new WeakReference<Spinner>(mTypeSpn));
        mTypeSpn.setDropDownVerticalOffset(mSpinnerHeight);
        mTypeSpn.setDropDownHorizontalOffset(15);
        mTypeSpn.setAdapter(mTypeSpnAdapter);
        mTypeSpn.setOnItemSelectedListener(this);

        srcList.clear();
        srcList.addAll(Arrays.asList(mSignInSpnList));
        mSigninSpn.setDropDownVerticalOffset(mSpinnerHeight);
        mSigninSpn.setDropDownHorizontalOffset(15);
        mSigninSpn.setOnItemSelectedListener(this);
        mSignInSpnAdapter = new SpinnerMenuAdapter(this, srcList, new WeakReference<Spinner>(mSigninSpn));
        mSigninSpn.setAdapter(mSignInSpnAdapter);

        srcList.clear();
        srcList.addAll(Arrays.asList(mRollUpSpnList));
        mRollUpSpnAdapter = new SpinnerMenuAdapter(this, srcList, new WeakReference<Spinner>(mRollSpn));
        mRollSpn.setDropDownVerticalOffset(mSpinnerHeight);
        mRollSpn.setDropDownHorizontalOffset(15);
        mRollSpn.setAdapter(mRollUpSpnAdapter);
        mRollSpn.setOnItemSelectedListener(this);
    }

    public WrapperRecyclerView getmActListRCV() {
        return mActListRCV;
    }

    private void loadDataLocally() {
        Log.d(TAG, "loadDataFromCache is called");
        loadDataLocally(null);
    }

    /**
     * Reloads mDataList on the worker thread. It rebuilds the unfiltered backup from the database
     * only when mbFromBackup is false, filters it by the spinners, then hands the result to the
     * main thread. When the result is empty, the callback fires from the worker thread right after
     * posting; otherwise it fires from the main thread after the adapter has the new rows.
     */
    private void loadDataLocally(final WEACallbackListener callBackListener) {
        Log.d(TAG, "loadDataFromCache with callback is called");

        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    // fetch all members from local cache, if it's not 'From backup'
                    if (!mbFromBackup) {
                        // A null result (no members) leaves mbFromBackup false, so the next load
                        // queries the database again.
                        List<ActMemberBean> dataList = fillDataList();

                        if (mDataListBackup != null) {
                            mDataListBackup.clear();
                        } else {
                            mDataListBackup = new ArrayList<ActMemberBean>(0);
                        }

                        if (dataList != null) {
                            mDataListBackup.addAll(dataList);
                            mbFromBackup = true;
                        }
                    }

                    // filter the members as request choices
                    final List<ActMemberBean> dataList = filterActListLocally();
                    // An empty or null result clears mDataList and shows the empty hint; in this
                    // branch the adapter is not handed the list again.
                    if (dataList == null || dataList.size() == 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // mDataList changes under the activity monitor, the same lock
                                // genOutDataList holds while it reads rows for export.
                                synchronized (EnrollListActivity.this) {
                                    if (mDataList == null) {
                                        mDataList = new ArrayList<ActMemberBean>();
                                    } else {
                                        mDataList.clear();
                                    }
                                }

                                showHideEmptyView(true);
                            }
                        });

                        if (callBackListener != null) {
                            callBackListener.onFinish("ok");
                        }
                    } else {
                        // Both runnables go to the same main-thread handler and run in order, so
                        // the list is made visible before it is refilled, and the callback runs
                        // only after the adapter update.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showHideEmptyView(false);
                            }
                        });

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (EnrollListActivity.this) {
                                    if (mDataList == null) {
                                        mDataList = new ArrayList<ActMemberBean>();
                                    } else {
                                        mDataList.clear();
                                    }

                                    mDataList.addAll(dataList);
                                }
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
     * Builds the sorted, unfiltered member list from the database. It applies the visibility rules
     * of public activities, fills in missing display names and pinyin, and returns null when the
     * activity has no members.
     */
    private List<ActMemberBean> fillDataList() {
        List<ActMemberBean> members = actMgr.findAllMembersOfAct(mActivityId);

        List<ActMemberBean> dataList = null;
        if (members != null && !members.isEmpty()) {
            dataList = new ArrayList<>(0);
            boolean isPublic = mActivityBean.isPublicAct();
            for(ActMemberBean bean : members){
                // For a public activity the creator sees every type from 1 to 7 except 5. Anyone
                // else sees only their own entry and members of type 1, 3 or 6 (the status
                // spinner's 参加, 可能 and 待批准). For example, a non-creator sees a type 4 member only
                // if that member is themself. In a non-public activity every member is kept.
                if (isPublic) {
                    byte type = bean.getType();
                    if (mActivityBean.getCreator() == gCurrUserId) {
                        // 作为活动创建者，除了未处理和取消的用户，其他都显示出来
                        if (type < 1 || type > 7 || type == 5) {
                            continue;
                        }
                    } else {
                        long userId = bean.getUserId();
                        // 只显示自己和参加、可能、待批准的成员
                        if (userId != gCurrUserId && type != 1 && type != 3 && type != 6) {
                            continue;
                        }
                    }
                }

                String showName = WEAUserHelper.getInstance().findUserNameByUserIdInAct(bean.getUserId(), bean.getActivityId(), false, true, null);
                // When the lookup yields no name, a fixed fallback name is used, so sorting and
                // export always have text.
                if (TextUtils.isEmpty(showName)) {
                    showName = "小动";
                }

                // A bean is written back to the database only when its nickname changed or it has
                // no pinyin. In that case the pinyin is recomputed from the shown name, so a
                // rename also refreshes the sort key.
                boolean shouldSave = showName.equals(bean.getNickName()) ? false : true;
                if (shouldSave) {
                    bean.setNickName(showName);
                }

                if (shouldSave || TextUtils.isEmpty(bean.getPinYin())) {
                    String pyin = HanziToPinyinFirstLetters.hanziToFirstLetterOfPinyin(showName);
                    Log.d(TAG, "fillDataList: pyin:" + pyin + " nickName:" + showName);
                    bean.setPinYin(pyin);
                    WEAActMemberBeanDaoHelper.getInstance().addData(bean);
                }

                dataList.add(bean);
            }

            // Members are sorted by their pinyin initials, ignoring case; mDataListBackup keeps
            // this order.
            Collections.sort(dataList, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    ActMemberBean p1 = (ActMemberBean) o1;
                    ActMemberBean p2 = (ActMemberBean) o2;
                    return p1.getPinYin().compareToIgnoreCase(p2.getPinYin());
                }
            });
        }

        return dataList;
    }

    /**
     * Fetches per-type counts for the spinner labels. A Map reply is copied into mMemberStats and
     * the labels are redrawn. Any other reply still reports success, so the caller goes on to the
     * member sync either way; errors are passed to the caller.
     */
    public void syncStatsOfMembersOfAct(final WEACallbackListener callbackListener) {
        Log.d(TAG, "syncStatsOfMembersOfAct");
        actMgr.syncStatsOfMembersOfAct(mActivityId, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                Log.d(TAG, "onFinish: syncStatsOfMembersOfAct");
                if (response != null && (response instanceof Map)) {
                    mMemberStats = new HashMap<String, Integer>((Map)response);

                    refreshSpinnerMenuTitles();
                }

                if (callbackListener != null) {
                    callbackListener.onFinish("ok");
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.d(TAG, "onError: syncStatsOfMembersOfAct, " + error.getMessage());

                if (callbackListener != null) {
                    callbackListener.onError(error);
                }
            }
        });
    }

    public void refreshSpinnerMenuTitles() {
        if (mMemberStats == null && mMemberStats.isEmpty()) {
            return;
        } else {
            String key;
            // Each pass starts from a fresh copy of the base labels, so counts replace earlier
            // ones instead of piling up.
            String[] tempSpnList = Arrays.copyOf(mTypeSpnList, mTypeSpnList.length);

            int total = 0;

            int val=0;
            // Keys key0 to key9 are read. Every present value adds to the total, but only types 1,
            // 2, 3, 4, 6 and 7 get a label, placed by the status mapping. Example: key1=4, key2=2,
            // key5=1 give 参加(4), 不参加(2) and 全部(7); type 5's count is in the total without a label
            // of its own.
            for (int i = 0; i < 10; ++i) {
                key = "key" + i;
                if (mMemberStats.containsKey(key)) {
                    val = mMemberStats.get(key);
                    total += val;

                    if (val > 0) {
                        if (i == 1) {
                            tempSpnList[1] = String.format("%s(%d)", tempSpnList[1], val);
                        } else if (i == 3) {
                            tempSpnList[2] = String.format("%s(%d)", tempSpnList[2], val);
                        } else if (i == 4) {
                            tempSpnList[3] = String.format("%s(%d)", tempSpnList[3], val);
                        } else if (i == 2) {
                            tempSpnList[4] = String.format("%s(%d)", tempSpnList[4], val);
                        } else if (i == 6) {
                            tempSpnList[5] = String.format("%s(%d)", tempSpnList[5], val);
                        } else if (i == 7) {
                            tempSpnList[6] = String.format("%s(%d)", tempSpnList[6], val);
                        }
                    }
                }
            }

            if (total > 0) {
                tempSpnList[0] = String.format("%s(%d)", tempSpnList[0], total);
            }

            // notifyDataSetChanged is needed because setDataList only swaps the list reference.
            mTypeSpnAdapter.setDataList(Arrays.asList(tempSpnList));
            mTypeSpnAdapter.notifyDataSetChanged();

            tempSpnList = Arrays.copyOf(mSignInSpnList, mSignInSpnList.length);
            total = 0;
            // Sign-in labels work alike: signed=3 and unsigned=5 give 已签到(3), 未签到(5) and 全部签到(8).
            // A zero count leaves its label bare but still adds to the total. The roll-call labels
            // below follow the same pattern with "rolledup" and "unrolled".
            key = "signed";
            if (mMemberStats.containsKey(key)) {
                val = mMemberStats.get(key);
                if (val > 0) {
                    tempSpnList[1] = String.format("%s(%d)", tempSpnList[1], val);
                }
                total += val;
            }

            key = "unsigned";
            if (mMemberStats.containsKey(key)) {
                val = mMemberStats.get(key);
                if (val > 0) {
                    tempSpnList[2] = String.format("%s(%d)", tempSpnList[2], val);
                }
                total += val;
            }

            if (total > 0) {
                tempSpnList[0] = String.format("%s(%d)", tempSpnList[0], total);
            }

            mSignInSpnAdapter.setDataList(Arrays.asList(tempSpnList));
            mSignInSpnAdapter.notifyDataSetChanged();

            total = 0;
            tempSpnList = Arrays.copyOf(mRollUpSpnList, mRollUpSpnList.length);

            key = "rolledup";
            if (mMemberStats.containsKey(key)) {
                val = mMemberStats.get(key);
                if (val > 0) {
                    tempSpnList[1] = String.format("%s(%d)", tempSpnList[1], val);
                }
                total += val;
            }

            key = "unrolled";
            if (mMemberStats.containsKey(key)) {
                val = mMemberStats.get(key);
                if (val > 0) {
                    tempSpnList[2] = String.format("%s(%d)", tempSpnList[2], val);
                }
                total += val;
            }

            if (total > 0) {
                tempSpnList[0] = String.format("%s(%d)", tempSpnList[0], total);
            }

            mRollUpSpnAdapter.setDataList(Arrays.asList(tempSpnList));
            mRollUpSpnAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Pulls the first page of members into the local database: 15 on first load, 50 in refresh
     * mode. Success clears mbFromBackup so the following load re-reads the database; both outcomes
     * stop the refresh indicator.
     */
    public synchronized void syncActMembersFromServer(boolean bRefresh) {
        Log.d(TAG, "syncActMembersFromServer: refresh:" + bRefresh);
        int pageSize = 15;
        if(bRefresh){
            pageSize = 50;
        }

        HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();
        pageInfo.put("nowPage", 1);
        pageInfo.put("pageSize", pageSize);
        // bRefresh goes to the manager as well as choosing the page size.
        actMgr.syncActivityMembersToLocal(mActivityId, bRefresh, pageInfo, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                mbFromBackup = false;
                if (swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }

                // The MODIFIED event is posted only when the reply reports members. This class's
                // own subscriber reacts only to ROLLEDUP, so the event does not cause a second
                // reload here.
                if(response instanceof WEAPageInfo){
                    WEAPageInfo pageInfo = (WEAPageInfo)response;
                    int totalCount = pageInfo.gettotalCount();
                    if(totalCount > 0){
                        EventBus.getDefault().post(new WEAActMemberBusEvent(WEAActMemberBusEvent.Method.MODIFIED, mActivityId, 0L, "enrollList"));
                    }
                }
                loadDataLocally();
            }

            @Override
            public void onError(VolleyError error) {
                Log.d(TAG, "onError: syncActivityMembersToLocal, " + error.getMessage());
                if (swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }
            }
        });
    }

    /**
     * Records the changed spinner and resets the ones after it: a new status resets sign-in and
     * roll call to position 0, and a new sign-in resets roll call. A reload follows only when the
     * key from calculateIndexType differs from the last one.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView == mTypeSpn) {
            mSpinnerSelected = 0;
            mSpn1Selected = i;
            mSpn2Selected = 0;
            mSpn3Selected = 0;
            mSigninSpn.setSelection(0);
            mRollSpn.setSelection(0);
        } else if (adapterView == mSigninSpn) {
            mSpinnerSelected = 1;
            mSpn2Selected = i;
            mSpn3Selected = 0;
            mRollSpn.setSelection(0);
        } else if (adapterView == mRollSpn ) {
            mSpinnerSelected = 2;
            mSpn3Selected = i;
        } else {
            Log.e(TAG, "onItemSelected: invalid Spinner view");
            return;
        }

        int indexType = calculateIndexType();
        if (indexType != mIndexType) {
            if (mbFirstOpenSpinner) {
                mbFirstOpenSpinner = false;
            }

            mIndexType = indexType;
            Log.d(TAG, "onItemSelected: before loadDataFromCache");
            loadDataLocally();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Encodes the spinner state as one number. For the first two spinners it is status*3 + 1 +
     * signIn; status 2 with sign-in 1 gives 2*3+1+1 = 8, so the 21 status/sign-in pairs get keys 1
     * to 21. A roll-call change gives 51 plus its position, for example 53 for position 2.
     */
    public int calculateIndexType() {
        if (mSpinnerSelected == 0) {
        }

        if (mSpinnerSelected == 1) {
        }

        // mSignInSpnList.length is 3, the number of sign-in choices, so the keys of different
        // status positions never overlap.
        int indexType = mSpn1Selected * mSignInSpnList.length + 1 + mSpn2Selected;

        // A roll-call change keys on the roll-call position alone; filterActListLocally still
        // applies all three filters.
        if (mSpinnerSelected == 2) {
            if (mbFirstOpenSpinner && mSpn3Selected == 0) {
                indexType = 1;
            } else {
                indexType = mSpn3Selected + 51;
            }
        }

        Log.d(TAG, "calculateIndexType: indexType:" + indexType);

        return indexType;
    }

    /**
     * Runs the three spinner filters in turn over mDataListBackup and returns a new list, or null
     * when a filter pass yields null.
     */
    public List<ActMemberBean> filterActListLocally() {
        Log.d(TAG, "filterActListLocally is called, mIndexType:" + mIndexType);
        List<ActMemberBean> actList = null;

        final byte typeSelected;
        byte typeVal = 0;
        // Status position to member type: 0 means no type filter, then 1→1, 2→3, 3→4, 4→2, 5→6 and
        // 6→7.
        if (mSpn1Selected == 0) {
            typeVal = 0;
        } else if (mSpn1Selected == 1) {
            typeVal = 1;
        } else if (mSpn1Selected == 2) {
            typeVal = 3;
        } else if (mSpn1Selected == 3) {
            typeVal = 4;
        } else if (mSpn1Selected == 4) {
            typeVal = 2;
        } else if (mSpn1Selected == 5) {
            typeVal = 6;
        } else if (mSpn1Selected == 6) {
            typeVal = 7;
        }

        typeSelected = typeVal;
        Collection<ActMemberBean> tempList = PredicateUtils.filter(mDataListBackup, new IPredicate<ActMemberBean>() {

            @Override
            public boolean apply(ActMemberBean objectOfA) {
                if (typeSelected == 0) {
                    return true;
                } else {
                    byte type = objectOfA.getType();
                    if (type == typeSelected) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }

        });

        final byte signinSelected;
        signinSelected = (byte) mSpn2Selected;
        // Sign-in position 1 keeps signed members, 2 keeps unsigned ones, and 0 skips the pass.
        // The roll-call pass below works the same way with beenArrived.
        if (signinSelected > 0 && tempList != null) {
            tempList = PredicateUtils.filter(tempList, new IPredicate<ActMemberBean>() {

                @Override
                public boolean apply(ActMemberBean objectOfA) {
                    if (signinSelected == 1) {
                        return objectOfA.beenSigned() ? true : false;
                    } else {
                        return objectOfA.beenSigned() ? false : true;
                    }
                }

            });
        }

        final byte rolledSelected;
        rolledSelected = (byte) mSpn3Selected;
        if ( rolledSelected > 0 && tempList != null) {
            tempList = PredicateUtils.filter(tempList, new IPredicate<ActMemberBean>() {

                @Override
                public boolean apply(ActMemberBean objectOfA) {
                    if (rolledSelected == 1) {
                        return objectOfA.beenArrived() ? true : false;
                    } else {
                        return objectOfA.beenArrived() ? false : true;
                    }
                }

            });
        }

        if (tempList != null) {
            actList = new ArrayList<ActMemberBean>(tempList);
        }

        return actList;
    }

    /**
     * Created while the activity object is built, so it is bound to the main looper. Worker-thread
     * code posts UI work here, and the Excel writer is handed it; a message with what 4096 shows
     * the success toast.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: " + msg.what);
            if (msg.what == 4096) {
                MsgUtil.showToastLong(EnrollListActivity.this, "成功导出到/Examplesoft/output目录下");
            }
        };
    };

    /**
     * Switches between the list and the empty hint; the hint text is set once in initView.
     */
    public void showHideEmptyView(boolean show) {
        Log.d(TAG, "showHideEmptyView: ");
        if (show) {
            mActListRCV.setVisibility(View.GONE);
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mActListRCV.getVisibility() != View.VISIBLE) {
                mActListRCV.setVisibility(View.VISIBLE);
            }
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops the pull-to-refresh indicator. It is called after every sync outcome and again in
     * onDestroy.
     */
    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    @Override
    public void onRecyclerItemClick(int position) {
        Log.d(TAG, "onRecyclerItemClick: pos:" + position);

        ActMemberBean bean = mDataList.get(position);
        if (bean != null) {
            if (mProgress == null) {
                mProgress = new ProgressDialog(this);
            }

            // Relation code passed to the profile screen. It is the helper's friend status, except
            // that a non-friend (0) in a public activity becomes 10. That is raised to 11 when the
            // viewer is the creator, or the tapped member is the creator with type 1 or 6, and the
            // activity is either unfinished or ended within 30 days by DateUtil.getQuot's day
            // count.
            byte statusAsFriend = WEAUserHelper.getInstance().isUserFriendByUserId(gCurrUserId, bean.getUserId());

            // 公开活动的组织者或创建者，是关注关系
            if (mActivityBean.isPublicAct() && statusAsFriend == 0) {
                statusAsFriend = 10;
                long creator = mActivityBean.getCreator();

                if (creator == gCurrUserId
                        || (bean.getUserId() == creator
                        && ((bean.getType() == 1) || (bean.getType() == 6)))) {
                    if (!mActivityBean.beFinished()) {
                        statusAsFriend = 11;
                    } else {
                        Date endTime = mActivityBean.getEndTime();
                        if (endTime != null && DateUtil.getQuot(new Date(), endTime, "dd") <= 30) {
                            statusAsFriend = 11;
                        }
                    }
                }
            }

            // Enrollment answers are passed to the profile only when the viewer is the creator or
            // is opening their own entry.
            if (mActivityBean.getCreator() != gCurrUserId && bean.getUserId() != gCurrUserId) {
                WEAUserHelper.getInstance().showUserInfoDetail(this,
                        "" + bean.getUserId(), statusAsFriend, null, mProgress);
            } else {
                WEAUserHelper.getInstance().showUserInfoDetail(this,
                        "" + bean.getUserId(), statusAsFriend, bean.getEnrollItems(), mProgress);
            }
        }
    }

    @Override
    public void onTypeClick(int position, boolean bApproved) {
        Log.d(TAG, "onTypeClick: pos:" + position + " approved:" + bApproved);
        byte type;
        // Approve sets type 1 and reject sets type 7; positions outside mDataList are ignored.
        if (bApproved) {
            type = 1;
        } else {
            type = 7;
        }

        if (position >= 0 && position < mDataList.size()) {
            ActMemberBean member = mDataList.get(position);
            if (member != null) {
                approveMemberWithUserId(member, type, position);
            }
        }
    }

    /**
     * Sets the new type on the bean before the server call and restores the old type on error, so
     * the in-memory bean matches the last confirmed state. On a non-null reply the row is redrawn
     * and an APPROVED event is posted on the bus.
     */
    public void approveMemberWithUserId(final ActMemberBean member, final byte type, final int position) {
        if (member != null) {
            if (mProgress == null) {
                mProgress = new ProgressDialog(this);
            }

            MsgUtil.showProgress("", mProgress);

            final byte oldType = member.getType();
            member.setType(type);

            actMgr.addActivityMember(mActivityBean, member, null, false, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    MsgUtil.stopProgress(mProgress);
                    if (response != null) {
                        mAdapter.refreshEnrollItem(position);

                        EventBus.getDefault().post(new WEAActMemberBusEvent(WEAActMemberBusEvent.Method.APPROVED, mActivityId, 0L, "enrollList"));
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    MsgUtil.stopProgress(mProgress);
                    Log.e(TAG, "onError: failed to addActivityMember " + error.getMessage());
                    member.setType(oldType);

                    // The server's message is shown when present, otherwise a fixed failure text.
                    if (!StringUtils.isNull(error.getMessage())) {
                        MsgUtil.showToast(EnrollListActivity.this, error.getLocalizedMessage());
                    } else {
                        MsgUtil.showToast(EnrollListActivity.this, "系统异常，更新成员失败！");
                    }
                }
            });
        }
    }

    @Subscribe
    public void onWEActMemberBusEvent(WEAActMemberBusEvent event) {
        Log.d(TAG, "onWEActMemberBusEvent: ");
        if (event != null) {
            int tag = event.getTag();

            // Only ROLLEDUP triggers a reload. Clearing mbFromBackup first makes the load read the
            // database instead of re-filtering the old backup.
            switch (tag) {
                case WEAActMemberBusEvent.Method.ROLLEDUP:
                    mbFromBackup = false;
                    loadDataLocally();
                    break;
            }
        }
    }

    /**
     * Shows the progress dialog on the calling thread, then builds and writes the workbook on the
     * worker thread; nothing is exported once mWorkHandler is null.
     */
    public void outToExcelAction() {
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
        }

        MsgUtil.showProgress("导出报名列表数据...", mProgress);

        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean bOK = exportToXLS();

                    MsgUtil.stopProgress(mProgress);
                }
            });
        }
    }

    /**
     * Exports mDataList, the currently filtered list, so the file holds only the members the
     * spinners show. The checks run in order (empty list, missing output path, no rows); each
     * shows a toast and returns false. The path is stored in mOutExcelFilePath before writing.
     */
    public boolean exportToXLS() {
        boolean bOK = false;
        if (mDataList == null || mDataList.isEmpty()) {
            MsgUtil.showToast(EnrollListActivity.this, "报名列表为空，无内容可导出");
            return bOK;
        }

        ArrayList<String> colNameList = genExcelColNames();
        String xlsNamePath = genEnrollExportFilePath(mActivityBean.getTitle());
        if (xlsNamePath == null) {
            MsgUtil.showToast(EnrollListActivity.this, "发现异常，无法导出，请稍后再试");
            return bOK;
        }

        ArrayList<ArrayList<String>> outList = genOutDataList(colNameList);
        if (outList == null || outList.isEmpty()) {
            MsgUtil.showToast(EnrollListActivity.this, "发现异常，数据导出失败，请稍后再试");
            return bOK;
        }

        mOutExcelFilePath = xlsNamePath;
        ExcelUtils.initExcel(this, xlsNamePath, "报名", colNameList);
        ExcelUtils.writeObjListToExcel(outList, xlsNamePath, mHandler);
        return true;
    }

    /**
     * 生成要输出的EXCEL数据列表，每行一个列表，最后把所有行组织成一个大的列表outList
     * @param colNameList
     * @return
     *
     * 例如最终outList = [
     * ["col1Val", "col2Val", "col3Val"],
     * ["col1Val", "col2Val", "col3Val"]
     * ]
     */
    public synchronized ArrayList<ArrayList<String>> genOutDataList(List<String> colNameList) {
        // Builds one row per shown member: eight fixed cells in the order of the first eight
        // headers from genExcelColNames, then the member's enrollment answers. A ParseException or
        // PropertyErrorException ends the loop, and the rows built up to that point are returned.
        ArrayList<ArrayList<String>> outList = new ArrayList<>();

        try {
            int count = mDataList.size();
            int colSize = colNameList.size();

            for (int i = 0; i < count; i++) {
                ActMemberBean bean = mDataList.get(i);
                ArrayList<String> colValList = new ArrayList<>();
                for (int j = 0; j < 8; j++) {
                    String s = colNameList.get(j);
                    String value;

                    if (j == 0) {
                        // 序号
                        value = "" + (i + 1);
                        colValList.add(value);
                    } else if (j == 1) {
                        // 昵称
                        value = bean.getNickName();
                        colValList.add(value);
                    } else if (j == 2) {
                        // 状态
                        value = bean.outTypeStr();
                        colValList.add(value);
                    } else if (j == 3) {
                        // 人数
                        value = "" + bean.getCount();
                        colValList.add(value);
                    } else if (j == 4) {
                        // 签到
                        value = "" + bean.getSignedInCount();
                        colValList.add(value);
                    } else if (j == 5) {
                        // 签到时间
                        if (bean.getSignedInTime() == null) {
                            value = "";
                        } else {
                            value = DateUtil.dateToString(bean.getSignedInTime(), "yyyy-MM-dd HH:mm:ss");
                        }
                        colValList.add(value);
                    } else if (j == 6) {
                        // 点名
                        value = "" + bean.getArrivedCount();
                        colValList.add(value);
                    } else if (j == 7) {
                        // 点名时间
                        if (bean.getArrivedTime() == null) {
                            value = "";
                        } else {
                            value = DateUtil.dateToString(bean.getArrivedTime(), "yyyy-MM-dd HH:mm:ss");
                        }
                        colValList.add(value);
                    } else {
                        break;
                    }
                }

                // 处理扩展数据
                {
                    // Answers come in two layouts. If the first item's value has fewer than three
                    // characters or does not start with "[{", the whole enrollItems string is
                    // parsed as one item list. Otherwise each item's value is itself a JSON item
                    // list, and all of them are appended in order.
                    if (!TextUtils.isEmpty(bean.getEnrollItems())) {
                        String enrollItems = bean.getEnrollItems();
                        List<WEABaseJsonItem> baseDataList = WEAJsonHelper.getInstance().jsonStringToBaseItemList(enrollItems);

                        if (baseDataList != null && baseDataList.size() > 0) {
                            int size1 = baseDataList.size();
                            WEABaseJsonItem baseItem;
                            String tempVal;
                            boolean bOldVer = false;

                            baseItem = baseDataList.get(0);
                            tempVal = baseItem.getValue();
                            // A null or empty first value leaves bOldVer false, so the per-item
                            // loop below handles it.
                            if (tempVal != null && tempVal.length() > 0 ) {
                                int valLen = tempVal.length();

                                if ((valLen <= 2) || !tempVal.substring(0, 2).equals("[{")) {
                                    bOldVer = true;
                                }

                                if (bOldVer) {
                                    List<EnrollItemDataModel> eitems = WEAJsonHelper.getInstance().jsonStringToEnrollItemList(enrollItems);
                                    genColValListRow(colValList, eitems);
                                }
                            }

                            if (!bOldVer) {
                                for (int k = 0; k < size1; k++) {
                                    baseItem = baseDataList.get(k);
                                    if (baseItem != null) {
                                        String baseValue = baseItem.getValue();
                                        List<EnrollItemDataModel> eitems = WEAJsonHelper.getInstance().jsonStringToEnrollItemList(baseValue);
                                        genColValListRow(colValList, eitems);
                                    }
                                }
                            }
                        }
                    }
                }

                // The answer cells line up with the headers only when the member's named items
                // come in the same order as the activity's named items.
                outList.add(colValList);
            }
        } catch (ParseException pe) {
            pe.printStackTrace();
        } catch (PropertyErrorException pee) {
            pee.printStackTrace();
        }

        return outList;
    }

    /**
     * Appends one cell per item: text (types 0 and 1), the first selected choice (type 2), or all
     * selected choices (type 3). An item without a name gets no cell, as it has no header.
     */
    private void genColValListRow(ArrayList<String> colValList, List<EnrollItemDataModel> eitems) {
        if (eitems != null && eitems.size() > 0) {
            final int esize = eitems.size();

            for (int j = 0; j < esize; j++) {
                EnrollItemDataModel eitem = eitems.get(j);
                if (TextUtils.isEmpty(eitem.getName())) {
                    continue;
                }
                // Types outside 0 to 3 add no cell.
                switch (eitem.getType()) {
                    case 0:
                    case 1:
                    {
                        if (TextUtils.isEmpty(eitem.getName())) {
                            colValList.add("");
                        } else {
                            if (eitem.getValue() != null) {
                                colValList.add(eitem.getValue());
                            } else {
                                colValList.add("");
                            }
                        }
                        break;
                    }

                    case 2:
                    {
                        if (TextUtils.isEmpty(eitem.getName())) {
                            colValList.add("");
                        } else {
                            ArrayList<EnrollItemDataModel> rditems = eitem.getSubItems();
                            if (rditems == null || rditems.size() == 0) {
                                colValList.add("");
                                break;
                            }
                            // Stays empty when no sub-item is selected, so the cell is still added
                            // and later columns keep their place.
                            String rdVal = "";
                            for (int k = 0; k < rditems.size(); k++) {
                                EnrollItemDataModel rd = rditems.get(k);
                                if (rd.getSelected() > 0) {
                                    rdVal = rd.getValue();
                                    break;
                                }
                            }
                            colValList.add(rdVal);
                        }
                        break;
                    }

                    case 3:
                    {
                        if (TextUtils.isEmpty(eitem.getName())) {
                            colValList.add("");
                        } else {
                            ArrayList<EnrollItemDataModel> cbitems = eitem.getSubItems();
                            if (cbitems == null || cbitems.size() == 0) {
                                colValList.add("");
                                break;
                            } else {
                                StringBuilder sb = new StringBuilder();
                                final int cbsize = cbitems.size();

                                // 拼接所有选中值
                                for (int k = 0; k < cbsize; k++) {
                                    EnrollItemDataModel cb = cbitems.get(k);
                                    if(cb.getSelected() > 0){
                                        sb.append(cb.getValue() + ";");
                                    }
                                }

                                // The trailing separator is cut off, so selected values A and C
                                // give "A;C"; no selection gives an empty cell.
                                String val = sb.toString();
                                if (val.length() > 0) {
                                    val = val.substring(0, val.length() - 1);
                                }
                                colValList.add(val);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds "<first 6 title characters>_报名_<yyyyMMddHHmmss>.xls" in the app's external output
     * directory. An empty title or an empty output directory yields null, which exportToXLS treats
     * as failure. If timestamp formatting throws, the stamp "000" is used instead.
     */
    public String genEnrollExportFilePath(String actTitle) {
        String xlsName = null;

        if (TextUtils.isEmpty(actTitle)) {
        } else {
            // 活动名称
            xlsName = actTitle;
            if (xlsName.length() > 6) {
                xlsName = xlsName.substring(0, 6);
            }

            String stamp = "000";
            try {
                stamp = DateUtil.dateToString(new Date(), "yyyyMMddHHmmss");
            } catch (ParseException pe) {
                pe.printStackTrace();
            } catch (PropertyErrorException pe) {
                pe.printStackTrace();
            }

            xlsName = xlsName + "_报名_" + stamp + ".xls";

            String outputPath = FrameworkUtil.getPrivatroExtStorageOutputDir();
            if (TextUtils.isEmpty(outputPath)) {
                // 没有SDCard或没法创建output目录
                MsgUtil.showToast(this, "没有SDCard或无法创建输出文件");
                return null;
            } else {
                xlsName = outputPath + File.separator + xlsName;

                Log.d(TAG, "genEnrollExportFilePath: xlsName:" + xlsName);
            }
        }

        return xlsName;
    }

    /**
     * 根据约或活动中的报名项目，生成列名列表
     * @return
     */
    public ArrayList<String> genExcelColNames() {
        // The eight fixed headers must stay in the order genOutDataList fills its first eight
        // cells. The names of the activity's enrollment items follow, with unnamed items skipped.
        ArrayList<String> colNameList = new ArrayList<>();
        colNameList.add("序号");
        colNameList.add("昵称");
        colNameList.add("状态");
        colNameList.add("人数");
        colNameList.add("签到");
        colNameList.add("签到时间");
        colNameList.add("点名");
        colNameList.add("点名时间");

        if (!TextUtils.isEmpty(mActivityBean.getEnrollItems())) {
            String enrollItems = mActivityBean.getEnrollItems();
            ArrayList<EnrollItemDataModel> items = WEAJsonHelper.getInstance().jsonStringToEnrollItemList(enrollItems);

            if (items != null && items.size() > 0) {
                final int size = items.size();
                for (int i = 0; i < size; i++) {
                    EnrollItemDataModel item = items.get(i);
                    String enrollTitle = item.getName();
                    if (TextUtils.isEmpty(enrollTitle)) {
                        continue;
                    }

                    colNameList.add(enrollTitle);
                }
            }
        }

        return colNameList;
    }

    /**
     * Adapter for the three filter spinners. The closed spinner shows the label with a down-arrow
     * icon; the open menu shows plain labels with the selected row shaded.
     */
    class SpinnerMenuAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<String> spDataList;
        private WeakReference<Spinner> mSpinner;
        private IconicsDrawable mDownTagIcon;

        /**
         * The input list is copied, so callers can reuse or clear it; setDataList later stores the
         * given list without copying.
         */
        public SpinnerMenuAdapter(Context context, List<String> dataList, WeakReference<Spinner> mySpinner) {
            mInflater = LayoutInflater.from(context);
            spDataList = new ArrayList<String>();
            if (dataList != null) {
                spDataList.addAll(dataList);
            }
            mSpinner = mySpinner;

            mDownTagIcon = new IconicsDrawable(context)
                    .icon(FontAwesome.Icon.faw_angle_down)
                    .color(Color.parseColor("#747474"))
                    .sizeDp(16);
        }

        public void setDataList(List<String> spDataList) {
            this.spDataList = spDataList;
        }

        @Override
        public int getCount() {
            return spDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return spDataList.get(position);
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

            // The closed spinner drops "全部" from the first label when more text follows it: "全部签到"
            // shows 签到 and "全部签到(5)" shows 签到(5). "全部" and "全部(12)", where "(" is at index 2, stay
            // unchanged.
            if (position == 0) {
                String title = spDataList.get(position);
                int index = title.indexOf("(");
                if (title.indexOf("全部", 0) >= 0 && title.length() > 2 && index != 2) {
                    title = title.replace("全部", "");
                }
                holder.title.setText(title);
            } else {
                holder.title.setText(spDataList.get(position).toString());
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            View view = mInflater.inflate(R.layout.item_spinner_menu, null);
            TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
            String title = spDataList.get(position);

            if (position == 0) {
                // 下拉首项只显示"全部"及其后的个数
                int index = title.indexOf("(");
                // For example, "全部点名" becomes 全部 and "全部点名(7)" becomes 全部(7); labels with "(" at
                // index 2 already have this form.
                if (title.indexOf("全部", 0) >= 0 && title.length() > 2 && index != 2) {
                    if (index < 0) {
                        title = "全部";
                    } else {
                        title = "全部" + title.substring(index);
                    }
                }
            }

            label.setText(title);

            // The row at the spinner's current selection gets the grey background; the
            // WeakReference must still hold the spinner whenever the menu is drawn.
            if (mSpinner.get().getSelectedItemPosition() == position) {
                view.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.back_grey));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.back_white));
            }
            return view;
        }

        class ViewHolder {
            TextView title;
            ImageView iconImgV;
        }
    }
}
