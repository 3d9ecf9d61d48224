/*
 * Builds and formats Chinese administrative addresses held in string maps keyed "ProvinceName",
 * "CityName", "DistrictName" and "StreetName". Maps are built from separate parts or from values
 * stored in WEAContext. When the province is missing, it is looked up from the city through
 * CityDBHelper. handleSpecialArea then fills in the province or city for a fixed list of
 * municipalities and special regions. outAreaAddressPCD and outAreaCityDistrict turn such parts
 * back into display text and skip levels that repeat.
 */
package com.privatro.weact.framework.utils;

import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActProvinceBean;
import com.privatro.weact.database.CityDBHelper;
import com.privatro.weact.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressUtil {
    
    /**
     * A given province is used as is; only when it is null and a city is given is it looked up
     * from the city. A failed lookup returns null, so callers must check. Null parts become absent
     * keys, and with no province and no city the map has no province.
     */
    public static HashMap<String,String> makeAreaInfoMap(String province,String city,String distinct,String street){
        HashMap<String,String> areaInfoMap=new HashMap<String, String>();
        if (province!=null)
        {
            areaInfoMap.put("ProvinceName", province);
        }else if (city!=null)
        {
            ActProvinceBean provinceBean= CityDBHelper.getInstance().getProvinceByCityName(city);
            if (provinceBean==null){
                return null;
            }
            String provinceName=provinceBean.getName();
            areaInfoMap.put("ProvinceName", provinceName);
        }
        if (city!=null){
            areaInfoMap.put("CityName", city);
        }
        if (distinct!=null)
        {
            areaInfoMap.put("DistrictName", distinct);
        }
        if (street!=null)
        {
            areaInfoMap.put("StreetName", street);
        }
        return areaInfoMap;
    }

    /**
     * Returns null when CityDBHelper finds no province for the city.
     */
    public static String getProvinceNameFromCity(String cityName)
    {
        ActProvinceBean provinceBean= CityDBHelper.getInstance().getProvinceByCityName(cityName);
        if (provinceBean==null){
            return null;
        }
        return provinceBean.getName();
    }
    /**
     * Unlike makeAreaInfoMap, a city is required: the result is null when cityName is null or its
     * province can't be found. No street is stored.
     */
    public static HashMap<String,String> genAreaPCDMapInfo(String cityName, String distinctName) {
        String provinceName;
        HashMap<String,String> areaMapInfo = null;
        if (cityName!= null) {
            ActProvinceBean provinceBean = CityDBHelper.getInstance().getProvinceByCityName(cityName);
            if (provinceBean == null) {
               return null;
            }
            provinceName = provinceBean.getName();
            areaMapInfo = new HashMap<String,String>();

            // The bean may carry a null name, in which case the province key is left out.
            if (provinceName!=null){
                areaMapInfo.put("ProvinceName",provinceName);
            }
            if (cityName != null) {
                areaMapInfo.put("CityName", cityName);
            }
            if (distinctName != null) {
                areaMapInfo.put("DistrictName", distinctName);
            }
        }
        return areaMapInfo;
    }



    //从对应的Map中拿（省，市，区）的地址信息 来组合字符
    public static String outAreaAddressPCD(Map<String,String> areaInfo, boolean onlyToCity, boolean bDetail,boolean withComma)
    {
        if (areaInfo==null)
        {
            return null;
        }
        String province=areaInfo.get("ProvinceName");
        String city=areaInfo.get("CityName");
        String district=areaInfo.get("DistrictName");
        String street=areaInfo.get("StreetName");
        if (province!=null){
            province=province.trim();
        }
        if (city!=null){
            city=city.trim();
        }
        if (district!=null){
            district=district.trim();
        }
        if (street!=null){
            street=street.trim();
        }
        // Each non-empty province or city is followed by ", ", and the separator left at the end
        // is removed further down.
        StringBuilder areaStr=new StringBuilder();
        if (province!=null && province.length()>0)
        {
            areaStr.append(province);
            areaStr.append(", ");
        }

        // 澳门、香港只显示省级名称
        if (province!=null && city!=null && (city.equals("澳门")||city.equals("澳門") ||city.equals("香港")))
        {
            city=null;
        }

        // A city equal to its province is written once, e.g. province "北京市" with city "北京市" gives
        // only "北京市".
        if (city!=null && city.length()>0 && !city.equals(province))
        {
            areaStr.append(city);
            areaStr.append(", ");
        }

        if (!onlyToCity) {
            // The district is skipped when it equals the city, or equals the province when there
            // is no city (including a city cleared just above). It gets no trailing separator.
            if (district != null && district.length() > 0 && !((city == null && province != null) && district.equals(province)) && !district.equals(city)) {
                areaStr.append(district);
            }
        }

        // The street appears only with bDetail and without onlyToCity, and a separator goes before
        // it only when something precedes it.
        if (!onlyToCity && street!=null && bDetail)
        {
            if (areaStr.length()>0)
            {
                areaStr.append(", ");
            }
            areaStr.append(street);
        }
        String retStr=null;
        // Trailing ", " is cut: province "广东省" and city "广州市" with onlyToCity build "广东省, 广州市, ",
        // and the comma found in the last two characters leaves "广东省, 广州市".
        if (areaStr!=null && areaStr.length()>=2
                && areaStr.indexOf(",",areaStr.length()-2)>0) {
            retStr= areaStr.substring(0, areaStr.length() - 2);
        }
        else
        {
            retStr= areaStr.toString();
        }
        // Without commas every ", " is removed, so parts are joined directly, e.g. "广东省广州市".
        if (!withComma){
            retStr=retStr.replace(", ", "");
        }
        // An empty result gives null rather than "".
        if (retStr!=null && retStr.length()>0){
            return retStr.trim();
        }
        return null;
    }

    //从（市，区）两个字符串在 组合一个完整的地址 字符串
    public static String outAreaCityDistrict( String city, String district)
    {
        // If StringUtils.isNull holds for the city, the district is used alone. Otherwise
        // different parts are joined with no separator, e.g. ("杭州市", "西湖区") gives "杭州市西湖区", and
        // equal parts give the city once.
        String cityStr=city;
        if (StringUtils.isNull(cityStr))
        {
            cityStr=StringUtils.isNull(district)?null:district;
        }
        else {
            if (!StringUtils.isNull(district) && !cityStr.equals(district))
            {
                return String.format("%s%s",cityStr,district);
            }
            else
            {
                return cityStr;
            }
        }
        return cityStr;
    }

    /**
     * If makeAreaInfoMap returns null, handleSpecialArea does nothing and null is returned.
     */
    public static HashMap<String,String> getAreaInfoFromDefault()
    {
        String prov= WEAContext.getInstance().readString("ProvinceName");
        String city=WEAContext.getInstance().readString("CityName");
        String distinct=WEAContext.getInstance().readString("DistrictName");
        String street=WEAContext.getInstance().readString("StreetName");
        HashMap<String,String> areaInfo=makeAreaInfoMap(prov,city,distinct,street);
        handleSpecialArea(areaInfo);

        return areaInfo;
    }

    /**
     * Changes the given map in place and does nothing for null.
     */
    public static void handleSpecialArea(Map<String,String> areaInfo)
    {
        if (areaInfo!=null)
        {
            String[] specialArea=new String[]{"澳门","澳門","香港","上海市","北京市","天津市","重庆市"};
            List<String> cities=new ArrayList<String>(Arrays.asList(specialArea));
            String prov=areaInfo.get("ProvinceName");
            String city=areaInfo.get("CityName");
            // A missing province is copied from a listed city. Otherwise a listed province fills a
            // missing city, e.g. {ProvinceName: "上海市"} gains CityName "上海市". A null city never
            // matches the list.
            if (prov==null|| prov.length()==0)
            {
                if (cities.contains(city))
                {
                    prov=city;
                    areaInfo.put("ProvinceName",prov);
                }
            }
            else
            {
                if (cities.contains(prov))
                {
                    if (city==null || city.length()==0)
                    {
                        city=prov;
                        areaInfo.put("CityName", city);
                    }
                }
            }
        }
    }
}
