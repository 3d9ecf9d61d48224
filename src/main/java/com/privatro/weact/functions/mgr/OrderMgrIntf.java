/*
 * Declares the order, payment, refund, ticket and account operations. Most methods return void and
 * report through a WEACallbackListener. The fetch methods that return a list, an ArrayList or a
 * bean still take a listener too, so the caller both receives a value and passes a callback.
 */
package com.privatro.weact.functions.mgr;

import com.privatro.weact.bean.ActAccountBean;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.common.network.WEACallbackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface OrderMgrIntf {

    void refundOrderTicketOper (String orderNo, String tbRefundingMesg, long userId, WEACallbackListener listener);

    void fetchRefundingTbApprovedOrderStats(long actId, WEACallbackListener listener);

    void transferToMyAccount(long userId, int currOffset, WEACallbackListener listener);

    void fetchSignedPayOrderInfo(String orderNo, long actId, int payOption, WEACallbackListener listener);

    void updateOrderOper(String orderNo, String orderTbPaied, long userId, int method, boolean isActRefresh, WEACallbackListener listener);

    void checkOrderPayToBeAllowed(String orderNo, long actId, WEACallbackListener listener);

    void verifyActOrderBackInfo(String backInfo, long actId, String orderNo, String sign, WEACallbackListener listener);

    void countAllOrdersTbPaied(long actId, WEACallbackListener listener);

    /**
     * method is a byte here but an int in updateOrderOper.
     */
    List<ActOrderBean> fetchAllOrdersByOper(long actId, byte method, boolean isUserOrder, boolean isSyncFromCloud, Map<String, Integer> params, WEACallbackListener listener);

    void bindUserAccount(long userId, String alipayNo, String accountName, byte action, WEACallbackListener listener);

    /**
     * accountName is the only final parameter; payOption is a byte here but an int in
     * fetchSignedPayOrderInfo.
     */
    void genPreOrder(long userId, long actId, int quantity, byte payOption, String body, String type, String alipayNo, final String accountName, WEACallbackListener listener);

    /**
     * Declared to return ArrayList rather than List, so implementations must return that concrete
     * type.
     */
    ArrayList<Integer> fetchOrderStats(long actId, boolean isUserOrder, WEACallbackListener listener);

    List<ActOrderBean> fetchOrder(String orderNo, long actId, byte orderStatus, boolean isSyncFromCloud, WEACallbackListener listener);

    List<ActOrderBean> fetchAllRefundedOrdersByUser(long actId, boolean isUserOrder, boolean isSyncFromCloud, WEACallbackListener listener);

    List<ActOrderBean> fetchAllRefundingOrdersByUser(long actId, boolean isUserOrder, boolean isSyncFromCloud, Map<String, Integer> params, WEACallbackListener listener);

    ActAccountBean fetchActAccountByUser(long userId, boolean isUserAccount, WEACallbackListener listener);

    void fetchActAccountBooksByUser(long userId, byte accountAction, boolean isUserAccount, Map<String, Integer> params, WEACallbackListener listener);

    void fetchOrdersTbPaiedByUser(long userId, long actId, WEACallbackListener listener);

    void fetchTicketCheckedStatsOfActByUser(long userId, long actId, boolean isActOwner, Map<String, Integer> params, WEACallbackListener listener);

    /**
     * The only method in this interface that takes no listener; it returns its count directly.
     */
    long countOfActOrdersLocally(long actId);
}
