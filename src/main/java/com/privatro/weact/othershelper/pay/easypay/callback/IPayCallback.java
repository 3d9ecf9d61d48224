package com.privatro.weact.othershelper.pay.easypay.callback;

/**
 * 支付结果的回调
 */

public interface IPayCallback {
    //成功
    void success(String msg);
    //失败
    void failed();
    //取消
    void cancel();
}
