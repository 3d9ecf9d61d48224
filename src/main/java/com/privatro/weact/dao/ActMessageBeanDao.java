/*
 * Maps ActMessageBean objects to rows of the tab_act_message SQLite table through the greenDAO
 * AbstractDao hooks, which the base class calls during inserts, updates and queries. createTable
 * and dropTable manage the schema. bindValues writes an entity's fields into statement parameters
 * in column order, and the two readEntity methods rebuild the fields from a cursor in the same
 * order. Each field's position is fixed in three places that must agree: the Properties ordinals,
 * the CREATE TABLE column list, and the bind and cursor indexes. After an insert,
 * updateKeyAfterInsert copies the row id that SQLite assigned into the entity's key.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.ActMessageBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "tab_act_message".
*/
public class ActMessageBeanDao extends AbstractDao<ActMessageBean, Long> {

    /**
     * The SQL below writes the table name as literals instead of reading this constant, so
     * renaming the table means changing every statement as well.
     */
    public static final String TABLENAME = "tab_act_message";

    /**
     * Properties of entity ActMessageBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag make entityId the primary key. Each ordinal is the field's
         * column position, so its statement parameter is ordinal + 1 and its cursor column is
         * offset + ordinal.
         */
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
        /**
         * activityId and senderId are primitive longs, so their columns are NOT NULL and they are
         * always bound. The boxed Long, String, Byte and Date fields may be null.
         */
        public final static Property ActivityId = new Property(1, long.class, "activityId", false, "ACTIVITY_ID");
        public final static Property SenderId = new Property(2, long.class, "senderId", false, "SENDER_ID");
        public final static Property SenderName = new Property(3, String.class, "senderName", false, "SENDER_NAME");
        public final static Property ReceiverId = new Property(4, Long.class, "receiverId", false, "RECEIVER_ID");
        public final static Property ReceiverName = new Property(5, String.class, "receiverName", false, "RECEIVER_NAME");
        public final static Property Message = new Property(6, String.class, "message", false, "MESSAGE");
        /**
         * state is written as a long and read back through a short that is cast to byte.
         */
        public final static Property State = new Property(7, Byte.class, "state", false, "STATE");
        /**
         * sendTime is kept in an INTEGER column as milliseconds since the epoch.
         */
        public final static Property SendTime = new Property(8, java.util.Date.class, "sendTime", false, "SEND_TIME");
    };

    public ActMessageBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This DAO keeps no reference of its own to the session; it only passes it to the base class.
     */
    public ActMessageBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both CREATE statements do nothing on a database that already has
        // the table and index, so they can be run on every open. With false, a second run fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ENTITY_ID is an INTEGER PRIMARY KEY, which SQLite treats as the row id, so an insert
        // that binds it as NULL receives the next row id.
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_message' (" + //
                "'ENTITY_ID' INTEGER PRIMARY KEY ," + // 0: entityId
                "'ACTIVITY_ID' INTEGER NOT NULL ," + // 1: activityId
                "'SENDER_ID' INTEGER NOT NULL ," + // 2: senderId
                "'SENDER_NAME' TEXT," + // 3: senderName
                "'RECEIVER_ID' INTEGER," + // 4: receiverId
                "'RECEIVER_NAME' TEXT," + // 5: receiverName
                "'MESSAGE' TEXT," + // 6: message
                "'STATE' INTEGER," + // 7: state
                "'SEND_TIME' INTEGER);"); // 8: sendTime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_message_ENTITY_ID ON tab_act_message" +
                " (ENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is not there is a no-op instead of an SQL
        // error. SQLite drops the table's index along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_message'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActMessageBean entity) {
        // The statement may be reused across entities, so earlier bindings are cleared first. Any
        // parameter skipped below because its field is null then stays SQL NULL.
        stmt.clearBindings();

        Long entityId = entity.getEntityId();
        // A null entityId leaves parameter 1 as NULL, which lets SQLite choose the key on insert.
        if (entityId != null) {
            stmt.bindLong(1, entityId);
        }
        stmt.bindLong(2, entity.getActivityId());
        stmt.bindLong(3, entity.getSenderId());

        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(4, senderName);
        }

        Long receiverId = entity.getReceiverId();
        if (receiverId != null) {
            stmt.bindLong(5, receiverId);
        }

        String receiverName = entity.getReceiverName();
        if (receiverName != null) {
            stmt.bindString(6, receiverName);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(7, message);
        }

        Byte state = entity.getState();
        if (state != null) {
            // The byte widens to a long with its sign kept, so a state of -3 is stored as -3.
            stmt.bindLong(8, state);
        }

        java.util.Date sendTime = entity.getSendTime();
        if (sendTime != null) {
            // getTime gives milliseconds; a Date 1500 ms after the epoch is stored as 1500.
            stmt.bindLong(9, sendTime.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL. The offset allows reading a row in which this
        // table's columns start after other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActMessageBean readEntity(Cursor cursor, int offset) {
        // Reads each column at offset plus its ordinal and turns SQL NULL into null for the boxed
        // fields. The two primitive ids are read without a NULL check. state goes through getShort
        // and a byte cast, so a stored 300 would come back as 44.
        ActMessageBean entity = new ActMessageBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.getLong(offset + 1), // activityId
            cursor.getLong(offset + 2), // senderId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // senderName
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // receiverId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // receiverName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // message
            cursor.isNull(offset + 7) ? null : (byte) cursor.getShort(offset + 7), // state
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)) // sendTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActMessageBean entity, int offset) {
        // Overwrites every field of an existing entity from the current row, using the same
        // indexes and conversions as the constructor form above.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActivityId(cursor.getLong(offset + 1));
        entity.setSenderId(cursor.getLong(offset + 2));
        entity.setSenderName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReceiverId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setReceiverName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMessage(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // The byte cast keeps only the low 8 bits. Values written by bindValues round-trip
        // exactly, while a stored 200 would read back as -56.
        entity.setState(cursor.isNull(offset + 7) ? null : (byte) cursor.getShort(offset + 7));
        entity.setSendTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActMessageBean entity, long rowId) {
        // ENTITY_ID aliases SQLite's row id, so rowId is the new key. It is written into the
        // entity and also returned.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActMessageBean entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getEntityId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks this entity type as updateable. Both updateKeyAfterInsert and the
        // three-argument readEntity write into objects that already exist.
        return true;
    }
    
}
