/*
 * Shows a ticket check-in history list as a RecyclerView adapter, and asks for more rows as the
 * user nears the end of the list. The caller supplies a list of Row subclasses. getItemViewType
 * maps each row to a view type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills activity rows with title, time, creator and check-in stats. At
 * construction a scroll listener is attached to the RecyclerView. It calls the OnLoadMoreListener
 * once and then sets a loading flag, which stays set until the caller calls setLoaded.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.R;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.utils.FrameworkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CheckTicketHistRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = CheckTicketHistRecyclerAdapter.class.getSimpleName();

    /**
     * Base type for every list entry. getItemViewType chooses the layout from the concrete
     * subclass, not from the tag string set here.
     */
    public static abstract class Row {

        private String tag;

        public void setTag(String tag){
            this.tag = tag;
        }
    }

    public static final class SectionDividerRow extends Row {

        public SectionDividerRow(){
            setTag("sdivider");
        }

    }

    /**
     * Data for one activity row, read field by field in onBindViewHolder. The constructor's
     * checkerId is stored as userId. tbCheckedIn and checkedOut fill the first and second
     * placeholders of the stats format string, in that order.
     */
    public static class ActInfoRow extends Row {

        int tbCheckedIn;
        int checkedOut;
        long actId;
        long userId;
        String title;
        String time;
        String creatorName;

        public ActInfoRow(long actId, long checkerId, String title, String time, String creatorName, int tbCheckedIn, int checkedOut){
            this.actId = actId;
            this.userId = checkerId;
            this.title = title;
            this.time = time;
            this.creatorName = creatorName;
            this.tbCheckedIn = tbCheckedIn;
            this.checkedOut = checkedOut;

            setTag("actinfo");
        }
    }

    public static class BottomInfoRow extends Row {
        public BottomInfoRow(){
            setTag("bottominfo");
        }
    }

    private List<Row> rows;
    private int pixelNum = 1;
    private Context mContext = null;

    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;

    /**
     * The rows list is kept by reference, not copied. The scroll listener is attached at once to
     * whatever RecyclerView the weak reference holds. The RecyclerView and its LinearLayoutManager
     * must therefore exist and be set before this adapter is built, or no load-more detection
     * takes place.
     */
    public CheckTicketHistRecyclerAdapter(Context context, List<Row> rows, WeakReference<RecyclerView> rclvWeakRef, OnRecyclerAdapterClickListenerInf adapterClickListener) {
        this.mContext = context;
        this.rows = rows;

        this.initNetworkQueue();

        this.mAdapterClickLister = adapterClickListener;
        this.mRclvWeakRef = rclvWeakRef;
        configureRecyclerViewScrollListener(mRclvWeakRef.get());
    }

    /**
     * If no list is held yet, a copy of the given list is stored. Otherwise the caller's list
     * itself replaces the current one. No notify call is made here, so the caller must tell the
     * adapter that the data changed.
     */
    public void setRows(List<Row> rows) {
        if (this.rows == null)
        {
            this.rows = new ArrayList<Row>(rows);
        }
        else
        {
            this.rows = rows;
        }
    }

    /**
     * Load-more detection is only set up for a LinearLayoutManager (including subclasses such as
     * GridLayoutManager), because it needs findLastVisibleItemPosition. Any other layout manager
     * leaves the adapter without a scroll listener.
     */
    private void configureRecyclerViewScrollListener(RecyclerView rclv) {
        if (rclv == null){
            Log.e(TAG, "recycler view should not be null");
        }else{
            if (rclv.getLayoutManager() instanceof LinearLayoutManager)
            {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rclv.getLayoutManager();

                rclv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        Log.d(TAG, "onScrolled: dy:"+dy);
                        // Only downward scrolls count. Upward scrolls and layout passes with dy of
                        // 0 never trigger loading.
                        if (dy > 0) //check for scroll down
                        {
                            totalItemCount = linearLayoutManager.getItemCount();

                            if (totalItemCount > 0) {
                                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                                // Fires when the last visible position is within visibleThreshold
                                // of the end. For example, with 20 items and the last visible
                                // position at 18, 20 <= 18 + 2 holds and onLoadMore runs; at
                                // position 17, 20 <= 19 fails.
                                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold))
                                {
                                    if (onLoadMoreListener != null) {
                                        onLoadMoreListener.onLoadMore();
                                    }

                                    // The flag is set even when no listener is registered. Later
                                    // scrolls stay silent until setLoaded clears it.
                                    loading = true;
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * loading blocks repeated onLoadMore calls during one fetch. visibleThreshold is how many
     * positions before the end loading starts. The other two fields are overwritten on each
     * qualifying scroll.
     */
    private boolean loading;
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;

    private OnLoadMoreListener onLoadMoreListener;

    private WeakReference<RecyclerView> mRclvWeakRef;

    /**
     * Takes the shared request queue and image loader from the WEAVolleyHelper singleton, but only
     * while either one is still missing. Calling it again once both are set does nothing.
     */
    public void initNetworkQueue() {
        if ((mVolleyQueue == null) || (mImageLoader == null))
        {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);

        RecyclerView.ViewHolder viewHolder = null;

        if (pixelNum <= 0) {
            pixelNum = FrameworkUtil.dip2px(parent.getContext(), 1);
            Log.d(TAG, "onCreateViewHolder: viewType:" + viewType + " pixelNum:" + pixelNum);
        }

        // These cases must match getItemViewType: 1 is an activity row, 2 a thin section divider
        // and 3 the bottom hint.
        switch (viewType) {
            case 1: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_ticket_hist_item, parent, false);

                viewHolder = new VHActInfo(v);
                break;
            }
            case 2:
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_list_section_divider_thin, parent, false);

                viewHolder = new VHSectionDivider(v);
                break;
            }
            case 3:
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_hint_item, parent, false);

                viewHolder = new VHBottomInfo(v);
                break;
            }
            default: {
                viewHolder = null;
                break;
            }
        }
        return viewHolder;
    }

    private OnRecyclerAdapterClickListenerInf mAdapterClickLister = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);

        if (holder instanceof VHActInfo) {
            // The cast holds because VHActInfo is only created for view type 1, which
            // getItemViewType assigns only to ActInfoRow entries.
            final ActInfoRow item = (ActInfoRow) getItem(position);
            VHActInfo vholder = (VHActInfo) holder;

            vholder.titleTV.setText(item.title);
            vholder.timeTV.setText(item.time);
            vholder.creatorTV.setText(item.creatorName);
            // The format string comes from resources and is filled with two ints. For example,
            // tbCheckedIn 5 and checkedOut 3 fill the first and second placeholders respectively.
            String fmt = mContext.getString(R.string.order_ticket_scanned_stats_fmt);
            String stats = String.format(fmt, item.tbCheckedIn, item.checkedOut);
            vholder.statsTV.setText(stats);

        } else if (holder instanceof VHBottomInfo) {

        }
    }

    /**
     * The load-more consumer must call this after its fetch ends. Until it does, the scroll
     * listener never calls onLoadMore again.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Chooses the view type from the row's class: divider 2, activity 1, bottom 3. Any other Row
     * subclass gives -1.
     */
    @Override
    public int getItemViewType(int position) {
        int ret = -1;
        if (rows.get(position) instanceof SectionDividerRow)
        {
            ret = 2;
        }
        else if (rows.get(position) instanceof ActInfoRow)
        {
            ret = 1;
        }
        else if (rows.get(position) instanceof BottomInfoRow)
        {
            ret = 3;
        }

        return ret;
    }

    class VHActInfo extends RecyclerView.ViewHolder {

        TextView titleTV;
        TextView timeTV;
        TextView creatorTV;
        TextView statsTV;

        public VHActInfo(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.scan_ticket_item_title_tv);
            timeTV = (TextView) itemView.findViewById(R.id.scan_ticket_item_detail1_tv);
            creatorTV = (TextView) itemView.findViewById(R.id.scan_ticket_item_detail2_tv);
            statsTV = (TextView) itemView.findViewById(R.id.scan_ticket_item_stats_tv);
        }
    }

    class VHSectionDivider extends RecyclerView.ViewHolder {

        public VHSectionDivider(View itemView) {
            super(itemView);
        }
    }

    class VHBottomInfo extends RecyclerView.ViewHolder {

        TextView descTv;

        public VHBottomInfo(View itemView) {
            super(itemView);

            descTv = (TextView) itemView.findViewById(R.id.bottom_item_title_tv);
        }
    }
}
