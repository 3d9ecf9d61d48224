/*
 * Checks the region lookups of CityDBHelper against the data already in a freshly opened database,
 * since the test inserts no rows. A city name leads to its province, the full city list is
 * narrowed to that province, and a city id leads to its districts.
 */
package com.privatro.weact.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privatro.weact.bean.ActCityBean;
import com.privatro.weact.bean.ActDistrictBean;
import com.privatro.weact.bean.ActProvinceBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityDBHelperTest {

    @Before
    public void setUp() throws Exception {
        TestDb.fresh();
    }

    /** The province of a city, the cities of that province, then the districts of one. */
    @Test
    public void provinceThenCitiesThenDistricts() {
        CityDBHelper cities = CityDBHelper.getInstance();
        ActProvinceBean province = cities.getProvinceByCityName("杭州市");
        assertEquals("浙江省", province.getName());
        List<String> ofProvince = new ArrayList<>();
        for (ActCityBean city : cities.fetchAllCity()) {
            // fetchAllCity returns cities of every province, so the cities of this one are picked
            // out by comparing province ids.
            if (city.getProvinceId() == province.getEntityId()) {
                ofProvince.add(city.getName());
            }
        }
        assertTrue(ofProvince.contains("杭州市") && ofProvince.contains("宁波市"));

        int shanghai = cities.getCityIdByName("上海市");
        List<String> districts = new ArrayList<>();
        for (ActDistrictBean district : cities.findAllDistrictOfCity(shanghai)) {
            districts.add(district.getName());
        }
        // This count of 16 and the names checked must come from the data present at open time.
        assertEquals(16, districts.size());
        assertTrue(districts.contains("浦东新区"));
        // A name that matches no city, here a Latin spelling, gives 0 rather than throwing, so 0
        // serves as the not-found id.
        assertEquals(0, cities.getCityIdByName("Shanghai"));
    }
}
