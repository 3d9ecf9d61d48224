/*
 * Reports the device's network state from the system ConnectivityManager. Each call fetches the
 * active NetworkInfo again, so nothing is cached. A missing manager or no active network reads as
 * NONE, not enabled and not connected.
 */
package com.privatro.weact.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state read from the ConnectivityManager.
 */
public class NetworkServiceMgrImpl implements NetworkServiceMgrIntf {

    private Context mContext;

    public NetworkServiceMgrImpl(Context context) {
        // Keeps the application context rather than the one passed in, so holding this object does
        // not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    @Override
    public NetworkType getNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Only Wi-Fi and mobile are told apart; any other connected type reports OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            default:
                return NetworkType.OTHER;
        }
    }

    /** The active network is available: connecting to it is possible, whether or not it is connected yet. */
    @Override
    public boolean isEnable() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    @Override
    public boolean isConnect() {
        NetworkInfo info = getActiveNetworkInfo();
        // Unlike isEnable, this needs a live connection, not just one that could be made.
        return info != null && info.isConnected();
    }
}
