/*
 * Lets the user view and edit "my channels" alongside the full tree of activity types, then saves
 * the selection to the user's profile. loadDataLocally fills one flat list, mModelList. The list
 * holds a header and the user's channels from the intent string (or defaults), then a second
 * header and, for each level-1 type, a header row followed by either its sub-types or a single
 * selectable row. A 12-span GridLayoutManager lays the rows out through a SpanSizeLookup that
 * updateGridViewColNum swaps between four and three columns. The menu item toggles mbOnEditing.
 * Leaving edit mode serialises mModelList on a worker thread, stores it through UserMgrIntf, posts
 * a WEATypeChannelBusEvent, and refreshes the adapter on the main-thread handler.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.bean.PubActTypeBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.ItemTouchHelperCallBack;
import com.privatro.weact.functions.adapter.PubActTypeChannelGridAdapter;
import com.privatro.weact.functions.bo.WEAMyChannelInfoModel;
import com.privatro.weact.functions.event.WEATypeChannelBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class WEAActTypesFullShowActivity extends BaseActionBarActivity implements PubActTypeChannelGridAdapter.OnGridViewAdapterClickListener {

    private static final String TAG = WEAActTypesFullShowActivity.class.getSimpleName();
    private long gCurrUserId;


    protected Handler mHandler;
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;
    protected ActivityMgrIntf mActMgr;

    private WrapperRecyclerView mRCV;

    private List<WEAMyChannelInfoModel> mModelList;//要显示的
    private List<WEAMyChannelInfoModel> mMyChannels;//我的频道
    private List<PubActTypeBean> mDataList;
    private PubActTypeChannelGridAdapter mAdapter;

    private GridLayoutManager mGridLayoutManager;

    /**
     * mCitySelected is forwarded to the filter screen. mMyChannelsStr is the encoded channel list
     * passed in by the caller and parsed in loadDataLocally.
     */
    private String mCitySelected, mMyChannelsStr;
    public boolean mbOnEditing; /*是否正在编辑*/

    private UserMgrIntf mUserMgr;
    private ProgressDialog mProgress = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate because a LayoutInflater accepts only one factory, and
        // AppCompat installs its own during onCreate. This places the Iconics factory first.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_act_types_channel);
        getSupportActionBar().setTitle("我的频道配置管理");

        Intent intent = getIntent();

        if (intent != null) {
            mCitySelected = intent.getStringExtra("CityName");
            mMyChannelsStr = intent.getStringExtra("myChannels");
        }

        if (TextUtils.isEmpty(mCitySelected)) {
            mCitySelected = "上海市";
        }

        if (mActMgr == null) {
            mActMgr = new ActivityMgrImpl();;
        }

        mbOnEditing  = false;

        mHandler = new Handler();
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
        }


        // Order matters: initData creates mModelList before initView hands it to the adapter.
        // loadDataLocally then refills that same list instance and notifies the adapter.
        initData();
        initView();
        initListener();

        loadDataLocally();

    }

    /***
     * 创建menu
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Menu.FIRST id ties this item to onOptionsItemSelected and onPrepareOptionsMenu,
        // which switches its title between edit and done.
        MenuItem item1 = menu.add(0, Menu.FIRST, 0, R.string.menu_act_mychannel_edit);
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == Menu.FIRST) {

            Log.d(TAG, "onOptionsItemSelected: save");

            // Being in edit mode means this tap is "done": the grid returns to four columns and
            // the channel selection is saved.
            if (mbOnEditing) {

                //1. 改变布局
                updateGridViewColNum(4);

                //2. 保存我的频道配置
                if (mUserMgr == null)  mUserMgr = new UserMgrImpl();
                if (mUserMgr != null) {

                    //3. 恢复菜单选项状态
                    item.setEnabled(mbOnEditing? false : true);
                    mbOnEditing = false;

                    if (mWorkHandler != null) {
                        // The lookup and the save run on the worker thread. Progress UI is
                        // marshalled back through runOnUiThread, and adapter refreshes go through
                        // mHandler.
                        mWorkHandler.post (new Runnable() {
                            @Override
                            public void run() {

                                // The string is built from the whole displayed list, in its
                                // current order.
                                String myChannels = WEAActivityHelper.getInstance().genMyChannelsFromDataList(mModelList);

                                ActUserBean userBean = mUserMgr.findByUserId("" + gCurrUserId, true, null);

                                // Without a user record nothing is saved, and the grid is only
                                // refreshed to its four-column layout.
                                if (userBean != null) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                MsgUtil.showProgress("奋力处理中...", mProgress);
                                            }
                                        });

                                        userBean.setMyChannels(myChannels);

                                        mUserMgr.modifyUserInfo(userBean, 7, new WEACallbackListener() {
                                            @Override
                                            public void onFinish(Object response) {

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MsgUtil.stopProgress(mProgress);
                                                    }
                                                });


                                                // refreshAdapterChanged posts to the main handler,
                                                // so it is usable from whatever thread delivers this
                                                // callback. Other screens learn of the change
                                                // through the EventBus event.
                                                refreshAdapterChanged();

                                                //publish channel change event
                                                EventBus.getDefault().post(new WEATypeChannelBusEvent(WEATypeChannelBusEvent.Method.UPDATED));

                                                //toast
                                                MsgUtil.showToast(WEAActTypesFullShowActivity.this, "我的频道保存成功");
                                            }

                                            @Override
                                            public void onError(VolleyError error) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MsgUtil.stopProgress(mProgress);
                                                    }
                                                });

                                                // On error the grid is still refreshed so the
                                                // four-column layout applies, and the request's
                                                // message is shown.
                                                refreshAdapterChanged();
                                                //toast
                                                MsgUtil.showToast(WEAActTypesFullShowActivity.this, error.getLocalizedMessage());
                                            }
                                        });

                                } else {
                                    refreshAdapterChanged();
                                }
                            }
                        });
                    }
                }

                // invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the title
                // reflects the new mbOnEditing value.
                invalidateOptionsMenu();
            } else {
                //2. 改变布局
                mbOnEditing = true;

                updateGridViewColNum(3);
                refreshAdapterChanged();

                invalidateOptionsMenu();
            };
        }

        return super.onOptionsItemSelected(item);
    }

    /***
     * 准备更新menu
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item1 = menu.findItem(Menu.FIRST);
        if (mbOnEditing) {
            item1.setTitle(R.string.menu_act_mychannel_done);
        } else {
            item1.setTitle(R.string.menu_act_mychannel_edit);
        }

        return true;
    }


    /**
     * Guarantees both lists exist before initView. A repeated call reuses and empties them rather
     * than replacing them.
     */
    private void initData() {
        if (mDataList == null) {
            mDataList = new ArrayList<PubActTypeBean>();
        } else {
            mDataList.clear();
        }

        if (mModelList == null) {
            mModelList = new ArrayList<WEAMyChannelInfoModel>();
        } else {
            mModelList.clear();
        }
    }

    private void initView() {
        mRCV = (WrapperRecyclerView) findViewById(R.id.full_act_types_rclv);

        // Twelve spans divide evenly into the 4- and 3-column layouts that updateGridViewColNum
        // chooses between.
        mGridLayoutManager = new GridLayoutManager(this, 12);
        mRCV.setLayoutManager(mGridLayoutManager);

        if (mAdapter == null) {
            mAdapter = new PubActTypeChannelGridAdapter(this, mModelList, this);
            mRCV.setAdapter(mAdapter);

            //add ItemTouchHelper
            ItemTouchHelper.Callback callback = new ItemTouchHelperCallBack(mAdapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(mRCV);
        }

        // Starts in the non-editing four-column layout.
        updateGridViewColNum(4);
    }

    /**
     * Replaces the span lookup. Rows of type 110 take 12/num spans, so num 4 gives 3 spans (four
     * per row) and num 3 gives 4 spans (three per row). Every other row fills the full width.
     */
    public void updateGridViewColNum(final int num) {
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // A position past the list end, or a null item, gets all 12 spans and so occupies
                // a whole row.
                if(position >= mModelList.size()) return 12;

                WEAMyChannelInfoModel item = mModelList.get(position);

                if (item == null) return 12;

                switch (item.getRowType()) {
                    case 110:
                        return 12/num;
                    default:
                        return 12;
                }
            }
        });
    }

    private void initListener() {}

    /*加载频道数据*/
    private void loadDataLocally() {

        Log.d(TAG, "loadDataLocally: ");

        if (mMyChannels == null) {
            mMyChannels = new ArrayList<WEAMyChannelInfoModel>();
        } else {
            mMyChannels.clear();
        }

        if (mModelList == null) {
            mModelList = new ArrayList<WEAMyChannelInfoModel>();
        } else {
            mModelList.clear();
        }

        //1. 我的频道
        WEAMyChannelInfoModel myChannels = new WEAMyChannelInfoModel("我的频道", null, 0,
                                    false, true, 100);
        mModelList.add(myChannels);
        //读取我的频道
        if (StringUtils.isNotNull(mMyChannelsStr)) {
            ArrayList<WEAMyChannelInfoModel> tempList = WEAActivityHelper.getInstance().genMyChannels(mMyChannelsStr);
            mMyChannels.addAll(tempList);
        } else {
            mMyChannels.addAll(WEAActivityHelper.getInstance().genDefaultChannels());
        }
        //加入我的频道
        int size = mMyChannels.size();
        mModelList.addAll(mMyChannels);

        // The sequence numbers of the recommendation rows are offset by this count, so they follow
        // after the user's own channels.
        int myChannelSize = size;

        //2. 频道推荐
        WEAMyChannelInfoModel myChannelConfig = new WEAMyChannelInfoModel("频道推荐", null, 1,
                false, false, 100);
        mModelList.add(myChannelConfig);

        //一级类型
        List<PubActTypeBean> level1Beans = mActMgr.findActTypesByLevel((byte) 1);

        if (level1Beans != null) {
            int level1Size = level1Beans.size();
            for (int i = 0; i < level1Size; i++) {

                PubActTypeBean bean = level1Beans.get(i);

                String pname = bean.getName();

                List<PubActTypeBean> level2Beans = mActMgr.findSubActTypesByParentName(pname);

                if (level2Beans != null && level2Beans.size() != 0) {
                    // For i = 0 with 5 channels of the user's own, the header gets seq 6 and the
                    // "all" row gets 7. The first sub-type gets 8 (7 + 0 + 1), and each further
                    // sub-type adds one.
                    WEAMyChannelInfoModel model0 = new WEAMyChannelInfoModel(pname, null,
                                i * 2 + myChannelSize + 1,
                                true, false, 101);
                    mModelList.add(model0);

                    List<WEAMyChannelInfoModel> nameList = new ArrayList<WEAMyChannelInfoModel>();

                    //先插入 全部信息
                    WEAMyChannelInfoModel model1 = new WEAMyChannelInfoModel("全部" + pname, pname,
                                                        i * 2 + myChannelSize + 2, true, false);

                    nameList.add(model1);

                    int level2Size = level2Beans.size();

                    for (int j = 0; j < level2Size; j++) {
                        PubActTypeBean bean2 = level2Beans.get(j);

                        WEAMyChannelInfoModel model2 = new WEAMyChannelInfoModel(bean2.getName(), pname,
                                    i * 2 + myChannelSize + 2 + j + 1, true, false);

                        // A row is preselected when its display name equals that of one of the
                        // user's channels.
                        if (beInMyChannels(model2.getDisplayName())) model2.setSelected(true);

                        nameList.add(model2);
                    }

                    mModelList.addAll(nameList);
                } else {
                    WEAMyChannelInfoModel model0 = new WEAMyChannelInfoModel(pname, null,
                            i * 2 + myChannelSize + 1,
                            true, false, 101);

                    mModelList.add(model0);

                    // The single selectable row reuses the level-1 name and row type 110, so the
                    // span lookup sizes it as a grid cell.
                    WEAMyChannelInfoModel model1 = new WEAMyChannelInfoModel(pname, null,
                            i * 2 + myChannelSize + 2,
                            true, false, 110);

                    //判断是不是已经在我的频道里面
                    if (beInMyChannels(model1.getDisplayName())) model1.setSelected(true);

                    mModelList.add(model1);
                }
            }
        }

        // The adapter was built on mModelList, so one notify is enough after the in-place rebuild.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Matches on display name only. A null name or an empty channel list yields false, and the
     * loop returns on the first match.
     */
    public boolean beInMyChannels(String displayName) {
        if (StringUtils.isNull(displayName)) {
            return false;
        }

        if (mMyChannels == null || mMyChannels.size() == 0) return false;

        boolean bRet = false;
        for (WEAMyChannelInfoModel item : mMyChannels) {
            if (item != null) {
                bRet = displayName.equals(item.getDisplayName());
                if (bRet) return bRet;
            }
        }

        return bRet;
    }

    @Override
    protected void onDestroy() {
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }

        mHandler = null;

        super.onDestroy();

        mDataList = null;

        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }

        mUserMgr = null;
    }

    // 打开需要过滤的type activity
    private void openActTypeFilter(String type) {
        Intent intent = new Intent();
        intent.putExtra("CityName", mCitySelected);
        intent.putExtra("entityValue", type);

        intent.setClass(this, PubActTypeFilteredActivity.class);
        startActivity(intent);
    }

    @Override
    public void onGridViewItemClick(final String title, final int pos) {

        if (!TextUtils.isEmpty(title)) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final WEAMyChannelInfoModel model = mModelList.get(pos);

                    // A row that is in my channels, is not removable, and has seq 4 or lower opens
                    // nothing. Every other titled row opens the filter screen.
                    if (model.isInMyChannel() && !model.isbRemovable()
                            && model.getSeq() <= 4) {
                        return;
                    }

                    //跳转到过滤界面
                    openActTypeFilter(title);
                }
            });
        }
    }

    /**
     * Posts to the main-thread handler so callers on the worker or network threads can refresh the
     * grid. Once onDestroy has cleared mHandler, it does nothing.
     */
    private void refreshAdapterChanged() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
