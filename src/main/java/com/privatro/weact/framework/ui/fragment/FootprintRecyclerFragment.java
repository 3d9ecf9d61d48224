/*
 * Shows the current user's category-2 activities as a scrollable list that is filled from the
 * local store and refreshed from the server. Server syncs write into the local store through
 * actMgr. They are started by a swipe pull, a bus event, a load-more request or onStart.
 * loadDataLocally then reads and filters the stored activities on a worker HandlerThread and posts
 * the models to mHandler, which refills mDataList and hands it to the adapter. The segmented
 * control picks all, own or others' activities, or opens a calendar filter screen. Flags set by
 * bus events and returned screens are read in onStart to choose between a local reload and a
 * server refresh.
 */
package com.privatro.weact.framework.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.common.base.IPredicate;
import com.privatro.weact.common.base.PredicateUtils;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.view.MainTopActionBar;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.framework.adapter.FootprintMainRecyclerAdapter;
import com.privatro.weact.framework.utils.JPushHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.WEABaseActItemDataModel;
import com.privatro.weact.functions.bo.WEAFootprintItemDataModel;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.ui.activity.PubActMsgBoardActivity;
import com.privatro.weact.functions.ui.activity.WEADetailFootprintActivity;
import com.privatro.weact.functions.ui.activity.WEAFootPrintCalendarFilterActivity;
import com.privatro.weact.functions.ui.activity.WEAFootprintFromUserActivity;
import com.privatro.weact.functions.ui.activity.WEAShowInviteesActivity;
import com.privatro.weact.othershelper.ImagePagerActivity;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.readystatesoftware.viewbadger.BadgeView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as its own segment listener and as the adapter's click listener, so row taps, like and
 * message taps, image browsing and removals all arrive here as adapter positions into mDataList.
 */
public class FootprintRecyclerFragment extends LazyFragment implements RadioGroup.OnCheckedChangeListener, OnRecyclerAdapterClickListenerInf {

    private static final String TAG = FootprintRecyclerFragment.class.getSimpleName();

    private WrapperRecyclerView mActListRCV;
    private FootprintMainRecyclerAdapter mAdapter;
    private WEASwipeRefreshLayout swipeContainer;
    private MainTopActionBar mTopActionBar;
    private SegmentedGroup mSegmentedRdGrp;
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;

    private MainActivity thisActivity;
    /**
     * Set by bus events and by a returned detail screen; onStart consumes it with a local reload
     * when the tab was reopened within 2 seconds.
     */
    private boolean needRefreshing = false;
    /**
     * Copies the draft flag of the last NEW, PUBLISHED or MODIFIED event; when set, onStart
     * reloads locally before starting its server refresh.
     */
    private boolean mbDraftRefreshing;

    private ImageView mChatBtnImg;
    private RelativeLayout mChatBadgeRlyt;

    /**
     * Worker thread for local-store reads, the like-list push, file removal and cache cleanup; it
     * is created in onCreateView and quit in onDestroy.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    private long mCurrUserId;
    /**
     * The same list object is shared with the adapter and refilled in place; a trailing null marks
     * a load-more in progress and makes the adapter show a progress row.
     */
    private List<WEAFootprintItemDataModel> mDataList;

