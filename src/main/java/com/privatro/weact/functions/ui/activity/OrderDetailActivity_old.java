/*
 * Shows the detail screen for one order. onCreate takes the order number from the launching intent
 * and fetches the order synchronously through the order manager. From that order it derives the
 * activity bean and a display model, then fills the views. The buyer line comes from the member's
 * enrollment items, or else from an asynchronous user-name lookup. The bottom bar shows pay or
 * cancel according to what the order allows; confirming the pay dialog passes the order number,
 * the chosen way and mHandler to the order helper, whose messages reach handlePayMessage.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.view.WEAPayWaysChoiceView;
import com.privatro.weact.functions.WEAActOrderHelper;
import com.privatro.weact.functions.bo.ActOrderInfoModel;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.othershelper.CircleNetworkImageView;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.text.ParseException;
import java.util.List;

@Deprecated
public class OrderDetailActivity_old extends BaseActionBarActivity
{
	private static final String TAG = OrderDetailActivity_old.class.getSimpleName();
	
	/**
	 * These three stay null when no order number arrives or the fetch returns an empty list, and
	 * updateViews then leaves the layout unfilled.
	 */
	private ActOrderBean mOrderBean;
	private ActActivityBean mActivityBean;
	private ActOrderInfoModel mInfoModel;

	/**
	 * Read once in onCreate and used as the user argument of fetchOrder.
	 */
	private long gCurrUserId;
	
	private ActivityMgrIntf mActMgr;
	private OrderMgrIntf mOrderMgr;

	private HandlerThread mWorkThread;
	private Handler mWorkHandler;	
	/**
	 * Main-thread handler that forwards every message to handlePayMessage; it is handed to
	 * payOrder so payment outcomes come back here.
	 */
	private Handler mHandler;
	private RequestQueue mVolleyQueue;
	private ImageLoader mImageLoader;
	private ProgressDialog mProgress = null;
	
	/**
	 * Holds the way picked in the pay dialog at the moment the user confirms.
	 */
	private int mPayWay;
	private String mOrderNo;
	private TextView mBuyerInfoTV;

	TextView statusTV;
	TextView orderNoTV;
	TextView createdTimeTV;
	TextView payWayTV;
	
	CircleNetworkImageView sellerPvImgV;
	TextView sellerNameTV;
	
	NetworkImageView coverImgView;
	TextView titleTV;
	TextView timeTV;
	TextView addressTV;
	TextView priceTV;
	
	TextView ticketCountTV;
	TextView totalFeeTV;
	
	LinearLayout mBottomBarLlyt;
	TextView mCancelBtnTV, mPayBtnTV;

	/**
	 * 支付结果的回调处理方法
	 * @param msg
	 */
	public void handlePayMessage(Message msg)
	{
		Log.d(TAG, "handleMessage: " + msg.what);
		// Success returns RESULT_OK with the order number as entityId and bUpdated set, then
		// closes; failure only toasts a String payload, and any other code is ignored.
		if (msg.what == 0x1000) {
			//成功
			Intent intent = new Intent();
			intent.putExtra("entityId", mOrderNo);
			intent.putExtra("bUpdated", true);
			setResult(RESULT_OK, intent);
			finish();
		}
		else if (msg.what == 0x1001) {
			//失败
			if (msg.obj != null && msg.obj instanceof String) {
				String info = (String) msg.obj;
				MsgUtil.showToastLong(this, info);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		getSupportActionBar().setTitle(R.string.order_detail_main_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		gCurrUserId = WEAContext.getInstance().getCurrentUserId();
		
		if (mActMgr == null) {
			mActMgr = new ActivityMgrImpl();
		}
		if (mOrderMgr == null) {
			mOrderMgr = new OrderMgrImpl();
		}
		
		//初始化一个Handler
		if (mHandler == null) {
			mHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					handlePayMessage(msg);
					// Returning false also lets the Handler run its own handleMessage after the
					// callback.
					return false;
				}
			});
		}
		
		// The worker thread is started here and quit in onDestroy.
		mWorkThread  = new HandlerThread(TAG);  
		mWorkThread.start();
		mWorkHandler = new Handler(mWorkThread.getLooper());

		mProgress = new ProgressDialog(this);
			
		Intent intent = getIntent();
		if (intent != null) {
			mOrderNo = intent.getStringExtra("orderNo");
		}
		
		// The order matters: the queue and loader must exist, the data be loaded and the views
		// bound before updateViews uses them.
		initNetworkQueue();
		initData();
		initView();
		initListener();
		
		updateViews();
	}

	public void initNetworkQueue()
	{
		// Fetches both from the shared helper when either one is missing, so an existing pair is
		// kept.
		if (mVolleyQueue == null || mImageLoader == null) {
			mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
			mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
		}
	}
	
	private void initData()
	{		
		//首先根据orderNo取回订单信息
		if (StringUtils.isNotNull(mOrderNo)) {
			// Only the first returned order is used; if the list is null or empty, mOrderBean
			// keeps its previous value, which is null on first creation.
			List<ActOrderBean> list = mOrderMgr.fetchOrder(mOrderNo, gCurrUserId, (byte) 0, true, null);
			if (list != null && list.size() > 0)	mOrderBean = list.get(0);
		}
		else {
			mOrderBean = null;
		}
		
		if (mOrderBean != null) {
			mActivityBean = mOrderBean.getActActivityBean();
			// The display model supplies the seller, title, time, address, price, count and fee
			// texts shown by updateViews.
			mInfoModel = WEAActOrderHelper.getInstance().genOrderInfoModelFromBean(mOrderBean);
		}
		
	}

	private void initView()
	{
        statusTV = (TextView) findViewById(R.id.mine_order_ticket_status_tv);
		orderNoTV = (TextView) findViewById(R.id.detail_order_no_tv);
		createdTimeTV = (TextView) findViewById(R.id.detail_order_created_time_tv);
		payWayTV = (TextView) findViewById(R.id.detail_order_pay_way_tv);
		
        sellerPvImgV = (CircleNetworkImageView) findViewById(R.id.mine_order_seller_pv);
        sellerNameTV = (TextView) findViewById(R.id.mine_order_seller_name_tv);
		
        coverImgView = (NetworkImageView) findViewById(R.id.mine_order_t3d_item_image);
        titleTV = (TextView) findViewById(R.id.mine_order_t3d_item_title);
        timeTV = (TextView) findViewById(R.id.mine_order_t3d_item_detail1);
        addressTV = (TextView) findViewById(R.id.mine_order_t3d_item_detail2);
        priceTV = (TextView) findViewById(R.id.mine_order_t3d_item_detail3);

		ticketCountTV = (TextView) findViewById(R.id.mine_order_info_item_ticket_num_tv);
		totalFeeTV = (TextView) findViewById(R.id.mine_order_info_item_fee_val_tv);
		
		mBuyerInfoTV = (TextView) findViewById(R.id.detail_order_attendee_tv);
		
		mBottomBarLlyt = (LinearLayout) findViewById(R.id.detail_order_bottom_bar_llyt);
		mCancelBtnTV = (TextView) findViewById(R.id.detail_order_bottom_btn1);
		mPayBtnTV = (TextView) findViewById(R.id.detail_order_bottom_btn2);
	}
	
	private void updateViews()
	{
		// Without an order nothing is filled in and the layout keeps its default texts.
		if (mOrderBean == null) {
			return;
		}
		//Set order status
		String status = ActOrderBean.outputStatusInfo(mOrderBean.getStatus());
		statusTV.setText(status);
		
		//设定其他各项信息
		orderNoTV.setText(mOrderNo);
		try {
			// Both formats share one try, so if the created time fails the begin time is not set
			// either; the failure is only logged and the rest of the method still runs.
			createdTimeTV.setText(DateUtil.dateToString(mOrderBean.getCreatedTime(), "yyyy.MM.dd HH:mm"));
			timeTV.setText(DateUtil.dateToString(mActivityBean.getBeginTime(), "yyyy.MM.dd HH:mm"));
		} catch (ParseException | PropertyErrorException e) {
			Log.w(TAG, "updateViews: cannot format time", e);
		}
		
		// Alipay is checked first, so an order flagged as paid both ways shows Alipay; neither
		// flag leaves the unknown-way label.
		String payWay = "未知方式";
		if (mOrderBean.isAliPaied()) {
			payWay = "支付宝";
		}
		else if (mOrderBean.isWeixinPaied()) {
			payWay = "微信";
		}
		payWayTV.setText(payWay);
		
		String imgUrl = mInfoModel.getImgUrl();
		String sellerImgUrl = mInfoModel.getSellerImgUrl();	
		
		sellerPvImgV.setTag(TAG);
		sellerNameTV.setText(mInfoModel.getCreatorName());
		coverImgView.setTag(TAG);
		titleTV.setText(mInfoModel.getTitle());
		timeTV.setText(mInfoModel.getStartTime());
		addressTV.setText(mInfoModel.getAddress());
		// Price and total fee are kept in cents and converted to a yuan string only for display.
		priceTV.setText(StringUtils.centToYuanStr(mInfoModel.getPrice()));

		ticketCountTV.setText(String.format(getString(R.string.mine_order_ticket_info), mInfoModel
				.getCount()));
		totalFeeTV.setText(getString(R.string.pay_cny_tag) + StringUtils.centToYuanStr(mInfoModel.getTotalFee()));
		
		// Buyer text is resolved separately and may arrive later through the asynchronous name
		// lookup.
		getBuyerInfo(mOrderBean.getBuyerAppId(), mActivityBean.getEntityId());

		// Example: an order that can be paid but not cancelled keeps the bar, hides the cancel
		// button and shows pay; if neither is allowed the whole bar is hidden.
		if (!mOrderBean.beAbleToPay() && !mOrderBean.beAbleCancelPay()) {
			mBottomBarLlyt.setVisibility(View.GONE);
		}
		else {
			if (!mOrderBean.beAbleToPay()) {
				mPayBtnTV.setVisibility(View.GONE);
			}
			if (!mOrderBean.beAbleCancelPay()) {
				mCancelBtnTV.setVisibility(View.GONE);
			}
		}
		
		// Each image is requested only for a non-null URL; the first drawable is shown while
		// loading and the second on error.
		if (imgUrl != null) {
			mImageLoader.get(imgUrl, ImageLoader.getImageListener(coverImgView,
					R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
		}
		
		if (sellerImgUrl != null) {
			mImageLoader.get(sellerImgUrl, ImageLoader.getImageListener(sellerPvImgV,
					R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
		}
	}
	
	private void initListener()
	{
		
	}

	@Override
	protected void onDestroy()
	{
		// The worker thread and the handler references are released before super.onDestroy; the
		// pending progress dialog is cancelled afterwards.
		if (mWorkThread != null) {
			mWorkThread.quit();
			mWorkHandler = null;
		}
		mHandler = null;

		super.onDestroy();		
		
		mActMgr = null;
		mOrderMgr = null;
		
		if (mProgress != null) {
			mProgress.cancel();
		}
		mProgress = null;
	}

	public void doClick(View v)
	{
		// The first bottom button only shows a toast; the second opens the payment dialog.
		int id = v.getId();
		switch (id) 
		{
		case R.id.detail_order_bottom_btn1:
			MsgUtil.showToast(this, "cancel order");
			break;
		case R.id.detail_order_bottom_btn2:
			choosePayWays();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Falls back to the user-name lookup when the activity is missing, when the buyer is not a
	 * member, when the member has no enrollment items, or when no name can be read from them;
	 * actId is only passed on to that lookup.
	 */
	public void getBuyerInfo(long uid, long actId)
	{
		if (mActivityBean != null) {
			ActMemberBean actMemberBean = mActivityBean.getMemberWithId(uid);	//在此活动中的成员信息
			
			if (actMemberBean != null) {
				String enrollItems = actMemberBean.getEnrollItems();
				if (StringUtils.isNull(enrollItems)) {
					//报名信息为空则取用户名
					getAndShowUserName(uid, actId);
				}
				else {
					//有报名信息则取其中的姓名和联系方式
					String name = WEAActOrderHelper.getInstance().getNameAndContactInfoFromEnrollItems(enrollItems);
					if (StringUtils.isNotNull(name)) {
						mBuyerInfoTV.setText(name);
					}
					else {
						getAndShowUserName(uid, actId);
					}
				}
			}
			else {
				getAndShowUserName(uid, actId);
			}	

		}
		else {
			getAndShowUserName(uid, actId);
		}
	}
	
	private void getAndShowUserName(long uid, long actId)
	{
		WEAUserHelper.getInstance().findUserNameByUserIdInAct(uid, actId, false, true, new WEACallbackListener() {

			@Override
			public void onFinish(Object response)
			{
				// Only a String response is shown, and an empty name is replaced by a fixed
				// placeholder; errors leave the buyer text as it was.
				if (response != null && response instanceof String) {
					String name = (String) response;
					if (TextUtils.isEmpty(name)) {
						name = "小动";
					}
					
					mBuyerInfoTV.setText(name);
				}				
			}

			@Override
			public void onError(VolleyError error)
			{
				
			}
			
		});
	}
	
	// 选择支付方式
	private void choosePayWays()
	{
		String totalFeeStr = mActivityBean.getFeePay();
		if (!StringUtils.isNull(totalFeeStr) && StringUtils.isNumberic(totalFeeStr)) {
			int totalFee = (int) (Float.valueOf(totalFeeStr) * 100);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The choice view is built from the order's account, and its selection is read only when
		// the positive button is pressed.
		final WEAPayWaysChoiceView contentV = new WEAPayWaysChoiceView(this, mOrderBean.getAccount());
		builder.setView(contentV);
		builder.setTitle("选择付款方式:\n");

		String str = "去支付";
		builder.setPositiveButton(str, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				mPayWay = contentV.getPayWay();
				// mHandler is passed so the result of the payment comes back to handlePayMessage.
				WEAActOrderHelper.getInstance().payOrder(OrderDetailActivity_old.this, mOrderNo, mPayWay, mHandler);
			}
		});

		// A null listener means the cancel button only dismisses the dialog.
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
