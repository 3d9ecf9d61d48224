/*
 * Stores order rows, where one order number can have a main row with SubOrderNo 0 and further
 * sub-order rows numbered above 0. The queries filter by order number, buyer, seller or EntityId
 * and sort by sub-order, time or order number. statisticsOfOrdersByUser builds a per-status
 * histogram of main orders, then replaces slot 4 with the result of countOrdersByUserAndSubStatus.
 * updateOrderTicket changes one row's status and saves it through addData, whose insertOrReplace
 * overwrites by primary key. The interface methods share the null-DAO and non-positive-id guards
 * of the other helpers.
 */
package com.privatro.weact.database;

import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.dao.ActOrderBeanDao;
import com.privatro.weact.utils.StringUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class WEAActOrderBeanDaoHelper implements WEADaoHelperInterface {

    private static WEAActOrderBeanDaoHelper instance;
    private ActOrderBeanDao beanDao;

    private WEAActOrderBeanDaoHelper() {
        try {
            // A failed lookup is only printed, leaving beanDao null so the interface methods below
            // return early.
            beanDao = WEADBManager.getInstance().getDaoSession().getActOrderBeanDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static WEAActOrderBeanDaoHelper getInstance() {
        if (instance == null) {
            instance = new WEAActOrderBeanDaoHelper();
        }
        return instance;
    }

    @Override
    public <T> void addData(T bean) {
        if (beanDao == null || bean == null)
            return;
        beanDao.insertOrReplace((ActOrderBean)bean);
    }

    @Override
    public void deleteData(long id) {
        if (beanDao == null || id <= 0)
            return;
        beanDao.deleteByKey(id);
    }

    @Override
    public ActOrderBean getDataById(long id) {
        return (beanDao == null || id <= 0) ? null : (beanDao.load(id));
    }

    @Override
    public List getAllData() {
        return (beanDao == null) ? null : (beanDao.loadAll());
    }

    @Override
    public boolean hasKey(long id) {
        boolean bRet = false;
        if (beanDao == null || id <= 0)
            return bRet;

        QueryBuilder<ActOrderBean> qb = beanDao.queryBuilder();
        // The key test counts rows with this EntityId instead of loading the entity.
        qb.where(ActOrderBeanDao.Properties.EntityId.eq(id));
        long cnt = qb.buildCount().count();
        if (cnt > 0)
            bRet = true;
        return bRet;
    }

    @Override
    public long getTotalCount() {
        long cnt = 0;
        if (beanDao == null)
            return cnt;
        QueryBuilder<ActOrderBean> qb = beanDao.queryBuilder();
        cnt = qb.buildCount().count();
        return cnt;
    }

    @Override
    public void deleteAll() {
        if (beanDao == null)
            return;

        beanDao.deleteAll();
    }

    public List<ActOrderBean> getOrderByNo(String orderNo, byte subOrderNo) {
        List<ActOrderBean> beans;
        if (StringUtils.isNull(orderNo))
            return null;

        // A negative subOrderNo or 100 selects every row of the order, sorted by sub-order number;
        // any other value selects only that sub-order, so 0 gives the main row.
        if (subOrderNo < 0 || subOrderNo == 100) {
            beans = beanDao.queryBuilder().where(ActOrderBeanDao.Properties.OrderNo.eq(orderNo)).
                    orderAsc(ActOrderBeanDao.Properties.SubOrderNo).list();
        } else {
            QueryBuilder<ActOrderBean> qb = beanDao.queryBuilder();
            beans = qb.where(qb.and(ActOrderBeanDao.Properties.OrderNo.eq(orderNo),
                    ActOrderBeanDao.Properties.SubOrderNo.eq(subOrderNo))).list();
        }
        return beans;
    }

    public List<ActOrderBean> getAllOrdersByAct(long actId, long userId) {
        QueryBuilder<ActOrderBean> qb = beanDao.queryBuilder();
        List<ActOrderBean> items = qb.where(qb.and(ActOrderBeanDao.Properties.EntityId.eq(actId),
                ActOrderBeanDao.Properties.BuyerAppId.eq(userId))).
                orderDesc(ActOrderBeanDao.Properties.CreatedTime).list();

        return items;
    }

    public List<ActOrderBean> getAllOrdersByOper(long userId, byte operType) {
        QueryBuilder<ActOrderBean> qb = beanDao.queryBuilder();
        // operType 0 filters by buyer, 1 by seller and 2 by EntityId, each sorted by newest
        // UpdatedTime first; any other value adds no condition and no sort, so every row in the
        // table is returned.
        switch (operType) {
            case 0:
                qb = qb.where(ActOrderBeanDao.Properties.BuyerAppId.eq(userId)).
                        orderDesc(ActOrderBeanDao.Properties.UpdatedTime);
                break;
            case 1:
                qb = qb.where(ActOrderBeanDao.Properties.SellerAppId.eq(userId)).
                        orderDesc(ActOrderBeanDao.Properties.UpdatedTime);
                break;
            case 2:
                qb = qb.where(ActOrderBeanDao.Properties.EntityId.eq(userId)).
                        orderDesc(ActOrderBeanDao.Properties.UpdatedTime);
                break;
            default:
                break;
        }
        List<ActOrderBean> items = qb.list();

        return items;
    }

    public List<ActOrderBean> getAllRefundedOrdersByUser(long userId, boolean bDistinct) {
        QueryBuilder<ActOrderBean> qb = beanDao.queryBuilder();
        // Selects status 4 or 10 for this buyer, sorted by OrderNo descending so that equal order
        // numbers sit next to each other, which the duplicate pass below relies on.
        List<ActOrderBean> items = qb.where(qb.
                and(ActOrderBeanDao.Properties.Status.in(Integer.valueOf(4), Integer.valueOf(10)),
                ActOrderBeanDao.Properties.BuyerAppId.eq(userId))).
                orderDesc(ActOrderBeanDao.Properties.OrderNo).list();
        if (bDistinct && items != null) {
            String preOrderNo = null;
            int index, count = items.size();

            // Compares each row with the one after it: for [B, A, A] the loop keeps index 2,
            // removes index 1 and keeps B, so each order number keeps the occurrence nearest the
            // end of the list.
            for (index=count-1; index>=0; index--) {
                ActOrderBean bean = items.get(index);
                if (preOrderNo != null && bean.getOrderNo().equals(preOrderNo)) {
                    items.remove(index);
                }
                preOrderNo = bean.getOrderNo();
            }
        }
        return items;
    }

    public ArrayList<Integer> statisticsOfOrdersByUser(long userId) {
        ArrayList<Integer> stats = null;
        QueryBuilder<ActOrderBean> qb = beanDao.queryBuilder();
        // Only main rows (SubOrderNo 0) with a non-negative status are counted; no match returns
        // null instead of a list of zeros.
        List<ActOrderBean> items = qb.where(qb.and(ActOrderBeanDao.Properties.BuyerAppId.eq(userId),
                    ActOrderBeanDao.Properties.Status.ge(0), ActOrderBeanDao.Properties.SubOrderNo.eq(0))).list();

        if (StringUtils.isNullOrEmpty(items))
            return stats;

        stats = new ArrayList<>();
        int index;
        // Twenty zeroed slots are indexed by status; statuses of 20 and above are skipped below,
        // so a status of 25 adds nothing.
        for (index=0; index<20; index++) {
            stats.add(0);
        }
        int count = items.size();
        for (index=0; index<count; index++) {
            ActOrderBean bean = items.get(index);
            int status = bean.getStatus();
            if (status >= 20)
                continue;

            // For statuses [1, 1, 4], slots 1 and 4 become 2 and 1 before slot 4 is replaced.
            int val = stats.get(status);
            stats.set(status, val+1);
        }

        //the refund slot counts the refunding sub-orders instead
        long refundCnt = countOrdersByUserAndSubStatus(userId, (byte)4);
        if (stats.size() > 4) {
            stats.set(4, (int)refundCnt);
        }
        return stats;
    }

    public long countOrdersByUser(long userId) {
        QueryBuilder<ActOrderBean> qb = beanDao.queryBuilder();
        // Counts main and sub-order rows alike, since no SubOrderNo condition is applied.
        long cnt = qb.where(qb.and(ActOrderBeanDao.Properties.BuyerAppId.eq(userId),
                ActOrderBeanDao.Properties.Status.ge(0))).count();

        return cnt;
    }
    public long countOrdersByUserAndSubStatus(long userId, byte subStatus) {
        QueryBuilder<ActOrderBean> qb = beanDao.queryBuilder();
        // subStatus is compared with the Status column, and only sub-orders (SubOrderNo above 0)
        // are counted.
        long cnt = qb.where(qb.and(ActOrderBeanDao.Properties.BuyerAppId.eq(userId),
                ActOrderBeanDao.Properties.Status.eq(subStatus),
                ActOrderBeanDao.Properties.SubOrderNo.gt(0))).count();

        return cnt;
    }

    public void updateOrderTicket(String orderNo, String ticketCode, int operType) {
        if (StringUtils.isNull(orderNo))
            return;

        List<ActOrderBean> items;
        QueryBuilder<ActOrderBean> qb = beanDao.queryBuilder();
        // Without a ticket code the main row (SubOrderNo 0) of the order is updated; with one, the
        // row carrying that ticket is updated.
        if (StringUtils.isNull(ticketCode)) {
            items = qb.where(qb.and(ActOrderBeanDao.Properties.OrderNo.eq(orderNo),
                    ActOrderBeanDao.Properties.SubOrderNo.eq(0))).list();
        } else {
            items = qb.where(qb.and(ActOrderBeanDao.Properties.OrderNo.eq(orderNo),
                    ActOrderBeanDao.Properties.TicketCode.eq(ticketCode))).list();
        }
        if (items == null || items.size() <= 0)
            return;

        // Only the first match changes, even if several rows share the ticket code.
        ActOrderBean bean = items.get(0);
        // The cast keeps the low byte, so operType 200 is stored as -56.
        bean.setStatus((byte)operType);
        addData(bean);
    }
}
