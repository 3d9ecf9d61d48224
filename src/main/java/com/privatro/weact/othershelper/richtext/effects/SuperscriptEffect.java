/*
 * Superscript effect: Boolean.TRUE makes a new SuperscriptSpan on each call, while false and null
 * return null and add no span.
 */
package com.privatro.weact.othershelper.richtext.effects;

import com.privatro.weact.othershelper.richtext.spans.SuperscriptSpan;

public class SuperscriptEffect extends Effect<Boolean, SuperscriptSpan> {

    SuperscriptEffect() {
        super(SuperscriptSpan.class);
    }

    @Override
    protected SuperscriptSpan newSpan(Boolean value) {
        return Boolean.TRUE.equals(value) ? new SuperscriptSpan() : null;
    }
}
