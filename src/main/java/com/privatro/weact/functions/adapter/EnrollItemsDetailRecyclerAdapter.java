/*
 * Shows a read-only list of enrollment entries in a RecyclerView, one row per model in the
 * supplied list. getItemViewType turns each model's type code into a row kind, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder fills the holder by checking its
 * class. Section headers and text rows show the model's name and value. Choice rows rebuild their
 * radio buttons or checkboxes from the model's sub-items and mark each one from its selected flag,
 * and every button is made unclickable so choices cannot change here. Divider rows carry no data.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.functions.bo.EnrollItemDataModel;

import java.util.ArrayList;
import java.util.List;

public class EnrollItemsDetailRecyclerAdapter extends RecyclerView.Adapter {
    private static final String TAG = EnrollItemsDetailRecyclerAdapter.class.getSimpleName();

    /**
     * Kept as passed rather than copied, so the caller's later changes appear only after the
     * caller notifies the adapter.
     */
    private List<EnrollItemDataModel> mDataList;
    /**
     * Used to build each row's radio buttons and checkboxes and to resolve their text color.
     */
    private Context mContext;

    public EnrollItemsDetailRecyclerAdapter(Context context, List<EnrollItemDataModel> datas) {
        mContext = context;
        mDataList = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case 2:
            default: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enroll_item_detail_item_rlyt, parent, false);
                viewHolder = new VHNormalTVItem(v);
                break;
            }
            case 3: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enroll_items_choice_input_radio_grp_row, parent, false);
                viewHolder = new VHRadioGroupItem(v);
                break;
            }
            case 4: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enroll_items_choice_input_checkboxes_row, parent, false);
                viewHolder = new VHCheckBoxGroupItem(v);
                break;
            }
            case 5: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_list_section_divider, parent, false);
                viewHolder = new VHSectionDivider(v);
                break;
            }
            case 6: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enroll_item_section_header_item, parent, false);
                viewHolder = new VHSectionHeaderTVItem(v);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);

        if (holder instanceof VHSectionHeaderTVItem) {
            EnrollItemDataModel item = getItem(position);
            if (item != null) {
                VHSectionHeaderTVItem vhItem = (VHSectionHeaderTVItem) holder;
                vhItem.titleTV.setText(item.getName());
            }
        } else if (holder instanceof VHNormalTVItem) {
            EnrollItemDataModel item = getItem(position);
            if (item != null) {
                VHNormalTVItem vhItem = (VHNormalTVItem) holder;
                vhItem.titleTV.setText(item.getName());

                // Text rows get five lines for any positive type code and one line otherwise. For
                // example, a model of type 1 reaches this branch through the default view type and
                // shows up to five lines, while type 0 shows one.
                int maxLines = item.getType() > 0? 5: 1;
                vhItem.contentTV.setMaxLines(maxLines);
                vhItem.contentTV.setText(item.getValue());
            }

        } else if (holder instanceof VHRadioGroupItem) {
            EnrollItemDataModel item = getItem(position);
            if (item == null) {
                return;
            }
            VHRadioGroupItem vhItem = (VHRadioGroupItem) holder;

            vhItem.titleTV.setText(item.getName());

            // Holders are recycled, so buttons left from an earlier binding are cleared first;
            // without this, buttons from several rows would pile up in one group.
            vhItem.radioGrp.removeAllViews();

            // All buttons in the row share one layout params object, and the same left margin is
            // set on it on each pass.
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            ArrayList<EnrollItemDataModel> items = item.getSubItems();
            if (items != null) {
                int count = items.size();
                for (int i = 0; i < count; i++) {
                    final EnrollItemDataModel model = items.get(i);
                    String name = model.getValue();
                    RadioButton rb = new RadioButton(mContext);
                    lp.setMargins(15, 0, 0, 0);
                    rb.setPadding(80, 0, 0 , 0);
                    rb.setText(name);
                    // Any positive selected flag counts as chosen.
                    rb.setChecked(model.getSelected() > 0);
                    // Each tag holds the sub-item's one-based position, so the first button gets
                    // 1.
                    rb.setTag(i + 1);

                    // The buttons are display-only, so taps do not change their state.
                    rb.setClickable(false);

                    // The one-argument setTextAppearance exists only from API 23, so older devices
                    // need the overload that takes a Context.
                    if(Build.VERSION.SDK_INT<23) {
                        rb.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
                    } else {
                        rb.setTextAppearance(android.R.style.TextAppearance_Medium);
                    }
                    // The color is set after the text appearance because the appearance style also
                    // sets a text color, which would otherwise win.
                    rb.setTextColor(ContextCompat.getColor(mContext,R.color.main_text_color));

                    vhItem.radioGrp.addView(rb, lp);

                }
            }
        } else if (holder instanceof VHCheckBoxGroupItem) {
            EnrollItemDataModel item = getItem(position);
            if (item != null) {
                VHCheckBoxGroupItem vhItem = (VHCheckBoxGroupItem) holder;

                vhItem.titleTV.setText(item.getName());

                // Cleared for the same reason as in radio rows: a recycled holder keeps its old
                // checkboxes.
                vhItem.cbxGrp.removeAllViews();

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                String selected = item.getValue();
                ArrayList<EnrollItemDataModel> items = item.getSubItems();
                if (items != null) {
                    int count = items.size();
                    for (int i = 0; i < count; i++) {
                        final EnrollItemDataModel model = items.get(i);
                        String name = model.getValue();
                        CheckBox cb = new CheckBox(mContext);
                        cb.setPadding(80, 0, 0 , 0);
                        cb.setText(name);
                        cb.setTag(i + 1);
                        // Checkboxes follow the same positive-flag rule as radio buttons and are
                        // likewise unclickable.
                        cb.setChecked(model.getSelected() > 0);
                        cb.setClickable(false);
                        if(Build.VERSION.SDK_INT<23) {
                            cb.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);
                        } else {
                            cb.setTextAppearance(android.R.style.TextAppearance_Medium);
                        }
                        cb.setTextColor(ContextCompat.getColor(mContext,R.color.main_text_color));
                        vhItem.cbxGrp.addView(cb);
                    }
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Returns the stored entry as is, which may be null; an out-of-range position makes the list
     * throw.
     */
    public EnrollItemDataModel getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an entry's id changes when entries before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays -1 when the model is null, and onCreateViewHolder then builds a plain text row.
        int type = -1;
        EnrollItemDataModel model = mDataList.get(position);
        if (model != null) {
            switch (model.getType()) {
                case 2: {
                    type = 3;
                    break;
                }
                case 3: {
                    type = 4;
                    break;
                }
                // Both 100 and 110 produce a divider row, which has no bound content.
                case 100:
                case 110: {
                    type = 5;
                    break;
                }
                case 111: {
                    type = 6;
                    break;
                }
                default: {
                    type = 2;
                    break;
                }
            }
        }
        return type;
    }

    /**
     * Holds the views of a plain name/value row; the switch is looked up, but no binding here
     * touches it.
     */
    class VHNormalTVItem extends RecyclerView.ViewHolder {

        TextView titleTV;
        TextView contentTV;
        Switch switchBtn;
        public VHNormalTVItem(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.enroll_item_detail_item_title_tv);
            contentTV = (TextView) itemView.findViewById(R.id.enroll_item_detail_item_tv);
            switchBtn = (Switch) itemView.findViewById(R.id.enroll_item_detail_item_switch_btn);
        }
    }

    class VHSectionHeaderTVItem extends RecyclerView.ViewHolder {

        TextView titleTV;

        public VHSectionHeaderTVItem(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.enroll_item_section_header_title_tv);
        }
    }

    class VHRadioGroupItem extends RecyclerView.ViewHolder {

        TextView titleTV;
        RadioGroup radioGrp;

        public VHRadioGroupItem(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.enroll_item_input_choice_title_tv);
            radioGrp = (RadioGroup) itemView.findViewById(R.id.enroll_items_input_radio_grp);
        }
    }

    class VHCheckBoxGroupItem extends RecyclerView.ViewHolder {

        TextView titleTV;
        LinearLayout cbxGrp;

        public VHCheckBoxGroupItem(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.enroll_item_input_choice_title_tv);
            cbxGrp = (LinearLayout) itemView.findViewById(R.id.enroll_items_input_cb_grp_llyt);
        }
    }

    /**
     * Divider rows have no views to bind.
     */
    class VHSectionDivider extends RecyclerView.ViewHolder {

        public VHSectionDivider(View itemView) {
            super(itemView);
        }
    }
}
