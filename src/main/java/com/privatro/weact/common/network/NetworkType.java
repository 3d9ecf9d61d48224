package com.privatro.weact.common.network;

/**
 * Kind of the active network connection.
 */
public enum NetworkType {
    NONE, WIFI, MOBILE, OTHER
}
