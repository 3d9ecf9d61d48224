/*
 * Paragraph alignment span, marked with UpdateLayout, that holds an alignment together with a flag
 * that makes layout ignore it.
 */
package com.privatro.weact.othershelper.richtext.spans;

import android.text.Layout;
import android.text.style.UpdateLayout;

/**
 * Paragraph alignment. An ignored span leaves the paragraph at the normal alignment.
 */
public class AlignmentSpan implements android.text.style.AlignmentSpan, UpdateLayout, RTSpan<Layout.Alignment> {
    private final Layout.Alignment mAlignment;
    private final boolean mIgnoreSpan;

    public AlignmentSpan(Layout.Alignment alignment, boolean ignoreSpan) {
        mAlignment = alignment;
        mIgnoreSpan = ignoreSpan;
    }

    @Override
    public Layout.Alignment getAlignment() {
        return mIgnoreSpan ? Layout.Alignment.ALIGN_NORMAL : mAlignment;
    }

    /**
     * Returns the stored alignment even when the span is ignored, so the effect value stays while
     * layout uses ALIGN_NORMAL.
     */
    @Override
    public Layout.Alignment getValue() {
        return mAlignment;
    }
}
