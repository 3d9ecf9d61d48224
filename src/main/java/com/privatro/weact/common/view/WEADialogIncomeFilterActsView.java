/*
 * List of activities offered as a filter, showing each WEAActItemDataModel's title, time and
 * address in a row. The constructor inflates the layout, binds the given list through the inner
 * adapter and listens for row taps. On a tap, the activity at that position is turned into a
 * string of its activity id and handed to the OnSelectListener. The receiver therefore gets an id
 * rather than display text.
 */
package com.privatro.weact.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.functions.bo.WEAActItemDataModel;

import java.util.List;

public class WEADialogIncomeFilterActsView extends LinearLayout implements AdapterView.OnItemClickListener
{
	
	private static final String TAG = WEADialogIncomeFilterActsView.class.getSimpleName();
	
	private Context mContext;
	
	private FilterListAdapter mAdapter;
	
	private ListView lview;

	private List<WEAActItemDataModel> mFilterDataList;
	
	/**
	 * getValue receives the tapped activity's id in string form, not its title.
	 */
	public interface OnSelectListener
	{
		public void getValue(String showText);
	}

	private WEADialogIncomeFilterActsView.OnSelectListener mOnSelectListener;
	
	public WEADialogIncomeFilterActsView(Context context, List<WEAActItemDataModel> lstDataList)
	{
		this(context, null, lstDataList);
	}

	public WEADialogIncomeFilterActsView(Context context, AttributeSet attrs, List<WEAActItemDataModel> lstDataList)
	{
		super(context, attrs);
		
		mContext = context;
		
		mFilterDataList = lstDataList;
		
		LayoutInflater.from(context).inflate(R.layout.dialog_account_books_filter_acts_view, this, true);
		
		lview = (ListView) findViewById(R.id.lstview);
		
		mAdapter = new FilterListAdapter(mContext, mFilterDataList);
		
		lview.setAdapter(mAdapter);
		
		lview.setOnItemClickListener(this);
		
	}

	public List<WEAActItemDataModel> getFilterDataList()
	{
		return mFilterDataList;
	}

	/**
	 * Replaces only the list onItemClick reads; the adapter keeps the reference it got in the
	 * constructor.
	 */
	public void setFilterDataList(List<WEAActItemDataModel> mFilterDataList)
	{
		this.mFilterDataList = mFilterDataList;
	}

	public FilterListAdapter getAdapter()
	{
		return mAdapter;
	}

	public WEADialogIncomeFilterActsView.OnSelectListener getOnSelectListener()
	{
		return mOnSelectListener;
	}

	public void setOnSelectListener(WEADialogIncomeFilterActsView.OnSelectListener mOnSelectListener)
	{
		this.mOnSelectListener = mOnSelectListener;
	}

	class FilterListAdapter extends BaseAdapter
	{
		List<WEAActItemDataModel> mDataList;

		Context mContext;

		private LayoutInflater mInflater;

		public FilterListAdapter(Context context, List<WEAActItemDataModel> lstDataList)
		{
			mContext = context;
			mDataList = lstDataList;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// A null list yields zero rows, so the adapter can be set before any data exists.
			return (mDataList == null) ? 0 : mDataList.size();
		}

		@Override
		public Object getItem(int position)
		{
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

			// Rows are inflated once and reused; the holder kept in the tag saves three
			// findViewById calls on each rebind.
			if (convertView == null)
			{

				convertView = mInflater.inflate(R.layout.dialog_account_books_filter_acts_view_item, null);
				holder = new ViewHolder();
				holder.titleTV = (TextView) convertView.findViewById(R.id.dialog_filter_acts_item_title_tv);
				holder.timeTV = (TextView) convertView.findViewById(R.id.dialog_filter_acts_item_time_tv);
				holder.addressTV = (TextView) convertView.findViewById(R.id.dialog_filter_acts_item_address_tv);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// 绑定数据
			
			WEAActItemDataModel act = mDataList.get(position);
			
			String title = act.getTitle();
			String beginTime = act.getTime();
			String address = act.getAddress();
			
			holder.titleTV.setText(title);
			// The time text is shown exactly as getTime returns it, with no formatting here.
			holder.timeTV.setText(beginTime);
			holder.addressTV.setText(address);
			
			return convertView;
		}

		class ViewHolder
		{
			TextView titleTV;
			TextView timeTV;
			TextView addressTV;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps outside the current list, or with no list at all, are dropped before any lookup.
		if (mFilterDataList == null || position >= mFilterDataList.size())
		{
			return;
		}

		WEAActItemDataModel act = mFilterDataList.get(position);

		if (mOnSelectListener != null)
		{
			// String concatenation turns the id into text, e.g. an id of 42 becomes "42".
			String showText = "" + act.getActivityId();
			mOnSelectListener.getValue(showText);
		}
	}
}
