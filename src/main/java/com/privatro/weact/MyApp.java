/*
 * Sets up process-wide services when the app starts: MultiDex is installed in attachBaseContext
 * before anything else runs, then onCreate turns on session tracking, saves the application
 * context, runs init and finally starts Crashlytics. init brings up the WEAContext preference
 * store, the Volley helper, the image loader, Dexter and the WeChat API in every process. RongIM
 * and JPush start only in the main process or the "io.rong.push" process, and the RongCloud event
 * hook and exception handler only in the main process. The static getContext and mWxApi give the
 * rest of the app the application context and WeChat API once onCreate has run.
 */
package com.privatro.weact;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.magicwindow.Session;

import com.privatro.weact.common.im.RongCloudEvent;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.utils.FrameworkUtil;
import com.crashlytics.android.Crashlytics;
import com.karumi.dexter.Dexter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.fabric.sdk.android.Fabric;
import io.rong.imkit.RongIM;
import io.rong.imlib.ipc.RongExceptionHandler;

public class MyApp extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Session.setAutoSession(this);
        // getContext returns null until this assignment has run.
        mContext = getApplicationContext();
        init();

        Fabric.with(this, new Crashlytics());
    }

    public static Context getContext() {
        return mContext;
    }

    public static IWXAPI mWxApi;

    private static final String TAG = MyApp.class.getSimpleName();
    private static Context mContext;

    private void init() {
        // This must run before the AppId write near the end of init, which goes through
        // WEAContext.getInstance and needs the preferences that init sets up.
        WEAContext.init(this);
        WEAVolleyHelper.getInstance();
        initImageLoader();

        Dexter.initialize(this);

        registerToWx();

        // Android creates the Application in every process of the app. A process named like the
        // package is the main process, and "io.rong.push" is RongCloud's push process. Any other
        // process skips IM and push setup.
        if (getApplicationInfo().packageName.equals(FrameworkUtil.getCurProcessName(getApplicationContext()))
                || "io.rong.push".equals(FrameworkUtil.getCurProcessName(getApplicationContext()))
                ) {

            // RongCloud IM setup

            Log.d(TAG, "init: RongIM");
            RongIM.init(this);

            // The RongCloud event hook and the default uncaught-exception handler are installed in
            // the main process only, not in the push process.
            if (getApplicationInfo().packageName.equals(FrameworkUtil.getCurProcessName(getApplicationContext()))) {
                RongCloudEvent.init(this);
                Thread.setDefaultUncaughtExceptionHandler( new RongExceptionHandler(this));
            }

            Log.d(TAG, "init: JPush");
            JPushInterface.setDebugMode(false);
            JPushInterface.init(this);

            // AppId is the decimal text of the package name's String.hashCode, so it stays the
            // same for a given package name and can be negative.
            String appId = String.valueOf(getApplicationInfo().packageName.hashCode());

            if (!TextUtils.isEmpty(appId)) {
                WEAContext.getInstance().write("AppId", appId);
            }
        }

    }

    public void initImageLoader() {

        // Both an empty URI and a failed load show empty_photo, and loaded images are kept in the
        // memory and disc caches.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo).showImageOnFail(R.drawable.empty_photo)
                .cacheInMemory(true).cacheOnDisc(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(options)
                .discCacheSize(30 * 1024 * 1024)
                .discCacheFileCount(100)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files are loadable
        // by everything onCreate touches.
        MultiDex.install(this);
    }

    private void registerToWx(){
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);

        // If the factory returns null, registration is skipped and mWxApi stays null for callers.
        if (mWxApi != null) {
            mWxApi.registerApp("YOUR_WX_APP_ID");
        }
    }

}
