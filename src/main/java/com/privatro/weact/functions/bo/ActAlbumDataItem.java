package com.privatro.weact.functions.bo;

/**
 * One cell of the activity album grid: the image URL (or "addIcon" for the add cell), the id of
 * the user who uploaded it and that user's nick name.
 */
public class ActAlbumDataItem {
    private String imgUrl;
    private long   creatorId;
    private String nickName;

    public ActAlbumDataItem(String imgUrl, long creatorId, String nickName) {
        this.imgUrl = imgUrl;
        this.creatorId = creatorId;
        this.nickName = nickName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public String getNickName() {
        return nickName;
    }
}
