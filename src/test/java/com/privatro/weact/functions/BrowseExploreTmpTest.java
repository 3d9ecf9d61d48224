package com.privatro.weact.functions;

import static com.privatro.weact.TestUser.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;

import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.RealTabHost;
import com.privatro.weact.TestBackend;
import com.privatro.weact.TestUser;
import com.privatro.weact.WEAContext;
import com.privatro.weact.functions.ui.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class BrowseExploreTmpTest {
    static void sleep(int n) { for (int i = 0; i < n; i++) { try { Thread.sleep(100);} catch (Exception e) {} org.robolectric.shadows.ShadowLooper.idleMainLooper(); } }
    static Intent next() { return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }

    @Test
    public void explore() throws Exception {
        TestBackend.start();
        ShadowLog.stream = System.out;
        TestUser.registerAndLogin("浏览者", "pwd2");
        WEAContext.getInstance().write("openAdSvr", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.pub_main_nav_tablayout);
        idleUntil(() -> tabs.getTabCount() >= 7);
        sleep(20);
        android.app.Dialog poster = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.poster_dialog_detail_btn) != null) poster = d;
        System.out.println("XX DIALOG " + poster + " " + ShadowDialog.getShownDialogs());
        if (poster != null) {
            poster.findViewById(R.id.poster_dialog_detail_btn).performClick();
            Intent i = next(); System.out.println("XX POSTER -> " + i);
            if (i != null) { Robolectric.buildActivity(WEAPosterDetailRulesActivity.class, i).setup(); sleep(5); }
        }
        com.youth.banner.Banner banner = (com.youth.banner.Banner) main.findViewById(R.id.banner);
        System.out.println("XX BANNER " + banner + " " + (banner == null ? "" : banner.getWidth() + "x" + banner.getHeight()));
        if (banner != null) {
            android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) banner.getChildAt(0);
            System.out.println("XX BANNER pages " + vp.getAdapter().getCount() + " child0 " + ((android.widget.ImageView) vp.getChildAt(0)).getDrawable());
        }
        for (int p = 1; p < 7; p++) {
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(p).performClick();
            sleep(15);
            System.out.println("XX CHANNEL " + p + " selected " + tabs.getSelectedTabPosition());
        }
        main.findViewById(R.id.pub_main_nav_add_btn).performClick();
        WEAActTypesFullShowActivity types = Robolectric.buildActivity(WEAActTypesFullShowActivity.class, next()).setup().get();
        android.support.v7.widget.RecyclerView grid = (android.support.v7.widget.RecyclerView) types.findViewById(R.id.full_act_types_rclv);
        sleep(5);
        System.out.println("XX GRID children " + grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.view.View b = grid.getChildAt(i).findViewById(R.id.full_act_type_grid_item_btn);
            if (b != null && "跑步".equals(((android.widget.TextView) b).getText().toString())) { b.performClick(); break; }
        }
        sleep(3);
        Intent ti = next(); System.out.println("XX TYPE -> " + ti + " " + (ti == null ? "" : ti.getExtras()));
        if (ti != null) { Robolectric.buildActivity(PubActTypeFilteredActivity.class, ti).setup(); sleep(20); }
        Intent mi = new Intent(); mi.putExtra("entityValue", 1);
        mi.setClass(RuntimeEnvironment.getApplication(), WEAMineCalendarFilterActivity.class);
        Robolectric.buildActivity(WEAMineCalendarFilterActivity.class, mi).setup(); sleep(10);
        Intent fi = new Intent(); fi.putExtra("entityValue", 2);
        fi.setClass(RuntimeEnvironment.getApplication(), WEAFootPrintCalendarFilterActivity.class);
        Robolectric.buildActivity(WEAFootPrintCalendarFilterActivity.class, fi).setup(); sleep(10);
        System.out.println("XX DONE");
    }
}
