/*
 * Holds one friend relation owned by userId and pointing at friendId, with display names, a status
 * code, a head picture version, two flags and two dates. It is a plain value holder with getters
 * and setters only; the full constructor assigns all twelve fields without checks.
 */
package com.privatro.weact.bean;

import java.util.Date;

/**
 * A friend record of the user userId. status 1 = friend, 2 = request sent, 3 = request received,
 * 11 = new contact.
 */
public class ActFriendBean {

    private Long entityId;
    /**
     * A primitive owner id that reads 0 when unset, while friendId is boxed and may be null.
     */
    private long userId;
    private Long friendId;
    private String nickName;
    private String remarkName;
    private String desc;
    /**
     * Boxed byte holding the codes from the class doc; null when unset, so check before unboxing.
     */
    private Byte status;
    /**
     * Boxed, so it is null until set; compare it with equals or unbox it only after a null check.
     */
    private Integer friendHeadPicVer;
    /**
     * These Boolean flags may be null, and using one directly in an if unboxes it and throws
     * NullPointerException when it is unset.
     */
    private Boolean isFriendHeadPicChanged;
    private Boolean isBadged;
    /**
     * The Date fields hold whatever instance is passed in; neither the constructor nor the setters
     * copy it.
     */
    private Date invitationDate;
    private Date acceptedDate;

    /**
     * Leaves userId at 0 and every other field null.
     */
    public ActFriendBean() {
    }

    public ActFriendBean(Long entityId) {
        this.entityId = entityId;
    }

    public ActFriendBean(Long entityId, long userId, Long friendId, String nickName, String remarkName, String desc, Byte status, Integer friendHeadPicVer, Boolean isFriendHeadPicChanged, Boolean isBadged, Date invitationDate, Date acceptedDate) {
        this.entityId = entityId;
        this.userId = userId;
        this.friendId = friendId;
        this.nickName = nickName;
        this.remarkName = remarkName;
        this.desc = desc;
        this.status = status;
        this.friendHeadPicVer = friendHeadPicVer;
        this.isFriendHeadPicChanged = isFriendHeadPicChanged;
        this.isBadged = isBadged;
        this.invitationDate = invitationDate;
        this.acceptedDate = acceptedDate;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Long getFriendId() {
        return friendId;
    }

    public void setFriendId(Long friendId) {
        this.friendId = friendId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Integer getFriendHeadPicVer() {
        return friendHeadPicVer;
    }

    public void setFriendHeadPicVer(Integer friendHeadPicVer) {
        this.friendHeadPicVer = friendHeadPicVer;
    }

    /**
     * The getter keeps the field's is prefix, giving getIsFriendHeadPicChanged rather than
     * isFriendHeadPicChanged; getIsBadged follows the same pattern.
     */
    public Boolean getIsFriendHeadPicChanged() {
        return isFriendHeadPicChanged;
    }

    public void setIsFriendHeadPicChanged(Boolean isFriendHeadPicChanged) {
        this.isFriendHeadPicChanged = isFriendHeadPicChanged;
    }

    public Boolean getIsBadged() {
        return isBadged;
    }

    public void setIsBadged(Boolean isBadged) {
        this.isBadged = isBadged;
    }

    public Date getInvitationDate() {
        return invitationDate;
    }

    public void setInvitationDate(Date invitationDate) {
        this.invitationDate = invitationDate;
    }

    public Date getAcceptedDate() {
        return acceptedDate;
    }

    public void setAcceptedDate(Date acceptedDate) {
        this.acceptedDate = acceptedDate;
    }
}
