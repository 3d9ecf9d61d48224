package com.privatro.weact.othershelper.richtext.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.text.style.UpdateLayout;

/**
 * Indents its paragraphs by a margin in pixels and draws a bullet in front of the first line of
 * each of them; an ignored span does neither. isFirst and isLast tell whether the span starts the
 * first or ends the last paragraph of the text; the drawing doesn't depend on them.
 */
public class BulletSpan implements LeadingMarginSpan, UpdateLayout, RTSpan<Boolean> {
    private final int mMargin;
    private final boolean mIgnoreSpan;

    public BulletSpan(int margin, boolean ignoreSpan, boolean isFirst, boolean isLast) {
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
        if (first && !mIgnoreSpan) {
            Paint.Style style = p.getStyle();
            p.setStyle(Paint.Style.FILL);
            c.drawCircle(x + dir * mMargin / 2f, (top + bottom) / 2f, mMargin / 10f, p);
            p.setStyle(style);
        }
    }

    @Override
    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
