/*
 * Edits a single- or multiple-choice enrollment question. Row 0 of mDataList holds the question
 * title, the following rows hold its options, and a trailing row tagged 100 stands for the
 * add-option action. The list is seeded from a "titleItem" parcelable or, when none is passed,
 * from a default title and three options. The adapter renders the same list, and appendChoiceItem
 * inserts new options just before the trailing row. On complete, saveEnrollItems validates and
 * renumbers the rows and rebuilds mTitleItem with its sub-items, which is returned to the caller
 * together with the received mode and tag.
 */
package com.privatro.weact.functions.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.functions.adapter.EnrollItemsChoiceDefRecyclerAdapter;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.util.ArrayList;

/**
 * <p>Title: EnrollItemsChoiceDefActivity</p>
 */
public class EnrollItemsChoiceDefActivity extends BaseActionBarActivity {

    private static final String                TAG                  = EnrollItemsChoiceDefActivity.class.getSimpleName();
    // 活动管理器组件接口
    private              ActivityMgrIntf       actMgr;


    //各种处理器
    private HandlerThread     mWorkThread;           //异步线程
    private Handler           mWorkHandler;
    private Handler           mHandler;

    private long gCurrUserId;


    private MenuItem               mMenuItem;


    private ArrayList<EnrollItemDataModel>        mDataList;

    private WrapperRecyclerView              mEnrollRCV;
    private EnrollItemsChoiceDefRecyclerAdapter mAdapter;

    /**
     * Holds the question passed in and, after a successful save, the rebuilt question returned to
     * the caller.
     */
    private EnrollItemDataModel mTitleItem = null;
    private String mEnrollItems;
    private String mTempEnrollItems;

    private int mNextSequence;//下一个选项的序号
    /**
     * 2 for single choice and 3 for multiple choice, as set in initData; it is given to every row
     * created here.
     */
    private byte mType;
    private boolean bSingleChoice;
    /**
     * Not used here; it is only echoed back in the result so the caller can match the edited
     * question.
     */
    private int mTagIn;


    @Override
    public void onCreate (Bundle savedInstanceState) {
        // Must precede super.onCreate, since a LayoutInflater accepts a factory only once.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));//图标
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_items_choice_config);

        //工作线程
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        if (actMgr == null) {
            actMgr = new ActivityMgrImpl();
        }

        if (mHandler == null) {
            mHandler = new Handler();
        }

        if(mDataList == null){
            mDataList = new ArrayList<EnrollItemDataModel>(10);
        }

        Intent intent = getIntent();
        if (intent != null) {
            bSingleChoice = intent.getBooleanExtra("singleChoice",false);
            mTagIn = intent.getIntExtra("currTag",0);

            //使用已经填写好的报名表信息
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                Parcelable obj = bundle.getParcelable("titleItem");
                if(obj != null && obj instanceof EnrollItemDataModel) {
                    mTitleItem = (EnrollItemDataModel) obj;
                }
            }

