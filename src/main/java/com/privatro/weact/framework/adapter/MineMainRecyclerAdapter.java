/*
 * Shows a list of activity items in a RecyclerView, with swipeable rows that reveal a delete menu
 * and a progress footer row for a null entry. At construction it fetches the shared Volley queue
 * and image loaders and attaches a scroll listener. That listener asks the OnLoadMoreListener for
 * more data near the end of the list and then stays silent until the host calls setLoaded. Binding
 * fills the text fields and loads the cover either from local storage for drafts or through
 * Volley, falling back from a missing thumbnail to the full image. Row clicks and confirmed
 * deletes are forwarded by position to OnRecyclerAdapterClickListener, and after a removal the
 * host calls refreshItemForRemoving.
 */
package com.privatro.weact.framework.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.media.ThumbnailUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.volley.WEASimpleImageLoader;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.othershelper.RecyclerViewDragHolder;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Item data comes from the list handed to BaseRecyclerAdapter; view type 1 is an activity row and
 * view type 3 is the loading footer.
 */
public class MineMainRecyclerAdapter extends
        BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder,WEAActItemDataModel> {

    private static final String TAG = MineMainRecyclerAdapter.class.getSimpleName();

    /**
     * Callbacks receive the adapter position the row had when it was bound, never
     * RecyclerView.NO_POSITION.
     */
    public interface OnRecyclerAdapterClickListener {
        void onRecyclerItemClick(int position);
        void onNickNameClick(int position);
        void onRemoveItemClick(int position);
    }

    private OnRecyclerAdapterClickListener mAdapterClickLister = null;

    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;


    /**
     * Overwritten on every bind from the item being bound, so it only reflects the most recent
     * onBindViewHolder call.
     */
    private boolean beDraft = false;
    private int pixelNum = 1;
    /**
     * mImgSizeInPx is the side of the square thumbnail cut from each downloaded bitmap; mRowHeight
     * is filled from the measured height of row 0.
     */
    private int mRowHeight, mImgSizeInPx = 200;
    private Context mContext = null;
    WEASimpleImageLoader mSimpleImgLoader;

    private int lastVisibleItem, totalItemCount;
    /**
     * Set true when load-more fires and cleared only by setLoaded, so at most one load-more
     * request is outstanding.
     */
    private boolean loading;
    /**
     * Example: with 20 items and the last visible position at 18, 20 <= 18 + 2 holds and load-more
     * fires.
     */
    private int visibleThreshold = 2;
    /**
     * The adapter reaches the RecyclerView only through this weak reference, and only during
     * construction.
     */
    private WeakReference<RecyclerView> mRclvWeakRef;

    private OnLoadMoreListener onLoadMoreListener;


    /**
     * The RecyclerView in rclvWeakRef must already have its layout manager set, otherwise no
     * load-more listener is attached.
     */
    public MineMainRecyclerAdapter(Context context, List<WEAActItemDataModel> dataList,
                                   WeakReference<RecyclerView> rclvWeakRef,
                                   OnRecyclerAdapterClickListener adapterClickListener) {
        super(dataList);
        mContext = context;
        mAdapterClickLister = adapterClickListener;
        mRclvWeakRef = rclvWeakRef;

        initNetworkQueue();
        configureRecyclerViewScrollListener();
    }

    private void configureRecyclerViewScrollListener(){
        RecyclerView rclv = mRclvWeakRef.get();

        // A cleared reference or a layout manager that is not a LinearLayoutManager (or a
        // subclass) leaves paging without a listener; only the null case is logged.
        if (null == rclv){
            Log.e(TAG, "MineMainRecyclerAdapter: recycler view should not be null");
        } else if (rclv.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rclv.getLayoutManager();

            rclv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();

                    // Only downward scrolls are checked, so scrolling back up never triggers
                    // loading.
                    if (dy > 0) {
                        if (totalItemCount > 0) {

                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // The flag is raised even when no listener is registered, which
                                // stops repeated checks until setLoaded is called.
                                loading = true;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Can be called again safely: if either Volley object is missing, both are fetched again from
     * WEAVolleyHelper, and the simple loader is fetched only when null.
     */
    public void initNetworkQueue() {
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
        if (mSimpleImgLoader == null){
            mSimpleImgLoader = WEASimpleImageLoader.getInstance();
        }
    }

    /**
     * Any view type other than 1 or 3 returns a null holder.
     */
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        BaseRecyclerViewHolder holder = null;

        View v;
        if (pixelNum <= 0){
            pixelNum = FrameworkUtil.dip2px(parent.getContext(),1);
            Log.d(TAG, "onCreateViewHolder: viewType:" + viewType + " pixelNum:" + pixelNum);
        }

        switch (viewType) {
            case 1: {
                final View mybg = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_bg_menu, parent, false);
                // The swipe background only wraps its content in width but fills the row height,
                // so the menu sits beside the content.
                mybg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.t3d_image_title_detail_item, parent, false);
                v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

                // The drag holder pairs the menu background with the content view, and the 2 is
                // passed through as tracking edges; onBindViewHolder unwraps it with
                // RecyclerViewDragHolder.getHolder.
                holder = (new ActViewHolder(mContext,mybg,v,2)).getDragViewHolder();
                break;
            }
            case 3: {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wea_progress_item, parent, false);
                holder = new ProgressViewHolder(v);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerViewHolder holder, final int position, final WEAActItemDataModel data) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);

        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else {

            // Any holder that is not a progress footer is treated as a drag holder wrapping an
            // ActViewHolder.
            final ActViewHolder viewHolder = (ActViewHolder) RecyclerViewDragHolder.getHolder(holder);
            SpannableStringBuilder attributedStr = WEAActivityHelper.getInstance().genCategoryAndStatusLblAttributes(data.getTypeOnAct(),data.getTypeStr(),data.getStatusStr());

            viewHolder.titleTV.setText(data.getTitle());
            viewHolder.categoryTV.setText(attributedStr);
            viewHolder.detail1TV.setText(data.getTime());
            viewHolder.detail2TV.setText(data.getAddress());
            viewHolder.detail3TV.setText(data.getCreatorInfo());

            beDraft = data.isBeDraft();

            final String url = data.getImageUrl();

            // Without a Volley image loader the row keeps its text but gets no image and no click
            // or menu listeners.
            if (mImageLoader != null) {
                viewHolder.imageV.setTag(TAG);
                // A recycled holder may still have a download pending for its previous item;
                // cancelling it stops that image from landing on the new row.
                if (viewHolder.imageRequest != null) {
                    viewHolder.imageRequest.cancelRequest();
                }

                // Drafts have a local image path rather than a server URL, so they go through the
                // simple loader at the thumbnail size.
                if (beDraft == true){
                    WEAActivityHelper.getInstance()
                            .setLocalImage(url,viewHolder.imageV,mSimpleImgLoader,mImgSizeInPx,mImgSizeInPx);
                } else {
                    if (mImgSizeInPx <= 0) mImgSizeInPx = 144;
                    final long actId = data.getActivityId();
                    // The request is stored on the holder so the next bind of this holder can
                    // cancel it.
                    viewHolder.imageRequest = mImageLoader.get(url, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley's ImageLoader can call this first with a null bitmap before
                            // the download finishes, so the badge is refreshed and the default
                            // image shown on that call too.
                            Log.d(TAG, "onResponse: title:" + data.getTitle() + " badgeType:" + data.getBadgeType().getValue());
                            WEAActivityHelper.getInstance().updateImBadge(mContext, viewHolder.badgeTV,data.getBadgeType());

                            if (response.getBitmap() != null) {
                                // extractThumbnail center-crops to a square, for example a 400x300
                                // bitmap becomes 200x200 at the default size.
                                viewHolder.imageV.setImageBitmap(ThumbnailUtils.extractThumbnail(response.getBitmap(), mImgSizeInPx,mImgSizeInPx));
                            } else
                                viewHolder.imageV.setImageResource(R.drawable.act_pt_default_flower_02);
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: ");
                            if (error != null) {
                                NetworkResponse response = error.networkResponse;

                                // a missing thumbnail falls back to the full-size cover image
                                if (response != null && response.statusCode == 404) {
                                    // Only URLs containing "_thumbnail" are retried; a 404 on any
                                    // other URL leaves the image as it was.
                                    if (url.contains("_thumbnail")) {
                                        Log.d(TAG, "onErrorResponse: thumbnail, url:" + url);

                                        WEAActivityHelper.getInstance().getCoverImgName(actId, false);
                                        // Example: a URL ending "cover_thumbnail.jpg" is cut to
                                        // end at "cover", then StringUtils adds the JPG extension
                                        // for the retry.
                                        String newUrl = url.substring(0, url.lastIndexOf("_thumbnail"));
                                        newUrl = StringUtils.stringByAppendingPathExtension(newUrl, "JPG");
                                        Log.d(TAG, "onErrorResponse: new url:" + newUrl);
                                        // The retry uses Volley's stock listener, with separate
                                        // drawables for the loading state and the error state.
                                        viewHolder.imageRequest = mImageLoader.get(newUrl, ImageLoader.getImageListener(viewHolder.imageV, R.drawable.act_pt_default_flower_02, R.drawable.act_pt_default_flower_01));
                                    }

                                } else
                                    viewHolder.imageV.setImageResource(R.drawable.act_pt_default_flower_01);
                            }
                        }
                    });
                }

                // The first row is measured with unspecified constraints to record a natural row
                // height in mRowHeight.
                if (position == 0){
                    final View chView = holder.itemView;
                    chView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    mRowHeight = chView.getMeasuredHeight();
                    Log.d(TAG, "onBindViewHolder: rowH:" + mRowHeight);
                }

                // Each clickable part gets its own listener holding this bind's position; detail3
                // goes to the nickname callback and the rest to the whole-row callback.
                viewHolder.imageV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.titleTV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.detail1TV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.detail2TV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.detail3TV.setOnClickListener(new MyOnClickListener(position));
                // The swipe menu closes first, and the item is removed only if the user confirms
                // with OK in the dialog.
                viewHolder.deleteTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "onClick: delete button is clicked");
                        viewHolder.close();
                        FrameworkUtil.showMessageOKCancel(mContext, "确定要删除吗?", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onRemoveItem(position);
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
     * Both guards must pass; with no listener registered the click is ignored.
     */
    public void onNickNameView(View caller, int pos) {
        if (pos != RecyclerView.NO_POSITION && mAdapterClickLister != null) {
            mAdapterClickLister.onNickNameClick(pos);
        }
    }

    public void onEntireRow(View caller, int pos) {
        if (pos != RecyclerView.NO_POSITION && mAdapterClickLister != null) {
            mAdapterClickLister.onRecyclerItemClick(pos);
        }
    }

    public void onRemoveItem(int pos){
        if (pos != RecyclerView.NO_POSITION && mAdapterClickLister != null) {
           mAdapterClickLister.onRemoveItemClick(pos);
        }
    }

    /**
     * Removes the item from the list and notifies the removal. The range change then makes the
     * later rows bind again, so their click listeners pick up their new, shifted positions.
     */
    public void refreshItemForRemoving(int position){
        getDataList().remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position,getItemCount());
    }

    /**
     * Holds the content views of one activity row plus the image request in flight for it, so the
     * next bind can cancel that request.
     */
    public static class ActViewHolder extends RecyclerViewDragHolder {

        NetworkImageView imageV;
        TextView badgeTV;
        TextView titleTV;
        TextView categoryTV;
        TextView detail1TV;
        TextView detail2TV;
        TextView detail3TV;
        TextView draftTagTV;
        TextView deleteTV, closeTV;
        ImageLoader.ImageContainer imageRequest;


        public ActViewHolder(Context context, View bgView, View convertView, int mTrackingEdges) {
            super(context, bgView, convertView, mTrackingEdges);
        }

        /**
         * The close button is hidden, so the revealed menu offers only delete; closing happens
         * through the swipe holder's close().
         */
        @Override
        public void initContentView(View convertView) {
            imageV = (NetworkImageView) convertView.findViewById(R.id.t3d_item_image);
            badgeTV = (TextView) convertView.findViewById(R.id.t3d_item_image_badge);
            titleTV = (TextView) convertView.findViewById(R.id.t3d_item_title);
            categoryTV = (TextView) convertView.findViewById(R.id.t3d_item_category_tv);
            detail1TV = (TextView) convertView.findViewById(R.id.t3d_item_detail1);
            detail2TV = (TextView) convertView.findViewById(R.id.t3d_item_detail2);
            detail3TV = (TextView) convertView.findViewById(R.id.t3d_item_detail3);
            draftTagTV = (TextView)convertView.findViewById(R.id.t3d_item_draft_tag_tv);
            deleteTV = (TextView) convertView.findViewById(R.id.delete_item);
            closeTV = (TextView) convertView.findViewById(R.id.closeMenu);
            closeTV.setVisibility(View.GONE);
        }
    }

    /**
     * Footer row shown for a null data item; binding only switches its bar to indeterminate.
     */
    public static class ProgressViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Must be called once the load-more data has been added; until then, further scrolling does
     * not request more.
     */
    public  void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // a null item is the loading footer
        return getItem(position) == null ? 3 : 1;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        return count;
    }

    /**
     * IDs equal positions, so an item's ID changes whenever earlier items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the view's ID to route the click: the detail3 text goes to the nickname handler, and
     * every other view to the whole-row handler.
     */
    class MyOnClickListener implements View.OnClickListener {
        int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.t3d_item_detail3:
                    onNickNameView(view,position);
                    break;
                default:
                    onEntireRow(view, position);
                    break;
            }
        }
    }

    /**
     * Exposes the shared loader used for draft images.
     */
    public WEASimpleImageLoader getSimpleImgLoader() {
        return mSimpleImgLoader;
    }
}
