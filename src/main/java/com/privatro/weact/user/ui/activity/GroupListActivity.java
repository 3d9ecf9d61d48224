/*
 * Shows the current user's groups from local storage, lets the user remove groups, and keeps the
 * list current through pull-to-refresh and local change events. Every load goes through
 * LoadDataAsyncTask: fillDataList reads the groups in the background and replaces mDataList, then
 * the post step toggles the empty view and hands the list to the adapter. A refresh fetches the
 * first page from the server and, when the answer is page info, reloads locally in the same way.
 * The options item opens AddNewGroupActivity.
 */
package com.privatro.weact.user.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserGroupBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.RetCode;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.BaseAsyncTask;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.WEASwipeRefreshLayout;
import com.privatro.weact.user.adapter.GroupListRcylAdapter;
import com.privatro.weact.user.event.WEANewGroupFriendEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.MsgUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupListActivity extends BaseActionBarActivity {
    private static final String TAG = GroupListActivity.class.getSimpleName();
    private List<ActUserGroupBean> mDataList;
    private GroupListRcylAdapter mAdapter;
    private TextView tvEmptyView;
    private WrapperRecyclerView mListRCV;
    private WEASwipeRefreshLayout swipeContainer;
    private SwipeRefreshLayout.OnRefreshListener swipeOnRefreshListener;
    private long gCurrUserId;
    private String mEmptyHint;
    private ProgressDialog mProgress = null;
    private UserMgrIntf userMgr = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        getSupportActionBar().setTitle(R.string.group_list_actbar_title);

        // initData creates userMgr and the list that initView gives the adapter; initListener
        // registers with EventBus, and onDestroy unregisters.
        initData();
        initView();
        initListener();
        loadDataLocally();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Menu.FIRST, 0, "添加组").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            Log.d(TAG, "onOptionsItemSelected: ok");
            /* group item 添加组 */
            Intent intent = new Intent();
            intent.setClass(this, AddNewGroupActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        userMgr = new UserMgrImpl();
        mProgress = new ProgressDialog(this);
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mEmptyHint = getResources().getString(R.string.noText);
        if (mDataList == null) mDataList = new ArrayList<ActUserGroupBean>();
    }

    private void initView() {
        tvEmptyView = (TextView) findViewById(R.id.empty_view);
        mListRCV = (WrapperRecyclerView) findViewById(R.id.group_list_recycler_view);
        mListRCV.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
        mListRCV.setLayoutManager(mLayoutManager);

        /* data  */
        mAdapter = new GroupListRcylAdapter(this, mDataList);
        mListRCV.setAdapter(mAdapter);
        mListRCV.addItemDecoration(new SimpleDividerItemDecoration(this));

        swipeContainer = (WEASwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // The list is still empty here, so the empty view shows until the first load finishes.
        showHideEmptyView();
    }

    private void initListener() {
        EventBus.getDefault().register(this);

        if (swipeContainer != null) {
            swipeOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.d(TAG, "onRefresh: swipeContainer");
                    // Pull-to-refresh asks for the larger page size of 50.
                    syncGroupsFromServer(true);
                }
            };
            swipeContainer.setOnRefreshListener(swipeOnRefreshListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadDataLocally() {
        // The old list is cleared before the background task swaps in a new one.
        if (mDataList == null) {
            mDataList = new ArrayList<ActUserGroupBean>();
        } else {
            mDataList.clear();
        }
        new LoadDataAsyncTask().execute();
    }

    private int fillDataList() {
        Log.d(TAG, "fillDataList: ");
        // Returns -1 when there is no manager or the list is null, otherwise the count; an empty
        // list gives 0 and still counts as success.
        int ret = -1;
        if (userMgr != null) {
            // Called with no callback and its return value used directly, unlike the server fetch
            // in syncGroupsFromServer.
            List<ActUserGroupBean> list = userMgr.fetchGroupListByUserId(gCurrUserId,false, null, true,null);
            if(list != null) {
                mDataList = list;
                ret = mDataList.size();
            }
        }

        return ret;
    }

    @Subscribe
    public void onWEANewGroupFriendEvent(WEANewGroupFriendEvent event) {
        if (event != null) {
            Log.d(TAG, "onWEANewGroupFriendEvent: refresh list");
            // Only group events marked as local trigger a reload; all others are ignored.
            if (event.isGroupCategory() && event.isLocally()) {
                loadDataLocally();
            }
        }
    }

    public void showHideEmptyView() {
        if (mDataList.isEmpty()) {
            mListRCV.setVisibility(View.GONE);
            tvEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListRCV.setVisibility(View.VISIBLE);
            tvEmptyView.setVisibility(View.GONE);
        }
    }

    public void terminateRefreshing(SwipeRefreshLayout swipeContainer) {
        if (swipeContainer != null) {
            swipeContainer.setRefreshing(false);
            swipeContainer.destroyDrawingCache();
            swipeContainer.clearAnimation();
        }
    }

    public void removeItem(final int position) {
        Log.d(TAG, "removeItem: pos:" + position);
        // An empty list or a position past the end is ignored.
        if (!mDataList.isEmpty() && position < mDataList.size()) {
            ActUserGroupBean group = mDataList.get(position);

            if (userMgr != null && group != null) {
                MsgUtil.showProgress("", mProgress);
                userMgr.removeGroup(gCurrUserId, group.getEntityId(), false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        Log.d(TAG, "onFinish: ");
                        MsgUtil.stopProgress(mProgress);
                        // The row goes only after the server confirms; on error the list stays and
                        // a toast shows the message.
                        mAdapter.removeItem(position);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        MsgUtil.stopProgress(mProgress);
                        Log.e(TAG, "onError: 删除群组失败," + error.getMessage());
                        MsgUtil.showToast(GroupListActivity.this, "删除群组失败," + error.getMessage());
                    }
                });
            }
        }
    }

    /**
     * Synchronized on the activity; always asks for page 1, with 15 rows normally and 50 on
     * refresh.
     */
    public synchronized void syncGroupsFromServer(boolean bRefresh) {
        int pageSize = 15;
        if (bRefresh) pageSize = 50;

        HashMap<String, Integer> pageParams = new HashMap<String, Integer>();
        pageParams.put("nowPage", 1);
        pageParams.put("pageSize", pageSize);
        userMgr.fetchGroupListByUserId(gCurrUserId, bRefresh, pageParams, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                // The spinner stops on both success and error.
                if (swipeContainer != null) terminateRefreshing(swipeContainer);
                if (response instanceof String) {
                    // An "ok" string only re-checks the empty view, while page info triggers a
                    // full local reload.
                    if (response.equals("ok")) {
                        showHideEmptyView();
                    }
                } else if (response instanceof WEAPageInfo) {
                    WEAPageInfo pageInfo = (WEAPageInfo) response;
                    if (pageInfo != null) {
                        loadDataLocally();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (swipeContainer != null) terminateRefreshing(swipeContainer);
                Log.d(TAG, "onError: 获取群组列表失败," + error.getMessage());
            }
        });
    }

    class LoadDataAsyncTask extends BaseAsyncTask {
        /**
         * 后台加载本地群组列表，不能直接进行UI操作
         */
        @Override
        public RetCode doInBackgroundMethod(String... params) {
            Log.d(TAG, "doInBackgroundMethod: ");
            RetCode retCode = new ResultRetCode();
            retCode.setRetCode(0);
            int ret = fillDataList();
            if (ret < 0) {
                retCode.setRetCode(1001);
            }

            return retCode;
        }

        @Override
        public void onPostExecuteMethod(RetCode retCode) {
            Log.d(TAG, "onPostExecuteMethod: code:" + retCode + " mDataList size:" + mDataList.size());
            // On 1001 the views keep their previous state.
            if (retCode.getRetCode() == 0) {
                showHideEmptyView();
                mAdapter.setDataList(mDataList);
            }
        }

        @Override
        public void onPreExecuteMethod() {
        }
    }

}
