/*
 * Maps ActAccountBean objects to rows of the SQLite table tab_act_account for greenDAO. It creates
 * and drops the table, binds an entity's twelve fields into an insert or update statement, and
 * reads a cursor row back into a new or existing bean. The columns keep one order, 0 to 11, in
 * Properties, createTable, bindValues (as 1 to 12) and both readEntity methods, so adding or
 * moving a column means changing all of them together. userId is both the primary key and the row
 * key.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.ActAccountBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "tab_act_account".
*/
public class ActAccountBeanDao extends AbstractDao<ActAccountBean, Long> {

    /**
     * The same name is also written out literally in createTable and dropTable, so renaming it
     * means changing all three.
     */
    public static final String TABLENAME = "tab_act_account";

    /**
     * Properties of entity ActAccountBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set makes userId the key that readKey and getKey
         * return.
         */
        public final static Property UserId = new Property(0, Long.class, "userId", true, "USER_ID");
        public final static Property WithDraw = new Property(1, Integer.class, "withDraw", false, "WITH_DRAW");
        public final static Property TbConfirmed = new Property(2, Integer.class, "tbConfirmed", false, "TB_CONFIRMED");
        public final static Property WithDrawed = new Property(3, Integer.class, "withDrawed", false, "WITH_DRAWED");
        /**
         * A Byte field kept in an INTEGER column.
         */
        public final static Property Status = new Property(4, Byte.class, "status", false, "STATUS");
        /**
         * Dates are kept in INTEGER columns as milliseconds since the epoch.
         */
        public final static Property UpdatedTime = new Property(5, java.util.Date.class, "updatedTime", false, "UPDATED_TIME");
        /**
         * DESC is an SQL keyword, which is one reason every column name in createTable is quoted.
         */
        public final static Property Desc = new Property(6, String.class, "desc", false, "DESC");
        public final static Property AliAccount = new Property(7, String.class, "aliAccount", false, "ALI_ACCOUNT");
        public final static Property AliAccountRealName = new Property(8, String.class, "aliAccountRealName", false, "ALI_ACCOUNT_REAL_NAME");
        public final static Property WxAccount = new Property(9, String.class, "wxAccount", false, "WX_ACCOUNT");
        public final static Property WxAccountRealName = new Property(10, String.class, "wxAccountRealName", false, "WX_ACCOUNT_REAL_NAME");
        public final static Property Temp1 = new Property(11, String.class, "temp1", false, "TEMP1");
    };

    public ActAccountBeanDao(DaoConfig config) {
        super(config);
    }
    
    public ActAccountBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both the table and its index, so with ifNotExists a call on an
        // existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so an insert without a
        // user id gets a new one assigned.
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_account' (" + //
                "'USER_ID' INTEGER PRIMARY KEY ," + // 0: userId
                "'WITH_DRAW' INTEGER," + // 1: withDraw
                "'TB_CONFIRMED' INTEGER," + // 2: tbConfirmed
                "'WITH_DRAWED' INTEGER," + // 3: withDrawed
                "'STATUS' INTEGER," + // 4: status
                "'UPDATED_TIME' INTEGER," + // 5: updatedTime
                "'DESC' TEXT," + // 6: desc
                "'ALI_ACCOUNT' TEXT," + // 7: aliAccount
                "'ALI_ACCOUNT_REAL_NAME' TEXT," + // 8: aliAccountRealName
                "'WX_ACCOUNT' TEXT," + // 9: wxAccount
                "'WX_ACCOUNT_REAL_NAME' TEXT," + // 10: wxAccountRealName
                "'TEMP1' TEXT);"); // 11: temp1
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_account_USER_ID ON tab_act_account" +
                " (USER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_account'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActAccountBean entity) {
        // The statement is reused across entities, so old values are cleared first; any field left
        // unbound below is written as NULL.
        stmt.clearBindings();

        Long userId = entity.getUserId();
        if (userId != null) {
            // Bind positions are 1-based: the property ordinal plus one.
            stmt.bindLong(1, userId);
        }

        Integer withDraw = entity.getWithDraw();
        if (withDraw != null) {
            stmt.bindLong(2, withDraw);
        }

        Integer tbConfirmed = entity.getTbConfirmed();
        if (tbConfirmed != null) {
            stmt.bindLong(3, tbConfirmed);
        }

        Integer withDrawed = entity.getWithDrawed();
        if (withDrawed != null) {
            stmt.bindLong(4, withDrawed);
        }

        Byte status = entity.getStatus();
        if (status != null) {
            // The byte is widened to a long for binding; for example, status 3 is stored as 3.
            stmt.bindLong(5, status);
        }

        java.util.Date updatedTime = entity.getUpdatedTime();
        if (updatedTime != null) {
            // Stored as getTime() milliseconds, and the Date is rebuilt from the same long when
            // read.
            stmt.bindLong(6, updatedTime.getTime());
        }

        String desc = entity.getDesc();
        if (desc != null) {
            // Strings are bound as text; a null string is skipped and ends up as NULL.
            stmt.bindString(7, desc);
        }

        String aliAccount = entity.getAliAccount();
        if (aliAccount != null) {
            stmt.bindString(8, aliAccount);
        }

        String aliAccountRealName = entity.getAliAccountRealName();
        if (aliAccountRealName != null) {
            stmt.bindString(9, aliAccountRealName);
        }

        String wxAccount = entity.getWxAccount();
        if (wxAccount != null) {
            stmt.bindString(10, wxAccount);
        }

        String wxAccountRealName = entity.getWxAccountRealName();
        if (wxAccountRealName != null) {
            stmt.bindString(11, wxAccountRealName);
        }

        String temp1 = entity.getTemp1();
        if (temp1 != null) {
            stmt.bindString(12, temp1);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at column offset + 0. The offset lets a bean's columns start later in a wider
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActAccountBean readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first, because the cursor getters return primitives
        // and cannot give null; this keeps "absent" distinct from 0.
        ActAccountBean entity = new ActAccountBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // withDraw
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // tbConfirmed
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // withDrawed
            cursor.isNull(offset + 4) ? null : (byte) cursor.getShort(offset + 4), // status
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // updatedTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // desc
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // aliAccount
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // aliAccountRealName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // wxAccount
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // wxAccountRealName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // temp1
        );
        // The bean is new, so the caller owns it.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActAccountBean entity, int offset) {
        // Fills an existing bean in place, with the same column order and null rules as the
        // constructor form above.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWithDraw(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTbConfirmed(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setWithDrawed(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // Status is read as a short and narrowed to a byte to match the Byte field.
        entity.setStatus(cursor.isNull(offset + 4) ? null : (byte) cursor.getShort(offset + 4));
        // Milliseconds are turned back into a Date.
        entity.setUpdatedTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setDesc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAliAccount(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAliAccountRealName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWxAccount(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setWxAccountRealName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Every field is overwritten, so NULL columns set the bean's values to null.
        entity.setTemp1(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActAccountBean entity, long rowId) {
        // Copies the row id SQLite assigned into userId. When the bean already had a userId, the
        // rowid equals it, because the column is the rowid alias.
        entity.setUserId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActAccountBean entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports that beans of this class can be changed by the DAO, as updateKeyAfterInsert does
        // when it sets the key.
        return true;
    }
    
}
