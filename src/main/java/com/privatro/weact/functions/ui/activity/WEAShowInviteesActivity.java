/*
 * Shows a grid of people tied to one activity entity: either its members or the users who liked
 * it, depending on the launch intent. onCreate reads the intent extras, then starts a sync that
 * rebuilds the list when it finishes. The list is rebuilt again in onStart once loading has
 * finished. The inner adapter reads the shared mDataList field directly and loads portraits
 * through the shared Volley ImageLoader. Tapping a cell opens that user's profile, and the home
 * button returns the entity id to the caller.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.othershelper.CircleNetworkImageView;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.bo.UserFansDataModel;
import com.privatro.weact.utils.HanziToPinyinFirstLetters;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles taps on grid cells itself; the cell position indexes straight into mDataList.
 */
public class WEAShowInviteesActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = WEAShowInviteesActivity.class.getSimpleName();

    // view public variables
    private GridView mGridView;
    private TextView mEmptyView;
    private EfficientAdapter mAdapter;

    // normal variables
    private boolean mbDraft;
    /**
     * Picks the data source: true shows likers from the activity manager, false shows members
     * built by WEAActivityHelper.
     */
    private boolean mbLikesList;
    /**
     * Shared with EfficientAdapter, which reads this field on every getCount and getView, so a
     * reassigned list is picked up on the next notifyDataSetChanged.
     */
    private List<UserFansDataModel> mDataList;
    private long mActivityId;
    /**
     * Stays true until the first sync finishes or fails, so onStart does not rebuild the list
     * before any data has been requested.
     */
    private boolean mbFirstLoad;
    /**
     * Null until initActionBar runs; it is the prefix of the title that shows the count.
     */
    private String mBaseTitle = null;

    private ActivityMgrIntf actMgr;
    private long gCurrUserId;
    /**
     * Created lazily by whichever of the sync methods or the click handler needs it first, then
     * reused by all of them.
     */
    private ProgressDialog mProgress;

    // image loader
    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;

    private ActionBar mActionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_footprint_towho_list);

        mbFirstLoad = true;
        actMgr = new ActivityMgrImpl();

        initNetworkQueue();
        initData();

        initActionBar();
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bRes = true;
        int id = item.getItemId();

        // The up arrow does not just finish; it goes through onBackHomeUp so the caller gets a
        // result.
        if (id == android.R.id.home) {

            onBackHomeUp();
        } else {

            bRes = super.onOptionsItemSelected(item);
        }

        return bRes;
    }

    public void initNetworkQueue() {

        // The queue and loader are fetched from the singleton only if either one is missing, so
        // calling this again does not replace them.
        if (null == mVolleyQueue || null == mImageLoader) {

            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    public void initView() {

        mGridView = (GridView) this.findViewById(R.id.detail_footprint_towho_gv);
        mEmptyView = (TextView) this.findViewById(R.id.emptyText);
        if (mbDraft) {

            // Drafts get a specific empty-state hint instead of the layout's default text.
            mEmptyView.setText("发布后才能显示，草稿不显示哦");
        }

        mGridView.setEmptyView(mEmptyView);

        // The adapter is created once; later data changes only notify it.
        if (mAdapter == null) {
            mAdapter = new EfficientAdapter(this);
            mGridView.setAdapter(mAdapter);
        }

        initListener();
    }

    public void initData() {

        if (mDataList == null) {

            mDataList = new ArrayList<UserFansDataModel>();
        } else {
            mDataList.clear();
        }

        Intent intent = getIntent();
        // A missing "entityId" extra falls back to 0, and "isLikes" and "beDraft" fall back to
        // false.
        mActivityId = intent.getLongExtra("entityId", 0);
        mbLikesList = intent.getBooleanExtra("isLikes", false);
        Log.d(TAG, "initData: actId:" + mActivityId);

        mbDraft = intent.getBooleanExtra("beDraft", false);
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        // sync act from server
        if (mbLikesList) {

            syncLikesOfAct();
        } else {

            syncActWithMembersToLocal();
        }
    }

    public void initListener() {

        mGridView.setOnItemClickListener(this);
    }

    public void initActionBar() {

        mActionBar = getSupportActionBar();
        if (mActionBar != null) {

            if (mbLikesList) {

                mBaseTitle = getString(R.string.act_likes_list_title);
            } else {

                mBaseTitle = getString(R.string.act_invitees_list_title);
            }

            mActionBar.setTitle(mBaseTitle);
        }
    }


    public void assignData() {

        Log.d(TAG, "assignData: ");

        // Clearing the list keeps the same object for the likes path, which appends to it. The
        // member path replaces the field outright.
        if (mDataList == null) {

            mDataList = new ArrayList<UserFansDataModel>();
        } else {
            mDataList.clear();
        }

        // fill list
        if (mbLikesList) {

            fillLikesDataList();
        } else {

            fillDataList();
        }
    }

    private void fillDataList() {

        // The helper's list replaces mDataList. Because the adapter reads the field, notifying it
        // is enough to show the new data.
        mDataList = WEAActivityHelper.getInstance().genMemberDataListFromAct(mActivityId, false, 0);
        if (mDataList != null) {

            int chatroomCount = mDataList.size();
            if (chatroomCount > 0 && mActionBar != null) {

                // For example, a base title of "Invitees" with 5 members becomes "Invitees(5)人".
                // An empty list leaves the plain title in place.
                mActionBar.setTitle(mBaseTitle + "(" + chatroomCount + ")人");
            }
        }

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void fillLikesDataList() {


        UserFansDataModel userFansDataModel;

        if (actMgr != null) {

            // Ids and names are treated as parallel lists. The name at the same index is used only
            // when no name can be resolved for the id within this activity.
            List<String> senderIds = actMgr.getLikesSenders(mActivityId);
            List<String> senderNames = actMgr.getLikesSenderNames(mActivityId);
            if (senderIds != null) {

                int senderNamesSize = (senderNames == null) ? 0 : senderNames.size() ;
                int senderIdsSize = senderIds.size();

                // The index counts every id, including skipped blank ones, so it stays aligned
                // with senderNames.
                for (int index = 0; index < senderIdsSize; index++) {

                    String userId = senderIds.get(index);

                    if (!StringUtils.isNull(userId)) {

                        // The id is parsed as an int and widened to long. A non-numeric id, or one
                        // outside the int range, throws NumberFormatException.
                        long senderId = Integer.valueOf(userId);
                        String senderName = WEAUserHelper.getInstance().findUserNameByUserIdInAct(
                                senderId, mActivityId, false, true, null);

                        // fail to find user name
                        if (TextUtils.isEmpty(senderName)) {

                            // Example: 3 ids, 2 names, and none of them resolvable. The first two
                            // use senderNames, and the third gets the fixed placeholder name.
                            if (index < senderNamesSize) {

                                senderName = senderNames.get(index);
                            } else {

                                senderName = "小动";
                            }
                        }

                        // The first letters of the pinyin are stored on each model so that the
                        // sort below can order the users by them.
                        String namePinyin = HanziToPinyinFirstLetters.hanziToFirstLetterOfPinyin(senderName);
                        // generate image src
                        String imgUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(senderId, true);

                        userFansDataModel = new UserFansDataModel(senderId, senderName, imgUrl, namePinyin);

                        mDataList.add(userFansDataModel);
                    }
                }

                // sort by pinyin
                Collections.sort(mDataList);

                if (mDataList != null) {

                    int chatroomCount = mDataList.size();
                    if (chatroomCount > 0 && mActionBar != null) {

                        mActionBar.setTitle(mBaseTitle + "(" + chatroomCount + ")人");
                    }
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void syncLikesOfAct() {

        // show progress dialog to wait
        if (mProgress == null) {

            mProgress = new ProgressDialog(this);
        }

        MsgUtil.showProgress(getString(R.string.progress_show_title), mProgress);

        // On success the list is rebuilt from the local store. On error only the progress dialog
        // is closed and the error is logged, so the grid keeps its current contents.
        actMgr.syncActLikesOfAct(mActivityId, gCurrUserId, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {

                mbFirstLoad = false;

                MsgUtil.stopProgress(mProgress);

                assignData();
            }

            @Override
            public void onError(final VolleyError error) {

                mbFirstLoad = false;

                MsgUtil.stopProgress(mProgress);

                Log.e(TAG, "onError: " + error.getLocalizedMessage());
            }
        });
    }

    public void syncActWithMembersToLocal() {

        // show progress dialog to wait
        if (mProgress == null) {

            mProgress = new ProgressDialog(this);
        }

        MsgUtil.showProgress(getString(R.string.progress_show_title), mProgress);

        // If the activity is already stored locally, no request is made, and assignData runs right
        // away inside onCreate.
        if (actMgr.findActivityById(mActivityId) != null) {

            mbFirstLoad = false;

            MsgUtil.stopProgress(mProgress);

            assignData();
        } else {

            // not available locally, sync act from server
            actMgr.syncActivityByActId(mActivityId, false, false, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {

                    mbFirstLoad = false;

                    MsgUtil.stopProgress(mProgress);

                    assignData();
                }

                @Override
                public void onError(final VolleyError error) {

                    mbFirstLoad = false;

                    MsgUtil.stopProgress(mProgress);

                    Log.e(TAG, "onError: " + error.getLocalizedMessage());
                }
            });
        }
    }



    @Override
    protected void onStart() {

        super.onStart();
        Log.d(TAG, "onStart: ");

        // Each return to this screen after loading rebuilds the list from local data. If the
        // activity was found locally, the flag is already false by the first onStart, so the list
        // is built here a second time.
        if (mbFirstLoad == false) {

            assignData();
        }
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        mDataList = null;

        actMgr = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Because the adapter's positions are indexes into mDataList, the clicked position maps
        // straight to its model.
        UserFansDataModel data = mDataList.get(position);
        long userId = data.getUserId();

        if (mProgress == null) {

            mProgress = new ProgressDialog(this);
        }

        // The friend status comes back as a byte and is passed unchanged to the profile screen,
        // along with the shared progress dialog.
        byte isFriend = WEAUserHelper.getInstance().isUserFriendByUserId(gCurrUserId, userId);
        WEAUserHelper.getInstance().showUserInfoDetail(this, "" + userId,
                isFriend, mProgress);
    }

    /**
     * deal with back home when done button pressed
     */
    public void onBackHomeUp() {

        Intent intent = new Intent();
        // The caller receives the same entity id it passed in under "entityId".
        intent.putExtra("entityId", mActivityId);
        this.setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Binds mDataList entries to grid cells. Each cell shows a caption and a circular portrait
     * loaded through the activity's ImageLoader.
     */
    private class EfficientAdapter extends BaseAdapter {

        // view definition
        class ViewHolder {

            CircleNetworkImageView imageV;
            TextView titleTV;
            /**
             * Holds this cell's pending portrait request so it can be cancelled when the cell is
             * recycled.
             */
            ImageLoader.ImageContainer imageRequest;
        }

        private LayoutInflater mInflater;

        public EfficientAdapter(Context c) {

            Log.d(TAG, "EfficientAdapter: ");

            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {

            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {

            // Returns the position rather than the model. onItemClick does not rely on it, since
            // it reads mDataList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                //优化1(至关重要): convertView复用检测
                convertView = mInflater.inflate(R.layout.detail_footrpint_towho_item, null);
                //优化2: 使用ViewHolder缓存convertView中的子View，它可以避免多次使用getView()
                holder = new ViewHolder();
                //优化3: 使用ViewHolder属性缓存每个子View
                holder.imageV = (CircleNetworkImageView) convertView.findViewById(R.id.detail_footprint_towho_item_imageV);
                holder.titleTV = (TextView) convertView.findViewById(R.id.detail_footprint_towho_item_title_tv);

                //优化4: 将ViewHolder绑定到convertView上
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleTV.setText(mDataList.get(position).getCapation());

            // --------------- load img -----------------------
            holder.imageV.setTag(TAG);

            String imgUrl = mDataList.get(position).getImgUrl();

            // A recycled cell may still have a request running for its previous user. Cancelling
            // it stops that old portrait from landing on the reused cell.
            if (holder.imageRequest != null) {
                holder.imageRequest.cancelRequest();
            }
            // The first drawable shows while loading, and the second shows if the load fails.
            holder.imageRequest = mImageLoader.get(imgUrl, ImageLoader.getImageListener(holder.imageV,
                    R.drawable.act_pt_default_pic_03,R.drawable.act_pt_default_pic_01));

            return convertView;
        }
    }

}
