/*
 * Shows a paged, pull-to-refresh list of the current user's activities in category 10 or 11,
 * chosen from the fragment's tab position, and lets the user open, like, comment on or remove
 * entries. Pages come from actMgr.syncPubFocusingBeInvitedActs. Each page is turned into display
 * rows on a private worker thread, then merged into mDataList, which is shared with the adapter,
 * and into mActListCache on the main thread through mHandler. Lifecycle calls run in a fixed
 * order: onCreate sets flags and starts the worker, initData picks the category, initView builds
 * the list once, initListener wires refresh and load-more, and loadData triggers the first sync.
 * Clicks look up the cached bean by activity id. A confirmed return from the detail screen reloads
 * that one bean and rebuilds every row from the cache without a server request.
 */
package com.privatro.weact.functions.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.privatro.weact.bean.ActUserFocusBean;
import com.privatro.weact.common.base.ResultPageRetCode;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.framework.adapter.WEAPubActItemsRecyclerAdapter;
import com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity;
import com.privatro.weact.framework.utils.WEACalendarHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.ActBasicInfoBean;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.bo.WEABaseActItemDataModel;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.ui.activity.PubActMsgBoardActivity;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import com.privatro.weact.functions.ui.activity.WEAShowInviteesActivity;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示我关注的或我被邀请的活动列表片段
 */

public class PubMyFocusingAndInvitedFragment extends PubActBodyBaseFragment implements OnRecyclerAdapterClickListenerInf {
    /**
     * Also used as the name of the worker HandlerThread created in onCreate.
     */
    private static final String TAG = PubMyFocusingAndInvitedFragment.class.getSimpleName();
    /**
     * Filled from newInstance or the saved state, and read only for logging in this class.
     */
    private String mContent = "";
    /**
     * Read from WEAContext in initData and sent as the user id of every list query and of
     * confirmRefresh.
     */
    private long mCurrUserId;
    private ProgressDialog mProgress = null;
    /**
     * Read once in onCreate and used for friend-status checks, likes and clearing the list tags.
     */
    private long gCurrUserId;
    /**
     * Ids that a newly loaded page shares with rows already shown, rebuilt for each page on the
     * main thread so the matching stale beans can also be dropped from mActListCache.
     */
    private List<Long> mRepeatActIds = null;
    /**
     * True from onCreate until the first loadData, which clears the user's tags for this list
     * exactly once per fragment instance.
     */
    private boolean mbTagged;

    /**
     * Set by onActivityResult; loadDataFromCache scrolls to this activity once and resets it to 0,
     * so 0 means no pending scroll.
     */
    private long mActIdToScroll;

    protected WrapperRecyclerView mActListRCV;
    protected TextView tvEmptyView;
    private WEASwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;
    private WEAPubActItemsRecyclerAdapter mAdapter;
    /**
     * Display rows handed to the adapter. A trailing null marks a load-more in progress, and a
     * model with activity id 0 is the bottom hint row.
     */
    private List<WEAActItemDataModel> mDataList = null;

    /**
     * 缓存已查询获得或查询的活动对象
     */
    private List<ActActivityBean> mActListCache;
    /**
     * Query category: 10 by default, switched to 11 by initData when the tab index is 4; it also
     * selects the confirmRefresh operation code and the tab badge type.
     */
    private byte mCategory = 10;
    /**
     * When true, a later loadData rebuilds rows from mActListCache instead of querying the server,
     * then clears the flag.
     */
    private boolean needRefreshing = false;
    private ActivityMgrIntf actMgr;
    private UserMgrIntf userMgr;

    /**
     * Last page number reported by the server on a paged load; load-more never asks for a page at
     * or below it.
     */
    protected int mNowPage;
    /**
     * Server's last-page flag. Once true, load-more stops requesting and a bottom hint row is kept
     * at the end of the list.
     */
    protected boolean mBeGotToBottom;

    /**
     * Started in onCreate and quit in onDestroy; it runs row conversion, cache reloads and local
     * deletions off the main thread.
     */
    private HandlerThread mWorkThread;
    private Handler       mWorkHandler;

    private WrapContentLinearLayoutManager mLayoutManager;
    /**
     * True until a response arrives while rows are shown; while true, loadData runs the full
     * syncData and responses send confirmRefresh.
     */
    private boolean mFirstLoad;
    /**
     * Set to a fixed text in onCreate, then replaced in onCreateView by a category-specific hint
     * run through the noTextFormat resource.
     */
    protected String mEmptyHint;
    /**
     * Tab position, copied to mSelectedIndex in onCreate, where it decides the category.
     */
    private int mPosition;

