package com.privatro.weact.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Toasts and the progress dialog shared by all screens.
 */
public class MsgUtil {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the dialog with the message, or only changes the message when it is already showing.
     */
    public static void showProgress(String message, ProgressDialog progress) {
        if (progress == null) {
            return;
        }
        progress.setMessage(message);
        progress.setCanceledOnTouchOutside(false);
        if (!progress.isShowing()) {
            progress.show();
        }
    }

    public static void stopProgress(ProgressDialog progress) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
