/*
 * Gets one location fix and sends the resulting area to a caller's Handler. initAndCheckLocation
 * needs an enabled GPS or network provider and coarse-location permission; when both are present
 * it builds a continuous AMap client, whose callbacks arrive in onLocationChanged. A successful
 * fix goes to LocationHandlerAsyncTask, which stops the client, writes point, county, city and
 * state through WEAContext, and posts an area map. Every outcome reaches the Handler as a message
 * with what 12289, so initAndCheckLocation must set mHandler before any callback can fire.
 */
package com.privatro.weact.functions.mgr;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.LocationSource;
import com.android.volley.misc.AsyncTask;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.framework.utils.AddressUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MyLocationMgr implements AMapLocationListener, LocationSource {

    private static final String TAG = MyLocationMgr.class.getSimpleName();

    /**
     * Static, so the last reported error code is shared by all instances; 0 means no failure has
     * been reported since the last success.
     */
    private static int mLastErrCode = 0;
    public boolean isLocationAvailable = false;

    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    private OnLocationChangedListener mListener = null;

    private LocationManager locationManager;
    private String provider;
    private Handler mHandler;
    private Context mContext;
    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;

    /**
     * Returns 1 when neither GPS nor network is enabled, 2 when coarse-location permission is
     * missing, and 3 once the client has started. Cases 1 and 2 also post a message whose arg2
     * equals the return value. If both providers are enabled, GPS is chosen.
     */
    public int initAndCheckLocation(Handler handler) {
        mContext = WEAContext.getInstance().getContext();
        mHandler = handler;
        //获取地理位置管理器
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS
            provider = LocationManager.GPS_PROVIDER;
            isGPSEnabled = true;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            provider = LocationManager.NETWORK_PROVIDER;
            isNetworkEnabled = true;
        } else {
            //没有可用的位置提供器
            Log.d(TAG, "initAndCheckLocation: no proider");
            Message msg = mHandler.obtainMessage(12289, 0, 1, "您的位置服务未打开,请打开定位");
            mHandler.sendMessage(msg);
            return 1;
        }

        int bReturn = 0;
        //获取Location
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "initAndCheckLocation: not granted permission");
            Message msg = mHandler.obtainMessage(12289, 0, 2, "地图定位需要定位权限,请到设置中授权");
            mHandler.sendMessage(msg);
            bReturn = 2;
        } else {
            Log.d(TAG, "initAndCheckLocation: start gaode map location");
            initLoc();
            //启动定位
            mLocationClient.startLocation();
            bReturn = 3;
        }
        return bReturn;
    }

    /**
     * Stops and destroys any client left from an earlier call before creating a new one, so
     * repeated initAndCheckLocation calls leave only one client sending fixes to this object.
     */
    private void initLoc() {
        //初始化定位
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(mContext);
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置为连续定位
        mLocationOption.setOnceLocation(false);
        //设置强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        // Continuous mode with a 1000 ms interval asks for a fix every second until stopLocation
        // runs, which happens in the task after the first successful fix.
        mLocationOption.setInterval(1000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }


    /**
     * 定位结果回调。连续定位的结果都会通过此接口返回
     * Callback interface for location client who want to receive location updates.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            Log.d(TAG, "onLocationChanged: " + aMapLocation.getAddress());
            if (aMapLocation.getErrorCode() == 0) {
                //定位成功回调信息，设置相关消息
                mLastErrCode = 0;
                // The successful fix is handed to LocationHandlerAsyncTask. The error code is
                // cleared just before, so a later failure will be reported again.
                new LocationHandlerAsyncTask().execute(aMapLocation);

            } else {
                //显示错误信息
                String errinfo = aMapLocation.getErrorInfo();
                int errCode = aMapLocation.getErrorCode();
                int delIndex = -1;
                if (errinfo != null) {
                    delIndex = errinfo.indexOf("请到http");
                }

                // Cuts the error text at the start of the trailing help marker. A marker at index
                // 0, or no marker (-1), leaves the text whole. Example: a marker found at index 20
                // keeps characters 0 to 19.
                if (delIndex > 0) {
                    errinfo = errinfo.substring(0, delIndex);
                }
                Log.e("AmapError","location Error, ErrCode:"
                        + errCode + ", errInfo:"+ errinfo);
                // A failure repeating every second posts only one message until the code changes
                // or a success resets it. Example: codes 12, 12, 0, 12 post two messages.
                if (mLastErrCode != errCode) {
                    Message msg = mHandler.obtainMessage(12289, 0, 3, errinfo);
                    mHandler.sendMessage(msg);
                    mLastErrCode = errCode;
                }
            }
        }
    }


    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        Log.d(TAG, "activate: ");
        // activate and deactivate only store or clear the map's listener; they neither start nor
        // stop mLocationClient.
        mListener = onLocationChangedListener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        Log.d(TAG, "deactivate: ");
        mListener = null;
    }

    /**
     * Turns one successful fix into stored location strings and an area map, returning a
     * ResultRetCode with code 0 and the map as obj.
     */
    class LocationHandlerAsyncTask extends AsyncTask<AMapLocation, Integer, ResultRetCode> {

        @Override
        protected ResultRetCode doInBackground(AMapLocation... params) {
            Log.d(TAG, "doInBackgroundMethod: ");
            ResultRetCode retCode = new ResultRetCode();
            retCode.setRetCode(0);

            AMapLocation aMapLocation = params[0];
            aMapLocation.getAddress();
            aMapLocation.getCountry();
            String province = aMapLocation.getProvince();
            String city = aMapLocation.getCity();
            String district = aMapLocation.getDistrict();
            String street = aMapLocation.getStreet();
            aMapLocation.getStreetNum();
            aMapLocation.getCityCode();
            aMapLocation.getAdCode();
            // Stopping here ends the continuous updates after the first success, so a fresh
            // position needs another initAndCheckLocation call.
            mLocationClient.stopLocation();

            //获取经纬度
            String latlngStr = String.format(Locale.US, "%.6f,%.6f", aMapLocation.getLongitude(), aMapLocation.getLatitude());
            WEAContext.getInstance().write("CurrLocationPoint", latlngStr);
            // County is written only when known, so a county stored earlier remains when district
            // is null. City and state are written every time, even when null.
            if (district != null) {
                WEAContext.getInstance().write("CurrLocationCounty", district);
            }
            WEAContext.getInstance().write("CurrLocationCity", city);
            WEAContext.getInstance().write("CurrLocationState", province);
            HashMap<String, String> areaInfoMap = AddressUtil.makeAreaInfoMap(province, city, district, street);
            Log.d(TAG, "onLocationChanged: city:" + city + " location:( "+ latlngStr + " )");
            retCode.setObj(areaInfoMap);
            return retCode;
        }

        @Override
        protected void onPostExecute(ResultRetCode resultRetCode) {
            Log.d(TAG, "onPostExecute: finished location handler");
            super.onPostExecute(resultRetCode);
            //通知定位所得的区域信息
            if (resultRetCode.getRetCode() == 0) {
                if (resultRetCode.getObj() != null) {
                    HashMap<String, String> areaInfoMap = (HashMap<String, String>)resultRetCode.getObj();
                    // arg1 1 with arg2 0 marks a result; every error message posted above uses
                    // arg1 0.
                    Message msg = mHandler.obtainMessage(12289, 1,0, areaInfoMap);
                    mHandler.sendMessage(msg);
                }
            }
        }

    }

    /**
     * Resets the shared static error code, so the first failure after creating an instance is
     * always reported.
     */
    public MyLocationMgr() {
        super();
        mLastErrCode = 0;
    }

}
