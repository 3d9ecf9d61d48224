package com.privatro.weact.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privatro.weact.WEAContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Static helpers of the app: local storage folders and files, screen metrics, dialogs and the
 * soft keyboard.
 */
public class FrameworkUtil {
    private static final String TAG = FrameworkUtil.class.getSimpleName();

    /** The app's own folder on external storage (the same as Context.getExternalFilesDir(null)). */
    private static final String APP_DIR = "Android/data/com.privatro.weact/files";
    private static final Random sRandom = new Random();

    private static String makeExtDir(String relPath) {
        File dir = new File(Environment.getExternalStorageDirectory(), relPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Folder of the app's local images (covers, thumbnails, QR codes, cached detail files).
     */
    public static String getAppInfoStorageImgDir() {
        return makeExtDir(APP_DIR + File.separator + "img");
    }

    /**
     * Folder of the network request queue's disk cache.
     */
    public static String getAppInfoStorageReqQueueCacheDir() {
        return makeExtDir(APP_DIR + File.separator + "cache");
    }

    /**
     * Folder for exported files (Excel lists), or null when there is no writable external storage.
     */
    public static String getPrivatroExtStorageOutputDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "Privatro" + File.separator + "output");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    public static String getFullPathOfImageFile(String fileName) {
        return getAppInfoStorageImgDir() + File.separator + fileName;
    }

    public static boolean fileIsExists(String filePath) {
        if (filePath == null) {
            return false;
        }
        return new File(filePath).exists();
    }

    public static boolean deleteSingleFile(String filePath) {
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        return file.isFile() && file.delete();
    }

    public static boolean copyOneFile(String srcPath, String dstPath) {
        File src = new File(srcPath);
        if (!src.isFile()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dstPath);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyOneFile: " + e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every file in the local image folder (on logout or when the user clears the cache).
     */
    public static void eraseAppLocalImageFiles() {
        File[] files = new File(getAppInfoStorageImgDir()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Whether the promotion poster may open: the server's openAd flag of the last version check
     * (saved by AppUpdateHelper as "openAdSvr").
     */
    public static boolean allowToOpenPosterView() {
        return WEAContext.getInstance().readBoolean("openAdSvr");
    }

    public static String getDeviceTypeInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidthPx(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeightPx(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * A random int between min and max, both included.
     */
    public static int getRandomNumberInRange(int min, int max) {
        return sRandom.nextInt((max - min) + 1) + min;
    }

    public static void showMessageOKCancel(Context context, CharSequence message, DialogInterface.OnClickListener listener) {
        showMessageOKCancel(context, message, null, null, listener);
    }

    /**
     * A dialog with OK and Cancel; the listener gets both buttons (which tells them apart). A null
     * button text falls back to 确定 / 取消.
     */
    public static void showMessageOKCancel(Context context, CharSequence message, String okText, String cancelText,
                                           DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(okText == null ? "确定" : okText, listener)
                .setNegativeButton(cancelText == null ? "取消" : cancelText, listener)
                .create()
                .show();
    }

    /**
     * A message with one button (知道了 unless given).
     */
    public static void showMessageCancelOnly(Context context, CharSequence message, String btnText,
                                             DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(btnText == null ? "知道了" : btnText, listener)
                .create()
                .show();
    }

    /**
     * On a touch outside the focused EditText, hides the soft keyboard.
     */
    public static void hideKeyboard(MotionEvent event, View view, Activity activity) {
        if (view == null || !(view instanceof EditText)) {
            return;
        }
        int[] location = {0, 0};
        view.getLocationInWindow(location);
        int left = location[0], top = location[1];
        int right = left + view.getWidth(), bottom = top + view.getHeight();
        float x = event.getX(), y = event.getY();
        if (x < left || x > right || y < top || y > bottom) {
            hideKeyboardForView(activity, view);
        }
    }

    public static void hideKeyboardOfActivity(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboardForView(activity, view);
    }

    public static void hideKeyboardForView(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets a ListView (inside a scrolling parent) tall enough to show all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    public static void displayMemoryUsage(String message) {
        Runtime rt = Runtime.getRuntime();
        long used = (rt.totalMemory() - rt.freeMemory()) / 1024;
        Log.d(TAG, message + " memory used: " + used + "KB, max: " + rt.maxMemory() / 1024 + "KB");
    }

    /**
     * Moves the items from index one step left; the item at index goes to the end.
     */
    public static <T> void leftStepList(int index, List<T> list) {
        Collections.rotate(list.subList(index, list.size()), -1);
    }

    /**
     * Moves the items from index one step right; the last item goes to index.
     */
    public static <T> void rightStepList(int index, List<T> list) {
        Collections.rotate(list.subList(index, list.size()), 1);
    }
}
