/*
 * Wraps the greenDAO table of like records behind a lazily created single instance, turning a
 * missing DAO, a null bean or a non-positive id into a no-op or an empty answer. The generic
 * interface methods store, load, count and delete rows by key. The like-specific queries look up
 * the row for an activity id and split its comma-separated sender id or name list.
 * checkIsUserInSenders builds on getSenders, so both read only the first matching row.
 */
package com.privatro.weact.database;

import com.privatro.weact.bean.ActLikesBean;
import com.privatro.weact.dao.ActLikesBeanDao;
import com.privatro.weact.dao.ActMessageBeanDao;
import com.privatro.weact.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Arrays;
import java.util.List;

public class WEAActLikesBeanDaoHelper implements WEADaoHelperInterface {

    private static WEAActLikesBeanDaoHelper instance;
    private ActLikesBeanDao beanDao;

    private WEAActLikesBeanDaoHelper() {
        // If the session or DAO lookup throws, the stack trace is printed and beanDao stays null,
        // which makes every interface method below return early.
        try {
            beanDao = WEADBManager.getInstance().getDaoSession().getActLikesBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WEAActLikesBeanDaoHelper getInstance() {
        if (instance == null) {
            instance = new WEAActLikesBeanDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T bean) {
        if (beanDao == null || bean == null)
            return;
        // insertOrReplace overwrites an existing row with the same primary key instead of failing
        // on a duplicate.
        beanDao.insertOrReplace((ActLikesBean)bean);
    }

    @Override
    public void deleteData(long id) {
        if (beanDao == null || id <= 0)
            return;
        beanDao.deleteByKey(id);
    }

    @Override
    public ActLikesBean getDataById(long id) {
        return (beanDao == null || id <= 0) ? null : (beanDao.load(id));
    }

    @Override
    public List getAllData() {
        return (beanDao == null) ? null : (beanDao.loadAll());
    }

    @Override
    public boolean hasKey(long id) {
        boolean bRet = false;
        if (beanDao == null || id <= 0)
            return bRet;

        QueryBuilder<ActLikesBean> qb = beanDao.queryBuilder();
        // Matches on the DAO's primary-key property and counts rather than loading the entity; any
        // count above zero means present.
        qb.where(beanDao.getPkProperty().eq(id));
        long cnt = qb.buildCount().count();
        if (cnt > 0)
            bRet = true;
        return bRet;
    }

    @Override
    public long getTotalCount() {
        long cnt = 0;
        if (beanDao == null)
            return cnt;
        QueryBuilder<ActLikesBean> qb = beanDao.queryBuilder();
        cnt = qb.buildCount().count();
        return cnt;
    }

    @Override
    public void deleteAll() {
        if (beanDao == null)
            return;

        beanDao.deleteAll();
    }

    public ActLikesBean getActLikesBean(long actId) {
        ActLikesBean bean = null;
        // Several rows may match the activity; only the first is returned, and null when none do.
        List<ActLikesBean> likes = beanDao.queryBuilder().where(ActLikesBeanDao.Properties.ActivityId.eq(actId)).
                list();

        if (likes != null && likes.size() > 0) {
            bean = likes.get(0);
        }
        return bean;
    }

    public List<String> getSenders(long actId) {
        List<String> senders = null;
        List<ActLikesBean> likes = beanDao.queryBuilder().where(ActLikesBeanDao.Properties.ActivityId.eq(actId)).
                list();

        if (likes != null && likes.size() > 0) {
            ActLikesBean bean = likes.get(0);
            String idList = bean.getSenderIdList();
            // A null sender list yields null rather than an empty list, the same answer as when no
            // row matches.
            if (StringUtils.isNull(idList))
                return null;

            // Arrays.asList gives a fixed-size view, so callers cannot add or remove entries;
            // "12,34" becomes ["12", "34"] with no trimming of spaces.
            senders = Arrays.asList(idList.split(","));
        }
        return senders;
    }

    public List<String> getSenderNames(long actId) {
        List<String> senders = null;
        List<ActLikesBean> likes = beanDao.queryBuilder().where(ActLikesBeanDao.Properties.ActivityId.eq(actId)).
                list();

        if (likes != null && likes.size() > 0) {
            ActLikesBean bean = likes.get(0);
            // Same lookup as getSenders but reads the name column, split on commas the same way.
            String idList = bean.getSenderNameList();
            if (StringUtils.isNull(idList))
                return null;

            senders = Arrays.asList(idList.split(","));
        }
        return senders;
    }

    public boolean checkIsUserInSenders(long actId, long userId) {
        boolean bFound = false;
        // Non-positive ids return false without touching the database.
        if (actId <= 0 || userId <= 0)
            return bFound;

        List<String> senders = getSenders(actId);
        if (StringUtils.isNullOrEmpty(senders))
            return bFound;
        // The match is exact string equality on the decimal form: userId 34 matches "34" but not "
        // 34".
        bFound = senders.contains(userId + "");
        return bFound;
    }
}
