package com.privatro.weact.othershelper;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for long descriptions in lists: at most 3 lines unless the layout sets maxLines, and
 * longer text ends with "…".
 */
public class EllipsizingTextView extends TextView {
    private static final int DEFAULT_MAX_LINES = 3;

    public EllipsizingTextView(Context context) {
        this(context, null);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getMaxLines() == Integer.MAX_VALUE || getMaxLines() < 0) {
            setMaxLines(DEFAULT_MAX_LINES);
        }
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
