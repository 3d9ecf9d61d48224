/*
 * Collects a mobile number as step one of either registration or password recovery, picked by the
 * "forgotPwd" extra, and opens RegisterStep2Activity only after two server round trips succeed.
 * doClick checks the input locally. For recovery it then calls checkMobileIsValid, which needs the
 * number to exist; for registration it calls checkMobileIsRegistered, which needs the number to be
 * unknown. Either one's onFinish calls applyForMobileCheckCode, whose onFinish starts step two.
 * The lookup fills mUserId and the code request stamps mCodeAppliedTime, and both are read when
 * the step-two intent is built.
 */
package com.privatro.weact.user.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.base.BaseActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEANetworkHelper;
import com.privatro.weact.common.view.TopActionBar;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.MsgUtil;

public class RegisterActivity extends BaseActivity {
	/**
	 * Set to this instance in initData; nothing in this class resets it.
	 */
	public static RegisterActivity registerActivity = null; //引用的当前类的实例
	private final static String TAG = RegisterActivity.class.getSimpleName();
	private TopActionBar topAction; //标题栏
	private ProgressDialog mProgress; //进度条对话框
	private EditText mAreaEt = null; //用于输入区域号的EditText
	private EditText mMobileEt = null; //用于输入手机号的EditText
	/**
	 * Fixed at "86" and forwarded as "AreaId"; the text of mAreaEt is never read into it.
	 */
	private String mArea = "86"; //区域号
	private String mMobile = null; //手机号
	private UserMgrIntf mUserMgr; //用户服务接口
	private boolean bForgotPwd; //是否为忘记密码
	/**
	 * Filled only by a successful recovery lookup; stays 0 for registration and is forwarded as
	 * "UserId".
	 */
	private long mUserId; //用户id号
	/**
	 * Wall-clock milliseconds stamped when a code is requested, forwarded as "entityValue" so step
	 * two can judge how old the code is.
	 */
	private long mCodeAppliedTime; //验证码产生时间
	/* 用于接收消息的handler */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Only this message code is handled; any other what value is ignored.
				case 4097: //网络超时
					Toast.makeText(RegisterActivity.this, "网络连接超时！请稍后再试", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * 页面打开
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
		setContentView(R.layout.activity_register);
		//获得上一个页面传递过来的参数
		Intent intent = this.getIntent();
		if (intent != null) {
			// A missing extra defaults to false, so an intent without it means registration.
			bForgotPwd = intent.getBooleanExtra("forgotPwd", false);
		}
		mProgress = new ProgressDialog(this);
		// initView must run before initData because initData dereferences topAction, which
		// initView looks up.
		mUserId = 0;
		//初始化各个参数
		initView();
		initData();
		initListener();
	}

	/**
	 * 初始化信息
	 */
	public void initData() {
		mUserMgr = new UserMgrImpl();
		registerActivity = this;
		if (bForgotPwd) {
			topAction.setText(registerActivity, R.string.forgot_pwd);
		} else {
			topAction.setText(registerActivity, R.string.register);
		}
		topAction.setParent(registerActivity);
		topAction.registerListener();
		topAction.getBtn_back().setVisibility(View.VISIBLE);
		topAction.getBtn_right().setVisibility(View.GONE);
	}

	/**
	 * 初始化页面
	 */
	public void initView() {
		mAreaEt = (EditText) findViewById(R.id.register_step1_area_et);
		mMobileEt = (EditText) findViewById(R.id.register_step1_mobile_et);
		topAction = (TopActionBar) findViewById(R.id.top_action_login);
		// The area field is read-only, so the number is always sent with the fixed mArea.
		mAreaEt.setEnabled(false);
	}

