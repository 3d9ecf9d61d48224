package com.privatro.weact.othershelper.richtext.effects;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;

import com.privatro.weact.othershelper.richtext.richeditor.RTEditText;
import com.privatro.weact.othershelper.richtext.spans.RTSpan;
import com.privatro.weact.othershelper.richtext.utils.Paragraph;
import com.privatro.weact.othershelper.richtext.utils.Selection;

import java.util.ArrayList;
import java.util.List;

/**
 * Formatting of whole paragraphs: every paragraph the selection touches gets one span over the
 * paragraph, its closing line break included.
 */
public abstract class ParagraphEffect<V, C extends RTSpan<V>> extends Effect<V, C> {

    protected ParagraphEffect(Class<?> spanClazz) {
        super(spanClazz);
    }

    /** From the start of the first to the end of the last selected paragraph. */
    @Override
    protected Selection getSelection(RTEditText editor) {
        Selection sel = new Selection(editor);
        int start = -1;
        int end = -1;
        for (Paragraph paragraph : getParagraphs(editor.getText())) {
            if (paragraph.isSelected(sel)) {
                if (start < 0) {
                    start = paragraph.start();
                }
                end = paragraph.end();
            }
        }
        return (start < 0) ? sel : new Selection(start, end);
    }

    @Override
    public boolean applyToSelection(RTEditText editor, V value) {
        Spannable str = editor.getText();
        Selection sel = new Selection(editor);
        boolean changed = false;
        for (Paragraph paragraph : getParagraphs(str)) {
            if (paragraph.isSelected(sel)) {
                changed |= removeSpans(str, paragraph);
                C span = newSpan(value);
                if (span != null) {
                    str.setSpan(span, paragraph.start(), paragraph.end(),
                            paragraph.isEmpty() ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /** The paragraphs of text; a text ending with a line break ends with an empty paragraph. */
    private static List<Paragraph> getParagraphs(CharSequence text) {
        List<Paragraph> paragraphs = new ArrayList<Paragraph>();
        int start = 0;
        while (true) {
            int lineBreak = TextUtils.indexOf(text, '\n', start);
            int end = (lineBreak < 0) ? text.length() : lineBreak + 1;
            paragraphs.add(new Paragraph(start, end, start == 0, lineBreak < 0));
            if (lineBreak < 0) {
                return paragraphs;
            }
            start = end;
        }
    }
}
