/*
 * Strikethrough effect: Boolean.TRUE makes a fresh StrikethroughSpan on each call, while false and
 * null return null, so no span is made.
 */
package com.privatro.weact.othershelper.richtext.effects;

import com.privatro.weact.othershelper.richtext.spans.StrikethroughSpan;

public class StrikethroughEffect extends Effect<Boolean, StrikethroughSpan> {

    StrikethroughEffect() {
        super(StrikethroughSpan.class);
    }

    @Override
    protected StrikethroughSpan newSpan(Boolean value) {
        return Boolean.TRUE.equals(value) ? new StrikethroughSpan() : null;
    }
}
