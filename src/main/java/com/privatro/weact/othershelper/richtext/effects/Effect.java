package com.privatro.weact.othershelper.richtext.effects;

import android.text.Spannable;
import android.text.Spanned;

import com.privatro.weact.othershelper.richtext.events.RTTextEvent;
import com.privatro.weact.othershelper.richtext.richeditor.RTEditText;
import com.privatro.weact.othershelper.richtext.spans.RTSpan;
import com.privatro.weact.othershelper.richtext.utils.Selection;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One kind of formatting, kept in the text as spans of one class. V is the value the toolbar
 * hands in (true/false for on/off effects, a size, a color...), C the span that carries it.
 * This class formats exactly the selected characters; ParagraphEffect formats whole paragraphs.
 */
public abstract class Effect<V, C extends RTSpan<V>> {

    private final Class<?> mSpanClazz;

    protected Effect(Class<?> spanClazz) {
        mSpanClazz = spanClazz;
    }

    /** The span for value, or null when value means no formatting (null or false). */
    protected abstract C newSpan(V value);

    /** The value span carries. */
    @SuppressWarnings("unchecked")
    protected V valueOf(Object span) {
        return ((RTSpan<V>) span).getValue();
    }

    /** The range the effect reads and formats. */
    protected Selection getSelection(RTEditText editor) {
        return new Selection(editor);
    }

    public boolean existsInSelection(RTEditText editor) {
        return !findSpans(editor.getText(), getSelection(editor)).isEmpty();
    }

    /** The distinct values of this effect in the selection. */
    public List<V> valuesInSelection(RTEditText editor) {
        List<V> values = new ArrayList<V>();
        for (Object span : findSpans(editor.getText(), getSelection(editor))) {
            V value = valueOf(span);
            if (!values.contains(value)) {
                values.add(value);
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    public List<RTSpan<V>> getSpans(Spannable str, Selection sel, SpanCollectMode mode) {
        List<RTSpan<V>> spans = new ArrayList<RTSpan<V>>();
        for (Object span : findSpans(str, sel)) {
            if (span instanceof RTSpan) {
                spans.add((RTSpan<V>) span);
            }
        }
        return spans;
    }

    /**
     * Sets value on the selection; null or false removes the effect there. A cursor gets an empty
     * span that the text typed next takes. Returns whether the text's spans changed.
     */
    public boolean applyToSelection(RTEditText editor, V value) {
        Spannable str = editor.getText();
        Selection sel = getSelection(editor);
        boolean changed = removeSpans(str, sel);
        C span = newSpan(value);
        if (span != null) {
            str.setSpan(span, sel.start(), sel.end(),
                    sel.isEmpty() ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            changed = true;
        }
        return changed;
    }

    /** Removes the effect from the selection; a removal is posted as an RTTextEvent. */
    public void clearFormattingInSelection(RTEditText editor) {
        if (applyToSelection(editor, null)) {
            EventBus.getDefault().post(new RTTextEvent(true));
        }
    }

    /**
     * Removes this effect's spans from sel. The parts of a span outside sel stay, with its value;
     * text typed right after the part before sel doesn't join it.
     */
    protected boolean removeSpans(Spannable str, Selection sel) {
        List<Object> spans = findSpans(str, sel);
        for (Object span : spans) {
            int start = str.getSpanStart(span);
            int end = str.getSpanEnd(span);
            V value = valueOf(span);
            str.removeSpan(span);
            if (start < sel.start()) {
                str.setSpan(newSpan(value), start, sel.start(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (end > sel.end()) {
                str.setSpan(newSpan(value), sel.end(), end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return !spans.isEmpty();
    }

    /** The spans SpanCollectMode.EXACT describes. */
    private List<Object> findSpans(Spannable str, Selection sel) {
        List<Object> result = new ArrayList<Object>();
        for (Object span : str.getSpans(sel.start(), sel.end(), mSpanClazz)) {
            if ((str.getSpanFlags(span) & Spanned.SPAN_COMPOSING) != 0) {
                continue;
            }
            int start = str.getSpanStart(span);
            int end = str.getSpanEnd(span);
            boolean hit = sel.isEmpty() ? (start <= sel.start() && sel.start() <= end)
                    : Math.max(start, sel.start()) < Math.min(end, sel.end());
            if (hit) {
                result.add(span);
            }
        }
        return result;
    }
}
