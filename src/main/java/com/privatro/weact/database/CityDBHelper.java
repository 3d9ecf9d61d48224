/*
 * Reads city, province and district rows from a SQLite database opened through DatabaseHelper with
 * the context held by WEAContext, and copies each row into an ActCityBean, ActProvinceBean or
 * ActDistrictBean. Callers reach the one shared helper through getInstance, which builds a new one
 * whenever no instance exists or its database handle is null. Every query method then runs against
 * that shared myDataBase field. Each one opens a cursor, walks it, copies columns looked up by
 * name into new beans, and closes the cursor on its normal path before returning.
 */
package com.privatro.weact.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActCityBean;
import com.privatro.weact.bean.ActDistrictBean;
import com.privatro.weact.bean.ActProvinceBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CityDBHelper {
    private static final String TAG = CityDBHelper.class.getSimpleName();
    /**
     * volatile makes the write in getInstance visible to threads that read instance outside the
     * synchronized block.
     */
    private static volatile CityDBHelper instance = null;
    private SQLiteDatabase myDataBase;

    public static CityDBHelper getInstance() {

        /**
         * use the double check to judge the instance exist
         * twice
         */
        if ( instance == null || instance.myDataBase == null) {
            synchronized (CityDBHelper.class) {
                // Tested again under the class lock, so a thread that waited here while another
                // thread built the helper keeps that helper instead of building a second one.
                if ( instance == null || instance.myDataBase == null) {
                    instance = new CityDBHelper();
                }
            }
        }
        return instance;
    }


    /**
     * An SQLException is rethrown, so getInstance fails and instance stays null. An IOException is
     * only printed, which leaves myDataBase null; the query methods below then dereference it, and
     * the next getInstance builds the helper again.
     */
    private CityDBHelper() {
        Log.d(TAG, "CityDBHelper: ");
        // The database is opened here, on the thread that first calls getInstance.
        DatabaseHelper myDbHelper = new DatabaseHelper(WEAContext.getInstance().getContext());
        try {
            myDbHelper.openDataBase();
            myDataBase = myDbHelper.getMyDataBase();
        } catch (SQLException sqle) {
            throw sqle;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public List<ActCityBean> fetchAllCity(){
        Log.d(TAG, "fetchAllCity: ");
        List<ActCityBean> cityList = new ArrayList<>();
        // Columns are read below through getColumnIndex by name, so their order in this list does
        // not matter.
        String queryStr = "SELECT _id,name,province_id,postcode FROM city";

        Cursor mCurosr = myDataBase.rawQuery(queryStr, null);

        // The cursor starts before the first row, so moveToNext visits every row; an empty table
        // gives an empty list.
        while (mCurosr.moveToNext()){
            ActCityBean bean = new ActCityBean();
            bean.setEntityId(mCurosr.getInt(mCurosr.getColumnIndex("_id")));
            bean.setName(mCurosr.getString(mCurosr.getColumnIndex("name")));
            bean.setProvinceId(mCurosr.getInt(mCurosr.getColumnIndex("province_id")));
            bean.setPostcode(mCurosr.getInt(mCurosr.getColumnIndex("postcode")));
            cityList.add(bean);
        }

        if (mCurosr != null) {
            mCurosr.close();
        }

        return cityList;
    }

    public int getCityIdByName(String cityName){
        Log.d(TAG, "getCityIdByName: ");
        // 0 is returned both when no city has the name and when the query throws.
        int cityId = 0;
        Cursor cursor = null;
        try {
            // Passing null as the column list selects all columns. The name is bound as an
            // argument, so quotes in cityName need no escaping. If several cities share the name,
            // only the first row's _id is used.
            cursor = myDataBase.query("city", null, "name = ? ", new String[]{cityName}, null, null, null);
            if (cursor.moveToNext()) {
                cityId = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) cursor.close();
        }
        return cityId;
    }

    public ActProvinceBean getProvinceByCityName(String cityName){
        Log.d(TAG, "getProvinceByCityName: ");
        ActProvinceBean bean = null;

        // The join keeps province rows whose _id matches the named city's province_id. The result
        // columns come back as _id, name and postcode, which is what getColumnIndex looks up. If
        // no city has that name, the result is null.
        String queryStr = "SELECT p._id,p.name,p.postcode FROM province p, city c where p._id = c.province_id and c.name = ?";

        Cursor mCurosr = myDataBase.rawQuery(queryStr, new String[]{cityName});

        if (mCurosr.moveToNext()){
            bean = new ActProvinceBean();
            bean.setEntityId(mCurosr.getInt(mCurosr.getColumnIndex("_id")));
            bean.setName(mCurosr.getString(mCurosr.getColumnIndex("name")));
            bean.setPostcode(mCurosr.getInt(mCurosr.getColumnIndex("postcode")));
        }
        if (mCurosr != null) {
            mCurosr.close();
        }
        return bean;
    }

    public List<ActDistrictBean> findAllDistrictOfCity(int cityId){
        Log.d(TAG, "findAllDistrictOfCity: ");
        List<ActDistrictBean> beanList = new ArrayList<>();
        // cityId is bound as text, because rawQuery takes only string arguments; for example 12 is
        // passed as "12".
        Cursor cursor = myDataBase.rawQuery("select * from district where city_id=?", new String[]{cityId + ""});
        while(cursor.moveToNext()) {
            ActDistrictBean bean = new ActDistrictBean();
            bean.setEntityId(cursor.getInt(cursor.getColumnIndex("_id")));
            bean.setName(cursor.getString(cursor.getColumnIndex("name")));
            // The district's city_id is stored in the bean's provinceId field.
            bean.setProvinceId(cursor.getInt(cursor.getColumnIndex("city_id")));
            bean.setPostcode(cursor.getInt(cursor.getColumnIndex("postcode")));
            beanList.add(bean);
        }
        if (cursor != null) {
            cursor.close();
        }
        return beanList;
    }

    public void query(String uid){
        // Walks every city row whose uid equals the argument and reads its uid column; the method
        // returns nothing.
        Cursor  cursor =  myDataBase.query("city", null, "uid = ? ", new String[]{uid}, null, null, null);
        while  (cursor.moveToNext()) {
            cursor.getString(cursor.getColumnIndex( "uid" ));
        }
        if  (cursor !=  null ) {
            cursor.close();
        }
    }

    public  void queryLastRecord() {
        String  lastTimeSql;
        // Sorting by id descending with LIMIT 1 leaves at most the row with the highest id in the
        // cursor.
        lastTimeSql =  "select * from demo_db_name order by id desc LIMIT 1" ;

        Cursor  cursor =  myDataBase.rawQuery(lastTimeSql, null);
        while  (cursor.moveToNext()) {
            cursor.getString(cursor.getColumnIndex( "uid" ));
        }
        if  (cursor !=  null ) {
            cursor.close();
        }
    }

    /**
     * get data from database
     * @param offset 	data start position
     * @return 	data list
     */
    public List<ActDistrictBean> getScrollData(Integer offset, Integer maxResult) {

        List<ActDistrictBean> beans = new ArrayList<>();
        // SQLite reads LIMIT a,b as offset a and count b. For example, offset 20 and maxResult 10
        // return the 21st to 30th rows in scan order, since there is no ORDER BY. Both arguments
        // must be non-null, because toString is called on them.
        Cursor cursor = myDataBase.rawQuery("select * from district limit ?,?", new String[]{offset.toString(), maxResult.toString()});

        while(cursor.moveToNext()) {
            ActDistrictBean bean = new ActDistrictBean();
            bean.setEntityId(cursor.getInt(cursor.getColumnIndex("_id")));
            bean.setName(cursor.getString(cursor.getColumnIndex("name")));
            bean.setProvinceId(cursor.getInt(cursor.getColumnIndex("city_id")));
            bean.setPostcode(cursor.getInt(cursor.getColumnIndex("postcode")));

            beans.add(bean);
        }
        if (cursor != null) {
            cursor.close();
        }
        return beans;
    }


    /**
     * Query table counts
     * @param tableName
     * @return		return total count
     */
    public int getCount(String tableName) {
        int count;
        // a table name cannot be a bound parameter, so it is quoted as an identifier
        Cursor cursor = myDataBase.rawQuery("select count(*) from \"" + tableName.replace("\"", "\"\"") + "\"", null);
        // count(*) always yields exactly one row, so moveToFirst lands on it and column 0 holds
        // the count, which is 0 for an empty table.
        cursor.moveToFirst();
        count = cursor.getInt(0);
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }
}
