/*
 * Lets the user maintain a list of draw-lots names. Entries are loaded from the user manager on a
 * background task and shown in a RecyclerView, and they are edited through a single-name dialog, a
 * batch dialog, swipe removal and a clear-all confirmation. mDataList is the list the adapter was
 * built on, so changes mutate it in place and usually pass it back through setDataList.
 * showHideEmptyView swaps the list for the empty hint whenever there are no entries. The activity
 * registers with EventBus in onCreate and unregisters in onDestroy, and a local group event
 * triggers a full reload.
 */
package com.privatro.weact.functions.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.bean.ActUserDrawLotsBean;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.RetCode;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.BaseAsyncTask;
import com.privatro.weact.common.view.TopMiddleActionBar;
import com.privatro.weact.common.view.WEADialogInputViewBatchDrawName;
import com.privatro.weact.common.view.WEADialogInputViewDrawName;
import com.privatro.weact.functions.adapter.DrawLotsNameListRcylAdapter;
import com.privatro.weact.user.event.WEANewGroupFriendEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @description: 抽签名单列表
 */
public class WEAToolsDrawLotsNameListActivity extends AppCompatActivity {
    private static final String TAG = WEAToolsDrawLotsNameListActivity.class.getSimpleName();

    private TopMiddleActionBar mTopActionBar;
    private UserMgrIntf mUserMgr;
    private WrapperRecyclerView mListRCV;
    private DrawLotsNameListRcylAdapter mAdapter;
    private TextView tvEmptyView;
    private String mEmptyHint;

