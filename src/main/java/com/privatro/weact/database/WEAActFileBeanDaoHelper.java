/*
 * Stores and queries ActFileBean rows, the files attached to an activity, selected by activity id,
 * source type, user and file name. The greenDAO ActFileBeanDao comes from WEADBManager's
 * DaoSession in the private constructor of a lazily created singleton; if that throws, the
 * interface methods return early. The counting methods leave out thumbnail names through a raw SQL
 * condition for every source type except 3. The remove methods list matching rows and delete each
 * one through deleteData. updateTagsOfActImg finds one file and writes it back through addData.
 */
package com.privatro.weact.database;

import com.privatro.weact.bean.ActFileBean;
import com.privatro.weact.dao.ActFileBeanDao;
import com.privatro.weact.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class WEAActFileBeanDaoHelper implements WEADaoHelperInterface{

    private ActFileBeanDao beanDao;
    private static WEAActFileBeanDaoHelper instance = null;

    private WEAActFileBeanDaoHelper() {
        try {
            beanDao = WEADBManager.getInstance().getDaoSession().getActFileBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WEAActFileBeanDaoHelper getInstance() {

        if ( instance == null) {
            instance = new WEAActFileBeanDaoHelper();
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
        beanDao.insertOrReplace((ActFileBean) bean);
    }

    /**
     *delete data by entity id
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
     * get ActFileBean by entityid
     * @param entityId
     * @return
     */
    @Override
    public ActFileBean getDataById(long entityId) {

        if ( beanDao == null || entityId <= 0 ) {
            return null;
        }
        return beanDao.load(entityId);
    }

    /**
     * get all data in ActFileBean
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
     * check if has the entityId's file in DB
     * @param entityId
     * @return
     */
    @Override
    public boolean hasKey(long entityId) {

        boolean hasRet = false;

        if ( beanDao != null && entityId > 0) {
            QueryBuilder qb = beanDao.queryBuilder();
            qb.where(ActFileBeanDao.Properties.EntityId.eq(entityId));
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

    /**
     * delete all data in ActFileBean
     */
    @Override
    public void deleteAll() {
        if ( beanDao != null ) {
            beanDao.deleteAll();
        }
    }

    /**
     *get all files with actId and sourceType and sort them by entity id
     * @param actId
     * @param sourceType
     * @return
     */
    public List<ActFileBean> getAllDataWithSrcType(long actId, int sourceType) {
        QueryBuilder qb = beanDao.queryBuilder();
        // qb.and requires both conditions. Results come back in ascending entity id order.
        qb.where(qb.and(ActFileBeanDao.Properties.ActivityId.eq(actId),
                        ActFileBeanDao.Properties.SrcType.eq(sourceType)));
        qb.orderAsc(ActFileBeanDao.Properties.EntityId);
        return qb.list();
    }

    /**
     * count the files of one user in an act with the source type;
     * thumbnails are left out unless the source type is 3
     * @param actId
     * @param sourceType
     * @param userId
     * @return
     */
    public long countAllMineDataWithSrcType(long actId, int sourceType, long userId) {
        QueryBuilder qb = beanDao.queryBuilder();
        // Source type 3 uses property conditions; every other type goes through a raw SQL
        // condition.
        if ( sourceType == 3) {
            qb.where(qb.and(ActFileBeanDao.Properties.ActivityId.eq(actId),
                    ActFileBeanDao.Properties.SrcType.eq(sourceType),
                    ActFileBeanDao.Properties.UserId.eq(userId)));
        } else {
            // The string is placed into the WHERE clause, with actId, sourceType and userId bound
            // to the three placeholders, so it must use the DAO's upper-case column names. In
            // LIKE, "_" matches any one character. For example, "a_thumbnail.jpg" and
            // "aXthumbnail.jpg" are both left out, but "thumbnail.jpg" is counted, because the
            // pattern needs one character before "thumbnail".
            qb.where(new WhereCondition.StringCondition("ACTIVITY_ID = ? and SRC_TYPE = ? and USER_ID = ? and FILE_NAME not like '%_thumbnail%'",
                    actId,sourceType,userId));
        }
        long countNum = qb.buildCount().count();
        return countNum;
    }

    /**
     * Works like countAllMineDataWithSrcType, but counts files from every user.
     */
    public long countAllDataWithSrcType(long actId, int sourceType) {
        QueryBuilder qb = beanDao.queryBuilder();

        if ( sourceType == 3) {
            qb.where(qb.and(ActFileBeanDao.Properties.ActivityId.eq(actId),
                    ActFileBeanDao.Properties.SrcType.eq(sourceType)));
        } else {
            qb.where(new WhereCondition.StringCondition("ACTIVITY_ID = ? and SRC_TYPE = ? and FILE_NAME not like '%_thumbnail%'",
                    actId, sourceType));
        }
        long countNum = qb.buildCount().count();
        return countNum;
    }

    /**
     * Deletes every row of the activity whose file name matches exactly; if none match, nothing
     * happens.
     */
    public void removeFileOfAct(long actId, String fileName) {

        QueryBuilder qb = beanDao.queryBuilder();
        qb.where(qb.and(ActFileBeanDao.Properties.ActivityId.eq(actId),
                ActFileBeanDao.Properties.FileName.eq(fileName)));
        List<ActFileBean> fileBeanList = qb.list();
        if ( fileBeanList == null || fileBeanList.size() == 0 ) {
            return;
        }

        int len = fileBeanList.size();
        for ( int i = 0; i < len; i++) {
            ActFileBean bean = fileBeanList.get(i);
            // deleteData also skips entity ids of zero or below.
            if ( bean != null ) {
                deleteData(bean.getEntityId());
            }
        }
    }

    /**
     *removeAllFilesOfAct according actId and file source type
     * @param actId
     * @param fileSrcType
     */
    public void removeAllFilesOfAct(long actId, int fileSrcType) {

        // Deletes every file of the activity that has this source type, one row at a time, by
        // entity id.
        QueryBuilder qb = beanDao.queryBuilder();
        qb.where(qb.and(ActFileBeanDao.Properties.ActivityId.eq(actId),
                ActFileBeanDao.Properties.SrcType.eq(fileSrcType)));
        List<ActFileBean> fileBeanList = qb.list();
        if ( fileBeanList == null || fileBeanList.size() == 0 ) {
            return;
        }

        int len = fileBeanList.size();
        for ( int i = 0; i < len; i++) {
            ActFileBean bean = fileBeanList.get(i);
            if ( bean != null ) {
                deleteData(bean.getEntityId());
            }
        }
    }

    /**
     * find the ActFileBean of one act with act id and file name
     * @param actId
     * @param fileName
     * @return
     */
    public ActFileBean findActFileOfAct(long actId, String fileName) {

        QueryBuilder qb = beanDao.queryBuilder();
        qb.where(qb.and(ActFileBeanDao.Properties.ActivityId.eq(actId),
                ActFileBeanDao.Properties.FileName.eq(fileName)));
        List<ActFileBean> fileBeanList = qb.list();
        if ( fileBeanList == null || fileBeanList.size() == 0 ) {
            return null;
        }

        // When several rows share the activity and name, the first in list order is returned.
        return fileBeanList.get(0);
    }

    public void updateTagsOfActImg(long actId, String fileName, String tags) {

        // Returns without any change when StringUtils.isNull reports the file name, or when actId
        // is zero or below.
        if ( StringUtils.isNull(fileName) || actId <= 0 ) {
            return;
        }

        ActFileBean fb = findActFileOfAct(actId, fileName);
        if ( fb != null ) {
            fb.setTags(tags);
            // The bean keeps the key it was loaded with, so insertOrReplace rewrites that row with
            // the new tags instead of adding a new one.
            addData(fb);
        }
    }

}
