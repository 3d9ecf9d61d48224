/*
 * Binds a list of ActMemberBean entries to RecyclerView rows, each showing the member's portrait,
 * shortened nickname, a type label in a type-specific colour, and sign-in and arrival counts; null
 * entries in the list become a spinner row instead. When built with an EnrollListActivity, the
 * adapter adds a scroll listener to that activity's list, which calls the load-more callback near
 * the end, and it reads the activity's approval permission once. Taps on row views go through
 * MyOnClickListener. For pending members it opens an approve/reject dialog; otherwise it forwards
 * to OnRecyclerAdapterClickListener through onApprovingView or onEntireRow.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.common.base.recycler.BaseRecyclerAdapter;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.functions.ui.activity.EnrollListActivity;
import com.privatro.weact.othershelper.CircleNetworkImageView;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;

import java.util.List;

/**显示活动的参与人
 *
 */
public class EnrollListRecyclerAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder,ActMemberBean> {
    private static final String TAG = EnrollListRecyclerAdapter.class.getSimpleName();


    /**
     * Stays null when the constructor gets any other Context; then no scroll listener is attached
     * and approval depends only on mbEnableApprove, which stays false.
     */
    private EnrollListActivity mContext = null;
    private OnRecyclerAdapterClickListener mAdapterClickLister = null;

    private RequestQueue mVolleyQueue = null;
    private ImageLoader mImageLoader = null;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Read from the activity once in the constructor, so later changes to the activity's flag do
     * not reach rows bound afterwards.
     */
    private boolean mbEnableApprove = false;
    /**
     * Row height applied to the title block when the title wraps to exactly two lines: 70dp
     * converted by FrameworkUtil.dip2px, or 140 if the conversion yields zero or less.
     */
    private int mTwoLinesHeightPx;

    public EnrollListRecyclerAdapter(Context context, List<ActMemberBean> mDataList,
                                     OnRecyclerAdapterClickListener adapterClickListener){

        // The data list is set first so the base adapter has its items before any binding can
        // happen.
        setDataList(mDataList);
        if(context instanceof EnrollListActivity) {
            this.mContext = (EnrollListActivity) context;
        }

        this. mAdapterClickLister   = adapterClickListener;
        mTwoLinesHeightPx = FrameworkUtil.dip2px(context,70);
        if(mTwoLinesHeightPx <= 0){
            mTwoLinesHeightPx = 140;
        }
        initNetworkQueue();

        if(mContext != null) {
            configureRecyclerViewScrollListener();  //设置活动列表页面的滚动监听
            this.mbEnableApprove = mContext.isMbAllowApprove();
        }
    }

    /**
     * Callbacks to the host: onRecyclerItemClick for an ordinary tap on a row view, onTypeClick
     * with the dialog's choice (true = approve, false = reject) for a pending member.
     */
    public interface OnRecyclerAdapterClickListener{
        void    onRecyclerItemClick(int pos);

        void    onTypeClick(int pos,boolean bApproved);
    }

