/*
 * Shows the configuration screen by placing a new ConfigureFragment into R.id.fragment_container
 * during onCreate and setting the action bar title. It also records the current user id in a
 * public field and runs a background HandlerThread that is quit in onDestroy.
 */
package com.privatro.weact.functions.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.ViewGroup;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.functions.ui.fragment.ConfigureFragment;

public class WEAConfigActivity extends BaseActionBarActivity {

    private static final String TAG = WEAConfigActivity.class.getSimpleName();

    private ViewGroup rootView;

    private Handler mHandler;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler; // handler for background tasks

    public long gCurrUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configure);

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        // The content frame's first child is the root of activity_configure, so this lookup must
        // come after setContentView.
        rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);

        if (mHandler == null) {
            mHandler = new Handler();
        }

        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        showConfigList();

        getSupportActionBar().setTitle("配置");
    }

    @Override
    protected void onDestroy() {
        if (mWorkThread != null) {
            mWorkThread.quit();
        }
        super.onDestroy();
    }

    private void showConfigList() {
        ConfigureFragment fragment = new ConfigureFragment();

        // replace swaps out any fragment already in the container. After the activity is
        // recreated, a restored instance is replaced by the fresh one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
