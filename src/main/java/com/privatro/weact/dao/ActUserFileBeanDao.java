/*
 * Maps ActUserFileBean objects to tab_act_user_file, a table whose only column is the ENTITY_ID
 * key, through greenDAO's AbstractDao. Inserting, reading and refreshing therefore move just that
 * one value, and a null id lets SQLite assign one.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.ActUserFileBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "tab_act_user_file".
*/
public class ActUserFileBeanDao extends AbstractDao<ActUserFileBean, Long> {

    public static final String TABLENAME = "tab_act_user_file";

    /**
     * Properties of entity ActUserFileBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The sole property, so ordinal 0 is both the key and the whole row.
         */
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
    };

    public ActUserFileBeanDao(DaoConfig config) {
        super(config);
    }
    
    public ActUserFileBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With a single INTEGER PRIMARY KEY column, each row is nothing more than a row id.
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_user_file' (" + //
                "'ENTITY_ID' INTEGER PRIMARY KEY);"); // 0: entityId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_user_file_ENTITY_ID ON tab_act_user_file" +
                " (ENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_user_file'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActUserFileBean entity) {
        // Clearing first means an entity without an id is inserted with NULL in the key column.
        stmt.clearBindings();

        Long entityId = entity.getEntityId();
        if (entityId != null) {
            // Only the key can be bound; when it is null nothing is bound at all.
            stmt.bindLong(1, entityId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActUserFileBean readEntity(Cursor cursor, int offset) {
        // Builds the entity from the one column at the given offset, null when that column is
        // NULL.
        ActUserFileBean entity = new ActUserFileBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // entityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActUserFileBean entity, int offset) {
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActUserFileBean entity, long rowId) {
        // Writes the SQLite row id into the entity after an insert.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActUserFileBean entity) {
        if(entity != null) {
            return entity.getEntityId();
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
