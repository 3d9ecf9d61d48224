/*
 * Supplies grid cells for an array of ad items, each showing a network image fetched through the
 * shared Volley image loader and a one-line title. The constructor keeps the caller's array as is.
 * getView reuses cells through a ViewHolder stored in the view tag, then setCatImageWithUrl fills
 * the holder with the image request and the title.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.functions.bo.GridAdsItem;
import com.privatro.weact.utils.StringUtils;

public class PubAdsGridAdapter extends BaseAdapter {

    Context context;
    private GridAdsItem[] items;
    private LayoutInflater mInflater;

    /* 图像加载器 */
    private ImageLoader mImageLoader;

    /**
     * Keeps a reference to the passed array, not a copy; a null array gives a count of 0 and so an
     * empty grid.
     */
    public PubAdsGridAdapter(Context context, GridAdsItem[] locations) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.items = locations;
        if (mImageLoader == null) {
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    @Override
    public int getCount() {
        return (items == null ? 0 : items.length);
    }

    @Override
    public Object getItem(int position) {
        // A null array or a position outside 0 to count minus one returns null instead of
        // throwing.
        if (items == null || position < 0 || position >= getCount()) {
            return null;
        }
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Same bounds rule as getItem, with 0 as the fallback id.
        if (items == null || position < 0 || position >= getCount()) {
            return 0;
        }
        return items[position].getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.pub_act_header_ads_grd_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.pub_act_header_ads_grd_item_imgv);
            viewHolder.textTitle = (TextView) convertView.findViewById(R.id.pub_act_header_ads_grd_item_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The image path joins a fixed server prefix, the item's image folder and the thumbnail
        // name that StringUtils.genThumbnailFileName makes from the item name.
        GridAdsItem item = items[position];
        String nailName = StringUtils.genThumbnailFileName(item.getName(), true);
        String imgUrl = "http://files.example:8000/img/" + item.getImgUrl() + "/" + nailName;
        setCatImageWithUrl(imgUrl, viewHolder, item.getTitle());

        return convertView;
    }

    public class ViewHolder {
        NetworkImageView imageView;
        TextView textTitle;
    }

    private void setCatImageWithUrl(String imgUrl, ViewHolder viewHolder, String title) {
        // Volley shows the first drawable while the request runs and the second if it fails; every
        // getView call issues a new request, so a reused cell switches to its new item's image.
        mImageLoader.get(imgUrl,
                ImageLoader.getImageListener(viewHolder.imageView, R.drawable.ads_001, R.drawable.ads_002));

        viewHolder.textTitle.setText(title);
        // Long titles are cut to a single line ending in an ellipsis.
        viewHolder.textTitle.setEllipsize(TextUtils.TruncateAt.END);
        viewHolder.textTitle.setSingleLine(true);
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
