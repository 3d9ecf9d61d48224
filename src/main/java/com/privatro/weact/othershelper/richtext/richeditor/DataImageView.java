package com.privatro.weact.othershelper.richtext.richeditor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.beans.ImageBean;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;

/**
 * The image of an image item of RichTextEditor, bound to the name of its image file.
 */
public class DataImageView extends ImageView {

    private String mImageName;
    /** The element type of this view in the saved document (RTConstants.TYPE_IMAGE). */
    private int mType;

    public DataImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getImageName() {
        return mImageName;
    }

    public void setImageName(String imageName) {
        mImageName = imageName;
    }

    public void setType() {
        mType = RTConstants.TYPE_IMAGE;
    }

    /** The image as saved in the document: its name and its width in pixels. */
    public ElementBean getJsonBean() {
        Drawable drawable = getDrawable();
        int width = (drawable != null && drawable.getIntrinsicWidth() > 0) ? drawable.getIntrinsicWidth() : getWidth();
        ImageBean bean = new ImageBean();
        bean.setType();
        return bean.setImgPath(mImageName).setWidth(width);
    }
}