    /**
     *
     * @param content 内容
     * @param position Saved position of the fragment
     * @return PubMyFocusingAndInvitedFragment
     */
    public static PubMyFocusingAndInvitedFragment newInstance(String content, int position) {
        Log.d(TAG, "newInstance: content:" + content);
        PubMyFocusingAndInvitedFragment fragment = new PubMyFocusingAndInvitedFragment();

        // The keys match those onCreate reads back from savedInstanceState when the fragment is
        // recreated.
        Bundle bundle = new Bundle();
        bundle.putString("PubMyFocusingAndInvitedFragment:Content", content);
        bundle.putInt("PubMyFocusingAndInvitedFragment:Position", position);
        fragment.setArguments(bundle);

        // The fields are also set directly, so a fresh instance has them without reading the
        // arguments.
        fragment.mContent = content;
        fragment.mPosition = position;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");

        // Restores content and position after recreation; a null stored content keeps the current
        // value.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("PubMyFocusingAndInvitedFragment:Content")) {
                String content = savedInstanceState.getString("PubMyFocusingAndInvitedFragment:Content");
                if(content != null) {
                    mContent = content;
                }
            }

            if (savedInstanceState.containsKey("PubMyFocusingAndInvitedFragment:Position")) {
                mPosition = savedInstanceState.getInt("PubMyFocusingAndInvitedFragment:Position");
            }
        }

        Log.d(TAG, "onCreate: getArguments() - " + mContent + " pos:" + mPosition);

        // Current user id as seen at creation, used by click and tag handlers below.
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        // 滚动至活动id为mActIdToScroll的项
        mActIdToScroll = 0;

        // Each instance owns one worker thread; onDestroy quits it and nulls mWorkHandler, and
        // posting methods check for that null.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        // thisActivity is assumed to be a MainActivity; the cast fails for any other host.
        if (thisActivity == null) {
            thisActivity = (MainActivity)getActivity();
        }

        // Created once here and reused by onNickNameClick when showing user details.
        if (thisActivity != null && mProgress == null) {
            mProgress = new ProgressDialog(thisActivity);
        }

        // initData maps index 3 to category 10 and index 4 to category 11.
        mSelectedIndex = mPosition;  // 指定当前片段位置
        // Starting state: first load pending, bottom not reached, no page loaded yet, tags still
        // to clear.
        mFirstLoad = true;
        mBeGotToBottom = false;
        mNowPage = 0;
        mbTagged = true;
        initNetworkQueue();
        // Default empty-list text, later replaced in onCreateView.
        mEmptyHint = "\u76ee\u524d\u8fd8\u6ca1\u6709\u5c5e\u4e8e\u4f60\u7684\u6d3b\u52a8\u54e6\uff0c\u8d76\u5feb\u8d70\u52a8\u8d77\u6765\u5427";
    }

    /**
     * onAttach是fragment和activity建立关联的时候调用，这里获取关联的MainActivity实例
     * @param context context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: - " + mContent);
        // Every attach resets to category 10; initData may change it to 11 afterwards.
        mCategory = 10;            // 默认查询我关注的活动列表
        thisActivity = (MainActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Without a container the fragment shows no view and skips data setup.
        if(container == null) {
            return null;
        } else {
            // The base call runs before initData, which then fixes the category that selects the
            // hint text below.
            super.onCreateView(inflater, container, savedInstanceState);

            initData();

            String hintStr = "\u6211\u5173\u6ce8\u7684\u6d3b\u52a8, \u5feb\u53bb\u5173\u6ce8TA\u4eec";
            // Categories 10 and 11 pick their own hint; any other value keeps the default set
            // above.
            switch (mCategory) {
                case 10:
                    hintStr = "\u6211\u5173\u6ce8\u7684\u6d3b\u52a8, \u5feb\u53bb\u5173\u6ce8TA\u4eec";
                    break;
                case 11: {
                    String title = "\u6211\u88ab\u9080\u8bf7\u7684\u6d3b\u52a8";
                    hintStr = title;
                }
                break;
            }
            // The chosen hint is inserted into the noTextFormat resource string to form the
            // empty-view text.
            String strFmt = getResources().getString(R.string.noTextFormat);
            mEmptyHint = String.format(strFmt, hintStr);
            // Returns the view that initView built and cached in mFrgmtView.
            view = mFrgmtView;
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 同步数据
     */
    private void syncData() {
        // First-load path. Page size 15 from position 0 in paged mode gives nextPage = (0+1)/15+1
        // = 1, unless mNowPage is already 1 or more.
        syncUserFocusInfo();
        boolean bRefresh = false;
        loadMoreActivitiesFromServer(bRefresh, 0, 15, mCategory, null);
    }

    /**
     * 初始化使用网络应用队列的相关类
     */
    public void initNetworkQueue() {
        // Creates the managers lazily, so repeated calls keep the same instances; onDestroy sets
        // both to null.
        if(actMgr == null) {
            actMgr = new ActivityMgrImpl();
        }
        if (userMgr == null) {
            userMgr = new UserMgrImpl();
        }
    }

    /**
     * 初始化数据
     */

    @Override
    protected void initData() {
        super.initData();
        mCurrUserId = WEAContext.getInstance().getCurrentUserId();
        // Each call starts a new empty cache, so beans cached before it are no longer used for
        // click lookups.
        mActListCache = new ArrayList<>();

        // Set query conditions.
        if (mSelectedIndex == 3) {
            // Tab index 3 selects category 10 and index 4 selects 11; any other index keeps the
            // current category.
            mCategory = 10;
        } else if (mSelectedIndex == 4) {
            mCategory = 11;
        }

    }

    /**
     * 初始化界面控件
     */
    @Override
    public void initView(LayoutInflater inflater, ViewGroup container) {
        // Created once; the adapter holds this same list, so later changes show after setDataList
        // or a notify call.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }

        // The list views are inflated and wired only once; later calls reuse the cached view.
        if (mFrgmtView == null) {
            Log.d(TAG, "onCreateView: mFrgmtView is null");
            mFrgmtView = inflater.inflate(R.layout.pub_act_focusing_list_llyt, container, false);

            mActListRCV = (WrapperRecyclerView) mFrgmtView.findViewById(R.id.pub_act_focusing_lsv);
            tvEmptyView = (TextView) mFrgmtView.findViewById(R.id.empty_view);
            tvEmptyView.setText(mEmptyHint);
            mActListRCV.setHasFixedSize(true);
            // Orientation 1 is vertical, and the layout is not reversed.
            mLayoutManager = new WrapContentLinearLayoutManager(getActivity(), 1, false);
            mActListRCV.setLayoutManager(mLayoutManager);

            if(mAdapter == null) {
                // The adapter gets a weak reference to the recycler view and this fragment as its
                // click listener.
                mAdapter = new WEAPubActItemsRecyclerAdapter(thisActivity, mDataList, new WeakReference<>(mActListRCV), this);
                mActListRCV.setAdapter(mAdapter);
                mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(thisActivity, false));
            }
            swipeContainer = (WEASwipeRefreshLayout) mFrgmtView.findViewById(R.id.swipeContainer);
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);
        }
        // A reused view may still belong to its previous container; Android throws
        // IllegalStateException when a view that already has a parent is added again, so it is
        // detached first.
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }

    /**
     * 初始化事件监听器
     */
    @Override
    public void initListener() {
        if (swipeContainer != null) {
            // Pull-to-refresh always asks for page 1 in refresh mode, which skips the page
            // arithmetic and leaves mNowPage and mBeGotToBottom unchanged.
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");
                    boolean bRefresh = true;
                    loadMoreActivitiesFromServer(bRefresh, 0, 15, mCategory, null);
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }

        // mAdapter must already exist, so initView has to run before this method.
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 加载下一页数据
                Log.d(TAG, "onLoadMore: ");
                // Once the last page is known, load-more only shows a toast.
                if (mBeGotToBottom) {
                    MsgUtil.showToast(thisActivity, PubMyFocusingAndInvitedFragment.this.getString(R.string.wea_list_bottom_hint));
                    return;
                }

                // A trailing null means a load-more is still running; this stops a second request
                // from starting.
                if (!mDataList.isEmpty() && mDataList.get(mDataList.size() - 1) == null) {
                    Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                    return;
                }

                // 首先添加一个null对象，使mAdapter进度条显示
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // removeProgressBarInListView takes this placeholder out again when the
                        // request succeeds or fails.
                        mDataList.add(null);
                        mAdapter.setDataList(mDataList);
                    }
                });

                // Delay 0.5 second to run task
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The placeholder post runs before this delayed task, so size-1 counts
                        // only real rows. With 15 rows plus the null, start is 15 and nextPage
                        // becomes (15+1)/15+1 = 2.
                        int start = 0;
                        // 找到当前最后一个活动对象，开始从服务端加载下一批数据
                        if (!mDataList.isEmpty()) {
                            start = mDataList.size() - 1;
                        }

                        Log.d(TAG, "run: loadMoreActivitiesFromServer here ...");
                        final boolean bRefresh = false;
                        loadMoreActivitiesFromServer(bRefresh, start, 15,
                                mCategory, new WEACallbackListener() {
                                    @Override
                                    public void onFinish(Object obj) {
                                        // Releases the adapter's loading state. The request's own
                                        // onError also calls this listener's onFinish, so failures
                                        // reach this line too.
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

    @Override
    public void loadData() {
        // The first visible load syncs from the server; later loads rebuild from the cache only
        // when needRefreshing is set.
        super.loadData();

        if (mFirstLoad) {
            syncData();
        } else if (needRefreshing) {
            loadDataFromCache();
            needRefreshing = false;
        }

        // Tags for the current category are cleared only on the first loadData.
        if (mbTagged) {
            // 清除当前列表的标识
            cleanTagsOfUser(mCategory);
            mbTagged = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
    }

    @Override
    public void onDestroy() {
        // Quitting the worker and nulling its handler makes loadDataFromCache and onActivityResult
        // skip their posts after destruction.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }

        // Drops pending main-thread posts; callbacks that arrive later check mHandler for null
        // before posting.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Flushes the adapter's image loader cache when the fragment goes away.
        if (mAdapter != null && mAdapter.getSimpleImgLoader() != null) {
            mAdapter.getSimpleImgLoader().flushCache();
        }

        // To terminate refreshing since there are some controls including progress bar in mDataList.
        terminateRefreshing(swipeContainer);

        // Managers are released; initNetworkQueue creates new ones if called again.
        actMgr = null;
        userMgr = null;
    }

    protected void loadDataFromCache() {
        Log.d(TAG, "loadDataFromCache is called");
        loadDataFromCache(null);
    }

    /**
     * 根据缓存的Act对象数据填充显示对象列表，并加载进程表Adapter对象中，
     * 从而触发更新列表界面。
     * @param callBackListener 回调接口参数
     */
    public void loadDataFromCache(final WEACallbackListener callBackListener) {
        Log.d(TAG, "loadDataFromCache with callback is called");
        // After onDestroy this returns at once and the callback is never invoked.
        if(mWorkHandler == null || mHandler == null) {
            return;
        }

        // 显示查找到的对象
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; only the posted blocks touch views and mDataList
                // contents.
                if (mDataList == null) {
                    mDataList = new ArrayList<>();
                }

                final List<ActActivityBean> acts = mActListCache;
                // An empty cache clears all rows and shows the empty view. The callback then fires
                // from the worker thread, possibly before the posted UI change has run.
                if (acts == null || acts.size() == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDataList != null) {
                                mDataList.clear();
                            }
                            if (mAdapter != null) {
                                mAdapter.setDataList(mDataList);
                            }
                            showOrHideEmptyView(true);
                        }
                    });
                    if (callBackListener != null) {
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
                // Beans are converted to display rows on the worker thread.
                final List<WEAActItemDataModel> tempDataList =
                        WEAActivityHelper.getInstance().fillDataList(acts, false, true);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Contents are replaced in place, so the list instance held by the adapter
                        // stays the same.
                        if(mDataList != null) {
                            mDataList.clear();
                            mDataList.addAll(tempDataList);
                        }

                        if (mAdapter != null) {
                            // Remove, then add, so exactly one bottom hint sits at the end after
                            // the rebuild.
                            if (mBeGotToBottom) {
                                removeBottomHintData();
                                addBottomHintData();
                            }

                            mAdapter.setDataList(mDataList);
                            // Scrolls once to the activity returned from the detail screen, then
                            // resets the target to 0.
                            if (mActIdToScroll > 0) {
                                int pos = getPositionOfAct(mActIdToScroll);
                                mActListRCV.getLayoutManager().scrollToPosition(pos);
                                mActIdToScroll = 0;
                            }
                        }

                        if (callBackListener != null) {
                            callBackListener.onFinish("ok");
                        }
                    }
                });
            }
        });
    }

    /**
     * 同步关注活动相关用户列表
     */
    public void syncUserFocusInfo() {
        Log.d(TAG, "syncUserFocusInfo:");
        // A new dialog is created for each sync and closed on both success and error.
        final ProgressDialog progress = new ProgressDialog(thisActivity);
        // Uses the user id stored under the key "CurrUserId", not mCurrUserId.
        final long userId = WEAContext.getInstance().readLong("CurrUserId");

        MsgUtil.showProgress("\u52a0\u8f7d\u6570\u636e", progress);
        boolean bRefresh = false;
        userMgr.syncUserFocusByUserId(userId, bRefresh, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object obj) {
                MsgUtil.stopProgress(progress);
                Log.d(TAG, "syncUserFocusInfo onFinish: ");
                if (obj != null && obj instanceof ActUserFocusBean) {
                }
            }

            @Override
            public void onError(VolleyError error) {
                MsgUtil.stopProgress(progress);
            }
        });
    }

    /**
     * 获取对象ID
     * @param position 对象位置
     * @return 对象标识ID
     */
    private long getObjectIdFromDataList(long position) {
        Log.d(TAG, "getObjectIdFromDataList: pos:" + position);
        long objectId;
        // A position past the end yields id 0, which getQueryCacheItemOfActId treats as not found,
        // so the click does nothing.
        if (position >= mDataList.size()) {
            objectId = 0;
        } else {
            WEAActItemDataModel model = mDataList.get((int)position);
            objectId = model.getActivityId();
        }
        return objectId;
    }

    /**
     * 返回活动对象在列表中的位置
     * @param actId 活动id
     * @return 活动位置，如果找不到，返回-1
     */
    protected int getPositionOfAct(long actId) {
        // Linear scan by activity id; a non-positive id or an empty list returns -1 at once.
        int notFoundPos = -1;
        if (actId <= 0 || mDataList == null || mDataList.isEmpty()) {
            return notFoundPos;
        }

        for (int index = 0; index < mDataList.size(); index++) {
            WEAActItemDataModel model = mDataList.get(index);
            if (model.getActivityId() == actId) {
                return index;
            }
        }
        return notFoundPos;
    }

    /**
     * 在查询缓存中根据活动ID获取活动对象
     * @param actId 活动id
     * @return 活动对象
     */
    public ActActivityBean getQueryCacheItemOfActId(long actId) {
        // Returns the first cached bean whose entity id matches, or null when none does or the id
        // is not positive.
        ActActivityBean actBean = null;
        if (actId <= 0 || mActListCache == null || mActListCache.isEmpty()) {
            return actBean;
        }

        for (ActActivityBean bean: mActListCache) {
            if(bean.getEntityId() == actId) {
                actBean = bean;
                return actBean;
            }
        }

        return null;
    }

    /**
     * 替换查询到的指定项
     * @param bean 查询到的活动对象
     * @param position 替换位置
     */
    private void replaceQueryActItem(ActActivityBean bean, long position) {
        // Positions outside the cache, including -1 for an act not cached, are ignored.
        if (position >= 0 && position < mActListCache.size()) {
            // Replacing in place keeps the cache order, so the next rebuild from the cache shows
            // the new bean at the same spot.
            mActListCache.set((int)position, bean);
        }
    }

    /**
     * Load more -- The core of this function is to get activities from net
     * @param bRefresh 刷新标识
     * @param startPos the position to start to get from
     * @param pageSize the size to load per page
     * @param category The category of activities
     * @param moreBackListener more callback listener
     */
    public synchronized void loadMoreActivitiesFromServer(final boolean bRefresh,
                                                          final int startPos, final int pageSize, final byte category,
                                                          final WEACallbackListener moreBackListener) {
        // synchronized only covers building and sending the request; its callbacks run later,
        // outside the lock.
        Log.d(TAG, "loadMoreActivitiesFromServer: start:" + startPos + " size:" + pageSize + " category:" + category);
        long userId = mCurrUserId;
        // Refresh mode always requests page 1.
        int nextPage = 1;
        if (bRefresh == false) {
            // Page from the start position: start 0 gives 1, start 15 gives (16/15)+1 = 2, start
            // 29 gives (30/15)+1 = 3.
            nextPage = ((startPos + 1) / pageSize) + 1;
            // At the bottom no request is sent, but the listener still gets "ok" so the adapter's
            // loading state is released.
            if (mBeGotToBottom) {
                Log.d(TAG, "loadMoreActivitiesFromServer: got to the bottom");
                if (moreBackListener != null) {
                    moreBackListener.onFinish("ok");
                }
               return;
            }

            // Never re-requests a loaded page: with mNowPage 3 and a computed page of 2, page 4 is
            // requested.
            if (nextPage <= mNowPage) {
                nextPage = mNowPage + 1;
            }
            Log.d(TAG, "loadMoreActivitiesFromServer: nextPage:" + nextPage + " bottom:" + mBeGotToBottom);
        }

        // Server paging parameters: the page to fetch and the rows per page.
        HashMap<String, Integer> pageInfo = new HashMap<>();
        pageInfo.put("nowPage", nextPage);
        pageInfo.put("pageSize", pageSize);
        actMgr.syncPubFocusingBeInvitedActs(userId, category, bRefresh, pageInfo, new WEACallbackListener() {
            @Override
            public void onFinish(final Object obj) {
                Log.d(TAG, "onFinish: load more, response:" + obj + " refresh:" + bRefresh);
                // Any response ends the pull-to-refresh spinner.
                if (swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }

                // Paged loads remove the trailing null placeholder added by load-more.
                if (!bRefresh) {
                    if (mHandler != null) {
                        removeProgressBarInListView();
                    }
                }

                // A String result carries no page data; an "ok" with no rows shown switches to the
                // empty view.
                if (obj instanceof String) {
                    String status = (String)obj;
                    if (status.equals("ok") && (mDataList == null || mDataList.size() == 0) && mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showOrHideEmptyView(true);
                            }
                        });
                    }

                    if (moreBackListener != null) {
                        moreBackListener.onFinish("ok");
                    }
                } else if (obj instanceof ResultPageRetCode) {
                    // Returning here after onDestroy also skips the confirmRefresh block at the
                    // end of this callback.
                    if (mWorkHandler == null) {
                        return;
                    }
                    mWorkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ResultPageRetCode retCode = (ResultPageRetCode)obj;
                            WEAPageInfo pageInfo = retCode.getPage();
                            // Only paged loads update the last-page flag and the current page; a
                            // refresh leaves both unchanged.
                            if (!bRefresh && pageInfo != null) {
                                mBeGotToBottom = pageInfo.isLastPage();
                                mNowPage = pageInfo.getCurrentPage();
                                Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);
                                Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() +
                                        " total:" + pageInfo.gettotalCount() + " currPageSize:" + pageInfo.getNowPagesize());
                            }
                            Object retObj = retCode.getObject();
                            // The returned list is converted on the worker thread before it is
                            // merged on the main thread.
                            if (retObj != null && retObj instanceof List) {
                                List<ActActivityBean> actList = (List<ActActivityBean>)retObj;
                                final List<WEAActItemDataModel> tempDataList =
                                        WEAActivityHelper.getInstance().fillDataList(actList, false, true);

                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // mRepeatActIds is reset and filled here on the main
                                            // thread.
                                            if (mRepeatActIds == null) {
                                                mRepeatActIds = new ArrayList<>();
                                            } else {
                                                mRepeatActIds.clear();
                                            }

                                            // Each incoming item removes the first shown row with
                                            // the same id, so the new version takes its place.
                                            // Rows [5,7] and page [7,9] leave [5], and the merge
                                            // below gives [5,7,9] before sorting.
                                            if (mDataList != null && mDataList.size() > 0 &&
                                                    (tempDataList != null && !tempDataList.isEmpty())) {
                                                for (WEAActItemDataModel item : tempDataList) {
                                                    if (item != null) {
                                                        long actItemId = item.getActivityId();
                                                        for (WEAActItemDataModel existing : mDataList) {
                                                            if (existing != null && actItemId == existing.getActivityId()) {
                                                                mRepeatActIds.add(actItemId);
                                                                mDataList.remove(existing);
                                                                // 只删除存在的第一个
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            if (mDataList != null && tempDataList != null && !tempDataList.isEmpty()) {
                                                mDataList.addAll(tempDataList);
                                                // The sorted list returned by the helper becomes
                                                // mDataList and is handed to the adapter on the next
                                                // line.
                                                mDataList = WEAActivityHelper.getInstance().multiSortActItemsV2(mDataList);
                                                // The bottom hint is moved back to the end after
                                                // sorting.
                                                if (mBeGotToBottom) {
                                                    removeBottomHintData();
                                                    addBottomHintData();
                                                }

                                                mAdapter.setDataList(mDataList);
                                                if (mDataList != null && !mDataList.isEmpty()) {
                                                    showOrHideEmptyView(false);
                                                    Log.d(TAG, "run: scroll to position:" + startPos);
                                                    // Scrolls to startPos, the index where the new page
                                                    // began before sorting.
                                                    mActListRCV.getLayoutManager().scrollToPosition(startPos);
                                                }
                                            }

                                            // Stale beans are removed by the same repeated ids,
                                            // then the raw beans are appended, so click lookups by
                                            // id find the newest copy.
                                            if (mActListCache != null) {
                                                if (mRepeatActIds != null && !mRepeatActIds.isEmpty()) {
                                                    for (long actId : mRepeatActIds) {
                                                        for (ActActivityBean bean : mActListCache) {
                                                            if (bean != null && bean.getEntityId() == actId) {
                                                                mActListCache.remove(bean);
                                                                // 只删除存在的第一个
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }

                                                mActListCache.addAll(actList);
                                            }
                                        }
                                    });
                                }
                            }

                            // Fires from the worker thread right after the merge is posted, which
                            // may be before the merge runs.
                            if (moreBackListener != null) {
                                moreBackListener.onFinish("ok");
                            }
                        }
                    });
                }

               // Checks the rows present when the response arrives; the first qualifying response
               // clears mFirstLoad, and every such response, including any refresh, confirms the
               // refresh to the server.
               if (mDataList != null && mDataList.size() > 0 &&
                        (mFirstLoad || bRefresh)) {
                    if (mFirstLoad) {
                        mFirstLoad = false;
                    }

                    Map<String, String> infos = new HashMap<String, String>();
                    infos.put("userId", "" + mCurrUserId);
                    infos.put("category", "" + category);
                    String opers = null;
                    // Category 10 and 11 each send their own operation code; any other category
                    // sends no confirmation.
                    if (mCategory == 10) {
                        opers = "100004";
                    } else if (mCategory == 11) {
                        opers = "100101";
                    }

                    if (opers != null) {
                        // The confirmation result is only logged.
                        actMgr.confirmRefresh(opers, infos, new WEACallbackListener() {
                            @Override
                            public void onFinish(Object obj) {
                                Log.d(TAG, "onFinish: confirmRefresh - kSyncFocusList");
                            }

                            @Override
                            public void onError(VolleyError error) {
                                Log.e(TAG, "onError: confirmRefresh - kSyncFocusList," +
                                        error.getMessage());
                            }
                        });
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {
                // On failure the spinner stops, the placeholder is removed and "ok" is still
                // reported, so load-more callers release the adapter's loading state.
                Log.d(TAG, "onError: 获取关注或被邀请活动列表失败," + error.getMessage());
                if (swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }
                removeProgressBarInListView();

                if (moreBackListener != null) {
                    moreBackListener.onFinish("ok");
                }
            }
        });
    }

    /**
     * 在刷新过程中终止刷新状态
     * @param swipeContainer SwipeRefreshLayout对象
     */
    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        // Stops the spinner and clears its drawing cache and running animation; a null layout is
        // ignored.
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    /**
     * 移除ListView中的进度条对象
     */
    public void removeProgressBarInListView() {
        // Posted to the main thread; it removes the last row only when that row is the null
        // placeholder, so calling it with no placeholder changes nothing.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 需要随时去掉代表进度条的null对象
                    if (mDataList != null && !mDataList.isEmpty() && mDataList.get(mDataList.size() - 1) == null) {
                        Log.d(TAG, "onFinish: remove progress bar");
                        mDataList.remove(mDataList.size() - 1);
                        mAdapter.setDataList(mDataList);
                    }
                }
            });
        }
    }

    /**
     * 控制显示或隐藏空视图
     * @param show 显示或隐藏的标志
     */
    private void showOrHideEmptyView(boolean show) {
        // Swaps the list container and the empty text; swipeContainer must already exist, so this
        // runs only after initView.
        if (show) {
            swipeContainer.setVisibility(View.GONE);
            if(tvEmptyView != null) {
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            swipeContainer.setVisibility(View.VISIBLE);
            if(tvEmptyView != null) {
                tvEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called when user click on the nickname, show the user's info detail
     * @param position position
     */
    @Override
    public void onNickNameClick(int position) {
        // The row's creator is the user whose details are shown.
        WEAActItemDataModel model = mAdapter.getItem(position);

        if (mProgress == null) {
            mProgress = new ProgressDialog(thisActivity);
        }

        long creator = model.getCreator();
        byte statusAsFriend = WEAUserHelper.getInstance().isUserFriendByUserId(gCurrUserId, creator);
        // Statuses 0, 2 and 3 are shifted by 11 to 11, 13 and 14; any other status is passed on
        // unchanged.
        if (statusAsFriend == 0
            || statusAsFriend == 2
            || statusAsFriend == 3) {
            statusAsFriend += 11;
        }

        // The creator id is passed as a decimal string.
        WEAUserHelper.getInstance().showUserInfoDetail(thisActivity, "" + creator, statusAsFriend, mProgress);
    }

    /**
     * Called when the item is clicked on the recycler view
     * @param position position of an actItem
     */
    @Override
    public void onRecyclerItemClick(int position) {
        // Get activity item id by position stored in the item.
        Log.d(TAG, "onRecyclerItemClick: pos:" + position);
        // Row position to activity id; id 0 for a position past the end.
        long actId = getObjectIdFromDataList(position);
        // Look up the activity in the query cache.
        ActActivityBean bean = getQueryCacheItemOfActId(actId);
        // Only activities found in the query cache open the detail screen.
        if (bean != null) {
            long entityId = bean.getEntityId();
            Intent intent = new Intent();
            // Pass the activity's id
            intent.setClass(thisActivity, WEADetailActActivity.class);
            intent.putExtra("entityId", entityId);
            intent.putExtra("fromSrc", "focusingAndInvited");
            // Pass the parcelable object
            ActBasicInfoBean infoBean = new ActBasicInfoBean(bean);
            Bundle bundle = new Bundle();
            bundle.putParcelable("ActBasicInfo", infoBean);
            intent.putExtras(bundle);
            // Request code 8 is the one onActivityResult reloads after.
            startActivityForResult(intent, 8);
        }
    }

    /**
     * Called when user has confirmed to remove the draft activity from list and local database.
     * @param position position of an actItem
     */
    @Override
    public void onRemoveItemClick(final int position) {
        if(mAdapter != null) {
            if (mWorkHandler == null) {
                Log.e(TAG, "onRemoveItemClick: mWorkHandler should not be null");
            } else {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter row is read on the worker thread when the task runs, not at
                        // click time.
                        final WEAActItemDataModel model = mAdapter.getItem(position);
                        final long actId = model.getActivityId();
                        // Drafts are deleted from the local database along with their thumbnail
                        // and full cover image files, whose paths are mapped through an MD5-based
                        // file path.
                        if(model.isBeDraft()) {
                            WEAActivityBeanDaoHelper.getInstance().deleteData(model.getActivityId());

                            // 删除本地图片
                            final boolean bThumbnail = true;
                            String nailCoverImgName = WEAActivityHelper.getInstance().getCoverImgName(actId, bThumbnail);

                            final boolean bOrigin = false;
                            String coverImgName = WEAActivityHelper.getInstance().getCoverImgName(actId, bOrigin);
                            String nailUrl = FrameworkUtil.getFullPathOfImageFile(nailCoverImgName);
                            String originalUrl = FrameworkUtil.getFullPathOfImageFile(coverImgName);

                            nailUrl = StringUtils.genMD5FilePath(nailUrl);
                            originalUrl = StringUtils.genMD5FilePath(originalUrl);
                            FrameworkUtil.deleteSingleFile(nailUrl);
                            FrameworkUtil.deleteSingleFile(originalUrl);
                        } else {
                            // 同时删除本地数据例如本地文件
                            WEAActivityHelper.getInstance().removeActLocally(actId, 1);
                            if (mActListCache != null && !mActListCache.isEmpty()) {
                                // If no cached bean matches, remove receives null and the list
                                // stays unchanged.
                                mActListCache.remove(getQueryCacheItemOfActId(actId));
                            }
                        }

                        // 移除关联日历
                        WEACalendarHelper.getInstance().removeCalendarEvent(thisActivity, model.getTitle(), new WEACallbackListener() {
                            @Override
                            public void onFinish(Object obj) {
                                Log.d(TAG, "onFinish: removeCalendarEvent ok");
                            }

                            @Override
                            public void onError(VolleyError error) {
                                Log.e(TAG, "onError: removeCalendarEvent," + error.getMessage());
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onBrowseImages(List<String> imgUrls, int index) {
        // 预览图片
        Intent intent = new Intent(thisActivity, WEAShowDetailImageActivity.class);
        intent.putExtra("bSave", true);
        intent.putExtra("bShowCaption", false);
        intent.putExtra("caption", "");
        intent.putExtra("imgUrl", imgUrls.get(index));
        startActivity(intent);
    }

    @Override
    public void onSharedClick(int position) {

    }

    /**
     * Called when user click on the views in the item recycler view.
     * @param index index of view
     * @param position position of item selected
     */
    @Override
    public void onLikeOrMsgsClick(int index, final int position) {
        Log.d(TAG, "onLikeOrMsgsClick: index - " + index + " pos:" + position);
        WEAActItemDataModel model = mAdapter.getItem(position);
        // 如果对象是草稿，不执行点赞及转发动作，保证数据的完整性
        if (model == null || model.isBeDraft()) {
            return;
        }

        long actId = model.getActivityId();

        switch (index) {
            case 0: {
                // Both outcomes adjust the like count, with false on success and true on error,
                // then redraw the row on the main thread.
                actMgr.checkMyLikesOfAct(actId, gCurrUserId, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object obj) {
                        WEAActivityHelper.getInstance().addLikeNum((WEABaseActItemDataModel)mAdapter.getItem(position),
                                gCurrUserId,false);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(position);
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {
                        WEAActivityHelper.getInstance().addLikeNum((WEABaseActItemDataModel)mAdapter.getItem(position),
                                gCurrUserId,true);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(position);
                            }
                        });
                    }
                });
            }
                break;
            case 1: {
                // With zero likes only a toast shows; otherwise the list of likers opens with
                // request code 10.
                if (model.getLikesNum() == 0) {
                    MsgUtil.showToast(thisActivity, "还没有收到点赞哦");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("entityId", actId);
                    intent.putExtra("isLikes", true);
                    intent.putExtra("beDraft", model.isBeDraft());
                    intent.setClass(thisActivity, WEAShowInviteesActivity.class);
                    startActivityForResult(intent, 10);
                }
            }
            break;
            // Index 2 falls through to index 3, so both open the message board.
            case 2:

            case 3:
                // 打开留言对话框
                openMsgBoardView(position);
                break;
        }
    }

    /**
     * 打开留言对话框进入活动消息墙号
     * @param position 对应的项
     */
    private void openMsgBoardView(int position) {
        // Open activity message slate here.
        WEAActItemDataModel model = mAdapter.getItem(position);
        // Request code 9 opens the message board; onActivityResult does nothing for it.
        if(model != null) {
            long actId = model.getActivityId();
            Intent intent = new Intent();
            intent.putExtra("entityId", actId);
            intent.setClass(thisActivity, PubActMsgBoardActivity.class);
            startActivityForResult(intent, 9);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed return from the detail screen triggers a reload.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK return is expected to carry an Intent with "entityId"; that id becomes
            // the scroll target of the next rebuild.
            long actId = data.getLongExtra("entityId", 0);
            mActIdToScroll = actId;
            // The cache index is taken on the main thread before the reload; it is -1 when the
            // activity is not cached, and then the replace is skipped.
            final int pos = mActListCache.indexOf(getQueryCacheItemOfActId(actId));

            // Reload the data of the activity.
            if (mWorkHandler != null) {
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Get the latest activity object.
                        ActActivityBean bean = actMgr.findActivityById(actId);
                        bean.getMembers();

                        // Replace the activity item to be the latest
                        replaceQueryActItem(bean, pos);

                        // Only sync the items from the cache, no extra request to the server.
                        loadDataFromCache();
                    }
                });
            }
        }
    }

    /**
     * 清除我的关注或被邀请活动列表标识
     */
    public void cleanTagsOfUser(final byte category) {
        // After the server clears the tags, the tab badge is updated on the main thread.
        if (userMgr != null) {
            userMgr.cleanTagsOfUser(gCurrUserId, category, new WEACallbackListener() {
                @Override
                public void onFinish(Object obj) {
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int type = 1;
                                // The badge type follows mCategory, not the category argument: 1
                                // for 10, 2 for 11, otherwise 1.
                                if (mCategory == 10) {
                                    type = 1;
                                } else if (mCategory == 11) {
                                    type = 2;
                                }
                                thisActivity.updateTabBadge(0,
                                        false, 1, type);
                            }
                        });
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }
    }

    /**
     * 添加到底了的提示对象
     */
    private void addBottomHintData() {
        // No hint is added to an empty list; removeBottomHintData later finds this row by its
        // activity id 0.
        if (mDataList == null || mDataList.size() == 0) {
            return;
        }

        WEAActItemDataModel btmModel = new WEAActItemDataModel();
        btmModel.setActivityId(0);
        btmModel.setTitle("bottom");
        mDataList.add(btmModel);
    }

    /**
     * 移除到底了的提示对象
     */
    private void removeBottomHintData() {
        if (mDataList == null || mDataList.size() == 0) {
            return;
        }

        // Null placeholders are skipped, and only the first row with id 0 is removed; the break
        // right after the removal keeps the for-each loop from throwing
        // ConcurrentModificationException.
        for (WEAActItemDataModel model: mDataList) {
            if (model == null) {
                continue;
            }

            if (model.getActivityId() == 0) {
                mDataList.remove(model);
                break;
            }
        }
    }
}
