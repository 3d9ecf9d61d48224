/*
 * Font-size span: its effect value is the pixel size it was built with, read back through the
 * platform's getSize().
 */
package com.privatro.weact.othershelper.richtext.spans;

/** Font size in pixels. */
public class AbsoluteSizeSpan extends android.text.style.AbsoluteSizeSpan implements RTSpan<Integer> {

    public AbsoluteSizeSpan(int size) {
        super(size);
    }

    @Override
    public Integer getValue() {
        return getSize();
    }
}
