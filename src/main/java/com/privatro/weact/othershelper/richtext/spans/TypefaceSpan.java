/*
 * Font-family span: drawing and measuring both pass the paint to apply, so text width and
 * rendering use the same typeface. apply builds a typeface from the RTTypeface's family with the
 * style of the typeface the paint already has.
 */
package com.privatro.weact.othershelper.richtext.spans;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.privatro.weact.othershelper.richtext.utils.RTTypeface;

/**
 * Draws the text in the typeface's family, keeping its bold and italic style.
 */
public class TypefaceSpan extends MetricAffectingSpan implements RTSpan<RTTypeface> {
    private final RTTypeface mTypeface;

    public TypefaceSpan(RTTypeface typeface) {
        mTypeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        Typeface old = paint.getTypeface();
        // A paint with no typeface counts as NORMAL; taking the old style keeps an earlier bold or
        // italic, so a BOLD paint stays BOLD in the new family.
        int style = (old == null) ? Typeface.NORMAL : old.getStyle();
        paint.setTypeface(Typeface.create(mTypeface.getTypeface(), style));
    }

    @Override
    public RTTypeface getValue() {
        return mTypeface;
    }
}
