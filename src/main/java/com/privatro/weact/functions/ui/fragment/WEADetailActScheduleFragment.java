/*
 * Shows an activity's schedule as a scrollable list of date, time and description rows. The host
 * activity's bean supplies a JSON array string, which assignData parses into row models in
 * mDataList. The inner adapter reads that same list, so rebuilding it and calling
 * notifyDataSetChanged refreshes the rows. The view is inflated once and cached, and
 * onActivityCreated reads the bean only after onCreateView has built that view. Content passed to
 * newInstance is kept in a field and carried across recreation through the saved-state bundle.
 */
package com.privatro.weact.functions.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import com.privatro.weact.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WEADetailActScheduleFragment extends WEADetailActBaseFragment
{
    private static final String TAG = WEADetailActScheduleFragment.class.getSimpleName();

    /**
     * The content goes into a field rather than fragment arguments, so onSaveInstanceState and
     * onCreate must carry it across recreation under the same key.
     */
    public static WEADetailActScheduleFragment newInstance(String content)
    {
        android.util.Log.i(TAG, "newInstance: ");
        WEADetailActScheduleFragment fragment = new WEADetailActScheduleFragment();
        fragment.mContent = content;
        
        return fragment;
    }
    
    // Fields -----------------------------------
    private ListView mScheduleListView;
    private TextView tvEmptyView;
    
    private EfficientAdapter mAdapter;
    private List<DataModel> mDataList;
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Resetting to 0 on every attach means the id stays 0 if onActivityCreated later finds no
        // bean.
        mActivityId = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        android.util.Log.i(TAG, "onCreate: ");
        
        // Restores the content saved by onSaveInstanceState, since newInstance's field value is
        // lost when the system recreates the fragment.
        if (savedInstanceState != null && savedInstanceState.containsKey("WEADetailActFragment:Content"))
        {
            mContent = savedInstanceState.getString("WEADetailActFragment:Content");
        }
        // The cast requires the host to be a WEADetailActActivity and throws ClassCastException
        // under any other activity.
        thisActivity = (WEADetailActActivity) this.getActivity();
    }
    
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
        outState.putString("WEADetailActFragment:Content", mContent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated: ");
        
        // This runs after onCreateView, so the bean and the id are not yet set while initView
        // builds the list.
        mActivityBean = thisActivity.getActivityBean();
        if (mActivityBean != null)
        {
            mActivityId = mActivityBean.getEntityId();
        }
        Log.d(TAG, "onActivityCreated: actId:" + mActivityId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView: ");
        // This registration is paired with the unregister in onDestroyView; both follow the view's
        // lifetime rather than the fragment's.
        EventBus.getDefault().register(this);
        
        initNetworkQueue();
        
        initData();
        initView(inflater, container);

        return mFrgmtView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");
    }

    public void initView(LayoutInflater inflater, ViewGroup container)
    {
        // The view is built only once and kept across view recreations, so the list, the adapter
        // and the listeners set here survive; later calls only detach it below.
        if (mFrgmtView == null)
        {
            Log.d(TAG, "initContentView: mFrgmtView is null");
            
            mDataList = new ArrayList<DataModel>();
            mFrgmtView = inflater.inflate(R.layout.detail_act_schedule, container, false);
            mScheduleListView = (ListView) mFrgmtView.findViewById(R.id.detail_act_schedule_lv);
            
            tvEmptyView = (TextView) mFrgmtView.findViewById(R.id.emptyText);
            tvEmptyView.setText("目前日程为空");
            // The ListView shows this text whenever the adapter's count is 0, including after a
            // failed or empty parse.
            mScheduleListView.setEmptyView(tvEmptyView);
            if (mAdapter == null)
            {
                mAdapter = new EfficientAdapter(getActivity());
                mScheduleListView.setAdapter(mAdapter);
            }
            
            initListener();
        }
        
        Log.d(TAG, "initContentView: FrgmtView: " + mFrgmtView.toString());
        // Detach the cached view from a previous parent before it is returned again
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        if (parent != null)
        {
            parent.removeView(mFrgmtView);
        }
    }

    @Override
    public void assignData()
    {
        Log.d(TAG, "assignData: ");
        // Without a bean the method returns early, leaving the list and the adapter untouched.
        if (mActivityBean != null)
        {
            // Clearing the existing list, rather than replacing it, keeps the object the adapter
            // reads, so notifyDataSetChanged is enough to refresh.
            if (mDataList == null)
            {
                mDataList = new ArrayList<DataModel>();
            }
            else
            {
                mDataList.clear();
            }
            
            String infoStr = mActivityBean.getScheduleInfo();
            // A null or empty string leaves the list cleared; the adapter is still notified, so
            // the empty text appears.
            if (infoStr != null && infoStr.length() != 0)
            {
                JSONArray obj = null;
                
                try
                {
                    obj = new JSONArray(infoStr);
                    if (obj != null && obj.length() != 0)
                    {
                        // preDate starts empty and holds only the previous entry's date, so
                        // grouping works on adjacent entries: dates A, A, B label the first and
                        // third rows, but A, B, A labels all three.
                        String tempStr, preDate = "";
                        for (int index = 0; index < obj.length(); index++)
                        {
                            JSONObject infoObj = obj.getJSONObject(index);
                            
                            DataModel dataModel = new DataModel();
                            if (infoObj.has("scDate"))
                            {
                                // Only the first entry of each day shows the date
                                tempStr = infoObj.getString("scDate");
                                if (tempStr.equals(preDate))
                                {
                                    dataModel.setSchdDate("");
                                }
                                else
                                {
                                    preDate = tempStr;
                                    // Reformats a year-month-day string into a month and day label
                                    // for display.
                                    dataModel.setSchdDate(DateUtil.dateToString(DateUtil.stringToDate(tempStr, "yyyy-MM-dd"), "MM月dd日"));
                                }
                            }

                            if (infoObj.has("scTime"))
                            {
                                tempStr = infoObj.getString("scTime");
                                if (!TextUtils.isEmpty(tempStr))
                                {
                                    // Drop the seconds part of HH:mm:ss
                                    String[] arr = TextUtils.split(tempStr, ":");
                                    // For example, "09:30:00" splits into 3 parts and becomes
                                    // "09:30", while "09:30" has only 2 parts and is kept as is.
                                    if (arr != null && arr.length > 2)
                                    {
                                        tempStr = String.format("%s:%s", arr[0], arr[1]);
                                    }
                                }

                                // The value is stored even when empty, so the time column shows
                                // whatever the entry held.
                                dataModel.setSchdTime(tempStr);
                            }

                            if (infoObj.has("scContent"))
                            {
                                dataModel.setSchdDesc(infoObj.getString("scContent"));
                            }
                            // Each array element adds a row even if it has none of the three keys,
                            // leaving those fields null.
                            mDataList.add(dataModel);
                        }
                    }
                }
                catch (JSONException e)
                {
                    // A bad element stops the loop, but the rows parsed before it stay in the list
                    // and are still shown after the notify below.
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            
            // The adapter is null if this runs before initView, in which case the list is filled
            // but nothing is notified.
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.d(TAG, "onStart: ");
        
        if (thisActivity != null)
        {
            // The title is refreshed on every start, so it is restored whenever this fragment
            // becomes visible again.
            thisActivity.getTopAction().getTitleTv().setText(thisActivity.getShowTitleOfAct(30));
        }
        
        refreshBasicView(true);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Reads the outer fragment's mDataList directly instead of holding its own copy, so it always
     * shows the list assignData last built.
     */
    private class EfficientAdapter extends BaseAdapter
    {
        
        /** Cached inflater used when constructing row views. */
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context)
        {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            Log.d(TAG, "EfficientAdapter: ");
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list is determined by the number of schedule entries.
         * 
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount()
        {
            return mDataList.size();
        }

        /**
         * Returns the position itself as the item.
         * 
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position)
        {
            // Returns the boxed position, not the row model; callers must look the row up in
            // mDataList themselves.
            return position;
        }

        /**
         * Use the array index as a unique id.
         * 
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Make a view to hold each row.
         * 
         * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the view supplied by ListView is null.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.detail_act_schedule_item, null);

                // Creates a ViewHolder and store references to the three children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.column1TV = (TextView) convertView.findViewById(R.id.detail_act_schedule_item_date_tv);
                holder.column2TV = (TextView) convertView.findViewById(R.id.detail_act_schedule_item_time_tv);
                holder.column3TV = (TextView) convertView.findViewById(R.id.detail_act_schedule_item_desc_tv);

                convertView.setTag(holder);
            }
            else
            {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            // Continuation rows of the same day carry an empty date, which leaves this column
            // blank.
            holder.column1TV.setText(mDataList.get(position).getSchdDate());
            holder.column2TV.setText(mDataList.get(position).getSchdTime());
            holder.column3TV.setText(mDataList.get(position).getSchdDesc());

            return convertView;
        }

        /**
         * The three columns hold the date, time and description views, in the same order as the
         * binds in getView.
         */
        class ViewHolder
        {
            TextView column1TV;
            TextView column2TV;
            TextView column3TV;
        }
    }
    
    /**
     * Holds display-ready strings for one row: the date is already reformatted or empty for a
     * repeated day, and the time has its seconds removed.
     */
    private class DataModel
    {
        private String schdDate;
        private String schdDesc;
        private String schdTime;

        public String getSchdDate()
        {
            return schdDate;
        }

        public void setSchdDate(String schdDate)
        {
            this.schdDate = schdDate;
        }

        public String getSchdDesc()
        {
            return schdDesc;
        }

        public void setSchdDesc(String schdDesc)
        {
            this.schdDesc = schdDesc;
        }

        public String getSchdTime()
        {
            return schdTime;
        }

        public void setSchdTime(String schdTime)
        {
            this.schdTime = schdTime;
        }

    }
}
