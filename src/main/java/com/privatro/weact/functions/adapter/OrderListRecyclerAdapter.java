/*
 * Shows a list of activity orders in a RecyclerView, asks for more rows when the user scrolls near
 * the end, and fetches each order's cover image and seller image with Volley. getItemViewType
 * picks a row kind from each item: a null item gives a progress spinner, a positive creator gives
 * an order card, and a zero creator gives a bottom hint. onCreateViewHolder inflates the layout
 * for that kind, and onBindViewHolder fills order cards and wires their click areas to the shared
 * click listener. The scroll listener and setLoaded share the loading flag, so only one load-more
 * request is open at a time.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.common.base.recycler.BaseRecyclerAdapter;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.functions.bo.ActOrderInfoModel;
import com.privatro.weact.othershelper.CircleNetworkImageView;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class OrderListRecyclerAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, ActOrderInfoModel> {

    private static final String TAG = OrderListRecyclerAdapter.class.getSimpleName();

    /**
     * A weak reference does not keep the RecyclerView reachable. It is read only once, when the
     * scroll listener is attached, and the reference object itself must not be null.
     */
    private WeakReference<RecyclerView> mRclvWeakRef;

    /**
     * Gets the seller, whole-row and ticket callbacks. It may be null, and each handler checks for
     * that before calling it.
     */
    private OnRecyclerAdapterClickListenerInf mAdapterClickLister = null;

    // use volley to load images through internet
    private RequestQueue mVolleyQueue;
    /**
     * Stays null if the constructor got a null context, and then onBindViewHolder leaves order
     * cards unfilled.
     */
    private ImageLoader mImageLoader;

    // need some pixels calculation
    boolean bCountPixelNum = false;
    private int pixelNum = 1;

    private Context mContext = null;
    private int mImgSizeInPx = 200;
    private boolean bAlipay = true;

    // load more state
    private int visibleThreshold = 2;
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Set true when a load-more is fired and cleared only by setLoaded(). Until then, further
     * scrolling fires nothing.
     */
    private boolean loading = false;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * With a null context only the data list is stored: no queue, no listener and no scroll hook
     * are set up.
     */
    public OrderListRecyclerAdapter(Context context, List<ActOrderInfoModel> mDataList,
                                    WeakReference<RecyclerView> rclvWeakRef,
                                    OnRecyclerAdapterClickListenerInf browseImagesLister) {
        setDataList(mDataList);
        mContext = context;
        if (mContext == null) {
            Log.e(TAG, "OrderListRecyclerAdapter: invalid context,should be OrderListActivity");
        }
        else {
            mRclvWeakRef = rclvWeakRef;

            mAdapterClickLister = browseImagesLister;

            // Both calls need a valid context branch. The scroll hook reads the RecyclerView's
            // layout manager as it is now, so that manager must be set before this adapter is
            // built.
            initNetworkQueue();
            configureRecyclerViewScrollListener();
        }
    }

    /**
     * Takes the shared queue and loader from the WEAVolleyHelper singleton, and only when one of
     * them is still null, so calling it again does nothing.
     */
    public void initNetworkQueue() {
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    // Triggers load more when scrolling down near the end of the list
    private void configureRecyclerViewScrollListener() {
        Log.d(TAG, "configureRecyclerViewScrollListener: ");
        // If the RecyclerView has already been collected, no listener is added and load-more never
        // fires.
        RecyclerView rclv = mRclvWeakRef.get();
        if (rclv == null) {
            Log.e(TAG, "FootprintMainRecyclerAdapter: recycler view should not be null");
        }
        else {
            // Only a LinearLayoutManager (GridLayoutManager is one) can report the last visible
            // position, so other managers get no load-more.
            if (rclv.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rclv.getLayoutManager();
                rclv.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Only downward scrolls are checked. Upward scrolls and layout passes with
                        // dy == 0 never trigger a load.
                        if (dy > 0) //check for scroll down
                        {
                            totalItemCount = linearLayoutManager.getItemCount();
                            if (totalItemCount > 0) {
                                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                                // Fires when the last visible position is within visibleThreshold
                                // of the end, for example 10 items, last visible 8: 10 <= 8 + 2
                                // triggers, while last visible 7 (10 <= 9) does not.
                                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                    // End has been reached
                                    if (onLoadMoreListener != null) {
                                        onLoadMoreListener.onLoadMore();
                                    }
                                    // Set even when no listener is registered, so setLoaded() must
                                    // still be called to re-arm.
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
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);

        BaseRecyclerViewHolder holder = null;

        // Type codes match getItemViewType: 1 order card, 2 bottom hint, 3 progress spinner. A
        // code outside these leaves holder null.
        switch (viewType) {
            case 1:
            {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.act_order_list_item_card, parent, false);

                holder = new VHActOrderInfo(v);
            }
            break;
            case 3:
            {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.wea_progress_item, parent, false);

                // Reuses the progress holder class nested in EnrollListRecyclerAdapter, and its
                // progressBar field, for the spinner row.
                holder = new EnrollListRecyclerAdapter.ProgressViewHolder(v);
            }
            break;
            case 2:
            {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bottom_hint_item, parent, false);

                holder = new VHBottomInfo(v);
            }
            break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder,
                                 int position, ActOrderInfoModel item) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);

        // Spinner rows ignore item, which is null for them.
        if (holder instanceof EnrollListRecyclerAdapter.ProgressViewHolder) {
            ((EnrollListRecyclerAdapter.ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }
        else if (holder instanceof VHActOrderInfo) {
            VHActOrderInfo vholder = (VHActOrderInfo) holder;

            String coverUrl = item.getImgUrl();
            String sellerUrl = item.getSellerImgUrl();

            // Card fields are filled only when the Volley loader exists, that is, when the
            // constructor had a context.
            if (mImageLoader != null) {
                vholder.sellerPvImgV.setTag(TAG);
                vholder.creatorTV.setText(item.getCreatorName());
                // The (byte) cast keeps only the low 8 bits of the status int before it is turned
                // into display text.
                vholder.statusTV.setText(ActOrderBean.outputStatusInfo((byte)item.getStatus()));

                vholder.coverImgView.setTag(TAG);

                vholder.titleTV.setText(item.getTitle());
                vholder.timeTV.setText(item.getStartTime());
                vholder.addressTV.setText(item.getAddress());
                vholder.priceTV.setText(StringUtils.centToYuanStr(item.getPrice()));

                // The string resource is used as a format pattern with the ticket count as its
                // argument.
                vholder.ticketCountTV.setText(String.format(mContext.getString(R.string.mine_order_ticket_info),
                        item.getCount()));
                vholder.totalFeeTV.setText(mContext.getString(R.string.pay_cny_tag)
                        +StringUtils.centToYuanStr(item.getTotalFee()));

                // configure listeners
                vholder.sellerPvImgV.setOnClickListener(new MyOnClickListener(position, "seller"));
                // New listeners capture the bind-time position. If rows shift without a rebind, a
                // click reports the old position.
                vholder.sellerInfoRlyt.setOnClickListener(new MyOnClickListener(position, "seller"));
                vholder.actInfoRlyt.setOnClickListener(new MyOnClickListener(position, "actInfo"));

                // hide it by now
                vholder.ticketRlyt.setVisibility(View.GONE);

                if (mImgSizeInPx <= 0) {
                    mImgSizeInPx = 144;
                }

                // fetch image dynamically
                // config the URL and default & error img id
                // A null URL sends no request and shows the default image.
                vholder.coverContainer = loadImage(vholder.coverContainer, vholder.coverImgView, coverUrl);
                vholder.sellerContainer = loadImage(vholder.sellerContainer, vholder.sellerPvImgV, sellerUrl);
            }
        }
    }

    /**
     * Binds one image view to a URL through the shared ImageLoader and returns the new request
     * container, which the caller stores on the holder for the next rebind.
     */
    private ImageLoader.ImageContainer loadImage(ImageLoader.ImageContainer previous, ImageView view, String url) {
        if (previous != null) {
            // A recycled holder may still have a request for its previous row. Cancelling it stops
            // that late response from drawing the old image into the reused view.
            previous.cancelRequest();
        }
        if (url == null) {
            view.setImageResource(R.drawable.act_pt_default_pic_03);
            return null;
        }
        // While the request runs, the view shows act_pt_default_pic_03; if it fails, it shows
        // act_pt_default_pic_01.
        return mImageLoader.get(url, ImageLoader.getImageListener(view,
                R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
    }

    /**
     * Holds the views of one order card. The two containers keep the last image requests so a
     * rebind can cancel them.
     */
    class VHActOrderInfo extends BaseRecyclerViewHolder {

        ImageLoader.ImageContainer coverContainer;
        ImageLoader.ImageContainer sellerContainer;

        RelativeLayout sellerInfoRlyt;
        CircleNetworkImageView sellerPvImgV;
        TextView creatorTV;
        TextView statusTV;

        RelativeLayout actInfoRlyt;
        NetworkImageView coverImgView;
        TextView titleTV;
        TextView timeTV;
        TextView addressTV;
        TextView priceTV;

        TextView ticketCountTV;
        TextView totalFeeTV;
        RelativeLayout ticketRlyt;
        TextView ticketTV;

        public VHActOrderInfo(View itemView) {
            super(itemView);
            this.sellerInfoRlyt = (RelativeLayout) itemView.findViewById(R.id.mine_order_seller_rlyt);
            this.sellerPvImgV = (CircleNetworkImageView) itemView.findViewById(R.id.mine_order_seller_pv);
            this.creatorTV = (TextView) itemView.findViewById(R.id.mine_order_seller_name_tv);
            this.statusTV = (TextView) itemView.findViewById(R.id.mine_order_ticket_status_tv);

            this.actInfoRlyt = (RelativeLayout) itemView.findViewById(R.id.mine_order_t3d_rlyt);
            this.coverImgView = (NetworkImageView) itemView.findViewById(R.id.mine_order_t3d_item_image);
            this.titleTV = (TextView) itemView.findViewById(R.id.mine_order_t3d_item_title);
            this.timeTV = (TextView) itemView.findViewById(R.id.mine_order_t3d_item_detail1);
            this.addressTV = (TextView) itemView.findViewById(R.id.mine_order_t3d_item_detail2);
            this.priceTV = (TextView) itemView.findViewById(R.id.mine_order_t3d_item_detail3);
            this.ticketCountTV  = (TextView) itemView.findViewById(R.id.mine_order_info_item_ticket_num_tv);
            this.totalFeeTV  = (TextView) itemView.findViewById(R.id.mine_order_info_item_fee_val_tv);
            this.ticketRlyt = (RelativeLayout) itemView.findViewById(R.id.mine_order_info_item_ticket_rlyt);
            this.ticketTV = (TextView) itemView.findViewById(R.id.mine_order_info_item_ticket_tv);
        }
    }

    /**
     * Routes a click by the clicked view's id to the adapter's handler, passing the row position
     * stored at bind time.
     */
    class MyOnClickListener implements View.OnClickListener {
        int position;
        String tag;

        public MyOnClickListener(int position, String tag) {
            this.position = position;
            this.tag = tag;
        }
        @Override
        public void onClick(View view) {
            // Ids not listed below fall through to the whole-row handler.
            switch(view.getId()) {
                // The seller area, avatar and name all go to the seller handler. Of these, only
                // the area and avatar get listeners in onBindViewHolder.
                case R.id.mine_order_seller_rlyt:
                case R.id.mine_order_seller_pv:
                case R.id.mine_order_seller_name_tv:
                {
                    onNickNameView(view, position);
                }
                break;

                case R.id.mine_order_t3d_rlyt:
                {
                    onEntireRow(view, position);
                }
                break;
                case R.id.mine_order_info_item_ticket_tv:
                {
                    onShowTicketRow(view, position);
                }
                break;
                default:
                {
                    onEntireRow(view, position);
                }
                break;
            }
        }
    }

    class VHBottomInfo extends BaseRecyclerViewHolder {
        TextView descTv;

        public VHBottomInfo(View itemView) {
            super(itemView);
            this.descTv = (TextView) itemView.findViewById(R.id.bottom_item_title_tv);
        }
    }

    /**
     * Call once the requested page has been added, so the scroll listener can fire load-more
     * again.
     */
    public void setLoaded() {
        loading = false;
    }

    // implementing load more
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * NO_POSITION (-1) and a missing click listener are both ignored.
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

    public void onShowTicketRow(View caller, int pos) {
        if (pos != RecyclerView.NO_POSITION && mAdapterClickLister != null) {
            mAdapterClickLister.onSharedClick(pos);
        }
    }

    /**
     * A null item means the loading-spinner row. Otherwise the creator value decides: above 0
     * gives an order card, exactly 0 gives a bottom hint row.
     */
    @Override
    public int getItemViewType(int position) {
        ActOrderInfoModel item = super.getItem(position);
        int type = -1;
        if (item == null) {
            type = 3;
        }
        else if (item.getCreator() > 0) {
            type = 1;
        }
        else if (item.getCreator() == 0) {
            type = 2;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        return count;
    }

    /**
     * Ids equal positions, so an item's id changes when rows are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
