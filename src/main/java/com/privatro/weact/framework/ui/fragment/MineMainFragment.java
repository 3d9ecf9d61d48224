/*
 * Shows the signed-in user's profile page inside MainActivity: nickname, id, login-type hint,
 * portrait thumbnail, a QR code image, four order counters, badges, and rows that open other
 * activities. onCreateView starts a background HandlerThread, reads the current user from
 * WEAContext, inflates or reuses the view, fills it through assignData and registers with
 * EventBus. onDestroyView unregisters and onDestroy quits the thread. Order counts are first
 * filled from a local fetch and then overwritten by a server fetch, whose callback also drives the
 * tab badge and the refund badge on the UI thread. EventBus subscribers react to user updates,
 * tab-badge events for this tab and order list changes, while onStart runs a throttled app-version
 * check on the worker thread.
 */
package com.privatro.weact.framework.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.privatro.weact.common.network.WEANetworkHelper;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.view.MainTopActionBar;
import com.privatro.weact.common.weixin.RecommendAppActivity;
import com.privatro.weact.framework.ui.activity.WEAAboutUS;
import com.privatro.weact.framework.ui.activity.WEAProductHelpActivity;
import com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity;
import com.privatro.weact.framework.utils.AppUpdateHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.event.WEAOrderBusEvent;
import com.privatro.weact.functions.event.WEATabBadgeEvent;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.functions.ui.activity.AddressBookMgmtActivity;
import com.privatro.weact.functions.ui.activity.ContactKfActivity;
import com.privatro.weact.functions.ui.activity.MineIncomeActivity;
import com.privatro.weact.functions.ui.activity.OrderListActivity;
import com.privatro.weact.functions.ui.activity.RefundsToBeApprovedActivity;
import com.privatro.weact.functions.ui.activity.TicketCheckAndScanActivity;
import com.privatro.weact.functions.ui.activity.WEAConfigActivity;
import com.privatro.weact.functions.ui.activity.WEAToolDrawLotsActivity;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.event.WEAUserUpdatedEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.user.qrcode.encoding.QrCodeImgHelper;
import com.privatro.weact.user.ui.activity.MineFansActivity;
import com.privatro.weact.user.ui.activity.PersonalInfoMgmtActivity;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * All clickable rows, the portrait, the title and the small QR image register this fragment as
 * their listener, so one onClick switch on the view id routes every tap.
 */
public class MineMainFragment extends Fragment implements View.OnClickListener{

	private static final String TAG 	= MineMainFragment.class.getSimpleName();
	
	/**
	 * Inflated once and kept across onCreateView calls; initView reuses it and detaches it from
	 * any earlier parent before it is returned again.
	 */
	protected View mFrgmtView;
	private MainTopActionBar mTopActionBar;	
	
	/**
	 * Snapshot of the current user taken in initData; REFRESH_LOCALLY events later re-read only
	 * the nickname and mobile, not this id.
	 */
	private long mUserId;
	private String mNickName;
	private String mMobileNum;
	
	private TextView mTitle;
	private TextView mDetail;
	private TextView mLoginTypeTV;
	private NetworkImageView mPortraitImgView;
	
	private NetworkImageView mQrCodeImgView;	
	
	/**
	 * Set to false in onCreate and not changed anywhere in this class, so version names are always
	 * requested without a build number.
	 */
	private boolean mbWithBuildNO;
	
	/**
	 * Created lazily on the first QR tap and reused for every later tap, together with the large
	 * image view inside it.
	 */
	private PopupWindow mPopWindow;
	private ImageView mQrCodeBigShowImgView;
	
	/**
	 * Cast from getActivity() in onCreate, so this fragment can only be hosted by MainActivity;
	 * any other host fails with a ClassCastException.
	 */
	private MainActivity thisActivity;
	private ProgressDialog mProgress;
	private UserMgrIntf	userMgr;	
	
	/**存放网络数据 */ 
    private RequestQueue mVolleyQueue;  
    private SimpleImageLoader mImageLoader;
    private byte mCategory;
    
    /**
     * Tab position of this fragment; onWEATabBadgeEvent applies only events whose position equals
     * this value.
     */
    private int mSelectedIndex = 4;
    
	/** 自定义的badge */
	private BadgeView mAdBookBadgeView;
	
	private BadgeView mConfigBadgeView;
	
