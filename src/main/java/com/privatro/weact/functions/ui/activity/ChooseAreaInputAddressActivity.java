/*
 * Lets the user pick a city and district from a database-backed, alphabetically grouped list, type
 * a street address with AMap input tips, and hand the result back to the caller as a "AreaId"
 * HashMap through setResult. The "isPublicAct" intent extra picks one of two modes. In public mode
 * the city and address must be filled in, and the full address is geocoded before the activity
 * finishes, adding a "CurrLocationPoint" entry. In private mode the map is returned at once with
 * the typed street. onCreate must run initData before initView and initListener, because the views
 * read the mode and saved address that initData sets. The list clicks, the text watcher and the
 * location handler all share the current city, district and address fields.
 */
package com.privatro.weact.functions.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActCityBean;
import com.privatro.weact.bean.ActDistrictBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.database.CityDBHelper;
import com.privatro.weact.framework.utils.AddressUtil;
import com.privatro.weact.functions.adapter.AlphabetListAdapter;
import com.privatro.weact.functions.mgr.MyLocationMgr;
import com.privatro.weact.utils.AMapToastUtil;
import com.privatro.weact.utils.AMapUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.HanziToPinyinFirstLetters;
import com.privatro.weact.utils.MsgUtil;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.mikepenz.iconics.view.IconicsTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class ChooseAreaInputAddressActivity extends BaseActionBarActivity
    implements TextWatcher, AdapterView.OnItemClickListener,
    GeocodeSearch.OnGeocodeSearchListener, Inputtips.InputtipsListener {

    /**
     * Used both by the handler's permission request and by getMyLocationWrapper;
     * onRequestPermissionsResult only acts on results carrying this code.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;
    private static final String TAG            = ChooseAreaInputAddressActivity.class.getSimpleName();
    private TextView mCurrCityTV;
    private RelativeLayout mAddressInputRlytPub;
    private IconicsTextView mRelocateImgBtnPub;
    private IconicsTextView mAreaDownBtn;
    private EditText mAddressEtPub;
    private RelativeLayout mAddressInputRlytPriv;
    private IconicsTextView mRelocateImgBtnPriv;
    private EditText mAddressEtPriv;

    private GeocodeSearch geocoderSearch;
    private LinearLayout mSideIndexllyt;
    private LinearLayout mCityCountyLlyt;
    private ListView   mCityLv;
    private ListView   mCountyLv;
    private ListView   mAddressTipsLv;
    private LinearLayout mAddressTipsLlyt;
    private EfficientAdapter mAddressTipsAdapter;
    /**
     * Display text of the chosen area; it falls back to the default prompt string when the intent
     * carries no area map.
     */
    private String     mCurrAreaInfo;
    /**
     * mCurrCity, mCurrCounty and mCurrAddress hold the current selection; list clicks, the
     * location handler and the text watcher write them, and the confirm menu item reads them.
     */
    private String     mCurrCity;
    private String     mCurrCounty;
    private String     mCurrAddress;

    private AlphabetListAdapter mAdapter;
    private ArrayAdapter<String> mCountyAdapter;
    /**
     * Map received as the "AreaId" extra and sent back under the same key; "StreetName" and, in
     * public mode, "CurrLocationPoint" are put into it before returning.
     */
    private HashMap<String, String> areaInfo;
    private boolean    isPublicAct;
    private ProgressDialog mProgress;

    private List<DataModel> mDataList;
    private List<AddressTipDataModel> addressFilterList;
    private List<AlphabetListAdapter.Row> mRows;
    /**
     * Each entry is {uppercase letter, first row index, last row index} for one section of mRows;
     * fillDataList builds it, updateList draws it and displayListItem maps touches onto it.
     */
    private List<Object[]>  alphabet = new ArrayList<Object[]>();
    /**
     * Maps each section letter to the row index of its section header, so a side-index hit can
     * scroll the city list to that header.
     */
    private HashMap<String, Integer>  sections = new HashMap<String, Integer>();
    private int             sideIndexHeight;
    /**
     * Static, so every instance shares these last side-index touch coordinates; the touch listener
     * sets them and SideIndexGestureListener shifts them while scrolling.
     */
    private static float    sideIndexX;
    private static float    sideIndexY;
    private int             indexListSize;
    private GestureDetector mGestureDetector;
    /**
     * Geocoded position formatted as "lng,lat" with six decimals.
     */
    private String mLngLatStr = null;

    /**
     * Receives location results posted by MyLocationMgr on the main thread, so the view updates
     * below run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler  handler  = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Only messages whose what equals 12289 are handled; every other message is ignored.
            if (msg.what == 12289) {
                String retVal = null;
                if (msg.obj instanceof String) {
                    retVal = (String)msg.obj;
                }
                // A positive arg2 is treated as a location failure: obj, if it is a String, is
                // shown as a toast and the location permissions are requested again.
                if (msg.arg2 > 0) {
                    // error get location
                    MsgUtil.showToastLong(ChooseAreaInputAddressActivity.this, retVal);
                    // request permission
                    ActivityCompat.requestPermissions(ChooseAreaInputAddressActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_ASK_PERMISSIONS);
                } else if (msg.arg1 == 1 && ( msg.obj instanceof Map)) {
                   // Success path: arg1 must be 1 and obj a Map with "CityName" and "DistrictName"
                   // keys.
                   @SuppressWarnings("unchecked")
                    Map<String, String> areaInfo =(Map<String, String>)msg.obj;
                    mCurrCity = areaInfo.get("CityName");
                    mCurrCounty = areaInfo.get("DistrictName");
                    String areaStr = AddressUtil.outAreaAddressPCD(areaInfo, false, false, false);
                    if (mCurrCity != null && mCurrCityTV != null) {
                        mCurrCityTV.setText(areaStr);
                    }
                    // In private mode the formatted area goes into the address box; this triggers
                    // the TextWatcher, which starts a tips query and copies the text into
                    // mCurrAddress.
                    if (!isPublicAct) {
                        mAddressEtPriv.setText(areaStr);
                    }
                }
            }
        }
    };

    /********************************************************************************
     **                    Activity 生命周期回调函数
     ********************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Iconics factory is set before super.onCreate and setContentView so the layout's icon
        // views are inflated through it; wrapping getDelegate() keeps the AppCompat inflation
        // behaviour.
        LayoutInflaterCompat.setFactory(getLayoutInflater(),
                new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_act_choose_area_address);
        getSupportActionBar().setTitle(R.string.pub_act_choose_area_city_title_val);
        mProgress = new ProgressDialog(this);
        // One geocoder serves the whole activity; its results arrive in onGeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // Order matters: initData sets isPublicAct and mCurrAddress, initView reads them, and
        // initListener needs the views that initView finds.
        initData();
        initView();
        initListener();
    }

    /**
     * 将menu菜单项添加到右上角的action bar中
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The confirm item gets id Menu.FIRST, which onOptionsItemSelected matches.
        MenuItem mItem01 = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE,"确定");
        mItem01.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 设置menu单击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Early returns on failed validation report the event as consumed, and the activity stays
        // open.
        boolean bVal = true;
        if (item.getItemId() == Menu.FIRST) {
            Log.d(TAG, "onOptionsItemSelected: ok");

            // Public mode checks that a real city is shown and the address is not empty, then
            // geocodes; the result is delivered and the activity finished later, in
            // onGeocodeSearched.
            if (isPublicAct) {
                // for public activity, we parse the address
                String city = mCurrCityTV.getText().toString();
                if (TextUtils.isEmpty(city) || city.equals("请选择活动所在城市") ) {
                    FrameworkUtil.showMessageCancelOnly(ChooseAreaInputAddressActivity.this, "对于活动，所在城市不可为空，请选择城市", null, null);
                    return bVal;
                }
                mCurrAddress = mAddressEtPub.getText().toString();
                if (TextUtils.isEmpty(mCurrAddress)) {
                    FrameworkUtil.showMessageCancelOnly(ChooseAreaInputAddressActivity.this, "详细地址不可为空哦", null, null);
                    return bVal;
                }

                // The map from the intent is replaced by one built from the current city and
                // district, so only the values chosen on this screen are returned.
                areaInfo = AddressUtil.genAreaPCDMapInfo(mCurrCity, mCurrCounty);
                areaInfo.put("StreetName", mCurrAddress);

                // The geocode query is the plain concatenation of city, district and street, for
                // example "A" + "B" + "C" gives "ABC".
                String detailAddress = String.format("%s%s%s", mCurrCity, mCurrCounty, mCurrAddress);
                getLatlon(detailAddress);

            } else {
                // Private mode does no validation: it keeps the incoming map, or creates one, adds
                // the typed street and returns at once.
                mCurrAddress = mAddressEtPriv.getText().toString();
                if (areaInfo == null) {
                    areaInfo = new HashMap<String, String>();
                }
                areaInfo.put("StreetName", mCurrAddress);
                Intent intent = new Intent();
                intent.putExtra("AreaId", areaInfo);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        // Every item, including the confirm item after its handling, ends up returning the base
        // class result.
        return bVal = super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        // Only public mode can open the city/district panel here; in private mode the flag stays
        // true and the panel is hidden.
        boolean bHideCityLV = true;
        if (isPublicAct) {
            if (mAddressEtPub != null) {
                // With no chosen area (empty or the default prompt), or with an area but no street
                // yet, the address box is disabled and the panel is opened so a city is picked
                // first.
                if (TextUtils.isEmpty(mCurrAreaInfo)
                        || mCurrAreaInfo.equals("请选择活动所在城市")) {
                    mAddressEtPub.setFocusable(false);
                    mAddressEtPub.setEnabled(false);
                    bHideCityLV = false;
                } else if (TextUtils.isEmpty(mCurrAddress)) {
                    mAddressEtPub.setEnabled(false);
                    bHideCityLV = false;
                } else {
                    mAddressEtPub.setEnabled(true);
                    bHideCityLV = true;
                }
            }
            // City rows are reloaded from the database on every start in public mode.
            assignData();
        }
        showOrHideCityCountyLV(bHideCityLV);
        if (!bHideCityLV ) {
            // Preselects mCurrCity in the city list and loads its districts, so an earlier choice
            // shows up again.
            chooseCityAction();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDataList != null) {
            mDataList = null;
        }
        // Dismissed so a progress dialog left by a pending geocode is not kept attached to the
        // destroyed window.
        if (mProgress != null) {
            mProgress.dismiss();
        }
        mProgress = null;
    }

    /********************************************************************************
     **                    内部初始化函数
     ********************************************************************************/
    private void initView() {

        mCurrCityTV = (TextView) findViewById(R.id.new_act_area_choose_area_tv);
        mAddressInputRlytPub = (RelativeLayout) findViewById(R.id.new_act_address_input_rlyt_pub);
        mRelocateImgBtnPub = (IconicsTextView) findViewById(R.id.new_act_area_choose_relocate_btn);
        mAreaDownBtn = (IconicsTextView) findViewById(R.id.new_act_area_choose_down_icon);
        mAddressEtPub = (EditText) findViewById(R.id.new_act_area_choose_address_et);
        mAddressInputRlytPriv = (RelativeLayout) findViewById(R.id.new_act_address_input_rlyt_priv);
        mRelocateImgBtnPriv = (IconicsTextView) findViewById(R.id.new_act_area_choose_relocate_btn_priv);
        mAddressEtPriv = (EditText) findViewById(R.id.new_act_area_choose_address_et_priv);
        mCityCountyLlyt     = (LinearLayout) findViewById(R.id.area_city_county_llyt);
        mCityLv             = (ListView) findViewById(R.id.area_city_lv);
        mCountyLv           = (ListView) findViewById(R.id.area_county_lv);
        mSideIndexllyt      = (LinearLayout) findViewById(R.id.sideIndex);
        mAddressTipsLlyt    = (LinearLayout) findViewById(R.id.act_address_tips_llyt);
        mAddressTipsLv      = (ListView) findViewById(R.id.act_address_tips_lv);
        mAddressTipsAdapter = new EfficientAdapter(this);
        mAddressTipsLv.setAdapter(mAddressTipsAdapter);

        // The stored area is shown only when a street is also known; otherwise the default prompt
        // is shown even if city and district exist.
        if (mCurrAreaInfo != null && mCurrCityTV != null && !TextUtils.isEmpty(mCurrAddress)) {
            mCurrCityTV.setText(mCurrAreaInfo);
        } else {
            mCurrCityTV.setText("请选择活动所在城市");
        }

        // Public mode hides the private input row and keeps the address box disabled until an
        // address exists.
        if (isPublicAct) {
            mAddressInputRlytPriv.setVisibility(View.GONE);
            if (mAddressEtPub != null) {
                if (TextUtils.isEmpty(mCurrAddress) || mCurrAddress.equals("请选择活动所在城市") ) {
                    mAddressEtPub.setFocusableInTouchMode(false);
                    mAddressEtPub.setEnabled(false);
                } else {
                    mAddressEtPub.setText(mCurrAddress);
                    mAddressEtPub.setEnabled(true);
                    mAddressEtPub.setFocusableInTouchMode(true);
                }
            }

            // The city adapter exists only in public mode; fillDataList, which uses it, is reached
            // only through assignData in public mode.
            mAdapter  = new AlphabetListAdapter();
            if (mCityLv != null) {
                mCityLv.setAdapter(mAdapter);
            }
        } else {
            // Private mode uses its own input row and never fills the city list.
            mAddressInputRlytPub.setVisibility(View.GONE);
            mAddressInputRlytPriv.setVisibility(View.VISIBLE);
            if (mCurrAddress != null && mAddressEtPriv != null) {
                mAddressEtPriv.setText(mCurrAddress);
            }
        }
    }

    /**
     * The lists are reused when already present, so running initData again leaves no stale
     * entries.
     */
    private void initData() {
        if (mDataList == null) {
            mDataList = new ArrayList<DataModel>();
        } else {
            mDataList.clear();
        }

        if (addressFilterList == null) {
            addressFilterList = new ArrayList<AddressTipDataModel>();
        } else {
            addressFilterList.clear();
        }

        Intent intent = getIntent();
        // Null when the caller passes no map; the code below falls back to the default prompt and
        // leaves the selection fields empty.
        areaInfo = (HashMap<String, String>) intent.getSerializableExtra("AreaId");
        // A missing extra means private mode.
        isPublicAct = intent.getBooleanExtra("isPublicAct", false);
        Log.d(TAG, "initData: areaInfo:" + areaInfo);

        if (areaInfo != null) {
            mCurrAreaInfo = AddressUtil.outAreaAddressPCD(areaInfo, false, false, false);
        }

        if (mCurrAreaInfo == null) {
            mCurrAreaInfo = "请选择活动所在城市";
        }
        // Reset first so that an absent map leaves no address, which keeps the public address box
        // disabled.
        mCurrAddress = null;
        if (areaInfo != null) {
            mCurrCity = areaInfo.get("CityName");
            mCurrCounty = areaInfo.get("DistrictName");
            mCurrAddress = areaInfo.get("StreetName");
        }

        // Fed by onTouchEvent; its scroll callback moves the side-index position.
        mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
    }

    private void initListener() {
        // One listener serves the city list and the tips list; the district list is attached in
        // setupCountyAdapter each time its adapter is replaced.
        mCityLv.setOnItemClickListener(this);
        mAddressTipsLv.setOnItemClickListener(this);

        // After confirmation, clears the shown city and street, enables the address box, closes
        // the panel and starts locating; the answer comes back through handler.
        mRelocateImgBtnPub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChooseAreaInputAddressActivity.this);
                builder.setTitle("提示信息");
                builder.setIcon(R.drawable.hint);
                builder.setMessage("确定要替换成当前位置吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // let edittext has focus
                        mCurrCityTV.setText("");
                        mAddressEtPub.setText("");
                        mAddressEtPub.setFocusable(true);
                        mAddressEtPub.setEnabled(true);
                        showOrHideCityCountyLV(true);
                        getMyLocationWrapper();
                    }
                });
                builder.setNegativeButton("取消", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Private variant: only the address box is cleared before locating, and the handler writes
        // the located area into it.
        mRelocateImgBtnPriv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChooseAreaInputAddressActivity.this);
                builder.setTitle("提示信息");
                builder.setIcon(R.drawable.hint);
                builder.setMessage("确定要替换成当前位置吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // let edittext has focus
                        mAddressEtPriv.setText("");
                        showOrHideCityCountyLV(true);
                        getMyLocationWrapper();
                    }
                });
                builder.setNegativeButton("取消", null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Both address boxes share this activity as TextWatcher, so tips are fetched for whichever
        // box changes.
        mAddressEtPub.addTextChangedListener(this);
        // Touching a box opens the tips panel; returning false lets the EditText still handle
        // focus and the cursor.
        mAddressEtPub.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showOrHideAddressTipsLv(true);
                return false;
            }
        });

        mAddressEtPriv.addTextChangedListener(this);
        mAddressEtPriv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showOrHideAddressTipsLv(true);
                return false;
            }
        });


        // Touching the tips list hides the keyboard of the active mode's box; returning false
        // keeps scrolling and item clicks working.
        mAddressTipsLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isPublicAct) {
                    FrameworkUtil.hideKeyboardForView(ChooseAreaInputAddressActivity.this, mAddressEtPub);
                } else {
                    FrameworkUtil.hideKeyboardForView(ChooseAreaInputAddressActivity.this, mAddressEtPriv);
                }
                return false;
            }
        });


        // Tapping the area text toggles the city/district panel.
        mCurrCityTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCityAction();
            }
        });
    }

    /**
     * Dispatches clicks by view id; only the down-arrow icon is matched, and it toggles the city
     * panel like the area text does.
     */
    public void doClick(View view) {
        switch (view.getId()) {
            case R.id.new_act_area_choose_down_icon: {
                Log.d(TAG, "doClick: open city list");
                chooseCityAction();
                break;
            }
        }

    }

    /**
     * Toggles the panel and closes the tips; when the city list is visible it scrolls to mCurrCity
     * and simulates a click on it so the district list is filled. A position of -1 (no rows, or
     * the name is not found) skips this.
     */
    private void chooseCityAction() {
        showOrHideCityCountyLV();
        showOrHideAddressTipsLv(false);
        if (mCityLv.getVisibility() == View.VISIBLE) {
            int pos = getCityPositionOfItem(mCurrCity);
            if (pos >= 0) {
                mCityLv.setSelection(pos);
                mCityLv.performItemClick(mCityLv.getSelectedView(), pos, mCityLv.getAdapter().getItemId(pos));
            }
        }
    }

    /**
     * Clears the city models and rebuilds rows, index and adapter contents from the database.
     */
    private void assignData() {
        if (mDataList == null) {
            mDataList = new ArrayList<DataModel>();
        } else {
            mDataList.clear();
        }

        fillDataList();
    }

    /**
     * Builds one model per city keyed by pinyin initials, sorts them, then walks them in order and
     * starts a new section whenever the first letter changes. Example with sorted keys "bd", "bj",
     * "cd": rows become 0 Section b, 1 Item, 2 Item, 3 Section c, 4 Item; alphabet gets {"B",0,2}
     * and {"C",3,4}; sections maps b to 0 and c to 3.
     */
    private void fillDataList() {
        if (mRows == null) {
            mRows = new ArrayList<AlphabetListAdapter.Row>();
        } else {
            mRows.clear();
        }
        alphabet.clear();
        sections.clear();

        int start = 0;
        String previousLetter = null;
        Object[] tmpIndexItem = null;
        Pattern numberPattern = Pattern.compile("[0-9]");
        WEAContext.getInstance().getCurrentUserId();

        // 从数据库中获得城市列表
        List<ActCityBean> beans = CityDBHelper.getInstance().fetchAllCity();
        Log.d(TAG, "fillDataList: size:" + beans.size());
        for (int index = 0; index < beans.size(); index++) {
            // 在列表中添加一个城市信息
            ActCityBean bean = beans.get(index);

            String cityName_cn = bean.getName();
            DataModel model = new DataModel();
            model.setEntityId(bean.getEntityId());
            model.setTitle(cityName_cn);
            String pyin = HanziToPinyinFirstLetters.hanziToFirstLetterOfPinyin(cityName_cn);
            if (pyin != null) {
                model.setPinyin(pyin);
            }
            mDataList.add(model);
        }
        /**
         * compareTo方法定义在DataModel类中，按城市名称的拼音首字母排序
         */
        Collections.sort(mDataList);

        // 读取排列好的数据rows并添加到mRows中
        for (DataModel dm : mDataList) {
            // The section is decided by the first character of the pinyin key alone.
            String firstLetter = dm.getPinyin().substring(0, 1);

            // Cities whose key starts with a digit are gathered under a single "#" section.
            if (numberPattern.matcher(firstLetter).matches()) {
                firstLetter = "#";
            }

            // On a letter change the previous section closes at the last row added so far, and the
            // next section starts right after it, at the index the new header will take.
            if (previousLetter != null && !firstLetter.equals(previousLetter)) {
                int end = mRows.size() - 1;
                tmpIndexItem = new Object[3];
                tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
                tmpIndexItem[1] = start;
                tmpIndexItem[2] = end;
                alphabet.add(tmpIndexItem);
                start = end + 1;
            }

            if (!firstLetter.equals(previousLetter)) {
                mRows.add(new AlphabetListAdapter.Section(firstLetter));
                sections.put(firstLetter, start);
            }

            mRows.add(new AlphabetListAdapter.Item(dm.getTitle()));
            previousLetter = firstLetter;
        }

        // The last section is closed after the loop because no letter change follows it.
        if (previousLetter != null) {
            // Save the last letter
            tmpIndexItem = new Object[3];
            tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
            tmpIndexItem[1] = start;
            tmpIndexItem[2] = mRows.size() - 1;
            alphabet.add(tmpIndexItem);
        }

        // Rows are handed over, the side index is redrawn from the new alphabet, and the list is
        // refreshed.
        mAdapter.setRows(mRows);
        updateList();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan over item rows, skipping section headers; the first exact name match wins, and
     * -1 means no rows or no match.
     */
    public int getCityPositionOfItem(String cityName) {
        int position = -1;

        if (mRows == null || mRows.size() == 0) {
            return position;
        }

        for (int index = 0; index < mRows.size(); index++) {
            AlphabetListAdapter.Row row = mRows.get(index);
            if (row instanceof AlphabetListAdapter.Item) {
                AlphabetListAdapter.Item item = (AlphabetListAdapter.Item) row;
                if (item.text != null && item.text.equals(cityName)) {
                    position = index;
                    break;
                }
            }
        }

        return position;
    }

    /**
     * Touches not consumed by child views go to the gesture detector, whose scroll callback drives
     * the side index.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Draws one TextView per shown index letter, each with weight 1 so they split the column
     * height equally.
     */
    public void updateList() {
        if (mSideIndexllyt == null) {
            return;
        }

        mSideIndexllyt.removeAllViews();
        indexListSize = alphabet.size();
        if (indexListSize < 1) {
            return;
        }

        int tmpIndexListSize = indexListSize;
        // About 20 pixels are allowed per letter. If there are too many letters, the count is
        // halved until it fits and every delta-th entry is drawn. Example: 24 letters at height
        // 300 gives a limit of 15, 24 halves to 12, delta is 24/12 = 2 by integer division, and i
        // runs 1, 3, …, 23, so 12 letters are drawn. Before layout the height is 0, the count
        // halves down to 0, delta falls back to 1 and all letters are drawn.
        int indexMaxSize = (int)Math.floor(mSideIndexllyt.getHeight()/20);
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }

        double delta;
        if (tmpIndexListSize > 0) {
            delta = indexListSize / tmpIndexListSize;
        } else {delta = 1;}

        String tmpLetter = "";

        for (double i = 1; i <= indexListSize; i = i + delta) {
            Object[] tmpIndexItem = alphabet.get((int) i - 1);
            tmpLetter = tmpIndexItem[0].toString();

            TextView tmpTV = new TextView(this);
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(15);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tmpTV.setLayoutParams(params);
            mSideIndexllyt.addView(tmpTV);
        }

        // Saved for displayListItem, which reads the height again itself.
        sideIndexHeight = mSideIndexllyt.getHeight();

        // Records the raw touch position and jumps at once; returning false leaves the event to
        // other handlers.
        mSideIndexllyt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // now you know coordinates of touch
                sideIndexX = event.getX();
                sideIndexY = event.getY();

                // and can display a proper item in the city list
                displayListItem();
                return false;
            }
        });
    }

    /**
     * Splits the column height evenly over all alphabet entries and picks the entry under
     * sideIndexY. Example: height 500 with 25 entries gives 20 px each, and y = 130 gives entry 6;
     * the list then scrolls to that section's header row. Positions past the last entry are
     * ignored.
     */
    public void displayListItem() {
        LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
        // get the item (we can do it since we know item index)
        if (itemPosition < alphabet.size()) {
            Object[] indexItem = alphabet.get(itemPosition);
            int subitemPosition = sections.get(indexItem[0]);

            mCityLv.setSelection(subitemPosition);
        }
    }

    /********************************************************************************
     **                    AdapterView.OnItemClickListener implementation
     ********************************************************************************/
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // One handler serves three lists, so the source is told apart by the adapter view's id.
        boolean cityListV =  (adapterView.getId() == R.id.area_city_lv) ? true : false;
        boolean countyListV = (adapterView.getId() == R.id.area_county_lv) ? true : false;
        boolean addressTipListV = (adapterView.getId() == R.id.act_address_tips_lv) ? true : false;


        Log.i(TAG, "onItemClick: pos:" + pos + " long:" + id);
        // Picking a district completes the area: the display text is rebuilt from city and
        // district only, the panel closes, and the public address box is cleared, enabled and
        // focusable, with old tips dropped.
        if (countyListV) {
            String countyName = mCountyLv.getAdapter().getItem(pos).toString();
            mCurrCounty = countyName;
            // This local map only feeds the display text; the areaInfo field keeps its value until
            // the confirm item rebuilds it.
            HashMap<String, String> areaInfo = AddressUtil.makeAreaInfoMap(null, mCurrCity, mCurrCounty, null);
            mCurrAreaInfo = AddressUtil.outAreaAddressPCD(areaInfo, false, false, false);
            // 将选择的城市区县显示在选择栏中
            mCurrCityTV.setText(mCurrAreaInfo);
            // 关闭城市区县列表
            showOrHideCityCountyLV();
            // let edittext has focus
            mAddressEtPub.setText("");
            mAddressEtPub.setFocusable(true);
            mAddressEtPub.setFocusableInTouchMode(true);
            mAddressEtPub.setEnabled(true);
            addressFilterList.clear();
            mAddressTipsAdapter.notifyDataSetChanged();
        } else if (cityListV) {

            // Only rows of view type 0 that are also Item instances are handled, so tapping a
            // section header does nothing.
            int type = mCityLv.getAdapter().getItemViewType(pos);
            if (type == 0) {
                Object obj = mCityLv.getAdapter().getItem(pos);
                if (obj != null && obj instanceof AlphabetListAdapter.Item) {
                    AlphabetListAdapter.Item item = (AlphabetListAdapter.Item) obj;
                    String cityNameSelected = item.text;
                    mCurrCity = cityNameSelected;
                    // Name is mapped to its database id and then to its districts; the district
                    // list is replaced only when at least one district is found, otherwise the
                    // previous list stays.
                    int cityId = CityDBHelper.getInstance().getCityIdByName(cityNameSelected);

                    List<ActDistrictBean> beans = CityDBHelper.getInstance().findAllDistrictOfCity(cityId);

                    if (beans != null && beans.size() > 0) {
                        List<String> valueList = new ArrayList<>(beans.size());
                        for (ActDistrictBean bean : beans) {
                            valueList.add(bean.getName());
                        }
                        setupCountyAdapter(valueList);
                    }
                }
            }

        } else if (addressTipListV) {
            // In public mode the box gets the tip name only. In private mode the district and name
            // are merged: when the name already begins with the district and is longer, the name
            // is used alone, otherwise district + name. For example, district "X" with name "XY"
            // gives "XY", and district "X" with name "Y" gives "XY". Setting the text fires the
            // TextWatcher again.
            Object obj = mAddressTipsLv.getAdapter().getItem(pos);
            if (obj instanceof AddressTipDataModel) {
                AddressTipDataModel model = (AddressTipDataModel) obj;
                if (isPublicAct) {
                    mAddressEtPub.setText(model.getName());
                } else {
                    String title = model.getName();
                    String address = model.getAddress();

                    if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(title)) {
                        if (title.length() > address.length() && title.substring(0, address.length()).equals(address)) {
                            address = title;
                        } else {
                            address += title;
                        }
                    } else {
                        address = model.getAddress() + model.getName();
                    }

                    mAddressEtPriv.setText(address);
                }
                showOrHideAddressTipsLv(false);
            }
        }
    }

    /**
     * A new adapter is made on every call, and the listener is set again with it.
     */
    public void setupCountyAdapter(List<String> valueList) {
        String[] temps = new String[0];
        String [] values = valueList.toArray(temps);
        mCountyAdapter = new ArrayAdapter<String>(this, R.layout.cmn_single_text_view, R.id.item_value_tv, values);
        if (mCountyLv != null ) {
            mCountyLv.setAdapter(mCountyAdapter);
            mCountyLv.setOnItemClickListener(this);
        }
    }

    /********************************************************************************
     **                    UTILS
     ********************************************************************************/
    private void showOrHideCityCountyLV() {
        showOrHideCityCountyLV(false);
    }

    /**
     * Passing true always hides. When hiding, the public address box is enabled only if
     * mCurrAddress is not empty; when showing, the keyboard is hidden first and the public box is
     * disabled while a city is picked.
     */
    private void showOrHideCityCountyLV(boolean bHide) {
        if (mCityCountyLlyt != null) {
            boolean bShowing = (mCityCountyLlyt.getVisibility() == View.VISIBLE);
            Log.d(TAG, "showOrHideCityCountyLV: llyt vis:" + mCityCountyLlyt.getVisibility());
            if (bShowing || bHide) {
                if (mCityCountyLlyt != null && mCityCountyLlyt.getVisibility() == View.VISIBLE) {
                    mCityCountyLlyt.setVisibility(View.GONE);
                }
                boolean etAwalibale = TextUtils.isEmpty(mCurrAddress)? false : true;
                mAddressEtPub.setEnabled(etAwalibale);
            } else {
                // open the dialog
                if (mCityCountyLlyt != null && mCityCountyLlyt.getVisibility() != View.VISIBLE) {
                    FrameworkUtil.hideKeyboardOfActivity(this);
                    mCityCountyLlyt.setVisibility(View.VISIBLE);
                    mAddressEtPub.setEnabled(false);
                }
            }
        }
    }

    /**
     * A new manager is created on each call; the location arrives later in handler, and the
     * returned value is only logged.
     */
    public void getMyLocation() {
        Log.d(TAG, "getMyLocation: ");

        MyLocationMgr locationMgr = new MyLocationMgr();
        int val = locationMgr.initAndCheckLocation(handler);
        Log.d(TAG, "getMyLocation: val:" + val);
    }

    /**
     * Only the coarse permission is checked, but both are requested; the answer comes back in
     * onRequestPermissionsResult.
     */
    private void getMyLocationWrapper() {
        Log.d(TAG, "getMyLocationWrapper: ");
        int locationsPermission = ContextCompat.checkSelfPermission(this,
            Manifest.permission.ACCESS_COARSE_LOCATION);
        if(locationsPermission != PackageManager.PERMISSION_GRANTED){
            Log.d(TAG, "getMyLocationWrapper: not granted");
            ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_CODE_ASK_PERMISSIONS);
            return;
        } else {
            getMyLocation();
        }
    }

    /**
     * Empty arrays (an interrupted request) do nothing. Only the first permission's result is
     * read: granted starts locating; when denied, a rationale flag of false shows the "don't ask
     * again" hint, and a flag of true shows the second toast only for the coarse permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: " + Arrays.toString(grantResults));
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length == 0 || permissions.length == 0) {
                    break;
                }
                final String permission = permissions[0];
                Log.d(TAG, "onRequestPermissionsResult: permission:" + permission);
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getMyLocation();
                } else {
                    boolean bShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    if (false == bShowRationale) {
                        // 用户勾选了不再询问
                        MsgUtil.showToastLong(this, "温馨提示: 请打开定位服务,确定您的当前位置,需要定位服务");
                    } else if(Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)){
                        MsgUtil.showToastLong(this, "请打开定位服务,确定您的当前位置，需要定位服务");
                    }
                    break;

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * TextWatcher implementation
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d(TAG, "beforeTextChanged: ");
    }

    /**
     * Each non-blank change starts its own async tips query, limited to mCurrCity in public mode
     * and passed an empty city in private mode; each answer replaces the whole tip list in
     * onGetInputtips.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d(TAG, "onTextChanged: " + s + " len:" + s.length() + " currCity:" + mCurrCityTV.getText().toString());
        String newText = s.toString().trim();
        if (!AMapUtil.IsEmptyOrNullString(newText)) {
            InputtipsQuery inputquery = null;
            if (isPublicAct) {
                inputquery = new InputtipsQuery(newText, mCurrCity);
            } else {
                inputquery= new InputtipsQuery(newText, "");
            }

            inputquery.setCityLimit(true);
            Inputtips inputTips = new Inputtips(this, inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        }
    }

    /**
     * Tracks the untrimmed text of whichever box changed, including changes made by setText in
     * code, so mCurrAddress follows programmatic fills too.
     */
    @Override
    public void afterTextChanged(Editable s) {
        mCurrAddress = s.toString();
    }

    /**
     * Inputtips.InputtipsListener implementation
     * @param tipList
     * @param rCode
     */
    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
            addressFilterList.clear();

            for (int i = 0; i < tipList.size(); i++) {
                Log.d(TAG, "onGetInputtips: tip: " + i + " val:" + tipList.get(i).toString() );

                AddressTipDataModel model = new AddressTipDataModel(tipList.get(i).getName(),
                    tipList.get(i).getDistrict());
                addressFilterList.add(model);
            }

            mAddressTipsAdapter.notifyDataSetChanged();
        } else {
            AMapToastUtil.showError(ChooseAreaInputAddressActivity.this, rCode);
        }
    }

    /**
     * Changes visibility only when it differs, so repeated calls do nothing.
     */
    public void showOrHideAddressTipsLv(boolean bShow) {
        Log.d(TAG, "showOrHideAddressTipsLv: show:" + bShow + " llyt visibility:" + mAddressTipsLlyt.getVisibility());
        if (bShow) {
            if (mAddressTipsLlyt != null && mAddressTipsLlyt.getVisibility() != View.VISIBLE) {
                mAddressTipsLlyt.setVisibility(View.VISIBLE);
            }
        } else {
            if (mAddressTipsLlyt != null && mAddressTipsLlyt.getVisibility() == View.VISIBLE) {
                mAddressTipsLlyt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示进度条并发起地理编码查询
     */
    public void getLatlon(String address) {
        MsgUtil.showProgress("正在获取地址信息", mProgress);
        // name表示地址，第二个参数表示查询城市,对应onGeocodeSearched回调函数，可以通过rCode判断是否成功
        GeocodeQuery query = new GeocodeQuery(address, null);
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        MsgUtil.stopProgress(mProgress);
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null
                && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                double lat = address.getLatLonPoint().getLatitude();
                double lng = address.getLatLonPoint().getLongitude();
                mLngLatStr = String.format(Locale.US, "%.6f,%.6f", lng, lat);
                Log.d(TAG, "onGeocodeSearched: lng,lat:" + mLngLatStr);
                areaInfo.put("CurrLocationPoint", mLngLatStr);
            } else {
                Log.e(TAG, "onGeocodeSearched: no result");
            }

            Intent intent = new Intent();
            intent.putExtra("AreaId", areaInfo);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            MsgUtil.showToast(this, "地址定位失败，错误码:" + rCode);
            Log.e(TAG, "onGeocodeSearched: 地址定位失败，错误码:" + rCode);
        }
    }

    /**
     * 逆地理编码回调
     * @param regeocodeResult
     * @param i
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    /********************************************************************************
     ************************* CLASSES ***********************************************
     ********************************************************************************/

    class DataModel implements Comparable<DataModel> {
        /**
         * Holds one city before grouping: its name, its pinyin-initials key used for sorting and
         * sectioning, and its database id.
         */
        private String mTitle;
        private String mPinyin;
        private int entityId;

        public void setEntityId(int id) {
            entityId = id;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public String getPinyin() {
            return mPinyin;
        }

        public void setPinyin(String mPinyin) {
            this.mPinyin = mPinyin;
        }

        /**
         * Lexicographic order on the pinyin key; Collections.sort is stable, so cities with equal
         * keys keep their database order.
         */
        @Override
        public int compareTo(DataModel dm) {
            return mPinyin.compareTo(dm.getPinyin());
        }
    }

    /**
     * Lets a drag on the activity move the side-index position: onScroll distances are the
     * previous minus the current position, so subtracting them follows the finger, and the list
     * jumps only while both coordinates stay non-negative.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Reads addressFilterList directly instead of a copy, so anything that changes that list must
     * call notifyDataSetChanged afterwards.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return addressFilterList.size();
        }

        @Override
        public Object getItem(int position) {
            return addressFilterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled; the holder stored in the tag saves the view lookups when a row is
            // reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.address_tips_inputs, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                holder.detail = (TextView) convertView.findViewById(R.id.item_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(addressFilterList.get(position).getName());
            holder.detail.setText(addressFilterList.get(position).getAddress());
            return convertView;
        }

        /**
         * Caches the title and detail views of one recycled tips row.
         */
        class ViewHolder {
            TextView title;
            TextView detail;
        }
    }

    /**
     * One input tip: the tip name and, in address, the district string the tip reported.
     */
    class AddressTipDataModel {
        private String name;
        private String address;

        public AddressTipDataModel(String name, String address) {
            this.name = name;
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }
    }
}
