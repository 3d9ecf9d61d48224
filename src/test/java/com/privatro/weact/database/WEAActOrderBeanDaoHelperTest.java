/*
 * Exercises the order queries of WEAActOrderBeanDaoHelper on a fresh database. One activity and
 * three orders are stored, then one buyer's orders are read back with their linked activity and
 * counted per status. The activity must be stored before its title is read through an order, since
 * every order points to it.
 */
package com.privatro.weact.database;

import static org.junit.Assert.assertEquals;

import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActOrderBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WEAActOrderBeanDaoHelperTest {

    @Before
    public void setUp() throws Exception {
        TestDb.fresh();
    }

    /** A buyer's orders, newest first, counted by status, each with its activity. */
    @Test
    public void ordersOfABuyer() {
        ActActivityBean act = new ActActivityBean((byte) 3);
        act.setEntityId(11L);
        act.setTitle("音乐会");
        WEAActivityBeanDaoHelper.getInstance().addData(act);
        WEAActOrderBeanDaoHelper orders = WEAActOrderBeanDaoHelper.getInstance();
        orders.addData(order(1L, "N1", 0, 3, 5L, 1000L));
        orders.addData(order(2L, "N1", 1, 4, 5L, 2000L));
        orders.addData(order(3L, "N2", 0, 3, 6L, 3000L));

        // Buyer 5 owns orders 1 and 2, updated at 1000 and 2000 ms, while order 3 belongs to buyer
        // 6 and drops out; order 2 comes first because it is the more recent.
        List<ActOrderBean> mine = orders.getAllOrdersByOper(5L, (byte) 0);
        assertEquals(2, mine.size());
        assertEquals(2L, (long) mine.get(0).getOrderId());
        assertEquals("音乐会", mine.get(0).getActActivityBean().getTitle());

        // The list is indexed by status value: order 1 has status 3 and order 2 has status 4, so
        // slots 3 and 4 each hold a count of 1.
        List<Integer> stats = orders.statisticsOfOrdersByUser(5L);
        assertEquals(1, (int) stats.get(3));
        assertEquals(1, (int) stats.get(4));
    }

    private static ActOrderBean order(long id, String no, int subNo, int status, long buyer, long updated) {
        ActOrderBean order = new ActOrderBean(id);
        order.setOrderNo(no);
        order.setSubOrderNo((byte) subNo);
        order.setStatus((byte) status);
        order.setBuyerAppId(buyer);
        order.setUpdatedTime(new Date(updated));
        // Every order gets entity id 11, the id of the activity stored in the test, and
        // getActActivityBean reaches that activity through it.
        order.setEntityId(11L);
        return order;
    }
}
