/*
 * Handles step two: it receives the number, area, mode, user id and code-request time from step
 * one and lets the user submit the verification code. A 60-second TimeCount starts at creation and
 * keeps the resend button disabled while it runs. The next button sends a six-character code
 * through validateCheckCode and, on success, forwards the same extras to RegisterStep3Activity.
 * The resend button restarts the countdown and requests a code again, asking for a brand-new one
 * only when mCodeAppliedTime is more than 15 minutes old; the request's callback moves that time
 * forward.
 */
package com.privatro.weact.user.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.android.volley.error.VolleyErrorHelper;
import com.privatro.weact.R;
import com.privatro.weact.common.base.BaseActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.TopActionBar;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;

public class RegisterStep2Activity extends BaseActivity {
	private final static String TAG = RegisterStep2Activity.class.getSimpleName();
	public static RegisterStep2Activity register2Activity = null;
	private TopActionBar topAction; //标题栏
	private Button mNextBtn;
	private Button mSmsCodeBtn;
	private Button mVoiceCodeBtn;
	/**
	 * Drives the label and clickability of mSmsCodeBtn; created in onCreate and cancelled in
	 * onDestroy.
	 */
	private TimeCount mTime;

	private TextView mSmsToLbl;
	private TextView mVoiceCodeLbl;
	private EditText mSmsCodeEt = null;

	private String mMobile = null;
	private String mAreaCode = null;
	private String mSmsCode = null;
	private UserMgrIntf mUserMgr;
	private long mUserId;

	private boolean mbForgotPwd; //是否为修改密码
	/**
	 * Read from the "entityValue" extra. If the extra is missing it is 0, so the first resend
	 * computes a huge age and asks for a new code.
	 */
	private long mCodeAppliedTime; //验证码产生时间

