/*
 * Holds one user profile as a greenDAO entity: identity and display fields, contact and location
 * strings, a gender code, a privacyVal bit mask and several other string and version fields. Two
 * to-many relations, friends and groups, are queried by entityId on first access through the
 * attached DaoSession and cached; the reset methods clear them so the next access queries again.
 * __setDaoSession must attach a session before those getters or delete, update and refresh are
 * used, otherwise they throw DaoException. Small predicates decode gender and the privacy bits.
 */
package com.privatro.weact.bean;

import com.privatro.weact.dao.ActFriendBeanDao;
import com.privatro.weact.dao.ActUserBeanDao;
import com.privatro.weact.dao.ActUserGroupBeanDao;
import com.privatro.weact.dao.DaoSession;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

public class ActUserBean {
    private Long entityId;
    private String nickName;
    private String name;
    private String myLogo;
    private Integer headPicVer;
    private String passWd;
    private String signInfo;
    private String address;
    private String userLocation;
    private String locationAddress;
    private String userMobilePhone;
    private String desc;
    private String registerCategory;
    /**
     * Code read by isMale (0), isFeMale (1) and isSexPrivate (2); any other value makes all three
     * false, and null makes them throw on unboxing.
     */
    private Byte gender;
    /**
     * Bit mask read by the allowToBeFound methods: 0x01 mobile, 0x02 WZDId, 0x04 contacts.
     * Example: 5 (binary 101) allows mobile and contacts but not WZDId.
     */
    private Integer privacyVal;
    private Date createDate;
    private String actsDeleted;
    private String ftsDeleted;
    private Integer versionDeleted;
    private String myChannels;
    /**
     * Lazily loaded; null means not yet queried or reset, not an empty relation. Neither
     * constructor sets it.
     */
    private List<ActFriendBean> friends;

    /**
     * Same lazy rule as friends, filled by getGroups and cleared by resetGroups.
     */
    private List<ActUserGroupBean> groups;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;
    /**
     * Used for active entity operations.
     */
    private transient ActUserBeanDao myDao;

    /**
     * Leaves the session null, so relation getters and persistence methods throw until
     * __setDaoSession runs.
     */
    public ActUserBean() {
    }

    public ActUserBean(Long entityId) {
        this.entityId = entityId;
    }

    /**
     * Takes only column values; friends and groups stay null and are queried on first access once
     * a session is attached.
     */
    public ActUserBean(Long entityId, String nickName, String name, String myLogo,
                       Integer headPicVer, String passWd, String signInfo, String address,
                       String userLocation, String locationAddress, String userMobilePhone,
                       String desc, String registerCategory, Byte gender, Integer privacyVal,
                       Date createDate, String actsDeleted, String ftsDeleted,
                       Integer versionDeleted, String myChannels) {
        this.entityId = entityId;
        this.nickName = nickName;
        this.name = name;
        this.myLogo = myLogo;
        this.headPicVer = headPicVer;
        this.passWd = passWd;
        this.signInfo = signInfo;
        this.address = address;
        this.userLocation = userLocation;
        this.locationAddress = locationAddress;
        this.userMobilePhone = userMobilePhone;
        this.desc = desc;
        this.registerCategory = registerCategory;
        this.gender = gender;
        this.privacyVal = privacyVal;
        this.createDate = createDate;
        this.actsDeleted = actsDeleted;
        this.ftsDeleted = ftsDeleted;
        this.versionDeleted = versionDeleted;
        this.myChannels = myChannels;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao follows the session, so passing null detaches both at once.
        myDao = daoSession != null ? daoSession.getActUserBeanDao() : null;
    }

