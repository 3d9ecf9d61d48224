/*
 * Checks that WEADBManager opens a database whose DaoSession holds 17 DAOs, each with an empty
 * table, and that clearDbAll empties them again. A user row is added first, so the final count of
 * 0 shows that the rows were actually deleted.
 */
package com.privatro.weact.database;

import static org.junit.Assert.assertEquals;

import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WEADBManagerTest {

    @Before
    public void setUp() throws Exception {
        TestDb.fresh();
    }

    /** A new install has the table of each of the 17 DAOs; logging out empties them. */
    @Test
    public void createsEveryTableAndClearsThem() {
        DaoSession session = WEADBManager.getInstance().getDaoSession();
        assertEquals(17, session.getAllDaos().size());
        for (AbstractDao<?, ?> dao : session.getAllDaos()) {
            // The table name is the failure message, so a failing run names the table that already
            // held rows.
            assertEquals(dao.getTablename(), 0, dao.count());
        }
        WEAUserBeanDaoHelper.getInstance().addData(new ActUserBean(1L));
        assertEquals(1, WEAUserBeanDaoHelper.getInstance().getTotalCount());
        WEADBManager.getInstance().clearDbAll();
        assertEquals(0, WEAUserBeanDaoHelper.getInstance().getTotalCount());
    }
}
