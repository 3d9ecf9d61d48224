/*
 * Shows an account ledger as a RecyclerView list built from a list of Row objects. getItemViewType
 * maps each row's class to a view type: a null entry becomes a progress item, and stats, fee,
 * section-divider and bottom-hint rows get their own types. onCreateViewHolder inflates the layout
 * for that type, and onBindViewHolder fills it from the same position's row. A scroll listener
 * attached in the constructor calls an OnLoadMoreListener near the end of the list and sets a
 * loading flag, which blocks further calls until setLoaded clears it.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.R;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MineAccountBooksRecyclerAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final static String TAG = MineAccountBooksRecyclerAdapter.class
			.getSimpleName();

	/**
	 * Read only in the constructor, to attach the load-more scroll listener to the referenced
	 * RecyclerView.
	 */
	private WeakReference<RecyclerView> mRclvWeakRef;

	private ImageLoader mImageLoader; // picture loader for activity image
										// display
	private RequestQueue mVolleyQueue;
	/**
	 * Held by reference, so changes the caller makes to this list show up here. It must be
	 * non-null before getItemCount or getItemViewType run, or they throw.
	 */
	private List<Row> rows;
	private OnRecyclerAdapterClickListenerInf mAdapterClickLister = null;
	private boolean beDraft = false;

	private int pixelNum = 1; // dip unit: 1
	private int mImgSizeInPx = 200; // 200X200
	private Context mContext = null;
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Set when a load-more callback fires and cleared only by setLoaded, so at most one callback
	 * happens per load.
	 */
	private boolean loading;
	/**
	 * Rows that may remain past the last visible one before more are requested: with 20 items and
	 * last visible position 18, 20 <= 18 + 2 triggers a load; at position 17, 20 > 19 does not.
	 */
	private int visibleThreshold = 2;
	private OnLoadMoreListener onLoadMoreListener;

	/**
	 * The RecyclerView's LinearLayoutManager must already be set before this runs, or no load-more
	 * listener is attached.
	 */
	public MineAccountBooksRecyclerAdapter(Context context, List<Row> rows,
			WeakReference<RecyclerView> rclvWeakRef,
			OnRecyclerAdapterClickListenerInf adapterClickListener) {
		mContext = context;
		this.rows = rows;
		initNetworkQueue();
		this.mRclvWeakRef = rclvWeakRef;
		configureRecyclerViewScrollListener(mRclvWeakRef.get());
		this.mAdapterClickLister = adapterClickListener;
	}

	/**
	 * Copies the given list only when no list is held; otherwise it adopts the caller's list. No
	 * notify call is made, so the caller must refresh the view.
	 */
	public void setRows(List<Row> rows) {
		if (this.rows == null) {
			this.rows = new ArrayList<Row>(rows);
		} else {
			this.rows = rows;
		}
	}

	/**
	 * A null view only logs an error. A layout manager that is not a LinearLayoutManager is
	 * silently skipped.
	 */
	private void configureRecyclerViewScrollListener(RecyclerView rclv) {
		if (rclv == null) {
			Log.e(TAG, "recycler view should not be null");
		} else
			// Load more if needed
			if (rclv.getLayoutManager() instanceof LinearLayoutManager) {
				final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rclv
						.getLayoutManager();
				rclv.addOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(final RecyclerView recyclerView,
							int dx, int dy) {
						super.onScrolled(recyclerView, dx, dy);
						Log.d(TAG, "onScrolled: dy:" + dy);
						// Only downward scrolls (positive dy) can trigger a load, so scrolling
						// back up never asks for more data.
						if (dy > 0) {
							totalItemCount = linearLayoutManager.getItemCount();
							if (totalItemCount > 0) {
								lastVisibleItem = linearLayoutManager
										.findLastVisibleItemPosition();
								if (!loading
										&& totalItemCount <= (lastVisibleItem + visibleThreshold)) {
									if (onLoadMoreListener != null) {
										onLoadMoreListener.onLoadMore();
									}
									// The flag is set even when no listener is registered, so
									// later scrolls stay blocked until setLoaded is called.
									loading = true;
								}
							}
						}
					}
				});

			}
	}

	/**
	 * Takes the shared queue and image loader from the WEAVolleyHelper singleton, and only when
	 * either one is still null, so repeated calls fetch nothing new.
	 */
	public void initNetworkQueue() {
		if (mVolleyQueue == null || mImageLoader == null) {
			Log.d(TAG, "initNetworkQueue: ");
			mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
			mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {

		RecyclerView.ViewHolder viewHolder = null;

		Log.d(TAG, "onCreateViewHolder: viewType:" + viewType);

		if (pixelNum <= 0) {
			pixelNum = FrameworkUtil.dip2px(parent.getContext(), 1);
			Log.d(TAG, "onCreateViewHolder: viewType:" + viewType + " pixelNum:"
					+ pixelNum);
		}

		// These numbers must match those returned by getItemViewType. An unmatched type, such as
		// -1, falls through and returns a null holder.
		if (viewType == 3) {
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.wea_progress_item, parent, false);
			viewHolder = new ProgressViewHolder(v);
		} else {
			switch (viewType) {
			case 1: {
				View v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.mine_account_stats_item, parent, false);
				viewHolder = new VHStatsInfo(v);
				break;
			}
			case 2: {
				View v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.mine_account_fee_item, parent, false);
				viewHolder = new VHFeeInfo(v);
				break;
			}
			case 5: {
				View v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.cmn_list_section_divider_thin, parent, false);
				viewHolder = new VHSectionDivider(v);
				break;
			}
			case 4: {
				View v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.bottom_hint_item, parent, false);
				viewHolder = new VHBottomInfo(v);
				break;
			}

			default: {
				break;
			}
			}
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Log.d(TAG, "onBindViewHolder: pos:" + position);
		// The holder class reflects the row class, because both come from the same view type. That
		// is why the getItem casts below match.
		if (holder instanceof ProgressViewHolder) {
			((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
		} else if (holder instanceof VHStatsInfo) {
			StatsInfoRow item = (StatsInfoRow) getItem(position);
			VHStatsInfo vholder = (VHStatsInfo) holder;

			String strFormat = mContext
					.getString(R.string.mine_incoming_stats_info_title);
			// The title resource is filled with the row count and the total fee as a currency
			// string.
			String title = String.format(strFormat, item.count,
					StringUtils.centToYuanStrWithCNY(mContext, item.totalFee));
			vholder.titleTV.setText(title);
			vholder.withDrawTV.setText(StringUtils.centToYuanStrWithCNY(
					mContext, item.withDraw));
			vholder.tbConfirmedTV.setText(StringUtils.centToYuanStrWithCNY(
					mContext, item.tbConfirmed));
			vholder.withDrawedTV.setText(StringUtils.centToYuanStrWithCNY(
					mContext, item.withDrawed));

		} else if (holder instanceof VHFeeInfo) {
			AccountInfoRow item = (AccountInfoRow) getItem(position);
			VHFeeInfo vholder = (VHFeeInfo) holder;

			vholder.titleTV.setText(item.title);
			vholder.timeTV.setText(item.time);

			String feeStr = StringUtils.centToYuanStr(item.fee);
			// Only positive amounts get an explicit "+". Zero and negative values keep the
			// formatter's output unchanged.
			if (item.fee > 0) {
				feeStr = "+" + feeStr;
			}
			vholder.valueTV.setText(feeStr);
			// Both branches set visibility, because a recycled holder may still show the hint from
			// an earlier row.
			if (item.isHasRefund()) {
				vholder.refundHintTV.setVisibility(View.VISIBLE);
			}else {
				vholder.refundHintTV.setVisibility(View.GONE);
			}

		} else if (holder instanceof VHBottomInfo) {
		}

	}

	/**
	 * Different types of list rows that can be displayed on this screen.
	 */
	public abstract static class Row {
		/**
		 * Assigned by the AccountInfoRow and StatsInfoRow constructors. Divider and bottom rows
		 * leave it at 0.
		 */
		protected long pid;
		private String tag;

		public long getPid() {
			return pid;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}
	}

	public static final class SectionDividerRow extends Row {
		public SectionDividerRow() {
			setTag("sdivider");
		}
	}

	public static class AccountInfoRow extends Row {
		String title, time;
		int fee;
		boolean bHasRefund;

		/**
		 * The refund flag always starts false, so a refund must be marked afterwards with
		 * setHasRefund.
		 */
		public AccountInfoRow(long pid, String title, String time, int fee) {
			this.pid = pid; // its id
			this.title = title;
			this.time = time;
			this.fee = fee;
			setTag("accountinfo");
			bHasRefund = false;
		}

		public boolean isHasRefund() {
			return bHasRefund;
		}

		public void setHasRefund(boolean bHasRefund) {
			this.bHasRefund = bHasRefund;
		}
	}

	/**
	 * Each amount is shown through StringUtils.centToYuanStrWithCNY; count is only inserted into
	 * the title format.
	 */
	public static class StatsInfoRow extends Row {
		int count;
		int totalFee;
		int withDraw;
		int tbConfirmed;
		int withDrawed;

		public StatsInfoRow(long pid, int count, int totalFee, int withDraw,
				int tbConfirmed, int withDrawed) {
			this.pid = pid;

			this.count = count;
			this.totalFee = totalFee;
			this.withDraw = withDraw;
			this.tbConfirmed = tbConfirmed;
			this.withDrawed = withDrawed;
			setTag("statsinfo");
		}

	}

	/**
	 * <pre>
	 *  bottom hint information row item
	 * </pre>
	 */
	public static class BottomInfoRow extends Row {
		public BottomInfoRow() {
			setTag("bottominfo");
		}
	}

	/**
	 * Used for null rows; binding just switches its bar to indeterminate mode.
	 */
	public static class ProgressViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;

		public ProgressViewHolder(View v) {
			super(v);
			progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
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
	 * Ids equal positions, so they change whenever rows are inserted or removed before a row.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Checks run in order on the row's class. A Row subclass not listed here yields -1.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = -1;

		if (rows.get(position) == null) {
			// a null row is shown as the loading progress item
			type = 3;
		} else if (rows.get(position) instanceof StatsInfoRow) {
			type = 1;
		} else if (rows.get(position) instanceof SectionDividerRow) {
			type = 5;
		} else if (rows.get(position) instanceof AccountInfoRow) {
			type = 2;
		} else if (rows.get(position) instanceof BottomInfoRow) {
			type = 4;
		}

		return type;
	}

	/**
	 * Must be called by the load-more handler once its data arrives; otherwise the scroll listener
	 * never fires again.
	 */
	public void setLoaded() {
		loading = false;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * Holds no views; divider rows need no binding.
	 */
	class VHSectionDivider extends RecyclerView.ViewHolder {

		public VHSectionDivider(View itemView) {
			super(itemView);
		}
	}

	/**
	 * <pre>
	 *  hint for bottom
	 * </pre>
	 */
	class VHBottomInfo extends RecyclerView.ViewHolder {
		TextView descTv;

		public VHBottomInfo(View itemView) {
			super(itemView);
			descTv = (TextView) itemView.findViewById(R.id.bottom_item_title_tv);
		}

	}

	class VHFeeInfo extends RecyclerView.ViewHolder {
		TextView titleTV, timeTV, valueTV,refundHintTV;

		public VHFeeInfo(View itemView) {
			super(itemView);
			titleTV = (TextView) itemView
					.findViewById(R.id.mine_account_fee_item_title);
			timeTV = (TextView) itemView
					.findViewById(R.id.mine_account_fee_item_time);

			valueTV = (TextView) itemView
					.findViewById(R.id.mine_account_fee_item_num);
			
			refundHintTV = (TextView) itemView
					.findViewById(R.id.mine_account_refund_hint_tv);
		}

	}

	/**
	 * Inner rather than static, because its click handler uses the adapter's mContext to show a
	 * toast.
	 */
	class VHStatsInfo extends RecyclerView.ViewHolder {
		TextView titleTV, withDrawTV, tbConfirmedTV, withDrawedTV;

		public VHStatsInfo(View itemView) {
			super(itemView);

			LinearLayout llyt = (LinearLayout) itemView
					.findViewById(R.id.mine_account_stats_item_llyt);
			titleTV = (TextView) itemView
					.findViewById(R.id.mine_account_stats_item_title);

			withDrawTV = (TextView) itemView
					.findViewById(R.id.mine_account_stats_item1_val_tv);
			tbConfirmedTV = (TextView) itemView
					.findViewById(R.id.mine_account_stats_item2_val_tv);
			withDrawedTV = (TextView) itemView
					.findViewById(R.id.mine_account_stats_item3_val_tv);

			// Clicks on the stats container only show a fixed toast message.
			llyt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MsgUtil.showToast(mContext, "attendee is clicked");
				}
			});
		}
	}

}
