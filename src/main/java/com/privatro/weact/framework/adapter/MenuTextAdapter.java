/*
 * List adapter for a two-level menu: each row shows a text item and, when the next-level map marks
 * that text TRUE, an indicator image. The selection is remembered by the selected item's text, and
 * getView gives the matching row the selected drawable and every other row the normal one. One
 * shared click listener reads the row position that getView stores as a tag on the title view,
 * updates the selection and redraws, then forwards the click to the registered
 * OnItemClickListener.
 */
package com.privatro.weact.framework.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privatro.weact.R;

import java.util.List;
import java.util.Map;

/**
 * 自定义的adapter
 *
 */
public class MenuTextAdapter extends BaseAdapter {
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;
    private LayoutInflater mInflater;

    private List<String> mListData;
    private Map<String, Boolean> mLevel2Tags;
    private int selectedPos = -1;
    /**
     * Rows are highlighted by comparing their text against this value, not against selectedPos, so
     * two items with the same text are both highlighted.
     */
    private String selectedText = "";
    /**
     * Stays 0 until setTextSize is called and is applied in sp on every bind.
     */
    private float textSize;

    private View.OnClickListener onClickListener;
    private Drawable selectedDrawble = null;
    private int normalDrawbleId;
    public MenuTextAdapter(Context context, List<String> listData, Map<String, Boolean> nextLevelTagList,
                       int selectedId,
                       int normalId) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mListData = listData;
        this.mLevel2Tags = nextLevelTagList;
        // A non-positive selectedId leaves selectedDrawble null, and then the selected row keeps
        // whatever background its view already had.
        if (selectedId > 0) {
            selectedDrawble = ResourcesCompat.getDrawable(mContext.getResources(), selectedId, null);
        }
        normalDrawbleId = normalId;

        init();
    }

    private void init() {
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the position set in getView on each bind, so it stays right when row
                // views are recycled.
                selectedPos = (int)v.getTag();
                setSelectedPosition(selectedPos);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, selectedPos);
                }
            }
        };
    }

    /**
     * # # # # # # # # # # # # # # # # # #
     * 重写adapter基类中的方法
     * # # # # # # # # # # # # # # # # # #
     */
    @Override
    public int getCount() {
        return mListData != null ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int pos) {
        // Positions at or past the end of the list are ignored and the list is not redrawn.
        if (mListData != null && pos < mListData.size()) {
            selectedPos = pos;
            selectedText = mListData.get(pos);
            notifyDataSetChanged();
        }

    }

    public void setSelectedPositionNoNotify(int pos) {
        // The index is stored even when it is out of range, but selectedText, which drives
        // highlighting, changes only for valid positions; the caller must call
        // notifyDataSetChanged for the change to show.
        selectedPos = pos;
        if (mListData != null && pos < mListData.size()) {
            selectedText = mListData.get(pos);
        }
    }

    public void setTextSize(float tSize) {
        textSize = tSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.two_levels_menu_list_item, parent, false);

            holder = new ViewHolder();
            holder.titleTV = (TextView)convertView.findViewById(R.id.cmn_menu_title_tv);
            holder.imgV = (ImageView)convertView.findViewById(R.id.cmn_menu_more_img_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.titleTV.setTag(position);
         String mString = "";
        if (mListData != null && position < mListData.size()) {
            mString = mListData.get(position);
        }


        // The image shows only when the row's position is below the map's size and the map holds
        // TRUE for the row's text, e.g. with 5 items and a 3-entry map, rows 3 and 4 never show
        // it.
        if (mLevel2Tags != null && position < mLevel2Tags.size() && Boolean.TRUE.equals(mLevel2Tags.get(mString))) {
            holder.imgV.setVisibility(View.VISIBLE);
        } else {
            holder.imgV.setVisibility(View.GONE);

        }

        // Any item containing 不限 is displayed as just 不限, while selection still compares the full
        // item text.
        if (mString.contains("不限")) {
            holder.titleTV.setText("不限");
        } else {
            holder.titleTV.setText(mString);
        }
        holder.titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        if (selectedText != null && selectedText.equals(mString)) {
            if (selectedDrawble != null) {
                holder.titleTV.setBackground(selectedDrawble);
            }
        } else {
            holder.titleTV.setBackground(ResourcesCompat.getDrawable(mContext.getResources(),
                    normalDrawbleId, null));
        }
        // Padding is set after the background because setting a background can replace a view's
        // padding with the drawable's own.
        holder.titleTV.setPadding(20, 0, 0, 0);

        holder.titleTV.setOnClickListener(onClickListener);

        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    class ViewHolder {
        TextView titleTV;
        ImageView imgV;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int itemposition);
    }

}
