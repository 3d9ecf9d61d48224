/*
 * Maps ActUserFocusBean objects to rows of one SQLite table through greenDAO's AbstractDao, keyed
 * by a Long entity id. The static createTable and dropTable build and remove the table and its
 * index. The overridden hooks carry values across: bindValues copies a bean's five fields into a
 * statement, the readEntity methods turn cursor columns back into a bean, and updateKeyAfterInsert
 * writes the new row id into the bean. Column order is shared by Properties, the CREATE TABLE
 * text, the bind indexes and the cursor offsets, so all four must change together.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.ActUserFocusBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "tab_act_user_focus".
 */
public class ActUserFocusBeanDao extends AbstractDao<ActUserFocusBean, Long> {

    /**
     * createTable, dropTable and the index SQL spell the table name out as text instead of reading
     * this constant, so a rename must touch every copy.
     */
    public static final String TABLENAME = "tab_act_user_focus";

    /**
     * Properties of entity ActUserFocusBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, 0 to 4, which matches the cursor offsets in
         * readEntity; true marks ENTITY_ID as the primary key.
         */
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        public final static Property FocusingIdList = new Property(2, String.class, "focusingIdList", false, "FOCUSING_ID_LIST");
        public final static Property FocusedIdList = new Property(3, String.class, "focusedIdList", false, "FOCUSED_ID_LIST");
        /**
         * Type is held as a Byte in Java but stored in an INTEGER column.
         */
        public final static Property Type = new Property(4, Byte.class, "type", false, "TYPE");
    };


    public ActUserFocusBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this constructor and passes its own cloned config, so this DAO uses that
     * session's identity scope.
     */
    public ActUserFocusBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both the table and the index, so a repeat call with ifNotExists
        // true leaves both in place, while false makes execSQL throw on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_user_focus' (" + //
                "'ENTITY_ID' INTEGER PRIMARY KEY ," + // 0: entityId
                "'USER_ID' INTEGER," + // 1: userId
                "'FOCUSING_ID_LIST' TEXT," + // 2: focusingIdList
                "'FOCUSED_ID_LIST' TEXT," + // 3: focusedIdList
                "'TYPE' INTEGER);"); // 4: type
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_user_focus_ENTITY_ID" +
                " ON tab_act_user_focus" +
                " (ENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_user_focus'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActUserFocusBean entity) {
        // The statement is reused across entities, so old bindings are cleared first; any field
        // left unbound below is then written as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long entityId = entity.getEntityId();
        // Bind indexes are 1-based, one above the Properties position. A null entityId leaves
        // parameter 1 NULL, and because ENTITY_ID is an INTEGER PRIMARY KEY, SQLite assigns a new
        // row id on insert.
        if (entityId != null) {
            stmt.bindLong(1, entityId);
        }
 
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }
 
        String focusingIdList = entity.getFocusingIdList();
        if (focusingIdList != null) {
            stmt.bindString(3, focusingIdList);
        }
 
        String focusedIdList = entity.getFocusedIdList();
        if (focusedIdList != null) {
            stmt.bindString(4, focusedIdList);
        }
 
        Byte type = entity.getType();
        if (type != null) {
            // The Byte widens to long here; for example, type 3 is stored as the integer 3.
            stmt.bindLong(5, type);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActUserFocusBean readEntity(Cursor cursor, int offset) {
        // Columns offset to offset+4 are read in Properties order, each checked with isNull so
        // absent values stay null instead of becoming 0. TYPE is read as a short and cast to byte,
        // which keeps the low 8 bits: 3 reads back as 3, and 200 reads back as -56.
        ActUserFocusBean entity = new ActUserFocusBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // focusingIdList
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // focusedIdList
            cursor.isNull(offset + 4) ? null : (byte) cursor.getShort(offset + 4) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActUserFocusBean entity, int offset) {
        // Overwrites every field of an existing bean in place, using the same mapping as the
        // constructor form, so a NULL column clears the field.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFocusingIdList(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFocusedIdList(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : (byte) cursor.getShort(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActUserFocusBean entity, long rowId) {
        // Stores the id SQLite assigned so the bean can later be updated or deleted by key.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActUserFocusBean entity) {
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
        // Returning true lets the base class update and refresh rows of this table.
        return true;
    }
    
}
