/*
 * Shows the roll-call list for one activity and sends the entered roll-call counts to the server.
 * onCreate reads the activity id from the intent, loads the activity bean from the local database
 * for the title, builds the list view and starts a background load of the stored members. The
 * background load fills mLoadedList, and the main thread then swaps it into mDataList and the
 * adapter. A swipe refresh first syncs members from the server into the local store, then reloads
 * locally. Choosing OK collects per-member counts from the adapter, posts them as one string and
 * finishes on success.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.RetCode;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.BaseAsyncTask;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.database.WEAActMemberBeanDaoHelper;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.functions.adapter.RollupListRecyclerAdapter;
import com.privatro.weact.functions.event.WEAActMemberBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.utils.HanziToPinyinFirstLetters;
import com.privatro.weact.utils.MsgUtil;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class RollUpActivity extends BaseActionBarActivity implements RollupListRecyclerAdapter.OnRecyclerAdapterClickListener {
    private static final String TAG = RollUpActivity.class.getSimpleName();
    protected Handler mHandler;
    private ProgressDialog mProgress = null;
    protected ActivityMgrIntf actMgr;

    private WEASwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;

    private long gCurrUserId;

    private WrapperRecyclerView mActListRCV;
    private RollupListRecyclerAdapter mAdapter;
    /**
     * List the adapter currently shows; the whole reference is replaced after each load rather
     * than edited in place.
     */
    private List<ActMemberBean> mDataList;
    /**
     * Written by fillDataList on the background thread and read in onPostExecuteMethod on the main
     * thread; volatile makes the newly built list reference visible across those threads.
     */
    private volatile List<ActMemberBean> mLoadedList;

    protected TextView tvEmptyView;
    private LinearLayoutManager mLayoutManager;

    private long mActivityId;
    private ActActivityBean mActivityBean;

    /**
     * True when the current user is the activity's creator or organizer; stays false when the
     * activity is not found locally.
     */
    private boolean mbOrganizer;

    private boolean needRefreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate because a LayoutInflater accepts its factory only once;
        // wrapping the AppCompat delegate keeps AppCompat's view handling while Iconics processes
        // icon text.
        LayoutInflaterCompat.setFactory(this.getLayoutInflater(), new IconicsLayoutInflater(this.getDelegate()));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rollup_list);

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        // Created only when not already assigned, so a value set before onCreate is kept.
        if(actMgr==null) {
            actMgr = new ActivityMgrImpl();
        }

        if(mHandler == null) {
            mHandler = new Handler();
        }

        // A missing "entityId" extra gives 0, for which readActivityLocally skips the lookup and
        // mActivityBean stays null, giving the plain roll-call title.
        mActivityId = getIntent().getLongExtra("entityId", 0);
        readActivityLocally(mActivityId);

        String title = mActivityBean==null ? "" : mActivityBean.getTitle();
        String rollUpTitle = getResources().getString(R.string.rollup_listview_title);
        if (TextUtils.isEmpty(title)) {
            title = rollUpTitle;
        } else {
            // Only the first four characters of the activity title are kept: a title "Spring Hike"
            // becomes the roll-call title, then "-Spri".
            title = rollUpTitle + "-" + title.substring(0, Math.min(4, title.length()));
        }
        getSupportActionBar().setTitle(title);

        // initView must run before loadDataLocally, because the load's completion uses mAdapter,
        // mActListRCV and tvEmptyView.
        initData();
        initView();
        initListener();

        loadDataLocally();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem;

        // Item id 2 cancels and id 1 confirms; onOptionsItemSelected dispatches on these two ids.
        menuItem = menu.add(0, 2, 0, R.string.dialog_cancel_title);
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menuItem = menu.add(0, 1, 0, R.string.dialog_ok_title);
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            Log.d(TAG, "onOptionsItemSelected: ok");
            // Saving does not close the screen here; it finishes only after the server reports
            // success.
            saveRollupInfo();
        } else if (item.getItemId() == 2) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void readActivityLocally(long actId) {
        if (actId != 0) {
            WEAActivityBeanDaoHelper actDbHelper = WEAActivityBeanDaoHelper.getInstance();
            mActivityBean = actDbHelper.getDataById(actId);

            if (mActivityBean != null) {
                // Organizer status needs both the loaded bean and gCurrUserId, which onCreate sets
                // before this call.
                mbOrganizer = gCurrUserId == mActivityBean.getCreator() || gCurrUserId == mActivityBean.getOrganizer();
            }
        }
    }

    private void initData() {
    }

    private void initView() {
        mDataList = new ArrayList<>();
        mActListRCV = (WrapperRecyclerView)findViewById(R.id.rollup_list_recycler_view);

        tvEmptyView = (TextView)findViewById(R.id.empty_view);

        mActListRCV.setHasFixedSize(true);
        mLayoutManager = new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mActListRCV.setLayoutManager(mLayoutManager);

        if (mAdapter == null) {
            // The adapter starts with the empty list; later loads hand it a new list through
            // setDataList.
            mAdapter = new RollupListRecyclerAdapter(this, mDataList, this);
            mActListRCV.setAdapter(mAdapter);

            mActListRCV.addItemDecoration(new SimpleDividerItemDecoration( this ));
        }

        swipeContainer = (WEASwipeRefreshLayout)findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

    }

    private void initListener() {
        if (swipeContainer != null) {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");
                    // A manual refresh asks the server for a larger first page (50 instead of 15)
                    // before reloading from the local store.
                    syncActMembersFromServer(true);
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: for lazyload");
        long currTime = System.currentTimeMillis();

        // The first load comes from onCreate; onStart reloads only when needRefreshing is set, and
        // clears it so one request causes one reload.
        if (needRefreshing) {
            loadDataLocally();
            needRefreshing = false;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();

        // Stops any spinner still running and dismisses the progress dialog so neither outlives
        // the window.
        terminateRefreshing(swipeContainer);

        if (mProgress != null) {
            MsgUtil.stopProgress(mProgress);
        }
        mProgress = null;
    }

    /**
     * This task builds the member list off the main thread. mDataList, the adapter and the empty
     * view are only updated when the return code is 0.
     */
    class LoadDataAsyncTask extends BaseAsyncTask {

        @Override
        public RetCode doInBackgroundMethod(String... params) {
            Log.d(TAG, "doInBackgroundMethod: ");

            ResultRetCode result = new ResultRetCode();
            result.setRetCode(0);

            // A negative count marks the load as failed with code 1001, so the post-execute step
            // leaves the shown list untouched.
            int count = fillDataList();

            Log.d(TAG, "doInBackgroundMethod: data count:" + count);
            if (count < 0) {
                result.setRetCode(1001);
            }

            return result;
        }

        @Override
        public void onPostExecuteMethod(RetCode result) {
            if (result.getRetCode() == 0) {
                // The swap happens on the main thread, so the adapter never sees a list that is
                // still being built.
                mDataList = mLoadedList;
                // set empty view
                showHideEmptyView();
                mAdapter.setDataList(mDataList);
            }
        }

        @Override
        public void onPreExecuteMethod() {
        }
    }

    private void loadDataLocally() {
        Log.d(TAG, "loadDataFromCache is called");

        // Each load builds a fresh list that replaces mDataList on the main thread, so repeated
        // loads from onStart, a swipe refresh or a finished sync never duplicate members.
        if(mDataList==null) {
            mDataList = new ArrayList<ActMemberBean>();
        }

        LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
        loadDataAsyncTask.execute(new String[0]);
    }

    /**
     * Runs on the background thread: it reads all stored members of mActivityId, keeps the listed
     * ones, fills in missing pinyin and sorts them, then publishes the result in mLoadedList and
     * returns its size (0 when nothing is stored).
     */
    private int fillDataList() {
        List<ActMemberBean> list = actMgr.findAllMembersOfAct(mActivityId);
        List<ActMemberBean> dataList = new ArrayList<ActMemberBean>();
        int nItem = 0;
        if (list != null && !list.isEmpty()) {
            for (ActMemberBean bean : list) {
                // only members of type 1 are listed
                if (bean.getType().byteValue() != 1) {
                    continue;
                }

                String nickname = bean.getNickName();
                // An empty nickname is replaced by a fixed placeholder, which then also drives the
                // computed pinyin.
                nickname = TextUtils.isEmpty(nickname) ? "未知" : nickname;

                String pinyin = bean.getPinYin();
                if (TextUtils.isEmpty(pinyin)) {
                    // Missing pinyin is computed from the nickname's first letters and saved back
                    // through addData, so later loads read it directly.
                    pinyin = HanziToPinyinFirstLetters.hanziToFirstLetterOfPinyin(nickname);
                    Log.d(TAG, "fillDataList: pyin:" + pinyin + " nickName:" + nickname);

                    bean.setPinYin(pinyin);
                    WEAActMemberBeanDaoHelper.getInstance().addData(bean);
                }

                dataList.add(bean);
            }

            // sort
            Collections.sort(dataList, new Comparator(){
                @Override
                public int compare(Object obj1, Object obj2) {
                    ActMemberBean p1 = (ActMemberBean)obj1;
                    ActMemberBean p2 = (ActMemberBean)obj2;
                    // Case-insensitive order, so "li" sorts before "ZS" even though uppercase
                    // letters come first in plain string order.
                    return p1.getPinYin().compareToIgnoreCase(p2.getPinYin());
                }
            });
            nItem = dataList.size();
        }

        mLoadedList = dataList;
        return nItem;
    }

    /**
     * Requests only page 1 of the members; synchronized so overlapping refresh requests start
     * their sync calls one at a time.
     */
    synchronized public void syncActMembersFromServer(boolean bRefresh) {
        Log.d(TAG, "syncActMembersFromServer: refresh:" + bRefresh);
        int pageSize = 15;
        if (bRefresh) {
            pageSize = 50;
        }

        HashMap<String, Integer> pageParams = new HashMap<String, Integer>();
        pageParams.put("nowPage", 1);
        pageParams.put("pageSize", pageSize);

        actMgr.syncActivityMembersToLocal(mActivityId, true, pageParams, new WEACallbackListener() {
            @Override
            public void onFinish(Object result) {
                // On success the local store now holds the synced members, so the list is rebuilt
                // from it; both success and error stop the refresh spinner.
                loadDataLocally();

                if (swipeContainer != null) {
                    terminateRefreshing(swipeContainer);
                }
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
     * Reads the per-member counts the adapter collected, and sends them only when at least one
     * member has a count of zero or more.
     */
    private void saveRollupInfo() {
        Log.d(TAG, "saveRollupInfo: ");

        if (mAdapter != null) {
            Map<Long, Integer> rollNumMap = mAdapter.getRollNumMap();

            if (rollNumMap != null) {
                Set<Long> memberIds = rollNumMap.keySet();
                if (memberIds != null && !memberIds.isEmpty()) {

                    if (mProgress == null) {
                        mProgress = new ProgressDialog(this);
                    }
                    MsgUtil.showProgress("", mProgress);

                    StringBuilder stb = new StringBuilder();
                    for (Long memberId : memberIds) {
                        Integer count = rollNumMap.get(memberId);
                        if (count == null || count < 0) {
                            continue;
                        }
                        // Entries are joined as "memberId=count,": counts {12→3, 15→0} give
                        // "12=3,15=0,", and negative counts are skipped.
                        stb.append(memberId.toString() + "=" + count.toString() + ",");
                    }
                    String idValStr = stb.toString();

                    if (idValStr != null && idValStr.length() > 0) {
                        // Drops the trailing comma, turning "12=3,15=0," into "12=3,15=0".
                        idValStr = idValStr.substring(0, idValStr.length()-1);

                        actMgr.rollupActMembers(mActivityId, idValStr, false, new WEACallbackListener() {
                            @Override
                            public void onFinish(Object result) {
                                MsgUtil.stopProgress(mProgress);
                                // Tells other screens that roll call for this activity changed
                                // before the screen closes.
                                EventBus.getDefault().post(new WEAActMemberBusEvent(
                                        WEAActMemberBusEvent.Method.ROLLEDUP,
                                        mActivityId,
                                        0L,
                                        "rollUp"));

                                finish();
                            }

                            @Override
                            public void onError(VolleyError error) {
                                MsgUtil.stopProgress(mProgress);

                                Log.e(TAG, "onError: failed to rollupActMembers " + error.getMessage());
                                // On failure the screen stays open with the counts kept, so the
                                // user can confirm again.
                                MsgUtil.showToast(RollUpActivity.this, "系统异常，有的点名更新失败！");

                            }
                        });
                    } else {
                        // Every count was negative, so nothing is sent and the dialog shown above
                        // is closed.
                        MsgUtil.stopProgress(mProgress);
                    }
                }
            }
        }
    }

    public void showHideEmptyView() {
        Log.d(TAG, "showHideEmptyView: ");
        // Shows either the list or the empty-view text, never both; tvEmptyView may be absent from
        // the layout.
        if (mDataList.isEmpty()) {
            mActListRCV.setVisibility(View.GONE);
            if(tvEmptyView!=null) {
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mActListRCV.getVisibility() != View.VISIBLE) {
                mActListRCV.setVisibility(View.VISIBLE);
            }
            if(tvEmptyView!=null) {
                tvEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops the spinner; called both when a sync ends and from onDestroy.
     */
    public void terminateRefreshing(final SwipeRefreshLayout swipeContainer) {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    @Override
    public void onRecyclerItemClick(int position) {
        // Item taps are only logged; counts are edited inside the adapter.
        Log.d(TAG, "onRecyclerItemClick: pos:" + position);

    }

    public Handler getmHandler() {
        return mHandler;
    }

}
