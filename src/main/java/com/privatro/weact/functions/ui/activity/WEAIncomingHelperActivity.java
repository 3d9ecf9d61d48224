/*
 * Shows a help screen whose text is read from a bundled asset file on a background thread.
 * onCreate builds the views and starts a dedicated HandlerThread. initData then shows a progress
 * dialog and posts the file read to that thread, hands the decoded text back to the UI thread, and
 * stops the dialog whether or not the read succeeded. onDestroy quits the thread and cancels the
 * dialog, and doClick closes the screen.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.common.view.TopMiddleActionBar;
import com.privatro.weact.utils.MsgUtil;

import java.io.IOException;
import java.io.InputStream;

public class WEAIncomingHelperActivity extends AppCompatActivity {
    private static final String TAG = WEAIncomingHelperActivity.class.getSimpleName();
    private TopMiddleActionBar mTopActionBar;
    private TextView mHelpInfoTV;
    private ProgressDialog mProgress = null;

    private HandlerThread mWorkThread;
    private Handler mWorkHandler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_help);

        mHelpInfoTV = (TextView) findViewById(R.id.incoming_help_content);

        // The thread is started before its looper is requested, because getLooper only yields a
        // looper for a started thread.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        // The dialog must exist before initData runs, since initData shows it straight away.
        mProgress = new ProgressDialog(this);
        initActionBar();

        initData();
    }

    private void initData() {
        MsgUtil.showProgress("加载...", mProgress);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    is = getAssets().open("incoming_help.txt");

                    // The buffer is sized from available(), and a single read call fills it.
                    byte[] buf = new byte[is.available()];
                    is.read(buf);

                    final String content = new String(buf, "UTF-8");

                    // Views may only be changed on the UI thread, so setText is posted back there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mHelpInfoTV.setText(content);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    // Stopping the dialog in finally also clears it when the asset is missing or
                    // fails to decode.
                    MsgUtil.stopProgress(mProgress);
                }
            }
        });
    }

    public void initActionBar(){
        mTopActionBar = (TopMiddleActionBar) findViewById(R.id.top_actionbar);
        mTopActionBar.setTitle(getString(R.string.view_incoming_help_title));
        mTopActionBar.getBtn_right().setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        if(mWorkThread != null) {
            // Quitting the looper drops any read still queued on the worker thread.
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();

        if (mProgress != null) {
            mProgress.cancel();
        }

        mProgress = null;
    }


    public void doClick(View view) {
        int id = view.getId();
        // Only the home button is handled, and clicks from any other view do nothing.
        switch (id) {
            case R.id.top_home_btn:
                WEAIncomingHelperActivity.this.finish();
                break;
        }
    }

}
