// Stand-in for MagicWindow SDK: session statistics, which have no service to report to here.
package cn.magicwindow;

import android.content.Context;

public class Session {
    public static void setAutoSession(Context context) {
    }

    public static void onKillProcess() {
    }
}
