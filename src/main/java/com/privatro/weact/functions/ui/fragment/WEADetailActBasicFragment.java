/*
 * Builds and drives the basic detail page of one activity as a single five-column grid
 * RecyclerView whose rows are ElementBean items in mDataList, rebuilt in a fixed order by
 * prepareDataList: cover, enrollment summary with member avatars, times, rich-text details,
 * schedule and messages. Rebuilds start from assignData and from asynchronous results (the message
 * count, the pending-payment count, the rich-text JSON load, a server re-sync), each of which
 * calls loadDataLocally or genEnrollInfoBean again. onStart runs refreshFragment, which picks a
 * server re-sync or a local re-read. EventBus handlers and the host activity's reload flags decide
 * what the next rebuild regenerates.
 */
package com.privatro.weact.functions.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.bean.ActMessageBean;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.OnDetailActRecyclerAdapterClickInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.volley.WEASimpleImageLoader;
import com.privatro.weact.framework.ui.activity.WEAShowDetailImageActivity;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.DetailBasicContentRecyclerAdapter;
import com.privatro.weact.functions.bo.DetailCoverBean;
import com.privatro.weact.functions.bo.DetailDividerBean;
import com.privatro.weact.functions.bo.DetailEnrollInfoBean;
import com.privatro.weact.functions.bo.DetailEnrollMemberInfoBean;
import com.privatro.weact.functions.bo.DetailMessageInfoBean;
import com.privatro.weact.functions.bo.DetailMsgMoreBtnBean;
import com.privatro.weact.functions.bo.DetailScheduleInfoBean;
import com.privatro.weact.functions.bo.DetailSectionHeaderBean;
import com.privatro.weact.functions.bo.DetailTimeInfoBean;
import com.privatro.weact.functions.bo.WEAActItemDataModel;
import com.privatro.weact.functions.event.WEAActMemberBusEvent;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.ui.activity.EnrollListActivity;
import com.privatro.weact.functions.ui.activity.PubActMsgBoardActivity;
import com.privatro.weact.functions.ui.activity.PubEnrollListActivity;
import com.privatro.weact.functions.ui.activity.WEAActQrcodeActivity;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import com.privatro.weact.functions.ui.activity.WEAShowGeoLocationActivity;
import com.privatro.weact.functions.ui.activity.WEAShowInviteesActivity;
import com.privatro.weact.othershelper.ImagePagerActivity;
import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.beans.ImageBean;
import com.privatro.weact.othershelper.richtext.beans.ShowTextBean;
import com.privatro.weact.othershelper.richtext.spans.AlignmentSpan;
import com.privatro.weact.othershelper.richtext.utils.AsyncTaskLoadJsonData;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;
import com.privatro.weact.othershelper.richtext.utils.RTHelper;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.bo.UserFansDataModel;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click interface, so every tap on a row ends up in the callbacks at the
 * bottom of this class, which open the matching screen or update the cover row.
 */
public class WEADetailActBasicFragment extends WEADetailActBaseFragment implements OnDetailActRecyclerAdapterClickInf {
    private static final String TAG = WEADetailActBasicFragment.class.getSimpleName();
    private WrapperRecyclerView mListRCV;
    private DetailBasicContentRecyclerAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    /**
     * The one list instance the adapter is bound to in initView. Rebuilds clear and refill it in
     * place rather than replacing it, so the adapter keeps reading the same object. Copy-on-write
     * iteration lets callbacks rebuild it while the adapter reads a snapshot.
     */
    private CopyOnWriteArrayList<ElementBean> mDataList;
    /**
     * Parsed rich-text blocks, filled asynchronously by loadRTJsonString and copied into mDataList
     * only once mDetailDataReadyToLoad is true.
     */
    private CopyOnWriteArrayList<ElementBean> mDetailContentDataList; // no record for index 0
    private List<ActMessageBean> mMsgDataList;
    WEASimpleImageLoader mSimpleImgLoader;
    /**
     * Regenerated from mActivityBean on every prepareDataList; the like callbacks adjust its
     * counts and then regenerate the cover row from it.
     */
    WEAActItemDataModel mActModel;
    /**
     * Kept across rebuilds and replaced only by genEnrollInfoBean, so a rebuild without the host's
     * mbNeedReloadEnrollInfo flag reuses the previous summary and member list.
     */
    private DetailEnrollInfoBean mEnrollInfoBean;
    /**
     * Server-side total message count taken from the page info in syncActMessages; it sets the
     * message section title and decides whether the more button appears.
     */
    private long mTotalMsgs;
    private byte mUpdateEnrolledView; // 0: do nothing; 1: reloadActById; 2: reloadEnrollInforBean

    // flag of content empty
    private boolean mbEmptyDetailContent;
    /**
     * Set by fillScheduleDataList; when true after filling, prepareDataList appends the
     * empty-schedule row instead of schedule rows.
     */
    private boolean mbEmptyDetailSchedule;

    /**
     * True only after a successful rich-text load; until then prepareDataList shows the processing
     * hint for non-empty content.
     */
    private boolean mDetailDataReadyToLoad;

    /**
     * Guards fillDetailContentDataList so a second rebuild while the JSON file is still loading
     * does not start another load.
     */
    private boolean mbLoading;
    /**
     * Set by handleActivityEvent and consumed by refreshFragment to force one local re-read of the
     * activity.
     */
    private boolean mbNeedReloadLocalAct;

    /**
     * mContent is set directly on the new instance; onSaveInstanceState stores it and onCreate
     * restores it after the fragment is recreated.
     */
    public static WEADetailActBasicFragment newInstance(String content) {
        Log.i(TAG, "newInstance: ");
        WEADetailActBasicFragment fragment = new WEADetailActBasicFragment();
        fragment.mContent = content;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // Each attach resets the message total, the activity id and the category to 1; the
        // category value is checked against incoming activity events.
        super.onAttach(context);
        mTotalMsgs = 0;
        mActivityId = 0;
        mCategory = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
        // Restores mContent only when the saved bundle carries the key written in
        // onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("WEADetailActFragment:Content")) {
            mContent = savedInstanceState.getString("WEADetailActFragment:Content");
        }
        // The cast requires the host to be a WEADetailActActivity; any other host throws
        // ClassCastException here.
        thisActivity = (WEADetailActActivity) getActivity();
        // Start with no pending enrollment refresh, no loaded detail data and both sections
        // treated as empty until the data says otherwise.
        mUpdateEnrolledView = 0;
        mDetailDataReadyToLoad = false;
        mbLoading = false;
        mbEmptyDetailContent = true;
        mbEmptyDetailSchedule = true;
        mbNeedReloadLocalAct = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
        outState.putString("WEADetailActFragment:Content", mContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // Paired with the unregister in onDestroyView, so each created view registers this
        // fragment exactly once.
        EventBus.getDefault().register(this);

        if (mSimpleImgLoader == null) {
            mSimpleImgLoader = WEASimpleImageLoader.getInstance();
        }
        mProgress = new ProgressDialog(thisActivity);
        initNetworkQueue();
        initData();
        initView(inflater, container);
        // mFrgmtView is cached across view recreations, so the same inflated view can be returned
        // again.
        return mFrgmtView;
    }

