/*
 * Fills in the new-activity form and the screens it opens under Robolectric, then publishes or
 * republishes. Results are checked on the test backend, in the local activity table, in the
 * uploaded rich-text file, or in what the main screen then shows. Form rows are found by their
 * title string in a RecyclerView laid out far taller than any screen, so every row exists as a
 * child. follow opens a sub-screen by peeking at its started intent, and back returns its result
 * by consuming that intent. Between steps, idle runs the main looper so posted and delayed work
 * completes.
 */
package com.privatro.weact.functions.ui.activity;

import static com.privatro.weact.TestUser.await;
import static com.privatro.weact.TestUser.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.RealTabHost;
import com.privatro.weact.TestBackend;
import com.privatro.weact.TestUser;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.functions.adapter.AlphabetListAdapter;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;

import android.support.v4.app.FragmentTabHost;
import android.text.Editable;

import com.android.volley.error.VolleyError;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.othershelper.richtext.richeditor.RTEditText;
import com.privatro.weact.othershelper.richtext.richeditor.RichTextEditor;
import com.privatro.weact.othershelper.richtext.spans.BoldSpan;
import com.privatro.weact.othershelper.richtext.spans.BulletSpan;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.ui.activity.GroupFriendsActivity;
import com.privatro.weact.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Publishing and editing an activity through ActNewActivity and the screens it opens. */
// NewActDetailFragment keeps the image folder of the first run in a static field, while Robolectric gives
// each test its own folder: the rich-text test runs first so that the folders agree.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ActNewActivityTest {

    // Before each test the backend is started and the calendar, camera and storage permissions are
    // granted.
    @Before
    public void setUp() {
        TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void publicActivityWithTitleTimeAddressAndFeeReachesServer() {
        // Only one user is registered, and that user stays logged in for the form.
        TestUser.registerAndLogin("甲", "secret1");
        // Syncs the public activity types so the type menu offers the category picked below.
        assertNull(await(cb -> new ActivityMgrImpl().syncAllPubActTypes(null, null, cb)).error);
        ActNewActivity form = open(new Intent().putExtra("kIsPublic", true));

        pickType(form, "户外", "徒步");
        type(form, R.string.new_act_topic_title, "周末西湖徒步");
        // The picker's month counts from zero, so 4 reaches the server as the fifth month, as the
        // timestamp asserted below expects.
        pickTime(form, R.string.act_begin_tm_title, 2031, 4, 1, 9, 30);

        row(form, R.string.new_act_address_title).performClick();
        ChooseAreaInputAddressActivity area = follow(form, ChooseAreaInputAddressActivity.class);
        // The county list is read only after the city has been tapped.
        clickText((ListView) area.findViewById(R.id.area_city_lv), "杭州市");
        clickText((ListView) area.findViewById(R.id.area_county_lv), "西湖区");
        ((EditText) area.findViewById(R.id.new_act_area_choose_address_et)).setText("断桥");
        // Menu.FIRST confirms the typed address.
        shadowOf(area).clickMenuItem(android.view.Menu.FIRST);
        // The geocode callback is called directly, with no result. After it, the screen is
        // expected to be finishing, which back checks.
        area.onGeocodeSearched(null, 1000); // the map service's answer
        back(form, area);

        // Tapping "更多设置" shows the extra rows, among them the fee row used next.
        text(form, "更多设置").performClick();
        row(form, R.string.new_act_fee_title).performClick();
        EnrollFeePayConfigActivity fee = follow(form, EnrollFeePayConfigActivity.class);
        ((EditText) fee.findViewById(R.id.enroll_fee_pay_config_et)).setText("25");
        // Menu item 1 saves the fee and closes the screen.
        shadowOf(fee).clickMenuItem(1);
        back(form, fee);

        shadowOf(form).clickMenuItem(R.id.action_bar_publish);
        idleUntil(form::isFinishing);
        String acts = TestBackend.list("acts");
        assertTrue(acts, acts.contains("周末西湖徒步"));
        assertTrue(acts, acts.contains("断桥"));
        assertTrue(acts, acts.contains("2031-05-01 09:30:00"));
        assertTrue(acts, acts.contains("户外/徒步"));
        // The fee goes out as a string beginning with 25. The refund setting goes out as
        // "okbefore" even though the test never set it.
        assertTrue(acts, acts.contains("\"feePay\":\"25"));
        assertTrue(acts, acts.contains("\"cfgRefund\":\"okbefore\""));

        // A fresh main screen must list the published title once its data has loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> { idle(); return texts(main.getWindow().getDecorView()).contains("周末西湖徒步"); });
    }

    @Test
    public void detailPrivateActivityWithRichTextReachesInvitedFriend() throws Exception {
        // b is registered first so that a, registered last, is the one logged in. a then sends b a
        // friend request, which b accepts.
        TestUser b = TestUser.registerAndLogin("乙", "secret2");
        TestUser a = TestUser.registerAndLogin("甲", "secret1");
        UserMgrImpl userMgr = new UserMgrImpl();
        ActFriendBean request = new ActFriendBean();
        request.setUserId(a.id);
        request.setFriendId(b.id);
        request.setStatus((byte) 2);
        assertNull(await(cb -> userMgr.addFriend(request, false, cb)).error);
        TestUser.login(b.mobile, "secret2");
        assertNull(await(cb -> userMgr.acceptAndToBeFriend(b.id, a.id, (byte) 1, false, cb)).error);
        // a logs in again and fetches his friend list before the friends screen is opened.
        TestUser.login(a.mobile, "secret1");
        assertNull(await(cb -> userMgr.fetchFriendListByUserId(a.id, false, new HashMap<>(), cb)).error);

        ActNewActivity form = open(new Intent().putExtra("type", "DETAIL"));
        type(form, R.string.new_act_topic_title, "同学聚餐");
        row(form, R.string.new_act_priv_inviting_title).performClick();
        GroupFriendsActivity friends = follow(form, GroupFriendsActivity.class);
        RecyclerView list = friends.findViewById(R.id.group_friends_recycler_view);
        // An exact 5000-pixel-tall layout creates a row for every friend, so the loop can tick b's
        // checkbox.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("乙")) list.getChildAt(i).findViewById(R.id.item_cb).performClick();
        }
        shadowOf(friends).clickMenuItem(android.view.Menu.FIRST);
        back(form, friends);

        // Page 1 holds the rich-text editor.
        form.getmViewPager().setCurrentItem(1);
        idle();
        RTEditText edit = ((RichTextEditor) form.findViewById(R.id.richEditor)).getLastFocusEdit();
        edit.requestFocus();
        edit.setText("菜单\n火锅");
        // Selects the first two characters, the whole first line, for bold.
        edit.setSelection(0, 2);
        form.findViewById(R.id.toolbar_bold).performClick();
        // Offset 4 lies in the second line, which gets the bullet.
        edit.setSelection(4);
        form.findViewById(R.id.toolbar_bullet).performClick();

        shadowOf(form).clickMenuItem(R.id.action_bar_publish);
        idleUntil(form::isFinishing);
        String acts = TestBackend.list("acts");
        assertTrue(acts, acts.contains("同学聚餐"));
        long actId = actIdOf("同学聚餐");

        // the uploaded content keeps the bold title and the bullet
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        dir.mkdirs();
        // The content file is named "1", then the act id, then "_01.json", for example
        // "17_01.json" for act 7.
        String name = "1" + actId + "_01.json";
        // The URL is the base returned by start with "WeAct/" removed, followed by img/user/, the
        // poster's id and the file name.
        try (InputStream in = new URL(TestBackend.start().replace("WeAct/", "") + "img/user/" + a.id + "/" + name).openStream()) {
            // The file is stored under the path that genMD5FilePath derives from the directory and
            // name, the same two parts loadRTJsonString is given below. Files.copy fails if that
            // file already exists.
            Files.copy(in, new File(StringUtils.genMD5FilePath(dir.getPath() + File.separator + name)).toPath());
        }
        RichTextEditor shown = new RichTextEditor(form);
        Object[] loaded = new Object[1];
        // onError does nothing, so a failed load shows up as the idleUntil timeout.
        shown.loadRTJsonString(dir.getPath() + File.separator, name, new WEACallbackListener() {
            @Override
            public void onFinish(Object o) {
                loaded[0] = o;
            }

            @Override
            public void onError(VolleyError e) {
            }
        });
        idleUntil(() -> loaded[0] != null);
        // The text sits in the first child of the editor's first child.
        Editable content = ((RTEditText) ((ViewGroup) shown.getChildAt(0)).getChildAt(0)).getText();
        assertEquals("菜单\n火锅", content.toString());
        // In "菜单\n火锅", offsets 0 to 2 span the first line and 3 to 5 the second, so the bold and
        // the bullet each cover their own line once.
        assertEquals(1, content.getSpans(0, 2, BoldSpan.class).length);
        assertEquals(1, content.getSpans(3, 5, BulletSpan.class).length);

        // the friend finds it in his 约 list
        TestUser.login(b.mobile, "secret2");
        // With the local act table emptied, the list b sees must come from the server.
        WEAActivityBeanDaoHelper.getInstance().deleteAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idleUntil(() -> { idle(); return texts(main.getWindow().getDecorView()).contains("同学聚餐"); });
    }

    // The result is delivered under request code 1004 with the ids ";" + id + "1". That names one
    // friend whose id is the user's id with a 1 appended, for example 421 for user 42. The row
    // must then report one chosen friend.
    @Test
    public void friendWhoseIdHoldsTheUsersIdCountsAsInvited() {
        TestUser me = TestUser.registerAndLogin("戊", "secret5");
        ActNewActivity form = open(new Intent().putExtra("type", "DETAIL"));
        // the friends screen hands back the chosen ids as "groups;friends"
        form.onActivityResult(1004, Activity.RESULT_OK, new Intent().putExtra("idListStr", ";" + me.id + "1"));
        idle();
        assertTrue(texts(row(form, R.string.new_act_priv_inviting_title)).contains("选择了 1 好友"));
    }

    // Touches a schedule row's date (down, move, up), then checks that the view pager still
    // handles a later down event, which onTouchEvent reports by returning true.
    @Test
    public void scheduleDateTouchLeavesThePagesSwipeable() {
        TestUser.registerAndLogin("己", "secret6");
        ActNewActivity form = open(new Intent().putExtra("type", "DETAIL"));
        // Page 2 holds the schedule list, and the add button puts one row in it.
        form.getmViewPager().setCurrentItem(2);
        idle();
        form.findViewById(R.id.new_act_schedule_add_btn).performClick();
        idle();
        View date = laidOut(form.findViewById(R.id.new_act_schedule_recycler_view)).getChildAt(0)
                .findViewById(R.id.new_act_schedule_date_tv);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Each event is made at time 0, at point (1, 1), with no meta state.
            date.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        assertTrue(form.getmViewPager().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    // Publishes a SIMPLE activity, reopens it by its id and republishes it with a longer title.
    @Test
    public void editedTitleChangesOnServer() {
        TestUser.registerAndLogin("丙", "secret3");
        ActNewActivity form = open(new Intent().putExtra("type", "SIMPLE"));
        type(form, R.string.new_act_topic_title, "羽毛球");
        shadowOf(form).clickMenuItem(R.id.action_bar_publish);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // only me
        idleUntil(form::isFinishing);
        long actId = actIdOf("羽毛球");

        // An entityId extra opens the form on the existing act.
        ActNewActivity edit = open(new Intent().putExtra("entityId", actId));
        type(edit, R.string.new_act_topic_title, "周六羽毛球");
        shadowOf(edit).clickMenuItem(R.id.action_bar_republish);
        idleUntil(edit::isFinishing);
        String acts = TestBackend.list("acts");
        assertTrue(acts, acts.contains("周六羽毛球"));
        // The quotes test the old title as a whole JSON value, because the new title contains the
        // old one as a substring.
        assertFalse(acts, acts.contains("\"羽毛球\""));
    }

    // A public form with only a title must not publish. A toast explains why, the form stays open,
    // and the server's act list is unchanged.
    @Test
    public void publicActivityWithoutTypeOrTitleIsRefused() {
        TestUser.registerAndLogin("丁", "secret4");
        String before = TestBackend.list("acts");
        ActNewActivity form = open(new Intent().putExtra("kIsPublic", true));
        type(form, R.string.new_act_topic_title, "没有类型");
        shadowOf(form).clickMenuItem(R.id.action_bar_publish);
        idle();
        assertEquals("提醒: 输入信息有误，发布失败，请检查类别和主题是否为空!", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(before, TestBackend.list("acts"));
    }

    @Test
    public void enrollItemsKeepTheirNamesAfterDeletes() {
        // 报名项: 姓名, 手机, A, B and the choice question C with 选项1-4
        ArrayList<EnrollItemDataModel> options = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            // The four options, each with an answer, become C's sub-items.
            options.add(new EnrollItemDataModel("选项" + i, (byte) 2, i + 1, 0));
            options.get(i - 1).setValue("答" + i);
        }
        EnrollItemDataModel c = new EnrollItemDataModel("C", (byte) 2, 5, 0);
        c.setSubItems(options);
        // The top-level order is 姓名, 手机, A, B, C, so A sits at position 2.
        String items = WEAJsonHelper.getInstance().listToJsonString(Arrays.asList(new EnrollItemDataModel("姓名", (byte) 0, 1, 1),
                new EnrollItemDataModel("手机", (byte) 0, 2, 1), new EnrollItemDataModel("A", (byte) 0, 3, 0),
                new EnrollItemDataModel("B", (byte) 0, 4, 0), c));

        // A is deleted and the items saved
        EnrollItemsConfigActivity config = Robolectric.buildActivity(EnrollItemsConfigActivity.class,
                new Intent().putExtra("enrollItems", items)).setup().get();
        // Position 2 is A. Menu item 1 saves and returns the list, which becomes the input of the
        // next run.
        deleteRow(config, 2);
        shadowOf(config).clickMenuItem(1);
        items = shadowOf(config).getResultIntent().getStringExtra("enrollItems");

        // reopened, C's 选项3 is deleted: B stays as it was, and the options read 选项1-3
        config = Robolectric.buildActivity(EnrollItemsConfigActivity.class, new Intent().putExtra("enrollItems", items)).setup().get();
        idle();
        // With A gone, C has moved to position 3, and tapping its title opens its choice screen.
        rowView(config, 3, R.id.enroll_item_title).performClick();
        EnrollItemsChoiceDefActivity choice = follow(config, EnrollItemsChoiceDefActivity.class);
        // Position 3 of the choice list is removed, and afterwards the options must read 选项1 to
        // 选项3.
        deleteRow(choice, 3);
        shadowOf(choice).clickMenuItem(1);
        // The choice screen's result goes back to the config screen before the config screen
        // saves.
        back(config, choice);
        shadowOf(config).clickMenuItem(1);
        List<String> names = new ArrayList<>();
        // Names are flattened in order, each item followed by its options.
        for (EnrollItemDataModel item : WEAJsonHelper.getInstance().jsonStringToEnrollItemList(
                shadowOf(config).getResultIntent().getStringExtra("enrollItems"))) {
            names.add(item.getName());
            if (item.getSubItems() != null) for (EnrollItemDataModel option : item.getSubItems()) names.add(option.getName());
        }
        assertEquals(Arrays.asList("姓名", "手机", "B", "C", "选项1", "选项2", "选项3"), names);
    }

    // ---- the user's part ----

    /** Taps the delete button of the row at the given position of an enroll-items list, and confirms. */
    private static void deleteRow(Activity screen, int position) {
        // Config rows and choice rows carry different delete buttons, so the choice button is
        // tried when the config one is absent. Both screens keep their rows in a list with the
        // same id.
        idle();
        View button = rowView(screen, position, R.id.enroll_item_img_btn);
        if (button == null) button = rowView(screen, position, R.id.enroll_item_choice_img_btn);
        button.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // Lays the list out with room for every row, so the child index equals the adapter position.
    private static View rowView(Activity screen, int position, int id) {
        return laidOut(screen.findViewById(R.id.enroll_items_config_list_view)).getChildAt(position).findViewById(id);
    }

    /** The id the server gave the activity, as the app keeps it locally. */
    @SuppressWarnings("unchecked")
    private static long actIdOf(String title) {
        // Scans the locally kept acts for an exact title match and throws if none has it.
        for (ActActivityBean act : (List<ActActivityBean>) WEAActivityBeanDaoHelper.getInstance().getAllData()) {
            if (title.equals(act.getTitle())) return act.getEntityId();
        }
        throw new AssertionError("not kept locally: " + title);
    }

    // Idling after setup lets the form's posted work finish before the form is used.
    private static ActNewActivity open(Intent intent) {
        ActivityController<ActNewActivity> c = Robolectric.buildActivity(ActNewActivity.class, intent).setup();
        idle();
        return c.get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Peeking leaves the intent queued, so back can take it from the same queue later. The
        // class name must match, or the test fails.
        Intent next = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return a;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private static void back(Activity to, Activity from) {
        // The sub-screen must already be finishing. The intent follow peeked at is consumed here,
        // and the sub-screen's result code and data are delivered under it.
        assertTrue(from.isFinishing());
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    private static void idle() {
        // Five rounds of 100 ms of looper time, 500 ms in all, with a short real sleep in each
        // round for other threads.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lets posted delays run too
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static RecyclerView basicList(ActNewActivity form) {
        return laidOut(form.findViewById(R.id.new_act_basic_rclv));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // An exact 1000 by 10000 pixel layout makes even long forms lay out every row as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    /** The form row whose title is the given string. */
    private static View row(ActNewActivity form, int titleRes) {
        // Matches the row whose title TextView reads exactly the resource string. Rows without
        // that view are skipped.
        String title = form.getString(titleRes);
        RecyclerView list = basicList(form);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.cmn_edit_title_detail_btn_title_tv);
            if (t != null && title.equals(t.getText().toString())) return row;
        }
        throw new AssertionError("no row " + title + " in " + texts(list));
    }

    private static View text(ActNewActivity form, String text) {
        RecyclerView list = basicList(form);
        List<TextView> all = new ArrayList<>();
        collect(list, all);
        // Returns the first TextView anywhere in the form list whose whole text equals the string.
        for (TextView t : all) if (text.equals(t.getText().toString())) return t;
        throw new AssertionError("no " + text + " in " + texts(list));
    }

    private static void type(ActNewActivity form, int titleRes, String text) {
        ((EditText) row(form, titleRes).findViewById(R.id.cmn_edit_title_detail_btn_detail_et)).setText(text);
        // Idling lets listeners react to the new text.
        idle();
    }

    private static void pickTime(ActNewActivity form, int titleRes, int y, int m, int d, int h, int min) {
        // The row opens a date dialog, and confirming it opens the time dialog, which is read as
        // the next latest dialog.
        row(form, titleRes).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(y, m, d);
        ((AlertDialog) date).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Dialog time = ShadowDialog.getLatestDialog();
        TimePicker picker = time.findViewById(R.id.time_picker);
        picker.setHour(h);
        picker.setMinute(min);
        ((AlertDialog) time).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickType(ActNewActivity form, String level1, String level2) {
        row(form, R.string.new_act_type_title).performClick();
        idle();
        // The type menu is a popup window. Its first list holds the top level and its second list
        // the sub-level, which is read after the first tap.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        clickMenuText((ListView) menu.findViewById(R.id.listView), level1);
        clickMenuText((ListView) menu.findViewById(R.id.listView2), level2);
        idle();
    }

    /** Taps the entry of a two-level menu list with the given text. */
    private static void clickMenuText(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh view is built for each position and its title is clicked. Matching uses
            // contains, so a longer label holding the text also matches.
            View item = list.getAdapter().getView(i, null, list);
            TextView t = item.findViewById(R.id.cmn_menu_title_tv);
            if (t.getText().toString().contains(text)) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static void clickText(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Alphabet adapters wrap entries in Item, so Item's text is compared; other entries
            // are compared by String.valueOf.
            if (item instanceof AlphabetListAdapter.Item) item = ((AlphabetListAdapter.Item) item).text;
            if (text.equals(String.valueOf(item))) {
                // The click goes through the list with no view, and with both position and id set
                // to i.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static List<String> texts(View root) {
        List<TextView> all = new ArrayList<>();
        collect(root, all);
        List<String> out = new ArrayList<>();
        for (TextView t : all) out.add(t.getText().toString());
        return out;
    }

    // Walks the tree depth first, adding each TextView before its children, so texts lists them in
    // layout order.
    private static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
