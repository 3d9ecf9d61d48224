/*
 * Drives the activities tab of MainActivity from start to finish under Robolectric. One user
 * creates and publishes activities through ActivityMgrImpl and WEAActivityHelper, then a second
 * user opens the main screen. The tests check the channel lists, likes, the district and calendar
 * filters, the channel editor and the poster screen. TestBackend is started and reset before each
 * test, so server data from one test does not reach the next. Asynchronous loads are awaited with
 * idleUntil, and each new screen is built by hand from the intent the app started.
 */
package com.privatro.weact.functions;

import static com.privatro.weact.TestUser.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.RealTabHost;
import com.privatro.weact.TestBackend;
import com.privatro.weact.TestUser;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.framework.menu.SegmentedTabView;
import com.privatro.weact.framework.menu.TwoLevelsMenuView;
import com.privatro.weact.framework.ui.fragment.PubActRecyclerFragment;
import com.privatro.weact.common.weixin.RecommendAppActivity;
import com.privatro.weact.functions.adapter.ItemTouchHelperCallBack;
import com.privatro.weact.functions.adapter.PubActTypeChannelGridAdapter;
import com.privatro.weact.functions.bo.EActState;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.ui.activity.WEAActTypesFullShowActivity;
import com.privatro.weact.functions.ui.activity.WEAPosterDetailRulesActivity;
import com.privatro.weact.functions.ui.activity.WEAPubActCalendarFilterActivity;
import com.privatro.weact.functions.ui.fragment.PubActTypeFilteredFragment;
import com.privatro.weact.functions.ui.fragment.WEAPubMineActsFragment;
import com.privatro.weact.utils.DateUtil;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Tab 活动, its channels and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class BrowsePubActsTest {
    // Dates are this month's prefix plus a day number, so days such as 20, 22 and 25 fall within
    // the current month, where the calendar test reads its marked days.
    private static final String THIS_MONTH = new SimpleDateFormat("yyyy-MM-").format(Calendar.getInstance().getTime());

    @Before
    public void setUp() {
        // start comes before reset, so the backend is running before its data is cleared for this
        // test.
        TestBackend.start();
        TestBackend.reset();
    }

    /** Another user creates and publishes public activities in 上海市 through the publish path. */
    private static List<Long> publishAsOtherUser(String[]... acts) {
        List<Long> ids = new ArrayList<>();
        // Registering logs the publisher in, so every activity below is created under that
        // account; the viewer logs in later as a different user.
        TestUser.registerAndLogin("发布者", "pwd1");
        for (String[] a : acts) {
            try {
                // Each array holds title, type, district and day of month; for example, day "20"
                // becomes the 20th of this month at 09:00:00.
                ids.add(publish(a[0], a[1], a[2], DateUtil.stringToDate(THIS_MONTH + a[3] + " 09:00:00", "yyyy-MM-dd HH:mm:ss")));
            } catch (Exception e) {
                // A parse failure becomes an AssertionError, so the helper needs no throws clause
                // and the test stops at once.
                throw new AssertionError(e);
            }
        }
        return ids;
    }

    /** The signed-in user creates and publishes a public activity of two hours in 上海市 through the publish path. */
    private static long publish(String title, String type, String district, Date begin) {
        ActActivityBean act = new ActActivityBean();
        act.setTitle(title);
        act.setCategory((byte) 3);
        act.setType(type);
        act.setCityName("上海市");
        act.setDistrictName(district);
        act.setBeginTime(begin);
        // The end is begin plus 2 × 3,600,000 ms, two hours later.
        act.setEndTime(new Date(begin.getTime() + 2 * 3600000L));
        act.setStatus((byte) EActState.ActStateNew.getValue());
        TestUser.Result created = TestUser.await(l -> new ActivityMgrImpl().createAct(act, false, l));
        assertNull(created.error);
        // The create response carries the new id either inside a ResultRetCode or as the bare
        // value; both forms are turned into a long through their string form.
        Object id = created.response instanceof ResultRetCode ? ((ResultRetCode) created.response).getObj() : created.response;
        act.setEntityId(Long.parseLong(String.valueOf(id)));
        // Publishing uses the server id, which is why the id is set on the bean before this call.
        assertNull(TestUser.await(l -> WEAActivityHelper.getInstance().publishActWithMembers(act, "", null, false, l)).error);
        return act.getEntityId();
    }

    /** Logs in a new viewer and opens the main screen on tab 活动. */
    private static MainActivity openMainAsViewer() {
        TestUser.registerAndLogin("浏览者", "pwd2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until at least seven channel tabs exist, because the tests tap fixed positions
        // such as channel 5.
        idleUntil(() -> channels(main) != null && channels(main).getTabCount() >= 7);
        return main;
    }

    private static TabLayout channels(Activity main) {
        return (TabLayout) main.findViewById(R.id.pub_main_nav_tablayout);
    }

    /** The page fragment of a channel (created once the pager reaches it). */
    private static Fragment page(MainActivity main, Class<?> type, int position) {
        // Channel pages live in the child fragment manager of PubActRecyclerFragment; a page is
        // matched by type, by having a view, and by arguments whose string contains "Position="
        // followed by the index.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PubActRecyclerFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child) && child.getView() != null && child.getArguments() != null
                            && child.getArguments().toString().contains("Position=" + position)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    // Clicks a tab through the strip's first child, which holds one view per tab, then waits until
    // that position's page has a view.
    private static Fragment openChannel(MainActivity main, int position, Class<?> type) {
        ((ViewGroup) channels(main).getChildAt(0)).getChildAt(position).performClick();
        idleUntil(() -> page(main, type, position) != null);
        return page(main, type, position);
    }

    /** The titles of the activity rows a list shows. */
    private static List<String> titles(View root, int listId) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.t3d_item_title);
            // Only titles that are shown are collected, so rows whose title view is hidden are
            // left out.
            if (title != null && title.isShown()) titles.add(title.getText().toString());
        }
        return titles;
    }

    private static View row(View root, int listId, String title) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.t3d_item_title);
            if (t != null && t.getText().toString().equals(title)) return list.getChildAt(i);
        }
        // A missing row fails the test at once instead of returning null.
        throw new AssertionError("no row " + title);
    }

    private static Intent started(Class<?> cls) {
        Intent[] found = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents for other screens are
        // used up while polling; the one-element array carries the match out of the lambda.
        idleUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Lets the channel's first loads finish: opening a type channel sends its first request more
     * than once, and their answers are merged on a work thread.
     */
    private static void settle() {
        // The wait is 1,500 ms of wall-clock time, taken through idleUntil.
        long end = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void endedActivityShowsOnceAmongAllEnded() {
        MainActivity main = openMainAsViewer();
        // Publishing after the viewer has logged in makes the viewer the creator, which puts the
        // activity under 我发布的; it began seven days ago and lasts two hours, so it has ended.
        publish("上周的讲座", "学习", "浦东新区", new Date(System.currentTimeMillis() - 7 * 86400000L));

        // channel 我发布的 with source 全部 and status 已结束
        View mine = openChannel(main, 1, WEAPubMineActsFragment.class).getView();
        settle();
        ((Spinner) mine.findViewById(R.id.mine_all_spinner)).setSelection(0);
        ((Spinner) mine.findViewById(R.id.mine_status_spinner)).setSelection(3);
        idleUntil(() -> titles(mine, R.id.mine_main_recycler_view).contains("上周的讲座"));
        settle();
        // Settling again before the final check lets late merged answers arrive, so a second copy
        // of the row would show up here.
        assertEquals(Arrays.asList("上周的讲座"), titles(mine, R.id.mine_main_recycler_view));
    }

    /** Opens the drop-down of a filter column and taps one of its first-level entries. */
    private static void chooseInMenu(SegmentedTabView tabs, int column, String entry) {
        tabs.getChildAt(column).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView level1 = (ListView) menu.findViewById(R.id.listView);
        for (int i = 0; i < level1.getCount(); i++) {
            if (entry.equals(level1.getAdapter().getItem(i))) {
                int pos = i;
                // setSelection scrolls the entry into view; its row exists only after layout, at
                // child index pos minus the first visible position.
                level1.setSelection(pos);
                idleUntil(() -> level1.getChildAt(pos - level1.getFirstVisiblePosition()) != null);
                level1.getChildAt(pos - level1.getFirstVisiblePosition()).findViewById(R.id.cmn_menu_title_tv).performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    @Test
    public void publishedActsShowInChannelZeroAndTypeChannelFiltersByType() {
        // Only the activity of type "运动/羽毛球" belongs in channel 5; the reading club is the one it
        // must leave out.
        publishAsOtherUser(new String[]{"周末羽毛球", "运动/羽毛球", "浦东新区", "20"},
                new String[]{"读书分享会", "学习/读书会", "徐汇区", "21"});
        MainActivity main = openMainAsViewer();

        View channel0 = main.findViewById(R.id.pub_act_body_rcv).getRootView();
        // Channel 0 lists every published activity, so both titles show there.
        idleUntil(() -> titles(channel0, R.id.pub_act_body_rcv).size() == 2);
        assertTrue(titles(channel0, R.id.pub_act_body_rcv).contains("读书分享会"));

        // Checks that tab 5 is the 羽毛球 channel before opening it, since the position is fixed.
        assertEquals("羽毛球", channels(main).getTabAt(5).getText().toString());
        Fragment badminton = openChannel(main, 5, PubActTypeFilteredFragment.class);
        idleUntil(() -> !titles(badminton.getView(), R.id.pub_act_filter_rcv).isEmpty());
        assertEquals(Arrays.asList("周末羽毛球"), titles(badminton.getView(), R.id.pub_act_filter_rcv));
    }

    @Test
    public void likeIsSentToServerAndShowsOnTheRow() {
        long actId = publishAsOtherUser(new String[]{"周末羽毛球", "运动/羽毛球", "浦东新区", "20"}).get(0);
        MainActivity main = openMainAsViewer();
        View channel0 = main.findViewById(R.id.pub_act_body_rcv).getRootView();
        idleUntil(() -> titles(channel0, R.id.pub_act_body_rcv).size() == 1);

        row(channel0, R.id.pub_act_body_rcv, "周末羽毛球").findViewById(R.id.t3d_item_like_imgv).performClick();
        // The like has reached the server once the activity id appears in TestBackend's "opers"
        // list.
        idleUntil(() -> TestBackend.list("opers").contains(String.valueOf(actId)));
        // The row is looked up again on each poll, until its like count reads 1.
        idleUntil(() -> ((TextView) row(channel0, R.id.pub_act_body_rcv, "周末羽毛球")
                .findViewById(R.id.t3d_item_like_num_tv)).getText().toString().equals("1"));
    }

    @Test
    public void districtFilterNarrowsTheTypeChannel() {
        publishAsOtherUser(new String[]{"浦东羽毛球", "运动/羽毛球", "浦东新区", "20"},
                new String[]{"徐汇羽毛球", "运动/羽毛球", "徐汇区", "22"});
        MainActivity main = openMainAsViewer();
        Fragment badminton = openChannel(main, 5, PubActTypeFilteredFragment.class);
        idleUntil(() -> titles(badminton.getView(), R.id.pub_act_filter_rcv).size() == 2);
        // Both rows have loaded and the repeated first loads have settled before a filter is
        // chosen, so the check below sees the filtered list and not a late first load.
        settle();

        SegmentedTabView filters = (SegmentedTabView) badminton.getView().findViewById(R.id.segmented_tab_view);
        // Column 0 is the district filter; choosing 徐汇区 should leave only the activity published
        // in that district.
        chooseInMenu(filters, 0, "徐汇区");
        idleUntil(() -> titles(badminton.getView(), R.id.pub_act_filter_rcv).equals(Arrays.asList("徐汇羽毛球")));
        assertEquals("徐汇区", filters.getTitle(0));
        // the type menu holds the channel's type as its choice
        filters.getChildAt(1).performClick();
        // Reopening column 1 shows the type menu, whose shown text is still the channel's type.
        assertEquals("羽毛球", ((TwoLevelsMenuView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getShowText());
    }

    @Test
    public void calendarMarksTheDaysThatHaveActivities() {
        // Two badminton activities on the 20th and 22nd and a reading club on the 25th; only the
        // first two belong to this type channel.
        publishAsOtherUser(new String[]{"浦东羽毛球", "运动/羽毛球", "浦东新区", "20"},
                new String[]{"徐汇羽毛球", "运动/羽毛球", "徐汇区", "22"},
                new String[]{"读书分享会", "学习/读书会", "徐汇区", "25"});
        MainActivity main = openMainAsViewer();
        Fragment badminton = openChannel(main, 5, PubActTypeFilteredFragment.class);
        settle();
        // Entry 日历 of column 2 starts the calendar screen, which is then built from the started
        // intent.
        chooseInMenu((SegmentedTabView) badminton.getView().findViewById(R.id.segmented_tab_view), 2, "日历");

        WEAPubActCalendarFilterActivity calendar = Robolectric.buildActivity(WEAPubActCalendarFilterActivity.class,
                started(WEAPubActCalendarFilterActivity.class)).setup().get();
        View calendarView = calendar.findViewById(R.id.calendar_view);
        idleUntil(() -> markedDays(calendarView).size() == 2);
        // The 25th holds an activity of another type and is not marked, so the calendar keeps the
        // channel's type filter.
        assertEquals(Arrays.asList("20", "22"), markedDays(calendarView));
    }

    /** The day numbers the calendar shows with a dot. */
    private static List<String> markedDays(View v) {
        List<String> days = new ArrayList<>();
        // A day counts as marked when its shown text carries a DotSpan; ViewGroups are walked
        // depth-first, and days are collected in view order.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) v).getText();
            if (text.getSpans(0, text.length(), DotSpan.class).length > 0) days.add(text.toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) days.addAll(markedDays(((ViewGroup) v).getChildAt(i)));
        }
        return days;
    }

    @Test
    public void savingReorderedChannelsIsStoredOnServerAndShowsInTab() {
        TestUser.registerAndLogin("浏览者", "pwd2");
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainCtl.get();
        // Exactly seven tabs are required here, which fixes the positions the drag and the final
        // checks use.
        idleUntil(() -> channels(main) != null && channels(main).getTabCount() == 7);

        main.findViewById(R.id.pub_main_nav_add_btn).performClick();
        ActivityController<WEAActTypesFullShowActivity> typesCtl =
                Robolectric.buildActivity(WEAActTypesFullShowActivity.class, started(WEAActTypesFullShowActivity.class)).setup();
        // Main is paused and stopped as if the editor covered it, so the later restart and resume
        // run its return path.
        mainCtl.pause().stop();
        WEAActTypesFullShowActivity types = typesCtl.get();
        RecyclerView grid = (RecyclerView) types.findViewById(R.id.full_act_types_rclv);
        idleUntil(() -> grid.getChildCount() > 8);
        // Grid position 6 holds 羽毛球 and position 7 holds 网球, the pair the drag swaps.
        assertEquals("羽毛球", ((TextView) grid.getChildAt(6).findViewById(R.id.full_act_type_grid_item_btn)).getText().toString());

        // Edit, drag 网球 onto 羽毛球, done.
        shadowOf(types).clickMenuItem(Menu.FIRST);
        // The drag is performed by calling onMove directly, moving the holder at 7 onto the one at
        // 6, between the menu clicks that enter and leave edit mode.
        new ItemTouchHelperCallBack((PubActTypeChannelGridAdapter) grid.getAdapter())
                .onMove(grid, grid.getChildViewHolder(grid.getChildAt(7)), grid.getChildViewHolder(grid.getChildAt(6)));
        shadowOf(types).clickMenuItem(Menu.FIRST);
        // Saving is confirmed when TestBackend's "users" list holds the new comma-separated order,
        // with 网球 before 羽毛球.
        idleUntil(() -> TestBackend.list("users").contains("精选,我发布的,我参与的,我关注的,我被邀的,网球,羽毛球"));

        typesCtl.pause().stop().destroy();
        mainCtl.restart().resume();
        // After the return, tab 5 shows 网球 and tab 6 shows 羽毛球, so the main screen has applied the
        // saved order.
        idleUntil(() -> "网球".equals(String.valueOf(channels(main).getTabAt(5).getText())));
        assertEquals("羽毛球", channels(main).getTabAt(6).getText().toString());
    }

    @Test
    public void removingAChannelAfterADragRemovesThatChannel() {
        TestUser.registerAndLogin("浏览者", "pwd2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> channels(main) != null && channels(main).getTabCount() == 7);
        main.findViewById(R.id.pub_main_nav_add_btn).performClick();
        WEAActTypesFullShowActivity types = Robolectric.buildActivity(WEAActTypesFullShowActivity.class,
                started(WEAActTypesFullShowActivity.class)).setup().get();
        RecyclerView grid = (RecyclerView) types.findViewById(R.id.full_act_types_rclv);
        idleUntil(() -> grid.getChildCount() > 8);

        // Edit, drag 网球 onto 羽毛球, then remove 网球 with its close icon.
        shadowOf(types).clickMenuItem(Menu.FIRST);
        // The grid is idled and laid out by hand at 480 by 3000 pixels, so that holders for
        // adapter positions 6 and 7 can be found.
        shadowOf(Looper.getMainLooper()).idle();
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 3000);
        RecyclerView.ViewHolder tennis = grid.findViewHolderForAdapterPosition(7);
        assertEquals("网球", ((TextView) tennis.itemView.findViewById(R.id.full_act_type_grid_item_btn)).getText().toString());
        new ItemTouchHelperCallBack((PubActTypeChannelGridAdapter) grid.getAdapter())
                .onMove(grid, tennis, grid.findViewHolderForAdapterPosition(6));
        // The close icon asks for confirmation; pressing the positive button of the latest
        // AlertDialog removes the channel.
        tennis.itemView.findViewById(R.id.full_act_type_grid_item_select_imgv).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(types).clickMenuItem(Menu.FIRST);
        idleUntil(() -> TestBackend.list("users").contains("精选,我发布的,我参与的,我关注的,我被邀的,羽毛球"));
        // 网球 must be absent from the saved order, which shows that the dragged channel was removed
        // and not the one at its old position.
        assertFalse(TestBackend.list("users").contains("网球"));
    }

    @Test
    public void posterOpensItsRulesScreenWhenTheServerTurnsItOn() {
        // Turns the poster on for app version 1.0 through the backend control; the finally block
        // sends the same call with "0", so later tests start with it off.
        control("appVersion", "1.0", "1", "", "1");
        try {
            TestUser.registerAndLogin("浏览者", "pwd2");
            // A first start lets the app fetch the setting and store openAdSvr; only a later start
            // shows the poster.
            Robolectric.buildActivity(MainActivity.class).setup();
            idleUntil(() -> WEAContext.getInstance().readBoolean("openAdSvr"));

            // The next start shows the poster.
            Robolectric.buildActivity(MainActivity.class).setup();
            Dialog[] poster = new Dialog[1];
            idleUntil(() -> {
                // Each poll advances the main looper by 100 ms, so a delayed poster dialog gets
                // its chance to show.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    // The poster is whichever showing dialog contains the detail button.
                    if (d.isShowing() && d.findViewById(R.id.poster_dialog_detail_btn) != null) poster[0] = d;
                }
                return poster[0] != null;
            });
            poster[0].findViewById(R.id.poster_dialog_detail_btn).performClick();
            // Tapping the detail button closes the poster before the rules screen starts.
            assertFalse(poster[0].isShowing());
            Activity rules = Robolectric.buildActivity(WEAPosterDetailRulesActivity.class,
                    started(WEAPosterDetailRulesActivity.class)).setup().get();
            rules.findViewById(R.id.poster_detail_bottom_btn).performClick();
            // The rules screen's bottom button must start RecommendAppActivity with
            // onlyAdPosterShare set to true.
            assertTrue(started(RecommendAppActivity.class)
                    .getBooleanExtra("onlyAdPosterShare", false));
        } finally {
            control("appVersion", "1.0", "1", "", "0");
        }
    }

    @SuppressWarnings("unchecked")
    private static String control(String... args) {
        // The control function is read from the system property weact.backend.control; the cast to
        // Function is unchecked, which the annotation silences.
        return ((Function<String[], String>) System.getProperties().get("weact.backend.control")).apply(args);
    }
}
