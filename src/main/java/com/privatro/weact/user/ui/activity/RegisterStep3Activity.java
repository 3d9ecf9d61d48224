/*
 * Collects a nickname and a password for the mobile number passed in from the previous step, then
 * registers a new user or resets an existing user's password, depending on the forgotPwd extra.
 * onCreate reads the intent extras before building the screen because initView and initData both
 * branch on mbForgotPwd. A click on the step button copies the field text into the fields,
 * validates it, and calls UserMgrIntf with a SHA-256 digest of the password. On success it opens
 * LoginActivity with the mobile number. mHandler offers a second, message-based path that shows a
 * timeout toast or a registration result.
 */
package com.privatro.weact.user.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.android.volley.error.VolleyErrorHelper;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.base.BaseActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.TopActionBar;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.StringUtils;

public class RegisterStep3Activity extends BaseActivity{
    private static final String TAG = RegisterStep3Activity.class.getSimpleName();
    private TopActionBar topAction;
    private EditText mNickNameEt = null;
    private EditText mPasswdEt;
    private EditText mCheckPasswdEt;
    private UserMgrIntf mUserMgr;

    private String mMobile = null;
    private String mAreaCode = null;
    private String mNickName = null;
    private String mPasswd = null;
    private String mCheckPasswd = null;
    private boolean mbForgotPwd; //False: register true: forgot password
    /**
     * Read only by resetPassword; it is 0 when the intent carries no UserId extra.
     */
    private long mUserId;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 4097:
                    WEAToast("网络连接超时！请稍后再试");
                    break;
                case 8192:
                    handleRegisterResponse(msg);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; calling it after
        // content is added throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_register_step3);

        // Retrieve data from previous activity. May include mobile account id etc.
        Intent intent = getIntent();
        mAreaCode = intent.getStringExtra("AreaId");
        mMobile = intent.getStringExtra("MobileId");
        mbForgotPwd = intent.getBooleanExtra("forgotPwd", false);
        mUserId = intent.getLongExtra("UserId", 0);

