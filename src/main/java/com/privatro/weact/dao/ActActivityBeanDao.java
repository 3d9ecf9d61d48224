/*
 * Maps ActActivityBean objects to and from rows of the SQLite table tab_act_activity, on top of
 * greenDAO's AbstractDao. The nested Properties class gives each field a column ordinal and a
 * column name, and createTable builds the schema in that same order. bindValues writes an entity
 * into a prepared insert or update statement, where the parameter index is the ordinal plus one.
 * The two readEntity methods read the same columns back from a cursor, starting at a
 * caller-supplied offset. The ordinals, the CREATE TABLE column order, the bind indexes and the
 * read positions must stay aligned, so adding or moving a column means editing all four together.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.ActActivityBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "tab_act_activity".
*/
public class ActActivityBeanDao extends AbstractDao<ActActivityBean, Long> {

    /**
     * Table name as a constant; createTable and dropTable repeat it as a literal, so a rename must
     * change all three places.
     */
    public static final String TABLENAME = "tab_act_activity";

    /**
     * Properties of entity ActActivityBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal. It equals the cursor position relative to
         * offset in readEntity and is one less than the bind index in bindValues; for example,
         * Title is ordinal 1, read at offset + 1 and bound at index 2. EntityId is the only
         * property flagged as the primary key.
         */
        public final static Property EntityId = new Property(0, Long.class, "entityId", true, "ENTITY_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        /**
         * Byte-typed properties are stored in INTEGER columns and read back through (byte)
         * cursor.getShort(...). Only values in -128..127 round-trip; for example, a stored 200
         * comes back as -56.
         */
        public final static Property Category = new Property(3, Byte.class, "category", false, "CATEGORY");
        public final static Property SubCategory = new Property(4, Byte.class, "subCategory", false, "SUB_CATEGORY");
        public final static Property Status = new Property(5, Byte.class, "status", false, "STATUS");
        public final static Property Desc = new Property(6, String.class, "desc", false, "DESC");
        /**
         * Creator is declared with primitive long, which makes it the one non-nullable column. The
         * schema marks it NOT NULL, bindValues binds it without a null check, and readEntity reads
         * it without isNull.
         */
        public final static Property Creator = new Property(7, long.class, "creator", false, "CREATOR");
        public final static Property CreatorName = new Property(8, String.class, "creatorName", false, "CREATOR_NAME");
        public final static Property Organizer = new Property(9, Long.class, "organizer", false, "ORGANIZER");
        public final static Property OrganizerName = new Property(10, String.class, "organizerName", false, "ORGANIZER_NAME");
        public final static Property Address = new Property(11, String.class, "address", false, "ADDRESS");
        public final static Property CityName = new Property(12, String.class, "cityName", false, "CITY_NAME");
        public final static Property DistrictName = new Property(13, String.class, "districtName", false, "DISTRICT_NAME");
        /**
         * Date properties are kept as INTEGER milliseconds from Date.getTime() and rebuilt with
         * new Date(long). A Date of 1000 ms past the epoch is stored as 1000.
         */
        public final static Property BeginTime = new Property(14, java.util.Date.class, "beginTime", false, "BEGIN_TIME");
        public final static Property EndTime = new Property(15, java.util.Date.class, "endTime", false, "END_TIME");
        public final static Property AcceptingBeginTime = new Property(16, java.util.Date.class, "acceptingBeginTime", false, "ACCEPTING_BEGIN_TIME");
        public final static Property AcceptingEndTime = new Property(17, java.util.Date.class, "acceptingEndTime", false, "ACCEPTING_END_TIME");
        public final static Property EnrollItems = new Property(18, String.class, "enrollItems", false, "ENROLL_ITEMS");
        public final static Property FeePay = new Property(19, String.class, "feePay", false, "FEE_PAY");
        public final static Property AttrContentFileName = new Property(20, String.class, "attrContentFileName", false, "ATTR_CONTENT_FILE_NAME");
        public final static Property ScheduleInfo = new Property(21, String.class, "scheduleInfo", false, "SCHEDULE_INFO");
        public final static Property MaxCandidatee = new Property(22, Integer.class, "maxCandidatee", false, "MAX_CANDIDATEE");
        public final static Property NumOfAccepted = new Property(23, Integer.class, "numOfAccepted", false, "NUM_OF_ACCEPTED");
        public final static Property ActIconFileName = new Property(24, String.class, "actIconFileName", false, "ACT_ICON_FILE_NAME");
        public final static Property SwitchesTag = new Property(25, Byte.class, "switchesTag", false, "SWITCHES_TAG");
        /**
         * Boolean properties are stored as INTEGER 1 or 0 and read back as true for any nonzero
         * value.
         */
        public final static Property NeedEnroll = new Property(26, Boolean.class, "needEnroll", false, "NEED_ENROLL");
        public final static Property ReminderOffsetType = new Property(27, Byte.class, "reminderOffsetType", false, "REMINDER_OFFSET_TYPE");
        public final static Property RecurrenceType = new Property(28, Byte.class, "recurrenceType", false, "RECURRENCE_TYPE");
        public final static Property Completed = new Property(29, Boolean.class, "completed", false, "COMPLETED");
        public final static Property CreationDate = new Property(30, java.util.Date.class, "creationDate", false, "CREATION_DATE");
        public final static Property Temp1 = new Property(31, String.class, "temp1", false, "TEMP1");
        public final static Property Temp2 = new Property(32, String.class, "temp2", false, "TEMP2");
        public final static Property CfgRefund = new Property(33, String.class, "cfgRefund", false, "CFG_REFUND");
        public final static Property AppVer = new Property(34, String.class, "appVer", false, "APP_VER");
        public final static Property TempUserIdList = new Property(35, String.class, "tempUserIdList", false, "TEMP_USER_ID_LIST");
        public final static Property MyLocationInfo = new Property(36, String.class, "myLocationInfo", false, "MY_LOCATION_INFO");
        /**
         * Latitude and Longitude are REAL columns, bound with bindDouble and read with getDouble.
         */
        public final static Property Latitude = new Property(37, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(38, Double.class, "longitude", false, "LONGITUDE");
        public final static Property FootprintOrActId = new Property(39, Long.class, "footprintOrActId", false, "FOOTPRINT_OR_ACT_ID");
        public final static Property LikesNum = new Property(40, Integer.class, "likesNum", false, "LIKES_NUM");
        public final static Property MsgsNum = new Property(41, Integer.class, "msgsNum", false, "MSGS_NUM");
        public final static Property ScannedNum = new Property(42, Integer.class, "scannedNum", false, "SCANNED_NUM");
        public final static Property SharedNum = new Property(43, Integer.class, "sharedNum", false, "SHARED_NUM");
        public final static Property LikesMsgsTag = new Property(44, Byte.class, "likesMsgsTag", false, "LIKES_MSGS_TAG");
        public final static Property TagsInfo = new Property(45, String.class, "tagsInfo", false, "TAGS_INFO");
    }

    /**
     * Session handed to every entity in attachEntity. It stays null when the DAO is built with the
     * one-argument constructor.
     */
    private DaoSession daoSession;


    /**
     * Builds a DAO without a session, so attachEntity will give entities a null session.
     */
    public ActActivityBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session, because attachEntity needs it after the superclass
     * has stored its copy.
     */
    public ActActivityBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is used for both the table and the index. Calling with ifNotExists true
        // therefore works on a database that already has both, while false fails if either exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in ordinal order 0..45. Each trailing comment names the property at
        // that position. After the table, an index on ENTITY_ID is created.
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_activity' (" + //
                "'ENTITY_ID' INTEGER PRIMARY KEY ," + // 0: entityId
                "'TITLE' TEXT," + // 1: title
                "'TYPE' TEXT," + // 2: type
                "'CATEGORY' INTEGER," + // 3: category
                "'SUB_CATEGORY' INTEGER," + // 4: subCategory
                "'STATUS' INTEGER," + // 5: status
                "'DESC' TEXT," + // 6: desc
                "'CREATOR' INTEGER NOT NULL ," + // 7: creator
                "'CREATOR_NAME' TEXT," + // 8: creatorName
                "'ORGANIZER' INTEGER," + // 9: organizer
                "'ORGANIZER_NAME' TEXT," + // 10: organizerName
                "'ADDRESS' TEXT," + // 11: address
                "'CITY_NAME' TEXT," + // 12: cityName
                "'DISTRICT_NAME' TEXT," + // 13: districtName
                "'BEGIN_TIME' INTEGER," + // 14: beginTime
                "'END_TIME' INTEGER," + // 15: endTime
                "'ACCEPTING_BEGIN_TIME' INTEGER," + // 16: acceptingBeginTime
                "'ACCEPTING_END_TIME' INTEGER," + // 17: acceptingEndTime
                "'ENROLL_ITEMS' TEXT," + // 18: enrollItems
                "'FEE_PAY' TEXT," + // 19: feePay
                "'ATTR_CONTENT_FILE_NAME' TEXT," + // 20: attrContentFileName
                "'SCHEDULE_INFO' TEXT," + // 21: scheduleInfo
                "'MAX_CANDIDATEE' INTEGER," + // 22: maxCandidatee
                "'NUM_OF_ACCEPTED' INTEGER," + // 23: numOfAccepted
                "'ACT_ICON_FILE_NAME' TEXT," + // 24: actIconFileName
                "'SWITCHES_TAG' INTEGER," + // 25: switchesTag
                "'NEED_ENROLL' INTEGER," + // 26: needEnroll
                "'REMINDER_OFFSET_TYPE' INTEGER," + // 27: reminderOffsetType
                "'RECURRENCE_TYPE' INTEGER," + // 28: recurrenceType
                "'COMPLETED' INTEGER," + // 29: completed
                "'CREATION_DATE' INTEGER," + // 30: creationDate
                "'TEMP1' TEXT," + // 31: temp1
                "'TEMP2' TEXT," + // 32: temp2
                "'CFG_REFUND' TEXT," + // 33: cfgRefund
                "'APP_VER' TEXT," + // 34: appVer
                "'TEMP_USER_ID_LIST' TEXT," + // 35: tempUserIdList
                "'MY_LOCATION_INFO' TEXT," + // 36: myLocationInfo
                "'LATITUDE' REAL," + // 37: latitude
                "'LONGITUDE' REAL," + // 38: longitude
                "'FOOTPRINT_OR_ACT_ID' INTEGER," + // 39: footprintOrActId
                "'LIKES_NUM' INTEGER," + // 40: likesNum
                "'MSGS_NUM' INTEGER," + // 41: msgsNum
                "'SCANNED_NUM' INTEGER," + // 42: scannedNum
                "'SHARED_NUM' INTEGER," + // 43: sharedNum
                "'LIKES_MSGS_TAG' INTEGER," + // 44: likesMsgsTag
                "'TAGS_INFO' TEXT);"); // 45: tagsInfo
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_activity_ENTITY_ID ON tab_act_activity" +
                " (ENTITY_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the call fails when the table is absent. SQLite drops the table's
        // indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_activity'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActActivityBean entity) {
        // Resets every parameter to NULL before binding. A field that is null on this entity is
        // simply skipped below, so without this reset a value bound for an earlier entity on the
        // same statement would be written into this row.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL. Because ENTITY_ID is INTEGER PRIMARY KEY, SQLite then
        // assigns a rowid on insert, which updateKeyAfterInsert copies back into the entity.
        Long entityId = entity.getEntityId();
        if (entityId != null) {
            stmt.bindLong(1, entityId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        Byte category = entity.getCategory();
        if (category != null) {
            // The Byte is widened to long for binding. Negative bytes keep their sign, so -3 is
            // stored as -3.
            stmt.bindLong(4, category);
        }
 
        Byte subCategory = entity.getSubCategory();
        if (subCategory != null) {
            stmt.bindLong(5, subCategory);
        }
 
        Byte status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(7, desc);
        }
        // Bound without a null check because creator is the primitive column that the schema
        // declares NOT NULL.
        stmt.bindLong(8, entity.getCreator());
 
        String creatorName = entity.getCreatorName();
        if (creatorName != null) {
            stmt.bindString(9, creatorName);
        }
 
        Long organizer = entity.getOrganizer();
        if (organizer != null) {
            stmt.bindLong(10, organizer);
        }
 
        String organizerName = entity.getOrganizerName();
        if (organizerName != null) {
            stmt.bindString(11, organizerName);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(12, address);
        }
 
        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(13, cityName);
        }
 
