/*
 * Configures the list of enrolment form items. Each model maps to one of three row kinds by its
 * type: 110 is a divider, 111 is a section header and anything else is a normal row. Normal rows
 * then vary by tag: tags 1 and 2 show a selection checkbox, and tag 100 is the add row that opens
 * the item-type action sheet. Other rows show a type icon, a confirmed delete, and a title click
 * that hands the item to the activity for editing. onMove, from TouchRcvItemIntf, reorders the
 * same list by swapping entries, with the top two positions held fixed.
 */
package com.privatro.weact.functions.adapter;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.bo.TouchRcvItemIntf;
import com.privatro.weact.functions.ui.activity.EnrollItemsConfigActivity;
import com.privatro.weact.functions.ui.widget.EnrollItemTypesActionSheet;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;

import java.util.Collections;
import java.util.List;

public class EnrollItemsCfgRecyclerAdapter extends RecyclerView.Adapter implements TouchRcvItemIntf {

    private static final String TAG = EnrollItemsCfgRecyclerAdapter.class.getSimpleName();

    /**
     * The activity is the target of configEnrollItem and configEnrollChoiceItem. mDataList is the
     * caller's list itself, so removals and swaps made here change that list directly.
     */
    private EnrollItemsConfigActivity mContext;
    private List<EnrollItemDataModel> mDataList;

    public EnrollItemsCfgRecyclerAdapter(EnrollItemsConfigActivity context, List<EnrollItemDataModel> datas) {
        mContext = context;
        mDataList = datas;
    }

    /**
     * Row for ordinary items: type icon, title, selection checkbox and remove button, each shown
     * or hidden per bean in onBindViewHolder.
     */
    class VHNormalItem extends RecyclerView.ViewHolder {
        ImageView typeImgV;
        TextView titleTV;
        CheckBox choiceCB;
        ImageButton removeImgBtn;

        public VHNormalItem(View itemView ) {
            super(itemView);

            typeImgV =(ImageView)itemView.findViewById(R.id.enroll_item_type_imgv);
            titleTV = (TextView)itemView.findViewById(R.id.enroll_item_title);
            choiceCB=(CheckBox)itemView.findViewById(R.id.enroll_item_cb);
            removeImgBtn = (ImageButton)itemView.findViewById(R.id.enroll_item_img_btn);
        }
    }

    /**
     * Empty divider row, bound with no data.
     */
    class VHSectionDivider extends RecyclerView.ViewHolder {
        public VHSectionDivider(View itemView) {
            super(itemView);
        }
    }

    class VHSectionHeaderTVItem extends RecyclerView.ViewHolder {
        TextView titleTV;

        public VHSectionHeaderTVItem(View itemView) {
            super(itemView);

            titleTV = (TextView)itemView.findViewById(R.id.enroll_item_section_header_title_tv);
        }
    }

