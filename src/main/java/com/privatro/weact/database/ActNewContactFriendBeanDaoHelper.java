/*
 * Singleton helper over the greenDAO DAO for new contact friend rows. The DAO is taken once from
 * WEADBManager's session; if that lookup throws, beanDao stays null and the guarded methods do
 * nothing and return null, 0 or false. Saving through addData keys rows by phone number: an
 * existing row with the same number is removed, and the new bean takes over its id and badge flag.
 * The badge methods load rows, change isBadged and save them back through addData. Other queries
 * filter by user id with wzd id, status or badge flag.
 */
package com.privatro.weact.database;

import android.text.TextUtils;

import com.privatro.weact.bean.ActNewContactFriendBean;
import com.privatro.weact.dao.ActNewContactFriendBeanDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ActNewContactFriendBeanDaoHelper implements WEADaoHelperInterface {

/**
 * Created lazily by the first getInstance call and then reused.
 */
private static ActNewContactFriendBeanDaoHelper instance = null;
	
	/**
	 * Stays null if the session lookup in the constructor failed.
	 */
	private ActNewContactFriendBeanDao beanDao = null;
	
	private ActNewContactFriendBeanDaoHelper(){
		try {
			beanDao = WEADBManager.getInstance().getDaoSession().getActNewContactFriendBeanDao();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ActNewContactFriendBeanDaoHelper getInstance(){
		if ( null == instance ){
			instance = new ActNewContactFriendBeanDaoHelper();
		}
		return instance;
	}
	
	@Override
	public <T> void addData(T bean) {
		// Calls with a null bean or no DAO are ignored.
		if ( null != beanDao && null != bean ){
			ActNewContactFriendBean contact = (ActNewContactFriendBean)bean;
			
			//如果已经有相同的手机号码，先去掉
			
			ActNewContactFriendBean contact_old = getContactFriendOfUser(contact.getPhoneNum());
            // A stored row with the same phone number exists. Copying its id makes the insert
            // below reuse that key, and the stored badge flag replaces the one on the incoming
            // bean.
            if ( null != contact_old ){
                contact.setEntityId(contact_old.getEntityId() );
                //id号一样了，沿用已徽章标志
                contact.setIsBadged(contact_old.getIsBadged());
                
                //删除旧的
                beanDao.delete(contact_old); 
            }
			
			// Without a copied id, the row gets a new autoincrement key. An empty phone number
			// skips the lookup entirely, so the bean is inserted as it is.
			beanDao.insertOrReplace((( ActNewContactFriendBean )bean));
		}
	}

	@Override
	public void deleteData(long id) {
		// Ids of zero or less are ignored, so nothing is deleted.
		if ( null != beanDao && id > 0) {
			beanDao.deleteByKey(Long.valueOf(id));
		}
	}

	@Override
	public ActNewContactFriendBean getDataById(long id) {
		if ( null != beanDao && id > 0){
			// Returns null for a non-positive id, or when no row has that key.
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
			QueryBuilder<ActNewContactFriendBean> qb = beanDao.queryBuilder();
			qb.where(ActNewContactFriendBeanDao.Properties.EntityId.eq(id));
			// Runs a COUNT query instead of loading the row.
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
			QueryBuilder<ActNewContactFriendBean> qb = beanDao.queryBuilder();
			return qb.buildCount().count();
		}
	}

	@Override
	public void deleteAll() {
		if ( null != beanDao ){
			beanDao.deleteAll();
		}
	}
	
	public ActNewContactFriendBean getContactFriendOfUser(long userId, long wzdId){
		ActNewContactFriendBean contacter = null;
		// Both ids must be positive; otherwise the result is null.
		if ( null != beanDao && userId > 0L && wzdId > 0){
			QueryBuilder<ActNewContactFriendBean> qb = beanDao.queryBuilder();
			qb.where(qb.and(ActNewContactFriendBeanDao.Properties.UserId.eq(userId), 
					ActNewContactFriendBeanDao.Properties.WzdId.eq(wzdId)));
			// Only the first matching row is returned, even if several match.
			List<ActNewContactFriendBean> list = qb.limit(1).list();
			if ( null != list && list.size() >= 1 ){
				contacter = list.get(0);
			}
		}
		return contacter;
	}
	
	public ActNewContactFriendBean getContactFriendOfUser(String mobile){
		ActNewContactFriendBean contacter = null;
		// A null or empty number returns null without querying.
		if ( null != beanDao && !TextUtils.isEmpty(mobile)){
			QueryBuilder<ActNewContactFriendBean> qb = beanDao.queryBuilder();
			qb.where(ActNewContactFriendBeanDao.Properties.PhoneNum.eq(mobile));
			List<ActNewContactFriendBean> list = qb.limit(1).list();
			if ( null != list && list.size() >= 1 ){
				contacter = list.get(0);
			}
		}
		return contacter;
	}
	
	public List<ActNewContactFriendBean> getContactFriendsOfUser(long userId, byte status){
		List<ActNewContactFriendBean> list = null;
		// Returns null for a missing DAO or non-positive user id, but an empty list when the query
		// simply finds nothing.
		if ( null != beanDao && userId > 0L ){
			QueryBuilder<ActNewContactFriendBean> qb = beanDao.queryBuilder();
			qb.where(qb.and(ActNewContactFriendBeanDao.Properties.UserId.eq(userId), 
					ActNewContactFriendBeanDao.Properties.Status.eq(status)));
			list = qb.list();
		}
		return list;
	}
	
	public void updateBadgeTag( long userId, long wzdId, boolean badged ){
		 ActNewContactFriendBean contact = getContactFriendOfUser(userId, wzdId);
		 if ( null != contact ){
			 contact.setIsBadged(badged);
			 // addData looks the row up again by its phone number and writes the result under the
			 // same id.
			 addData(contact);
		 }
	}
	
	public boolean hasBadgedFriendsOfUser(long userId){
		boolean badged = false;
		QueryBuilder<ActNewContactFriendBean> qb = beanDao.queryBuilder();
		qb.where(qb.and(ActNewContactFriendBeanDao.Properties.UserId.eq(userId), 
				ActNewContactFriendBeanDao.Properties.IsBadged.eq(true)));
		
		// Counts the user's rows whose isBadged is true.
		if ( qb.buildCount().count() > 0L ){
			badged = true;
		}
		return badged;
	}
	
	private List<ActNewContactFriendBean> getBadgedFriendsOfUser(long userId){
		List<ActNewContactFriendBean> list = null;
		QueryBuilder<ActNewContactFriendBean> qb = beanDao.queryBuilder();
		qb.where(qb.and(ActNewContactFriendBeanDao.Properties.UserId.eq(userId), 
				ActNewContactFriendBeanDao.Properties.IsBadged.eq(true)));
		list = qb.list();
		return list;
	}
	
	public void cleanBadgedFriendsOfUser(long userId){
		List<ActNewContactFriendBean> list = getBadgedFriendsOfUser(userId);
		// Each badged row is cleared and saved separately through addData.
		if ( null != list && list.size() != 0 ){
			for ( ActNewContactFriendBean bean : list ){
				if ( null != bean ){
					bean.setIsBadged(false);
					addData(bean);
				}
			}
		}
	}
	
	public void removeWithMobile(String mobile){
		if ( !TextUtils.isEmpty(mobile)){
			// Deletes only the first row found for this number.
			ActNewContactFriendBean beaner = getContactFriendOfUser(mobile);
			if ( null != beaner ){
				beanDao.delete(beaner);
			}
		}
	}
	
	public void removeNewContactFriend(long userId, long wzdId){
		ActNewContactFriendBean contact = getContactFriendOfUser(userId, wzdId);
		if ( null != contact ){
			// Removes the row by its key, through the same positive-id guard as deleteData.
			deleteData(contact.getEntityId());
		}
	}
	
	public void removeAllWithStatus(byte status){
		// Negative status values are ignored.
		if ( null != beanDao && status >= 0 ){
			QueryBuilder<ActNewContactFriendBean> qb = beanDao.queryBuilder();
			qb.where(ActNewContactFriendBeanDao.Properties.Status.eq(status));
			// Counts first so that deleteInTx only runs when rows exist. deleteInTx then removes
			// every matching row in one transaction.
			if ( qb.count() > 0 ){
				beanDao.deleteInTx(qb.list());
			}
		}
	}
	
	
}
