/*
 * Plain data holder for one message posted on an activity's board: the sender, an optional
 * receiver, the text, a state code and the send time. It has no behaviour beyond its constructors
 * and accessors. The constructors build a row empty, from its key alone, or with every stored
 * column in field order, while retractable is set separately by whoever shows the message.
 */
package com.privatro.weact.bean;

import java.util.Date;

/**
 * A message on the board of an activity. state 4 = deleted on the server.
 */
public class ActMessageBean {

    /**
     * Boxed, so it can be null; the key-only constructor fills just this field and leaves the
     * others at their defaults.
     */
    private Long entityId;
    private long activityId;
    private long senderId;
    private String senderName;
    /**
     * Boxed, unlike senderId, so it can hold null where senderId would read 0.
     */
    private Long receiverId;
    private String receiverName;
    private String message;
    /**
     * Nullable byte code kept exactly as set; the bean neither checks nor interprets it, so
     * callers compare it themselves.
     */
    private Byte state;
    private Date sendTime;

    /** Shown only: whether the current user may still retract it. Not stored. */
    private transient Boolean retractable;

    public ActMessageBean() {
    }

    public ActMessageBean(Long entityId) {
        this.entityId = entityId;
    }

    /**
     * Arguments follow the field order; retractable is not among them and stays null.
     */
    public ActMessageBean(Long entityId, long activityId, long senderId, String senderName, Long receiverId, String receiverName, String message, Byte state, Date sendTime) {
        this.entityId = entityId;
        this.activityId = activityId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.receiverId = receiverId;
        this.receiverName = receiverName;
        this.message = message;
        this.state = state;
        this.sendTime = sendTime;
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

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public Long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(Long receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Byte getState() {
        return state;
    }

    public void setState(Byte state) {
        this.state = state;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public Boolean getRetractable() {
        return retractable;
    }

    public void setRetractable(Boolean retractable) {
        this.retractable = retractable;
    }
}
