/*
 * Tests WEAActivityBeanDaoHelper, together with the member and file helpers, on a fresh database.
 * setUp seeds it with one published activity with id 11 that runs from an hour ago to an hour
 * ahead. The tests then find that activity through a member row, change and clear its likes mark,
 * update its message count through ActivityMgrImpl, and count its files by source type. Every
 * member and file row refers to id 11, so each test depends on setUp having stored that activity
 * first.
 */
package com.privatro.weact.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActFileBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.functions.bo.EActState;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WEAActivityBeanDaoHelperTest {
    /**
     * One hour in milliseconds, used to place the activity's begin and end around the current
     * time.
     */
    private static final long HOUR = 3600 * 1000L;
    private WEAActivityBeanDaoHelper acts;

    @Before
    public void setUp() throws Exception {
        TestDb.fresh();
        acts = WEAActivityBeanDaoHelper.getInstance();
        ActActivityBean act = new ActActivityBean((byte) 3);
        act.setEntityId(11L);
        act.setTitle("徒步");
        act.setCreator(1L);
        act.setOrganizer(1L);
        act.setStatus((byte) EActState.ActStatePublished.getValue());
        // Beginning an hour ago and ending an hour ahead puts the new Date() passed to the query
        // below inside the activity's span.
        act.setBeginTime(new Date(System.currentTimeMillis() - HOUR));
        act.setEndTime(new Date(System.currentTimeMillis() + HOUR));
        act.setLikesNum(1);
        acts.addData(act);
    }

    /** A member finds the activity through the join on its member rows; others do not. */
    @Test
    public void activityIsFoundThroughItsMembers() {
        ActMemberBean member = new ActMemberBean();
        member.setUserId(2L);
        member.setType((byte) 1);
        member.setStatus((byte) 0);
        member.setActivityId(11L);
        WEAActMemberBeanDaoHelper.getInstance().addData(member);

        // User 2's member row points at activity 11, so the join returns exactly that activity.
        List<ActActivityBean> joined = acts.getAllActivitiesByMemberId(2L, new Date(), (byte) 3, 0, 10, "ongoing");
        assertEquals(1, joined.size());
        // User 3 has no member row, and the helper answers with null, not with an empty list.
        assertNull(acts.getAllActivitiesByMemberId(3L, new Date(), (byte) 3, 0, 10, "ongoing"));

        ActActivityBean stored = acts.getDataById(11L);
        ActMemberBean found = stored.getMemberWithId(2L);
        assertEquals(member.getEntityId(), found.getEntityId());
        // The member read through the stored activity links back to that same activity object, as
        // assertSame checks identity.
        assertSame(stored, found.getActActivityBean());
    }

    /** A changed likes count marks the activity until the mark is cleared. */
    @Test
    public void changedLikesAreMarkedUntilCleared() {
        // duplicateAct gives a separate bean, as if it came from the server, so storing it with 2
        // likes meets the stored count of 1 and leaves the stored row tagged 1.
        ActActivityBean fromServer = acts.getDataById(11L).duplicateAct(false, true);
        fromServer.setLikesNum(2);
        acts.addData(fromServer);
        assertEquals(1, (int) acts.getDataById(11L).getLikesMsgsTag());

        // Clearing with the same byte 3 the activity was built with resets the tag on activity 11
        // to 0.
        acts.clearActLikesMsgsTag(0, (byte) 3, true, true);
        assertEquals(0, (int) acts.getDataById(11L).getLikesMsgsTag());

        // the manager's local update writes the messages count when asked for messages
        new ActivityMgrImpl().updateLikesMsgsOfActLocally(11L, 5, false);
        assertEquals(5, (int) acts.getDataById(11L).getMsgsNum());
        // Likes stay at 2 from the server copy, so a messages update leaves the likes count alone.
        assertEquals(2, (int) acts.getDataById(11L).getLikesNum());
    }

    /** The files of a user in an activity are counted without their thumbnails. */
    @Test
    public void filesAreCountedWithoutThumbnails() {
        WEAActFileBeanDaoHelper files = WEAActFileBeanDaoHelper.getInstance();
        files.addData(file("1_01.JPG", 2L));
        files.addData(file("1_01_thumbnail.png", 2L));
        files.addData(file("1_02.JPG", 3L));
        // User 2 owns 1_01.JPG and its thumbnail, so the mine count is 1; over all users the two
        // non-thumbnail files count 2, while getAllDataWithSrcType returns all three rows,
        // thumbnails included.
        assertEquals(1, files.countAllMineDataWithSrcType(11L, 1, 2L));
        assertEquals(2, files.countAllDataWithSrcType(11L, 1));
        assertEquals(3, files.getAllDataWithSrcType(11L, 1).size());
    }

    private static ActFileBean file(String name, long userId) {
        ActFileBean file = new ActFileBean();
        file.setActivityId(11L);
        file.setUserId(userId);
        file.setFileName(name);
        file.setSrcType((byte) 1);
        return file;
    }
}
