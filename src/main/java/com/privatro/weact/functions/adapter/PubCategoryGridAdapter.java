/*
 * Feeds an AdapterView with category cells from a fixed GridCategoryItem array, each cell showing
 * a round image and a title. Each item's id serves both as the adapter item id and as the drawable
 * resource put on the image. Cell views are reused through a ViewHolder stored as the view's tag.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.functions.bo.GridCategoryItem;

import de.hdodenhof.circleimageview.CircleImageView;

public class PubCategoryGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private GridCategoryItem[] items;
    Context context;//activity's context
    public PubCategoryGridAdapter(Context context, GridCategoryItem[] locations) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        items = locations;
    }

    @Override
    public int getCount() {
        // A null array counts as empty, so no cells are requested for it.
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int pos) {
        // Out-of-range positions give null instead of throwing.
        return items != null && pos >= 0 && pos < getCount() ? items[pos] : null;
    }

    @Override
    public long getItemId(int pos) {
        return items != null && pos >= 0 && pos < getCount() ? items[pos].getId() : 0;
    }

    @Override
    public View getView(int pos, View contentView, ViewGroup parent) {

        View v = contentView;
        ViewHolder holder;
        // A recycled view already carries its holder as its tag; only new views are inflated and
        // have their children looked up.
        if (v == null) {
            v = mInflater.inflate(R.layout.pub_act_header_categories_grd_item, parent, false);
            holder = new ViewHolder();
            holder.imageView = (CircleImageView) v.findViewById(R.id.pub_act_header_categories_grd_item_imgv);
            holder.textTitle = (TextView) v.findViewById(R.id.pub_act_header_categories_grd_item_tv);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        GridCategoryItem item = items[pos];
        setCatImage(item.getId(), holder, item.getTitle());

        return v;
    }


    private void setCatImage(int id, ViewHolder holder, String title) {
        // The item id is used as a drawable resource id, so it must name a valid resource.
        holder.imageView.setImageResource(id);
        holder.textTitle.setText(title);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public class ViewHolder {
        CircleImageView imageView;
        TextView textTitle;
    }
}
