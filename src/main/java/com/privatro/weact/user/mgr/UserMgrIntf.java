/*
 * Declares the user, friend, group, contact and draw-lots operations of the user manager. Many
 * calls report through a WEACallbackListener, while others return a RetCode, bean, list or count
 * directly, and userLogin reports to an Android Handler. Many calls pass a local flag, and friend
 * and group changes carry a notifyToRemote flag.
 */
package com.privatro.weact.user.mgr;

import android.os.Handler;

import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.bean.ActNewContactFriendBean;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.bean.ActUserDrawLotsBean;
import com.privatro.weact.bean.ActUserFocusBean;
import com.privatro.weact.bean.ActUserGroupBean;
import com.privatro.weact.common.base.RetCode;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.exception.UnKnowErrorException;
import com.privatro.weact.common.network.WEACallbackListener;

import java.util.List;
import java.util.Map;

public interface UserMgrIntf {

	RetCode loginOut(long userId, WEACallbackListener callbackListener);
	RetCode registerUser(ActUserBean user, WEACallbackListener callbackListener);
	/**
	 * Unlike the other calls, this one takes a Handler and declares two checked exceptions that
	 * callers must catch or rethrow.
	 */
	RetCode userLogin(String userName, String pwd, byte loginType, Handler handler) throws UnKnowErrorException, PropertyErrorException;
	
	/**
	 * Here the booleans come as isOfficial then local, while findUserNameByUserIdInAct takes local
	 * then isOfficial. Both are plain booleans, so swapping them still compiles.
	 */
	ActUserBean findByMobile(String mobile, boolean isOfficial, boolean local,WEACallbackListener callbackListener);

	String findUserNameByUserIdInAct(long userId, long actId, boolean local, boolean isOfficial, WEACallbackListener callbackListener);

	ActUserBean findByUserId(String userId, boolean isOfficial, boolean local, WEACallbackListener callbackListener);

	/**
	 * This overload has no isOfficial flag, and the id is a String here, though many other calls
	 * take a long.
	 */
	ActUserBean findByUserId(String userId, boolean local, WEACallbackListener callbackListener);

	RetCode fetchFriendListByUserId(long userId, boolean local, Map<String, Integer> queryOpt,
			WEACallbackListener callbackListener);
	
	void syncUserFocusByUserId(long userId, boolean from, boolean local, WEACallbackListener callbackListener);
	void applyForCheckCodeWithMobile(String mobile,int type, int duration, boolean clean ,boolean isOff, WEACallbackListener callbackListener);
	
	void verifyCheckCodeWithMobile(String mobile, String code, boolean isOff,WEACallbackListener callbackListener);
	
	void resetUserPwd(long userId, String pwd, boolean isOff, WEACallbackListener callbackListener);

	void bindMobileToAccount(long userId, String mobile,  boolean isOff, WEACallbackListener callbackListener);

	void fetchUserActOperList(long userId, byte operType, WEACallbackListener callbackListener);

	void updateUserActOperList(long userId, String actIds, byte operType, WEACallbackListener callbackListener);

	// 获取用户标签
	void fetchTagsOfUser(long userId, WEACallbackListener callbackListener);

	//　清楚用户标签
	void cleanTagsOfUser(long userId, byte type, WEACallbackListener callbackListener);

    void confirmRefresh(String key, Map<String, String> params, WEACallbackListener callbackListener);

	void getAppVersion(WEACallbackListener callbackListener);

	String fetchMyChannelsOfUser(long userId, boolean local, WEACallbackListener callbackListener);

	/**
	 * No listener is taken, so callers get no completion report through this interface.
	 */
	void modifyUserMobile(long userId, String mobileNew);

	void fetchUserFansJoinedStats(long userId, WEACallbackListener weaCallbackListener);

    void addFriend(ActFriendBean friendBean, boolean notifyToRemote, WEACallbackListener callbackListener);

    void addUserFocusing(ActUserFocusBean userFocusBean, boolean notifyToRemote, WEACallbackListener callbackListener);

    void removeUserFocusing(ActUserFocusBean userFocusBean, boolean notifyToRemote, WEACallbackListener callbackListener);
    
    /**
     * Contacts go in as one String, as do the phones of syncWZDIdsWithPhones, which takes userId
     * second instead of first.
     */
    void notifyWZDContacts(long userId, String contacts, WEACallbackListener callbackListener);
    
    void syncWZDIdsWithPhones(String phones, long userId, WEACallbackListener callbackListener);
    