	/**
	 * 页面打开
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_step2);
		Intent intent = this.getIntent();
		mAreaCode = intent.getStringExtra("AreaId");
		mMobile = intent.getStringExtra("MobileId");
		mbForgotPwd = intent.getBooleanExtra("forgotPwd", false);
		// 0 when step one came from registration, which does not pass this extra.
		mUserId = intent.getLongExtra("UserId", 0);
		mCodeAppliedTime = intent.getLongExtra("entityValue", 0);
		/*设置定时器，60秒倒计时更新按钮*/
		mTime = new TimeCount(60000, 1000);
		//初始化各个变量
		initView();
		initData();
		initListener();
		// Started after initView because each tick writes to mSmsCodeBtn.
		mTime.start();
	}

	/**
	 * 初始化信息
	 */
	public void initData() {
		mUserMgr = new UserMgrImpl();
		register2Activity = this;
		if (mbForgotPwd) {
			topAction.setText(this, R.string.forgot_pwd);
		} else {
			topAction.setText(this, R.string.register);
		}
		topAction.setParent(this);
		topAction.registerListener();
		topAction.getBtn_back().setVisibility(View.VISIBLE);
		topAction.getBtn_right().setVisibility(View.GONE);
	}

	/**
	 * 初始化页面
	 */
	public void initView() {
		topAction = (TopActionBar) findViewById(R.id.top_action_login);
		mNextBtn = (Button) findViewById(R.id.register_step2_btn);
		mSmsToLbl= (TextView) findViewById(R.id.register_step2_sms_code_txtview);
		mSmsCodeBtn = (Button) findViewById(R.id.register_step2_check_code_sms_btn);
		mVoiceCodeLbl = (TextView) findViewById(R.id.register_step2_voice_txtview);
		mVoiceCodeBtn = (Button) findViewById(R.id.register_step2_check_code_voice_btn);
		mSmsCodeEt = (EditText) findViewById(R.id.register_step2_sms_code_edit);

		// Prevents the label below from showing "null" when the extra is absent.
		if (mMobile == null) mMobile = "";
		String newText = getResources().getString(R.string.register_sms_code_lbl) + " " + mMobile;
		mSmsToLbl.setText(newText);
		if(mbForgotPwd) {
			mNextBtn.setText(getResources().getString(R.string.reset_pwd_btn_text));
		} else {
			mNextBtn.setText(getResources().getString(R.string.register_step2_btn_text));
		}
	}

	/**
	 * 初始化设置监听方法
	 */
	private void initListener() {
		mSmsCodeEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (mSmsCodeEt.getText().toString().equals("")) {
					mSmsCodeEt.setText("");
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
		boolean bGetNewCode = false;
		switch(v.getId()) {
			/**
			 * 点击进行下一步操作
			 */
			case R.id.register_step2_btn:
				mSmsCode = mSmsCodeEt.getText().toString(); //取得输入的验证码
				// On success the mode, user id, area and number go on unchanged to step three; on
				// failure the toast comes from validateCheckCode.
				validateCheckCode(mSmsCode, new WEACallbackListener() {
					@Override
					public void onFinish(Object conn) {
						Intent intent = new Intent();
						intent.putExtra("forgotPwd", mbForgotPwd);
						intent.putExtra("UserId", mUserId);
						intent.putExtra("AreaId", mAreaCode);
						intent.putExtra("MobileId", mMobile);
						intent.setClass(RegisterStep2Activity.this, RegisterStep3Activity.class);
						startActivity(intent);
					}

					@Override
					public void onError(VolleyError error) {
					}
				});
				break;
			/**
			 * 点击获取短信验证码
			 */
			case R.id.register_step2_check_code_sms_btn:
				/**
				 * 判断验证码有效期，超过15分钟则需要重新申请验证码
				 */
				bGetNewCode = ((System.currentTimeMillis() - mCodeAppliedTime)/(60 * 1000) > 15) ? true : false;
				// The age check above uses whole minutes. A code requested 15 min 59 s ago gives
				// 15, which is not > 15, so the old code is kept; at 16 minutes a new one is
				// requested. The countdown restarts before the server answers.
				mTime.start(); //开启一分钟的倒计时
				// A copy the callback can capture, since bGetNewCode is reassigned and is not
				// effectively final.
				final boolean bRenew = bGetNewCode;
				applyForMobileCheckCode(mMobile, bGetNewCode, new WEACallbackListener() {
					@Override
					public void onFinish(Object conn) {
						// The time moves forward only for a fresh code, so expiry is always
						// measured from the last newly issued code.
						if (bRenew) { //重新申请验证码，修改验证码申请时间
							mCodeAppliedTime = System.currentTimeMillis();
						}
					}
					@Override
					public void onError(VolleyError error) {
					}
				});
				break;
			/**
			 * 点击获取语音验证码，目前只获取短信验证码
			 */
			case R.id.register_step2_check_code_voice_btn:
				// The voice button shows only a toast and sends no request.
				Toast.makeText(RegisterStep2Activity.this,
						"voice button is pressed", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * 申请验证码
	 * @param mobile the mobile number;
	 * @param bGetNewCode whether should get a new check code or not;
	 * @param callBack <code callBack></code>
	 */
	private void applyForMobileCheckCode(String mobile, boolean bGetNewCode, final WEACallbackListener callBack) {
		if (TextUtils.isEmpty(mobile)) { //手机号为空、
			Toast.makeText(RegisterStep2Activity.this, "温馨提示：手机号不能为空", Toast.LENGTH_SHORT).show();
			if (callBack != null) callBack.onError(null);
		} else {
			int channelType = 1; //暂时只管短信
			// Same business-type choice as step one: 2 for recovery, 1 for registration.
			int bizType = (mbForgotPwd) ? 2 : 1;
			mUserMgr.applyForCheckCodeWithMobile(mobile, bizType, channelType,
					false, bGetNewCode, new WEACallbackListener() {
						@Override
						public void onFinish(Object conn) {
							// The server result is replaced by "ok", so callers learn only that
							// the request succeeded.
							if (callBack != null) callBack.onFinish("ok");
						}
						@Override
						public void onError(VolleyError error) {
							Toast.makeText(RegisterStep2Activity.this,
									"温馨提示：验证码申请失败", Toast.LENGTH_SHORT).show();
							// Callers receive a null error; the toast above is the only feedback.
							if (callBack != null) callBack.onError(null);
						}
					});
		}
	}

	/**
	 * 验证验证码是否输入正确
	 * @param checkCodeNum the check code;
	 * @param callBack <code callBack></code>
	 */
	public void validateCheckCode(String checkCodeNum, final WEACallbackListener callBack) {
		// Only emptiness and a length of exactly 6 are checked here; whether the code is right is
		// decided by the server.
		if (TextUtils.isEmpty(checkCodeNum) || checkCodeNum.length() != 6) {
			Toast.makeText(RegisterStep2Activity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
			if (callBack != null) callBack.onError(null);
			return;
		}
		mUserMgr.verifyCheckCodeWithMobile(mMobile, checkCodeNum, false,
				new WEACallbackListener() {
					@Override
					public void onFinish(Object conn) {
						if (callBack != null) callBack.onFinish("ok");
					}
					@Override
					public void onError(VolleyError error) {
						// When the helper can only give the generic error text, the server's own
						// message is shown instead.
						String errorInfo = VolleyErrorHelper.getErrorType(error, RegisterStep2Activity.this);
						if (errorInfo.equals(getResources().getString(R.string.generic_error))) {
							errorInfo = error.getLocalizedMessage();
						}
						Toast.makeText(RegisterStep2Activity.this, errorInfo, Toast.LENGTH_SHORT).show();
						if (callBack != null) callBack.onError(null);
					}
				});
	}

	/******************获取验证码的倒计时************************/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {//计时完毕时触发
			// When the countdown ends, the button becomes clickable again and shows the resend
			// text.
			mSmsCodeBtn.setText("重新获取验证码");
			mSmsCodeBtn.setClickable(true);
			mSmsCodeBtn.setTextColor(ContextCompat.getColor(RegisterStep2Activity.this, R.color.btn_blue));
			mSmsCodeBtn.setBackgroundColor(Color.parseColor("#00000000"));
		}

		@Override
		public void onTick(long millisUntilFinished){//计时过程显示
			mSmsCodeBtn.setTextColor(Color.LTGRAY);
			mSmsCodeBtn.setClickable(false);
			// Whole seconds left are shown; for example, 42500 ms remaining displays "(42)".
			mSmsCodeBtn.setText("(" + millisUntilFinished / 1000 + ") 秒后可重新发送");
		}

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
		// Cancelling stops pending ticks from updating the button after the activity is destroyed.
		if (mTime != null) mTime.cancel();
		mTime = null; //释放定时器
		mUserMgr = null; //释放用户服务
	}
}
