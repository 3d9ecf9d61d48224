/*
 * Shows the enrollment orders of one activity as a pull-to-refresh, paged list, with a status
 * filter and an Excel export reached from the bottom bar, which is visible only to organizers.
 * onCreate reads the activity from the local database and builds the views, and loadDataLocally
 * then rebuilds the list on a background HandlerThread before posting the result to the
 * main-thread mHandler. Server pages are fetched by loadMoreEnrollListFromServer, which updates
 * the paging state and then reloads everything from the local store instead of appending the
 * response. mDataList is what the adapter shows, and mDataListBackup keeps the unfiltered rows the
 * filter reads. The export runs on the worker thread from the rows currently in mDataList.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.IPredicate;
import com.privatro.weact.common.base.PredicateUtils;
import com.privatro.weact.common.base.ResultPageRetCode;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.common.view.WEADialogEnrollFilterGridView;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.functions.WEAActOrderHelper;
import com.privatro.weact.functions.adapter.PopupMenuInfoHelper;
import com.privatro.weact.functions.adapter.PubEnrollListRecyclerAdapter;
import com.privatro.weact.functions.bo.ActOrderInfoModel;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.event.WEAActMemberBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.ExcelUtils;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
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

/**
 * Implements the adapter's click listener, so row taps arrive in onRecyclerItemClick.
 */
