/*
 * Lists the enrollment entries of an order's attendee. onCreate reads the enrollItems JSON string
 * from the intent and parses it into models. It then binds that list to a recycler adapter.
 * initData must run before initView, because the adapter is created with mDataList as it stands at
 * that moment. A single detected header entry is removed before display.
 */
package com.privatro.weact.functions.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.LinearLayoutManager;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.EnrollItemsDetailRecyclerAdapter;
import com.privatro.weact.functions.bo.EnrollItemDataModel;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailAttendeesActivity extends BaseActionBarActivity
{
	private static final String TAG = OrderDetailAttendeesActivity.class.getSimpleName();
	
	private EnrollItemsDetailRecyclerAdapter mAdapter;
	private List<EnrollItemDataModel> mDataList;
	
	private long gCurrUserId;
	private String gCurrNickName;
	private HandlerThread mWorkThread;
	private Handler mWorkHandler;
	private String mEnrollItems;
	

	private WrapperRecyclerView mEnrollRCV;
	
	{
		// Starts null so initData creates a list even when no intent is present.
		mDataList = null;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail_attendees);

		getSupportActionBar().setTitle(R.string.order_detail_attendee_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		gCurrUserId = WEAContext.getInstance().getCurrentUserId();
		gCurrNickName = WEAContext.getInstance().getCurrNickName();

		// The worker thread is started here and quit in onDestroy.
		mWorkThread  = new HandlerThread(TAG);  
		mWorkThread.start();
		mWorkHandler = new Handler(mWorkThread.getLooper());

		initData();
		initView();
		initListener();
		
		refreshData();
	}

	private void initData()
	{		
		if (mDataList == null) {
			mDataList = new ArrayList<>();
		}
		
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("enrollItems")) {
				mEnrollItems = intent.getStringExtra("enrollItems");
			}
			
			// Runs even when the extra is absent; mEnrollItems then stays null and the list ends
			// up empty.
			genEnrollItemsData();
		}
	}

	private void initView()
	{
        mEnrollRCV = (WrapperRecyclerView) findViewById(R.id.order_detail_enroll_items_rclv);
        
		//设置Layout样式
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mEnrollRCV.setLayoutManager(mLayoutManager);

        //设置适配器
        mAdapter = new EnrollItemsDetailRecyclerAdapter(this, mDataList);
        mEnrollRCV.setAdapter(mAdapter);
        
        //设置简单分隔线
        mEnrollRCV.addItemDecoration(new SimpleDividerItemDecoration(this));
	}
	
	private void initListener()
	{
		
	}
	
	private void refreshData()
	{
		
	}
	
	private void genEnrollItemsData()
	{
		if (mEnrollItems != null) {
			// Replaces the list created in initData with the parsed entries.
			mDataList = WEAJsonHelper.getInstance().jsonStringToEnrollItemList(mEnrollItems);	
			
			if (mDataList != null && mDataList.size() > 0) {
				int prevHeader = 0;
				EnrollItemDataModel headerModel = new EnrollItemDataModel("divider", (byte) 110, 110, 0);
				
				boolean bOldVer = false;	//默认是否为老版本数据； 
				ArrayList<Integer> headerTypes = WEAActivityHelper.getInstance().countHeaderTypes(mDataList);
				// When no header positions are found, the data is treated as old-format and left
				// unchanged.
				if (headerTypes == null || headerTypes.size() == 0) {
					//未识别到Header类型，则视为老版本数据
					bOldVer = true;  
				}
				
				if (!bOldVer) {
					//已有Item间距Header
					int hdSize = headerTypes.size();
					
					// Header values are used as list indices. Example: headers [2] with five
					// entries removes the entry at index 2 and returns at once; with two or more
					// headers the loop only reassigns prevHeader and the list stays as parsed.
					for (int i = 0; i < hdSize; i++)
					{
						prevHeader = headerTypes.get(i);

						if (hdSize == 1) {
							//只有一个Header时，移除该位置的数据
							if (prevHeader < mDataList.size()) {
								mDataList.remove(prevHeader);
							}
							
							return;
						}
						
					}
				}
			}
		}
		else {
			if (mDataList == null) {
				mDataList = new ArrayList<>();
			}
		}
		
			
	}

	@Override
	protected void onDestroy()
	{
		// Quits the worker thread before super.onDestroy and drops the list after it.
		if (mWorkThread != null) {
			mWorkThread.quit();
			mWorkHandler = null;
		}
		
		super.onDestroy();		

		mDataList = null;
	}
}