    public void initView(LayoutInflater initContentView, ViewGroup container) {
        // Inflation and list setup happen only the first time; later calls reuse the cached view
        // and only detach it from its old parent.
        if (mFrgmtView == null) {
            Log.d(TAG, "initContentView: mFrgmtView is null");
            if (mDataList == null) {
                mDataList = new CopyOnWriteArrayList<>();
            } else {
                mDataList.clear();
            }
            if( mDetailContentDataList == null ) {
                mDetailContentDataList = new CopyOnWriteArrayList<>();
            } else {
                mDetailContentDataList.clear();
            }
            mMsgDataList = new ArrayList<>();

            mFrgmtView = initContentView.inflate(R.layout.detail_act_basic_info_pub, container, false);
            mListRCV = (WrapperRecyclerView) mFrgmtView.findViewById(R.id.detail_act_recycler_view);
            // Five columns per row; the span lookup below gives member avatars one column and
            // every other row the full width.
            mGridLayoutManager = new GridLayoutManager(thisActivity, 5);
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with 7 enrolled members, positions 3 to 9 take span 1 (two rows of
                    // avatars, five then two) and position 10, the divider, takes all 5.
                    return beInEnrollMemberListPos(position)?(1):(5);
                }
            });
            mListRCV.setLayoutManager(mGridLayoutManager);
            // The adapter is created once and bound to the mDataList instance created just above.
            if(mAdapter == null) {
                mAdapter = new DetailBasicContentRecyclerAdapter(thisActivity, mDataList, this);
                mListRCV.setAdapter(mAdapter);
                mListRCV.addItemDecoration(new SimpleDividerItemDecoration(thisActivity, false));
            }
            initListener();
        }

        Log.d(TAG, "initContentView: FrgmtView: "+mFrgmtView.toString());
        // Remove the existing view from parent's view tree.
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        // A cached view still attached to a previous container must be removed before it is
        // returned, or adding it to the new one fails.
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }

    /**
     * Mirrors the row order built in prepareDataList: avatars start at position 3, after cover,
     * divider and enrollment summary, and at most 30 are shown.
     */
    public boolean beInEnrollMemberListPos(int pos) {
        if (mEnrollInfoBean == null || mEnrollInfoBean.getDataModels() == null || mEnrollInfoBean.getDataModels().size() == 0)
            return false;
        else {
            int count = mEnrollInfoBean.getDataModels().size();
            if (count > 30)
                count = 30;
            // With count members capped at 30, avatar positions run from 3 to count+2; with no
            // members this method returns false for every position.
            if (pos >= 3 && pos < count + 3)
                return true;
            else
                return false;
        }
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    /**
     * Opens the full message board for this activity; used by the message header, the message
     * counters and the more button.
     */
    private void openMsgBoardView () {
        Intent intent = new Intent();
        intent.putExtra("entityId", mActivityId);
        intent.setClass(thisActivity, PubActMsgBoardActivity.class);
        startActivity(intent);
    }

    @Override
    public void assignData() {
        Log.d(TAG, "assignData: ");
        if( mActivityBean != null ) {
            // The content counts as empty when the activity has no detail content file name;
            // fillDetailContentDataList can later clear this flag.
            mbEmptyDetailContent = StringUtils.isNull(mActivityBean.getAttrContentFileName());

            // maxNum 0 builds the list without a more button; the message sync below rebuilds with
            // maxNum 3 once the total is known.
            loadDataLocally(0);
            // Drafts and private activities skip the message sync, matching the bShowMsg rule in
            // loadDataLocally.
            if (mActivityBean.isPublicAct() && !mActivityBean.beDraft())
                syncActMessages(false); // just want to know total number
        }
    }

    /* synchronization */
    private void syncActMessages(boolean refresh) {
        Log.d(TAG, "syncActMessages: refresh:"+refresh);
        // Requests only the first page of 15 messages; the useful part of the result is the total
        // count in the page info.
        HashMap<String, Integer> pageInfo = new HashMap<>();
        pageInfo.put("nowPage", 1);
        pageInfo.put("pageSize", 15);
        thisActivity.getActMgr().syncActMessagesOfAct(mActivityId, refresh, pageInfo, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                // A plain string response changes nothing; only a WEAPageInfo response updates the
                // count and triggers a rebuild.
                if (response instanceof String) {
                    if (((String) response).equals("ok")) {
                    }
                } else if (response instanceof WEAPageInfo) {
                    WEAPageInfo pageInfo = (WEAPageInfo) response;
                    if (pageInfo != null) {
                        // Storing the total before the rebuild lets genMessageListToShow add it to
                        // the section title and loadDataLocally decide on the more button.
                        mTotalMsgs = pageInfo.gettotalCount();
                        loadDataLocally(3);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Stops any progress dialog shown elsewhere and reports the failure in a toast;
                // the list keeps its current rows.
                MsgUtil.stopProgress(mProgress);
                MsgUtil.showToast(thisActivity, "获取留言列表失败: " + error.getMessage());
            }
        });
    }

    /**
     * Rebuilds every row from local data and then asks the adapter to redraw. maxNum is the
     * message limit used only for the more-button decision.
     */
    private void loadDataLocally(int maxNum) {
        Log.d(TAG, "loadDataLocally: ");
        // Cleared in place rather than reassigned so the adapter's reference stays valid.
        if (mDataList == null) {
            mDataList = new CopyOnWriteArrayList<>();
        } else
            mDataList.clear();
        if (mMsgDataList == null)
            mMsgDataList = new ArrayList<>();
        else
            mMsgDataList.clear();

        if (thisActivity != null) {
            thisActivity.getActMgr().findTopNMessagesByActId(mActivityId, true, maxNum);
            boolean bShowMsg = true;
            if (mActivityBean.beDraft() || !mActivityBean.isPublicAct())
                bShowMsg = false;
            // Example: with 5 messages and maxNum 3 the more button is shown; with exactly 3, or
            // with maxNum 0 from assignData, it is not.
            boolean bShowMoreBtn = (bShowMsg && maxNum > 0 && mTotalMsgs > maxNum);
            prepareDataList(bShowMsg, bShowMoreBtn);
            // The adapter is told to redraw right away on the UI thread.
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter can still be null if a rebuild runs before initView has created
                    // it.
                    if (mAdapter != null)
                        mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Builds the cover row and puts it at position 0, either as the first row of a fresh list or
     * by replacing the existing cover.
     */
    public void genDetailCoverBean() {
        Log.d(TAG, "genDetailCoverBean: ");
        DetailCoverBean coverBean = new DetailCoverBean();
        String imgUrl;
        // With no cover image name the URL stays null; otherwise it is built from the creator id
        // and the name.
        String coverName = WEAActivityHelper.getInstance().getCoverImgName(mActivityId, false);
        if (TextUtils.isEmpty(coverName))
            imgUrl = null;
        else
            imgUrl = WEAActivityHelper.getInstance().getRemoteUrlOfImage(mActivityBean.getCreator(), coverName);

        coverBean.setImgUrl(imgUrl);

        String beginDateStr = "";
        if (mActivityBean.getBeginTime() == null)
            beginDateStr = "未知";

        try {
            // Formats the begin date as month and day without padding, for example "3.5" for the
            // fifth of March; a format failure is only logged.
            beginDateStr = DateUtil.dateToString(mActivityBean.getBeginTime(), "M.d");
        } catch (ParseException pe) {
            Log.e(TAG, "invalid format, " + pe.getMessage());
        } catch (PropertyErrorException pe) {
            Log.e(TAG, "invalid format, " + pe.getMessage());
        }
        coverBean.setBeginDate(beginDateStr);
        coverBean.setTitle(mActivityBean.getTitle());

        // Like and message counts come from mActModel and are turned into strings for display.
        coverBean.setLikesNum(""+mActModel.getLikesNum());
        coverBean.setMsgsNum(""+mActModel.getMsgsNum());
        coverBean.setLikedByMe(mActModel.isbLikedByMe());
        coverBean.setLikesMsgsTag(mActModel.getLikesMsgsTag());

        String type_ = mActivityBean.getType();
        if (type_ == null)
            type_ = "其他";

        coverBean.setPubType(type_);

        // City and district are joined with no separator; a missing city becomes empty and a
        // missing district adds nothing.
        String areaStr = mActivityBean.getCityName();
        String distinct = mActivityBean.getDistrictName();
        if (areaStr == null)
            areaStr = "";
        if (distinct != null)
            areaStr += distinct;

        String address = mActivityBean.getAddress();

        coverBean.setPubArea(areaStr);
        coverBean.setAddress(address);
        coverBean.setActId(mActivityId);
        coverBean.setCategory(mActivityBean.getCategory());
        coverBean.setUserId(mActivityBean.getCreator());
        coverBean.setDraft(mActivityBean.beDraft());

        // when enrolled info changes, should avoid genDetailCoverBean to add an item
        if( mDataList.size() == 0 )
            mDataList.add(coverBean);
        else
            mDataList.set(0, coverBean);
    }

    /**
     * Row order, which beInEnrollMemberListPos and the index-2 replacement in genEnrollInfoBean
     * rely on: 0 cover, 1 divider, 2 enrollment summary, then up to 30 avatars, divider, time
     * info, details header, detail rows, schedule, messages.
     */
    private void prepareDataList(boolean bShowMsg, boolean bShowMoreBtn) {
        Log.d(TAG, "prepareDataList: ");

       // Regenerated on each rebuild so cover counts follow the current mActivityBean.
       mActModel = WEAActivityHelper.getInstance().genActItemDataModelFromActBean(mActivityBean, false, false);
        genDetailCoverBean();

        /* divider between groups */
        DetailDividerBean dividerBean = new DetailDividerBean();
        mDataList.add(dividerBean);
        // The summary is rebuilt only when the host marks enrollment data as stale;
        // genEnrollInfoBean clears that flag.
        if( thisActivity.mbNeedReloadEnrollInfo ) {
            thisActivity.verifyMyTypeOnAct();
            genEnrollInfoBean(false);
            // Public, non-free activities also fetch the pending-payment count, which later
            // replaces the summary at position 2.
            if (thisActivity.isPublicAct() && mActivityBean != null && !mActivityBean.isFree())
                updateTbPaiedCount();
        }

        // Must land at position 2, right after the cover and the first divider.
        mDataList.add(mEnrollInfoBean);
        // Adds one avatar row per member, at most 30, matching the cap in beInEnrollMemberListPos.
        if (!StringUtils.isNullOrEmpty(mEnrollInfoBean.getDataModels())) {
            List<UserFansDataModel> models = mEnrollInfoBean.getDataModels();
            int count = models.size();
            if (count > 30)
                count = 30;
            for (int i = 0; i < count; i++) {
                mDataList.add(new DetailEnrollMemberInfoBean(models.get(i)));
            }
        }

        mDataList.add(dividerBean);

        DetailTimeInfoBean timeInfoBean = new DetailTimeInfoBean();
        timeInfoBean.setActId(mActivityId);
        timeInfoBean.setCategory(mCategory);
        timeInfoBean.setCreatorId(mActivityBean.getCreator());
        timeInfoBean.setDraft(mActivityBean.beDraft());

        // Each time is formatted by DateUtil with its own flags; the creation time uses a
        // different flag set from the three activity times.
        String createdTime = DateUtil.outputDateStingWithRecentThreeDays(mActivityBean.getCreationDate(), true, false, false);
        String beginTime = DateUtil.outputDateStingWithRecentThreeDays(mActivityBean.getBeginTime(), true, true, false);
        String endTime = DateUtil.outputDateStingWithRecentThreeDays(mActivityBean.getEndTime(), true, true, false);
        String enrolledEndTime =DateUtil.outputDateStingWithRecentThreeDays(mActivityBean.getAcceptingEndTime(), true, true, false);

        timeInfoBean.setBeginTime(beginTime);
        timeInfoBean.setEndTime(endTime);
        timeInfoBean.setEnrollEndTime(enrolledEndTime);
        timeInfoBean.setFeeInfo(mActivityBean.getFeePay());
        timeInfoBean.setCfgRefund(mActivityBean.getCfgRefund());
        timeInfoBean.setCreatedTime(createdTime);
        timeInfoBean.setCreatorName(mActivityBean.getCreatorName());

        mDataList.add(timeInfoBean);

        DetailSectionHeaderBean headerBean = new DetailSectionHeaderBean();
        headerBean.setTitle("详细");
        mDataList.add(headerBean);

        // add the list of rich texts
        if(thisActivity.mbNeedReloadDetailContents)
            fillDetailContentDataList();
        // Three cases: no content file gives the empty hint, content not yet loaded gives the
        // processing hint, and loaded content adds all parsed rich-text rows.
        if (mbEmptyDetailContent) {
            genDetailContentHint(true);
        } else if (!mDetailDataReadyToLoad){
            genDetailContentHint(false);
        } else {
            mDataList.addAll(mDetailContentDataList);
        }

        // Simple private activities get no schedule section at all, neither a header nor an empty
        // hint.
        if( !thisActivity.isSimplePrivateAct() ) {
            DetailSectionHeaderBean headerBean1 = new DetailSectionHeaderBean();
            headerBean1.setTitle("日程");
            mDataList.add(headerBean1);

            fillScheduleDataList();

            if (mbEmptyDetailSchedule) {
                genEmptyScheduleHint();
            }
        }
        // Messages are appended last, so the message header and more button always follow the
        // schedule rows.
        genMessageListToShow(bShowMsg, bShowMoreBtn);
    }

    /**
     * Rebuilds the enrollment summary from mActivityBean and the host's pending count. With
     * bNotifyDataChanged it also replaces row 2 and redraws that row.
     */
    private void genEnrollInfoBean(boolean bNotifyDataChanged) {
        Log.d(TAG, "genEnrollInfoBean: ");
        mEnrollInfoBean = null;
        int limitted;

        // When enrollment is required the limit is the configured maximum, with 0 becoming 100000;
        // otherwise the limit equals the accepted count, or 0 when that is null.
        if (mActivityBean.getNeedEnroll()) {
            if (mActivityBean.getMaxCandidatee() == 0)
                limitted = 100000; // treat 0 as no limitation
            else
                limitted = mActivityBean.getMaxCandidatee();
        }
        else {
            if (mActivityBean.getNumOfAccepted() == null)
                limitted = 0;
            else
                limitted = mActivityBean.getNumOfAccepted();
        }

        mEnrollInfoBean = new DetailEnrollInfoBean();
        mEnrollInfoBean.setEnrolledNum(mActivityBean.getNumOfAccepted() == null ? 0 : mActivityBean
                .getNumOfAccepted());
        // The pending count comes from the host activity, which updateTbPaiedCount resets and then
        // fills asynchronously.
        if(thisActivity != null )
            mEnrollInfoBean.setApprovingNum(thisActivity.getMembersApproving());
        else
            mEnrollInfoBean.setApprovingNum(0);
        mEnrollInfoBean.setMaxNum(limitted);
        mEnrollInfoBean.setActId(mActivityId);
        mEnrollInfoBean.setNeedEnroll(mActivityBean.getNeedEnroll());
        mEnrollInfoBean.setDraft(mActivityBean.beDraft());

        // A null member list becomes an empty one, so later size checks see zero members.
        List<UserFansDataModel> members = genEnrolledListData();
        if (members == null)
            members = new ArrayList<>();
        mEnrollInfoBean.setDataModels(members);
        // Clearing the host flag here makes prepareDataList reuse this summary until something
        // marks enrollment data as stale again.
        thisActivity.mbNeedReloadEnrollInfo = false;

        if( bNotifyDataChanged && mDataList != null ) {
            // With two rows or fewer the summary is appended, which places it at index 2 only when
            // exactly two rows exist.
            if( mDataList.size() <= 2 )
                mDataList.add(mEnrollInfoBean);
            else
                mDataList.set(2, mEnrollInfoBean); // replace the one at position 2
            // The redraw is posted to the host's handler, since this path runs from the
            // order-count callback.
            thisActivity.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemChanged(2);
                }
            });
        }
    }

    // get tbPaiedCount
    public void updateTbPaiedCount() {
        // Resets the host's pending count to 0, then asks the order manager how many orders of
        // this activity await payment. On success it stores the count and rebuilds the summary in
        // place.
        if(thisActivity.getOrderMgr() != null ) {
            thisActivity.setMembersApproving(0);
            thisActivity.getOrderMgr().countAllOrdersTbPaied(mActivityId, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    if(response != null && response instanceof Map) {
                        Map<String, Integer> result = (Map<String, Integer>)response;
                        int count = 0;
                        // Only the "toPay" entry is read; a missing entry keeps the count at 0.
                        Integer val = result.get("toPay");
                        if( val != null ) {
                            count = val;
                        }
                        thisActivity.setMembersApproving(count);
                        genEnrollInfoBean(true);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // do nothing
                }
            });
        }
    }

    private List<UserFansDataModel> genEnrolledListData() {
        // Fetches at most 30 members, the same cap the avatar rows and span lookup use.
        return WEAActivityHelper.getInstance().genMemberDataListFromAct(mActivityId, true, 30);
    }

    /**
     * Adds one grey, centered text row: the empty-content text when bEmpty is true, otherwise the
     * processing text shown while the detail file loads.
     */
    private void genDetailContentHint(boolean bEmpty) {
        ShowTextBean textBean = new ShowTextBean();
        String content = "TA没有填写详细内容";
        if (!bEmpty)
            content = "正在处理数据...";

        textBean.setDefaultSize(15);
        SpannableStringBuilder attributedStr = new SpannableStringBuilder();
        attributedStr.append(content);
        int end = attributedStr.length();
        // Both spans cover the whole string, so the colour and the centering apply to every
        // character.
        ForegroundColorSpan span1 = new ForegroundColorSpan(ContextCompat.getColor(thisActivity,
                R.color.main_text_color_grey));
        attributedStr.setSpan(span1, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AlignmentSpan span = new AlignmentSpan(Layout.Alignment.ALIGN_CENTER, false);
        attributedStr.setSpan(span, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textBean.setSpanText(attributedStr);
        mDataList.add(textBean);
    }

    private void genEmptyScheduleHint() {
        // A schedule row with the date marker and blank time and description stands in for an
        // empty schedule.
        DetailScheduleInfoBean bean = new DetailScheduleInfoBean();
        bean.setSchdDate("empty"); // marker for an empty schedule
        bean.setSchdTime("");
        bean.setSchdDesc("");
        mDataList.add(bean);
    }

    /**
     * Adds the message section only when bShowMsg is true: a header that shows the total when it
     * is above 0, up to three top messages, and an optional more button.
     */
    private void genMessageListToShow(boolean bShowMsg, boolean bShowMoreBtn) {

        if (bShowMsg) { // private Act: hide the Message Board part
            String msgSectionTitle;
            DetailSectionHeaderBean headerBean ;

            headerBean = new DetailSectionHeaderBean();
            if(mTotalMsgs > 0)
                msgSectionTitle = "留言"+"("+mTotalMsgs+")";
            else
                msgSectionTitle = "留言";
            headerBean.setTitle(msgSectionTitle);
            // The header's button is enabled so the adapter can route taps to the message board
            // through onLikeOrMsgsClick.
            headerBean.setShowBtn(true);
            mDataList.add(headerBean);

            boolean bTop = true;
            int maxLines = 3;
            // Reads up to three top messages from local storage for the preview rows.
            List<ActMessageBean> acts = thisActivity.getActMgr().findTopNMessagesByActId(mActivityId, bTop, maxLines);
            // Preview rows are added only when the server total is above 0, so locally cached
            // messages stay hidden before syncActMessages has reported a count.
            if(mTotalMsgs > 0) {
                if( acts.size() > 0 ) {
                    for(int i = 0; i < acts.size(); i++ ) {
                        ActMessageBean msgBean = acts.get(i);
                        if( msgBean != null ) {
                            DetailMessageInfoBean msgInfoBean = new DetailMessageInfoBean();
                            msgInfoBean.setMessage(msgBean.getMessage());
                            msgInfoBean.setSenderId(msgBean.getSenderId());
                            msgInfoBean.setSenderName(msgBean.getSenderName());
                            msgInfoBean.setReceiverId(msgBean.getReceiverId());
                            msgInfoBean.setReceiverName(msgBean.getReceiverName());
                            msgInfoBean.setSendTime(msgBean.getSendTime());
                            msgInfoBean.setActId(mActivityId);
                            mDataList.add(msgInfoBean);
                        }
                    }
                }
            }

            if(bShowMoreBtn) {
                DetailMsgMoreBtnBean btnBean = new DetailMsgMoreBtnBean();
                mDataList.add(btnBean);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");

        // Flushes the shared image loader's cache when the fragment is destroyed.
        if( mSimpleImgLoader != null )
            mSimpleImgLoader.flushCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");
        // Pairs with the register in onCreateView. The progress dialog is cancelled and dropped so
        // it cannot outlive the view.
        EventBus.getDefault().unregister(this);
        if(mProgress != null ) {
            mProgress.cancel();
            mProgress = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "onLowMemory: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        // Every start refreshes the page, so returning from the enrollment list, message board or
        // other screens shows current data.
        refreshFragment();
    }

    /**
     * Chooses how to refresh from mUpdateEnrolledView: 1 runs a server sync, while 2 or a pending
     * local-reload flag re-reads the activity locally before refreshBasicView(true). Any other
     * case calls refreshBasicView(true) directly.
     */
    public void refreshFragment () {
        Log.d(TAG, "refreshFragment: ");

        if( thisActivity != null ) {
            // Without an activity bean the activity is reloaded and read locally; with one, only
            // the top bar title is updated, limited by the 30 passed in.
            if(mActivityBean == null ) {
                reloadDetailActivityAct();
                thisActivity.readActivityLocally(mActivityId);
            } else
                thisActivity.getTopAction().getTitleTv().setText(thisActivity.getShowTitleOfAct(30));
        }
        // The mode is reset before the sync so a later refresh does not start another one.
        if (mUpdateEnrolledView == 1) {
            mUpdateEnrolledView = 0;
            syncActById();

        } else {
            // Both triggers are cleared before the local re-read, so one event causes one re-read.
            if( mUpdateEnrolledView == 2 || mbNeedReloadLocalAct ) {
                mUpdateEnrolledView = 0;
                mbNeedReloadLocalAct = false;
                thisActivity.readActivityLocally(mActivityId);
            }
            refreshBasicView(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");
    }

    /**
     * Shows a progress dialog, syncs this activity from the server, re-reads it locally and
     * rebuilds the view with enrollment data marked stale.
     */
    public void syncActById() {
        Log.d(TAG, "syncActById: ");
        MsgUtil.showProgress("加载数据...", mProgress);

        thisActivity.getActMgr().syncActivityByActId(mActivityId, true, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                MsgUtil.stopProgress(mProgress);
                // The local re-read happens before the UI step, so the rebuild sees the synced
                // data.
                thisActivity.readActivityLocally(mActivityId); // update thisActivity.mActivityBean
                thisActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marking enrollment as stale makes the next prepareDataList rebuild the
                        // summary and avatars from the synced data.
                        thisActivity.mbNeedReloadEnrollInfo = true;
                        refreshBasicView(true);
                    }
                });
            }

            @Override
            public void onError(VolleyError error) {
                MsgUtil.stopProgress(mProgress);
                MsgUtil.showToast(thisActivity, error.getLocalizedMessage());
            }
        });
    }


    /**
     * Parses the schedule JSON array of objects with optional scDate, scTime and scContent keys
     * and appends one schedule row per entry to mDataList. Parse failures are printed and stop the
     * loop.
     */
    public synchronized void fillScheduleDataList() {
        Log.d(TAG, "fillScheduleDataList: ");
        String scheduleInfo = mActivityBean.getScheduleInfo();
        if (scheduleInfo != null && scheduleInfo.length() != 0) {
            try {
                JSONArray objArr;
                objArr = new JSONArray(scheduleInfo);
                // A non-empty array marks the schedule as present before any row is built.
                if (objArr != null && objArr.length() != 0) {
                    mbEmptyDetailSchedule = false;
                    String prevDate = "";
                    for (int i = 0; i < objArr.length(); i++) {
                        JSONObject obj = objArr.getJSONObject(i);
                        DetailScheduleInfoBean bean = new DetailScheduleInfoBean();
                        if (obj.has("scDate")) {
                            String temp = obj.getString("scDate");
                            // Rows sharing the previous row's date get an empty date, so a date is
                            // shown once per run: dates A, A, B display as A, blank, B.
                            if( temp.equals(prevDate) )
                                bean.setSchdDate("");
                            else {
                                prevDate = temp;
                                // Converts a yyyy-MM-dd string into a month-and-day string; an
                                // unparseable date throws and is caught below.
                                bean.setSchdDate(DateUtil.dateToString(DateUtil.stringToDate(temp, "yyyy-MM-dd"), "MM月dd日"));
                            }
                        }
                        if (obj.has("scTime")) {
                            String timeStr = obj.getString("scTime");
                            if (!TextUtils.isEmpty(timeStr)) {
                                // Times with three or more colon-separated parts keep only the
                                // first two: "09:30:00" becomes "09:30", while "09:30" is kept as
                                // is.
                                String[] times = TextUtils.split(timeStr, ":");
                                if (times != null && times.length > 2)
                                    timeStr = String.format("%s:%s", times[0], times[1]);
                            }
                            bean.setSchdTime(timeStr);
                        }
                        if (obj.has("scContent")) {
                            bean.setSchdDesc(obj.getString("scContent"));
                        }
                        mDataList.add(bean);
                    }
                }
                else
                    mbEmptyDetailSchedule = true;
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            mbEmptyDetailSchedule = true;
    }


    /**
     * Starts an asynchronous load of this activity's rich-text JSON file into
     * mDetailContentDataList. When it finishes, the flags are updated and the whole list is
     * rebuilt.
     */
    public synchronized void fillDetailContentDataList() {
        Log.d(TAG, "fillDetailContentDataList: ");

        // Returns at once without a bean or while a load is already running, so overlapping
        // rebuilds start only one load.
        if( mActivityBean == null || mbLoading)
            return;

        mbLoading = true;
        String jsonFolderName = FrameworkUtil.getAppInfoStorageImgDir()+File.separator;
        final String fileName = WEAActivityHelper.getInstance().getFileNameOfDetailData(mActivityId);

        // Cleared before loading because loadRTJsonString inserts into the existing list by block
        // index.
        if( mDetailContentDataList == null )
            mDetailContentDataList = new CopyOnWriteArrayList<>();
        else
            mDetailContentDataList.clear();

        loadRTJsonString(jsonFolderName, fileName, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                Log.d(TAG, "loadRTJsonString onFinish: " + response);
                mbLoading = false;
                mDetailDataReadyToLoad = true;
                // A null result means no usable blocks, so the empty hint is shown; "ok" means
                // blocks were added.
                mbEmptyDetailContent = (response == null);
                // Clearing the host flag stops the rebuild below from starting another load.
                thisActivity.mbNeedReloadDetailContents = false;
                // Rebuilds the whole list so the parsed rows replace the processing hint.
                loadDataLocally(3);
            }

            @Override
            public void onError(VolleyError error) {
                // On failure the content is treated as empty, so the next rebuild shows the empty
                // hint instead of the processing one.
                mbLoading = false;
                mDetailDataReadyToLoad = false;
                mbEmptyDetailContent = true;
                Log.e(TAG, "onError: fillDataList failed, " + error.getMessage());
            }
        });
    }

    /**
     * Loads a JSON file through AsyncTaskLoadJsonData, parses it as an array of block maps and
     * inserts image and text rows into mDetailContentDataList. It reports "ok" when at least one
     * block was added and null otherwise.
     */
    public void loadRTJsonString(final String jsonFolderName, final String fileName_, final WEACallbackListener callbackListener) {
        Log.d(TAG, "loadRTJsonString: fileName:"+fileName_);
        // An empty file name falls back to a fixed default file name.
        String dataFileName = TextUtils.isEmpty(fileName_) ? ("1001" + "_" + "01" + ".json"):fileName_;

        AsyncTaskLoadJsonData task = new AsyncTaskLoadJsonData(jsonFolderName, dataFileName, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                Log.d(TAG, "AsyncTaskLoadJsonData onFinish: ");
                // A null or empty file content is reported as null, which callers treat as empty
                // detail content.
                if( response == null ) {
                    if (callbackListener != null)
                        callbackListener.onFinish(null);
                }
                else if (response instanceof String) {
                    String content = (String)response;
                    if (TextUtils.isEmpty(content) && callbackListener != null) {
                        callbackListener.onFinish(null);
                        return;
                    }

                    Gson gson = new Gson();
                    ArrayList<LinkedTreeMap> beans = null;
                    try {
                        // Gson reads an untyped JSON array as a list of LinkedTreeMap objects; a
                        // syntax error leaves beans null.
                        beans = gson.fromJson(content, ArrayList.class);
                    } catch (JsonSyntaxException se) {
                        se.printStackTrace();
                    }

                    if( beans == null ) {
                        if(callbackListener != null)
                            callbackListener.onFinish(null); // make it faster to refresh UI
                    } else {

                        int indexStart = 0;
                        boolean bEmptyContent = true;

                        for (LinkedTreeMap<String, Object> bean : beans) {
                            // Gson stores untyped JSON numbers as Double, so type, index and width
                            // are rounded to int before use.
                            int type = (int) Math.round((Double) bean.get("type"));
                            switch (type) {
                                case RTConstants.TYPE_IMAGE: // image block
                                    int index = (int)Math.round((Double)bean.get("index")) + indexStart;
                                    String imgPath = (String) bean.get("imgPath");
                                    // Image blocks without a width default to 512.
                                    int width = 512;
                                    if (bean.get("width") != null) {
                                        width = (int) Math.round((Double) bean.get("width"));
                                    }
                                    ImageBean imageBean = new ImageBean();
                                    imageBean.setType();
                                    imageBean.setImgPath(imgPath);
                                    imageBean.setWidth(width);
                                    // Inserts at the block's stored index, not at the end.
                                    // An index beyond the current size, left by skipped blocks,
                                    // appends at the end instead.
                                    mDetailContentDataList.add(Math.min(index, mDetailContentDataList.size()), imageBean);
                                    // Any added image marks the content as non-empty.
                                    bEmptyContent = false;
                                    break;
                                case RTConstants.TYPE_TEXT: // text blocks
                                case RTConstants.TYPE_ITEM:
                                    index = (int)Math.round((Double)bean.get("index")) + indexStart;
                                    String utf8Str = (String) bean.get("text");
                                    String text = "";
                                    try {
                                        // Block text is stored URL-encoded and decoded as UTF-8; a
                                        // decoding failure leaves the text empty, so the block is
                                        // skipped below.
                                        text = URLDecoder.decode(utf8Str, "UTF-8");
                                    } catch (UnsupportedEncodingException use) {
                                        Log.e(TAG, "loadRTJsonString: invalid text string, "+use.getMessage());
                                    }
                                    SpannableString ssText = new SpannableString(text);
                                    Log.d(TAG, "loadRTJsonString: text:"+ssText);
                                    // Empty text blocks add no row and leave the empty-content
                                    // flag unchanged.
                                    if( TextUtils.isEmpty(ssText) ) // empty block
                                        break;
                                    ShowTextBean textBean = new ShowTextBean();
                                    if( bean.containsKey("defaultSize")) {
                                        int defaultTextSizeSp = RTHelper.gson2Int(bean.get("defaultSize"));
                                        textBean.setDefaultSize(defaultTextSizeSp);
                                    }
                                    // Extra style keys in the block map are applied as spans onto
                                    // ssText before it is stored.
                                    RTHelper.populateAdditionalStyles(bean, ssText);
                                    textBean.setSpanText(ssText);
                                    // Uses the same clamped insertion as image blocks: an index
                                    // past the current size appends.
                                    mDetailContentDataList.add(Math.min(index, mDetailContentDataList.size()), textBean);
                                    bEmptyContent = false;
                                    break;
                            }
                        }
                        if (callbackListener != null) {
                            Log.d(TAG, "onFinish: callbackListener return");
                            // Reports null when every block was skipped, so the caller shows the
                            // empty hint.
                            if( bEmptyContent)
                                callbackListener.onFinish(null);
                            else
                                callbackListener.onFinish("ok");
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.e(TAG, "onError: "+error.getMessage());
                if( callbackListener != null ) {
                    // Errors are passed straight to the caller, which marks the content as empty.
                    callbackListener.onError(error);
                }
            }
        });
        // Runs the load in the background; the results arrive through the callbacks above.
        task.execute();
    }


    /*** EventBus ***/
    @Subscribe
    public void handleActivityEvent(WEAActivityBusEvent event) {
        // Handles activity events only for categories 1 and 3 and only for this activity.
        // Depending on the method, it sets reload flags and then refreshes, re-syncs or closes the
        // host.
        if (event == null )
            return;
        else {
            Log.d(TAG, "handleActivityEvent: method:" + event.getMethod());
            if(event.getCategory() != 1 && event.getCategory() != 3)
                return;

            int tag = event.getMethod();
            long actId = event.getActId();
            boolean isThisAct = (actId == mActivityId);
            if(!isThisAct)
                return;

            // Reloaded, modified and republished events all mark enrollment data and the local
            // activity as stale before refreshing.
            if (tag == WEAActivityBusEvent.Method.ACT_RELOADED || tag == WEAActivityBusEvent.Method.MODIFIED || tag == WEAActivityBusEvent.Method.REPUBLISHED) {
                // While the host is duplicating the activity, these events close it instead of
                // refreshing.
                if( thisActivity.mbDuplicatingAct ) {
                    thisActivity.finish();
                    return;
                }

                thisActivity.mbNeedReloadEnrollInfo = true;
                mbNeedReloadLocalAct = true;
                // A pending server sync (1) is kept. Otherwise set to 0 so refreshFragment takes
                // the local re-read path through mbNeedReloadLocalAct.
                if (mUpdateEnrolledView != 1)
                    mUpdateEnrolledView = 0;

                // Republished activities are synced from the server through the host, not
                // refreshed from local data.
                if( tag == WEAActivityBusEvent.Method.REPUBLISHED ) {
                    thisActivity.syncActFromServer(0);
                } else {
                    refreshFragment();
                }
            } else if( tag == WEAActivityBusEvent.Method.UpdateActMemberNF ) {
                thisActivity.mbNeedReloadEnrollInfo = true;
                mUpdateEnrolledView = 1;
                refreshFragment();
            } else if( tag == WEAActivityBusEvent.Method.ACT_DATA_FILE_RELOADED) {
                Log.d(TAG, "handleActivityEvent: ACT_DATA_FILE_RELOADED");
                // Marks the detail file as stale so the next prepareDataList reloads the rich-text
                // content.
                thisActivity.mbNeedReloadDetailContents = true;
                refreshFragment();
            }
        }
    }

    /**
     * Turns member events for this activity into a refresh mode and then posts a MODIFIED activity
     * event. While mCategory is still 1, this fragment's own handleActivityEvent receives it as
     * well and refreshes.
     */
    @Subscribe
    public void handleActMemberEvent(WEAActMemberBusEvent event) {
        Log.d(TAG, "handleActMemberEvent: ");
        if(event == null)
            return;

        boolean isThisAct = event.getActId() == mActivityId;
        boolean bNotifyActUpdated = false;
        if(!isThisAct)
            return;

        // Member changes need a server sync (mode 1) unless they came from this detail screen, in
        // which case a local re-read is enough and the mode returns to 0.
        if(event.getTag() == WEAActMemberBusEvent.Method.MODIFIED ) {
            bNotifyActUpdated = true;
            mUpdateEnrolledView = 1;
            if( !TextUtils.isEmpty(event.getSrcFrom()) && event.getSrcFrom().equals("detailAct") ) {
                // refresh DetailBasicFgmt local data
                thisActivity.readActivityLocally(mActivityId);
                mUpdateEnrolledView = 0;
            }
        } else if (event.getTag() == WEAActMemberBusEvent.Method.APPROVED) {
            thisActivity.mbNeedReloadEnrollInfo = true;
            mUpdateEnrolledView = 2;
            bNotifyActUpdated = true;
        }
        if( bNotifyActUpdated ) {
            EventBus.getDefault().post(new WEAActivityBusEvent(WEAActivityBusEvent.Method.MODIFIED, mCategory,
                    mActivityId, 0L, "" + mActivityId)); // notify WEADetailActActivity
        }
    }

    /*** DetailActRecyclerAdapter CallBack ***/
    @Override
    public void onEnrollInfoRowClick() {
        // Public activities not flagged V1 open the public enrollment list; all others open the
        // plain one.
        Intent intent = new Intent();
        if( mActivityBean != null && mActivityBean.isPublicAct() && !mActivityBean.isV1() )
            intent.setClass(getActivity(), PubEnrollListActivity.class);
        else
            intent.setClass(getActivity(), EnrollListActivity.class);
        intent.putExtra("entityId", mActivityId);
        startActivity(intent);
    }

    @Override
    public void onAddressBtnClick() {
        String actAddress = mActivityBean.getAddress();
        String area = mActivityBean.getCityName();
        // With a city set, the address is prefixed with city and district, the district becoming
        // empty when missing; without a city the stored address is sent alone.
        if (area != null) {
            String distinct = mActivityBean.getDistrictName();
            if (distinct == null)
                distinct = "";
            actAddress = area + distinct + actAddress;
        }
        Intent intent = new Intent();
        intent.putExtra("AddressId", actAddress);
        intent.putExtra("entityValue", mActivityBean.getTitle());
        intent.setClass(thisActivity, WEAShowGeoLocationActivity.class);
        startActivity(intent);
    }

    @Override
    public void onRecyclerItemClick(int position) {
        // do nothing
    }

    @Override
    public void onBrowseImages(List<String> imgPaths, int index, boolean bOnlyOne) {
        // A single image opens the detail viewer with the first path and saving enabled; several
        // open the pager at the tapped index with a copy of the path list.
        if (bOnlyOne) {
            Intent intent = new Intent(getActivity(), WEAShowDetailImageActivity.class);
            intent.putExtra("bSave", true);
            intent.putExtra("bShowCaption", false);
            intent.putExtra("caption", "");
            intent.putExtra("imgUrl", imgPaths.get(0));
            getActivity().startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
            // images in this album
            intent.putStringArrayListExtra("image_urls", new ArrayList<>(imgPaths));
            intent.putExtra("image_index", index);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onUserItemClick(int position, long userId) {
        // Ids of 0 or below are ignored.
        if( userId <= 0) {
            return;
        }
        // The dialog may have been dropped in onDestroyView, so a new one is created when needed.
        if(mProgress == null)
            mProgress = new ProgressDialog(thisActivity);

        byte statusAsFriend = WEAUserHelper.getInstance().isUserFriendByUserId(thisActivity.getCurrUserId(), userId);
        ActMemberBean bean = mActivityBean.getMemberWithId(userId);
        // public activity and not a friend: decide which review mode is allowed
        if( mActivityBean.isPublicAct() && statusAsFriend == 0) {
            // For public activities, a non-friend status of 0 becomes 10, and is raised to 11 when
            // the conditions below hold.
            statusAsFriend = 10;
            long creator = mActivityBean.getCreator();
            // Raised only when the member is part of the activity and either the viewer is the
            // creator or the tapped member is the creator with type 1 or 6.
            if(bean != null && (creator == thisActivity.getCurrUserId()
                    || (bean.getUserId() == creator && (bean.getType() == 1 || bean.getType() == 6)))) {
                if(!mActivityBean.beFinished()) {
                    statusAsFriend = 11;
                } else {
                    Date endTime = mActivityBean.getEndTime();
                    if( endTime != null ) {
                        // For finished activities the status is raised only if DateUtil.getQuot's
                        // day difference is at most 30; for example 12 passes and 45 does not.
                        long days = DateUtil.getQuot(new Date(), endTime, "dd");
                        if( days <= 30L )
                            statusAsFriend = 11;
                    }
                }
            }
        }
        // The member's enroll items are passed only when the viewer is the creator or is looking
        // at their own entry.
        if( bean != null && (mActivityBean.getCreator() == thisActivity.getCurrUserId() || userId == thisActivity.getCurrUserId())) {
            WEAUserHelper.getInstance().showUserInfoDetail(thisActivity, ""+ userId, statusAsFriend, bean.getEnrollItems(), mProgress); // pass the enroll items of this member
        } else {
            WEAUserHelper.getInstance().showUserInfoDetail(thisActivity, "" + userId, statusAsFriend, null, mProgress);
        }
    }

    @Override
    public void onLikeOrMsgsClick(int index, final int position) {
        Log.d(TAG, "onLikeOrMsgsClick: index - "+index+" pos:"+position);
        // Clicks on rows the adapter cannot resolve, and all clicks on drafts, are ignored.
        ElementBean bean = mAdapter.getItem(position);
        if( bean == null || mActivityBean.beDraft() )
            return;

        final long actId = mActivityId;
        final long currUserId = thisActivity.getCurrUserId();
        switch(index) {
            case 0: // like
                // Index 0 checks this user's like through the activity manager. Both outcomes
                // adjust the like count in mActModel, with different flags, regenerate the cover
                // row and redraw the tapped position.
                thisActivity.getActMgr().checkMyLikesOfAct(actId, currUserId, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        WEAActivityHelper.getInstance().addLikeNum(mActModel, currUserId, false);
                        // Regenerating the cover replaces row 0 with counts taken from the updated
                        // mActModel.
                        genDetailCoverBean();
                        thisActivity.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(position);
                            }
                        });
                    }
                    @Override
                    public void onError(VolleyError error) {
                        WEAActivityHelper.getInstance().addLikeNum(mActModel, currUserId, true);
                        genDetailCoverBean();
                        thisActivity.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemChanged(position);
                            }
                        });
                    }
                });
                break;

            case 1: // likes
                // With no likes a toast is shown; otherwise the list of users who liked opens with
                // request code 10.
                if( mActivityBean.getLikesNum() == 0 ) {
                    MsgUtil.showToast(thisActivity, "还没有收到点赞哦");
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("entityId", actId);
                    intent.putExtra("isLikes", true);
                    intent.putExtra("beDraft", mActivityBean.beDraft());
                    intent.setClass(thisActivity, WEAShowInviteesActivity.class);
                    startActivityForResult(intent, 10);
                }
                break;

            // Indexes 2 and 3 both open the message board.
            case 2: // msgTitle
            case 3:
                openMsgBoardView(); // go to PubActMsgBoardActivity
                break;
        }
    }

    @Override
    public void onMsgMoreBtnClick() {
        openMsgBoardView();
    }

    @Override
    public void onGenQrCodeImageClick() {
        // Passes the activity's entity id and creator to the QR code screen.
        Intent intent = new Intent();
        intent.putExtra("activityId", mActivityBean.getEntityId());
        intent.putExtra("creator", mActivityBean.getCreator());
        intent.setClass(thisActivity, WEAActQrcodeActivity.class);
        startActivity(intent);
    }
}
