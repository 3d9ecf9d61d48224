/*
 * Superscript span: its value is always TRUE, because only the span's presence matters.
 */
package com.privatro.weact.othershelper.richtext.spans;

public class SuperscriptSpan extends android.text.style.SuperscriptSpan implements RTSpan<Boolean> {

    public SuperscriptSpan() {
        super();
    }

    @Override
    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
