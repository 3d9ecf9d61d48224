/*
 * Creates a new friend group: the user types a group name and picks friends from a list that shows
 * the user's existing groups followed by friends grouped under pinyin initial headers. onCreate
 * must call initData, then initView, then assignData, because fillDataList adds rows to the same
 * mRows list the adapter was given and then calls the adapter. fillDataList also records each
 * letter's row range in alphabet and each header's row in sections, and updateList and
 * displayListItem read these to build a letter side index that scrolls the list. Saving reads the
 * invited ids from the adapter, sends the group through userMgr.addGroup, and on success posts a
 * refresh event and closes the screen.
 */
package com.privatro.weact.user.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.bean.ActUserGroupBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.database.WEAFriendBeanDaoHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.adapter.GroupFriendsRecyclerAdapter;
import com.privatro.weact.user.event.WEANewGroupFriendEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.HanziToPinyinFirstLetters;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class AddNewGroupActivity extends BaseActionBarActivity
implements GroupFriendsRecyclerAdapter.OnRefreshTitleListener{
	private static final String TAG = NewFriendListActivity.class.getSimpleName();
	static boolean mBeActive = false;

	private WrapperRecyclerView mListRCV;
	private GroupFriendsRecyclerAdapter mAdapter;
	private List<DataModel> mDataList;

	private ProgressDialog mProgress = null;
	private long gCurrUserId;
	private EditText groupNameEt;
	private String mGroupName;
	private String tempUserIdList;
	
	private UserMgrIntf userMgr = null;
	
	// 列表项
    private List<GroupFriendsRecyclerAdapter.Row> mRows = null; 
        
    // 首字母列表
    private List<Object[]> alphabet = new ArrayList<Object[]>();
    /**
     * Maps an uppercased letter, as stored in alphabet entries, to the row position of that
     * letter's section header.
     */
    private HashMap<String, Integer> sections = new HashMap<String, Integer>();

	private int indexListSize;
	private int sideIndexHeight;
	/**
	 * Static, so the side index touch listener and SideIndexGestureListener share one last known
	 * finger position; the touch listener sets it and onScroll moves it by each scroll distance.
	 */
	private static float sideIndexX;
	private static float sideIndexY;
	private GestureDetector mGestureDetector;
	
	protected RequestQueue mVolleyQueue;
	protected ImageLoader mImageLoader;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
		setContentView(R.layout.activity_add_new_group);
		
		userMgr = new UserMgrImpl();
		
		mProgress = new ProgressDialog(this);
		initNetworkQueue();
		
		initData();
		initView();
		initListener();
		assignData();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Menu.FIRST, 0, "保存")
				.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			Log.d(TAG, "onOptionsItemSelected: ok");

			// The adapter reports the friends marked as invited; a null result becomes the literal
			// "empty", so the TextUtils.isEmpty check in saveNewGroup passes and the helper still
			// receives a value.
			if(mAdapter != null)
				tempUserIdList = mAdapter.getInvitedGroupUserIdList();

			if(tempUserIdList == null) {
				tempUserIdList = "empty";
			}
			saveNewGroup();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A blank or all-space name only shows a toast and sends nothing. Otherwise the progress
	 * dialog is shown before the request, and both callbacks close it.
	 */
	public void saveNewGroup(){

		mGroupName = groupNameEt.getText().toString().trim();
		if (TextUtils.isEmpty(mGroupName)) {
			MsgUtil.showToast(this, "圈组名称不可为空");
		} else {
			MsgUtil.showProgress("", mProgress);
			
			if(userMgr == null) {
				userMgr = new UserMgrImpl();
			}
			
			ActUserGroupBean group = new ActUserGroupBean();
			group.setUserId(gCurrUserId);
			group.setGroupName(mGroupName);	
			// When saveNewGroup runs without the menu item setting tempUserIdList, it can still be
			// null here, and the group is sent without a friend list.
			if(!TextUtils.isEmpty(tempUserIdList)){
				String friendList = WEAActivityHelper.getInstance().getMemberListFromTempUserIdList(tempUserIdList);
				group.setFriendList(friendList);
			}
			
			userMgr.addGroup(gCurrUserId, group, false, new WEACallbackListener() {
				
				@Override
				public void onFinish(Object response) {
					MsgUtil.stopProgress(mProgress);
					MsgUtil.showToast(AddNewGroupActivity.this, "新增圈组成功！");
					// Other screens listening on EventBus get a local-refresh event before this
					// activity finishes.
					EventBus.getDefault().post(new WEANewGroupFriendEvent(1, WEANewGroupFriendEvent.REFRESH_LOCALLY));
					finish();
				}
				
				@Override
				public void onError(VolleyError error) {
					MsgUtil.stopProgress(mProgress);
					MsgUtil.showToast(AddNewGroupActivity.this, "新增圈组失败：" + error.getMessage());

				}
			});
		}
	}
		
	private void initData() {

		gCurrUserId = WEAContext.getInstance().getCurrentUserId();
		
		// onTouchEvent passes touches that no child view consumed to this detector, so drags over
		// the side index reach SideIndexGestureListener.onScroll.
		mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
		
		if(mRows == null){
			mRows = new ArrayList<GroupFriendsRecyclerAdapter.Row>();
		}

	}

	private void initView() {
		
		groupNameEt	= (EditText) findViewById(R.id.add_new_group_name_et); 					
		// Filters run in array order: input is capped at 20 characters and then passed through the
		// printable ASCII and numeric filter.
		groupNameEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20), new StringUtils.PrintableASCIIAndNumericFilter() }); 

		mListRCV = (WrapperRecyclerView) findViewById(R.id.group_friends_recycler_view);
		mListRCV.setHasFixedSize(true);
		RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
		mListRCV.setLayoutManager(manager);
		
		if(mAdapter == null) {
			// The adapter keeps a reference to mRows, so rows that fillDataList adds later belong
			// to the same list.
			mAdapter = new GroupFriendsRecyclerAdapter(this, null, this);
			mAdapter.setRows(mRows);
			mListRCV.setAdapter(mAdapter);
			mListRCV.addItemDecoration(new SimpleDividerItemDecoration(this));
		}
	}
	
	private void initListener() {
		
		mListRCV.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				InputMethodManager imm = (InputMethodManager) AddNewGroupActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Touching the list hides the keyboard, and returning false lets the list still
				// handle the touch for scrolling and selection.
				imm.hideSoftInputFromWindow(groupNameEt.getWindowToken(), 0);

				return false;
			}
		});
		
	}
	
	protected void initNetworkQueue(){
		// Both objects are fetched again if either one is missing.
		if (mVolleyQueue == null||mImageLoader == null) {
			Log.d(TAG, "initNetworkQueue: ");
			mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
			mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
		}
	}

	// 装配数据	
	private void assignData() {		
		// Reuses the list when it exists, so calling this again rebuilds it instead of adding
		// duplicates.
		if(mDataList == null)
			mDataList = new ArrayList<DataModel>();
		else
			mDataList.clear();
		
		fillDataList();
	}
	
	// 填充数据链表
	private void fillDataList() {
		
		if (alphabet != null) {
			alphabet.clear();
		}
		
		if (mRows != null) {
			mRows.clear();
		}
		
 		String previousLetter = null;
 		
		Pattern numberPattern = Pattern.compile("[0-9]");
		
		// A new local UserMgrImpl hides the userMgr field for the rest of this method.
		UserMgrIntf userMgr = new UserMgrImpl();
 		
 		List<ActUserGroupBean> groups = userMgr.fetchGroupListByUserId(gCurrUserId, false, null, true, null);

		// Row layout: the "圈/组记" header, a "全部(N)" row with id "0" whose N counts all of the
		// user's friends, one row per named group as "name(memberCount)", and then the friend
		// sections.
		mRows.add(new GroupFriendsRecyclerAdapter.Section("圈/组记"));
		String allGrp = String.format("全部(%d)", WEAFriendBeanDaoHelper.getInstance().countFriendsOfUser(gCurrUserId));
		mRows.add(new GroupFriendsRecyclerAdapter.GroupItem(allGrp, "0", false));	
 		if(groups != null && groups.size() > 0){
			
  			for (int i=0;i<groups.size();i++) {
  				
  				ActUserGroupBean group = groups.get(i);
  				String groupName = group.getGroupName();
  				
  				if(groupName != null){
  					String groupIdStr = String.valueOf(group.getEntityId());
  					
  					int count = group.countOfMembers();
  					groupName = String.format("%s(%d)", groupName, count);
  					
 					mRows.add(new GroupFriendsRecyclerAdapter.GroupItem(groupName ,groupIdStr, false));
  				}
 			}
 		}
 		
 		// start is the first row after the group rows. For example, a header, the all row and two
 		// groups give start = 4.
 		int start = mRows.size();
 		
        List<ActFriendBean> beans = userMgr.loadNormalFriendsByUserId(WEAContext.getInstance().getCurrentUserId());
        Log.d(TAG, "fillDataList: size:"+beans.size());
        for(int index = 0; index < beans.size(); index++) {
            ActFriendBean bean = beans.get(index);
            long friendId = bean.getFriendId();
            // The display name falls back from the user lookup to the friend's nickname, and then
            // to the fixed name "小动".
            String showName = userMgr.findUserNameByUserIdInAct(friendId, 0, false, true, null);
            if(TextUtils.isEmpty(showName)) {
            	showName = bean.getNickName();
            }
            if(TextUtils.isEmpty(showName)){
            	showName = "小动";
            }
            String linkInfo = "" + friendId;
            String imgUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(friendId, true);
            
            DataModel model = new DataModel(showName, linkInfo, imgUrl);
            String pyin = HanziToPinyinFirstLetters.hanziToFirstLetterOfPinyin(showName);
            if(pyin != null) {
                model.setPyIndex(pyin);
            }
            mDataList.add(model);
        }
        // The sort orders by pinyin index, with null treated as "". String.compareTo compares char
        // codes, so digit initials come before letters.
        Collections.sort(mDataList);
        
		for(DataModel dm : mDataList) {
			// Friends with no pinyin index are left out of the list.
			if(dm.getPyIndex() == null || dm.getPyIndex().length() == 0)
				continue;
			String firstLetter = dm.getPyIndex().substring(0, 1);
			if(numberPattern.matcher(firstLetter).matches()) {
				firstLetter = "#";
			}
			
			// When the letter changes, the previous letter's range is closed. With start = 4, "an"
			// gets header 4 and user 5. When "bo" arrives, end = 5, so ["A",4,5] is added and
			// start becomes 6.
			if(previousLetter != null && !firstLetter.equals(previousLetter)) {
				//新建alphabet
				int end = mRows.size() - 1;
				Object[] tmpIndexItem = new Object[3];
				tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
				tmpIndexItem[1] = start;
				tmpIndexItem[2] = end;
				alphabet.add(tmpIndexItem);
				
				start = end + 1;
			}
			
			// A header is added for the first entry and at each letter change; a friend whose
			// initial is a digit goes under "#".
			if(!firstLetter.equals(previousLetter)) {
				//插入头类型item
				mRows.add(new GroupFriendsRecyclerAdapter.Section(firstLetter));
				// Maps the uppercased letter, as used in alphabet, to the position of its header row.
				sections.put(firstLetter.toUpperCase(Locale.UK), start);
			}
			
			String userId = dm.getDetail();
			mRows.add(new GroupFriendsRecyclerAdapter.UserItem(dm.getTitle(), userId, dm.getImageUrl(), false));
			previousLetter = firstLetter;
		}
		
		// Closes the last letter's range, which the loop never closes. Continuing the example,
		// "bo" and "bu" under header 6 give ["B",6,8].
		if(previousLetter != null) {
			Object[] tmpIndexItem = new Object[3];
			tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
			tmpIndexItem[1] = start;
			tmpIndexItem[2] = mRows.size() - 1;
			alphabet.add(tmpIndexItem);
		}
		
        mAdapter.setRows(mRows);

        updateList();
        mAdapter.notifyDataSetChanged();

	}

	// 数据项
	class DataModel implements Comparable<DataModel> {
		
	    private String title;
	    private String pyIndex; // 拼音
        private String detail;  
		private String imageUrl;
	        
	    public DataModel(String title, String detail, String imageUrl) {
	    	this.detail = detail;
	    	this.imageUrl = imageUrl;
	        this.title = title;
  	    }

		@Override
		public int compareTo(DataModel dm) {
			// A null pyIndex on either side compares as "", so models without initials sort first.
			return (this.pyIndex == null ? "" : this.pyIndex).compareTo(dm.getPyIndex() == null ? "" : dm.getPyIndex());
		}
		 
		public String getDetail() {
			return detail;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public String getPyIndex() {
			return pyIndex;
		}

		public void setPyIndex(String pyIndex) {
			this.pyIndex = pyIndex;
		}

		public String getTitle() {
			return title;
		}
	}    

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
	public void updateList() {
		LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
		sideIndex.removeAllViews();
		// With no alphabet entries the side index stays empty and no touch listener is set.
		indexListSize = alphabet.size();
		if (indexListSize < 1) {
			return;
		}
		
		int tmpIndexListSize = indexListSize;
		// One label is allowed per 20 px of height. The count is halved until it fits, and delta
		// is the integer ratio. For example, 26 letters on a 300 px bar give a limit of 15, so the
		// count drops to 13, delta = 2, and every second letter is shown. Before layout the height
		// is 0, so the count halves to 0, delta falls back to 1, and every letter is shown.
		int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
		while(tmpIndexListSize > indexMaxSize) {
			tmpIndexListSize /= 2;
		}
		
		double delta;
		if(tmpIndexListSize > 0)
			delta = indexListSize / tmpIndexListSize;
		else 
			delta = 1;
		
		TextView tmpTV;
		double i = 1;
		while (i <= indexListSize) {
			tmpTV	= new TextView(this);
			
			String tmpLetter = alphabet.get((int) i - 1)[0].toString();			
			tmpTV.setText(tmpLetter);
			tmpTV.setGravity(Gravity.CENTER);
			tmpTV.setTextSize(15);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			tmpTV.setLayoutParams(params);
			
			sideIndex.addView(tmpTV);
			i += delta;
		}	
		
		sideIndexHeight = sideIndex.getHeight();
		
		// Each touch stores its coordinates for the gesture listener and jumps to the letter under
		// the finger. Returning false lets the touch continue past this view.
		sideIndex.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sideIndexX = event.getX();
				sideIndexY = event.getY();
				displayListItem();
				return false;
			}
		});

	}
	
	class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Subtracting each scroll distance tracks the finger from the last touch point.
			// Negative coordinates are ignored.
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;
			if (sideIndexX >= 0 && sideIndexY >= 0) {
				displayListItem();	
			}							
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
	
	public void displayListItem() {
		LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
		sideIndexHeight = sideIndex.getHeight();		
		// The height is split evenly over all alphabet entries, including letters skipped in the
		// labels. For example, 300 px and 10 entries give 30 px each, so Y = 95 picks entry 3. A
		// position past the end does nothing.
		double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
		if (itemPosition < alphabet.size()) {
			Object[] indexItem = alphabet.get(itemPosition);
			// The entry's letter finds its header row, and the list scrolls so that header is in
			// view.
			int subitemPosition = sections.get(indexItem[0]);	
			
			mListRCV.getLayoutManager().scrollToPosition(subitemPosition);
		}
	}

	@Override
	public void onRefreshTitle(String title) {
		if(getSupportActionBar() != null){
			getSupportActionBar().setTitle(title);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

        // Drops the friend model list when the activity is destroyed.
        if(mDataList != null)
			mDataList = null;
	}

}
