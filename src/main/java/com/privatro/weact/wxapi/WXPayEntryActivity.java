/*
 * WeChat Pay callback activity that inherits all handling from WXPayEntryBaseActivity and supplies
 * the app id through getWXAppId.
 */
package com.privatro.weact.wxapi;

import com.privatro.weact.othershelper.pay.wxpay.activity.WXPayEntryBaseActivity;

/**
 * <p/>
 * 微信支付回调激活Activity
 */
public class WXPayEntryActivity extends WXPayEntryBaseActivity {



    @Override
    public String getWXAppId() {
        return "YOUR_WX_APP_ID";
    }

}
