/*
 * Maps ActFileBean objects to rows of tab_act_file for greenDAO, with entityId as the primary key
 * and row key. The twelve columns keep one order, ordinals 0 to 11, across Properties, the CREATE
 * TABLE text, bindValues (positions 1 to 12) and both readEntity methods. The two primitive long
 * fields, activityId and userId, are the only NOT NULL columns: they are always bound and read
 * without a null check.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.ActFileBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "tab_act_file".
*/
public class ActFileBeanDao extends AbstractDao<ActFileBean, Long> {

    /**
     * The same name is also written out literally in the create and drop SQL, so renaming it means
     * changing all three.
     */
    public static final String TABLENAME = "tab_act_file";

    /**
     * Properties of entity ActFileBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set makes entityId the row key.
         */
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
        /**
         * The primitive long type is what makes this column NOT NULL in createTable.
         */
        public final static Property ActivityId = new Property(1, long.class, "activityId", false, "ACTIVITY_ID");
        public final static Property UserId = new Property(2, long.class, "userId", false, "USER_ID");
        public final static Property FileName = new Property(3, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(4, String.class, "filePath", false, "FILE_PATH");
        public final static Property FileUrl = new Property(5, String.class, "fileUrl", false, "FILE_URL");
        /**
         * srcType, category and state are Byte fields stored in INTEGER columns.
         */
        public final static Property SrcType = new Property(6, Byte.class, "srcType", false, "SRC_TYPE");
        public final static Property Category = new Property(7, Byte.class, "category", false, "CATEGORY");
        public final static Property State = new Property(8, Byte.class, "state", false, "STATE");
        public final static Property NickName = new Property(9, String.class, "nickName", false, "NICK_NAME");
        public final static Property Tags = new Property(10, String.class, "tags", false, "TAGS");
        /**
         * Kept as INTEGER milliseconds since the epoch.
         */
        public final static Property CreatedTime = new Property(11, java.util.Date.class, "createdTime", false, "CREATED_TIME");
    };

    public ActFileBeanDao(DaoConfig config) {
        super(config);
    }
    
    public ActFileBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // One prefix guards both the table and its index, so calling this on an existing schema
        // with ifNotExists does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ENTITY_ID as INTEGER PRIMARY KEY is SQLite's rowid alias, so an insert with a null
        // entityId gets a new id.
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_file' (" + //
                "'ENTITY_ID' INTEGER PRIMARY KEY ," + // 0: entityId
                "'ACTIVITY_ID' INTEGER NOT NULL ," + // 1: activityId
                "'USER_ID' INTEGER NOT NULL ," + // 2: userId
                "'FILE_NAME' TEXT," + // 3: fileName
                "'FILE_PATH' TEXT," + // 4: filePath
                "'FILE_URL' TEXT," + // 5: fileUrl
                "'SRC_TYPE' INTEGER," + // 6: srcType
                "'CATEGORY' INTEGER," + // 7: category
                "'STATE' INTEGER," + // 8: state
                "'NICK_NAME' TEXT," + // 9: nickName
                "'TAGS' TEXT," + // 10: tags
                "'CREATED_TIME' INTEGER);"); // 11: createdTime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_file_ENTITY_ID ON tab_act_file" +
                " (ENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_file'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActFileBean entity) {
        // The statement is reused across inserts and updates, so old values are cleared; any field
        // skipped below becomes NULL.
        stmt.clearBindings();

        Long entityId = entity.getEntityId();
        if (entityId != null) {
            // Bind positions are 1-based, the ordinal plus one; entityId goes to position 1.
            stmt.bindLong(1, entityId);
        }
        // Bound unconditionally: a primitive long cannot be null, which satisfies the NOT NULL
        // columns; an unset value is stored as 0.
        stmt.bindLong(2, entity.getActivityId());
        stmt.bindLong(3, entity.getUserId());

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(5, filePath);
        }

        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(6, fileUrl);
        }

        Byte srcType = entity.getSrcType();
        if (srcType != null) {
            // A Byte is widened to a long for binding; for example, srcType 2 is stored as 2.
            stmt.bindLong(7, srcType);
        }

        Byte category = entity.getCategory();
        if (category != null) {
            stmt.bindLong(8, category);
        }

        Byte state = entity.getState();
        if (state != null) {
            stmt.bindLong(9, state);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(10, nickName);
        }

        String tags = entity.getTags();
        if (tags != null) {
            // Tags are stored as a single text value.
            stmt.bindString(11, tags);
        }

        java.util.Date createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            // The Date is stored as getTime() milliseconds.
            stmt.bindLong(12, createdTime.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at column offset + 0, so rows that start later in a wider cursor still
        // work.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActFileBean readEntity(Cursor cursor, int offset) {
        // The nullable columns are checked with isNull, because the cursor getters return
        // primitives; activityId and userId skip the check because their columns are NOT NULL.
        ActFileBean entity = new ActFileBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.getLong(offset + 1), // activityId
            cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // filePath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileUrl
            cursor.isNull(offset + 6) ? null : (byte) cursor.getShort(offset + 6), // srcType
            cursor.isNull(offset + 7) ? null : (byte) cursor.getShort(offset + 7), // category
            cursor.isNull(offset + 8) ? null : (byte) cursor.getShort(offset + 8), // state
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // nickName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // tags
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)) // createdTime
        );
        // The caller owns the new bean.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActFileBean entity, int offset) {
        // Overwrites every field of an existing bean, with the same order and null handling as the
        // constructor form above.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read directly: the NOT NULL column always holds a value.
        entity.setActivityId(cursor.getLong(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFilePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Read as a short and narrowed to a byte to match the Byte fields.
        entity.setSrcType(cursor.isNull(offset + 6) ? null : (byte) cursor.getShort(offset + 6));
        entity.setCategory(cursor.isNull(offset + 7) ? null : (byte) cursor.getShort(offset + 7));
        entity.setState(cursor.isNull(offset + 8) ? null : (byte) cursor.getShort(offset + 8));
        entity.setNickName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTags(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Milliseconds are turned back into a Date.
        entity.setCreatedTime(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActFileBean entity, long rowId) {
        // Copies the row id SQLite gave the insert into entityId; for a bean that already had one,
        // the rowid equals it.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActFileBean entity) {
        // Gives null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getEntityId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports that beans of this class can be changed by the DAO, as updateKeyAfterInsert does
        // when it writes entityId.
        return true;
    }
    
}
