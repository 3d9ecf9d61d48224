/*
 * Shows one footprint entry: it reads the act bean from the local database, then fills a header
 * (creator portrait, name, time, description, address, map), a recycler list of images and a
 * footer with the newest messages. onCreate starts a HandlerThread whose first task hands a render
 * of the local data back to the main thread, then schedules a delayed server sync; a successful
 * sync rereads the database and renders again through assignData. Draft acts build image rows from
 * locally stored file names and hide messages, while published acts sync image files and messages
 * through actMgr and then reload them from local storage. Stored coordinates are reverse-geocoded
 * to centre the map. An EventBus subscription closes the screen when a category 2 act is
 * published.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.magicwindow.mlink.annotation.MLinkRouter;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.RequestQueue;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.ui.NetworkImageView;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActFileBean;
import com.privatro.weact.bean.ActMessageBean;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.recycler.BaseRecyclerAdapter;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.common.view.TopActionBar;
import com.privatro.weact.common.weixin.RecommendAppActivity;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.WEAFootprintRecyclerAdapter;
import com.privatro.weact.functions.bo.FootprintDetailItemDataModel;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.service.ClearActMemberBadgeService;
import com.privatro.weact.othershelper.ImagePagerActivity;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.AMapUtil;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MapViewUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Link routing uses the key below, and such links carry the param1 and param2 extras parsed in
 * onCreate; reverse-geocode results started by getAddress come back through the listener this
 * class implements.
 */
@MLinkRouter(keys = "wzd_ft_detail")
public class WEADetailFootprintActivity extends FragmentActivity implements GeocodeSearch.OnGeocodeSearchListener {

    private static final String TAG = WEADetailFootprintActivity.class.getSimpleName();
    /**
     * Signed-in user's id, read once in onCreate. It is compared with the act creator to choose
     * the share button and hint toast, and passed to the badge service and the stats calls.
     */
    private long gCurrUserId;

    /**
     * Main-thread handler created in onCreate; showOrStopProgress rebuilds it on the main looper
     * if it is still null.
     */
    protected Handler mHandler;
    /**
     * Set to null in onDestroy after the thread quits, so syncActFromServer and refreshActStats
     * skip any work posted after that.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;

    /**
     * Rows of the image recycler and the same list object the adapter holds. loadDataLocally
     * clears it and fillDataList appends to it.
     */
    private List<FootprintDetailItemDataModel> mDataList;
    /**
     * Backing list for EfficientAdapter. initData must create it before initView attaches the
     * adapter, because getCount dereferences it.
     */
    private List<ActMessageBean> mMsgDataList;

    private WEAFootprintRecyclerAdapter mAdapter;
    private GeocodeSearch geocoderSearch;
    private String addressName;

    private TopActionBar topAction; // 顶部栏
    private WrapperRecyclerView mImgsRCV;
    private TextView mShownameTV;
    private TextView mCreatedTimeTV;
    private TextView mToWhoBtn;
    private TextView mDescTV;
    private TextView mAddressTV;
    private ListView mMesgListView;
    private TextView mMesgTitleTV;
    private ImageButton mMesgImgBtn;
    private Button mMesgMoreBtn;
    private NetworkImageView mPvImageV;

    private MapView mMapView;
    private AMap aMap;
    /**
     * Both markers are created once in initMap; regeoMarker follows reverse-geocode results and
     * geoMarker follows forward-geocode results.
     */
    private Marker geoMarker;
    private Marker regeoMarker;

    protected RequestQueue mVolleyQueue;
    protected ImageLoader mImageLoader;  //加载器
    protected ActivityMgrIntf actMgr;
    protected ProgressDialog mProgress;
    private RelativeLayout mMsgRlyt;

    /**
     * Position received from the caller, returned unchanged with RESULT_OK when the back button is
     * pressed.
     */
    private int mPosition;
    /**
     * A value of 0 means no act: readActivityLocally and syncActivityRemotely return at once for
     * it.
     */
    private long mActivityId;
    /**
     * Copied from the bean by readActivityLocally. It selects the top-right button action and
     * whether images come from local file names or from the server.
     */
    private boolean beDraft;
    private ActActivityBean mActivityBean;
    /**
     * Replaced in assignData when the bean's location string parses. onRegeocodeSearched centres
     * the camera on this field, not on the geocoder's answer.
     */
    private LatLonPoint mLatLonPoint = new LatLonPoint(31.15515137, 121.30883315);
    private EfficientAdapter mMsgLstAdapter;
    /**
     * Total message count from the last message sync. It is shown in the title and compared with
     * the number of shown messages to decide whether the "more" button appears.
     */
    private long mTotalMsgs;
    /**
     * Semicolon-separated recipient ids of a draft, copied from the bean in assignData.
     */
    private String mTempUserIdList;
    /**
     * True until the first onStart. Every later onStart, for example on returning from the editor
     * or the message board, re-renders with both image and message refresh.
     */
    private boolean mbFirstLoad;
    /**
     * initData clears it when the act is already in the local database. assignData receives it as
     * the image-refresh flag after a sync, so only a link whose act was missing locally fetches
     * images at that point.
     */
    private boolean mbFromMagicWin; // whether from magic window link


