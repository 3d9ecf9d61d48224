package com.privatro.weact.bean;

/**
 * A file of the user, kept by its id.
 */
public class ActUserFileBean {

    private Long entityId;

    public ActUserFileBean() {
    }

    public ActUserFileBean(Long entityId) {
        this.entityId = entityId;
    }


    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }
}
