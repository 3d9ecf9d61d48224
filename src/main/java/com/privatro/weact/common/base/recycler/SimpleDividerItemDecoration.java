/*
 * Reserves a strip under each row through getItemOffsets and, in onDraw, paints a rectangle in
 * that same strip below each visible child. The strip is the pixel size of 1 dp. Both methods use
 * isLast, so excluding the last row removes both its gap and its line.
 */
package com.privatro.weact.common.base.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A 1 dp gap under each row of a vertical list, drawn as a thin grey line unless bDrawLine is
 * false (card rows, which only need the gap). setMbExcludeLastOne(true) leaves the last row
 * without one.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mHeight;
    private final boolean mbDrawLine;
    private boolean mbExcludeLastOne = false;

    public SimpleDividerItemDecoration(Context context) {
        this(context, true);
    }

    public SimpleDividerItemDecoration(Context context, boolean bDrawLine) {
        // Density rounded to whole pixels, at least 1: density 1.5 gives (int) 2.0 = 2 px, and
        // density 0.75 gives (int) 1.25 = 1.
        mHeight = Math.max(1, (int) (context.getResources().getDisplayMetrics().density + 0.5f));
        mbDrawLine = bDrawLine;
        mPaint.setColor(0xFFDDDDDD);
    }

    public void setMbExcludeLastOne(boolean mbExcludeLastOne) {
        this.mbExcludeLastOne = mbExcludeLastOne;
    }

    private boolean isLast(View view, RecyclerView parent) {
        // Adapter position, so with a wrapping adapter the last row may be a footer; a child being
        // removed gives -1 and never counts as last.
        int pos = parent.getChildAdapterPosition(view);
        return parent.getAdapter() != null && pos == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mbExcludeLastOne && isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, mHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!mbDrawLine) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mbExcludeLastOne && isLast(child, parent)) {
                continue;
            }
            // The line starts below the child's bottom margin, inside the gap that getItemOffsets
            // added there.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
