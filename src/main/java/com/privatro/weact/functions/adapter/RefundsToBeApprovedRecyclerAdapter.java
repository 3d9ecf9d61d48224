/*
 * Backs a RecyclerView list of refunds waiting for approval, mixing a stats header, fee rows,
 * section dividers, a bottom hint and a null entry that shows as a load-more spinner.
 * getItemViewType maps each Row subclass to a number, onCreateViewHolder inflates one layout per
 * number, and onBindViewHolder fills the stats header or a fee row. A fee row gets its texts, an
 * avatar through Volley's ImageLoader, and a buyer name fetched asynchronously. A scroll listener
 * added in the constructor asks an OnLoadMoreListener for more data near the end, and the loading
 * flag stays set until the caller calls setLoaded. Clicks on a fee row's approval button pass
 * through MyOnClickListener to the OnRecyclerAdapterClickListenerInf given at construction.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.R;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.othershelper.CircleNetworkImageView;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RefundsToBeApprovedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = RefundsToBeApprovedRecyclerAdapter.class.getSimpleName();
    /**
     * Queue and image loader come from the shared WEAVolleyHelper singleton through
     * initNetworkQueue; only the loader is read when binding.
     */
    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;
    /**
     * Backing list, indexed directly by adapter position; a null entry stands for the load-more
     * spinner row.
     */
    private List<Row> rows;

    /**
     * Held weakly and dereferenced only once, in the constructor, to attach the scroll listener.
     */
    private WeakReference<RecyclerView> mRclvWeakRef;

    private OnRecyclerAdapterClickListenerInf mAdapterClickLister =  null;
    private boolean beDraft = false;

    private int pixelNum = 1;
    private int mImgSizeInPx = 200;

    private Context mContext = null;

    /**
     * Both are refreshed on each downward scroll and compared in the load-more test.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when load-more fires and cleared only by setLoaded, so further scrolling sends no new
     * request until then.
     */
    private boolean loading;
    /**
     * How many positions before the end a load-more fires.
     */
    private int visibleThreshold = 2;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * The RecyclerView should already have its layout manager when this runs, since the scroll
     * listener is added only for a LinearLayoutManager found at this moment.
     */
    public RefundsToBeApprovedRecyclerAdapter(Context context, List<Row> rows, WeakReference<RecyclerView> rclvWeakRef,
                                              OnRecyclerAdapterClickListenerInf adapterClickListener) {
        mContext = context;
        this.rows = rows;
        initNetworkQueue();
        mRclvWeakRef = rclvWeakRef;
        configureRecyclerViewScrollListener(mRclvWeakRef.get());
        mAdapterClickLister = adapterClickListener;
    }

    /**
     * A copy is made only when the adapter has no list yet; otherwise the given list is used as
     * is, so later changes by the caller show up here. Nothing is notified, so callers must call a
     * notify method themselves.
     */
    public void setRows(List<Row> rows) {
        if (this.rows == null) {
            this.rows = new ArrayList<>(rows);
        } else {
            this.rows = rows;
        }
    }

    /**
     * If the view is gone or uses another layout manager, no listener is added and load-more never
     * fires.
     */
    private void configureRecyclerViewScrollListener(RecyclerView rclv) {
        if (rclv == null) {
            Log.e(TAG, "recycler view should not be null");
            return;
        }

        if (rclv.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rclv.getLayoutManager();
            rclv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    Log.d(TAG, "onScrolled: dy:" + dy);
                    // Only downward scrolls count; upward scrolls and calls with dy of 0 are
                    // ignored.
                    if (dy > 0) { //check for scroll down
                        totalItemCount = linearLayoutManager.getItemCount();
                        if (totalItemCount > 0) {
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            // Example: with 10 items and threshold 2, last visible position 8
                            // gives 10 <= 10 and fires, while position 7 gives 10 <= 9 and does
                            // not.
                            if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null)
                                    onLoadMoreListener.onLoadMore();
                                // Set even without a listener, so a listener attached later still
                                // waits for setLoaded.
                                loading = true;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the queue and loader only if either is missing, so repeated calls keep the instances
     * already held.
     */
    public void initNetworkQueue() {

        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);
        if(pixelNum<=0) {
            pixelNum = FrameworkUtil.dip2px(parent.getContext(), 1.0F);
            Log.d(TAG, "onCreateViewHolder: viewType:" + viewType + " pixelNum:" + pixelNum);
        }

        // type 0 is used for the loading row, type 3 for section dividers
        if(viewType == 0){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wea_progress_item, parent, false);
            viewHolder = new ProgressViewHolder(v);
        }
        else {
            View v;
            switch (viewType) {
                case 1: // stats
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.refunds_tb_approved_stats_item, parent, false);
                    viewHolder = new VHStatsInfo(v);
                    break;

                case 2: // account info
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.refunds_tb_approved_list_item, parent, false);
                    viewHolder = new VHFeeInfo(v);
                    break;

                case 3: //section同时用作分割
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_list_section_divider, parent, false);
                    viewHolder = new VHSectionDivider(v);
                    break;

                case 4: // bottom info
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_hint_item, parent, false);
                    viewHolder = new VHBottomInfo(v);
                    break;

                default:
                    break;
            }

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Log.d(TAG, "onBindViewHolder: pos:" + position);
        // A null row maps to view type 0, so the trailing null placeholder binds here as a spinner
        // and nothing else is read.
        if(holder instanceof ProgressViewHolder){
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            return;
        }

        if(holder instanceof VHStatsInfo){
            // The cast relies on getItemViewType giving type 1 only to StatsInfoRow.
            StatsInfoRow item = (StatsInfoRow) getItem(position);
            VHStatsInfo vholder = (VHStatsInfo) holder;
            // The header title is this localized format string filled with the row count and the
            // total fee turned into display text by StringUtils.
            String strFormat = mContext.getString(R.string.mine_refunds_stats_info_title);

            String title = String.format(strFormat, item.count, StringUtils.centToYuanStrWithCNY(mContext, item.totalFee));

            vholder.titleTV.setText(title);
        }
        else if(holder instanceof VHFeeInfo){
            // The cast relies on type 2 being given only to AccountInfoRow.
            AccountInfoRow item = (AccountInfoRow) getItem(position);
            VHFeeInfo vholder = (VHFeeInfo) holder;
            String pvImgUrl = item.pvImgUrl;
            // Every fee-row field, texts included, is filled only when an ImageLoader is present.
            if(mImageLoader != null) {
                ImageLoader.ImageListener pvImgL;
                vholder.pvImgV.setTag(TAG);
                vholder.timeTV.setText(item.time);
                // Shows the stored buyer name at once; getAndShowUserName below may replace it
                // when the lookup answers.
                vholder.nickNameTV.setText(item.buyerName);
                vholder.titleTV.setText(item.title);
                String feeStr = StringUtils.centToYuanStrWithCNY(mContext, item.fee);
                vholder.valueTV.setText(feeStr);

                // The listener keeps the position seen at bind time rather than reading the
                // holder's position at click time.
                vholder.btnTV.setOnClickListener(new MyOnClickListener(position));

                // A recycled holder may still carry the avatar request of its previous row;
                // cancelling it keeps that image from landing in this row.
                if (vholder.pvImgRequest != null) {
                    vholder.pvImgRequest.cancelRequest();
                }
                if (pvImgUrl!=null) {
                    // Volley shows the first drawable while loading and the second if the request
                    // fails.
                    pvImgL = ImageLoader.getImageListener(vholder.pvImgV,
                            R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01);
                    vholder.pvImgRequest = mImageLoader.get(pvImgUrl, pvImgL);
                } else {
                    // Without a URL the default picture is set directly and no request is made.
                    vholder.pvImgV.setImageResource(R.drawable.act_pt_default_pic_03);
                }

                getAndShowUserName(item.buyerAppId, item.actId, position, vholder.nickNameTV);
            }
        }
        else if(holder instanceof VHBottomInfo){
        }
    }

    /*获取昵称*/
    private void getAndShowUserName(long userId, long actId, int pos, TextView view){
        // A fresh token per bind; a later bind of the same TextView replaces the tag, so an older
        // lookup finds a different tag and leaves the text alone.
        final Object token = new Object();
        if (view != null)
            view.setTag(token);
        // Looks up the name of this user in activity actId, which is 0 unless setActId was called
        // on the row; the two flags are passed through as given.
        WEAUserHelper.getInstance().findUserNameByUserIdInAct(userId, actId, false, true, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                // Only a String response is used; other responses and errors leave the text as
                // bound.
                if(response!=null && (response instanceof String)) {
                    String showName = response.toString();
                    if (TextUtils.isEmpty(showName))
                        showName = "小动";
                    // The list may have shrunk since the bind, so a position past the end yields
                    // null and skips the update.
                    Row row = pos < rows.size() ? rows.get(pos) : null;
                    // The name is written only if the slot still holds a fee row and the view was not rebound.
                    if(row instanceof AccountInfoRow ){
                        if(view != null && view.getTag() == token)
                            view.setText(showName);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Each of these handlers drops the click when the position is NO_POSITION or no listener was
     * supplied.
     */
    public void onSharedView(View caller, int pos){
        if (pos != RecyclerView.NO_POSITION && mAdapterClickLister != null) {
            mAdapterClickLister.onSharedClick(pos);
        }
    }

    public void onNickNameView(View caller, int pos){
        if (pos != RecyclerView.NO_POSITION && mAdapterClickLister != null) {
            mAdapterClickLister.onNickNameClick(pos);
        }
    }

    public void onLikeMsgView(View caller, int index, int pos){
        if (pos != RecyclerView.NO_POSITION && mAdapterClickLister != null) {
            mAdapterClickLister.onLikeOrMsgsClick(index, pos);
        }
    }

    public void onEntireRow(View caller, int pos){
        Log.d(TAG, "onEntireRow: pos:" + pos);
        if (pos != RecyclerView.NO_POSITION && mAdapterClickLister != null) {
            mAdapterClickLister.onRecyclerItemClick(pos);
        }
    }

    /**
     * Callers should call this once their load-more request is done, so the next scroll near the
     * end can fire again.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        // The null placeholder counts as an item, so it takes a position and shows as a spinner.
        return rows.size();
    }

    /**
     * Returns null for the load-more placeholder position.
     */
    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the index, not the row content.
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // Row subclasses not tested below keep -1.
        int type = -1;

        // A null entry is the load-more placeholder and uses type 0.
        if(rows.get(position) == null) {
            type = 0;
        }
        else if(rows.get(position) instanceof StatsInfoRow){
            type = 1;
        }
        else if(rows.get(position) instanceof SectionDividerRow){
            type = 3;
        }
        else if(rows.get(position) instanceof AccountInfoRow){
            type = 2;
        }
        else if(rows.get(position) instanceof BottomInfoRow){
            type = 4;
        }

        return type;
    }

    /**
     * Base for all list entries; constructors that take a pid store it, and each subclass
     * constructor stores a fixed tag string.
     */
    public static abstract class Row {
        protected long pid;
        private String tag;

        public long getPid() {
            return pid;
        }

        public void setTag(String tag){ this.tag = tag; }
    }

    /**
     * Static, unlike the other holders, since it needs nothing from the enclosing adapter.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    class VHStatsInfo extends RecyclerView.ViewHolder{
        TextView titleTV;

        public VHStatsInfo(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.stats_item_title);
        }
    }

    /**
     * Holder for a fee row; pvImgRequest keeps the last avatar request so the next bind can cancel
     * it.
     */
    class VHFeeInfo extends RecyclerView.ViewHolder{
        CircleNetworkImageView pvImgV;
        TextView nickNameTV;
        TextView timeTV;
        TextView statusTV;
        TextView titleTV;
        TextView valueTV;
        TextView btnTV;
        ImageLoader.ImageContainer pvImgRequest;

        public VHFeeInfo(View itemView) {
            super(itemView);
            pvImgV = (CircleNetworkImageView) itemView.findViewById(R.id.refund_order_buyer_pv);
            nickNameTV = (TextView) itemView.findViewById(R.id.refund_order_t3d_item_nickname);
            timeTV = (TextView) itemView.findViewById(R.id.refund_order_time_tv);
            statusTV = (TextView) itemView.findViewById(R.id.refund_order_status_tv);
            titleTV = (TextView) itemView.findViewById(R.id.refund_order_t3d_item_detail_tv1);
            valueTV = (TextView) itemView.findViewById(R.id.refund_order_t3d_item_detail_tv2);
            btnTV = (TextView) itemView.findViewById(R.id.refund_order_info_item_approval_tv);
        }

    }

    /**
     * A fee row; fee is an int shown through StringUtils, actId starts at 0 until setActId, and
     * buyerName is not set by the constructor.
     */
    public static class AccountInfoRow extends Row{
        String pvImgUrl;
        long buyerAppId;
        String buyerName;
        String title;
        String statusStr;
        String time;
        int fee;
        long actId;


        public AccountInfoRow(long pid, String pvImgUrl, long buyerAppId,
                              String title, String time, int fee, String statusStr) {
            this.pid = pid;            this.pvImgUrl = pvImgUrl;
            this.buyerAppId = buyerAppId;
            this.statusStr = statusStr;
            this.title = title; this.time = time;
            this.fee = fee;
            this.actId = 0;

            setTag("accountinfo");
        }

        public void setActId(long actId){ this.actId = actId; }

    }

    /**
     * Carries no data; it is bound as the plain inflated divider layout.
     */
    public final static class SectionDividerRow extends Row {
        public SectionDividerRow() { setTag("sdivider"); }
    }

    /**
     * count and totalFee fill the stats header format string.
     */
    public static class StatsInfoRow extends Row{
        int count;
        int totalFee;

        public StatsInfoRow(long pid, int count, int totalFee) {
            this.pid = pid; this.count = count;
            this.totalFee = totalFee;

            setTag("statsinfo");
        }
    }

    /**
     * Binding sets nothing on its holder, so the layout's own content shows.
     */
    public static class BottomInfoRow extends Row{
        public BottomInfoRow() { setTag("bottominfo"); }

    }

    class VHSectionDivider extends RecyclerView.ViewHolder{

        public VHSectionDivider(View itemView) {
            super(itemView);
        }
    }

    class VHBottomInfo extends RecyclerView.ViewHolder{

        TextView descTv;

        public VHBottomInfo(View itemView) {
            super(itemView);
            descTv = (TextView) itemView.findViewById(R.id.bottom_item_title_tv);
        }

    }

    /**
     * Dispatches on the clicked view's id; in this adapter it is attached only to the approval
     * button, whose id routes to onSharedView and so to onSharedClick, while any id not listed
     * goes to onEntireRow.
     */
    class MyOnClickListener implements View.OnClickListener{
        int position;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.t3d_item_detail3:
                    onNickNameView(view, position);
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
                case R.id.refund_order_info_item_approval_tv:
                    onSharedView(view, position);
                    break;
                default:
                    onEntireRow(view, position);
                    break;
            }
        }
    }
}
