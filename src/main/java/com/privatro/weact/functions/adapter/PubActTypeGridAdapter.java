/*
 * Grid adapter for sticky-header grids of activity-type buttons. Item titles form one flat list,
 * and each header map supplies a "title" and a "count". The headers split the flat list into
 * consecutive runs in header order, so header h owns the count(h) items after all earlier headers'
 * items. getView binds each title to a reused button and stores its position in the button's tag.
 * The button's click listener uses that position to look up the owning header and passes
 * "header/item" text to the registered listener.
 */
package com.privatro.weact.functions.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.othershelper.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.privatro.weact.utils.FrameworkUtil;

import java.util.List;
import java.util.Map;

/**
 * Grid adapter of activity types grouped under sticky headers
 */
public class PubActTypeGridAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
	
	private static final String TAG = PubActTypeGridAdapter.class.getSimpleName();

	public static class HeaderViewHolder {
        public TextView mHeaderTV;
    }	
	
    public static class ViewHolder {
        public Button mItemBtn;
        /**
         * The layout's original width, used to undo the widening that longer titles get.
         */
        public int mLayoutWidth;
    }
    
    public interface OnGridViewAdapterClickListener {
    	//the parameter is "parent header title/item text" for child items
    	public void onGridViewItemClick(String cateType);
    }
    
    List<String> mGridItems;
    List<Map<String, String>> mHeaders;
    Context mContext;
    LayoutInflater mInflater;
    OnGridViewAdapterClickListener mItemClickListener;
    
    public PubActTypeGridAdapter(Context ctx, List<Map<String, String>> headers, List<String> gridItems, OnGridViewAdapterClickListener itemClickListener) {
    	this.mHeaders = headers;
    	this.mGridItems = gridItems;
    	mContext = ctx;
    	mInflater = LayoutInflater.from(mContext);
    	mItemClickListener = itemClickListener;
    }
    
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, which works only because hasStableIds returns false.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mGridItems.get(position);
	}

	@Override
	public int getCount() {
		return mGridItems.size();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(final int pos, View contentView, ViewGroup parent) {
		PubActTypeGridAdapter.ViewHolder viewHolder = null;
		
		if (contentView == null) {
			viewHolder = new PubActTypeGridAdapter.ViewHolder();
			contentView = mInflater.inflate(R.layout.full_act_type_grid_item, parent, false);
			viewHolder.mItemBtn = (Button) contentView.findViewById(R.id.full_act_type_grid_item_btn);
			viewHolder.mLayoutWidth = viewHolder.mItemBtn.getLayoutParams().width;
			viewHolder.mItemBtn.setBackgroundResource(0);
			
			contentView.setTag(viewHolder);
			
			viewHolder.mItemBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//here assume only button in GridView could be passed in
					String text = "";
					// Stays -1 when the button has no tag, so no header prefix is added.
					int pos = -1;
					if( v instanceof Button ) {
						Button btn = (Button)v;
						text = btn.getText().toString();
						// The tag holds the Integer position set in getView, so its string form
						// parses back to the position.
						if( btn.getTag() != null ) pos = Integer.valueOf(btn.getTag().toString());
						
						// Text containing 全部 is passed on alone. Otherwise a found header title is
						// prefixed, e.g. header "A" and item "B" give "A/B".
						if( pos >= 0 && !text.contains("全部") ) {
							String parentTitle = getParentHeaderTitle(pos);
							if( !TextUtils.isEmpty(parentTitle) ) {
								text = parentTitle + "/" + text;
							}
						}
					}
					
					if( mItemClickListener != null ) mItemClickListener.onGridViewItemClick(text);
				}
			});
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		
		// With no holder in the tag, null is returned rather than an unbound view.
		if (viewHolder == null) {
			Log.e(TAG, "getView: invalid viewHolder gotten here, pos:" + pos );
			contentView = null;
		} else {
			if( viewHolder.mItemBtn != null ) {
				String title = mGridItems.get(pos);
				ViewGroup.LayoutParams lp = viewHolder.mItemBtn.getLayoutParams();
				
				int viewSizeW = FrameworkUtil.dip2px(mContext, 85);
				// Titles of 5 or more characters get a 95dp width, e.g. 190px at density 2.
				// Shorter titles restore the layout width only when a recycled button was widened.
				if( title.length() > 4 ) {
					viewSizeW = FrameworkUtil.dip2px(mContext, 95);
					lp.width = viewSizeW;
					viewHolder.mItemBtn.setLayoutParams(lp);
				} else if( lp.width != viewHolder.mLayoutWidth ) {
					lp.width = viewHolder.mLayoutWidth;
					viewHolder.mItemBtn.setLayoutParams(lp);
				}
				
				viewHolder.mItemBtn.setText(title);
				// The position is stored here for the click listener to read back.
				viewHolder.mItemBtn.setTag(pos);
			}
		}

		return contentView;
	}
	
	private String getParentHeaderTitle(int pos) {
		if( pos < mGridItems.size() ) {
			String s = null;
			
			// Switches to a 1-based index; header h owns indexes sum+1 to sum+count(h).
			int i = pos + 1;
			
			int count = mHeaders.size();

            // sum grows after each header by that header's count. Example: counts [3, 4] and pos 4
            // give i = 5; header 0 covers 1 to 3, and header 1 covers 4 to 7 and matches.
            for (int h = 0, sum = 0; h < count; sum+=getCountForHeader(h), h++) {
                int iCount = getCountForHeader(h);
                
                if (i > sum && i <= sum + iCount) {
                    return mHeaders.get(h).get("title");
                }
            }			
			// Reached when pos lies past every header's range; s is still null here.
			return s;
		}
		
		return null;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Observers are not kept, so notifyDataSetChanged reaches none of them.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every cell reports disabled, so clicks reach the code only through each button's own
		// listener.
		return false;
	}

	@Override
	public int getNumHeaders() {
		return mHeaders.size();
	}

	@Override
	public View getHeaderView(int pos, View contentView, ViewGroup parent) {
		PubActTypeGridAdapter.HeaderViewHolder viewHolder = null;
		
		if (contentView == null) {
			viewHolder = new PubActTypeGridAdapter.HeaderViewHolder();
			contentView = mInflater.inflate(R.layout.full_act_type_grid_header, parent, false);
			viewHolder.mHeaderTV = (TextView) contentView.findViewById(R.id.full_act_type_grid_header_btn);
			viewHolder.mHeaderTV.setBackgroundResource(0);
			
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderViewHolder) contentView.getTag();
		}
		
		if (viewHolder == null) {
			Log.e(TAG, "getView: invalid headerViewHolder gotten here, pos:" + pos );
			contentView = null;
		} else {
			if( viewHolder.mHeaderTV != null ) {
				//change the text
				viewHolder.mHeaderTV.setText(mHeaders.get(pos).get("title") );
			}
		}

		return contentView;
	}

	@Override
	public int getCountForHeader(int position) {
		Map<String, String> map = mHeaders.get(position);
		// The count is stored as text; a missing or non-numeric "count" makes Integer.valueOf
		// throw NumberFormatException, and only a null map counts as 0.
		return (map != null) ? Integer.valueOf( map.get("count") ) : 0;
	}

}
