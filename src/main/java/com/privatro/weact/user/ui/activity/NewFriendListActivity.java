/*
 * Loads the current user's friend-request records from local storage in onCreate and shows them in
 * a RecyclerView, or an empty-view text when there are none. The adapter calls back into this
 * activity for taps. Accepting or refusing goes through UserMgrIntf behind a progress dialog, and
 * on success the list is reloaded from local storage rather than edited in place. One
 * ProgressDialog serves every operation and the user-detail opener.
 */
package com.privatro.weact.user.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.adapter.NewFriendListRcylAdapter;
import com.privatro.weact.user.event.WEANewGroupFriendEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.MsgUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友: the friend requests sent (status 2) and received (status 3) by the current user.
 * A received request is accepted or refused here; opening the list clears the new-friend badges.
 */
public class NewFriendListActivity extends BaseActionBarActivity implements
        NewFriendListRcylAdapter.NewFriendHandleListener {
    private static final String TAG = NewFriendListActivity.class.getSimpleName();

    private List<ActFriendBean> mDataList;
    private NewFriendListRcylAdapter mAdapter;
    private RecyclerView mListRCV;
    private TextView tvEmptyView;
    private long gCurrUserId;
    private ProgressDialog mProgress = null;
    private UserMgrIntf userMgr = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend_list);
        getSupportActionBar().setTitle(R.string.new_friend_list_actbar_title);

        userMgr = new UserMgrImpl();
        mProgress = new ProgressDialog(this);
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mDataList = userMgr.loadNewFriendsByUserId(gCurrUserId);
        // A null result becomes an empty list, so showHideEmptyView and the adapter always get a
        // list.
        if (mDataList == null) mDataList = new ArrayList<ActFriendBean>();

        tvEmptyView = (TextView) findViewById(R.id.empty_view);
        mListRCV = (RecyclerView) findViewById(R.id.new_friend_list_recycler_view);
        mListRCV.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mListRCV.addItemDecoration(new SimpleDividerItemDecoration(this));
        // The adapter gets this activity twice: as context and as the listener for its row
        // buttons.
        mAdapter = new NewFriendListRcylAdapter(this, mDataList, this);
        mListRCV.setAdapter(mAdapter);
        showHideEmptyView();

        // The requests are seen now: the address book drops its badge on the next local load.
        userMgr.cleanBadgedFriendsOfUser(gCurrUserId);
        // Posted with 0 and no friend id, unlike the event from the accept path.
        EventBus.getDefault().post(new WEANewGroupFriendEvent(0, WEANewGroupFriendEvent.REFRESH_LOCALLY));
    }

    private void showHideEmptyView() {
        boolean bEmpty = mDataList.isEmpty();
        mListRCV.setVisibility(bEmpty ? View.GONE : View.VISIBLE);
        tvEmptyView.setVisibility(bEmpty ? View.VISIBLE : View.GONE);
    }

    private void reloadDataLocally() {
        mDataList = userMgr.loadNewFriendsByUserId(gCurrUserId);
        if (mDataList == null) mDataList = new ArrayList<ActFriendBean>();
        // mDataList now points to a new list, so the adapter must get the new reference; otherwise
        // itemTapped would index a list the adapter no longer shows.
        mAdapter.setmItems(mDataList);
        mAdapter.notifyDataSetChanged();
        showHideEmptyView();
    }

    @Override
    public void confirmBtnTapped(final long friendId, int pos, boolean isNewContact) {
        // For a row marked as a new contact, the tap opens the user's detail screen (passing 11)
        // instead of accepting here.
        if (isNewContact) {
            WEAUserHelper.getInstance().showUserInfoDetail(this, "" + friendId, (byte) 11, mProgress);
            return;
        }
        MsgUtil.showProgress("", mProgress);
        // Status 1 is sent first with false and a callback. Only after it finishes are both
        // directions, current user to friend and friend to current user, written with true and no
        // callback.
        userMgr.acceptAndToBeFriend(gCurrUserId, friendId, (byte) 1, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                MsgUtil.stopProgress(mProgress);
                userMgr.acceptAndToBeFriend(gCurrUserId, friendId, (byte) 1, true, null);
                userMgr.acceptAndToBeFriend(friendId, gCurrUserId, (byte) 1, true, null);
                // This event carries the accepted friend's id, unlike the one posted from
                // onCreate.
                EventBus.getDefault().post(new WEANewGroupFriendEvent(0, WEANewGroupFriendEvent.REFRESH_LOCALLY, friendId));
                MsgUtil.showToast(NewFriendListActivity.this, getString(R.string.add_search_friend_accept_hint));
                // Rereads the local records so the accepted request shows its new state, and the
                // empty view appears if it was the last one.
                reloadDataLocally();
            }

            @Override
            public void onError(VolleyError error) {
                MsgUtil.stopProgress(mProgress);
                MsgUtil.showToast(NewFriendListActivity.this, "添加好友失败：" + error.getMessage());
            }
        });
    }

    @Override
    public void refuseBtnTapped(final long friendId, int pos) {
        // The dialog stays up until either callback stops it.
        MsgUtil.showProgress("", mProgress);
        // 5: the request is refused; the record leaves the new-friend list.
        userMgr.modifyFriendStatus(gCurrUserId, friendId, (byte) 5, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                MsgUtil.stopProgress(mProgress);
                // Reloading picks up the changed record from local storage instead of removing the
                // row by position.
                reloadDataLocally();
            }

            @Override
            public void onError(VolleyError error) {
                MsgUtil.stopProgress(mProgress);
                MsgUtil.showToast(NewFriendListActivity.this, "操作失败：" + error.getMessage());
            }
        });
    }

    @Override
    public void itemTapped(long friendId, int pos) {
        // pos indexes mDataList, the list the adapter was last given; the row's status is passed
        // to the detail screen as it is.
        WEAUserHelper.getInstance().showUserInfoDetail(this, "" + friendId, mDataList.get(pos).getStatus(), mProgress);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog if it is still showing before the activity goes away, then drops
        // the reference.
        MsgUtil.stopProgress(mProgress);
        mProgress = null;
        super.onDestroy();
    }
}
