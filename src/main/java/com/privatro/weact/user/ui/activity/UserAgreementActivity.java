/*
 * Reads the user_agreement.txt asset on a background HandlerThread and shows its text in a
 * TextView. A progress dialog opens before the read is posted and is stopped in the finally block,
 * so it closes whether the read succeeds or fails. The text is set through runOnUiThread because
 * views may only be changed on the main thread. onDestroy quits the worker looper.
 */
package com.privatro.weact.user.ui.activity;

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

public class UserAgreementActivity extends BaseActionBarActivity {
	private static final String TAG = UserAgreementActivity.class.getSimpleName();
	private TextView mUserAgreementTV;
	private Handler mWorkHandler;
	private HandlerThread mWorkThread;
	private ProgressDialog mProgress = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_user_agreement);
    	mUserAgreementTV = (TextView) findViewById(R.id.user_agreement_tv);
    	mWorkThread = new HandlerThread(TAG);
    	mWorkThread.start();
    	mWorkHandler = new Handler(mWorkThread.getLooper());
    	mProgress = new ProgressDialog(this);
    	initData();
    
	}
	
	private void initData(){
		MsgUtil.showProgress("加载...", mProgress);
		mWorkHandler.post(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					is = getAssets().open("user_agreement.txt");
					// The buffer is sized from available() and decoded as UTF-8.
					byte[] buf = new byte[is.available()];
					is.read(buf);
					final String content = new String(buf, "UTF-8");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mUserAgreementTV.setText(content);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Sits in finally so the dialog is closed on both the success and the
					// exception path.
					MsgUtil.stopProgress(mProgress);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		if(mWorkThread != null){
			// quit stops the looper and discards any tasks still queued on it.
			mWorkThread.quit();
			mWorkHandler = null;
		}
		super.onDestroy();
		if(mProgress != null){
			mProgress.cancel();
		}
		mProgress = null;
	}
}
