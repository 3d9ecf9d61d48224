/*
 * Backs the settings tab of the main activity. It shows the current user's nickname, id, portrait
 * and QR code, sends taps on the settings rows to their screens, checks the server for a newer
 * release and runs logout. Display data comes from the shared app context, while a background
 * handler thread loads the user record and does the slower logout cleanup. Images go through the
 * shared Volley loader and a QR helper. Portrait changes are deferred: an EventBus event sets a
 * flag that onResume consumes, and the event subscription lasts from onCreateView to
 * onDestroyView.
 */
package com.privatro.weact.framework.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.RetCode;
import com.privatro.weact.common.network.BaseAsyncTask;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.view.MainTopActionBar;
import com.privatro.weact.common.weixin.RecommendAppActivity;
import com.privatro.weact.database.WEADBManager;
import com.privatro.weact.framework.ui.activity.WEAAboutUS;
import com.privatro.weact.framework.ui.activity.WEAProductHelpActivity;
import com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity;
import com.privatro.weact.framework.ui.splash.SplashActivity;
import com.privatro.weact.framework.utils.AppUpdateHelper;
import com.privatro.weact.framework.utils.JPushHelper;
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
import com.privatro.weact.utils.MsgUtil;
import com.readystatesoftware.viewbadger.BadgeView;

import io.rong.imkit.RongIM;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One click listener serves every settings row, the portrait and the QR thumbnail, and onClick
 * dispatches on the view id.
 */
