/*
 * Orders activity beans by a chosen date field, ascending or descending, for sorting activity
 * lists. The key "endTime" selects end time and "creationDate" selects creation date. An empty or
 * any other key compares begin times, which are read first as the default. A bean missing the
 * chosen date sorts after dated ones when ascending and before them when descending.
 */
package com.privatro.weact.functions.sort;

import android.text.TextUtils;

import com.privatro.weact.bean.ActActivityBean;

import java.util.Comparator;
import java.util.Date;

/**
 * 活动列表排序比较器
 */
public class WEAActComparator implements Comparator<ActActivityBean> {

    String sortKey = "";
    boolean bAscend = true;     /*升序标志*/

    public WEAActComparator(String sortKey, boolean bAscending) {
        super();
        this.sortKey = sortKey;
        this.bAscend = bAscending;
    }

    @Override
    public int compare(ActActivityBean bean1, ActActivityBean bean2) {

        Date date1 = bean1.getBeginTime();
        Date date2 = bean2.getBeginTime();

        boolean bIsDate = true;
        int ret = 0;

        // An empty key is replaced in the field itself, so later calls on the same comparator fall
        // through to the begin times already read.
        if(TextUtils.isEmpty(sortKey)){
            sortKey = "beginTime";  //默认开始时间
        }else if(sortKey.equals("endTime")){
            date1 = bean1.getEndTime();
            date2 = bean2.getEndTime();
        }else if(sortKey.equals("creationDate")){
            date1 = bean1.getCreationDate();
            date2 = bean2.getCreationDate();
        }

        if(bIsDate){
            if(date1 == null && date2 == null){
                ret = 0;
            }else if(date1 == null){
                ret = bAscend ? 1 : -1;
            }else if(date2 == null){
                ret = bAscend ? -1 : 1;
            }else {
                // For example, when ascending with begin times of one and two days ago, the result
                // is negative and the older one comes first; descending swaps the operands.
                ret = bAscend ? date1.compareTo(date2) : date2.compareTo(date1);
            }
        }

        return ret;
    }
}
