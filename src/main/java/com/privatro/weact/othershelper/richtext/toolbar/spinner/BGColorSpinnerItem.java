package com.privatro.weact.othershelper.richtext.toolbar.spinner;

import android.graphics.Color;
import android.widget.TextView;

/**
 * Spinner entry for a background color: the name is drawn on the color itself, and the text color
 * is chosen as black or white for contrast. An empty item shows no color.
 */
public class BGColorSpinnerItem extends ColorSpinnerItem
{
    // weights used to determine the optimal foreground color - see also comment below
    private static final double RED_WEIGHT   = 0.212655;
    private static final double GREEN_WEIGHT = 0.715158;
    private static final double BLUE_WEIGHT  = 0.072187;

    public BGColorSpinnerItem(int color, String name, boolean isEmpty, boolean isNew)
    {
        super(color, name, isEmpty, isNew);
    }

    @Override
    /*package*/ void formatNameView(TextView view)
    {
        super.formatNameView(view);
        if(isEmpty())
        {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            view.setBackgroundColor(mColor);
            // The weights sum to 1.0, so the gray value stays within 0..255. A gray with every
            // channel at 0x88 scores exactly 136, which is not above the threshold, so it gets
            // white text.
            int red = (mColor >> 16) & 0xff;
            int green = (mColor >> 8) & 0xff;
            int blue = (mColor) & 0xff;

            // determine the gray value taking into account the sensitivity of the human eye
            // and use a fixed threshold to decide what is lighter and what is darker
            view.setTextColor((red * RED_WEIGHT + green * GREEN_WEIGHT + blue * BLUE_WEIGHT > 136.0) ? Color.BLACK : Color.WHITE);
        }
    }
}
