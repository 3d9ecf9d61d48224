/*
 * Wraps the greenDAO PubActTypeBeanDao from WEADBManager's DaoSession to store and look up
 * activity type rows. These rows form a tree through parentId and are ordered by priority or by
 * showInTop. The DAO is fetched once, in the private constructor of the lazily created singleton;
 * if that throws, beanDao stays null, and the interface methods return early with null, false or
 * 0. Lookups by name take the first match, and getParentNameOfType chains getDataWithName and
 * getDataById to climb one level. A row named "version" carries a version number in its parentId
 * field.
 */
package com.privatro.weact.database;

import android.text.TextUtils;

import com.privatro.weact.bean.PubActTypeBean;
import com.privatro.weact.dao.ActFileBeanDao;
import com.privatro.weact.dao.PubActTypeBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class PubActTypeBeanDaoHelper implements WEADaoHelperInterface {

    private PubActTypeBeanDao beanDao;
    private static PubActTypeBeanDaoHelper instance = null;

    private PubActTypeBeanDaoHelper() {
        try {
            beanDao = WEADBManager.getInstance().getDaoSession().getPubActTypeBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PubActTypeBeanDaoHelper getInstance() {

        if ( instance == null) {
            instance = new PubActTypeBeanDaoHelper();
        }

        return instance;
    }

    /**
     *add a new PubActTypeBean or update one exist
     * @param bean
     * @param <T>
     */
    @Override
    public <T> void addData(T bean) {

        if ( beanDao == null || bean == null ) {
            return;
        }
        // insertOrReplace overwrites the row that has the same primary key, or else inserts a new
        // one. A bean of any other type throws ClassCastException at the cast.
        beanDao.insertOrReplace((PubActTypeBean) bean);
    }

    /**
     *delete a exist PubActTypeBean
     * @param entityId
     */
    @Override
    public void deleteData(long entityId) {

        // Ids of zero or below are treated as no key and ignored.
        if ( beanDao == null || entityId <= 0 ) {
            return;
        }
        beanDao.deleteByKey(entityId);
    }

    /**
     *get a PubActTypeBean by entityId
     * @param entityId
     * @return
     */
    @Override
    public PubActTypeBean getDataById(long entityId) {

        if ( beanDao == null || entityId <= 0 ) {
            return null;
        }
        // greenDAO's load returns null when no row has that key.
        return beanDao.load(entityId);
    }

    /**
     * get all PubActTypeBean data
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
     * check if has the PubActTypeBean entity by entityId
     * @param entityId
     * @return
     */
    @Override
    public boolean hasKey(long entityId) {

        boolean hasRet = false;

        if ( beanDao != null && entityId > 0) {
            QueryBuilder qb = beanDao.queryBuilder();
            // Counts the matching rows instead of loading them; any count above zero means the key
            // is present.
            qb.where(PubActTypeBeanDao.Properties.EntityId.eq(entityId));
            long countNum = qb.buildCount().count();
            if ( countNum > 0 ) {
                hasRet = true;
            }
        }

        return hasRet;
    }

    /**
     * get the total PubActTypeBean number in the database
     * @return
     */
    @Override
    public long getTotalCount() {
        // 0 is returned both when the DAO is missing and when the table is empty.
        return beanDao == null ? 0 : beanDao.queryBuilder().buildCount().count();
    }

    /**
     * delete all data in PubActTypeBeanDao
     */
    @Override
    public void deleteAll() {
        if ( beanDao != null ) {
            beanDao.deleteAll();
        }
    }

    public String getVersionNum(){

        QueryBuilder qb = beanDao.queryBuilder();
        // The version is read from the parentId of the row named "version"; for example, parentId
        // 7 gives "7". The result is "0" when no such row exists.
        qb.where(PubActTypeBeanDao.Properties.Name.eq("version"));
        List<PubActTypeBean> beanList = qb.list();
        if ( beanList == null || beanList.size() == 0 ) {
            return "0";
        } else {
            return beanList.get(0).getParentId() + "";
        }
    }

    public PubActTypeBean getDataWithName(String typeName) {
        QueryBuilder qb = beanDao.queryBuilder();
        qb.where(PubActTypeBeanDao.Properties.Name.eq(typeName));
        // When several rows share the name, the first row in the list is returned.
        List<PubActTypeBean> beanList = qb.list();
        if ( beanList == null || beanList.size() == 0 ) {
            return null;
        } else {
            return beanList.get(0);
        }
    }

    public List<PubActTypeBean> getAllDataWithLevel(byte level) {
        QueryBuilder qb = beanDao.queryBuilder();
        qb.where(PubActTypeBeanDao.Properties.Level.eq(level));
        // Highest priority comes first.
        qb.orderDesc(PubActTypeBeanDao.Properties.Priority);
        List<PubActTypeBean> typeList = qb.list();
        return typeList;
    }

    /**
     * Runs two queries: it finds the type with this name, then returns the types whose ParentId
     * equals that type's entityId, highest priority first. It returns null, not an empty list,
     * when no type has the name.
     */
    public List<PubActTypeBean> getAllSubDataFromName(String typeName) {

        List<PubActTypeBean> typeList = null;
        QueryBuilder qb = beanDao.queryBuilder();
        qb.where(PubActTypeBeanDao.Properties.Name.eq(typeName));
        List<PubActTypeBean> beanList = qb.list();
        if ( beanList == null || beanList.size() == 0 ) {
            return typeList;
        }

        long parentId = beanList.get(0).getEntityId();

        qb = beanDao.queryBuilder();
        qb.where(PubActTypeBeanDao.Properties.ParentId.eq(parentId));
        qb.orderDesc(PubActTypeBeanDao.Properties.Priority);
        typeList = qb.list();

        return typeList;
    }

    public List<PubActTypeBean> getActTypesShownInTop() {

        QueryBuilder qb = beanDao.queryBuilder();
        // Only rows with showInTop above 0 are returned, in ascending order, so 1 comes before 2.
        qb.where(PubActTypeBeanDao.Properties.ShowInTop.gt(0));
        qb.orderAsc(PubActTypeBeanDao.Properties.ShowInTop);
        List<PubActTypeBean> typeList = qb.list();
        return typeList;
    }

    public String getParentNameOfType(String subType) {
        // TextUtils.isEmpty is true for both null and "".
        if ( TextUtils.isEmpty(subType) ) {
            return null;
        }

        PubActTypeBean subTb = getDataWithName(subType);
        if ( subTb == null ) {
            return null;
        }
        // A parentId of 0 marks a top-level type, so its own name is returned. For example, a type
        // with parentId 5 instead returns the name of type 5.
        if ( subTb.getParentId().intValue() == 0) {//no parent, itself is top type
            return subTb.getName();
        } else {
            // The id is narrowed to int and then widened to long. getDataById returns null for
            // values of zero or below.
            PubActTypeBean pb = getDataById(subTb.getParentId().intValue());
            if ( pb != null ) {
                return pb.getName();
            }
        }
        return null;
    }
}
