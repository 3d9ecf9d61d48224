/*
 * Shows a list of enrollment orders in a RecyclerView. Each item is drawn as an order row, a
 * bottom hint row or a loading row, chosen by getItemViewType. The constructor stores the data
 * list, reads the current user id and takes the shared Volley queue and image loader. It then
 * hooks a scroll listener onto the RecyclerView held by the weak reference. That listener asks the
 * load-more callback for data once the list end is near and sets a loading flag that only
 * setLoaded clears, so the owner must call setLoaded after adding data.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.common.base.recycler.BaseRecyclerAdapter;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.functions.bo.ActOrderInfoModel;
import com.privatro.weact.othershelper.CircleNetworkImageView;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Item types are plain numbers: 1 for an order row, 2 for the bottom hint and 3 for the progress
 * row, so onCreateViewHolder and getItemViewType must agree on them.
 */
public class PubEnrollListRecyclerAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, ActOrderInfoModel> {

    private static final String TAG = PubEnrollListRecyclerAdapter.class.getSimpleName();

    private OnRecyclerAdapterClickListener mAdapterClickLister = null;

    private Context mContext = null;
    private int mImgSizeInPx = 200;
    private boolean bAlipay = true;

    private WeakReference<RecyclerView> mRclvWeakRef;
    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;

    /**
     * Compared with the order's creator and buyer ids to decide whether the full buyer name and
     * phone are shown; it stays 0 if the constructor returned early.
     */
    private long mCurrUserId = 0;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Rows left below the last visible one at which loading starts: with 20 items, reaching
     * position 18 gives 20 <= 18 + 2 and triggers a load, while position 17 gives 19 and does not.
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;
    /**
     * Keeps onLoadMore from firing again and again during one scroll; it is set in the scroll
     * listener and cleared only by setLoaded.
     */
    private boolean loading = false;

    public PubEnrollListRecyclerAdapter(Context context,List<ActOrderInfoModel> actList,WeakReference<RecyclerView> rclv,OnRecyclerAdapterClickListener listener) {
        super();
        setDataList(actList);
        mContext = context;
        // With a null context the constructor stops here, so the click listener, user id, network
        // objects and scroll listener are all left unset, though the data list is already stored.
        if(mContext == null){
            Log.e(TAG, "OrderListRecyclerAdapter: invalid context,should be OrderListActivity");
            return;
        }
        mRclvWeakRef = rclv;
        mAdapterClickLister = listener;

        mCurrUserId = WEAContext.getInstance().getCurrentUserId();

        initNetworkQueue();

        // Needs mRclvWeakRef, set above, and a layout manager already attached to the
        // RecyclerView, or no listener is added.
        configureRecyclerViewScrollListener();
    }

