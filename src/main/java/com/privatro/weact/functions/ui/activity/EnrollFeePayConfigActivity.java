/*
 * Lets the user edit an activity's enrollment fee and choose a refund condition, then returns both
 * to the caller as the activity result. The incoming extras seed mFeePay, mRefundCondition and
 * mbAllowToUpdate. The text watcher keeps mFeePay in step with the EditText, and it clears or
 * defaults the refund condition as the fee moves between free and paid. The refund row opens a
 * chooser whose answer replaces the condition. The complete menu item sends the shared fields
 * back, and mbAllowToUpdate gates the fee field, the refund row and that menu item.
 */
package com.privatro.weact.functions.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

/**
 * <p>Title: EnrollFeePayConfigActivity</p>
 * <p>Description: 活动报名费用填写与退款情况修改界面</p>
 */
public class EnrollFeePayConfigActivity extends BaseActionBarActivity {

    /**
     * Also used as the name of the worker HandlerThread.
     */
    private static final String                TAG                  = EnrollFeePayConfigActivity.class.getSimpleName();
    // 活动管理器组件接口
    private              ActivityMgrIntf       actMgr;
    private              long                  gCurrUserId;
    private Handler     mHandler;

    private TextView mForbidHintTV;
    /**
     * Fee text as last produced by the watcher after its filtering; this exact string, possibly
     * null or empty, is what the result carries back.
     */
    private String     mFeePay;
    /**
     * Null means no refund condition, which is the state the watcher forces whenever the fee is
     * empty or zero.
     */
    private String            mRefundCondition;
    /**
     * Defaults to true when the caller sends no "allowToUpdate" extra.
     */
    private boolean mbAllowToUpdate;

    private Handler     mWorkHandler;
    private HandlerThread mWorkThread;

    private MenuItem               mMenuItem;

    private EditText             mFeepayEt;

