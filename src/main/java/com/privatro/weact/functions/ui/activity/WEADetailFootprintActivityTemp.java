/*
 * Shows the detail screen for one locally stored activity, with its text, its location on an AMap
 * 2D map and a list of its images. onCreate reads the activity id from the launching intent and
 * loads the bean from the local database. It then fills the views, reverse-geocodes the stored
 * coordinates and starts a server sync of the activity's image files. When the sync finishes, the
 * file list is re-read from the local manager and shown through EfficientAdapter. The order of
 * calls in onCreate matters, because later steps use the views, map, geocoder and dialog that
 * earlier steps create. Every async callback checks mDestroyed before touching the UI.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActFileBean;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.view.TopActionBar;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.utils.AMapUtil;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MapViewUtil;
import com.privatro.weact.utils.MsgUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Desc:
 * 纪念活动详情（高德地图版本）
 */
public class WEADetailFootprintActivityTemp extends FragmentActivity implements
        GeocodeSearch.OnGeocodeSearchListener {

    private static final String TAG = WEADetailFootprintActivityTemp.class.getSimpleName();

    /**
     * Starting point only; assignData replaces it when the bean carries a two-part location.
     * onRegeocodeSearched centres the map and marker on this field, not on coordinates from the
     * result.
     */
    private LatLonPoint mLatLonPoint = new LatLonPoint(31.15515137, 121.30883315);
    private GeocodeSearch geocoderSearch;
    private String addressName;
    private Marker geoMarker;
    private Marker regeoMarker;

    private AMap aMap;
    private MapView mMapView;
    protected ProgressDialog mProgress;

    protected RequestQueue mVolleyQueue;
    protected ImageLoader mImageLoader;
    protected ActivityMgrIntf actMgr;

    private TopActionBar topAction;
    private ScrollView mScrollView;
    private TextView mCreatedTimeTV;
    private TextView mToSelfTV;
    private Button mToWhoBtn;
    private TextView mDescTV;
    private TextView mAddressTV;
    private ListView mImgsLV;
    private EfficientAdapter mAdapter;

    private ArrayList<String> mImgUrls;

    private List<DataModel> mDataList;

    private long mActivityId;

    private ActActivityBean mActivityBean;

    /**
     * Set first thing in onDestroy so that sync and geocode callbacks arriving afterwards return
     * before touching the dismissed dialog or the destroyed map.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.detail_footprint_temp);

        initNetworkQueue();
        Intent myIntent = getIntent();
        // A missing extra gives 0, which readActivityLocally treats as no id. mActivityBean then
        // stays null, assignData returns at once, and neither geocoding nor the image sync starts.
        mActivityId = myIntent.getLongExtra("entityId", 0L);

        readActivityLocally(mActivityId);

        initData();
        initView();
        // mMapView is only assigned in initView, so this call and initMap must come after it.
        mMapView.onCreate(savedInstanceState);//关键
        // 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
        initMap();
        initListener();

        // Runs last because getAddress and syncActImgs use geocoderSearch and mProgress, which are
        // created in initMap.
        assignData();
    }

    /**
     * 实例化Volley请求队列和图片加载器
     */
    public void initNetworkQueue() {
        // Both the queue and the loader come from the shared WEAVolleyHelper instance. Repeat
        // calls leave fields that are already set untouched.
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
        if (actMgr == null) {
            actMgr = new ActivityMgrImpl();
        }
    }

    public void initView() {
        topAction = (TopActionBar) findViewById(R.id.detail_footprint_top_action);
        topAction.setParent(this);
        topAction.setText(this, R.string.pub_act);
        topAction.registerListener();
        topAction.getBtn_back().setVisibility(View.VISIBLE);
        topAction.getBtn_right().setVisibility(View.VISIBLE);
        topAction.setBtnRightText(this, R.string.register);

        // Must be non-null before the adapter below is attached, because EfficientAdapter.getCount
        // reads mDataList directly.
        mDataList = new ArrayList<DataModel>();

        mScrollView = (ScrollView) findViewById(R.id.detail_footprint_scrollV);

        mCreatedTimeTV = (TextView) findViewById(R.id.detail_footprint_created_time_tv);
        mToSelfTV = (TextView) findViewById(R.id.detail_footprint_onlyself_tv);
        mToWhoBtn = (Button) findViewById(R.id.detail_footprint_toWho_btn);
        mDescTV = (TextView) findViewById(R.id.detail_footprint_desc_tv);
        mAddressTV = (TextView) findViewById(R.id.detail_footprint_address_tv);

        mMapView = (MapView) findViewById(R.id.detail_footprint_map_view);
        mImgsLV = (ListView) findViewById(R.id.detail_footprint_imgs_lv);

        mImgsLV.setEmptyView(findViewById(R.id.emptyText));

        // The adapter is created once and keeps reading the activity's mDataList, so refreshing
        // the list only needs notifyDataSetChanged.
        if (mAdapter == null) {
            mAdapter = new EfficientAdapter(WEADetailFootprintActivityTemp.this);
            mImgsLV.setAdapter(mAdapter);
        }
    }

    /**
     * 初始化AMap对象
     */
    public void initMap() {
        // The markers are added only once per map, both with hue 240. regeoMarker is moved by
        // onRegeocodeSearched and geoMarker by onGeocodeSearched.
        if (aMap == null) {
            aMap = mMapView.getMap();
            geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.defaultMarker(240.0f)));
            regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.defaultMarker(240.0f)));
        }
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        mProgress = new ProgressDialog(this);


        // The toast appears only when neither fine nor coarse location is granted. The return only
        // leaves initMap, which has nothing after this check, so onCreate still goes on to
        // initListener and assignData.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            MsgUtil.showToastLong(this, "地图定位需要定位权限,请到设置中授权");
            return;
        }
    }

    private void readActivityLocally(long actId) {
        if (actId != 0) {
            // Only called with a non-zero id; the bean comes from the local database helper, not
            // from the server.
            mActivityBean = (WEAActivityBeanDaoHelper.getInstance().getDataById(actId));
            Log.d(TAG, "readActivityLocally: actId:" + actId + " bean:" + mActivityBean.toString());
        }
    }

    public void assignData() {
        if (mActivityBean == null) {
            return;
        }
        String createdTime = DateUtil.outputDateStingWithRecentThreeDays(mActivityBean.getCreationDate()
                , true, false, false);
        String desc = mActivityBean.getDesc();
        String address = mActivityBean.getAddress();
        // The date string is prefixed with "发布于", meaning published at.
        mCreatedTimeTV.setText("发布于" + createdTime);
        mDescTV.setText(desc);
        mAddressTV.setText(address);

        // 格式: "经度,纬度"
        String locationInfo = mActivityBean.getMyLocationInfo();
        if (locationInfo != null && locationInfo.length() > 0) {
            // The expected form is "longitude,latitude", e.g. "121.30883315,31.15515137" splits
            // into two parts. A string with one part or three parts skips geocoding, but the image
            // sync below still runs.
            String[] infoArr = TextUtils.split(locationInfo, ",");

            if (infoArr != null && infoArr.length == 2) {
                String longitude = infoArr[0];
                String latitude = infoArr[1];

                Location location = new Location("");
                location.setLongitude(MapViewUtil.toBaiduLng(Double.valueOf(longitude)));
                location.setLatitude(MapViewUtil.toBaiduLat(Double.valueOf(latitude)));

                // LatLonPoint takes latitude first, so the two parts are swapped relative to their
                // order in the string. With the example above this gives latitude 31.15515137 and
                // longitude 121.30883315.
                mLatLonPoint = new LatLonPoint(Double.valueOf(latitude), Double.valueOf(longitude));
                getAddress(mLatLonPoint);

            }
        }

        // Always reached once the bean is non-null, whether or not a location was parsed. false is
        // passed as the refresh flag.
        syncActImgs(false);
    }

    public void initData() {

    }

    public void initListener() {
        // The handler only shows a toast, logs the current heights of the scroll view and image
        // list, and asks the scroll view to lay out again.
        mToWhoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgUtil.showToast(WEADetailFootprintActivityTemp.this, "to who button clicked");
                if(mScrollView != null){

                    Log.d(TAG, "onClick: relayout scrollview ");
                    int scrollH = mScrollView.getHeight();
                    int listViewH = mImgsLV.getHeight();

                    Log.d(TAG, "onClick: scrollH:"+scrollH+" listVH:"+listViewH);

                    mScrollView.requestLayout();
                }
            }
        });
    }

    /**
     * Both lists are emptied before being rebuilt, so repeated sync callbacks replace the rows
     * rather than appending duplicates.
     */
    private void loadDataLocally() {
        if (mDataList == null) {
            mDataList = new ArrayList<DataModel>();
        } else {
            mDataList.clear();
        }

        if (mImgUrls == null) {
            mImgUrls = new ArrayList<String>();
        } else {
            mImgUrls.clear();
        }

        // When this returns null or an empty list, the lists stay cleared, but fillDataList is
        // skipped, so the adapter is not notified of the change.
        List<ActFileBean> beans = actMgr.findAllActFilesByActId(mActivityId, 1);

        if (beans != null && beans.size() != 0) {
            Log.d(TAG, "loadDataFromCache: img files size:" + beans.size());
            fillDataList(beans);
        }
    }

    private void fillDataList(List<ActFileBean> beans) {
        Log.d(TAG, "fillDataList: size:" + beans.size());
        for (int i = 0; i < beans.size(); i++) {
            ActFileBean bean = beans.get(i);
            DataModel dataModel = new DataModel();
            // The caption holds the uploader's user id as text; the adapter never reads it.
            dataModel.setCapation(bean.getUserId() + "");
            String filePath = bean.getFilePath();
            String fileName = bean.getFileName();

            Log.d(TAG, "fillDataList: " + fileName);

            // The URL is a fixed server prefix followed by filePath and fileName, joined with no
            // separator added. An empty fileName gives a null URL, and the row is still added, so
            // each bean always yields exactly one row.
            String url = TextUtils.isEmpty(fileName) ? null : ("http://file.example:8000/img/" + filePath + fileName);
            dataModel.setImgUrl(url);
            mImgUrls.add(url);
            mDataList.add(dataModel);
        }
        FrameworkUtil.setListViewHeightBasedOnChildren(mImgsLV);
        // Runs after the list-height helper, which therefore sees the adapter holding the new
        // mDataList contents before the views refresh.
        mAdapter.notifyDataSetChanged();
    }


    private void syncActImgs(boolean bRefresh) {
        Log.d(TAG, "syncActMessages: refresh:" + bRefresh);
        showProgress(" 奋力加载数据...");
        // The request asks for page 1 with page size 100, so one sync covers at most 100 files in
        // a single page.
        HashMap<String, Integer> params = new HashMap<String, Integer>();
        params.put("nowPage", 1);
        params.put("pageSize", 100);//加载所有相关图片
        // The file type is passed as byte 1, the same value loadDataLocally uses when reading the
        // files back.
        actMgr.syncActFilesOfAct(mActivityId, (byte) 1, bRefresh, params
                , new WEACallbackListener() {
                    @Override
                    public void onFinish(Object archor) {
                        if (mDestroyed) {
                            return;
                        }
                        stopProgress();
                        // A String result, including "ok", only stops the progress dialog. A
                        // WEAPageInfo result triggers a reload of the rows from actMgr.
                        if (archor instanceof String) {
                            if (archor.equals("ok")) {
                            }
                        } else if (archor instanceof WEAPageInfo) {
                            WEAPageInfo pageInfo = (WEAPageInfo) archor;
                            if (pageInfo != null) {
                                loadDataLocally();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (mDestroyed) {
                            return;
                        }
                        stopProgress();
                        // The Volley error message is appended to "获取文件列表失败", meaning failed to
                        // fetch the file list.
                        MsgUtil.showToast(WEADetailFootprintActivityTemp.this,
                                "获取文件列表失败: " + error.getMessage());
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view gets the same bundle so that onCreate can hand its saved state back through
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The flag is set before anything is torn down, so callbacks delivered while teardown runs
        // already see it.
        mDestroyed = true;
        stopProgress();
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        aMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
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

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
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
     * 发送逆地址请求
     * @param latLonPoint
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        showProgress("正在获取地址");
        // The query searches within 200 metres of the point, with the point given in AMap's
        // coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }


    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (mDestroyed) {
            return;
        }
        stopProgress();
        // On success the formatted address gets "附近", meaning nearby, appended. The camera then
        // animates to zoom 15 on mLatLonPoint. Any other code, or a result without a formatted
        // address, only shows a toast.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress()
                        + "附近";

                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(mLatLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(mLatLonPoint));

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
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (mDestroyed) {
            return;
        }
        stopProgress();
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                // Only the first match is used, and any further geocode results are ignored.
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
     * 显示进度条
     *
     * @param hintMsg 提示信息，为空时使用默认提示
     */
    public void showProgress(String hintMsg) {
        // Null and empty both fall back to "加载数据...", meaning loading data.
        if (TextUtils.isEmpty(hintMsg)) {
            hintMsg = "加载数据...";
        }
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setIndeterminate(false);
        // The dialog is cancelable, so the user can dismiss it with back while a sync or geocode
        // is still pending. The callbacks then call dismiss on a dialog that is already hidden.
        mProgress.setCancelable(true);
        mProgress.setMessage(hintMsg);
        mProgress.show();
    }

    /**
     * 隐藏进度条
     */
    public void stopProgress() {
        // The null check covers calls made before initMap has created the dialog.
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    /**
     * One row of the image list; only imgUrl is read back, by EfficientAdapter.getView.
     */
    private class DataModel {
        private String capation;
        private String imgUrl;

        public void setCapation(String capation) {
            this.capation = capation;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            Log.d(TAG, "EfficientAdapter: ");
            mInflater = LayoutInflater.from(context);
        }

        /**
         * There is one row per ActFileBean loaded by fillDataList; the count is 0 until the first
         * successful sync reload.
         */
        public int getCount() {
            return mDataList.size();
        }

        /**
         * The position itself is returned rather than the DataModel, so callers of getItem get an
         * Integer.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated only when none are recycled, and the ViewHolder stored in the tag
            // avoids repeating findViewById for reused rows.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.detail_footprint_imglst_item, null);

                holder = new ViewHolder();
                holder.imageV = (NetworkImageView) convertView.findViewById(R.id.detail_footprint_item_image);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.imageV.setTag(TAG);

            // The URL may be null when the file bean had an empty fileName.
            String url = mDataList.get(position).getImgUrl();

            // If you are using normal ImageViews, you can use ImageLoader.ImageContainer to cancel/reuse
            // previously launched requests. The ImageLoader.ImageListener can be implemented to perform
            // custom behavior when the response is delivered.
            mImageLoader.get(
                    url,
                    ImageLoader.getImageListener(holder.imageV,
                            R.drawable.act_pt_default_pic_03,
                            R.drawable.act_pt_default_pic_01));
            // The same URL is first requested through the shared ImageLoader, with drawable 03 as
            // the placeholder and drawable 01 shown on error. NetworkImageView is then bound to
            // that URL with the same loader.
            holder.imageV.setImageUrl(url, mImageLoader);


            return convertView;
        }

        class ViewHolder {
            NetworkImageView imageV;
        }
    }

}
