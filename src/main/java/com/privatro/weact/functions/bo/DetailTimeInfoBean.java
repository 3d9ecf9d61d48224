/*
 * Holds the times, fee and creator data shown in one row of the activity detail page. Values
 * arrive as display strings through the setters, and setType marks the element with the time-info
 * type from RTConstants. Only creatorId among the ids has a getter.
 */
package com.privatro.weact.functions.bo;

import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;

/**
 * Rich-text element, type 18, for the time row of the activity detail page: begin, end and
 * enroll-end times, fee and refund terms, and who created it when. Times are display strings.
 */
public class DetailTimeInfoBean extends ElementBean {
    /**
     * actId, category and bDraft have setters only; nothing in this class reads them.
     */
    private long actId;
    private byte category;
    private long creatorId;
    private boolean bDraft;
    /**
     * The times are stored already formatted, so this class does no date parsing.
     */
    private String beginTime;
    private String endTime;
    private String enrollEndTime;
    /**
     * Fee and refund text, shown as given.
     */
    private String feeInfo;
    private String cfgRefund;
    private String createdTime;
    private String creatorName;

    /**
     * The type stays unset until setType is called.
     */
    public DetailTimeInfoBean(){super();}

    /**
     * Returns this as an ElementBean so the call can be chained.
     */
    @Override
    public ElementBean setType(){
        this.type = RTConstants.TYPE_TIME_INFO;
        return this;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }

    public void setCategory(byte category) {
        this.category = category;
    }

    /**
     * The one id here with a getter.
     */
    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    /**
     * Stored but not read by this class.
     */
    public void setDraft(boolean bDraft) {
        this.bDraft = bDraft;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEnrollEndTime() {
        return enrollEndTime;
    }

    public void setEnrollEndTime(String enrollEndTime) {
        this.enrollEndTime = enrollEndTime;
    }

    public String getFeeInfo() {
        return feeInfo;
    }

    public void setFeeInfo(String feeInfo) {
        this.feeInfo = feeInfo;
    }

    public String getCfgRefund() {
        return cfgRefund;
    }

    public void setCfgRefund(String cfgRefund) {
        this.cfgRefund = cfgRefund;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }
}
