/*
 * Lazily builds one shared facade that answers questions about network type, whether networking is
 * enabled and whether it is connected. Each call is forwarded to a NetworkServiceMgrImpl built
 * from the Context of the first caller.
 */
package com.privatro.weact.common.network.service;

import android.content.Context;

import com.privatro.weact.common.network.NetworkServiceMgrImpl;
import com.privatro.weact.common.network.NetworkServiceMgrIntf;
import com.privatro.weact.common.network.NetworkType;

/**
 * Singleton service facade
 *
 */
public class NetworkServiceFacade {


    private static volatile NetworkServiceFacade instance;
    private NetworkServiceMgrIntf netWorkServiceMgr;

    /**
     * Double-checked locking: the volatile field lets the unlocked check skip the lock once the
     * instance exists. The Context passed on later calls is ignored.
     */
    public static NetworkServiceFacade getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkServiceFacade.class) {
                if(instance == null) {
                    instance =  new NetworkServiceFacade(context);
                }
            }
        }
        return instance;
    }
    private NetworkServiceFacade(Context context){
        netWorkServiceMgr = new NetworkServiceMgrImpl(context);
    }

    public NetworkType getNetworkType() {
        return netWorkServiceMgr.getNetworkType();
    }

    public boolean isEnable(){
        return netWorkServiceMgr.isEnable();
    }

    public boolean isConnect(){
        return netWorkServiceMgr.isConnect();
    }

}
