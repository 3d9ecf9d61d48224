/*
 * Robolectric tests of the launch path from SplashActivity through the guide to login, and of
 * registration, password reset and login. startToLogin, passThreeScreens and logIn are static so
 * other test classes can reuse them; the first two leave a live LoginActivity controller that
 * later steps keep driving. Each test starts the backend in setUp and uses its own mobile number,
 * so accounts from different tests don't collide.
 */
package com.privatro.weact;

import static com.privatro.weact.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;

import com.privatro.weact.framework.ui.splash.GuideNewPagesActivity;
import com.privatro.weact.framework.ui.splash.SplashActivity;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import com.privatro.weact.user.ui.activity.LoginActivity;
import com.privatro.weact.user.ui.activity.RegisterActivity;
import com.privatro.weact.user.ui.activity.RegisterStep2Activity;
import com.privatro.weact.user.ui.activity.RegisterStep3Activity;
import com.privatro.weact.user.ui.activity.UserAgreementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The app's start from its launcher, and the account jobs that follow it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    /** Launches SplashActivity; a first start goes through the guide to the login screen. */
    static ActivityController<LoginActivity> startToLogin() {
        open(SplashActivity.class, new Intent());
        // follow expects the guide, so this helper only fits a start in which the guide has not
        // yet been passed.
        GuideNewPagesActivity guide = follow(GuideNewPagesActivity.class);
        click(guide, R.id.guide_start_btn);
        // The login screen is built from the intent the guide started, and its controller is
        // returned so callers can drive its lifecycle.
        return open(LoginActivity.class, started(LoginActivity.class));
    }

    /** Registers (or, with forgotPwd, resets) an account through the three screens, from the login screen. */
    static void passThreeScreens(ActivityController<LoginActivity> login, String mobile, String nick, String pwd, boolean forgotPwd) {
        // Registration and reset share the same three screens; only the entry button on the login
        // screen differs.
        click(login.get(), forgotPwd ? R.id.forget_passwd : R.id.top_btn_right);
        RegisterActivity step1 = follow(RegisterActivity.class);
        // The login screen is paused and stopped as it would be while the register screens cover
        // it, so the later restart matches a real return to it.
        login.pause().stop();
        type(step1, R.id.register_step1_mobile_et, mobile);
        click(step1, R.id.register_step1_btn);
        RegisterStep2Activity step2 = follow(RegisterStep2Activity.class);
        // Waits until the backend has issued a code for this mobile, then types exactly that code.
        waitFor("check code", () -> TestBackend.checkCode(mobile) != null);
        type(step2, R.id.register_step2_sms_code_edit, TestBackend.checkCode(mobile));
        click(step2, R.id.register_step2_btn);
        RegisterStep3Activity step3 = follow(RegisterStep3Activity.class);
        // A null nick skips the nickname field, as the reset run does.
        if (nick != null) type(step3, R.id.register_step3_nickname, nick);
        type(step3, R.id.register_step3_passwd, pwd);
        type(step3, R.id.register_step3_check_passwd, pwd);
        click(step3, R.id.register_step3_btn);
        // LoginActivity is singleTask: the running one gets the new intent and restarts with the mobile filled in.
        login.newIntent(started(LoginActivity.class)).restart().resume();
        // The filled-in mobile shows that the login screen received the new intent.
        assertEquals(mobile, ((android.widget.EditText) login.get().findViewById(R.id.login_user_edit)).getText().toString());
    }

    static void logIn(LoginActivity login, String mobile, String pwd) {
        type(login, R.id.login_user_edit, mobile);
        type(login, R.id.login_passwd_edit, pwd);
        click(login, R.id.login_login_btn);
    }

    @Test
    public void firstStartShowsGuideAndLaterStartShowsLogin() {
        // Two opens of the splash in one test: the first is a first start and shows the guide, the
        // second goes to login.
        open(SplashActivity.class, new Intent());
        started(GuideNewPagesActivity.class);
        open(SplashActivity.class, new Intent());
        started(LoginActivity.class);
    }

    @Test
    public void registerThroughThreeScreensThenLogIn() {
        ActivityController<LoginActivity> login = startToLogin();
        passThreeScreens(login, "13900000001", "newbie", "secret1", false);
        logIn(login.get(), "13900000001", "secret1");
        Intent main = started(MainActivity.class);
        // The fromLogin extra marks this start of the main screen as coming from the login.
        assertTrue(main.getBooleanExtra("fromLogin", false));
        // the login lands on tab 活动 once and opens no detail screen
        ActivityController<MainActivity> shown = open(MainActivity.class, main);
        FragmentTabHost tabs = (FragmentTabHost) shown.get().findViewById(android.R.id.tabhost);
        assertEquals(0, tabs.getCurrentTab());
        tabs.setCurrentTab(4);
        // A full pause, stop, restart, resume cycle plus two seconds of main-looper time; the tab
        // the user chose must survive it instead of jumping back to tab 0.
        shown.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(4, tabs.getCurrentTab());
        // Drains every activity started so far; none of them may be the detail screen.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(WEADetailActActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void resetForgottenPasswordThenLogInWithIt() {
        ActivityController<LoginActivity> login = startToLogin();
        passThreeScreens(login, "13900000002", "forgetful", "secret1", false);
        // The second pass, with forgotPwd, resets the same account's password and leaves the
        // nickname alone.
        passThreeScreens(login, "13900000002", null, "newpass2", true);
        logIn(login.get(), "13900000002", "secret1");
        // String.valueOf guards against no toast yet: null becomes the text "null", so startsWith
        // returns false and the wait goes on.
        waitFor("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败"));
        logIn(login.get(), "13900000002", "newpass2");
        started(MainActivity.class);
    }

    @Test
    public void wrongPasswordAndEmptyMobileAreRefused() {
        ActivityController<LoginActivity> login = startToLogin();
        passThreeScreens(login, "13900000003", "careful", "secret1", false);
        logIn(login.get(), "", "secret1");
        // The refusal toast is checked at once, without waiting.
        assertEquals("温馨提示：账号不能为空", ShadowToast.getTextOfLatestToast());
        logIn(login.get(), "13900000003", "wrong99");
        waitFor("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败"));
    }

    @Test
    public void loggedInStartGoesStraightToMain() {
        ActivityController<LoginActivity> login = startToLogin();
        passThreeScreens(login, "13900000004", "regular", "secret1", false);
        logIn(login.get(), "13900000004", "secret1");
        started(MainActivity.class);
        open(SplashActivity.class, new Intent());
        // After a login, a new start of the splash goes straight to the main screen, marked with
        // the bFromSplash extra.
        assertTrue(started(MainActivity.class).getBooleanExtra("bFromSplash", false));
    }

    @Test
    public void typedAccountStaysAfterReadingTheAgreement() {
        ActivityController<LoginActivity> login = startToLogin();
        type(login.get(), R.id.login_user_edit, "13900000005");
        click(login.get(), R.id.login_btn_agreement);
        started(UserAgreementActivity.class);
        // Leaving for the agreement screen and returning runs the full lifecycle, and the typed
        // account must survive it.
        login.pause().stop().restart().resume();
        assertEquals("13900000005", ((android.widget.EditText) login.get().findViewById(R.id.login_user_edit)).getText().toString());
    }

    @Test
    public void refusedCheckCodeRequestKeepsStepOne() {
        ActivityController<LoginActivity> login = startToLogin();
        click(login.get(), R.id.top_btn_right);
        RegisterActivity step1 = follow(RegisterActivity.class);
        // eleven digits, but not a mobile number: the server sends no check code
        type(step1, R.id.register_step1_mobile_et, "23900000006");
        click(step1, R.id.register_step1_btn);
        waitFor("refusal", () -> "温馨提示：验证码申请失败".equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started after the refusal, so the user stays on step one.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
