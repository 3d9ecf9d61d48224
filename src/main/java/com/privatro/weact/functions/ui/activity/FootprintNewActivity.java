/*
 * Screen for creating or editing a footprint item: it shows the current or stored position on a
 * map, lets the user type an address and a greeting, pick recipients and attach captioned photos,
 * then saves the item locally or publishes it. Each edit updates a field, and
 * checkEntityChangedWithUpdate compares those fields with activityItem to enable the save and
 * publish menu items. Photos go from the picker or camera through bitmapFactory into asynchronous
 * saves, whose handler messages fill imgFileItems. Publishing creates the item on the server,
 * removes the draft, renames image files to the new id, uploads them one at a time and then sends
 * the item to the chosen members.
 */
package com.privatro.weact.functions.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.WEAMultiplePermissionListener;
import com.privatro.weact.common.base.WEAPermissionListenerIntf;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.utils.GlideLoader;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.NewFootprintImgGridAdapter;
import com.privatro.weact.functions.bo.ActBaseImg;
import com.privatro.weact.functions.bo.EActState;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.ui.widget.ActionSheet;
import com.privatro.weact.functions.ui.widget.ScrollGridView;
import com.privatro.weact.user.ui.activity.GroupFriendsActivity;
import com.privatro.weact.utils.AMapUtil;
import com.privatro.weact.utils.AsyncImageSave;
import com.privatro.weact.utils.AsyncOriginalImageLoaderByPath;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.RemoveFileTask;
import com.privatro.weact.utils.StringUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageSelector;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加新的足迹, 显示位置信息.
 */
