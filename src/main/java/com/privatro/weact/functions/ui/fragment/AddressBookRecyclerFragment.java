/*
 * Shows the signed-in user's friend list as a sectioned, letter-indexed RecyclerView inside
 * AddressBookMgmtActivity, with pull-to-refresh that syncs from the server and load-more that
 * fetches further pages. Server calls go through UserMgrIntf. When they report new data,
 * loadDataLocally rebuilds every row on a private worker thread from the friends that
 * loadNormalFriendsByUserId returns, then hands the rows and the side-index tables back to the
 * main thread through mHandler. updateList builds the side index from the alphabet table, and
 * touches on that index or drags over the fragment view scroll the list through displayListItem.
 * Call order matters: onCreateView starts the worker thread, builds the view and registers for
 * EventBus; onStart does the first local load and a throttled server sync; onDestroy quits the
 * worker thread.
 */
package com.privatro.weact.functions.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.im.RCloudUtil;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.framework.ui.fragment.LazyFragment;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.ui.activity.AddressBookMgmtActivity;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.adapter.AddressBookRecyclerAdapter;
import com.privatro.weact.user.event.WEANewGroupFriendEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.user.ui.activity.GroupListActivity;
import com.privatro.weact.user.ui.activity.NewFriendListActivity;
import com.privatro.weact.utils.HanziToPinyinFirstLetters;
import com.privatro.weact.utils.MsgUtil;

import io.rong.imkit.RongIM;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The fragment is also the adapter's click listener, so onRecyclerItemClick receives the tag of
 * each tapped row.
 */
public class AddressBookRecyclerFragment extends LazyFragment implements AddressBookRecyclerAdapter.OnRecyclerAdapterClickListener {
    private static final String TAG = AddressBookRecyclerFragment.class.getSimpleName();

    /**
     * Posts work to the worker thread. It is null before the first onCreateView and after
     * onDestroy, and loadDataLocally does nothing while it is null.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;
    /**
     * True until the first onStart that finds the fragment prepared and visible; that start
     * performs the first local load.
     */
    private boolean mbFirstOpen;

    private UserMgrIntf mUserMgr;

    /**
     * Read once in onCreate and used for the sync requests and the badge check, while fillDataList
     * reads the current user id from WEAContext again.
     */
    private long currUserId;
    /**
     * Cast in onCreate, so the fragment must be hosted by AddressBookMgmtActivity. Its
     * mbOnlyForMainChat flag drops the two fixed entry rows, ignores friend events and makes a
     * friend tap open a private chat.
     */
    private AddressBookMgmtActivity thisActivity;
    /**
     * Created per view and handed to showUserInfoDetail. onDestroy cancels it and drops the
     * reference.
     */
    private ProgressDialog mProgress = null;

    // about list data
    private WrapperRecyclerView mListRCV;
    /**
     * The list the adapter draws, passed to it through setRows. A null element at the end is the
     * load-more placeholder, which the adapter shows as a progress row.
     */
    private List<AddressBookRecyclerAdapter.Row> mRows;
    private AddressBookRecyclerAdapter mAdapter;


    private WEASwipeRefreshLayout swipeContainer;
    /**
     * Kept as a field so onStart can start a refresh by calling it directly.
     */
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;

    // about recyclerView index
    private List<Object[]> alphabet = new ArrayList<Object[]>();
    /**
     * alphabet holds one {label, firstRow, lastRow} entry per side-index label, and sections maps
     * each label to its header row. fillDataList replaces both as a whole on the main thread.
     */
    private HashMap<String, Integer> sections = new HashMap<String, Integer>();
    /**
     * Pixel height of the side index. displayListItem reads it again on each touch, because
     * updateList may run before layout, when the height is still 0.
     */
    private int sideIndexHeight;
    /**
     * Count of alphabet entries at the last updateList. displayListItem divides the index height
     * by it.
     */
    private int indexListSize;

    // about gesture
    private GestureDetector mGestureDetector;
    /**
     * Static, so all instances share it: the last touch point on the side index. The index's touch
     * listener sets it, and SideIndexGestureListener.onScroll shifts it.
     */
    private static float sideIndexX;
    private static float sideIndexY;

    // about activity changed
    private boolean needRefreshing = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Category key for the synchronized flag and the local count. It is set here because
        // onCreate reads it.
        mCategory = 4;
        mSelectedIndex = 4;
        Log.d(TAG, "onAttach: ");

