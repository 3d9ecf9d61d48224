/*
 * Settings screen fragment that opens the account, message reminder, calendar reminder and privacy
 * settings activities, and logs the user out. The view is built once in onCreateView and kept,
 * while a private worker thread loads the current user record and later runs the file cleanup
 * after logout. Logout starts from the confirmed logout row or from a logout WEAUserUpdatedEvent.
 * It shows a progress dialog, disconnects IM, starts two upload services and calls
 * userMgr.loginOut. Either callback then wipes stored context and the database and returns to
 * SplashActivity. EventBus registration happens in onCreateView and is undone in onDestroyView.
 */
package com.privatro.weact.functions.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.database.WEADBManager;
import com.privatro.weact.framework.ui.splash.SplashActivity;
import com.privatro.weact.framework.utils.JPushHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.service.UpdateRemovedListService;
import com.privatro.weact.functions.service.UpdateUserActOperListService;
import com.privatro.weact.functions.ui.activity.WEAConfigActivity;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.event.WEAUserUpdatedEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.user.qrcode.encoding.QrCodeImgHelper;
import com.privatro.weact.user.ui.activity.CalendarReminderSettingActivity;
import com.privatro.weact.user.ui.activity.MyPrivacySettingActivity;
import com.privatro.weact.user.ui.activity.NewMsgReminderSettingActivity;
import com.privatro.weact.user.ui.activity.PersonalInfoMgmtActivity;
import com.privatro.weact.utils.FrameworkUtil;

