/*
 * Lets the user pick one of three refund conditions and returns it as an encoded string. The
 * caller sends the current value in the "refundCondition" extra. parserRefundConditoin turns that
 * value into three exclusive flags and a day count. refreshCheckBtns redraws the check images and
 * re-encodes the string from those flags, as "okbefore", "ok<N>before" or "never". Tapping a row,
 * a button or a day in the 1 to 15 popup changes the flags. Either top-bar button returns the
 * string with RESULT_OK.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.view.TopMiddleActionBar;
import com.privatro.weact.framework.menu.ActionItem;
import com.privatro.weact.framework.menu.TitlePopupMenu;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

public class CfgRefundConditionActivity extends AppCompatActivity implements
        View.OnClickListener, TitlePopupMenu.OnItemOnClickListener {

    private final static String TAG = CfgRefundConditionActivity.class.getSimpleName();

    private long gCurrUserId;

    private OrderMgrIntf mOrderMgr;

    /**
     * At most one of the three flags is true at a time. Clicks and parsing clear the other two
     * whenever they set one.
     */
    private boolean mbChecked1;
    private boolean mbChecked2;
    private boolean mbChecked3;
    /**
     * Encoded condition, passed both in and out under the "refundCondition" extra.
     */
    private String mRefundCondition;
    /**
     * Day count for the "ok<N>before" option. It stays 0 until it is parsed or picked, and doClick
     * raises 0 to 1.
     */
    private int mDaysTbRefunded;

    private ProgressDialog mProgress = null;

    private TopMiddleActionBar mTopActionBar;
    private RelativeLayout mcondition1Rlyt;
    private RelativeLayout mcondition2Rlyt;
    private RelativeLayout mcondition3Rlyt;
    private TextView mDaysTV;

    private ImageButton mCondition1Btn, mCondition2Btn, mCondition3Btn;

    private TitlePopupMenu mDaysPopupMenu;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfg_refund_condition);

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        if (mOrderMgr == null) {
            mOrderMgr = new OrderMgrImpl();
        }

        mProgress = new ProgressDialog(this);

        // Defaults come first, so a missing intent leaves all flags false and the day count 0.
        mbChecked1 = false;
        mbChecked2 = false;
        mbChecked3 = false;
        mDaysTbRefunded = 0;

        Intent intent = getIntent();
        // Parsing must precede initView, which draws the buttons and day text from the parsed
        // flags.
        if (intent != null) {
            mRefundCondition = intent.getStringExtra("refundCondition");
            parserRefundConditoin();
        }

        initView();
        initActionBar();
        initListener();
    }

    public void initActionBar() {
        mTopActionBar = (TopMiddleActionBar) findViewById(R.id.top_actionbar);
        mTopActionBar.setTitle(getString(R.string.cfg_refund_title));
        mTopActionBar.getBtn_right().setText("完成");
    }

    private void initView() {
        mcondition1Rlyt = (RelativeLayout)findViewById(R.id.cfg_refund_condition1_rlyt);
        mcondition2Rlyt = (RelativeLayout)findViewById(R.id.cfg_refund_condition2_rlyt);
        mcondition3Rlyt = (RelativeLayout)findViewById(R.id.cfg_refund_condition3_rlyt);
        mDaysTV = (TextView)findViewById(R.id.cfg_refund_condition2_val_tv);

        mCondition1Btn = (ImageButton)findViewById(R.id.cfg_refund_condition1_img_btn);
        mCondition2Btn = (ImageButton)findViewById(R.id.cfg_refund_condition2_img_btn);
        mCondition3Btn = (ImageButton)findViewById(R.id.cfg_refund_condition3_img_btn);

        // The day text is filled only for the day-count option; otherwise the view keeps its
        // layout default.
        refreshCheckBtns();
        if (mbChecked2) {
            mDaysTV.setText(""+mDaysTbRefunded);
        }
    }

    private void initListener() {
        mCondition1Btn.setOnClickListener(this);
        mCondition2Btn.setOnClickListener(this);
        mCondition3Btn.setOnClickListener(this);
        mcondition1Rlyt.setOnClickListener(this);
        mcondition2Rlyt.setOnClickListener(this);
        mcondition3Rlyt.setOnClickListener(this);
        mDaysTV.setOnClickListener(this);
    }

    /**
     * Flags are tested in order 1, 2, 3. When none is set, the images and mRefundCondition are
     * left as they were.
     */
    private void refreshCheckBtns() {
        if (mbChecked1) {
            mCondition1Btn.setImageResource(R.drawable.pay_checked);
            mCondition2Btn.setImageResource(R.drawable.pay_uncheck);
            mCondition3Btn.setImageResource(R.drawable.pay_uncheck);
            mRefundCondition = "okbefore";
        } else if (mbChecked2) {
            mCondition1Btn.setImageResource(R.drawable.pay_uncheck);
            mCondition2Btn.setImageResource(R.drawable.pay_checked);
            mCondition3Btn.setImageResource(R.drawable.pay_uncheck);
            // For example, 7 days gives "ok7before".
            mRefundCondition = String.format("ok%dbefore", mDaysTbRefunded);
        } else if (mbChecked3) {
            mCondition1Btn.setImageResource(R.drawable.pay_uncheck);
            mCondition2Btn.setImageResource(R.drawable.pay_uncheck);
            mCondition3Btn.setImageResource(R.drawable.pay_checked);
            mRefundCondition = "never";
        }
    }

    /**
     * Example: "ok5before" starts with "ok" and ends with "before". indexOf gives 0 and 3, and
     * substring(2, 3) is "5", so the day count becomes 5 and option 2 is chosen.
     */
    private void parserRefundConditoin() {
        mbChecked1 = false;
        mbChecked2 = false;
        mbChecked3 = false;
        // A value that StringUtils.isNull reports as null, or plain "okbefore", selects option 1.
        if (StringUtils.isNull(mRefundCondition) || mRefundCondition.equals("okbefore")) {
            mbChecked1 = true;
        } else if (mRefundCondition.equals("never")) {
            mbChecked3 = true;
        } else if (mRefundCondition.startsWith("ok")
                && mRefundCondition.endsWith("before")) {

            // Falls back to option 3 unless a numeric day part is found. For example, "okXbefore"
            // ends up as "never".
            mbChecked3 = true;
            int start = mRefundCondition.indexOf("ok");
            int end = mRefundCondition.indexOf("before");
            // A string such as "okbefore" never gets here because it matched earlier; this guard
            // only keeps substring from getting start+2 past end.
            if (start < end) {
                String daysStr = mRefundCondition.substring(start+2, end);
                if (StringUtils.isNumberic(daysStr)) {
                    mDaysTbRefunded = Integer.valueOf(daysStr);
                    mbChecked2 = true;
                    mbChecked3 = false;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog is cancelled so it does not outlive the activity.
        if (mProgress != null) {
            mProgress.cancel();
        }
        mProgress = null;
    }

    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.top_home_btn:
            case R.id.top_btn_right:
                // Option 2 with 0 days is forced to 1 day and re-encoded as "ok1before" before the
                // result is returned.
                if (mbChecked2 && mDaysTbRefunded == 0) {
                    // 天数不能为0
                    MsgUtil.showToast(this, "不设定天数，至少1天哦");
                    mDaysTbRefunded = 1;
                    refreshCheckBtns();
                }
                // Without an intent nothing was parsed or clicked, so the string is still null and
                // defaults to "okbefore".
                if (StringUtils.isNull(mRefundCondition)) {
                    mRefundCondition = "okbefore";
                }

                // Both the home button and the right button return the current choice as
                // RESULT_OK; neither discards the edit.
                Intent intent = new Intent();
                intent.putExtra("refundCondition", mRefundCondition);
                this.setResult(Activity.RESULT_OK, intent);

                this.finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cfg_refund_condition1_rlyt:
            case R.id.cfg_refund_condition1_img_btn:
                if (!mbChecked1) {
                    mbChecked1 = true;
                    mbChecked2 = false;
                    mbChecked3 = false;
                    refreshCheckBtns();
                }
                break;
            case R.id.cfg_refund_condition2_rlyt:
            case R.id.cfg_refund_condition2_img_btn:
                if (!mbChecked2) {
                    mbChecked2 = true;
                    mbChecked1 = false;
                    mbChecked3 = false;
                    refreshCheckBtns();
                }
                break;
            case R.id.cfg_refund_condition2_val_tv:
                // Created on the first tap with a height of 300 dp converted to pixels, and
                // aligned to the start edge.
                if (mDaysPopupMenu == null) {
                    int heightPx = FrameworkUtil.dip2px(this, 300);
                    mDaysPopupMenu = new TitlePopupMenu(this,
                            ViewGroup.LayoutParams.WRAP_CONTENT, heightPx);
                    mDaysPopupMenu.setPopupGravity(Gravity.START);
                    mDaysPopupMenu.setItemOnClickListener(this);

                    initDaysPopupMenu();
                }
                mDaysPopupMenu.show(v, false);
                break;
            case R.id.cfg_refund_condition3_rlyt:
            case R.id.cfg_refund_condition3_img_btn:
                if (!mbChecked3) {
                    mbChecked3 = true;
                    mbChecked1 = false;
                    mbChecked2 = false;
                    refreshCheckBtns();
                }
                break;
        }
    }

    private void initDaysPopupMenu() {
        // Adds 15 text-only entries labelled 1 to 15, with icon resource 0.
        for (int i = 1; i < 16; i++) {
            mDaysPopupMenu.addAction(new ActionItem(this, ""+i, 0));
        }
    }

    @Override
    public void onItemClick(final ActionItem item, final int position) {
        // Popup position 0 maps to 1 day, so position 14 gives 15 days. Choosing a day also
        // selects option 2.
        mDaysTbRefunded = position+1;
        mDaysTV.setText(""+mDaysTbRefunded);

        mbChecked2 = true;
        mbChecked1 = false;
        mbChecked3 = false;
        refreshCheckBtns();
    }
}
