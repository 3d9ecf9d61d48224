/*
 * Implements the activity and impression manager. It pairs local DAO reads and writes with
 * encrypted POST calls to the backend. Local query methods pass straight through to the DAO helper
 * singletons. Remote methods build a parameter map, have WEACryptHelper encrypt it and queue a
 * Volley request with shared headers; on reply they check and decode the wResult envelope.
 * Payloads under "object" are usually parsed on an AsyncTask, written to the local store or
 * collected, and handed to the WEACallbackListener from onPostExecute. Many methods take a local
 * flag that picks the DAO path or the network path, and several remote handlers call their own
 * local variant once the server accepts a change.
 */
package com.privatro.weact.functions.mgr;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.misc.AsyncTask;
import com.android.volley.request.MultiPartRequest;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActFileBean;
import com.privatro.weact.bean.ActLikesBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.bean.ActMessageBean;
import com.privatro.weact.bean.PubActTypeBean;
import com.privatro.weact.bean.PubAdFileBean;
import com.privatro.weact.common.base.CheckRespCryptParam;
import com.privatro.weact.common.base.ResultPageRetCode;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.WEAPageInfo;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.common.network.volley.NormalPostRequest;
import com.privatro.weact.common.network.volley.WEAMultiPartRequest;
import com.privatro.weact.common.network.volley.WEAStringVolleyRequest;
import com.privatro.weact.common.network.volley.WEAVolleyMultipartHelper;
import com.privatro.weact.database.PubActTypeBeanDaoHelper;
import com.privatro.weact.database.PubAdFileBeanDaoHelper;
import com.privatro.weact.database.WEAActFileBeanDaoHelper;
import com.privatro.weact.database.WEAActLikesBeanDaoHelper;
import com.privatro.weact.database.WEAActMemberBeanDaoHelper;
import com.privatro.weact.database.WEAActMessageBeanDaoHelper;
import com.privatro.weact.database.WEAActivityBeanDaoHelper;
import com.privatro.weact.framework.utils.AddressUtil;
import com.privatro.weact.framework.utils.WEACryptHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.EActPublishOperType;
import com.privatro.weact.functions.bo.EActState;
import com.privatro.weact.functions.bo.EActSwitchTagType;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 活动、印象 管理接口实现
 */
public class ActivityMgrImpl implements ActivityMgrIntf {

    /**
     * Log tag used by every log call in the class, including those made from the anonymous
     * listeners and AsyncTasks nested in the remote methods.
     */
    private static String TAG = ActivityMgrImpl.class.getSimpleName();

    /**
     * Header map shared by all requests the class sends. getHeaders creates it on first use and
     * then returns the same instance, so the same map object is attached to each request.
     */
    private static Map<String, String> headers;

    /**
     * Only the first call fills the map; later calls return it unchanged. A header value edited
     * here therefore changes every request, and a header added to the map by one caller would also
     * show up on all later requests.
     */
    private static Map<String, String> getHeaders() {
        if (headers == null) {
            headers = new HashMap<String, String>();

            // These four entries are the full header set. The form-encoded content type goes with
            // the flat String-to-String params map that each POST carries.
            headers.put("User-Agent", "WeAct-MyApp");
            headers.put("x-client-identifier", "Android");
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            headers.put("Accept-Encoding", "gzip");
        }
        return headers;
    }

    /**
     * Backend root, read once from the weact.backend.url system property when the class loads,
     * with a built-in default. Each remote method appends an action path such as
     * act/FetchAct.action to it by plain concatenation, so the value must end with a slash.
     */
    private static String baseUrl = System.getProperty("weact.backend.url", "http://api.example:9090/WeAct/");

    /**
     * Reads the stored SessionId preference on each call rather than caching it, so a session
     * saved after login is used by the next request. When no session is stored, the fixed default
     * from the getString call is returned instead.
     */
    private static String getSessionId() {
        String sessionId = WEAContext.getInstance().getPreferences().getString("SessionId", "123");
        return sessionId;
    }

    /**
     * Asks WEAContext for the current user on each call, so a request built after a user switch
     * carries the new id instead of a stale one.
     */
    private static long getCurrUserId() {
        long userId = WEAContext.getInstance().getCurrentUserId();
        return userId;
    }

    /**
     * 查询活动或印象的数量
     *
     * @param category
     * @return
     */
    @Override
    public long countOfActByCategoryLocally(byte category) {
        // Pure local count for one category, delegated to the activity DAO; nothing is sent to the
        // server.
        return WEAActivityBeanDaoHelper.getInstance().countOfActByCategoryLocally(category);
    }

    /**
     * 首页或印象列表查询本地数据
     *
     * @param category
     * @param bLocal
     * @return
     */
    @Override
    public List<ActActivityBean> findAllActivities(byte category, boolean bLocal) {
        // Reads every stored activity of the category from the local DAO. bLocal is not consulted,
        // so the local store is queried whatever the flag holds.
        return WEAActivityBeanDaoHelper.getInstance().getAllDataByCategory(category);
    }

    @Override
    public long countAllActivitiesWithDate(Date currDate, byte category, int nowPage, int pageSize, String comparation, boolean bLocal) {
        // Runs the shared worker in count mode and unwraps its Long result.
        Object obj = findAllActivitiesWithDate(true, currDate, category, nowPage, pageSize, comparation, bLocal);
        // Any other result becomes 0, including the null the worker returns when bLocal is false.
        // For example, a DAO answer of Long 12 returns 12, and a null returns 0.
        return obj != null && obj instanceof Long ? Long.valueOf(((Long) obj).longValue()).longValue() : 0L;
    }

    @Override
    public List<ActActivityBean> findAllActivitiesWithDate(Date currDate, byte category, int nowPage, int pageSize, String comparation, boolean bLocal) {
        // Runs the shared worker in list mode; the Object it returns is narrowed to a List.
        Object obj = findAllActivitiesWithDate(false, currDate, category, nowPage, pageSize, comparation, bLocal);
        // Anything that is not a List, such as the null returned for a non-local request, makes
        // this method return null rather than an empty list.
        List acts = obj != null && (obj instanceof List) ? (List) obj : null;
        return acts;
    }

    /**
     * Shared worker behind the count and list variants. bOnlyCount tells the DAO to answer with a
     * Long count instead of the page of activities. Only the local store is searched: with bLocal
     * false the method returns null and makes no request. The caller's date, page index, page size
     * and comparation value reach the DAO unchanged.
     */
    public Object findAllActivitiesWithDate(boolean bOnlyCount, Date currDate, byte category, int nowPage, int pageSize, String comparation, boolean bLocal) {
        return bLocal ? WEAActivityBeanDaoHelper.getInstance().getAllActivitiesWithDate(bOnlyCount, currDate, category, nowPage, pageSize, comparation) : null;
    }

    /**
     * 个人页面查询发布的活动或印象
     *
     * @param creatorId
     * @param currDate
     * @param category
     * @param comparation
     * @param bLocal
     * @return
     */
    @Override
    public List<ActActivityBean> findAllActivitiesByCreatorId(long creatorId, Date currDate, byte category, int nowPage, int pageSize, String comparation, boolean bLocal) {
        // Returns null when bLocal is false. Otherwise the DAO pages the creator's activities of
        // the category relative to currDate, and comparation is handed to it unchanged.
        return bLocal ? WEAActivityBeanDaoHelper.getInstance().getAllActivitiesByCreatorId(creatorId, currDate, category, nowPage, pageSize, comparation) : null;
    }

    @Override
    public List<ActActivityBean> findAllFootprintsByCreatorId(long creatorId, int nowPage, int pageSize, boolean bLocal) {
        // Local-only page of the creator's footprints; a non-local call yields null.
        return bLocal ? WEAActivityBeanDaoHelper.getInstance().getAllFootprintsByCreatorId(creatorId, nowPage, pageSize) : null;
    }

    /**
     * 根据找到活动中用户所集中的活动
     *
     * @param currDate
     * @param category
     * @param nowPage
     * @param pageSize
     * @param comparation
     * @param bLocal
     * @return
     */
    @Override
    public List<ActActivityBean> findAllActivitiesByMemberId(long memberId, Date currDate, byte category, int nowPage, int pageSize, String comparation, boolean bLocal) {
        // Local-only. This uses the DAO overload that takes only the member id, without the extra
        // flag and member type that findAllActsAttendedByMemberId supplies.
        return bLocal ? WEAActivityBeanDaoHelper.getInstance().getAllActivitiesByMemberId(memberId, currDate, category, nowPage, pageSize, comparation) : null;
    }

    @Override
    public List<ActActivityBean> findAllActsAttendedByMemberId(long memberId, Date currDate, byte category, int nowPage, int pageSize, String comparation, boolean bLocal) {
        // Stays null unless bLocal is true, so a remote request returns null without any network
        // call.
        List<ActActivityBean> acts = null;
        if (bLocal) {
            // The member type 1 and the false flag go to the longer DAO overload, which decides
            // what rows they select.
            byte mtype = 1;
            acts = WEAActivityBeanDaoHelper.getInstance().getAllActivitiesByMemberId(memberId, false, currDate, category, mtype, nowPage, pageSize, comparation);
        }
        return acts;
    }

    /**
     * 查询发布的活动或印象
     *
     * @param category
     * @param bLocal
     * @return
     */
    @Override
    public List<ActActivityBean> findAllPubActivities(byte category, boolean bLocal) {
        // Same category query as findAllActivities, but gated on bLocal: a remote request returns
        // null.
        return bLocal ? WEAActivityBeanDaoHelper.getInstance().getAllDataByCategory(category) : null;
    }


    /**
     * 本人所关注的活动（分为接受和被邀请的）中的被邀请和没有回答的部分
     *
     * @param memberId
     * @param bApproved
     * @param currDate
     * @param category
     * @param nowPage
     * @param pageSize
     * @param comparation
     * @param bLocal
     * @return
     */
    @Override
    public List<ActActivityBean> findPubActsAttendedByMemberId(long memberId, boolean bApproved, Date currDate, byte category, int nowPage, int pageSize, String comparation, boolean bLocal) {
        List<ActActivityBean> acts = null;
        if (bLocal) {
            // The member type starts at 6.
            byte mtype = 6;
            // bApproved switches the type to 1. The DAO then filters public activities by the
            // member's type, so the two flags return disjoint sets only if the DAO keeps one type
            // per member row.
            if (bApproved) mtype = 1;
            acts = WEAActivityBeanDaoHelper.getInstance().getPubActivitiesByMemberId(memberId, currDate, category, mtype, nowPage, pageSize, comparation);
        }
        return acts;
    }

    @Override
    public List<ActActivityBean> findAllActsWithIds(Set<Long> actIds) {
        // A null id set returns null rather than an empty list. Otherwise the DAO loads the stored
        // activities whose entity ids are in the set.
        return actIds == null ? null : WEAActivityBeanDaoHelper.getInstance().findAllActsWithIds(actIds);
    }


    /**
     * 从本地查询单个活动细节信息
     *
     * @param id
     * @return
     */
    @Override
    public ActActivityBean findActivityById(long id) {
        // Reads one cached activity by id. Several remote handlers here use it to adjust message
        // counters after the server confirms a change.
        return WEAActivityBeanDaoHelper.getInstance().getDataById(id);
    }

    /**
     * 按照活动的id获取到服务器上取得活动详细资料
     *
     * @param actId
     * @param callBackLsner
     */
    @Override
    public void syncActivityByActId(long actId, boolean clearBadge, boolean syncFiles, final WEACallbackListener callBackLsner) {
        // Fetches one activity from act/FetchAct.action and caches it together with its members. A
        // non-positive id finishes at once with "ok" and sends nothing, so callers can pass an
        // unsaved id without special handling.
        if (actId <= 0) {
            if (callBackLsner != null) {
                callBackLsner.onFinish("ok");
            }
            return;
        }
        // The action path is appended to baseUrl. The URI builder adds no query parameters; all
        // values travel in the encrypted params map.
        String urlAction = "act/FetchAct.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        // Both appUserId and userId carry the current user here, and clearBadge is sent as the
        // text 1 or 0.
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + getCurrUserId());
        params.put("entityId", "" + actId);
        params.put("clearBadge", clearBadge ? "1" : "0");

