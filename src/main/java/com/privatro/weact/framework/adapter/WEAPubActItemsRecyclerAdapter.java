/*
 * Binds a list of activity items to RecyclerView rows and asks for more items as the user scrolls
 * near the end. Each entry in the data list picks a row type: a null entry shows a progress
 * spinner, an entry with activity id 0 shows a bottom hint, and any other entry shows a full
 * activity card. For a card, the adapter fills the text fields, loads the seller and cover images
 * through shared Volley loaders, and attaches click handlers that pass the row position to the
 * supplied click listener. Paging depends on the host calling setOnLoadMoreListener, then calling
 * setLoaded when each page arrives, because further load requests stay blocked until it does.
 */
package com.privatro.weact.framework.adapter;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.common.base.recycler.BaseRecyclerAdapter;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.volley.WEASimpleImageLoader;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * The adapter holds WEAActItemDataModel entries in the base class and serves three holder types
 * chosen in getItemViewType and built in onCreateViewHolder.
 */
public class WEAPubActItemsRecyclerAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, WEAActItemDataModel> {
    private static final String TAG = WEAPubActItemsRecyclerAdapter.class.getSimpleName();

    /**
     * Looks up every card view once per inflated row, so onBindViewHolder only sets content on
     * these views.
     */
    public static class ActViewHolder extends BaseRecyclerViewHolder {
        RelativeLayout sellerRlyt;
        NetworkImageView sellerPVImgV;
        TextView sellerNameTV;
        TextView categoryTV;
        RelativeLayout bodyRlyt;
        NetworkImageView imageV;
        TextView titleTV;
        TextView detail1TV;
        TextView detail2TV;
        TextView detail3TV;
        TextView draftTagTV;
        TextView detail4TV;
        TextView looksNumTV;
        TextView shareNumTV;
        TextView likesNumTV;
        TextView msgsNumTV;
        ImageView sharesImgV;
        ImageView likesImgV;
        LinearLayout msgsLlyt;
        /**
         * Stores the in-flight Volley requests for this holder, so a rebind can cancel them before
         * a recycled row is reused for another item.
         */
        ImageLoader.ImageContainer sellerImgRequest;
        ImageLoader.ImageContainer imageRequest;

        protected ActViewHolder(View mView) {
            super(mView);
            this.sellerRlyt = (RelativeLayout) mView.findViewById(R.id.pub_seller_rlyt);
            this.sellerPVImgV = (NetworkImageView) mView.findViewById(R.id.pub_seller_pv);
            this.sellerNameTV = (TextView) mView.findViewById(R.id.pub_seller_name_tv);
            this.categoryTV = (TextView) mView.findViewById(R.id.t3d_item_category_tv);
            this.bodyRlyt = (RelativeLayout) mView.findViewById(R.id.pub_act_body_rlyt);
            this.imageV = (NetworkImageView) mView.findViewById(R.id.pub_t3d_item_cover_image);
            this.titleTV = (TextView) mView.findViewById(R.id.t3d_item_title);
            this.detail1TV = (TextView) mView.findViewById(R.id.t3d_item_detail1);
            this.detail2TV = (TextView) mView.findViewById(R.id.t3d_item_detail2);
            this.detail3TV = (TextView) mView.findViewById(R.id.t3d_item_detail3);
            this.draftTagTV = (TextView) mView.findViewById(R.id.t3d_item_draft_tag_tv);
            this.detail4TV = (TextView) mView.findViewById(R.id.t3d_item_detail4);
            this.looksNumTV = (TextView) mView.findViewById(R.id.t3d_item_look_num_tv);
            this.shareNumTV = (TextView) mView.findViewById(R.id.t3d_item_share_num_tv);
            this.likesNumTV = (TextView) mView.findViewById(R.id.t3d_item_like_num_tv);
            this.msgsNumTV = (TextView) mView.findViewById(R.id.t3d_item_msg_num_tv);
            this.sharesImgV = (ImageView) mView.findViewById(R.id.t3d_item_share_imgv);
            this.likesImgV = (ImageView) mView.findViewById(R.id.t3d_item_like_imgv);
            this.msgsLlyt = (LinearLayout) mView.findViewById(R.id.t3d_item_like_msg_llyt);
        }
    }

