/*
 * Orders order info models for sorting by update time or creation time. Update time is used for an
 * empty or unrecognized key. For "createdTime", the creation value is a string, compared
 * lexically, and returns early. Both paths put missing values last when ascending and first when
 * descending, and two missing values compare as equal.
 */
package com.privatro.weact.functions.sort;

import android.text.TextUtils;

import com.privatro.weact.functions.bo.ActOrderInfoModel;

import java.util.Comparator;
import java.util.Date;

/**
 * Order列表排序比较器
 */
public class WEAOrderInfoModelComparator implements Comparator<ActOrderInfoModel> {

    String sortKey = "";
    boolean bAscend = true;     /*升序标志*/

    public WEAOrderInfoModelComparator(String sortKey, boolean bAscending) {
        super();
        this.sortKey = sortKey;
        this.bAscend = bAscending;

    }

    @Override
    public int compare(ActOrderInfoModel bean1, ActOrderInfoModel bean2) {

        Date date1 = bean1.getUpdatedTime();
        Date date2 = bean2.getUpdatedTime();

        boolean bIsDate = true;

        if(TextUtils.isEmpty(sortKey)){
            sortKey = "updatedTime";  //默认更新时间
        }else if(sortKey.equals("updatedTime")){
            date1 = bean1.getUpdatedTime();
            date2 = bean2.getUpdatedTime();
        }else if(sortKey.equals("createdTime")){

            // 创建时间为字符串, 直接按字符串排序
            String dateStr1 = bean1.getCreatedTime();
            String dateStr2 = bean2.getCreatedTime();

            // Null strings are ordered the same way as null dates below, so both keys give one
            // placement rule for missing values.
            if(dateStr1 == null && dateStr2 == null){
                return 0;
            }else if(dateStr1 == null){
                return bAscend ? 1 : -1;
            }else if(dateStr2 == null){
                return bAscend ? -1 : 1;
            }else {
                // String comparison follows time order only when every value shares one
                // zero-padded, most-significant-first layout such as the yyyy-MM-dd HH:mm:ss
                // pattern; otherwise the order is purely by characters.
                return bAscend ? dateStr1.compareTo(dateStr2) : dateStr2.compareTo(dateStr1);
            }

        }

        int ret = 0;

        if(bIsDate){
            if(date1 == null && date2 == null){
                ret = 0;
            }else if(date1 == null){
                ret = bAscend ? 1 : -1;
            }else if(date2 == null){
                ret = bAscend ? -1 : 1;
            }else {
                // For example, when descending with B updated after A, date2.compareTo(date1) is
                // positive, so B is placed before A.
                ret = bAscend ? date1.compareTo(date2) : date2.compareTo(date1);
            }
        }

        return ret;
    }
}
