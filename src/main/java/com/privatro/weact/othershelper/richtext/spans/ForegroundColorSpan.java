/*
 * Text colour span: its effect value is the colour int it was built with, read back through
 * getForegroundColor().
 */
package com.privatro.weact.othershelper.richtext.spans;

public class ForegroundColorSpan extends android.text.style.ForegroundColorSpan implements RTSpan<Integer> {

    public ForegroundColorSpan(int color) {
        super(color);
    }

    @Override
    public Integer getValue() {
        return getForegroundColor();
    }
}