    /**
     * 0 shows all, 1 only activities created by the current user, 2 only those created by others,
     * 3 the calendar filter; filterDataList reads it.
     */
    private int mSegIndexSelected;
    /**
     * Set when the calendar screen is launched, so that the next onStart reloads from the local
     * store with the returned filter state.
     */
    private boolean mbOpenCalendar;
    /**
     * Result of clearing like and message tags in onDestroyView; the next successful first-page
     * sync with a non-empty list reloads locally once and resets it.
     */
    private boolean mbCleanedLikesMsgsTag = false;
    /**
     * Snapshot of the liked list taken in onCreate; onDestroyView compares it with the current
     * value to decide whether to push the operation list.
     */
    private String mOldUserOperList;
    /**
     * Time of the last accepted swipe refresh; 0 means none yet, and pulls within 2000 ms of it
     * are dropped.
     */
    private long mRefreshMills = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mCategory selects what is read from the local store and synced from the server;
        // mSelectedIndex keys the host's tab timestamps and badges. Both are set here, before
        // onCreate uses them.
        actMgr = new ActivityMgrImpl();
        mCategory = 2;
        mSelectedIndex = 2;
        Log.d(TAG, "onAttach: ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // The cast requires the host to be MainActivity; the user id, top bar, tab timestamps and
        // badges all come from it.
        thisActivity = (MainActivity) getActivity();
        mCurrUserId = thisActivity.getCurrUserId();
        mFirstLoad = true;
        // When the local store holds nothing of this category, the category is saved as not
        // synchronized. A later non-refresh sync saves it as true.
        if (actMgr.countOfActByCategoryLocally(mCategory) == 0) {
            mFirstLoad = true;
            WEAActivityHelper.getInstance().saveDataSynchronized(mCategory, false);
        }

        mEmptyHint = "目前你还没有留过足迹哦，快去踏一踏吧; 流过的时光是不会重来的";
        mbOpenCalendar = false;
        mbCleanedLikesMsgsTag = false;
        // Baseline for the liked-list comparison done when the view is destroyed.
        mOldUserOperList = WEAContext.getInstance().readActLikedList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated: ");

        // The top bar belongs to the host activity and is shared across tabs, so it is
        // reconfigured whenever this fragment's activity is created. The chat badge container is
        // kept so onStop can hide a badge next to it.
        mTopActionBar = thisActivity.getTopActionBar();
        if (mTopActionBar != null) {
            mTopActionBar.setText(thisActivity, R.string.footprint_title);
            mTopActionBar.hidePubArea(true);
            mTopActionBar.showHideAddBtn(true);
            mTopActionBar.showHideSearchBtn(true);
            mTopActionBar.showHideKfBtn(false);
            mTopActionBar.configPureAddImg(false);
            mChatBtnImg = mTopActionBar.getBtnChat();
            mChatBadgeRlyt = mTopActionBar.getChatRlyt();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // With no container there is nothing to attach to, and none of the view, worker or bus
        // setup below happens.
        if (container == null) {
            return null;
        }
        // The null check keeps a single worker thread across view recreations; onDestroy nulls
        // mWorkHandler, so a fresh fragment lifecycle starts a new thread.
        if (mWorkHandler == null) {
            mWorkThread = new HandlerThread(TAG);
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }
        // The network queue is set up before initView, whose listeners can start server syncs.
        initNetworkQueue();
        initView(inflater, container);
        initData();
        // mIsPrepared lets onStart run its refresh logic only once the view and listeners exist.
        mIsPrepared = true;
        // Paired with the unregister in onDestroyView, so the fragment receives activity events
        // only while it has a view.
        EventBus.getDefault().register(this);
        return mFrgmtView;
    }

    @Override
    protected void initData() {
        super.initData();
    }

    public void initView(LayoutInflater inflater, ViewGroup container) {
        // The view is inflated only once and cached in mFrgmtView. A fresh inflation resets paging
        // to page 1 and creates the empty list the adapter shares. Later calls only detach the
        // cached view from its old parent.
        if (mFrgmtView == null) {
            Log.d(TAG, "onCreateView: mFrgmtView is null");
            mFrgmtView = inflater.inflate(R.layout.fragment_item2, container, false);
            mNowPage = 1;
            mDataList = new ArrayList<WEAFootprintItemDataModel>();
            mActListRCV = (WrapperRecyclerView) mFrgmtView.findViewById(R.id.footprint_main_recycler_view);
            mActListRCV.setHasFixedSize(true);

            WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            mActListRCV.setLayoutManager(llm);
            // The adapter gets the recycler only through a WeakReference, and gets this fragment
            // as its click listener.
            mAdapter = new FootprintMainRecyclerAdapter(thisActivity, mDataList, new WeakReference<>(mActListRCV), this);
            mActListRCV.setAdapter(mAdapter);

            tvEmptyView = (TextView) mFrgmtView.findViewById(R.id.empty_view);
            tvEmptyView.setText(mEmptyHint);

            mSegmentedRdGrp = (SegmentedGroup) mFrgmtView.findViewById(R.id.footprint_list_segmt_grp);
            // The initial segment is checked before initListener attaches the change listener, so
            // this selection does not trigger a local load.
            mSegmentedRdGrp.check(R.id.footprint_list_seg_all_rdbtn);

            swipeContainer = (WEASwipeRefreshLayout) mFrgmtView.findViewById(R.id.swipeContainer);
            // Configure the refreshing colors
            swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light);

            initListener();
        }
        // A cached view can still be attached to the container of an earlier creation; it must be
        // removed before being returned again, or adding it to the new container would fail.
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }

    @Override
    public void initListener() {
        mSegmentedRdGrp.setOnCheckedChangeListener(this);

        Log.d(TAG, "initListener: swipeContainer is null:" + (swipeContainer == null));

        if (swipeContainer != null) {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");

                    // Throttles pulls: with an accepted refresh at 10,000 ms, a pull at 11,500 ms
                    // gives 1500 ≤ 2000 and is dropped with the spinner stopped, while a pull at
                    // 12,100 ms gives 2100 and is accepted.
                    long currMills = System.currentTimeMillis();
                    if(mRefreshMills > 0 && (currMills - mRefreshMills) <= 2000) {
                        Log.d(TAG, "onRefresh: too often, wait 5s again");
                        if(swipeContainer != null) {
                            terminateRefreshing(swipeContainer);
                        }
                        return;
                    }

                    mRefreshMills = currMills;

                    // The first sync runs as a non-refresh sync with page size 15; after any
                    // successful sync mFirstLoad is false, and pulls become refreshes with page
                    // size 50.
                    boolean bRefresh = mFirstLoad ? false : true;
                    syncActivitiesFromServer(bRefresh, mCategory);
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }

        //bind load more listener
        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                           @Override
                                           public void onLoadMore() {
                                               // mBeGotToBottom is set from the last load-more
                                               // response, so once the server reports the last page
                                               // only the bottom hint is shown.
                                               if (mBeGotToBottom) {
                                                   MsgUtil.showToast(thisActivity, getString(R.string.wea_list_bottom_hint));
                                                   return;
                                               }
                                               // A trailing null means a load-more is already
                                               // running, so a second request is ignored.
                                               if (mDataList.get(mDataList.size() - 1) == null) {
                                                   //在开头填充一个null值时候(或者是结尾)，就表示正在loading数据
                                                   Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                                                   return;
                                               }
                                               // The null placeholder is appended on mHandler so
                                               // the adapter adds a progress row.
                                               mHandler.post(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       //add null , so the adapter will check view_type and show progress bar at bottom
                                                       mDataList.add(null);
                                                       mAdapter.setDataList(mDataList);
                                                   }
                                               });

