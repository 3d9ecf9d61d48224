package com.privatro.weact.othershelper.pay.alipay;

import com.privatro.weact.othershelper.pay.easypay.base.IPayInfo;

/**
 * 支付宝支付信息: the signed order string from the server.
 */
public class AlipayInfoImpli implements IPayInfo {

    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
