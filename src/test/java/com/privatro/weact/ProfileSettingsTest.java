/*
 * Robolectric tests that drive the profile and settings screens the way a user would, then check
 * the result on the test backend, in local preferences and on the main screen's tab 我. Each test
 * starts the backend in setUp and registers and logs in a fresh user through TestUser. It then
 * opens screens, types, clicks and waits for asynchronous work with waitFor before asserting.
 * serverUser and privacyOnServer read the backend's users list to confirm what reached the server,
 * and tabMe opens the main screen on its fifth tab to check what is shown locally.
 */
package com.privatro.weact;

import static com.privatro.weact.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privatro.weact.framework.ui.splash.GuideNewPagesActivity;
import com.privatro.weact.framework.ui.splash.SplashActivity;
import com.privatro.weact.functions.ui.activity.WEAConfigActivity;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.ui.activity.BindMobileActivity;
import com.privatro.weact.user.ui.activity.BrowserAndResetPvImgActivity;
import com.privatro.weact.user.ui.activity.LoginActivity;
import com.privatro.weact.user.ui.activity.ModifyPwdActivity;
import com.privatro.weact.user.ui.activity.MyPrivacySettingActivity;
import com.privatro.weact.user.ui.activity.PersonalInfoMgmtActivity;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** My profile and settings; log out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ProfileSettingsTest {

    @Before
    public void setUp() {
        // Called before every test, so each test can assume the backend is up before it registers
        // its user.
        TestBackend.start();
    }

    /** The server's record of a user. */
    private static JSONObject serverUser(long id) throws Exception {
        // Parses the whole users collection as a JSON array and scans it in order; the first
        // record whose userId matches is returned.
        JSONArray users = new JSONArray(TestBackend.list("users"));
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getLong("userId") == id) return users.getJSONObject(i);
        }
        // A missing user fails the test as an AssertionError instead of returning null, so callers
        // can chain getString or optInt on the result.
        throw new AssertionError("no user " + id);
    }

    /** Starts the main screen and shows tab 我. */
    private static MainActivity tabMe() {
        // Each call builds a new MainActivity from an empty intent, so calling tabMe twice in one
        // test gives two separate screens.
        MainActivity main = open(MainActivity.class, new Intent()).get();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // Index 4 is the fifth tab; the title view is awaited rather than looked up at once, since
        // the tab's content may not be in place right after the switch.
        tabs.setCurrentTab(4);
        waitFor("tab 我", () -> main.findViewById(R.id.user_title_tv) != null);
        return main;
    }

    @Test
    public void nicknameAndSignatureReachServerAndShowOnTabMeAfterRestart() throws Exception {
        TestUser me = TestUser.registerAndLogin("old", "pwd123");
        // Tapping the title on tab 我 is expected to open the personal info screen, which follow
        // then picks up.
        click(tabMe(), R.id.user_title_tv);
        PersonalInfoMgmtActivity info = follow(PersonalInfoMgmtActivity.class);
        type(info, R.id.personal_user_nick_name_et, "Newbie");
        type(info, R.id.personal_signinfo_et, "hello world");
        // The menu click triggers the save, and the wait below treats the screen finishing as the
        // sign that the save came back.
        shadowOf(info).clickMenuItem(1);
        waitFor("saved", info::isFinishing);

        // The server's copy is checked before any screen is reopened, so a value kept only in
        // memory would fail here.
        JSONObject onServer = serverUser(me.id);
        assertEquals("Newbie", onServer.getString("nickName"));
        assertEquals("hello world", onServer.getString("signInfo"));

        // A new main screen and a freshly opened info screen stand for the restart; both must read
        // the new values back instead of keeping them from the edit screen.
        MainActivity main = tabMe();
        assertEquals("Newbie", ((TextView) main.findViewById(R.id.user_title_tv)).getText().toString());
        PersonalInfoMgmtActivity again = open(PersonalInfoMgmtActivity.class, new Intent()).get();
        assertEquals("hello world", ((TextView) again.findViewById(R.id.personal_signinfo_et)).getText().toString());
    }

    @Test
    public void newAvatarIsUploadedAndShowsOnTabMe() throws Exception {
        TestUser me = TestUser.registerAndLogin("face", "pwd123");
        // Precondition: a new user has no avatar on the server yet, so the later headPicName check
        // proves that the upload set it.
        assertTrue(serverUser(me.id).isNull("headPicName"));
        PersonalInfoMgmtActivity info = open(PersonalInfoMgmtActivity.class, new Intent()).get();
        click(info, R.id.personal_portrait_imgv);
        // The portrait screen is built from the intent the click started, so it gets the same
        // extras the app passes to it.
        BrowserAndResetPvImgActivity portrait = open(BrowserAndResetPvImgActivity.class, started(BrowserAndResetPvImgActivity.class)).get();
        // the camera and the crop can't be had here: the crop leaves its picture in output_img.jpg
        TestUser.picture(new File(FrameworkUtil.getFullPathOfImageFile("output_img.jpg")), Color.BLUE);
        // Delivers an OK result for request code 3 with a null data intent; the screen must then
        // take the picture from the file written above and upload it.
        shadowOf(portrait).callOnActivityResult(3, Activity.RESULT_OK, null);
        waitFor("uploaded", portrait::isFinishing);

        // The expected name comes from the app's own naming helper with the same user id, so the
        // assertion does not hard-code the naming scheme.
        String name = WEAUserHelper.getInstance().genUserPortraitImgName(me.id, false);
        assertEquals(name, serverUser(me.id).getString("headPicName"));
        // The name must be in both the user record and the files store; the record alone could
        // point at a file that was never uploaded.
        assertTrue(TestBackend.list("files").contains(name));
        MainActivity main = tabMe();
        // its 96 px thumbnail
        waitFor("avatar on tab 我", () -> TestUser.shownWidth(main.findViewById(R.id.user_pv_image)) == 96);
    }

    @Test
    public void emptyNicknameIsRefused() throws Exception {
        // The user registers with nickname keepme, so the last assertion can show the server value
        // stayed unchanged.
        TestUser me = TestUser.registerAndLogin("keepme", "pwd123");
        PersonalInfoMgmtActivity info = open(PersonalInfoMgmtActivity.class, new Intent()).get();
        type(info, R.id.personal_user_nick_name_et, "");
        // The refusal toast appears as soon as the field is emptied, before any save is tried.
        assertEquals("昵称不可为空哦", ShadowToast.getTextOfLatestToast());
        shadowOf(info).clickMenuItem(1);
        // Runs all pending main-thread work, so a save that had gone through would already have
        // the screen finishing.
        ShadowLooper.idleMainLooper();
        assertFalse(info.isFinishing());
        assertEquals("keepme", serverUser(me.id).getString("nickName"));
    }

    @Test
    public void passwordChangedWithCheckCodeLogsInWithNewOneOnly() {
        TestUser me = TestUser.registerAndLogin("pwduser", "oldpwd1");
        ModifyPwdActivity pwd = open(ModifyPwdActivity.class, new Intent()).get();
        // Registering already issued a check code for this mobile; it is kept so that the wait
        // below can tell when the button produced a different, newer code.
        String registerCode = TestBackend.checkCode(me.mobile);
        click(pwd, R.id.modify_pwd_check_code_sms_btn);
        waitFor("new check code", () -> !registerCode.equals(TestBackend.checkCode(me.mobile)));
        type(pwd, R.id.modify_pwd_sms_code_edit, TestBackend.checkCode(me.mobile));
        // The new password field is expected to be enabled only after the code is accepted, so its
        // enabled state is the signal to go on.
        waitFor("code verified", () -> pwd.findViewById(R.id.modify_pwd_new_pwd_et).isEnabled());
        type(pwd, R.id.modify_pwd_new_pwd_et, "newpwd2");
        type(pwd, R.id.modify_pwd_check_pwd, "newpwd2");
        click(pwd, R.id.modify_pwd_ok_btn);
        waitFor("password reset", pwd::isFinishing);

        // Each login is judged by its result type: an ActUserBean means success and anything else
        // means refused, so the old password must no longer work.
        assertTrue(TestUser.login(me.mobile, "newpwd2") instanceof com.privatro.weact.bean.ActUserBean);
        assertFalse(TestUser.login(me.mobile, "oldpwd1") instanceof com.privatro.weact.bean.ActUserBean);
    }

    @Test
    public void mobileOfNoOneIsBound() throws Exception {
        TestUser me = TestUser.registerAndLogin("binder", "pwd123");
        // A number that belongs to no account yet, as the test's subject requires, so the bind can
        // succeed.
        String mobile = TestUser.newMobile();
        MainActivity main = tabMe();
        click(main, R.id.user_title_tv);
        PersonalInfoMgmtActivity info = follow(PersonalInfoMgmtActivity.class);
        click(info, R.id.personal_bind_mobile_row);
        BindMobileActivity bind = follow(BindMobileActivity.class);
        type(bind, R.id.bind_mp_mobile_edit, mobile);
        // The SMS button becomes enabled only after the app has checked the typed number, so a
        // click made earlier would do nothing.
        waitFor("mobile checked", () -> bind.findViewById(R.id.bind_mp_check_code_sms_btn).isEnabled());
        click(bind, R.id.bind_mp_check_code_sms_btn);
        // Unlike the password test, no earlier code exists for this number, so any non-null code
        // is the fresh one.
        waitFor("check code", () -> TestBackend.checkCode(mobile) != null);
        type(bind, R.id.bind_mp_sms_code_edit, TestBackend.checkCode(mobile));
        waitFor("code verified", () -> bind.findViewById(R.id.bind_mp_ok_btn).isEnabled());
        click(bind, R.id.bind_mp_ok_btn);
        waitFor("bound", bind::isFinishing);

        // Both the server record and the app's in-memory context must hold the new mobile.
        assertEquals(mobile, serverUser(me.id).getString("mobile"));
        assertEquals(mobile, WEAContext.getInstance().getCurrUserMobile());
        // back on tab 我 its order counts reload under its progress dialog, which closes again; only
        // this run's screens answer the event (a screen left by an earlier test showed its dialog in
        // that test's window manager, which Robolectric has since replaced, and crashed the next time)
        ShadowLooper.idleMainLooper();
        waitFor("order counts reloaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        // A dialog's context is a wrapper, so its base context is unwrapped and compared with the
        // three screens of this test; a dialog owned by any other activity fails the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(Arrays.asList(main, info, bind).contains(((ContextWrapper) d.getContext()).getBaseContext()));
        }
    }

    @Test
    public void privacyBitsReachServer() throws Exception {
        TestUser me = TestUser.registerAndLogin("private", "pwd123");
        // Preferences are reset to their defaults first, so the checkbox's starting state does not
        // depend on an earlier test.
        WEAContext.getInstance().setupDefaultStoreValue();
        MyPrivacySettingActivity privacy = open(MyPrivacySettingActivity.class, new Intent()).get();
        CheckBox byMobile = (CheckBox) privacy.findViewById(R.id.privacy_setting_mobile_check);
        assertTrue(byMobile.isChecked());
        // Half a second passes before the first click, giving the newly opened screen time to
        // settle.
        Thread.sleep(500);
        byMobile.performClick();
        // mobile off, user id and contacts on: 0x02 | 0x04
        waitFor("privacy on server", () -> privacyOnServer(me.id) == 6);
        // The local preference must follow the checkbox, just as the server value does.
        assertFalse(WEAContext.getInstance().readBoolean("SEARCHED_BY_MOBILE"));

        // contacts off too: 0x02; the screen opens again as it was left
        privacy.findViewById(R.id.privacy_setting_contacts_check).performClick();
        waitFor("privacy on server", () -> privacyOnServer(me.id) == 2);
        // Reopening the screen checks that it builds its state from what was stored and not from
        // defaults.
        MyPrivacySettingActivity again = open(MyPrivacySettingActivity.class, new Intent()).get();
        assertFalse(((CheckBox) again.findViewById(R.id.privacy_setting_contacts_check)).isChecked());
        assertFalse(WEAContext.getInstance().readBoolean("ALLOW_FROM_MP_CONTACTS"));
    }

    // Returns -1 when the field is absent, so a wait comparing with 6 or 2 keeps polling until the
    // server has a value; the checked exception is wrapped because the waitFor lambdas cannot
    // throw it.
    private static int privacyOnServer(long id) {
        try {
            return serverUser(id).optInt("_privacyVal", -1);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tabMeShowsReleaseWithTwoDigitPartAsNewer() {
        TestUser.registerAndLogin("ver", "pwd123");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Sets the installed version to 1.9 in Robolectric's package manager. Compared as text,
        // "1.10" sorts below "1.9", so a hint that names 1.10 proves the parts are compared as
        // numbers.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        TestBackend.setAppVersion("1.10", "110", "");
        try {
            TextView hint = (TextView) tabMe().findViewById(R.id.config_about_hint_tv);
            waitFor("the newer version in the hint", () -> hint.getText().toString().contains("1.10"));
        } finally {
            // The backend's version is restored in finally, so a failed assertion does not leave
            // later tests being offered an update.
            TestBackend.setAppVersion("1.0", "1", "");
        }
    }

    @Test
    public void logoutReturnsToLoginAndRestartStaysThere() {
        TestUser me = TestUser.registerAndLogin("leaver", "pwd123");
        click(tabMe(), R.id.mine_config_row);
        WEAConfigActivity config = follow(WEAConfigActivity.class);
        click(config, R.id.logout_row);
        // Confirms the logout dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout is expected to start the splash screen and not go straight to login.
        started(SplashActivity.class);
        assertFalse(WEAContext.getInstance().readBoolean("UserAuthorized"));
        assertEquals(-1, WEAContext.getInstance().getCurrentUserId());
        // The local user record is gone as well as the preferences: looking the user up by id
        // returns null.
        assertNull(new com.privatro.weact.user.mgr.UserMgrImpl().findByUserId("" + me.id, true, null));

        // the splash screen leads to login (all preferences are gone, so through the guide once)
        open(SplashActivity.class, new Intent());
        // Because the preferences were cleared, the guide shows again and has to be passed once
        // more.
        click(follow(GuideNewPagesActivity.class), R.id.guide_start_btn);
        started(LoginActivity.class);
        // a restart stays on login
        open(SplashActivity.class, new Intent());
        // The second start, still logged out, goes straight to login without the guide.
        started(LoginActivity.class);
    }
}
