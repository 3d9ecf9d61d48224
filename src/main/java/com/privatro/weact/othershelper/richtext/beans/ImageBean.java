package com.privatro.weact.othershelper.richtext.beans;

import com.privatro.weact.othershelper.richtext.utils.RTConstants;

/**
 * An image element: the image file name and its width, saved as "imgPath" and "width".
 */
public class ImageBean extends ElementBean {
    private String imgPath;
    private int width;

    @Override
    public ElementBean setType() {
        type = RTConstants.TYPE_IMAGE;
        return this;
    }

    public String getImgPath() {
        return imgPath;
    }

    public ImageBean setImgPath(String imgPath) {
        this.imgPath = imgPath;
        return this;
    }

    public ImageBean setWidth(int width) {
        this.width = width;
        return this;
    }
}
