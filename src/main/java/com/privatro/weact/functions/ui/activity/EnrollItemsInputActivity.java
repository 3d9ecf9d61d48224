/*
 * Builds and submits an enrollment form for one or more people from the JSON enrollment items
 * passed in the launching intent. onCreate reads the current user, starts a HandlerThread, and
 * then calls initData, which builds mDataList. For each person that list holds a header row and
 * that person's parsed items, plus a divider when more than one person enrolls. initView binds the
 * list to the adapter, and getActBean then loads the activity bean on the worker thread. The
 * bottom button calls nextStepAction, which validates and serializes the rows through
 * saveNewEnrollItemsInfo. It then creates a free pre-order, returns the JSON to the caller, or
 * opens the pay screen. Choice answers live in mInputResultList, indexed by row position, and
 * mbNextStepping is shared between the click path, the pre-order callbacks and onActivityResult.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.functions.adapter.EnrollItemsInputRecyclerAdapter;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.event.WEAOrderBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class EnrollItemsInputActivity extends BaseActionBarActivity {

    private static final String TAG = EnrollItemsInputActivity.class.getSimpleName();

    /**
     * Worker thread and handler for the activity lookup and the free pre-order request; onDestroy
     * quits the thread and drops the handler.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    /**
     * True only when the intent carries no "enrollItems" extra; it decides whether the save menu
     * item is visible.
     */
    private boolean mbFirstInput;
    private ActivityMgrIntf mActMgr;
    private OrderMgrIntf mOrderMgr;
    private ActActivityBean mActBean;
    /**
     * Read by onPrepareOptionsMenu to enable the save item; checkEntityValues clears it and
     * refreshOptionsMenu(true) sets it afterwards.
     */
    private boolean bAttributesValChanged;
    private MenuItem saveMenuItem;
    private WrapperRecyclerView  mRCV;
    private EnrollItemsInputRecyclerAdapter mAdapter;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;
    /**
     * Number of parsed items for one person, taken from the last parse in initData;
     * saveNewEnrollItemsInfo uses it to slice each person's rows out of mDataList.
     */
    private int mEnrollItemSize;
    private int mCountToBeWith;
    /**
     * JSON built by saveNewEnrollItemsInfo and sent to the caller, the pay screen or the pre-order
     * request.
     */
    private String mBaseEnrollItems;
    /**
     * Set when a submission starts; cleared by the pre-order callbacks and by the result for
     * request code 21.
     */
    private boolean mbNextStepping;
    private ProgressDialog mProgress = null;

    /**
     * Copied from WEAContext in onCreate and used to prefill name and mobile items and to create
     * the pre-order.
     */
    private long gCurrUserId;
    private String gCurrNickName;
    private String gCurrMobile;

    // Data from the launching intent
    private boolean mbFree = false;
    private boolean mbPublic = false;
    private String mEnrollItems;
    private long mActivityId;
    private long mTotalFee;
    private String mCfgRefund;

    /**
     * Handed to the adapter in initView, so rows built here are the ones shown; mInputResultList
     * keeps one string per row position, a choice index for single choice or a list string for
     * multiple choice.
     */
    private List<EnrollItemDataModel> mDataList = null;
    private ArrayList<String> mInputResultList = null;          // Input values

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enroll_items_input);
        getSupportActionBar().setTitle(R.string.enroll_items_info_input_actionbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Managers are created only if not already set; onDestroy nulls them.
        if (mActMgr == null) {
            mActMgr = new ActivityMgrImpl();
        }
        if (mOrderMgr == null) {
            mOrderMgr = new OrderMgrImpl();
        }

        // The thread must be started before getActBean posts to its looper.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        gCurrNickName = WEAContext.getInstance().getCurrNickName();
        gCurrMobile = WEAContext.getInstance().getCurrUserMobile();
        // A mobile recognised by isWeixinMobile is blanked, so mobile items stay empty instead of
        // being prefilled with it.
        if (WEAUserHelper.getInstance().isWeixinMobile(gCurrMobile)) {
            gCurrMobile = "";
        }

        mProgress = new ProgressDialog(EnrollItemsInputActivity.this);
        mEnrollItemSize = 0;
        mbNextStepping = false;

        // initData must run before initView because the adapter is built from mDataList.
        initData();
        initView();
        initListener();
        getActBean();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST is the id that onOptionsItemSelected and onPrepareOptionsMenu look up; the
        // item starts disabled and is shown only for first input.
        saveMenuItem = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.enroll_items_info_input_menu_title);
        saveMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        saveMenuItem.setEnabled(false);
        saveMenuItem.setVisible(mbFirstInput);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            Log.d(TAG, "onOptionsItemSelected: save");
            // checkEntityValues clears bAttributesValChanged, so with its shown body this handler
            // returns at the check below before saveNewEnrollItemsInfo.
            item.setEnabled(false);
            checkEntityValues(true);
            if (!bAttributesValChanged) {
                return super.onOptionsItemSelected(item);
            }

            saveNewEnrollItemsInfo();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(Menu.FIRST);
        // Runs after invalidateOptionsMenu, so the save item's enabled state follows
        // bAttributesValChanged.
        item.setEnabled(bAttributesValChanged);
        return true;
    }

    /**
     * Refresh the Options Menu
     *
     * @param checkInputs: true : check inputs to decide flag and then refresh menu view
     *                     false: refresh menu view by the input param, not check inputs
     */
    public void refreshOptionsMenu(boolean checkInputs) {
        // Does nothing until onCreateOptionsMenu has stored saveMenuItem; with checkInputs true
        // the flag ends up true whatever checkEntityValues did.
        if (saveMenuItem != null) {
            if (checkInputs) {
                checkEntityValues(false);
                bAttributesValChanged = true;
            }
            invalidateOptionsMenu();
        }
    }

    //=====================================================================
    /**
     * 本页面的初始化操作，主要是初始化数据对象
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (mDataList == null) {
                mDataList = new ArrayList<>();
            } else {
                mDataList.clear();
            }

            // Extras read: enrollItems JSON, countsJoined people, isFree, isPublic, entityId and
            // totalFee in cents.
            mEnrollItems = intent.getStringExtra("enrollItems");
            mCountToBeWith = intent.getIntExtra("countsJoined", 0);
            mbFree = intent.getBooleanExtra("isFree", false);
            mbPublic = intent.getBooleanExtra("isPublic", false);
            mActivityId = intent.getLongExtra("entityId", 0);
            mTotalFee = intent.getLongExtra("totalFee", 0);

            if (mEnrollItems != null) {
                mbFirstInput = false;

                // One divider instance is reused, so the same object appears after every person's
                // block.
                EnrollItemDataModel divideLine = new EnrollItemDataModel("divider", (byte) 110, 110, 0);

                if (mCountToBeWith > 0) {
                    for (int k = 0; k < mCountToBeWith; ++ k) {
                        // Header label uses a 1-based index; the nickname gets a suffix only when
                        // more than one person enrolls, e.g. two people with nick "Tom" give
                        // "Tom_1" and "Tom_2".
                        String enrolledName = String.format("报名人_%d", (k+1));
                        String nickName;
                        if (mCountToBeWith > 1) {
                            nickName = String.format("%s_%d", gCurrNickName, (k+1));
                        } else {
                            nickName = gCurrNickName;
                        }
                        // Parsing inside the loop gives each person separate item objects, so the
                        // value prefilled for one person does not overwrite another's.
                        List<EnrollItemDataModel> dataList = WEAJsonHelper.getInstance().jsonStringToEnrollItemList(mEnrollItems);
                        int count;
                        if (dataList != null) {
                            count = dataList.size();
                        } else {
                            count = 0;
                        }
                        mEnrollItemSize = count;
                        boolean bFoundName = false;
                        boolean bFoundMp = false;

                        // Prefill empty nick name (tag 1) and mobile (tag 2) items
                        for (int i = 0; i < count; ++i) {
                            EnrollItemDataModel item = dataList.get(i);
                            // The break is reached only on an item matching neither branch once
                            // both were found, so every empty tag 1 or tag 2 item before that
                            // point gets filled.
                            if (item.getTag() == 1 && TextUtils.isEmpty(item.getValue())) {
                                item.setValue(nickName);
                                bFoundName = true;
                            } else if (item.getTag() == 2 && TextUtils.isEmpty(item.getValue())) {
                                item.setValue(gCurrMobile);
                                bFoundMp = true;
                            } else if (bFoundName && bFoundMp) {
                                break;
                            }
                        }

                        if (mCountToBeWith >= 1) {

                            // Inside this loop mCountToBeWith is at least 1, so every person gets
                            // a header row; with N items per person a block is N+1 rows, or N+2
                            // with the divider.
                            EnrollItemDataModel hdItem = new EnrollItemDataModel(enrolledName,
                                    (byte) 111, 10000, 0);
                            hdItem.setValue(enrolledName);
                            mDataList.add(hdItem);
                        }

                        if (dataList != null) {
                            mDataList.addAll(dataList);
                        }

                        if (mCountToBeWith > 1) {
                            mDataList.add(divideLine); // Add DIVIDER Item for multiple people enrollment
                        }
                    }
                }

            } else {
                mbFirstInput = true;
            }

            if (mInputResultList == null) {
                // Sized at 31 slots per person, e.g. 2 people give 62 empty strings; indexes match
                // mDataList positions, not item positions within a person.
                final int size = mCountToBeWith*30+mCountToBeWith;
                mInputResultList = new ArrayList<String>(size);
                for (int i=0; i<size; ++i) {
                    mInputResultList.add("");
                }
            } else {
                mInputResultList.clear();
            }
        }
    }

    /**
     * 本页面的组件初始化操作
     */
    private void initView() {
        TextView totalFeeTV = (TextView)findViewById(R.id.enroll_item_bottom_btn1);
        mRCV = (WrapperRecyclerView) findViewById(R.id.enroll_items_input_rclv);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        mRCV.setLayoutManager(manager);
        mAdapter = new EnrollItemsInputRecyclerAdapter(this, mDataList);
        mRCV.setAdapter(mAdapter);
        mRCV.addItemDecoration(new SimpleDividerItemDecoration(this));

        if (totalFeeTV != null) {
            String hint = getString(R.string.dialog_enroll_total_title_with_cny);
            String fee = StringUtils.centToYuanStr(mTotalFee);
            String showStr;
            // The fee label is blank only for a free, zero-fee, non-public activity; otherwise it
            // shows the title plus the cents converted by centToYuanStr.
            if (mbFree && mTotalFee == 0) {
                if (!mbPublic) {
                    showStr = "";
                } else {
                    showStr = hint + fee;
                }
            } else {
                showStr = hint + fee;
            }
            totalFeeTV.setText(showStr);
        }
        TextView nextStepBtn = (TextView)findViewById(R.id.enroll_item_bottom_btn2);
        // Free activities relabel the next-step button as a confirm button, since no payment step
        // follows.
        if (mbFree) {
            nextStepBtn.setText(R.string.enroll_ok_title);
        }
    }

    /**
     * 本页面涉及到的事件监听器初始化操作
     */
    private void initListener() {
    }

    /**
     * mActBean is written on the worker thread; nextStepAction and genFreeOrderTickets look it up
     * again themselves if it is still null.
     */
    private void getActBean() {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mActBean = mActMgr.findActivityById(mActivityId);
            }
        });
    }

    /**
     * bUpdate is ignored; the only effect is clearing bAttributesValChanged.
     */
    private void checkEntityValues(boolean bUpdate) {
        bAttributesValChanged = false;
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
        if (mWorkThread != null) {
            // Looper.quit discards messages not yet run, so a pending lookup or pre-order post is
            // dropped when the screen is destroyed.
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();

        if (mProgress != null) {
            MsgUtil.stopProgress(mProgress);
        }

        mProgress = null;
        mActMgr = null;
        mOrderMgr = null;
        mActBean = null;
    }

    /**
     * Stops at the first failing row with a toast naming the item: types 0 and 1 need a non-empty
     * value, and types 2 and 3 need a non-empty entry in mInputResultList at the same row index.
     * Null rows are skipped, as are rows past the end of the result list.
     */
    public boolean checkValidItems() {
        boolean bRet = true;

        int size2 = mDataList.size();
        for (int j=0; j<size2; ++j) {
            EnrollItemDataModel item = mDataList.get(j);
            if (item != null) {
                if (item.getType() <= 1) {
                    // Must filled in
                    if (TextUtils.isEmpty(item.getValue())) {
                        MsgUtil.showToast(this, item.getName() + ", 不能为空哦");
                        return false;
                    }
                } else if (item.getType() == 2 || item.getType() == 3) {
                    if (j < (mInputResultList != null ? mInputResultList.size() : 0)) {
                        String resultSeq = mInputResultList.get(j);
                        if (TextUtils.isEmpty(resultSeq)) {
                            MsgUtil.showToast(this, item.getName() + ", 不能为空哦");
                            return false;
                        }
                    }
                }
            }
        }

        return bRet;
    }

    /**
     * After validation, resets each choice item's sub-item selection from mInputResultList, then
     * serializes every row except those tagged 110 into mBaseEnrollItems.
     */
    public boolean saveNewEnrollItemsInfo() {
        boolean bRet = true;

        if (!checkValidItems()) {
            return false;
        }

        int count = mDataList.size();
        ArrayList<EnrollItemDataModel> outDataList = new ArrayList<>(count);

        for (int k=0; k<mCountToBeWith; ++k) {
            // Example with 3 items and 2 people (rows: header 0, items 1-3, divider 4, header 5,
            // items 6-8, divider 9): k=0 gives start 0, end 4, then start 1, so rows 1-3; k=1
            // gives start 5, end 9, then start 6, so rows 6-8. With 1 person, end is clamped to
            // the row count and start stays 0, so the header is included.
            int start = k*(mEnrollItemSize + 2);
            int end = start + mEnrollItemSize + 1;
            if (end > count) {
                end = count;
            }
            if (mCountToBeWith > 1) {
                start++;
            }

            // The copy is a new list holding the same item objects, so selection changes below
            // reach mDataList while removals affect only the copy.
            ArrayList<EnrollItemDataModel> dataList = new ArrayList<EnrollItemDataModel>(mDataList.subList(start, end));
            int count2 = dataList.size();
            for (int i = 0; i < count2; ++i) {
                // Row position in mDataList, the same index used for mInputResultList.
                int inputResultIndex = start + i;
                EnrollItemDataModel item = dataList.get(i);
                if (item.getTag() == 1) {
                    String val = item.getValue();
                }

                // Single choice: the stored string is one index, e.g. "1" selects the second
                // sub-item; an index at or past the sub-item count is ignored, and a non-numeric
                // string makes Integer.valueOf throw.
                if (item.getType() == 2) {
                    ArrayList<EnrollItemDataModel> choices = item.getSubItems();
                    if (choices != null && choices.size() > 0) {
                        for (EnrollItemDataModel c : choices) {
                            c.setSelected(0);
                        }
                        String resultSeq = mInputResultList.get(inputResultIndex);
                        if (!TextUtils.isEmpty(resultSeq)) {
                            int choice = Integer.valueOf(resultSeq);
                            if (choice < choices.size()) {
                                EnrollItemDataModel choicedItem = choices.get(choice);
                                choicedItem.setSelected(1);
                            }
                        }
                    }
                } else if (item.getType() == 3) {
                    // Multiple choice: listStringToSet turns the stored string into a set of index
                    // strings, and each index in range is selected.
                    ArrayList<EnrollItemDataModel> choices = item.getSubItems();
                    if (choices != null && choices.size() > 0) {
                        for (EnrollItemDataModel c : choices) {
                            c.setSelected(0);
                        }
                        String resultSeq = mInputResultList.get(inputResultIndex);
                        if (!TextUtils.isEmpty(resultSeq)) {
                            Set<String> checkedList = StringUtils.listStringToSet(resultSeq);
                            if (checkedList != null) {
                                for (String key : checkedList) {
                                    int choice = Integer.valueOf(key);
                                    if (choice < choices.size()) {
                                        EnrollItemDataModel choicedItem = choices.get(choice);
                                        choicedItem.setSelected(1);
                                    }
                                }
                            }
                        }
                    }
                }else if (item.getTag() == 110) {
                    dataList.remove(i);
                }
            }
        }

        // Create the new json string for the enrollment informations
        for (int i = 0; i < count; ++i) {
            EnrollItemDataModel item = mDataList.get(i);
            if (item.getTag() != 110) {
                outDataList.add(item);
            }
        }

        String baseEnrollItems = WEAJsonHelper.getInstance().listToJsonString(outDataList);
        // On a null JSON result the method returns false and mBaseEnrollItems keeps its previous
        // value.
        if (baseEnrollItems == null) {
            bRet = false;
        } else {
            mBaseEnrollItems = baseEnrollItems;
        }
        return bRet;
    }

    public void joinThisAct() {
        final Intent intent = new Intent();
        // Returns RESULT_OK with allowToJoin and the built JSON to the caller, then closes.
        intent.putExtra("allowToJoin", true);
        intent.putExtra("enrollItems", mBaseEnrollItems);
        setResult(RESULT_OK, intent);

        finish();
    }

    public void nextStepAction() {
        // Validation and JSON building run on every tap, before the mbNextStepping check. The flag
        // then blocks a second submission until the order or payment step returns.
        if (saveNewEnrollItemsInfo() && !mbNextStepping) {
            mbNextStepping = true;

            // Free activities skip payment: a public one creates a pre-order, a non-public one
            // hands the JSON back to the caller.
            if (mbFree) {
                if (mbPublic) {
                    genFreeOrderTickets();
                } else {
                    // Return the enrollment info to the caller
                    joinThisAct();
                }
                return;
            }

            // Falls back to a lookup on the calling thread if the worker's lookup has not filled
            // mActBean yet.
            if (mActBean == null) {
                mActBean = mActMgr.findActivityById(mActivityId);
            }
            if (mActBean != null) {
                mCfgRefund = mActBean.getCfgRefund();
            } else {
                mCfgRefund = null;
            }

            // Extras for EnrollOrderPayActivity; its result returns under request code 21 in
            // onActivityResult.
            final Intent intent = new Intent();
            intent.putExtra("allowToJoin", true);
            intent.putExtra("enrollItems", mBaseEnrollItems);
            intent.putExtra("countsJoined", mCountToBeWith);
            intent.putExtra("totalFee", mTotalFee);
            intent.putExtra("cfgRefund", mCfgRefund);
            intent.putExtra("entityId", mActivityId);

            intent.setClass(this, EnrollOrderPayActivity.class);
            startActivityForResult(intent, 21);
        }
    }

    //=====================================================================
    private void genFreeOrderTickets() {
        // If the managers are already cleared nothing is posted, and mbNextStepping stays set.
        if (mActMgr == null || mOrderMgr == null) {
            return;
        }

        // Local copies let the runnable keep the managers even after onDestroy nulls the fields.
        final ActivityMgrIntf actMgr = mActMgr;
        final OrderMgrIntf orderMgr = mOrderMgr;
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mActBean == null) {
                    mActBean = actMgr.findActivityById(mActivityId);
                }
                String actTitle;
                if (mActBean != null) {
                    actTitle = mActBean.getTitle();
                } else {
                    actTitle = "未知活动标题";
                }

                // mCfgRefund is assigned only on the paid path in nextStepAction, so here it holds
                // whatever an earlier call left, null at first.
                orderMgr.genPreOrder(mActivityId, gCurrUserId, mCountToBeWith, (byte) 0, actTitle, "报名", mCfgRefund, mBaseEnrollItems, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        // A String response only clears the flag; a ResultRetCode with a non-null
                        // object posts PAY_OK with that order number and the JSON, then closes the
                        // screen.
                        mbNextStepping = false;
                        if (response != null) {
                            if (response instanceof String) {
                                mbNextStepping = false;

                            } else if (response instanceof ResultRetCode) {
                                Object obj = ((ResultRetCode) response).getObj();
                                if (obj != null) {
                                    String orderNo = obj.toString();
                                    WEAOrderBusEvent busEvent = new WEAOrderBusEvent(WEAOrderBusEvent.Method.PAY_OK, orderNo, mBaseEnrollItems);
                                    EventBus.getDefault().post(busEvent);
                                    finish();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Clears the flag so the button can submit again, and shows the error
                        // text.
                        mbNextStepping = false;

                        MsgUtil.showToast(EnrollItemsInputActivity.this, error.getLocalizedMessage());
                    }
                });
            }
        });
    }

    //======================== Event Handling ========================
    /**
     * 按钮事件的处理
     *
     * @param view
     */
    public void doClick(View view) {
        int id = view.getId();
        // Only the second bottom button is handled; it starts the submission.
        switch (id) {
            case R.id.enroll_item_bottom_btn2:
                nextStepAction();
                break;
        }
    }

    /**
     * Returns the live list, so any writer changes the same entries checkValidItems and
     * saveNewEnrollItemsInfo read.
     */
    public ArrayList<String> getInputResultList() {
        return mInputResultList;
    }

    // ---------- onActivityResult: 处理intent的回调结果 ----------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 21:
                // The flag is cleared whenever the pay screen returns. Without data nothing else
                // happens; an unpaid result opens the failure screen, and a paid result closes
                // this screen only when goBack is set.
                mbNextStepping = false;
                if (data != null) {
                    boolean bBack = data.getBooleanExtra("goBack", false);

                    // Check if the payment has been finished successfully.
                    boolean isPayed = data.getBooleanExtra("isPayed", false);

                    if (!isPayed) {
                        openPayFailedInfoView();
                    } else {
                        if (bBack) {
                            finish();
                        }
                    }
                }
                break;

            // Return from the payment-failure screen closes this screen whatever its result, then
            // posts a payment-failed event for this activity.
            case 23:
                finish();
                WEAOrderBusEvent busEvent = new WEAOrderBusEvent(WEAOrderBusEvent.Method.PAY_FAILED, mActivityId);
                EventBus.getDefault().post(busEvent);
                break;
        }
    }

    private void openPayFailedInfoView() {
        // Opens the payment-failure screen under request code 23, passing the activity id.
        Intent intent = new Intent();
        intent.putExtra("entityId", mActivityId);
        intent.setClass(this, EnrollPayFailedWarningActivity.class);
        startActivityForResult(intent, 23);
    }
}
