package com.privatro.weact.common.base.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T. Subclasses bind a row through
 * onBindViewHolder(holder, position, item); a null item (e.g. the loading row) is passed on as is.
 * A long-click listener, when set, gets the row's position in the RecyclerView's own adapter
 * (header views included).
 */
public abstract class BaseRecyclerAdapter<VH extends BaseRecyclerAdapter.BaseRecyclerViewHolder, T>
        extends RecyclerView.Adapter<VH> {

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position, long itemId);
    }

    public static class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
        public BaseRecyclerViewHolder(View itemView) {
            super(itemView);
        }

        public View findView(int id) {
            return itemView.findViewById(id);
        }
    }

    private List<T> mDataList = new ArrayList<T>();
    private OnItemLongClickListener mOnItemLongClickListener;

    public BaseRecyclerAdapter() {
    }

    public BaseRecyclerAdapter(List<T> dataList) {
        mDataList = dataList;
    }

    public List<T> getDataList() {
        return mDataList;
    }

    /**
     * Takes the list itself (callers keep filling it) and redraws.
     */
    public void setDataList(List<T> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        if (mDataList == null || position < 0 || position >= mDataList.size()) {
            return null;
        }
        return mDataList.get(position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public abstract void onBindViewHolder(VH holder, int position, T data);

    @Override
    public void onBindViewHolder(final VH holder, int position) {
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return mOnItemLongClickListener.onItemLongClick(view, holder.getAdapterPosition(), holder.getItemId());
                }
            });
        }
        onBindViewHolder(holder, position, getItem(position));
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }
}
