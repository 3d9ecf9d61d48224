/*
 * Backs the order-detail screen with a mixed list. Each entry of a shared list of Row objects is
 * one of several row kinds, mapped to a view-type number, a layout and a matching view holder.
 * getItemViewType picks the number from the row's class, onCreateViewHolder inflates the layout
 * for that number, and onBindViewHolder casts the row back to fill the holder's views. Clicks on
 * ticket buttons, the seller area and the attendee area go through MyOnClickListener and then
 * reach the listener given at construction, carrying the bound position and, for tickets, a button
 * index.
 */
package com.privatro.weact.functions.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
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
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.functions.ui.activity.OrderDetailActivity;
import com.privatro.weact.othershelper.CircleNetworkImageView;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

/**
 * The rows list is held by reference, so the caller owns it and must call the RecyclerView notify
 * methods after changing it for the list to be redrawn.
 */
public class OrderDetailRecyclerAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = OrderDetailRecyclerAdapter.class.getSimpleName();
    /**
     * Receives every forwarded click; it may be null, and then clicks are dropped by the guards in
     * onTicketOper, onShowAttendeesInfo and onNickNameView.
     */
    private OnRecyclerAdapterClickListenerInf mAdapterClickLister = null;

    /**
     * Set only when the activity passed in is an OrderDetailActivity; it supplies the strings,
     * colors and the icon drawable used while binding.
     */
    private OrderDetailActivity mContext = null;

    private List<Row> rows;

    /**
     * One drawable instance, built once in the constructor, shared by every attendee row rather
     * than created per bind.
     */
    private IconicsDrawable mRightTagIcon; // 每个item右侧的多项导航标注

    private ImageLoader mImageLoader;
    private RequestQueue mVolleyQueue;
    /**
     * Starts at 200; onBindViewHolder resets it to 144 only if it has become zero or negative.
     */
    private int mImgSizeInPx = 200;

    /**
     * Overwritten on each bind of an order-number row: true when that row's pay-way code is 0,
     * false for any other code.
     */
    private boolean bAlipay = true;

    /**
     * The network objects are fetched before the icon is built, so both exist before the first
     * bind; the right-arrow icon is 16dp in the text_black color.
     */
    public OrderDetailRecyclerAdapter(Activity context, List<Row> rows, OnRecyclerAdapterClickListenerInf clickLister){
        if(context instanceof OrderDetailActivity) {
            mContext = (OrderDetailActivity) context;
        }
        this.rows = rows;
        mAdapterClickLister = clickLister;
        initNetworkQueue();
        mRightTagIcon = new IconicsDrawable(mContext)
                .icon(FontAwesome.Icon.faw_angle_right)
                .color(ContextCompat.getColor(mContext, R.color.text_black))
                .sizeDp(16);
    }

    /**
     * Fetches the queue and image loader from the shared WEAVolleyHelper instance, and only when
     * either one is still null, so calling it again does nothing once both are set.
     */
    public void initNetworkQueue(){
        if(mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    /**
     * The numbers handled here must match those returned by getItemViewType: 1 order number, 2
     * activity info, 3 ticket, 4 total fee, 5 attendee, 6 thick divider, 7 thin divider.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);
        RecyclerView.ViewHolder viewHolder = null;
        View v = null;
        switch (viewType){
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_order_no_item, parent, false);
                viewHolder = new VHOrderNoInfo(v);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_order_act_info_item, parent, false);
                viewHolder = new VHActInfo(v);
                break;
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_order_ticket_info_item, parent, false);
                viewHolder = new VHTicketInfo(v);
                break;
            case 4:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_order_total_item, parent, false);
                viewHolder = new VHTotalFee(v);
                break;
            case 5:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_order_buyer_info_item, parent, false);
                viewHolder = new VHAttendee(v);
                break;
            // Types 6 and 7 inflate different divider layouts but share VHSectionDivider, which
            // binds nothing, so the layout alone decides how they look.
            case 6:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_list_section_divider, parent, false);
                viewHolder = new VHSectionDivider(v);
                break;
            case 7:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_list_section_divider_thin, parent, false);
                viewHolder = new VHSectionDivider(v);
                break;
        }
        return viewHolder;
    }

    /**
     * Dispatches on the holder's class; each cast of getItem relies on getItemViewType having
     * given this position the type whose holder is checked here, so a row and its holder always
     * agree.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);
        if(holder instanceof VHOrderNoInfo){
            OrderNoInfoRow item = (OrderNoInfoRow)getItem(position);
            VHOrderNoInfo vholder = (VHOrderNoInfo) holder;
            vholder.statusTV.setText(item.getStatusStr());
            vholder.orderNoTV.setText(item.getOrderNo());
            vholder.createdTimeTV.setText(item.getCreatedTime());
            vholder.payWayTV.setText(item.getPayWayStr());
            // Holders are reused, so this flag reflects whichever order-number row was bound last.
            bAlipay = (item.getPayWay() == 0);
        } else if(holder instanceof VHActInfo){
            OrderActInfoRow item = (OrderActInfoRow)getItem(position);
            VHActInfo vholder = (VHActInfo) holder;
            // 尝试获得缓存中的图片，如果没有则使用默认图片
            String url = item.getImgUrl();
            String sellerUrl = item.getSellerImgUrl();
            // Every field of the activity row, including the texts, is set only inside this check;
            // with no image loader the recycled holder keeps whatever it showed before.
            if (mImageLoader != null) {
                vholder.sellerPvImgV.setTag(TAG);
                vholder.sellerNameTV.setText(item.getCreatorName());

                vholder.coverImgView.setTag(TAG);
                vholder.titleTV.setText(item.getTitle());
                vholder.timeTV.setText(item.getStartTime());
                vholder.addressTV.setText(item.getAddress());
                // The price is kept as an integer amount and turned into display text by
                // StringUtils.centToYuanStr.
                vholder.priceTV.setText(StringUtils.centToYuanStr(item.getPrice()));

                if (mImgSizeInPx <= 0) {
                    mImgSizeInPx = 144;
                }
                // A null URL skips the request; otherwise Volley's image listener shows
                // act_pt_default_pic_03 while loading and act_pt_default_pic_01 if the load fails.
                if (sellerUrl != null) {
                    mImageLoader.get(sellerUrl,
                            ImageLoader.getImageListener(vholder.sellerPvImgV,
                                    R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
                }
                if(url != null){
                    mImageLoader.get(url,
                            ImageLoader.getImageListener(vholder.coverImgView,
                                    R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
                }

                // The "seller" tag is stored in the listener, but the action is picked in
                // MyOnClickListener.onClick by the clicked view's id, which leads to
                // onNickNameView.
                vholder.sellerInfoRlyt.setOnClickListener(new MyOnClickListener(position, "seller"));
            }

        } else if(holder instanceof VHTicketInfo){
            OrderTicketInfoRow item = (OrderTicketInfoRow) getItem(position);
            VHTicketInfo vholder = (VHTicketInfo) holder;
            vholder.feeDescTV.setText(item.getFeeDesc());
            // The fee text is the currency tag string followed by the converted amount.
            vholder.feeTV.setText(mContext.getString(R.string.pay_cny_tag) + StringUtils.centToYuanStr(item.getFee()));
            vholder.statusTV.setText(item.getStatusStr());
            vholder.attendeeTV.setText(item.getAttendeeInfo());

            // Status picks one of three button states; each branch sets enabled state, visibility
            // and btn3 color again because recycled holders keep the state of their previous
            // ticket.
            int status = item.getStatus();
            // Status 3 enables all three buttons. A fee of 0 gives btn1 the quit text; a paid
            // ticket gets the refund text only when refunds are allowed, and otherwise btn1 is
            // hidden but stays enabled.
            if(status == 3) {
                vholder.btn1.setEnabled(true);
                vholder.btn2.setEnabled(true);
                vholder.btn3.setEnabled(true);
                vholder.btn1.setVisibility(View.VISIBLE);
                vholder.btn2.setVisibility(View.VISIBLE);
                vholder.btn3.setTextColor(ContextCompat.getColor(mContext, R.color.main_text_color));
                if(item.getFee() == 0){
                    vholder.btn1.setText(mContext.getString(R.string.order_ticket_quit_act_title));
                } else {
                    if(item.isAllowToRefund()) {
                        vholder.btn1.setText(mContext.getString(R.string.order_ticket_apply_refund_title));
                    } else {
                        vholder.btn1.setVisibility(View.INVISIBLE);
                    }
                }

            } else if(status < 4 || status > 9){
                vholder.btn1.setEnabled(false);
                vholder.btn2.setEnabled(false);
                vholder.btn3.setEnabled(false);
                vholder.btn1.setVisibility(View.INVISIBLE);
                vholder.btn2.setVisibility(View.INVISIBLE);
                vholder.btn3.setTextColor(ContextCompat.getColor(mContext, R.color.main_text_color_grey));
            } else {
                vholder.btn1.setEnabled(false);
                vholder.btn2.setEnabled(false);
                vholder.btn3.setEnabled(true);
                vholder.btn1.setVisibility(View.INVISIBLE);
                vholder.btn2.setVisibility(View.INVISIBLE);
                vholder.btn3.setTextColor(ContextCompat.getColor(mContext, R.color.main_text_color));
            }
            // All three buttons share the same position and ticket number; onClick tells them
            // apart by view id, giving index 2 for btn1, 1 for btn2 and 0 for btn3.
            vholder.btn1.setOnClickListener(new MyOnClickListener(position, item.getTicketNo()));
            vholder.btn2.setOnClickListener(new MyOnClickListener(position, item.getTicketNo()));
            vholder.btn3.setOnClickListener(new MyOnClickListener(position, item.getTicketNo()));

        } else if(holder instanceof VHTotalFee){
            TotalFeeRow item = (TotalFeeRow) getItem(position);
            VHTotalFee vholder = (VHTotalFee) holder;
            String formatStr = mContext.getString(R.string.mine_order_ticket_info);
            // The ticket count is inserted into the mine_order_ticket_info format string with
            // String.format.
            vholder.ticketCountTV.setText(String.format(formatStr, item.getCount()));
            vholder.totalFeeTV.setText(mContext.getString(R.string.pay_cny_tag) + StringUtils.centToYuanStr(item.getTotalFee()) );

        } else if(holder instanceof VHAttendee){
            AttendeeRow item = (AttendeeRow) getItem(position);
            VHAttendee vholder = (VHAttendee) holder;
            vholder.mBuyerInfoTV.setText(item.getBuyerInfo());
            // Clears the background and centers the image so the shared arrow icon draws at its
            // own 16dp size instead of being scaled to the view.
            vholder.iconImageV.setBackgroundColor(Color.TRANSPARENT);
            vholder.iconImageV.setScaleType(ImageView.ScaleType.CENTER);
            vholder.iconImageV.setImageDrawable(mRightTagIcon);
            vholder.mAttendeeRlyt.setOnClickListener(new MyOnClickListener(position, "attendeeInfo"));

        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public Row getItem(int position) {
        return rows.get(position);
    }

    /**
     * The id is just the position, so it follows the row's place in the list, not the row itself.
     */
    @Override
    public long getItemId(int position){
        return position;
    }

    /**
     * Each row class maps to exactly one number, matching onCreateViewHolder. A Row subclass not
     * listed here yields -1, which no case there handles.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (rows.get(position) instanceof AttendeeRow){
            type = 5;
        } else if (rows.get(position) instanceof SectionDividerRow){
            type = 6;
        } else if (rows.get(position) instanceof SectionDividerThinRow){
            type = 7;
        } else if (rows.get(position) instanceof OrderNoInfoRow){
            type = 1;
        } else if (rows.get(position) instanceof OrderActInfoRow){
            type = 2;
        } else if (rows.get(position) instanceof OrderTicketInfoRow){
            type = 3;
        } else if (rows.get(position) instanceof TotalFeeRow){
            type = 4;
        }
        return type;
    }

    /**
     * Passes the button index first and the position second to onLikeOrMsgsClick; the position is
     * the one captured when the row was bound.
     */
    public void onTicketOper(View caller, int pos, int index){
        if(pos != RecyclerView.NO_POSITION && mAdapterClickLister != null){
            mAdapterClickLister.onLikeOrMsgsClick(index, pos);
        }
    }

    /**
     * Forwards an attendee-area click to onSharedClick with the bound position, after the same
     * position and listener checks.
     */
    public void onShowAttendeesInfo(View caller, int pos){
        if(pos != RecyclerView.NO_POSITION && mAdapterClickLister != null){
            mAdapterClickLister.onSharedClick(pos);
        }
    }

    /**
     * Forwards a seller-area click to onNickNameClick with the bound position.
     */
    public void onNickNameView(View caller, int pos){
        if(pos != RecyclerView.NO_POSITION && mAdapterClickLister != null){
            mAdapterClickLister.onNickNameClick(pos);
        }
    }


    /**
     * Marker row with no data; it maps to view type 6 and the thick divider layout.
     */
    public static final class SectionDividerRow extends Row {
        public SectionDividerRow() {
            setTag("sdivider");
        }
    }

    /**
     * Marker row with no data; it maps to view type 7 and the thin divider layout.
     */
    public static final class SectionDividerThinRow extends Row {
        public SectionDividerThinRow() {
            setTag("sdivider_thin");
        }
    }

    /**
     * One ticket of the order. Status drives the button states, fee decides between the quit and
     * refund texts, and bAllowToRefund starts as true until setAllowToRefund changes it.
     */
    public static class OrderTicketInfoRow extends Row {
        private String ticketNo; //'ticket unique number',
        private long fee; // '票种金额',

        /**
         * Not set by the constructor; it stays 0 until setSubOrderNo is called and is not read
         * while binding.
         */
        private byte subOrderNo; // '属于的什么订单'

        private int status;
        private String statusStr;
        private String feeDesc; // '票种描述',

        /**
         * Set only through setTicketCode, so it is null until then; the adapter does not display
         * it.
         */
        private String ticketCode; // '二维码',
        private String attendeeInfo;

        private boolean bAllowToRefund;

        public OrderTicketInfoRow(String ticketNo, long fee, int status, String feeDesc, String statusStr,
                                  String attendeeInfo){
            setTag("orderticketinfo");
            this.ticketNo = ticketNo;
            this.fee = fee;
            this.status = status;
            this.statusStr = statusStr;
            this.feeDesc = feeDesc;
            this.attendeeInfo = attendeeInfo;
            // Refunds start out allowed; a paid ticket at status 3 hides btn1 only after this is
            // set to false.
            this.bAllowToRefund = true;
        }

        public String getTicketNo(){return ticketNo;}

        public String getFeeDesc() {
            return feeDesc;
        }

        public long getFee() {
            return fee;
        }

        public int getStatus() {
            return status;
        }

        public String getStatusStr() {
            return statusStr;
        }


        public String getAttendeeInfo() {
            return attendeeInfo;
        }

        public byte getSubOrderNo() {
            return subOrderNo;
        }

        public void setSubOrderNo(byte subOrderNo) {
            this.subOrderNo = subOrderNo;
        }

        public String getTicketCode() {
            return ticketCode;
        }

        public void setTicketCode(String ticketCode) {
            this.ticketCode = ticketCode;
        }

        public boolean isAllowToRefund() {
            return bAllowToRefund;
        }

        public void setAllowToRefund(boolean bAllowToRefund) {
            this.bAllowToRefund = bAllowToRefund;
        }
    }

    /**
     * Summary row for the order: the count fills the ticket-count format and totalFee is converted
     * the same way as a ticket fee.
     */
    public static class TotalFeeRow extends Row {
        private int count;
        private long totalFee;

        public TotalFeeRow(int count, long totalFee){
            this.count = count;
            this.totalFee = totalFee;
            setTag("totalfee");
        }

        public int getCount() {
            return count;
        }

        public long getTotalFee() {
            return totalFee;
        }

    }

    /**
     * Holds the single text shown in the attendee row; tapping that row asks the listener to show
     * attendee details.
     */
    public static class AttendeeRow extends Row {
        private String buyerInfo;
        public AttendeeRow(String buyerInfo){
            this.buyerInfo = buyerInfo;
            setTag("attendee");
        }

        public String getBuyerInfo() {
            return buyerInfo;
        }

    }

    /**
     * Activity summary for the order. The image URLs and creator name are not in the constructor
     * and stay null until their setters run; a null URL skips that image load.
     */
    public static class OrderActInfoRow extends Row {
        private long actId;
        private long creator;
        private String imgUrl;
        private String title;
        private String startTime;
        private String address;
        /**
         * Passed to StringUtils.centToYuanStr when bound, like the ticket and total fees.
         */
        private int price;

        private String sellerImgUrl;
        private String creatorName;

        public OrderActInfoRow(long actId, long creator, String title, String startTime, String address, int price){
            this.actId = actId;
            this.creator = creator;
            this.title = title;
            this.startTime = startTime;
            this.address = address;
            this.price = price;
            setTag("actInfo");
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getSellerImgUrl() {
            return sellerImgUrl;
        }

        public void setSellerImgUrl(String sellerImgUrl) {
            this.sellerImgUrl = sellerImgUrl;
        }

        public int getPrice() {
            return price;
        }

        public String getAddress() {
            return address;
        }

        public String getCreatorName() {
            return creatorName;
        }

        public void setCreatorName(String creatorName) {
            this.creatorName = creatorName;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Order header row; payWay is the numeric code behind the adapter's bAlipay flag, and
     * payWayStr is the text shown.
     */
    public static class OrderNoInfoRow extends Row {
        private String statusStr;
        private String orderNo;
        private String createdTime;
        private String payWayStr;

        private byte payWay;

        public OrderNoInfoRow(String statusStr, String orderNo, String createdTime, String payWayStr, byte payWay){
            this.statusStr = statusStr;
            this.orderNo = orderNo;
            this.createdTime = createdTime;
            this.payWayStr = payWayStr;
            this.payWay = payWay;
            setTag("ordernoinfo");
        }

        public String getCreatedTime() {
            return createdTime;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getPayWayStr() {
            return payWayStr;
        }

        public String getStatusStr() {
            return statusStr;
        }

        public byte getPayWay() {
            return payWay;
        }
    }

    /**
     * Base of every list entry; each subclass stamps a fixed tag string in its constructor, and
     * only the subclass type is used to choose the view type.
     */
    public abstract static class Row{

        private String tag;

        public Row(){}

        public void setTag(String tag) {
            this.tag = tag;
        }
    }



    /**
     * Used for both divider types; it finds and binds no child views.
     */
    class VHSectionDivider extends RecyclerView.ViewHolder{
        public VHSectionDivider(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up its four text views once, when the holder is created, so binding only sets text.
     */
    class VHOrderNoInfo extends RecyclerView.ViewHolder{
        TextView statusTV;
        TextView orderNoTV;
        TextView createdTimeTV;
        TextView payWayTV;

        public VHOrderNoInfo(View itemView) {
            super(itemView);
            statusTV = (TextView) itemView.findViewById(R.id.mine_order_ticket_status_tv);
            orderNoTV = (TextView) itemView.findViewById(R.id.detail_order_no_tv);
            createdTimeTV = (TextView) itemView.findViewById(R.id.detail_order_created_time_tv);
            payWayTV = (TextView) itemView.findViewById(R.id.detail_order_pay_way_tv);

        }
    }

    class VHActInfo extends RecyclerView.ViewHolder{
        RelativeLayout sellerInfoRlyt;
        NetworkImageView sellerPvImgV;
        TextView sellerNameTV;

        NetworkImageView coverImgView;
        TextView titleTV;
        TextView timeTV;
        TextView addressTV;
        TextView priceTV;

        public VHActInfo(View itemView) {
            super(itemView);
            sellerInfoRlyt = (RelativeLayout) itemView.findViewById(R.id.mine_order_seller_rlyt);
            // The seller picture is looked up as a CircleNetworkImageView and kept as a
            // NetworkImageView, so that layout must use the circular view class.
            sellerPvImgV = (CircleNetworkImageView) itemView.findViewById(R.id.mine_order_seller_pv);
            sellerNameTV = (TextView) itemView.findViewById(R.id.mine_order_seller_name_tv);
            coverImgView = (NetworkImageView) itemView.findViewById(R.id.mine_order_t3d_item_image);
            titleTV = (TextView) itemView.findViewById(R.id.mine_order_t3d_item_title);
            timeTV = (TextView) itemView.findViewById(R.id.mine_order_t3d_item_detail1);
            addressTV = (TextView) itemView.findViewById(R.id.mine_order_t3d_item_detail2);
            priceTV = (TextView) itemView.findViewById(R.id.mine_order_t3d_item_detail3);
        }
    }

    /**
     * The three buttons are TextViews whose ids are the keys that MyOnClickListener.onClick
     * switches on; statusTV uses the same id name as the order-number holder, but in a different
     * layout.
     */
    class VHTicketInfo extends RecyclerView.ViewHolder{
        TextView feeDescTV;
        TextView statusTV;
        TextView feeTV;
        TextView attendeeTV;
        TextView btn1;
        TextView btn2;
        TextView btn3;

        public VHTicketInfo(View itemView) {
            super(itemView);
            feeDescTV = (TextView) itemView.findViewById(R.id.mine_order_ticket_fee_desc_tv);
            statusTV = (TextView) itemView.findViewById(R.id.mine_order_ticket_status_tv);
            feeTV = (TextView) itemView.findViewById(R.id.mine_order_ticket_fee_val_tv);
            attendeeTV = (TextView) itemView.findViewById(R.id.mine_order_ticket_attendee_tv);
            btn1 = (TextView) itemView.findViewById(R.id.mine_order_ticket_btn1);
            btn2 = (TextView) itemView.findViewById(R.id.mine_order_ticket_btn2);
            btn3 = (TextView) itemView.findViewById(R.id.mine_order_ticket_btn3);
        }
    }

    /**
     * The whole row layout is the click target; the image view only shows the arrow icon set while
     * binding.
     */
    class VHAttendee extends RecyclerView.ViewHolder{
        RelativeLayout mAttendeeRlyt;
        TextView mBuyerInfoTV;
        ImageView iconImageV;

        public VHAttendee(View itemView) {
            super(itemView);
            mAttendeeRlyt = (RelativeLayout) itemView.findViewById(R.id.detail_order_attendee_rlyt);
            mBuyerInfoTV = (TextView) itemView.findViewById(R.id.detail_order_attendee_tv);
            iconImageV = (ImageView) itemView.findViewById(R.id.cmn_edit_title_detail_img_btn);
        }
    }

    /**
     * Holds the ticket-count text and the total-fee text of the summary row.
     */
    class VHTotalFee extends RecyclerView.ViewHolder {
        TextView ticketCountTV;
        TextView totalFeeTV;

        public VHTotalFee(View itemView) {
            super(itemView);

            ticketCountTV = (TextView) itemView.findViewById(R.id.mine_order_info_item_ticket_num_tv);
            totalFeeTV = (TextView) itemView.findViewById(R.id.mine_order_info_item_fee_val_tv);
        }
    }

    /**
     * Inner, not static, so onClick can call the adapter's forwarding methods; it keeps the
     * position from bind time along with a tag string.
     */
    class MyOnClickListener implements View.OnClickListener{
        int position;
        String tag;

        public MyOnClickListener(int position, String tag){
            this.position = position;
            this.tag = tag;
        }

        /**
         * Chooses the action by the clicked view's id, not by the stored tag; a view whose id is
         * not listed here does nothing when clicked.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.mine_order_ticket_btn1:
                    onTicketOper(view, position, 2);
                    break;

                case R.id.mine_order_ticket_btn2:
                    onTicketOper(view, position, 1);
                    break;

                case R.id.mine_order_ticket_btn3:
                    onTicketOper(view, position, 0);
                    break;

                case R.id.detail_order_attendee_rlyt:
                    onShowAttendeesInfo(view, position);
                    break;
                case R.id.mine_order_seller_rlyt:
                    onNickNameView(view, position);
                    break;
            }
        }
    }
}
