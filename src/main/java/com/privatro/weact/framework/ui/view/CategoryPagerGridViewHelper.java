/*
 * Builds paged category grid fragments. prepareData refills mDataList with a fixed, ordered set of
 * 21 categories, each pairing a drawable resource with a localized name taken from the context's
 * resources. The activity-type query in prepareData is only logged and does not change the list.
 * genCategoryGridFragments calls prepareData, sets the page size to two rows of as many 80dp
 * columns as fit the screen width, and cuts the categories in order into
 * PubActCategoryGridFragment pages. Each call returns a new fragment list.
 */
package com.privatro.weact.framework.ui.view;

import android.content.Context;
import android.util.Log;

import com.privatro.weact.R;
import com.privatro.weact.bean.PubActTypeBean;
import com.privatro.weact.functions.bo.GridCategoryItem;
import com.privatro.weact.functions.bo.WEACategoryDataModel;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.ui.fragment.PubActCategoryGridFragment;
import com.privatro.weact.utils.FrameworkUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * generate PubActCategoryGridFragments, one per page of category items
 */
public class CategoryPagerGridViewHelper {
	private static final String TAG = CategoryPagerGridViewHelper.class.getSimpleName();

	ArrayList<WEACategoryDataModel> mDataList;
	/**
	 * Starting value only; genCategoryGridFragments replaces it with twice the column count.
	 */
	private int itemsPerPage = 10;

	private Context mContext = null;
	
	public CategoryPagerGridViewHelper(Context ctx) {
		// The context is used for both the resource strings and the screen-width measurement.
		mContext = ctx;
	}

	/**
	 * Clears and rebuilds the list on every call, so repeated calls never duplicate entries.
	 */
	public void prepareData() {

		if (mDataList == null) {
			mDataList = new ArrayList<WEACategoryDataModel>();
		} else {
			mDataList.clear();
		}

		// A new manager is created on each call.
		ActivityMgrIntf actMgr = new ActivityMgrImpl();
		List<PubActTypeBean> beans = actMgr.findActTypesShownInTop();
		
		// The fetched types are only logged; the grid is built from the fixed entries below.
		Log.d(TAG, "prepareData: beans:" + beans.size() );
		
		// The order of these additions is the order the categories appear across the pages.
		WEACategoryDataModel item = new WEACategoryDataModel(R.drawable.wea_badminton, mContext.getResources().getString(R.string.pub_act_category_badminton) );
		mDataList.add(item);
		WEACategoryDataModel item1 = new WEACategoryDataModel(R.drawable.wea_basketball, mContext.getResources().getString(R.string.pub_act_category_basketball));
		mDataList.add(item1);
		WEACategoryDataModel item2 = new WEACategoryDataModel(R.drawable.wea_soccer, mContext.getResources().getString(R.string.pub_act_category_soccer));
		mDataList.add(item2);
		WEACategoryDataModel item3 = new WEACategoryDataModel(R.drawable.wea_golf, mContext.getResources().getString(R.string.pub_act_category_golf));
		mDataList.add(item3);
		WEACategoryDataModel item4 = new WEACategoryDataModel(R.drawable.wea_pingpang, mContext.getResources().getString(R.string.pub_act_category_pingpang));
		mDataList.add(item4);
		WEACategoryDataModel item5 = new WEACategoryDataModel(R.drawable.wea_tennis, mContext.getResources().getString(R.string.pub_act_category_tennis));
		mDataList.add(item5);
		WEACategoryDataModel item6 = new WEACategoryDataModel(R.drawable.wea_running, mContext.getResources().getString(R.string.pub_act_category_running) );
		mDataList.add(item6);
		WEACategoryDataModel item7 = new WEACategoryDataModel(R.drawable.wea_food, mContext.getResources().getString(R.string.pub_act_category_food));
		mDataList.add(item7);
		WEACategoryDataModel item8 = new WEACategoryDataModel(R.drawable.wea_microphone, mContext.getResources().getString(R.string.pub_act_category_singing));
		mDataList.add(item8);
		WEACategoryDataModel item9 = new WEACategoryDataModel(R.drawable.wea_games, mContext.getResources().getString(R.string.pub_act_category_game));
		mDataList.add(item9);
		WEACategoryDataModel item10 = new WEACategoryDataModel(R.drawable.wea_movies, mContext.getResources().getString(R.string.pub_act_category_movie));
		mDataList.add(item10);
		WEACategoryDataModel item11 = new WEACategoryDataModel(R.drawable.wea_chesscard, mContext.getResources().getString(R.string.pub_act_category_chesscard) );
		mDataList.add(item11);
		WEACategoryDataModel item12 = new WEACategoryDataModel(R.drawable.wea_parent_kid, mContext.getResources().getString(R.string.pub_act_category_parent_kid) );
		mDataList.add(item12);
		WEACategoryDataModel item13 = new WEACategoryDataModel(R.drawable.wea_travel, mContext.getResources().getString(R.string.pub_act_category_travel) );
		mDataList.add(item13);
		WEACategoryDataModel item14 = new WEACategoryDataModel(R.drawable.wea_camera, mContext.getResources().getString(R.string.pub_act_category_camera) );
		mDataList.add(item14);
		WEACategoryDataModel item15 = new WEACategoryDataModel(R.drawable.wea_money, mContext.getResources().getString(R.string.pub_act_category_money) );
		mDataList.add(item15);
		WEACategoryDataModel item16 = new WEACategoryDataModel(R.drawable.wea_health, mContext.getResources().getString(R.string.pub_act_category_health) );
		mDataList.add(item16);
		WEACategoryDataModel item17 = new WEACategoryDataModel(R.drawable.wea_meeting, mContext.getResources().getString(R.string.pub_act_category_meeting) );
		mDataList.add(item17);
		WEACategoryDataModel item18 = new WEACategoryDataModel(R.drawable.wea_congratulation, mContext.getResources().getString(R.string.pub_act_category_congratulation) );
		mDataList.add(item18);
		WEACategoryDataModel item19 = new WEACategoryDataModel(R.drawable.wea_social_act, mContext.getResources().getString(R.string.pub_act_category_social_act) );
		mDataList.add(item19);
		// Added last, so this entry is always the final item on the final page.
		WEACategoryDataModel item20 = new WEACategoryDataModel(R.drawable.wea_all_router, mContext.getResources().getString(R.string.pub_act_category_all) );
		mDataList.add(item20);
	}