        // Needed before onCreate, which counts local entries of mCategory through it.
        actMgr = new ActivityMgrImpl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        Log.d(TAG, "onCreate: ");
        mUserMgr = new UserMgrImpl();
        currUserId = WEAContext.getInstance().getCurrentUserId();
        thisActivity = (AddressBookMgmtActivity) getActivity();

        // A first load means a full sync: onRefresh passes !mFirstLoad, so the first sync asks for
        // one page of 1000 friends instead of an incremental page of 50.
        mFirstLoad = !WEAActivityHelper.getInstance().isDataSynchronized(mCategory);

        // No local entries for the category also forces a full sync and resets the stored flag, so
        // later onCreate calls keep treating the load as first until a full sync succeeds.
        if (actMgr.countOfActByCategoryLocally(mCategory) == 0) {
            mFirstLoad = true;
            WEAActivityHelper.getInstance().saveDataSynchronized(mCategory,false);
        }

        mbFirstOpen = true;

        mEmptyHint = "你目前还没有好友哦，快去搜索添加吧";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // Without a container no view, worker thread or EventBus registration is set up, and
        // mIsPrepared stays false, so onStart loads nothing.
        if (container == null) {
            return null;
        }
        mProgress = new ProgressDialog(thisActivity);
        // One worker thread per fragment, started with the first view and quit in onDestroy.
        if (mWorkThread == null) {
            mWorkThread = new HandlerThread(TAG);
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }

        // initData must run before initView, because initView hands mRows to the adapter and the
        // list has to exist first.
        initNetworkQueue();
        initData();
        initView(inflater, container);
        // Lets onStart run its lazy load only once the view exists.
        mIsPrepared = true;

        // Paired with the unregister in onDestroyView, so each view lifetime registers once.
        EventBus.getDefault().register(this);

