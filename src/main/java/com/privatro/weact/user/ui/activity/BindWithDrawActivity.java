/*
 * Loads the current user's withdrawal account name and real name from the server into two text
 * fields, lets the user edit them and sends a bind request when they are changed. Text watchers
 * keep mAccountName and mRealName equal to the trimmed field text. The fetch stores copies in
 * mAccountNameOld and mRealNameOld. On OK, doClick compares the fields with those copies: it
 * closes without a request when nothing changed, and otherwise runs validateInput before calling
 * bindUserAccount. Both requests show a progress dialog through showHideProcessIndicator and hide
 * it in each callback.
 */
package com.privatro.weact.user.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActAccountBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEANetworkHelper;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

/**
 * <p><strong>绑定支付宝账号界面.</strong></p>
 *
 */
public class BindWithDrawActivity extends BaseActionBarActivity {

    /**
     * Also used as the name of the worker HandlerThread started in onCreate.
     */
    private static final String TAG = BindWithDrawActivity.class.getSimpleName();

    private EditText mAccountNameEt;
    private EditText mRealNameEt;

    /**
     * Trimmed current text of the two fields. Null until the user types or the fetch fills them.
     */
    private String mAccountName;
    private String mRealName;

    /**
     * Values returned by the server fetch, used to detect edits. They stay null if the fetch fails
     * or returns something other than an ActAccountBean, so every later comparison counts as a
     * change.
     */
    private String mAccountNameOld;
    private String mRealNameOld;

    private UserMgrIntf mUserMgr;
    private OrderMgrIntf mOrderMgr;

    /**
     * Read once in onCreate and sent with both the fetch and the bind request.
     */
    private long  gCurrUserId;

