/*
 * Singleton access layer over greenDAO's NotifyMsgBeanDao for stored push notifications. It is
 * built like the other helpers: the constructor takes the DAO from WEADBManager's session, and the
 * interface methods are no-ops when that failed. The two extra methods work on messages with push
 * code 200101 in one category. hasNewMsg counts those with status 0, and cleanNewMsgs deletes them
 * one by one through deleteData.
 */
package com.privatro.weact.database;

import com.privatro.weact.bean.NotifyMsgBean;
import com.privatro.weact.dao.NotifyMsgBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class WEANotifyMsgBeanDaoHelper implements WEADaoHelperInterface {

  	private NotifyMsgBeanDao beanDao;
	
	private static WEANotifyMsgBeanDaoHelper instance;
	
	private WEANotifyMsgBeanDaoHelper() {
		try {
			beanDao = WEADBManager.getInstance().getDaoSession().getNotifyMsgBeanDao();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
  	
	public static WEANotifyMsgBeanDaoHelper getInstance() {
		if(instance == null) {
			instance = new WEANotifyMsgBeanDaoHelper();
		}
		return instance;
	}
	
	@Override
	public <T> void addData(T bean) {
		if(beanDao != null && bean != null) {
			// A non-NotifyMsgBean argument fails at this cast; a row with the same key is
			// replaced.
			beanDao.insertOrReplace((NotifyMsgBean)bean);
		}
	}

	@Override
	public void deleteData(long entityId) {
		if(beanDao != null && entityId > 0) {
			beanDao.deleteByKey(entityId);
		}
	}

	@Override
	public NotifyMsgBean getDataById(long entityId) {
		NotifyMsgBean bean = null;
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
			QueryBuilder<NotifyMsgBean> queryBuilder = beanDao.queryBuilder();
			queryBuilder.where(NotifyMsgBeanDao.Properties.EntityId.eq(entityId));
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
			QueryBuilder<NotifyMsgBean> queryBuilder = beanDao.queryBuilder();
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
	
	/**
	 * @Desc : 是否有新的消息
	 * @return 没有新消息，返回 0; 有新消息，返回新消息的个数
	 */
	public int hasNewMsg(byte category) {
		// This and cleanNewMsgs query beanDao without a null check, so they need the DAO session
		// to have opened.
		QueryBuilder<NotifyMsgBean> queryBuilder = beanDao.queryBuilder();
		// All three conditions must hold: push code 200101, status 0 and the given category; the
		// long count is cast to int.
		queryBuilder.where(queryBuilder.and(NotifyMsgBeanDao.Properties.PushCode.eq(200101), NotifyMsgBeanDao.Properties.Status.eq(0), NotifyMsgBeanDao.Properties.Category.eq(category)));
		int count = (int)queryBuilder.buildCount().count();
		return count;		
	}
	
	/**
	 * @Desc : 删除该类别下的新消息
	 */
	public void cleanNewMsgs(byte category) {
		QueryBuilder<NotifyMsgBean> queryBuilder = beanDao.queryBuilder();
		// Unlike hasNewMsg, status is not filtered here, so every message with this push code and
		// category is removed, not only the status 0 ones.
		queryBuilder.where(queryBuilder.and(NotifyMsgBeanDao.Properties.PushCode.eq(200101), NotifyMsgBeanDao.Properties.Category.eq(category)));
		List<NotifyMsgBean> beans = queryBuilder.list();
		if(beans != null && beans.size() > 0) {
			int count = beans.size();
			for (int i = 0; i < count; i++) {
				NotifyMsgBean bean = beans.get(i);
				// Deletes go through deleteData, which skips ids of zero or below, and each delete
				// is a separate DAO call rather than one bulk statement.
				deleteData(bean.getEntityId());
			}
		}
	}
}
