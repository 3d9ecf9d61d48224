/*
 * Client-side manager for user, friend, group, focus and account calls. Every remote method fills
 * a parameter map, passes it through WEACryptHelper.genEncryptedParam and queues a
 * NormalPostRequest on the shared WEAVolleyHelper queue. Most methods report back through a
 * WEACallbackListener; login reports through an Android Handler message instead. Each reply
 * carries a "wResult" object that checkAndDecodeResponse must accept before getResult() is read,
 * and any non-null return from that check becomes a VolleyError. Many methods take a bLocal flag
 * that chooses between a direct DAO read or write and the network path, and several success
 * handlers call the same method again with bLocal true to copy the change into the local database.
 * Login saves the session id in shared preferences from a background task, and getSessionId reads
 * it back, so calls made after login send the id it stored.
 */
package com.privatro.weact.user.mgr;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.misc.AsyncTask;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.bean.ActNewContactFriendBean;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.bean.ActUserDrawLotsBean;
import com.privatro.weact.bean.ActUserFocusBean;
import com.privatro.weact.bean.ActUserGroupBean;
import com.privatro.weact.common.base.CheckRespCryptParam;
import com.privatro.weact.common.base.RetCode;
import com.privatro.weact.common.base.WEAAppVersionItem;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.exception.UnKnowErrorException;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.common.network.volley.NormalPostRequest;
import com.privatro.weact.database.ActNewContactFriendBeanDaoHelper;
import com.privatro.weact.database.ActUserFocusBeanDaoHelper;
import com.privatro.weact.database.WEAFriendBeanDaoHelper;
import com.privatro.weact.database.WEAUserBeanDaoHelper;
import com.privatro.weact.database.WEAUserDrawLotsDaoHelper;
import com.privatro.weact.database.WEAUserGroupBeanDaoHelper;
import com.privatro.weact.framework.utils.AppUpdateHelper;
import com.privatro.weact.framework.utils.WEACryptHelper;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, only the static header cache and constants, so every `new
 * UserMgrImpl()` behaves the same; other classes can create one per use without sharing setup.
 */
public class UserMgrImpl implements UserMgrIntf
{

    private static String TAG = UserMgrImpl.class.getSimpleName();
    /**
     * Root that every action path, such as "user/LoginAction.action", is appended to. It is read
     * once from the weact.backend.url system property when the class is loaded, so setting that
     * property later has no effect here. Paths are joined by plain string concatenation, so the
     * root must end with a slash.
     */
    private static String baseUrl = System.getProperty("weact.backend.url", "http://www.app-backend.example:9090/WeAct/");

    /**
     * Filled lazily by getHeaders and then reused: the same map instance is passed to setHeaders
     * on every request, so changing its contents would change the headers of all later requests
     * from this class.
     */
    private static Map<String,String> headers = null;

    /**
     * Builds the four headers on the first call only; later calls return the cached map. The
     * form-encoded UTF-8 Content-Type goes out together with the params map that each
     * NormalPostRequest carries.
     */
    private static  Map<String,String> getHeaders()
    {
        if(headers == null)
        {
            headers = new HashMap<String,String>();
            headers.put("User-Agent", "WeAct-MyApp");
            headers.put("x-client-identifier", "Android");
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            headers.put("Accept-Encoding", "gzip");
        }
        return headers;
    }

    /**
     * Returns the session id that saveUserInfoAsync stores under the "SessionId" preference after
     * a successful login. When no login has stored one yet, the fixed default in the second
     * argument is returned instead, so calls made before login still send a value rather than
     * null.
     */
    private static String getSessionId()
    {
        String sessionId = WEAContext.getInstance().getPreferences().getString("SessionId", "123");
        return sessionId;
    }

    /**
     * Queues a registration request and returns null at once; the result arrives only through
     * callBackLsner. On success onFinish receives one display string built as nickName + "(" +
     * userId + ")": a nickname Ann with id 1001 gives "Ann(1001)", and missing fields become empty
     * strings, giving "()" at worst. When genEncryptedParam returns false, nothing is queued and
     * the listener is never called.
     */
    @Override
    public RetCode registerUser(ActUserBean userInfoBean, final WEACallbackListener callBackLsner)
    {
        String urlAction = "user/RegisterAction.action";

        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        // appId and sessionId are fixed literals here rather than getSessionId(), so registration
        // works the same whether or not a session is stored.
        params.put("appId", "123");
        params.put("sessionId", "1");
        params.put("nickName", userInfoBean.getNickName());
        params.put("password", userInfoBean.getPassWd());
        params.put("mobile", userInfoBean.getUserMobilePhone());

        // A fresh 32-character random value is generated on each call and saved through
        // writeWeaUUID before the request is queued, so the stored value and the value sent as
        // weaUUID match for this request. Any later call that generates a new one overwrites it.
        String uuid = WEACryptHelper.getInstance().randomString(32);
        WEAContext.getInstance().writeWeaUUID(uuid);
        params.put("weaUUID", uuid);
        // genEncryptedParam works on the same params map that NormalPostRequest receives below. A
        // false return skips building and queuing the request entirely, so the caller gets neither
        // onFinish nor onError.
        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            // NormalPostRequest receives the url, a success listener, an error listener and the
            // params map. Building it sends nothing; the request only starts once it is added to
            // the queue.
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            try
                            {
                                // The payload sits under "wResult". A reply without that key makes
                                // getJSONObject throw JSONException, which the catch below turns
                                // into onError carrying the exception message.
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                // checkAndDecodeResponse returns null when the reply is accepted
                                // and a message when it is not. cryptParam.getResult() holds the
                                // decoded result only after a null return, which is why the
                                // rejection branch returns before anything reads it.
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    // An empty message is replaced with a fixed fallback text, so
                                    // the VolleyError passed to onError never carries a blank
                                    // description.
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }
                                // The decoded result must contain "object", or JSONException ends
                                // in onError. Inside it, nickName and userId are optional: isNull
                                // is true both for a missing key and for a JSON null, and either
                                // way the field stays an empty string.
                                JSONObject object = cryptParam.getResult().getJSONObject("object");
                                String nickName = "";
                                if(!object.isNull("nickName"))
                                {
                                    nickName = object.getString("nickName");
                                }
                                String account = "";
                                if(!object.isNull("userId"))
                                {
                                    account = object.getString("userId");
                                }
                                if(callBackLsner != null)
                                    callBackLsner.onFinish(nickName +"("+account+")");

                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if(callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    // Network-level failures, such as timeouts or HTTP error statuses, arrive here
                    // instead of in onResponse. They are logged and passed to the listener
                    // unchanged.
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            // Headers are attached before the request is added to the queue. The shared map from
            // getHeaders is used as it is.
            myReq.setHeaders(getHeaders());

            // Adding the request to the shared queue is what sends it. Both listeners run later,
            // after this method has already returned.
            WEAVolleyHelper.getInstance().add(myReq);
        }
        // The RetCode result is null on every path; success or failure can only be learned from
        // the listener.
        return null;
    }

