/*
 * Drives the app's footprint and private-activity screens under Robolectric against the test
 * backend, from posting an item to what a friend then sees or deletes. Users are registered and
 * befriended through the user manager. Activities are created and published through the activity
 * manager. Each screen is then built from the intent the app started for it. Most waiting goes
 * through idleUntil, which steps the main looper until a condition holds, and server state is read
 * from TestBackend's JSON lists. Login state is shared, so the helpers that act for a user log
 * that user in first.
 */
package com.privatro.weact.functions.footprint;

import static com.privatro.weact.TestUser.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.EActState;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.service.UpdateRemovedListService;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import com.privatro.weact.functions.ui.activity.WEADetailFootprintActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.RealTabHost;
import com.privatro.weact.TestBackend;
import com.privatro.weact.TestUser;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.functions.ui.activity.FootprintNewActivity;
import com.privatro.weact.functions.ui.activity.ShowDetailImageActivity;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.ui.activity.GroupFriendsActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Footprints (tab 足迹) and the private activities of tab 约, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class FootprintsTest {

    /** Runs the main looper, moving its clock on as time passes (delayed posts run), until the condition holds. */
    static void idleUntil(java.util.function.BooleanSupplier condition) {
        // The deadline is wall-clock time, so a condition that never holds fails after about
        // twenty seconds with "not reached in time" instead of hanging. A condition that is
        // already true returns at once, without idling.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("not reached in time", System.currentTimeMillis() < deadline);
            // Each pass moves the looper's clock on by 50 ms, so posts that the app delayed come
            // due and run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                // The short real sleep gives work on other threads, such as network replies, time
                // to finish and post back to the main looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // idleUntil declares no checked exceptions, so an interrupt becomes a test
                // failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start the given screen from the activity and returns the intent. */
    private static Intent next(Activity from, Class<?> cls) {
        // Each getNextStartedActivity call removes that intent from the shadow's queue, so intents
        // for other classes seen while waiting are dropped. The one-element array lets the lambda
        // hand the match out.
        ShadowActivity shadow = shadowOf(from);
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent i = shadow.getNextStartedActivity();
            // The first intent whose component class name equals the wanted class ends the wait.
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /** Dexter keeps its one open request in a static, which a screen of an earlier test may have left open. */
    @Before
    public void freshDexter() throws Exception {
        // Clears Dexter's static instance through reflection, then initializes it again against
        // this test's application.
        java.lang.reflect.Field instance = com.karumi.dexter.Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        com.karumi.dexter.Dexter.initialize(RuntimeEnvironment.getApplication());
    }

    /** Answers Dexter's permission request, as its transparent screen does once the user allowed all. */
    private static void allowPermissions() {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Dexter's screen is started from the application, not from the calling activity, so
            // the application's shadow is watched. Any class name ending in DexterActivity
            // matches.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().endsWith("DexterActivity")) found[0] = i;
            return found[0] != null;
        });
        // Building and setting up the screen with the captured intent runs its lifecycle, so it
        // takes up the pending request. The permissions themselves must already be granted through
        // the shadow application.
        Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, found[0]).setup();
    }

    /** Lays the list out until one of its rows shows the text, and returns that row. */
    static View rowWith(RecyclerView list, String text) {
        View[] found = new View[1];
        try {
            idleUntil(() -> {
                // Measuring and laying out again on every pass, at exactly 1000 by 3000 pixels,
                // binds rows for data that arrived since the last pass. A list that is never laid
                // out has no child rows to search.
                list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1000, 3000);
                for (int i = 0; i < list.getChildCount(); i++)
                    if (textsOf(list.getChildAt(i)).contains(text)) found[0] = list.getChildAt(i);
                return found[0] != null;
            });
        } catch (AssertionError e) {
            // The timeout from idleUntil is replaced by a message listing every text the list
            // shows.
            throw new AssertionError("no row with " + text + " in: " + textsOf(list));
        }
        return found[0];
    }

    // Flattens the texts under a view. A TextView (EditText included) gives its own text, and a
    // group gives each child's texts followed by '|'. Any other view gives an empty string, so two
    // labels "a" and "b" in one layout yield "a|b|".
    static String textsOf(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                sb.append(textsOf(((android.view.ViewGroup) view).getChildAt(i))).append('|');
        return sb.toString();
    }

    // Makes a picture file with the given name and colour in the shared Pictures folder, creating
    // the folder if it is missing, and returns the path that TestUser.picture gives back.
    private static String picture(String name, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return TestUser.picture(new File(dir, name), color);
    }

    // User a sends b a friend request and b accepts it, each logged in with "secret1", so both
    // must have been registered with that password. Each step fails the test on an error, and the
    // helper ends with b logged in.
    private static void makeFriends(TestUser a, TestUser b) {
        UserMgrImpl userMgr = new UserMgrImpl();
        TestUser.login(a.mobile, "secret1");
        ActFriendBean request = new ActFriendBean();
        request.setUserId(a.id);
        request.setFriendId(b.id);
        request.setStatus((byte) 2);
        request.setDesc("hi");
        assertNull(await(cb -> userMgr.addFriend(request, false, cb)).error);
        TestUser.login(b.mobile, "secret1");
        assertNull(await(cb -> userMgr.acceptAndToBeFriend(b.id, a.id, (byte) 1, false, cb)).error);
    }

    // Covers the whole footprint flow: two photos picked, a caption written, the footprint shared
    // with one friend and published. It then checks the server's files and act, and opens the
    // friend's tab, the detail screen and the poster's footprint list.
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void postFootprintWithTwoPhotosToAFriendWhoSeesIt() throws Exception {
        TestUser me = TestUser.registerAndLogin("walker", "secret1");
        TestUser friend = TestUser.registerAndLogin("buddy", "secret1");
        makeFriends(me, friend);
        // makeFriends left the friend logged in, so the poster logs in again before anything is
        // done in his name.
        TestUser.login(me.mobile, "secret1");
        // The poster's friend list is fetched, and checked for errors, before the friend picker is
        // opened further down.
        assertNull(await(cb -> new UserMgrImpl().fetchFriendListByUserId(me.id, true, new java.util.HashMap<>(), cb)).error);

        // Granting at the application level lets the permission checks succeed once Dexter's
        // request is answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FootprintNewActivity newFp = Robolectric.buildActivity(FootprintNewActivity.class, new Intent()).setup().get();
        // The new footprint screen asks for permissions when it starts; this answers that request
        // before the form is used.
        allowPermissions();
        ((EditText) newFp.findViewById(R.id.new_footprint_address_tv)).setText("上海外滩");
        ((EditText) newFp.findViewById(R.id.new_footprint_desc_et)).setText("好天气");
        // Two photos through the picker.
        GridView grid = newFp.findViewById(R.id.new_footprint_album_gv);
        // With no photos yet, the grid's first cell starts another permission request and then the
        // image picker, both answered in the next lines.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.new_footprint_album_grd_item_imgv).performClick();
        allowPermissions();
        Intent pick = next(newFp, com.yancy.imageselector.ImageSelectorActivity.class);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture("a.jpg", Color.RED));
        paths.add(picture("b.jpg", Color.BLUE));
        // The picker's result is delivered to the form as if the picker had finished, with the two
        // paths under "select_result".
        shadowOf(newFp).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // Three cells: the two photos and one more cell.
        idleUntil(() -> grid.getAdapter().getCount() == 3);
        // A note on the first photo, written on its preview.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.new_footprint_album_grd_item_imgv).performClick();
        // Now that photos exist, the click above opens the preview of the first photo instead of
        // the picker.
        Intent show = next(newFp, ShowDetailImageActivity.class);
        // This preview is kept for writing the caption. The second one, built from the same
        // intent, only checks that back without changes closes it.
        ShowDetailImageActivity preview = Robolectric.buildActivity(ShowDetailImageActivity.class, show).setup().get();
        // Back on the preview, nothing changed, closes it.
        ShowDetailImageActivity unchanged = Robolectric.buildActivity(ShowDetailImageActivity.class, show).setup().get();
        // Back is sent as a key down followed by a key up, the pair a real key press produces.
        unchanged.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        unchanged.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(unchanged.isFinishing());
        // Menu item 1 of the preview opens the caption dialog, which is read back as the latest
        // dialog shown.
        shadowOf(preview).clickMenuItem(1);
        Dialog captionDlg = ShadowDialog.getLatestDialog();
        ((EditText) captionDlg.findViewById(R.id.dialog_img_caption_et)).setText("江边");
        ((android.support.v7.app.AlertDialog) captionDlg).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the positive button's posted work is done before the dialog is opened again.
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the note again and cancelling keeps the note written.
        shadowOf(preview).clickMenuItem(1);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The caption survives the cancel, and the server check below looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // Home finishes the preview. Its result intent is then fed to the form as the answer to
        // the preview request.
        shadowOf(preview).clickMenuItem(android.R.id.home);
        shadowOf(newFp).receiveResult(show, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        // Shared with the friend.
        newFp.findViewById(R.id.new_footprint_toWho_btn).performClick();
        // The share button starts the friends screen, which is built from that same intent so its
        // result can be matched to the request.
        Intent choose = next(newFp, GroupFriendsActivity.class);
        GroupFriendsActivity friends = Robolectric.buildActivity(GroupFriendsActivity.class, choose).setup().get();
        RecyclerView rows = friends.findViewById(R.id.group_friends_recycler_view);
        // Zero specs are unspecified, so the list measures to fit its content. The layout at 1000
        // by 3000 then creates its child rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 3000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.item_title);
            // Only the row titled buddy, the name the friend registered with, gets its checkbox
            // ticked.
            if (title != null && "buddy".contentEquals(title.getText())) rows.getChildAt(i).findViewById(R.id.item_cb).performClick();
        }
        // Menu.FIRST confirms the choice and finishes the friends screen with the chosen ids as
        // its result.
        shadowOf(friends).clickMenuItem(Menu.FIRST);
        shadowOf(newFp).receiveResult(choose, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
        shadowOf(newFp).clickMenuItem(R.id.action_bar_publish);
        // The form finishes only after publishing, so waiting for it also waits for the upload.
        idleUntil(newFp::isFinishing);

        // The server holds both photos (and their thumbnails) of the footprint, and the note.
        String acts = TestBackend.list("acts");
        // Takes the last act the server lists as the one just published.
        long actId = new JSONArray(acts).getJSONObject(new JSONArray(acts).length() - 1).getLong("entityId");
        JSONArray files = new JSONArray(TestBackend.list("files"));
        String scheduleInfo = new JSONArray(acts).getJSONObject(new JSONArray(acts).length() - 1).getString("scheduleInfo");
        int photos = 0;
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            // Thumbnails are skipped, and the name of each remaining file of this act must appear
            // in the act's scheduleInfo.
            if (file.getLong("actId") == actId && !file.getString("fileName").contains("thumbnail")) {
                photos++;
                assertTrue(scheduleInfo, scheduleInfo.contains(file.getString("fileName")));
            }
        }
        // Exactly the two picked photos are stored.
        assertEquals(2, photos);
        assertTrue(acts, acts.contains("江边"));

        // The friend sees it in his 足迹 tab and opens it.
        RecyclerView list = tab(friend, 2, R.id.footprint_main_recycler_view);
        // Tab 2 is the friend's footprint tab, and the row is found by the description typed into
        // the form.
        View row = rowWith(list, "好天气");
        TestUser.assertWithinList(list, row.findViewById(R.id.footprint_item_desc_tv));
        // Clicking the description starts the detail screen, which is built from the started
        // intent.
        row.findViewById(R.id.footprint_item_desc_tv).performClick();
        WEADetailFootprintActivity detail = Robolectric.buildActivity(WEADetailFootprintActivity.class,
                next((Activity) list.getContext(), WEADetailFootprintActivity.class)).setup().get();
        RecyclerView photosList = detail.findViewById(R.id.detail_footprint_recycler_view);
        // One header, the photos, one footer.
        idleUntil(() -> photosList.getAdapter().getItemCount() == 4);
        // The adapter holds four items (one header, two photos, one footer), and the row that
        // carries the caption must show it.
        assertTrue(textsOf(rowWith(photosList, "江边")).contains("江边"));
        // The poster's name opens his footprints.
        row.findViewById(R.id.footprint_item_user_tv).performClick();
        // Clicking the poster's name starts the list of his footprints, which must also show this
        // one.
        Activity fromUser = Robolectric.buildActivity(com.privatro.weact.functions.ui.activity.WEAFootprintFromUserActivity.class,
                next((Activity) list.getContext(), com.privatro.weact.functions.ui.activity.WEAFootprintFromUserActivity.class)).setup().get();
        rowWith(fromUser.findViewById(R.id.user_footprint_recycler_view), "好天气");
    }

    /** The organizer creates an act of the category and publishes it to the member, as the new screens do. */
    public static long publishTo(TestUser organizer, long memberId, byte category, String title) {
        // Creates an act as the organizer and publishes it to one member, leaving the organizer
        // logged in. The begin time is 86 400 000 ms (one day) ahead and the end time is 90 000
        // 000 ms (25 hours) ahead.
        TestUser.login(organizer.mobile, "secret1");
        ActActivityBean act = new ActActivityBean();
        act.setTitle(title);
        act.setDesc(title);
        act.setAddress("公园");
        act.setCategory(category);
        act.setSubCategory((byte) 1);
        act.setCreator(organizer.id);
        act.setOrganizer(organizer.id);
        act.setBeginTime(new java.util.Date(System.currentTimeMillis() + 86400000L));
        act.setEndTime(new java.util.Date(System.currentTimeMillis() + 90000000L));
        // The response is a ResultRetCode whose object holds the new id as text. The id is parsed
        // and stored on the bean, so publishing refers to the created act.
        Object created = await(cb -> new ActivityMgrImpl().createAct(act, false, cb)).response;
        act.setEntityId(Long.parseLong(((ResultRetCode) created).getObj().toString()));
        // The member list ";" + memberId, for example ";42" for member 42, is in the
        // groups;friends form with no group and one friend.
        assertNull(await(cb -> WEAActivityHelper.getInstance().publishActWithMembers(act, ";" + memberId, null, false, cb)).error);
        return act.getEntityId();
    }

    /** Logs the user in, opens his main screen on the tab and returns the tab's list. */
    private static RecyclerView tab(TestUser user, int index, int listId) {
        // Logs the user in before the main screen is built.
        TestUser.login(user.mobile, "secret1");
        // The user has chosen 不再提醒 on the location prompt, so no Dexter request stays open across tests.
        com.privatro.weact.WEAContext.getInstance().write("locationPermissionAskForbidden", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        // As these tests use them, index 1 is the 约 tab and index 2 is the 足迹 tab.
        tabHost.setCurrentTab(index);
        android.support.v4.app.Fragment[] shown = new android.support.v4.app.Fragment[1];
        // The fragment is looked up by the current tab's tag and counts only once its view exists,
        // because the list is read from that view.
        idleUntil(() -> (shown[0] = main.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag())) != null
                && shown[0].getView() != null);
        return shown[0].getView().findViewById(listId);
    }

    /** Swipe menu 删除 on the row, then OK in the confirmation. */
    private static void delete(View row) {
        // The row's swipe-menu button is clicked directly, without a swipe gesture.
        row.findViewById(R.id.delete_item).performClick();
        // Idles so the confirmation dialog is shown before it is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // This confirmation is a framework AlertDialog, not the support one used for the caption.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // The friend deletes a footprint that another user published to him. The test passes once no
    // row of the list shows its title.
    @Test
    public void deletingAFootprintRemovesItFromTheList() {
        TestUser me = TestUser.registerAndLogin("poster", "secret1");
        TestUser friend = TestUser.registerAndLogin("reader", "secret1");
        // The act is published with category 2, and the test expects it in the footprint tab.
        publishTo(me, friend.id, (byte) 2, "海边散步");
        RecyclerView list = tab(friend, 2, R.id.footprint_main_recycler_view);
        delete(rowWith(list, "海边散步"));
        idleUntil(() -> !textsOf(list).contains("海边散步"));
    }

    // Checks that a private activity, category 1, appears in the invitee's tab 1, and that tapping
    // its title opens the detail screen for the same act id.
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void privateActivityIAmInvitedToShowsInTabAndOpens() {
        TestUser organizer = TestUser.registerAndLogin("host", "secret1");
        TestUser me = TestUser.registerAndLogin("guest", "secret1");
        long actId = publishTo(organizer, me.id, (byte) 1, "周末聚餐");
        RecyclerView list = tab(me, 1, R.id.mine_main_recycler_view);
        View title = rowWith(list, "周末聚餐").findViewById(R.id.t3d_item_title);
        TestUser.assertWithinList(list, title);
        title.performClick();
        Intent open = next((Activity) list.getContext(), WEADetailActActivity.class);
        // With a default of 0, a missing extra fails the comparison.
        assertEquals(actId, open.getLongExtra("entityId", 0));
        // Setting up the detail screen from that intent checks that it starts without an
        // exception.
        Robolectric.buildActivity(WEADetailActActivity.class, open).setup();
    }

    // Deletes an invited activity from tab 1. It checks that the local row is marked deleted and
    // that the removed-list service then reports the act id to the server.
    @Test
    public void deletingAPrivateActivityRemovesItLocallyAndTheServerGetsTheRemovedList() throws Exception {
        TestUser organizer = TestUser.registerAndLogin("boss", "secret1");
        TestUser me = TestUser.registerAndLogin("member", "secret1");
        long actId = publishTo(organizer, me.id, (byte) 1, "项目例会");
        RecyclerView list = tab(me, 1, R.id.mine_main_recycler_view);
        // Calendar access was allowed: the activity's calendar event goes with it (the device's calendar has none).
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("com.android.calendar", new EmptyCalendar());
        // Both calendar permissions are granted before the delete below, which is the step they
        // are needed for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR);
        delete(rowWith(list, "项目例会"));
        idleUntil(() -> !textsOf(list).contains("项目例会"));
        // The local row stays, but its status becomes ActStateDeleted's value; the two are
        // compared as bytes.
        assertEquals((byte) EActState.ActStateDeleted.getValue(),
                WEAActivityBeanDaoHelper.getInstance().getDataById(actId).getStatus().byteValue());
        // The next start uploads the removed list.
        Robolectric.buildService(UpdateRemovedListService.class, new Intent()).create().get()
                .onStartCommand(new Intent(), 0, 1);
        // The upload is asynchronous, so the server's user list is polled until this user's
        // actsDeleted contains the act id. A missing field prints as "null" and a missing user
        // returns false, and both keep the wait going.
        idleUntil(() -> {
            try {
                JSONArray users = new JSONArray(TestBackend.list("users"));
                for (int i = 0; i < users.length(); i++)
                    if (users.getJSONObject(i).getLong("userId") == me.id)
                        return String.valueOf(users.getJSONObject(i).opt("actsDeleted")).contains("" + actId);
                return false;
            } catch (org.json.JSONException e) {
                // The lambda cannot throw the checked JSONException, so it becomes a test failure.
                throw new AssertionError(e);
            }
        });
    }

    /** The device's calendar provider, holding no events. */
    public static class EmptyCalendar extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // A query returns an empty cursor with the requested columns, or just "_id" when none
            // are given, so callers see zero rows rather than null. Writes change nothing and
            // report null or zero.
            return new android.database.MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }
}
