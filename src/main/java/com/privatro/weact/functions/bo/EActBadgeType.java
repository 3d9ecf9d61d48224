/*
 * Badge kinds for an activity, each paired with the int code getValue returns: 0 none, 1 new, 2
 * updated.
 */
package com.privatro.weact.functions.bo;

public enum EActBadgeType {
    ActBadgeNone(0),
    ActBadgeNew(1),
    ActBadgeUpdated(2);

    private int intValue;

    EActBadgeType(int value) {
        intValue = value;
    }

    public int getValue(){
        return intValue;
    }
}
