/*
 * Runs the screen where the signed-in user binds a new mobile number to their account. Entering 11
 * characters triggers a format check and a server lookup by mobile. If the number is accepted, the
 * SMS button is enabled, and a 6-character code is then verified by the server, which enables OK.
 * OK sends the bind request, or a merge request if the user accepted merging into the account that
 * already owns the number. The flags mbMobileValid, mbCheckCodeValid and mbMergeAccountValid carry
 * each step's result to the next, and every edit of the number clears them again.
 */
package com.privatro.weact.user.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEANetworkHelper;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.event.WEAUserUpdatedEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Steps run in a fixed order: lookup sets mbMobileValid, verification sets mbCheckCodeValid, and
 * doClick reads both before binding; skipping the lookup leaves OK unable to submit.
 */
public class BindMobileActivity extends BaseActionBarActivity {
    private static final String TAG = BindMobileActivity.class.getSimpleName();

    /**
     * Latest code text; overwritten on each code edit and passed to validateCheckCode once it is 6
     * characters long.
     */
    private String mSmsCode;
    private String mNewMobile;

    private EditText mNewMobileEt;
    private Button mOKBtn;
    private EditText mSmsCodeEt;
    private TextView mSmsToLbl;
    private Button mSmsCodeBtn;
    private TimeCount mTime;
    private ProgressDialog mProgress;
    /**
     * Set only by checkMobileIsValid's outcomes; doubleCheckMobileInput refuses to submit while it
     * is false, even for a well-formed number.
     */
    private boolean mbMobileValid;
    /**
     * Becomes true only after the server verifies a code; validateCheckCode then short-circuits,
     * and any change to the number clears it.
     */
    private boolean mbCheckCodeValid;
    /**
     * Millisecond timestamp of the last code request, or 0 when none has been made for the current
     * number; doClick uses it to choose between a new code and a resend.
     */
    private long mCodeAppliedTime;
    /**
     * Guards the reset branch of the number watcher so that the view is cleared once per drop
     * below 11 characters, not on every keystroke.
     */
    private boolean mbOnDefaultConfig;
    private LinearLayout mMergeLlyt;
    private CheckBox mMergeCb;
    private Button mMergeAgreementBtn;

    /**
     * Background looper used only to run the post-bind steps; it is quit in onDestroy.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    /**
     * Captured once in onCreate; it is the account id sent with the bind request and used for the
     * local mobile update.
     */
    private long gCurrUserId;
    private String mMobile;
    private UserMgrIntf mUserMgr;
    private boolean mbMergeAccountValid;
    /**
     * When true, the number lookup can offer to merge accounts and the prompt label uses a
     * different text.
     */
    private boolean mbFirstBindingOfWeixin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        getSupportActionBar().setTitle(R.string.personal_info_mgmt_bind_mobile_title);

        // Created only if no manager is set yet, so one assigned earlier in the instance's life is
        // kept.
        if (mUserMgr == null) mUserMgr = new UserMgrImpl();

        mSmsCode = null;
        mProgress = null;
        // The worker must be started before getLooper can return a looper for mWorkHandler.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        mProgress = new ProgressDialog(this);
        mCodeAppliedTime = 0;
        mbCheckCodeValid = false;
        mbMobileValid = false;
        mbMergeAccountValid = false;
        mbOnDefaultConfig = false;

        // The current mobile is read before initView, because the label text and the merge flag
        // both depend on it.
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mMobile = WEAContext.getInstance().getCurrUserMobile();
        mNewMobile = "";
        mbFirstBindingOfWeixin = WEAUserHelper.getInstance().isWeixinMobile(mMobile);

        initView();
        initListener();

