package com.privatro.weact.othershelper.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.privatro.weact.othershelper.pay.easypay.base.IPayStrategy;
import com.privatro.weact.othershelper.pay.easypay.callback.IPayCallback;

import java.util.Map;

/**
 * 支付宝支付. The SDK call blocks, so it runs on its own thread; the callback is told on the main
 * thread. resultStatus "9000" is paid (success gets the SDK's result string), "6001" is cancelled
 * by the user, anything else failed.
 */
public class AliPay implements IPayStrategy<AlipayInfoImpli> {

    @Override
    public void pay(final Activity activity, final AlipayInfoImpli payInfo, final IPayCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                final Map<String, String> result = payTask.payV2(payInfo.getOrderInfo(), true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        String resultStatus = result != null ? result.get("resultStatus") : null;
                        if ("9000".equals(resultStatus)) {
                            callback.success(result.get("result"));
                        } else if ("6001".equals(resultStatus)) {
                            callback.cancel();
                        } else {
                            callback.failed();
                        }
                    }
                });
            }
        }).start();
    }
}
