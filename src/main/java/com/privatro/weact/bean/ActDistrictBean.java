/*
 * Plain holder for one district row, shaped like ActCityBean; the int fields read 0 and the name
 * reads null until set.
 */
package com.privatro.weact.bean;

/**
 * A district of the city database (table district); provinceId holds the id of its city.
 */
public class ActDistrictBean {
    private int entityId;
    private String name;
    private int provinceId;
    /**
     * An int as in ActCityBean, so a leading zero in a postcode is not kept.
     */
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

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getPostcode() {
        return postcode;
    }

    public void setPostcode(int postcode) {
        this.postcode = postcode;
    }
}
