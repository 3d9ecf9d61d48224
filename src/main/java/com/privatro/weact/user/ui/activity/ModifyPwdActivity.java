/*
 * Lets the signed-in user set a new password after proving control of their registered mobile with
 * a six-digit SMS code. The send-code button asks the user manager for a code and starts a
 * 60-second countdown that blocks resending. Typing six characters into the code field verifies
 * the code, and success unlocks the two password fields. The confirm button runs verification
 * again, which returns immediately after any earlier success, then checks the passwords locally
 * and sends their SHA-256 hash. Results come back through WEACallbackListener, and UI changes made
 * from them go through runOnUiThread.
 */
package com.privatro.weact.user.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

public class ModifyPwdActivity extends BaseActionBarActivity {
    private final static String TAG = ModifyPwdActivity.class.getSimpleName();

    private EditText        mSmsCodeEt;
    private EditText        mPasswdEt;
    private EditText        mCheckPasswdEt;
    private TextView        mSmsToLbl;
    private Button          mSmsCodeBtn;

    private HandlerThread   mWorkThread;
    private Handler         mWorkHandler;

    private TimeCount       mTime;
    /**
     * Time of the last code request in epoch milliseconds, where 0 means no request yet. doClick
     * uses it to decide whether the server should issue a fresh code or resend the current one.
     */
    private long            mCodeAppliedTime;

    private UserMgrIntf     mUserMgr;
    /**
     * Set once the server accepts a code and never cleared, so every later validateCheckCode call
     * succeeds without another request.
     */
    private boolean         mbCheckCodeValid;
    /**
     * Latest code-field text. afterTextChanged overwrites the trimmed value set in onTextChanged
     * with the raw text, so the confirm button verifies the untrimmed value.
     */
    private String          mSmsCode = null;
    private String          mPasswd = null;
    private String          mCheckPasswd = null;
    private ProgressDialog  mProgress = null;

    private long            gCurrUserId;
    private String          mMobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        getSupportActionBar().setTitle(R.string.view_modify_pwd_title);

        if (mUserMgr == null) {
            mUserMgr = new UserMgrImpl();
        }

        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mProgress = new ProgressDialog(this);

        mCodeAppliedTime = 0;
        mbCheckCodeValid = false;

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mMobile = WEAContext.getInstance().getCurrUserMobile();

        initView();

        initListener();

