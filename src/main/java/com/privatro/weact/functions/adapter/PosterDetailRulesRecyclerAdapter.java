/*
 * Shows a flat list of Row objects as numbered rule lines, thin section dividers and a bottom
 * hint. getItemViewType maps each row's subclass to a view type code: RuleInfoRow gives 1,
 * SectionDividerRow gives 2, BottomInfoRow gives 3. onCreateViewHolder inflates a layout for that
 * code and also works out a one-dip pixel size the first time. onBindViewHolder fills only rule
 * rows, setting their number, text, spacing and badge style. The rows list is used by reference,
 * so changes to it need the usual RecyclerView notify calls.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.utils.FrameworkUtil;

import java.util.List;

public class PosterDetailRulesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = PosterDetailRulesRecyclerAdapter.class.getSimpleName();

    // need some pixels calculation
    private int pixelNum = 1;
    private Context mContext = null;
    private List<Row> rows;

    /** Provide a suitable constructor (depends on the kind of dataset)*/
    public PosterDetailRulesRecyclerAdapter(Context context, List<Row> rows) {
        mContext = context;
        this.rows = rows;

    }

    /**
     * lp comes from the inflated item, whose parameters the RecyclerView parent supplies. Changing
     * them in place changes the item's own layout.
     */
    class VHRuleInfo extends RecyclerView.ViewHolder {
        TextView seqTV;
        TextView descTV;
        RecyclerView.LayoutParams lp;
        public VHRuleInfo(View itemView) {
            super(itemView);
            lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            this.seqTV = (TextView) itemView.findViewById(R.id.poster_detail_rule_seq_tv);
            this.descTV = (TextView) itemView.findViewById(R.id.poster_detail_rule_desc_tv);
        }

        /**
         * Replaces only the top margin and keeps the left, right and bottom margins as they are.
         * It does nothing if the item has no layout params.
         */
        public void configTopMargin(int topVal) {
            if (lp != null) {
                int leftMargin = lp.leftMargin;
                int rightMargin = lp.rightMargin;

                int topMargin = lp.topMargin;
                int bottomMargin = lp.bottomMargin;

                lp.setMargins(leftMargin, topVal, rightMargin, bottomMargin);
            }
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
            this.descTv = (TextView) itemView.findViewById(R.id.bottom_item_title_tv);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);

        RecyclerView.ViewHolder viewHolder = null;

        // Works out pixels per dip only while the value is still 1 or less, normally on the first
        // inflate. On a density where 1 dip is 1 px it is recomputed on each inflate, with the
        // same result.
        if (pixelNum <= 1) {
            pixelNum = FrameworkUtil.dip2px(parent.getContext(), 1f);
            Log.d(TAG, "onCreateViewHolder: viewType:" + viewType + " pixelNum:" + pixelNum);
        }

        switch (viewType) {
            case 1:
            {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.poster_detail_rules_item, parent, false);

                viewHolder = new VHRuleInfo(v);
            }
            break;

            case 2:
            {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cmn_list_section_divider_thin,parent, false);

                viewHolder = new VHSectionDivider(v);
            }
            break;

            case 3:
            {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bottom_hint_item, parent, false);

                viewHolder = new VHBottomInfo(v);
            }
            break;
            default:
            break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);

        if (holder instanceof VHRuleInfo) {
            // This cast holds because VHRuleInfo is created only for type 1, which only
            // RuleInfoRow produces.
            RuleInfoRow item = (RuleInfoRow)getItem(position);
            VHRuleInfo vholder = (VHRuleInfo) holder;
            vholder.seqTV.setText(item.getSeqInfo());

            vholder.descTV.setText(item.getRowInfo());

            // Rows are 8 dip apart and the first rule row gets 24 dip, for example with 3 px per
            // dip: 24 px normally and 72 px at position 0.
            int topMargin = pixelNum*8;
            if (position == 0) {
                topMargin = pixelNum * 24;
            }

            // configure the TextView's top Margin
            vholder.configTopMargin(topMargin);

            // user may choose to make or not make the text to be selectable
            vholder.descTV.setTextIsSelectable(item.bSelectable);

            // Both branches set background and color because holders are recycled; a plain row
            // would otherwise keep a badge from an earlier bind.
            if (item.isBg()) {
                vholder.seqTV.setBackground(ContextCompat.getDrawable(mContext,R.drawable.wea_num_bg));
                vholder.seqTV.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            } else {
                vholder.seqTV.setBackground(null);
                vholder.seqTV.setTextColor(ContextCompat.getColor(mContext, R.color.main_text_color));
            }
        } else if (holder instanceof VHBottomInfo) {
        }
    }

    @Override
    public int getItemCount() {
        // Throws a NullPointerException if the constructor was given a null list.
        return rows.size();
    }

    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A row of any other subclass keeps -1, which onCreateViewHolder does not inflate.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;

        if (rows.get(position) instanceof SectionDividerRow) {
            type = 2;
        }
        else if (rows.get(position) instanceof RuleInfoRow) {
            type = 1;
        }
        else if (rows.get(position) instanceof BottomInfoRow) {
            type = 3;
        }

        return type;
    }

    /**
     * Shared fields for all row kinds. Only RuleInfoRow rows have their badge flag, text and
     * number read when bound.
     */
    public static abstract class Row {
        private String tag;
        private boolean bBg;
        private String rowInfo;
        private String seqInfo;

        public void setTag(String tag) {
            this.tag = tag;
        }

        public boolean isBg() {
            return bBg;
        }

        public void setBg(boolean bBg) {
            this.bBg = bBg;
        }

        public String getRowInfo() {
            return rowInfo;
        }

        public void setRowInfo(String rowInfo) {
            this.rowInfo = rowInfo;
        }
        public String getSeqInfo() {
            return seqInfo;
        }

        public void setSeqInfo(String seqInfo) {
            this.seqInfo = seqInfo;
        }
    }

    public static final class SectionDividerRow extends Row {
        public SectionDividerRow() {
            setTag("sdivider");
        }
    }

    public static class RuleInfoRow extends Row {
        boolean bSelectable;

        public RuleInfoRow(String seqNo, String rowInfo, boolean bBg) {
            this.setSeqInfo(seqNo);
            this.setBg(bBg);
            this.setRowInfo(rowInfo);
            // Rule text is not selectable unless setSelectable(true) is called, and the flag is
            // applied on every bind.
            this.bSelectable = false;
            this.setTag("rowinfo");
        }

        public void setSelectable(boolean bSelectable) {
            this.bSelectable = bSelectable;
        }
    }

    public static class BottomInfoRow extends Row {
        public BottomInfoRow() {
            this.setTag("bottominfo");
        }
    }

}
