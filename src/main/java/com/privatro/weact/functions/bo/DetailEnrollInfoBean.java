/*
 * Rich-text detail element that carries enrollment figures for one activity: enrolled, maximum and
 * approving counts, a list of user data models, a user id, and flags for whether enrollment is
 * needed and whether it is a draft. setType tags it with TYPE_ENROLL_INFO.
 */
package com.privatro.weact.functions.bo;

import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;
import com.privatro.weact.user.bo.UserFansDataModel;

import java.util.List;

public class DetailEnrollInfoBean extends ElementBean {
    long userId;

    long actId;

    /**
     * The setter stores the caller's list as given, so later changes to that list show up here.
     */
    private List<UserFansDataModel> dataModels;

    private int enrolledNum;
    private int maxNum;
    private int approvingNum;

    /**
     * Package access, like bDraft, userId and actId, so code in this package can use these fields
     * directly.
     */
    boolean bNeedEnroll;
    boolean bDraft;

    /**
     * The body sets no type of its own; setType assigns TYPE_ENROLL_INFO.
     */
    public DetailEnrollInfoBean(){super();}

    @Override
    public ElementBean setType(){
        // Returns this so the call can be chained right after construction.
        this.type = RTConstants.TYPE_ENROLL_INFO;
        return this;
    }

    public int getEnrolledNum() {
        return enrolledNum;
    }

    public void setEnrolledNum(int enrolledNum) {
        this.enrolledNum = enrolledNum;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public int getApprovingNum() {
        return approvingNum;
    }

    public void setApprovingNum(int approvingNum) {
        this.approvingNum = approvingNum;
    }

    public long getActId() {
        return actId;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public List<UserFansDataModel> getDataModels() {
        return dataModels;
    }

    public void setDataModels(List<UserFansDataModel> dataModels) {
        this.dataModels = dataModels;
    }

    public boolean isNeedEnroll() {
        return bNeedEnroll;
    }

    public void setNeedEnroll(boolean bNeedEnroll) {
        this.bNeedEnroll = bNeedEnroll;
    }

    public boolean isDraft() {
        return bDraft;
    }

    public void setDraft(boolean bDraft) {
        this.bDraft = bDraft;
    }
}
