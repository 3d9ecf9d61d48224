package com.privatro.weact.common.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.privatro.weact.utils.MsgUtil;

/**
 * Base of the screens shown before the main shell (splash, login, registration, update): a plain
 * Activity with one progress dialog.
 */
public class BaseActivity extends Activity {
    protected Context context = this;
    private ProgressDialog mProgressDialog;

    public void showProgressDialog(String message) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        MsgUtil.showProgress(message, mProgressDialog);
    }

    public void closeProgressDialog() {
        MsgUtil.stopProgress(mProgressDialog);
    }
}
