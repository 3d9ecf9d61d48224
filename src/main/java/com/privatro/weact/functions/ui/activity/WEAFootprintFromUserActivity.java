/*
 * Shows the footprints created by one user, given by the "UserId" extra, as a scrolling list. Rows
 * are read from the local database on a private HandlerThread, turned into item models, and copied
 * into the shared mDataList on the main thread through mHandler. Loading more appends a null
 * placeholder row, asks actMgr to sync the next server page, then rebuilds the whole list from the
 * database. mDataList, mNowPage and mBeGotToBottom are shared between these steps. Opening a
 * detail or message-board screen sets needRefreshing when it returns RESULT_OK, and onStart then
 * reloads the list.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.framework.adapter.FootprintMainRecyclerAdapter;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.WEAFootprintItemDataModel;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.othershelper.ImagePagerActivity;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WEAFootprintFromUserActivity extends BaseActionBarActivity implements OnRecyclerAdapterClickListenerInf {
    /**
     * Used both as the log tag and as the name of the worker HandlerThread.
     */
    private static final String TAG = WEAFootPrintCalendarFilterActivity.class.getSimpleName();

    /**
     * Handles local footprint queries, server page syncs and likes; onCreate creates it only when
     * it is still null.
     */
    protected ActivityMgrIntf actMgr;
    private WrapperRecyclerView mActListRCV;
    private FootprintMainRecyclerAdapter mAdapter;
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;
    private WEASwipeRefreshLayout swipeContainer;
    private TextView tvEmptyView;
    private Handler mHandler;
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;
    /**
     * Last page number the server reported during load-more; starts at 0 and is only updated from
     * page info in loadMoreActivitiesFromServer.
     */
    protected int mNowPage;
    /**
     * Set from the server's last-page flag; once true, load-more shows a bottom hint and sends no
     * request.
     */
    protected boolean mBeGotToBottom;
    /**
     * Set to 2 in onCreate and passed to every sync, count and clear call; onRemoveItemClick
     * passes the same literal 2.
     */
    private byte mCategory;
    /**
     * Time of the last accepted pull-to-refresh, used for a 5-second throttle; 0 means no refresh
     * has been accepted yet.
     */
    private long mRefreshMills = 0;
    /**
     * Set in onActivityResult and consumed by onStart, so the reload happens once per returning
     * result.
     */
    private boolean needRefreshing = false;
    /**
     * Signed-in user's id from WEAContext, sent with server syncs and like requests.
     */
    private long gCurrUserId;
    protected ProgressDialog mProgress;
    /**
     * Backs the adapter and is changed on the main thread through mHandler posts. A trailing null
     * entry marks the load-more placeholder row. It is set to null in onDestroy.
     */
    private List<WEAFootprintItemDataModel> mDataList;
    private boolean mFirstLoad = true;

    /**
     * Owner of the footprints shown, read from the "UserId" extra (default 0) and used for the
     * local database query.
     */
    private long mUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_footprints_from_user);

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        mCategory = 2;

        Intent intent = getIntent();
        // All setup, including the worker thread and the views, happens only when an intent is
        // present; without it mWorkHandler stays null and loadDataLocally returns at once.
        if (intent != null) {
            mUserId = intent.getLongExtra("UserId", 0);

            String showName = intent.getStringExtra("NickNameId");
            // The title uses the nickname when one is given, otherwise the numeric id; for
            // example, user 42 with no nickname gets a title built around "42".
            if (TextUtils.isEmpty(showName)) {
                showName= String.format("来自%s的足迹","" + mUserId);
            } else {
                showName= String.format("来自%s的足迹", showName);
            }


            //Footprints
            mBeGotToBottom = false;
            mNowPage = 0;

            // Background thread for database reads and deletions, so they stay off the UI thread;
            // onDestroy quits it.
            mWorkThread = new HandlerThread(TAG);
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());

            mProgress = new ProgressDialog(this);

            mDataList = new ArrayList<>();

            if (actMgr == null) {
                actMgr = new ActivityMgrImpl();
            }

            // Created on the main thread here, so its posts run on the main looper; every list and
            // view update from the worker goes through it.
            if (mHandler == null) {
                mHandler = new Handler();
            }

            // mDataList must already exist because initView hands it to the adapter. initView must
            // run before initListener, which uses mAdapter and swipeContainer.
            initView();
            initListener();

            getSupportActionBar().setTitle(showName);

            // The first content comes only from the local database; no server request is made at
            // startup.
            loadDataLocally();
        }



    }

    /**
     * Binds the list views. The adapter is built once, around the same mDataList instance and a
     * weak reference to the recycler view, and reports clicks back to this activity.
     */
    private void initView() {
        mActListRCV = (WrapperRecyclerView) findViewById(R.id.user_footprint_recycler_view);
        tvEmptyView = (TextView) findViewById(R.id.empty_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mActListRCV.setHasFixedSize(true);

        // use a linear layout manager

        LinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mActListRCV.setLayoutManager(mLayoutManager);

        // specify an adapter
        if (mAdapter == null) {
            mAdapter = new FootprintMainRecyclerAdapter(this, mDataList, new WeakReference<>(mActListRCV), this);
            mActListRCV.setAdapter(mAdapter);

            mActListRCV.addItemDecoration(new SimpleDividerItemDecoration(this));
        }

        swipeContainer = (WEASwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // set the color scheme
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh is disabled, so the refresh listener set in initListener does not fire
        // from swipe gestures.
        swipeContainer.setEnabled(false);//禁用掉刷新动作
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after returning from the detail or message-board screen with RESULT_OK, so edits
        // made there appear in the list.
        if(needRefreshing) {
            loadDataLocally();
            needRefreshing = false;
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();

    }

    /**
     * Installs the throttled refresh listener and the adapter's load-more listener.
     */
    private void initListener() {
        Log.d(TAG, "initListener: swipeContainer is null:" + (swipeContainer == null) );
        if (swipeContainer != null) {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");

                    long currMills = System.currentTimeMillis();
                    // For example, a previous refresh at 10000 ms and a new one at 14000 ms gives
                    // a gap of 4000, which is at most 5000, so the spinner is stopped and no
                    // request is sent. At 16000 ms the refresh is accepted and recorded.
                    if (( mRefreshMills > 0 ) && ( currMills - mRefreshMills <= 5000)) {
                        Log.d(TAG, "onRefresh: too often, wait 5s again");
                        if (swipeContainer != null) {
                            terminateRefreshing(swipeContainer);
                        }
                    } else {
                        mRefreshMills = currMills;
                        boolean bRefresh = true;
                        syncActivitiesFromServer(bRefresh, mCategory);
                    }
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }

        // Load-more runs in two main-thread steps: first a placeholder row is shown, then 500 ms
        // later the next page is requested.
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mBeGotToBottom) {
                    MsgUtil.showToast(WEAFootprintFromUserActivity.this, getString(R.string.wea_list_bottom_hint));
                } else {
                    //check if this is null, then block more loading triggering
                    if (mDataList.get(mDataList.size() - 1) == null) {
                        Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                        return;
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The null entry makes the adapter draw a loading row at the end of
                            // the list.
                            mDataList.add(null);
                            mAdapter.setDataList(mDataList);
                        }
                    });

                    // Posted after the placeholder runnable, so the request runs after the
                    // placeholder is in the list.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //add more data here ...
                            int start = 0;
                            // Because the placeholder is last, size - 1 equals the number of real
                            // rows. For example, 15 rows plus the placeholder give start = 15,
                            // which is also where the first new row will appear.
                            if (!mDataList.isEmpty()) {
                                start = mDataList.size() -1;
                            }
                            Log.d(TAG, "run: syncActivitiesFromServer here ...");
                            WEACallbackListener responseListener = new WEACallbackListener() {
                                @Override
                                public void onFinish(Object response) {
                                    // Called on every finish so the adapter can trigger load-more
                                    // again.
                                    mAdapter.setLoaded();
                                    // "ok0" is sent when the server answers with a String
                                    // rather than page info, or the request fails. On the page-info path the list has
                                    // already been rebuilt from the database, which drops the
                                    // placeholder.
                                    if (response.equals("ok0") && mDataList != null){//only when nothing more was returned, remove the appendix
                                        //check again, this is null or it's the last item
                                        int pos = mDataList.size() -1;
                                        // The placeholder is removed only while it is still the
                                        // last entry; a database rebuild has already cleared it
                                        // from the list.
                                        if (mDataList.get(pos) == null){
                                            mDataList.remove(pos);
                                            mAdapter.setDataList(mDataList);
                                        }
                                    }
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    //no thing to do ...
                                }
                            };
                            // Load-more always asks for pages of 15, matching the non-refresh page
                            // size in syncActivitiesFromServer.
                            loadMoreActivitiesFromServer(start, 15, mCategory, responseListener);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Reloads without a completion callback.
     */
    public void loadDataLocally() {
        loadDataLocally(null);
    }

    /**
     * On the worker thread, reads up to 1000 footprints of mUserId from the database, builds item
     * models, and replaces the contents of mDataList on the main thread. Refilling the same list
     * instance also drops any trailing placeholder. It does nothing once mWorkHandler is null.
     */
    public void loadDataLocally(final WEACallbackListener callBackListener) {
        Log.d(TAG, "loadDataFromCache with callback is called");

        if (mWorkHandler == null) {
            return;
        }
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                //up to 1000 elements
                List<ActActivityBean> acts = actMgr.findAllFootprintsByCreatorId(mUserId,0, 1000, true);
                // A null or empty result shows the empty view and clears the list instead.
                if (acts != null && acts.size() != 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showOrHideEmptyView(false);
                        }
                    });

                    Log.d(TAG, "loadDataFromCache: act size:" + acts.size());

                    //build the datalist
                    final List<WEAFootprintItemDataModel> tempDataList = WEAActivityHelper.getInstance().fillFootPrintDataList(acts);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //refresh adapter
                            if (mDataList == null) {
                                mDataList = new ArrayList<>();
                            } else {
                                // Cleared and refilled in place, so the list object the adapter
                                // was built with stays the same.
                                mDataList.clear();
                            }
                            mDataList.addAll(tempDataList);
                            mAdapter.setDataList(mDataList);

                            if (callBackListener != null) {
                                // In this branch the callback runs on the main thread after the
                                // list is refilled.
                                callBackListener.onFinish("ok");
                            }
                        }
                    });

                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showOrHideEmptyView(true);
                            //reset datalist
                            if (mDataList == null) {
                                mDataList = new ArrayList<>();
                            } else {
                                mDataList.clear();
                            }
                        }
                    });

                    if (callBackListener != null) {
                        // In the empty branch the callback runs on the worker thread right away,
                        // possibly before the posted clear has run.
                        callBackListener.onFinish("ok");
                    }
                }
            }//end of run
        });
    }

    /**
     * Always asks for page 1; a refresh requests 50 items, otherwise 15. In this file it is only
     * called from the refresh listener, with bRefresh true.
     */
    public synchronized void syncActivitiesFromServer(final boolean bRefresh, final byte category) {
        Log.d(TAG, "syncActivitiesFromServer: refresh:" + bRefresh
               + " category:" + category
                + " swipeRefreshing:" + swipeContainer.isRefreshing());

        final long userId =  gCurrUserId;

        HashMap<String, Integer> pageInfo = new HashMap<>();
        //refreshing is taken as start from very beginning
        pageInfo.put("nowPage", 1);
        if (bRefresh) {
            pageInfo.put("pageSize", 50);
        } else {
            pageInfo.put("pageSize", 15);
        }

        actMgr.syncActivitiesToLocal(userId, category, bRefresh, pageInfo, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                Log.e(TAG, "onFinish: userId:" + userId + " response:" + response);

                // The spinner is stopped for every result, success or failure.
                if(swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }

                // A plain "ok" string while the list is empty shows the empty view, and reloads
                // from the database only if rows of this category exist locally.
                if (response instanceof String) {
                    if (response.equals("ok")) {
                        if ((mDataList == null || mDataList.size() == 0)) {
                            showOrHideEmptyView(true);

                            if (actMgr.countOfActByCategoryLocally(category) > 0) {
                                loadDataLocally();
                            }

                        }
                    }
                } else if (response instanceof WEAPageInfo) {
                    WEAPageInfo pageInfo = (WEAPageInfo) response;
                    if (pageInfo != null) {
                        Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);
                        Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage()
                                + " total:" + pageInfo.gettotalCount() + " currPageSize:" + pageInfo.getNowPagesize());

                        loadDataLocally(null);
                    }
                }
                mFirstLoad = false;
            }//end of onFinish

            @Override
            public void onError(VolleyError error) {
                if(swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }
                // On failure the spinner is stopped and a toast is shown; the list is left as it
                // was.
                Log.d(TAG, "onError: 获取足迹列表失败," + error.getMessage());

                MsgUtil.showToast(WEAFootprintFromUserActivity.this, "获取足迹列表失败");
            }
        });
    }

    /**
     * Fetches the next page after startPos and reports back through moreBackListener. "ok0" means
     * no page info came back, including on network errors; "ok" is sent in every other case.
     */
    public synchronized void loadMoreActivitiesFromServer(final int startPos, final int pageSize, final byte category, final WEACallbackListener moreBackListener) {
        Log.d(TAG, "loadMoreActivitiesFromServer: start:" + startPos + " size:" + pageSize + " category:" + category);

        final long userId =  gCurrUserId;

        // Derives the page from the item position. For example, startPos 15 with pageSize 15 gives
        // 16 / 15 = 1, plus 1, so page 2; startPos 0 gives page 1. If that page is not above
        // mNowPage, the page after mNowPage is used, so a page the server already reported is not
        // requested again.
        int nextPage = ( (startPos + 1)/ pageSize ) + 1;
        if (!mBeGotToBottom) {
            if (nextPage <= mNowPage) {
                nextPage = (mNowPage + 1);//next page
            }
            Log.d(TAG, "loadMoreActivitiesFromServer: nextPage:" + nextPage + " bottom:" + mBeGotToBottom);

            HashMap<String, Integer> pageInfo = new HashMap<>();
            pageInfo.put("nowPage", nextPage);
            pageInfo.put("pageSize", pageSize);

            // Sent as a non-refresh sync of a single page.
            actMgr.syncActivitiesToLocal(userId, category, false, pageInfo, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    Log.d(TAG, "onFinish: load more, response:" + response);
                    if(swipeContainer != null) {
                        terminateRefreshing(swipeContainer);
                    }

                    // A string response carries no page info, so the caller gets "ok0" and removes
                    // the placeholder.
                    if (response instanceof String) {
                        if (response.equals("ok")) {
                            if ((mDataList == null || mDataList.size() == 0)) {
                                showOrHideEmptyView(true);
                            }
                        }

                        if (moreBackListener != null) {
                            moreBackListener.onFinish("ok0");
                        }
                    } else if (response instanceof WEAPageInfo) {
                        WEAPageInfo pageInfo = (WEAPageInfo) response;
                        if (pageInfo != null) {
                            // The server's last-page flag and current page are stored before the
                            // list is rebuilt, so the next load-more starts from them.
                            mBeGotToBottom = pageInfo.isLastPage();
                            mNowPage = pageInfo.getCurrentPage();
                            Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage()
                                    + " total:" + pageInfo.gettotalCount() + " currPageSize:" + pageInfo.getNowPagesize());
                            Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);

                            // After the database rebuild, the list scrolls to startPos, the first
                            // newly loaded row, and only then reports "ok".
                            loadDataLocally(new WEACallbackListener() {
                                @Override
                                public void onFinish(Object response) {
                                    //signal to complete the loading more, need to scroll to startPos
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, "run: scroll to position:" + startPos);
                                            mActListRCV.getLayoutManager().scrollToPosition(startPos);
                                            if (moreBackListener != null) {
                                                moreBackListener.onFinish("ok");
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    Log.e(TAG, "onError: " + error.getMessage());
                                    //... continue the load more activity
                                    if (moreBackListener != null) {
                                        moreBackListener.onFinish("ok");
                                    }
                                }
                            });
                        }
                    }
                }//end of onFinish

                @Override
                public void onError(VolleyError error) {
                    if(swipeContainer != null) {
                        terminateRefreshing(swipeContainer);
                    }
                    Log.d(TAG, "onError: 获取足迹列表失败," + error.getMessage());

                    //... continue the load more activity
                    if (moreBackListener != null) {
                        moreBackListener.onFinish("ok0");
                    }
                }
            });
        } else {
            // Already at the last page, so it reports "ok" without sending a request.
            Log.d(TAG, "loadMoreActivitiesFromServer: got to the bottom");
            //... continue the load more activity
            if (moreBackListener != null) {
                moreBackListener.onFinish("ok");
            }
        }//end of if bottom
    }

    @Override
    public void onRecyclerItemClick(int position) {
        Log.d(TAG, "onRecyclerItemClick: pos:" + position);

        long entityId = getObjectIdFromDataList(position);
        Intent intent = new Intent();
        intent.setClass(this, WEADetailFootprintActivity.class);
        intent.putExtra("entityId", entityId);
        intent.putExtra("position", position);

        startActivityForResult(intent, 8);
    }

    @Override
    public void onRemoveItemClick(final int position) {
        if (mAdapter != null  && (mWorkHandler != null) ) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    WEAFootprintItemDataModel model = mAdapter.getItem(position);
                    long actId = model.getActivityId();
                    if (model.isBeDraft()) {
                        WEAActivityBeanDaoHelper.getInstance().deleteData(model.getActivityId());
                    } else {
                        WEAActivityHelper.getInstance().removeActLocally(actId, 2);
                    }

                    ArrayList<String> imgUrls = model.getImageUrls();
                    for(String nailUrl : imgUrls){
                        String originalUrl = StringUtils.getOriginalFileName(nailUrl, "JPG");
                        if (model.isBeDraft()) {
                            boolean removed1 = FrameworkUtil.deleteSingleFile(nailUrl);
                            boolean removed2 = FrameworkUtil.deleteSingleFile(originalUrl);
                            Log.d(TAG, "run: removed nail:" + removed1 + " original:" + removed2);
                        } else {
                            WEAVolleyHelper.getInstance().getRequestQueue().getCache().remove(originalUrl);
                            WEAVolleyHelper.getInstance().getRequestQueue().getCache().remove(nailUrl);
                        }
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //remove adapter's list
                            mAdapter.refreshItemForRemoving(position);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onNickNameClick(int position) {
        //nothing to do ...
    }

    @Override
    public void onSharedClick(int position) {
        //nothing to do ...
    }

    @Override
    //index: 0, sympathyView; 1, likesView; 2, spreadsView; 3, msgView
    public void onLikeOrMsgsClick(int index, final int position) {
        // Null rows and drafts ignore these taps, so drafts never send like or message requests.
        WEAFootprintItemDataModel model = mAdapter.getItem(position);
        if (model == null || model.isBeDraft()) {
            return ;
        }
        final long actId = model.getActivityId();

        switch (index) {
            case 0: //only for - sympathyView
                // If the like check finishes, the count goes down and the like is withdrawn; if it
                // fails, the count goes up and a like is added.
                actMgr.checkMyLikesOfAct(actId, gCurrUserId, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        addLikeNum(position, false);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        addLikeNum(position, true);
                    }
                });
                break;
            case 1:
                // The list of likers opens only when the row has at least one like; otherwise a
                // toast is shown.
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
            // Both index 2 and index 3 open the message board.
            case 3:
                openMsgBoardView(position);
                break;
        }
    }

    /**
     * Updates the row before the server answers: the count changes by one and is clamped at 0 (for
     * example, 0 minus 1 becomes 0). The new count and like state are written to the model and the
     * database, the row is redrawn, and then addActLikes is sent. Only a successful reply updates
     * WEAContext's list of liked ids.
     */
    private void addLikeNum(final int position, final boolean bAdd) {
        WEAFootprintItemDataModel model = mAdapter.getItem(position);
        if (model == null) {
            return;
        }
        final long actId = model.getActivityId();

        int num = model.getLikesNum();
        if (bAdd) {
            ++num;
        } else {
            --num;
        }

        if (num < 0) {
            num = 0;
        }

        model.setLikesNum(num);
        model.likesTagsUpdated(false);
        model.setbLikedByMe(bAdd);
        //立即更新本活动在数据库的点赞状态
        actMgr.updateLikesMsgsOfActLocally(actId, num, true);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemChanged(position);
            }
        });

        actMgr.addActLikes(actId, gCurrUserId, bAdd, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                if (bAdd) {
                    WEAContext.getInstance().appendActLikedList(""+actId);
                } else {
                    WEAContext.getInstance().removeFromActLikedList(""+actId);
                }

                Log.d(TAG, "onFinish: ");
            }

            @Override
            public void onError(VolleyError error) {
                Log.e(TAG, "onError: " + error.getLocalizedMessage());
            }
        });
    }

    /**
     * Opens the message board for the row's activity with request code 9; a null row is ignored.
     */
    private void openMsgBoardView(int position) {
        WEAFootprintItemDataModel model = mAdapter.getItem(position);
        if (model == null) {
            return;
        }
        final long actId = model.getActivityId();

        Intent intent = new Intent();
        intent.putExtra("entityId", actId);
        intent.setClass(this, PubActMsgBoardActivity.class);
        startActivityForResult(intent, 9);
    }

    @Override
    public void onBrowseImages(List<String> imgUrls, int index) {
        Intent intent = new Intent(this, ImagePagerActivity.class);

        //变成 强类型
        intent.putStringArrayListExtra("image_urls", new ArrayList<String>(imgUrls));
        intent.putExtra("image_index", index);
        startActivity(intent);
    }

    /**
     * Returns the activity id at the position, or 0 when the position is past the end of
     * mDataList.
     */
    private long getObjectIdFromDataList(long position) {
        long objectId;
        if (position >= mDataList.size()) {
            objectId = 0;
        } else {
            WEAFootprintItemDataModel model = mDataList.get((int) position);
            objectId = model.getActivityId();
        }
        return objectId;
    }

    /**
     * Stops the spinner and clears its drawing cache and animation; a null layout is ignored.
     */
    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    /**
     * Shows either the list or the empty text, never both. It touches views, so callers run it on
     * the main thread.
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

    @Override
    protected void onDestroy() {
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }

        super.onDestroy();
        terminateRefreshing(swipeContainer);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        mDataList = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only RESULT_OK results are handled; either request code marks the list for a reload in
        // onStart.
        if(resultCode == RESULT_OK) {
            if( requestCode == 8 ) {
                data.getLongExtra("entityId", 0);
                data.getLongExtra("position", 0);
                needRefreshing = true;
            } else if (requestCode == 9) {
                //do some clean up for the result
                long actId = data.getLongExtra("entityId", 0);
                // After the message board returns, the activity's likes and messages tags are
                // cleared through actMgr before the reload.
                actMgr.clearLikesMsgsTagsOfAct(actId, mCategory, false, true);
                needRefreshing = true;
            }

            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
