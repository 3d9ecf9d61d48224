/*
 * Carries one change to an activity member on an event bus: a Method code as tag, the activity and
 * member ids, and a srcFrom string. Only srcFrom can change after construction.
 */
package com.privatro.weact.functions.event;

public class WEAActMemberBusEvent {
    /**
     * Codes 0 to 5 for the member change; tag is a plain int, so nothing limits it to these
     * values.
     */
    public interface Method {
        int ADD = 0;
        int MODIFIED = 1;
        int DELETED  = 2;
        int SIGNEDUP = 3;
        int ROLLEDUP = 4;
        int APPROVED = 5;
    }

    private final        int    tag;
    private final        long   actId;
    private final        long   memberId;
    /**
     * Not final, unlike the other fields, so a receiver can overwrite it through setSrcFrom.
     */
    private              String srcFrom;

    public WEAActMemberBusEvent(int tag, long actId, long memberId, String srcFrom) {
        this.tag = tag;
        this.actId = actId;
        this.memberId = memberId;
        this.srcFrom = srcFrom;
    }

    public long getActId() {
        return actId;
    }

    public long getMemberId() {
        return memberId;
    }

    public int getTag() {
        return tag;
    }

    public String getSrcFrom() {
        return srcFrom;
    }

    public void setSrcFrom(String srcFrom) {
        this.srcFrom = srcFrom;
    }
}
