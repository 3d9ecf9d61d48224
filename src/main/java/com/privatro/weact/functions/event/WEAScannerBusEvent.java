/*
 * Bus event for scan results and a bottom-offset update, carrying a Method code and a public,
 * mutable message string.
 */
package com.privatro.weact.functions.event;

public class WEAScannerBusEvent {

    public interface Method {
        int SCANNED_OK = 0;
        int SCANNED_FAILED = 1;
        /**
         * Value 2 is skipped, so SCANNED_FAILED is 1 and this code is 3.
         */
        int BOTTOM_OFFSET_UPDATED = 3;
    }

    public int method;
    public String mesg;

    public WEAScannerBusEvent(int method, String mesg) {
        this.method = method;
        this.mesg = mesg;
    }

    /**
     * Sets mesg to "" rather than null when no text is given.
     */
    public WEAScannerBusEvent(int method) {
        this.method = method;
        this.mesg = "";
    }

}
