/*
 * Lets the user pick a city in one of three ways: the last located city, a grid of up to six
 * recently picked cities, or a list of all cities from the city database, grouped by letter and
 * with a side letter index. The chosen name is then passed to MainActivity. onCreate reads the
 * stored located city and builds the views. Each onStart reloads the comma-separated history and
 * rebuilds the grouped rows, the alphabet ranges and the letter-to-row map that the side index
 * uses to scroll the list. The relocate button checks the location permission, asking for it if
 * needed, and a Handler takes the location result and refreshes the current-city text.
 */
package com.privatro.weact.functions.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActCityBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.database.CityDBHelper;
import com.privatro.weact.functions.adapter.AlphabetListAdapter;
import com.privatro.weact.functions.mgr.MyLocationMgr;
import com.privatro.weact.utils.HanziToPinyinFirstLetters;
import com.privatro.weact.utils.MsgUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class PubSearchAreaActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener{
    /**
     * Request code shared by both permission requests, the one from the relocate button and the
     * repeat from the location handler, so onRequestPermissionsResult handles both in one case.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private static final String TAG = PubSearchAreaActivity.class.getSimpleName();

    private TextView mCurrGpsCityTV;
    private ImageButton mRelocateImgBtn;
    private GridView mHistCityGrv;
    private ListView mCityLv;
    private String mCurrGpsCity;

    /**
     * Static and shared between the side-index touch listener, which sets them to absolute touch
     * coordinates, and the gesture listener, which moves them by scroll distances.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    private GestureDetector mGestureDetector;
    /**
     * One entry per letter group, in list order: uppercased letter, row index of the group's
     * header, and row index of its last item.
     */
    private List<Object[]> alphabet = new ArrayList<>();
    /**
     * Maps each uppercased group letter to the row index of its header, so a side-index hit can be
     * turned into a list position for setSelection.
     */
    private HashMap<String, Integer> sections = new HashMap<String, Integer>();

    private List<DataModel> mDataList; // city data list
    List<String> mHistDataList;        // history data
    private int sideIndexHeight;
    private int indexListSize;

    private AlphabetListAdapter mAdapter;
    PubAreaHistoryGridAdapter mHistGridAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_choose_area_city);

        getSupportActionBar().setTitle(R.string.pub_act_choose_area_title_val);

        // Order matters: initData sets mCurrGpsCity before initView shows it, initView creates
        // mAdapter before onStart fills it, and initListener needs the views that initView found.
        initData();
        initView();
        initListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the history grid and the city list are rebuilt from storage and
        // the database each time the activity becomes visible again.
        prepareHistoryAreas();
        assignData();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDataList != null) {
            mDataList = null;
        }
    }

    private void initView(){
        mCurrGpsCityTV  = (TextView) findViewById(R.id.area_currlocation_item_value_tv);
        mRelocateImgBtn = (ImageButton) findViewById(R.id.area_relocate_img_btn);
        mHistCityGrv    = (GridView) findViewById(R.id.area_history_city_grv);
        mCityLv         = (ListView) findViewById(R.id.area_city_lv);

        if (mCurrGpsCity != null && mCurrGpsCityTV != null) {
            mCurrGpsCityTV.setText(mCurrGpsCity);
        }

        // set city list adapter
        mAdapter = new AlphabetListAdapter();
        if (mCityLv != null) {
            mCityLv.setAdapter(mAdapter);
        }
    }

    /**
     * Resets the city list and sets up the gesture detector that onTouchEvent feeds.
     */
    private void initData() {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }else{
            mDataList.clear();
        }

        getIntent().getStringExtra("AddressId");

        // Get the last known current city
        String city = WEAContext.getInstance().readString("CurrLocationCity");
        // Falls back to a fixed placeholder text. doClick passes whatever the field shows,
        // except this text, on to MainActivity.
        if(city == null) city = "未定位到";
        mCurrGpsCity = city;

        mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
    }

    // prepare history area for GridView(mHistCityGrv)
    private void prepareHistoryAreas(){
        if(mHistDataList == null){
            mHistDataList = new ArrayList<>();
        }else{
            mHistDataList.clear();
        }
        String histCityStr = WEAContext.getInstance().readString("PubHistoryCities");
        if(histCityStr != null && histCityStr.length()>0){
            String[] hCities = TextUtils.split(histCityStr, ",");
            for(int i=0; i<hCities.length; i++){
                mHistDataList.add(hCities[i]);
            }
        }

        String[] gitems = new String[]{};
        gitems = mHistDataList.toArray(gitems);
        mHistGridAdapter = new PubAreaHistoryGridAdapter(this, gitems);
        mHistCityGrv.setAdapter(mHistGridAdapter);
    }

    private void initListener(){
        mHistCityGrv.setOnItemClickListener(this);
        mCityLv.setOnItemClickListener(this);
        mRelocateImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMyLocationWrapper();
            }
        });
    }

    /**
     * Clears the city list, alphabet and sections before fillDataList appends to them. Without
     * this, each onStart would add duplicate groups.
     */
    private void assignData(){
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }else{
            mDataList.clear();
        }
        alphabet.clear();
        sections.clear();

        fillDataList();
    }

    /**
     * Custom, <pinyin, value> pair.
     */
    class DataModel implements Comparable<DataModel> {
        private String mPinyin; // Pinyin
        private String mTitle;  // Chinese character, the gridview and listview show the name
        private int entityId;

        public DataModel(){}

        public void setEntityId(int id){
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

        @Override
        public int compareTo(DataModel dm) {
            // Orders cities by their pinyin initials string. Both sides need a non-null pinyin,
            // which is set only when the converter returned one.
            return mPinyin.compareTo(dm.getPinyin());
        }
    }

    /**
     * Builds the adapter rows in two passes. First it turns each database city into a DataModel
     * with pinyin initials and sorts them. Then it walks the sorted models and adds a Section row
     * whenever the first letter changes, followed by an Item row per city. Group ranges are
     * recorded in alphabet and header positions in sections.
     */
    private void fillDataList() {

        // fill all city data list from ActCities table
        List<AlphabetListAdapter.Row> rows = new ArrayList<>();
        int start = 0;
        int end = 0;
        String previousLetter = null;
        Pattern numberPattern = Pattern.compile("[0-9]");
        String cityName_cn;

        WEAContext.getInstance().getCurrentUserId();

        List<ActCityBean> beans = CityDBHelper.getInstance().fetchAllCity();
        Object[] tmpIndexItem;
        Log.d(TAG, "fillDataList: size:" + beans.size());
        for (int index =0; index < beans.size(); index++) {
            ActCityBean bean = beans.get(index);
            cityName_cn = bean.getName();

            DataModel model = new DataModel();
            model.setEntityId(bean.getEntityId());
            model.setTitle(cityName_cn);

            // The pinyin first letters drive both the sort order and the letter group a city falls
            // into.
            String pyin = HanziToPinyinFirstLetters.hanziToFirstLetterOfPinyin(cityName_cn);
            if(pyin!=null){
                model.setPinyin(pyin);
            }
            mDataList.add(model);
        }

        // sort by city name pinyin
        Collections.sort(mDataList);

        for (DataModel dm : mDataList) {
            String firstLetter = dm.getPinyin().substring(0, 1);
            // Cities whose initials start with a digit all go into a single "#" group.
            if (numberPattern.matcher(firstLetter).matches()) {
                firstLetter = "#";
            }

            // On a letter change, closes the previous group. Its last row is the current end of
            // rows, and the new group starts right after it, where its header is about to be
            // added. Example: initials "bd","bj","cd" give rows Section b(0), Item(1), Item(2). At
            // "cd" this records [B,0,2] and start becomes 3.
            if (previousLetter != null && !firstLetter.equals(previousLetter)) {
                end = rows.size() - 1;
                tmpIndexItem = new Object[3];
                tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
                tmpIndexItem[1] = start;
                tmpIndexItem[2] = end;
                alphabet.add(tmpIndexItem);

                start = end + 1;
            }

            // The first model, or any letter change, adds a header row. sections maps that
            // letter, uppercased as in alphabet, to the header's row index, which is the list position to
            // jump to.
            if (!firstLetter.equals(previousLetter)) {
                rows.add(new AlphabetListAdapter.Section(firstLetter));
                sections.put(firstLetter.toUpperCase(Locale.UK), start);
            }
            rows.add(new AlphabetListAdapter.Item(dm.getTitle()));
            previousLetter = firstLetter;
        }

        // Closes the final group, which the loop never reaches a letter change for. In the example
        // above this records [C,3,4]. With no cities, nothing is added and updateList leaves the
        // side index empty.
        if (previousLetter != null) {
            tmpIndexItem = new Object[3];
            tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
            tmpIndexItem[1] = start;
            tmpIndexItem[2] = rows.size() - 1;
            alphabet.add(tmpIndexItem);
        }

        // The side index is rebuilt right after the rows are set, so its letters match the groups
        // just computed.
        mAdapter.setRows(rows);
        updateList();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Drags are tracked by moving the last touch point by each scroll distance. The list is moved
     * only while the point stays at non-negative coordinates.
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
     * Touches that reach the activity itself are passed to the gesture detector, which turns drags
     * into side-index scrolling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Rebuilds the side letter column. It shows as many letters as fit at 20 pixels each by
     * halving the count until it fits, then takes every delta-th letter.
     */
    public void updateList() {
        LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndex.removeAllViews();
        indexListSize = alphabet.size();
        if (indexListSize < 1) {
            return;
        }

        // Integer division. Example: height 200 fits 10 letters. With 22 groups the count halves
        // 22→11→5, delta is 22/5=4, and letters 1, 5, 9, 13, 17 and 21 are shown. If the view has
        // no height yet, the count halves down to 0, delta falls back to 1 and every letter is
        // shown.
        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }
        double delta;
        if (tmpIndexListSize > 0) {
            delta = indexListSize / tmpIndexListSize;
        } else {
            delta = 1;
        }

        TextView tmpTV;
        for (double i = 1; i <= indexListSize; i = i + delta) {
            Object[] tmpIndexItem = alphabet.get((int) i - 1);
            String tmpLetter = tmpIndexItem[0].toString();

            tmpTV = new TextView(this);
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(15);
            // Weight 1 spreads the shown letters evenly over the column's height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tmpTV.setLayoutParams(params);
            sideIndex.addView(tmpTV);
        }

        sideIndexHeight = sideIndex.getHeight();
        // Returning false from onTouch leaves the event unconsumed. displayListItem itself reads
        // the stored coordinates, not the event.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {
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
     * Maps the vertical touch position to a group. It divides the column height by the full number
     * of groups, not the number of letters shown, then jumps the list to that group's header.
     * Example: height 520 with 26 groups gives 20 px per group, and y=130 selects group 6.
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
            // indexItem[0] is the uppercased letter, the same key form that fillDataList used for
            // sections.
            int subitemPosition = sections.get(indexItem[0]);

            mCityLv.setSelection(subitemPosition);
        }
    }

    // Can support click the gridView and listView item.
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Both the history grid and the city list use this activity as their listener, so the
        // source is told apart by view id.
        boolean cityListV  = adapterView.getId() == R.id.area_city_lv ? true:false;
        boolean histGridV  = adapterView.getId() == R.id.area_history_city_grv ? true:false;
        Log.i(TAG, "onItemClick: i:" + i + " long:" + l);

        String cityNameSelected = null;
        if (histGridV) {
            // Grid positions line up with mHistDataList, because the grid's array was made from
            // that list in prepareHistoryAreas.
            cityNameSelected = mHistDataList.get(i);
        } else if (cityListV){
            int type = mCityLv.getAdapter().getItemViewType(i);
            // Only rows of view type 0 that are Item objects give a city name. Other rows, such as
            // section headers, leave the name null, and the two calls below then do nothing.
            if(type == 0){
                Object obj = mCityLv.getAdapter().getItem(i);
                if(obj != null && (obj instanceof AlphabetListAdapter.Item)){
                    AlphabetListAdapter.Item item = (AlphabetListAdapter.Item)obj;
                    cityNameSelected = item.text;
                }
            }
        }
        saveHistoryCities(cityNameSelected);
        backToPubActView(cityNameSelected);
    }

    /**
     * Ignores null or empty names. Otherwise it opens MainActivity with the name as the "CityName"
     * extra and closes this screen.
     */
    private void backToPubActView(String cityName){
        if(cityName == null || cityName.length() == 0) return;
        Intent intent = new Intent();
        intent.putExtra("CityName", cityName);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Keeps at most six history cities, oldest first, and ignores names already stored. When full,
     * every entry moves one place toward the front, dropping the oldest. Example: A,B,C,D,E,F plus
     * G gives B,C,D,E,F,G. When the list is empty, only storage is written and mHistDataList stays
     * empty.
     */
    public void saveHistoryCities(String newCityName){
        if(newCityName == null || newCityName.length() == 0) return;
        if(mHistDataList == null || mHistDataList.size() == 0){
            WEAContext.getInstance().write("PubHistoryCities", newCityName);
        }else{
            if(!mHistDataList.contains(newCityName)){
                if(mHistDataList.size() < 6){
                    mHistDataList.add(newCityName);
                }else{
                    for(int i=0; i<mHistDataList.size()-1; i++){
                        mHistDataList.set(i, mHistDataList.get(i+1));
                    }
                    mHistDataList.set(5, newCityName);
                }
                String histCites = TextUtils.join(",", mHistDataList);
                WEAContext.getInstance().write("PubHistoryCities", histCites);
            }
        }
    }

    /**
     * Only the current-city text view is handled. Its text is ignored when empty or when it still
     * shows the placeholder set in initData.
     */
    public void doClick(View view){
        if(view == mCurrGpsCityTV){
            String cityName = mCurrGpsCityTV.getText().toString();
            if(cityName == null || cityName.length() == 0 || "未定位到".equals(cityName)){
                return;
            }

            backToPubActView(cityName);
        }
    }

    /**
     * Adapter about history city
     */
    class PubAreaHistoryGridAdapter extends BaseAdapter {
        Context context;
        private LayoutInflater mInflater;
        private String [] items;

        public PubAreaHistoryGridAdapter(Context context, String [] locations) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            items = locations;
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int pos) {
            return (items != null && pos >= 0 && pos < getCount()) ? items[pos] : null;
        }

        @Override
        public long getItemId(int pos) {
            return (items != null && pos >= 0 && pos < getCount()) ? (long) pos : 0;
        }

        @Override
        public View getView(int pos, View contentView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view = contentView;

            if (view == null) {
                // The view is set up once when inflated: horizontal margins are cleared, vertical
                // ones kept and text centered. Recycled views reuse the holder stored in the tag.
                view = mInflater.inflate(R.layout.cmn_single_text_view, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.textTitle = (TextView) view.findViewById(R.id.item_value_tv);
                LinearLayout.LayoutParams llLayoutParams = (LinearLayout.LayoutParams) viewHolder.textTitle.getLayoutParams();
                int top = llLayoutParams.topMargin, bottom = llLayoutParams.bottomMargin;
                llLayoutParams.setMargins(0, top, 0, bottom);
                viewHolder.textTitle.setLayoutParams(llLayoutParams);
                viewHolder.textTitle.setGravity(Gravity.CENTER);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            String item = items[pos];

            viewHolder.textTitle.setText(item);

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public class ViewHolder {
            TextView textTitle;
        }
    }

    /**
     * The location manager reports its result later to handler. The value returned here is only
     * logged.
     */
    public void getMyLocation(){
        Log.d(TAG, "getMyLocation: ");
        MyLocationMgr locationMgr = new MyLocationMgr();
        int val =locationMgr.initAndCheckLocation(handler);
        Log.d(TAG, "getMyLocation: val:" + val);
    }

    private void getMyLocationWrapper(){
        /* require the location permission avoid the popup dialog when first locating */
        Log.d(TAG, "getMyLocationWrapper: ");
        // Only the coarse permission is checked, but both coarse and fine are requested. If
        // granted, the permission callback starts locating.
        int locationsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (locationsPermission != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "getMyLocationWrapper: not granted");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_ASK_PERMISSIONS);
        } else {
                getMyLocation();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // location result message
            if (msg.what == 12289) {
                String retVal = null;
                if (msg.obj instanceof String) {
                    retVal = (String) msg.obj;
                }
                if (msg.arg2 > 0) { //has error code
                    MsgUtil.showToastLong(PubSearchAreaActivity.this, retVal);

                    ActivityCompat.requestPermissions(PubSearchAreaActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_CODE_ASK_PERMISSIONS);
                } else {
                    if (msg.arg1 == 1 && (msg.obj instanceof Map)) {
                        Map<String, Object> loc = (Map<String, Object>) msg.obj;
                        retVal = (String) loc.get("CityName");
                        mCurrGpsCity = retVal;
                        if(mCurrGpsCity != null && mCurrGpsCityTV != null) {
                            mCurrGpsCityTV.setText(mCurrGpsCity);
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: "+Arrays.toString(grantResults));
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (permissions.length == 0 || grantResults.length == 0) {
                    break;
                }
                String permission = permissions[0];
                Log.d(TAG, "onRequestPermissionsResult: permission:"+permission);
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getMyLocation();
                } else {
                    // Permission Denied
                    boolean bShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                    if (!bShowRationale) {
                        // no rationale will be shown, so tell the user directly
                        MsgUtil.showToastLong(PubSearchAreaActivity.this, "温馨提示: 请打开定位服务,确定您的当前位置,需要定位服务");
                    } else {
                        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                            MsgUtil.showToastLong(PubSearchAreaActivity.this, "请打开定位服务,确定您的当前位置，需要定位服务");
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
