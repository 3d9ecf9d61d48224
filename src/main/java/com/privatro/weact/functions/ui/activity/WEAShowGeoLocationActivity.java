/*
 * Marks an activity's venue on an AMap map. The address from the "AddressId" extra is shown as
 * text and, when not empty, is sent to the geocoder. The first match moves the camera to it, along
 * with a blue marker titled with the "entityValue" extra. Each activity lifecycle callback is
 * passed on to the MapView, and a progress dialog covers the wait for the geocoder.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.privatro.weact.R;
import com.privatro.weact.common.view.TopActionBar;
import com.privatro.weact.utils.AMapUtil;
import com.privatro.weact.utils.MsgUtil;

/**
 * 活动地点：把地址("AddressId")在地图上标出，标题为活动名("entityValue")。
 */
public class WEAShowGeoLocationActivity extends FragmentActivity implements GeocodeSearch.OnGeocodeSearchListener {
    private static final String TAG = WEAShowGeoLocationActivity.class.getSimpleName();

    private TopActionBar topAction;
    private TextView mAddressTV;
    private MapView mMapView;
    private AMap aMap;
    private Marker geoMarker;
    private GeocodeSearch geocoderSearch;
    private ProgressDialog mProgress;

    private String mAddress;
    private String mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_geo_location);

        Intent intent = getIntent();
        mAddress = intent.getStringExtra("AddressId");
        mTitle = intent.getStringExtra("entityValue");

        topAction = (TopActionBar) findViewById(R.id.geo_location_top_action);
        topAction.setParent(this);
        topAction.registerListener();
        topAction.getBtn_right().setVisibility(View.GONE);
        ((TextView) topAction.findViewById(R.id.top_text)).setText(mTitle);
        mAddressTV = (TextView) findViewById(R.id.geo_location_address_tv);
        mAddressTV.setText(mAddress);

        mMapView = (MapView) findViewById(R.id.geo_location_map_view);
        // The MapView needs its own onCreate, with the saved state, before getMap is used.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        // The marker is added once, centred on its point by the 0.5 anchors, and is moved only
        // when geocoding succeeds.
        geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        geoMarker.setTitle(mTitle);

        mProgress = new ProgressDialog(this);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // An empty or missing address starts no search and shows no progress, so the marker is
        // never moved.
        if (!TextUtils.isEmpty(mAddress)) {
            MsgUtil.showProgress("正在获取地址", mProgress);
            // The search runs asynchronously, and its result arrives in onGeocodeSearched.
            geocoderSearch.getFromLocationNameAsyn(new GeocodeQuery(mAddress, ""));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle call is passed on to the MapView, as AMap's map view requires.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map's state so onCreate can hand it back to the MapView after recreation.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog if the activity closes before the geocoder answers.
        MsgUtil.stopProgress(mProgress);
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Stopped before the branch, so the dialog closes on success and on failure alike.
        MsgUtil.stopProgress(mProgress);
        // Only a success code with at least one address moves the map. Anything else shows a
        // toast, and the marker stays where it was first placed.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getGeocodeAddressList() != null
                && result.getGeocodeAddressList().size() > 0) {
            GeocodeAddress address = result.getGeocodeAddressList().get(0);
            // Only the first match is used, shown at zoom level 15.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
            geoMarker.setPosition(AMapUtil.convertToLatLng(address.getLatLonPoint()));
            // The info window shows the marker's title, which is the activity name.
            geoMarker.showInfoWindow();
        } else {
            MsgUtil.showToast(this, "无法定位该地址");
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    }
}
