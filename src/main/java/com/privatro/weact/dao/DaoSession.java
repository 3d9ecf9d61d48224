/*
 * Holds one DAO per entity type for a single session, each bound to its own copy of the master's
 * configuration. The constructor clones each config from the master's map and gives the clone a
 * fresh identity scope of the requested type. It then builds the DAO on that clone and registers
 * it under its entity class, so session-wide calls can find it by entity type. clear() empties
 * every cache, and the getters return the DAOs built once in the constructor. Sessions from the
 * same master share the database but not their caches.
 */
package com.privatro.weact.dao;

import android.database.sqlite.SQLiteDatabase;

import com.privatro.weact.bean.ActAccountBean;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActFileBean;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.bean.ActLikesBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.bean.ActMessageBean;
import com.privatro.weact.bean.ActNewContactFriendBean;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.bean.ActUserDrawLotsBean;
import com.privatro.weact.bean.ActUserFileBean;
import com.privatro.weact.bean.ActUserFocusBean;
import com.privatro.weact.bean.ActUserGroupBean;
import com.privatro.weact.bean.NotifyMsgBean;
import com.privatro.weact.bean.PubActTypeBean;
import com.privatro.weact.bean.PubAdFileBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each DAO's config; each one carries this session's identity scope,
     * which clear() empties.
     */
    private final DaoConfig actUserBeanDaoConfig;
    private final DaoConfig actUserFileBeanDaoConfig;
    private final DaoConfig actFriendBeanDaoConfig;
    private final DaoConfig actUserGroupBeanDaoConfig;
    private final DaoConfig actNewContactFriendBeanDaoConfig;
    private final DaoConfig actActivityBeanDaoConfig;
    private final DaoConfig actMemberBeanDaoConfig;
    private final DaoConfig actFileBeanDaoConfig;
    private final DaoConfig actMessageBeanDaoConfig;
    private final DaoConfig actLikesBeanDaoConfig;
    private final DaoConfig actUserFocusBeanDaoConfig;
    private final DaoConfig pubActTypeBeanDaoConfig;
    private final DaoConfig pubAdFileBeanDaoConfig;
    private final DaoConfig actOrderBeanDaoConfig;
    private final DaoConfig actAccountBeanDaoConfig;
    private final DaoConfig notifyMsgBeanDaoConfig;
    private final DaoConfig actUserDrawLotsBeanDaoConfig;

    /**
     * These are built once in the constructor and never replaced, so each getter returns the same
     * instance for the life of the session.
     */
    private final ActUserBeanDao actUserBeanDao;
    private final ActUserFileBeanDao actUserFileBeanDao;
    private final ActFriendBeanDao actFriendBeanDao;
    private final ActUserGroupBeanDao actUserGroupBeanDao;
    private final ActNewContactFriendBeanDao actNewContactFriendBeanDao;
    private final ActActivityBeanDao actActivityBeanDao;
    private final ActMemberBeanDao actMemberBeanDao;
    private final ActFileBeanDao actFileBeanDao;
    private final ActMessageBeanDao actMessageBeanDao;
    private final ActLikesBeanDao actLikesBeanDao;
    private final ActUserFocusBeanDao actUserFocusBeanDao;
    private final PubActTypeBeanDao pubActTypeBeanDao;
    private final PubAdFileBeanDao pubAdFileBeanDao;
    private final ActOrderBeanDao actOrderBeanDao;
    private final ActAccountBeanDao actAccountBeanDao;
    private final NotifyMsgBeanDao notifyMsgBeanDao;
    private final ActUserDrawLotsBeanDao actUserDrawLotsBeanDao;

    /**
     * daoConfigMap must hold an entry for every DAO class used below; a missing one makes get
     * return null and the clone call throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps db for its own session-level operations.
        super(db);

        // Cloning first means initIdentityScope changes only this session's copy, so the master's
        // entry stays a template and other sessions keep separate caches.
        actUserBeanDaoConfig = daoConfigMap.get(ActUserBeanDao.class).clone();
        // type decides the kind of cache; with Session, one bean object per key is kept here until
        // clear() runs.
        actUserBeanDaoConfig.initIdentityScope(type);

        actUserFileBeanDaoConfig = daoConfigMap.get(ActUserFileBeanDao.class).clone();
        actUserFileBeanDaoConfig.initIdentityScope(type);

        actFriendBeanDaoConfig = daoConfigMap.get(ActFriendBeanDao.class).clone();
        actFriendBeanDaoConfig.initIdentityScope(type);

        actUserGroupBeanDaoConfig = daoConfigMap.get(ActUserGroupBeanDao.class).clone();
        actUserGroupBeanDaoConfig.initIdentityScope(type);

        actNewContactFriendBeanDaoConfig = daoConfigMap.get(ActNewContactFriendBeanDao.class).clone();
        actNewContactFriendBeanDaoConfig.initIdentityScope(type);

        actActivityBeanDaoConfig = daoConfigMap.get(ActActivityBeanDao.class).clone();
        actActivityBeanDaoConfig.initIdentityScope(type);

        actMemberBeanDaoConfig = daoConfigMap.get(ActMemberBeanDao.class).clone();
        actMemberBeanDaoConfig.initIdentityScope(type);

        actFileBeanDaoConfig = daoConfigMap.get(ActFileBeanDao.class).clone();
        actFileBeanDaoConfig.initIdentityScope(type);

        actMessageBeanDaoConfig = daoConfigMap.get(ActMessageBeanDao.class).clone();
        actMessageBeanDaoConfig.initIdentityScope(type);

        actLikesBeanDaoConfig = daoConfigMap.get(ActLikesBeanDao.class).clone();
        actLikesBeanDaoConfig.initIdentityScope(type);

        actUserFocusBeanDaoConfig = daoConfigMap.get(ActUserFocusBeanDao.class).clone();
        actUserFocusBeanDaoConfig.initIdentityScope(type);

        pubActTypeBeanDaoConfig = daoConfigMap.get(PubActTypeBeanDao.class).clone();
        pubActTypeBeanDaoConfig.initIdentityScope(type);

        pubAdFileBeanDaoConfig = daoConfigMap.get(PubAdFileBeanDao.class).clone();
        pubAdFileBeanDaoConfig.initIdentityScope(type);

        actOrderBeanDaoConfig = daoConfigMap.get(ActOrderBeanDao.class).clone();
        actOrderBeanDaoConfig.initIdentityScope(type);

        actAccountBeanDaoConfig = daoConfigMap.get(ActAccountBeanDao.class).clone();
        actAccountBeanDaoConfig.initIdentityScope(type);

        notifyMsgBeanDaoConfig = daoConfigMap.get(NotifyMsgBeanDao.class).clone();
        notifyMsgBeanDaoConfig.initIdentityScope(type);

        actUserDrawLotsBeanDaoConfig = daoConfigMap.get(ActUserDrawLotsBeanDao.class).clone();
        actUserDrawLotsBeanDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config is ready, and each receives this session
        // through the two-argument constructor, as in ActUserFocusBeanDao.
        actUserBeanDao = new ActUserBeanDao(actUserBeanDaoConfig, this);
        actUserFileBeanDao = new ActUserFileBeanDao(actUserFileBeanDaoConfig, this);
        actFriendBeanDao = new ActFriendBeanDao(actFriendBeanDaoConfig, this);
        actUserGroupBeanDao = new ActUserGroupBeanDao(actUserGroupBeanDaoConfig, this);
        actNewContactFriendBeanDao = new ActNewContactFriendBeanDao(actNewContactFriendBeanDaoConfig, this);
        actActivityBeanDao = new ActActivityBeanDao(actActivityBeanDaoConfig, this);
        actMemberBeanDao = new ActMemberBeanDao(actMemberBeanDaoConfig, this);
        actFileBeanDao = new ActFileBeanDao(actFileBeanDaoConfig, this);
        actMessageBeanDao = new ActMessageBeanDao(actMessageBeanDaoConfig, this);
        actLikesBeanDao = new ActLikesBeanDao(actLikesBeanDaoConfig, this);
        actUserFocusBeanDao = new ActUserFocusBeanDao(actUserFocusBeanDaoConfig, this);
        pubActTypeBeanDao = new PubActTypeBeanDao(pubActTypeBeanDaoConfig, this);
        pubAdFileBeanDao = new PubAdFileBeanDao(pubAdFileBeanDaoConfig, this);
        actOrderBeanDao = new ActOrderBeanDao(actOrderBeanDaoConfig, this);
        actAccountBeanDao = new ActAccountBeanDao(actAccountBeanDaoConfig, this);
        notifyMsgBeanDao = new NotifyMsgBeanDao(notifyMsgBeanDaoConfig, this);
        actUserDrawLotsBeanDao = new ActUserDrawLotsBeanDao(actUserDrawLotsBeanDaoConfig, this);

        // Maps each entity class to its DAO so the base session's generic insert, load, update and
        // delete calls can send a bean to the right table; an entity class left out here would not
        // be found by those calls.
        registerDao(ActUserBean.class, actUserBeanDao);
        registerDao(ActUserFileBean.class, actUserFileBeanDao);
        registerDao(ActFriendBean.class, actFriendBeanDao);
        registerDao(ActUserGroupBean.class, actUserGroupBeanDao);
        registerDao(ActNewContactFriendBean.class, actNewContactFriendBeanDao);
        registerDao(ActActivityBean.class, actActivityBeanDao);
        registerDao(ActMemberBean.class, actMemberBeanDao);
        registerDao(ActFileBean.class, actFileBeanDao);
        registerDao(ActMessageBean.class, actMessageBeanDao);
        registerDao(ActLikesBean.class, actLikesBeanDao);
        registerDao(ActUserFocusBean.class, actUserFocusBeanDao);
        registerDao(PubActTypeBean.class, pubActTypeBeanDao);
        registerDao(PubAdFileBean.class, pubAdFileBeanDao);
        registerDao(ActOrderBean.class, actOrderBeanDao);
        registerDao(ActAccountBean.class, actAccountBeanDao);
        registerDao(NotifyMsgBean.class, notifyMsgBeanDao);
        registerDao(ActUserDrawLotsBean.class, actUserDrawLotsBeanDao);
    }
    
    /**
     * Drops the cached beans in every scope, so later loads read rows from the database again;
     * beans that callers already hold are kept but are no longer tied to their keys. Each line
     * dereferences the scope taken from its config, so this relies on the session's scope type
     * having created one.
     */
    public void clear() {
        actUserBeanDaoConfig.getIdentityScope().clear();
        actUserFileBeanDaoConfig.getIdentityScope().clear();
        actFriendBeanDaoConfig.getIdentityScope().clear();
        actUserGroupBeanDaoConfig.getIdentityScope().clear();
        actNewContactFriendBeanDaoConfig.getIdentityScope().clear();
        actActivityBeanDaoConfig.getIdentityScope().clear();
        actMemberBeanDaoConfig.getIdentityScope().clear();
        actFileBeanDaoConfig.getIdentityScope().clear();
        actMessageBeanDaoConfig.getIdentityScope().clear();
        actLikesBeanDaoConfig.getIdentityScope().clear();
        actUserFocusBeanDaoConfig.getIdentityScope().clear();
        pubActTypeBeanDaoConfig.getIdentityScope().clear();
        pubAdFileBeanDaoConfig.getIdentityScope().clear();
        actOrderBeanDaoConfig.getIdentityScope().clear();
        actAccountBeanDaoConfig.getIdentityScope().clear();
        notifyMsgBeanDaoConfig.getIdentityScope().clear();
        actUserDrawLotsBeanDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the same object on each call; its cache belongs to this session only.
     */
    public ActUserBeanDao getActUserBeanDao() {
        return actUserBeanDao;
    }

    public ActUserFileBeanDao getActUserFileBeanDao() {
        return actUserFileBeanDao;
    }

    public ActFriendBeanDao getActFriendBeanDao() {
        return actFriendBeanDao;
    }

    public ActUserGroupBeanDao getActUserGroupBeanDao() {
        return actUserGroupBeanDao;
    }

    public ActNewContactFriendBeanDao getActNewContactFriendBeanDao() {
        return actNewContactFriendBeanDao;
    }

    public ActActivityBeanDao getActActivityBeanDao() {
        return actActivityBeanDao;
    }

    public ActMemberBeanDao getActMemberBeanDao() {
        return actMemberBeanDao;
    }

    public ActFileBeanDao getActFileBeanDao() {
        return actFileBeanDao;
    }

    public ActMessageBeanDao getActMessageBeanDao() {
        return actMessageBeanDao;
    }

    public ActLikesBeanDao getActLikesBeanDao() {
        return actLikesBeanDao;
    }

    /**
     * Returns the DAO for the focus table, whose column mapping is set out in ActUserFocusBeanDao.
     */
    public ActUserFocusBeanDao getActUserFocusBeanDao() {
        return actUserFocusBeanDao;
    }

    public PubActTypeBeanDao getPubActTypeBeanDao() {
        return pubActTypeBeanDao;
    }

    public PubAdFileBeanDao getPubAdFileBeanDao() {
        return pubAdFileBeanDao;
    }

    public ActOrderBeanDao getActOrderBeanDao() {
        return actOrderBeanDao;
    }

    public ActAccountBeanDao getActAccountBeanDao() {
        return actAccountBeanDao;
    }

    public NotifyMsgBeanDao getNotifyMsgBeanDao() {
        return notifyMsgBeanDao;
    }

    /**
     * This is the last of the getters, one per registered DAO; adding a table here means adding a
     * config field, a DAO field, the constructor steps, a clear line and a getter.
     */
    public ActUserDrawLotsBeanDao getActUserDrawLotsBeanDao() {
        return actUserDrawLotsBeanDao;
    }

}
