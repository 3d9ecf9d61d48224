/*
 * Activity states, each with a display label and an int code; every non-zero code is a distinct
 * power of two from 1 to 128, so each fills its own bit of an int.
 */
package com.privatro.weact.functions.bo;

public enum EActState {
    ActStateInit("初始",0),
    ActStateNew("新建",1),
    ActStateDeleted("已删除",2),
    ActStateCancelled("已取消",4),
    ActStateExpired("已过期",8),
    ActStatePublished("已发布",16),
    EpublishedStateInEnrolling("报名中",32),
    EpublishedStateInRunning("进行中",64),
    EpublishedStateEnded("活动结束",128);


    private int intValue;
    private String stringValue;

    EActState(int value) {
        intValue = value;
    }

    EActState(String toString,int value) {
        stringValue = toString;
        intValue = value;
    }

    public int getValue(){
        return intValue;
    }

    /**
     * Returns the label, not the constant name, e.g. ActStatePublished prints as '已发布'; name()
     * gives the identifier.
     */
    public String toString(){
        return stringValue;
    }
}
