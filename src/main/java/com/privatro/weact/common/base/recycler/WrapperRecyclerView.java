/*
 * Keeps lists of header and footer views and, whenever either list is non-empty, installs a
 * HeaderFooterAdapter around the adapter the caller set, so those views scroll with the rows.
 * Adding a header or footer runs setAdapter again with the remembered inner adapter, which drops
 * the old wrapper's observer and builds a new wrapper. The wrapper forwards inner data changes
 * shifted by the header count and gives headers and footers their own negative view types. It
 * passes only inner positions on to the inner adapter.
 */
package com.privatro.weact.common.base.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView that can show fixed header views above and footer views below its adapter's rows.
 * With any of them, getAdapter() returns the wrapping adapter, and positions there count the
 * headers first.
 */
public class WrapperRecyclerView extends RecyclerView {
    /**
     * Insertion order is display order; nothing here removes views from these lists.
     */
    private final List<View> mHeaderViews = new ArrayList<View>();
    private final List<View> mFootViews = new ArrayList<View>();
    /**
     * The unwrapped adapter, kept so rewrap can wrap it again; null until setAdapter is called.
     */
    private Adapter mInnerAdapter;

    public WrapperRecyclerView(Context context) {
        super(context);
    }

    public WrapperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        rewrap();
    }

    public void addFootView(View view) {
        mFootViews.add(view);
        rewrap();
    }

    public View getHeaderView(int index) {
        return mHeaderViews.get(index);
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    /**
     * Views added before any adapter is set wait here and are wrapped on the first setAdapter.
     */
    private void rewrap() {
        if (mInnerAdapter != null) {
            setAdapter(mInnerAdapter);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        // Unregisters the old wrapper's observer, so the inner adapter stops notifying a wrapper
        // that is no longer shown.
        if (old instanceof HeaderFooterAdapter) {
            ((HeaderFooterAdapter) old).release();
        }
        mInnerAdapter = adapter;
        // With no header or footer views the adapter is set unwrapped, so getAdapter then returns
        // the caller's own adapter.
        if (adapter != null && (!mHeaderViews.isEmpty() || !mFootViews.isEmpty())) {
            super.setAdapter(new HeaderFooterAdapter(adapter));
        } else {
            super.setAdapter(adapter);
        }
    }

    private static class FixedViewHolder extends ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Header i gets type MIN_VALUE + i and footer j gets MIN_VALUE / 2 + j; this holds only while
     * the inner adapter's view types stay outside these ranges.
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;

    private class HeaderFooterAdapter extends Adapter<ViewHolder> {
        private final Adapter mAdapter;
        private final AdapterDataObserver mObserver;

        HeaderFooterAdapter(Adapter adapter) {
            mAdapter = adapter;
            // Copies the inner adapter's stable-id setting; header and footer rows report NO_ID.
            setHasStableIds(adapter.hasStableIds());
            mObserver = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // Inner positions are shifted by the header count: with 2 headers, inner item
                    // 0 is reported as position 2.
                    notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // RecyclerView reports moves one item at a time, so itemCount is not passed
                    // on.
                    notifyItemMoved(fromPosition + mHeaderViews.size(), toPosition + mHeaderViews.size());
                }
            };
            mAdapter.registerAdapterDataObserver(mObserver);
        }

        private void release() {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }

        @Override
        public int getItemCount() {
            return mHeaderViews.size() + mAdapter.getItemCount() + mFootViews.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Example with 2 headers, 3 inner rows and 1 footer: positions 0 and 1 get MIN_VALUE +
            // 0 and + 1, positions 2 to 4 get the inner types of items 0 to 2, and position 5 gets
            // MIN_VALUE / 2 + 0.
            int headers = mHeaderViews.size();
            if (position < headers) {
                return TYPE_HEADER_BASE + position;
            }
            int inner = position - headers;
            if (inner < mAdapter.getItemCount()) {
                return mAdapter.getItemViewType(inner);
            }
            return TYPE_FOOTER_BASE + (inner - mAdapter.getItemCount());
        }

        @Override
        public long getItemId(int position) {
            int inner = position - mHeaderViews.size();
            if (inner >= 0 && inner < mAdapter.getItemCount()) {
                return mAdapter.getItemId(inner);
            }
            return NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A type in the header or footer range maps back to its list index, and the holder
            // wraps that same stored View rather than a new one.
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + mHeaderViews.size()) {
                return fixedHolder(mHeaderViews.get(viewType - TYPE_HEADER_BASE));
            }
            if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + mFootViews.size()) {
                return fixedHolder(mFootViews.get(viewType - TYPE_FOOTER_BASE));
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        private ViewHolder fixedHolder(View view) {
            // Views added without layout params get full width and wrap-content height as
            // RecyclerView params.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new FixedViewHolder(view);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer holders need no binding, because their content is the view itself.
            int inner = position - mHeaderViews.size();
            if (inner >= 0 && inner < mAdapter.getItemCount()) {
                mAdapter.onBindViewHolder(holder, inner);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            // Only inner rows reach the inner adapter's recycle hook, because fixed holders were
            // not created by it.
            if (!(holder instanceof FixedViewHolder)) {
                mAdapter.onViewRecycled(holder);
            }
        }
    }
}
