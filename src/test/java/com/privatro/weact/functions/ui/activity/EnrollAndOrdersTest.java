/*
 * Robolectric tests drive the enrollment, payment, order-list, order-detail and ticket screens
 * against TestBackend, then check outcomes by reading the backend's "orders" and "members" lists
 * as JSON. Each test first has one user create and publish an activity through actOfAnother, then
 * registers a second user who enrolls. Each screen is built on its own with open; a screen started
 * by another is read from the starter's shadow, and results are handed back with receiveResult.
 * Waiting goes through idleUntil, which steps the main looper and real time in 10 ms slices. Tests
 * that need a completed Alipay payment install PaidPayTask as a shadow.
 */
package com.privatro.weact.functions.ui.activity;

import static com.privatro.weact.TestUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.TestBackend;
import com.privatro.weact.TestUser;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.database.WEAActOrderBeanDaoHelper;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.functions.bo.EActPublishOperType;
import com.privatro.weact.functions.bo.EActState;
import com.privatro.weact.functions.bo.EActSwitchTagType;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;

import com.alipay.sdk.app.PayTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Enroll and pay, my orders, my ticket; against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class EnrollAndOrdersTest {

    /**
     * Enroll-item JSON that most tests use twice: when creating the activity and as the form's
     * enrollItems extra.
     */
    private static final String ITEMS = "[{\"name\":\"姓名\",\"type\":0,\"tag\":1,\"selected\":0},"
            + "{\"name\":\"手机\",\"type\":0,\"tag\":2,\"selected\":0}]";

    /** The Alipay stand-in set to paid, for the tests alone. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            // Ignores showPayLoading and returns the same map on every call, so every payment in
            // such a test comes back with this fixed result.
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            // The incoming orderInfo is appended after '&' to the fixed response text.
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}&" + orderInfo);
            return result;
        }
    }

    @Test
    public void freeEnrollmentMakesAnOrderInMyOrdersAndAMember() throws Exception {
        long actId = actOfAnother("周末读书会", "免费", ITEMS);
        TestUser me = TestUser.registerAndLogin("乙", "pwd123");

        WEADetailActActivity detail = open(WEADetailActActivity.class, new Intent().putExtra("entityId", actId));
        EnrollItemsInputActivity form = enrollFrom(detail);
        form.findViewById(R.id.enroll_item_bottom_btn2).performClick();
        // Submitting a free form needs no payment screen; the form finishing marks the end of
        // enrollment.
        idleUntil(form::isFinishing);

        JSONObject order = mainOrderOf(actId, me.id);
        // The main order is the one with subOrderNo 0; the free path is expected to reach status
        // 3, the same status the paid test checks.
        assertEquals(3, order.getInt("status"));

        // orderType is read as a byte, so the tab index is cast before it goes into the extra.
        Activity list = open(OrderListActivity.class, new Intent().putExtra("orderType", (byte) 0));
        idleUntil(() -> texts(list).contains("周末读书会"));
        // the tickets make me a member, as the detail screen (still open behind) reads it back
        idleUntil(() -> memberOf(actId, me.id));
        // The detail screen was built earlier and is still live, so its button updates once
        // membership is read back.
        TextView enroll = detail.findViewById(R.id.detail_act_enroll_btn);
        idleUntil(() -> "已报名".contentEquals(enroll.getText()));
    }

    @Test
    public void unpaidPaymentEndsOnTheFailureScreenAndTheOrderWaitsToPay() throws Exception {
        long actId = actOfAnother("收费讲座", "20", ITEMS);
        TestUser me = TestUser.registerAndLogin("乙", "pwd123");

        // With no PaidPayTask shadow the real payV2 runs, so the pay screen finishes without a
        // paid result.
        EnrollOrderPayActivity pay = payFromForm(actId);
        EnrollItemsInputActivity form = lastForm;
        idleUntil(pay::isFinishing);
        // payFromForm only peeked the pay intent, so it is still queued here; the pay screen's
        // result is forwarded by hand because each screen was built on its own.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // On that result the form is expected to start the failure screen rather than finish.
        Intent failed = shadowOf(form).getNextStartedActivity();
        assertEquals(EnrollPayFailedWarningActivity.class.getName(), failed.getComponent().getClassName());
        open(EnrollPayFailedWarningActivity.class, failed);

        // The failed payment leaves the main order at status 0.
        assertEquals(0, mainOrderOf(actId, me.id).getInt("status"));
        Activity toPay = open(OrderListActivity.class, new Intent().putExtra("orderType", (byte) 1));
        idleUntil(() -> texts(toPay).contains("收费讲座"));
    }

    @Test
    public void backingOutOfPaymentLetsTheFormGoToPaymentAgain() throws Exception {
        long actId = actOfAnother("收费讲座", "20", ITEMS);
        TestUser.registerAndLogin("乙", "pwd123");
        // Loads the activity onto the device, since the form is opened directly rather than from
        // the detail screen.
        assertNull(await(cb -> new ActivityMgrImpl().syncActivityByActId(actId, false, false, cb)).error);
        // A paid form: isFree false and totalFee 2000.
        EnrollItemsInputActivity form = open(EnrollItemsInputActivity.class, formIntent(actId, ITEMS, false, 2000));
        form.findViewById(R.id.enroll_item_bottom_btn2).performClick();
        idle();
        // Taking (not peeking) this intent empties the queue, so the check below sees only what
        // the second click starts.
        Intent toPay = shadowOf(form).getNextStartedActivityForResult().intent;
        EnrollOrderPayActivity pay = open(EnrollOrderPayActivity.class, toPay);
        // Backing out sets the pay screen's result, which is passed to the form like any other.
        pay.onBackPressed();
        shadowOf(form).receiveResult(toPay, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());

        form.findViewById(R.id.enroll_item_bottom_btn2).performClick();
        idle();
        // Returns null if the second click started nothing, hence the assertNotNull with its own
        // message.
        ShadowActivity.IntentForResult again = shadowOf(form).getNextStartedActivityForResult();
        assertNotNull("no second payment screen", again);
        assertEquals(EnrollOrderPayActivity.class.getName(), again.intent.getComponent().getClassName());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void paidPaymentMakesTheOrderPaidAndShowsItsTicket() throws Exception {
        long actId = actOfAnother("付费徒步", "20", ITEMS);
        TestUser me = TestUser.registerAndLogin("乙", "pwd123");

        EnrollOrderPayActivity pay = payFromForm(actId);
        idleUntil(pay::isFinishing);
        // With the shadow installed, the pay screen reports isPayed true to its caller.
        assertTrue(shadowOf(pay).getResultIntent().getBooleanExtra("isPayed", false));
        JSONObject order = mainOrderOf(actId, me.id);
        assertEquals(3, order.getInt("status"));

        // Tab 2 of my orders is expected to list the paid order.
        OrderDetailActivity detail = fromMyOrders(2, "付费徒步");
        View ticketBtn = findInList(detail, R.id.mine_order_ticket_btn3);
        ticketBtn.performClick();
        Activity ticket = open(OrderTicketShowActivity.class, shadowOf(detail).getNextStartedActivity());
        // The ticket is the sub-order (subOrderNo not 0) of the same activity and buyer.
        String code = ticketOf(actId, me.id).getString("ticketCode");
        // Spaces are stripped from the joined text, so a code shown split by spaces still matches.
        idleUntil(() -> texts(ticket).toString().replace(" ", "").contains(code));
        // The QR image is decoded through TestUser.qrText and must hold exactly the ticket code.
        idleUntil(() -> code.equals(TestUser.qrText(ticket.findViewById(R.id.ticket_top_qrcode_imgv))));

        // finishing the ticket there (I was at the activity)
        ticket.findViewById(R.id.order_ticket_bottom_btn2).performClick();
        clickPositive();
        idleUntil(() -> status(ticketOf(actId, me.id)) == 5);

        // with no ticket kept on the device, the ticket screen shows the one the server sends
        WEAActOrderBeanDaoHelper.getInstance().deleteAll();
        Activity fresh = open(OrderTicketShowActivity.class, new Intent().putExtra("orderNo", order.getString("orderNo")));
        idleUntil(() -> texts(fresh).toString().replace(" ", "").contains(code));
    }

    @Test
    public void cancellingAnUnpaidOrderCancelsItOnTheServer() throws Exception {
        long actId = actOfAnother("收费讲座", "20", ITEMS);
        TestUser me = TestUser.registerAndLogin("乙", "pwd123");
        EnrollOrderPayActivity pay = payFromForm(actId);
        idleUntil(pay::isFinishing);
        // Tab 1 lists the unpaid order; its detail shows the cancel button as bottom button 1.
        OrderDetailActivity detail = fromMyOrders(1, "收费讲座");
        detail.findViewById(R.id.detail_order_bottom_btn1).performClick();
        clickPositive();
        // Cancelling sets the main order to status 8, not the ticket.
        idleUntil(() -> status(mainOrderOf(actId, me.id)) == 8);
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void askingARefundOnAPaidTicketMakesItRefunding() throws Exception {
        long actId = actOfAnother("付费徒步", "20", ITEMS);
        TestUser me = TestUser.registerAndLogin("乙", "pwd123");
        EnrollOrderPayActivity pay = payFromForm(actId);
        idleUntil(pay::isFinishing);
        // The paid order is also found on tab 0.
        OrderDetailActivity detail = fromMyOrders(0, "付费徒步");
        View refund = findInList(detail, R.id.mine_order_ticket_btn1);
        // The first ticket button is the refund action only while its label is the apply-refund
        // string.
        assertEquals(detail.getString(R.string.order_ticket_apply_refund_title), ((TextView) refund).getText().toString());
        refund.performClick();
        clickPositive();
        // The refund request moves the ticket to status 10.
        idleUntil(() -> status(ticketOf(actId, me.id)) == 10);
        // a refunding ticket has none to show
        idleUntil(() -> !findInList(detail, R.id.mine_order_ticket_btn3).isEnabled());
        // back on my orders, the ticket's new state shows
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The list started the detail for a result, so its recorded intent is paired with the
        // detail's result, after which the list is expected to show the new state.
        shadowOf(lastOrders).receiveResult(shadowOf(lastOrders).getNextStartedActivityForResult().intent,
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        idleUntil(() -> texts(lastOrders).contains("退款中"));
    }

    @Test
    public void formWithARequiredItemLeftEmptyIsRefused() throws Exception {
        // Same as ITEMS but the second item has tag 5, named 单位.
        String items = "[{\"name\":\"姓名\",\"type\":0,\"tag\":1,\"selected\":0},"
                + "{\"name\":\"单位\",\"type\":0,\"tag\":5,\"selected\":0}]";
        long actId = actOfAnother("公司开放日", "免费", items);
        TestUser.registerAndLogin("乙", "pwd123");

        // A free form (totalFee 0) filled with nothing.
        EnrollItemsInputActivity form = open(EnrollItemsInputActivity.class, formIntent(actId, items, true, 0));
        form.findViewById(R.id.enroll_item_bottom_btn2).performClick();
        idle();
        // The toast names the empty item, so 姓名 (tag 1) is not refused here while 单位 (tag 5) is.
        assertEquals("单位, 不能为空哦", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // Checked as a substring of the raw list JSON: no order of any status exists for this
        // activity.
        assertFalse(TestBackend.list("orders").contains("\"entityId\":" + actId));
    }

    // ---- helpers ----

    private EnrollItemsInputActivity lastForm;
    /**
     * Set by fromMyOrders so a test can pass a detail screen's result back to the list that opened
     * it.
     */
    private Activity lastOrders;

    /** Opens my orders on a tab, as the rows of tab 我 do, and the detail of the order of the activity titled so. */
    private OrderDetailActivity fromMyOrders(int tab, String title) {
        // The list is kept in lastOrders as well as in a local, which the lambda below needs.
        Activity list = lastOrders = open(OrderListActivity.class, new Intent().putExtra("orderType", (byte) tab));
        idleUntil(() -> texts(list).contains(title));
        // The first visible row in tree order; the list should hold only this activity's order.
        View row = findInList(list, R.id.mine_order_t3d_rlyt);
        row.performClick();
        idle();
        return open(OrderDetailActivity.class, shadowOf(list).getNextStartedActivity());
    }

    /** Fills the form of a paid activity, opened from its detail screen, and pays with Alipay on the order screen. */
    private EnrollOrderPayActivity payFromForm(long actId) {
        // what the detail screen reads before it opens the form
        assertNull(await(cb -> new ActivityMgrImpl().syncActivityByActId(actId, false, false, cb)).error);
        // Kept in lastForm so a test can forward the pay screen's result to this form.
        lastForm = open(EnrollItemsInputActivity.class, formIntent(actId, ITEMS, false, 2000));
        lastForm.findViewById(R.id.enroll_item_bottom_btn2).performClick();
        idle();
        // Peeked, not taken, so callers can still take it to pass results back.
        Intent next = shadowOf(lastForm).peekNextStartedActivityForResult().intent;
        assertEquals(EnrollOrderPayActivity.class.getName(), next.getComponent().getClassName());
        EnrollOrderPayActivity pay = open(EnrollOrderPayActivity.class, next);
        // The pay screen uses the same bottom-button id as the form for its pay action.
        pay.findViewById(R.id.enroll_item_bottom_btn2).performClick();
        return pay;
    }

    /** The extras WEADetailActActivity passes for one enrollee of a public activity. */
    private static Intent formIntent(long actId, String items, boolean free, long totalFee) {
        // One enrollee, a public activity; free and totalFee must agree with the activity's fee.
        return new Intent().putExtra("enrollItems", items).putExtra("countsJoined", 1).putExtra("isFree", free)
                .putExtra("isPublic", true).putExtra("entityId", actId).putExtra("totalFee", totalFee);
    }

    /** Taps 报名 on the detail screen and opens the enrollment form it starts. */
    private EnrollItemsInputActivity enrollFrom(WEADetailActActivity detail) {
        TextView enroll = detail.findViewById(R.id.detail_act_enroll_btn);
        // The button can appear before the activity loads, so it waits for visible, enabled and
        // labeled 报名 before tapping.
        idleUntil(() -> enroll.getVisibility() == View.VISIBLE && enroll.isEnabled() && "报名".contentEquals(enroll.getText()));
        enroll.performClick();
        idle();
        return open(EnrollItemsInputActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent);
    }

    /** A public activity created and published by another user, who then logs out. */
    private long actOfAnother(String title, String feePay, String enrollItems) {
        // Registers and logs in the creating user; the test's own user logs in after this returns.
        TestUser.registerAndLogin("甲", "pwd123");
        long me = WEAContext.getInstance().getCurrentUserId();
        // Starts one week ahead: 7 × 86,400,000 ms = 604,800,000 ms.
        Date begin = new Date(System.currentTimeMillis() + 7 * 86400000L);
        ActActivityBean bean = new ActActivityBean();
        bean.setTitle(title);
        bean.setType("学习");
        bean.setAddress("市图书馆");
        bean.setCityName("杭州市");
        bean.setBeginTime(begin);
        // Ends 3 hours after the start: 3 × 3,600,000 = 10,800,000 ms.
        bean.setEndTime(new Date(begin.getTime() + 3 * 3600000L));
        // Enrollment closes when the activity begins, so it is still open during the test.
        bean.setAcceptingEndTime(begin);
        bean.setCategory((byte) 3);
        bean.setSubCategory((byte) 2);
        bean.setStatus((byte) EActState.ActStateNew.getValue());
        bean.setSwitchesTag((byte) EActSwitchTagType.ActSwitchWithNone.getValue());
        bean.setReminderOffsetType((byte) 0);
        bean.setRecurrenceType((byte) 0);
        bean.setNeedEnroll(true);
        bean.setEnrollItems(enrollItems);
        bean.setCfgRefund("okbefore");
        bean.setMaxCandidatee(0);
        bean.setFeePay(feePay);
        bean.setCreator(me);
        bean.setOrganizer(me);
        bean.setFootprintOrActId(0L);
        bean.setCreationDate(new Date());
        ActivityMgrImpl actMgr = new ActivityMgrImpl();
        TestUser.Result created = await(cb -> actMgr.createAct(bean, false, cb));
        assertNull(created.error);
        // The create response carries the new activity id in obj, which is parsed as a long.
        long actId = Long.parseLong(((ResultRetCode) created.response).getObj().toString());
        // Publishing is a separate server call that follows creation, using the id just returned.
        assertNull(await(cb -> actMgr.publishActivity(actId, "", (byte) EActState.ActStatePublished.getValue(), EActPublishOperType.ActPublishOperNew.getValue(), false, cb)).error);
        // the device's copy is the creator's draft; the next user reads it from the server
        WEAActivityBeanDaoHelper.getInstance().deleteAll();
        return actId;
    }

    private static JSONObject mainOrderOf(long actId, long buyer) {
        return orderOf(actId, buyer, true);
    }

    private static JSONObject ticketOf(long actId, long buyer) {
        return orderOf(actId, buyer, false);
    }

    /**
     * Reads the whole list on each call and returns the first match; main selects subOrderNo 0,
     * otherwise the first sub-order, so ticketOf returns one ticket only.
     */
    private static JSONObject orderOf(long actId, long buyer, boolean main) {
        try {
            JSONArray all = new JSONArray(TestBackend.list("orders"));
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                if (o.getLong("entityId") == actId && o.getLong("buyerAppId") == buyer && (o.getInt("subOrderNo") == 0) == main) {
                    return o;
                }
            }
        } catch (org.json.JSONException e) {
            // Parse errors and a missing key on any order scanned before a match fail the test
            // rather than being skipped.
            throw new AssertionError(e);
        }
        throw new AssertionError("no order of " + actId + " by " + buyer);
    }

    private static int status(JSONObject order) {
        // Yields -1 when status is absent, so a waiting comparison keeps looping instead of
        // throwing.
        return order.optInt("status", -1);
    }

    private static boolean memberOf(long actId, long userId) {
        try {
            // A match needs both ids; any other field of the member entry is not checked.
            JSONArray all = new JSONArray(TestBackend.list("members"));
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (m.getLong("activityId") == actId && m.getLong("userId") == userId) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void clickPositive() {
        // Idling first lets the dialog be shown before it is fetched.
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits for a shown view with the given id (the first one, in a list row) and returns it. */
    private static View findInList(Activity activity, int viewId) {
        // One-element array so the lambda can hand out the view it found.
        View[] found = new View[1];
        idleUntil(() -> {
            // Called for its measure and layout pass, so list rows exist before the search.
            texts(activity);
            found[0] = find(activity.getWindow().getDecorView(), viewId);
            return found[0] != null;
        });
        return found[0];
    }

    private static View find(View view, int id) {
        // An invisible or gone view hides its whole subtree, so only shown views are found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        // Depth-first in child order, so the first match is the topmost row's view.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static void idle() {
        // Thirty steps: 300 ms of looper clock and at least 300 ms of real sleep.
        for (int i = 0; i < 30; i++) {
            step();
        }
    }

    /** Runs the main looper until the condition holds, letting the clock run for the screens' delayed work. */
    private static void idleUntil(java.util.function.BooleanSupplier condition) {
        // A real-time limit of 20 s; the condition is checked before each step, so a condition
        // already true costs no step.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("not reached in time", System.currentTimeMillis() < deadline);
            step();
        }
    }

    private static void step() {
        // Runs main-looper tasks due within the next 10 ms of the Robolectric clock, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        try {
            // The real sleep gives work on other threads time to finish and post back to the main
            // looper.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before the idle.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Every text shown in the activity's window, after a layout pass. */
    private static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact 1000 × 3000 measure specs; with the tall class-level qualifiers this lets long
        // lists lay out their rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 3000);
        // Texts come in depth-first order, including button labels, since Button is a TextView.
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Skips hidden subtrees, so texts of invisible views never match.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