public class PubEnrollListActivity extends BaseActionBarActivity
        implements PubEnrollListRecyclerAdapter.OnRecyclerAdapterClickListener{

    private static final String TAG = PubEnrollListActivity.class.getSimpleName();
    private WrapperRecyclerView mActListRCV;
    /**
     * mDataList is the list shown by the adapter. It may end with a null loading placeholder, or
     * with a footer model whose creator is 0 once the last page is reached. mDataListBackup holds
     * the unfiltered rows from the last local load.
     */
    private List<ActOrderInfoModel> mDataList, mDataListBackup;
    private PubEnrollListRecyclerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private WEASwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;
    /**
     * Becomes true when the server reports the last page. It then blocks further non-refresh page
     * loads and makes loadDataLocally append the footer row.
     */
    protected boolean mBeGotToBottom;
    /**
     * The last page number the server reported. loadMoreEnrollListFromServer uses it to keep the
     * requested page strictly increasing.
     */
    protected int mNowPage;
    protected ActivityMgrIntf actMgr;
    private OrderMgrIntf mOrderMgr;
    private long mActivityId, gCurrUserId;
    /**
     * mbOrganizer is true when the current user is the activity's creator or organizer.
     * mbAllowApprove also requires the activity to be unfinished. mbFirstLoad limits the server
     * fetch in onStart to the first start.
     */
    private boolean mbOrganizer, bAllowRollup, mbAllowApprove, mbFirstLoad;
    private boolean mbFromBackup;
    private ActActivityBean mActivityBean;
    private RelativeLayout mBottomBtnRlyt;
    private ProgressDialog mProgress = null;
    private TextView tvEmptyView;
    private String mEmptyHint;
    private MenuItem mFilterMenuItem;
    /**
     * One map per filter status, with a "title" key and a "selected" key whose value is "1" or
     * "0". The same list object is handed to the filter grid view, so it is cleared and refilled
     * rather than replaced.
     */
    private List<Map<String,String>> mStatusDicArr;
    private PopupMenuInfoHelper mFilterPopupWin;
    private WEADialogEnrollFilterGridView mFilterGridView;
    private Map<String, Integer> mMemberStats = null;
    /**
     * When true, the next onStart reloads from the local store instead of the server and then
     * resets the flag.
     */
    private boolean needRefreshing = false;
    /**
     * Background looper for local order reads and the export. mWorkHandler is set to null in
     * onDestroy, so posts attempted after that are skipped.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**
     * Created during construction, so it runs on the main thread. Every UI update is posted
     * through it. It is also handed to ExcelUtils, and message 4096 shows the export-success
     * toast.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Log.d(TAG, "handleMessage: " + msg.what);
            if (msg.what == 4096)
            {
                MsgUtil.showToastLong(PubEnrollListActivity.this, "成功导出到/Privatro/output目录下");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Iconics factory must be set before super.onCreate, because a LayoutInflater accepts
        // a factory only once and AppCompat installs its own during onCreate. Passing
        // getDelegate() lets Iconics fall back to AppCompat's view creation.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_enroll_list);

        mEmptyHint = "该活动还没有人报名哦，去呼朋唤友吧";
        // The worker thread is started here because loadDataLocally, called at the end of
        // onCreate, posts to mWorkHandler and does nothing while it is null.
        mWorkThread  = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mBeGotToBottom = false;
        mNowPage = 0;
        mbOrganizer = false;
        bAllowRollup = true;
        mbAllowApprove = false;
        mbFromBackup = false;
        mbFirstLoad = true;
        // Must be read before readActivityLocally, which compares this id with the activity's
        // creator and organizer.
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mStatusDicArr = null;
        if (actMgr == null) actMgr = new ActivityMgrImpl();
        if (mOrderMgr == null) mOrderMgr = new OrderMgrImpl();

        // A missing "entityId" extra gives 0, so readActivityLocally skips the lookup,
        // mActivityBean stays null and the title falls back to the plain list title.
        mActivityId = getIntent().getLongExtra("entityId", 0L);
        readActivityLocally(mActivityId);
        String title = mActivityBean == null ? "" : mActivityBean.getTitle();
        String enRollUpTitle = getResources().getString(R.string.enrollup_listview_title);
        // The activity title is cut to 23 characters. For example, a 30-character title becomes
        // the list title, "-", then the title's first 23 characters.
        if (TextUtils.isEmpty(title))
            title = enRollUpTitle;
        else
            title = enRollUpTitle + "-" + title.substring(0, Math.min(23, title.length()));
        getSupportActionBar().setTitle(title);
        // Registration lets onWEActMemberBusEvent receive roll-up events. It is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        // The order matters: initView creates mAdapter, swipeContainer and mBottomBtnRlyt, and
        // initListener and the visibility switch below dereference them.
        initData();
        initView();
        initListener();
        if (mbOrganizer)
            mBottomBtnRlyt.setVisibility(View.VISIBLE);
        else
            mBottomBtnRlyt.setVisibility(View.GONE);
        // The first fill comes from the local store. The server fetch follows in onStart.
        loadDataLocally();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        Log.d(TAG, "onCreateOptionsMenu: ");
        // Filter entry, always shown in the action bar
        int action_add_fds_to_act = 1;
        // The item id 1 given here is what onOptionsItemSelected matches on.
        mFilterMenuItem = menu.add(Menu.NONE, action_add_fds_to_act, Menu.NONE,
                R.string.dialog_filter_menu_title);
        mFilterMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    // 选项菜单项被点击时触发
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        final int id = item.getItemId();

        // The view found with the item id serves as the anchor for the filter popup.
        if (id == 1){
            View vItem = findViewById(id);
            onFilterAction(vItem);
        }
        return super.onOptionsItemSelected(item);
    }

    // 选项菜单被创建时触发
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Depends on onCreateOptionsMenu having already assigned mFilterMenuItem. Returning true
        // keeps the menu displayed.
        mFilterMenuItem.setVisible(true);

        return true;
    }

    /**
     * For a nonzero id, the activity must exist in the local database and have a non-null
     * organizer, because both are dereferenced.
     */
    private void readActivityLocally(long actId){
        if (actId != 0){
            mActivityBean = WEAActivityBeanDaoHelper.getInstance().getDataById(actId);
            mbOrganizer = (gCurrUserId == mActivityBean.getCreator() ||
                    gCurrUserId == mActivityBean.getOrganizer().longValue());
            // Approval is allowed only to organizers and only while the activity is unfinished.
            mbAllowApprove = mbOrganizer && !mActivityBean.beFinished();
        }
    }

    private  void initData(){

    }

    private void initView(){
        // This list instance is shared with the adapter. Later code mutates it, or swaps in a new
        // list, and then calls setDataList.
        mDataList = new ArrayList<ActOrderInfoModel> ();

        mActListRCV = (WrapperRecyclerView)findViewById(R.id.pub_enroll_list_rclv);
        tvEmptyView = (TextView)findViewById(R.id.empty_view);
        tvEmptyView.setText(mEmptyHint);
        mActListRCV.setHasFixedSize(true);

        mLayoutManager = new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mActListRCV.setLayoutManager(mLayoutManager);
        // The adapter is created once. It receives a weak reference to the RecyclerView and this
        // activity as its click listener.
        if(mAdapter == null){
            mAdapter = new PubEnrollListRecyclerAdapter(this, mDataList,
                    new WeakReference<>(mActListRCV),
                    this);
            mActListRCV.setAdapter(mAdapter);
        }

        mBottomBtnRlyt = (RelativeLayout)findViewById(R.id.pub_enroll_list_bottom_bar_rlyt);
        swipeContainer = (WEASwipeRefreshLayout)findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void initListener(){
        if (swipeContainer != null){
            // A pull-to-refresh always requests page 1 with 100 rows. The refresh path skips the
            // last-page check, so it still works after the bottom was reached.
            swipeOnRefreshListener =  new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");
                    boolean bRefresh = true;
                    loadMoreEnrollListFromServer(bRefresh, 0, 100, null);
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }

        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: ");
                // There are three cases: after the last page only a hint is shown; a null at the
                // end of the list means a load is already running; otherwise a new load starts.
                if (mBeGotToBottom)
                    MsgUtil.showToast(PubEnrollListActivity.this, getString(R.string.wea_list_bottom_hint));
                else if (!mDataList.isEmpty() && mDataList.get(mDataList.size() - 1) == null){
                    // 当最后一个item是null时，说明正在进行加载，以便避免用户快速滑动重复加载
                    Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                }else{
                    // Appending null makes the adapter show a loading row, and it also marks the
                    // load as in progress for the check above.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDataList.add(null);
                            mAdapter.setDataList(mDataList);
                        }
                    });

                    // Runs after the placeholder post, so start is the placeholder's index, which
                    // equals the number of real rows. For example, 100 rows plus the null gives
                    // size 101 and start 100, and the loader computes (100+1)/100+1 = page 2.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final int start = mDataList.isEmpty() ? 0 : mDataList.size() - 1;
                            Log.d(TAG, "run: loadMoreActivitiesFromServer here ...");
                            loadMoreEnrollListFromServer(false, start, 100, new WEACallbackListener(){

                                @Override
                                public void onFinish(Object response) {
                                    // Removes the placeholder only if it is still last, then calls
                                    // setLoaded so the adapter can trigger the next load.
                                    if (mDataList != null && !mDataList.isEmpty()
                                            && mDataList.get(mDataList.size() - 1) == null) {
                                        mDataList.remove(mDataList.size() - 1);
                                        mAdapter.setDataList(mDataList);
                                    }
                                    mAdapter.setLoaded();
                                }

                                // loadMoreEnrollListFromServer reports its outcomes to this
                                // listener only through onFinish, so the cleanup lives there.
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

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: for lazyload");
        // A pending local refresh takes priority. Otherwise only the first onStart fetches page 1
        // from the server, and later starts, such as returning from another screen, do nothing.
        if (needRefreshing)
        {
            loadDataLocally();
            needRefreshing = false;
        }
        else if (mbFirstLoad){
            mbFirstLoad = false;
            loadMoreEnrollListFromServer(false, 0, 100, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {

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
        // Drops posted runnables and messages so queued UI updates do not run against the lists
        // that are set to null below.
        mHandler.removeCallbacksAndMessages(null);
        if (mWorkThread != null){
            mWorkThread.quit();
            // Setting the handler to null makes loadDataLocally and outToExcelAction skip posting
            // once the thread has quit.
            mWorkHandler = null;
        }
        super.onDestroy();
        terminateRefreshing(swipeContainer);
        if (mProgress != null)
            mProgress.cancel();
        mDataList = null;
        mDataListBackup = null;
        mStatusDicArr = null;
    }

    public void doClick(View view)
    {
        int id = view.getId();
        // Only the export button is handled. Any other view id is ignored.
        switch (id)
        {
            case R.id.pub_enroll_list_bottom_btn1:
                onExportList();
                break;
            default:break;
        }
    }

    private void loadDataLocally(){
        Log.d(TAG, "loadDataFromCache is called");
        // Same as the callback overload, with no completion notification.
        loadDataLocally(null);
    }

    // 重载方法，增加加载完成后回调
    private void loadDataLocally(final WEACallbackListener callBackListener){
        Log.d(TAG, "loadDataFromCache with callback is called");
        if (mWorkHandler != null){
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread. It reads this activity's orders synchronously
                    // through the order manager, passing no page info and no callback.
                    List<ActOrderBean> acts = mOrderMgr.fetchAllOrdersByOper(
                            mActivityId, (byte) 2, true, false, null, null);
                    List<ActOrderBean> subActs =
                            WEAActOrderHelper.getInstance().filterMainOrderDataList(acts,true, true);
                    final List<ActOrderInfoModel> tempDataList = fillOrderInfoDataList(subActs);
                    // The backup is always replaced, with an empty list when nothing was found, so
                    // the filter never works from rows of an earlier load.
                    final List<ActOrderInfoModel> backup = new ArrayList<ActOrderInfoModel>(0);
                    if (tempDataList != null){
                        backup.addAll(tempDataList);
                        mbFromBackup = true;
                    }
                    mDataListBackup = backup;
                    // In the empty case the callback runs right away on the worker thread,
                    // possibly before the posted clear. In the other case it runs on the main
                    // thread after the adapter is updated.
                    if (tempDataList == null || tempDataList.size() == 0){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDataList == null)
                                    mDataList = new ArrayList<ActOrderInfoModel> ();
                                else
                                    mDataList.clear();
                                showOrHideEmptyView(true);
                            }
                        });
                        if (callBackListener != null) callBackListener.onFinish("ok");
                    }
                    else{
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showOrHideEmptyView(false);
                            }
                        });

                        // Posted after the empty-view post on the same looper, so the list becomes
                        // visible before its contents are swapped.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mDataList == null)
                                    mDataList = new ArrayList<ActOrderInfoModel> ();
                                else
                                    mDataList.clear();
                                mDataList.addAll(tempDataList);
                                if (mBeGotToBottom)
                                {
                                    // The footer row has a null order number and creator 0.
                                    // genOutDataList skips rows with creator 0, so the footer
                                    // never reaches the export.
                                    ActOrderInfoModel bottom = new ActOrderInfoModel(null, mActivityId);
                                    bottom.setCreator(0l);
                                    mDataList.add(bottom);
                                }
                                mAdapter.setDataList(mDataList);
                                if (callBackListener != null)
                                    callBackListener.onFinish("ok");
                            }
                        });


                    }
                }
            });
        }
    }

    /**
     * Returns null when StringUtils.isNullOrEmpty rejects the input. Status, buyer app id, count
     * and account are unboxed, so they must be non-null on each bean.
     */
    public List<ActOrderInfoModel> fillOrderInfoDataList(List<ActOrderBean> beans){
        List<ActOrderInfoModel>  orders = null;
        if (!StringUtils.isNullOrEmpty(beans)){
            int size = beans.size();
            orders = new ArrayList<ActOrderInfoModel> (size);
            for(int i = 0; i < size; i++){
                ActOrderBean bean = beans.get(i);
                long buyerAppId = bean.getBuyerAppId();
                String pvUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(buyerAppId, true);
                String buyerName = bean.getBuyerName();
                // Falls back to the created time when no update time exists. The sort below
                // dereferences this value, so each bean needs at least one of the two.
                Date updatedTime = bean.getUpdatedTime() == null ?
                        bean.getCreatedTime() : bean.getUpdatedTime();

                String  createdTime = null;
                if (bean.getCreatedTime() != null)
                    createdTime = DateUtil.dateToStringNoExcep(bean.getCreatedTime(), "yyyy-MM-dd HH:mm");
                // A null price counts as 0.
                int i1 = bean.getPrice() == null ? 0 : bean.getPrice().intValue();
                String buyerPhone = bean.getBuyerPhone();
                String showName = WEAUserHelper.getInstance(). findUserNameByUserIdInAct(buyerAppId, bean.getEntityId(), false, true, null);
                // If no name is found for the buyer in this activity, the fixed placeholder name
                // is shown.
                if (TextUtils.isEmpty(showName))
                    showName = "小动";
                ActOrderInfoModel item = new ActOrderInfoModel(
                    bean.getOrderNo(), bean.getStatus().byteValue(), bean.getEntityId(),
                    bean.getBuyerAppId().longValue(), showName,
                    i1, bean.getCount().intValue(), bean.getAccount().intValue(),
                    buyerName, buyerPhone,
                    updatedTime);

                    // The seller id is stored as creator. genOutDataList treats a creator of 0 as
                    // the footer marker.
                    item.setCreator(bean.getSellerAppId());
                    item.setCreatedTime(createdTime);
                    item.setSellerImgUrl(pvUrl);
                    item.setOrderId(bean.getOrderId());
                    item.setSubOrderNo(bean.getSubOrderNo());

                    orders.add(item);
                }
                // 按修改时间降序排序
                Collections.sort(orders, new Comparator<ActOrderInfoModel>() {
                    @Override
                    public int compare(ActOrderInfoModel p1, ActOrderInfoModel p2) {
                        // The comparison is negated, so the order is descending. For example, a
                        // row updated at 11:00 comes before one updated at 10:00.
                        return  -1 * (p1.getUpdatedTime().compareTo(p2.getUpdatedTime()));
                    }

                });
        }
        return orders;
    }

    /**
     * synchronized keeps page computation and the request start from overlapping when refresh and
     * load-more fire together. A refresh always asks for page 1.
     */
    public synchronized void loadMoreEnrollListFromServer(boolean bRefresh, final int startPos, int pageSize,
                                                      final WEACallbackListener moreBackListener){
        int nextPage = 1;
        if (!bRefresh){
            // Derives the page from the start index. For example, with a page size of 100, start 0
            // gives page 1 and start 100 gives (101/100)+1 = 2.
            nextPage = (startPos+1) / pageSize + 1;
            if (mBeGotToBottom)
            {
                Log.d(TAG, "loadMoreActivitiesFromServer: got to the bottom");
                MsgUtil.showToast(this, "已全部加载");
                if (moreBackListener != null)
                    moreBackListener.onFinish("ok");
                return;
            }
            // Never re-requests a page already loaded. For example, if mNowPage is 2 and the
            // formula gives 2, page 3 is requested.
            nextPage = nextPage <= mNowPage ? mNowPage + 1 : nextPage;
            Log.d(TAG, "loadMoreActivitiesFromServer: nextPage:" + nextPage + " bottom:" + mBeGotToBottom);
        }

        // The page number and size are passed to the order manager under the keys "nowPage" and
        // "pageSize".
        HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();
        pageInfo.put("nowPage", nextPage);
        pageInfo.put("pageSize", pageSize);

        mOrderMgr.fetchAllOrdersByOper(mActivityId, (byte) 2,
                false, false, pageInfo, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        Log.d(TAG, "onFinish: load more, response:" + response);
                        if (swipeContainer != null)
                            terminateRefreshing(swipeContainer);

                        // A String "ok" while the list is empty shows the empty view. Any String
                        // response is reported to the caller as "ok0".
                        if (response instanceof String){
                            if (((String)response).equals("ok")){
                                if (mDataList == null || mDataList.size() == 0)
                                    showOrHideEmptyView(true);
                            }
                            if (moreBackListener != null)
                                moreBackListener.onFinish("ok0");
                        }
                        else if (response instanceof ResultPageRetCode) {
                            ResultPageRetCode retCode = (ResultPageRetCode) response;
                            WEAPageInfo pageInfo = retCode.getPage();
                            if (pageInfo != null) {
                                // The server's page info drives the paging state: the last-page
                                // flag and the current page number.
                                mBeGotToBottom = pageInfo.isLastPage();
                                mNowPage = pageInfo.getCurrentPage();

                                Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() + " total:" + pageInfo.gettotalCount()
                                        + " currPageSize:" + pageInfo.getNowPagesize());
                                Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);

                                // The response rows are not appended directly. The whole list is
                                // rebuilt from the local store, which this fetch is expected to
                                // have updated, and it is then scrolled back to startPos so a
                                // load-more keeps its place.
                                loadDataLocally(new WEACallbackListener() {
                                    @Override
                                    public void onFinish(Object response) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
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
                                });

                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (swipeContainer != null)
                            terminateRefreshing(swipeContainer);
                        Log.d(TAG, "onError: 获取列表失败," + error.getMessage());

                        if (moreBackListener != null)
                            moreBackListener.onFinish("ok");
                    }
                });
    }

    /**
     * Swaps the list container for the hint text. Because the swipe container itself is hidden,
     * pull-to-refresh is unavailable while the empty view shows. swipeContainer must already be
     * set.
     */
    private void showOrHideEmptyView(boolean show){
        if(show){
            this.swipeContainer.setVisibility(View.GONE);
            if(this.tvEmptyView != null)
                this.tvEmptyView.setVisibility(View.VISIBLE);
        }else{
            this.swipeContainer.setVisibility(View.VISIBLE);
            if(this.tvEmptyView != null)
                this.tvEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Accepts null and stops the refresh spinner along with any running animation.
     */
    public void terminateRefreshing(SwipeRefreshLayout swipeContainer){
        if (swipeContainer != null){
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    @Override
    public void onRecyclerItemClick(int position) {
        Log.d(TAG, "onRecyclerItemClick: pos:" + position);
        // The position indexes mDataList directly. The null loading placeholder is skipped by the
        // check below.
        ActOrderInfoModel bean = mDataList.get(position);
        if (bean != null) {
            if (mProgress == null)
                mProgress = new ProgressDialog(this);
            final long userId = bean.getBuyerAppId();
            // The friendship value from WEAUserHelper is passed on unchanged unless the
            // public-activity rule below replaces it.
            byte statusAsFriend = WEAUserHelper.getInstance().isUserFriendByUserId(gCurrUserId, userId);
            long creator;
            // For a public activity with a value of 0, the value becomes 10. It is raised to 11
            // when the viewer or the clicked user is the creator, and the activity is either
            // unfinished or DateUtil.getQuot(now, endTime, "dd") is at most 30.
            if (mActivityBean.isPublicAct() && statusAsFriend == 0)
            {
                statusAsFriend = 10;
                creator = mActivityBean.getCreator();
                if (creator == gCurrUserId ||
                         userId == creator) {
                    if (!mActivityBean.beFinished())
                        statusAsFriend = 11;
                    else
                    {
                        Date endTime = mActivityBean.getEndTime();
                        if (endTime != null && DateUtil.getQuot(new Date(), endTime, "dd") <= 30)
                            statusAsFriend = 11;
                    }
                }
            }
            // The user's enroll-item data is looked up and passed to the detail view only when the
            // viewer is the activity creator or the clicked user. Everyone else gets null.
            if (mActivityBean.getCreator() == gCurrUserId || userId == gCurrUserId){
                String enrollItems = null;
                String orderNo = bean.getOrderNo();
                List<ActOrderBean> orders = mOrderMgr.fetchOrder(orderNo, gCurrUserId, (byte) 0, true, null);
                if (orders != null && orders.size() > 0){
                    ActOrderBean mainOrder = orders.get(0);
                    enrollItems = mainOrder.getEnrollItems();
                }
                WEAUserHelper.getInstance().showUserInfoDetail(this, ""+userId, statusAsFriend, enrollItems, mProgress);
            }
            else
                WEAUserHelper.getInstance().showUserInfoDetail(this, ""+userId, statusAsFriend, null, mProgress);

        }
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread. That works because
     * loadDataLocally moves its work to the worker thread.
     */
    @Subscribe
    public void onWEActMemberBusEvent(WEAActMemberBusEvent event) {
        Log.d(TAG, "onWEActMemberBusEvent: ");
        if (event != null){
            int tag = event.getTag();
            switch (tag) {
                case WEAActMemberBusEvent.Method.ROLLEDUP:
                {
                    // A roll-up changes membership, so the list is rebuilt from the local store.
                    mbFromBackup = false;
                    loadDataLocally();
                    break;
                }
            }
        }
    }

    public void prepareStatusFilterArr(){
        // Eight filter titles. Index 0 means all, and it starts out selected.
        ArrayList<String> statusArr = new ArrayList<String>(Arrays.asList
                ("全部", "已完成", "已退款", "待验票", "待付款", "待退款", "待审核", "已拒绝"));
        int count = statusArr.size();

        if (mStatusDicArr == null)
            mStatusDicArr = new ArrayList<Map<String,String>>(count);
        else
            mStatusDicArr.clear();

        for (int i = 0; i < count; i ++){
            String status = statusArr.get(i);
            Map<String, String> map = new HashMap<String, String>();
            map.put("title", status);
            map.put("selected", (i == 0) ? "1" : "0");
            mStatusDicArr.add(map);
        }
    }

    /**
     * Marks the entry whose title equals statusStr and clears the others. For example, "待付款"
     * selects index 4. An unknown title clears every entry and reselects index 0. Each map must
     * already hold a "selected" value, which prepareStatusFilterArr guarantees.
     */
    private void updateStatusArr(String statusStr){
        if (mStatusDicArr != null && mStatusDicArr.size() != 0 &&
            !StringUtils.isNull(statusStr)){
            int count = mStatusDicArr.size();
            boolean bFound = false; // 无选中项时候改为选中第1个
            for (int i = 0; i < count; i++){
                Map<String, String> map = mStatusDicArr.get(i);
                String title = map.get("title");
                String selected = map.get("selected");
                if (!StringUtils.isNull(title))
                {
                        if (title.equals(statusStr)){
                            if (!selected.equals("1")) // 防止多次调用
                                map.put("selected", "1");
                            bFound = true;
                        }else {
                            if (selected.equals("1")) // 防止多次调用
                                map.put("selected", "0");
                        }
                }
            }
            if (!bFound)
                mStatusDicArr.get(0).put("selected", "1");
        }
    }

    public void onFilterAction(View view){
        // The grid and popup are built once and reused. The first call fills mStatusDicArr before
        // the grid receives it.
        if (mFilterGridView == null) {
            prepareStatusFilterArr();
            mFilterGridView = new WEADialogEnrollFilterGridView(this, mStatusDicArr);
            mFilterGridView.setOnSelectListener(new WEADialogEnrollFilterGridView.OnSelectListener() {

                @Override
                public void getValue(String showText) {
                    if (mFilterPopupWin != null) {
                        mFilterPopupWin.onCollapseBack();
                        updateStatusArr(showText);
                        refreshFilterData(showText);
                    }
                }
            });

        }

        if (mFilterPopupWin == null){
            // 创建筛选弹出窗口
            int width = (int)((FrameworkUtil.getScreenWidthPx(this) * 0.8));
            int height = (int)(FrameworkUtil.getScreenHeightPx(this) * 0.5);

            mFilterPopupWin = new PopupMenuInfoHelper(this, view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            mFilterPopupWin.setDisplayContent(mFilterGridView);
        }
        // The anchor is updated on every call, so the popup follows whichever view was passed in.
        mFilterPopupWin.setAnchorView(view);
        mFilterPopupWin.startAnimation();
    }

    private void refreshFilterData(final String statusStr){
        // The status code is derived from the selected title, and the predicate below compares
        // rows against it.
        final int status = ActOrderInfoModel.getStatusWithInfo(statusStr);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDataList == null)
                    mDataList = new ArrayList<ActOrderInfoModel>();
                else {
                    // Filtering always starts from mDataListBackup, not the shown list, so
                    // consecutive filters do not narrow each other. The footer row is not in the
                    // backup, so a filtered list has no footer.
                    final Collection<ActOrderInfoModel> tempList = PredicateUtils.filter(mDataListBackup,
                            new IPredicate<ActOrderInfoModel>() {
                                @Override
                                public boolean apply(ActOrderInfoModel objectOfA) {
                                    boolean iResult = false;
                                    // A code of 100 lets every row with a non-negative status
                                    // through. The "已完成" title matches statuses 5 and 6. Any other
                                    // title requires an exact status match.
                                    if (status == 100){
                                        iResult = objectOfA.getStatus() >= 0;
                                    }
                                    else if (statusStr.equals("已完成")){
                                        int aStatus = objectOfA.getStatus();
                                        iResult = (aStatus == 5 ||
                                                aStatus == 6);
                                    }
                                    else
                                        iResult = objectOfA.getStatus() == status;
                                    return iResult;
                                }
                            });

                    mDataList.clear();
                    if (tempList != null)
                        mDataList = new ArrayList<ActOrderInfoModel>(tempList);
                }
                mAdapter.setDataList(mDataList);
                MsgUtil.showToast(PubEnrollListActivity.this, String.format("共筛选出%d条", mDataList.size()));
            }
        });

    }
    public void outToExcelAction(){
        if (mProgress == null)
            mProgress = new ProgressDialog(this);
        // The progress dialog is shown on the main thread. The export then runs on the worker
        // thread, and the dialog is stopped there whatever the result.
        MsgUtil.showProgress("导出报名列表数据...", mProgress);

        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (exportToXLS()) {
                    }
                    MsgUtil.stopProgress(mProgress);
                }
            });
        }
    }

    private void onExportList(){
        FrameworkUtil.showMessageOKCancel(this,
                "确定要导出报名列表到Excel文件吗?",
                "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button starts the export. Cancel does nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            outToExcelAction();
                        }
                    }
                });
    }

    /**
     * Returns false for an empty list, a missing output path or no generated rows. It reads
     * mDataList, so the export reflects the filter currently applied.
     */
    public boolean exportToXLS(){
        boolean bOK = false;
        if (mDataList == null || mDataList.isEmpty())
        {
            MsgUtil.showToast(this, "报名列表为空，无内容可导出");
            return bOK;
        }

        // Headers are built first because genOutDataList relies on the first eight headers for its
        // fixed cells.
        ArrayList<String> colNameList = genExcelColNames();
        String xlsNamePath = genEnrollExportFilePath(mActivityBean.getTitle());
        if (xlsNamePath == null){
            MsgUtil.showToast(this, "发现异常，无法导出，请稍后再试");
            return bOK;
        }

        ArrayList<ArrayList<String>> outList =  genOutDataList(colNameList);
        if (outList != null && !outList.isEmpty()){
            ExcelUtils.initExcel(this, xlsNamePath, "报名", colNameList);
            // mHandler is passed to ExcelUtils, and its message 4096 triggers the success toast.
            ExcelUtils.writeObjListToExcel(outList, xlsNamePath, mHandler);
            bOK = true;
        }else
            MsgUtil.showToast(this, "发现异常，数据导出失败，请稍后再试");

        return bOK;
    }

    /**
     * Each non-footer row becomes eight fixed cells followed by one cell per enroll item. The
     * fixed loop assumes the header list has at least eight entries, which genExcelColNames always
     * provides.
     */
    public ArrayList<ArrayList<String>> genOutDataList(List<String> colNameList){
        ArrayList<ArrayList<String>> outList = new ArrayList<ArrayList<String>>();
        int count = mDataList.size();
        int size = colNameList.size();
        for (int i = 0; i < count; i++)
        {
            ActOrderInfoModel bean = mDataList.get(i);
            if (bean.getCreator() == 0) // the footer row from loadDataLocally
                continue;
            ArrayList<String> colValList = new ArrayList<String>();
            for (int j = 0; j < 8; j++)
            {
                String s = colNameList.get(j);
                String v = null;
                if (j == 0) {
                    // The serial number is the list position plus one. Only the footer is skipped,
                    // and it comes last, so the numbering has no gaps.
                    v = "" + (i + 1);
                    colValList.add(v);
                }
                else if (j == 1){
                    v = bean.getBuyerName();
                    // Falls back to the buyer's app display name when no buyer name was given.
                    if (StringUtils.isNull(v))
                        v = bean.getBuyerAppName();
                    colValList.add(v);
                }
                else if (j == 2) {
                    v = ActOrderBean.outputStatusInfo((byte) bean.getStatus());
                    colValList.add(v);
                }
                else if (j == 3){
                    v = "" + bean.getCount();
                    colValList.add(v);
                }
                else if (j == 4){ // 费用名固定填写活动费
                    v = "活动费";

                    colValList.add(v);
                }
                else if (j == 5){
                    // The total fee is formatted with StringUtils.centToYuanStr.
                    v = StringUtils.centToYuanStr(bean.getTotalFee());
                    colValList.add(v);
                }
                else if (j == 6) {
                    v = bean.getCreatedTime();
                    colValList.add(v);
                }
                else if (j == 7) {
                    v = DateUtil.dateToStringNoExcep(bean.getUpdatedTime(), "yyyy-MM-dd HH:mm");
                    colValList.add(v);
                }
                else
                    break;
            }

            // 成员报名数据
            String enrollItems = null;
            if (mOrderMgr == null)
                mOrderMgr = new OrderMgrImpl();
            // Looks up the order by order number to get its enroll-item JSON. Only the first order
            // returned is used.
            List<ActOrderBean> orders = mOrderMgr.fetchOrder(bean.getOrderNo(), gCurrUserId, (byte) 0, true, null);
            if (orders != null && orders.size() > 0){
                ActOrderBean orderBean = orders.get(0);
                enrollItems = orderBean.getEnrollItems();
            }
            if (!TextUtils.isEmpty(enrollItems)){
                List<EnrollItemDataModel> fullDataList = WEAJsonHelper.getInstance().jsonStringToEnrollItemList(enrollItems);
                // Keeps only the enroll items that belong to this buyer's name, then appends one
                // cell per item.
                List<EnrollItemDataModel> eitems = WEAActOrderHelper.getInstance().getEnrollDataItemsWithName(bean.getBuyerName(), fullDataList);
                genColValListRow(colValList, eitems);
            }
            outList.add(colValList);
        }
        return outList;
    }

    private void genColValListRow(ArrayList<String> colValList, List<EnrollItemDataModel> eitems){
        // Each item adds one cell. An item with an empty name gets an empty cell, which matches
        // the empty headers genExcelColNames writes for such items. An item of any other type adds
        // no cell.
        if (eitems != null && eitems.size() > 0) {
            int esize = eitems.size();
            for (int j = 0; j < esize; j++){
                EnrollItemDataModel eitem = eitems.get(j);

                switch (eitem.getType()){
                    case 0:
                    case 1: // 直接取值
                        if (TextUtils.isEmpty(eitem.getName()))
                            colValList.add("");
                        else if (eitem.getValue() != null)
                            colValList.add(eitem.getValue());
                        else
                            colValList.add("");
                        break;
                    // Only the first selected sub-item's value is used. If none is selected, the
                    // cell is empty.
                    case 2: // 单选：选出一个就不继续找了
                        if (TextUtils.isEmpty(eitem.getName()))
                            colValList.add("");
                        else {
                            ArrayList<EnrollItemDataModel> rditems = eitem.getSubItems();
                            if (rditems == null || rditems.size() == 0) {
                                colValList.add("");
                                break;
                            }
                            EnrollItemDataModel rd = null;
                            String rdVal = "";
                            for (int k = 0; k < rditems.size(); k++){
                                rd = rditems.get(k);
                                if (rd.getSelected() > 0){
                                    rdVal = rd.getValue();
                                    break;
                                }
                            }
                            colValList.add(rdVal);
                        }
                        break;
                    // All selected sub-item values are joined with ";", and the trailing separator
                    // is cut. For example, with A and C selected the cell is "A;C".
                    case 3: // 多选：多个选中用;隔开
                    if (TextUtils.isEmpty(eitem.getName()))
                        colValList.add("");
                    else {
                        ArrayList<EnrollItemDataModel>  cbitems = eitem.getSubItems();
                        if (cbitems == null || cbitems.size() == 0) {
                            colValList.add("");
                            break;
                        }
                        EnrollItemDataModel cb = null;
                        StringBuilder sb = new StringBuilder();
                        int cbsize = cbitems.size();
                        for (int k = 0; k < cbsize; k++){
                            cb = cbitems.get(k);
                            if (cb.getSelected() > 0){
                                sb.append(cb.getValue()+";");
                            }
                        }
                        String val = sb.toString();
                        if (val.length() > 0)
                            val = val.substring(0, val.length()-1);

                        colValList.add(val);
                    }
                    break;
                    default:break;
                }
            }
        }
    }

    /**
     * Returns null when the title is empty or the output directory is unavailable. Titles longer
     * than 6 characters are cut to 6, giving "<first six>_报名_<stamp>.xls" inside the output
     * directory.
     */
    public  String genEnrollExportFilePath(String actTitle){
        String xlsName = null;
        if (TextUtils.isEmpty(actTitle))
            return xlsName;

        xlsName = actTitle;
        if (xlsName.length() > 6)
            xlsName = xlsName.substring(0, 6);
        // The stamp uses the format "yyyyMMddHHmmss". If formatting throws, "000" is kept.
        String stamp = "000";
        try {
            stamp = DateUtil.dateToString(new Date(), "yyyyMMddHHmmss");
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (PropertyErrorException e) {
            e.printStackTrace();
        }
        xlsName += "_报名_"+stamp+".xls";
        final String outputPath= FrameworkUtil.getPrivatroExtStorageOutputDir();
        if (TextUtils.isEmpty(outputPath))
        {
            MsgUtil.showToast(this, "没有SDCard或无法创建输出文件");
            xlsName = null;
        }else {
            xlsName = outputPath + File.separator + xlsName;
            Log.d(TAG, "genEnrollExportFilePath: xlsName:" + xlsName);
        }

        return xlsName;
    }

    /**
     * The first eight headers line up with the eight fixed cells genOutDataList writes for each
     * row.
     */
    public ArrayList<String> genExcelColNames(){
        ArrayList<String> colNameList = new ArrayList<String>();
        colNameList.add("序号");
        colNameList.add("昵称");
        colNameList.add("状态");
        colNameList.add("人数");
        colNameList.add("费用名");
        colNameList.add("费用");
        colNameList.add("报名时间");
        colNameList.add("状态更新时间");

        // Adds one header per enroll item of the activity, trimmed and stripped of double quotes.
        // An item whose name ends up empty gets a column with an empty header.
        if (!TextUtils.isEmpty(mActivityBean.getEnrollItems())) {
            ArrayList<EnrollItemDataModel> items =
                    WEAJsonHelper.getInstance().jsonStringToEnrollItemList(mActivityBean.getEnrollItems());
            if (items != null && items.size() > 0){
                int size = items.size();
                EnrollItemDataModel item = null;
                for (int i = 0; i < size; i++){
                    item = items.get(i);
                    String enrollTitle = item.getName() == null ? "" : item.getName().trim();
                    enrollTitle = enrollTitle.replace("\"", "");
                    if(!TextUtils.isEmpty(enrollTitle)) {
                        colNameList.add(enrollTitle);
                    } else {
                        colNameList.add("");
                    }
                }
            }
        }
        return colNameList;
    }

}
