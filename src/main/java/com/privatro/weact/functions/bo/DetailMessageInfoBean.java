/*
 * Holds one activity message for a row of the detail page: the text, the sender, an optional
 * receiver and the send time. setType marks the element with the message type from RTConstants.
 * The activity id and receiver id have setters but no getters here.
 */
package com.privatro.weact.functions.bo;

import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;

import java.util.Date;

/**
 * Rich-text element, type 21, for one message of the activity shown on the detail page.
 */
public class DetailMessageInfoBean extends ElementBean {
    private String message;
    private long senderId;
    private String senderName;
    /**
     * A boxed Long, so it can be null when a message has no receiver, unlike the primitive
     * senderId.
     */
    private Long receiverId;
    private String receiverName;
    /**
     * Date is mutable and is stored as given, so a later change to that object shows up here.
     */
    private Date sendTime;
    private long actId;

    /**
     * The type is set by a separate setType call, not by this constructor.
     */
    public DetailMessageInfoBean(){super();}

    @Override
    public ElementBean setType(){
        this.type = RTConstants.TYPE_MESSAGE;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    /**
     * Write-only here; no getter exists for receiverId.
     */
    public void setReceiverId(Long receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Write-only here; no getter exists for actId.
     */
    public void setActId(long actId) {
        this.actId = actId;
    }
}
