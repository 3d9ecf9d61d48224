/*
 * Binds a list of members to roll-call rows, each showing a portrait, a shortened nickname with
 * the enrolled count, a type label, a check box, and minus and add buttons around a count; a null
 * list item becomes a progress row instead. Edits made on the rows are not written to the beans.
 * They are kept in rollNumMap, keyed by user id, which the check box and button listeners update
 * and onBindViewHolder reads back to redraw the row. getRollNumMap later compares that map against
 * the beans and returns only the members whose state differs. Replacing the list through
 * setDataList drops every pending edit.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.common.base.recycler.BaseRecyclerAdapter;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.functions.ui.activity.RollUpActivity;
import com.privatro.weact.user.WEAUserHelper;
import com.mikepenz.iconics.view.IconicsButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RollupListRecyclerAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, ActMemberBean> {
    private static final String TAG = RollupListRecyclerAdapter.class.getSimpleName();
    private RollUpActivity mContext = null;
    private OnRecyclerAdapterClickListener mAdapterClickLister = null;
    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;
    /**
     * Pending edits per user id. An entry exists only after the member's check box or a count
     * button has been touched; rows without one are drawn straight from the bean.
     */
    private Map<Long, StatusCountItem> rollNumMap; // userId, <isChecked,count>

    /**
     * mContext stays null unless the context is a RollUpActivity, and the check box listener
     * dereferences it, so rows must only be toggled under that activity.
     */
    public RollupListRecyclerAdapter(Context context, List<ActMemberBean> mDataList, OnRecyclerAdapterClickListener adapterClickListener) {
        // rollNumMap is still null at this call, which is why setDataList guards its clear; the
        // map is created just below.
        setDataList(mDataList);
        if (context instanceof RollUpActivity) {
            mContext = (RollUpActivity) context;
        }
        mAdapterClickLister = adapterClickListener;
        initNetworkQueue();
        if (rollNumMap == null) {
            rollNumMap = new HashMap<>();
        }
    }

    /**
     * Fetches the shared queue and loader only when either is missing, so calling it again is
     * cheap.
     */
    public void initNetworkQueue() {
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    /**
     * Entries store positions into the current list, so they are cleared whenever the list is
     * replaced to keep getRollNumMap from reading a different bean at a stale position.
     */
    @Override
    public void setDataList(List<ActMemberBean> newItems) {
        super.setDataList(newItems);
        if (rollNumMap != null) {
            rollNumMap.clear();
        }
    }

    /**
     * View type 3 comes from a null item and 1 from any other, matching getItemViewType; any other
     * value yields a null holder.
     */
    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);
        BaseRecyclerViewHolder holder = null;
        switch (viewType) {
            case 3: // progress item
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wea_progress_item, parent, false);
                holder = new ProgressViewHolder(v);
                break;
            case 1: // member item
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rollup_list_item, parent, false);
                holder = new VHMemberItem(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position, ActMemberBean data) {
        Log.d(TAG, "onBindViewHolder: pos:" + position);
        // data should not be null here!
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else if (holder instanceof VHMemberItem) {
            final VHMemberItem viewHolder = (VHMemberItem) holder;
            String imgUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(data.getUserId(), true);
            // Without an image loader the row is left unbound, with text, listeners and check
            // state still those of the recycled view.
            if (mImageLoader == null) {
                return;
            }
            viewHolder.imageV.setTag(TAG);
            // A recycled holder may still have a portrait request in flight for its previous
            // member; cancelling it keeps that image from landing on this row.
            if (viewHolder.imageRequest != null) {
                viewHolder.imageRequest.cancelRequest();
            }
            viewHolder.imageRequest = mImageLoader.get(imgUrl, ImageLoader.getImageListener(viewHolder.imageV, R.drawable.act_pt_default_pic_03, R.drawable.act_pt_default_pic_01));
            viewHolder.titleTV.setText(outputEnrollTitleToDisplay(data));
            viewHolder.detailTV.setText(data.outTypeStr());
            // Type byte 1 is drawn cyan, and every other type light gray.
            if(data.getType().byteValue() == 1){
                viewHolder.detailTV.setTextColor(Color.CYAN);
            }
            else
            {
                viewHolder.detailTV.setTextColor(Color.LTGRAY);
            }
            viewHolder.detailTV.setOnClickListener(new MyOnClickListener(position));
            final Long memberId = data.getUserId();
            viewHolder.titleTV.setOnClickListener(new MyOnClickListener(position));
            viewHolder.imageV.setOnClickListener(new MyOnClickListener(position));
            viewHolder.rollupMinusBtn.setOnClickListener(new MyOnClickListener(position, memberId));
            viewHolder.rollupAddBtn.setOnClickListener(new MyOnClickListener(position, memberId));
            // The new listener replaces the recycled view's listener before setChecked below
            // restores the state, so a state change caused by binding is recorded against this
            // member rather than the previous one.
            viewHolder.rollupCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                    // Count buttons are usable only while the member is checked.
                    if (bChecked) {
                        viewHolder.rollupAddBtn.setEnabled(true);
                        viewHolder.rollupMinusBtn.setEnabled(true);
                    } else {
                        viewHolder.rollupAddBtn.setEnabled(false);
                        viewHolder.rollupMinusBtn.setEnabled(false);
                    }
                    StatusCountItem item = rollNumMap.get(memberId);
                    // On first touch the entry starts from startCount; for example, a member who
                    // has not arrived with 4 enrolled starts at 4.
                    if(item == null){
                        StatusCountItem item1 = new StatusCountItem(bChecked, startCount(data));
                        item1.setPosition(position);
                        rollNumMap.put(data.getUserId(), item1);
                    }else{
                        if(item.isbChecked() != bChecked){
                            item.setbChecked(bChecked);
                            item.setPosition(position);
                            // Unchecking a member who had not arrived resets the count to the
                            // enrolled count; for example, a count raised from 4 to 6 goes back to
                            // 4.
                            if(!data.beenArrived() && !item.isbChecked()){
                                item.setArrivedCount(data.getCount());
                            }
                            rollNumMap.put(memberId, item);
                        }
                    }

                    // The refresh is posted to the activity's handler instead of run here, since
                    // this callback can fire from setChecked while the row is being bound. After
                    // 500 ms the row rebinds from the updated entry.
                    mContext.getmHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RollupListRecyclerAdapter.this.notifyItemChanged(position);
                        }
                    }, 500);
                }
            });
            //  checkbox 和 加减显示更新
            StatusCountItem item = rollNumMap.get(memberId);
            // An untouched row is checked only when the member has arrived, and then shows the
            // arrived count; otherwise it shows the enrolled count. For example, a member who has
            // not arrived with 3 enrolled shows unchecked with 3.
            if (item == null) {
                int count = data.getArrivedCount();
                if(!data.beenArrived())
                    count = data.getCount();
                viewHolder.rollupCheckBox.setChecked(data.beenArrived());
                viewHolder.rollupNumTV.setText(String.valueOf(count));
            }
            else{
                // For a touched row, an unchecked entry shows the enrolled count whatever count
                // the entry holds.
                int count = item.getArrivedCount();
                if (!item.isbChecked())
                    count = data.getCount();
                viewHolder.rollupCheckBox.setChecked(item.isbChecked());
                viewHolder.rollupNumTV.setText(String.valueOf(count));
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        ActMemberBean bean = getItem(position);
        // A null item is drawn as the progress row (type 3), and every other item as a member row
        // (type 1).
        return bean == null ? 3 : 1;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * -1 is ignored. Any other position is forwarded to the listener given at construction, if
     * there is one.
     */
    public void onEntireRow(int pos) {
        if (pos != -1) {
            if (mAdapterClickLister != null) {
                mAdapterClickLister.onRecyclerItemClick(pos);
            }
        }
    }


    public static class ProgressViewHolder extends BaseRecyclerViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    class VHMemberItem extends BaseRecyclerViewHolder {
        NetworkImageView imageV;
        TextView titleTV;
        TextView detailTV;
        CheckBox rollupCheckBox;
        IconicsButton rollupMinusBtn;
        IconicsButton rollupAddBtn;
        TextView rollupNumTV;
        ImageLoader.ImageContainer imageRequest;

        public VHMemberItem(View itemView) {
            super(itemView);
            imageV = (NetworkImageView) itemView.findViewById(R.id.item_image);
            titleTV = (TextView) itemView.findViewById(R.id.item_title);
            detailTV = (TextView) itemView.findViewById(R.id.item_detail);
            rollupCheckBox = (CheckBox) itemView.findViewById(R.id.rollup_checkbox);
            rollupMinusBtn = (IconicsButton) itemView.findViewById(R.id.dialog_enroll_minus_btn);
            rollupAddBtn = (IconicsButton) itemView.findViewById(R.id.dialog_enroll_add_btn);
            rollupNumTV = (TextView)itemView.findViewById(R.id.dialog_enroll_tv2);
        }
    }

    /**
     * Row clicks use the one-argument constructor, which leaves memberId at 0. Only the count
     * buttons carry a real user id, since only they read and write rollNumMap.
     */
    class MyOnClickListener implements View.OnClickListener {
        int position;
        long memberId;

        public MyOnClickListener(int position) {
            this.position = position;
            this.memberId = 0;
        }

        public MyOnClickListener(int position, long memberId) {
            this.position = position;
            this.memberId = memberId;
        }

        @Override
        public void onClick(View view) {
            // The detail text reports a row click directly, and the title and portrait reach the
            // same call through default.
            switch (view.getId()) {
                case R.id.item_detail:
                    onEntireRow(position);
                    break;
                case R.id.dialog_enroll_minus_btn:
                    Log.d(TAG, "onClick: minus_btn");
                    StatusCountItem item = rollNumMap.get(memberId);
                    // With no entry, the member starts as checked with the count the row displays.
                    if(item == null) {
                        item = new StatusCountItem(true, startCount(getItem(position)));
                        item.setPosition(position);
                    }
                    // The count never drops below 1; for example, 3 becomes 2 and 1 stays 1.
                    int count = item.getArrivedCount();
                    if(count <= 1)
                        count = 1;
                    else
                        --count;
                    item.setArrivedCount(count);
                    rollNumMap.put(memberId, item);
                    RollupListRecyclerAdapter.this.notifyItemChanged(position);
                    break;
                case R.id.dialog_enroll_add_btn:
                    item = rollNumMap.get(memberId);
                    if(item == null) {
                        item = new StatusCountItem(true, startCount(getItem(position)));
                        item.setPosition(position);
                    }
                    // A count of 0 or less jumps to 1; otherwise it rises by one and is capped at
                    // 10, so 9 becomes 10 and 10 stays 10.
                    count = item.getArrivedCount();
                    if(count <= 0)
                        count = 1;
                    else
                        ++count;
                    if(count > 10)
                        count = 10;
                    item.setArrivedCount(count);
                    rollNumMap.put(memberId, item);
                    RollupListRecyclerAdapter.this.notifyItemChanged(position);
                    break;
                default:
                    onEntireRow(position);
            }
        }
    }

    public interface OnRecyclerAdapterClickListener {
        void onRecyclerItemClick(int pos);
    }

    // The count a row starts from: the arrived count if the member has arrived, and the enrolled
    // count otherwise.
    private static int startCount(ActMemberBean member) {
        return member.beenArrived() ? member.getArrivedCount() : member.getCount();
    }

    /**
     * Keeps at most the first 10 characters of the nickname and, when the enrolled count is
     * non-zero, appends that count in parentheses with a unit character. For example,
     * "abcdefghijkl" with count 3 is cut to "abcdefghij" before the count is added. An empty or
     * null nickname gives "" even when there is a count.
     */
    private String outputEnrollTitleToDisplay(ActMemberBean member) {
        final int MAX_DISPLAY_LEN = 10;
        String titleStr = member.getNickName();
        if (!TextUtils.isEmpty(titleStr)) {
            int len = (titleStr.length() < MAX_DISPLAY_LEN) ? titleStr.length() : MAX_DISPLAY_LEN;
            titleStr = titleStr.substring(0, len);
            if (member.getCount() != 0) {
                titleStr = String.format("%s (%d\u4eba)", titleStr, member.getCount());
            }
        } else {
            titleStr = "";
        }
        return titleStr;
    }

    /**
     * Maps each user id whose entry differs from its bean, in check state or in count, to the
     * count to submit, using 0 for a member unchecked here. For example, an arrived member whose
     * count of 2 is raised to 3 maps to 3, while an entry that matches its bean is left out.
     * Returns null when there are no entries, and an empty map when entries exist but none differ.
     */
    public Map<Long, Integer> getRollNumMap() {
        Map<Long, Integer> retVal = null;
        if (rollNumMap != null && !rollNumMap.isEmpty()) {
            retVal = new HashMap<>();
            Set<Long> keys = rollNumMap.keySet();
            for (Long key : keys) {
                StatusCountItem item = rollNumMap.get(key);
                if(item != null) {
                    int arrivedCnt = item.getArrivedCount();
                    int position = item.getPosition();
                    ActMemberBean bean = getItem(position);
                    // The bean is looked up by the position stored in the entry, not by user id.
                    if(item.isbChecked() != bean.beenArrived() || arrivedCnt != bean.getArrivedCount().intValue()) {
                        if(!item.isbChecked()) // 取消本次点到
                            arrivedCnt = 0;
                        retVal.put(key, arrivedCnt);
                    }
                }
            }
            Log.d(TAG, "getRollNumMap: retval:" + retVal);
        }
        return retVal;
    }
    /**
     * position stays 0 unless setPosition is called; each of the three places that create an entry
     * sets it right after construction.
     */
    class StatusCountItem {
        int position;
        int arrivedCount;
        boolean bChecked;

        public StatusCountItem(boolean bChecked, int arrivedCount) {
            this.arrivedCount = arrivedCount;
            this.bChecked = bChecked;
        }

        public int getArrivedCount() {
            return arrivedCount;
        }

        public void setArrivedCount(int arrivedCount) {
            this.arrivedCount = arrivedCount;
        }

        public boolean isbChecked() {
            return bChecked;
        }

        public void setbChecked(boolean bChecked) {
            this.bChecked = bChecked;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
