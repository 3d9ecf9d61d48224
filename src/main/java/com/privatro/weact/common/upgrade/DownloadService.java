/*
 * Downloads the new APK on a background thread started through the bound DownloadBinder and writes
 * it to a fixed file on external storage. Each whole-percent change is reported both as an ongoing
 * notification and to the registered callback. When the loop ends, the service clears the flag and
 * the notification, sends "finish" to the callback, opens the installer only if the run was
 * neither cancelled nor failed, and then stops itself. The canceled flag is shared by the binder's
 * caller and the download thread, which is why it is volatile.
 */
package com.privatro.weact.common.upgrade;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.othershelper.richtext.toolbar.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk (地址为服务器返回的apk_download_url), 在通知栏和UpdateNotificationActivity中显示进度, 完成后打开安装.
 */
public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();
    /**
     * One fixed id, so each progress update replaces the same notification and cancel can remove
     * it.
     */
    private static final int NOTIFY_ID = 0x2001;

    /** 由MainActivity在用户选择"立即更新"时置为true, 下载结束或取消后复位 */
    public static boolean isDownload = false;

    private final DownloadBinder binder = new DownloadBinder();
    /**
     * Read from the download thread. Register it through addCallback before start to receive the
     * first progress values.
     */
    private UpdateNotificationActivity.ICallbackResult callback;
    private NotificationManager mNotificationManager;
    private volatile boolean canceled;
    private Thread downloadThread;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class DownloadBinder extends Binder {
        public void start() {
            // A second start while the thread is still running is ignored, so only one download
            // writes the file at a time.
            if (downloadThread == null || !downloadThread.isAlive()) {
                // Reset before each run so that an earlier cancel or failure does not stop this
                // one.
                canceled = false;
                downloadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadApk();
                    }
                });
                downloadThread.start();
            }
        }

        public void cancel() {
            // Only sets the flag. The loop checks it before each read, so the download stops after
            // the current chunk and the partial file is not installed.
            canceled = true;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public void cancelNotification() {
            mNotificationManager.cancel(NOTIFY_ID);
        }

        public void addCallback(UpdateNotificationActivity.ICallbackResult callback) {
            DownloadService.this.callback = callback;
        }
    }

    private void downloadApk() {
        // The url is read from app data stored under apk_download_url.
        String downloadUrl = WEAContext.getInstance().readString("apk_download_url");
        File dir = new File(Environment.getExternalStorageDirectory() + UpdateHttpConstants.DOWNLOAD_SD_PATH);
        File apkFile = new File(dir, UpdateHttpConstants.DOWNLOAD_APK_NAME);
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // The result of mkdirs is ignored; if the folder cannot be made, opening the output
            // stream throws and the run counts as cancelled.
            dir.mkdirs();
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            // This is -1 when the server sends no length, which keeps every progress value at 0.
            int total = conn.getContentLength();
            is = conn.getInputStream();
            fos = new FileOutputStream(apkFile);
            byte[] buf = new byte[8192];
            int count = 0;
            int lastProgress = -1;
            int len;
            // The cancel check comes first, so no further chunk is read once canceled is set.
            while (!canceled && (len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
                count += len;
                // 100L makes the product a long, so large files do not overflow int; for example,
                // 3,000,000 of 12,000,000 bytes gives 25.
                int progress = total > 0 ? (int) (count * 100L / total) : 0;
                // Notifies only when the whole percent changes, which means at most 101 updates
                // instead of one for every 8 KB chunk.
                if (progress != lastProgress) {
                    lastProgress = progress;
                    showProgress(progress);
                }
            }
            fos.close();
            is.close();
            conn.disconnect();
        } catch (Exception e) {
            Log.e(TAG, "downloadApk: " + e.getMessage());
            // Any failure counts as a cancel, so a partial file never reaches the installer.
            canceled = true;
        } finally {
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Everything from here runs after success, cancel and failure alike.
        isDownload = false;
        mNotificationManager.cancel(NOTIFY_ID);
        if (callback != null) {
            // The callback gets "finish" in every case; isCanceled on the binder tells completion
            // apart from cancel.
            callback.OnBackResult("finish");
        }
        if (!canceled) {
            installApk(apkFile);
        }
        // Ends the service once the run is over, whatever the outcome.
        stopSelf();
    }

    private void showProgress(int progress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_app)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("当前进度 ： " + progress + "%")
                .setProgress(100, progress, false)
                .setOngoing(true);
        mNotificationManager.notify(NOTIFY_ID, builder.build());
        if (callback != null) {
            callback.OnBackResult(progress);
        }
    }

    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A file uri of the saved APK with the package MIME type opens the system installer.
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
