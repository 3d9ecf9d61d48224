/*
 * Looks up one user by a numeric id of up to 11 characters and shows the match in a one-row list.
 * The search button validates the input, shows a progress dialog, and calls findByUserId; an
 * ActUserBean response replaces the list contents, while the String "ok" means no match. Tapping
 * the row opens PersonalDetailActivity with that user's details. When that screen finishes with
 * result code 1003, this activity sets its own result to 1002 for its caller.
 */
package com.privatro.weact.user.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.user.adapter.SearchFriendAdapter;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.util.ArrayList;
import java.util.List;

public class SearchAddFriendActivity extends BaseActionBarActivity {
	private static final String TAG = SearchAddFriendActivity.class.getSimpleName();
	private EditText mSearchInputEt;
	private Button mSearchBtn;
	private ListView mSearchList;
	private List<ActUserBean> mResultList;
	private SearchFriendAdapter mAdapter;
	private UserMgrIntf userMgr;
	private ProgressDialog mProgress = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The Iconics factory is installed before super.onCreate so it is in place before
		// AppCompat sets up its own view factory. It receives getDelegate() so AppCompat view
		// inflation still goes through it.
		LayoutInflaterCompat.setFactory(getLayoutInflater(),
				new IconicsLayoutInflater(getDelegate()));
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_search_add_friend);
    	getSupportActionBar().setTitle(R.string.add_search_friend_action_bar_title);

		// initData runs first because initView builds the adapter on mResultList, and the click
		// listener uses mProgress and userMgr.
		initData();
		initView();
		initListener();

	}
	
	public void initData(){

		if(userMgr == null){
			userMgr = new UserMgrImpl();
		}
		if(mResultList == null){
			mResultList = new ArrayList<ActUserBean>();
		}
		mProgress = new ProgressDialog(this);
		
	}
	
	private void initView(){
		mSearchInputEt = (EditText) findViewById(R.id.search_friend_id_et);
		mSearchBtn = (Button) findViewById(R.id.search_friend_search_btn);
		mSearchList = (ListView) findViewById(R.id.wea_search_list);
		// The adapter is given the same list object that fillResultList clears and refills, so
		// notifyDataSetChanged is enough to refresh the rows.
		mAdapter = new SearchFriendAdapter(this, mResultList);
		mSearchList.setAdapter(mAdapter);
		// Caps the id at 11 characters; emptiness and digits-only are checked when the search
		// button is tapped.
		mSearchInputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
	}
	
	private void initListener(){
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String inputIdStr =
						mSearchInputEt.getText().toString();
				if(TextUtils.isEmpty(inputIdStr)){
					MsgUtil.showToast(SearchAddFriendActivity.this,
							getString(R.string.search_friend_search_info_hint2));
				} else if (!StringUtils.isNumberic(inputIdStr)){
					MsgUtil.showToast(SearchAddFriendActivity.this,
							getString(R.string.search_friend_search_info_hint3));
				} else {
					MsgUtil.showProgress(
							getString(R.string.search_friend_search_info_hint4),
							mProgress);
					userMgr.findByUserId(inputIdStr, false, new WEACallbackListener() {
						@Override
						public void onFinish(Object response) {
							MsgUtil.stopProgress(mProgress);
							// "ok" is checked first and means no user was found. A response that
							// is neither "ok" nor an ActUserBean leaves the list unchanged.
							if(response.equals("ok")){
								MsgUtil.showToast(SearchAddFriendActivity.this, "没有找到");
							} else if(response instanceof ActUserBean) {
								fillResultList((ActUserBean)response);
							}
						}

						@Override
						public void onError(VolleyError error) {
							MsgUtil.stopProgress(mProgress);
							MsgUtil.showToast(SearchAddFriendActivity.this,
									"搜索失败：" + error.getMessage());
						}
					});
				}
				
			}
		});
		mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent in = new Intent(SearchAddFriendActivity.this,
						PersonalDetailActivity.class);
				// The position maps straight into mResultList because the adapter displays that
				// same list.
				ActUserBean bean = mResultList.get(position);
				in.putExtra("nickName", bean.getNickName());
				in.putExtra("friendId", bean.getEntityId());
				//Missing address and sign info are passed as empty strings
				String address = bean.getAddress();
				if(address == null) address = "";
				in.putExtra("address", address);
				String signInfo = bean.getSignInfo();
				if(signInfo == null) signInfo = "";
				in.putExtra("signInfo", signInfo);
				in.putExtra("status", 0);
				in.putExtra("USER_SEARCH", true);
				startActivityForResult(in, 1003);
			}
		});
	}

	/**
	 * Keeps at most one entry: a non-null bean replaces whatever was shown, while a null bean
	 * leaves the previous result in place.
	 */
	private void fillResultList(ActUserBean bean){
		if(bean != null){
			if(mResultList == null){
				mResultList = new ArrayList<ActUserBean>();
			} else {
				mResultList.clear();
			}
			mResultList.add(bean);
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		userMgr = null;
		// The dialog is closed through MsgUtil before the reference is dropped.
		if(mProgress != null){
			MsgUtil.stopProgress(mProgress);
		}
		mProgress = null;
		mResultList = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Tests resultCode rather than requestCode. A 1003 result from the detail screen is passed
		// up as 1002 with an empty intent.
		if (resultCode == 1003) {
			Log.d(TAG, "onActivityResult: PERSONAL_REQUESTCODE");
			Intent intent = new Intent();
			setResult(1002, intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
