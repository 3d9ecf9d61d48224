/*
 * Event carrying an integer method code and a message, initially empty.
 */
package com.privatro.weact.common.weixin;

public class WEAWeixinBusEvent {
    public int method;
    public String mesg;

    public WEAWeixinBusEvent(int method) {
        this.method = method;
        this.mesg = "";
    }
}