        // genEncryptedParam works on the map in place and reports success. When it returns false
        // nothing is queued and no listener method runs.
        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            // The request posts params to the action URL. The first listener receives the parsed
            // JSON reply; the second receives Volley's transport or HTTP errors.
            Request<JSONObject> myReq = new NormalPostRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Every reply wraps its payload in a wResult object. A reply
                                // without it throws JSONException, which the outer catch turns
                                // into onError with the exception message.
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                // checkAndDecodeResponse returns null on success and fills
                                // cryptParam with the decoded result. A non-null return is the
                                // server's error text.
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    // This branch runs only for a non-null retVal, so only the
                                    // empty-text case can apply; it swaps in a fixed fallback
                                    // message so the VolleyError never carries an empty
                                    // description.
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                } else {
                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:" + result);

                                    // Only a reply that carries an object key is parsed and
                                    // cached. Otherwise the listener gets "ok" straight away.
                                    if (result.has("object")) {
                                        // 活动信息保存在本地缓存中
                                        new AsyncTask<JSONObject, Void, Object>() {
                                            // Parsing and the database writes run in
                                            // doInBackground, away from the thread that delivered
                                            // the reply. onPostExecute then runs on the main
                                            // thread and hands the outcome to the listener.
                                            @Override
                                            protected Object doInBackground(JSONObject... object) {
                                                JSONObject obj;
                                                String resultStr = null;
                                                try {
                                                    // The object is read from the decoded result handed
                                                    // to execute, not from the raw reply.
                                                    obj = object[0].getJSONObject("object");
                                                    List<ActMemberBean> members = new ArrayList<ActMemberBean>();
                                                    // The converter returns the activity and fills the
                                                    // supplied list with its members. Those members are
                                                    // saved separately after the activity row.
                                                    ActActivityBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActivityInfo(obj, members);
                                                    if (bean != null) {
                                                        String actId = "" + bean.getEntityId();
                                                        Log.d(TAG, "doInBackground: actId:" + actId);
                                                        // Activities the user deleted on this device are
                                                        // skipped, so a server copy cannot bring them back
                                                        // into the cache. In that case resultStr stays null
                                                        // and the listener receives null instead of "ok".
                                                        if (!WEAActivityHelper.getInstance().beActInLocalDeletionList(actId)) {
                                                            // addData is used for both new and already cached
                                                            // activities, so the server copy replaces the cached
                                                            // fields.
                                                            WEAActivityBeanDaoHelper.getInstance().addData(bean);

                                                            // Members are written one by one after their
                                                            // activity; null entries from the converter are
                                                            // skipped.
                                                            for (ActMemberBean m : members) {
                                                                if (m != null)
                                                                    WEAActMemberBeanDaoHelper.getInstance().addData(m);
                                                            }
                                                            // "ok" is set only after the activity and all
                                                            // members were written.
                                                            resultStr = "ok";
                                                        }
                                                    } else resultStr = "ok";
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // A parse failure is logged and reported to the
                                                    // listener as "ok", the same value a successful save
                                                    // produces.
                                                    resultStr = "ok";
                                                }
                                                return resultStr;
                                            }

                                            @Override
                                            protected void onPostExecute(Object result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                if (callBackLsner != null) {
                                                    // Runs on the main thread after the background work;
                                                    // the listener receives "ok" or null as traced
                                                    // above.
                                                    callBackLsner.onFinish(result);
                                                }
                                            }
                                        }.execute(result);
                                    } else {
                                        // A success reply without an object key is still reported
                                        // as "ok".
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                // JSON structure errors in the envelope reach the listener as
                                // onError with the exception message.
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures go straight to onError without touching
                            // the cache.
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            // The shared header map is attached before queuing. WEAVolleyHelper's queue then sends
            // the request asynchronously, so this method returns before any listener call.
            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }

    }

    /**
     * 用户关注的：这些活活动或印象的最新内容变更信息相当于更新，这里只向服务器提供一个批量查询方法
     *
     * @param userId
     * @param actIds
     * @param callBackLsner
     */
    @Override
    public void syncActivitiesByActIds(long userId, String actIds, final WEACallbackListener callBackLsner) {
        // Batch refresh of several activities through act/FetchActs.action. A non-positive userId
        // or empty id string finishes with an empty string, not "ok", and sends nothing.
        if (userId <= 0 || StringUtils.isNull(actIds)) {
            if (callBackLsner != null) {
                callBackLsner.onFinish("");
            }
            return;
        }
        // Same envelope handling as the single fetch, but the object in the reply is an array with
        // one entry per activity.
        String urlAction = "act/FetchActs.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        // Unlike syncActivityByActId, the caller's userId, not the current user, is sent as both
        // appUserId and userId.
        params.put("appUserId", "" + userId);
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        // actIds is passed verbatim as idList; its separator format is set by the caller.
        params.put("idList", actIds);

        // A false return skips the request, and the listener is never called.
        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                } else {
                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:" + result);

                                    if (result.has("object")) {
                                        // 活动信息保存在本地缓存中
                                        new AsyncTask<JSONObject, Void, Object>() {
                                            @Override
                                            protected Object doInBackground(JSONObject... object) {
                                                JSONArray objArr;
                                                // backInfo starts empty and becomes "ok" only after
                                                // the whole array is processed. A JSONException
                                                // midway gives the listener an empty string, while
                                                // activities saved before the failure stay cached.
                                                String backInfo = "";
                                                try {
                                                    // The array is read from the decoded result passed
                                                    // to execute.
                                                    objArr = object[0].getJSONArray("object");
                                                    List<ActMemberBean> members = new ArrayList<ActMemberBean>();
                                                    // Each array entry is converted and saved in order.
                                                    for (int i = 0; i < objArr.length(); i++) {
                                                        // One member list is reused across iterations;
                                                        // clearing it first keeps one activity's members
                                                        // from being saved again under the next.
                                                        members.clear();
                                                        ActActivityBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActivityInfo(objArr.getJSONObject(i), members);
                                                        if (bean != null) {
                                                            String actId = "" + bean.getEntityId();
                                                            // Activities on the local deletion list are skipped
                                                            // entirely, members included.
                                                            if (!WEAActivityHelper.getInstance().beActInLocalDeletionList(actId)) {
                                                                WEAActivityBeanDaoHelper.getInstance().addData(bean);

                                                                for (ActMemberBean m : members) {
                                                                    if (m != null) {
                                                                        //if private
                                                                        if (bean.isPrivate() && m.getStatus() != null) {
                                                                            // For a private activity, a member row for this
                                                                            // userId whose status has bit 0x20 set is deleted
                                                                            // locally instead of saved. Example: status 0x21
                                                                            // gives 0x21 & 0x20 = 0x20, which is above zero, so
                                                                            // the row is removed; status 0x01 gives 0, so the
                                                                            // row is stored.
                                                                            if ((m.getStatus() & 0x20) > 0) {
                                                                                if (m.getUserId() == userId) {
                                                                                    // The member's entity id is deleted and continue
                                                                                    // skips the addData below, so such a row is never
                                                                                    // written back.
                                                                                    WEAActMemberBeanDaoHelper.getInstance().deleteData(m.getEntityId());
                                                                                    continue;
                                                                                }
                                                                            }
                                                                        }
                                                                        // All other non-null members, including rows for
                                                                        // other users, are added or replaced.
                                                                        WEAActMemberBeanDaoHelper.getInstance().addData(m);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Reached only when every entry was processed
                                                    // without a JSON error.
                                                    backInfo = "ok";
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Returns "ok" or the empty string, which
                                                // onPostExecute passes to the listener as is.
                                                return backInfo;
                                            }

                                            @Override
                                            protected void onPostExecute(Object result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                if (callBackLsner != null) {
                                                    callBackLsner.onFinish(result);
                                                }
                                            }
                                        }.execute(result);
                                    } else {
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }

    }

    /**
     * 首页和印象同步（用户关注的）/发布 的活动到本地缓存
     *
     * @param userId
     * @param category
     * @param bRefresh
     * @param pageInfo
     * @param callBackLsner
     */
    @Override
    public void syncActivitiesToLocal(long userId, byte category, final boolean bRefresh, final Map<String, Integer> pageInfo, final WEACallbackListener callBackLsner) {
        // Pages the user's activities of one category from act/FetchActsOfUser.action into the
        // local cache and answers with the parsed page info.
        if (userId <= 0 && callBackLsner != null) {
            callBackLsner.onFinish("ok");
            return;
        }
        // The same action serves syncPubFocusingBeInvitedActs, which returns the activities
        // instead of caching them.
        String urlAction = "act/FetchActsOfUser.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        // The caller's userId is sent as both appUserId and userId; category and refresh go as
        // text.
        params.put("appUserId", "" + userId);
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        params.put("category", "" + category);
        params.put("refresh", bRefresh ? "1" : "0");

        // Defaults are page 0 and size 100 when pageInfo lacks the keys. pageInfo must not be
        // null, since containsKey is called on it. Example: {nowPage=2} sends nowPage 2 and
        // pageSize 100.
        String nowPage = "0";
        String pageSize = "100";
        // Integer values are turned into their decimal text with toString.
        if (pageInfo.containsKey("nowPage")) nowPage = pageInfo.get("nowPage").toString();
        if (pageInfo.containsKey("pageSize")) pageSize = pageInfo.get("pageSize").toString();

        params.put("nowPage", nowPage);
        params.put("pageSize", pageSize);

        // A false return skips the request, and the listener is never called.
        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                } else {
                                    // The decoded result is logged in full before parsing.
                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:" + result);

                                    // Without an object key the listener gets "ok" instead of page
                                    // info, so callers must accept both result types.
                                    if (result.has("object")) {
                                        // 活动信息保存在本地缓存中
                                        new AsyncTask<JSONObject, Void, Object>() {
                                            // The background task returns WEAPageInfo or null,
                                            // passed unchanged to onFinish.
                                            @Override
                                            protected Object doInBackground(JSONObject... object) {
                                                JSONArray objArr;
                                                JSONObject page;
                                                // retPageInfo stays null when parsing fails, so the
                                                // listener receives null; activities saved before
                                                // the failure stay cached.
                                                WEAPageInfo retPageInfo = null;
                                                try {
                                                    // The object key must hold an array here; any other
                                                    // JSON type throws and ends the task with null.
                                                    objArr = object[0].getJSONArray("object");
                                                    List<ActMemberBean> members = new ArrayList<ActMemberBean>();
                                                    for (int i = 0; i < objArr.length(); i++) {
                                                        // The shared member list is cleared per activity so
                                                        // members never carry over between entries.
                                                        members.clear();
                                                        ActActivityBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActivityInfo(objArr.getJSONObject(i), members);
                                                        if (bean != null) {
                                                            String actId = "" + bean.getEntityId();
                                                            Log.d(TAG, "doInBackground: i:" + i + " actId:" + actId);
                                                            // Activities on the local deletion list are left out
                                                            // of the cache together with their members.
                                                            if (!WEAActivityHelper.getInstance().beActInLocalDeletionList(actId)) {
                                                                WEAActivityBeanDaoHelper.getInstance().addData(bean);

                                                                for (ActMemberBean m : members) {
                                                                    if (m != null) {
                                                                        //if private
                                                                        if (bean.isPrivate() && m.getStatus() != null) {
                                                                            // For a private activity with a non-null member
                                                                            // status, the 0x20 bit is tested next.
                                                                            if ((m.getStatus() & 0x20) > 0) {
                                                                                // A set bit decides the next check: status 0x20 &
                                                                                // 0x20 is 0x20, which is above zero, while 0x10 &
                                                                                // 0x20 is 0.
                                                                                if (m.getUserId() == userId) {
                                                                                    // Only this user's own flagged row is deleted from
                                                                                    // the member table; the continue skips saving it.
                                                                                    WEAActMemberBeanDaoHelper.getInstance().deleteData(m.getEntityId());
                                                                                    continue;
                                                                                }
                                                                            }
                                                                        }
                                                                        // Every other non-null member is written, linked by
                                                                        // the converter's output.
                                                                        WEAActMemberBeanDaoHelper.getInstance().addData(m);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // The page object is read after all activities, so a
                                                    // reply without page throws here and returns null
                                                    // even though every activity was already stored.
                                                    page = object[0].getJSONObject("page");
                                                    // The converted page info is what the caller
                                                    // receives on success.
                                                    retPageInfo = WEAJsonHelper.getInstance().ConvertJsonObjectToPageInfo(page);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Either the page info or null reaches
                                                // onPostExecute.
                                                return retPageInfo;
                                            }

                                            @Override
                                            protected void onPostExecute(Object result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                if (callBackLsner != null) {
                                                    callBackLsner.onFinish(result);
                                                }
                                            }
                                        }.execute(result);
                                    } else {
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * 查询用户关注/被邀请的活动，结果不保存到本地，通过回调返回
     *
     * @param userId
     * @param category
     * @param bRefresh
     * @param pageInfo
     * @param callBackLsner
     */
    @Override
    public void syncPubFocusingBeInvitedActs(long userId, byte category, final boolean bRefresh, final Map<String, Integer> pageInfo,
                                             final WEACallbackListener callBackLsner) {
        if (userId <= 0 && callBackLsner != null) {
            callBackLsner.onFinish("ok");
        }

        // Posts to the same FetchActsOfUser action as syncActivitiesToLocal, but nothing is
        // written locally. The parsed activities come back to the listener inside a
        // ResultPageRetCode.
        String urlAction = "act/FetchActsOfUser.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", "" + userId);
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        params.put("category", "" + category);
        params.put("refresh", bRefresh ? "1" : "0");

        // Paging defaults differ from the caching sync: page 1 and size 15 when pageInfo lacks the
        // keys.
        String nowPage = "1";
        String pageSize = "15";
        if (pageInfo.containsKey("nowPage")) nowPage = pageInfo.get("nowPage").toString();
        if (pageInfo.containsKey("pageSize")) pageSize = pageInfo.get("pageSize").toString();
        // pageInfo must not be null, since containsKey is called on it above.
        params.put("nowPage", nowPage);
        params.put("pageSize", pageSize);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                } else {
                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:" + result);

                                    if (result.has("object")) {
                                        // The task's result type is ResultPageRetCode, carrying
                                        // the code, the list and the page info together.
                                        new AsyncTask<JSONObject, Void, ResultPageRetCode>() {
                                            @Override
                                            protected ResultPageRetCode doInBackground(JSONObject... object) {
                                                JSONArray objArr;
                                                JSONObject page;
                                                // retCode starts at 0 for success. On a
                                                // JSONException it becomes 1003 with the exception
                                                // text as its description.
                                                ResultPageRetCode retCode = new ResultPageRetCode();
                                                retCode.setRetCode(0);
                                                // Collects the activities returned to the caller;
                                                // nothing from this list is saved.
                                                List<ActActivityBean> actList = new ArrayList<ActActivityBean>();
                                                try {
                                                    objArr = object[0].getJSONArray("object");
                                                    for (int i = 0; i < objArr.length(); i++) {
                                                        // A new member list per activity is needed here,
                                                        // because each bean keeps its own list through
                                                        // setMembers.
                                                        List<ActMemberBean> members = new ArrayList<ActMemberBean>();
                                                        ActActivityBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActivityInfo(objArr.getJSONObject(i), members);
                                                        if (bean != null) {
                                                            String actId = "" + bean.getEntityId();
                                                            Log.d(TAG, "doInBackground: i:" + i + " actId:" + actId);
                                                            // Locally deleted activities are left out of the
                                                            // returned list, not just out of the cache.
                                                            if (!WEAActivityHelper.getInstance().beActInLocalDeletionList(actId)) {
                                                                // Members ride on the bean instead of going to the
                                                                // member table.
                                                                bean.setMembers(members);
                                                                actList.add(bean);
                                                            }
                                                        }
                                                    }
                                                    // The list is attached only after the loop finishes,
                                                    // so a failure inside the loop returns no list at
                                                    // all.
                                                    retCode.setObject(actList);

                                                    // A missing page object throws after the list was
                                                    // attached, leaving the list in place with code
                                                    // 1003.
                                                    page = object[0].getJSONObject("page");
                                                    WEAPageInfo retPageInfo = WEAJsonHelper.getInstance().ConvertJsonObjectToPageInfo(page);
                                                    retCode.setPage(retPageInfo);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // Code 1003 is the value this class uses for every
                                                    // parse failure it reports in a ResultRetCode or
                                                    // ResultPageRetCode.
                                                    retCode.setRetCode(1003);
                                                    retCode.setRetDesc(e.getMessage());
                                                }
                                                // The listener always receives a ResultPageRetCode
                                                // on this path, never null.
                                                return retCode;
                                            }

                                            @Override
                                            protected void onPostExecute(ResultPageRetCode result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                if (callBackLsner != null) {
                                                    callBackLsner.onFinish(result);
                                                }
                                            }
                                        }.execute(result);
                                    } else {
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * 查询公共源发布的活动，结果不保存到本地，通过回调返回
     *
     * @param userId
     * @param bRefresh
     * @param filterInfo
     * @param pageInfo
     * @param callBackLsner
     */
    @Override
    public void syncPubActsToLocal(long userId, final boolean bRefresh, Map<String, String> filterInfo, final Map<String, Integer> pageInfo, final WEACallbackListener callBackLsner) {
        if (userId <= 0 && callBackLsner != null) {
            callBackLsner.onFinish("ok");
        }

        // Queries public activities from act/FetchPubActs.action, with filters taken from
        // filterInfo. Nothing is stored locally; the list comes back in a ResultPageRetCode.
        String urlAction = "act/FetchPubActs.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        // The caller's userId fills both appUserId and userId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", "" + userId);
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);
        params.put("refresh", bRefresh ? "1" : "0");

        String nowPage = "0";
        String pageSize = "100";
        if (pageInfo.containsKey("nowPage")) nowPage = pageInfo.get("nowPage").toString();
        if (pageInfo.containsKey("pageSize")) pageSize = pageInfo.get("pageSize").toString();
        params.put("nowPage", nowPage);
        params.put("pageSize", pageSize);

        // filterInfo must not be null. CityName, DistrictName and PubActType are optional, and
        // each is read here.
        String city, district, actTypeStr;
        city = filterInfo.get("CityName");
        district = filterInfo.get("DistrictName");
        actTypeStr = filterInfo.get("PubActType");

        // Each filter goes into params only when non-empty, so an absent key and an empty value
        // behave the same.
        if (!TextUtils.isEmpty(city)) params.put("city", city);
        if (!TextUtils.isEmpty(district)) params.put("district", district);
        if (!TextUtils.isEmpty(actTypeStr)) params.put("type", actTypeStr);

        String operTypeStr;
        // PubOperType defaults to 1 when filterInfo lacks it.
        int operType = 1;
        operTypeStr = filterInfo.get("PubOperType");
        if (!TextUtils.isEmpty(operTypeStr)) {
            // A non-numeric value makes Integer.valueOf throw NumberFormatException out of this
            // method before any request is built.
            operType = Integer.valueOf(operTypeStr);
        }
        // The resolved value is always sent, even when it is the default.
        params.put("PubOperType", operType + "");
        // For an oper type of 1 or lower, the city from filterInfo is replaced by the default
        // area's text, so CityName only matters for higher types. Example: PubOperType "2" keeps
        // CityName, while a missing PubOperType sends the default area.
        if (operType <= 1) {
            // The default area comes from AddressUtil, not from filterInfo.
            HashMap<String, String> areaInfo = AddressUtil.getAreaInfoFromDefault();
            String provCity = AddressUtil.outAreaAddressPCD(areaInfo, true, false, true);
            if (TextUtils.isEmpty(provCity)) {
                provCity = "上海市";
            }
            // A fixed city name is used when the default area yields empty text, so the city
            // parameter is never empty on this path.
            params.put("city", provCity);
        }

        // ThatDayId, when present, narrows the query as thatDay.
        String thatDay = filterInfo.get("ThatDayId");
        if (!TextUtils.isEmpty(thatDay)) params.put("thatDay", thatDay);
        // 地理坐标位置
        String latStr = filterInfo.get("Latitude");
        String lngStr = filterInfo.get("Longitude");
        // Coordinates are sent only as a pair; when one is missing, neither is sent.
        if (!TextUtils.isEmpty(latStr) && !TextUtils.isEmpty(lngStr)) {
            params.put("latitude", latStr);
            params.put("longitude", lngStr);
        }
        // A false return skips the request, and the listener is never called.
        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                } else {
                                    JSONObject result = cryptParam.getResult();

                                    // Without an object key the listener gets "ok" instead of a
                                    // ResultPageRetCode.
                                    if (result.has("object")) {
                                        new AsyncTask<JSONObject, Void, ResultPageRetCode>() {
                                            @Override
                                            protected ResultPageRetCode doInBackground(JSONObject... object) {
                                                JSONArray objArr;
                                                JSONObject page;
                                                // retCode starts at 0; parse errors switch it to
                                                // 1003 with the exception text.
                                                ResultPageRetCode retCode = new ResultPageRetCode();
                                                retCode.setRetCode(0);

                                                try {
                                                    // The page is read before the list here, so page
                                                    // info survives a later failure while parsing the
                                                    // activities.
                                                    page = object[0].getJSONObject("page");
                                                    if (page != null) {
                                                        WEAPageInfo retPageInfo = WEAJsonHelper.getInstance().ConvertJsonObjectToPageInfo(page);
                                                        retCode.setPage(retPageInfo);
                                                    }

                                                    // The object key must hold an array; any other JSON
                                                    // type throws and sets code 1003.
                                                    objArr = object[0].getJSONArray("object");
                                                    // An empty array leaves the result object unset, so
                                                    // the listener sees code 0 with page info and no
                                                    // list.
                                                    if (objArr != null && objArr.length() > 0) {
                                                        List<ActActivityBean> actList = new ArrayList<ActActivityBean>();

                                                        for (int i = 0; i < objArr.length(); i++) {
                                                            List<ActMemberBean> members = new ArrayList<ActMemberBean>();
                                                            ActActivityBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActivityInfo(objArr.getJSONObject(i), members);
                                                            if (bean != null) {
                                                                String actId = "" + bean.getEntityId();
                                                                Log.d(TAG, "doInBackground: i:" + i + " actId:" + actId);
                                                                if (!WEAActivityHelper.getInstance().beActInLocalDeletionList(actId)) {
                                                                    // Members ride on each bean; nothing is written to
                                                                    // the member table.
                                                                    if (members != null) {
                                                                        bean.setMembers(members);
                                                                    }
                                                                    actList.add(bean);
                                                                }
                                                            }
                                                        }
                                                        // The list is attached only after the whole array
                                                        // was read.
                                                        retCode.setObject(actList);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    // Parse failures keep whatever page info was already
                                                    // set.
                                                    retCode.setRetCode(1003);
                                                    retCode.setRetDesc(e.getMessage());
                                                }
                                                return retCode;
                                            }

                                            @Override
                                            protected void onPostExecute(ResultPageRetCode result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                if (callBackLsner != null) {
                                                    callBackLsner.onFinish(result);
                                                }
                                            }
                                        }.execute(result);
                                    } else {
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * 查询指定时间段内每天的公共活动数量
     */
    @Override
    public void syncPubActTagWithDurtaion(long userId, Map<String, String> filterInfo, String start, String end, final WEACallbackListener callBackLsner) {
        if ((userId <= 0 || TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) && callBackLsner != null) {
            callBackLsner.onFinish("ok");
        }

        // Asks act/FetchPubActTags.action for the number of public activities per day between
        // start and end. It sends the same filters as syncPubActsToLocal, but without the
        // default-area city override.
        String urlAction = "act/FetchPubActTags.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        // The caller's userId fills both appUserId and userId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", "" + userId);
        params.put("sessionId", getSessionId());
        params.put("userId", "" + userId);

        // filterInfo must not be null; each filter is optional and sent only when non-empty.
        String city, distinct, actTypeStr;
        city = filterInfo.get("CityName");
        distinct = filterInfo.get("DistrictName");
        actTypeStr = filterInfo.get("PubActType");

        if (!TextUtils.isEmpty(city)) params.put("city", city);
        if (!TextUtils.isEmpty(distinct)) params.put("district", distinct);
        if (!TextUtils.isEmpty(actTypeStr)) params.put("type", actTypeStr);

        String operTypeStr;
        // PubOperType defaults to 1; a non-numeric value throws NumberFormatException out of this
        // method.
        int operType = 1;
        operTypeStr = filterInfo.get("PubOperType");
        if (!TextUtils.isEmpty(operTypeStr)) {
            operType = Integer.valueOf(operTypeStr);
        }
        // The value is sent even when it is the default.
        params.put("PubOperType", operType + "");

        // start and end go to the server as given. start is also parsed as yyyy-MM-dd when the
        // reply arrives, so it must use that format.
        params.put("startDate", start);
        params.put("endDate", end);

        // Coordinates are sent only as a pair.
        String latStr = filterInfo.get("Latitude");
        String lngStr = filterInfo.get("Longitude");
        if (!TextUtils.isEmpty(latStr) && !TextUtils.isEmpty(lngStr)) {
            params.put("latitude", latStr);
            params.put("longitude", lngStr);
        }
        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                } else {
                                    JSONObject result = cryptParam.getResult();

                                    if (result.has("object")) {
                                        // The task returns a ResultRetCode whose obj holds the day
                                        // map or null.
                                        new AsyncTask<JSONObject, Void, ResultRetCode>() {
                                            @Override
                                            protected ResultRetCode doInBackground(JSONObject... object) {
                                                // retCode starts at 0; any of the three caught
                                                // exceptions switches it to 1003.
                                                ResultRetCode retCode = new ResultRetCode();
                                                retCode.setRetCode(0);

                                                try {
                                                    // The reply's object is read as text: a
                                                    // comma-separated list of counts, one per day,
                                                    // starting at start.
                                                    String actTagListStr = object[0].getString("object");
                                                    // Keys are yyyy-MM-dd dates and values are the
                                                    // non-zero counts.
                                                    Map<String, Integer> dayMaps = new HashMap<String, Integer>();
                                                    // 解析tagsStr，以逗号分隔的每日活动数量，从开始日期算起
                                                    if (!TextUtils.isEmpty(actTagListStr)) {
                                                        // Splitting on commas gives one element per day;
                                                        // position i stands for start plus i days.
                                                        String[] tagArr = actTagListStr.split(",");
                                                        if (tagArr != null && tagArr.length > 0) {
                                                            // start is parsed once; the calendar returns to this
                                                            // date after each entry.
                                                            Date startDate = DateUtil.stringToDate(start, "yyyy-MM-dd");
                                                            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                                            Calendar cal = Calendar.getInstance();
                                                            cal.setTime(startDate);

                                                            // Each non-zero count is keyed by its date. Example:
                                                            // counts "0,3,0,1" give start plus one day mapped to
                                                            // 3 and start plus three days mapped to 1; the zero
                                                            // days are left out.
                                                            for (int i = 0; i < tagArr.length; i++) {
                                                                int count = Integer.valueOf(tagArr[i]);
                                                                if (count != 0) {
                                                                    // The calendar is moved i days forward from start,
                                                                    // not from the previous entry, which is why it is
                                                                    // reset after each use.
                                                                    cal.add(Calendar.DAY_OF_MONTH, i);
                                                                    dayMaps.put(df.format(cal.getTime()), count);
                                                                    // Restores the start date so the next add counts
                                                                    // from the start again.
                                                                    cal.setTime(startDate);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // An all-zero or empty list gives a null obj rather
                                                    // than an empty map, so callers must check for null.
                                                    if (dayMaps.isEmpty()) {
                                                        retCode.setObj(null);
                                                    } else {
                                                        retCode.setObj(dayMaps);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    retCode.setRetCode(1003);
                                                    retCode.setRetDesc(e.getMessage());
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                    retCode.setRetCode(1003);
                                                    retCode.setRetDesc(e.getMessage());
                                                } catch (PropertyErrorException e) {
                                                    e.printStackTrace();
                                                    retCode.setRetCode(1003);
                                                    retCode.setRetDesc(e.getMessage());
                                                }
                                                return retCode;
                                            }

                                            @Override
                                            protected void onPostExecute(ResultRetCode result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                if (callBackLsner != null) {
                                                    callBackLsner.onFinish(result);
                                                }
                                            }
                                        }.execute(result);
                                    } else {
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * 查询活动或印象下的所有消息内容
     *
     * @param activityId
     * @param callBackLsner
     */
    @Override
    public void syncActMessagesOfAct(long activityId, boolean bRefresh, Map<String, Integer> pageInfo, final WEACallbackListener callBackLsner) {
        // Pages an activity's messages from act/FetchMesgsOfAct.action into the local message
        // table and answers with page info. pageInfo must not be null.
        String urlAction = "act/FetchMesgsOfAct.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("activityId", "" + activityId);
        params.put("userId", "" + getCurrUserId());
        // Refresh is sent as the text 1 or 0.
        params.put("refresh", bRefresh ? "1" : "0");
        String nowPage = "0";
        String pageSize = "100";
        // Defaults are page 0 and size 100 when pageInfo lacks the keys.
        if (pageInfo.containsKey("nowPage")) nowPage = pageInfo.get("nowPage").toString();
        if (pageInfo.containsKey("pageSize")) pageSize = pageInfo.get("pageSize").toString();
        params.put("nowPage", nowPage);
        params.put("pageSize", pageSize);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                } else {
                                    JSONObject result = cryptParam.getResult();

                                    if (result.has("object")) {
                                        new AsyncTask<JSONObject, Void, Object>() {
                                            @Override
                                            protected Object doInBackground(JSONObject... object) {
                                                JSONArray objArr;
                                                JSONObject page;
                                                WEAPageInfo retPageInfo = null;

                                                try {
                                                    // The object key must hold an array; otherwise the
                                                    // task ends with null page info.
                                                    objArr = object[0].getJSONArray("object");
                                                    for (int i = 0; i < objArr.length(); i++) {
                                                        // Each entry is converted to a message bean before
                                                        // its state is checked.
                                                        ActMessageBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActMsgInfo(objArr.getJSONObject(i));
                                                        // A message with state 4 is deleted locally instead
                                                        // of stored, so removals on the server reach the
                                                        // cache through the same sync.
                                                        if (bean.getState() != null && bean.getState() == 4) {
                                                            WEAActMessageBeanDaoHelper.getInstance().deleteData(bean.getEntityId());
                                                        } else
                                                            WEAActMessageBeanDaoHelper.getInstance().addData(bean);
                                                    }
                                                    // Page info comes from the reply when present.
                                                    if (object[0].has("page")) {
                                                        page = object[0].getJSONObject("page");
                                                        retPageInfo = WEAJsonHelper.getInstance().ConvertJsonObjectToPageInfo(page);
                                                    } else {
                                                        // Without a page object, a WEAPageInfo is built from
                                                        // the fixed values 1 and 10 with the received count
                                                        // between them.
                                                        retPageInfo = new WEAPageInfo(1, objArr.length(), 10);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Null after a parse failure; messages saved before
                                                // it stay cached.
                                                return retPageInfo;
                                            }

                                            @Override
                                            protected void onPostExecute(Object result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                if (callBackLsner != null) {
                                                    callBackLsner.onFinish(result);
                                                }
                                            }
                                        }.execute(result);
                                    } else {
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * 增加评论内容 消息内容
     *
     * @param item
     * @param bLocal
     * @param callBackLsner
     */
    @Override
    public void addActMessage(ActMessageBean item, boolean bLocal, final WEACallbackListener callBackLsner) {
        // Posts a new message through act/AddActMesg.action. With bLocal true the method does
        // nothing, and the listener is not called.
        if (!bLocal) {
            String urlAction = "act/AddActMesg.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + getCurrUserId());
            params.put("sessionId", getSessionId());
            // The activity id and sender fields come from the item; appUserId is the current user.
            params.put("activityId", "" + item.getActivityId());
            params.put("message", item.getMessage());
            params.put("senderId", "" + item.getSenderId());
            // receiverId and receiverName are optional and left out of params when null, so a
            // message without a receiver carries only sender fields.
            if (item.getReceiverId() != null)
                params.put("receiverId", "" + item.getReceiverId());
            // senderName is always included.
            params.put("senderName", item.getSenderName());
            if (item.getReceiverName() != null)
                params.put("receiverName", item.getReceiverName());

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if (bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(
                        builder.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if (retVal != null) { // have an error return.
                                        String desc = retVal;
                                        if (desc == null || desc.length() == 0) desc = "未知错误";
                                        final VolleyError error = new VolleyError(desc);
                                        if (callBackLsner != null) {
                                            callBackLsner.onError(error);
                                        }
                                    } else {
                                        JSONObject result = cryptParam.getResult();

                                        if (result.has("object")) {
                                            Log.d(TAG, "onResponse: objects:");
                                            // The background task saves the server's copy of the
                                            // message and updates the activity's count.
                                            new AsyncTask<JSONObject, Void, ResultRetCode>() {
                                                @Override
                                                protected ResultRetCode doInBackground(JSONObject... object) {
                                                    ResultRetCode retCode = new ResultRetCode();
                                                    retCode.setRetCode(0);

                                                    JSONObject obj;
                                                    try {
                                                        // The object key must hold a single message object.
                                                        obj = object[0].getJSONObject("object");
                                                        ActMessageBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActMsgInfo(obj);
                                                        WEAActMessageBeanDaoHelper.getInstance().addData(bean);
                                                        // After the message is saved, the cached activity's
                                                        // message count is raised by one. A missing activity
                                                        // is left alone.
                                                        ActActivityBean act = findActivityById(bean.getActivityId());
                                                        if (act != null) {
                                                            // A null count is treated as 0, so the first message
                                                            // sets it to 1.
                                                            int msgNum = act.getMsgsNum() != null ? act.getMsgsNum() : 0;
                                                            msgNum = msgNum + 1;
                                                            act.setMsgsNum(msgNum);
                                                            WEAActivityBeanDaoHelper.getInstance().addData(act);
                                                        }
                                                        // The new message's entity id is returned as text in
                                                        // obj.
                                                        retCode.setObj("" + bean.getEntityId());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        // Parse failures set code 1003 with the exception
                                                        // text.
                                                        retCode.setRetCode(1003);
                                                        retCode.setRetDesc(e.getMessage());
                                                    }
                                                    return retCode;
                                                }

                                                @Override
                                                protected void onPostExecute(ResultRetCode result) {
                                                    Log.e(TAG, "--------onPostExecute-----");
                                                    if (callBackLsner != null) {
                                                        callBackLsner.onFinish(result);
                                                    }
                                                }
                                            }.execute(result);
                                        } else {
                                            if (callBackLsner != null) {
                                                callBackLsner.onFinish("ok");
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    final VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }, params);

                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * 删除评论内容 消息内容
     *
     * @param actId
     * @param msgId
     * @param bLocal
     */
    @Override
    public void removeActMessage(long actId, long msgId, boolean bLocal, final WEACallbackListener callBackLsner) {
        // Local removal deletes only the message row and calls no listener. The remote path posts
        // act/RemoveActMesg.action and lowers the cached count once the server accepts.
        if (bLocal) {
            WEAActMessageBeanDaoHelper.getInstance().deleteData(msgId);
        } else {
            String urlAction = "act/RemoveActMesg.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + getCurrUserId());
            params.put("sessionId", getSessionId());
            params.put("activityId", "" + actId);
            // The message id travels as mesgId alongside the activity id.
            params.put("mesgId", "" + msgId);

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if (bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(
                        builder.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if (retVal != null) { // have an error return.
                                        String desc = retVal;
                                        if (desc == null || desc.length() == 0) desc = "未知错误";
                                        final VolleyError error = new VolleyError(desc);
                                        if (callBackLsner != null) {
                                            callBackLsner.onError(error);
                                        }
                                    } else {
                                        // The decoded result is not inspected; success alone
                                        // triggers the count update.
                                        cryptParam.getResult();

                                        // The cached count drops by one, clamped at 0; an activity
                                        // with a null count is left untouched. Example: a count of
                                        // 1 becomes 0, and 0 stays 0.
                                        ActActivityBean act = findActivityById(actId);
                                        if (act != null && act.getMsgsNum() != null) {
                                            int msgNum = act.getMsgsNum();
                                            msgNum = msgNum - 1;
                                            if (msgNum < 0) msgNum = 0;
                                            act.setMsgsNum(msgNum);
                                            WEAActivityBeanDaoHelper.getInstance().addData(act);
                                        }

                                        // The listener hears "ok" only after the local count
                                        // update.
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    final VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }, params);

                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * 查询前N条的最新的 消息内容
     *
     * @param actId
     * @param bLocal
     */
    @Override
    public List<ActMessageBean> findTopNMessagesByActId(long actId, boolean bLocal, int count) {
        // Reads from the local store whatever bLocal holds, and hands count through to the DAO.
        return WEAActMessageBeanDaoHelper.getInstance().getTop3Records(actId, count);
    }

    /**
     * 查询指定活动下的所有的消息列表
     *
     * @param actId
     */
    @Override
    public List<ActMessageBean> findAllMsgsByActIdLocally(long actId) {
        // Local read of all stored messages for the activity.
        return WEAActMessageBeanDaoHelper.getInstance().getAllRecords(actId);
    }

    /**
     * 增加活动或印象的like
     *
     * @param activityId
     * @param userId
     * @param bAdded       增加（true）或减少（false）
     * @param bLocal
     * @param callBackLsner
     */
    @Override
    public void addActLikes(long activityId, long userId, boolean bAdded, boolean bLocal, final WEACallbackListener callBackLsner) {
        // Only the remote path does anything. A local call returns without changing the stored
        // like count or calling the listener.
        if (!bLocal) {
            // This branch runs only when bLocal is false, so addActStats always takes its remote
            // path, with oper 3.
            addActStats(activityId, userId, bAdded, (byte) 3, bLocal, callBackLsner);
        }
    }

    /**
     * 增加活动或印象的 评论数量，增加活动或印象的like, 增加活动或印象的 浏览或 刷新 行为 数量
     *
     * @param activityId
     * @param userId
     * @param bAdded        增加（true）或减少（false）
     * @param oper
     * @param callBackLsner
     */
    @Override
    public void addActStats(long activityId, long userId, boolean bAdded, byte oper, boolean bLocal, final WEACallbackListener callBackLsner) {
        // Local mode adjusts the stored counter chosen by oper. Remote mode posts the same change
        // to act/AddActStats.action and leaves the local row as it is.
        if (bLocal) {
            // bAdded picks increment or decrement inside the DAO.
            WEAActivityBeanDaoHelper.getInstance().updateActStats(activityId, oper, bAdded);
        } else {
            String urlAction = "act/AddActStats.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + getCurrUserId());
            params.put("sessionId", getSessionId());
            params.put("activityId", "" + activityId);
            params.put("senderId", "" + userId);
            // userId goes out as senderId; appUserId is always the current user. added is sent as
            // 1 or 0.
            params.put("added", bAdded ? "1" : "0");
            // oper goes as its decimal text, so 3 becomes "3".
            params.put("oper", "" + oper);
            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if (bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(
                        builder.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if (retVal != null) { // have an error return.
                                        String desc = retVal;
                                        if (desc == null || desc.length() == 0) desc = "未知错误";
                                        final VolleyError error = new VolleyError(desc);
                                        if (callBackLsner != null) {
                                            callBackLsner.onError(error);
                                        }
                                    } else {
                                        JSONObject result = cryptParam.getResult();

                                        // The reply's object is only noticed, not parsed.
                                        if (result.has("object")) {
                                            Log.d(TAG, "onResponse: objects:");

                                        }
                                        // Every decoded success ends with "ok".
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    final VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }, params);

                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * 同步活动或印象下的所有 like 内容
     *
     * @param activityId
     * @param userId
     * @param callBackLsner
     */
    @Override
    public void syncActLikesOfAct(long activityId, long userId, final WEACallbackListener callBackLsner) {
        // Fetches like data for an activity. The reply's object is read as a single like record,
        // saved locally, and its id returned in a ResultRetCode.
        String urlAction = "act/FetchLikesOfAct.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("activityId", "" + activityId);
        // userId is whichever user the caller names; appUserId is the current user.
        params.put("userId", "" + userId);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                } else {
                                    JSONObject result = cryptParam.getResult();

                                    // Without an object key the listener gets "ok" instead of a
                                    // ResultRetCode.
                                    if (result.has("object")) {
                                        Log.d(TAG, "onResponse: objects:");
                                        new AsyncTask<JSONObject, Void, ResultRetCode>() {
                                            @Override
                                            protected ResultRetCode doInBackground(JSONObject... object) {
                                                ResultRetCode retCode = new ResultRetCode();
                                                retCode.setRetCode(0);

                                                JSONObject obj;
                                                try {
                                                    // The object must be a single JSON object; an array
                                                    // here throws and sets code 1003.
                                                    obj = object[0].getJSONObject("object");
                                                    ActLikesBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActLikes(obj);
                                                    WEAActLikesBeanDaoHelper.getInstance().addData(bean);
                                                    // The saved like's entity id is returned as text.
                                                    retCode.setObj("" + bean.getEntityId());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    retCode.setRetCode(1003);
                                                    retCode.setRetDesc(e.getMessage());
                                                }
                                                return retCode;
                                            }

                                            @Override
                                            protected void onPostExecute(ResultRetCode result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                if (callBackLsner != null) {
                                                    callBackLsner.onFinish(result);
                                                }
                                            }
                                        }.execute(result);
                                    } else {
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * 读取活动或印象下的所有 like 发送者
     *
     * @param actId
     */
    @Override
    public List<String> getLikesSenders(long actId) {
        // Local read of the like senders for the activity.
        return WEAActLikesBeanDaoHelper.getInstance().getSenders(actId);
    }

    /**
     * 读取活动或印象下的所有 like 发送者名称
     *
     * @param actId
     */
    @Override
    public List<String> getLikesSenderNames(long actId) {
        // Local read of the sender names for the activity.
        return WEAActLikesBeanDaoHelper.getInstance().getSenderNames(actId);
    }


    /**
     * @param activityId    活动ID
     * @param userId
     * @param callBackLsner
     * @Description: 查询 本人是否 参与了对此活动的 👍
     */
    @Override
    public void checkMyLikesOfAct(long activityId, long userId, boolean bLocal, final WEACallbackListener callBackLsner) {
        // Local mode reports through the callback: onFinish("ok") when the user is among the
        // senders, onError with "notFound" otherwise. Without a listener the check has no visible
        // effect.
        if (bLocal) {
            boolean bIn = WEAActLikesBeanDaoHelper.getInstance().checkIsUserInSenders(activityId, userId);
            if (callBackLsner != null) {
                if (bIn) {
                    callBackLsner.onFinish("ok");
                } else {
                    // A negative answer is delivered as an error, so callers must tell it apart
                    // from a real failure by its message.
                    VolleyError error = new VolleyError("notFound");
                    callBackLsner.onError(error);
                }
            }
        } else {
            // Remote mode asks act/CheckMyLikesOfAct.action.
            String urlAction = "act/CheckMyLikesOfAct.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + getCurrUserId());
            params.put("sessionId", getSessionId());
            params.put("activityId", "" + activityId);
            params.put("userId", "" + userId);

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if (bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(
                        builder.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if (retVal != null) { // have an error return.
                                        String desc = retVal;
                                        if (desc == null || desc.length() == 0) desc = "未知错误";
                                        final VolleyError error = new VolleyError(desc);
                                        if (callBackLsner != null) {
                                            callBackLsner.onError(error);
                                        }
                                    } else {
                                        // Any decoded success reply counts as a positive answer;
                                        // the result body is not inspected.
                                        cryptParam.getResult();

                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    final VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }, params);

                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * 更新本地活动，消息 & readCount,
     *
     * @param activityId
     * @param num
     * @param bLikes
     * @return
     */
    @Override
    public void updateLikesMsgsOfActLocally(long activityId, int num, boolean bLikes) {
        // Adjusts the stored likes or message figure through the DAO; bLikes picks which, and num
        // is passed through.
        WEAActivityBeanDaoHelper.getInstance().updateActLikesMsgs(activityId, num, bLikes);
    }

    /**
     * 针对活动，清除 Likes / Msgs 的未读标识位
     *
     * @param activityId
     * @param category
     * @return
     */
    @Override
    public boolean clearLikesMsgsTagsOfAct(long activityId, byte category, boolean bLikes, boolean bMsgs) {
        // Returns the DAO's outcome of clearing the chosen tags for the activity.
        return WEAActivityBeanDaoHelper.getInstance().clearActLikesMsgsTag(activityId, category, bLikes, bMsgs);
    }

    /**
     * 详细资料下 读取 相对应的 文本内容文件
     */
    @Override
    public void syncActDetailContentDataFile(long activityId, long creatorId, boolean bRefresh, final WEACallbackListener callBackLsner) {
        // Resolves the detail data file name for the activity.
        String dataFileName = WEAActivityHelper.getInstance().getFileNameOfDetailData(activityId);
        // The remote URL is built under the creator only for a non-empty name.
        String remoteUrl = TextUtils.isEmpty(dataFileName) ? null : WEAActivityHelper.getInstance().getRemoteUrlOfImage(creatorId, dataFileName);
        // The download writes to the same MD5-mapped path that uploadImageFile reads.
        syncActFileRemotely(dataFileName, remoteUrl, callBackLsner);
    }

    /**
     * 从远程地址下载文件内容，保存到本地 MD5 路径的文件中
     *
     * @param fileName
     * @param fileUrl
     * @param callBackLsner
     */
    public void syncActFileRemotely(String fileName, String fileUrl, final WEACallbackListener callBackLsner) {
        // No form parameters are sent: this is a plain string request to fileUrl with the shared
        // headers.
        Map<String, String> params = null;
        // The request delivers the body as a String.
        WEAStringVolleyRequest myReq = new WEAStringVolleyRequest(fileUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null body calls neither listener method.
                if (response != null) {
                    try {
                        // The plain image path is built from the file name first.
                        String filePath = FrameworkUtil.getFullPathOfImageFile(fileName);
                        // The body lands under the MD5 form of the path, the same mapping
                        // uploadImageFile and removeImgFileForKey use, so later readers find it
                        // there.
                        filePath = StringUtils.genMD5FilePath(filePath);
                        // Opening the stream creates or overwrites the file.
                        FileOutputStream outputStream = new FileOutputStream(filePath);
                        try {
                            // getBytes uses the platform default charset, which is UTF-8 on
                            // Android.
                            outputStream.write(response.getBytes());
                        } finally {
                            // The finally block closes the stream even when write fails; the
                            // exception still reaches the catch below.
                            outputStream.close();
                        }
                        if (callBackLsner != null) {
                            callBackLsner.onFinish("ok");
                        }
                    } catch (Exception e) {
                        // Any failure while writing is logged and passed on as onError with the
                        // exception message.
                        Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                        e.printStackTrace();
                        if (callBackLsner != null) {
                            callBackLsner.onError(new VolleyError(e.getMessage()));
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors are logged and passed through unchanged.
                error.printStackTrace();
                if (callBackLsner != null) {
                    callBackLsner.onError(error);
                }
            }
        }, params);
        myReq.setHeaders(getHeaders());
        WEAVolleyHelper.getInstance().add(myReq);
    }

    /**
     * 读取单个图片的标签内容
     *
     * @param fileName
     * @return
     */
    @Override
    public ActFileBean findActFileOfAct(long actId, String fileName) {
        // Local lookup of one file record by activity and file name.
        return WEAActFileBeanDaoHelper.getInstance().findActFileOfAct(actId, fileName);
    }

    /**
     * 更新 tags 信息
     *
     * @param fileName
     * @param tags
     * @param bLocal
     * @param callBackLsner
     */
    @Override
    public void updateTagsOfActImg(long actId, String fileName, String tags, boolean bLocal, final WEACallbackListener callBackLsner) {
        // Local mode updates the stored tags directly. Remote mode posts them to
        // file/UpdateTagsForActFile.action and repeats the update locally only after the server
        // accepts.
        if (bLocal) {
            // The local update calls no listener.
            WEAActFileBeanDaoHelper.getInstance().updateTagsOfActImg(actId, fileName, tags);
        } else {
            // The file action lives under the file/ prefix rather than act/.
            String urlAction = "file/UpdateTagsForActFile.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + getCurrUserId());
            params.put("sessionId", getSessionId());
            params.put("actId", "" + actId);
            params.put("fileName", fileName);
            // Null tags are sent as an empty string.
            params.put("tags", tags == null ? "" : tags);
            // Both appUserId and userId carry the current user.
            params.put("userId", "" + getCurrUserId());

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if (bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(
                        builder.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if (retVal != null) { // have an error return.
                                        String desc = retVal;
                                        if (desc == null || desc.length() == 0) desc = "未知错误";
                                        final VolleyError error = new VolleyError(desc);
                                        if (callBackLsner != null) {
                                            callBackLsner.onError(error);
                                        }
                                    } else {
                                        // Calling itself with bLocal true and no listener writes
                                        // the accepted tags to the local row before the caller
                                        // hears "ok".
                                        updateTagsOfActImg(actId, fileName, tags, true, null);
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    final VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }, params);

                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * 查询活动或印象下的所有的图片 列表
     *
     * @param activityId
     * @param srcType       文件来源类型
     * @param bRefresh
     * @param pageInfo
     * @param callBackLsner
     */
    @Override
    public void syncActFilesOfAct(long activityId, byte srcType, boolean bRefresh, Map<String, Integer> pageInfo, final WEACallbackListener callBackLsner) {
        // Syncs an activity's file list from file/FetchActFilesOfAct.action. Entries with state 4
        // are removed from the local store and the image cache, the rest are saved, and page info
        // is returned.
        String urlAction = "file/FetchActFilesOfAct.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("actId", "" + activityId);
        params.put("userId", "" + getCurrUserId());
        // srcType is sent only when positive.
        if (srcType > 0) params.put("srcType", "" + srcType);
        params.put("refresh", bRefresh ? "1" : "0");
        String nowPage = "0";
        String pageSize = "100";
        // pageInfo must not be null; defaults are page 0 and size 100.
        if (pageInfo.containsKey("nowPage")) nowPage = pageInfo.get("nowPage").toString();
        if (pageInfo.containsKey("pageSize")) pageSize = pageInfo.get("pageSize").toString();
        params.put("nowPage", nowPage);
        params.put("pageSize", pageSize);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                } else {
                                    JSONObject result = cryptParam.getResult();

                                    if (result.has("object")) {
                                        new AsyncTask<JSONObject, Void, Object>() {
                                            @Override
                                            protected Object doInBackground(JSONObject... object) {
                                                JSONArray objArr;
                                                JSONObject page;
                                                WEAPageInfo retPageInfo = null;

                                                try {
                                                    // Files to keep or update locally.
                                                    List<ActFileBean> remoteBeans = new ArrayList<ActFileBean>();
                                                    // Files the server marks as removed.
                                                    List<ActFileBean> toBeRemovedBeans = new ArrayList<ActFileBean>();

                                                    objArr = object[0].getJSONArray("object");
                                                    for (int i = 0; i < objArr.length(); i++) {
                                                        ActFileBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActFileInfo(objArr.getJSONObject(i));
                                                        // Entries are split first: state 4 marks a removal,
                                                        // any other state a file to keep.
                                                        if (bean.getState() != null && bean.getState() == 4) {
                                                            toBeRemovedBeans.add(bean);
                                                        } else {
                                                            remoteBeans.add(bean);
                                                        }
                                                    }
                                                    // Page info comes from the reply when present.
                                                    if (object[0].has("page")) {
                                                        page = object[0].getJSONObject("page");
                                                        retPageInfo = WEAJsonHelper.getInstance().ConvertJsonObjectToPageInfo(page);
                                                    } else {
                                                        // Without a page object, a WEAPageInfo is built from
                                                        // 1, the received count and 100.
                                                        retPageInfo = new WEAPageInfo(1, objArr.length(), 100);
                                                    }

                                                    // The local list comes from findAllActFilesByActId,
                                                    // which leaves out thumbnails and returns null when
                                                    // nothing matches.
                                                    List<ActFileBean> localBeans = findAllActFilesByActId(activityId, srcType);
                                                    int count = 0;
                                                    // With no local files, each removed name is still
                                                    // passed to removeImgFileForKey. That call clears
                                                    // the record and the cached image on its own
                                                    // background task, and requests no remote delete
                                                    // because bRemote is false.
                                                    if (StringUtils.isNullOrEmpty(localBeans)) {
                                                        count = toBeRemovedBeans.size();
                                                        for (int k = 0; k < count; k++) {
                                                            ActFileBean bean = toBeRemovedBeans.get(k);
                                                            if (bean != null) {
                                                                String fileName = bean.getFileName();
                                                                // Delete type 1 is passed through; it only matters
                                                                // for a remote delete, which is off here.
                                                                removeImgFileForKey(fileName, activityId, true, false, (byte) 1);
                                                            }
                                                        }
                                                    } else {
                                                        // Otherwise each removal is matched by file name
                                                        // against the local list. Example: two removals and
                                                        // five local files make ten name comparisons.
                                                        int localCount = localBeans.size();
                                                        int removeCount = toBeRemovedBeans.size();
                                                        for (int i = 0; i < removeCount; i++) {
                                                            ActFileBean removedBean = toBeRemovedBeans.get(i);
                                                            if (removedBean != null) {
                                                                for (int j = 0; j < localCount; j++) {
                                                                    ActFileBean localBean = localBeans.get(j);
                                                                    // Local names must not be null, since equals is
                                                                    // called on them.
                                                                    if (localBean != null && localBean.getFileName().equals(removedBean.getFileName())) {
                                                                        // A match deletes its row by id.
                                                                        WEAActFileBeanDaoHelper.getInstance().deleteData(localBean.getEntityId());
                                                                        String fileName = localBean.getFileName();
                                                                        // The record and cached image are then also cleared
                                                                        // by name.
                                                                        removeImgFileForKey(fileName, activityId, true, false, (byte) 1);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // Kept entries are written last; null beans are
                                                    // skipped.
                                                    count = remoteBeans.size();
                                                    for (int i = 0; i < count; i++) {
                                                        ActFileBean bean = remoteBeans.get(i);
                                                        if (bean != null)
                                                            WEAActFileBeanDaoHelper.getInstance().addData(bean);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Page info is null when a parse error occurred;
                                                // entries handled before it keep their local
                                                // changes.
                                                return retPageInfo;
                                            }

                                            @Override
                                            protected void onPostExecute(Object result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                if (callBackLsner != null) {
                                                    callBackLsner.onFinish(result);
                                                }
                                            }
                                        }.execute(result);
                                    } else {
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }


    /**
     * 查询活动或印象下的所有的图片 列表（不含缩略图，按创建时间排序）
     *
     * @param actId
     * @param srcType    文件来源类型
     */
    @Override
    public List<ActFileBean> findAllActFilesByActId(long actId, int srcType) {
        // Reads the activity's files of the source type, drops any whose name contains
        // "thumbnail", and sorts the rest by creation time.
        List<ActFileBean> beans = WEAActFileBeanDaoHelper.getInstance().getAllDataWithSrcType(actId, srcType);

        // Returns null rather than an empty list when the DAO finds nothing.
        if (beans == null || beans.size() == 0) return null;

        Log.d(TAG, "findAllActFilesByActId: orgin size:" + beans.size());
        // Filtering works on a copy, so the loop over the original list is not disturbed by
        // removals.
        List<ActFileBean> filterBeans = new ArrayList<ActFileBean>(beans.size());
        filterBeans.addAll(beans);
        // Every file name must be non-null, since indexOf is called on it.
        for(ActFileBean bean : beans){
            // A substring test, so any name with "thumbnail" anywhere in it is dropped.
            if(bean.getFileName().indexOf("thumbnail") >= 0){
                filterBeans.remove(bean);
            }
        }
        Log.d(TAG, "findAllActFilesByActId: filter size:" + filterBeans.size());

        // Sorting happens after filtering, so thumbnails never affect the order.
        Collections.sort(filterBeans, new Comparator<ActFileBean>() {
            @Override
            public int compare(ActFileBean b1, ActFileBean b2) {
                int retVal = 1;
                // Ascending by creation time, with null times placed after all dated entries, and
                // two null times treated as equal. Example: times 5, null, 3 sort to 3, 5, null.
                if(b1.getCreatedTime() == null) retVal = b2.getCreatedTime() == null ? 0 : 1;
                else if(b2.getCreatedTime() == null) retVal = -1;
                else retVal = b1.getCreatedTime().compareTo(b2.getCreatedTime());
                return retVal;
            }
        });
        // The list can be empty when every file was a thumbnail.
        return filterBeans;
    }

    /**
     * 清空活动下所有的图片记录
     *
     * @param actId
     * @param srcType
     */
    @Override
    public void clearAllActFilesByActId(long actId, int srcType) {
        // Local removal of every file record of the activity and source type.
        WEAActFileBeanDaoHelper.getInstance().removeAllFilesOfAct(actId, srcType);
    }

    /**
     * 查询活动或印象下的记录的数量
     *
     * @param actId
     * @param srcType
     * @return
     */
    @Override
    public long countAllMineFilesWithSrcType(long actId, int srcType, long userId) {
        // Local count of the user's files for the activity and source type.
        return WEAActFileBeanDaoHelper.getInstance().countAllMineDataWithSrcType(actId, srcType, userId);
    }

    /**
     * 查询活动成员字段
     *
     * @param actId
     * @param userId
     * @return
     */
    @Override
    public ActMemberBean getActMemberWithUserId(long actId, long userId) {
        // Local lookup of one member by activity and user.
        return WEAActMemberBeanDaoHelper.getInstance().getActMemberWithId(actId, userId);
    }

    /**
     * 查询活动或印象下的所有的活动人员 列表
     *
     * @param actId
     * @return
     */
    @Override
    public List<ActMemberBean> findAllMembersOfAct(long actId) {
        // Local read of every member of the activity.
        return WEAActMemberBeanDaoHelper.getInstance().getAllDataWithActId(actId);
    }

    /**
     * 获取所有PubActType
     *
     * @param version
     * @param specSessionId
     * @param callBackLsner
     */
    @Override
    public void syncAllPubActTypes(String version, String specSessionId, final WEACallbackListener callBackLsner) {
        // Replaces the stored public activity types with the server's list from
        // act/FetchPubActTypes.action.
        String urlAction = "act/FetchPubActTypes.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", "" + getCurrUserId());
        // specSessionId, when given, takes the place of the stored session id.
        if (specSessionId != null) params.put("sessionId", specSessionId);
        else params.put("sessionId", getSessionId());
        params.put("userId", "" + getCurrUserId());
        // A null version is sent as "0".
        params.put("version", version == null ? "0" : version);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                } else {
                                    JSONObject result = cryptParam.getResult();

                                    if (result.has("object")) {
                                        Log.d(TAG, "syncAllPubActTypes onResponse: objects:");
                                        new AsyncTask<JSONObject, Void, Object>() {
                                            @Override
                                            protected Object doInBackground(JSONObject... object) {
                                                JSONArray objArr;
                                                // The table is cleared before the array is read, so
                                                // a reply whose object is not an array leaves no
                                                // types stored; the listener still gets "ok".
                                                try {
                                                    // delete all data firstly,
                                                    PubActTypeBeanDaoHelper.getInstance().deleteAll();

                                                    // Each entry is converted and added after the clear.
                                                    objArr = object[0].getJSONArray("object");
                                                    Log.d(TAG, "doInBackground: types:" + objArr.length());
                                                    for (int i = 0; i < objArr.length(); i++) {
                                                        PubActTypeBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActTypeInfo(objArr.getJSONObject(i));
                                                        PubActTypeBeanDaoHelper.getInstance().addData(bean);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // The result is "ok" whether or not parsing
                                                // succeeded.
                                                return "ok";
                                            }

                                            @Override
                                            protected void onPostExecute(Object result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                if (callBackLsner != null) {
                                                    callBackLsner.onFinish(result);
                                                }
                                            }
                                        }.execute(result);
                                    } else {
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    @Override
    public void createAct(ActActivityBean bean, boolean local, final WEACallbackListener callBackLsner) {
        // Only the remote path runs; with local true nothing happens. The bean is stamped with the
        // new-activity state before its fields are copied.
        if (!local) {
            String urlAction = "act/AddAct.action";
            // Posts to act/AddAct.action.
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            // set activity status
            bean.setStatus((byte) EActState.ActStateNew.getValue());

            // params is filled inside the try block because date formatting can throw.
            Map<String, String> params = new HashMap<String, String>();
            // Several null fields are replaced by defaults that are written back into the bean
            // itself, so the caller's object changes: maxCandidatee 0, category 1, switchesTag
            // none, reminder and recurrence type 0, needEnroll false, footprintOrActId 0.
            try {
                params.put("appUserId", "" + getCurrUserId());
                params.put("sessionId", getSessionId());
                params.put("userId", "" + getCurrUserId());
                // Text fields are put as they are, so null values also go into the map.
                params.put("type", bean.getType());
                params.put("title", bean.getTitle());
                // Dates use the yyyy-MM-dd HH:mm:ss pattern. If formatting throws, the catch below
                // stops filling params and the request goes out with only the fields set so far.
                if (bean.getBeginTime() != null)
                    params.put("beginTime", DateUtil.dateToString(bean.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
                if (bean.getEndTime() != null)
                    params.put("endTime", DateUtil.dateToString(bean.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
                if (bean.getAcceptingEndTime() != null)
                    params.put("acceptingEndTime", DateUtil.dateToString(bean.getAcceptingEndTime(), "yyyy-MM-dd HH:mm:ss"));
                params.put("address", bean.getAddress());
                params.put("feePay", bean.getFeePay());
                params.put("cfgRefund", bean.getCfgRefund());
                params.put("appVer", bean.getAppVer());
                params.put("enrollItems", bean.getEnrollItems());
                params.put("attrContentFileName", bean.getAttrContentFileName());
                params.put("scheduleInfo", bean.getScheduleInfo());
                params.put("tagsInfo", bean.getTagsInfo());
                // tempUserIdList   以;分割
                String groupAndUserIdList = "";
                // memberGroupIdList supplies the group and user ids sent as tempUserIdList.
                if (bean.memberGroupIdList() != null) {
                    groupAndUserIdList = bean.memberGroupIdList();
                }
                // A semicolon is always appended, so an empty list is sent as ";" and a list "a"
                // as "a;".
                groupAndUserIdList += ";";
                params.put("tempUserIdList", groupAndUserIdList);
                if (bean.getMaxCandidatee() == null) bean.setMaxCandidatee(0);
                params.put("maxCandidatee", "" + bean.getMaxCandidatee());
                params.put("myLocationInfo", bean.getMyLocationInfo());
                // Missing coordinates are sent as the text 0.0.
                params.put("latitude", "" + (bean.getLatitude() == null ? "0.0" : bean.getLatitude()));
                params.put("longitude", "" + (bean.getLongitude() == null ? "0.0" : bean.getLongitude()));
                params.put("desc", bean.getDesc());
                // A null category becomes 1, both in the bean and in params.
                if (bean.getCategory() == null) bean.setCategory((byte) 1);
                params.put("category", "" + bean.getCategory());

                // A null subCategory is sent as "0".
                params.put("subCategory", bean.getSubCategory() == null ? "0" : "" + bean.getSubCategory());

                // The status sent is the new-activity state stamped above.
                params.put("status", "" + bean.getStatus());

                // A null switchesTag becomes the none value from EActSwitchTagType.
                if (bean.getSwitchesTag() == null) bean.setSwitchesTag((byte) EActSwitchTagType.ActSwitchWithNone.getValue());
                params.put("switchesTag", "" + bean.getSwitchesTag());
                if (bean.getReminderOffsetType() == null) bean.setReminderOffsetType((byte) 0); //0x00
                params.put("reminderOffsetType", "" + bean.getReminderOffsetType());

                if (bean.getRecurrenceType() == null) bean.setRecurrenceType((byte) 0); //0x00
                params.put("recurrenceType", "" + bean.getRecurrenceType());

                if (bean.getNeedEnroll() == null) bean.setNeedEnroll(false);
                params.put("needEnroll", bean.getNeedEnroll() ? "1" : "0");

                params.put("actIconFileName", bean.getActIconFileName());
                params.put("cityName", bean.getCityName());
                params.put("districtName", bean.getDistrictName());
                params.put("creator", "" + bean.getCreator());
                params.put("organizer", "" + bean.getOrganizer());
                params.put("creatorName", bean.getCreatorName());
                params.put("organizerName", bean.getOrganizerName());
                // A null footprintOrActId becomes 0 before it is sent.
                if (bean.getFootprintOrActId() == null) bean.setFootprintOrActId(0L);
                params.put("footprintOrActId", "" + bean.getFootprintOrActId());
            } catch (ParseException e) {
                // Both caught exceptions are only logged; the request is still sent.
                e.printStackTrace();
            } catch (PropertyErrorException e) {
                e.printStackTrace();
            }

            // A false return skips the request, and the listener is never called.
            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if (bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(
                        builder.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if (retVal != null) { // have an error return.
                                        String desc = retVal;
                                        if (desc == null || desc.length() == 0) desc = "未知错误";
                                        final VolleyError error = new VolleyError(desc);
                                        if (callBackLsner != null) {
                                            callBackLsner.onError(error);
                                        }
                                    } else {
                                        JSONObject result = cryptParam.getResult();

                                        // Without an object key the listener gets "ok" instead of
                                        // a ResultRetCode.
                                        if (result.has("object")) {
                                            Log.d(TAG, "onResponse: objects:");
                                            // 活动信息保存在本地缓存中
                                            new AsyncTask<JSONObject, Void, ResultRetCode>() {
                                                @Override
                                                protected ResultRetCode doInBackground(JSONObject... object) {
                                                    ResultRetCode retCode = new ResultRetCode();
                                                    retCode.setRetCode(0);

                                                    JSONObject obj;
                                                    try {
                                                        obj = object[0].getJSONObject("object");

                                                        List<ActMemberBean> members = new ArrayList<ActMemberBean>();
                                                        // The server's copy of the new activity and its
                                                        // members is cached; the converter fills members.
                                                        ActActivityBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActivityInfo(obj, members);
                                                        // There is no deletion-list check here, since the
                                                        // activity has just been created.
                                                        if (bean != null) {
                                                            WEAActivityBeanDaoHelper.getInstance().addData(bean);

                                                            for (ActMemberBean m : members) {
                                                                if (m != null)
                                                                    WEAActMemberBeanDaoHelper.getInstance().addData(m);
                                                            }
                                                            // obj carries the new activity's entity id as text.
                                                            retCode.setObj("" + bean.getEntityId());
                                                        } else {
                                                            // A reply that converts to no activity sets code
                                                            // 1003.
                                                            retCode.setRetCode(1003);
                                                        }
                                                    } catch (JSONException e) {
                                                        // A JSONException here leaves code 0 and no id.
                                                        e.printStackTrace();
                                                    }
                                                    return retCode;
                                                }

                                                @Override
                                                protected void onPostExecute(ResultRetCode result) {
                                                    Log.e(TAG, "--------onPostExecute-----");
                                                    if (callBackLsner != null) {
                                                        callBackLsner.onFinish(result);
                                                    }
                                                }
                                            }.execute(result);
                                        } else {
                                            if (callBackLsner != null) {
                                                callBackLsner.onFinish("ok");
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    final VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }, params);

                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    @Override
    public void removeAct(long entityId, boolean local, WEACallbackListener callBackLsner) {
        // Deletes the local row only; nothing is sent and the listener is not called.
        if (local) {
            WEAActivityBeanDaoHelper.getInstance().deleteData(entityId);
        }
    }

    /**
     * 修改活动信息
     *
     * @param bean
     * @param local
     * @param callBackLsner
     */
    @Override
    public void modifyAct(ActActivityBean bean, boolean local, final WEACallbackListener callBackLsner) {
        // Local mode saves the bean as it is through addData. Remote mode posts every editable
        // field plus entityId and creationDate to act/ModifyAct.action.
        if (local) {
            // addData both inserts and replaces, so the same call serves new and existing rows.
            WEAActivityBeanDaoHelper.getInstance().addData(bean);
        } else {
            // Remote path from here on.
            String urlAction = "act/ModifyAct.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            try {
                params.put("appUserId", "" + getCurrUserId());
                params.put("sessionId", getSessionId());
                params.put("userId", "" + getCurrUserId());
                // entityId names the activity being changed.
                params.put("entityId", "" + bean.getEntityId());
                params.put("type", bean.getType());
                params.put("title", bean.getTitle());
                if (bean.getBeginTime() != null)
                    params.put("beginTime", DateUtil.dateToString(bean.getBeginTime(), "yyyy-MM-dd HH:mm:ss"));
                if (bean.getEndTime() != null)
                    params.put("endTime", DateUtil.dateToString(bean.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
                if (bean.getAcceptingEndTime() != null)
                    params.put("acceptingEndTime", DateUtil.dateToString(bean.getAcceptingEndTime(), "yyyy-MM-dd HH:mm:ss"));
                // creationDate is sent only when present, using the same date pattern as the other
                // times.
                if (bean.getCreationDate() != null)
                    params.put("creationDate", DateUtil.dateToString(bean.getCreationDate(), "yyyy-MM-dd HH:mm:ss"));
                params.put("address", bean.getAddress());
                params.put("feePay", bean.getFeePay());
                params.put("cfgRefund", bean.getCfgRefund());
                params.put("appVer", bean.getAppVer());
                params.put("enrollItems", bean.getEnrollItems());
                params.put("attrContentFileName", bean.getAttrContentFileName());
                params.put("scheduleInfo", bean.getScheduleInfo());
                params.put("tagsInfo", bean.getTagsInfo());

                // tempUserIdList   以;分割
                String groupAndUserIdList = "";
                if (bean.memberGroupIdList() != null) {
                    groupAndUserIdList = bean.memberGroupIdList();
                }

                // A non-empty list gets a trailing semicolon and an empty or missing one becomes
                // ";" alone, which matches what createAct sends.
                if (!TextUtils.isEmpty(groupAndUserIdList)) groupAndUserIdList += ";";
                else groupAndUserIdList = ";";
                params.put("tempUserIdList", groupAndUserIdList);

                if (bean.getMaxCandidatee() == null) bean.setMaxCandidatee(0);
                params.put("maxCandidatee", "" + bean.getMaxCandidatee());
                params.put("myLocationInfo", bean.getMyLocationInfo());
                params.put("latitude", "" + (bean.getLatitude() == null ? "0.0" : bean.getLatitude()));
                params.put("longitude", "" + (bean.getLongitude() == null ? "0.0" : bean.getLongitude()));
                params.put("desc", bean.getDesc());
                if (bean.getCategory() == null) bean.setCategory((byte) 1);
                params.put("category", "" + bean.getCategory());
                // subCategory is sent as the text of its current value.
                params.put("subCategory", "" + bean.getSubCategory());
                params.put("status", "" + bean.getStatus());

                if (bean.getSwitchesTag() == null) bean.setSwitchesTag((byte) EActSwitchTagType.ActSwitchWithNone.getValue());
                params.put("switchesTag", "" + bean.getSwitchesTag());
                if (bean.getReminderOffsetType() == null) bean.setReminderOffsetType((byte) 0); //0x00
                params.put("reminderOffsetType", "" + bean.getReminderOffsetType());
                if (bean.getRecurrenceType() == null) bean.setRecurrenceType((byte) 0); //0x00
                params.put("recurrenceType", "" + bean.getRecurrenceType());

                if (bean.getNeedEnroll() == null) bean.setNeedEnroll(false);
                params.put("needEnroll", bean.getNeedEnroll() ? "1" : "0");

                params.put("actIconFileName", bean.getActIconFileName());
                params.put("cityName", bean.getCityName());
                params.put("districtName", bean.getDistrictName());
                params.put("creator", "" + bean.getCreator());
                params.put("creatorName", bean.getCreatorName());
                params.put("organizer", "" + bean.getOrganizer());
                params.put("organizerName", bean.getOrganizerName());
                if (bean.getFootprintOrActId() == null) bean.setFootprintOrActId(0L);
                params.put("footprintOrActId", "" + bean.getFootprintOrActId());
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (PropertyErrorException e) {
                e.printStackTrace();
            }

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if (bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(
                        builder.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if (retVal != null) { // have an error return.
                                        String desc = retVal;
                                        if (desc == null || desc.length() == 0) desc = "未知错误";
                                        final VolleyError error = new VolleyError(desc);
                                        if (callBackLsner != null) {
                                            callBackLsner.onError(error);
                                        }
                                    } else {
                                        // The decoded result is not inspected, and the local copy
                                        // is not changed by this path.
                                        cryptParam.getResult();
                                        // Success is reported as a ResultRetCode with code 0 and
                                        // description "ok".
                                        ResultRetCode retCode = new ResultRetCode();
                                        retCode.setRetCode(0);
                                        retCode.setRetDesc("ok");
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish(retCode);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    final VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }, params);

                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }


    @Override
    public void updateActStatus(long actId, byte status, boolean bLocal, final WEACallbackListener callBackLsner) {
        // Local mode writes the status straight to the DAO. Remote mode posts it to
        // act/ModifyActStatus.action first.
        if (bLocal) {
            // The local update calls no listener.
            WEAActivityBeanDaoHelper.getInstance().updateActStatus(actId, status);
        } else {
            String urlAction = "act/ModifyActStatus.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + getCurrUserId());
            params.put("sessionId", getSessionId());
            params.put("userId", "" + getCurrUserId());
            params.put("activityId", "" + actId);
            // status goes as its decimal text.
            params.put("status", "" + status);

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if (bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(
                        builder.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if (retVal != null) { // have an error return.
                                        String desc = retVal;
                                        if (desc == null || desc.length() == 0) desc = "未知错误";
                                        final VolleyError error = new VolleyError(desc);
                                        if (callBackLsner != null) {
                                            callBackLsner.onError(error);
                                        }
                                    } else {
                                        cryptParam.getResult();

                                        // Remote success writes the same status locally by calling
                                        // this method with bLocal true, so the cache changes only
                                        // after the server accepts.
                                        updateActStatus(actId, status, true, null);

                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    final VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }, params);

                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * 删除活动类成员
     *
     * @param activityId
     * @param memberId
     * @param bLocal
     * @param callBackLsner
     */
    @Override
    public void removeActivityMember(long activityId, long memberId, boolean bLocal, final WEACallbackListener callBackLsner) {
        // Local mode deletes the member row and reports the DAO's outcome: "ok" when a row was
        // removed, "failed" otherwise. Without a listener the outcome is dropped.
        if (bLocal) {
            // The row is found by activity id and member id.
            boolean bRemoved = WEAActMemberBeanDaoHelper.getInstance().deleteActMemberWithId(activityId, memberId);
            if (callBackLsner != null) {
                if (bRemoved) {
                    callBackLsner.onFinish("ok");
                } else {
                    VolleyError error = new VolleyError("failed");
                    callBackLsner.onError(error);
                }
            }
        } else {
            // Remote mode posts to act/RemoveActMem.action.
            String urlAction = "act/RemoveActMem.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + getCurrUserId());
            params.put("sessionId", getSessionId());
            params.put("userId", "" + getCurrUserId());
            // The activity id is sent as activityId.
            params.put("activityId", "" + activityId);
            // The device token from WEAContext goes along with the request.
            params.put("deviceToken", WEAContext.getInstance().getCurrDeviceToken());

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if (bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(
                        builder.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if (retVal != null) { // have an error return.
                                        String desc = retVal;
                                        if (desc == null || desc.length() == 0) desc = "未知错误";
                                        final VolleyError error = new VolleyError(desc);
                                        if (callBackLsner != null) {
                                            callBackLsner.onError(error);
                                        }
                                    } else {
                                        // After the server agrees, the local variant deletes the
                                        // row and calls the same listener, so the caller hears the
                                        // local outcome rather than the server's.
                                        cryptParam.getResult();
                                        // local remove.
                                        removeActivityMember(activityId, memberId, true, callBackLsner);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    final VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }, params);

                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * 邀请 发布 活动 把人员扯进活动
     *
     * @param actId
     * @param userIdList
     * @param local
     * @param callBackLsner
     */
    @Override
    public void publishActivity(long actId, String userIdList, byte status, int operTypeValue, boolean local, final WEACallbackListener callBackLsner) {
        // The user list is logged before the local check, so it appears even for local calls.
        Log.d(TAG, "publishActivity: userIdList:" + userIdList);
        // Only the remote path runs; local true does nothing. Posts to act/PublishAct.action.
        if (!local) {
            String urlAction = "act/PublishAct.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + getCurrUserId());
            params.put("sessionId", getSessionId());
            params.put("userId", "" + getCurrUserId());
            params.put("activityId", "" + actId);
            // userIdList is sent as memIds exactly as the caller formatted it.
            params.put("memIds", userIdList);
            params.put("status", "" + status);

            // The operation value goes as decimal text and is tested again when the reply arrives.
            params.put("operType", "" + operTypeValue);
            // The device token from WEAContext goes along with the request.
            params.put("deviceToken", WEAContext.getInstance().getCurrDeviceToken());

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if (bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(
                        builder.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if (retVal != null) { // have an error return.
                                        String desc = retVal;
                                        if (desc == null || desc.length() == 0) desc = "未知错误";
                                        final VolleyError error = new VolleyError(desc);
                                        if (callBackLsner != null) {
                                            callBackLsner.onError(error);
                                        }
                                    } else {
                                        JSONObject result = cryptParam.getResult();
                                        Log.d(TAG, "onResponse: result:" + result);

                                        // operTypeValue is a bit set. When the remove bit from
                                        // EActPublishOperType is set, the reply is not parsed and
                                        // the listener gets "ok"; otherwise returned members are
                                        // saved through saveActMembers.
                                        if ((operTypeValue & EActPublishOperType.ActPublishOperRemove.getValue()) > 0) {
                                            if (callBackLsner != null) {
                                                callBackLsner.onFinish("ok");
                                            }
                                        } else {
                                            // Without an object key the listener gets "ok" without
                                            // any member changes.
                                            if (result.has("object")) {
                                                Log.d(TAG, "onResponse: objects:");
                                                new AsyncTask<JSONObject, Void, String>() {
                                                    @Override
                                                    protected String doInBackground(JSONObject... object) {
                                                        JSONArray objArr;
                                                        String resultStr;

                                                        try {
                                                            objArr = object[0].getJSONArray("object");
                                                            Log.d(TAG, "doInBackground: members:" + objArr.length());
                                                            // saveActMembers merges the returned members into
                                                            // the cached activity; its count result is not used
                                                            // here.
                                                            saveActMembers(objArr, actId);
                                                            resultStr = "ok";
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            // A JSON error becomes "failed", which onPostExecute
                                                            // turns into an error.
                                                            resultStr = "failed";
                                                        }

                                                        return resultStr;
                                                    }

                                                    @Override
                                                    protected void onPostExecute(String result) {
                                                        Log.e(TAG, "--------onPostExecute-----");
                                                        if (callBackLsner != null) {
                                                            // Any result other than "ok" becomes onError with a
                                                            // fixed message.
                                                            if (result != null && result.equals("ok"))
                                                                callBackLsner.onFinish(result);
                                                            else
                                                                callBackLsner.onError(new VolleyError("系统异常"));
                                                        }
                                                    }
                                                }.execute(result);
                                            } else {
                                                if (callBackLsner != null) {
                                                    callBackLsner.onFinish("ok");
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    final VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }, params);

                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * @param objArr
     * @Description: 保存 ArrayJson 中的活动成员列表内容
     */
    public String saveActMembers(JSONArray objArr, long actId) {
        // Parses a JSON array of members and merges them into the cached activity. Returns the
        // number of distinct parsed beans as text, or "" when none were parsed or the array is
        // null.
        Log.d(TAG, "saveActMembers: actId:" + actId);
        // Stays "" unless at least one member was parsed.
        String retVal = "";
        if (objArr != null) {
            // A HashSet drops beans that are equal by ActMemberBean.equals; that class decides
            // what counts as equal.
            Set<ActMemberBean> objList = new HashSet<ActMemberBean>();
            try {
                for (int i = 0; i < objArr.length(); i++) {
                    // Null beans from the converter are skipped.
                    ActMemberBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActMember(objArr.getJSONObject(i));
                    if (bean != null) objList.add(bean);
                }
            } catch (JSONException e) {
                // A parse error stops the loop but keeps the members read so far.
                e.printStackTrace();
            }

            // Nothing is written when no member was parsed.
            if (objList != null && objList.size() > 0) {
                //上传成员 列表到本地
                ActActivityBean tempAct = WEAActivityBeanDaoHelper.getInstance().getDataById(actId);
                // The activity must already be in the local store, since its member list is read
                // here.
                List<ActMemberBean> members = tempAct.getMembers();
                // With a cached list, members are merged one by one instead of added blindly.
                if (members != null) {
                    // Existing members, matched by user id, are rewritten through
                    // updateActivityMember, and new ones are added through addActivityMember. Both
                    // run in local mode, so no request is sent.
                    for (ActMemberBean remoteItem : objList) {
                        // 需要过滤已经 存在的list.
                        if (beInActMembers(members, remoteItem.getUserId()))
                            updateActivityMember(tempAct, remoteItem, true, null);
                        else
                            addActivityMember(tempAct, remoteItem, null, true, null);
                    }
                } else {
                    //本地没有，那么全部增加
                    for (ActMemberBean remoteItem : objList) {
                        // With no cached member list, every parsed member is linked to the
                        // activity and saved.
                        remoteItem.setActActivityBean(tempAct);
                        // addData writes each member separately.
                        WEAActMemberBeanDaoHelper.getInstance().addData(remoteItem);
                    }
                    // The activity's member list is reset afterwards, as addActivityMember also
                    // does after a local add.
                    tempAct.resetMembers();
                }

                // Example: three parsed members, one a duplicate by equals, return "2".
                retVal = "" + objList.size();
            }
        }
        return retVal;
    }

    /**
     * Linear scan for a member with the given user id. Example: user ids 4, 7, 9 and memberId 7
     * return true after two checks.
     */
    public boolean beInActMembers(List<ActMemberBean> memberSet, long memberId) {
        boolean beIn = false;
        // Null or empty lists give false.
        if (memberSet == null || memberSet.size() == 0)
            beIn = false;
        else {
            for (ActMemberBean bean : memberSet) {
                // The first match ends the scan.
                if (bean.getUserId() == memberId) {
                    beIn = true;
                    break;
                }
            }
        }
        return beIn;
    }

    @Override
    public void syncStatsOfMembersOfAct(long actId, final WEACallbackListener callBackLsner) {
        // Fetches member statistics from act/StatsActMems.action and returns the reply's object
        // converted to a Map.
        String urlAction = "act/StatsActMems.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("activityId", "" + actId);
        params.put("userId", "" + getCurrUserId());

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                } else {
                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:" + result);

                                    // Without an object key the listener gets "ok" instead of a
                                    // map.
                                    if (result.has("object")) {
                                        new AsyncTask<JSONObject, Void, Object>() {
                                            @Override
                                            protected Object doInBackground(JSONObject... object) {
                                                JSONObject resultJson;
                                                Map<String, Object> retVal = null;
                                                try {
                                                    // The object must be a JSON object; anything else
                                                    // leaves the map null.
                                                    resultJson = object[0].getJSONObject("object");
                                                    // toMap turns the JSON object into a Map for the
                                                    // listener.
                                                    retVal = WEAJsonHelper.getInstance().toMap(resultJson);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                return retVal;
                                            }

                                            @Override
                                            protected void onPostExecute(Object result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                // A null map, after a parse failure, becomes onError
                                                // with a fixed message.
                                                if (result == null) {
                                                    final VolleyError error = new VolleyError("系统异常");
                                                    if (callBackLsner != null) {
                                                        callBackLsner.onError(error);
                                                    }
                                                } else if (callBackLsner != null) {
                                                    callBackLsner.onFinish(result);
                                                }
                                            }
                                        }.execute(result);
                                    } else {
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }

    }

    /**
     * 从服务器同步所有的 成员列表数据到本地
     *
     * @param activityId
     * @param bRefresh
     * @param callBackLsner
     */
    @Override
    public void syncActivityMembersToLocal(long activityId, boolean bRefresh, Map<String, Integer> pageInfo, final WEACallbackListener callBackLsner) {
        // Pages the members of one activity into the local member table, then confirms the refresh
        // to the server.
        String urlAction = "act/FetchActMems.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("activityId", "" + activityId);
        params.put("userId", "" + getCurrUserId());
        params.put("refresh", bRefresh ? "1" : "0");
        // pageInfo must not be null; defaults are page 0 and size 100.
        String nowPage = "0";
        String pageSize = "100";
        if (pageInfo.containsKey("nowPage")) nowPage = pageInfo.get("nowPage").toString();
        if (pageInfo.containsKey("pageSize")) pageSize = pageInfo.get("pageSize").toString();
        params.put("nowPage", nowPage);
        params.put("pageSize", pageSize);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                } else {
                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:" + result);

                                    if (result.has("object")) {
                                        new AsyncTask<JSONObject, Void, Object>() {
                                            @Override
                                            protected Object doInBackground(JSONObject... object) {
                                                JSONArray objArr;
                                                JSONObject page;
                                                WEAPageInfo retPageInfo = null;

                                                try {
                                                    // The object key must hold an array.
                                                    objArr = object[0].getJSONArray("object");
                                                    // The activity row is loaded once and linked to
                                                    // every member. If it is not cached, members are
                                                    // saved with a null activity link.
                                                    ActActivityBean activity = WEAActivityBeanDaoHelper.getInstance().getDataById(activityId);
                                                    for (int i = 0; i < objArr.length(); i++) {
                                                        // Each entry is converted before linking.
                                                        ActMemberBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActMember(objArr.getJSONObject(i));
                                                        // Each member is linked to the same activity
                                                        // instance.
                                                        bean.setActActivityBean(activity);
                                                        WEAActMemberBeanDaoHelper.getInstance().addData(bean);
                                                    }

                                                    // Page info comes from the reply when present.
                                                    if (object[0].has("page")) {
                                                        page = object[0].getJSONObject("page");
                                                        retPageInfo = WEAJsonHelper.getInstance().ConvertJsonObjectToPageInfo(page);
                                                    } else {
                                                        // Without a page object, a WEAPageInfo is built from
                                                        // 1, the received count and 100.
                                                        retPageInfo = new WEAPageInfo(1, objArr.length(), 100);
                                                    }

                                                    // The confirmation carries the current user and the
                                                    // activity id as key=value pairs.
                                                    Map<String, String> infos = new HashMap<String, String>();
                                                    infos.put("userId", "" + getCurrUserId());
                                                    infos.put("actId", "" + activityId);
                                                    // After the members are saved, confirmRefresh
                                                    // reports operation 100102. Its outcome is only
                                                    // logged and does not change the result given to
                                                    // this method's listener; the call only queues a
                                                    // request.
                                                    confirmRefresh("100102", infos, new WEACallbackListener() {
                                                        @Override
                                                        public void onFinish(Object response) {
                                                            Log.d(TAG, "onFinish: confirmRefresh - kSyncActMems");
                                                        }

                                                        @Override
                                                        public void onError(VolleyError error) {
                                                            Log.e(TAG, "onError: confirmRefresh - kSyncActMems," + error.getMessage());
                                                        }
                                                    });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                return retPageInfo;
                                            }

                                            @Override
                                            protected void onPostExecute(Object result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                // Null page info, which follows a parse failure,
                                                // turns into onError with a fixed message.
                                                if (result == null) {
                                                    final VolleyError error = new VolleyError("系统异常");
                                                    if (callBackLsner != null) {
                                                        callBackLsner.onError(error);
                                                    }
                                                } else if (callBackLsner != null) {
                                                    callBackLsner.onFinish(result);
                                                }
                                            }
                                        }.execute(result);
                                    } else {
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    /**
     * 增加活动成员
     *
     * @param activity
     * @param enrollRecord
     * @param orderNo
     * @param callBackLsner
     */
    @Override
    public void addActivityMember(final ActActivityBean activity, final ActMemberBean enrollRecord, String orderNo, boolean bLocal, final WEACallbackListener callBackLsner) {

        // Logs entry for every call, local or remote.
        Log.d(TAG, "addActivityMember: ");
        // Local mode links the record to the activity, saves it and resets the activity's members
        // without calling the listener. Remote mode enrolls the member through
        // act/AddActMem.action.
        if (bLocal) {
            // The link is set before saving so the row belongs to the activity.
            enrollRecord.setActActivityBean(activity);
            WEAActMemberBeanDaoHelper.getInstance().addData(enrollRecord);
            // Resetting after the save keeps the activity's member list in step with the new row.
            activity.resetMembers();

        } else {
            // Remote path from here on.
            String urlAction = "act/AddActMem.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + getCurrUserId());
            params.put("sessionId", getSessionId());
            // userId is the record's user, while appUserId is the current user.
            params.put("userId", "" + enrollRecord.getUserId());
            params.put("activityId", "" + activity.getEntityId());
            params.put("type", "" + enrollRecord.getType());
            params.put("count", "" + enrollRecord.getCount());
            params.put("status", "" + enrollRecord.getStatus());
            params.put("desc", enrollRecord.getDesc());
            params.put("introducedTo", enrollRecord.getIntroducedTo());
            params.put("enrollItems", enrollRecord.getEnrollItems());
            // orderNo is passed as given, and may be null.
            params.put("orderNo", orderNo);
            // The device token from WEAContext goes along with the request.
            params.put("deviceToken", WEAContext.getInstance().getCurrDeviceToken());

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if (bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(builder.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                JSONObject wResult;
                                JSONObject result;
                                try {
                                    wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if (retVal != null) { // have an error return.
                                        String desc = retVal;
                                        if (desc == null || desc.length() == 0) desc = "未知错误";
                                        final VolleyError error = new VolleyError(desc);
                                        if (callBackLsner != null) {
                                            callBackLsner.onError(error);
                                        }
                                    } else {
                                        result = cryptParam.getResult();
                                        // An optional detail field carries the number of accepted
                                        // members.
                                        if (result.has("detail")) {

                                            String detail = result.getString("detail");
                                            // Only a digits-only detail is used. Example: "12"
                                            // sets numOfAccepted to 12 and saves it locally, while
                                            // "-1" or "abc" fails isDigitsOnly and is ignored.
                                            if (detail != null && TextUtils.isDigitsOnly(detail)) {
                                                int numOfAccepted = Integer.valueOf(detail);
                                                if (numOfAccepted >= 0) {
                                                    //更新本地信息
                                                    activity.setNumOfAccepted(numOfAccepted);
                                                    // modifyAct in local mode saves the updated activity
                                                    // through addData, with no listener.
                                                    modifyAct(activity, true, null);
                                                }
                                            }
                                        }
                                        // If a member object is returned it is saved on a
                                        // background task and linked to the activity; otherwise
                                        // the listener gets "ok" at once.
                                        if (result.has("object")) {
                                            //更新本地内容
                                            new AsyncTask<JSONObject, Void, String>() {
                                                @Override
                                                protected String doInBackground(JSONObject... object) {
                                                    JSONObject obj;
                                                    String resultStr;
                                                    try {
                                                        obj = object[0].getJSONObject("object");
                                                        Log.d(TAG, "doInBackground: member:");
                                                        // The server's copy of the member replaces the one
                                                        // the caller sent.
                                                        ActMemberBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActMember(obj);
                                                        // The activity passed in by the caller is used for
                                                        // the link, not a fresh copy from the store.
                                                        bean.setActActivityBean(activity);
                                                        WEAActMemberBeanDaoHelper.getInstance().addData(bean);
                                                        // The reset keeps the activity's member list in step
                                                        // with the new row.
                                                        activity.resetMembers();
                                                        resultStr = "ok";
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        resultStr = "error";
                                                    }
                                                    return resultStr;
                                                }

                                                @Override
                                                protected void onPostExecute(String result) {
                                                    Log.e(TAG, "--------onPostExecute-----");
                                                    if (callBackLsner != null) {
                                                        if (result != null && result.equals("ok"))
                                                            callBackLsner.onFinish(result);
                                                        else
                                                            callBackLsner.onError(new VolleyError("failed"));
                                                    }
                                                }
                                            }.execute(result);
                                        } else {
                                            if (callBackLsner != null) {
                                                callBackLsner.onFinish("ok");
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Parse errors in this reply are reported with a fixed message
                                    // instead of the exception text.
                                    final VolleyError error = new VolleyError("系统异常");
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }, params);
                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * 更新参与成员 控制与类型
     *
     * @param activityId
     * @param member
     * @param bLocal
     * @param callBackLsner
     */
    @Override
    public void updateActMemberStatus(final long activityId, final ActMemberBean member, boolean clearBadge, int operType, boolean bLocal, final WEACallbackListener callBackLsner) {
        // A null member returns at once, and the listener is not called.
        if (member == null) return;
        // Local mode updates the stored member through the DAO; remote mode posts the change to
        // act/UpdateActMemStatusOrType.action.
        if (bLocal) {
            // The local update calls no listener.
            WEAActMemberBeanDaoHelper.getInstance().updateActMemberStatus(activityId, member, clearBadge);
        } else {
            String urlAction = "act/UpdateActMemStatusOrType.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + getCurrUserId());
            params.put("sessionId", getSessionId());
            // userId is the member's user; appUserId is the current user.
            params.put("userId", "" + member.getUserId());
            params.put("activityId", "" + activityId);
            params.put("type", "" + member.getType());
            params.put("status", "" + member.getStatus());

            // update the clear badge flag.
            params.put("clearBadge", clearBadge ? "1" : "0");

            // operType 1 sends a type change, and any other value a status change.
            if (operType == 1) {
                params.put("operType", "type");
            } else {
                params.put("operType", "status");
            }

            // Arrival and sign-in figures are sent only on a status change that is not a badge
            // clear, and only for the flags the member reports.
            if (!clearBadge && operType != 1) {
                //已经到达
                if (member.beenArrived()) {
                    // The arrival count is sent only for a member marked as arrived.
                    params.put("arrivedCount", "" + member.getArrivedCount());
                }
                //用户签到信息
                if (member.beenSigned()) {
                    // Sign-in count and info are sent only for a signed-in member.
                    params.put("signedInCount", "" + member.getSignedInCount());
                    params.put("signedInInfo", member.getSignedInInfo());
                }
            }
            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if (bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(
                        builder.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if (retVal != null) { // have an error return.
                                        String desc = retVal;
                                        if (desc == null || desc.length() == 0) desc = "未知错误";
                                        final VolleyError error = new VolleyError(desc);
                                        if (callBackLsner != null) {
                                            callBackLsner.onError(error);
                                        }
                                    } else {
                                        // The decoded result is logged before the member is saved.
                                        JSONObject result = cryptParam.getResult();
                                        Log.d(TAG, "onResponse: result:" + result);
                                        // There is no check for an object key here; a reply
                                        // without it fails getJSONObject, which the task reports
                                        // as onError("failed").
                                        new AsyncTask<JSONObject, Void, String>() {
                                            @Override
                                            protected String doInBackground(JSONObject... object) {
                                                JSONObject obj;
                                                String resultStr;
                                                try {
                                                    // The object must be a single member.
                                                    obj = object[0].getJSONObject("object");
                                                    Log.d(TAG, "doInBackground: member:");
                                                    // The activity is loaded fresh from the store for
                                                    // linking.
                                                    ActActivityBean activity = WEAActivityBeanDaoHelper.getInstance().getDataById(activityId);
                                                    ActMemberBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActMember(obj);
                                                    // A member whose activity is not cached is still
                                                    // saved, just without the link.
                                                    if (activity != null) bean.setActActivityBean(activity);
                                                    WEAActMemberBeanDaoHelper.getInstance().addData(bean);
                                                    // The reset runs only when the activity was found.
                                                    if (activity != null) activity.resetMembers();
                                                    resultStr = "ok";
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    resultStr = "error";
                                                }
                                                return resultStr;
                                            }

                                            @Override
                                            protected void onPostExecute(String result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                if (callBackLsner != null) {
                                                    if (result != null && result.equals("ok"))
                                                        callBackLsner.onFinish(result);
                                                    else
                                                        callBackLsner.onError(new VolleyError("failed"));
                                                }
                                            }
                                        }.execute(result);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    final VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }, params);

                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * 编辑模式下多选并且删除用户
     *
     * @param activityId
     * @param memberList
     * @param bLocal
     * @param callBackLsner
     */
    @Override
    public void rollupActMembers(final long activityId, final String memberList, boolean bLocal, final WEACallbackListener callBackLsner) {
        // 参数如下：
        //参数名:userIds，类型,String, ,如1,2,3,4
        //参数名：activityId，活动id
        if (TextUtils.isEmpty(memberList)) return;
        // An empty memberList has already returned before this point, without calling the
        // listener.
        Log.d(TAG, "rollupActMembers: memList:" + memberList);
        // Local mode hands the list to the DAO. Remote mode posts it as userIds to
        // act/RollupActMems.action and saves the member records the server returns.
        if (bLocal) {
            // The local call takes the same list text the server would receive, and calls no
            // listener.
            WEAActMemberBeanDaoHelper.getInstance().rollupActMembers(activityId, memberList);
        } else {
            String urlAction = "act/RollupActMems.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + getCurrUserId());
            params.put("sessionId", getSessionId());
            // memberList is sent unchanged.
            params.put("userIds", "" + memberList);
            params.put("activityId", "" + activityId);

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if (bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(
                        builder.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if (retVal != null) { // have an error return.
                                        String desc = retVal;
                                        if (desc == null || desc.length() == 0) desc = "未知错误";
                                        final VolleyError error = new VolleyError(desc);
                                        if (callBackLsner != null) {
                                            callBackLsner.onError(error);
                                        }
                                    } else {
                                        JSONObject result = cryptParam.getResult();
                                        Log.d(TAG, "onResponse: result:" + result);

                                        // There is no check for an object key here; a reply
                                        // without it throws, and the task reports
                                        // onError("failed").
                                        new AsyncTask<JSONObject, Void, String>() {
                                            @Override
                                            protected String doInBackground(JSONObject... object) {
                                                JSONArray objArr;
                                                String resultStr;
                                                try {
                                                    // The object must be an array of members.
                                                    objArr = object[0].getJSONArray("object");
                                                    // The activity is loaded once for linking, and
                                                    // resetMembers is called on it after the loop, so it
                                                    // must be cached.
                                                    ActActivityBean activity = WEAActivityBeanDaoHelper.getInstance().getDataById(activityId);
                                                    for (int i = 0; i < objArr.length(); i++) {
                                                        ActMemberBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToActMember(objArr.getJSONObject(i));
                                                        // Null beans from the converter are skipped.
                                                        if (bean != null) {
                                                            bean.setActActivityBean(activity);
                                                            WEAActMemberBeanDaoHelper.getInstance().addData(bean);
                                                        }
                                                    }
                                                    // A single reset after the loop covers all saved
                                                    // members.
                                                    activity.resetMembers();
                                                    resultStr = "ok";
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    resultStr = "error";
                                                }
                                                return resultStr;
                                            }

                                            @Override
                                            protected void onPostExecute(String result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                if (callBackLsner != null) {
                                                    if (result != null && result.equals("ok"))
                                                        callBackLsner.onFinish(result);
                                                    else
                                                        callBackLsner.onError(new VolleyError("failed"));
                                                }
                                            }
                                        }.execute(result);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    final VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }, params);

                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * Only the local path exists: the member is linked to the activity and saved with addData. A
     * non-local call does nothing, and the listener is not used.
     */
    public void updateActivityMember(ActActivityBean activity, ActMemberBean member, boolean bLocal, final WEACallbackListener callBackLsner) {
        // The link is set before saving so the row belongs to the activity.
        if (bLocal) {
            member.setActActivityBean(activity);
            WEAActMemberBeanDaoHelper.getInstance().addData(member);
        }
    }

    @Override
    public List<PubActTypeBean> findActTypesByLevel(byte level) {
        // Local read of the public activity types at one level.
        return PubActTypeBeanDaoHelper.getInstance().getAllDataWithLevel(level);
    }

    @Override
    public List<PubActTypeBean> findSubActTypesByParentName(String name) {
        // Local read of the sub-types under a parent type name.
        return PubActTypeBeanDaoHelper.getInstance().getAllSubDataFromName(name);
    }

    @Override
    public String findActTypeParentNameBySubName(String subName) {
        // Local lookup of the parent name of a sub-type.
        return PubActTypeBeanDaoHelper.getInstance().getParentNameOfType(subName);
    }

    @Override
    public List<PubActTypeBean> findActTypesShownInTop() {
        // Local read of the types flagged for the top of the list.
        return PubActTypeBeanDaoHelper.getInstance().getActTypesShownInTop();
    }

    @Override
    public List<PubAdFileBean> findAdFilesOfApp(int versionNo) {
        // Local read of the ad files stored for one app version.
        return PubAdFileBeanDaoHelper.getInstance().getAllDataWithVersion(versionNo);
    }

    /**
     * 上传图片文件
     *
     * @param activityId
     * @param fileName
     * @param type
     * @param callBackLsner
     */
    @Override
    public void uploadImageFile(long activityId, String fileName, byte type, final WEACallbackListener callBackLsner) {
        // A null or empty name fails straight to onError without touching the file system.
        if (fileName == null || fileName.length() <= 0) {
            Log.d(TAG, "uploadImageFile: fileName should not be nil");
            String desc = "fileName should not be null or empty";
            // desc is never empty at this point, so the fixed English message is what the listener
            // receives.
            if (desc == null || desc.length() == 0) desc = "未知错误";
            final VolleyError error = new VolleyError(desc);
            if (callBackLsner != null) {
                callBackLsner.onError(error);
            }
            return;
        }

        // imgPath is the plain-name path the upload sends; the bytes themselves are kept under the
        // MD5 form of the same path.
        String imgPath = FrameworkUtil.getAppInfoStorageImgDir() + File.separator + fileName;

        // 从 MD5 路径的文件复制一份到原文件名路径再上传
        String imgPath2 = StringUtils.genMD5FilePath(imgPath);
        // The upload needs the MD5-mapped file; a missing file ends in onError.
        boolean isFileExist = FrameworkUtil.fileIsExists(imgPath2);
        if (isFileExist) {
            Log.d(TAG, "uploadImageFile: writing to remote net ... " + fileName);
            // The MD5-mapped file is copied to the plain name first, because the multipart upload
            // reads imgPath.
            boolean bCopied = FrameworkUtil.copyOneFile(imgPath2, imgPath);
            if (bCopied) {
                // The copy is deleted again by the upload handlers once a reply or error arrives.
                uploadImgFileVolley(activityId, fileName, type, imgPath, callBackLsner);
            } else {
                // A failed copy is reported with a fixed message.
                VolleyError error = new VolleyError("文件处理未知错误");
                if (callBackLsner != null) {
                    callBackLsner.onError(error);
                }
            }
        } else {
            // A missing source is reported with a fixed message.
            VolleyError error = new VolleyError("要上传的文件不存在");
            if (callBackLsner != null) {
                callBackLsner.onError(error);
            }
        }
    }

    /**
     * 上传完成后（无论成功或失败）删除复制出来的临时文件
     *
     * @param fileName
     * @param type
     * @param imgPath
     * @param callBackLsner
     */
    private void uploadImgFileVolley(long activityId, final String fileName, byte type, final String imgPath, final WEACallbackListener callBackLsner) {
        // Sends the copied file as a multipart upload to file/UploadActFileAction.action, with
        // encrypted form fields.
        String urlAction = "file/UploadActFileAction.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + getCurrUserId());
        // actId is included only when positive, so a file can be uploaded without an activity.
        if (activityId > 0) params.put("actId", "" + activityId);
        // srcType carries the caller's type as decimal text.
        params.put("srcType", "" + type);
        // category is always "1" on this path.
        params.put("category", "1");

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            MultiPartRequest<JSONObject> myReq = new WEAMultiPartRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            JSONObject wResult;
                            try {
                                wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                // The temporary plain-name copy is deleted as soon as a reply
                                // arrives, before its content is checked, so it is gone after a
                                // server error as well as after success.
                                String imgPath = FrameworkUtil.getAppInfoStorageImgDir() + File.separator + fileName;
                                // Only the plain-name copy is removed; the MD5-mapped file stays.
                                FrameworkUtil.deleteSingleFile(imgPath);

                                // A server error ends here with onError; the return skips the
                                // onFinish call below.
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                    // Leaves before the success callback.
                                    return;
                                } else {
                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "uploadImageFile onResponse:" + result);
                                    // The returned object is only logged.
                                    if (result.has("object"))
                                        Log.d(TAG, "onResponse: objects:" + result.getJSONObject("object").toString());
                                }
                                // Success is reported as "ok" without any local update.
                                if (callBackLsner != null) {
                                    callBackLsner.onFinish("ok");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The transport error path deletes the copy before reporting the
                            // error.
                            String imgPath = FrameworkUtil.getAppInfoStorageImgDir() + File.separator + fileName;
                            FrameworkUtil.deleteSingleFile(imgPath);
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            myReq.setHeaders(getHeaders());
            // The file is attached under the part name image.
            myReq.addFile("image", imgPath);
            // Multipart requests go to their own queue, not WEAVolleyHelper's.
            WEAVolleyMultipartHelper.getInstance().add(myReq);
        }
    }


    /**
     * 删除图片缓存文件，远程服务器中的图片，以及更新数据库
     *
     * @param fileName
     * @param actId     活动id号码
     * @param bCache
     * @param bRemote
     * @param delType
     */
    @Override
    public void removeImgFileForKey(String fileName, long actId, boolean bCache, boolean bRemote, byte delType) {
        // A null name is ignored. The rest runs on a background task: the file record is removed,
        // the MD5-mapped cached file is deleted, and a remote delete is requested when bRemote is
        // true.
        if (fileName == null) return;

        // The flag and delete type are turned into text because the task takes only strings.
        final String remoteFlagStr = bRemote ? "1" : "0";
        final String delTypeStr = delType + "";
        // All four values are passed as strings in a fixed order, actId, fileName, remote flag,
        // delete type, and parsed back inside doInBackground.
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Fewer than four values means nothing is done.
                if (params != null && params.length >= 4) {
                    String actIdStr = params[0];
                    String fileName = params[1];
                    String filePath = FrameworkUtil.getAppInfoStorageImgDir() + File.separator + fileName;
                    // actId comes back from its decimal text.
                    long actIdVal = Long.valueOf(actIdStr);

                    // The record is removed by activity id and name.
                    WEAActFileBeanDaoHelper.getInstance().removeFileOfAct(actIdVal, fileName);
                    // The cached image lives under the MD5 form of the plain path.
                    String filePathMd5 = StringUtils.genMD5FilePath(filePath);

                    // A failed delete, such as for a file that was never cached, is only logged.
                    if (!FrameworkUtil.deleteSingleFile(filePathMd5)) {
                        Log.d(TAG, "removeImgFileForKey: 该文件没有能被删除，可能不存在 － " + filePath);
                    }

                    String remoteStrVal = params[2];
                    String delTypeParam = params[3];
                    // The delete type comes back from its decimal text.
                    byte delTypeVal = Byte.valueOf(delTypeParam);
                    // Only "1" turns the remote delete on.
                    boolean bRemoteVal = remoteStrVal.equals("1");
                    // The remote delete uses a fixed fileId of 9 and no listener, so its outcome
                    // is not reported.
                    if (bRemoteVal) {
                        // 远程的 文件删除处理操作
                        removeRemoteFile(actIdVal, 9, fileName, false, delTypeVal, null);
                    }
                    // The task's result is not used.
                    return null;
                }
                return null;
            }
        }.execute(new String[]{actId + "", fileName, remoteFlagStr, delTypeStr});
    }

    /**
     * 删除远程的文件
     *
     * @param actId
     * @param fileId
     * @param bLocal
     * @param delType
     * @param callBackLsner
     */
    public void removeRemoteFile(long actId, int fileId, final String fileName, boolean bLocal, byte delType, final WEACallbackListener callBackLsner) {
        // Returns silently for an empty name.
        if (TextUtils.isEmpty(fileName)) return;
        // A non-positive activity id also returns silently.
        if (actId <= 0) return;
        // With bLocal true nothing is done.
        if (!bLocal) {
            String urlAction = "file/RemoveActFileAction.action";
            Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

            Map<String, String> params = new HashMap<String, String>();
            params.put("appUserId", "" + getCurrUserId());
            params.put("sessionId", getSessionId());
            params.put("userId", "" + getCurrUserId());
            params.put("actId", "" + actId);
            params.put("fileName", fileName);
            // fileId and delType are sent as decimal text.
            params.put("fileId", "" + fileId);
            params.put("delType", "" + delType);

            boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
            if (bSuccess) {
                Request<JSONObject> myReq = new NormalPostRequest(
                        builder.toString(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject wResult = response.getJSONObject("wResult");
                                    CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                    cryptParam.setwResult(wResult);
                                    String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                    if (retVal != null) { // have an error return.
                                        String desc = retVal;
                                        if (desc == null || desc.length() == 0) desc = "未知错误";
                                        final VolleyError error = new VolleyError(desc);
                                        if (callBackLsner != null) {
                                            callBackLsner.onError(error);
                                        }
                                    } else {
                                        // The decoded result is not inspected; success alone means
                                        // "ok".
                                        cryptParam.getResult();

                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    final VolleyError error = new VolleyError(e.getMessage());
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "onErrorResponse: " + error.toString());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }, params);

                myReq.setHeaders(getHeaders());
                WEAVolleyHelper.getInstance().add(myReq);
            }
        }
    }

    /**
     * 确认刷新
     *
     * @param opers         "operList"，对应不同的刷新操作，如：
     *                      100102 - kSyncActMems                  活动成员
     * @param paramDict     组装为 "key=value" 并以逗号连接，作为 "params" 参数
     * @param callBackLsner
     */
    @Override
    public void confirmRefresh(String opers, Map<String, String> paramDict, final WEACallbackListener callBackLsner) {
        // Returns without calling the listener when opers is empty or paramDict is null or empty.
        if (TextUtils.isEmpty(opers) || (paramDict == null) || paramDict.isEmpty()) return;

        String urlAction = "user/refreshConfirm.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        // Posts to user/refreshConfirm.action with the current user.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + getCurrUserId());
        // opers is sent unchanged as operList.
        params.put("operList", opers);

        // 参数组装
        StringBuilder sb = new StringBuilder();
        // The pairs follow the map's iteration order.
        Set<String> keys = paramDict.keySet();
        // Each non-null value becomes key=value followed by a comma. Example: {userId=5, actId=8}
        // may give "userId=5,actId=8," before trimming.
        for (String key : keys) {
            String val = paramDict.get(key);
            if (val != null) {
                // Values are inserted as they are, without escaping.
                sb.append(String.format("%s=%s", key, val));
                sb.append(",");
            }
        }
        // The joined text ends in a comma whenever any pair was added.
        String paramStr = sb.toString();
        // If every value was null the text is empty and nothing is sent, again without calling the
        // listener.
        if (TextUtils.isEmpty(paramStr)) return;
        // Drops the trailing comma.
        paramStr = paramStr.substring(0, paramStr.length() - 1);
        // The joined pairs travel as the single params field.
        params.put("params", paramStr);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                } else {
                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:" + result);

                                    if (callBackLsner != null) {
                                        callBackLsner.onFinish("ok");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }

    @Override
    public void syncAdFilesOfApp(int versionNo, final WEACallbackListener callBackLsner) {
        // Fetches ad file entries for an app version from file/FetchActFilesOfAd.action, saves
        // each locally, and returns them sorted by seq.
        String urlAction = "file/FetchActFilesOfAd.action";
        Uri.Builder builder = Uri.parse(baseUrl + urlAction).buildUpon();

        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserId", "" + getCurrUserId());
        params.put("sessionId", getSessionId());
        params.put("userId", "" + getCurrUserId());
        // The version goes as decimal text.
        params.put("versionNo", "" + versionNo);

        boolean bSuccess = WEACryptHelper.getInstance().genEncryptedParam(params);
        if (bSuccess) {
            Request<JSONObject> myReq = new NormalPostRequest(
                    builder.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONObject wResult = response.getJSONObject("wResult");
                                CheckRespCryptParam cryptParam = new CheckRespCryptParam();
                                cryptParam.setwResult(wResult);
                                String retVal = WEACryptHelper.getInstance().checkAndDecodeResponse(cryptParam);
                                if (retVal != null) { // have an error return.
                                    String desc = retVal;
                                    if (desc == null || desc.length() == 0) desc = "未知错误";
                                    final VolleyError error = new VolleyError(desc);
                                    if (callBackLsner != null) {
                                        callBackLsner.onError(error);
                                    }
                                } else {
                                    JSONObject result = cryptParam.getResult();
                                    Log.d(TAG, "onResponse: result:" + result);

                                    if (result.has("object")) {
                                        new AsyncTask<JSONObject, Void, Object>() {
                                            @Override
                                            protected Object doInBackground(JSONObject... object) {
                                                JSONArray objArr;
                                                // Collects the beans returned to the listener.
                                                ArrayList<PubAdFileBean> adList = new ArrayList<PubAdFileBean>();
                                                try {
                                                    objArr = object[0].getJSONArray("object");
                                                    for (int i = 0; i < objArr.length(); i++) {
                                                        // Each entry is converted before its fields are
                                                        // checked.
                                                        PubAdFileBean bean = WEAJsonHelper.getInstance().ConvertJsonObjectToAdFileInfo(objArr.getJSONObject(i));
                                                        // Null text fields are stored as empty strings
                                                        // before saving.
                                                        if (bean.getName() == null) bean.setName("");
                                                        if (bean.getTitle() == null) bean.setTitle("");
                                                        if (bean.getImgUrl() == null) bean.setImgUrl("");
                                                        if (bean.getLinkedUrl() == null)
                                                            bean.setLinkedUrl("");
                                                        // Each bean is saved as soon as it is cleaned.
                                                        PubAdFileBeanDaoHelper.getInstance().addData(bean);

                                                        // The same bean goes into the returned list.
                                                        adList.add(bean);
                                                    }

                                                    // order the adList
                                                    Collections.sort(adList, new Comparator<PubAdFileBean>() {
                                                        @Override
                                                        public int compare(PubAdFileBean lhs, PubAdFileBean rhs) {
                                                            // Orders by seq in ascending order. Example: seq
                                                            // values 3, 1, 2 come out as 1, 2, 3.
                                                            return lhs.getSeq().compareTo(rhs.getSeq());
                                                        }
                                                    });
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // A parse failure returns the beans read so far,
                                                // unsorted, since the sort is skipped.
                                                return adList;
                                            }

                                            @Override
                                            protected void onPostExecute(Object result) {
                                                Log.e(TAG, "--------onPostExecute-----");
                                                // A null result becomes onError with a fixed
                                                // message.
                                                if (result == null) {
                                                    final VolleyError error = new VolleyError("系统异常");
                                                    if (callBackLsner != null) {
                                                        callBackLsner.onError(error);
                                                    }
                                                } else if (callBackLsner != null) {
                                                    callBackLsner.onFinish(result);
                                                }
                                            }
                                        }.execute(result);
                                    } else {
                                        if (callBackLsner != null) {
                                            callBackLsner.onFinish("ok");
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                final VolleyError error = new VolleyError(e.getMessage());
                                if (callBackLsner != null) {
                                    callBackLsner.onError(error);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "onErrorResponse: " + error.toString());
                            if (callBackLsner != null) {
                                callBackLsner.onError(error);
                            }
                        }
                    }, params);

            myReq.setHeaders(getHeaders());
            WEAVolleyHelper.getInstance().add(myReq);
        }
    }
}
