/*
 * Binds a list of activity items to RecyclerView rows: a null item becomes a loading row with a
 * spinner, and any other item becomes a swipe-to-reveal row built from a drag holder whose
 * background holds a delete entry. Binding fills text, counters and colours from the model, then
 * loads the seller avatar and the cover image through a shared Volley ImageLoader, falling back
 * from a missing thumbnail to the full image. Each tap is routed by MyOnClickListener to a public
 * handler that passes the row position to the OnRecyclerAdapterClickListenerInf. Paging works
 * through a scroll listener and the loading flag: it calls onLoadMore near the end of the list,
 * and no further call happens until the owner calls setLoaded.
 */
package com.privatro.weact.framework.adapter;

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
 * Rows are drag-wrapped holders or progress holders, so the holder type parameter is the common
 * base, and onBindViewHolder tells the two apart with instanceof.
 */
public class PrivateMainRecyclerAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, WEAActItemDataModel> {
    /**
     * Used as the log tag and also as the view tag set on both image views during binding.
     */
    private static final String TAG = PrivateMainRecyclerAdapter.class.getSimpleName();

    /**
     * Holder for the loading row that getItemViewType reports as type 3.
     */
    public static class ProgressViewHolder extends BaseRecyclerViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Content row: the drag base class places convertView over the background view, and
     * initContentView fills these view fields from the content view.
     */
    public static class ActViewHolder extends RecyclerViewDragHolder {
        RelativeLayout bodyRlyt;
        RelativeLayout sellerRlyt;
        NetworkImageView sellerPVImgV, imageV;
        TextView sellerNameTV, categoryTV, titleTV,detail1TV, detail2TV, detail3TV, detail4TV,
                looksNumTV, shareNumTV, likesNumTV, msgsNumTV, badgeTV, deleteTV, closeTV, draftTagTV;
        ImageView sharesImgV, likesImgV, msgsImgV;
        LinearLayout msgsLlyt;
        /**
         * Pending image loads for this holder, kept so that a later bind of the same recycled
         * holder can cancel them before starting new ones.
         */
        ImageLoader.ImageContainer sellerImgRequest, imageRequest;

        /**
         * The adapter always passes 2 for trackingEdges, together with the swipe menu background
         * view.
         */
        public ActViewHolder(Context context, View bgView, View convertView, int trackingEdges) {
            super(context, bgView, convertView, trackingEdges);
        }

        /**
         * Looks up each child view once per holder; categoryTV is looked up twice with the same
         * id, which gives the same view.
         */
        @Override
        public void initContentView(View convertView) {
            sellerRlyt = (RelativeLayout) convertView.findViewById(R.id.pub_seller_rlyt);
            sellerPVImgV = (NetworkImageView) convertView.findViewById(R.id.pub_seller_pv);
            sellerNameTV = (TextView) convertView.findViewById(R.id.pub_seller_name_tv);
            categoryTV = (TextView) convertView.findViewById(R.id.t3d_item_category_tv);

            bodyRlyt = (RelativeLayout) convertView.findViewById(R.id.pub_act_body_rlyt);
            imageV = (NetworkImageView) convertView.findViewById(R.id.pub_t3d_item_cover_image);
            badgeTV = (TextView) convertView.findViewById(R.id.t3d_item_image_badge);
            titleTV = (TextView) convertView.findViewById(R.id.t3d_item_title);
            categoryTV = (TextView) convertView.findViewById(R.id.t3d_item_category_tv);
            detail1TV = (TextView) convertView.findViewById(R.id.t3d_item_detail1);
            detail2TV = (TextView) convertView.findViewById(R.id.t3d_item_detail2);
            detail3TV = (TextView) convertView.findViewById(R.id.t3d_item_detail3);
            draftTagTV = (TextView) convertView.findViewById(R.id.t3d_item_draft_tag_tv);
            detail4TV = (TextView) convertView.findViewById(R.id.t3d_item_detail4);

            looksNumTV = (TextView) convertView.findViewById(R.id.t3d_item_look_num_tv);
            shareNumTV = (TextView) convertView.findViewById(R.id.t3d_item_share_num_tv);
            likesNumTV = (TextView) convertView.findViewById(R.id.t3d_item_like_num_tv);
            msgsNumTV = (TextView) convertView.findViewById(R.id.t3d_item_msg_num_tv);

            sharesImgV = (ImageView) convertView.findViewById(R.id.t3d_item_share_imgv);
            likesImgV = (ImageView) convertView.findViewById(R.id.t3d_item_like_imgv);
            msgsImgV = (ImageView) convertView.findViewById(R.id.t3d_item_msg_imgv);
            msgsLlyt = (LinearLayout) convertView.findViewById(R.id.t3d_item_like_msg_llyt);

            deleteTV = (TextView) convertView.findViewById(R.id.delete_item);
            closeTV = (TextView) convertView.findViewById(R.id.closeMenu);
            // The close entry of the swipe menu starts hidden, so only the delete entry shows when
            // a row is dragged open.
            closeTV.setVisibility(View.GONE);
        }
    }

