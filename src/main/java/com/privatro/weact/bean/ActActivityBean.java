/*
 * Holds one activity row and adds greenDAO-style active-entity calls plus read-only helpers that
 * interpret its status, category, flag bytes and member list. __setDaoSession attaches a session
 * and also picks this entity's DAO. delete, update and refresh need that DAO, and getMembers needs
 * the session and a non-null key to load members lazily. Member lookup, counting, join checks and
 * id lists all go through getMembers, so on an attached bean the first of them can run a query.
 * duplicateAct builds a detached copy through the all-fields constructor.
 */
package com.privatro.weact.bean;

import android.text.TextUtils;

import com.privatro.weact.dao.ActActivityBeanDao;
import com.privatro.weact.dao.ActMemberBeanDao;
import com.privatro.weact.dao.DaoSession;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.EActBadgeType;
import com.privatro.weact.functions.bo.EActState;
import com.privatro.weact.functions.bo.EActSwitchTagType;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动 (category 1 = 约, 2 = 足迹, 3 = 公开活动). Entity for table "tab_act_activity"; the to-many
 * members are the ActMemberBean rows whose activityId is this entityId.
 */
public class ActActivityBean {

    private Long entityId;
    private String title;
    private String type;
    /**
     * Compared with 1, 2 and 3 by isPrivate, isFootprint and isPublicAct; a null category matches
     * none of them.
     */
    private Byte category;
    private Byte subCategory;
    /**
     * Read through statusValue as an unsigned 0 to 255 value, with null read as 0, before any
     * comparison with EActState values.
     */
    private Byte status;
    private String desc;
    /**
     * A primitive, so it is 0 rather than null when unset; getMembersSize, hasMemberJoinedThisAct
     * and generateGroupAndMemberIdList compare member user ids against it.
     */
    private long creator;
    private String creatorName;
    private Long organizer;
    private String organizerName;
    private String address;
    private String cityName;
    private String districtName;
    private Date beginTime;
    private Date endTime;
    private Date acceptingBeginTime;
    private Date acceptingEndTime;
    private String enrollItems;
    private String feePay;
    private String attrContentFileName;
    private String scheduleInfo;
    private Integer maxCandidatee;
    private Integer numOfAccepted;
    private String actIconFileName;
    /**
     * Bit flags tested by needApprove against the EActSwitchTagType masks; null reads as 0, so no
     * flag is set.
     */
    private Byte switchesTag;
    private Boolean needEnroll;
    private Byte reminderOffsetType;
    private Byte recurrenceType;
    private Boolean completed;
    private Date creationDate;
    private String temp1;
    private String temp2;
    private String cfgRefund;
    private String appVer;
    /**
     * generateGroupAndMemberIdList keeps only the part before the first ';' and rebuilds the user
     * part from the current members.
     */
    private String tempUserIdList;
    private String myLocationInfo;
    private Double latitude;
    private Double longitude;
    private Long footprintOrActId;
    private Integer likesNum;
    private Integer msgsNum;
    private Integer scannedNum;
    private Integer sharedNum;
    /**
     * Bit 0x1 and bit 0x2 are set and cleared independently by likesUpdated and msgsUpdated; null
     * reads as 0.
     */
    private Byte likesMsgsTag;
    private String tagsInfo;
    /**
     * Cache of the member rows; null means not loaded yet, getMembers fills it on the next call
     * and resetMembers sets it back to null.
     */
    private List<ActMemberBean> members;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ActActivityBeanDao myDao;

    public ActActivityBean() {
    }

    /**
     * Sets only the key; every other boxed field stays null and creator stays 0.
     */
    public ActActivityBean(Long entityId) {
        this.entityId = entityId;
    }

    /** A new, not yet saved activity of the given category. */
    public ActActivityBean(byte category) {
        // The key is 0, not null, so once a session is attached getMembers queries members for key
        // 0 instead of returning null; all other fields stay null and creator stays 0.
        this.entityId = 0L;
        this.category = category;
        // Starting at ActStateInit makes beInitial true and makes outStatusStr return the draft
        // label.
        this.status = (byte) EActState.ActStateInit.getValue();
        this.maxCandidatee = 0;
    }

