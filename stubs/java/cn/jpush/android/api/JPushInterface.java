// Stand-in for JPush SDK: no push service here; it keeps a local registration id, accepts every alias and hands a delivered push to the app's receiver.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";
    private static boolean sDebug;
    private static int sNextNotificationId = 1;

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        getRegistrationID(context);
    }

    /**
     * The id is made once per installation and kept in the app's preferences.
     */
    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("registrationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registrationId", id).apply();
        }
        return id;
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        setAliasAndTags(context, alias, null, callback);
    }

    /**
     * Code 0 is success: with no service to refuse them, the alias and tags are taken as given.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (sDebug) {
            Log.d(TAG, "setAliasAndTags: alias:" + alias + " tags:" + tags);
        }
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Delivers a custom message (no notification shown): the app's receiver gets
     * ACTION_MESSAGE_RECEIVED with the message, its title and its extras (a JSON object).
     */
    public static void deliverMessage(Context context, String title, String message, String extrasJson) {
        Intent intent = pushIntent(context, ACTION_MESSAGE_RECEIVED, extrasJson);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    /**
     * Delivers a notification: it is shown in the status bar and the app's receiver gets
     * ACTION_NOTIFICATION_RECEIVED; tapping it sends ACTION_NOTIFICATION_OPENED with the same extras.
     * Returns the notification id.
     */
    public static int deliverNotification(Context context, String title, String alert, String extrasJson) {
        int notificationId;
        synchronized (JPushInterface.class) {
            notificationId = sNextNotificationId++;
        }
        Intent received = pushIntent(context, ACTION_NOTIFICATION_RECEIVED, extrasJson);
        received.putExtra(EXTRA_NOTIFICATION_TITLE, title);
        received.putExtra(EXTRA_ALERT, alert);
        received.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        Intent opened = new Intent(received).setAction(ACTION_NOTIFICATION_OPENED);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(alert)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, notificationId, opened, flags));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, builder.build());
        context.sendBroadcast(received);
        return notificationId;
    }

    private static Intent pushIntent(Context context, String action, String extrasJson) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(EXTRA_MSG_ID, UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        intent.putExtra(EXTRA_EXTRA, extrasJson);
        return intent;
    }
}