    /**
     * Holder for the view type 3 row, which getItemViewType returns for null entries used as a
     * loading footer.
     */
    public static class ProgressViewHolder extends BaseRecyclerViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Holder for the view type 4 row, which getItemViewType returns for entries whose activity id
     * is 0.
     */
    public static class VHBottomInfo extends BaseRecyclerViewHolder {
        TextView descTv;

        public VHBottomInfo(View itemView) {
            super(itemView);
            descTv = (TextView) itemView.findViewById(R.id.bottom_item_title_tv);
        }
    }

    /**
     * Overwritten by every card bind with the current item's draft flag and read later in that
     * same bind, so it describes only the row most recently bound.
     */
    private boolean        beDraft    = false;
    private Context        mContext;
    private RequestQueue   mVolleyQueue;
    private SimpleImageLoader         mImageLoader;
    /**
     * Used only for draft items, whose cover image is loaded from local storage instead of over
     * the network.
     */
    WEASimpleImageLoader   mSimpleImgLoader;
    private OnRecyclerAdapterClickListenerInf mAdapterClickLister = null;
    /**
     * A weak reference does not keep the RecyclerView alive; the constructor reads it once to
     * attach the scroll listener.
     */
    private WeakReference<RecyclerView>     mRclvWeakRef;
    private int pixelNum                  = 0;
    /**
     * Edge length in pixels of the square thumbnail made from each network cover image; the
     * response handler resets it to 140 if it is ever zero or negative.
     */
    private int mImgSizeInPx              = 200; //default value
    /**
     * Replaced in the constructor by 0.5625 times the screen width.
     */
    private int coverImgHeight            = 100;  //default value

    private int      lastVisibleItem;
    private int      totalItemCount;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Number of rows from the end at which a load-more request fires.
     */
    private int      visibleThreshold = 2;
    /**
     * True from the moment a load-more request fires until the host calls setLoaded; while true,
     * scrolling triggers no further requests.
     */
    private boolean  loading = false;

    /**
     * Sets the data before anything else, fetches the shared loaders, then attaches the scroll
     * listener, so the RecyclerView must already have its layout manager for paging to work.
     */
    public WEAPubActItemsRecyclerAdapter(Context context, List<WEAActItemDataModel> mDataList, WeakReference<RecyclerView> rclvWeakRef, OnRecyclerAdapterClickListenerInf adapterClickListener) {
        setDataList(mDataList);
        mContext       = context;
        initNetworkQueue();
        mRclvWeakRef = rclvWeakRef;
        configureRecyclerViewScrollListener();
        mAdapterClickLister = adapterClickListener;
        // Keeps a 16:9 height for the width; for a 1080 px wide screen, 0.5625 * 1080 = 607.5,
        // which the cast truncates to 607.
        coverImgHeight = (int)(0.5625 * FrameworkUtil.getScreenWidthPx(mContext));
    }

