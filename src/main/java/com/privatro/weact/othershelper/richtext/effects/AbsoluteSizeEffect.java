/*
 * Character effect whose value is a size in pixels; a null value creates no span, so applying null
 * only removes the size spans in the selection.
 */
package com.privatro.weact.othershelper.richtext.effects;

import com.privatro.weact.othershelper.richtext.spans.AbsoluteSizeSpan;

/** Font size in pixels. */
public class AbsoluteSizeEffect extends Effect<Integer, AbsoluteSizeSpan> {

    AbsoluteSizeEffect() {
        super(AbsoluteSizeSpan.class);
    }

    @Override
    protected AbsoluteSizeSpan newSpan(Integer value) {
        return (value == null) ? null : new AbsoluteSizeSpan(value);
    }
}
