/*
 * Rich-text detail element for one enrolled member: user id, caption text, image URL, joined count
 * and an index string. It can be built empty or copied from a UserFansDataModel.
 */
package com.privatro.weact.functions.bo;

import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;
import com.privatro.weact.user.bo.UserFansDataModel;

public class DetailEnrollMemberInfoBean extends ElementBean {
    private long userId;
    private String capation;
    private String imgUrl;
    private int numJoined;
    private String pyIndex;

    public DetailEnrollMemberInfoBean(){super();}
    public DetailEnrollMemberInfoBean(UserFansDataModel model){
        super();
        // A null model leaves every field at its default, but the type below is still set.
        if(model != null) {
            this.userId = model.getUserId();
            this.capation = model.getCapation();
            this.imgUrl = model.getImgUrl();
            this.numJoined = model.getNumJoined();
            this.pyIndex = model.getPyIndex();
        }
        // Sets the type directly instead of through setType, giving the same TYPE_ENROLL_MEMBER;
        // the no-argument constructor body has no such line.
        this.type = RTConstants.TYPE_ENROLL_MEMBER;
    }

    @Override
    public ElementBean setType(){
        // Returns this, so callers can chain it after the no-argument constructor.
        this.type = RTConstants.TYPE_ENROLL_MEMBER;
        return this;
    }

    public String getCapation() {
        return capation;
    }

    public void setCapation(String capation) {
        this.capation = capation;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getNumJoined() {
        return numJoined;
    }

    public void setNumJoined(int numJoined) {
        this.numJoined = numJoined;
    }

    public String getPyIndex() {
        return pyIndex;
    }

    public void setPyIndex(String pyIndex) {
        this.pyIndex = pyIndex;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