	private String mCurrAppVersion;
	private String mLastAppVersion;	
	/**
	 * Id used for the user lookup, the order statistics, the QR text and the portrait file name;
	 * read from WEAContext on every onCreateView.
	 */
	private long gCurrUserId;
	/**
	 * Wall-clock time in milliseconds of the last version check; starting at 0 makes the first
	 * onStart always run a check.
	 */
	private long mLastOperTime;
	
	private boolean mbLastVerUpdated;
	/**
	 * Set on the worker thread when a version request starts and cleared by either callback, so
	 * checkNewVersionBadgeTag does not post another request while one is in flight.
	 */
	private boolean bCheckingNewVersion;
	
	/**
	 * URL built in assignData and reused by refreshPvImage to invalidate and reload the same
	 * cached image.
	 */
	private String	mPvImageUrl;
	private boolean bRefreshPvImage;
	
	private TextView mAboutVersionHintTV;
	private BadgeView mAboutTitleBadgeV;
	
	/**
	 * Loaded on the worker thread by initData; stays null until that lookup finishes, in which
	 * case onClick reports that no head picture exists.
	 */
	private ActUserBean mUserBean;
	
	private Handler mWorkHandler;
	private HandlerThread mWorkThread;
	
	private TextView mOrderTV1;
	private TextView mOrderTV2;
	private TextView mOrderTV3;
	private TextView mOrderTV4;
	
	private OrderMgrIntf	mOrderMgr;
	
	/**
	 * Local order counters; refreshOrderStats reads only indices 0, 3, 4, 5 and 6 from it.
	 */
	private ArrayList<Integer> mOrderStats;
	
	private BadgeView mRefundingBadgeView;
	
	/**
	 * True only after a server order fetch reports a positive refunding count; reset to false at
	 * the start of each refreshOrderStats.
	 */
	private boolean mbRefundingTbApproved;

	/**
	 * Runs on every attach, so the tab position is restored to 4 even if the instance is reused.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		
		mCategory = 4;
		mSelectedIndex = 4;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		thisActivity = (MainActivity) getActivity();
		mProgress = new ProgressDialog(thisActivity);
		
		userMgr  = new UserMgrImpl();
		
		bRefreshPvImage = false;
		mbWithBuildNO = false;
		bCheckingNewVersion = false;
		mLastOperTime = 0;
		
		mbRefundingTbApproved = false;
	}

	/**
	 * Reconfigures the shared top bar of the host each time: sets this tab's title and hides the
	 * publish area and the add, search and Kf buttons.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mTopActionBar = thisActivity.getTopActionBar();
		if (mTopActionBar != null) {
			mTopActionBar.setText(thisActivity, R.string.mine_title);	

			mTopActionBar.hidePubArea(false);
			mTopActionBar.showHideAddBtn(false);
			mTopActionBar.showHideSearchBtn(false);
			
			mTopActionBar.showHideKfBtn(false);
			mTopActionBar.configPureAddImg(false);
		}
	}
	
	/**
	 * Order matters: the worker thread must exist before initData posts to it, and the image
	 * loader must be set by initNetworkQueue before assignData requests the portrait.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView: ");
		// With no container there is nothing to attach to, so no view, thread or subscription is
		// created.
		if (container == null) {
			return null;
		}
		
		// The thread is created only when no handler exists; onDestroy sets the handler back to
		// null, so a fresh instance lifecycle gets a new thread.
		if (mWorkHandler == null) {
			mWorkThread = new HandlerThread(TAG);
			mWorkThread.start();

			mWorkHandler = new Handler(mWorkThread.getLooper());
		}
		
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
		
        initNetworkQueue();
        initData();
        initView(inflater, container);
        
        if (mConfigBadgeView != null) {
        	mConfigBadgeView.setVisibility(View.GONE);
        }
        
        assignData(false);
        // Registered here and unregistered in onDestroyView, keeping registrations balanced when
        // the view is created again; EventBus rejects a second registration of the same
        // subscriber.
        EventBus.getDefault().register(this); 
        return mFrgmtView;
	}
	
	/**
	 * Example of the throttle: with the last check at 0 the first call checks; 300999 ms later the
	 * integer division gives 300, which is not above 300, so the check waits until at least 301000
	 * ms have passed.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		long currMills = System.currentTimeMillis();
		// check for a newer app version at most once every 300 seconds
		if ((currMills - mLastOperTime) / 1000 > 300) {
			mLastOperTime = currMills;
			
			checkNewVersionBadgeTag();	
		}
		
		WEAActivityHelper.getInstance().saveDataSynchronized((byte) 30, false);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		EventBus.getDefault().unregister(this);
	}		
	
	/**
	 * quit() drops runnables still queued on the worker looper, so a pending user lookup or
	 * version check posted just before destruction never runs.
	 */
	@Override
	public void onDestroy() {
		if (mWorkThread != null) {
			mWorkThread.quit();
			mWorkHandler = null;
		}
		
		super.onDestroy();
		
		if (mProgress != null) {
			mProgress.cancel();
		}
		
		mProgress = null;
		// The user lookup callback tests userMgr for null, so a response arriving after this point
		// does not touch the manager.
		userMgr = null;
	}
	
