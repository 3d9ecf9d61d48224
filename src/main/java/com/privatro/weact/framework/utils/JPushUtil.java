package com.privatro.weact.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class JPushUtil {


    /**
     * Returns false when there is no active network, not only when it is disconnected.
     */
    public static boolean isConnected(Context context){
        boolean connected = false;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info != null){
            connected = info.isConnected();
        }
        return connected;
    }
}