	public List<PubActCategoryGridFragment> genCategoryGridFragments() {
		prepareData();
		if( mDataList == null ) return null;
		
		int screenWidth = FrameworkUtil.getScreenWidthPx(mContext);
    	// Example: 1080px wide where 80dp is 240px gives 4 columns, so 8 items per page; the 21
    	// categories become pages of 8, 8 and 5.
    	int cols = screenWidth/ FrameworkUtil.dip2px(mContext, 80);
    	
    	itemsPerPage = cols * 2; //Note: two rows of cols items per page
		
		
		Iterator<WEACategoryDataModel> it = mDataList.iterator();

		List<PubActCategoryGridFragment> gridFragments = new ArrayList<PubActCategoryGridFragment>();
		while( it.hasNext() ) {
			ArrayList<GridCategoryItem> imList = new ArrayList<GridCategoryItem>();
			// Stops at itemsPerPage or when the categories run out, whichever comes first, so only
			// the last page can be short.
			for (int j = 0; j < itemsPerPage&& it.hasNext(); j++) {
				WEACategoryDataModel curData = it.next();
				// A null model uses up a slot on the page but adds no item.
				if( curData != null ) {
					GridCategoryItem item = new GridCategoryItem(curData.getId(), curData.getName() );
					imList.add(item);
				}
			}

			GridCategoryItem[] gp = {};
			GridCategoryItem[] gridPage = imList.toArray(gp);

			// The column count goes with each page so the fragment lays out the same number of
			// columns that sized the page.
			gridFragments.add(PubActCategoryGridFragment.newInstance(gridPage, cols));
		}
		return gridFragments;
	}
}