    public Long getEntityId() {
        return this.entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMyLogo() {
        return this.myLogo;
    }

    public void setMyLogo(String myLogo) {
        this.myLogo = myLogo;
    }

    public Integer getHeadPicVer() {
        return this.headPicVer;
    }

    public void setHeadPicVer(Integer headPicVer) {
        this.headPicVer = headPicVer;
    }

    public String getPassWd() {
        return this.passWd;
    }

    public void setPassWd(String passWd) {
        this.passWd = passWd;
    }

    public String getSignInfo() {
        return this.signInfo;
    }

    public void setSignInfo(String signInfo) {
        this.signInfo = signInfo;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUserLocation() {
        return this.userLocation;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
    }

    public String getLocationAddress() {
        return this.locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getUserMobilePhone() {
        return this.userMobilePhone;
    }

    public void setUserMobilePhone(String userMobilePhone) {
        this.userMobilePhone = userMobilePhone;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRegisterCategory() {
        return this.registerCategory;
    }

    public void setRegisterCategory(String registerCategory) {
        this.registerCategory = registerCategory;
    }

    public Byte getGender() {
        return this.gender;
    }

    public void setGender(Byte gender) {
        this.gender = gender;
    }

    public Integer getPrivacyVal() {
        return this.privacyVal;
    }

    public void setPrivacyVal(Integer privacyVal) {
        this.privacyVal = privacyVal;
    }

    public Date getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getActsDeleted() {
        return this.actsDeleted;
    }

    public void setActsDeleted(String actsDeleted) {
        this.actsDeleted = actsDeleted;
    }

    public String getFtsDeleted() {
        return this.ftsDeleted;
    }

    public void setFtsDeleted(String ftsDeleted) {
        this.ftsDeleted = ftsDeleted;
    }

    public Integer getVersionDeleted() {
        return this.versionDeleted;
    }

    public void setVersionDeleted(Integer versionDeleted) {
        this.versionDeleted = versionDeleted;
    }

    public String getMyChannels() {
        return this.myChannels;
    }

    public void setMyChannels(String myChannels) {
        this.myChannels = myChannels;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ActFriendBean> getFriends() {
        // A cached list, even an empty one, is returned without a session; only a null field
        // triggers the session check and the query.
        if (friends == null) {
            // Copied into a local so the null check and the DAO lookup use one reference even if
            // __setDaoSession runs meanwhile.
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActFriendBeanDao targetDao = daoSession.getActFriendBeanDao();
            List<ActFriendBean> friendsNew = targetDao
                    ._queryActUserBean_Friends(entityId);
            synchronized (this) {
                // Re-checked under the lock: if another thread stored a list while this one
                // queried, that list is kept and this result is discarded, so all callers share
                // one instance.
                if (friends == null) {
                    friends = friendsNew;
                }
            }
        }
        return friends;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetFriends() {
        // Synchronized on the same monitor that getFriends locks, so a reset cannot interleave
        // with the store of a fresh result.
        friends = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<ActUserGroupBean> getGroups() {
        // Same lazy, double-checked load as getFriends, using the groups DAO and field.
        if (groups == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActUserGroupBeanDao targetDao = daoSession.getActUserGroupBeanDao();
            List<ActUserGroupBean> groupsNew = targetDao
                    ._queryActUserBean_Groups(entityId);
            synchronized (this) {
                if (groups == null) {
                    groups = groupsNew;
                }
            }
        }
        return groups;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetGroups() {
        // Locks this, like the store in getGroups.
        groups = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Requires an attached session; update and refresh below use the same guard.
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

    public boolean isMale() {
        // Compares the unboxed gender, so gender must be set first.
        return this.gender == 0;
    }

    public boolean isFeMale() {
        return this.gender == 1;
    }

    public boolean isSexPrivate() {
        return this.gender == 2;
    }

    public boolean allowToBeFoundByMobile() {
        // Tests bit 0x01 of the unboxed privacyVal, which must be set. Example: 6 (binary 110)
        // gives false here.
        return (this.privacyVal & 0x01) > 0;
    }

    public boolean allowToBeFoundByWZDId() {
        // Bit 0x02; with 6 this is true.
        return (this.privacyVal & 0x02) > 0;
    }

    public boolean allowToBeFoundFromContacts() {
        // Bit 0x04; with 6 this is true.
        return (this.privacyVal & 0x04) > 0;
    }
}
