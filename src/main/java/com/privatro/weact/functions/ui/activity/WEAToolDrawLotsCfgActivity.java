/*
 * Lets the user choose between a numeric draw (mIndexSelected 1) and a name-list draw (2), edit
 * the numeric minimum and maximum, and switch name grouping on or off and configure it. onCreate
 * reads saved values through WEAContext, binds the views, then draws them with refreshData,
 * refreshChoiceImg and refreshGrpCheck. Click handlers change the shared fields and call those
 * refresh methods again. The grouping flag and group config are written to WEAContext as soon as
 * they change, but the mode and min/max are written only in doneAction, which then finishes the
 * screen.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.view.TopMiddleActionBar;
import com.privatro.weact.common.view.WEADialogInputViewDrawGroupCfg;
import com.privatro.weact.common.view.WEADialogInputViewDrawMinMax;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class WEAToolDrawLotsCfgActivity extends AppCompatActivity implements View.OnClickListener{
    private static final String TAG = WEAToolDrawLotsCfgActivity.class.getSimpleName();
    private long gCurrUserId;
    private TopMiddleActionBar mTopActionBar;

    private HandlerThread mWorkThread;
    private Handler       mWorkHandler;

    private ProgressDialog mProgress = null;


    /**
     * Range that any min or max typed in the dialog must fall inside; also passed to the min/max
     * dialog as minVal and maxVal.
     */
    private  final int MAX_VAL = 1000000;
    private  final int MIN_VAL = 0;
    /**
     * 1 means numeric mode and 2 means name-list mode; most click handlers do nothing unless the
     * matching mode is active.
     */
    private int mIndexSelected;
    private ImageButton mDigitBtn;
    private ImageButton mNameBtn;

    private TextView mDigitMinTV;
    private TextView mDigitMaxTV;

    private TextView mNameCfgTV;

    private TextView mGrpCfgCbTV;
    private TextView mGrpCfgTV;
    private TextView mGrpCfgHintTV;
    private RelativeLayout mGrpCfgRlyt;
    private CheckBox  mGrpCb;

    /**
     * Reused by every min/max dialog, so each opening overwrites its val and bMin keys while
     * minVal and maxVal stay as set in initData.
     */
    private Map<String, String> mDrawInfo;
    private int mDigitMin;
    private int mDigitMax;

    /**
     * Created on first use and cleared each time groupCfgView opens a dialog.
     */
    private Map<String, String> mItemInfo;

    /**
     * Tracks the grouping checkbox; refreshGrpCheck saves it under "drawLotsGrouped" on every
     * call.
     */
    private boolean mbGrpChecked;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_draw_lots_cfg);

        // Default mode; initData replaces it with the saved value.
        mIndexSelected = 1;
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        mProgress = new ProgressDialog(this);

        // initView must run before the refresh methods, which use the view fields, and before
        // initListner, which needs mGrpCb.
        initActionBar();
        initData();
        initView();
        initListner();
        refreshData();
        refreshChoiceImg();
        refreshGrpCheck();
    }

    private UserMgrIntf mUserMgr;

    private void initData(){
        mbGrpChecked = WEAContext.getInstance().readBoolean("drawLotsGrouped");

        mDrawInfo = new HashMap<>(2);
        mDrawInfo.put("minVal", "" + MIN_VAL);
        mDrawInfo.put("maxVal", "" + MAX_VAL);

        // A saved mode of 0 or less falls back to numeric mode.
        mIndexSelected = WEAContext.getInstance().readInt("drawLotsDigit");
        if (mIndexSelected <=0){
            mIndexSelected = 1;
        }
        mDigitMin = WEAContext.getInstance().readInt("drawLotsMin");
        mDigitMax = WEAContext.getInstance().readInt("drawLotsMax");

        // Negative minimums are clamped to 0, and a maximum of 0 or less becomes 100, so a stored
        // max of 0 shows as 100.
        if (mDigitMin <= 0){
            mDigitMin = 0;
        }
        if (mDigitMax <= 0){
            mDigitMax = 100;
        }

    }
    private void initView(){
        RelativeLayout  rlyt;
        rlyt = (RelativeLayout)findViewById(R.id.tools_draw_lots_cfg_digit_rlyt);
        rlyt.setOnClickListener(this);

        rlyt = (RelativeLayout)findViewById(R.id.tools_draw_lots_cfg_name_rlyt);
        rlyt.setOnClickListener(this);

        mDigitBtn = (ImageButton)findViewById(R.id.tools_draw_lots_cfg_digit_img_btn);
        mNameBtn  = (ImageButton)findViewById(R.id.tools_draw_lots_cfg_name_img_btn);

        mDigitBtn.setOnClickListener(this);
        mNameBtn.setOnClickListener(this);

        rlyt = (RelativeLayout)findViewById(R.id.tools_draw_lots_cfg_name_cfg_row);
        rlyt.setOnClickListener(this);

        mDigitMinTV = (TextView)findViewById(R.id.tools_draw_lots_cfg_digit_min_tv);
        mDigitMaxTV = (TextView)findViewById(R.id.tools_draw_lots_cfg_digit_max_tv);

        mNameCfgTV = (TextView)findViewById(R.id.tools_draw_lots_cfg_name_cfg_title_tv);

        rlyt = (RelativeLayout)findViewById(R.id.tools_draw_lots_cfg_grp_rlyt);
        rlyt.setOnClickListener(this);

        mGrpCfgCbTV = (TextView)findViewById(R.id.tools_draw_lots_cfg_grp_tv);
        mGrpCb      = (CheckBox)findViewById(R.id.tools_draw_lots_cfg_grp_cb);
        // The checkbox is set here before initListner attaches its listener, so this initial state
        // does not run the handler.
        mGrpCb.setChecked(mbGrpChecked);

        mGrpCfgRlyt = (RelativeLayout)findViewById(R.id.tools_draw_lots_cfg_name_grp_row);
        mGrpCfgRlyt.setOnClickListener(this);

        mGrpCfgTV   = (TextView)findViewById(R.id.tools_draw_lots_cfg_name_grp_title_tv);
        mGrpCfgHintTV  = (TextView) findViewById(R.id.tools_draw_lots_cfg_name_grp_hint_tv);
    }
    public void initActionBar() {

        mTopActionBar = (TopMiddleActionBar) findViewById(R.id.top_actionbar);
        mTopActionBar.setTitle("抽签分组设置");

        mTopActionBar.getBtn_right().setText(getString(R.string.tools_draw_lots_cfg_done_title));
    }

    private void initListner(){
        mGrpCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checkbox changes are ignored outside name mode; refreshChoiceImg also disables
                // the box in numeric mode.
                if(mIndexSelected==2) {
                    mbGrpChecked = isChecked;
                    refreshGrpCheck();
                }
            }
        });
    }

    private void refreshData(){
        String text;

        // Both format strings receive the int fields directly, so they must be called again after
        // either value changes.
        text = getString(R.string.tools_draw_lots_cfg_digit_min_fmt, mDigitMin);
        mDigitMinTV.setText(text);

        text = getString(R.string.tools_draw_lots_cfg_digit_max_fmt, mDigitMax);
        mDigitMaxTV.setText(text);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Stops the worker looper and drops its handler, then cancels the progress dialog if one
        // was created.
        if(mWorkThread != null){
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        if (mProgress != null){
            mProgress.cancel();
        }
    }

    /**
     * Dispatches by view id: the min and max labels open the same dialog with bMin true or false,
     * and both the home button and the right action-bar button save and close through doneAction.
     */
    public void doClick(View view){
        int id = view.getId();
        switch (id){
            case R.id.tools_draw_lots_cfg_digit_min_tv:
                inputMinMaxValView(true);
                break;
            case R.id.tools_draw_lots_cfg_digit_max_tv:
                inputMinMaxValView(false);
                break;
            case R.id.top_home_btn:
            case R.id.top_btn_right:
                doneAction();
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {

        // Each mode's row and its image button share one case, so tapping either one selects that
        // mode.
        int id = v.getId();
        switch (id){

            case R.id.tools_draw_lots_cfg_digit_rlyt:
            case R.id.tools_draw_lots_cfg_digit_img_btn:
                mIndexSelected = 1;
                refreshChoiceImg();
                break;
            case R.id.tools_draw_lots_cfg_name_rlyt:
            case R.id.tools_draw_lots_cfg_name_img_btn:
                mIndexSelected = 2;
                refreshChoiceImg();
                break;
            // The name-list screen opens only in name mode; in numeric mode the tap is ignored.
            case R.id.tools_draw_lots_cfg_name_cfg_row:{
                if(mIndexSelected==2){
                    Intent intent = new Intent();
                    intent.setClass(this, WEAToolsDrawLotsNameListActivity.class);
                    startActivity(intent);
                }

            }
                break;
            case R.id.tools_draw_lots_cfg_grp_rlyt:{
                if (mIndexSelected == 2){
                    // Flips the flag, and refreshGrpCheck then sets the checkbox to match. Its
                    // listener fires with the same value and runs the refresh a second time, which
                    // writes the same state.
                    mbGrpChecked = mbGrpChecked?false:true;
                    refreshGrpCheck();
                }
            }
                break;
            case R.id.tools_draw_lots_cfg_name_grp_row:{
                // Group settings open only when name mode is active and grouping is on.
                if (mIndexSelected == 2 && mbGrpChecked){
                    groupCfgView();
                }
            }
                break;

            default:
                break;
        }
    }

    /**
     * Saves the mode and range chosen on this screen; grouping settings were already saved when
     * they changed.
     */
    private void doneAction(){
        WEAContext.getInstance().write("drawLotsDigit", mIndexSelected);

        WEAContext.getInstance().write("drawLotsMin", mDigitMin);
        WEAContext.getInstance().write("drawLotsMax", mDigitMax);

        finish();
    }
    private void refreshChoiceImg(){
        // Numeric mode shows the min/max labels in the main text colour and greys out the name and
        // grouping rows; name mode reverses this and enables the checkbox. The group hint text is
        // not recoloured in either branch.
        if(mIndexSelected==1){
            mDigitBtn.setImageResource(R.drawable.pay_checked);
            mNameBtn.setImageResource(R.drawable.pay_uncheck);

            mDigitMinTV.setTextColor(ContextCompat.getColor(this, R.color.main_text_color));
            mDigitMaxTV.setTextColor(ContextCompat.getColor(this, R.color.main_text_color));
            mNameCfgTV.setTextColor(ContextCompat.getColor(this, R.color.status_bg_color));

            mGrpCfgCbTV.setTextColor(ContextCompat.getColor(this, R.color.status_bg_color));
            mGrpCfgTV.setTextColor(ContextCompat.getColor(this, R.color.status_bg_color));
            mGrpCb.setEnabled(false);
        } else {
            mDigitBtn.setImageResource(R.drawable.pay_uncheck);
            mNameBtn.setImageResource(R.drawable.pay_checked);

            mDigitMinTV.setTextColor(ContextCompat.getColor(this, R.color.status_bg_color));
            mDigitMaxTV.setTextColor(ContextCompat.getColor(this, R.color.status_bg_color));
            mNameCfgTV.setTextColor(ContextCompat.getColor(this, R.color.main_text_color));

            mGrpCfgCbTV.setTextColor(ContextCompat.getColor(this, R.color.main_text_color));
            mGrpCfgTV.setTextColor(ContextCompat.getColor(this, R.color.main_text_color));
            mGrpCb.setEnabled(true);
        }

    }

    private void refreshGrpCheck(){
        mGrpCb.setChecked(mbGrpChecked);

        // Writing here means a grouping toggle is kept even if the user leaves without pressing
        // done.
        WEAContext.getInstance().write("drawLotsGrouped", mbGrpChecked);

        if (mbGrpChecked){
            mGrpCfgRlyt.setVisibility(View.VISIBLE);
            // The stored JSON is expected to hold "selected" and "val". A selected value of "0"
            // means val is the number of groups, and any other value means val is the number of
            // items per group. For example, {"selected":"0","val":"3"} shows 3 groups. If the map
            // is null or either key is empty, the hint keeps its earlier text.
            String grpInfo = WEAContext.getInstance().readString("drawLotsGroupCfgInfo");
            Map<String, String> map = StringUtils.jsonStringToMap(grpInfo);

            if (map != null){
                String selected = map.get("selected");
                String val = map.get("val");
                if (StringUtils.isNotNull(val) && StringUtils.isNotNull(selected)){
                    boolean bGrpCnt = selected.equals("0");
                    if (bGrpCnt){
                        mGrpCfgHintTV.setText(String.format("共分成了%s组",val));
                    }else {
                        mGrpCfgHintTV.setText(String.format("每组%s个抽签项", val));
                    }
                }
            }
        }else{
            mGrpCfgRlyt.setVisibility(View.GONE);
        }

    }
    /**
     * Only acts in numeric mode. It passes the current value of the chosen field and a bMin flag
     * of "1" or "0" to the dialog view through mDrawInfo.
     */
    private void inputMinMaxValView(final boolean bMin){
        if (mIndexSelected == 1) {
            int val = mDigitMin;
            if (!bMin){
                val = mDigitMax;
            }
            mDrawInfo.put("val", ""+val);

            mDrawInfo.put("bMin", bMin?"1":"0");

            AlertDialog.Builder  builder = new AlertDialog.Builder(this);
            final WEADialogInputViewDrawMinMax contentV = new WEADialogInputViewDrawMinMax(this,mDrawInfo );
            builder.setView(contentV);

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "onClick: which:"+which);
                    String valStr = contentV.fetchInputValue();
                    if (StringUtils.isNotNull(valStr)){
                        int retVal = Integer.valueOf(valStr);
                        // A value is rejected if it falls outside [0, 1000000] or would cross the
                        // other bound. For example, with max 100, entering 150 as the min is
                        // refused, but entering 100 is allowed, so min may equal max.
                        if (  retVal > MAX_VAL || retVal < MIN_VAL || (bMin ? retVal > mDigitMax : retVal < mDigitMin)){
                            MsgUtil.showToast(WEAToolDrawLotsCfgActivity.this, "请在最大最小值范围内输入，也不可为空");
                        }else {
                            if (bMin){
                                mDigitMin = retVal;
                            }else{
                                mDigitMax = retVal;
                            }
                            refreshData();
                        }
                    }else{
                        MsgUtil.showToast(WEAToolDrawLotsCfgActivity.this, "请在最大最小值范围内输入，也不可为空");
                    }
                }
            });
            builder.setNegativeButton("取消", null);

            AlertDialog dialog = builder.create();

            dialog.show();
        }

    }

    /**
     * Needs at least 3 names. It merges the saved group config with upper limits for the dialog,
     * serialises the result to JSON under mItemInfo's "val" key, and saves whatever string the
     * dialog returns.
     */
    public void groupCfgView() {
        int size = (int)getSizeOfNameList();
        if (size <= 2){
            MsgUtil.showToastLong(this, "名称列表为空或少于3项时不能设置分组，请先准备好名称列表");
        }else{

            if (mItemInfo == null){
                mItemInfo = new HashMap<>();

            }else {
                mItemInfo.clear();
            }

            String val = WEAContext.getInstance().readString("drawLotsGroupCfgInfo");
            Map<String, String> map = StringUtils.jsonStringToMap(val);
            // Missing or unparsable saved config starts from an empty map, so the dialog still
            // receives the limit keys.
            if (map == null){
                map = new HashMap<>();
            }

            // at most one group per two names, rounded up
            int maxGrpCnts = size/2;
            if (size % 2 > 0 ){
                maxGrpCnts++;
            }
            // For 7 names: 7/2 = 3, plus 1 for the remainder, gives val1Max 4 groups, and val2Max
            // is 6 items per group. For 6 names the limits are 3 and 5.
            map.put("val1Max", ""+maxGrpCnts);
            map.put("val2Max", ""+(size - 1));
            val = StringUtils.mapToJsonString(map);

            mItemInfo.put("val", val);

            AlertDialog.Builder  builder = new AlertDialog.Builder(this);
            final WEADialogInputViewDrawGroupCfg contentV = new WEADialogInputViewDrawGroupCfg(this,mItemInfo );
            builder.setView(contentV);

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "onClick: which:"+which);
                    String valStr = contentV.fetchInputValue();
                    // The dialog's string is saved unchanged as the new config; refreshGrpCheck
                    // then reads it back to update the hint text.
                    if (StringUtils.isNotNull(valStr)){

                        WEAContext.getInstance().write("drawLotsGroupCfgInfo",
                                                       valStr);
                        refreshGrpCheck();
                    }else{
                        MsgUtil.showToast(WEAToolDrawLotsCfgActivity.this, "请输入正确的分组值，不可为空");
                    }
                }
            });
            builder.setNegativeButton("取消", null);

            AlertDialog dialog = builder.create();

            dialog.show();
        }
    }

    /**
     * Creates the user manager on first use and returns the count of stored draw-lots names;
     * groupCfgView casts the result to int.
     */
    private long getSizeOfNameList(){
        if (mUserMgr == null){
            mUserMgr = new UserMgrImpl();
        }

        return mUserMgr.countAllDrawLots();

    }

}
