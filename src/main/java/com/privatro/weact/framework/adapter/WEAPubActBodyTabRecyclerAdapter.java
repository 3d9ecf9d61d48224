/*
 * Feeds a RecyclerView of activity cards, with an optional header view placed before the data
 * list, and handles image loading, click routing and load-more paging for them. getItemViewType
 * sorts each position into a header, progress, bottom-hint or activity row. onCreateViewHolder
 * inflates the matching holder, and onBindViewHolder fills activity rows from the data model and
 * starts their image requests. Every data lookup goes through getRealPosition, which shifts by one
 * while a header is set. A scroll listener raises onLoadMore once near the end of the list and
 * stays quiet until setLoaded clears the loading flag.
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

public class WEAPubActBodyTabRecyclerAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, WEAActItemDataModel> {
    private final static String TAG = WEAPubActBodyTabRecyclerAdapter.class.getSimpleName();

    /**
     * The queue and image loader come from the WEAVolleyHelper singleton; initNetworkQueue fetches
     * them again only while either one is null.
     */
    private RequestQueue mVolleyQueue;
    private SimpleImageLoader mImageLoader;
    /**
     * Used only for draft covers, where it is handed to setLocalImage; getSimpleImgLoader also
     * exposes it.
     */
    WEASimpleImageLoader mSimpleImgLoader;
    private View mHeaderView;
    private Context mContext;
    /**
     * Holds the draft flag of the activity row bound most recently; onBindViewHolder overwrites it
     * on every activity row before reading it.
     */
    private boolean beDraft = false;
    private OnRecyclerAdapterClickListenerInf mAdapterClickLister = null;
    /**
     * One dip in pixels, computed on the first onCreateViewHolder and kept from then on while it
     * stays above zero.
     */
    private int pixelNum = 0;
    /**
     * Edge length in pixels of the square cover thumbnail; the image callback resets it to 140 if
     * it has dropped to zero or below.
     */
    private int mImgSizeInPx = 200;
    private int coverImgHeight = 100;

    /**
     * Paging state written by the scroll listener. loading stays true from the load request until
     * setLoaded is called, which blocks repeated requests.
     */
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * How many rows the last visible row may be from the end before a load is requested.
     */
    private int visibleThreshold = 2;
    private boolean loading = false;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Read only while the scroll listener is being wired; if the view is already gone by then, no
     * paging listener is attached.
     */
    private WeakReference<RecyclerView> mRclvWeakRef;

    public WEAPubActBodyTabRecyclerAdapter(Context context, List<WEAActItemDataModel> list,
                                           WeakReference<RecyclerView> rclv,
                                           OnRecyclerAdapterClickListenerInf adapterClickListener) {
        super();
        setDataList(list);

        mContext = context;

        initNetworkQueue();
        // The reference must be stored before configureRecyclerViewScrollListener runs, since that
        // method reads it at once and would fail on a null field.
        mRclvWeakRef = rclv;
        configureRecyclerViewScrollListener();
        mAdapterClickLister = adapterClickListener;
        // The cover height is 9/16 of the screen width. For a 1080 px wide screen, 1080 × 0.5625 =
        // 607.5, which is truncated to 607.
        coverImgHeight = (int)(FrameworkUtil.getScreenWidthPx(mContext)*0.5625);    //×9/16=0.5625
    }

    /**
     * Setting a header shifts every data position by one and adds one to getItemCount; the
     * RecyclerView only sees the new layout after a notify call.
     */
    public void setHeaderView(View header) {
        mHeaderView = header;
    }

    public void initNetworkQueue() {
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }

        if (mSimpleImgLoader == null) {
            mSimpleImgLoader = WEASimpleImageLoader.getInstance();
        }
    }

    /**
     * Only a LinearLayoutManager gets the listener, because the last visible position is read from
     * it. Other managers, or a cleared reference, leave paging without a trigger.
     */
    private void configureRecyclerViewScrollListener() {
        Log.d(TAG, "configureRecyclerViewScrollListener: rclv:" + mRclvWeakRef.get());
        if (mRclvWeakRef.get() == null) {
            Log.e(TAG, "WEAPubActItemsRecyclerAdapter: recycler view should not be null");
        } else {
            if (mRclvWeakRef.get().getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRclvWeakRef.get().getLayoutManager();
                mRclvWeakRef.get().addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Upward scrolls, and passes with dy of zero, never trigger a load.
                        if (dy > 0) //check for scroll down
                        {
                            totalItemCount = linearLayoutManager.getItemCount();
                            if (totalItemCount > 0) {
                                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                                // With 20 rows and row 18 the last visible, 20 <= 18 + 2 fires the
                                // load; with row 17 last visible, 20 > 19 does not. The flag is
                                // set even when no listener is registered.
                                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                    if (onLoadMoreListener != null) {
                                        onLoadMoreListener.onLoadMore();
                                    }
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
        // dip2px needs a context, so the value waits for the first parent view.
        if (pixelNum <= 0) {
            pixelNum = FrameworkUtil.dip2px(parent.getContext(), 1.0f);
            Log.d(TAG, "onCreateViewHolder: viewType:" + viewType + " pixelNum:" + pixelNum);
        }

        RecyclerView.ViewHolder viewHolder = null;
        // View types come from getItemViewType. 3 is a progress row for a null item, 0 is the
        // header, 4 is the bottom hint for an item whose activity id is 0, and 1 is an activity
        // card. The header holder wraps the single shared header view rather than inflating a new
        // one.
        if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wea_progress_item, parent, false);
            viewHolder = new ProgressViewHolder(v);
        } else if (mHeaderView != null && viewType == 0) {
            viewHolder = new HeaderViewHolder(mHeaderView);
        } else if (viewType == 4) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_hint_item, parent, false);
            viewHolder = new VHBottomInfo(v);
        } else if (viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pub_t3d_image_title_item_v2, parent, false);
            viewHolder = new ActViewHolder(view);
        }
        return (BaseRecyclerViewHolder)viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, WEAActItemDataModel data) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else if (holder instanceof ActViewHolder) {
            // The item is read through the holder's layout position minus the header, not through
            // the data argument.
            int pos = getRealPosition(holder);
            WEAActItemDataModel data1 = getItem(pos);

            final ActViewHolder viewHolder = (ActViewHolder)holder;
            SpannableStringBuilder attributedStr = WEAActivityHelper.getInstance().genCategoryAndStatusLblAttributes(data1.getTypeOnAct(), data1.getTypeStr(), data1.getStatusStr());
            viewHolder.sellerNameTV.setText(data1.getCreatorInfo());
            viewHolder.categoryTV.setText(attributedStr);
            viewHolder.titleTV.setText(data1.getTitle());
            viewHolder.detail1TV.setText(data1.getTime());
            viewHolder.detail2TV.setText(data1.getAddress());

            String fee = data1.getFee();
            // Fees that isFreeForActPay accepts are shown as a fixed label instead of the raw fee
            // string.
            boolean bFree = WEAActivityHelper.getInstance().isFreeForActPay(fee);
            if (bFree) {
                fee = "免费";
            }
            viewHolder.detail3TV.setText(fee);
            CharSequence showNumContent;
            // A limit of 0 or 100000 takes the no-limit text, which shows only the enrolled count.
            // Any other limit shows the enrolled count against the limit. The literal strings are
            // the fallback when there is no context.
            if (data1.getLimitedNum() == 0 || data1.getLimitedNum() == 100000) {
                if (mContext != null) {
                    showNumContent = mContext.getString(R.string.enroll_nolimit_title, data1.getEnrollNum());
                } else {
                    showNumContent = "已报名" + data1.getEnrollNum() + "人";
                }
            }else{
                if (mContext != null) {
                    showNumContent = mContext.getString(R.string.enroll_limited_title, data1.getEnrollNum(), data1.getLimitedNum());
                } else {
                    showNumContent = "已报名" + data1.getEnrollNum() + "人" + "/" + "限制" + data1.getLimitedNum() +"人";
                }
            }
            viewHolder.detail4TV.setText(showNumContent);

            int updatedColor = ContextCompat.getColor(mContext, R.color.m_orange_1);
            int defaultColor = ContextCompat.getColor(mContext, R.color.main_text_color_grey);

            // Bit 1 of the tag colours the like count and bit 2 colours the message count. A tag
            // of 3 highlights both; a tag of 2 highlights only messages.
            if ((data1.getLikesMsgsTag() & 1) > 0) {
                viewHolder.likesNumTV.setTextColor(updatedColor);
            }else{
                viewHolder.likesNumTV.setTextColor(defaultColor);
            }

            if ((data1.getLikesMsgsTag() & 2) > 0) {
                viewHolder.msgsNumTV.setTextColor(updatedColor);
            }else{
                viewHolder.msgsNumTV.setTextColor(defaultColor);
            }

            if (data1.isbLikedByMe()) {
                viewHolder.likesImgV.setImageResource(R.drawable.likes_style_with_me_sel);
            }else{
                viewHolder.likesImgV.setImageResource(R.drawable.likes_style_sel);
            }

            viewHolder.looksNumTV.setText(data1.getLooksNum() + "");
            viewHolder.shareNumTV.setText(data1.getShareNum() + "");
            viewHolder.likesNumTV.setText(data1.getLikesNum() + "");
            viewHolder.msgsNumTV.setText(data1.getMsgsNum() + "");

            // Draft rows take no messages or likes, so the message area and both like views are
            // disabled. The enabled state is reset on every bind because holders are reused.
            beDraft = data1.isBeDraft();
            viewHolder.msgsLlyt.setEnabled(!beDraft);//草稿是不能评论的
            viewHolder.likesImgV.setEnabled(!beDraft);
            viewHolder.likesNumTV.setEnabled(!beDraft);

            // Image loading and every click listener below are set up only while the Volley image
            // loader exists.
            if (mImageLoader != null) {
                viewHolder.sellerPVImgV.setTag(TAG);
                viewHolder.imageV.setTag(TAG);
                String sellerUrl = data1.getSellerImgUrl();
                final String url = data1.getImageUrl();
                // Holders are recycled, so any pending request for the previous item is cancelled
                // first; otherwise its late reply could land in this row.
                if (viewHolder.sellerImgRequest != null) {
                    viewHolder.sellerImgRequest.cancelRequest();
                }
                if (viewHolder.imageRequest != null) {
                    viewHolder.imageRequest.cancelRequest();
                }
                if (sellerUrl != null) {
                    viewHolder.sellerImgRequest = mImageLoader.get(sellerUrl
                            , ImageLoader.getImageListener(viewHolder.sellerPVImgV
                                    , R.drawable.act_pt_default_pic_03
                                    , R.drawable.act_pt_default_pic_01));
                } else {
                    viewHolder.sellerPVImgV.setImageResource(R.drawable.act_pt_default_pic_03);
                }

                if (StringUtils.isNotNull(url)) {
                    // Draft covers are loaded through setLocalImage with the simple loader at the
                    // square thumbnail size, not through Volley.
                    if (beDraft) {
                        //草稿箱特殊处理
                        WEAActivityHelper.getInstance().setLocalImage(url, viewHolder.imageV, mSimpleImgLoader, mImgSizeInPx, mImgSizeInPx);
                    } else {
                        final long actId = data1.getActivityId();
                        // Volley may call onResponse right away with no bitmap while the download
                        // runs, which shows the placeholder. A later call delivers the bitmap,
                        // which is centre-cropped to a square of mImgSizeInPx.
                        viewHolder.imageRequest = mImageLoader.get(url, new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                Log.d(TAG, "onResponse: ");
                                if (mImgSizeInPx <= 0) {
                                    mImgSizeInPx = 140;
                                }
                                if (response.getBitmap() != null) {
                                    viewHolder.imageV.setImageBitmap(ThumbnailUtils.extractThumbnail(response.getBitmap(),
                                            mImgSizeInPx, mImgSizeInPx));
                                } else {
                                    viewHolder.imageV.setImageResource(R.drawable.act_pt_default_pic_03);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: ");
                                // On a 404 for a URL containing "_thumbnail", the image is fetched
                                // once more from the full URL. For ".../p_thumbnail.jpg", the text
                                // before the last "_thumbnail" is ".../p", which then gets a JPG
                                // extension through stringByAppendingPathExtension. A 404 on a URL
                                // without the marker leaves the image as it was; any other failure
                                // shows the error drawable.
                                if (error != null) {
                                    NetworkResponse re = error.networkResponse;
                                    if (re != null && re.statusCode == 404) {
                                        //处理缩略图下载不到的情况
                                        if (url.contains("_thumbnail")) {
                                            Log.d(TAG, "onErrorResponse: thumbnail, url:" + url);
                                            WEAActivityHelper.getInstance().getCoverImgName(actId, false);
                                            String newUrl = url.substring(0, url.lastIndexOf("_thumbnail"));
                                            newUrl = StringUtils.stringByAppendingPathExtension(newUrl, "JPG");
                                            Log.d(TAG, "onErrorResponse: new url:" + newUrl);
                                            viewHolder.imageRequest = mImageLoader.get(newUrl, ImageLoader.getImageListener(viewHolder.imageV, R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
                                        }
                                    }else{
                                        viewHolder.imageV.setImageResource(R.drawable.act_pt_default_pic_01);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    viewHolder.imageV.setImageResource(R.drawable.act_pt_default_pic_03);
                }

                // Every listener stores its data index, taken from the bind position, when it is
                // created; MyOnClickListener then routes each click by view id.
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
     * A position of -1 means no row. The guard also skips the call when no click listener was
     * given.
     */
    public void onSharedView(View caller, int pos) {
        if (pos != -1 && mAdapterClickLister != null) {
            mAdapterClickLister.onSharedClick(pos);
        }
    }

    public void onNickNameView(View caller, int pos) {
        if (pos != -1 && mAdapterClickLister != null) {
            mAdapterClickLister.onNickNameClick(pos);
        }
    }

    public void onLikeMsgView(View caller, int index, int pos) {
        if (pos != -1 && mAdapterClickLister != null) {
            mAdapterClickLister.onLikeOrMsgsClick(index, pos);
        }
    }

    /**
     * A thumbnail URL is turned back into the full image name through getOriginalFileName with a
     * JPG extension. It is then sent as a one-element list that opens at index 0. A null or empty
     * URL sends nothing.
     */
    public void onBrowseImage(int pos) {
        if (pos != -1) {
            WEAActItemDataModel data = getItem(pos);
            if (data != null) {
                String imgUrl = data.getImageUrl();
                if (imgUrl != null && imgUrl.contains("_thumbnail")) {
                    imgUrl = StringUtils.getOriginalFileName(imgUrl, "JPG");
                }
                if (mAdapterClickLister != null && StringUtils.isNotNull(imgUrl)) {
                    List<String> urls = Arrays.asList(new String[]{imgUrl});
                    mAdapterClickLister.onBrowseImages(urls,0);
                }
            }
        }
    }

    public void onEntireRow(View caller, int pos) {
        Log.d(TAG, "onEntireRow: pos:" + pos);
        if (pos != -1 && mAdapterClickLister != null) {
            mAdapterClickLister.onRecyclerItemClick(pos);
        }
    }

    /**
     * The adapter position is converted to a data index once, in the constructor, so the index is
     * only correct while the header state stays as it was at bind time.
     */
    class MyOnClickListener implements View.OnClickListener {
        int position;

        public MyOnClickListener(int position) {
            this.position = getRealPosition(position);
        }

        @Override
        public void onClick(View view) {
            // Index 0 is the like icon, 1 the like count and 2 the message area. Views without a
            // case of their own, such as the title, the detail texts and the body layout, fall to
            // the default and open the whole row.
            switch (view.getId()) {
                case R.id.pub_seller_rlyt:
                    onNickNameView(view, position);
                    break;
                case R.id.pub_t3d_item_cover_image:
                    onBrowseImage(position);
                    break;
                case R.id.t3d_item_share_imgv:
                    onSharedView(view, position);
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
                default:
                    onEntireRow(view, position);
                    break;
            }
        }
    }

    /**
     * Call this after a load finishes; until then the scroll listener raises no further
     * onLoadMore.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first, on the raw position. Other positions are looked up by data
        // index: with a header, position 3 reads data index 2.
        if (mHeaderView != null && (position == 0)) {
            return 0;
        } else {
            // 若有header则需要减一, +1同理
            int pos = getRealPosition(position);
            WEAActItemDataModel item = super.getItem(pos);
            if (item == null) {
                return 3;
            } else {
                if (item.getActivityId() == 0) {
                    //底部提示项
                    return 4;
                }
                return 1;
            }
        }
    }

    /**
     * Uses the layout position, so the result follows the row as it is currently laid out; with a
     * header, layout position 0 gives -1.
     */
    private int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    private int getRealPosition(int position) {
        return mHeaderView == null ? position : position - 1;
    }

    /**
     * The inverse of getRealPosition: with a header, data index 2 becomes adapter position 3.
     */
    public int getAdapterPosition(int position) {
        return mHeaderView == null ? position : position + 1;
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the header when it is set.
        int count = super.getItemCount();
        return (mHeaderView == null) ? count : count + 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id changes whenever rows shift.
        return position;
    }

    /**
     * Looks up the card's views once, at creation. The two image containers hold the row's pending
     * Volley requests so that the next bind can cancel them.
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
        ImageLoader.ImageContainer sellerImgRequest;
        ImageLoader.ImageContainer imageRequest;

        protected ActViewHolder(View mView) {
            super(mView);
            sellerRlyt = (RelativeLayout)mView.findViewById(R.id.pub_seller_rlyt);
            sellerPVImgV = (NetworkImageView) mView.findViewById(R.id.pub_seller_pv);
            sellerNameTV = (TextView)mView.findViewById(R.id.pub_seller_name_tv);
            categoryTV = (TextView) mView.findViewById(R.id.t3d_item_category_tv);
            bodyRlyt = (RelativeLayout)mView.findViewById(R.id.pub_act_body_rlyt);
            imageV = (NetworkImageView) mView.findViewById(R.id.pub_t3d_item_cover_image);
            titleTV = (TextView) mView.findViewById(R.id.t3d_item_title);
            detail1TV = (TextView) mView.findViewById(R.id.t3d_item_detail1);
            detail2TV = (TextView) mView.findViewById(R.id.t3d_item_detail2);
            detail3TV = (TextView) mView.findViewById(R.id.t3d_item_detail3);
            draftTagTV = (TextView) mView.findViewById(R.id.t3d_item_draft_tag_tv);
            detail4TV = (TextView) mView.findViewById(R.id.t3d_item_detail4);

            looksNumTV = (TextView) mView.findViewById(R.id.t3d_item_look_num_tv);
            shareNumTV = (TextView) mView.findViewById(R.id.t3d_item_share_num_tv);
            likesNumTV = (TextView) mView.findViewById(R.id.t3d_item_like_num_tv);
            msgsNumTV = (TextView) mView.findViewById(R.id.t3d_item_msg_num_tv);

            sharesImgV = (ImageView)mView.findViewById(R.id.t3d_item_share_imgv);
            likesImgV = (ImageView)mView.findViewById(R.id.t3d_item_like_imgv);
            msgsLlyt = (LinearLayout)mView.findViewById(R.id.t3d_item_like_msg_llyt);
        }
    }

    public static class HeaderViewHolder extends BaseRecyclerViewHolder {
        public HeaderViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Holder for the bottom hint row, inflated for view type 4.
     */
    public static class VHBottomInfo extends BaseRecyclerViewHolder {
        TextView descTv;

        public VHBottomInfo(View itemView) {
            super(itemView);
            descTv = (TextView) itemView.findViewById(R.id.bottom_item_title_tv);
        }
    }

    /**
     * Holder for the progress row, inflated for view type 3; onBindViewHolder sets its bar to
     * indeterminate.
     */
    public static class ProgressViewHolder extends BaseRecyclerViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    public WEASimpleImageLoader getSimpleImgLoader() {
        return mSimpleImgLoader;
    }

    /**
     * Finds the first model with the given activity id, skipping null entries. Its index is
     * shifted by one when a header is set, and only that row is redrawn. When nothing matches, no
     * notification is sent.
     */
    public void refreshActItem(long actId) {
        boolean bFound = false;
        int index = -1;
        List<WEAActItemDataModel> models = getDataList();
        for (int i = 0; i < models.size(); i ++) {
            WEAActItemDataModel model = models.get(i);
            if (model != null && model.getActivityId() == actId) {
                bFound = true;
                index = i;
                break;
            }
        }

        if (bFound) {
            if (mHeaderView != null) {
                index ++;
            }
            notifyItemChanged(index);
        }
    }

}
