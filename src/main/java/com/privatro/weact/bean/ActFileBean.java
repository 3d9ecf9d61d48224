/*
 * Holds one file row tied to an activity and a user through their ids, as plain fields with
 * getters and setters and no DAO link of its own. The key is boxed and may be null, while
 * activityId and userId are primitives that read 0 when unset. srcType, category and state are
 * boxed bytes holding the codes listed in the class doc.
 */
package com.privatro.weact.bean;

import java.util.Date;

/**
 * A file (image) of an activity or a user. srcType 1 = activity/footprint images, 3 = activity detail and
 * cover, 11 = portrait; state 4 = deleted on the server.
 */
public class ActFileBean {

    /**
     * Null on a bean made with the no-arg constructor; the key-only and full constructors set it.
     */
    private Long entityId;
    /**
     * Primitive, so an unset activity id reads 0 rather than null, and 0 cannot be told apart from
     * a real id of 0.
     */
    private long activityId;
    private long userId;
    private String fileName;
    private String filePath;
    private String fileUrl;
    /**
     * Boxed, so a null code must be checked before it is unboxed or compared with a numeric
     * literal; the same holds for category and state.
     */
    private Byte srcType;
    private Byte category;
    private Byte state;
    private String nickName;
    private String tags;
    private Date createdTime;

    /**
     * Leaves the key and all boxed fields null, and activityId and userId at 0.
     */
    public ActFileBean() {
    }

    public ActFileBean(Long entityId) {
        this.entityId = entityId;
    }

    /**
     * Assigns each of the twelve fields one to one from its argument, without checks or copies.
     */
    public ActFileBean(Long entityId, long activityId, long userId, String fileName, String filePath, String fileUrl, Byte srcType, Byte category, Byte state, String nickName, String tags, Date createdTime) {
        this.entityId = entityId;
        this.activityId = activityId;
        this.userId = userId;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileUrl = fileUrl;
        this.srcType = srcType;
        this.category = category;
        this.state = state;
        this.nickName = nickName;
        this.tags = tags;
        this.createdTime = createdTime;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public Byte getSrcType() {
        return srcType;
    }

    public void setSrcType(Byte srcType) {
        this.srcType = srcType;
    }

    public Byte getCategory() {
        return category;
    }

    public void setCategory(Byte category) {
        this.category = category;
    }

    public Byte getState() {
        return state;
    }

    public void setState(Byte state) {
        this.state = state;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }
}
