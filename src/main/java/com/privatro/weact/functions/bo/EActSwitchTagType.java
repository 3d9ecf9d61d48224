/*
 * Activity switch options with int codes 0, 1, 2 and 4; each non-zero code fills its own bit.
 */
package com.privatro.weact.functions.bo;

public enum  EActSwitchTagType {
    ActSwitchWithNone(0),
    ActSwitchWithApprove(1),
    ActSwitchWithPeople(2),
    ActSwitchWithRetransmission(4);

    private int intValue;

    EActSwitchTagType(int value) {
        intValue = value;
    }

    public int getValue(){
        return intValue;
    }
}
