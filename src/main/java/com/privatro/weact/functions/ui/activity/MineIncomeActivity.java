/*
 * Shows the current user's income account and lets the user bind a payout account and withdraw.
 * The screen has three amounts: withdrawable, awaiting confirmation and already withdrawn.
 * onCreate builds the order manager, progress dialog and views and shows zeros. onStart then calls
 * refreshData each time the screen becomes visible; it fetches the account through OrderMgrIntf
 * and redraws the amounts. Tapping the withdrawable row opens a bind dialog or a withdraw dialog,
 * depending on whether a logon id was fetched; the other rows open MineAccountBooksActivity with
 * the totals as extras. Successful bind and withdraw calls both end in refreshData, so the shown
 * amounts follow the server.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActAccountBean;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.TopMiddleActionBar;
import com.privatro.weact.common.view.WEADialogInputViewBindAccount;
import com.privatro.weact.common.view.WEADialogInputViewWithDraw;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class MineIncomeActivity extends AppCompatActivity implements View.OnClickListener {
    private final static String TAG = MineIncomeActivity.class.getSimpleName();

    /**
     * Amounts in cents, as StringUtils.centToYuanStr renders them; they are zeroed by initData and
     * refreshData and get fetched values only in refreshData's success callback.
     */
    private int mWithDraw;
    private int mTbConfirmed;
    private int mWithDrawed;
    private RelativeLayout mWithdrawRlyt;
    private TextView mWithdrawNumTV;
    private RelativeLayout mMaybeRlyt;
    private TextView mTbConfirmedNumTV;
    private RelativeLayout mFinishedRlyt;
    private TextView mWithDrawedNumTV;

    private RelativeLayout mMineBillsRlyt;

    private TopMiddleActionBar mTopActionBar;

    private OrderMgrIntf mOrderMgr;
    private ProgressDialog mProgress = null;

    /**
     * Holds the fetched payout logon id under "logonId" and the withdrawable cents as text under
     * "maxVal"; it is handed to the withdraw dialog, and an empty or missing logonId means no
     * account is bound.
     */
    private Map<String, String> mAccountInfo;

    /**
     * Read once in onCreate; every server call in this class passes it.
     */
    private long gCurrUserId;

    /**
     * Filled from the fetched bean's temp1 and forwarded to MineAccountBooksActivity; it stays 0
     * when temp1 is empty or not numeric.
     */
    private int mCountOfBooks = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_income);

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        if (mOrderMgr == null) {
            mOrderMgr = new OrderMgrImpl();
        }
        mProgress = new ProgressDialog(this);
        // initView must run before initListener and updateViews, which use the views it looks up.
        initView();
        initActionBar();
        initListener();
        initData();
        // Runs after initData, so the TextViews show zero amounts until the fetch started in
        // onStart returns.
        updateViews();
    }

    public void initActionBar() {
        mTopActionBar = (TopMiddleActionBar) findViewById(R.id.top_actionbar);
        mTopActionBar.setTitle(getString(R.string.mine_incoming_title));
    }

    private void initData() {
        mWithDraw = 0;
        mWithDrawed = 0;
        mTbConfirmed = 0;

        // Sized for its two keys, logonId and maxVal.
        mAccountInfo = new HashMap<>(2);
    }

    /**
     * Zeroes the amounts, then fetches asynchronously; only a response that is an ActAccountBean
     * updates the fields, mAccountInfo and the TextViews, while an error stops the progress and
     * shows the error text as a toast.
     */
    private void refreshData() {

        mWithDraw = 0;
        mWithDrawed = 0;
        mTbConfirmed = 0;
        mCountOfBooks = 0;

        if (mOrderMgr != null) {
            MsgUtil.showProgress("请稍候...", mProgress);
            mOrderMgr.fetchActAccountByUser(gCurrUserId, false,
                    new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {
                            MsgUtil.stopProgress(mProgress);
                            if (response != null && (response instanceof ActAccountBean)) {
                                ActAccountBean bean = (ActAccountBean)response;
                                // A null withdrawable value counts as 0; a value of 1234 cents is
                                // stored as 1234 and put in maxVal as "1234".
                                mWithDraw = (bean.getWithDraw() == null) ? 0 : bean.getWithDraw().intValue();
                                mTbConfirmed = bean.getTbConfirmed();
                                mWithDrawed = bean.getWithDrawed();

                                // mAccountInfo is set to null in onDestroy, so a response arriving
                                // after that skips the map.
                                if (mAccountInfo != null) {
                                    mAccountInfo.put("logonId", bean.getAliAccount());
                                    mAccountInfo.put("maxVal", ""+mWithDraw);
                                }

                                // temp1 carries the number of account books
                                String val = bean.getTemp1();
                                // Integer.valueOf runs only when the text is non-empty and numeric
                                // according to StringUtils; otherwise the 0 set at the top of
                                // refreshData stays.
                                if (StringUtils.isNotNull(val) && StringUtils.isNumberic(val)) {
                                    mCountOfBooks = Integer.valueOf(val);
                                }

                                // Posted with runOnUiThread so the TextView updates happen on the
                                // main thread whichever thread delivers the callback.
                                MineIncomeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MineIncomeActivity.this.updateViews();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            MsgUtil.stopProgress(mProgress);
                            MsgUtil.showToast(MineIncomeActivity.this, error.getLocalizedMessage());
                        }
                    });
        }
    }

    private void initView() {
        mWithdrawRlyt = (RelativeLayout) findViewById(R.id.withdraw_ready_rlyt);
        mWithdrawNumTV = (TextView) findViewById(R.id.withdraw_ready_num_tv);
        mMaybeRlyt = (RelativeLayout) findViewById(R.id.withdraw_tbconfirmed_rlyt);
        mTbConfirmedNumTV = (TextView) findViewById(R.id.withdraw_tbconfirmed_num_tv);
        mFinishedRlyt = (RelativeLayout) findViewById(R.id.withdraw_finished_rlyt);
        mWithDrawedNumTV = (TextView) findViewById(R.id.withdraw_finished_num_tv);
        mMineBillsRlyt = (RelativeLayout) findViewById(R.id.mine_bills_rlyt);
    }

    private void initListener() {

        mWithdrawRlyt.setOnClickListener(this);
        mMaybeRlyt.setOnClickListener(this);
        mFinishedRlyt.setOnClickListener(this);
        mMineBillsRlyt.setOnClickListener(this);
    }

    private void updateViews() {
        // Each amount is the currency tag string followed by its cents rendered through
        // centToYuanStr.
        mWithdrawNumTV.setText(""+getString(R.string.pay_cny_tag) + StringUtils.centToYuanStr(mWithDraw));
        mTbConfirmedNumTV.setText(""+getString(R.string.pay_cny_tag) + StringUtils.centToYuanStr(mTbConfirmed));
        mWithDrawedNumTV.setText(""+getString(R.string.pay_cny_tag) + StringUtils.centToYuanStr(mWithDrawed));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fetching in onStart rather than onCreate also reloads the amounts when the user comes
        // back from MineAccountBooksActivity or the helper screen.
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the progress dialog with the activity; nulling mAccountInfo makes the
        // withdrawable-row check fall back to the bind prompt and makes late fetch callbacks skip
        // the map.
        if (mProgress != null) {
	        mProgress.cancel();
	    }
	    mProgress = null;
	    mAccountInfo = null;

    }

    /**
     * Dispatches the top bar buttons by view id: the home button closes this screen and the right
     * button opens the helper screen; other ids are ignored.
     */
    public void doClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.top_home_btn:
                finish();
                break;
            case R.id.top_btn_right:
                openHelperView();
                break;
            default:
                break;
        }
    }

    private void openHelperView() {
        Intent intent = new Intent();
        intent.setClass(this, WEAIncomingHelperActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.withdraw_ready_rlyt:

                // With no fetched logon id (including before the first fetch returns), the user is
                // asked to bind an account first instead of seeing the withdraw dialog.
                if (mAccountInfo == null || StringUtils.isNull(mAccountInfo.get("logonId"))) {
                    FrameworkUtil.showMessageOKCancel(this,
                            "还未绑定提现账号（目前仅支付宝），绑定账号?",
                            "去绑定",
                            "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button leads on to the bind dialog; cancel
                                    // just closes the prompt.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        onBindAliAccount();
                                    }
                                }
                            });
                } else {
                    onWithDraw();
                }
                break;
            case R.id.withdraw_tbconfirmed_rlyt: {
                Intent intent = new Intent();
                // The three row cases pass the same four values and differ only in fromSrc, which
                // is put as a byte in this case and the next but as an int in the bills case.
                intent.putExtra("countOfBooks", mCountOfBooks);
                intent.putExtra("tbConfirmed_total", mTbConfirmed);
                intent.putExtra("withDraw_total", mWithDraw);
                intent.putExtra("withDrawed_total", mWithDrawed);

                intent.putExtra("fromSrc", (byte) 1);
                intent.setClass(this, MineAccountBooksActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.withdraw_finished_rlyt: {
                Intent intent = new Intent();
                intent.putExtra("countOfBooks", mCountOfBooks);
                intent.putExtra("tbConfirmed_total", mTbConfirmed);
                intent.putExtra("withDraw_total", mWithDraw);
                intent.putExtra("withDrawed_total", mWithDrawed);

                intent.putExtra("fromSrc", (byte) 5);
                intent.setClass(this, MineAccountBooksActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.mine_bills_rlyt: {
                Intent intent = new Intent();
                intent.putExtra("countOfBooks", mCountOfBooks);
                intent.putExtra("tbConfirmed_total", mTbConfirmed);
                intent.putExtra("withDraw_total", mWithDraw);
                intent.putExtra("withDrawed_total", mWithDrawed);

                intent.putExtra("fromSrc", 0);
                intent.setClass(this, MineAccountBooksActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }

    }

    /**
     * Both inputs from WEADialogInputViewBindAccount must be non-empty, or a toast is shown and
     * nothing is sent. On success the account is fetched again, so logonId is filled and the next
     * tap on the withdrawable row opens the withdraw dialog.
     */
    private void onBindAliAccount() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);  //先得到构造器
        final WEADialogInputViewBindAccount contentV = new WEADialogInputViewBindAccount(this);
        builder.setView(contentV);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick: which:"+which);
                String val1Str = contentV.fetchInput1Value();
                String val2Str = contentV.fetchInput2Value();

                if (!StringUtils.isNull(val1Str) && !StringUtils.isNull(val2Str)) {
                    MsgUtil.showProgress("奋力处理中...", mProgress);
                    mOrderMgr.bindUserAccount(gCurrUserId, val1Str, val2Str, (byte) 1, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {
                            MsgUtil.stopProgress(mProgress);
                            refreshData();
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // On failure the bound state is unchanged and only the error text is
                            // shown.
                            MsgUtil.stopProgress(mProgress);
                            MsgUtil.showToast(MineIncomeActivity.this, error.getLocalizedMessage());
                        }
                    });
                } else {
                    MsgUtil.showToast(MineIncomeActivity.this,"账号和真实姓名都不可为空哦");
                }
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();  //创建对话框
        dialog.show();  //显示对话框
    }

    private void onWithDraw() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);  //先得到构造器
        // The dialog gets mAccountInfo, so it sees the logon id and maxVal as of the last
        // successful fetch.
        final WEADialogInputViewWithDraw contentV = new WEADialogInputViewWithDraw(this, mAccountInfo);
        builder.setView(contentV);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick: which:" + which);
                String valStr = contentV.fetchInputValue();

                // An empty input is skipped. Any other text goes straight to Float.valueOf.
                if (StringUtils.isNotNull(valStr)) {
                    float valF = Float.valueOf(valStr);
                    // Converts yuan to cents, rounding to the nearest cent. For
                    // example, "12.34" becomes 1234 and "0.5" becomes 50.
                    int val = Math.round(valF * 100);

                    // Requests under 100 cents are refused locally with a toast: "0.99" rounds to
                    // 99 and is refused, while "1.00" gives 100 and is sent.
                    if (val >= 100) {
                        transferToMyAccount(val);
                    } else {
                        MsgUtil.showToast(MineIncomeActivity.this,"每次提现最低1元哦");
                    }
                }
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();  //创建对话框
        dialog.show();  //显示对话框
    }

    /**
     * value is in cents. On success a toast confirms and the account is fetched again so the
     * withdrawable and withdrawn amounts update; on failure the toast appends the error's
     * localized message and the amounts stay as shown.
     */
    private void transferToMyAccount(int value) {

        MsgUtil.showProgress("奋力处理中...", mProgress);
        mOrderMgr.transferToMyAccount(gCurrUserId, value, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                MsgUtil.stopProgress(mProgress);
                MsgUtil.showToast(MineIncomeActivity.this, "提现成功");
                refreshData();
            }

            @Override
            public void onError(VolleyError error) {
                MsgUtil.stopProgress(mProgress);
                MsgUtil.showToast(MineIncomeActivity.this, "提现失败:"+error.getLocalizedMessage());
            }
        });
    }
}
