/*
 * Persists ActOrderBean objects in the tab_act_order SQLite table through the greenDAO AbstractDao
 * hooks, with 26 column positions. bindValues writes the fields into statement parameters 1 to 26.
 * The readEntity methods read them back from cursor columns offset to offset + 25, in the order
 * fixed by the Properties ordinals and the CREATE TABLE list. The key is orderId, which SQLite
 * assigns as the row id on insert and updateKeyAfterInsert copies back; entityId is an ordinary
 * NOT NULL column. The DAO also keeps the DaoSession it was built with and hands it to each entity
 * in attachEntity.
 */
package com.privatro.weact.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privatro.weact.bean.ActOrderBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "tab_act_order".
*/
public class ActOrderBeanDao extends AbstractDao<ActOrderBean, Long> {

    /**
     * The statements below write the table name as literals rather than reading this constant, so
     * a rename must change each of them.
     */
    public static final String TABLENAME = "tab_act_order";

    /**
     * Properties of entity ActOrderBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * orderId at ordinal 0 is the primary key. Ordinals run from 0 to 25 and give each field's
         * column position, so its parameter index is ordinal + 1 and its cursor index is offset +
         * ordinal.
         */
        public final static Property OrderId = new Property(0, Long.class, "orderId", true, "ORDER_ID");
        public final static Property OrderNo = new Property(1, String.class, "orderNo", false, "ORDER_NO");
        public final static Property TradeNo = new Property(2, String.class, "tradeNo", false, "TRADE_NO");
        /**
         * The buyer and seller ids are boxed Longs, so either can be absent and is then stored as
         * NULL.
         */
        public final static Property BuyerAppId = new Property(3, Long.class, "buyerAppId", false, "BUYER_APP_ID");
        public final static Property SellerAppId = new Property(4, Long.class, "sellerAppId", false, "SELLER_APP_ID");
        public final static Property Subject = new Property(5, String.class, "subject", false, "SUBJECT");
        public final static Property Notes = new Property(6, String.class, "notes", false, "NOTES");
        public final static Property TicketCode = new Property(7, String.class, "ticketCode", false, "TICKET_CODE");
        /**
         * price, count, account, receiptAmount and buyerPayAmount are Integers in INTEGER columns.
         * They are written through bindLong and read with getInt, so any value that came from an
         * Integer round-trips exactly.
         */
        public final static Property Price = new Property(8, Integer.class, "price", false, "PRICE");
        public final static Property Count = new Property(9, Integer.class, "count", false, "COUNT");
        public final static Property Account = new Property(10, Integer.class, "account", false, "ACCOUNT");
        public final static Property ReceiptAmount = new Property(11, Integer.class, "receiptAmount", false, "RECEIPT_AMOUNT");
        public final static Property BuyerPayAmount = new Property(12, Integer.class, "buyerPayAmount", false, "BUYER_PAY_AMOUNT");
        /**
         * status, payStatus, entityType, payWay and subOrderNo at ordinal 20 are Bytes. They are
         * widened on write and narrowed back by a byte cast on read.
         */
        public final static Property Status = new Property(13, Byte.class, "status", false, "STATUS");
        public final static Property PayStatus = new Property(14, Byte.class, "payStatus", false, "PAY_STATUS");
        public final static Property EntityType = new Property(15, Byte.class, "entityType", false, "ENTITY_TYPE");
        public final static Property PayWay = new Property(16, Byte.class, "payWay", false, "PAY_WAY");
        /**
         * createdTime, updatedTime and payedTime are Dates kept as epoch milliseconds.
         */
        public final static Property CreatedTime = new Property(17, java.util.Date.class, "createdTime", false, "CREATED_TIME");
        public final static Property UpdatedTime = new Property(18, java.util.Date.class, "updatedTime", false, "UPDATED_TIME");
        public final static Property PayedTime = new Property(19, java.util.Date.class, "payedTime", false, "PAYED_TIME");
        public final static Property SubOrderNo = new Property(20, Byte.class, "subOrderNo", false, "SUB_ORDER_NO");
        public final static Property BuyerName = new Property(21, String.class, "buyerName", false, "BUYER_NAME");
        public final static Property BuyerPhone = new Property(22, String.class, "buyerPhone", false, "BUYER_PHONE");
        public final static Property EnrollItems = new Property(23, String.class, "enrollItems", false, "ENROLL_ITEMS");
        public final static Property CfgRefund = new Property(24, String.class, "cfgRefund", false, "CFG_REFUND");
        /**
         * entityId comes last, is the only primitive, and is the only column declared NOT NULL. It
         * is not the key; orderId is.
         */
        public final static Property EntityId = new Property(25, long.class, "entityId", false, "ENTITY_ID");
    };

    /**
     * This is null when the one-argument constructor was used, and attachEntity passes it on
     * unchanged.
     */
    private DaoSession daoSession;

    /**
     * This leaves daoSession null, so entities attached through this DAO receive a null session.
     */
    public ActOrderBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is kept so that attachEntity can give it to every entity it attaches.
     */
    public ActOrderBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, rerunning on an existing schema is a no-op for both the table and
        // the index. With false, it fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ORDER_ID is an INTEGER PRIMARY KEY and therefore SQLite's row id, filled in on insert
        // when bound as NULL. The list order must match the Properties ordinals because every bind
        // and read is by position.
        db.execSQL("CREATE TABLE " + constraint + "'tab_act_order' (" + //
                "'ORDER_ID' INTEGER PRIMARY KEY ," + // 0: orderId
                "'ORDER_NO' TEXT," + // 1: orderNo
                "'TRADE_NO' TEXT," + // 2: tradeNo
                "'BUYER_APP_ID' INTEGER," + // 3: buyerAppId
                "'SELLER_APP_ID' INTEGER," + // 4: sellerAppId
                "'SUBJECT' TEXT," + // 5: subject
                "'NOTES' TEXT," + // 6: notes
                "'TICKET_CODE' TEXT," + // 7: ticketCode
                "'PRICE' INTEGER," + // 8: price
                "'COUNT' INTEGER," + // 9: count
                "'ACCOUNT' INTEGER," + // 10: account
                "'RECEIPT_AMOUNT' INTEGER," + // 11: receiptAmount
                "'BUYER_PAY_AMOUNT' INTEGER," + // 12: buyerPayAmount
                "'STATUS' INTEGER," + // 13: status
                "'PAY_STATUS' INTEGER," + // 14: payStatus
                "'ENTITY_TYPE' INTEGER," + // 15: entityType
                "'PAY_WAY' INTEGER," + // 16: payWay
                "'CREATED_TIME' INTEGER," + // 17: createdTime
                "'UPDATED_TIME' INTEGER," + // 18: updatedTime
                "'PAYED_TIME' INTEGER," + // 19: payedTime
                "'SUB_ORDER_NO' INTEGER," + // 20: subOrderNo
                "'BUYER_NAME' TEXT," + // 21: buyerName
                "'BUYER_PHONE' TEXT," + // 22: buyerPhone
                "'ENROLL_ITEMS' TEXT," + // 23: enrollItems
                "'CFG_REFUND' TEXT," + // 24: cfgRefund
                "'ENTITY_ID' INTEGER NOT NULL);"); // 25: entityId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_tab_act_order_ORDER_ID ON tab_act_order" +
                " (ORDER_ID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a missing table is not an error. The index disappears along with the
        // table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'tab_act_order'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ActOrderBean entity) {
        // The statement may be reused, so old bindings are cleared first. Each parameter skipped
        // below for a null field is then bound as SQL NULL.
        stmt.clearBindings();

        Long orderId = entity.getOrderId();
        if (orderId != null) {
            // A null orderId leaves parameter 1 as NULL so that SQLite assigns the key; a set
            // value is written as the key.
            stmt.bindLong(1, orderId);
        }

        String orderNo = entity.getOrderNo();
        if (orderNo != null) {
            stmt.bindString(2, orderNo);
        }

        String tradeNo = entity.getTradeNo();
        if (tradeNo != null) {
            stmt.bindString(3, tradeNo);
        }

        Long buyerAppId = entity.getBuyerAppId();
        if (buyerAppId != null) {
            stmt.bindLong(4, buyerAppId);
        }

        Long sellerAppId = entity.getSellerAppId();
        if (sellerAppId != null) {
            stmt.bindLong(5, sellerAppId);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(6, subject);
        }

        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(7, notes);
        }

        String ticketCode = entity.getTicketCode();
        if (ticketCode != null) {
            stmt.bindString(8, ticketCode);
        }

        Integer price = entity.getPrice();
        if (price != null) {
            // The Integer widens to a long, so a price of 1999 is bound as 1999.
            stmt.bindLong(9, price);
        }

        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(10, count);
        }

        Integer account = entity.getAccount();
        if (account != null) {
            stmt.bindLong(11, account);
        }

        Integer receiptAmount = entity.getReceiptAmount();
        if (receiptAmount != null) {
            stmt.bindLong(12, receiptAmount);
        }

        Integer buyerPayAmount = entity.getBuyerPayAmount();
        if (buyerPayAmount != null) {
            stmt.bindLong(13, buyerPayAmount);
        }

        Byte status = entity.getStatus();
        if (status != null) {
            // Bytes widen with their sign, so a status of -1 is stored as -1, not as 255.
            stmt.bindLong(14, status);
        }

        Byte payStatus = entity.getPayStatus();
        if (payStatus != null) {
            stmt.bindLong(15, payStatus);
        }

        Byte entityType = entity.getEntityType();
        if (entityType != null) {
            stmt.bindLong(16, entityType);
        }

        Byte payWay = entity.getPayWay();
        if (payWay != null) {
            stmt.bindLong(17, payWay);
        }

        java.util.Date createdTime = entity.getCreatedTime();
        if (createdTime != null) {
            // getTime gives milliseconds; a Date 1500 ms after the epoch is bound as 1500.
            stmt.bindLong(18, createdTime.getTime());
        }

        java.util.Date updatedTime = entity.getUpdatedTime();
        if (updatedTime != null) {
            stmt.bindLong(19, updatedTime.getTime());
        }

        java.util.Date payedTime = entity.getPayedTime();
        if (payedTime != null) {
            stmt.bindLong(20, payedTime.getTime());
        }

        Byte subOrderNo = entity.getSubOrderNo();
        if (subOrderNo != null) {
            // subOrderNo is a Byte like status, so it only holds values from -128 to 127.
            stmt.bindLong(21, subOrderNo);
        }

        String buyerName = entity.getBuyerName();
        if (buyerName != null) {
            stmt.bindString(22, buyerName);
        }

        String buyerPhone = entity.getBuyerPhone();
        if (buyerPhone != null) {
            stmt.bindString(23, buyerPhone);
        }

        String enrollItems = entity.getEnrollItems();
        if (enrollItems != null) {
            stmt.bindString(24, enrollItems);
        }

        String cfgRefund = entity.getCfgRefund();
        if (cfgRefund != null) {
            stmt.bindString(25, cfgRefund);
        }
        // entityId is a primitive, so parameter 26 is always bound and never left NULL, which
        // keeps the NOT NULL column satisfied.
        stmt.bindLong(26, entity.getEntityId());
    }

    @Override
    protected void attachEntity(ActOrderBean entity) {
        // The base attach runs first, and then the entity receives this DAO's session. With the
        // one-argument constructor, that session is null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL ORDER_ID gives null. The offset allows reading from a row in which this table's
        // columns start after others.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ActOrderBean readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order 0 to 25. Each boxed field becomes null for
        // SQL NULL, while entityId at offset + 25 is read without a NULL check.
        ActOrderBean entity = new ActOrderBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // orderId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // orderNo
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // tradeNo
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // buyerAppId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // sellerAppId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // subject
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // notes
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // ticketCode
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // price
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // count
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // account
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // receiptAmount
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // buyerPayAmount
            cursor.isNull(offset + 13) ? null : (byte) cursor.getShort(offset + 13), // status
            cursor.isNull(offset + 14) ? null : (byte) cursor.getShort(offset + 14), // payStatus
            cursor.isNull(offset + 15) ? null : (byte) cursor.getShort(offset + 15), // entityType
            cursor.isNull(offset + 16) ? null : (byte) cursor.getShort(offset + 16), // payWay
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // createdTime
            cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)), // updatedTime
            cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)), // payedTime
            cursor.isNull(offset + 20) ? null : (byte) cursor.getShort(offset + 20), // subOrderNo
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // buyerName
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // buyerPhone
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // enrollItems
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // cfgRefund
            cursor.getLong(offset + 25) // entityId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ActOrderBean entity, int offset) {
        // Refills an existing entity in place, field by field in column order, with the same
        // conversions as the constructor form.
        entity.setOrderId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrderNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTradeNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBuyerAppId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSellerAppId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setSubject(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNotes(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTicketCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // getInt reads these INTEGER columns as 32-bit ints, matching the Integer type they were
        // written from.
        entity.setPrice(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCount(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setAccount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setReceiptAmount(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setBuyerPayAmount(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        // The byte cast keeps only the low 8 bits, so a stored 130 would read back as -126. Values
        // written from a Byte round-trip exactly.
        entity.setStatus(cursor.isNull(offset + 13) ? null : (byte) cursor.getShort(offset + 13));
        entity.setPayStatus(cursor.isNull(offset + 14) ? null : (byte) cursor.getShort(offset + 14));
        entity.setEntityType(cursor.isNull(offset + 15) ? null : (byte) cursor.getShort(offset + 15));
        entity.setPayWay(cursor.isNull(offset + 16) ? null : (byte) cursor.getShort(offset + 16));
        // Each millisecond count becomes a new Date, so no Date object is shared between reads.
        entity.setCreatedTime(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setUpdatedTime(cursor.isNull(offset + 18) ? null : new java.util.Date(cursor.getLong(offset + 18)));
        entity.setPayedTime(cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)));
        // Like status, subOrderNo is narrowed from a short to a byte.
        entity.setSubOrderNo(cursor.isNull(offset + 20) ? null : (byte) cursor.getShort(offset + 20));
        entity.setBuyerName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setBuyerPhone(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setEnrollItems(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCfgRefund(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // Read without a NULL check, matching the NOT NULL constraint on ENTITY_ID.
        entity.setEntityId(cursor.getLong(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ActOrderBean entity, long rowId) {
        // ORDER_ID aliases the row id, so rowId becomes the order's key. It goes into orderId, not
        // into entityId.
        entity.setOrderId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ActOrderBean entity) {
        // The key is orderId, not entityId; a null entity gives null instead of an exception.
        if(entity != null) {
            return entity.getOrderId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks entities as updateable in place, which updateKeyAfterInsert and the
        // three-argument readEntity both do.
        return true;
    }
    
}