    /**
     * Assigns every stored field one to one from its argument without checks; duplicateAct passes
     * its arguments in exactly this order, so adding a field means extending both.
     */
    public ActActivityBean(Long entityId, String title, String type, Byte category, Byte subCategory, Byte status, String desc, long creator, String creatorName, Long organizer, String organizerName, String address, String cityName, String districtName, Date beginTime, Date endTime, Date acceptingBeginTime, Date acceptingEndTime, String enrollItems, String feePay, String attrContentFileName, String scheduleInfo, Integer maxCandidatee, Integer numOfAccepted, String actIconFileName, Byte switchesTag, Boolean needEnroll, Byte reminderOffsetType, Byte recurrenceType, Boolean completed, Date creationDate, String temp1, String temp2, String cfgRefund, String appVer, String tempUserIdList, String myLocationInfo, Double latitude, Double longitude, Long footprintOrActId, Integer likesNum, Integer msgsNum, Integer scannedNum, Integer sharedNum, Byte likesMsgsTag, String tagsInfo) {
        this.entityId = entityId;
        this.title = title;
        this.type = type;
        this.category = category;
        this.subCategory = subCategory;
        this.status = status;
        this.desc = desc;
        this.creator = creator;
        this.creatorName = creatorName;
        this.organizer = organizer;
        this.organizerName = organizerName;
        this.address = address;
        this.cityName = cityName;
        this.districtName = districtName;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.acceptingBeginTime = acceptingBeginTime;
        this.acceptingEndTime = acceptingEndTime;
        this.enrollItems = enrollItems;
        this.feePay = feePay;
        this.attrContentFileName = attrContentFileName;
        this.scheduleInfo = scheduleInfo;
        this.maxCandidatee = maxCandidatee;
        this.numOfAccepted = numOfAccepted;
        this.actIconFileName = actIconFileName;
        this.switchesTag = switchesTag;
        this.needEnroll = needEnroll;
        this.reminderOffsetType = reminderOffsetType;
        this.recurrenceType = recurrenceType;
        this.completed = completed;
        this.creationDate = creationDate;
        this.temp1 = temp1;
        this.temp2 = temp2;
        this.cfgRefund = cfgRefund;
        this.appVer = appVer;
        this.tempUserIdList = tempUserIdList;
        this.myLocationInfo = myLocationInfo;
        this.latitude = latitude;
        this.longitude = longitude;
        this.footprintOrActId = footprintOrActId;
        this.likesNum = likesNum;
        this.msgsNum = msgsNum;
        this.scannedNum = scannedNum;
        this.sharedNum = sharedNum;
        this.likesMsgsTag = likesMsgsTag;
        this.tagsInfo = tagsInfo;
    }
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, after which delete, update and refresh throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getActActivityBeanDao() : null;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Byte getCategory() {
        return category;
    }

    public void setCategory(Byte category) {
        this.category = category;
    }

