/*
 * Turns JPush broadcasts into app actions. A received custom message or notification becomes a
 * NotifyMsgBean, filled from different bundle keys for each kind, and goes to JPushHelper. A
 * tapped notification starts MainActivity with category and actId taken from the push's JSON
 * extras. parseExtras runs first for every broadcast, so both branches read the same string map;
 * any other action is only logged.
 */
package com.privatro.weact.common.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.privatro.weact.MainActivity;
import com.privatro.weact.bean.NotifyMsgBean;
import com.privatro.weact.framework.utils.JPushHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 接收JPush推送: 收到的消息或通知转为NotifyMsgBean交给JPushHelper处理, 点击通知打开MainActivity (category, actId).
 * 推送的附加字段(JSON)中 pushCode 为消息码, 其余如 actId, userId, category 为参数.
 */
public class JPushMsgReceiver extends BroadcastReceiver {

    private static final String TAG = JPushMsgReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Broadcasts without extras are ignored, because every field read below comes from the
        // bundle.
        if (bundle == null) {
            return;
        }
        String action = intent.getAction();
        // The map is never null, so the get calls below still return null instead of failing when
        // the extras JSON is absent.
        Map<String, String> extras = parseExtras(bundle.getString(JPushInterface.EXTRA_EXTRA));
        Log.d(TAG, "onReceive: action:" + action + " extras:" + extras);

        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
                || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            NotifyMsgBean msgBean = new NotifyMsgBean();
            String pushCode = extras.get("pushCode");
            // Without a pushCode, the bean's code is left unset.
            if (!TextUtils.isEmpty(pushCode)) {
                msgBean.setPushCode(Integer.valueOf(pushCode));
            }
            // Custom messages and notifications keep their id, title and text under different
            // JPush keys.
            if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
                msgBean.setNotificationId(bundle.getString(JPushInterface.EXTRA_MSG_ID));
                msgBean.setPushMsgTitle(bundle.getString(JPushInterface.EXTRA_TITLE));
                msgBean.setPushMsg(bundle.getString(JPushInterface.EXTRA_MESSAGE));
            } else {
                // A notification id is an int, so it is turned into a string to share the field
                // used for message ids.
                msgBean.setNotificationId("" + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
                msgBean.setPushMsgTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                msgBean.setPushMsg(bundle.getString(JPushInterface.EXTRA_ALERT));
            }
            // All extras, pushCode included, are stored as one key/value string for later
            // handling.
            msgBean.setOperParam(JPushHelper.getInstance().convertMapToKeyValString(extras));
            msgBean.setRecTime(new Date());
            // Every new record starts with status 0.
            msgBean.setStatus((byte) 0);
            JPushHelper.getInstance().handlePushNotification(msgBean);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            Intent i = new Intent(context, MainActivity.class);
            // category defaults to 1 when absent or empty; for example, extras {"category":"3"}
            // puts 3.
            i.putExtra("category", TextUtils.isEmpty(extras.get("category")) ? 1 : Integer.valueOf(extras.get("category")));
            // actId defaults to 0 and is put as a long, so the reader must use getLongExtra.
            i.putExtra("actId", TextUtils.isEmpty(extras.get("actId")) ? 0 : Long.valueOf(extras.get("actId")));
            // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TOP
            // clears any activities above an existing MainActivity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }

    private Map<String, String> parseExtras(String json) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns every value, numbers included, into a string; for example,
                    // {"actId":12} maps to "12".
                    map.put(key, obj.optString(key));
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged. The JSONObject constructor fails before any key
                // is added, so the map comes back empty.
                Log.e(TAG, "parseExtras: " + e.getMessage());
            }
        }
        return map;
    }
}
