/*
 * Shows one friend group from the local store and lets the user rename it, change its members and
 * start a new act or footprint with the members. onCreate looks up the group from the "groupId"
 * extra, fills the name field, and loads the member beans on a background task. Renaming, or
 * returning from GroupFriendsActivity, sets three change flags that enable the "保存" menu item.
 * Saving runs up to three server calls in a fixed order (rename, add, remove), each started from
 * the previous one's success callback. The last call posts a REFRESH_LOCALLY event on EventBus and
 * closes the screen.
 */
package com.privatro.weact.user.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.bean.ActUserGroupBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.RetCode;
import com.privatro.weact.common.base.recycler.RecyclerViewItemClickListener;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.BaseAsyncTask;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.ui.activity.ActNewActivity;
import com.privatro.weact.functions.ui.activity.FootprintNewActivity;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.adapter.GroupDetailRcylAdapter;
import com.privatro.weact.user.event.WEANewGroupFriendEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class GroupDetailActivity extends BaseActionBarActivity {
    private final static String TAG = GroupDetailActivity.class.getSimpleName();
    private ProgressDialog mProgress = null;

    /** user mgr's instance **/
    private UserMgrIntf userMgr = null;

    private EditText groupNameEt = null;

    private WrapperRecyclerView mListRCV = null;

    private Button mAddMemberBtn = null;
    private Button mNewActWithThemBtn = null;
    private Button mSendFootprinterToThemBtn = null;

    /** data list **/
    private List<ActFriendBean> mDataList = null;
    /**
     * List that the running LoadDataAsyncTask fills off the UI thread; each task replaces it with
     * a new list, and mDataList only takes it over in onPostExecuteMethod.
     */
    private List<ActFriendBean> mLoadingList = null;

    private GroupDetailRcylAdapter mAdapter;

    /** local user id **/
    private long gCurrUserId = 0;

    /** group's bean **/
    private ActUserGroupBean mGroupBean = null;

    private IconicsTextView mModifyBtn = null;

    /**
     * Id strings for members to remove and to add, built by StringUtils.outFormatStringFromSet
     * from the diff in onActivityResult and sent as-is to the user manager.
     */
    private String mRemovedIdList = null;
    private String mAddedIdList = null;

    private long mGroupId = 0;

    /**
     * Key listener taken from the name field in initView, which removes it to make the field
     * read-only; the edit button puts it back.
     */
    KeyListener myKeyListener = null;
    /**
     * Member list of the group as first loaded, kept as the baseline that onActivityResult diffs
     * the new selection against.
     */
    private String oldTempUserIdList = null;
    /**
     * Current member list; starts equal to oldTempUserIdList and is replaced by each OK result
     * from GroupFriendsActivity.
     */
    private String tempUserIdList = null;
    private String mGroupName = null;

    /**
     * Change flags read by refreshOptionsMenu to enable saving, and by saveModifiedGroup to decide
     * which server calls to chain.
     */
    private boolean bNameChanged = false;
    private boolean bAdded = false;
    private boolean bRemoved = false;

    private MenuItem saveMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        // Set before super.onCreate and setContentView so the layout is inflated through the
        // Iconics factory and can build IconicsTextView; a LayoutInflater accepts a factory only
        // once.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);

        // The manager must exist before initData, which uses it to look up the group; initData
        // must run before initView, which reads mGroupName and mDataList; loadDataLocally comes
        // last because its result goes to the adapter made in initView.
        userMgr = new UserMgrImpl();
        mProgress = new ProgressDialog(this);

        initNetworkQueue();
        initData();
        initView();
        initListener();
        loadDataLocally();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu: ");
        // Item id 1 is the id that onOptionsItemSelected checks to start a save.
        saveMenuItem = menu.add(Menu.NONE, 1, 0, "保存");
        saveMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The change flags can be set before the menu exists, so the enabled state is applied as
        // soon as the item is created.
        refreshOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            // save current group
            Log.d(TAG, "onOptionsItemSelected: ok");
            saveModifiedGroup();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        // Re-applies the flags on return, for example after GroupFriendsActivity changed the
        // members.
        refreshOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userMgr = null;
        // Closes any progress dialog still showing before its reference is dropped, so no dialog
        // outlives the window.
        if (mProgress != null) {
            MsgUtil.stopProgress(mProgress);
        }
        mProgress = null;
        mDataList = null;
    }

    private void initData() {
        bRemoved = false;
        bAdded = false;
        bNameChanged = false;
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        if (mDataList == null) {
            mDataList = new ArrayList<ActFriendBean>();
        }
        Intent intent = getIntent();
        // Without a "groupId" extra, or when the group is not found, mGroupBean, mGroupName and
        // both member lists stay null.
        if (intent.hasExtra("groupId")) {
            mGroupId = intent.getLongExtra("groupId", 0);
            if (userMgr != null) {
                mGroupBean = userMgr.getGroupById(mGroupId);
                if (mGroupBean != null) {
                    tempUserIdList = mGroupBean.getFriendList();
                    mGroupName = mGroupBean.getGroupName();
                    oldTempUserIdList = tempUserIdList;
                }
            }
        }
    }

    private void initView() {
        Log.d(TAG, "initView: ");
        mAddMemberBtn = (Button) findViewById(R.id.group_detail_add_member_btn);
        mNewActWithThemBtn = (Button) findViewById(R.id.group_detail_new_act_with_them);
        mSendFootprinterToThemBtn = (Button) findViewById(R.id.group_detail_new_footprinter_to_them);
        groupNameEt = (EditText)findViewById(R.id.modify_group_name_et);
        // The field starts disabled with no key listener, so the name cannot be typed until the
        // edit button is tapped.
        groupNameEt.setEnabled(false);
        myKeyListener = groupNameEt.getKeyListener();
        groupNameEt.setKeyListener(null);
        mModifyBtn = (IconicsTextView) findViewById(R.id.group_detail_edit_btn);
        // Input is capped at 20 characters, and each change also passes through the StringUtils
        // filter.
        groupNameEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), new StringUtils.PrintableASCIIAndNumericFilter()});
        groupNameEt.setText(mGroupName);
        mListRCV = (WrapperRecyclerView) findViewById(R.id.group_detail_recycler_view);
        mListRCV.setHasFixedSize(true);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        mListRCV.setLayoutManager(manager);
        // The adapter and divider are only added once, so calling initView again does not stack
        // decorations.
        if (mAdapter == null) {
            mAdapter = new GroupDetailRcylAdapter(this, mDataList);
            mListRCV.setAdapter(mAdapter);
            mListRCV.addItemDecoration(new SimpleDividerItemDecoration(this));
        }
        // set the title in the Action Bar
        getSupportActionBar().setTitle(mGroupName);
    }

    private void initListener() {
        groupNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String inputValue = charSequence.toString();
                inputValue = inputValue.trim();
                // Example: with mGroupName "Team", the text "Team " trims to "Team" and leaves the
                // flag false, so only a membership change can enable saving.
                bNameChanged = !mGroupName.equals(inputValue);
                refreshOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Any touch on the list hides the soft keyboard opened for the name field; returning false
        // lets scrolling and item clicks still get the event.
        mListRCV.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(groupNameEt.getWindowToken(), 0);
                return false;
            }

        });
        mListRCV.addOnItemTouchListener(new RecyclerViewItemClickListener(this, new RecyclerViewItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d(TAG, "onItemClick: pos:" + position);
                ActFriendBean friend = getObjectFromDataList(position);
                // Opens the member's profile, passing the friend id as a string and the status as
                // a byte, and hands over the progress dialog to show during that lookup.
                WEAUserHelper.getInstance().showUserInfoDetail(GroupDetailActivity.this, "" + friend.getFriendId(), friend.getStatus().byteValue(), mProgress);
            }
        }));
    }

    /**
     * Empty hook that onCreate calls before initData.
     */
    protected void initNetworkQueue() {

    }

    /**
     * Rename runs first, then add, then remove; each step starts the next from its onFinish, and
     * only the last one ends the progress dialog, posts the refresh event and finishes. Example:
     * rename plus one added and one removed member gives three calls in sequence under one dialog.
     * An empty name is refused with a toast and nothing is sent. An error at any step stops the
     * chain, closes the dialog and keeps the screen open.
     */
    public void saveModifiedGroup() {
        String newName = groupNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            MsgUtil.showToast(GroupDetailActivity.this, "圈组名称不可为空");
        } else {
            // This compares the trimmed text, like the check in the text watcher.
            bNameChanged = !mGroupName.equals(newName);
            if (bNameChanged) {
                mGroupName = newName;
            }
            if (userMgr == null) {
                Log.e(TAG, "saveModifiedGroup: userMgr should not been null.");
            } else {
                Log.d(TAG, "saveModifiedGroup: name:" + mGroupName + " grpId:" + mGroupId + " nameChanged:" + bNameChanged);
                if (bNameChanged) {
                    MsgUtil.showProgress("", mProgress);
                    // In the chain the next step gets bInChain true so it does not open a second
                    // progress dialog.
                    userMgr.modifyGroupName(gCurrUserId, mGroupId, mGroupName, false, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {
                            if (bAdded) {
                                addFriendsToGroup(mGroupId, bRemoved, true);
                            } else if (bRemoved) {
                                removeFriendsFromGroup(mGroupId, true);
                            } else {
                                MsgUtil.stopProgress(mProgress);
                                MsgUtil.showToast(GroupDetailActivity.this, "修改圈组成功！");
                                EventBus.getDefault().post(new WEANewGroupFriendEvent(1, WEANewGroupFriendEvent.REFRESH_LOCALLY));
                                finish();
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            MsgUtil.stopProgress(mProgress);
                            MsgUtil.showToast(GroupDetailActivity.this, "修改圈组失败：" + error.getMessage());
                        }
                    });
                } else if (bAdded) {
                    addFriendsToGroup(mGroupId, bRemoved, false);
                } else if (bRemoved) {
                    removeFriendsFromGroup(mGroupId, false);
                }
            }
        }
    }

    /**
     * Sends mAddedIdList for mGroupId; the groupId argument is only passed on to the removal step,
     * and the bRemoved argument (not the field) decides whether removal follows. When mAddedIdList
     * is empty nothing is sent and no callback runs.
     */
    public void addFriendsToGroup (final long groupId, final boolean bRemoved, final boolean bInChain) {
        if (!TextUtils.isEmpty(mAddedIdList)) {
            if (!bInChain) {
                MsgUtil.showProgress("", mProgress);
            }
            userMgr.addFriendsToGroup(gCurrUserId, mGroupId, mAddedIdList, false, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    if (bRemoved) {
                        removeFriendsFromGroup(groupId, true);
                    } else {
                        MsgUtil.stopProgress(mProgress);
                        MsgUtil.showToast(GroupDetailActivity.this, "修改圈组成功！");
                        EventBus.getDefault().post(new WEANewGroupFriendEvent(1, WEANewGroupFriendEvent.REFRESH_LOCALLY));
                        finish();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    MsgUtil.stopProgress(mProgress);
                    MsgUtil.showToast(GroupDetailActivity.this, "修改圈组失败：" + error.getMessage());
                }
            });
        }
    }

    /**
     * A non-empty set of ids marked as removed in the adapter replaces mRemovedIdList from
     * onActivityResult before sending. With an empty result nothing is sent and no callback runs.
     */
    public void removeFriendsFromGroup (long groupId, boolean bInChain) {
        Set<String> removedSet = mAdapter.getmRemovedIdSet();
        if (removedSet != null && !removedSet.isEmpty()) {
            mRemovedIdList = StringUtils.outFormatStringFromSet(removedSet);
            Log.d(TAG, "removeFriendsFromGroup: removedList:" + mRemovedIdList);
        }
        if (!TextUtils.isEmpty(mRemovedIdList)) {
            if(!bInChain)
                MsgUtil.showProgress("", mProgress);
            userMgr.removeFriendsOfGroup(gCurrUserId, mGroupId, mRemovedIdList, false, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    MsgUtil.stopProgress(mProgress);
                    MsgUtil.showToast(GroupDetailActivity.this, "修改圈组成功！");
                    EventBus.getDefault().post(new WEANewGroupFriendEvent(1, WEANewGroupFriendEvent.REFRESH_LOCALLY));
                    finish();
                }

                @Override
                public void onError(VolleyError error) {
                    MsgUtil.stopProgress(mProgress);
                    MsgUtil.showToast(GroupDetailActivity.this, "修改圈组失败：" + error.getMessage());
                }
            });
        }
    }

    /**
     * Dispatches on the clicked view's id. Three buttons pass "groupId;" followed by the member
     * list, e.g. group 7 with list L gives "7;L", or null when there is no member list. The new
     * act screen gets it inside a Bundle under "entityId", the footprint screen as a plain extra;
     * both then close this screen.
     */
    public void doClick(View view) {
        int id = view.getId();
        switch(id) {
            case R.id.group_detail_add_member_btn:
                Log.d(TAG, "doClick: add member");
                String tempGrpUserIdList = null;
                if (tempUserIdList != null) {
                    tempGrpUserIdList = mGroupId + ";" + tempUserIdList;
                }
                Log.d(TAG, "doClick: grpUserIdList:" + tempGrpUserIdList);
                Intent intent = new Intent();
                intent.putExtra("idListStr", tempGrpUserIdList);
                intent.setClass(this, GroupFriendsActivity.class);
                // Request code 1004 is matched in onActivityResult.
                startActivityForResult(intent, 1004);
                break;
            case R.id.group_detail_new_act_with_them:
                Log.d(TAG, "doClick: new act");
                tempGrpUserIdList = null;
                if (tempUserIdList != null) {
                    tempGrpUserIdList = mGroupId + ";" + tempUserIdList;
                }
                Intent newActIntent = new Intent();
                newActIntent.putExtra("CalleeType", "GroupInfo");
                Bundle bundle = new Bundle();
                bundle.putString("entityId", tempGrpUserIdList);
                newActIntent.putExtra("CalleeValue", bundle);
                newActIntent.setClass(this, ActNewActivity.class);
                startActivity(newActIntent);
                finish();
                break;
            case R.id.group_detail_new_footprinter_to_them:
                tempGrpUserIdList = null;
                if (tempUserIdList != null) {
                    tempGrpUserIdList = mGroupId + ";" + tempUserIdList;
                }
                Intent newFootprinterIntent = new Intent();
                newFootprinterIntent.putExtra("CalleeType", "GroupInfo");
                newFootprinterIntent.putExtra("CalleeValue", tempGrpUserIdList);
                newFootprinterIntent.setClass(this, FootprintNewActivity.class);
                startActivity(newFootprinterIntent);
                finish();
                break;
            case R.id.group_detail_edit_btn:
                Log.d(TAG, "doClick: enable edit text");
                // Enables the field and restores the key listener saved in initView so the name
                // can be typed.
                groupNameEt.setEnabled(true);
                groupNameEt.setKeyListener(myKeyListener);
                break;
            default:
                break;
        }
    }

    /**
     * The background task fills a list of its own, which is handed to the adapter on the UI
     * thread. AsyncTask runs the tasks one after another, so the latest task's list is shown last.
     */
    private void loadDataLocally () {
        if (mDataList == null) {
            mDataList = new ArrayList<ActFriendBean>();
        }
        // AsyncTask
        new LoadDataAsyncTask().execute();
    }

    /**
     * Returns -1 when userMgr is null, as after onDestroy; otherwise the number of beans added,
     * which can be 0.
     */
    private int fillDataList () {
        int count = -1;
        Log.d(TAG, "fillDataList: ");
        if (userMgr != null) {
            makeFriendListFromTempUserIdList();
            Log.d(TAG, "fillDataList: dataSize:" + mLoadingList.size());
            if (mLoadingList != null) {
                count = mLoadingList.size();
            }
        }
        return count;
    }

    /**
     * Appends a bean for each non-empty id in the member list that has a friend record for the
     * current user; ids without a record are skipped. Each id is parsed with Integer.valueOf, so a
     * non-numeric id throws NumberFormatException.
     */
    private void makeFriendListFromTempUserIdList () {
        Log.d(TAG, "makeFriendListFromTempUserIdList: " + tempUserIdList);
        if (tempUserIdList != null) {
            Set<String> friendIdSet = WEAActivityHelper.getInstance().getMemberIdSetFromUserIdList(tempUserIdList);
            if (friendIdSet != null && friendIdSet.size() != 0) {
                for (String friendIdStr : friendIdSet) {
                    if (!TextUtils.isEmpty(friendIdStr)) {
                        long friendId = Integer.valueOf(friendIdStr).longValue();
                        ActFriendBean bean = userMgr.getFriendByUserAndFriendId(gCurrUserId, friendId);
                        if (bean != null) {
                            mLoadingList.add(bean);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets only the flag; the save item's state is updated at the next refreshOptionsMenu call.
     */
    public void setbRemoved(boolean bRemoved) {
        this.bRemoved = bRemoved;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1004:
                if (resultCode == Activity.RESULT_OK) {
                    tempUserIdList = data.getStringExtra("idListStr");
                    Log.d(TAG, "onActivityResult: tempIds:" + tempUserIdList);
                    if (!TextUtils.isEmpty(tempUserIdList)) {
                        // A non-empty result is converted by WEAActivityHelper into the same
                        // member-list form as oldTempUserIdList so both can be diffed.
                        tempUserIdList = WEAActivityHelper.getInstance().getMemberListFromTempUserIdList(tempUserIdList);
                    }
                    if (TextUtils.isEmpty(tempUserIdList)) {
                        // Both lists empty: nothing changed, so the flags, menu and list are left
                        // as they were.
                        if (TextUtils.isEmpty(oldTempUserIdList)) {
                            break;
                        } else {
                            mAddedIdList = null;
                            // Every member was removed, so the whole original list becomes the
                            // removal list.
                            mRemovedIdList = oldTempUserIdList;
                        }
                    } else {
                        if (TextUtils.isEmpty(oldTempUserIdList)) {
                            // The group had no members, so the whole new list becomes the addition
                            // list.
                            mAddedIdList = tempUserIdList;
                            mRemovedIdList = null;
                        } else {
                            Set<String> set1 = WEAActivityHelper.getInstance().getMemberIdSetFromUserIdList(oldTempUserIdList);
                            Set<String> set2 = WEAActivityHelper.getInstance().getMemberIdSetFromUserIdList(tempUserIdList);
                            // Both sets are copied so each difference is taken against an
                            // unchanged set. Example: old {1,2,3} and new {2,3,4} give added {4}
                            // and removed {1}.
                            Set<String> temp1 = new HashSet<>(set1);
                            Set<String> temp2 = new HashSet<>(set2);
                            temp2.removeAll(set1);
                            if (temp2.isEmpty()) {
                                mAddedIdList = null;
                            } else {
                                mAddedIdList = StringUtils.outFormatStringFromSet(temp2);
                            }
                            temp1.removeAll(set2);
                            if (temp1.isEmpty()) {
                                mRemovedIdList = null;
                            } else {
                                mRemovedIdList = StringUtils.outFormatStringFromSet(temp1);
                            }
                        }
                    }
                    // Flags follow the diff, so reselecting the original members clears them and
                    // can disable saving again.
                    bAdded = !TextUtils.isEmpty(mAddedIdList);
                    bRemoved = !TextUtils.isEmpty(mRemovedIdList);
                    Log.d(TAG, "onActivityResult: mAdded:" + mAddedIdList + " mRemoved:" + mRemovedIdList);
                    refreshOptionsMenu();
                    // Reloads the shown members from the new list, which may be empty.
                    loadDataLocally();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Item click positions index the list the adapter was last given by onPostExecuteMethod.
     */
    private ActFriendBean getObjectFromDataList(long position) {
        return position > mDataList.size() ? null : mDataList.get((int) position);
    }

    public void refreshOptionsMenu() {
        if (saveMenuItem != null) {
            if (bNameChanged || bAdded || bRemoved) {
                saveMenuItem.setEnabled(true);
            } else {
                saveMenuItem.setEnabled(false);
            }
        }
    }

    /**
     * doInBackgroundMethod fills a new list off the UI thread. onPostExecuteMethod hands it to the
     * adapter on the UI thread. A return code of 0 means success and 1001 means the fill could not
     * run.
     */
    class LoadDataAsyncTask extends BaseAsyncTask {
        /**
         * This task's own list; it keeps a later task's reassignment of mLoadingList from changing
         * what this task hands to the adapter.
         */
        private List<ActFriendBean> mLoadedList = null;
        @Override
        public void onPreExecuteMethod() {

        }

        @Override
        public RetCode doInBackgroundMethod(String... params) {
            Log.d(TAG, "doInBackgroundMethod: ");
            RetCode retCode = new ResultRetCode();
            retCode.setRetCode(0);
            // A new list each run, so beans from an earlier load are not kept.
            mLoadingList = new ArrayList<ActFriendBean>();
            int count = fillDataList();
            mLoadedList = mLoadingList;
            // A negative count (no user manager) gives 1001, and onPostExecuteMethod then leaves
            // the shown list unchanged.
            if (count < 0) {
                retCode.setRetCode(1001);
            }
            return retCode;
        }

        @Override
        public void onPostExecuteMethod(RetCode retCode) {
            // On success the activity's list and the adapter both switch to the new list, and the
            // whole RecyclerView is redrawn.
            if (retCode.getRetCode() == 0) {
                mDataList = mLoadedList;
                mAdapter.setDataList(mDataList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
