/*
 * Shows the current user's profile (portrait, nickname, id, QR code, gender, address, signature)
 * and lets the user edit and save it. onCreate loads the user record, fills the views and wires
 * listeners. Each text edit or gender change calls refreshOptionsMenu, which runs
 * checkEntityValues in compare-only mode to enable or disable the save item. Tapping save runs the
 * same check in update mode, which copies the edits into mUserBean, and then saveNewUserInfo sends
 * that bean. Portrait changes arrive as an EventBus event that sets bPVTraitChanged, which
 * onResume reads to reload the portrait.
 */
package com.privatro.weact.user.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.othershelper.CircleNetworkImageView;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.event.WEAUserUpdatedEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.user.qrcode.encoding.QrCodeImgHelper;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/***
 * 个人信息管理主界面：
 *
 */
public class PersonalInfoMgmtActivity extends BaseActionBarActivity implements Handler.Callback {
    private static final String TAG = PersonalInfoMgmtActivity.class.getSimpleName();

    /**
     * Record loaded in assignInitialData. checkEntityValues compares the edits against it and, in
     * update mode, writes them into it, and this object is what modifyUserInfo sends.
     * checkEntityValues and the save callback read it without a null check, so it must be set
     * before any check or save runs.
     */
    private ActUserBean mUserBean;

    /**
     * Read once in onCreate and used for the record lookup, the portrait URL and the portrait file
     * name.
     */
    private long gCurrUserId;

    /**
     * Set by OnWEAUserUpdatedEvent and cleared in onResume after the portrait is reloaded.
     */
    private boolean bPVTraitChanged;         // 用户的头像是否有更新
    /**
     * Result of the last checkEntityValues run, and the only flag that decides whether the save
     * item is enabled.
     */
    private boolean bAttributesValChanged;
    /**
     * Set to true only in onError, and nothing shown sets it back to false. Once set,
     * checkEntityValues reports a change even when every field matches mUserBean, because the
     * failed edits were already copied into the bean.
     */
    private boolean bPendingSave;

    /**
     * Null until onCreateOptionsMenu runs, and refreshOptionsMenu does nothing while it is null.
     */
    private MenuItem saveMenuItem;

    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    private ActivityMgrIntf mActMgr;

    // UI:
    private ImageView mQrCodeImg;
    /**
     * Looked up in the popup's content view when the popup is first built, so it stays bound to
     * that first view.
     */
    private ImageView mQrCodeBigShowImgView;

    /**
     * Built on the first QR code tap and reused on later taps.
     */
    private PopupWindow mPopWindow;

    private TextView mUserIdTV;
    private EditText mNickNameET;
    private EditText mAreaInfoEt;
    private EditText mSignInfoEt;

    private RadioGroup mGenderRdGrp;
    private CircleNetworkImageView mPersonalImg;

    private RelativeLayout mPwdModifyRlyt;
    private RelativeLayout mBindMPRlyt;
    private RelativeLayout mBindWithDrawRlyt;

    /**
     * Both taken from the WEAVolleyHelper singleton. refreshPvImageView returns early if either
     * one is null.
     */
    private RequestQueue mVolleyQueue;
    private SimpleImageLoader mImageLoader;

    private UserMgrIntf userMgr = null;

    private ProgressDialog mProgress = null;

    /**
     * Built with this activity as its callback, so its messages reach handleMessage.
     */
    private Handler mHandler;

    /**
     * Snapshots of the three text fields, refreshed on each checkEntityValues call.
     */
    private String mNewNickName;
    private String mNewAddress;
    private String mNewSignInfo;
    /**
     * 1 male, 2 female, 3 private. The radio listener sets it at once, and checkEntityValues
     * compares it with the stored gender.
     */
    private byte mGender;

    /**
     * Computed once in assignInitialData. refreshPvImageView reuses the same URL after a portrait
     * change.
     */
    private String  mPvImageUrl;

