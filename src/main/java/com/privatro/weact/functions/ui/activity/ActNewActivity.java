/*
 * Hosts the tabbed screen that creates, edits, duplicates, saves and publishes one
 * ActActivityBean. The pages are a basic fragment, a detail fragment and, unless the gathering is
 * simple private, a schedule fragment. onCreate reads the intent extras, initData loads or builds
 * activityItem and the tab list, and initView wires up the pager; the fragments then use the
 * public getters, refreshMenuItem and EventBus. checkEntityChangedWithUpdate compares fragment
 * input with activityItem and saveNewAct stores it locally. Publishing a draft chains createAct,
 * cover upload, detail upload and member publish through nested callbacks, while republishing
 * steps through mHandler messages after modifyAct.
 */
package com.privatro.weact.functions.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.view.MotorTrackerViewPager;
import com.privatro.weact.framework.bo.WEACalendarEvent;
import com.privatro.weact.framework.tabbar.IndicatorTabBar;
import com.privatro.weact.framework.utils.AddressUtil;
import com.privatro.weact.framework.utils.AppUpdateHelper;
import com.privatro.weact.framework.utils.WEACalendarHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.EActState;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.ui.fragment.NewActBaseFragment;
import com.privatro.weact.functions.ui.fragment.NewActBasicFragment;
import com.privatro.weact.functions.ui.fragment.NewActDetailFragment;
import com.privatro.weact.functions.ui.fragment.NewActScheduleFragment;
import com.privatro.weact.functions.ui.widget.ActionSheet;
import com.privatro.weact.othershelper.SmartFragmentStatePagerAdapter;
import com.privatro.weact.utils.AsyncImageSave;
import com.privatro.weact.utils.AsyncOriginalImageLoaderByPath;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.RemoveFileTask;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements Handler.Callback so that mHandler, built on the main looper in onCreate, sends
 * menu-refresh requests, image-save results and each republish step into handleMessage. Implements
 * the ActionSheet callback so the photo source the user picks comes back through onClick.
 */
public class ActNewActivity extends BaseActionBarActivity implements Handler.Callback,ActionSheet.OnActionSheetSelected {
    private static final String TAG = ActNewActivity.class.getSimpleName();

    /**
     * Entity id of the record on screen. It is 0 for a brand new one until saveNewAct caches it. A
     * duplicate gets a fresh draft key here, and the id is replaced by the server id once
     * createAct succeeds.
     */
    private long mActivityId;
    /**
     * Read by the home button: with value 1 and no later change, leaving posts MODIFIED and
     * finishes without asking to save.
     */
    private byte isBackWithOperType; // 1-> savedOnly, 2-> published
    private MotorTrackerViewPager mViewPager;
    private List<String> tabNames;
    /**
     * Placeholder only; initData overwrites it with the tab count (2 or 3) before initView hands
     * it to the tab bar.
     */
    private int maxColumn=3;
    private IndicatorTabBar mIndicatorTabBar;

    private ActivityMgrIntf mActMgr;
    private SimpleImageLoader mImageLoader;
    private RequestQueue mVolleyQueue;

    private ActActivityBean activityItem;
    /**
     * Working invitee list, laid out as groups, a semicolon, then friend ids. It is set by the
     * invite screen (result 1004) or by handleCalleeInfo, compared with the bean in
     * checkEntityChangedWithUpdate and sent by publishActWithMembers together with
     * originalTempUserIdList as the starting list.
     */
    private String tempUserIdList;
    private int mMaxCandidatee;
    /**
     * Working switches value that fragments read and write through getSwitchesTag/setSwitchesTag;
     * initData seeds it from the bean or from the default chosen for a new record.
     */
    private byte mSwitchesTag;
    private String mTempEnrollItems;
    private String mFeePay;
    private String mCfgRefund;
    /**
     * Id of the signed-in user, read once in initData; it tags bus events and is appended to or
     * counted out of the invitee list.
     */
    private long currLoginUserId=0;
    /**
     * Tab to open first, taken from the "CurrLocationPoint" extra; initView ignores values outside
     * the tab range.
     */
    private int inSegmentIndexSelected=-1;

    /**
     * Province, city, district, street and coordinate entries for the location picker, built by
     * setupAddressInfoDict and replaced by the map screen result (request 6).
     */
    private HashMap<String, String> areaInfo;


    /**
     * Recomputed from scratch on every checkEntityChangedWithUpdate call and cleared after
     * saveNewAct. It decides whether leaving asks to save and whether publishing saves first.
     */
    boolean mChanged; // title,type,address,feepay,beginTime,endTime,acceptEndTime,scheduleId/Name/Desc state changed
    /**
     * Set by publishActAction once an edited record with pending changes has been saved before
     * publishing. It selects the republish path and makes saveAndUploadDetailContentData compare
     * against the previously kept images instead of an empty set.
     */
    boolean bRefreshPublish;
    boolean isEdit=false;
    boolean isOpenForEditing=false;
    boolean isFirtLoad = false;
    boolean isFirstOpenForEditing=false; // for only the first time
    /**
     * Enables the republish menu item. It is dropped while a publish is in flight and restored by
     * the error callbacks, and checkEntityChangedWithUpdate lowers it when a public record lacks a
     * type.
     */
    boolean allowPublished;

    boolean mbBasicInfoChanged; // Basic info
    boolean mbDetailContentChanged; // detail info
    boolean mbScheduleChanged; // schedule info
    boolean mbMembersChanged; // members info
    /**
     * False once a member has joined the loaded record, so fragments can lock the fee through
     * isAllowFeeUpdated; true for new records.
     */
    boolean mbAllowFeeUpdated;
    /**
     * True while a required field is missing: the title, and for public records also the type.
     * While set, changes to times, fee and deadline do not count toward mChanged, and the home
     * button finishes without asking.
     */
    boolean mTitleAndTypeEmpty;
    /**
     * Set when a publish starts and read by saveNewAct to skip one menu refresh.
     */
    boolean bePublishing;

    /**
     * Mirrors bPublicAct; only records with a type get their type validated and compared.
     */
    private boolean bWithActType;
    private boolean bPublicAct;
    /**
     * Simple private gatherings have no schedule tab. The invite screen sets their candidate
     * limit, not the form.
     */
    private boolean mbSimplePrivateAct;
    boolean mbNeedEnroll;

    /**
     * Set when a cropped cover image is saved (CImgAdded). It makes the next comparison copy
     * mNewImgName into the bean and makes saveNewAct and reUpdateAndUploadImgsOfAct move and
     * upload the cover.
     */
    private boolean bCoverImgChanged;
    /**
     * Image file names referenced by the detail rich text. It is refreshed from the detail
     * fragment whenever detail content is copied into the bean, and it drives renaming, local
     * cleanup and upload.
     */
    private CopyOnWriteArrayList<String> imgRTFileItems =null;
    /**
     * Rich text as last saved. The detail fragment sets it through setOldRichEditJsonString and
     * saveNewAct refreshes it; the edit-mode detail comparison measures against it.
     */
    private String oldRichEditJsonString;
    /**
     * Images the saved rich text used; updateAndRemoveImgFilesOfActContent deletes files that
     * dropped out and then replaces this list with the current one.
     */
    private CopyOnWriteArrayList<String> oldRTImgFilesArr;
    /**
     * Images already on the server for this record; during a republish only images outside this
     * set are uploaded, and images missing from the new list are removed.
     */
    private CopyOnWriteArrayList<String> oldRTKeptImgFilesArr;


    /**
     * Title when the screen opened, used to find the existing calendar event when its attributes
     * are updated.
     */
    private String mOldActTitle;
    private boolean bFirstShowDetailRichTVForEditing;
    private boolean mbEmptyDetailData;
    /**
     * Schedule text as last saved; an empty schedule input counts as a change only when the stored
     * schedule differs from this value.
     */
    private String oldScheduleInfo;
    private boolean mbDuplicating; // copy an existing activity into a new draft
    private ProgressDialog mProgress;
    /**
     * Invitee list the record started with, passed to publishActWithMembers next to the current
     * list.
     */
    private String originalTempUserIdList;
    private String originalLocationInfoStr;
    private String originalTempEnrollItems;
    private Menu optionsMenu;

    private String mCurrAppVer;

    /**
     * Entry-point data from the "CalleeType"/"CalleeValue" extras. handleCalleeInfo reads it for
     * new records to prefill the title and invitees.
     */
    Map<String,Object> mCalleeInfo;

     /// -------------- async task part - begin - -------------------------------//
     private CountDownLatch mCountDownLatch;
     /**
      * Handler on mWorkThread. It runs the startup permission check and the file and upload work
      * that follows createAct off the main thread. WorkerHandler ignores messages, so only posted
      * Runnables do work.
      */
     private Handler mWorkHandler;
     private HandlerThread mWorkThread;
     /**
      * Main-thread handler using this activity as its Callback. Background callbacks post results
      * here so that UI work such as toasts and progress dialogs runs in handleMessage.
      */
     @SuppressLint("HandlerLeak")
        private Handler mHandler;
// /// ------------------ async part - end --- -------------------------------//


/// -----------------result code of async network task - begin-----------------///
    private final int  NewActCreatedOK=0x00002000;
    /**
     * Result codes for the republish chain. Each failure code is its success code plus 0x20, and
     * handleMessage treats every failure the same way: it stops the progress dialog and toasts the
     * error text.
     */
    private final int  NewActCreatedFailed= 0x00002020;

    private final  int NewActModifiedOK=0x00002001;
    private  final int NewActModifiedFailed= 0x00002021;

    private  final int NewCoverImgUploadOK=0x00002002;
    private  final int NewCoverImgUploadFailed= 0x00002022;

    private  final int NewContentDataImgUploadOK=0x00002003;
    private  final int NewContentDataImgUploadFailed= 0x00002023;

    private  final int NewActMembersAdded=0x00002005;
    private  final int NewActMembersAddFailed= 0x00002025;

    private  final int NewPublishUpdatedOK=0x00002006;
    private  final int NewPublishUpdatedFailed= 0x00002026;

    /**
     * Request codes matched in onRequestPermissionsResult: the startup bundle uses
     * REQUEST_CODE_ASK_PERMISSIONS and the calendar prompts use CALENDAR_ASK_PERMISSIONS.
     */
    private  final  int REQUEST_CODE_ASK_PERMISSIONS=100;
    private  final  int CALENDAR_ASK_PERMISSIONS=110;
    private  final  int CAMERA_ASK_PERMISSIONS=120;
    private  final  int STORAGE_ASK_PERMISSIONS=130;
    /**
     * While true, a calendar grant does not run the pending calendar operation; the flag is
     * cleared after one calendar result.
     */
    private boolean mbOnlyCheckPermission;

    // menu refresh request from child fragments
    private final int CIndicatorChanged=0x00000110;



