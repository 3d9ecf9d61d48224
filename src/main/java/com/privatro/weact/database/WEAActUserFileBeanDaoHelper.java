/*
 * Wraps the greenDAO DAO for ActUserFileBean in a lazily created singleton that implements
 * WEADaoHelperInterface. The DAO is fetched once from WEADBManager's session in the constructor.
 * If that lookup throws, beanDao stays null and every method becomes a no-op that returns null,
 * false or zero.
 */
package com.privatro.weact.database;

import com.privatro.weact.bean.ActUserFileBean;
import com.privatro.weact.dao.ActUserFileBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class WEAActUserFileBeanDaoHelper implements WEADaoHelperInterface {

    private static WEAActUserFileBeanDaoHelper instance;
    private ActUserFileBeanDao beanDao;
    private WEAActUserFileBeanDaoHelper(){
        try {
            beanDao = WEADBManager.getInstance().getDaoSession().getActUserFileBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WEAActUserFileBeanDaoHelper getInstance() {
        // The first call builds the instance, and with it the DAO lookup; later calls reuse that
        // instance.
        if (instance == null) {
            instance = new WEAActUserFileBeanDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T bean) {
        if (beanDao != null && bean != null) {
            // insertOrReplace writes by primary key, so a bean whose key already exists overwrites
            // that row instead of failing; the cast throws ClassCastException for any other type.
            beanDao.insertOrReplace((ActUserFileBean)bean);
        }
    }

    @Override
    public void deleteData(long entityId) {
        // Ids of zero or below are ignored rather than sent to the DAO.
        if (beanDao != null && entityId > 0) {
            beanDao.deleteByKey(Long.valueOf(entityId));
        }
    }

    @Override
    public ActUserFileBean getDataById(long entityId) {
        ActUserFileBean bean = null;
        if (beanDao != null && entityId > 0) {
            bean = beanDao.load(Long.valueOf(entityId));
        }
        return bean;
    }

    @Override
    public List getAllData() {
        List datas = null;
        if (beanDao != null) {
            datas = beanDao.loadAll();
        }
        return datas;
    }

    @Override
    public boolean hasKey(long entityId) {
        if (beanDao == null || entityId <= 0) {
            return false;
        }

        boolean hasKey = false;
        QueryBuilder qb = beanDao.queryBuilder();
        qb.where(ActUserFileBeanDao.Properties.EntityId.eq(entityId));
        // Counts rows with a matching EntityId instead of loading the bean; any count above zero
        // means the key exists.
        long count = qb.buildCount().count();
        if (count>0){
            hasKey = true;
        }
        return hasKey;
    }

    @Override
    public long getTotalCount() {
        long count = 0;
        if (beanDao == null) {
            return count;
        }
        QueryBuilder qb = beanDao.queryBuilder();
        count = qb.buildCount().count();
        return count;
    }

    @Override
    public void deleteAll() {
        if (beanDao != null) {
            beanDao.deleteAll();
        }
    }

}
