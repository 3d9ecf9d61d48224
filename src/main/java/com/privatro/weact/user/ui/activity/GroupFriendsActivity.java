/*
 * Lets the current user pick groups and friends from one list and hands the picked ids back to the
 * caller. onCreate takes the "groups;friends" id string from the intent, strips the user's own id
 * from it, builds the adapter with it, and then fills the rows: a group section (an "all" row plus
 * each named group) followed by friends sorted by pinyin initials under letter headers. While
 * filling, it records each letter's header row and row range; updateList turns these into a side
 * index. Touches and scrolls on that index share the static coordinates and scroll the list to a
 * letter's header. The confirm menu item returns the adapter's id string and whether the own id
 * was present.
 */
package com.privatro.weact.user.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.bean.ActUserGroupBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.database.WEAFriendBeanDaoHelper;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.adapter.GroupFriendsRecyclerAdapter;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.HanziToPinyinFirstLetters;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 群组/好友选择页面
 */
public class GroupFriendsActivity extends BaseActionBarActivity implements Handler.Callback, GroupFriendsRecyclerAdapter.OnRefreshTitleListener {
    private static final String TAG = GroupFriendsActivity.class.getSimpleName();
    /* 侧边索引触摸坐标 */
    private static float sideIndexX;
    private static float sideIndexY;
    /* 当前用户是否在传入的列表中 */
    private boolean bMeIn;
    private long currUserId;
    /* UI use */
    private GroupFriendsRecyclerAdapter mAdapter;
    private WrapperRecyclerView mGrpFrdListRCV;
    private LinearLayout mHeaderV1;
    /* handler use */
    @SuppressLint("HandlerLeak")
    private Handler mHandler;
    /* data user */
    private String tempUserIdList;
    private List<DataModel> mDataList;
    private Set<String> mGroupSetIn = null;
    private Set<String> mUserIdSetIn = null;
    /* 进度框 */
    private ProgressDialog mProgress;
    /* 侧边字母检索 */
    private List<Object[]> alphabet = new ArrayList<Object[]>();
    /**
     * alphabet entries are {upper-cased letter, first row, last row}. sections maps each
     * upper-cased letter to its header row.
     */
    private HashMap<String, Integer> sections = new HashMap<String, Integer>();
    /**
     * Side index height in pixels, read again in displayListItem before each use so a later layout
     * is taken into account.
     */
    private int sideIndexHeight;
    /**
     * Number of alphabet entries, not the number of labels shown; displayListItem divides the bar
     * height by it.
     */
    private int indexListSize;
    /* 手势滚动 */
    private GestureDetector mGestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_friends);

        if (mHandler == null) {
            mHandler = new Handler(this);
        }
        // May be null or empty, in which case no stripping happens and the adapter gets it
        // unchanged.
        tempUserIdList = getIntent().getStringExtra("idListStr");
        bMeIn = false;

        currUserId = WEAContext.getInstance().getCurrentUserId();
        // The current user's id is stripped from the comma-separated list before initView hands it
        // to the adapter. Only whole entries of the friends part ("groups;friends") equal to the id
        // are removed, wherever they stand. bMeIn records that one matched.
        if (!TextUtils.isEmpty(tempUserIdList)) {
            // With no ';' indexOf gives -1, so friendsStart is 0 and the whole string is treated
            // as friends. Example with id 5: "3;5,7,5" gives paddedList ",5,7,5,", both 5s are
            // dropped leaving ",7,", and the result is "3;7"; an entry such as 15 is kept because
            // commas must match on both sides.
            int friendsStart = tempUserIdList.indexOf(';') + 1;
            String paddedList = "," + tempUserIdList.substring(friendsStart) + ",";
            String idToken = "," + currUserId + ",";
            if (paddedList.contains(idToken)) {
                // One replace pass skips overlapping matches: ",5,5," becomes ",5," after the
                // first pass, so the loop repeats until none is left.
                while (paddedList.contains(idToken)) {
                    paddedList = paddedList.replace(idToken, ",");
                }
                // Drops the padding commas; if every friend entry was the user, paddedList is just
                // "," and the friends part becomes empty, e.g. "3;5" gives "3;".
                tempUserIdList = tempUserIdList.substring(0, friendsStart)
                        + (paddedList.length() > 1 ? paddedList.substring(1, paddedList.length() - 1) : "");
                bMeIn = true;
            }
        }

        mProgress = new ProgressDialog(this);

        // initView must run before assignData, because fillDataList calls mAdapter.setRows.
        initData();
        initView();
        initListener();
        assignData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Menu.FIRST, 0, "确定").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            Log.d(TAG, "onOptionsItemSelected: ok");
            if (mAdapter != null) {
                // The adapter's current id string replaces the one received; bMeIn still reflects
                // only the original input.
                tempUserIdList = mAdapter.getInvitedGroupUserIdList();
            }
            Intent data = new Intent();
            data.putExtra("idListStr", tempUserIdList);
            data.putExtra("bMeIn", bMeIn);
            setResult(RESULT_OK, data);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        // Receives the activity's touch events through onTouchEvent; its listener moves the side
        // index position.
        mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
    }

    private void initView() {
        mHeaderV1 = (LinearLayout) findViewById(R.id.group_friends_header_llyt);
        mGrpFrdListRCV = (WrapperRecyclerView) findViewById(R.id.group_friends_recycler_view);
        mGrpFrdListRCV.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
        mGrpFrdListRCV.setLayoutManager(mLayoutManager);
        /* data  */
        mAdapter = new GroupFriendsRecyclerAdapter(this, tempUserIdList, this);
        mGrpFrdListRCV.setAdapter(mAdapter);
        mGrpFrdListRCV.addItemDecoration(new SimpleDividerItemDecoration(this));
    }

    private void initListener() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    private void assignData() {
        // The list is reused; clearing it keeps a refill from adding every friend twice.
        if (mDataList == null) {
            mDataList = new ArrayList<DataModel>();
        } else {
            mDataList.clear();
        }
        fillDataList();
    }

    private void fillDataList() {
        if (alphabet != null) {
            alphabet.clear();
        }
        List<GroupFriendsRecyclerAdapter.Row> rows = new ArrayList<GroupFriendsRecyclerAdapter.Row>();
        String previousLetter = null;
        Pattern numberPattern = Pattern.compile("[0-9]");
        UserMgrIntf userMgr = new UserMgrImpl();

        /* group 小组处理 */
        List<ActUserGroupBean> groups = userMgr.fetchGroupListByUserId(currUserId, false, null, true, null);
        rows.add(new GroupFriendsRecyclerAdapter.Section("圈/组记"));
        // The first group row counts all the user's friends in the local database and uses id "0",
        // e.g. 12 friends gives "全部(12)".
        String allGrp = String.format("全部(%d)", WEAFriendBeanDaoHelper.getInstance().countFriendsOfUser(currUserId));
        rows.add(new GroupFriendsRecyclerAdapter.GroupItem(allGrp, "0", false));
        if (groups != null && groups.size() > 0) {
            ActUserGroupBean grpObj;
            String grpTitle;
            String grpIdStr;
            for (int i = 0; i < groups.size(); i++) {
                grpObj = groups.get(i);
                grpTitle = grpObj.getGroupName();
                // Groups with a null name are skipped; the others show their member count, e.g. a
                // group of 4 becomes "name(4)".
                if (grpTitle != null) {
                    grpIdStr = String.valueOf(grpObj.getEntityId());
                    int countVal = grpObj.countOfMembers();
                    grpTitle = String.format("%s(%d)", grpTitle, countVal);
                    rows.add(new GroupFriendsRecyclerAdapter.GroupItem(grpTitle, grpIdStr, false));
                }
            }
        }

        /* data: index user and real user  */
        int start = rows.size();
        List<ActFriendBean> friendBeans = userMgr.loadNormalFriendsByUserId(WEAContext.getInstance().getCurrentUserId());
        Log.d(TAG, "fillDataList: size:" + friendBeans.size());

        ActFriendBean afb;
        for (int i = 0; i < friendBeans.size(); i++) {
            afb = friendBeans.get(i);

            long friendId = afb.getFriendId();
            String title = afb.getRemarkName();
            // Falls back from remark name to nickname to fixed text, so every friend has a title
            // to index.
            if (TextUtils.isEmpty(title)) title = afb.getNickName();
            if (TextUtils.isEmpty(title)) title = "小动";

            String detail = "" + friendId;
            String imageUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(friendId, true);
            DataModel model = new DataModel(title, detail, imageUrl);

            // If the converter returns null, pyIndex stays null; such models sort first and are
            // left out of rows by the length check below.
            String pyStr = HanziToPinyinFirstLetters.hanziToFirstLetterOfPinyin(title);
            if (pyStr != null) {
                model.setPyIndex(pyStr);
            }
            mDataList.add(model);
        }
        /* 排序 */
        Collections.sort(mDataList);
        DataModel dm;
        for (int i = 0; i < mDataList.size(); i++) {
            /* data Model */
            dm = mDataList.get(i);
            if (dm.getPyIndex() != null && dm.getPyIndex().length() != 0) {
                String firstLetter = dm.getPyIndex().substring(0, 1);
                Matcher numberMatcher = numberPattern.matcher(firstLetter);
                // Any digit initial becomes "#", so initials 3 and 7 share one "#" section.
                if (numberMatcher.matches()) {
                    // change to #
                    firstLetter = "#";
                }

                // A letter change closes the previous range: end is the last user row so far, and
                // start moves to the row the new header is about to take. Example: group rows 0 to
                // 3, friends a1, a2 and b1 give header A at 4, users at 5 and 6, then {A,4,6} and
                // start 7.
                if (previousLetter != null && !firstLetter.equals(previousLetter)) {
                    int end = rows.size() - 1;
                    Object[] tmpIndexItem = new Object[3];
                    tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
                    tmpIndexItem[1] = start;
                    tmpIndexItem[2] = end;
                    alphabet.add(tmpIndexItem);
                    start = end + 1;
                }

                if (!firstLetter.equals(previousLetter)) {
                    rows.add(new GroupFriendsRecyclerAdapter.Section(firstLetter));
                    // Upper-cased so the key matches the first element of the alphabet entries
                    // looked up in displayListItem; the value is the header row.
                    sections.put(firstLetter.toUpperCase(Locale.UK), start);
                }

                String detail = dm.getDetail();
                String title = dm.getTitle();
                rows.add(new GroupFriendsRecyclerAdapter.UserItem(title, detail, dm.getImageUrl(), false));
                previousLetter = firstLetter;
            }
        }
        // No later change closes the last letter, so it is closed here; continuing the example,
        // header B at 7 and b1 at 8 give {B,7,8}.
        if (previousLetter != null) {
            Object[] tmpIndexItem = new Object[3];
            tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
            tmpIndexItem[1] = start;
            tmpIndexItem[2] = rows.size() - 1;
            alphabet.add(tmpIndexItem);
        }

        mAdapter.setRows(rows);
        updateList();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    public void updateList() {
        LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndex.removeAllViews();
        indexListSize = alphabet.size();
        if (indexListSize < 1) {
            return;
        }

        // Allows at most one label per 20 pixels; the count is halved until it fits, and delta is
        // the integer step between the letters shown. Example: 26 letters in a 300-pixel bar gives
        // max 15, 26 halves to 13, delta 26/13 = 2, so entries 1, 3, ..., 25 are shown. A zero
        // height halves the count down to 0, and delta falls back to 1, showing every letter.
        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }
        double delta;
        if (tmpIndexListSize > 0) {
            delta = indexListSize / tmpIndexListSize;
        } else {
            delta = 1;
        }

        TextView tmpTV;
        // i is 1-based, so it is cast back and reduced by one to index alphabet.
        for (double i = 1; i <= indexListSize; i = i + delta) {
            Object[] tmpIndexItem = alphabet.get((int) i - 1);
            String tmpLetter = tmpIndexItem[0].toString();
            tmpTV = new TextView(this);
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(15);
            // A weight of 1 spreads the labels evenly over the bar's height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            tmpTV.setLayoutParams(params);
            sideIndex.addView(tmpTV);
        }

        sideIndexHeight = sideIndex.getHeight();

        sideIndex.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //now you know coordinates of touch
                sideIndexX = event.getX();
                sideIndexY = event.getY();

                //and can scroll the list to the matching section
                displayListItem();
                return false;
            }
        });
    }

    public void displayListItem() {
        LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
        if (itemPosition < alphabet.size()) {
            Object[] indexItem = alphabet.get(itemPosition);
            // Looks up the header row recorded in fillDataList and scrolls it into view.
            int subitemPosition = sections.get(indexItem[0]);
            mGrpFrdListRCV.getLayoutManager().scrollToPosition(subitemPosition);
        }
    }

    /**
     * Both header segments only log.
     */
    public void doClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.group_friends_header_seg1:
                Log.d(TAG, "doClick: seg1");

                break;
            case R.id.group_friends_header_seg2:
                Log.d(TAG, "doClick: seg2");

                break;
            default:
                break;
        }
    }

    @Override
    public void onRefreshTitle(String title) {
        // Called by the adapter; an activity without an action bar ignores the title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDataList != null) mDataList = null;
    }

    /**
     * One friend's title, id string as detail, portrait URL and pinyin initials; the initials are
     * the sort key.
     */
    class DataModel implements Comparable<DataModel> {

        private String detail;
        private String imageUrl;
        private String pyIndex;
        private String title;

        public DataModel(String title, String detail, String imageUrl) {

            this.detail = detail;
            this.imageUrl = imageUrl;
            this.title = title;
        }

        /**
         * A null pyIndex sorts before any non-null one, two nulls are equal, and otherwise String
         * order applies.
         */
        public int compareTo(DataModel dataItem) {
            String otherIndex = dataItem.getPyIndex();
            if (this.pyIndex == null || otherIndex == null) {
                return this.pyIndex == null ? (otherIndex == null ? 0 : -1) : 1;
            }
            return this.pyIndex.compareTo(otherIndex);
        }

        public String getDetail() {
            return detail;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getPyIndex() {
            return pyIndex;
        }

        public void setPyIndex(String pyIndex) {
            this.pyIndex = pyIndex;
        }

        public String getTitle() {
            return title;
        }
    }

    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Distances are the previous minus the current position, so subtracting them follows
            // the finger from the last touch point; only non-negative coordinates trigger a jump.
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

}
