package com.privatro.weact;

import static com.privatro.weact.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.framework.ui.activity.WEAAboutUS;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.adapter.DrawLostsGroupedRecyclerAdapter;
import com.privatro.weact.functions.bo.EActPublishOperType;
import com.privatro.weact.functions.bo.EActState;
import com.privatro.weact.functions.bo.EActSwitchTagType;
import com.privatro.weact.functions.ui.activity.MineAccountBooksActivity;
import com.privatro.weact.functions.ui.activity.MineIncomeActivity;
import com.privatro.weact.functions.ui.activity.WEAToolDrawLotsActivity;
import com.privatro.weact.functions.ui.activity.WEAToolDrawLotsCfgActivity;
import com.privatro.weact.functions.ui.activity.WEAToolsDrawLotsNameListActivity;
import com.privatro.weact.user.mgr.UserMgrImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** Draw lots, income and withdrawal, about. */
@RunWith(RobolectricTestRunner.class)
public class ToolsIncomeAboutTest {
    /**
     * Six names, so a draw into two groups must give three apiece.
     */
    private static final List<String> NAMES = Arrays.asList("Ann", "Bob", "Cat", "Dan", "Eve", "Fay");

    @Before
    public void setUp() {
        // Runs before each test, so weact.backend.url and the proxy properties are set before any
        // screen or manager makes a request.
        TestBackend.start();
    }

