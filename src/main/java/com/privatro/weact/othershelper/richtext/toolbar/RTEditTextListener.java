package com.privatro.weact.othershelper.richtext.toolbar;

import android.text.Spannable;

import com.privatro.weact.othershelper.richtext.richeditor.RTEditText;
import com.privatro.weact.othershelper.richtext.spans.LinkSpan;

/**
 * What an RTEditText reports to its host.
 */
public interface RTEditTextListener {

    /** A link in the text was clicked. */
    void onClick(RTEditText editor, LinkSpan span);

    void onRestoredInstanceState(RTEditText editor);

    void onFocusChanged(RTEditText editor, boolean focused);

    void onSelectionChanged(RTEditText editor, int selStart, int selEnd);

    /**
     * The text or its formatting changed: before and after are copies of the text, with the
     * selection before and after the change. One call is one undoable step.
     */
    void onTextChanged(RTEditText editor, Spannable before, Spannable after,
                       int selStart, int selEnd, int afterChangeSelStart, int afterChangeSelEnd);

    void onRichTextEditingChanged(RTEditText editor, boolean enabled);
}
