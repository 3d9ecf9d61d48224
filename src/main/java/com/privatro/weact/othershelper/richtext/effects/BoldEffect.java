/*
 * On/off character effect: only true creates a BoldSpan, and false or null creates none, which
 * turns bold off across the selection.
 */
package com.privatro.weact.othershelper.richtext.effects;

import com.privatro.weact.othershelper.richtext.spans.BoldSpan;

public class BoldEffect extends Effect<Boolean, BoldSpan> {

    BoldEffect() {
        super(BoldSpan.class);
    }

    @Override
    protected BoldSpan newSpan(Boolean value) {
        return Boolean.TRUE.equals(value) ? new BoldSpan() : null;
    }
}
