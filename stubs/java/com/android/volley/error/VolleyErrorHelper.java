// Stand-in for VolleyPlus com.android.volley.error.VolleyErrorHelper: a text for the kind of a request error.
package com.android.volley.error;

import android.content.Context;

public class VolleyErrorHelper {

    /** A text for network failures; for any other error the app's "generic_error" string. */
    public static String getErrorType(Object error, Context context) {
        if (error instanceof TimeoutError) {
            return "网络连接超时";
        }
        if (error instanceof NoConnectionError) {
            return "网络连接失败";
        }
        if (error instanceof ServerError) {
            return "服务器错误";
        }
        int id = context.getResources().getIdentifier("generic_error", "string", context.getPackageName());
        return id != 0 ? context.getString(id) : "generic_error";
    }
}
