/*
 * Orders item data models by a date field for sorting. The key "endTime" compares end times, while
 * "createdTime", an empty key or any other key compares created times. The direction flag set at
 * construction reverses the order.
 */
package com.privatro.weact.functions.sort;

import android.text.TextUtils;

import com.privatro.weact.functions.bo.WEAActItemDataModel;

import java.util.Comparator;
import java.util.Date;

/**
 * 排序比较类 for WEAActItemDataModel
 */
public class WEAActItemModelComparator implements Comparator<WEAActItemDataModel> {

    String sortKey = "";
    boolean bAscend = true;     /*升序标志*/

    /**
     *
     * @param sortKey 排序字段
     * @param bAscending 是否升序
     */
    public WEAActItemModelComparator(String sortKey, boolean bAscending) {
        super();
        this.sortKey = sortKey;
        this.bAscend = bAscending;
    }

    @Override
    public int compare(WEAActItemDataModel bean1, WEAActItemDataModel bean2) {

        // Created times are read up front so that any key other than endTime still has dates to
        // compare.
        Date date1 = bean1.getCreatedTime();
        Date date2 = bean2.getCreatedTime();

        boolean bIsDate = true;
        int ret = 0;

        // An empty key is overwritten in the field with "createdTime", which matches the default
        // already loaded.
        if(TextUtils.isEmpty(sortKey)){
            sortKey = "createdTime";  //默认创建时间
        }else if(sortKey.equals("endTime")){
            date1 = bean1.getEndTime();
            date2 = bean2.getEndTime();
        }else if(sortKey.equals("createdTime")){
            date1 = bean1.getCreatedTime();
            date2 = bean2.getCreatedTime();
        }

        if(bIsDate){
            // A null date sorts last when ascending and first when descending. Two null dates
            // compare as equal.
            if(date1 == null && date2 == null){
                ret = 0;
            }else if(date1 == null){
                ret = bAscend ? 1 : -1;
            }else if(date2 == null){
                ret = bAscend ? -1 : 1;
            }else {
                // For example, when ascending and A was created before B, the result is negative
                // and A comes first; descending returns a positive value instead.
                ret = bAscend ? date1.compareTo(date2) : date2.compareTo(date1);
            }
        }

        return ret;
    }


}
