/*
 * Maps NotifyMsgBean objects to rows of a SQLite table through the greenDAO base DAO. The ordinals
 * in Properties are the shared contract: createTable declares the columns in that order,
 * bindValues binds each field at ordinal + 1, and both readEntity methods read it at offset +
 * ordinal. Values are converted on the way in and out: Dates become epoch milliseconds, Booleans
 * become 0 or 1, and Bytes and Integers become SQLite integers. A null field is stored as NULL and
 * read back as null. The key is the autoincrement ENTITY_ID, which is written back into the bean
 * after each insert.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.NotifyMsgBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "tab_act_notify_msg".
*/
public class NotifyMsgBeanDao extends AbstractDao<NotifyMsgBean, Long> {

    /**
     * The same name is also written literally into the SQL strings of createTable and dropTable,
     * so renaming the table means changing those strings too.
     */
    public static final String TABLENAME = "tab_act_notify_msg";

    /**
     * Properties of entity NotifyMsgBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position shared with createTable, bindValues and
         * readEntity, and true marks this column as the primary key. Reordering any property means
         * changing all of those places together.
         */
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
        public final static Property PushCode = new Property(1, Integer.class, "pushCode", false, "PUSH_CODE");
        public final static Property NotificationId = new Property(2, String.class, "notificationId", false, "NOTIFICATION_ID");
        public final static Property PushMsg = new Property(3, String.class, "pushMsg", false, "PUSH_MSG");
        public final static Property PushMsgTitle = new Property(4, String.class, "pushMsgTitle", false, "PUSH_MSG_TITLE");
        public final static Property OperParam = new Property(5, String.class, "operParam", false, "OPER_PARAM");
        public final static Property Desc = new Property(6, String.class, "desc", false, "DESC");
        /**
         * Both Date properties are kept as INTEGER columns that hold milliseconds since the epoch.
         */
        public final static Property SendTime = new Property(7, java.util.Date.class, "sendTime", false, "SEND_TIME");
        public final static Property RecTime = new Property(8, java.util.Date.class, "recTime", false, "REC_TIME");
        public final static Property Type = new Property(9, Byte.class, "type", false, "TYPE");
        public final static Property Status = new Property(10, Byte.class, "status", false, "STATUS");
        public final static Property Category = new Property(11, Byte.class, "category", false, "CATEGORY");
        /**
         * Kept in an INTEGER column as 0 or 1, because SQLite has no boolean type.
         */
        public final static Property UpdateUI = new Property(12, Boolean.class, "updateUI", false, "UPDATE_UI");
    };


    public NotifyMsgBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Both constructors only pass their arguments to the base DAO; this form also links the DAO to
     * its session.
     */
    public NotifyMsgBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the same prefix goes on both the table and the index
        // statement, so calling this against an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_notify_msg' (" + //
                "'ENTITY_ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: entityId
                "'PUSH_CODE' INTEGER," + // 1: pushCode
                "'NOTIFICATION_ID' TEXT," + // 2: notificationId
                "'PUSH_MSG' TEXT," + // 3: pushMsg
                "'PUSH_MSG_TITLE' TEXT," + // 4: pushMsgTitle
                "'OPER_PARAM' TEXT," + // 5: operParam
                "'DESC' TEXT," + // 6: desc
                "'SEND_TIME' INTEGER," + // 7: sendTime
                "'REC_TIME' INTEGER," + // 8: recTime
                "'TYPE' INTEGER," + // 9: type
                "'STATUS' INTEGER," + // 10: status
                "'CATEGORY' INTEGER," + // 11: category
                "'UPDATE_UI' INTEGER);"); // 12: updateUI
        // Indexes the key column, using the same IF NOT EXISTS choice as the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_notify_msg_ENTITY_ID ON tab_act_notify_msg" +
                " (ENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not there raises a SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_notify_msg'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NotifyMsgBean entity) {
        // The statement may be reused for many entities. Clearing first makes every slot skipped
        // below for a null field bind as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            // If entityId is null, slot 1 stays NULL, so AUTOINCREMENT assigns a fresh id, and
            // updateKeyAfterInsert copies it back into the bean.
            stmt.bindLong(1, entityId);
        }
 
        Integer pushCode = entity.getPushCode();
        if (pushCode != null) {
            stmt.bindLong(2, pushCode);
        }
 
        String notificationId = entity.getNotificationId();
        if (notificationId != null) {
            stmt.bindString(3, notificationId);
        }
 
        String pushMsg = entity.getPushMsg();
        if (pushMsg != null) {
            stmt.bindString(4, pushMsg);
        }
 
        String pushMsgTitle = entity.getPushMsgTitle();
        if (pushMsgTitle != null) {
            stmt.bindString(5, pushMsgTitle);
        }
 
        String operParam = entity.getOperParam();
        if (operParam != null) {
            stmt.bindString(6, operParam);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(7, desc);
        }
 
        java.util.Date sendTime = entity.getSendTime();
        if (sendTime != null) {
            // Stores getTime() in milliseconds, and readEntity rebuilds the Date with new
            // Date(long). For example, a Date at 1500 ms is stored as 1500.
            stmt.bindLong(8, sendTime.getTime());
        }
 
        java.util.Date recTime = entity.getRecTime();
        if (recTime != null) {
            stmt.bindLong(9, recTime.getTime());
        }
 
        Byte type = entity.getType();
        if (type != null) {
            // The Byte widens to long with its sign kept, so -1 is stored as -1.
            stmt.bindLong(10, type);
        }
 
        Byte status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        Byte category = entity.getCategory();
        if (category != null) {
            stmt.bindLong(12, category);
        }
 
        Boolean updateUI = entity.getUpdateUI();
        if (updateUI != null) {
            // true is stored as 1 and false as 0. When reading back, any non-zero value counts as
            // true.
            stmt.bindLong(13, updateUI ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset. A NULL ENTITY_ID gives a null key instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NotifyMsgBean readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow the Properties ordinals. TYPE, STATUS and CATEGORY are
        // read as short and then narrowed to byte, so a stored 5 comes back as (byte) 5.
        NotifyMsgBean entity = new NotifyMsgBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // pushCode
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // notificationId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // pushMsg
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pushMsgTitle
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // operParam
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // desc
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // sendTime
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // recTime
            cursor.isNull(offset + 9) ? null : (byte) cursor.getShort(offset + 9), // type
            cursor.isNull(offset + 10) ? null : (byte) cursor.getShort(offset + 10), // status
            cursor.isNull(offset + 11) ? null : (byte) cursor.getShort(offset + 11), // category
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0 // updateUI
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NotifyMsgBean entity, int offset) {
        // Fills an existing bean in place, using the same column positions and conversions as the
        // constructing readEntity.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPushCode(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setNotificationId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPushMsg(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPushMsgTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOperParam(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDesc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSendTime(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setRecTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setType(cursor.isNull(offset + 9) ? null : (byte) cursor.getShort(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : (byte) cursor.getShort(offset + 10));
        entity.setCategory(cursor.isNull(offset + 11) ? null : (byte) cursor.getShort(offset + 11));
        entity.setUpdateUI(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NotifyMsgBean entity, long rowId) {
        // The rowId from the insert becomes the bean's key, so later updates or deletes by key
        // reach this row.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NotifyMsgBean entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getEntityId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the library that rows of this type may be updated in place.
        return true;
    }

}
