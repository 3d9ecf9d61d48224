package com.privatro.weact.othershelper.pay.easypay.base;

import android.app.Activity;

import com.privatro.weact.othershelper.pay.easypay.callback.IPayCallback;

/**
 * 基本的策略接口
 * 采用了泛型高扩展性
 */

public interface IPayStrategy <T extends IPayInfo> {
    /**
     * 具体的支付渠道，返回结果通过回调的方式
     * @param activity 调用支付提供相应的上下文
     * @param payInfo 封装好的支付信息类
     * @param callback 支付结果回调
     */
    void pay(Activity activity, T payInfo, IPayCallback callback);
}