    /**
     * Carries the position from the moment of binding, so it is only current until rows shift;
     * refreshItemForRemoving rebinds the shifted rows to refresh it.
     */
    class MyOnClickListener implements View.OnClickListener {
        int position;

        public MyOnClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View view) {

            // The body, title and detail views have ids that match no case, so they go through
            // default to onEntireRow; the index passed to onLikeMsgView is 0 for the like icon, 1
            // for the like count and 2 for the messages area.
            switch (view.getId()) {
                case R.id.pub_seller_rlyt:
                    onNickNameView(view, position);
                    break;
                case R.id.pub_t3d_item_cover_image:
                    onBrowseImage(position);
                    break;
                case R.id.t3d_item_share_imgv:
                    onClickSharedView(view, position);
                    break;
                case R.id.t3d_item_like_imgv:
                    onLikeMsgView(view, 0, position);
                    break;
                case R.id.t3d_item_like_num_tv:
                    onLikeMsgView(view, 1, position);
                    break;
                case R.id.t3d_item_like_msg_llyt:
                    onLikeMsgView(view, 2, position);
                    break;
                case R.id.t3d_item_body_llyt:
                    onEntireRow(view, position);
                    break;
                default:
                    onEntireRow(view, position);
                    break;
            }
        }
    }

    private OnRecyclerAdapterClickListenerInf mAdapterClickLister = null;
    /**
     * Overwritten on each bind, so it holds the draft flag of the row bound most recently, not of
     * any particular row.
     */
    private boolean beDraft = false;
    /**
     * Starts at 1, so the dip-to-pixel conversion in onCreateViewHolder runs only if this is set
     * to zero or below.
     */
    private int pixelNum= 1;
    /**
     * Side length in pixels of the square cover crop and of local draft images; a non-positive
     * value is replaced with 144 before a network load.
     */
    private int mImgSizeInPx = 200;

    private Context mContext=null;

    private ImageLoader mImageLoader;
    private RequestQueue mVolleyQueue;
    WEASimpleImageLoader mSimpleImgLoader;
    /**
     * The scroll listener is attached through this reference in the constructor; if the view has
     * already been cleared, no listener is added.
     */
    private WeakReference<RecyclerView> mRclvWeakRef;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Example of the threshold of 2: with 20 items, a last visible position of 18 gives 20 <= 20
     * and asks for more, while 17 gives 20 <= 19 and does not.
     */
    private int lastVisibleItem, totalItemCount,visibleThreshold = 2;
    /**
     * Set to true after each load-more trigger and cleared only by setLoaded, so one trigger fires
     * per page.
     */
    private boolean loading;

    /**
     * The RecyclerView must already have its layout manager when this runs, because the scroll
     * listener is added only for a LinearLayoutManager found at construction.
     */
    public PrivateMainRecyclerAdapter(Context context, List<WEAActItemDataModel> mDataList,
                                      WeakReference<RecyclerView> rclvWeakRef,OnRecyclerAdapterClickListenerInf adapterClickListener) {
        this.setDataList(mDataList);
        this.mContext = context;
        mAdapterClickLister = adapterClickListener;
        mRclvWeakRef = rclvWeakRef;

        initNetworkQueue();
        configureRecyclerViewScrollListener();
    }

    /**
     * For any other layout manager nothing is attached, and paging never triggers.
     */
    private void configureRecyclerViewScrollListener() {
        RecyclerView rclv = mRclvWeakRef.get();
        if(rclv == null) {
            Log.e(TAG,"MineMainRecyclerAdapter: recycler view should not be null");
            return;
        }

        if (rclv.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)rclv.getLayoutManager();

            rclv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    // Only downward scrolls (positive dy) over a non-empty list are checked, so
                    // scrolling up never requests a page.
                    if(dy > 0) {
                        if(totalItemCount > 0) {
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                            if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // The flag is set even when no load-more listener is registered,
                                // so a listener registered later stays silent until setLoaded is
                                // called.
                                loading = true;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Takes the queue and image loader from the shared helper singleton, and fetches them again
     * only if either one is still null, so calling it twice is harmless.
     */
    public void initNetworkQueue() {
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }

        if(mSimpleImgLoader == null)
            mSimpleImgLoader = WEASimpleImageLoader.getInstance();
    }

    /**
     * Filled when position 0 is bound, by measuring the row with unspecified size limits.
     */
    private int mRowHeight;

    /**
     * getItemViewType only produces 3 (loading) or 1 (content); any other type would leave the
     * holder null.
     */
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerViewHolder holder = null;

        if(pixelNum <= 0) {
            pixelNum = FrameworkUtil.dip2px(parent.getContext(), 1);
            Log.d(TAG, "onCreateViewHolder: viewType:" + viewType + " pixelNum:" + pixelNum);
        }

        if(viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wea_progress_item, parent, false);
            holder = new ProgressViewHolder(v);
        }else if(viewType == 1){
            View mybg = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_bg_menu, parent, false);
            // The swipe background wraps its width to the menu and matches the row height, while
            // the content view fills the whole row.
            mybg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pub_t3d_image_title_item_v2, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ActViewHolder viewHolder = new ActViewHolder(mContext, mybg, view, 2);
            // What gets returned is the drag wrapper, not the ActViewHolder; onBindViewHolder gets
            // the ActViewHolder back with RecyclerViewDragHolder.getHolder.
            holder = viewHolder.getDragViewHolder();
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerViewHolder holder, final int position, final WEAActItemDataModel data) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);
        if(holder instanceof ProgressViewHolder) {
            ProgressViewHolder loadingViewHolder = (ProgressViewHolder)holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        } else {
            final ActViewHolder viewHolder = (ActViewHolder)RecyclerViewDragHolder.getHolder(holder);

            // One styled label that combines the activity type with its status text.
            SpannableStringBuilder attributedStr = WEAActivityHelper.getInstance().genCategoryAndStatusLblAttributes(data.getTypeOnAct(),data.getTypeStr(),data.getStatusStr());
            viewHolder.sellerNameTV.setText(data.getCreatorInfo());
            viewHolder.categoryTV.setText(attributedStr);
            viewHolder.titleTV.setText(data.getTitle());
            viewHolder.categoryTV.setText(attributedStr);
            viewHolder.detail1TV.setText(data.getTime());
            viewHolder.detail2TV.setText(data.getAddress());
            String fee = data.getFee();
            // When the helper judges the fee to mean free, a fixed free label is shown in place of
            // the raw fee text.
            boolean bFree = WEAActivityHelper.getInstance().isFreeForActPay(fee);
            if (bFree)
                fee = "免费";
            viewHolder.detail3TV.setText(fee);

            boolean isSimplePrivate = false;
            // Sub-category 1 selects the shorter enrolment strings.
            if(data.getSubCategory() == 1) {
                isSimplePrivate = true;
            }

            int titleId;
            CharSequence text;
            // A limit of 0 or 100000 counts as unlimited; for example, 12 enrolled with a limit of
            // 30 uses the limited template with (12, 30), while a limit of 100000 uses the
            // unlimited template with just 12.
            if(data.getLimitedNum() != 0 && data.getLimitedNum() != 100000) {
                if(isSimplePrivate)
                    titleId = R.string.enroll_limited_title_simple;
                else
                    titleId = R.string.enroll_limited_title;

                text = mContext.getString(titleId,
                        data.getEnrollNum(),data.getLimitedNum());
            }
            else {
                if(isSimplePrivate)
                    titleId = R.string.enroll_nolimit_title_simple;
                else
                    titleId = R.string.enroll_nolimit_title;

                text = mContext.getString(titleId,
                        data.getEnrollNum());
            }
            viewHolder.detail4TV.setText(text);

            int updatedColor = ContextCompat.getColor(mContext,R.color.m_orange_1);
            int defaultColor = ContextCompat.getColor(mContext,R.color.main_text_color_grey);

            // The tag is a bit set: 0x1 highlights the likes count and 0x2 the messages count, so
            // a tag of 3 highlights both and 0 highlights neither.
            if((data.getLikesMsgsTag() & 0x1) > 0) {
                viewHolder.likesNumTV.setTextColor(updatedColor);
            } else {
                viewHolder.likesNumTV.setTextColor(defaultColor);
            }

            if((data.getLikesMsgsTag() & 0x2) > 0) {
                viewHolder.msgsNumTV.setTextColor(updatedColor);
            } else {
                viewHolder.msgsNumTV.setTextColor(defaultColor);
            }

            if(data.isbLikedByMe()) {
                viewHolder.likesImgV.setImageResource(R.drawable.likes_style_with_me_sel);
            } else {
                viewHolder.likesImgV.setImageResource(R.drawable.likes_style_sel);
            }

            // Counts are turned into strings first, because TextView.setText(int) would treat an
            // int as a string resource id.
            viewHolder.looksNumTV.setText("" + data.getLooksNum());
            viewHolder.shareNumTV.setText("" + data.getShareNum());
            viewHolder.likesNumTV.setText("" + data.getLikesNum());
            viewHolder.msgsNumTV.setText("" + data.getMsgsNum());
            int msgsNum = data.getMsgsNum();
            // With zero messages the count is made INVISIBLE, which keeps its space in the layout;
            // a non-zero count is shown in red, which replaces the colour chosen from the 0x2 bit.
            int msgVisible = viewHolder.msgsNumTV.getVisibility();
            if(msgsNum == 0) {
                if(msgVisible == View.VISIBLE) viewHolder.msgsNumTV.setVisibility(View.INVISIBLE);
            } else {
                if(msgVisible != View.VISIBLE) viewHolder.msgsNumTV.setVisibility(View.VISIBLE);
                viewHolder.msgsNumTV.setTextColor(ContextCompat.getColor(mContext,R.color.red));
            }
            viewHolder.msgsImgV.setImageResource(R.drawable.tab_chat_selector);

            // Draft rows cannot be liked or messaged, so those three controls are disabled for
            // them.
            beDraft = data.isBeDraft();
            viewHolder.msgsLlyt.setEnabled(!beDraft);
            viewHolder.likesImgV.setEnabled(!beDraft);
            viewHolder.likesNumTV.setEnabled(!beDraft);
            // Image loading, the row height measurement and all click listeners are set up only
            // when the image loader exists.
            if(mImageLoader != null) {
                viewHolder.sellerPVImgV.setTag(TAG);
                viewHolder.imageV.setTag(TAG);
                String sellerUrl = data.getSellerImgUrl();
                final String url = data.getImageUrl();
                // The holder may be recycled from another row, so any image request still pending
                // for that row is cancelled first, so that its late result cannot land in this
                // row.
                if (viewHolder.sellerImgRequest != null) {
                    viewHolder.sellerImgRequest.cancelRequest();
                }
                if (viewHolder.imageRequest != null) {
                    viewHolder.imageRequest.cancelRequest();
                }

                // The Volley listener shows the first drawable while loading and the second on
                // error; a null URL shows the default picture right away.
                if (sellerUrl != null) {
                    viewHolder.sellerImgRequest = mImageLoader.get(sellerUrl,
                            ImageLoader.getImageListener(viewHolder.sellerPVImgV,
                                    R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
                } else {
                    viewHolder.sellerPVImgV.setImageResource(R.drawable.act_pt_default_pic_03);
                }

                if (StringUtils.isNotNull(url)) {
                    // Draft covers are local files, loaded at the square size through the simple
                    // loader instead of over the network.
                    if(beDraft){
                        WEAActivityHelper.getInstance().setLocalImage(url, viewHolder.imageV, mSimpleImgLoader, mImgSizeInPx, mImgSizeInPx);
                    }else {

                        if(mImgSizeInPx<=0){
                            mImgSizeInPx=144;
                        }
                        // Copied to a final local so the error callback can use it.
                        final long actId = data.getActivityId();
                        viewHolder.imageRequest = mImageLoader.get(url, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                Log.d(TAG, "onResponse: title:" + data.getTitle() + " badgeType:" + data.getBadgeType().getValue());
                                WEAActivityHelper.getInstance().updateImBadge(mContext, viewHolder.badgeTV, data.getBadgeType());
                                if (response.getBitmap() != null)
                                    viewHolder.imageV.setImageBitmap(ThumbnailUtils.extractThumbnail(response.getBitmap(), mImgSizeInPx, mImgSizeInPx));
                                else viewHolder.imageV.setImageResource(R.drawable.act_pt_default_pic_03);
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: ");
                                if (error != null) {
                                    NetworkResponse response = error.networkResponse;
                                    if (response != null && response.statusCode == 404) {
                                        if (url.contains("_thumbnail")) {
                                            // Note: if this thumbnail image not be found, then try to download the original image
                                            Log.d(TAG, "onErrorResponse: thumbnail, url:" + url);
                                            WEAActivityHelper.getInstance().getCoverImgName(actId, false);
                                            // Everything from the last "_thumbnail" onward is cut
                                            // off, so "a/b_thumbnail.png" becomes "a/b", and the
                                            // JPG extension is then added through the path helper.
                                            String newUrl = url.substring(0, url.lastIndexOf("_thumbnail"));
                                            newUrl = StringUtils.stringByAppendingPathExtension(newUrl, "JPG");

                                            Log.d(TAG, "onErrorResponse: new url:" + newUrl);
                                            // The retry replaces the stored request, so a later
                                            // rebind cancels the retry instead of the finished
                                            // thumbnail request.
                                            viewHolder.imageRequest = mImageLoader.get(newUrl, ImageLoader.getImageListener(viewHolder.imageV,
                                                    R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
                                        }
                                    } else {
                                        viewHolder.imageV.setImageResource(R.drawable.act_pt_default_pic_01);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    viewHolder.imageV.setImageResource(R.drawable.act_pt_default_pic_03);
                }

                // just get the size of row
                if(position == 0) {
                    View chView = holder.itemView;
                    chView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    mRowHeight = chView.getMeasuredHeight();
                    Log.d(TAG, "onBindViewHolder: rowH:" + mRowHeight);
                }

                // New listeners are made on every bind so each one carries the position this
                // holder shows now.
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
                // The swipe menu is closed before the confirmation dialog opens, and only the
                // positive button passes the removal on.
                viewHolder.deleteTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "onClick: delete button is clicked");
                        viewHolder.close();
                        FrameworkUtil.showMessageOKCancel(mContext, "确定要删除吗?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if(which == DialogInterface.BUTTON_POSITIVE) {
                                    onRemoveItem(position);
                                }
                            }
                        });
                    }
                });

                viewHolder.closeTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewHolder.close();
                    }
                });
            }
        }
    }

    /**
     * Each of these handlers ignores position -1 and does nothing when no click listener was
     * given; otherwise it passes the position on.
     */
    public void onNickNameView(View caller, int pos) {
        if(pos == -1)
            return;

        if(mAdapterClickLister != null) {
            mAdapterClickLister.onNickNameClick(pos);
        }
    }

    public void onClickSharedView(View caller,int pos){
        if(pos == -1)
            return;

        if(mAdapterClickLister != null) {
            mAdapterClickLister.onSharedClick(pos);
        }
    }

    /**
     * index tells the listener which part was tapped: 0 like icon, 1 like count, 2 messages area.
     */
    public void onLikeMsgView(View caller,int index,int pos) {
        if (pos == -1)
            return;

        if (mAdapterClickLister != null) {
            mAdapterClickLister.onLikeOrMsgsClick(index, pos);
        }
    }

    /**
     * Thumbnail URLs are turned into the original file name with a JPG extension before being
     * passed on as a one-element list, opened at index 0.
     */
    public void onBrowseImage(int pos) {
        if(pos == -1)
            return;

        WEAActItemDataModel data = getItem(pos);

        // getItem returns null for a loading row, which is then skipped.
        if(data != null) {
            String imgUrl = data.getImageUrl();
            if (imgUrl != null && imgUrl.contains("_thumbnail")) { // get original image url
                imgUrl = StringUtils.getOriginalFileName(imgUrl, "JPG");
            }

            if (mAdapterClickLister != null && StringUtils.isNotNull(imgUrl)) {
                // Arrays.asList gives a fixed-size list, so the receiver cannot add to it or
                // remove from it.
                List<String> urls = Arrays.asList(new String[]{imgUrl});
                mAdapterClickLister.onBrowseImages(urls, 0);
            }
        }
    }

    public void onEntireRow(View caller, int pos){
        if(pos == -1)
            return;

        if(mAdapterClickLister != null){
            mAdapterClickLister.onRecyclerItemClick(pos);
        }
    }

    /**
     * Reached only after the user confirms in the delete dialog; the data list is not changed
     * here, and the listener is expected to call refreshItemForRemoving.
     */
    public void onRemoveItem(int pos) {
        if(pos == -1)
            return;

        if(mAdapterClickLister != null){
            mAdapterClickLister.onRemoveItemClick(pos);
        }
    }

    /**
     * just remove Item to refresh.
     */
    public void refreshItemForRemoving(int position) {
        // List.remove throws for a position outside the list; after the removal notice, the range
        // change rebinds the rows that moved up, for example removing 2 of 6 rebinds the old rows
        // 3 to 5 as 2 to 4, and this refreshes the positions their click listeners hold.
        getDataList().remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    /**
     * The owner calls this once a requested page has been added, which lets the scroll listener
     * trigger the next load.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * The listener can be set at any time, but a trigger that happened with no listener still sets
     * the loading flag.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * A null entry in the data list is the marker for the loading row.
     */
    @Override
    public int getItemViewType(int position) {
        // 3: loading row, 1: content row
        return this.getItem(position) == null ? 3 : 1;
    }

    @Override
    public int getItemCount() {
        int ret = super.getItemCount();

        return ret;
    }

    /**
     * The id is simply the position, so an item's id changes whenever rows above it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Exposes the same simple loader that is used for local draft images.
     */
    public WEASimpleImageLoader getSimpleImgLoader() {
        return mSimpleImgLoader;
    }

}
