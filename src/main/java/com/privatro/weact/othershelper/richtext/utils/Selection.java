package com.privatro.weact.othershelper.richtext.utils;

import android.widget.TextView;

import java.io.Serializable;

/**
 * A text range [start, end) with start <= end; empty when it is just a cursor.
 */
public class Selection implements Serializable {
    private static final long serialVersionUID = -3212489226471573458L;

    private final int mStart;
    private final int mEnd;

    public Selection(int start, int end) {
        mStart = Math.max(0, Math.min(start, end));
        mEnd = Math.max(0, Math.max(start, end));
    }

    /** The editor's current selection. */
    public Selection(TextView editor) {
        this(editor.getSelectionStart(), editor.getSelectionEnd());
    }

    public int start() {
        return mStart;
    }

    public int end() {
        return mEnd;
    }

    public boolean isEmpty() {
        return mStart == mEnd;
    }
}