    /**
     * Runs on the main thread for everything sent to mHandler. CIndicatorChanged from
     * refreshMenuItem marks the record changed, and CImgAdded reports a saved image. The republish
     * codes advance the chain one step each: modified, cover upload, detail upload, members,
     * completion. On the failure codes a VolleyError in obj supplies the toast text; any other obj
     * gives no toast. Always returns true, so no other handler runs for the message.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // These codes exist only here, so a sender such as AsyncImageSave must use the same
        // literal values for its messages to be dispatched.
        final int CImgAdded = 0x00000100;
        final int Cdata_load_err = 0x00000200;

        Object obj = msg.obj;
        String strErrDesc=null;
        if (msg.obj != null && msg.obj instanceof VolleyError) {
            VolleyError targetV=(VolleyError) msg.obj;
            strErrDesc=targetV.getMessage();
        }

        switch (msg.what) {
            case CIndicatorChanged:
                // refreshMenuItem never sends a null obj, so its requests always reach this
                // branch; it redraws the menu without copying any input.
                if (obj != null) {
                    mChanged = true;
                    refreshOptionsMenu(false);
                }
                break;
            case Cdata_load_err:
                MsgUtil.showToast(this, obj == null ? "未知错误" : obj.toString());
                break;
            case CImgAdded:
                if (obj != null) {
                    bCoverImgChanged = true;
                    String fileName = obj.toString();
                    Log.d(TAG, "handleMessage: 封面图片添加成功,fileName:" + fileName);
                    // bitmapFactorySaveFile stores both a full image and a thumbnail. Names
                    // containing "thumbnail" only mark the cover as changed, while the other save
                    // also updates the basic fragment's cover and reruns change detection for the
                    // menu.
                    if (!fileName.contains("thumbnail")) {
                        NewActBasicFragment basicFragment =findBasicFragment();
                        if (basicFragment != null) {
                            basicFragment.updateCoverImage(fileName, true);
                        }

                        refreshOptionsMenu(true);
                    }
                }
                break;

            //--------------- update activity & upload img ok  ------------------
            case NewActModifiedOK: {
                //after updated for editing, launch background thread to upload images
                reUpdateAndUploadImgsOfAct(mActivityId);
                break;
            }
            case NewCoverImgUploadOK: {
                // after cover image uploaded, launch background thread to upload content images
                reSaveAndUploadDetailContentData();
                break;
            }
            case NewContentDataImgUploadOK: {
                // after cover/content images uploaded, update members status, then notify others
                rePublishActWithMembers();
                break;
            }

            case NewActMembersAdded: {// members published ok
                // Last step of the republish chain: the members were published, so the dialog
                // opened in publishWithUpdate is closed before rePublishUpdateComplete finishes
                // the screen.
                MsgUtil.stopProgress(mProgress);

                rePublishUpdateComplete();
                break;
            }
            //notify completion for tips
            case NewActModifiedFailed:
                // Any failure in the republish chain ends here or in the matching case below: the
                // dialog closes and the chain stops, leaving later steps unrun.
                MsgUtil.stopProgress(mProgress);
                if(strErrDesc!=null)
                {
                    MsgUtil.showToast(ActNewActivity.this,strErrDesc);
                }
                break;
            case NewCoverImgUploadFailed:
                MsgUtil.stopProgress(mProgress);
                if(strErrDesc!=null)
                {
                    MsgUtil.showToast(ActNewActivity.this,strErrDesc);
                }
                break;
            case NewContentDataImgUploadFailed:
                MsgUtil.stopProgress(mProgress);
                if(strErrDesc!=null)
                {
                    MsgUtil.showToast(ActNewActivity.this,strErrDesc);
                }
                break;
            case NewActMembersAddFailed:
                MsgUtil.stopProgress(mProgress);
                if(strErrDesc!=null)
                {
                    MsgUtil.showToast(ActNewActivity.this,strErrDesc);
                }
                break;

        }
        return true;
    }
// ---------------------------async body end----------------------------------//


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of calls matters here. The Iconics inflater factory must be installed before
        // super.onCreate inflates views. The worker thread must be running before any step posts
        // to mWorkHandler. initData must run before initView, because it fills tabNames and
        // maxColumn, which the pager and tab bar read.
        Log.d(TAG, "onCreate: ");
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_new);
        if(mHandler==null) {
            mHandler = new Handler(this);
        }
        bCoverImgChanged=false;
        bPublicAct=true;
        mbBasicInfoChanged=false;
        mbDetailContentChanged=false;
        mbScheduleChanged=false;
        mbMembersChanged=false;
        mbAllowFeeUpdated=true;
        mbDuplicating=false;
        bWithActType=true;
        isFirtLoad=true;
        mTitleAndTypeEmpty=true;
        mActivityId=0;
        // No calendar operation is pending until a publish or republish selects add or update
        // through getCalendarWrapper.
        mCalendarOperType=CTypeCalendarNone;

        mWorkThread=new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler=new WorkerHandler(mWorkThread.getLooper());

        Intent intent=getIntent();
        // A positive "entityId" means edit, or duplicate when "bduplicating" is set; 0 means a new
        // record.
        mActivityId=intent.getLongExtra("entityId",0);
        //this is only for editing
        mbDuplicating=intent.getBooleanExtra("bduplicating",false);
        inSegmentIndexSelected=intent.getIntExtra("CurrLocationPoint",0);
        // A new record is private unless "kIsPublic" is true; for existing records initData
        // replaces this with the stored value.
        bPublicAct=intent.getBooleanExtra("kIsPublic",false);

        String privType= intent.getStringExtra("type");
        // Only the exact type "SIMPLE" marks a new private gathering as simple; any other value
        // leaves the flag at its default.
        if(privType!=null && privType.equals("SIMPLE")) {
            mbSimplePrivateAct =true;
        }


        String title=null;
        String hint1 = "新建";
        // New-record title: public activity or private gathering. initData replaces it with an
        // edit title when a record is loaded.
        if(bPublicAct) {
            title=hint1 + "公开活动";
        }
        else
        {
            title=hint1+ "约（私人聚会)";
        }
        getSupportActionBar().setTitle(title);


        // Launches from another screen always create a private gathering. The bundle is kept only
        // when present, for handleCalleeInfo, which initData calls for new records.
        if(intent.hasExtra("CalleeType"))
        {
            bPublicAct=false;
            String calleeType=intent.getStringExtra("CalleeType");
            Bundle placeInfo= intent.getBundleExtra("CalleeValue");

            if(placeInfo!=null) {
                mCalleeInfo = new HashMap<>();
                mCalleeInfo.put("CalleeType", calleeType);
                mCalleeInfo.put("CalleeValue", placeInfo);
            }
        }

        mProgress=new ProgressDialog(this);
        mImgStoreDir = FrameworkUtil.getAppInfoStorageImgDir();
        // Stored preference that decides whether the calendar permission is requested together
        // with camera and storage at startup.
        mCalenderAllowed=WEAContext.getInstance().readBoolean("CALENDAR_IN_SETTING");

        mCurrAppVer= AppUpdateHelper.getInstance().getVerName(this,false);
        // Fallback version string so the bean always gets a non-empty app version through
        // setAppVer.
        if(StringUtils.isNull(mCurrAppVer)) {
                mCurrAppVer="2.0.0";
        }

        initNetworkQueue();
        initData();
        initView();
        initListener();

        // The permission check is posted to the worker thread, so it runs after onCreate returns
        // instead of during setup.
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {

                checkCameraPermissions();
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Keeps the inflated menu in optionsMenu, which onPrepareOptionsMenu walks to show or hide
        // save, publish and republish.
        Log.d(TAG, "onCreateOptionsMenu: ");
        getMenuInflater().inflate(R.menu.act_foot_new_top_menu, menu);
        optionsMenu=menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { int id = item.getItemId();
        // Home: after a save with nothing changed since, post MODIFIED, plus
        // ACT_DATA_FILE_RELOADED when the detail content changed, and leave. Otherwise leave
        // quietly if nothing was entered or changed, or else ask whether to save first.
        if (id == android.R.id.home) {

            Log.d(TAG, "onOptionsItemSelected: home back is clicked");
            // isBackWithOperType is 1 only after saveNewAct, so this branch covers records already
            // saved during this visit.
            if(isBackWithOperType==1 && !mChanged) // without changes or saved
            {
                long actId=activityItem.getEntityId();

                EventBus.getDefault().post(new WEAActivityBusEvent(WEAActivityBusEvent.Method.MODIFIED,
                        activityItem.getCategory(),actId, getCurrLoginUserId(),""+actId));

                if(mbDetailContentChanged)
                {
                    mActivityId=activityItem.getEntityId();
                    WEAActivityBusEvent event=new WEAActivityBusEvent(WEAActivityBusEvent.Method.ACT_DATA_FILE_RELOADED,
                            activityItem.getCategory(),mActivityId, getCurrLoginUserId(),""+mActivityId);
                    EventBus.getDefault().post(event);
                }

                finish();
            } else
            {
                // Nothing to lose when required fields are empty or nothing changed, so the screen
                // finishes without a dialog.
                if(mTitleAndTypeEmpty || !mChanged) {
                    finish();
                } else {
                    FrameworkUtil.showMessageOKCancel(ActNewActivity.this, "即将离开页面，需要保存内容吗？",
                            "保存","不保存",new
                            DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Only the positive button saves and posts NEW; both buttons finish
                            // the screen.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                saveNewAct(true);

                                mActivityId=activityItem.getEntityId();
                                WEAActivityBusEvent event=new WEAActivityBusEvent(WEAActivityBusEvent.Method.NEW,
                                        activityItem.getCategory(),mActivityId, getCurrLoginUserId(),""+mActivityId);
                                EventBus.getDefault().post(event);

                            }

                            finish();
                        }
                    });
                }
            }
            return true;
        }
        else if( id == R.id.action_bar_save)
        {

            Log.d(TAG, "onOptionsItemSelected: save");
            // Read before saving because saveNewAct turns a new record into an edited one (isEdit
            // true), and the event must say NEW or MODIFIED according to the state before the
            // save.
            boolean bEditing=isEditing();
            saveNewAct(true);
            long actId=activityItem.getEntityId();
            if(bEditing)
            {
                EventBus.getDefault().post(new WEAActivityBusEvent(WEAActivityBusEvent.Method.MODIFIED,
                        activityItem.getCategory(),actId, getCurrLoginUserId(),""+actId));
            }
            else
            {
                EventBus.getDefault().post(new WEAActivityBusEvent(WEAActivityBusEvent.Method.NEW,
                        activityItem.getCategory(),actId, getCurrLoginUserId(),""+actId));
            }

            return true;
        }
        else if(id == R.id.action_bar_publish) {

            Log.d(TAG, "onOptionsItemSelected: publish");
            // Publish and republish share publishActAction, which picks the draft or published
            // path from the record's state.
            publishActAction();
            return true;
        }
        else if(id == R.id.action_bar_republish) {

            Log.d(TAG, "onOptionsItemSelected: republish");
            publishActAction();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(optionsMenu!=null) {
            int size = optionsMenu.size();
            Log.d(TAG, "refreshOptionsMenu: size:" + size);
            boolean isVisible=false;
            boolean isRefreshVisible=false;
            if (activityItem.beDraft() || activityItem.beInitial())
            {
                isVisible=true;
            }
            if(activityItem.beenPublished()) {
                isVisible=false;
                isRefreshVisible=true;
            }
            for (int i = 0; i < size; i++)
            {
                MenuItem menuItem = optionsMenu.getItem(i);
                if (menuItem != null && menuItem.getItemId() == R.id.action_bar_save)
                {
                    Log.d(TAG, "refreshOptionsMenu: save button found, changed:" + mChanged);
                    // Save and Publish stay enabled; only their visibility depends on state.
                    menuItem.setEnabled(true);
                    menuItem.setVisible(isVisible);
                }
                if (menuItem != null && menuItem.getItemId() == R.id.action_bar_publish)
                {
                    Log.d(TAG, "refreshOptionsMenu: publish button found, allowed publish:" + allowPublished);
                    menuItem.setEnabled(true);
                    menuItem.setVisible(isVisible);
                }
                if (menuItem != null && menuItem.getItemId() == R.id.action_bar_republish) {
                    Log.d(TAG, "refreshOptionsMenu: publish button found, allowed republish:" + allowPublished);
                    menuItem.setEnabled(allowPublished);
                    menuItem.setVisible(isRefreshVisible);
                }
            }

        }
        return true;
    }

       /**************** option menu ************************/


    private void refreshOptionsMenu(boolean update) {
            if(update) {
                checkEntityChangedWithUpdate(false);
            }

            invalidateOptionsMenu();
    }


    @Override
    protected void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();
    }


   @Override
    protected void onDestroy() {

        if(mWorkThread!=null) {
            mWorkThread.quit();
            mWorkHandler=null;
        }
        super.onDestroy();
        findBasicFragment();
        EventBus.getDefault().unregister(this);

        if(mCalleeInfo!=null) {
            mCalleeInfo=null;
        }

    }


