/*
 * Stores one friend group owned by a user, with its members kept as a comma-separated id string,
 * and binds it to a DAO session so it can load its owner and save itself. __setDaoSession must run
 * first: it caches the session and this entity's DAO, and getActUserBean, delete, update and
 * refresh all throw DaoException while these are null. getActUserBean loads the owner lazily by
 * userId and remembers the key it loaded for, so changing userId forces a fresh load.
 * countOfMembers parses friendList again on every call.
 */
package com.privatro.weact.bean;

import android.text.TextUtils;

import com.privatro.weact.dao.ActUserBeanDao;
import com.privatro.weact.dao.ActUserGroupBeanDao;
import com.privatro.weact.dao.DaoSession;

import de.greenrobot.dao.DaoException;

import java.util.Date;

/**
 * A group of friends of the user userId; friendList holds the friend ids, comma separated.
 */
public class ActUserGroupBean {

    private Long entityId;
    private long userId;
    private String groupName;
    private String friendList;
    private String desc;
    private Date createdTime;
    private Date updateTime;

    /**
     * Cached owner; it is valid only while actUserBean__resolvedKey equals userId.
     */
    private ActUserBean actUserBean;
    /**
     * The userId the cached owner belongs to; null until the first load or set.
     */
    private Long actUserBean__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ActUserGroupBeanDao myDao;

    public ActUserGroupBean() {
    }

    public ActUserGroupBean(Long entityId) {
        this.entityId = entityId;
    }

    public ActUserGroupBean(Long entityId, long userId, String groupName, String friendList, String desc, Date createdTime, Date updateTime) {
        this.entityId = entityId;
        this.userId = userId;
        this.groupName = groupName;
        this.friendList = friendList;
        this.desc = desc;
        this.createdTime = createdTime;
        this.updateTime = updateTime;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity for delete, update and
        // refresh.
        myDao = daoSession != null ? daoSession.getActUserGroupBeanDao() : null;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getFriendList() {
        return friendList;
    }

    public void setFriendList(String friendList) {
        this.friendList = friendList;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    /** To-one relationship, resolved on first access. */
    public ActUserBean getActUserBean() {
        long __key = this.userId;
        // Reload when nothing is cached yet or userId changed since: loaded for 5, then userId set
        // to 7, the keys differ and user 7 is loaded.
        if (actUserBean__resolvedKey == null || !actUserBean__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActUserBeanDao targetDao = daoSession.getActUserBeanDao();
            // The load runs outside the lock; only the swap of cache and key is synchronized, so
            // the two change together.
            ActUserBean actUserBeanNew = targetDao.load(__key);
            synchronized (this) {
                actUserBean = actUserBeanNew;
                actUserBean__resolvedKey = __key;
            }
        }
        return actUserBean;
    }

    public void setActUserBean(ActUserBean actUserBean) {
        if (actUserBean == null) {
            throw new DaoException("To-one property 'userId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.actUserBean = actUserBean;
            // Keeps userId and the resolved key in step with the new owner, so the next
            // getActUserBean returns it without a load.
            userId = actUserBean.getEntityId();
            actUserBean__resolvedKey = userId;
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

    /** The number of friend ids in friendList. */
    public int countOfMembers() {
        // A null or empty list means no members.
        if (TextUtils.isEmpty(friendList)) {
            return 0;
        }
        int count = 0;
        // Blank pieces are skipped, so "3, ,5" splits into "3", " " and "5" and counts 2.
        for (String id : TextUtils.split(friendList, ",")) {
            if (!TextUtils.isEmpty(id.trim())) {
                count++;
            }
        }
        return count;
    }
}