            if (mTitleItem != null) {
                // Row 0 is a copy whose value is set to its name, so it carries the current title.
                // The sub-items are added as the same objects, not copies.
                EnrollItemDataModel bean = mTitleItem.copyNoValue();
                bean.setValue(bean.getName());
                mDataList.add(bean);
                if (mTitleItem.getSubItems() != null) {//添加子项
                    mDataList.addAll(mTitleItem.getSubItems());
                }
            }
        }


        // The mode extra defaults to single choice = false, which selects the multiple-choice
        // title.
        if (bSingleChoice) {
            getSupportActionBar().setTitle(R.string.new_enroll_item_choice_name_def_title1);
        } else {
            getSupportActionBar().setTitle(R.string.new_enroll_item_choice_name_def_title2);
        }

        initData();
        initView();
        initListener();
    }

    @Override
    protected void onDestroy () {
        if (mWorkThread != null) {
            mWorkThread.quit();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu: ");
        mMenuItem = menu.add(0,1,0,R.string.top_menubar_complete_menu_title);
        mMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);//强制显示
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 1){
            Log.d(TAG, "onOptionsItemSelected: ok");
            // Returning true without finishing keeps the user on the screen after a validation
            // toast.
            if(!saveEnrollItems()) {
                return true;
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("titleItem", mTitleItem);
            intent.putExtras(bundle);
            intent.putExtra("singleChoice",bSingleChoice);
            intent.putExtra("currTag",mTagIn);

            setResult(RESULT_OK,intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initData () {
        mNextSequence = 0;
        mType = 2;
        String qsTitle = "单选问题名称";
        if (!bSingleChoice) {
            mType = 3;
            qsTitle = "多选问题名称";
        }

        // In this case the title object itself becomes row 0, so later edits to that row reach
        // mTitleItem directly.
        if (mTitleItem == null) { //第一次创建报名表设计的时候必须要新建一些初始东西
            mTitleItem = new EnrollItemDataModel(qsTitle, mType, 1, 0);
            //新建问题的时候,第一项设置为标题
            mDataList.add(mTitleItem);
            mDataList.add(new EnrollItemDataModel("选项1", mType, 2, 0));
            mDataList.add(new EnrollItemDataModel("选项2", mType, 3, 0));
            mDataList.add(new EnrollItemDataModel("选项3", mType, 4, 0));
            //增加一个末尾项,可以用来处理 添加操作
            mDataList.add(new EnrollItemDataModel("+添加选项", mType, 100, 0));
        }else{
            mDataList.add(new EnrollItemDataModel("+添加选项", mType, 100, 0));
        }
        // Example: a fresh list [title, 选项1, 选项2, 选项3, add] has size 5, giving 4, so the next
        // appended option is "选项4" with tag 5.
        mNextSequence = mDataList.size() - 1;
        if(mNextSequence <= 0){
            mNextSequence = 1;
        }
    }

    private void initView(){
        mEnrollRCV = (WrapperRecyclerView) findViewById(R.id.enroll_items_config_list_view);
        RecyclerView.LayoutManager manager = new WrapContentLinearLayoutManager(this);
        mEnrollRCV.setLayoutManager(manager);
        // The adapter gets the same list instance, so changes to mDataList appear after a notify.
        mAdapter = new EnrollItemsChoiceDefRecyclerAdapter(this, mDataList);
        mEnrollRCV.setAdapter(mAdapter);
        mEnrollRCV.addItemDecoration(new SimpleDividerItemDecoration(this));
    }

    private void initListener(){

    }

    /**
     * Returns true only when every row has a value and at least one option exists. A false result
     * for an empty value restores the add row; a false result for no options, or for an empty
     * list, leaves the screen open without a result.
     */
    private boolean saveEnrollItems() {
        if (mDataList != null && mDataList.size() > 0) {//不能为空

            //先删除最后一项添加操作项
            int size = mDataList.size();
            EnrollItemDataModel lastOne = mDataList.get(size - 1);
            // The add row is removed first so that it is neither validated nor saved as an option.
            if(lastOne != null && lastOne.getTag() == 100){
                mDataList.remove(size-1);
            }

            //检查设置的表项是否有空项
            size = mDataList.size();
            for(int i=0;i < size;i++){
                EnrollItemDataModel item = mDataList.get(i);
                if(item != null){
                    // The toast uses the row name, for example "选项2不可为空哦".
                    if (StringUtils.isNull(item.getValue())){
                        MsgUtil.showToast(EnrollItemsChoiceDefActivity.this,item.getName()+"不可为空哦");
                        // Puts the add row back so the user can keep editing.
                        if(lastOne != null && lastOne.getTag() == 100){
                            mDataList.add(lastOne);
                        }
                        return false;
                    }
                }
            }

            //设置下标正确
            for(int i=0;i < size;i++){
                EnrollItemDataModel item = mDataList.get(i);

                // The title row's name takes the text typed as its value.
                if(i == 0 && (item.getValue() != null)){//标题项名称设置为填写的值
                    item.setName(item.getValue());
                }

                // Renumbers options by position. Example: if the row at index 2 has tag 4, it
                // becomes tag 3 and is renamed "选项2".
                if(i > 0 && item.getTag() != (i+1)){
                    item.setName(String.format("选项%d",i));
                    item.setTag(i+1);
                }
            }

            //先设置标题项
            mTitleItem = null;
            // Rebuilt from row 0 and given row 0's value, so mTitleItem ends up with the final
            // title.
            mTitleItem = mDataList.get(0).copyNoValue();
            mTitleItem.setValue(mDataList.get(0).getValue());

            //再设置子项
            int subSize = mDataList.size() - 1;
            // A title without options is not saved.
            if(subSize <= 0){//没有子项则不保存
                return false;
            }

            // The sub-items are the same row objects held in mDataList.
            ArrayList<EnrollItemDataModel> subItems = new ArrayList<EnrollItemDataModel>(subSize);
            EnrollItemDataModel subItem;
            for(int i=1;i <= subSize;i++){
                //存储子类
                subItem = mDataList.get(i);
                subItems.add(subItem);
            }
            mTitleItem.setSubItems(subItems);
            return true;
        } else {
            // An empty list clears mEnrollItems and returns false.
            mEnrollItems = null;
        }
        return false;
    }


    /**
     * 接收从其它界面Activity返回的数据
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request 1009 only stores the returned "enrollItems" string in mTempEnrollItems.
            case 1009:
                if (resultCode == RESULT_OK) {
                    mTempEnrollItems = data.getStringExtra("enrollItems");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 追加一个新的选项
     */
    public void appendChoiceItem(){
        // Example: with mNextSequence 4, this creates "选项4" with tag 5 at index size-1, ahead of
        // the add row, and then advances the counter to 5. This relies on the add row being last.
        String itemTag = String.format("选项%d",mNextSequence);
        int size = mDataList.size();
        mDataList.add(size-1,new EnrollItemDataModel(itemTag,mType,mNextSequence+1,0));
        mNextSequence++;

        // A full refresh because the insert shifts the position of the add row.
        mAdapter.notifyDataSetChanged();
    }

    public boolean isSingleChoice(){
        return bSingleChoice;
    }
}
