/*
 * Subscript effect: Boolean.TRUE makes a new SubscriptSpan on each call, while false and null
 * return null and add no span.
 */
package com.privatro.weact.othershelper.richtext.effects;

import com.privatro.weact.othershelper.richtext.spans.SubscriptSpan;

public class SubscriptEffect extends Effect<Boolean, SubscriptSpan> {

    SubscriptEffect() {
        super(SubscriptSpan.class);
    }

    @Override
    protected SubscriptSpan newSpan(Boolean value) {
        return Boolean.TRUE.equals(value) ? new SubscriptSpan() : null;
    }
}
