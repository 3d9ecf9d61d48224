/*
 * Client-side order, payment, refund, ticket and account operations for activities, each talking
 * to a backend over Volley. Every remote method follows the same steps. It builds a string
 * parameter map that carries the current user id and session id, passes the map to
 * WEACryptHelper.genEncryptedParam, and posts it as a NormalPostRequest with the shared headers on
 * the WEAVolleyHelper queue. When the reply arrives, onResponse unwraps "wResult" through
 * checkAndDecodeResponse and reports to the WEACallbackListener through onFinish or onError. Some
 * replies are parsed in an AsyncTask and saved through the DAO helpers before the listener is
 * called. Methods that take a bLocal flag can instead answer synchronously from those DAO helpers.
 */
package com.privatro.weact.functions.mgr;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.misc.AsyncTask;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActAccountBean;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.common.base.CheckRespCryptParam;
import com.privatro.weact.common.base.ResultPageRetCode;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.common.network.volley.NormalPostRequest;
import com.privatro.weact.database.WEAActAccountBeanDaoHelper;
import com.privatro.weact.database.WEAActOrderBeanDaoHelper;
import com.privatro.weact.framework.utils.WEACryptHelper;
import com.privatro.weact.functions.bo.WEAAccountBookDataModel;
import com.privatro.weact.functions.bo.WEATicketCheckedHistDataModel;
import com.privatro.weact.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no instance state: the base URL, the header map, the session id and the current user id
 * all come from static members or from WEAContext, so any instance behaves the same. Remote
 * methods return as soon as the request is queued, and their real result reaches the listener
 * later; a value is returned directly only on the bLocal paths.
 */
public class OrderMgrImpl implements OrderMgrIntf {

    /**
     * Tag for every Log.d and Log.e call in this class, including the "onPostExecute" marker each
     * background parse logs before it calls the listener.
     */
    private static String TAG = ActivityMgrImpl.class.getSimpleName();
    /**
     * Every action path such as "order/AddActOrderAction.action" is appended to this base by plain
     * concatenation with no separator, so the value, whether from the "weact.backend.url" system
     * property or the fallback, must end with a slash. It is read once when the class loads, so
     * setting the property later has no effect.
     */
    private static String baseUrl = System.getProperty("weact.backend.url", "http://app-server.example:9090/WeAct/");

    /**
     * A single header map shared by every request this class sends; getHeaders creates it on first
     * use, and the same instance is passed to each request's setHeaders afterwards.
     */
    private static Map<String, String> headers;

    /**
     * The first call fills the map with four fixed entries (user agent, client identifier, a
     * form-urlencoded UTF-8 content type and gzip accept-encoding), and every later call returns
     * that same map. Changing an entry here therefore changes the headers of every request sent
     * afterwards.
     */
    private static Map<String, String> getHeaders() {
        if (headers == null){
            headers=new HashMap<String, String>();
            headers.put("User-Agent", "WeAct-MyApp");
            headers.put("x-client-identifier", "Android");
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            headers.put("Accept-Encoding", "gzip");
        }
        return headers;
    }

    /**
     * Reads the "SessionId" entry from the WEAContext preferences and falls back to a fixed
     * default when none has been stored. Every request sends this value as "sessionId", next to
     * "appUserId".
     */
    private static String getSessionId() {
        String sessionId = WEAContext.getInstance().getPreferences().getString("SessionId", "123");
        return sessionId;
    }

    /**
     * The user id of whoever is signed in, taken from WEAContext and sent as "appUserId" in every
     * request. It is separate from the userId argument most methods take, which names the user the
     * operation is about.
     */
    private static long getCurrUserId(){

        long userId = WEAContext.getInstance().getCurrentUserId();
        return  userId;
    }

    /**
     * Asks the server to create a pre-order for an entity and stores the returned order locally.
     * On success the listener receives a ResultRetCode whose obj is the order number as a string,
     * or the plain string "ok" when the reply holds no "object". cfgRefund falls back to
     * "okbefore" when it is empty, and the notes and enrollItems values are passed through
     * unchanged.
     */
    @Override
    public void genPreOrder(final long actId,  final long userId, final int count, final byte entityType,
                               final String name, String notes, String cfgRefund, String enrollItems, final WEACallbackListener callBackLsner) {
        // A non-positive actId or userId is reported to the listener as a parameter error, and
        // nothing is sent.
        if ((actId <= 0 || userId <= 0) && callBackLsner !=null){
            VolleyError error = new VolleyError("选择的参数错误");
            callBackLsner.onError(error);
            return;
        }

        // Fills in the default refund setting so the request always carries a cfgRefund value.
        if (StringUtils.isNull(cfgRefund))
            cfgRefund = "okbefore";

        String urlAction = "order/AddActOrderAction.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        // All values go out as strings. Numbers are turned into text by concatenating them with an
        // empty string, so a byte entityType of 2 becomes "2" and a count of 3 becomes "3".
        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        params.put("entityId", "" + actId);
        params.put("entityType", "" + entityType);
        params.put("count", "" + count);
        params.put("subject", name);
        params.put("notes", notes);
        params.put("cfgRefund", cfgRefund);
        params.put("enrollItems", enrollItems);

        // The same params map is handed to the request below, so whatever genEncryptedParam leaves
        // in it is what gets posted. When it returns false, no request is built, and the listener
        // is never called for this invocation.
        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);

