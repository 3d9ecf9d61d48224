/*
 * Shows an editable list of enrollment fields that the caller passes in as a JSON string under
 * "enrollItems", and returns the edited list the same way when the user confirms. On open, the
 * list is parsed and normalized by initData. Name and phone always sit first, and a tag-100
 * "+添加自定义项" row always sits last. Text fields are added through a dialog. Single- and multi-choice
 * fields are built in EnrollItemsChoiceDefActivity and come back through onActivityResult. New
 * rows get tags from mMaxTag and are inserted just before the trailing row, and saveEnrollItems
 * strips and renumbers the list before serializing it.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.common.view.WEADialogInputViewImgCaption;
import com.privatro.weact.functions.adapter.EnrollItemsCfgRecyclerAdapter;
import com.privatro.weact.functions.adapter.ItemTouchHelperCallBack;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.ui.widget.EnrollItemTypesActionSheet;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.util.ArrayList;

public class EnrollItemsConfigActivity
        extends BaseActionBarActivity
        implements EnrollItemTypesActionSheet.OnActionSheetSelected {

    private static final String TAG = EnrollItemsConfigActivity.class.getSimpleName();

    /**
     * Highest tag handed out so far. Each new item takes mMaxTag + 1, so after loading tags 1, 2
     * and 3, the next added item gets tag 4.
     */
    private int mMaxTag;
    private long gCurrUserId;

    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private Handler mHandler;

    private ActivityMgrIntf actMgr;

    /* data */
    private String mEnrollItems;
    /**
     * Backing list shared with mAdapter, so changes here become visible only after
     * notifyDataSetChanged. Apart from the moment of saving, it ends with the tag-100 add row.
     */
    private ArrayList<EnrollItemDataModel> mDataList;
    /* view */
    private WrapperRecyclerView mRCV;
    /**
     * Holds a reference to mDataList rather than a copy, which is why the dialog and result
     * handlers mutate the list directly.
     */
    private EnrollItemsCfgRecyclerAdapter mAdapter;

    /* menu */
    private MenuItem mMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inflater factory has to be installed before super.onCreate and setContentView
        // inflate any views, or the Iconics inflation would not apply to them.
        LayoutInflaterCompat.setFactory(getLayoutInflater(),
                new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enroll_items_config);

        // The work thread is started here and quit in onDestroy, so its lifetime matches the
        // activity's.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        if (actMgr == null) {
            actMgr = new ActivityMgrImpl();
        }

        if (mHandler == null) {
            // Created on the UI thread, so it posts to the main looper. The delayed toast below
            // therefore runs on the UI thread.
            mHandler = new Handler();
        }

        /* Bundle */
        Intent intent = getIntent();
        if (intent != null) {
            mEnrollItems = intent.getStringExtra("enrollItems");
            if (!TextUtils.isEmpty(mEnrollItems)) {
                // Parsing happens before initData, which expects mDataList either to be null or to
                // hold the caller's saved items.
                mDataList = WEAJsonHelper.getInstance().jsonStringToEnrollItemList(mEnrollItems);
            }
        }

        getSupportActionBar().setTitle("设置用户报名必填项");

        /* view */
        initData();
        // initView must run after initData, because the adapter is built around the
        // already-populated mDataList.
        initView();
        initListener();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MsgUtil.showToast(EnrollItemsConfigActivity.this,
                        "温馨提示：\n除了头两项，长按拖拽可以调整项的次序哦");
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        if (mWorkThread != null) {
            mWorkThread.quit();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu: ");
        mMenuItem = menu.add(0, 1, 0, R.string.top_menubar_complete_menu_title);
        mMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 matches the id given to the menu item added in onCreateOptionsMenu.
        if (item.getItemId() == 1) {
            Log.d(TAG, "onOptionsItemSelected: ok");
            // Serializes first so that mEnrollItems holds the edited list before it is put into
            // the result intent.
            saveEnrollItems();

            Intent intent = new Intent();
            intent.putExtra("enrollItems", mEnrollItems);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /* basic info */
    private void initData() {
        // Stays null when there was no "enrollItems" extra or when parsing returned null.
        // Pre-sizing only avoids early growth.
        if (mDataList == null) {
            mDataList = new ArrayList<>(30);
        }

        mMaxTag = 2;
        // With no saved data, seeds name (tag 1, last argument 1) and phone (tag 2, last argument
        // 0), then the add row. The next custom item therefore gets tag 3.
        if (StringUtils.isNull(mEnrollItems)) {
            mDataList.add(new EnrollItemDataModel("姓名", (byte) 0, 1, 1));
            mDataList.add(new EnrollItemDataModel("手机", (byte) 0, 2, 0));

            mDataList.add(new EnrollItemDataModel("+添加自定义项", (byte) 0,
                    100, 0));

            mMaxTag = 2;
        } else {
            int size = mDataList.size();
            if (size > 1) {
                // Takes the last saved item's tag as the maximum. This relies on saveEnrollItems
                // having renumbered tags in ascending order.
                mMaxTag = mDataList.get(size - 1).getTag();
                EnrollItemDataModel item = mDataList.get(1);
                // Restores the phone row when it was dropped on save. For example, the saved list
                // [姓名 1, A 3] becomes [姓名 1, 手机 2, A 3], and mMaxTag stays 3.
                if (item == null || item.getTag() != 2) {
                    mDataList.add(1, new EnrollItemDataModel("手机", (byte) 0, 2, 0));
                }
            } else {
                // A saved list of one item (or none) only gains the phone row, and mMaxTag keeps
                // its default of 2.
                mDataList.add(new EnrollItemDataModel("手机", (byte) 0, 2, 0));
            }

            mDataList.add(new EnrollItemDataModel("+添加自定义项", (byte) 0,
                    100, 0));
        }
    }

    private void initView() {
        mRCV = (WrapperRecyclerView) findViewById(R.id.enroll_items_config_list_view);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        mRCV.setLayoutManager(manager);
        mRCV.addItemDecoration(new SimpleDividerItemDecoration(this));

        if (mAdapter == null) {
            mAdapter = new EnrollItemsCfgRecyclerAdapter(this, mDataList);
            mRCV.setAdapter(mAdapter);

            // Enables drag reordering through ItemTouchHelperCallBack, which works on the same
            // adapter and list.
            ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelperCallBack(mAdapter, true));
            touchHelper.attachToRecyclerView(mRCV);
        }
    }

    private void initListener() {

    }

    /**
     * Prepares mDataList for serialization, so mutates it. The trailing "+添加自定义项" entry (tag 100)
     * is dropped, tags from index 2 on are renumbered, and an unselected phone item is removed. An
     * empty or null list yields a null mEnrollItems.
     */
    private void saveEnrollItems() {
        if (mDataList != null && mDataList.size() > 0) {
            int size = mDataList.size();
            EnrollItemDataModel lastOne = mDataList.get(size -1);
            if (lastOne != null && lastOne.getTag() == 100) {
                mDataList.remove(size -1);
            }
            // 验证下手机这个项
            if (mDataList.size() > 1) {
                size = mDataList.size();
                // Renumbering runs while the phone item is still at index 1, so tags match
                // positions in the full list. For example, [姓名 1, 手机 2, A 3, B 5] becomes B = 4.
                // Indexes 0 and 1 keep their tags.
                for(int i = 0; i < size; ++i) {
                    EnrollItemDataModel item = mDataList.get(i);
                    // fix tag
                    if (i > 1
                            && item.getTag() != 1 + i) {
                        item.setTag(1 + i);
                    }
                }
                EnrollItemDataModel item = mDataList.get(1);
                if (item != null) {
                    // Tag 2 identifies the phone row inserted by initData. Dropping it when
                    // unselected means the saved JSON omits phone, and initData re-inserts it on
                    // the next load.
                    if (item.getTag() == 2) {
                        if (item.getSelected() == 0) {
                            // 用户全不选
                            mDataList.remove(1);
                        }
                    }
                }
            }

            // Runs even when only the add row was present, so a list reduced to nothing serializes
            // as an empty list rather than null.
            mEnrollItems = WEAJsonHelper.getInstance().listToJsonString(mDataList);
        } else {
            mEnrollItems = null;
        }
    }

    /* Action Sheet */
    @Override
    public void onClick(int whichButton) {
        // Buttons 1 to 4 map to item types 0 to 3. Passing position 100 with a null value makes
        // configEnrollItem take its add path. Passing a null title item with tag 0 makes the
        // choice screen create a new item.
        switch (whichButton) {
            case 1:
                configEnrollItem(0, 100, null);
                break;
            case 2:
                configEnrollItem(1, 100, null);
                break;
            case 3:
                configEnrollChoiceItem(2, null, 0);
                break;
            case 4:
                configEnrollChoiceItem(3, null, 0);
                break;
            default:
                break;
        }
    }

    /**
     * A row is replaced only when pos is within the list and value is non-null. Any other call
     * appends a new item of the given type.
     */
    public void configEnrollItem(int type, int pos, String value) {
        // 对话框
        final int FINAL_TYPE = type;
        final int FINAL_POS = pos;
        final String FINAL_VALUE = value;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示:\n");
        final WEADialogInputViewImgCaption contentV
                = new WEADialogInputViewImgCaption(this, "");

        switch (FINAL_TYPE) {
            case 0:
                contentV.getHintTV().setText(R.string.new_enroll_item_tv_hint1);
                contentV.getInputET().setHint(R.string.new_enroll_item_name_et_hint1);
                // Both text types cap input at 30 characters. Any type other than 0 or 1 leaves
                // the input view unconfigured.
                contentV.getInputET().setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                contentV.getInputET().setText(value);
                break;
            case 1:
                contentV.getHintTV().setText(R.string.new_enroll_item_tv_hint2);
                contentV.getInputET().setHint(R.string.new_enroll_item_name_et_hint2);
                contentV.getInputET().setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                contentV.getInputET().setText(value);
                break;
        }

        builder.setView(contentV);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick: which:" + which);
                String name = contentV.fetchInputValue();
                // A null input value closes the dialog without changing the list.
                if (name != null) {
                    // sync
                    int count = mDataList.size();

                    if (FINAL_POS >= 0 && FINAL_POS < count
                            && StringUtils.isNotNull(FINAL_VALUE)) {
                        // replace
                        EnrollItemDataModel item;
                        item = mDataList.get(FINAL_POS);
                        if (item != null) {
                            item.setName(name);
                        }
                    } else {
                        // add one
                        mMaxTag++;
                        // Inserts at count - 1, ahead of the trailing add row. For example, with
                        // [姓名, 手机, add row] and mMaxTag 2, the new item lands at index 2 with tag
                        // 3, and the add row moves to index 3.
                        mDataList.add(count - 1,
                                new EnrollItemDataModel(name, (byte)FINAL_TYPE,
                                        mMaxTag, 0));
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        builder.setNegativeButton("取消", null);
        // create
        AlertDialog dialog = builder.create();
        // show
        dialog.show();
    }

    /**
     * Request code 1009 opens the choice editor in single-choice mode and 1010 in multi-choice
     * mode. Both route back to the same branch of onActivityResult.
     */
    public void configEnrollChoiceItem(int type, EnrollItemDataModel titleItem, int currTag) {
        switch (type) {
            case 2:
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("titleItem", titleItem);
                    intent.putExtras(bundle);
                    intent.putExtra("singleChoice", true);
                    intent.putExtra("currTag", currTag);
                    intent.setClass(this, EnrollItemsChoiceDefActivity.class);
                    startActivityForResult(intent, 1009);
                }
                break;
            case 3:
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("titleItem", titleItem);
                    intent.putExtras(bundle);
                    intent.putExtra("singleChoice", false);
                    intent.putExtra("currTag", currTag);
                    intent.setClass(this, EnrollItemsChoiceDefActivity.class);
                    startActivityForResult(intent, 1010);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1009:
            case 1010:
            if (resultCode == Activity.RESULT_OK) {
                EnrollItemDataModel titleItem = null;
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Parcelable obj = bundle.getParcelable("titleItem");
                    if (obj != null && obj instanceof EnrollItemDataModel) {
                        titleItem = (EnrollItemDataModel) obj;
                    }
                }
                // A tag of 0, which is also the default when the extra is absent, means the result
                // is a new item rather than an edit of an existing one.
                int oldTag = data.getIntExtra("currTag", 0);
                if (titleItem != null) {
                    // sync update UI
                    int count = mDataList.size();
                    ArrayList<EnrollItemDataModel> citems = titleItem.getSubItems();
                    // A choice item with no sub-items is ignored. Otherwise, its value becomes its
                    // displayed name.
                    if (citems != null && citems.size() > 0) {
                        titleItem.setName(titleItem.getValue());
                        if (oldTag == 0) { // add
                            mMaxTag += 1;
                            titleItem.setTag(mMaxTag);
                            // New choice items follow the same rule as text items: they take the
                            // next mMaxTag and are inserted before the add row.
                            mDataList.add(count - 1, titleItem);
                        } else {
                            replaceItemWithTag(oldTag, titleItem);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;

            default:
            break;
        }
    }

    /**
     * Copies name, value and sub-items into every row whose tag matches. The existing row object
     * keeps its own tag and type, and the loop does not stop at the first match.
     */
    private void replaceItemWithTag(int tag, EnrollItemDataModel item) {
        int size = mDataList.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                EnrollItemDataModel bean = mDataList.get(i);
                if (bean.getTag() == tag) {
                    bean.setName(item.getName());
                    bean.setValue(item.getValue());
                    bean.setSubItems(item.getSubItems());
               }
            }
        }
    }
}
