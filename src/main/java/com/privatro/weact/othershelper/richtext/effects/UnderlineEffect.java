package com.privatro.weact.othershelper.richtext.effects;

import com.privatro.weact.othershelper.richtext.spans.UnderlineSpan;

/**
 * Works on every android UnderlineSpan, as RTHelper loads saved underlines as plain ones.
 */
public class UnderlineEffect extends Effect<Boolean, UnderlineSpan> {

    UnderlineEffect() {
        super(android.text.style.UnderlineSpan.class);
    }

    @Override
    protected UnderlineSpan newSpan(Boolean value) {
        return Boolean.TRUE.equals(value) ? new UnderlineSpan() : null;
    }

    @Override
    protected Boolean valueOf(Object span) {
        return Boolean.TRUE;
    }
}
