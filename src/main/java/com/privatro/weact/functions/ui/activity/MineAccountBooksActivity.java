/*
 * Shows the current user's account-book entries as a paged, pull-to-refresh list with summary
 * totals and filters by entry type or by activity. onCreate reads counts, totals and an operation
 * type from the launching intent, builds the action bar and list, and requests the first page
 * through the order manager. Each server page is merged by pid into mDataListCache. Then
 * prepareRowsData or prepareFilteringRowsData sorts a list and rebuilds mRows, which the adapter
 * renders. Row and cache changes run on the main looper, mostly by posting to mHandler, and
 * mbOnFiltering decides which of the two lists feeds the rows.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.IPredicate;
import com.privatro.weact.common.base.PredicateUtils;
import com.privatro.weact.common.base.ResultPageRetCode;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.TopMiddleActionBar;
import com.privatro.weact.common.view.WEADialogEnrollFilterGridView;
import com.privatro.weact.common.view.WEADialogIncomeFilterActsView;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.MineAccountBooksRecyclerAdapter;
import com.privatro.weact.functions.adapter.PopupMenuInfoHelper;
import com.privatro.weact.functions.bo.WEAAccountBookDataModel;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//我的账单
public class MineAccountBooksActivity extends AppCompatActivity implements OnRecyclerAdapterClickListenerInf {

    /**
     * Also names the worker HandlerThread created in onCreate.
     */
    private static final String TAG = MineAccountBooksActivity.class.getSimpleName();
    protected TextView mAccountStatsTV;
    protected WrapperRecyclerView mActListRCV;
    private WEASwipeRefreshLayout swipeContainer;
    protected TextView tvEmptyView;
    private TopMiddleActionBar mTopActionBar;
    /**
     * Shown while each server fetch runs and stopped in the fetch callbacks; cancelled and
     * released in onDestroy.
     */
    private ProgressDialog mProgress=null;

    /**
     * Created in onCreate on the main thread, so it is bound to the main looper. List rows, caches
     * and the adapter are changed inside runnables posted here. It is set to null in onDestroy,
     * and the network callbacks check for that before posting.
     */
    private Handler mHandler;
    private HandlerThread mWorkThread;
    /**
     * Runs on mWorkThread. onActivityResult uses it to schedule a cache reload, which in turn
     * posts its work back to mHandler.
     */
    private Handler mWorkHandler;

    private boolean mFirstLoad;
    /**
     * True once a paging response reports the last page. It stops further page requests and lets
     * the row builders append the bottom row.
     */
    protected boolean mBeGotToBottom;
    /**
     * Page number from the last paging response. A computed next page that is not above it is
     * raised to mNowPage + 1.
     */
    protected int mNowPage;
    protected String mEmptyHint;


    private long gCurrUserId;
    private WrapContentLinearLayoutManager mLayoutManager;
    private MineAccountBooksRecyclerAdapter mAdapter;
    /**
     * Rows handed to the adapter: an optional stats row at index 0, one AccountInfoRow per entry
     * and an optional bottom row. While a page loads, there is also a trailing null that the
     * load-more code treats as the loading placeholder.
     */
    private List<MineAccountBooksRecyclerAdapter.Row> mRows;
    private long mCurrUserId;

    //数据列表
    private List<WEAAccountBookDataModel> mDataListCache;

    //data for filtering
    private List<WEAAccountBookDataModel> mDataListCacheFiltering;
    private List<Long> mRepeatActIds = null;
    /**
     * One map per filter choice, with keys title and selected; selected holds the string 1 for the
     * chosen entry and 0 for the others.
     */
    private List<Map<String, String>> mFiltersDicArr;
    /**
     * Activities offered in the activity filter dialog, rebuilt from the activity ids found in
     * mDataListCache.
     */
    private List<WEAActItemDataModel> mFiltersActsArr;
    private WEADialogEnrollFilterGridView mFilterGridView;
    private WEADialogIncomeFilterActsView mFilterActsLView;
    private PopupMenuInfoHelper mFilterPopupWin;
    private PopupMenuInfoHelper mActsFilterPopupWin;

    /**
     * Picks the row source: mDataListCacheFiltering when true, the full cache when false.
     */
    private boolean mbOnFiltering;
    /**
     * Summary values for the stats row. They start from the intent extras and are recounted from
     * loaded entries once more entries are loaded than mCountOfBooks says exist.
     */
    private int mCountOfBooks=0;
    private int mTbConfirmedAll;
    private int mWithDrawAll;
    private int mWithDrawedAll;

    /**
     * Copied from the fromSrc extra. 0 is the full bill view, with export, filter and an in-list
     * stats row; 1 shows only the filter button; any other value hides both buttons. A value above
     * 0 shows mAccountStatsTV above the list instead of the stats row.
     */
    private byte mOperType;
    private String mTitle = null;
    private byte mFromSrc;
    private OrderMgrIntf mOrderMgr;
    private ActivityMgrIntf mActMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_account_books);

        //初始化数据
        gCurrUserId= WEAContext.getInstance().getCurrentUserId();
        mFirstLoad = true;
        mBeGotToBottom = false;
        mNowPage=0;
        mCountOfBooks=0;
        mTbConfirmedAll = 0;
        mWithDrawAll = 0;
        mWithDrawedAll = 0;
        mOperType=0;
        mbOnFiltering = false;
        mFiltersDicArr = null;
        mFilterPopupWin = null;
        mFilterGridView = null;
        mActsFilterPopupWin = null;
        mFilterActsLView = null;
        mFiltersActsArr = null;

        mHandler=new Handler();
        mWorkThread=new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler=new Handler(mWorkThread.getLooper());
        mProgress = new ProgressDialog(this);
        mTitle=getString(R.string.mine_incoming_my_bills_title);
        String strFmt=getResources().getString(R.string.noTextFormat);
        mEmptyHint= String.format(strFmt,"账单信息");
        // Missing extras keep 0, so a launch without extras shows the full view with zero totals
        // until a recount replaces them.
        Intent intent = getIntent();
        if (intent != null) {
            mCountOfBooks = intent.getIntExtra("countOfBooks", 0);
            mTbConfirmedAll = intent.getIntExtra("tbConfirmed_total", 0);
            mWithDrawAll = intent.getIntExtra("withDraw_total", 0);
            mWithDrawedAll = intent.getIntExtra("withDrawed_total", 0);
            mFromSrc = intent.getByteExtra("fromSrc",(byte)0);
        }
        mOperType=mFromSrc;
        // A typed view appends the type name in parentheses to the title and names that type in
        // the empty-view hint.
        if (mOperType > 0) {
            mTitle=String.format("%s (%s)", mTitle, WEAAccountBookDataModel.getTypeStr(mOperType));
            mEmptyHint = String.format(strFmt, WEAAccountBookDataModel.getTypeStr(mOperType));
        }

        // Order matters. The title and buttons depend on mOperType, read above. initView creates
        // mRows, mAdapter and swipeContainer, which the fetch callbacks use, and its initListener
        // call needs mAdapter to exist.
        initNetworkQueue();
        initActionBar();
        initData();
        initView();
        boolean bRefresh = false;
        // The first load uses the paging path with start 0 and size 15, so (0 + 1) / 15 + 1 gives
        // page 1, and the response then sets mNowPage and mBeGotToBottom.
        loadMoreAccountsFromServer(bRefresh, 0, 15, null);
    }

    /**
     * Creates the order manager only when absent, so repeated calls keep one instance.
     */
    public void initNetworkQueue() {
        if (mOrderMgr == null)
            mOrderMgr = new OrderMgrImpl();
    }

    /**
     * Type 0 puts export on the right button and filter on the second button, each 40dp wide and
     * right-aligned. Type 1 hides export and shows only filter. Other types hide the right button
     * and never show the second one.
     */
    public void initActionBar() {
        mTopActionBar = (TopMiddleActionBar) findViewById(R.id.top_actionbar);
        mTopActionBar.setTitle(mTitle);
        if (mOperType==0) {

            mTopActionBar.getBtn_right().setText(getString(R.string.mine_incoming_my_bills_export_title));
            mTopActionBar.showBtnRight2(true);
            mTopActionBar.setBtnRight2Text(this, R.string.mine_incoming_my_bills_filter_title);
            int btnWidth= FrameworkUtil.dip2px(this,40);
            mTopActionBar.getBtnRight2().setWidth(btnWidth);
            mTopActionBar.getBtnRight2().setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            mTopActionBar.getBtn_right().setWidth(btnWidth);
            mTopActionBar.getBtn_right().setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

        } else {
            mTopActionBar.getBtn_right().setVisibility(View.GONE);
            if (mOperType == 1) {
                mTopActionBar.showBtnRight2(true);
                mTopActionBar.setBtnRight2Text(this, R.string.mine_incoming_my_bills_filter_title);
                int btnWidth= FrameworkUtil.dip2px(this,40);
                mTopActionBar.getBtnRight2().setWidth(btnWidth);
                mTopActionBar.getBtnRight2().setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            }
        }
    }

    /**
     * Both user id fields hold the same current id; requests use mCurrUserId. The cache starts
     * empty and only grows through server merges.
     */
    public void initData() {
        mCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mDataListCache=new ArrayList<WEAAccountBookDataModel>();
    }

    /**
     * The adapter is created only when absent, so the divider decoration is added once even if
     * this runs again.
     */
    public void initView() {
        mRows = new ArrayList<MineAccountBooksRecyclerAdapter.Row>();
        mAccountStatsTV = (TextView) findViewById(R.id.mine_account_stats_tv);
        mActListRCV = (WrapperRecyclerView) findViewById(R.id.mine_account_books_rclv);
        tvEmptyView = (TextView) findViewById(R.id.empty_view);

        tvEmptyView.setText(mEmptyHint);
        mActListRCV.setHasFixedSize(true);
        mLayoutManager = new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mActListRCV.setLayoutManager(mLayoutManager);
        if (mAdapter == null) {
            mAdapter = new MineAccountBooksRecyclerAdapter(MineAccountBooksActivity.this, mRows,new WeakReference<>(mActListRCV),MineAccountBooksActivity.this);
            mActListRCV.setAdapter(mAdapter);
            mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(this, false));
        }

        // Typed views show totals in a header text view rather than as a stats row inside the
        // list.
        if (mOperType > 0 ) {
            mAccountStatsTV.setVisibility(View.VISIBLE);
        }
        else {
            mAccountStatsTV.setVisibility(View.GONE);
        }

        swipeContainer = (WEASwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light);

        initListener();
    }

    /**
     * Registers two loaders: pull-down refresh, which always requests page 1, and the adapter's
     * load-more hook for reaching the list end.
     */
    private void initListener() {
        if (swipeContainer != null) {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG,"onRefresh: swipeContainer");
                    boolean bRefresh = true;//下拉刷新
                    loadMoreAccountsFromServer(bRefresh, 0, 15, null);
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }

        //for PullUpRefresh
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG,"onLoadMore: ");
                // Once the last page is known, scrolling to the end only shows a toast.
                if (mBeGotToBottom) {
                    MsgUtil.showToast(MineAccountBooksActivity.this, getString(R.string.wea_list_bottom_hint));
                    return;
                }
                // A null last row is the loading placeholder added below. Its presence means a
                // page request is still pending, so a second request is skipped.
                if (!mRows.isEmpty()) {
                    MineAccountBooksRecyclerAdapter.Row lastRow = mRows.get(mRows.size() - 1);
                    if (lastRow == null) {
                        Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                        return;
                    }
                }

                //add null , so the adapter will check view_type and show progress bar at bottom
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRows.add(null);
                        mAdapter.notifyItemInserted(mRows.size() - 1);
                    }
                });

                // The fetch starts 500 ms later, after the placeholder post has run. start is the
                // row count before the placeholder: 1 stats row, 15 entries and the placeholder
                // make 17 rows and start 16, which loadMoreAccountsFromServer turns into page (16
                // + 1) / 15 + 1 = 2.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int start = 0;
                        if (!mRows.isEmpty())
                            start = mRows.size() - 1;
                        int size = 15;
                        Log.d(TAG, "run: loadMoreActivitiesFromServer here ...");
                        loadMoreAccountsFromServer(false, start, size, new WEACallbackListener() {
                            @Override
                            public void onFinish(Object response) {
                                mAdapter.setLoaded();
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
     * Dispatches top bar taps by view id. Home closes the screen, the second right button opens
     * the status filter, and the right button only shows a toast.
     */
    public void doClick(View view) {

        final int id = view.getId();
        switch (id) {
            case R.id.top_home_btn:
                finish();
                break;
            case R.id.top_btn_right2:
                onFilterAction(view);
                break;
            case R.id.top_btn_right:
                MsgUtil.showToast(MineAccountBooksActivity.this, "导出账单为excel正在设计中，敬请期待...");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG,"onStart: ");
        // Rebuilds the rows from cached entries without a network call when needRefreshing is set,
        // then clears the flag so this happens once per request.
        if (needRefreshing) {
            loadDataFromCache();
            needRefreshing = false;
        }
    }

    @Override
    public void onDestroy() {
        // The worker looper is stopped and every pending main-thread runnable is removed before
        // mHandler is nulled. This keeps queued row updates and delayed load-more fetches from
        // running after destruction. Later network callbacks that check mHandler skip their posts.
        if(mWorkThread!=null){
            mWorkThread.quit();
            mWorkHandler=null;
        }

        mHandler.removeCallbacksAndMessages(null);
        mHandler=null;

        super.onDestroy();
        Log.d(TAG,"onDestroy: ");
        if (mProgress!=null) {
            mProgress.cancel();
        }
        mProgress=null;

        terminateRefreshing(swipeContainer);

        mOrderMgr = null;
        mActMgr = null;

        mRows = null;
        mDataListCache = null;
        mDataListCacheFiltering = null;
    }


    //刷新统计信息
    private void refreshStatsTV() {

        // The count is taken from the whole cache, not the filtered subset, and is read on the
        // calling thread; only the text update is posted to mHandler.
        final int size = mDataListCache == null ? 0 : mDataListCache.size();
        final String fmt = getString(R.string.mine_account_stats_title_fmt);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAccountStatsTV.setText(String.format(fmt, size, WEAAccountBookDataModel.getTypeStr(mOperType)));
            }
        });
    }

    /**
     * Rebuilds mRows from mDataListCache. It handles the header by type, sorts the cache in place
     * newest first, adds one row per entry and optionally a bottom row. Every caller shown runs it
     * on the main looper, since it clears the list the adapter reads.
     */
    private void prepareRowsData() {
        if (mRows == null)
            mRows = new ArrayList<>();
        else
            mRows.clear();

        // The stats row must sit at index 0, because a recount below replaces it with mRows.set(0,
        // ...). For example, 200 to be confirmed and 300 withdrawable give a total of 500.
        int totalFee=mTbConfirmedAll+mWithDrawAll;
        if (mOperType==0) {
            MineAccountBooksRecyclerAdapter.StatsInfoRow srow=
                new MineAccountBooksRecyclerAdapter.StatsInfoRow(0, mCountOfBooks,
                    totalFee,mWithDrawAll,mTbConfirmedAll,mWithDrawedAll);
            mRows.add(srow);
        } else {
            // Typed views update mAccountStatsTV instead of adding a list row.
            refreshStatsTV();
        }

        // With no cache, only the bottom row is added after any stats row.
        if (mDataListCache == null) {
            MineAccountBooksRecyclerAdapter.BottomInfoRow endRow = new MineAccountBooksRecyclerAdapter.BottomInfoRow();
            mRows.add(endRow);
            return;
        }

        //按时间排序
        Collections.sort(mDataListCache, new Comparator<WEAAccountBookDataModel>() {
            @Override
            public int compare(WEAAccountBookDataModel data1, WEAAccountBookDataModel data2) {
                String updatedTime1 = data1.getUpdatedTime();
                String updatedTime2 = data2.getUpdatedTime();
                int val = 0;
                if (StringUtils.isNull(updatedTime1) && StringUtils.isNull(updatedTime2)) {
                    val = 0;
                } else if (StringUtils.isNull(updatedTime1)) {
                    val = 1;
                } else if(StringUtils.isNull(updatedTime2)) {
                    val = -1;
                }
                else {
                    val = -updatedTime1.compareTo(updatedTime2);
                }
                return val;
            }
        });
        int size = mDataListCache.size();
        boolean bReCountStats=false;
        // Recounts only in the full view, and only when more entries are loaded than the launch
        // count. Example: an extra of 10 with 15 loaded entries resets all totals, sets
        // mCountOfBooks to 15 and re-adds every fee by type; otherwise the intent totals stay as
        // they are.
        if (mOperType==0&&size > mCountOfBooks) {
            bReCountStats=true;
            mCountOfBooks=size;
            mTbConfirmedAll=0;
            mWithDrawAll=0;
            mWithDrawedAll=0;
        }

        for (int i = 0; i < size; i++) {
            WEAAccountBookDataModel item = mDataListCache.get(i);

            // Falls back to the description when the subject is empty, then prefixes the type name
            // as type-subject.
            String subject = item.getSubject();
            if (StringUtils.isNull(subject)) {
                subject = item.getDesc();
            }
            String typeStr = item.getTypeStr();
            subject = String.format("%s-%s", typeStr, subject);

            String feeStr = "+";
            byte type=item.getType();
            if (bReCountStats) {
                // Types 1 and 4 count toward the to-be-confirmed total. Types 2, 3 and 6 count
                // toward the withdraw total. Type 5 counts toward mWithDrawedAll, which was reset
                // above.
                switch (type) {
                    case 1:
                        mTbConfirmedAll += item.getFee();
                        break;
                    case 2:
                        mWithDrawAll += item.getFee();
                        break;
                    case 3:
                        mWithDrawAll += item.getFee();
                        break;
                    case 4:
                        mTbConfirmedAll += item.getFee();
                        break;
                    case 5:
                        mWithDrawedAll += item.getFee();
                        break;
                    case 6:
                        mWithDrawAll += item.getFee();
                        break;
                }
            }

            // Builds signed text, then parses it back when creating the row. Fee 30 gives "+30",
            // which Integer.valueOf reads as 30; -5 gives "-5" and 0 gives "0". The row therefore
            // receives a plain number, not the sign.
            if (item.getFee() > 0) {
                feeStr += item.getFee();
            }
            else
                feeStr = "" + item.getFee();


            // Parses the stored time and reformats it with DateUtil's recent-days output. If
            // either exception is thrown, updatedTime stays null and the raw stored string is
            // shown instead.
            String updatedTime = null;
            try {
                Date time = DateUtil.stringToDate(item.getUpdatedTime(), "yyyy-MM-dd HH:mm:ss");
                updatedTime = DateUtil.outputDateStingWithRecentThreeDays(time,true);
            } catch (PropertyErrorException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (updatedTime == null)
                updatedTime = item.getUpdatedTime();

            // Each row carries the entry pid, which getPositionOfItem searches by.
            MineAccountBooksRecyclerAdapter.AccountInfoRow row = new MineAccountBooksRecyclerAdapter.AccountInfoRow(item.getPid(), subject, updatedTime,Integer.valueOf(feeStr));
            row.setHasRefund(item.hasRefund());
            mRows.add(row);
        }

        // Replaces the stats row built from the intent values with one built from the recounted
        // totals.
        if (bReCountStats) {
            totalFee=mTbConfirmedAll+mWithDrawAll;
            MineAccountBooksRecyclerAdapter.StatsInfoRow srow=
                new MineAccountBooksRecyclerAdapter.StatsInfoRow(0, mCountOfBooks,
                    totalFee,mWithDrawAll,mTbConfirmedAll,mWithDrawedAll);
            mRows.set(0, srow);
        }

        // The bottom row marks the end of data only when the last page has arrived and at least
        // one entry exists.
        if (size > 0 && mBeGotToBottom) {
            //add the bottom row
            MineAccountBooksRecyclerAdapter.BottomInfoRow endRow = new MineAccountBooksRecyclerAdapter.BottomInfoRow();
            mRows.add(endRow);
        }
    }

    /**
     * Builds rows the same way as prepareRowsData but over mDataListCacheFiltering, with no stats
     * row at index 0. A recount here only changes the totals fields, which the next full-view
     * build displays.
     */
    private void prepareFilteringRowsData() {
        if (mRows == null)
            mRows = new ArrayList<>();
        else
            mRows.clear();

        // A null filtered list yields only the bottom row.
        if (mDataListCacheFiltering == null) {
            MineAccountBooksRecyclerAdapter.BottomInfoRow endRow = new MineAccountBooksRecyclerAdapter.BottomInfoRow();
            mRows.add(endRow);
            return;
        }

        //按时间排序
        Collections.sort(mDataListCacheFiltering, new Comparator<WEAAccountBookDataModel>() {
            @Override
            public int compare(WEAAccountBookDataModel data1, WEAAccountBookDataModel data2) {
                String updatedTime1 = data1.getUpdatedTime();
                String updatedTime2 = data2.getUpdatedTime();
                int val = 0;
                if (StringUtils.isNull(updatedTime1) && StringUtils.isNull(updatedTime2)) {
                    val = 0;
                } else if (StringUtils.isNull(updatedTime1)) {
                    val = 1;
                } else if(StringUtils.isNull(updatedTime2)) {
                    val = -1;
                }
                else {
                    val = -updatedTime1.compareTo(updatedTime2);
                }
                return val;
            }
        });

        int size = mDataListCacheFiltering.size();
        boolean bReCountStats=false;
        if (mOperType==0&&size > mCountOfBooks) {
            bReCountStats=true;
            mCountOfBooks=size;
            mTbConfirmedAll=0;
            mWithDrawAll=0;
            mWithDrawedAll=0;
        }

        for (int i = 0; i < size; i++) {
            WEAAccountBookDataModel item = mDataListCacheFiltering.get(i);

            String subject = item.getSubject();
            if (StringUtils.isNull(subject)) {
                subject = item.getDesc();
            }
            String typeStr = item.getTypeStr();
            subject = String.format("%s-%s", typeStr, subject);

            String feeStr = "+";
            byte type=item.getType();
            if (bReCountStats) {
                switch (type) {
                    case 1:
                        mTbConfirmedAll += item.getFee();
                        break;
                    case 2:
                        mWithDrawAll += item.getFee();
                        break;
                    case 3:
                        mWithDrawAll += item.getFee();
                        break;
                    case 4:
                        mTbConfirmedAll += item.getFee();
                        break;
                    case 5:
                        mWithDrawAll += item.getFee();
                        break;
                    case 6:
                        mWithDrawAll += item.getFee();
                        break;
                }
            }

            // Same signed-text round trip as in prepareRowsData, e.g. fee 12 becomes "+12" and
            // then 12.
            if (item.getFee() > 0) {
                feeStr += item.getFee();
            }
            else
                feeStr = "" + item.getFee();


            String updatedTime = null;
            try {
                Date time = DateUtil.stringToDate(item.getUpdatedTime(), "yyyy-MM-dd HH:mm:ss");
                updatedTime = DateUtil.outputDateStingWithRecentThreeDays(time,true);
            } catch (PropertyErrorException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (updatedTime == null)
                updatedTime = item.getUpdatedTime();

            MineAccountBooksRecyclerAdapter.AccountInfoRow row = new MineAccountBooksRecyclerAdapter.AccountInfoRow(item.getPid(), subject, updatedTime,Integer.valueOf(feeStr));
            row.setHasRefund(item.hasRefund());
            mRows.add(row);
        }
        // As in the full view, the bottom row needs at least one filtered entry and the last page
        // already loaded.
        if (size > 0 && mBeGotToBottom) {
            //add the bottom row
            MineAccountBooksRecyclerAdapter.BottomInfoRow endRow = new MineAccountBooksRecyclerAdapter.BottomInfoRow();
            mRows.add(endRow);
        }
    }

    /**
     * Rebuilds the list from cached entries with no completion callback.
     */
    protected void loadDataFromCache() {

        Log.d(TAG,"loadDataFromCache is called");
        loadDataFromCache(null);
    }

    /**
     * Rebuilds the list on the main looper from entries already held, without a network call. With
     * no entries it shows the empty view and still reports ok. Otherwise it picks the filtered or
     * full row builder and notifies the adapter before reporting ok.
     */
    public void loadDataFromCache(final WEACallbackListener callBackListener) {

        Log.d(TAG,"loadDataFromCache with callback is called");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRows == null)
                    mRows = new ArrayList<>();
                else
                    mRows.clear();

                List<WEAAccountBookDataModel> acts = mDataListCache;
                int size = acts == null ? 0 : acts.size();

                // Emptiness is judged by the full cache, even while a filter is active.
                if (size == 0) {
                    showOrHideEmptyView(true);
                    if (callBackListener != null) {
                        callBackListener.onFinish("ok");
                    }
                    refreshStatsTV();
                } else {
                    showOrHideEmptyView(false);

                    //安排数据
                    if (mbOnFiltering)
                        prepareFilteringRowsData();
                    else
                        prepareRowsData();
                    if (mAdapter!=null) {
                        mAdapter.setRows(mRows);
                        mAdapter.notifyDataSetChanged();
                    }
                    if (callBackListener != null) {
                        callBackListener.onFinish("ok");
                    }
                }
            }
        });
    }

    /**
     * Linear search for the first row whose pid equals actId. It returns -1 when actId is not
     * above 0, mRows is null or empty, or no row matches.
     */
    protected int getPositionOfItem(long actId) {
        int position = -1;
        if (actId > 0 && mRows != null && !mRows.isEmpty()) {
            for (int i = 0; i < mRows.size(); i++) {
                MineAccountBooksRecyclerAdapter.Row row = mRows.get(i);
                if (row.getPid() == actId) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * 下拉刷新， 上拉获取分页信息
     * @param startPos rowStart
     * @param pageSize rowCount
     * @param moreBackListener     加载回调
     */
    public synchronized void loadMoreAccountsFromServer(final boolean bRefresh,final int startPos,int pageSize, final WEACallbackListener moreBackListener) {

        Log.d(TAG,"loadMoreActivitiesFromServer: start:"+startPos+" size:"+pageSize);
        // Refresh always asks for page 1 and leaves mNowPage and mBeGotToBottom unchanged. Its
        // results are merged, so entries from earlier pages stay in the cache.
        long userId = mCurrUserId;
        int nextPage = 1; //默认下拉刷新

        if (!bRefresh) {
            // Maps a start row to a page with (startPos + 1) / pageSize + 1; start 16 with size 15
            // gives 17 / 15 + 1 = 2. If that page is not past mNowPage, e.g. mNowPage is 2, it
            // becomes 3, so a paging request never asks for a page at or below mNowPage.
            nextPage = (startPos + 1) / pageSize + 1;
            // At the bottom no request is sent. The callback still gets ok, so the caller's
            // loading path finishes.
            if (mBeGotToBottom) {
                Log.d(TAG,"loadMoreActivitiesFromServer: got to the bottom");
                if (moreBackListener != null)
                    moreBackListener.onFinish("ok");
                return;
            } else {
                if (nextPage <= mNowPage) {
                    nextPage = mNowPage + 1;
                }
            }
            Log.d(TAG,"loadMoreActivitiesFromServer: nextPage:"+nextPage+" bottom:"+mBeGotToBottom);
        }
        // Request paging parameters: nowPage is the 1-based page and pageSize is the row count per
        // page.
        HashMap<String,Integer> pageInfo=new HashMap<>();
        pageInfo.put("nowPage",nextPage);
        pageInfo.put("pageSize",pageSize);
        MsgUtil.showProgress("奋力加载中...",mProgress);
        // The response arrives as either a String or a ResultPageRetCode that carries page info
        // and an entry list.
        mOrderMgr.fetchActAccountBooksByUser(userId,mOperType, bRefresh,pageInfo, new WEACallbackListener() {

            @Override
            public void onFinish(Object response) {
                MsgUtil.stopProgress(mProgress);
                Log.d(TAG,"onFinish: load more, response:"+response+" refresh:"+bRefresh);

                if (swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }

                // Only paging adds the null placeholder row, so only paging removes it here.
                if (!bRefresh && mHandler!=null) {
                    removeProgressBarInListView();
                }
                if (response instanceof String) {
                    //handle the empty view here
                    if (response.equals("ok") && (mRows == null || mRows.size() == 0)) {
                        MineAccountBooksActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showOrHideEmptyView(true);
                            }
                        });
                    }
                    if (moreBackListener != null)
                        moreBackListener.onFinish("ok");
                } else if (response instanceof ResultPageRetCode) {
                    if (mHandler!=null) {
                        // The merge, sort and row building run on the main looper, where the
                        // adapter reads the rows.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ResultPageRetCode retCode= (ResultPageRetCode) response;
                                WEAPageInfo pageInfo=retCode.getPage();
                                // Paging state is taken only from non-refresh responses, so a
                                // pull-down refresh does not reset mNowPage or the bottom flag.
                                if (!bRefresh&&pageInfo!=null) {
                                    mBeGotToBottom = pageInfo.isLastPage();
                                    mNowPage = pageInfo.getCurrentPage();
                                    Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);
                                    Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() + " total:" + pageInfo.gettotalCount() + " currPageSize:" + pageInfo.getNowPagesize());
                                }

                                Object retObj=retCode.getObject();
                                if (retObj!=null&&retObj instanceof  List) {
                                    if (mRepeatActIds == null)
                                        mRepeatActIds = new ArrayList<>();
                                    else
                                        mRepeatActIds.clear();
                                    // For each returned entry, the first cached entry with the
                                    // same pid is removed, then all returned entries are appended.
                                    // A returned entry therefore replaces its old copy instead of
                                    // duplicating it: cache pids 1, 2, 3 plus response 3, 4 give
                                    // 1, 2, 3, 4 with the new copy of 3. Null items skip the
                                    // removal pass but are still appended by addAll.
                                    List<WEAAccountBookDataModel> tempDataList =(List<WEAAccountBookDataModel>)retObj;
                                    if (tempDataList!=null&& !tempDataList.isEmpty()) {
                                        for (WEAAccountBookDataModel item:tempDataList) {
                                            if (item == null)
                                                continue;
                                            long itemId=item.getPid();
                                            // Breaking right after remove stops the for-each
                                            // before it advances over the list it just modified.
                                            for (WEAAccountBookDataModel bean :mDataListCache) {
                                                if (bean != null && bean.getPid() == itemId) {
                                                    mDataListCache.remove(bean);
                                                    break;
                                                }
                                            }
                                        }
                                        mDataListCache.addAll(tempDataList);
                                        //安排数据
                                        if (mbOnFiltering)
                                            prepareFilteringRowsData();
                                        else
                                            prepareRowsData();
                                    }

                                    // The adapter update and scroll are posted again, so they run
                                    // after this runnable finishes. The list scrolls to startPos:
                                    // row 0 for a refresh, and the pre-placeholder row count for
                                    // paging.
                                    if (mHandler!=null) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mRows != null) {
                                                    mAdapter.setRows(mRows);
                                                }

                                                if (mAdapter!=null) {
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                                Log.d(TAG, "run: scroll to position:"+startPos);
                                                mActListRCV.getLayoutManager().scrollToPosition(startPos);
                                            }
                                        });
                                    }
                                }
                                // The caller's callback fires once the merge is done, while the
                                // adapter update may still be queued.
                                if (moreBackListener != null)
                                    moreBackListener.onFinish("ok");
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.d(TAG,"onError: "+"获取关注或被邀请活动列表失败,"+error.getMessage());
                if (swipeContainer!=null) {
                    terminateRefreshing(swipeContainer);
                }
                removeProgressBarInListView();
                if (moreBackListener != null)
                    moreBackListener.onFinish("ok");
            }
        });
    }

    /**
     * Stops the pull-down spinner and clears its drawing cache and animation; a null layout does
     * nothing.
     */
    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        if (swipeContainer!=null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    /**
     * Removes the trailing null placeholder only if it is still the last row. notifyItemRemoved
     * receives the new size, which equals the removed index: 17 rows become 16 and index 16 is
     * reported.
     */
    public void removeProgressBarInListView() {
        if (mHandler!=null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRows != null && !mRows.isEmpty()) {
                        MineAccountBooksRecyclerAdapter.Row lastRow = mRows.get(mRows.size() - 1);
                        if (lastRow == null) {
                            Log.d(TAG, "onFinish: remove progress bar");
                            mRows.remove(mRows.size() - 1);
                            mAdapter.notifyItemRemoved(mRows.size());
                        }
                    }
                }
            });
        }
    }

    /**
     * Switches between the list container and the empty-hint text; callers run it on the main
     * thread because it changes view visibility. Showing the empty view also refreshes the header
     * count.
     */
    private void showOrHideEmptyView(boolean show) {
        if (show) {

            swipeContainer.setVisibility(View.GONE);
            if (tvEmptyView!=null)
                tvEmptyView.setVisibility(View.VISIBLE);

            refreshStatsTV();

        }
        else {
            swipeContainer.setVisibility(View.VISIBLE);
            if (tvEmptyView!=null)
                tvEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNickNameClick(int position) {

    }

    @Override
    public void onRecyclerItemClick(int position) {
        // Item taps are only logged; no detail screen is opened from this list.
        Log.d(TAG,"onRecyclerItemClick: pos:"+position);
    }

    @Override
    public void onRemoveItemClick(int position) {

    }

    @Override
    public void onBrowseImages(List<String> imgUrls, int index) {

    }

    @Override
    public void onSharedClick(int position) {

    }

    @Override
    public void onLikeOrMsgsClick(int index, int position) {

    }

    //for refreshing row data refreshed
    private boolean needRefreshing = false;
    private long[] lastTimeMills = {0, 0, 0, 0};

    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 8 with RESULT_OK, the returned entityId is looked up and the rows are
        // rebuilt from cache. The worker thread posts loadDataFromCache, which posts the rebuild
        // itself to mHandler.
        if (requestCode == 8 && resultCode == RESULT_OK) {
            long actId = data.getLongExtra("entityId", 0);
            getPositionOfItem(actId);

            if (mWorkHandler!=null) {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        loadDataFromCache();
                    }
                });
            }
        }
    }

    //选择过滤条件
    public void prepareStatusFilterArr() {

        // The full view offers every status label, and type 1 views offer only the first and the
        // activity label. An existing list is cleared and refilled rather than replaced. Each
        // label becomes a title/selected map, with the first label selected by default.
        ArrayList<String> statusArr = new ArrayList<>(Arrays.asList("全部", "收入", "待确认", "服务费", "已提现", "活动"));
        if (mOperType == 1)
            statusArr = new ArrayList<>(Arrays.asList("全部", "活动"));

        int count = statusArr.size();
        Map<String, String> map;
        if (mFiltersDicArr == null)
            mFiltersDicArr = new ArrayList<>(count);
        else
            mFiltersDicArr.clear();

        for (int i = 0; i < count; i++) {
            String status = statusArr.get(i);
            map = new HashMap<>();
            map.put("title", status);
            map.put("selected", (i == 0) ? "1" : "0");
            mFiltersDicArr.add(map);
        }
    }


    /**
     * Selects the entry whose title equals statusStr and deselects the others; if no title
     * matches, the first entry is selected again. Empty input or an empty list leaves the
     * selection unchanged.
     */
    private void updateStatusArr(String statusStr) {

        if (mFiltersDicArr==null || mFiltersDicArr.size() == 0 || StringUtils.isNull(statusStr))
            return;

        int count = mFiltersDicArr.size();
        boolean bFound = false;
        for (int i = 0; i < count; i++) {
            Map<String, String> map = mFiltersDicArr.get(i);
            String title = map.get("title");
            String selected = map.get("selected");
            if (StringUtils.isNull(title))
                continue;
            if (title.equals(statusStr)) {
                if (!selected.equals("1"))
                    map.put("selected", "1");
                bFound = true;
            }
            else {
                if (selected.equals("1")) {
                    map.put("selected", "0");
                }
            }
        }
        if (!bFound)
            mFiltersDicArr.get(0).put("selected","1");
    }

    /**
     * The grid and its popup are built on first use and then reused, and the popup is re-anchored
     * to the tapped view each time. Choosing a label collapses the popup, updates the selection
     * flags and applies the filter.
     */
    public void onFilterAction(final View view) {

        if (mFilterGridView == null) {
            prepareStatusFilterArr();
            mFilterGridView = new WEADialogEnrollFilterGridView(this, mFiltersDicArr);
            mFilterGridView.setOnSelectListener(new WEADialogEnrollFilterGridView.OnSelectListener() {
                @Override
                public void getValue(String showText) {
                    //根据条件选择状态
                    if (mFilterPopupWin!=null) {
                        mFilterPopupWin.onCollapseBack();
                        updateStatusArr(showText);
                        refreshFilterData(showText, view);
                    }
                }
            });
        }
        if (mFilterPopupWin==null) {
            // The popup spans 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
            int width = (int) (FrameworkUtil.getScreenWidthPx(this) * 0.8);
            int i = (int) (FrameworkUtil.getScreenHeightPx(this) * 0.5);

            mFilterPopupWin = new PopupMenuInfoHelper(this, view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            mFilterPopupWin.setDisplayContent(mFilterGridView);
        }
        mFilterPopupWin.setAnchorView(view);
        mFilterPopupWin.startAnimation();
    }

    /**
     * Maps a filter label to the entry type it selects, from 1 to 6. An empty label, the all label
     * or an unknown label gives 100, which the filter treats as every type.
     */
    private int getStatusWithInfo(String filterInfo) {

        int status= 100;
        if (StringUtils.isNull(filterInfo)||filterInfo.equals("全部"))
            status=100;
        else if (filterInfo.equals("待确认"))
            status=1;
        else if (filterInfo.equals("收入"))
            status=2;
        else if (filterInfo.equals("服务费"))
            status=3;
        else if (filterInfo.equals("已退款"))
            status=4;
        else if (filterInfo.equals("已提现"))
            status=5;
        else if (filterInfo.equals("活动"))
            status=6;

        return status;
    }

    /**
     * The activity label opens the activity picker instead of filtering by type. Every other label
     * filters the full cache on the main looper and rebuilds the rows.
     */
    private void refreshFilterData(final String statusStr, final View view) {

        //显示过滤项
        mbOnFiltering=true;
        final int status=getStatusWithInfo(statusStr);
        if (status==6||statusStr.equals("活动")) {
            onFilterActAction(view);
        }
        else {
            //开始过滤
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Created lazily on the main thread the first time any filter is applied.
                    if (mDataListCacheFiltering == null) {
                        mDataListCacheFiltering = new ArrayList<>();
                    }
                    // Types 1 to 5 keep only entries of exactly that type. 100 keeps entries with
                    // type 1 or above and clears mbOnFiltering, so the full-view builder runs
                    // afterwards. Any other status keeps nothing.
                    Collection<WEAAccountBookDataModel> tempList = PredicateUtils.filter(mDataListCache, new IPredicate<WEAAccountBookDataModel>() {
                        @Override
                        public boolean apply(WEAAccountBookDataModel objectOfA) {
                            boolean bRet = false;
                            switch (status) {
                                case 1:
                                    if (objectOfA.getType() == 1)
                                        bRet = true;
                                    break;
                                case 2:
                                    if (objectOfA.getType() == 2)
                                        bRet = true;
                                    break;
                                case 3:
                                    if (objectOfA.getType() == 3)
                                        bRet = true;
                                    break;
                                case 4:
                                    if (objectOfA.getType() == 4)
                                        bRet = true;
                                    break;
                                case 5:
                                    if (objectOfA.getType() == 5)
                                        bRet = true;
                                    break;
                                case 100:
                                    if (objectOfA.getType() >= 1)
                                        bRet = true;
                                    else
                                        bRet = false;
                                    mbOnFiltering=false;
                                    break;
                            }
                            return bRet;
                        }
                    });

                    // While filtering is still on, the filtered list is replaced by a copy of the
                    // matches; when all types are chosen it stays empty and prepareRowsData is
                    // used.
                    mDataListCacheFiltering.clear();
                    if (tempList != null&&mbOnFiltering) {
                        mDataListCacheFiltering = new ArrayList<>(tempList);
                    }
                    //安排数据
                    if (mbOnFiltering)
                        prepareFilteringRowsData();
                    else
                        prepareRowsData();

                    // The adapter refresh is posted again so it runs after the rows above are
                    // rebuilt.
                    if (mHandler!=null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mRows != null) {
                                    mAdapter.setRows(mRows);
                                }

                                if (mAdapter!=null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void onFilterActAction(final View view) {
        // Rebuilt on every open, so the list covers all pages loaded so far.
        prepareFilterActsArr();
        // Choosing an activity collapses the popup and filters by that activity's id. The popup is
        // created once and only gets its content replaced.
        mFilterActsLView = new WEADialogIncomeFilterActsView(this, mFiltersActsArr);
        mFilterActsLView.setOnSelectListener(new WEADialogIncomeFilterActsView.OnSelectListener() {
            @Override
            public void getValue(String actId) {
                //根据条件选择状态
                if (mActsFilterPopupWin!=null) {
                    mActsFilterPopupWin.onCollapseBack();
                    refreshFilterActsData(actId);
                }

            }
        });
        if (mActsFilterPopupWin==null) {
            int width = (int) (FrameworkUtil.getScreenWidthPx(this) * 0.8);
            mActsFilterPopupWin = new PopupMenuInfoHelper(this, view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mActsFilterPopupWin.setDisplayContent(mFilterActsLView);
        mActsFilterPopupWin.setAnchorView(view);
        mActsFilterPopupWin.startAnimation();
    }

    //过滤活动
    private void prepareFilterActsArr() {

        // Leaves mFiltersActsArr empty when there is nothing to list, including when no entry
        // has an activity id above 0.
        mFiltersActsArr = new ArrayList<>();
        if (mDataListCache==null||mDataListCache.size()==0) {
            return;
        }
        // Collects distinct activity ids above 0 from all cached entries, e.g. entries for
        // activities 7, 7 and 9 give {7, 9}.
        Set<Long> actIdSet=new HashSet<>();
        for (WEAAccountBookDataModel model:mDataListCache) {
            if (model.getActId()>0)
                actIdSet.add(model.getActId());
        }
        if (actIdSet.size()==0)
            return;
        if (mActMgr==null)
            mActMgr=new ActivityMgrImpl();
        // The activity manager resolves the ids to activity beans, which the helper turns into
        // list items for the dialog. This runs on the calling thread.
        List<ActActivityBean> actBeans= mActMgr.findAllActsWithIds(actIdSet);
        mFiltersActsArr= WEAActivityHelper.getInstance().fillDataList(actBeans);
    }

    /**
     * Filters the full cache to entries whose activity id equals the chosen id. An empty id does
     * nothing, and a non-numeric id makes Long.valueOf throw NumberFormatException.
     */
    private void refreshFilterActsData(String actIdStr) {
        if (StringUtils.isNull(actIdStr))
            return;
        final long actId=Long.valueOf(actIdStr);
        mbOnFiltering=true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDataListCacheFiltering == null) {
                    mDataListCacheFiltering = new ArrayList<>();
                }
                Collection<WEAAccountBookDataModel> tempList = PredicateUtils.filter(mDataListCache, new IPredicate<WEAAccountBookDataModel>() {
                    @Override
                    public boolean apply(WEAAccountBookDataModel objectOfA) {
                        boolean bRet = (objectOfA.getActId() == actId);
                        return bRet;
                    }
                });

                // The previous filter result is dropped and replaced by a copy of the matches
                // before the rows are rebuilt.
                mDataListCacheFiltering.clear();
                if (tempList != null&&mbOnFiltering) {
                    mDataListCacheFiltering = new ArrayList<>(tempList);
                }
                //安排数据
                if (mbOnFiltering)
                    prepareFilteringRowsData();
                else
                    prepareRowsData();

                // As with type filtering, the adapter update is posted so it follows the row
                // rebuild.
                if (mHandler!=null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRows != null) {
                                mAdapter.setRows(mRows);
                            }

                            if (mAdapter!=null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }
}
