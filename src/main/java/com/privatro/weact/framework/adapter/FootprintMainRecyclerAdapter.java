/*
 * Binds footprint items to RecyclerView rows. A null entry becomes a spinner row, and any other
 * entry becomes a swipeable card with counters, up to four image views and a delete/close menu.
 * The constructor fetches the shared Volley queue and image loaders and attaches a scroll
 * listener. That listener calls the load-more callback when the user scrolls down near the end,
 * and setLoaded must be called before it can fire again. Binding fills text, colors and images,
 * then wires click listeners that route each tapped view to a nickname, image-browse,
 * like/message, whole-row or remove callback on the listener passed in. Drafts load images from
 * local paths and other items from the network, where a 404 on a thumbnail URL is retried once
 * against the JPG original.
 */
package com.privatro.weact.framework.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.media.ThumbnailUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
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
import com.privatro.weact.functions.bo.WEAFootprintItemDataModel;
import com.privatro.weact.othershelper.EllipsizingTextView;
import com.privatro.weact.othershelper.RecyclerViewDragHolder;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 浏览界面Cards类的 Recyclerview adapter
 */
public class FootprintMainRecyclerAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, WEAFootprintItemDataModel>  {

    /**
     * Used both as the log tag and as the plain, unkeyed tag that prepareImags sets on the image
     * views.
     */
    private static final String TAG = FootprintMainRecyclerAdapter.class.getSimpleName();
    /**
     * Held weakly, so the adapter does not keep the list view alive; get() may return null, which
     * configureRecyclerViewScrollListener checks before attaching anything.
     */
    private WeakReference<RecyclerView> mRclvWeakRef;
    /**
     * Both are taken from the WEAVolleyHelper singleton in initNetworkQueue; mImageLoader serves
     * every network image request, including the thumbnail-to-original retry.
     */
    private RequestQueue mVolleyQueue ;
    private ImageLoader mImageLoader;

    /**
     * Singleton loader handed to WEAActivityHelper.setLocalImage for draft images, and exposed
     * through getSimpleImgLoader.
     */
    WEASimpleImageLoader mSimpleImgLoader;

    //set callback based on the first load activity onclick listener
    private OnRecyclerAdapterClickListenerInf mAdapterClickLister =null;
    /**
     * Stays null only if the caller passes null, in which case the constructor skips all other
     * setup.
     */
    private Context mContext = null;
    /**
     * One-shot flag: the size fields below are computed on the first onCreateViewHolder call and
     * reused for every later row.
     */
    boolean bCountPixelNum = false;
    /**
     * Pixels in one dp, as FrameworkUtil.dip2px reports for 1.0 dp; it turns the pixel half-sizes
     * back into dp.
     */
    private int pixelNum = 1;
    /**
     * Draft flag of the item currently being processed. onBindViewHolder and imageBrower set it,
     * and prepareImags reads it, so it is only meaningful for the row just bound.
     */
    private boolean beDraft = false;
    /**
     * Half the item width and height in dp, derived from the pixel halves divided by pixelNum.
     */
    private int halfItemWeight = 0;
    private int halfItemHeight = 0;
    /**
     * Half the item width and height in pixels; prepareImags sizes every image cell and cropped
     * bitmap from these two values.
     */
    private int halfItemWeightPixel = 0;
    private int halfItemHeightPixel = 0;
    /**
     * Full item height in pixels; it stays 0 until the first view holder is created, and
     * prepareImags then falls back to 180.
     */
    private int mImgSizeInPx = 0;

    /**
     * Image URL list of the row being bound, replaced on every prepareImags call.
     */
    private ArrayList<String> urls = null;


//**********************************************************************************************************************

    public FootprintMainRecyclerAdapter(Context context, List<WEAFootprintItemDataModel> mDataList, WeakReference<RecyclerView> rclvWeakRef, OnRecyclerAdapterClickListenerInf browseImagesLister){

        // The data is set before the context check, so the adapter still reports its items even
        // when nothing else gets initialised.
        this.setDataList(mDataList);

        this.mContext = context;
        // With a null context, the click listener, network loaders and scroll listener all stay
        // unset.
        if(mContext == null){
            Log.e(TAG,"FootprintMainRecyclerAdapter: invalid context,should be mainActivity");
        }else {
            mRclvWeakRef = rclvWeakRef;

            mAdapterClickLister = browseImagesLister;
            initNetworkQueue();
            // Must run after mRclvWeakRef is assigned above, because it reads the list view
            // through that reference.
            configureRecyclerViewScrollListener();
        }

    }

