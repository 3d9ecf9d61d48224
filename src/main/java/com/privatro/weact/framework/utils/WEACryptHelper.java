/*
 * Wraps outgoing request parameters in encrypted form and checks and decrypts server responses.
 * genEncryptedParam turns the parameter map into JSON with Gson and encrypts it with
 * WEAEncryptUtils. It then replaces the map's entries with the ciphertext and a wholeId tag equal
 * to md5(md5(ciphertext) + uuid). checkAndDecodeResponse reverses this: it decrypts the response
 * content, rebuilds the same md5 chain from the received ciphertext and the local uuid, and stores
 * the parsed JSON only when the tags match. Both directions read the uuid from WEAContext, and the
 * special session value overrides it. randomString stands alone.
 */
package com.privatro.weact.framework.utils;

import android.util.Log;

import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.CheckRespCryptParam;
import com.privatro.weact.utils.StringUtils;
import com.google.gson.Gson;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class WEACryptHelper {

    ////////////////////////////////////////////////////////////////////
    //单例
    ////////////////////////////////////////////////////////////////////
    private WEACryptHelper(){}
    private static volatile WEACryptHelper instance;
    private static String TAG = WEACryptHelper.class.getSimpleName();
    /**
     * Double-checked locking; the volatile field makes other threads see a fully constructed
     * instance once it is published.
     */
    public static WEACryptHelper getInstance() {
        if (instance == null) {
            synchronized (WEACryptHelper.class) {
                if (instance == null) {
                    instance = new WEACryptHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 加密请求参数Map
     */
    public boolean genEncryptedParam(Map<String, String> params) {
        boolean result = true;
        try {
            // The uuid is the key mixed into wholeId, so the server must derive the same value. A
            // sessionId equal to the special value replaces it, and an empty uuid falls back to a
            // fixed string.
            String uuid = WEAContext.getInstance().readWeaUUID();
            String tmpSessionId = params.get("sessionId");
            if(tmpSessionId != null && tmpSessionId.equals("SPECIAL_SESSION_ID_PLACEHOLDER")) {
                uuid = "SPECIAL_SESSION_ID_PLACEHOLDER";
            }
            if (StringUtils.isNull(uuid)) {
                uuid = "123456@ABCDEF#GH";
            }
            Gson gson = new Gson();
            // Serialization runs before params.clear(), so the JSON holds every original entry. An
            // exception at this point or earlier leaves the map unchanged and returns false.
            String orgStr = gson.toJson(params);
            String content = WEAEncryptUtils.aes128Encode(orgStr);
            String mixbaseMd5 = WEAEncryptUtils.md5(content); //先md5生成32位
            // wholeId = md5(md5(content) + uuid), so a change to either the ciphertext or the uuid
            // produces a different tag.
            String wholeId = WEAEncryptUtils.md5(mixbaseMd5 + uuid);
            // The map is changed in place, and afterwards the caller holds only the content and
            // wholeId entries.
            params.clear();
            params.put("content", content);
            params.put("wholeId", wholeId);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"syncPubActsToLocal: invalid encrypt json string");
            result = false;
        }
        return result;
    }

    //验证并解密服务器返回信息
    public String checkAndDecodeResponse(CheckRespCryptParam param) {
        // A null return means success, and the parsed JSON is then in param via setResult. Any
        // non-null return is an error text: either the generic message or the server's own content
        // when code is non-zero.
        String ret = null;
        String errInfo = "数据异常";
        try {
            //判断返回数据是否正确
            if (param != null && param.getwResult() != null) {
                JSONObject wResult = param.getwResult();
                int code = wResult.getInt("code");
                if (code == 0) {
                    String orgContent = null; //密文
                    String orgWholeId = null; //身份标识
                    String jsonStr = null; //明文
                    if (!wResult.isNull("content")) {
                        orgContent = wResult.getString("content");
                    }
                    if(orgContent != null) {
                        // The tag is hashed over the ciphertext exactly as received, before
                        // newlines are stripped, to match how the request side hashes content.
                        // Only decryption uses the stripped text.
                        String mixBase = WEAEncryptUtils.md5(orgContent); // 密文的md5
                        String base = orgContent.replaceAll("\\n",""); //删除换行符
                        if (!wResult.isNull("wholeId")) {
                            orgWholeId = wResult.getString("wholeId");
                        }
                        jsonStr = WEAEncryptUtils.aes128Decrypt(base);

                        JSONObject jObj = new JSONObject(jsonStr);
                        if (jObj == null) {
                            ret = errInfo;
                        } else {
                            String uuid = WEAContext.getInstance().readWeaUUID();
                            // In this direction the override is keyed on param.getUuid(), not on a
                            // sessionId entry.
                            if ("SPECIAL_SESSION_ID_PLACEHOLDER".equals(param.getUuid())) {
                                uuid = "SPECIAL_SESSION_ID_PLACEHOLDER";
                            }
                            if (uuid != null) {
                                String wholeId = WEAEncryptUtils.md5(mixBase + uuid);
                                // A missing wholeId counts as a mismatch, so the result is not
                                // stored.
                                if (orgWholeId == null || !wholeId.equals(orgWholeId)) {
                                    ret = errInfo;
                                    Log.e(TAG, "checkAndDecodeResponse: 数据不一致");
                                } else {
                                    param.setResult(jObj);
                                }
                            } else {
                                //uuid为空时不校验，直接赋值
                                param.setResult(jObj);
                            }
                        }
                    } else {
                        ret = errInfo;
                    }
                } else {
                    //返回服务器给出的错误内容
                   ret = wResult.getString("content");
                }
            } else {
                ret = errInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Catches a missing code field, decryption failure and malformed JSON, and turns each
            // into the generic error.
            ret = errInfo;
        }
        return ret;
    }

    public String randomString(int length) {
        StringBuilder randomStringBuilder = new StringBuilder(length);
        Random random = new Random();
        final String RANDOM_STRING_CHARACTER_SOURCE = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Each character is drawn independently and uniformly from the 62 alphanumerics. A length
        // of 0 yields an empty string, and a negative length throws in the StringBuilder
        // constructor.
        for (int i = 0; i < length; i++)
            randomStringBuilder.append(RANDOM_STRING_CHARACTER_SOURCE.charAt(random.nextInt(RANDOM_STRING_CHARACTER_SOURCE.length())));
        return randomStringBuilder.toString();
    }

}
