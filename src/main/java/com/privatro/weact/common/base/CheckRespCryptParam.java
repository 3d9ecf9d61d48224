package com.privatro.weact.common.base;

import org.json.JSONObject;

/**
 * Input and output of WEACryptHelper.checkAndDecodeResponse: the server's wResult, the uuid to check
 * it with, and the decrypted result.
 */
public class CheckRespCryptParam {

    private JSONObject wResult;

    private String uuid;

    private JSONObject result;

    public JSONObject getwResult() {
        return wResult;
    }

    public void setwResult(JSONObject wResult) {
        this.wResult = wResult;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public JSONObject getResult() {
        return result;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }
}
