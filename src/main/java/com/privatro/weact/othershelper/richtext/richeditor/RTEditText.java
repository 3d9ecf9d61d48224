package com.privatro.weact.othershelper.richtext.richeditor;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;
import android.util.AttributeSet;
import android.widget.EditText;

import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.beans.TextBean;
import com.privatro.weact.othershelper.richtext.effects.Effect;
import com.privatro.weact.othershelper.richtext.events.RTTextEvent;
import com.privatro.weact.othershelper.richtext.spans.LinkSpan;
import com.privatro.weact.othershelper.richtext.spans.RTSpan;
import com.privatro.weact.othershelper.richtext.toolbar.RTEditTextListener;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;
import com.privatro.weact.othershelper.richtext.utils.RTHelper;
import com.privatro.weact.othershelper.richtext.utils.Selection;

import org.greenrobot.eventbus.EventBus;

/**
 * The text items of RichTextEditor: an EditText whose effects are spans. Typing in it and the
 * effects applied to it are reported to its RTEditTextListener as text changes that can be undone.
 */
public class RTEditText extends EditText {

    private RTEditTextListener mListener;
    /** The element type of this view in the saved document (RTConstants.TYPE_TEXT). */
    private int mType;
    private boolean mIgnoreTextChanges;
    private Spannable mTextBefore;
    private int mSelStartBefore;
    private int mSelEndBefore;

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!mIgnoreTextChanges && mListener != null) {
                    mTextBefore = cloneSpannable();
                    mSelStartBefore = getSelectionStart();
                    mSelEndBefore = getSelectionEnd();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // only the focused item is being typed in: the text the editor sets on items while
                // it builds them is no change
                if (!mIgnoreTextChanges && mListener != null && mTextBefore != null && hasFocus()) {
                    mListener.onTextChanged(RTEditText.this, mTextBefore, cloneSpannable(),
                            mSelStartBefore, mSelEndBefore, getSelectionStart(), getSelectionEnd());
                }
                mTextBefore = null;
            }
        });
    }

    public void setRTEditTextListener(RTEditTextListener listener) {
        mListener = listener;
    }

    /** Every RTEditText formats its text as rich text. */
    public boolean usesRTFormatting() {
        return true;
    }

    public void setType() {
        mType = RTConstants.TYPE_TEXT;
    }

    /** The text with its formatting as saved in the document. */
    public ElementBean getJsonBean() {
        TextBean bean = new TextBean();
        bean.setType();
        bean.setText(getText())
                .setLength(length())
                .setDefaultSize(RTHelper.convertPxToSp(Math.round(getTextSize())));
        return bean;
    }

    /** Applies effect with value to the selection, as one undoable change. */
    public <V, C extends RTSpan<V>> void applyEffect(Effect<V, C> effect, V value) {
        Spannable before = cloneSpannable();
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        if (effect.applyToSelection(this, value) && mListener != null) {
            mListener.onTextChanged(this, before, cloneSpannable(), selStart, selEnd,
                    getSelectionStart(), getSelectionEnd());
        }
    }

    /** A copy of the text with its formatting spans (no selection, watcher or composing spans). */
    public Spannable cloneSpannable() {
        Editable text = getText();
        SpannableStringBuilder clone = new SpannableStringBuilder(text.toString());
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            int flags = text.getSpanFlags(span);
            if ((span instanceof CharacterStyle || span instanceof ParagraphStyle)
                    && (flags & Spanned.SPAN_COMPOSING) == 0) {
                clone.setSpan(span, text.getSpanStart(span), text.getSpanEnd(span), flags);
            }
        }
        return clone;
    }

    /** Sets text and selection back, as undo and redo do; this is not reported as typing. */
    public void restore(Spannable text, int selStart, int selEnd) {
        mIgnoreTextChanges = true;
        setText(text);
        int length = length();
        setSelection(Math.min(selStart, length), Math.min(selEnd, length));
        mIgnoreTextChanges = false;
        EventBus.getDefault().post(new RTTextEvent(true));
    }

    public Selection getSelection() {
        return new Selection(this);
    }

    public String getSelectedText() {
        Selection sel = getSelection();
        return getText().subSequence(sel.start(), sel.end()).toString();
    }

    public void onLinkClicked(LinkSpan span) {
        if (mListener != null) {
            mListener.onClick(this, span);
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (mListener != null) {
            mListener.onSelectionChanged(this, selStart, selEnd);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mListener != null) {
            mListener.onFocusChanged(this, focused);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (mListener != null) {
            mListener.onRestoredInstanceState(this);
        }
    }
}
