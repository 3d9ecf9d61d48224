package com.privatro.weact.othershelper.richtext.utils;

/**
 * A text range that also records whether it is the first or last paragraph of the text.
 */
public class Paragraph extends Selection
{
    private static final long serialVersionUID = 2475227150049924994L;

    private final boolean mIsFirst;
    private final boolean mIsLast;

    public Paragraph(int start, int end, boolean isFirst, boolean isLast)
    {
        super(start, end);
        mIsFirst = isFirst;
        mIsLast = isLast;
    }

    public boolean isFirst()
    {
        return mIsFirst;
    }

    public boolean isLast()
    {
        return mIsLast;
    }

    public boolean isSelected(Selection sel)
    {
        boolean isSelected = false;
        if(sel != null)
        {
            if(sel.isEmpty())
            {
                // the cursor lies within the paragraph (the end is not included in this paragraph)
                boolean isCompletelyWithin = sel.start() >= start() && sel.end() < end();
                // or the cursor sits right at the end, which only counts for the last paragraph
                boolean isAtEnd = sel.start() >= start() && sel.end() <= end();
                isSelected = isCompletelyWithin || (isAtEnd && mIsLast);
            }
            else
            {
                // A non-empty selection counts only if it overlaps at least one character. For
                // paragraph [0,10), selection [10,15) overlaps in [10,10), so it is not selected.
                int start = Math.max(start(), sel.start());
                int end = Math.min(end(), sel.end());
                isSelected = start < end;
            }
        }
        return isSelected;
    }
}
