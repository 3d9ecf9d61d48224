/*
 * Maps ActFriendBean objects to rows of the SQLite table tab_act_friend through greenDAO's
 * AbstractDao, keyed by the nullable Long entityId. createTable and dropTable manage the schema.
 * On writes the base class calls bindValues to fill a prepared statement, and on reads it calls
 * readEntity and readKey to rebuild objects from a cursor; all of them rely on the same fixed
 * column order that Properties and the CREATE TABLE statement declare. After an insert,
 * updateKeyAfterInsert copies the SQLite row id back into the entity. _queryActUserBean_Friends
 * lists the rows whose USER_ID matches a given user, caching one compiled query and handing each
 * thread its own copy of it.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.ActFriendBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "tab_act_friend".
*/
public class ActFriendBeanDao extends AbstractDao<ActFriendBean, Long> {

    public static final String TABLENAME = "tab_act_friend";

    /**
     * Properties of entity ActFriendBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which is the cursor offset used by readEntity
         * and one less than the binding index used in bindValues. The fourth argument marks the
         * primary key, and only EntityId has it set to true.
         */
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
        /**
         * userId is a primitive long, matching the NOT NULL USER_ID column, so it is bound and
         * read with no null check.
         */
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property FriendId = new Property(2, Long.class, "friendId", false, "FRIEND_ID");
        public final static Property NickName = new Property(3, String.class, "nickName", false, "NICK_NAME");
        public final static Property RemarkName = new Property(4, String.class, "remarkName", false, "REMARK_NAME");
        public final static Property Desc = new Property(5, String.class, "desc", false, "DESC");
        /**
         * status is held as a Byte but stored in an INTEGER column; see readEntity for what
         * happens to stored values outside the byte range.
         */
        public final static Property Status = new Property(6, Byte.class, "status", false, "STATUS");
        public final static Property FriendHeadPicVer = new Property(7, Integer.class, "friendHeadPicVer", false, "FRIEND_HEAD_PIC_VER");
        /**
         * Booleans have no SQLite type of their own and are stored as INTEGER 1 or 0.
         */
        public final static Property IsFriendHeadPicChanged = new Property(8, Boolean.class, "isFriendHeadPicChanged", false, "IS_FRIEND_HEAD_PIC_CHANGED");
        public final static Property IsBadged = new Property(9, Boolean.class, "isBadged", false, "IS_BADGED");
        /**
         * Dates are stored as INTEGER milliseconds since the epoch.
         */
        public final static Property InvitationDate = new Property(10, java.util.Date.class, "invitationDate", false, "INVITATION_DATE");
        public final static Property AcceptedDate = new Property(11, java.util.Date.class, "acceptedDate", false, "ACCEPTED_DATE");
    };

    /**
     * Built lazily by _queryActUserBean_Friends on its first call and reused afterward; the
     * synchronized block there guards its creation.
     */
    private Query<ActFriendBean> actUserBean_FriendsQuery;

    public ActFriendBeanDao(DaoConfig config) {
        super(config);
    }
    
    public ActFriendBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on the index statement as well, so with ifNotExists set a repeated
        // call leaves both the table and its index in place without error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are wrapped in single quotes, which SQLite accepts as identifiers here, so
        // a keyword such as DESC can serve as a column name.
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_friend' (" + //
                "'ENTITY_ID' INTEGER PRIMARY KEY ," + // 0: entityId
                "'USER_ID' INTEGER NOT NULL ," + // 1: userId
                "'FRIEND_ID' INTEGER," + // 2: friendId
                "'NICK_NAME' TEXT," + // 3: nickName
                "'REMARK_NAME' TEXT," + // 4: remarkName
                "'DESC' TEXT," + // 5: desc
                "'STATUS' INTEGER," + // 6: status
                "'FRIEND_HEAD_PIC_VER' INTEGER," + // 7: friendHeadPicVer
                "'IS_FRIEND_HEAD_PIC_CHANGED' INTEGER," + // 8: isFriendHeadPicChanged
                "'IS_BADGED' INTEGER," + // 9: isBadged
                "'INVITATION_DATE' INTEGER," + // 10: invitationDate
                "'ACCEPTED_DATE' INTEGER);"); // 11: acceptedDate
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_friend_ENTITY_ID ON tab_act_friend" +
                " (ENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_friend'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActFriendBean entity) {
        // The statement is reused across entities, and a null field below is simply left unbound.
        // Without this clear, that position would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();

        Long entityId = entity.getEntityId();
        if (entityId != null) {
            // Leaving position 1 NULL for an unsaved entity lets SQLite assign the INTEGER PRIMARY
            // KEY on insert.
            stmt.bindLong(1, entityId);
        }
        // Binding positions are the column ordinal plus one, so USER_ID (ordinal 1) binds at 2.
        stmt.bindLong(2, entity.getUserId());

        Long friendId = entity.getFriendId();
        if (friendId != null) {
            stmt.bindLong(3, friendId);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(4, nickName);
        }

        String remarkName = entity.getRemarkName();
        if (remarkName != null) {
            stmt.bindString(5, remarkName);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(6, desc);
        }

        Byte status = entity.getStatus();
        if (status != null) {
            // The Byte widens to long, so a status of -3 is stored as -3.
            stmt.bindLong(7, status);
        }

        Integer friendHeadPicVer = entity.getFriendHeadPicVer();
        if (friendHeadPicVer != null) {
            stmt.bindLong(8, friendHeadPicVer);
        }

        Boolean isFriendHeadPicChanged = entity.getIsFriendHeadPicChanged();
        if (isFriendHeadPicChanged != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(9, isFriendHeadPicChanged ? 1L: 0L);
        }

        Boolean isBadged = entity.getIsBadged();
        if (isBadged != null) {
            stmt.bindLong(10, isBadged ? 1L: 0L);
        }

        java.util.Date invitationDate = entity.getInvitationDate();
        if (invitationDate != null) {
            // getTime gives epoch milliseconds, so a Date of 1500 ms is stored as 1500, and
            // readEntity rebuilds it with new Date(1500).
            stmt.bindLong(11, invitationDate.getTime());
        }

        java.util.Date acceptedDate = entity.getAcceptedDate();
        if (acceptedDate != null) {
            stmt.bindLong(12, acceptedDate.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActFriendBean readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 through offset+11 in declaration order, so with offset 3,
        // entityId comes from column 3 and acceptedDate from column 14. status is read as a short
        // and then cast to byte, so a stored 200 comes back as -56. Booleans read as true for any
        // nonzero value, so a stored 2 gives true.
        ActFriendBean entity = new ActFriendBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // friendId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nickName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // remarkName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // desc
            cursor.isNull(offset + 6) ? null : (byte) cursor.getShort(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // friendHeadPicVer
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isFriendHeadPicChanged
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isBadged
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // invitationDate
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)) // acceptedDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActFriendBean entity, int offset) {
        // Uses the same mapping as the constructor form above but overwrites an existing instance.
        // Every field is set, so a NULL column clears whatever value the entity held before.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setFriendId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setNickName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemarkName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDesc(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : (byte) cursor.getShort(offset + 6));
        entity.setFriendHeadPicVer(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIsFriendHeadPicChanged(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIsBadged(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setInvitationDate(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setAcceptedDate(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActFriendBean entity, long rowId) {
        // rowId is the id SQLite returned for the insert; writing it into entityId lets later
        // getKey calls and updates find this row.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActFriendBean entity) {
        // Returns null both for a null entity and for one not yet inserted, whose entityId is
        // still null.
        if(entity != null) {
            return entity.getEntityId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Tells the AbstractDao base that entities of this type are mutable, which pairs with the
        // setter-based readEntity overload that changes an existing instance in place.
        return true;
    }
    
    /** Internal query to resolve the "friends" to-many relationship of ActUserBean. */
    public List<ActFriendBean> _queryActUserBean_Friends(long userId) {
        // The lock covers only the lazy build, so concurrent first calls still create the query
        // once; running the query happens outside the lock.
        synchronized (this) {
            if (actUserBean_FriendsQuery == null) {
                QueryBuilder<ActFriendBean> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real user id is filled in on each
                // call by setParameter below.
                queryBuilder.where(Properties.UserId.eq(null));
                actUserBean_FriendsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a Query instance for the calling thread, so the parameter set
        // next does not clash with another thread using the cached query.
        Query<ActFriendBean> query = actUserBean_FriendsQuery.forCurrentThread();
        query.setParameter(0, userId);
        // Loads every matching row into a list, so a user with no friend rows gets an empty list.
        return query.list();
    }

}