    /**
     * Accepts the bean that ContactsUtils.genNewContactFriendFromContactItem builds, which arrives
     * with isBadged set to true.
     */
    void addNewContactFriendsOfUser(ActNewContactFriendBean bean);
    
    int countFriendsByUserId(long userId);
    
    /**
     * Platform and channel are byte codes, and the update version is a long beside the current
     * version string.
     */
    RetCode openWithVersion(long updateVersion, String curVersion, byte platform, byte channel, WEACallbackListener callbackListener);

    ActFriendBean getFriendByUserAndFriendId(long userId, long friendId);

    // 更新好友的头像版本号
    void updateFriendHeadPicVer(long userId, long friendId, boolean isNew);

    // 备注
    void modifyFriendRemarkName(long userId, long friendId, String oldName, boolean isReset, WEACallbackListener callbackListener);

    /**
     * Marking lhm final on an interface parameter does not bind implementations.
     */
    void modifyFriendStatus(long userId, long friendId, byte status, final boolean lhm, WEACallbackListener callbackListener);

    /**
     * 获取自己加入的群通讯
     */
    List<ActUserGroupBean> fetchGroupListByUserId(long userId, boolean local, Map<String, Integer> queryOpt,final boolean shouldLocal,
                                                                 WEACallbackListener callbackListener);

    /**
     * 创建群通讯
     */
    void addGroup(long userId, ActUserGroupBean usergroupBean, boolean notifyToRemote, WEACallbackListener callbackListener);

    /**
     * Friend ids are passed as a single String rather than a list, and removeFriendsOfGroup takes
     * them the same way.
     */
    void addFriendsToGroup(long userId, long groupId, String friendIds, boolean notifyToRemote, WEACallbackListener callbackListener);

    ActUserGroupBean getGroupById(long groupId);

    void removeGroup(long userId, long groupId, boolean notifyToRemote, WEACallbackListener callbackListener);

    void modifyGroupName(long userId, long groupId, String newName, boolean notifyToRemote, WEACallbackListener callbackListener);

    void removeFriendsOfGroup(long userId, long groupId, String friendIds, boolean notifyToRemote, WEACallbackListener callbackListener);

    /**
     * Also takes its user id as a String.
     */
    void fetchRCTokenOfUser(String userId,WEACallbackListener callbackListener);

	RetCode modifyUserInfo(ActUserBean user, int keyFlag, WEACallbackListener callbackListener);

    /**
     * Argument order is friendId then userId, the reverse of getFriendByUserAndFriendId and the
     * other friend calls. Both are longs, so a swap compiles unnoticed.
     */
    void acceptAndToBeFriend(long friendId, long userId, byte status, boolean notifyToRemote, WEACallbackListener callbackListener);

    List<ActNewContactFriendBean>  loadNewContactFriendsByUserId(long userId);

    List<ActFriendBean>  loadNewFriendsByUserId(long userId);

    List<ActNewContactFriendBean>  loadInvitedContactFriendsByUserId(long userId);

    List<ActFriendBean>  loadNormalFriendsByUserId(long userId);

    /**
     * 删除用户的通讯录朋友数据
     */
    void removeNewContactFriendOfUser(long userId, long friendId);

    /**
     * This overload is keyed by a phone string instead of user and friend ids.
     */
    void removeNewContactFriendOfUser(String phone);

    void cleanNewContactFriendsOfUser();

    void cleanBadgedFriendsOfUser(long userId);

    void addDrawLotsBean(ActUserDrawLotsBean drawLotsBean);

    List<ActUserDrawLotsBean> loadAllDrawLots();

    /**
     * Returns a long, while countFriendsByUserId returns an int.
     */
    long countAllDrawLots();

    /**
     * 移除单条用户的抽奖记录
     */
    boolean removeDrawLotsBean(ActUserDrawLotsBean drawLotsBean);

    void clearAllLotsBean();
    void sendDeviceTokenWithOldDeviceToken(String curToken, String oldToken, WEACallbackListener callbackListener);

    /**
     * 根据微信的code获取用户信息
     */
    RetCode fetchWeixinUserInfo(String code, WEACallbackListener weaCallbackListener);

    /**
     * Argument order differs from createChatGroupWithGroupId: userId comes before groupName here
     * and after it there. All three are Strings, so a swap compiles.
     */
    void joinChatGroupWithUserId(String rcId, String userId, String groupName);

    void createChatGroupWithGroupId(String rcId, String groupName, String userId);

    /**
     * Answered directly as a boolean, with no listener.
     */
    boolean hasBadgedFriendsOfUser(long userId);
}
