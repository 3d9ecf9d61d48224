/*
 * Robolectric tests that enter the app through system routes instead of taps: an advertised
 * update, push notifications and messages, deep links, and the intent services for the
 * liked-activity list and contact matching. Each test registers and logs in a user against the
 * backend started in setUp and triggers its route the way Android would, by building the service
 * or activity, delivering a push through the JPush API or resolving a link. It then idles the main
 * looper and checks the database, events posted on EventBus, started intents or the backend's
 * collections. The nested Events subscriber records posted events, and Contacts serves as the
 * phone book provider.
 */
package com.privatro.weact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privatro.weact.common.upgrade.DownloadService;
import com.privatro.weact.common.upgrade.UpdateHttpConstants;
import com.privatro.weact.common.upgrade.UpdateNotificationActivity;
import com.privatro.weact.database.ActNewContactFriendBeanDaoHelper;
import com.privatro.weact.database.WEANotifyMsgBeanDaoHelper;
import com.privatro.weact.framework.ui.splash.SplashActivity;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.service.UpdateUserActOperListService;
import com.privatro.weact.functions.ui.activity.WEADetailFootprintActivity;
import com.privatro.weact.user.event.WEANewContactFriendEvent;
import com.privatro.weact.user.service.MatchNewFriendsService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The system jobs (update, push, deep link, background services), entered as Android enters them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class SystemJobsTest {

    // The Robolectric application, used for checking started activities, notifications, bound
    // services and link resolution.
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @Test
    public void newerVersionOpensUpdateDialogAndDownloadServiceFetchesApk() {
        TestUser.registerAndLogin("升级", "pwd");
        // The backend advertises 9.9, so starting the main screen should bring up the update
        // dialog.
        TestBackend.setAppVersion("9.9", "99", "修复若干问题");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The dialog shows only after the version check returns, so the test idles until
        // updateDialog finds it.
        TestUser.idleUntil(() -> updateDialog() != null);
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UpdateNotificationActivity.class.getName(), next.getComponent().getClassName());
        // isDownload is a static flag that is true once the download has been asked for; the later
        // wait for it to turn false marks the end of the download.
        assertTrue(DownloadService.isDownload);

        // The update screen starts and binds the download service, which fetches the apk the server names
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // The service's binder is registered with the shadow application under its component name,
        // so the update screen's bindService is handed this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), service.onBind(null));
        Robolectric.buildActivity(UpdateNotificationActivity.class, next).setup();
        TestUser.idleUntil(() -> !DownloadService.isDownload);
        // The apk is looked up where the update constants place it under external storage; a
        // non-empty file shows the fetch completed.
        File apk = new File(Environment.getExternalStorageDirectory() + UpdateHttpConstants.DOWNLOAD_SD_PATH,
                UpdateHttpConstants.DOWNLOAD_APK_NAME);
        assertTrue(apk.length() > 0);
    }

    @Test
    public void pushedNewActivityIsStoredBadgedAndOpensMainOnTap() {
        TestUser.registerAndLogin("推送", "pwd");
        WEANotifyMsgBeanDaoHelper.getInstance().deleteAll(); // the DAO helpers outlive a test
        // The subscriber is registered only around the delivery, so events from later steps are
        // not recorded.
        Events subscriber = new Events();
        EventBus.getDefault().register(subscriber);
        // The extras carry push code 200101 with category 1 and activity 15; the category and id
        // must come back as extras of the intent opened on tap.
        JPushInterface.deliverNotification(app, "新活动", "朋友邀请你参加活动",
                "{\"pushCode\":\"200101\",\"category\":\"1\",\"actId\":\"15\"}");
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(subscriber);

        // hasNewMsg for category 1 counts exactly one stored message.
        assertEquals(1, WEANotifyMsgBeanDaoHelper.getInstance().hasNewMsg((byte) 1));
        assertEquals(WEAActivityBusEvent.Method.NewActivityNF, ((WEAActivityBusEvent) subscriber.events.get(0)).getMethod());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // The badge is looked up on the second tab's indicator, which the RealTabHost shadow keeps
        // inside the TabWidget.
        View badge = tabs.getTabWidget().getChildAt(1).findViewById(R.id.tab_badge_view);
        TestUser.idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) badge).getText().toString());

        // Tapping the notification opens the main screen on that activity
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Sending the stored content intent replays a tap on the notification; any failure
            // becomes an assertion error.
            shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // category arrives as an int and actId as a long, although both were strings in the push
        // extras.
        assertEquals(1, opened.getIntExtra("category", -1));
        assertEquals(15L, opened.getLongExtra("actId", 0));
    }

    @Test
    public void pushedMessageOfAnotherCodeOnlyPostsItsEvent() {
        TestUser.registerAndLogin("消息", "pwd");
        WEANotifyMsgBeanDaoHelper.getInstance().deleteAll();
        Events subscriber = new Events();
        EventBus.getDefault().register(subscriber);
        // A message, not a notification, with another push code: it must post its event and store
        // nothing.
        JPushInterface.deliverMessage(app, "", "你的通讯录好友加入了", "{\"pushCode\":\"200203\"}");
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(subscriber);

        assertTrue(subscriber.events.get(0) instanceof WEANewContactFriendEvent);
        // The notification table stays empty, with a count of 0.
        assertEquals(0, WEANotifyMsgBeanDaoHelper.getInstance().getTotalCount());
    }

    @Test
    public void footprintLinkOpensFootprintDetailWithItsId() {
        TestUser.registerAndLogin("链接", "pwd");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("weact://mlink/wzd_ft_detail?param1=2&param2=15"));
        // resolveActivity confirms the manifest routes this link to the splash screen before it is
        // started.
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        TestUser.idleUntil(splash::isFinishing);
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(WEADetailFootprintActivity.class.getName(), opened.getComponent().getClassName());
        // param2 is passed on unchanged as a string extra, "15" here.
        assertEquals("15", opened.getStringExtra("param2"));
    }

    @Test
    public void defaultLinkWithLongActIdOpensMainOnItsTab() {
        TestUser.registerAndLogin("长号", "pwd");
        // param2 is 3000000000, above Integer.MAX_VALUE (2147483647), so it only fits in a long;
        // the splash must still open the main screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("weact://mlink/wzd_act?param1=1&param2=3000000000"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        TestUser.idleUntil(splash::isFinishing);
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // The intent the splash started lands the main screen on tab index 1.
        assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void actOperListServiceUploadsLikedListToServer() {
        long userId = TestUser.registerAndLogin("点赞", "pwd").id;
        // The liked list is written locally as a comma-separated string before the service runs.
        WEAContext.getInstance().writeActLikedList("101,102");

        Robolectric.buildIntentService(UpdateUserActOperListService.class, new Intent())
                .create().handleIntent();
        // The opers collection must hold the key userId:0 mapped to [101,102], for example
        // "42:0":[101,102] for user 42; the match is on the raw JSON text.
        TestUser.idleUntil(() -> TestBackend.list("opers").contains("\"" + userId + ":0\":[101,102]"));
        // First run after login: the open is reported with the app's version
        TestUser.idleUntil(() -> WEAContext.getInstance().readString("userCurrAppVer") != null);
        JsonObject user = null;
        // Scans the users list for this user's record; if several matched, the last one would win.
        for (JsonElement u : JsonParser.parseString(TestBackend.list("users")).getAsJsonArray()) {
            if (u.getAsJsonObject().get("userId").getAsLong() == userId) {
                user = u.getAsJsonObject();
            }
        }
        // The version reported with the open must be 1.0.1.
        assertEquals("1.0.1", user.get("_version").getAsString());
    }

    @Test
    public void matchNewFriendsServiceMatchesContactPhoneToRegisteredUser() {
        TestUser friend = TestUser.registerAndLogin("老朋友", "pwd");
        long me = TestUser.registerAndLogin("我", "pwd").id;
        // Registers the Contacts provider under the contacts authority, so the service's contact
        // queries get its rows.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        // One row holds the friend's registered mobile and one an unrelated number; only the first
        // should become a contact friend.
        Contacts.rows = new Object[][]{{"老王", friend.mobile, 0L, 7L}, {"路人", "13000000000", 0L, 8L}};

        Robolectric.buildIntentService(MatchNewFriendsService.class, new Intent()).create().handleIntent();
        TestUser.idleUntil(() -> ActNewContactFriendBeanDaoHelper.getInstance().getContactFriendOfUser(me, friend.id) != null);
        assertEquals(friend.mobile, ActNewContactFriendBeanDaoHelper.getInstance().getContactFriendOfUser(me, friend.id).getPhoneNum());
        // Exactly one contact friend is stored, so the second row produced no match.
        assertEquals(1, ActNewContactFriendBeanDaoHelper.getInstance().getAllData().size());
    }

    private static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A shown AlertDialog counts as the update dialog only if its message names the
            // advertised 9.9; String.valueOf keeps a null message from breaking the check.
            if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("最新版本：9.9")) {
                return (AlertDialog) d;
            }
        }
        // Null until the dialog has been shown, which is what idleUntil polls for.
        return null;
    }

    // Collects posted events in arrival order; EventBus calls the overload that matches the posted
    // type, and both add to the same list.
    public static class Events {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(WEAActivityBusEvent e) {
            events.add(e);
        }

        @Subscribe
        public void onEvent(WEANewContactFriendEvent e) {
            events.add(e);
        }
    }

    /** The phone book: rows of (display name, number, photo id, contact id). */
    public static class Contacts extends ContentProvider {
        /**
         * Static so the test can set the rows after the provider is created; once set, they stay
         * for any later test in the same JVM.
         */
        static Object[][] rows = new Object[0][];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection, so each row only fits a caller asking for
            // name, number, photo id and contact id in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Selection, arguments and sort order are ignored, so every query returns all rows.
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * The provider is read-only here: getType, insert, delete and update change nothing and
         * return null or 0.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
