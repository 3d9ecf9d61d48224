/*
 * Drives the friend and group screens under Robolectric against TestBackend. It covers search,
 * friend requests and acceptance, remark names, follows and fans, making, renaming, emptying and
 * deleting a group, input checks, friend picking and scanning a user link. Navigation is simulated
 * step by step: each next screen is built with Robolectric.buildActivity from the Intent the
 * previous screen started. Steps not under test go through UserMgrImpl with await, register and
 * loginAs, and loginAs also writes the authorization flag and current user id into WEAContext.
 * Waits idle the main looper in a loop until a view's text or a TestBackend list shows the
 * expected state.
 */
package com.privatro.weact.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.TestBackend;
import com.privatro.weact.TestCamera;
import com.privatro.weact.TestUser;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.privatro.weact.functions.ui.activity.AddressBookMgmtActivity;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.qrcode.ui.CaptureActivity;
import com.privatro.weact.user.ui.activity.AddNewFriendActivity;
import com.privatro.weact.user.ui.activity.AddNewGroupActivity;
import com.privatro.weact.user.ui.activity.ConfigureRemarkInfoActivity;
import com.privatro.weact.user.ui.activity.GroupDetailActivity;
import com.privatro.weact.user.ui.activity.GroupFriendsActivity;
import com.privatro.weact.user.ui.activity.GroupListActivity;
import com.privatro.weact.user.ui.activity.MineFansActivity;
import com.privatro.weact.user.ui.activity.NewFriendListActivity;
import com.privatro.weact.user.ui.activity.PersonalDetailActivity;
import com.privatro.weact.user.ui.activity.SearchAddFriendActivity;