    /**
     * viewType comes from getItemViewType: 1 is a normal row, 2 a divider and 3 a section header.
     * The -1 returned for a null model matches no case, so null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);
        RecyclerView.ViewHolder viewHolder = null;
        View v = null;
        switch (viewType) {
            case 2:
                //空的rcv行
                 v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_list_section_divider, parent, false);
                viewHolder = new VHSectionDivider(v);
                break;
            case 3:
                //分组标题
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enroll_item_section_header_item, parent, false);
                viewHolder = new VHSectionHeaderTVItem(v);
                break;

            case 1:

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enroll_items_row, parent, false);
                viewHolder = new VHNormalItem(v);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);

        // Divider rows match neither branch and are left as inflated.
        if (holder instanceof VHSectionHeaderTVItem) {
            EnrollItemDataModel item = getItem(position);

            if (item != null) {
                VHSectionHeaderTVItem vhItem = (VHSectionHeaderTVItem)holder;
                vhItem.titleTV.setText(item.getName());
            }
        }
        else if (holder instanceof VHNormalItem) {
            final EnrollItemDataModel bean = getItem(position);


            if (bean != null) {
                final VHNormalItem vhItem = (VHNormalItem)holder;
                vhItem.titleTV.setText(bean.getName());

                // Holders are recycled between beans of different tags, so every optional widget
                // starts hidden and each branch below shows only what it needs.
                vhItem.choiceCB.setVisibility(View.GONE);
                vhItem.typeImgV.setVisibility(View.GONE);
                vhItem.removeImgBtn.setVisibility(View.GONE);

                // Tags 1 and 2 are checkbox rows. Tag 1 only displays its selection, while tag 2
                // lets the user toggle it and writes 1 or 0 back through bean.setSelected.
                if (bean.getTag() == 1 || bean.getTag() == 2) {
                    vhItem.titleTV.setTextColor(ContextCompat.getColor(mContext, R.color.main_text_color));
                    vhItem.titleTV.setOnClickListener(null);
                    vhItem.choiceCB.setVisibility(View.VISIBLE);
                    // The old listener is removed before setChecked. Otherwise restoring this
                    // bean's state could fire the listener of the bean this holder showed last and
                    // overwrite that bean's selection.
                    vhItem.choiceCB.setOnCheckedChangeListener(null);
                    vhItem.choiceCB.setChecked(bean.getSelected() > 0);

                    if (bean.getTag() == 1) {
                        vhItem.choiceCB.setClickable(false);
                    }
                    else {
                        vhItem.choiceCB.setClickable(true);
                        vhItem.choiceCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (bean != null) {
                                    bean.setSelected(isChecked ? 1 : 0);
                                }
                            }
                        });
                    }
                }
                else {
                    vhItem.choiceCB.setVisibility(View.GONE);
                    // Tag 100 is the add row: blue title, no remove button, and a click opens the
                    // item-type action sheet through showActionSheetForPhoto.
                    if (bean.getTag() == 100) {
                            // INVISIBLE rather than GONE keeps the icon's space, so the title
                            // lines up with rows that show an icon.
                            vhItem.typeImgV.setVisibility(View.INVISIBLE);
                            vhItem.removeImgBtn.setVisibility(View.GONE);
                            vhItem.removeImgBtn.setOnClickListener(null);

                        vhItem.titleTV.setTextColor(ContextCompat.getColor(mContext, R.color.btn_blue));
                        vhItem.titleTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EnrollItemsCfgRecyclerAdapter.this.showActionSheetForPhoto();
                            }
                        });
                    }
                    else {
                        // Remaining rows are configurable items: they show a type icon and a
                        // remove button, and what a title click does depends on bean.getType().
                        vhItem.typeImgV.setVisibility(View.VISIBLE);
                        vhItem.titleTV.setTextColor(ContextCompat.getColor(mContext, R.color.main_text_color));
                        vhItem.titleTV.setOnClickListener(null);

                        vhItem.removeImgBtn.setVisibility(View.VISIBLE);
                        vhItem.removeImgBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FrameworkUtil.showMessageOKCancel(EnrollItemsCfgRecyclerAdapter.this.mContext, "确定要删除吗?", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // The position is read from the holder when the user
                                            // confirms. The bounds check avoids
                                            // IndexOutOfBoundsException if the list shrank before
                                            // then. notifyDataSetChanged then rebinds every row, so
                                            // the rows that follow pick up their shifted positions.
                                            int pos = vhItem.getAdapterPosition();
                                            if(mDataList != null && pos >= 0 && pos < mDataList.size()) {
                                                mDataList.remove(pos);
                                                EnrollItemsCfgRecyclerAdapter.this.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                });
                            }
                        });

                        // Types 0 and 1 get their own icon. A title click calls configEnrollItem
                        // with the type, the holder's adapter position read at click time, and the
                        // bean's name.
                        if (bean.getType() == 0) {
                            vhItem.typeImgV.setImageResource(R.drawable.wea_single_line_text);
                            vhItem.titleTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EnrollItemsCfgRecyclerAdapter.this.mContext.configEnrollItem(0, vhItem.getAdapterPosition(), bean.getName());
                                }
                            });
                        }
                        else if (bean.getType() == 1) {
                            vhItem.typeImgV.setImageResource(R.drawable.wea_mul_lines_text);
                            vhItem.titleTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EnrollItemsCfgRecyclerAdapter.this.mContext.configEnrollItem(1, vhItem.getAdapterPosition(), bean.getName());
                                }
                            });
                        }
                        else if (((bean.getType() == 2)) || (bean.getType() == 3)){
                            if (bean.getType() == 2) {
                                vhItem.typeImgV.setImageResource(R.drawable.wea_radio_choice);
                            } else {
                                vhItem.typeImgV.setImageResource(R.drawable.wea_check_choices);
                            }

                            vhItem.titleTV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The activity receives the result of copyWithSubItems, not
                                    // bean itself. The copy's value is set to bean's name, and the
                                    // copy's tag is passed alongside.
                                    EnrollItemDataModel titleItem = bean.copyWithSubItems();
                                    titleItem.setValue(bean.getName());
                                    EnrollItemsCfgRecyclerAdapter.this.mContext.configEnrollChoiceItem(bean.getType(), titleItem, titleItem.getTag());
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {
        // Only the target position is checked, not the source. A move into position 0 or 1 is
        // refused with a toast and the list stays as it is. Otherwise the two entries are
        // exchanged: [A,B,C,D,E] with onMove(4,2) becomes [A,B,E,D,C], and the RecyclerView is
        // told the item moved.
        if(toPosition <= 1) {
            MsgUtil.showToast(mContext, "顶部两项位置固定，不支持移动");
            return;
        }
        Collections.swap(mDataList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }


    @Override
    public int getItemCount() {
        int count = mDataList.size();

        return count;
    }

    public EnrollItemDataModel getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the slot rather than the item and changes after
        // removals and moves.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type stays -1 for a null model. Otherwise model type 110 maps to the divider, 111 to
        // the section header and every other type to the normal row.
        int type = -1;

        EnrollItemDataModel model = mDataList.get(position);
        if (model != null) {

            switch (model.getType()){
                case 110:
                    type = 2;
                    break;

                case 111:
                    type = 3;

                    break;

                default:
                    type = 1;
                    break;
            }

        }

        return type;
    }

    public void showActionSheetForPhoto() {
        // The limit counts every entry in mDataList, including headers, dividers and the add row.
        // With 31 entries the toast shows and no sheet opens; with 30 the sheet still opens.
        if(mDataList != null && mDataList.size() > 30) {
            MsgUtil.showToast(mContext, "最多可设置30个必填选项");
            return;
        }

        // The activity is passed as both of the first two arguments.
        EnrollItemTypesActionSheet.showSheet(mContext, mContext, null);
    }

}
