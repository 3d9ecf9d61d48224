/*
 * Grid of filter options built from maps: each map's "title" is the cell text, and a "selected"
 * value of "1" marks the cell as selected. The constructor inflates the layout and finds the
 * GridView. It then wraps the given list in the inner adapter and registers this view as the
 * item-click listener. A tap looks up the map at the tapped position and passes its title to the
 * OnSelectListener, if one is set.
 */
package com.privatro.weact.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privatro.weact.R;

import java.util.List;
import java.util.Map;

public class WEADialogEnrollFilterGridView extends LinearLayout implements AdapterView.OnItemClickListener
{
	
	private static final String TAG = WEADialogEnrollFilterGridView.class.getSimpleName();
	
	private Context mContext;
	
	private FilterGridAdapter mAdapter;
	
	private GridView gview;

	private List<Map<String, String>> mFilterDataList;
	
	/**
	 * Callback for a tapped cell; getValue receives that cell's "title", which is null if the map
	 * has no such key.
	 */
	public interface OnSelectListener
	{
		public void getValue(String showText);
	}

	private WEADialogEnrollFilterGridView.OnSelectListener mOnSelectListener;
	
	public WEADialogEnrollFilterGridView(Context context, List<Map<String, String>> lstDataList)
	{
		this(context, null, lstDataList);
	}

	public WEADialogEnrollFilterGridView(Context context, AttributeSet attrs, List<Map<String, String>> lstDataList)
	{
		super(context, attrs);
		
		mContext = context;
		
		mFilterDataList = lstDataList;
		
		LayoutInflater.from(context).inflate(R.layout.dialog_enroll_filter_grid_view, this, true);
		
		gview = (GridView) findViewById(R.id.gview);
		
		mAdapter = new FilterGridAdapter(mContext, mFilterDataList);
		
		gview.setAdapter(mAdapter);
		
		gview.setOnItemClickListener(this);
	}

	public List<Map<String, String>> getFilterDataList()
	{
		return mFilterDataList;
	}

	/**
	 * Replaces only the list onItemClick reads; the adapter keeps the reference it got in the
	 * constructor.
	 */
	public void setFilterDataList(List<Map<String, String>> mFilterDataList)
	{
		this.mFilterDataList = mFilterDataList;
	}

	public FilterGridAdapter getAdapter()
	{
		return mAdapter;
	}

	public WEADialogEnrollFilterGridView.OnSelectListener getOnSelectListener()
	{
		return mOnSelectListener;
	}

	public void setOnSelectListener(WEADialogEnrollFilterGridView.OnSelectListener mOnSelectListener)
	{
		this.mOnSelectListener = mOnSelectListener;
	}

	class FilterGridAdapter extends BaseAdapter
	{
		List<Map<String, String>> mDataList;

		Context mContext;

		private LayoutInflater mInflater;

		public FilterGridAdapter(Context context, List<Map<String, String>> lstDataList)
		{
			mContext = context;
			mDataList = lstDataList;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return mDataList.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position boxed as an Integer, not the map; callers needing the data read
			// the list directly.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			if (convertView == null)
			{

				// Inflated with a null parent, so layout params declared on the item root are not
				// applied.
				convertView = mInflater.inflate(R.layout.dialog_enroll_filter_grid_view_item, null);
				holder = new ViewHolder();
				holder.titleTV = (TextView) convertView.findViewById(R.id.dialog_enroll_grid_item_text);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// 绑定数据
			
			Map<String, String> mapData = mDataList.get(position);
			String title = mapData.get("title");
			String selected = mapData.get("selected");
			// Only the exact string "1" counts as selected; a missing key, "0" or "true" all leave
			// the cell unselected.
			boolean bSelected = ((selected != null) && selected.equals("1"));
			
			holder.titleTV.setText(title);
			// The selected state is what state-list drawables or colours react to; the text itself
			// is unchanged.
			holder.titleTV.setSelected(bSelected);
			
			return convertView;
		}

		class ViewHolder
		{
			TextView titleTV;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Ignores taps when no list is set or the position is past its end, e.g. position 5 of a
		// 5-item list.
		if (mFilterDataList == null || position >= mFilterDataList.size())
		{
			return;
		}

		Map<String, String> mapData = mFilterDataList.get(position);

		if (mOnSelectListener != null)
		{
			String showText = mapData.get("title");
			mOnSelectListener.getValue(showText);
		}
	}
}