    public Byte getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(Byte subCategory) {
        this.subCategory = subCategory;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getCreator() {
        return creator;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public Long getOrganizer() {
        return organizer;
    }

    public void setOrganizer(Long organizer) {
        this.organizer = organizer;
    }

    public String getOrganizerName() {
        return organizerName;
    }

    public void setOrganizerName(String organizerName) {
        this.organizerName = organizerName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getAcceptingBeginTime() {
        return acceptingBeginTime;
    }

    public void setAcceptingBeginTime(Date acceptingBeginTime) {
        this.acceptingBeginTime = acceptingBeginTime;
    }

    public Date getAcceptingEndTime() {
        return acceptingEndTime;
    }

    public void setAcceptingEndTime(Date acceptingEndTime) {
        this.acceptingEndTime = acceptingEndTime;
    }

    public String getEnrollItems() {
        return enrollItems;
    }

    public void setEnrollItems(String enrollItems) {
        this.enrollItems = enrollItems;
    }

    public String getFeePay() {
        return feePay;
    }

    public void setFeePay(String feePay) {
        this.feePay = feePay;
    }

    public String getAttrContentFileName() {
        return attrContentFileName;
    }

    public void setAttrContentFileName(String attrContentFileName) {
        this.attrContentFileName = attrContentFileName;
    }

    public String getScheduleInfo() {
        return scheduleInfo;
    }

    public void setScheduleInfo(String scheduleInfo) {
        this.scheduleInfo = scheduleInfo;
    }

    public Integer getMaxCandidatee() {
        return maxCandidatee;
    }

    public void setMaxCandidatee(Integer maxCandidatee) {
        this.maxCandidatee = maxCandidatee;
    }

    public Integer getNumOfAccepted() {
        return numOfAccepted;
    }

    public void setNumOfAccepted(Integer numOfAccepted) {
        this.numOfAccepted = numOfAccepted;
    }

    public String getActIconFileName() {
        return actIconFileName;
    }

    public void setActIconFileName(String actIconFileName) {
        this.actIconFileName = actIconFileName;
    }

    public Byte getSwitchesTag() {
        return switchesTag;
    }

    public void setSwitchesTag(Byte switchesTag) {
        this.switchesTag = switchesTag;
    }

    public Boolean getNeedEnroll() {
        return needEnroll;
    }

    public void setNeedEnroll(Boolean needEnroll) {
        this.needEnroll = needEnroll;
    }

    public Byte getReminderOffsetType() {
        return reminderOffsetType;
    }

    public void setReminderOffsetType(Byte reminderOffsetType) {
        this.reminderOffsetType = reminderOffsetType;
    }

    public Byte getRecurrenceType() {
        return recurrenceType;
    }

    public void setRecurrenceType(Byte recurrenceType) {
        this.recurrenceType = recurrenceType;
    }

    public Boolean getCompleted() {
        return completed;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getTemp1() {
        return temp1;
    }

    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }

    public String getTemp2() {
        return temp2;
    }

    public void setTemp2(String temp2) {
        this.temp2 = temp2;
    }

    public String getCfgRefund() {
        return cfgRefund;
    }

    public void setCfgRefund(String cfgRefund) {
        this.cfgRefund = cfgRefund;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getTempUserIdList() {
        return tempUserIdList;
    }

    public void setTempUserIdList(String tempUserIdList) {
        this.tempUserIdList = tempUserIdList;
    }

    public String getMyLocationInfo() {
        return myLocationInfo;
    }

    public void setMyLocationInfo(String myLocationInfo) {
        this.myLocationInfo = myLocationInfo;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Long getFootprintOrActId() {
        return footprintOrActId;
    }

    public void setFootprintOrActId(Long footprintOrActId) {
        this.footprintOrActId = footprintOrActId;
    }

    public Integer getLikesNum() {
        return likesNum;
    }

    public void setLikesNum(Integer likesNum) {
        this.likesNum = likesNum;
    }

    public Integer getMsgsNum() {
        return msgsNum;
    }

    public void setMsgsNum(Integer msgsNum) {
        this.msgsNum = msgsNum;
    }

    public Integer getScannedNum() {
        return scannedNum;
    }

    public void setScannedNum(Integer scannedNum) {
        this.scannedNum = scannedNum;
    }

    public Integer getSharedNum() {
        return sharedNum;
    }

    public void setSharedNum(Integer sharedNum) {
        this.sharedNum = sharedNum;
    }

    public Byte getLikesMsgsTag() {
        return likesMsgsTag;
    }

    public void setLikesMsgsTag(Byte likesMsgsTag) {
        this.likesMsgsTag = likesMsgsTag;
    }

    public String getTagsInfo() {
        return tagsInfo;
    }

    public void setTagsInfo(String tagsInfo) {
        this.tagsInfo = tagsInfo;
    }

    /**
     * To-many relationship, resolved on first access (and after reset). A bean that was never
     * stored returns the list given to setMembers, or null.
     */
    public List<ActMemberBean> getMembers() {
        if (members == null) {
            final DaoSession daoSession = this.daoSession;
            // With no session or no key there is nothing to query, so null is returned and members
            // stays unset, letting a call made after attachment load the list.
            if (daoSession == null || entityId == null) {
                return null;
            }
            ActMemberBeanDao targetDao = daoSession.getActMemberBeanDao();
            // The query runs outside the lock, so two threads may both query; the recheck below
            // keeps whichever list was stored first.
            List<ActMemberBean> membersNew = targetDao._queryActActivityBean_Members(entityId);
            synchronized (this) {
                // Rechecked under the lock so that a list stored meanwhile by setMembers or
                // another thread is kept rather than overwritten.
                if (members == null) {
                    members = membersNew;
                }
            }
        }
        return members;
    }

    public synchronized void setMembers(List<ActMemberBean> members) {
        this.members = members;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMembers() {
        members = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only when __setDaoSession receives a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    private int statusValue() {
        // Masking with 0xFF maps a negative byte into 128 to 255, e.g. (byte) -126 becomes 130, so
        // codes above 127 compare correctly.
        return status == null ? 0 : (status & 0xFF);
    }

    public boolean beInitial() {
        return statusValue() == EActState.ActStateInit.getValue();
    }

    /** Saved locally only, not yet published. */
    public boolean beDraft() {
        return statusValue() == EActState.ActStateNew.getValue();
    }

    public boolean beenCancelled() {
        return statusValue() == EActState.ActStateCancelled.getValue();
    }

    /** Published, enrolling, running and ended all count as published. */
    public boolean beenPublished() {
        // The test is by value, so any status value at or above ActStatePublished's counts,
        // whatever state it names.
        return statusValue() >= EActState.ActStatePublished.getValue();
    }

    /** Ended by status, or its end time has passed. */
    public boolean beFinished() {
        // endTime is checked against the current clock, so an act can count as finished while its
        // stored status still says published or running.
        return statusValue() == EActState.EpublishedStateEnded.getValue()
                || (endTime != null && endTime.before(new Date()));
    }

    public boolean isPrivate() {
        // The null check comes first because the Byte is unboxed for the comparison.
        return category != null && category == 1;
    }

    public boolean isFootprint() {
        return category != null && category == 2;
    }

    public boolean isPublicAct() {
        return category != null && category == 3;
    }

    /** A simple private act (sub-category 1) has no schedule and no fee. */
    public boolean isSimplePrivate() {
        return subCategory != null && subCategory == 1;
    }

    /** Made by an app before 2.0, which did not send its version. */
    public boolean isV1() {
        // A null or empty appVer counts as V1, as does any version starting with "1.", e.g. "1.9";
        // "10.0" does not, because the prefix includes the dot.
        return TextUtils.isEmpty(appVer) || appVer.startsWith("1.");
    }

    public boolean isFree() {
        return isFree(feePay);
    }

    public static boolean isFree(String feePay) {
        // The decision is delegated to the WEAActivityHelper singleton; the instance overload
        // passes this bean's feePay.
        return WEAActivityHelper.getInstance().isFreeForActPay(feePay);
    }

    public boolean needApprove() {
        // A null switchesTag reads as 0, so the result is false.
        int val = switchesTag == null ? 0 : switchesTag;
        return (val & EActSwitchTagType.ActSwitchWithApprove.getValue()) > 0;
    }

    /** bClear false marks a likes change (bit 0x1), true clears the mark. */
    public void likesUpdated(boolean bClear) {
        int tag = likesMsgsTag == null ? 0 : likesMsgsTag;
        // The byte is widened to int, the bit is set or cleared, and the result is cast back.
        // Starting from null: likesUpdated(false) gives 1, then msgsUpdated(false) gives 3, then
        // likesUpdated(true) gives 2.
        likesMsgsTag = (byte) (bClear ? (tag & (~1)) : (tag | 1));
    }

    /** bClear false marks a messages change (bit 0x2), true clears the mark. */
    public void msgsUpdated(boolean bClear) {
        int tag = likesMsgsTag == null ? 0 : likesMsgsTag;
        likesMsgsTag = (byte) (bClear ? (tag & (~2)) : (tag | 2));
    }

    public ActMemberBean getMemberWithId(long userId) {
        // May trigger the lazy member query; the first match is returned, so with duplicate rows
        // for one user only the first is seen.
        List<ActMemberBean> list = getMembers();
        if (list != null) {
            for (ActMemberBean member : list) {
                // getUserId returns a Long that is unboxed here, so the comparison is by value;
                // rows with a null id are skipped before it.
                if (member != null && member.getUserId() != null && member.getUserId() == userId) {
                    return member;
                }
            }
        }
        return null;
    }

    /** The badge of the user's own member row; none when the user is not a member. */
    public EActBadgeType badgeTypeOfActivityItem(long userId) {
        ActMemberBean member = getMemberWithId(userId);
        // A member whose badge type is null is treated the same as a non-member.
        if (member == null || member.getBadgeType() == null) {
            return EActBadgeType.ActBadgeNone;
        }
        return member.getActBadgeTypeEnum();
    }

    /**
     * True when the user is not in the member list or was removed from it (bWithRemovedLocally:
     * also when the user removed the act locally). The creator is never counted out.
     */
    public boolean notInOrRemovedFromMemberList(long creatorId, long userId, boolean bWithRemovedLocally) {
        // This test uses the creatorId argument, not this bean's creator field.
        if (creatorId == userId) {
            return false;
        }
        ActMemberBean member = getMemberWithId(userId);
        if (member == null) {
            return true;
        }
        // A member row with no status counts as still in the list, because beenRemoved is only
        // asked when status is set.
        if (member.getStatus() == null) {
            return false;
        }
        return member.beenRemoved() || (bWithRemovedLocally && member.isActRemovedLocally());
    }

    /** Members not removed; the creator and those waiting for approval only when asked. */
    public int getMembersSize(boolean bWithApproving, boolean bWithCreator) {
        int count = 0;
        List<ActMemberBean> list = getMembers();
        if (list != null) {
            for (ActMemberBean member : list) {
                // A null status counts as not removed; beenRemoved is only called when status is
                // non-null, and waitingToBeApproved only when type is non-null.
                if (member == null || (member.getStatus() != null && member.beenRemoved())) {
                    continue;
                }
                // Example with rows for the creator, an active user, one user waiting for approval
                // and one removed user: (false, false) gives 1 and (true, true) gives 3.
                if (!bWithCreator && member.getUserId() != null && member.getUserId() == creator) {
                    continue;
                }
                if (!bWithApproving && member.getType() != null && member.waitingToBeApproved()) {
                    continue;
                }
                count++;
            }
        }
        return count;
    }

    /** Someone other than the creator has joined. */
    public boolean hasMemberJoinedThisAct() {
        List<ActMemberBean> list = getMembers();
        if (list != null) {
            for (ActMemberBean member : list) {
                // The Long user id is unboxed against the long creator field, so this is a value
                // comparison. The member must also have a type that willJoin and must not be
                // removed, with a null status counting as not removed.
                if (member != null && member.getUserId() != null && member.getUserId() != creator
                        && member.getType() != null && member.willJoin()
                        && (member.getStatus() == null || !member.beenRemoved())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasOtherMembers() {
        // Members waiting for approval are counted, but the creator never is.
        return getMembersSize(true, false) > 0;
    }

    /** The groups and users to publish to, "groups;users", as the member picker wrote them. */
    public String memberGroupIdList() {
        return tempUserIdList;
    }

    /**
     * "groups;users" as the member picker writes it: the groups of tempUserIdList and the user ids
     * of the current members. Null when there are no such users.
     */
    public String generateGroupAndMemberIdList(boolean bWithCreator) {
        List<ActMemberBean> list = getMembers();
        // Null when the members cannot be loaded; null is also returned below when every row is
        // skipped, before the groups are read.
        if (list == null) {
            return null;
        }
        StringBuilder users = new StringBuilder();
        for (ActMemberBean member : list) {
            if (member == null || member.getUserId() == null || (member.getStatus() != null && member.beenRemoved())) {
                continue;
            }
            if (!bWithCreator && member.getUserId() == creator) {
                continue;
            }
            if (users.length() > 0) {
                users.append(",");
            }
            users.append(member.getUserId());
        }
        if (users.length() == 0) {
            return null;
        }
        // Groups default to an empty string, so with no tempUserIdList, or none with a ';', the
        // result starts with ';'. Example: tempUserIdList "10,11;5", members 5 (the creator) and
        // 8, bWithCreator false gives "10,11;8".
        String groups = "";
        if (!TextUtils.isEmpty(tempUserIdList)) {
            int index = tempUserIdList.indexOf(';');
            groups = index >= 0 ? tempUserIdList.substring(0, index) : "";
        }
        return groups + ";" + users;
    }

    /** "type,text" for the status label: 1 draft, 2 cancelled or deleted, 3 enrolling, 4 running, 5 ended. */
    public String outStatusStr(boolean bByTime) {
        int val = statusValue();
        // The checks run in this order, so init and new both give the draft label before any other
        // test.
        if (val == EActState.ActStateInit.getValue() || val == EActState.ActStateNew.getValue()) {
            return "1,草稿";
        }
        if (val == EActState.ActStateCancelled.getValue()) {
            // The text after the comma is the enum constant's string form, produced by
            // concatenation.
            return "2," + EActState.ActStateCancelled;
        }
        if (val == EActState.ActStateDeleted.getValue()) {
            return "2," + EActState.ActStateDeleted;
        }
        // With bByTime the label follows the clock instead of the stored sub-state. endTime
        // reached gives 5, else beginTime reached gives 4, else 3, and a null time skips its test.
        // Example: begin an hour ago and end tomorrow gives 4.
        if (bByTime && beenPublished()) {
            Date now = new Date();
            // !now.before(endTime) already holds at exactly endTime, so the end moment itself
            // counts as ended.
            if (endTime != null && !now.before(endTime)) {
                return "5," + EActState.EpublishedStateEnded;
            }
            if (beginTime != null && !now.before(beginTime)) {
                return "4," + EActState.EpublishedStateInRunning;
            }
            return "3," + EActState.EpublishedStateInEnrolling;
        }
        // Otherwise the stored value is matched against every EActState: ended maps to 5, running
        // to 4, and any other match to 3. No match returns null.
        for (EActState state : EActState.values()) {
            if (state.getValue() == val) {
                int type = state == EActState.EpublishedStateEnded ? 5
                        : state == EActState.EpublishedStateInRunning ? 4 : 3;
                return type + "," + state;
            }
        }
        return null;
    }

    /** A detached copy of the stored fields; the members and the key only when asked. */
    public ActActivityBean duplicateAct(boolean bWithMembers, boolean bWithEntityId) {
        // The copy has no session, so its delete, update and refresh throw until it is attached.
        // Fields are assigned by reference, so the Date objects are shared with this bean.
        ActActivityBean act = new ActActivityBean(bWithEntityId ? entityId : null, title, type, category, subCategory,
                status, desc, creator, creatorName, organizer, organizerName, address, cityName, districtName,
                beginTime, endTime, acceptingBeginTime, acceptingEndTime, enrollItems, feePay,
                attrContentFileName, scheduleInfo, maxCandidatee, numOfAccepted, actIconFileName, switchesTag,
                needEnroll, reminderOffsetType, recurrenceType, completed, creationDate, temp1, temp2,
                cfgRefund, appVer, tempUserIdList, myLocationInfo, latitude, longitude, footprintOrActId,
                likesNum, msgsNum, scannedNum, sharedNum, likesMsgsTag, tagsInfo);
        // The list is copied into a new ArrayList, but the ActMemberBean objects in it are the
        // same instances; the first getMembers call may run the query on this bean.
        if (bWithMembers && getMembers() != null) {
            act.setMembers(new ArrayList<>(getMembers()));
        }
        return act;
    }
}
