/*
 * Shows an activity's album as a grid: uploaded photos plus an "add" cell marked by the image URL
 * "addIcon". getItemViewType marks each position as a photo (0) or add cell (1), and both kinds
 * inflate the same layout. Photo cells load through the shared Volley ImageLoader. They show the
 * uploader's nickname, and a close button only on photos the current user created. Each tap goes
 * through MyOnClickListener to the single OnRecyclerAdapterClickListener, with the position and
 * flags saying whether the add cell or a close button was tapped.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.volley.WEASimpleImageLoader;
import com.privatro.weact.functions.bo.ActAlbumDataItem;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

public class DetailAlbumGridRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = DetailAlbumGridRecyclerAdapter.class.getSimpleName();

    /**
     * Receives every click from both cell types. The constructor's argument is stored as given.
     */
    private OnRecyclerAdapterClickListener mAdapterClickLister = null;
    Context mContext;

    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;

    private WEASimpleImageLoader mSimpleImgLoader;

    /**
     * Public and shared with the caller by reference. Changes made outside must be followed by a
     * notify call so positions and click indexes stay current.
     */
    public List<ActAlbumDataItem> mDataList;

    /**
     * Sets up the network singletons and the simple image loader once per adapter. Photo binding
     * depends on mImageLoader being non-null.
     */
    public DetailAlbumGridRecyclerAdapter(Context context, List<ActAlbumDataItem> dataItemList, OnRecyclerAdapterClickListener adapterClickListener) {
        this.mContext = context;
        this.mDataList = dataItemList;

        this.mAdapterClickLister = adapterClickListener;

        this.initNetworkQueue();

        if (mSimpleImgLoader == null) {
            mSimpleImgLoader = WEASimpleImageLoader.getInstance();
        }
    }

    public void initNetworkQueue() {
        if ((mVolleyQueue == null) || (mImageLoader == null)) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);

        RecyclerView.ViewHolder viewHolder = null;

        // View types 1 and -1 both give an add-icon holder and 0 gives a photo holder. Both
        // inflate the same grid cell layout and differ only in how they are bound.
        switch (viewType) {
            case -1:
            case 1: {
                View v;

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_act_album_grd_item, parent, false);

                viewHolder = new VHAddIconViewItem(v);
                break;
            }
            case 0: {
                View v;

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_act_album_grd_item, parent, false);

                viewHolder = new VHImageViewItem(v);
                break;
            }
            default: {
                viewHolder = null;
                break;
            }
        }
        return viewHolder;
    }

    /**
     * Built on the first add-cell bind and then reused for every add cell: a light gray plus icon,
     * 32dp.
     */
    IconicsDrawable mAddTagIcon;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);

        if (holder instanceof VHAddIconViewItem) {

            VHAddIconViewItem viewHolder = (VHAddIconViewItem) holder;

            if (mAddTagIcon == null) {
                mAddTagIcon = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_plus).color(Color.LTGRAY).sizeDp(32);
            }

            // CENTER keeps the 32dp icon at its own size instead of scaling it to fill the cell.
            viewHolder.imageV.setScaleType(ImageView.ScaleType.CENTER);
            viewHolder.imageV.setImageDrawable(mAddTagIcon);
            // The add cell reports bAddIcon true and bCloseImgV false.
            viewHolder.imageV.setOnClickListener(new MyOnClickListener(position, true, false));
            // The holder constructor already hides these views; they are checked again here in
            // case they were shown later.
            if (viewHolder.closeBtn.getVisibility() == View.VISIBLE) {
                viewHolder.closeBtn.setVisibility(View.GONE);
            }
            if (viewHolder.captionTV.getVisibility() == View.VISIBLE) {
                viewHolder.captionTV.setVisibility(View.GONE);
            }

        } else if (holder instanceof VHImageViewItem) {
            // A recycled holder may still have a request for an earlier position. Cancelling it
            // keeps an old image from landing in this cell later.
            VHImageViewItem boundHolder = (VHImageViewItem) holder;
            if (boundHolder.imageContainer != null) {
                boundHolder.imageContainer.cancelRequest();
                boundHolder.imageContainer = null;
            }
            ActAlbumDataItem dataItem = DetailAlbumGridRecyclerAdapter.this.getItem(position);
            if (dataItem != null) {
                String imgUrl = dataItem.getImgUrl();
                if (!TextUtils.isEmpty(imgUrl)) {
                    boolean bUrlPath = false;
                    // Only URLs containing "http:" are fetched. Any other non-empty value leaves
                    // the image view as it is while caption, listeners and close button are still
                    // bound.
                    if (imgUrl != null && imgUrl.contains("http:")) {
                        bUrlPath = true;
                    }

                    VHImageViewItem viewHolder = (VHImageViewItem) holder;

                    if (bUrlPath) {
                        if (mImageLoader == null) {
                            return;
                        }
                        // Volley shows the first drawable while loading and the second if the
                        // request fails. The returned container is kept so the next bind of this
                        // holder can cancel it.
                        ImageLoader.ImageListener listener = ImageLoader.getImageListener(
                                viewHolder.imageV, R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01);
                        viewHolder.imageContainer = mImageLoader.get(imgUrl, listener);
                    }

                    // Visibility is written only when it changes. With no nickname the caption
                    // becomes INVISIBLE, not GONE, so the cell layout keeps its space.
                    int bVisible = viewHolder.captionTV.getVisibility();
                    if (!TextUtils.isEmpty(dataItem.getNickName())) {
                        viewHolder.captionTV.setText(dataItem.getNickName());
                        if (bVisible != View.VISIBLE) {
                            viewHolder.captionTV.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (bVisible == View.VISIBLE) {
                            viewHolder.captionTV.setVisibility(View.INVISIBLE);
                        }
                    }

                    // The photo tap reports (position, false, false) and the close tap reports
                    // (position, false, true), so one callback can tell them apart.
                    viewHolder.imageV.setOnClickListener(new MyOnClickListener(position, false, false));
                    viewHolder.closeBtn.setOnClickListener(new MyOnClickListener(position, false, true));

                    bVisible = viewHolder.closeBtn.getVisibility();
                    // The close button appears only when the photo's creator id equals the current
                    // user's id, so users can only request removal of their own uploads.
                    if (dataItem.getCreatorId() == WEAContext.getInstance().getCurrentUserId()) {
                        if (bVisible != View.VISIBLE) {
                            viewHolder.closeBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (bVisible == View.VISIBLE) {
                            viewHolder.closeBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for a real photo. It returns 1 when the position has no item or the item's URL is
     * the "addIcon" marker.
     */
    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getItemViewType: pos:" + position);

        ActAlbumDataItem dataItem = DetailAlbumGridRecyclerAdapter.this.getItem(position);
        if ((dataItem != null) && (!dataItem.getImgUrl().equals("addIcon"))) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * Returns null for a null list or a position outside 0..size-1 instead of throwing.
     * getItemViewType and onBindViewHolder rely on this.
     */
    public ActAlbumDataItem getItem(int position) {
        Log.d(TAG, "getItem: pos:" + position);
        if (mDataList == null || position >= mDataList.size() || position < 0) {
            return null;
        }
        return mDataList.get(position);
    }

    /**
     * bAddIconImgV is true only for the add cell and bCloseImgV only for a photo's close button;
     * both false means a photo tap.
     */
    public interface OnRecyclerAdapterClickListener {
        public void onRecyclerItemClick(int position, boolean bAddIconImgV, boolean bCloseImgV);
    }

    class VHAddIconViewItem extends RecyclerView.ViewHolder {
        NetworkImageView imageV;
        ImageView closeBtn;
        TextView captionTV;

        public VHAddIconViewItem(View itemView) {
            super(itemView);

            imageV = (NetworkImageView) itemView.findViewById(R.id.detail_album_grd_item_imgv);

            closeBtn = (ImageView) itemView.findViewById(R.id.image_close);
            captionTV = (TextView) itemView.findViewById(R.id.caption_name);

            closeBtn.setVisibility(View.GONE);
            captionTV.setVisibility(View.GONE);
        }
    }

    class VHImageViewItem extends RecyclerView.ViewHolder {
        NetworkImageView imageV;
        ImageView closeBtn;
        TextView captionTV;
        /**
         * Set while a network image request for this holder is in progress or done, and cancelled
         * at the next bind.
         */
        ImageLoader.ImageContainer imageContainer;

        public VHImageViewItem(View itemView) {
            super(itemView);

            imageV = (NetworkImageView) itemView.findViewById(R.id.detail_album_grd_item_imgv);

            closeBtn = (ImageView) itemView.findViewById(R.id.image_close);
            captionTV = (TextView) itemView.findViewById(R.id.caption_name);
        }
    }

    /**
     * Captures the position at bind time. A click therefore reports the index the cell had when it
     * was last bound, not a position looked up at click time.
     */
    class MyOnClickListener implements View.OnClickListener {

        private int position;
        private boolean bAddIcon;
        private boolean bCloseBtn;

        public MyOnClickListener(int position, boolean bAddIcon, boolean bCloseBtn) {
            this.position = position;
            this.bAddIcon = bAddIcon;
            this.bCloseBtn = bCloseBtn;
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick: pos:" + position);
            mAdapterClickLister.onRecyclerItemClick(position, bAddIcon, bCloseBtn);
        }
    }
}
