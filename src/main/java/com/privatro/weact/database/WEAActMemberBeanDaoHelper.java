/*
 * Stores and queries activity member rows through a lazily created single DAO wrapper. Writes
 * funnel through addData, which deletes a member flagged as removed instead of saving it.
 * updateActMemberStatus and rollupActMembers both load a row, change fields and call addData, so
 * either can end in a delete. Lookups by activity drop removed members and sort by nickname, while
 * lookups by activity and user take the first match. rollupActMembers parses an id-to-count list
 * and applies it through getActMemberWithId.
 */
package com.privatro.weact.database;

import android.text.TextUtils;

import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.dao.ActMemberBeanDao;
import com.privatro.weact.functions.bo.EActBadgeType;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class WEAActMemberBeanDaoHelper implements WEADaoHelperInterface {

    private static WEAActMemberBeanDaoHelper instance;
    private ActMemberBeanDao beanDao;

    private WEAActMemberBeanDaoHelper() {
        try {
            // A failed lookup is only printed, leaving beanDao null so the interface methods below
            // return early.
            beanDao = WEADBManager.getInstance().getDaoSession().getActMemberBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WEAActMemberBeanDaoHelper getInstance() {
        if (instance == null) {
            instance = new WEAActMemberBeanDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T bean) {
        if (beanDao == null || bean == null)
            return;
        ActMemberBean member = (ActMemberBean) bean;
        // A removed member is deleted by entity id rather than written, so this path never stores
        // a row flagged as removed.
        if (member.beenRemoved())
            deleteData(member.getEntityId());
        else
            beanDao.insertOrReplace(member);
    }

    @Override
    public void deleteData(long id) {
        if (beanDao == null || id <= 0)
            return;
        beanDao.deleteByKey(id);
    }

    @Override
    public ActMemberBean getDataById(long id) {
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

        QueryBuilder<ActMemberBean> qb = beanDao.queryBuilder();
        // The key test names the EntityId column directly and counts matches instead of loading
        // the row.
        qb.where(ActMemberBeanDao.Properties.EntityId.eq(id));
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
        QueryBuilder<ActMemberBean> qb = beanDao.queryBuilder();
        cnt = qb.buildCount().count();
        return cnt;
    }

    @Override
    public void deleteAll() {
        if (beanDao == null)
            return;

        beanDao.deleteAll();
    }

    public List<ActMemberBean> getAllDataWithActId(long actId) {
        List<ActMemberBean> beans = null;
        QueryBuilder<ActMemberBean> qb = beanDao.queryBuilder();
        qb.where(ActMemberBeanDao.Properties.ActivityId.eq(actId));
        qb.orderAsc(ActMemberBeanDao.Properties.NickName);
        beans = qb.list();

        // Null is returned when nothing matches; a non-empty result can still shrink to an empty
        // list once removed members are dropped below.
        if (beans == null || beans.isEmpty()) {
            return null;
        }

        //here to remove those invalid one
        int index, count = beans.size();
        // Walks from the end so that removing an element does not shift the indices still to be
        // visited.
        for (index=count-1; index>=0; index--) {
            ActMemberBean member = beans.get(index);
            if (member.beenRemoved()) {
                beans.remove(index);
            }
        }
        return beans;
    }

    public ActMemberBean getActMemberWithId(long actId, long memberId) {
        QueryBuilder<ActMemberBean> qb = beanDao.queryBuilder();
        // Both conditions must hold; if several rows match, the first in query order is taken.
        qb.where(qb.and(ActMemberBeanDao.Properties.ActivityId.eq(actId),
                ActMemberBeanDao.Properties.UserId.eq(memberId)));
        List<ActMemberBean> beans = qb.list();

        if (beans == null || beans.size() <= 0) {
            return null;
        }
        ActMemberBean ret = beans.get(0);
        if (ret == null)
            return null;
        return ret;
    }
    public boolean deleteActMemberWithId(long actId, long memberId) {
        boolean bRet = false;
        QueryBuilder<ActMemberBean> qb = beanDao.queryBuilder();
        qb.where(qb.and(ActMemberBeanDao.Properties.ActivityId.eq(actId),
                ActMemberBeanDao.Properties.UserId.eq(memberId)));
        List<ActMemberBean> beans = qb.list();

        if (beans == null || beans.size() <= 0) {
            return bRet;
        }
        ActMemberBean ret = beans.get(0);
        if (ret == null)
            return bRet;
        // Deletes by the found row's entity id and returns true, since deleteData itself reports
        // nothing back.
        deleteData(ret.getEntityId());
        bRet = true;
        return bRet;
    }

    public boolean updateActMemberStatus(long activityId, ActMemberBean member, boolean clearBadge) {
        boolean bRet = false;
        // Loads the stored row by the incoming member's entity id; a missing row, or one that
        // belongs to another activity, leaves the table unchanged and returns false.
        ActMemberBean bean = getDataById(member.getEntityId());
        if (bean == null || bean.getActivityId() != activityId)
            return bRet;

        bean.setStatus(member.getStatus());
        bean.setType(member.getType());
        // Signed-in data takes precedence: when the member is both signed and arrived, only the
        // sign-in fields are copied.
        if (member.beenSigned()) {
            bean.setSignedInCount(member.getSignedInCount());
            bean.setSignedInInfo(member.getSignedInInfo());
        } else if (member.beenArrived()) {
            bean.setArrivedCount(member.getArrivedCount());
        }

        //need to clear the badge for the member
        if (clearBadge) {
            bean.setBadgeType((byte) EActBadgeType.ActBadgeNone.getValue());
        }
        // Goes through addData, so if the copied status makes the bean count as removed, the row
        // is deleted instead of updated.
        addData(bean);
        bRet = true;
        return bRet;
    }

    public void rollupActMembers(long activityId, String memberList) {
        if (TextUtils.isEmpty(memberList))
            return;

        // memberList looks like "101＝3,102＝5": commas split the pairs and a full-width equals sign
        // splits id from count, so a pair written with an ASCII '=' stays unsplit and is skipped.
        String [] temp1 = TextUtils.split(memberList, ",");
        if (temp1 == null || temp1.length == 0)
            return;

        int index;
        for (index=0; index<temp1.length; index++) {
            String [] temp2 = TextUtils.split(temp1[index], "＝");
            // A pair without a count part is skipped.
            if (temp2 == null || temp2.length <= 1)
                continue;

            String memberId = temp2[0];
            String countStr = temp2[1];
            // Long.valueOf and Integer.valueOf throw NumberFormatException on a non-numeric id or
            // count, which leaves the method and abandons the remaining pairs.
            ActMemberBean bean = getActMemberWithId(activityId, Long.valueOf(memberId));
            if (bean == null) {
                continue;
            }
            if (bean.getActivityId() != activityId) {
                continue;
            }
            // For "101＝3", member 101 of this activity is marked arrived, its arrived count is set
            // to 3, and it is saved through addData.
            bean.assignArrived(1);
            bean.setArrivedCount(Integer.valueOf(countStr));
            addData(bean);
        }
    }
}
