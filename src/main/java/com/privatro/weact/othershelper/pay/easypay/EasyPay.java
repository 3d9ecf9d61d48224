package com.privatro.weact.othershelper.pay.easypay;

import android.app.Activity;

import com.privatro.weact.othershelper.pay.easypay.base.IPayInfo;
import com.privatro.weact.othershelper.pay.easypay.base.IPayStrategy;
import com.privatro.weact.othershelper.pay.easypay.callback.IPayCallback;

/**
 * 支付入口: hands the pay info to the chosen channel, which reports to the callback.
 */
public class EasyPay {

    public static <T extends IPayInfo> void pay(IPayStrategy<T> payWay, Activity activity, T payInfo, IPayCallback callback) {
        payWay.pay(activity, payInfo, callback);
    }
}
