/*
 * Holds one ticket order of an activity for display: order identity and status, the activity's
 * title, time, address and ticket category, the buyer's account and contact data, price, count and
 * total fee. The three constructors fill different subsets of these fields, and setters fill the
 * rest. The ticket flag is computed from status only in the two full constructors and in
 * updateHasTicket; no setter updates it. getStatusWithInfo turns a status label into the numeric
 * code kept in status.
 */
package com.privatro.weact.functions.bo;

import com.privatro.weact.utils.StringUtils;

import java.util.Date;

public class ActOrderInfoModel {
    private String creatorName;

    private long orderId;
    private String orderNo;

    /**
     * Numeric order state; codes 3 to 6 inclusive count as holding a ticket, and getStatusWithInfo
     * gives the code for each label.
     */
    private int status;

    //微活动id
    private long actId;

    //微活动基本信息
    private String imgUrl;
    private String title;
    private String startTime;
    private String address;
    private String ticketCategory;

    //下单者基本信息
    private long buyerAppId;
    private String buyerAppName;
    private String buyerName;
    private String buyerPhone;

    private int price;
    private int count;
    /**
     * Total charged for the order; isFree looks only at this, so a non-zero price with a zero
     * total still counts as free.
     */
    private long totalFee;

    //购票时间
    private Date updatedTime;

    private long creator;
    /**
     * Stored result of the status range test, not a live view: setStatus leaves it as it was.
     */
    private boolean bHasTicket;

    //订单创建时间
    private String createdTime;

    private String sellerImgUrl;

    /**
     * A byte, so it holds -128 to 127; only the two-argument constructor sets it explicitly, and
     * otherwise it starts at the Java default of 0.
     */
    private byte subOrderNo;

    /**
     * Builds a bare order from order number and activity id; status stays 0 and the ticket flag
     * false until setters or updateHasTicket change them.
     */
    public ActOrderInfoModel(String orderNo,long actId) {
        this.orderNo = orderNo;
        this.actId = actId;
        this.subOrderNo = 0;
    }

    /**
     * Fills status, buyer account and contact data, money fields and update time; activity title,
     * time and address stay null.
     */
    public ActOrderInfoModel(String orderNo,int status,long actId,long buyerAppId,String buyerAppName,
                             int price,int count,long totalFee,String buyerName,String buyerPhone,Date updatedTime){
        this.orderNo = orderNo;
        this.status = status;
        this.actId = actId;
        this.buyerAppId = buyerAppId;
        this.buyerAppName = buyerAppName;
        this.price = price;
        this.count = count;
        this.totalFee = totalFee;
        // Ticket flag from the status range, e.g. status 5 gives true, while status 2 or 7 gives
        // false.
        this.bHasTicket = status >= 3 && status <= 6;
        this.buyerName = buyerName;
        this.buyerPhone = buyerPhone;
        this.updatedTime = updatedTime;

    }

    /**
     * Fills activity data (creator, title, start time, address, ticket category) with buyer
     * contact and money fields; buyer account and update time stay unset.
     */
    public ActOrderInfoModel(String orderNo,int status,long actId,long creator,String title,String startTime,
                             String address,String ticketCategory,
                             int price,int count,long totalFee,String buyerName,String buyerPhone){
        this.orderNo = orderNo;
        this.status = status;
        this.actId = actId;
        this.creator = creator;
        this.title = title;
        this.startTime = startTime;
        this.address = address;
        this.ticketCategory = ticketCategory;
        this.price = price;
        this.count = count;
        this.totalFee = totalFee;
        this.bHasTicket = status >= 3 && status <= 6;
        this.buyerName = buyerName;
        this.buyerPhone = buyerPhone;
    }

    /**
     * Maps a status label to its code, returning -1 when StringUtils.isNull reports the input or
     * no label matches; '全部' gives 100, outside every other code.
     */
    public static short getStatusWithInfo(String info){
        short ret = -1;
        if(!StringUtils.isNull(info)) {
            // Every test runs even after a match, but the labels all differ, so at most one
            // assigns ret.
            if (info.equals("全部")) ret = 100;
            if (info.equals("待付款")) ret = 0;
            if (info.equals("已删除")) ret = 1;
            if (info.equals("待确认")) ret = 2;
            // '待验票' and '待参与' both give 3, so code 3 does not lead back to a single label.
            if (info.equals("待验票")) ret = 3;
            if (info.equals("待参与")) ret = 3;
            if (info.equals("已退款")) ret = 4;
            if (info.equals("已完成")) ret = 5;
            if (info.equals("已退票")) ret = 6;
            if (info.equals("已退出")) ret = 7;
            if (info.equals("待退款")) ret = 10;
            if (info.equals("待审核")) ret = 12;
        }
        return ret;
    }

    //is free
    public boolean isFree(){
       // Free means a total fee of exactly 0; price and count are not consulted.
       return (this.totalFee == 0);
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    //注意要手动赋值才行
    public void updateHasTicket(){
        // Applies the constructors' 3-to-6 rule to the current status, e.g. after setStatus(7)
        // this turns the flag false.
        this.bHasTicket = status >= 3 && status <= 6;
    }

    public String getSellerImgUrl() {
        return sellerImgUrl;
    }

    public void setSellerImgUrl(String sellerImgUrl) {
        this.sellerImgUrl = sellerImgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getActId() {
        return actId;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getCreator() {
        return creator;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTicketCategory() {
        return ticketCategory;
    }

    public void setTicketCategory(String ticketCategory) {
        this.ticketCategory = ticketCategory;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(long totalFee) {
        this.totalFee = totalFee;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Leaves the ticket flag untouched; follow with updateHasTicket when the flag must match the
     * new status.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isHasTicket() {
        return bHasTicket;
    }

    /**
     * Sets the flag directly, bypassing the status rule; a later updateHasTicket overwrites it.
     */
    public void setHasTicket(boolean bHasTicket) {
        this.bHasTicket = bHasTicket;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerPhone() {
        return buyerPhone;
    }

    public void setBuyerPhone(String buyerPhone) {
        this.buyerPhone = buyerPhone;
    }

    public long getBuyerAppId() {
        return buyerAppId;
    }

    public void setBuyerAppId(long buyerAppId) {
        this.buyerAppId = buyerAppId;
    }

    public String getBuyerAppName() {
        return buyerAppName;
    }

    public void setBuyerAppName(String buyerAppName) {
        this.buyerAppName = buyerAppName;
    }

    public Date getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(Date updatedTime) {
        this.updatedTime = updatedTime;
    }

    /**
     * Kept as a String, unlike updatedTime, which is a Date.
     */
    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public byte getSubOrderNo() {
        return subOrderNo;
    }

    public void setSubOrderNo(byte subOrderNo) {
        this.subOrderNo = subOrderNo;
    }
}
