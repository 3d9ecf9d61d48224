package com.privatro.weact.othershelper.richtext.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.text.style.UpdateLayout;

/**
 * Indents its paragraphs by a margin in pixels; an ignored span indents nothing. isFirst and
 * isLast tell whether the span starts the first or ends the last paragraph of the text; the
 * indentation doesn't depend on them.
 */
public class IndentationSpan implements LeadingMarginSpan, UpdateLayout, RTSpan<Integer> {
    private final int mMargin;
    private final boolean mIgnoreSpan;

    public IndentationSpan(int margin, boolean ignoreSpan, boolean isFirst, boolean isLast) {
        mMargin = margin;
        mIgnoreSpan = ignoreSpan;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return mIgnoreSpan ? 0 : mMargin;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
    }

    @Override
    public Integer getValue() {
        return mMargin;
    }
}
