/*
 * Rich-text detail element for one schedule entry: date, time and description strings, a byte
 * category, and the creator and activity ids. setType tags it as TYPE_SCHEDULE and returns the
 * same object.
 */
package com.privatro.weact.functions.bo;

import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;

public class DetailScheduleInfoBean extends ElementBean {
    private String schdDate;
    private String schdTime;
    private String schdDesc;
    /**
     * Package access, like creatorId and actId, so code in this package can use these three
     * without the accessors.
     */
    byte category;
    long creatorId;
    long actId;

    /**
     * Sets no type in its own body; setType assigns TYPE_SCHEDULE.
     */
    public DetailScheduleInfoBean(){super();}


    @Override
    public ElementBean setType(){
        this.type = RTConstants.TYPE_SCHEDULE;
        return this;
    }

    public long getActId() {
        return actId;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }

    public byte getCategory() {
        return category;
    }

    public void setCategory(byte category) {
        this.category = category;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public String getSchdDate() {
        return schdDate;
    }

    public void setSchdDate(String schdDate) {
        this.schdDate = schdDate;
    }

    public String getSchdDesc() {
        return schdDesc;
    }

    public void setSchdDesc(String schdDesc) {
        this.schdDesc = schdDesc;
    }

    public String getSchdTime() {
        return schdTime;
    }

    public void setSchdTime(String schdTime) {
        this.schdTime = schdTime;
    }
}
