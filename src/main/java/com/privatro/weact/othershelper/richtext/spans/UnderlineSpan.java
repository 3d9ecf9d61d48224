/*
 * Underline span: its value is always TRUE, because only the span's presence matters.
 */
package com.privatro.weact.othershelper.richtext.spans;

public class UnderlineSpan extends android.text.style.UnderlineSpan implements RTSpan<Boolean> {

    public UnderlineSpan() {
        super();
    }

    @Override
    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
