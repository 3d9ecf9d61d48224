package com.privatro.weact.othershelper.pay.wxpay.wxpay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.privatro.weact.othershelper.pay.easypay.base.IPayStrategy;
import com.privatro.weact.othershelper.pay.easypay.callback.IPayCallback;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付. The request goes to the WeChat app; its answer comes back through
 * wxapi.WXPayEntryActivity (WXPayEntryBaseActivity), which hands the result code to onResp. When
 * WeChat is not installed or takes no request, the payment fails at once.
 */
public class WXPay implements IPayStrategy<WXPayInfoImpli> {

    private static volatile WXPay mWXPay;
    private IWXAPI mWXApi;
    private String mAppId;
    private IPayCallback mCallback;

    private WXPay(Context context, String wxAppId) {
        mAppId = wxAppId;
        mWXApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), null);
    }

    public static WXPay getInstance(Context context, String wxAppId) {
        if (mWXPay == null) {
            synchronized (WXPay.class) {
                if (mWXPay == null) {
                    mWXPay = new WXPay(context, wxAppId);
                }
            }
        }
        if (!TextUtils.isEmpty(wxAppId)) {
            mWXPay.mAppId = wxAppId;
        }
        return mWXPay;
    }

    @Override
    public void pay(Activity activity, WXPayInfoImpli payInfo, IPayCallback callback) {
        mCallback = callback;
        // The order's own app id is used when one was not given to getInstance.
        String appId = !TextUtils.isEmpty(mAppId) ? mAppId : payInfo.getAppid();
        mWXApi.registerApp(appId);

        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = payInfo.getPartnerid();
        req.prepayId = payInfo.getPrepayId();
        req.packageValue = payInfo.getPackageValue();
        req.nonceStr = payInfo.getNonceStr();
        req.timeStamp = payInfo.getTimestamp();
        req.sign = payInfo.getSign();

        if (!mWXApi.isWXAppInstalled() || !mWXApi.sendReq(req)) {
            onResp(BaseResp.ErrCode.ERR_COMM);
        }
    }

    /**
     * 0 is paid, -2 cancelled by the user, any other code failed.
     */
    public void onResp(int errCode) {
        IPayCallback callback = mCallback;
        mCallback = null;
        if (callback == null) {
            return;
        }
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            callback.success(String.valueOf(errCode));
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.cancel();
        } else {
            callback.failed();
        }
    }
}
