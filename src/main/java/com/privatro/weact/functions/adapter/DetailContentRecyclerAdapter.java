/*
 * RecyclerView adapter that shows a list of rich-text elements. getItemViewType maps text elements
 * to 0, image elements to 1 and anything else to -1. onCreateViewHolder inflates a text row for 0
 * and -1 and an image row for 1. onBindViewHolder writes span text with its size into text rows.
 * For image rows it either decodes a local file scaled to the screen width when the adapter is in
 * draft mode, or loads a remote URL through the shared Volley image loader.
 */
package com.privatro.weact.functions.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.volley.WEASimpleImageLoader;
import com.privatro.weact.framework.utils.BitmapUtil;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.beans.ImageBean;
import com.privatro.weact.othershelper.richtext.beans.ShowTextBean;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;
import com.privatro.weact.utils.FrameworkUtil;

import java.util.List;

public class DetailContentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private static final String TAG = DetailContentRecyclerAdapter.class.getSimpleName();

	private List<ElementBean> mDataList;
	private ImageLoader mImageLoader;
	private RequestQueue mVolleyQueue;
	/**
	 * 100 marks the width as not yet measured; the first onCreateViewHolder replaces it with the
	 * real screen width in pixels, which is then used to scale draft bitmaps.
	 */
	private int mScreenWidth = 100;
	/**
	 * When true, image paths are local files decoded directly; when false, they are resolved to
	 * remote URLs.
	 */
	private boolean mbDraft = false;

	/**
	 * Creator id used together with the image name to resolve an image's remote URL.
	 */
	private long mCreator;
	private WEASimpleImageLoader mSimpleImgLoader;

	public DetailContentRecyclerAdapter(List<ElementBean> dataList, long creator, boolean bDraft) {
		mDataList = dataList;
		mCreator = creator;
		mbDraft = bDraft;
		initNetworkQueue();

		if( mSimpleImgLoader == null ) {
			mSimpleImgLoader = WEASimpleImageLoader.getInstance();
		}
	}

	public void initNetworkQueue() {
		// Returns early once both are set, so repeated calls keep the same queue and loader.
		if (mVolleyQueue != null && mImageLoader != null) {
			return;
		} else {
			Log.d(TAG, "initNetworkQueue: ");
			mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
			mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
		}
	}
	
	/**
	 * Swaps the list without notifying the RecyclerView, so a notify call is needed before the
	 * rows change.
	 */
	public void setDataList(List<ElementBean> mDataList) {
		this.mDataList = mDataList;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Log.d(TAG, "onCreateViewHolder: viewType:" + viewType );
		RecyclerView.ViewHolder viewHolder = null;

		// Measures only while the sentinel 100 is still in place, so the measurement happens once.
		if( mScreenWidth == 100 )	{
			mScreenWidth = FrameworkUtil.getScreenWidthPx(parent.getContext());
			Log.d(TAG, "onCreateViewHolder: screenWidth:" + mScreenWidth);
		}
		
		// view types as returned by getItemViewType: 0 text, 1 image, -1 unknown
		if ( viewType == 0 || viewType == -1 ) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_content_textview_item, parent, false );
			viewHolder = new VHTextViewItem(v);
		} else if( viewType == 1 ) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.detail_content_imgview_item, parent, false );
			viewHolder = new VHImageViewItem(v);
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Log.d(TAG, "onBindViewHolder: ");
		
		if( holder instanceof VHTextViewItem ) {

			// A null element (out of range) leaves empty text with size 10, which falls back to
			// the layout size.
			ShowTextBean textBean = (ShowTextBean)getItem(position);
			CharSequence spanStr = "";
			int defaultSize = 10;
			if( textBean != null ) {
				spanStr = textBean.getSpanText();
				defaultSize = textBean.getDefaultSize();
			}
			
			VHTextViewItem viewHolder = (VHTextViewItem) holder;
			// A size of 10 or less uses the text size from the inflated layout.
			if( defaultSize > 10 ) {
				viewHolder.textTV.setTextSize( TypedValue.COMPLEX_UNIT_SP, defaultSize );
			} else {
				// layoutTextSize comes from getTextSize and is in pixels, hence PX. It is set
				// again here because a recycled holder may still carry an SP size from an earlier
				// bind.
				viewHolder.textTV.setTextSize( TypedValue.COMPLEX_UNIT_PX, viewHolder.layoutTextSize );
			}
			viewHolder.textTV.setText(spanStr);

			//Set margin for first row
			if( position == 0 ) {
				// Only row 0 gets fresh params with an 8px top margin. Other rows get back the
				// params captured at inflation, which removes the margin when the first row's
				// holder is reused.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				//set top of margin.
				params.setMargins(0, 8, 0, 0);
				viewHolder.textTV.setLayoutParams(params);
			} else {
				viewHolder.textTV.setLayoutParams(viewHolder.layoutParams);
			}
		}

		if( holder instanceof  VHImageViewItem ) {

			ImageBean imgBean = (ImageBean)getItem(position);
			VHImageViewItem imgHolder = (VHImageViewItem) holder;
			// Cancels the recycled holder's earlier request so a late response cannot fill this
			// row with another element's image.
			if( imgHolder.imageRequest != null ) {
				imgHolder.imageRequest.cancelRequest();
				imgHolder.imageRequest = null;
			}
			String imgName = imgBean.getImgPath();
			
			if(mbDraft) {
				VHImageViewItem viewHolder = (VHImageViewItem) holder;
				// In draft mode the element's path is a local file, decoded and scaled to the
				// screen width.
				Bitmap bmp = BitmapUtil.getScaledBitmap(imgName, mScreenWidth);
				viewHolder.imageV.setImageBitmap(bmp);
			} else {
				String imgUrl = WEAActivityHelper.getInstance().getRemoteUrlOfImage(mCreator, imgName);
				if( TextUtils.isEmpty(imgUrl) ) {
					// With no URL the view keeps whatever image it showed before.
					return;
				} else {
					// Only URLs containing "http:" are loaded; any other URL leaves the view
					// unchanged.
					boolean bRemoteUrl = (imgUrl != null && imgUrl.contains("http:") );
					
					VHImageViewItem viewHolder = (VHImageViewItem) holder;
					if( bRemoteUrl && mImageLoader != null) {
						// The listener shows the first drawable while loading and the second on
						// error; the returned container is kept so a later rebind can cancel it.
						viewHolder.imageRequest = mImageLoader.get(imgUrl, ImageLoader.getImageListener(viewHolder.imageV, R.drawable.act_pt_default_flower_02, R.drawable.act_pt_default_flower_01) );
					} 
				}
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		Log.d(TAG, "getItemViewType: pos:" + position );
		
		// element type 80 is text, 81 is image
		int type = -1;
		// getItem returns null outside the list, which leaves the type at -1 and makes it a text
		// row.
		if( getItem(position) != null ) {
			if( getItem(position).getType() == RTConstants.TYPE_TEXT) {
				type = 0;
			} else if( getItem(position).getType() == RTConstants.TYPE_IMAGE ) {
				type = 1;
			}
		}
		
		return type;
	}

	@Override
	public int getItemCount() {
		return mDataList == null ? 0 : mDataList.size();
	}
	
	public ElementBean getItem(int position) {
		Log.d(TAG, "getItem: pos:" + position );
		// Bounds-checked, so callers get null instead of an exception for a bad position.
		return (mDataList != null &&  position < mDataList.size() && position >= 0) ? mDataList.get(position) : null;
	}

	class VHTextViewItem extends RecyclerView.ViewHolder {
		TextView textTV;
		float layoutTextSize;
		ViewGroup.LayoutParams layoutParams;
		public VHTextViewItem(View itemView) {
			super(itemView);
			
			textTV = (TextView) itemView.findViewById(R.id.detail_content_item_tv);
			// Captured once at inflation so that every bind can restore the layout's own size and
			// params.
			layoutTextSize = textTV.getTextSize();
			layoutParams = textTV.getLayoutParams();
		}		
	}
	
	class VHImageViewItem extends RecyclerView.ViewHolder {
		NetworkImageView imageV;
		ImageLoader.ImageContainer imageRequest;
		public VHImageViewItem(View itemView) {
			super(itemView);
			
			imageV = (NetworkImageView) itemView.findViewById(R.id.detail_content_item_imgv);
		}		
	}
}
