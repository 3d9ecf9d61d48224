/*
 * Mutable RetCode that holds a numeric code and a description exactly as set; an unset instance
 * reports code 0 and a null description.
 */
package com.privatro.weact.common.base;

/**
 * Plain response code and description.
 */
public class NormalRetCode implements RetCode {

    private int retCode;

    private String retDesc;

    @Override
    public int getRetCode() {
        return retCode;
    }

    @Override
    public String getRetDesc() {
        return retDesc;
    }

    @Override
    public void setRetCode(int code) {
        this.retCode = code;
    }

    @Override
    public void setRetDesc(String desc) {
        this.retDesc = desc;
    }
}
