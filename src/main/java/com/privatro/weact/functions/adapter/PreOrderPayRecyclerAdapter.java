/*
 * Renders a pre-order payment screen as a RecyclerView list built from a caller-supplied List of
 * Row objects. getItemViewType maps each Row subclass to a numeric type, onCreateViewHolder
 * inflates the matching layout into one of the VH holders, and onBindViewHolder fills that holder
 * from the Row at the same position. The chosen pay way lives in the adapter's bAlipay flag rather
 * than in the rows. Clicks flip the flag, rebind that row and report the choice to the hosting
 * EnrollOrderPayActivity through setPayWay. Cover images are fetched with the Volley ImageLoader
 * obtained from WEAVolleyHelper when the adapter is built.
 */
package com.privatro.weact.functions.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.functions.ui.activity.EnrollOrderPayActivity;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

public class PreOrderPayRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = PreOrderPayRecyclerAdapter.class.getSimpleName();

    /**
     * Hosting activity, set only when the constructor receives an EnrollOrderPayActivity; it
     * supplies the context for the icon and strings and receives the setPayWay calls.
     */
    private EnrollOrderPayActivity mContext = null;
    /**
     * Backing list, kept by reference rather than copied; getItemCount, getItem and
     * getItemViewType read it directly, so whoever changes it must also send the matching notify
     * call.
     */
    private List<Row> rows;

    private RequestQueue mVolleyQueue;    //for volley image loading
    private ImageLoader mImageLoader;

    private int mImgSizeInPx = 200;
    /**
     * Pay-way selection shared by every VHPayWays bind. True shows the alipay option checked and
     * maps to setPayWay((byte) 0); false checks the wechat option and maps to (byte) 1. It is
     * never read from PayWaysRow.
     */
    private boolean bAlipay = true;
    /**
     * A single drawable instance, built once and then set on the arrow button of every VHAttendee.
     */
    private IconicsDrawable mRightTagIcon;

    private List<String> mPayWays;

    /**
     * mContext is set by the cast below, and the icon is then built from it, so the activity
     * passed in is expected to be an EnrollOrderPayActivity.
     */
    public PreOrderPayRecyclerAdapter(Activity context, List<Row> rows) {
        if (context instanceof EnrollOrderPayActivity) {
            mContext = (EnrollOrderPayActivity)context;
        }
        this.rows = rows;
        // Gets the Volley queue and image loader before any bind, because onBindViewHolder skips
        // all ActInfoRow content while mImageLoader is null.
        initNetworkQueue();

        mRightTagIcon = new IconicsDrawable(mContext).icon(FontAwesome.Icon.faw_angle_right)
                .color(ContextCompat.getColor(mContext, R.color.text_black))
                .sizeDp(16);

        mPayWays = new ArrayList<>();
        mPayWays.add("微信");
        mPayWays.add("支付宝");

        // Starts every new adapter on the option reported to the activity as 0.
        bAlipay = true;
    }

    /**
     * Asks the helper singleton only when either reference is still null, so repeated calls keep
     * the existing pair.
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
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1: {
                // Passing attachToRoot false lets RecyclerView attach the view itself while the
                // parent's layout params still apply.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.preorder_pay_attendee_item, parent, false);
                viewHolder = new VHAttendee(v);
                break;
            }
            case 2: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.preorder_pay_act_info_item, parent, false);
                viewHolder = new VHActInfo(v);
                break;
            }
            case 3: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.preorder_pay_fee_ways_item, parent, false);
                viewHolder = new VHPayWays(v);
                break;
            }
            case 4: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.preorder_pay_notes_item, parent, false);
                viewHolder = new VHNotes(v);
                break;
            }
            case 5: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmn_list_section_divider, parent, false);
                viewHolder = new VHSectionDivider(v);
                break;
            }
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);
        if (holder instanceof VHAttendee) {
            AttendeeRow item = (AttendeeRow)getItem(position);
            VHAttendee vholder = (VHAttendee)holder;
            String nickName = item.getNickName();
            String mobile = item.getMobile();
            // A null nickname becomes empty so the concatenation never prints "null". Unless
            // StringUtils.isNull flags the mobile, it is appended in parentheses. Example: "Ann"
            // with "555" gives "Ann(555)", and a null nickname with "555" gives "(555)".
            if (nickName == null) {
                nickName = "";
            }
            if (!StringUtils.isNull(mobile)) {
                nickName += ("(" + mobile + ")");
            }
            vholder.attendeeTV.setText(nickName);
        } else if (holder instanceof  VHActInfo) {
            final ActInfoRow item = (ActInfoRow)getItem(position);
            VHActInfo vholder = (VHActInfo)holder;
            long actId = item.getActId();
            String url = item.getImgUrl();

            // All text fields and the cover image are set inside this check, so none of them are
            // set whenever mImageLoader is null.
            if (mImageLoader != null) {
                vholder.coverImgView.setTag(TAG);
                vholder.titleTV.setText(item.getTitle());
                vholder.timeTV.setText(item.getStartTime());
                vholder.addressTV.setText(item.getAddress());
                vholder.creatorTV.setText(item.getCreatorName());
                vholder.feeTitleTV.setText(item.getTicketCategory());
                // The count is shown as a multiplier; for example, 2 is displayed as "x 2".
                vholder.feeCountTV.setText("x " + item.getCount());
                // The total is the pay_cny_tag string followed by totalFee as formatted by
                // StringUtils.centToYuanStr.
                vholder.totalFeeTV.setText(mContext.getString(R.string.pay_cny_tag) +
                        StringUtils.centToYuanStr(item.getTotalFee()));
                if (mImgSizeInPx <= 0) {
                    mImgSizeInPx = 144;
                }

                // A null URL starts no request. Otherwise the Volley listener shows
                // act_pt_default_pic_03 while loading and act_pt_default_pic_01 if the request
                // fails.
                if (url != null) {
                    mImageLoader.get(url, ImageLoader.getImageListener(vholder.coverImgView,
                        R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
                }
            }
        } else if (holder instanceof VHPayWays) {
            PayWaysRow item = (PayWaysRow)getItem(position);
            VHPayWays vholder = (VHPayWays)holder;
            // Both buttons are set on every bind so a recycled holder never keeps the icons of an
            // earlier state.
            if (bAlipay) {
                vholder.alipayBtn.setImageResource(R.drawable.pay_checked);
                vholder.wechatBtn.setImageResource(R.drawable.pay_uncheck);
            } else {
                vholder.alipayBtn.setImageResource(R.drawable.pay_uncheck);
                vholder.wechatBtn.setImageResource(R.drawable.pay_checked);
            }
            if (vholder.alipayRlyt != null) {
                // The row container and the image button each get a listener, so a tap on either
                // selects the same option. The container is null-checked because the layout may
                // not include it.
                vholder.alipayRlyt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only on a real change: it sets the flag, rebinds this row so the
                        // check icons swap, then reports 0 to the activity. A tap on the option
                        // already chosen does nothing. The position is the one captured when this
                        // holder was bound.
                        if (!bAlipay) {
                            bAlipay = true;
                            notifyItemChanged(position);
                            mContext.setPayWay((byte) 0);
                        }
                    }
                });
            }
            vholder.alipayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!bAlipay) {
                        bAlipay = true;
                        notifyItemChanged(position);
                        mContext.setPayWay((byte) 0);
                    }
                }
            });
            if (vholder.wxRlyt != null) {
                vholder.wxRlyt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mirrors the alipay handlers: clearing the flag selects this option,
                        // rebinds the row and reports 1 to the activity.
                        if (bAlipay) {
                            bAlipay = false;
                            notifyItemChanged(position);
                            mContext.setPayWay((byte) 1);
                        }
                    }
                });
            }

            vholder.wechatBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bAlipay) {
                        bAlipay = false;
                        notifyItemChanged(position);
                        mContext.setPayWay((byte) 1);
                    }
                }
            });

        } else if (holder instanceof VHNotes) {
            // The notes row shows only the desc text of its NotesRow.
            NotesRow item = (NotesRow)getItem(position);
            VHNotes vholder = (VHNotes)holder;
            vholder.descTv.setText(item.getDesc());
        }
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
        // Uses the position as the id, so an id follows its slot in the list rather than the row
        // shown there.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // None of the Row subclasses shown here extends another, so the order of these tests does
        // not change the result. A row matching none of them keeps -1.
        int type = -1;
        if (rows.get(position) instanceof AttendeeRow) {
            type = 1;
        } else if (rows.get(position) instanceof SectionDividerRow) {
            type = 5;
        } else if (rows.get(position) instanceof ActInfoRow) {
            type = 2;
        } else if (rows.get(position) instanceof PayWaysRow) {
            type = 3;
        } else if (rows.get(position) instanceof NotesRow) {
            type = 4;
        }
        return type;
    }

    class VHAttendee extends RecyclerView.ViewHolder {
        TextView attendeeTV;
        public VHAttendee(View itemView) {
            super(itemView);
            // Looks up this holder's views once. A tap anywhere on the row only shows a
            // placeholder toast.
            RelativeLayout rlyt = (RelativeLayout)itemView.findViewById(R.id.preorder_pay_item_rlyt);
            attendeeTV = (TextView)itemView.findViewById(R.id.preorder_pay_item_val_tv);
            ImageButton imgBtn = (ImageButton)itemView.findViewById(R.id.preorder_detail_img_btn);
            // Uses the shared icon built in the constructor, so holders can only be created after
            // it exists.
            imgBtn.setImageDrawable(mRightTagIcon);
            rlyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MsgUtil.showToast(mContext, "attendee is clicked");
                }
            });
        }
    }

    class VHActInfo extends RecyclerView.ViewHolder {
        NetworkImageView coverImgView;
        TextView titleTV;
        TextView timeTV;
        TextView addressTV;
        TextView creatorTV;
        TextView feeTitleTV, feeCountTV, totalFeeTV;
        public VHActInfo(View itemView) {
            super(itemView);
            // Caches every view the ActInfoRow bind fills, so onBindViewHolder needs no
            // findViewById calls.
            coverImgView = (NetworkImageView)itemView.findViewById(R.id.preorder_t3d_item_image);
            titleTV = (TextView)itemView.findViewById(R.id.preorder_t3d_item_title);
            timeTV = (TextView)itemView.findViewById(R.id.preorder_t3d_item_detail1);
            addressTV = (TextView)itemView.findViewById(R.id.preorder_t3d_item_detail2);
            creatorTV = (TextView)itemView.findViewById(R.id.preorder_t3d_item_detail3);
            feeTitleTV = (TextView)itemView.findViewById(R.id.preorder_act_info_item_fee_title_tv);
            feeCountTV = (TextView)itemView.findViewById(R.id.preorder_act_info_item_fee_num_tv);
            totalFeeTV = (TextView)itemView.findViewById(R.id.preorder_act_info_item_fee_val_tv);
        }
    }


    class VHPayWays extends RecyclerView.ViewHolder {
        LinearLayout llyt;
        RelativeLayout alipayRlyt, wxRlyt;
        ImageButton alipayBtn, wechatBtn;
        public VHPayWays(View itemView) {
            super(itemView);
            llyt = (LinearLayout)itemView.findViewById(R.id.preorder_fee_ways_llyt);
            // onBindViewHolder null-checks both containers, so either may be missing from the
            // layout. The two image buttons are used without a check.
            alipayRlyt = (RelativeLayout)itemView.findViewById(R.id.preorder_pay_alipay_rlyt);
            wxRlyt = (RelativeLayout)itemView.findViewById(R.id.preorder_pay_wechat_rlyt);
            alipayBtn = (ImageButton)itemView.findViewById(R.id.preorder_pay_alipay_img_btn);
            wechatBtn = (ImageButton)itemView.findViewById(R.id.preorder_pay_wechat_img_btn);
        }
    }

    class VHNotes extends RecyclerView.ViewHolder {
        TextView descTv;

        public VHNotes(View itemView) {
            super(itemView);
            descTv = (TextView)itemView.findViewById(R.id.preorder_notes_title_tv);
        }
    }

    /**
     * Holds no view references, because the divider layout is static and onBindViewHolder has
     * nothing to fill.
     */
    class VHSectionDivider extends RecyclerView.ViewHolder {

        public VHSectionDivider(View itemView) {
            super(itemView);
        }
    }

    /**
     * Base of every list item. The concrete subclass, not the tag, decides the view type. Each
     * subclass constructor sets the tag, and no getter for it exists here.
     */
    public static abstract class Row {
        private String tag;

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    public static class AttendeeRow extends Row {
        private String nickName;
        private String mobile;

        /**
         * Either argument may be null: the bind replaces a null nickname with an empty string and
         * checks mobile with StringUtils.isNull.
         */
        public AttendeeRow(String nickName, String mobile) {
            this.nickName = nickName;
            this.mobile = mobile;
            setTag("attendee");
        }

        public String getMobile() {
            return mobile;
        }

        public String getNickName() {
            return nickName;
        }
    }

    public static final class SectionDividerRow extends Row {

        public SectionDividerRow() {
            setTag("sdivider");
        }
    }

    /**
     * Only imgUrl and creatorName can be set after construction. Until they are set, both stay
     * null, so no cover is requested and the creator text receives null.
     */
    public static class ActInfoRow extends Row {
        private long actId;
        private long creator;
        private String title;
        private String startTime;
        private String address;
        private String creatorName;
        private String ticketCategory;
        private int count;
        private long totalFee;

        private String imgUrl;

        /**
         * fee is stored as totalFee, the amount the bind formats through centToYuanStr.
         */
        public ActInfoRow(long actId, long creator, String title, String startTime, String address,
                          String ticketCategory, int count, long fee) {
            this.actId = actId;
            this.creator = creator;
            this.title = title;
            this.startTime = startTime;
            this.address = address;
            this.ticketCategory = ticketCategory;
            this.count = count;
            this.totalFee = fee;
            setTag("actInfo");
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public long getActId() {
            return actId;
        }

        public String getAddress() {
            return address;
        }

        public int getCount() {
            return count;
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

        public String getTicketCategory() {
            return ticketCategory;
        }

        public String getTitle() {
            return title;
        }

        public long getTotalFee() {
            return totalFee;
        }
    }

    public static class NotesRow extends Row {
        private String desc;

        public NotesRow(String desc) {
            this.desc = desc;
            setTag("notes");
        }

        public String getDesc() {
            return desc;
        }
    }

    /**
     * The adapter never reads the title, icon URL or selected flag; the pay-way state on screen
     * comes from bAlipay.
     */
    public static class PayWaysRow extends Row {
        private String payTitle;
        private String iconUrl;
        private boolean selected;

        public PayWaysRow(String payTitle, String iconUrl, boolean bSelected) {
            setTag("payways");
            this.payTitle = payTitle;
            this.iconUrl = iconUrl;
            this.selected = bSelected;
        }
    }
}