    /**
     * The list the adapter displays, created in initData and passed to the adapter constructor.
     * onDestroy sets it to null, which the loading code uses as its signal that the activity is
     * gone.
     */
    private List<ActUserDrawLotsBean> mDataList;
    /**
     * Filled by fillDataList on the background thread, then copied into mDataList on the UI thread
     * in onPostExecuteMethod.
     */
    private List<ActUserDrawLotsBean> mLoadedList;
    /**
     * Reused for every input dialog: the "val" key carries the text that prefills the dialog,
     * which is one name or all names joined by newlines.
     */
    private Map<String, String> mItemInfo; //标签名称-->name/val：符号名/值
    /**
     * Set to true whenever a dialog is confirmed with non-empty input.
     */
    private boolean bDataChanged;
    /**
     * True only until the first onStart, so the swipe hint toast appears once per activity
     * instance.
     */
    private boolean mbFirstLaod;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_draw_lots_name_list);

        if (null == mUserMgr) {
            mUserMgr = new UserMgrImpl();
        }
        // The order matters: initData must create mDataList and the hint text before initView
        // builds the adapter on them, and loadDataLocally runs last because it calls into
        // mAdapter.
        mbFirstLaod = true; //一开始为true
        initActionBar();
        initData();
        initView();
        initListener();
        loadDataLocally();
    }

    /**
     * 初始化ActionBar
     */
    public void initActionBar() {
        mTopActionBar = (TopMiddleActionBar) findViewById(R.id.top_actionbar);
        mTopActionBar.setTitle(getString(
                R.string.tools_draw_lots_cfg_name_mgmt_title));
        mTopActionBar.getBtn_right().setText(
                getString(R.string.tools_draw_lots_cfg_done_title));
        mTopActionBar.getBtnRight2().setText(
                getString(R.string.tools_draw_lots_cfg_clear_title));

        mTopActionBar.getBtnRight2().setVisibility(View.VISIBLE);
    }


    private void initData() {
        mEmptyHint = getResources().getString(R.string.noText);
        if (null == mDataList) {
            mDataList = new ArrayList<>();
        }
    }

    private void initView() {
        tvEmptyView = (TextView) findViewById(R.id.empty_view);
        mListRCV = (WrapperRecyclerView) findViewById(R.id.tools_draw_lots_recycler_view);

        // 设置固定大小
        mListRCV.setHasFixedSize(true);

        // 使用线性布局管理器
        RecyclerView.LayoutManager layoutManager = new
                WrapContentLinearLayoutManager(this);
        mListRCV.setLayoutManager(layoutManager);

        // 设置适配器
        mAdapter = new DrawLotsNameListRcylAdapter(this, mDataList);
        mListRCV.setAdapter(mAdapter);

        // 设置条目间的距离
        mListRCV.addItemDecoration(new SimpleDividerItemDecoration(this));
        tvEmptyView.setText(mEmptyHint);
        // mDataList is still empty here, so the hint shows until the background load fills the
        // list.
        showHideEmptyView();
    }

    private void initListener() {
        // Required for onWEANewGroupFriendEvent to be delivered; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this); //事件注册
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mbFirstLaod) {
            mbFirstLaod = false;
            MsgUtil.showToast(this, "在某行上，向左滑动可修改、删除该项");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this); //事件注销

        // With mDataList null, a load still running returns -1 from fillDataList and
        // onPostExecuteMethod skips the update.
        mUserMgr = null;
        mDataList = null;
    }

    /**
     * 从持久存储层加载.
     */
    private void loadDataLocally() {
        // After initData the list already exists, so the usual path empties it and pushes the
        // empty list to the adapter, clearing old rows while the reload runs.
        if (null == mDataList) {
            mDataList = new ArrayList<ActUserDrawLotsBean>();
        } else {
            mDataList.clear();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setDataList(mDataList);
                }
            });
        }
        new LoadDataAsyncTask().execute();
    }

    /**
     * 加载数据填充列表.
     *
     * @return 数据集合数量, 若返回-1则代表被加载的数据集合为null
     */
    private int fillDataList() {
        // -1 means the activity was destroyed (mDataList is null); doInBackgroundMethod turns this
        // into code 1001.
        int count = -1;
        if (null == mDataList) {
            return count;
        }
        // Runs on the background thread, so the store is read off the UI thread.
        List<ActUserDrawLotsBean> dataList = mUserMgr.loadAllDrawLots();

        List<ActUserDrawLotsBean> loadedList = new ArrayList<>();
        // A null result from the store is replaced by two default names, so a first use starts
        // with two entries. A non-null empty result stays empty.
        if (null != dataList) {
            loadedList.addAll(dataList);
        } else {
            ActUserDrawLotsBean data = new ActUserDrawLotsBean("大陆");
            loadedList.add(data);
            data = new ActUserDrawLotsBean("海洋");
            loadedList.add(data);
        }
        mLoadedList = loadedList;
        count = loadedList.size();
        return count;
    }

    /**
     * {AsyncTask}用于异步加载数据并填充分类{RecyclerView}项的
     */
    class LoadDataAsyncTask extends BaseAsyncTask {

        @Override
        public void onPreExecuteMethod() {
        }

        @Override
        public RetCode doInBackgroundMethod(String... params) {
            Log.d(TAG, "doInBackgroundMethod: ");
            RetCode retCode = new ResultRetCode();
            retCode.setRetCode(0);
            // This runs off the UI thread and loads into a separate list; mDataList, the
            // list the adapter holds, is refilled on the UI thread afterwards.
            int count = fillDataList();
            if (count < 0) {
                retCode.setRetCode(1001);
            }
            return retCode;
        }

        @Override
        public void onPostExecuteMethod(RetCode retCode) {
            Log.d(TAG, "onPostExecuteMethod: code:" + retCode + " mDataList size:"
                    + (null == mDataList ? -1 : mDataList.size()));
            // Only a successful load for a live activity is applied. The contents are copied into
            // the existing mDataList so the adapter keeps the same list object.
            if (retCode.getRetCode() == 0 && null != mDataList) {
                mDataList.clear();
                mDataList.addAll(mLoadedList);
                showHideEmptyView();
                mAdapter.setDataList(mDataList);
            }
        }
    }

    /**
     * 接收到新建WEGroup或者群好友的事件. 1. 收到一些列后事件后需要刷新界面列表.
     *
     * @param event WEANewGroupFriendEvent事件
     */
    @Subscribe
    public void onWEANewGroupFriendEvent(WEANewGroupFriendEvent event) {
        if (null != event) {
            Log.d(TAG, "onWEANewGroupFriendEvent: refresh list");
            // Only events that are both group-category and local cause a reload; all other events
            // are just logged.
            if (event.isGroupCategory() && event.isLocally()) { //本地群组
                loadDataLocally();
            }
        }
    }

    /**
     * 根据当前加载的实际数据, 控制{@link #tvEmptyView}的显示和隐藏.
     */
    public void showHideEmptyView() {
        // Relies on mDataList being non-null, so it must not run after onDestroy.
        if (mDataList.isEmpty()) {
            mListRCV.setVisibility(View.GONE);
            tvEmptyView.setVisibility(View.VISIBLE);
        } else {
            mListRCV.setVisibility(View.VISIBLE);
            tvEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The store is updated first, and the in-memory list changes only if removeDrawLotsBean
     * reports success. An index at or past the end is ignored.
     */
    public void removeItem(final int position) {
        Log.d(TAG, "removeItem: pos:" + position);
        if (mDataList.isEmpty() || position >= mDataList.size()) {
            return;
        }
        ActUserDrawLotsBean data = mDataList.get(position);
        if(mUserMgr.removeDrawLotsBean(data)) {
            mDataList.remove(position);
            // When the last entry goes, only the visibility toggles and the adapter is not given
            // the list again.
            if (mDataList.isEmpty()) {
                showHideEmptyView(); //隐藏list-view
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setDataList(mDataList);
                    }
                });
            }
        } else {
            MsgUtil.showToast(this, "删除失败，请稍候再试");
        }
    }

    /**
     * 根据按钮的id类型进行相应的业务处理.
     *
     * @param view 按钮view对象
     */
    public void doClick(View view) {
        int id = view.getId();
        switch (id) {

            // Finishing and the home button both go through doneAction, which ends the activity.
            case R.id.top_btn_right: //完成动作
            case R.id.top_home_btn:
                doneAction();
                break;

            case R.id.top_btn_right2: //清除所有
                clearAllAction();
                break;

            case R.id.add_bottom_btn:
                inputNameView(-1); //添加标签操作
                break;

            case R.id.batch_bottom_btn:
                batchInputNamesView(); //批量输入标签操作
                break;

            default:
                break;
        }
    }

    private void doneAction() {
        if (bDataChanged) {
        }
        finish();
    }

    private void clearAllAction() {

        FrameworkUtil.showMessageOKCancel(this,
                "确认要删除当前所有抽签项吗?", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button clears anything. The store is emptied before
                        // the list and the view.
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            mUserMgr.clearAllLotsBean();
                            mDataList.clear();
                            mAdapter.setDataList(mDataList);
                            showHideEmptyView();
                        }
                    }
                }
        );
    }

    /**
     * 首次录入或者添加抽签名称标签弹框.
     *
     * @param position 选项索引下标, 小于0时代表只需要弹出输入.
     */
    public void inputNameView(final int position) {
        // The map is cleared before reuse so a name from an earlier edit dialog does not prefill
        // an add dialog.
        if (null == mItemInfo) {
            mItemInfo = new HashMap<>();
        } else {
            mItemInfo.clear();
        }
        // Example: position 2 with three entries prefills the third name. Position -1 leaves the
        // map empty, so the dialog opens blank.
        if (mDataList != null
                && position >= 0 && position < mDataList.size()) {
            mItemInfo.put("val", mDataList.get(position).getName());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final WEADialogInputViewDrawName contentV = new WEADialogInputViewDrawName(this, mItemInfo);
        builder.setView(contentV);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick: which:" + which);
                String valStr = contentV.fetchInputValue();
                if (StringUtils.isNotNull(valStr)) {
                    bDataChanged = true;
                    addOrReplaceDrawLotsData(valStr, position);
                } else {
                    MsgUtil.showToast(WEAToolsDrawLotsNameListActivity.this, "请输入正确的抽签项，不可为空");
                }
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A negative position creates a new bean. Otherwise the existing bean in mDataList is renamed
     * in place and given to addDrawLotsBean again, so the list needs no replacement step.
     */
    private void addOrReplaceDrawLotsData(String name, final int position) {
        if (StringUtils.isNull(name)) {
            return;
        }
        ActUserDrawLotsBean inputData;
        if (position < 0) { //新增
            inputData = new ActUserDrawLotsBean(name);
        } else { //编辑替换
            inputData = mDataList.get(position);
            inputData.setName(name);
        }
        mUserMgr.addDrawLotsBean(inputData);

        // Only a new bean is appended; an edited bean is already in the list.
        if (position < 0) {
            mDataList.add(inputData);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHideEmptyView();
                mAdapter.setDataList(mDataList);
            }
        });
    }

    /**
     * 批量输入抽签名单
     */
    public void batchInputNamesView() {
        // The dialog is prefilled with every current name, one per line, so confirming replaces
        // the whole list with whatever the text then holds.
        if (mDataList == null || mDataList.isEmpty()) {
            if (null != mItemInfo) {
                mItemInfo.clear();
            }
        } else {
            if (null == mItemInfo) {
                mItemInfo = new HashMap<>(1);
            }
            String namesStr = dataListToNames();
            if (null != namesStr) {
                mItemInfo.put("val", namesStr);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final WEADialogInputViewBatchDrawName contentV = new WEADialogInputViewBatchDrawName(
                this, mItemInfo);

        // Multi-line input is required because each line becomes one entry.
        contentV.getInputET().setSingleLine(false);
        builder.setView(contentV);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // trim removes blank lines and spaces at both ends of the text before it is split
                // into names.
                String valStr = contentV.fetchInputValue().trim();
                if (StringUtils.isNotNull(valStr)) {
                    bDataChanged = true;
                    namesToDataList(valStr);
                } else {
                    MsgUtil.showToast(WEAToolsDrawLotsNameListActivity.this, "请输入正确的抽签项，不可为空");
                }
            }
        });
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 由数据列表转换为字符串显示.
     *
     * @return 转换后的结果, 若返回空则代表转换失败.
     */
    private String dataListToNames() {
        // Returns null for an empty list, and batchInputNamesView then leaves the prefill unset.
        String namesStr = null;
        if (mDataList == null || mDataList.isEmpty()) {
            return namesStr;
        }
        final int size = mDataList.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            ActUserDrawLotsBean data = mDataList.get(i);
            // Entries with no name are skipped. The separator depends on the index, so names A, B,
            // C give "A\nB\nC".
            if (null == data || StringUtils.isNull(data.getName())) {
                continue;
            }
            sb.append(data.getName());
            if (i < size - 1) {
                sb.append("\n");
            }
        }
        namesStr = sb.toString();
        return namesStr;
    }

    /**
     * 由输入视图的字符串转换为数据列表.
     *
     * @param namesStr 输入视图的字符串转换后的结果
     */
    private void namesToDataList(String namesStr) {
        // Clears only the in-memory list and the view, not the store.
        if (StringUtils.isNull(namesStr)) {
            if (null != mDataList && !mDataList.isEmpty()) {
                mDataList.clear();
                showHideEmptyView();
            }
            return;
        }
        // Splits into one name per line. For example, "A\n B" gives "A" and " B", and the second
        // is trimmed to "B" below.
        String[] nameArr = namesStr.split("\n");
        if (null == nameArr || nameArr.length == 0) {
            if (null != mDataList) {
                mDataList.clear();
            }
            mUserMgr.clearAllLotsBean();
            showHideEmptyView();
            return;
        }
        if (null == mDataList) {
            mDataList = new ArrayList<>();
        } else {
            mDataList.clear();
        }
        // The batch result replaces everything: the store is cleared and each line is added again
        // as a new bean, including lines that kept their old names.
        mUserMgr.clearAllLotsBean(); //清空所有
        ActUserDrawLotsBean userDrawLots = null;
        int count = nameArr.length;
        final int size = mDataList.size();
        for (int i = 0; i < count; i++) {
            String name = nameArr[i];
            // Lines for which StringUtils.isNull holds are dropped, so they neither reach the
            // store nor the list.
            if (StringUtils.isNull(name)) {
                continue;
            }
            name = name.trim();
            userDrawLots = new ActUserDrawLotsBean(name);
            mUserMgr.addDrawLotsBean(userDrawLots);
            mDataList.add(userDrawLots);
        }
        showHideEmptyView();
        // The adapter receives the rebuilt list after the visibility update, as in the other edit
        // paths.
        mAdapter.setDataList(mDataList);
    }
}