    /**
     * Can be called repeatedly: it fetches only what is still null, so the singleton queue and
     * loaders are looked up once.
     */
    public void initNetworkQueue (){
//set image loader for image sending
        if (mVolleyQueue == null||mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
        if(mSimpleImgLoader == null){
            mSimpleImgLoader = WEASimpleImageLoader.getInstance();
        }
    }

    /**
     * Number of rows that may remain below the last visible one before load-more fires.
     */
    private  int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    /**
     * True from a load-more trigger until setLoaded is called, which blocks repeated triggers
     * while a page is loading.
     */
    private boolean loading = false;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * The layout manager is checked only here, so the listener is attached only if a
     * LinearLayoutManager is already set on the list at construction time.
     */
    private void configureRecyclerViewScrollListener(){
        Log.d(TAG, "configureRecyclerViewScrollListener: ");
        RecyclerView rclv = mRclvWeakRef.get();
        if(rclv == null) {
            Log.e(TAG,"FootprintMainRecyclerAdapter: recycler view should not be null");
        }else {
            if (rclv.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rclv.getLayoutManager();
                rclv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        //只有当scroll down时才被调用
                        if (dy > 0) {
                            totalItemCount = linearLayoutManager.getItemCount();
                            if(totalItemCount>0){ //有数据时
                                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                                // Example: with 20 items and last visible position 18, 20 <= 18 +
                                // 2 holds and load-more fires; at position 17 it does not.
                                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                    // End has been reached
                                    //认为到达了目前可视range的下边界,触发加载更多

                                    if (onLoadMoreListener != null) {
                                        onLoadMoreListener.onLoadMore();
                                    }
                                    // Set even when no listener is registered, so no further
                                    // trigger happens until setLoaded resets it.
                                    loading = true;
                                }
                            }
                        }
                    }
                });
            }
        }
    }


    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(!bCountPixelNum) {
            pixelNum = FrameworkUtil.dip2px(parent.getContext(),1.0f);
            // The int cast applies to getDimension before the halving, so a 201.5px dimension
            // becomes 201 and then 100.
            halfItemWeightPixel = (int)parent.getResources().getDimension(R.dimen.footprint_item_weight)/2;
            halfItemHeightPixel = (int)parent.getResources().getDimension(R.dimen.footprint_item_height)/2;
            // Example: a 200px item height on a 2px-per-dp screen gives halfItemHeightPixel 100,
            // halfItemHeight 50 dp and mImgSizeInPx 200.
            halfItemWeight = halfItemWeightPixel/ pixelNum;
            halfItemHeight = halfItemHeightPixel/ pixelNum;

            bCountPixelNum = true;
            mImgSizeInPx = halfItemHeightPixel * 2;
        }
        Log.d(TAG, "onCreateViewHolder: viewType:"+viewType + " pixelNum:"+pixelNum);

        BaseRecyclerViewHolder holder = null;
        if(viewType == 3) { //没有data，构造进度条view holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wea_progress_item, parent, false);
            holder = new ProgressViewHolder(v);
        }else  if(viewType == 1){
            Log.d(TAG, "onCreateViewHolder: not null");

            View mybg = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_bg_menu, parent, false);
            // The menu background wraps its width and fills the row height, while the content view
            // fills the whole row above it.
            mybg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ti_footprint_list_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The content and the menu background go into one drag holder with 2 as its
            // tracking-edges argument; the RecyclerView receives getDragViewHolder's result, and
            // onBindViewHolder recovers the ActViewHolder through
            // RecyclerViewDragHolder.getHolder.
            holder = new ActViewHolder(mContext,mybg, view, 2).getDragViewHolder();

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, WEAFootprintItemDataModel data) {

        Log.d(TAG, "onBindViewHolder: pos:"+position);
        // data is null for spinner rows, so it is only logged when present.
        if(data!=null) {
            Log.d(TAG, "onBindViewHolder: data:" + data.getActivityId()+" desc:"+data.getDesc());
        }
        if(holder instanceof ProgressViewHolder){
            ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }else{
            // Normal rows always have non-null data, because getItemViewType returns 1 only for
            // non-null items.
            final ActViewHolder viewHolder = (ActViewHolder) RecyclerViewDragHolder.getHolder(holder);

            viewHolder.nickNameTV.setText(data.getNickName());

            viewHolder.createdTimeTV.setText(data.getCreatedTime());

            viewHolder.addressTV.setText(data.getAddress());

            viewHolder.descTV.setText(data.getDesc());

            viewHolder.imgsNumTV.setText(data.getImgsNum());


            // Both colors are resolved from mContext on every bind.
            int updatedColor = ContextCompat.getColor(mContext,R.color.m_orange_1);
            int defaultColor = ContextCompat.getColor(mContext,R.color.main_text_color_grey);

            // bit 1: new likes, bit 2: new messages
            if((data.getLikesMsgsTag()& 1)>0){
                viewHolder.likesNumTV.setTextColor(updatedColor);
            }else {
                viewHolder.likesNumTV.setTextColor(defaultColor);
            }
            // Example: a tag of 3 colors both counters orange, 2 colors only the message count,
            // and 0 leaves both grey.
            if((data.getLikesMsgsTag()& 2)>0){
                viewHolder.msgsNumTV.setTextColor(updatedColor);
            }else {
                viewHolder.msgsNumTV.setTextColor(defaultColor);
            }
            // Each count is concatenated with an empty string so that setText receives text.
            viewHolder.looksNumTV.setText((data.getLooksNum())+"");

            viewHolder.likesNumTV.setText((data.getLikesNum())+"");
            viewHolder.msgsNumTV.setText((data.getMsgsNum())+"");

            // The like icon switches to its own variant when the current user has liked the item.
            if(data.isbLikedByMe()){
                viewHolder.likesImgV.setImageResource(R.drawable.likes_style_with_me_sel);
            } else {
                viewHolder.likesImgV.setImageResource(R.drawable.likes_style_sel);
            }

            // Must be set before prepareImags below, which reads this field to choose local or
            // network loading.
            beDraft = data.isBeDraft();

            if(beDraft) {
                viewHolder.draftTagTV.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE keeps the draft tag's layout space; the badge is updated only for
                // non-draft items.
                if( viewHolder.draftTagTV.getVisibility() == View.VISIBLE)
                    viewHolder.draftTagTV.setVisibility(View.INVISIBLE);

                WEAActivityHelper.getInstance().updateImBadge(mContext, viewHolder.badgeTV, data.getBadgeType());

            }
            prepareImags(viewHolder, position, data);


            // Each listener captures the position at bind time. After items shift, that value is
            // only corrected when the row is rebound, which refreshItemForRemoving requests with
            // notifyItemRangeChanged.
            viewHolder.image1.setOnClickListener(new MyOnClickListener(position));
            viewHolder.nickNameTV.setOnClickListener(new MyOnClickListener(position));

            viewHolder.likesImgV.setOnClickListener(new MyOnClickListener(position));
            viewHolder.likesNumTV.setOnClickListener(new MyOnClickListener(position));
            viewHolder.msgsLlyt.setOnClickListener(new MyOnClickListener(position));

            // Description, address, time and image-count taps fall into MyOnClickListener's
            // default branch and are reported as whole-row clicks.
            viewHolder.descTV.setOnClickListener(new MyOnClickListener(position));
            viewHolder.addressTV.setOnClickListener(new MyOnClickListener(position));
            viewHolder.createdTimeTV.setOnClickListener(new MyOnClickListener(position));
            viewHolder.imgsNumTV.setOnClickListener(new MyOnClickListener(position));

            viewHolder.deleteTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick: delete button is clicked");
                    // The drag holder is closed before the confirmation dialog is shown.
                    viewHolder.close();

                    FrameworkUtil.showMessageOKCancel(mContext,
                            "确定要删除吗?" ,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Only the positive button acts; any other button leaves the
                                    // item in place.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // This only forwards to the listener; the list itself
                                        // changes only in refreshItemForRemoving.
                                        onRemoveItem(position);

                                    }
                                }
                            });
                }
            });
            viewHolder.closeTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close button only closes the drag holder and reports nothing.
                    viewHolder.close();
                }
            });

        }

    }
    // action1, nick name click
    public void onNickNameView(View caller,int pos){
        // A position of -1 or a missing listener drops the click.
        if(pos !=-1 && mAdapterClickLister!=null)
            mAdapterClickLister.onNickNameClick(pos);
    }
    // action2, entire image to show
    public void onImageView(View caller,int index,int pos){
        // Unlike the other actions, there is no listener check here; imageBrower checks the
        // listener after building the URL list.
        if(pos !=-1)
            imageBrower(index,pos);
    }

    // action3, like and msg click
    public void onLikeMsgView(View caller,int index,int pos){
        // index is 0 for the like icon, 1 for the like count and 2 for the message area.
        if(pos !=-1&& mAdapterClickLister!=null)
            mAdapterClickLister.onLikeOrMsgsClick(index,pos);
    }

    // action4, anywhere else in the row
    public void onEntireRow(View caller,int pos){
        if(pos !=-1&& mAdapterClickLister!=null)
            mAdapterClickLister.onRecyclerItemClick(pos);
    }
