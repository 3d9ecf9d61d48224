/*
 * Provides a process-wide key-value store over the default SharedPreferences, held in a singleton.
 * init(Context) must run first (MyApp calls it at startup), and it also initialises WEADBManager.
 * Each typed write commits at once, and each read returns a fixed default for a missing key (null,
 * -1 or false). On top of these calls sit helpers for current-user fields, the device token, two
 * removed lists, a comma-separated list of liked activity ids and a deleted-version counter.
 */
package com.privatro.weact;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.privatro.weact.database.WEADBManager;
import com.privatro.weact.utils.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class WEAContext {

    public static final String TAG = WEAContext.class.getSimpleName();

    private Context mContext;
    private SharedPreferences mPreferences;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile WEAContext mWeActContext;

    public static void init(Context context) {
        // Replaces any instance that already exists, including one that getInstance built without
        // a context.
        mWeActContext = new WEAContext(context);
    }

    public static WEAContext getInstance() {
        // The lock is only taken while no instance exists. An instance built here has a null
        // context and null preferences, so callers depend on init having run first.
        if (mWeActContext == null) {
            synchronized (WEAContext.class) {
                if (mWeActContext == null) {
                    mWeActContext = new WEAContext();
                }
            }
        }

        return mWeActContext;
    }

    private WEAContext() {

    }

    private WEAContext(Context context) {
        mContext = context;
        // The new object registers itself as the singleton, and init then stores the same object
        // again.
        mWeActContext = this;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        WEADBManager.init(mContext);
    }

    public Context getContext() {
        return mContext;
    }

    public String getCurrAppId() {
        return WEAContext.getInstance().readString("AppId");
    }

    public long getCurrentUserId() {
        // Returns -1 when no user id has been stored.
        return WEAContext.getInstance().readLong("CurrUserId");
    }

    public String getCurrNickName(){
        return WEAContext.getInstance().readString("NickNameId");
    }

    public String getCurrUserMobile() {
        return WEAContext.getInstance().readString("MobileId");
    }

    public String getCurrDeviceToken() {
        String devToken = WEAContext.getInstance().readString("deviceToken");
        // Turns a missing token into "", so this method never returns null.
        if (devToken == null) {
            devToken = "";
        }

        return devToken;
    }

    public void writeCurrDeviceToken(String devToken) {
        write("deviceToken", devToken);
    }

    public SharedPreferences getPreferences() {
        return mPreferences;
    }

    public void clearAll() {
        // Each removeKey commits on its own. Then clear() on this earlier editor wipes every key
        // in the file, including AppId and the device token.
        SharedPreferences.Editor editor = mPreferences.edit();
        removeKey("actEntityId");
        removeKey("ftRemovedList");
        removeKey("versionDeleted");

        removeKey("CurrUserId");
        removeKey("NickNameId");
        removeKey("MobileId");

        editor.clear();
        editor.commit();
    }

    public void removeKey(String key) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public void write(String key, String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns a success flag, which these write methods
        // ignore.
        editor.commit();
    }

    public void write(String key, int value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void write(String key, long value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void write(String key, boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public String readString(String key) {
        return mPreferences.getString(key, null);
    }

    public String readString(String key, String defaultVal) {
        return mPreferences.getString(key, defaultVal);
    }

    public int readInt(String key) {
        // -1 stands for "absent". increaseDeletedVersion treats it, like any value up to 0, as
        // having no version yet.
        return mPreferences.getInt(key, -1);
    }

    public long readLong(String key) {
        return mPreferences.getLong(key, -1);
    }

    public boolean readBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void writeRemovedList(int type, String value) {
        Log.d(TAG, "writeRemovedList: type:" + type + " val:" + value);
        // Type 1 writes actRemovedList and type 2 writes ftRemovedList. A null value or any other
        // type writes nothing.
        if (value != null) {
            if (type == 1) {
                write("actRemovedList", value);
            } else if (type == 2) {
                write("ftRemovedList", value);
            }
        }
    }

    public String readRemovedList(int type) {
        if (type == 1) {
            return readString("actRemovedList");
        } else if (type == 2) {
            return readString("ftRemovedList");
        }

        return null;
    }

    public void writeActLikedList(String value) {
        if (value != null) {
            write(SETTING_ACT_LIKES_LIST, value);
        }
    }

    public void removeFromActLikedList(String value) {
        if (value != null) {
            String idList = WEAContext.getInstance().readActLikedList();
            if (!StringUtils.isNull(idList)) {
                // Going through a HashSet drops duplicates and does not keep the order. For
                // example "5,7,5" with value "7" is written back as "5". Removing the last id
                // writes "".
                HashSet<String> list = new HashSet<>(Arrays.asList(idList.split(",")));
                if (list.contains(value)) {
                    list.remove(value);
                }
                idList = TextUtils.join(",", list);
                write(SETTING_ACT_LIKES_LIST, idList);
            }
        }
    }

    public void appendActLikedList(String value) {
        // Appends with no duplicate check. For example "5" plus "7" gives "5,7", and appending "5"
        // again gives "5,7,5".
        if (value != null) {
            String idList = WEAContext.getInstance().readActLikedList();
            if (StringUtils.isNull(idList)) {
                idList = value;
            } else {
                idList += "," + value;
            }
            write(SETTING_ACT_LIKES_LIST, idList);
        }
    }

    public String readActLikedList() {
        return readString(SETTING_ACT_LIKES_LIST);
    }

    public boolean checkActIdInLikedList(String actId) {
        boolean bFound = false;
        String idListStr = readActLikedList();
        if (StringUtils.isNull(idListStr)) {
            return bFound;
        }

        // A match needs an exact token, so a stored "5, 7" holds " 7" and a search for "7" does
        // not find it.
        List<String> idList = Arrays.asList(idListStr.split(","));
        if (StringUtils.isNullOrEmpty(idList)) {
            return bFound;
        }

        bFound = idList.contains(actId);

        return bFound;
    }

    private static final String SETTING_ACT_LIKES_LIST = "actLikesList";

    public void writeDeletedVersion(int newVersion) {
        write("versionDeleted", newVersion);
    }

    public void increaseDeletedVersion() {
        // A missing value (-1) or any value up to 0 becomes 1, and otherwise the value goes up by
        // one (3 becomes 4). The read happens before the lock is taken.
        int version = readInt("versionDeleted");
        synchronized (this) {
            if (version <= 0) {
                version = 1;
            } else {
                version += 1;
            }
            write("versionDeleted", version);
        }
    }

    public int readDeletedVersion() {
        return readInt("versionDeleted");
    }

    public void writeWeaUUID(String uuid) {
        write("WeaUUID", uuid);
    }

    public String readWeaUUID() {
        return readString("WeaUUID");
    }

    /**
     * Each flag is set to true only when its key is absent, so values the user has already changed
     * survive repeated calls.
     */
    public void setupDefaultStoreValue() {
        Log.d(TAG, "setupDefaultStoreValue: ");
        boolean bExited;

        bExited = WEAContext.getInstance().getPreferences().contains("CALENDAR_IN_SETTING");
        if (!bExited) {
            WEAContext.getInstance().write("CALENDAR_IN_SETTING", true);
        }

        if (!WEAContext.getInstance().getPreferences().contains("SEARCHED_BY_MOBILE")) {
            WEAContext.getInstance().write("SEARCHED_BY_MOBILE", true);
        }

        if (!WEAContext.getInstance().getPreferences().contains("SEARCHED_BY_USERID")) {
            WEAContext.getInstance().write("SEARCHED_BY_USERID", true);
        }

        if (!WEAContext.getInstance().getPreferences().contains("ALLOW_FROM_MP_CONTACTS")) {
            WEAContext.getInstance().write("ALLOW_FROM_MP_CONTACTS", true);
        }
    }
}
