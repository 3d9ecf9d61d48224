/*
 * Text colour effect: the Effect base is given ForegroundColorSpan as its span type, and newSpan
 * wraps a colour int in a ForegroundColorSpan, while null gives no span.
 */
package com.privatro.weact.othershelper.richtext.effects;

import com.privatro.weact.othershelper.richtext.spans.ForegroundColorSpan;

public class ForegroundColorEffect extends Effect<Integer, ForegroundColorSpan> {

    ForegroundColorEffect() {
        super(ForegroundColorSpan.class);
    }

    @Override
    protected ForegroundColorSpan newSpan(Integer value) {
        return (value == null) ? null : new ForegroundColorSpan(value);
    }
}
