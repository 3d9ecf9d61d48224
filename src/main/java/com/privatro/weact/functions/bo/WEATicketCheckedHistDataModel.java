package com.privatro.weact.functions.bo;

/**
 * One activity in the ticket-check history of a checker: how many tickets are still to be
 * checked in and how many have been checked. beginTime is the raw "yyyy-MM-dd HH:mm:ss" string of
 * the server.
 */
public class WEATicketCheckedHistDataModel {
    private long actId;
    private long checkerId;
    private int tbCheckedIn;
    private int checkedOut;
    private String creatorId;
    private String subject;
    private String beginTime;

    public WEATicketCheckedHistDataModel() {
    }

    public long getActId() {
        return actId;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }

    public long getCheckerId() {
        return checkerId;
    }

    public void setCheckerId(long checkerId) {
        this.checkerId = checkerId;
    }

    public int getTbCheckedIn() {
        return tbCheckedIn;
    }

    public void setTbCheckedIn(int tbCheckedIn) {
        this.tbCheckedIn = tbCheckedIn;
    }

    public int getCheckedOut() {
        return checkedOut;
    }

    public void setCheckedOut(int checkedOut) {
        this.checkedOut = checkedOut;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }
}
