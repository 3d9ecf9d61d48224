/*
 * Italic style span: its value is always TRUE, because only the span's presence carries the
 * effect.
 */
package com.privatro.weact.othershelper.richtext.spans;

import android.graphics.Typeface;

public class ItalicSpan extends android.text.style.StyleSpan implements RTSpan<Boolean> {

    public ItalicSpan() {
        super(Typeface.ITALIC);
    }

    @Override
    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
