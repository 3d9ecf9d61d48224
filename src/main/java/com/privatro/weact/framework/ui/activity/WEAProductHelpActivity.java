/*
 * Shows a product help screen whose body text comes from a bundled asset. onCreate binds the
 * views, starts a worker HandlerThread and creates a progress dialog. initData shows the dialog,
 * reads the asset on the worker and posts the text back to the UI thread. onDestroy stops the
 * worker and cancels the dialog.
 */
package com.privatro.weact.framework.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.utils.MsgUtil;

import java.io.IOException;
import java.io.InputStream;

public class WEAProductHelpActivity extends BaseActionBarActivity {
    private final static String TAG =  WEAProductHelpActivity.class.getSimpleName();

    private HandlerThread      mWorkThread;
    private Handler            mWorkHandler;
    private ProgressDialog     mProgress = null;

    private TextView mHelpHeadlineTV;
    private TextView mHelpInfoTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_help);

        mHelpHeadlineTV = (TextView)  findViewById(R.id.prod_help_headline);
        mHelpInfoTV    = (TextView)  findViewById(R.id.prod_help_content);

        getSupportActionBar().setTitle(R.string.view_prod_help_title);

        // The thread is started before its looper is taken, since an unstarted HandlerThread has
        // no looper.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        // Must exist before initData, which shows it at once.
        mProgress     = new ProgressDialog(this);
        // init Data
        initData();
    }

    private void initData() {
        MsgUtil.showProgress("加载...", mProgress);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    is = getAssets().open("product_help.txt");

                    // The buffer size comes from available(), and one read() fills it.
                    int size = is.available();
                    // Read the entire asset into a local byte buffer.
                    byte[] buffer = new byte[size];
                    is.read(buffer);

                    // Convert the buffer into a string.
                    final String content = new String(buffer, "UTF-8");

                    // Only the UI thread may change the TextView, so the text is posted back.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHelpInfoTV.setText(content);
                        }
                    });

                } catch (Exception e) {
                    // A missing or unreadable asset only prints the stack trace and leaves the
                    // help text unchanged.
                    e.printStackTrace();

                } finally {
                    if ( is != null )
                        try {
                            is.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    // In finally, so the dialog is stopped on both success and failure.
                    MsgUtil.stopProgress(mProgress);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mWorkThread != null ) {
            // Quitting the looper drops a read that was posted but has not started.
            mWorkThread.quit();
            mWorkHandler = null;
        }

        super.onDestroy();

        if ( mProgress != null )
            mProgress.cancel();
        mProgress = null;
    }

}
