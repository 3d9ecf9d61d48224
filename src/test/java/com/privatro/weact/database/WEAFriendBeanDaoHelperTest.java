/*
 * Tests WEAFriendBeanDaoHelper and WEAUserGroupBeanDaoHelper on a fresh database, then reads the
 * same rows back through the user bean's relations. Friend rows are stored for user 1, plus one
 * for user 9, and are queried by status. A group is then stored, and its comma-separated friend
 * list is extended.
 */
package com.privatro.weact.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.bean.ActUserGroupBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WEAFriendBeanDaoHelperTest {

    @Before
    public void setUp() throws Exception {
        TestDb.fresh();
    }

    /** A user's friends by status, and a group of them with its friend list. */
    @Test
    public void friendsAndGroupsOfAUser() {
        WEAUserBeanDaoHelper.getInstance().addData(new ActUserBean(1L));
        WEAFriendBeanDaoHelper friends = WEAFriendBeanDaoHelper.getInstance();
        friends.addData(friend(1L, 2L, 1));
        friends.addData(friend(1L, 3L, 3));
        friends.addData(friend(9L, 2L, 1));
        // User 1 has friend 2 with status 1 and friend 3 with status 3; only the status 1 row
        // counts as a normal friend, the status 3 row is the new one, and user 9's row must not
        // leak in.
        assertEquals(1, friends.getNormalFriendsOfUser(1L).size());
        assertEquals(3L, (long) friends.getNewFriendsOfUser(1L).get(0).getFriendId());
        // The answer is the stored status, 3 here, and 0 when no row links the two users.
        assertEquals(3, friends.isUserFriendByUserId(1L, 3L));
        assertEquals(0, friends.isUserFriendByUserId(1L, 9L));

        WEAUserGroupBeanDaoHelper groups = WEAUserGroupBeanDaoHelper.getInstance();
        // The group belongs to user 1 and starts with the friend list "2"; addGroupFriends then
        // appends 3.
        ActUserGroupBean group = new ActUserGroupBean(null, 1L, "家人", "2", null, null, null);
        groups.addData(group);
        groups.addGroupFriends(group.getEntityId(), "3");

        ActUserBean user = WEAUserBeanDaoHelper.getInstance().getDataById(1L);
        // getFriends returns both friend rows of user 1, whatever their status.
        assertEquals(2, user.getFriends().size());
        ActUserGroupBean stored = user.getGroups().get(0);
        // Friend ids are joined with a comma, and countOfMembers counts the two entries of "2,3".
        assertEquals("2,3", stored.getFriendList());
        assertEquals(2, stored.countOfMembers());
        assertSame(user, stored.getActUserBean());
    }

    private static ActFriendBean friend(long userId, long friendId, int status) {
        ActFriendBean bean = new ActFriendBean();
        bean.setUserId(userId);
        bean.setFriendId(friendId);
        bean.setNickName("f" + friendId);
        bean.setStatus((byte) status);
        return bean;
    }
}