    /**
     * Fetches the request queue and image loaders from their singletons only when they are
     * missing, so calling it again keeps the loaders already held.
     */
    public void initNetworkQueue() {
        if(mVolleyQueue == null || mImageLoader  == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
        if(mSimpleImgLoader == null) {
            mSimpleImgLoader =  WEASimpleImageLoader.getInstance();
        }
    }

    /**
     * Paging is wired only when the reference is still set and the layout manager is a
     * LinearLayoutManager; otherwise only an error is logged and no load-more request is ever
     * fired.
     */
    private void configureRecyclerViewScrollListener() {
        Log.d(TAG, "configureRecyclerViewScrollListener: rclv:" + mRclvWeakRef.get());
        if(mRclvWeakRef.get() == null) {
            Log.e(TAG, "WEAPubActItemsRecyclerAdapter: recycler view should not be null");
        }
        else if (mRclvWeakRef.get().getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRclvWeakRef.get().getLayoutManager();
            mRclvWeakRef.get().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls count, so scrolling back up never asks for more data.
                    if (dy > 0) //check for scroll down
                    {
                        totalItemCount = linearLayoutManager.getItemCount();

                        if(totalItemCount > 0) {
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            // For example, with 20 items and the last visible position 18, the
                            // test 20 <= 18 + 2 holds and one request fires.
                            if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so setLoaded is still
                                // needed before the next request can fire.
                                loading = true;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        BaseRecyclerViewHolder holder = null;

        if(pixelNum <= 0) {
            //calculated only once
            pixelNum = FrameworkUtil.dip2px(parent.getContext(), 1);
            Log.d(TAG, "onCreateViewHolder: viewType:" + viewType + " pixelNum:" + pixelNum);
        }
        // Types 3, 4 and 1 match the values returned by getItemViewType.
        if (viewType == 3) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wea_progress_item, parent, false);
            holder = new ProgressViewHolder(v);
        }
        else if(viewType == 4) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_hint_item, parent, false);
            holder = new WEAPubActItemsRecyclerAdapter.VHBottomInfo(v);
        }
        else if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pub_t3d_image_title_item_v2, parent, false);
            holder = new WEAPubActItemsRecyclerAdapter.ActViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, WEAActItemDataModel data){
        Log.d(TAG, "onBindViewHolder: pos:" + position);
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
        else if(holder instanceof  WEAPubActItemsRecyclerAdapter.ActViewHolder) {
            final WEAPubActItemsRecyclerAdapter.ActViewHolder viewHolder = (WEAPubActItemsRecyclerAdapter.ActViewHolder)holder;
            // Combines the item's type, type string and status string into one styled label for
            // the category field.
            SpannableStringBuilder attributedStr = WEAActivityHelper.getInstance().genCategoryAndStatusLblAttributes(data.getTypeOnAct(), data.getTypeStr(), data.getStatusStr());

            viewHolder.sellerNameTV.setText(data.getCreatorInfo());
            viewHolder.categoryTV.setText(attributedStr);
            viewHolder.titleTV.setText(data.getTitle());

            viewHolder.detail1TV.setText(data.getTime());
            viewHolder.detail2TV.setText(data.getAddress());

            //cost info
            String fee = data.getFee();
            // When the helper reports the fee as free, a fixed label replaces the raw fee text.
            boolean bFree = WEAActivityHelper.getInstance().isFreeForActPay(fee);
            if(bFree) {
                fee = "免费";
            }
            viewHolder.detail3TV.setText(fee);

            //enroll info: 已报名xx人/限制xx人
            CharSequence  text;
            // A limit of 0 or 100000 takes the no-limit format showing only the enrolled count;
            // any other limit shows enrolled and limit counts, with hard-coded text used if no
            // context is held.
            if(data.getLimitedNum() == 0 || data.getLimitedNum() == 100000) {
                if(mContext != null) {
                    text = mContext.getString(R.string.enroll_nolimit_title, data.getEnrollNum());
                }
                else {
                    text = "已报名" + data.getEnrollNum() + "人";
                }
            }
            else {
                if (mContext != null) {
                    text = mContext.getString(R.string.enroll_limited_title, data.getEnrollNum(), data.getLimitedNum());
                } else {
                    text = "已报名" + data.getEnrollNum() + "人/限制" + data.getLimitedNum() + "人";
                }
            }
            viewHolder.detail4TV.setText(text);

            // The color lookups use mContext without a null check, unlike the enroll text above.
            int updatedColor = ContextCompat.getColor(mContext, R.color.m_orange_1);
            int defaultColor = ContextCompat.getColor(mContext, R.color.main_text_color_grey);
            // Bit 1 of the tag colors the like count and bit 2 colors the message count; for a tag
            // of 3 both are orange, and for 0 both are grey.
            if((data.getLikesMsgsTag() & 1) > 0) {
                viewHolder.likesNumTV.setTextColor(updatedColor);
            }
            else {
                viewHolder.likesNumTV.setTextColor(defaultColor);
            }
            if((data.getLikesMsgsTag() & 2) > 0) {
                viewHolder.msgsNumTV.setTextColor(updatedColor);
            }
            else {
                viewHolder.msgsNumTV.setTextColor(defaultColor);
            }
            // The like icon has a separate drawable for items this user has liked.
            if(data.isbLikedByMe()) {
                viewHolder.likesImgV.setImageResource(R.drawable.likes_style_with_me_sel);
            }
            else {
                viewHolder.likesImgV.setImageResource(R.drawable.likes_style_sel);
            }
            viewHolder.looksNumTV.setText("" + (data.getLooksNum()));
            viewHolder.shareNumTV.setText("" + (data.getShareNum()));
            viewHolder.likesNumTV.setText("" + data.getLikesNum());
            viewHolder.msgsNumTV.setText("" + data.getMsgsNum());

            // Draft items keep their counts visible but disable the like and message controls.
            beDraft = data.isBeDraft();
            viewHolder.msgsLlyt.setEnabled(!beDraft);
            viewHolder.likesImgV.setEnabled(!beDraft);
            viewHolder.likesNumTV.setEnabled(!beDraft);

            // Image loading and all click handlers are set only when the Volley image loader is
            // available, so without it the card shows text only.
            if (mImageLoader != null) {
                viewHolder.sellerPVImgV.setTag(TAG);
                viewHolder.imageV.setTag(TAG);
                String sellerUrl = data.getSellerImgUrl();
                final String url = data.getImageUrl();
                // Cancelling both old requests first stops a late response for the row's previous
                // item from drawing into the reused views.
                if(viewHolder.sellerImgRequest != null) {
                    viewHolder.sellerImgRequest.cancelRequest();
                }
                if(viewHolder.imageRequest != null) {
                    viewHolder.imageRequest.cancelRequest();
                }
                // With a seller URL, Volley shows the first drawable while loading and the second
                // on error; without one, the default picture is set directly.
                if(sellerUrl != null) {
                    viewHolder.sellerImgRequest = mImageLoader.get(sellerUrl, ImageLoader.getImageListener(viewHolder.sellerPVImgV, R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
                }
                else {
                    viewHolder.sellerPVImgV.setImageResource(R.drawable.act_pt_default_pic_03);
                }
                // Draft covers come from the local loader at the square thumbnail size; other
                // covers come from the network with a custom listener.
                if(StringUtils.isNotNull(url)) {
                    if (beDraft) { //for local case, load from local memory cache!!!
                        WEAActivityHelper.getInstance().setLocalImage(url, viewHolder.imageV, mSimpleImgLoader, mImgSizeInPx, mImgSizeInPx);
                    }
                    else {
                        //get parameters
                        final long actId = data.getActivityId();
                        // The activity id is copied into a final local so the anonymous listener
                        // can use it after this bind returns.
                        viewHolder.imageRequest = mImageLoader.get(url, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                Log.d(TAG, "onResponse: ");
                                // Guards against a zero or negative size, which would make the
                                // thumbnail call fail.
                                if(mImgSizeInPx <= 0) {
                                    mImgSizeInPx = 140;
                                }
                                if (response.getBitmap() != null) {
                                    // extractThumbnail scales and center-crops the bitmap to a
                                    // square, 200 by 200 pixels with the default size.
                                    viewHolder.imageV.setImageBitmap(ThumbnailUtils.extractThumbnail(response.getBitmap(), mImgSizeInPx, mImgSizeInPx));
                                } else {
                                    viewHolder.imageV.setImageResource(R.drawable.act_pt_default_pic_03);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: ");
                                // A 404 on a thumbnail URL retries with the full image; a 404 on
                                // any other URL leaves the view as it is, and any other error, or
                                // one with no response, shows the error picture.
                                if(error !=  null) {
                                    NetworkResponse response = error.networkResponse;
                                    if (response != null && response.statusCode == 404) { //image does not exist, should let go
                                        //should only handle for case 'thumbnail'
                                        if(url.contains("_thumbnail")) {
                                            Log.d(TAG, "onErrorResponse: thumbnail, url:" + url);
                                            WEAActivityHelper.getInstance().getCoverImgName(actId, false);
                                            //sort of hard code here!!!
                                            String newUrl = url.substring(0, url.lastIndexOf("_thumbnail"));
                                            newUrl = StringUtils.stringByAppendingPathExtension(newUrl, "JPG");
                                            Log.d(TAG, "onErrorResponse: new url:" + newUrl);
                                            viewHolder.imageRequest = mImageLoader.get(newUrl, ImageLoader.getImageListener(viewHolder.imageV, R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
                                        }
                                    } else {
                                        //full image/original cases
                                        viewHolder.imageV.setImageResource(R.drawable.act_pt_default_pic_01);
                                    }
                                }
                            }
                        });
                    }
                }
                else {
                    viewHolder.imageV.setImageResource(R.drawable.act_pt_default_pic_03);
                }

                // Each listener keeps the position from bind time, so a click reports that
                // position even if the list has changed since without a rebind.
                viewHolder.bodyRlyt.setOnClickListener(new MyOnClickListener(position));
                viewHolder.sellerRlyt.setOnClickListener(new MyOnClickListener(position));
                viewHolder.imageV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.titleTV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.detail1TV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.detail2TV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.detail4TV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.sharesImgV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.likesImgV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.likesNumTV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.msgsLlyt.setOnClickListener(new MyOnClickListener(position));
            }
        }
    }

    /**
     * Turns a click on any card view into a call to the matching adapter handler, chosen by the
     * clicked view's id.
     */
    class MyOnClickListener implements View.OnClickListener {
        int position;
        public MyOnClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View view) {
            // The like icon, like count and message layout all go to onLikeMsgView with index 0, 1
            // and 2, and ids with no case of their own, such as the title and details, open the
            // whole row.
            switch(view.getId()) {
                case R.id.pub_seller_rlyt :
                    onNickNameView(view, position);
                    break;
                case R.id.pub_t3d_item_cover_image :
                    onBrowseImage(position);
                    break;
                case R.id.t3d_item_share_imgv :
                    onSharedView(view, position);
                    break;
                case R.id.t3d_item_like_imgv :
                    onLikeMsgView(view, 0, position);
                    break;
                case R.id.t3d_item_like_num_tv:
                    onLikeMsgView(view, 1, position);
                    break;
                case R.id.t3d_item_like_msg_llyt:
                    onLikeMsgView(view, 2, position);
                    break;
                // The card body is registered under pub_act_body_rlyt, so its clicks reach
                // onEntireRow through the default branch.
                case R.id.t3d_item_body_llyt :
                    onEntireRow(view, position);
                    break;
                default:
                   onEntireRow(view, position);
                    break;
            }
        }
    }

    public void onSharedView(View caller, int pos) {
        if(pos != -1 && mAdapterClickLister != null) {
            mAdapterClickLister.onSharedClick(pos);
        }
    }

    public void onNickNameView(View caller, int pos ) {
        if(pos != -1 && mAdapterClickLister != null) {
            mAdapterClickLister.onNickNameClick(pos);
        }
    }

    /**
     * Forwards the sub-control index as well as the position, so the listener can tell the like
     * icon, like count and message area apart.
     */
    public void onLikeMsgView(View caller, int index, int pos) {
        if(pos != -1 && mAdapterClickLister != null) {
            mAdapterClickLister.onLikeOrMsgsClick(index, pos);
        }
    }

    /**
     * Opens the item's cover image in a one-image browser starting at index 0, and does nothing
     * when there is no URL or no listener.
     */
    public void onBrowseImage(int pos) {
        String imgUrl;
        if(pos != -1) {
            WEAActItemDataModel data = getItem(pos);
            if(data != null) {
                imgUrl = data.getImageUrl();

                //browse the original image instead of the thumbnail
                if(imgUrl != null && imgUrl.contains("_thumbnail")) {
                    // A thumbnail URL is swapped for the original file name with a JPG extension,
                    // so the browser shows the full image rather than the small one.
                    imgUrl = StringUtils.getOriginalFileName(imgUrl, "JPG");
                }
                if(mAdapterClickLister != null && StringUtils.isNotNull(imgUrl)) {
                    // Arrays.asList gives a fixed-size list holding the single URL.
                    List<String> urls = Arrays.asList(imgUrl);
                    mAdapterClickLister.onBrowseImages(urls, 0);
                }
            }
        }
    }

    public void onEntireRow(View caller, int pos) {
        Log.d(TAG, "onEntireRow: pos:" + pos);
        if(pos != -1 && mAdapterClickLister != null) {
            mAdapterClickLister.onRecyclerItemClick(pos);
        }
    }

    /**
     * Must be called once each requested page has been handled, or the scroll listener never fires
     * another load-more request.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Defaults to a card; a null entry becomes type 3 and an entry with activity id 0 becomes type
     * 4.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 1;
        WEAActItemDataModel item = super.getItem(position);

        if(item == null) {
            type = 3;
        }
        else if(item.getActivityId() == 0) {
            type = 4;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();

        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public WEASimpleImageLoader getSimpleImgLoader() {
        return mSimpleImgLoader;
    }

    /**
     * Finds the first entry with the given activity id, skipping null entries, and redraws only
     * that row; an unknown id changes nothing.
     */
    public void refreshActItem(long actId) {
        boolean bFound = false;
        int index = -1;
        List<WEAActItemDataModel> models = getDataList();

        for(int i = 0 ; i < models.size() ; i ++) {
            WEAActItemDataModel model = models.get(i) ;
            if(model != null && model.getActivityId() == actId) {
                bFound = true;
                index = i;
                break;
            }
        }
        // Only the matching index is redrawn, so other rows keep their current views and image
        // requests.
        if(bFound) {
            notifyItemChanged(index);
        }
    }


}
