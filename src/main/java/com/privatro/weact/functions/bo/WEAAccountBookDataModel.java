/*
 * Holds one account-book entry: fee, order number, subject, ticket code, status and type codes,
 * time strings, activity and user ids, and a refund flag. getTypeStr turns a type code into a
 * display label, either for this entry or, in its static form, for any code.
 */
package com.privatro.weact.functions.bo;

public class WEAAccountBookDataModel{
    private String desc;
    private int fee;
    private String orderNo;
    private long pid;
    private byte refLabel;

    private String refreshTime;
    private byte status;
    private String subject;
    private String ticketCode;

    /**
     * Type code read by getTypeStr; only 1 to 6 have their own labels.
     */
    private byte type;

    private long actId;
    private String updatedTime;
    /**
     * An int, while actId is a long.
     */
    private int userId;

    private boolean hasRefund;

    public String getTypeStr(){
        // Passes this entry's own type to the static form.
        return getTypeStr(this.type);
    }

    public static String getTypeStr(byte type){
        // Default for any code outside 1 to 6, e.g. 0, 7 or a negative byte.
        String ret = "其它";
        // Each case sets its label and breaks, so exactly one label is returned.
        switch(type){
            case 1:
                ret = "待确认";
                break;
            case 2:
                ret = "收入";
                break;
            case 3:
                ret = "服务费";
                break;
            case 4:
                ret = "已退款";
                break;
            case 5:
                ret = "已提现";
                break;
            case 6:
                ret = "交易费率";
                break;
        }
        return ret;
    }
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }


    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public byte getRefLabel() {
        return refLabel;
    }

    public void setRefLabel(byte refLabel) {
        this.refLabel = refLabel;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public void setTicketCode(String ticketCode) {
        this.ticketCode = ticketCode;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean hasRefund() {
        return hasRefund;
    }

    public void setHasRefund(boolean hasRefund) {
        this.hasRefund = hasRefund;
    }

    public long getActId() {
        return actId;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }
}
