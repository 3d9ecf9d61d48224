/*
 * Maps ActLikesBean objects to the SQLite table tab_act_likes through greenDAO's AbstractDao,
 * using four columns: the nullable Long key entityId, a required activityId and two text fields.
 * bindValues writes an entity into a prepared statement in column order. readEntity and readKey
 * rebuild an entity from a cursor starting at a given column offset. updateKeyAfterInsert stores
 * the new row id back into the entity.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.ActLikesBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "tab_act_likes".
*/
public class ActLikesBeanDao extends AbstractDao<ActLikesBean, Long> {

    public static final String TABLENAME = "tab_act_likes";

    /**
     * Properties of entity ActLikesBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the key, and every bind position and cursor index in this class follows
         * from these ordinals.
         */
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
        public final static Property ActivityId = new Property(1, long.class, "activityId", false, "ACTIVITY_ID");
        /**
         * Both list columns are plain TEXT, and this class stores and returns the strings
         * unchanged without splitting them.
         */
        public final static Property SenderIdList = new Property(2, String.class, "senderIdList", false, "SENDER_ID_LIST");
        public final static Property SenderNameList = new Property(3, String.class, "senderNameList", false, "SENDER_NAME_LIST");
    };

    public ActLikesBeanDao(DaoConfig config) {
        super(config);
    }
    
    public ActLikesBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix is shared by the table and index statements, so ifNotExists makes both of
        // them tolerate a repeated call.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_likes' (" + //
                "'ENTITY_ID' INTEGER PRIMARY KEY ," + // 0: entityId
                "'ACTIVITY_ID' INTEGER NOT NULL ," + // 1: activityId
                "'SENDER_ID_LIST' TEXT," + // 2: senderIdList
                "'SENDER_NAME_LIST' TEXT);"); // 3: senderNameList
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_likes_ENTITY_ID ON tab_act_likes" +
                " (ENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws an SQLException if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_likes'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActLikesBean entity) {
        // The statement is reused, so clearing it makes an unbound null field become NULL rather
        // than keep the previous entity's value.
        stmt.clearBindings();

        Long entityId = entity.getEntityId();
        if (entityId != null) {
            // A null entityId leaves position 1 NULL, so SQLite assigns the key on insert.
            stmt.bindLong(1, entityId);
        }
        // activityId is a primitive long matching the NOT NULL column, so it is bound
        // unconditionally at position 2.
        stmt.bindLong(2, entity.getActivityId());

        String senderIdList = entity.getSenderIdList();
        if (senderIdList != null) {
            stmt.bindString(3, senderIdList);
        }

        String senderNameList = entity.getSenderNameList();
        if (senderNameList != null) {
            stmt.bindString(4, senderNameList);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActLikesBean readEntity(Cursor cursor, int offset) {
        // With offset 0, the columns are read as 0 entityId, 1 activityId, 2 senderIdList and 3
        // senderNameList. A NULL text column becomes null, not an empty string.
        ActLikesBean entity = new ActLikesBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.getLong(offset + 1), // activityId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // senderIdList
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // senderNameList
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActLikesBean entity, int offset) {
        // Overwrites every field of the given instance, so NULL columns clear values the entity
        // already held.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActivityId(cursor.getLong(offset + 1));
        entity.setSenderIdList(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSenderNameList(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActLikesBean entity, long rowId) {
        // Copies SQLite's new row id into entityId so that getKey finds the inserted row.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActLikesBean entity) {
        // Returns null both for a null entity and for one whose entityId is still unset.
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
