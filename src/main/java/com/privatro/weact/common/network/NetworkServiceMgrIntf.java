/*
 * Contract for querying the network type, availability and connection state.
 */
package com.privatro.weact.common.network;

public interface NetworkServiceMgrIntf {
    NetworkType getNetworkType();

    boolean isEnable();

    boolean isConnect();
}
