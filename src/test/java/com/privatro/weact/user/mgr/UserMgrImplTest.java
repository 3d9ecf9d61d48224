/*
 * Drives UserMgrImpl against TestBackend through registration with a check code, login, lookups by
 * id and mobile, error replies, a reply check tied to the stored session uuid, and friend and
 * group operations. Most manager calls take a WEACallbackListener. The await helper hands each
 * call a Result, then runs the main looper until onFinish or onError has fired. Login reports
 * instead through a Handler message on the main looper. Every test builds fresh random mobile
 * numbers, so tests do not share users on the backend.
 */
package com.privatro.weact.user.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;
import com.privatro.weact.TestBackend;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.bean.ActUserGroupBean;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.database.WEAFriendBeanDaoHelper;
import com.privatro.weact.database.WEAUserGroupBeanDaoHelper;
import com.privatro.weact.framework.utils.WEAEncryptUtils;

import java.util.HashMap;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UserMgrImpl, in the app as MyApp starts it, against the running backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserMgrImplTest {

    private UserMgrImpl userMgr;

    @Before
    public void setUp() {
        // TestBackend.start runs before each test, ahead of building a new UserMgrImpl.
        TestBackend.start();
        userMgr = new UserMgrImpl();
    }

    @Test
    public void registerWithCheckCodeThenLoginAndFindById() {
        String mobile = newMobile();
        long userId = register(mobile, "小明", "secret1");

        Object login = login(mobile, "secret1");
        assertTrue(login instanceof ActUserBean);
        // Login must also set the current user id in WEAContext to the id parsed from the
        // registration reply.
        assertEquals(userId, WEAContext.getInstance().getCurrentUserId());

        // Prefixing with an empty string turns the numeric id into the String the lookup takes.
        Result found = await(cb -> userMgr.findByUserId("" + userId, false, cb));
        ActUserBean user = (ActUserBean) found.response;
        assertEquals("小明", user.getNickName());
        assertEquals(mobile, user.getUserMobilePhone());
    }

    @Test
    public void wrongCheckCodeAndWrongPasswordFailWithServerMessage() {
        String mobile = newMobile();
        assertNull(await(cb -> userMgr.applyForCheckCodeWithMobile(mobile, 1, 1, false, true, cb)).error);
        // Picks a code certain to differ from the one issued: 111111 when the issued code is
        // 000000, otherwise 000000.
        String wrongCode = TestBackend.checkCode(mobile).equals("000000") ? "111111" : "000000";
        // The refusal arrives through onError, and the test expects its message to be 1003.
        assertEquals("1003", await(cb -> userMgr.verifyCheckCodeWithMobile(mobile, wrongCode, false, cb)).error.getMessage());

        register(mobile, "小红", "right-pwd");
        // With a bad password, login delivers a VolleyError carrying the server's text instead of
        // a user bean, so the cast is safe only on this path.
        Object login = login(mobile, "wrong-pwd");
        assertEquals("用户名或密码错误", ((VolleyError) login).getMessage());
    }

    @Test
    public void unregisteredMobileGives1004() {
        Result result = await(cb -> userMgr.findByMobile(newMobile(), false, false, cb));
        assertEquals("1004", result.error.getMessage());
    }

    @Test
    public void responseSignedForAnotherUuidIsRefused() {
        String mobile = newMobile();
        long userId = register(mobile, "小刚", "pwd123");
        login(mobile, "pwd123");
        // Overwrites the stored uuid with the md5 of an unrelated string. The next reply must then
        // be refused with the message shown instead of returning the user.
        WEAContext.getInstance().writeWeaUUID(WEAEncryptUtils.md5("not the uuid of this session"));

        Result result = await(cb -> userMgr.findByUserId("" + userId, false, cb));
        assertEquals("数据异常", result.error.getMessage());
    }

    @Test
    public void friendsAndGroupsRoundTrip() {
        String mobileA = newMobile(), mobileB = newMobile();
        long a = register(mobileA, "甲", "pwd-a");
        long b = register(mobileB, "乙", "pwd-b");

        // A asks B to be friends; B sees the request, accepts it and gives A a remark name
        login(mobileA, "pwd-a");
        ActFriendBean request = new ActFriendBean();
        request.setUserId(a);
        request.setFriendId(b);
        // The request is sent with status 2. After B fetches, the local copy is expected at 3, and
        // after accepting, at 1.
        request.setStatus((byte) 2);
        request.setDesc("hi");
        assertNull(await(cb -> userMgr.addFriend(request, false, cb)).error);

        login(mobileB, "pwd-b");
        assertNull(await(cb -> userMgr.fetchFriendListByUserId(b, false, new HashMap<>(), cb)).error);
        // The fetch fills the local friend table, which is read here through the DAO helper.
        assertEquals(3, WEAFriendBeanDaoHelper.getInstance().getFriendOfUser(b, a).getStatus().intValue());
        assertNull(await(cb -> userMgr.acceptAndToBeFriend(b, a, (byte) 1, false, cb)).error);
        assertNull(await(cb -> userMgr.modifyFriendRemarkName(b, a, "老甲", false, cb)).error);
        // Clearing the local table before fetching again makes the status and remark asserted
        // below come from the server, not from the earlier cached row.
        WEAFriendBeanDaoHelper.getInstance().deleteAll();
        assertNull(await(cb -> userMgr.fetchFriendListByUserId(b, false, new HashMap<>(), cb)).error);
        ActFriendBean friend = WEAFriendBeanDaoHelper.getInstance().getFriendOfUser(b, a);
        assertEquals(1, friend.getStatus().intValue());
        assertEquals("老甲", friend.getRemarkName());

        // B's group with A: add, fetch, rename, remove
        ActUserGroupBean group = new ActUserGroupBean();
        group.setUserId(b);
        group.setGroupName("同学");
        group.setDesc("");
        group.setFriendList("" + a);
        assertNull(await(cb -> userMgr.addGroup(b, group, false, cb)).error);
        // Same clearing as for friends, so the group read next can only have come from the server.
        WEAUserGroupBeanDaoHelper.getInstance().deleteAll();
        assertNull(await(cb -> userMgr.fetchGroupListByUserId(b, false, new HashMap<>(), false, cb)).error);
        ActUserGroupBean fetched = WEAUserGroupBeanDaoHelper.getInstance().getAllGroupsOfUser(b).get(0);
        assertEquals("同学", fetched.getGroupName());
        assertEquals("" + a, fetched.getFriendList());

        long groupId = fetched.getEntityId();
        assertNull(await(cb -> userMgr.modifyGroupName(b, groupId, "老同学", false, cb)).error);
        // Cleared again so the new name can only arrive through the fetch.
        WEAUserGroupBeanDaoHelper.getInstance().deleteAll();
        assertNull(await(cb -> userMgr.fetchGroupListByUserId(b, false, new HashMap<>(), false, cb)).error);
        // getGroupById reads the local store that the fetch just refilled.
        assertEquals("老同学", userMgr.getGroupById(groupId).getGroupName());

        assertNull(await(cb -> userMgr.removeGroup(b, groupId, false, cb)).error);
        // No clearing here: the fetch after removal must itself drop the deleted group from the
        // local store for getGroupById to return null.
        assertNull(await(cb -> userMgr.fetchGroupListByUserId(b, false, new HashMap<>(), false, cb)).error);
        assertNull(userMgr.getGroupById(groupId));
    }

    // ---- helpers ----

    private static final class Result implements WEACallbackListener {
        /**
         * done turns true on either callback, so await stops waiting on success and on failure
         * alike; a null error marks success.
         */
        Object response;
        VolleyError error;
        boolean done;

        @Override
        public void onFinish(Object response) {
            this.response = response;
            done = true;
        }

        @Override
        public void onError(VolleyError error) {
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

    /** Runs the main looper (where responses are delivered) until the condition holds. */
    private static void idleUntil(BooleanSupplier condition) {
        // Fails the test after 20 seconds. Each round drains the main looper and then sleeps 5 ms,
        // so replies from other threads have time to be posted.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String newMobile() {
        // 139 followed by eight zero-padded random digits, always 11 characters; for example, 7
        // gives 13900000007.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Registers as RegisterActivity and its steps do: check code, verify, register; returns the new user id. */
    private long register(String mobile, String nickName, String password) {
        assertNull(await(cb -> userMgr.applyForCheckCodeWithMobile(mobile, 1, 1, false, true, cb)).error);
        // TestBackend reports the code it issued for this mobile, which is then passed to
        // verifyCheckCodeWithMobile.
        String code = TestBackend.checkCode(mobile);
        assertNotNull(code);
        assertNull(await(cb -> userMgr.verifyCheckCodeWithMobile(mobile, code, false, cb)).error);
        ActUserBean user = new ActUserBean();
        user.setNickName(nickName);
        user.setUserMobilePhone(mobile);
        // Registration sends the SHA-256 of the password, while login below passes the plain
        // password to userLogin.
        user.setPassWd(WEAEncryptUtils.sha256(password));
        // The id is the text between the first '(' and the final character of the reply, so a
        // reply ending in (42) gives 42.
        String registered = (String) await(cb -> userMgr.registerUser(user, cb)).response;
        // "nickName(userId)"
        return Long.parseLong(registered.substring(registered.indexOf('(') + 1, registered.length() - 1));
    }

    /** Logs in as LoginActivity does; the ActUserBean on success, else the VolleyError. */
    private Object login(String account, String password) {
        Object[] result = new Object[1];
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            // Only messages whose what is 8193 are kept. obj holds either the user bean or the
            // error, and returning true marks every message as handled.
            if (msg.what == 8193) {
                result[0] = msg.obj;
            }
            return true;
        });
        try {
            // Any exception from userLogin is rethrown as an AssertionError, so the test fails
            // with the cause attached.
            userMgr.userLogin(account, password, (byte) 0, handler);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The handler runs on the main looper, so the looper must be idled for result[0] to be
        // set.
        idleUntil(() -> result[0] != null);
        return result[0];
    }
}
