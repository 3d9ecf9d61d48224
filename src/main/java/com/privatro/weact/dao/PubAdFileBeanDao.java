/*
 * Maps PubAdFileBean objects to rows of tab_pub_ad_file for greenDAO's AbstractDao, which calls
 * these hooks when it inserts, loads and refreshes entities. One column order holds throughout:
 * Properties ordinal n is column n in createTable, statement index n+1 in bindValues, and cursor
 * position offset+n in both readEntity methods. A column that is added or moved must change in all
 * four places. createTable and dropTable are static, so schema code can call them without a DAO
 * instance.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.PubAdFileBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "tab_pub_ad_file".
*/
public class PubAdFileBeanDao extends AbstractDao<PubAdFileBean, Long> {

    /**
     * greenDAO's DaoConfig reads this constant by reflection to find the table, so it must stay
     * public, static and named TABLENAME.
     */
    public static final String TABLENAME = "tab_pub_ad_file";

    /**
     * Properties of entity PubAdFileBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property is (ordinal, Java type, field name, primary-key flag, column name). Only
         * EntityId is flagged as the key, and query builders use these column names.
         */
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
        public final static Property VersionNo = new Property(1, Integer.class, "versionNo", false, "VERSION_NO");
        public final static Property Seq = new Property(2, Integer.class, "seq", false, "SEQ");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property ImgUrl = new Property(5, String.class, "imgUrl", false, "IMG_URL");
        public final static Property LinkedUrl = new Property(6, String.class, "linkedUrl", false, "LINKED_URL");
        public final static Property Desc = new Property(7, String.class, "desc", false, "DESC");
    };

    public PubAdFileBeanDao(DaoConfig config) {
        super(config);
    }
    
    public PubAdFileBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the same prefix guards both the table and the index, so calling this on
        // a database that already has them does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ENTITY_ID is INTEGER PRIMARY KEY, which in SQLite makes it the rowid, so a row inserted
        // with a NULL id gets the next rowid as its key.
        db.execSQL("CREATE TABLE " + constraint + "'tab_pub_ad_file' (" + //
                "'ENTITY_ID' INTEGER PRIMARY KEY ," + // 0: entityId
                "'VERSION_NO' INTEGER," + // 1: versionNo
                "'SEQ' INTEGER," + // 2: seq
                "'NAME' TEXT," + // 3: name
                "'TITLE' TEXT," + // 4: title
                "'IMG_URL' TEXT," + // 5: imgUrl
                "'LINKED_URL' TEXT," + // 6: linkedUrl
                "'DESC' TEXT);"); // 7: desc
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_pub_ad_file_ENTITY_ID ON tab_pub_ad_file" +
                " (ENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_pub_ad_file'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PubAdFileBean entity) {
        // The statement is reused across inserts, so old bindings are cleared first. A null field
        // then stays unbound and is written as NULL, not as the previous entity's value.
        stmt.clearBindings();

        Long entityId = entity.getEntityId();
        // Example: a new bean with entityId null binds nothing at index 1, SQLite picks the rowid,
        // say 42, and updateKeyAfterInsert writes 42 back into the bean.
        if (entityId != null) {
            stmt.bindLong(1, entityId);
        }

        Integer versionNo = entity.getVersionNo();
        if (versionNo != null) {
            stmt.bindLong(2, versionNo);
        }

        Integer seq = entity.getSeq();
        if (seq != null) {
            stmt.bindLong(3, seq);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(6, imgUrl);
        }

        String linkedUrl = entity.getLinkedUrl();
        if (linkedUrl != null) {
            stmt.bindString(7, linkedUrl);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(8, desc);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row window that starts at offset; a NULL column gives
        // a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PubAdFileBean readEntity(Cursor cursor, int offset) {
        // Builds a new bean with each column read at offset plus its ordinal. A NULL column
        // becomes a null field rather than 0 or an empty string.
        PubAdFileBean entity = new PubAdFileBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // versionNo
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // seq
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imgUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // linkedUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // desc
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PubAdFileBean entity, int offset) {
        // Does the same reads as the two-argument form but writes them into an existing bean, so
        // every field is overwritten, null ones included.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersionNo(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSeq(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImgUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLinkedUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDesc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PubAdFileBean entity, long rowId) {
        // rowId is the SQLite rowid of the inserted row, which for this table equals ENTITY_ID, so
        // the bean and the row end up with the same key.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PubAdFileBean entity) {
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
        // Always true: the three-argument readEntity can set every field of an existing bean
        // through its setters.
        return true;
    }
    
}
