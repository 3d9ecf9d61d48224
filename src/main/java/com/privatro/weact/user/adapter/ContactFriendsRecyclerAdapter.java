/*
 * Backs a contacts list made of Row objects, where each row is either a Section header or a
 * UserItem for one contact. getItemViewType maps each row's class to a view type,
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder fills it from the row
 * at the same position. setRows must run before the RecyclerView asks for the item count, because
 * the row list stays null until then. For a user row, its status decides whether a waiting hint or
 * an action button is shown. A tap on that button is passed to OnRecyclerAdapterClickListener with
 * the contact's phone number, the row position and the status.
 */
package com.privatro.weact.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.user.ui.activity.AddFriendsFromContactsActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 从通讯录添加朋友
 */

public class ContactFriendsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used as the log tag, and also set as the tag of each user row's image view during binding.
     */
    private static final String TAG = ContactFriendsRecyclerAdapter.class.getSimpleName();


    /**
     * Common type for the mixed list, so that headers and contacts can share one list and one set
     * of positions.
     */
    public static abstract class Row {
    }

    /**
     * Header row; binding shows the text "*" as a blank title.
     */
    public static final class Section extends Row {
        public final String text;

        public Section(String text) {
            this.text = text;
        }
    }

    /**
     * A contact row; compareTo orders contacts by pyIndex with String.compareTo, so "Li" sorts
     * before "Wang" and any uppercase letter sorts before any lowercase one.
     */
    public static final class UserItem extends Row implements Comparable<UserItem> {
        public String nickName;
        public String wzdName;
        public final String phoneNum;
        public String wzdId;
        public final Bitmap pvImg;
        /**
         * Values outside 0 to 3 hide both the waiting hint and the button panel when the row is
         * bound.
         */
        private int status; // 0: 未注册  1:注册但不是好友  2：注册但在请求好友  3: 注册但等待对方同意我们做好友
        private String pyIndex;    // 拼音

        /**
         * pyIndex is set to the nickname itself, or to "" when the nickname is null, so compareTo
         * never works on a null key.
         */
        public UserItem(String v,String p, String _wzdId, Bitmap img, int status) {
            nickName = v;
            pyIndex = v != null ? v : "";
            phoneNum = p;
            wzdId = _wzdId;
            pvImg = img;
            this.status = status;
        }


        @Override
        public int compareTo(UserItem dm) {
            int ret = pyIndex.compareTo(dm.getPyIndex());
            return ret;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getPyIndex() {
            return pyIndex;
        }

    }

    /**
     * Loading state for paging; setLoaded clears the flag and setOnLoadMoreListener stores the
     * listener.
     */
    private OnLoadMoreListener onLoadMoreListener;

    private int visibleThreshold;
    private boolean loading;

    /**
     * Stays null until setRows is first called, so getItemCount, getItem and getItemViewType throw
     * a NullPointerException before that call.
     */
    private List<Row> rows;

    /**
     * Left null when the constructor's context is not an AddFriendsFromContactsActivity; binding a
     * user row then fails at getString or ContextCompat.getColor.
     */
    private AddFriendsFromContactsActivity mContext;
    // normal item type
    private static final int VIEW_TYPE_SECTION = 0x01;
    /**
     * getItemViewType returns -1 for any other Row subclass, and onCreateViewHolder returns a null
     * holder for that type.
     */
    private static final int VIEW_TYPE_USER_ITEM = 0x03;
    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;

    private OnRecyclerAdapterClickListener mAdapterClickLister;

    public interface OnRecyclerAdapterClickListener {

        public void confirmBtnTapped(String phoneNum, int position, int status);
    }

    /**
     * Sets the visible threshold to 3, keeps the context only if it is the expected activity,
     * fetches the shared Volley queue, then stores the click listener.
     */
    public ContactFriendsRecyclerAdapter(Context context, WeakReference<RecyclerView> rclvWeakRef, OnRecyclerAdapterClickListener adapterClickListener) {

        mContext = null;
        mAdapterClickLister = null;

        visibleThreshold = 3;
        if(context instanceof AddFriendsFromContactsActivity)
        {
            mContext = (AddFriendsFromContactsActivity)context;
        }

        initNetworkQueue();
        mAdapterClickLister = adapterClickListener;

    }

    /**
     * The first call copies _rows into a new list, and later calls refill that same list, so later
     * changes to the caller's list do not reach the adapter. The RecyclerView is not notified
     * here, so the new rows only appear after the caller triggers a notify call.
     */
    public void setRows(List<Row> _rows) {
        if (this.rows == null) {
            this.rows = new ArrayList<>(_rows);
        }
        else {
            rows.clear();
            for (Row row : _rows) {
                rows.add(row);
            }
        }
    }

    /**
     * Fetches the queue and the image loader from the WEAVolleyHelper singleton only while either
     * one is missing, so repeated calls do nothing.
     */
    public void initNetworkQueue() {

        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    @Override
    public int getItemCount() {
        // Return item count
        return rows.size();
    }

    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_SECTION:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cmn_list_row_section, parent, false);
                holder = new VHSection(v);
                break;
            case VIEW_TYPE_USER_ITEM:
                View cmnView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cmn_contact_user_rcv_item, parent, false);
                holder = new VHUserItem(cmnView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);

        if(holder instanceof VHHeader){

        }
        else if (holder instanceof VHSection) {
            Section sectItem = (Section) getItem(position);
            VHSection vhSection = (VHSection) holder;
            // "*" marks a section whose header should show no text.
            if(sectItem.text.equals("*"))
            {
                vhSection.txtTitleTV.setText("");
            }
            else {
                vhSection.txtTitleTV.setText(sectItem.text);
            }

        } else if (holder instanceof VHUserItem) {
            final UserItem item1 = (UserItem) getItem(position);
            VHUserItem vhItem = (VHUserItem) holder;
            vhItem.titleTV.setText(item1.nickName);
            // Shows the phone number when the contact has no wzdName; otherwise shows the
            // localized hint followed by the name, for example "hint: Tom".
            if(TextUtils.isEmpty(item1.wzdName)) {
                vhItem.detailTV.setText(item1.phoneNum);
            }
            else {
                String wzdHint = mContext.getString(R.string.contact_wzd_hint);
                vhItem.detailTV.setText(wzdHint + ": " + item1.wzdName);
            }

            vhItem.imageV.setTag(TAG);
            // Uses the bitmap stored with the contact, or the default logo when there is none;
            // without the else branch a recycled view would keep an earlier contact's image.
            if(item1.pvImg != null) {
                vhItem.imageV.setImageBitmap(item1.pvImg);
            }
            else {
                vhItem.imageV.setImageResource(R.drawable.default_user_logo);
            }
            Log.d(TAG, "onBindViewHolder: status:" + item1.status);
            // Status 2 and status 3 show the waiting hint with different texts and hide the button
            // panel.
            if(item1.status == 2) {
                // 已经发出了添加朋友的请求
                showOrHideAgreementHint(true, vhItem);
                vhItem.waitingHintTV.setText(R.string.contact_added_hint);
            }
            else if(item1.status == 3) {
                showOrHideAgreementHint(true, vhItem);
                vhItem.waitingHintTV.setText(R.string.contact_invited_hint);
            }
            else if(item1.status == 1 || item1.status == 0) {
                // 还没有加为朋友或未注册，这里item1.status==1表示在服务器上还没有新朋友加为自己的好友
                showOrHideAgreementHint(false, vhItem);
                // Status 0 gets a blue invite button and status 1 gets a green add button; the
                // listener receives the status so it can tell the two apart.
                if(item1.status == 0) {
                    vhItem.agreeBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.invite_btn_blue));
                    vhItem.agreeBtn.setText(R.string.contact_invite_title);
                }
                else {
                    vhItem.agreeBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.btn_green));
                    vhItem.agreeBtn.setText(R.string.contact_add_title);
                }
                vhItem.agreeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position and status as they were when the row was bound;
                        // they stay stale until the row is bound again.
                        mAdapterClickLister.confirmBtnTapped(item1.phoneNum, position, item1.status);
                    }
                });
            }
            else {
                // Sets visibility directly, because no branch above has prepared this recycled
                // holder.
                vhItem.waitingHintTV.setVisibility(View.GONE);
                vhItem.agreementLlyt.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick: itemView clicked pos:" + position);
                }
            });
        }


    }

    /**
     * Makes the waiting hint and the button panel mutually exclusive. Both views are set on every
     * bind because recycled holders keep whatever visibility the previous row left; each change is
     * made only when the current state differs.
     */
    private void showOrHideAgreementHint(boolean isToShow, VHUserItem vhItem) {
        boolean isVisible = vhItem.waitingHintTV.getVisibility() == View.VISIBLE;
        if(isToShow) {
            if (!isVisible) {
                vhItem.waitingHintTV.setVisibility(View.VISIBLE);
            }
            if (vhItem.agreementLlyt.getVisibility() == View.VISIBLE) {
                vhItem.agreementLlyt.setVisibility(View.GONE);
            }
        }
        else {
            if (isVisible) {
                vhItem.waitingHintTV.setVisibility(View.GONE);
            }
            if (vhItem.agreementLlyt.getVisibility() != View.VISIBLE) {
                vhItem.agreementLlyt.setVisibility(View.VISIBLE);
            }
        }
    }


    class VHHeader extends RecyclerView.ViewHolder {
        protected VHHeader() {
            super(null);
        }
    }


    /**
     * Looks up the child views once at creation, so binding does not repeat findViewById.
     */
    class VHUserItem extends RecyclerView.ViewHolder {
        NetworkImageView imageV;
        TextView titleTV;
        TextView detailTV;
        TextView waitingHintTV;
        LinearLayout agreementLlyt;

        Button agreeBtn;

        public VHUserItem(View itemView) {
            super(itemView);
            imageV = (NetworkImageView) itemView.findViewById(R.id.item_image);
            titleTV = (TextView) itemView.findViewById(R.id.item_title);
            detailTV = (TextView) itemView.findViewById(R.id.item_detail);
            waitingHintTV = (TextView)itemView.findViewById(R.id.contact_added_hint_tv);
            agreementLlyt = (LinearLayout)itemView.findViewById(R.id.new_user_agreement_llyt);
            agreeBtn = (Button)itemView.findViewById(R.id.new_user_agree_btn);
        }
    }

    class VHSection extends RecyclerView.ViewHolder {
        TextView txtTitleTV;

        public VHSection(View itemView) {
            super(itemView);
            txtTitleTV = (TextView) itemView.findViewById(R.id.item_value_tv);
        }
    }


    /**
     * Marks the current page load as finished.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Delegates to the default, which returns RecyclerView.NO_ID unless stable ids are set up
     * elsewhere.
     */
    @Override
    public long getItemId(int pos) {
        return super.getItemId(pos);
    }

    /**
     * Chooses the view type from the row's runtime class, which keeps it matched to the casts in
     * onBindViewHolder.
     */
    @Override
    public int getItemViewType(int pos) {
        int type = -1;
        if (rows.get(pos) instanceof Section) {
            type = VIEW_TYPE_SECTION;
        }
        else if (rows.get(pos) instanceof UserItem) {
            type = VIEW_TYPE_USER_ITEM;
        }
        return type;
    }
}
