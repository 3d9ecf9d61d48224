/*
 * Stores ActNewContactFriendBean objects in the tab_act_new_contact_friend SQLite table through
 * the greenDAO AbstractDao hooks. Writes go through bindValues, which puts each field into the
 * statement parameter one past its Properties ordinal. Reads go through readKey and the two
 * readEntity methods, which take each field from cursor column offset plus its ordinal. Only
 * userId is NOT NULL, and every other field maps to SQL NULL when it is null. The isBadged flag is
 * kept as an integer 1 or 0, status as a small integer, and invitedTime as epoch milliseconds.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.ActNewContactFriendBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "tab_act_new_contact_friend".
*/
public class ActNewContactFriendBeanDao extends AbstractDao<ActNewContactFriendBean, Long> {

    /**
     * The SQL below spells this name as literals instead of reading this constant, so all of them
     * must change together.
     */
    public static final String TABLENAME = "tab_act_new_contact_friend";

    /**
     * Properties of entity ActNewContactFriendBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * entityId at ordinal 0 is the primary key and may be null before the first insert.
         * Parameter index is ordinal + 1, and cursor index is offset + ordinal.
         */
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
        /**
         * userId is a primitive long, so its column is NOT NULL and it is bound without a null
         * check.
         */
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property WzdId = new Property(2, Long.class, "wzdId", false, "WZD_ID");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property WzdName = new Property(4, String.class, "wzdName", false, "WZD_NAME");
        public final static Property Status = new Property(5, Byte.class, "status", false, "STATUS");
        /**
         * SQLite has no boolean type, so isBadged is stored in an INTEGER column as 1 or 0.
         */
        public final static Property IsBadged = new Property(6, Boolean.class, "isBadged", false, "IS_BADGED");
        public final static Property PhoneNum = new Property(7, String.class, "phoneNum", false, "PHONE_NUM");
        /**
         * invitedTime is kept as milliseconds since the epoch.
         */
        public final static Property InvitedTime = new Property(8, java.util.Date.class, "invitedTime", false, "INVITED_TIME");
    };

    public ActNewContactFriendBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; this DAO does not keep its own reference to it.
     */
    public ActNewContactFriendBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both CREATE statements are no-ops on an existing schema. With
        // false, running them twice fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Binding and reading work by position, not by name, so this column order must match the
        // Properties ordinals. ENTITY_ID, an INTEGER PRIMARY KEY, is SQLite's row id and is filled
        // in when bound as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_new_contact_friend' (" + //
                "'ENTITY_ID' INTEGER PRIMARY KEY ," + // 0: entityId
                "'USER_ID' INTEGER NOT NULL ," + // 1: userId
                "'WZD_ID' INTEGER," + // 2: wzdId
                "'NICK_NAME' TEXT," + // 3: nickName
                "'WZD_NAME' TEXT," + // 4: wzdName
                "'STATUS' INTEGER," + // 5: status
                "'IS_BADGED' INTEGER," + // 6: isBadged
                "'PHONE_NUM' TEXT," + // 7: phoneNum
                "'INVITED_TIME' INTEGER);"); // 8: invitedTime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_new_contact_friend_ENTITY_ID ON tab_act_new_contact_friend" +
                " (ENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error. The index is dropped
        // along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_new_contact_friend'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActNewContactFriendBean entity) {
        // The statement may still hold values from a previous entity, so bindings are cleared
        // first. Parameters skipped below for null fields then stay NULL.
        stmt.clearBindings();

        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(1, entityId);
        }
        // userId is a primitive and cannot be null, so parameter 2 is always bound, which
        // satisfies the NOT NULL column.
        stmt.bindLong(2, entity.getUserId());

        Long wzdId = entity.getWzdId();
        if (wzdId != null) {
            stmt.bindLong(3, wzdId);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String wzdName = entity.getWzdName();
        if (wzdName != null) {
            stmt.bindString(5, wzdName);
        }

        Byte status = entity.getStatus();
        if (status != null) {
            // The byte widens to a long with its sign kept, so a status of -1 is stored as -1.
            stmt.bindLong(6, status);
        }

        Boolean isBadged = entity.getIsBadged();
        if (isBadged != null) {
            // true is written as 1 and false as 0. A null flag stays NULL, so the column can hold
            // three distinct states.
            stmt.bindLong(7, isBadged ? 1L: 0L);
        }

        String phoneNum = entity.getPhoneNum();
        if (phoneNum != null) {
            stmt.bindString(8, phoneNum);
        }

        java.util.Date invitedTime = entity.getInvitedTime();
        if (invitedTime != null) {
            // getTime gives milliseconds; a Date 2000 ms after the epoch is stored as 2000.
            stmt.bindLong(9, invitedTime.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives null. The offset lets the key be read from a row in which this
        // table's columns are not first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActNewContactFriendBean readEntity(Cursor cursor, int offset) {
        // Fields are read at offset plus ordinal, with SQL NULL becoming null for each boxed
        // field. isBadged is true for any non-zero value, so a stored 2 also reads as true.
        ActNewContactFriendBean entity = new ActNewContactFriendBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // wzdId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // wzdName
            cursor.isNull(offset + 5) ? null : (byte) cursor.getShort(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // isBadged
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // phoneNum
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)) // invitedTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActNewContactFriendBean entity, int offset) {
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setWzdId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWzdName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Only the low 8 bits survive the byte cast, so a stored 200 would read back as -56.
        // Values written from a Byte round-trip exactly.
        entity.setStatus(cursor.isNull(offset + 5) ? null : (byte) cursor.getShort(offset + 5));
        // NULL maps back to null, 0 maps to false, and any other value maps to true.
        entity.setIsBadged(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setPhoneNum(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setInvitedTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActNewContactFriendBean entity, long rowId) {
        // ENTITY_ID aliases the row id, so the id SQLite assigned becomes the entity's key and is
        // also returned.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActNewContactFriendBean entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getEntityId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks entities as updateable in place, which both updateKeyAfterInsert
        // and the three-argument readEntity do.
        return true;
    }
    
}
