/*
 * Mutable holder for one activity type row; every field is boxed or a string, so any column can be
 * null. The bean stores values only and does not enforce the tree or version conventions.
 */
package com.privatro.weact.bean;

/**
 * A public activity type. Types form a tree through parentId (0 = top level); the row named
 * "version" keeps the version of the type list in its parentId.
 */
public class PubActTypeBean {

    private Long entityId;
    private Byte level;
    private String name;
    private String desc;
    private String imgUrl;
    /**
     * Integer rather than int, so an unset parent reads null instead of 0, which would otherwise
     * look like a top-level type.
     */
    private Integer parentId;
    private Byte priority;
    /**
     * Byte code kept as read; the bean does not turn it into a boolean.
     */
    private Byte showInTop;

    public PubActTypeBean() {
    }

    public PubActTypeBean(Long entityId) {
        this.entityId = entityId;
    }

    /**
     * Arguments follow the field order.
     */
    public PubActTypeBean(Long entityId, Byte level, String name, String desc, String imgUrl, Integer parentId, Byte priority, Byte showInTop) {
        this.entityId = entityId;
        this.level = level;
        this.name = name;
        this.desc = desc;
        this.imgUrl = imgUrl;
        this.parentId = parentId;
        this.priority = priority;
        this.showInTop = showInTop;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Byte getLevel() {
        return level;
    }

    public void setLevel(Byte level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public Byte getPriority() {
        return priority;
    }

    public void setPriority(Byte priority) {
        this.priority = priority;
    }

    public Byte getShowInTop() {
        return showInTop;
    }

    public void setShowInTop(Byte showInTop) {
        this.showInTop = showInTop;
    }
}
