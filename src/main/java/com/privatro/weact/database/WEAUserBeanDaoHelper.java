/*
 * Singleton access layer over greenDAO's ActUserBeanDao. It follows the same interface pattern as
 * the other helpers, with a DAO taken from WEADBManager in the constructor and null guards in the
 * interface methods. The extra methods treat a user id as the table's primary key: they load with
 * getDataById, change one field and write the bean back with insertOrReplace. If no row exists,
 * nothing is written.
 */
package com.privatro.weact.database;

import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.dao.ActUserBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class WEAUserBeanDaoHelper implements WEADaoHelperInterface {

	private ActUserBeanDao beanDao;
	
	private static WEAUserBeanDaoHelper instance;
	
	/**
	 * An exception from the DB manager is printed and leaves beanDao null instead of failing
	 * construction.
	 */
	private WEAUserBeanDaoHelper() {
		try {
			beanDao = WEADBManager.getInstance().getDaoSession().getActUserBeanDao();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static WEAUserBeanDaoHelper getInstance() {
		if(instance == null) {
			instance = new WEAUserBeanDaoHelper();
		}
		return instance;
	}
	
	@Override
	public <T> void addData(T bean) {
		if(beanDao != null && bean != null) {
			beanDao.insertOrReplace((ActUserBean)bean);
		}
	}

	@Override
	public void deleteData(long entityId) {
		if(beanDao != null && entityId > 0) {
			beanDao.deleteByKey(entityId);
		}
	}

	@Override
	public ActUserBean getDataById(long entityId) {
		// load is keyed by primary key; ids of zero or below return null without a query.
		ActUserBean bean = null;
		if(beanDao != null && entityId > 0) {
			bean = beanDao.load(entityId);
		}
		return bean;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List getAllData() {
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
			QueryBuilder<ActUserBean> queryBuilder = beanDao.queryBuilder();
			queryBuilder.where(ActUserBeanDao.Properties.EntityId.eq(entityId));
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
			QueryBuilder<ActUserBean> queryBuilder = beanDao.queryBuilder();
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

	public String getNickNameByUserId(long userId) {
		// Returns null both when no user row exists and when the id is zero or below, because
		// getDataById screens those out.
		ActUserBean bean = getDataById(userId);
		if(bean == null) {
			return null;
		}
		return bean.getNickName();
	}
	
	public void testQueryBy() {
        // Builds and runs two example queries, one with a chained equality and ordering and one
        // combining or/and conditions; both result lists are discarded and beanDao is used without
        // a null check.
        beanDao.queryBuilder().where(ActUserBeanDao.Properties.NickName.eq("Felix")).orderAsc(ActUserBeanDao.Properties.NickName).list();
        
        QueryBuilder<ActUserBean> queryBuilder = beanDao.queryBuilder();
        queryBuilder.where(queryBuilder.or(ActUserBeanDao.Properties.UserMobilePhone.gt(10698.85), queryBuilder.and(ActUserBeanDao.Properties.UserMobilePhone.eq("id"), ActUserBeanDao.Properties.UserMobilePhone.eq("xx"))));
        queryBuilder.orderAsc(ActUserBeanDao.Properties.EntityId);
        queryBuilder.list();
	}
	
	public void modifyUserMobile(long myUserId, String mobile) {
		// Read-modify-write: the whole bean is reloaded and rewritten, so any other field changed
		// elsewhere between load and write is overwritten with the loaded value.
		ActUserBean userBean = getDataById(myUserId);
		if(userBean != null) {
			userBean.setUserMobilePhone(mobile);
			addData(userBean);
		}
	}
	
	/**
	 * Same load-modify-insertOrReplace pattern as modifyUserMobile, here for the channels string.
	 */
	public void modifyUserMyChannels(long userId, String MyChannels) {
		ActUserBean bean = getDataById(userId);
		if(bean != null) {
			bean.setMyChannels(MyChannels);
			addData(bean);
		}
	}
}