////end of lifecycle
    public void initNetworkQueue() {
        if(mVolleyQueue==null || mImageLoader==null) {
            Log.d(TAG, "initNetworkQueue: ");

            mVolleyQueue= WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader=WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    /**
     * Sets up the pager and tab bar from tabNames. An offscreen limit of 2 keeps all three pages
     * alive from any position, which findDetailFragment and findScheduleFragment rely on during
     * change detection.
     */
    private void initView() {

        mViewPager=(MotorTrackerViewPager)findViewById(R.id.new_act_tab_bar_viewpager);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        mViewPager.setOffscreenPageLimit(2); //keep 2 page alive
        mIndicatorTabBar=(IndicatorTabBar) findViewById(R.id.new_act_tab_indicator);
        mIndicatorTabBar.setMaxColumn(maxColumn);
        mIndicatorTabBar.setViewPager(mViewPager);
        mIndicatorTabBar.initView(tabNames);
        
        if(mLocalImgLoader==null) {
            mLocalImgLoader = new AsyncOriginalImageLoaderByPath(this);
        }

        // An out-of-range tab index, such as 2 for a simple private gathering with only two tabs,
        // leaves the pager on its first page.
        if(inSegmentIndexSelected>=0 && inSegmentIndexSelected<tabNames.size())
        {
            mViewPager.setCurrentItem(inSegmentIndexSelected);
        }


    }


    /**
     * Builds the tab titles and loads or creates activityItem. For an edit or duplicate it copies
     * the bean's invitees, enrolment items, fee, refund, limit and switches into the working
     * fields and stores the starting values used for comparison. For a new record it builds a
     * blank bean owned by the current user. The schedule tab title is appended last so that it
     * lands at position 2.
     */
    private void initData() {

        tabNames= new ArrayList<>();
        tabNames.add(this.getResources().getString(R.string.new_act_seg1_title));
        tabNames.add(this.getResources().getString(R.string.new_act_seg2_title));
        if (mActMgr == null) {
            mActMgr = new ActivityMgrImpl();
        }

        tempUserIdList=null;
        originalTempUserIdList=null;
        mTempEnrollItems=null;
        originalTempEnrollItems=null;
        mFeePay=null;
        mCfgRefund=null;
        isEdit=false;
        currLoginUserId=WEAContext.getInstance().getCurrentUserId();
        mbNeedEnroll=false;
        mImgStoreDir= FrameworkUtil.getAppInfoStorageImgDir();

        if(imgRTFileItems==null) {
            imgRTFileItems =new CopyOnWriteArrayList<>();

        }

        bFirstShowDetailRichTVForEditing=false;
        mbEmptyDetailData=true;



        // A positive id means an existing local record, either opened for editing or used as the
        // source of a copy.
        if(mActivityId>0L){
            if(mbDuplicating) {
                ActActivityBean item2=mActMgr.findActivityById(mActivityId);
                if(item2==null){
                    MsgUtil.showToast(this, "数据有误");
                    finish();
                    return;
                }
                // The copy gets a fresh draft key and the new status, so saving it creates a new record
                // instead of overwriting the source.
                activityItem=item2.duplicateAct(false,false);
                activityItem.setEntityId(WEAActivityHelper.getInstance().getNextPKValueOfDraftActRecord());
                activityItem.setStatus((byte) EActState.ActStateNew.getValue());
                mActivityId=activityItem.getEntityId();

            }else {
                activityItem = mActMgr.findActivityById(mActivityId);
            }
            if(activityItem==null)
            {
                Log.e(TAG, "initData: for editing, but not found the activity at local "+mActivityId );
                MsgUtil.showToast(this, "数据有误");
                finish();
                return;
            }

            isOpenForEditing=true;
            isEdit=true;
            isFirstOpenForEditing=true;
            bFirstShowDetailRichTVForEditing=true;
            allowPublished=true;

            bPublicAct=activityItem.isPublicAct();
            mbSimplePrivateAct=activityItem.isSimplePrivate();
            bWithActType=bPublicAct;
            // Public records always require enrolment; private ones keep the stored choice.
            mbNeedEnroll=bPublicAct?true:activityItem.getNeedEnroll();


            String hint1=isEdit?"修改":"新建";
            mOldActTitle=activityItem.getTitle();

            // Drafts keep their raw invitee list. Published records rebuild it from their groups
            // and members, which is the same form checkEntityChangedWithUpdate compares against
            // for published records.
            if(activityItem.beDraft())
            {
                tempUserIdList=activityItem.getTempUserIdList();
            }
            else
            {
                tempUserIdList=activityItem.generateGroupAndMemberIdList(false);
            }

            if(!TextUtils.isEmpty(tempUserIdList))
            {
                originalTempUserIdList=tempUserIdList;
            }
            else{
                originalTempUserIdList=null;
            }
            mTempEnrollItems=activityItem.getEnrollItems();
            if(!TextUtils.isEmpty(mTempEnrollItems)) {
                originalTempEnrollItems=mTempEnrollItems;
            }

            mFeePay=activityItem.getFeePay();

            mCfgRefund=activityItem.getCfgRefund();
            // Fee editing is allowed only while no member has joined the record.
            mbAllowFeeUpdated=activityItem.hasMemberJoinedThisAct()?false:true;

            String title=null;

            if(bPublicAct)
            {
                title=hint1 + "公开活动";
                // V1 public records with a switches value above 0b10 are capped at 0b10; for
                // example 3 becomes 2, while 1 and 2 are kept.
                if(activityItem.isV1() && activityItem.getSwitchesTag()>0b10)
                {
                    activityItem.setSwitchesTag((byte)0b10);
                }

            }
            else
            {
                title=hint1+"约（私人聚会)";
            }
            mMaxCandidatee=activityItem.getMaxCandidatee();
            mSwitchesTag=activityItem.getSwitchesTag();
            // Every loaded record is stamped with the running app version before it can be saved.
            activityItem.setAppVer(mCurrAppVer);


            getSupportActionBar().setTitle(title);
        }

        // Runs for both paths: it reads address fields from a loaded bean, and for a new record
        // activityItem is still null, so it loads default area info.
        setupAddressInfoDict();

        if(activityItem==null) {
            mbAllowFeeUpdated=true;
            isOpenForEditing=false;
            isEdit=false;
            allowPublished=true;

            // Public records and non-simple private ones start with subcategory 0 and switches 2.
            // A simple private gathering gets subcategory 1 and switches 0. Public records are
            // built with 3 and private ones with 1.
            byte switchTag=0;

            if(bPublicAct) {
                activityItem = new ActActivityBean((byte)3);
                mbNeedEnroll=true;
                switchTag=2;
                activityItem.setSubCategory((byte)0);
            } else
            {
                activityItem = new ActActivityBean((byte)1);
                mbNeedEnroll=true;
                if(mbSimplePrivateAct)
                {
                    activityItem.setSubCategory((byte)1);
                    switchTag=0;
                }
                else
                {
                    switchTag=2;
                    activityItem.setSubCategory((byte)0);
                }
            }
            bWithActType= bPublicAct;
            Log.d(TAG, "initData: new act");
            String creator= WEAContext.getInstance().getCurrNickName();
            activityItem.setTitle("");
            activityItem.setCreator(currLoginUserId);
            activityItem.setCreatorName(creator);
            activityItem.setOrganizer(currLoginUserId);
            activityItem.setOrganizerName(creator);

            activityItem.setType("");
            activityItem.setNeedEnroll(mbNeedEnroll);
            activityItem.setSwitchesTag(switchTag);
            activityItem.setAppVer(mCurrAppVer);

            originalLocationInfoStr=null;
            //special handle
            handleCalleeInfo();
            // Sets the working mSwitchesTag that fragments read, matching the value already
            // written to the bean.
            setSwitchesTag(switchTag);

            mMaxCandidatee=activityItem.getMaxCandidatee();
        }


        oldScheduleInfo=activityItem.getScheduleInfo();
        // The third tab exists only for records that are not simple private, so tabNames has 2 or
        // 3 entries.
        if(!mbSimplePrivateAct)
        {
            tabNames.add(this.getResources().getString(R.string.new_act_seg3_title));
        }
        maxColumn=tabNames.size();

    }
// childFragment methods
    public boolean isPublicAct() { return bPublicAct; }
    /**
     * A record is simple private only when it is also not public, whatever mbSimplePrivateAct
     * says.
     */
    public boolean isSimplePrivateAct() { return !bPublicAct && mbSimplePrivateAct; }
    public boolean isMbNeedEnroll() {
        return mbNeedEnroll;
    }
    public void setMbNeedEnroll(boolean mbNeedEnroll) {
        this.mbNeedEnroll = mbNeedEnroll;
    }



    /**
     * Registers for handleActityEvent; onDestroy unregisters.
     */
    private void initListener() {

        EventBus.getDefault().register(this);
    }

    public boolean isEditing() {
        return isEdit;
    }

    /**
     * Defaults to allowed and is replaced by the stored setting in onCreate.
     */
    private boolean mCalenderAllowed=true;
    private boolean bCalendarEventAttrsChanged=false;
    private boolean  bReminderTypeChanged;
    private byte mCalendarOperType;
    /**
     * Selects what checkPermissionAndHandleCalendar does: CTypeCalendarAdded adds an event,
     * CTypeCalendarUpdated updates the event found by the old title, and CTypeCalendarNone does
     * nothing.
     */
    private final byte CTypeCalendarAdded=0x01;
    private final byte CTypeCalendarUpdated=0x02;
    private final byte CTypeCalendarNone=0x00;


    /**
     * Asks only when the helper reports that the camera permission is missing. It requests camera
     * and storage, plus calendar when the calendar setting is on, all under one request code.
     */
    private void checkCameraPermissions()
    {
        if(!WEAActivityHelper.getInstance().checkCameraPermission(this,false))
        {
            if(mCalenderAllowed) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_CALENDAR},
                        REQUEST_CODE_ASK_PERMISSIONS);
            } else
            {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {

            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty result array means the request was interrupted, so the user gets the
                // hint and nothing else is checked.
                if(grantResults.length<=0)
                {
                    String hint_err="温馨提示:\n新建约或活动需要拍照/相机、本地写记录权限，否则无法新建哦！";

                    MsgUtil.showToast(this,hint_err);
                    return;
                }

                // Positions 0 and 1 are camera and storage, in the order of the request array; a
                // calendar result at position 2 is not examined. The long toast mentions the
                // calendar too when the calendar setting is on.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    String hint_err = "温馨提示:\n新建约或活动需要拍照/相机、本地写记录权限，否则无法新建哦！";
                    if(mCalenderAllowed) {
                        hint_err= "温馨提示:\n新建约或活动需要拍照/相机、本地写记录、日历访问权限，否则无法新建哦！";
                        MsgUtil.showToastLong(this, hint_err);
                    } else
                    {
                        MsgUtil.showToastLong(this, hint_err);
                    }


                }
                break;

            case CALENDAR_ASK_PERMISSIONS:
                if (grantResults.length > 0)
                {
                    String permission=permissions[0];
                    Log.d(TAG, "onRequestPermissionsResult: permission:"+permission);
                    // Granting the permission resumes the add or update chosen earlier in
                    // mCalendarOperType.
                    if(!mbOnlyCheckPermission && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                      {
                    Log.d(TAG, "onRequestPermissionsResult: granted");
                     checkPermissionAndHandleCalendar(this,activityItem,null);

                }
                else {
                    String hint_err = "温馨提示: 日历提醒，需要日历权限";
                    MsgUtil.showToast(this, hint_err);
                }
                if(mbOnlyCheckPermission)
                {
                    mbOnlyCheckPermission=false;
                }
            }
            break;

            case CAMERA_ASK_PERMISSIONS:
                if (grantResults.length > 0) {

                    String permission = permissions[0];
                    Log.d(TAG, "onRequestPermissionsResult: permission:" + permission);
                    // Only a refusal shows the hint; a granted camera permission needs no action
                    // here.
                    if (!(grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    {

                        Log.d(TAG, "onRequestPermissionsResult: granted");
                        String hint_err = "温馨提示:\n添加封面，需要拍照或相册访问权限, 请到手机设置里打开该权限！";
                        MsgUtil.showToastLong(this, hint_err);
                    }
                  }
                break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void checkPermissionAndHandleCalendar(Context context,final ActActivityBean item,Handler handler)
    {
        int writeCalendarPermission = ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_CALENDAR);

        if (writeCalendarPermission == PackageManager.PERMISSION_GRANTED  ) {
            // already have permission to CALENDAR,perform calendar operation
            if(mCalendarOperType==CTypeCalendarAdded) {
                WEACalendarHelper.getInstance().addActivityToCalendar(context,item,handler);
            } else
            if(mCalendarOperType==CTypeCalendarUpdated) {
                WEACalendarEvent event = WEACalendarHelper.getInstance().activityItemToCalendarEvent(item);
                WEACalendarHelper.getInstance().updateCalendarEvent(ActNewActivity.this, mOldActTitle, event);
            }

        }
        else
        {
            // Calendar permission has not been granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.WRITE_CALENDAR))
            {
                FrameworkUtil. showMessageOKCancel(context,"温馨提示: 日历提醒功能，需要您的日历权限", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(ActNewActivity.this,
                                    new String[]{android.Manifest.permission.WRITE_CALENDAR},CALENDAR_ASK_PERMISSIONS);
                        }

                    }
                });

            } else {

                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_CALENDAR},
                        CALENDAR_ASK_PERMISSIONS);
            }
        }

    }
    /************************ sub fragment related *****************************/

    public SimpleImageLoader getmImageLoader() {
        return mImageLoader;
    }

    /**** the followings are for dataadapter ****************************/
    public ActivityMgrIntf getmActMgr() {
      return mActMgr;
    }

    public  ActActivityBean getActivityItem() {
        return activityItem;
    }

    private boolean checkEntityChangedWithUpdate(boolean bUpdate) {

        // Flags start from false or true on every call, so each result reflects only the current
        // input.
        mTitleAndTypeEmpty = true;
        mChanged=false;
        bCalendarEventAttrsChanged=false;
        bReminderTypeChanged=false;
        boolean isChange;
        if(findBasicFragment()==null || activityItem==null )
        {
            return false;
        }
        ActActivityBean inputBean= findBasicFragment().getAdapterData(activityItem.getCategory());
        if(inputBean==null) {return  false;}

        if(!activityItem.isPublicAct()) {
            // Private fees come from the basic form. Public fees arrive through the fee screen
            // result (request 1011), so they are not taken from the form.
            mFeePay=inputBean.getFeePay();
        }
        // A new cover name is written to the bean even in measuring mode, so the pending cover
        // travels with any later save.
        if(bCoverImgChanged)
        {
            activityItem.setActIconFileName(mNewImgName);
        }

        isChange=bCoverImgChanged;
        if(isChange)
        {
            mChanged=true;
        }

            if(bWithActType)
            {
               if(bUpdate && TextUtils.isEmpty(inputBean.getType()))
               {
                   String errDesc="活动类别和主题不可为空哦";
                   MsgUtil.showToast(ActNewActivity.this, errDesc);
                   return false;
               }
                if(TextUtils.isEmpty(inputBean.getType())) {
                    allowPublished = false;
                    mTitleAndTypeEmpty = true;
                }
                else {
                    mTitleAndTypeEmpty=false;
                }

                String oldType=activityItem.getType();
                // A null stored type always counts as changed. For example, stored "Sport" with
                // input "Sport" is no change, while stored null with any input is a change.
                isChange=(oldType!=null ) && (oldType.equals(inputBean.getType()))?false:true;
                if(bUpdate && isChange) {
                    activityItem.setType(inputBean.getType());
                }
                if(isChange)
                {
                    mChanged=true;
                }
            }

            if(bUpdate && TextUtils.isEmpty(inputBean.getTitle()))
            {
                String errDesc="主题不可为空哦";
                MsgUtil.showToast(ActNewActivity.this, errDesc);
                return false;
            }

            // Publishing is re-enabled only for public records with both a title and a type.
            // Private records judge emptiness by the title alone.
            if( (isPublicAct() && !TextUtils.isEmpty(inputBean.getTitle()) && !TextUtils.isEmpty(inputBean.getType()))) {
                allowPublished = true;
                mTitleAndTypeEmpty=false;
            }
            else
            {
                mTitleAndTypeEmpty=TextUtils.isEmpty(inputBean.getTitle());
            }


            String oldTitle=activityItem.getTitle();
            isChange=(oldTitle!=null ) && (oldTitle.equals(inputBean.getTitle()))?false:true;
            if(bUpdate && isChange) {
                activityItem.setTitle(inputBean.getTitle());
            }
            // 1 basic info
            if(isChange)
            {
                mChanged = true;
                bCalendarEventAttrsChanged=true;
            }

            if(bUpdate && activityItem.isPublicAct())
            {
                activityItem.setCityName(inputBean.getCityName());
                activityItem.setDistrictName(inputBean.getDistrictName());
            }

            String oldAddress=activityItem.getAddress();
            String address=inputBean.getAddress();
            // Null and empty addresses are treated alike, so clearing an address that was never
            // set is not a change.
            if(oldAddress==null) {oldAddress="";}
            if(address==null) {address="";}
            isChange=oldAddress.equals(address)?false:true;

            if(bUpdate && isChange ) {
                activityItem.setAddress(address);
                // Coordinates are copied only for public records, together with a changed address.
                if (activityItem.isPublicAct()) {
                    activityItem.setLongitude(inputBean.getLongitude());
                    activityItem.setLatitude(inputBean.getLatitude());
                }

            }
            if(isChange ) {
                mChanged = true;
            }
            Date btime1=activityItem.getBeginTime();
            Date btime2= inputBean.getBeginTime();
            // Null-safe time comparison. For example, stored null with input 10:00 is a change,
            // stored 10:00 with input null is a change because equals(null) is false, and equal
            // times are not.
            if(btime1==null && btime2==null) {
                isChange =false;
            } else if(btime1==null && btime2!=null) {
                isChange=true;
            }
            else if(btime1!=null && !activityItem.getBeginTime().equals(inputBean.getBeginTime())) {
                isChange=true;
            }
            else {
                isChange=false;
            }
            if(bUpdate && isChange) {
                activityItem.setBeginTime(inputBean.getBeginTime());
            }
            // Time edits count as changes only once the required fields are filled.
            if(isChange && mTitleAndTypeEmpty==false) {
                mChanged = true;
                bCalendarEventAttrsChanged=true;
            }

            Date etime1=activityItem.getEndTime();
            Date etime2= inputBean.getEndTime();
            if(etime1==null && etime2==null) {
                isChange =false;
            } else if(etime1==null && etime2!=null) {
                isChange=true;
            } else if(etime1!=null && !activityItem.getEndTime().equals(inputBean.getEndTime())) {
                isChange=true;
            }
            else {
                isChange=false;
            }
            if(bUpdate && isChange) {
                activityItem.setEndTime(inputBean.getEndTime());
            }
            if(isChange && mTitleAndTypeEmpty==false) {
                mChanged = true;
                bCalendarEventAttrsChanged=true;
            }

            String value1=activityItem.getDesc();
            String value2= inputBean.getDesc();

            if(value1==null){ value1="";}
            if(value2==null){ value2="";}
            isChange= value1.equals(value2)?false:true;
            if(bUpdate  && isChange) {
                activityItem.setDesc(inputBean.getDesc());
            }
            if(isChange) {
                mChanged = true;
                bCalendarEventAttrsChanged=true;
            }
            // Snapshot of the basic-info changes so far (cover, type, title, address, times,
            // description); later checks only raise mbBasicInfoChanged further.
            mbBasicInfoChanged=mChanged;

            // members's part
            //-------------

            isChange=false;
            boolean bEmptyEnrollItems=false;
            // A non-null working value is compared with the stored items, and a null working value
            // with stored items counts as a change. A public record with neither is marked empty,
            // so default items are generated when updating.
            if(mTempEnrollItems!=null)
            {
                isChange=mTempEnrollItems.equals(activityItem.getEnrollItems())?false:true;
            }
            else if(!TextUtils.isEmpty(activityItem.getEnrollItems()))
            {
                isChange=true;
            }
            else if(bPublicAct)
            {
                bEmptyEnrollItems=true;
            }

            if(bUpdate && (isChange || bEmptyEnrollItems) ) {
                if(bEmptyEnrollItems)
                {
                    mTempEnrollItems= WEAActivityHelper.getInstance().genDefaultEnrollItems();
                }
                activityItem.setEnrollItems(mTempEnrollItems);
            }
            if(isChange ) {
                mChanged = true;
            }

            // Published records are compared with their rebuilt group and member list, drafts with
            // their stored invitee list; null and empty count as equal.
            if (activityItem.beenPublished())
            {
                String temp1 = activityItem.generateGroupAndMemberIdList(false);
                String temp2 = tempUserIdList;

                if (temp1 == null) {
                    temp1 = "";
                }
                if (temp2 == null) {
                    temp2 = "";
                }
                isChange = temp1.equals(temp2) ? false : true;
            } else
            {
                value1=activityItem.getTempUserIdList();
                value2= tempUserIdList;
                if(value1==null){ value1="";}
                if(value2==null){ value2="";}
                isChange= value1.equals(value2)?false:true;
            }

            if (bUpdate && isChange)
            {
                    activityItem.setTempUserIdList(tempUserIdList);
            }
            if(isChange) {
                mChanged = true;
            }
            mbMembersChanged=isChange;

        // A reminder change also marks the calendar event for update and flags the reminder type.
        if(activityItem.getReminderOffsetType()!=inputBean.getReminderOffsetType())
        {
            isChange=true;
        }
        else
        {
            isChange=false;
        }
        if(bUpdate && isChange) {
            activityItem.setReminderOffsetType(inputBean.getReminderOffsetType());
        }
        if(isChange ) {
            mChanged = true;
            bCalendarEventAttrsChanged=true;
            bReminderTypeChanged=true;
            mbBasicInfoChanged = true;
        }
        if(activityItem.getRecurrenceType()!=inputBean.getRecurrenceType())
        {
            isChange=true;
        }
        else
        {
            isChange=false;
        }
        if(bUpdate && isChange) {
            activityItem.setRecurrenceType(inputBean.getRecurrenceType());
        }
        if(isChange ) {
            mChanged = true;
            mbBasicInfoChanged = true;
        }

        if(activityItem.getNeedEnroll()!=inputBean.getNeedEnroll())
        {
            isChange=true;
        }
        else
        {
            isChange=false;
        }
        if(bUpdate && isChange) {
            activityItem.setNeedEnroll(inputBean.getNeedEnroll());
        }
        if(isChange ) {
            mChanged = true;
            mbBasicInfoChanged = true;
        }
        Integer oldMaxCandidatee=activityItem.getMaxCandidatee();
        Integer newMaxCandidatee=inputBean.getMaxCandidatee();
        // Null-safe limit comparison: stored null with input 5 is a change, 5 with 5 is not.
        if(oldMaxCandidatee==null ? newMaxCandidatee!=null : !oldMaxCandidatee.equals(newMaxCandidatee))
        {
            isChange=true;
        }
        else
        {
            isChange=false;
        }
        if(bUpdate && isChange) {
            // Simple private gatherings never take the limit from the form; the invite screen
            // result sets it from the invitee count.
            if(!isSimplePrivateAct()) {
                activityItem.setMaxCandidatee(inputBean.getMaxCandidatee());
            }
          }
           // A simple private gathering with no invitees and no limit gets a limit of 1, so it
           // always holds at least its creator.
           if(StringUtils.isNull(tempUserIdList) && isSimplePrivateAct() && (activityItem.getMaxCandidatee()==null  || activityItem.getMaxCandidatee()==0))
           {
               activityItem.setMaxCandidatee(1);
           }
        if(isChange ) {
            mChanged = true;
            mbBasicInfoChanged = true;
        }


        // Deadline, fee, refund and switches are compared only when the input requires enrolment.
        boolean bNeedEnroll=inputBean.getNeedEnroll();
        if(bNeedEnroll) {
            Date time1 = activityItem.getAcceptingEndTime();
            Date time2 = inputBean.getAcceptingEndTime();
            if (time1 == null && time2 == null) {
                isChange = false;
            } else if (time1 == null && time2 != null) {
                isChange = true;
            } else if (time1 != null && !time1.equals(time2)) {
                isChange = true;
            } else {
                isChange = false;
            }
            if (bUpdate && isChange) {
                activityItem.setAcceptingEndTime(inputBean.getAcceptingEndTime());
            }
            if (isChange && mTitleAndTypeEmpty == false) {
                mChanged = true;
                mbBasicInfoChanged = true;
            }
            /// payment information
            String feePay1=activityItem.getFeePay();
            if(feePay1==null) {feePay1="";}

            String feePay=mFeePay;
            // An unset fee is compared and stored as "0.00". For example, a stored fee of "" with
            // mFeePay null gives "" versus "0.00", which counts as a change.
            if(StringUtils.isNull(mFeePay)) {feePay="0.00";}
            isChange=feePay1.equals(feePay)?false:true;
            if(bUpdate && isChange ) {
                activityItem.setFeePay(feePay);
            }
            if(isChange && mTitleAndTypeEmpty==false) {
                mChanged = true;
                mbBasicInfoChanged = true;
            }

            // CfgRefund change information
            String  cfgRefund1= activityItem.getCfgRefund();
            if(cfgRefund1==null) {cfgRefund1="";}

            String cfgRefund=mCfgRefund;
            if(StringUtils.isNull(mCfgRefund)) {cfgRefund="";}
            isChange=cfgRefund1.equals(cfgRefund)?false:true;
            if(bUpdate && isChange ) {
                // An empty refund setting is stored as null rather than an empty string.
                if(StringUtils.isNull(cfgRefund))
                {
                  cfgRefund=null;
                }
                activityItem.setCfgRefund(cfgRefund);
            }
            if(isChange ) {
                mChanged = true;
                mbBasicInfoChanged = true;
            }

            // switches tag change
            Log.d(TAG, "checkEntityChangedWithUpdate: switches:"+inputBean.getSwitchesTag());
            if(activityItem.getSwitchesTag()!=inputBean.getSwitchesTag())
            {
                isChange=true;
            }
            else
            {
                isChange=false;
            }
            if(bUpdate && isChange) {
                activityItem.setSwitchesTag(inputBean.getSwitchesTag());
            }
            if(isChange ) {
                mChanged = true;
                mbBasicInfoChanged = true;
            }

        }
            if(isChange ) {
                mChanged = true;
            }

        // 2, detail basic info
        String detailContentStr=findDetailFragment().getRichTextContent();

        // For edits, detail content counts as changed when it goes from empty to non-empty or
        // back, or when both texts differ. A non-empty draft always counts. The flag is lowered
        // only when both texts are non-empty and equal, so a true value otherwise carries over to
        // later calls.
        if(isEdit)
         {
             if((TextUtils.isEmpty(oldRichEditJsonString) && !TextUtils.isEmpty(detailContentStr) ) ||
                     (!TextUtils.isEmpty(oldRichEditJsonString) && TextUtils.isEmpty(detailContentStr)))
             {
                 mbDetailContentChanged = true;
             }
             if(!TextUtils.isEmpty(oldRichEditJsonString) && !TextUtils.isEmpty(detailContentStr))
             {
                 mbDetailContentChanged = oldRichEditJsonString.equals(detailContentStr)?false:true;
             }
             if(!TextUtils.isEmpty(detailContentStr) && activityItem!=null)
             {
                 if(activityItem.beDraft())
                 {
                     mbDetailContentChanged = true;

                 }
             }
         } // for new act
        else
         {
             // New records count any detail text as a change.
             if (!TextUtils.isEmpty(detailContentStr)) {
                 mbDetailContentChanged = true;
             }
         }

        if(mbDetailContentChanged)
        {
            mChanged=true;
            if(bUpdate) {

                // When copying, the detail fragment's current image names replace imgRTFileItems,
                // and a null list empties it. mbEmptyDetailData then decides whether saves write
                // or delete the detail file.
                List<String> imgList = findDetailFragment().filterRTImageNames();
                if(imgList!=null) {
                    int len = imgList.size();
                    String strFlags[] = imgList.toArray(new String[len]);
                    imgRTFileItems = new CopyOnWriteArrayList<>(strFlags);
                }
                else {
                    if(imgRTFileItems!=null) {
                        imgRTFileItems.clear();
                    }
                }

                if (!TextUtils.isEmpty(detailContentStr)) {
                    mbEmptyDetailData=false;
                }else
                {
                    mbEmptyDetailData=true;
                }
            }
        }
        // 3, schedule part
        if(!isSimplePrivateAct()) {
            String scheduleInfo = findScheduleFragment().getAdapterScheduleInfo();
            // Clearing the schedule removes the stored text when copying, and counts as a change
            // only when the stored text differs from oldScheduleInfo.
            if (TextUtils.isEmpty(scheduleInfo)) {
                mbScheduleChanged=false;
                if (activityItem.getScheduleInfo() != null) {
                    if (!activityItem.getScheduleInfo().equals(oldScheduleInfo)) {
                        mChanged = true; //only if different from original schedule info
                        mbScheduleChanged=true;
                    }
                    if (bUpdate) {
                        activityItem.setScheduleInfo(null);
                    }
                }

            } else {
                mbScheduleChanged=false;
                // New records treat any schedule text as a change; edits compare it with the
                // stored schedule.
                if (isEdit) {
                    isChange = !scheduleInfo.equals(activityItem.getScheduleInfo()) ? true : false;
                } else {
                    isChange = true;
                }
                if (isChange) {
                    mChanged = true;
                    mbScheduleChanged=true;
                }
                if (bUpdate) {
                    activityItem.setScheduleInfo(scheduleInfo);
                }
            }
        }
        return  mChanged;
    }

    /**
     * Always returns true. Its only effect is to fill a missing address with the "no address"
     * string resource.
     */
    private boolean validateInputValues() {

        boolean ok=true;
        //address
        if(activityItem.getAddress()==null ||activityItem.getAddress().length()==0 ) {
            activityItem.setAddress(this.getResources().getString(R.string.act_input_no_address));
        }

        return  ok;
    }


    /**
     * Copies input into activityItem with checkEntityChangedWithUpdate(true) and stops if that
     * fails. An existing record is saved locally through modifyAct, and its detail file and images
     * are rewritten. A new record is cached to get an id, its cover and thumbnail are renamed to
     * id-based names, and detail content is saved. In both cases the record then counts as an
     * edited one, isBackWithOperType becomes 1 and mChanged is cleared; onlySave adds a
     * confirmation toast.
     */
    private void saveNewAct(boolean onlySave) {

        Log.d(TAG, "saveFootprintAct: ");
        boolean bOnlySave=false;
        bOnlySave=onlySave;
        boolean checkedOk=checkEntityChangedWithUpdate(true);

        if(!checkedOk || !validateInputValues() )
        {
            return;
        }
        activityItem.setCreatorName(WEAContext.getInstance().getCurrNickName());
        if(isEdit) {
            allowPublished =true;
            if(activityItem.beDraft()) {

                // Drafts take a new creation date on every save; records already published keep
                // theirs.
                activityItem.setCreationDate(new Date());
            }

            //adjust acceptendTime
            boolean bNeedEnroll=activityItem.getNeedEnroll();
            if(bNeedEnroll) {
                Date beginTime=activityItem.getBeginTime();
                Date endTime=activityItem.getEndTime();
                Date acceptingETime=activityItem.getAcceptingEndTime();
                // The enrolment deadline defaults to the begin time and is clamped to the end
                // time. For example, with begin 9:00, end 11:00 and deadline 12:00 the deadline
                // becomes 11:00; with no deadline it becomes 9:00.
                if(acceptingETime==null)
                {
                    activityItem.setAcceptingEndTime(beginTime);
                }
                else {
                    if(endTime!=null && acceptingETime.after(endTime)){
                        activityItem.setAcceptingEndTime(endTime);
                    }
                }

            }
            if(mActMgr!=null) {
                mActMgr.modifyAct(activityItem, true, null);
            }
            if (mbDetailContentChanged) {
                if(!mbEmptyDetailData) {

                    if (imgRTFileItems != null && !imgRTFileItems.isEmpty()) {
                        // Image references in the rich text are switched to id-based names before
                        // the JSON is saved, then the files are renamed to match.
                        findDetailFragment().replaceFileNameImgs(mActivityId);
                        findDetailFragment().saveRTJsonDataLocally(false,false); //local
                        WEAActivityHelper.getInstance().renameActContentImgFiles(imgRTFileItems, mActivityId, (byte)1);

                    } else  {
                         findDetailFragment().saveRTJsonDataLocally(false,false);
                    }

                }
                else
                {
                    activityItem.setAttrContentFileName(null);
                    // Empty detail content deletes the stored JSON, named "1", the id and
                    // "_01.json"; for id 42 that is "142_01.json".
                    WEAActivityHelper.getInstance().removeActContentDataFile(String.format("1%d_01.json",mActivityId));
                }
                if(mActMgr!=null) {
                    mActMgr.modifyAct(activityItem, true, null);
                }
                // Deletes local images the saved text no longer uses and updates the saved-image
                // list.
                updateAndRemoveImgFilesOfActContent();

                // Refreshes the stored text used for the next comparison, unless bRefreshPublish
                // is still set.
                if (!bRefreshPublish) {
                    oldRichEditJsonString = findDetailFragment().getRichTextContent(); // for further judgement
                }
            }

            if (bCoverImgChanged) {
            }
        }
        else {

            activityItem.setCreationDate(new Date());
            //adjust acceptendTime
            boolean bNeedEnroll=activityItem.getNeedEnroll();
            if(bNeedEnroll) {
                Date beginTime=activityItem.getBeginTime();
                Date endTime=activityItem.getEndTime();
                Date acceptingETime=activityItem.getAcceptingEndTime();
                if(acceptingETime==null)
                {
                    activityItem.setAcceptingEndTime(beginTime);
                }
                else {
                    if(endTime!=null && acceptingETime.after(endTime)){
                        activityItem.setAcceptingEndTime(endTime);
                    }
                }

            }

            // Caching assigns the entity id. A non-positive id means caching failed, so the save
            // stops without touching the cover, detail or state flags.
            WEAActivityHelper.getInstance().newActivityItemToCache(activityItem);
            if(activityItem.getEntityId()<=0) {
                return;
            }

            mActivityId = activityItem.getEntityId();

            if (bCoverImgChanged) {

                // The cover was saved under a temporary name. The image and its thumbnail are
                // renamed to names derived from the new id, with both paths passed through
                // genMD5FilePath in the same way as when the file was saved.
                String coverImgName = WEAActivityHelper.getInstance().getCoverImgName(mActivityId, false);
                activityItem.setActIconFileName(coverImgName);

                String fromFile=FrameworkUtil.getFullPathOfImageFile(mNewImgName);
                String toFile=FrameworkUtil.getFullPathOfImageFile(coverImgName);

                fromFile=StringUtils.genMD5FilePath(fromFile);
                toFile=StringUtils.genMD5FilePath(toFile);

                WEAActivityHelper.getInstance().renameFileInSDcard(fromFile, toFile);

                String oldThumbnailImgName=StringUtils.genThumbnailFileName(mNewImgName,true);
                String thumbnailImgName=WEAActivityHelper.getInstance().getCoverImgName(mActivityId,true);
                fromFile=FrameworkUtil.getFullPathOfImageFile(oldThumbnailImgName);
                toFile=FrameworkUtil.getFullPathOfImageFile(thumbnailImgName);

                fromFile=StringUtils.genMD5FilePath(fromFile);
                toFile=StringUtils.genMD5FilePath(toFile);

                WEAActivityHelper.getInstance().renameFileInSDcard(fromFile, toFile);

                if(mActMgr!=null) {
                    mActMgr.modifyAct(activityItem, true, null);
                }

                // The basic fragment and mNewImgName follow the renamed file so later uploads find
                // it.
                findBasicFragment().updateCoverImage(coverImgName,false);
                mNewImgName=coverImgName;
            }

            if(mbDetailContentChanged) {

                if(!mbEmptyDetailData) {
                    if (imgRTFileItems != null && !imgRTFileItems.isEmpty()) {
                        findDetailFragment().replaceFileNameImgs(mActivityId);
                        findDetailFragment().saveRTJsonDataLocally(false,true); // local save
                        WEAActivityHelper.getInstance().renameActContentImgFiles(imgRTFileItems, mActivityId, (byte)1);

                    }   else  {
                        findDetailFragment().saveRTJsonDataLocally(false,true);
                    }


                    // The detail file name derived from the id is recorded in the bean and saved.
                    String dateFileName = WEAActivityHelper.getInstance().getFileNameOfDetailData(activityItem.getEntityId());
                    activityItem.setAttrContentFileName(dateFileName);
                    if(mActMgr!=null) {
                        mActMgr.modifyAct(activityItem, true, null);
                    }
                    updateAndRemoveImgFilesOfActContent();
                    oldRichEditJsonString = findDetailFragment().getRichTextContent(); // for further judgement
                }

            }

            // From here on the record counts as an edited one, so later saves and publishes take
            // the edit path.
            isEdit=true;
            allowPublished=true;
        }

        // New baseline for detecting schedule changes.
        oldScheduleInfo=activityItem.getScheduleInfo();

        isBackWithOperType=1;
        mChanged=false;

        // Refreshes the menu except for a plain save (onlySave true) made after a publish has set
        // bePublishing.
        if(!bOnlySave || !bePublishing) {
            refreshOptionsMenu(false);
        }

        if(bOnlySave)  {
            MsgUtil.showToast(this, "已成功保存!");
        }

    }

    /**
     * Deletes local images that were in the saved list but are not in the current one, then makes
     * the current list the saved one. For example, saved {a,b} with current {b,c} deletes a and
     * leaves [b,c]. It does nothing until the detail fragment has set oldRTImgFilesArr.
     */
    public void updateAndRemoveImgFilesOfActContent() {
        HashSet<String> oldFiles=null;
        HashSet<String> newFiles=null;
        if(oldRTImgFilesArr!=null)
        {
            oldFiles=new HashSet<>(oldRTImgFilesArr);
        }
        if(imgRTFileItems!=null){
            newFiles=new HashSet<>(imgRTFileItems);
        }
        if( oldFiles!=null) {
            if(newFiles!=null)
            {
                oldFiles.removeAll(newFiles);
            }
            if (!oldFiles.isEmpty()) {
                WEAActivityHelper.getInstance().deleteActContentImgFiles(oldFiles);
            }
            if (newFiles == null) {
                oldRTImgFilesArr.clear();
            } else {
                int len = imgRTFileItems.size();
                String strFlags[] = imgRTFileItems.toArray(new String[len]);
                oldRTImgFilesArr = new CopyOnWriteArrayList<>(strFlags);
            }
        }
    }

    /**
     * For an existing record it measures changes and saves them first. A draft is then published
     * through publishNewActivityInFormal, and a published record whose changes were just saved
     * through publishWithUpdate. A published record with no changes does nothing further. A new
     * record is saved if changed and then published as a draft.
     */
    public void publishActAction() {
        bePublishing=true;
        bRefreshPublish=false;

        if(isEdit) {
            // mChanged must reflect the current input before deciding whether to save.
            checkEntityChangedWithUpdate(false); //important
            if(mChanged )
            {
                saveNewAct(false);
                bRefreshPublish=true;
            }

            allowPublished=true;
            // Republish stays disabled while the draft publish runs; the error callback turns it
            // back on.
            if(activityItem.beDraft())
            {   allowPublished=false;
                refreshOptionsMenu(false);
                MsgUtil.showProgress("发布中...", mProgress);
                publishNewActivityInFormal(new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        MsgUtil.stopProgress(mProgress);

                        // Calendar events are added only for records with category 1 or 3, after
                        // the server has accepted the publish.
                        if(activityItem.getCategory()==1 || activityItem.getCategory()==3 ) {
                            getCalendarWrapper(CTypeCalendarAdded);
                        }
                        long actId=activityItem.getEntityId();
                        EventBus.getDefault().post(new WEAActivityBusEvent(WEAActivityBusEvent.Method.PUBLISHED,
                                activityItem.getCategory(),actId, getCurrLoginUserId(),""+actId));

                        finish();
                    }


                    @Override
                    public void onError(VolleyError error) {
                        allowPublished = true;
                        MsgUtil.stopProgress(mProgress);
                        refreshOptionsMenu(false);
                        // "notThrow" marks a cancel or a problem already reported to the user, so
                        // no second toast is shown.
                        if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().equals("notThrow")) {
                            ; // do not show an error
                        } else {
                            MsgUtil.showToast(ActNewActivity.this, "系统异常,发布失败！");
                        }
                    }
                });
            }
            else if (activityItem.beenPublished() && bRefreshPublish)
            {
                allowPublished = false;
                refreshOptionsMenu(false);
                publishWithUpdate();

                }
            }
        else { // publish a new entity
            // Saving first gives the record an id, which publishNewActivityInFormalOK needs. With
            // nothing entered the id stays 0 and that method shows the reminder instead.
            if(mChanged) {
                saveNewAct(false);  // transfer status to isEdit status
                allowPublished = false;
            }
            refreshOptionsMenu(false);
            MsgUtil.showProgress("发布中...", mProgress);
            publishNewActivityInFormal(new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    MsgUtil.stopProgress(mProgress);

                    if(activityItem.getCategory()==1 ||
                            activityItem.getCategory()==3 ) {
                        getCalendarWrapper(CTypeCalendarAdded);
                    }
                    long acitviyId=activityItem.getEntityId();
                    EventBus.getDefault().post(new WEAActivityBusEvent( WEAActivityBusEvent.Method.PUBLISHED,
                            activityItem.getCategory(),""+acitviyId));
                    finish();

                }

                @Override
                public void onError(VolleyError error) {
                    allowPublished = true;
                    MsgUtil.stopProgress(mProgress);
                    refreshOptionsMenu(false);
                    if (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().equals("notThrow")) {
                        ; // do not show an error
                    } else {
                        MsgUtil.showToast(ActNewActivity.this, "系统异常！"+error.getMessage());
                    }
                }
            });

        }
    }

    /**
     * A private draft with no invitees first asks whether to publish to the creator alone;
     * declining reports a "notThrow" error so the caller re-enables the menu silently.
     */
    public void publishNewActivityInFormal(final WEACallbackListener callBackLsner) {
        if(activityItem!=null) {
            //tip for candidate choice
            if(activityItem.beDraft() && !bPublicAct &&TextUtils.isEmpty(activityItem.getTempUserIdList()) ) {
                FrameworkUtil.showMessageOKCancel(ActNewActivity.this, "还没选被邀请人哦，只发布给自己吗?","确定","放弃",new
                        DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    publishNewActivityInFormalOK(callBackLsner);

                                }else
                                { if (callBackLsner != null) {
                                        callBackLsner.onError(new VolleyError("notThrow"));
                                    }
                                }
                            }
                        });

            }
            else
            {
                publishNewActivityInFormalOK(callBackLsner);
            }
        }

    }

    /**
     * An id of 0 means the record was never saved, so the user is told which fields to fill.
     * Otherwise createAct sends the record, and on return code 0 the worker thread adopts the
     * server id and removes the local draft. It then re-links any footprint record, moves the
     * detail file and images to the new id, and chains cover upload, detail upload and member
     * publish before reporting success. A non-zero code becomes the error "code:N desc".
     */
    public void publishNewActivityInFormalOK(final WEACallbackListener callBackLsner) {

        long draughtEntityId=activityItem.getEntityId();
        if(draughtEntityId==0) {
            String reminderInfo;
            if(activityItem.isPublicAct()) {
                reminderInfo= "提醒: 输入信息有误，发布失败，请检查类别和主题是否为空!";
            }
            else
            {
                reminderInfo= "提醒: 输入信息有误，发布失败，请检查主题是否为空!";
            }
            MsgUtil.showToastLong(this, reminderInfo);
            if (callBackLsner != null) {
                callBackLsner.onError(new VolleyError("notThrow"));
            }

            return;
        }

        final long draftActEntityId=draughtEntityId;
        if(mActMgr==null) {
            if (callBackLsner != null) {
                callBackLsner.onError(new VolleyError("notThrow"));
            }
            return;
        }

        if(activityItem.getCategory()==1)
        {
            int swichTag=activityItem.getSwitchesTag().intValue();
            activityItem.setSwitchesTag((byte)swichTag);
        }
        mActMgr.createAct(activityItem, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                if(response instanceof ResultRetCode) {
                    final ResultRetCode retCode = (ResultRetCode) response;
                    if (retCode.getRetCode() == 0) {
                        // File renames and the upload chain run on the worker thread, away from
                        // the main thread.
                        mWorkHandler.post(new Runnable() { //doing network upload for image
                            @Override
                            public void run() {
                                Log.d(TAG, "mWorkHandler: thread:" + Thread.currentThread().getId());

                                String retVal = retCode.getObj().toString();
                                long entityId = Long.valueOf(retVal);
                                activityItem.setEntityId(entityId);
                                mActivityId=entityId;
                                // The draft stored under the old local id is removed once the
                                // record exists under the server id.
                                mActMgr.removeAct(draftActEntityId,true,null);
                                // A record linked through footprint-or-act id is pointed at the
                                // new server id so the link survives the id change.
                                if(activityItem.getFootprintOrActId()>0)
                                {
                                    ActActivityBean ftActItem=mActMgr.findActivityById(activityItem.getFootprintOrActId());
                                    if(ftActItem!=null)
                                    {
                                        ftActItem.setFootprintOrActId(mActivityId);
                                        mActMgr.modifyAct(ftActItem,true,null);
                                    }

                                }

                                if(!mbEmptyDetailData)
                                {
                                    activityItem.setAttrContentFileName(WEAActivityHelper.getInstance().getFileNameOfDetailData(mActivityId));
                                    if(mActMgr!=null) {
                                        mActMgr.modifyAct(activityItem, true, null);
                                    }

                                    if(imgRTFileItems != null && ! imgRTFileItems.isEmpty()) {
                                        findDetailFragment().replaceFileNameImgs(mActivityId);

                                        findDetailFragment().saveRTJsonDataLocally(false,false);
                                        WEAActivityHelper.getInstance().renameActContentImgFiles(imgRTFileItems, mActivityId, (byte)1);
                                    }
                                    else
                                    {
                                        // Without images only the detail file needs to move from
                                        // the draft id to the server id.
                                        WEAActivityHelper.getInstance().renameDetailDataFile(mActivityId,draftActEntityId);
                                    }
                                }


                                updateAndUploadImgsOfAct(mActivityId,draftActEntityId,true, new WEACallbackListener() {
                                    @Override
                                    public void onFinish(Object response) {

                                        Log.d(TAG, "onFinish: updateAndUploadImgsOfAct ok");
                                        Log.d(TAG, "onFinish: thread:" + Thread.currentThread().getId());
                                        saveAndUploadDetailContentData(mActivityId,draftActEntityId,true, new WEACallbackListener() {
                                            @Override
                                            public void onFinish(Object response) {
                                                Log.d(TAG, "onFinish: saveAndUploadDetailContentData ok");

                                                publishActWithMembers(true, false, new WEACallbackListener() {
                                                    @Override
                                                    public void onFinish(Object response) {
                                                        Log.d(TAG, "onFinish: publishActWithMembers 1");
                                                        if(callBackLsner!=null) {
                                                            callBackLsner.onFinish("ok");
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(VolleyError error) {
                                                        Log.d(TAG, "onError: publishActWithMembers " + error.getMessage());
                                                        if(callBackLsner!=null) {
                                                            callBackLsner.onError(error);
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(VolleyError error) {
                                                Log.d(TAG, "onError: updateAndUploadImgsOfAct," + error.getMessage());
                                                if(callBackLsner!=null) {
                                                    callBackLsner.onError(error);
                                                }
                                            }

                                        });
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        if(callBackLsner!=null) {
                                            callBackLsner.onError(error);
                                        }
                                    }
                                });

                            }
                        });
                    } else if (callBackLsner != null) {
                        callBackLsner.onError(new VolleyError("code:"+retCode.getRetCode()+" "+retCode.getRetDesc()));
                    }

                } else if (callBackLsner != null) {
                    callBackLsner.onError(new VolleyError("unknow result type"));
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.d(TAG, "onError: ");
                if(callBackLsner!=null) {
                    callBackLsner.onError(error);
                }
            }
        });
    }



    /**
     * Works only when detail content changed and is not empty; otherwise it reports success at
     * once. It uploads the JSON file, then on a new thread removes any draft copy, uploads the
     * images, removes images no longer used and reports success. For example, kept {a,b} with
     * current {b,c} uploads c and removes a. On a first publish nothing is kept, so every current
     * image is uploaded.
     */
    void saveAndUploadDetailContentData(final long actId, final long draftActId, final boolean isNew, final WEACallbackListener callbackListener) {

        final String fileName=WEAActivityHelper.getInstance().getFileNameOfDetailData(actId);
        if(!mbEmptyDetailData && mbDetailContentChanged ) {
            mActMgr.uploadImageFile(actId, fileName, (byte)3, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    Log.d(TAG, "onFinish: uploadImageFile, "+fileName);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "uploadImageFile thread:" + Thread.currentThread().getId());
                            // Republish passes 0, so there is no draft file to remove.
                            if(draftActId>0) {
                                String draftDataFile=WEAActivityHelper.getInstance().getFileNameOfDetailData(draftActId);
                                WEAActivityHelper.getInstance().removeActContentDataFile(draftDataFile);
                            }

                            HashSet<String> oldFiles=null;
                            if(bRefreshPublish) {
                                if (oldRTKeptImgFilesArr != null) {
                                    oldFiles = new HashSet<>(oldRTKeptImgFilesArr);
                                } else {
                                    oldFiles = new HashSet<>(0);
                                }
                            }
                            else
                            {
                                oldFiles = new HashSet<>(0);
                            }

                            HashSet<String> newFiles=null;
                            if(imgRTFileItems!=null) {
                                newFiles=new HashSet<>(imgRTFileItems);
                            }
                            else
                            {
                                newFiles = new HashSet<>(0);
                            }
                            HashSet<String> toBeRemovedFiles=null;
                            if(oldFiles==null) { toBeRemovedFiles=new HashSet<>(0);}
                            else
                            {
                                toBeRemovedFiles=new HashSet<>(oldFiles);
                            }
                            if(newFiles!=null) {
                                toBeRemovedFiles.removeAll(newFiles);
                                newFiles.removeAll(oldFiles);//if old and current img list shared same image, it should not be uploaded again
                            }
                            if(!toBeRemovedFiles.isEmpty()) {
                            }
                            if (!newFiles.isEmpty()) {
                                List<String> newList = new ArrayList<>(newFiles);
                                List<String> uploadedFiles = uploadMultipleImages(actId, (byte)3, newList);
                                Log.d(TAG, "onFinish: uploaded files:"+uploadedFiles);
                            }
                            Log.d(TAG, "onFinish: after uploadMultipleImages");

                            if(!toBeRemovedFiles.isEmpty()) {
                                List<String> delList = new ArrayList<>(toBeRemovedFiles);
                                String fileName = delList.get(delList.size() - 1);
                                for (int i = 0; i < delList.size(); i++) {
                                    String imgFile = delList.get(i);
                                    mActMgr.removeImgFileForKey( imgFile, actId, true, true, (byte)1);
                                }
                                // Success is reported once the removal calls have been issued,
                                // whether any images were removed or not.
                                if (callbackListener != null) {
                                    callbackListener.onFinish("ok");
                                }

                            } else
                            {
                                if (callbackListener != null) {
                                    callbackListener.onFinish("ok");
                                }
                            }

                        }
                    }).start();
                }

                @Override
                public void onError(VolleyError error) {

                    Log.e(TAG, "saveAndUploadDetailContentData onError: "+error.getMessage());
                    if(callbackListener!=null) {
                        callbackListener.onError(error);
                    }

                }
            });
        }
        else {
            if(callbackListener!=null) {
                callbackListener.onFinish("ok");
            }
        }

    }

    /**
     * Blocks the calling thread until every submitted upload has called back, on success or error,
     * through mCountDownLatch sized to the list. Uploads run on a pool with one thread per
     * processor. The result holds the file names returned by the tasks, not upload outcomes, and
     * is null for a null or empty list.
     */
    private List<String> uploadMultipleImages(long actId,byte srcType, List<String> imgFiles) {
        List<String> uploadList;
        if( StringUtils.isNullOrEmpty(imgFiles) ) {
            uploadList=null;
        } else {
            uploadList = new ArrayList<>();
            mCountDownLatch= new CountDownLatch(imgFiles.size());
            List<Future<String>> futureList=new ArrayList<>();

            // create thread pool
            ExecutorService fixedThreadPool=Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            for (String fileName : imgFiles) {
                if(fileName!=null) {
                    Future<String> task=fixedThreadPool.submit(new UploadImgTask(actId,srcType,fileName));
                    futureList.add(task);

                }
            }
            try
            {
                Log.e(TAG, "upload start!!!"+System.currentTimeMillis());
                mCountDownLatch.await();
                Log.e(TAG, "upload done!!!"+System.currentTimeMillis());
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // shutdown lets the pool's threads end once their tasks finish; it does not cancel
                // them.
                fixedThreadPool.shutdown();
            }
            for (Future<String> future : futureList) {

                try {
                    uploadList.add(future.get());
                    Log.e(TAG, "future result = "+future.get().toString());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
        return  uploadList;
    }


    /**
     * Renames the local cover and its thumbnail to names derived from mActivityId and saves that
     * name into the bean locally. It then uploads the thumbnail, then the full image, deleting
     * each local copy after its upload succeeds. A record without a cover reports success straight
     * away.
     */
    void updateAndUploadImgsOfAct( final long actId,final long draftActId,final boolean isNew, final WEACallbackListener callBackLsner)
    {
        final String fileName=activityItem.getActIconFileName();
        if(fileName!=null && fileName.length()>0)
        {
            final String newImgName= WEAActivityHelper.getInstance().getCoverImgName(mActivityId,false);
            final String newThumbImgName= WEAActivityHelper.getInstance().getCoverImgName(mActivityId,true);

            String fromFile= FrameworkUtil.getFullPathOfImageFile(fileName);
            String fromThumbFile=FrameworkUtil.getFullPathOfImageFile(StringUtils.genThumbnailFileName(fileName, true));
            final String toFile= FrameworkUtil.getFullPathOfImageFile(newImgName);
            final String toThumbFile=FrameworkUtil.getFullPathOfImageFile(newThumbImgName);

            String fromFileMd5=StringUtils.genMD5FilePath(fromFile);
            String toFileMd5=StringUtils.genMD5FilePath(toFile);
            WEAActivityHelper.getInstance().renameFileInSDcard(fromFileMd5, toFileMd5);

            fromFileMd5=StringUtils.genMD5FilePath(fromThumbFile);
            toFileMd5=StringUtils.genMD5FilePath(toThumbFile);
            WEAActivityHelper.getInstance().renameFileInSDcard(fromFileMd5, toFileMd5);

            mNewImgName=newImgName;
            activityItem.setActIconFileName(newImgName);
            mActMgr.modifyAct(activityItem,true,null);


            refreshAndUploadImgs(actId,newThumbImgName,new WEACallbackListener(){
                @Override
                public void onFinish(Object response) {
                    Log.d(TAG, "onFinish: refreshAndUploadImgs --- "+newThumbImgName);

                    String toFileMd5=StringUtils.genMD5FilePath(toThumbFile);
                    // The thumbnail's local file is removed in the background after its upload;
                    // the full image follows the same pattern below.
                    new RemoveFileTask().execute(new String[]{toFileMd5});
                    refreshAndUploadImgs(actId,newImgName,new
                            WEACallbackListener(){
                                @Override
                                public void onFinish(Object response) {
                                    Log.d(TAG, "onFinish: refreshAndUploadImgs --- "+newImgName);
                                    String toFileMd5=StringUtils.genMD5FilePath(toFile);
                                    new RemoveFileTask().execute(new String[]{toFileMd5});
                                    if(callBackLsner!=null) {
                                        callBackLsner.onFinish("ok");
                                    }
                                }
                                @Override
                                public void onError(VolleyError error) {
                                    if(callBackLsner!=null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            });


                }

                @Override
                public void onError(VolleyError error) {
                    if(callBackLsner!=null) {
                        callBackLsner.onError(error);
                    }
                }
            });

        } else
        {
              if(callBackLsner!=null) {
                    callBackLsner.onFinish("ok");
               }
        }
    }


     /**
      * A file missing from local storage counts as success with nothing to upload. Otherwise the
      * file is uploaded as type 1 and the result is passed on.
      */
     void refreshAndUploadImgs(long actId, String imgFileName, final WEACallbackListener callBackLsner)
    {
        if(imgFileName!=null && imgFileName.length()!=0)
        {

            String imgFileUrl= FrameworkUtil.getFullPathOfImageFile(imgFileName);
            if(!FrameworkUtil.fileIsExists(StringUtils.genMD5FilePath(imgFileUrl)))
            {
                Log.e(TAG, "refreshAndUploadImgs: 本地没有找到该封面图片 - "+imgFileName );
                if(callBackLsner!=null) {
                    callBackLsner.onFinish("ok");
                }
                return;
            }

            mActMgr.uploadImageFile(actId, imgFileName, (byte)1, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    if(callBackLsner!=null) {
                        callBackLsner.onFinish("ok");
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if(callBackLsner!=null) {
                        callBackLsner.onError(error);
                    }
                }
            });
        } else
        {
            if(callBackLsner!=null) {
                callBackLsner.onFinish("ok");
            }
        }
    }

    void publishActWithMembers(final boolean isNew, final boolean bRefresh,final WEACallbackListener callBackLsner) {
       Log.d(TAG, "publishActWithMembers: userIdList:"+tempUserIdList+" originalList:"+originalTempUserIdList);
        // A private record with no invitees is published to its creator alone; for creator 42 the
        // list becomes ";42".
        if(!isPublicAct() && TextUtils.isEmpty(tempUserIdList)) // private activity, add themselves
        {
            tempUserIdList=";"+activityItem.getCreator();
        }
        WEAActivityHelper.getInstance().publishActWithMembers(activityItem, tempUserIdList,originalTempUserIdList, bRefresh,new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                Log.d(TAG, "onFinish: publishActWithMembers 2");
                // A successful member publish sets the home-button state to 2.
                isBackWithOperType=2;

                if(callBackLsner!=null) {
                    callBackLsner.onFinish("ok");
                }

            }

            @Override
            public void onError(VolleyError error) {
                Log.d(TAG, "onError: publishActWithMembers");
                MsgUtil.showToast(ActNewActivity.this, "Error:" + error.getMessage());

                if(callBackLsner!=null) {
                    callBackLsner.onError(error);
                }
            }
        });
    }


    /**
     * Sends the changed record to the server with modifyAct. On return code 0 it saves the record
     * locally and posts NewActModifiedOK, which starts the cover, detail and member steps in
     * handleMessage. Any other code, unexpected response or network error posts
     * NewActModifiedFailed with a VolleyError for the toast.
     */
    public void publishWithUpdate() {

        Log.d(TAG, "publishWithUpdate: ");
        if(activityItem!=null && mActMgr!=null) {
            allowPublished=true; // restore allowd publish flag
            MsgUtil.showProgress(" 更新发布中...",mProgress);

            if(activityItem.getCategory()==1)
            {
                int swichTag=activityItem.getSwitchesTag().intValue();
                activityItem.setSwitchesTag((byte)swichTag);
            }
            mActMgr.modifyAct(activityItem, false, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    if(response instanceof ResultRetCode) {
                        final ResultRetCode retCode = (ResultRetCode)response;

                      if(retCode.getRetCode()==0 )
                      {
                          mActMgr.modifyAct(activityItem,true,null);
                          mActivityId=activityItem.getEntityId();
                          Message mesg=new Message();
                          mesg.what=NewActModifiedOK;
                          mHandler.sendMessage(mesg);
                      }
                      else
                      {
                          Log.e(TAG, "onFinish: "+retCode.getRetCode()+" desc:"+retCode.getRetDesc());
                          VolleyError error=new VolleyError("code:"+retCode.getRetCode()+" "+retCode.getRetDesc());
                          Message mesg=new Message();
                          mesg.what=NewActModifiedFailed;
                          mesg.obj=error;
                          mHandler.sendMessage(mesg);
                      }
                    } else
                    {
                        Log.e(TAG, "onFinish: unknow result type");
                        VolleyError error=new VolleyError("unknow result type");
                        Message mesg=new Message();
                        mesg.what=NewActModifiedFailed;
                        mesg.obj=error;
                        mHandler.sendMessage(mesg);

                    }
                }

                @Override
                public void onError(VolleyError error) {
                    allowPublished = true;
                    Message mesg=new Message();
                    mesg.what=NewActModifiedFailed;
                    mesg.obj=error;
                    mHandler.sendMessage(mesg);
                }
            });
        }
    }


    private String mImgStoreDir;
    /**
     * Temporary capture name used by the camera and album helpers; after a crop it becomes a cover
     * name derived from the id.
     */
    private String mNewImgName="output_img.jpg";
    /**
     * Created in initView; loads picked and cropped images from disk asynchronously.
     */
    AsyncOriginalImageLoaderByPath mLocalImgLoader=null;

    /**
     * Second republish step. The cover is uploaded only when it changed and has a file name;
     * otherwise success is posted at once so the chain moves on.
     */
    public void reUpdateAndUploadImgsOfAct(final long actId) {
        Log.d(TAG, "reUpdateAndUploadImgsOfAct: ");
        if(bCoverImgChanged && !TextUtils.isEmpty(activityItem.getActIconFileName())) {
            updateAndUploadImgsOfAct(actId, actId, true, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {

                    Log.d(TAG, "onFinish: updateAndUploadImgsOfAct ok");
                    Message mesg=new Message();
                    mesg.what=NewCoverImgUploadOK;
                    mHandler.sendMessage(mesg);
                }

                @Override
                public void onError(VolleyError error) {
                    Log.d(TAG, "onError: updateAndUploadImgsOfAct");
                    allowPublished = true;
                    Message mesg = new Message();
                    mesg.what = NewCoverImgUploadFailed;
                    mesg.obj = error;
                    mHandler.sendMessage(mesg);
                }
            });
        } else
        {
            Message mesg=new Message();
            mesg.what=NewCoverImgUploadOK;
            mHandler.sendMessage(mesg);
        }
    }

    //use MsgUtil.stopProgress() in handler
    public void reSaveAndUploadDetailContentData() {
        Log.d(TAG, "reSaveAndUploadDetailContentData: ");
        if(!mbDetailContentChanged ) {
            Message mesg = new Message();
            mesg.what =NewContentDataImgUploadOK;
            mHandler.sendMessage(mesg);
        }
        else
        {
            saveAndUploadDetailContentData(mActivityId, 0L,true, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    Log.d(TAG, "onFinish: saveAndUploadDetailContentData ok");
                    Message mesg=new Message();
                    mesg.what=NewContentDataImgUploadOK;
                    mHandler.sendMessage(mesg);

                }

                @Override
                public void onError(VolleyError error) {
                    allowPublished = true;
                    Log.d(TAG, "onError: updateAndUploadImgsOfAct,"+error.getMessage());
                    Message mesg=new Message();
                    mesg.what=NewContentDataImgUploadFailed;
                    mesg.obj=error;
                    mHandler.sendMessage(mesg);
                }
            });

        }
    }

    /**
     * Fourth republish step. After the members are published, the Volley cache and image loader
     * entries for the cover and thumbnail URLs are invalidated so the new cover is fetched instead
     * of the cached one.
     */
    public void rePublishActWithMembers() {
        Log.d(TAG, "rePublishActWithMembers: ");
        publishActWithMembers(false, true,new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                Log.d(TAG, "onFinish: publishActWithMembers 1 - with cover image");

                String imgUrlKey=  WEAActivityHelper.getInstance().getRemoteUrlOfCoverImage(activityItem.getCreator(),mActivityId,false);
                String thumbImgUrlKey=WEAActivityHelper.getInstance().getRemoteUrlOfCoverImage(activityItem.getCreator(),mActivityId,true);
                mVolleyQueue.getCache().invalidate(imgUrlKey, true);
                mImageLoader.invalidate(imgUrlKey);
                mVolleyQueue.getCache().invalidate(thumbImgUrlKey,true);
                mImageLoader.invalidate(thumbImgUrlKey);

                Message mesg=new Message();
                mesg.what=NewActMembersAdded;
                mHandler.sendMessage(mesg);
            }

            @Override
            public void onError(VolleyError error) {
                allowPublished = true;
                Log.d(TAG, "onError: publishActWithMembers "+error.getMessage());

                Message mesg=new Message();
                mesg.what=NewActMembersAddFailed;
                mesg.obj=error;
                mHandler.sendMessage(mesg);

            }
        });
    }

    /**
     * Final republish step. It updates the calendar event if title, times, description or reminder
     * changed, and returns RESULT_OK with "republished". It then posts REPUBLISHED, plus
     * ACT_DATA_FILE_RELOADED when the detail content changed, and finishes.
     */
    public void rePublishUpdateComplete() {

        Log.d(TAG, "rePublishUpdateComplete: ");
        if(bCalendarEventAttrsChanged)
        {
            getCalendarWrapper(CTypeCalendarUpdated);
        }
        Intent intent=new Intent();
        intent.putExtra("republished",true);
        setResult(RESULT_OK,intent);
        long actId=activityItem.getEntityId();
        int method=WEAActivityBusEvent.Method.REPUBLISHED;
        EventBus.getDefault().post(new WEAActivityBusEvent( method,
                activityItem.getCategory(),actId, getCurrLoginUserId(),""+actId));

       if(mbDetailContentChanged)
       {
           method=WEAActivityBusEvent.Method.ACT_DATA_FILE_RELOADED;
           EventBus.getDefault().post(new WEAActivityBusEvent( method,
                   activityItem.getCategory(),actId, getCurrLoginUserId(),""+actId));

       }
       finish();
    }



    /**
     * Returns the fragment the pager adapter has registered for a position, or null when the page
     * has not been created or another adapter is set.
     */
    public Fragment findFragmentByPosition(int position) {

        Fragment fragment = null;
        if(mViewPager!=null) {
            if(mViewPager.getAdapter() instanceof ViewPagerAdapter) {
                ViewPagerAdapter viewPagerAdapter = (ViewPagerAdapter)mViewPager.getAdapter();
                fragment = viewPagerAdapter.getRegisteredFragment(position);

            }
        }
        return fragment;
    }


    public NewActBasicFragment findBasicFragment()
    {
        // Null unless page 0 currently holds a NewActBasicFragment; the detail and schedule
        // lookups below work the same for pages 1 and 2.
        Fragment fragment=findFragmentByPosition(0);
        if(fragment!=null && fragment instanceof NewActBasicFragment)
        {
            fragment=(NewActBasicFragment)fragment;
        }
        else
        {
            fragment=null;
        }
        return (NewActBasicFragment)fragment;
    }

    public NewActDetailFragment findDetailFragment()
    {
        Fragment fragment=findFragmentByPosition(1);
        if(fragment!=null && fragment instanceof NewActDetailFragment)
        {
            fragment=(NewActDetailFragment)fragment;
        }
        else
        {
            fragment=null;
        }

        return (NewActDetailFragment)fragment;
    }

    public NewActScheduleFragment findScheduleFragment() {

        Fragment fragment=findFragmentByPosition(2);
        if(fragment!=null && fragment instanceof NewActScheduleFragment)
        {
            fragment=(NewActScheduleFragment)fragment;
        }
        else
        {
            fragment=null;
        }
        return (NewActScheduleFragment)fragment;
    }

       /**** menu view  ************************************************************** ActionSheet.OnActionSheetSelected **********/

   public void showActionSheetForPhoto() {

       // Shows the photo source sheet; the choice comes back through onClick.
       ActionSheet.showSheet(this,this,null);
   }


    @Override
    public void onClick(int whichButton) {
        switch (whichButton) {
            case 1:
                takePhoto();
                break;
            case 2:
                chooseFromAlbum();
                break;

        }
    }


    /**
     * Resets the capture name to the temporary file. Images for the detail page (position 1) are
     * not cropped, while covers are.
     */
    private void takePhoto() {
        boolean bCrop=true;
        mNewImgName="output_img.jpg";
        if(getCurrPagerPosition()==1) {
            bCrop=false;
        }
        WEAActivityHelper.getInstance().takePhoto(this,mNewImgName, bCrop);
    }

    private void chooseFromAlbum() {
        boolean bCrop=true;
        Log.d(TAG, "chooseFromAlbum: ");
        if(getCurrPagerPosition()==1) {
            bCrop=false;
        }
        WEAActivityHelper.getInstance().chooseFromAlbum(this, mNewImgName, bCrop);
    }

       /***** onactivityresult *****************/


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        int currPosition=-1; // 0-basic, 1-detail, 2-schedule
        if(mViewPager.getAdapter() instanceof  ViewPagerAdapter) {
            currPosition = mViewPager.getCurrentItem();
        }

        Log.d(TAG, "onActivityResult: currPos:" + currPosition + " requestCode:" + requestCode);

        switch (requestCode) {
            // photo taken or chosen from album, with or without crop
            case 1:
            case 2:
            case 11:
            case 12:
                // Photo and album results, with or without a crop request, are handled by the
                // helper.
                WEAActivityHelper.getInstance().onActivityResult(this, null,requestCode, resultCode, data);
                break;
            case 3: // cropped photo
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "onActivityResult: cropped photo");
                    // The cropped result is saved under a cover name built from the current id,
                    // which is 0 for an unsaved record; saveNewAct renames it once the record gets
                    // an id.
                    mNewImgName= WEAActivityHelper.getInstance().getCoverImgName(mActivityId, false);
                    bitmapFactorySaveFile("output_img.jpg", mNewImgName);
                }
                break;

            case 4: // image display
                if (resultCode == RESULT_OK) {
                    String imgUrlPath=data.getStringExtra("imgUrl");
                    String deletedStr=data.getStringExtra("Deleted");
                    // Any value other than "true" leaves deleted false; a deletion is only logged.
                    boolean deleted=false;
                    if(deletedStr.equals("true"))
                        deleted=true;
                    if(deleted) {
                        File file = new File(imgUrlPath);
                        String fileName = file.getName();
                        if (fileName != null) {
                            Log.d(TAG, "onActivityResult: fileName:" + fileName);
                        }
                    }
                }
                break;

            case 6: // position point on map
                if(resultCode==RESULT_OK)
                {
                    // Public addresses combine the province-city-district line and the street on
                    // two lines; private ones use the street alone. The basic fragment receives
                    // the result under the "address" key.
                    areaInfo=(HashMap<String,String>)data.getSerializableExtra("AreaId");
                    if(areaInfo!=null) {
                        String provCity = AddressUtil.outAreaAddressPCD(areaInfo, false, false, false);
                        String address=null;
                        if (isPublicAct()) {
                            address = String.format("%s\n%s", provCity, areaInfo.get("StreetName"));
                        } else {
                            address = areaInfo.get("StreetName");
                        }
                        String mapCenterPosition = areaInfo.get("CurrLocationPoint");
                        Log.d(TAG, "onActivityResult: mapInfo:" + areaInfo.toString() + " address:" + address);
                        findBasicFragment().updateItemInAdapter("address", address,true);

                    }
                }
                break;

            case 1004: // invited friend id list
                if(resultCode==RESULT_OK)
                {
                    tempUserIdList=data.getStringExtra("idListStr");
                    boolean bMeIn=data.getBooleanExtra("bMeIn",false);
                    Log.d(TAG, "onActivityResult: tempuserIdList:"+tempUserIdList);
                    // The current user is not counted as an invitee. Only a whole entry of the
                    // friends part ("groups;friends") equal to the id is the current user.
                    int countOfUsersInvited= WEAActivityHelper.getInstance().countOfUserIdInvited(tempUserIdList);
                    // For example, with list "g1;5,7" and current user 7 the friends part gives
                    // ",5,7,", which contains ",7,", so the count drops by one; user 57 would not
                    // match ",7,".
                    if(!TextUtils.isEmpty(tempUserIdList) && ("," + tempUserIdList.substring(tempUserIdList.indexOf(';') + 1) + ",").contains("," + currLoginUserId + ",") ) {
                        countOfUsersInvited--;
                    }

                    // The adapter key is the resource id written as decimal text, not the string
                    // it refers to.
                    String invitingItemVal= String.valueOf(R.string.new_act_priv_inviting_title);
                    if(isPublicAct()) {
                         invitingItemVal= String.valueOf(R.string.new_act_inviting_title);
                    }


                    // A positive count shows how many friends were chosen; zero clears the item.
                    if(countOfUsersInvited>0) {
                        String invitedValue= String.format("选择了 %d 好友", countOfUsersInvited);
                        findBasicFragment().updateItemInAdapter(invitingItemVal, invitedValue, true);
                    }
                    else
                    {
                        findBasicFragment().updateItemInAdapter(invitingItemVal, "",true);
                    }

                    // refresh the changed state
                    if(!isPublicAct()) {
                        // Only private records rerun change detection here; public invitees are
                        // compared the next time the check runs.
                        refreshOptionsMenu(true);
                    }


                    if(!TextUtils.isEmpty(tempUserIdList)) {
                        // A private record, or a public one where the user opted in, gets the
                        // current user's id appended; for example "g1;5,7" with user 9 becomes
                        // "g1;5,7,9".
                        if(activityItem.isPublicAct()==false ||  bMeIn==true) {
                            tempUserIdList = tempUserIdList + "," + currLoginUserId;
                        }
                    } else
                    {
                        if(bMeIn) {
                            tempUserIdList = tempUserIdList + "," + currLoginUserId;
                        }

                    }

                    // A simple private gathering's limit follows the invitees, plus one if the
                    // user joins; for example 3 invitees with bMeIn gives 4.
                    if(activityItem!=null && isSimplePrivateAct()) {
                        if(bMeIn) {
                            activityItem.setMaxCandidatee(countOfUsersInvited + 1);
                        }
                        else
                        {
                            activityItem.setMaxCandidatee(countOfUsersInvited);
                        }

                    }
                }
                break;

            case 1008: // enroll items
                if(resultCode==RESULT_OK)
                {
                    // New enrolment items are checked against the bean at once so that the menu
                    // reflects the change.
                    mTempEnrollItems=data.getStringExtra("enrollItems");
                    refreshOptionsMenu(true);
                }
                break;

            case 1011: // fee and refund condition
                if(resultCode==RESULT_OK)
                {
                     // A free fee is shown as free. Public records append the refund rule in
                     // parentheses, and private records show the fee text alone.
                     mFeePay=data.getStringExtra("feepay");
                     mCfgRefund=data.getStringExtra("refundCondition");
                     String itemTitle=String.valueOf(R.string.new_act_fee_title);
                     String itemVal;
                    if(mFeePay!=null) {
                        if (ActActivityBean.isFree(mFeePay)) {
                            itemVal = "免费";
                        } else if (isPublicAct()) {
                            String refundInfo = WEAActivityHelper.getInstance().displayRefundCondition(this, mCfgRefund, true);
                            itemVal = mFeePay + "   (" + refundInfo + ")";
                        } else {
                            itemVal=mFeePay;
                        }
                    } else
                    {
                        itemVal=mFeePay;
                    }

                    findBasicFragment().updateItemInAdapter(itemTitle,itemVal,true);
                    refreshOptionsMenu(true);
                }

                break;
        }
    }




    @Override
    public void bitmapFactory(Uri uri)
    {
        if(uri==null) {
            Log.d(TAG, "bitmapFactory: uri is null");
            return;

        }
        Log.d(TAG, "bitmapFactory: uri:"+uri.getPath());
        String realPath=WEAActivityHelper.getInstance().getRealPathFromURI(this,uri);
        final Handler imgHandler;
        int currPos=getCurrPagerPosition();
        if(currPos==1) // detail
        {
            imgHandler=findDetailFragment().getDetailHandler();
        } else
        {
            imgHandler=mHandler;
        }
        mLocalImgLoader.loadBitmapByPath(realPath,null,0, false, new AsyncOriginalImageLoaderByPath.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imagePath) {
                int num= FrameworkUtil.getRandomNumberInRange(2,65536);
                String fileName="1001_"+num+".JPG";
                if(isEdit || isOpenForEditing) {
                    // Records opened for editing or already saved get names with the id; for id 42
                    // and number 1234 that is "142_1234.JPG", otherwise "1001_1234.JPG".
                    fileName="1"+mActivityId+"_"+num+".JPG";
                }
                AsyncImageSave imgSave =new AsyncImageSave(fileName,imageBitmap,imgHandler);
                imgSave.bNeedRecycle=true;

                imgSave.execute();
            }
        });


    }


    /**
     * Loads the temporary crop file and saves it under newImgName. It also saves a thumbnail whose
     * name comes from genThumbnailFileName, and both saves report to mHandler. A null name on
     * either side stops before any loading.
     */
    public void bitmapFactorySaveFile(String imgFileName,final String newImgName) {

        if(imgFileName==null ||newImgName==null){
           Log.d(TAG, "bitmapFactory: original or new image file name should not be null");
            return;
        }
        Log.d(TAG, "bitmapFactory: original:"+imgFileName);

        final String oldImgFileUrl= FrameworkUtil.getFullPathOfImageFile(imgFileName);

        mLocalImgLoader.loadBitmapByPath(oldImgFileUrl,null,0, false, new AsyncOriginalImageLoaderByPath.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imagePath) {
                // A copy is taken first because AsyncImageSave recycles imageBitmap, and the
                // thumbnail still needs the pixels.
                Bitmap bkImg=imageBitmap.copy(imageBitmap.getConfig(),false);
                AsyncImageSave imgSave =new AsyncImageSave(newImgName,imageBitmap,mHandler);
                imgSave.bNeedRecycle=true; // imageBitmap will be recycled
                imgSave.execute();
                String imgFileName=StringUtils.genThumbnailFileName(newImgName,true);
                makeThumbnailAndSave(bkImg,imgFileName, true);
            }
        });

    }

   /**
    * Returns the pager's current page, or -1 before the pager exists.
    */
   public  int getCurrPagerPosition() {
        int currPosition=-1;
        if(mViewPager!=null) {
            currPosition = mViewPager.getCurrentItem();
        }
        return  currPosition;
    }
