/*
 * Paragraph effect whose value is a Layout.Alignment; a null value creates no span, so applying
 * null clears alignment from the selected paragraphs.
 */
package com.privatro.weact.othershelper.richtext.effects;

import android.text.Layout;

import com.privatro.weact.othershelper.richtext.spans.AlignmentSpan;

public class AlignmentEffect extends ParagraphEffect<Layout.Alignment, AlignmentSpan> {

    AlignmentEffect() {
        super(AlignmentSpan.class);
    }

    @Override
    protected AlignmentSpan newSpan(Layout.Alignment value) {
        return (value == null) ? null : new AlignmentSpan(value, false);
    }
}
