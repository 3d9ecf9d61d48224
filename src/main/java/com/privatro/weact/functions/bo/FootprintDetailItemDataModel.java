/*
 * Pairs a caption text with an image URL.
 */
package com.privatro.weact.functions.bo;

public class FootprintDetailItemDataModel {
    private String capation;

    private String imgUrl;

    public String getCapation() {
        return capation;
    }

    public void setCapation(String capation) {
        this.capation = capation;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