//*******************************************************************
    /******* data change notification *******/
    public void onRemoveItem( int pos) {

        if(pos !=-1&& mAdapterClickLister!=null)
            mAdapterClickLister.onRemoveItemClick(pos);
    }
    /**
     * Removes the entry from the backing list first, so position must be within the list's range.
     */
    public void refreshItemForRemoving(int position){
        getDataList().remove(position);
        notifyItemRemoved(position);
        // Rebinds every row from the removed position onward, so their click listeners pick up
        // their shifted positions.
        notifyItemRangeChanged(position, getItemCount());

    }
//*******************************************************************

    public void setLoaded() {
        // Re-arms the scroll trigger after a load-more round; until this is called, onLoadMore
        // does not fire again.
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {

        // 3: progress item for a null entry, 1: normal item
        return super.getItem(position) == null ? 3 : 1;
    }

    @Override
    public int getItemCount() {

        int count = super.getItemCount();
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever an item before it is removed.
        return position;
    }


    /**
     * Holds the views of one swipeable footprint card; initContentView looks them up in the
     * content view passed to the constructor.
     */
    public static class ActViewHolder  extends RecyclerViewDragHolder {
        NetworkImageView image1,image2,image3,image4;
        ImageView likesImgV,msgsImgV;
        TextView badgeTV,nickNameTV,createdTimeTV,addressTV,looksNumTV,likesNumTV,msgsNumTV,imgsNumTV, closeTV,deleteTV,draftTagTV;
        EllipsizingTextView descTV;
        LinearLayout msgsLlyt;
        public ActViewHolder(Context context, View bgView, View convertView, int mTrackingEdges) {
            super(context, bgView, convertView, mTrackingEdges);
        }

        /**
         * The casts assume the layout's widget types, and descTV in particular must be an
         * EllipsizingTextView.
         */
        @Override
        public void initContentView(View convertView){
            badgeTV = (TextView)convertView.findViewById(R.id.t3d_item_image_badge);

            nickNameTV = (TextView)convertView.findViewById(R.id.footprint_item_user_tv);
            createdTimeTV = (TextView)convertView.findViewById(R.id.footprint_item_created_time_tv);
            addressTV = (TextView)convertView.findViewById(R.id.footprint_item_address_tv);
            descTV = (EllipsizingTextView)convertView.findViewById(R.id.footprint_item_desc_tv);
            imgsNumTV = (TextView)convertView.findViewById(R.id.footprint_item_imgs_num_tv);

            looksNumTV = (TextView)convertView.findViewById(R.id.footprint_item_look_num_tv);
            likesNumTV = (TextView)convertView.findViewById(R.id.footprint_item_like_num_tv);
            msgsNumTV = (TextView)convertView.findViewById(R.id.footprint_item_msg_num_tv);

            likesImgV = (ImageView)convertView.findViewById(R.id.footprint_item_like_imgv);
            msgsImgV = (ImageView)convertView.findViewById(R.id.footprint_item_msg_imgv);
            msgsLlyt = (LinearLayout)convertView.findViewById(R.id.footprint_item_msg_llyt);
            draftTagTV =(TextView)convertView.findViewById(R.id.footprint_item_draft_tag_tv);

            image1 = (NetworkImageView) convertView.findViewById(R.id.footprint_item_imgv1);
            image2 = (NetworkImageView) convertView.findViewById(R.id.footprint_item_imgv2);
            image3 = (NetworkImageView) convertView.findViewById(R.id.footprint_item_imgv3);
            image4 = (NetworkImageView) convertView.findViewById(R.id.footprint_item_imgv4);

            deleteTV = (TextView)convertView.findViewById(R.id.delete_item);
            closeTV = (TextView)convertView.findViewById(R.id.closeMenu);
        }
    }

    /**
     * Spinner row used for null entries; onBindViewHolder only sets it to indeterminate.
     */
    public static class ProgressViewHolder extends BaseRecyclerViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /*
      一组图片的一种处理方案，即1- 4图的处理
     */
    private void prepareImags(ActViewHolder holder, int position, WEAFootprintItemDataModel data) {

        // Lays out image1 to image4 for one row and starts loading each image at its cell size; a
        // null or empty URL list returns without touching the image views.
        Log.d(TAG, "prepareImags: halfHeight:"+halfItemHeight);
//处理每一个图片
        urls = data.getImageUrls();
        if(urls!= null && urls.size()>0) {
            // Fallback for when no view holder has set mImgSizeInPx yet: a 180px image with 90px
            // half cells.
            if(mImgSizeInPx <=0 ) {
                mImgSizeInPx = 180;
                halfItemHeightPixel = mImgSizeInPx/ 2;
                halfItemWeightPixel= mImgSizeInPx/ 2;
            }
// set image num and bind to relative holder

            int count = 1;
            String url1, url2, url3, url4;
            // The cases are keyed by image count; with count set to 1 just above, the single-image
            // case runs.
            switch (count) {

                case 1:
                    holder.image2.setVisibility(View.GONE);
                    holder.image3.setVisibility(View.GONE);
                    holder.image4.setVisibility(View.GONE);

                    // This plain tag is separate from the keyed tag below, which is the one
                    // isCurrent reads.
                    holder.image1.setTag(TAG);

                    url1 = urls.get(0);
                    // The keyed tag records which URL this view should show;
                    // MyImageLoadListener.isCurrent compares against it and drops responses meant
                    // for a URL the view no longer shows.
                    holder.image1.setTag(R.id.footprint_item_imgv1, url1);

                    // A single image fills the whole card, so it is loaded and cropped at twice
                    // each half size.
                    holder.image1.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    holder.image1.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if(beDraft){
                        setLocalImage(url1,holder.image1,halfItemWeightPixel*2,halfItemHeightPixel*2);
                    }else {
                        mImageLoader.get(url1, new MyImageLoadListener(url1,holder.image1, R.drawable.act_pt_default_pic_03,
                                R.drawable.act_pt_default_pic_01,halfItemWeightPixel*2,halfItemHeightPixel*2));
                    }
                    break;
                case 2:
                    holder.image2.setVisibility(View.VISIBLE);
                    holder.image3.setVisibility(View.GONE);
                    holder.image4.setVisibility(View.GONE);

                    holder.image1.setTag(TAG);
                    holder.image2.setTag(TAG);

                    url1 = urls.get(0);
                    url2 = urls.get(1);

                    // Two images sit side by side, each half the width and the full height.
                    holder.image1.getLayoutParams().width = halfItemWeightPixel ;
                    holder.image1.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

                    holder.image2.getLayoutParams().width = holder.image1.getLayoutParams().width;
                    holder.image2.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    if(beDraft){
                        setLocalImage(url1,holder.image1,halfItemWeightPixel,halfItemHeightPixel*2);
                        setLocalImage(url2,holder.image2,halfItemWeightPixel,halfItemHeightPixel*2);
                    }else {
                        mImageLoader.get(url1, new MyImageLoadListener(url1,holder.image1, R.drawable.act_pt_default_pic_03,
                                R.drawable.act_pt_default_pic_01,halfItemWeightPixel,halfItemHeightPixel*2));
                        mImageLoader.get(url2, new MyImageLoadListener(url2,holder.image2, R.drawable.act_pt_default_pic_03,
                                R.drawable.act_pt_default_pic_01,halfItemWeightPixel,halfItemHeightPixel*2));
                    }
                    break;
                case 3:
                    holder.image2.setVisibility(View.VISIBLE);
                    holder.image3.setVisibility(View.VISIBLE);
                    holder.image4.setVisibility(View.GONE);

                    holder.image1.setTag(TAG);
                    holder.image2.setTag(TAG);
                    holder.image3.setTag(TAG);

                    url1 = urls.get(0);
                    url2 = urls.get(1);
                    url3 = urls.get(2);

                    // Three images: image1 and image2 share the top half as quarter cells, and
                    // image3 spans the full width below them.
                    holder.image1.getLayoutParams().width = halfItemWeightPixel ;
                    holder.image1.getLayoutParams().height = halfItemHeightPixel ;

                    holder.image2.getLayoutParams().height = holder.image1.getLayoutParams().height;

                    holder.image3.getLayoutParams().width = halfItemWeightPixel *2;
                    holder.image3.getLayoutParams().height = halfItemHeightPixel ;
                    if(beDraft){
                        setLocalImage(url1,holder.image1,halfItemWeightPixel,halfItemHeightPixel);
                        setLocalImage(url2,holder.image2,halfItemWeightPixel,halfItemHeightPixel);
                        setLocalImage(url3,holder.image3,halfItemWeightPixel,halfItemHeightPixel*2);

                    }else {
                        mImageLoader.get(url1, new MyImageLoadListener(url1,holder.image1, R.drawable.act_pt_default_pic_03,
                                R.drawable.act_pt_default_pic_01,halfItemWeightPixel,halfItemHeightPixel));
                        mImageLoader.get(url2, new MyImageLoadListener(url2,holder.image2, R.drawable.act_pt_default_pic_03,
                                R.drawable.act_pt_default_pic_01,halfItemWeightPixel,halfItemHeightPixel));
                        mImageLoader.get(url3, new MyImageLoadListener(url3, holder.image3, R.drawable.act_pt_default_pic_03,
                                R.drawable.act_pt_default_pic_01, halfItemWeightPixel*2, halfItemHeightPixel));
                    }
                    break;
                default://4 images
                    holder.image2.setVisibility(View.VISIBLE);
                    holder.image3.setVisibility(View.VISIBLE);
                    holder.image4.setVisibility(View.VISIBLE);

                    holder.image1.setTag(TAG);
                    holder.image2.setTag(TAG);
                    holder.image3.setTag(TAG);
                    holder.image4.setTag(TAG);
                    url1 = urls.get(0);
                    url2 = urls.get(1);
                    url3 = urls.get(2);
                    url4 = urls.get(3);

                    // Four images form a 2x2 grid of half-width, half-height cells.
                    holder.image1.getLayoutParams().width = halfItemWeightPixel ;
                    holder.image1.getLayoutParams().height = halfItemHeightPixel ;

                    holder.image2.getLayoutParams().height = holder.image1.getLayoutParams().height;

                    holder.image3.getLayoutParams().width =  holder.image1.getLayoutParams().width;
                    holder.image3.getLayoutParams().height = holder.image1.getLayoutParams().height;

                    holder.image4.getLayoutParams().width =  holder.image1.getLayoutParams().width;
                    holder.image4.getLayoutParams().height =  holder.image1.getLayoutParams().height;
                    if(beDraft){
                        setLocalImage(url1,holder.image1,halfItemWeightPixel,halfItemHeightPixel);
                        setLocalImage(url2,holder.image2,halfItemWeightPixel,halfItemHeightPixel);
                        setLocalImage(url3,holder.image3,halfItemWeightPixel,halfItemHeightPixel);
                        setLocalImage(url4,holder.image4,halfItemWeightPixel,halfItemHeightPixel);
                    }else {
                        mImageLoader.get(url1, new MyImageLoadListener(url1,holder.image1, R.drawable.act_pt_default_pic_03,
                                R.drawable.act_pt_default_pic_01,halfItemWeightPixel,halfItemHeightPixel));
                        mImageLoader.get(url2, new MyImageLoadListener(url2,holder.image2, R.drawable.act_pt_default_pic_03,
                                R.drawable.act_pt_default_pic_01,halfItemWeightPixel,halfItemHeightPixel));
                        mImageLoader.get(url3, new MyImageLoadListener(url3, holder.image3, R.drawable.act_pt_default_pic_03,
                                R.drawable.act_pt_default_pic_01, halfItemWeightPixel, halfItemHeightPixel));

                    mImageLoader.get(url4, new MyImageLoadListener(url4, holder.image4, R.drawable.act_pt_default_pic_03,
                            R.drawable.act_pt_default_pic_01, halfItemWeightPixel , halfItemHeightPixel ));
                    }
                    break;

            }
        }
    }


    /**
     * Delegates to WEAActivityHelper with the shared simple loader and the target size in pixels.
     */
    private void setLocalImage(String imgUriPath, ImageView imageView, int imgSizeWInPx, int imgSizeHInPx) {

        Log.d(TAG, "imgUriPath:"+imgUriPath + " imgV W:"+imgSizeWInPx+" H:"+imgSizeHInPx);
        WEAActivityHelper.getInstance().setLocalImage(imgUriPath, imageView, mSimpleImgLoader, imgSizeWInPx, imgSizeHInPx);
    }

    /////////////////////////////////////////////// util class //////////////////////////////////////////////////
    class MyOnClickListener implements View.OnClickListener{

        /**
         * Position of the row at the time it was bound.
         */
        int position;
        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            // The flags choose which action runs after the switch; the nickname case calls its
            // action directly and sets no flag, so nothing else runs for it.
            int index =-1;
            boolean entireRow = false;
            boolean bImgView = false;
            boolean bLikeMsg= false;

            switch (view.getId()){
                case R.id.footprint_item_imgv1:
                    bImgView = true;
                    index = 0;
                    break;
                case R.id.footprint_item_imgv2:
                    bImgView = true;
                    index = 1;
                    break;
                case R.id.footprint_item_imgv3:
                    bImgView = true;
                    index = 2;
                    break;
                case R.id.footprint_item_imgv4:
                    bImgView = true;
                    index = 3;
                    break;
                case R.id.footprint_item_user_tv:
                    onNickNameView(view,position);
                    break;
                case R.id.footprint_item_msg_llyt:
                    bLikeMsg= true;
                    // The like icon, like count and message area map to indices 0, 1 and 2 for
                    // onLikeOrMsgsClick.
                    index = 2;
                    break;
                case R.id.footprint_item_like_num_tv:
                    bLikeMsg= true;
                    index = 1;
                    break;
                case R.id.footprint_item_like_imgv:
                    bLikeMsg= true;
                    index = 0;
                    break;
                default:
                    entireRow = true;
                    break;
            }
            if(entireRow) {
                onEntireRow(view, position);
            }else if(bImgView) {
                onImageView(view, index, position);

            }else if(bLikeMsg){
                onLikeMsgView(view, index, position);
            }

        }
    }

    /**
     * Volley listener that writes one loaded bitmap into one view, cropped to the cell size, with
     * placeholder and error drawables and a single fallback from thumbnail to original.
     */
    class MyImageLoadListener implements ImageLoader.ImageListener{

        /**
         * url is the address this listener requested; boundUrl is the address the view was bound
         * to.
         */
        ImageView imageV; int defaultImageResId; int errorImageResId; String url;
        String boundUrl;
        int mImgWidthInPx,mImgHeightInPx;
        public MyImageLoadListener(String url, ImageView view, int defaultImageResId, int errorImageResId, int imgSizeWInPx, int imgSizeHInPx ) {
            this.url = url;
            // The two start out equal; a retry listener is given the original boundUrl so the
            // staleness check still matches the view's tag.
            this.boundUrl = url;
            this.imageV = view;
            this.defaultImageResId = defaultImageResId;
            this.errorImageResId = errorImageResId;
            mImgWidthInPx = imgSizeWInPx;
            mImgHeightInPx = imgSizeHInPx;
        }

        /**
         * A view without the keyed tag counts as current, so only tagged views can drop responses.
         */
        private boolean isCurrent() {
            Object bound = imageV.getTag(R.id.footprint_item_imgv1);
            return bound == null || bound.equals(boundUrl);
        }

        @Override
        public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
            Log.d(TAG, "onResponse: ");
            if(!isCurrent()) {
                return;
            }
            if(response.getBitmap()!= null){ // has a valid image

                // extractThumbnail scales and center-crops the bitmap to the cell size; for
                // example, a 400x300 bitmap is fitted into a 180x180 cell by cropping the sides.
                imageV.setImageBitmap(ThumbnailUtils.
                        extractThumbnail(response.getBitmap(),mImgWidthInPx,mImgHeightInPx));
            } else if (defaultImageResId != 0) {

                imageV.setImageResource(defaultImageResId);
            }

        }

        @Override
        public void onErrorResponse(VolleyError error) {

            Log.d(TAG, "onErrorResponse: ");
            // Null errors and stale views are ignored, and the view keeps what it shows.
            if(error!=null && isCurrent()) {
                NetworkResponse response = error.networkResponse;
                if(response != null && response.statusCode == 404){
                    /* the thumbnail does not exist on the server, so fall back to the original JPG file */
                    if(url.contains("_thumbnail")) {

                        Log.d(TAG, "onErrorResponse: thumbnail, url:"+url);
                        // Example: ".../p_thumbnail.png" is cut at the last "_thumbnail" to
                        // ".../p", and StringUtils adds the JPG extension to form the retry URL.
                        int indexEXT = url.lastIndexOf("_thumbnail");
                        String newUrl = StringUtils.stringByAppendingPathExtension(url.substring(0,indexEXT), "JPG");
                        Log.d(TAG, "onErrorResponse: new url:"+newUrl);
                        // The retry keeps the same target view, drawables and crop size.
                        MyImageLoadListener retryListener = new MyImageLoadListener(newUrl,imageV,defaultImageResId,errorImageResId,
                                mImgWidthInPx,mImgHeightInPx);
                        retryListener.boundUrl = boundUrl;
                        mImageLoader.get(newUrl,retryListener);
                    }else{
                        // A 404 on a URL without "_thumbnail" shows the error drawable when one is
                        // given.
                        if (errorImageResId != 0) {
                            imageV.setImageResource(errorImageResId);
                        }
                    }
                }else {

                    // Any other failure, including a missing network response, also shows the
                    // error drawable when one is given.
                    if (errorImageResId != 0) {
                        imageV.setImageResource(errorImageResId);
                    }
                }
            }
        }
    }
