/*
 * Robolectric tests of the screen the app opens after login, run against a TestBackend started
 * before each test. Users are registered and logged in through StartTest's screen helpers. Each
 * screen is opened from the intent the app itself started, so a test fails if the app never starts
 * it. Server state the UI offers no quick path to, such as a paid order and its refund, is set up
 * by calling the managers directly through answer.
 */
package com.privatro.weact;

import static com.privatro.weact.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.framework.ui.fragment.ChatMainFragment;
import com.privatro.weact.framework.ui.fragment.FootprintRecyclerFragment;
import com.privatro.weact.framework.ui.fragment.MineMainFragment;
import com.privatro.weact.framework.ui.fragment.PrivateRecyclerFragment;
import com.privatro.weact.framework.ui.fragment.PubActRecyclerFragment;
import com.privatro.weact.functions.adapter.AlphabetListAdapter;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.ui.activity.ActNewActivity;
import com.privatro.weact.functions.ui.activity.FootprintNewActivity;
import com.privatro.weact.functions.ui.activity.PubSearchAreaActivity;
import com.privatro.weact.user.ui.activity.LoginActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** The main screen after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MainScreenTest {
    // Counted up before each use, so the first loggedIn registers 13700000001 with nickname main1,
    // and the second registers 13700000002 with main2.
    private static int users;

    @Before
    public void setUp() {
        TestBackend.start();
    }

    /** Registers a new user and logs in from the app's start; returns the main screen it lands on. */
    static ActivityController<MainActivity> loggedIn() {
        String mobile = "1370000" + String.format("%04d", ++users);
        ActivityController<LoginActivity> login = StartTest.startToLogin();
        StartTest.passThreeScreens(login, mobile, "main" + users, "secret1", false);
        StartTest.logIn(login.get(), mobile, "secret1");
        // Robolectric does not run the intent LoginActivity starts, so the main screen is built
        // from that intent here.
        return open(MainActivity.class, started(MainActivity.class));
    }

    static FragmentTabHost tabs(MainActivity main) {
        return (FragmentTabHost) main.findViewById(android.R.id.tabhost);
    }

    @Test
    public void fiveTabsEachOpenTheirFragment() {
        MainActivity main = loggedIn().get();
        FragmentTabHost tabHost = tabs(main);
        assertEquals(5, tabHost.getTabWidget().getTabCount());
        Class<?>[] fragments = {PubActRecyclerFragment.class, PrivateRecyclerFragment.class,
                FootprintRecyclerFragment.class, ChatMainFragment.class, MineMainFragment.class};
        for (Class<?> fragment : fragments) {
            // Tab i of the widget matches fragment i of the array. The fragment is looked up by
            // the current tab's tag, and waitFor runs the looper so the pending fragment
            // transaction can commit.
            tabHost.getTabWidget().getChildAt(Arrays.asList(fragments).indexOf(fragment)).performClick();
            waitFor(fragment.getSimpleName(), () ->
                    fragment.isInstance(main.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag())));
        }
        // The last tab, 我, shows the profile it loaded from the server.
        TextView nickName = (TextView) main.findViewById(R.id.user_title_tv);
        // users was already raised by loggedIn, so this matches the nickname registered above.
        waitFor("profile", () -> ("main" + users).equals(nickName.getText().toString()));
    }

    @Test
    public void chosenCityShowsInTopBarAndIsStored() {
        ActivityController<MainActivity> main = loggedIn();
        click(main.get(), R.id.main_top_area_tv);
        PubSearchAreaActivity area = follow(PubSearchAreaActivity.class);
        // Not located yet: the location field shows its hint, and tapping it chooses no city.
        TextView located = (TextView) area.findViewById(R.id.area_currlocation_item_value_tv);
        assertEquals("未定位到", located.getText().toString());
        located.performClick();
        assertFalse(area.isFinishing());
        ListView cities = (ListView) area.findViewById(R.id.area_city_lv);
        int pos = 0;
        while (!(cities.getAdapter().getItem(pos) instanceof AlphabetListAdapter.Item)) pos++;
        String city = ((AlphabetListAdapter.Item) cities.getAdapter().getItem(pos)).text;
        cities.performItemClick(null, pos, pos);
        // MainActivity is singleTask: the running one gets the chosen city with its new intent.
        main.pause().stop().newIntent(started(MainActivity.class)).restart().resume();
        assertEquals(city, ((TextView) main.get().findViewById(R.id.main_top_area_tv)).getText().toString());
        assertEquals(city, WEAContext.getInstance().readString("CityName"));
        // The province is only checked to be present, since the test does not know which province
        // the chosen city belongs to.
        assertNotNull(WEAContext.getInstance().readString("ProvinceName"));
    }

    @Test
    public void plusOpensTheNewScreenOfTheTab() {
        MainActivity main = loggedIn().get();
        click(main, R.id.main_top_btn_add);
        // A missing extra reads as false, so the assertion needs the public tab to set kIsPublic
        // to true.
        assertTrue(started(ActNewActivity.class).getBooleanExtra("kIsPublic", false));
        // Index 2 is the third tab, FootprintRecyclerFragment in the order checked above.
        tabs(main).setCurrentTab(2);
        click(main, R.id.main_top_btn_add);
        started(FootprintNewActivity.class);
    }

    /** Runs one manager call and waits for its answer; an error fails the test. */
    static Object answer(java.util.function.Consumer<WEACallbackListener> call) {
        // A null slot means no answer yet. onFinish unwraps a ResultRetCode to its obj, so a call
        // whose answer carries a null obj never ends the wait and times out after 30 seconds.
        final Object[] result = new Object[1];
        call.accept(new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                result[0] = response instanceof ResultRetCode ? ((ResultRetCode) response).getObj() : response;
            }

            @Override
            public void onError(VolleyError error) {
                result[0] = error;
            }
        });
        waitFor("server answer", () -> result[0] != null);
        // The error's string is the failure message, so a server error shows in the test report.
        assertFalse(String.valueOf(result[0]), result[0] instanceof VolleyError);
        return result[0];
    }

    @Test
    public void refundWaitingOnServerShowsBadgeOnMineTab() {
        ActivityController<LoginActivity> login = StartTest.startToLogin();
        StartTest.passThreeScreens(login, "13600000001", "seller", "secret1", false);
        // Both users are registered through the same login screen before either logs in.
        StartTest.passThreeScreens(login, "13600000002", "buyer", "secret1", false);
        // The seller publishes a paid activity; the buyer pays a ticket of it and asks for a refund.
        StartTest.logIn(login.get(), "13600000001", "secret1");
        started(MainActivity.class);
        ActActivityBean act = new ActActivityBean();
        act.setTitle("收费活动");
        act.setFeePay("10");
        // createAct answers with the new id as a String.
        long actId = Long.parseLong((String) answer(l -> new ActivityMgrImpl().createAct(act, false, l)));
        // A fresh LoginActivity with an empty intent switches the session to the buyer.
        LoginActivity buyerLogin = open(LoginActivity.class, new Intent()).get();
        StartTest.logIn(buyerLogin, "13600000002", "secret1");
        started(MainActivity.class);
        long buyerId = WEAContext.getInstance().getCurrentUserId();
        OrderMgrImpl orders = new OrderMgrImpl();
        // The order number from genPreOrder feeds the next two calls, which run after it on the
        // buyer's session.
        String orderNo = (String) answer(l -> orders.genPreOrder(actId, buyerId, 1, (byte) 1, "收费活动", "", null, "", l));
        answer(l -> orders.verifyActOrderBackInfo(orderNo, buyerId, "paid", "9000", l));
        answer(l -> orders.updateOrderOper(orderNo, null, buyerId, 10, false, l));

        LoginActivity sellerLogin = open(LoginActivity.class, new Intent()).get();
        StartTest.logIn(sellerLogin, "13600000001", "secret1");
        MainActivity main = follow(MainActivity.class);
        // Child 4 is the last of the five tabs, 我. The badge may appear only after a server
        // answer, so its visibility is polled rather than checked once.
        View badge = tabs(main).getTabWidget().getChildAt(4).findViewById(R.id.tab_badge_view);
        waitFor("badge on tab 我", () -> badge.getVisibility() == View.VISIBLE);
    }
}
