/*
 * Shows the signed-in user's own activities in a swipe-to-refresh recycler list, filtered by three
 * spinners for source, status and date. Server syncs go through actMgr into local storage, and
 * each display path then rebuilds the list from local queries via loadDataLocally, which queries
 * on a private HandlerThread and posts the swap into mDataList back through mHandler. The spinner
 * choices collapse into one integer, mIndexType, which selects the query in getActListLocally.
 * Flags set by EventBus events and by the detail screen's result (needRefreshing, mbRefreshLocal,
 * mbOpenCalendar) decide in onStart whether to reload locally or refresh from the server. Item
 * removal, calendar cleanup behind the WRITE_CALENDAR permission flow, and the chat unread badge
 * are handled here as well.
 */
package com.privatro.weact.framework.ui.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.IPredicate;
import com.privatro.weact.common.base.PredicateUtils;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.volley.WEASimpleImageLoader;
import com.privatro.weact.common.view.MainTopActionBar;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.framework.adapter.MineMainRecyclerAdapter;
import com.privatro.weact.framework.utils.JPushHelper;
import com.privatro.weact.framework.utils.WEACalendarHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.event.WEAIMEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import com.privatro.weact.functions.ui.activity.WEAMineCalendarFilterActivity;
import com.privatro.weact.othershelper.richtext.richeditor.RichTextEditor;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.readystatesoftware.viewbadger.BadgeView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own spinner listener and as the adapter's click listener, so the row callbacks from
 * MineMainRecyclerAdapter (open, remove, nickname) land in the methods below.
 */
public class MineRecyclerFragment extends LazyFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener,MineMainRecyclerAdapter.OnRecyclerAdapterClickListener {
    private static final String TAG = MineRecyclerFragment.class.getSimpleName();
    /**
     * Request code passed to requestPermissions for WRITE_CALENDAR and matched in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    private MineMainRecyclerAdapter mAdapter;
    /**
     * Backing list shared with mAdapter. It is cleared and refilled in place on the posted
     * runnable rather than replaced. While a page is loading, a trailing null entry stands for the
     * load-more progress row.
     */
    private List<WEAActItemDataModel> mDataList;
    /**
     * Result of the last source/status query (mIndexType 50 or below). The date filters 51–55
     * filter this copy instead of querying storage, so they only see what the last source/status
     * query returned.
     */
    private List<ActActivityBean> actItemsToBeShownBackup;
    /**
     * Which spinner fired last: 0 for source, 1 for status, 2 for date.
     */
    private int mSpinnerSelected;
    /**
     * Encodes the active filter: 1–16 for a source/status pair, 51–56 for a date option. It starts
     * at 1.
     */
    private int mIndexType;
    /**
     * Selected positions of the source, status and date spinners.
     */
    private int mSpn1Selected, mSpn2Selected, mSpn3Selected;
    /**
     * Height of the spinner bar, used as the drop-down vertical offset so each menu opens below
     * the bar.
     */
    private int mSpinnerHeight;
    private LinearLayoutManager mLayoutManager;
    private WrapperRecyclerView mActListRCV;
    private Spinner mAllSpn, mStatusSpn, mDateSpn;
    private RelativeLayout mChatBadgeRlyt;
    private ImageView mChatBtnImg;
    private WEASwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;
    /**
     * Time of the last accepted pull-to-refresh, used by the 5-second throttle in onRefresh.
     */
    private long mRefreshMills;
    private MainActivity thisActivity;
    private MainTopActionBar mTopActionBar;
    /**
     * Background thread for local queries and file deletion. It is created once in onCreateView
     * and quit in onDestroy.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private ProgressDialog mProgress;
    /**
     * Title and position, stored as strings, of a row whose calendar removal waits for the
     * permission answer.
     */
    private Map<String, String> mRemoveItemInfo;
    WEASimpleImageLoader mSimpleImgLoader;
    /**
     * Set in onCreate from MainActivity and used as the user id in local queries and sorting.
     * Server syncs read the id from WEAContext instead.
     */
    private long mCurrUserId;
    /**
     * Set by the detail screen's result and by modifying events. In onStart it blocks the plain
     * local reload, so the time-gated server refresh path runs instead.
     */
    private boolean needRefreshing  = false;
    /**
     * Asks onStart for a local-only reload. It is set by NEW, MODIFIED and DELETED events.
     */
    private boolean mbRefreshLocal;
    /**
     * True until mIndexType first changes. It lets calculateIndexType map the date spinner's
     * position 0 to type 1 instead of 51 while nothing has been chosen yet.
     */
    private boolean mbFirstOpenSpinner;
    /**
     * Set when the calendar filter screen is launched, so onStart reloads locally on return
     * instead of going to the server.
     */
    private boolean mbOpenCalendar;
    private boolean beDraft         = false;

    //inner class
    class SpinnerMenuAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        private List<String> mDataList;
        private WeakReference<Spinner> mSpinner;
        private IconicsDrawable mDownTagIcon;

