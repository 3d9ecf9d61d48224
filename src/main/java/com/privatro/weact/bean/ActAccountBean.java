/*
 * Holds one user's account record as plain data, with no validation or derived state. Boxed field
 * types let every field be null.
 */
package com.privatro.weact.bean;

import java.util.Date;

public class ActAccountBean {

    private Long userId;
    private Integer withDraw;
    private Integer tbConfirmed;
    private Integer withDrawed;
    private Byte status;
    private Date updatedTime;
    private String desc;
    private String aliAccount;
    private String aliAccountRealName;
    private String wxAccount;
    private String wxAccountRealName;
    private String temp1;

    public ActAccountBean() {
    }

    /**
     * Sets only userId and leaves every other field null.
     */
    public ActAccountBean(Long userId) {
        this.userId = userId;
    }

    /**
     * Assigns each argument to the field of the same name. updatedTime is stored by reference, so
     * the caller and the bean share one Date object.
     */
    public ActAccountBean(Long userId, Integer withDraw, Integer tbConfirmed, Integer withDrawed, Byte status, Date updatedTime, String desc, String aliAccount, String aliAccountRealName, String wxAccount, String wxAccountRealName, String temp1) {
        this.userId = userId;
        this.withDraw = withDraw;
        this.tbConfirmed = tbConfirmed;
        this.withDrawed = withDrawed;
        this.status = status;
        this.updatedTime = updatedTime;
        this.desc = desc;
        this.aliAccount = aliAccount;
        this.aliAccountRealName = aliAccountRealName;
        this.wxAccount = wxAccount;
        this.wxAccountRealName = wxAccountRealName;
        this.temp1 = temp1;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getWithDraw() {
        return withDraw;
    }

    public void setWithDraw(Integer withDraw) {
        this.withDraw = withDraw;
    }

    public Integer getTbConfirmed() {
        return tbConfirmed;
    }

    public void setTbConfirmed(Integer tbConfirmed) {
        this.tbConfirmed = tbConfirmed;
    }

    public Integer getWithDrawed() {
        return withDrawed;
    }

    public void setWithDrawed(Integer withDrawed) {
        this.withDrawed = withDrawed;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Date getUpdatedTime() {
        // Returns the stored Date itself, so changing it changes the bean.
        return updatedTime;
    }

    public void setUpdatedTime(Date updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAliAccount() {
        return aliAccount;
    }

    public void setAliAccount(String aliAccount) {
        this.aliAccount = aliAccount;
    }

    public String getAliAccountRealName() {
        return aliAccountRealName;
    }

    public void setAliAccountRealName(String aliAccountRealName) {
        this.aliAccountRealName = aliAccountRealName;
    }

    public String getWxAccount() {
        return wxAccount;
    }

    public void setWxAccount(String wxAccount) {
        this.wxAccount = wxAccount;
    }

    public String getWxAccountRealName() {
        return wxAccountRealName;
    }

    public void setWxAccountRealName(String wxAccountRealName) {
        this.wxAccountRealName = wxAccountRealName;
    }

    public String getTemp1() {
        return temp1;
    }

    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }

}
