/*
 * Public-field record of one client app release; lastVersion builds the displayed version string.
 */
package com.privatro.weact.common.base;

//应用的客户端更新对象
public class WEAAppVersionItem {
    public long entityId;
    public short openAd;
    public short osType;
    public String versionName;
    public String versionCode;
    public String downloadUrl;
    public String desc;
    public String updateInfo; //更新信息
    public String deliverOwner;
    public String deliverTime;

    /**
     * With true, versionName "2.1" and versionCode "305" give "2.1.305". With false, only
     * versionName is returned. String.format prints a null field as "null".
     */
    public String lastVersion(boolean bWithBuildNo){
        return bWithBuildNo?String.format("%s.%s",versionName,versionCode):versionName;
    }
}
