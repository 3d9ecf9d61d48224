/*
 * Numbered-list paragraph effect: Boolean.TRUE makes a NumberSpan indented by
 * RTHelper.getLeadingMarging(), while false or null gives none, so ParagraphEffect only removes
 * the existing spans.
 */
package com.privatro.weact.othershelper.richtext.effects;

import com.privatro.weact.othershelper.richtext.spans.NumberSpan;
import com.privatro.weact.othershelper.richtext.utils.RTHelper;

public class NumberEffect extends ParagraphEffect<Boolean, NumberSpan> {

    NumberEffect() {
        super(NumberSpan.class);
    }

    @Override
    protected NumberSpan newSpan(Boolean value) {
        return Boolean.TRUE.equals(value) ? new NumberSpan(RTHelper.getLeadingMarging()) : null;
    }
}
