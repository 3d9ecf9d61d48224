/*
 * Bus event whose only code is UPDATED, with a text message kept in package-private fields.
 */
package com.privatro.weact.functions.event;

public class WEATypeChannelBusEvent {

    public interface Method {
        int UPDATED = 1;
    }

    int method;
    String mesg;

    public WEATypeChannelBusEvent(int method, String mesg) {
        this.method = method;
        this.mesg = mesg;
    }

    /**
     * Sets mesg to "" rather than null when no text is given.
     */
    public WEATypeChannelBusEvent(int method) {
        this.method = method;
        this.mesg = "";
    }

}
