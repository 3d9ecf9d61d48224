/*
 * Numbered-list span: it reserves a fixed leading margin and, on a paragraph's first line, draws
 * the paragraph's number and a dot centred in that margin. The number isn't stored; numberAt
 * counts it from the text on every draw, so a numbered paragraph that is added or removed changes
 * the numbers drawn below it.
 */
package com.privatro.weact.othershelper.richtext.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.text.style.UpdateLayout;

/**
 * Indents its paragraphs by a margin in pixels and numbers them: a paragraph gets 1 plus the
 * number of numbered paragraphs right above it.
 */
public class NumberSpan implements LeadingMarginSpan, UpdateLayout, RTSpan<Boolean> {
    private final int mMargin;

    public NumberSpan(int margin) {
        mMargin = margin;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return mMargin;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (first && text instanceof Spanned) {
            String label = numberAt((Spanned) text, start) + ".";
            float width = p.measureText(label);
            // For left-to-right text (dir > 0), x is the margin's left edge, so the label starts
            // (mMargin - width) / 2 to its right; for right-to-left text, x is the right edge.
            // Example: with a margin of 60 and a label width of 20, the label starts 20 px in.
            c.drawText(label, dir > 0 ? x + (mMargin - width) / 2 : x - (mMargin + width) / 2, baseline, p);
        }
    }

    private static int numberAt(Spanned text, int paragraphStart) {
        int nr = 1;
        int pos = paragraphStart;
        while (pos > 0) {
            // pos - 1 is the line break that ends the previous paragraph, so searching back from
            // pos - 2 finds the break before it. Example: for "a\nb\nc" with pos 4, prevStart is
            // 2.
            int prevStart = TextUtils.lastIndexOf(text, '\n', pos - 2) + 1;
            boolean numbered = false;
            for (NumberSpan span : text.getSpans(prevStart, pos, NumberSpan.class)) {
                // getSpans also returns spans that only touch the range at an end, so only a span
                // that overlaps the previous paragraph counts.
                if (text.getSpanStart(span) < pos && text.getSpanEnd(span) > prevStart) {
                    numbered = true;
                }
            }
            if (!numbered) {
                break;
            }
            nr++;
            pos = prevStart;
        }
        return nr;
    }

    @Override
    public Boolean getValue() {
        return Boolean.TRUE;
    }
}
