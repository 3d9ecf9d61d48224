/*
 * Runs on the IntentService worker thread. Only when the intent's logined extra is true does it
 * have AppUpdateHelper fetch the latest released version; otherwise it just logs.
 */
package com.privatro.weact.framework.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.privatro.weact.framework.utils.AppUpdateHelper;

/**
 * 登录后向服务器取最新发布的版本信息 (下载地址, 更新说明, 是否开启广告), 由AppUpdateHelper存入本地.
 */

public class CheckVersionIntentService extends IntentService {

    private static final String TAG = CheckVersionIntentService.class.getSimpleName();

    public CheckVersionIntentService() {
        super("CheckVersionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without the extra counts as not logged in.
        boolean bLogined = intent.getBooleanExtra("logined", false);
        Log.d(TAG, "onHandleIntent: logined:" + bLogined);
        if (bLogined) {
            AppUpdateHelper.getInstance().getMyAppLastReleasedVersionFromSvr(false, null);
        }
    }
}