    /**
     * Exchanges the code argument for account data. On success onFinish receives a Map with the
     * keys "srcToken" and "UserId" (capital U), each an empty string when the reply lacks the
     * field or holds JSON null. Like registerUser, it generates and stores a new weaUUID, uses
     * fixed appId and sessionId values, returns null at once, and stays silent when parameter
     * preparation fails.
     */
    @Override
    public RetCode fetchWeixinUserInfo(String code, final WEACallbackListener callBackLsner)
    {
        String urlAction = "user/FetchWxUserInfoAction.action";

        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", "123");
        params.put("sessionId", "1");
        // code is sent as given; it is not checked for null or empty before the request is queued.
        params.put("code", code);

        String uuid = WEACryptHelper.getInstance().randomString(32);
        WEAContext.getInstance().writeWeaUUID(uuid);
        params.put("weaUUID", uuid);
        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            try
                            {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }
                                // The account data sits under "object"; if that key is absent,
                                // getJSONObject throws and the listener receives onError.
                                JSONObject object = cryptParam.getResult().getJSONObject("object");
                                String srcToken = "";
                                if(!object.isNull("wxSrcToken"))
                                {
                                    srcToken = object.getString("wxSrcToken");
                                }
                                String account = "";
                                if(!object.isNull("userId"))
                                {
                                    account = object.getString("userId");
                                }
                                // The map keys differ from the JSON names: "wxSrcToken" is exposed
                                // as "srcToken" and "userId" as "UserId", so consumers must read
                                // these map keys, not the wire names.
                                Map<String,String> retVals = new HashMap<String,String>();
                                retVals.put("srcToken", srcToken);
                                retVals.put("UserId", account);
                                // The listener receives a Map here, not a String as in
                                // registerUser, so consumers must cast onFinish's argument to a
                                // Map.
                                if(callBackLsner != null)
                                    callBackLsner.onFinish(retVals);

                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if(callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
        return null;
    }

    /**
     * Posts the login and reports only through handler, never through a listener. Every outcome is
     * a Message with what 8193: arg1 1 and arg2 0 carry the ActUserBean on success, and arg1 0 and
     * arg2 1 carry a VolleyError on failure. handler is used without a null check, so it must be
     * non-null. The network reply is only the first stage; the success message is sent later by
     * saveUserInfoAsync, once preferences and the database hold the user. Returns null, and sends
     * no message at all when genEncryptedParam fails.
     */
    @Override
    public RetCode userLogin(final String account, final String password ,final byte fromSrc ,final Handler handler) throws UnKnowErrorException, PropertyErrorException
    {
        String urlAction = "user/LoginAction.action";
        HashMap<String,String> headers = new HashMap<String,String>();
        headers.put("User-Agent", "WeAct-MyApp");
        headers.put("x-client-identifier", "Android");
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        // The same account string is sent as both appUserId and userId.
        params.put("appUserId", account);
        params.put("sessionId", "1");
        params.put("userId", account);
        // The password is sent as its SHA-256 from WEAEncryptUtils.sha256. When fromSrc is 1, the
        // unhashed argument is also sent as srcToken below, so in that mode one argument fills
        // both fields.
        String sha256Val = WEAEncryptUtils.sha256(password);
        params.put("password", sha256Val);

        // fromSrc is a byte, so concatenation produces its decimal form; for example 1 becomes
        // "1". The same text is stored as appLoginType once the reply is accepted.
        params.put("fromSrc",""+fromSrc);

        if(fromSrc == 1)
        {
            params.put("srcToken",password);
        }

        // The app's version name is read through AppUpdateHelper using the application context
        // held by WEAContext, and it is sent with every login.
        String version = AppUpdateHelper.getInstance().getVerName(WEAContext.getInstance().getContext(), true);
        params.put("version", version);

        // The device token cached in WEAContext is preferred. When it is null or empty, the JPush
        // registration id is used instead, and that value is sent as returned, even if it is also
        // empty.
        String deviceToken = WEAContext.getInstance().getCurrDeviceToken();
        if(TextUtils.isEmpty(deviceToken))
        {
            deviceToken = JPushInterface.getRegistrationID(WEAContext.getInstance().getContext());
        }
        params.put("deviceToken", deviceToken);
        // deviceType is the constant "2", the same value that openWithVersion,
        // sendDeviceTokenWithOldDeviceToken and getAppVersion send; deviceInfo comes from
        // FrameworkUtil.
        params.put("deviceType", "2");
        params.put("deviceInfo", FrameworkUtil.getDeviceTypeInfo());

        String uuid = WEACryptHelper.getInstance().randomString(32);
        WEAContext.getInstance().writeWeaUUID(uuid);
        params.put("weaUUID", uuid);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
            {

                @Override
                public void onResponse(final JSONObject response)
                {
                    try
                    {
                        Log.d(TAG, "onResponse: login result:"+response.toString());
                        JSONObject wResult = response.getJSONObject("wResult");
                        CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                        cryptParam.setwResult(wResult);
                        String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                        if(retVal != null)
                        {
                            VolleyError error = new VolleyError(retVal);
                            // A rejected reply becomes a failure message. Unlike the
                            // listener-based methods, the check's message is used as is, without
                            // the fallback text for an empty string.
                            Message msg = handler.obtainMessage(8193, 0, 1, error);
                            handler.sendMessage(msg);
                            return;
                        }
                        // sessionId sits at the top level of the decoded result, beside "object".
                        // It stays null when the key is absent or holds JSON null, and
                        // saveUserInfoAsync then keeps the previously stored session.
                        JSONObject result = cryptParam.getResult();
                        String s = null;
                        if(!result.isNull("sessionId")) {
                             s = result.getString("sessionId");
                        }
                        JSONObject object = result.getJSONObject("object");
                        // The server may return a new weaUUID inside the user object. When it
                        // does, that value replaces the one stored before sending, so the stored
                        // value follows the server's choice.
                        if(object.has("weaUUID"))
                        {
                            String uuid = object.getString("weaUUID");
                            if(uuid != null)
                            {
                                WEAContext.getInstance().writeWeaUUID(uuid);
                            }
                        }
                        // appLoginType is written here, before the background save starts, so it
                        // is already set by the time the success message reaches the handler.
                        WEAContext.getInstance().write("appLoginType", ""+fromSrc);
                        // The user object is not converted on this thread. Conversion and storage
                        // move to a background task, and the success message waits until that task
                        // finishes.
                        saveUserInfoAsync(s, object, handler);
                    } catch (Exception e) {
                        // This catch covers any Exception, not just JSONException, and sends a
                        // failure message with a fixed generic text rather than the exception's
                        // own message. When it runs, saveUserInfoAsync is never started.
                        e.printStackTrace();
                        VolleyError error = new VolleyError("异常");
                        Message msg = handler.obtainMessage(8193, 0, 1, error);
                        handler.sendMessage(msg);
                        return;
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    // Network failures use the same what/arg layout as the other failure messages,
                    // so the handler cannot tell a transport error from a rejected login by the
                    // arguments alone; only the VolleyError object differs.
                    Message msg = handler.obtainMessage(8193, 0, 1, error);
                    handler.sendMessage(msg);
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
        return null;
    }

    /**
     * Completes a login in a background task. It converts the user object, records the session and
     * profile fields in shared preferences, stores the removed lists and deleted version in
     * WEAContext, and saves the bean through WEAUserBeanDaoHelper. onPostExecute then sends the
     * what-8193 message that userLogin's caller waits for. sessionId may be null, and obj is the
     * "object" JSON from the login reply.
     */
    private void saveUserInfoAsync(final String sessionId,final JSONObject obj,final Handler handler)
    {
        new AsyncTask<JSONObject, Void, Object>()
        {
            @Override
            protected Object doInBackground(JSONObject... params )
            {
                JSONObject object_ = params[0];
                // This conversion runs outside the try, so the only failure turned into a failure
                // message is the JSONException from reading the token below.
                final ActUserBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToUserInfo(object_);
                Object returnObj = null;
                try
                {
                    returnObj = bean;
                    // Each preference is written only when its value is present, so an empty field
                    // in the reply keeps the previously stored value instead of clearing it. For
                    // example, a reply without sessionId leaves the old "SessionId" that
                    // getSessionId returns.
                    SharedPreferences.Editor editor = WEAContext.getInstance().getPreferences().edit();
                    if(!TextUtils.isEmpty(sessionId))
                        editor.putString("SessionId", sessionId);
                    // The "userRCToken" preference is also written by fetchRCTokenOfUser. When the
                    // reply lacks "token", the old value is kept and only an error log is written.
                    // A JSONException from this read happens before apply(), so none of the
                    // preference writes and neither the removed lists nor the database row are
                    // saved.
                    if (!object_.isNull("token")) {
                        editor.putString("userRCToken", object_.getString("token"));
                    }else {
                        Log.e(TAG, "doInBackground: rongcloud token is null" );
                    }
                    String tempStr = bean.getNickName();
                    if(!TextUtils.isEmpty(tempStr))
                        editor.putString("NickNameId", tempStr);
                    // CurrUserId is stored only for positive ids, so a bean with id 0 leaves the
                    // previous user id in place.
                    if(bean.getEntityId() > 0)
                        editor.putLong("CurrUserId", bean.getEntityId() );
                    tempStr = bean.getUserMobilePhone();
                    if(!TextUtils.isEmpty(tempStr))
                        editor.putString("MobileId", tempStr);
                    tempStr = bean.getMyLogo();
                    if(!TextUtils.isEmpty(tempStr))
                        editor.putString("portraitName", tempStr);
                    // apply() updates the in-memory preferences at once and writes the file later,
                    // so getSessionId sees the new session as soon as this line has run.
                    editor.apply();

                    // Removed-list slots 1 and 2 take the bean's actsDeleted and ftsDeleted
                    // strings. modifyUserInfo sends those same two fields back for types 0 and 3.
                    // A null list leaves its stored slot as it was.
                    if(bean.getActsDeleted() != null)
                    {
                        WEAContext.getInstance().writeRemovedList(1, bean.getActsDeleted());
                    }
                    if(bean.getFtsDeleted() != null)
                    {
                        Log.d(TAG, "doInBackground: ftsDel:"+bean.getFtsDeleted());
                        WEAContext.getInstance().writeRemovedList(2, bean.getFtsDeleted());
                    }

                    // The deleted version is stored only when the bean has one; modifyUserInfo
                    // sends "0" to the server when it is null.
                    if(bean.getVersionDeleted() != null)
                    {
                        Log.d(TAG, "doInBackground: versiondel:"+bean.getVersionDeleted());
                        WEAContext.getInstance().writeDeletedVersion(bean.getVersionDeleted());
                    }

                    // Reached only when nothing above threw. returnObj already holds the bean, so
                    // the success message is sent after this database write completes.
                    WEAUserBeanDaoHelper.getInstance().addData(bean);
                }
                catch(JSONException e)
                {
                    e.printStackTrace();
                    VolleyError error = new VolleyError("异常");
                    // Replaces the bean as the task's result, so onPostExecute sends a failure
                    // message instead of the success one.
                    returnObj = error;
                }

                return returnObj;

            }

            @Override
            protected void onPostExecute( Object result )
            {
                Log.e(TAG, "--------onPostExecute-----");

                // The result's type alone picks the message: a VolleyError gives arg1 0 and arg2
                // 1, an ActUserBean gives arg1 1 and arg2 0, and any other value, including a null
                // bean, sends nothing at all.
                if(result instanceof VolleyError)
                {
                    Message msg = handler.obtainMessage(8193, 0, 1, (VolleyError)result);
                    handler.sendMessage(msg);
                }
                else if(result instanceof ActUserBean)
                {
                    Message msg = handler.obtainMessage(8193, 1, 0, (ActUserBean)result);
                    handler.sendMessage(msg);
                }

            }
        }.execute(obj);
    }


    /**
     * Reports the app version and device details for userId under the stored session. onFinish
     * receives "ok" when the server accepts, and the reply body is not otherwise read. Returns
     * null at once; unlike registration and login, no weaUUID is generated here.
     */
    @Override
    public RetCode openWithVersion(long userId, String version,byte category,byte fromSrc,final WEACallbackListener callBackLsner)
    {
        String urlAction = "user/OpenWithVersion.action";

        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+userId);
        // Uses getSessionId, so a call made before any login sends the default value that method
        // falls back to.
        params.put("sessionId", getSessionId());
        params.put("userId", ""+userId);
        params.put("version",version);
        // A category of 0 or below is replaced by 4: 0 or -3 is sent as "4", while 2 is sent as
        // "2".
        params.put("category", "" + (category <= 0 ? 4 : (int) category));
        params.put("fromSrc", "" + fromSrc);
        params.put("deviceType", "2");
        params.put("deviceInfo", FrameworkUtil.getDeviceTypeInfo());

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            try
                            {

                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                // Only acceptance is reported; cryptParam.getResult() is never
                                // read on this path.
                                if(callBackLsner != null)
                                    callBackLsner.onFinish("ok");

                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if(callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }

        return null;
    }

    /**
     * Asks the server to send a check code to mobile. A category of 0 becomes 1 before use, while
     * negative values pass through unchanged. type is sent as given, and bGetNewCode goes out as
     * "1" or "0". bLogined chooses between the stored session and a fixed session string. The
     * listener gets "ok" on success; on rejection it gets a VolleyError whose text is the reply's
     * "code" value when wResult carries one.
     */
    @Override
    public void applyForCheckCodeWithMobile(String mobile,int category,int type, boolean bLogined ,boolean bGetNewCode,final WEACallbackListener callBackLsner) {

        if(category == 0)
        {
            category = 1;
        }
        String urlAction = "user/ApplyForCheckCode.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        String appUser = ""+WEAContext.getInstance().getCurrentUserId();
        if(TextUtils.isEmpty(appUser))
        {
            appUser = mobile;
        }
        params.put("appUserId",appUser);

        // With bLogined the session saved at login is sent; otherwise a fixed literal is sent in
        // its place.
        if(bLogined)
        {
            params.put("sessionId",getSessionId());
        }
        else
        {
            params.put("sessionId","YOUR_DEFAULT_SESSION_ID");
        }
        params.put("mobile",mobile);
        params.put("category",""+category);
        params.put("type",""+type);
        // bGetNewCode is sent on the wire as forNew, as "1" for true and "0" for false.
        params.put("forNew",bGetNewCode?"1":"0");

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            try
                            {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    // When wResult contains "code", its string form replaces the
                                    // decode message, so callers see the server's code instead of
                                    // descriptive text; for example, a numeric code 1002 reaches
                                    // onError as "1002".
                                    if(wResult.has("code"))
                                    {
                                        desc = wResult.get("code").toString();
                                    }
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }
                                if(callBackLsner != null)
                                    callBackLsner.onFinish("ok");
                            }
                            catch(JSONException e)
                            {
                                // Unlike most handlers in this class, this catch does not print
                                // the stack trace; it only passes the exception message on.
                                VolleyError error = new VolleyError(e.getMessage());
                                if(callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);

            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }

    }

    /**
     * Checks a code the user typed against mobile. When either string is null or empty, the method
     * returns without a request or a callback. It always sends the fixed session string, whatever
     * the login state, and reports either "ok" or a VolleyError whose text prefers wResult's
     * "code".
     */
    @Override
    public void verifyCheckCodeWithMobile(String mobile,String checkCodeNum, boolean bLogined , final WEACallbackListener callBack) {
        if(TextUtils.isEmpty(mobile) || TextUtils.isEmpty(checkCodeNum))
            return;

        String urlAction = "user/VerifyCheckCode.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        String appUser = ""+WEAContext.getInstance().getCurrentUserId();
        if(TextUtils.isEmpty(appUser))
        {
            appUser = mobile;
        }
        params.put("appUserId", appUser);
        // The fixed value is sent regardless of login state; applyForCheckCodeWithMobile instead
        // chooses the session according to bLogined.
        params.put("sessionId", "YOUR_DEFAULT_SESSION_ID");
        params.put("mobile", mobile);
        params.put("checkCode",checkCodeNum);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                // The decode check is given the same fixed value that was sent as
                                // sessionId to use as its UUID; no weaUUID is generated or stored
                                // for this call.
                                cryptParam.setUuid("YOUR_DEFAULT_SESSION_ID");
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(wResult.has("code"))
                                    {
                                        desc = wResult.get("code").toString();
                                    }
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBack != null)
                                        callBack.onError(error);
                                    return;
                                }
                                // Success is a plain "ok". The verified code is not stored
                                // anywhere locally.
                                if(callBack != null)
                                    callBack.onFinish("ok");

                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBack != null)
                                    callBack.onError(error);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onErrorResponse: " + error.toString());
                    if (callBack != null)
                        callBack.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Tells the server that userId's session has ended, then reports "ok" or an error. This method
     * does not touch local preferences or database rows.
     */
    @Override
    public RetCode loginOut(long userId, final WEACallbackListener callBackLsner) {

        String urlAction = "user/LoginOutAction.action";

        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+userId);
        // The stored session being ended is sent here, and it stays in preferences after the call,
        // so getSessionId keeps returning it.
        params.put("sessionId", getSessionId());
        params.put("userId", ""+userId);
        Log.d(TAG, "loginOut: userId: "+userId);
        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                if(callBackLsner != null)
                                    callBackLsner.onFinish("ok");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onErrorResponse: " + error.toString());
                    if (callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }

        return null;
    }

