/*
 * Drives the organizer's screens under Robolectric against the in-process backend started in the
 * static block, and checks the results in the backend's stored collections rather than in the
 * app's local copies. Each test registers users through TestUser, publishes an activity and places
 * orders or memberships by calling the manager classes directly, then logs the organizer in and
 * opens the screen under test. The screens answer asynchronously, so each wait for a dialog, a
 * list row or a stored change spins the main looper through idleUntil. Login is shared state: the
 * managers and screens act for whoever logged in last, so each helper that acts as someone logs
 * that user in first.
 */
package com.privatro.weact.functions.ui.activity;

import static com.privatro.weact.TestUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.TestBackend;
import com.privatro.weact.TestCamera;
import com.privatro.weact.TestUser;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.MainActivity;
import com.privatro.weact.functions.bo.EActPublishOperType;
import com.privatro.weact.functions.bo.EActState;
import com.privatro.weact.functions.bo.EActSwitchTagType;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.utils.FrameworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import jxl.Workbook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The organizer's tools (ticket check, refunds, enrollment approval, roll-call, Excel export). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class OrganizerToolsTest {

    static {
        // the managers read the backend's address once, when first loaded
        TestBackend.start();
    }

    /**
     * JUnit makes a new test instance per test method, so each test gets its own managers;
     * instance fields are set after the static block has started the backend.
     */
    private final ActivityMgrImpl actMgr = new ActivityMgrImpl();
    private final OrderMgrImpl orderMgr = new OrderMgrImpl();

    @Test
    public void ticketCodeIsAcceptedOnceScannedOrTypedAndShowsInTheHistory() throws Exception {
        TestUser organizer = TestUser.registerAndLogin("甲", "pwd123");
        // Empty fee and kind 0: a free public activity that needs no approval.
        long actId = publish("周末读书会", "", (byte) 0);
        TestUser member = TestUser.registerAndLogin("乙", "pwd123");
        // Runs while the member is still logged in from registerAndLogin, so the order is placed
        // as the member.
        order(actId, member.id);
        // ticketOf picks the backend order row with a non-zero subOrderNo, which holds the ticket
        // code; the main order has subOrderNo 0.
        String code = ticketOf(actId, member.id).getString("ticketCode");

        // The screens act for the last user logged in, so the organizer must log in again before
        // opening them.
        TestUser.login(organizer.mobile, "pwd123");
        TicketCheckAndScanActivity scan = open(TicketCheckAndScanActivity.class, fromMineTab(R.id.mine_check_ticket_row));
        Camera camera = TestCamera.openPreview(scan);
        // a camera with a flash: the torch button switches it on
        shadowOf(camera.getParameters()).setSupportedFlashModes("off", "torch");
        // Flash modes must be set on the camera before the click, or the torch button has no
        // supported mode to switch to.
        scan.findViewById(R.id.order_ticket_scanner_light_imgv).performClick();
        assertEquals("torch", camera.getParameters().getFlashMode());

        // a code too short to be a ticket is refused, and the scanner then reads the next one
        TestCamera.show(camera, "1234");
        // dialogText is "" until an AlertDialog is showing, so this waits for the refusal message.
        idleUntil(() -> dialogText().contains("验票码不可为空"));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        TestCamera.show(camera, code);
        idleUntil(() -> dialogText().contains("验票成功"));
        // Read before the dialog is dismissed; the backend's ticket row holds status 6 once the
        // check has gone through.
        assertEquals(6, ticketOf(actId, member.id).getInt("status"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The same code a second time must be answered with the already-checked message, so a
        // ticket passes only once.
        TestCamera.show(camera, code);
        idleUntil(() -> dialogText().contains("已验证过"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // Switches to typed entry; the typed code goes through the same check and gets the same
        // already-checked answer.
        scan.findViewById(R.id.order_ticket_scanner_numcode_tv).performClick();
        ((EditText) scan.findViewById(R.id.order_ticket_numcode_input_et)).setText(code);
        scan.findViewById(R.id.order_ticket_scanner_ok_tv).performClick();
        idleUntil(() -> dialogText().contains("已验证过"));

        scan.findViewById(R.id.ticket_scanner_top_scanned_tv).performClick();
        // Robolectric records the started intent without launching it, so open builds the history
        // screen from that intent.
        Activity hist = open(CheckTicketHistActivity.class, shadowOf(scan).getNextStartedActivity());
        idleUntil(() -> texts(hist).contains("周末读书会"));

        // a check whose screen is left before the answer comes shows no dialog on it
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The code typed before is still in the field, so this sends a second check for it.
        scan.findViewById(R.id.order_ticket_scanner_ok_tv).performClick();
        // Kept before the screen is finished so the wait below watches this particular progress
        // dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        scan.finish();
        // the answer first closes the progress dialog
        idleUntil(() -> !progress.isShowing());
        // "" here means no AlertDialog is showing once the answer has closed the progress dialog.
        assertEquals("", dialogText());
    }

    @Test
    public void approvingAMembersRefundMakesTheTicketRefunded() throws Exception {
        TestUser organizer = TestUser.registerAndLogin("甲", "pwd123");
        // A fee of 20 makes the order one that has to be paid.
        long actId = publish("付费徒步", "20", (byte) 0);
        TestUser member = TestUser.registerAndLogin("乙", "pwd123");
        String orderNo = order(actId, member.id);
        // Reports the main order to the backend as paid before the member asks for the refund.
        assertNull(await(cb -> orderMgr.verifyActOrderBackInfo(orderNo, member.id, "paid", "9000", cb)).error);
        String code = ticketOf(actId, member.id).getString("ticketCode");
        // The member's request on the ticket; the test relies on it to put the order among the
        // organizer's refunds waiting for approval.
        assertNull(await(cb -> orderMgr.updateOrderOper(orderNo, code, member.id, 10, false, cb)).error);

        TestUser.login(organizer.mobile, "pwd123");
        RefundsToBeApprovedActivity refunds = open(RefundsToBeApprovedActivity.class, fromMineTab(R.id.mine_refund_waiting_row));
        // Waits for a list row whose approval button is visible and taps the first one found.
        findInList(refunds, R.id.mine_account_books_rclv, R.id.refund_order_info_item_approval_tv).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // optInt gives 0 while the field is missing, so the loop keeps waiting until the backend's
        // ticket row shows status 4.
        idleUntil(() -> ticketOf(actId, member.id).optInt("status") == 4);
    }

    @Test
    public void organizerApprovesOneApplicantAndRejectsAnother() throws Exception {
        TestUser organizer = TestUser.registerAndLogin("甲", "pwd123");
        // Kind 1 turns on approval, so apply adds both users with member type 6.
        long actId = publish("私人聚餐", "", (byte) 1);
        TestUser first = apply(actId, "乙");
        TestUser second = apply(actId, "丙");

        EnrollListActivity list = openAsOrganizer(organizer, EnrollListActivity.class, actId);
        // The row's detail view is what opens the approval dialog.
        applicantRow(list, "乙").performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The positive button approves: the backend member row changes to type 1.
        idleUntil(() -> memberType(actId, first.id) == 1);
        applicantRow(list, "丙").performClick();
        // The neutral button rejects: the member row changes to type 7.
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        idleUntil(() -> memberType(actId, second.id) == 7);
    }

    @Test
    public void rollCallStoresTheArrivedCounts() throws Exception {
        TestUser organizer = TestUser.registerAndLogin("甲", "pwd123");
        long actId = publish("篮球赛", "", (byte) 0);
        // apply leaves the member logged in; openAsOrganizer switches back to the organizer.
        TestUser member = apply(actId, "乙");

        RollUpActivity rollUp = openAsOrganizer(organizer, RollUpActivity.class, actId);
        // Ticks the member as arrived, then the add button raises the count by one: enrolled 1
        // plus 1 gives 2.
        findInList(rollUp, R.id.rollup_list_recycler_view, R.id.rollup_checkbox).performClick();
        findInList(rollUp, R.id.rollup_list_recycler_view, R.id.dialog_enroll_add_btn).performClick();
        // Menu item 1 saves the roll call and closes the screen, so isFinishing marks that the
        // save was sent.
        shadowOf(rollUp).clickMenuItem(1);
        idleUntil(rollUp::isFinishing);
        JSONObject mb = memberOf(actId, member.id);
        assertEquals(2, mb.getInt("arrivedCount"));
        // apply stored status 2, so bit 4 can only have been set by the roll call; 2 | 4 = 6
        // passes.
        assertTrue((mb.getInt("status") & 4) != 0);
    }

    @Test
    public void rollCallCountsFromTheEnrolledCount() throws Exception {
        TestUser organizer = TestUser.registerAndLogin("甲", "pwd123");
        long actId = publish("篮球赛", "", (byte) 0);
        // Enrolled with a count of 3, so the roll call starts from 3.
        TestUser member = apply(actId, "乙", 3);

        RollUpActivity rollUp = openAsOrganizer(organizer, RollUpActivity.class, actId);
        // One tap on minus, with no checkbox ticked, takes 3 to 2, which the backend must store as
        // arrivedCount.
        findInList(rollUp, R.id.rollup_list_recycler_view, R.id.dialog_enroll_minus_btn).performClick();
        shadowOf(rollUp).clickMenuItem(1);
        idleUntil(rollUp::isFinishing);
        assertEquals(2, memberOf(actId, member.id).getInt("arrivedCount"));
    }

    @Test
    public void excelExportWritesOneRowPerMemberOrEnrollee() throws Exception {
        TestUser organizer = TestUser.registerAndLogin("甲", "pwd123");
        long actId = publish("户外烧烤", "", (byte) 0);
        TestUser first = apply(actId, "乙");
        TestUser second = apply(actId, "丙");

        // The export writes to external storage, so it has to be reported as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EnrollListActivity list = openAsOrganizer(organizer, EnrollListActivity.class, actId);
        // Waits for the second applicant to be listed so both members are in the export.
        idleUntil(() -> texts(list).contains("丙"));
        shadowOf(list).clickMenuItem(2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The success toast comes after the file has been written, so the file check below can
        // follow it.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("成功导出"));
        // The file name starts with the activity title followed by _报名_.
        File[] files = new File(FrameworkUtil.getPrivatroExtStorageOutputDir()).listFiles((d, name) -> name.startsWith("户外烧烤_报名_"));
        assertEquals(1, files.length);
        // the header row and one row per member
        Workbook book = Workbook.getWorkbook(files[0]);
        assertEquals(3, book.getSheet(0).getRows());
        book.close();
        // Deleted so that the second export's file is the only one the later listFiles can match.
        assertTrue(files[0].delete());

        // the public list's export: one row per enrollee, none for the list's footer row
        for (TestUser member : new TestUser[] {first, second}) {
            TestUser.login(member.mobile, "pwd123");
            order(actId, member.id);
        }
        PubEnrollListActivity pub = openAsOrganizer(organizer, PubEnrollListActivity.class, actId);
        idleUntil(() -> texts(pub).contains("丙"));
        // Counted before the click so the wait below needs a new toast and is not met by the first
        // export's toast.
        int toasts = ShadowToast.shownToastCount();
        pub.findViewById(R.id.pub_enroll_list_bottom_btn1).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> ShadowToast.shownToastCount() > toasts && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("成功导出"));
        files = new File(FrameworkUtil.getPrivatroExtStorageOutputDir()).listFiles((d, name) -> name.startsWith("户外烧烤_报名_"));
        book = Workbook.getWorkbook(files[0]);
        // Three rows: the header and one per enrollee, with nothing written for the footer row.
        assertEquals(3, book.getSheet(0).getRows());
        book.close();
    }

    // ---- helpers ----

    /** Creates and publishes an activity as the signed-in user; kind 0 is public, 1 private with approval. */
    private long publish(String title, String feePay, byte kind) {
        // Creator and organizer are the current user, so the caller must be logged in as the
        // organizer.
        long me = WEAContext.getInstance().getCurrentUserId();
        // Begins one week ahead: 7 × 86,400,000 ms = 604,800,000 ms.
        Date begin = new Date(System.currentTimeMillis() + 7 * 86400000L);
        ActActivityBean bean = new ActActivityBean();
        bean.setTitle(title);
        bean.setType("学习");
        bean.setAddress("市图书馆");
        bean.setCityName("杭州市");
        bean.setBeginTime(begin);
        bean.setEndTime(new Date(begin.getTime() + 3 * 3600000L));
        // Enrollment closes when the activity begins.
        bean.setAcceptingEndTime(begin);
        // Kind 0 maps to category 3 and kind 1 to category 1; the switches tag below turns
        // approval on for kind 1.
        bean.setCategory(kind == 0 ? (byte) 3 : (byte) 1);
        bean.setSubCategory((byte) 2);
        bean.setStatus((byte) EActState.ActStateNew.getValue());
        bean.setSwitchesTag(kind == 0 ? (byte) EActSwitchTagType.ActSwitchWithNone.getValue() : (byte) EActSwitchTagType.ActSwitchWithApprove.getValue());
        bean.setReminderOffsetType((byte) 0);
        bean.setRecurrenceType((byte) 0);
        bean.setNeedEnroll(true);
        bean.setEnrollItems("[{\"name\":\"姓名\",\"type\":0,\"tag\":1,\"selected\":0}]");
        bean.setCfgRefund("okbefore");
        bean.setMaxCandidatee(0);
        bean.setFeePay(feePay);
        bean.setCreator(me);
        bean.setOrganizer(me);
        bean.setFootprintOrActId(0L);
        bean.setCreationDate(new Date());
        TestUser.Result created = await(cb -> actMgr.createAct(bean, false, cb));
        assertNull(created.error);
        // createAct answers with a ResultRetCode whose obj holds the new activity id as text.
        long actId = Long.parseLong(((ResultRetCode) created.response).getObj().toString());
        // Published with an empty member list.
        assertNull(await(cb -> actMgr.publishActivity(actId, "", (byte) EActState.ActStatePublished.getValue(), EActPublishOperType.ActPublishOperNew.getValue(), false, cb)).error);
        return actId;
    }

    /** The member's order for one ticket, as EnrollItemsInputActivity places it. */
    private String order(long actId, long userId) {
        // One ticket with a single enrollment field; the order number is then read back from the
        // backend's main order row, whose subOrderNo is 0.
        TestUser.Result r = await(cb -> orderMgr.genPreOrder(actId, userId, 1, (byte) 1, "报名", "", "okbefore",
                "[{\"name\":\"姓名\",\"value\":\"乙\"}]", cb));
        assertNull(r.error);
        try {
            return mainOrderOf(actId, userId).getString("orderNo");
        } catch (org.json.JSONException e) {
            // getString throws a checked JSONException; it is turned into a test failure.
            throw new AssertionError(e);
        }
    }

    /** A new user joins the activity as the detail screen's join does (type 6 when it needs approval). */
    private TestUser apply(long actId, String nickName) {
        return apply(actId, nickName, 1);
    }

    /**
     * Registers and logs in the new user, who stays logged in after this returns.
     */
    private TestUser apply(long actId, String nickName, int count) {
        TestUser user = TestUser.registerAndLogin(nickName, "pwd123");
        // Syncing first puts the activity into the local store, which getDataById reads from.
        assertNull(await(cb -> actMgr.syncActivityByActId(actId, false, false, cb)).error);
        ActActivityBean act = WEAActivityBeanDaoHelper.getInstance().getDataById(actId);
        ActMemberBean member = new ActMemberBean();
        member.setUserId(user.id);
        member.setActivityId(actId);
        member.setNickName(nickName);
        // Type 6 when the activity needs approval, otherwise 1.
        member.setType((byte) (act.needApprove() ? 6 : 1));
        member.setCount(count);
        member.setStatus((byte) 2);
        member.setEnrollItems("[{\"name\":\"姓名\",\"value\":\"" + nickName + "\"}]");
        assertNull(await(cb -> actMgr.addActivityMember(act, member, null, false, cb)).error);
        return user;
    }

    /** Logs the organizer back in with a fresh copy of the activity, and opens a screen on it. */
    private <T extends Activity> T openAsOrganizer(TestUser organizer, Class<T> type, long actId) {
        TestUser.login(organizer.mobile, "pwd123");
        // Drops every locally stored activity so the screen reads the copy the sync below fetches
        // as the organizer.
        WEAActivityBeanDaoHelper.getInstance().deleteAll();
        assertNull(await(cb -> actMgr.syncActivityByActId(actId, false, false, cb)).error);
        return open(type, new Intent().putExtra("entityId", actId));
    }

    /** Taps a row of tab 我 on the main screen and returns the intent it starts. */
    private static Intent fromMineTab(int rowId) {
        MainActivity main = open(MainActivity.class, new Intent());
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // A one-element array lets the lambda hand back the view, since captured locals must be
        // effectively final.
        View[] row = new View[1];
        idleUntil(() -> (row[0] = main.findViewById(rowId)) != null);
        row[0].performClick();
        // The intent the tap asked for; callers pass it to open, because Robolectric does not
        // launch it.
        return shadowOf(main).getNextStartedActivity();
    }

    private static View applicantRow(EnrollListActivity list, String nickName) {
        RecyclerView rv = list.findViewById(R.id.enroll_list_recycler_view);
        View[] found = new View[1];
        idleUntil(() -> {
            // Called for its layout pass, which makes the RecyclerView create its child rows.
            texts(list);
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView title = rv.getChildAt(i).findViewById(R.id.item_title);
                // contentEquals compares the String with the CharSequence the TextView holds; if
                // several rows match, the last one wins.
                if (title != null && nickName.contentEquals(title.getText())) {
                    found[0] = rv.getChildAt(i).findViewById(R.id.item_detail);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static JSONObject mainOrderOf(long actId, long buyer) {
        return orderOf(actId, buyer, true);
    }

    private static JSONObject ticketOf(long actId, long buyer) {
        return orderOf(actId, buyer, false);
    }

    private static JSONObject orderOf(long actId, long buyer, boolean main) {
        // main picks the row with subOrderNo 0, otherwise a sub-order row; the first backend row
        // that matches is returned.
        return find("orders", o -> o.getLong("entityId") == actId && o.getLong("buyerAppId") == buyer
                && (o.getInt("subOrderNo") == 0) == main);
    }

    private static JSONObject memberOf(long actId, long userId) {
        return find("members", m -> m.getLong("activityId") == actId && m.getLong("userId") == userId);
    }

    private static int memberType(long actId, long userId) {
        return memberOf(actId, userId).optInt("type", -1);
    }

    /**
     * Unlike java.util.function.Predicate, lets the lambdas call JSONObject getters that throw
     * JSONException.
     */
    private interface Match {
        boolean test(JSONObject o) throws org.json.JSONException;
    }

    private static JSONObject find(String collection, Match match) {
        try {
            // TestBackend.list gives the collection as JSON array text; no match throws an
            // AssertionError, including inside an idleUntil condition.
            JSONArray all = new JSONArray(TestBackend.list(collection));
            for (int i = 0; i < all.length(); i++) {
                if (match.test(all.getJSONObject(i))) {
                    return all.getJSONObject(i);
                }
            }
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("nothing matches in " + collection);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Support-library dialogs are not android.app.AlertDialog, so they read as "" here, as do
        // dismissed dialogs and no dialog at all.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return "";
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static void clickDialog(int which) {
        // Waits until the newest dialog is showing, so a click right after a tap does not reach an
        // older or not yet shown dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // Runs the button's handlers and whatever they post before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a row of the list that holds the view with the given id, and returns that view. */
    private static View findInList(Activity activity, int listId, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        View[] found = new View[1];
        idleUntil(() -> {
            // The layout pass makes the list create its rows; only a visible instance of the view
            // counts.
            texts(activity);
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i).findViewById(viewId);
                if (v != null && v.getVisibility() == View.VISIBLE) {
                    found[0] = v;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds, for up to a minute on a slow machine. */
    private static void idleUntil(BooleanSupplier condition) {
        // The deadline is checked before each spin, so a condition that never holds fails after
        // 60,000 ms instead of hanging.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("not reached in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 10 ms pause gives the backend's threads time to answer between looper
                // passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, and idling then runs the work
        // those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Every text shown in the activity's window, after a layout pass. */
    private static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact 1000 × 3000 px specs make the views lay out even though no real window sizes them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 3000);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible is skipped along with everything under it.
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
