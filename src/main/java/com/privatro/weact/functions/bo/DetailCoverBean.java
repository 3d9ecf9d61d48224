/*
 * Holds the data for the cover row of the activity detail page as one element of the rich-text
 * list. Numbers shown on the page are kept as ready-made strings, and the ids and flags come with
 * them. setType stamps the element's type from RTConstants.
 */
package com.privatro.weact.functions.bo;

import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;

/**
 * Rich-text element, type 16, for the cover row of the activity detail page: cover image, begin
 * date, title, like and message counts, type, area and address.
 */
public class DetailCoverBean extends ElementBean {
    private String imgUrl;
    private String beginDate;
    private String title;
    /**
     * Counts are stored as display strings, not numbers, so they are shown as given.
     */
    private String likesNum;
    private String msgsNum;
    /**
     * Whether the current user has already liked the activity.
     */
    private boolean likedByMe;
    private byte likesMsgsTag;
    private String pubType;
    private String pubArea;
    private String address;
    /**
     * Ids of the activity and its owner, kept alongside the display fields.
     */
    private long actId;
    private byte category;
    private long userId;
    /**
     * Draft flag; read through isDraft and setDraft.
     */
    private boolean bDraft;

    /**
     * The type is not set here; setType must be called as well.
     */
    public DetailCoverBean(){super();}

    /**
     * Returns this typed as ElementBean, so a chain such as new DetailCoverBean().setType() needs
     * a cast to reach the setters below.
     */
    @Override
    public ElementBean setType(){
        this.type = RTConstants.TYPE_COVER;
        return this;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLikesNum() {
        return likesNum;
    }

    public void setLikesNum(String likesNum) {
        this.likesNum = likesNum;
    }

    public String getMsgsNum() {
        return msgsNum;
    }

    public void setMsgsNum(String msgsNum) {
        this.msgsNum = msgsNum;
    }

    public boolean isLikedByMe() {
        return likedByMe;
    }

    public void setLikedByMe(boolean likedByMe) {
        this.likedByMe = likedByMe;
    }

    /**
     * Passed through as stored; this class does not read it.
     */
    public byte getLikesMsgsTag() {
        return likesMsgsTag;
    }

    public void setLikesMsgsTag(byte likesMsgsTag) {
        this.likesMsgsTag = likesMsgsTag;
    }

    public String getPubType() {
        return pubType;
    }

    public void setPubType(String pubType) {
        this.pubType = pubType;
    }

    public String getPubArea() {
        return pubArea;
    }

    public void setPubArea(String pubArea) {
        this.pubArea = pubArea;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getActId() {
        return actId;
    }

    public void setActId(long actId) {
        this.actId = actId;
    }

    public byte getCategory() {
        return category;
    }

    public void setCategory(byte category) {
        this.category = category;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isDraft() {
        return bDraft;
    }

    public void setDraft(boolean bDraft) {
        this.bDraft = bDraft;
    }
}
