/*
 * A RecyclerView adapter with a fixed layout of four rows: positions 0 to 3 map to view types 1 to
 * 4, which are a category pager, an ads pager, a focusing/invited header with badges, and a tabbed
 * body pager. Each holder builds its pager, fragments and adapter in its constructor, using the
 * host fragment's child fragment manager. onBindViewHolder stores a fresh pager adapter for the
 * two header pagers and syncs badge visibility with the public flags, so callers must set
 * bTagOfFocusing or bTagOfInvited and then have row 2 rebound to see a change. The static tabNames
 * list, filled by initData, feeds the body ViewPagerAdapter's count, fragments and titles.
 */
package com.privatro.weact.framework.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.framework.ui.view.AdsPagerGridViewHelper;
import com.privatro.weact.framework.ui.view.AdsViewPager;
import com.privatro.weact.framework.ui.view.CategoryPagerGridViewHelper;
import com.privatro.weact.framework.ui.view.CategoryViewPager;
import com.privatro.weact.framework.ui.view.HeightWrappingViewPager;
import com.privatro.weact.functions.ui.activity.PubMyFocusingAndInvitedActivity;
import com.privatro.weact.functions.ui.fragment.PubActBodyTabFragment;
import com.privatro.weact.functions.ui.fragment.PubActCategoryGridFragment;
import com.privatro.weact.functions.ui.fragment.WEAAdsGridFragment;
import com.readystatesoftware.viewbadger.BadgeView;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the MultiViewType Recycler Adapter
 * */
public class WEAPubActRecyclerAdapter extends RecyclerView.Adapter{

    private static final String TAG = WEAPubActRecyclerAdapter.class.getSimpleName();
    /**
     * Set only when the fragment is non-null. Inflation, the click handlers and the holders' calls
     * to mFragment.getChildFragmentManager() all depend on it, so the adapter needs a non-null
     * fragment.
     */
    private Context mContext = null;
    private Fragment mFragment;
    /**
     * Given to the ads pager, and only when it is non-null.
     */
    private Handler mHandler = null;
    /**
     * Static, so every adapter instance shares it. Each constructor call and each BodyViewHolder
     * replace it with a new three-item list.
     */
    private static ArrayList<String> tabNames = null;
    /**
     * Read at bind time to show or hide the focusing badge, and at click time as the "focusing"
     * extra. The invited flag below plays the same two roles for the invited row, and it is sent
     * under the same "focusing" key.
     */
    public boolean bTagOfFocusing;
    public boolean bTagOfInvited;

    public WEAPubActRecyclerAdapter(Fragment fragment, Handler handler) {
        this.mFragment = fragment;
        if (this.mFragment != null) {
            this.mContext = fragment.getContext();
        }
        this.mHandler = handler;
        // Fills tabNames before any BodyViewHolder can build a ViewPagerAdapter that reads its
        // size.
        this.initData();
    }

