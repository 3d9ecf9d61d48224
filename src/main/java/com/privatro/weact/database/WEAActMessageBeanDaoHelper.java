/*
 * Stores activity message rows and reads them back for one activity, newest SendTime first.
 * getTop3Records and getAllRecords differ only in the row limit. Both then overwrite each returned
 * message's sender name with the name UserMgrImpl resolves for that sender in that activity,
 * falling back to the stored name and then to a fixed default. The renamed beans are changed only
 * in memory, because neither method writes them back. The interface methods keep the same null-DAO
 * and non-positive-id guards as the other helpers.
 */
package com.privatro.weact.database;

import android.text.TextUtils;

import com.privatro.weact.bean.ActMessageBean;
import com.privatro.weact.dao.ActMessageBeanDao;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class WEAActMessageBeanDaoHelper implements WEADaoHelperInterface {

    private static WEAActMessageBeanDaoHelper instance;
    private ActMessageBeanDao beanDao;

    private WEAActMessageBeanDaoHelper() {
        try {
            // A failed lookup is only printed, leaving beanDao null so the interface methods below
            // return early.
            beanDao = WEADBManager.getInstance().getDaoSession().getActMessageBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WEAActMessageBeanDaoHelper getInstance() {
        if (instance == null) {
            instance = new WEAActMessageBeanDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T bean) {
        if (beanDao == null || bean == null)
            return;
        // insertOrReplace overwrites an existing row with the same primary key.
        beanDao.insertOrReplace((ActMessageBean)bean);
    }

    @Override
    public void deleteData(long id) {
        if (beanDao == null || id <= 0)
            return;
        beanDao.deleteByKey(id);
    }

    @Override
    public ActMessageBean getDataById(long id) {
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

        QueryBuilder<ActMessageBean> qb = beanDao.queryBuilder();
        // The key test counts rows with this EntityId instead of loading the entity.
        qb.where(ActMessageBeanDao.Properties.EntityId.eq(id));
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
        QueryBuilder<ActMessageBean> qb = beanDao.queryBuilder();
        cnt = qb.buildCount().count();
        return cnt;
    }

    @Override
    public void deleteAll() {
        if (beanDao == null)
            return;

        beanDao.deleteAll();
    }

    public List getTop3Records(long actId, int top) {
        List<ActMessageBean> acts = null;
        // A non-positive count returns null before any query; a valid count with no matches
        // returns whatever the query produced.
        if (top <= 0)
            return null;

        // With top 3, the three messages with the latest SendTime come back, latest first.
        acts = beanDao.queryBuilder().where(ActMessageBeanDao.Properties.ActivityId.eq(actId)).
                orderDesc(ActMessageBeanDao.Properties.SendTime).limit(top).list();

        if (acts == null || acts.size() <= 0) {
            return acts;
        }

        //replace the nick-name with the latest setting from relation-table
        UserMgrIntf userMgr = new UserMgrImpl();
        if (userMgr != null) {
            int index, count = acts.size();
            for (index=0; index<count; index++) {
                ActMessageBean bean = acts.get(index);
                if (bean == null)
                    continue;
                long userId = bean.getSenderId();
                // The resolved name wins over the one saved with the message; an empty result
                // falls back to the saved sender name, and if that is also empty, to the fixed
                // default.
                String showName = userMgr.findUserNameByUserIdInAct(userId, bean.getActivityId(), false, true, null);
                if (TextUtils.isEmpty(showName))
                    showName = bean.getSenderName();
                if (TextUtils.isEmpty(showName))
                    showName = "小动";
                // Only the in-memory bean changes; nothing here saves it to the table.
                bean.setSenderName(showName);
            }
        }

        return acts;
    }

    public List getAllRecords(long actId) {
        List<ActMessageBean> acts = null;
        // Same query as getTop3Records without a limit, so the whole message history of the
        // activity is loaded and renamed.
        acts = beanDao.queryBuilder().where(ActMessageBeanDao.Properties.ActivityId.eq(actId)).
                orderDesc(ActMessageBeanDao.Properties.SendTime).list();

        if (acts == null || acts.size() <= 0) {
            return acts;
        }
        //replace the nick-name with the latest setting from relation-table
        UserMgrIntf userMgr = new UserMgrImpl();
        if (userMgr != null) {
            int index, count = acts.size();
            for (index=0; index<count; index++) {
                ActMessageBean bean = acts.get(index);
                if (bean == null)
                    continue;
                long userId = bean.getSenderId();
                // The user manager is called once per message, so the cost grows with the number
                // of records.
                String showName = userMgr.findUserNameByUserIdInAct(userId, bean.getActivityId(), false, true, null);
                if (TextUtils.isEmpty(showName))
                    showName = bean.getSenderName();
                if (TextUtils.isEmpty(showName))
                    showName = "小动";
                bean.setSenderName(showName);
            }
        }
        return acts;
    }
}
