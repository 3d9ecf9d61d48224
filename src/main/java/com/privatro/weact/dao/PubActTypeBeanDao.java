/*
 * Maps PubActTypeBean objects to tab_pub_act_type through greenDAO's AbstractDao. Three of the
 * columns are Byte fields held in INTEGER columns, PARENT_ID is an Integer, and the rest are text.
 * bindValues writes the non-null fields by 1-based index and the readEntity methods read them back
 * by ordinal offset, with the key assigned by SQLite when it is null on insert.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.PubActTypeBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "tab_pub_act_type".
*/
public class PubActTypeBeanDao extends AbstractDao<PubActTypeBean, Long> {

    public static final String TABLENAME = "tab_pub_act_type";

    /**
     * Properties of entity PubActTypeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
        /**
         * Level, Priority and ShowInTop are Byte in the entity and INTEGER in the table.
         */
        public final static Property Level = new Property(1, Byte.class, "level", false, "LEVEL");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Desc = new Property(3, String.class, "desc", false, "DESC");
        public final static Property ImgUrl = new Property(4, String.class, "imgUrl", false, "IMG_URL");
        /**
         * Integer, read back with getInt rather than the short-and-cast path the Byte columns use.
         */
        public final static Property ParentId = new Property(5, Integer.class, "parentId", false, "PARENT_ID");
        public final static Property Priority = new Property(6, Byte.class, "priority", false, "PRIORITY");
        public final static Property ShowInTop = new Property(7, Byte.class, "showInTop", false, "SHOW_IN_TOP");
    };

    public PubActTypeBeanDao(DaoConfig config) {
        super(config);
    }
    
    public PubActTypeBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, since readEntity reads by
        // position; LEVEL is position 1 after ENTITY_ID.
        db.execSQL("CREATE TABLE " + constraint + "'tab_pub_act_type' (" + //
                "'ENTITY_ID' INTEGER PRIMARY KEY ," + // 0: entityId
                "'LEVEL' INTEGER," + // 1: level
                "'NAME' TEXT," + // 2: name
                "'DESC' TEXT," + // 3: desc
                "'IMG_URL' TEXT," + // 4: imgUrl
                "'PARENT_ID' INTEGER," + // 5: parentId
                "'PRIORITY' INTEGER," + // 6: priority
                "'SHOW_IN_TOP' INTEGER);"); // 7: showInTop
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_pub_act_type_ENTITY_ID ON tab_pub_act_type" +
                " (ENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_pub_act_type'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PubActTypeBean entity) {
        // Cleared first so that every field skipped below for being null is stored as NULL instead
        // of a value left from an earlier entity.
        stmt.clearBindings();

        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(1, entityId);
        }

        Byte level = entity.getLevel();
        if (level != null) {
            // The Byte widens to a long; a level of 3 is stored as the integer 3.
            stmt.bindLong(2, level);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(4, desc);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(5, imgUrl);
        }

        Integer parentId = entity.getParentId();
        if (parentId != null) {
            // The Integer unboxes and widens to long for the INTEGER column.
            stmt.bindLong(6, parentId);
        }

        Byte priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(7, priority);
        }

        Byte showInTop = entity.getShowInTop();
        if (showInTop != null) {
            stmt.bindLong(8, showInTop);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PubActTypeBean readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward in ordinal order; with offset 0, priority comes from
        // column 6 and showInTop from column 7.
        PubActTypeBean entity = new PubActTypeBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.isNull(offset + 1) ? null : (byte) cursor.getShort(offset + 1), // level
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // desc
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imgUrl
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // parentId
            cursor.isNull(offset + 6) ? null : (byte) cursor.getShort(offset + 6), // priority
            cursor.isNull(offset + 7) ? null : (byte) cursor.getShort(offset + 7) // showInTop
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PubActTypeBean entity, int offset) {
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read as a short and cast to byte, keeping the low eight bits, so values written by
        // bindValues come back unchanged.
        entity.setLevel(cursor.isNull(offset + 1) ? null : (byte) cursor.getShort(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDesc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImgUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setParentId(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setPriority(cursor.isNull(offset + 6) ? null : (byte) cursor.getShort(offset + 6));
        // Last column in the row, read at offset+7 like the other Byte fields.
        entity.setShowInTop(cursor.isNull(offset + 7) ? null : (byte) cursor.getShort(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PubActTypeBean entity, long rowId) {
        // Puts the SQLite row id into entityId after an insert.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PubActTypeBean entity) {
        if(entity != null) {
            return entity.getEntityId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao update and refresh existing rows of this table.
        return true;
    }
    
}
