package com.privatro.weact.user.ui.activity;

import android.app.Activity;
import com.privatro.weact.TestUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTmpTest {
    @Test
    public void launchAll() throws Exception {
        TestUser.registerAndLogin("smoke", "pwd123");
        Class<?>[] all = {
            PersonalInfoMgmtActivity.class, BrowserAndResetPvImgActivity.class, ModifyPwdActivity.class,
            BindMobileActivity.class, BindWithDrawActivity.class, MyPrivacySettingActivity.class,
            CalendarReminderSettingActivity.class, NewMsgReminderSettingActivity.class,
            com.privatro.weact.functions.ui.activity.WEAConfigActivity.class,
            com.privatro.weact.functions.ui.activity.WEAToolDrawLotsActivity.class,
            com.privatro.weact.functions.ui.activity.WEAToolDrawLotsCfgActivity.class,
            com.privatro.weact.functions.ui.activity.WEAToolsDrawLotsNameListActivity.class,
            com.privatro.weact.functions.ui.activity.MineIncomeActivity.class,
            com.privatro.weact.functions.ui.activity.MineAccountBooksActivity.class,
            com.privatro.weact.functions.ui.activity.WEAIncomingHelperActivity.class,
            com.privatro.weact.framework.ui.activity.WEAAboutUS.class,
            com.privatro.weact.framework.ui.activity.WEAProductHelpActivity.class,
            com.privatro.weact.common.weixin.RecommendAppActivity.class,
            com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity.class,
        };
        StringBuilder sb = new StringBuilder();
        for (Class<?> c : all) {
            try {
                Robolectric.buildActivity((Class<Activity>) c).setup();
                TestUser.idleUntil(() -> true);
                sb.append("OK   ").append(c.getSimpleName()).append('\n');
            } catch (Throwable t) {
                Throwable r = t; while (r.getCause() != null) r = r.getCause();
                sb.append("FAIL ").append(c.getSimpleName()).append(": ").append(r).append(" @ ")
                  .append(r.getStackTrace().length > 0 ? r.getStackTrace()[0] : "").append('\n');
                for (StackTraceElement e : r.getStackTrace()) if (e.getClassName().startsWith("com.privatro")) { sb.append("       at ").append(e).append('\n'); break; }
            }
        }
        System.out.println("SMOKE\n" + sb);
    }
}
