package com.privatro.weact.othershelper.richtext.toolbar.spinner;

import android.graphics.Color;
import android.widget.TextView;

/**
 * Spinner entry for a text color: the name is drawn in the color. The empty item stands for no
 * color.
 */
public class ColorSpinnerItem {
    protected final int mColor;
    private final String mName;
    private final boolean mIsEmpty;

    /** isNew marks the entry that picks a new color; this toolbar offers fixed colors only. */
    public ColorSpinnerItem(int color, String name, boolean isEmpty, boolean isNew) {
        mColor = color;
        mName = name;
        mIsEmpty = isEmpty;
    }

    public int getColor() {
        return mColor;
    }

    public boolean isEmpty() {
        return mIsEmpty;
    }

    /*package*/ void formatNameView(TextView view) {
        view.setText(mName);
        view.setTextColor(mIsEmpty ? Color.BLACK : mColor);
    }
}
