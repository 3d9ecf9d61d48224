/*
 * Mutable holder for one ad row whose fields are all boxed or strings, so each may be null. It
 * stores values as given without checking, ordering or combining them.
 */
package com.privatro.weact.bean;

/**
 * An ad shown on the public page: imgUrl is the directory of its images, linkedUrl the page it opens.
 */
public class PubAdFileBean {

    private Long entityId;
    /**
     * Integer, null when absent; the bean does not compare versions itself.
     */
    private Integer versionNo;
    /**
     * Kept as given; no sorting happens here.
     */
    private Integer seq;
    private String name;
    private String title;
    private String imgUrl;
    private String linkedUrl;
    private String desc;

    public PubAdFileBean() {
    }

    public PubAdFileBean(Long entityId) {
        this.entityId = entityId;
    }

    /**
     * Arguments follow the field order; name and title, like imgUrl and linkedUrl, are adjacent
     * Strings, and the compiler cannot catch them being swapped.
     */
    public PubAdFileBean(Long entityId, Integer versionNo, Integer seq, String name, String title, String imgUrl, String linkedUrl, String desc) {
        this.entityId = entityId;
        this.versionNo = versionNo;
        this.seq = seq;
        this.name = name;
        this.title = title;
        this.imgUrl = imgUrl;
        this.linkedUrl = linkedUrl;
        this.desc = desc;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Integer getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(Integer versionNo) {
        this.versionNo = versionNo;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkedUrl() {
        return linkedUrl;
    }

    public void setLinkedUrl(String linkedUrl) {
        this.linkedUrl = linkedUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