        return mFrgmtView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated: ");
    }

    @Override
    protected void initData() {
        super.initData();
        // The cache directory is only logged.
        File cacheDir = getActivity().getCacheDir();
        Log.d(TAG, "onActivityCreated: cacheDir: "+cacheDir.getAbsolutePath());
        mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        // Kept across view recreation, so the rows survive when the fragment view is built again.
        if (mRows == null) {
            mRows = new ArrayList<AddressBookRecyclerAdapter.Row>();
        }
    }

    public void initView(LayoutInflater inflater, ViewGroup container) {
        Log.d(TAG, "initContentView: ");
        // The view is inflated once per fragment instance. Later onCreateView calls reuse it and
        // only detach it from its old parent below.
        if (mFrgmtView == null) {
            Log.d(TAG, "onCreateView: mFrgmtView is null");
            mFrgmtView = inflater.inflate(R.layout.fragment_item4, container, false);
            // Feeds touches on the fragment view to SideIndexGestureListener.
            mGestureDetector = new GestureDetector(thisActivity, new SideIndexGestureListener());
            tvEmptyView = (TextView) mFrgmtView.findViewById(R.id.empty_view);
            tvEmptyView.setText(mEmptyHint);
            mListRCV = (WrapperRecyclerView) mFrgmtView.findViewById(R.id.contacts_mgmt_recycler_view);

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            mListRCV.setHasFixedSize(true);
            // use a linear layout manager
            RecyclerView.LayoutManager mLayoutManager = new WrapContentLinearLayoutManager(thisActivity);
            mListRCV.setLayoutManager(mLayoutManager);

            // The adapter is also created once, and it keeps the same mRows list.
            if (mAdapter == null) {
                mAdapter = new AddressBookRecyclerAdapter(thisActivity, new WeakReference<>(mListRCV),
                        this);
                mAdapter.setRows(mRows);
                // specify an adapter
                mListRCV.setAdapter(mAdapter);
                mListRCV.addItemDecoration(new SimpleDividerItemDecoration(thisActivity));
            }

            swipeContainer = (WEASwipeRefreshLayout) mFrgmtView.findViewById(R.id.swipeContainer);
            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            initListener();

            // The empty hint starts visible when no rows are held, until loadDataLocally fills the
            // list.
            showHideEmptyView(mRows.size() == 0);
        }

        // A reused view may still be attached to the container of an earlier view. Adding a view
        // that already has a parent throws, so it is detached before being returned.
        ViewGroup vp = (ViewGroup) mFrgmtView.getParent();
        if (vp != null) {
            vp.removeView(mFrgmtView);
        }
    }

    @Override
    public void initListener() {

        // Every touch on the fragment view goes to the gesture detector, whose scroll handling
        // moves the side-index point.
        mFrgmtView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return mGestureDetector.onTouchEvent(motionEvent);
            }
        });

        if (swipeContainer != null) {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");
                    // Incremental refresh once a full sync has been done; full sync before that.
                    boolean bRefresh = !mFirstLoad;
                    syncFriendsFromServer(bRefresh);
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }

        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Past the last page, load-more only shows a hint and sends no request.
                if (mBeGotToBottom) {
                    MsgUtil.showToast(thisActivity,
                            AddressBookRecyclerFragment.this.getString(R.string.wea_list_bottom_hint));
                    return;
                }
                // A trailing null means a load is already running, so a second one is not started.
                if (mRows.get(mRows.size() - 1) == null) {// already put 'null'
                    Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                    return;
                }

                // now load more
                mHandler.post(new Runnable() {
                    public void run() {
                        //add null , so the adapter will check view_type and show progress bar at bottom
                        mRows.add(null);
                        mAdapter.notifyItemInserted(mRows.size() - 1);
                    }
                });
                // The fetch waits 500 ms so the placeholder row is posted and drawn first.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        int start = 0;

                        if (!mRows.isEmpty()) {
                            // start leaves out the placeholder: with 20 rows plus the null, the
                            // size is 21 and start is 20.
                            start = mRows.size() - 1;
                        }

                        Log.d(TAG, "run: loadMoreFriendsFromServer here ...");
                        // Requests pages of 15 friends.
                        loadMoreFriendsFromServer(start, 15, new WEACallbackListener() {
                            @Override
                            public void onFinish(Object response) {
                                // The placeholder is dropped only if it is still the last row, and
                                // setLoaded then lets the adapter fire load-more again.
                                int last = mRows.size() - 1;
                                if (last >= 0 && mRows.get(last) == null) {
                                    mRows.remove(last);
                                    mAdapter.notifyItemRemoved(last);
                                }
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
    protected void initNetworkQueue() {
        // Takes the shared request queue and image loader from WEAVolleyHelper the first time
        // either one is missing.
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    @Override
    public void loadDataLocally() {
        Log.d(TAG, "loadDataLocally is called");
        loadDataLocally(null);
    }

    public void loadDataLocally(final WEACallbackListener callBackListener) {
        Log.d(TAG, "loadDataLocally with callback is called");
        // After onDestroy the worker handler is null, so reload requests are dropped.
        if (mWorkHandler == null) {
            return;
        }
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread ahead of every later post from this run. Main-thread
                // posts run in order, so the list is cleared before the addAll below.
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mRows == null) {
                            mRows = new ArrayList<AddressBookRecyclerAdapter.Row>();
                        } else {
                            mRows.clear();
                        }
                    }
                });
                // Built on the worker thread because it reads friends and looks up names. It also
                // queues the swap of alphabet and sections, so that swap runs before the
                // updateList post below.
                final List<AddressBookRecyclerAdapter.Row> rowList = fillDataList();
                // An empty result leaves mRows cleared and shows the hint. The callback then runs
                // on the worker thread, not on the main thread.
                if (rowList == null || rowList.size() == 0) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            showHideEmptyView(true);
                        }
                    });


                    if (callBackListener != null) {
                        callBackListener.onFinish("ok");
                    }
                } else {

                    mHandler.post(new Runnable() {
                        public void run() {
                            showHideEmptyView(false);
                        }
                    });

                    // The badge lookup runs here on the worker thread, and the adapter shows it at
                    // the notifyDataSetChanged below.
                    mAdapter.setMbNewFriendsBadged(mUserMgr.hasBadgedFriendsOfUser(currUserId));

                    mHandler.post(new Runnable() {
                        public void run() {
                            mRows.addAll(rowList);
                            // Hands the refreshed list to the adapter again before the full
                            // rebind.
                            mAdapter.setRows(mRows);

                            // updateList reads alphabet, which the earlier post from fillDataList
                            // has already replaced.
                            updateList();
                            mAdapter.notifyDataSetChanged();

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
     * Builds the rows and new side-index tables, which replace the shown ones on the main thread.
     * alphabet holds {label, firstRow, lastRow} and sections maps a label to the row of its header.
     * For example, with the group rows present, rows 0 to 2 give {"*",0,2}. Then friends "A1",
     * "A2" and "B1" give a header at 3, rows 4 and 5, a header at 6 and row 7, so the entries are
     * {"A",3,5} and {"B",6,7}, with sections A→3 and B→6.
     */
    private List<AddressBookRecyclerAdapter.Row> fillDataList() {

        // Local tables that are published only at the end, so the side index never reads a
        // half-built table.
        final List<Object[]> alphabet = new ArrayList<Object[]>();
        final HashMap<String, Integer> sections = new HashMap<String, Integer>();
        List<AddressBookRecyclerAdapter.Row> rowList = new ArrayList<AddressBookRecyclerAdapter.Row>(0);
        List<DataModel> dataList = new ArrayList<DataModel>();

        // Row where the current index entry begins.
        int start = 0;
        String previousLetter = null;
        Object[] tmpIndexItem = null;
        // Matched against a single first character, so one digit is enough.
        Pattern numberPattern = Pattern.compile("[0-9]");
        UserMgrIntf dbHelper = new UserMgrImpl();

        // The fixed "*" entry and the two rows tagged newfriends and groups are added only outside
        // mbOnlyForMainChat mode. onRecyclerItemClick routes those two tags.
        if (!thisActivity.mbOnlyForMainChat) {
            //  拼接put "新的朋友" "圈组"
            String after = "*";
            rowList.add(new AddressBookRecyclerAdapter.Section(after));

            rowList.add(new AddressBookRecyclerAdapter.GroupItem("新的朋友",
                    "newfriends",
                    R.drawable.de_address_new_friend));
            rowList.add(new AddressBookRecyclerAdapter.GroupItem("圈组",
                    "groups",
                    R.drawable.de_address_group));
            tmpIndexItem = new Object[3];
            tmpIndexItem[0] = after;
            tmpIndexItem[1] = start;
            tmpIndexItem[2] = rowList.size() - 1;
            alphabet.add(tmpIndexItem);
            sections.put(after, start);


        }

        // Friend entries start after the fixed rows: at row 3 with them, row 0 without.
        start = rowList.size();
        List<ActFriendBean> allFriendBeans = dbHelper.loadNormalFriendsByUserId(WEAContext.getInstance().getCurrentUserId());
        Log.d(TAG, "fillDataList: size:" + allFriendBeans.size());
        for (int i = 0; i < allFriendBeans.size(); i++) {
            ActFriendBean bean = allFriendBeans.get(i);
            long friendId = bean.getFriendId();
            // The display name falls back from the looked-up name to the bean's nickname, then to
            // a fixed default, so it is never empty.
            String showName = mUserMgr.findUserNameByUserIdInAct(friendId,0,false,
                    true,null);
            if (TextUtils.isEmpty(showName)) {
                showName = bean.getNickName();
            }
            if (TextUtils.isEmpty(showName)) {
                showName = "小动";
            }
            // The friend id as text becomes the row tag that onRecyclerItemClick receives.
            String linkInfo = "" + friendId;
            String imgUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(friendId, true);

            boolean bNewUser = false;

            // Status 2 or 3 marks the friend as new for the adapter, and the raw status is passed
            // on as well.
            if (bean.getStatus() == (byte) 2 || bean.getStatus() == (byte) 3) {
                bNewUser = true;
            }

            // A null head-picture flag counts as unchanged.
            boolean headPicChanged = bean.getIsFriendHeadPicChanged() == null ? false : bean.getIsFriendHeadPicChanged();
            DataModel dm = new DataModel(showName, linkInfo, imgUrl, bNewUser, bean.getStatus(), headPicChanged);
            // Pinyin first letters of the name. A null result leaves pyIndex unset, and the loop
            // below gives such friends no row.
            String py = HanziToPinyinFirstLetters.hanziToFirstLetterOfPinyin(showName);

            Log.d(TAG, "fillDataList: showName:" + showName + " py:" + py);
            if (py != null) {
                dm.setPyIndex(py);
            }
            dataList.add(dm);
        }
        // Sorting by pyIndex keeps friends with the same first letter together, which the grouping
        // loop below depends on.
        Collections.sort(dataList);
        Log.d(TAG, "fillDataList: dataList size:" + dataList.size());
        for (DataModel dataModel : dataList) {
            Log.d(TAG, "fillDataList: dm " + dataModel.getTitle());
            // Friends without an index get no row and no section.
            if (dataModel.getPyIndex() == null || dataModel.getPyIndex().length() == 0) {
                continue;
            }
            String firstLetter = dataModel.getPyIndex().substring(0, 1);// extract
            // first
            // character
            if (numberPattern.matcher(firstLetter).matches()) {
                // Every leading digit falls into one "#" group, so "3ab" and "7x" share it.
                firstLetter = "#";
            }

            // On a change of letter, the previous entry is closed at the last row added, and the
            // next header goes at end + 1.
            if (previousLetter != null && !firstLetter.equals(previousLetter)) {
                int end = rowList.size() - 1;
                tmpIndexItem = new Object[3];
                tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
                tmpIndexItem[1] = start;
                tmpIndexItem[2] = end;
                alphabet.add(tmpIndexItem);

                start = end + 1;
            }
            // A new letter adds a header row at start. Its sections key is the upper-cased letter,
            // matching the label stored in alphabet.
            if (!firstLetter.equals(previousLetter)) {
                rowList.add(new AddressBookRecyclerAdapter.Section(firstLetter));
                sections.put(firstLetter.toUpperCase(Locale.UK), start);
            }

            String userId = dataModel.getDetail();
            rowList.add(new AddressBookRecyclerAdapter.UserItem(dataModel.getTitle(), userId, dataModel
                    .getImageUrl(), dataModel.bNewUser, dataModel.getStatus(), dataModel.isHeadPicChanged()));
            previousLetter = firstLetter;
        }

        // Closes the last group. This is skipped when no friend had an index.
        if (previousLetter != null) {
            // put the last one
            tmpIndexItem = new Object[3];
            tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
            tmpIndexItem[1] = start;
            tmpIndexItem[2] = rowList.size() - 1;
            alphabet.add(tmpIndexItem);
        }

        // The new tables replace the shown ones on the main thread, which is the thread that reads
        // them.
        mHandler.post(new Runnable() {
            public void run() {
                AddressBookRecyclerFragment.this.alphabet = alphabet;
                AddressBookRecyclerFragment.this.sections = sections;
            }
        });

        return rowList;
    }


    /**
     * Rebuilds the side-index labels from alphabet. It touches views, so it must run on the main
     * thread after fillDataList's swap.
     */
    public void updateList() {

        LinearLayout sideIndex = (LinearLayout) mFrgmtView.findViewById(R.id.sideIndex);
        sideIndex.removeAllViews();
        indexListSize = alphabet.size();
        if (indexListSize < 1) {
            return;
        }

        // Allows one label per 20 px and halves the count until it fits. For 26 entries in 400 px:
        // the limit is 20, 26 halves to 13, and delta is 26/13 = 2, so labels 1, 3, …, 25 are
        // shown.
        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }
        double delta;
        // Before layout the height is 0, the count halves down to 0, and a delta of 1 shows every
        // label.
        if (tmpIndexListSize > 0) {
            // Integer division happens before the widening, so 27 entries over 13 slots give a
            // delta of 2, not about 2.08.
            delta = indexListSize / tmpIndexListSize;
        } else {
            delta = 1;
        }

        String tmpLetter;
        Object[] tmpIndexItem;
        TextView tmpTV;
        // i counts from 1, hence the -1 when reading alphabet.
        for (double i = 1; i <= indexListSize; i = i + delta) {
            tmpIndexItem = alphabet.get((int) i - 1);
            tmpLetter = tmpIndexItem[0].toString();
            tmpTV = new TextView(thisActivity);
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(15);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            tmpTV.setLayoutParams(params);
            tmpTV.setTextColor(Color.LTGRAY);
            sideIndex.addView(tmpTV);
        }

        sideIndexHeight = sideIndex.getHeight();

        // Each touch stores its point in the shared fields and jumps the list. Returning false
        // leaves the event unconsumed.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {
            // when the section scroller is used
            public boolean onTouch(View v, MotionEvent event) {
                // now you know coordinates of touch
                sideIndexX = event.getX();
                // Only the Y value picks the entry; X is kept for the gesture listener's bounds
                // check.
                sideIndexY = event.getY();
                // and can display the proper list item
                displayListItem();

                return false;
            }
        });

    }

    /**
     * Maps sideIndexY to an alphabet entry and scrolls the list to that entry's header row.
     */
    public void displayListItem() {
        LinearLayout sideIndex = (LinearLayout) mFrgmtView.findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
        // get the item (we can do it since we know item index)
        if (itemPosition < alphabet.size()) {
            // The division uses every alphabet entry, not only the labels shown. For example, 400
            // px over 26 entries is about 15.4 px each, so y = 100 picks entry 6, whose label
            // gives the header row through sections.
            Object[] indexItem = alphabet.get(itemPosition);
            int subitemPosition = sections.get(indexItem[0]);

            // Scrolls so the section header is brought into view.
            mListRCV.getLayoutManager().scrollToPosition(subitemPosition);
        }
    }


    /**
     * Both header segments only log.
     */
    public void doClick(View aView) {
        final int viewId = aView.getId();
        switch (viewId) {
            case R.id.group_friends_header_seg1:
                Log.d(TAG, "doClick: seg1");

                break;
            case R.id.group_friends_header_seg2:
                Log.d(TAG, "doClick: seg2");
                break;
            default:
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: before lazyload");
        // Runs only once the view exists and the page is visible to the user.
        if (mIsPrepared && getUserVisibleHint()) {
            Log.d(TAG, "onStart: for lazyload");
            // The first visible start fills the list from local data before any server call.
            if (mbFirstOpen) {
                mbFirstOpen = false;
                needRefreshing = false;
                loadDataLocally();
            }
            long currMills = System.currentTimeMillis();
            // The activity keeps the time of the last sync, so starts within 2 seconds of it skip
            // the server sync.
            long passedSecs = (currMills - thisActivity.getLastTimeMills()) / 1000;
            if (passedSecs >= 2) {
                thisActivity.setLastTimeMills(currMills);
            } else {
                // 有可能同时调用多个请求，还没有来的及松开手
                if (needRefreshing) {
                    // Inside the throttle window, the only work is an optional local reload.
                    loadDataLocally();
                    needRefreshing = false;
                }
                return;
            }

            // Reaching this line means passedSecs >= 2, so every start that passes the throttle
            // also asks for contact permission.
            final boolean bMatchContacts = (passedSecs >= 2);
            if (bMatchContacts) {// check for loading contacts
                thisActivity.requestContactPermission();
            }

            needRefreshing = false;

            // Delayed 500 ms so the spinner shows. The listener is called directly because
            // setRefreshing(true) alone does not call onRefresh.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeContainer.setRefreshing(true);
                    swipeOnRefreshListener.onRefresh();
                }
            }, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVolleyQueue != null) {
            // Drops queued requests tagged with TAG when the fragment leaves the foreground.
            mVolleyQueue.cancelAll(TAG);
        }
        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        if (mWorkThread != null) {
            // Quitting the looper drops any pending reload. With the handler set to null, later
            // loadDataLocally calls return at once.
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();

        // Stops the spinner and closes the progress dialog in case a request is still running.
        terminateRefreshing(swipeContainer);
        if (mProgress != null) {
            mProgress.cancel();
        }
        mProgress = null;
    }

    /**
     * Requests page 1, with pageSize 50 for an incremental refresh or 1000 for a full sync. The
     * response is handled later in the callback.
     */
    public synchronized void syncFriendsFromServer(final boolean bRefresh) {
        HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();
        pageInfo.put("nowPage", 1);
        if (bRefresh) {
            pageInfo.put("pageSize", 50);
        } else {
            pageInfo.put("pageSize", 1000);
        }

        mUserMgr.fetchFriendListByUserId(currUserId, bRefresh, pageInfo, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                if (swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }
                // A plain "ok" reply reloads from local data only when nothing is shown yet but
                // friends are stored.
                if (response instanceof String) {
                    if (response.equals("ok")) {
                        showHideEmptyView(mRows.size() == 0);

                        if (mRows == null || mRows.size() == 0) {
                            showHideEmptyView(true);
                            if (mUserMgr.countFriendsByUserId(currUserId) > 0) {
                                loadDataLocally();
                            }
                        }
                    }
                } else if (response instanceof WEAPageInfo) {
                    WEAPageInfo pageInfo = (WEAPageInfo) response;

                    // A page result means new data has arrived, so the rows are rebuilt from local
                    // data.
                    if (pageInfo != null) {
                        loadDataLocally(null);
                    }
                }

                // Only a full sync marks the category synchronized, so later onCreate calls see
                // mFirstLoad false. An incremental refresh is acknowledged with confirmRefresh
                // instead.
                if (!bRefresh) {
                    WEAActivityHelper.getInstance().saveDataSynchronized(mCategory,true);
                } else {
                    Map<String, String> infos = new HashMap<String, String>();
                    infos.put("userId", "" + thisActivity.getCurrUserId());

                    mUserMgr.confirmRefresh("100001", infos, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {
                            Log.d(TAG, "onFinish: confirmRefresh - kSyncFrds");
                        }

                        @Override
                        public void onError(VolleyError error) {
                            Log.e(TAG, "onError: confirmRefresh - kSyncFrds," + error.getMessage());
                        }
                    });
                }

                // Later pull-to-refresh calls in this fragment are incremental.
                mFirstLoad = false;

            }

            @Override
            public void onError(com.android.volley.error.VolleyError error) {
                // On failure the spinner stops and the shown rows stay as they are.
                if (swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }

                Log.d(TAG, "onError: 获取好友列表失败," + error.getMessage());
            }

        });
    }

    public synchronized void loadMoreFriendsFromServer(final int startPos, final int pageSize, final WEACallbackListener moreBackListener) {
        Log.d(TAG, "loadMoreActivitiesFromServer: start:" + startPos + " size:" + pageSize);
        // The next page comes from the row position. With startPos 20 and pageSize 15, 21/15 = 1,
        // plus 1 gives page 2. If page 3 was already fetched, it is raised to 4.
        int nextPage = (startPos + 1) / pageSize + 1;
        if (!mBeGotToBottom) {

            if (nextPage <= mNowPage) {
                nextPage = mNowPage + 1;
            }
            Log.d(TAG, "loadMoreFriendsFromServer: nextPage:" + nextPage + " bottom:" + mBeGotToBottom);

            HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();
            pageInfo.put("nowPage", nextPage);
            pageInfo.put("pageSize", pageSize);

            mUserMgr.fetchFriendListByUserId(currUserId, false, pageInfo, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    Log.d(TAG, "onFinish: ");
                    if (swipeContainer != null) {
                        terminateRefreshing(swipeContainer);
                    }
                    // A plain "ok" reply is taken as the end of the data, so later load-more calls
                    // only show the bottom hint.
                    if (response instanceof String) {
                        if (response.equals("ok")) {
                            if (mRows.isEmpty()) {
                                showHideEmptyView(mRows.size() == 0);
                            }
                            mBeGotToBottom = true;
                        }
                        if (moreBackListener != null) {
                            moreBackListener.onFinish("ok");
                        }
                    } else if (response instanceof WEAPageInfo) {
                        WEAPageInfo pageInfo = (WEAPageInfo) response;

                        if (pageInfo != null) {
                            // Records the server's paging state: whether this was the last page
                            // and which page was fetched.
                            mBeGotToBottom = pageInfo.isLastPage();
                            mNowPage = pageInfo.getCurrentPage();
                            Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() + " total:"
                                    + pageInfo.gettotalCount() + " currPageSize:" + pageInfo.getNowPagesize());

                            Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);

                            // Rebuilds from local data, then scrolls back to startPos so the list
                            // stays where loading began.
                            loadDataLocally(new WEACallbackListener() {
                                @Override
                                public void onFinish(Object response) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, "run: scroll to position:" + startPos);

                                            mListRCV.getLayoutManager().scrollToPosition(startPos);
                                            if (moreBackListener != null) {
                                                moreBackListener.onFinish("ok");
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onError(VolleyError error) {
                                    Log.e(TAG, "onError: " + error.getMessage());
                                    if (moreBackListener != null) {
                                        moreBackListener.onFinish("ok");
                                    }
                                }
                            });
                        }
                    }

                }

                @Override
                public void onError(com.android.volley.error.VolleyError error) {
                    if (swipeContainer != null) {
                        terminateRefreshing(swipeContainer);
                    }

                    Log.d(TAG, "onError: 获取好友列表失败," + error.getMessage());
                    // Every outcome calls moreBackListener.onFinish, so the placeholder is removed
                    // and load-more can fire again.
                    if (moreBackListener != null) {
                        moreBackListener.onFinish("ok");
                    }
                }

            });
        } else {
            Log.d(TAG, "loadMoreFriendsFromServer: got to the bottom");
            if (moreBackListener != null) {
                // Already at the bottom: the caller still gets onFinish and clears its
                // placeholder.
                moreBackListener.onFinish("ok");
            }
        }
    }

    public void showHideEmptyView(boolean show) {
        Log.d(TAG, "showHideEmptyView: ");
        if (show) {
            // The empty state hides the whole refresh container and shows the hint text in its
            // place.
            swipeContainer.setVisibility(View.GONE);
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (swipeContainer.getVisibility() != View.VISIBLE) {
                swipeContainer.setVisibility(View.VISIBLE);
            }
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.GONE);
            }
        }
    }

    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        if (swipeContainer != null) {
            // Stops the spinner. The argument shadows the field, so any layout can be passed in.
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    @Override
    protected long getObjectIdFromDataList(long position) {
        // Returns 0 for every position.
        return 0;
    }

    @Subscribe
    public void OnWEANewFriendEvent(WEANewGroupFriendEvent event) {
        // Friend events are ignored in mbOnlyForMainChat mode.
        if (thisActivity.mbOnlyForMainChat) {
            return;
        }

        if (event == null) {
            return;
        } else if (event.isLocally()) {
            // A local change rebuilds the rows from local data, while a remote change in the
            // friend category runs an incremental server sync.
            loadDataLocally();
        } else if (event.isRemotely() && event.isFriendCategory()) {
            Log.d(TAG, "OnWEANewFriendEvent: remote refresh");
            syncFriendsFromServer(true);
        }
    }

    @Override
    public void onRecyclerItemClick(String itemTag, String nickName) {
        if (TextUtils.isEmpty(itemTag)) {
            // An empty tag is only logged.
            Log.e(TAG, "onRecyclerItemClick: userId should not be null");
        } else if (itemTag.equals("newfriends")) {
            Intent intent = new Intent();
            intent.setClass(thisActivity, NewFriendListActivity.class);
            thisActivity.startActivity(intent);
        } else if (itemTag.equals("groups")) {
            Intent intent = new Intent();
            intent.setClass(thisActivity, GroupListActivity.class);
            thisActivity.startActivity(intent);
        } else {
            if (thisActivity.mbOnlyForMainChat) {
                if (!TextUtils.isEmpty(itemTag)) {
                    // Any other tag is a friend id taken from linkInfo in fillDataList.
                    openFriendChatView(Long.valueOf(itemTag),nickName);
                }
            } else {
                // Outside chat mode, a friend tap shows the detail page and passes this fragment's
                // progress dialog.
                WEAUserHelper.getInstance().showUserInfoDetail(thisActivity, itemTag, (byte) 1, mProgress);
            }
        }
    }

    private void openFriendChatView(long friendId, String friendNickName) {
        String userToken = WEAContext.getInstance().readString("userRCToken");
        // A chat opens only when a token is stored and RongIM has an instance.
        if (!TextUtils.isEmpty(userToken) && RongIM.getInstance() != null) {
            String fdTargetId = RCloudUtil.makeRCUserIdWithUserId(friendId);
            RongIM.getInstance().getCurrentConnectionStatus();
            RongIM.getInstance().startPrivateChat(thisActivity, fdTargetId, friendNickName);
            // The host activity finishes once the private chat has started.
            thisActivity.finish();
        } else {
            MsgUtil.showToast(thisActivity, "聊天服务有异常!");
        }
    }

    /**
     * One friend's display data while rows are built. Its natural order is by pyIndex.
     */
    class DataModel implements Comparable<DataModel> {
        private String detail;
        private String imageUrl;
        private String title;
        private String pyIndex;
        private boolean bNewUser;
        private int status;
        private boolean isHeadPicChanged;// 是否好友头像更改过

        public DataModel(String title, String detail, String imageUrl, boolean bNewUser, int status, boolean
                isChanged) {
            this.detail = detail;
            this.imageUrl = imageUrl;
            this.title = title;
            this.bNewUser = bNewUser;
            this.status = status;
            this.isHeadPicChanged = isChanged;
        }

        public int compareTo(DataModel dm) {
            // Compares pinyin indexes lexicographically, so "ab" sorts before "b".
            return pyIndex.compareTo(dm.getPyIndex());
        }

        public String getDetail() {
            return detail;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getPyIndex() {
            return pyIndex;
        }

        public void setPyIndex(String pyIndex) {
            this.pyIndex = pyIndex;
        }

        public String getTitle() {
            return title;
        }

        public int getStatus() {
            return status;
        }

        public boolean isHeadPicChanged() {
            return isHeadPicChanged;
        }
    }

    /**
     * Lets a drag over the fragment view keep moving the side-index point after a touch has set
     * it.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // distanceX and distanceY are the last position minus the current one, so subtracting
            // them makes the point follow the finger.
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            // The list jumps only while the point stays at or beyond the top-left origin.
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

}
