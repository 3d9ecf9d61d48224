/*
 * Declares the activity operations the app calls: activities, members, messages, likes, stats,
 * image and ad files, and public activity types, each with create, change, remove or sync calls.
 * Every method that takes a WEACallbackListener returns void and reports through that listener.
 * The find, count and get methods return their result directly and take no listener. Many calls
 * also take isLocal or isNotify flags, whose effect is decided by the implementation.
 */
package com.privatro.weact.functions.mgr;

import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActFileBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.bean.ActMessageBean;
import com.privatro.weact.bean.PubActTypeBean;
import com.privatro.weact.bean.PubAdFileBean;
import com.privatro.weact.common.network.WEACallbackListener;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ActivityMgrIntf {

    void createAct(ActActivityBean bean, boolean isLocal, WEACallbackListener listener);
    /**
     * params maps String to String here, while the sync methods below take params as a map from
     * String to Integer.
     */
    void confirmRefresh(String tag, Map<String, String> params, WEACallbackListener listener);
    public void addActivityMember(ActActivityBean actBean, ActMemberBean memberBean, String srcFrom, boolean isMyOwn, WEACallbackListener listener);
    public void updateActMemberStatus(long actId, ActMemberBean memberBean, boolean isRollup, int status, boolean isNotify, WEACallbackListener listener);
    void modifyAct(ActActivityBean bean, boolean isLocal, WEACallbackListener listener);
    void removeAct(long actId, boolean isLocal, WEACallbackListener listener);
    void rollupActMembers(long userId, String phoneNo, boolean isLocal, WEACallbackListener listener);
    void removeActivityMember(long actId, long userId, boolean isMyOwn, WEACallbackListener listener);
    void syncActivitiesToLocal(long userId, byte actType, boolean isLocal, Map<String, Integer> params, WEACallbackListener listener);
    void syncActivityMembersToLocal(long actId, boolean isLocal, Map<String, Integer> params, WEACallbackListener listener);
    void syncActivityByActId(long actId, boolean isLocal, boolean isNotify, WEACallbackListener listener);
    /**
     * Takes one actId plus a String actIds, so several ids travel as a single string whose format
     * the implementation defines.
     */
    void syncActivitiesByActIds(long actId, String actIds, WEACallbackListener listener);
    void syncActMessagesOfAct(long actId, boolean isNotify, Map<String, Integer> params, WEACallbackListener listener);
    void addActMessage(ActMessageBean messageBean, boolean isNotify, WEACallbackListener listener);
    void updateActStatus(long actId, byte status, boolean isNotify, WEACallbackListener listener);
    void removeActMessage(long id, long userId, boolean isNotify, WEACallbackListener listener);
    List<ActMessageBean> findTopNMessagesByActId(long actId, boolean isLocal, int topN);
    List<ActMemberBean> findAllMembersOfAct(long actId);
    ActMemberBean getActMemberWithUserId(long actId, long userId);
    List<ActMessageBean> findAllMsgsByActIdLocally(long actId);
    void uploadImageFile(long userId, String localPath, byte fileType, WEACallbackListener listener);
    ActFileBean findActFileOfAct(long actId, String key);
    List<ActFileBean> findAllActFilesByActId(long actId, int appId);
    void syncActFilesOfAct(long actId, byte subject, boolean isLocal, Map<String, Integer> params, WEACallbackListener listener);
    void publishActivity(long userId, String memo, byte status, int currOffset, boolean isLocal, WEACallbackListener listener);
    void syncPubFocusingBeInvitedActs(long userId, byte status, boolean isLocal, Map<String, Integer> params, WEACallbackListener listener);
    void syncPubActsToLocal(long userId, boolean isLocal, Map<String, String> location, Map<String, Integer> params, WEACallbackListener listener);
    void syncAllPubActTypes(String level, String tag, WEACallbackListener listener);
    List<PubActTypeBean> findActTypesByLevel(byte level);
    /**
     * The final modifiers on these parameters do not bind implementations, since Java does not
     * carry them over from an interface.
     */
    void syncPubActTagWithDurtaion(final long userId, Map<String, String> location, final String level, final String tag, WEACallbackListener listener);
    List<PubActTypeBean> findSubActTypesByParentName(String parentName);
    /**
     * One of the few finders that also takes isNotify; it returns its list directly even though it
     * has no listener to notify.
     */
    List<ActActivityBean> findPubActsAttendedByMemberId(long userId, boolean isLocal, Date startTime, byte status, int currOffset, int maxSize, String token, boolean isNotify);
    List<ActActivityBean> findAllPubActivities(final byte status, final boolean isLocal);
    List<ActActivityBean> findAllActivities(final byte status, final boolean isLocal);
    ActActivityBean findActivityById(long actId);
    String findActTypeParentNameBySubName(String subName);
    List<PubActTypeBean> findActTypesShownInTop();
    List<ActActivityBean> findAllActivitiesByCreatorId(long creatorId, Date startTime, byte status, int currOffset, int maxSize, String token, boolean isLocal);
    /**
     * These finders share the parameter list startTime, status, currOffset, maxSize, token,
     * isLocal in that order, so a caller can switch between them without reshaping its arguments.
     */
    List<ActActivityBean> findAllActivitiesByMemberId(long userId, Date startTime, byte status, int currOffset, int maxSize, String token, boolean isLocal);
    /**
     * Takes the same parameters as findAllActivitiesWithDate but returns a long count instead of a
     * list.
     */
    long countAllActivitiesWithDate(Date startTime, byte status, int currOffset, int maxSize, String token, boolean isLocal);
    long countAllMineFilesWithSrcType(long creatorId, int appId, long actId);
    long countOfActByCategoryLocally(byte category);
    List<ActActivityBean> findAllFootprintsByCreatorId(long creatorId, int currOffset, int maxSize, boolean isLocal);
    List<ActActivityBean> findAllActivitiesWithDate(Date startTime, byte status, int currOffset, int maxSize, String token, boolean isLocal);
    List<ActActivityBean> findAllActsAttendedByMemberId(long userId, Date startTime, byte status, int currOffset, int maxSize, String token, boolean isLocal);
    public void addActStats(long actId, long userId, boolean isStats, byte status, boolean isNotify, WEACallbackListener listener);
    public void checkMyLikesOfAct(long actId, long userId, boolean isDetail, WEACallbackListener listener);
    /**
     * Returns nothing and takes no listener, so callers get no completion signal or result.
     */
    public void updateLikesMsgsOfActLocally(long actId, int matchedId, boolean isLikes);
    public List<ActActivityBean> findAllActsWithIds(Set<Long> actIds);
    /**
     * Takes the activity's creatorId, whereas addActLikes takes the id of the user giving the
     * like.
     */
    public void syncActLikesOfAct(long actId, long creatorId, WEACallbackListener listener);
    public void addActLikes(long actId, long userId, boolean isLikes, boolean isNotify, WEACallbackListener listener);
    public List<String> getLikesSenderNames(long actId);
    public List<String> getLikesSenders(long actId);
    public void syncStatsOfMembersOfAct(long actId, WEACallbackListener listener);
    /**
     * Like updateLikesMsgsOfActLocally, this gives callers no listener and no return value.
     */
    public void removeImgFileForKey(String fileKey, long actId, boolean isLocal, boolean isNotify, byte subject);
    public void updateTagsOfActImg(long actId, String oldKey, String newKey, boolean isLocal, WEACallbackListener listener);
    /**
     * Reports its outcome only through the boolean it returns.
     */
    public boolean clearLikesMsgsTagsOfAct(long actId, byte subject, boolean isLikes, boolean isLocal);
    /**
     * userId is an int here, unlike the long user ids used everywhere else in this interface.
     */
    public void syncAdFilesOfApp(int userId, WEACallbackListener listener);
    List<PubAdFileBean> findAdFilesOfApp(int versionNo);
    public void syncActDetailContentDataFile(long actId, long userId, boolean isApp, WEACallbackListener listener);
    /**
     * subject is an int here, while syncActFilesOfAct and removeImgFileForKey take it as a byte.
     */
    void clearAllActFilesByActId(long actId, int subject);
}
