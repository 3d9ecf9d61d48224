/*
 * Maps ActUserDrawLotsBean objects to the two-column tab_act_user_draw_lots table through
 * greenDAO's AbstractDao. PID is the key and the SQLite row id, and NAME is an optional text
 * column; bind indexes and cursor offsets follow the Properties ordinals.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.ActUserDrawLotsBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "tab_act_user_draw_lots".
*/
public class ActUserDrawLotsBeanDao extends AbstractDao<ActUserDrawLotsBean, Long> {

    public static final String TABLENAME = "tab_act_user_draw_lots";

    /**
     * Properties of entity ActUserDrawLotsBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the key flag set; it lines up with cursor offset+0 and bind index 1.
         */
        public final static Property Pid = new Property(0, Long.class, "pid", true, "PID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    };

    public ActUserDrawLotsBeanDao(DaoConfig config) {
        super(config);
    }
    
    public ActUserDrawLotsBeanDao(DaoConfig config, DaoSession daoSession) {
        // The session is handed to the superclass only and not kept, so this DAO does not attach a
        // session to its entities.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PID INTEGER PRIMARY KEY aliases the row id, so a NULL PID on insert gets a value from
        // SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_user_draw_lots' (" + //
                "'PID' INTEGER PRIMARY KEY ," + // 0: pid
                "'NAME' TEXT);"); // 1: name
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_user_draw_lots_PID ON tab_act_user_draw_lots" +
                " (PID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_user_draw_lots'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActUserDrawLotsBean entity) {
        // Cleared before binding so that a null name, which is skipped below, is stored as NULL
        // rather than keeping the last bound value.
        stmt.clearBindings();

        Long pid = entity.getPid();
        // A null pid stays unbound, leaving SQLite to assign the key.
        if (pid != null) {
            stmt.bindLong(1, pid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActUserDrawLotsBean readEntity(Cursor cursor, int offset) {
        ActUserDrawLotsBean entity = new ActUserDrawLotsBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // pid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActUserDrawLotsBean entity, int offset) {
        // Refresh variant: sets both fields of an existing entity from the row at the given
        // offset.
        entity.setPid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActUserDrawLotsBean entity, long rowId) {
        // Copies the row id that SQLite assigned back into pid.
        entity.setPid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActUserDrawLotsBean entity) {
        if(entity != null) {
            return entity.getPid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
