/*
 * Italic effect: only Boolean.TRUE makes a new ItalicSpan, and false and null both return null, so
 * no span is created.
 */
package com.privatro.weact.othershelper.richtext.effects;

import com.privatro.weact.othershelper.richtext.spans.ItalicSpan;

public class ItalicEffect extends Effect<Boolean, ItalicSpan> {

    ItalicEffect() {
        super(ItalicSpan.class);
    }

    @Override
    protected ItalicSpan newSpan(Boolean value) {
        return Boolean.TRUE.equals(value) ? new ItalicSpan() : null;
    }
}
