/*
 * Shows the app's version and an about text, and offers a download page. onCreate reads the
 * current and newest version names from the launching intent, binds the views and starts a worker
 * HandlerThread and a progress dialog. initData then fills the version label, shows or collapses
 * the new-version notice, and posts the asset read to the worker, which hands the text back to the
 * UI thread. A long press on the QR code image opens a web page, and onDestroy stops the worker
 * and cancels the dialog.
 */
package com.privatro.weact.framework.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privatro.weact.framework.utils.AppUpdateHelper;
import com.privatro.weact.R;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.utils.MsgUtil;

import java.io.IOException;
import java.io.InputStream;

public class WEAAboutUS  extends BaseActionBarActivity {
    private final static String TAG =  WEAAboutUS.class.getSimpleName();

    /**
     * Background thread whose looper runs the asset read, so file I/O stays off the UI thread.
     */
    private HandlerThread      mWorkThread;
    private Handler            mWorkHandler;
    private ProgressDialog     mProgress = null;

    /**
     * Both version names come from intent extras and stay null when the intent or the extra is
     * absent.
     */
    private String             mCurrAppVersion;
    private String             mLastAppVersion;

    /**
     * Pixel height given back to the notice when it is shown; taken from the version label's line
     * height.
     */
    private int                mNewVerHeight;
    private TextView           mVersionTV;
    private TextView           mNewVersionTV;
    private TextView           mAboutInfoTV;
    private ImageView          mDownloadQRCodeImgv;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        Intent aIt = getIntent();
        if ( aIt != null ) {
            mCurrAppVersion = aIt.getStringExtra("version_code");
            mLastAppVersion = aIt.getStringExtra("newAppVersion");
        }

        mVersionTV      = (TextView)  findViewById(R.id.about_version_tv);
        mNewVersionTV   = (TextView)  findViewById(R.id.about_new_version_tv);
        mAboutInfoTV    = (TextView)  findViewById(R.id.about_info_tv);
        mDownloadQRCodeImgv = (ImageView) findViewById(R.id.download_qrcode_imgv);

        getSupportActionBar().setTitle(R.string.view_about_us_title);

        // start() must come before getLooper(), since a HandlerThread that is not running yet has
        // no looper to hand out.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        // Created before initData because loadAboutInfo shows this dialog right away.
        mProgress     = new ProgressDialog(this);
        // init Data
        initData();

        mNewVersionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              
            }
        });

        mDownloadQRCodeImgv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no further handling follows it.
                launchLocalWebEngine();
                return true;
            }
        });

    }

    private void launchLocalWebEngine() {
        Intent webIntent = new Intent();
        webIntent.setAction(Intent.ACTION_VIEW);

        // ACTION_VIEW with an http URI lets the system choose a browser to open the page.
        Uri content_url = Uri.parse("http://www.app-download.example/dpage.html");
        webIntent.setData(content_url);
        this.startActivity(webIntent);
    }

    private void initData() {
        updateVersionLbl(mCurrAppVersion);
        // Read after the label text is set and kept for the visible case below.
        mNewVerHeight = mVersionTV.getLineHeight();
        // Versions compare part by part, numeric parts by value. For example, "2.1" against
        // "2.0" shows the notice, while an equal, older or missing version hides it.
        if ( ! TextUtils.isEmpty(mLastAppVersion)
                && ! TextUtils.isEmpty(mCurrAppVersion)
                 && AppUpdateHelper.compareVersionNames(mLastAppVersion, mCurrAppVersion) > 0) {
            String strFmt = getResources().getString(R.string.view_about_us_new_ver_info);
            // The resource string takes one %s, filled with the newest version name, e.g. "2.1".
            String showNewVer = String.format(strFmt, mLastAppVersion);
            mNewVersionTV.setText(showNewVer);
            mNewVersionTV.setVisibility(View.VISIBLE);
            mNewVersionTV.setHeight(mNewVerHeight);
        } else {
            mNewVersionTV.setVisibility(View.INVISIBLE);
            // INVISIBLE still takes up layout space, so the height is cut to 2 pixels to close
            // most of the gap.
            mNewVersionTV.setHeight(2);
        }

        loadAboutInfo();
    }

    private void updateVersionLbl(String versionNo) {
        // "1.3.0" shows as "V1.3.0"; a null version formats as "Vnull".
        mVersionTV.setText(String.format("V%s", versionNo));
    }

    private void loadAboutInfo() {
        MsgUtil.showProgress("加载...", mProgress);
        // The read runs on the worker thread; only the final setText is posted back to the UI
        // thread.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    is = getAssets().open("about_us.txt");

                    // The buffer is sized from available() and filled by a single read() call.
                    int size = is.available();
                    // Read the entire asset into a local byte buffer.
                    byte[] buffer = new byte[size];
                    is.read(buffer);

                    // Convert the buffer into a string.
                    final String content = new String(buffer, "UTF-8");

                    // Views may only be touched on the UI thread, so the decoded text is posted
                    // back.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAboutInfoTV.setText(content);
                        }
                    });

                } catch (Exception e) {
                    // On any failure, such as a missing asset, the about text is left as it was
                    // and the finally block still runs.
                    e.printStackTrace();

                } finally {
                    if ( is != null )
                        try {
                            is.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    // Sits in finally, so the dialog is stopped whether or not the read succeeded.
                    MsgUtil.stopProgress(mProgress);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mWorkThread != null ) {
            // quit() ends the looper, so a read that has not started yet never runs.
            mWorkThread.quit();
            mWorkHandler = null;
        }

        super.onDestroy();

        if ( mProgress != null )
            mProgress.cancel();
        mProgress = null;
    }

}