    private RelativeLayout mCfgRefundRlyt;
    private IconicsDrawable mRightTagIcon;
    private TextView mCfgRefundConditionTV;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        // Set before super.onCreate because a LayoutInflater accepts a factory only once; passing
        // the AppCompat delegate keeps AppCompat's view substitution working behind the Iconics
        // factory.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));//图标
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_pay_config);

        //工作线程
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        // Overwritten by the "refundCondition" extra whenever an intent is present.
        mRefundCondition = null;//有待读取
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        if (actMgr == null) {
            actMgr = new ActivityMgrImpl();
        }

        if (mHandler == null) {
            mHandler = new Handler();
        }

        Intent intent = getIntent();
        if (intent != null) {
            mFeePay = intent.getStringExtra("feepay");
            mRefundCondition = intent.getStringExtra("refundCondition");

            mbAllowToUpdate = intent.getBooleanExtra("allowToUpdate",true);
            if(TextUtils.isEmpty(mFeePay)){
            }
        }
        getSupportActionBar().setTitle("报名费用");

        // The fields must be filled before initView, which copies mFeePay into the EditText and
        // renders mRefundCondition.
        initData();
        initView();
        // Forces onPrepareOptionsMenu to run again so the complete item reflects mbAllowToUpdate.
        invalidateOptionsMenu();
    }

    @Override
    public void onDestroy () {
        if (mWorkThread != null) {
            mWorkThread.quit();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu: ");
        // Item id 1 is the id that onOptionsItemSelected and onPrepareOptionsMenu look for.
        mMenuItem = menu.add(0,1,0,R.string.top_menubar_complete_menu_title);
        mMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);//强制显示
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 1){
            Log.d(TAG, "onOptionsItemSelected: ok");
            // Disabled at once so a second tap before finish cannot post the result twice.
            item.setEnabled(false);

            Intent intent = new Intent();
            intent.putExtra("feepay", mFeePay);
            intent.putExtra("refundCondition",mRefundCondition);

            setResult(RESULT_OK,intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relies on onCreateOptionsMenu having already added item 1; otherwise findItem returns
        // null.
        MenuItem item = menu.findItem(1);
        if(mbAllowToUpdate) {
            item.setEnabled(true);
        }else{
            item.setEnabled(false);
        }
        return true;
    }

    private void initData () {
    }

    private void initView () {
        mRightTagIcon = new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_right)
                .color(ContextCompat.getColor(this, R.color.text_black))
                .sizeDp(16);
        ImageButton imgBtn = (ImageButton) findViewById(R.id.refund_detail_img_btn);
        imgBtn.setImageDrawable(mRightTagIcon);

        mCfgRefundRlyt = (RelativeLayout) findViewById(R.id.refund_pay_config_rlyt);
        mCfgRefundConditionTV = (TextView) findViewById(R.id.refund_pay_config_val_tv);

        mForbidHintTV = (TextView) findViewById(R.id.enroll_fee_pay_config_forbid_hint_tv);
        mFeepayEt = (EditText) findViewById(R.id.enroll_fee_pay_config_et);
        // The text is set before the watcher is attached, so the seeded fee does not trigger the
        // free/paid refund rule.
        mFeepayEt.setText(mFeePay);
        MyCustomEditTextInputListener listener = new MyCustomEditTextInputListener();
        listener.setEditText(mFeepayEt);
        mFeepayEt.addTextChangedListener(listener);

        mCfgRefundRlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("refundCondition",mRefundCondition);//选择之前告诉结果Activity自己选到了什么

                intent.setClass(EnrollFeePayConfigActivity.this, CfgRefundConditionActivity.class);
                // Request code 22 is the one onActivityResult handles.
                startActivityForResult(intent,22);
            }
        });

        refreshCfgRefundConditionView();
        refreshForUpdating();
    }

    /**
     * When updating is not allowed, both inputs are disabled and the forbid hint is shown; the
     * null check covers a layout without the hint view.
     */
    private void refreshForUpdating(){
        mCfgRefundRlyt.setEnabled(mbAllowToUpdate);
        mFeepayEt.setEnabled(mbAllowToUpdate);

        if(mForbidHintTV != null) {
            if (mbAllowToUpdate) {
                mForbidHintTV.setVisibility(View.GONE);
            } else {
                mForbidHintTV.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 接收从其它界面Activity返回的数据
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 22 is handled. A cancel, or an empty or null selection, keeps the current
        // condition.
        switch (requestCode) {
            case 22:
                if (resultCode == RESULT_OK) {
                    String conditionSelected = data.getStringExtra("refundCondition");
                    if(StringUtils.isNotNull(conditionSelected)) {
                        mRefundCondition = conditionSelected;
                        refreshCfgRefundConditionView();//刷新退款条件显示
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新退款条件处的显示
     * 输入参照格式为：
     *  okbefore 举办前全额退款
     *  ok1before 举办前1天全额退款
     *  never     概不退款
     */
    private void refreshCfgRefundConditionView() {
        // runOnUiThread runs the block immediately when already on the main thread, as it is from
        // the watcher and onActivityResult, and posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCfgRefundConditionTV.setText(displayRefundConditoin(mRefundCondition));
            }
        });
    }

    /**
     * Returns null, and makes the row unclickable, when there is no condition. A recognised code
     * returns its text and makes the row clickable. An unrecognised code returns null and leaves
     * clickability unchanged.
     */
    private String displayRefundConditoin(String refundCondition){
        String showStr = null;
        if(StringUtils.isNull(refundCondition)){
            mCfgRefundRlyt.setClickable(false);
            showStr = null;
        }else {
            showStr = null;
            if (refundCondition.equals("okbefore")) {//举办前全额退款
                showStr = getString(R.string.cfg_refund_condition1_title);
            } else if (refundCondition.equals("never")) {//概不退款
                showStr = getString(R.string.cfg_refund_condition3_title);
            } else if (refundCondition.startsWith("ok") && refundCondition.endsWith("before")) {//活动开始前N天退款
                // Example "ok3before": start = 2 and end = 3, so daysStr is "3" and the text
                // becomes condition2_1 + 3 + condition2_2. A non-numeric middle such as
                // "okxbefore" yields null.
                int start = refundCondition.indexOf("ok") + 2;
                int end = refundCondition.indexOf("before");//start->end之间就是D天
                if (start < end) {
                    String daysStr = refundCondition.substring(start, end);
                    if(StringUtils.isNumberic(daysStr)){
                        int daysTbRefunded = Integer.valueOf(daysStr);
                        showStr = getString(R.string.cfg_refund_condition2_1_title) + daysTbRefunded + getString(R.string.cfg_refund_condition2_2_title);
                    }
                }
            }
            if(StringUtils.isNotNull(showStr)){
                mCfgRefundRlyt.setClickable(true);
            }
        }
        return showStr;
    }

    /**
     * EditText 输入监听器
     */
    private class MyCustomEditTextInputListener implements TextWatcher {

        /**
         * Despite the name, this holds the text as it was before the change, and it is the value
         * restored when an emoji is rejected.
         */
        private String       inputAfterText;            //输入前的String
        private int          position;
        private boolean      bResetText;                //标志是否重新设置文本内容
        private boolean      onChanged      = true;
        private boolean      bSupportEmoji  = false;    //标志EditText是否支持输入表情符号
        private String       itemTag;
        private EditText     mEditText;

        public MyCustomEditTextInputListener () {
            super();
        }

        public void setEditText (EditText mEditText) {
            this.mEditText = mEditText;
        }


        @Override
        public void beforeTextChanged (CharSequence s,
                                       int start,
                                       int count,
                                       int after) {
            // Skipped during a reset so that the saved text stays the last accepted input.
            if (!bResetText) {
                inputAfterText = s.toString();                  //保存未改变之前文本内容
            }
        }

        @Override
        public void onTextChanged (CharSequence s,
                                   int start,
                                   int before,
                                   int count) {
            Log.d(TAG, "onTextChanged: pos:" + position + " onchanged:" + onChanged + " tag:" + itemTag);
            if (onChanged) {
                String inputValue = s.toString();
                if (!bSupportEmoji) {
                    if (!bResetText) {
                        if (mEditText != null) {
                            //小于2个字符情况处理
                            if (count >= 2) {                   //表情符号判断
                                CharSequence input = s.subSequence(start, start + count);
                                if (StringUtils.containsEmoji(input.toString())) {
                                    Toast.makeText(EnrollFeePayConfigActivity.this, "不支持输入表情符号", Toast.LENGTH_SHORT).show();
                                    // setText re-enters this watcher with the restored text before
                                    // this call continues, so inputValue is then re-read from the
                                    // field.
                                    mEditText.setText(inputAfterText);              //将上一次合法的输入值插入
                                    Editable etext = mEditText.getText();
                                    Selection.setSelection(etext, etext.length());         //光标移至最后
                                    inputValue = etext.toString();
                                }
                            }
                            if (inputValue.contains(".")) {             //数字判断  点后只能有两位
                                int dotLoc = inputValue.indexOf(".");
                                // Example "12.345": dotLoc is 2 and ".345" has length 4 > 3, so
                                // the value is cut to "12.34", which allows at most two decimals.
                                if (inputValue.substring(dotLoc).length() > 3) {
                                    inputValue = inputValue.substring(0, dotLoc + 3);
                                    // This setText re-enters the watcher. The nested call sees
                                    // "12.34", passes unchanged and stores it, and the outer call
                                    // then stores the same value.
                                    mEditText.setText(inputValue);
                                    Selection.setSelection(mEditText.getText(), inputValue.length());
                                }
                            }
                        }
                    } else {
                        bResetText = false;                                         //标志关闭
                    }
                }
                // Runs even during a reset, so mFeePay always mirrors the latest text.
                mFeePay = inputValue;

                //报名费用有变动了的话,退款条件如果为空的话,自动设置为"okbefore"
                if(StringUtils.isNull(mFeePay) || (StringUtils.isNumberic(mFeePay) && (Float.valueOf(mFeePay) < 0.001))){//等于0就表示免费
                    mRefundCondition = null;
                    refreshCfgRefundConditionView();
                }else if(StringUtils.isNull(mRefundCondition) && StringUtils.isNumberic(mFeePay) && Float.valueOf(mFeePay) > 0){
                    mRefundCondition = "okbefore";
                    refreshCfgRefundConditionView();
                }
            }
        }

        @Override
        public void afterTextChanged (Editable s) {

        }
    }
}
