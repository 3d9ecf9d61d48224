/*
 * Subscript span: its value is always TRUE, because only the span's presence matters.
 */
package com.privatro.weact.othershelper.richtext.spans;

public class SubscriptSpan extends android.text.style.SubscriptSpan implements RTSpan<Boolean> {

    public SubscriptSpan() {
        super();
    }

    @Override
    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
