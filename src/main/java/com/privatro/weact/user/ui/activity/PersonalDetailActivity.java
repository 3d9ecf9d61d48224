/*
 * Shows another user's profile (portrait, ID, nickname or remark name, area, signature and a
 * collapsible list of enroll items) and picks the action buttons from a numeric relation status.
 * Profile data comes from Intent extras in initData and is refined by the local friend record in
 * fetchFriendInfo. getMineUserFocusLocally then loads the current user's focus list on a
 * HandlerThread, and updateBtnStatus sets button visibility, labels and the options-menu state on
 * the UI thread. Friend requests, accepting a request and adding or removing a focus go through
 * UserMgrIntf with WEACallbackListener callbacks. The work thread and the EventBus registration
 * are created in onCreate and released in onDestroy.
 */
package com.privatro.weact.user.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.bean.ActUserFocusBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.im.RCloudUtil;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.framework.menu.ActionItem;
import com.privatro.weact.framework.menu.TitlePopupMenu;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.EnrollItemsDetailRecyclerAdapter;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.ui.activity.ActNewActivity;
import com.privatro.weact.functions.ui.activity.FootprintNewActivity;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.event.WEANewGroupFriendEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.MsgUtil;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PersonalDetailActivity extends BaseActionBarActivity {

    private static final String TAG = PersonalDetailActivity.class.getSimpleName();

    private NetworkImageView mPersonalImg;
    private TextView mRemarkNameTV;
    private TextView mPersonalIdTV;
    private TextView mNickNameTV;
    private TextView mAreaInfoTV;
    private TextView mSignInfoTV;

    //可能看得到的用户
    private LinearLayout mEnrollLylt;
    private ImageView mUpDownImgV;
    private WrapperRecyclerView mEnrollRCV;

    private Button mSendMessageBtn;
    private Button mAddFriendBtn;
    private Button mFocusOnTaBtn;

    //我的好友
    private Button mAppointTaBtn;
    private Button mSendFootprinterBtn;

    /**
     * Relation status with the viewed user. It is read from the "status" byte extra (0 when
     * absent), replaced by a local lookup in search mode, then merged with the local friend record
     * in fetchFriendInfo. A value of 1 enables the menu item, and updateBtnStatus switches on it;
     * a value with no case there hides every button and the menu item.
     */
    private byte mStatus;
    /**
     * Taken from the "USER_SEARCH" extra. When true, refreshData replaces the intent status with
     * the local friendship lookup, and status 0 shows the add-friend button; without search,
     * status 0 changes no button.
     */
    private boolean isSearch;
    /**
     * Chooses what the add-friend button does: true sends a new request through addAsMyNewFriend,
     * false accepts a pending one through passedVerification. updateBtnStatus sets it per status.
     */
    private boolean mbAddNewFriend; //直接添加新好友
    private boolean mbAddNewFriendEnable;
    /**
     * Set only by updateBtnStatus (true in its default case) and read by onPrepareOptionsMenu to
     * hide the menu item.
     */
    private boolean mbHideMenuItem;
    /**
     * Starts false, so the enroll list is collapsed when the screen opens; the arrow button flips
     * it.
     */
    private boolean mbEnrollItemsExpanded; //折叠报名项

    /**
     * Viewed user's ID from the "friendId" extra, 0 when absent; addAsMyNewFriend does nothing for
     * 0.
     */
    private long gFriendId;
    private long gCurrUserId;
    private String gCurrNickName;
    /**
     * Request text prefilled in the request dialog, and sent instead when the user clears the
     * field.
     */
    private String defaultMesg;

    /**
     * Set in fetchFriendInfo, true only when the local friend record has status 1.
     */
    private boolean mbMyFriend; //是好友而不是个人详情
    private String gFriendNickName;
    /**
     * Filled only from the local friend record; when non-empty, refreshView shows it in place of
     * the nickname.
     */
    private String gFriendRemarkName;

    private String gFriendMobile;
    private String mAddress;
    private String mSignInfo;
    /**
     * JSON text from the "enrollItems" extra, parsed by genEnrollItemsData; null or empty hides
     * the whole enroll section.
     */
    private String mEnrollItems;

    /**
     * Built lazily on the first tap of the menu item and reused afterwards.
     */
    private TitlePopupMenu mDownPopupMenu;

    private EnrollItemsDetailRecyclerAdapter mAdapter;

    /**
     * Current user's focus record from getMineUserFocusLocally. Its entity ID is reused in add and
     * remove focus requests, and isFocusingUser on it picks the focus button label.
     */
    private ActUserFocusBean mFocusBean;
    /**
     * Decides whether the focus button removes an existing focus or adds a new one.
     */
    private boolean mbeenFocused;

    private UserMgrIntf mUserMgr = null;
    private ProgressDialog mProgress = null;

    private ImageLoader mImageLoader;
    /**
     * Must exist before initView hands it to the adapter; genEnrollItemsData may swap in the
     * parsed list, which is why initData runs first.
     */
    private List<EnrollItemDataModel> mDataList = null;
    /**
     * Runs local lookups off the UI thread. It is set to null in onDestroy, so later posts are
     * skipped in getMineUserFocusLocally or fall back to a new thread in passedVerification.
     */
    private android.os.Handler mWorkHandler;
    private HandlerThread mWorkThread;

    /**
     * Position 0 matches the single remark-name entry that initPopupMenu adds.
     */
    TitlePopupMenu.OnItemOnClickListener downMenuItemClickListener = new TitlePopupMenu.OnItemOnClickListener() {

        @Override
        public void onItemClick(ActionItem item, int position) {
            if (position == 0) {
                modifyRemarkName();
            } else if (position == 1) {
                MsgUtil.showToast(PersonalDetailActivity.this, "clicked BlackSheet");
                addToBlackSheet();
            }
        }
    };
    /**
     * One listener serves four buttons, dispatching on the clicked view's ID.
     */
    View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.send_message:
                    // A chat opens only when a chat token is stored and the RongIM instance
                    // exists. The friend ID is mapped to a chat user ID, and the screen closes
                    // once the private chat starts.
                    String rcTokenStr = WEAContext.getInstance().readString("userRCToken");
                    if (!TextUtils.isEmpty(rcTokenStr) && RongIM.getInstance() != null) {
                        String rcUserId = RCloudUtil.makeRCUserIdWithUserId(gFriendId);
                        RongIM.getInstance().getCurrentConnectionStatus();

                        RongIM.getInstance().startPrivateChat(PersonalDetailActivity.this, rcUserId, gFriendNickName);
                        finish();
                    } else {
                        MsgUtil.showToast(PersonalDetailActivity.this, "聊天服务有异常!");
                    }
                    break;
                case R.id.appoint_ta_btn:
                    appointBtnAction();
                    break;
                case R.id.send_footprinter_btn:
                    sendFootprintBtAction();
                    break;
                case R.id.focus_tas_act_btn:
                    // The same button removes or adds a focus, depending on the state
                    // updateBtnStatus last computed.
                    if (mbeenFocused) {
                        cancelFocusTABtnAction();
                    } else {
                        addFocusBtnAction();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_personal_detail);

        getSupportActionBar().setTitle(R.string.personal_detail_actionbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (mUserMgr == null) {
            mUserMgr = new UserMgrImpl();
        }

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        gCurrNickName = WEAContext.getInstance().getCurrNickName();

        // The work thread must be running before refreshData, because getMineUserFocusLocally
        // posts to mWorkHandler and silently returns while it is null.
        mProgress = new ProgressDialog(this);
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new android.os.Handler(mWorkThread.getLooper());

        mbeenFocused = false;
        mbAddNewFriendEnable = false;
        mbAddNewFriend = false;
        mbHideMenuItem = false;
        mbEnrollItemsExpanded = false;
        mbMyFriend = false;

        // Order matters. initData fills mDataList before initView builds the adapter, initView
        // finds the views that initListener and refreshData use, and refreshData writes into them.
        initData();
        initView();
        initListener();
        refreshData();

        // Registered for WEANewGroupFriendEvent until onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ID 1 is matched again in onOptionsItemSelected and onPrepareOptionsMenu, and is
        // enabled only for status 1.
        MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, "");
        item.setIcon(R.drawable.ic_vpoints);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setEnabled(mStatus == 1);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        View vItem;
        switch (id) {
            case 1: //文本配置
                // Looks up the view carrying the menu item's ID to anchor the popup under it.
                vItem = this.findViewById(id);
                if (mDownPopupMenu == null) {
                    mDownPopupMenu = new TitlePopupMenu(this,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    mDownPopupMenu.setItemOnClickListener(downMenuItemClickListener);
                    initPopupMenu();
                }
                mDownPopupMenu.show(vItem);
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;

        }

        // super runs for every item, including after finish() for the home button.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu call in updateBtnStatus and passedVerification, so
        // later changes to mStatus and mbHideMenuItem reach the item here.
        MenuItem item = menu.findItem(1);
        item.setEnabled(mStatus == 1);
        item.setVisible(!mbHideMenuItem);

        return true;
    }

    private void initView() {
        mPersonalImg = (NetworkImageView) findViewById(R.id.personal_portrait);
        mRemarkNameTV = (TextView) findViewById(R.id.personal_remarkname);
        mPersonalIdTV = (TextView) findViewById(R.id.personal_id);
        mNickNameTV = (TextView) findViewById(R.id.personal_nick_name);
        mAreaInfoTV = (TextView) findViewById(R.id.personal_detail_area_tv);
        mSignInfoTV = (TextView) findViewById(R.id.personal_detail_signinfo_tv);

        mEnrollLylt = (LinearLayout) findViewById(R.id.personal_detail_enroll_items_llyt);
        mUpDownImgV = (ImageView) findViewById(R.id.detail_enroll_items_img_btn);
        mEnrollRCV = (WrapperRecyclerView) findViewById(R.id.enroll_items_rclv);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        mEnrollRCV.setLayoutManager(manager);

        mAdapter = new EnrollItemsDetailRecyclerAdapter(this, mDataList);
        mEnrollRCV.setAdapter(mAdapter);
        mEnrollRCV.addItemDecoration(new SimpleDividerItemDecoration(this));

        mSendMessageBtn = (Button) findViewById(R.id.send_message);
        mAddFriendBtn = (Button) findViewById(R.id.add_friend);
        mAppointTaBtn = (Button) findViewById(R.id.appoint_ta_btn);
        mSendFootprinterBtn = (Button) findViewById(R.id.send_footprinter_btn);
        mFocusOnTaBtn = (Button) findViewById(R.id.focus_tas_act_btn);

        // Applies the initial collapsed state and makes the arrow button visible.
        expandOrCollapseEnrollItems();
    }

    private void initListener() {
        mAddFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode comes from updateBtnStatus; status 3 or 14 turns this into accepting a
                // request.
                if (mbAddNewFriend) {
                    addAsMyNewFriend(gFriendId);
                } else {
                    passedVerification();
                }
            }
        });

        //头像
        mPersonalImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the image browser for the viewed user's portrait.
                WEAUserHelper.getInstance().userPvImageBrower(PersonalDetailActivity.this, gFriendId, false);
            }
        });

        mSendMessageBtn.setOnClickListener(btnClickListener);
        mAppointTaBtn.setOnClickListener(btnClickListener);
        mSendFootprinterBtn.setOnClickListener(btnClickListener);
        mFocusOnTaBtn.setOnClickListener(btnClickListener);

        mUpDownImgV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag first, because expandOrCollapseEnrollItems reads it to pick the
                // arrow and list visibility.
                mbEnrollItemsExpanded = !mbEnrollItemsExpanded;
                expandOrCollapseEnrollItems();
            }
        });
    }

    private void initData() {

        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }

        String msgFmt = getString(R.string.add_search_friend_default_mesg_fmt);
        // Without a current nickname the format string can't be filled, so a fixed greeting is
        // used.
        if (TextUtils.isEmpty(gCurrNickName)) {
            defaultMesg = "是我，请加我哦!";
        } else {
            defaultMesg = String.format(msgFmt, gCurrNickName);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Resets the IDs before reading extras so an absent extra leaves 0 or null. mStatus is
            // not reset and keeps its field default of 0 when "status" is absent.
            gFriendId = 0;
            gFriendNickName = null;
            isSearch = intent.getBooleanExtra("USER_SEARCH", false);

            if (intent.hasExtra("nickName")) {
                gFriendNickName = intent.getStringExtra("nickName");
            }

            if (intent.hasExtra("friendId")) {
                gFriendId = intent.getLongExtra("friendId", 0);
            }

            if (intent.hasExtra("status")) {
                mStatus = intent.getByteExtra("status", (byte) 0);
            }

            if (intent.hasExtra("address")) {
                mAddress = intent.getStringExtra("address");
            }

            if (intent.hasExtra("signInfo")) {
                mSignInfo = intent.getStringExtra("signInfo");
            }

            if (intent.hasExtra("MobileId")) {
                gFriendMobile = intent.getStringExtra("MobileId");
            }

            if (intent.hasExtra("enrollItems")) {
                mEnrollItems = intent.getStringExtra("enrollItems");
            }

            // Runs only when an Intent exists; otherwise mDataList keeps the empty list created
            // above.
            genEnrollItemsData();
        }
    }

    private void refreshData() {
        // The portrait loads asynchronously through the shared Volley ImageLoader, with one
        // drawable while loading and another on failure.
        String imgUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(gFriendId, true);
        if (mImageLoader == null) {
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }

        mImageLoader.get(imgUrl, ImageLoader.getImageListener(mPersonalImg,
                R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));

        // In search mode the intent's status is ignored in favour of the locally stored friendship
        // state.
        if (isSearch) {
            mStatus = WEAUserHelper.getInstance().isUserFriendByUserId(gCurrUserId, gFriendId);
        }
        // Draws first with intent data; fetchFriendInfo redraws only if it finds a remark name.
        refreshView();

        // fetchFriendInfo runs here on the UI thread, while the focus lookup runs on the work
        // thread and ends by updating the buttons.
        fetchFriendInfo();
        getMineUserFocusLocally(true);
    }

    /**
     * Parses the enroll JSON into mDataList. When countHeaderTypes returns exactly one entry that
     * is a valid index, the item at that position is dropped. For headers [3] over 5 items,
     * remove(int) deletes the element at index 3, leaving 4. A null or empty header list, or two
     * or more entries, removes nothing, because the loop only acts when hdSize is 1.
     */
    private void genEnrollItemsData() {
        if (mEnrollItems != null) {
            mDataList = WEAJsonHelper.getInstance().jsonStringToEnrollItemList(mEnrollItems);

            if (mDataList != null && mDataList.size() > 0) {
                EnrollItemDataModel itemSizeData = new EnrollItemDataModel("divider",
                        (byte) 110, 110, 0);

                ArrayList<Integer> headerTypes = WEAActivityHelper.getInstance().countHeaderTypes(mDataList);
                boolean bOldVer = false;
                if (headerTypes == null || headerTypes.size() == 0) {
                    bOldVer = true;
                }

                if (!bOldVer) {
                    int hdSize = headerTypes.size();
                    for (int i = 0; i < hdSize; i++) {
                        int prevHeader = headerTypes.get(i);
                        if (hdSize == 1 && prevHeader < mDataList.size()) {
                            //remove size item
                            mDataList.remove(prevHeader);
                            break;
                        }
                    }
                }
            }
        } else if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
    }

    /**
     * Adds one entry, the remark-name editor.
     */
    private void initPopupMenu() {
        Log.d(TAG, "initPopupMenu: ");
        mDownPopupMenu.addAction(new ActionItem(this, R.string.menu_config_remark_name, R.drawable.ic_editing));
    }

    /**
     * Shows the enroll section only for non-empty enroll JSON. With a remark name, the large label
     * shows it and the small label shows the formatted nickname. Without one, the large label
     * shows the nickname and the small label becomes INVISIBLE, so the layout keeps its space.
     */
    private void refreshView() {
        if (TextUtils.isEmpty(mEnrollItems)) {
            mEnrollLylt.setVisibility(View.GONE);
        } else {
            mEnrollLylt.setVisibility(View.VISIBLE);
        }

        mAreaInfoTV.setText(mAddress);
        mSignInfoTV.setText(mSignInfo);

        if (TextUtils.isEmpty(gFriendRemarkName)) {
            mRemarkNameTV.setText(gFriendNickName);
            mNickNameTV.setVisibility(View.INVISIBLE);
        } else {
            mRemarkNameTV.setText(gFriendRemarkName);
            String strFmt = getResources().getString(R.string.personal_detail_nickname_tfmt);
            mNickNameTV.setText(String.format(strFmt, gFriendNickName));

            mNickNameTV.setVisibility(View.VISIBLE);
        }

        // Shows the ID as the hint string, a colon, then the number, for example "hint:12345".
        mPersonalIdTV.setText(getString(R.string.general_user_id_hint) + ":" + gFriendId);
    }

    /**
     * On the first call the arrow button is made visible with a transparent background and
     * centered icon. Expanded shows an up arrow and the list; collapsed shows a down arrow and
     * hides the list with GONE.
     */
    private void expandOrCollapseEnrollItems() {

        if (mUpDownImgV.getVisibility() != View.VISIBLE) {
            mUpDownImgV.setVisibility(View.VISIBLE);
            mUpDownImgV.setBackgroundColor(Color.TRANSPARENT);
            mUpDownImgV.setScaleType(ImageView.ScaleType.CENTER);
        }

        if (mbEnrollItemsExpanded) {
            IconicsDrawable mDownTagIcon = new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_up)
                    .color(ContextCompat.getColor(this, R.color.text_black))
                    .sizeDp(17);

            mUpDownImgV.setImageDrawable(mDownTagIcon);
            mEnrollRCV.setVisibility(View.VISIBLE);
        } else {
            IconicsDrawable mDownTagIcon = new IconicsDrawable(this).icon(FontAwesome.Icon.faw_angle_down)
                    .color(ContextCompat.getColor(this, R.color.text_black))
                    .sizeDp(17);

            mUpDownImgV.setImageDrawable(mDownTagIcon);
            mEnrollRCV.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the local friend record for this pair; a missing record or null status counts as 0. It
     * is called on the UI thread from refreshData and on the work thread from the event
     * subscriber, so the redraw goes through runOnUiThread. A non-empty remark name replaces the
     * field; an empty one leaves the old value.
     */
    private void fetchFriendInfo() {
        ActFriendBean friendBean = mUserMgr.getFriendByUserAndFriendId(gCurrUserId, gFriendId);
        byte status = 0;
        if (friendBean != null) {
            status = friendBean.getStatus() == null ? 0 : friendBean.getStatus();

            if (!TextUtils.isEmpty(friendBean.getRemarkName())) { //remark name
                gFriendRemarkName = friendBean.getRemarkName();
            }
        }

        mbMyFriend = (status == 1);
        // Merges the passed-in status with the local record. With a local status above 0 and an
        // incoming status below 10, the incoming status is kept. An incoming 11 with local 2 or 3
        // becomes 13 or 14 (for example 11 + 2 = 13). An incoming 11 with any other local status,
        // and an incoming 10 or any status from 12 up, takes the local one.
        if (status > 0) {
            if (mStatus < 10) {
                mStatus = status == 0 ? (byte) 10 : mStatus;
            } else if (mStatus == 11) {
                if (status == 0 || status == 2 || status == 3) {
                    mStatus += status; //13 or 14
                } else {
                    mStatus = status;
                }
            } else {
                mStatus = status;
            }
        } else {
            // A missing record or local status 0 gives 10, which updateBtnStatus treats as an
            // add-friend case; a negative local byte is kept as is.
            mStatus = status == 0 ? (byte) 10 : status;
        }

        // Redraws only when a remark name is known, the only field this method can change for
        // refreshView.
        if (!TextUtils.isEmpty(gFriendRemarkName)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });
        }
    }

    /**
     * Posts the sync of the current user's focus list to the work thread. On finish it keeps the
     * response only if it is an ActUserFocusBean (otherwise the previous mFocusBean stays) and
     * then always updates the buttons on the UI thread. On error it only logs, so the buttons keep
     * their layout defaults.
     */
    private void getMineUserFocusLocally(final boolean bUpdateBtns) {
        android.os.Handler workHandler = mWorkHandler;
        if (workHandler == null) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                mUserMgr.syncUserFocusByUserId(gCurrUserId, false, true,
                        new WEACallbackListener() {
                            @Override
                            public void onFinish(Object response) {

                                if (response!= null && response instanceof ActUserFocusBean) {
                                    mFocusBean = (ActUserFocusBean) response;
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateBtnStatus();
                                    }
                                });
                            }

                            @Override
                            public void onError(VolleyError error) {
                                Log.e(TAG, "onError: syncUserFocusByUserId, " + error.getLocalizedMessage());
                            }
                        });
            }
        });

    }

    /**
     * Switches on mStatus to set each button's visibility and label. Cases 13, 14 and 11 set
     * bSendMsg and fall through into cases 2, 3 and 4/5/10, which differ only by showing the
     * message button. For example, status 13 runs case 2's body with the message button visible.
     * Status 0 outside search mode changes nothing.
     */
    private void updateBtnStatus() {
        Log.d(TAG, "updateBtnStatus: status:" + mStatus + " isSearch:" + isSearch);
        mbHideMenuItem = false;
        int titleId;
        String title;
        boolean bSendMsg = false;
        switch (mStatus) {
            case 0: //显示搜索朋友
                if (isSearch) {
                    mAddFriendBtn.setVisibility(View.VISIBLE);
                    mbAddNewFriendEnable = true;
                    mbAddNewFriend = true;

                    mSendMessageBtn.setVisibility(View.GONE);
                    mAppointTaBtn.setVisibility(View.GONE);
                    mSendFootprinterBtn.setVisibility(View.GONE);
                    mFocusOnTaBtn.setVisibility(View.GONE);
                }
                break;
            case 1: //是我的好友
                mAddFriendBtn.setVisibility(View.GONE);
                mSendMessageBtn.setVisibility(View.VISIBLE);
                mAppointTaBtn.setVisibility(View.VISIBLE);
                mSendFootprinterBtn.setVisibility(View.VISIBLE);
                mFocusOnTaBtn.setVisibility(View.VISIBLE);

                titleId = R.string.personal_detail_focus_tas_title;
                if (mFocusBean != null && mFocusBean.isFocusingUser(gFriendId)) {
                    mbeenFocused = true;
                    titleId = R.string.personal_detail_cancel_focus_title;
                } else {
                    mbeenFocused = false;
                }

                title = this.getResources().getString(titleId);
                mFocusOnTaBtn.setText(title);
                break;
            // No break: falls into case 2 with bSendMsg set.
            case 13: //11+2 我向他(黑名单) or 他向我(黑名单)
                bSendMsg = true;
            case 2:  //我向他 or 他向我(黑名单)
                mAddFriendBtn.setVisibility(View.GONE);
                mAppointTaBtn.setVisibility(View.GONE);
                mSendFootprinterBtn.setVisibility(View.GONE);
                mFocusOnTaBtn.setVisibility(View.VISIBLE);

                if (bSendMsg) {
                    mSendMessageBtn.setVisibility(View.VISIBLE);
                } else {
                    mSendMessageBtn.setVisibility(View.GONE);
                }

                titleId = R.string.personal_detail_focus_tas_title;
                if (mFocusBean != null && mFocusBean.isFocusingUser(gFriendId)) {
                    mbeenFocused = true;
                    titleId = R.string.personal_detail_cancel_focus_title;
                } else {
                    mbeenFocused = false;
                }

                title = this.getResources().getString(titleId);
                mFocusOnTaBtn.setText(title);

                break;
            // Falls into case 3, where the add button becomes a pass-verification button because
            // mbAddNewFriend is false.
            case 14: //11+3 他对我(非黑名单) or 我加他(貌似不可能)
                bSendMsg = true;
            case 3: //他向我 (非黑名单)
                mAddFriendBtn.setVisibility(View.VISIBLE);
                mbAddNewFriendEnable = true;
                mbAddNewFriend = false;

                title = getResources().getString(R.string.personal_detail_pass_verify_title);
                mAddFriendBtn.setText(title);

                mAppointTaBtn.setVisibility(View.GONE);
                mSendFootprinterBtn.setVisibility(View.GONE);

                if (bSendMsg) {
                    mSendMessageBtn.setVisibility(View.VISIBLE);
                } else {
                    mSendMessageBtn.setVisibility(View.GONE);
                }

                if (mFocusBean != null && mFocusBean.isFocusingUser(gFriendId)) {
                    mbeenFocused = true;
                    title = getResources().getString(R.string.personal_detail_cancel_focus_title);
                } else {
                    mbeenFocused = false;
                    title = getResources().getString(R.string.personal_detail_focus_tas_title);
                }

                mFocusOnTaBtn.setVisibility(View.VISIBLE);
                mFocusOnTaBtn.setText(title);
                break;
            // Falls into the group below, where the add button sends a new request because
            // mbAddNewFriend is true.
            case 11: //=1+10 已沟通但是还未添加为好友
                bSendMsg = true;
            case 4: //我向他(非黑名单)
            case 5: //他拒绝接受我
            case 10: //单方面从他添加我的
                mAddFriendBtn.setVisibility(View.VISIBLE);
                mbAddNewFriendEnable = true;
                mbAddNewFriend = true;

                title = getResources().getString(R.string.personal_detail_add_to_addrbk_title);
                mAddFriendBtn.setText(title);

                if (bSendMsg) {
                    mSendMessageBtn.setVisibility(View.VISIBLE);
                } else {
                    mSendMessageBtn.setVisibility(View.GONE);
                }

                mAppointTaBtn.setVisibility(View.GONE);
                mSendFootprinterBtn.setVisibility(View.GONE);

                mFocusOnTaBtn.setVisibility(View.VISIBLE);
                titleId = R.string.personal_detail_focus_tas_title;
                if (mFocusBean != null && mFocusBean.isFocusingUser(gFriendId)) {
                    mbeenFocused = true;
                    titleId = R.string.personal_detail_cancel_focus_title;
                } else {
                    mbeenFocused = false;
                }

                title = this.getResources().getString(titleId);
                mFocusOnTaBtn.setText(title);
                break;
            // Offers re-adding but hides messaging and focus.
            case 6: //他拉黑我的，不能再聊天
                mAddFriendBtn.setVisibility(View.VISIBLE);
                mbAddNewFriendEnable = true;
                mbAddNewFriend = true;

                title = getResources().getString(R.string.personal_detail_add_to_addrbk_title);
                mAddFriendBtn.setText(title);

                mSendMessageBtn.setVisibility(View.GONE);
                mAppointTaBtn.setVisibility(View.GONE);
                mSendFootprinterBtn.setVisibility(View.GONE);

                mFocusOnTaBtn.setVisibility(View.GONE);
                break;
            // Any status without a case hides every button and, through mbHideMenuItem, the menu
            // item.
            default:
                mAddFriendBtn.setVisibility(View.GONE);
                mSendMessageBtn.setVisibility(View.GONE);
                mAppointTaBtn.setVisibility(View.GONE);
                mSendFootprinterBtn.setVisibility(View.GONE);

                mFocusOnTaBtn.setVisibility(View.GONE);

                mbHideMenuItem = true;
                break;
        }
        // runOnUiThread runs at once when already on the UI thread, otherwise it posts; either way
        // onPrepareOptionsMenu then sees the new state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PersonalDetailActivity.this.invalidateOptionsMenu();
            }
        });
    }

    /**
     * Zero IDs are ignored and the user's own ID gives a toast. If the current user isn't found
     * locally, the dialog opens directly. Otherwise a matching friend with status 1 or with 2 or 3
     * shows an error toast. A match with any other status, such as 4, leaves errInfo empty and
     * still opens the dialog.
     */
    private void addAsMyNewFriend(long friendId) {

        if (friendId != 0) {

            String errInfo = "";
            if (friendId == gCurrUserId) {
                errInfo = getString(R.string.add_search_friend_hint_err1);
                MsgUtil.showToast(this, errInfo);

            } else {
                ActUserBean me = mUserMgr.findByUserId(gCurrUserId + "", true, null);
                if (me == null) {
                    openMesgInputDialog(friendId);
                } else {
                    boolean bFound = false;
                    List<ActFriendBean> friends = me.getFriends();

                    if (friends != null && friends.size() > 0) {
                        for (ActFriendBean bean : friends) {
                            if (bean.getFriendId() == friendId) {
                                byte beanStatus = bean.getStatus() == null ? 0 : bean.getStatus();
                                if (beanStatus == 1) {
                                    errInfo = getString(R.string.add_search_friend_hint_err2);
                                } else if (beanStatus == 2 ||
                                        beanStatus == 3) {
                                    errInfo = getString(R.string.add_search_friend_hint_err3);
                                }

                                bFound = true;
                                break;
                            }
                        }
                    }

                    if (bFound && !TextUtils.isEmpty(errInfo)) {
                        MsgUtil.showToast(this, errInfo);
                    } else {
                        openMesgInputDialog(friendId);
                    }
                }
            }
        }
    }

    /**
     * Input is limited to 40 characters and prefilled with defaultMesg; only the positive button
     * sends.
     */
    public void openMesgInputDialog(final long friendId) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        final EditText input = new EditText(this);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(40);
        input.setFilters(filters);

        input.setText(defaultMesg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);

        alertDialog.setPositiveButton(R.string.add_search_friend_send_title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String mesg = input.getText().toString();
                        sendConfirmMessage(friendId, mesg);
                    }
                });

        alertDialog.setNegativeButton(R.string.add_search_friend_cancel_title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Canceled.
                    }
                });
        alertDialog.show();
    }

    /**
     * Sends a friend bean from the current user to friendId with status 2 and the typed text, or
     * defaultMesg if the field is empty. The progress dialog shows and the message button is
     * disabled until a callback runs. On success it posts a local refresh event, returns result
     * code 1003 and closes; on error it toasts the message and stays open.
     */
    private void sendConfirmMessage(final long friendId, String mesg) {
        showHideProcessIndicator(true);
        mSendMessageBtn.setEnabled(false);

        ActFriendBean newFriend = new ActFriendBean();
        newFriend.setNickName(gFriendNickName);
        newFriend.setUserId(gCurrUserId);
        newFriend.setFriendId(friendId);
        newFriend.setStatus((byte) 2);

        if (TextUtils.isEmpty(mesg)) {
            newFriend.setDesc(defaultMesg);
        } else {
            newFriend.setDesc(mesg);
        }

        mUserMgr.addFriend(newFriend, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                showHideProcessIndicator(false);
                mSendMessageBtn.setEnabled(true);
                MsgUtil.showToast(PersonalDetailActivity.this, getString(R.string.add_search_friend_ok_hint));

                EventBus.getDefault().post(new WEANewGroupFriendEvent(0, WEANewGroupFriendEvent.REFRESH_LOCALLY));
                Intent intent = new Intent();
                setResult(1003, intent);
                finish();
            }

            @Override
            public void onError(VolleyError error) {
                showHideProcessIndicator(false);
                mSendMessageBtn.setEnabled(true);
                MsgUtil.showToast(PersonalDetailActivity.this,
                        getString(R.string.add_search_friend_hint_err0) + error.getMessage());
            }
        });
    }

    /**
     * Accepts the request on the server first. Only after success are both directions written with
     * status 1 through the two calls with true, and mStatus set to 1. The posted event carries
     * gFriendId, so this activity's own subscriber refetches the friend record. On error only a
     * toast is shown.
     */
    public void passedVerification() {
        Log.d(TAG, "passedVerification: friendId:" + gFriendId);
        showHideProcessIndicator(true);
        mUserMgr.acceptAndToBeFriend(gCurrUserId, gFriendId, (byte) 1,
                false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        showHideProcessIndicator(false);
                        Runnable acceptTask = new Runnable() {
                            @Override
                            public void run() {
                                mUserMgr.acceptAndToBeFriend(gCurrUserId, gFriendId, (byte) 1,
                                        true, null);
                                mUserMgr.acceptAndToBeFriend(gFriendId, gCurrUserId, (byte) 1,
                                        true, null);
                                mStatus = 1;

                                EventBus.getDefault().post(new WEANewGroupFriendEvent(0, WEANewGroupFriendEvent.REFRESH_LOCALLY, gFriendId));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MsgUtil.showToast(PersonalDetailActivity.this,
                                                getString(R.string.add_search_friend_accept_hint));
                                        invalidateOptionsMenu();
                                    }
                                });
                            }
                        };
                        android.os.Handler workHandler = mWorkHandler;
                        // post returns false once the looper is quitting, and the handler is null
                        // after onDestroy; a new thread makes sure the local writes still run.
                        if (workHandler == null || !workHandler.post(acceptTask)) {
                            new Thread(acceptTask).start();
                        }

                    }

                    @Override
                    public void onError(VolleyError error) {
                        showHideProcessIndicator(false);
                        MsgUtil.showToast(PersonalDetailActivity.this, "添加好友失败：" + error.getMessage());
                    }
                });
    }

    /**
     * Builds the request with the existing focus entity ID, or 0 when no focus record was loaded,
     * type 1 and the friend ID as a decimal string. A non-null success response reloads the focus
     * list, which reruns updateBtnStatus and flips the label to cancel.
     */
    public void addFocusBtnAction() {
        ActUserFocusBean addedFocus = new ActUserFocusBean();

        if (mFocusBean == null) {
            addedFocus.setEntityId((long)0);
        } else {
            addedFocus.setEntityId(mFocusBean.getEntityId());
        }
        addedFocus.setUserId(gCurrUserId);
        addedFocus.setType((byte)1);
        addedFocus.setFocusingIdList(gFriendId + "");

        showHideProcessIndicator(true);
        mUserMgr.addUserFocusing(addedFocus, false,
                new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        showHideProcessIndicator(false);
                        if (response != null) {
                            getMineUserFocusLocally(true);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        showHideProcessIndicator(false);
                        Log.e(TAG, "onError: addUserFocusing, " + error.getLocalizedMessage());
                    }
                });
    }

    /**
     * Same request shape as addFocusBtnAction, sent as a removal; a reload after success flips the
     * label back.
     */
    public void cancelFocusTABtnAction() {
        ActUserFocusBean removedFocus = new ActUserFocusBean();
        if (mFocusBean == null) {
            removedFocus.setEntityId((long)0);
        } else {
            removedFocus.setEntityId(mFocusBean.getEntityId());
        }
        removedFocus.setUserId(gCurrUserId);
        removedFocus.setType((byte)1);
        removedFocus.setFocusingIdList(gFriendId + "");

        showHideProcessIndicator(true);
        mUserMgr.removeUserFocusing(removedFocus, false,
                new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        showHideProcessIndicator(false);
                        if (response != null) {
                            getMineUserFocusLocally(true);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        showHideProcessIndicator(false);
                        Log.e(TAG, "onError: addUserFocusing, " + error.getLocalizedMessage());
                    }
                });
    }

    /**
     * The new-activity screen receives the user ID as a string inside a Bundle under
     * "CalleeValue".
     */
    public void appointBtnAction() {
        Intent intent = new Intent();
        intent.putExtra("CalleeType", "SingleUserInfo");

        Bundle bundle = new Bundle(1);
        bundle.putString("entityId", gFriendId + "");
        intent.putExtra("CalleeValue", bundle);
        intent.setClass(this, ActNewActivity.class);
        startActivity(intent);
    }

    /**
     * Unlike appointBtnAction, the footprint screen receives the ID string directly under
     * "CalleeValue", not inside a Bundle.
     */
    public void sendFootprintBtAction() {
        Intent intent = new Intent();
        intent.putExtra("CalleeType", "SingleUserInfo");
        intent.putExtra("CalleeValue", gFriendId + "");
        intent.setClass(this, FootprintNewActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper stops queued work, and nulling the handler makes later posts skip or
        // fall back to a new thread.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
        if (mProgress != null) {
            mProgress.cancel();
        }

        mProgress = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Callable from any thread, since the dialog is always touched on the UI thread.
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

    private void modifyRemarkName() {

        Intent intent = new Intent();

        intent.putExtra("UserId", gFriendId);
        intent.putExtra("NickNameId", gFriendNickName);

        // Null values become empty strings before being passed on; refreshView treats an empty
        // remark name the same as a missing one.
        if (gFriendRemarkName == null){
            gFriendRemarkName ="";
        }

        intent.putExtra("RemarkNameId", gFriendRemarkName);

        if (gFriendMobile == null){
            gFriendMobile ="";
        }

        intent.putExtra("MobileId", gFriendMobile);
        intent.setClass(this, ConfigureRemarkInfoActivity.class);

        startActivity(intent);
    }

    private void addToBlackSheet(){


    }

    /**
     * Reacts only to local events for the viewed user, such as the one passedVerification posts.
     * The refetch goes to the work thread because fetchFriendInfo reads the local store and
     * redraws through runOnUiThread.
     */
    @Subscribe
    public void OnWEAUpdateFriendLocalEvent(final WEANewGroupFriendEvent event) {

        if(event != null) {
            Log.d(TAG, "OnWEAUpdateFriendLocalEvent: friendId:" + event.getMessageId());
            if (event.isLocally()) {
                if (event.getMessageId() == gFriendId) {
                    mWorkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            fetchFriendInfo();
                        }
                    });
                }
            }
        }
    }
}
