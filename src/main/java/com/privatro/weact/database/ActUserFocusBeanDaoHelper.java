/*
 * Singleton helper over the greenDAO DAO for per-user focus records. The focused ids of a user are
 * kept as one comma-joined string in the row found by user id. addUserFocusing and
 * removeUserFocusing load that row, take the set union or difference of the sets from
 * focusingIdSet() on the stored and incoming beans, and save through insertOrReplace only when the
 * set changed. If the DAO lookup in the constructor fails, the null-guarded methods do nothing.
 */
package com.privatro.weact.database;

import android.text.TextUtils;

import com.privatro.weact.bean.ActUserFocusBean;
import com.privatro.weact.dao.ActUserFocusBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;
import java.util.Set;

public class ActUserFocusBeanDaoHelper implements WEADaoHelperInterface {

private static ActUserFocusBeanDaoHelper instance = null;
	
	private ActUserFocusBeanDao beanDao = null;
	
	private ActUserFocusBeanDaoHelper(){
		try {
			beanDao = WEADBManager.getInstance().getDaoSession().getActUserFocusBeanDao();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ActUserFocusBeanDaoHelper getInstance(){
		if ( null == instance ){
			instance = new ActUserFocusBeanDaoHelper();
		}
		return instance;
	}
	
	@Override
	public <T> void addData(T bean) {
		if ( null != beanDao && null != bean ){
			// insertOrReplace overwrites any row with the same key, or inserts a new row when
			// there is none.
			beanDao.insertOrReplace((( ActUserFocusBean )bean));
		}
	}

	@Override
	public void deleteData(long id) {
		if ( null != beanDao && id > 0){
			beanDao.deleteByKey(Long.valueOf(id));
		}
	}

	@Override
	public ActUserFocusBean getDataById(long id) {
		if ( null != beanDao && id > 0){
			return beanDao.load(Long.valueOf(id));
		}else{
			return null;
		}
	}

	@Override
	public List getAllData() {
		if ( null != beanDao ){
			return beanDao.loadAll();
		}else{
			return null;
		}
	}

	@Override
	public boolean hasKey(long id) {
		if ( null == beanDao || id <= 0 ){
			return false;
		}else{
			QueryBuilder<ActUserFocusBean> qb = beanDao.queryBuilder();
			qb.where(ActUserFocusBeanDao.Properties.EntityId.eq(id));
			long count = qb.buildCount().count();
			if ( count > 0 ){
				return true;
			}
		}
		return false;
	}

	@Override
	public long getTotalCount() {
		if ( null == beanDao ){
			return 0L;
		}else{
			QueryBuilder<ActUserFocusBean> qb = beanDao.queryBuilder();
			return qb.buildCount().count();
		}
	}

	@Override
	public void deleteAll() {
		if ( null != beanDao ){
			beanDao.deleteAll();
		}
	}
	
	/**
	 * Returns the first row for the user if several exist, and null if there are none.
	 */
	public ActUserFocusBean getDataWithUserId(long userId){
		QueryBuilder<ActUserFocusBean> qb = beanDao.queryBuilder();
		qb.where(ActUserFocusBeanDao.Properties.UserId.eq(userId));
		final List<ActUserFocusBean> beans = qb.list();
		
		if ( null != beans && beans.size() > 0 ){
			return beans.get(0);
		}else{
			return null;
		}
	}
	
	public void addUserFocusing(ActUserFocusBean item){
		if (  null != item ){
			ActUserFocusBean bean = getDataWithUserId(item.getUserId());
			// The user has no row yet, so the item is saved as it is.
			if ( null == bean ){  //该用户还没有关注记录
				addData(item);
			}else{
				//已经有
				
				if ( TextUtils.isEmpty(bean.getFocusingIdList())){
					// The stored list is empty, so the item's list is taken whole instead of
					// merged.
					bean.setFocusingIdList(item.getFocusingIdList());
					addData(bean);
				}else{
					Set<String> addedSet = item.focusingIdSet();
					Set<String> set = bean.focusingIdSet();
					boolean changed = false;
					try {
						// addAll is true only if something new was added. For example, stored
						// "1,2" plus item "2,3" gives the ids 1, 2 and 3, which are joined with
						// commas and saved. Item "2" changes nothing, so nothing is written.
						changed = set.addAll(addedSet);
						if ( changed ){
							String newFocusingList = TextUtils.join(",", set.toArray());
							bean.setFocusingIdList(newFocusingList);
							addData(bean);
						}
					} catch (UnsupportedOperationException ue) {
					    // If the returned set cannot be modified, the error is printed and the
					    // stored row stays as it was.
					    ue.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public void removeUserFocusing(ActUserFocusBean item){
		if ( null != item ){
			ActUserFocusBean bean = getDataWithUserId(item.getUserId());
			if ( null != bean ){
				// With nothing stored, there is nothing to remove, so no write happens.
				if ( !TextUtils.isEmpty(bean.getFocusingIdList()) ){
					Set<String> removedSet = item.focusingIdSet();
					Set<String> set = bean.focusingIdSet();
					boolean changed = false;
					try {
						// removeAll is true only if at least one listed id was present.
						changed = set.removeAll(removedSet);
						if ( changed ){
							if ( set.isEmpty()){
								// An emptied set is stored as null rather than an empty string.
								// For example, stored "1" minus "1" becomes null, and a later
								// addUserFocusing then takes its empty-list branch.
								bean.setFocusingIdList(null);
							}else{
								String newFocusingList = TextUtils.join(",", set.toArray());
								bean.setFocusingIdList(newFocusingList);
							}
							addData(bean);
						}
					} catch (UnsupportedOperationException ue) {
					    ue.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
