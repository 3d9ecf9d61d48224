/*
 * Static check of whether the device has a connected network right now.
 */
package com.privatro.weact.common.network;

import android.content.Context;

public class WEANetworkHelper {

    public static boolean isNetworkConnected(Context context) {
        // A null context gives false instead of throwing.
        return context != null && new NetworkServiceMgrImpl(context).isConnect();
    }
}