    /**
     * Started in onCreate and quit in onDestroy.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;

    /**
     * Created in onCreate, shown and hidden only through showHideProcessIndicator, and cancelled
     * in onDestroy.
     */
    private ProgressDialog mProgress = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_withdraw);
        // init action bar title
        getSupportActionBar().setTitle(R.string.personal_info_mgmt_bind_withdraw_title);

        if (null == mUserMgr) { mUserMgr = new UserMgrImpl(); }

        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        mProgress = new ProgressDialog(this);

        mAccountName = null;
        mRealName    = null;

        mAccountNameOld = null;
        mRealNameOld    = null;

        gCurrUserId  = WEAContext.getInstance().getCurrentUserId();

        // Order matters: initView must find the fields before initListener attaches to them, and
        // the fetch runs last so its result has fields to write into.
        initView();
        initListener();
        fetchUserAccountInfo();
    }

    private void initView() {
        mAccountNameEt = (EditText)findViewById(R.id.bind_withdraw_account_edit);
        mRealNameEt = (EditText)findViewById(R.id.bind_withdraw_realname_edit);
    }

    private void initListener() {

        // Assigns an empty string only to a field that is already empty. Returning false lets the
        // key event continue to the field as usual.
        mAccountNameEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (mAccountNameEt.getText().toString().equals("")){
                    mAccountNameEt.setText("");
                }
                return false;
            }
        });

        mRealNameEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (mRealNameEt.getText().toString().equals("")){
                    mRealNameEt.setText("");
                }
                return false;
            }
        });

        // Every text change, whether from the user or from setText, updates mAccountName to the
        // trimmed text, so leading and trailing spaces never reach validation or the request.
        mAccountNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String newText = s.toString().trim();
                mAccountName = newText;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged, so the field ends up holding the trimmed text,
                // the same as the value set just before.
                mAccountName = mAccountNameEt.getText().toString().trim();
            }
        });


        mRealNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String newText = s.toString().trim();
                mRealName = newText;
            }

            @Override
            public void afterTextChanged(Editable s) {
                mRealName = mRealNameEt.getText().toString().trim();
            }
        });
    }

    /**
     * When the device is offline, this shows a toast and returns before the progress dialog is
     * shown. Otherwise it asks the order manager for the user's account and fills the fields when
     * the callback delivers an ActAccountBean.
     */
    private void fetchUserAccountInfo() {
        if (!WEANetworkHelper.isNetworkConnected(this)) {
            MsgUtil.showToastLong(this, "请检查网络连接是否正常！");
            return;
        }
        if (null ==  mOrderMgr) {
            mOrderMgr = new OrderMgrImpl();
        }

        // display the progress dialog to interact with user
        showHideProcessIndicator(true);

        // send request to server
        mOrderMgr.fetchActAccountByUser(gCurrUserId, false, new WEACallbackListener() {

            @Override
            public void onFinish(Object response) {
                showHideProcessIndicator(false);

                if (null != response && (response instanceof ActAccountBean)) {
                    ActAccountBean bean = (ActAccountBean)response;

                    mAccountName = bean.getAliAccount();
                    mRealName    = bean.getAliAccountRealName();

                    mAccountNameOld = mAccountName;
                    mRealNameOld    = mRealName;

                    // The fields are set on the UI thread through runOnUiThread, the same way
                    // showHideProcessIndicator handles the dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAccountNameEt.setText(mAccountName);
                            mRealNameEt.setText(mRealName);
                        }
                    });
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The dialog is hidden and a toast reports the failure. The old values stay null,
                // so any non-empty input is treated as a change.
                showHideProcessIndicator(false);
                MsgUtil.showToast(BindWithDrawActivity.this, "加载数据失败：" + error.getLocalizedMessage());
            }
        });

    }

    // we need override the dispatchTouchEvent to implement our own logic for
    // control the software keyboard dismiss (see FrameworkUtil.hideKeyboard).
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is handled here, to dismiss the keyboard. Every event still goes to
        // super so normal touch handling continues.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                View view = getCurrentFocus();
                FrameworkUtil.hideKeyboard(ev, view, BindWithDrawActivity.this);
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Handles a clicked view by its id. The OK path is: network check, then validateInput, then
     * the unchanged check, then the bind request.
     */
    public void doClick(View v) {
        // Checked before the button switch for every button except cancel, which closes even
        // when offline.
        if (v.getId() != R.id.bind_withdraw_cancel_btn && !WEANetworkHelper.isNetworkConnected(this)) {
            MsgUtil.showToastLong(this, "请检查网络连接是否正常！");
            return;
        }
        switch (v.getId()) {
            case R.id.bind_withdraw_cancel_btn:
                finish();
                break;
            case R.id.bind_withdraw_ok_btn:

                if (validateInput()) {
                    // validateInput has already rejected empty values, so mAccountName is non-null
                    // here. If nothing was loaded, the old value is null, equals returns false,
                    // and the request is sent.
                    if (mAccountName.equals(mAccountNameOld) && mRealName.equals(mRealNameOld)) {
                        finish();
                        break;
                    }
                    if (null ==  mOrderMgr) {
                        mOrderMgr = new OrderMgrImpl();
                    }

                    // display the progress dialog to interact with user
                    showHideProcessIndicator(true);

                    // send request to server
                    mOrderMgr.bindUserAccount(gCurrUserId, mAccountName, mRealName,(byte)1 ,
                            new WEACallbackListener() {

                                // On success the screen closes. On error it stays open with the
                                // entered values, so the user can retry.
                                @Override
                                public void onFinish(Object response) {
                                    showHideProcessIndicator(false);

                                    MsgUtil.showToast(BindWithDrawActivity.this, "绑定或设置取现账号成功");
                                    finish();
                                }

                                @Override
                                public void onError(VolleyError error) {
                                    showHideProcessIndicator(false);
                                    MsgUtil.showToast(BindWithDrawActivity.this, "绑定失败：" + error.getLocalizedMessage());
                                }
                            });

                }
                break;
            default:
                break;
        }
    }

    /**
     * Rejects the input if either field is empty. The account format is checked only when the
     * account differs from the loaded value, so a loaded value containing "*" passes while it is
     * unedited. An edited account that contains "*" fails. Otherwise it must be accepted by
     * StringUtils.isEmail or StringUtils.isMobileNO. The real name is only checked for being
     * non-empty. Each failure shows a short toast.
     */
    private boolean validateInput() {
        boolean bValid = true;
        // 1. all the input is not null or empty
        if (TextUtils.isEmpty(mAccountName) || TextUtils.isEmpty(mRealName)) {
            Toast.makeText(BindWithDrawActivity.this, "温馨提示：账号和真实姓名都不可为空哦", Toast.LENGTH_SHORT).show();
            bValid = false;
        } else if (!mAccountName.equals(mAccountNameOld)) {

            if (mAccountName.indexOf("*") >= 0) {

                Toast.makeText(BindWithDrawActivity.this, "请输入有效的支付宝账号，不能包含*等符号", Toast.LENGTH_SHORT).show();
                bValid = false;

            } else if (!(StringUtils.isEmail(mAccountName) || StringUtils.isMobileNO(mAccountName))) {

                Toast.makeText(BindWithDrawActivity.this, "请输入有效的支付宝账号，目前支持的是email或手机号格式", Toast.LENGTH_SHORT).show();
                bValid = false;

            }
        }

        return bValid;
    }

    /**
     * Quits the worker looper before super.onDestroy. The dialog is cancelled afterwards and the
     * field is cleared.
     */
    @Override
    public void onDestroy() {
        if (null != mWorkThread) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
        if (mProgress != null) {
            mProgress.cancel();
        }
        mProgress = null;
    }

    /**
     * Posts the show or hide call to the UI thread, so the network callbacks can call this
     * directly. The dialog is shown with an empty message.
     */
    private void showHideProcessIndicator(final boolean bShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bShow) {
                    MsgUtil.showProgress("", mProgress);
                } else {
                    MsgUtil.stopProgress(mProgress);
                }
            }
        });
    }


}