    public void initNetworkQueue(){
        // Fetches both objects again if either one is missing, so repeated calls only reuse what
        // is already held.
        if(mVolleyQueue==null || mImageLoader==null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    private void configureRecyclerViewScrollListener(){

        Log.d(TAG, "configureRecyclerViewScrollListener: ");
        RecyclerView rclv = mRclvWeakRef.get();
        if (rclv==null){
            Log.e(TAG, "FootprintMainRecyclerAdapter: recycler view should not be null");
            return;
        }

        // Only a LinearLayoutManager or a subclass of it, such as GridLayoutManager, gets
        // load-more behaviour; other layout managers get no listener.
        if(rclv.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rclv.getLayoutManager();
            rclv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Upward scrolls and passes with dy of zero never trigger loading.
                    if (dy > 0) { //scroll down

                        totalItemCount = linearLayoutManager.getItemCount();
                        // An empty list never asks for more, so the owner has to load the first
                        // page itself.
                        if (totalItemCount > 0) {

                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // Threshold - the max threshold(number) of visible entries under which we should trigger more loading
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

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        Log.d(TAG, "onCreateViewHolder: viewType:"+type);

        BaseRecyclerViewHolder viewHolder = null;

        // Type 3 reuses the progress holder from EnrollListRecyclerAdapter, which onBindViewHolder
        // checks for by that same class.
        if (type == 3) { // progress bar
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wea_progress_item, parent, false);
            viewHolder = new EnrollListRecyclerAdapter.ProgressViewHolder(v);
        }else if(type == 2){ // bottom info
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_hint_item, parent, false);
            viewHolder = new VHBottomInfo(itemView);
        }else if(type == 1){ // enroll order row
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pub_act_enroll_list_item, parent, false);
            viewHolder = new VHActOrderInfo(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder viewholder, int pos, ActOrderInfoModel afe_item) {

        Log.d(TAG, "onBindViewHolder: pos:"+pos);

        // Progress rows may have a null item, so the item is only read in the order-row branch.
        if(viewholder instanceof EnrollListRecyclerAdapter.ProgressViewHolder){
            ((EnrollListRecyclerAdapter.ProgressViewHolder)viewholder).progressBar.setIndeterminate(true);
        }else if(viewholder instanceof VHActOrderInfo){

            VHActOrderInfo vholder = (VHActOrderInfo)viewholder;

            String sellerUrl = afe_item.getSellerImgUrl();

            // No part of the row is filled while the image loader is missing, which is the case
            // after the constructor returned early.
            if (mImageLoader != null) {

                if (afe_item.getUpdatedTime() != null)
                    vholder.timeTV.setText(DateUtil.outputDateStingWithRecentThreeDays(afe_item.getUpdatedTime(), true));
                else {
                    vholder.timeTV.setText("");
                }

                // The status is narrowed to a byte before the lookup, so only its low eight bits
                // count.
                vholder.statusTV.setText(ActOrderBean.outputStatusInfo((byte)afe_item.getStatus()));

                vholder.buyerPvImgV.setTag(TAG);

                String operatorNameShow = afe_item.getBuyerAppName();
                String buyerPhone = afe_item.getBuyerPhone();
                long buyerAppId = afe_item.getBuyerAppId();
                long sellerAppId = afe_item.getCreator();

                String buyerNameShow = null;
                byte subStatusNo = afe_item.getSubOrderNo();
                // The order's creator or its buyer sees the real buyer name with the full phone;
                // any other user sees a numbered placeholder built from the sub-order number and a
                // masked phone.
                if ( sellerAppId == mCurrUserId || buyerAppId == mCurrUserId) {
                    buyerNameShow = afe_item.getBuyerName();
                    if (StringUtils.isNotNull(buyerPhone)) {
                        buyerNameShow += "(" + buyerPhone + ")";
                    }
                } else {
                    // other users only see a masked phone number
                    buyerNameShow = String.format("报名者_%d", subStatusNo);
                    if (StringUtils.isNotNull(buyerPhone)) {
                        int len = buyerPhone.length();
                        // Seven or more characters keep the first and last three, so 13812345678
                        // becomes 138***678.
                        if(len >= 7) {
                            String bPhone1 = buyerPhone.substring(0,3);
                            String bPhone2 = buyerPhone.substring(len-3);
                            buyerPhone = String.format("%s***%s", bPhone1,bPhone2);
                        } else {
                            // Four to six characters keep only the first three, so 12345 becomes
                            // 123***; three or fewer are shown as they are.
                            if(len > 3){
                                String bPhone1 = buyerPhone.substring(0,3);
                                buyerPhone = String.format("%s***", bPhone1);
                            }
                        }
                        buyerNameShow = String.format("%s(%s)", buyerNameShow, buyerPhone);
                    }
                }

                vholder.buyerAppNameTV.setText(operatorNameShow);
                vholder.buyerNameTV.setText(buyerNameShow);

                if(afe_item.isFree()){
                    vholder.feeTV.setText("免费");
                } else {
                    // The total fee is held in cents and shown in yuan after the currency tag.
                    vholder.feeTV.setText(mContext.getString(R.string.pay_cny_tag)+ StringUtils.centToYuanStr(afe_item.getTotalFee()));
                }

                // The position is fixed at bind time; each bind sets a new listener, so a holder
                // that is bound again gets the current position.
                vholder.itemView.setOnClickListener(new MyOnClickListener(pos, "row"));

                if (mImgSizeInPx <= 0)
                    mImgSizeInPx = 144;

                // Fill image view once we got that image
                if(vholder.buyerPvImgRequest != null) {
                    // Cancels the request left over from the holder's previous item, so a late
                    // image cannot land on a recycled row.
                    vholder.buyerPvImgRequest.cancelRequest();
                }
                if(sellerUrl!=null) {
                    // The first drawable shows while the image loads and the second if the load
                    // fails.
                    vholder.buyerPvImgRequest = mImageLoader.get(sellerUrl, ImageLoader.getImageListener(vholder.buyerPvImgV,
                            R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
                } else {
                    vholder.buyerPvImgV.setImageResource(R.drawable.act_pt_default_pic_03);
                }
            }
        }
    }

    /**
     * Must be called once new data has arrived, or no further load-more will fire.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Callback of onClick on the whole row.
     */
    public void onEntireRow(View caller, int rowId) {

        // Clicks without a valid position, or made while no click listener is set, are ignored.
        if(rowId==AdapterView.INVALID_POSITION || mAdapterClickLister == null)
            return;

        mAdapterClickLister.onRecyclerItemClick(rowId);
    }

    public interface OnRecyclerAdapterClickListener {
        void onRecyclerItemClick(int position);
    }

    /**
     * onClick listener for rows.
     */
    class MyOnClickListener implements View.OnClickListener {
        /**
         * Adapter position captured when the row was bound.
         */
        int position;
        String tag;

        public MyOnClickListener(int position, String tag) {
            this.position = position;
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {

            v.getId();

            onEntireRow(v, position);
        }
    }

    /**
     * Holds the views of one order row and the pending avatar request, so a recycled holder can
     * cancel it.
     */
    class VHActOrderInfo extends BaseRecyclerViewHolder {

        TextView timeTV;
        TextView statusTV;
        CircleNetworkImageView buyerPvImgV;
        TextView buyerAppNameTV;
        TextView buyerNameTV;
        TextView feeTV;
        /**
         * Kept so that the next bind can cancel it.
         */
        ImageLoader.ImageContainer buyerPvImgRequest;

        public VHActOrderInfo(View v) {
            super(v);

            timeTV = (TextView) v.findViewById(R.id.pub_enroll_time_tv);
            statusTV = (TextView) v.findViewById(R.id.pub_enroll_status_tv);
            buyerPvImgV = (CircleNetworkImageView)v.findViewById(R.id.pub_enroll_buyer_pv);
            buyerAppNameTV = (TextView)v.findViewById(R.id.pub_enroll_buyer_app_name_tv);
            buyerNameTV = (TextView)v.findViewById(R.id.pub_enroll_buyer_name_tv);
            feeTV = (TextView)v.findViewById(R.id.pub_enroll_fee_tv);
        }
    }

    class VHBottomInfo extends BaseRecyclerViewHolder {

        TextView descTv;

        public VHBottomInfo(View v) {
            super(v);

            descTv = (TextView)v.findViewById(R.id.bottom_item_title_tv);
        }
    }

    @Override
    public int getItemViewType(int pos) {
        ActOrderInfoModel feed_item = super.getItem(pos);

        int itemtype = -1;

        // A null entry is shown as the progress row.
        if (feed_item == null)
            itemtype = 3;
        else {

            // A creator above zero marks a real order and zero marks the bottom hint entry; a
            // negative creator leaves the type at -1.
            if(feed_item.getCreator()>0){
                itemtype = 1;
            } else if(feed_item.getCreator() == 0){
                itemtype = 2;
            }
        }
        return itemtype;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        return count;
    }
    @Override
    public long getItemId(int position) {
        // Ids follow positions, so an item's id changes whenever items shift.
        return position;
    }

}
