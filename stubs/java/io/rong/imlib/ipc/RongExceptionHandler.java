// Stand-in for RongCloud IMLib: default uncaught-exception handler that hands on to the one it replaced.
package io.rong.imlib.ipc;

import android.content.Context;
import android.util.Log;

public class RongExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mPrevious;

    public RongExceptionHandler(Context context) {
        mPrevious = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("RongExceptionHandler", "uncaughtException in " + thread.getName(), ex);
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, ex);
        }
    }
}
