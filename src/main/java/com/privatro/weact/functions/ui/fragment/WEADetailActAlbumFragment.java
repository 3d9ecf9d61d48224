/*
 * Shows the pictures of one activity as a grid, lets permitted users add pictures through a picker
 * and delete them, and keeps a title count and an add tile in step with a local file store. On the
 * first start the local album files of the activity are cleared and fetched again through
 * ActivityMgrIntf, and the sync callback rebuilds the grid list from the store with thumbnail and
 * full image URLs. Adding a picture passes camera and storage permission checks and the picker,
 * then handlePics saves an original and a 180 by 180 thumbnail. Each save is passed mAlbumHandler,
 * whose upload of the thumbnail inserts the grid item and starts the next queued picture.
 * mDataList, the URL map and the two image counts are shared by these paths, and an event about
 * new pictures from another user triggers a smaller refresh.
 */
package com.privatro.weact.functions.ui.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActFileBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.common.base.WEAMultiplePermissionListener;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.base.WEAPermissionListenerIntf;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.utils.GlideLoader;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.DetailAlbumGridRecyclerAdapter;
import com.privatro.weact.functions.bo.ActAlbumDataItem;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import com.privatro.weact.functions.ui.widget.ActionSheet;
import com.privatro.weact.othershelper.ImagePagerActivity;
import com.privatro.weact.utils.AsyncImageSave;
import com.privatro.weact.utils.AsyncOriginalImageLoaderByPath;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the listener for grid item taps, action sheet buttons and permission results, so the
 * adapter, the action sheet and the permission listener call back into the methods below.
 */