	/**
	 * 初始化设置监听方法
	 */
	private void initListener() {
		mMobileEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (mMobileEt.getText().toString().equals("")) {
					mMobileEt.setText("");
				}
				return false;
			}
		});
	}

	/**
	 * 点击相应的id号触发相应的响应方法，用于监听
	 * @param v the view be clicked.
	 */
	public void doClick(View v) {
		switch (v.getId()) {
			case R.id.register_step1_btn:
				mMobile = mMobileEt.getText().toString();
				//判断是否输入了手机号，如果是，则进行下一步，如果没有则提示用户输入手机号
				if (TextUtils.isEmpty(mMobile)) {
					Toast.makeText(RegisterActivity.this, "温馨提示：手机号不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// Only the length is checked, so any 11-character input goes on to the server
					// lookup, and a 10-digit one is rejected here.
					if (mMobile.length() != 11) {
						Toast.makeText(RegisterActivity.this, "大陆手机号应该是11位数字", Toast.LENGTH_SHORT).show();
					} else {
						if (!WEANetworkHelper.isNetworkConnected(RegisterActivity.this)) {
							MsgUtil.showToastLong(RegisterActivity.this,
									"请检查网络连接是否正常！");
							// Leaves the switch without starting any request.
							break;
						}
						/** 这儿要判断下输入的手机号是否已经被注册过， */
						if (bForgotPwd) { //如果为忘记密码
							// Recovery path: the number must already belong to a user, and this
							// lookup fills mUserId before the code is requested.
							checkMobileIsValid(mMobile, false, new WEACallbackListener() {
								@Override
								public void onFinish(Object conn) {
									// Step 2 opens only after the server accepts the code request.
									applyForMobileCheckCode(mMobile, new WEACallbackListener() {
										@Override
										public void onFinish(Object result) {
											Intent intent = new Intent();
											intent.putExtra("forgotPwd", true);
											// mUserId was set by the checkMobileIsValid lookup
											// that ran just before.
											intent.putExtra("UserId", mUserId);
											intent.putExtra("MobileId", mMobile);
											intent.putExtra("AreaId", mArea);
											intent.putExtra("entityValue", mCodeAppliedTime);
											intent.setClass(RegisterActivity.this, RegisterStep2Activity.class);
											startActivity(intent);
										}
										@Override
										public void onError(VolleyError error) {
										}
									});
								}
								@Override
								public void onError(VolleyError error) {
									// Errors from the check methods always carry a text, so
									// getLocalizedMessage is not null here; host-resolution
									// failures are replaced with a network hint.
									String errInfo = error.getLocalizedMessage();
									if (errInfo.contains("UnknownHost")) {
										errInfo = "请检查网络连接是否正常";
									}
									MsgUtil.showToast(RegisterActivity.this, errInfo);
								}
							});
						} else {
							// Registration path: the meanings are reversed, so a found user is
							// reported as an error and "not found" leads on to the code request.
							checkMobileIsRegistered(mMobile, new WEACallbackListener() {
								@Override
								public void onFinish(Object conn) {
									applyForMobileCheckCode(mMobile, new WEACallbackListener() {
										@Override
										public void onFinish(Object result) {
											Intent intent = new Intent();
											intent.putExtra("MobileId", mMobile);
											intent.putExtra("AreaId", mArea);
											intent.putExtra("entityValue", mCodeAppliedTime);
											intent.setClass(RegisterActivity.this, RegisterStep2Activity.class);
											startActivity(intent);
										}
										// The failure toast is already shown inside
										// applyForMobileCheckCode, so the user simply stays on
										// this page.
										@Override
										public void onError(VolleyError error) {
										}
									});
								}
								@Override
								public void onError(VolleyError error) {
									String errInfo = error.getLocalizedMessage();
									if (errInfo.contains("UnknownHost")) {
										errInfo = "请检查网络连接是否正常";
									}
									MsgUtil.showToast(RegisterActivity.this, errInfo);
								}
							});
						}
					}
				}
				break;
			default :
				break;
		}
	}

	//屏蔽菜单键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key, so no options menu opens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断该手机号是否存在，存在时回调onFinish
	 * @param mobile the mobile number;
	 * @param bAutoLogin auto login or not
	 * @param callBack <code callBack></code>
	 */
	public void checkMobileIsValid(String mobile, boolean bAutoLogin, final WEACallbackListener callBack) {
		// An empty number does nothing, and callBack is never invoked, so the caller gets no
		// result.
		if (!TextUtils.isEmpty(mobile)) {
			MsgUtil.showProgress("查询数据", mProgress);
			mUserMgr.findByMobile(mobile, false, bAutoLogin, new WEACallbackListener() {
				@Override
				public void onFinish(Object conn) {
					MsgUtil.stopProgress(mProgress);
					// mUserId is replaced only when the result is an ActUserBean; otherwise it
					// keeps its earlier value.
					if (conn instanceof ActUserBean) {
						ActUserBean user = (ActUserBean) conn;
						mUserId = user.getEntityId();
					}
					if (callBack != null) callBack.onFinish("ok");
				}
				@Override
				public void onError(VolleyError error) {
					MsgUtil.stopProgress(mProgress);
					String mesg = error.getMessage();
					if (!TextUtils.isEmpty(mesg)) {
						// The error message carries a server code; only this code is turned into a
						// user-facing text, and other messages pass through unchanged.
						if (mesg.equals("1004")) { //手机号不存在
							String info = "请输入有效的手机号码!";
							if(callBack != null) callBack.onError(new VolleyError(info));
						} else {
							if (callBack != null) callBack.onError(new VolleyError(mesg));
						}
					} else if (callBack != null) {
						callBack.onError(new VolleyError("请检查网络连接是否正常"));
					}
				}
			});
		}
	}

	/**
	 * 检查该手机号是否已经被注册，未被注册时回调onFinish
	 * @param mobile the mobile number;
	 * @param callBack <code callBack></code>
	 */
	public void checkMobileIsRegistered(String mobile, final WEACallbackListener callBack) {
		// As in checkMobileIsValid, an empty number produces no callback at all.
		if (!TextUtils.isEmpty(mobile)) {
			MsgUtil.showProgress("查询数据", mProgress);
			mUserMgr.findByMobile(mobile, false, false, new WEACallbackListener() {
				@Override
				public void onFinish(Object conn) {
					MsgUtil.stopProgress(mProgress);
					// Any successful lookup means the number is taken, whatever the result object
					// holds.
					String info = "该手机号码已注册过，不能重复注册!";
					if(callBack != null) callBack.onError(new VolleyError(info));
				}
				@Override
				public void onError(VolleyError error) {
					MsgUtil.stopProgress(mProgress);
					String mesg = error.getMessage();
					if (!TextUtils.isEmpty(mesg)) {
						if (mesg.equals("1004")) { //手机号不存在
							// Not-found is the success case for registration.
							if (callBack != null) callBack.onFinish("ok");
						} else {
							if (callBack != null) callBack.onError(new VolleyError(mesg));
						}
					} else if (callBack != null) {
						callBack.onError(new VolleyError("请检查网络连接是否正常"));
					}
				}
			});
		}
	}

	/**
	 * 为手机号申请验证码
	 * @param mobile the mobile number;
	 * @param callBack <code callBack></code>
	 */
	private boolean applyForMobileCheckCode(String mobile, final WEACallbackListener callBack) {
		// The returned flag only says whether a request was issued; the server's answer arrives
		// later through callBack.
		boolean bApplied = false;
		if (TextUtils.isEmpty(mobile)) { //手机号为空、
			Toast.makeText(RegisterActivity.this, "温馨提示：手机号不能为空", Toast.LENGTH_SHORT).show();
			if (callBack != null) callBack.onError(null);
		} else {
			int channelType = 1; //暂时只管短信
			// Recovery requests use business type 2 and registration uses 1.
			int bizType = (bForgotPwd) ? 2 : 1;
			// The time is stamped before the request is sent, so it is updated even if the request
			// fails.
			mCodeAppliedTime = System.currentTimeMillis(); //取申请的验证码的时间
			boolean bGetNewCode = true;
			mUserMgr.applyForCheckCodeWithMobile(mobile, bizType, channelType,
					false, bGetNewCode, new WEACallbackListener() {
						@Override
						public void onFinish(Object conn) {
							// Passes the server result through unchanged, and step two is opened
							// from here.
							if (callBack != null) callBack.onFinish(conn);
						}
						@Override
						public void onError(VolleyError error) {
							Toast.makeText(RegisterActivity.this,
									"温馨提示：验证码申请失败", Toast.LENGTH_SHORT).show();
							if (callBack != null) callBack.onError(error);
						}
					});
			bApplied = true;
		}
		return bApplied;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a progress dialog that may still be showing from a pending lookup when the
		// activity goes away.
		if (mProgress != null) {
			mProgress.cancel();
		}
	}
}
