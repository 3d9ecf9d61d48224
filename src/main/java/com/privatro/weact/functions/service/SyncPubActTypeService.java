/*
 * Syncs every public activity type from the server into local storage, for the version string
 * passed in the "version" extra. IntentService runs onHandleIntent on its own worker thread, so
 * the manager call is made off the UI thread. The outcome is only logged.
 */
package com.privatro.weact.functions.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.error.VolleyError;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;

/**
 * 按启动页传入的版本号, 从服务器同步所有公开活动类型到本地.
 */

public class SyncPubActTypeService extends IntentService {

    private static final String TAG = SyncPubActTypeService.class.getSimpleName();

    public SyncPubActTypeService() {
        super("SyncPubActTypeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra gives null, which is passed on to the manager as it is.
        String version = intent.getStringExtra("version");
        Log.d(TAG, "onHandleIntent: version:" + version);

        ActivityMgrIntf actMgr = new ActivityMgrImpl();
        // Both callbacks only log: nothing is retried, stored here or reported back to whoever
        // started the service.
        actMgr.syncAllPubActTypes(version, null, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                Log.d(TAG, "onFinish: pub act types synchronized");
            }

            @Override
            public void onError(VolleyError error) {
                Log.d(TAG, "syncAllPubActTypes onError: " + error.getMessage());
            }
        });
    }
}
