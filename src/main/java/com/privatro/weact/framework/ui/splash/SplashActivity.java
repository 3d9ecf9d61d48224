/*
 * Splash screen that picks the first screen after launch. onCreate sets up the MagicWindow SDK and
 * records whether the launch intent carries a data URI. It then runs loadingCache on a background
 * AsyncTask, kept up for at least 300 ms, and calls login on the main thread. Users who are not
 * authorized reach a guide or login page through a one-shot Timer. Authorized users start sync
 * services, get deep-link routes registered, and are routed by the incoming URI or by the YYB
 * check.
 */
package com.privatro.weact.framework.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.magicwindow.MLinkAPIFactory;
import cn.magicwindow.MWConfiguration;
import cn.magicwindow.MagicWindowSDK;
import cn.magicwindow.mlink.MLinkCallback;
import cn.magicwindow.mlink.MLinkIntentBuilder;
import cn.magicwindow.mlink.YYBCallback;

import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.BaseActivity;
import com.privatro.weact.common.network.NetworkType;
import com.privatro.weact.common.network.service.NetworkServiceFacade;
import com.privatro.weact.database.DatabaseHelper;
import com.privatro.weact.framework.utils.AppUpdateHelper;
import com.privatro.weact.functions.service.SyncPubActTypeService;
import com.privatro.weact.functions.service.UpdateRemovedListService;
import com.privatro.weact.functions.service.UpdateUserActOperListService;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import com.privatro.weact.functions.ui.activity.WEADetailFootprintActivity;
import com.privatro.weact.user.ui.activity.LoginActivity;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.ShrefUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private String mVersionName = "1.0";
    private boolean mbYYB = false;
    private Intent mIntent = null;

    private NetworkServiceFacade mNetworkServiceFacade;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_welcome_b);

        MWConfiguration config = new MWConfiguration(this);
        config.setDebugModel(true);
        MagicWindowSDK.initSDK(config);


        mHandler = new Handler();
        mIntent = getIntent();

        // mbYYB is true when there is no deep-link URI, and setupMaginWindowRouter reads it to
        // choose between router() and checkYYB().
        if (null == mIntent || null == mIntent.getData()) {
            mbYYB = true;
        } else {
            mbYYB = false;
        }

        // doInBackground does the network and database work off the main thread, and onPostExecute
        // calls login() back on the main thread.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... param) {
                long startTime = System.currentTimeMillis();

                int result = loadingCache();

                long loadingTime = System.currentTimeMillis() - startTime;

                // Keeps the splash up for at least 300 ms. If loading took 120 ms, diff is 180 and
                // the thread sleeps 180 ms before returning.
                if (loadingTime < 300) {
                    long diff = 300 - loadingTime;

                    if (diff > 0) {
                        try {
                            Thread.sleep(diff);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {

                // A result of 2 means no network. The toast is shown, but login() still runs, so
                // the app carries on offline.
                if (result == 2) {
                    MsgUtil.showToastLong(SplashActivity.this, "网络尚未连接！请检查网络设置");
                }
                login();
            }
        }.execute();


    }

    /**
     * Adds a default route to MainActivity and two keyed routes to the detail screens. login()
     * calls this before setupMaginWindowRouter so the routes exist when the URI is dispatched.
     */
    private void registerMW(final Context context){
        /**
         * WZD 针对魔窗连接的处理
         */
        MLinkAPIFactory.createAPI(context).registerDefault(new MLinkCallback() {
                    @Override
                    public void execute(Map paramMap, Uri paramUri, Context paramContext) {
                        MLinkIntentBuilder.buildIntent(paramMap, paramContext, MainActivity.class);
                    }
                });


        // Links keyed "wzd_detail" open WEADetailActActivity, with the link parameters built into
        // the intent.
        MLinkAPIFactory.createAPI(context).register("wzd_detail", new MLinkCallback() {
            @Override
            public void execute(Map paramMap, Uri paramUri, Context paramContext) {
                MLinkIntentBuilder.buildIntent(paramMap, paramContext, WEADetailActActivity.class);
            }
        });

        MLinkAPIFactory.createAPI(context).register("wzd_ft_detail", new MLinkCallback() {
            @Override
            public void execute(Map paramMap, Uri paramUri, Context paramContext) {
                MLinkIntentBuilder.buildIntent(paramMap, paramContext, WEADetailFootprintActivity.class);
            }
        });
    }

    private void setupMaginWindowRouter() {
        // With a data URI the SDK routes it and the splash closes. Without one, checkYYB decides:
        // failure goes to MainActivity, success just closes the splash.
        if (!mbYYB) {
            MLinkAPIFactory.createAPI(this).router(this, mIntent.getData());
            finish();
        } else {
            MLinkAPIFactory.createAPI(this).checkYYB(this, new YYBCallback() {
                @Override
                public void onFailed(Context paramContext) {
                    gotoHome();
                }

                @Override
                public void onSuccess() {
                    finish();
                }
            });
        }
    }

    private void gotoHome() {
        Intent i = new Intent();
        // The "bFromSplash" extra lets MainActivity know it was opened from this screen.
        i.putExtra("bFromSplash", true);
        i.setClass(SplashActivity.this, MainActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Return 1 if loading cache successfully; 2 if the network is not available;
     */
    private int loadingCache() {
        // 1. Check network availability
        mNetworkServiceFacade = NetworkServiceFacade.getInstance(this);

        // Runs on the AsyncTask thread. The type is only logged, and availability alone decides
        // the result.
        NetworkType type = mNetworkServiceFacade.getNetworkType();

        Log.d(TAG, "loadingCache: network type:" + type);
        // Returns early before the database is touched or the sync service is started.
        if (!mNetworkServiceFacade.isEnable()) {
            return 2;
        }

        /**
         * 2. Loading database
         */

        DatabaseHelper myDbHelper = new DatabaseHelper(this);

        try {
            // An IOException becomes an Error, which is unchecked, so it leaves doInBackground and
            // is not turned into a result code.
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }

        /**
         * 3. Check public activity type version
         */
        String version = WEAContext.getInstance().readString("versionPubTypes", "0");

        if (null != version) {
            version = "10000";
        }

        // The sync service receives the version string under the "version" extra.
        Intent svc1 = new Intent(this, SyncPubActTypeService.class);
        svc1.putExtra("version", version);
        startService(svc1);

        return 1;
    }

    private int nowVerCode;

    /**
     * Runs on the Timer thread from initLogin. It sets nowVerCode, which the timer task compares
     * with the stored version code.
     */
    private void checkVersion() {
        if (shrefUtil == null) {
            shrefUtil = new ShrefUtil(this, "userLoginInfo");
        }

        nowVerCode = AppUpdateHelper.getInstance().getVerCode(this);
    }

    private ShrefUtil shrefUtil;
    private Handler mHandler;

    private void login() {
        // Reads the "UserAuthorized" flag, which is false when it is missing, to choose between
        // the login flow and the routing flow.
        boolean isUserAuthorized = WEAContext.getInstance().getPreferences().getBoolean("UserAuthorized",
                false);

        if (!isUserAuthorized) {
            initLogin();
        } else {
            // Starts two background services for users who are already authorized, before the
            // deep-link routing runs.
            Intent svc2 = new Intent(this, UpdateRemovedListService.class);
            this.startService(svc2);

            Intent svc3 = new Intent(this, UpdateUserActOperListService.class);
            this.startService(svc3);

            registerMW(this);

            setupMaginWindowRouter();

            // Called straight after the router or YYB check starts, so the fade applies to the
            // switch to the next screen.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

    }

    /**
     * The task runs once, 100 ms later, on the Timer's own thread. For example, if the stored code
     * is 5 and the app code is 6, it writes 6 and opens the guide. If the stored code is 6, it
     * opens LoginActivity. A stored -1 is handled like an older version.
     */
    public void initLogin() {
        final Intent intent = new Intent();
        final Timer timer = new Timer();
        TimerTask tast = new TimerTask() {
            @Override
            public void run() {
                checkVersion();
                int versionCode = WEAContext.getInstance().readInt("version_code");
                Log.d(TAG, "run: versionCode:"+versionCode);
                // Both guide branches save the current code first, so the guide is shown once per
                // version code and later launches go to LoginActivity.
                if (versionCode == -1) {
                    WEAContext.getInstance().write("version_code", nowVerCode);
                    intent.setClass(SplashActivity.this, GuideNewPagesActivity.class);
                    startActivity(intent);
                } else if (versionCode < nowVerCode) {
                    // Show new function guide page;
                    WEAContext.getInstance().write("version_code", nowVerCode);
                    intent.setClass(SplashActivity.this, GuideNewPagesActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
                // The task does not repeat, so cancelling ends the Timer thread once the next
                // screen has been started.
                timer.cancel();
            }
        };
        timer.schedule(tast, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is told of each resume and pause, and these calls are kept in pairs.
        JPushInterface.onResume(this);

        // Sets "openPosterView" to true on every resume of the splash screen.
        WEAContext.getInstance().write("openPosterView", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
