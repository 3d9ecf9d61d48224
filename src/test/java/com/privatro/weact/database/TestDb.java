package com.privatro.weact.database;

import com.privatro.weact.WEAContext;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Test support: the database singletons outlive a test, so each test starts them anew. */
final class TestDb {
    private static final Class<?>[] SINGLETONS = {WEADBManager.class, CityDBHelper.class,
            WEAActivityBeanDaoHelper.class, WEAActMemberBeanDaoHelper.class, WEAActFileBeanDaoHelper.class,
            WEAFriendBeanDaoHelper.class, WEAUserGroupBeanDaoHelper.class, WEAUserBeanDaoHelper.class,
            WEAActOrderBeanDaoHelper.class, WEAUserDrawLotsDaoHelper.class};

    /** Forgets the open database, so the next use opens the one of this test. */
    static void reset() throws Exception {
        for (Class<?> c : SINGLETONS) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** As the app starts: WEAContext.init opens the database. */
    static void fresh() throws Exception {
        reset();
        WEAContext.init(RuntimeEnvironment.getApplication());
    }
}