public class WEADetailActAlbumFragment extends WEADetailActBaseFragment
        implements WEAPermissionListenerIntf, DetailAlbumGridRecyclerAdapter.OnRecyclerAdapterClickListener, ActionSheet.OnActionSheetSelected
{
    private static final String TAG = WEADetailActAlbumFragment.class.getSimpleName();

    /**
     * Gives access to the local file records of the activity and starts their sync; onAttach
     * creates it only when it is still null, so an instance set earlier is kept.
     */
    protected ActivityMgrIntf mActMgr;

    private String mNickName;

    /**
     * Grid items in display order. When adding is allowed, the last item is the add tile, whose
     * image URL is the marker "addIcon", and appendAddIconItem and removeAddIconItem only look at
     * that last position. The copy-on-write list lets the adapter iterate while items are added or
     * removed.
     */
    private CopyOnWriteArrayList<ActAlbumDataItem> mDataList;
    private DetailAlbumGridRecyclerAdapter mAdapter;
    private WrapperRecyclerView mListRCV;

    /**
     * True until refreshFragment has run the full reload once; initData sets it again when it
     * clears an existing list, so the next start reloads.
     */
    private boolean mbFirstLoad;
    ViewGroup rootView;
    /**
     * Reason text shown when adding is refused. bAllowToAddImg overwrites it as it checks each
     * rule, so it only holds a meaningful reason right after a false result.
     */
    private String mAddImgHintInfo;

    //permission
    private MultiplePermissionsListener allPermissionsListener;
    /**
     * Bit mask of granted permissions: bit 0 for CAMERA and bit 1 for WRITE_EXTERNAL_STORAGE. It
     * is reset to 0 before each request.
     */
    private byte mPermissionsGranted;

    AsyncOriginalImageLoaderByPath mLocalImgLoader = null;
    /**
     * Picked paths still waiting to be processed, in picker order; the first picked path is
     * processed at once and is not stored here.
     */
    private List<String> mImgPathList = null;
    /**
     * Passed to the picker as the already selected paths; bitmapFactory clears it, so the picker
     * opens with nothing preselected.
     */
    private ArrayList<String> imgsPath = new ArrayList<>();

    /**
     * Built with no looper argument, so it runs on the looper of the thread that constructs the
     * fragment, normally the main thread. It is passed to each AsyncImageSave, and other methods
     * post grid and title updates to it.
     */
    private Handler mAlbumHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Object resObj = msg.obj;

            switch (msg.what)
            {
                // The object is taken as a saved file name and uploaded as source type 2, the same
                // type the album sync uses.
                case 256:
                    if (resObj != null) {
                        String fileName = resObj.toString();
                        Log.d(TAG, "detail content handleMessage: 图片添加成功,fileName:" + fileName);
                        boolean bThumbnail = false;
                        // Only a name containing "thumbnail" shows progress; its upload later
                        // stops the progress and adds the grid item, while the other upload only
                        // records the full URL.
                        if (fileName.contains("thumbnail")) {
                            bThumbnail = true;
                            MsgUtil.showProgress("奋力处理...", mProgress);
                        }
                        uploadImageRemotely(mActivityId, fileName, (byte) 2, bThumbnail);
                    }
                    break;

                // The object, if present, is shown as the error text; a null object shows a
                // generic message.
                case 512:
                    MsgUtil.showToast(thisActivity, (null==resObj)?"未知错误":resObj.toString());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Full image URLs handed to the image pager; genImgUrlsFromMap rebuilds it before each view.
     */
    private CopyOnWriteArrayList<String> mImgUrls;
    /**
     * Maps the value StringUtils.stringByDeletingPathExtension gives for a file name to the full
     * image URL. fillDataList and finished original uploads fill it; viewing and deleting read it.
     */
    private Map<String, String> mImgUrlsMap;

    /**
     * The current user's pictures and all pictures of the activity. bAllowToAddImg allows adding
     * only while both are under 100. loadDataLocally sets them from the store, and each upload or
     * delete changes them by one.
     */
    private int mCountMineImgs;
    private int mCountTotalImgs;

    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    private TextView tvEmptyView;

    private GridLayoutManager mLayoutManager;

    private byte operType;

    private long mCreator;


    /**
     * Sets the content string directly on the new instance; onSaveInstanceState and onCreate carry
     * it across recreation under the key "WEADetailActFragment:Content".
     */
    public static WEADetailActAlbumFragment newInstance(String content) {
        Log.i(TAG, "newInstance: ");
        WEADetailActAlbumFragment fragment = new WEADetailActAlbumFragment();
        fragment.mContent = content;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The id stays 0 until initData reads it from the activity bean, and uploadImageRemotely
        // skips any upload while it is 0.
        mActivityId = 0l;
        if (null == mActMgr) {
            mActMgr = new ActivityMgrImpl();
        }
        // The host must be a WEADetailActActivity or the cast throws ClassCastException; title,
        // bean, member and user lookups all go through it.
        thisActivity = (WEADetailActActivity)getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");

        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey("WEADetailActFragment:Content")) {
                mContent = savedInstanceState.getString("WEADetailActFragment:Content");
            }
        }

        mPermissionsGranted = 0;
        mbFirstLoad = true;

        // A background looper started here and quit in onDestroyView.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
        outState.putString("WEADetailActFragment:Content", mContent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated: ");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");

        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);

        if (mProgress == null) {
            mProgress = new ProgressDialog(thisActivity);
        }

        initNetworkQueue();

        if (mLocalImgLoader == null) {
            mLocalImgLoader = new AsyncOriginalImageLoaderByPath(thisActivity);
        }

        // initData must run before initView: it fills mDataList, which the adapter created in
        // initView is bound to, and reads the activity id used by later syncs.
        initData();

        initView(inflater, container);

        // Runs after initView because the snackbar listener is built on rootView, which initView
        // sets.
        createPermissionListeners();

        return mFrgmtView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        refreshFragment();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    public void onDestroyView() {
        // Quitting the looper drops any messages still queued for it.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }

        super.onDestroyView();

        // Balances the register call in onCreateView.
        EventBus.getDefault().unregister(this);
        if (mProgress != null) {
            MsgUtil.stopProgress(mProgress);
            mProgress = null;
        }
    }

    /**
     * Called from every onStart. The first call clears the activity's local files of source type 2
     * and resyncs them, so records left from earlier runs are not shown. Every call then posts a
     * title refresh and restores the add tile when the rules allow it.
     */
    public void refreshFragment() {
        if (mbFirstLoad) {
            int srcType = 2; //相册图片
            mActMgr.clearAllActFilesByActId(mActivityId, srcType);
            assignData();
            mbFirstLoad = false;
        }

        // Posted to the main looper, so it runs after the current lifecycle step has returned.
        mAlbumHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshTitle();
                if (bAllowToAddImg()) {
                    appendAddIconItem(true);
                }
            }
        });
    }

    /**
     * Inflates the layout and sets up the grid only the first time; later calls reuse mFrgmtView
     * with its adapter, so the list state survives view recreation.
     */
    public void initView(LayoutInflater inflater, ViewGroup container)
    {
            if (mFrgmtView == null) {
                Log.d(TAG, "initContentView: mFrgmtView is null");
                mFrgmtView = inflater.inflate(R.layout.detail_act_img_album, container, false);

                mListRCV = (WrapperRecyclerView) mFrgmtView.findViewById(R.id.detail_act_album_rclv);

                tvEmptyView = (TextView)mFrgmtView.findViewById(R.id.emptyText);
                tvEmptyView.setText("目前影集中还没有图片哦");
                rootView = (ViewGroup)mFrgmtView;

                // The column count is the screen width in pixels divided, with integer division,
                // by FrameworkUtil.dip2px of 100. For example, a width of 1080 and a result of 300
                // give 3 columns, and the remainder is dropped.
                int screenWidth = FrameworkUtil.getScreenWidthPx(thisActivity);
                int cols = screenWidth / (FrameworkUtil.dip2px(thisActivity, 100));
                mLayoutManager = new GridLayoutManager(thisActivity, cols);

                ItemOffsetDecoration  itemDecoration  = new ItemOffsetDecoration(thisActivity, R.dimen.margin_grid_item_offset);
                mListRCV.addItemDecoration(itemDecoration);
                mListRCV.setHasFixedSize(true);


                mListRCV.setLayoutManager(mLayoutManager);

                if (mAdapter == null) {
                    mAdapter = new DetailAlbumGridRecyclerAdapter(thisActivity, mDataList, this);
                }
                mListRCV.setAdapter(mAdapter);

                initListener();
            }

        Log.d(TAG, "initContentView: FrgmtView: " + mFrgmtView.toString());
        // A reused view may still be attached to the container of the previous view. It is
        // detached here because onCreateView returns it, and a view that already has a parent
        // cannot be added again.
        ViewGroup parent = (ViewGroup)mFrgmtView.getParent();
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }

    @Override
    public void assignData()
    {
        // Both counts are zeroed before the full sync, so bAllowToAddImg sees no pictures until
        // loadDataLocally reads the stored counts.
        mCountTotalImgs = 0;
        mCountMineImgs = 0;

        syncActImgs(false);
    }

    public void refreshTitle()
    {
        String newTitle;
        // With pictures, the title is getShowTitleOfAct(20) followed by the count, for example
        // "(12)"; with none, getShowTitleOfAct(30) is used alone.
        if (mCountTotalImgs > 0) {
            newTitle = thisActivity.getShowTitleOfAct(20) + "("+mCountTotalImgs+")";
        }
        else {
            newTitle = thisActivity.getShowTitleOfAct(30);
        }

        thisActivity.getTopAction().getTitleTv().setText(newTitle);
    }

    @Override
    public void initData()
    {
        super.initData();

        // The bean may be null; then the id keeps its earlier value and the creator stays unset.
        mActivityBean = thisActivity.getActivityBean();
        if (null != mActivityBean) {
            mActivityId = mActivityBean.getEntityId();
            mCreator = mActivityBean.getCreator();
        }

        mNickName = WEAContext.getInstance().getCurrNickName();
        if (mDataList == null) {
            mDataList = new CopyOnWriteArrayList<ActAlbumDataItem>();
        }
        else {
            // A list left from an earlier view is emptied and mbFirstLoad is set again, so the
            // next refreshFragment reloads from scratch.
            mDataList.clear();
            mbFirstLoad = true;
        }

        initImgUrls();
        initImgUrlsMap();

        //首先添加一个加添图标
        appendAddIconItem(false);
    }

    private void initImgUrls() {
        if (mImgUrls == null) {
            mImgUrls = new CopyOnWriteArrayList<String>();
        }
        else {
            mImgUrls.clear();
        }
    }
    private void initImgUrlsMap() {
        if (mImgUrlsMap == null) {
            mImgUrlsMap = new HashMap<String, String>();
        }
        else {
            mImgUrlsMap.clear();
        }
    }

    @Override
    public void initListener()
    {
        super.initListener();
    }

    /**
     * Requests page 1 of the activity's album files, source type 2, through mActMgr and reacts in
     * the callback. bRefresh is false for the full load from assignData and true for refreshes
     * from handleActivityEvent.
     */
    private void syncActImgs(boolean bRefresh) {
        Log.d(TAG, "syncActImgs: refresh:"+bRefresh);

        MsgUtil.showProgress(" 奋力加载数据...album", mProgress);
        int currentPage = 1;
        int pageSize = 100;
        // A full load asks for up to 1000 files and a refresh asks for up to 100.
        if (false == bRefresh) {
            pageSize = 1000;
        }
        HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();
        pageInfo.put("nowPage", currentPage);
        pageInfo.put("pageSize", pageSize);

        mActMgr.syncActFilesOfAct(mActivityId, (byte) 2, bRefresh, pageInfo, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                MsgUtil.stopProgress(mProgress);
                boolean bRemoveEmptyFlag = false;
                // A String answer adds the add tile only when it equals "ok"; the list itself is
                // not reloaded for it.
                if (response instanceof String) {
                    String result = (String) response;
                    if (result.equals("ok")) {
                        bRemoveEmptyFlag = true;
                    }
                    //append the "add image" icon to the display list
                    if (true == bRemoveEmptyFlag) {
                        if (bAllowToAddImg()) {
                            appendAddIconItem(true);
                        }
                    }
                }
                else if (response instanceof WEAPageInfo) {

                    WEAPageInfo pageInfo = (WEAPageInfo) response;
                    if (pageInfo != null) {
                        loadDataLocally();
                    }
                }

                //show the empty view according to the datalist
                if (mDataList != null) {
                    // The add tile counts as an item here, so the empty view appears only when the
                    // list holds nothing at all. loadDataLocally runs later from the queue, and
                    // fillDataList repeats this check after the refill.
                    showHideEmptyView(!(mDataList.size() != 0));
                }
            }

            // Only stops the progress and shows the error; the list keeps its current items.
            @Override
            public void onError(VolleyError volleyError) {
                MsgUtil.stopProgress(mProgress);
                MsgUtil.showToast(getActivity(), "获取文件列表失败: "+volleyError.getMessage());
            }

        });
    }

    /**
     * Rebuilds mDataList, the URL map and both counts from the local store, then refreshes the
     * title and the grid.
     */
    private void loadDataLocally()
    {
        // Runs on the main thread, where the adapter reads mDataList, so the list is not refilled
        // while the adapter reads it.
        mAlbumHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mDataList == null) {
                    mDataList = new CopyOnWriteArrayList<ActAlbumDataItem>();
                }
                else {
                    mDataList.clear();
                }

                initImgUrls();
                initImgUrlsMap();

                // Both counts come from the store: the current user's files and all files of
                // source type 2 for this activity. If the store returns null, the total keeps its
                // previous value.
                mCountMineImgs = (int)mActMgr.countAllMineFilesWithSrcType(mActivityId, 2, thisActivity.getCurrUserId());
                List<ActFileBean> beans = mActMgr.findAllActFilesByActId(mActivityId, 2);
                if (null != beans) {
                    mCountTotalImgs = beans.size();
                }

                if (beans != null && beans.size() != 0) {

                    mAlbumHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshTitle();
                        }
                    });

                    Log.d(TAG, "loadDataFromCache: img files size:"+beans.size());
                    fillDataList(beans);
                }
                else {
                    // With no stored files, the list holds only the add tile and the grid is
                    // redrawn.
                    appendAddIconItem(true);
                }
            }
        });
    }

    /**
     * Turns each stored file record into a grid item showing its thumbnail URL, records the full
     * URL in the map, and ends the list with the add tile when allowed. It runs inside the
     * main-looper runnable of loadDataLocally, after the list was cleared.
     */
    private void fillDataList(List<ActFileBean> beans)
    {
        Log.d(TAG, "fillDataList: size:"+beans.size());
        for (int index = 0; index < beans.size(); index++)
        {
            ActFileBean bean = beans.get(index);
            long creatorId = bean.getUserId();
            String filePath = bean.getFilePath();
            String fileName = bean.getFileName();
            String nickName = bean.getNickName();
            // An empty nickname is replaced by the user id as text, for example "1001".
            if (TextUtils.isEmpty(nickName)) {
                nickName = ""+creatorId;
            }

            String remoteUrl;
            String thumbnail = StringUtils.genThumbnailFileName(fileName, true);;
            // Both URLs are the fixed image host path, then the record's file path, then the file
            // name, or the thumbnail name for the thumbnail URL. An empty file name yields null
            // URLs, and the item is still added.
            if (TextUtils.isEmpty(fileName)) {
                remoteUrl = null;
            }
            else {
                remoteUrl = "http://files.sample-host.example:8000/img/" + filePath + fileName;
            }

            String remoteThumbUrl;
            if (TextUtils.isEmpty(fileName)) {
                remoteThumbUrl = null;
            }
            else {
                remoteThumbUrl = "http://files.sample-host.example:8000/img/" + filePath + thumbnail;
            }

            ActAlbumDataItem item = new ActAlbumDataItem(remoteThumbUrl, creatorId, nickName);
            mDataList.add(item);

            // The key is the file name without extension, the same key genImgUrlsFromMap and the
            // delete dialog derive back from the thumbnail URL.
            String pureName = StringUtils.stringByDeletingPathExtension(fileName);
            if (null != pureName) {
                mImgUrlsMap.put(pureName, remoteUrl);
            }
        }

        // The tile is appended after all pictures, so it stays the last item.
        if (bAllowToAddImg()) {
            appendAddIconItem(false);
        }

        // The empty view check and redraw are posted, so they run after the current runnable has
        // finished.
        mAlbumHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDataList != null) {
                    showHideEmptyView(!(mDataList.size() != 0));
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Decides whether the current user may add pictures now and leaves the reason for a refusal in
     * mAddImgHintInfo. The rules are checked in order: the user must still be a member and the
     * bean must be known; drafts are refused; both counts must be under 100; a published activity
     * needs an end time and a DateUtil.getQuot result in days of at most 30; a public activity
     * also needs the user to be the creator, the organizer or a member of type 1. For example, 99
     * total and 5 mine pass the count rule, while 100 total fails it.
     */
    public boolean bAllowToAddImg()
    {
        boolean bAllowed = false;

        //当前用户已经不是报名用户时，不能添加
        mAddImgHintInfo = "无此权限，不能添加图片";
        // When this check fails, the result stays false with the generic no-permission reason set
        // above.
        if (thisActivity.mbRemoveFromMembers == false && null != mActivityBean)
        {
            //草稿不允许添加图片
            if (null != mActivityBean && mActivityBean.beDraft()) {
                mAddImgHintInfo = "不能为草稿添加图片";
            }
            else {
                //超过100张照片，则不能重复添加
                if (mCountTotalImgs < 100 && mCountMineImgs < 100) {
                    bAllowed = true;
                }
                else {
                    bAllowed = false;
                }

                //活动结束超过30天不允许添加
                if (bAllowed) {
                    // The end date rule applies only to published activities; other activities go
                    // straight to the public-activity rule.
                    if (mActivityBean.beenPublished()) {
                        Date endTime = mActivityBean.getEndTime();
                        if (endTime == null) {
                            bAllowed = false;
                        } else {
                            try {
                                mAddImgHintInfo = "请在活动结束30天内添加";
                                // The reason is set before the check so it is in place if the date
                                // rule refuses. Any exception from the date math refuses with its
                                // own reason.
                                if (DateUtil.getQuot(new Date(), endTime, "dd") <= 30) {
                                    bAllowed = true;
                                } else {
                                    bAllowed = false;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "bAllowToAddImg: invalid date format");
                                mAddImgHintInfo = "系统异常，无法添加";
                                bAllowed = false;
                            }
                        }
                    }

                    if (bAllowed && mActivityBean.isPublicAct()) {
                        //只有报名参加者才能添加图片
                        mAddImgHintInfo = "只有报名参加者，才能添加图片";
                        // The creator and the organizer pass without any member record.
                        if (mActivityBean.getCreator() == thisActivity.getCurrUserId() || mActivityBean.getOrganizer().longValue() == thisActivity.getCurrUserId()) {
                            bAllowed = true;
                        }
                        else {
                            ActMemberBean bean = thisActivity.getMeInMemberList();
                            if (null == bean) {
                                bAllowed = false;
                            } else {
                                // Other users need their own member record with type 1; a missing
                                // record or any other type refuses.
                                if (bean.getType().byteValue() == 1) {
                                    bAllowed = true;
                                } else {
                                    bAllowed = false;
                                }
                            }
                        }
                    }
                }
            }
        }

        return bAllowed;
    }

    /**
     * Makes sure the list ends with one add tile. It appends one only when the list is empty or
     * its last item is not the tile, so repeated calls add no duplicates. With bUpdateUI the grid
     * redraw is posted to the main looper; without it the caller redraws.
     */
    private void appendAddIconItem(boolean bUpdateUI)
    {
        if (null == mDataList) {
            mDataList = new CopyOnWriteArrayList<ActAlbumDataItem>();
        }

        if (!mDataList.isEmpty()) {
            int size = mDataList.size();
            if (!mDataList.get(size - 1).getImgUrl().equals("addIcon")) {
                ActAlbumDataItem item = new ActAlbumDataItem("addIcon", thisActivity.getCurrUserId(), "");
                mDataList.add(item);
            }
        }
        else {
            ActAlbumDataItem item = new ActAlbumDataItem("addIcon", thisActivity.getCurrUserId(), "");
            mDataList.add(item);
        }

        Log.d(TAG, "appendAddIconItem: hashcode:"+mDataList.hashCode());

        if (bUpdateUI) {
            mAlbumHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run: hashcode:"+mDataList.hashCode());
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Removes the add tile only when it is the last item; a null or empty list, or a picture in
     * the last position, leaves the list unchanged.
     */
    private void removeAddIconItem(boolean bUpdateUI)
    {
        if (mDataList == null || mDataList.isEmpty()) {
            return;
        }
        else {
            int size = mDataList.size();
            if (mDataList.get(size - 1).getImgUrl().equals("addIcon")) {
                mDataList.remove(size-1);

                if (bUpdateUI) {
                    mAlbumHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Opens the full-screen pager at the given index, with the URL list and the activity id as
     * extras.
     */
    private void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putStringArrayListExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        intent.putExtra("actId", mActivityId);
        getActivity().startActivity(intent);
    }

    /**
     * Handles the three kinds of grid taps. The add tile starts the permission and picker flow or
     * shows why adding is refused, the close button asks before deleting, and a picture opens the
     * pager.
     */
    @Override
    public void onRecyclerItemClick(final int position, boolean bAddIcon, boolean bCloseBtn)
    {
        Log.d(TAG, "onItemClick: pos:"+position);
        if (bAddIcon)
        {
            //无添加资格
            if (!bAllowToAddImg()) {
                // Falls back to a default reason when none was set.
                if (StringUtils.isNull(mAddImgHintInfo)) {
                    mAddImgHintInfo = "你还不能添加图片哦，报名参加者才可以";
                }
                MsgUtil.showToast(thisActivity, "温馨提示："+mAddImgHintInfo);
            }
            else {
                //添加图片
                takePhoto();
            }
        }
        else {
            if (bCloseBtn) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(thisActivity);
                dialogBuilder.setTitle("提示信息");
                dialogBuilder.setIcon(R.drawable.hint);
                dialogBuilder.setMessage("确定要删除此图片吗?");
                dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The position is checked again when the user confirms, because the list
                        // may have changed while the dialog was open.
                        if (position >= 0 && position < mDataList.size())
                        {
                            //移除该文件
                            ActAlbumDataItem item = mDataList.get(position);
                            // The map key is derived from the thumbnail URL in steps: its file
                            // name, then the original file name StringUtils.getOriginalFileName
                            // gives for it, then that name without extension. The key finds the
                            // full URL, and its file name is the second file to remove.
                            String nailImgUrl = item.getImgUrl();
                            String nailName = StringUtils.getFileName(nailImgUrl);
                            String imgName = StringUtils.getOriginalFileName(nailName, null);
                            Log.d(TAG, "onClick: remove file:"+nailImgUrl);
                            final String pureName = StringUtils.stringByDeletingPathExtension(imgName);
                            String imgUrl = mImgUrlsMap.get(pureName);
                            imgName = StringUtils.getFileName(imgUrl);
                            // The thumbnail and the full image are both removed through mActMgr
                            // with the same flags.
                            mActMgr.removeImgFileForKey(nailName, mActivityId, true, true, (byte) 1);
                            Log.d(TAG, "onClick: remove file:"+imgUrl);
                            mActMgr.removeImgFileForKey(imgName, mActivityId, true, true, (byte) 1);

                            // The title changes at once from the count before removal; the count
                            // itself drops only in the delayed step below.
                            int newCount = mCountTotalImgs - 1;
                            if (newCount > 0) {
                                String newTitle = thisActivity.getShowTitleOfAct(20) + "("+newCount+")";
                                thisActivity.getTopAction().getTitleTv().setText(newTitle);
                            }
                            else {
                                thisActivity.getTopAction().getTitleTv().setText(thisActivity.getShowTitleOfAct(30));
                            }

                            // The list, map and count changes are posted to the main looper with a
                            // 200 ms delay and use the position captured when the tap arrived.
                            mAlbumHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mDataList.remove(position);
                                    if (pureName != null) {
                                        mImgUrlsMap.remove(pureName);
                                    }
                                    // Both counts drop by one; if this brings them under 100, the
                                    // add tile removed at the limit comes back.
                                    mCountMineImgs--;
                                    mCountTotalImgs--;

                                    if (bAllowToAddImg()) {
                                        appendAddIconItem(false);
                                    }

                                    mAdapter.notifyDataSetChanged();
                                }
                            },200);
                        }
                    }
                });

                dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
            else {
                // The URL list is rebuilt in grid order just before opening, so pictures added or
                // removed since the last view are included.
                genImgUrlsFromMap();
                //点击图片
                imageBrower(position, new ArrayList<String>(mImgUrls));
            }
        }
    }

    /**
     * Fills mImgUrls with the full URL of each grid item, in grid order, by turning the item's
     * thumbnail URL back into the map key. Items with no map entry are skipped, such as a picture
     * whose original upload has not finished. With an empty map the list stays empty.
     */
    private void genImgUrlsFromMap()
    {
        initImgUrls();
        if (mImgUrlsMap != null && !mImgUrlsMap.isEmpty()) {
            if (mDataList != null) {
                int count = mDataList.size();
                for (int i = 0; i < count; i++) {
                    ActAlbumDataItem item = mDataList.get(i);
                    // Uses the same derivation as the delete dialog: the file name of the URL,
                    // then the original file name, then that name without extension.
                    String pureName = StringUtils.stringByDeletingPathExtension(StringUtils.getOriginalFileName(StringUtils.getFileName(item.getImgUrl()), null));
                    String imgUrl = mImgUrlsMap.get(pureName);
                    if (StringUtils.isNotNull(imgUrl)) {
                        mImgUrls.add(imgUrl);
                    }
                }
            }
        }
    }


    //////camera operations
    @Override
    public void onClick(int whichButton) {
        // Button 1 takes a photo and button 2 picks from the album, and both go through the same
        // permission request and picker; other values do nothing.
        switch (whichButton)
        {
            case 1://拍照
                takePhoto();
                break;
            case 2://从相册获取
                chooseFromAlbum();
                break;
        }
    }


    /**
     * Opens the image picker with multi-select up to 9, the camera entry enabled, and photos
     * stored under "/ImageSelector/Pictures". handlePics takes the picked paths.
     */
    private void takeOrChoosePic() {
        ImageConfig imageConfig
                = new ImageConfig.Builder(
                new GlideLoader())
                // 状态栏颜色
                .steepToolBarColor(ContextCompat.getColor(thisActivity, R.color.blue))
                // 标题栏颜色
                .titleBgColor(ContextCompat.getColor(thisActivity, R.color.blue))
                // 提交按钮字体颜色
                .titleSubmitTextColor(ContextCompat.getColor(thisActivity, R.color.white))
                // 标题字体颜色
                .titleTextColor(ContextCompat.getColor(thisActivity, R.color.white))
                // 开启多选
                .mutiSelect()
                // 多选时的最大数量
                .mutiSelectMaxSize(9)
                // 已选择的图片路径
                .pathList(imgsPath)
                // 拍照后存放的图片路径
                .filePath("/ImageSelector/Pictures")
                // 开启拍照功能
                .showCamera()
                .build();

        // 打开imageSelector
        ImageSelector.open(thisActivity, imageConfig);
    }

    /**
     * Records operation type 1 and clears the granted mask before requesting, so grants from an
     * earlier request do not count.
     */
    private void takePhoto(){
        operType = 1;
        mPermissionsGranted = 0;
        requestCameraPermissions();
    }

    private void chooseFromAlbum(){
        Log.d(TAG, "chooseFromAlbum: ");
        operType = 2;
        mPermissionsGranted = 0;
        requestCameraPermissions();
    }

    /**
     * Asks for both camera and storage; a call made while a Dexter request is still running is
     * ignored.
     */
    private void requestCameraPermissions() {
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermissions(allPermissionsListener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Combines a WEAMultiplePermissionListener built with this fragment with a snackbar on
     * rootView that offers a settings button when any permission is denied.
     */
    private void createPermissionListeners() {
        MultiplePermissionsListener feedbackViewMultiplePermissionListener =
                new WEAMultiplePermissionListener(this);

        allPermissionsListener = new CompositeMultiplePermissionsListener(
                feedbackViewMultiplePermissionListener,
                SnackbarOnAnyDeniedMultiplePermissionsListener.Builder
                        .with(rootView, R.string.camera_permission_denied_feedback)
                        .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                        .build());
    }

    /**
     * Called for each granted permission, and the picker opens once both bits are set. For
     * example, CAMERA gives 0x01 and storage then gives 0x03, which opens the picker; if storage
     * is denied, the mask stays 0x01 and nothing opens.
     */
    @Override
    public void showPermissionGranted(String permission) {
        Log.d(TAG, "showPermissionGranted: " + permission);
        if (!TextUtils.isEmpty(permission)) {
            if (permission.equals(Manifest.permission.CAMERA)) {
                mPermissionsGranted |= (1);
            }
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                mPermissionsGranted |= (1<<1);
            }

            if (mPermissionsGranted == (0x03)) {
                takeOrChoosePic();
            }
        }

    }

    @Override
    public void showPermissionDenied(String permission, boolean isPermanentlyDenied) {
        Log.d(TAG, "showPermissionDenied: " + permission);
    }

    /**
     * Explains why a permission is needed, with the app name in the title. OK continues the
     * request and Cancel cancels it; closing the dialog without a button cancels it through the
     * dismiss listener.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(String permission, final PermissionToken token) {
        String title = String.format(getResources().getString(R.string.permission_rationale_title_fmt)
                        , getResources().getString(R.string.app_name));
        int rationalMsgId = R.string.camera_permission_rationale_message;
        if (!TextUtils.isEmpty(permission)) {
            if (permission.equals(Manifest.permission.CAMERA)) {
                rationalMsgId = R.string.camera_permission_rationale_message;
            }
            else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                rationalMsgId = R.string.camera_permission_rationale_message;
            }
        }

        new android.app.AlertDialog.Builder(thisActivity).setTitle(title)
                .setMessage(rationalMsgId)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.cancelPermissionRequest();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.continuePermissionRequest();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        token.cancelPermissionRequest();
                    }
                })
                .show();
    }
    //////image picker
    public void handlePics(List<String> pathList)
    {
        // Starts processing a picker result: paths after the first are queued in mImgPathList and
        // the first is processed at once. A null list does nothing, and the first element is read
        // directly, so callers pass at least one path.
        if (pathList != null) {
            int size = pathList.size();
            if (mImgPathList != null) {
                mImgPathList.clear();
            }
            else {
                mImgPathList = new ArrayList<String>(size);
            }
            if (size > 1) {
                for (int i = 1; i < size; i++) {
                    String path = pathList.get(i);
                    mImgPathList.add(path);
                }
            }

            String path = pathList.get(0);
            bitmapFactory(null, path);
        }
    }

    /**
     * Takes the next queued path off the queue and processes it. It is called after each thumbnail
     * upload finishes, so pictures are handled one at a time, and an empty queue ends the chain.
     */
    public void handleNextPic() {
        if (mImgPathList != null && mImgPathList.size() > 0) {
            String path = mImgPathList.get(0);
            mImgPathList.remove(0);
            bitmapFactory(null, path);
        }
    }

    /**
     * Loads a picture from a content URI or a file path and saves an original and a thumbnail
     * copy. A non-null URI wins over the path, and with both missing the method returns at once.
     */
    public void  bitmapFactory(Uri uri, String imgPath) {
        if (uri == null && StringUtils.isNull(imgPath)) {
            Log.d(TAG, "bitmapFactory: uri is null");
            return;
        }

        if (null != imgsPath) {
            imgsPath.clear();
        }

        String realPath = imgPath;
        if (uri != null) {
            realPath = WEAActivityHelper.getInstance().getRealPathFromURI(thisActivity, uri);
        }

        mLocalImgLoader.loadBitmapByPath(
                realPath,
                null,
                0,
                false,
                new AsyncOriginalImageLoaderByPath.ImageCallback() {
                    @Override
                    public synchronized void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imagePath) {

                        // A copy is taken because the original bitmap goes to AsyncImageSave with
                        // bNeedRecycle set, while the thumbnail is made from the copy.
                        Bitmap bkImg = imageBitmap.copy(imageBitmap.getConfig(), false);
                        int num = FrameworkUtil.getRandomNumberInRange(2, 65536);
                        // The name joins "1", the activity id, "_" and a number from
                        // FrameworkUtil.getRandomNumberInRange(2, 65536); for example, id 42 and
                        // number 1234 give "142_1234.JPG".
                        String fileName = "1"+mActivityId+"_"+num+".JPG";
                        AsyncImageSave asyncImageSave = new AsyncImageSave(fileName, imageBitmap, mAlbumHandler);
                        asyncImageSave.bNeedRecycle = true;
                        asyncImageSave.execute();
                        Bitmap thumbNail = bkImg;
                        String imgFileName = StringUtils.genThumbnailFileName(fileName, true);
                        // The thumbnail name is derived from the saved name, and mAlbumHandler
                        // tells the two saves apart by whether the name contains "thumbnail".
                        makeThumbnailAndSave(thumbNail, imgFileName, true);
                    }

                }
        );
    }

    /**
     * Scales and center-crops the bitmap to 180 by 180 with ThumbnailUtils and saves an ARGB_4444
     * mutable copy under the given name; a null bitmap saves nothing.
     */
    public void makeThumbnailAndSave(Bitmap originalImg, final String thumbNailName, boolean bOriginRecycled)
    {
        if (originalImg != null) {
            int options = 0;
            if (bOriginRecycled) {
                // With this option ThumbnailUtils recycles the input bitmap, so the caller must
                // not use it afterward.
                options = ThumbnailUtils.OPTIONS_RECYCLE_INPUT;
            }
            Bitmap thumbNailImg = ThumbnailUtils.extractThumbnail(originalImg, 180, 180, options);

            // The copy is saved with bNeedRecycle set, like the original, and the save is given
            // mAlbumHandler.
            AsyncImageSave imgSave = new AsyncImageSave(thumbNailName, thumbNailImg.copy(Bitmap.Config.ARGB_4444, true), mAlbumHandler);
            imgSave.bNeedRecycle = true;
            imgSave.execute();
        }
    }

    /**
     * Uploads one saved file of the activity and updates the grid or map when it finishes; it is
     * skipped when the activity id is 0 or the name is empty.
     */
    public void uploadImageRemotely(long actId, final String imgFileName, byte srcType, final boolean bThumbnail)
    {
        if (actId != 0 && !TextUtils.isEmpty(imgFileName)) {
            WEAActivityHelper.getInstance().refreshAndUploadImgs(actId, imgFileName, srcType, mActMgr, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    String imgUrl = WEAActivityHelper.getInstance().getRemoteUrlOfImage(thisActivity.getCurrUserId(), imgFileName);
                    // The thumbnail upload adds the visible item; the original upload only stores
                    // the full URL in the map under the name without extension.
                    if (bThumbnail)
                    {
                        MsgUtil.stopProgress(mProgress);
                        ActAlbumDataItem item = new ActAlbumDataItem(imgUrl, thisActivity.getCurrUserId(), mNickName);
                        // Inserted before the trailing add icon, which appendAddIconItem keeps
                        // last, or at the end when there is none.
                        int insertPos = mDataList.size();
                        if (insertPos > 0 && mDataList.get(insertPos - 1).getImgUrl().equals("addIcon")) {
                            insertPos--;
                        }
                        mDataList.add(insertPos, item);

                        // Both counts rise by one; at 100, bAllowToAddImg turns false and the
                        // block below removes the tile and drops the queue.
                        mCountMineImgs++;
                        mCountTotalImgs++;

                        // Reaching the 100-image limit closes further adds, so the add icon and
                        // the pictures still queued are dropped.
                        if (!bAllowToAddImg()) {
                            removeAddIconItem(false);
                            if (mImgPathList != null) {
                                mImgPathList.clear();
                            }
                        }

                        mAdapter.notifyDataSetChanged();

                        // The next picked path starts only after this thumbnail is in, which keeps
                        // the thumbnail steps of different pictures one after another.
                        handleNextPic();
                    }
                    else {
                        String pureName = StringUtils.stringByDeletingPathExtension(imgFileName);
                        if (StringUtils.isNotNull(imgUrl)) {
                            mImgUrlsMap.put(pureName, imgUrl);
                        }
                    }

                    Log.d(TAG, "onFinish: 图片添加成功 ... " + imgFileName);
                }

                // On failure the progress stops and handleNextPic is not called, so queued
                // pictures wait until another thumbnail upload finishes.
                @Override
                public void onError(VolleyError volleyError) {
                    MsgUtil.stopProgress(mProgress);
                    Log.d(TAG, "onError: failed to upload image file,"+volleyError.getMessage());
                }

            });
        }
    }

    /**
     * Hides the grid and shows the empty text when show is true, and does the reverse otherwise;
     * mListRCV must already exist, as it does after initView.
     */
    public void showHideEmptyView(boolean show)
    {
        Log.d(TAG, "showHideEmptyView: ");
        if (show) {
            mListRCV.setVisibility(View.GONE);
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        }
        else {
            // The grid is made visible only when it is not already visible.
            if (mListRCV.getVisibility() != View.VISIBLE) {
                mListRCV.setVisibility(View.VISIBLE);
            }
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread. It reacts only to
     * image updates of this activity from other users, with a refresh sync of up to 100 files.
     */
    @Subscribe
    public void handleActivityEvent(WEAActivityBusEvent event)
    {
        Log.d(TAG, "handleActivityEvent: ");
        if (event != null) {
            int tag = event.getMethod();
            String actIdStr = ""+event.getActId();

            // Only events of category 1 or 3 are considered.
            if ((event.getCategory() == 1)
                || (event.getCategory() == 3))
            {
                if (!TextUtils.isEmpty(actIdStr))
                {
                    // Activity ids are compared as decimal strings.
                    boolean isMe = (actIdStr.equals("" + mActivityId)) ? true : false;
                    if (isMe) {
                        //图集中有新的图片
                        if (tag == WEAActivityBusEvent.Method.UpdateActImgNF) {
                            // The current user's own updates are skipped, since the upload
                            // callback has already added those pictures to the list.
                            if (event.getUserId() != thisActivity.getCurrUserId()) {
                                syncActImgs(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives every grid item the same offset on all four sides, so neighbouring items are separated
     * by twice the offset.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        /**
         * Reads the offset from a dimension resource, already converted to whole pixels.
         */
        public ItemOffsetDecoration(Context context, int itemOffsetId) {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }
}
