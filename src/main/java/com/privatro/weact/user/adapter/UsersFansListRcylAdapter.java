/*
 * Feeds a RecyclerView with a user's fans, drawing a fan row for each item whose user id is
 * positive and a bottom hint row for an item whose id is zero. getItemViewType picks the type from
 * the item, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills
 * only fan rows with caption, id, join count and a portrait loaded through the shared Volley image
 * loader. Clicks on a row or its portrait go through MyOnClickListener to onEntireRow, which
 * passes the bound position to the listener given at construction.
 */
package com.privatro.weact.user.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.bo.UserFansDataModel;
import com.privatro.weact.user.ui.activity.MineFansActivity;

import java.util.List;

public class UsersFansListRcylAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = UsersFansListRcylAdapter.class.getSimpleName();

    private static final int TYPE_FANS_TITLE_ITEM = 1;
    private static final int TYPE_BOTTOM_INFO = 2;

    private MineFansActivity mContext = null;
    /**
     * Kept by reference; getItemViewType, onBindViewHolder and the click positions all index this
     * same list.
     */
    private List<UserFansDataModel> mItems = null;

    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;

    /**
     * May be null, in which case onEntireRow only logs the click.
     */
    private OnRecyclerAdapterClickListenerInf mAdapterClickLister = null;

    public UsersFansListRcylAdapter(MineFansActivity context, List<UserFansDataModel> items, final OnRecyclerAdapterClickListenerInf adapterClickLister) {
        mContext = context;
        mItems = items;
        mAdapterClickLister = adapterClickLister;

        initNetworkQueue();
    }

    /**
     * Fetches the queue and loader only while either is null, so repeat calls keep the existing
     * pair.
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // viewType comes from getItemViewType: 1 gets the fan row layout, 2 the bottom hint
        // layout.
        switch (viewType) {
            case TYPE_FANS_TITLE_ITEM:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_fans_user_row, parent, false);
                viewHolder = new VHFansItem(v);
                break;
            case TYPE_BOTTOM_INFO:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_hint_item, parent, false);
                viewHolder = new VHBottomInfo(v1);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Bottom hint holders keep their layout as inflated; only fan rows get data bound.
        if (holder instanceof VHFansItem) {
            UserFansDataModel fansInfo = getItem(position);
            long fansId = fansInfo.getUserId();
            VHFansItem vhItem = (VHFansItem) holder;
            vhItem.titleTV.setText(fansInfo.getCapation());
            vhItem.detailTV.setText("走动号:" + fansId);
            // Fills the count of this user's activities the fan joined, e.g. 3 gives "参加了3场我的活动".
            vhItem.descTV.setText(String.format("参加了%d场我的活动", fansInfo.getNumJoined()));

            String imgUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(fansId, true);
            if (mImageLoader != null) {
                vhItem.imageV.setTag(TAG); // 设置Image View的Tag
                // A recycled holder may still be loading another fan's portrait; cancelling it
                // keeps that late image off this row.
                if (vhItem.imageRequest != null) {
                    vhItem.imageRequest.cancelRequest();
                }
                // The first drawable shows while loading and the second if the request fails; the
                // container is kept so the next bind can cancel it.
                vhItem.imageRequest = mImageLoader.get(imgUrl, ImageLoader.getImageListener(vhItem.imageV,
                        R.drawable.act_pt_default_pic_03,
                        R.drawable.act_pt_default_pic_01));

                // 单击行事件
                vhItem.itemView.setOnClickListener(new MyOnClickListener(fansId, position));
                // Each bind installs new listeners carrying this bind's position, replacing those
                // from the holder's earlier use.
                vhItem.imageV.setOnClickListener(new MyOnClickListener(fansId, position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public UserFansDataModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // An item with user id 57 becomes TYPE_FANS_TITLE_ITEM, while one with id 0 becomes
        // TYPE_BOTTOM_INFO, the marker for the hint row.
        int viewType = -1;
        if (mItems.get(position) == null) {
            viewType = 3;
        }
        else if (mItems.get(position).getUserId() > 0) {
            viewType = TYPE_FANS_TITLE_ITEM;
        }
        else if (mItems.get(position).getUserId() == 0) {
            viewType = TYPE_BOTTOM_INFO;
        }

        return viewType;
    }

    /**
     * Holds the fan row's child views, looked up once at inflation, and the image request in
     * flight so a rebind can cancel it.
     */
    class VHFansItem extends RecyclerView.ViewHolder {
        LinearLayout contentLlyt;
        NetworkImageView imageV;
        ImageLoader.ImageContainer imageRequest;
        TextView titleTV;
        TextView detailTV;
        TextView descTV;
        TextView timeTV;

        public VHFansItem(View itemView) {
            super(itemView);
            contentLlyt = (LinearLayout) itemView.findViewById(R.id.item_title_detail_rlyt);
            imageV = (NetworkImageView) itemView.findViewById(R.id.item_image);
            titleTV = (TextView) itemView.findViewById(R.id.item_title);
            detailTV = (TextView) itemView.findViewById(R.id.item_detail);
            descTV = (TextView) itemView.findViewById(R.id.item_desc_info);
            timeTV = (TextView) itemView.findViewById(R.id.mine_fans_time_tv);

        }
    }

    class VHBottomInfo extends RecyclerView.ViewHolder {
        TextView descTv;

        public VHBottomInfo(View itemView) {
            super(itemView);
            descTv = (TextView) itemView.findViewById(R.id.bottom_item_title_tv);

        }
    }

    // 处理每行事件
    public void onEntireRow(View caller, int pos) {
        Log.d(TAG, "onEntireRow: pos:"+pos);
        // Only a position other than -1, with a listener present, reaches the callback.
        if (pos != -1 && mAdapterClickLister != null) {
            mAdapterClickLister.onRecyclerItemClick(pos);
        }
    }

    /**
     * Stores the position from bind time; a click hands that stored value, not the holder's
     * current position, to onEntireRow.
     */
    class MyOnClickListener implements View.OnClickListener{

        private long userId;
        private int position;

        public MyOnClickListener(long userId, int pos) {
            this.userId = userId;
            this.position = pos;
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            onEntireRow(view, position);

        }
    }

}
