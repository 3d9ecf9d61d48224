/*
 * Singleton store for user-group rows held in a greenDAO table, built on the DAO taken from the
 * shared database session. The generic CRUD and count methods check that DAO first, so if fetching
 * it failed they do nothing and return null, 0 or false. The group-editing methods each load a row
 * by key, change one field in memory and write the whole row back through addData's
 * insert-or-replace. A group's members are kept as one comma-joined string of ids, which the add
 * and remove methods append to or rebuild.
 */
package com.privatro.weact.database;

import android.text.TextUtils;
import android.util.Log;

import com.privatro.weact.bean.ActUserGroupBean;
import com.privatro.weact.dao.ActUserGroupBeanDao;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Set;

public class WEAUserGroupBeanDaoHelper implements WEADaoHelperInterface{
    /**
     * Created lazily by getInstance on its first call and reused afterwards.
     */
    private static WEAUserGroupBeanDaoHelper instance = null;
    private ActUserGroupBeanDao beanDao = null;

    /**
     * If the session lookup throws, the trace is printed and beanDao stays null, which turns every
     * guarded method below into a no-op.
     */
    private WEAUserGroupBeanDaoHelper() {
        try {
            beanDao = WEADBManager.getInstance().getDaoSession().getActUserGroupBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WEAUserGroupBeanDaoHelper getInstance() {
        if (instance == null) {
            instance = new WEAUserGroupBeanDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T bean) {
        if (beanDao != null && bean != null) {
            // Insert-or-replace means a bean whose key already exists overwrites the stored row,
            // which is how the update methods save their changes; a bean of any other type fails
            // the cast.
            beanDao.insertOrReplace((ActUserGroupBean)bean);
        }
    }

    @Override
    public void deleteData(long id) {
        // Ids of zero or below are ignored.
        if (beanDao != null && id > 0) {
            beanDao.deleteByKey(id);
        }
    }

    @Override
    public ActUserGroupBean getDataById(long id) {
        ActUserGroupBean data = null;
        if (beanDao != null && id > 0) {
            data = beanDao.load(id);
        }
        return data;
    }

    @Override
    public List getAllData() {
        List<ActUserGroupBean> data = null;
        if (beanDao != null) {
            data = beanDao.loadAll();
        }
        return data;
    }

    @Override
    public boolean hasKey(long id) {
        boolean has = false;

        if (beanDao != null && id > 0) {
            QueryBuilder qb = beanDao.queryBuilder();
            // Matches on the EntityId column with a count query instead of loading the row.
            qb.where(ActUserGroupBeanDao.Properties.EntityId.eq(id));
            long count = qb.buildCount().count();
            if (count > 0) {
                has = true;
            }
        }
        return has;

    }

    @Override
    public long getTotalCount() {
        long count = 0;

        if (beanDao != null) {
            QueryBuilder qb = beanDao.queryBuilder();
            count = qb.buildCount().count();
        }

        return count;
    }

    @Override
    public void deleteAll() {
        if (beanDao != null) {
            beanDao.deleteAll();
        }
    }

    // 根据user id 获取其所有分组的数量
    public long getCountOfAllGroupsOfUser(long userId) {
        long count = 0;
        QueryBuilder qb = beanDao.queryBuilder();
        qb.where(ActUserGroupBeanDao.Properties.UserId.eq(userId)).orderAsc(ActUserGroupBeanDao.Properties.GroupName);
                count = qb.buildCount().count();
        return count;
    }

    // 根据user id 获取其所有分组，按组名排序
    public List<ActUserGroupBean> getAllGroupsOfUser(long userId) {

        // Rows come back sorted by GroupName ascending; a user with no groups gets an empty list.
        List<ActUserGroupBean> list = beanDao.queryBuilder().
                where(ActUserGroupBeanDao.Properties.UserId.eq(userId)).
                orderAsc(ActUserGroupBeanDao.Properties.GroupName).
                list();
        return list;
    }

    /**
     *
     * @param entityId : 组id
     * @param newGroupName: 新组名
     * @return 是否更新成功
     */
    public boolean updateGroupName(long entityId, String newGroupName) {
        boolean success = false;
        // A null or empty name returns false without touching storage.
        if (!TextUtils.isEmpty(newGroupName)) {
            ActUserGroupBean bean = getDataById(entityId);
            if (bean != null) {
                bean.setGroupName(newGroupName);
                // Success is reported once the row was found, whether or not the name actually
                // changed.
                addData(bean);
                success = true;
            }
        }
        return success;
    }

    public boolean addGroupFriends(long entityId, String memberIdListStr) {
        boolean success = false;
        if (!TextUtils.isEmpty(memberIdListStr)) {
            ActUserGroupBean bean = getDataById(entityId);
            if (bean != null) {
                String friendList = bean.getFriendList();
                if (TextUtils.isEmpty(friendList)) {
                    friendList = memberIdListStr;
                } else {
                    // Appends without checking for ids already present, e.g. stored "1,2" plus
                    // "2,3" becomes "1,2,2,3".
                    friendList = friendList + "," + memberIdListStr;
                }
                bean.setFriendList(friendList);
                addData(bean);
                success = true;
            }
        }
        return success;
    }

    public boolean removeFriendsOfGroup(long entityId, String memberIdListStr) {
        boolean success = false;
        if (!TextUtils.isEmpty(memberIdListStr)) {
            ActUserGroupBean bean = getDataById(entityId);
            if (bean != null) {
                String friendList = bean.getFriendList();
                // Both the stored list and the ids to remove become sets, so removal matches whole
                // ids rather than substrings, e.g. "1,2,3" minus "2" leaves {1,3}.
                Set<String> newFriendSet = WEAActivityHelper.getInstance().getMemberIdSetFromUserIdList(friendList);
                Set<String> toBeDeleteSet = WEAActivityHelper.getInstance().getMemberIdSetFromUserIdList(memberIdListStr);
                newFriendSet.removeAll(toBeDeleteSet);
                Log.d("groupDaoHelper", "removeFriendsOfGroup: set1:" + newFriendSet);
                if (newFriendSet.isEmpty()) {
                    // A group left with no members stores null, which addGroupFriends treats as
                    // empty when it next appends.
                    friendList = null;
                } else {
                     friendList = StringUtils.outFormatStringFromSet(newFriendSet);
                }
                bean.setFriendList(friendList);
                addData(bean);
                success = true;
            }
        }
        return success;
    }



}