public class FootprintNewActivity extends BaseActionBarActivity implements Handler.Callback, AMapLocationListener,
        LocationSource, GeocodeSearch.OnGeocodeSearchListener, WEAPermissionListenerIntf, NewFootprintImgGridAdapter.OnAdapterClickListener, ActionSheet.OnActionSheetSelected {
    private static final String TAG = FootprintNewActivity.class.getSimpleName();
    /**
     * Request code matched in onRequestPermissionsResult; the Dexter requests made in
     * requestLocationCameraPermissions do not pass it.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 110;
    private final String PLUS_TAG_ICON = "2001_plus_tag";
    /**
     * File name handed to WEAActivityHelper when choosing from the album and when onActivityResult
     * forwards request codes 1, 2, 11 and 12.
     */
    private String mNewImgName = "output_img.jpg";

    private MapView mMapView;
    private TextView mToWhoTV;
    private Button mToWhoBtn;
    private Switch mToSelfSwt;
    private EditText mAddressET;
    private Button mRelocateBtn;
    private EditText greetingInfoET;
    /**
     * True once the item exists in storage: set when a passed id was found, and after the first
     * successful save of a new item, so later saves call modifyAct instead of creating a new
     * entry.
     */
    boolean isEdit = false;
    /**
     * True only when the screen opened with an existing item; it hides the relocate button, keeps
     * initLoc from starting location, and switches new image names to the id-based form.
     */
    boolean isOpenForEditing = false;
    /**
     * Result of the latest checkEntityChangedWithUpdate; it enables the save menu item, and if it
     * is still true after a save attempt, publishing is cancelled.
     */
    boolean mChanged;
    boolean isFirtLoad = false;
    /**
     * Lets prepareMapForEditing reverse-geocode the stored position once; cleared there.
     */
    boolean isFirstOpenForEditing = false;

    private TextView mAddPicImgTV;
    private ScrollGridView mAlbumGV;

    /**
     * Suppresses the menu refresh at the end of saveFootprintAct while a publish is running.
     */
    boolean bePublishing;   // 是否正在发表
    boolean mAllowPublished;// 是否允许发表
    /**
     * Decides in refreshAndUploadImgs whether the loaded images serve as the old set;
     * publishFootprintActAction sets it to false.
     */
    boolean bRefreshPublish; // 是否更新发布

    /**
     * Comma-separated original image names as kept in the item's schedule info, for example
     * 240_1.JPG,240_7.JPG; rebuilt from imgFileItems on every change check.
     */
    private String imgNameListStr;
    private List<ActBaseImg> oldImgFilesArr;
    /**
     * Copy of the images loaded at open; refreshAndUploadImgs diffs against it to delete images
     * that were removed since.
     */
    private List<ActBaseImg> oldKeptImgFilesArr;
    private NewFootprintImgGridAdapter mGridAdapter;

    private long activityId;
    private Uri mNewImgUri;
    private String greetingInfo;
    private String locationAddress;
    /**
     * Recipient list in the form prepareToWhoForEditing parses: the segment after the first ';'
     * holds user ids, so ';42' means user 42 alone. Null means no recipients chosen.
     */
    private String tempUserIdList;
    /**
     * Recipient list as it was at load or as set by the caller, passed next to the current list to
     * publishActWithMembers.
     */
    private String originalTempUserIdList;
    /**
     * Last saved position as 'longitude,latitude'; checkEntityChangedWithUpdate compares the
     * current point with it and updates it on save.
     */
    private String originalLocationInfoStr;

    /**
     * Read by the home button, where value 1 posts a MODIFIED event before finishing.
     */
    private byte isBackWithOperType; // 由顶部导航返回时, 用户操作类型: 0-未操作, 1-只更新保存, 2-已发布
    /**
     * 0 means no pending request; showPermissionGranted acts only when it is non-zero and resets
     * it to 0 after the action has run.
     */
    private byte operType;          // 临时操作类型, 1-定位, 2-拍照, 3-其它

    /**
     * Images currently attached, in grid order; the grid shares this list, and its extra last slot
     * (position equal to the size) is the add button.
     */
    private List<ActBaseImg> imgFileItems = null;
    /**
     * Upload queue copied from imgFileItems; uploadNextPic removes its head on each step.
     */
    private List<ActBaseImg> mImgFileItemsUL = null;
    private Menu optionsMenu;

    private ActivityMgrIntf mActMgr;
    private ActActivityBean activityItem;
    private MultiplePermissionsListener allPermissionsListener; // 授权监听器
    private ViewGroup rootView;
    /**
     * Bit set of granted permissions: 1 location, 2 camera, 4 storage. Camera plus storage gives
     * 6, or 7 with location as well; showPermissionGranted tests for at least 6 before opening the
     * picker.
     */
    private byte mPermissionsGranted;
    /**
     * Countdown of images still to finish uploading; the upload callback fires when it reaches
     * zero.
     */
    private int mFilesCnt;
    /**
     * Comma-terminated names of images whose upload failed, only logged.
     */
    private String mFilesFailedToUpload;

    private boolean mCrop = false;//是否启用裁剪
    private String mImgStoreDir = null;
    @SuppressLint("HandlerLeak")
    private Handler mHandler;

    private Integer[] items = null;

    private AsyncOriginalImageLoaderByPath mImgLoader;

    // 下面是处理地址用到的对象
    private AMap aMap;
    private Marker mCurrentMarker; // curr position
    private GeocodeSearch geocoderSearch;  // search address approach
    private String inputAfterText;
    private boolean bResetText;

    // 下面部分是定位用的
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    private OnLocationChangedListener mListener = null;
    /**
     * Makes onLocationChanged recentre the map and replace the marker only on the first fix after
     * a start; the relocate button sets it back to true.
     */
    private boolean isFirstLoc = true;

    /**
     * Position that is saved with the item; the start value stands until a fix or a stored
     * position replaces it.
     */
    private LatLonPoint mLatLonPoint = new LatLonPoint(31.15515137, 121.30883315);

    /**
     * Preselected paths handed to the image selector; bitmapFactory clears it, so each picker
     * opens with nothing preselected.
     */
    private ArrayList<String> mImgsPath = new ArrayList<>();
    /**
     * Paths still waiting after a multiple selection; handleNextPic takes them one by one.
     */
    private List<String> mImgPathList = null; // selected files

    /**
     * Captions keyed by image file name; turned into the JSON of the item's tags info through
     * notesMapToList.
     */
    private Map<String, String> mImgNotesMap; // pic, notes
    private ProgressDialog mProgress;

    /**
     * Filled in onCreate from the CalleeType and CalleeValue extras when the value is not empty;
     * read by handleCalleeInfo.
     */
    Map<String, Object> mCalleeInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Iconics factory must be installed before super.onCreate inflates anything, so that
        // icon fonts in the layout are resolved.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footprint_new);
        // First child of the content frame, used as the snackbar anchor in
        // createPermissionListeners, which therefore has to run after this.
        rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        if (mHandler == null)
            mHandler = new Handler(this);

        // prepare passed parameters
        Intent intent = getIntent();
        activityId = intent.getLongExtra("entityId", 0L);
        // Caller details must be in mCalleeInfo before initData runs, since initData calls
        // handleCalleeInfo for a new item.
        if (intent.hasExtra("CalleeType")) { // 这是其它模块传递过来的调用者参数
            String calleeType = intent.getStringExtra("CalleeType");
            String calleeVal = intent.getStringExtra("CalleeValue");
            if (!TextUtils.isEmpty(calleeVal)) {
                mCalleeInfo = new HashMap<>();
                mCalleeInfo.put("CalleeType", calleeType);
                mCalleeInfo.put("CalleeValue", calleeVal);
            }
        }

        mPermissionsGranted = 0;
        operType = 0; // first init this flag
        mProgress = new ProgressDialog(this);
        // initData decides between new and existing item and fills the fields; initView needs
        // imgFileItems for the adapter; initListener needs the views.
        initData();
        initView();
        initListener();
        createPermissionListeners();

        // The MapView must receive onCreate before initMap calls getMap.
        mMapView.onCreate(savedInstanceState);// map view init
        initMap();
        if (isOpenForEditing) {
            greetingInfoET.setText(greetingInfo);
            // For an existing item the stored address, greeting and recipients are shown, and the
            // stored position is geocoded once.
            mRelocateBtn.setEnabled(!isFirstOpenForEditing);
            mRelocateBtn.setVisibility(View.GONE); // should be gone when open for editing
            mAddressET.setText(locationAddress);  // no matter the operType is, it need to show the location address once it has value
            prepareToWhoForEditing();
            if (isFirstOpenForEditing)
                prepareMapForEditing();
        } else { // create a new item
            // A new item opened from another module with recipients already set shows them right
            // away.
            if (mCalleeInfo != null && !TextUtils.isEmpty(activityItem.getTempUserIdList())) { // from other moduels
                prepareToWhoForEditing();
            }
            // Marks the pending request as location; on the location grant, showPermissionGranted
            // runs configMyLocation, which creates the client and starts locating.
            operType = 1;
            requestLocationCameraPermissions();// when no activity id provided, locate current pos.
        }
    }

    // 创建顶部菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so refreshOptionsMenu and onPrepareOptionsMenu can reach its items.
        getMenuInflater().inflate(R.menu.act_foot_new_top_menu, menu);
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRetVal = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Log.d(TAG, "onOptionsItemSelected: home back is clicked");
            // Only a plain update (value 1) posts MODIFIED here; the publish path posts PUBLISHED
            // itself and finishes the screen.
            if (isBackWithOperType == 1) {
                long actId = activityItem.getEntityId();
                WEAActivityBusEvent updEvent = new WEAActivityBusEvent(WEAActivityBusEvent.Method.MODIFIED,
                        activityItem.getCategory().byteValue(), actId, 0, "" + actId);
                updEvent.setbDraft(activityItem.beDraft());
                EventBus.getDefault().post(updEvent);
            }
            finish();
        } else if (id == R.id.action_bar_save) {
            Log.d(TAG, "onOptionsItemSelected: save");
            saveFootprintAct();
        } else if (id == R.id.action_bar_publish) {
            Log.d(TAG, "onOptionsItemSelected: publish");
            publishFootprintActAction();
        } else
            bRetVal = super.onOptionsItemSelected(item);
        return bRetVal;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt after refreshOptionsMenu invalidates the menu: the save item follows mChanged
        // and the publish item follows mAllowPublished. Items are read from the menu stored in
        // onCreateOptionsMenu.
        if (menu != null) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                MenuItem item = optionsMenu.getItem(i);
                if (item != null && item.getItemId() == R.id.action_bar_save) {
                    Log.d(TAG, "onPrepareOptionsMenu: save button found, changed:" + mChanged);
                    item.setEnabled(mChanged);
                }
                if (item != null && item.getItemId() == R.id.action_bar_publish) {
                    Log.d(TAG, "onPrepareOptionsMenu: publish button found, allowed publish:" + mAllowPublished);
                    item.setEnabled(mAllowPublished);
                }
            }
        }
        return true;
    }

    /**
     * With checkInputs true, recomputes mChanged without writing into activityItem, then asks the
     * system to rebuild the menu, which calls onPrepareOptionsMenu. Does nothing before
     * onCreateOptionsMenu has stored the menu.
     */
    private void refreshOptionsMenu(boolean checkInputs) {
        // this is used to refresh UI element in this option menu
        if (optionsMenu != null) {
            int size = optionsMenu.size();
            Log.d(TAG, "refreshOptionsMenu: size:" + size);
            if (checkInputs)
                checkEntityChangedWithUpdate(false);
            invalidateOptionsMenu();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the grid's image cache, stops and destroys the location client if one was
        // created, turns off the location layer and destroys the map view.
        if (mGridAdapter != null && mGridAdapter.getSimpleImgLoader() != null)
            mGridAdapter.getSimpleImgLoader().flushCache();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        aMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mCalleeInfo = null;
    }

    // 以下的三个方法也需要重写, 与MapView的生命周期有关系
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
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

    private void initView() {
        LinearLayout llyt = (LinearLayout) findViewById(R.id.new_footprint_content_llyt);

        mToWhoBtn = (Button) findViewById(R.id.new_footprint_toWho_btn);
        mToWhoTV = (TextView) findViewById(R.id.new_footprint_towho_tv);
        mToSelfSwt = (Switch) findViewById(R.id.new_footprint_to_self_btn);
        mAddressET = (EditText) findViewById(R.id.new_footprint_address_tv);
        mRelocateBtn = (Button) findViewById(R.id.new_footprint_relocate_btn);
        mMapView = (MapView) findViewById(R.id.new_footprint_map_view);

        mAddPicImgTV = (TextView) findViewById(R.id.new_footprint_add_pic_img_btn);
        mAlbumGV = (ScrollGridView) findViewById(R.id.new_footprint_album_gv);

        greetingInfoET = (EditText) findViewById(R.id.new_footprint_desc_et);

        // The adapter receives the imgFileItems list itself, so changes made elsewhere appear
        // after notifyDataSetChanged.
        mGridAdapter = new NewFootprintImgGridAdapter(this, imgFileItems, this);
        if (mAlbumGV != null)
            mAlbumGV.setAdapter(mGridAdapter);

        if (mImgLoader == null) {
            mImgLoader = new AsyncOriginalImageLoaderByPath(this);
        }

        // Tapping the empty content area hides the keyboard.
        llyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrameworkUtil.hideKeyboardOfActivity(FootprintNewActivity.this);
            }
        });
    }

    private void initData() {
        if (mActMgr == null)
            mActMgr = new ActivityMgrImpl();
        tempUserIdList = null;
        originalTempUserIdList = null;
        mImgNotesMap = new HashMap<>();
        // A positive id loads the stored item; if none is found activityItem stays null and the
        // new-item branch below takes over.
        if (activityId > 0) {
            activityItem = mActMgr.findActivityById(activityId);
            isOpenForEditing = true;
            isEdit = true;
            isFirstOpenForEditing = true;
        }
        if (activityItem == null) {
            isOpenForEditing = false;
            isEdit = false;
            mAllowPublished = true;
            // New-item defaults: a title built from the current nickname, creator and organizer
            // set to the current user, category 2, type footprint and status new.
            activityItem = new ActActivityBean();
            String creator = WEAContext.getInstance().getCurrNickName();
            activityItem.setTitle("来自" + creator + "的足迹");
            activityItem.setCreator(WEAContext.getInstance().getCurrentUserId());
            activityItem.setOrganizer(activityItem.getCreator());
            activityItem.setCategory((byte) 2);
            activityItem.setType("足迹");
            activityItem.setStatus((byte) EActState.ActStateNew.getValue());
            originalLocationInfoStr = null;
            imgNameListStr = null;
            oldImgFilesArr = null;
            oldKeptImgFilesArr = null;
            handleCalleeInfo();
        }
        if (imgFileItems == null)
            imgFileItems = new ArrayList<>();
        mImgStoreDir = FrameworkUtil.getAppInfoStorageImgDir();
        if (isEdit && activityItem != null) {
            greetingInfo = activityItem.getDesc();
            originalLocationInfoStr = activityItem.getMyLocationInfo();
            locationAddress = activityItem.getAddress();
            // The schedule info holds the comma list of image names and the tags info a JSON map
            // of name to caption; for example 240_1.JPG,240_7.JPG with a caption only for
            // 240_1.JPG yields two items, the second with a null caption.
            imgNameListStr = activityItem.getScheduleInfo();
            String tempNotesStr = activityItem.getTagsInfo(); // get notes
            if (imgNameListStr != null) {
                List<String> tempArr = Arrays.asList(TextUtils.split(imgNameListStr, ","));
                // now split notes items
                if (StringUtils.isNotNull(tempNotesStr)) {
                    mImgNotesMap = WEAJsonHelper.getInstance().jsonStringToMap(tempNotesStr);
                    if (mImgNotesMap == null)
                        mImgNotesMap = new HashMap<>();
                }
                if (tempArr != null && tempArr.size() != 0) {
                    int size = tempArr.size();
                    if (oldImgFilesArr == null)
                        oldImgFilesArr = new ArrayList<>(size);
                    else
                        oldImgFilesArr.clear();
                    for (int i = 0; i < size; i++) {
                        String fileName = tempArr.get(i);
                        String notes = mImgNotesMap.get(fileName);
                        oldImgFilesArr.add(new ActBaseImg(fileName, notes));
                    }
                } else
                    oldImgFilesArr = null;
                // Two independent copies: imgFileItems is edited by the user, and
                // oldKeptImgFilesArr keeps the loaded set for the later diff.
                oldKeptImgFilesArr = new ArrayList<>(oldImgFilesArr);
                imgFileItems = new ArrayList<>(oldImgFilesArr); // replica new array for storage
            }
            // Drafts keep their raw recipient list; published items rebuild it from their groups
            // and members.
            if (activityItem.beDraft()) {
                mAllowPublished = true;
                tempUserIdList = activityItem.getTempUserIdList();
            } else
                tempUserIdList = activityItem.generateGroupAndMemberIdList(false);
            if (tempUserIdList != null)
                originalTempUserIdList = tempUserIdList;
        }
    }

    private void initListener() {
        if (mToWhoBtn != null) {
            // Opens the friend picker with the current list; its result returns under request code
            // 1004.
            mToWhoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("idListStr", tempUserIdList);
                    intent.setClass(FootprintNewActivity.this, GroupFriendsActivity.class);
                    startActivityForResult(intent, 1004);
                }
            });
        }

        if (mRelocateBtn != null) {
            mRelocateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick: relocate is clicked");
                    // Without a client, or without bit 1 in mPermissionsGranted, permissions are
                    // requested first; otherwise a running location is stopped and restarted with
                    // isFirstLoc true, so the map recentres on the next fix.
                    operType = 1; // 1-定位, 2-拍照, 3-其它
                    if (mLocationClient == null) {
                        requestLocationCameraPermissions(); // operType设置为1, 表示定位
                    } else if ((mPermissionsGranted & 1) > 0) {
                        if (mLocationClient.isStarted()) {
                            mLocationClient.stopLocation();
                        }
                        isFirstLoc = true;
                        MsgUtil.showProgress("定位中...", mProgress); // 显示提示
                        mLocationClient.startLocation();
                    } else
                        requestLocationCameraPermissions(); // operType设置为1, 表示定位
                }
            });
        }

        if (mToSelfSwt != null) {
            mToSelfSwt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Checked means only the current user: the list becomes ';' plus that id, the
                    // form prepareToWhoForEditing recognises as self. Unchecked clears the list.
                    // Both set mChanged directly instead of rechecking all fields.
                    if (isChecked) {
                        if (mToWhoBtn != null) {
                            mToWhoBtn.setVisibility(View.INVISIBLE);
                            mToWhoTV.setVisibility(View.INVISIBLE);
                        }
                        tempUserIdList = ";" + WEAContext.getInstance().getCurrentUserId();
                        mChanged = true;
                    } else {
                        if (mToWhoBtn != null && mToWhoBtn.getVisibility() != View.VISIBLE) {
                            mToWhoBtn.setVisibility(View.VISIBLE);
                        }
                        tempUserIdList = null;
                        mChanged = true;
                    }
                    refreshOptionsMenu(false);
                }
            });
        }

        greetingInfoET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d(TAG, "onTextChanged: len:" + charSequence.length());
                // Keeps greetingInfo in step with the field; when mChanged is already true no
                // recheck is run, since the save item is already on.
                greetingInfo = charSequence.toString();
                if (!mChanged)
                    refreshOptionsMenu(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mAddressET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot of the text before each edit, so an emoji insertion can be rolled back.
                if (!bResetText) {
                    inputAfterText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputValue = s.toString();
                if (!bResetText && mAddressET != null) {
                    // Only insertions of two or more characters are inspected. If the inserted run
                    // contains an emoji, the field is reset to the snapshot and the cursor moved
                    // to the end; setText runs this watcher again for the restored text. When
                    // bResetText is set, one pass is skipped and the flag cleared.
                    if (count >= 2) {//表情符号的字符长度最小为2
                        CharSequence input = s.subSequence(start, start + count);
                        if (StringUtils.containsEmoji(input.toString())) {
                            Toast.makeText(FootprintNewActivity.this, "不支持输入表情符号", Toast.LENGTH_SHORT).show();
                            mAddressET.setText(inputAfterText);
                            Editable etext = mAddressET.getText();
                            Selection.setSelection(etext, etext.length());
                            inputValue = etext.toString();
                        }
                    }
                } else {
                    bResetText = false;
                }
                // locationAddress always takes the final text, whether edited, restored or filled
                // from a location fix.
                locationAddress = inputValue;
                if (!mChanged)
                    refreshOptionsMenu(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 对所用到的各个权限来进行逐个校验
        switch (requestCode) {
            // Only request code 110 is handled; any other code passes straight to the superclass.
            case REQUEST_CODE_ASK_PERMISSIONS: {
                String permission = permissions[0];

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        ) {
                    // All request are granted.
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        permission)) {
                    // permission is always denied
                    MsgUtil.showToastLong(this, "温馨提示:\n " +
                            "为了您能设定漂亮的图片，本应用需要拍照权限");
                } else {
                    if (Manifest.permission.CAMERA.equals(permission)) {
                        MsgUtil.showToastLong(this, "要设定图片，本应用需要拍照权限，请先到手机设置里打开权限");
                    }
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 接收图片保存等处理发送过来的事件
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the main thread through mHandler, which is given to each AsyncImageSave. Case
        // 256 carries a saved file name: names containing thumbnail are skipped, an original
        // becomes a grid item (reusing an existing entry with that name) and the next queued
        // picture starts, so a multiple selection is processed one picture at a time. Case 272
        // with a payload marks the item changed; case 512 shows its payload as a toast.
        Object obj = msg.obj;
        switch (msg.what) {
            case 256: {
                Log.d(TAG, "handleMessage: 图片添加成功");
                if (obj != null) {
                    String fileName = obj.toString();                   // 获取图片名
                    if (!fileName.contains("thumbnail")) {
                        ActBaseImg baseImg = getBaseImgFromFileItems(fileName);
                        if (baseImg == null)
                            baseImg = new ActBaseImg(fileName, null);
                        imgFileItems.add(baseImg);
                        mGridAdapter.notifyDataSetChanged();        // 刷新GridView界面
                        refreshOptionsMenu(true);
                        handleNextPic();
                    }
                }
            }
            break;
            case 272: {
                if (obj != null) {
                    mChanged = true;
                    refreshOptionsMenu(false);
                }
            }
            break;
            case 512:
                MsgUtil.showToast(this, obj == null ? "未知错误" : obj.toString());
                break;
        }
        return true;
    }

    /**
     * 处理发送过来的个人与组编号信息
     */
    void handleCalleeInfo() {
        // Only reached for a new item, from initData. SingleUserInfo with a positive numeric id
        // becomes ';' plus the id, for example ';42'; GroupInfo is stored unchanged. Both set
        // originalTempUserIdList and the item's own list as well, so the next change check sees no
        // recipient difference.
        if (mCalleeInfo != null) {
            Object calleeTypeObj = mCalleeInfo.get("CalleeType"); //已知的值:'GroupInfo''SingleUserInfo'
            Object value = mCalleeInfo.get("CalleeValue");
            String calleeType = calleeTypeObj.toString();
            if (calleeType.equals("SingleUserInfo")) {
                if (value != null) {
                    String userIdStr = value.toString();
                    if (!TextUtils.isEmpty(userIdStr) && Integer.valueOf(userIdStr) > 0) {
                        tempUserIdList = ";" + userIdStr;
                        originalTempUserIdList = tempUserIdList; // to avoid duplicated possible in subsequent processing
                        activityItem.setTempUserIdList(tempUserIdList);
                    }
                }
            } else if (calleeType.equals("GroupInfo")) {
                if (value != null) {
                    String groupStr = value.toString();
                    if (!TextUtils.isEmpty(groupStr)) {
                        tempUserIdList = groupStr;
                        originalTempUserIdList = tempUserIdList; // to avoid duplicated possible in subsequent processing
                        activityItem.setTempUserIdList(tempUserIdList);
                    }
                }
            }
        }
    }

    //--------------------------------下面是定位相关的代码-----------------------------------
    /**
     * 初始化地图
     */
    public void initMap() {
        // The map and marker are created once; the marker is moved by onRegeocodeSearched or
        // replaced by onLocationChanged.
        if (aMap == null) {
            aMap = mMapView.getMap();// 获得地图的实例
            mCurrentMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_ROSE)));
        }
        // Reverse-geocoding answers come back to this activity in onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);// 设置逆地理信息查询监听
    }

    /**
     * 开始定位 设置定位监听
     */
    public void configMyLocation() {
        // Reached from showPermissionGranted after the location grant. Registering this activity
        // as the location source makes the map call activate, which stores the listener that
        // onLocationChanged forwards fixes to.
        UiSettings uiSettings = aMap.getUiSettings();
        aMap.setLocationSource(this);// 设置定位监听
        uiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位
        initLoc();
    }

    @SuppressWarnings("deprecation")
    private void initLoc() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Continuous updates every 1000 ms are requested, but onLocationChanged stops the client
        // after each result, so every start yields one fix. For an item opened for editing the
        // client is only prepared, not started.
        mLocationOption.setNeedAddress(true); //设置返回地址信息
        mLocationOption.setOnceLocation(false); //设置是否只定位一次
        mLocationOption.setWifiActiveScan(true); //设置是否强制刷新WIFI
        mLocationOption.setMockEnable(false); //设置是否允许模拟位置
        mLocationOption.setInterval(1000); //设置定位间隔,单位毫秒
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        if (!isOpenForEditing)
            mLocationClient.startLocation(); //启动定位
    }

    /**
     * prepare to who info
     */
    void prepareToWhoForEditing() {
        Log.d(TAG, "prepareToWhoForEditing: ");
        // onlyToMe becomes true only when the segment after the first ';' yields exactly one id
        // equal to the current user. Example: ';42' splits into an empty string and '42'; with
        // user 42 logged in, the switch is checked and the picker controls hidden.
        onlyToMe = false;
        if (tempUserIdList != null) {
            String[] arr = TextUtils.split(tempUserIdList, ";");
            if ((arr != null) && (arr.length > 1 && arr[1] != null)) {
                String userList = arr[1];
                if (userList.length() > 0) {
                    Set<String> users = StringUtils.listStringToSet(userList);
                    if (users != null && users.size() == 1) {
                        String userid = users.iterator().next();
                        if (userid != null && userid.length() > 0)
                            onlyToMe = Long.valueOf(userid) == WEAContext.getInstance().getCurrentUserId();
                    }
                }
            }
        }
        // Checking the switch here fires its listener, which rewrites tempUserIdList to ';' plus
        // the current id and sets mChanged.
        if (onlyToMe && !mToSelfSwt.isChecked()) {
            mToSelfSwt.setVisibility(View.VISIBLE);
            mToSelfSwt.setChecked(true);
            mToWhoBtn.setVisibility(View.GONE);
            mToWhoTV.setVisibility(View.GONE);
        } else {
            // Otherwise the helper's count of invited ids decides between a label with the number
            // of chosen friends and showing the self switch.
            int countOfUsersInvited = WEAActivityHelper.getInstance().countOfUserIdInvited(tempUserIdList);
            if (countOfUsersInvited > 0) {
                String invitedValue = String.format("选择了 %d 好友", countOfUsersInvited);
                mToSelfSwt.setVisibility(View.GONE);
                mToWhoTV.setText(invitedValue);
                mToWhoTV.setVisibility(View.VISIBLE);
            } else {
                mToSelfSwt.setVisibility(View.VISIBLE);
                mToWhoTV.setText("");
                mToWhoTV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Prepare relevant to Map for editing
     */
    void prepareMapForEditing() {
        Log.d(TAG, "prepareMapForEditing: ");
        if (locationAddress != null)
            mAddressET.setText(locationAddress);
        // Geocodes the stored position only on the first open and only when one was saved.
        if (originalLocationInfoStr != null && isFirstOpenForEditing) {
            isFirstOpenForEditing = false;
            locateAddress(); // 启动时显示出定位数据
        }
    }

    /**
     * 根据经纬度表示的位置拿到位置的详细信息
     */
    public void locateAddress() {
        Log.d(TAG, "locateAddress: ");
        String locationInfo = activityItem.getMyLocationInfo();
        if (locationInfo != null && locationInfo.length() > 0) {
            // Stored info is 'longitude,latitude'; for '120.5,30.2' the point gets latitude 30.2
            // and longitude 120.5. Anything that does not split into exactly two parts is ignored.
            String[] infoArr = TextUtils.split(locationInfo, ",");
            if (infoArr != null && infoArr.length == 2) {
                String longitude = infoArr[0]; // 第一个是经度
                String latitude = infoArr[1];
                mLatLonPoint = new LatLonPoint(Double.valueOf(latitude), Double.valueOf(longitude));
                Log.d(TAG, "locateAddress: point:Lat:" + mLatLonPoint.getLatitude() + " long:" + mLatLonPoint.getLongitude());
                searchAddress(mLatLonPoint);
            }
        }
    }

    /**
     * 搜索逆地址信息
     */
    public void searchAddress(LatLonPoint p) {
        MsgUtil.showProgress("正在获取地址", mProgress); // 显示提示
        // Reverse-geocodes within 200 metres of the point in AMap coordinates; the answer arrives
        // in onRegeocodeSearched, which also closes the progress dialog opened here.
        RegeocodeQuery query = new RegeocodeQuery(p, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * 逆地址查询的监听事件
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        Log.d(TAG, "onRegeocodeSearched: rCode:" + rCode);
        MsgUtil.stopProgress(mProgress); // 关闭进度提示
        // On success the queried point, not the address text, moves the map: the camera zooms to
        // level 15 there and the marker follows. The address field is left as it is.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null
                    ) {
                String addressName = result.getRegeocodeAddress().getFormatAddress();
                LatLonPoint point = result.getRegeocodeQuery().getPoint();
                Log.d(TAG, "onRegeocodeSearched: address:" + addressName);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(point), 15));
                mCurrentMarker.setPosition(AMapUtil.convertToLatLng(point));  // 显示当前的位置
            } else {
                MsgUtil.showToast(this, "no result");
            }
        } else {
            MsgUtil.showToast(this, "error code:" + rCode);
        }
    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rcode) {
        // No forward geocoding is started in this class, so this only logs.
        Log.d(TAG, "onGeocodeSearched: rcode:" + rcode);
    }

    private void onImageViewClicked(int position) {
        // A position equal to the list size is the add slot. Otherwise the detail screen gets the
        // full path, the item id and the caption, and reports back under request code 4 with an
        // edited caption or a deletion flag.
        if (position == imgFileItems.size()) {  //如果点击位置是图片添加的位置, 那么显示添加图片对话框
            takePhoto();
        } else {                                //如果用户点击的是已有的图片
            ActBaseImg baseImg = imgFileItems.get(position);
            String fileName = baseImg.getFileName();
            String imgUriPath = FrameworkUtil.getAppInfoStorageImgDir() + File.separator + fileName;
            String imgNotes = baseImg.getCatpion();
            Intent intent = new Intent();
            intent.putExtra("imgUrl", imgUriPath); // just need this img url
            intent.setClass(this, ShowDetailImageActivity.class);
            intent.putExtra("actId", activityId); // so that we can obtain a full file name
            intent.putExtra("showCfgNotes", true);
            intent.putExtra("imgNotes", imgNotes);
            startActivityForResult(intent, 4);
        }
    }

    @Override
    public void onAdapterItemClick(final int position, boolean bCloseBtn) {
        // Accepts positions from 0 up to the list size; the size position leads to the add action
        // when the close flag is not set.
        if (position >= 0 && position <= imgFileItems.size()) // if position == array size, then it is add button's position
        {
            if (bCloseBtn) { // if it is a close button clicked
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle("提示信息");
                dialogBuilder.setIcon(R.drawable.hint);
                dialogBuilder.setMessage("确定要删除此图片吗?");
                dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletes the thumbnail and the original from disk under their MD5-derived
                        // paths, then removes the item; for an item already stored, saving at once
                        // keeps the stored name list in step with the disk.
                        ActBaseImg baseImg = imgFileItems.get(position);
                        String fileName = baseImg.getFileName();
                        if (!TextUtils.isEmpty(fileName)) {
                            Log.d(TAG, "onClick: pos:" + position + " fileName:" + fileName);
                            String imgUriPath = FrameworkUtil.getAppInfoStorageImgDir() + File.separator + fileName;
                            String nailName = StringUtils.genThumbnailFileName(fileName, true);
                            String nailImgUriPath = FrameworkUtil.getFullPathOfImageFile(nailName);
                            // need to delete file here
                            FrameworkUtil.deleteSingleFile(StringUtils.genMD5FilePath(nailImgUriPath));
                            FrameworkUtil.deleteSingleFile(StringUtils.genMD5FilePath(imgUriPath));
                            imgFileItems.remove(position);
                            mGridAdapter.notifyDataSetChanged();
                            isBackWithOperType = 1;
                            if (isEdit || isOpenForEditing)
                                saveFootprintAct();
                        }
                    }

                });
                dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }

                });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();  // 显示出对话框
            } else {// 显示图片
                onImageViewClicked(position);
            }
        }
    }

    /**
     * 处理操作表的选择: 1-拍照, 2-从相册选择
     *
     * @param whichButton
     */
    @Override
    public void onClick(int whichButton) {
        // Action sheet choice: 1 starts the camera path through the permission request, 2 opens
        // the album.
        switch (whichButton) {
            case 1:
                takePhoto();
                break;
            case 2:
                chooseFromAlbum();
                break;
        }
    }

    private void takePhoto() {
        operType = 2; // 1-定位, 2-拍照, 3-选取
        requestLocationCameraPermissions();
    }

    private void chooseFromAlbum() {
        // The album path goes straight to the helper without a permission request; its results
        // return under the request codes that onActivityResult hands back to the helper.
        operType = 3; // 1-定位, 2-拍照, 3-选取
        boolean bCrop = false;
        WEAActivityHelper.getInstance().chooseFromAlbum(this, mNewImgName, bCrop);
    }

    private void takeOrChoosePic() {
        // Opened once camera and storage are both granted. Up to nine pictures with a camera
        // shortcut; the chosen paths return in onActivityResult under
        // ImageSelector.IMAGE_REQUEST_CODE as select_result.
        ImageConfig imageConfig
                = new ImageConfig.Builder(
                new GlideLoader())
                // 状态栏颜色
                .steepToolBarColor(ContextCompat.getColor(this, R.color.blue))
                // 标题的背景颜色
                .titleBgColor(ContextCompat.getColor(this, R.color.blue))
                // 提交按钮字体的颜色
                .titleSubmitTextColor(ContextCompat.getColor(this, R.color.white))
                // 标题颜色
                .titleTextColor(ContextCompat.getColor(this, R.color.white))
                // 开启多选
                .mutiSelect()
                // 多选时的最大数量
                .mutiSelectMaxSize(9)
                // 已选择的图片路径
                .pathList(mImgsPath)
                // 拍照后存放的图片路径
                .filePath("/ImageSelector/Pictures")
                // 开启拍照功能
                .showCamera()
                .build();
        ImageSelector.open(this, imageConfig);   // 开启图片选择器
    }

    /**
     * 处理选中的图片: 先处理第一张, 其余的放入待处理列表
     *
     * @param paths
     */
    public void handlePics(List<String> paths) {
        String path;
        // The first path is processed now; the rest wait in mImgPathList and are taken by
        // handleNextPic after each original is reported saved. Example: [a, b, c] starts a and
        // queues b and c.
        if (paths != null) {
            int size = paths.size();
            if (mImgPathList != null)
                mImgPathList.clear();
            else
                mImgPathList = new ArrayList<>(size);
            if (size > 1) {
                for (int i = 1; i < size; i++) {
                    path = paths.get(i);
                    mImgPathList.add(path); // add all remaining pics
                }
            }
            path = paths.get(0);
            bitmapFactory(null, path); // handle the first selected pic
        }
    }

    public void handleNextPic() {
        String path;
        // Called from handleMessage after each saved original; an empty queue ends the chain.
        if (mImgPathList != null && mImgPathList.size() > 0) {
            path = mImgPathList.get(0);
            mImgPathList.remove(0);
            bitmapFactory(null, path); // handle the first selected pic
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // "select_result" holds the chosen paths.
        if (requestCode == ImageSelector.IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            // Picker results go to handlePics; all other codes are routed by the switch below.
            List<String> pathList = data.getStringArrayListExtra("select_result");
            handlePics(pathList);
        } else
            switch (requestCode) {
                case 1:
                case 2:
                case 11:
                case 12:
                    // Camera, album and crop results belong to the helper, which works with
                    // mNewImgName.
                    WEAActivityHelper.getInstance().onActivityResult(this,
                            mNewImgName, requestCode, resultCode, data);
                    return;
                case 1004: // 重新选取 "和谁一起"
                    // A new recipient list from the friend picker refreshes the labels and
                    // rechecks for changes.
                    if (resultCode == RESULT_OK) {
                        tempUserIdList = data.getStringExtra("idListStr");
                        prepareToWhoForEditing();
                        refreshOptionsMenu(true);
                    }
                    break;
                case 3:
                    if (resultCode == RESULT_OK) {
                        try {
                            BitmapFactory.decodeStream(getContentResolver().openInputStream(mNewImgUri));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                case 4: {
                    if (resultCode == RESULT_OK) {
                        // Deleted arrives as the string 'true' or something else. A kept image
                        // gets its caption on the item and in the notes map, with a missing
                        // caption stored as an empty string so the key stays. A deleted image
                        // leaves the list and the map and, for a stored item, is saved at once.
                        String imgUrlPath = data.getStringExtra("imgUrl");
                        String deletedStr = data.getStringExtra("Deleted");
                        boolean deleted = false;
                        if (deletedStr.equals("true")) {
                            deleted = true;
                        }
                        String imgNotes = data.getStringExtra("imgNotes");
                        String fileName = new File(imgUrlPath).getName();
                        if (!deleted) { // if not deleted
                            if (fileName != null) {
                                ActBaseImg baseImg = getBaseImgFromFileItems(fileName);
                                baseImg.setCatpion(imgNotes);
                                if (mImgNotesMap == null && StringUtils.isNotNull(imgNotes)) {
                                    mImgNotesMap = new HashMap<>();
                                    mImgNotesMap.put(fileName, imgNotes);
                                } else {
                                    if (StringUtils.isNull(imgNotes))
                                        imgNotes = "";  // to avoid an empty content
                                    mImgNotesMap.put(fileName, imgNotes);
                                }
                            }
                        } else { // if it was deleted
                            if (fileName != null) {
                                Log.d(TAG, "onActivityResult: fileName:" + fileName);
                                int index = getImgIndexFromFileItems(fileName);
                                imgFileItems.remove(index);
                                if (mImgNotesMap != null)
                                    mImgNotesMap.remove(fileName); // remove the notes at the same time
                                mGridAdapter.notifyDataSetChanged();
                                isBackWithOperType = 1;
                                if (isEdit || isOpenForEditing)
                                    saveFootprintAct();
                            }

                        }
                    }
                }
                break;
            }
    }

    private int getImgIndexFromFileItems(String fileName) {
        // Returns -1 for a null or empty list, an empty name or no match; otherwise the first
        // index whose name matches.
        if ((imgFileItems == null) || (imgFileItems.size() == 0) || StringUtils.isNull(fileName))
            return -1;
        int index = -1;
        int size = imgFileItems.size();
        for (int i = 0; i < size; i++) {
            ActBaseImg baseImg = imgFileItems.get(i);
            if (baseImg != null && fileName.equals(baseImg.getFileName())) {
                index = i;
                break;
            }
        }
        return index;
    }

    private ActBaseImg getBaseImgFromFileItems(String fileName) {
        // Returns the first item whose name matches, or null when none does.
        if ((imgFileItems == null) || (imgFileItems.size() == 0) || StringUtils.isNull(fileName))
            return null;
        ActBaseImg baseImg = null;
        boolean bFound = false;
        int size = imgFileItems.size();
        for (int i = 0; i < size; i++) {
            baseImg = imgFileItems.get(i);
            if (baseImg != null && fileName.equals(baseImg.getFileName())) {
                bFound = true;
                break;
            }
        }
        if (!bFound)
            baseImg = null;
        return baseImg;
    }

    /**
     * 处理选中图片的uri
     *
     * @param uri
     */
    @Override
    public void bitmapFactory(Uri uri) {
        // A null URI is only logged; anything else goes to the two-argument form.
        if (uri == null) {
            Log.d(TAG, "bitmapFactory: uri is null");
            return;
        } else {
            bitmapFactory(uri, null);
        }
    }

    /**
     * 加载图片后, 用异步任务保存原图和缩略图
     * @param uri
     * @param imgPath
     */
    @Override
    public void bitmapFactory(Uri uri, String imgPath) {
        if (uri == null && StringUtils.isNull(imgPath)) {
            Log.d(TAG, "bitmapFactory: uri is null");
            return;
        } else {
            // A URI is turned into a file path by the helper; a plain path is used as given.
            String realPath = imgPath;
            if (uri != null) {
                realPath = WEAActivityHelper.getInstance().getRealPathFromURI(this, uri);
            }
            if (mImgsPath != null)
                mImgsPath.clear();
            mImgLoader.loadBitmapByPath(realPath, null, 0, false, new AsyncOriginalImageLoaderByPath.ImageCallback() {
                @Override
                public synchronized void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imagePath) {
                    // The copy is needed because the save task recycles imageBitmap
                    // (bNeedRecycle), so the thumbnail must have its own pixels.
                    Bitmap bkImg = imageBitmap.copy(imageBitmap.getConfig(), false); // for thumbnail usage
                    // 生成文件名
                    int num = FrameworkUtil.getRandomNumberInRange(1, 65536);
                    String fileName = "2001_" + num + ".JPG";   // default name for new activity
                    if (isEdit || isOpenForEditing)
                        fileName = "2" + activityId + "_" + num + ".JPG"; // for old act
                    // 保存原图
                    AsyncImageSave imgSave = new AsyncImageSave(fileName, imageBitmap, mHandler);
                    imgSave.bNeedRecycle = true; // 因为此时的图片一定是最终版本, 该回收了
                    imgSave.execute();
                    // 保存缩略图
                    String imgFileName = StringUtils.genThumbnailFileName(fileName, true);//加下划线标记为thumbnail
                    makeThumbnailAndSave(bkImg, imgFileName, true);
                }
            });
        }
    }


    public void makeThumbnailAndSave(Bitmap originalImg, String thumbNailName, boolean bOriginRecycled) {
        Bitmap thumbNailImg;
        // ThumbnailUtils.extractThumbnail scales and centre-crops to 180 by 180; with
        // bOriginRecycled it also recycles the input. The saved copy uses ARGB_4444 and is
        // recycled after saving. A null bitmap saves nothing.
        if (originalImg != null) {
            int options = 0;
            if (bOriginRecycled)
                options = ThumbnailUtils.OPTIONS_RECYCLE_INPUT;
            thumbNailImg = ThumbnailUtils.extractThumbnail(originalImg, 180, 180, options);
            AsyncImageSave imgSave = new AsyncImageSave(thumbNailName, thumbNailImg.copy(Bitmap.Config.ARGB_4444, true), mHandler);
            imgSave.bNeedRecycle = true; // 因为此时的图片一定是最终版本, 该回收了
            imgSave.execute();
        }
    }

    //--------------------------------下面是所有和定位有关的回调-----------------------------------
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        locationAddress = amapLocation.getAddress();
        if (locationAddress == null)
            locationAddress = "";
        Log.d(TAG, "onLocationChanged: " + locationAddress);
        if (amapLocation != null) {
            // Error code 0 means a valid fix: the point is updated, and on the first fix the map,
            // marker and map listener are refreshed.
            if (amapLocation.getErrorCode() == 0) {// 定位完成
                mLatLonPoint.setLatitude(amapLocation.getLatitude());
                mLatLonPoint.setLongitude(amapLocation.getLongitude());
                //定位一次以后就不需要再定位, 为了节省能源
                if (isFirstLoc) {
                    MsgUtil.stopProgress(mProgress); // 关闭进度提示
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(15));//设置缩放级别
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation
                            .getLatitude(), amapLocation.getLongitude())));//将地图移动到定位点
                    // mListener is set by activate, which the map calls after configMyLocation
                    // registers this activity as its source.
                    mListener.onLocationChanged(amapLocation);
                    if (mCurrentMarker != null)
                        mCurrentMarker.remove();
                    mCurrentMarker = aMap.addMarker(getMarkerOptions(amapLocation));
                    //获取定位信息
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(amapLocation.getCountry() + ""
                            + amapLocation.getProvince() + ""
                            + amapLocation.getCity() + ""
                            + amapLocation.getProvince() + ""
                            + amapLocation.getDistrict() + ""
                            + amapLocation.getStreet() + ""
                            + amapLocation.getStreetNum());
                    Log.d(TAG, "onLocationChanged: curr address:" + buffer.toString());
                    isFirstLoc = false;
                }
                // Stopping after each success gives one fix per start. Setting the address text
                // runs the address watcher, which copies it into locationAddress before the menu
                // recheck.
                mLocationClient.stopLocation(); // now stop locating
                mAddressET.setText(locationAddress); // used only for this scenario
                refreshOptionsMenu(true);
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                String errorInfo = amapLocation.getErrorInfo();
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                mLocationClient.stopLocation();
                MsgUtil.stopProgress(mProgress);
                Toast.makeText(getApplicationContext(), "定位失败:" + errorInfo, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // Called by the map once this activity is its location source; onLocationChanged passes
        // fixes on through this listener.
        mListener = listener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    private MarkerOptions getMarkerOptions(AMapLocation amapLocation) {
        // The title falls back to city, district and street when the address is empty; period 60
        // sets the icon refresh period of the marker.
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
        //设置当前地址为图钉标题
        String address = amapLocation.getAddress();
        if (address != null && address.length() > 0) {//如果传入的逆地址信息不为空
            options.title(address);
        } else {//获取详细地址信息
            StringBuffer buffer = new StringBuffer();
            buffer.append(amapLocation.getCity()
                    + amapLocation.getDistrict()
                    + amapLocation.getStreet());
            options.title(buffer.toString());
        }
        options.period(60);
        return options;
    }


    /**
     * 保存改动后发布足迹
     */
    public void publishFootprintActAction() {
        // bRefreshPublish false makes refreshAndUploadImgs treat every current image as new. A
        // pending change is saved first; saveFootprintAct clears mChanged only when the check and
        // validation pass, so a still-true mChanged means the save was refused. Example: with an
        // empty address validation fails, mChanged stays true, publishing is cancelled and the
        // button enabled again.
        bePublishing = true;
        bRefreshPublish = false; // 不需要更新
        if (isEdit) { //已发布项
            if (mChanged) {
                saveFootprintAct();
            }
            mAllowPublished = false;//在被点成功前控件不可点击
        } else {
            if (mChanged) {
                saveFootprintAct();
            }
            mAllowPublished = false;//在被点成功前控件不可点击
        }
        if (mChanged) { // 保存未通过校验, 不发布
            bePublishing = false;
            mAllowPublished = true;
            refreshOptionsMenu(false);
            return;
        }
        refreshOptionsMenu(false);
        publishNewActFootprintInFormal();
    }

    /**
     * 当最后的发布按钮被激活时, 此函数需要被调用
     */
    void publishNewActFootprintInFormal() {
        if (activityItem != null) {
            // A draft with no recipients cannot be published; the user is asked to choose self or
            // friends.
            if (activityItem.beDraft() && (activityItem.getTempUserIdList() == null || activityItem.getTempUserIdList().length() == 0)) {
                Log.d(TAG, "publishNewActFootprintInFormal: 不能发布,还没有选择被邀请人哦!");
                MsgUtil.showToast(FootprintNewActivity.this, "不能发布, 还没有选择被邀请人哦, 请选择\"只给自己\"或\"发给谁\"!");
                mAllowPublished = true;
            } else {
                MsgUtil.showProgress("更新数据...", mProgress);
                // An unsaved item has id 0; 2001, the prefix of new image names, is passed on as
                // the draft id instead.
                long draftEntityId = activityItem.getEntityId();
                if (draftEntityId == 0)
                    draftEntityId = 2001; // just for notice
                final long draftActEntityId = draftEntityId;
                // Chain on success: the server returns the new id as text in ResultRetCode, the
                // item takes that id, the local draft is removed, images are renamed and uploaded,
                // the item is sent to members, a PUBLISHED event is posted and the screen closes.
                // Any other response or an error enables publishing again.
                mActMgr.createAct(activityItem, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        if (response instanceof ResultRetCode) {
                            ResultRetCode retCode = (ResultRetCode) response;
                            if (retCode.getRetCode() == 0) { // create success
                                String retVal = retCode.getObj().toString();
                                long entityId = Long.valueOf(retVal);
                                activityItem.setEntityId(entityId);
                                activityId = entityId;
                                mActMgr.removeAct(draftActEntityId, true, null);
                                updateAndUploadImgsOfFootprint(activityId, draftActEntityId, true, new WEACallbackListener() {
                                    @Override
                                    public void onFinish(Object response) {
                                        Log.d(TAG, "onFinish: updateAndUploadImgsOfAct ok");
                                        publishActWithMembers(true, false, new WEACallbackListener() {
                                            @Override
                                            public void onFinish(Object response) {
                                                long actId = activityItem.getEntityId();
                                                EventBus.getDefault().post(new WEAActivityBusEvent(WEAActivityBusEvent.Method.PUBLISHED,
                                                        activityItem.getCategory().byteValue(), actId, 0, "" + actId));
                                                Log.d(TAG, "onFinish: publishActWithMembers 1");
                                                MsgUtil.stopProgress(mProgress);
                                                MsgUtil.showToast(FootprintNewActivity.this, "足迹发布成功");
                                                finish();
                                            }

                                            @Override
                                            public void onError(VolleyError error) {
                                                MsgUtil.stopProgress(mProgress);
                                                Log.d(TAG, "onError: publishActWithMembers " + error.getMessage());
                                                mAllowPublished = true;
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        MsgUtil.stopProgress(mProgress);
                                        Log.d(TAG, "onError: updateAndUploadImgsOfAct");
                                        mAllowPublished = true;
                                    }
                                });
                                return;
                            }
                        }
                        MsgUtil.stopProgress(mProgress);
                        MsgUtil.showToast(FootprintNewActivity.this, "足迹发布失败");
                        mAllowPublished = true;
                        refreshOptionsMenu(false);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        MsgUtil.stopProgress(mProgress);
                        Log.d(TAG, "onError: ");
                        mAllowPublished = true;
                    }
                });
            }
        }
    }

    void updateAndUploadImgsOfFootprint(long actId, long draftActId, boolean isNew, final WEACallbackListener callBackLsner) {
        // Renames original and thumbnail files on disk from the draft id to the new id, then the
        // list items, the name list and the notes keys in the same way; for draft 40 and new id
        // 57, 240_1.JPG becomes 257_1.JPG. The item is written through modifyAct twice, once per
        // flag value, before uploads start. With no images the callback finishes at once.
        if (imgFileItems != null && imgFileItems.size() > 0) {  // local files need to be updated
            String tempNameList;
            tempNameList = generateImgNameListWithNail(false);
            String[] arr = TextUtils.split(tempNameList, ",");
            if (arr != null && arr.length > 0) {
                Set<String> imgFileSet;
                imgFileSet = new HashSet<>(Arrays.asList(arr));
                WEAActivityHelper.getInstance().renameActContentImgFiles(imgFileSet, actId,
                        draftActId, false, (byte) 2);
            }
            tempNameList = generateImgNameListWithNail(true);
            arr = TextUtils.split(tempNameList, ",");
            if (arr != null && arr.length > 0) {
                Set<String> imgFileSet;
                imgFileSet = new HashSet<>(Arrays.asList(arr));
                WEAActivityHelper.getInstance().renameActContentImgFiles(imgFileSet, actId,
                        draftActId, false, (byte) 2);
            }
            //modify array name string
            renameImgNameOfPhotoImgArr(actId, draftActId, false);
            String target = "2" + draftActId;
            String replacement = "2" + actId;
            imgNameListStr = imgNameListStr.replace(target, replacement);
            activityItem.setScheduleInfo(imgNameListStr);
            List<ActBaseImg> notesList = notesMapToList(mImgNotesMap);
            String jsonStr = WEAJsonHelper.getInstance().listToJsonString(notesList);
            activityItem.setTagsInfo(jsonStr); // put notes string to tag
            mActMgr.modifyAct(activityItem, true, null);
            mActMgr.modifyAct(activityItem, false, null); // the server too holds the renamed images
            refreshAndUploadImgs(actId, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    if (callBackLsner != null)
                        callBackLsner.onFinish("ok");
                }

                @Override
                public void onError(VolleyError error) {
                    if (callBackLsner != null)
                        callBackLsner.onError(error);
                }
            });
        } else if (callBackLsner != null)
            callBackLsner.onFinish("ok");
    }

    /**
     * refresh and upload images, including image files, thumbnail files, and info of every file;
     * then remove kept old files found in the old file set
     */
    void refreshAndUploadImgs(long actId, final WEACallbackListener callBackLsner) {
        // newFiles is current minus old and toBeRemovedFiles is old minus current, using
        // ActBaseImg's own equality. With bRefreshPublish false the old set is empty, so every
        // current image is uploaded and none is removed.
        if ((imgFileItems != null && imgFileItems.size() != 0) || (oldKeptImgFilesArr != null && oldKeptImgFilesArr.size() != 0)) {
            Set<ActBaseImg> oldFiles = null;
            if (bRefreshPublish)
                oldFiles = new HashSet<>(oldKeptImgFilesArr);//由于是动态变化的, 所以需要把它缓存起来为replica
            if (oldFiles == null)
                oldFiles = new HashSet<ActBaseImg>();
            Set<ActBaseImg> currFiles;
            if (imgFileItems != null)
                currFiles = new HashSet<>(imgFileItems);//由于是动态变化的, 所以需要把它缓存起来为replica
            else
                currFiles = new HashSet<ActBaseImg>();
            String pDataPath = FrameworkUtil.getAppInfoStorageImgDir();
            Set<ActBaseImg> newFiles = new HashSet<>(currFiles);
            Set<ActBaseImg> toBeRemovedFiles = new HashSet<>(oldFiles);
            newFiles.removeAll(oldFiles); // get new files
            toBeRemovedFiles.removeAll(currFiles); // get files to be removed
            if (imgFileItems != null) {
                mFilesFailedToUpload = "";
                // mFilesCnt counts every queued image, and uploadNextPic lowers it once per
                // finished image.
                mFilesCnt = imgFileItems.size();
                int size = mFilesCnt;
                if (mImgFileItemsUL != null)
                    mImgFileItemsUL.clear();
                else
                    mImgFileItemsUL = new ArrayList<>(size);
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        ActBaseImg baseImg = imgFileItems.get(i);
                        mImgFileItemsUL.add(baseImg);
                    }
                }
                uploadNextPic(actId, newFiles, pDataPath, callBackLsner);
            }
            mFilesFailedToUpload = "";
            // Kept images that are no longer attached are removed through the manager by file
            // name.
            if (oldKeptImgFilesArr != null) {
                Iterator<ActBaseImg> itr = oldKeptImgFilesArr.iterator();
                while (itr.hasNext()) {
                    String fileName = itr.next().getFileName(); // 每一个文件名
                    if (containsFileName(toBeRemovedFiles, fileName)) {
                        mActMgr.removeImgFileForKey(fileName, actId, true, true, (byte) 1);
                    }
                }
            }
        }
    }

    /**
     * upload the pending images one by one, asynchronously
     * @param actId
     * @param newFiles
     * @param pDataPath
     * @param callBackLsner
     */
    public void uploadNextPic(final long actId, final Set<ActBaseImg> newFiles, final String pDataPath, final WEACallbackListener callBackLsner) {
        // Recursion drives the queue: each step takes one image, uploads the original, deletes its
        // local copy, uploads the thumbnail, deletes that copy, then sends the caption if there is
        // one; each finishing path lowers mFilesCnt and calls this method for the next image. With
        // three images where the second fails, the count goes 3, 2, 1, 0 and the third image's
        // result decides between onFinish and onError.
        if (mImgFileItemsUL != null && mImgFileItemsUL.size() > 0) {
            ActBaseImg baseImg = mImgFileItemsUL.get(0);
            mImgFileItemsUL.remove(0);
            final String fileName = baseImg.getFileName();          // 每一个文件名
            final String imgNotes = baseImg.getCatpion();
            if (containsFileName(newFiles, fileName)) {
                mActMgr.uploadImageFile(actId, fileName, (byte)1, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        String filePath = pDataPath + File.separator + fileName; // file path of original image
                        filePath = StringUtils.genMD5FilePath(filePath);
                        new RemoveFileTask().execute(filePath); // remove the local cache of the uploaded original image
                        String thumbnailName = StringUtils.genThumbnailFileName(fileName, true);
                        mActMgr.uploadImageFile(actId, thumbnailName, (byte) 1, new WEACallbackListener() {
                            @Override
                            public void onFinish(Object response) {
                                String filePath = pDataPath + File.separator + thumbnailName; // file path of thumbnail image
                                filePath = StringUtils.genMD5FilePath(filePath);
                                new RemoveFileTask().execute(filePath); // remove the local cache of the uploaded thumbnail image
                                if (StringUtils.isNotNull(imgNotes)) {
                                    mActMgr.updateTagsOfActImg(actId, fileName, imgNotes, false, new WEACallbackListener() {
                                        @Override
                                        public void onFinish(Object response) {
                                            mFilesCnt--;
                                            if (mFilesCnt == 0) {
                                                if (!TextUtils.isEmpty(mFilesFailedToUpload))
                                                    Log.e(TAG, "onFinish: there are some files failed to upload: " + mFilesFailedToUpload);
                                                if (callBackLsner != null)
                                                    callBackLsner.onFinish("ok");
                                            }
                                            uploadNextPic(actId, newFiles, pDataPath, callBackLsner);
                                        }

                                        @Override
                                        public void onError(VolleyError error) {
                                            mFilesFailedToUpload += fileName + ",";
                                            mFilesCnt--;
                                            if (mFilesCnt == 0) {
                                                if (callBackLsner != null)
                                                    callBackLsner.onError(error);
                                            }
                                            uploadNextPic(actId, newFiles, pDataPath, callBackLsner);
                                        }
                                    });
                                } else {
                                    mFilesCnt--;
                                    if (mFilesCnt == 0) {
                                        if (!TextUtils.isEmpty(mFilesFailedToUpload))
                                            Log.e(TAG, "onFinish: there are some files failed to upload: " + mFilesFailedToUpload);
                                        if (callBackLsner != null)
                                            callBackLsner.onFinish("ok");
                                    }
                                    uploadNextPic(actId, newFiles, pDataPath, callBackLsner);
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                Log.e(TAG, "onError: file "+thumbnailName+" is failed to upload, "+error.getMessage());
                                mFilesFailedToUpload += fileName + ",";
                                mFilesCnt--;
                                if (mFilesCnt == 0) {
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                                uploadNextPic(actId, newFiles, pDataPath, callBackLsner);
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.e(TAG, "onError: file "+fileName+" is failed to upload, "+error.getMessage());
                        mFilesFailedToUpload += fileName + ",";
                        mFilesCnt--;
                        if (mFilesCnt == 0) {
                            if (callBackLsner != null)
                                callBackLsner.onError(error);
                        }
                        uploadNextPic(actId, newFiles, pDataPath, callBackLsner);
                    }
                });
            }
        }
    }

    /**
     * Matches by file name only, unlike the set operations in refreshAndUploadImgs; null or empty
     * sets give false.
     */
    private boolean containsFileName(Set<ActBaseImg> imgs, String fileName) {
        boolean bFound = false;
        if (imgs == null || imgs.size() == 0)
            return false;
        for (ActBaseImg baseImg : imgs) {
            if (baseImg != null && baseImg.getFileName() != null
                    && baseImg.getFileName().equals(fileName)) {
                bFound = true;
                break;
            }
        }
        return bFound;
    }

    /**
     * 把足迹发布给所选的成员
     */
    void publishActWithMembers(final boolean isNew, boolean bRefresh, final WEACallbackListener callBackLsner) {
        Log.d(TAG, "publishActWithMembers: userIdList:" + tempUserIdList);
        // Hands both the current and the original recipient list to the helper; success sets
        // isBackWithOperType to 2 and forwards 'ok', failure shows the error and forwards it.
        WEAActivityHelper.getInstance().publishActWithMembers(activityItem, tempUserIdList, originalTempUserIdList, bRefresh, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                Log.d(TAG, "onFinish: publishActWithMembers 2");
                isBackWithOperType = 2; // 发布完成, 要更新列表
                if (callBackLsner != null)
                    callBackLsner.onFinish("ok");
            }

            @Override
            public void onError(VolleyError error) {
                Log.d(TAG, "onError: publishActWithMembers");
                MsgUtil.showToast(FootprintNewActivity.this, "Error:" + error.getMessage());
                if (callBackLsner != null)
                    callBackLsner.onError(error);
            }
        });
    }

    /**
     * 保存足迹
     */
    private void saveFootprintAct() {
        Log.d(TAG, "saveFootprintAct: ");
        // checkEntityChangedWithUpdate(true) first copies every changed field into activityItem;
        // validateInputValues reads the address from activityItem, so this order is required.
        // Nothing is saved when nothing changed or the address is empty.
        boolean checkedOk = checkEntityChangedWithUpdate(true);
        if (checkedOk && validateInputValues()) {
            activityItem.setCreationDate(new Date()); // 更新修改时间
            activityItem.setCreatorName(WEAContext.getInstance().getCurrNickName());
            if (isEdit) {  // 如果是已有项, 直接更新
                mAllowPublished = true;
                if (mActMgr != null)
                    mActMgr.modifyAct(activityItem, true, null);
            } else { // 如果是新添项, 一建立就必须要保存到数据库
                // The cache helper assigns the entity id; without a positive id the save stops
                // here and mChanged stays set.
                WEAActivityHelper.getInstance().newActivityItemToCache(activityItem);
                if (activityItem.getEntityId() <= 0) {
                    return;
                } else {
                    activityId = activityItem.getEntityId();
                }
                Log.d(TAG, "saveFootprintAct: status:"+activityItem.getStatus());
                if (imgFileItems != null && imgFileItems.size() > 0) {
                    //change name of original images
                    String[] arr = TextUtils.split(generateImgNameListWithNail(false), ",");
                    if (arr != null && arr.length > 0) {
                        Set<String> imgFileSet;
                        imgFileSet = new HashSet<>(Arrays.asList(arr));
                        WEAActivityHelper.getInstance().
                                renameActContentImgFiles(imgFileSet, activityId,
                                        2001L, true, (byte) 2);
                    }
                    //change name of thumbnail images and rename them
                    arr = TextUtils.split(generateImgNameListWithNail(true), ",");
                    if (arr != null && arr.length > 0) {
                        Set<String> imgFileSet;
                        imgFileSet = new HashSet<>(Arrays.asList(arr));
                        WEAActivityHelper.getInstance().
                                renameActContentImgFiles(imgFileSet, activityId,
                                        2001L, true, (byte) 2);
                    }
                    imgNameListStr = imgNameListStr.replace("2001_", "2" + activityId + "_");
                    activityItem.setScheduleInfo(imgNameListStr);
                    renameImgNameOfPhotoImgArr(activityId, 2001L, true); // change the file name here
                    List<ActBaseImg> notesList = notesMapToList(mImgNotesMap);
                    String jsonStr = WEAJsonHelper.getInstance().listToJsonString(notesList);
                    activityItem.setTagsInfo(jsonStr); // put notes string to tag
                    WEAActivityBeanDaoHelper.getInstance().addData(activityItem);
                } else { // for case with no content
                    WEAActivityBeanDaoHelper.getInstance().addData(activityItem);
                }
                // From now on saves update the stored item instead of creating another one.
                isEdit = true; // 后续已经是编辑操作, 只更新不新建
                mAllowPublished = true;
            }
            isBackWithOperType = 1; // 表示只是更新
            mChanged = false;
            if (!bePublishing)  // no notice for this refreshing for publish operations
                refreshOptionsMenu(false);
        }
    }

    /**
     * 返回false表示内容没有改变
     */
    private boolean checkEntityChangedWithUpdate(boolean bUpdate) {
        // Compares each edited value with activityItem and, when bUpdate is true, writes the
        // changed ones into it. A text pair counts as changed when either side is non-null and
        // they differ: local 'A' against stored null changes, null against null does not.
        boolean isChanged = false;
        mChanged = false;
        if (((tempUserIdList != null) || (activityItem.getTempUserIdList() != null))
                && (tempUserIdList == null || !tempUserIdList.equals(activityItem.getTempUserIdList()))) { // 发表给谁发生了变化
            isChanged = true;
            if (bUpdate && isChanged)
                activityItem.setTempUserIdList(tempUserIdList);
        }
        if (isChanged)
            mChanged = true;
        if (mLatLonPoint != null) {
            // Position is compared as 'longitude,latitude', the order locateAddress parses; until
            // the first save of a new item the saved string is null, so this always counts as a
            // change.
            String temp = mLatLonPoint.getLongitude() + "," + mLatLonPoint.getLatitude();
            if (temp != null && !temp.equals(originalLocationInfoStr)) {
                isChanged = true;
                if (bUpdate && isChanged) {
                    activityItem.setMyLocationInfo(temp);
                    originalLocationInfoStr = temp;
                }
            }
        }
        // An emptied address becomes null so it equals a missing stored address.
        if (locationAddress != null && locationAddress.length() == 0)
            locationAddress = null;
        if (((locationAddress != null) || (activityItem.getAddress() != null))
                && (locationAddress == null || !locationAddress.equals(activityItem.getAddress()))) {
            isChanged = true;
            if (bUpdate && isChanged)
                activityItem.setAddress(locationAddress);
        }
        if (isChanged)
            mChanged = true;
        if (imgNameListStr != null && imgNameListStr.length() == 0) // 确保为空时字符串是null不是空字符串
            imgNameListStr = null;
        // The name list is always rebuilt from imgFileItems, and the comparison uses that rebuilt
        // value.
        imgNameListStr = generateImgNameListWithNail(false);// it is more convenient to make imgNameListStr to be a field
        if ((imgNameListStr == null && activityItem.getScheduleInfo() != null)
                || (imgNameListStr != null && !imgNameListStr.equals(activityItem.getScheduleInfo()))) {
            isChanged = true;
            if (bUpdate && isChanged) {
                activityItem.setScheduleInfo(imgNameListStr);
            }
        }
        if (isChanged)
            mChanged = true;
        // Caption changes are judged by comparing the notes map with the stored JSON.
        isChanged = isImgNotesMapChanged();
        if (bUpdate && isChanged) {
            List<ActBaseImg> notesList = notesMapToList(mImgNotesMap);
            String jsonStr = WEAJsonHelper.getInstance().listToJsonString(notesList);
            activityItem.setTagsInfo(jsonStr); // put notes string to tag
        }
        if (isChanged)
            mChanged = true;
        // An emptied greeting becomes null so it equals a missing stored description.
        if (greetingInfo != null && greetingInfo.length() == 0)
            greetingInfo = null;
        if (((greetingInfo != null) || (activityItem.getDesc() != null))
                && (greetingInfo == null || !greetingInfo.equals(activityItem.getDesc()))) {
            isChanged = true;
            if (bUpdate && isChanged)
                activityItem.setDesc(greetingInfo);
        }
        if (isChanged)
            mChanged = true;

        // The result is also left in mChanged for the menu.
        return mChanged;
    }

    /**
     * 生成以逗号分隔的图片文件名列表, 没有图片时返回null
     *
     * @param withNail true: xxxx_thumbnail.png; false: 原始文件名
     */
    private String generateImgNameListWithNail(boolean withNail) {
        // Joins names with commas and drops the last comma: ['240_1.JPG', '240_7.JPG'] gives
        // '240_1.JPG,240_7.JPG'. With withNail each name goes through
        // StringUtils.stringByDeletingPathExtension and gets _thumbnail.png appended. A null list
        // or one without names gives null.
        String retVal = "";
        if (imgFileItems == null) {
            retVal = null;
        } else {
            Iterator<ActBaseImg> itr = imgFileItems.iterator();
            while (itr.hasNext()) {
                ActBaseImg baseImg = itr.next();
                if (baseImg != null) {
                    String fileName = baseImg.getFileName();          // 每一个文件名
                    baseImg.getCatpion();
                    if (withNail) {
                        String pureName = StringUtils.stringByDeletingPathExtension(fileName);
                        String nailName = pureName + "_thumbnail.png";//统一格式
                        retVal += nailName + ","; // 缩略图名称
                    } else {
                        retVal += fileName + ","; // 原始名称
                    }

                }
            }
            if (retVal.length() > 0)
                retVal = retVal.substring(0, retVal.length() - 1);
            if (retVal.length() == 0)
                retVal = null;
        }
        return retVal;
    }

    /**
     * 获取并比较mImgNotesMap与activityItem.getTagsInfo()
     * 前者为图片文件名-描述映射关系集合, 后者为Json字符串, 说明的数据同上条
     * @return true:发生了改变, false:没有改变
     */
    private boolean isImgNotesMapChanged() {
        boolean bChanged = false;
        // Parses the stored JSON and compares it with mImgNotesMap. Empty against non-empty counts
        // as a change. Otherwise each stored key's value is compared, and if all match, differing
        // key counts still mean a change. Example: stored {a:x}, current {a:x, b:y}: no value
        // differs, index ends at 1, below size 2, so true.
        Map<String, String> notesMap = WEAJsonHelper.getInstance().jsonStringToMap(activityItem.getTagsInfo());
        // 1. 对比空
        if (notesMap == null || notesMap.isEmpty()) {
            if (mImgNotesMap == null || mImgNotesMap.isEmpty()) {
                bChanged = false;
            } else {
                bChanged = true;
            }
        } else {
            if (mImgNotesMap == null || mImgNotesMap.isEmpty()) {
                bChanged = true;
            } else {
                // 2.notesMap与mImgNotesMap都为非空
                int index = 0;
                Set<String> keySet = notesMap.keySet();
                Iterator<String> iterator = keySet.iterator();
                String key, value1, value2;
                while (iterator.hasNext()) {
                    index++;
                    key = iterator.next();
                    value1 = notesMap.get(key);
                    value2 = mImgNotesMap.get(key);
                    if ((value1 != null && !value1.equals(value2))
                        || (value1 == null && value2 != null)) {
                        bChanged = true;
                        break;
                    }
                }
                if (!bChanged && ((index < mImgNotesMap.size())
                    || (index > mImgNotesMap.size()))) {
                    bChanged = true;
                }
            }
        }
        return bChanged;
    }

    /**
     * 将图片文件名中的活动编号替换为新的编号
     */
    private void renameImgNameOfPhotoImgArr(long newActId, long oldActId, boolean headTag) {
        // headTag true takes the old id as the bare prefix, false as '2' plus the old id. Example
        // with headTag false, old 40, new 57: '240_1.JPG' becomes '257_1.JPG'. With headTag true,
        // old 2001, new 40: '2001_1.JPG' becomes '240_1.JPG'. A caption moves to the new key along
        // with the name.
        String newActIdStr, oldActIdStr = null;
        if (headTag) {
            newActIdStr = "2" + newActId;
            if (oldActId > 0)
                oldActIdStr = oldActId + "";
        } else {
            newActIdStr = "2" + newActId;
            if (oldActId > 0)
                oldActIdStr = "2" + oldActId;
        }
        String newFileName;
        for (int i = 0; i < imgFileItems.size(); i++) {
            ActBaseImg baseImg = imgFileItems.get(i);
            String oldFileName = baseImg.getFileName();
            if (oldFileName != null) {
                newFileName = oldFileName.replace(oldActIdStr, newActIdStr);      // 每一个文件名
                if (newFileName != null) {
                    baseImg.setFileName(newFileName);
                    imgFileItems.set(i, baseImg);
                    if (mImgNotesMap != null) {
                        String notes = mImgNotesMap.get(oldFileName);
                        if (notes != null) {
                            mImgNotesMap.remove(oldFileName);
                            mImgNotesMap.put(newFileName, notes);
                        }
                    }
                }
            }
        }
    }

    /**
     * validate if the values of input parameters are ok
     */
    private boolean validateInputValues() {
        String errDesc = null;
        // Only the address is required, and it is read from activityItem, so the change check with
        // update must run first.
        if (activityItem.getAddress() == null || activityItem.getAddress().length() == 0) {
            errDesc = "您当前的位置信息不能为空哦，可以保存后，试试重新定位!!";
        }
        boolean isOK;
        if (errDesc != null) {
            isOK = false;
            MsgUtil.showToast(FootprintNewActivity.this, errDesc);
        } else
            isOK = true;
        return isOK;
    }

    /**
     * Set by prepareToWhoForEditing when the recipient list names only the current user.
     */
    boolean onlyToMe = false;

    /**
     * 通过Dexter申请权限: 定位时申请定位和存储权限, 拍照或选取时申请相机和存储权限
     */
    private void requestLocationCameraPermissions() {

        // A request already running in Dexter makes this call do nothing, so repeated taps do not
        // stack requests. operType 1 asks for coarse location and storage, 2 or 3 for camera and
        // storage, 0 for nothing. Results arrive through allPermissionsListener.
        if (Dexter.isRequestOngoing()) {
            return; // 正在请求中, 不考虑重复请求
        }
        if (operType == 1) {
            Dexter.checkPermissions(allPermissionsListener,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (operType > 1) {
            Dexter.checkPermissions(allPermissionsListener,
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void createPermissionListeners() {
        // Combines a listener built around this activity, which implements
        // WEAPermissionListenerIntf, with a snackbar on rootView that offers a settings button
        // when any permission is denied.
        MultiplePermissionsListener feedbackViewMultiplePermissionListener = new WEAMultiplePermissionListener(this);
        allPermissionsListener = new CompositeMultiplePermissionsListener(feedbackViewMultiplePermissionListener,
                SnackbarOnAnyDeniedMultiplePermissionsListener.Builder.with(rootView,
                        R.string.location_camera_permission_denied_feedback)
                        .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                        .build());
    }

    // Methods to implement the interface WEAPermissionListenerIntf
    @Override
    public void showPermissionGranted(String permission)
    {
        Log.d(TAG, String.format("showPermissionGranted: %s", permission));
        // Each call handles one permission. For a location request the location grant sets bit 1,
        // starts locating and ends the request; a different grant arriving first while operType is
        // 1 also ends it, so a later location grant is ignored. For photos, bits 2 and 4 build up
        // until both are present (6 or 7), then the picker opens once and operType resets.
        if (TextUtils.isEmpty(permission) || operType == 0) // operType为0表示无权限请求
            return;
        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mPermissionsGranted |= 1; // 记录已授权的定位权限
            if (operType == 1) {
                configMyLocation();
                operType = 0; // 1-定位, 2-拍照, 3-其它
                return;
            }
        } else if (operType == 1) {
            operType = 0; // 1-定位, 2-拍照, 3-其它
            return;
        }
        if (permission.equals(Manifest.permission.CAMERA))
            mPermissionsGranted |= 2;
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            mPermissionsGranted |= 4;
        if ((mPermissionsGranted >= 6) && (operType == 2 || operType == 3)) {
            takeOrChoosePic();
            operType = 0; // 1-定位, 2-拍照, 3-其它
        }
    }

    @Override
    public void showPermissionDenied(String permission, boolean isPermanentlyDenied) {
        // Denials are only logged; the snackbar listener in allPermissionsListener is the part
        // that reacts to them.
        Log.d(TAG, String.format("showPermissionDenied: %s", permission));
    }

    @TargetApi(17)
    @Override
    public void showPermissionRationale(String permission, final PermissionToken token) {
        String title = String.format(getResources().getString(R.string.permission_rationale_title_fmt), getResources()
                .getString(R.string.app_name));
        // Picks a message by permission; an unknown permission shows no dialog. Cancel and dismiss
        // cancel the Dexter request, OK continues it.
        int rationalMsgId = 0;
        if (!TextUtils.isEmpty(permission)) {
            if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
                rationalMsgId = R.string.location_permission_rationale_message;
            else if (permission.equals(Manifest.permission.CAMERA))
                rationalMsgId = R.string.camera_permission_rationale_message;
            else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                rationalMsgId = R.string.storage_permission_rationale_message;
        }
        if (rationalMsgId > 0) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle(title)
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
    }

    /**
     *将mImgNotesMap<文件名, 文件描述>转化为List<ActBaseImg>
     */
    private List<ActBaseImg> notesMapToList(Map<String, String> imgNotesMap) {
        List<ActBaseImg> retList;
        // Gives null for null or empty input; entries whose key fails StringUtils.isNotNull are
        // left out, and each other entry becomes an ActBaseImg with the name as file and the note
        // as caption.
        if (imgNotesMap == null || imgNotesMap.isEmpty()){
            retList = null;
        } else {
            retList = new ArrayList<>(imgNotesMap.size());
            Set<Map.Entry<String, String>> entrySet = imgNotesMap.entrySet();
            Iterator<Map.Entry<String, String>> iter = entrySet.iterator();
            ActBaseImg bean;
            String key, value;
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                key = entry.getKey();
                value = entry.getValue();
                if (StringUtils.isNotNull(key)){
                    bean = new ActBaseImg(key, value);
                    retList.add(bean);
                }
            }
        }
        return retList;
    }
}