        // 60000 ms ticking every 1000 ms, so the resend button stays locked for 60 seconds after
        // each request.
        mTime = new TimeCount(60000, 1000);
    }

    private void initView() {
        mSmsToLbl = (TextView) findViewById(R.id.modify_pwd_sms_code_to_tv);
        mSmsCodeEt = (EditText) findViewById(R.id.modify_pwd_sms_code_edit);
        mSmsCodeBtn = (Button) findViewById(R.id.modify_pwd_check_code_sms_btn);
        mPasswdEt = (EditText) findViewById(R.id.modify_pwd_new_pwd_et);
        mCheckPasswdEt = (EditText) findViewById(R.id.modify_pwd_check_pwd);
        // Both password fields accept at most 16 characters and pass input through StringUtils'
        // password filter; validatePassword supplies the lower bound of 6.
        mPasswdEt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16), new StringUtils.PasswdASCIIAndNumericFilter()});
        mCheckPasswdEt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16), new StringUtils.PasswdASCIIAndNumericFilter()});

        // Locked until the SMS code verifies; the text watcher's success path unlocks them.
        mPasswdEt.setEnabled(false);
        mCheckPasswdEt.setEnabled(false);

        String strFormat = getResources().getString(R.string.modify_pwd_bind_mobile_lbl);
        // With no mobile on record the label keeps its layout text; otherwise it shows the form
        // returned by outputSecurityMobile rather than the raw number.
        if (mMobile != null) {
            String showMP = WEAUserHelper.getInstance().outputSecurityMobile(mMobile);
            mSmsToLbl.setText(String.format(strFormat, showMP));
        }

        updatePwdEtStatus(false);
    }

    private void initListener() {
        mSmsCodeEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //判断内容是否为空
                if (mSmsCodeEt.getText().toString().equals("")) {
                    mSmsCodeEt.setText("");
                }
                // Returning false leaves the key event unconsumed, so normal typing and deletion
                // still reach the field.
                return false;
            }
        });

        mSmsCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = s.toString().trim();
                // Verification starts only when the trimmed text is exactly six characters. For
                // example, typing the sixth digit of 123456 sends a request, while five or seven
                // characters do nothing here.
                if          (!TextUtils.isEmpty(newText) && newText.length() == 6) {
                    mSmsCode = newText;
                    validateCheckCode(newText, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {
                            // validateCheckCode reports success only with the string "ok", so this
                            // check passes on every success. The UI work is wrapped in
                            // runOnUiThread because the callback's thread depends on the user
                            // manager.
                            if          (response != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MsgUtil.showToast(ModifyPwdActivity.this, "验证码正确，可输入新密码了");
                                        updatePwdEtStatus(true);
                                        mPasswdEt.requestFocus();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A rejected code locks the password fields again; the error
                                    // toast itself comes from validateCheckCode.
                                    updatePwdEtStatus(false);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSmsCode = mSmsCodeEt.getText().toString();
            }
        });

        mPasswdEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //判断内容是否为空
                if (mPasswdEt.getText().toString().equals("")) {
                    mPasswdEt.setText("");
                }
                return false;
            }
        });

        mCheckPasswdEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //判断内容是否为空
                if (mCheckPasswdEt.getText().toString().equals("")) {
                    mCheckPasswdEt.setText("");
                }
                return false;
            }
        });
    }

    private void updatePwdEtStatus(boolean bEnable) {
        mPasswdEt.setEnabled(bEnable);
        mCheckPasswdEt.setEnabled(bEnable);
    }

    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.modify_pwd_check_code_sms_btn: {
                boolean bNewCode = false;
                //首次或超过15分钟，必须获取新验证码
                if          (mCodeAppliedTime <= 0) {
                    // The time is recorded before the server answers, so even a failed first
                    // request starts the 15-minute window and the next click asks for a resend.
                    mCodeAppliedTime = System.currentTimeMillis();
                    bNewCode = true;
                } else {
                    // Integer division truncates to whole minutes. A request 16 min 30 s old gives
                    // 16 and a fresh code; one 15 min 59 s old gives 15 and reuses the current
                    // code.
                    long diffMins = (System.currentTimeMillis() - mCodeAppliedTime) / (60 * 1000);
                    if      (diffMins > 15) {
                        bNewCode = true;
                    } else {
                        bNewCode = false;
                    }
                }

                final boolean bGetNewCode = bNewCode;
                // The countdown starts before the request and regardless of its outcome, so a
                // failed request still locks the button for 60 seconds.
                mTime.start();
                applyForMobileCheckCode(mMobile, bNewCode, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        if          (bGetNewCode) {
                            // Only a successful fresh-code request restarts the 15-minute window;
                            // a resend leaves it unchanged.
                            mCodeAppliedTime = System.currentTimeMillis();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                    }
                });
            } break;

            case R.id.modify_pwd_ok_btn: {
                // After an earlier success this returns immediately without a network call. The
                // passwords are read only once it succeeds, and a failure ends here with the toast
                // validateCheckCode shows.
                validateCheckCode(mSmsCode, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        mPasswd = mPasswdEt.getText().toString();
                        mCheckPasswd = mCheckPasswdEt.getText().toString();

                        if (validatePassword()) {
                            resetPassword();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
            } break;
        }
    }

    private boolean validatePassword() {
        boolean bValid = false;
        String errInfo = null;

        // Checks run in order and only the first failure is shown: empty, then shorter than 6,
        // then mismatch. For example, "abc12" fails on length even if the confirmation differs.
        if      (TextUtils.isEmpty(mPasswd)) {
            errInfo = "密码不可为空";
        } else if       (mPasswd.length() < 6) {
            errInfo = "密码至少6位字母或数字";
        } else if       (!mPasswd.equals(mCheckPasswd)) {
            errInfo = "两次输入的密码必需一致";
        }

        if      (errInfo != null) {
            MsgUtil.showToast(ModifyPwdActivity.this, errInfo);
        } else {
            bValid = true;
        }
        return bValid;
    }

    private void resetPassword() {
        showHideProcessIndicator(true);
        // Only the SHA-256 hash of the new password is sent, for the user id read in onCreate.
        String sha256Val = WEAEncryptUtils.sha256(mPasswd);
        mUserMgr.resetUserPwd(gCurrUserId, sha256Val, true, new WEACallbackListener() {
            @Override
            public void onFinish(final Object response) {
                showHideProcessIndicator(false);
                MsgUtil.showToast(ModifyPwdActivity.this, "重置密码成功");
                // Success closes the screen. On failure it stays open with the error message so
                // the user can retry.
                ModifyPwdActivity.this.finish();
            }

            @Override
            public void onError(final VolleyError error) {
                showHideProcessIndicator(false);
                MsgUtil.showToast(ModifyPwdActivity.this, "重置密码失败: " + error.getMessage());
            }
        });
    }

    private void applyForMobileCheckCode(String mobile, boolean bGetNewCode, final WEACallbackListener callBack) {
        // An empty mobile fails at once with a toast and onError(null), without contacting the
        // server.
        if          (TextUtils.isEmpty(mobile)) {
            Toast.makeText(ModifyPwdActivity.this, "温馨提示：手机号不能为空", Toast.LENGTH_SHORT).show();
            if      (callBack != null) { callBack.onError(null); }
        } else {
            showHideProcessIndicator(true);

            int operate = 2;
            int type = 1;
            mUserMgr.applyForCheckCodeWithMobile(mobile, operate, type, true, bGetNewCode, new WEACallbackListener() {
                @Override
                public void onFinish(final Object response) {
                    showHideProcessIndicator(false);
                    // The caller receives the fixed string "ok" rather than the server response,
                    // and its onError receives null rather than the VolleyError.
                    if      (callBack != null) { callBack.onFinish("ok"); }
                }

                @Override
                public void onError(final VolleyError error) {
                    showHideProcessIndicator(false);
                    Toast.makeText(ModifyPwdActivity.this, "温馨提示：验证码申请失败", Toast.LENGTH_SHORT).show();
                    if      (callBack != null) { callBack.onError(null); }
                }
            });
        }
    }

    /**
     * 验证手机验证码
     * @param checkCodeNum
     */
    public void validateCheckCode(String checkCodeNum, final WEACallbackListener callBack) {
        // Branches in priority order: a code that already verified succeeds immediately, whatever
        // checkCodeNum is; a missing mobile fails; a six-character code goes to the server;
        // anything else fails locally with a toast.
        if          (mbCheckCodeValid) {
            if      (callBack != null) { callBack.onFinish("ok"); }
        } else if   (TextUtils.isEmpty(mMobile)) {
            Log.e(TAG, "validateCheckCode: mobile phone should not be empty.");
            Toast.makeText(ModifyPwdActivity.this, "系统异常，请稍后再试或重新登录后再试", Toast.LENGTH_SHORT).show();
            if      (callBack != null) { callBack.onError(null); }
        } else if   (!TextUtils.isEmpty(checkCodeNum) && checkCodeNum.length() == 6) {
            showHideProcessIndicator(true);
            mUserMgr.verifyCheckCodeWithMobile(mMobile, checkCodeNum, true, new WEACallbackListener() {
                @Override
                public void onFinish(final Object response) {
                    showHideProcessIndicator(false);
                    // Stays true for the rest of this activity's life.
                    mbCheckCodeValid = true;
                    if      (callBack != null) { callBack.onFinish("ok"); }
                }
                @Override
                public void onError(final VolleyError error) {
                    showHideProcessIndicator(false);
                    Toast.makeText(ModifyPwdActivity.this, "温馨提示：输入的验证码不正确，请输入正确的验证码", Toast.LENGTH_SHORT).show();
                    // Only this branch forwards the real VolleyError. The local failures pass
                    // null, so callers must not dereference the error.
                    if      (callBack != null) { callBack.onError(error); }
                }
            });
        } else {
            Toast.makeText(ModifyPwdActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
            if      (callBack != null) { callBack.onError(null); }
        }
    }

    @Override
    public void onDestroy() {
        // Quitting the worker thread and cancelling the dialog and countdown keeps them from
        // outliving the activity; cancelling the timer stops onTick from touching the button after
        // destruction.
        if          (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
        if          (mProgress != null) {mProgress.cancel();}
        mProgress = null;
        if          (mTime != null) {mTime.cancel();}
        mTime = null;
    }

    private void showHideProcessIndicator(final boolean bShow) {
        // Posting to the UI thread lets callbacks on any thread show or hide the shared dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if          (bShow) {MsgUtil.showProgress("", mProgress);}
                else {MsgUtil.stopProgress(mProgress);}
            }
        });
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the button once the 60 seconds run out: clickable again, blue text and a
            // transparent background.
            mSmsCodeBtn.setText("重新获取验证码");
            mSmsCodeBtn.setClickable(true);
            mSmsCodeBtn.setTextColor(ContextCompat.getColor(ModifyPwdActivity.this, R.color.btn_blue));
            mSmsCodeBtn.setBackgroundColor(Color.parseColor("#00000000"));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            mSmsCodeBtn.setTextColor(Color.LTGRAY);
            mSmsCodeBtn.setClickable(false);
            // Seconds left come from integer division, so 42500 ms shows (42). The button stays
            // unclickable on every tick.
            mSmsCodeBtn.setText("(" + millisUntilFinished / 1000 + ") 秒后可重新发送");
        }
    }
}
