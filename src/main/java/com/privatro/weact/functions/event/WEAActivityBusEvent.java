/*
 * Carries one activity change on an event bus: a Method code, a category, a message, and
 * optionally the activity and user ids. A draft flag can be set after construction.
 */
package com.privatro.weact.functions.event;

public class WEAActivityBusEvent {
    /**
     * Codes 0 to 8 cover basic changes, and 20 to 25 cover the NF and message updates; 9 to 19 are
     * unused. The higher codes are declared out of numeric order, so read the values rather than
     * the order.
     */
    public interface Method {
        int NEW = 0;
        int MODIFIED = 1;
        int DELETED  = 2;
        int PUBLISHED = 3;
        int REPUBLISHED = 4;
        int ACT_TYPE_UPDATED = 5;
        int ACT_TITLE_UPDATED = 6;
        int ACT_RELOADED = 7;
        int ACT_DATA_FILE_RELOADED = 8;
        int UpdateActMemberNF = 22;
        int NewActivityNF = 20;
        int UpdateActivityNF = 21;
        int UpdateActImgNF = 23;
        int ActMessageUpdated = 24;
        int ActivityCancelledNF = 25;
    }

    private final int     method;
    private final int     category;
    private final long    actId;
    private final long    userId;
    /**
     * The only field that is not final, so it can be set after construction. It stays false unless
     * setbDraft is called.
     */
    private       boolean bDraft;
    private final String  message;

    /**
     * For events with no particular activity: actId and userId are fixed at 0, so a receiver
     * cannot tell this from a real id of 0.
     */
    public WEAActivityBusEvent(int method, int category, String message) {
        this.method = method;
        this.category = category;
        this.message = message;
        this.actId = 0;
        this.userId = 0;
    }

    public WEAActivityBusEvent(int method, int category, long actId, long userId, String message) {
        this.method = method;
        this.category = category;
        this.actId = actId;
        this.userId = userId;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getMethod() {
        return method;
    }

    public int getCategory() {
        return category;
    }

    public boolean isbDraft() {
        return bDraft;
    }

    public void setbDraft(boolean bDraft) {
        this.bDraft = bDraft;
    }

    public long getActId() {
        return actId;
    }

    public long getUserId() {
        return userId;
    }
}
