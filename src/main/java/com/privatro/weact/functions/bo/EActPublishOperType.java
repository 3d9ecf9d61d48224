package com.privatro.weact.functions.bo;

/**
 * Operation flags sent with act/PublishAct. Every value is a distinct power of two, so the
 * flags can be OR-ed into one operType and tested with a bitwise AND.
 */
public enum EActPublishOperType {
    ActPublishOperNew(1),
    ActPublishOperAdd(2),
    ActPublishOperModifyAct(4),
    ActPublishOperRemove(8);

    private int intValue;

    EActPublishOperType(int value) {
        intValue = value;
    }

    public int getValue(){
        return intValue;
    }
}
