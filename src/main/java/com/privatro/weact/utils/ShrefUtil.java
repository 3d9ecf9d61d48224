/*
 * Wraps one SharedPreferences file, opened by name in MODE_PRIVATE in the constructor. readString
 * returns the stored string for a key, or null when the key is absent.
 */
package com.privatro.weact.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint({"WorldReadableFiles", "WorldWriteableFiles"})
public class ShrefUtil {
    private SharedPreferences shref;

    public ShrefUtil(Context context, String fileName) {
        shref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }



    public String readString(String key) {
        return shref.getString(key, null);
    }
}