    /**
     * Call order matters: initData loads the bean that initView reads to choose buttons, initView
     * finds mMapView before the map lifecycle call, and initMap creates the geocoder and progress
     * dialog that assignData uses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detail_footprint);

        if (mHandler == null) {
            mHandler = new Handler();
        }

        // The thread must be started before getLooper, which otherwise returns null and the
        // Handler constructor would fail.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mbFirstLoad = true;

        // Must run before any assignData call, which uses mImageLoader and actMgr.
        initNetworkQueue();
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras give 0, which later makes the load and sync steps do nothing.
            mActivityId = intent.getLongExtra("entityId", 0);
            mPosition = intent.getIntExtra("position", 0);
            //For MagicWin Link
            String param1 = intent.getStringExtra("param1");
            String param2 = intent.getStringExtra("param2");
            Log.d(TAG, "onCreate: param from magicwin, category:" + param1 + " act:" + param2);
            // Reset before parsing; only a positive param1 sets it again.
            mbFromMagicWin = false;
            // param1 and param2 are decimal integers when present; a link with anything else is
            // ignored. For example, param1 "2" and param2 "15" set mbFromMagicWin and replace
            // entityId with 15.
            try {
                if (!StringUtils.isNull(param1) && (Integer.valueOf(param1) > 0)) {
                    mbFromMagicWin = true;
                    if (!StringUtils.isNull(param2) && (Long.valueOf(param2) > 0)) {
                        mActivityId = Long.valueOf(param2); // override entity id param if necessary
                    }
                }
            } catch (NumberFormatException e) {
                Log.w(TAG, "onCreate: invalid link params: " + param1 + ", " + param2);
            }
        } else {
            // Without an intent the screen has no act and nothing is loaded.
            mActivityId = 0;
            mPosition = 0;
        }

        initData(); // first load
        initView();

        mMapView.onCreate(savedInstanceState);
        initMap();
        initListener();

        if (mWorkHandler != null) {
            // Views may only be touched on the main thread, so the first render is posted back to
            // mHandler, while the sync and stats calls stay on the work thread.
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            assignData(true, false); //show local data first from db
                            clearActBadgeOfMember();
                        }
                    });

                    // Posted to the same work looper, so it runs after this task ends and at least
                    // 500 ms later.
                    syncActFromServer(500); // sync from server

                    // The bean here is the one loaded by initData. With isSingleThread false the
                    // stats update runs directly on this work thread.
                    if (mActivityBean != null && !beDraft) {
                        refreshActStats((byte) 1, false);
                    }
                }
            });
        }

        EventBus.getDefault().register(this);
    }

    /**
     * Shows the progress dialog through the main handler, then asks the server for the act. Only a
     * String result counts as a change: the act is reread from the database and rendered again,
     * with messages refreshed and images refreshed only for link opens. Any other result,
     * including null, leaves the screen as it is.
     */
    public void syncActFromServer( int delayMillSeconds) {

        // After onDestroy the handler is null, so late callers post nothing.
        if (mWorkHandler == null) return;

        mWorkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                showOrStopProgress(true);

                syncActivityRemotely(mActivityId, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object object) {

                        showOrStopProgress(false);
                        if (object != null && object instanceof String) {
                            Log.d(TAG, "onFinish: changed and will refresh UI");
                            readActivityLocally(mActivityId);
                            assignData(mbFromMagicWin,true);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        showOrStopProgress(false);
                        Log.e(TAG, "onError: " + error.getMessage());
                    }
                });
            }
        }, delayMillSeconds);
    }

    /**
     * Forwards to actMgr.syncActivityByActId and relays both outcomes to the listener, which may
     * be null. For id 0 it returns without invoking either callback.
     */
    public void syncActivityRemotely(long activityId, final WEACallbackListener callbackListener) {

        if (activityId == 0) return;

        actMgr.syncActivityByActId(activityId, true, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object object) {
                if (callbackListener != null) {
                    callbackListener.onFinish(object);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callbackListener != null) {
                    callbackListener.onError(error);
                }
            }
        });
    }

    /**
     * Safe to call from the work thread: the dialog change is always posted to the main handler,
     * so it happens on that handler's looper.
     */
    public void showOrStopProgress(final boolean bShowFlag) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (bShowFlag) {
                    MsgUtil.showProgress("加载数据...", mProgress);
                } else {
                    MsgUtil.stopProgress(mProgress);
                }

            }
        });
    }

    /**
     * Runs its setup only when something is missing: it takes the shared queue and loader from the
     * WEAVolleyHelper singleton when either is null, and builds the activity manager once.
     */
    public void initNetworkQueue() {

        // 实例化网络访问器
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");

            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }

        if (actMgr == null) {
            actMgr = new ActivityMgrImpl();
        }

    }

    // View initialization.
    public void initView() {

        // The top bar, header and footer views are wired here; header and footer views are
        // inflated separately and added to the recycler, so they scroll with the images.
        topAction = (TopActionBar) findViewById(R.id.detail_footprint_top_action);
        topAction.setParent(this);
        topAction.setText(this, R.string.footprint_title);
        topAction.getBtn_back().setVisibility(View.VISIBLE);
        topAction.getBtn_right().setVisibility(View.VISIBLE);
        // Drafts get a modify button and no extra buttons. Published acts get the to-act button,
        // plus a share button on right2 only for the creator.
        if (beDraft) {
            topAction.setBtnRightText(this, R.string.menu_act_modify);
            topAction.getBtn_right2().setVisibility(View.GONE);
            topAction.getBtn_right3().setVisibility(View.GONE);
        } else {
            if(mActivityBean != null && mActivityBean.getCreator() == gCurrUserId) {
                topAction.setBtnRight2Text(this, R.string.act_share_btn_title);
                topAction.getBtn_right2().setVisibility(View.VISIBLE);
            }
            topAction.setBtnRightText(this, R.string.menu_footprint_to_act);
        }

        // The adapter below keeps this list object, so later loads must refill it in place rather
        // than replace it.
        mDataList = new ArrayList<FootprintDetailItemDataModel>();
        // Inflated with no parent, then added as the recycler's single header; the long-click
        // handler in initListener subtracts one from the reported position to match it.
        View headerView = LayoutInflater.from(this).inflate(R.layout.detail_footprint_header_item, null);
        View footerView = LayoutInflater.from(this).inflate(R.layout.detail_footprint_footer_item, null);

        mPvImageV = (NetworkImageView) headerView.findViewById(R.id.detail_footprint_personal_portrait);
        mShownameTV = (TextView) headerView.findViewById(R.id.detail_footprint_personal_showname);
        mCreatedTimeTV = (TextView) headerView.findViewById(R.id.detail_footprint_created_time_tv);
        mToWhoBtn = (TextView) headerView.findViewById(R.id.detail_footprint_toWho_btn);
        mDescTV = (TextView) headerView.findViewById(R.id.detail_footprint_desc_tv);
        mAddressTV = (TextView) headerView.findViewById(R.id.detail_footprint_address_tv);

        mMapView = (MapView) headerView.findViewById(R.id.detail_footprint_map_view);

        mMsgRlyt = (RelativeLayout)footerView.findViewById(R.id.detail_footprint_msg_btn_rlyt);
        mMesgTitleTV = (TextView)mMsgRlyt.findViewById(R.id.detail_act_msg_tv);
        mMesgImgBtn = (ImageButton) mMsgRlyt.findViewById(R.id.detail_act_msg_btn_ibtn);
        mMesgListView = (ListView)mMsgRlyt.findViewById(R.id.detail_act_msg_lv);
        mMesgMoreBtn = (Button)mMsgRlyt.findViewById(R.id.detail_act_msg_more_btn);
        // Width is 81.6 percent of the screen, truncated: a 1080 px screen gives 881 px.
        mMesgMoreBtn.getLayoutParams().width = (int) (FrameworkUtil.getScreenWidthPx(this) * 0.816);
        // Created once; getCount reads mMsgDataList, which initData has already created.
        if (mMsgLstAdapter == null) {
            mMsgLstAdapter = new EfficientAdapter(this);
            mMesgListView.setAdapter(mMsgLstAdapter);
        }
        // The message ListView sits inside a recycler footer, so its height is set from its rows
        // to show every message; this is repeated after each change to the list.
        FrameworkUtil.setListViewHeightBasedOnChildren(mMesgListView);

        mImgsRCV = (WrapperRecyclerView) findViewById(R.id.detail_footprint_recycler_view);
        RecyclerView.LayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        mImgsRCV.setLayoutManager(layoutManager);
        mImgsRCV.addHeaderView(headerView);
        mImgsRCV.addFootView(footerView);
		
		// Guarded so a second call does not replace the adapter holding mDataList.
		if (mAdapter==null) {
            mAdapter = new WEAFootprintRecyclerAdapter(mDataList);
            mImgsRCV.setAdapter(mAdapter);
        }
		
    }

    // Map initialization.
    public void initMap() {

        // Markers are added only once per map, both blue and anchored at their centre.
        if (aMap == null) {
            aMap = mMapView.getMap();
            geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        }
        // The geocoder and progress dialog are created on every call; mProgress must exist before
        // assignData, since getAddress and syncActMessages use it.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        mProgress = new ProgressDialog(this);
    }

    /*
        * 从本地缓存数据库中读取活动信息
        */
    private void readActivityLocally(long activityId) {

        // For id 0 the bean and draft flag keep their previous values.
        if (activityId == 0) {
            return;
        }

        // When the database has no row, mActivityBean becomes null and beDraft keeps its old
        // value, so assignData then does nothing.
        mActivityBean = WEAActivityBeanDaoHelper.getInstance().getDataById(activityId);
        if (mActivityBean != null) {
            beDraft = mActivityBean.beDraft();
        }
    }

    /**
     * Renders the loaded bean into the header, image list and message footer. The first flag asks
     * published acts to sync images from the server, and the second is passed to the message sync
     * as its refresh flag. With no bean, for example a link open before the first sync ends, it
     * returns without change.
     */
    public void assignData(boolean shouldRefreshImgData, boolean shouldRefreshMessageData) {

        if (mActivityBean == null) {
            return;
        }

        String createdTime = DateUtil.outputDateStingWithRecentThreeDays(mActivityBean.getCreationDate(), true, false, false);
        String desc = mActivityBean.getDesc();
        String address = mActivityBean.getAddress();

        /** 初始化用户头像 */
        String url = WEAUserHelper.getInstance().genUserPortraitImgUrl(mActivityBean.getCreator(), true);
        mImageLoader.get(url,
                ImageLoader.getImageListener(mPvImageV, R.drawable.default_user_logo, R.drawable.de_pic_default_error));

        // Looked up with the act id; an empty result falls back to a fixed display name.
        String showName = WEAUserHelper.getInstance().findUserNameByUserIdInAct(mActivityBean.getCreator(), mActivityId, false, true, null);
        if(TextUtils.isEmpty(showName)) showName = "小动";
        mShownameTV.setText(showName);
        // A draft counts as shared when its recipient string is non-empty. TextUtils.split on a
        // non-empty string yields at least one element, so "12;34" gives two ids and enables the
        // button.
        boolean bHasOthers = false; // is forward to other users or not
        if (mActivityBean.beDraft()) { // draft
            mTempUserIdList = mActivityBean.getTempUserIdList();
            if(!TextUtils.isEmpty(mTempUserIdList)) { // parse user list
                String[] userIds = TextUtils.split(mTempUserIdList, ";");
                if(userIds != null && userIds.length > 0) {
                    bHasOthers = true;
                }
            }
        } else {
            bHasOthers = mActivityBean.hasOtherMembers();
        }

        // With no other members the button shows the to-self text and is disabled, so its invitees
        // click handler cannot fire.
        if(bHasOthers){
            mToWhoBtn.setText(getText(R.string.footprint_to_who_btn_title));
            mToWhoBtn.setEnabled(true);
        } else {
            mToWhoBtn.setText(getText(R.string.footprint_to_self_title));
            mToWhoBtn.setEnabled(false);
        }
        mCreatedTimeTV.setText("发布于" + createdTime);
        mDescTV.setText(desc);
        mAddressTV.setText(address);
        // Only a string that splits into exactly two parts is used. Double.valueOf throws
        // NumberFormatException on a non-numeric part, and nothing here catches it.
        String locationInfo = mActivityBean.getMyLocationInfo(); // log,lat
        if (locationInfo != null && locationInfo.length() > 0) {
            String[] longLat = TextUtils.split(locationInfo, ",");
            if (longLat != null && (longLat.length == 2)) {
                String longitude = longLat[0];
                String latitude = longLat[1];
                Location location = new Location("");
                location.setLongitude(MapViewUtil.toBaiduLng(Double.valueOf(longitude)));
                location.setLatitude(MapViewUtil.toBaiduLat(Double.valueOf(latitude)));
                // LatLonPoint takes latitude first, so "121.5,31.2" becomes (31.2, 121.5); the raw
                // values are passed to the geocoder.
                mLatLonPoint = new LatLonPoint(Double.valueOf(latitude), Double.valueOf(longitude));
                // The reverse-geocode runs asynchronously and its answer arrives in
                // onRegeocodeSearched.
                getAddress(mLatLonPoint);
            }
        }

        // Drafts reload images from their local file list whatever the flag says; published acts
        // contact the server only when asked.
        if (beDraft) {
            loadDataLocally();
        } else {
            if (shouldRefreshImgData) {
                syncActImgs(false);
            }
        }

        // show messages
        if (!mActivityBean.beDraft()) {
            if (mMsgRlyt == null) {
                Log.e(TAG, "assignData: message view should not be null for public act!");
            } else {
                if (mMsgRlyt.getVisibility() != View.VISIBLE) { // act is new changed from draft state
                    mMsgRlyt.setVisibility(View.VISIBLE);
                }
                // Shows the last known total; the sync below updates it when its page arrives.
                mMesgTitleTV.setText("留言(" + mTotalMsgs + ")");
                mMesgImgBtn.setBackgroundResource(R.drawable.de_btn_main_news_reminded);
                syncActMessages(shouldRefreshMessageData);
            }
        } else {
            if (mMsgRlyt != null && mMsgRlyt.getVisibility() == View.VISIBLE) {
                mMsgRlyt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run before initView. When the act is already stored locally, the first render syncs its
     * images, so the link flag is cleared to keep the post-sync render from fetching them a second
     * time.
     */
    public void initData() {

        mMsgDataList = new ArrayList<ActMessageBean>();
        readActivityLocally(mActivityId);

        if (mActivityBean != null) {
            mbFromMagicWin = false;
        }
    }

    public void initListener() {

        // Back returns the entity id and list position to the caller with RESULT_OK before
        // finishing.
        topAction.getBtn_back().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: btn_back clicked");
                Intent intent = new Intent();
                intent.putExtra("entityId", mActivityId);
                intent.putExtra("position", mPosition);
                setResult(RESULT_OK, intent);
                finish();//关闭当前的Activity
            }
        });

        // The invitees screen gets the draft flag only when the bean is loaded.
        mToWhoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("entityId", mActivityId);
                if (mActivityBean != null) {
                    intent.putExtra("beDraft", mActivityBean.beDraft());
                }
                intent.setClass(WEADetailFootprintActivity.this, WEAShowInviteesActivity.class);
                startActivity(intent);
            }
        });

        mPvImageV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserDetailInfoView();
            }
        });

        mShownameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUserDetailInfoView();
            }
        });

        // Long-pressing an image opens the pager at that image. The URL list skips rows without a
        // URL, and nothing opens when no row has one.
        mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position, long itemId) {

                List<String> imgUrlList = getImgUrlsFromDataList();
                if (imgUrlList != null && imgUrlList.size() > 0) {
                    onBrowseImages(imgUrlList, position - 1, false);
                }

                return true;
            }
        });

        // The message title, icon and "more" button all open the same message board.
        mMesgTitleTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMsgBoardView();
            }
        });

        mMesgImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMsgBoardView();
            }
        });

        mMesgMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMsgBoardView();
            }
        });

    }

    /**
     * Dispatches top-bar clicks by view id. Right2 and right3 both share; the right button opens
     * the draft editor for this entity on drafts and the to-act screen otherwise.
     */
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.top_btn_right2:
                shareButtonAction();
                break;
            case R.id.top_btn_right:
                if(beDraft) {
                    Intent intent = new Intent();
                    intent.putExtra("entityId", mActivityId);
                    intent.setClass(WEADetailFootprintActivity.this, FootprintNewActivity.class);
                    startActivity(intent);
                } else {
                    appointBtnAction();
                }
                break;
            case R.id.top_btn_right3:
                shareButtonAction();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds mDataList in place. A draft reads comma-separated file names from scheduleInfo and
     * a JSON map from tagsInfo that links each file name to its caption. For example "a.jpg,b.jpg"
     * with {"a.jpg":"sunset"} gives two rows under the image directory, captioned "sunset" and the
     * current user's id.
     */
    private void loadDataLocally() {

        if (mDataList == null) {
            mDataList = new ArrayList<FootprintDetailItemDataModel>();
        } else {
            mDataList.clear();
        }

        if (beDraft) {

            String imgFileNames = mActivityBean.getScheduleInfo(); // img file list
            if( imgFileNames!= null && (imgFileNames.length() != 0))
            {
                String[] imgList = TextUtils.split(imgFileNames, ",");
                if(imgList != null && imgList.length != 0) {

                    Map<String, String> imgNotesMap = WEAJsonHelper.getInstance().jsonStringToMap(mActivityBean.getTagsInfo()); //notes info
                    long userId = WEAContext.getInstance().getCurrentUserId();
                    String fileDir = FrameworkUtil.getAppInfoStorageImgDir();
                    for(int i = 0; i < imgList.length; i++) {
                        FootprintDetailItemDataModel dataModel = new FootprintDetailItemDataModel();

                        String fileName = imgList[i];
                        Log.d(TAG,"in draft act: "+ fileName);
                        String imgUrl = null;
                        // An empty file name, as between two adjacent commas, gives a row with a
                        // null URL.
                        if (!TextUtils.isEmpty(fileName)) {
                            imgUrl = fileDir + File.separator + fileName;
                        }
                        dataModel.setImgUrl(imgUrl);
                        String caption = null;
                        if (imgNotesMap != null) {
                            caption = imgNotesMap.get(fileName);
                        }
                        if (StringUtils.isNotNull(caption)) {
                            dataModel.setCapation(caption);
                        } else {
                            dataModel.setCapation(""+userId);
                        }
                        mDataList.add(dataModel);
                    }

                    mAdapter.setDataList(mDataList);
                    mImgsRCV.getAdapter().notifyDataSetChanged();
                }
            }
        } else {
            // Published acts read their files from local storage, using the same file-kind value
            // that syncActImgs passes to the server sync.
            List<ActFileBean> dataList = actMgr.findAllActFilesByActId(mActivityId, 1);
            if (dataList != null && (dataList.size() != 0)) {
                Log.d(TAG, "loadDataFromCache: img files size:" + dataList.size());
                fillDataList(dataList);
            }
        }

    }

    /**
     * Appends one row per file, so callers must clear mDataList first. The URL is a fixed server
     * prefix followed by filePath and fileName with no separator added, so the stored path has to
     * end with one.
     */
    private void fillDataList(List<ActFileBean> dataList) {
        Log.d(TAG, "fillDataList: size:" + dataList.size());
        for (int i = 0; i < dataList.size(); i++) {
            ActFileBean bean = dataList.get(i);
            FootprintDetailItemDataModel dataModel = new FootprintDetailItemDataModel();
            dataModel.setCapation(bean.getTags());
            String fileDir = bean.getFilePath();
            String fileName = bean.getFileName();
            Log.d(TAG,"fillDataList: "+ fileName);
            String imgUrl = null;
            if (!TextUtils.isEmpty(fileName )) {
                imgUrl = "http://img-host.example:8000/img/" + fileDir + fileName;
            }
            dataModel.setImgUrl(imgUrl);
            mDataList.add(dataModel);
        }

        mAdapter.setDataList(mDataList);
        mImgsRCV.getAdapter().notifyDataSetChanged();
    }

    /**
     * Returns null for an empty list; otherwise it gives trimmed URLs in row order, skipping rows
     * whose URL is null or empty.
     */
    private List<String> getImgUrlsFromDataList() {
        if(mDataList == null || mDataList.isEmpty()) return null;

        int totalImgs = mDataList.size();
        List<String> imgUrlList = new ArrayList<>(totalImgs);
        for(int i = 0; i < totalImgs; i++ ) {
            FootprintDetailItemDataModel item = mDataList.get(i);
            if(item != null && !StringUtils.isNull(item.getImgUrl())) {
                imgUrlList.add(item.getImgUrl().trim());
            }

        }

        return imgUrlList;
    }

    /**
     * Replaces the shown messages with the newest maxNum from local storage. With maxNum 3, a
     * total of 5 shows the "more" button and a total of 3 hides it. When nothing is found the list
     * is only redrawn empty, and the title and button keep their old state.
     */
    private void loadMsgDataLocally(int maxNum) {
        Log.d(TAG, "loadMsgDataLocally: ");
        if (mMsgDataList == null) {
            mMsgDataList = new ArrayList<ActMessageBean>();
        } else {
            mMsgDataList.clear();
        }
        List<ActMessageBean> dataList = actMgr.findTopNMessagesByActId(mActivityId, true, maxNum);
        if (dataList != null && (dataList.size() != 0)) {
            Log.d(TAG, "loadDataFromCache: msg size:" + dataList.size());
            mMesgTitleTV.setText("留言(" + mTotalMsgs + ")");
            if (mTotalMsgs > maxNum) {
                mMesgMoreBtn.setVisibility(View.VISIBLE);
            } else {
                mMesgMoreBtn.setVisibility(View.GONE);
            }
            fillMsgDataList(dataList);
        } else {
            mMsgLstAdapter.notifyDataSetChanged();
            FrameworkUtil.setListViewHeightBasedOnChildren(mMesgListView);
        }

    }

    /**
     * Appends to the cleared list, then redraws and re-measures the ListView, since its height is
     * fixed from its rows.
     */
    private void fillMsgDataList(List<ActMessageBean> dataList) {
        Log.d(TAG, "fillDataList: size:" + dataList.size());


        mMsgDataList.addAll(dataList);
        mMsgLstAdapter.notifyDataSetChanged();
        FrameworkUtil.setListViewHeightBasedOnChildren(mMesgListView);
    }

    /*
           Sync all the images of the act from the server
         */
    private void syncActImgs(boolean shouldRefreshMessageData) {

        // Requests the first page of up to 100 image files. Only a WEAPageInfo result reloads rows
        // from local storage, and an "ok" string changes nothing. The progress dialog is closed on
        // success and on error, and errors are shown as a toast.
        Log.d(TAG, "syncActMessages: refresh:" + shouldRefreshMessageData);

        // 显示进度条
        MsgUtil.showProgress(" 努力加载数据...", mProgress);

        HashMap<String, Integer> map = new HashMap<>();
        map.put("nowPage", 1);
        map.put("pageSize", 100); // read till 100 imgs

        actMgr.syncActFilesOfAct(mActivityId, (byte) 1, shouldRefreshMessageData,
                map, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object object) {
                        MsgUtil.stopProgress(mProgress);
                        if (object instanceof String) {
                            if (object.equals("ok")) {

                            }
                        } else if (object instanceof WEAPageInfo) {
                            WEAPageInfo info = (WEAPageInfo) object;
                            if (info != null) {
                                loadDataLocally();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        MsgUtil.stopProgress(mProgress);
                        MsgUtil.showToast(WEADetailFootprintActivity.this, "获取文件列表失败: " + error.getMessage());
                    }
                }
        );
    }

    /**
     * The map view keeps its own state and needs the bundle forwarded.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * The work thread is stopped first and its handler set to null, so later posts are skipped.
     * Unregistering pairs with the register call at the end of onCreate. aMap is set by initMap
     * during onCreate, so it is non-null here.
     */
    @Override
    protected void onDestroy() {
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        aMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Releases the images cached by the adapter's loader.
        if(mAdapter != null && mAdapter.getSimpleImgLoader() != null) {
            mAdapter.getSimpleImgLoader().flushCache();
        }
        if (mProgress != null) {
            mProgress.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
        mMapView.onResume();
    }

    /**
     * The first start only shows a hint toast, one text for the creator and another for other
     * users. Later starts post a full re-render with image and message refresh, which picks up
     * edits made on screens opened from here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        if(!mbFirstLoad) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    assignData(true, true);
                }
            });
        } else {
            mbFirstLoad = false;
            if(mActivityBean != null && mActivityBean.getCreator() == gCurrUserId) {
                MsgUtil.showToast(this, getString(R.string.footprint_img_caption_hint));
            } else {
                //For other user/accompany/front users
                MsgUtil.showToast(this, getString(R.string.footprint_img_caption_hint2));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "onLowMemory: ");
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Log.d(TAG, "onAttachFragment: ");
    }

    /**
     * Opens the creator's profile, passing a friend-status value computed between the current user
     * and the creator; the progress dialog is created if missing.
     */
    public void openUserDetailInfoView() {
        if(mActivityBean != null) {
            if (mProgress == null) {
                mProgress = new ProgressDialog(this);
            }

            long userId = mActivityBean.getCreator();
            byte isFriend = WEAUserHelper.getInstance().isUserFriendByUserId(gCurrUserId, userId);
            WEAUserHelper.getInstance().showUserInfoDetail(this, "" + userId, isFriend, mProgress);
        }
    }

    /**
     * Shows progress that the geocode callbacks close.
     */
    public void getAddress(LatLonPoint latLonPoint) {
        // 显示进度条
        MsgUtil.showProgress("正在获取地址", mProgress);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * On success the camera zooms to level 15 on mLatLonPoint, the point that was queried, and
     * regeoMarker moves there. A missing address or a failure code only shows a toast.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        MsgUtil.stopProgress(mProgress);
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // 显示解析后的地址
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress()
                        + "附近";
                aMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(AMapUtil.convertToLatLng(mLatLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(mLatLonPoint));
            } else {
                MsgUtil.showToast(this, "no result");
            }
        } else {
            MsgUtil.showToast(this, "error code:" + rCode);
        }
    }

    /**
     * Uses the first of the returned addresses to move the camera and geoMarker, then records its
     * coordinates and text.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        MsgUtil.stopProgress(mProgress);
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
                geoMarker.setPosition(AMapUtil.convertToLatLng(address
                        .getLatLonPoint()));
                addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                        + address.getFormatAddress();
            } else {
                MsgUtil.showToast(this, "no result");
            }
        } else {
            MsgUtil.showToast(this, "error code:" + rCode);
        }
    }

    /**
     * 清空通知中的人脉圈通讯数
     */
    private void clearActBadgeOfMember() {

        // Runs after the first render and passes the act id and current user id to the
        // badge-clearing service.
        Intent intentSvc = new Intent(WEADetailFootprintActivity.this, ClearActMemberBadgeService.class);
        intentSvc.putExtra("entityId", mActivityId);
        intentSvc.putExtra("UserId", gCurrUserId);
        startService(intentSvc);

    }

    /**
     * Needs mActivityBean to be non-null, since it reads the creator at once. The name lookup uses
     * a different flag than the header's lookup, and an empty name means nothing opens.
     */
    public void appointBtnAction() {
        String NickName = WEAUserHelper.getInstance().findUserNameByUserIdInAct(mActivityBean.getCreator(), mActivityId, true, true, null);
        if (!TextUtils.isEmpty(NickName)) {
            Intent intent = new Intent();
            intent.putExtra("CalleeType", "Footprint");
            Bundle bundle = new Bundle();
            bundle.putString("NickNameId", NickName);
            bundle.putString("entityId", "" + mActivityId);
            intent.putExtra("CalleeValue", bundle);
            intent.setClass(WEADetailFootprintActivity.this, ActNewActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 打开留言界面
     */
    private void openMsgBoardView() {

        // Opens the full message board for this act; all three footer controls use it.
        Intent intent = new Intent();
        intent.putExtra("entityId", mActivityId);
        intent.setClass(this, PubActMsgBoardActivity.class);
        startActivity(intent);
    }

    /*
     *  start synchronizing the messages from the server side
     */
    private void syncActMessages(boolean isRefresh) {

        // Opens the dialog only if it is not already showing, for example from syncActImgs. It
        // requests the first page of 15 messages; a WEAPageInfo result stores the total count and
        // then shows the newest 3 from local storage.
        Log.d(TAG, "syncActMessages: refresh:" + isRefresh);
        // 显示进度条
        if (!mProgress.isShowing()) {
            MsgUtil.showProgress(" 努力加载数据msg...", mProgress);
        }

        HashMap<String,Integer> map = new HashMap<>();
        map.put("nowPage", 1);
        map.put("pageSize", 15);

        actMgr.syncActMessagesOfAct(mActivityId, isRefresh, map, new WEACallbackListener() {
            @Override
            public void onFinish(Object object) {
                MsgUtil.stopProgress(mProgress);
                if (object instanceof String) {
                    if (object.equals("ok")) {

                    }
                } else if (object instanceof WEAPageInfo) {
                    WEAPageInfo info = (WEAPageInfo) object;
                    if (info != null) {
                        mTotalMsgs = info.gettotalCount();
                        loadMsgDataLocally(3); // max top 3 messages
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {
                MsgUtil.stopProgress(mProgress);
                MsgUtil.showToast(WEADetailFootprintActivity.this, "获取留言列表失败: " + error.getMessage());
            }
        });

    }

    /**
     * 更新本地数据库中活动的统计信息
     *
     * @param flag 统计项状态位, 仅处理 0x01 和 0x02
     * @param isSingleThread true 时在工作线程中执行
     */
    private void refreshActStats(final byte flag, boolean isSingleThread) {

        // Flags other than 1 and 2 do nothing. The two addActStats calls differ only in their
        // fifth argument. With isSingleThread false they run on the calling thread, which in
        // onCreate is already the work thread.
        if ((flag == 1) ||
                (flag == 2)){

            if (!isSingleThread) {
                if (actMgr != null) {
                    actMgr.addActStats(mActivityId, gCurrUserId, true, flag, true, null);
                    actMgr.addActStats(mActivityId, gCurrUserId, true, flag, false, null);
                }
            } else {
                if (mWorkHandler != null) {
                    mWorkHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (actMgr != null) {
                                actMgr.addActStats(mActivityId, gCurrUserId, true, flag, true, null);
                                actMgr.addActStats(mActivityId, gCurrUserId, true, flag, false, null);
                            }

                        }
                    });
                }
            }

        }
    }

    /**
     * Opens the recommend screen for this act, limited to the WeChat share path by the extra.
     */
    public void shareButtonAction() {
        Intent intent= new Intent();
        intent.putExtra("onlyWeixinShare", true); // untracked wx share only
        intent.putExtra("entityId", mActivityId);
        intent.setClass(this, RecommendAppActivity.class);
        startActivity(intent);
    }

    /**
     * Subscribed without a thread mode, so EventBus runs it on the posting thread. Only the
     * PUBLISHED method in category 2 closes this screen.
     */
    @Subscribe
    public void handleActivityEvent(WEAActivityBusEvent event) {

        if(event != null) {
            int method = event.getMethod();
            if (event.getCategory() == 2) {

                switch (method) {
                    case WEAActivityBusEvent.Method.PUBLISHED:{
                        finish();
                        break;
                    }
                    default:
                        break;

                }
            }

        }

    }

    /**
     * 打开多图图片浏览窗口
     *
     * @param position
     */
    public void onBrowseImages(List<String> imgUrls, int position, boolean shouldUpdateImgPath) {

        // The list is copied into an ArrayList because the intent extra needs that type; the index
        // is relative to the URL list, not to the recycler.
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putStringArrayListExtra("image_urls", new ArrayList<String>(imgUrls));
        intent.putExtra("image_index", position);
        intent.putExtra("actId", mActivityId);

        startActivity(intent);
    }

    /**
     * Shows the rows of mMsgDataList, which it shares with loadMsgDataLocally and fillMsgDataList;
     * they call notifyDataSetChanged after each change.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            Log.d(TAG, "EfficientAdapter: ");
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The number of items in the list is the number of messages.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return mMsgDataList.size();
        }

        /**
         * Returns the index as the item.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            // Returns the position, not the message bean.
            return position;
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.detail_act_msg_list_item, null);

                // Creates a ViewHolder and store references to the children views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.senderTV = (TextView) convertView.findViewById(R.id.detail_act_msg_item_sender_tv);
                holder.sentTimeTV = (TextView) convertView.findViewById(R.id.detail_act_msg_item_sent_time_tv);
                holder.descTV = (TextView) convertView.findViewById(R.id.detail_act_msg_item_desc_tv);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            ActMessageBean bean = mMsgDataList.get(position);
            // Uses different formatting flags than the header's creation time, so each message
            // shows its own time style.
            String sentTimeShow = DateUtil.outputDateStingWithRecentThreeDays(bean.getSendTime(), true, true, false);
            // The sender cell combines sender and receiver names into one attributed text.
            holder.senderTV.setText(WEAActivityHelper.getInstance().genAttributedSenderWithReceiver(bean.getSenderName(), bean.getReceiverName()));
            holder.sentTimeTV.setText(sentTimeShow);
            holder.descTV.setText(bean.getMessage());

            return convertView;
        }

        class ViewHolder {
            TextView senderTV;
            TextView sentTimeTV;
            TextView descTV;
        }
    }

}
