/*
 * Background IntentService that reads the device contacts, joins their phone numbers into one
 * comma-separated list and sends it to the server through the user manager. The server answers
 * with the numbers that belong to registered users. Each matched contact gets its wzdId filled in,
 * and those that are not yet friends replace the stored list of new contact friends. An EventBus
 * event then asks listeners to refresh. A stored "SyncAndNotifyContacts" flag decides whether
 * matched users are also notified, and the first server reply resets it to false.
 */
package com.privatro.weact.user.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.error.VolleyError;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActNewContactFriendBean;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.bo.ContactWzdUserItem;
import com.privatro.weact.user.contacts.ContactsUtils;
import com.privatro.weact.user.event.WEANewContactFriendEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MatchNewFriendsService extends IntentService {
    private static final String TAG = MatchNewFriendsService.class.getSimpleName();

    private String mPhoneList;
    private UserMgrIntf mUserMgr;
    /**
     * Captured once in the constructor, so this instance never sees a later change of current
     * user.
     */
    private long gCurrUserId;
    /**
     * Reused across intents and cleared at the start of each one, so matches never mix results
     * from two runs.
     */
    private List<ContactWzdUserItem> mContacts = new ArrayList<>();

    public MatchNewFriendsService() {
        super("MatchNewFriendsService");
        if (mUserMgr == null) {
            mUserMgr = new UserMgrImpl();
        }

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so the contact read and the
     * request are off the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (mContacts == null) {
            mContacts = new ArrayList<ContactWzdUserItem>();
        } else {
            mContacts.clear();
        }
        List<ContactWzdUserItem> contacts = ContactsUtils.getPhoneContacts(this, 0, 0);
        if (contacts != null && contacts.size() > 0) {
            mContacts.addAll(contacts);
        }

        if (!mContacts.isEmpty()) {
            int count = mContacts.size();
            StringBuffer buff = new StringBuffer();
            // A comma follows each non-empty number except the item in the last position. When the
            // last contact has no number a trailing comma remains: numbers "1", "2", "" give
            // "1,2,". Empty numbers in the middle add nothing, so commas never double.
            for (int i = 0; i < count; i++) {
                String phoneNum = mContacts.get(i).phoneNum;
                if (!TextUtils.isEmpty(phoneNum)) {
                    buff.append(phoneNum);
                    if (i < count - 1) {
                        buff.append(",");
                    }
                }
            }
            mPhoneList = buff.toString();
            if (!TextUtils.isEmpty(mPhoneList)) {
                count = mPhoneList.length();
                // Removes that single trailing comma, turning "1,2," into "1,2".
                if (mPhoneList.substring(count - 1, count).equals(",")) {
                    mPhoneList = mPhoneList.substring(0, count - 1);
                }
                if (!TextUtils.isEmpty(mPhoneList)) {
                    updatedFromServer(mContacts);
                }
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        super.setIntentRedelivery(enabled);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        mContacts = null;
        mPhoneList = null;
        mUserMgr = null;
    }

    /**
     * 根据服务器匹配到的WZD的ID来更新数据列表
     *
     * @param contacts
     */
    private void updatedFromServer(List<ContactWzdUserItem> contacts) {
        // Read before the request, so the callback acts on the flag's value at send time even
        // after it is reset.
        final boolean bNotifyContacts = WEAContext.getInstance().readBoolean("SyncAndNotifyContacts");

        // The request is asynchronous, and onError does nothing, so a failed request leaves the
        // stored new-friend list unchanged.
        mUserMgr.syncWZDIdsWithPhones(mPhoneList, gCurrUserId, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                if (bNotifyContacts) {
                    WEAContext.getInstance().write("SyncAndNotifyContacts", false);
                }

                // A null reply or the literal "ok" means no matches and clears the stored new
                // contact friends. A List reply is parsed. Any other type is ignored.
                if (response != null && !(response instanceof String && response.toString().equals("ok"))) {
                    if (response instanceof List) {
                        List<ContactWzdUserItem> newContacts = new ArrayList<>();
                        // Each entry is a map with keys "phone", "wzd" and "nickName". Entries
                        // without a phone or wzd value are skipped.
                        List<Map<String, String>> items = ((List<Map<String, String>>) response);
                        int count = items.size();
                        int size = 0;
                        if (contacts != null) {
                            size = contacts.size();
                        }
                        for (int i = 0; i < count; i++) {
                            Map<String, String> map = items.get(i);
                            if (map != null) {
                                String phoneNum = map.get("phone");
                                String wzdId = map.get("wzd");
                                String nickName = map.get("nickName");
                                if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(wzdId)) {
                                    for (int j = 0; j < size; j++) {
                                        ContactWzdUserItem item = contacts.get(j);
                                        // Only contacts that have no wzdId yet can match. The
                                        // break stops at the first one, so if one number appears
                                        // on several contacts, a server entry fills only the first
                                        // contact still lacking an id.
                                        if (item != null && !TextUtils.isEmpty(item.phoneNum) && TextUtils.isEmpty(item.wzdId)
                                                && item.phoneNum.equals(phoneNum)) {
                                            //更新WZD的ID字段
                                            item.wzdId = wzdId;
                                            //检查是否为WZD用户好友
                                            byte friendStatus = WEAUserHelper.getInstance().isUserFriendByUserId(gCurrUserId, Long.valueOf(wzdId));
                                            //不是好友才主动添加
                                            if (friendStatus == 0) {
                                                if (TextUtils.isEmpty(nickName)) {
                                                    nickName = wzdId;
                                                }
                                                item.wzdName = nickName;
                                                // Inside this branch friendStatus is 0, so the
                                                // status is set to 1, which refreshDataList treats
                                                // as "to notify".
                                                item.setStatus(friendStatus == 0 ? (byte) 1 : (byte) 2);
                                                newContacts.add(item);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        //Refresh contacts list with new contacts
                        refreshDataList(newContacts, bNotifyContacts);
                    }
                } else {
                    UserMgrIntf userMgr = new UserMgrImpl();
                    userMgr.cleanNewContactFriendsOfUser();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Works as a full replace: the stored list is cleared first and then refilled. When
     * newContacts is empty the list stays cleared and no refresh event is posted.
     */
    private void refreshDataList(List<ContactWzdUserItem> newContacts, boolean bNotify) {
        //Clean the new contacts list
        UserMgrIntf userMgr = new UserMgrImpl();
        userMgr.cleanNewContactFriendsOfUser();

        //Add synced new friends into new contacts list
        if (newContacts != null && !newContacts.isEmpty()) {
            StringBuilder bd = new StringBuilder();
            for (ContactWzdUserItem item : newContacts) {
                if (item != null) {
                    ActNewContactFriendBean bean = ContactsUtils.genNewContactFriendFromContactItem(item, gCurrUserId);
                    userMgr.addNewContactFriendsOfUser(bean);

                    // Only status-1 beans are collected for notification, and only when the flag
                    // was set.
                    if (bNotify && bean.getStatus() == (byte) 1) {
                        bd.append(bean.getWzdId().longValue() + ",");
                    }
                }
            }

            if (bNotify) {
                String wzdList = bd.toString();
                // Strips the trailing comma, so "12,34," becomes "12,34". The length check rules
                // out a string that would be empty after trimming.
                if (!TextUtils.isEmpty(wzdList) && wzdList.length() > 1) {
                    //Remove the last comma
                    wzdList = wzdList.substring(0, wzdList.length() - 1);
                    userMgr.notifyWZDContacts(gCurrUserId, wzdList, null);
                }
            }
            //Refresh contacts list
            EventBus.getDefault().post(new WEANewContactFriendEvent(0, WEANewContactFriendEvent.REFRESH_LOCALLY));
        }
    }

}