    /*
    * viewType:它的值就是由getItemViewType()方法的返回值
    * 这里为每种不同的type创建了各自的ViewHolder实例
    * */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG,"onCreateViewHolder: type:" + viewType);
         RecyclerView.ViewHolder viewHolder = null;
        // Cases 1 to 4 match the values from getItemViewType. Any other type leaves viewHolder
        // null.
        switch (viewType) {
            case 1:
                // attachToRoot is false because RecyclerView adds the item view to the parent
                // itself.
                View v = LayoutInflater.from(mContext).inflate(R.layout.pub_act_header_categories_llyt,parent,false);
                viewHolder = new VHCategoryPagerHolder(v);
                break;
            case 2:
                View vAds = LayoutInflater.from(mContext).inflate(R.layout.pub_act_header_ads_llyt, parent, false);
                viewHolder = new VHAdsPager(vAds);
                break;
            case 3: {
                View vFocus = LayoutInflater.from(mContext).inflate(R.layout.pub_act_focus_header, parent, false);
                viewHolder = new VHFocusInvitedHolder(vFocus);
                break;
            }
            case 4: {
                View view = LayoutInflater.from(mContext).inflate(R.layout.pub_act_body_tabbar_llyt, parent, false);
                viewHolder = new BodyViewHolder(view);
                break;
            }
            default:
                break;
        }
        return viewHolder;
    }

    /*
    * 这里根据 type 不同，来onBind各自的ViewHolder的实例，也是为每种不同的type创建了各自的填充逻辑
    * */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG,"onBindViewHolder: pos:" + position);
        // Dispatch goes by holder class, not by position, so it stays correct whichever position
        // the holder is bound to.
        if (holder instanceof VHCategoryPagerHolder) {
            VHCategoryPagerHolder categoryPagerHolder = (VHCategoryPagerHolder) holder;
            // The constructor always fills mGridFragments, so this branch is the usual one. Each
            // bind wraps the same fragment list in a new CategoryPagerAdapter and stores it on the
            // pager.
            if (categoryPagerHolder != null && categoryPagerHolder.mGridFragments != null) {
                CategoryPagerAdapter pgAdapter = new CategoryPagerAdapter(mFragment.getChildFragmentManager(), categoryPagerHolder.mGridFragments);
                categoryPagerHolder.awesomePager.storeAdapter(pgAdapter);
            } else if (categoryPagerHolder.mGridFragments == null) {
                // The generated list is not saved back onto the holder, so every bind with a null
                // list generates it again.
                CategoryPagerGridViewHelper viewHelper = new CategoryPagerGridViewHelper(mContext);
                List<PubActCategoryGridFragment> mGridFragments = viewHelper.genCategoryGridFragments();
                CategoryPagerAdapter pgAdapter = new CategoryPagerAdapter(mFragment.getChildFragmentManager(), mGridFragments);
                categoryPagerHolder.awesomePager.storeAdapter(pgAdapter);
            }

        } else if (holder instanceof VHAdsPager) {
            VHAdsPager adsPagerHolder = (VHAdsPager) holder;
            // Mirrors the category branch: the constructor fills mAdsFragments, so normally the
            // existing list is wrapped in a new AdsPagerAdapter on each bind.
            if (adsPagerHolder != null && adsPagerHolder.mAdsFragments != null) {
                AdsPagerAdapter pgAdapter = new AdsPagerAdapter(mFragment.getChildFragmentManager(), adsPagerHolder.mAdsFragments);
                adsPagerHolder.awesomePager.storeAdapter(pgAdapter);
            } else if (adsPagerHolder.mAdsFragments == null) {
                AdsPagerGridViewHelper viewHelper = new AdsPagerGridViewHelper(mContext);
                List<WEAAdsGridFragment> mGridFragments = viewHelper.genAdsGridFragments();
                AdsPagerAdapter pgAdapter = new AdsPagerAdapter(mFragment.getChildFragmentManager(), mGridFragments);
                adsPagerHolder.awesomePager.storeAdapter(pgAdapter);
            }

        } else if (holder instanceof VHFocusInvitedHolder) {
            VHFocusInvitedHolder focusInvitedHolder = (VHFocusInvitedHolder)holder;
            // Badge visibility is the only per-bind state for this row; the click listeners read
            // the flags at click time instead.
            updateFocusingInvitedBadges(focusInvitedHolder);
        } else if (holder instanceof BodyViewHolder) {
            BodyViewHolder bodyViewHolder = (BodyViewHolder) holder;
        }
    }

    //设置了4个类型的ItemView
    @Override
    public int getItemCount() {
        // One row per view type, so positions run from 0 to 3.
        return 4;
    }


    @Override
    public long getItemId(int position) {
        Log.d(TAG,"getItemId: pos:" + position);
        // Stable IDs are not supplied; the base implementation's value is returned unchanged.
        return super.getItemId(position);
    }

    /**
     * 根据position来判断不同的ItemView.
     * pos:0->类型1, pos:1->类型2, pos:2->类型3, pos:3->类型4
     * */
    @Override
    public int getItemViewType(int position) {

        Log.d(TAG,"getItemViewType: pos:" + position);
        // Stays -1 for any position outside 0 to 3, and onCreateViewHolder has no case for -1.
        int type = -1;

        // For example, position 2 gives type 3, which onCreateViewHolder turns into a
        // VHFocusInvitedHolder.
        switch (position) {
            case 0:
                type = 1;
                break;
            case 1:
                type = 2;
                break;
            case 2:
                type = 3;
                break;
            case 3:
                type = 4;
                break;
            default:
                break;
        }

        return type;
    }

    //init the Tabs data
    private void initData() {
        // A new list is built on every call, and the add order is the tab order: index 0 is the
        // first tab.
        tabNames = new ArrayList<String>();
        tabNames.add("最新活动");
        tabNames.add("热门活动");
        tabNames.add("推荐活动");
    }

    /**
     * 更新Badge视图
     * */
    private void updateFocusingInvitedBadges(VHFocusInvitedHolder holder) {
        // A true flag makes a badge VISIBLE and a false flag makes it GONE. setVisibility is
        // called only when the state actually differs, so a badge that is INVISIBLE with its flag
        // false stays INVISIBLE.
        if (holder != null) {
            if (holder.focusingBadgedTV != null) {
                int visible = holder.focusingBadgedTV.getVisibility();
                if (bTagOfFocusing) {
                    if (visible != View.VISIBLE) {
                        holder.focusingBadgedTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (visible == View.VISIBLE) {
                        holder.focusingBadgedTV.setVisibility(View.GONE);
                    }
                }
            }
            if (holder.invitedBadgedTV != null) {
                int visible = holder.invitedBadgedTV.getVisibility();
                if (bTagOfInvited) {
                    if (visible != View.VISIBLE) {
                        holder.invitedBadgedTV.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (visible == View.VISIBLE) {
                        holder.invitedBadgedTV.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Builds its category fragments and pager adapter in the constructor, so the pager already has
     * pages before the first bind replaces the adapter.
     */
    class VHCategoryPagerHolder extends RecyclerView.ViewHolder {
        private int itemsPerPage = 10;
        List<PubActCategoryGridFragment> mGridFragments;
        public PageIndicator mIndicator;
        private CategoryViewPager awesomePager;
        private  CategoryPagerAdapter pgAdapter;
        public VHCategoryPagerHolder(View itemView) {
            super(itemView);
            CategoryPagerGridViewHelper viewHelper = new CategoryPagerGridViewHelper(mContext);
            mGridFragments = viewHelper.genCategoryGridFragments();
            mIndicator = (PageIndicator)itemView.findViewById(R.id.pub_act_header_category_pagerIndicator);
            awesomePager = (CategoryViewPager)itemView.findViewById(R.id.pub_act_header_category_pager);
            // The indicator is attached before storeAdapter, so the pager can hand it the adapter.
            awesomePager.setPageIndicator(mIndicator);
            pgAdapter = new CategoryPagerAdapter(mFragment.getChildFragmentManager(),mGridFragments);
            awesomePager.storeAdapter(pgAdapter);
            // ViewPager keeps up to three pages on each side of the current one alive.
            awesomePager.setOffscreenPageLimit(3);
            awesomePager.setCurrentItem(0);

        }
    }

    /**
     * Same setup as the category holder, but it gets its context from mFragment.getContext(),
     * which is the same value the adapter's constructor stored in mContext.
     */
    class VHAdsPager extends  RecyclerView.ViewHolder {
        List<WEAAdsGridFragment> mAdsFragments;
        public PageIndicator mIndicator;
        private AdsViewPager awesomePager;
        private AdsPagerAdapter pgAdapter;
        public VHAdsPager(View itemView){
            super(itemView);
            AdsPagerGridViewHelper adsGridViewHelper = new AdsPagerGridViewHelper(mFragment.getContext());
            mAdsFragments = adsGridViewHelper.genAdsGridFragments();
            mIndicator = (PageIndicator)itemView.findViewById(R.id.pub_act_header_ads_pagerIndicator);
            awesomePager = (AdsViewPager)itemView.findViewById(R.id.pub_act_header_ads_pager);
            awesomePager.setPageIndicator(mIndicator);
            pgAdapter = new AdsPagerAdapter(mFragment.getChildFragmentManager(), mAdsFragments);
            awesomePager.storeAdapter(pgAdapter);
            awesomePager.setOffscreenPageLimit(3);
            awesomePager.setCurrentItem(0);
            // Without a handler, the ads pager is left with no handler at all.
            if (mHandler != null){
                awesomePager.setmHandler(mHandler);
            }
        }

    }

    /**
     * 聚焦与邀请界面ViewHolder
     * */
    class VHFocusInvitedHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mFocusingRLYT;
        private RelativeLayout mInvitedRLYT;
        /**
         * Package-visible, unlike the layouts, so that updateFocusingInvitedBadges can toggle it.
         */
        BadgeView focusingBadgedTV;
        BadgeView invitedBadgedTV;
        private TextView focusTV;
        private TextView invitedTV;

        public VHFocusInvitedHolder(View itemView) {
            super(itemView);
            mFocusingRLYT = (RelativeLayout)itemView.findViewById(R.id.pub_act_header_focus_rlyt);
            mInvitedRLYT = (RelativeLayout)itemView.findViewById(R.id.pub_act_header_invited_rlyt);
            focusTV = (TextView)itemView.findViewById(R.id.pub_act_header_focus_title_tv);
            invitedTV = (TextView)itemView.findViewById(R.id.pub_act_header_invited_title_tv);
            focusingBadgedTV = (BadgeView)itemView.findViewById(R.id.pub_act_focusing_badgeview);
            invitedBadgedTV = (BadgeView)itemView.findViewById(R.id.pub_act_invited_badgeview);
            if (mFocusingRLYT != null){
                // Opens PubMyFocusingAndInvitedActivity with entityId 10. bTagOfFocusing is read
                // when the click happens, not when the holder is built.
                mFocusingRLYT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, PubMyFocusingAndInvitedActivity.class);
                        intent.putExtra("entityId", 10);
                        intent.putExtra("focusing", bTagOfFocusing);
                        mContext.startActivity(intent);
                    }
                });
            }
            if (mInvitedRLYT != null){
                // Same target activity, but with entityId 11 and bTagOfInvited passed under the
                // "focusing" key.
                mInvitedRLYT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, PubMyFocusingAndInvitedActivity.class);
                        intent.putExtra("entityId", 11);
                        intent.putExtra("focusing", bTagOfInvited);
                        mContext.startActivity(intent);
                    }
                });
            }
        }

    }


    /**
     * A state-saving pager adapter whose pages are PubActBodyTabFragment instances, one per entry
     * in tabNames.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<PubActBodyTabFragment> bodyTabFragments  = null;

        /**
         * Starts at -1 so that the first setPrimaryItem call always counts as a page change.
         */
        private int mCurrentPosition = -1;

        /**
         * A snapshot of tabNames' size taken at construction. Later edits to the list do not
         * change the count, which is 3 with the list initData builds.
         */
        private int mCount = 0;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            mCount = tabNames.size();
        }

        @Override
        public Fragment getItem(int position) {

            Log.d(TAG, "getItem: pos:" + position);
            // Returns a new fragment built from the tab title and its index.
            // FragmentStatePagerAdapter calls this only when it has no live fragment for that
            // page.
            PubActBodyTabFragment fragment = PubActBodyTabFragment.newInstance(tabNames.get(position),position);
            return fragment;
        }

        @Override
        public int getCount() {
            Log.d(TAG, "getCount: "+ mCount);
            return mCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within the list: with mCount 3, position 4 maps to index
            // 1.
            String title = tabNames.get(position % mCount);
            Log.d(TAG, "getPageTitle: pos:" + position + " title:" + title);
            return title;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager calls this repeatedly, not just on page changes. The position check
            // ensures the refresh runs once per newly selected page.
            super.setPrimaryItem(container, position, object);
            Log.d(TAG,
                    "setPrimaryItem: curr:" + mCurrentPosition + " pos:" + position);
            if (position != mCurrentPosition) {
                // These casts assume this adapter only ever serves a HeightWrappingViewPager with
                // PubActBodyTabFragment pages; anything else throws ClassCastException.
                PubActBodyTabFragment fragment = (PubActBodyTabFragment) object;
                HeightWrappingViewPager pager = (HeightWrappingViewPager) container;
                int dataListSize = 0;
                int rowHeight = 0;
                dataListSize = fragment.getDataListCount();
                if (fragment.getAdapter() != null) {
                    rowHeight = fragment.getAdapter().getRowHeight();
                }

                Log.d(TAG, "setPrimaryItem: list:" + dataListSize + " rowHeight:" + rowHeight);
                if (rowHeight > 0 && dataListSize > 0) {
                    int contentHeight = rowHeight * dataListSize;

                }
                // mCurrentPosition advances only once the fragment has a view. If the view does
                // not exist yet, a later setPrimaryItem call for the same position tries again.
                if (fragment != null && fragment.getView() != null) {
                    mCurrentPosition = position;
                    if (fragment.getmHandler() != null){
                        // Posting defers refreshData until the handler's queue reaches it, so the
                        // refresh runs after this setPrimaryItem call has returned.
                        fragment.getmHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.refreshData();
                            }
                        });
                    }

                }

            }
        }
    }
    /**
     * Holds the tabbed body pager. It rebuilds tabNames first, because ViewPagerAdapter reads the
     * list's size in its constructor.
     */
    public class BodyViewHolder extends RecyclerView.ViewHolder {
        private HeightWrappingViewPager mPager;
        private ViewPagerAdapter mAdapter;
        private TitlePageIndicator mIndicator;
        public BodyViewHolder(View itemView) {
            super(itemView);
            initData();
            mPager = (HeightWrappingViewPager)itemView.findViewById(R.id.pub_act_body_pager);
            // The host fragment's child fragment manager makes the tab fragments children of that
            // fragment.
            mAdapter = new ViewPagerAdapter(WEAPubActRecyclerAdapter.this.mFragment.getChildFragmentManager());
            mPager.setAdapter(mAdapter);
            // With three tabs, a limit of 3 keeps every tab's fragment alive, whichever one is
            // selected.
            mPager.setOffscreenPageLimit(3);
            mPager.setCurrentItem(0);
            mIndicator = (TitlePageIndicator)itemView.findViewById(R.id.pager_indicator);
            // Binds the indicator to the pager and starts on tab 0, matching setCurrentItem above.
            mIndicator.setViewPager(mPager, 0);
            // The listener is set on the indicator, which is bound to the pager by setViewPager;
            // these callbacks only log.
            mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    Log.d( TAG, "onPageSelected: position " + position) ;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                    Log.d( TAG, "onPageScrolled: position:" + position + " offset:" + positionOffset) ;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Tapping the centred title only logs its position.
            mIndicator.setOnCenterItemClickListener(new TitlePageIndicator.OnCenterItemClickListener() {
                @Override
                public void onCenterItemClick(int position) {
                    Log.d(TAG,
                            "onCenterItemClick: pos:" + position);
                }
         });
    }
}
}
