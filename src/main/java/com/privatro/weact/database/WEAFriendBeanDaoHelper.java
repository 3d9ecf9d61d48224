/*
 * Singleton access layer over greenDAO's ActFriendBeanDao, holding friend rows keyed by an owning
 * user id and a friend id. The constructor takes the DAO from WEADBManager's session. If that
 * throws, beanDao stays null, and the interface methods plus getFriendOfUser then do nothing,
 * returning null, false or 0. Every per-field update follows one pattern: find the row with
 * getFriendOfUser, change a field, and write the whole bean back through addData, which is
 * insertOrReplace. Friend status is stored as a byte, with 1 treated as normal and 1 to 3 counted
 * as friends.
 */
package com.privatro.weact.database;

import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.dao.ActFriendBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Arrays;
import java.util.List;

public class WEAFriendBeanDaoHelper implements WEADaoHelperInterface {

	/**
	 * Null when the DAO session could not be obtained; the guarded methods check it before use.
	 */
	private ActFriendBeanDao beanDao;
	
	private static WEAFriendBeanDaoHelper instance;
	
	private WEAFriendBeanDaoHelper() {
		try {
			beanDao = WEADBManager.getInstance().getDaoSession().getActFriendBeanDao();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lazily builds the single instance on first call; later calls reuse it and its DAO reference.
	 */
	public static WEAFriendBeanDaoHelper getInstance() {
		if(instance == null) {
			instance = new WEAFriendBeanDaoHelper();
		}
		return instance;
	}
	
	@Override
	public <T> void addData(T bean) {
		if(beanDao != null && bean != null) {
			// The generic signature accepts anything, but the cast makes a non-ActFriendBean
			// argument fail with ClassCastException. insertOrReplace overwrites a row with the
			// same primary key.
			beanDao.insertOrReplace((ActFriendBean)bean);
		}
	}

	@Override
	public void deleteData(long entityId) {
		// Ids of zero or below are ignored rather than sent to the DAO.
		if(beanDao != null && entityId > 0) {
			beanDao.deleteByKey(entityId);
		}
	}

	@Override
	public ActFriendBean getDataById(long entityId) {
		ActFriendBean bean = null;
		if(beanDao != null && entityId > 0) {
			bean = beanDao.load(entityId);
		}
		return bean;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List getAllData() {
		// Returns null, not an empty list, when the DAO is missing, so callers must null-check.
		List list = null;
		if(beanDao != null) {
			list = beanDao.loadAll();
		}
		return list;
	}

	@Override
	public boolean hasKey(long entityId) {
		boolean hasKey = false;
		if(beanDao != null && entityId > 0) {
			QueryBuilder<ActFriendBean> queryBuilder = beanDao.queryBuilder();
			// Counts rows whose EntityId equals the id instead of loading the bean, so the answer
			// is true when one or more matching rows exist.
			queryBuilder.where(ActFriendBeanDao.Properties.EntityId.eq(entityId));
			long count = queryBuilder.buildCount().count();
			if(count > 0) {
				hasKey = true;
			}
		}
		return hasKey;
	}

	@Override
	public long getTotalCount() {
		long totalCount = 0;
		if(beanDao != null) {
			QueryBuilder<ActFriendBean> queryBuilder = beanDao.queryBuilder();
			totalCount = queryBuilder.buildCount().count();
		}
		return totalCount;
	}

	@Override
	public void deleteAll() {
		if(beanDao != null) {
			beanDao.deleteAll();
		}
	}
	
	public ActFriendBean getFriendOfUser(long userId, long friendId) {
		ActFriendBean bean = null;
		if(beanDao != null && userId > 0 && friendId > 0) {
			QueryBuilder<ActFriendBean> queryBuilder = beanDao.queryBuilder();
			// Both ids must match; limit(1) means that if several rows share the pair, whichever
			// the database returns first wins.
			queryBuilder.where(queryBuilder.and(ActFriendBeanDao.Properties.UserId.eq(userId), ActFriendBeanDao.Properties.FriendId.eq(friendId)));
			List<ActFriendBean> beans = queryBuilder.limit(1).list();
			if(beans != null && beans.size() >= 1) {
				bean = beans.get(0);
			}
		}
		return bean;
	}

	/**
	 * 0 = 不是好友, 否则返回好友记录的状态
	 */
	public int isUserFriendByUserId(long userId, long friendId) {
		ActFriendBean bean = getFriendOfUser(userId, friendId);
		if(bean == null){
			return 0;
		} else {
			// A stored status of 0 cannot be told apart from a missing row, since both yield 0.
			return (int) bean.getStatus();
		}
	}
	
	public void modifyStatus(long userId, long friendId, int status) {
		ActFriendBean bean = getFriendOfUser(userId, friendId);
		if(bean != null) {
			// The int is narrowed to a byte, so only values -128 to 127 survive; for example 257
			// is stored as 1.
			bean.setStatus((byte)status);
			addData(bean);
		}
	}
	
	public void updateFriendHeadPicVer(long userId, long friendId, boolean bChanged) {
		ActFriendBean bean = getFriendOfUser(userId, friendId);
		if(bean != null) {
			bean.setIsFriendHeadPicChanged(bChanged);
			addData(bean);
		}
	}
	
	public void updateBadgeTag(long userId, long friendId, boolean isbadged) {
		ActFriendBean bean = getFriendOfUser(userId, friendId);
		if(bean != null) {
			bean.setIsBadged(isbadged);
			addData(bean);
		}
	}
	
	/**
	 * Unlike the interface methods, this and the query methods below it do not check beanDao or
	 * the id, so they need the DAO session to have opened.
	 */
	public boolean hasBadgedFriendsOfUser(long userId) {
		QueryBuilder<ActFriendBean> queryBuilder = beanDao.queryBuilder();
		queryBuilder.where(queryBuilder.and(ActFriendBeanDao.Properties.UserId.eq(userId), ActFriendBeanDao.Properties.IsBadged.eq(true)));
		long totalCount = queryBuilder.buildCount().count();
		if(totalCount > 0) {
			return true;
		}
		return false;
	}
	
	private List<ActFriendBean> getBadgedFriendsOfUser(long userId) {
		QueryBuilder<ActFriendBean> queryBuilder = beanDao.queryBuilder();
		queryBuilder.where(queryBuilder.and(ActFriendBeanDao.Properties.UserId.eq(userId), ActFriendBeanDao.Properties.IsBadged.eq(true)));
		return queryBuilder.list();
	}
	
	/**
	 * Clears the badge flag row by row: each badged bean is set to false and rewritten with its
	 * own insertOrReplace, and an empty result returns early.
	 */
	public void cleanBadgedFriendsOfUser(long userId) {
		List<ActFriendBean> beans = getBadgedFriendsOfUser(userId);
		if(beans == null || beans.size() == 0) {
			return;
		}
		for(ActFriendBean bean : beans) {
			if(bean != null) {
				bean.setIsBadged(false);
				addData(bean);
			}
		}
	}
	
	public void modifyRemarkName(long userId, long friendId, String remarkName) {
		ActFriendBean bean = getFriendOfUser(userId, friendId);
		if(bean != null) {
			bean.setRemarkName(remarkName);
			addData(bean);
		}
	}
	
	/**
	 * Filters only on friendId, not on the owning user, and the query has no ordering, so with
	 * several owners the returned row depends on database order.
	 */
	public ActFriendBean getDataWithFriendId(long friendId) {
		QueryBuilder<ActFriendBean> queryBuilder = beanDao.queryBuilder();
		queryBuilder.where(ActFriendBeanDao.Properties.FriendId.eq(friendId));
		List<ActFriendBean> beans = queryBuilder.list();
		if(beans != null && beans.size() > 0) {
			return beans.get(0);
		}
		return null;
	}
	
	/**
	 * 用户的所有好友记录，不区分状态，按昵称升序
	 */
	public List<ActFriendBean> getAllFriendsOfUser(long userId) {
		QueryBuilder<ActFriendBean> queryBuilder = beanDao.queryBuilder();
		queryBuilder.where(ActFriendBeanDao.Properties.UserId.eq(userId));
		queryBuilder.orderAsc(ActFriendBeanDao.Properties.NickName);
		return queryBuilder.list();
	} 
	
	/**
	 * 正常的好友（状态 1），按昵称升序
	 */
	public List<ActFriendBean> getNormalFriendsOfUser(long userId) {
		QueryBuilder<ActFriendBean> queryBuilder = beanDao.queryBuilder();
		queryBuilder.where(queryBuilder.and(ActFriendBeanDao.Properties.UserId.eq(userId), ActFriendBeanDao.Properties.Status.eq(1)));
		queryBuilder.orderAsc(ActFriendBeanDao.Properties.NickName);
		return queryBuilder.list();
	}

	public List<ActFriendBean> getNewFriendsOfUser(long userId) {
		// Boxed Byte values are needed because Status.in takes a collection of objects matching
		// the byte column; the result holds status 2 or 3 rows sorted by nickname.
		Byte[] bytes = {(byte) 2, (byte) 3};
		QueryBuilder<ActFriendBean> queryBuilder = beanDao.queryBuilder();
		queryBuilder.where(queryBuilder.and(ActFriendBeanDao.Properties.UserId.eq(userId), ActFriendBeanDao.Properties.Status.in(Arrays.asList(bytes))));
		queryBuilder.orderAsc(ActFriendBeanDao.Properties.NickName);
		return queryBuilder.list();
	}
	
	public int countFriendsOfUser(long userId) {
		// Status 1 plus the 2 and 3 used by getNewFriendsOfUser, so this counts normal rows
		// together with those; the long count is cast to int.
		Byte[] isFriendStatuses = {(byte) 1, (byte) 2, (byte) 3};
		QueryBuilder<ActFriendBean> queryBuilder = beanDao.queryBuilder();
		queryBuilder.where(queryBuilder.and(ActFriendBeanDao.Properties.UserId.eq(userId), ActFriendBeanDao.Properties.Status.in(Arrays.asList(isFriendStatuses))));
		long count = queryBuilder.buildCount().count();
		return (int) count;
	}
	
}
