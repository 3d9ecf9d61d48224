/*
 * Singleton access layer over greenDAO's ActUserDrawLotsBeanDao. Like the other helpers, it takes
 * its DAO from WEADBManager's session in the constructor and turns every operation into a no-op
 * when that DAO is missing. Beans are keyed by primary key for load and delete. getBeanByName
 * returns the first row whose name matches exactly.
 */
package com.privatro.weact.database;

import com.privatro.weact.bean.ActUserDrawLotsBean;
import com.privatro.weact.dao.ActUserBeanDao;
import com.privatro.weact.dao.ActUserDrawLotsBeanDao;
import com.privatro.weact.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class WEAUserDrawLotsDaoHelper implements WEADaoHelperInterface {

  	private ActUserDrawLotsBeanDao beanDao;
	
	private static WEAUserDrawLotsDaoHelper instance;
	
	private WEAUserDrawLotsDaoHelper() {
		try {
			beanDao = WEADBManager.getInstance().getDaoSession().getActUserDrawLotsBeanDao();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  	
	public static WEAUserDrawLotsDaoHelper getInstance() {
		if(instance == null) {
			instance = new WEAUserDrawLotsDaoHelper();
		}
		return instance;
	}
	
	@Override
	public <T> void addData(T bean) {
		if(beanDao != null && bean != null) {
			// A non-ActUserDrawLotsBean argument fails at this cast; an existing row with the same
			// key is replaced.
			beanDao.insertOrReplace((ActUserDrawLotsBean)bean);
		}
	}

	@Override
	public void deleteData(long entityId) {
		if(beanDao != null && entityId > 0) {
			beanDao.deleteByKey(entityId);
		}
	}

	@Override
	public ActUserDrawLotsBean getDataById(long entityId) {
		ActUserDrawLotsBean bean = null;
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
			QueryBuilder<ActUserDrawLotsBean> queryBuilder = beanDao.queryBuilder();
			// Matches on the DAO's primary-key property rather than a named column, so it keeps
			// working whatever that column is called.
			queryBuilder.where(beanDao.getPkProperty().eq(entityId));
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
			QueryBuilder<ActUserDrawLotsBean> queryBuilder = beanDao.queryBuilder();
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

	public String getNameById(long pid) {
		// Returns null for a missing row or an id of zero or below.
		ActUserDrawLotsBean bean = getDataById(pid);
		if(bean == null) {
			return null;
		}
		return bean.getName();
	}
	
	public ActUserDrawLotsBean getBeanByName(String name) {
		ActUserDrawLotsBean bean = null;
		// Returns null early when the DAO is missing or StringUtils.isNull flags the name, so no
		// query runs with a null name.
		if(beanDao == null || StringUtils.isNull(name)) {
			return bean;
		}
		QueryBuilder<ActUserDrawLotsBean> queryBuilder = beanDao.queryBuilder();
		queryBuilder.where(ActUserDrawLotsBeanDao.Properties.Name.eq(name));
		// limit(1) with no ordering: if several rows share the name, the one returned depends on
		// database order.
		List<ActUserDrawLotsBean> beans = queryBuilder.limit(1).list();
		if(beans != null && beans.size() >= 1) {
			bean = beans.get(0);
		}
		return bean;
	}
}
