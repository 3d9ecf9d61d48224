/*
 * Receives the result of a JPush alias or tag request. Success and unknown codes are only logged,
 * while code 6002 (timeout) schedules a retry through the supplied Handler one minute later, but
 * only when the device is connected. The type given at construction decides whether the alias or
 * the tag set is sent back for the retry.
 */
package com.privatro.weact.common.notification;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.TagAliasCallback;

import com.privatro.weact.framework.utils.JPushUtil;

import java.util.Set;

public class JPushTagAliasCallback implements TagAliasCallback {

    private final static String TAG = JPushTagAliasCallback.class.getSimpleName();

    private Context mContext;
    private Handler myHandler;
    private int mType; // 1-SET_ALIAS 2-SET_TAGS

    public JPushTagAliasCallback(Context context, Handler handler, int type) {
        mContext = context;
        myHandler = handler;
        mType = type;
    }

    @Override
    public void gotResult(int code, String alias, Set<String> tags) {
        String logs ;

        switch (code) {
            case 0:
                logs = ((mType == 1) ?"Set alias success":"Set tag success");
                Log.d(TAG, "gotResult: "+logs+" alias:"+alias+" type:"+mType);
                break;

            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.i(TAG, logs+" type:"+mType);
                // 延迟 60 秒后通过 Handler 重新设置别名或标签
                if (JPushUtil.isConnected(mContext)) {
                    // With a null Handler a timeout is only logged and nothing is retried.
                    if ( myHandler != null ) {
                        if ( mType == 1 ) {
                            // The retry message carries the alias as obj under what 36865, and
                            // 1000*60 gives a 60000 ms delay. The Handler's owner must recognise
                            // that value to repeat the call.
                            myHandler.sendMessageDelayed(myHandler.obtainMessage(36865, alias), 1000*60);
                        } else if ( mType == 2) {
                            // Tags travel as the Set in obj under what 36866.
                            myHandler.sendMessageDelayed(myHandler.obtainMessage(36866, tags), 1000*60);
                        } else {
                            Log.e(TAG, "gotResult: invalid type:"+mType);
                        }
                    }
                } else {
                    Log.i(TAG, "No network");
                }
                break;

            // Any code other than 0 and 6002 is logged at error level and never retried.
            default:
                logs = "Failed with errorCode = " + code;
                Log.e(TAG, logs);
        }
    }
}
