/*
 * Lists messages from an activity's message board. Each row sits on a swipe-to-reveal holder with
 * delete and close menu items. Every row uses one view type: onCreateViewHolder wraps a menu
 * background and a content layout in an ActViewHolder, and onBindViewHolder fills the content. It
 * also wires clicks that call back into PubActMsgBoardActivity, to pick a reply target, open a
 * sender, or confirm and retract a recent own message. removeListItem drops a row after a
 * retraction and rebinds the rows after it.
 */
package com.privatro.weact.functions.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActMessageBean;
import com.privatro.weact.common.base.recycler.BaseRecyclerAdapter;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.ui.activity.PubActMsgBoardActivity;
import com.privatro.weact.othershelper.RecyclerViewDragHolder;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;

import java.util.Date;
import java.util.List;

public class MsgBoardRecyclerAdapter extends
		BaseRecyclerAdapter<BaseRecyclerAdapter.BaseRecyclerViewHolder, ActMessageBean> {
	private final static String TAG = MsgBoardRecyclerAdapter.class
			.getSimpleName();
	private RequestQueue mVolleyQueue;
	/**
	 * Typed as the specific activity, because row clicks call its reply-target, sender and retract
	 * methods directly.
	 */
	private PubActMsgBoardActivity mContext = null;

	/**
	 * Whether a reply target is currently selected; paired with mRespSenderId to decide the next
	 * toggle.
	 */
	private boolean mbVisibleRespTV = false;
	private long mRespSenderId;
	/**
	 * Read once at construction; only the retract check uses it, while the reply check asks the
	 * activity for its own user id.
	 */
	private long gCurrUserId;

	/**
	 * The activity passed in must be a PubActMsgBoardActivity, or the cast throws
	 * ClassCastException.
	 */
	public MsgBoardRecyclerAdapter(Activity context, List<ActMessageBean> mDataList) {
		setDataList(mDataList);
		mContext = (PubActMsgBoardActivity) context;
		initNetworkQueue();
		gCurrUserId = WEAContext.getInstance().getCurrentUserId();
	}

	public void initNetworkQueue() {
		if (mVolleyQueue == null) {
			Log.d(TAG, "initNetworkQueue: ");
			mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
		}
	}

	/**
	 * Every row uses type 1, the only case onCreateViewHolder handles.
	 */
	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public BaseRecyclerAdapter.BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		BaseRecyclerAdapter.BaseRecyclerViewHolder holder = null;
		switch (viewType) {
		case 1: {
			View mybg = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.swipe_bg_menu, parent, false);
			// the swipe menu background wraps its content in width
			mybg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.detail_act_msg_list_item, parent, false);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// The ActViewHolder is built with tracking edge value 2. The adapter receives its drag
			// holder, which getHolder later maps back during binding.
			holder = new ActViewHolder(mContext,mybg,view,2).getDragViewHolder();
			break;
		}
		default: {
			break;
		}
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final BaseRecyclerAdapter.BaseRecyclerViewHolder holder, final int position, final ActMessageBean data) {
		Log.d(TAG, "onBindViewHolder: pos:" + position + " data - sender:" + data.getSenderName());
		final ActViewHolder viewHolder = (ActViewHolder) RecyclerViewDragHolder.getHolder(holder);
		
		// Formats the send time with the three boolean options shown.
		String sendTimeShow = DateUtil.outputDateStingWithRecentThreeDays(data.getSendTime(), true, true, false);

		viewHolder.senderTV.setText(WEAActivityHelper.getInstance().genAttributedSenderWithReceiver(data.getSenderName(), data.getReceiverName()));
		viewHolder.sentTimeTV.setText(sendTimeShow);
		viewHolder.descTV.setText(data.getMessage());

		// The click handlers capture the position at bind time, which is why removeListItem
		// rebinds the rows after a removal.
		viewHolder.senderTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mContext.onSenderNameClick(position);
			}
		});

		viewHolder.descTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping one's own message does nothing, so users cannot pick themselves as a
				// reply target.
				if (data.getSenderId() != mContext.getmCurrUserId()) {
					// This flag is shared by the whole adapter, not kept per row. Tapping the
					// current target's sender again clears it; tapping another sender switches to them.
					mbVisibleRespTV = !mbVisibleRespTV || data.getSenderId() != mRespSenderId;
					mRespSenderId = data.getSenderId();

					String sender = data.getSenderName();
					if (mbVisibleRespTV) {
						ActMessageBean responseItem = new ActMessageBean();

						responseItem.setSenderId(data.getSenderId());
						responseItem.setSenderName(sender);

						mContext.setResponseItem(responseItem);
					} else {
						mContext.setResponseItem(null);
					}
					// The activity receives the inverse of the selection flag together with the
					// sender's name, and the input field is focused whichever way the toggle went.
					mContext.showHideReponseTv(mbVisibleRespTV ? false : true,
							sender);
					mContext.focusToInputEt();
				}
			}
		});

		// Retraction needs all three conditions: the message is marked retractable (null counts as
		// no), DateUtil.getQuot with unit "mm" between now and the send time is at most 3, and the
		// sender is the current user.
		boolean enableRetract = false;
		if (data.getRetractable() != null) {
			enableRetract = data.getRetractable();
		}
		
		if (enableRetract) {
			Date sendTime = data.getSendTime();
			if (DateUtil.getQuot(new Date(), sendTime, "mm") <= 3
					&& data.getSenderId() == gCurrUserId) {
				enableRetract = true;
			} else {
				enableRetract = false;
			}
		}

		// Visibility is changed only when it differs, and both directions are handled, because a
		// recycled holder may keep the delete item from another row.
		boolean visible = viewHolder.deleteTV.getVisibility() == View.VISIBLE ? true
				: false;

		if (enableRetract) {
			if (!visible) {
				viewHolder.deleteTV.setVisibility(View.VISIBLE);
			}
		} else {
			if (visible) {
				viewHolder.deleteTV.setVisibility(View.GONE);
			}
		}

		viewHolder.deleteTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick: delete button is clicked");
				// The swipe menu is closed before the confirmation dialog appears.
				viewHolder.close();
				String mesg = mContext.getResources().getString(
						R.string.pub_act_message_retract_reminder);
				FrameworkUtil.showMessageOKCancel(mContext, mesg,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									// retract the message
									ActMessageBean model = getDataList()
											.get(position);
									long actId = model.getActivityId();
									long msgId = model.getEntityId();
									mContext.retractMsg(actId, msgId, position);

									break;
								default:
									// do nothing
								}
							}
						});
			}
		});
		
        viewHolder.closeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewHolder.close();
            }
        });	
		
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
	 * Positions at or beyond the current count are ignored.
	 */
	public void removeListItem(int position) {
		if (position < getItemCount()) {
			getDataList().remove(position);

			notifyItemRemoved(position);

			// Rebinding the following rows refreshes their captured positions, so later clicks hit
			// the right list entries.
			notifyItemRangeChanged(position, getItemCount());
		}
	}
	
	/**
	 * Content holder for the swipe row. initContentView finds the message views and the delete and
	 * close menu items in the given view.
	 */
	public static class ActViewHolder extends RecyclerViewDragHolder {
		TextView senderTV, sentTimeTV, descTV,deleteTV,closeTV;

		 public ActViewHolder(Context context, View bgView, View convertView, int mTrackingEdges) {
			super(context, bgView, convertView, mTrackingEdges);
		}

		@Override
		public void initContentView(View convertView) {
			senderTV = (TextView) convertView
					.findViewById(R.id.detail_act_msg_item_sender_tv);
			sentTimeTV = (TextView) convertView
					.findViewById(R.id.detail_act_msg_item_sent_time_tv);
			descTV = (TextView) convertView
					.findViewById(R.id.detail_act_msg_item_desc_tv);
			deleteTV = (TextView) convertView
					.findViewById(R.id.delete_item);
			closeTV = (TextView) convertView.findViewById(R.id.closeMenu);
			// The delete menu item is relabeled with the retract string, because the action is a
			// retraction.
			deleteTV.setText(R.string.menu_act_retract);

		}

		
	 }


}
