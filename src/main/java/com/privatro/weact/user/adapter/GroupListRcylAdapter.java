/*
 * Lists friend groups as swipe-to-reveal rows that show "name(memberCount)". Tapping a title opens
 * GroupDetailActivity with the group's entity id. Tapping the revealed delete button closes the
 * row and asks for confirmation; on OK the hosting GroupListActivity's removeItem is called. The
 * constructor casts the context, so it must be a GroupListActivity, and removeItem here removes
 * the data and sends item-level notifications so the removal animates.
 */
package com.privatro.weact.user.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.bean.ActUserGroupBean;
import com.privatro.weact.common.base.recycler.BaseRecyclerAdapter;
import com.privatro.weact.othershelper.RecyclerViewDragHolder;
import com.privatro.weact.user.ui.activity.GroupDetailActivity;
import com.privatro.weact.user.ui.activity.GroupListActivity;
import com.privatro.weact.utils.FrameworkUtil;

import java.util.List;

public class GroupListRcylAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, ActUserGroupBean> {
    private static final String TAG = GroupListRcylAdapter.class.getSimpleName();
    /**
     * This holds the hosting activity, used to start the detail screen and to route deletions.
     */
    private GroupListActivity mContext = null;

    public GroupListRcylAdapter(Context context, List<ActUserGroupBean> list) {
        setDataList(list);
        mContext = (GroupListActivity) context;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: viewType:"+viewType);

        RecyclerViewDragHolder.DragViewHolder holder = null;
        // Only view type 1 is handled, which getItemViewType always returns; any other type would
        // give a null holder.
        switch (viewType) {
            case 1: {
                // 根据TYPE加载不同的布局
                View mybg = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_bg_menu, parent, false);
                // The background menu is as wide as its content and full height, while the content
                // row below fills the whole cell and gets a white background to cover the menu.
                mybg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                View mytableView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_friends_section_cardview_row, parent, false);
                mytableView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.back_white));
                mytableView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // Passes 2 as track_edge_left. The row's holder is the DragViewHolder the drag
                // holder keeps, not the ActViewHolder itself.
                RecyclerViewDragHolder dragHolder = new ActViewHolder(mContext, mybg, mytableView, 2);
                // 每一个BaseRecyclerViewHolder中都维护一个DragViewHolder对象
                holder = dragHolder.getDragViewHolder();
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, final ActUserGroupBean group) {
        Log.d(TAG, "onBindViewHolder: pos:"+position);

        // 每一个BaseRecyclerViewHolder中都维护一个DragViewHolder对象
        final ActViewHolder viewHolder = (ActViewHolder) RecyclerViewDragHolder.getHolder(holder);
        String title = group.getGroupName();
        int count = group.countOfMembers();
        // For example, group "Family" with 4 members shows "Family(4)".
        title = String.format("%s(%d)", title, count);
        viewHolder.titleTV.setText(title);

        // Both position and group are captured at bind time. After a removal, removeItem's range
        // notification rebinds the shifted rows so these captured values match again.
        viewHolder.titleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: pos:"+position);

                Intent intent = new Intent();
                intent.putExtra("groupId",group.getEntityId());
                intent.setClass(mContext, GroupDetailActivity.class);
                mContext.startActivity(intent);
            }
        });

        viewHolder.deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: delete button is clicked");
                viewHolder.close();

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button deletes. The removal itself is left to the
                        // activity's removeItem.
                        if(which == DialogInterface.BUTTON_POSITIVE){
                            ActUserGroupBean userGroupBean = getDataList().get(position);
                            mContext.removeItem(position);
                        }}};

                FrameworkUtil.showMessageOKCancel(mContext, "确定要删除吗?", listener);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same swipe layout.
        return 1;
    }

    @Override
    public int getItemCount() {
        // The count comes from the base class's data list.
        int wareCount = super.getItemCount();
        Log.d(TAG, "getItemCount: "+wareCount);

        return wareCount;
    }

    public void removeItem(int position) {
        Log.d(TAG, "removeItem: pos:"+position);

        getDataList().remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
        // Rebinds rows from the removed position on, so their click handlers capture the new,
        // shifted positions.
        notifyItemRangeChanged(position, getItemCount());
    }

    public static class ActViewHolder extends RecyclerViewDragHolder {
        TextView titleTV;
        CheckBox checkBox;

        TextView deleteTV;
        TextView closeTV;

        public ActViewHolder(Context context, View dragView, View contentView, int track_edge_left) {
            super(context, dragView, contentView, track_edge_left);
        }

        @Override
        public void initContentView(View view) {
            titleTV = (TextView) view.findViewById(R.id.item_title_tv);
            checkBox = (CheckBox) view.findViewById(R.id.item_cb);
            titleTV.setMinHeight(FrameworkUtil.dip2px(view.getContext(), 40.0f));
            titleTV.setGravity(Gravity.CENTER_VERTICAL);

            // this view rely on drag view's layout
            deleteTV = (TextView) view.findViewById(R.id.delete_item);
            closeTV = (TextView) view.findViewById(R.id.closeMenu);
            deleteTV.setVisibility(View.VISIBLE);
            closeTV.setVisibility(View.GONE);
        }
    }
}
