/*
 * Stores and queries ActAccountBean rows through the greenDAO ActAccountBeanDao from
 * WEADBManager's DaoSession, which the private constructor of a lazily created singleton fetches
 * once. If that fetch throws, beanDao stays null, and the interface methods return early with
 * null, false or 0. deleteData and getDataById work on the DAO's primary key. hasKey and
 * getAccountByUser instead filter on the UserId property.
 */
package com.privatro.weact.database;

import com.privatro.weact.bean.ActAccountBean;
import com.privatro.weact.dao.ActAccountBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class WEAActAccountBeanDaoHelper implements WEADaoHelperInterface{

    private ActAccountBeanDao beanDao;
    private static WEAActAccountBeanDaoHelper instance = null;

    private WEAActAccountBeanDaoHelper() {
        try {
            beanDao = WEADBManager.getInstance().getDaoSession().getActAccountBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WEAActAccountBeanDaoHelper getInstance() {

        if ( instance == null) {
            instance = new WEAActAccountBeanDaoHelper();
        }

        return instance;
    }
    @Override
    public <T> void addData(T bean) {

        if ( beanDao == null || bean == null ) {
            return;
        }
        // insertOrReplace overwrites the row that has the same primary key, or else inserts a new
        // one; a bean of another type fails at the cast.
        beanDao.insertOrReplace((ActAccountBean)bean);
    }

    /**
     *delete data with entityId
     * @param entityId
     */
    @Override
    public void deleteData(long entityId) {

        if ( beanDao == null || entityId <= 0 ) {
            return;
        }
        beanDao.deleteByKey(entityId);
    }

    /**
     * get data by its key
     * @param userId
     * @return
     */
    @Override
    public ActAccountBean getDataById(long userId) {

        if ( beanDao == null || userId <= 0 ) {
            return null;
        }
        // load looks up the DAO's primary key, whichever column that is, and returns null when no
        // row has it.
        return beanDao.load(userId);
    }

    /**
     * get all data in ActAccountBean
     * @return
     */
    @Override
    public List getAllData() {
        if (beanDao == null) {
            return null;
        }
        return beanDao.loadAll();
    }

    /**
     * check if has the entitys of the userId
     * @param entityId
     * @return
     */
    @Override
    public boolean hasKey(long entityId) {
        boolean hasRet = false;

        if ( beanDao != null && entityId > 0) {
            QueryBuilder qb = beanDao.queryBuilder();
            // Matches on the UserId property instead of loading by primary key, and counts instead
            // of fetching rows.
            qb.where(ActAccountBeanDao.Properties.UserId.eq(entityId));
            long countNum = qb.buildCount().count();
            if ( countNum > 0 ) {
                hasRet = true;
            }
        }

        return hasRet;
    }

    @Override
    public long getTotalCount() {
        // 0 is returned both when the DAO is missing and when the table is empty.
        return beanDao == null ? 0 : beanDao.queryBuilder().buildCount().count();
    }

    /**
     * delete all data in ActAccountBean
     */
    @Override
    public void deleteAll() {
        if ( beanDao != null ) {
            beanDao.deleteAll();
        }
    }

    /**
     * get ActAccountBean by userId
     * @param userId
     * @return
     */
    public ActAccountBean getAccountByUser(long userId) {
        ActAccountBean accountBean = null;
        // A userId of zero or below returns null without querying.
        if ( userId > 0) {

            List<ActAccountBean> accountBeans = beanDao.queryBuilder()
                                                 .where(ActAccountBeanDao.Properties.UserId.eq(userId))
                                                 .list();
            if ( accountBeans != null && accountBeans.size() > 0) {
                // When several accounts share the userId, the first in list order is returned.
                accountBean = accountBeans.get(0);
            }
        }

        return accountBean;
    }


}
