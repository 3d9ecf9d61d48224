/*
 * Builds and tears down the whole schema and hands out sessions over one SQLiteDatabase. The same
 * set of DAO classes appears in createAllTables, dropAllTables and the constructor, so a new table
 * needs an entry in each of them and in DaoSession. The constructor registers a config for each
 * DAO with the base class, and newSession passes that map to DaoSession, which clones the entries.
 * OpenHelper ties SCHEMA_VERSION to Android's open helper so a new database gets all tables, and
 * DevOpenHelper handles a version change by dropping and recreating them.
 */
package com.privatro.weact.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 32): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This value goes both to the base master and to SQLiteOpenHelper; raising it makes an
     * existing database go through onUpgrade the next time it is opened.
     */
    public static final int SCHEMA_VERSION = 32;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Runs one table's statements after another in this fixed order; with ifNotExists false,
        // the first table that already exists makes execSQL throw and the tables after it are not
        // created.
        ActUserBeanDao.createTable(db, ifNotExists);
        ActUserFileBeanDao.createTable(db, ifNotExists);
        ActFriendBeanDao.createTable(db, ifNotExists);
        ActUserGroupBeanDao.createTable(db, ifNotExists);
        ActNewContactFriendBeanDao.createTable(db, ifNotExists);
        ActActivityBeanDao.createTable(db, ifNotExists);
        ActMemberBeanDao.createTable(db, ifNotExists);
        ActFileBeanDao.createTable(db, ifNotExists);
        ActMessageBeanDao.createTable(db, ifNotExists);
        ActLikesBeanDao.createTable(db, ifNotExists);
        ActUserFocusBeanDao.createTable(db, ifNotExists);
        PubActTypeBeanDao.createTable(db, ifNotExists);
        PubAdFileBeanDao.createTable(db, ifNotExists);
        ActOrderBeanDao.createTable(db, ifNotExists);
        ActAccountBeanDao.createTable(db, ifNotExists);
        NotifyMsgBeanDao.createTable(db, ifNotExists);
        ActUserDrawLotsBeanDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, an absent table is skipped instead of raising an error.
        ActUserBeanDao.dropTable(db, ifExists);
        ActUserFileBeanDao.dropTable(db, ifExists);
        ActFriendBeanDao.dropTable(db, ifExists);
        ActUserGroupBeanDao.dropTable(db, ifExists);
        ActNewContactFriendBeanDao.dropTable(db, ifExists);
        ActActivityBeanDao.dropTable(db, ifExists);
        ActMemberBeanDao.dropTable(db, ifExists);
        ActFileBeanDao.dropTable(db, ifExists);
        ActMessageBeanDao.dropTable(db, ifExists);
        ActLikesBeanDao.dropTable(db, ifExists);
        ActUserFocusBeanDao.dropTable(db, ifExists);
        PubActTypeBeanDao.dropTable(db, ifExists);
        PubAdFileBeanDao.dropTable(db, ifExists);
        ActOrderBeanDao.dropTable(db, ifExists);
        ActAccountBeanDao.dropTable(db, ifExists);
        NotifyMsgBeanDao.dropTable(db, ifExists);
        ActUserDrawLotsBeanDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Each registerDaoClass builds a DaoConfig for that DAO against db and stores it in
        // daoConfigMap, which DaoSession later reads by DAO class.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ActUserBeanDao.class);
        registerDaoClass(ActUserFileBeanDao.class);
        registerDaoClass(ActFriendBeanDao.class);
        registerDaoClass(ActUserGroupBeanDao.class);
        registerDaoClass(ActNewContactFriendBeanDao.class);
        registerDaoClass(ActActivityBeanDao.class);
        registerDaoClass(ActMemberBeanDao.class);
        registerDaoClass(ActFileBeanDao.class);
        registerDaoClass(ActMessageBeanDao.class);
        registerDaoClass(ActLikesBeanDao.class);
        registerDaoClass(ActUserFocusBeanDao.class);
        registerDaoClass(PubActTypeBeanDao.class);
        registerDaoClass(PubAdFileBeanDao.class);
        registerDaoClass(ActOrderBeanDao.class);
        registerDaoClass(ActAccountBeanDao.class);
        registerDaoClass(NotifyMsgBeanDao.class);
        registerDaoClass(ActUserDrawLotsBeanDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope keeps one object per key within the session, so loading the same row twice
        // returns the same bean.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(SQLiteDatabase, boolean)} in {@link #onCreate(SQLiteDatabase)} 
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Passing SCHEMA_VERSION here is what makes Android call onCreate or onUpgrade,
            // depending on the version stored in the database file.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because onCreate runs only for a database that has no stored version
            // yet.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in every table is lost on any version change; ifExists is true so tables
            // missing from the old schema do not stop the drop.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
