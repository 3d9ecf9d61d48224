// Stand-in for RongCloud IMLib: no IM service here; connect answers with the given token, unread counts are 0, no conversations.
package io.rong.imlib;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongIMClient {
    private static RongIMClient sInstance;
    private static OnReceiveMessageListener sReceiveMessageListener;
    private ConnectionStatus mStatus = ConnectionStatus.DISCONNECTED;

    private RongIMClient() {
    }

    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new RongIMClient();
        }
    }

    /**
     * Null until init has run.
     */
    public static RongIMClient getInstance() {
        return sInstance;
    }

    /**
     * An empty token is refused as incorrect; any other token connects and is answered back.
     */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        RongIMClient client = sInstance;
        if (TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return client;
        }
        if (client != null) {
            client.mStatus = ConnectionStatus.CONNECTED;
        }
        if (callback != null) {
            // The library reaches the server and later passes the connected user's id to
            // onSuccess; this stub passes the token back at once, before connect returns.
            callback.onSuccess(token);
        }
        return client;
    }

    /**
     * The listener is stored, but in this stub no message ever arrives, so it is never called.
     */
    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveMessageListener = listener;
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return mStatus;
    }

    public void disconnect() {
        mStatus = ConnectionStatus.DISCONNECTED;
    }

    /**
     * With no IM service there are no conversations: the list is always empty.
     */
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        if (callback != null) {
            callback.onSuccess(new ArrayList<Conversation>());
        }
    }

    public int getUnreadCount(Conversation.ConversationType... types) {
        return 0;
    }

    public void getUnreadCount(Conversation.ConversationType[] types, ResultCallback<Integer> callback) {
        if (callback != null) {
            callback.onSuccess(0);
        }
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        if (callback != null) {
            callback.onSuccess(0);
        }
    }

    public enum ConnectionStatus {
        CONNECTED, DISCONNECTED
    }

    public enum ErrorCode {
        UNKNOWN("unknown error");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
