/*
 * Runs a rolling random draw on screen and can split a name list into random groups. When started,
 * a Runnable reposts itself every 50 ms on the main-thread handler and shows either a random
 * number from a configured range or a random name from a list loaded through the user manager.
 * Grouping settings are re-read from WEAContext in onStart, but draw settings are re-read only
 * while mbReloadData is set. When the draw stops in name mode with grouping on, the last partition
 * from genGroup becomes header and member rows for the recycler list. That list can be exported to
 * an .xls file on a background HandlerThread.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserDrawLotsBean;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.view.TopMiddleActionBar;
import com.privatro.weact.common.view.WEADialogInputViewDrawName;
import com.privatro.weact.functions.adapter.DrawLostsGroupedRecyclerAdapter;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.ExcelUtils;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WEAToolDrawLotsActivity extends AppCompatActivity {
    private static final String TAG = WEAToolDrawLotsActivity.class.getSimpleName();

    private TopMiddleActionBar mTopActionBar;
    private ProgressDialog mProgress = null;

    private long gCurrUserId;
    private DrawLostsGroupedRecyclerAdapter mAdapter;

    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**
     * Single-entry map whose "val" key holds the current font size as text; it is passed to the
     * font-size input dialog as its initial data.
     */
    private Map<String,String> mItemInfo;
    private float mScreenWidth;
    private float mScreenHeight;
    private DisplayMetrics dm;
    /**
     * 1 means random-number mode and 2 means name-list mode; readCfgData switches to 2 only when
     * the loaded name list is non-empty, and otherwise falls back to 1.
     */
    private int mIndexSelected;
    /**
     * Bounds passed to FrameworkUtil.getRandomNumberInRange; in name mode readCfgData resets them
     * to 0 and list size minus one so the drawn value can index mDataList.
     */
    private int mDigitMin;
    private int mDigitMax;
    private int mGroupCntVal;   // 分组数量或每组长度
    private byte mGroupedIndex; // 0为不分组, 1为分多少组, 2为每组多少条数据

    private WrapperRecyclerView mGroupedRCV;
    private List<ActUserDrawLotsBean> mDataList;    // 备选人名列表
    /**
     * Filled in place rather than replaced, because the adapter was constructed with this same
     * list instance and only sees changes after notifyDataSetChanged.
     */
    private List<DrawLostsGroupedRecyclerAdapter.Row> mGroupedRows;

    private int mDisplayFontSize;
    /**
     * Font size last applied to the display text; randomShow compares it with mDisplayFontSize so
     * a new size is applied once, on the next tick.
     */
    private int mOldDisplayFontSize;

    private TextView mStartBtnTV;
    private TextView mExportBtnTV;
    private TextView mDisplayInfoTV;    // 用于显示滚动的结果值
    private ViewFlipper mViewFlipper;

    /**
     * Flipped by each start/stop press; randomShow stops reposting itself as soon as this becomes
     * false.
     */
    private boolean mbOnStarting;
    private boolean mbFirstLoad;
    /**
     * readCfgData only reloads configuration while this is true; it is set in onCreate and again
     * after the config screen is opened.
     */
    private boolean mbReloadData;

    /**
     * One comma-separated string of mDataList indexes per group, rebuilt by genGroup on every
     * rolling tick.
     */
    private ArrayList<String> mGrpNumList;

    private UserMgrIntf mUserMgr;

    /**
     * The no-argument Handler constructor binds to the looper of the constructing thread, which
     * here is the main thread, so posted ticks and messages can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success message code handled here; the handler is passed to ExcelUtils during
                // export.
                case 4096:
                    MsgUtil.showToastLong(WEAToolDrawLotsActivity.this, "成功导出到/Privatro/output目录下, 可用安卓系统的文件管理去查看");
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_draw_lots);

        mGroupedIndex = 0; // 默认为不分组
        mbOnStarting = false;
        mbFirstLoad = true;
        mbReloadData = true;
        // Default is number mode until initData reads the stored mode.
        mIndexSelected = 1;
        mDataList = null;
        mDisplayFontSize = 50;
        mOldDisplayFontSize = mDisplayFontSize;

        mUserMgr = new UserMgrImpl();
        // Dedicated looper thread so the Excel export runs off the UI thread.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mProgress = new ProgressDialog(this);

        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = FrameworkUtil.getScreenWidthPx(this);
        mScreenHeight = FrameworkUtil.getScreenHeightPx(this);

        initActionBar();
        initData();
        initView();
    }

    private void initData() {
        // A stored value of zero or below falls back to number mode.
        mIndexSelected = WEAContext.getInstance().readInt("drawLotsDigit");
        if (mIndexSelected <= 0)
            mIndexSelected = 1;

        if (mItemInfo == null)
            mItemInfo = new HashMap<>(1);
        mItemInfo.put("val", "" + mDisplayFontSize);

        mGrpNumList = new ArrayList<>();
        mGroupedRows = new ArrayList<>();

        // Initial read of the grouping settings, without any UI.
        checkIfGrouped(false);
    }

    private void initView() {
        mViewFlipper = (ViewFlipper) findViewById(R.id.tools_draw_lots_view_flipper);
        mStartBtnTV = (TextView) findViewById(R.id.tools_draw_lots_start_btn);
        mExportBtnTV = (TextView) findViewById(R.id.tools_draw_lots_export_btn);

        mDisplayInfoTV = (TextView) findViewById(R.id.tools_draw_lots_display_tv);
        mDisplayInfoTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, mDisplayFontSize);
        mGroupedRCV = (WrapperRecyclerView) findViewById(R.id.tools_draw_lots_grouped_rclv);
        final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mGroupedRCV.setLayoutManager(layoutManager);
        // The adapter is created once and bound to mGroupedRows; later updates go through
        // notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new DrawLostsGroupedRecyclerAdapter(this, mGroupedRows);
            mGroupedRCV.setAdapter(mAdapter);
            mGroupedRCV.addItemDecoration(new SimpleDividerItemDecoration(this, false));
        }
        // Child 0 holds the rolling text and child 1 holds the grouped list, as startStopAction
        // switches between them.
        mViewFlipper.setDisplayedChild(0);
        mExportBtnTV.setVisibility(View.GONE);
    }

    public void initActionBar() {
        mTopActionBar = (TopMiddleActionBar) findViewById(R.id.top_actionbar);
        mTopActionBar.setTitle("抽签分组助手");
        mTopActionBar.getBtn_right().setText(this.getString(R.string.tools_draw_lots_config_title));
        mTopActionBar.getBtnRight2().setText(this.getString(R.string.tools_draw_lots_fontsize_title));
        mTopActionBar.getBtnRight2().setVisibility(View.VISIBLE);
    }

    /**
     * Resets to no grouping, then parses the stored JSON; "selected" "0" means a target group
     * count (1) and "1" means a target size per group (2). For example, {"selected":"0","val":"3"}
     * gives mGroupedIndex 1 and mGroupCntVal 3. Any other "selected" value keeps grouping off but
     * still stores val. A non-numeric val makes Integer.valueOf throw NumberFormatException.
     */
    private void checkIfGrouped(boolean bShowUI) {
        mGroupedIndex = 0;
        // 是否需要分组
        if (WEAContext.getInstance().readBoolean("drawLotsGrouped")) {
            String grpInfo = WEAContext.getInstance().readString("drawLotsGroupCfgInfo", "");
            if (!StringUtils.isNull(grpInfo)) {
                Map<String, String> map = StringUtils.jsonStringToMap(grpInfo);
                if (map != null) {
                    String selected = map.get("selected");
                    String val = map.get("val");
                    if (StringUtils.isNotNull(val) && StringUtils.isNotNull(selected)) {
                        boolean bGrpCnt = selected.equals("0");
                        boolean bCntGrp = selected.equals("1");
                        if (bGrpCnt)
                            mGroupedIndex = 1;
                        if (bCntGrp)
                            mGroupedIndex = 2;
                        mGroupCntVal = Integer.valueOf(val);
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-reading on every start picks up grouping changes made on the config screen after
        // returning to this activity.
        checkIfGrouped(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Nulling the worker handler makes outToExcelAction skip posting after the thread has
        // quit.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        mbOnStarting = false;
        // Removing pending ticks stops the rolling loop along with the cleared mbOnStarting flag.
        mHandler.removeCallbacks(randomShow);
        if (mProgress != null)
            mProgress.cancel();
        mGrpNumList = null;
        mDataList = null;
    }

    /**
     * Converts mGrpNumList into adapter rows. Each group gets a header row with seq n and title
     * "分组_n", followed by member rows numbered from 1 within that group, with names looked up by
     * index. For example, the group string "4,0,2" at position 0 yields header "分组_1" and then
     * rows (1, name[4]), (2, name[0]), (3, name[2]).
     */
    private void prepareGroupedDataRows() {
        if (mGroupedRows == null)
            mGroupedRows = new ArrayList<>();
        else
            mGroupedRows.clear();

        // With no partition there is nothing to show, so grouping is switched off.
        if (mGrpNumList == null || mGrpNumList.size() ==0) {
            mGroupedIndex = 0;
            return;
        }

        int count = mGrpNumList.size();
        for (int i=0; i<count; i++) {
            String numsStr = mGrpNumList.get(i);
            if (StringUtils.isNull(numsStr))
                continue;

            String[] dataNums = numsStr.split(",");
            if (dataNums == null || dataNums.length == 0)
                continue;

            int seqNo = i+1;
            String seq = ""+seqNo;
            String title = "分组_"+seqNo;
            DrawLostsGroupedRecyclerAdapter.ItemDrewRow drewRow = new DrawLostsGroupedRecyclerAdapter.ItemDrewRow(seq, title, true);
            mGroupedRows.add(drewRow);

            int cntPerGrp = dataNums.length;
            for (int j=0; j<cntPerGrp; j++) {
                String numStr = dataNums[j];
                if (StringUtils.isNull(numStr))
                    continue;
                // 按序号从mDataList中取出
                seqNo = Integer.valueOf(numStr);
                // Indexes come from genGroup, which draws only from 0 to mDataList.size()-1 of the
                // list it saw.
                ActUserDrawLotsBean bean = mDataList.get(seqNo);
                if (bean == null)
                    continue;
                seqNo = j+1;
                seq = ""+seqNo;
                String name = bean.getName();
                drewRow = new DrawLostsGroupedRecyclerAdapter.ItemDrewRow(seq, name, false);
                mGroupedRows.add(drewRow);
            }
        }
    }

    public void doClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tools_draw_lots_start_btn:
                startStopAction();
                break;
            case R.id.tools_draw_lots_export_btn:
                onExportList();
                break;
            case R.id.top_home_btn:
                finish();
                break;
            case R.id.top_btn_right2:   // 字体
                cfgFontSize();
                break;
            case R.id.top_btn_right:    // 配置
                openConfigAction();
                break;
            default:
                break;
        }
    }

    private void openConfigAction() {
        // Saves the current mode so the config screen and the later reload see it.
        WEAContext.getInstance().write("drawLotsDigit", mIndexSelected);
        Intent intent = new Intent();
        intent.setClass(WEAToolDrawLotsActivity.this, WEAToolDrawLotsCfgActivity.class);
        startActivity(intent);
        // Forces readCfgData to pick up whatever the config screen saves on the next start or stop
        // press.
        mbReloadData = true;
    }

    private void startStopAction() {
        mbOnStarting = !mbOnStarting;
        // Runs on both start and stop presses, but does work only when mbReloadData is set.
        readCfgData();
        mExportBtnTV.setVisibility(View.GONE);

        if (mbOnStarting) {
            mViewFlipper.setDisplayedChild(0);
            mStartBtnTV.setText(this.getString(R.string.tools_draw_lots_stop_title));
            showRandomVal();
        } else {
            // The grouped view is used only in name mode with grouping on; it shows the partition
            // built on the last rolling tick.
            if (mIndexSelected == 2 && mGroupedIndex > 0) {
                // 按姓名,要进行分组显示
                mViewFlipper.setDisplayedChild(1);
                mExportBtnTV.setVisibility(View.VISIBLE);
                prepareGroupedDataRows();
                // doClick runs on the UI thread, so runOnUiThread executes the notify immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                // 直接显示数字
                mViewFlipper.setDisplayedChild(0);
            }
            mStartBtnTV.setText(this.getString(R.string.tools_draw_lots_start_title));
            if (mbFirstLoad) {
                mbFirstLoad = false;
            }
        }
    }

    // 读取抽签配置
    private void readCfgData() {
        if (mbReloadData) {
            // Mode and range are reloaded together so the range always matches the mode.
            mIndexSelected = WEAContext.getInstance().readInt("drawLotsDigit");
            mDigitMin = WEAContext.getInstance().readInt("drawLotsMin");
            mDigitMax = WEAContext.getInstance().readInt("drawLotsMax");

            // Defaults when unset: minimum 0 and maximum 100.
            if (mDigitMin <= 0)
                mDigitMin = 0;
            if (mDigitMax <= 0)
                mDigitMax = 100;

            // 按名单
            if (mIndexSelected != 1) {
                int count = loadNameDataList();
                if (count <= 0) {
                    mIndexSelected = 1;
                } else {
                    mIndexSelected = 2;
                    mDigitMin = 0;
                    // For example, 5 names give a range of 0 to 4, one value per list position.
                    mDigitMax = count-1;
                }
            }
            mbReloadData = false;
        }
    }

    private int loadNameDataList() {
        // The list is cleared and refilled so each reload reflects the current stored names; a
        // null result leaves it empty.
        List<ActUserDrawLotsBean> beans = mUserMgr.loadAllDrawLots();
        if (mDataList == null)
            mDataList = new ArrayList<>();
        else
            mDataList.clear();

        if (beans != null)
            mDataList.addAll(beans);
        return mDataList.size();
    }

    private void showRandomVal() {
        if (mHandler != null) {
            mHandler.post(randomShow);
        }
    }

    /**
     * Each tick draws one value, shows it as a number or as the name at that index, and
     * regenerates the group partition when grouping is on. It then reposts itself while
     * mbOnStarting stays true.
     */
    Runnable randomShow = new Runnable() {
        @Override
        public void run() {
            if (mbOnStarting) {
                int val = FrameworkUtil.getRandomNumberInRange(mDigitMin, mDigitMax);
                String drewVal;
                if (mIndexSelected == 1) {
                    // 随机数字
                    drewVal = ""+val;
                } else {
                    // 读取名单
                    if (val >= mDataList.size()) {
                        val = 0;
                    }
                    ActUserDrawLotsBean bean = mDataList.get(val);
                    if (bean != null)
                        drewVal = bean.getName();
                    else
                        drewVal = "";
                    // Regrouping on every tick means the grouping shown after stop matches the
                    // moment the user pressed it.
                    if (mGroupedIndex > 0)
                        genGroup();
                }
                mDisplayInfoTV.setText(drewVal);

                // A font size chosen in the dialog is applied here, so it takes effect only while
                // the draw is rolling.
                if (mOldDisplayFontSize != mDisplayFontSize) {
                    mDisplayInfoTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, mDisplayFontSize);
                    mOldDisplayFontSize = mDisplayFontSize;
                }
                // A 50 ms delay gives about 20 updates per second.
                mHandler.postDelayed(randomShow, 50);
            }
        }
    };

    /**
     * Works out the group count and per-group size, then deals out random indexes without
     * replacement, and the last group takes everything left over. Mode 1 with 10 names and 4
     * groups: 10%4 is 2, so size becomes 10/3 = 3, giving 3, 3, 3 and a last group of 1. Mode 1
     * with 9 names and 2 groups gives 9/2+1 = 5, then 4. Mode 2 with 10 names and 3 per group
     * gives 4 groups: 3, 3, 3 and 1.
     */
    private void genGroup() {
        int cntPerGrp = 0; // 每组条数
        int grpCnt = 0; // 分组数量
        int totalCount = mDataList.size(); // 名单数量
        if (mGroupedIndex == 1) {
            // 目标分组数量
            grpCnt = mGroupCntVal;
            if (totalCount % grpCnt > 0) {
                if (grpCnt == 2) {
                    cntPerGrp = totalCount / grpCnt + 1;
                } else {
                    cntPerGrp = totalCount / (grpCnt - 1);
                }
            } else {
                // Even division: for example, 12 names in 3 groups gives 4 each.
                cntPerGrp = totalCount / grpCnt;
            }
            int lastCount = totalCount - (grpCnt-1) * cntPerGrp;
        } else if (mGroupedIndex == 2) {
            // 目标每组条数
            cntPerGrp = mGroupCntVal;
            if (totalCount % cntPerGrp > 0) {
                grpCnt = totalCount / cntPerGrp + 1;
            } else {
                grpCnt = totalCount / cntPerGrp;
            }
        }

        mGrpNumList.clear();

        // 名单从0开始
        ArrayList<Integer> numList = new ArrayList<>(totalCount);
        for (int i=0; i<totalCount; i++) {
            numList.add(i);
        }

        int min = 0;
        StringBuilder numsForGrpSB = new StringBuilder();
        for (int i=0; i<grpCnt; i++) {
            // The last group takes the remaining pool, which absorbs the rounding from the size
            // calculation.
            if (i == grpCnt-1) {
                cntPerGrp = numList.size();
            }
            for (int j=0; j<cntPerGrp; j++) {
                int max = numList.size() - 1;
                // Picks a random position in the remaining pool; the value stored there, not the
                // position, is the mDataList index.
                int val = FrameworkUtil.getRandomNumberInRange(min, max);
                numsForGrpSB.append(numList.get(val) + ",");
                numList.remove(val);
            }
            // 去掉末尾的逗号
            if (numsForGrpSB.length() > 0) {
                int len = numsForGrpSB.length();
                numsForGrpSB.replace(len-1, len, "");
            }
            mGrpNumList.add(numsForGrpSB.toString());
            // The builder is reused for the next group.
            numsForGrpSB.setLength(0);
        }
    }

    //------------------------------------------------------------
    //  配置显示字号
    //------------------------------------------------------------
    private void cfgFontSize() {
        inputFontSizeView();
    }

    /**
     * Prefills the dialog with the current size; input is limited to numbers and three characters.
     */
    public void inputFontSizeView() {
        if (mItemInfo == null)
            mItemInfo = new HashMap<>();
        mItemInfo.put("val", "" + mDisplayFontSize);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final WEADialogInputViewDrawName contentV = new WEADialogInputViewDrawName(this, mItemInfo);
        contentV.getHintTV1().setText(R.string.tools_draw_lots_cfg_fontsize_input_hint1);
        contentV.getHintTV2().setText(R.string.tools_draw_lots_cfg_fontsize_input_hint2);
        contentV.getInputET().setHint(R.string.tools_draw_lots_cfg_fontsize_input_hint3);
        contentV.getInputET().setInputType(InputType.TYPE_CLASS_NUMBER);
        contentV.getHintTV2().setVisibility(View.VISIBLE);
        // 只能输入最多3位数字
        InputFilter filter=new InputFilter.LengthFilter(3);
        contentV.getInputET().setFilters(new InputFilter[]{filter});

        builder.setView(contentV);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick: which:" + which);
                String valStr = contentV.fetchInputValue();
                if (StringUtils.isNotNull(valStr) && StringUtils.isNumberic(valStr)) {
                    int fsize = Integer.valueOf(valStr);
                    // Only 15 to 100 is accepted; anything else shows a toast and keeps the
                    // previous size.
                    if (fsize >= 15 && fsize <= 100) {
                        mDisplayFontSize = fsize;
                    } else {
                        MsgUtil.showToast(WEAToolDrawLotsActivity.this, "请输入正确的字号,最小15，最大100");
                    }
                } else {
                    MsgUtil.showToast(WEAToolDrawLotsActivity.this, "请输入正确的字号，不可为空");
                }
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //------------------------------------------------------------
    //  导出到Excel
    //------------------------------------------------------------
    private void onExportList() {
        // Export starts only when the positive button is pressed.
        FrameworkUtil.showMessageOKCancel(this, "确定要导出抽签结果到Excel文件吗?", "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                outToExcelAction();
                                break;
                        }
                    }
                });
    }

    /**
     * Shows progress on the UI thread, then runs the export on the worker looper and dismisses the
     * progress whatever the result.
     */
    private void outToExcelAction() {
        if (mProgress == null)
            mProgress = new ProgressDialog(this);
        MsgUtil.showProgress("导出数据...", mProgress);
        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    boolean bSuccess = exportToXLS();
                    MsgUtil.stopProgress(mProgress);
                }
            });
        }
    }

    /**
     * Builds the column names, the file path and the row data, and writes the file only when all
     * are usable; it returns true once the write call has been made.
     */
    public boolean exportToXLS() {
        boolean bSuccess = false;

        if (mGroupedRows == null || mGroupedRows.isEmpty()) {
            MsgUtil.showToast(this, "列表为空，无内容可导出");
            return bSuccess;
        }

        ArrayList<String> colNameList = genExcelColNames();
        String xlsNamePath = genExportFilePath();
        if (xlsNamePath == null) {
            MsgUtil.showToast(this, "发现异常，无法导出，请稍后再试");
        } else {
            ArrayList<ArrayList<String>> outList = genOutDataList(colNameList);
            if (outList == null || outList.isEmpty()) {
                MsgUtil.showToast(this, "发现异常，数据导出失败，请稍后再试");
            } else {
                ExcelUtils.initExcel(this, xlsNamePath, "抽签分组", colNameList);
                // mHandler is passed along, and its handling of message 4096 shows the success
                // toast.
                ExcelUtils.writeObjListToExcel(outList, xlsNamePath, mHandler);
                bSuccess = true;
            }
        }
        return bSuccess;
    }

    /**
     * Casts every row to ItemDrewRow and turns it into two columns. A header row becomes ["",
     * "分组_1"], and a member row becomes ["1", name], so group headers leave the number column
     * blank.
     */
    public ArrayList<ArrayList<String>> genOutDataList(List<String> colNameList) {
        ArrayList<ArrayList<String>> outList = new ArrayList<>();

        int count = mGroupedRows.size();
        for (int i=0; i<count; i++) {
            DrawLostsGroupedRecyclerAdapter.ItemDrewRow bean = (DrawLostsGroupedRecyclerAdapter.ItemDrewRow) mGroupedRows.get(i);
            String value = "";
            boolean bGrpHead = bean.isGroupHead();
            // 每一行，即List<String>
            ArrayList<String> colValList = new ArrayList<String>();
            // --序号--
            if (!bGrpHead) {
                value = "" + bean.getSeqNo();
            }
            colValList.add(value);
            // --title--
            value = bean.getTitle();
            if (StringUtils.isNull(value))
                value = "";
            colValList.add(value);
            outList.add(colValList);
        }
        return outList;
    }

    public String genExportFilePath() {
        // Used as the file stamp if date formatting throws.
        String stamp = "000";
        try {
            stamp = DateUtil.dateToString(new Date(), "yyyyMMddHHmmss");
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (PropertyErrorException e) {
            e.printStackTrace();
        }
        // For example, "抽签_" followed by the yyyyMMddHHmmss stamp and ".xls".
        String xlsName = "抽签_" + stamp + ".xls";
        String outputPath = FrameworkUtil.getPrivatroExtStorageOutputDir();
        // An empty output directory yields null, which exportToXLS reports as a failure.
        if (TextUtils.isEmpty(outputPath)) {
            MsgUtil.showToast(this, "没有SDCard或无法创建输出文件");
            xlsName = null;
        } else {
            xlsName = outputPath + File.separator + xlsName;
            Log.d(TAG, "genExportFilePath: xlsName:" + xlsName);
        }
        return xlsName;
    }

    /**
     * Two headers matching the two columns built per row in genOutDataList.
     */
    public ArrayList<String> genExcelColNames() {
        ArrayList<String> colNameList = new ArrayList<>();
        colNameList.add("序号");
        colNameList.add("名称");
        return colNameList;
    }

}
