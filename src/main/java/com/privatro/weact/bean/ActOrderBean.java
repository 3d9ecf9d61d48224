/*
 * Holds one order record as a greenDAO entity, with its amounts, status codes, payment details,
 * buyer fields and timestamps. Its primitive entityId is the foreign key of a to-one link to
 * ActActivityBean, which is loaded lazily through the DaoSession and cached against the key it was
 * loaded for. A session must be attached with __setDaoSession before the relation getter or
 * delete, update and refresh are used; until then those calls throw DaoException. A static helper
 * turns a status code into a display label, and small predicates read payWay and status.
 */
package com.privatro.weact.bean;

import com.privatro.weact.dao.ActActivityBeanDao;
import com.privatro.weact.dao.ActOrderBeanDao;
import com.privatro.weact.dao.DaoSession;

import de.greenrobot.dao.DaoException;

import java.util.Date;

/**
 * 活动订单(门票)
 */
public class ActOrderBean {

    private Long orderId;
    private String orderNo;
    private String tradeNo;
    private Long buyerAppId;
    private Long sellerAppId;
    private String subject;
    private String notes;
    private String ticketCode;
    private Integer price;
    private Integer count;
    private Integer account;
    private Integer receiptAmount;
    private Integer buyerPayAmount;
    /**
     * Code mapped to a label by outputStatusInfo and tested for 0 by beAbleToPay and
     * beAbleCancelPay; those two unbox it, so it must be set before they are called.
     */
    private Byte status;
    private Byte payStatus;
    private Byte entityType;
    /**
     * Read only by isAliPaied (0) and isWeixinPaied (1); null or any other value makes both return
     * false.
     */
    private Byte payWay;
    private Date createdTime;
    private Date updatedTime;
    private Date payedTime;
    private Byte subOrderNo;
    private String buyerName;
    private String buyerPhone;
    private String enrollItems;
    private String cfgRefund;
    /**
     * Foreign key of the to-one actActivityBean relation; it is primitive, so it can never hold
     * null, which is why setActActivityBean rejects a null target.
     */
    private long entityId;

    /**
     * Cached related entity, valid only while actActivityBean__resolvedKey equals entityId;
     * neither constructor sets it.
     */
    private ActActivityBean actActivityBean;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient ActOrderBeanDao myDao;

    /**
     * Leaves the session null, so the relation getter and the persistence methods throw until
     * __setDaoSession is called.
     */
    public ActOrderBean() {
    }

    public ActOrderBean(Long orderId) {
        this.orderId = orderId;
    }

    /**
     * Sets column values only; no session is attached and the relation stays unresolved until the
     * first getActActivityBean call loads it.
     */
    public ActOrderBean(Long orderId, String orderNo, String tradeNo, Long buyerAppId, Long sellerAppId, String subject, String notes, String ticketCode, Integer price, Integer count, Integer account, Integer receiptAmount, Integer buyerPayAmount, Byte status, Byte payStatus, Byte entityType, Byte payWay, Date createdTime, Date updatedTime, Date payedTime, Byte subOrderNo, String buyerName, String buyerPhone, String enrollItems, String cfgRefund, long entityId) {
        this.orderId = orderId;
        this.orderNo = orderNo;
        this.tradeNo = tradeNo;
        this.buyerAppId = buyerAppId;
        this.sellerAppId = sellerAppId;
        this.subject = subject;
        this.notes = notes;
        this.ticketCode = ticketCode;
        this.price = price;
        this.count = count;
        this.account = account;
        this.receiptAmount = receiptAmount;
        this.buyerPayAmount = buyerPayAmount;
        this.status = status;
        this.payStatus = payStatus;
        this.entityType = entityType;
        this.payWay = payWay;
        this.createdTime = createdTime;
        this.updatedTime = updatedTime;
        this.payedTime = payedTime;
        this.subOrderNo = subOrderNo;
        this.buyerName = buyerName;
        this.buyerPhone = buyerPhone;
        this.enrollItems = enrollItems;
        this.cfgRefund = cfgRefund;
        this.entityId = entityId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao is derived from the same session, so passing null detaches both, and delete,
        // update and refresh then throw.
        myDao = daoSession != null ? daoSession.getActOrderBeanDao() : null;
    }

