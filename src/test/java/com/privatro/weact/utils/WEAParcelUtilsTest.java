/*
 * Sends an ActBasicInfoBean, built from an ActActivityBean plus one member, through an Android
 * Parcel under Robolectric and checks the copy field by field. Values that were set must come back
 * equal, fields that were never set must come back null, and the nested member list must keep its
 * size and its values.
 */
package com.privatro.weact.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.functions.bo.ActBasicInfoBean;
import com.privatro.weact.functions.bo.ActMemberParcelBO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WEAParcelUtilsTest {

    /** An activity handed to another screen comes back with its values, its nulls and its members. */
    @Test
    public void activityInfoSurvivesParcel() {
        ActActivityBean act = new ActActivityBean();
        act.setEntityId(12L);
        act.setTitle("周末羽毛球");
        act.setCreator(3L);
        act.setBeginTime(new Date(1700000000000L));
        act.setNeedEnroll(true);
        act.setLatitude(31.25);
        // The basic info is built from the activity bean, and the member list is attached to the
        // info object afterwards, which is the object the assertions read the members from.
        ActBasicInfoBean info = new ActBasicInfoBean(act);
        ActMemberBean member = new ActMemberBean();
        member.setUserId(5L);
        member.setNickName("张三");
        info.setMembers(Collections.singletonList(new ActMemberParcelBO(member)));

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so without rewinding to 0 the
        // creator would start reading where nothing was written.
        parcel.setDataPosition(0);
        ActBasicInfoBean back = ActBasicInfoBean.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the copy is built, and nothing reads from it
        // afterwards.
        parcel.recycle();

        assertEquals(Long.valueOf(12L), back.getEntityId());
        assertEquals("周末羽毛球", back.getTitle());
        assertEquals(3L, back.getCreator());
        assertEquals(new Date(1700000000000L), back.getBeginTime());
        assertTrue(back.getNeedEnroll());
        // A delta of 0.0 requires exactly 31.25 to come back.
        assertEquals(31.25, back.getLatitude(), 0.0);
        // desc and maxCandidatee were never set, so both must survive the parcel as null and not
        // turn into an empty string or zero.
        assertNull(back.getDesc());
        assertNull(back.getMaxCandidatee());
        assertEquals(1, back.getMembers().size());
        assertEquals("张三", back.getMembers().get(0).getNickName());
        assertEquals(Long.valueOf(5L), back.getMembers().get(0).getUserId());
        // count was never set on the member, so it too must read back as null.
        assertNull(back.getMembers().get(0).getCount());
    }
}
