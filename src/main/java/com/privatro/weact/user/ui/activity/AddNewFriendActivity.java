/*
 * Shows four ways of adding a friend as a tappable list and sends each tap to another screen,
 * except that a scanned QR code is processed here. The row order built in initData must match the
 * positions in the onItemClick switch. A QR result flows from onActivityResult through
 * checkAndAddNewFriend, addNewFriend (a user lookup with a callback), addAsMyNewFriend (which
 * rejects yourself and existing relations) and sendConfirmMessage, which posts a refresh event,
 * sets a result and finishes. The single ProgressDialog opened in addNewFriend is closed by
 * whichever step ends that chain.
 */
package com.privatro.weact.user.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.weixin.RecommendAppActivity;
import com.privatro.weact.user.event.WEANewGroupFriendEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.user.qrcode.ui.CaptureActivity;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddNewFriendActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = AddNewFriendActivity.class.getSimpleName();
    private EfficientAdapter mAdapter;
    private ListView mListView;
    /**
     * Row titles shown by the adapter; index 0 to 3 is also the position onItemClick switches on,
     * so reordering entries changes which screen each row opens.
     */
    private List<String> mDataList = null;
    private UserMgrIntf userMgr;

    /**
     * Shared by the lookup and add-friend callbacks; each one that ends the QR flow stops it.
     */
    private ProgressDialog mProgress = null;
    /**
     * Read once in initData and compared against the scanned friend's id to block adding yourself.
     */
    private long gCurrUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs the Iconics inflater, wrapping the AppCompat delegate; it must run before
        // super.onCreate because a LayoutInflater accepts only one factory and the base activity
        // would otherwise install its own first.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_group_and_friends);
        getSupportActionBar().setTitle(R.string.add_friend_action_bar_title);
        // Must run before the adapter is created, since getCount and getView read mDataList.
        initData();
        mAdapter = new EfficientAdapter(this);
        mListView = (ListView) findViewById(R.id.add_friend_groups_lv);
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        }
    }

    /**
     * Creates the manager only when none exists yet, then builds the four row titles in the order
     * onItemClick relies on.
     */
    public void initData() {
        if (userMgr == null) {
            userMgr = new UserMgrImpl();
        }
        mProgress = new ProgressDialog(AddNewFriendActivity.this);
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        mDataList = new ArrayList<>();
        mDataList.add(getString(R.string.search_linkid_phone_title));
        mDataList.add(getString(R.string.search_qrcode_title));
        mDataList.add(getString(R.string.search_mobile_contacts_title));
        mDataList.add(getString(R.string.search_weixin_contacts_title));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // addAsMyNewFriend checks userMgr for null, so a lookup callback arriving after destroy
        // does nothing instead of continuing the add.
        userMgr = null;
        if (mProgress != null) {
            // Dismisses the dialog if a request is still running, so it does not outlive the
            // window.
            MsgUtil.stopProgress(mProgress);
        }
        mProgress = null;

        mDataList = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Intent intent;
        Log.d(TAG, "onItemClick: pos:" + pos);
        // Positions 0 to 2 start screens for a result using request codes 1002, 1005 and 1007;
        // position 3 opens the share screen with the onlyWeixinShare flag and expects no result.
        switch (pos) {
            case 0:
                intent = new Intent();
                intent.setClass(this, SearchAddFriendActivity.class);
                startActivityForResult(intent, 1002);
                break;
            case 1: { //use QRCode
                Intent itent = new Intent(AddNewFriendActivity.this, CaptureActivity.class);
                startActivityForResult(itent, 1005);
            }
            break;
            case 2: {
                Intent itent = new Intent(AddNewFriendActivity.this, AddFriendsFromContactsActivity.class);
                startActivityForResult(itent, 1007);
            }
            break;
            case 3: //friends from weixin
                intent = new Intent();
                intent.putExtra("onlyWeixinShare", true);
                intent.setClass(this, RecommendAppActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: reqcode:" + requestCode + " resultCode:" + resultCode);
        // Any return from the search screen, whatever its result code, reports result code 1001 to
        // this activity's caller without finishing.
        if (requestCode == 1002) {
            Log.d(TAG, "onActivityResult: SEARCH_REQUESTCODE");
            Intent intent = new Intent();
            setResult(1001, intent);
        } else if (requestCode == 1005) {
            // Only a successful scan that carries a non-null "result" extra continues to the add
            // flow; a cancelled scan is ignored.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    if (result != null) {
                        Log.d(TAG, "onActivityResult: qrcode:" + result);
                        checkAndAddNewFriend(result);
                    }
                }
            }
        }
        // Passed on after the local handling so the base activity still receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty code shows an error toast; otherwise the text after the last separator is taken as
     * the friend id and must be all digits before a lookup starts.
     */
    public void checkAndAddNewFriend(final String qrCode) {
        if (TextUtils.isEmpty(qrCode)) {
            Log.e(TAG, "checkAndAddNewFriend: qrCode should not be empty");
            MsgUtil.showToast(AddNewFriendActivity.this, "无效的二维码");
        } else {
            // the friend id is the last path segment of the scanned code
            String friendIdStr;
            // Example: "a/b/12345" gives index 3, start 4 and id "12345". With no separator the
            // index is -1 and start becomes 0, so the whole string is used. For "abc/" start
            // becomes 4, which equals the length, so the else branch shows the error toast.
            int start = qrCode.lastIndexOf(File.separator);
            start++;
            if (qrCode.length() > start) {
                friendIdStr = qrCode.substring(start);
                if (StringUtils.isNumberic(friendIdStr)) {
                    addNewFriend(friendIdStr);
                }
            } else {
                MsgUtil.showToast(AddNewFriendActivity.this, "无效的二维码");
            }
        }
    }

    public void addNewFriend(final String friendIdStr) {
        // The progress shown here stays open until a later step stops it, on not found, on error,
        // on rejection or when the add request completes.
        MsgUtil.showProgress(getString(R.string.search_friend_search_info_hint4), mProgress);
        userMgr.findByUserId(friendIdStr, false, true, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                // The literal "ok" is the response for no matching user; a user found arrives as
                // an ActUserBean and continues to the relation checks.
                if (response.equals("ok")) {
                    MsgUtil.stopProgress(mProgress);
                    MsgUtil.showToast(AddNewFriendActivity.this, "没有找到");
                } else if (response instanceof ActUserBean) {
                    addAsMyNewFriend((ActUserBean) response);
                }
            }

            @Override
            public void onError(VolleyError error) {
                MsgUtil.stopProgress(mProgress);
                MsgUtil.showToast(AddNewFriendActivity.this, "搜索失败：" + error.getMessage());
            }
        });
    }

    /**
     * Rejects the current user's own id, then looks for an existing relation in the current user's
     * friend list before sending a request.
     */
    private void addAsMyNewFriend(final ActUserBean friendUser) {
        if (friendUser != null && userMgr != null) {
            long friendId = friendUser.getEntityId();
            String nickName = friendUser.getNickName();
            String errInfo = "";

            if (friendId == gCurrUserId) {
                MsgUtil.stopProgress(mProgress);
                errInfo = getString(R.string.add_search_friend_hint_err1);
                MsgUtil.showToast(AddNewFriendActivity.this, errInfo);
            } else {
                boolean bFound = false;
                // The three-argument overload returns the current user's bean directly instead of
                // through a callback.
                ActUserBean me = userMgr.findByUserId("" + gCurrUserId, true, null);
                List<ActFriendBean> friends = me.getFriends();

                if (friends != null && friends.size() > 0) {
                    for (ActFriendBean bean : friends) {
                        if (bean.getFriendId() == friendId) {
                            // Status 1 shows err2 and status 2 or 3 shows err3; a match with any
                            // other status leaves errInfo empty and falls through to sending the
                            // request.
                            if (bean.getStatus() == 1) {
                                errInfo = getString(R.string.add_search_friend_hint_err2);
                            } else if (bean.getStatus() == 2 || bean.getStatus() == 3) {
                                errInfo = getString(R.string.add_search_friend_hint_err3);
                            }
                            bFound = true;
                            break;
                        }
                    }
                    // Both conditions are needed: a match with an unlisted status still sends a
                    // request, and no match always does.
                    if (bFound && !TextUtils.isEmpty(errInfo)) {
                        MsgUtil.stopProgress(mProgress);
                        MsgUtil.showToastLong(AddNewFriendActivity.this, errInfo);
                    } else {
                        sendConfirmMessage(friendId, nickName);
                    }
                } else {
                    sendConfirmMessage(friendId, nickName);
                }
            }
        }
    }

    /**
     * Builds a relation record from the current user to the friend with status 2 and a description
     * formatted with the friend's nickname, then submits it.
     */
    private void sendConfirmMessage(long friendId, String nickName) {
        ActFriendBean newFriend = new ActFriendBean();
        newFriend.setNickName(nickName);
        newFriend.setUserId(gCurrUserId);
        newFriend.setFriendId(friendId);
        newFriend.setStatus((byte) 2);

        String msgFmt = getString(R.string.add_search_friend_default_mesg_fmt);
        newFriend.setDesc(String.format(msgFmt, nickName));

        userMgr.addFriend(newFriend, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                MsgUtil.stopProgress(mProgress);
                MsgUtil.showToast(AddNewFriendActivity.this, getString(R.string.add_search_friend_ok_hint));
                // Tells other screens listening on the event bus to refresh their friend data
                // locally before this screen closes.
                EventBus.getDefault().post(new WEANewGroupFriendEvent(0, WEANewGroupFriendEvent.REFRESH_LOCALLY));
                Intent intent = new Intent();
                // Result code 1003 reports a successful add to the caller; finish() follows, so
                // the result is delivered.
                setResult(1003, intent);
                AddNewFriendActivity.this.finish();
            }

            @Override
            public void onError(VolleyError error) {
                // On failure the screen stays open and the long toast appends the error message to
                // the err0 text.
                MsgUtil.stopProgress(mProgress);
                MsgUtil.showToastLong(AddNewFriendActivity.this,
                        (getString(R.string.add_search_friend_hint_err0) + error.getMessage()));
            }
        });
    }

    /**
     * Serves the rows of mDataList; both getItem and getItemId return the position itself.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and tags a new row only when no recycled view is supplied; otherwise it
            // reuses the holder stored in the tag and skips the findViewById lookup.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cmn_title_accessor_rlyt, null);
                holder = new ViewHolder();
                holder.titleTV = (TextView) convertView.findViewById(R.id.add_friend_groups_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleTV.setText(mDataList.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView titleTV;
        }
    }
}