    @Override
    public boolean handleMessage(Message msg) {

        Object obj = msg.obj;
        switch(msg.what) {

            case 256: {
                if (obj != null) {
                    String fileName = obj.toString();
                    Log.d(TAG, "handleMessage: pv trait is saved, name:" + fileName);
                }
                break;
            }
            default:
                break;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters. The managers and the handler exist before any listener can fire,
        // initView finds the views before initListener attaches to them, and assignInitialData
        // runs last because it sets view contents.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info_mgmt);

        getSupportActionBar().setTitle(R.string.personal_info_mgmt_actionbar_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (userMgr == null) {
            userMgr = new UserMgrImpl();
        }
        if (mActMgr == null) {
            mActMgr = new ActivityMgrImpl();
        }

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mProgress = new ProgressDialog(this);
        if (mHandler == null) {
            mHandler = new Handler(this);
        }

        // A new screen starts with no pending portrait or field change.
        bPVTraitChanged = false;
        bAttributesValChanged = false;

        // Needed for OnWEAUserUpdatedEvent to receive events. It is paired with the unregister
        // call in onDestroy.
        EventBus.getDefault().register(this);

        initNetworkQueue();
        initView();
        initListener();

        // The setText and check calls made here fire the watcher and the radio listener. These
        // reach refreshOptionsMenu, which does nothing while saveMenuItem is still null.
        assignInitialData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the id that onOptionsItemSelected matches as save. The item starts disabled
        // until an edit enables it.
        saveMenuItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.personal_info_mgmt_menu_title);
        saveMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        saveMenuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            Log.d(TAG, "onOptionsItemSelected: save");
            // Disabled at once so a second tap cannot send a second save. A failed save enables it
            // again.
            item.setEnabled(false);
            // Update mode copies each changed field into mUserBean and recomputes
            // bAttributesValChanged before the decision below.
            checkEntityValues(true);

            // If the nickname is empty, bAttributesValChanged stays false and a toast is shown.
            // Nothing is sent in that case, and the item stays disabled until the next edit
            // rechecks.
            if (bAttributesValChanged || bPVTraitChanged) {
                // Type 5 is passed to modifyUserInfo, and on success it makes the screen close.
                saveNewUserInfo(5);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void initNetworkQueue() {
        // Both are fetched again if either is missing.
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    private void initView() {
        mPersonalImg = (CircleNetworkImageView)findViewById(R.id.personal_portrait_imgv);

        mNickNameET = (EditText)findViewById(R.id.personal_user_nick_name_et);
        mUserIdTV = (TextView)findViewById(R.id.personal_user_id_tv);
        mQrCodeImg = (ImageView)findViewById(R.id.personal_qrcode_imgv);
        mAreaInfoEt = (EditText) findViewById(R.id.personal_address_et);
        mSignInfoEt = (EditText) findViewById(R.id.personal_signinfo_et);

        mGenderRdGrp = (RadioGroup)findViewById(R.id.personal_gender_radiogrp);

        // Nickname is capped at 16 characters and the address at 20, both also passing the
        // StringUtils printable filter. The signature has only a 30-character limit.
        mNickNameET.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(16),
                new StringUtils.PrintableASCIIAndNumericFilter()
        });
        mAreaInfoEt.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(20),
                new StringUtils.PrintableASCIIAndNumericFilter()
        });
        mSignInfoEt.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(30)
        });

        mPwdModifyRlyt = (RelativeLayout)findViewById(R.id.personal_pwd_modify_row);
        mBindMPRlyt = (RelativeLayout)findViewById(R.id.personal_bind_mobile_row);
        mBindWithDrawRlyt = (RelativeLayout)findViewById(R.id.personal_bind_withdraw_row);
    }

    private void initListener() {

        mPersonalImg.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                // Opens the portrait browser for the current user. A resulting REFRESH_PV_IMAGE
                // event marks the portrait as changed.
                WEAUserHelper.getInstance().userPvImageBrower(PersonalInfoMgmtActivity.this,
                    gCurrUserId, true);
            }
        });
        mQrCodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQrCodeImageView();
            }
        });

        if (mGenderRdGrp != null) {
            // Unknown ids fall back to 3. For example, with stored gender 1, picking female sets
            // mGender to 2, the recheck finds 2 != 1, and save is enabled.
            mGenderRdGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch(checkedId){
                        case R.id.male_radio_btn: {
                            mGender = 1;
                            break;
                        }

                        case R.id.female_radio_btn: {
                            mGender = 2;
                            break;
                        }

                        case R.id.private_radio_btn: {
                            mGender = 3;
                            break;
                        }

                        default: {
                            mGender = 3;
                            break;
                        }
                    }

                    Log.d(TAG, "onCheckedChanged: checkedId:" + checkedId + " gender:" + mGender);
                    refreshOptionsMenu(true);
                }
            });
        }
        // One shared watcher serves all three fields, so any edit triggers the same recheck.
        mNickNameET.addTextChangedListener(myTextWatcher);
        mAreaInfoEt.addTextChangedListener(myTextWatcher);
        mSignInfoEt.addTextChangedListener(myTextWatcher);

        // Each of these rows starts its activity without waiting for a result. Nothing here
        // reloads the record afterwards.
        mPwdModifyRlyt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(PersonalInfoMgmtActivity.this, ModifyPwdActivity.class);
                startActivity(intent);
            }
        });

        mBindMPRlyt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(PersonalInfoMgmtActivity.this, BindMobileActivity.class);
                startActivity(intent);
            }
        });

        mBindWithDrawRlyt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.setClass(PersonalInfoMgmtActivity.this, BindWithDrawActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * If findByUserId returns null, the fields stay empty and mUserBean stays null.
     */
    private void assignInitialData() {

        if (userMgr == null) {
            userMgr = new UserMgrImpl();
        }

        mUserBean = userMgr.findByUserId("" + gCurrUserId, true, null);
        if (mUserBean != null) {

            boolean bHasHeadPic = false;
            if (!TextUtils.isEmpty(mUserBean.getMyLogo())) {
                bHasHeadPic = true;
            }

            mNickNameET.setText(mUserBean.getNickName());
            mUserIdTV.setText("" + mUserBean.getEntityId());

            QrCodeImgHelper.getInstance().setQrCodeImage(mQrCodeImg);

            // A missing stored gender is shown as private (3). checkEntityValues still counts it
            // as a change, because it compares against the null stored value.
            if (mUserBean.getGender() == null) {
                mGender = 3;
            } else {
                mGender = mUserBean.getGender();
            }

            int checkedId = R.id.private_radio_btn;
            if (mGender == 1) {
                checkedId = R.id.male_radio_btn;
            } else if (mGender == 2) {
                checkedId = R.id.female_radio_btn;
            }
            // check() fires the gender listener, which sets mGender again from the chosen id and
            // calls refreshOptionsMenu.
            mGenderRdGrp.check(checkedId);

            mPvImageUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(gCurrUserId,true);
            if (mImageLoader == null) {
                mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
            }

            // 设置图像
            if (bHasHeadPic) {
                // The request is made only when the record has a logo. The listener shows
                // act_pt_default_pic_03 while loading and act_pt_default_pic_01 on error.
                mImageLoader.get(mPvImageUrl, ImageLoader.getImageListener(mPersonalImg,
                        R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
            }

            mAreaInfoEt.setText(mUserBean.getAddress());
            mSignInfoEt.setText(mUserBean.getSignInfo());
        }
    }

    /**
     * Called from onResume after a portrait event. The URL is unchanged after a new portrait is
     * saved, so the cached entry must be dropped first, or the old bitmap would be shown again.
     */
    public void refreshPvImageView() {

        if (mVolleyQueue == null || mImageLoader == null) {
            // do nothing.
            return;
        }

        Log.d(TAG, "refreshPvImageView: url:" + mPvImageUrl);

        // 1. invalidate the pointed cached image.
        mImageLoader.invalidate(mPvImageUrl, mPersonalImg);

        // 2. show the image.,without any default image.
        mPersonalImg.setImageUrl(mPvImageUrl, mImageLoader);
    }

    /**
     * A content view is inflated and given a dismiss listener on every call, but the popup keeps
     * the view from its first call.
     */
    private void showQrCodeImageView() {

        View contentView = LayoutInflater.from(PersonalInfoMgmtActivity.this).inflate(R.layout.qrcode_image_show, null);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mPopWindow != null) {
                    mPopWindow.dismiss();
                }
            }
        });

        if(mPopWindow == null) {
            Log.d(TAG, "showQrCodeImageView: create popupwindow");
            // Focusable and outside-touchable, with a tap on the content itself also dismissing it
            // through the listener above.
            mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopWindow.setOutsideTouchable(true);
            mQrCodeBigShowImgView = (ImageView)contentView.findViewById(R.id.qrcode_image_view);
        }
        // Shown centred over the whole window, and the QR image is set into the popup's view after
        // it is shown.
        mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        QrCodeImgHelper.getInstance().setQrCodeImage(mQrCodeBigShowImgView);
    }

    private TextWatcher myTextWatcher = new TextWatcher(){

        public void beforeTextChanged(CharSequence s, int start, int count, int after){
        }

        public void onTextChanged(CharSequence s, int start, int before, int count){
        }

        // The Editable's identity only picks the log label. Every field edit leads to the same
        // recheck.
        public void afterTextChanged(Editable s){
            if (mNickNameET.getEditableText() == s) {
                Log.d(TAG, "beforeTextChanged: nickName:" + s.toString());
            } else if (mAreaInfoEt.getEditableText() == s) {
                Log.d(TAG, "beforeTextChanged: address:" + s.toString());
            } else if (mSignInfoEt.getEditableText() == s) {
                Log.d(TAG, "beforeTextChanged: signInfo:" + s.toString());
            }

            refreshOptionsMenu(true);
        }
    };

    /**
     * All shown callers pass true. With false, it would only reapply the last computed flag.
     */
    private void refreshOptionsMenu(boolean checkInputs) {

        if (saveMenuItem != null) {
            if (checkInputs) {
                checkEntityValues(false);
            }

            // A portrait change alone never enables the item, because only bAttributesValChanged
            // is used here.
            saveMenuItem.setEnabled(bAttributesValChanged);
        }
    }

    /**
     * With bUpdate false it only compares. With true it also writes each changed value into
     * mUserBean, and the result always lands in bAttributesValChanged.
     */
    private void checkEntityValues(boolean bUpdate) {

        // After a failed save mUserBean already holds the edits, so they still count as changes.
        boolean bValueChanged = bPendingSave;

        // Reset first, and the empty-nickname branch below never assigns it again. An empty
        // nickname therefore always yields false, even with a pending save, and a toast appears on
        // each such check.
        bAttributesValChanged = false;

        mNewNickName = mNickNameET.getText().toString();
        mNewAddress = mAreaInfoEt.getText().toString();
        mNewSignInfo = mSignInfoEt.getText().toString();

        // 检查头像是否有更新：
        if (bPVTraitChanged && TextUtils.isEmpty(mUserBean.getMyLogo())) {
            mUserBean.setMyLogo(WEAUserHelper.getInstance().genUserPortraitImgName(gCurrUserId,false));
            bValueChanged = true;
        }

        String oldNickName = mUserBean.getNickName();
        if (TextUtils.isEmpty(mNewNickName)){
            MsgUtil.showToast(this, "昵称不可为空哦");
        } else {
            // A null stored nickname counts as a change against any non-empty input.
            if (oldNickName == null || !mNewNickName.equals(oldNickName)) {
                bValueChanged = true;

                if (bUpdate) {
                    mUserBean.setNickName(mNewNickName);
                }
            }

            Byte oldGender = mUserBean.getGender();
            // A null stored gender always counts as a change. For example, stored null with
            // mGender 3 is reported as changed.
            if (oldGender == null) {
                bValueChanged = true;
                if (bUpdate) {
                    mUserBean.setGender(mGender);
                }
            } else if (oldGender.byteValue() != mGender) {
                bValueChanged = true;
                if (bUpdate) {
                    mUserBean.setGender(mGender);
                }
            }

            String oldAddress = mUserBean.getAddress();
            // TextUtils.isEmpty treats null and "" alike, so a null stored address with an empty
            // field is no change. A stored "abc" with an empty field is a change and stores "".
            if (TextUtils.isEmpty(mNewAddress) && TextUtils.isEmpty(oldAddress)) {
                // 新旧值都为空，没有变化
            } else {
                if (TextUtils.isEmpty(mNewAddress)) {
                    bValueChanged = true;
                    if (bUpdate) {
                        mUserBean.setAddress(mNewAddress);
                    }
                } else if (TextUtils.isEmpty(oldAddress)) {  // 以前为空值
                    bValueChanged = true;
                    if (bUpdate) {
                        mUserBean.setAddress(mNewAddress);
                    }
                } else if (!mNewAddress.equals(oldAddress)) {
                    bValueChanged = true;
                    if (bUpdate) {
                        mUserBean.setAddress(mNewAddress);
                    }
                }
            }

            String oldSignInfo = mUserBean.getSignInfo();
            // Follows the same rules as the address: both empty means unchanged, and otherwise any
            // difference, including clearing the field, is a change.
            if (TextUtils.isEmpty(mNewSignInfo) && TextUtils.isEmpty(oldSignInfo)) {
                // 新旧值都为空，没有变化
            } else {
                if (TextUtils.isEmpty(mNewSignInfo)) {    // 新值为空
                    bValueChanged = true;
                    if (bUpdate) {
                        mUserBean.setSignInfo(mNewSignInfo);
                    }
                } else if (TextUtils.isEmpty(oldSignInfo)) {  // 以前为空值
                    bValueChanged = true;
                    if (bUpdate) {
                        mUserBean.setSignInfo(mNewSignInfo);
                    }
                } else if (!mNewSignInfo.equals(oldSignInfo)) {
                    bValueChanged = true;
                    if (bUpdate) {
                        mUserBean.setSignInfo(mNewSignInfo);
                    }
                }
            }

            // Reached only when the nickname is non-empty.
            bAttributesValChanged = bValueChanged;
        }
    }

    private void saveNewUserInfo(int type) {

        Log.d(TAG, "saveNewUserInfo: type:" + type);

        // The dialog is stopped in both callbacks.
        MsgUtil.showProgress("", mProgress);

        if (userMgr == null) {
            Log.e(TAG, "saveNewUserInfo: userMgr should not be null!");
        } else {
            userMgr.modifyUserInfo(mUserBean, type, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {

                    Log.d(TAG, "onFinish: successfully");
                    MsgUtil.stopProgress(mProgress);

                    // 如果修改了昵称，那么需要更新WEAContext中的值:
                    String oldNickName = WEAContext.getInstance().getCurrNickName();
                    if (!(mUserBean.getNickName()).equals(oldNickName)) {
                        WEAContext.getInstance().write("NickNameId", mUserBean.getNickName());
                    }

                    // 发送用户信息更新通知，用来UI刷新
                    EventBus.getDefault().post(new WEAUserUpdatedEvent(0L, WEAUserUpdatedEvent.REFRESH_LOCALLY));

                    // Only a save from the menu (type 5) closes the screen. Other types would keep
                    // it open.
                    if (type == 5) {
                        // 点击了保存按钮后退出此活动：
                        PersonalInfoMgmtActivity.this.finish();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    MsgUtil.stopProgress(mProgress);
                    // On failure mUserBean keeps the edited values and the screen stays open; they
                    // stay pending so the save can be tried again.
                    bPendingSave = true;
                    // The recheck starts from bPendingSave = true, so save is enabled again even
                    // though mUserBean already matches the fields, unless the nickname is empty.
                    refreshOptionsMenu(true);
                    MsgUtil.showToastLong(PersonalInfoMgmtActivity.this, "系统异常，更新用户信息失败! " +error.getMessage());
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the portrait once per flagged change and then clears the flag. After this, a
        // save check no longer counts that portrait change.
        if (bPVTraitChanged) {
            refreshPvImageView();
            bPVTraitChanged = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onCreate, so the destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this);

        if (mProgress != null) {
            MsgUtil.stopProgress(mProgress);
        }

        mProgress = null;
        userMgr = null;
        mActMgr = null;

        mPersonalImg = null;
        mQrCodeBigShowImgView = null;
        mQrCodeImg = null;
    }

    @Subscribe
    public void OnWEAUserUpdatedEvent(WEAUserUpdatedEvent event) {

        if (event != null) {
            Log.d(TAG, "OnWEAUserUpdatedEvent: type:" + event.getType());

            if(event.getType() == WEAUserUpdatedEvent.REFRESH_PV_IMAGE) {
                // 头像已更新
                bPVTraitChanged = true;
            }
        }
    }

}