import io.rong.imkit.RongIM;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConfigureFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the log tag, as the worker thread name and as the tag whose Volley requests are
     * cancelled in onPause.
     */
    private static final String TAG = ConfigureFragment.class.getSimpleName();

    /**
     * Kept across view re-creation: initView inflates only while this is null and otherwise reuses
     * it after detaching it from its old parent.
     */
    protected View mFrgmtView;
    private RequestQueue mVolleyQueue = null;
    private SimpleImageLoader mImageLoader;
    private TextView mLoginTypeTV;
    private ProgressDialog mProgress;
    /**
     * Created lazily in onCreateView and quit in onDestroy; mWorkHandler is then nulled so later
     * posts are skipped.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**
     * Written on the worker thread by initData, so it can still be null while the UI thread runs
     * assignData.
     */
    private ActUserBean mUserBean;
    private boolean mbLastVerUpdated;

    private WEAConfigActivity thisActivity;
    private long mUserId;
    /**
     * Captured once in onCreate, whereas mUserId is re-read from the context on every initData
     * call.
     */
    private long gCurrUserId;
    private String mNickName;
    private String mMobileNum;
    private String mPvImageUrl;
    private boolean bRefreshPvImage;
    private boolean bCheckingNewVersion;
    private boolean mbWithBuildNO;
    private UserMgrIntf userMgr;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the host is a WEAConfigActivity; any other host throws
        // ClassCastException here.
        thisActivity = (WEAConfigActivity)getActivity();
        userMgr = new UserMgrImpl();
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        bRefreshPvImage = false;
        mbWithBuildNO = false;
        mbLastVerUpdated = false;
        bCheckingNewVersion = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // Without a container there is nowhere to attach the view, so the worker thread, data
        // loading and EventBus registration below are all skipped.
        if (container == null) {
            return null;
        }

        // The guard makes a re-created view reuse the running thread instead of starting a second
        // one.
        if (mWorkThread == null) {
            mWorkThread = new HandlerThread(TAG);
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }

        // initView must run before assignData because assignData reads mLoginTypeTV, and initData
        // must run first so that mMobileNum is set.
        initNetworkQueue();
        initData();
        initView(inflater, container);
        EventBus.getDefault().register(this);
        assignData(false);
        return mFrgmtView;
    }

    public void initData() {
        mUserId = WEAContext.getInstance().getCurrentUserId();
        mNickName = WEAContext.getInstance().getCurrNickName();
        mMobileNum = WEAContext.getInstance().getCurrUserMobile();
        // Null after onDestroy, in which case the user record is not loaded.
        if (mWorkHandler != null)
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The numeric id becomes a string by concatenation, for example 42 becomes
                    // "42".
                    mUserBean = userMgr.findByUserId(gCurrUserId + "", true, null);
                }
            });
    }

    public void initView(LayoutInflater inflater, ViewGroup container) {
        Log.d(TAG, "initContentView: ");
        // Inflation and the click wiring of the five rows happen only on the first view creation.
        if (mFrgmtView == null) {
            Log.d(TAG, "onCreateView: mFrgmtView is null");
            mFrgmtView = inflater.inflate(R.layout.fragment_config, container, false);
            mLoginTypeTV = (TextView) mFrgmtView.findViewById(R.id.user_login_type_tv);
            RelativeLayout accountRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.account_mgmt_row);
            accountRlyt.setOnClickListener(this);
            RelativeLayout accountRlyt1 = (RelativeLayout) mFrgmtView.findViewById(R.id.msg_reminder_row);
            accountRlyt1.setOnClickListener(this);
            RelativeLayout accountRlyt2 = (RelativeLayout) mFrgmtView.findViewById(R.id.calendar_reminder_row);
            accountRlyt2.setOnClickListener(this);
            RelativeLayout accountRlyt3 = (RelativeLayout) mFrgmtView.findViewById(R.id.private_config_row);
            accountRlyt3.setOnClickListener(this);
            RelativeLayout accountRlyt4 = (RelativeLayout) mFrgmtView.findViewById(R.id.logout_row);
            accountRlyt4.setOnClickListener(this);
        }

        // A reused view may still belong to the previous container, and returning a view that
        // already has a parent makes the framework throw IllegalStateException when it adds it.
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }

    private void initNetworkQueue() {
        // The queue and loader come from the shared helper singleton and are fetched only while
        // either one is still null.
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    private void assignData(boolean bRefreshPvImg) {
        boolean bBindingMP = false;
        if (mLoginTypeTV != null) {
            // For a Weixin login the hint is shown: hint2 when the stored mobile is not a Weixin
            // mobile, hint1 when it is. Any other login type hides the hint.
            if (WEAUserHelper.getInstance().isLoginOnWeixin()) {
                if (mLoginTypeTV.getVisibility() != View.VISIBLE)
                    mLoginTypeTV.setVisibility(View.VISIBLE);
                if (!WEAUserHelper.getInstance().isWeixinMobile(mMobileNum))
                    bBindingMP = true;
                if (bBindingMP)
                    mLoginTypeTV.setText(R.string.weixin_login_type_hint2);
                else
                    mLoginTypeTV.setText(R.string.weixin_login_type_hint1);
            } else {
                mLoginTypeTV.setVisibility(View.GONE);
            }
        }

        // The thumbnail name is derived from gCurrUserId, but the path segment uses mUserId.
        String portraitThumbNail = WEAUserHelper.getInstance().genUserPortraitImgName(gCurrUserId, true);

        mPvImageUrl = "http://file.app-server.example:8000/img/user/" + mUserId + "/" + portraitThumbNail;
    }

    private void logoutAction() {
        // The dialog is dismissed through stopProgress in both the success and the error callback.
        showProgress();
        if (RongIM.getInstance() != null)
            RongIM.getInstance().disconnect();
        // Both services are started before the server call, so they run whatever its outcome.
        Intent intentSvc1 = new Intent(thisActivity, UpdateRemovedListService.class);
        thisActivity.startService(intentSvc1);
        Intent intentSvc2 = new Intent(thisActivity, UpdateUserActOperListService.class); // 上传用户活动操作
        thisActivity.startService(intentSvc2);
        // Read before clearContextForLogingOut wipes the context, and captured by both callbacks
        // for clearing the push alias.
        long userId = WEAContext.getInstance().readLong("CurrUserId");
        Log.d(TAG, "logoutAction: userId:" + userId);
        userMgr.loginOut(userId, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                // Stored keys and the database are wiped before the splash screen opens, so it
                // starts with no session.
                clearContextForLogingOut();
                stopProgress();
                // If onDestroy has already nulled the handler, the file cleanup and the move to
                // the login screen are both skipped.
                if(mWorkHandler != null)
                    mWorkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JPushHelper.getInstance().clearUserAlias(getActivity(), userId);
                            FrameworkUtil.eraseAppLocalImageFiles();
                            // delete the locally cached QR code image
                            QrCodeImgHelper.getInstance().removeQrCodeImage();
                            // Starting an activity has to happen on the UI thread, so only the
                            // navigation is sent back there.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    enterLogin();
                                }
                            });
                        }
                    });
            }

            @Override
            public void onError(VolleyError error) {
                // The error path does its cleanup inline on the callback thread, does not erase
                // local image files, and finishes the host activity after enterLogin.
                clearContextForLogingOut();
                stopProgress();
                JPushHelper.getInstance().clearUserAlias(getActivity(), userId);
                QrCodeImgHelper.getInstance().removeQrCodeImage();
                enterLogin();
                thisActivity.finish();
            }
        });
    }
    /**
     * The keys listed are removed, then the whole context is cleared. UserAuthorized is written as
     * false after clearAll so the flag survives, and the database is emptied last.
     */
    private void clearContextForLogingOut() {
        WEAActivityHelper.getInstance().removeAllDataSyncTags();
        WEAContext.getInstance().removeKey("WeaUUID");
        WEAContext.getInstance().removeKey("SessionId");
        WEAContext.getInstance().removeKey("actLikesList");
        WEAContext.getInstance().removeKey("appLoginType");
        WEAContext.getInstance().removeKey("openAppTM");
        WEAContext.getInstance().removeKey("tabPubJoined");
        WEAContext.getInstance().removeKey("versionPubTypes");
        WEAContext.getInstance().removeKey("userCurrAppVer");
        WEAContext.getInstance().removeKey("drawLotsDigit");
        WEAContext.getInstance().clearAll();
        WEAContext.getInstance().write("UserAuthorized", false);
        WEADBManager.getInstance().clearDbAll();
    }

    /**
     * Opens SplashActivity and finishes the hosting activity, so Back does not return to the
     * settings screen.
     */
    private void enterLogin() {

        Intent intent = new Intent();
        intent.setClass(getActivity(), SplashActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    private void showProgress() {
        // The dialog has an empty title; the reference is kept for stopProgress.
        mProgress = ProgressDialog.show(getActivity(), "", "处理中...");
    }

    private void stopProgress() {
        // Posted to the UI thread because stopProgress is called from the network callbacks.
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Four rows each open a settings activity; the logout row asks for confirmation first.
        switch (v.getId()) {
            case R.id.account_mgmt_row:
                Intent intent = new Intent();
                intent.setClass(thisActivity, PersonalInfoMgmtActivity.class);
                startActivity(intent);
                break;
            case R.id.msg_reminder_row:
                intent = new Intent();
                intent.setClass(thisActivity, NewMsgReminderSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.calendar_reminder_row:
                intent = new Intent();
                intent.setClass(thisActivity, CalendarReminderSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.private_config_row:
                intent = new Intent();
                intent.setClass(thisActivity, MyPrivacySettingActivity.class);
                startActivity(intent);
                break;
            case R.id.logout_row:
                // The dialog can be dismissed with Back. Only the positive button runs
                // logoutAction, and both buttons close it first.
                AlertDialog.Builder alterDialog = new AlertDialog.Builder(getActivity());
                alterDialog.setMessage("确定退出应用？");
                alterDialog.setCancelable(true);
                alterDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        logoutAction();
                    }
                });
                alterDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alterDialog.show();
                break;
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only requests tagged with TAG are cancelled; other requests on the shared queue keep
        // running.
        if(mVolleyQueue != null)
            mVolleyQueue.cancelAll(TAG);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {

        // HandlerThread.quit drops any runnables still queued, for example a pending post-logout
        // cleanup.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Uses EventBus's default thread mode, so it runs on the posting thread. A logout event starts
     * the same logout flow as the confirmed row, but without the dialog.
     */
    @Subscribe
    public void OnWEAUserUpdatedEvent(WEAUserUpdatedEvent event) {
        if (event != null) {
            Log.d(TAG, "OnWEAUserUpdatedEvent: type:" + event.getType());
            if (event.isLogout()) {
                logoutAction();
            }
        }
    }
}
