/*
 * Holds the update-check and APK download addresses plus relative folder and file names. The
 * fields are public, static and not final, so any code may reassign them at run time.
 */
package com.privatro.weact.common.upgrade;

public class UpdateHttpConstants {

    public static String UPDATE_CHECK_PATH_URL = "http://updates.example/download/version.txt";
    public static String DOWNLOAD_NEW_APK_URL = "http://www.apk.anzhi.com/data1/apk/201802/04/996683fc8bd64422835d54222e4f0b00_43594100.apk";
    public static String DOWNLOAD_SD_PATH = "/weact/download";
    public static String FILE_SD_PATH = "/weact/file";
    /**
     * Folders and name all begin with a slash, so DOWNLOAD_SD_PATH + DOWNLOAD_APK_NAME gives
     * /weact/download/WeAct.apk.
     */
    public static String DOWNLOAD_APK_NAME = "/WeAct.apk";
}
