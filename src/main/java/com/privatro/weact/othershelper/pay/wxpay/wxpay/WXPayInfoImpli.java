/*
 * Plain holder for the prepay fields that WXPay copies into a WeChat PayReq, one getter per
 * request field. appid is used only when WXPay holds no app id of its own. Values are stored
 * exactly as set, with no checks.
 */
package com.privatro.weact.othershelper.pay.wxpay.wxpay;

import com.privatro.weact.othershelper.pay.easypay.base.IPayInfo;

/**
 * 微信支付信息: the fields of the signed prepay order from the server.
 */
public class WXPayInfoImpli implements IPayInfo {

    /**
     * Copied to PayReq.timeStamp.
     */
    private String timestamp;
    /**
     * Passed unchanged as req.sign.
     */
    private String sign;
    private String prepayId;
    private String partnerid;
    private String appid;
    private String nonceStr;
    /**
     * Copied to PayReq.packageValue, while prepayId, partnerid and nonceStr fill the request
     * fields of the same meaning.
     */
    private String packageValue;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }
}
