/*
 * Shows user search results as rows, each with a nickname, an id line and a portrait fetched over
 * the network. The constructor keeps the caller's list and gets a Volley queue and image loader
 * from WEAVolleyHelper. getView reuses rows through a tag-held ViewHolder and starts one image
 * request per bound row, cancelling the one the recycled holder still carries.
 */
package com.privatro.weact.user.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.user.WEAUserHelper;

import java.util.List;

public class SearchFriendAdapter extends BaseAdapter {
    private static final String TAG = SearchFriendAdapter.class.getSimpleName();


    private Context mContext;
    /**
     * Held by reference, not copied, so the caller's later edits to this list change what getCount
     * and getView see.
     */
    private List<ActUserBean> mResults;
    private LayoutInflater mLayoutInflater;

    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;


    public SearchFriendAdapter(Context context, List<ActUserBean> sResults) {
        this.mContext = context;
        this.mResults = sResults;
        this.mLayoutInflater = LayoutInflater.from(context);

        initNetworkQueue();

    }

    /**
     * Fetches the queue and loader only while either is null, so a repeat call keeps the existing
     * pair; getView skips image loading while the loader is null.
     */
    public void initNetworkQueue() {
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            // 初始化网络相关组件
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    @Override
    public int getCount() {
        return mResults.size();
    }

    @Override
    public Object getItem(int i) {
        return mResults.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled view without a tag is handled like no view at all, so every returned row
        // carries a ViewHolder.
        if (convertView != null && convertView.getTag() != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        else {
            convertView = mLayoutInflater.inflate(R.layout.group_friend_cardview_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageV = (NetworkImageView) convertView.findViewById(R.id.item_image);
            viewHolder.titleTV = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.detailTV = (TextView) convertView.findViewById(R.id.item_detail);
            // 设定Holder到对象中，供后面的重用。
            convertView.setTag(viewHolder);
        }

        if (viewHolder != null) {
            ActUserBean user = mResults.get(position);
            viewHolder.titleTV.setText(user.getNickName());
            // Joins the hint string, a colon and the entity id, e.g. id 1024 gives "<hint>:1024".
            viewHolder.detailTV.setText(mContext.getString(R.string.general_user_id_hint)+":"+user.getEntityId());

            String imgUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(user.getEntityId(), true);
            if (mImageLoader != null) {
                // A recycled holder may still be loading the portrait of the user it showed
                // before; cancelling it keeps that late image off this row.
                if (viewHolder.imageRequest != null) {
                    viewHolder.imageRequest.cancelRequest();
                }
                // Volley's listener shows the first drawable while loading and the second if the
                // request fails; the container is kept so the next bind can cancel it.
                viewHolder.imageRequest = mImageLoader.get(imgUrl, ImageLoader.getImageListener(viewHolder.imageV,
                        R.drawable.act_pt_default_pic_03,
                        R.drawable.act_pt_default_pic_01));
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views, found once at inflation, plus the image request in flight for
     * that row.
     */
    static class ViewHolder {
        NetworkImageView imageV;
        ImageLoader.ImageContainer imageRequest;
        TextView titleTV;
        TextView detailTV;
    }
}
