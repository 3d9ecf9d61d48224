package com.privatro.weact.functions.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.privatro.weact.functions.bo.TouchRcvItemIntf;

/**
 * Drag-to-sort for a recycler list: a long press starts the drag, and each step is handed to the
 * adapter's onMove. A row only moves onto a row of the same view type, so headers and dividers
 * stay in place. Grids drag in all four directions; a vertical list (bVerticalList) only up and
 * down. There is no swipe.
 */
public class ItemTouchHelperCallBack extends ItemTouchHelper.Callback {

    private TouchRcvItemIntf mAdapter;
    private boolean mbVerticalList;

    public ItemTouchHelperCallBack(TouchRcvItemIntf adapter) {
        this(adapter, false);
    }

    public ItemTouchHelperCallBack(TouchRcvItemIntf adapter, boolean bVerticalList) {
        mAdapter = adapter;
        mbVerticalList = bVerticalList;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (!mbVerticalList)
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (viewHolder.getItemViewType() != target.getItemViewType())
            return false;
        mAdapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
}
