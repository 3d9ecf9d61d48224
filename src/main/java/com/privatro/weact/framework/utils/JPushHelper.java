package com.privatro.weact.framework.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.privatro.weact.bean.NotifyMsgBean;
import com.privatro.weact.common.notification.JPushTagAliasCallback;
import com.privatro.weact.database.WEANotifyMsgBeanDaoHelper;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.event.WEAOrderBusEvent;
import com.privatro.weact.user.event.WEANewContactFriendEvent;
import com.privatro.weact.user.event.WEANewGroupFriendEvent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Lazily created singleton. The class holds no state, so every caller shares one instance.
 */
public class JPushHelper {
    private static final String TAG = JPushHelper.class.getSimpleName();
    private static volatile JPushHelper instance = null;

    public static JPushHelper getInstance(){
        if (instance == null){
            synchronized (JPushHelper.class){
                if (instance == null){
                    instance = new JPushHelper();
                }
            }
        }
        return instance;
    }

    private JPushHelper(){
    }

    /**
     * userId is only written to the log and is not sent with the alias call.
     */
    public void clearUserAlias(Context context, long userId){
        Log.d(TAG, "clearUserAlias: userId:" + userId);
        JPushInterface.setAlias(context, "", new JPushTagAliasCallback(context,null,2) ) ;

    }

    /**
     * Builds "key:val" pairs joined by commas, e.g. {a=1, b=""} gives "a:1". Pairs with an empty
     * key or value are dropped. Pair order follows the map's iteration order, and an empty map
     * gives "".
     */
    public  String convertMapToKeyValString(final Map<String, String> kvMap) {
        StringBuilder sb = new StringBuilder();
        for (String key : kvMap.keySet()) {
            if (!TextUtils.isEmpty(key)){
                String val = kvMap.get(key);
                if (!TextUtils.isEmpty(val)){
                    sb.append(key)
                            .append(":")
                            .append(val)
                            .append(",");
                }
            }
        }
        // Removes the trailing comma left by the last appended pair.
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Does nothing for a null bean or a null push code. Codes not listed in the switch are
     * ignored.
     */
    public void handlePushNotification(final NotifyMsgBean msgBean){
        if (msgBean != null){
            if (msgBean.getPushCode() != null){
                String message = String.format("handlePushNotification: pushCode:%d, message received:%s ",
                        msgBean.getPushCode().intValue(),
                        msgBean.getPushMsg());
                Log.d(TAG, message + " updateUI:"+ msgBean.getUpdateUI());
                // Defaults apply when params or a key is missing: category 1, and ids 0.
                byte category = 1;
                long actId = 0;
                long userId = 0;
                Map<String, String > params = msgBean.getParamsMap();
                if (params != null){
                    if (params.containsKey("actId")){
                        String actIdStr = params.get("actId");
                        if (!TextUtils.isEmpty(actIdStr)){
                            // Throws NumberFormatException if the value is not a whole number, and
                            // the push is then not handled.
                            actId = Long.valueOf(actIdStr);
                        }
                    }
                    if (params.containsKey("userId")){
                        String userIdStr = params.get("userId");
                        if (!TextUtils.isEmpty(userIdStr)){
                            userId = Long.valueOf(userIdStr);
                        }
                    }
                    if (params.containsKey("category")){
                        String temp = params.get("category");
                        if (!TextUtils.isEmpty(temp)){
                            // byteValue() keeps only the low 8 bits, so "300" becomes 44.
                            category = Integer.valueOf(temp).byteValue();
                        }
                    }
                }
                // Checked for null above, so unboxing the code here cannot throw.
                switch (msgBean.getPushCode()) {
                    // Only this code stores the message, which is what checkNewActMsg later
                    // counts.
                    case 200101:
                        msgBean.setCategory(category);
                        WEANotifyMsgBeanDaoHelper.getInstance().addData(msgBean);
                        Log.d(TAG, "handlePushNotification: kActNewActivity");
                        EventBus.getDefault().post(new WEAActivityBusEvent(WEAActivityBusEvent.Method.NewActivityNF, category, actId, userId, msgBean.getPushMsg()));
                        break;
                    case 200104:
                        Log.d(TAG, "handlePushNotification: kActActivityCancelled");
                        break;
                    case 200105:
                        Log.d(TAG, "handlePushNotification: kActActivityUpdated");
                        EventBus.getDefault().post(new WEAActivityBusEvent(WEAActivityBusEvent.Method.UpdateActivityNF, category, actId, userId, msgBean.getPushMsg()));
                        break;
                    case 200103:
                        Log.d(TAG, "handlePushNotification: kActMemUpdated");
                        EventBus.getDefault().post(new WEAActivityBusEvent(WEAActivityBusEvent.Method.UpdateActMemberNF, category, actId, userId, msgBean.getPushMsg()));
                        break;
                    case 200203:
                        Log.d(TAG, "handlePushNotification: kActNewContactFrdFound");
                        EventBus.getDefault().post(new WEANewContactFriendEvent(0,WEANewContactFriendEvent.REFRESH_REMOTELY));
                        break;
                    case 200201:
                        Log.d(TAG, "handlePushNotification: kActFriendsUpdated");
                        EventBus.getDefault().post(new WEANewGroupFriendEvent(0,WEANewGroupFriendEvent.REFRESH_REMOTELY));
                        break;
                    case 200207:
                        Log.d(TAG, "handlePushNotification: kOrderTicketChecked");
                        EventBus.getDefault().post(new WEAOrderBusEvent(WEAOrderBusEvent.Method.TICKET_CHECKED,""));
                        break;
                    case 200001:
                        Log.d(TAG, "handlePushNotification: kActImgUpdated");
                        EventBus.getDefault().post(new  WEAActivityBusEvent(WEAActivityBusEvent.Method.UpdateActImgNF, category, actId, userId, msgBean.getPushMsg()));
                        break;
                }
            }

        }
    }


    /**
     * Index 0 holds category 1 and index 1 holds category 2. A count of 12 is reported as 9.
     */
    public int[] checkNewActMsg(){
        int[] ret = new int[2];
        // counts are capped at 9
        int r1 = WEANotifyMsgBeanDaoHelper.getInstance().hasNewMsg((byte) 1);
        ret[0] = r1>9?9:r1;
        int r2 = WEANotifyMsgBeanDaoHelper.getInstance().hasNewMsg((byte) 2);
        ret[1] = r2>9?9:r2;
        return ret;
    }
    public void removeNewMsgs(byte category){
        WEANotifyMsgBeanDaoHelper.getInstance().cleanNewMsgs(category);
    }


}
