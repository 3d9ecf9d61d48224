// Stand-in for Crashlytics: no crash-reporting service here; the user id is only kept in memory.
package com.crashlytics.android;

import android.content.Context;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static String sUserIdentifier;

    @Override
    protected void onStart(Context context) {
    }

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }
}
