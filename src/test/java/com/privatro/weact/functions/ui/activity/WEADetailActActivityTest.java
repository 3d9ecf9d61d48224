/*
 * Covers the activity detail screen and the screens reached from it (message board, likers grid,
 * QR code, album page), plus one query on locally stored members, against TestBackend, which setUp
 * starts before each test. Users are made through UserMgrImpl: newUser registers with a check code
 * read back from the backend, login goes through the handler userLogin answers on, and await turns
 * the managers' callback interface into a blocking wait. A typical test logs in as one user to
 * create and publish an activity, then logs in as another and opens a screen with the activity id
 * in the intent. Robolectric's main looper is spun by idle and idleUntil so that the screens'
 * posted work and the backend replies get handled.
 */
package com.privatro.weact.functions.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.TestBackend;
import com.privatro.weact.TestUser;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.bean.ActMessageBean;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.database.WEAActMemberBeanDaoHelper;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.privatro.weact.functions.adapter.MsgBoardRecyclerAdapter;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.EActPublishOperType;
import com.privatro.weact.functions.bo.EActState;
import com.privatro.weact.functions.bo.EActSwitchTagType;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.ui.fragment.WEADetailActAlbumFragment;
import com.privatro.weact.user.bo.UserFansDataModel;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The activity detail screen and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class WEADetailActActivityTest {

    /**
     * Set again in setUp after the backend has started, so each test gets new managers.
     */
    private UserMgrImpl userMgr;
    private ActivityMgrImpl actMgr;

    @Before
    public void setUp() {
        TestBackend.start();
        userMgr = new UserMgrImpl();
        actMgr = new ActivityMgrImpl();
    }

    @Test
    public void openingShowsTitleTimeAddressAndScheduleFromServer() throws Exception {
        User a = newUser("甲"), b = newUser("乙");
        login(a);
        Date begin = DateUtil.stringToDate("2031-05-01 09:00:00", "yyyy-MM-dd HH:mm:ss");
        long actId = publish(newAct((byte) 3, "周末西湖徒步", "西湖断桥", begin,
                "[{\"scDate\":\"2031-05-01\",\"scTime\":\"09:30:00\",\"scContent\":\"断桥集合出发\"}]"), "");
        // its cover, uploaded and then removed here as ActNewActivity does
        String cover = WEAActivityHelper.getInstance().getCoverImgName(actId, true);
        // The local file the cover is stored under, as the MD5-based path of the image file's full
        // path.
        File local = new File(StringUtils.genMD5FilePath(FrameworkUtil.getFullPathOfImageFile(cover)));
        // Fills the file with a picture in one solid color so the cover can later be recognised on
        // screen by that color.
        TestUser.picture(local, 0xFF33AA66);
        assertNull(await(cb -> actMgr.uploadImageFile(actId, cover, (byte) 1, cb)).error);
        // With the local copy gone, the detail screen can show the cover only by downloading it.
        assertTrue(local.delete());

        login(b);
        // Clears the local activities so the detail screen has to fetch the activity from the
        // server as 乙.
        WEAActivityBeanDaoHelper.getInstance().deleteAll();
        Activity detail = open(WEADetailActActivity.class, new Intent().putExtra("entityId", actId));
        // Waits for the schedule entry, which comes with the server's copy of the activity.
        idleUntil(() -> texts(detail).contains("断桥集合出发"));

        List<String> shown = texts(detail);
        assertTrue(shown.contains("周末西湖徒步"));
        assertTrue(shown.contains("西湖断桥"));
        // The expected text is built with the same DateUtil formatter, so the test does not depend
        // on how begin relates to today.
        assertTrue(shown.contains(DateUtil.outputDateStingWithRecentThreeDays(begin, true, true, false)));
        // The schedule's scDate and scTime are shown as month-day and as hours:minutes without
        // seconds.
        assertTrue(shown.contains("05月01日"));
        assertTrue(shown.contains("09:30"));
        idleUntil(() -> TestUser.shows(detail.findViewById(R.id.detail_act_cover_imgv), 0xFF33AA66));
        // 乙 is not a member of the published activity: the bottom button enrolls
        assertEquals("报名", ((TextView) detail.findViewById(R.id.detail_act_enroll_btn)).getText().toString());
    }

    @Test
    public void detailTextAfterAnEmptyTextBlockIsShown() throws Exception {
        User a = newUser("甲");
        login(a);
        long actId = publish(newAct((byte) 3, "读书会", "市图书馆", new Date(System.currentTimeMillis() + 86400000L), null), "");
        // a detail file whose first text block is empty
        String name = WEAActivityHelper.getInstance().getFileNameOfDetailData(actId);
        // The screen reads the detail file from the app's image folder under its MD5-based path.
        File file = new File(StringUtils.genMD5FilePath(FrameworkUtil.getAppInfoStorageImgDir() + File.separator + name));
        file.getParentFile().mkdirs();
        // Two blocks of type 80: the first has an empty text and the second a non-empty one.
        java.nio.file.Files.write(file.toPath(), ("[{\"type\":80,\"index\":0,\"text\":\"\"},"
                + "{\"type\":80,\"index\":1,\"text\":\"%E7%AC%AC%E4%BA%8C%E6%AE%B5\"}]").getBytes("UTF-8"));

        Activity detail = open(WEADetailActActivity.class, new Intent().putExtra("entityId", actId));
        // The second block's text has to show, so an empty first block must not stop the rest.
        idleUntil(() -> texts(detail).contains("第二段"));
    }

    @Test
    public void photoAddedByOneMemberIsSeenByAnother() throws Exception {
        User a = newUser("甲"), b = newUser("乙");
        login(a);
        // Category 1 with both users in the comma-separated member list, so 乙 is a member who may
        // add pictures.
        long actId = publish(newAct((byte) 1, "同学聚餐", "外婆家", new Date(System.currentTimeMillis() + 86400000L), null),
                a.id + "," + b.id);

        login(b);
        WEADetailActActivity detail = open(WEADetailActActivity.class, new Intent().putExtra("entityId", actId));
        // The album needs the activity and 乙's own membership before it allows adding.
        idleUntil(() -> detail.getActivityBean() != null && detail.getMeInMemberList() != null);
        WEADetailActAlbumFragment album = albumOf(detail);
        idleUntil(() -> album.bAllowToAddImg());
        album.handlePics(Arrays.asList(TestUser.picture(File.createTempFile("album", ".jpg"), 0xFF3366CC)));
        // the picture and its thumbnail
        idleUntil(() -> TestBackend.list("files").split("\"actId\":" + actId, -1).length == 3);

        login(a);
        // Clears the local activities so 甲 loads the album from the server.
        WEAActivityBeanDaoHelper.getInstance().deleteAll();
        WEADetailActActivity seen = open(WEADetailActActivity.class, new Intent().putExtra("entityId", actId));
        WEADetailActAlbumFragment albumOfA = albumOf(seen);
        // the picture and, for a member, the add icon
        idleUntil(() -> albumGridCount(albumOfA) == 2);
        // as a picture: the 180 px thumbnail the album made of it
        idleUntil(() -> !texts(seen).isEmpty()
                && TestUser.shownWidth(albumOfA.getView().findViewById(R.id.detail_album_grd_item_imgv)) == 180);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void postedMessagesShowAndTheSenderRetractsOne() throws Exception {
        User a = newUser("甲");
        login(a);
        long actId = publish(newAct((byte) 3, "读书会", "图书馆", new Date(System.currentTimeMillis() + 86400000L), null), "");

        PubActMsgBoardActivity board = open(PubActMsgBoardActivity.class, new Intent().putExtra("entityId", actId));
        for (String msg : new String[] {"几点开始？", "带什么书？"}) {
            ((EditText) board.findViewById(R.id.msg_input_et)).setText(msg);
            board.findViewById(R.id.msg_submit_btn).performClick();
            idleUntil(() -> texts(board).contains(msg));
            // Each message must also reach the backend's messages collection.
            assertTrue(TestBackend.list("messages").contains(msg));
        }
        // Both messages fit on the screen, one under the other.
        RecyclerView rows = board.findViewById(R.id.pub_act_message_board_rclview);
        // The second row's description must lie inside the list's bounds.
        TestUser.assertWithinList(rows, rows.getChildAt(1).findViewById(R.id.detail_act_msg_item_desc_tv));

        ActMessageBean newest = ((MsgBoardRecyclerAdapter) rows.getAdapter()).getItem(0);
        // Retracts the adapter's first item, which the test takes as the newest message, with
        // position 0.
        board.retractMsg(actId, newest.getEntityId(), 0);
        idleUntil(() -> !texts(board).contains(newest.getMessage()));
        // The local store keeps only the message that was not retracted.
        idleUntil(() -> actMgr.findAllMsgsByActIdLocally(actId).size() == 1);
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        User a = newUser("甲");
        login(a);
        long actId = publish(newAct((byte) 3, "桌游", "咖啡馆", new Date(System.currentTimeMillis() + 86400000L), null), "");

        PubActMsgBoardActivity board = open(PubActMsgBoardActivity.class, new Intent().putExtra("entityId", actId));
        board.findViewById(R.id.msg_submit_btn).performClick();
        // A fixed 50 idle passes, since there is no change to wait for when nothing should be
        // sent.
        idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        // No stored message refers to this activity.
        assertFalse(TestBackend.list("messages").contains("\"activityId\":" + actId));
    }

    @Test
    public void likersListShowsWhoLikedIt() throws Exception {
        User a = newUser("甲"), b = newUser("点赞的乙");
        login(a);
        long actId = publish(newAct((byte) 3, "骑行", "滨江", new Date(System.currentTimeMillis() + 86400000L), null), "");

        // 乙 likes it with the heart on the detail page
        login(b);
        Activity detail = open(WEADetailActActivity.class, new Intent().putExtra("entityId", actId));
        idleUntil(() -> texts(detail).contains("滨江"));
        detail.findViewById(R.id.detail_cover_like_imgv).performClick();
        // Each check sends a new request; polling stops once the backend answers without an error.
        idleUntil(() -> await(cb -> actMgr.checkMyLikesOfAct(actId, b.id, false, cb)).error == null);

        login(a);
        // isLikes switches the invitees screen to listing the likers.
        Activity likers = open(WEAShowInviteesActivity.class,
                new Intent().putExtra("entityId", actId).putExtra("isLikes", true));
        GridView grid = likers.findViewById(R.id.detail_footprint_towho_gv);
        // Exactly one cell, the liker's, and it shows the liker's nick name.
        idleUntil(() -> grid.getAdapter().getCount() == 1 && texts(likers).contains("点赞的乙"));
    }

    @Test
    public void qrScreenShowsTheActivitysLinkAndLetsItBeSaved() throws Exception {
        User a = newUser("甲");
        login(a);
        long actId = publish(newAct((byte) 3, "讲座", "礼堂", new Date(System.currentTimeMillis() + 86400000L), null), "");

        Activity qr = open(WEAActQrcodeActivity.class,
                new Intent().putExtra("activityId", actId).putExtra("creator", a.id));
        // The download button becomes enabled once the code is ready; the loading view is then
        // gone.
        idleUntil(() -> qr.findViewById(R.id.act_qrcode_download_btn).isEnabled());
        assertEquals(View.GONE, qr.findViewById(R.id.loading).getVisibility());
        // the link the activity is shared with
        assertEquals("http://www.app-site.example/WeAct/function/displayAct.html?p1=" + (actId + 2811) + "&p2="
                        + WEAEncryptUtils.md5(WEAEncryptUtils.md5(actId + "2811") + "YOUR_SIGN_SALT"),
                TestUser.qrText(qr.findViewById(R.id.act_qrcode_imgv)));
    }

    @Test
    public void memberAvatarsKeepEnrolledMembersBehindThirtyOtherRecords() {
        // the detail's avatars (at most 30) list members by nick name: 30 who applied, then one enrolled
        long actId = 4242L;
        // 0 to 30 inclusive adds 31 members: 30 of type 6 with nick names a00 to a29, then one of
        // type 1 named z with id 9030.
        for (int i = 0; i <= 30; i++) {
            ActMemberBean member = new ActMemberBean();
            member.setEntityId(9000L + i);
            member.setActivityId(actId);
            member.setUserId(9000L + i);
            member.setNickName(i < 30 ? String.format("a%02d", i) : "z");
            member.setType((byte) (i < 30 ? 6 : 1));
            member.setStatus((byte) 2);
            WEAActMemberBeanDaoHelper.getInstance().addData(member);
        }
        // The expected result holds only the type-1 member, so the 30 type-6 rows, which sort
        // before z, must not use up the limit of 30.
        List<UserFansDataModel> shown = WEAActivityHelper.getInstance().genMemberDataListFromAct(actId, true, 30);
        assertEquals(1, shown.size());
        assertEquals(9030L, shown.get(0).getUserId());
    }

    // ---- helpers ----


    private static final class User {
        /**
         * The plain password goes to userLogin; registration stores its SHA-256 hash instead.
         */
        String mobile, password = "pwd123";
        long id;
    }

    /**
     * done is set by either callback, so await returns on success and failure alike and callers
     * check error.
     */
    private static final class Result implements WEACallbackListener {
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
     * The call may answer on a later looper pass or another thread; idleUntil keeps polling done
     * until it has answered.
     */
    private static Result await(Consumer<WEACallbackListener> call) {
        Result result = new Result();
        call.accept(result);
        idleUntil(() -> result.done);
        return result;
    }

    private static void idle() {
        // 50 passes of at least 10 ms each, so idle takes at least half a second.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each spin, so a condition that never holds fails
            // after 60,000 ms.
            assertTrue("not in time", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume; idle then lets its first
        // loads run.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Every text shown in the activity's window, after a layout pass. */
    private static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact 1000 × 8000 px specs lay the window out tall enough for long detail pages.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 8000);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static WEADetailActAlbumFragment albumOf(WEADetailActActivity detail) {
        android.support.v4.view.ViewPager pager = detail.findViewById(R.id.detail_act_pager);
        // Switching to page 3 makes the pager create the album fragment, which is then looked up
        // among the attached fragments.
        pager.setCurrentItem(3);
        idle();
        for (android.support.v4.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof WEADetailActAlbumFragment) {
                return (WEADetailActAlbumFragment) f;
            }
        }
        throw new AssertionError("no album page");
    }

    private static int albumGridCount(WEADetailActAlbumFragment album) {
        android.support.v7.widget.RecyclerView grid = album.getView().findViewById(R.id.detail_act_album_rclv);
        // 0 while the album has not set an adapter yet.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    private User newUser(String nickName) {
        User user = new User();
        // 139 plus eight random digits padded with zeros, e.g. 42 gives 13900000042.
        user.mobile = "139" + String.format("%08d", new Random().nextInt(100000000));
        assertNull(await(cb -> userMgr.applyForCheckCodeWithMobile(user.mobile, 1, 1, false, true, cb)).error);
        // The check code is read back from the backend, where the code request above stored it.
        String code = TestBackend.checkCode(user.mobile);
        assertNull(await(cb -> userMgr.verifyCheckCodeWithMobile(user.mobile, code, false, cb)).error);
        ActUserBean bean = new ActUserBean();
        bean.setNickName(nickName);
        bean.setUserMobilePhone(user.mobile);
        bean.setPassWd(WEAEncryptUtils.sha256(user.password));
        String registered = (String) await(cb -> userMgr.registerUser(bean, cb)).response;
        // The user id is the text between the first '(' and the last character, e.g. "...(123)"
        // gives 123.
        user.id = Long.parseLong(registered.substring(registered.indexOf('(') + 1, registered.length() - 1));
        return user;
    }

    /** Logs in as LoginActivity does. */
    private void login(User user) throws Exception {
        Object[] result = new Object[1];
        // The handler runs on the main looper and keeps only messages with what 8193; any other
        // message leaves result[0] null and the wait goes on.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 8193) {
                result[0] = msg.obj;
            }
            return true;
        });
        userMgr.userLogin(user.mobile, user.password, (byte) 0, handler);
        idleUntil(() -> result[0] != null);
        // On failure the message shows what the login answered instead of a user bean.
        assertTrue("" + result[0], result[0] instanceof ActUserBean);
        assertEquals(user.id, WEAContext.getInstance().getCurrentUserId());
    }

    /**
     * Creator and organizer are the current user, so the caller must be logged in; no approval
     * switch is set.
     */
    private ActActivityBean newAct(byte category, String title, String address, Date begin, String schedule) {
        long me = WEAContext.getInstance().getCurrentUserId();
        ActActivityBean bean = new ActActivityBean();
        bean.setTitle(title);
        bean.setType("户外");
        bean.setAddress(address);
        bean.setCityName("杭州市");
        bean.setBeginTime(begin);
        bean.setEndTime(new Date(begin.getTime() + 3 * 3600000L));
        bean.setAcceptingEndTime(begin);
        bean.setScheduleInfo(schedule);
        bean.setCategory(category);
        bean.setSubCategory((byte) 2);
        bean.setStatus((byte) EActState.ActStateNew.getValue());
        bean.setSwitchesTag((byte) EActSwitchTagType.ActSwitchWithNone.getValue());
        bean.setReminderOffsetType((byte) 0);
        bean.setRecurrenceType((byte) 0);
        bean.setNeedEnroll(true);
        bean.setMaxCandidatee(0);
        bean.setFeePay("");
        bean.setCreator(me);
        bean.setOrganizer(me);
        bean.setFootprintOrActId(0L);
        bean.setCreationDate(new Date());
        return bean;
    }

    /** Creates the activity on the server and publishes it to the members, as ActNewActivity does. */
    private long publish(ActActivityBean bean, String members) {
        Result created = await(cb -> actMgr.createAct(bean, false, cb));
        assertNull(created.error);
        long actId = Long.parseLong(((ResultRetCode) created.response).getObj().toString());
        assertNull(await(cb -> actMgr.publishActivity(actId, members, (byte) EActState.ActStatePublished.getValue(), EActPublishOperType.ActPublishOperNew.getValue(), false, cb)).error);
        // Also sets the published status locally, with no callback.
        actMgr.updateActStatus(actId, (byte) EActState.ActStatePublished.getValue(), true, null);
        return actId;
    }
}
