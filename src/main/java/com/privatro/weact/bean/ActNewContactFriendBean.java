/*
 * Holds one record as plain mutable state: an entity id, a user id, a wzdId with its wzdName, a
 * nickname, a status byte, a badge flag, a phone number and an invitation time. Each field is read
 * and written only through its getter and setter, with no validation, derived values or
 * persistence logic.
 */
package com.privatro.weact.bean;

import java.util.Date;

public class ActNewContactFriendBean {

    private Long entityId;
    /**
     * Primitive long, unlike the other ids, so it is never null and reads 0 when the bean is built
     * with either of the shorter constructors.
     */
    private long userId;
    private Long wzdId;
    private String nickName;
    private String wzdName;
    private Byte status;
    private Boolean isBadged;
    private String phoneNum;
    private Date invitedTime;

    public ActNewContactFriendBean() {
    }

    /**
     * Sets only entityId; every object field stays null and userId stays 0.
     */
    public ActNewContactFriendBean(Long entityId) {
        this.entityId = entityId;
    }

    /**
     * Assigns each argument directly, so the Date passed in is the same mutable instance that
     * getInvitedTime later returns.
     */
    public ActNewContactFriendBean(Long entityId, long userId, Long wzdId, String nickName, String wzdName, Byte status, Boolean isBadged, String phoneNum, Date invitedTime) {
        this.entityId = entityId;
        this.userId = userId;
        this.wzdId = wzdId;
        this.nickName = nickName;
        this.wzdName = wzdName;
        this.status = status;
        this.isBadged = isBadged;
        this.phoneNum = phoneNum;
        this.invitedTime = invitedTime;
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

    public Long getWzdId() {
        return wzdId;
    }

    public void setWzdId(Long wzdId) {
        this.wzdId = wzdId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getWzdName() {
        return wzdName;
    }

    public void setWzdName(String wzdName) {
        this.wzdName = wzdName;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    /**
     * Returns the Boolean wrapper, which is null until set; unboxing that null in a boolean test
     * throws NullPointerException.
     */
    public Boolean getIsBadged() {
        return isBadged;
    }

    public void setIsBadged(Boolean isBadged) {
        this.isBadged = isBadged;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public Date getInvitedTime() {
        return invitedTime;
    }

    public void setInvitedTime(Date invitedTime) {
        this.invitedTime = invitedTime;
    }

}
