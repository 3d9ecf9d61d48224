/*
 * Writes an old database by hand, then lets the app open it and checks that the upgrade keeps
 * existing rows and adds the tables the old file lacked. TestDb.fresh runs only after the raw file
 * is written and closed, so the app's first open finds version 29 on disk.
 */
package com.privatro.weact.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActUserDrawLotsBean;
import com.privatro.weact.dao.DaoMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WEADevOpenHelperTest {

    /** Upgrading an older database keeps its rows and adds the tables it lacked. */
    @Test
    public void upgradeKeepsStoredRows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = app.openOrCreateDatabase("weact_data.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE 'tab_act_activity' ('ENTITY_ID' INTEGER PRIMARY KEY ,'TITLE' TEXT)");
        old.execSQL("INSERT INTO tab_act_activity (ENTITY_ID, TITLE) VALUES (?, ?)", new Object[] {7, "旧活动"});
        // SQLiteOpenHelper calls onUpgrade rather than onCreate when the stored version is lower
        // than the one it expects.
        old.setVersion(29);
        old.close();

        TestDb.fresh();
        assertEquals(DaoMaster.SCHEMA_VERSION, WEADBManager.getInstance().getDaoSession().getDatabase().getVersion());
        ActActivityBean act = WEAActivityBeanDaoHelper.getInstance().getDataById(7L);
        assertEquals("旧活动", act.getTitle());
        // The old table had no CREATOR column, so the kept row reads back with a creator of 0.
        assertEquals(0L, act.getCreator());

        WEAUserDrawLotsDaoHelper lots = WEAUserDrawLotsDaoHelper.getInstance();
        lots.addData(new ActUserDrawLotsBean("大陆"));
        // The draw-lots table did not exist in the old file; a stored bean that gets an id shows
        // that the upgrade created it.
        assertNotNull(lots.getBeanByName("大陆").getPid());
    }
}