        // initView must come first because initData calls methods on topAction, which initView
        // looks up. Both rely on the extras read just above.
        initView();
        initData();
        initListener();
    }

    public void initData(){
        mUserMgr = new UserMgrImpl();
        if(mbForgotPwd) {
            topAction.setText(this, R.string.forgot_pwd);
        }else{
            topAction.setText(this, R.string.register);
        }
        topAction.setParent(this);
        topAction.registerListener();
        topAction.getBtn_back().setVisibility(View.VISIBLE);
        topAction.getBtn_right().setVisibility(View.GONE);
    }

    public void initView() {
        topAction = (TopActionBar) findViewById(R.id.top_action_login);
        mNickNameEt = (EditText) findViewById(R.id.register_step3_nickname) ;
        mPasswdEt = (EditText) findViewById(R.id.register_step3_passwd);
        mCheckPasswdEt = (EditText) findViewById(R.id.register_step3_check_passwd);

        // Filters run in array order, so input is first cut to 16 characters and then checked by
        // the StringUtils character filter. The length checks in validateNickname are a second
        // guard on the same limit.
        mNickNameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16),
                new StringUtils.PrintableASCIIAndNumericFilter()});
        // Both password fields get the same cap and filter, so the confirmation can only hold text
        // the password field could also hold.
        mPasswdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16),
                new StringUtils.PasswdASCIIAndNumericFilter()});
        mCheckPasswdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16),
                new StringUtils.PasswdASCIIAndNumericFilter()});
        // In reset mode the nickname is hidden, and doClick does not validate it on that path.
        if(mbForgotPwd) {
            mNickNameEt.setVisibility(View.GONE);
        }
    }

    private void initListener(){
        mNickNameEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (mNickNameEt.getText().toString().equals("")) {
                    mNickNameEt.setText("");
                }
                return false;
            }
        });

        mPasswdEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (mPasswdEt.getText().toString().equals("")) {
                    mPasswdEt.setText("");
                }
                return false;
            }
        });

        mCheckPasswdEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (mCheckPasswdEt.getText().toString().equals("")) {
                    mCheckPasswdEt.setText("");
                }
                return false;
            }
        });

    }

    /**
     * xml onclick listener
     * @param v
     */
    public void doClick(View v){
        // doClick is bound from the layout XML by name, so it must stay public and take a single
        // View, or the binding fails when the button is tapped.
        switch (v.getId()){
            case R.id.register_step3_btn:
                mNickName = mNickNameEt.getText().toString();
                mPasswd = mPasswdEt.getText().toString();
                mCheckPasswd = mCheckPasswdEt.getText().toString();

                // Checks short-circuit. In register mode an empty nickname shows only its own
                // toast, and the password is not checked until the nickname passes.
                if(mbForgotPwd){
                    if(validatePassword()) {
                        resetPassword();
                    }
                } else {
                    if (validateNickname() && validatePassword()) {
                        signUpNewUser();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Trace: "" fails with the empty-nickname toast; a 17-character name fails with the
     * 16-character toast; any length from 1 to 16 passes.
     */
    private boolean validateNickname(){
        boolean bValid = true;
        if (mNickName.length() == 0) {
            bValid = false;
            WEAToast("昵称不可为空");
        } else if(mNickName.length() > 16){
            bValid = false;
            WEAToast("昵称不能多于16个字符");
        }
        return bValid;
    }
    /**
     * Only the first failing rule is reported, checked in this order: empty, shorter than 6, then
     * mismatch. Trace: "abc12"/"abc12" gives the length error, "abc123"/"abc124" gives the
     * mismatch error, and "abc123"/"abc123" returns true.
     */
    private boolean validatePassword(){
        boolean bValid = false;
        String errInfo = null;
        if (TextUtils.isEmpty(mPasswd)) {
            errInfo = "密码不可为空";
        } else if(mPasswd.length() < 6) {
            errInfo = "密码至少6位字母或数字";
        } else if(!mPasswd.equals(mCheckPasswd)){
            errInfo = "两次输入的密码必需一致";
        }

        if(errInfo != null) {
            WEAToast(errInfo);
        } else {
            bValid = true;
        }
        return bValid;
    }

    /**
     * The progress dialog opened here is closed in both callbacks. The bean carries the SHA-256
     * digest rather than the typed password.
     */
    private void signUpNewUser(){
        showProgressDialog("注册中...");
        ActUserBean user = new ActUserBean();
        user.setNickName(mNickName);
        user.setUserMobilePhone(mMobile);

        String sha256Val = WEAEncryptUtils.sha256(mPasswd);
        user.setPassWd(sha256Val);

        mUserMgr.registerUser(user, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                closeProgressDialog();
                // The success response is cast to String for the welcome text; any other type
                // would throw ClassCastException here.
                String userInfo = (String) response;
                WEAToast("注册成功,欢迎 " + userInfo);
                Log.d(TAG, "onFinish: with mobile:" + mMobile);
                Intent intent = new Intent();
                intent.putExtra("MobileId", mMobile);
                intent.setClass(RegisterStep3Activity.this, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void onError(VolleyError error) {
                closeProgressDialog();
                String errorInfo = VolleyErrorHelper.getErrorType(error,
                        RegisterStep3Activity.this);
                // When VolleyErrorHelper can only offer the generic error string, the exception's
                // own localized message is shown instead, for more detail.
                if(errorInfo.equals(context.getResources().getString(
                        R.string.generic_error))){
                    errorInfo = error.getLocalizedMessage();
                }

                WEAToast("注册失败: " + errorInfo);
            }
        });
    }

    /**
     * Sends mUserId from the intent together with the same SHA-256 digest used at sign-up. On
     * success it returns to LoginActivity with MobileId set, just as registration does.
     */
    private void resetPassword(){
        String sha256Val = WEAEncryptUtils.sha256(mPasswd);
        mUserMgr.resetUserPwd(mUserId, sha256Val, false,
                new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                WEAToast("重置密码成功");
                //Jump to login page after changing password successfully.
                Intent intent = new Intent();
                intent.putExtra("MobileId", mMobile);
                intent.setClass(RegisterStep3Activity.this, LoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void onError(VolleyError error) {
                closeProgressDialog();
                WEAToast("重置密码失败: " + error.getMessage());
            }
        });
    }

    /**
     * Reached only through mHandler. arg2 above 0 means failure, and obj must then be a
     * VolleyError; zero or a negative arg2 is treated as success, with obj as the account String.
     */
    private void handleRegisterResponse(Message msg){
        closeProgressDialog();
        Log.d(TAG, "handleLoginResponse: get response from login with success:" + msg.arg1);
        int arg1 = msg.arg1;
        int err = msg.arg2;
        if(err > 0){
            VolleyError error = (VolleyError)msg.obj;
            WEAToast("注册失败: " + error.getMessage());
        } else {
            String account = (String)msg.obj;
            WEAToast("注册成功,欢迎 " + mNickName + "  帐号:" + account);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart: ");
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
        Log.d(TAG, "onDestroy: ");
        // Drops the manager reference when the activity is destroyed.
        mUserMgr = null;
    }

    /**
     * Null or empty messages are skipped without a toast.
     */
    private void WEAToast(String message){
        if (!TextUtils.isEmpty(message)){
            Toast.makeText(this, message,
                    Toast.LENGTH_SHORT).show();
        }
    }

    //Rejects any input that contains characters other than letters and digits.
    InputFilter alphaNumericFilter = new InputFilter() {

        @Override 
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
             
            // Per the InputFilter contract, returning "" discards the whole inserted chunk, while
            // null accepts the source unchanged. Trace: pasting "ab-c" inserts nothing because '-'
            // fails the check, and "abc1" goes in as typed.
            for (int k = start; k < end; k++) { 
                if (!Character.isLetterOrDigit(source.charAt(k))) { 
                     return ""; 
                } 
            } 
            return null; 
        } 
    };
}
