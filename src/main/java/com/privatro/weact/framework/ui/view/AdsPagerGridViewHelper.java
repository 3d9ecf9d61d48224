/*
 * Pages ads into grid fragments. refreshAdsData sets the page size to the number of 160dp columns
 * that fit the screen width and reloads the ad beans through the activity manager, using six
 * placeholder beans when the manager returns null. It then slices the beans in order into pages of
 * that size and wraps each page in a WEAAdsGridFragment. genAdsGridFragments runs that refresh and
 * returns the shared fragment list, which every later refresh clears and refills in place.
 */
package com.privatro.weact.framework.ui.view;

import android.content.Context;
import android.util.Log;

import com.privatro.weact.bean.PubAdFileBean;
import com.privatro.weact.functions.bo.GridAdsItem;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.ui.fragment.WEAAdsGridFragment;
import com.privatro.weact.utils.FrameworkUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdsPagerGridViewHelper {
	private static final String TAG = AdsPagerGridViewHelper.class.getSimpleName();
	
	ArrayList<PubAdFileBean> mDataList;
	/**
	 * Starting value only; refreshAdsData overwrites it with the column count before any paging.
	 */
	private int itemsPerPage = 2;
	
	private ActivityMgrIntf mActMgr = null;
	/**
	 * Version passed to findAdFilesOfApp; nothing shown here changes it from 0.
	 */
	private int mVersionNo = 0;
	
	private Context mContext = null;
	
	public AdsPagerGridViewHelper(Context ctx) {
		if( mActMgr == null ) {
        	mActMgr = new ActivityMgrImpl();
        }
		mVersionNo = 0;
		adsFragments = new ArrayList<WEAAdsGridFragment>();
		
		mContext = ctx;
	}
	
    private void prepareData() {
    	Log.d(TAG, "prepareData: ");
        if(mDataList == null){
            mDataList = new ArrayList<PubAdFileBean>();
        }else{
            mDataList.clear();
        }
        
        if( mActMgr == null ) {
        	mActMgr = new ActivityMgrImpl();
        }
        
        // Only a null result triggers the placeholders below; an empty non-null list leaves
        // mDataList empty, so no pages are built.
        List<PubAdFileBean> ads = mActMgr.findAdFilesOfApp(mVersionNo);
        
        if( ads != null ) {
        	mDataList.addAll(ads);
        }else{
        	// no ads stored yet: fall back to placeholder entries
        	Log.d(TAG, "prepareData: not found ADS records from DB");
        	// Six placeholder beans at two per page give three pages.
        	for(int i=0; i<6; i++){
        		PubAdFileBean tmpBean = new PubAdFileBean();
        		tmpBean.setEntityId((long)i+1);
        		tmpBean.setSeq(i+1);
        		tmpBean.setName(String.format("ad00%d.jpg", i+1));
        		tmpBean.setTitle("微走动，助您轻松约球友、跑友...");
        		tmpBean.setImgUrl("Ad800/v1");
        		tmpBean.setVersionNo(1);
        		tmpBean.setDesc("test");
        		mDataList.add(tmpBean);
        	}
        }
    }	

    List<WEAAdsGridFragment> adsFragments;
    public List<WEAAdsGridFragment> genAdsGridFragments() {
    	refreshAdsData();
    	
    	return adsFragments;
    }
    
    public void refreshAdsData() {
    	int screenWidth = FrameworkUtil.getScreenWidthPx(mContext);
    	// Example: a 1080px-wide screen where 160dp is 480px gives 1080 / 480 = 2 columns, so two
    	// ads per page.
    	int cols = screenWidth/ FrameworkUtil.dip2px(mContext, 160);
    	itemsPerPage = cols;
        
        prepareData();
        Iterator<PubAdFileBean> it = mDataList.iterator();
        
        if( adsFragments == null ) {
        	adsFragments = new ArrayList<WEAAdsGridFragment>();
        }else {
        	adsFragments.clear();
        }
        
        while( it.hasNext() ) {
    		ArrayList<GridAdsItem> imList = new ArrayList<GridAdsItem>();
         	// The last page takes what is left; five ads at two per page give pages of 2, 2 and 1.
         	// Beans that createFromAdFileBean turns into null still use a slot, so a page can come
         	// out shorter.
         	for(int j = 0; j < itemsPerPage && it.hasNext(); j++){
        		PubAdFileBean actFileBean = it.next();
        		GridAdsItem item = GridAdsItem.createFromAdFileBean( actFileBean, 0 );
    			if( item != null ) {
    				imList.add(item);
    			}
         	}

         	GridAdsItem[] gp = {};
         	// Passing an empty array lets toArray allocate one of the exact size.
         	GridAdsItem[] gridPage = imList.toArray(gp);
         	
        	adsFragments.add( WEAAdsGridFragment.newInstance(gridPage, cols) );
        }
    }
}
