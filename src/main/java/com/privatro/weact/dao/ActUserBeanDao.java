/*
 * Maps ActUserBean objects to rows of the tab_act_user table through greenDAO's AbstractDao, which
 * calls the overrides here to move values between entity fields and SQLite. The Properties
 * ordinals, the column order in createTable, the 1-based bind indexes in bindValues and the cursor
 * offsets in both readEntity methods all follow one order, so a column changed in one place must
 * change in all four. When this DAO is built with a DaoSession, attachEntity hands that session to
 * each entity it loads or saves. On insert, an entity with no key gets the SQLite row id written
 * back by updateKeyAfterInsert.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.ActUserBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "tab_act_user".
*/
public class ActUserBeanDao extends AbstractDao<ActUserBean, Long> {

    /**
     * Table name as a constant for callers; createTable, dropTable and the index statement spell
     * the same name out literally, so a rename has to touch all of them.
     */
    public static final String TABLENAME = "tab_act_user";

    /**
     * Properties of entity ActUserBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, entity field name, primary-key flag and
         * column name; only this one is flagged as the key, and its ordinal 0 matches cursor
         * offset+0 and bind index 1.
         */
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
        public final static Property NickName = new Property(1, String.class, "nickName", false, "NICK_NAME");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property MyLogo = new Property(3, String.class, "myLogo", false, "MY_LOGO");
        public final static Property HeadPicVer = new Property(4, Integer.class, "headPicVer", false, "HEAD_PIC_VER");
        public final static Property PassWd = new Property(5, String.class, "passWd", false, "PASS_WD");
        public final static Property SignInfo = new Property(6, String.class, "signInfo", false, "SIGN_INFO");
        public final static Property Address = new Property(7, String.class, "address", false, "ADDRESS");
        public final static Property UserLocation = new Property(8, String.class, "userLocation", false, "USER_LOCATION");
        public final static Property LocationAddress = new Property(9, String.class, "locationAddress", false, "LOCATION_ADDRESS");
        public final static Property UserMobilePhone = new Property(10, String.class, "userMobilePhone", false, "USER_MOBILE_PHONE");
        public final static Property Desc = new Property(11, String.class, "desc", false, "DESC");
        public final static Property RegisterCategory = new Property(12, String.class, "registerCategory", false, "REGISTER_CATEGORY");
        /**
         * Held as Byte in the entity but stored in an INTEGER column, widened on write and
         * narrowed back from a short on read.
         */
        public final static Property Gender = new Property(13, Byte.class, "gender", false, "GENDER");
        public final static Property PrivacyVal = new Property(14, Integer.class, "privacyVal", false, "PRIVACY_VAL");
        /**
         * Stored as an INTEGER holding epoch milliseconds from Date.getTime(), not as SQL date
         * text.
         */
        public final static Property CreateDate = new Property(15, java.util.Date.class, "createDate", false, "CREATE_DATE");
        public final static Property ActsDeleted = new Property(16, String.class, "actsDeleted", false, "ACTS_DELETED");
        public final static Property FtsDeleted = new Property(17, String.class, "ftsDeleted", false, "FTS_DELETED");
        public final static Property VersionDeleted = new Property(18, Integer.class, "versionDeleted", false, "VERSION_DELETED");
        public final static Property MyChannels = new Property(19, String.class, "myChannels", false, "MY_CHANNELS");
    };

    /**
     * Stays null when the one-argument constructor is used, in which case attachEntity passes null
     * on to each entity.
     */
    private DaoSession daoSession;

    public ActUserBeanDao(DaoConfig config) {
        super(config);
    }
    
    public ActUserBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the CREATE TABLE and CREATE INDEX statements, so with
        // ifNotExists false a second call fails on the table that already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ENTITY_ID is declared INTEGER PRIMARY KEY, which in SQLite makes it the row id, so
        // inserting it as NULL lets SQLite pick the value.
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_user' (" + //
                "'ENTITY_ID' INTEGER PRIMARY KEY ," + // 0: entityId
                "'NICK_NAME' TEXT," + // 1: nickName
                "'NAME' TEXT," + // 2: name
                "'MY_LOGO' TEXT," + // 3: myLogo
                "'HEAD_PIC_VER' INTEGER," + // 4: headPicVer
                "'PASS_WD' TEXT," + // 5: passWd
                "'SIGN_INFO' TEXT," + // 6: signInfo
                "'ADDRESS' TEXT," + // 7: address
                "'USER_LOCATION' TEXT," + // 8: userLocation
                "'LOCATION_ADDRESS' TEXT," + // 9: locationAddress
                "'USER_MOBILE_PHONE' TEXT," + // 10: userMobilePhone
                "'DESC' TEXT," + // 11: desc
                "'REGISTER_CATEGORY' TEXT," + // 12: registerCategory
                "'GENDER' INTEGER," + // 13: gender
                "'PRIVACY_VAL' INTEGER," + // 14: privacyVal
                "'CREATE_DATE' INTEGER," + // 15: createDate
                "'ACTS_DELETED' TEXT," + // 16: actsDeleted
                "'FTS_DELETED' TEXT," + // 17: ftsDeleted
                "'VERSION_DELETED' INTEGER," + // 18: versionDeleted
                "'MY_CHANNELS' TEXT);"); // 19: myChannels
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_user_ENTITY_ID ON tab_act_user" +
                " (ENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an error from execSQL; SQLite
        // removes the table's index along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_user'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActUserBean entity) {
        // The compiled statement is reused across entities, and null fields below are skipped
        // rather than bound, so clearing first is what makes a skipped field go in as NULL instead
        // of keeping the previous entity's value.
        stmt.clearBindings();

        // A null key is left unbound, so the row is inserted with NULL in ENTITY_ID and SQLite
        // assigns the row id, which updateKeyAfterInsert then copies into the entity.
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(1, entityId);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(2, nickName);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String myLogo = entity.getMyLogo();
        if (myLogo != null) {
            stmt.bindString(4, myLogo);
        }

        Integer headPicVer = entity.getHeadPicVer();
        if (headPicVer != null) {
            stmt.bindLong(5, headPicVer);
        }

        String passWd = entity.getPassWd();
        if (passWd != null) {
            stmt.bindString(6, passWd);
        }

        String signInfo = entity.getSignInfo();
        if (signInfo != null) {
            stmt.bindString(7, signInfo);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(8, address);
        }

        String userLocation = entity.getUserLocation();
        if (userLocation != null) {
            stmt.bindString(9, userLocation);
        }

        String locationAddress = entity.getLocationAddress();
        if (locationAddress != null) {
            stmt.bindString(10, locationAddress);
        }

        String userMobilePhone = entity.getUserMobilePhone();
        if (userMobilePhone != null) {
            stmt.bindString(11, userMobilePhone);
        }

        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(12, desc);
        }

        String registerCategory = entity.getRegisterCategory();
        if (registerCategory != null) {
            stmt.bindString(13, registerCategory);
        }

        Byte gender = entity.getGender();
        if (gender != null) {
            // The Byte unboxes and widens to long, so a gender of -1 is stored as the integer -1.
            stmt.bindLong(14, gender);
        }

        Integer privacyVal = entity.getPrivacyVal();
        if (privacyVal != null) {
            stmt.bindLong(15, privacyVal);
        }

        java.util.Date createDate = entity.getCreateDate();
        if (createDate != null) {
            // Converted to milliseconds since the epoch; readEntity turns the same number back
            // into a Date.
            stmt.bindLong(16, createDate.getTime());
        }

        String actsDeleted = entity.getActsDeleted();
        if (actsDeleted != null) {
            stmt.bindString(17, actsDeleted);
        }

        String ftsDeleted = entity.getFtsDeleted();
        if (ftsDeleted != null) {
            stmt.bindString(18, ftsDeleted);
        }

        Integer versionDeleted = entity.getVersionDeleted();
        if (versionDeleted != null) {
            stmt.bindLong(19, versionDeleted);
        }

        String myChannels = entity.getMyChannels();
        if (myChannels != null) {
            stmt.bindString(20, myChannels);
        }
    }

    @Override
    protected void attachEntity(ActUserBean entity) {
        super.attachEntity(entity);
        // Called by AbstractDao whenever an entity becomes tied to this DAO, so the entity can
        // later resolve relations through the session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset and gives null for a NULL value rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActUserBean readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor, 0 for a plain query or later
        // when the row comes from a wider result; with offset 5, nickName is read from column 6.
        // Each nullable column is checked with isNull first so NULL becomes a null field.
        ActUserBean entity = new ActUserBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nickName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // myLogo
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // headPicVer
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // passWd
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // signInfo
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // address
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userLocation
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // locationAddress
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // userMobilePhone
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // desc
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // registerCategory
            cursor.isNull(offset + 13) ? null : (byte) cursor.getShort(offset + 13), // gender
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // privacyVal
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // createDate
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // actsDeleted
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // ftsDeleted
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // versionDeleted
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // myChannels
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActUserBean entity, int offset) {
        // Overwrites every field of an existing entity from the cursor row instead of building a
        // new object, using the same offsets as the constructor version above.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNickName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMyLogo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHeadPicVer(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPassWd(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSignInfo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAddress(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserLocation(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocationAddress(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUserMobilePhone(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDesc(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRegisterCategory(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // The stored integer is read as a short and cast to byte, keeping its low eight bits; a
        // value written by bindValues came from a Byte and fits, but 200 would come back as -56.
        entity.setGender(cursor.isNull(offset + 13) ? null : (byte) cursor.getShort(offset + 13));
        entity.setPrivacyVal(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        // Rebuilds the Date from the stored millisecond count, or sets null when the column is
        // NULL.
        entity.setCreateDate(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setActsDeleted(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setFtsDeleted(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setVersionDeleted(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setMyChannels(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActUserBean entity, long rowId) {
        // rowId is the id SQLite reported for the insert; writing it into the entity keeps the
        // object in step with its row.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActUserBean entity) {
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
        // Returning true lets AbstractDao write changes to existing rows and refresh loaded
        // entities for this table.
        return true;
    }
    
}
