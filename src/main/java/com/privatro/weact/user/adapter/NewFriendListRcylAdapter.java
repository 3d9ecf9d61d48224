package com.privatro.weact.user.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.ui.activity.NewFriendListActivity;

import java.util.List;

/**
 * Adapter for incoming friend requests. Each row's buttons and hint depend on the item's status
 * code, and taps are passed to the NewFriendHandleListener given at construction.
 */
public class NewFriendListRcylAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = NewFriendListRcylAdapter.class.getSimpleName();
    private NewFriendListActivity mContext = null;
    private List<ActFriendBean> mItems = null;

    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;

    private NewFriendHandleListener friendHandleListener;

    public interface NewFriendHandleListener {
        void confirmBtnTapped(long friendId, int pos, boolean isNewContact);
        void refuseBtnTapped(long friendId, int pos);
        void itemTapped(long friendId, int pos);
    }

    public NewFriendListRcylAdapter(NewFriendListActivity context, List<ActFriendBean> items,
                                    NewFriendHandleListener friendHandlerListener) {
        mContext = context;
        mItems = items;
        this.friendHandleListener = friendHandlerListener;

        initNetworkQueue();
    }

    /**
     * Fetches the shared queue and loader only when one of them is missing. A second call after
     * both are set does nothing.
     */
    public void initNetworkQueue() {
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            // 初始化网络相关组件
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    /**
     * Only swaps the list reference. The caller must trigger the notify so rows redraw.
     */
    public void setmItems(List<ActFriendBean> mItems) {
        this.mItems = mItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_new_user_cardview_row, parent, false);
        RecyclerView.ViewHolder viewHolder = new VHNewUserItem(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ActFriendBean newFriend = getItem(position);
        final long friendId = newFriend.getFriendId();
        final VHNewUserItem vhItem = (VHNewUserItem) holder;
        vhItem.titleTV.setText(newFriend.getNickName());
        vhItem.detailTV.setText("走动号:"+ friendId);
        vhItem.descTV.setText(newFriend.getDesc());

        // The portrait URL is built from the friend id alone, so rows with the same id share one
        // image request.
        String imgUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(friendId, true);
        // Status handling and click listeners are set only inside this branch. If the loader is
        // null, rows show text only and have no tap handling.
        if (mImageLoader != null) {
            vhItem.imageV.setTag(TAG); // 设置Image View的Tag
            if (vhItem.imageRequest != null) {
                vhItem.imageRequest.cancelRequest();
            }
            // Per Volley's getImageListener, pic_03 shows while loading and pic_01 shows on error.
            vhItem.imageRequest = mImageLoader.get(imgUrl, ImageLoader.getImageListener(vhItem.imageV,
                    R.drawable.act_pt_default_pic_03,
                    R.drawable.act_pt_default_pic_01));

            Log.d(TAG, "onBindViewHolder: status:"+newFriend.getStatus());

            // byteValue() unboxes the status, so a null status throws here. Status 2 shows the
            // waiting hint instead of the buttons.
            if (newFriend.getStatus().byteValue() == 2) {
                // 正在申请
                showOrHideAgreementHint(true, vhItem);
            }
            else if (newFriend.getStatus().byteValue() == 3) {
                // Status 3 shows agree and refuse. Both taps go through the same listener class
                // and are told apart by view id.
                showOrHideAgreementHint(false, vhItem);

                vhItem.agreeBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.btn_blue));
                vhItem.agreeBtn.setText(R.string.new_user_agree_title);
                // Listeners are recreated on every bind, so the captured position matches this
                // binding.
                vhItem.agreeBtn.setOnClickListener(new MyOnClickListener(friendId, position));
                vhItem.refuseBtn.setOnClickListener(new MyOnClickListener(friendId, position));
            }
            else if (newFriend.getStatus().byteValue() == 11) {
                // 新好友
                showOrHideAgreementHint(false, vhItem);

                // Status 11 reuses the agree button as an "add" button. Its listener passes
                // isNewContact true to confirmBtnTapped.
                vhItem.agreeBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.back_grey));
                vhItem.agreeBtn.setText(R.string.contact_add_title);
                vhItem.agreeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.text_black));
                vhItem.agreeBtn.setOnClickListener(new MyOnClickListener(friendId, position, true));
            }
            else {
                // For any other status, both the waiting hint and the agreement buttons are
                // hidden.
                vhItem.waitingHintTV.setVisibility(View.GONE);
                vhItem.agreementLlyt.setVisibility(View.GONE);
            }

            // 单击行事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick: itemView clicked pos:"+position);
                }
            });

            vhItem.contentLlyt.setOnClickListener(new MyOnClickListener(friendId, position));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public ActFriendBean getItem(int position) {
        return mItems.get(position);
    }

    class VHNewUserItem extends RecyclerView.ViewHolder {
        LinearLayout contentLlyt;
        NetworkImageView imageV;
        ImageLoader.ImageContainer imageRequest;
        TextView titleTV;
        TextView detailTV;
        TextView descTV;
        TextView waitingHintTV;
        LinearLayout agreementLlyt;
        Button agreeBtn;
        Button refuseBtn;

        public VHNewUserItem(View itemView) {
            super(itemView);
            contentLlyt = (LinearLayout) itemView.findViewById(R.id.item_title_detail_rlyt);
            imageV = (NetworkImageView) itemView.findViewById(R.id.item_image);
            titleTV = (TextView) itemView.findViewById(R.id.item_title);
            detailTV = (TextView) itemView.findViewById(R.id.item_detail);
            descTV = (TextView) itemView.findViewById(R.id.item_desc_info);
            waitingHintTV = (TextView) itemView.findViewById(R.id.new_user_waiting_hint_tv);
            agreementLlyt = (LinearLayout) itemView.findViewById(R.id.new_user_agreement_llyt);
            agreeBtn = (Button) itemView.findViewById(R.id.new_user_agree_btn);
            refuseBtn = (Button) itemView.findViewById(R.id.new_user_refuse_btn);
        }
    }

    /**
     * Keeps the waiting hint and the agreement layout mutually exclusive. It calls setVisibility
     * only when the current state differs.
     */
    private void showOrHideAgreementHint(boolean showHint, VHNewUserItem vhItem) {
        boolean isHintVisible = (vhItem.waitingHintTV.getVisibility()==View.VISIBLE) ? true : false;
        if(showHint) {
            if (!isHintVisible)
                vhItem.waitingHintTV.setVisibility(View.VISIBLE);

            if (vhItem.agreementLlyt.getVisibility() == View.VISIBLE)
                vhItem.agreementLlyt.setVisibility(View.GONE);
        }
        else {
            if (isHintVisible)
                vhItem.waitingHintTV.setVisibility(View.GONE);

            if (vhItem.agreementLlyt.getVisibility() != View.VISIBLE)
                vhItem.agreementLlyt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener class serves the agree, refuse and row-content views, dispatching on the
     * clicked view's id. Any other id does nothing.
     */
    class MyOnClickListener implements View.OnClickListener{

        private long friendId;
        private int position;
        private boolean bNewContact;

        public MyOnClickListener(long friendId, int pos) {
            this.friendId = friendId;
            this.position = pos;
            this.bNewContact = false;
        }
        public MyOnClickListener(long friendId, int pos, boolean bNewContact) {
            this.friendId = friendId;
            this.position = pos;
            this.bNewContact = bNewContact;
        }

        @Override
        public void onClick(View view) {
            // Ids of zero or below are ignored, so no handler call is made for them.
            if (friendId <= 0) return;

            int viewId = view.getId();
            if (viewId == R.id.new_user_agree_btn) {
                if (friendHandleListener != null) {
                    friendHandleListener.confirmBtnTapped(friendId, position, bNewContact);
                }
            }
            else if (viewId == R.id.new_user_refuse_btn) {
                if (friendHandleListener != null) {
                    friendHandleListener.refuseBtnTapped(friendId, position);
                }
            }
            else if(viewId ==  R.id.item_title_detail_rlyt) {
                if (friendHandleListener != null) {
                    friendHandleListener.itemTapped(friendId, position);
                }
            }

        }
    }
    
}
