/*
 * Shows the signed-in user's orders as a swipeable set of five status tabs, with a top bar that
 * holds a date-range spinner kept invisible. onCreate builds the managers, then the action bar,
 * tab data, pager and listeners in that order, because each step reads fields the one before it
 * set. Order events from the EventBus mark the list as changed, and leaving by the home button or
 * the back key then posts a single LIST_UPDATED event before finishing. A tab index passed in the
 * launching Intent is applied once, in the first onStart.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.BaseImgAppCompatActivity;
import com.privatro.weact.common.view.OrderListTopActionBar;
import com.privatro.weact.framework.tabbar.IndicatorTabBar;
import com.privatro.weact.functions.event.WEAOrderBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.functions.ui.fragment.OrderListFilterFragment;
import com.privatro.weact.functions.ui.fragment.OrderListFragment;
import com.privatro.weact.othershelper.SmartFragmentStatePagerAdapter;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的订单列表页：显示不同状态分类的订单列表
 */
public class OrderListActivity extends BaseImgAppCompatActivity
        implements AdapterView.OnItemSelectedListener {
    private static final String TAG = OrderListActivity.class.getSimpleName();

    // middleware immediate objects
    private OrderListTopActionBar mTopActionBar;
    private Spinner mFilterSpn;
    private ProgressDialog mProgress = null;
    private Handler mHandler;
    /**
     * User id is read once at creation, so a later change of user is not picked up by this
     * instance.
     */
    public long gCurrUserId;
    private ActivityMgrIntf mActMgr;
    private OrderMgrIntf mOrderMgr;
    /**
     * Set to true in onCreate but not read anywhere in this class; the public flags are left for
     * other code to read.
     */
    public boolean mFirstLoad;
    public boolean mbFromFilter = false;
    /**
     * Becomes true when an order or ticket event arrives and is not reset after onCreate, so it
     * stays true for the rest of this instance's life.
     */
    public boolean mbDataChanged;

    private ViewPager mViewPager;               //分组界面
    private IndicatorTabBar mIndicatorTabBar;   //tab标题栏

    // visual objects
    private static List<String> mTabNames;  //tab的title名称

    /**
     * Zero means "no tab requested"; any positive value is the tab index to open, for example 2
     * opens the third tab.
     */
    private byte mOrderTypeIn = 0; //由Intent传入的订单类型(tab位置)
    private int positionSelected = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Iconics factory has to be installed before super.onCreate, which sets up the
        // AppCompat inflater, and before any layout is inflated; passing getDelegate() lets it
        // keep AppCompat's widget handling.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_order_list);
        mHandler = new Handler();
        mFirstLoad = true;
        mbDataChanged = false;
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        // On a new instance both managers are always null here, so these checks always create
        // fresh managers.
        if( mActMgr == null ) {
            mActMgr = new ActivityMgrImpl();
        }
        if( mOrderMgr == null ) {
            mOrderMgr = new OrderMgrImpl();
        }

        // Order matters: initData needs mFilterSpn from initActionBar, and initView needs
        // mTabNames from initData.
        initActionBar();
        initData();
        initView();
        initListener();
        // Registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    public void initActionBar() {
        mTopActionBar = (OrderListTopActionBar) findViewById(R.id.orderlist_top_actionbar);
        mTopActionBar.setTitle("我的订单");
        mFilterSpn = mTopActionBar.getFilterSpn();

    }

    public void initData() {
        mTabNames = new ArrayList<String>();
        mTabNames.add("全部");
        mTabNames.add("待付款");
        mTabNames.add("待参与");
        mTabNames.add("退款");
        mTabNames.add("已完成");

        List<String> srcList = new ArrayList<>();
        srcList.add("近三个月订单");
        srcList.add("今年订单");
        srcList.add("2016年订单");
        SpinnerMenuAdapter spnAdapter = new SpinnerMenuAdapter(
                this, srcList, new WeakReference<Spinner>(mFilterSpn));
        mFilterSpn.setDropDownHorizontalOffset(15);
        mFilterSpn.setAdapter(spnAdapter);
        mFilterSpn.setOnItemSelectedListener(this);
        // The spinner gets an adapter and a listener but stays hidden; INVISIBLE still reserves
        // its space in the top bar.
        mFilterSpn.setVisibility(View.INVISIBLE);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, so the activity opens on the first tab with mbFromFilter
            // false.
            mOrderTypeIn = intent.getByteExtra("orderType", (byte)0);
            mbFromFilter = mOrderTypeIn > 0 ? true : false;
        }

    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new OrderListActivity.OrderListPagerAdapter(getSupportFragmentManager()));
        // Keeps one page on each side of the current tab alive, so neighbouring lists are not
        // rebuilt on every swipe.
        mViewPager.setOffscreenPageLimit(1);

        mIndicatorTabBar = (IndicatorTabBar) findViewById(R.id.orderlist_tab_indicator);
        // One column per tab name, so all five titles fit in the bar without scrolling.
        mIndicatorTabBar.setMaxColumn(mTabNames.size());
        mIndicatorTabBar.setViewPager(mViewPager);
        mIndicatorTabBar.initView(mTabNames);
    }


    public void initListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the tab the user is on; it is only logged in this class.
                positionSelected = position;
                Log.d(TAG, "onPageSelected: selected pos:"+positionSelected);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mOrderTypeIn is reset after use, so a later onStart, such as on returning from another
        // screen, does not pull the user back to the requested tab.
        if (mOrderTypeIn > 0) { //按传入的订单类型切换tab，只切换一次
            mViewPager.setCurrentItem(mOrderTypeIn);
            mOrderTypeIn = 0;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mActMgr = null;
        mOrderMgr = null;
        // Unregistering stops events from reaching a destroyed activity and stops the bus from
        // holding a reference to it.
        EventBus.getDefault().unregister(this);
    }


    public void doClick(View view) {
        int id = view.getId();
        switch( id ) {
            case R.id.top_home_btn: //返回键，关闭本界面
                // Posts LIST_UPDATED before finishing, but only when mbDataChanged is set.
                notifyOrderListUpdated();
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // The menu key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            result = true;
        } else if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            notifyOrderListUpdated();
            finish();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Returns the managers made in onCreate; both are null once onDestroy has run.
     */
    public ActivityMgrIntf getActMgr() {
        return mActMgr;
    }

    public OrderMgrIntf getOrderMgr() {
        return mOrderMgr;
    }
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        Log.d(TAG, "onItemSelected: ");
        // Nothing other than mFilterSpn is expected to call this listener, so any other view is
        // logged as an error.
        if (adapterView == mFilterSpn) { //打开与关闭会有引发，通常在第一次进入时也会被引发(int pos=0)一次。
            mFilterSpn.getPrompt();
        } else {
            Log.e(TAG, "onItemSelected: invalid Spinner view");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        //下拉窗口关闭，不被触发
        Log.d(TAG, "onNothingSelected: ");
    }

    /**
     * 通知(我的订单List)Activity数据有变化
     * */
    public void notifyOrderListUpdated() {
        // Nothing is posted unless onWEAOrderEvent has seen an order or ticket change, so leaving
        // without changes sends no event.
        if( mbDataChanged ) {
            EventBus.getDefault().post(new WEAOrderBusEvent(WEAOrderBusEvent.Method.LIST_UPDATED, ""));
        }
    }

    //---- inner class ---------------------------------
    class OrderListPagerAdapter extends SmartFragmentStatePagerAdapter {

        public OrderListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The first tab uses OrderListFragment and every other tab uses OrderListFilterFragment.
         * Because getCount equals the list size, the modulo leaves the index unchanged; for
         * example, position 3 gets the title at index 3 and a filter fragment for position 3.
         */
        @Override
        public Fragment getItem(int position) {
            // return a page for the item.
            return position == 0 ?
                    OrderListFragment.newInstance(mTabNames.get(position % mTabNames.size()), position)
                    : OrderListFilterFragment.newInstance(mTabNames.get(position % mTabNames.size()), position);

        }

        @Override
        public int getCount() {
            return mTabNames.size();
        }
    }

    // ################### inner class ######################
    class SpinnerMenuAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<String> mTitleList;
        private IconicsDrawable mDownTagIcon;
        private WeakReference<Spinner> mSpinner;

        public SpinnerMenuAdapter (Context context, List<String> titleList,
                                   WeakReference<Spinner> mySpinner) {
            // A copy of the titles is kept, so later changes to the caller's list do not affect
            // the adapter; a null list gives an empty spinner.
            this.mInflater = LayoutInflater.from(context);
            mTitleList = new ArrayList<>();
            if(titleList != null) {
                mTitleList.addAll(titleList);
            }

            // The spinner is held weakly, and getDropDownView asks it for the current selection.
            mSpinner = mySpinner;

            mDownTagIcon = new IconicsDrawable(context)
                    .icon(FontAwesome.Icon.faw_angle_down)
                    .color(Color.parseColor("#747474"))
                    .sizeDp(16);
        }


        @Override
        public int getCount() {
            return mTitleList.size();
        }

        @Override
        public Object getItem(int position) {
            return mTitleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // A new row is inflated only when there is no view to recycle; the ViewHolder stored
            // in the tag avoids repeating the findViewById calls.
            if(contentView == null) { //topbar title view's content
                contentView = mInflater.inflate(R.layout.topbar_item_spinner , null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView)contentView.findViewById(R.id.spinner_item_title_tv);
                viewHolder.iconImgV = (ImageView)contentView.findViewById(R.id.spinner_item_down_img);
                viewHolder.iconImgV.setImageDrawable(mDownTagIcon);
                contentView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder)contentView.getTag();
            }

            // For the first item, the text 全部 is removed when the title contains it and is longer
            // than two characters, so 全部订单 shows as 订单 while a bare 全部 stays unchanged. None of
            // the titles built in initData contain it, so they are shown as they are.
            if(position == 0) {
                String title = mTitleList.get(position);
                if(title.indexOf("全部", 0) >= 0 && title.length() > 2 ) {
                    title = title.replace("全部", "");
                }
                viewHolder.title.setText(title);
            }
            else {
                viewHolder.title.setText(mTitleList.get(position).toString());
            }
            return contentView;
        }
        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            // A new row is inflated on every call, so the passed view is never reused.
            view = mInflater.inflate(R.layout.item_spinner_menu, null);
            TextView label = (TextView)view.findViewById(R.id.spinner_item_label);

            label.setText(mTitleList.get(position));
            // The row matching the spinner's current selection gets the grey background and every
            // other row gets white, so the open menu marks the chosen range.
            if(mSpinner.get().getSelectedItemPosition() == position) { //当前选中项
                view.setBackgroundColor(getColor(R.color.back_grey));
            }
            else {
                view.setBackgroundColor(getColor(R.color.back_white));
            }

            return view;
        }

        class ViewHolder {
            TextView title;
            ImageView iconImgV;
        }

    }//end of class

    /**
     * Uses EventBus's default thread mode, so this runs on the thread that posted the event; it
     * only sets a flag.
     */
    @Subscribe
    public void onWEAOrderEvent(WEAOrderBusEvent evt) {
        if(evt != null) {
            // Only TICKET_UPDATED or ORDER_UPDATED events that carry a non-null order number mark
            // the data as changed; any other event is ignored.
            if( (evt.method == WEAOrderBusEvent.Method.TICKET_UPDATED
                    || evt.method == WEAOrderBusEvent.Method.ORDER_UPDATED)
                && evt.orderNo != null) {
                mbDataChanged = true;
            }
        }
    }
}
