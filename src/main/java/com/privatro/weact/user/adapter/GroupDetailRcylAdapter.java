/*
 * Lists the members of a group from a list of ActFriendBean. Each row is a swipeable holder with a
 * background menu behind its content view. Binding shows the remark name, or the nickname when
 * there is no remark, along with the friend id, and loads the portrait through the shared Volley
 * ImageLoader. Deleting through the row's menu asks for confirmation, then removes the entry from
 * the data list, records its friend id and sets a flag on the activity. getmRemovedIdSet hands the
 * collected ids to the caller.
 */
package com.privatro.weact.user.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.common.base.recycler.BaseRecyclerAdapter;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.othershelper.RecyclerViewDragHolder;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.ui.activity.GroupDetailActivity;
import com.privatro.weact.utils.FrameworkUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupDetailRcylAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, ActFriendBean> {
   private static final String TAG = GroupDetailRcylAdapter.class.getSimpleName();

   /**
    * Stays null unless the context is a GroupDetailActivity; creating views, binding and the
    * delete dialog all use it.
    */
   private GroupDetailActivity mContext = null;

   private RequestQueue mVolleyQueue;
   private ImageLoader mImageLoader;
   /**
    * Friend ids of rows deleted in this adapter, stored as strings; deleting the same id twice
    * leaves one entry.
    */
   private Set<String> mRemovedIdSet;

   /**
    * The data list goes to BaseRecyclerAdapter, which getDataList later returns; the set is always
    * created here, because the field starts out null.
    */
   public GroupDetailRcylAdapter(Context context, List<ActFriendBean> mDataList) {
      super(mDataList);
      mContext = null;
      if(context instanceof GroupDetailActivity) {
         mContext = (GroupDetailActivity)context;
      }
      if(mRemovedIdSet == null) {
         mRemovedIdSet = new HashSet<>();
      }
      initNetworkQueue();

   }

   public void initNetworkQueue() {

      if (mVolleyQueue == null || mImageLoader == null) {
         Log.d(TAG, "initNetworkQueue: ");
         mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
         mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
      }
   }

   @Override
   public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);
      RecyclerViewDragHolder.DragViewHolder holder = null;

      switch (viewType) {
         case 1:

            View mybg = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.swipe_bg_menu, parent, false);
            mybg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.group_friend_cardview_row, parent, false);
            view.setBackgroundColor(ContextCompat.getColor(mContext,R.color.back_white));
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            ActViewHolder viewHolder = new ActViewHolder(mContext,
                    mybg, view, 2);
            holder = viewHolder.getDragViewHolder();
            break;
      }

      return holder;
   }


   @Override
   public void onBindViewHolder(BaseRecyclerViewHolder holder, final int position, final ActFriendBean data) {
      Log.d(TAG, "onBindViewHolder: pos:" + position);

      // Recovers the ActViewHolder wrapped by the drag holder created in onCreateViewHolder.
      final ActViewHolder viewHolder = (ActViewHolder)RecyclerViewDragHolder.getHolder(holder);
      String shownName = data.getRemarkName();
      if(TextUtils.isEmpty(shownName)) {
         shownName = data.getNickName();
      }
      viewHolder.titleTV.setText(shownName);
      String genInfo = mContext.getString(R.string.general_user_id_hint);
      viewHolder.detailTV.setText(genInfo + ": " + data.getFriendId());

      // Builds the portrait URL from the friend id.
      String imgUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(data.getFriendId(), true);
      // The image request and all three click listeners are set only when the image loader exists.
      if (mImageLoader != null) {
         viewHolder.imageV.setTag(TAG);
         // Cancels the image request left by the row this holder showed before, so that a slow
         // response cannot put an old portrait on a recycled row.
         if (viewHolder.imageRequest != null) {
            viewHolder.imageRequest.cancelRequest();
         }
         // The default portrait is shown while the image loads and again if loading fails.
         viewHolder.imageRequest = mImageLoader.get(imgUrl,
                 ImageLoader.getImageListener(viewHolder.imageV, R.drawable.de_default_portrait, R.drawable.de_default_portrait));

         holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Log.d(TAG, "onClick: friendId:" + data.getNickName());
            }
         });

         viewHolder.deleteTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Log.d(TAG, "onClick: delete button is clicked");
               // Closes the swipe menu before the confirmation dialog opens, whether or not the
               // user then confirms.
               viewHolder.close();
               FrameworkUtil.showMessageOKCancel(mContext, "确定要删除吗?", new
                       DialogInterface.OnClickListener() {
                          // listener for OK button
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                             // Only the positive button deletes; any other button leaves the list
                             // unchanged.
                             if (which == DialogInterface.BUTTON_POSITIVE) {
                                // user is sure, continue to process the removal of this friend
                                ActFriendBean removeItem = getDataList().get(position);
                                // Flags the activity that at least one member was removed, and the
                                // set keeps which ones.
                                mContext.setbRemoved(true);
                                mRemovedIdSet.add("" + removeItem.getFriendId());
                                getDataList().remove(position);


                                // Animates the removal, then rebinds the rows from the removed
                                // position to the end. This refreshes the positions the click
                                // handlers captured: removing row 2 of 5 turns rows 3 and 4 into
                                // rows 2 and 3, and their delete handlers then hold the new
                                // positions.
                                notifyItemRemoved(position);
                                notifyItemRangeChanged(position, getItemCount());
                             }
                          }
                       });
            }
         });

         viewHolder.closeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               viewHolder.close();
            }
         });
      }
   }

   /**
    * Every row uses the single swipe layout, which is type 1.
    */
   @Override
   public int getItemViewType(int position) {
      return 1;
   }

   @Override
   public int getItemCount() {
      int count = super.getItemCount();
      Log.d(TAG, "getItemCount: " + count);
      return count;
   }


   /**
    * Uses the position as the id, so ids shift whenever a row above is removed.
    */
   @Override
   public long getItemId(int position) {
      return position;
   }

   /**
    * Returns the adapter's own set rather than a copy.
    */
   public Set<String> getmRemovedIdSet() {
      return mRemovedIdSet;
   }

   /**
    * Holds the content views found in initContentView; the delete and close controls start hidden.
    */
   public static class ActViewHolder extends RecyclerViewDragHolder {
      NetworkImageView imageV;
      ImageLoader.ImageContainer imageRequest;
      TextView titleTV;
      TextView detailTV;
      TextView deleteTV;
      TextView closeTV;

      public ActViewHolder(Context context, View bgView, View itemView, int mTrackingEdges) {
         super(context, bgView, itemView, mTrackingEdges);
      }

      @Override
      public void initContentView(View itemView) {
         imageV = (NetworkImageView) itemView.findViewById(R.id.item_image);
         titleTV = (TextView) itemView.findViewById(R.id.item_title);
         detailTV = (TextView) itemView.findViewById(R.id.item_detail);
         deleteTV = (TextView)itemView.findViewById(R.id.delete_item);
         closeTV = (TextView)itemView.findViewById(R.id.closeMenu);
         deleteTV.setVisibility(View.GONE);
         closeTV.setVisibility(View.GONE);

      }
   }
}
