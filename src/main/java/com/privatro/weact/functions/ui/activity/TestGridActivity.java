/*
 * Builds a paged grid of activity categories and shows it in a swipeable pager with a page
 * indicator. prepareData fills a fixed, ordered list of 21 category entries, each pairing a
 * drawable with a name from string resources. onCreate then walks that list with one iterator,
 * cutting it into pages of at most 10 items and wrapping each page in a
 * PubActCategoryGridFragment. The inner adapter serves those prebuilt fragments to the ViewPager.
 * The indicator is bound last, so views must be looked up and the data prepared first.
 */
package com.privatro.weact.functions.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.privatro.weact.R;
import com.privatro.weact.functions.bo.GridCategoryItem;
import com.privatro.weact.functions.bo.WEACategoryDataModel;
import com.privatro.weact.functions.ui.fragment.PubActCategoryGridFragment;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TestGridActivity extends FragmentActivity {
  
    
    /**
     * Awesome Pager
     */
    private ViewPager awesomePager;
   
    
    /**
     * Category entries in display order; prepareData fills it and onCreate reads it once to build
     * the pages, so its order is the order of the cells across pages.
     */
    ArrayList<WEACategoryDataModel> mDataList;
    /**
     * Indicator below the pager; onCreate binds it only after the pager already holds its adapter
     * and every page.
     */
    public PageIndicator mIndicator;
    /**
     * Kept as a field so the adapter lives as long as the activity; it is set once in onCreate.
     */
    private PagerAdapter pgAdapter;
    
    /**
     * Fills mDataList with 21 fixed entries, each a drawable id plus a category name read from
     * string resources; list order decides page and cell position, so inserting an entry shifts
     * every later one.
     */
    private void prepareData() {
        
        // The list is reused and cleared rather than appended to, so a second call still leaves 21
        // entries, not 42.
        if (mDataList == null) {
            mDataList = new ArrayList<WEACategoryDataModel>();
        } else {
            mDataList.clear();
        }
        // 1.
        WEACategoryDataModel mod = new WEACategoryDataModel(R.drawable.wea_badminton,
                this.getResources().getString(R.string.pub_act_category_badminton));
        mDataList.add(mod);
        // 2.
        WEACategoryDataModel mod2 = new WEACategoryDataModel(R.drawable.wea_tennis,
                this.getResources().getString(R.string.pub_act_category_tennis));
        mDataList.add(mod2);
        // 3.
        WEACategoryDataModel mod3 = new WEACategoryDataModel(R.drawable.wea_basketball,
                this.getResources().getString(R.string.pub_act_category_basketball));
        mDataList.add(mod3);
        // 4.
        WEACategoryDataModel mod4 = new WEACategoryDataModel(R.drawable.wea_soccer,
                this.getResources().getString(R.string.pub_act_category_soccer));
        mDataList.add(mod4);
        // 5.
        WEACategoryDataModel mod5 = new WEACategoryDataModel(R.drawable.wea_golf,
                this.getResources().getString(R.string.pub_act_category_golf));
        mDataList.add(mod5);

        // 6.
        WEACategoryDataModel mod6 = new WEACategoryDataModel(R.drawable.wea_pingpang,
                this.getResources().getString(R.string.pub_act_category_pingpang));
        mDataList.add(mod6);

        // 7.
        WEACategoryDataModel mod7 = new WEACategoryDataModel(R.drawable.wea_running,
                this.getResources().getString(R.string.pub_act_category_running));
        mDataList.add(mod7);

        // 8.
        WEACategoryDataModel mod8 = new WEACategoryDataModel(R.drawable.wea_food,
                this.getResources().getString(R.string.pub_act_category_food));
        mDataList.add(mod8);
        // 9.
        WEACategoryDataModel mod9 = new WEACategoryDataModel(R.drawable.wea_microphone,
                this.getResources().getString(R.string.pub_act_category_singing));
        mDataList.add(mod9);

        // 10.
        WEACategoryDataModel mod10 = new WEACategoryDataModel(R.drawable.wea_games,
                this.getResources().getString(R.string.pub_act_category_game));
        mDataList.add(mod10);

        // 11.
        WEACategoryDataModel mod11 = new WEACategoryDataModel(R.drawable.wea_movies,
                this.getResources().getString(R.string.pub_act_category_movie));
        mDataList.add(mod11);

        // 12.
        WEACategoryDataModel mod12 = new WEACategoryDataModel(R.drawable.wea_chesscard,
                this.getResources().getString(R.string.pub_act_category_chesscard));
        mDataList.add(mod12);
        
        //13.
        WEACategoryDataModel mod13 = new WEACategoryDataModel(R.drawable.wea_parent_kid,
                this.getResources().getString(R.string.pub_act_category_parent_kid));
        mDataList.add(mod13);

        // 14.
        WEACategoryDataModel mod14 = new WEACategoryDataModel(R.drawable.wea_travel,
                this.getResources().getString(R.string.pub_act_category_travel));
        mDataList.add(mod14);

        // 15.
        WEACategoryDataModel mod15 = new WEACategoryDataModel(R.drawable.wea_camera,
                this.getResources().getString(R.string.pub_act_category_camera));
        mDataList.add(mod15);
        
        // 16.
        WEACategoryDataModel mod16 = new WEACategoryDataModel(R.drawable.wea_dancing,
                this.getResources().getString(R.string.pub_act_category_dancing));
        mDataList.add(mod16);

        // 17.
        WEACategoryDataModel mod17 = new WEACategoryDataModel(R.drawable.wea_health,
                this.getResources().getString(R.string.pub_act_category_health));
        mDataList.add(mod17);

        // 18.
        WEACategoryDataModel mod18 = new WEACategoryDataModel(R.drawable.wea_meeting,
                this.getResources().getString(R.string.pub_act_category_meeting));
        mDataList.add(mod18);
        // 19.
        WEACategoryDataModel mod19 = new WEACategoryDataModel(R.drawable.wea_congratulation,
                this.getResources().getString(R.string.pub_act_category_congratulation));
        mDataList.add(mod19);

        // 20.
        WEACategoryDataModel mod20 = new WEACategoryDataModel(R.drawable.wea_social_act,
                this.getResources().getString(R.string.pub_act_category_social_act));
        mDataList.add(mod20);

        // 21.
        WEACategoryDataModel mod21 = new WEACategoryDataModel(R.drawable.wea_all_router,
                this.getResources().getString(R.string.pub_act_category_all));
        // Added last, so with pages of 10 this "all" entry sits alone on the third page.
        mDataList.add(mod21);       

 
    }
    
    
    @Override
protected void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     setContentView(R.layout.pub_act_header_categories_llyt);
        awesomePager = (ViewPager)findViewById(R.id.pub_act_header_category_pager);
        mIndicator = (PageIndicator)findViewById(R.id.pub_act_header_category_pagerIndicator);
        
        prepareData();
        
        // The one shared iterator carries the position across pages: each outer pass resumes where
        // the previous pass stopped.
        Iterator<WEACategoryDataModel> it = mDataList.iterator();
        List<PubActCategoryGridFragment> gridFragments =
                new ArrayList<PubActCategoryGridFragment>();

          while(it.hasNext()) {
              
                ArrayList<GridCategoryItem> imList = new ArrayList<GridCategoryItem>();
                // Example: 21 entries give pages of 10, 10 and 1, so three fragments; the hasNext
                // test ends a short last page instead of calling next past the end.
                for (int j = 0; j < 10 && it.hasNext(); j++) {
                    WEACategoryDataModel model = it.next();
                    // A null entry is skipped without using a cell, so a page could hold fewer
                    // than 10 items; prepareData adds no nulls.
                    if (model != null) {
                        GridCategoryItem item = new GridCategoryItem(model.getId(), model.getName());
                        imList.add(item);
                    }
                }
                
                // A zero-length typed array makes toArray return a new GridCategoryItem array
                // sized exactly to the list.
                GridCategoryItem[] gp = new GridCategoryItem[0];         
                // Each page gets its own item array plus the constant 5 given to newInstance.
                gridFragments.add(PubActCategoryGridFragment
                        .newInstance(imList.toArray(gp), 5));        
            }
        
            // The adapter uses the support fragment manager, which matches the support Fragment
            // type the page fragments come from.
            pgAdapter = new PagerAdapter(getSupportFragmentManager(),gridFragments);
                awesomePager.setAdapter(pgAdapter);
                mIndicator.setViewPager(awesomePager);
        }
    
    /**
     * Serves the prebuilt page fragments by position; it keeps the caller's list object itself, so
     * the page count is that list's size whenever the pager asks.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        /** 页面视图 */
        private List<PubActCategoryGridFragment> fragments;

        public PagerAdapter(FragmentManager fm, List<PubActCategoryGridFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to getCount() - 1; an index outside that range would make
            // List.get throw.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
