/*
 * Stores and queries PubAdFileBean rows through the greenDAO PubAdFileBeanDao taken from
 * WEADBManager's DaoSession in the private constructor of a lazily created singleton. If fetching
 * the DAO throws, beanDao stays null, and the interface methods return early with null, false or
 * 0. Rows are keyed by entity id, and getAllDataWithVersion can filter them by VersionNo.
 */
package com.privatro.weact.database;

import com.privatro.weact.bean.PubAdFileBean;
import com.privatro.weact.dao.ActFileBeanDao;
import com.privatro.weact.dao.PubAdFileBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class PubAdFileBeanDaoHelper implements WEADaoHelperInterface{

    private PubAdFileBeanDao beanDao;
    private static PubAdFileBeanDaoHelper instance = null;

    private PubAdFileBeanDaoHelper() {
        try {
            beanDao = WEADBManager.getInstance().getDaoSession().getPubAdFileBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PubAdFileBeanDaoHelper getInstance() {

        if ( instance == null) {
            instance = new PubAdFileBeanDaoHelper();
        }

        return instance;
    }
    @Override
    public <T> void addData(T bean) {

        if ( beanDao == null || bean == null ) {
            return;
        }

        // insertOrReplace overwrites the row that has the same primary key, or else inserts a new
        // one.
        beanDao.insertOrReplace((PubAdFileBean) bean);
    }

    @Override
    public void deleteData(long entityId) {

        if ( beanDao == null || entityId <= 0 ) {
            return;
        }
        // Ids of zero or below are ignored.
        beanDao.deleteByKey(entityId);
    }

    @Override
    public PubAdFileBean getDataById(long entityId) {

        if ( beanDao == null || entityId <= 0 ) {
            return null;
        }
        return beanDao.load(entityId);
    }

    @Override
    public List getAllData() {

        if (beanDao == null) {
            return null;
        }
        return beanDao.loadAll();
    }

    @Override
    public boolean hasKey(long entityId) {

        boolean hasRet = false;

        if ( beanDao != null && entityId > 0) {
            QueryBuilder qb = beanDao.queryBuilder();
            qb.where(PubAdFileBeanDao.Properties.EntityId.eq(entityId));
            // Counts the matching rows instead of loading them; any count above zero means
            // present.
            long countNum = qb.buildCount().count();
            if ( countNum > 0 ) {
                hasRet = true;
            }
        }

        return hasRet;
    }

    @Override
    public long getTotalCount() {
        return beanDao == null ? 0 : beanDao.queryBuilder().buildCount().count();
    }

    @Override
    public void deleteAll() {
        if ( beanDao != null ) {
            beanDao.deleteAll();
        }
    }

    public List<PubAdFileBean> getAllDataWithVersion(int versionNo) {

        List<PubAdFileBean> adList;
        // A versionNo of zero or below means no filter. For example, 0 returns every row, while 3
        // returns only rows whose VersionNo is 3.
        if ( versionNo <= 0 ) {
            // getAllData returns a raw List, which is assigned here without a type check.
            adList = getAllData();
            return adList;
        }
        QueryBuilder qb = beanDao.queryBuilder();
        qb.where(PubAdFileBeanDao.Properties.VersionNo.eq(versionNo));
        adList = qb.list();
        return adList;
    }

}
