/*
 * Upgrades the greenDAO-generated SQLite schema when the stored database version is older than the
 * app's. Android calls onUpgrade with the old version, and the switch starts at that version's
 * case and falls through every later one. Each case creates new tables or hands an entity's DAO
 * class to MigrationHelper, so a database of any known old version runs every step it has not yet
 * had. newVersion is only logged; the steps to run are chosen by oldVersion alone.
 */
package com.privatro.weact.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privatro.weact.dao.ActAccountBeanDao;
import com.privatro.weact.dao.ActActivityBeanDao;
import com.privatro.weact.dao.ActFileBeanDao;
import com.privatro.weact.dao.ActFriendBeanDao;
import com.privatro.weact.dao.ActLikesBeanDao;
import com.privatro.weact.dao.ActMemberBeanDao;
import com.privatro.weact.dao.ActNewContactFriendBeanDao;
import com.privatro.weact.dao.ActOrderBeanDao;
import com.privatro.weact.dao.ActUserBeanDao;
import com.privatro.weact.dao.ActUserDrawLotsBeanDao;
import com.privatro.weact.dao.ActUserFileBeanDao;
import com.privatro.weact.dao.DaoMaster;
import com.privatro.weact.dao.NotifyMsgBeanDao;
import com.privatro.weact.dao.PubAdFileBeanDao;

/**
 * Open helper passed to greenDAO; it inherits table creation for a fresh database from
 * DaoMaster.OpenHelper and overrides only the upgrade path.
 */
public class WEADevOpenHelper extends DaoMaster.OpenHelper {

    public WEADevOpenHelper(Context ctx, String name,
            SQLiteDatabase.CursorFactory factory) {
        super(ctx, name, factory);
        Log.d("WEADevOpenHelper", " constructor, db:" + name);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("WEADevOpenHelper", "onUpgrade:oldV:" + oldVersion + " newV:" + newVersion);
        // 各版本依次向下执行（不 break），逐步升级到最新结构
        switch (oldVersion) {
        case 1:
            //新增的表，在这里执行建表命令
            ActUserBeanDao.createTable(db, true);
            ActUserFileBeanDao.createTable(db, true);
        // Empty cases such as 2, 9, 19, 22 and 23 have no step of their own and share the next
        // block.
        case 2:
        case 3:
            MigrationHelper.getInstance().migrate(db, ActActivityBeanDao.class);
        case 4:
            MigrationHelper.getInstance().migrate(db, ActFileBeanDao.class);
        case 5:
            MigrationHelper.getInstance().migrate(db, ActUserBeanDao.class);
        case 6:
            MigrationHelper.getInstance().migrate(db, ActFriendBeanDao.class);
        case 7:
            // The same DAO class appears at several versions because each step corresponds to one
            // schema revision; removing a repeated line would skip that revision for databases
            // stopped at that version.
            MigrationHelper.getInstance().migrate(db, ActFriendBeanDao.class);
        case 8:
            MigrationHelper.getInstance().migrate(db, ActFriendBeanDao.class);
        case 9:
        case 10:
            MigrationHelper.getInstance().migrate(db, ActNewContactFriendBeanDao.class);
        case 11:
            MigrationHelper.getInstance().migrate(db, NotifyMsgBeanDao.class);
        case 12:
            MigrationHelper.getInstance().migrate(db, ActActivityBeanDao.class);
            // The table is created here and then migrated by the case 13 block straight after, so
            // a database coming from version 12 gets both.
            ActLikesBeanDao.createTable(db, true);        //新增表
        case 13:
            MigrationHelper.getInstance().migrate(db, ActActivityBeanDao.class);
            MigrationHelper.getInstance().migrate(db, ActLikesBeanDao.class);
            MigrationHelper.getInstance().migrate(db, PubAdFileBeanDao.class);
        case 14:
            MigrationHelper.getInstance().migrate(db, ActUserBeanDao.class); 
            MigrationHelper.getInstance().migrate(db, ActFriendBeanDao.class);
        case 15:
            MigrationHelper.getInstance().migrate(db, ActMemberBeanDao.class);
        case 16:
            MigrationHelper.getInstance().migrate(db, ActFileBeanDao.class);
        case 17:
            MigrationHelper.getInstance().migrate(db, ActActivityBeanDao.class);
        case 18:
            MigrationHelper.getInstance().migrate(db, ActActivityBeanDao.class);
            MigrationHelper.getInstance().migrate(db, ActMemberBeanDao.class);
        case 19:
        case 20:
            MigrationHelper.getInstance().migrate(db, ActOrderBeanDao.class);
        case 21:
            MigrationHelper.getInstance().migrate(db, ActOrderBeanDao.class);
        case 22:
        case 23:
        case 24:
            MigrationHelper.getInstance().migrate(db, ActAccountBeanDao.class);
        case 25:
            MigrationHelper.getInstance().migrate(db, ActActivityBeanDao.class);
        case 26:
            MigrationHelper.getInstance().migrate(db, ActOrderBeanDao.class);
        case 27:
            MigrationHelper.getInstance().migrate(db, ActUserBeanDao.class);
        case 28:
            MigrationHelper.getInstance().migrate(db, ActAccountBeanDao.class);
        case 29:
            MigrationHelper.getInstance().migrate(db, ActActivityBeanDao.class);
        case 30:
            MigrationHelper.getInstance().migrate(db, ActUserDrawLotsBeanDao.class);
        case 31:
            MigrationHelper.getInstance().migrate(db, PubAdFileBeanDao.class);
        case 32:
            MigrationHelper.getInstance().migrate(db, ActActivityBeanDao.class);
        default:
            break;

        }
    }

}