    /**
     * Local-only update of the stored mobile number; ids of 0 or below are ignored silently.
     */
    @Override
    public void modifyUserMobile(long userId,String mobile)
    {
        if(userId > 0)
            WEAUserBeanDaoHelper.getInstance().modifyUserMobile(userId,mobile);
    }

    /**
     * Sends a partial profile update whose fields depend on type. After the server accepts, the
     * whole userInfoBean is saved locally with addData, so the local copy changes only once the
     * server agrees. type 0 sends every group of fields, and other values pick one group as the
     * branches below show. A type that matches no branch, such as 8, still sends a request
     * containing only the ids and the session.
     */
    @Override
    public RetCode modifyUserInfo(final ActUserBean userInfoBean,int type, final WEACallbackListener callBackLsner)
    {
        String urlAction = "user/ModifyUser.action";

        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        // Both id fields come from the bean's entity id rather than from WEAContext, so the
        // request acts for whichever user the bean describes.
        long userId = userInfoBean.getEntityId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+userId);
        params.put("sessionId", getSessionId());
        params.put("userId", ""+userId);

        // Any type of 1 or below, negatives included, sends nickName; of these, only 0 also sends
        // other fields.
        if(type <= 1)
            params.put("nickName",userInfoBean.getNickName());
        // The location pair is sent for types 0, 2 and 3, so type 3 sends location together with
        // the deleted lists below.
        if(type == 0 || type == 2 || type == 3)
        {
            params.put("location",userInfoBean.getUserLocation());
            params.put("locationAddress",userInfoBean.getLocationAddress());
        }
        // Types 0 and 3 send the removed-list strings that login stored. A null versionDeleted is
        // sent as "0"; otherwise its int value is sent, so 7 gives "7".
        if(type == 0 || type == 3)
        {
            params.put("actsDeleted", userInfoBean.getActsDeleted());
            params.put("ftsDeleted", userInfoBean.getFtsDeleted());
            if(userInfoBean.getVersionDeleted() == null)
            {
                params.put("versionDeleted", "0");
            }
            else
            {
                params.put("versionDeleted", ""+userInfoBean.getVersionDeleted().intValue());
            }
        }
        // Type 4 sends only the logo. Type 5 below sends the logo again with the other profile
        // fields, so for type 0 both blocks write the same myLogo key and the value does not
        // change.
        if(type == 0 || type == 4)
        {
            params.put("myLogo",userInfoBean.getMyLogo());
        }
        if(type == 0 || type == 5)
        {
            params.put("myLogo",userInfoBean.getMyLogo());
            params.put("nickName",userInfoBean.getNickName());
            Byte gender = userInfoBean.getGender();
            // A null gender is sent as "3"; otherwise the byte is sent in decimal, so 1 gives "1".
            params.put("gender",gender==null?"3":(""+gender.byteValue()));
            params.put("desc",userInfoBean.getDesc());
            params.put("address",userInfoBean.getAddress());
            params.put("signInfo",userInfoBean.getSignInfo());
        }
        if(type == 0 || type == 6)
        {
            // Type 6, and type 0, send the privacy value converted from its Integer to decimal
            // text.
            params.put("privacyVal",""+userInfoBean.getPrivacyVal().intValue());
        }
        if(type == 0 || type == 7)
        {
            // myChannels is left out when it is null, so a type 7 update with no channels sends
            // only the ids and the session.
            if(userInfoBean.getMyChannels() != null)
                params.put("myChannels",userInfoBean.getMyChannels());
        }


        Log.d(TAG, "modifyUserInfo: userId:"+userId);
        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                Log.d(TAG, "modifyUserInfo onResponse: threadId:"+Thread.currentThread().getId());
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                // The local save uses the caller's bean, not data from the reply.
                                // Fields not sent for this type are saved as well, exactly as they
                                // stand in the bean.
                                WEAUserBeanDaoHelper.getInstance().addData(userInfoBean);
                                if(callBackLsner != null)
                                    callBackLsner.onFinish("ok");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onErrorResponse: " + error.toString());
                    if (callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }

