/*
 * Bus event whose only defined code is SWITCHED, with an optional text message readable only
 * within this package.
 */
package com.privatro.weact.functions.event;

public class WEAAreaBusEvent {

    public interface Method {
        int SWITCHED = 1;
    }

    int method;
    String mesg;

    public WEAAreaBusEvent(int method, String mesg) {
        this.method = method;
        this.mesg = mesg;
    }

    /**
     * Without a message, mesg is set to "" rather than null.
     */
    public WEAAreaBusEvent(int method) {
        this.method = method;
        this.mesg = "";
    }

}
