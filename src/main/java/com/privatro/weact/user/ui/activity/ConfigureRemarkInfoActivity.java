/*
 * Lets the user set a remark name for one friend, starting from intent extras and offering the
 * name stored for the friend's mobile number in the phone's contacts. onCreate reads the extras,
 * then builds the views, then the listeners, then loads data; loading reads contacts and asks for
 * READ_CONTACTS first if needed, and a granted result runs the lookup again. Typing updates
 * mNewRemarkName and turns the Done menu item on or off through invalidateOptionsMenu and
 * onPrepareOptionsMenu. Done sends the name through the user manager asynchronously; on success it
 * posts a refresh event and closes, and on error it shows a toast.
 */
package com.privatro.weact.user.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.user.bo.ContactItem;
import com.privatro.weact.user.contacts.ContactsUtils;
import com.privatro.weact.user.event.WEANewGroupFriendEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户设置好友备注名页面
 *
 */
public class ConfigureRemarkInfoActivity extends BaseActionBarActivity {

    private static final String TAG = ConfigureRemarkInfoActivity.class.getSimpleName();

    /**
     * Request code for the contacts permission; onRequestPermissionsResult matches on it.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 103;

    private UserMgrIntf mUserMgr = null;

    private MenuItem mDoneMenuItem;
    private Button mConfigNameBtn;
    private TextView mNameInMobileTv;
    private EditText mRemarkNameEt;

    private long gCurrUserId;   // 当前用户ID

    /**
     * Friend data copied from the intent extras in onCreate; any of these may be null or empty
     * when the extra is missing.
     */
    private String gFriendNickName;
    private String gFriendMobile;
    private String gFriendRemarkName;
    private long gFriendId;

    /**
     * The name that Done will submit. It starts as the saved remark name and is then replaced by
     * valid typed text or by the contact name from the button.
     */
    private String mNewRemarkName;
    /**
     * Contact name found for the friend's mobile. It stays null until a lookup starts, which
     * resets it to empty, and it stays empty when no contact matches.
     */
    private String mNameInAddressBk;
    /**
     * Holds the Done item's enabled state, because the menu item itself is only updated when
     * onPrepareOptionsMenu runs after invalidateOptionsMenu.
     */
    private boolean mbDoneMenuEnabled;
    /**
     * Set only from the intent, when a non-empty remark name was passed in; refreshView uses it to
     * choose the hint.
     */
    private boolean mbRemarkNameSetup;
    /**
     * Lets the contact lookup run once. It is cleared only when permission is already granted, so
     * a later grant can still run the lookup.
     */
    private boolean mbFirstLoad;

    private ProgressDialog mProgress = null;

