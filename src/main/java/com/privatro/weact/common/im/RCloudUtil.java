/*
 * Builds RongCloud ids from app ids by adding a fixed prefix, then uses them to open an activity's
 * group chat and to read that group's unread count. The lazily created singleton holds no state,
 * and both id builders are static, so they work without it.
 */
package com.privatro.weact.common.im;

import android.content.Context;

import com.android.volley.error.VolleyError;
import com.privatro.weact.common.network.WEACallbackListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Maps the app's ids to RongCloud ids and opens chats. A user is "act" + userId, as in
 * WEAUserHelper.genUserInfoFromUserBean; the chat group of an activity is "group" + actId.
 */
public class RCloudUtil {
    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a half-built
     * object.
     */
    private static volatile RCloudUtil instance = null;

    public static RCloudUtil getInstance() {
        if (instance == null) {
            synchronized (RCloudUtil.class) {
                if (instance == null) {
                    instance = new RCloudUtil();
                }
            }
        }
        return instance;
    }

    private RCloudUtil() {
    }

    /**
     * Example: userId 7 gives "act7".
     */
    public static String makeRCUserIdWithUserId(long userId) {
        return "act" + userId;
    }

    /**
     * Example: actId 42 gives "group42", the id of that activity's group conversation.
     */
    public static String makeRCGroupIdWithActID(long actId) {
        return "group" + actId;
    }

    public void openGroupChatView(Context context, long actId, String title) {
        // When RongIM is not set up, nothing opens and the caller is not told.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startGroupChat(context, makeRCGroupIdWithActID(actId), title);
        }
    }

    /**
     * Gives the unread count of the activity's chat group to onFinish as an Integer.
     */
    public void getUnReadMsgNumOfAct(long actId, final WEACallbackListener callbackListener) {
        // Returns without calling the listener, so a caller waiting for onFinish or onError gets
        // neither.
        if (RongIMClient.getInstance() == null) {
            return;
        }
        // The count comes back through the callback, not as a return value; actId 42 queries the
        // GROUP conversation "group42".
        RongIMClient.getInstance().getUnreadCount(Conversation.ConversationType.GROUP,
                makeRCGroupIdWithActID(actId), new RongIMClient.ResultCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer count) {
                        // A null listener is allowed: the result is then dropped.
                        if (callbackListener != null) {
                            callbackListener.onFinish(count);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (callbackListener != null) {
                            // The RongCloud error is wrapped in a VolleyError with its message, so
                            // the same onError serves both backend and IM failures.
                            callbackListener.onError(new VolleyError(errorCode.getMessage()));
                        }
                    }
                });
    }
}
