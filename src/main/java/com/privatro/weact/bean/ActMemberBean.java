/*
 * Stores one member entry of an activity as a greenDAO entity and exposes its parent activity
 * through activityId. status is a set of bit flags (handled 0x01, read 0x02, arrived 0x04, signed
 * in 0x08, activity removed locally 0x10, removed 0x20), and the flag methods test or set these
 * bits. type is a small code behind the approval, join and roll-call checks. Loading the parent
 * activity, delete, update and refresh all need a DaoSession attached through __setDaoSession, and
 * throw DaoException without one.
 */
package com.privatro.weact.bean;

import com.privatro.weact.dao.ActActivityBeanDao;
import com.privatro.weact.dao.ActMemberBeanDao;
import com.privatro.weact.dao.DaoSession;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.EActBadgeType;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class ActMemberBean {

    private Long entityId;
    private Long userId;
    private Byte type;
    private Byte fromSrc;
    private Byte status;
    private Byte badgeType;
    private Byte invited;
    private Integer count;
    private String desc;
    private String introducedTo;
    private Date acceptedTime;
    private Date arrivedTime;
    private Date signedInTime;
    private String signedInInfo;
    private Integer arrivedCount;
    private Integer signedInCount;
    private String nickName;
    private String enrollItems;
    private String pinYin;

    /**
     * A primitive long, so the link to the parent activity always has a value. setActActivityBean
     * rejects null for the same reason.
     */
    private long activityId;

    private ActActivityBean actActivityBean;
    /**
     * Holds the activityId the cached actActivityBean was loaded for. null means nothing has been
     * loaded yet.
     */
    private Long actActivityBean__resolvedKey;

    /**
     * transient keeps the session and DAO out of Java serialization, so a deserialized bean is
     * detached until it gets a session again.
     */
    private transient DaoSession daoSession;
    private transient ActMemberBeanDao myDao;


    public ActMemberBean() {
    }

    public ActMemberBean(Long entityId) {
        this.entityId = entityId;
    }

    public ActMemberBean(Long entityId, Long userId, Byte type, Byte fromSrc, Byte status, Byte badgeType, Byte invited, Integer count, String desc, String introducedTo, Date acceptedTime, Date arrivedTime, Date signedInTime, String signedInInfo, Integer arrivedCount, Integer signedInCount, String nickName, String enrollItems, String pinYin, long activityId) {
        this.entityId = entityId;
        this.userId = userId;
        this.type = type;
        this.fromSrc = fromSrc;
        this.status = status;
        this.badgeType = badgeType;
        this.invited = invited;
        this.count = count;
        this.desc = desc;
        this.introducedTo = introducedTo;
        this.acceptedTime = acceptedTime;
        this.arrivedTime = arrivedTime;
        this.signedInTime = signedInTime;
        this.signedInInfo = signedInInfo;
        this.arrivedCount = arrivedCount;
        this.signedInCount = signedInCount;
        this.nickName = nickName;
        this.enrollItems = enrollItems;
        this.pinYin = pinYin;
        this.activityId = activityId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which makes delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getActMemberBeanDao() : null;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Byte getType() {
        return type;
    }

    public void setType(Byte type) {
        this.type = type;
    }

    public Byte getFromSrc() {
        return fromSrc;
    }

    public void setFromSrc(Byte fromSrc) {
        this.fromSrc = fromSrc;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Byte getBadgeType() {
        return badgeType;
    }

    public void setBadgeType(Byte badgeType) {
        this.badgeType = badgeType;
    }

    public Byte getInvited() {
        return invited;
    }

    public void setInvited(Byte invited) {
        this.invited = invited;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIntroducedTo() {
        return introducedTo;
    }

    public void setIntroducedTo(String introducedTo) {
        this.introducedTo = introducedTo;
    }

    public Date getAcceptedTime() {
        return acceptedTime;
    }

    public void setAcceptedTime(Date acceptedTime) {
        this.acceptedTime = acceptedTime;
    }

    public Date getArrivedTime() {
        return arrivedTime;
    }

    public void setArrivedTime(Date arrivedTime) {
        this.arrivedTime = arrivedTime;
    }

    public Date getSignedInTime() {
        return signedInTime;
    }

    public void setSignedInTime(Date signedInTime) {
        this.signedInTime = signedInTime;
    }

    public String getSignedInInfo() {
        return signedInInfo;
    }

    public void setSignedInInfo(String signedInInfo) {
        this.signedInInfo = signedInInfo;
    }

    public Integer getArrivedCount() {
        return arrivedCount;
    }

    public void setArrivedCount(Integer arrivedCount) {
        this.arrivedCount = arrivedCount;
    }

    public Integer getSignedInCount() {
        return signedInCount;
    }

    public void setSignedInCount(Integer signedInCount) {
        this.signedInCount = signedInCount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEnrollItems() {
        return enrollItems;
    }

    public void setEnrollItems(String enrollItems) {
        this.enrollItems = enrollItems;
    }

    public String getPinYin() {
        return pinYin;
    }

    public void setPinYin(String pinYin) {
        this.pinYin = pinYin;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    /** To-one relationship, resolved on first access. */
    public ActActivityBean getActActivityBean() {
        long __key = this.activityId;
        // The parent is loaded again whenever activityId no longer matches the cached key. For
        // example, after setActivityId(7) replaces 5, the next call loads row 7. If no row exists,
        // load returns null and null is cached for that key.
        if (actActivityBean__resolvedKey == null || !actActivityBean__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActActivityBeanDao targetDao = daoSession.getActActivityBeanDao();
            ActActivityBean actActivityBeanNew = targetDao.load(__key);
            synchronized (this) {
                actActivityBean = actActivityBeanNew;
            	actActivityBean__resolvedKey = __key;
            }
        }
        return actActivityBean;
    }

    public void setActActivityBean(ActActivityBean actActivityBean) {
        if (actActivityBean == null) {
            throw new DaoException("To-one property 'activityId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.actActivityBean = actActivityBean;
            // activityId and the resolved key are updated together, so the next getActActivityBean
            // returns this object without a database load.
            activityId = actActivityBean.getEntityId();
            actActivityBean__resolvedKey = activityId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    public EActBadgeType getActBadgeTypeEnum() {
        for (EActBadgeType type : EActBadgeType.values()) {
            // badgeType is unboxed for the comparison, so a null badgeType throws
            // NullPointerException. Any value with no matching enum constant gives ActBadgeNone.
            if (((byte)type.getValue()) == badgeType) {
                return type;
            }
        }

        return EActBadgeType.ActBadgeNone;
    }

    // status bit 0x04: arrived
    public boolean beenArrived() {
        // status is unboxed, so each flag test needs a non-null status. The mask keeps only its
        // own bit, so a negative byte still tests correctly.
        int val = status & 4;
        return val > 0;
    }

    // status bit 0x08: signed in
    public boolean beenSigned() {
        int val = status & 8;
        return val > 0;
    }

    // status bit 0x01: handled
    public boolean beenHandled() {
        int val = status & 1;
        return val > 0;
    }

    // status bit 0x02: read
    public boolean beenRead() {
        int val = status & 2;
        return val > 0;
    }

    // status bit 0x20: removed
    public boolean beenRemoved() {
        int val = status & 0x20;
        return val > 0;
    }

    public boolean waitingToBeApproved() {
        // Only type code 6 counts as waiting for approval.
        return type == 6;
    }

    public void assignArrived(int val) {
        // 1 sets the arrived bit and any other value clears it. For example, status 0x05 with val
        // 0 becomes 0x01, and with val 1 it stays 0x05.
        if (val == 1) {
            status = (byte)(status | 4);
        } else {
            status = (byte)(status & ~4);
        }
    }

    public void assignSigned(int val) {
        // Works the same way for the signed-in bit. For example, 0x01 with val 1 becomes 0x09.
        if (val == 1) {
            status = (byte)(status | 8);
        } else {
            status = (byte)(status & ~8);
        }
    }

    public boolean canBeRollCalled() {
        // The range check already rules out everything but 1 to 4, so together with type != 2 the
        // accepted codes are 1, 3 and 4.
        return type != 2 && (type >= 1 && type <= 4);

    }

    // status bit 0x10: activity removed locally
    public boolean isActRemovedLocally() {
        int val = status & 0x10;
        return val > 0;
    }

    public boolean willJoin() {
        return type == 1;
    }

    public String outTypeStr() {
        // WEAActivityHelper maps the raw type code to its display name.
        String typeName = WEAActivityHelper.getInstance().getEnrollTypeName(type);

        return typeName;
    }

}
