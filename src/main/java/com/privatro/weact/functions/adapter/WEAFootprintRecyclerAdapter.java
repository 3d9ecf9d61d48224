/*
 * Shows a list of footprint pictures, each with an optional caption, in a single kind of card row.
 * Each item's address decides how its picture is loaded. Web addresses go through the shared
 * Volley image loader, after the row's previous request is cancelled. Any other value is treated
 * as a local file and loaded through WEASimpleImageLoader after an existence check.
 */
package com.privatro.weact.functions.adapter;

import android.graphics.Bitmap;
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
import com.privatro.weact.common.base.recycler.BaseRecyclerAdapter;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.volley.WEASimpleImageLoader;
import com.privatro.weact.functions.bo.FootprintDetailItemDataModel;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.StringUtils;

import java.util.List;

public class WEAFootprintRecyclerAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, FootprintDetailItemDataModel> {
    private static final String TAG = WEAFootprintRecyclerAdapter.class.getSimpleName();
    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;
    /**
     * Shared instance, also handed out through getSimpleImgLoader.
     */
    WEASimpleImageLoader mSimpleImgLoader;

    public WEAFootprintRecyclerAdapter(List<FootprintDetailItemDataModel> mDataList){
        setDataList(mDataList);
        initNetworkQueue();
        if(mSimpleImgLoader == null){
            mSimpleImgLoader = WEASimpleImageLoader.getInstance();
        }
    }
    public void initNetworkQueue() {
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }


    /**
     * Only view type 1 is built, and that is the only type getItemViewType returns; any other type
     * would yield a null holder.
     */
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);
        ImgViewHolder holder = null;

        switch (viewType) {
            case 1: // image item
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.detail_footprint_img_item_cardv, parent, false);
                holder = new ImgViewHolder(view);
                break;
        }
        return holder;
    }

    public class ImgViewHolder extends BaseRecyclerViewHolder {
        NetworkImageView imageV;
        TextView mCaptionTV;
        /**
         * The remote request currently filling this holder's image, or null when the row shows a
         * local picture.
         */
        ImageLoader.ImageContainer mImageRequest;

        protected ImgViewHolder(View mView) {
            super(mView);
            imageV = (NetworkImageView)findView(R.id.detail_footprint_item_image2);
            mCaptionTV = (TextView)findView(R.id.wea_detail_img_caption_tv);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, FootprintDetailItemDataModel data) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);
        // data should not be null here!
        ImgViewHolder viewHolder = (ImgViewHolder) holder;
        String url;
        viewHolder.imageV.setTag(TAG);
        url = data.getImgUrl(); // url may not be img-url but a local file-path
        String tags = data.getCapation();
        // Only strings containing "http:" or "https:" go through Volley. Anything else, including null, is
        // treated as a local file path.
        boolean remoteUrl = (url != null && (url.contains("http:") || url.contains("https:"))) ? true : false;
        // Cancelling and clearing the recycled holder's request first keeps a late remote image
        // for the previous item from overwriting this row, including when this row now shows a
        // local file.
        if (viewHolder.mImageRequest != null) {
            viewHolder.mImageRequest.cancelRequest();
            viewHolder.mImageRequest = null;
        }
        if (remoteUrl) {
            // With no image loader the method returns before the caption is set, leaving the
            // recycled row's caption in place.
            if (mImageLoader == null) {
                return;
            }
            viewHolder.mImageRequest = mImageLoader.get(url, ImageLoader.getImageListener(viewHolder.imageV, R.drawable.act_pt_default_pic_01, R.drawable.act_pt_default_pic_01));
        } else {
            setLocalImage(url, viewHolder.imageV);
        }

        // The caption is shown only when StringUtils.isNotNull accepts it. Otherwise it is set to
        // GONE so it takes no space in the card.
        if (StringUtils.isNotNull(tags)) {
            viewHolder.mCaptionTV.setVisibility(View.VISIBLE);
            viewHolder.mCaptionTV.setText(tags);
        } else {
            viewHolder.mCaptionTV.setVisibility(View.GONE);
        }

    }

    /**
     * Existence is checked on the path built by StringUtils.genMD5FilePath, but the bitmap is
     * loaded from the original path. When the check fails, the default picture is shown and
     * nothing is loaded.
     */
    private void setLocalImage(String imgUriPath, ImageView imageView) {
        Log.d(TAG, "setCatImage: fileName:" + imgUriPath);
        // check if it exists?
        String imgUriPathMd5 = StringUtils.genMD5FilePath(imgUriPath);

        if (!FrameworkUtil.fileIsExists(imgUriPathMd5)) {
            imageView.setImageResource(R.drawable.act_pt_default_pic_01);
        } else {
            // A non-null return is drawn at once. The callback sets the bitmap again when it
            // delivers one, and only logs when it delivers null.
            Bitmap imgBitMap = mSimpleImgLoader.loadBitmapByPath(imgUriPath,
                    imageView, new WEASimpleImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap imageBitmap, ImageView imageView,
                                                String imagePath) {
                            Log.d(TAG, "imageLoaded: path:"+imagePath);
                            if (imageBitmap != null) {
                                imageView.setImageBitmap(imageBitmap);
                            }else{
                                Log.d(TAG, "imageLoaded: bitmap is null");
                            }
                        }
                    });
            if (imgBitMap != null) {
                imageView.setImageBitmap(imgBitMap);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getItemViewType: pos:"+position);
        return 1;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        Log.d(TAG, "getItemCount: "+count);
        return count;
    }
    public WEASimpleImageLoader getSimpleImgLoader(){
        return mSimpleImgLoader;
    }
}