                                               // After 500 ms the start position is the last index,
                                               // normally the placeholder: with 15 real rows plus
                                               // the null, sPos is 15, which
                                               // loadMoreActivitiesFromServer turns into page 2.
                                               mHandler.postDelayed(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       int sPos = 0;
                                                       if (!mDataList.isEmpty()) {
                                                           sPos = mDataList.size() - 1;
                                                       }
                                                       Log.d(TAG, "run: syncActivitiesFromServer here ...");
                                                       loadMoreActivitiesFromServer(sPos, 15, mCategory, new WEACallbackListener() {
                                                           @Override
                                                           public void onFinish(Object response) {
                                                               // Clears the adapter's loading state, whatever the
                                                               // outcome, so later scrolls can request more again.
                                                               mAdapter.setLoaded();
                                                               // "ok0" arrives for a String response or a network
                                                               // error, where no reload replaces the list, so the
                                                               // placeholder must be removed here. On "ok" the list
                                                               // was rebuilt from the store without it.
                                                               if (response.equals("ok0")) {
                                                                   if (mDataList.get(mDataList.size() - 1) == null) {
                                                                       int pos = mDataList.size() - 1;
                                                                       mDataList.remove(pos);
                                                                       mAdapter.setDataList(mDataList);
                                                                   }
                                                               }
                                                           }

                                                           @Override
                                                           public void onError(VolleyError error) {

                                                           }
                                                       });
                                                   }
                                               }, 500);
                                           }
                                       }

        );
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        String idText = "id: " + checkedId;
        // Unknown ids leave the previous selection in mSegIndexSelected.
        switch (checkedId) {
            case R.id.footprint_list_seg_all_rdbtn:
                mSegIndexSelected = 0;
                break;
            case R.id.footprint_list_seg_send_rdbtn:
                mSegIndexSelected = 1;
                break;
            case R.id.footprint_list_seg_received_rdbtn:
                mSegIndexSelected = 2;
                break;
            case R.id.footprint_list_seg_calendar_rdbtn:
                mSegIndexSelected = 3;
                break;
            default:
                break;
        }
        // The calendar choice opens the filter screen with entityValue 2 instead of reloading; the
        // reload happens in onStart on return. filterDataList treats index 3 like "all".
        if (mSegIndexSelected == 3) {
            Intent intent = new Intent();
            intent.putExtra("entityValue", 2);
            intent.setClass(thisActivity, WEAFootPrintCalendarFilterActivity.class);
            startActivity(intent);
            mbOpenCalendar = true;
        } else {
            loadDataLocally();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: before lazyload");
        // Nothing is done until the view is prepared and the fragment is the visible tab.
        if (!mIsPrepared || !getUserVisibleHint()) {
            return;
        }

        Log.d(TAG, "onStart: for lazyload");

        long currMills = System.currentTimeMillis();
        // Seconds since this tab was last stamped in the host; integer division means 1999 ms
        // gives 1 and takes the local-only branch.
        long interval = (currMills - thisActivity.getLastTimeMills(mSelectedIndex)) / 1000;

        // After 2 seconds or more, the tab is stamped and the pending flags are cleared. A draft
        // event first gets a local reload. Then, 200 ms later, the spinner is shown and the
        // refresh listener is invoked directly, which still applies its own 2000 ms throttle.
        if (interval >= 2) {
            thisActivity.setLastTimeMills(mSelectedIndex, currMills);

            if (mbDraftRefreshing) {
                loadDataLocally();
            }
            needRefreshing = false;
            mbDraftRefreshing = false;

            // The spinner and listener are used directly here because setRefreshing(true) alone
            // does not call the OnRefreshListener.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run: mHandler.postDelayed");
                    swipeContainer.setRefreshing(true);
                    swipeOnRefreshListener.onRefresh();
                }
            }, 200);
        } else {
            // Within 2 seconds no server call is made; a pending event or a return from the
            // calendar screen triggers one local reload, and both flags are cleared.
            if (needRefreshing) {
                loadDataLocally();
                needRefreshing = false;
                if (mbOpenCalendar) {
                    mbOpenCalendar = false;
                }
            } else {
                if (mbOpenCalendar) {
                    loadDataLocally();
                    mbOpenCalendar = false;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels queued requests tagged with TAG, so responses do not arrive for a fragment that
        // is leaving the screen.
        if (mVolleyQueue != null) {
            mVolleyQueue.cancelAll(TAG);
        }
        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        // Searches the siblings of the chat badge container for the first BadgeView and hides it;
        // the loop stops after that one.
        ViewGroup vGroup = (ViewGroup) mChatBadgeRlyt.getParent();
        for (int i = 0; i < vGroup.getChildCount(); ++i) {
            View child = vGroup.getChildAt(i);
            if (child == null) {
                continue;
            }

            if (child instanceof BadgeView) {
                Log.d(TAG, "onStop: found one badgev");
                BadgeView badgeV = (BadgeView) child;
                badgeV.hide();
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");
        if (actMgr != null) {
            // Clears tags with activity id 0 for this category, like and message flags both true,
            // and remembers the result so the next first-page sync reloads the list.
            mbCleanedLikesMsgsTag = actMgr.clearLikesMsgsTagsOfAct(0, mCategory, true, true);
        }

        String currOperList = WEAContext.getInstance().readActLikedList();
        boolean bSync = false;

        // A push is needed when exactly one of the two snapshots counts as null for
        // StringUtils.isNull, or when both are set and differ. For example, null then "1,2" syncs,
        // "1,2" then "1,3" syncs, and both null does not.
        if (StringUtils.isNull(mOldUserOperList) && !StringUtils.isNull(currOperList)) {
            bSync = true;
        }

        if (!bSync && (!StringUtils.isNull(mOldUserOperList) && StringUtils.isNull(currOperList))) {
            bSync = true;
        }

        if (!bSync && (!StringUtils.isNull(currOperList))) {
            if (bSync || !currOperList.equals(mOldUserOperList)) {
                bSync = true;
            }
        }

        if (bSync) {
            if (mWorkHandler != null) {
                // The operation list is pushed from the worker thread, and the snapshot is
                // advanced so a later destroy compares against what was pushed.
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.updateUserActOperList();
                    }
                });
            }
            mOldUserOperList = currOperList;
        }

        // The bus is unregistered along with the view, matching the register in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // The worker thread is quit first. mWorkHandler is nulled so that onRemoveItemClick and
        // onActivityResult skip posting, and so that a new lifecycle creates a new thread.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Flushes the adapter's image loader cache when the fragment is destroyed.
        if (mAdapter != null && mAdapter.getSimpleImgLoader() != null) {
            mAdapter.getSimpleImgLoader().flushCache();
        }

        // Stops any spinner still running from a sync that had not finished.
        terminateRefreshing(swipeContainer);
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

    @Subscribe
    public void handleActivityEvent(WEAActivityBusEvent event) {
        // Events for other categories are ignored. NEW, PUBLISHED, MODIFIED and DELETED only set
        // flags that onStart consumes later. The two notification methods act at once.
        if (event == null) {
            return;
        }

        int tag = event.getMethod();
        Log.d(TAG, "handleActivityEvent: tag:" + tag + " mesg:" + event.getMessage());
        if (event.getCategory() != 2) {
            return;
        }

        switch (tag) {
            case WEAActivityBusEvent.Method.NEW:
            case WEAActivityBusEvent.Method.PUBLISHED:
                mbDraftRefreshing = event.isbDraft();
                needRefreshing = true;
                break;
            case WEAActivityBusEvent.Method.MODIFIED:
                needRefreshing = true;
                mbDraftRefreshing = event.isbDraft();
                break;
            case WEAActivityBusEvent.Method.DELETED:
                needRefreshing = true;
                break;
            case WEAActivityBusEvent.Method.NewActivityNF: {
                // A new-activity notification marks this tab's badge on the UI handler and then
                // continues into the sync case.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        thisActivity.updateTabBadge(mSelectedIndex, true, 0);
                    }
                });
            }
            // falls through to sync when visible
            case WEAActivityBusEvent.Method.UpdateActivityNF: {
                // Syncs only while this fragment's menu is visible. The tab is stamped, so an
                // onStart within the next 2 seconds does not refresh again.
                if (!isMenuVisible()) {
                    return;
                }

                Log.d(TAG, "handleActivityEvent: Footprinter recycle fragment is visible now");

                syncActivitiesFromServer(true, mCategory);
                thisActivity.setLastTimeMills(mSelectedIndex, System.currentTimeMillis());
            }
            break;
            default:
                break;
        }
    }

    @Override
    public synchronized void syncActivitiesFromServer(final boolean bRefresh, final byte category) {
        Log.d(TAG, "syncActivitiesFromServer: refresh:" + bRefresh + " category:" + category + " swipeRefreshing:" + swipeContainer.isRefreshing());

        final long userId = mCurrUserId;
        HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();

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

                if (swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }
                if (response instanceof String) {
                    if (response.equals("ok")) {
                        // With an empty list the empty view is shown first. If the store now has
                        // items, loadDataLocally hides it again and fills the list.
                        if (mDataList == null || mDataList.size() == 0) {
                            showOrHideEmptyView(true);
                            if (actMgr.countOfActByCategoryLocally(category) > 0) {
                                loadDataLocally();
                            }
                        } else {
                            // A non-empty list is rebuilt only once after onDestroyView cleared
                            // tags, so the cleared badges show.
                            if (mbCleanedLikesMsgsTag) {
                                mbCleanedLikesMsgsTag = false;
                                loadDataLocally();
                            }
                        }
                    }
                } else if (response instanceof WEAPageInfo) {
                    // A page response triggers only a full local reload; mNowPage and
                    // mBeGotToBottom are left as they are here.
                    WEAPageInfo pageInfo = (WEAPageInfo) response;
                    if (pageInfo != null) {
                        Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);
                        Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() + " total:" +
                                pageInfo.gettotalCount() + " currPageSize:" + pageInfo.getNowPagesize());
                        loadDataLocally(null);
                    }
                }

                // A non-refresh sync saves the category as synchronized. A refresh is instead
                // confirmed to the server with code "100101" and the user id and category as
                // strings; that confirmation's result is only logged.
                if(!bRefresh) {
                    WEAActivityHelper.getInstance().saveDataSynchronized(mCategory, true);
                }else{
                    Map<String,String> infos = new HashMap<>();
                    infos.put("userId", ""+mCurrUserId);
                    infos.put("category",""+category);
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

                // Cleared after any successful sync, so later swipe pulls use refresh mode.
                mFirstLoad = false;
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error only the spinner is stopped; the list keeps its current
                // content.
                if (swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }
                Log.d(TAG, "onError: 获取足迹列表失败," + error.getMessage());
            }
        });
    }

    /**
     * Fetches the page after the visible rows and stores it locally. The caller's listener gets
     * "ok0" for a String response or a network error, and "ok" otherwise, including at the bottom.
     */
    public synchronized void loadMoreActivitiesFromServer(final int startPos, int pageSize, byte category, final WEACallbackListener moreBackListener) {
        Log.d(TAG, "loadMoreActivitiesFromServer: start:" + startPos + " size:" + pageSize + " category:" + category);

        int nextPage;
        final long userId = mCurrUserId;
        // Converts the start row into a page: start 15 with size 15 gives 16/15+1 = 2, and start
        // 29 gives 30/15+1 = 3.
        nextPage = (startPos + 1) / pageSize + 1;

        if (!mBeGotToBottom) {
            // The page never goes back to one already loaded: with mNowPage 3 and a computed 2,
            // page 4 is requested.
            if (nextPage <= mNowPage) {
                nextPage = mNowPage + 1;
            }
            Log.d(TAG, "loadMoreActivitiesFromServer: nextPage:" + nextPage + " bottom:" + mBeGotToBottom);

            HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();
            pageInfo.put("nowPage", nextPage);
            pageInfo.put("pageSize", pageSize);
            actMgr.syncActivitiesToLocal(userId, category, false, pageInfo, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    Log.d(TAG, "onFinish: load more, response:" + response);
                    if (swipeContainer != null) {
                        terminateRefreshing(swipeContainer);
                    }
                    if (response instanceof String) {
                        if (response.equals("ok")) {
                            if (mDataList == null || mDataList.size() == 0) {
                                showOrHideEmptyView(true);
                            }
                        }
                        if(moreBackListener != null) {
                            moreBackListener.onFinish("ok0");
                        }
                    } else if (response instanceof WEAPageInfo) {
                        WEAPageInfo pageInfo = (WEAPageInfo) response;
                        if (pageInfo != null) {
                            // The paging state comes from the server, so the bottom check and the
                            // next page number follow its answer.
                            mBeGotToBottom = pageInfo.isLastPage();
                            mNowPage = pageInfo.getCurrentPage();

                            Log.d(TAG, "parseResponse, currPage:" + pageInfo.getCurrentPage() + " total:" +
                                    pageInfo.gettotalCount() + " currPageSize:" + pageInfo.getNowPagesize());
                            Log.d(TAG, "parseResponse: isLastPage:" + mBeGotToBottom);

                            // The whole list is reloaded from the store, then scrolled to startPos
                            // so the former last row stays in view before the caller hears "ok".
                            loadDataLocally(new WEACallbackListener() {
                                @Override
                                public void onFinish(Object response) {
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
                                    if (moreBackListener != null) {
                                        moreBackListener.onFinish("ok");
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (swipeContainer != null) {
                        terminateRefreshing(swipeContainer);
                    }
                    Log.d(TAG, "onError: 获取足迹列表失败," + error.getMessage());
                    if (moreBackListener != null) {
                        moreBackListener.onFinish("ok0");
                    }
                }
            });
        }else{
            // At the bottom no request is made, and the caller gets "ok", so it does not remove
            // the placeholder itself.
            Log.d(TAG, "loadMoreActivitiesFromServer: got to the bottom");
            if(moreBackListener != null) {
                moreBackListener.onFinish("ok");
            }
        }
    }

    @Override
    public void loadDataLocally() {
        Log.d(TAG, "loadDataFromCache is called");
        loadDataLocally(null);
    }

    /**
     * Reads and filters on the worker thread, builds item models there, then on mHandler refills
     * the same mDataList object the adapter holds. In the empty case the callback runs on the
     * worker right after posting, possibly before the list is cleared. Otherwise it runs on
     * mHandler after the adapter update.
     */
    public void loadDataLocally(final WEACallbackListener callBackListener) {
        Log.d(TAG, "loadDataFromCache with callback is called");

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {

                // filterDataList returns null both for an empty store and for a filter that
                // matches nothing, so both show the empty view.
                List<ActActivityBean> beans = filterDataList(actMgr.findAllActivities(mCategory, true));

                if (beans == null || beans.size() == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showOrHideEmptyView(true);
                            // The list is cleared in place rather than replaced, so the adapter
                            // keeps working on the same object.
                            if(mDataList == null){
                                mDataList = new ArrayList<WEAFootprintItemDataModel>();
                            }else{
                                mDataList.clear();
                            }
                            mAdapter.setDataList(mDataList);
                        }
                    });
                    if (callBackListener != null) {
                        callBackListener.onFinish("ok");
                    }
                    return;
                }
                Log.d(TAG, "loadDataFromCache: act size:" + beans.size());
                // Model building runs on the worker so only the list swap and adapter update
                // happen on the handler.
                final List<WEAFootprintItemDataModel> tempDataList = WEAActivityHelper.getInstance().fillFootPrintDataList(beans);
                // update UI should be in UI thread
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showOrHideEmptyView(false);
                        if (mDataList == null) {
                            mDataList = new ArrayList<WEAFootprintItemDataModel>();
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
        });
    }

    /**
     * Returns null for empty input or an empty result, otherwise a new list. The selection is read
     * once into typeSelected, so a segment change during filtering cannot mix two filters.
     */
    private List<ActActivityBean> filterDataList(List<ActActivityBean> beans) {
        if (beans == null || beans.isEmpty()) {
            return null;
        }
        final int typeSelected = mSegIndexSelected;
        Collection<ActActivityBean> tempList = PredicateUtils.filter(beans,
                new IPredicate<ActActivityBean>() {
                    @Override
                    public boolean apply(ActActivityBean objectOfA) {
                        boolean mbSel = true;
                        switch (typeSelected) {
                            case 0:
                                mbSel = true;
                                break;
                            case 1:
                                // Own activities: creator equals the current user id; case 2 is
                                // the complement, and 0, 3 and any other value keep everything.
                                mbSel = (objectOfA.getCreator() == mCurrUserId);
                                break;
                            case 2:
                                mbSel = (objectOfA.getCreator() != mCurrUserId);
                                break;
                            default:
                                mbSel = true;
                                break;
                        }

                        return mbSel;
                    }
                }
        );

        if (tempList == null || tempList.isEmpty()) {
            return null;
        }

        return new ArrayList<>(tempList);
    }

    @Override
    protected long getObjectIdFromDataList(long position) {
        // Positions past the end yield 0, which the detail screen receives as entityId.
        if (position >= mDataList.size()) {
            return 0;
        }
        WEAFootprintItemDataModel model = mDataList.get((int) position);
        return model.getActivityId();
    }

    @Override
    public void onBrowseImages(List<String> imgUrls, int index) {
        // The URLs are copied into an ArrayList because the intent extra needs that type; the
        // index selects the first image shown.
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putStringArrayListExtra("image_urls",
                new ArrayList<String>(imgUrls));
        intent.putExtra("image_index", index);
        getActivity().startActivity(intent);
    }

    @Override
    public void onNickNameClick(int position) {
        // Opens the creator's footprint list with the creator and nickname from the clicked row.
        WEAFootprintItemDataModel modelObj = mAdapter.getItem(position);
        Intent intent = new Intent(thisActivity, WEAFootprintFromUserActivity.class);
        intent.putExtra("UserId", modelObj.getCreator());
        intent.putExtra("NickNameId", modelObj.getNickName());
        thisActivity.startActivity(intent);
    }

    @Override
    public void onSharedClick(int position) {
    }

    @Override
    public void onLikeOrMsgsClick(int index, final int position) {
        Log.d(TAG, "onLikeOrMsgsClick: index - " + index + " pos:" + position);
        WEAFootprintItemDataModel model = mAdapter.getItem(position);
        if (model == null) {
            return;
        }

        // Draft rows ignore like and message taps.
        if (model.isBeDraft()) {
            return;
        }

        long actId = model.getActivityId();
        switch (index) {
            case 0:
                // Index 0 toggles a like. Success calls addLikeNum with false, and a network error
                // calls it with true. Either way the row is redrawn on mHandler.
                actMgr.checkMyLikesOfAct(actId, mCurrUserId, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        WEAActivityHelper.getInstance().addLikeNum((WEABaseActItemDataModel) mAdapter.getItem(position), mCurrUserId, false);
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
            case 1: {
                // Index 1 opens the list of likers only when the count is non-zero; the result
                // returns with request code 10.
                if (model.getLikesNum() == 0) {
                    MsgUtil.showToast(thisActivity, "还没有收到点赞哦");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("entityId", actId);
                intent.putExtra("isLikes", true);
                intent.putExtra("beDraft", model.isBeDraft());
                intent.setClass(thisActivity, WEAShowInviteesActivity.class);
                startActivityForResult(intent, 10);
            }
            break;
            case 3:
            // Indexes 2 and 3 both open the message board, which returns with request code 9.
            case 2: {
                // Message detail
                openMsgBoardView(position);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onRecyclerItemClick(int position) {
        Log.d(TAG, "onRecyclerItemClick: pos:" + position);
        // Opens the detail screen with request code 8; onActivityResult reloads this single row on
        // return.
        long entityId = getObjectIdFromDataList(position);
        Intent intent = new Intent();
        intent.setClass(getActivity(), WEADetailFootprintActivity.class);
        intent.putExtra("entityId", entityId);
        intent.putExtra("position", position);
        startActivityForResult(intent, 8);
    }

    @Override
    public void onRemoveItemClick(final int position) {
        if (mAdapter == null || mWorkHandler == null) {
            return;
        }
        // Removal runs on the worker. A draft, or an activity where the current user has no member
        // record, is deleted from the DAO. Others go through removeActLocally with category 2.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                WEAFootprintItemDataModel model = mAdapter.getItem(position);
                long actId = model.getActivityId();
                boolean bOnlyFromWxBrowser = false;
                // 判断是否wx搜索出来的活动
                if (actMgr != null) {
                    ActMemberBean bean = actMgr.getActMemberWithUserId(model.getActivityId(), mCurrUserId);
                    if (bean == null) {
                        bOnlyFromWxBrowser = true;
                    }
                }

                if((model.isBeDraft() || bOnlyFromWxBrowser)){
                    WEAActivityBeanDaoHelper.getInstance().deleteData(model.getActivityId());
                }else{
                    WEAActivityHelper.getInstance().removeActLocally(actId, 2);
                }

                // For drafts the thumbnail file and its derived original file are deleted from
                // disk; for published activities both URLs are only dropped from the Volley cache.
                ArrayList<String> imgUrls = model.getImageUrls();
                for (String nailUrl : imgUrls) {
                    String originalUrl = StringUtils.getOriginalFileName(nailUrl, "JPG");
                    if(model.isBeDraft()) {
                        boolean i = FrameworkUtil.deleteSingleFile(nailUrl);
                        boolean j = FrameworkUtil.deleteSingleFile(originalUrl);
                        Log.d(TAG, "run: removed nail:" + i + " original:" + j);
                    }else {
                        WEAVolleyHelper.getInstance().getRequestQueue().getCache().remove(originalUrl);
                        WEAVolleyHelper.getInstance().getRequestQueue().getCache().remove(nailUrl);
                    }
                }

                // The row is removed from the adapter on mHandler only after the store and files
                // are handled.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.refreshItemForRemoving(position);
                    }
                });
            }
        });

    }

    private void openMsgBoardView(int position) {
        WEAFootprintItemDataModel model = mAdapter.getItem(position);
        if (model == null) {
            return;
        }
        long actId = model.getActivityId();
        Intent intent = new Intent();
        intent.putExtra("entityId", actId);
        intent.setClass(thisActivity, PubActMsgBoardActivity.class);
        // Request code 9 routes the result to the message-board branch of onActivityResult.
        startActivityForResult(intent, 9);
    }

    /**
     * Stops the spinner and clears the drawing cache and any animation on the given layout; null
     * is ignored.
     */
    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    /**
     * The empty state hides the whole swipe container, list included, and shows the hint text
     * instead.
     */
    private void showOrHideEmptyView(boolean bShowEmpty) {
        if (bShowEmpty) {
            swipeContainer.setVisibility(View.GONE);
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            swipeContainer.setVisibility(View.VISIBLE);
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. The request code names the screen: 8 detail, 10 likers, 9
        // message board.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                if (requestCode == 8) {
                    Log.d(TAG, "onActivityResult: ");
                    long actId = data.getLongExtra("entityId", 0);
                    int position = getPositionOfAct(actId);
                    // After the detail screen, both like and message tags are cleared and the row
                    // is rebuilt from the store. needRefreshing also makes the next quick onStart
                    // reload the whole list.
                    needRefreshing = true;
                    actMgr.clearLikesMsgsTagsOfAct(actId, mCategory, true, true);
                    reloadActivityLocally(actId);

                    if (mWorkHandler != null) {
                        // New messages for category 2 are cleared on the worker, then this tab's
                        // badge is turned off on the UI handler.
                        mWorkHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                JPushHelper.getInstance().removeNewMsgs((byte) 2);
                                if (mHandler != null) {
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

                } else if (requestCode == 10) {
                    long actId = data.getLongExtra("entityId", 0);
                    final int position = getPositionOfAct(actId);
                    // The likers screen clears only the like tag (true, false), and the row's tag
                    // is reset in memory without a reload.
                    actMgr.clearLikesMsgsTagsOfAct(actId, mCategory, true, false);
                    WEAFootprintItemDataModel model = mAdapter.getItem(position);
                    if (model != null) {
                        model.setLikesMsgsTag((byte) 0);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(position);
                            }
                        });
                    }
                } else if (requestCode == 9) {
                    long actId = data.getLongExtra("entityId", 0);
                    final int position = getPositionOfAct(actId);
                    // The message board clears only the message tag (false, true), and the row is
                    // redrawn on mHandler.
                    actMgr.clearLikesMsgsTagsOfAct(actId, mCategory, false, true);
                    WEAFootprintItemDataModel model = mAdapter.getItem(position);
                    if (model != null) {
                        model.setLikesMsgsTag((byte) 0);

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(position);
                            }
                        });
                    }
                }
            }
            break;
            case Activity.RESULT_CANCELED:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Linear search by activity id. It returns -1 for an id ≤ 0, an empty or null list, or no
     * match.
     */
    public int getPositionOfAct(long actId) {
        if (actId <= 0 || (mDataList == null || mDataList.isEmpty())) {
            return -1;
        }

        int position = -1;

        for (int i = 0; i < mDataList.size(); i++) {
            WEAFootprintItemDataModel model = mDataList.get(i);
            if (model.getActivityId() == actId) {
                position = i;
                return position;
            }
        }
        return position;
    }

    /**
     * Reads one activity on the calling thread and builds its model. The row index is looked up
     * again inside the posted runnable, because mDataList may be refilled before it runs; an id no
     * longer listed is skipped.
     */
    private void reloadActivityLocally(final long actId) {
        if (actId == 0) {
            return;
        }
        ActActivityBean activityBean = WEAActivityBeanDaoHelper.getInstance().getDataById(actId);
        if (activityBean == null) {
            return;
        }

        final List<ActActivityBean> beans = new ArrayList<>(1);
        beans.add(activityBean);
        final List<WEAFootprintItemDataModel> tempDataList = WEAActivityHelper.getInstance().fillFootPrintDataList(beans);

        if (tempDataList == null || tempDataList.size() <= 0) {
            return;
        }

        // update UI should be in UI thread
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int pos = getPositionOfAct(actId);
                if (pos < 0) {
                    return;
                }
                WEAFootprintItemDataModel data = tempDataList.get(0);
                // The tag is forced to 0 to match the tags just cleared in the store by the
                // caller.
                data.setLikesMsgsTag((byte) 0);
                mDataList.set(pos, data);
                mAdapter.setDataList(mDataList);
            }
        });
    }
}
