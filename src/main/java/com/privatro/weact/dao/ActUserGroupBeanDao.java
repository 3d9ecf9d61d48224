/*
 * Maps ActUserGroupBean objects to tab_act_user_group through greenDAO's AbstractDao and also
 * serves the lookup of groups by owning user. USER_ID is the one NOT NULL column besides the key
 * and is bound and read without a null check, while the other columns are optional.
 * _queryActUserBean_Groups builds a shared query on first use and reuses it with the user id as
 * its parameter, and attachEntity gives each entity this DAO's session.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.ActUserGroupBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "tab_act_user_group".
*/
public class ActUserGroupBeanDao extends AbstractDao<ActUserGroupBean, Long> {

    public static final String TABLENAME = "tab_act_user_group";

    /**
     * Properties of entity ActUserGroupBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
        /**
         * Declared with the primitive long type, so unlike the other columns it can never hold
         * null in the entity.
         */
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property GroupName = new Property(2, String.class, "groupName", false, "GROUP_NAME");
        public final static Property FriendList = new Property(3, String.class, "friendList", false, "FRIEND_LIST");
        public final static Property Desc = new Property(4, String.class, "desc", false, "DESC");
        /**
         * CreatedTime and UpdateTime are both stored as INTEGER epoch milliseconds.
         */
        public final static Property CreatedTime = new Property(5, java.util.Date.class, "createdTime", false, "CREATED_TIME");
        public final static Property UpdateTime = new Property(6, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
    };

    /**
     * Null when the one-argument constructor is used; passed to every attached entity.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first call to _queryActUserBean_Groups and reused afterwards; creation
     * is guarded by synchronized(this).
     */
    private Query<ActUserGroupBean> actUserBean_GroupsQuery;

    public ActUserGroupBeanDao(DaoConfig config) {
        super(config);
    }
    
    public ActUserGroupBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_ID is NOT NULL, so inserting a row without it fails in SQLite; the other data
        // columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_user_group' (" + //
                "'ENTITY_ID' INTEGER PRIMARY KEY ," + // 0: entityId
                "'USER_ID' INTEGER NOT NULL ," + // 1: userId
                "'GROUP_NAME' TEXT," + // 2: groupName
                "'FRIEND_LIST' TEXT," + // 3: friendList
                "'DESC' TEXT," + // 4: desc
                "'CREATED_TIME' INTEGER," + // 5: createdTime
                "'UPDATE_TIME' INTEGER);"); // 6: updateTime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_user_group_ENTITY_ID ON tab_act_user_group" +
                " (ENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_user_group'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActUserGroupBean entity) {
        stmt.clearBindings();

        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(1, entityId);
        }
        // Bound unconditionally because getUserId returns a primitive; this keeps the NOT NULL
        // constraint satisfied for every insert from this DAO.
        stmt.bindLong(2, entity.getUserId());

        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(3, groupName);
        }

        String friendList = entity.getFriendList();
        if (friendList != null) {
            stmt.bindString(4, friendList);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(5, desc);
        }

        java.util.Date createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            stmt.bindLong(6, createdTime.getTime());
        }

        java.util.Date updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(7, updateTime.getTime());
        }
    }

    @Override
    protected void attachEntity(ActUserGroupBean entity) {
        super.attachEntity(entity);
        // Gives the entity the session so it can reach other DAOs for its relations.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActUserGroupBean readEntity(Cursor cursor, int offset) {
        // userId at offset+1 is read with getLong and no isNull check, matching the NOT NULL
        // column; all other nullable columns are checked first.
        ActUserGroupBean entity = new ActUserGroupBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // friendList
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // desc
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // createdTime
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // updateTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActUserGroupBean entity, int offset) {
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Same unchecked read of USER_ID as in the constructor version.
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setGroupName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFriendList(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDesc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreatedTime(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setUpdateTime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActUserGroupBean entity, long rowId) {
        // Stores the row id SQLite assigned into entityId after an insert.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActUserGroupBean entity) {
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
    
    /** Internal query to resolve the "groups" to-many relationship of ActUserBean. */
    public List<ActUserGroupBean> _queryActUserBean_Groups(long userId) {
        // Lock on this DAO so two threads calling at once build the shared query only once.
        synchronized (this) {
            if (actUserBean_GroupsQuery == null) {
                QueryBuilder<ActUserGroupBean> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0 in the WHERE clause; the actual user id
                // is filled in later by setParameter.
                queryBuilder.where(Properties.UserId.eq(null));
                actUserBean_GroupsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy bound to the calling thread, so setting the parameter
        // here does not change the query another thread is running.
        Query<ActUserGroupBean> query = actUserBean_GroupsQuery.forCurrentThread();
        query.setParameter(0, userId);
        // Runs the query and returns all groups whose USER_ID equals userId; for a user with none
        // it returns an empty list.
        return query.list();
    }

}
