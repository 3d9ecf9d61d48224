/*
 * Highlight span: its effect value is the background colour int it was built with, read back
 * through getBackgroundColor().
 */
package com.privatro.weact.othershelper.richtext.spans;

public class BackgroundColorSpan extends android.text.style.BackgroundColorSpan implements RTSpan<Integer> {

    public BackgroundColorSpan(int color) {
        super(color);
    }

    @Override
    public Integer getValue() {
        return getBackgroundColor();
    }
}
