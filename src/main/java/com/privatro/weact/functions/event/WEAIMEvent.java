/*
 * Event holding one int messageId, which is 0 when the no-argument constructor is used.
 */
package com.privatro.weact.functions.event;

public class WEAIMEvent {

    private final int messageId;

    public WEAIMEvent() {
        this.messageId = 0;
    }

    public WEAIMEvent(int id) {
        this.messageId = id;
    }

}
