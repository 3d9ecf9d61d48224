/*
 * Bus event for order and payment outcomes and ticket changes: a Method code plus an order number
 * or an activity id. All fields are public and mutable. bActId tells which of the two the event
 * holds.
 */
package com.privatro.weact.functions.event;

public class WEAOrderBusEvent {

    public interface Method {
        int PAY_OK = 0;
        int PAY_FAILED = 1;
        int PAY_REFUND = 2;
        int LIST_UPDATED = 3;
        int TICKET_UPDATED = 4;
        int TICKET_CHECKED = 5;
        int ORDER_UPDATED = 6;
    }

    public int method;
    public String mesg;
    public String orderNo;
    public boolean bActId;

    public WEAOrderBusEvent(int method, String orderNo, String mesg) {
        this.method = method;
        this.mesg = mesg;
        this.orderNo = orderNo;
        this.bActId = false;
    }

    public WEAOrderBusEvent(int method, String orderNo) {
        this.method = method;
        this.orderNo = orderNo;
        this.mesg = "";
        this.bActId = false;
    }

    /**
     * Stores the activity id as decimal text in mesg and sets bActId; orderNo stays null. Example:
     * actId 1024 gives mesg "1024" with bActId true.
     */
    public WEAOrderBusEvent(int method, long actId) {
        this.method = method;
        this.mesg = "" + actId;
        this.bActId = true;
    }

}
