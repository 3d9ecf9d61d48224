/*
 * Shows and edits three privacy flags for the signed-in user: searchable by mobile, searchable by
 * user id, and allowed from contacts. Each switch writes its flag to a WEAContext preference at
 * once, then all three flags are packed into one bit mask and sent with the user record through
 * the user manager. The record is fetched on a worker thread after start. Switch changes made
 * before it arrives set a pending flag, which the UI thread acts on when the record is handed
 * over.
 */
package com.privatro.weact.user.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.MsgUtil;

public class MyPrivacySettingActivity extends BaseActionBarActivity {
    /**
     * Log entries from this class use ModifyPwdActivity's simple name as their tag.
     */
    private final static String TAG = ModifyPwdActivity.class.getSimpleName();

    private CheckBox    mMobileCheckBox;
    private CheckBox    mContactsCheckBox;
    private CheckBox    mUserIdCheckBox;

    private HandlerThread   mWorkThread;
    private Handler         mWorkHandler;

    private UserMgrIntf     mUserMgr;
    /**
     * Null until the worker-thread lookup completes; savePrivacyVal sends only when it is set.
     */
    private ActUserBean     mUserItem;

    private boolean         mbFoundByMobile = false;
    private boolean         mbFoundByWZDId = false;
    private boolean         mbAllowedFromContacts = false;
    /**
     * Set when a switch changes before mUserItem arrives, and cleared when the deferred save runs.
     */
    private boolean         mbPendingSave = false;
    private ProgressDialog  mProgress = null;

    private long            gCurrUserId;
    private String          mMobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        getSupportActionBar().setTitle(R.string.view_privacy_setting_title);

        if (mUserMgr == null) {
            mUserMgr = new UserMgrImpl();
        }

        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mProgress = new ProgressDialog(this);

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mMobile = WEAContext.getInstance().getCurrUserMobile();

        initView();

        initListener();

        // initData runs after initListener, so restoring a stored value with setChecked fires the
        // listener whenever the box state changes. That rewrites the same preference and requests
        // a save.
        initData();
    }

    private void initView() {
        mContactsCheckBox = (CheckBox) findViewById(R.id.privacy_setting_contacts_check);
        mMobileCheckBox = (CheckBox) findViewById(R.id.privacy_setting_mobile_check);
        mUserIdCheckBox = (CheckBox) findViewById(R.id.privacy_setting_userid_check);
    }

    private void initData() {
        mbFoundByMobile = WEAContext.getInstance().readBoolean("SEARCHED_BY_MOBILE");
        mMobileCheckBox.setChecked(mbFoundByMobile);

        mbFoundByWZDId = WEAContext.getInstance().readBoolean("SEARCHED_BY_USERID");
        mUserIdCheckBox.setChecked(mbFoundByWZDId);

        mbAllowedFromContacts = WEAContext.getInstance().readBoolean("ALLOW_FROM_MP_CONTACTS");
        mContactsCheckBox.setChecked(mbAllowedFromContacts);
        // Those restore-triggered saves only set mbPendingSave, because mUserItem is still null.
        // Clearing the flag here keeps the restored values from being sent back to the server.
        mbPendingSave = false;

        // The user record loads on the worker thread. Toggle changes made before it arrives are
        // sent once it is handed to the UI thread.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs synchronously on the worker thread, with the id passed as a decimal string
                // (1024 becomes "1024").
                final ActUserBean userItem = mUserMgr.findByUserId("" + gCurrUserId, true, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy nulls mWorkHandler, so a lookup that finishes after
                        // destruction is dropped here instead of touching the activity.
                        if      (mWorkHandler == null) {
                            return;
                        }
                        mUserItem = userItem;
                        if      (mbPendingSave) {
                            mbPendingSave = false;
                            savePrivacyVal();
                        }
                    }
                });
            }
        });
    }

    private void initListener() {
        mContactsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                Log.d(TAG, "onCheckedChanged: ischecked:" + ischecked);
                mbAllowedFromContacts = ischecked;
                // The local preference changes immediately, whether or not the server save later
                // succeeds.
                if      (ischecked) {
                    WEAContext.getInstance().write("ALLOW_FROM_MP_CONTACTS", true);
                } else {
                    WEAContext.getInstance().write("ALLOW_FROM_MP_CONTACTS", false);
                }
                savePrivacyVal();
            }
        });

        mMobileCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                Log.d(TAG, "onCheckedChanged: ischecked:" + ischecked);
                mbFoundByMobile = ischecked;
                if      (ischecked) {
                    WEAContext.getInstance().write("SEARCHED_BY_MOBILE", true);
                } else {
                    WEAContext.getInstance().write("SEARCHED_BY_MOBILE", false);
                }
                savePrivacyVal();
            }
        });

        mUserIdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                Log.d(TAG, "onCheckedChanged: ischecked:" + ischecked);
                mbFoundByWZDId = ischecked;
                if      (ischecked) {
                    WEAContext.getInstance().write("SEARCHED_BY_USERID", true);
                } else {
                    WEAContext.getInstance().write("SEARCHED_BY_USERID", false);
                }
                savePrivacyVal();
            }
        });
    }

    private void savePrivacyVal() {
        // The mask is rebuilt from all three fields on every call: mobile 0x01, user id 0x02,
        // contacts 0x04. Mobile plus contacts gives 0x05 = 5, all three give 7, and none gives 0.
        int     val = 0;
        if      (mbFoundByMobile) {
            val |= 0x01;
        }
        if      (mbFoundByWZDId) {
            val |= 0x02;
        }
        if      (mbAllowedFromContacts) {
            val |= 0x04;
        }

        if      (mUserItem != null) {
            // The mask is set on the bean that mUserItem holds, so it stays there even if the
            // request fails and is sent again with the next change.
            mUserItem.setPrivacyVal(val);
            showHideProcessIndicator(true);
            // The whole record goes to modifyUserInfo. Success only hides the indicator, while an
            // error shows its localized message on the UI thread.
            mUserMgr.modifyUserInfo(mUserItem, 6, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    showHideProcessIndicator(false);
                }

                @Override
                public void onError(final VolleyError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showHideProcessIndicator(false);
                            MsgUtil.showToast(MyPrivacySettingActivity.this, error.getLocalizedMessage());
                        }
                    });
                }
            });
        } else {
            // Without a loaded user record, nothing is sent yet; the change is sent once it loads.
            mbPendingSave = true;
        }
    }

    private void showHideProcessIndicator(final boolean bShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if          (bShow) {MsgUtil.showProgress("", mProgress);}
                else        {MsgUtil.stopProgress(mProgress);}
            }
        });
    }

    @Override
    public void onDestroy() {
        if          (mWorkThread != null) {
            mWorkThread.quit();
            // Nulling the handler is the signal the pending lookup checks before touching the
            // activity.
            mWorkHandler = null;
        }
        super.onDestroy();
        if          (mProgress != null) {mProgress.cancel();}
        mProgress = null;
        mUserItem = null;
    }
}