	/**
	 * The posted lookup first calls findByUserId with true and no listener; only when that returns
	 * null does it call again with false and a listener, whose onFinish repeats the first lookup
	 * once a non-null response arrives.
	 */
	public void initData() {
		mUserId   = WEAContext.getInstance().getCurrentUserId();
        mNickName = WEAContext.getInstance().getCurrNickName();
        mMobileNum = WEAContext.getInstance().getCurrUserMobile();
        
        mCurrAppVersion = AppUpdateHelper.getInstance().getVerName(thisActivity, false);
        if (mWorkHandler != null) {
        	mWorkHandler.post(new Runnable() {
				@Override
				public void run() {
					mUserBean = userMgr.findByUserId(
							"" + gCurrUserId,
							true, null);	
					
					if (mUserBean == null) {
			        	userMgr.findByUserId(
			        			"" + gCurrUserId,
			        			false, new WEACallbackListener() {
	
									@Override
									public void onFinish(Object response) {
										if (response != null && userMgr != null) {
											mUserBean = userMgr.findByUserId(
													"" + gCurrUserId, 
													true, null);
										}
									}
	
									@Override
									public void onError(VolleyError error) {	
									}
							
						});
					}
				}
			});
        }
	}
	
	/**
	 * Views are looked up and listeners set only when the view is first inflated; later calls keep
	 * the same view and field references.
	 */
	public void initView(LayoutInflater inflater, ViewGroup container) {
		Log.d(TAG, "initContentView: ");
		if (mFrgmtView == null) {
			Log.d(TAG, "onCreateView: mFrgmtView is null");
			
			mFrgmtView = inflater.inflate(R.layout.fragment_mine, container, false);

	        mPortraitImgView = (NetworkImageView) mFrgmtView.findViewById(R.id.user_pv_image);
	        mQrCodeImgView = (NetworkImageView) mFrgmtView.findViewById(R.id.qrcode_image);
	        
	        mTitle	  = (TextView) mFrgmtView.findViewById(R.id.user_title_tv);
			mDetail		= (TextView) mFrgmtView.findViewById(R.id.user_id_tv);
			
			mLoginTypeTV = (TextView) mFrgmtView.findViewById(R.id.user_login_type_tv);
			
			RelativeLayout accountRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.mine_addressbook_row);
			accountRlyt.setOnClickListener(this);	        

			mAdBookBadgeView = (BadgeView) mFrgmtView.findViewById(R.id.mine_adbook_star_badgeview);	 
			
			RelativeLayout orderRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.mine_orders_row1);
			orderRlyt.setOnClickListener(this);			
			mOrderTV1 = (TextView) mFrgmtView.findViewById(R.id.mine_orders_val_tv1);
			
			orderRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.mine_orders_rlyt1);
			orderRlyt.setOnClickListener(this);				
			mOrderTV2 = (TextView) mFrgmtView.findViewById(R.id.mine_orders_val_tv2);
			
			orderRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.mine_orders_rlyt2);
			orderRlyt.setOnClickListener(this);				
			mOrderTV3 = (TextView) mFrgmtView.findViewById(R.id.mine_orders_val_tv3);
			
			orderRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.mine_orders_rlyt3);
			orderRlyt.setOnClickListener(this);				
			mOrderTV4 = (TextView) mFrgmtView.findViewById(R.id.mine_orders_val_tv4);
			
			orderRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.mine_orders_rlyt4);
			orderRlyt.setOnClickListener(this);
			
			orderRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.mine_check_ticket_row);
			orderRlyt.setOnClickListener(this);
			
			orderRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.mine_income_row);
			orderRlyt.setOnClickListener(this);
			
			orderRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.mine_refund_waiting_row);
			mRefundingBadgeView = (BadgeView) mFrgmtView.findViewById(R.id.mine_refund_waiting_star_badgeview);
			orderRlyt.setOnClickListener(this);
			
			orderRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.mine_fans_row);
			orderRlyt.setOnClickListener(this);
        	
            accountRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.mine_config_row);
			accountRlyt.setOnClickListener(this);
			
			mConfigBadgeView = (BadgeView) mFrgmtView.findViewById(R.id.mine_config_star_badgeview);	 						
			
			accountRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.helper_config_row);
			accountRlyt.setOnClickListener(this);			
			
			accountRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.recommend_config_row);
			accountRlyt.setOnClickListener(this);
			
			accountRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.mine_tools_row);
			accountRlyt.setOnClickListener(this);				
			
			accountRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.about_project_row);
			accountRlyt.setOnClickListener(this);
			
			mAboutVersionHintTV = (TextView) mFrgmtView.findViewById(R.id.config_about_hint_tv);
			mAboutTitleBadgeV = (BadgeView) mFrgmtView.findViewById(R.id.about_title_badgeview);
			
			// Hides the about badge at start using INVISIBLE, which keeps its space;
			// configNewVersionBadgeTag later switches between VISIBLE and GONE.
			if (mAboutTitleBadgeV.getVisibility() == View.VISIBLE) {
				mAboutTitleBadgeV.setVisibility(View.INVISIBLE);
			}
			
			accountRlyt = (RelativeLayout) mFrgmtView.findViewById(R.id.contact_kf_row);
			accountRlyt.setOnClickListener(this);
			
			mQrCodeImgView.setOnClickListener(this);
			
			mPortraitImgView.setOnClickListener(this);
			mTitle.setOnClickListener(this);
		}
		
		// the cached view may still be attached to a previous parent
		ViewGroup parent = (ViewGroup)mFrgmtView.getParent();
		if (parent != null) {
			parent.removeView(mFrgmtView);
		}
	}	
	
    /**
     * Takes the shared queue and image loader from the WEAVolleyHelper singleton whenever either
     * of them is missing.
     */
    private void initNetworkQueue() {
    	if (mVolleyQueue == null || mImageLoader == null) {
    		Log.d(TAG, "initNetworkQueue: ");
    		mVolleyQueue    = WEAVolleyHelper.getInstance().getRequestQueue();
        	mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
    	}
    }
    
    /**
     * A new task runs on each call; it creates the QR image only when none exists yet and then
     * always shows it.
     */
    private void assignQrCodeImg() {
		new LoadQrCodeImgAsyncTask().execute();
	}
    
    /**
     * Fills every dynamic part of the page and ends with refreshOrderStats, so each call,
     * including every REFRESH_LOCALLY event, also starts a server fetch of order counts with a
     * progress dialog.
     */
    private void assignData(boolean bRefreshPvImg) {

    	mTitle.setText(mNickName);
    	mDetail.setText(getString(R.string.general_user_id_hint) + ":" + mUserId);
    	
    	if (mLoginTypeTV != null) {
	    	// The login-type line is shown only for Weixin logins: hint2 when the stored mobile is
	    	// not a Weixin mobile, hint1 when it is; other logins hide it with GONE.
	    	if (WEAUserHelper.getInstance().isLoginOnWeixin()) {
	    		if (mLoginTypeTV.getVisibility() != View.VISIBLE) {
	    			mLoginTypeTV.setVisibility(View.VISIBLE);
	    		}
	    		
	    		boolean bBindingMP = false;
	    		if (!WEAUserHelper.getInstance().isWeixinMobile(mMobileNum)) {
	    			bBindingMP = true;
	    		} 
	    		
		    	if (bBindingMP) {
		    		mLoginTypeTV.setText(R.string.weixin_login_type_hint2);
		    	} else {
		    		mLoginTypeTV.setText(R.string.weixin_login_type_hint1);
		    	}
	    	} else {
	    		mLoginTypeTV.setVisibility(View.GONE);
	    	}
    	}
    	
    	// The thumbnail name comes from gCurrUserId while the folder uses mUserId; both are read
    	// from WEAContext's current user id.
    	String portraitThumbNail = WEAUserHelper.getInstance().genUserPortraitImgName(gCurrUserId, true);
    	mPvImageUrl = "http://file.sample-host.example:8000/img/user/" 
				+ mUserId + "/" + portraitThumbNail;
    	
    	mPortraitImgView.setTag(TAG);
    	
    	// Shows act_pt_default_pic_01 while loading and act_pt_default_pic_03 if the request
    	// fails.
    	mImageLoader.get(mPvImageUrl,	
				ImageLoader.getImageListener(
				mPortraitImgView, R.drawable.act_pt_default_pic_01,
				R.drawable.act_pt_default_pic_03));
    	
    	assignQrCodeImg();
    	
    	mAboutVersionHintTV.setText(AppUpdateHelper.getInstance().getVerName(thisActivity, mbWithBuildNO));
    	
    	refreshOrderStats();
	}
    
    /**
     * Invalidating the cache entry first forces the loader to fetch the portrait again, so a newly
     * uploaded image replaces the cached one; a failed load here shows pictures_no instead.
     */
    private void refreshPvImage() {
    	Log.d(TAG, "refreshPvImage: " + mPvImageUrl);
    	if (mVolleyQueue != null && mImageLoader != null) {
    		Log.d(TAG, "refreshPvImageView: remove url:" + mPvImageUrl);
    		mImageLoader.invalidate(mPvImageUrl, mPortraitImgView);	
    		
    		mImageLoader.get(mPvImageUrl,	
    				ImageLoader.getImageListener(
    				mPortraitImgView, R.drawable.act_pt_default_pic_01,
    				R.drawable.pictures_no));
    	}
		bRefreshPvImage = false;
	}
    
    /**
     * Local counts are shown first and then replaced by the server result from syncUserOrderStats,
     * which runs whether or not local data was found.
     */
    private void refreshOrderStats() {
    	mbRefundingTbApproved = false;
    	
    	if (mOrderMgr == null) {
    		mOrderMgr = new OrderMgrImpl();
    	}
    	
    	if (mOrderMgr != null) {
    		Integer val = 0;
    		mOrderStats = mOrderMgr.fetchOrderStats(gCurrUserId, true, null);
			// A null or empty local list shows 0 in all four counters.
			if (StringUtils.isNullOrEmpty(mOrderStats)) {
				mOrderTV1.setText(val.toString());
				mOrderTV2.setText(val.toString());
				mOrderTV3.setText(val.toString());
				mOrderTV4.setText(val.toString());
				syncUserOrderStats();
			} else {
				// Example: for [2,0,0,1,0,3,4] (size 7) the counters read 2, 1, 0 and 7, where the
				// last is index 5 plus index 6; for [5] (size 1) all four read 0 because index 0
				// is used only when the size is above 1.
				int size = mOrderStats.size();
				
				if (size > 1) {
					val = mOrderStats.get(0);
				} 
				
	    		mOrderTV1.setText(val.toString());
	    		
	    		val = 0;
	    		if (size > 3) {
	    			val = mOrderStats.get(3);
	    		}
	    		mOrderTV2.setText(val.toString());
	    		
	    		val = 0;
	    		if (size > 4) {
	    			val = mOrderStats.get(4);
	    		} 
	    		mOrderTV3.setText(val.toString());
	    		
	    		val = 0;
	    		if (size > 5) {
	    			val = mOrderStats.get(5);
		    		if (size > 6) {
		    			val += mOrderStats.get(6);
		    		}
	    		} 
	    		mOrderTV4.setText(val.toString());
	    		
	    		syncUserOrderStats();
			}
		}
    }
    
    /**
     * Without a connection only a long toast is shown and the locally loaded counters stay as they
     * are.
     */
    private void syncUserOrderStats() {
    	if (!WEANetworkHelper.isNetworkConnected(thisActivity)) {
			MsgUtil.showToastLong(thisActivity, "\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u662f\u5426\u6b63\u5e38\uff01");
			return;
		}  
    	
    	if (mOrderMgr != null) {
    		MsgUtil.showProgress("\u594b\u529b\u52a0\u8f7d\u4e2d...", mProgress);
    		
    		mOrderMgr.fetchOrderStats(gCurrUserId, false, new WEACallbackListener() {

				@Override
				public void onFinish(Object response) {
		    		MsgUtil.stopProgress(mProgress);
					
					// Only a Map response is applied; the counters are set inside runOnUiThread so
					// the TextViews and badges are touched on the UI thread.
					if (response != null && response instanceof Map) {
						final Map<String, Integer> stats = (Map<String, Integer>)response;
						thisActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Server keys map to counters in this order: toPay to the first,
								// tbJoined to the second, refunded to the third and finished to
								// the fourth.
								Integer val = stats.get("toPay");
								mOrderTV1.setText(val.toString());
								
								val = stats.get("tbJoined");
								mOrderTV2.setText(val.toString());
								
								val = stats.get("refunded");
								mOrderTV3.setText(val.toString());
								
								val = stats.get("finished");
								mOrderTV4.setText(val.toString());
								
								// A refunding count above 0 turns on both the host's tab badge for
								// this tab and the refund row badge; 0 turns both off.
								val = stats.get("refunding");
								mbRefundingTbApproved = val > 0 ? true : false;
								
	    						thisActivity.updateTabBadge(
	    							4, mbRefundingTbApproved,
	    							1, 4);

	    						configRefundingBadgeTag(mbRefundingTbApproved);
							}
						});
					}
					
				}

				@Override
				public void onError(VolleyError error) {
		    		MsgUtil.stopProgress(mProgress);
					MsgUtil.showToast(thisActivity, error.getLocalizedMessage());
				}
    			
    		});
    		    		
    	}
    }

    @Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The full-size portrait URL is passed (thumbnail false), and bHasImg is true only when
		// the loaded user bean has a non-empty logo.
		case R.id.user_pv_image:
			boolean bHasHeadPic = false;
			if (mUserBean != null) {
				if (!TextUtils.isEmpty(mUserBean.getMyLogo())) {
					bHasHeadPic = true;
				} else {
					bHasHeadPic = false;
				}
			}
			
			intent = new Intent(getActivity(), WEAShowDetailImageActivity.class);
			intent.putExtra("bSave", false);
			intent.putExtra("bShowCaption", false);
			intent.putExtra("caption", "");
			intent.putExtra("bHasImg", bHasHeadPic);
			String imgUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(mUserId, false);
			intent.putExtra("imgUrl", imgUrl);
			getActivity().startActivity(intent);	
			break;
			
		case R.id.user_title_tv:
			intent = new Intent();
        	intent.setClass(thisActivity, PersonalInfoMgmtActivity.class);
        	startActivity(intent);
			break;
			
		case R.id.qrcode_image:
			showQrCodeImageView();				
			break;
			
		case R.id.mine_addressbook_row:
			intent = new Intent();
        	intent.setClass(thisActivity, AddressBookMgmtActivity.class);
        	startActivity(intent);
        	break;
        	
        // The first order row opens the list with type 0; the four counter cells open types 1 to
        // 4.
        case R.id.mine_orders_row1:
        	showOrderListView((byte) 0);
        	break;
        	
        case R.id.mine_orders_rlyt1:
        	showOrderListView((byte) 1);
        	break;        	
        	
        case R.id.mine_orders_rlyt2:
        	showOrderListView((byte) 2);
        	break;
        	
        case R.id.mine_orders_rlyt3:
        	showOrderListView((byte) 3);
        	break;
        	
        case R.id.mine_orders_rlyt4:
        	showOrderListView((byte) 4);
        	break;
        	
        case R.id.mine_check_ticket_row:
        	intent = new Intent();
        	intent.setClass(thisActivity, TicketCheckAndScanActivity.class);
        	startActivity(intent);
        	break;
        	
        case R.id.mine_income_row:
        	intent = new Intent();
        	intent.setClass(thisActivity, MineIncomeActivity.class);
        	startActivity(intent);
        	break;        	
        	
        case R.id.mine_refund_waiting_row:
        	intent = new Intent();
        	intent.setClass(thisActivity, RefundsToBeApprovedActivity.class);
        	startActivity(intent);
        	break;
        	
        case R.id.mine_fans_row:
        	intent = new Intent();
        	intent.setClass(thisActivity, MineFansActivity.class);
        	startActivity(intent);
        	break;
			
			case R.id.mine_config_row :
				intent = new Intent();
				intent.setClass(thisActivity, WEAConfigActivity.class);
				startActivity(intent);
				break;
				
			case R.id.helper_config_row :
				intent = new Intent();
				intent.setClass(thisActivity, WEAProductHelpActivity.class);
				startActivity(intent);
				break;	
				
			case R.id.recommend_config_row :
				intent = new Intent();
				intent.putExtra("onlyWeixinShare", false);
				intent.setClass(thisActivity, RecommendAppActivity.class);
				startActivity(intent);
				break;
				
			case R.id.mine_tools_row:
				intent = new Intent();
				intent.setClass(thisActivity, WEAToolDrawLotsActivity.class);
				startActivity(intent);
				break;				
				
			// The newer version is added whenever a check has returned any server version, even
			// one that is not newer than the current one.
			case R.id.about_project_row :
				intent = new Intent();
				intent.putExtra("version_code", mCurrAppVersion);
				if (!TextUtils.isEmpty(mLastAppVersion)) {
					intent.putExtra("newAppVersion", mLastAppVersion);
				}
				
				intent.setClass(thisActivity, WEAAboutUS.class);
				
				startActivity(intent);
				break;
				
			case R.id.contact_kf_row:
				intent = new Intent();
				intent.setClass(thisActivity, ContactKfActivity.class);
				startActivity(intent);
			default :
				break;
		}
	}
    
    /**
     * OrderListActivity receives the type as a byte extra named orderType.
     */
    private void showOrderListView(byte type) {    	
    	Intent intent = new Intent();
    	intent.putExtra("orderType", type);
    	intent.setClass(thisActivity, OrderListActivity.class);
    	startActivity(intent);
    }
    
	/**
	 * A layout is inflated on every call, but the popup is built only from the first one and
	 * reused; its content view dismisses the popup when tapped.
	 */
	private void showQrCodeImageView() {
		View contentView = LayoutInflater.from(thisActivity).inflate(R.layout.qrcode_image_show, null);
		contentView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopWindow != null) {
					mPopWindow.dismiss();
				}
			}
			
		});
		
		if (mPopWindow == null) {
			Log.d(TAG, "showQrCodeImageView: create popupwindow");
			// Created focusable and outside-touchable, so it takes input while shown and a touch
			// outside dismisses it.
			mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true );
			
			mPopWindow.setOutsideTouchable(true);
			
			mQrCodeBigShowImgView = (ImageView) contentView.findViewById(R.id.qrcode_image_view);	
		}
		
		// Centered in the window that holds the small QR image; the large image is filled only
		// after the popup is shown.
		mPopWindow.showAtLocation(mQrCodeImgView, Gravity.CENTER, 0, 0);
		
		QrCodeImgHelper.getInstance().setQrCodeImage(mQrCodeBigShowImgView);
	}

	/**
	 * REFRESH_LOCALLY re-reads the nickname and mobile and reruns assignData on the UI thread,
	 * reloading the whole page including the order counts; REFRESH_PV_IMAGE reloads only the
	 * portrait.
	 */
	@Subscribe
    public void onWEAUserUpdatedEvent(WEAUserUpdatedEvent event){
		if (event != null) {
	    	Log.d(TAG, "OnWEAUserUpdatedEvent: type:" + event.getType());
	    			    	
	    	if (event.isLogout()) {
	    		
	    	}
	    	
	    	if (event.getType() == WEAUserUpdatedEvent.REFRESH_LOCALLY) {
	    		mNickName = WEAContext.getInstance().getCurrNickName();
	    		mMobileNum = WEAContext.getInstance().getCurrUserMobile();
	    		
	    		thisActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						assignData(false);
					}
		    	});
	    		
	    	} else if (event.getType() == WEAUserUpdatedEvent.REFRESH_PV_IMAGE) {
	    		bRefreshPvImage = true;
	    		refreshPvImage();
	    	}
    	}
    }
	
	/**
	 * The event type is a bit mask: 1 toggles the address book badge, 2 the version badge and 4
	 * the refund badge, so a type of 5 updates the first and the third together.
	 */
	@Subscribe
    public void onWEATabBadgeEvent(WEATabBadgeEvent event){
		if (event != null) {
        	if (event.getPosition() == mSelectedIndex) {
        		if ((event.getType() & 1) > 0) {
            		configNewFriendBadgeTag(event.isbShow());
            	}
            	
            	if ((event.getType() & 2) > 0) {
            		configNewVersionBadgeTag(event.isbShow());
            	}
            	
            	if ((event.getType() & 4) > 0) {
            		configRefundingBadgeTag(event.isbShow());
            	} 
        	}
		}
    }
	
	/**
	 * A changed order list triggers refreshOrderStats, which shows local counts and then fetches
	 * the server counts again.
	 */
	@Subscribe
    public void onWEAOrderEvent(WEAOrderBusEvent event) {
		if (event != null) {
			if (event.method == WEAOrderBusEvent.Method.LIST_UPDATED) {
				refreshOrderStats();
			}
		}
	}
	
	/**
	 * Each badge helper posts to the UI thread, so it can be called from event or callback
	 * threads, and it changes visibility only when the state differs, switching between VISIBLE
	 * and GONE.
	 */
	private void configNewFriendBadgeTag(final boolean bBadged) {
		thisActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
            	int visible = mAdBookBadgeView.getVisibility();
            	
            	if (bBadged && visible != View.VISIBLE) {
            		mAdBookBadgeView.setVisibility(View.VISIBLE);
            	} else if (!bBadged && visible == View.VISIBLE) {
            		mAdBookBadgeView.setVisibility(View.GONE);
            	}               		
    		}
    	});                	    		
	}
	
	private void configNewVersionBadgeTag(final boolean bBadged) {
		thisActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
            	int visible = mAboutTitleBadgeV.getVisibility();
            	
            	if (bBadged) {
            		if (visible != View.VISIBLE) {
            			mAboutTitleBadgeV.setVisibility(View.VISIBLE);
            		}
            	} else {
            		if (visible == View.VISIBLE) {
            			mAboutTitleBadgeV.setVisibility(View.GONE);
            		}
            	}               		
    		}
    	});        
	}
	
	private void configRefundingBadgeTag(final boolean bBadged) {
		thisActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
            	int visible = mRefundingBadgeView.getVisibility();

            	if (bBadged && visible != View.VISIBLE) {
            		mRefundingBadgeView.setVisibility(View.VISIBLE);
            	} else if (!bBadged && visible == View.VISIBLE) {
            		mRefundingBadgeView.setVisibility(View.GONE);
            	}               		
    		}
    	});        
	}
	
	/**
	 * The request runs on the worker thread; its result sets mLastAppVersion, which onClick later
	 * passes to the about page.
	 */
	private void checkNewVersionBadgeTag() {
		if (!bCheckingNewVersion) {
			mWorkHandler.post(new Runnable() {
				@Override
				public void run() {
					bCheckingNewVersion = true;
			    	AppUpdateHelper.getInstance().getMyAppLastReleasedVersionFromSvr(
			    			mbWithBuildNO, new WEACallbackListener() {

						@Override
						public void onFinish(Object response) {
							if (response != null) {
		    					mLastAppVersion = response.toString();
		    					bCheckingNewVersion = false;
		    					
								String showVer = mCurrAppVersion;
								// Only a positive comparison counts as newer: the hint then shows
								// the formatted current and latest versions and the about badge
								// appears; otherwise the hint shows just the current version.
								if (AppUpdateHelper.compareVersionNames(mLastAppVersion, mCurrAppVersion) > 0) {
									mbLastVerUpdated = true;
									String strFormat = 
										getResources().getString(R.string.view_config_new_ver_info);
									
									showVer = String.format(strFormat, mCurrAppVersion, mLastAppVersion);
									
									configNewVersionBadgeTag(mbLastVerUpdated);
								} 
								
								mAboutVersionHintTV.setText(showVer);
		    				}
							
						}

						@Override
						public void onError(VolleyError error) {
		    				bCheckingNewVersion = false;
		    				if (error != null) {
		    					MsgUtil.showToast(thisActivity, error.getLocalizedMessage());
		    				}
		    				
						}
			    		
			    	});
				}
			});
		}
	}
	
	/**
	 * Generates the QR image in the background only when QrCodeImgHelper reports none exists,
	 * encoding a text that ends with gCurrUserId; the result code is always 0 and the post step
	 * always sets the small image view.
	 */
	class LoadQrCodeImgAsyncTask extends BaseAsyncTask {

		@Override
		public void onPreExecuteMethod() {
		}

		@Override
		public RetCode doInBackgroundMethod(String... params) {
			RetCode retCode = new ResultRetCode();
			retCode.setRetCode(0);
			if (!QrCodeImgHelper.getInstance().qrCodeImageExisted()) {
				// generate qrcode image
				String qrCodeText = "http://www.sample-host.example/user/" + gCurrUserId;
				QrCodeImgHelper.getInstance().createImage(qrCodeText);
			}
			
			return retCode;
		}

		@Override
		public void onPostExecuteMethod(RetCode retCode) {			
			QrCodeImgHelper.getInstance().setQrCodeImage(mQrCodeImgView);
		}		
		
	}
}
