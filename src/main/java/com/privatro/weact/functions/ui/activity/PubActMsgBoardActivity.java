/*
 * Shows the message board for one activity, whose id arrives as the "entityId" intent extra, and
 * lets the user post, reply to, retract and refresh messages. Each network call goes through
 * actMgr, and each callback redraws the list from actMgr's local store through loadDataLocally
 * rather than from the response. mDataList is the one list shared with MsgBoardRecyclerAdapter,
 * and it is cleared and refilled in place. Reply state lives in responseItem, set from outside
 * through setResponseItem, and in mOnResponsing, set by focusToInputEt. onCreate starts the first
 * sync in initData before initView creates mAdapter, which every later callback relies on.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActMessageBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.functions.adapter.MsgBoardRecyclerAdapter;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.MsgUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PubActMsgBoardActivity extends BaseActionBarActivity {
    private static final String TAG = PubActMsgBoardActivity.class.getSimpleName();

    private ActionBar mActionBar;
    private Menu optionsMenu;
    private String mMesgTitle;
    protected ActivityMgrIntf actMgr;
    private ProgressDialog mProgress;

    private Button mSubmitBtn;
    private EditText msgInputEt;

    private TextView msgResponseTv;

    private WrapperRecyclerView msgBoardRCV;

    private MsgBoardRecyclerAdapter mAdapter;

    /**
     * Read from the "entityId" extra, with 0 when the extra is absent, and returned to the caller
     * in onBackHomeUp.
     */
    private long mActivityId;
    private long mCurrUserId;
    private String mCurrNickName;

    /**
     * Taken from the WEAPageInfo of the last successful sync and only shown in the title; posting
     * or retracting does not change it.
     */
    private long mTotalMsgs;    //总留言数量

    /**
     * Created once and then cleared and refilled rather than replaced, so the adapter and this
     * activity keep holding the same list object.
     */
    private List<ActMessageBean> mDataList;

    /**
     * When this is non-null at send time, the new message is addressed to this item's sender;
     * saveNewMsg clears it after one use.
     */
    private ActMessageBean responseItem;    //需要回复item

    /**
     * Set by focusToInputEt; while it is set, losing focus on the input hides the reply hint.
     */
    private boolean mOnResponsing;  //标记是否为回复留言

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_board);
        mActivityId=getIntent().getLongExtra("entityId",0);
        mProgress=new ProgressDialog(this);
        // actMgr must exist before initData runs, because initData starts a sync through it.
        initNetworkQueue();
        initActionBar();
        // The sync starts here, but its result is applied only in the callback, which calls
        // loadDataLocally and so needs the mAdapter built in initView.
        initData();
        initView();
        initListener();
    }

    /**
     * Initialize tool bar
     * <p/>
     */
    public void initActionBar() {
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            // mMesgTitle is still null on first creation, so the default string resource is shown
            // until loadDataLocally sets a title with the message count.
            if (TextUtils.isEmpty(mMesgTitle)) {
                mActionBar.setTitle(R.string.act_msg_btn_title);
            } else {
                mActionBar.setTitle(mMesgTitle);
            }
        }
    }

    /**
     * 是留言板在toolbar创建需要的menu，带一个刷新的按钮
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so that setRefreshActionButtonState can find the refresh item later; until this
        // runs, that method does nothing.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.wea_refresh_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackHomeUp();
            // 销毁当前活动界面
            return true;
        } else if (id == R.id.wea_menuRefresh) {
            // The spinner stays in place until the sync callback, on success or on error, switches
            // it back off.
            setRefreshActionButtonState(true);
            // Passes true as the refresh flag, while the first load in initData passes false.
            syncActMessages(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initNetworkQueue() {
        // An existing manager is kept; one is created only when none is set.
        if (actMgr == null) {
            actMgr = new ActivityMgrImpl();
        }
    }

    /**
     * Initialize data and load comments data
     * <p/>
     */
    private void initData() {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        } else {
            mDataList.clear();
        }

        mCurrNickName= WEAContext.getInstance().getCurrNickName();
        mCurrUserId= WEAContext.getInstance().getCurrentUserId();


        // With no reply target, the next message sent is a plain post.
        responseItem=null;  //自己发帖子，不是回复人

        syncActMessages(false);
    }

    /**
     * Initialize view,including widget inflation and recycler view adapter initialization
     */
    private void initView() {
        msgInputEt= (EditText) findViewById(R.id.msg_input_et);
        mSubmitBtn= (Button) findViewById(R.id.msg_submit_btn);
        msgResponseTv= (TextView) findViewById(R.id.msg_input_response_tv);

        msgBoardRCV= (WrapperRecyclerView) findViewById(R.id.pub_act_message_board_rclview);
        final WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,false);
        msgBoardRCV.setLayoutManager(manager);

        // The adapter is built only once, around the shared mDataList, and the divider is added
        // with it so it is not added twice.
        if (mAdapter == null) {
            mAdapter = new MsgBoardRecyclerAdapter(this, mDataList);
            msgBoardRCV.setAdapter(mAdapter);
            msgBoardRCV.addItemDecoration(new SimpleDividerItemDecoration(this));
        }

        // Input is capped at 100 characters.
        msgInputEt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});   //控制输入长度
    }

    /**
     * Initialize listener,including submit button and input focus change
     * <p/>
     */
    private void initListener() {
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = msgInputEt.getText().toString();
                if(msg.equals("")||msg==null){
                    //弹出提示，不能为空
                    new AlertDialog.Builder(PubActMsgBoardActivity.this).setMessage("不能为空").show();
                }else {
                    // saveNewMsg reads responseItem at this moment; the input is cleared at once
                    // and restored in onError only if it is still empty.
                    saveNewMsg(msg);    //server handling
                    msgInputEt.setText("");
                    showHideReponseTv(true,"");
                }
            }
        });

        msgInputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                // The hint is hidden only on focus loss while a reply is in progress.
                if(!hasfocus){
                    if(mOnResponsing){
                        showHideReponseTv(true,"");
                    }
                }
            }
        });
    }

    //===================================================
    /**
     * 在回复按钮打开软键盘之前，打开回复留言的的提示
     *
     *  hide,如果不需要显示被回复者的名字
     *  title，回复框(TextView)显示的信息
     */
    public void showHideReponseTv(boolean hide,String title){
        // With hide true, the hint is hidden if it is showing. Otherwise a non-empty title sets
        // the text, so "A" gives "回复A:", while an empty title keeps the previous text, and the
        // hint is then shown.
        boolean visiable=msgResponseTv.getVisibility()==View.VISIBLE?true:false;
        if(hide){
            if(visiable){
                msgResponseTv.setVisibility(View.GONE);
            }
        } else {
            if(!TextUtils.isEmpty(title))
                msgResponseTv.setText("回复"+title+":");
            if(!visiable) {
                msgResponseTv.setVisibility(View.VISIBLE);
            }
        }
    }

    public void focusToInputEt(){
        // Setting the flag first means that a later loss of focus hides the reply hint.
        mOnResponsing=true;
        msgInputEt.requestFocus();
    }

    /**
     * 返回上级,并带回活动的ID
     */
    public void onBackHomeUp() {
        Intent intent=new Intent();
        intent.putExtra("entityId",mActivityId);
        // Returns the activity id with RESULT_OK so the caller knows which activity this board
        // belonged to.
        setResult(RESULT_OK,intent);

        finish();
    }

    public long getmCurrUserId(){
        return mCurrUserId;
    }

    public void setResponseItem(ActMessageBean actMessageBean){
        responseItem=actMessageBean;
    }

    /**
     * 点击发送者名字后，显示出用户的详实的信息
     * @param position
     */
    public void onSenderNameClick(int position) {
        // Positions at or past the end of the list are ignored.
        if (position < mDataList.size()) {
            ActMessageBean target = mDataList.get(position);
            if (target != null) {
                long peerId = target.getSenderId();

                if(mProgress == null){
                    // The same dialog is reused across clicks and is created again only if the
                    // field is null.
                    mProgress = new ProgressDialog(this);
                }
                //判断与该用户的好友关系
                byte status = WEAUserHelper.getInstance().isUserFriendByUserId(mCurrUserId, peerId);
                WEAUserHelper.getInstance().showUserInfoDetail(PubActMsgBoardActivity.this,
                        "" + peerId,status, mProgress);
            }
        }
    }

    //==================================================

    /**
     * 设置refresh按钮状态
     * @param refreshing
     */
    public void setRefreshActionButtonState(boolean refreshing) {
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu
                    .findItem(R.id.wea_menuRefresh);
            if (refreshItem != null) {
                // true swaps the item for the indeterminate progress layout, and false restores
                // the plain button.
                if (refreshing) {
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }
    }

    /**
     * 同步留言
     *
     * @param bRefresh
     */
    private void syncActMessages(boolean bRefresh){
        Log.d(TAG,"syncActMessages: refresh:"+bRefresh);
        final long activityId=mActivityId;
        // Only the first page of 50 is requested, so mTotalMsgs can be larger than the number of
        // rows shown.
        HashMap<String,Integer> pageInfo=new HashMap<>();
        pageInfo.put("nowPage",1);
        pageInfo.put("pageSize",50);    //拉取50条信息

        actMgr.syncActMessagesOfAct(activityId, bRefresh, pageInfo, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                // The spinner is cleared before the response type is checked, so every finish
                // stops it.
                setRefreshActionButtonState(false);

                // A String response, including "ok", leaves the list and title as they were; only
                // a WEAPageInfo triggers a reload.
                if (response instanceof String) {
                    if (((String) response).equals("ok")) {

                    }
                } else if (response instanceof WEAPageInfo) {
                    WEAPageInfo pageInfo=(WEAPageInfo) response;
                    if(pageInfo!=null){
                        // The count is stored before loadDataLocally, which writes it into the
                        // title.
                        mTotalMsgs = pageInfo.gettotalCount();
                        loadDataLocally();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                setRefreshActionButtonState(false);
                MsgUtil.showToast(PubActMsgBoardActivity.this, "获取留言列表失败: "+error.getMessage());
            }
        });
    }

    /**
     * 发送留言
     * @param msg
     */
    private void saveNewMsg(final String msg){
        // The message carries the current user's id and nickname; receiver fields are filled only
        // when replying.
        final ActMessageBean saved = new ActMessageBean();
        saved.setActivityId(mActivityId);
        saved.setMessage(msg);
        saved.setSenderId(mCurrUserId);
        saved.setSenderName(mCurrNickName);

        if (responseItem != null) {
            saved.setReceiverId(responseItem.getSenderId());
            saved.setReceiverName(responseItem.getSenderName());

            // Cleared so that the next message is a plain post unless a reply target is set again.
            responseItem=null;
        }

        //保存留言
        if(actMgr!=null){
            actMgr.addActMessage(saved, false, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    // On success, the whole list is rebuilt from the local store, not from the
                    // response.
                    loadDataLocally();
                }

                @Override
                public void onError(VolleyError error) {
                    Log.e(TAG,"onError: "+error.getMessage());
                    MsgUtil.showToast(PubActMsgBoardActivity.this, "发送留言失败: "+error.getMessage());
                    // Restores the text only if the user has not typed anything new since sending.
                    if (TextUtils.isEmpty(msgInputEt.getText())) {
                        msgInputEt.setText(msg);
                    }
                }
            });

        }
    }

    public void retractMsg(final long activityId,final long msgId,final int position) {
        if (actMgr != null) {
            // The row is captured by position when the request is made, and is null if the
            // position is out of range.
            final ActMessageBean target = position < mDataList.size() ? mDataList.get(position) : null;
            actMgr.removeActMessage(activityId, msgId, false, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    // Once the first call succeeds, the same removal is repeated with the flag
                    // true and no listener.
                    actMgr.removeActMessage(activityId, msgId, true, null);
                    // The row is looked up again here, because the list may have been reloaded
                    // since retract was requested.
                    int index = mDataList.indexOf(target);
                    // A row that is still present is removed on its own; otherwise the list is
                    // rebuilt in full.
                    if (index >= 0) {
                        mAdapter.removeListItem(index);
                    } else {
                        loadDataLocally();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // The same toast is shown whatever the error was.
                    MsgUtil.showToast(PubActMsgBoardActivity.this, "撤回失败,3分钟内发布的才能撤回");
                }
            });
        }
    }

    /**
     * 查询本地留言消息
     */
    private void loadDataLocally() {
        // 获得所有的消息
        if (mDataList == null) {
            mDataList = new ArrayList<ActMessageBean>();
        } else {
            mDataList.clear();
        }

        // Reads every stored message for this activity id from actMgr's local store.
        List<ActMessageBean> acts = actMgr.findAllMsgsByActIdLocally(mActivityId);

        // With nothing stored locally, the list stays cleared, the adapter is told, and the title
        // is left as it was.
        if (acts == null || acts.size() == 0) {
            mAdapter.setDataList(mDataList);
            return;
        }
        Log.d(TAG, "loadDataFromCache: msg size:" + acts.size());

        // If, for example, mTotalMsgs is 7, the title becomes "留言板(7)". It keeps the count from
        // the last sync, which is 0 before any sync has returned.
        mMesgTitle = "留言板"+"(" + mTotalMsgs + ")";   //刷新所有留言条目

        if (mActionBar != null) {
            mActionBar.setTitle(mMesgTitle);
        }

        fillDataList(acts);
    }

    /**
     * 将acts 加入到mAdapter中
     *
     * @param acts
     */
    private void fillDataList(List<ActMessageBean> acts) {
        Log.d(TAG, "fillDataList: size:" + acts.size());
        // The loop reads the clock anew for each message instead of using this value.
        final Date curTime = new Date();
        for (int i = 0; i < acts.size(); i++) {
            final ActMessageBean actMsg = acts.get(i);
            String formattedUpdateTime = DateUtil.outputDateStingWithRecentThreeDays(
                    actMsg.getSendTime(), true, true,false);

            // 计算发送的时间和现在的时间间隔，10分钟内的可以撤回
            long dura = DateUtil.getQuot(new Date(), actMsg.getSendTime(),
                    "mm");
            // The quotient from DateUtil.getQuot with the "mm" argument is compared with 10: a
            // value of 10 or less makes the message retractable, and 11 does not.
            boolean retractable = dura <= 10 ? true : false;

            actMsg.setRetractable(retractable);

            // Messages are added in the order the store returned them.
            mDataList.add(actMsg);
        }

        // The adapter is handed the list once it is full, so it redraws a single time per load.
        mAdapter.setDataList(mDataList);
    }

}