public class ConfigureFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = ConfigureFragment.class.getSimpleName();

    /**
     * Captured once in onCreate and used for the portrait file name, the user record lookup and
     * the QR code text; mUserId is re-read in initData for display and the URL path.
     */
    private long gCurrUserId; //当前用户ID
    /**
     * Lets only one version request be pending at a time; both callback branches reset it, so
     * every later onStart can check again.
     */
    private boolean bCheckingNewVersion;

	protected View mFrgmtView;
	private MainActivity thisActivity;
	private MainTopActionBar mTopActionBar;
    private RequestQueue mVolleyQueue;
    private SimpleImageLoader mImageLoader;
    private Handler mWorkHandler; //异步处理（本地和网络）
    private HandlerThread mWorkThread;
    private String mPvImageUrl;
    private long mUserId;
    private String mNickName;
    private ActUserBean mUserBean;
    private String mCurrAppVersion;
    /**
     * Latest released version name from the server, set only after a successful check; it is
     * passed to the about screen when non-empty.
     */
    private String mLastAppVersion;

    /**
     * Set by the REFRESH_PV_IMAGE event and consumed in onResume, so the portrait reload runs on
     * the next resume rather than when the event arrives.
     */
    private boolean bRefreshPvImage;
    /**
     * Passed to the version-name helper to choose the build-number form; it is set to false in
     * onCreate and not changed here.
     */
    private boolean mbWithBuildNO;
    /**
     * Set when the server reports a version newer than the installed one.
     */
    private boolean mbLastVerUpdated;

    /* ui */
    private TextView mTitle;
    private TextView mDetail;
    private TextView mAboutVersionHintTV;
    private BadgeView mAboutTitleBadgeV;
    private NetworkImageView mPortraitImgView; //头像
    private PopupWindow mPopWindow;
    private ImageView mQrCodeBigShowImgView;
    private NetworkImageView mQrCodeImgView;
    /**
     * Created by showProgress when logout starts and cancelled by stopProgress through the UI
     * thread.
     */
    private ProgressDialog mProgress;

    private UserMgrIntf userMgr;
	
 
    @Override  
    public void onAttach(Context context) {  
        super.onAttach(context);
    } 
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast ties this fragment to MainActivity, whose action bar and runOnUiThread are used
        // below.
        thisActivity = (MainActivity)getActivity();
        userMgr = new UserMgrImpl();
		
    	gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        // Flags start cleared, so a new instance has no pending portrait refresh and no version
        // check running.
        bRefreshPvImage = false;
        mbWithBuildNO = false;
        mbLastVerUpdated = false;
        bCheckingNewVersion = false;
    } 
	 
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// The action bar comes from the activity, so this tab sets its own title and turns off the
    	// add and search buttons whenever it is shown.
    	mTopActionBar = thisActivity.getTopActionBar();
    	if(mTopActionBar != null){
			mTopActionBar.setText(thisActivity, R.string.configuration_title);
			mTopActionBar.hidePubArea(false);
			mTopActionBar.showHideAddBtn(false);
			mTopActionBar.showHideSearchBtn(false);
    	}		
    }
         
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
        Log.d(TAG, "onCreateView: ");
    	// A null container builds no view, and the worker thread, event registration and data load
    	// are skipped as well.
    	if(container == null){
            return null;
    	}

        // One background looper per fragment serves the user lookup and logout cleanup. It is
        // quit only in onDestroy.
        if (mWorkThread == null) {
            mWorkThread = new HandlerThread(TAG);
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }

        // Order matters: the image loader must exist and initView must have bound the widgets
        // before assignData writes to them.
        initNetworkQueue();
        initData();
        initView(inflater, container);

        // EventBus rejects a second registration of the same subscriber, so this call must pair
        // with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

         //刷新数据
         assignData(false);
		
    	return mFrgmtView;
    }

    /**
     * Snapshots id, nickname and installed version name on the calling thread, then loads the full
     * user record on the worker looper; mUserBean stays null until that runs, so an early portrait
     * tap reports no picture.
     */
    public void initData(){
        mUserId = WEAContext.getInstance().getCurrentUserId();
        mNickName = WEAContext.getInstance().getCurrNickName();
        mCurrAppVersion = AppUpdateHelper.getInstance().getVerName(thisActivity, false);

        if (mWorkHandler != null)
        {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    // The lookup key is the id as a decimal string, for example user 42 becomes
                    // "42".
                    mUserBean = userMgr.findByUserId("" + gCurrUserId, true, null);
                }
            });
        }
    }

    public void initView(LayoutInflater inflater, ViewGroup container){
        Log.d(TAG, "initContentView: ");
        // The inflated view and its widget fields are kept for the fragment's lifetime, so a
        // re-created view reuses them instead of inflating again.
        if(mFrgmtView == null){
            /* 生成fragment View */
            Log.d(TAG, "onCreateView: mFrgmtView is null");
            mFrgmtView = inflater.inflate(R.layout.fragment_item5,container,false);

            mPortraitImgView = (NetworkImageView)mFrgmtView.findViewById(R.id.user_pv_image);
            mQrCodeImgView = (NetworkImageView)mFrgmtView.findViewById(R.id.qrcode_image);
            mTitle = (TextView) mFrgmtView.findViewById(R.id.user_title_tv);
            mDetail = (TextView) mFrgmtView.findViewById(R.id.user_id_tv);

            RelativeLayout accountRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.account_mgmt_row);
            accountRlyt.setOnClickListener(this);
            RelativeLayout msgReminderRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.msg_reminder_row);
            msgReminderRlyt.setOnClickListener(this);
            RelativeLayout calendarReminderRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.calendar_reminder_row);
            calendarReminderRlyt.setOnClickListener(this);
            RelativeLayout privateConfigRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.private_config_row);
            privateConfigRlyt.setOnClickListener(this);
            RelativeLayout helperConfigRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.helper_config_row);
            helperConfigRlyt.setOnClickListener(this);
            RelativeLayout recommendConfigRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.recommend_config_row);
            recommendConfigRlyt.setOnClickListener(this);

            RelativeLayout aboutProjectRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.about_project_row);
            aboutProjectRlyt.setOnClickListener(this);
            mAboutVersionHintTV = (TextView)mFrgmtView.findViewById(R.id.config_about_hint_tv);
            mAboutTitleBadgeV = (BadgeView)mFrgmtView.findViewById(R.id.about_title_badgeview);
            // The badge starts hidden; in this class only the version check in onStart makes it
            // visible.
            if (mAboutTitleBadgeV.getVisibility() == View.VISIBLE) {
                mAboutTitleBadgeV.setVisibility(View.INVISIBLE);
            }

            RelativeLayout logoutRlyt = (RelativeLayout)mFrgmtView.findViewById(R.id.logout_row);
            logoutRlyt.setOnClickListener(this);

            mQrCodeImgView.setOnClickListener(this);
            mPortraitImgView.setOnClickListener(this);
        }

        // A cached view can still be attached to its previous container; detaching it lets the
        // framework add it again without the "child already has a parent" error.
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        if (parent != null){
            parent.removeView(mFrgmtView);
        }
    }

    private void initNetworkQueue(){
        // Both come from the shared Volley helper and are fetched once, then reused when the view
        // is re-created.
        if (mVolleyQueue == null || mImageLoader == null){
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    private void assignQrCodeImg(){
        // Runs on each assignData call; the task creates the QR image only when none exists yet.
        new ConfigureFragment.LoadQrCodeImgAsyncTask().execute();
    }

    private void assignData(boolean bRefreshPvImg){
        // Fills the header from fields set in initData or by the event handler; for id 42 the
        // detail line reads the user id hint, a colon and 42.
        mTitle.setText(mNickName);
        mDetail.setText(getString(R.string.general_user_id_hint) + ":" + mUserId);

        String portraitThumbNail = WEAUserHelper.getInstance().genUserPortraitImgName(gCurrUserId, true);
        // The URL is kept in mPvImageUrl so refreshPvImage can invalidate exactly this cache entry
        // later.
        mPvImageUrl = "http://files.example:8000/img/user/"+ mUserId + "/" + portraitThumbNail;
        mPortraitImgView.setTag(TAG); //用于request cancel
        // The listener shows the default flower drawable while loading and the no-picture drawable
        // if the load fails.
        mImageLoader.get(mPvImageUrl,
                ImageLoader.getImageListener(mPortraitImgView, R.drawable.act_pt_default_flower_01,
                        R.drawable.pictures_no));

        assignQrCodeImg();
        // Shows the installed version; the version check in onStart may later replace this with
        // the current-versus-latest message.
        mAboutVersionHintTV.setText(AppUpdateHelper.getInstance().getVerName(thisActivity, mbWithBuildNO));
    }

    /**
     * Forces a new portrait download after an avatar change: the cache entry for the same URL is
     * invalidated first so the following get does not reuse the old bitmap.
     */
    private void refreshPvImage(){
        Log.d(TAG, "refreshPvImage: " + mPvImageUrl);
        if (mVolleyQueue == null || mImageLoader == null) {
            // Without a loader the refresh is dropped rather than retried, and the flag is cleared
            // either way.
            bRefreshPvImage = false;
            return;
        }

        Log.d(TAG, "refreshPvImageView: remove url:" + mPvImageUrl);
        mImageLoader.invalidate(mPvImageUrl, mPortraitImgView);
        mImageLoader.get(mPvImageUrl,
                ImageLoader.getImageListener(mPortraitImgView, R.drawable.act_pt_default_flower_01,
                        R.drawable.pictures_no));

        //reset
        bRefreshPvImage = false;
    }


    /**
     * Shows a progress dialog, asks the server to log out the stored user, then clears local state
     * on either outcome and returns to the splash screen.
     */
    private void logoutAction()
    {
        showProgress();

        // The id is read from the persisted context key rather than the fields, and held in a
        // final local for the callbacks.
        final long userId = WEAContext.getInstance().readLong("CurrUserId");
        Log.d(TAG, "logoutAction: userId:" + userId);
        userMgr.loginOut(userId, new WEACallbackListener(){

            @Override
            public void onFinish(final Object response) {
                // Context and DB are cleared first on the callback's thread; the alias, image-file
                // and QR removal then run in order on the worker looper, and the splash screen
                // starts after them.
                ConfigureFragment.this.clearContextForLogingOut();

                // When mWorkHandler is null, as after onDestroy, the success path ends after
                // clearing the context.
                if (mWorkHandler != null)
                {
                    mWorkHandler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            //清除极光推送别名
                            JPushHelper.getInstance().clearUserAlias(getActivity(), userId);
                            //退出登录时，回收App内所有图片空间
                            FrameworkUtil.eraseAppLocalImageFiles();
                            //清除用户二维码
                            QrCodeImgHelper.getInstance().removeQrCodeImage();

                            // Starting the splash screen and finishing the activity belong on the
                            // main thread, so the worker hands this step back to it.
                            thisActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    enterLogin();
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError error) {
                // If the server call fails, the user is still logged out locally. The context, the
                // local DB, the push alias and the QR code are cleared on this path, not the images.
                ConfigureFragment.this.clearContextForLogingOut();
                JPushHelper.getInstance().clearUserAlias(getActivity(), userId);
                QrCodeImgHelper.getInstance().removeQrCodeImage();
                ConfigureFragment.this.enterLogin();
            }
        });
    }

    private void clearContextForLogingOut(){
        // Wipes the stored context values, then writes the authorization flag as false so the next
        // launch reads a logged-out state; the explicit key removals and DB wipe follow.
        WEAContext.getInstance().clearAll();
        WEAContext.getInstance().write("UserAuthorized", false);

        //删除uuid
        WEAContext.getInstance().removeKey("WeaUUID");

        //删除sessionId
        WEAContext.getInstance().removeKey("SessionId");

        //清除本地DB
        WEADBManager.getInstance().clearDbAll();
        // Both logout branches pass through here, so the dialog is dismissed in one place;
        // stopProgress posts to the UI thread, which lets this run on any thread.
        stopProgress();
    }

    private void enterLogin()
    {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SplashActivity.class);
        startActivity(intent);
        // Finishing the host activity keeps Back from returning to the tabs after logout.
        getActivity().finish();
    }

    private void showProgress(){
        // Empty title with a processing message; the reference is kept so stopProgress can cancel
        // it.
        mProgress = ProgressDialog.show(getActivity(), "", "处理中...");
    }

    private void stopProgress(){
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.cancel();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.user_pv_image:
            {
                //头像
                boolean bHasHeadPic = false;
                // bHasHeadPic is true only when the loaded user record has a non-empty logo; a
                // record not yet loaded or an empty logo both leave it false.
                if (mUserBean != null)
                {
                    if (!TextUtils.isEmpty(mUserBean.getMyLogo()))
                    {
                        bHasHeadPic = true;
                    }
                    else
                    {
                        bHasHeadPic = false;
                    }
                }

                Intent intent = new Intent(getActivity(), WEAShowDetailImageActivity.class);
                // The detail viewer is opened with saving and the caption turned off.
                intent.putExtra("bSave", false);
                intent.putExtra("bShowCaption", false);
                intent.putExtra("caption", "");
                intent.putExtra("bHasImg", bHasHeadPic);

                String accFile =  WEAUserHelper.getInstance().genUserPortraitImgUrl(mUserId, false);
                intent.putExtra("imgUrl", accFile);
                getActivity().startActivity(intent);
            }
            break;

            case R.id.qrcode_image:
            {
                //展示用户二维码
                showQrCodeImageView();
            }
            break;

            case R.id.account_mgmt_row: {
                Intent intent = new Intent();
                intent.setClass(thisActivity, PersonalInfoMgmtActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.msg_reminder_row: {
                //消息提醒设置
                Intent intent = new Intent();
                intent.setClass(thisActivity, NewMsgReminderSettingActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.calendar_reminder_row: {
                //日历提醒设置
                Intent intent = new Intent();
                intent.setClass(thisActivity, CalendarReminderSettingActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.private_config_row: {
                //隐私管理
                Intent intent = new Intent();
                intent.setClass(thisActivity, MyPrivacySettingActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.helper_config_row:
            {
                //帮助中心
                Intent intent = new Intent();
                intent.setClass(thisActivity, WEAProductHelpActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.recommend_config_row:
            {
                //推荐应用给朋友
                Intent intent = new Intent();
                intent.putExtra("onlyWeixinShare", false);
                intent.setClass(thisActivity, RecommendAppActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.about_project_row:
            {
                //关于
                Intent intent = new Intent();
                // The about screen always receives the installed version; the new version is added
                // only after a check has returned one.
                intent.putExtra("version_code", mCurrAppVersion);
                if (!TextUtils.isEmpty(mLastAppVersion))
                {
                    intent.putExtra("newAppVersion", mLastAppVersion);
                }
                intent.setClass(thisActivity, WEAAboutUS.class);
                startActivity(intent);
            }
            break;

            case R.id.logout_row:
            {
                //退出登录
                AlertDialog.Builder alterDialog = new AlertDialog.Builder(getActivity());
                alterDialog.setMessage("确定退出应用？");
                alterDialog.setCancelable(true);
                alterDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The IM session is disconnected, when an instance exists, before
                        // logoutAction clears local data.
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().disconnect();
                        }
                        dialog.cancel();
                        logoutAction(); //退出
                    }
                });
                alterDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alterDialog.show();
            }
            break;
        }
    }

    /**
     * Shows the enlarged QR code in a centred, focusable popup that closes on a tap on its content
     * or outside it.
     */
    private void showQrCodeImageView()
    {
        View contentView = LayoutInflater.from(thisActivity).inflate(R.layout.qrcode_image_show, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(mPopWindow != null) {
                    mPopWindow.dismiss();
                }
            }
        });

        // The popup and its large ImageView are created on first use and reused on later calls.
        if(mPopWindow==null) {
            Log.d(TAG, "showQrCodeImageView: create popupwindow");
            mPopWindow = new PopupWindow(contentView,RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            // Outside touches dismiss the popup; the true passed to the constructor makes it
            // focusable.
            mPopWindow.setOutsideTouchable(true);
            mQrCodeBigShowImgView = (ImageView) contentView.findViewById(R.id.qrcode_image_view);
        }
        mPopWindow.showAtLocation(mFrgmtView, Gravity.CENTER, 0,0);
        // The QR image is set into the large view each time the popup opens.
        QrCodeImgHelper.getInstance().setQrCodeImage(mQrCodeBigShowImgView);
    }

	@Override  
	public void onStart() {
        Log.d(TAG, "onStart: ");
		super.onStart();
        // Each start begins a release check unless one is already pending; the callbacks update
        // the version hint and the badge.
        if(!bCheckingNewVersion){
            bCheckingNewVersion = true;
            AppUpdateHelper.getInstance().getMyAppLastReleasedVersionFromSvr(
                    mbWithBuildNO, new WEACallbackListener()
                    {
                        @Override
                        public void onFinish(Object response)
                        {
                            bCheckingNewVersion = false;
                            // A null response leaves the hint showing the installed version.
                            if (response != null)
                            {
                                mLastAppVersion = response.toString();

                                String showVer = mCurrAppVersion; //同当前版本相同
                                // Versions are compared numerically, part by part;
                                // for example, "1.10.0" is treated as newer than "1.9.0".
                                if (AppUpdateHelper.compareVersionNames(mLastAppVersion, mCurrAppVersion) > 0)
                                {
                                    // new AppVer, show red-point
                                    mbLastVerUpdated = true;

                                    // The format string receives the current version then the
                                    // latest, for example 1.9.0 then 1.10.0.
                                    String strFormat = getResources().getString(R.string.view_config_new_ver_info);
                                    showVer = String.format(strFormat, mCurrAppVersion, mLastAppVersion);
                                    if (mAboutTitleBadgeV.getVisibility() != View.VISIBLE) {
                                        mAboutTitleBadgeV.setVisibility(View.VISIBLE);
                                    }
                                }
                                mAboutVersionHintTV.setText(showVer);
                            }
                        }

                        @Override
                        public void onError(VolleyError error)
                        {
                            // Clearing the flag lets the next onStart try again; a non-null error
                            // is also shown as a toast.
                            bCheckingNewVersion = false;
                            if (error != null)
                            {
                                MsgUtil.showToast(thisActivity, error.getLocalizedMessage());
                            }
                        }
                    });
        }
	}
  
    @Override  
    public void onResume() {  
        Log.d(TAG, "onResume: ");
        super.onResume();

        //每次onResume判断bRefreshPvImage标志位，由OnWEAUserUpdatedEvent设置
        if(bRefreshPvImage) {
            refreshPvImage();
        }
    }
      
    @Override  
    public void onPause() {
        super.onPause();

        if (mVolleyQueue != null){
            // Cancels queued Volley requests tagged with TAG when the fragment leaves the
            // foreground.
            mVolleyQueue.cancelAll(TAG);
        }
    }  
       
	@Override  
	public void onStop() {
		super.onStop();			
	}  
      
    @Override  
    public void onDestroyView() {
        super.onDestroyView();

        // Ends the subscription begun in onCreateView, so the next view creation can register
        // again.
        EventBus.getDefault().unregister(this);
    }  
	  
    @Override  
    public void onDestroy() {
        // quit discards any cleanup runnables still queued, and the handler is nulled so later
        // posts are skipped by the null checks.
        if (mWorkThread != null){
            mWorkThread.quit();
            mWorkThread = null;
            mWorkHandler = null;
        }
        super.onDestroy();
    }  
      
    @Override  
    public void onDetach() {
        super.onDetach();
    }  

    /** LoadQrCodeImgAsyncTask*/
    class LoadQrCodeImgAsyncTask extends BaseAsyncTask
    {
        /**
         * Creates the user's QR code image in the background when none exists, then binds it to
         * the header thumbnail.
         */
        public LoadQrCodeImgAsyncTask(){
        }

        @Override
        public void onPreExecuteMethod(){
        }

        @Override
        public RetCode doInBackgroundMethod(String... params){
            RetCode retCode = new ResultRetCode();
            retCode.setRetCode(0);
            if (!QrCodeImgHelper.getInstance().qrCodeImageExisted())
            {
                String qrCodeText = "http://www.example/user/" + gCurrUserId;
                QrCodeImgHelper.getInstance().createImage(qrCodeText);
            }
            return retCode;
        }

        @Override
        public void onPostExecuteMethod(RetCode retCodePara){
            // Binds whatever image the helper holds, newly created or already present, to the
            // thumbnail; the return code is not checked.
            QrCodeImgHelper.getInstance().setQrCodeImage(mQrCodeImgView);
        }
    }

    /**
     * Handles profile updates: non-portrait changes re-render at once, while portrait changes set
     * the flag so onResume reloads the image.
     */
    @Subscribe
    public void OnWEAUserUpdatedEvent(WEAUserUpdatedEvent event)
    {
        if (event != null)
        {
            Log.d(TAG, "OnWEAUserUpdatedEvent: type:" + event.getType());
            if (event.getType() == WEAUserUpdatedEvent.REFRESH_LOCALLY)
            {
                //头像之外的信息更新
                mNickName = WEAContext.getInstance().getCurrNickName();
                // assignData also re-requests the portrait through the cache and rechecks the QR
                // image.
                assignData(false);
            }
            else if (event.getType() == WEAUserUpdatedEvent.REFRESH_PV_IMAGE)
            {
                //头像 更新
                bRefreshPvImage = true;
            }
        }
    }
}