        if (bSuccess == true) {
            // The request is built with the URL, a success listener, an error listener and the
            // prepared params. It goes out only when the queue add at the end of the method is
            // reached.
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // getJSONObject throws a JSONException when "wResult" is missing.
                                // The outer catch turns that into onError carrying the exception
                                // message.
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                // The null check below treats a non-null return as an error
                                // description, while a null return means the decoded payload is
                                // available from cryptParam.getResult.
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null){
                                    // error occurs here!
                                    String desc = retVal;
                                    // An empty error text is replaced with a generic unknown-error
                                    // message, so the listener never gets a VolleyError with a
                                    // blank description.
                                    if (desc == null || desc.length() == 0)
                                        desc = "未知错误";
                                    VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                // The decoded payload, which holds the optional "object" entry
                                // read next.
                                JSONObject result  = cryptParam.getResult();
                                Log.d(TAG, "onResponse: result:" + result);
                                // Only a reply that contains "object" goes through the background
                                // parse. Otherwise the listener is told "ok" with no order data.
                                if (result.has("object") == true) {
                                    // doInBackground turns the JSON into an ActOrderBean and saves
                                    // it, and onPostExecute then hands the finished ResultRetCode
                                    // to the listener. The order is therefore stored locally
                                    // before the caller hears of it.
                                    new AsyncTask<JSONObject, Void, ResultRetCode>() {
                                        @Override
                                        protected ResultRetCode doInBackground(JSONObject... params) {
                                            ResultRetCode retCode = new ResultRetCode();
                                            // Return code 0 is set before parsing starts. A
                                            // JSONException inside is only printed, so a malformed
                                            // "object" still reaches the listener as code 0 with
                                            // no obj.
                                            retCode.setRetCode(0);
                                            JSONObject object = params[0];
                                            try {
                                                try {
                                                    JSONObject object1 = object.getJSONObject("object");
                                                    // The converter may return null, in which case
                                                    // nothing is saved and obj stays unset.
                                                    ActOrderBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActOrder(object1);
                                                    if (bean != null) {
                                                        // Saves the order through the DAO helper before
                                                        // recording its number, so a later local lookup by
                                                        // that number can find it.
                                                        WEAActOrderBeanDaoHelper.getInstance().addData(bean);
                                                        // The order number is stored as a String, for
                                                        // example 1024 becomes "1024", whatever numeric type
                                                        // getOrderNo returns.
                                                        retCode.setObj(""+bean.getOrderNo());
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                return retCode;
                                            } finally {
                                            }
                                        }

                                        @Override
                                        protected void onPostExecute(ResultRetCode result) {
                                            // Logged at error level only as a marker that the
                                            // background step has finished.
                                            Log.e(TAG, "--------onPostExecute-----");
                                            if (callBackLsner != null)
                                                callBackLsner.onFinish(result);
                                        }
                                    }.execute(result);

                                }
                                else {
                                    // The reply had no "object", so the caller gets the string
                                    // "ok" and no ResultRetCode; listeners must check the type
                                    // they receive.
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
                    }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures reported by Volley are logged and passed
                            // to the listener unchanged.
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null)
                                callBackLsner.onError(error);
                        }
                    }, params);

            // The shared header map is attached after construction and before the request joins
            // the queue, so it applies to this send.
            myReq.setHeaders(getHeaders());

            // Queues the request and returns at once. All results arrive later through the
            // listeners above.
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * Fetches the server-signed payment information for an existing order. The type of the result
     * depends on payType: 0 delivers a String, and any other value delivers a Map built from the
     * returned object.
     */
    @Override
    public void fetchSignedPayOrderInfo(final String orderNO, final long userId, final int payType, final WEACallbackListener callBackLsner) {

        // An empty order number is not treated as an error. The listener receives "ok" and no
        // request is made.
        if (StringUtils.isNull(orderNO)) {
            if (callBackLsner != null)
                callBackLsner.onFinish("ok");
            return;
        }

        String urlAction = "order/GenPayOrderInfoAction.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        params.put("orderNo", orderNO);
        // payType is sent as decimal text and is also captured by the response listener, which
        // uses it to choose the form of the result.
        params.put("payType", "" + payType);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess == true) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null){
                                    // error occurs here!
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0)
                                        desc = "未知错误";
                                    VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result  = cryptParam.getResult();

                                Log.d(TAG, "onResponse: result:" + result);
                                // Both holders start as null. When the reply has no "object", the
                                // listener receives null in whichever form payType selects.
                                String orderInfo = null;
                                Map<String, Object> orderInfoMap = null;
                                if (result.has("object") == true) {
                                    // For payType 0, toString on the stored value yields the text
                                    // itself when the server sent a string, or the compact JSON
                                    // text when it sent an object.
                                    if (payType == 0)
                                        orderInfo = result.get("object").toString();
                                    else {
                                        // Any other payType requires "object" to be a JSON object;
                                        // anything else throws and is reported through onError.
                                        JSONObject object = result.getJSONObject("object");
                                        // WEAJsonHelper.toMap turns the object into a Map<String,
                                        // Object> for the caller.
                                        orderInfoMap = WEAJsonHelper.getInstance().toMap(object);
                                    }
                                }

                                // Here the result is delivered directly on the response callback,
                                // without the AsyncTask step that other methods use.
                                if (callBackLsner != null) {
                                    if (payType == 0)
                                        callBackLsner.onFinish(orderInfo);
                                    else
                                        callBackLsner.onFinish(orderInfoMap);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);

                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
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


    /**
     * Looks up orders by number and sub-order number. With bLocal it returns the DAO result
     * directly and never calls the listener. Otherwise it returns null and later delivers a
     * ResultRetCode whose obj is the list of orders fetched and saved.
     */
    @Override
    public List<ActOrderBean> fetchOrder(String orderNo, long userId, byte subOrderNo, boolean bLocal,
                         WEACallbackListener callBackLsner) {

        // For a non-positive userId with a listener present, the error is reported and null is
        // returned.
        if (userId <=0 && callBackLsner != null){
            VolleyError error = new VolleyError("选择的参数错误");
            callBackLsner.onError(error);
            return null;
        }
        List<ActOrderBean> orders = null;
        // The local path ignores userId and queries only by orderNo and subOrderNo.
        if (bLocal == true){
            orders = WEAActOrderBeanDaoHelper.getInstance().getOrderByNo(orderNo, subOrderNo);
            return orders;
        }

        String urlAction = "order/FetchActOrderAction.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        params.put("orderNo", orderNo);

        // Out-of-range sub-order numbers are clamped to 100 before sending: -1 becomes "100", 120
        // becomes "100", and 5 stays "5". Because the parameter is a byte, 127 is the largest
        // value that can reach this check.
        params.put("subOrderNo", "" + ((subOrderNo < 0 || subOrderNo > 100)?100:subOrderNo));

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        // When encryption fails, null is returned, no request is made and the listener is not
        // called.
        if (bSuccess == false)
            return null;

        Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONObject wResult = response.getJSONObject("wResult");
                            CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                            cryptParam.setwResult(wResult);
                            String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                            if (retVal != null){
                                // error occurs here!
                                String desc = retVal;
                                if (desc == null || desc.length() == 0)
                                    desc = "未知错误";
                                VolleyError error = new VolleyError(desc);
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                                return;
                            }

                            JSONObject result  = cryptParam.getResult();

                            Log.d(TAG, "onResponse: result:" + result);
                            if (result.has("object") == true) {
                                new AsyncTask<JSONObject, Void, ResultRetCode>() {
                                    @Override
                                    protected ResultRetCode doInBackground(JSONObject... params) {
                                        ResultRetCode retCode = new ResultRetCode();
                                        retCode.setRetCode(0);
                                        JSONObject object = params[0];
                                        try {
                                            try {
                                                // "object" must be a JSON array here. A single
                                                // object throws, the exception is printed, and the
                                                // listener gets code 0 with no list.
                                                JSONArray objArr = object.getJSONArray("object");
                                                List<ActOrderBean>  beans = new ArrayList<ActOrderBean>();
                                                // Each element is converted and saved in order. If
                                                // an element fails partway through, the list built
                                                // so far is discarded, because setObj runs only
                                                // after the loop finishes.
                                                for (int i = 0; i < objArr.length(); i++) {
                                                    JSONObject obj = objArr.getJSONObject(i);
                                                    ActOrderBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActOrder(obj);
                                                    if (bean != null) {
                                                        // Every converted order is saved through the DAO
                                                        // helper as well as added to the result, which keeps
                                                        // later bLocal lookups in step with what the server
                                                        // returned.
                                                        WEAActOrderBeanDaoHelper.getInstance().addData(bean);
                                                        beans.add(bean);
                                                    }

                                                }
                                                // The list may be empty when the array is empty or
                                                // when every element fails to convert. Even then
                                                // code 0 is returned.
                                                retCode.setObj(beans);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            return retCode;
                                        } finally {
                                        }
                                    }

                                    @Override
                                    protected void onPostExecute(ResultRetCode result) {
                                        Log.e(TAG, "--------onPostExecute-----");
                                        if (callBackLsner !=null)
                                            callBackLsner.onFinish(result);
                                    }
                                }.execute(result);

                            }
                            else {
                                if (callBackLsner !=null)
                                    callBackLsner.onFinish("ok");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            VolleyError error = new VolleyError(e.getMessage());
                            if (callBackLsner != null)
                                callBackLsner.onError(error);

                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.toString());
                        if (callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);

        myReq.setHeaders(getHeaders());

        WEAVolleyHelper.getInstance().add(myReq);

        // The remote path always returns null, so callers must take the orders from onFinish.
        return null;
    }

    /**
     * Sends the pay-back result info and status for an order so the server can verify it. A reply
     * code of 0 reaches the listener as "ok"; any other code becomes onError carrying the server's
     * "desc" text.
     */
    @Override
    public void verifyActOrderBackInfo(String orderNo, long userId, String resultInfo, String status,
                                         WEACallbackListener callBackLsner) {
        // A non-positive userId with a listener present is reported as a parameter error, and
        // nothing is sent.
        if (userId <=0 && callBackLsner != null){
            VolleyError error = new VolleyError("选择的参数错误");
            callBackLsner.onError(error);
            return ;
        }

        String urlAction = "order/VerifyActOrderBackInfoAction.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        params.put("orderNo", orderNo);
        params.put("resultInfo", resultInfo);
        // resultInfo and status are passed through exactly as given.
        params.put("status", status);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);

        if (bSuccess == true) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null){
                                    // error occurs here!
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0)
                                        desc = "未知错误";
                                    VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result  = cryptParam.getResult();
                                Log.d(TAG, "onResponse: result:" + result);

                                // getInt throws when "code" is missing or not numeric, and the
                                // catch below then reports onError with the parser message.
                                int code = result.getInt("code");
                                if (code ==0) {
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");
                                }
                                else{
                                    // Uses the server's "desc" as the error text. If "desc" is
                                    // missing, get throws and the JSON catch reports that
                                    // exception instead.
                                    VolleyError error = new VolleyError(result.get("desc").toString());
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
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

    /**
     * Counts a user's orders by state. bLocal returns the DAO's ArrayList<Integer> directly. The
     * remote path returns null and later delivers a map keyed "toPay", "tbJoined", "refunded",
     * "finished" and "refunding", or "ok" when the reply has no "object".
     */
    @Override
    public ArrayList<Integer> fetchOrderStats(long userId, boolean bLocal, WEACallbackListener callBackLsner) {
        // With a listener, a bad id is reported. The check that follows covers callers without a
        // listener, so a non-positive userId always ends with null and never reaches the DAO or
        // the network.
        if (userId <=0 && callBackLsner != null){
            VolleyError error = new VolleyError("选择的参数错误");
            callBackLsner.onError(error);
            return null;
        }
        if (userId <=0){
            return null;
        }

        // The local statistics come straight from the DAO helper, and the listener is not called
        // on this path.
        if (bLocal == true){
            ArrayList<Integer> orders = WEAActOrderBeanDaoHelper.getInstance().statisticsOfOrdersByUser(userId);
            return orders;
        }

        String urlAction = "order/FetchUserOrderStats.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        // Encryption failure returns null silently, as the other list fetchers do.
        if (bSuccess == false)
            return null;

        Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONObject wResult = response.getJSONObject("wResult");
                            CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                            cryptParam.setwResult(wResult);
                            String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                            if (retVal != null){
                                // error occurs here!
                                String desc = retVal;
                                if (desc == null || desc.length() == 0)
                                    desc = "未知错误";
                                VolleyError error = new VolleyError(desc);
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                                return;
                            }

                            JSONObject result  = cryptParam.getResult();
                            Log.d(TAG, "onResponse: result:" + result);
                            if (result.has("object") == true) {
                                new AsyncTask<JSONObject, Void, Object>() {
                                    @Override
                                    protected Object doInBackground(JSONObject... params) {

                                        JSONObject result = params[0];
                                        // The map is the default result. It is returned empty when
                                        // any of the four required counts is missing, because all
                                        // four are read before the first put.
                                        Map<String, Integer> map = new HashMap<String, Integer>(4);
                                        // ret is declared as Object so the branch below can swap
                                        // the map for the string "ok". The listener therefore
                                        // always receives either that map or that string.
                                        Object ret = map;
                                        try {
                                            try {
                                                JSONObject object = result.getJSONObject("object");

                                                if (object != null) {
                                                    // If any one of these four getInt calls throws, for
                                                    // example because "finished" is absent, no put runs
                                                    // and the listener gets an empty map.
                                                    int toPay = object.getInt("toPay");
                                                    int tbJoined = object.getInt("tbJoined");
                                                    int refunded = object.getInt("refunded");
                                                    int finished = object.getInt("finished");

                                                    // 尝试读取是否有退未审核订单
                                                    int refundingTbApproved = 0;
                                                    // The refunding count is optional and reads as 0
                                                    // when the key is absent. With
                                                    // {"toPay":1,"tbJoined":2,"refunded":0,"finished":5},
                                                    // the map holds those four values plus refunding=0.
                                                    if (object.has("refunding") == true)
                                                        refundingTbApproved = object.getInt("refunding");

                                                    // Filled only after every read has succeeded, so the
                                                    // map is either complete with five entries or empty.
                                                    map.put("toPay", toPay);
                                                    map.put("tbJoined", tbJoined);
                                                    map.put("refunded", refunded);
                                                    map.put("finished", finished);
                                                    map.put("refunding",refundingTbApproved);

                                                } else {

                                                    ret = "ok";
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            return ret;
                                        } finally {
                                        }
                                    }

                                    @Override
                                    protected void onPostExecute(Object result) {
                                        Log.e(TAG, "--------onPostExecute-----");
                                        if (callBackLsner !=null)
                                            callBackLsner.onFinish(result);
                                    }
                                }.execute(result);
                            }
                            else {
                                if (callBackLsner !=null)
                                    callBackLsner.onFinish("ok");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            VolleyError error = new VolleyError(e.getMessage());
                            if (callBackLsner != null)
                                callBackLsner.onError(error);

                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.toString());
                        if (callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);


        myReq.setHeaders(getHeaders());

        WEAVolleyHelper.getInstance().add(myReq);

        return null;
    }

    /**
     * 获取退款已申请未审核的订单数目
     * @param userId    用户Id
     */
    @Override
    public void fetchRefundingTbApprovedOrderStats(long userId, WEACallbackListener callBackLsner) {
        // A non-positive userId with a listener present is reported as a parameter error, and
        // nothing is sent.
        if (userId <=0 && callBackLsner != null){
            VolleyError error = new VolleyError("选择的参数错误");
            callBackLsner.onError(error);
            return ;
        }

        String urlAction = "order/FetchRefundingTbApvOrderStats.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        // Unlike the list fetchers, this method tells the listener when encryption fails, reusing
        // the parameter-error message, so the caller is not left waiting.
        if (bSuccess == false) {
            if (callBackLsner != null) {
                VolleyError error = new VolleyError("选择的参数错误");
                callBackLsner.onError(error);
            }
            return ;
        }

        Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONObject wResult = response.getJSONObject("wResult");
                            CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                            cryptParam.setwResult(wResult);
                            String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                            if (retVal != null){
                                // error occurs here!
                                String desc = retVal;
                                if (desc == null || desc.length() == 0)
                                    desc = "未知错误";
                                VolleyError error = new VolleyError(desc);
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                                return;
                            }

                            JSONObject result  = cryptParam.getResult();
                            Log.d(TAG, "onResponse: result:" + result);
                            if (result.has("object") == true) {
                                new AsyncTask<JSONObject, Void, Object>() {
                                    @Override
                                    protected Object doInBackground(JSONObject... params) {

                                        JSONObject result = params[0];
                                        // The map holds at most the single "refunding" entry.
                                        Map<String, Integer> map = new HashMap<String, Integer>(4);
                                        Object ret = map;
                                        try {
                                            try {
                                                JSONObject object = result.getJSONObject("object");
                                                if (object != null) {

                                                    // 尝试读取是否有退未审核订单
                                                    int refundingTbApproved = 0;
                                                    // When the server omits "refunding", the listener
                                                    // still receives a map containing refunding=0, not
                                                    // an empty map.
                                                    if (object.has("refunding") == true)
                                                        refundingTbApproved = object.getInt("refunding");

                                                    map.put("refunding",refundingTbApproved);

                                                } else {

                                                    ret = "ok";
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            return ret;
                                        } finally {
                                        }
                                    }

                                    @Override
                                    protected void onPostExecute(Object result) {
                                        Log.e(TAG, "--------onPostExecute-----");
                                        if (callBackLsner !=null)
                                            callBackLsner.onFinish(result);
                                    }
                                }.execute(result);
                            }
                            else {
                                if (callBackLsner !=null)
                                    callBackLsner.onFinish("ok");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            VolleyError error = new VolleyError(e.getMessage());
                            if (callBackLsner != null)
                                callBackLsner.onError(error);

                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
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

    /**
     * A synchronous count from the local DAO only. Nothing is sent, and no listener is involved.
     */
    @Override
    public long countOfActOrdersLocally(long userId) {
        return WEAActOrderBeanDaoHelper.getInstance().countOrdersByUser(userId);
    }

    /**
     * Lists orders attached to an entity for an operation type, one page at a time. bLocal returns
     * every matching DAO row without paging. The remote path returns null and later delivers a
     * ResultPageRetCode holding the saved orders and the server's page info.
     */
    @Override
    public List<ActOrderBean> fetchAllOrdersByOper(long entityId, byte operType, boolean bLocal, boolean bRefresh,
                                                    Map<String, Integer> pageInfo, WEACallbackListener callBackLsner) {
        // A non-positive entityId returns null without any callback, even when a listener was
        // supplied.
        if (entityId <=0 )
            return null;

        if (bLocal == true){
            List<ActOrderBean> orders = WEAActOrderBeanDaoHelper.getInstance().getAllOrdersByOper(entityId, operType);
            return orders;
        }

        String urlAction = "order/FetchActOrdersByOper.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("entityId", "" + entityId);
        params.put("operType", "" + operType);
        // The refresh flag is sent as "1" or "0".
        params.put("refresh", (bRefresh == true) ? "1" : "0");

        //分页信息
        String nowPage = "0", pageSize = "100";
        // pageInfo must not be null, since containsKey is called on it directly. Missing keys fall
        // back to page "0" and size "100". For example, {nowPage=2} sends nowPage "2" and pageSize
        // "100".
        if (pageInfo.containsKey("nowPage"))
            nowPage = pageInfo.get("nowPage").toString();
        if (pageInfo.containsKey("pageSize"))
            pageSize = pageInfo.get("pageSize").toString();
        // Both paging values are always sent, whether they came from pageInfo or from the
        // defaults.
        params.put("nowPage", nowPage);
        params.put("pageSize", pageSize);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess == false)
            return null;

        Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONObject wResult = response.getJSONObject("wResult");
                            CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                            cryptParam.setwResult(wResult);
                            String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                            if (retVal != null){
                                // error occurs here!
                                String desc = retVal;
                                if (desc == null || desc.length() == 0)
                                    desc = "未知错误";
                                VolleyError error = new VolleyError(desc);
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                                return;
                            }

                            JSONObject result  = cryptParam.getResult();
                            Log.d(TAG, "onResponse: result:" + result);
                            if (result.has("object") == true) {
                                new AsyncTask<JSONObject, Void, Object>() {
                                    @Override
                                    protected Object doInBackground(JSONObject... params) {

                                        JSONObject result = params[0];
                                        ResultPageRetCode retCode = new ResultPageRetCode();
                                        retCode.setRetCode(0);
                                        try {
                                            try {
                                                // The orders array is parsed before the page object.
                                                // If "page" is missing, the list is already set on
                                                // retCode and only the page info stays empty.
                                                JSONArray objArr = result.getJSONArray("object");
                                                List<ActOrderBean>  beans = new ArrayList<ActOrderBean>();
                                                for (int i = 0; i < objArr.length(); i++) {
                                                    JSONObject obj = objArr.getJSONObject(i);
                                                    ActOrderBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActOrder(obj);
                                                    if (bean != null) {
                                                        // Orders fetched page by page are saved locally one
                                                        // at a time, so the DAO accumulates every page the
                                                        // caller has requested.
                                                        WEAActOrderBeanDaoHelper.getInstance().addData(bean);
                                                        beans.add(bean);
                                                    }
                                                }
                                                retCode.setObject(beans);

                                                //page info
                                                JSONObject page = result.getJSONObject("page");
                                                // ConvertJsonObjectToPageInfo builds the WEAPageInfo
                                                // that callers use to ask for the next page.
                                                WEAPageInfo retPageInfo = WEAJsonHelper.getInstance().ConvertJsonObjectToPageInfo(page);
                                                retCode.setPage(retPageInfo);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            return retCode;
                                        } finally {
                                        }
                                    }

                                    @Override
                                    protected void onPostExecute(Object result) {
                                        Log.e(TAG, "--------onPostExecute-----");
                                        if (callBackLsner !=null)
                                            callBackLsner.onFinish(result);
                                    }
                                }.execute(result);
                            }
                            else {
                                if (callBackLsner !=null)
                                    callBackLsner.onFinish("ok");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            VolleyError error = new VolleyError(e.getMessage());
                            if (callBackLsner != null)
                                callBackLsner.onError(error);

                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.toString());
                        if (callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);


        myReq.setHeaders(getHeaders());

        WEAVolleyHelper.getInstance().add(myReq);

        return null;
    }

    /**
     * Served only from the local DAO. With bLocal false it returns null without sending anything,
     * and the listener is never used.
     */
    @Override
    public List<ActOrderBean> fetchAllRefundedOrdersByUser(long userId, boolean bDistinct, boolean bLocal, WEACallbackListener callBackLsner) {
        if (userId <=0 )
            return null;

        if (bLocal == true){
            // bDistinct is passed through to the DAO query unchanged.
            List<ActOrderBean> orders = WEAActOrderBeanDaoHelper.getInstance().getAllRefundedOrdersByUser(userId, bDistinct);
            return orders;
        }

        return null;
    }

    /**
     * The reverse of the method above: there is no local source, so bLocal true just returns null,
     * and only the remote path fetches refunding orders page by page.
     */
    @Override
    public List<ActOrderBean> fetchAllRefundingOrdersByUser(long userId, boolean bLocal, boolean bRefresh, Map<String, Integer> pageInfo, WEACallbackListener callBackLsner) {
        if (userId <=0 )
            return null;

        if (bLocal == true){
            return null;
        }

        String urlAction = "order/FetchRefundingOrdersByUser.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        // Paging and refresh are sent the same way as in fetchAllOrdersByOper, so pageInfo must be
        // non-null here too.
        params.put("refresh", (bRefresh == true) ? "1" : "0");

        //分页信息
        String nowPage = "0", pageSize = "100";
        if (pageInfo.containsKey("nowPage"))
            nowPage = pageInfo.get("nowPage").toString();
        if (pageInfo.containsKey("pageSize"))
            pageSize = pageInfo.get("pageSize").toString();
        params.put("nowPage", nowPage);
        params.put("pageSize", pageSize);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess == false)
            return null;

        Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONObject wResult = response.getJSONObject("wResult");
                            CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                            cryptParam.setwResult(wResult);
                            String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                            if (retVal != null){
                                // error occurs here!
                                String desc = retVal;
                                if (desc == null || desc.length() == 0)
                                    desc = "未知错误";
                                VolleyError error = new VolleyError(desc);
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                                return;
                            }

                            JSONObject result  = cryptParam.getResult();
                            Log.d(TAG, "onResponse: result:" + result);
                            if (result.has("object") == true) {
                                new AsyncTask<JSONObject, Void, Object>() {
                                    @Override
                                    protected Object doInBackground(JSONObject... params) {

                                        JSONObject result = params[0];
                                        ResultPageRetCode retCode = new ResultPageRetCode();
                                        retCode.setRetCode(0);
                                        try {
                                            try {
                                                // The parse matches fetchAllOrdersByOper: the orders
                                                // are saved locally first, then the page info is
                                                // attached.
                                                JSONArray objArr = result.getJSONArray("object");
                                                List<ActOrderBean>  beans = new ArrayList<ActOrderBean>();
                                                for (int i = 0; i < objArr.length(); i++) {
                                                    JSONObject obj = objArr.getJSONObject(i);
                                                    ActOrderBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActOrder(obj);
                                                    if (bean != null) {
                                                        WEAActOrderBeanDaoHelper.getInstance().addData(bean);
                                                        beans.add(bean);
                                                    }
                                                }
                                                retCode.setObject(beans);

                                                //page info
                                                JSONObject page = result.getJSONObject("page");
                                                WEAPageInfo retPageInfo = WEAJsonHelper.getInstance().ConvertJsonObjectToPageInfo(page);
                                                retCode.setPage(retPageInfo);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            return retCode;
                                        } finally {
                                        }
                                    }

                                    @Override
                                    protected void onPostExecute(Object result) {
                                        Log.e(TAG, "--------onPostExecute-----");
                                        if (callBackLsner !=null)
                                            callBackLsner.onFinish(result);
                                    }
                                }.execute(result);
                            }
                            else {
                                if (callBackLsner !=null)
                                    callBackLsner.onFinish("ok");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            VolleyError error = new VolleyError(e.getMessage());
                            if (callBackLsner != null)
                                callBackLsner.onError(error);

                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "onErrorResponse: " + error.toString());
                        if (callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                }, params);


        myReq.setHeaders(getHeaders());

        WEAVolleyHelper.getInstance().add(myReq);

        return null;
    }

    /**
     * Asks the server to refund one ticket of an order. On success the local copy of the ticket is
     * updated before the listener receives "ok".
     */
    @Override
    public void refundOrderTicketOper(final String orderNo, final String ticketCode, long userId, final WEACallbackListener callBackLsner) {
        // An empty orderNo or ticketCode, or a non-positive userId, is reported as a parameter
        // error when a listener is present.
        if ( (StringUtils.isNull(orderNo) || userId<= 0 || StringUtils.isNull(ticketCode))  && callBackLsner !=null){
            VolleyError error = new VolleyError("选择的参数错误");
            callBackLsner.onError(error);
            return ;
        }

        String urlAction = "order/RefundActOrderTicket.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        params.put("orderNo", orderNo);
        params.put("ticketCode", ticketCode);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);

        if (bSuccess == true) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null){
                                    // error occurs here!
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0)
                                        desc = "未知错误";
                                    VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result  = cryptParam.getResult();
                                // Success is decided by "code" alone, and the decoded result is
                                // not logged on this path.
                                int code = result.getInt("code");
                                if (code ==0) {

                                    // The operation type recorded locally for the refunded ticket
                                    // is 4.
                                    byte refundOperType = 4;

                                    //update ticket
                                    updateOrderOper(orderNo, ticketCode, userId, refundOperType, true, null);

                                    // The local update runs first, so the listener sees the
                                    // refunded ticket already reflected in the DAO.
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");
                                }
                                else{
                                    VolleyError error = new VolleyError(result.get("desc").toString());
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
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

    /**
     * Asks the server to transfer an amount to the user's own account. The inputs are not checked
     * here; amount is sent as decimal text, for example 500 becomes "500". A reply code of 0
     * becomes "ok", and any other code becomes onError with the server's "desc".
     */
    @Override
    public void transferToMyAccount(long userId, int amount, WEACallbackListener callBackLsner) {

        String urlAction = "order/TransferToAccount.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        params.put("amount", "" + amount);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);

        if (bSuccess == true) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null){
                                    // error occurs here!
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0)
                                        desc = "未知错误";
                                    VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result  = cryptParam.getResult();
                                int code = result.getInt("code");
                                if (code ==0) {

                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");
                                    // Returns right after reporting success so that execution does
                                    // not reach the error branch.
                                    return;
                                }
                                else{
                                    VolleyError error = new VolleyError(result.get("desc").toString());
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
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

    /**
     * Records a ticket operation for an order. For every operType except 6, bLocal true writes
     * through the DAO only. Otherwise the server is asked first, and on success the same change is
     * repeated locally by calling this method again with bLocal true.
     */
    @Override
    public void updateOrderOper(final String orderNo, final String ticketCode, long userId, final int operType,
                                   boolean bLocal, final WEACallbackListener callBackLsner) {

        // operType 6 means a ticket check: always sent to the server, without an order number
        final boolean isTicketChecking = (operType == 6);

        // An empty orderNo is accepted only for ticket checks. For example, operType 6 with
        // orderNo null and userId 7 passes, while operType 3 with orderNo null is rejected when a
        // listener is present.
        if ( ((!isTicketChecking && StringUtils.isNull(orderNo)) || userId <= 0 )
                && callBackLsner != null){
            VolleyError error = new VolleyError("选择的参数错误");
            callBackLsner.onError(error);
            return ;
        }

        // The local write does not call the listener, even when one is given.
        if (bLocal == true && !isTicketChecking){
            WEAActOrderBeanDaoHelper.getInstance().updateOrderTicket(orderNo, ticketCode, operType);
            return ;
        }

        String urlAction = "order/UpdateActOrderTicket.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        // A ticket check always sends an empty orderNo, whatever value was passed in.
        if (!isTicketChecking)
            params.put("orderNo", orderNo);
        else
            params.put("orderNo", "");
        // ticketCode is added only when it is non-empty, so the server sees no key at all rather
        // than an empty value.
        if (StringUtils.isNotNull(ticketCode))
            params.put("ticketCode", ticketCode);
        // operType is sent as decimal text.
        params.put("operType", "" + operType);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);

        if (bSuccess == true) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null){
                                    // error occurs here!
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0)
                                        desc = "未知错误";
                                    VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result  = cryptParam.getResult();
                                int code = result.getInt("code");
                                // On success with operType 3 and orderNo "A1", the recursive call
                                // with bLocal true goes straight to DAO.updateOrderTicket("A1",
                                // ticketCode, 3), and only after that does the listener get "ok".
                                // Ticket checks skip the local mirror.
                                if (code ==0) {
                                    //update ticket
                                    if (!isTicketChecking)
                                        updateOrderOper(orderNo, ticketCode, userId, operType, true, null);
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");
                                }
                                else{
                                    VolleyError error = new VolleyError(result.get("desc").toString());
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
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

    /**
     * Asks the server whether payment may go ahead for an order. The inputs are not checked here.
     * A reply code of 0 means allowed and reaches the listener as "ok"; any other code becomes
     * onError carrying the server's "desc".
     */
    @Override
    public void checkOrderPayToBeAllowed(String orderNo, long userId, WEACallbackListener callBackLsner) {

        String urlAction = "order/CheckOrderPayPermission.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        params.put("orderNo", orderNo);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);

        if (bSuccess == true) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null){
                                    // error occurs here!
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0)
                                        desc = "未知错误";
                                    VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result  = cryptParam.getResult();
                                // The payment decision rests only on "code". A missing code throws
                                // and is reported through onError with the parser message.
                                int code = result.getInt("code");
                                if (code ==0) {

                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");
                                    return;
                                }
                                else{
                                    VolleyError error = new VolleyError(result.get("desc").toString());
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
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

    /**
     * Fetches a page of ticket-check history for a user, optionally narrowed to one activity. The
     * records are converted to WEATicketCheckedHistDataModel and returned in a ResultPageRetCode
     * without being saved locally.
     */
    @Override
    public void fetchTicketCheckedStatsOfActByUser(long userId, long actId, boolean bRefresh, Map<String, Integer> pageInfo, WEACallbackListener callBackLsner) {


        // A non-positive userId is always rejected here: the error goes to the listener when there
        // is one, and the method returns either way.
        if (userId <=0 ) {
            if (callBackLsner != null){
                VolleyError error = new VolleyError("参数错误");
                callBackLsner.onError(error);
            }
            return ;
        }

        String urlAction = "order/FetchTicketCheckedStatsOfActByUser.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        // The activity filter is sent only for a positive actId, so 0 asks for checks across every
        // activity.
        if (actId>0)
            params.put("actId", "" + actId);
        params.put("refresh", (bRefresh == true) ? "1" : "0");

        //分页信息
        String nowPage = "0", pageSize = "100";
        if (pageInfo.containsKey("nowPage"))
            nowPage = pageInfo.get("nowPage").toString();
        if (pageInfo.containsKey("pageSize"))
            pageSize = pageInfo.get("pageSize").toString();
        // Paging values fall back to page "0" and size "100", the same as the order list fetchers,
        // and pageInfo must be non-null.
        params.put("nowPage", nowPage);
        params.put("pageSize", pageSize);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);

        if (bSuccess == true) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null){
                                    // error occurs here!
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0)
                                        desc = "未知错误";
                                    VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result  = cryptParam.getResult();

                                Log.d(TAG, "onResponse: result:" + result);
                                if (result.has("object") == true) {
                                    new AsyncTask<JSONObject, Void, ResultPageRetCode>() {
                                        @Override
                                        protected ResultPageRetCode doInBackground(JSONObject... params) {
                                            JSONObject result_ = params[0];
                                            ResultPageRetCode retCode = new ResultPageRetCode();
                                            retCode.setRetCode(0);
                                            try {
                                                try {
                                                    JSONArray objArr = result_.getJSONArray("object");
                                                    List<WEATicketCheckedHistDataModel>  beans = new ArrayList<WEATicketCheckedHistDataModel>();
                                                    for (int i = 0; i < objArr.length(); i++) {
                                                        JSONObject obj = objArr.getJSONObject(i);
                                                        // Entries the converter rejects with null are
                                                        // skipped without failing the page.
                                                        WEATicketCheckedHistDataModel bean = WEAJsonHelper.getInstance().ConvertJsonObjectToScannedTicketHist(obj);
                                                        if (bean != null) {
                                                            beans.add(bean);
                                                        }
                                                    }
                                                    // The history list is attached before "page" is
                                                    // read, so a reply without "page" still delivers the
                                                    // list.
                                                    retCode.setObject(beans);

                                                    //page info
                                                    JSONObject page = result_.getJSONObject("page");
                                                    WEAPageInfo retPageInfo = WEAJsonHelper.getInstance().ConvertJsonObjectToPageInfo(page);
                                                    retCode.setPage(retPageInfo);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                return retCode;
                                            } finally {
                                            }
                                        }

                                        @Override
                                        protected void onPostExecute(ResultPageRetCode result) {
                                            Log.e(TAG, "--------onPostExecute-----");
                                            if (callBackLsner != null)
                                                callBackLsner.onFinish(result);
                                        }
                                    }.execute(result);
                                }
                                else {
                                    if (callBackLsner !=null)
                                        callBackLsner.onFinish("ok");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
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

    /**
     * Counts the orders still awaiting payment for an activity. The listener receives a one-entry
     * map with "toPay", or "ok" when the reply has no "object".
     */
    @Override
    public void countAllOrdersTbPaied(long actId, WEACallbackListener callBackLsner) {


        // A non-positive actId is always rejected, and reported when a listener exists.
        if (actId <=0 ) {
            if (callBackLsner != null){
                VolleyError error = new VolleyError("参数错误");
                callBackLsner.onError(error);
            }
            return ;
        }

        String urlAction = "order/CountAllOrdersTbPaied.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("actId", "" + actId);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);

        if (bSuccess == true) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null){
                                    // error occurs here!
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0)
                                        desc = "未知错误";
                                    VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result  = cryptParam.getResult();
                                Log.d(TAG, "onResponse: result:" + result);
                                // This reply is parsed directly on the response callback, with no
                                // AsyncTask and nothing saved locally.
                                if (result.has("object") == true) {

                                    JSONObject object = result.getJSONObject("object");
                                    // A missing or non-numeric "toPay" throws here, so the
                                    // listener gets onError instead of an empty map.
                                    int toPay = object.getInt("toPay");

                                    Map<String, Integer> stats = new HashMap<String, Integer>(1);
                                    stats.put("toPay", toPay);
                                    if (callBackLsner != null)
                                        callBackLsner.onFinish(stats);

                                }
                                else {
                                    if (callBackLsner !=null)
                                        callBackLsner.onFinish("ok");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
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

    /**
     * Fetches a user's unpaid orders for an activity. Both ids must be positive. Each order is
     * saved locally, and the listener receives the plain List<ActOrderBean>.
     */
    @Override
    public void fetchOrdersTbPaiedByUser(long actId, long userId, WEACallbackListener callBackLsner) {

        if (actId >0 && userId >0){

                String urlAction = "order/FetchOrdersTbPaiedByUser.action";
                Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

                Map<String, String> params = new HashMap<>();
                params.put("appUserId", "" + getCurrUserId());
                params.put("sessionId", getSessionId());
                params.put("userId", "" + userId);
                params.put("entityId", "" + actId);

                boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);

                if (bSuccess == true) {
                    Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    try {
                                        JSONObject wResult = response.getJSONObject("wResult");
                                        CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                        cryptParam.setwResult(wResult);
                                        String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                        if (retVal != null){
                                            // error occurs here!
                                            String desc = retVal;
                                            if (desc == null || desc.length() == 0)
                                                desc = "未知错误";
                                            VolleyError error = new VolleyError(desc);
                                            if (callBackLsner != null)
                                                callBackLsner.onError(error);
                                            return;
                                        }

                                        JSONObject result  = cryptParam.getResult();
                                        Log.d(TAG, "onResponse: result:" + result);
                                        if (result.has("object") == true) {
                                            new AsyncTask<JSONObject, Void, Object>() {
                                                @Override
                                                protected Object doInBackground(JSONObject... params) {

                                                    JSONObject result = params[0];
                                                    // beans stays null until the array has been read. A
                                                    // reply whose "object" is not an array delivers null
                                                    // to onFinish, and a failure on a later element
                                                    // delivers the orders converted before it.
                                                    List<ActOrderBean>  beans = null;
                                                    try {
                                                        try {
                                                            JSONArray objArr = result.getJSONArray("object");
                                                            beans = new ArrayList<ActOrderBean>();
                                                            for (int i = 0; i < objArr.length(); i++) {
                                                                JSONObject obj = objArr.getJSONObject(i);
                                                                ActOrderBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActOrder(obj);
                                                                if (bean != null) {
                                                                    // Each unpaid order is saved through the DAO helper
                                                                    // as it is converted, so local order queries see it.
                                                                    WEAActOrderBeanDaoHelper.getInstance().addData(bean);
                                                                    beans.add(bean);
                                                                }
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        return beans;
                                                    } finally {
                                                    }
                                                }

                                                @Override
                                                protected void onPostExecute(Object result) {
                                                    Log.e(TAG, "--------onPostExecute-----");
                                                    if (callBackLsner !=null)
                                                        callBackLsner.onFinish(result);
                                                }
                                            }.execute(result);
                                        }
                                        else {
                                            if (callBackLsner !=null)
                                                callBackLsner.onFinish("ok");
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        VolleyError error = new VolleyError(e.getMessage());
                                        if (callBackLsner != null)
                                            callBackLsner.onError(error);

                                    }

                                }
                            }, new com.android.volley.Response.ErrorListener() {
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
        else {
            if (callBackLsner !=null){
                VolleyError error = new VolleyError("参数错误");
                callBackLsner.onError(error);
            }
        }
    }


    /**
     * 从远程服务器获取活动账户信息
     * @param userId            参与活动的用户Id
     * @param bLocal            是否通过本地读取账户？
     */
    @Override
    public ActAccountBean fetchActAccountByUser(long userId, boolean bLocal, WEACallbackListener callBackLsner) {

        // Stays null except on the local path, so a remote fetch always returns null and delivers
        // the account through the listener.
        ActAccountBean account = null;
        // A non-positive userId returns null without any callback.
        if (userId > 0) {
            if (bLocal == true) {
                // The local read returns the stored ActAccountBean and does not involve the
                // listener.
                account = WEAActAccountBeanDaoHelper.getInstance().getAccountByUser(userId);
            } else {
                String urlAction = "order/FetchUserAccountWithStats.action";
                Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

                Map<String, String> params = new HashMap<>();
                params.put("appUserId", "" + getCurrUserId());
                params.put("sessionId", getSessionId());
                params.put("userId", "" + userId);

                boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);

                if (bSuccess == true) {
                    Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {

                                    try {
                                        JSONObject wResult = response.getJSONObject("wResult");
                                        CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                        cryptParam.setwResult(wResult);
                                        String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                        if (retVal != null){
                                            // error occurs here!
                                            String desc = retVal;
                                            if (desc == null || desc.length() == 0)
                                                desc = "未知错误";
                                            VolleyError error = new VolleyError(desc);
                                            if (callBackLsner != null)
                                                callBackLsner.onError(error);
                                            return;
                                        }

                                        JSONObject result  = cryptParam.getResult();
                                        Log.d(TAG, "onResponse: result:" + result);

                                        // The code value is not used afterwards, but reading it
                                        // makes a reply without "code" fail through the JSON catch
                                        // and reach onError.
                                        int code = result.getInt("code");
                                        if (result.has("object") == true) {
                                            new AsyncTask<JSONObject, Void, Object>() {
                                                @Override
                                                protected Object doInBackground(JSONObject... params) {

                                                    JSONObject result = params[0];
                                                    ActAccountBean bean = null;
                                                    try {
                                                        try {
                                                            JSONObject obj = result.getJSONObject("object");
                                                            // The converted account is saved through
                                                            // WEAActAccountBeanDaoHelper before being returned,
                                                            // so a later call with bLocal true can read it.
                                                            bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActAccount(obj);
                                                            WEAActAccountBeanDaoHelper.getInstance().addData(bean);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        // If "object" is missing or not a JSON object, the
                                                        // exception is printed and the listener receives
                                                        // null.
                                                        return bean;
                                                    } finally {
                                                    }
                                                }

                                                @Override
                                                protected void onPostExecute(Object result) {
                                                    Log.e(TAG, "--------onPostExecute-----");
                                                    if (callBackLsner != null)
                                                        callBackLsner.onFinish(result);
                                                }
                                            }.execute(result);
                                        }
                                        else {
                                            if (callBackLsner !=null)
                                                callBackLsner.onFinish("ok");
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        VolleyError error = new VolleyError(e.getMessage());
                                        if (callBackLsner != null)
                                            callBackLsner.onError(error);

                                    }

                                }
                            }, new com.android.volley.Response.ErrorListener() {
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

        return account;
    }


    /**
     * 获取账户交易记录
     * @param userId            用户Id
     * @param operType          可选项，小于等于0时不提交
     */
    @Override
    public void fetchActAccountBooksByUser(long userId, byte operType, boolean bRefresh, Map<String, Integer> pageInfo, WEACallbackListener callBackLsner) {


        // A non-positive userId is always rejected, and reported when a listener exists.
        if (userId <=0 ) {
            if (callBackLsner != null){
                VolleyError error = new VolleyError("参数错误");
                callBackLsner.onError(error);
            }
            return ;
        }

        String urlAction = "order/FetchAccountBooksByUser.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        // The operation-type filter is sent only when it is positive. Because the parameter is a
        // byte, only values 1 to 127 can filter.
        if (operType>0) {
            params.put("operType", "" + operType);
        }
        params.put("refresh", (bRefresh == true) ? "1" : "0");

        //分页信息
        String nowPage = "0", pageSize = "100";
        // Paging follows the shared defaults, page "0" and size "100", and needs a non-null
        // pageInfo.
        if (pageInfo.containsKey("nowPage"))
            nowPage = pageInfo.get("nowPage").toString();
        if (pageInfo.containsKey("pageSize"))
            pageSize = pageInfo.get("pageSize").toString();
        params.put("nowPage", nowPage);
        params.put("pageSize", pageSize);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);

        if (bSuccess == true) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null){
                                    // error occurs here!
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0)
                                        desc = "未知错误";
                                    VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result  = cryptParam.getResult();
                                Log.d(TAG, "onResponse: result:" + result);
                                if (result.has("object") == true) {
                                    new AsyncTask<JSONObject, Void, ResultPageRetCode>() {
                                        @Override
                                        protected ResultPageRetCode doInBackground(JSONObject... params) {
                                            JSONObject result_ = params[0];
                                            ResultPageRetCode retCode = new ResultPageRetCode();
                                            retCode.setRetCode(0);
                                            try {
                                                try {
                                                    JSONArray objArr = result_.getJSONArray("object");
                                                    List<WEAAccountBookDataModel>  beans = new ArrayList<WEAAccountBookDataModel>();
                                                    for (int i = 0; i < objArr.length(); i++) {
                                                        JSONObject obj = objArr.getJSONObject(i);
                                                        // Book entries go through
                                                        // ConvertJsonObjectToActAccountBook, and null
                                                        // conversions are skipped.
                                                        WEAAccountBookDataModel bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActAccountBook(obj);
                                                        if (bean != null) {
                                                            beans.add(bean);
                                                        }
                                                    }
                                                    retCode.setObject(beans);

                                                    //page info
                                                    JSONObject page = result_.getJSONObject("page");
                                                    WEAPageInfo retPageInfo = WEAJsonHelper.getInstance().ConvertJsonObjectToPageInfo(page);
                                                    retCode.setPage(retPageInfo);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                return retCode;
                                            } finally {
                                            }
                                        }

                                        @Override
                                        protected void onPostExecute(ResultPageRetCode result) {
                                            Log.e(TAG, "--------onPostExecute-----");
                                            if (callBackLsner != null)
                                                callBackLsner.onFinish(result);
                                        }
                                    }.execute(result);
                                }
                                else {
                                    if (callBackLsner !=null)
                                        callBackLsner.onFinish("ok");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);

                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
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

    /**
     * Binds a payout account and real name to the user. An empty account or realName, or a
     * non-positive userId, is rejected before anything is sent.
     */
    @Override
    public void bindUserAccount(long userId, String account, String realName, byte type, WEACallbackListener callBackLsner) {
        if (StringUtils.isNull(account) || StringUtils.isNull(realName) || userId <= 0) {
            if (callBackLsner != null) {
                VolleyError error = new VolleyError("参数错误");
                callBackLsner.onError(error);
            }
            return ;
        }

        // A type of 0 is sent as 1, and every other value is passed on as it is: 0 sends "1", and
        // 3 sends "3".
        byte bindType = (type == 0) ? (byte) 1 : type;
        String urlAction = "order/BindUserAccount.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        params.put("account", account);
        params.put("realName", realName);
        // bindType goes out as decimal text, like the other byte parameters.
        params.put("type", "" + bindType);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);

        if (bSuccess == true) {
            Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null){
                                    // error occurs here!
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0)
                                        desc = "未知错误";
                                    VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                    return;
                                }

                                JSONObject result  = cryptParam.getResult();
                                // The bind result is decided by "code" alone. Zero means the
                                // account was bound, and anything else surfaces the server's
                                // "desc" through onError.
                                int code = result.getInt("code");
                                if (code ==0) {

                                    if (callBackLsner != null)
                                        callBackLsner.onFinish("ok");
                                    return;
                                }
                                else{
                                    VolleyError error = new VolleyError(result.get("desc").toString());
                                    if (callBackLsner != null)
                                        callBackLsner.onError(error);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null)
                                    callBackLsner.onError(error);
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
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
