/*
 * Mutable holder for one province: an int key, its name and an int postcode, where only the name
 * can be null and an unset bean reads 0 for both numbers.
 */
package com.privatro.weact.bean;

/**
 * A province of the city database (table province).
 */
public class ActProvinceBean {
    private int entityId;
    private String name;
    private int postcode;

    public int getEntityId() {
        return entityId;
    }

    public void setEntityId(int entityId) {
        this.entityId = entityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPostcode() {
        return postcode;
    }

    public void setPostcode(int postcode) {
        this.postcode = postcode;
    }
}