    public void initNetworkQueue(){
        // Fetches the shared queue and loader from the WEAVolleyHelper singleton only when either
        // is missing, so repeated calls reuse the same instances.
        if(mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }


    /**
     * Scroll bookkeeping shared by the listener below; loading blocks repeated load-more calls.
     */
    private int totalItemCount,lastVisibleItem;
    private int visibleThreshold = 2;
    private boolean loading;
    private void configureRecyclerViewScrollListener() {
        RecyclerView     rclv = mContext.getmActListRCV();

        // Only a LinearLayoutManager can report the last visible position, so other layout
        // managers get no auto-loading.
        if (rclv.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rclv.getLayoutManager();
            rclv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if(dy > 0) {    //上滑时才自动加载
                        totalItemCount = linearLayoutManager.getItemCount();
                        // An empty list has no end to reach, so nothing is triggered.
                        if(totalItemCount <= 0){return;}

                        lastVisibleItem = linearLayoutManager
                                .findLastVisibleItemPosition();
                        // Example with 20 items and threshold 2: the load fires once the last
                        // visible position reaches 18, because 20 <= 18 + 2.
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set after firing so that further scrolling does not request the same
                            // page again while loading stays true.
                            loading = true;
                        }
                    }
                }
            });
        }
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder  = null;

        Log.d(TAG, "onCreateViewHolder: viewType:"+viewType);

        // 3: loading footer, 1: member row
        if(viewType == 3){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wea_progress_item, parent, false);
            holder = new ProgressViewHolder(v);
        }else if(viewType == 1){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.enroll_list_item, parent, false);
            holder = new VHMemberItem(v);
        }

        return (BaseRecyclerViewHolder) holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, ActMemberBean data) {
        Log.d(TAG, "onBindViewHolder: pos:"+position);

        // Spinner rows carry no data; they only need the bar set to indeterminate.
        if(holder instanceof ProgressViewHolder){
            ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }

        if(holder instanceof VHMemberItem){
            VHMemberItem viewHolder = (VHMemberItem) holder;
            String imgUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(data.getUserId(),true);

            if(mImageLoader != null) {
                // The previous Volley request on a recycled holder is cancelled before a new one
                // starts, so an earlier member's portrait cannot arrive late into this row. In
                // getImageListener the first drawable shows while loading and the second on error.
                viewHolder.imageV.setTag(TAG);
                if(viewHolder.imageRequest != null) {
                    viewHolder.imageRequest.cancelRequest();
                }
                viewHolder.imageRequest = mImageLoader.get(imgUrl, ImageLoader.getImageListener(viewHolder.imageV,R.drawable.act_pt_default_pic_03,R.drawable.act_pt_default_pic_01));

                viewHolder.titleTV.setText(outputEnrollTitleToDisplay(data));
                // getLineCount reflects the last layout of this view. When it is exactly 2, the
                // title block is raised to the two-line height; otherwise it gets its inflated height.
                ViewGroup.LayoutParams lp = viewHolder.titleDetailRlyt.getLayoutParams();
                lp.height = viewHolder.titleTV.getLineCount() == 2 ? mTwoLinesHeightPx : viewHolder.defaultTitleHeight;
                viewHolder.titleDetailRlyt.setLayoutParams(lp);

                viewHolder.detailTV.setText(data.outTypeStr());

                // text color by member type
                String txtColor = "#999999";
                // Types 1, 2, 3, 6 and 7 get their own colours; any other type, for example 4,
                // keeps the grey #999999.
                switch (data.getType()){
                    case 1:
                        txtColor = "#FF3EBCCA";
                        break;

                    case 2:
                        txtColor = "#575757";
                        break;

                    case 3:
                        txtColor = "#0195ff";
                        break;

                    case 6:
                        txtColor = "#fdaa29";
                        break;

                    case 7:
                        txtColor = "#575757";
                        break;
                }

                // Color.parseColor accepts both the six-digit #RRGGBB and the eight-digit
                // #AARRGGBB forms used above.
                viewHolder.detailTV.setTextColor(Color.parseColor(txtColor));

                // A pending entry's label opens the approval dialog, but it is clickable only if
                // approving is allowed or the current user organises the activity; a disabled view
                // receives no clicks. The else branch re-enables the label because holders are
                // reused for other members.
                if(data.waitingToBeApproved()){
                    viewHolder.detailTV.setOnClickListener(new MyOnClickListener(position, true));
                    viewHolder.detailTV.setEnabled(mbEnableApprove || (mContext != null && mContext.isMbOrganizer()));
                }else {
                    viewHolder.detailTV.setOnClickListener(new MyOnClickListener(position));
                    viewHolder.detailTV.setEnabled(true);
                }

                // These views use the plain listener, so a tap on them always reaches onEntireRow.
                viewHolder.titleTV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.imageV.setOnClickListener(new MyOnClickListener(position));
                viewHolder.titleDetailRlyt.setOnClickListener(new MyOnClickListener(position));

                // INVISIBLE still takes up its space in the layout. Both branches set visibility
                // explicitly because a recycled holder keeps the state from its last member.
                if (data.beenSigned()) {
                    viewHolder.signInLlyt.setVisibility(View.VISIBLE);
                    viewHolder.signinCountTV.setText(data.getSignedInCount()+"人");
                }else{
                    viewHolder.signInLlyt.setVisibility(View.INVISIBLE);
                }

                if(data.beenArrived()){
                    viewHolder.rollUpLlyt.setVisibility(View.VISIBLE);
                    viewHolder.rollUpCountTV.setText(data.getArrivedCount()+"人");;

                }else {
                    viewHolder.rollUpLlyt.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading placeholder (type 3); every real member is type 1.
        return super.getItem(position) == null? 3 : 1;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        return count;
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position, so an item's id changes whenever entries before it are
        // inserted or removed.
        return position;
    }


    public static class ProgressViewHolder extends BaseRecyclerViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }


    /**
     * Holds the member row's views plus the title block's inflated height and the pending image
     * request, both of which binding relies on.
     */
    class VHMemberItem extends BaseRecyclerViewHolder{
        CircleNetworkImageView imageV;
        RelativeLayout  titleDetailRlyt;
        TextView        titleTV,detailTV;
        LinearLayout    signInLlyt,rollUpLlyt;
        TextView        signinCountTV,rollUpCountTV;
        int             defaultTitleHeight;
        ImageLoader.ImageContainer imageRequest;


        public VHMemberItem(View itemView) {
            super(itemView);

            imageV          = (CircleNetworkImageView) itemView.findViewById(R.id.item_image);
            titleDetailRlyt = (RelativeLayout)itemView.findViewById(R.id.item_title_detail_rlyt);
            // Read right after inflation, before binding changes it, so a row that no longer has
            // two title lines can return to this height.
            defaultTitleHeight = titleDetailRlyt.getLayoutParams().height;
            titleTV         = (TextView) itemView.findViewById(R.id.item_title);
            detailTV     = (TextView) itemView.findViewById(R.id.item_detail);
            signInLlyt      = (LinearLayout)itemView.findViewById(R.id.item_signin_llyt);
            rollUpLlyt      = (LinearLayout)itemView.findViewById(R.id.item_roll_llyt);
            signinCountTV   = (TextView) itemView.findViewById(R.id.item_signin_count);
            rollUpCountTV   = (TextView) itemView.findViewById(R.id.item_roll_count);
        }
    }



    /**
     * Ignores position -1 and a missing listener; otherwise passes the dialog's decision to the
     * host.
     */
    public void    onApprovingView(int pos,boolean bApproved){
        if(pos != -1 && mAdapterClickLister != null){
            mAdapterClickLister.onTypeClick(pos, bApproved);
        }
    }

    public void    onEntireRow(View caller, int pos){
        if(pos != -1  && mAdapterClickLister != null){
            mAdapterClickLister.onRecyclerItemClick(pos);
        }
    }


    /**
     * Returns an empty string for a null or empty nickname, even if the count is above 1.
     * Otherwise it keeps at most the first 10 characters and appends the party size when the count
     * is above 1. Example: nickname "abcdefghijkl" with count 3 gives "abcdefghij (3人)"; with
     * count 1 or 0 it gives "abcdefghij".
     */
    private  String    outputEnrollTitleToDisplay(ActMemberBean member) {
        String name = "";
        String nickName = member.getNickName();

        if(TextUtils.isEmpty(nickName)){
            return  name;
        }

        int maxLen = 10;
        if(nickName.length() < 10){
            maxLen = nickName.length();
        }
        name = nickName.substring(0,maxLen);

        if(member.getCount() <= 1){
            return name;
        }else {
            String ret = String.format("%s (%d人)", name, member.getCount());
            return ret;
        }
    }

    public void refreshEnrollItem(int position){

        // Out-of-range positions are ignored instead of being passed to notifyItemChanged.
        if(position >=0 && position < getItemCount()){
            notifyItemChanged(position);
        }
    }


    /**
     * Captures the row position and pending state at bind time; both stay fixed until the row is
     * bound again and gets a new listener.
     */
    class MyOnClickListener implements View.OnClickListener {
        int     position;
        boolean bWaitingToBeApproved;

        public  MyOnClickListener(int pos){
            position = pos;
            bWaitingToBeApproved = false;
        }

        public  MyOnClickListener(int pos,boolean waitingToBeApproved){
            position = pos;
            bWaitingToBeApproved = waitingToBeApproved;
        }

        @Override
        public void onClick(View view) {
            // Dispatches on the clicked view's id: only the detail label of a pending entry opens
            // the dialog, and every other click is treated as a row tap.
            switch (view.getId()){
                case R.id.item_detail:
                    if(bWaitingToBeApproved){
                        // Once the activity has finished, a toast replaces the dialog and no
                        // decision is sent.
                        if(mContext.isMbFinished()){
                            MsgUtil.showToast(mContext,"活动已结束，不能再批准了");
                        }else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("提示:");
                            builder.setIcon(R.drawable.hint);
                            builder.setMessage("是否批准该报名申请?");
                            // Approve sends true, the neutral button sends false, and the negative
                            // button sends nothing. Each button closes the dialog.
                            builder.setPositiveButton("批准", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    onApprovingView(position, true);
                                }
                            });

                            builder.setNeutralButton("不批准", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    onApprovingView(position, false);
                                }
                            });

                            builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

                            final AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }else {
                        onEntireRow(view, position);
                    }
                    break;

                default:
                    onEntireRow(view, position);
            }

        }
    }
}
