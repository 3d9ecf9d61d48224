/*
 * Shows draw-lots results as a grouped list. Group header rows and numbered entry rows share one
 * layout, with optional thin dividers and a bottom hint row. The caller supplies a list of Row
 * subclasses. getItemViewType maps each class to a view type, onCreateViewHolder inflates the
 * layout for it, and onBindViewHolder styles an entry as a header or a numbered item. The adapter
 * only displays the list it was given: it sets up no click handling and no paging.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.utils.FrameworkUtil;

import java.util.List;

public class DrawLostsGroupedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = DrawLostsGroupedRecyclerAdapter.class.getSimpleName();

    public static abstract class Row {

        private String tag;

        public void setTag(String tag){
            this.tag = tag;
        }
    }

    public static final class SectionDividerRow extends Row {

        public SectionDividerRow(){
            setTag("sdivider");
        }

    }

    /**
     * One line of the result list. When bGroupHead is true the row is a group header and its seqNo
     * is not shown; otherwise seqNo is shown beside the title.
     */
    public static class ItemDrewRow extends Row {

        String seqNo;
        String title;
        boolean bGroupHead;

        public ItemDrewRow(String seqNo, String title, boolean bGroupHead){
            this.seqNo = seqNo;
            this.title = title;
            this.bGroupHead = bGroupHead;

            setTag("actinfo");
        }

        public boolean isGroupHead()
        {
            return bGroupHead;
        }

        public String getSeqNo() {
            return seqNo;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class BottomInfoRow extends Row {
        public BottomInfoRow(){
            setTag("bottominfo");
        }
    }

    private OnRecyclerAdapterClickListenerInf mAdapterClickLister = null;
    private List<Row> rows;
    private int pixelNum = 1;
    private Context mContext = null;

    /**
     * The rows list is kept by reference, so changes the caller makes show up after a notify call.
     */
    public DrawLostsGroupedRecyclerAdapter(Context context, List<Row> rows) {
        this.mContext = context;
        this.rows = rows;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);

        RecyclerView.ViewHolder viewHolder = null;

        if (pixelNum <= 0) {
            pixelNum = FrameworkUtil.dip2px(parent.getContext(), 1);
            Log.d(TAG, "onCreateViewHolder: viewType:" + viewType + " pixelNum:" + pixelNum);
        }

        // These cases must match getItemViewType: 1 is an entry or header row, 2 a thin divider
        // and 3 the bottom hint.
        switch (viewType) {
            case 1: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tools_draw_lots_grouped_row, parent, false);
                viewHolder = new VHActInfo(v);
                break;
            }
            case 2:
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_list_section_divider_thin, parent, false);

                viewHolder = new VHSectionDivider(v);
                break;
            }
            case 3:
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_hint_item, parent, false);

                viewHolder = new VHBottomInfo(v);
                break;
            }
            default: {
                viewHolder = null;
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);

        if (holder instanceof VHActInfo) {
            // The cast holds because VHActInfo is only created for view type 1, which
            // getItemViewType assigns only to ItemDrewRow entries.
            final ItemDrewRow item = (ItemDrewRow) getItem(position);
            VHActInfo vholder = (VHActInfo) holder;

            // Headers hide the sequence number and get a fixed colored background. Each branch
            // sets both the background and the number's visibility, so a recycled holder keeps no
            // styling from its last row.
            if (item.bGroupHead) {
                vholder.seqTV.setVisibility(View.GONE);
                vholder.itemView.setBackgroundColor(Color.parseColor("#14cbe7"));
            }else{
                vholder.itemView.setBackgroundColor(Color.TRANSPARENT);
                vholder.seqTV.setVisibility(View.VISIBLE);
                vholder.seqTV.setText(item.seqNo);
            }

            vholder.titleTV.setText(item.title);

        } else if (holder instanceof VHBottomInfo) {

        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Returns the row at that index of the caller's list without a range check.
     */
    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Chooses the view type from the row's class: divider 2, entry 1, bottom 3. Any other Row
     * subclass gives -1.
     */
    @Override
    public int getItemViewType(int position) {
        int ret = -1;
        if (rows.get(position) instanceof SectionDividerRow)
        {
            ret = 2;
        }
        else if (rows.get(position) instanceof ItemDrewRow)
            {
            ret = 1;
        }
        else if (rows.get(position) instanceof BottomInfoRow)
        {
            ret = 3;
        }

        return ret;
    }

    class VHActInfo extends RecyclerView.ViewHolder {

        TextView seqTV;
        TextView titleTV;

        public VHActInfo(View itemView) {
            super(itemView);
            seqTV = (TextView) itemView.findViewById(R.id.item_seq_tv);
            titleTV = (TextView) itemView.findViewById(R.id.item_title_tv);
        }
    }

    class VHSectionDivider extends RecyclerView.ViewHolder {

        public VHSectionDivider(View itemView) {
            super(itemView);
        }
    }

    class VHBottomInfo extends RecyclerView.ViewHolder {

        TextView descTv;

        public VHBottomInfo(View itemView) {
            super(itemView);

            descTv = (TextView) itemView.findViewById(R.id.bottom_item_title_tv);
        }
    }
}