//local image brower for here selection

    private void imageBrower(int index, int position) {
        Log.d(TAG, "userPvImageBrower: index:"+ index+" pos:"+position);
        WEAFootprintItemDataModel data = getItem(position);
        // Also overwrites the shared beDraft field; draft items open no image browser.
        beDraft = data.isBeDraft();
        if(!beDraft) {
            ArrayList<String> nailImgUrls = data.getImageUrls();
            // Each non-empty thumbnail name is mapped to its original JPG name by StringUtils, and
            // empty inputs or results are skipped, so the list passed on can be shorter than the
            // item's URL list.
            ArrayList<String> imgUrls = new ArrayList<String>(nailImgUrls.size());
            for(String nailName:nailImgUrls){
                if(!TextUtils.isEmpty(nailName)){
                    String originalName = StringUtils.getOriginalFileName(nailName,"JPG");
                    if(!TextUtils.isEmpty(originalName)){
                        imgUrls.add(originalName);
                    }
                }
            }
            if(mAdapterClickLister!=null)
                mAdapterClickLister.onBrowseImages(imgUrls, index);
        }
    }

    /**
     * Exposes the singleton loader used for draft images.
     */
    public WEASimpleImageLoader getSimpleImgLoader() {
        return mSimpleImgLoader;
    }
}