    // 后台工作线程和线程句柄
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_remarkname);

        getSupportActionBar().setTitle(R.string.config_remark_info_view_title);

        mbDoneMenuEnabled = false;
        mbRemarkNameSetup = false;
        mbFirstLoad = true;

        Intent intent = getIntent();
        if (intent != null) {
            gFriendId = intent.getLongExtra("UserId", 0);
            gFriendNickName = intent.getStringExtra("NickNameId");
            gFriendRemarkName = intent.getStringExtra("RemarkNameId");
            gFriendMobile = intent.getStringExtra("MobileId");

            // A saved remark name changes the hint cases in refreshView.
            if (!TextUtils.isEmpty(gFriendRemarkName)) {
                mbRemarkNameSetup = true;
            }
        }

        if (mUserMgr == null) {
            mUserMgr = new UserMgrImpl();
        }

        // 初始化后台工作线程和句柄
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        mProgress = new ProgressDialog(this);

        // The current user's id is sent with the friend id when the remark name is saved.
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        // Order matters: the later two methods use the views found here. initData's setText also
        // fires the watcher registered by initListener. Example: with no saved remark and nickname
        // "Tom", the field shows "Tom", the watcher stores "Tom" as mNewRemarkName and enables
        // Done.
        initView();
        initListener();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String doneTitle = getResources().getString(R.string.config_remark_info_menu_done);
        // Item id 1 is the id that onOptionsItemSelected and onPrepareOptionsMenu look for.
        mDoneMenuItem = menu.add(0, 1, 0, doneTitle);
        mDoneMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The item starts disabled; onPrepareOptionsMenu then applies the mbDoneMenuEnabled flag.
        mDoneMenuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case 1:
                doneAction();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // findItem(1) depends on onCreateOptionsMenu having added this item.
        final MenuItem item = menu.findItem(1);    // Done
        item.setEnabled(mbDoneMenuEnabled);
        Log.d(TAG, "onPrepareOptionsMenu: mbDone:" + mbDoneMenuEnabled);
        return true;
    }

    private void initView() {
        mRemarkNameEt = (EditText)findViewById(R.id.remark_info_name_et);
        mNameInMobileTv = (TextView)findViewById(R.id.remark_name_in_mobile_tv);
        mConfigNameBtn = (Button)findViewById(R.id.remark_info_config_btn);

        // Input is capped at 16 characters and also passes through the StringUtils filter.
        mRemarkNameEt.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(16),
                new StringUtils.PrintableASCIIAndNumericFilter()
        });
    }

    private void initListener() {
        mRemarkNameEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text is trimmed and must have at least 2 characters. Example: " a " trims to
                // "a", length 1, which disables Done. Too-short text leaves mNewRemarkName at its
                // last valid value.
                String newText = s.toString().trim();

                if (TextUtils.isEmpty(newText) || newText.length() < 2) {
                    // Done Button Disabled
                    if (mbDoneMenuEnabled) {
                        mbDoneMenuEnabled = false;
                        invalidateOptionsMenu();
                    }
                } else {
                    mNewRemarkName = newText;

                    // Done is enabled only when no remark name is saved or the text differs from
                    // it. Retyping the saved name leaves the Done state as it was.
                    if (TextUtils.isEmpty(gFriendRemarkName) || !mNewRemarkName.equals(gFriendRemarkName)) {
                        // Show Config Button
                        showHideConfigBtn(!TextUtils.isEmpty(mNameInAddressBk) ? true : false);
                        // Done Button Enabled
                        if (!mbDoneMenuEnabled) {
                            mbDoneMenuEnabled = true;
                            invalidateOptionsMenu();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mConfigNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refreshView writes the contact name into the field, which fires the watcher;
                // that enables Done if the name differs from the saved remark.
                mNewRemarkName = mNameInAddressBk;
                refreshView();
            }
        });
    }

    private void initData() {
        mNewRemarkName = gFriendRemarkName;

        String inMobileHintStr = getResources().getString(R.string.config_remark_name_mobile_title2);
        mNameInMobileTv.setText(inMobileHintStr);
        // The suggestion button stays hidden until a contact name is found.
        mConfigNameBtn.setVisibility(View.GONE);

        refreshView();

        // 读取通讯录
        readContactInfo();
    }

    private void readContactInfo() {
        // Runs only on first load and only with a mobile number. The name is reset to empty so
        // refreshView shows the "no match" hint until a lookup succeeds.
        if (mbFirstLoad && !TextUtils.isEmpty(gFriendMobile)) {
            mNameInAddressBk = "";

            // 需主动获取读通讯录权限
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                mbFirstLoad = false;
                ContactItem contact = ContactsUtils.getContactFromPhoneBookWithPhone(this, gFriendMobile);
                if (contact != null && !TextUtils.isEmpty(contact.name)) {
                    mNameInAddressBk = contact.name;
                }
                refreshView();
            } else {
                // When a rationale should be shown, the permission request is made only after the
                // user taps the positive button in the explanation dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CONTACTS)) {
                    showMessageOKCancel("温馨提示: 设置备注名，需要读取您的通讯录",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == AlertDialog.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(ConfigureRemarkInfoActivity.this,
                                                new String[] { Manifest.permission.READ_CONTACTS },
                                                REQUEST_CODE_ASK_PERMISSIONS);
                                    }
                                }
                            });
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[] { Manifest.permission.READ_CONTACTS },
                            REQUEST_CODE_ASK_PERMISSIONS);
                }
            }
        }
    }

    /**
     * The negative button has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(ConfigureRemarkInfoActivity.this)
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    private void refreshView() {
        String showText;

        // Falls back to the nickname when no new remark name exists.
        if (!TextUtils.isEmpty(mNewRemarkName)) {
            showText = mNewRemarkName;
        } else {
            showText = gFriendNickName;
        }

        mRemarkNameEt.setText(showText);
        String hintStr = null;

        // Three hint cases: with no contact name, show title2 and hide the button. With a contact
        // name equal to the saved remark, show title3 and hide the button, since there is nothing
        // new to offer. Otherwise show title1 with the contact name and show the button.
        if (TextUtils.isEmpty(mNameInAddressBk)) {
            hintStr = getResources().getString(R.string.config_remark_name_mobile_title2);
            showHideConfigBtn(false);
        } else {
            if (mbRemarkNameSetup) {
                // 已设置过备注名
                if (mNameInAddressBk.equals(gFriendRemarkName)) {
                    String mobileHintFmt = getResources().getString(R.string.config_remark_name_mobile_title3);
                    hintStr = String.format(mobileHintFmt, mNameInAddressBk);
                    // Hide Config Name Button
                    showHideConfigBtn(false);
                } else {
                    String mobileHintFmt = getResources().getString(R.string.config_remark_name_mobile_title1);
                    hintStr = String.format(mobileHintFmt, mNameInAddressBk);
                    // Show Config Name Button
                    showHideConfigBtn(true);
                }
            } else {
                String mobileHintFmt = getResources().getString(R.string.config_remark_name_mobile_title1);
                hintStr = String.format(mobileHintFmt, mNameInAddressBk);

                // Show Config Name Button
                showHideConfigBtn(true);
            }
        }

        mNameInMobileTv.setText(hintStr);
    }

    private void showHideConfigBtn(boolean bShow) {
        // Enabled state and visibility change only on a real transition, so repeated calls with
        // the same flag do nothing.
        int visible = mConfigNameBtn.getVisibility();

        if (bShow && visible != View.VISIBLE) {
            mConfigNameBtn.setEnabled(true);
            mConfigNameBtn.setVisibility(View.VISIBLE);
        }

        if (!bShow && visible == View.VISIBLE) {
            mConfigNameBtn.setEnabled(false);
            mConfigNameBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array returns before grantResults[0] is read.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        Log.d(TAG, "onRequestPermissionsResult: " + grantResults[0]);
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                String permission = permissions[0];
                Log.d(TAG, "onRequestPermissionsResult: permission:" + permission);

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    Log.d(TAG, "onRequestPermissionsResult: granted");
                    // mbFirstLoad is still true because the lookup did not run before the grant,
                    // so this call performs the lookup and refreshes the view.
                    readContactInfo();
                } else {
                    String msg = "温馨提示: 只有授权读取您的通讯录，我们才能显示该手机号在您通讯录中的名称，供您作为TA的备注名使用";
                    MsgUtil.showToast(ConfigureRemarkInfoActivity.this, msg);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void doneAction() {
        // The saved remark name is overwritten before the request, so it keeps the new value even
        // if the request fails, and later text comparisons use it.
        gFriendRemarkName = mNewRemarkName;

        // Guards against submitting when neither a saved remark nor a valid typed name was ever
        // set.
        if (TextUtils.isEmpty(gFriendRemarkName)) {
            MsgUtil.showToast(ConfigureRemarkInfoActivity.this, "温馨提示：备注名不可为空哦");
        } else {
            showHideProcessIndicator(true);

            // 异步调用后台接口，设置好友备注名称
            mUserMgr.modifyFriendRemarkName(gCurrUserId, gFriendId, gFriendRemarkName, false,
                    new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    showHideProcessIndicator(false);
                    // Posts a local-refresh event carrying the friend id, then closes the screen.
                    EventBus.getDefault().post(new WEANewGroupFriendEvent(0, WEANewGroupFriendEvent.REFRESH_LOCALLY, gFriendId));
                    finish();
                }

                @Override
                public void onError(VolleyError error) {
                    showHideProcessIndicator(false);
                    Log.e(TAG, "onError: " + error.getLocalizedMessage());
                    MsgUtil.showToast(ConfigureRemarkInfoActivity.this, "设置好友备注名失败");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Recycle the working thread and handler
        if (mWorkThread != null) {
            // Stops the background looper created in onCreate.
            mWorkThread.quit();
            mWorkHandler = null;
        }

        super.onDestroy();

        // Cancels the progress dialog so it is not left showing after the activity is destroyed.
        if (mProgress != null) {
            mProgress.cancel();
        }
        mProgress = null;
    }

    /* 显示等待对话框 */
    private void showHideProcessIndicator(final boolean bShow) {
        // Posts to the UI thread so the dialog is always changed on the main thread, whichever
        // thread the callback arrives on.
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
}
