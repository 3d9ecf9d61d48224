package com.privatro.weact;

import static com.privatro.weact.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.privatro.weact.framework.ui.fragment.ChatMainFragment;
import com.privatro.weact.framework.ui.fragment.FootprintRecyclerFragment;
import com.privatro.weact.framework.ui.fragment.MineMainFragment;
import com.privatro.weact.framework.ui.fragment.PrivateRecyclerFragment;
import com.privatro.weact.framework.ui.fragment.PubActRecyclerFragment;
import com.privatro.weact.functions.adapter.AlphabetListAdapter;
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

/** Issue 6: the main screen after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MainScreenTest {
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
            tabHost.getTabWidget().getChildAt(Arrays.asList(fragments).indexOf(fragment)).performClick();
            waitFor(fragment.getSimpleName(), () ->
                    fragment.isInstance(main.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag())));
        }
    }

    @Test
    public void chosenCityShowsInTopBarAndIsStored() {
        ActivityController<MainActivity> main = loggedIn();
        click(main.get(), R.id.main_top_area_tv);
        PubSearchAreaActivity area = follow(PubSearchAreaActivity.class);
        ListView cities = (ListView) area.findViewById(R.id.area_city_lv);
        int pos = 0;
        while (!(cities.getAdapter().getItem(pos) instanceof AlphabetListAdapter.Item)) pos++;
        String city = ((AlphabetListAdapter.Item) cities.getAdapter().getItem(pos)).text;
        cities.performItemClick(null, pos, pos);
        // MainActivity is singleTask: the running one gets the chosen city with its new intent.
        main.pause().stop().newIntent(started(MainActivity.class)).restart().resume();
        assertEquals(city, ((TextView) main.get().findViewById(R.id.main_top_area_tv)).getText().toString());
        assertEquals(city, WEAContext.getInstance().readString("CityName"));
    }

    @Test
    public void plusOpensTheNewScreenOfTheTab() {
        MainActivity main = loggedIn().get();
        click(main, R.id.main_top_btn_add);
        assertTrue(started(ActNewActivity.class).getBooleanExtra("kIsPublic", false));
        tabs(main).setCurrentTab(2);
        click(main, R.id.main_top_btn_add);
        started(FootprintNewActivity.class);
    }
}