    /** The dialog on top that holds the given view (progress dialogs of network calls come and go). */
    private static Dialog dialogWith(int viewId) {
        // Idles first so that a dialog whose show was just posted is already in the shown list.
        ShadowLooper.idleMainLooper();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, so the latest dialog holding the view wins; dismissed
        // dialogs stay in the list, so isShowing filters them out.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) return shown.get(i);
        }
        throw new AssertionError("no dialog shows view " + viewId);
    }

    private static void ok(Dialog dialog) {
        // The screens use both the support and the framework AlertDialog, and each has its own
        // getButton; casting to the other would throw ClassCastException.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Lets the work that the positive button posts run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Enters the names in one go through the names list's batch dialog. */
    private static WEAToolsDrawLotsNameListActivity enterNames() {
        WEAToolsDrawLotsNameListActivity list = open(WEAToolsDrawLotsNameListActivity.class, new Intent()).get();
        click(list, R.id.batch_bottom_btn);
        Dialog batch = dialogWith(R.id.dialog_withdraw_value_et);
        ((EditText) batch.findViewById(R.id.dialog_withdraw_value_et)).setText(String.join("\n", NAMES));
        ok(batch);
        return list;
    }

    @Test
    public void namesListSurvivesRestart() {
        enterNames();
        // Waits until the store holds six names, so the reopened screen has something to load.
        waitFor("names saved", () -> new UserMgrImpl().countAllDrawLots() == NAMES.size());
        WEAToolsDrawLotsNameListActivity again = open(WEAToolsDrawLotsNameListActivity.class, new Intent()).get();
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) again.findViewById(R.id.tools_draw_lots_recycler_view);
        waitFor("list shown", () -> rv.getAdapter().getItemCount() >= NAMES.size());
        // An exact count of six, not at least six, also catches names stored twice when the screen
        // opens again.
        assertEquals(NAMES.size(), new UserMgrImpl().loadAllDrawLots().size());
    }

    @Test
    public void sixNamesDrawnIntoTwoGroupsOfThree() {
        enterNames();
        // set up: by name, grouped, two groups (the group dialog's default)
        WEAToolDrawLotsCfgActivity cfg = open(WEAToolDrawLotsCfgActivity.class, new Intent()).get();
        // The three clicks pick drawing by name, grouped, and open the dialog for the name
        // grouping.
        click(cfg, R.id.tools_draw_lots_cfg_name_rlyt);
        click(cfg, R.id.tools_draw_lots_cfg_grp_rlyt);
        click(cfg, R.id.tools_draw_lots_cfg_name_grp_row);
        Dialog grp = dialogWith(R.id.draw_lots_cfg_grp_condition1_val_tv);
        // The dialog is confirmed with its own value, so the test relies on its default of 2.
        assertEquals("2", ((TextView) grp.findViewById(R.id.draw_lots_cfg_grp_condition1_val_tv)).getText().toString());
        ok(grp);
        // Saves the set-up before the draw screen is opened.
        click(cfg, R.id.top_btn_right);

        WEAToolDrawLotsActivity draw = drawOnce();
        ShadowLooper.idleMainLooper();

        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) draw.findViewById(R.id.tools_draw_lots_grouped_rclv);
        DrawLostsGroupedRecyclerAdapter adapter = (DrawLostsGroupedRecyclerAdapter) rv.getAdapter();
        List<List<String>> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object row = adapter.getItem(i);
            // Only drawn rows count: a head row starts a new group and each later row joins the
            // last group. This needs a head before the first name, or get(-1) would throw.
            if (!(row instanceof DrawLostsGroupedRecyclerAdapter.ItemDrewRow)) continue;
            DrawLostsGroupedRecyclerAdapter.ItemDrewRow drew = (DrawLostsGroupedRecyclerAdapter.ItemDrewRow) row;
            if (drew.isGroupHead()) groups.add(new ArrayList<>());
            else groups.get(groups.size() - 1).add(drew.getTitle());
        }
        assertEquals(2, groups.size());
        assertEquals(3, groups.get(0).size());
        assertEquals(3, groups.get(1).size());
        Set<String> all = new HashSet<>(groups.get(0));
        all.addAll(groups.get(1));
        // With sizes of 3 and 3 and a union equal to all six names, each name was drawn exactly
        // once.
        assertEquals(new HashSet<>(NAMES), all);
    }

    /** Opens the draw screen, starts the draw and stops it 300 ms later. */
    private static WEAToolDrawLotsActivity drawOnce() {
        WEAToolDrawLotsActivity draw = open(WEAToolDrawLotsActivity.class, new Intent()).get();
        click(draw, R.id.tools_draw_lots_start_btn);
        // Advancing the looper clock by 300 ms runs the draw's timed posts between the start click
        // and the stop click on the same button.
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        click(draw, R.id.tools_draw_lots_start_btn);
        return draw;
    }

    @Test
    public void numberDrawRefusesMinimumAboveMaximum() {
        WEAToolDrawLotsCfgActivity cfg = open(WEAToolDrawLotsCfgActivity.class, new Intent()).get();
        click(cfg, R.id.tools_draw_lots_cfg_digit_rlyt);
        click(cfg, R.id.tools_draw_lots_cfg_digit_min_tv);
        Dialog min = dialogWith(R.id.dialog_withdraw_value_et);
        ((EditText) min.findViewById(R.id.dialog_withdraw_value_et)).setText("500");
        ok(min);
        click(cfg, R.id.top_btn_right);

        WEAToolDrawLotsActivity draw = drawOnce();
        int drawn = Integer.parseInt(((TextView) draw.findViewById(R.id.tools_draw_lots_display_tv)).getText().toString());
        // The drawn number stays within 0 to 100, so the 500 was not taken as the minimum.
        assertTrue("drawn " + drawn, drawn >= 0 && drawn <= 100);
    }

    @Test
    public void withdrawalEmptyBelowOneYuanAndAboveBalanceAreRefused() {
        // A new user has no income, so every withdrawal attempt below finds a zero balance.
        TestUser.registerAndLogin("earner", "pwd123");
        MineIncomeActivity income = open(MineIncomeActivity.class, new Intent()).get();
        waitFor("account", () -> ((TextView) income.findViewById(R.id.withdraw_ready_num_tv)).length() > 0);
        // no account yet: bind one first
        click(income, R.id.withdraw_ready_rlyt);
        // With no bound account, the first tap brings up an alert; confirming it leads on to the
        // bind dialog.
        ok(ShadowAlertDialog.getLatestAlertDialog());
        Dialog bind = dialogWith(R.id.dialog_bind_account_et);
        ((EditText) bind.findViewById(R.id.dialog_bind_account_et)).setText("earner@example.com");
        ((EditText) bind.findViewById(R.id.dialog_bind_account_name_et)).setText("Earner");
        ok(bind);
        // Polls the server's records until the bound account is stored there.
        waitFor("account bound", () -> TestBackend.list("accounts").contains("earner@example.com"));

        MineIncomeActivity again = open(MineIncomeActivity.class, new Intent()).get();
        // the figures show from the start: the bound account is in once the fetch's progress closes
        waitFor("account", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        // an empty amount does nothing
        click(again, R.id.withdraw_ready_rlyt);
        // An empty amount must leave the toast count unchanged.
        int toasts = ShadowToast.shownToastCount();
        ok(dialogWith(R.id.dialog_withdraw_value_et));
        assertEquals(toasts, ShadowToast.shownToastCount());

        click(again, R.id.withdraw_ready_rlyt);
        Dialog withdraw = dialogWith(R.id.dialog_withdraw_value_et);
        ((EditText) withdraw.findViewById(R.id.dialog_withdraw_value_et)).setText("0.5");
        ok(withdraw);
        // 0.5 is refused on the device, so the toast is already there without waiting; 5 passes
        // that check and goes to the server.
        assertEquals("每次提现最低1元哦", ShadowToast.getTextOfLatestToast());

        click(again, R.id.withdraw_ready_rlyt);
        withdraw = dialogWith(R.id.dialog_withdraw_value_et);
        ((EditText) withdraw.findViewById(R.id.dialog_withdraw_value_et)).setText("5");
        ok(withdraw);
        // The first toast after 5 may still be an earlier one, so the test waits for the server's
        // refusal before it compares the full text.
        waitFor("server's answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提现失败"));
        assertEquals("提现失败:可提现余额不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidOrderShowsAsIncomeAndInAccountBook() {
        TestUser organizer = TestUser.registerAndLogin("organizer", "pwd123");
        // Publishes as the organizer, who is the current user right after registering.
        long actId = publishPaidAct("25");
        paidOrder(actId, TestUser.registerAndLogin("buyer", "pwd123"));

        // Registering the buyer logged the buyer in, so the organizer must log in again before
        // opening income.
        TestUser.login(organizer.mobile, "pwd123");
        MineIncomeActivity income = open(MineIncomeActivity.class, new Intent()).get();
        TextView tbConfirmed = (TextView) income.findViewById(R.id.withdraw_tbconfirmed_num_tv);
        // A fee of "25" shows as 25.00 once the order is paid.
        waitFor("income", () -> tbConfirmed.getText().toString().endsWith("25.00"));
        click(income, R.id.withdraw_tbconfirmed_rlyt);
        MineAccountBooksActivity books = follow(MineAccountBooksActivity.class);
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) books.findViewById(R.id.mine_account_books_rclv);
        waitFor("account book entry", () -> {
            // Measuring and laying the list out at 480 by 2000 on each poll lets rows bound after
            // the data arrives become child views that can be searched.
            rv.measure(0, 0);
            rv.layout(0, 0, 480, 2000);
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView fee = (TextView) rv.getChildAt(i).findViewById(R.id.mine_account_fee_item_num);
                if (fee != null && fee.getText().toString().contains("25.00")) return true;
            }
            return false;
        });
    }

    @Test
    public void withdrawalTakesTheAmountToTheCent() {
        TestUser organizer = TestUser.registerAndLogin("organizer", "pwd123");
        long actId = publishPaidAct("25");
        TestUser buyer = TestUser.registerAndLogin("buyer", "pwd123");
        String orderNo = paidOrder(actId, buyer);
        OrderMgrImpl orders = new OrderMgrImpl();
        // the buyer finishes the order, so its fee becomes the organizer's to withdraw
        assertNull(TestUser.await(cb -> orders.updateOrderOper(orderNo, null, buyer.id, 5, false, cb)).error);

        TestUser.login(organizer.mobile, "pwd123");
        assertNull(TestUser.await(cb -> orders.bindUserAccount(organizer.id, "org@example.com", "Org", (byte) 1, cb)).error);
        MineIncomeActivity income = open(MineIncomeActivity.class, new Intent()).get();
        waitFor("account", () -> ((TextView) income.findViewById(R.id.withdraw_ready_num_tv)).getText().toString().endsWith("25.00"));
        click(income, R.id.withdraw_ready_rlyt);
        Dialog withdraw = dialogWith(R.id.dialog_withdraw_value_et);
        ((EditText) withdraw.findViewById(R.id.dialog_withdraw_value_et)).setText("1.17");
        ok(withdraw);
        waitFor("withdrawn", () -> "提现成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(TestBackend.list("accounts"), TestBackend.list("accounts").contains("\"withDrawed\":117"));
    }

    /** The buyer orders one place in the activity and pays; returns the order number. */
    private static String paidOrder(long actId, TestUser buyer) {
        OrderMgrImpl orders = new OrderMgrImpl();
        // Orders one place, with the same title as the published act.
        TestUser.Result order = TestUser.await(cb -> orders.genPreOrder(actId, buyer.id, 1, (byte) 1, "读书会", "", "okbefore", "", cb));
        assertNull(order.error);
        String orderNo = ((ResultRetCode) order.response).getObj().toString();
        // the payment SDK's stand-in answers unpaid: here the test has it report paid
        assertNull(TestUser.await(cb -> orders.verifyActOrderBackInfo(orderNo, buyer.id, "resultStatus={9000}", "9000", cb)).error);
        return orderNo;
    }

    /** Creates and publishes an activity with an enrolment fee, as ActNewActivity does. */
    private static long publishPaidAct(String fee) {
        // Needs a logged-in user: that user becomes both creator and organizer.
        long me = WEAContext.getInstance().getCurrentUserId();
        // The act begins 24 hours ahead (86400000 ms) and ends three hours (10800000 ms) after
        // that. Enrolment closes when it begins.
        Date begin = new Date(System.currentTimeMillis() + 86400000L);
        ActActivityBean bean = new ActActivityBean();
        bean.setTitle("读书会");
        bean.setType("户外");
        bean.setAddress("图书馆");
        bean.setCityName("杭州市");
        bean.setBeginTime(begin);
        bean.setEndTime(new Date(begin.getTime() + 3 * 3600000L));
        bean.setAcceptingEndTime(begin);
        bean.setCategory((byte) 3);
        bean.setSubCategory((byte) 2);
        bean.setStatus((byte) EActState.ActStateNew.getValue());
        bean.setSwitchesTag((byte) EActSwitchTagType.ActSwitchWithNone.getValue());
        bean.setReminderOffsetType((byte) 0);
        bean.setRecurrenceType((byte) 0);
        bean.setNeedEnroll(true);
        bean.setMaxCandidatee(0);
        bean.setFeePay(fee);
        bean.setCreator(me);
        bean.setOrganizer(me);
        bean.setFootprintOrActId(0L);
        bean.setCreationDate(new Date());
        ActivityMgrImpl actMgr = new ActivityMgrImpl();
        TestUser.Result created = TestUser.await(cb -> actMgr.createAct(bean, false, cb));
        assertNull(created.error);
        // The create answer carries the new act's id as its object, which is then used to publish
        // it.
        long actId = Long.parseLong(((ResultRetCode) created.response).getObj().toString());
        assertNull(TestUser.await(cb -> actMgr.publishActivity(actId, "", (byte) EActState.ActStatePublished.getValue(), EActPublishOperType.ActPublishOperNew.getValue(), false, cb)).error);
        return actId;
    }

    @Test
    public void aboutScreenShowsItsText() {
        WEAAboutUS about = open(WEAAboutUS.class, new Intent()).get();
        TextView text = (TextView) about.findViewById(R.id.about_info_tv);
        waitFor("about text", () -> text.getText().length() > 0);
        // The text loads after the screen opens, so it is waited for before checking how it
        // begins.
        assertTrue(text.getText().toString().startsWith("WeAct"));
    }

    @Test
    public void aboutScreenNoticesVersionOneTenOverOneNine() {
        // Compared part by part, 10 is above 9, so 1.10 is newer. Read as a decimal, 1.10 is 1.1,
        // which is below 1.9, and no notice would show.
        Intent versions = new Intent().putExtra("version_code", "1.9").putExtra("newAppVersion", "1.10");
        WEAAboutUS about = open(WEAAboutUS.class, versions).get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.about_new_version_tv).getVisibility());
    }
}
