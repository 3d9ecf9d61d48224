/*
 * Contract for a response that carries a numeric code and a description, both readable and
 * writable.
 */
package com.privatro.weact.common.base;

public interface RetCode {
    //应当返回响应代码
    int getRetCode();

    //应当返回响应描述
    String getRetDesc();

    void setRetCode(int code);

    void setRetDesc(String desc);
}
