/*
 * Typeface effect: a non-null RTTypeface is wrapped in a new TypefaceSpan, which keeps it as its
 * value, and null gives no span.
 */
package com.privatro.weact.othershelper.richtext.effects;

import com.privatro.weact.othershelper.richtext.spans.TypefaceSpan;
import com.privatro.weact.othershelper.richtext.utils.RTTypeface;

public class TypefaceEffect extends Effect<RTTypeface, TypefaceSpan> {

    TypefaceEffect() {
        super(TypefaceSpan.class);
    }

    @Override
    protected TypefaceSpan newSpan(RTTypeface value) {
        return (value == null) ? null : new TypefaceSpan(value);
    }
}
