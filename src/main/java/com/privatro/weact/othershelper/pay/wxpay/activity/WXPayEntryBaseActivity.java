/*
 * Base for the activity that WeChat starts after a payment. It creates a WeChat API object with
 * the subclass's app id and lets it parse each incoming intent, which calls back onReq or onResp.
 * The error code of a pay response goes to the shared WXPay instance, and any response closes the
 * screen.
 */
package com.privatro.weact.othershelper.pay.wxpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privatro.weact.othershelper.pay.wxpay.wxpay.WXPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调: WeChat opens wxapi.WXPayEntryActivity with the pay result, which is handed to
 * WXPay, and the screen closes.
 */
public abstract class WXPayEntryBaseActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mWXApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXApi = WXAPIFactory.createWXAPI(this, getWXAppId());
        mWXApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After setIntent, later getIntent calls return the newest intent instead of the one the
        // activity was first started with.
        setIntent(intent);
        mWXApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXPay.getInstance(this, getWXAppId()).onResp(resp.errCode);
        }
        // Runs for every response type, not only for payments.
        finish();
    }

    /**
     * 微信开发者平台上应用的 AppId
     */
    public abstract String getWXAppId();
}