/** getter & setter --------------------------------**/
    public String getTempUserIdList() {
        return tempUserIdList;
    }

    public String getEnrollItems() {
        return mTempEnrollItems;
    }

    public String getFeePay()
    {
        return mFeePay;
    }
    /**
     * Working limit and switches for the fragments; the bean receives the form values through
     * checkEntityChangedWithUpdate.
     */
    public int getMaxCandidatee() {
        return mMaxCandidatee;
    }

    public void setMaxCandidatee(int mMaxCandidatee) {
        this.mMaxCandidatee = mMaxCandidatee;
    }

    public byte getSwitchesTag() {
        return mSwitchesTag;
    }

    public void setSwitchesTag(byte mSwitchesTag) {
        this.mSwitchesTag = mSwitchesTag;
    }

    public String getCfgRefund() {
        return mCfgRefund;
    }


    public boolean isAllowFeeUpdated() {
        return mbAllowFeeUpdated;
    }

    public HashMap<String,String> getAreaInfo() { return areaInfo; }

    public long getCurrLoginUserId() {
        return currLoginUserId;
    }

    public MotorTrackerViewPager getmViewPager() {
        return mViewPager;
    }

    /**
     * Fills areaInfo for the location picker. With no bean it loads the default area. A bean with
     * no city, district or address leaves the map empty. A public record without a city also falls
     * back to the default. Otherwise it splits the city field at the comma into province and city,
     * adds district, street and, for public records, coordinates, and applies handleSpecialArea.
     */
    public  void setupAddressInfoDict() {
        if(areaInfo==null) {
            areaInfo = new HashMap<>();
        }
        if(activityItem==null) {
            areaInfo=AddressUtil.getAreaInfoFromDefault();

        }
       else
        {
            if(activityItem.getCityName()==null && activityItem.getDistrictName()==null && activityItem.getAddress()==null ) {

                return;
            }

            String provCity= activityItem.getCityName();
            String district=activityItem.getDistrictName();
            String street=activityItem.getAddress();
            String prov=null;
            String city=null;

            if(provCity!=null && provCity.length()>0) {

               // For example, "Guangdong,Shenzhen" gives province Guangdong and city Shenzhen; a
               // value without a comma gives a province only.
               String arr[]=TextUtils.split(provCity,",");
                if(arr!=null && arr.length>0) {
                  prov=arr[0];
                    if(arr.length>1) {
                         city = arr[1];
                    }
                }



            } else
            {
                if(bPublicAct)
                {
                    areaInfo=AddressUtil.getAreaInfoFromDefault();
                    return;
                }
            }

            if(bPublicAct) {
                if (activityItem.getLongitude() != null && activityItem.getLatitude() != null) {
                    // Locale.US keeps the decimal point as '.', so longitude 113.9 and latitude
                    // 22.5 become "113.900000,22.500000".
                    String lngLatStr = String.format(Locale.US, "%.6f,%.6f", activityItem.getLongitude(), activityItem.getLatitude());
                    areaInfo.put("CurrLocationPoint", lngLatStr);
                }
            }
            if(prov!=null && prov.length()>0) {
                areaInfo.put("ProvinceName",prov);
            }
            if(city!=null && city.length()>0) {
                areaInfo.put("CityName",city);
            }

            if(district!=null && district.length()>0) {
                areaInfo.put("DistrictName",district);
            }
            if(street!=null) {
                areaInfo.put("StreetName",street);
            }
            AddressUtil.handleSpecialArea(areaInfo);
        }
    }


    /**
     * Prefills a new record according to where the screen was opened from. A footprint sets the
     * title from the nickname, copies that record's members and links its id. A single user sets
     * ";" followed by the id, for example ";42", when the id is positive. A group uses the given
     * text. The invitees also become originalTempUserIdList.
     */
    public void handleCalleeInfo() {

        if(mCalleeInfo!=null) {
            Object calleeTypeObj=mCalleeInfo.get("CalleeType");
            Object value=mCalleeInfo.get("CalleeValue");

            if(value!=null && (value instanceof  Bundle)) {
                String calleeType=calleeTypeObj.toString();
                Bundle bundle=(Bundle)value;

                if(calleeType.equals("Footprint")) {

                    String nickName=bundle.getString("NickNameId");
                    String actIdStr=bundle.getString("entityId");
                    long actId=Long.valueOf(actIdStr);

                    activityItem.setTitle(String.format("%s 来了,大家聚聚吧",nickName));
                    ActActivityBean footActItem = getmActMgr().findActivityById(actId);
                    if (footActItem != null) {
                        tempUserIdList = footActItem.generateGroupAndMemberIdList(false);
                        originalTempUserIdList = tempUserIdList;
                        activityItem.setTempUserIdList(tempUserIdList);
                    }
                    activityItem.setFootprintOrActId(actId);
                }
                else if(calleeType.equals("SingleUserInfo"))
                {
                    String userIdStr = bundle.getString("entityId");
                    if(!TextUtils.isEmpty(userIdStr) && Integer.valueOf(userIdStr)>0 ) {
                        tempUserIdList = ";" + userIdStr;
                        originalTempUserIdList = tempUserIdList;
                        activityItem.setTempUserIdList(tempUserIdList);
                    }
                }
                else if(calleeType.equals("GroupInfo"))
                {
                    String groupStr = bundle.getString("entityId");
                    if(!TextUtils.isEmpty(groupStr)) {
                        tempUserIdList = groupStr;
                        originalTempUserIdList = tempUserIdList;
                        activityItem.setTempUserIdList(tempUserIdList);
                    }

                }
            }
        }
    }

    @Subscribe
    public void handleActityEvent(final WEAActivityBusEvent event)
    {

        if(event!=null)
        {
            int tag=event.getMethod();
            switch (tag)
            {
                case WEAActivityBusEvent.Method.ACT_TYPE_UPDATED:
                case WEAActivityBusEvent.Method.ACT_TITLE_UPDATED:
                    refreshOptionsMenu(true);
                    break;

            }
        }
    }


    /**
     * Stores the operation type first, because checkPermissionAndHandleCalendar, and any later
     * permission result, reads it from mCalendarOperType.
     */
    private void getCalendarWrapper(final byte opType)
    {
        Log.d(TAG, "getCalendarWrapper: ");

        mCalendarOperType=opType;
        checkPermissionAndHandleCalendar(this,activityItem,null);
    }

  /**
   * Builds a 200 by 200 thumbnail with ThumbnailUtils.extractThumbnail, which may recycle the
   * input when bOriginRecycled is set. It saves an ARGB_4444 copy through AsyncImageSave, which
   * reports to mHandler. A null bitmap is ignored.
   */
  public void  makeThumbnailAndSave(Bitmap originalImg, String thumbNailName, boolean bOriginRecycled) {

      if (originalImg != null) {
          int options = 0;
          if (bOriginRecycled) options = ThumbnailUtils.OPTIONS_RECYCLE_INPUT;
          Bitmap thumbNailImg = ThumbnailUtils.extractThumbnail(originalImg, 200, 200, options);
          AsyncImageSave imgSave =new AsyncImageSave(thumbNailName,thumbNailImg.copy(Bitmap.Config.ARGB_4444,true),mHandler);
          imgSave.bNeedRecycle=true;
          imgSave.execute();
      }
   }

    public CopyOnWriteArrayList<String> getImgRTFileItems() {
        return imgRTFileItems;
    }

    /**
     * The detail fragment replaces the image list and sets the stored text and image lists through
     * these setters; the save and upload code reads them.
     */
    public void setImgRTFileItems(CopyOnWriteArrayList<String> imgRTFileItems) {

        this.imgRTFileItems = imgRTFileItems;
    }

    public void setOldRichEditJsonString(String oldRichEditJsonString) {
        this.oldRichEditJsonString = oldRichEditJsonString;
    }

    public void setOldRTImgFilesArr(CopyOnWriteArrayList<String> oldRTImgFilesArr) {
        this.oldRTImgFilesArr = oldRTImgFilesArr;
    }

    public void setOldRTKeptImgFilesArr(CopyOnWriteArrayList<String> oldRTKeptImgFilesArr) {

        this.oldRTKeptImgFilesArr = oldRTKeptImgFilesArr;
    }

    /**
     * Lets fragments send messages to the main-thread handler and therefore into handleMessage.
     */
    public void sendHandlerMesg(Message mesg) {
        mHandler.sendMessage(mesg);
    }

   /**
    * An empty info text is replaced by "refreshMenu" so that obj is never null, which the
    * CIndicatorChanged case requires before it marks a change.
    */
   public void refreshMenuItem(String info) {

       Message mesg=new Message();
       mesg.what=CIndicatorChanged;
       mesg.obj=TextUtils.isEmpty(info)?"refreshMenu":info;
       mHandler.sendMessage(mesg);
   }

    //adapter for viewpager
    class ViewPagerAdapter  extends SmartFragmentStatePagerAdapter {


        /**
         * The adapter's getRegisteredFragment, used by findFragmentByPosition, returns the
         * fragments built in getItem.
         */
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0, 1 and 2 build the basic, detail and schedule fragments titled from
         * tabNames; getCount follows tabNames, so position 2 exists only when a third title was
         * added.
         */
        @Override
        public Fragment getItem(int position) {

            NewActBaseFragment fragment=null;
            Log.d(TAG, "getItem: pos:"+position);
            switch (position) {
                case 0:
                    fragment= NewActBasicFragment.newInstance(tabNames.get(position));
                    break;
                case 1:
                    fragment=NewActDetailFragment.newInstance(tabNames.get(position));
                    break;
                case 2:
                    fragment=NewActScheduleFragment.newInstance(tabNames.get(position));
                    break;
                default:
                    fragment=NewActBasicFragment.newInstance(tabNames.get(position));
                    break;

            }
            return fragment;
        }
        @Override
        public int getCount() {
            return tabNames.size();
        }
    }

    /**
     * Handler for the worker looper. Its handleMessage takes no action, so the worker thread only
     * runs Runnables posted through mWorkHandler.
     */
    public class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            Object obj=msg.obj;
            int what =msg.what;
        }
    }


     /**
      * Starts one asynchronous upload and returns its file name straight away. The upload callback
      * counts down the shared mCountDownLatch on both success and error, so uploadMultipleImages
      * stops waiting even when an upload fails.
      */
     private class UploadImgTask implements Callable {
        private String imgFile;
        private long actId;
        private byte srcType;

        public UploadImgTask(long actId,byte srcType,String imgName) {

            this.actId=actId;
            this.srcType=srcType;
            imgFile=imgName;

        }
        @Override
        public Object call() throws Exception {

              mActMgr.uploadImageFile(this.actId,imgFile,srcType,new WEACallbackListener(){
                  @Override
                  public void onFinish(Object response) {
                      Log.d(TAG, "onFinish: image uploaded:"+imgFile);
                      mCountDownLatch.countDown();
                  }

                  @Override
                  public void onError(VolleyError error) {
                      Log.e(TAG, "onError: failed upload image:"+imgFile+" msg:"+error.getMessage());
                      mCountDownLatch.countDown();
                  }

                  });
            return this.imgFile;
        }
    }


}