        /**
         * Spinner adapter whose closed view shows the chosen label with a down-arrow icon, and
         * whose drop-down rows highlight the current selection. The labels are copied into a
         * private list. This matters because initSpinnerAdapter clears and refills one shared list
         * for all three spinners; without the copy each adapter would end up with the last
         * spinner's labels. The Spinner is held through a WeakReference and read only in
         * getDropDownView.
         */
        public SpinnerMenuAdapter(Context context, List<String> dataList, WeakReference<Spinner> mySpinner)
        {
            mInflater = LayoutInflater.from(context);
            this.mDataList = new ArrayList<String>();
            if (dataList != null)
            {
                this.mDataList.addAll(dataList);
            }
            this.mSpinner = mySpinner;
            // One arrow drawable is built per adapter and reused for every closed view it creates.
            mDownTagIcon = new IconicsDrawable(context)
                    .icon(FontAwesome.Icon.faw_angle_down)
                    .color(Color.parseColor("#747474"))
                    .sizeDp(16);
        }


        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply the positions.
            return position;
        }

        /**
         * Recycles convertView through the ViewHolder tag, so the icon is set only when a view is
         * first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView)
            {
                convertView = mInflater.inflate(R.layout.item_spinner, null);
                holder = new ViewHolder();
                holder.title = (TextView)convertView
                        .findViewById(R.id.spinner_item_title_tv);
                holder.iconImgV = (ImageView)convertView.findViewById(R.id.spinner_item_down_img);
                holder.iconImgV.setImageDrawable(mDownTagIcon);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            // At position 0 the leading "全部" is dropped when more text follows. So "全部状态" shows as
            // "状态" and "全部日期" as "日期", while the bare "全部" of the source spinner stays as it is.
            if (position == 0)
            {
                String title = mDataList.get(position);
                if (title.indexOf("全部", 0) >= 0 && title.length() > 2)
                {
                    title = title.replace("全部","");
                }
                holder.title.setText(title);
            }
            else
            {
                holder.title.setText(mDataList.get(position).toString());
            }

            return convertView;
        }

        /**
         * Inflates a fresh row on each call, with no recycling. The row is coloured grey when it
         * is the spinner's current selection and white otherwise.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            View view = mInflater.inflate(R.layout.item_spinner_menu, null);
            TextView label = (TextView) view.findViewById(R.id.spinner_item_label);
            label.setText(mDataList.get(position));
            if (mSpinner.get().getSelectedItemPosition() == position)
            {
                view.setBackgroundColor(getResources().getColor(R.color.back_grey));
            }
            else
            {
                view.setBackgroundColor(getResources().getColor(R.color.back_white));
            }
            return view;
        }

        class ViewHolder
        {
            TextView title;
            ImageView iconImgV;
        }
    }

    /**
     * Sets base-class state before onCreate reads it. actMgr serves all server and local queries,
     * and this list uses category 1. mSelectedIndex 2 is the key this fragment passes to
     * MainActivity's last-refresh-time and tab-badge calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.actMgr = new ActivityMgrImpl();
        this.mCategory = 1;
        this.mSelectedIndex = 2;
        Log.d(TAG, "onAttach: ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // Casts the host, so this fragment assumes it sits in MainActivity.
        thisActivity = (MainActivity) getActivity();

        // A category that was never synced gives mFirstLoad true. The first pull then does a
        // non-refresh sync with page size 15, which afterwards marks the category as synced.
        this.mFirstLoad = !WEAActivityHelper.getInstance().isDataSynchronized(this.mCategory);
        this.mbRefreshLocal = false;
        this.mEmptyHint = "目前还没有属于你的约或活动哦，赶快走动起来，去约TA（们）吧";
        this.mbFirstOpenSpinner = true;
        mCurrUserId = thisActivity.getCurrUserId();
        this.mbOpenCalendar = false;
        this.mRemoveItemInfo = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated: ");
        // Reuses MainActivity's shared top bar: it sets the title, switches the bar's buttons, and
        // keeps the chat button and its layout for updateImBadge.
        mTopActionBar = thisActivity.getTopActionBar();
        if (mTopActionBar != null)
        {
            mTopActionBar.setText(thisActivity, R.string.mine_title);//置我的Title
            mTopActionBar.hidePubArea(true);//隐藏上面Title_Bar中右侧的发布按钮
            mTopActionBar.showHideAddBtn(true);
            mTopActionBar.showHideSearchBtn(true);

            mChatBtnImg = mTopActionBar.getBtnChat();
            mChatBadgeRlyt = mTopActionBar.getChatRlyt();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // With no container there is nothing to attach to, so no view, work thread or EventBus
        // registration is created.
        if (container == null)
        {
            return null;
        }

        if (mSimpleImgLoader == null)
        {
            mSimpleImgLoader = WEASimpleImageLoader.getInstance();
        }

        // Created only once, so onCreateView calls after the view is recreated reuse the same
        // worker until onDestroy quits it.
        if (mWorkThread == null)
        {
            mWorkThread = new HandlerThread(TAG);
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }

        initNetworkQueue();
        initData();
        initView(inflater, container);

        // mIsPrepared is checked in onStart before any load is triggered.
        mIsPrepared = true;
        // Pairs with the unregister in onDestroyView; handleActityEvent and onWEAIMEvent receive
        // events only between the two calls.
        EventBus.getDefault().register(this);

        return mFrgmtView;
    }

    /**
     * Resets the filter to source 0 and status 0, which is type 1, each time the view is created.
     */
    @Override
    protected void initData() {
        super.initData();
        this.mSpinnerSelected = 0;
        this.mIndexType = 1;
        this.mSpn1Selected = 0;
        this.mSpn2Selected = 0;
        this.mSpn3Selected = 0;
    }

    /**
     * Inflates and wires the layout only when mFrgmtView is null. Otherwise the cached view and
     * its adapters are reused as they are.
     */
    public void initView(LayoutInflater inflater, ViewGroup container) {
        //若视图为空，则创建他
        if (null == mFrgmtView) {
            Log.d(TAG, "onCreateView: mFrgmtView is null");
            mFrgmtView = inflater.inflate(R.layout.fragment_item3, container, false);

            LinearLayout spinnerLyt = (LinearLayout)mFrgmtView.findViewById(R.id.mine_main_spinner_llyt);
            // Taken from the layout params, so it is the declared height rather than a measured
            // one.
            this.mSpinnerHeight = spinnerLyt.getLayoutParams().height;
            this.mAllSpn = (Spinner) mFrgmtView.findViewById(R.id.mine_all_spinner);
            this.mStatusSpn = (Spinner) mFrgmtView.findViewById(R.id.mine_status_spinner);
            this.mDateSpn = (Spinner) mFrgmtView.findViewById(R.id.mine_date_spinner);
            this.mDataList = new ArrayList<>();
            this.mActListRCV = (WrapperRecyclerView) mFrgmtView.findViewById(R.id.mine_main_recycler_view);

            tvEmptyView = (TextView) mFrgmtView.findViewById(R.id.empty_view);
            tvEmptyView.setText(this.mEmptyHint);

            // use a linear layout manager
            mActListRCV.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(thisActivity);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mActListRCV.setLayoutManager(mLayoutManager);

            // specify an adapter
            if (mAdapter == null) {
                // The adapter receives mDataList itself, so later in-place changes to that list
                // followed by a notify update the rows.
                mAdapter = new MineMainRecyclerAdapter(thisActivity, mDataList, new WeakReference<>(mActListRCV), this);
                mActListRCV.setAdapter(mAdapter);
                mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(thisActivity));
            }

            // Must come after the spinner lookups above, because it sets adapters and listeners on
            // mAllSpn, mStatusSpn and mDateSpn.
            initSpinnerAdapter();

            swipeContainer = (WEASwipeRefreshLayout)mFrgmtView.findViewById(R.id.swipeContainer);
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            // Called last, so that swipeContainer and mAdapter are already set.
            initListener();
        }

        // 缓存的view需要判断是否已经被加过parent
        // 如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }

    /**
     * Installs the pull-to-refresh and load-more handlers. onStart also calls
     * swipeOnRefreshListener directly, so this must run before the first onStart reload.
     */
    @Override
    public void initListener() {
        if (swipeContainer != null)
        {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");

                    long currMills = System.currentTimeMillis();
                    // A second pull within 5000 ms of the last accepted one only stops the
                    // spinner. For example, with pulls at 10000 ms and 13000 ms the second gives
                    // 3000 <= 5000 and is dropped, and mRefreshMills stays at 10000.
                    if (mRefreshMills > 0 && (currMills - mRefreshMills) <= 5000)//间隔5秒内
                    {
                        Log.d(TAG, "onRefresh: too often, wait 5s again");
                        if (swipeContainer != null)
                        {
                            terminateRefreshing(swipeContainer);
                        }
                        return;
                    }

                    mRefreshMills = currMills;

                    // Until the first sync succeeds mFirstLoad is true, so the first call is a
                    // non-refresh sync and later calls are refreshes.
                    boolean bRefresh = mFirstLoad ? false:true;
                    syncActivitiesFromServer(bRefresh, mCategory);
                }
            };

            //绑定监听事件
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);

        }

        // Load-more appends a null entry as a progress row, waits 500 ms, and fetches the next
        // page. The callback then removes the null entry and calls setLoaded.
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore: ");
                // mBeGotToBottom comes from the page info of the latest load-more response.
                if (mBeGotToBottom)
                {
                    MsgUtil.showToast(thisActivity, "已到底部");
                    return;
                }

                int dataSize = mDataList.size();
                if (dataSize > 0)
                {
                    //only allow one item to load more, not multi items
                    WEAActItemDataModel lastItem = mDataList.get(dataSize - 1);
                    // A null last entry means a progress row is already present, so a second
                    // trigger is ignored.
                    if (lastItem == null)
                    {
                        Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                        return;
                    }
                }

                //add progress item
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both runnables go through mHandler and this one is posted first, so the
                        // null row is already in the list when the delayed fetch reads its size.
                        mDataList.add(null);
                        mAdapter.notifyItemInserted(mDataList.size() - 1);
                    }
                });

                //loading more data...
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int start =  0;
                        if (!mDataList.isEmpty())
                        {
                            // The null progress row is the last entry, so size - 1 is the count of
                            // real rows. For example, 15 rows plus the null give start 15, which
                            // loadMoreActivitiesFromServer turns into page 2.
                            start = mDataList.size() - 1;
                        }

                        Log.d(TAG, "run: loadMoreActivitiesFromServer here ...");
                        // A page size of 15 matches the non-refresh page size of
                        // syncActivitiesFromServer.
                        loadMoreActivitiesFromServer(start, 15, mCategory, new WEACallbackListener() {
                            @Override
                            public void onFinish(Object response) {
                                int last = mDataList.size() - 1;
                                // Checks for null before removing, because a successful load has
                                // already rebuilt mDataList through loadDataLocally and dropped
                                // the progress row.
                                if (last >= 0 && mDataList.get(last) == null)
                                {
                                    mDataList.remove(last);
                                    mAdapter.notifyItemRemoved(last);
                                }
                                // loadMoreActivitiesFromServer reports its error and bottom cases
                                // through onFinish as well, so setLoaded also runs for those.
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
     * Runs only once the view is prepared and this is the visible page, and picks one of three
     * paths. It reloads locally when events asked for it and no server refresh is pending. It also
     * reloads locally after returning from the calendar filter. Otherwise it refreshes from the
     * server if at least 2 seconds have passed since this tab's last refresh.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        if (mIsPrepared && getUserVisibleHint())
        {
            // NEW events set only mbRefreshLocal and take this path. MODIFIED and DELETED also set
            // needRefreshing, which skips it.
            if (!needRefreshing && this.mbRefreshLocal)
            {
                loadDataLocally();
                this.mbRefreshLocal = false;
                if (this.mbOpenCalendar)
                {
                    this.mbOpenCalendar = false;
                }
            }
            else if (this.mbOpenCalendar)
            {
                loadDataLocally();
                this.mbOpenCalendar = false;
            }

            else
            {
                long currMills = System.currentTimeMillis();
                // The interval is in whole seconds. For example, 2500 ms since the last refresh
                // gives 2, which passes, while 1999 ms gives 1 and skips the refresh.
                long intervalMills = (currMills - thisActivity.getLastTimeMills(mSelectedIndex))/1000;//转成秒为单位
                if (intervalMills >= 2)
                {
                    thisActivity.setLastTimeMills(mSelectedIndex, currMills);
                    // needRefreshing is consumed only here.
                    needRefreshing = false;

                    // Shows the spinner and calls the pull handler directly after 100 ms, so the
                    // 5-second throttle inside onRefresh still applies.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeContainer.setRefreshing(true);
                            swipeOnRefreshListener.onRefresh();
                        }
                    }, 100);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");

        // Updates the chat badge each time the fragment resumes.
        updateImBadge();
    }

    /**
     * Sums unread messages over six conversation types, giving 0 when the IM client is
     * unavailable. It then looks for a BadgeView among the siblings of the chat layout. A badge is
     * created only when there is something to show. An existing badge gets the count and is shown
     * for positive counts and hidden at 0.
     */
    public void updateImBadge()
    {
        int unReadMsgs = 0;
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
            Conversation.ConversationType[] conversationTypes = {
                    Conversation.ConversationType.PRIVATE,
                    Conversation.ConversationType.DISCUSSION,
                    Conversation.ConversationType.GROUP,
                    Conversation.ConversationType.SYSTEM,
                    Conversation.ConversationType.PUBLIC_SERVICE,
                    Conversation.ConversationType.APP_PUBLIC_SERVICE
            };

            unReadMsgs = RongIM.getInstance().getRongIMClient().getUnreadCount(conversationTypes);
            Log.d(TAG, "updateImBadge: unread count:" + unReadMsgs);
        }

        BadgeView badgeV = null;

        // Searches the chat layout's parent for an existing BadgeView, so repeated calls reuse one
        // badge instead of adding another.
        ViewGroup group = (ViewGroup) mChatBadgeRlyt.getParent();
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View view = group.getChildAt(i);
            if (view != null && view instanceof BadgeView)
            {
                Log.d(TAG, "onResume: found one badgev");
                badgeV = (BadgeView)view;
                break;
            }
        }

        // With 0 unread and no badge yet, nothing is created, since there is nothing to show.
        if (badgeV == null && unReadMsgs > 0)
        {
            //upon start, no badge view yet
            badgeV = new BadgeView(thisActivity, mChatBadgeRlyt);
            badgeV.setBadgePosition(2);
        }

        if (badgeV != null)
        {
            badgeV.setText(""+unReadMsgs);
            if (unReadMsgs > 0)
            {
                badgeV.show();
            }
            else
            {
                badgeV.hide();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVolleyQueue != null)
        {
            // Cancels queued Volley requests tagged with TAG when the screen is left.
            mVolleyQueue.cancelAll(TAG);
        }

        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");

        // Hides the badge without removing it, so onResume's search finds and reuses it.
        ViewGroup group = (ViewGroup) mChatBadgeRlyt.getParent();
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View view = group.getChildAt(i);
            if (view != null && view instanceof BadgeView)
            {
                Log.d(TAG, "onStop: found one badgev");
                BadgeView badgeV = (BadgeView)view;
                badgeV.hide();
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Quits the worker first, which drops any Runnable still queued on it. mWorkHandler is nulled,
     * which onRemoveItemClick checks before posting.
     */
    @Override
    public void onDestroy() {
        if (mWorkThread != null)
        {
            mWorkThread.quit();
            mWorkHandler = null;
        }

        super.onDestroy();
        Log.d(TAG, "onDestroy: ");

        // Flushes the adapter's image cache, then stops the refresh spinner and dismisses the
        // progress dialog used for nickname clicks.
        if (mAdapter != null && mAdapter.getSimpleImgLoader() != null)
        {
            mAdapter.getSimpleImgLoader().flushCache();
        }

        terminateRefreshing(swipeContainer);

        if (mProgress != null)
        {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: ");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "onViewStateRestored: ");
    }

    /**
     * Builds the source (4 entries), status (4) and date (6) spinners from one reused list. Each
     * SpinnerMenuAdapter copies that list before it is cleared for the next spinner. Each
     * drop-down opens one spinner-bar height below and 15 px from the left, and all three report
     * to onItemSelected.
     */
    private void initSpinnerAdapter()
    {
        // Position order matters: calculateIndexType uses this index as the group number (0–3) and
        // the status index as the offset inside a group of four.
        String[] actSrcList = new String[] {"全部", "我发起的", "朋友邀的", "我参加的"};

        List<String> srcList = new ArrayList<String>();
        srcList.addAll(Arrays.asList(actSrcList));
        Log.d(TAG, "initSpinnerAdapter: spinnerH:" + mSpinnerHeight);
        SpinnerMenuAdapter allSpnAdapter = new SpinnerMenuAdapter(getActivity(), srcList, new WeakReference<Spinner>(this.mAllSpn));
        this.mAllSpn.setDropDownVerticalOffset(this.mSpinnerHeight);
        mAllSpn.setDropDownHorizontalOffset(15);//Spinner下拉项离屏幕左侧的距离
        mAllSpn.setAdapter(allSpnAdapter);

        mAllSpn.setOnItemSelectedListener(this);

        srcList.clear();
        srcList.add("全部状态");
        srcList.add("正在进行");
        srcList.add("未发生");
        srcList.add("已完成");

        SpinnerMenuAdapter statusSpnAdapter = new SpinnerMenuAdapter(getActivity(), srcList, new WeakReference<Spinner>(this.mStatusSpn));
        this.mStatusSpn.setDropDownVerticalOffset(this.mSpinnerHeight);
        mStatusSpn.setDropDownHorizontalOffset(15);
        mStatusSpn.setAdapter(statusSpnAdapter);

        mStatusSpn.setOnItemSelectedListener(this);

        srcList.clear();
        srcList.add("全部日期");
        srcList.add("今天");
        srcList.add("最近三天");
        srcList.add("本周");
        srcList.add("本月");
        // Position 5 becomes type 56, which opens the calendar filter screen instead of filtering
        // the list.
        srcList.add("日历");

        SpinnerMenuAdapter dateSpnAdapter = new SpinnerMenuAdapter(getActivity(), srcList, new WeakReference<Spinner>(this.mDateSpn));
        this.mDateSpn.setDropDownVerticalOffset(this.mSpinnerHeight);
        mDateSpn.setDropDownHorizontalOffset(15);
        mDateSpn.setAdapter(dateSpnAdapter);

        mDateSpn.setOnItemSelectedListener(this);
    }

    /**
     * synchronizing activities from server side for current user
     */
    @Override
    public synchronized void syncActivitiesFromServer(boolean bRefresh, final byte category) {
        // Fetches page 1 into local storage: 50 rows for a refresh, 15 for a first sync. The
        // callback stops the spinner and reloads the list from storage when data came back. It
        // then either marks the category as synced (first sync) or confirms the refresh with the
        // server. In both cases mFirstLoad becomes false.
        Log.d(TAG, "syncMyPrvActivitiesFromServer: refresh:" + bRefresh
                + " swipeRefreshing:" + swipeContainer.isRefreshing());

        // Reads the user id from WEAContext rather than from mCurrUserId.
        long userId = WEAContext.getInstance().readLong("CurrUserId");
        int pageSize = bRefresh == true ? 50 : 15;

        HashMap<String,Integer> pageInfo = new HashMap<String, Integer>();
        pageInfo.put("nowPage", 1);
        pageInfo.put("pageSize", pageSize);
        actMgr.syncActivitiesToLocal(userId, category, bRefresh, pageInfo, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                Log.e(TAG, "onFinish: userId:" + userId + " response:" + response);
                if (swipeContainer != null)
                {
                    terminateRefreshing(swipeContainer);
                }

                if (response instanceof String)
                {
                    if (response.equals("ok"))
                    {
                        // Shows the empty hint first; loadDataLocally below hides it again if the
                        // local query returns rows.
                        if (mDataList == null || mDataList.size() == 0)
                        {
                            showOrHideEmptyView(true);
                        }

                        // Skips the local query when storage holds nothing for this category,
                        // leaving the empty hint in place.
                        if (actMgr.countOfActByCategoryLocally(category) > 0) {
                            loadDataLocally();
                        }
                    }
                }
                else if (response instanceof WEAPageInfo)
                {
                    WEAPageInfo pageInfo = (WEAPageInfo)response;
                    if (pageInfo != null)
                    {
                        Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);
                        Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() +
                                " total:" + pageInfo.gettotalCount() + " currPageSize:" + pageInfo.getNowPagesize());
                        // A page-info reply always reloads. Unlike load-more, it does not update
                        // mBeGotToBottom or mNowPage.
                        loadDataLocally(null);
                    }
                }

                //不是refresh时进行Sync标记
                if (!bRefresh)
                {
                    // Only a non-refresh sync sets the synced flag, which onCreate reads into
                    // mFirstLoad the next time the fragment is created.
                    WEAActivityHelper.getInstance().saveDataSynchronized(mCategory, true);
                }
                else //refresh on occurred
                {
                    Map<String,String> infos = new HashMap<String,String>();
                    infos.put("userId",""+thisActivity.getCurrUserId()); //user id
                    infos.put("category",""+category);
                    // A refresh is acknowledged to the server with the fixed code plus the user id
                    // and category. Its result is only logged.
                    actMgr.confirmRefresh("100101", infos, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {
                            Log.d(TAG, "onFinish: confirmRefresh - kSyncActs");
                        }

                        @Override
                        public void onError(VolleyError error) {
                            Log.e(TAG, "onError: confirmRefresh - kSyncActs," + error.getMessage());
                        }
                    });
                }

                mFirstLoad = false;
            }

            @Override
            public void onError(VolleyError error) {
                // On failure only the spinner is stopped. mFirstLoad keeps its value, so after a
                // failed first sync the next pull repeats a first sync.
                Log.d(TAG, "onError: 获取我的列表失败," + error.getMessage());
                if (swipeContainer != null)
                {
                    terminateRefreshing(swipeContainer);
                }
            }
        });
    }

    /**
     * Derives the page that follows startPos and syncs it into storage. It then reloads the whole
     * list locally, scrolls back to startPos and calls moreBackListener. The error and bottom
     * cases also end in moreBackListener.onFinish("ok"), so the caller clears its progress row.
     */
    public synchronized void loadMoreActivitiesFromServer(int startPos, int pageSize, final byte category,
                                                      final WEACallbackListener moreBackListener) {
        Log.d(TAG, "loadMoreActivitiesFromServer: start:" + startPos
                + " size:" + pageSize + " category:" + category);

        long userId = WEAContext.getInstance().readLong("CurrUserId");
        // Uses integer division. For example, startPos 15 with pageSize 15 gives (16 / 15) + 1 =
        // 2, and startPos 30 gives (31 / 15) + 1 = 3.
        int nextPage = ((startPos + 1) / pageSize) + 1;
        if (!mBeGotToBottom)
        {
            // If the computed page is not past the last page received, mNowPage + 1 is used
            // instead. For example, mNowPage 3 with a computed 2 gives 4.
            if (nextPage <= mNowPage)
            {
                //may not correct the next Page
                nextPage = mNowPage + 1;
            }

            Log.d(TAG, "loadMoreActivitiesFromServer: nextPage:" + nextPage
                    + " bottom:" + mBeGotToBottom);

            HashMap< String, Integer > pageInfo = new HashMap<String, Integer>();
            pageInfo.put("nowPage", nextPage);
            pageInfo.put("pageSize", pageSize);
            // Uses the same storage sync as syncActivitiesFromServer, but with bRefresh false and
            // the computed page number.
            actMgr.syncActivitiesToLocal(userId, category, false, pageInfo,
                    new WEACallbackListener() {

                        @Override
                        public void onFinish(Object response) {
                            Log.d(TAG, "onFinish: load more, response:" + response);
                            if (swipeContainer != null) {
                                terminateRefreshing(swipeContainer);
                            }

                            if (response instanceof String) {
                                if (response.equals("ok"))
                                {
                                    if (mDataList == null || mDataList.size() == 0)
                                    {
                                        showOrHideEmptyView(true);
                                    }
                                }

                                if (moreBackListener != null)
                                {
                                    moreBackListener.onFinish("ok");
                                }
                            }
                            else if (response instanceof WEAPageInfo)
                            {
                                WEAPageInfo pageInfo = (WEAPageInfo)response;
                                if (pageInfo != null)
                                {
                                    // This page info drives later calls: isLastPage makes
                                    // onLoadMore stop with a toast, and mNowPage guards the page
                                    // computation above.
                                    mBeGotToBottom = pageInfo.isLastPage();
                                    mNowPage = pageInfo.getCurrentPage();

                                    Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() +
                                            " total:" + pageInfo.gettotalCount() + " currPageSize:" + pageInfo.getNowPagesize());
                                    Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);
                                    loadDataLocally(new WEACallbackListener() {
                                        @Override
                                        public void onFinish(Object response) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d(TAG, "run: scroll to position:" + startPos);
                                                    // The local reload rebuilt the list from scratch, so
                                                    // the view is moved back to startPos, the old row
                                                    // count.
                                                    mActListRCV.getLayoutManager().scrollToPosition(startPos);

                                                    if (moreBackListener != null)
                                                    {
                                                        moreBackListener.onFinish("ok");
                                                    }
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            Log.e(TAG, "onError: " + error.getMessage());
                                            if (moreBackListener != null)
                                            {
                                                moreBackListener.onFinish("ok");
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            Log.d(TAG, "onError: 获取我的列表失败," + error.getMessage());
                            if (swipeContainer != null) {
                                terminateRefreshing(swipeContainer);
                            }

                            if (moreBackListener != null)
                            {
                                moreBackListener.onFinish("ok");
                            }
                        }
                    });
        }
        else
        {
            Log.d(TAG, "loadMoreActivitiesFromServer: got to the bottom");
            if (moreBackListener != null) {
                moreBackListener.onFinish("ok");
            }
        }
    }

    /**
     * Records which spinner fired and its position, then recomputes the type. The list is reloaded
     * locally only when the type actually changes, so choosing the same option again causes no
     * reload.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Log.d(TAG, "onItemSelected: ");
        if (adapterView == this.mAllSpn)
        {
            this.mSpinnerSelected = 0;
            this.mSpn1Selected = i;
        }
        else if (adapterView == this.mStatusSpn)
        {
            this.mSpinnerSelected = 1;
            this.mSpn2Selected = i;
        }
        else if (adapterView == this.mDateSpn)
        {
            this.mSpinnerSelected = 2;
            this.mSpn3Selected = i;
        }
        else
        {
            Log.e(TAG, "onItemSelected: invalid Spinner view");
            return;
        }

        int indexType = calculateIndexType();
        // Android also reports each spinner's initial position when it is laid out. Those reports
        // all give type 1, which equals the initial mIndexType, so no reload happens for them.
        if (indexType != this.mIndexType)
        {
            // The first real change ends the first-open state; from then on the date spinner at
            // position 0 means type 51.
            if (this.mbFirstOpenSpinner)
            {
                this.mbFirstOpenSpinner = false;
            }

            this.mIndexType = indexType;
            Log.d(TAG, "onItemSelected: before loadDataFromCache");
            loadDataLocally();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        Log.d(TAG, "onNothingSelected: ");
    }

    /**
     * Combines the last choices into one type. For the source or status spinner the type is 1 + 4
     * * source + status, giving 1–16; for example, source 2 and status 1 give 1 + 8 + 1 = 10. For
     * the date spinner it is 51 + date index, giving 51–56; for example, "本周" at index 3 gives 54.
     * The date choice overrides the other two while it is the last spinner used.
     */
    public int calculateIndexType()
    {
        int firstPartSize = 4;

        //first spinner picks a group of four, second spinner the offset inside it
        int indexType = 1 + firstPartSize * this.mSpn1Selected + mSpn2Selected;
        if (this.mSpinnerSelected == 2)//Third Date Spinner Selected
        {
            // Before any real change, the date spinner's initial position 0 yields 1 rather than
            // 51, which keeps the default source/status list.
            if (this.mbFirstOpenSpinner && this.mSpn3Selected == 0)
            {
                indexType = 1;
            }
            else
            {
                indexType = 51 + this.mSpn3Selected;
            }
        }

        Log.d(TAG, "calculateIndexType: indexType:" + indexType);
        return indexType;
    }

    /**
     * Runs on the work thread and returns the rows for mIndexType, or null when the chosen query
     * returns null. Types 1–16 query local storage, using page 0 and size 1000 where paged. Types
     * 51–55 filter actItemsToBeShownBackup by begin time, and type 56 opens the calendar filter
     * screen. Results of types 50 and below are copied into the backup for later date filters.
     */
    public List<ActActivityBean> getActListLocally() {
        Log.d(TAG, "getActListLocally is called, mIndexType:" + this.mIndexType);
        //前提小于50，表示为本地考虑索引

        List<ActActivityBean> actList = null;
        int currPage = 0;
        int pageSize = 1000;
        boolean bOneRecPerTwo = true;
        boolean bAsc = true;
        boolean bClear = false;//如遇List被引用，需要置为true，进而复用同一个List，否则会变更引用地址

        // Every date window is built from today's midnight, so the filters work in whole local
        // days.
        Date currDate = Calendar.getInstance().getTime();
        Date todayZero = DateUtil.getDateZero(currDate);//带0时0分时间[从零时算起]

        List<ActActivityBean> tempList, tempList2;
        switch (this.mIndexType)
        {
            // Resets the type to 51 so the return trip shows all dates; because 51 is above 50,
            // the backup is left intact. actList stays null, so this call shows the empty view
            // until onStart reloads on return.
            case 56://日历
                {
                    Log.d(TAG, "getActListLocally: 日历");
                    this.mIndexType = 51;
                    Intent intent = new Intent();
                    intent.putExtra("entityValue", 1);
                    intent.setClass(thisActivity, WEAMineCalendarFilterActivity.class);
                    startActivity(intent);
                    this.mbOpenCalendar = true;
                }
                break;
            case 55://本月
                {
                    Calendar c = Calendar.getInstance();
                    c.setTime(todayZero);
                    // The month window runs from midnight on the 1st of this month up to, but not
                    // including, midnight on the 1st of the next month.
                    c.set(Calendar.DATE, 1);
                    Date thisMonthFirstDay = DateUtil.getDateZero(c.getTime());
                    // Adding one month after setting day 1 cannot skip into the following month,
                    // since every month has a 1st.
                    c.add(Calendar.MONTH, 1);
                    c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
                    final Date nextMonthFirstDay = c.getTime();

                    Collection<ActActivityBean> filters = PredicateUtils.filter(actItemsToBeShownBackup,
                            new IPredicate<ActActivityBean>() {
                                @Override
                                public boolean apply(ActActivityBean objectOfA) {
                                    Date beginTime = objectOfA.getBeginTime();
                                    // Rows with no begin time never pass a date filter.
                                    if (beginTime != null &&
                                            beginTime.getTime() >= thisMonthFirstDay.getTime()
                                            && beginTime.getTime() < nextMonthFirstDay.getTime())
                                    {
                                        return true;
                                    }

                                    return false;
                                }
                            });

                    if (!bClear)
                    {
                        actList = new ArrayList<ActActivityBean>(filters);
                    }
                    else
                    {
                        actList.clear();
                        actList.addAll(filters);
                    }
                }
                break;
            case 54://本周 - 一周起始于星期一0时
                {
                    Calendar c = Calendar.getInstance();
                    c.setTime(todayZero);
                    // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Weeks here run
                    // from Monday 00:00 to the next Monday 00:00.
                    int currDay = c.get(Calendar.DAY_OF_WEEK);//1-SUN

                    final Date thisWeekFirstDay;
                    final Date nextWeekFirstDay;
                    // Sunday is the last day of its week, so next Monday is 24 h ahead and this
                    // Monday is 6 days back.
                    if (currDay == 1)
                    {
                        nextWeekFirstDay = DateUtil.addHours(todayZero, 24);
                        thisWeekFirstDay = DateUtil.addHours(todayZero, -24 * 6);
                    }
                    else
                    {
                        // For example, on Wednesday (4) next Monday is (7 - 4 + 2) * 24 = 120 h
                        // ahead and this Monday is (4 - 2) * 24 = 48 h back. Monday (2) gives 0 h
                        // back and 168 h ahead.
                        nextWeekFirstDay = DateUtil.addHours(todayZero, (7 - currDay + 2) * 24);
                        thisWeekFirstDay = DateUtil.addHours(todayZero, -(currDay - 2) * 24);
                    }

                    Collection<ActActivityBean> filters = PredicateUtils.filter(actItemsToBeShownBackup,
                            new IPredicate<ActActivityBean>() {
                                @Override
                                public boolean apply(ActActivityBean objectOfA) {
                                    Date beginTime = objectOfA.getBeginTime();
                                    if (beginTime != null &&
                                            beginTime.getTime() >= thisWeekFirstDay.getTime()
                                            && beginTime.getTime() < nextWeekFirstDay.getTime())
                                    {
                                        return true;
                                    }

                                    return false;
                                }
                            });

                    if (!bClear)
                    {
                        actList = new ArrayList<ActActivityBean>(filters);
                    }
                    else
                    {
                        actList.clear();
                        actList.addAll(filters);
                    }
                }
                break;
            case 53://最近三天: 昨天0时至后天0时
                {
                    // The window spans 72 hours: from 24 h before today's midnight to 48 h after
                    // it.
                    final Date nextNextDayZero = DateUtil.addHours(todayZero, 48);
                    final Date beforeDayZero = DateUtil.addHours(todayZero, -24);

                    Collection<ActActivityBean> filters = PredicateUtils.filter(actItemsToBeShownBackup,
                            new IPredicate<ActActivityBean>() {
                                @Override
                                public boolean apply(ActActivityBean objectOfA) {
                                    Date beginTime = objectOfA.getBeginTime();
                                    if (beginTime != null &&
                                            beginTime.getTime() >= beforeDayZero.getTime()
                                            && beginTime.getTime() < nextNextDayZero.getTime())
                                    {
                                        return true;
                                    }

                                    return false;
                                }
                            });

                    if (!bClear)
                    {
                        actList = new ArrayList<ActActivityBean>(filters);
                    }
                    else
                    {
                        actList.clear();
                        actList.addAll(filters);
                    }
                }
                break;
            case 52:// 今天 - todayZero [0时 - 24时]
                {
                    // Uses before() on both ends. A begin time exactly at midnight counts as
                    // today; one exactly at the next midnight does not.
                    final Date nextDayZero = DateUtil.addHours(todayZero, 24);

                    Collection<ActActivityBean> filters = PredicateUtils.filter(actItemsToBeShownBackup,
                            new IPredicate<ActActivityBean>() {
                                @Override
                                public boolean apply(ActActivityBean objectOfA) {
                                    Date beginTime = objectOfA.getBeginTime();
                                    if (beginTime != null &&
                                            !beginTime.before(todayZero) && beginTime.before(nextDayZero))
                                    {
                                        return true;
                                    }

                                    return false;
                                }
                            });

                    if (!bClear)
                    {
                        actList = new ArrayList<ActActivityBean>(filters);
                    }
                    else
                    {
                        actList.clear();
                        actList.addAll(filters);
                    }
                }
                break;
            // All dates: a copy of the backup, or an empty list when no source/status query has
            // run yet.
            case 51:// 全部日期的记录

                if (!bClear)
                {
                    if (actItemsToBeShownBackup != null)
                    {
                        actList = new ArrayList<ActActivityBean>(actItemsToBeShownBackup);
                    }
                    else
                    {
                        actList = new ArrayList<ActActivityBean>();
                    }
                }
                else
                {
                    actList.clear();
                    if (actItemsToBeShownBackup != null)
                    {
                        actList.addAll(actItemsToBeShownBackup);
                    }
                }
                break;
            // Merges the category 1 rows with the category 3 rows that remain after
            // cleanRemovedItemsFromQuery, then orders the merged list with multiSortActItems for
            // the current user.
            case 1://全部发起的和我参加的
                // bOneRecPerTwo is passed to the category 1 query; the category 3 query passes
                // true directly.
                tempList = actMgr.findAllActivities(this.mCategory, bOneRecPerTwo);
                if (tempList == null)
                {
                    tempList = new ArrayList<ActActivityBean>();
                }

                byte category = 3;//我参与的活动保存在category=3
                tempList2 = actMgr.findAllActivities(category, true);
                WEAActivityHelper.getInstance().cleanRemovedItemsFromQuery(tempList2,
                        mCurrUserId, true, false, false);
                if (tempList2 != null && !tempList2.isEmpty())
                {
                    tempList.addAll(tempList2);
                }
                actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                break;
            case 2://全部 - 正在进行的
                // Status variants 2–4 repeat the merge of type 1, but pass the current time as the
                // base with "ongoing", "after" or "before".
                tempList = actMgr.findAllActivitiesWithDate(currDate, (byte)1, currPage, pageSize, "ongoing", true);
                if (tempList == null)
                {
                    tempList = new ArrayList<ActActivityBean>(0);
                }

                category = 3;//我参与的活动保存在category=3
                tempList2 = actMgr.findAllActivitiesWithDate(currDate, category, currPage, pageSize, "ongoing", true);
                WEAActivityHelper.getInstance().cleanRemovedItemsFromQuery(tempList2,
                        mCurrUserId, true, false, false);
                if (tempList2 != null && !tempList2.isEmpty())
                {
                    tempList.addAll(tempList2);
                }

                actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                break;
            case 3://全部 - 未发生的
                tempList = actMgr.findAllActivitiesWithDate(currDate, (byte)1, currPage, pageSize, "after", true);
                if (tempList == null)
                {
                    tempList = new ArrayList<ActActivityBean>(0);
                }

                category = 3;//我参与的活动保存在category=3
                tempList2 = actMgr.findAllActivitiesWithDate(currDate, category, currPage, pageSize, "after", true);
                WEAActivityHelper.getInstance().cleanRemovedItemsFromQuery(tempList2,
                        mCurrUserId, true, false, false);
                if (tempList2 != null && !tempList2.isEmpty())
                {
                    tempList.addAll(tempList2);
                }

                actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                break;
            case 4://全部 - 已完结的
                tempList = actMgr.findAllActivitiesWithDate(currDate, (byte)1, currPage, pageSize, "before", bAsc);
                if (tempList == null)
                {
                    tempList = new ArrayList<ActActivityBean>(0);
                }

                category = 3;//我参与的活动保存在category=3
                tempList2 = actMgr.findAllActivitiesWithDate(currDate, category, currPage, pageSize, "before", bAsc);
                WEAActivityHelper.getInstance().cleanRemovedItemsFromQuery(tempList2,
                        mCurrUserId, true, false, false);
                if (tempList2 != null && !tempList2.isEmpty())
                {
                    tempList.addAll(tempList2);
                }

                actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                break;
            // Types 5–8 cover rows created by the current user, where "" means no base time and
            // the three status words work as in types 2–4. A null result leaves actList null.
            case 5://我发起的 - 全部
                tempList = actMgr.findAllActivitiesByCreatorId(mCurrUserId, currDate, (byte) 0, currPage,
                        pageSize, "", true);//"",表示无基准时间
                if (tempList != null)
                {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 6://我发起的 - 正在进行的
                tempList = actMgr.findAllActivitiesByCreatorId(mCurrUserId, currDate, (byte) 0, currPage,
                        pageSize, "ongoing", true);
                if (tempList != null)
                {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 7://我发起的 - 未发生的
                tempList = actMgr.findAllActivitiesByCreatorId(mCurrUserId, currDate, (byte) 0, currPage,
                        pageSize, "after", true);
                if (tempList != null)
                {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 8://我发起的 - 已完结的
                tempList = actMgr.findAllActivitiesByCreatorId(mCurrUserId, currDate, (byte) 0, currPage,
                        pageSize, "before", bAsc);
                if (tempList != null)
                {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            // Types 9–12 cover the same four status variants over rows where the current user is a
            // member.
            case 9://朋友邀的 - 全部
                tempList = actMgr.findAllActivitiesByMemberId(mCurrUserId, currDate, (byte) 0, currPage,
                        pageSize, "", true);
                if (tempList != null)
                {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 10://朋友邀的 - 正在进行的
                tempList = actMgr.findAllActivitiesByMemberId(mCurrUserId, currDate, (byte) 0, currPage,
                        pageSize, "ongoing", true);
                if (tempList != null)
                {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 11://朋友邀的 - 未发生的
                tempList = actMgr.findAllActivitiesByMemberId(mCurrUserId, currDate, (byte) 0, currPage,
                        pageSize, "after", true);
                if (tempList != null)
                {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 12://朋友邀的 - 已完结的
                tempList = actMgr.findAllActivitiesByMemberId(mCurrUserId, currDate, (byte) 0, currPage,
                        pageSize, "before", true);

                if (tempList != null)
                {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            // Types 13–16 cover the same four status variants over rows the current user attended.
            case 13://我参加的 全部
                tempList = actMgr.findAllActsAttendedByMemberId(mCurrUserId, currDate, (byte) 0, currPage,
                        pageSize, "", true);
                if (tempList != null)
                {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 14://我参加的 正在进行的
                tempList = actMgr.findAllActsAttendedByMemberId(mCurrUserId, currDate, (byte) 0, currPage,
                        pageSize, "ongoing", true);
                if (tempList != null)
                {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 15://我参加的 未发生
                tempList = actMgr.findAllActsAttendedByMemberId(mCurrUserId, currDate, (byte) 0, currPage,
                        pageSize, "after", true);
                if (tempList != null)
                {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
            case 16://我参加的 已完结的
                tempList = actMgr.findAllActsAttendedByMemberId(mCurrUserId, currDate, (byte) 0, currPage,
                        pageSize, "before", true);
                if (tempList != null)
                {
                    actList = WEAActivityHelper.getInstance().multiSortActItems(tempList, mCurrUserId);
                }
                break;
        }

        // Only source/status results refresh the backup. It is cleared and refilled in place, and
        // a null result leaves it empty.
        if (this.mIndexType <= 50)
        {
            if (actItemsToBeShownBackup == null)
            {
                actItemsToBeShownBackup = new ArrayList<ActActivityBean>(0);
            }
            else
            {
                actItemsToBeShownBackup.clear();
            }

            if (actList != null)
            {
                actItemsToBeShownBackup.addAll(actList);
            }
        }

        return actList;
    }

    @Override
    public void loadDataLocally() {
        loadDataLocally(null);
    }

    /**
     * Queries on the work thread, converts the rows with fillDataList there, and posts the swap to
     * mHandler. The posted runnable clears and refills mDataList in place and notifies the
     * adapter. With no rows, the list is cleared and the empty hint is shown instead. In that case
     * the callback runs on the work thread right after posting; on the non-empty path it is called
     * from the posted runnable.
     */
    public void loadDataLocally(final WEACallbackListener callBackListener)
    {
        Log.d(TAG, "loadDataFromCache with callback is called");
        // Needs mWorkHandler, so calls must come after onCreateView and before onDestroy.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {

                // getActListLocally may start the calendar screen and change mIndexType as side
                // effects.
                List<ActActivityBean> acts = getActListLocally();
                if (acts == null || acts.size() == 0)
                {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mDataList != null)
                            {
                                mDataList.clear();
                            }

                            showOrHideEmptyView(true);
                        }
                    });

                    if (callBackListener != null)
                    {
                        callBackListener.onFinish("ok");
                    }

                    return;
                }

                Log.d(TAG, "loadDataFromCache: act size:" + acts.size());
                //完成DataList的转化
                List<WEAActItemDataModel>tempDataList = WEAActivityHelper.getInstance().fillDataList(acts);

                //数据准备好后更新Adapter的数据集，并更新列表视图
                Log.d(TAG, "run: after fillDataList, mDataList size:" + tempDataList.size());
                Log.d(TAG, "run: before notifyDataSetChanged");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showOrHideEmptyView(false);

                        if (mDataList == null)
                        {
                            mDataList = new ArrayList<>();
                        }
                        else
                        {
                            mDataList.clear();
                        }
                        // Clearing and then copying keeps mDataList the same list object, so the
                        // setDataList and notify that follow show exactly these rows.
                        mDataList.addAll(tempDataList);

                        mAdapter.setDataList(mDataList);
                        mAdapter.notifyDataSetChanged();

                        if (callBackListener != null)
                        {
                            callBackListener.onFinish("ok");
                        }
                    }
                });

            }
        });
    }

    /**
     * Shows either the list or the empty hint. The whole swipe container is hidden along with the
     * list, so pull-to-refresh is unavailable while the hint shows.
     */
    private void showOrHideEmptyView(boolean show)
    {
        if (show)
        {
            swipeContainer.setVisibility(View.GONE);
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            swipeContainer.setVisibility(View.VISIBLE);
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the activity id of the row at position, or 0 when position is at or past the end of
     * mDataList.
     */
    @Override
    protected long getObjectIdFromDataList(long position) {
        long rtnId = 0;
        if (position >= mDataList.size())
        {
            return rtnId;
        }

        WEAActItemDataModel model = mDataList.get((int)position);
        rtnId = model.getActivityId();

        return rtnId;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Opens the creator's profile. The progress dialog is created once, handed to
     * showUserInfoDetail on each click, and dismissed in onDestroy.
     */
    @Override
    public void onNickNameClick(int position)
    {
        WEAActItemDataModel dataModel = this.mAdapter.getItem(position);
        if (dataModel != null)
        {
            if (mProgress == null)
            {
                mProgress = new ProgressDialog(thisActivity);
            }

            long userId = dataModel.getCreator();
            byte isFriendStatus = WEAUserHelper.getInstance().isUserFriendByUserId(mCurrUserId, userId);
            WEAUserHelper.getInstance().showUserInfoDetail(thisActivity, ""+userId, isFriendStatus, mProgress);
        }
    }

    /**
     * Opens the detail screen with request code 8; the id is 0 if the position is out of range.
     * onActivityResult handles the return.
     */
    @Override
    public void onRecyclerItemClick(int position) {
        Log.d(TAG, "onRecyclerItemClick: pos:" + position);
        //goto this activity's detail page
        long entityId = getObjectIdFromDataList(position);

        Intent intent = new Intent();
        intent.setClass(getActivity(), WEADetailActActivity.class);
        intent.putExtra("entityId", entityId);

        startActivityForResult(intent, 8);
    }

    /**
     * Removal runs on the work thread. A draft is deleted only locally: its database row, its
     * thumbnail and full cover image, the images named in its rich-text data, and the data file
     * itself; the row is then removed on the UI thread. Any other activity is removed from local
     * storage, and its row disappears only after its calendar event has been removed.
     */
    @Override
    public void onRemoveItemClick(final int position) {
        if (mAdapter == null) return;

        // Once onDestroy has run the worker is gone, so the click is ignored.
        if (mWorkHandler == null)
        {
            Log.e(TAG, "onRemoveItemClick: mWorkHandler should not be null");
            return;
        }

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final WEAActItemDataModel model = mAdapter.getItem(position);

                long actId = model.getActivityId();
                //草稿只在本地删除记录及文件
                if (model.isBeDraft()) {
                    //然后删除本地存在草稿本地记录
                    WEAActivityBeanDaoHelper.getInstance().deleteData(model.getActivityId());

                    //删除缓存图片
                    String nailCoverImgName = WEAActivityHelper.getInstance().getCoverImgName(actId, true);
                    String coverImgName = WEAActivityHelper.getInstance().getCoverImgName(actId, false);
                    String nailUrl = FrameworkUtil.getFullPathOfImageFile(nailCoverImgName);
                    String originalUrl = FrameworkUtil.getFullPathOfImageFile(coverImgName);
                    // Each file path goes through genMD5FilePath before deletion, and the editor
                    // images and data file below follow the same two steps.
                    nailUrl = StringUtils.genMD5FilePath(nailUrl);
                    originalUrl = StringUtils.genMD5FilePath(originalUrl);
                    FrameworkUtil.deleteSingleFile(nailUrl);
                    FrameworkUtil.deleteSingleFile(originalUrl);

                    //删除编辑器图片缓存
                    String dataFile = WEAActivityHelper.getInstance().getFileNameOfDetailData(model.getActivityId());
                    // Image names are taken from dataFile before that file is deleted below.
                    List<String> imgs = RichTextEditor.filterRTImageNamesOfData(dataFile);//过滤编辑器中的图片
                    if (imgs != null && imgs.size() > 0) {
                        int count = imgs.size();
                        for (int i = 0; i < count; i++) {
                            String imgName = imgs.get(i);
                            if (!TextUtils.isEmpty(imgName)) {
                                String filePath = FrameworkUtil.getFullPathOfImageFile(imgName);
                                filePath = StringUtils.genMD5FilePath(filePath);
                                FrameworkUtil.deleteSingleFile(filePath);
                            }
                        }
                    }

                    //富文本正文文件需要删除
                    String filePath = FrameworkUtil.getFullPathOfImageFile(dataFile);
                    filePath = StringUtils.genMD5FilePath(filePath);
                    FrameworkUtil.deleteSingleFile(filePath);

                    //然后删除该列表项
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.refreshItemForRemoving(position);
                        }
                    });
                }
                else
                {
                    // Storage removal happens before the calendar step, so the activity stays
                    // removed from storage even when the calendar step does not complete; the
                    // visible row waits for removeCalendarItem.
                    WEAActivityHelper.getInstance().removeActLocally(actId, 1);

                    checkPermissionAndRemoveCalendarItem(model.getTitle(), position);
                }
            }
        });
    }

    /**
     * Removes the calendar event by title on the work thread. The row is dropped through
     * refreshItemForRemoving only on success, so on error the row stays.
     */
    private void removeCalendarItem(final String title, final int position)
    {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                //在日历服务中删除该项记录
                final WEACallbackListener listener = new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        Log.d(TAG, "onFinish: removeCalendarEvent ok");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //删除日历事件后，才删除前端的该Item
                                mAdapter.refreshItemForRemoving(position);
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.e(TAG, "onError: removeCalendarEvent," + error.getMessage());
                    }
                };

                WEACalendarHelper.getInstance().removeCalendarEvent(thisActivity, title, listener);
            }
        });
    }

    /**
     * Requires a non-empty title, since the event is removed by title. With an empty title nothing
     * happens and the row stays in the list.
     */
    private void checkPermissionAndRemoveCalendarItem(String title, int position)
    {
        if (TextUtils.isEmpty(title))
        {
            return;
        }

        int hasWriteCalendarPermission = ContextCompat.checkSelfPermission(thisActivity,
                Manifest.permission.WRITE_CALENDAR);
        if (hasWriteCalendarPermission == PackageManager.PERMISSION_GRANTED)
        {
            removeCalendarItem(title, position);
        }
        else
        {
            // Saves the title and position so onRequestPermissionsResult can retry the same
            // removal after a grant. A later request overwrites them.
            if (this.mRemoveItemInfo == null)
            {
                this.mRemoveItemInfo = new HashMap<>(2);
            }
            else
            {
                this.mRemoveItemInfo.clear();
            }
            this.mRemoveItemInfo.put("title", title);
            this.mRemoveItemInfo.put("position", ""+position);

            // When the user has refused before, an OK/Cancel dialog explains the need first, and
            // only OK requests the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, Manifest.permission.WRITE_CALENDAR))
            {
                FrameworkUtil.showMessageOKCancel(thisActivity,
                        "温馨提示: 更新约或活动，需要读取您的日历",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MineRecyclerFragment.this.requestPermissions(
                                        new String[]{Manifest.permission.WRITE_CALENDAR},
                                        REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        });
                return;
            }
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_CALENDAR},
                    REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    /**
     * Empty result arrays, as Android delivers for an interrupted request, end here. On a grant,
     * the saved title and position are replayed through checkPermissionAndRemoveCalendarItem,
     * which now passes the permission check. On a refusal only a toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length == 0)
        {
            return;
        }

        switch (requestCode)
        {
            case REQUEST_CODE_ASK_PERMISSIONS:
                String permission = permissions[0];//只一个权限，故直接获取
                Log.d(TAG, "onRequestPermissionsResult: permission:" + permission);

                boolean bAllowed = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (bAllowed) {
                    //已获得日历权限，再次触发
                    if (this.mRemoveItemInfo != null)
                    {
                        String title = this.mRemoveItemInfo.get("title");
                        String pos = this.mRemoveItemInfo.get("position");
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(pos))
                        {
                            // The position was stored in the map as a string, so it is parsed
                            // back; for example, "3" gives row 3.
                            checkPermissionAndRemoveCalendarItem(title, Integer.valueOf(pos));
                        }
                    }
                    break;
                } else {
                    MsgUtil.showToast(thisActivity, "温馨提示: 需要您的授权，才能读取和更新日历！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Re-syncs one activity by id and passes the reply to callbackListener. If this tab is visible
     * and the activity is in the current list, the whole list is reloaded from storage. An id of 0
     * does nothing, and the callback is not called.
     */
    public void syncActivityRemotely(final long actId, final boolean bSyncMembers, final boolean bSyncFiles,
                                        final WEACallbackListener callbackListener)
    {
        if (actId == 0) return;

        actMgr.syncActivityByActId(actId, true, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                if (bSyncMembers)
                {
                }

                if (bSyncFiles)
                {
                }

                if (callbackListener != null)
                {
                    callbackListener.onFinish(response);
                }

                //当前列表含该项时刷新
                if (isMenuVisible())
                {
                    int pos = getPosOfItemWithId(actId);
                    if (pos >= 0)
                    {
                        loadDataLocally();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callbackListener != null)
                {
                    callbackListener.onError(error);
                }
            }
        });
    }

    /**
     * Searches the list in order, skipping null progress rows. It returns -1 when the id is not
     * listed or the list is empty.
     */
    private int getPosOfItemWithId(long actId)
    {
        int pos = -1;
        if (mDataList == null || mDataList.size() == 0) return pos;

        int count = mDataList.size();
        WEAActItemDataModel item;
        for (int i = 0; i < count; i++)
        {
            item = mDataList.get(i);
            if (item != null && item.getActivityId() == actId)
            {
                pos = i;
                break;
            }
        }

        return pos;
    }

    /**
     * Handles the return from the detail screen (request code 8). On RESULT_OK it flags a server
     * refresh for the next onStart. On the work thread it calls JPushHelper.removeNewMsgs with 1,
     * then posts through mHandler to update this tab's badge with false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8)//从Detail视图及其孩子视图返回
        {
            MainActivity activity = (MainActivity)getActivity();
            if (resultCode == activity.RESULT_OK)
            {
                long actId = data.getLongExtra("entityId", 0L);
                //mark for refreshing
                needRefreshing = true;

                if (mWorkHandler != null)
                {
                    mWorkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JPushHelper.getInstance().removeNewMsgs((byte) 1);
                            if (mHandler != null)
                            {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        thisActivity.updateTabBadge(mSelectedIndex, false, 0);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Events for category 2 are ignored. NEW, MODIFIED, DELETED and PUBLISHED only set flags that
     * onStart acts on, and a member-update notice re-syncs that one activity. A new-activity
     * notice sets the tab badge and then, like an activity-update notice, falls through to a
     * server refresh when this tab is visible.
     */
    @Subscribe
    public void handleActityEvent(WEAActivityBusEvent event)
    {
        if (event == null) return;

        int tag = event.getMethod();
        Log.d(TAG, "handleActivityEvent: tag:" + tag + " mesg:" + event.getMessage());

        int category = event.getCategory();
        if (category == 2)
        {
            return;
        }

        switch (tag)
        {
            case WEAActivityBusEvent.Method.NEW:
                this.mbRefreshLocal = true;
                return;
            // NEW leads onStart to a local reload. MODIFIED and DELETED also set needRefreshing,
            // so onStart takes the time-gated server refresh instead.
            case WEAActivityBusEvent.Method.MODIFIED:
                needRefreshing = true;
                this.mbRefreshLocal = true;
                return;
            case WEAActivityBusEvent.Method.DELETED:
                needRefreshing = true;
                this.mbRefreshLocal = true;
                return;
            case WEAActivityBusEvent.Method.PUBLISHED:
                if (category == 1)
                {
                    MsgUtil.showToast(getActivity(), "约发布成功");
                }
                else
                {
                    MsgUtil.showToast(getActivity(), "活动发布成功");
                }

                needRefreshing = true;
                return;
            case WEAActivityBusEvent.Method.NewActivityNF:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.updateTabBadge(MineRecyclerFragment.this.mSelectedIndex, true, 0);
                    }
                });
                break;
            case WEAActivityBusEvent.Method.UpdateActivityNF:
                break;
            case WEAActivityBusEvent.Method.UpdateActMemberNF:
                long actId = event.getActId();
                if (actId > 0)
                {
                    syncActivityRemotely(actId, false, false, null);
                }
                return;
            default:
                return;
        }

        // Only the two notice cases reach this point. Recording the time makes the next onStart
        // skip its own refresh if it comes within 2 seconds.
        if (isMenuVisible())
        {
            Log.d(TAG, "handleActivityEvent: mine recycle fragment is visible now");
            syncActivitiesFromServer(true, this.mCategory);
            thisActivity.setLastTimeMills(mSelectedIndex, System.currentTimeMillis());
        }
    }

    @Subscribe
    public void onWEAIMEvent(WEAIMEvent event)
    {
        if (event == null) return;

        //当前子fragment可见时，刷新
        if (isMenuVisible())
        {
            //update Unread Msg count
            Log.d(TAG, "onWEAIMEvent: mine fragment is visible and refresh im badge");
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MineRecyclerFragment.this.updateImBadge();
                }
            });
        }
    }

    /**
     * Stops the refresh spinner. A null container is ignored, so onDestroy can call this even when
     * no view was created.
     */
    public void terminateRefreshing(SwipeRefreshLayout swipeContainer)
    {
        if (swipeContainer != null)
        {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }
}
