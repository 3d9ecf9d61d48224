/*
 * Shows the schedule rows of an activity being created as an editable list in a RecyclerView, with
 * a button bar for adding rows. On its first load the rows are parsed from the schedule JSON of
 * the host ActNewActivity's activity item; later view creations reuse the rows the adapter already
 * holds. The shared mDataList and the firstLoad flag link these steps: onCreate sets firstLoad,
 * fillDataList consumes it, and getAdapterScheduleInfo turns the adapter's current rows back into
 * JSON for the host.
 */
package com.privatro.weact.functions.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privatro.weact.R;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.NewActScheduleRecyclerAdapter;
import com.privatro.weact.functions.bo.ActScheduleDataModel;
import com.privatro.weact.functions.ui.activity.ActNewActivity;
import com.privatro.weact.utils.FrameworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个Schedule Fragment都对应一个要展示的内容
 */

public class NewActScheduleFragment extends NewActBaseFragment {
    private final static String TAG = NewActScheduleFragment.class.getSimpleName();

    protected View mFrgmtView;

    private ActNewActivity thisActivity = null;
    private WrapperRecyclerView mNewScheduleRCV;
    private Button mAddRowBtn;
    private LinearLayout mAddRowLlyt;

    private NewActScheduleRecyclerAdapter mAdapter;
    private List<ActScheduleDataModel> mDataList;
    private boolean firstLoad;

    /*
     * 构造函数
     */
    public static NewActScheduleFragment newInstance(String content) {
        Log.i(TAG, "newInstance: ");
        NewActScheduleFragment fragment = new NewActScheduleFragment();
        // mContent is set directly on the new instance; onSaveInstanceState and onCreate carry it
        // across recreation under the same key.
        fragment.mContent = content;

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ((savedInstanceState != null) && savedInstanceState.containsKey("NewActBaseFragment:Content")) {
            mContent = savedInstanceState.getString("NewActBaseFragment:Content");
        }

        // The cast makes this fragment usable only inside ActNewActivity, since the host's pager,
        // menu refresh and activity item are used below.
        thisActivity = (ActNewActivity) getActivity();
        // Re-arming firstLoad on every creation makes the next fillDataList drop any old rows and
        // reload them from the activity item.
        firstLoad = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d(TAG, "onSaveInstanceState: ");

        outState.putString("NewActBaseFragment:Content", mContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");

        //初始化
        initData();
        // initData must run first so the adapter built in initView receives a non-null list;
        // initListener needs the views from initView, and assignData needs the adapter.
        initView(inflater, container);
        initListener();
        assignData();

        return mFrgmtView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "onActivityCreated: ");
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();
    }

    /*
     * 初始化数据
     */
    public void initData(){
        // Keeps an existing list across view re-creation unless this is a first load, in which
        // case the old rows are discarded.
        if(mDataList == null){
            mDataList = new ArrayList<>();
        }else if(firstLoad){
            mDataList.clear();
        }
    }

    /*
     * 初始化View
     */
    public void initView(LayoutInflater inflater, ViewGroup container) {
        // The root view is inflated and wired once and then cached, so a later onCreateView reuses
        // the same RecyclerView and adapter.
        if (mFrgmtView == null) {
            mFrgmtView = inflater.inflate(R.layout.fragment_new_act_schedule, container, false);

            // 初始化组件
            {
                mNewScheduleRCV = (WrapperRecyclerView)
                        mFrgmtView.findViewById(R.id.new_act_schedule_recycler_view);
                mAddRowLlyt = (LinearLayout) mFrgmtView.findViewById(R.id.new_act_schedule_add_llyt);
                mAddRowBtn = (Button) mFrgmtView.findViewById(R.id.new_act_schedule_add_btn);

                //RecyclerView 和Adapter有关
                LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(thisActivity);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mNewScheduleRCV.setLayoutManager(linearLayoutManager);

                mAdapter = new NewActScheduleRecyclerAdapter(thisActivity, mDataList);
                mNewScheduleRCV.setAdapter(mAdapter);

                //添加数据分割线
                mNewScheduleRCV.addItemDecoration(new SimpleDividerItemDecoration(thisActivity));
            }
        }

        Log.d(TAG, "initContentView: FrgmtView: "+mFrgmtView.toString());

        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，
        // 要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        // Detaching the cached root is required before returning it again, or adding it to the new
        // container fails because it already has a parent.
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }

    /*
     * 初始化监听事件
     */
    private void initListener() {

        mNewScheduleRCV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the list dismisses the keyboard, turns pager swiping back on and
                // reveals the add-row bar.
                FrameworkUtil.hideKeyboardOfActivity(thisActivity);
                thisActivity.getmViewPager().setPagingEnabled(true);
                showHideAddButton(true);
                // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls
                // normally.
                return false;
            }
        });

        mAddRowBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                mAdapter.insertNewRow(-1);
                // The host is told which page changed after a row is inserted, so it can refresh
                // its menu.
                thisActivity.refreshMenuItem("schedule");
            }
        });
    }

    private void assignData(){
        fillDataList();
    }

    private void fillDataList(){
        if(mDataList == null){
            mDataList = new ArrayList<>();
        }else if(firstLoad){
            mDataList.clear();
        }else {
            // On later loads the adapter's current rows are copied into a fresh list, so the
            // adapter and this field stop sharing one list object.
            mDataList = new ArrayList<>(mAdapter.getDataList());
        }

        // Only the first load replaces the list with rows parsed from the activity's schedule.
        // Later calls hand the adapter a copy of its current rows.
        if(firstLoad){
            initScheduleTableViewData();
            firstLoad = false;
        }

        // When the schedule info is empty on a first load, the adapter receives the cleared empty
        // list.
        mAdapter.setDataList(mDataList);
    }

    public String getAdapterScheduleInfo(){
        String jsonStr = null;
        if(mAdapter != null){
            // The adapter's rows are the source of truth, so the field is refreshed from them
            // before serialising.
            mDataList = null;
            mDataList = new ArrayList<>(mAdapter.getDataList());
        }

        // Returns null when there are no rows, whether from an empty adapter or a missing adapter
        // with an empty list.
        if (mDataList != null && mDataList.size() != 0) {
            jsonStr = WEAActivityHelper.getInstance().scheduleTableToJsonString(mDataList);
        }

        return jsonStr;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * 公有方法，显示隐藏添加按钮
     */
    public void showHideAddButton(boolean show){

        InputMethodManager imm = (InputMethodManager) thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d(TAG, "showHideAddButton:  show:"+show + " imm active:"+imm.isActive());

        boolean isVisbility = false;


        // The current visibility is read first so setVisibility is called only on a real change.
        if (mAddRowLlyt.getVisibility()== View.VISIBLE) {

            isVisbility =  true;
        }

        if (show) {
            if (!isVisbility) {

                mAddRowLlyt.setVisibility(View.VISIBLE);
            }
        } else {

            // In this branch show is false, so the bar is hidden whenever it is visible.
            if (imm.isActive() || !show) {
                if (isVisbility) {

                    mAddRowLlyt.setVisibility(View.GONE);
                }
            }
        }

    }

    public void initScheduleTableViewData(){
        // mDataList is replaced only when the activity item has schedule text; otherwise the list
        // passed in from fillDataList is kept as is.
        if (!TextUtils.isEmpty(thisActivity.getActivityItem().getScheduleInfo())) {

            String jsonStr = thisActivity.getActivityItem().getScheduleInfo();
            mDataList = WEAActivityHelper.getInstance().jsonStringToScheduleTable(jsonStr);
        }

    }

}