        /*总时间60秒,间隔时间1秒*/
        mTime = new TimeCount(60*1000, 1000);
    }

    private void initView() {
        mSmsToLbl = (TextView) findViewById(R.id.bind_mp_sms_code_to_tv);
        mSmsCodeEt = (EditText) findViewById(R.id.bind_mp_sms_code_edit);
        mSmsCodeBtn = (Button) findViewById(R.id.bind_mp_check_code_sms_btn);
        mNewMobileEt = (EditText) findViewById(R.id.bind_mp_mobile_edit);
        mMergeLlyt = (LinearLayout) findViewById(R.id.bind_merge_llyt);
        mMergeCb = (CheckBox) findViewById(R.id.bind_merge_cb);
        mMergeAgreementBtn = (Button) findViewById(R.id.bind_merge_btn_agreement);
        mOKBtn  = (Button) findViewById(R.id.bind_mp_ok_btn);

        // Both buttons start disabled: the SMS button waits for an accepted number and OK waits
        // for a verified code.
        mSmsCodeBtn.setEnabled(false);
        mOKBtn.setEnabled(false);

        // The format string expects one argument, the helper's display form of the current mobile.
        // If the mobile is null and this is not a first Weixin binding, the label keeps its layout
        // text.
        String strFormat = getResources().getString(R.string.modify_pwd_bind_mobile_lbl);
        if (mbFirstBindingOfWeixin) {
            // First mobile binding for a Weixin account
            mSmsToLbl.setText(R.string.bind_mp_mobile_hint2);
        }
        else if (mMobile != null) {
            String showMP = WEAUserHelper.getInstance().outputSecurityMobile(mMobile);
            mSmsToLbl.setText(String.format(strFormat, showMP));
        }
    }

    private void initListener() {
        mNewMobileEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String inputStr = mNewMobileEt.getText().toString();
                if (inputStr.equals("")) mNewMobileEt.setText("");
                return false;
            }
        });

        mSmsCodeEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String inputStr = mSmsCodeEt.getText().toString();
                if (inputStr.equals("")) mSmsCodeEt.setText("");
                return false;
            }
        });

        // Drives the number step: exactly 11 trimmed characters start validation and lookup, and
        // any other length resets the code, merge and timer state.
        mNewMobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobile = s.toString().trim();
                mNewMobile = mobile;
                // Example: pasting a 13-character value takes the reset branch, while typing the
                // eleventh digit takes this one.
                if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
                    // Clearing this allows the next drop below 11 characters to reset the view
                    // again.
                    mbOnDefaultConfig = false;
                    // A code verified for another number does not carry over to this one.
                    mbCheckCodeValid = false;
                    mOKBtn.setEnabled(false);
                    // validateMobileInput shows its own toast on failure, so a bad 11-character
                    // value gives feedback and no lookup is made.
                    if (validateMobileInput(mNewMobile)) {
                        checkMobileIsValid(mNewMobile, new WEACallbackListener() {
                            @Override
                            public void onFinish(Object results) {
                                // A null result comes from a declined merge dialog, so the SMS
                                // button stays disabled in that case.
                                if (results != null) {
                                    mSmsCodeBtn.setEnabled(true);
                                    // change view style
                                    mSmsCodeBtn.setClickable(true);
                                    mSmsCodeBtn.setTextColor(ContextCompat.getColor(BindMobileActivity.this,
                                            R.color.btn_blue));
                                    mSmsCodeBtn.setBackgroundColor(Color.parseColor("#00000000"));

                                    // Focus moves to the code field after a 500 ms delay, and only
                                    // if it is not already there.
                                    if (!mSmsCodeEt.isFocused()) {
                                        mSmsCodeEt.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mSmsCodeEt.requestFocus();
                                            }
                                        }, 500);
                                    }
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                MsgUtil.showToast(BindMobileActivity.this,
                                        error.getLocalizedMessage());
                            }
                        });
                    }
                }
                else {
                    // Example: deleting one digit from 11 runs this reset; deleting a second digit
                    // finds mbOnDefaultConfig true and skips it.
                    if (!mbOnDefaultConfig) {
                        mSmsCodeBtn.setEnabled(false);
                        mSmsCodeEt.setText("");
                        mbMobileValid = false;
                        mbCheckCodeValid = false;
                        mbMergeAccountValid = false;
                        mMergeCb.setChecked(false);
                        mMergeLlyt.setVisibility(View.GONE);
                        mOKBtn.setEnabled(false);
                        // Stopping the countdown and restoring the button text lets the next
                        // number request a code immediately.
                        mTime.cancel();
                        mSmsCodeBtn.setText(R.string.modify_pwd_sms_code_text);
                        // A zero time makes the next SMS click count as a first request.
                        mCodeAppliedTime = 0;
                        mbOnDefaultConfig = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the untrimmed text, unlike onTextChanged, which stored the trimmed form.
                mNewMobile = mNewMobileEt.getText().toString();
            }
        });

        mNewMobileEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // On leaving the field, the number is rechecked; the helper shows a toast and
                    // pulls focus back if the format or the lookup result is not acceptable.
                    if (doubleCheckMobileInput(mNewMobile)) {
                        mNewMobile = mNewMobileEt.getText().toString();
                    }
                }
            }
        });

        mSmsCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String checkCode = s.toString().trim();
                // Only a 6-character code is sent for checking; shorter or longer input leaves OK
                // as it was.
                if (!TextUtils.isEmpty(checkCode) && checkCode.length() == 6) {
                    mSmsCode = checkCode;
                    validateCheckCode(mSmsCode, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object results) {
                            if (results != null) {
                                // OK follows the flag rather than the result, so it is enabled
                                // only once verification has set mbCheckCodeValid.
                                mOKBtn.setEnabled(mbCheckCodeValid);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            if (error != null) {
                                // validateCheckCode passes a non-null error only after a failed
                                // server check, and the flag is still false then, so OK stays
                                // disabled. Null errors from local checks leave the button
                                // unchanged.
                                mOKBtn.setEnabled(mbCheckCodeValid);
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSmsCode = mSmsCodeEt.getText().toString();
            }
        });

        mMergeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged: checked:" + isChecked);
            }
        });
    }

    /**
     * Dispatches button clicks by view id; with no network connection only a toast is shown and no
     * case runs.
     */
    public void doClick(View view) {
        if (!WEANetworkHelper.isNetworkConnected(BindMobileActivity.this)) {
            MsgUtil.showToastLong(BindMobileActivity.this, "请检查网络连接是否正常！");
        }
        else {
            switch (view.getId()) {
                case R.id.bind_mp_check_code_sms_btn: {
                    boolean bGetNewCode;
                    // Worked example: first click stores the current time and asks for a new code.
                    // A click 10 minutes later gives 10 (integer minutes), not over 15, so the
                    // existing code is requested again. At 16 min 30 s it gives 16, so a new code
                    // is requested.
                    if (mCodeAppliedTime <= 0) {
                        mCodeAppliedTime = System.currentTimeMillis();
                        bGetNewCode = true;
                    } else {
                        long deltaTime = (System.currentTimeMillis() - mCodeAppliedTime) / (60 * 1000);
                        bGetNewCode = ((deltaTime) > 15);
                    }
                    final boolean bNewCode = bGetNewCode;
                    // The countdown starts before the request and runs whether or not the request
                    // succeeds, which blocks repeated clicks for 60 seconds.
                    mTime.start();
                    applyForMobileCheckCode(mNewMobile, bNewCode, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object results) {
                            // On success after a new-code request, the timestamp moves to the time
                            // of the reply, which restarts the 15-minute window.
                            if (bNewCode)
                                mCodeAppliedTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onError(VolleyError error) {
                        }
                    });
                    break;
                }

                case R.id.bind_merge_btn_agreement: {
                    // Shows the merge note in a dialog with a cancel button only; no state
                    // changes.
                    FrameworkUtil.showMessageCancelOnly(this,
                            "温馨提示：本次合并，只是迁移由当前微信登录账号报名参加了的约或活动，而由该账号发起的约或活动不迁移，合并后的账号中，这些数据是不可见的，请知晓！",
                            null, null);
                    break;
                }

                case R.id.bind_mp_ok_btn: {
                    // doubleCheckMobileInput requires both a well-formed number and a positive
                    // lookup result, so a number that changed after verification is refused here.
                    if (mUserMgr != null && doubleCheckMobileInput(mNewMobile)) {
                        // The merge flag chosen in the lookup dialog decides whether the server
                        // binds the number or merges into the account that owns it.
                        mUserMgr.bindMobileToAccount(gCurrUserId, mNewMobile, mbMergeAccountValid, new WEACallbackListener() {
                            @Override
                            public void onFinish(Object results) {
                                // After a merge the user must sign in again, so a LOGOUT event is
                                // posted one second after the toast and the screen closes.
                                if (mbMergeAccountValid) {
                                    MsgUtil.showToast(BindMobileActivity.this, "账号合并成功，需要重新登录！");
                                    // The runnable is posted only if the worker still exists;
                                    // after onDestroy the handler is null and nothing is posted.
                                    if (mWorkHandler != null) mWorkHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new WEAUserUpdatedEvent(0L, WEAUserUpdatedEvent.LOGOUT));
                                            finish();
                                        }
                                    }, 1000);
                                }
                                else {
                                    MsgUtil.showToast(BindMobileActivity.this, "手机号绑定成功！");
                                    // On a plain bind, the new mobile is written to the shared
                                    // context store and the user manager, then REFRESH_LOCALLY is
                                    // posted and the screen closes; these steps run on the worker
                                    // thread.
                                    if (mWorkHandler != null) mWorkHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            WEAContext.getInstance().write("MobileId", mNewMobile);
                                            if (mUserMgr != null) {
                                                mUserMgr.modifyUserMobile(gCurrUserId, mNewMobile);
                                            }
                                            EventBus.getDefault().post(new WEAUserUpdatedEvent(0L, WEAUserUpdatedEvent.REFRESH_LOCALLY));
                                            finish();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                // The toast prefix depends on whether a merge or a bind was
                                // attempted.
                                if (error != null) {
                                    String hintStr = "绑定失败: ";
                                    if (mbMergeAccountValid) hintStr = "合并失败: ";
                                    MsgUtil.showToast(BindMobileActivity.this,
                                            hintStr + error.getLocalizedMessage());
                                }
                            }
                        });
                    }
                    break;
                }

                default: break;
            }
        }
    }

    /**
     * Checks the number locally in three tiers (empty, length other than 11, then
     * StringUtils.isMobileNO) and shows a toast for the first tier that fails; no network call is
     * made.
     */
    private boolean validateMobileInput(String mobile) {
        boolean bValid = true;
        if (TextUtils.isEmpty(mobile)) {
            String strInfo = "温馨提示：手机号不能为空";
            Toast.makeText(this, strInfo, Toast.LENGTH_SHORT).show();
            bValid = false;
        }
        else if (mobile.length() != 11) {
            String strInfo = "大陆手机号应该是11位数字";
            Toast.makeText(this, strInfo, Toast.LENGTH_SHORT).show();
            bValid = false;
        }
        else if (!StringUtils.isMobileNO(mobile)) {
            String strInfo = "请输入有效的大陆手机号";
            Toast.makeText(this, strInfo, Toast.LENGTH_SHORT).show();
            bValid = false;
        }
        return bValid;
    }

    /**
     * Used before submit and on focus loss. It returns true only when the format passes and the
     * last lookup marked the number valid. Otherwise focus returns to the number field after 500
     * ms.
     */
    private boolean doubleCheckMobileInput(String mobile) {
        boolean bOk = false;
        // A bad format also disables the SMS button and clears the code, because any code entered
        // belonged to a number that is no longer valid.
        if (!validateMobileInput(mobile)) {
            mNewMobileEt.setFocusable(true);
            mNewMobileEt.setFocusableInTouchMode(true);
            mNewMobileEt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNewMobileEt.requestFocus();
                }
            }, 500);

            mSmsCodeBtn.setEnabled(false);
            mSmsCodeEt.setText("");
            mbMobileValid = false;
        }
        else {
            // The format is fine but the lookup did not accept the number, so a hint is shown
            // instead of submitting.
            if (!mbMobileValid) {
                MsgUtil.showToast(this, "温馨提示：\n请检查该手机号是否已注册过或绑定过微走动账号！");
                mNewMobileEt.setFocusable(true);
                mNewMobileEt.setFocusableInTouchMode(true);
                mNewMobileEt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mNewMobileEt.requestFocus();
                    }
                }, 500);
            }
            else
                bOk = true;
        }
        return (bOk);
    }

    /**
     * Looks up the account bound to the number and reports through callBack: onFinish("ok") when
     * binding may proceed, onFinish(null) when the merge dialog is declined, and onError
     * otherwise. An empty number fails at once without a request.
     */
    public void checkMobileIsValid(String mobile, WEACallbackListener callBack) {
        if (TextUtils.isEmpty(mobile)) {
            if (callBack != null) {
                String info = "请输入有效的手机号码!";
                if (callBack != null) {
                    callBack.onError(new VolleyError(info));
                }
            }
        }
        else {
            // Cleared before the request, so the number counts as invalid until a reply says
            // otherwise.
            mbMobileValid = false;
            MsgUtil.showProgress("查询数据", mProgress);
            mUserMgr.findByMobile(mobile, false, true, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    MsgUtil.stopProgress(mProgress);
                    // A returned user is a merge candidate only during a first Weixin binding and
                    // only if its id is positive.
                    if (mbFirstBindingOfWeixin && response != null && response instanceof ActUserBean) {
                        ActUserBean userBean = (ActUserBean)response;
                        long foundUserId = userBean.getEntityId();
                        if (foundUserId > 0) {
                            SpannableStringBuilder builder = new SpannableStringBuilder(
                                    "该手机号已绑定微走动账号(" + foundUserId + "), 若不是您的账号，请忽略，重新输入正确的手机号；\n" +
                                    "若是，则您可以合并当前微走动账号到该手机号绑定的账号；点击合并，表示您认同\"合并说明\"内容。\n"+
                                    "注意：合并后，当前微走动账号将失效, 后继仍可使用微信一键登录微走动，登录进入的是合并后的微走动账号。\n");
                            // start and end cover only the appended question, so the centre
                            // alignment applies to that line and not to the explanation above it.
                            int start = builder.length();
                            builder.append("\n确定要合并吗?");
                            int end = builder.length();
                            builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                                    start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            FrameworkUtil.showMessageOKCancel(BindMobileActivity.this,
                                    builder, "合并", null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Accepting the merge shows the merge panel with its
                                            // checkbox checked and locked, so the choice cannot be
                                            // undone without changing the number. The
                                            // number-change reset clears these again.
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                if (mMergeLlyt.getVisibility() != View.VISIBLE)
                                                    mMergeLlyt.setVisibility(View.VISIBLE);
                                                mMergeCb.setChecked(true);
                                                mMergeCb.setEnabled(false);

                                                mbMergeAccountValid = true;
                                                mbMobileValid = true;
                                                if (callBack != null) {
                                                    callBack.onFinish("ok");
                                                }
                                            } else {
                                                if (callBack != null) {
                                                    callBack.onFinish(null);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                    else {
                        // Any other reply, including a found user outside a first Weixin binding,
                        // marks the number as unusable and hides the merge panel.
                        mbMergeAccountValid = false;
                        mbMobileValid = false;
                        if (mMergeLlyt.getVisibility() == View.VISIBLE) mMergeLlyt.setVisibility(View.GONE);
                        mMergeCb.setChecked(false);
                        String info = "请输入有效的手机号码!";
                        if (callBack != null) {
                            callBack.onError(new VolleyError(info));
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    MsgUtil.stopProgress(mProgress);
                    // Error messages are matched as text. The value "1004" is handled like
                    // acceptance: the number is marked valid for a plain bind, without merging.
                    // Any other non-empty message is passed on, and an empty one produces no
                    // callback.
                    String mesg = error.getMessage();
                    if (!TextUtils.isEmpty(mesg)) {
                        if (mesg.equals("1004")) {
                            mbMergeAccountValid = false;
                            if (mMergeLlyt.getVisibility() == View.VISIBLE) mMergeLlyt.setVisibility(View.GONE);
                            mMergeCb.setChecked(false);
                            mbMobileValid = true;
                            if (callBack != null) callBack.onFinish("ok");
                        } else if (callBack != null) callBack.onError(new VolleyError(mesg));
                    }
                }
            });
        }
    }

    /**
     * Requests an SMS code for the number after a local format check. The caller's callback gets
     * "ok" on success and a null error on any failure. The fixed category and type values are
     * passed unchanged to the user manager.
     */
    private void applyForMobileCheckCode(String mobile, boolean bGetNewCode, final WEACallbackListener callBack) {
        if (!validateMobileInput(mobile)) {
            if (callBack != null)
                callBack.onError(null);
        } else {
            showHideProcessIndicator(true);
            int type = 1;
            int category = 2;
            mUserMgr.applyForCheckCodeWithMobile(mobile, category, type, true, bGetNewCode, new WEACallbackListener() {
                @Override
                public void onFinish(Object results) {
                    showHideProcessIndicator(false);
                    if (callBack != null) callBack.onFinish("ok");
                }

                @Override
                public void onError(VolleyError error) {
                    showHideProcessIndicator(false);
                    String strInfo = "温馨提示：验证码申请失败";
                    Toast.makeText(BindMobileActivity.this, strInfo, Toast.LENGTH_SHORT).show();
                    if (callBack != null) callBack.onError(null);
                }
            });
        }
    }

    /**
     * Verifies a 6-character code for the current number. A code already verified returns "ok"
     * without a request. A bad number or a bad code length fails locally with a null error, while
     * a server rejection passes its own error on.
     */
    public void validateCheckCode(String checkCodeNum, final WEACallbackListener callBack) {
        if (mbCheckCodeValid) {
            if (callBack != null) callBack.onFinish("ok");
            return;
        }
        // The code is checked against mNewMobile, so the number must still be well-formed when the
        // code is typed.
        if (!validateMobileInput(mNewMobile)) {
            if (callBack != null) callBack.onError(null);
            return;
        }
        if (!TextUtils.isEmpty(checkCodeNum) && checkCodeNum.length() == 6) {
            showHideProcessIndicator(true);
            mUserMgr.verifyCheckCodeWithMobile(mNewMobile, checkCodeNum, true, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    showHideProcessIndicator(false);
                    // Setting the flag before the callback is what lets the watcher enable OK.
                    mbCheckCodeValid = true;
                    if (callBack != null) callBack.onFinish("ok");
                }

                @Override
                public void onError(VolleyError error) {
                    showHideProcessIndicator(false);
                    String strInfo = "温馨提示：输入的验证码不正确，请输入正确的验证码";
                    Toast.makeText(BindMobileActivity.this, strInfo, Toast.LENGTH_SHORT).show();
                    if (callBack != null) callBack.onError(error);
                }
            });
        }
        else {
            String strInfo = "请输入正确的验证码";
            Toast.makeText(BindMobileActivity.this, strInfo, Toast.LENGTH_SHORT).show();
            if (callBack != null) callBack.onError(null);
        }
    }

    @Override
    public void onDestroy() {
        // The worker is quit and its handler dropped first, so bind callbacks that arrive later
        // skip their posts.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();

        // The dialog and timer are cancelled so neither touches views after destruction.
        if (mProgress != null) {
            mProgress.cancel();
        }
        mProgress = null;
        if (mTime != null) {
            mTime.cancel();
        }
        mTime = null;
    }

    /**
     * Hops to the UI thread so callers on any thread can show or hide the shared progress dialog.
     */
    private void showHideProcessIndicator(final boolean bShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bShow) MsgUtil.showProgress("", mProgress);
                else       MsgUtil.stopProgress(mProgress);
            }
        });
    }

    /**
     * 60-second cooldown for the SMS button, ticking once a second as set in onCreate.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mSmsCodeBtn.setTextColor(Color.LTGRAY);
            mSmsCodeBtn.setClickable(false);
            mSmsCodeBtn.setText("(" + millisUntilFinished / 1000 + ") 秒后可重新发送");
        }

        @Override
        public void onFinish() {
            // Restores the resend text, clickability and colour. The 15-minute rule in doClick
            // still decides whether a new code is requested.
            mSmsCodeBtn.setText("重新获取验证码");
            mSmsCodeBtn.setClickable(true);
            mSmsCodeBtn.setTextColor(ContextCompat.getColor(BindMobileActivity.this,
                    R.color.btn_blue));
            mSmsCodeBtn.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }
}
