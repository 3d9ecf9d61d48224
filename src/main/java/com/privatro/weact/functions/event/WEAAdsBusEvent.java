/*
 * Bus event with a NEW or UPDATED code and a text message. Both fields are package-private with no
 * getters.
 */
package com.privatro.weact.functions.event;

public class WEAAdsBusEvent {

    public interface Method {
        int NEW = 0;
        int UPDATED = 1;
    }

    int method;
    String mesg;

    public WEAAdsBusEvent(int method, String mesg) {
        this.method = method;
        this.mesg = mesg;
    }

    /**
     * Uses an empty string rather than null, so readers of mesg can skip a null check.
     */
    public WEAAdsBusEvent(int method) {
        this.method = method;
        this.mesg = "";
    }

}
