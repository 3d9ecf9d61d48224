/*
 * Backs a RecyclerView grid for managing activity-type channels, where a flat list of
 * WEAMyChannelInfoModel rows is shown as section headers, group headers, grid cells and dividers.
 * The row type is chosen in getItemViewType and read back in onCreateViewHolder and
 * onBindViewHolder. The list is shared with the caller and edited in place: drags go through
 * onMove, and in edit mode a cell's icon either removes a my-channel row or copies a recommended
 * row into the my-channel block via refreshItemsWithOper. The activity's mbOnEditing flag is read
 * at bind time, so rows must be rebound after it changes.
 */
package com.privatro.weact.functions.adapter;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.functions.bo.TouchRcvItemIntf;
import com.privatro.weact.functions.bo.WEAMyChannelInfoModel;
import com.privatro.weact.functions.ui.activity.WEAActTypesFullShowActivity;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.util.Collections;
import java.util.List;

/**
 * 类PubActTypeChannelGridAdapter.java的实现描述：活动分类频道管理adapter
 */

public class PubActTypeChannelGridAdapter extends RecyclerView.Adapter
        implements TouchRcvItemIntf {

    private static final String TAG = PubActTypeChannelGridAdapter.class.getSimpleName();

    LayoutInflater mInflater;
    /**
     * Shared with the caller by reference, not copied; rows are added, removed and reordered in
     * this list directly, so the owner sees every change.
     */
    List<WEAMyChannelInfoModel> mDataItems;
    OnGridViewAdapterClickListener mItemClickListener;
    /**
     * Typed as the concrete activity because binding reads its mbOnEditing flag to pick edit or
     * browse behaviour.
     */
    WEAActTypesFullShowActivity mContext;
    private int mScreenWidthPx;
    public PubActTypeChannelGridAdapter(WEAActTypesFullShowActivity context,
                                        List<WEAMyChannelInfoModel> dataItems,
                                        OnGridViewAdapterClickListener clickListener) {
        mDataItems = dataItems;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItemClickListener = clickListener;
        mScreenWidthPx = FrameworkUtil.getScreenWidthPx(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        // viewType comes from getItemViewType: 1 and 2 both inflate the header layout but get
        // different holder classes, 3 is a grid cell and 4 a divider.
        switch (viewType) {
            case 1://section header
            {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.full_act_type_grid_header, viewGroup, false);
                viewHolder = new VHSectionHeaderItem(v);
                break;
            }
            case 2://group header
            {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.full_act_type_grid_header, viewGroup, false);
                viewHolder = new VHGroupHeaderItem(v);
                break;
            }
            case 3: //grid item
            {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.full_act_type_grid_item, viewGroup, false);
                viewHolder = new VHNormalGridItem(v);
                break;
            }
            case 4:
            {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.cmn_list_section_divider, viewGroup, false);
                viewHolder = new VHSectionDivider(v);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        Log.d(TAG, "onBindViewHolder: pos:" + i);
        // getItem does not check bounds, so i must be a valid index into mDataItems; the null
        // checks below only cover null entries in the list.
        WEAMyChannelInfoModel item = getItem(i);
        {
            // Holders are dispatched by class rather than by view type; dividers have no branch
            // and need no binding.
            if (viewHolder instanceof VHSectionHeaderItem) {
                if (item != null) {
                    VHSectionHeaderItem vhItem = (VHSectionHeaderItem) viewHolder;
                    // Only rows of type 100 are styled here; the same header holder shows either
                    // the my-channel or the recommended section, depending on the row's
                    // isInMyChannel flag.
                    if (item.getRowType() == 100) {
                        if (item.isInMyChannel())
                            updateMyChannelSectionView(vhItem, item);
                        else
                            updateRecommendChannelSectionView(vhItem, item);
                    }
                }
            } else if (viewHolder instanceof VHGroupHeaderItem) {
                if (item != null) {
                    VHGroupHeaderItem vhItem = (VHGroupHeaderItem) viewHolder;
                    // Group headers always show just the title on a grey band, with the hint and
                    // edit button hidden.
                    vhItem.mHeaderRlyt.setBackgroundColor(ContextCompat.getColor(mContext, R.color.channel_group_bg_grey));
                    vhItem.mHeaderHintTV.setVisibility(View.INVISIBLE);
                    vhItem.mHeaderEditBtn.setVisibility(View.GONE);
                    vhItem.mHeaderTV.setText(item.getDisplayName());
                }
            } else if (viewHolder instanceof VHNormalGridItem) {
                if (item != null) {
                    VHNormalGridItem vhItem = (VHNormalGridItem) viewHolder;
                    updateGridItemView(vhItem, i);
                }
            }
        }
    }

    @Override
    public void onMove(int currentPosition, int targetPosition) {
        // Called while dragging; both positions must be valid indices. After the swap, a subList
        // view of the rows between the two positions is handed to a FrameworkUtil step helper, and
        // since subList is a view, whatever the helper does writes straight through to mDataItems.
        // Example: current 3 and target 0 leaves the old row 0 at index 3 and passes indices 1 to
        // 3.
        Collections.swap(mDataItems, currentPosition, targetPosition);
        if (targetPosition < currentPosition) {
            List<WEAMyChannelInfoModel> subList = mDataItems.subList(targetPosition + 1, currentPosition + 1);
            FrameworkUtil.rightStepList(0, subList);
        }
        else {
            // Moving down, e.g. current 0 and target 3, the swap puts the old row 3 at index 0 and
            // the view covers indices 0 to 2; equal positions give an empty view.
            List<WEAMyChannelInfoModel> subList = mDataItems.subList(currentPosition, targetPosition);
            FrameworkUtil.leftStepList(0, subList);
        }
        // Only a move is announced, so the other rows are not rebound here.
        notifyItemMoved(currentPosition, targetPosition);
    }

    /**
     * Sets the cell title and corner icon from the edit flag and the row's section, then attaches
     * click handlers; the model is looked up by position once and captured by the listeners.
     */
    private void updateGridItemView(final VHNormalGridItem viewHolder, final int pos) {
        if (viewHolder.mItemBtn != null) {
            final WEAMyChannelInfoModel model = getItem(pos);
            String title = model.getDisplayName();
            viewHolder.mItemBtn.setText(title);

            if (mContext.mbOnEditing) {
                if (model.isInMyChannel()) {
                    // In edit mode a my-channel row shows a close icon only if it is removable;
                    // fixed rows keep the icon's space but hide it.
                    if (model.isbRemovable()) {
                        viewHolder.mItemSelectImgv.setEnabled(true);
                        viewHolder.mItemSelectImgv.setVisibility(View.VISIBLE);
                        viewHolder.mItemSelectImgv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_rte_img_close));
                    }
                    else {
                        viewHolder.mItemSelectImgv.setVisibility(View.INVISIBLE);
                    }
                }
                else {
                    // The recommended cell titled "其他" never gets a checkbox; every other
                    // recommended cell shows checked or unchecked from isSelected.
                    if (title.equals("其他")) {
                        viewHolder.mItemSelectImgv.setVisibility(View.INVISIBLE);
                        viewHolder.mItemSelectImgv.setEnabled(false);
                    }
                    else {
                        viewHolder.mItemSelectImgv.setEnabled(true);
                        if (model.isSelected()) {
                            viewHolder.mItemSelectImgv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_checked));
                        }
                        else {
                            viewHolder.mItemSelectImgv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.pay_uncheck));
                        }
                        viewHolder.mItemSelectImgv.setVisibility(View.VISIBLE);
                    }
                }
            }
            else {
                // Browse mode hides the icon and frees its space.
                viewHolder.mItemSelectImgv.setVisibility(View.GONE);
            }

            if (mContext.mbOnEditing) {
                // In edit mode only the icon reacts; the title view is made non-clickable.
                viewHolder.mItemBtn.setClickable(false);
                viewHolder.mItemSelectImgv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A my-channel row is removed only after the user confirms in the
                        // OK/Cancel dialog.
                        if (model.isInMyChannel()) {//删除我的频道管理
                            String channelInfo = String.format("确定要移除频道-%s吗?", model.getDisplayName());
                            FrameworkUtil.showMessageOKCancel(mContext,
                                    channelInfo,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int whichBtn) {
                                            // Only the positive button acts; cancel leaves the
                                            // list untouched.
                                            if (whichBtn == DialogInterface.BUTTON_POSITIVE) {
                                                // The row's model is removed from the list first,
                                                // then the matching recommended row is unchecked.
                                                mDataItems.remove(model);
                                                refreshItemsWithOper(false, model);
                                            }
                                        }
                                    });
                        }
                        else //推荐频道管理
                        {
                            boolean bSelected = model.isSelected();
                            // An already checked recommended row has been added before and can
                            // only be taken out from the my-channel section, so a toast says so
                            // instead.
                            if (bSelected) {
                                MsgUtil.showToast(mContext, "请去我的频道中移除该频道");
                            }
                            else {
                                // Marking it selected before the refresh keeps the checkbox
                                // checked once the copy is inserted.
                                model.setSelected(true);
                                refreshItemsWithOper(true, model);
                            }
                        }
                    }
                });
            }
            else {
                viewHolder.mItemBtn.setClickable(true);
                viewHolder.mItemBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String text = model.getDisplayName();
                        // Browse taps build the reported title: names containing "全部" are sent as
                        // they are; otherwise a non-empty parent name that differs from the name
                        // is prefixed, so parent P and name N give "P/N".
                        if (!text.contains("全部")) {
                            String parentTitle = model.getParentName();
                            if (!TextUtils.isEmpty(parentTitle) && !text.equals(parentTitle)) {
                                text = parentTitle + "/" + text;
                            }
                        }
                        if (mItemClickListener != null) {
                            // pos is the index captured at this bind and is reported as is, even
                            // if rows have moved since.
                            mItemClickListener.onGridViewItemClick(text, pos);
                        }
                    }
                });
            }

        }
    }


    /**
     * Styles the my-channel section header left-aligned on blue; the drag hint shows only while
     * editing and is cleared otherwise, so a reused holder does not keep it.
     */
    private void updateMyChannelSectionView(VHSectionHeaderItem viewHolder, WEAMyChannelInfoModel item) {
        String hintStr;
        String title = item.getDisplayName();

        viewHolder.mHeaderRlyt.setBackgroundColor(ContextCompat.getColor(mContext, R.color.act_type_header_bk_blue));
        viewHolder.mHeaderTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        viewHolder.mHeaderHintTV.setVisibility(View.VISIBLE);
        viewHolder.mHeaderEditBtn.setVisibility(View.GONE);
        (( RelativeLayout.LayoutParams)viewHolder.mHeaderTV.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        hintStr = "(拖拽可排序)";
        if (viewHolder.mHeaderTV != null)
            viewHolder.mHeaderTV.setText(title);
        if (mContext.mbOnEditing)
            viewHolder.mHeaderHintTV.setText(hintStr);
        else
            viewHolder.mHeaderHintTV.setText("");
    }

    /**
     * Same styling as the my-channel header, but the hint always has text: an add hint while
     * editing and an enter hint in browse mode.
     */
    private void updateRecommendChannelSectionView(VHSectionHeaderItem viewHolder, WEAMyChannelInfoModel item) {
        String hintStr;
        String title = item.getDisplayName();

        viewHolder.mHeaderRlyt.setBackgroundColor(ContextCompat.getColor(mContext, R.color.act_type_header_bk_blue));
        viewHolder.mHeaderTV.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        viewHolder.mHeaderHintTV.setVisibility(View.VISIBLE);
        viewHolder.mHeaderEditBtn.setVisibility(View.GONE);
        (( RelativeLayout.LayoutParams)viewHolder.mHeaderTV.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (mContext.mbOnEditing) {
            hintStr = "(勾选添加频道)";
        }
        else {
            hintStr = "(点击可进入频道)";
        }
        if (viewHolder.mHeaderTV != null)
            viewHolder.mHeaderTV.setText(title);
        if (StringUtils.isNotNull(hintStr) && viewHolder.mHeaderHintTV != null)
            viewHolder.mHeaderHintTV.setText(hintStr);
    }

    //添加删除要操作的項目
    private void refreshItemsWithOper(boolean bAdd, WEAMyChannelInfoModel item) {
        // Removal (bAdd false) expects the row to be gone from mDataItems already and only
        // unchecks the matching recommended row; adding inserts a new my-channel row. Names are
        // compared after dropping a leading "全部", so a recommended row named "全部" + X matches a
        // removed row named X.
        if (item != null) {
            String displayName = item.getDisplayName();
            if (!StringUtils.isNull(displayName)) {
                boolean bFound = false;
                if (!bAdd) {//无交换操作，直接将已删除项目反选即可。
                    // Stops at the first type-110 row whose trimmed name equals the removed one;
                    // the toast shows only when a match is found, but the whole list is refreshed
                    // either way.
                    for (WEAMyChannelInfoModel model : mDataItems) {
                        String tempVal = model.getDisplayName();
                        if (tempVal.startsWith("全部"))
                            tempVal = tempVal.substring(2);
                        if (displayName.equals(tempVal)
                                && model.getRowType() == 110) {
                            if (model.isSelected()) {
                                model.setSelected(false);
                            }
                            bFound = true;
                            break;
                        }
                    }
                    if (bFound) {
                        String removeInfo = String.format("移除了频道-%s", displayName);
                        MsgUtil.showToast(mContext, removeInfo);
                    }

                    notifyDataSetChanged();
                    return;
                }
                int size = mDataItems.size();
                int myChannelSize = 0;
                // The new row goes just before the first row that is not in my channel, and
                // myChannelSize counts the my-channel rows ahead of it. Example: if rows 0 to 4
                // are in my channel, the copy is inserted at index 5 with count 5. If every row is
                // in my channel, nothing is added and no refresh runs.
                for (int i = 0; i < size; i++) {
                    WEAMyChannelInfoModel model = mDataItems.get(i);
                    if (model.isInMyChannel())
                        myChannelSize++;
                    else {
                        if (displayName.startsWith("全部"))
                            displayName = displayName.substring(2);
                        // The copy gets the prefix-stripped name, the source row's parent name and
                        // both trailing flags true.
                        WEAMyChannelInfoModel myItem = new WEAMyChannelInfoModel(displayName,
                                item.getParentName(),
                                myChannelSize,
                                true,
                                true);
                        mDataItems.add(i, myItem);
                        bFound = true;
                        break;
                    }
                }
                if (bFound)
                    notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataItems.size();
    }

    public WEAMyChannelInfoModel getItem(int position) {
        return mDataItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row indices, so they change whenever rows are moved, added or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps row types to view types: 100 to 1, 101 to 2, 110 to 3, 120 to 4, and any other type
        // to 3, so unknown rows render as grid cells; a null row yields -1.
        int retVal = -1;
        WEAMyChannelInfoModel model = mDataItems.get(position);
        if (model != null) {
            switch (model.getRowType()) {
                case 100:
                    retVal = 1;
                    break;
                case 101:
                    retVal = 2;
                    break;
                case 110:
                    retVal = 3;
                    break;

                case 120:
                    retVal = 4;
                    break;
                default:
                    retVal = 3;
                    break;
            }
        }
        return retVal;
    }

    /**
     * Receives the title built in browse mode and the cell's bound position.
     */
    public interface OnGridViewAdapterClickListener {
        void onGridViewItemClick(String itemTitle, int position);
    }
    class VHSectionDivider extends RecyclerView.ViewHolder {
        public VHSectionDivider(View itemView) {
            super(itemView);
        }
    }
    class VHGroupHeaderItem extends RecyclerView.ViewHolder {
        TextView mHeaderTV;
        RelativeLayout mHeaderRlyt;
        TextView mHeaderHintTV;
        Button mHeaderEditBtn;

        public VHGroupHeaderItem(View itemView) {
            super(itemView);
            mHeaderRlyt = (RelativeLayout) itemView.findViewById(R.id.full_act_type_grid_header_rlyt);
            mHeaderTV = (TextView) itemView.findViewById(R.id.full_act_type_grid_header_tv);
            mHeaderHintTV = (TextView) itemView.findViewById(R.id.full_act_type_grid_header_hint_tv);
            mHeaderEditBtn = (Button) itemView.findViewById(R.id.full_act_type_grid_header_edit_btn);

            // Clears the title's own background so the colour set on the header band at bind time
            // shows through.
            mHeaderTV.setBackgroundResource(0);
        }
    }

    /**
     * Uses the same layout and view ids as the group header; only the binding path differs.
     */
    class VHSectionHeaderItem extends RecyclerView.ViewHolder {
        TextView mHeaderTV;
        RelativeLayout mHeaderRlyt;
        TextView mHeaderHintTV;
        Button mHeaderEditBtn;

        public VHSectionHeaderItem(View itemView) {
            super(itemView);
            mHeaderRlyt = (RelativeLayout) itemView.findViewById(R.id.full_act_type_grid_header_rlyt);
            mHeaderTV = (TextView) itemView.findViewById(R.id.full_act_type_grid_header_tv);
            mHeaderHintTV = (TextView) itemView.findViewById(R.id.full_act_type_grid_header_hint_tv);
            mHeaderEditBtn = (Button) itemView.findViewById(R.id.full_act_type_grid_header_edit_btn);

            mHeaderTV.setBackgroundResource(0);
        }
    }

    class VHNormalGridItem extends RecyclerView.ViewHolder {
        TextView mItemBtn;
        RelativeLayout mItemRlyt;
        ImageView mItemSelectImgv;

        public VHNormalGridItem(View itemView) {
            super(itemView);
            mItemRlyt = (RelativeLayout) itemView.findViewById(R.id.full_act_type_grid_item_rlyt);
            mItemBtn = (TextView) itemView.findViewById(R.id.full_act_type_grid_item_btn);
            mItemSelectImgv = (ImageView) itemView.findViewById(R.id.full_act_type_grid_item_select_imgv);
        }
    }
}
