// Stand-in for RongCloud IMKit: no IM service here; connect answers with the given token and the chat screens are not opened.
package io.rong.imkit;

import android.content.Context;
import android.util.Log;

import io.rong.imlib.RongIMClient;

public class RongIM {
    private static final String TAG = "RongIM";
    private static RongIM sInstance;

    private RongIM() {
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new RongIM();
        }
        RongIMClient.init(context);
    }

    /**
     * Null until init has run.
     */
    public static RongIM getInstance() {
        return sInstance;
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, callback);
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public RongIMClient.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    /**
     * The library opens a conversation screen here; this stub only logs, and so do startGroupChat
     * and startConversationList below.
     */
    public void startPrivateChat(Context context, String targetUserId, String title) {
        Log.d(TAG, "startPrivateChat: no chat service here, target:" + targetUserId + " title:" + title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        Log.d(TAG, "startGroupChat: no chat service here, group:" + targetGroupId + " title:" + title);
    }

    public void startConversationList(Context context) {
        Log.d(TAG, "startConversationList: no chat service here");
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    /**
     * receivePush is ignored here, unlike the library, where it chooses whether pushes keep coming
     * after the disconnect.
     */
    public void disconnect(boolean receivePush) {
        RongIMClient.getInstance().disconnect();
    }
}
