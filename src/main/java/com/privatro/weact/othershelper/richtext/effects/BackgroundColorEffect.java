/*
 * Character effect for an int background color; a null color creates no span, so applying it only
 * removes the background from the selection.
 */
package com.privatro.weact.othershelper.richtext.effects;

import com.privatro.weact.othershelper.richtext.spans.BackgroundColorSpan;

public class BackgroundColorEffect extends Effect<Integer, BackgroundColorSpan> {

    BackgroundColorEffect() {
        super(BackgroundColorSpan.class);
    }

    @Override
    protected BackgroundColorSpan newSpan(Integer value) {
        return (value == null) ? null : new BackgroundColorSpan(value);
    }
}