        String districtName = entity.getDistrictName();
        if (districtName != null) {
            stmt.bindString(14, districtName);
        }
 
        java.util.Date beginTime = entity.getBeginTime();
        if (beginTime != null) {
            // Stored as epoch milliseconds; readEntity reverses this with new Date(long).
            stmt.bindLong(15, beginTime.getTime());
        }
 
        java.util.Date endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindLong(16, endTime.getTime());
        }
 
        java.util.Date acceptingBeginTime = entity.getAcceptingBeginTime();
        if (acceptingBeginTime != null) {
            stmt.bindLong(17, acceptingBeginTime.getTime());
        }
 
        java.util.Date acceptingEndTime = entity.getAcceptingEndTime();
        if (acceptingEndTime != null) {
            stmt.bindLong(18, acceptingEndTime.getTime());
        }
 
        String enrollItems = entity.getEnrollItems();
        if (enrollItems != null) {
            stmt.bindString(19, enrollItems);
        }
 
        String feePay = entity.getFeePay();
        if (feePay != null) {
            stmt.bindString(20, feePay);
        }
 
        String attrContentFileName = entity.getAttrContentFileName();
        if (attrContentFileName != null) {
            stmt.bindString(21, attrContentFileName);
        }
 
        String scheduleInfo = entity.getScheduleInfo();
        if (scheduleInfo != null) {
            stmt.bindString(22, scheduleInfo);
        }
 
        Integer maxCandidatee = entity.getMaxCandidatee();
        if (maxCandidatee != null) {
            stmt.bindLong(23, maxCandidatee);
        }
 
        Integer numOfAccepted = entity.getNumOfAccepted();
        if (numOfAccepted != null) {
            stmt.bindLong(24, numOfAccepted);
        }
 
        String actIconFileName = entity.getActIconFileName();
        if (actIconFileName != null) {
            stmt.bindString(25, actIconFileName);
        }
 
        Byte switchesTag = entity.getSwitchesTag();
        if (switchesTag != null) {
            stmt.bindLong(26, switchesTag);
        }
 
        Boolean needEnroll = entity.getNeedEnroll();
        if (needEnroll != null) {
            // Booleans become 1L or 0L. A null Boolean leaves the column NULL, which is distinct
            // from false.
            stmt.bindLong(27, needEnroll ? 1L: 0L);
        }
 
        Byte reminderOffsetType = entity.getReminderOffsetType();
        if (reminderOffsetType != null) {
            stmt.bindLong(28, reminderOffsetType);
        }
 
        Byte recurrenceType = entity.getRecurrenceType();
        if (recurrenceType != null) {
            stmt.bindLong(29, recurrenceType);
        }
 
        Boolean completed = entity.getCompleted();
        if (completed != null) {
            stmt.bindLong(30, completed ? 1L: 0L);
        }
 
        java.util.Date creationDate = entity.getCreationDate();
        if (creationDate != null) {
            stmt.bindLong(31, creationDate.getTime());
        }
 
        String temp1 = entity.getTemp1();
        if (temp1 != null) {
            stmt.bindString(32, temp1);
        }
 
        String temp2 = entity.getTemp2();
        if (temp2 != null) {
            stmt.bindString(33, temp2);
        }
 
        String cfgRefund = entity.getCfgRefund();
        if (cfgRefund != null) {
            stmt.bindString(34, cfgRefund);
        }
 
        String appVer = entity.getAppVer();
        if (appVer != null) {
            stmt.bindString(35, appVer);
        }
 
        String tempUserIdList = entity.getTempUserIdList();
        if (tempUserIdList != null) {
            stmt.bindString(36, tempUserIdList);
        }
 
        String myLocationInfo = entity.getMyLocationInfo();
        if (myLocationInfo != null) {
            stmt.bindString(37, myLocationInfo);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // Coordinates are bound as doubles into REAL columns, with no rounding applied here.
            stmt.bindDouble(38, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(39, longitude);
        }
 
        Long footprintOrActId = entity.getFootprintOrActId();
        if (footprintOrActId != null) {
            stmt.bindLong(40, footprintOrActId);
        }
 
        Integer likesNum = entity.getLikesNum();
        if (likesNum != null) {
            stmt.bindLong(41, likesNum);
        }
 
        Integer msgsNum = entity.getMsgsNum();
        if (msgsNum != null) {
            stmt.bindLong(42, msgsNum);
        }
 
        Integer scannedNum = entity.getScannedNum();
        if (scannedNum != null) {
            stmt.bindLong(43, scannedNum);
        }
 
        Integer sharedNum = entity.getSharedNum();
        if (sharedNum != null) {
            stmt.bindLong(44, sharedNum);
        }
 
        Byte likesMsgsTag = entity.getLikesMsgsTag();
        if (likesMsgsTag != null) {
            stmt.bindLong(45, likesMsgsTag);
        }
 
        String tagsInfo = entity.getTagsInfo();
        if (tagsInfo != null) {
            // Index 46 is the last parameter and matches ordinal 45, TAGS_INFO, the final column
            // in createTable.
            stmt.bindString(46, tagsInfo);
        }
    }

    @Override
    protected void attachEntity(ActActivityBean entity) {
        // The superclass step runs first, then the entity receives this DAO's session. With the
        // one-argument constructor that session is null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, at offset + 0. It is returned as
        // null when that column is NULL rather than being turned into a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override    
    public ActActivityBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 46 consecutive cursor columns starting at offset. The arguments
        // are positional, so their order must match both the ActActivityBean constructor and the
        // ordinals. An offset other than 0 lets this table's columns begin later in a joined row;
        // with offset 5, title is read from column 6. Every nullable column is tested with isNull
        // first so that NULL becomes null instead of a zero or empty value.
        ActActivityBean entity = new ActActivityBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // entityId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : (byte) cursor.getShort(offset + 3), // category
            cursor.isNull(offset + 4) ? null : (byte) cursor.getShort(offset + 4), // subCategory
            cursor.isNull(offset + 5) ? null : (byte) cursor.getShort(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // desc
            cursor.getLong(offset + 7), // creator
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // creatorName
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // organizer
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // organizerName
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // address
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // cityName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // districtName
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // beginTime
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // endTime
            cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)), // acceptingBeginTime
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // acceptingEndTime
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // enrollItems
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // feePay
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // attrContentFileName
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // scheduleInfo
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // maxCandidatee
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // numOfAccepted
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // actIconFileName
            cursor.isNull(offset + 25) ? null : (byte) cursor.getShort(offset + 25), // switchesTag
            cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0, // needEnroll
            cursor.isNull(offset + 27) ? null : (byte) cursor.getShort(offset + 27), // reminderOffsetType
            cursor.isNull(offset + 28) ? null : (byte) cursor.getShort(offset + 28), // recurrenceType
            cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0, // completed
            cursor.isNull(offset + 30) ? null : new java.util.Date(cursor.getLong(offset + 30)), // creationDate
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // temp1
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // temp2
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // cfgRefund
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // appVer
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // tempUserIdList
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // myLocationInfo
            cursor.isNull(offset + 37) ? null : cursor.getDouble(offset + 37), // latitude
            cursor.isNull(offset + 38) ? null : cursor.getDouble(offset + 38), // longitude
            cursor.isNull(offset + 39) ? null : cursor.getLong(offset + 39), // footprintOrActId
            cursor.isNull(offset + 40) ? null : cursor.getInt(offset + 40), // likesNum
            cursor.isNull(offset + 41) ? null : cursor.getInt(offset + 41), // msgsNum
            cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42), // scannedNum
            cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43), // sharedNum
            cursor.isNull(offset + 44) ? null : (byte) cursor.getShort(offset + 44), // likesMsgsTag
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45) // tagsInfo
        );
        // The entity is returned without being attached; attaching to the session is a separate
        // step.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActActivityBean entity, int offset) {
        // Refills an existing entity from the cursor, overwriting every field. A NULL column sets
        // the field to null, so no earlier value survives the refresh.
        entity.setEntityId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCategory(cursor.isNull(offset + 3) ? null : (byte) cursor.getShort(offset + 3));
        entity.setSubCategory(cursor.isNull(offset + 4) ? null : (byte) cursor.getShort(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : (byte) cursor.getShort(offset + 5));
        entity.setDesc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        // Read without isNull, relying on the NOT NULL constraint to keep this column populated.
        entity.setCreator(cursor.getLong(offset + 7));
        entity.setCreatorName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOrganizer(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setOrganizerName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAddress(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCityName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDistrictName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBeginTime(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setEndTime(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setAcceptingBeginTime(cursor.isNull(offset + 16) ? null : new java.util.Date(cursor.getLong(offset + 16)));
        entity.setAcceptingEndTime(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setEnrollItems(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFeePay(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAttrContentFileName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setScheduleInfo(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setMaxCandidatee(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setNumOfAccepted(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setActIconFileName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setSwitchesTag(cursor.isNull(offset + 25) ? null : (byte) cursor.getShort(offset + 25));
        // Any nonzero value reads as true, so 1 and 2 both give true and 0 gives false. NULL gives
        // null.
        entity.setNeedEnroll(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0);
        entity.setReminderOffsetType(cursor.isNull(offset + 27) ? null : (byte) cursor.getShort(offset + 27));
        entity.setRecurrenceType(cursor.isNull(offset + 28) ? null : (byte) cursor.getShort(offset + 28));
        entity.setCompleted(cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0);
        entity.setCreationDate(cursor.isNull(offset + 30) ? null : new java.util.Date(cursor.getLong(offset + 30)));
        entity.setTemp1(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setTemp2(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setCfgRefund(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setAppVer(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setTempUserIdList(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setMyLocationInfo(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        // Doubles are read back exactly as stored in the REAL column, and NULL becomes null.
        entity.setLatitude(cursor.isNull(offset + 37) ? null : cursor.getDouble(offset + 37));
        entity.setLongitude(cursor.isNull(offset + 38) ? null : cursor.getDouble(offset + 38));
        entity.setFootprintOrActId(cursor.isNull(offset + 39) ? null : cursor.getLong(offset + 39));
        entity.setLikesNum(cursor.isNull(offset + 40) ? null : cursor.getInt(offset + 40));
        entity.setMsgsNum(cursor.isNull(offset + 41) ? null : cursor.getInt(offset + 41));
        entity.setScannedNum(cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42));
        entity.setSharedNum(cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43));
        entity.setLikesMsgsTag(cursor.isNull(offset + 44) ? null : (byte) cursor.getShort(offset + 44));
        // Last column, at offset + 45. The block therefore spans offset..offset+45, and any
        // columns after it in a joined row are left for other readers.
        entity.setTagsInfo(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActActivityBean entity, long rowId) {
        // Copies the rowid SQLite returned for the insert into the entity and returns it as the
        // key. For example, an entity inserted with a null id that SQLite gives rowid 17 ends up
        // with getEntityId() of 17. If the entity already had an id, that id is the rowid, so the
        // value is unchanged.
        entity.setEntityId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActActivityBean entity) {
        // A null entity yields a null key instead of a NullPointerException. An entity whose id
        // was never assigned also yields null.
        if(entity != null) {
            return entity.getEntityId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports that entity objects can be changed in place, which the setter-based readEntity
        // and updateKeyAfterInsert both do.
        return true;
    }
    
}
