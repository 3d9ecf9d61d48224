package com.privatro.weact.common.im;

import android.content.Context;

import com.privatro.weact.functions.event.WEAIMEvent;

import org.greenrobot.eventbus.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * RongCloud event listeners, set once in the main process by MyApp. Each received message posts a
 * WEAIMEvent, on which MainActivity refreshes the chat tab's unread badge.
 */
public class RongCloudEvent implements RongIMClient.OnReceiveMessageListener {

    private static volatile RongCloudEvent mRongCloudInstance;

    private RongCloudEvent() {
    }

    public static void init(Context context) {
        if (mRongCloudInstance == null) {
            synchronized (RongCloudEvent.class) {
                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent();
                }
            }
        }
        RongIM.setOnReceiveMessageListener(mRongCloudInstance);
    }

    @Override
    public boolean onReceived(Message message, int left) {
        EventBus.getDefault().post(new WEAIMEvent());
        return false;
    }
}
