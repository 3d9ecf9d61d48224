/*
 * Strikethrough span: its value is always TRUE, because only the span's presence carries the
 * effect.
 */
package com.privatro.weact.othershelper.richtext.spans;

public class StrikethroughSpan extends android.text.style.StrikethroughSpan implements RTSpan<Boolean> {

    public StrikethroughSpan() {
        super();
    }

    @Override
    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
