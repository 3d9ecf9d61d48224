/*
 * Binds a list of activity items into a RecyclerView that shows three kinds of row: swipeable
 * activity rows, a progress spinner row and a bottom hint row, with the kind chosen from each data
 * item. For activity rows, onBindViewHolder fills the text fields and loads the seller and cover
 * images through a shared Volley ImageLoader. A URL kept in a keyed view tag lets late image
 * callbacks for recycled rows be dropped. Clicks on a row's parts are routed by view ID to
 * OnRecyclerAdapterClickListenerInf with the row position. A scroll listener fires load-more once
 * near the end, until setLoaded re-arms it, and removals are applied through
 * refreshItemForRemoving.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.content.DialogInterface;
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
import com.privatro.weact.othershelper.RecyclerViewDragHolder;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * class type: class
 * used for show publish activity in the list detail view, using recycler_view list view
 */
@Deprecated
public class PubActFocusingRecyclerAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder,
        WEAActItemDataModel>{
    /**
     * Used both as the log tag and as the plain tag placed on image views before the keyed URL tag
     * is set.
     */
    private final static String TAG = PubActFocusingRecyclerAdapter.class.getSimpleName();
    /**
     * Key of the view tag that records which URL an image view currently expects;
     * isCurrentImageUrl compares against it so that a response arriving after the view was rebound
     * is ignored.
     */
    private final static int IMG_URL_TAG_KEY = R.id.pub_t3d_item_cover_image;
    private ImageLoader mImageLoader;
    private RequestQueue mVolleyQueue;
    /**
     * Written only when position 0 is bound, from the natural measured height of that row.
     */
    private int mRowHeight;
    WEASimpleImageLoader mSimpleImgLoader;
    private OnRecyclerAdapterClickListenerInf mAdapterClickLister = null;
    /**
     * Holds the draft flag of the row bound most recently and is overwritten on every bind, so it
     * is only meaningful inside a single onBindViewHolder call.
     */
    private boolean beDraft = false;
    private int pixelNum = 1;
    /**
     * Edge length in pixels of the square thumbnails cut from loaded cover bitmaps and of draft
     * local images; reset to 144 on a non-draft bind if it is found to be zero or negative.
     */
    private int mImgSizeInPx = 200;
    private Context mContext = null;

    /**
     * Dereferenced only in the constructor to attach the scroll listener; the adapter keeps no
     * strong reference to the RecyclerView.
     */
    private WeakReference<RecyclerView> mRclvWeakRef;

    //load more control flags
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when load-more fires and cleared only by setLoaded, so the same fetch is not requested
     * again while the user keeps scrolling.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Order matters: the data list is set first, the shared network objects are fetched next, and
     * the scroll listener is attached only if the weak reference still yields a RecyclerView. If
     * the reference is already cleared, load-more is never wired for this adapter.
     */
    public PubActFocusingRecyclerAdapter(Context context, List<WEAActItemDataModel> mDataList,
                        WeakReference<RecyclerView> rclvWeakRef,
                        OnRecyclerAdapterClickListenerInf adapterClickListener) {
        super();
        setDataList(mDataList);
        mContext = context;
        initNetworkQueue(); // network queue init

        mRclvWeakRef = rclvWeakRef;
        // The layout manager is read inside this call, so it must already be set on the
        // RecyclerView before the adapter is constructed, or no scroll listener is added.
        configureRecyclerViewScrollListener(mRclvWeakRef.get()); // init listener if Load-more like

        mAdapterClickLister = adapterClickListener;
    }

    /*
        Configure recycler_view scroll monitor
     */
    private void configureRecyclerViewScrollListener(RecyclerView rclv) {
        if (rclv == null) {
            Log.e(TAG, "recycler view should not be null");
            return;
        }

        // Any layout manager that is not a LinearLayoutManager gets no scroll listener, so
        // onLoadMore is never called for it.
        if (rclv.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rclv.getLayoutManager();

            rclv.addOnScrollListener(new RecyclerView.OnScrollListener(){
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    Log.d(TAG, "onScrolled: dy:" + dy);
                    // Only downward scrolls with a positive dy can trigger load-more; upward or
                    // zero scrolls return without reading the layout manager.
                    if (dy > 0) //check for scroll down
                    {
                        totalItemCount = linearLayoutManager.getItemCount();

                        if (totalItemCount > 0) {
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            // Example: with 20 items and the last visible position at 18, 20 <= 18
                            // + 2 holds and load-more fires; at position 17, 20 <= 19 fails and
                            // nothing happens.
                            if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }

                                // The flag is set even when no listener is registered, so
                                // load-more stays blocked until setLoaded is called.
                                loading = true;
                            }
                        }
                    }
                }
            });
        }
    }

    /*=================
      image load method
      =================*/

    public void initNetworkQueue(){
        // If either object is missing, both are fetched again from the WEAVolleyHelper singleton;
        // later calls keep the existing instances.
        if(mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }

        if (mSimpleImgLoader == null) {
            mSimpleImgLoader = WEASimpleImageLoader.getInstance();
        }
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (pixelNum <= 0) {
            pixelNum = FrameworkUtil.dip2px(parent.getContext(), 1.0F);
            Log.d(TAG, "onCreateViewHolder: viewType:"+viewType+" pixelNum:" + pixelNum);
        }

        BaseRecyclerViewHolder holder = null;

        // The view types come from getItemViewType: 3 is the progress row, 4 the bottom hint and 1
        // an activity row; any other value leaves holder null.
        if (viewType == 3) {
            //inflate your layout and pass it to view holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wea_progress_item, parent, false);
            ProgressViewHolder vh = new ProgressViewHolder(v);
            holder = vh;
        } else if (viewType == 4) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_hint_item, parent, false);
            VHBottomInfo vh = new VHBottomInfo(v);
            holder = vh;
        } else if (viewType == 1) {
            // The swipe menu background wraps its content, while the content row below is given
            // the full parent width.
            View mybg = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_bg_menu, parent, false);
            mybg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            //inflate your layout and pass it to view holder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pub_t3d_image_title_item_v2, parent,false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // RecyclerView receives the holder returned by getDragViewHolder, not the
            // ActViewHolder itself; onBindViewHolder maps it back with
            // RecyclerViewDragHolder.getHolder, so these two calls must stay paired.
            ActViewHolder vh = new ActViewHolder(mContext,mybg, view, 2);
            holder = vh.getDragViewHolder();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, WEAActItemDataModel data) {
        Log.d(TAG, "onBindViewHolder: pos:"+position);
        // Binding dispatches on the holder class; the bottom hint holder gets nothing bound, so
        // its text stays as inflated from the layout.
        if (holder instanceof ProgressViewHolder) {
            ProgressViewHolder vh = (ProgressViewHolder) holder;
            vh.progressBar.setIndeterminate(true);
        } else if (holder instanceof VHBottomInfo) {
        } else {
            final ActViewHolder viewHolder = (ActViewHolder) RecyclerViewDragHolder.getHolder(holder);
            int  updatedColor = 0;
            int defaultColor = 0;
            CharSequence recenEnrollLimitStr = "";
            // The category and status label is built as one spannable from the item's type code,
            // type text and status text.
            SpannableStringBuilder ssb = WEAActivityHelper.getInstance().genCategoryAndStatusLblAttributes(
                    data.getTypeOnAct(), data.getTypeStr(), data.getStatusStr());

            // 设置分类和状态
            viewHolder.sellerNameTV.setText(data.getCreatorInfo());
            viewHolder.titleTV.setText(data.getTitle());
            viewHolder.categoryTV.setText(ssb);

            /*
                Detail informations
            */
            viewHolder.detail1TV.setText(data.getTime());
            viewHolder.detail2TV.setText(data.getAddress());
            String feeStr = data.getFee();
            // When the helper judges the fee as free, the raw fee string is replaced by a fixed
            // literal label.
            boolean bFree = WEAActivityHelper.getInstance().isFreeForActPay(feeStr);
            if (bFree) {
                feeStr = "免费";
            }
            viewHolder.detail3TV.setText(feeStr);

            // A limit of 0 or 100000 takes the no-limit branch. Example: 12 enrolled with a limit
            // of 50 formats the limited resource string with 12 and 50; without a context, the
            // text is built by string concatenation instead.
            if (data.getLimitedNum() != 0 && data.getLimitedNum() != 100000)
                if (mContext != null)
                    recenEnrollLimitStr = mContext.getString(R.string.enroll_limited_title, data.getEnrollNum(), data.getLimitedNum());
                else
                    recenEnrollLimitStr = "已报名" + data.getEnrollNum() + "人/限制" + data.getLimitedNum()+ "人";
            else {
                if (mContext != null)
                    recenEnrollLimitStr = mContext.getString(R.string.enroll_nolimit_title, data.getEnrollNum());
                else
                    recenEnrollLimitStr = "已报名" + data.getEnrollNum()+ "人";
            }

            viewHolder.detail4TV.setText(recenEnrollLimitStr);

            // mContext is used directly here, unlike the enrollment text above, which checks it
            // for null.
            updatedColor = ContextCompat.getColor(mContext, R.color.m_orange_1);
            defaultColor = ContextCompat.getColor(mContext, R.color.main_text_color_grey);
            // The tag is read as bit flags: bit value 1 colours the likes count and bit value 2
            // the messages count. Example: a tag of 3 colours both orange, while a tag of 2
            // colours only the messages count.
            int likesOrMsgsTag = data.getLikesMsgsTag();
            if ((likesOrMsgsTag & 1) > 0)
                viewHolder.likesNumTV.setTextColor(updatedColor);
            else
                viewHolder.likesNumTV.setTextColor(defaultColor);

            if ((likesOrMsgsTag & 2) > 0)
                viewHolder.msgsNumTV.setTextColor(updatedColor);
            else
                viewHolder.msgsNumTV.setTextColor(defaultColor);
            if (data.isbLikedByMe())
                viewHolder.likesImgV.setImageResource(R.drawable.likes_style_with_me_sel);
            else
                viewHolder.likesImgV.setImageResource(R.drawable.likes_style_sel);

            // Concatenating with an empty string passes a String; setText with a bare int would be
            // taken as a string resource ID.
            viewHolder.looksNumTV.setText("" + data.getLooksNum());
            viewHolder.shareNumTV.setText("" + data.getShareNum());
            viewHolder.likesNumTV.setText("" + data.getLikesNum());
            viewHolder.msgsNumTV.setText("" + data.getMsgsNum());

            // Draft rows disable the messages layout and the like controls, so these views do not
            // fire their click listeners even though listeners are attached below.
            beDraft = data.isBeDraft();
            viewHolder.msgsLlyt.setEnabled(!beDraft);
            viewHolder.likesImgV.setEnabled(!beDraft);
            viewHolder.likesNumTV.setEnabled(!beDraft);
            /*
                Image Processing
             */
            if (mImageLoader != null) {
                // init the cache tag
                viewHolder.sellerPVImgV.setTag(TAG);
                viewHolder.imageV.setTag(TAG);

                String sellerUrl = data.getSellerImgUrl();
                final String url = data.getImageUrl();
                // The keyed tag holds the URL this bind expects. Drafts store null, so any
                // in-flight network callback from an earlier bind of this recycled view fails
                // isCurrentImageUrl and is ignored.
                viewHolder.sellerPVImgV.setTag(IMG_URL_TAG_KEY, beDraft ? null : sellerUrl);
                viewHolder.imageV.setTag(IMG_URL_TAG_KEY, beDraft ? null : url);

                if (beDraft) {
                    // Draft covers are loaded from a local path by the helper through the simple
                    // loader, with no network request and no seller image.
                    WEAActivityHelper.getInstance().setLocalImage(
                            url,viewHolder.imageV,mSimpleImgLoader, mImgSizeInPx, mImgSizeInPx);
                } else {
                    if (mImgSizeInPx <= 0)
                        mImgSizeInPx = 144;
                    final long actId = data.getActivityId();

                    // The seller image uses a guarded standard listener: placeholder pic_03 is
                    // shown while no bitmap is present, and pic_01 is shown on error.
                    if (sellerUrl != null) {
                        mImageLoader.get(sellerUrl, guardedImageListener(
                                viewHolder.sellerPVImgV, sellerUrl, R.drawable.act_pt_default_pic_03,
                                R.drawable.act_pt_default_pic_01));
                    }

                    if (url != null) {
                        // The cover uses its own listener so the bitmap can be cropped to a square
                        // and a missing thumbnail can be retried.
                        mImageLoader.get(url, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                Log.d(TAG, "onResponse: ");
                                // The row may have been rebound to a different URL while the
                                // request was pending; in that case the view is left alone.
                                if (!isCurrentImageUrl(viewHolder.imageV, url))
                                    return;
                                // Volley can call onResponse with a null bitmap before the
                                // download finishes, so the placeholder is shown until a bitmap
                                // arrives, which is then cropped to mImgSizeInPx on each side.
                                if (response.getBitmap() != null) {
                                    viewHolder.imageV.setImageBitmap(ThumbnailUtils.extractThumbnail(
                                            response.getBitmap(), mImgSizeInPx, mImgSizeInPx));
                                } else {
                                    viewHolder.imageV.setImageResource(R.drawable.act_pt_default_pic_03);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: ");
                                if (!isCurrentImageUrl(viewHolder.imageV, url))
                                    return;
                                // handle thumbnail issue: url doesn't exist,
                                // get the url, that the original jpg files exists if _thumbnail exist
                                if (error != null) {
                                    NetworkResponse response = error.networkResponse;
                                    // Only a 404 on a URL containing _thumbnail is retried.
                                    // Example: a URL ending in cover_thumbnail.png is cut to the
                                    // prefix ending in cover, and a JPG extension is appended for
                                    // the second request.
                                    if (response != null && response.statusCode == 404) {
                                        if (url.contains("_thumbnail")) {
                                            Log.d(TAG, "onErrorResponse: thumbnail, url:" + url);
                                            WEAActivityHelper.getInstance().getCoverImgName(actId, false);
                                            String newUrl = StringUtils.stringByAppendingPathExtension(
                                                    url.substring(0, url.lastIndexOf("_thumbnail")), "JPG");
                                            Log.d(TAG, "onErrorResponse: new url:" + newUrl);

                                            // reload the image
                                            mImageLoader.get(newUrl, guardedImageListener(viewHolder.imageV, url,
                                                    R.drawable.act_pt_default_pic_03,
                                                    R.drawable.act_pt_default_pic_01));
                                        }
                                    } else {
                                        // Errors other than 404, or errors carrying no network
                                        // response, show the error placeholder; a 404 on a URL
                                        // without _thumbnail changes nothing.
                                        viewHolder.imageV.setImageResource(R.drawable.act_pt_default_pic_01);
                                    }
                                }
                            }
                        });
                    }

                    // The badge is updated only for non-draft rows.
                    WEAActivityHelper.getInstance().updateImBadge(mContext, viewHolder.badgeTV, data.getBadgeType());
                } // image download

                // The first row is measured with unspecified specs, which gives its natural height
                // regardless of the parent's size.
                if (position == 0) {
                    //get the row height
                    View chView = holder.itemView;
                    chView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    //renew the value of measuredHeight
                    mRowHeight = chView.getMeasuredHeight();
                    Log.d(TAG, "onBindViewHolder: rowH:" + mRowHeight);
                }

                // Each clickable part gets its own listener, which captures the position at bind
                // time; MyOnClickListener then routes the click by the view's ID.
                viewHolder.bodyRlyt.setOnClickListener(new MyOnClickListener(position));
                viewHolder.sellerRlyt.setOnClickListener(new MyOnClickListener(position));
                viewHolder.imageV.setOnClickListener(new MyOnClickListener(position));

                viewHolder.titleTV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.detail1TV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.detail2TV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.detail3TV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.detail4TV.setOnClickListener(new MyOnClickListener(position));

                viewHolder.sharesImgV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.likesImgV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.likesNumTV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.msgsLlyt.setOnClickListener(new MyOnClickListener(position));

                //set listen of delete and close
                viewHolder.deleteTV.setOnClickListener(new View.OnClickListener() {           /* When Delete Tapped */
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick: delete button is clicked");
                        viewHolder.close();
                        FrameworkUtil.showMessageOKCancel(PubActFocusingRecyclerAdapter.this.mContext,
                                "确定要删除吗?", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE)
                                            PubActFocusingRecyclerAdapter.this.onRemoveItem(position);
                                    }
                                });
                    }
                });
                // Close only collapses the swipe menu and leaves the data unchanged.
                viewHolder.closeTV.setOnClickListener(new View.OnClickListener() {                      /* When Close Tapped */
                    public void onClick(View v)
                    {
                        viewHolder.close();
                    }
                });
            } // image loader
        }
    }

    /**
     * Returns false for a null url or when the keyed tag differs, including a null tag set for
     * drafts.
     */
    private static boolean isCurrentImageUrl(View view, String url) {
        return url != null && url.equals(view.getTag(IMG_URL_TAG_KEY));
    }

    /**
     * Wraps Volley's standard image listener so that both success and error reach the view only
     * while its keyed tag still equals url; the default image is shown while no bitmap is present
     * and the error image on failure.
     */
    private static ImageLoader.ImageListener guardedImageListener(final ImageView view, final String url,
                                                                  int defaultImageResId, int errorImageResId) {
        final ImageLoader.ImageListener listener =
                ImageLoader.getImageListener(view, defaultImageResId, errorImageResId);
        return new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (isCurrentImageUrl(view, url))
                    listener.onResponse(response, isImmediate);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isCurrentImageUrl(view, url))
                    listener.onErrorResponse(error);
            }
        };
    }

    /**
     * Routes a click by the clicked view's ID. The title, the detail fields and any unlisted view
     * fall to default and act like a click on the row body.
     */
    class MyOnClickListener implements View.OnClickListener{
        int position;

        public MyOnClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pub_seller_rlyt: {
                    onNickNameView(v, position);
                }
                break;
                case R.id.pub_t3d_item_cover_image: {
                    onBrowseImage(position);
                }
                break;
                case R.id.t3d_item_share_imgv: {
                    onSharedView(v,position);
                }
                break;
                // Index 0, 1 and 2 tell the listener whether the like icon, the likes count or the
                // messages layout was tapped.
                case R.id.t3d_item_like_imgv: {
                    onLikeMsgView(v, 0, position);
                } break;
                case R.id.t3d_item_like_num_tv: {
                    onLikeMsgView(v, 1, position);
                } break;
                case R.id.t3d_item_like_msg_llyt: {
                    onLikeMsgView(v, 2, position);
                  } break;
                case R.id.pub_act_body_rlyt:{
                    onEntireRow(v,position);
                }
                break;
                default:{
                    onEntireRow(v,position);
                }break;
            }
        }
    }

    /**
     * Callback of sharing action
     * @param caller The caller view
     * @param pos The index of row
     */
    public void onSharedView(View caller, int pos) {
        // Like every callback below, this does nothing for position -1 or when no click listener
        // was given.
        if(pos != -1 && mAdapterClickLister != null)
            mAdapterClickLister.onSharedClick(pos);
    }

    public void onNickNameView(View caller, int pos) {
        if (pos != -1 && mAdapterClickLister != null)
            mAdapterClickLister.onNickNameClick(pos);
    }

    /**
     * Callback of likes and messages click action, whether the respective messages are clicked
     * @param caller The caller view of rows
     * @param index: 0: like image, 1: likes num , 2: msg info layout
     *             in order to distinguish the view
     * @param pos The index of row
     */
    public void onLikeMsgView(View caller, int index, int pos) {
        if(pos != -1 && mAdapterClickLister != null)
            mAdapterClickLister.onLikeOrMsgsClick(index, pos);
    }

    /**
     * A thumbnail URL is turned into its original file name with a JPG postfix by StringUtils,
     * then passed on as a single-element list with index 0.
     */
    public void onBrowseImage(int pos) {
        if (pos != -1) {
            WEAActItemDataModel data = getItem(pos);
            if (data != null) {
                // transform the url
                String imgUrl = data.getImageUrl();
                if (imgUrl != null && imgUrl.contains("_thumbnail")) {
                    String postfix = "JPG";
                    imgUrl = StringUtils.getOriginalFileName(imgUrl, postfix);
                }

                // A URL that StringUtils.isNotNull rejects produces no callback.
                if (mAdapterClickLister != null && StringUtils.isNotNull(imgUrl)) {
                    List<String> urls = Arrays.asList(new String[]{imgUrl});
                    mAdapterClickLister.onBrowseImages(urls, 0);
                }
            }
        }
    }

    /**
     * set for entire row click action
     * @param caller The caller view of rows
     * @param pos The index of row
     */
    public void onEntireRow(View caller, int pos) {
        Log.d(TAG, "onEntireRow: pos:" + pos);
        if (pos != -1 && mAdapterClickLister != null)
            mAdapterClickLister.onRecyclerItemClick(pos);
    }

    public void onRemoveItem(int pos){
        if (pos != -1 && mAdapterClickLister != null)
            mAdapterClickLister.onRemoveItemClick(pos);
    }

    /**
     * Removes the item from the backing list. Rebinding the range after it refreshes the positions
     * captured by click listeners in the later rows. The position must be within the list bounds,
     * or remove throws.
     */
    public void refreshItemForRemoving(int position){
        getDataList().remove(position);

        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    /**
     * Call this method to free loading action
     */
    public void setLoaded(){
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * View holder for a swipeable activity row; its fields are looked up in initContentView, and
     * onBindViewHolder fills and wires them.
     */
    public static class ActViewHolder extends RecyclerViewDragHolder {

        NetworkImageView sellerPVImgV;
        NetworkImageView imageV;
        TextView badgeTV;
        TextView sellerNameTV;
        TextView categoryTV;
        TextView titleTV;
        TextView detail1TV;
        TextView detail2TV;
        TextView detail3TV;
        TextView detail4TV;
        TextView draftTagTV;

        TextView shareNumTV;
        TextView looksNumTV;
        TextView msgsNumTV;
        TextView likesNumTV;

        ImageView likesImgV;
        ImageView sharesImgV;

        TextView deleteTV, closeTV;

        LinearLayout msgsLlyt;
        RelativeLayout bodyRlyt;
        RelativeLayout sellerRlyt;

        public ActViewHolder(Context context, View bgView, View convertView, int trackingEdges) {
            super(context,bgView,convertView, trackingEdges);
        }

        @Override
        public void initContentView(View convertView) {
            // Every view, including the delete and close menu items, is looked up through the view
            // passed in here.
            sellerRlyt = (RelativeLayout)convertView.findViewById(R.id.pub_seller_rlyt);
            sellerPVImgV = (com.android.volley.ui.NetworkImageView)convertView.findViewById(R.id.pub_seller_pv);
            sellerNameTV = (TextView)convertView.findViewById(R.id.pub_seller_name_tv);
            categoryTV = (TextView)convertView.findViewById(R.id.t3d_item_category_tv);

            bodyRlyt = (RelativeLayout)convertView.findViewById(R.id.pub_act_body_rlyt);
            imageV = (com.android.volley.ui.NetworkImageView)convertView.findViewById(R.id.pub_t3d_item_cover_image);
            badgeTV = (TextView)convertView.findViewById(R.id.t3d_item_image_badge);

            titleTV = (TextView)convertView.findViewById(R.id.t3d_item_title);

            detail1TV = (TextView)convertView.findViewById(R.id.t3d_item_detail1);
            detail2TV = (TextView)convertView.findViewById(R.id.t3d_item_detail2);
            detail3TV = (TextView)convertView.findViewById(R.id.t3d_item_detail3);
            draftTagTV = (TextView)convertView.findViewById(R.id.t3d_item_draft_tag_tv);

            detail4TV = (TextView)convertView.findViewById(R.id.t3d_item_detail4);

            looksNumTV = (TextView)convertView.findViewById(R.id.t3d_item_look_num_tv);
            shareNumTV = (TextView)convertView.findViewById(R.id.t3d_item_share_num_tv);
            likesNumTV = (TextView)convertView.findViewById(R.id.t3d_item_like_num_tv);
            msgsNumTV = (TextView)convertView.findViewById(R.id.t3d_item_msg_num_tv);

            sharesImgV = (ImageView)convertView.findViewById(R.id.t3d_item_share_imgv);
            likesImgV = (ImageView)convertView.findViewById(R.id.t3d_item_like_imgv);

            msgsLlyt = (LinearLayout)convertView.findViewById(R.id.t3d_item_like_msg_llyt);

            //menu bg control for slide menu
            deleteTV = (TextView)convertView.findViewById(R.id.delete_item);
            closeTV = (TextView)convertView.findViewById(R.id.closeMenu);

        } // initiation function
    }

    /**
     * Holder for the bottom hint row; this adapter never binds descTv.
     */
    public static class VHBottomInfo extends BaseRecyclerViewHolder {
        TextView descTv;

        public VHBottomInfo(View itemView) {
            super(itemView);
            descTv = (TextView) itemView.findViewById(R.id.bottom_item_title_tv);
        }
    }

    public static class ProgressViewHolder extends BaseRecyclerViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * A null item becomes the progress row (3), an item with activity ID 0 becomes the bottom hint
     * (4), and any other item becomes an activity row (1). Example: a list of an item with ID 7
     * followed by null yields types 1 and 3.
     */
    @Override
    public int getItemViewType(int position) {
        WEAActItemDataModel item = super.getItem(position);
        int type;
        if (item == null)
            type = 3;
        else if (item.getActivityId() == 0) {
            type = 4;
        } else {
            type = 1;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // Returns the superclass count unchanged, so the progress and hint rows count only if they
        // are present as entries in the data list.
        int count = super.getItemCount();
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the simple image loader singleton that is also used for draft covers.
     */
    public WEASimpleImageLoader getSimpleImgLoader() {
        return mSimpleImgLoader;
    }
}