    public Long getOrderId() {
        return this.orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return this.orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTradeNo() {
        return this.tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public Long getBuyerAppId() {
        return this.buyerAppId;
    }

    public void setBuyerAppId(Long buyerAppId) {
        this.buyerAppId = buyerAppId;
    }

    public Long getSellerAppId() {
        return this.sellerAppId;
    }

    public void setSellerAppId(Long sellerAppId) {
        this.sellerAppId = sellerAppId;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getTicketCode() {
        return this.ticketCode;
    }

    public void setTicketCode(String ticketCode) {
        this.ticketCode = ticketCode;
    }

    public Integer getPrice() {
        return this.price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public Integer getCount() {
        return this.count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getAccount() {
        return this.account;
    }

    public void setAccount(Integer account) {
        this.account = account;
    }

    public Integer getReceiptAmount() {
        return this.receiptAmount;
    }

    public void setReceiptAmount(Integer receiptAmount) {
        this.receiptAmount = receiptAmount;
    }

    public Integer getBuyerPayAmount() {
        return this.buyerPayAmount;
    }

    public void setBuyerPayAmount(Integer buyerPayAmount) {
        this.buyerPayAmount = buyerPayAmount;
    }

    public Byte getStatus() {
        return this.status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Byte getPayStatus() {
        return this.payStatus;
    }

    public void setPayStatus(Byte payStatus) {
        this.payStatus = payStatus;
    }

    public Byte getEntityType() {
        return this.entityType;
    }

    public void setEntityType(Byte entityType) {
        this.entityType = entityType;
    }

    public Byte getPayWay() {
        return this.payWay;
    }

    public void setPayWay(Byte payWay) {
        this.payWay = payWay;
    }

    public Date getCreatedTime() {
        return this.createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public Date getUpdatedTime() {
        return this.updatedTime;
    }

    public void setUpdatedTime(Date updatedTime) {
        this.updatedTime = updatedTime;
    }

    public Date getPayedTime() {
        return this.payedTime;
    }

    public void setPayedTime(Date payedTime) {
        this.payedTime = payedTime;
    }

    public Byte getSubOrderNo() {
        return this.subOrderNo;
    }

    public void setSubOrderNo(Byte subOrderNo) {
        this.subOrderNo = subOrderNo;
    }

    public String getBuyerName() {
        return this.buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerPhone() {
        return this.buyerPhone;
    }

    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    public String getEnrollItems() {
        return this.enrollItems;
    }

    public void setEnrollItems(String enrollItems) {
        this.enrollItems = enrollItems;
    }

    public String getCfgRefund() {
        return this.cfgRefund;
    }

    public void setCfgRefund(String cfgRefund) {
        this.cfgRefund = cfgRefund;
    }

    public long getEntityId() {
        return this.entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    /** To-one relationship, resolved on first access. */
    private Long actActivityBean__resolvedKey;

    public ActActivityBean getActActivityBean() {
        // Reads the key once so the staleness test and the load use the same value. Example: the
        // resolved key is 5, then setEntityId(7) runs; this call sees 5 != 7 and reloads with 7.
        long __key = this.entityId;
        if (actActivityBean__resolvedKey == null || !actActivityBean__resolvedKey.equals(__key)) {
            // The session is needed only on a cache miss; a detached bean whose cached key still
            // matches returns the cached object without error.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActActivityBeanDao targetDao = daoSession.getActActivityBeanDao();
            // greenDAO's load returns null when no row has this key; that null is cached under the
            // key, so later calls do not query again until entityId changes.
            ActActivityBean actActivityBeanNew = targetDao.load(__key);
            // Only the assignment is locked and the query runs outside it, so two threads may both
            // load; whichever enters last sets the cache, and the object and key are always stored
            // as a pair.
            synchronized (this) {
                actActivityBean = actActivityBeanNew;
                actActivityBean__resolvedKey = __key;
            }
        }
        return actActivityBean;
    }

    public void setActActivityBean(ActActivityBean actActivityBean) {
        // entityId is a primitive column, so a null target could not be represented there and is
        // refused.
        if (actActivityBean == null) {
            throw new DaoException("To-one property 'entityId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.actActivityBean = actActivityBean;
            // Copies the target's id into the foreign key and marks it resolved, so the next
            // getActActivityBean returns this object without querying.
            entityId = actActivityBean.getEntityId();
            actActivityBean__resolvedKey = entityId;
        }
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // delete, update and refresh share this guard: each works only after __setDaoSession has
        // attached a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Maps a status code to its display label. Codes 0 through 10 and 12 have labels; 11 and any
     * other value fall through and return null, so callers must handle null. Example: 3 gives the
     * fourth label, 11 gives null.
     */
    public static String outputStatusInfo(byte status) {
        String info = null;

        switch (status) {
            case 0:
                info = "待付款";
                break;
            case 1:
                info = "已删除";
                break;
            case 2:
                info = "待确认";
                break;
            case 3:
                info = "待参与";
                break;
            case 4:
                info = "已退款";
                break;
            case 5:
                info = "已完成";
                break;
            case 6:
                info = "已验票";
                break;
            case 7:
                info = "已退出";
                break;
            case 8:
                info = "订单已取消";
                break;
            case 9:
                info = "交易关闭";
                break;
            case 10:
                info = "退款中";
                break;
            case 12:
                info = "待批准";
               break;
        }
        return info;
    }

    public boolean isAliPaied() {
        // The null check short-circuits before unboxing, so an unset payWay yields false rather
        // than an exception.
        return payWay != null && payWay == 0;
    }

    public boolean isWeixinPaied() {
        return payWay != null && payWay == 1;
    }

    public boolean beAbleToPay() {
        // True only for status 0; the comparison unboxes status.
        return status == 0;//待付款
    }

    public boolean beAbleCancelPay() {
        // Uses the same test as beAbleToPay, so the two always agree.
        return status == 0;
    }
}
