/*
 * Handles app version work in a singleton: reading the installed version code and name from
 * PackageManager, comparing dotted version names, and asking the server for the latest release
 * through UserMgrImpl, with its ad flag stored in WEAContext. A main-looper Handler moves a
 * ProgressDialog through message codes 0, 1, 2 and -1, and on code 2 opens the package installer
 * through installApk. The handler and installApk read the mpDialog, mContext, fileSize and
 * downLoadFileSize fields, which must be assigned before those messages arrive.
 */
package com.privatro.weact.framework.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.volley.error.VolleyError;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.WEAAppVersionItem;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;

import java.io.File;

public class AppUpdateHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile AppUpdateHelper instance = null;

	private static final String TAG = AppUpdateHelper.class.getSimpleName();

	public static String UPDATE_CHECK_PATH_URL = "http://download.example/download/version.txt";
	public static String DOWNLOAD_NEW_APK_URL = "http://download.example/download/Weizd.apk";
	public static String DOWNLOAD_SD_PATH = "/weizd/download";
	public static String FILE_SD_PATH = "/weizd/file";
    public static String DOWNLOAD_APK_NAME = "/Weizd.apk";

	private ProgressDialog mpDialog;
	private int fileSize;
	private int downLoadFileSize;
	private Context mContext;

    /**
     * The lock is taken only while the instance is still null; later calls return without locking.
     */
    public static AppUpdateHelper getInstance(){
        if (instance == null){
            synchronized (AppUpdateHelper.class){
                if (instance == null){
                    instance = new AppUpdateHelper();
                }
            }
        }
        return instance;
    }

    private AppUpdateHelper(){

    }

    /** Compares two version names part by part as numbers, e.g. "1.10" is newer than "1.9". */
    public static int compareVersionNames(String a, String b) {
        // split takes a regular expression, so the dot is escaped.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Missing parts count as "0", so "1.2" and "1.2.0" compare equal.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                // Parts are compared as numbers, so 10 beats 9. If either part is not a number,
                // they are compared as strings instead, e.g. "0b" is after "0a". Only the sign of
                // the result matters.
                c = Long.valueOf(Long.parseLong(sa)).compareTo(Long.parseLong(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Returns -1 when the package can't be found.
     */
    public int getVerCode(Context context) {
        int verCode = -1;
        try {
            String packgeName = context.getPackageName();
            verCode = context.getPackageManager().getPackageInfo(packgeName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("login", e.getMessage());
        }
        return verCode;
    }

    /**
     * Returns "" on failure. With bWithBuildNO a positive version code is added, e.g. "2.3" and 45
     * give "2.3.45"; a code of -1 leaves the name unchanged.
     */
    public String getVerName(Context context, boolean bWithBuildNO){
        String verName = "";
        try {
            String packgeName = context.getPackageName();
            verName = context.getPackageManager().getPackageInfo(packgeName, 0).versionName;
            if (bWithBuildNO){
                int vercode=getVerCode(context);
                if (vercode>0)
                {
                    verName=String.format("%s.%d",verName,vercode);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("login", e.getMessage());
        }
        return verName;
    }

    /**
     * Bound to the main looper so dialog updates run on the UI thread whichever thread sends the
     * message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (!Thread.currentThread().isInterrupted())
            {
                switch (msg.what)
                {
                    case 0:
                        mpDialog.setMax(100);
                        break;
                    case 1:
                        // The multiply comes before the integer division to keep the percentage,
                        // e.g. 512 of 2048 bytes gives 25.
                        int result=downLoadFileSize*100/fileSize;
                        mpDialog.setProgress(result);
                        break;
                    case 2:
                        mpDialog.setMessage("文件下载完成");
                        installApk("/sdcard/updatedemo/UpdateDemo.apk");

                        break;
                    case -1:
                        // Error messages carry their text in the data Bundle under "error".
                        String error = msg.getData().getString("error");
                        mpDialog.setMessage(error);
                        break;
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     *打开并安装文件
     */
    private void installApk(String filename){
        File file = new File(filename);

        Intent intent = new Intent();
        //执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        String type = "application/vnd.android.package-archive";
        // The file URI and the package-archive type let the system installer handle the intent.
        intent.setDataAndType(Uri.fromFile(file), type);
        mContext.startActivity(intent);
        if (mpDialog!=null){
            mpDialog.cancel();
        }
    }


    /**
     * 从服务器获取最新发布的版本号，通过 callBack 返回，并记录是否开启广告。
     * @param bWithBuildNo 版本号是否带构建号
     * @param callBack 接收版本号字符串的回调
     */
    public void getMyAppLastReleasedVersionFromSvr(final boolean bWithBuildNo, final WEACallbackListener callBack)
    {
        // The server reply arrives asynchronously through the listener below.
        UserMgrIntf userMgr = new UserMgrImpl();
        if (userMgr != null){
            userMgr.getAppVersion(new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    // Replies of any other type are ignored and callBack is not called.
                    if (response != null && response instanceof WEAAppVersionItem){
                        WEAAppVersionItem item = (WEAAppVersionItem)response;
                        String lastVer = item.lastVersion(bWithBuildNo);
                        // The ad flag is stored before callBack runs, so the callback can read it;
                        // it is true only when openAd is positive.
                        WEAContext.getInstance().write("openAdSvr", item.openAd > 0);

                        if (callBack != null){
                            callBack.onFinish(lastVer);
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // Failures are logged and passed on to callBack unchanged.
                    Log.e(TAG, "onError: " + error.getMessage());
                    if (callBack != null){
                        callBack.onError(error);
                    }
                }
            });
        }
    }
}
