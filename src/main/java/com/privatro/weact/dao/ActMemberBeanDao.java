/*
 * Maps ActMemberBean objects to the SQLite table tab_act_member through greenDAO's AbstractDao,
 * keyed by the nullable Long entityId, with twenty columns ending in the required ACTIVITY_ID. As
 * in the other DAOs, bindValues, readEntity and readKey all depend on one fixed column order, so a
 * column that is added or moved must be changed in all of them together with Properties and
 * createTable. Unlike them, this DAO keeps the DaoSession it was built with and sets it on each
 * entity that passes through attachEntity. _queryActActivityBean_Members lists the members of one
 * activity through a query that is built lazily, cached and copied per thread.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.ActMemberBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "tab_act_member".
*/
public class ActMemberBeanDao extends AbstractDao<ActMemberBean, Long> {

    public static final String TABLENAME = "tab_act_member";

    /**
     * Properties of entity ActMemberBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only EntityId is the primary key. Unlike in the friend table, userId here is a nullable
         * Long, and USER_ID has no NOT NULL constraint.
         */
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
        public final static Property UserId = new Property(1, Long.class, "userId", false, "USER_ID");
        /**
         * The five Byte properties (type, fromSrc, status, badgeType and invited) live in INTEGER
         * columns. Reads go through getShort and a byte cast, so only values from -128 to 127 come
         * back unchanged.
         */
        public final static Property Type = new Property(2, Byte.class, "type", false, "TYPE");
        public final static Property FromSrc = new Property(3, Byte.class, "fromSrc", false, "FROM_SRC");
        public final static Property Status = new Property(4, Byte.class, "status", false, "STATUS");
        public final static Property BadgeType = new Property(5, Byte.class, "badgeType", false, "BADGE_TYPE");
        public final static Property Invited = new Property(6, Byte.class, "invited", false, "INVITED");
        public final static Property Count = new Property(7, Integer.class, "count", false, "COUNT");
        public final static Property Desc = new Property(8, String.class, "desc", false, "DESC");
        public final static Property IntroducedTo = new Property(9, String.class, "introducedTo", false, "INTRODUCED_TO");
        /**
         * The three Date properties are stored as epoch milliseconds in INTEGER columns.
         */
        public final static Property AcceptedTime = new Property(10, java.util.Date.class, "acceptedTime", false, "ACCEPTED_TIME");
        public final static Property ArrivedTime = new Property(11, java.util.Date.class, "arrivedTime", false, "ARRIVED_TIME");
        public final static Property SignedInTime = new Property(12, java.util.Date.class, "signedInTime", false, "SIGNED_IN_TIME");
        public final static Property SignedInInfo = new Property(13, String.class, "signedInInfo", false, "SIGNED_IN_INFO");
        public final static Property ArrivedCount = new Property(14, Integer.class, "arrivedCount", false, "ARRIVED_COUNT");
        public final static Property SignedInCount = new Property(15, Integer.class, "signedInCount", false, "SIGNED_IN_COUNT");
        public final static Property NickName = new Property(16, String.class, "nickName", false, "NICK_NAME");
        public final static Property EnrollItems = new Property(17, String.class, "enrollItems", false, "ENROLL_ITEMS");
        public final static Property PinYin = new Property(18, String.class, "pinYin", false, "PIN_YIN");
        /**
         * ACTIVITY_ID is the only column declared NOT NULL, and it is the value matched by
         * _queryActActivityBean_Members.
         */
        public final static Property ActivityId = new Property(19, long.class, "activityId", false, "ACTIVITY_ID");
    };

    /**
     * Set only by the two-argument constructor; with the single-argument one it stays null, and
     * attachEntity passes that null on to entities.
     */
    private DaoSession daoSession;

    /**
     * Built once by _queryActActivityBean_Members and reused, with creation guarded by
     * synchronized(this).
     */
    private Query<ActMemberBean> actActivityBean_MembersQuery;

    public ActMemberBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is passed to the base class and also kept here, so attachEntity can hand it to
     * each entity.
     */
    public ActMemberBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix is applied to both the table and the index, so ifNotExists lets a repeated
        // call pass for both.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match Properties ordinals 0 to 19. ACTIVITY_ID comes last, so
        // its binding position is 20 and its cursor index is offset + 19.
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_member' (" + //
                "'ENTITY_ID' INTEGER PRIMARY KEY ," + // 0: entityId
                "'USER_ID' INTEGER," + // 1: userId
                "'TYPE' INTEGER," + // 2: type
                "'FROM_SRC' INTEGER," + // 3: fromSrc
                "'STATUS' INTEGER," + // 4: status
                "'BADGE_TYPE' INTEGER," + // 5: badgeType
                "'INVITED' INTEGER," + // 6: invited
                "'COUNT' INTEGER," + // 7: count
                "'DESC' TEXT," + // 8: desc
                "'INTRODUCED_TO' TEXT," + // 9: introducedTo
                "'ACCEPTED_TIME' INTEGER," + // 10: acceptedTime
                "'ARRIVED_TIME' INTEGER," + // 11: arrivedTime
                "'SIGNED_IN_TIME' INTEGER," + // 12: signedInTime
                "'SIGNED_IN_INFO' TEXT," + // 13: signedInInfo
                "'ARRIVED_COUNT' INTEGER," + // 14: arrivedCount
                "'SIGNED_IN_COUNT' INTEGER," + // 15: signedInCount
                "'NICK_NAME' TEXT," + // 16: nickName
                "'ENROLL_ITEMS' TEXT," + // 17: enrollItems
                "'PIN_YIN' TEXT," + // 18: pinYin
                "'ACTIVITY_ID' INTEGER NOT NULL);"); // 19: activityId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_member_ENTITY_ID ON tab_act_member" +
                " (ENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws an SQLException when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_member'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActMemberBean entity) {
        // Clearing first makes every null field below end up as NULL instead of keeping the value
        // bound for the previous entity.
        stmt.clearBindings();

        Long entityId = entity.getEntityId();
        if (entityId != null) {
            // A null entityId leaves position 1 NULL, so SQLite assigns the INTEGER PRIMARY KEY on
            // insert.
            stmt.bindLong(1, entityId);
        }

        // userId is nullable here, so a member without a user id leaves USER_ID NULL.
        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(2, userId);
        }

        Byte type = entity.getType();
        if (type != null) {
            // The Byte widens to long, so a type of -1 is stored as -1.
            stmt.bindLong(3, type);
        }

        Byte fromSrc = entity.getFromSrc();
        if (fromSrc != null) {
            stmt.bindLong(4, fromSrc);
        }

        Byte status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }

        Byte badgeType = entity.getBadgeType();
        if (badgeType != null) {
            stmt.bindLong(6, badgeType);
        }

        Byte invited = entity.getInvited();
        if (invited != null) {
            stmt.bindLong(7, invited);
        }

        Integer count = entity.getCount();
        if (count != null) {
            // Integer counts widen to long for binding, so an Integer of 5 is stored as 5.
            stmt.bindLong(8, count);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(9, desc);
        }

        String introducedTo = entity.getIntroducedTo();
        if (introducedTo != null) {
            stmt.bindString(10, introducedTo);
        }

        java.util.Date acceptedTime = entity.getAcceptedTime();
        if (acceptedTime != null) {
            // getTime gives epoch milliseconds, so a Date of 2000 ms is stored as 2000 and read
            // back with new Date(2000).
            stmt.bindLong(11, acceptedTime.getTime());
        }

        java.util.Date arrivedTime = entity.getArrivedTime();
        if (arrivedTime != null) {
            stmt.bindLong(12, arrivedTime.getTime());
        }

        java.util.Date signedInTime = entity.getSignedInTime();
        if (signedInTime != null) {
            stmt.bindLong(13, signedInTime.getTime());
        }

        String signedInInfo = entity.getSignedInInfo();
        if (signedInInfo != null) {
            stmt.bindString(14, signedInInfo);
        }

        Integer arrivedCount = entity.getArrivedCount();
        if (arrivedCount != null) {
            // Binding positions stay at the ordinal plus one, so arrivedCount (ordinal 14) binds
            // at 15.
            stmt.bindLong(15, arrivedCount);
        }

        Integer signedInCount = entity.getSignedInCount();
        if (signedInCount != null) {
            stmt.bindLong(16, signedInCount);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(17, nickName);
        }

        String enrollItems = entity.getEnrollItems();
        if (enrollItems != null) {
            stmt.bindString(18, enrollItems);
        }

        String pinYin = entity.getPinYin();
        if (pinYin != null) {
            stmt.bindString(19, pinYin);
        }
        // activityId is primitive, so it needs no null check; it is bound last, at position 20,
        // for ordinal 19.
        stmt.bindLong(20, entity.getActivityId());
    }

    @Override
    protected void attachEntity(ActMemberBean entity) {
        // The base-class attach runs first, and the session is then set on the entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, which sits at the start of this entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActMemberBean readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 to offset+19 in declaration order, so with offset 2, activityId
        // comes from column 21. The byte fields are cast from getShort, so a stored 300 reads back
        // as 44. Only activityId is read without a null check.
        ActMemberBean entity = new ActMemberBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : (byte) cursor.getShort(offset + 2), // type
            cursor.isNull(offset + 3) ? null : (byte) cursor.getShort(offset + 3), // fromSrc
            cursor.isNull(offset + 4) ? null : (byte) cursor.getShort(offset + 4), // status
            cursor.isNull(offset + 5) ? null : (byte) cursor.getShort(offset + 5), // badgeType
            cursor.isNull(offset + 6) ? null : (byte) cursor.getShort(offset + 6), // invited
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // count
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // desc
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // introducedTo
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // acceptedTime
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // arrivedTime
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // signedInTime
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // signedInInfo
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // arrivedCount
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // signedInCount
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // nickName
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // enrollItems
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // pinYin
            cursor.getLong(offset + 19) // activityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActMemberBean entity, int offset) {
        // Overwrites every field of an existing instance, so a NULL column clears whatever value
        // was there before.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // As in the constructor form, the short read here is narrowed to byte, so out-of-range
        // values wrap.
        entity.setType(cursor.isNull(offset + 2) ? null : (byte) cursor.getShort(offset + 2));
        entity.setFromSrc(cursor.isNull(offset + 3) ? null : (byte) cursor.getShort(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : (byte) cursor.getShort(offset + 4));
        entity.setBadgeType(cursor.isNull(offset + 5) ? null : (byte) cursor.getShort(offset + 5));
        entity.setInvited(cursor.isNull(offset + 6) ? null : (byte) cursor.getShort(offset + 6));
        entity.setCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setDesc(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIntroducedTo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAcceptedTime(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setArrivedTime(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setSignedInTime(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setSignedInInfo(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setArrivedCount(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setSignedInCount(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setNickName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setEnrollItems(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPinYin(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // activityId is set from the column directly, matching its NOT NULL declaration.
        entity.setActivityId(cursor.getLong(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActMemberBean entity, long rowId) {
        // Writes SQLite's new row id into entityId so that later getKey calls and updates can find
        // the row.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActMemberBean entity) {
        // Returns null for a null entity and for an entity not yet inserted.
        if(entity != null) {
            return entity.getEntityId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the AbstractDao base that this entity is mutable, which matches the setter-based
        // readEntity overload above.
        return true;
    }
    
    /** Internal query to resolve the "members" to-many relationship of ActActivityBean. */
    public List<ActMemberBean> _queryActActivityBean_Members(long activityId) {
        // Locking only the lazy build means concurrent first calls still create one shared query;
        // execution happens outside the lock.
        synchronized (this) {
            if (actActivityBean_MembersQuery == null) {
                QueryBuilder<ActMemberBean> queryBuilder = queryBuilder();
                // eq(null) reserves parameter slot 0; the actual activity id is supplied on each
                // call below.
                queryBuilder.where(Properties.ActivityId.eq(null));
                actActivityBean_MembersQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a Query instance for this thread, so setting its parameter does
        // not disturb another thread's call.
        Query<ActMemberBean> query = actActivityBean_MembersQuery.forCurrentThread();
        // With activityId 7, this query returns the members whose ACTIVITY_ID is 7.
        query.setParameter(0, activityId);
        // Loads all matching rows into a list, which is empty when the activity has no members.
        return query.list();
    }

}
