/*
 * Keeps the local table of ActActivityBean rows behind a lazily created singleton and builds
 * greenDAO queries over it. Besides the WEADaoHelperInterface CRUD methods, it offers list and
 * count queries. Most of these drop rows whose Status is the deleted state, narrow by category, by
 * a date keyword ("after", "before", "ongoing", "equal") and by the account's role, and sort by
 * BeginTime or CreationDate. Several list queries turn an empty result into null, so callers must
 * treat null as nothing found. Single-row update methods reload the row through getDataById,
 * change fields and write it back with update.
 */
package com.privatro.weact.database;

import android.text.TextUtils;
import android.util.Log;

import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.dao.ActActivityBeanDao;
import com.privatro.weact.dao.ActMemberBeanDao;
import com.privatro.weact.functions.bo.EActState;
import com.privatro.weact.utils.DateUtil;

import de.greenrobot.dao.query.Join;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WEAActivityBeanDaoHelper implements WEADaoHelperInterface {

    private static WEAActivityBeanDaoHelper instance;
    private ActActivityBeanDao beanDao;
    private WEAActivityBeanDaoHelper(){
        try {
            // If the session lookup throws, beanDao stays null; the interface methods check for
            // that, but the query and update methods further down call beanDao directly and so
            // need the lookup to have succeeded.
            beanDao = WEADBManager.getInstance().getDaoSession().getActActivityBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WEAActivityBeanDaoHelper getInstance() {
        if (instance == null) {
            instance = new WEAActivityBeanDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T bean) {
        if (beanDao == null || bean == null) {
            return;
        }

        // for important changes of activity
        ActActivityBean newBean = (ActActivityBean) bean;
        // The stored copy with the same id is read before the write so the like and message counts
        // can be compared; when no stored copy exists, the new bean's flags are left as they
        // arrived.
        ActActivityBean oldBean = getDataById(newBean.getEntityId());
        if (oldBean != null) {
            int oldNumLikes = 0;
            // A null count on either side is read as zero, so a null stored count and a new count
            // of 0 compare equal.
            if (oldBean.getLikesNum() != null) oldNumLikes = oldBean.getLikesNum();
            int curNumLikes = 0;
            if (newBean.getLikesNum() != null) curNumLikes = newBean.getLikesNum();
            // A changed like count passes false to likesUpdated and an unchanged one passes true;
            // for example, stored 3 and new 5 gives likesUpdated(false). The message count below
            // follows the same rule.
            if (curNumLikes != oldNumLikes) {
                newBean.likesUpdated(false);
            }
            else {
                newBean.likesUpdated(true);
            }

            int oldNumMsgs = 0;
            if (oldBean.getMsgsNum() != null) oldNumMsgs = oldBean.getMsgsNum();
            int curNumMsgs = 0;
            if (newBean.getMsgsNum() != null) curNumMsgs = newBean.getMsgsNum();
            if (curNumMsgs != oldNumMsgs) {
                newBean.msgsUpdated(false);
            }
            else {
                newBean.msgsUpdated(true);
            }
        }
        // insertOrReplace overwrites the row with the same key, so the flags set above are what
        // gets stored.
        beanDao.insertOrReplace(newBean);
    }

    @Override
    public void deleteData(long entityId) {
        if (beanDao != null && entityId > 0) {
            beanDao.deleteByKey(Long.valueOf(entityId));
        }
    }

    @Override
    public ActActivityBean getDataById(long entityId) {
        ActActivityBean detail = null;
        if (beanDao != null && entityId > 0) {
            detail = beanDao.load(Long.valueOf(entityId));
            // Each bean loaded here goes through resetMembers before it is returned, and the
            // update methods below load through this method, so they work on the bean in that
            // state.
            if (detail != null) {
                detail.resetMembers();
            }
        }
        return detail;
    }

    @Override
    public List getAllData() {
        List<ActActivityBean> datas = null;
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
        // Counts matching EntityId rows rather than loading one; ids of zero or below give false
        // without a query.
        qb.where(ActActivityBeanDao.Properties.EntityId.eq(entityId));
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

    public List<ActActivityBean> getAllDataByCategory(byte category) {
        List<ActActivityBean> acts = null;
        QueryBuilder qb = beanDao.queryBuilder();
        byte statusDel = (byte) EActState.ActStateDeleted.getValue();
        // Category 0 means every category; every branch leaves out rows in the deleted state.
        if (category == 0) {
            qb.where(ActActivityBeanDao.Properties.Status.notEq(statusDel));
            acts = qb.orderDesc(ActActivityBeanDao.Properties.CreationDate).list();
        }
        else {
            qb.where(qb.and( ActActivityBeanDao.Properties.Category.eq(category), ActActivityBeanDao.Properties.Status.notEq(statusDel)));
            // Category 2 is sorted newest-created first, while other categories are sorted by
            // BeginTime descending.
            if (category == 2) {
                acts = qb.orderDesc(ActActivityBeanDao.Properties.CreationDate).list();
            }
            else {
                acts = qb.orderDesc(ActActivityBeanDao.Properties.BeginTime).list();
                // Only this branch turns an empty list into null; the category 0 and category 2
                // branches return an empty list as it is.
                if (acts != null && acts.isEmpty()) {
                    acts = null;
                }
            }
        }
        return acts;
    }

    /**
     * Returns a Long count when bOnlyCount is true, otherwise a List of beans, or null when
     * nothing matches, so the caller must cast to match the mode. A null currDate gives null in
     * both modes.
     */
    public Object getAllActivitiesWithDate(boolean bOnlyCount, Date currDate, byte category, int nowPage, int pageSize, String comparation) {
        if (currDate == null) {
            return null;
        }
        Object result = null;
        List<ActActivityBean> acts = null;
        QueryBuilder qb = beanDao.queryBuilder();
        byte statusDel = (byte) EActState.ActStateDeleted.getValue();
        // conditions[0] holds the date filter that is finally applied; slots 1 and 2 only hold the
        // two halves of the "equal" case for other categories.
        WhereCondition[] conditions = new WhereCondition[3];

        // Category 2 rows are filtered on CreationDate only. An empty or unknown comparation
        // adds no date filter.
        if (category == 2) {
            if (!TextUtils.isEmpty(comparation)) {
                if (comparation.equals("after")) {
                    conditions[0] = ActActivityBeanDao.Properties.CreationDate.ge(currDate);
                }
                else if (comparation.equals("before")) {
                    conditions[0] = ActActivityBeanDao.Properties.CreationDate.lt(currDate);
                }
                else if (comparation.equals("ongoing")) {
                    conditions[0] = qb.and(ActActivityBeanDao.Properties.CreationDate.le(currDate), ActActivityBeanDao.Properties.CreationDate.ge(currDate));
                }
                else if (comparation.equals("equal")) {
                    // "equal" keeps rows whose CreationDate falls in the half-open window from
                    // getDateZero(currDate) to 24 hours after it.
                    Date zeroHourOfthatDay = DateUtil.getDateZero(currDate);
                    Date nextDay = DateUtil.addHours(zeroHourOfthatDay, 24);
                    conditions[0] = qb.and(ActActivityBeanDao.Properties.CreationDate.ge(zeroHourOfthatDay), ActActivityBeanDao.Properties.CreationDate.lt(nextDay));
                }
            }
        }
        else {
            // For other categories, an empty comparation means running at currDate: BeginTime at
            // or before it and EndTime at or after it.
            if (TextUtils.isEmpty(comparation)) {
                conditions[0] = qb.and(ActActivityBeanDao.Properties.BeginTime.le(currDate), ActActivityBeanDao.Properties.EndTime.ge(currDate));
            }
            else {
                if (comparation.equals("after")) {
                    conditions[0] = ActActivityBeanDao.Properties.BeginTime.ge(currDate);
                } else if (comparation.equals("before")) {
                    // "before" tests EndTime, so only activities that ended before currDate match;
                    // "after" tests BeginTime, so only those starting at or after currDate match.
                    conditions[0] = ActActivityBeanDao.Properties.EndTime.lt(currDate);
                } else if (comparation.equals("ongoing")) {
                    // "ongoing" differs from the empty case only in needing EndTime strictly after
                    // currDate.
                    conditions[0] = qb.and(ActActivityBeanDao.Properties.BeginTime.le(currDate), ActActivityBeanDao.Properties.EndTime.gt(currDate));
                } else if (comparation.equals("equal")) {
                    Date zeroHourOfthatDay = DateUtil.getDateZero(currDate);
                    Date nextDay = DateUtil.addHours(zeroHourOfthatDay, 24);
                    // "equal" keeps activities that begin inside the 24-hour window starting at
                    // getDateZero(currDate), or that began by that start and end after it, that
                    // is, ones already running when the window opens.
                    conditions[1] = qb.and(ActActivityBeanDao.Properties.BeginTime.ge(zeroHourOfthatDay), ActActivityBeanDao.Properties.BeginTime.lt(nextDay));
                    conditions[2] = qb.and(ActActivityBeanDao.Properties.BeginTime.le(zeroHourOfthatDay), ActActivityBeanDao.Properties.EndTime.gt(zeroHourOfthatDay));
                    conditions[0] = qb.or(conditions[1], conditions[2]);
                }
            }
        }

        if (conditions[0] == null) {
            // A literal 1=1 condition is used when no date filter was chosen, so the where calls
            // below always receive a non-null condition.
            conditions[0] = new WhereCondition.StringCondition("1=1");
        }
        // A category of zero, or a negative byte, skips the category filter and, unlike the
        // category branches, applies no ordering.
        if (category>0) {
            qb.where(ActActivityBeanDao.Properties.Category.eq(category), ActActivityBeanDao.Properties.Status.notEq(statusDel), conditions[0]);
            if (category == 2) {
                qb.orderDesc(ActActivityBeanDao.Properties.CreationDate);
            }
            else {
                qb.orderDesc(ActActivityBeanDao.Properties.BeginTime);
            }
        }
        else {
            qb.where(ActActivityBeanDao.Properties.Status.notEq(statusDel), conditions[0]);
        }
        if (bOnlyCount) {
            // buildCount counts with the same where clause the list branch would use.
            long count = qb.buildCount().count();
            result = count;
        }
        else {
            acts = qb.list();
            if (acts !=null) {
                if (acts.isEmpty()) {
                    acts = null;
                }
            }
            result = acts;
        }
        return result;
    }

    public List<ActActivityBean> getAllActivitiesByCreatorId(long accountId, Date currDate, byte category, int nowPage, int pageSize, String comparation) {
        List<ActActivityBean> acts = null;

        // A null currDate or category 2 returns null without a query; category 2 rows for a
        // creator are queried by getAllFootprintsByCreatorId.
        if (currDate == null || category == 2) {
            return acts;
        }
        QueryBuilder qb = beanDao.queryBuilder();
        byte statusDel = (byte) EActState.ActStateDeleted.getValue();
        // An activity counts as the account's if the account is its Creator or its Organizer.
        WhereCondition grantCondition = qb.or(ActActivityBeanDao.Properties.Creator.eq(accountId), ActActivityBeanDao.Properties.Organizer.eq(accountId));
        WhereCondition[] conditions = new WhereCondition[3];
        if (TextUtils.isEmpty(comparation)) {
            // With no comparation, the only extra filter is Creator > 0, so no date limit applies.
            // An unknown comparation adds no date filter either.
            conditions[0] = ActActivityBeanDao.Properties.Creator.gt(0);
        }
        else {
            if (comparation.equals("after")) {
                // Here "after" uses a strict greater-than on BeginTime, so an activity starting
                // exactly at currDate is not included, unlike in getAllActivitiesWithDate.
                conditions[0] = ActActivityBeanDao.Properties.BeginTime.gt(currDate);
            } else if (comparation.equals("before")) {
                conditions[0] = ActActivityBeanDao.Properties.EndTime.lt(currDate);
            } else if (comparation.equals("ongoing")) {
                // "ongoing" here includes activities whose EndTime equals currDate.
                conditions[0] = qb.and(ActActivityBeanDao.Properties.BeginTime.le(currDate), ActActivityBeanDao.Properties.EndTime.ge(currDate));
            }
        }
        if (conditions[0] == null) {
            conditions[0] = new WhereCondition.StringCondition("1=1");
        }
        WhereCondition categoryCondition;
        if (category>0) {
            categoryCondition = ActActivityBeanDao.Properties.Category.eq(category);
        }
        else {
            // With a category of zero or below, every category except 2 is allowed, so category 2
            // rows never appear in this method's results.
            categoryCondition = ActActivityBeanDao.Properties.Category.notEq(2);
        }
        qb.where(categoryCondition, ActActivityBeanDao.Properties.Status.notEq(statusDel), grantCondition, conditions[0]);
        qb.orderDesc(ActActivityBeanDao.Properties.BeginTime);
        acts = qb.list();
        if (acts !=null) {
            if (acts.isEmpty()) {
                acts = null;
            }
        }
        return acts;
    }

    public List<ActActivityBean> getAllFootprintsByCreatorId(long accountId, int nowPage, int pageSize) {
        List<ActActivityBean> acts = null;
        // Returns the category 2 rows where the account is Creator or Organizer, newest-created
        // first, with no date filter.
        byte category = 2;
        QueryBuilder qb = beanDao.queryBuilder();
        byte statusDel = (byte) EActState.ActStateDeleted.getValue();
        WhereCondition grantCondition = qb.or(ActActivityBeanDao.Properties.Creator.eq(accountId), ActActivityBeanDao.Properties.Organizer.eq(accountId));
        WhereCondition categoryCondition  = ActActivityBeanDao.Properties.Category.eq(category);
        qb.where(ActActivityBeanDao.Properties.Status.notEq(statusDel), grantCondition, categoryCondition);
        qb.orderDesc(ActActivityBeanDao.Properties.CreationDate);
        acts = qb.list();
        if (acts !=null) {
            if (acts.isEmpty()) {
                acts = null;
            }
        }
        return acts;
    }

    public List<ActActivityBean> getAllActivitiesByMemberId(long accountId, Date currDate, byte category, int nowPage, int pageSize, String comparation) {
        // Passes bIncludePublished as false and type as 0, so activities the account created or
        // organizes are left out and any member Type matches.
        return getAllActivitiesByMemberId(accountId, false, currDate, category, (byte)0, nowPage, pageSize, comparation);
    }

    public List<ActActivityBean> getPubActivitiesByMemberId(long accountId, Date currDate, byte category, byte type, int nowPage, int pageSize, String comparation) {
        // Passes bIncludePublished as true, so the account's own activities stay in the results,
        // and forwards type as the member Type filter.
        return getAllActivitiesByMemberId(accountId, true, currDate, category, type, nowPage, pageSize, comparation);
    }

    public List<ActActivityBean> getAllActivitiesByMemberId(long accountId, boolean bIncludePublished, Date currDate, byte category, byte type, int nowPage, int pageSize, String comparation) {
        List<ActActivityBean> acts = null;

        if (currDate == null || category == 2) {
            return acts;
        }
        QueryBuilder qb = beanDao.queryBuilder();
        byte statusDel = (byte) EActState.ActStateDeleted.getValue();
        WhereCondition categoryCondition;
        if (category>0) {
            categoryCondition = ActActivityBeanDao.Properties.Category.eq(category);
        }
        else {
            categoryCondition = ActActivityBeanDao.Properties.Category.notEq(2);
        }
        // Used only when bIncludePublished is false; it drops activities the account created or
        // organizes, leaving ones it joins only through a member row.
        WhereCondition grantCondition = qb.and(ActActivityBeanDao.Properties.Creator.notEq(accountId), ActActivityBeanDao.Properties.Organizer.notEq(accountId));

        // Joins each activity's EntityId to ActMemberBean.ActivityId and keeps only the account's
        // member rows, so an activity appears only if such a row exists; a positive type also
        // requires that row's Type to match.
        Join join = qb.join(ActActivityBeanDao.Properties.EntityId, ActMemberBean.class, ActMemberBeanDao.Properties.ActivityId);
        if (type>0) {
            join.where(ActMemberBeanDao.Properties.UserId.eq(accountId), ActMemberBeanDao.Properties.Type.eq(type));
        }
        else {
            join.where(ActMemberBeanDao.Properties.UserId.eq(accountId));
        }

        WhereCondition[] conditions = new WhereCondition[3];
        // An empty comparation adds only Creator > 0, so no date limit applies; an unknown keyword
        // falls back to 1=1 below.
        if (TextUtils.isEmpty(comparation)) {
            conditions[0] = ActActivityBeanDao.Properties.Creator.gt(0);
        }
        else {
            if (comparation.equals("after")) {
                conditions[0] = ActActivityBeanDao.Properties.BeginTime.gt(currDate);
            } else if (comparation.equals("before")) {
                conditions[0] = ActActivityBeanDao.Properties.EndTime.lt(currDate);
            } else if (comparation.equals("ongoing")) {
                conditions[0] = qb.and(ActActivityBeanDao.Properties.BeginTime.le(currDate), ActActivityBeanDao.Properties.EndTime.ge(currDate));
            }
        }
        if (conditions[0] == null) {
            conditions[0] = new WhereCondition.StringCondition("1=1");
        }
        if (bIncludePublished) {
            qb.where(categoryCondition, ActActivityBeanDao.Properties.Status.notEq(statusDel), conditions[0]);
        }
        else {
            qb.where(categoryCondition, ActActivityBeanDao.Properties.Status.notEq(statusDel), grantCondition, conditions[0]);
        }
        qb.orderDesc(ActActivityBeanDao.Properties.BeginTime);
        acts = qb.list();
        if (acts !=null) {
            if (acts.isEmpty()) {
                acts = null;
            }
        }
        return acts;
    }

    /**
     * Uses the same filters as getAllDataByCategory, so for category 0 or 2 it equals that list's
     * size; for other categories a count of zero corresponds to that method returning null.
     */
    public long countOfActByCategoryLocally(byte category) {
        QueryBuilder qb = beanDao.queryBuilder();
        byte statusDel = (byte) EActState.ActStateDeleted.getValue();

        if (category == 0) {
            qb.where(ActActivityBeanDao.Properties.Status.notEq(statusDel));
        }
        else {
            qb.where(qb.and( ActActivityBeanDao.Properties.Category.eq(category), ActActivityBeanDao.Properties.Status.notEq(statusDel)));
        }
        return qb.buildCount().count();
    }

    public void testQueryBy() {
    }

    public List<ActActivityBean> findAllActsWithFilter(Map<String, String> currSearch) {
        List<ActActivityBean> acts = null;
        if (currSearch == null || currSearch.size() == 0) {
            return acts;
        }
        // FocusingUsers holds comma-separated account ids, so "12,34" gives [12, 34]; each piece
        // goes through new Long(String), so a blank or non-numeric piece throws
        // NumberFormatException.
        List<Long> users = new ArrayList<>();
        if ( currSearch.containsKey("FocusingUsers") ) {
            String userIds = currSearch.get("FocusingUsers").toString();
            if (userIds != null && userIds.length()>0) {
                String[] ids = TextUtils.split(userIds, ",");
                for (String id : ids) {
                    Log.d("BeanDaoHelper", "findAllActsWithFilter: userId:"+id);
                    users.add(new Long(id));
                }
            }
        }
        Log.d("ActBeanDaoHelper", "findAllActsWithFilter: list:"+users);
        QueryBuilder qb = beanDao.queryBuilder();
        // Matches activities whose Creator is in the list, with no status or category filter, and
        // returns the list as the query gives it, empty lists included.
        qb.where(ActActivityBeanDao.Properties.Creator.in(users));
        qb.orderDesc(ActActivityBeanDao.Properties.BeginTime);
        acts = qb.list();
        return acts;
    }

    public List<ActActivityBean> findAllActsWithIds(Set<Long> actIds) {
        List<ActActivityBean> acts = null;
        if (actIds == null || actIds.size() == 0) {
            return acts;
        }
        QueryBuilder qb = beanDao.queryBuilder();
        // Looks up the given ids with no status filter; ids that have no row are simply absent
        // from the result.
        qb.where(ActActivityBeanDao.Properties.EntityId.in(actIds));
        qb.orderDesc(ActActivityBeanDao.Properties.BeginTime);
        acts = qb.list();
        return acts;
    }

    public List<ActActivityBean> findAllChatActsWithUserId(long userId) {
        List<ActActivityBean> acts = null;
        if (userId == 0) {
            return acts;
        }

        byte statusDel = (byte) EActState.ActStateDeleted.getValue();
        QueryBuilder qb = beanDao.queryBuilder();
        // A userId of 0 returns null without a query; otherwise the non-deleted rows of categories
        // 1 and 2 come back newest-created first.
        qb.where(qb.and( ActActivityBeanDao.Properties.Category.in(1, 2), ActActivityBeanDao.Properties.Status.notEq(statusDel)));
        qb.orderDesc(ActActivityBeanDao.Properties.CreationDate);
        acts = qb.list();

        return acts;
    }

    public void updateActStatus(long actId, byte status) {
        // Unknown ids, and ids of zero or below, change nothing because getDataById returns null
        // for them.
        ActActivityBean act = getDataById(actId);
        if (act != null) {
            act.setStatus(status);
            beanDao.update(act);
        }
    }

    public void updateActStats(long actId, byte srcType, boolean bIncremental) {
        ActActivityBean act = getDataById(actId);
        // Only srcType 1 (ScannedNum) and srcType 2 (SharedNum) are handled, and only when
        // bIncremental is true; every other call leaves the row untouched.
        if (act != null && (srcType == 1 || srcType == 2)) {
            if (bIncremental) {
                int num = 0;
                if (srcType == 1) {
                    // A null count is read as 0, so the first increment stores 1.
                    if (act.getScannedNum() != null) {
                        num = act.getScannedNum();
                    }
                    num++;
                    act.setScannedNum(num);
                } else if (srcType == 2) {
                    if (act.getSharedNum() != null) {
                        num = act.getSharedNum();
                    }
                    num++;
                    act.setSharedNum(num);
                }
                beanDao.update(act);
            }
        }
    }

    public void updateActLikesMsgs(long actId, int count, boolean bLikes) {
        ActActivityBean act = getDataById(actId);
        if (act != null) {
            // Unlike updateActStats, this stores the given count as it is instead of adding to it;
            // bLikes picks LikesNum, otherwise MsgsNum is set, and the updated flags are not
            // touched.
            if (bLikes) {
                act.setLikesNum(count);
            }
            else {
                act.setMsgsNum(count);
            }
            beanDao.update(act);
        }
    }

    public boolean clearActLikesMsgsTag(long actId, byte category, boolean bLikes, boolean bMessages) {
        boolean bResult = false;
        // An actId of 0 applies to every row of the given category whose LikesMsgsTag is above
        // zero; any other id touches only that row.
        if (actId == 0) {
            QueryBuilder qb = beanDao.queryBuilder();
            qb.where(qb.and( ActActivityBeanDao.Properties.Category.eq(category), ActActivityBeanDao.Properties.LikesMsgsTag.gt(0)));
            List<ActActivityBean> acts = qb.list();
            if (acts != null && acts.size()>0) {
                int count = acts.size();
                for (int i = 0; i < count; i++) {
                    ActActivityBean item = acts.get(i);
                    // Rows with an EntityId of 0 or below are skipped; bResult becomes true on the
                    // first row processed, so true means at least one row was written.
                    if (item.getEntityId() > 0) {
                        if (item != null) {
                            if (!bResult) {
                                bResult = true;
                            }
                            // Each selected flag gets true passed in, and a flag that is not
                            // selected keeps its stored value.
                            if (bLikes) {
                                item.likesUpdated(true);
                            }
                            if (bMessages) {
                                item.msgsUpdated(true);
                            }
                            beanDao.update(item);
                        }
                    }
                }
            }
        }
        else {
            ActActivityBean bean = getDataById(actId);
            if (bean != null) {
                // For a single id, true means the row existed and was written, even when neither
                // flag was selected.
                bResult = true;
                if (bLikes) {
                    bean.likesUpdated(true);
                }
                if (bMessages) {
                    bean.msgsUpdated(true);
                }
                beanDao.update(bean);
            }
        }
        return bResult;
    }
}