        return null;
    }

    /**
     * Sets a new password for userId. The call returns silently when passwd is empty or userId is
     * 0. bLogined chooses the stored or the fixed session value, and pwd is sent exactly as
     * passed. Rejections follow the check-code style, carrying wResult's "code" when it is
     * present.
     */
    @Override
    public void resetUserPwd(long userId, String passwd ,boolean bLogined ,final WEACallbackListener callBack) {

        if(TextUtils.isEmpty(passwd) || userId == 0)
            return;

        String urlAction = "user/ResetUserPwd.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        String appUser = ""+userId;
        params.put("appUserId", appUser);
        if(bLogined) {
            params.put("sessionId", getSessionId());
        }
        else
        {
            params.put("sessionId", "YOUR_DEFAULT_SESSION_ID");
        }
        params.put("userId", appUser);
        params.put("pwd", passwd);
        // checkcode is always sent as an empty string.
        params.put("checkcode", "");
        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            try
                            {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(wResult.has("code"))
                                    {
                                        desc = wResult.get("code").toString();
                                    }
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBack != null)
                                        callBack.onError(error);
                                    return;
                                }

                                if(callBack != null)
                                    callBack.onFinish("ok");

                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBack != null)
                                    callBack.onError(error);
                            }

                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBack != null)
                        callBack.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Binds newMobile to userId, sending bMerge as "1" or "0". An empty mobile or a userId of 0
     * skips the call entirely. It always uses the stored session. Success only reports "ok"; the
     * local user row is not changed here, and modifyUserMobile is the separate local update.
     */
    @Override
    public void bindMobileToAccount(long userId ,String newMobile ,boolean bMerge ,final WEACallbackListener callBack) {

        if(TextUtils.isEmpty(newMobile) || userId == 0)
            return;
        String urlAction = "user/BindMobile.action";

        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        String appUser = ""+userId;
        params.put("appUserId", appUser);

        params.put("sessionId", getSessionId());
        params.put("userId", appUser);
        params.put("mobile", newMobile);
        // bMerge goes out under the lower-case name bmerge.
        params.put("bmerge",bMerge?"1":"0");

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(wResult.has("code"))
                                    {
                                        desc = wResult.get("code").toString();
                                    }
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBack != null)
                                        callBack.onError(error);
                                    return;
                                }

                                if(callBack != null)
                                    callBack.onFinish("ok");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBack != null)
                                    callBack.onError(error);
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onErrorResponse: " + error.toString());
                    if (callBack != null)
                        callBack.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Shorthand for the four-argument form with bForNewFriend set to false.
     */
    @Override
    public ActUserBean findByUserId(String userIdStr,boolean bLocal, final WEACallbackListener callBackLsner)
    {
        return findByUserId(userIdStr, bLocal,false, callBackLsner);
    }

    /**
     * With bLocal, returns the stored bean synchronously, or null when it is absent, and never
     * calls the listener. Otherwise it returns null at once and queues FetchUser. On success, the
     * returned user object is converted and saved in a background task, and onFinish then receives
     * the ActUserBean, or "ok" when the reply has no object. An empty id returns null with no
     * callback on either path.
     */
    @Override
    public ActUserBean findByUserId(String userIdStr,boolean bLocal,boolean bForNewFriend,final WEACallbackListener callBackLsner)
    {
        ActUserBean bean = null;
        if(TextUtils.isEmpty(userIdStr))
            return bean;
        if(bLocal)
        {
            // Integer.valueOf parses the id, so a non-numeric string, or one outside int range,
            // throws NumberFormatException back to the caller.
            long userId = Integer.valueOf(userIdStr).longValue();
            bean = WEAUserBeanDaoHelper.getInstance().getDataById(userId);
        }
        else {
            String urlAction = "user/FetchUser.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            // appUserId is the signed-in user and userId is the user being looked up;
            // bForNewFriend goes out as forNew "1" or "0".
            params.put("appUserId", ""+WEAContext.getInstance().getCurrentUserId());
            params.put("sessionId", getSessionId());
            params.put("userId", userIdStr);
            params.put("forNew",bForNewFriend?"1":"0");
            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    Log.d(TAG, "findByUserId onResponse: threadId:"+Thread.currentThread().getId());
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }

                                    JSONObject result = cryptParam.getResult();
                                    if (result.has("object")) {
                                        // Conversion and the database write run in a background
                                        // task. onPostExecute delivers the saved bean afterwards,
                                        // so the listener only sees a user that is already in the
                                        // local table.
                                        new AsyncTask<JSONObject, Void, ActUserBean>() {
                                            @Override
                                            protected ActUserBean doInBackground(JSONObject... params) {
                                                JSONObject object_ = params[0];
                                                final ActUserBean userInfo = WEAJsonHelper.getInstance().ConvertJsonObjectToUserInfo(object_);
                                                WEAUserBeanDaoHelper.getInstance().addData(userInfo);
                                                return userInfo;
                                            }

                                            @Override
                                            protected void onPostExecute(ActUserBean backVal) {
                                                Log.e(TAG, "--------onPostExecute-----+");
                                                if (callBackLsner != null)
                                                    callBackLsner.onFinish(backVal);
                                            }
                                        }.execute(result.getJSONObject("object"));
                                    } else {
                                        // A reply without "object" still counts as success. The
                                        // listener then gets "ok" instead of a bean, which
                                        // findUserNameByUserIdInAct treats as not found.
                                        if (callBackLsner != null)
                                            callBackLsner.onFinish("ok");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.toString());
                        if (callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
        // On the remote path this is still null; the bean reaches the caller only through the
        // listener.
        return bean;
    }

    /**
     * Looks up a user by mobile number through the same FetchUser action, sending the number as
     * userId. It returns null on every path: with bLocal it does nothing at all, and otherwise the
     * fetched bean arrives only through onFinish after it has been saved locally. bAuthorized
     * chooses the stored or the fixed session value, and rejections prefer wResult's "code" as the
     * error text.
     */
    @Override
    public ActUserBean findByMobile(String mobile,boolean bLocal,boolean bAuthorized,final WEACallbackListener callBackLsner) {

        if(TextUtils.isEmpty(mobile))
            return null;
        if(!bLocal)
        {
            String urlAction = "user/FetchUser.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            String appUser = ""+WEAContext.getInstance().getCurrentUserId();
            if(TextUtils.isEmpty(appUser))
            {
                appUser = mobile;
            }
            params.put("appUserId",appUser);
            if(bAuthorized) {
                params.put("sessionId", getSessionId());
            }
            else
            {
                params.put("sessionId","YOUR_DEFAULT_SESSION_ID");
            }
            // The mobile number goes in the userId field, the same field findByUserId fills with
            // an id when it calls this action.
            params.put("userId",mobile);
            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    Log.d(TAG, "findByMobile onResponse: threadId:"+Thread.currentThread().getId());
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(wResult.has("code"))
                                        {
                                            desc = wResult.get("code").toString();
                                        }
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }

                                    JSONObject result = cryptParam.getResult();
                                    if (result.has("object")) {
                                        new AsyncTask<JSONObject, Void, ActUserBean>() {
                                            @Override
                                            protected ActUserBean doInBackground(JSONObject... params) {
                                                JSONObject object_ = params[0];
                                                final ActUserBean userInfo = WEAJsonHelper.getInstance().ConvertJsonObjectToUserInfo(object_);
                                                WEAUserBeanDaoHelper.getInstance().addData(userInfo);
                                                return userInfo;
                                            }

                                            @Override
                                            protected void onPostExecute(ActUserBean backVal) {
                                                Log.e(TAG, "--------onPostExecute-----+");
                                                if (callBackLsner != null)
                                                    callBackLsner.onFinish(backVal);
                                            }
                                        }.execute(result.getJSONObject("object"));
                                    } else {
                                        if (callBackLsner != null)
                                            callBackLsner.onFinish("ok");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.toString());
                        if (callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
        // Null is returned on both paths; the remote result comes only through the listener.
        return null;
    }

    /**
     * Resolves a display name for userId from local data only. The current user's friend row comes
     * first: its remark name when one is set and bOnlyNickName is false, otherwise its nickname.
     * If that yields nothing, the nickname from the user table is used. Example: a friend with
     * nickname Bo and remark Boss gives "Boss", or "Bo" with bOnlyNickName; a user who is not a
     * friend falls back to the stored nickname, which may be null.
     */
    public String findUserNameByUserId(long userId,boolean bOnlyNickName) {
        String showName = null;
        long currUserId = WEAContext.getInstance().getCurrentUserId();
        ActFriendBean bean = getFriendByUserAndFriendId(currUserId, userId);
        if(bean != null) {
            showName = bean.getNickName();
            if(!bOnlyNickName && !TextUtils.isEmpty(bean.getRemarkName())) {
                showName = bean.getRemarkName();
            }
        }
        if(TextUtils.isEmpty(showName))
        {
            showName = WEAUserBeanDaoHelper.getInstance().getNickNameByUserId(userId);
        }
        return showName;
    }

    /**
     * Tries sources in order: the local friend or user name, then the activity member's nickname
     * when actId is positive, then a remote fetch unless bLocal is set. When a name is found
     * locally, the callback runs synchronously and the same name is returned. With bLocal and
     * nothing found, the callback receives the null or empty name. On the remote path the method
     * returns null, and the callback later receives the nickname, or null when the reply holds no
     * user.
     */
    @Override
    public String findUserNameByUserIdInAct(final long userId,long actId,boolean bOnlyNickName,boolean bLocal,final WEACallbackListener callBack)
    {
        String userName = findUserNameByUserId(userId, bOnlyNickName);
        if(!TextUtils.isEmpty(userName))
        {
            if(callBack != null)
                callBack.onFinish(userName);
        }
        else
        {
            if(actId > 0)
            {
                // A new ActivityMgrImpl is created for each lookup, and only its
                // getActMemberWithUserId is used.
                ActivityMgrIntf actMgr = new ActivityMgrImpl();
                ActMemberBean member = actMgr.getActMemberWithUserId(actId,userId);
                if(member != null)
                {
                    userName = member.getNickName();
                    if(!TextUtils.isEmpty(userName))
                    {
                        if(callBack != null)
                            callBack.onFinish(userName);
                        return userName;
                    }
                }
            }
            if(bLocal)
            {
                if(callBack != null)
                    callBack.onFinish(userName);
            }
            else
            {
                findByUserId(""+userId, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        // findByUserId reports "ok" when the reply has no object; that is not an
                        // ActUserBean, so the case reaches this listener as null.
                        if(response != null && response instanceof ActUserBean)
                        {
                            String nickName = ((ActUserBean) response).getNickName();
                            if(callBack != null)
                                callBack.onFinish(nickName);
                        }
                        else
                        {
                            if(callBack != null)
                                callBack.onFinish(null);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if(callBack != null)
                            callBack.onError(error);
                    }
                });
                // Cleared so that the return value signals the answer is still pending and will
                // arrive through the callback.
                userName = null;
            }
        }
        return userName;
    }


    /**
     * A null bean is ignored. With bLocal the bean is stored directly. Otherwise a request
     * carrying the bean's userId, friendId, status and desc is queued, and on acceptance the
     * listener gets "ok" with no local write. The fields are joined into strings, so a null desc
     * is sent as the text "null".
     */
    @Override
    public void addFriend(final ActFriendBean friendBean, boolean bLocal, final WEACallbackListener callBackLsner)
    {
        if(friendBean == null)
            return;
        if(bLocal)
        {
            WEAFriendBeanDaoHelper.getInstance().addData(friendBean);
        }
        else {
            String urlAction = "user/AddFrds.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            long userId = friendBean.getUserId();
            Map<String, String> params = new HashMap<String, String>();
            // appUserId and userId both come from the bean, not from WEAContext, so the request
            // acts for whichever user the bean names.
            params.put("appUserId", "" + userId);
            params.put("sessionId", getSessionId());
            params.put("userId", "" + userId);
            params.put("friendId", "" + friendBean.getFriendId());
            params.put("status", "" + friendBean.getStatus());
            params.put("desc", "" + friendBean.getDesc());
            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }

                                    cryptParam.getResult();
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");

                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse( VolleyError error)
                    {
                        Log.d(TAG, "onErrorResponse: "+ error.toString());
                        if(callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * Changes the status of the userId and friendId pair. Once the server accepts, the remote path
     * calls this method again with bLocal true and no listener, which writes the same status
     * locally before "ok" is reported. A rejected or failed request leaves the local row
     * unchanged.
     */
    @Override
    public void modifyFriendStatus(final long userId,final long friendId,final byte status,boolean bLocal,final WEACallbackListener callBackLsner) {
        if(bLocal)
        {
            WEAFriendBeanDaoHelper.getInstance().modifyStatus(userId,friendId,status);
        }
        else
        {
            String urlAction = "user/ModifyFrdStatus.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + userId);
            params.put("sessionId", getSessionId());
            params.put("userId", "" + userId);
            params.put("friendId", ""+friendId);
            // status is a byte and is sent in decimal, so 3 goes out as "3".
            params.put("status", ""+status);

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess)
            {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }

                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:"+result);
                                    // This recursive call takes only the bLocal branch, so it
                                    // writes the DAO row and cannot queue a second request.
                                    modifyFriendStatus(userId,friendId,status,true,null);
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");

                                }
                                catch(JSONException e)
                                {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse( VolleyError error)
                    {
                        Log.d(TAG, "onErrorResponse: "+ error.toString());
                        if(callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }
    /**
     * Sets the remark name that findUserNameByUserId prefers. An empty name returns early on both
     * paths, so this method cannot clear a remark. After the server accepts, the remote path
     * copies the change locally by recursing with bLocal true, then calls onFinish.
     */
    @Override
    public void modifyFriendRemarkName(final long userId,final long friendId,final String remarkName,boolean bLocal,final WEACallbackListener callBackLsner) {
        if(TextUtils.isEmpty(remarkName))
            return;
        if(bLocal)
        {
            WEAFriendBeanDaoHelper.getInstance().modifyRemarkName(userId,friendId,remarkName);
        }
        else
        {
            String urlAction = "user/ModifyFrdRemarkName.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + userId);
            params.put("sessionId", getSessionId());
            params.put("userId", "" + userId);
            params.put("friendId", ""+friendId);
            params.put("remarkName", remarkName);

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess)
            {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }
                                    // With bLocal true, only the DAO update runs, so no second
                                    // request is queued and the null listener is never used.
                                    modifyFriendRemarkName(userId,friendId,remarkName,true,null);
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");

                                }
                                catch(JSONException e)
                                {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse( VolleyError error)
                    {
                        Log.d(TAG, "onErrorResponse: "+ error.toString());
                        if(callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * Accepts a friend request, and does nothing unless both ids are positive. newStatus is used
     * only on the local path: the remote request sends just the two ids, and its success handler
     * reports "ok" without touching the local row.
     */
    @Override
    public void acceptAndToBeFriend(final long userId,final long friendId,final byte newStatus,boolean bLocal,final WEACallbackListener callBackLsner) {
        if(userId <=0 || friendId <= 0)
            return;
        if(bLocal)
        {
            WEAFriendBeanDaoHelper.getInstance().modifyStatus(userId,friendId,newStatus);
        }
        else
        {
            String urlAction = "user/AcceptFrd.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + userId);
            params.put("sessionId", getSessionId());
            params.put("userId", "" + userId);
            params.put("friendId", ""+friendId);
            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess)
            {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }
                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:"+result);
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");

                                }
                                catch(JSONException e)
                                {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse( VolleyError error)
                    {
                        Log.d(TAG, "onErrorResponse: "+ error.toString());
                        if(callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * Fetches one page of userId's friends and merges it into the local friend table in a
     * background task. Each row keeps its existing badge flag, and friends whose head picture
     * version went up are marked. pageInfo must be non-null; "nowPage" and "pageSize" default to 1
     * and 100 when their keys are absent. The listener receives a WEAPageInfo, null, or "ok" when
     * the reply has no object. Always returns null.
     */
    @Override
    public RetCode fetchFriendListByUserId(final long userId,final boolean bRefresh,Map<String, Integer> pageInfo,final WEACallbackListener callBackLsner)
    {
        // When there is a listener, an id of 0 or below ends the call here with "ok" and no
        // request is sent.
        if(userId <=0 && callBackLsner != null)
        {
            callBackLsner.onFinish("ok");
            return null;
        }

            String urlAction = "user/FetchFrdsOfUser.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + userId);
            params.put("sessionId", getSessionId());
            params.put("userId", "" + userId);
            // bRefresh is sent as "1" or "0" and also decides, below, whether a page info is built
            // when the reply has no "page".
            params.put("refresh",bRefresh?"1":"0");

            String nowPage = "1";
            String pageSize = "100";
            // The map holds Integers that are turned into strings, so {nowPage=2} sends nowPage
            // "2" together with the default pageSize "100".
            if(pageInfo.containsKey("nowPage"))
            {
                nowPage = pageInfo.get("nowPage").toString();
            }
            if(pageInfo.containsKey("pageSize"))
            {
                pageSize = pageInfo.get("pageSize").toString();
            }
            params.put("nowPage",nowPage);
            params.put("pageSize",pageSize);
            Log.d(TAG, "fetchFriendListByUserId: userId:"+userId);
            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess)
            {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>()
                        {

                            @Override
                            public void onResponse(final JSONObject response)
                            {
                                try
                                {
                                    Log.d(TAG, "fetchFriendListByUserId onResponse: threadId:"+Thread.currentThread().getId());
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }
                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:" + result);
                                    if (result.has("object"))
                                    {
                                        // The merge does one or two database calls per friend, so
                                        // it runs in a background task. execute receives the whole
                                        // decoded result so that both "object" and "page" are
                                        // available inside.
                                        new AsyncTask<JSONObject, Void, Object>()
                                        {
                                            @Override
                                            protected Object doInBackground(JSONObject... params )
                                            {
                                                JSONObject result_ = params[0];
                                                WEAPageInfo retPageInfo = null;
                                                JSONArray objArr;
                                                try
                                                {
                                                    // "object" must be an array here. A missing key or a
                                                    // non-array value throws, and the catch leaves the
                                                    // page info null with nothing stored.
                                                    objArr = result_.getJSONArray("object");
                                                    int length = objArr.length();
                                                    boolean bFound = false;
                                                    if(objArr != null && length > 0)
                                                    {
                                                        bFound = true;
                                                    }
                                                    for(int i = 0;i<length;i++)
                                                    {
                                                        ActFriendBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToFriendInfo(objArr.getJSONObject(i));
                                                        if(bean != null)
                                                        {
                                                            // The stored row is read before addData replaces it,
                                                            // so local-only state survives the merge: the old
                                                            // isBadged flag is copied onto the incoming bean.
                                                            ActFriendBean oldBean = WEAFriendBeanDaoHelper.getInstance().getFriendOfUser(bean.getUserId(), bean.getFriendId());
                                                            if (oldBean != null)
                                                            {
                                                                bean.setIsBadged(oldBean.getIsBadged());
                                                                // A missing version counts as 0. Example: stored
                                                                // version 2 and incoming version 3 set the changed
                                                                // flag; equal or lower versions leave the flag as
                                                                // the converter set it.
                                                                int newVer = bean.getFriendHeadPicVer()==null?0: bean.getFriendHeadPicVer();
                                                                int oldVer = oldBean.getFriendHeadPicVer()==null?0:oldBean.getFriendHeadPicVer();
                                                                if(newVer > oldVer)
                                                                {
                                                                    bean.setIsFriendHeadPicChanged(true);
                                                                }
                                                            }
                                                            else
                                                            {
                                                                // not stored locally yet: badge it if it is a newly got friend
                                                                bean.setIsBadged(bean.getStatus().byteValue() == 3);
                                                            }
                                                            // addData runs for every converted friend, new or
                                                            // existing. If a JSONException happens partway
                                                            // through the array, the rows already written stay
                                                            // in the table.
                                                            WEAFriendBeanDaoHelper.getInstance().addData(bean);
                                                        }
                                                    }
                                                    // Page info comes from the reply's "page" when
                                                    // present. Otherwise, a refresh that returned items
                                                    // gets a first-page info sized to what arrived, so
                                                    // 25 friends give WEAPageInfo(1, 25). Every other
                                                    // case leaves it null.
                                                    if(result_.has("page"))
                                                    {
                                                        JSONObject page = result_.getJSONObject("page");
                                                        retPageInfo = WEAJsonHelper.getInstance().ConvertJsonObjectToPageInfo(page);
                                                    }
                                                    else
                                                    {
                                                        if (bRefresh && bFound)
                                                        {
                                                            retPageInfo = new WEAPageInfo(1, length);
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                return retPageInfo;
                                            }

                                            @Override
                                            protected void onPostExecute( Object result )
                                            {
                                                Log.e(TAG, "--------onPostExecute-----+");
                                                // The listener receives the page info or null; it is
                                                // not told how many rows were stored.
                                                if(callBackLsner != null)
                                                    callBackLsner.onFinish(result);
                                            }
                                        }.execute(result);
                                    } else {
                                        if (callBackLsner != null)
                                            callBackLsner.onFinish("ok");
                                    }

                                }
                                catch(JSONException e)
                                {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse( VolleyError error)
                    {
                        Log.d(TAG, "onErrorResponse: "+ error.toString());
                        if(callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }

        return null;
    }

    /**
     * With bLocal, returns every stored group of userId synchronously and never calls the
     * listener. Otherwise it returns null and queues a fetch; each returned group is linked to the
     * stored owner bean, when one exists, and saved. onFinish then receives the parsed "page"
     * info, null if the reply lacks a page or parsing fails, or "ok" when there is no object.
     * pageInfo must be non-null on the remote path and uses the same 1 and 100 defaults as the
     * friend list.
     */
    @Override
    public List<ActUserGroupBean> fetchGroupListByUserId(final long userId,boolean bRefresh, Map<String, Integer> pageInfo, boolean bLocal, final WEACallbackListener callBackLsner) {
        List<ActUserGroupBean> allGroupsOfUser = null;
        if(bLocal)
        {
            // Reads only the local table; pageInfo and bRefresh play no part on this path.
            allGroupsOfUser = WEAUserGroupBeanDaoHelper.getInstance().getAllGroupsOfUser(userId);


        }
        else
        {
            String urlAction = "user/fetchFrdsGrpOfUser.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + userId);
            params.put("sessionId", getSessionId());
            params.put("userId", "" + userId);
            params.put("refresh", bRefresh?"1":"0");

            String nowPage = "1";
            String pageSize = "100";
            if(pageInfo.containsKey("nowPage"))
            {
                nowPage = pageInfo.get("nowPage").toString();
            }
            if(pageInfo.containsKey("pageSize"))
            {
                pageSize = pageInfo.get("pageSize").toString();
            }
            params.put("nowPage",nowPage);
            params.put("pageSize",pageSize);
            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess)
            {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    Log.d(TAG, "fetchGroupListByUserId onResponse: threadId:"+Thread.currentThread().getId());
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }

                                    JSONObject result = cryptParam.getResult();
                                    // The background task receives the whole result so that it can
                                    // read both "object" and "page".
                                    if (result.has("object")) {
                                        new AsyncTask<JSONObject, Void, Object>() {
                                            @Override
                                            protected Object doInBackground(JSONObject... params) {
                                                JSONObject result_ = params[0];
                                                WEAPageInfo retPageInfo = null;
                                                List<ActUserGroupBean> groups = new ArrayList<ActUserGroupBean>();
                                                // The owner is read once before the loop and
                                                // attached to every group, so all groups from one
                                                // reply share the same bean instance, or none when
                                                // the user is not stored.
                                                final ActUserBean user = WEAUserBeanDaoHelper.getInstance().getDataById(userId);
                                                JSONArray objArr = null;
                                                try {
                                                    objArr = result_.getJSONArray("object");
                                                    for(int i = 0;i<objArr.length();i++)
                                                    {
                                                        // Groups that convert to null are skipped. The rest
                                                        // are collected and saved, but only the page info is
                                                        // returned from the task.
                                                        ActUserGroupBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToUserGroup(objArr.getJSONObject(i));
                                                        if(bean != null)
                                                        {
                                                            groups.add(bean);
                                                            if(user != null)
                                                            {
                                                                bean.setActUserBean(user);
                                                            }
                                                            WEAUserGroupBeanDaoHelper.getInstance().addData(bean);
                                                        }
                                                    }

                                                    // Unlike the friend list, this path has no fallback
                                                    // for a missing "page": getJSONObject throws, the
                                                    // catch logs it, and the callback receives null even
                                                    // though the groups were already saved.
                                                    JSONObject page = result_.getJSONObject("page");
                                                    retPageInfo = WEAJsonHelper.getInstance().ConvertJsonObjectToPageInfo(page);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                return retPageInfo;
                                            }
                                            @Override
                                            protected void onPostExecute(Object result)
                                            {
                                                Log.e(TAG, "--------onPostExecute-----+");
                                                if(callBackLsner != null)
                                                    callBackLsner.onFinish(result);
                                            }
                                        }.execute(result);

                                    } else {
                                        if (callBackLsner != null)
                                            callBackLsner.onFinish("ok");
                                    }
                                }
                                catch(JSONException e)
                                {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse( VolleyError error)
                    {
                        Log.d(TAG, "onErrorResponse: "+ error.toString());
                        if(callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }

        }
        return allGroupsOfUser;
    }

    /**
     * Creates a friend group. With bLocal the bean is stored as it is. Otherwise its name, desc
     * and friend list are sent, and on acceptance the group object returned by the server is
     * converted and stored, so the local row holds the server's data rather than the caller's
     * bean. The listener gets "ok" even when the reply has no object to store.
     */
    @Override
    public void addGroup(final long userId, final ActUserGroupBean group,boolean bLocal, final WEACallbackListener callBackLsner)
    {
        if(bLocal)
        {
            WEAUserGroupBeanDaoHelper.getInstance().addData(group);
        }
        else
        {
            String urlAction = "user/AddFrdsGrp.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", ""+userId);
            params.put("sessionId", getSessionId());
            params.put("userId",""+userId);
            params.put("groupName" , group.getGroupName());
            params.put("desc", group.getDesc());
            // The friend list string is wrapped in brackets, so "5,7" is sent as "[5,7]", and a
            // null list becomes "[null]".
            params.put("friends", "["+group.getFriendList()+"]");

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess)
            {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>()
                        {

                            @Override
                            public void onResponse(final JSONObject response)
                            {
                                try
                                {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }

                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:"+result);
                                    if(result.has("object"))
                                    {
                                        JSONObject groupObj = result.getJSONObject("object");
                                        // The stored row is built from the server's copy of the
                                        // group, so any fields the server assigned are in the
                                        // local table.
                                        ActUserGroupBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToUserGroup(groupObj);
                                        if(bean != null)
                                        {
                                            WEAUserGroupBeanDaoHelper.getInstance().addData(bean);
                                        }
                                    }
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");

                                }
                                catch(JSONException e)
                                {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse( VolleyError error)
                    {
                        Log.d(TAG, "onErrorResponse: "+ error.toString());
                        if(callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * Renames groupId; an empty name returns early on both paths. Locally only updateGroupName
     * runs. Remotely, the same update is applied after the server accepts, and then "ok" is
     * reported.
     */
    @Override
    public void modifyGroupName(final long userId,final long groupId,final String newName,boolean bLocal,final WEACallbackListener callBackLsner) {
        if(TextUtils.isEmpty(newName))
            return;
        if(bLocal)
        {
            WEAUserGroupBeanDaoHelper.getInstance().updateGroupName(groupId,newName);
        }
        else
        {
            String urlAction = "user/RenameFrdsGrp.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + userId);
            params.put("sessionId", getSessionId());
            params.put("userId", "" + userId);
            params.put("groupName", newName);
            params.put("groupId", "" + groupId);
            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }

                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:" + result);
                                    // The local rename happens only after acceptance; after a
                                    // rejection or a network failure the stored name stays as it
                                    // was.
                                    WEAUserGroupBeanDaoHelper.getInstance().updateGroupName(groupId, newName);
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.toString());
                        if (callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * Deletes groupId locally, or remotely and then locally once the server accepts. userId is
     * used only in the request parameters; the local delete goes by group id alone.
     */
    @Override
    public void removeGroup(final long userId,final long groupId, boolean bLocal, final WEACallbackListener callBackLsner) {
        if(bLocal)
        {
            WEAUserGroupBeanDaoHelper.getInstance().deleteData(groupId);
        }
        else
        {
            String urlAction = "user/RmFrdsGrp.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + userId);
            params.put("sessionId", getSessionId());
            params.put("userId", "" + userId);
            params.put("groupId", "" + groupId);

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess) {

                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }

                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:" + result);
                                    // The local delete follows acceptance only, so a failed call
                                    // keeps the row.
                                    WEAUserGroupBeanDaoHelper.getInstance().deleteData(groupId);
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.toString());
                        if (callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * Adds a list of friend ids to groupId; an empty list returns before either path. The remote
     * call sends the list in brackets, so "3,4" goes out as "[3,4]", and on acceptance it passes
     * the unbracketed string to addGroupFriends, the same call the local path makes.
     */
    @Override
    public void addFriendsToGroup(final long userId,final long groupId,final String newFriendIdList, boolean bLocal, final WEACallbackListener callBackLsner) {

        if(TextUtils.isEmpty(newFriendIdList))
            return;

        if(bLocal)
        {
            WEAUserGroupBeanDaoHelper.getInstance().addGroupFriends(groupId,newFriendIdList);
        }
        else {

            String urlAction = "user/AddFrdsToGrp.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + userId);
            params.put("sessionId", getSessionId());
            params.put("userId", "" + userId);
            params.put("groupId", "" + groupId);
            params.put("friends", "[" + newFriendIdList + "]");

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess) {


                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }

                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:" + result);
                                    WEAUserGroupBeanDaoHelper.getInstance().addGroupFriends(groupId, newFriendIdList);
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.toString());
                        if (callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * Removal counterpart of addFriendsToGroup, but without the empty-list check: an empty or null
     * list is still sent, as "[]" or "[null]", and is also passed to removeFriendsOfGroup locally.
     */
    @Override
    public void removeFriendsOfGroup(final long userId,final long groupId,final String removedIdList,boolean bLocal,final WEACallbackListener callBackLsner) {

        if(bLocal)
        {
            WEAUserGroupBeanDaoHelper.getInstance().removeFriendsOfGroup(groupId,removedIdList);
        }

        else
        {
            String urlAction = "user/RmFrdsOfGrp.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + userId);
            params.put("sessionId", getSessionId());
            params.put("userId", "" + userId);
            params.put("groupId", "" + groupId);
            params.put("friends", "[" + removedIdList + "]");

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }

                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:" + result);
                                    WEAUserGroupBeanDaoHelper.getInstance().removeFriendsOfGroup(groupId,removedIdList);
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.toString());
                        if (callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * Gets userId's focus record. With bLocal, the stored ActUserFocusBean, possibly null, is
     * handed to onFinish synchronously. Otherwise one page of up to 1000 entries is requested with
     * type 1, and the returned object is converted and saved in a background task. onFinish then
     * receives the bean, null if conversion or parsing failed, or "ok" when the reply has no
     * object.
     */
    @Override
    public void syncUserFocusByUserId(final long userId, boolean bRefresh, boolean bLocal , final WEACallbackListener callBackLsner) {

        if(bLocal)
        {
            ActUserFocusBean bean = ActUserFocusBeanDaoHelper.getInstance().getDataWithUserId(userId);
            if(callBackLsner != null)
                callBackLsner.onFinish(bean);

        }
        else {
            String urlAction = "user/FetchUserFocus.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + userId);
            params.put("sessionId", getSessionId());
            params.put("userId", "" + userId);
            // The type, page and size values are fixed for this call; only bRefresh varies, sent
            // as "1" or "0".
            params.put("type", "1");
            params.put("nowPage", "1");
            params.put("pageSize", "1000");
            params.put("refresh",bRefresh? "1" : "0");
            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }

                                    JSONObject result = cryptParam.getResult();
                                    if (result.has("object")) {
                                        // The task declares Object as its result type while
                                        // doInBackground narrows its return type to
                                        // ActUserFocusBean, which Java allows as a covariant
                                        // override; onPostExecute still receives it as Object.
                                        new AsyncTask<JSONObject, Void, Object>() {
                                            @Override
                                            protected ActUserFocusBean doInBackground(JSONObject... params) {
                                                JSONObject result_ = params[0];
                                                JSONObject object_ = null;
                                                ActUserFocusBean bean = null;
                                                try {
                                                    object_ = result_.getJSONObject("object");
                                                    bean = WEAJsonHelper.getInstance().ConvertJsonObjectToFocusInfo(object_);
                                                    if (bean != null)
                                                        ActUserFocusBeanDaoHelper.getInstance().addData(bean);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                return bean;
                                            }

                                            @Override
                                            protected void onPostExecute(Object result) {
                                                Log.e(TAG, "--------onPostExecute-----+");
                                                if (callBackLsner != null)
                                                    callBackLsner.onFinish(result);
                                            }
                                        }.execute(result);
                                    }
                                    else {
                                        if (callBackLsner != null)
                                            callBackLsner.onFinish("ok");
                                    }
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse( VolleyError error)
                    {
                        Log.d(TAG, "onErrorResponse: "+ error.toString());
                        if(callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * Adds focus entries. The remote request sends the current user as appUserId and the bean's
     * own userId separately. On success the reply's "object" is read as an entity id: a bean whose
     * entityId is 0 takes that value, so "42" becomes 42, and the bean is then stored by recursing
     * with bLocal true. A bean that already has an id keeps it. "ok" is reported whether or not an
     * object came back.
     */
    @Override
    public void addUserFocusing(final ActUserFocusBean addedFocus,boolean bLocal,final WEACallbackListener callBack) {

        if(addedFocus == null)
            return;
        if(bLocal)
        {
            ActUserFocusBeanDaoHelper.getInstance().addUserFocusing(addedFocus);
        }
        else
        {
            String urlAction = "user/AddUserFocusing.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", ""+WEAContext.getInstance().getCurrentUserId());
            params.put("entityId",""+addedFocus.getEntityId());
            params.put("userId", ""+addedFocus.getUserId());
            params.put("sessionId",getSessionId());
            params.put("focusingIdList",addedFocus.getFocusingIdList());
            params.put("type",""+addedFocus.getType());

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess)
            {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    Log.d(TAG, "onResponse: "+response.toString());
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBack != null)
                                            callBack.onError(error);
                                        return;
                                    }

                                    JSONObject result = cryptParam.getResult();
                                    if (result.has("object"))
                                    {
                                        // getString already returns a String, and it also turns a
                                        // JSON number into its text, so a numeric id in the reply
                                        // is handled the same way as a quoted one.
                                        String entityIdStr =result.getString("object").toString();
                                        if(!TextUtils.isEmpty(entityIdStr))
                                        {
                                            if(addedFocus.getEntityId() == 0) {
                                                addedFocus.setEntityId(Long.parseLong(entityIdStr));
                                            }
                                            // The recursion takes only the local branch, so the
                                            // bean, now carrying its id, is written with the DAO's
                                            // addUserFocusing and no further request is sent.
                                            addUserFocusing(addedFocus, true, null);
                                        }
                                    }
                                    if (callBack != null)
                                        callBack.onFinish("ok");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if (callBack != null)
                                        callBack.onError(error);
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse( VolleyError error)
                    {
                        Log.d(TAG, "onErrorResponse: "+ error.toString());
                        if(callBack != null)
                            callBack.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * Removes the focus entries that removedFocus describes; a null bean is ignored. After the
     * server accepts, the remote path recurses with bLocal true to apply the same removal locally,
     * then reports "ok". Unlike addUserFocusing, no type is sent.
     */
    @Override
    public void removeUserFocusing(final ActUserFocusBean removedFocus,boolean bLocal,final WEACallbackListener callBack) {

        if(removedFocus == null)
            return;
        if(bLocal)
        {
            ActUserFocusBeanDaoHelper.getInstance().removeUserFocusing(removedFocus);
        }
        else
        {
            String urlAction = "user/RemoveUserFocusing.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", ""+WEAContext.getInstance().getCurrentUserId());
            params.put("sessionId",getSessionId());
            params.put("entityId",""+removedFocus.getEntityId());
            params.put("userId", ""+removedFocus.getUserId());
            params.put("focusingIdList",removedFocus.getFocusingIdList());
            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if(bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    Log.d(TAG, "onResponse: "+response.toString());
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBack != null)
                                            callBack.onError(error);
                                        return;
                                    }

                                    // Local removal happens only after acceptance; a failed
                                    // request leaves the local entries as they were.
                                    removeUserFocusing(removedFocus, true, null);
                                    if (callBack != null)
                                        callBack.onFinish("ok");


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if (callBack != null)
                                        callBack.onError(error);
                                }
                            }
                        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse( VolleyError error)
                    {
                        Log.d(TAG, "onErrorResponse: "+ error.toString());
                        if(callBack != null)
                            callBack.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * Fetches counters for userId and passes them to onFinish as a HashMap from each key of the
     * reply's object to its int value: {"a":3,"b":0} becomes a→3 and b→0. Nothing is stored
     * locally, and "ok" is sent when the reply has no object.
     */
    @Override
    public void fetchUserFansJoinedStats(final long userId,final WEACallbackListener callBackLsner) {

        String urlAction = "user/FetchUserFansJoinedStats.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+userId);
        params.put("sessionId",getSessionId());
        params.put("userId",""+userId);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            try
                            {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result = cryptParam.getResult();
                                if (result.has("object"))
                                {
                                   // Building the map runs in a background task, and onFinish
                                   // fires from onPostExecute once that task has finished.
                                   new AsyncTask<JSONObject, Void, Object>()
                                   {
                                       @Override
                                       protected Object doInBackground(JSONObject... params )
                                       {
                                           JSONObject result_ = params[0];
                                           JSONObject object = null;
                                           HashMap<String,Integer> map = new HashMap<String,Integer>();
                                           try
                                           {
                                               object = result_.getJSONObject("object");
                                               if(object != null)
                                               {
                                                   Iterator<String> keys = object.keys();
                                                   if(keys != null)
                                                   {
                                                       while(keys.hasNext())
                                                       {
                                                           String key = keys.next();
                                                           // getInt accepts numbers and numeric strings. A
                                                           // value that is neither throws, the loop stops at
                                                           // that key, and the map built so far is still
                                                           // returned.
                                                           map.put(key,object.getInt(key));
                                                       }
                                                   }
                                               }
                                               else
                                               {
                                                   return "ok";
                                               }

                                           } catch (JSONException e) {
                                               e.printStackTrace();
                                           }
                                           return map;
                                       }

                                       @Override
                                       protected void onPostExecute( Object result )
                                       {
                                           Log.e(TAG, "--------onPostExecute-----");
                                           if(callBackLsner != null)
                                               callBackLsner.onFinish(result);
                                       }
                                   }.execute(result);
                                }
                                else {
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");
                                }
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if(callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Sends a phone list and gets back a list of entries, each kept as a map with any of "phone",
     * "wzd" and "nickName". onFinish receives that List, or "ok" when the reply has no object. The
     * list is concatenated into a string, so a null list is sent as "null". Nothing is stored
     * locally.
     */
    @Override
    public void syncWZDIdsWithPhones(String phoneList, long userId, final WEACallbackListener callBackLsner) {
        String urlAction = "user/matchWZDsOfPhones.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+userId);
        params.put("sessionId",getSessionId());
        params.put("userId",""+userId);
        params.put("mps",""+phoneList);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                Log.d(TAG, "syncWZDIdsWithPhones onResponse: threadId:"+Thread.currentThread().getId());
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result = cryptParam.getResult();
                                if (result.has("object"))
                                {
                                    new AsyncTask<JSONObject, Void, Object>()
                                    {
                                        @Override
                                        protected Object doInBackground(JSONObject... params )
                                        {
                                            JSONObject result_ = params[0];
                                            JSONArray objArr = null;
                                            List<Map<String,String>> items = new ArrayList<Map<String,String>>();
                                            try
                                            {
                                                // "object" must be an array of objects; a
                                                // JSONException partway through returns the entries
                                                // collected so far.
                                                objArr = result_.getJSONArray("object");
                                                for(int i = 0;i<objArr.length();i++)
                                                {
                                                    JSONObject obj = objArr.getJSONObject(i);
                                                    Map<String,String> map = new HashMap<String,String>();
                                                    if(obj.has("phone"))
                                                    {
                                                        map.put("phone",obj.getString("phone"));
                                                    }
                                                    if(obj.has("wzd"))
                                                    {
                                                        map.put("wzd",obj.getString("wzd"));
                                                    }
                                                    if(obj.has("nickName"))
                                                    {
                                                        map.put("nickName",obj.getString("nickName"));
                                                    }
                                                    // Only non-empty maps are kept, so an entry with
                                                    // none of the three keys is dropped, while an entry
                                                    // with only a phone is kept with that one key.
                                                    if(map != null && map.size() > 0)
                                                    {
                                                        items.add(map);
                                                    }
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            return items;
                                        }

                                        @Override
                                        protected void onPostExecute( Object result )
                                        {
                                            Log.e(TAG, "--------onPostExecute-----+");
                                            if(callBackLsner != null)
                                                callBackLsner.onFinish(result);
                                        }
                                    }.execute(result);
                                }
                                else {
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");
                                }
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if(callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Asks the server to notify the listed contacts on behalf of userId. A null list returns
     * early, but an empty string is still sent. appUserId comes from WEAContext while userId is
     * the argument, so the two can differ.
     */
    @Override
    public void notifyWZDContacts(long userId, String wzdIdList, final WEACallbackListener callBack) {

        if(wzdIdList == null)
            return;

        String urlAction = "user/notifyWZDContacts.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+WEAContext.getInstance().getCurrentUserId());
        params.put("sessionId",getSessionId());
        params.put("userId", ""+userId);
        params.put("wzdIdList", wzdIdList);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: "+response.toString());
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBack != null)
                                        callBack.onError(error);
                                    return;
                                }
                                if (callBack != null)
                                    callBack.onFinish("ok");

                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBack != null)
                                    callBack.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBack != null)
                        callBack.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Registers newToken in place of oldToken for the signed-in user. An empty newToken returns
     * early, while oldToken is sent as given, even if null or empty. The action lives under
     * "file/" rather than "user/", and the app id comes from WEAContext. Success only reports
     * "ok"; the new token is not stored locally here.
     */
    @Override
    public void sendDeviceTokenWithOldDeviceToken(String oldToken, String newToken, final WEACallbackListener callBackLsner) {

        if(TextUtils.isEmpty(newToken))
            return;
        String urlAction = "file/RegisterDeviceToken.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        // appUserId is read from WEAContext when this method is called, so a call made before
        // login sends whatever id WEAContext holds at that moment.
        params.put("appUserId", ""+WEAContext.getInstance().getCurrentUserId());
        params.put("sessionId",getSessionId());
        params.put("oldToken", oldToken);
        params.put("newToken", newToken);
        params.put("deviceType", "2");
        params.put("appId",WEAContext.getInstance().getCurrAppId());

        Log.d(TAG, "sendDeviceTokenWithOldDeviceToken: appUserId:"+params.get("appUserId"));
        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                Log.d(TAG, "onResponse: "+response.toString());
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                cryptParam.getResult();
                                if (callBackLsner != null)
                                    callBackLsner.onFinish("ok");

                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Counts from the local friend table only; no request is made.
     */
    @Override
    public int countFriendsByUserId(long userId) {
        return WEAFriendBeanDaoHelper.getInstance().countFriendsOfUser(userId);
    }

    @Override
    public ActUserGroupBean getGroupById(long entityId) {
        return WEAUserGroupBeanDaoHelper.getInstance().getDataById(entityId);
    }

    /**
     * The local friend row for the pair, or null; findUserNameByUserId depends on this for remark
     * names.
     */
    @Override
    public ActFriendBean getFriendByUserAndFriendId(long userId,long friendId) {
        return WEAFriendBeanDaoHelper.getInstance().getFriendOfUser(userId,friendId);
    }

    /**
     * Which rows count as new or as normal friends is decided inside WEAFriendBeanDaoHelper; this
     * method only forwards the user id.
     */
    @Override
    public List<ActFriendBean> loadNewFriendsByUserId(long userId) {
        return  WEAFriendBeanDaoHelper.getInstance().getNewFriendsOfUser(userId);
    }

    @Override
    public List<ActFriendBean> loadNormalFriendsByUserId(long userId) {
        return  WEAFriendBeanDaoHelper.getInstance().getNormalFriendsOfUser(userId);
    }

    /**
     * Clears the badge flags in both tables, the same two tables that hasBadgedFriendsOfUser
     * checks, so after this call that method returns false for userId.
     */
    @Override
    public void cleanBadgedFriendsOfUser(long userId)
    {
        WEAFriendBeanDaoHelper.getInstance().cleanBadgedFriendsOfUser(userId);
        ActNewContactFriendBeanDaoHelper.getInstance().cleanBadgedFriendsOfUser(userId);
    }

    /**
     * The new-contact table is queried only when the friend table has no badged row.
     */
    @Override
    public boolean hasBadgedFriendsOfUser(long userId)
    {
        boolean hasBadged = WEAFriendBeanDaoHelper.getInstance().hasBadgedFriendsOfUser(userId);
        if(!hasBadged)
        {
            hasBadged = ActNewContactFriendBeanDaoHelper.getInstance().hasBadgedFriendsOfUser(userId);
        }
        return hasBadged;
    }

    @Override
    public void updateFriendHeadPicVer(long userId,long friendId,boolean bChanged) {
        WEAFriendBeanDaoHelper.getInstance().updateFriendHeadPicVer(userId,friendId,bChanged);
    }

    /**
     * Removes contact rows with status 1 or 2 through removeAllWithStatus, which takes no user id;
     * status 3 rows, which loadInvitedContactFriendsByUserId reads, are kept.
     */
    @Override
    public void cleanNewContactFriendsOfUser() {

        ActNewContactFriendBeanDaoHelper.getInstance().removeAllWithStatus((byte) 1);
        ActNewContactFriendBeanDaoHelper.getInstance().removeAllWithStatus((byte) 2);
    }

    @Override
    public void addNewContactFriendsOfUser(ActNewContactFriendBean  bean) {

        ActNewContactFriendBeanDaoHelper.getInstance().addData(bean);
    }

    /**
     * Reads status 1 rows only; the invited list below reads status 3 rows from the same table.
     */
    @Override
    public List<ActNewContactFriendBean> loadNewContactFriendsByUserId(long userId) {
        return ActNewContactFriendBeanDaoHelper.getInstance().getContactFriendsOfUser(userId,(byte) 1);
    }

    @Override
    public List<ActNewContactFriendBean> loadInvitedContactFriendsByUserId(long userId) {
        return ActNewContactFriendBeanDaoHelper.getInstance().getContactFriendsOfUser(userId,(byte) 3);
    }

    @Override
    public void removeNewContactFriendOfUser(long userId, long friendId) {
        ActNewContactFriendBeanDaoHelper.getInstance().removeNewContactFriend(userId,friendId);
    }

    /**
     * Removes matching rows by mobile number instead of by the user and friend id pair.
     */
    @Override
    public void removeNewContactFriendOfUser(String mobile) {
        ActNewContactFriendBeanDaoHelper.getInstance().removeWithMobile(mobile);
    }

    /**
     * No listener is taken, and the reply is neither decoded nor checked, so the caller cannot
     * tell success from rejection; only the logs show the outcome. memIds is the user id list as
     * passed, and groupId is concatenated, so null becomes "null".
     */
    @Override
    public void createChatGroupWithGroupId(String groupId,String groupName,String userIdList) {
        Log.d(TAG, "createChatGroupWithGroupId: idList:"+userIdList+" groupId:"+groupId);
        String urlAction = "user/CreateChatGroup.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+WEAContext.getInstance().getCurrentUserId());
        params.put("sessionId",getSessionId());
        params.put("groupId",""+groupId);
        params.put("groupName",groupName);
        params.put("memIds",userIdList);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            Log.d(TAG, "onResponse: ok");
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Same no-callback shape as createChatGroupWithGroupId, adding one user to an existing chat
     * group; the reply is only logged.
     */
    @Override
    public void joinChatGroupWithUserId(String userId,String groupId,String groupName) {
        String urlAction = "user/JoinChatGroup.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+WEAContext.getInstance().getCurrentUserId());
        params.put("sessionId",getSessionId());
        params.put("userId",""+userId);
        params.put("groupId",""+groupId);
        params.put("groupName",groupName);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            Log.d(TAG, "onResponse: ok");
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Fetches two tag values and passes onFinish a Map with exactly the keys "invited" and
     * "focusing", each "0" when the reply lacks it or holds an empty string. Example: an object
     * {"invited":"2"} gives invited "2" and focusing "0". Without an object the listener gets
     * "ok". Nothing is stored.
     */
    @Override
    public void fetchTagsOfUser(long userId,final WEACallbackListener callBackLsner) {

        String urlAction = "user/fetchTagsOfUser.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+WEAContext.getInstance().getCurrentUserId());
        params.put("sessionId",getSessionId());
        params.put("userId",""+userId);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            try
                            {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result = cryptParam.getResult();
                                if(result.has("object"))
                                {
                                    JSONObject obj = result.getJSONObject("object");
                                    Map<String,String> tagMap = new HashMap<String, String>();
                                    if(obj != null)
                                    {
                                        // A present but empty value and a missing key both become
                                        // "0", so the map never holds an empty string.
                                        if(obj.has("invited"))
                                        {
                                            String invited = obj.getString("invited");
                                            if(TextUtils.isEmpty(invited))
                                            {
                                                tagMap.put("invited","0");
                                            }
                                            else
                                            {
                                                tagMap.put("invited",invited);
                                            }
                                        }
                                        else
                                        {
                                            tagMap.put("invited","0");
                                        }
                                        if(obj.has("focusing"))
                                        {
                                            String val = obj.getString("focusing");
                                            if(TextUtils.isEmpty(val))
                                            {
                                                tagMap.put("focusing","0");
                                            }
                                            else
                                            {
                                                tagMap.put("focusing",val);
                                            }
                                        }
                                        else
                                        {
                                            tagMap.put("focusing","0");
                                        }
                                    }
                                    if(callBackLsner != null)
                                        callBackLsner.onFinish(tagMap);
                                }
                                else {
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");
                                }

                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if(callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Clears one category of tags on the server. A category of 0 or below returns before any
     * request, and success only reports "ok".
     */
    @Override
    public void cleanTagsOfUser(long userId,byte category ,final WEACallbackListener callBackLsner) {

        if(category <= 0)
            return;
        String urlAction = "user/cleanTagsOfUser.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+WEAContext.getInstance().getCurrentUserId());
        params.put("sessionId",getSessionId());
        params.put("userId",""+userId);
        // category is a byte and is sent in decimal.
        params.put("category",""+category);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            try
                            {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                cryptParam.getResult();
                                if(callBackLsner != null)
                                    callBackLsner.onFinish("ok");

                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if(callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * With bLocal, returns the stored channels synchronously (null when the user is unknown or has
     * none) and never calls the listener. Remotely it returns null and, on success, writes the
     * reply's channel string into the user row when StringUtils.isNotNull accepts it. The listener
     * gets "ok" either way, never the channels; the stored value is afterwards available through
     * the bLocal path. userId 0 returns null on both paths.
     */
    @Override
    public String fetchMyChannelsOfUser(final long userId,boolean bLocal,final WEACallbackListener callBackLsner) {

        if(userId == 0)
            return null;
        if(bLocal)
        {
            ActUserBean bean = WEAUserBeanDaoHelper.getInstance().getDataById(userId);
            if(bean != null)
                return bean.getMyChannels();
        }else {

            String urlAction = "user/FetchMyChannelsOfUser.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + WEAContext.getInstance().getCurrentUserId());
            params.put("sessionId", getSessionId());
            params.put("userId", "" + userId);

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            // Unlike the other remote methods, a failed parameter preparation here still reports
            // "ok", so the listener is not left without an answer.
            if (!bSuccess) {
                if (callBackLsner != null) {
                    callBackLsner.onFinish("ok");
                }
            } else {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if(retVal != null)
                                    {
                                        String desc = retVal;
                                        if(desc == null || desc.length() == 0)
                                        {
                                            desc = "未知错误";
                                        }
                                        VolleyError error = new VolleyError(desc);
                                        if(callBackLsner != null)
                                            callBackLsner.onError(error);
                                        return;
                                    }

                                    JSONObject result = cryptParam.getResult();
                                    if (result.has("object")) {
                                        // The channel string is stored through
                                        // modifyUserMyChannels; modifyUserInfo type 7 sends the
                                        // bean's myChannels to the server.
                                        String myChannels = result.getString("object");
                                        if (StringUtils.isNotNull(myChannels)) {
                                            WEAUserBeanDaoHelper.getInstance().modifyUserMyChannels(userId, myChannels);
                                        }
                                        if (callBackLsner != null)
                                            callBackLsner.onFinish("ok");
                                    } else {
                                        if (callBackLsner != null)
                                            callBackLsner.onFinish("ok");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.toString());
                        if (callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);
                myReq.setHeaders(getHeaders());

                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
        return null;
    }

    /**
     * Fetches the user's operation lists for category and keeps only "actLikesList" in WEAContext.
     * If the key is absent, actLikesList stays null; an empty value becomes an empty string.
     * StringUtils.isNull then decides between removing the stored key and writing the list with
     * writeActLikedList. The listener gets "ok" on success, never the list itself.
     */
    @Override
    public void fetchUserActOperList(long userId, byte category, final WEACallbackListener callBackLsner) {

        String urlAction = "user/FetchActOperListOfUser.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+WEAContext.getInstance().getCurrentUserId());
        params.put("sessionId",getSessionId());
        params.put("userId",""+userId);
        params.put("category",""+category);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            try
                            {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result = cryptParam.getResult();
                                if(result.has("object"))
                                {
                                    JSONObject obj = result.getJSONObject("object");
                                    if(obj != null)
                                    {
                                        String actLikesList = null;
                                        // Only actLikesList is read from the object; any other
                                        // keys in it are ignored.
                                        if(obj.has("actLikesList"))
                                        {
                                            actLikesList = obj.getString("actLikesList");
                                            if(TextUtils.isEmpty(actLikesList))
                                                actLikesList = "";
                                        }
                                        if(StringUtils.isNull(actLikesList))
                                        {
                                            WEAContext.getInstance().removeKey("actLikesList");
                                        }
                                        else
                                        {
                                            WEAContext.getInstance().writeActLikedList(actLikesList);
                                        }

                                    }
                                    if(callBackLsner != null)
                                        callBackLsner.onFinish("ok");
                                }
                                else {
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");
                                }
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if(callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Sends operList for category and reports "ok"; the local copy kept by fetchUserActOperList is
     * not updated here.
     */
    @Override
    public void updateUserActOperList(long userId, String operList, byte category, final WEACallbackListener callBackLsner) {

        String urlAction = "user/UpdateUserActOperList.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+WEAContext.getInstance().getCurrentUserId());
        params.put("sessionId",getSessionId());
        params.put("userId",""+userId);
        params.put("operList",operList);
        params.put("category",""+category);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                cryptParam.getResult();
                                if(callBackLsner != null)
                                    callBackLsner.onFinish("ok");

                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Fetches the latest version info and caches its download url and update text under
     * "apk_download_url" and "apk_update_info". Missing values are written as blanks, so values
     * left over from an older reply are overwritten. The WEAAppVersionItem is then passed to
     * onFinish. When the reply has no object, the listener gets "ok" and the cached values stay as
     * they were.
     */
    @Override
    public void getAppVersion(final WEACallbackListener callBackLsner) {

        String urlAction = "user/fetchAppVersion.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+WEAContext.getInstance().getCurrentUserId());
        params.put("sessionId",getSessionId());
        // The same deviceType "2" that login and openWithVersion send.
        params.put("deviceType","2");

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            try
                            {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result = cryptParam.getResult();
                                if(result.has("object"))
                                {
                                    Log.d(TAG, "onResponse: objects:");
                                    JSONObject obj = result.getJSONObject("object");
                                    WEAAppVersionItem versionItem = WEAJsonHelper.getInstance().ConvertJsonObjectToAppVersionItem(obj);
                                    // downloadUrl and updateInfo are public fields of
                                    // WEAAppVersionItem, read directly rather than through
                                    // getters.
                                    String downLoadUrl = versionItem.downloadUrl;
                                    if(StringUtils.isNotNull(downLoadUrl))
                                    {
                                        WEAContext.getInstance().write("apk_download_url", downLoadUrl);
                                    }
                                    else
                                    {
                                        WEAContext.getInstance().write("apk_download_url", "");
                                    }
                                    String updateInfo = versionItem.updateInfo;
                                    if(StringUtils.isNotNull(updateInfo))
                                    {
                                        WEAContext.getInstance().write("apk_update_info", updateInfo);
                                    }
                                    else
                                    {
                                        WEAContext.getInstance().write("apk_update_info","");
                                    }
                                    if (callBackLsner != null) {
                                        callBackLsner.onFinish(versionItem);
                                    }
                                }
                                else {
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");
                                }
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if(callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
    }


    /**
     * Requests a fresh token for userId. A non-empty token replaces the "userRCToken" preference
     * that login also writes. onFinish receives the token string, even when it is empty, or "ok"
     * when the reply has no object.
     */
    @Override
    public void fetchRCTokenOfUser(String userId, final WEACallbackListener callBackLsner) {

        String urlAction = "user/fetchRCTokenOfUser.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+WEAContext.getInstance().getCurrentUserId());
        params.put("userId",userId);
        params.put("sessionId",getSessionId());

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            try
                            {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result = cryptParam.getResult();
                                if(result.has("object"))
                                {
                                    Log.d(TAG, "onResponse: objects:");
                                    String newToken = result.getString("object");
                                    // An empty token leaves the stored one in place, but the
                                    // listener still receives the empty string.
                                    if(!newToken.isEmpty())
                                    {
                                        WEAContext.getInstance().write("userRCToken", newToken);
                                    }
                                    if (callBackLsner != null) {
                                        callBackLsner.onFinish(newToken);
                                    }
                                }
                                else {
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");
                                }
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if(callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Confirms refresh operations for the signed-in user, sending opers and paramDict flattened
     * into one string. The method returns without a request or callback when opers is empty, when
     * paramDict is null or empty, or when every value in paramDict is null.
     */
    @Override
    public void confirmRefresh(String opers, Map<String,String> paramDict, final WEACallbackListener callBackLsner) {

        if(TextUtils.isEmpty(opers) || paramDict == null || paramDict.isEmpty())
            return;

        String urlAction = "user/refreshConfirm.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", ""+WEAContext.getInstance().getCurrentUserId());
        params.put("sessionId",getSessionId());
        // appUserId and userId are both the signed-in user; this method takes no user argument.
        params.put("userId",""+WEAContext.getInstance().getCurrentUserId());
        params.put("operList",opers);

        //get params' string
        StringBuilder sb = new StringBuilder();
        // Each non-null entry is written as key=value followed by a comma, and entries with null
        // values are skipped. The order follows the map's own iteration, so a HashMap gives no
        // fixed order. Example: {a=1, b=null, c=x} produces "a=1,c=x," before the trailing comma
        // is removed.
        Set<String> keys = paramDict.keySet();
        for(String key : keys)
        {
            String val = paramDict.get(key);
            if(val != null)
            {
                sb.append(String.format("%s=%s",key,val));
                sb.append(",");
            }
        }
        String paramStr = sb.toString();
        // A non-empty paramDict whose values are all null leaves the builder empty, so the call
        // ends here with no request and no callback.
        if(TextUtils.isEmpty(paramStr))
            return;

        paramStr = paramStr.substring(0,paramStr.length() - 1);//去掉最后的逗号
        params.put("params",paramStr);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if(bSuccess)
        {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>()
                    {

                        @Override
                        public void onResponse(final JSONObject response)
                        {
                            try
                            {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if(retVal != null)
                                {
                                    String desc = retVal;
                                    if(desc == null || desc.length() == 0)
                                    {
                                        desc = "未知错误";
                                    }
                                    VolleyError error = new VolleyError(desc);
                                    if(callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                cryptParam.getResult();
                                if(callBackLsner != null)
                                    callBackLsner.onFinish("ok");

                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if(callBackLsner != null)
                                    callBackLsner.onError(error);
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse( VolleyError error)
                {
                    Log.d(TAG, "onErrorResponse: "+ error.toString());
                    if(callBackLsner != null)
                        callBackLsner.onError(error);
                }
            }, params);
            myReq.setHeaders(getHeaders());

            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Local table only; this class makes no network calls for draw lots.
     */
    @Override
    public List<ActUserDrawLotsBean> loadAllDrawLots() {
        return WEAUserDrawLotsDaoHelper.getInstance().getAllData();
    }

    @Override
    public long countAllDrawLots() {
        // The count comes from the DAO without loading the rows.
        return WEAUserDrawLotsDaoHelper.getInstance().getTotalCount();
    }

    @Override
    public void addDrawLotsBean(ActUserDrawLotsBean bean) {
        WEAUserDrawLotsDaoHelper.getInstance().addData(bean);
    }

    /**
     * Deletes one draw-lots entry, using its pid when the pid is positive; otherwise it looks the
     * entry up by name and deletes that row's pid. Returns true when a delete was issued, and
     * false for a null bean, an unknown name, or an entry with neither a positive pid nor a name.
     * Example: pid 0 with name "A", stored as pid 5, deletes row 5 and returns true.
     */
    @Override
    public boolean removeDrawLotsBean(ActUserDrawLotsBean bean) {
        boolean removed = false;
        if(bean != null)
        {
            if(bean.getPid() > 0)
            {
                WEAUserDrawLotsDaoHelper.getInstance().deleteData(bean.getPid());
                removed = true;
            }
            else if(StringUtils.isNotNull(bean.getName()))
            {
                ActUserDrawLotsBean temp = WEAUserDrawLotsDaoHelper.getInstance().getBeanByName(bean.getName());
                if(temp != null)
                {
                    WEAUserDrawLotsDaoHelper.getInstance().deleteData(temp.getPid());
                    removed = true;
                }
            }
        }
        return  removed;
    }

    /**
     * Removes every stored draw-lots entry in one DAO call.
     */
    @Override
    public void clearAllLotsBean() {
        WEAUserDrawLotsDaoHelper.getInstance().deleteAll();
    }
}
