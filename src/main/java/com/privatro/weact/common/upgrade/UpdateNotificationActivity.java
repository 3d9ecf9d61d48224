/*
 * Shows progress for an app update download and lets the user cancel it. On resume it starts and
 * binds DownloadService while DownloadService.isDownload is set. Once connected, it registers a
 * callback and starts the binder. The callback sends each progress value to the bar and, through
 * mHandler, to the percentage text, or closes the screen on "finish". On destroy it unbinds, and
 * it stops the service only if the download was cancelled.
 */
package com.privatro.weact.common.upgrade;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.common.base.BaseActivity;

@SuppressLint("HandlerLeak")
public class UpdateNotificationActivity extends BaseActivity {
	private Button btn_cancel;
	private TextView tv_progress;
	private ProgressBar mProgressBar;
	private DownloadService.DownloadBinder binder;
	private boolean isBinded;
	/**
	 * Starts true and is cleared in onStop, so onResume binds only on resumes that come before the
	 * activity's first stop.
	 */
	private boolean isDestroy = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(initLayout());
		initView();
		initData();
	}

	public int initLayout() {
		return R.layout.activity_app_update;
	}

	public void initData() {
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// If the service never connected, binder is null and the button just closes the
				// screen.
				if (binder != null) {
					binder.cancel();
					binder.cancelNotification();
				}
				finish();
			}
		});
	}

	public void initView() {
		btn_cancel = (Button) findViewById(R.id.update_cancel);
		tv_progress = (TextView) findViewById(R.id.currentProgress);
		mProgressBar = (ProgressBar) findViewById(R.id.update_progressbar);
	}
	
	 ServiceConnection conn = new ServiceConnection() {

	        /**
	         * 在建立起于Service的连接时会调用该方法，目前Android是通过IBind机制实现与服务的连接。       *
	         * @param name 实际所连接到的Service组件名称
	         * service 服务的通信信道的IBind，可以通过Service访问对外提供的接口
	         */ 
	        public void onServiceConnected(ComponentName name, IBinder service) {   
	            binder = (DownloadService.DownloadBinder) service;
	            Log.i("login", "服务启动!!!");
	            isBinded = true;
	            // The callback is added before start is called, so it is already registered when
	            // the download begins.
	            binder.addCallback(callback);
	            binder.start();
	        }

	        public void onServiceDisconnected(ComponentName name) {
	            isBinded = false;
	            
	        }
	    };

	    private ICallbackResult callback = new ICallbackResult() {
	        public void OnBackResult(Object str) {
	        	if ("finish".equals(str)) {
	        		 finish();
				}else {
	        	// Anything other than the string "finish" is cast to Integer, and any other type
	        	// would throw ClassCastException.
	        	int progress =(Integer) str;
	        	mProgressBar.setProgress(progress);
	        	// The percentage travels as the message's what field, so 42 becomes the text 当前进度
	        	// ： 42%.
	        	mHandler.sendEmptyMessage(progress);
				}
	        }
	    };
	    private Handler mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				tv_progress.setText("当前进度 ： "+msg.what+"%");
			}

	    };

		@Override
		protected void onResume() {
			super.onResume();
			if (isDestroy) {
				if (DownloadService.isDownload) {
					Intent it = new Intent(this, DownloadService.class);
					startService(it);
					// Calling startService before bindService keeps the service alive after this
					// activity unbinds, until stopService is called.
					bindService(it, conn, Context.BIND_AUTO_CREATE);
				}
			}
			
			Log.i("login", "notification  onresume");
		}

		@Override
		protected void onStart() {
			super.onStart();
		}

		@Override
		protected void onPause() {
			super.onPause();
			Log.i("login", "notification  onPause");
		}

		@Override
		protected void onStop() {
			super.onStop();
			isDestroy = false;
			Log.i("login", "notification  onStop");
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			
			if (isBinded) {
				Log.i("login", "onDestroy   unbindservice");
				unbindService(conn);
			}
			
			// The service is stopped only after a cancel, so an unfinished download keeps its
			// started service after the screen is gone.
			if (binder != null&&binder.isCanceled()) {
				Log.i("login", "onDestroy   stopservice");
				Intent it = new Intent(this, DownloadService.class);
			    stopService(it);
			}
		}

	    
	    public interface ICallbackResult{  
	        void OnBackResult(Object str);  
	    } 

}