import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Friends and friend groups, driven through the screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    private UserMgrImpl userMgr;

    @Before
    public void setUp() {
        // Starts the backend and builds a fresh manager before each test.
        TestBackend.start();
        userMgr = new UserMgrImpl();
    }

    @Test
    public void findAskAcceptAndBothAddressBooksList() {
        String mobileA = newMobile(), mobileB = newMobile();
        long a = register(mobileA, "阿甲", "pwd-a");
        long b = register(mobileB, "阿乙", "pwd-b");

        loginAs(mobileA, "pwd-a");
        // Logged in as A, opens B's page by searching for B's mobile.
        PersonalDetailActivity page = searchAndOpen(mobileB);
        page.findViewById(R.id.add_friend).performClick();
        // Tapping add friend opens a dialog, and its positive button sends the request.
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request counts as sent once the backend's friends list shows a record whose state is
        // 3.
        idleUntil(() -> TestBackend.list("friends").contains("\"state\":3"));

        loginAs(mobileB, "pwd-b");
        // Logged in as B, the address book is returned only once a row with the text 新的朋友 has
        // appeared.
        AddressBookMgmtActivity book = openAddressBook("新的朋友");
        // Waits until the local store holds B's record for A before the request list is opened.
        idleUntil(() -> userMgr.getFriendByUserAndFriendId(b, a) != null);
        RecyclerView rows = rowsOf(book);
        clickRowWithText(rows, "新的朋友");
        // getNextStartedActivity takes the intent that the row click started and uses it to build
        // the request screen.
        Intent next = shadowOf(book).getNextStartedActivity();
        NewFriendListActivity requests = Robolectric.buildActivity(NewFriendListActivity.class, next).setup().get();
        RecyclerView list = requests.findViewById(R.id.new_friend_list_recycler_view);
        // A RecyclerView creates its child rows only after measure and layout, so the list is laid
        // out before its first row is read.
        layout(list);
        View row = list.getChildAt(0);
        assertEquals("阿甲", ((TextView) row.findViewById(R.id.item_title)).getText().toString());
        // Agreeing to the request must move the local status of A under B to 1.
        row.findViewById(R.id.new_user_agree_btn).performClick();
        idleUntil(() -> userMgr.getFriendByUserAndFriendId(b, a).getStatus() == 1);

        // Both sides now list each other: B's book shows A's nickname, then A's book shows B's.
        openAddressBook("阿甲");
        loginAs(mobileA, "pwd-a");
        openAddressBook("阿乙");
    }

    @Test
    public void searchingAnUnknownMobileShowsTheError() {
        String mobileA = newMobile();
        register(mobileA, "阿丙", "pwd-c");
        loginAs(mobileA, "pwd-c");
        SearchAddFriendActivity search = openSearch();
        ((EditText) search.findViewById(R.id.search_friend_id_et)).setText(newMobile());
        // A random number that was never registered is searched, and the result is read from the
        // latest toast.
        search.findViewById(R.id.search_friend_search_btn).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("搜索失败：用户不存在", ShadowToast.getTextOfLatestToast());
    }


    @Test
    public void remarkNameShowsInTheAddressBookAndFollowShowsAmongFans() {
        String mobileA = newMobile(), mobileB = newMobile();
        long a = register(mobileA, "阿丁", "pwd-a");
        long b = register(mobileB, "阿戊", "pwd-b");
        // The friendship is set up through the manager, so this test starts from friends who have
        // already accepted.
        makeFriends(mobileA, a, mobileB, b);

        loginAs(mobileA, "pwd-a");
        AddressBookMgmtActivity book = openAddressBook("阿戊");
        clickRowWithText(rowsOf(book), "阿戊");
        // peekNextStartedActivity waits without consuming the intent, so getNextStartedActivity
        // below can still take it.
        idleUntil(() -> shadowOf(book).peekNextStartedActivity() != null);
        PersonalDetailActivity page = Robolectric.buildActivity(PersonalDetailActivity.class,
                shadowOf(book).getNextStartedActivity()).setup().get();
        idle();
        // Menu item 1 on the page opens a popup window; its first option, reached through two
        // nested view groups, starts the remark screen.
        shadowOf(page).clickMenuItem(1);
        idleUntil(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        android.widget.PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) ((ViewGroup) menu.getContentView()).getChildAt(0)).getChildAt(0).performClick();
        ConfigureRemarkInfoActivity remark = Robolectric.buildActivity(ConfigureRemarkInfoActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) remark.findViewById(R.id.remark_info_name_et)).setText("LaoWu");
        // The save is counted as done once the remark screen finishes; the new remark must then
        // show in A's address book.
        shadowOf(remark).clickMenuItem(1);
        idleUntil(remark::isFinishing);
        openAddressBook("LaoWu");

        // A follows B from B's page; B sees A among his fans
        page.findViewById(R.id.focus_tas_act_btn).performClick();
        // The follow is checked on the backend's focus list, where B's id must appear between
        // commas.
        idleUntil(() -> TestBackend.list("focus").contains("," + b + ","));
        loginAs(mobileB, "pwd-b");
        MineFansActivity fans = Robolectric.buildActivity(MineFansActivity.class).setup().get();
        // Each round runs 100 ms of looper time so timers and replies land, then lays out the fans
        // list again and searches it for A's nickname.
        idleUntil(() -> { idle(100); return textsOf(rowsOf(fans, R.id.users_focusing_list_rclv)).contains("阿丁"); });
        assertEquals("共1位粉丝", ((TextView) fans.findViewById(R.id.mine_fans_stats_tv)).getText().toString());
    }

    @Test
    public void groupIsMadeRenamedEmptiedAndDeleted() {
        String mobileA = newMobile(), mobileB = newMobile();
        long a = register(mobileA, "阿己", "pwd-a");
        long b = register(mobileB, "阿庚", "pwd-b");
        makeFriends(mobileA, a, mobileB, b);
        loginAs(mobileA, "pwd-a");
        // Fetches A's friends into the local store before the group screens are opened.
        assertNull(await(cb -> userMgr.fetchFriendListByUserId(a, false, new java.util.HashMap<>(), cb)).error);

        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        // Menu.FIRST is clicked as the add action here and as the save action on the new-group
        // screen.
        shadowOf(groups).clickMenuItem(android.view.Menu.FIRST);
        AddNewGroupActivity add = Robolectric.buildActivity(AddNewGroupActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.add_new_group_name_et)).setText("Hikers");
        // Ticks B's checkbox among the rows of the friend picker.
        rowWithText(rowsOf(add, R.id.group_friends_recycler_view), "阿庚").findViewById(R.id.item_cb).performClick();
        shadowOf(add).clickMenuItem(android.view.Menu.FIRST);
        idleUntil(add::isFinishing);
        // The saved group must reach the backend with B as its only member.
        assertTrue(TestBackend.list("groups").contains("\"friendList\":[" + b + "]"));

        // The group row is expected to read the name followed by the member count in parentheses,
        // Hikers(1).
        idleUntil(() -> { idle(100); return textsOf(rowsOf(groups, R.id.group_list_recycler_view)).contains("Hikers(1)"); });
        RecyclerView groupRows = rowsOf(groups, R.id.group_list_recycler_view);
        View groupTitle = rowWithText(groupRows, "Hikers").findViewById(R.id.item_title_tv);
        TestUser.assertWithinList(groupRows, groupTitle);
        groupTitle.performClick();
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        idleUntil(() -> textsOf(rowsOf(detail, R.id.group_detail_recycler_view)).contains("阿庚"));
        // Edit mode is entered before the name field and the per-row delete control are used.
        detail.findViewById(R.id.group_detail_edit_btn).performClick();
        ((EditText) detail.findViewById(R.id.modify_group_name_et)).setText("Climbers");
        rowWithText(rowsOf(detail, R.id.group_detail_recycler_view), "阿庚").findViewById(R.id.delete_item).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Saves the renamed, emptied group; the backend must then hold the new name and an empty
        // friend list.
        shadowOf(detail).clickMenuItem(1);
        idleUntil(detail::isFinishing);
        assertTrue(TestBackend.list("groups").contains("\"name\":\"Climbers\""));
        assertTrue(TestBackend.list("groups").contains("\"friendList\":[]"));

        // After the list refreshes, the count must drop to zero, shown as Climbers(0).
        idleUntil(() -> { idle(100); return textsOf(rowsOf(groups, R.id.group_list_recycler_view)).contains("Climbers(0)"); });
        rowWithText(rowsOf(groups, R.id.group_list_recycler_view), "Climbers").findViewById(R.id.delete_item).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting through the row's control and confirming the dialog must remove the group from
        // the backend.
        idleUntil(() -> !TestBackend.list("groups").contains("Climbers"));
    }

    @Test
    public void groupNameOfSpacesIsRefused() {
        String mobileA = newMobile();
        register(mobileA, "阿子", "pwd-a");
        loginAs(mobileA, "pwd-a");
        AddNewGroupActivity add = Robolectric.buildActivity(AddNewGroupActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.add_new_group_name_et)).setText("   ");
        // A name made only of spaces must be refused: a toast appears and the screen stays open.
        shadowOf(add).clickMenuItem(android.view.Menu.FIRST);
        idle();
        assertEquals("圈组名称不可为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void pickingFriendsDropsOnlyTheCurrentUsersOwnId() {
        String mobileA = newMobile();
        long a = register(mobileA, "阿癸", "pwd-a");
        loginAs(mobileA, "pwd-a");
        // The list starts with ';' followed by comma-separated ids a, a+1 and a*10+1; for example,
        // a = 5 gives ";5,6,51". a*10+1 begins with the same digits as a, so only an exact match
        // may drop a.
        Intent in = new Intent().putExtra("idListStr", ";" + a + "," + (a + 1) + "," + (a * 10 + 1));
        GroupFriendsActivity pick = Robolectric.buildActivity(GroupFriendsActivity.class, in).setup().get();
        shadowOf(pick).clickMenuItem(android.view.Menu.FIRST);
        // The returned list, with its first character removed, must hold exactly the two other ids
        // as a set, and bMeIn must be true.
        Intent out = shadowOf(pick).getResultIntent();
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("" + (a + 1), "" + (a * 10 + 1))),
                new java.util.HashSet<>(java.util.Arrays.asList(out.getStringExtra("idListStr").substring(1).split(","))));
        assertTrue(out.getBooleanExtra("bMeIn", false));
    }

    @Test
    public void scannedUserLinkAsksThatUserToBeFriends() throws Exception {
        String mobileA = newMobile(), mobileB = newMobile();
        register(mobileA, "阿辛", "pwd-a");
        long b = register(mobileB, "阿壬", "pwd-b");
        loginAs(mobileA, "pwd-a");

        ActivityController<AddNewFriendActivity> addNew = Robolectric.buildActivity(AddNewFriendActivity.class).setup();
        ((ListView) addNew.get().findViewById(R.id.add_friend_groups_lv)).performItemClick(null, 1, 1);
        // Clicking position 1 of the ways list started the scanner, and its intent builds
        // CaptureActivity.
        Intent scan = shadowOf(addNew.get()).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // TestCamera shows the preview a code holding a user link that ends in B's id, and the
        // scanner must finish straight away.
        TestCamera.show(TestCamera.openPreview(capture), "http://www.sample-host.example/user/" + b);
        assertTrue(capture.isFinishing());

        // Hands the scanner's result code and intent back to the add-friend screen, which must
        // then send B a request with state 2.
        shadowOf(addNew.get()).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idleUntil(() -> TestBackend.list("friends").contains("\"friendId\":" + b));
        assertTrue(TestBackend.list("friends").contains("\"state\":2"));
    }

    /** A asks B and B accepts, through UserMgrImpl (the screens for this are tested above). */
    private void makeFriends(String mobileA, long a, String mobileB, long b) {
        // Passwords are fixed as pwd-a and pwd-b, so callers must register both users with those.
        // The helper ends logged in as B.
        loginAs(mobileA, "pwd-a");
        com.privatro.weact.bean.ActFriendBean request = new com.privatro.weact.bean.ActFriendBean();
        request.setUserId(a);
        request.setFriendId(b);
        request.setStatus((byte) 2);
        request.setDesc("hi");
        assertNull(await(cb -> userMgr.addFriend(request, false, cb)).error);
        loginAs(mobileB, "pwd-b");
        assertNull(await(cb -> userMgr.acceptAndToBeFriend(b, a, (byte) 1, false, cb)).error);
    }

    // ---- screens ----

    private SearchAddFriendActivity openSearch() {
        // Clicking item 0 of the ways list starts the search screen, which is built from the
        // intent that click started.
        AddNewFriendActivity addNew = Robolectric.buildActivity(AddNewFriendActivity.class).setup().get();
        ListView ways = addNew.findViewById(R.id.add_friend_groups_lv);
        ways.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(SearchAddFriendActivity.class, shadowOf(addNew).getNextStartedActivity()).setup().get();
    }

    private PersonalDetailActivity searchAndOpen(String mobile) {
        SearchAddFriendActivity search = openSearch();
        ((EditText) search.findViewById(R.id.search_friend_id_et)).setText(mobile);
        search.findViewById(R.id.search_friend_search_btn).performClick();
        ListView results = search.findViewById(R.id.wea_search_list);
        // Waits for exactly one result before clicking it; no match or more than one match leaves
        // the wait to time out.
        idleUntil(() -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        Intent next = shadowOf(search).getNextStartedActivity();
        PersonalDetailActivity page = Robolectric.buildActivity(PersonalDetailActivity.class, next).setup().get();
        // A short idle lets the page's first replies arrive before the page is returned.
        idle();
        return page;
    }

    /** Opens the address book and waits until its sync from the server has brought the text in. */
    private AddressBookMgmtActivity openAddressBook(String text) {
        AddressBookMgmtActivity book = Robolectric.buildActivity(AddressBookMgmtActivity.class).setup().get();
        // Each round runs 200 ms of looper time, then lays out the list again and searches all of
        // its texts.
        idleUntil(() -> { idle(200); return textsOf(rowsOf(book)).contains(text); });
        return book;
    }

    private static RecyclerView rowsOf(Activity activity) {
        return rowsOf(activity, R.id.contacts_mgmt_recycler_view);
    }

    private static RecyclerView rowsOf(Activity activity, int id) {
        // Lays the list out before returning, so the RecyclerView creates its visible rows for
        // text searches.
        RecyclerView rows = activity.findViewById(id);
        layout(rows);
        return rows;
    }

    private static void layout(View view) {
        // Exact 480 by 2000 pixel size; rows beyond that height are never created, so they cannot
        // be found.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
    }

    private static String textsOf(View view) {
        StringBuilder sb = new StringBuilder();
        // Walks depth-first and appends every TextView's text followed by '|', so a row with texts
        // A and B gives "A|B|". Callers match with contains, so a search text can also match part
        // of a longer text.
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(textsOf(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    private static void clickRowWithText(RecyclerView rows, String text) {
        rowWithText(rows, text).performClick();
    }

    private static View rowWithText(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++)
            if (textsOf(rows.getChildAt(i)).contains(text)) return rows.getChildAt(i);
        // The failure message lists every text that was found in the list.
        throw new AssertionError("no row " + text + " in " + textsOf(rows));
    }

    // ---- users ----

    private static final class Result implements WEACallbackListener {
        /**
         * done turns true on either callback, so await returns after success and failure alike.
         */
        Object response;
        com.android.volley.error.VolleyError error;
        boolean done;

        @Override
        public void onFinish(Object response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onError(com.android.volley.error.VolleyError error) {
            this.error = error;
            done = true;
        }
    }

    /**
     * Runs the call with a fresh Result and waits until one of its callbacks has fired.
     */
    private static Result await(Consumer<WEACallbackListener> call) {
        Result result = new Result();
        call.accept(result);
        idleUntil(() -> result.done);
        return result;
    }

    private static void idle() {
        // Default of 50 ms, used after building a screen.
        idle(50);
    }

    /** Lets the network answer and runs the main looper, timers included, for about ms. */
    private static void idle(long ms) {
        // Always runs at least one round. Each round advances looper time by 100 ms but sleeps
        // only 10 ms of real time, so looper time runs ahead of the wall clock.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private static void idleUntil(BooleanSupplier condition) {
        // Fails the test after 60 seconds, checked before each round of draining and a 5 ms sleep.
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(5);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static String newMobile() {
        // 138 followed by eight zero-padded random digits, always 11 characters; two calls collide
        // with a chance of one in 10^8.
        return "138" + String.format("%08d", new Random().nextInt(100000000));
    }

    private long register(String mobile, String nickName, String password) {
        // Unlike the verify step, this does not check that TestBackend returned a code.
        assertNull(await(cb -> userMgr.applyForCheckCodeWithMobile(mobile, 1, 1, false, true, cb)).error);
        String code = TestBackend.checkCode(mobile);
        assertNull(await(cb -> userMgr.verifyCheckCodeWithMobile(mobile, code, false, cb)).error);
        ActUserBean user = new ActUserBean();
        user.setNickName(nickName);
        user.setUserMobilePhone(mobile);
        user.setPassWd(WEAEncryptUtils.sha256(password));
        String registered = (String) await(cb -> userMgr.registerUser(user, cb)).response;
        // Takes the id from between the first '(' and the last character of the registration
        // reply.
        return Long.parseLong(registered.substring(registered.indexOf('(') + 1, registered.length() - 1));
    }

    /** Logs in through UserMgrImpl and sets the prefs as LoginActivity does. */
    private void loginAs(String mobile, String password) {
        Object[] result = new Object[1];
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            // Keeps only messages whose what is 8193; the result is either the user bean or a
            // VolleyError.
            if (msg.what == 8193) result[0] = msg.obj;
            return true;
        });
        try {
            userMgr.userLogin(mobile, password, (byte) 0, handler);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idleUntil(() -> result[0] != null);
        // A failed login delivers a VolleyError, so this cast ends the test there with an
        // exception.
        ActUserBean user = (ActUserBean) result[0];
        WEAContext.getInstance().write("UserAuthorized", true);
        // CurrUserId is taken from the bean's entity id and switches the current user for the
        // steps that follow.
        WEAContext.getInstance().write("CurrUserId", user.getEntityId());
        assertNotNull(user);
    }
}
