/*
 * Binds a list of ActUserDrawLotsBean names into swipeable rows: each row pairs a background menu
 * view with a white content card inside a RecyclerViewDragHolder. The holder's delete and edit
 * buttons call back into the owning WEAToolsDrawLotsNameListActivity. Delete closes the menu, asks
 * for confirmation, then calls removeItem with the row position. Edit closes the menu and calls
 * inputNameView with that position. Every position reports view type 1, the only type
 * onCreateViewHolder builds.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.bean.ActUserDrawLotsBean;
import com.privatro.weact.common.base.recycler.BaseRecyclerAdapter;
import com.privatro.weact.functions.ui.activity.WEAToolsDrawLotsNameListActivity;
import com.privatro.weact.othershelper.RecyclerViewDragHolder;
import com.privatro.weact.utils.FrameworkUtil;

import java.util.List;

public class DrawLotsNameListRcylAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder,ActUserDrawLotsBean>{
    private static final String TAG = DrawLotsNameListRcylAdapter.class.getSimpleName();

    /**
     * Owning activity, used as the Context for colours and dialogs and as the target of the
     * removeItem and inputNameView callbacks.
     */
    private WEAToolsDrawLotsNameListActivity mContext  = null;

    /**
     * The Context must be a WEAToolsDrawLotsNameListActivity, or the cast throws
     * ClassCastException. The list goes to setDataList of the base adapter, which supplies the
     * item count and the bean passed to onBindViewHolder.
     */
    public DrawLotsNameListRcylAdapter(Context mContext, List<ActUserDrawLotsBean> mItems) {
        this.setDataList(mItems);
        this.mContext = (WEAToolsDrawLotsNameListActivity)mContext ;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG,"onCreateViewHolder: viewType:"+viewType);
        RecyclerViewDragHolder.DragViewHolder itemHolder = null;

        // Only view type 1 is built; any other type leaves itemHolder null, and null is returned.
        switch(viewType){
            case 1:
                // This is the menu revealed by swiping. Wrap width with full height lets it match
                // the row height behind the content card.
                View mybg = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_bg_menu, parent, false);
                mybg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_friends_section_cardview_row, parent, false);
                view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.back_white));
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // The 2 is passed through as mTrackingEdges. The RecyclerView receives the wrapped
                // DragViewHolder, not the ActViewHolder itself.
                itemHolder =  new ActViewHolder(mContext,mybg,view,2).getDragViewHolder();
                break;

            default:
                break;
        }

        return itemHolder;
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerViewHolder holder, final int position, final ActUserDrawLotsBean bean) {
        Log.d(TAG,"onBindViewHolder: pos:"+position);
        // Recovers the ActViewHolder from the DragViewHolder created in onCreateViewHolder, giving
        // access to the views found in initContentView.
        final ActViewHolder viewHolder = (ActViewHolder) RecyclerViewDragHolder.getHolder(holder);
        viewHolder.titleTV.setText(bean.getName());

        viewHolder.deleteTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"onClick: delete button is clicked");
                // The swipe menu is closed before the confirmation dialog opens, so it ends up
                // closed whether the user confirms or cancels.
                viewHolder.close();

                FrameworkUtil.showMessageOKCancel(DrawLotsNameListRcylAdapter.this.mContext,"确定要删除吗?",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Only the positive button removes; cancelling leaves the list
                            // unchanged. Removal itself is left to the activity.
                            DrawLotsNameListRcylAdapter.this.mContext.removeItem(position);
                        }
                    }
                });
            }
        });

        viewHolder.closeTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                viewHolder.close();
                DrawLotsNameListRcylAdapter.this.mContext.inputNameView(position);

            }
        });
    }


    @Override
    public int getItemViewType(int position) {
        // The constant 1 matches the single case in onCreateViewHolder.
        return 1;
    }


    @Override
    public int getItemCount() {
        int count = super.getItemCount();

        Log.d(TAG, "getItemCount: "+count);
        return count;
    }

    public static class ActViewHolder extends RecyclerViewDragHolder {
        TextView titleTV;
        CheckBox checkBox;
        TextView deleteTV;
        TextView closeTV;

        public ActViewHolder(Context context, View bgView, View convertView, int mTrackingEdges) {
            super(context, bgView, convertView, mTrackingEdges);
        }

        /**
         * Looks up the row widgets in the content view and turns closeTV into an edit button by
         * relabelling it 修改; both menu buttons are forced visible. The title gets a minimum height
         * of 40dp, converted to pixels by dip2px, and is vertically centred.
         */
        @Override
        public void initContentView(View convertView) {
            titleTV = (TextView) convertView.findViewById(R.id.item_title_tv);
            checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
            titleTV.setMinHeight(FrameworkUtil.dip2px(convertView.getContext(), 40.0f));
            titleTV.setGravity(Gravity.CENTER_VERTICAL);

            deleteTV = (TextView)convertView.findViewById(R.id.delete_item);
            closeTV = (TextView)convertView.findViewById(R.id.closeMenu);

            closeTV.setText("修改");

            deleteTV.setVisibility(View.VISIBLE);
            closeTV.setVisibility(View.VISIBLE);
        }
    }
}
