/*
 * Turns order beans from the order manager into display models and drives payment for one order
 * through Alipay or WeChat Pay. payOrder picks the route by mode, asks the server for signed
 * payment data, hands it to the EasyPay SDK wrapper and, on SDK success, schedules a server-side
 * verification on a background thread. A verified payment then loads the order and reports success
 * to the caller's Handler and to EventBus. Failures reach the caller as Handler messages with what
 * 4097 and success with what 4096. All callers share one singleton, its order manager and its
 * lazily started worker thread.
 */
package com.privatro.weact.functions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.error.VolleyError;
import com.autonavi.amap.mapcore.Md5Utility;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.common.base.IPredicate;
import com.privatro.weact.common.base.PredicateUtils;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.utils.WEAJsonHelper;
import com.privatro.weact.functions.bo.ActOrderInfoModel;
import com.privatro.weact.functions.bo.EnrollItemDataModel;
import com.privatro.weact.functions.event.WEAOrderBusEvent;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.functions.sort.WEAOrderInfoModelComparator;
import com.privatro.weact.othershelper.pay.alipay.AliPay;
import com.privatro.weact.othershelper.pay.alipay.AlipayInfoImpli;
import com.privatro.weact.othershelper.pay.easypay.EasyPay;
import com.privatro.weact.othershelper.pay.easypay.callback.IPayCallback;
import com.privatro.weact.othershelper.pay.wxpay.wxpay.WXPay;
import com.privatro.weact.othershelper.pay.wxpay.wxpay.WXPayInfoImpli;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide singleton obtained through getInstance, so the order manager and worker thread
 * below are shared by every screen and every payment in progress.
 */
public class WEAActOrderHelper {

    private static final String TAG = WEAActOrderHelper.class.getSimpleName();

    /**
     * Assigned 1 in both SDK success callbacks, right after the server verification has been
     * scheduled.
     */
    private int mTimesTried;
    /**
     * Worker Handler and its thread are created together in getWorkHandler and stay null until the
     * first payment verification is scheduled.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;

    /**
     * Created in the constructor, so for the instance from getInstance the null checks in the
     * fetch methods always pass.
     */
    private OrderMgrIntf mOrderMgr;

    /**
     * volatile matters for the double-checked locking in getInstance: without it, another thread
     * could see a reference to an object whose constructor had not finished.
     */
    private static volatile WEAActOrderHelper helper;


    /**
     * Private so instances come only from getInstance; the field is always null at this point, so
     * the check always creates the manager.
     */
    private WEAActOrderHelper() {
        if ( mOrderMgr == null ) {
            mOrderMgr = new OrderMgrImpl();
        }
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from each creating one.
     */
    public static WEAActOrderHelper getInstance() {
        if ( helper == null  ){
            synchronized (WEAActOrderHelper.class) {
                if ( helper == null ) {
                    helper = new WEAActOrderHelper();
                }
            }
        }
        return helper;
    }
    private long getCurrentUserId() {
        return WEAContext.getInstance().getCurrentUserId();
    }

    /**
     * Starts the worker thread on first use and reuses it afterwards; it locks the same class
     * object as getInstance, so two threads cannot both start a thread.
     */
    private Handler getWorkHandler() {
        if ( mWorkHandler == null ){
            synchronized ( WEAActOrderHelper.class ) {
                if ( mWorkHandler == null ) {
                    mWorkThread = new HandlerThread(TAG);
                    mWorkThread.start();

                    // getLooper waits until the started thread has prepared its looper, and the
                    // Handler bound to it runs posted Runnables on that thread rather than the UI
                    // thread.
                    mWorkHandler = new Handler(mWorkThread.getLooper());
                }
            }
        }
        return mWorkHandler;
    }

    /**
     * Default filtering keeps only main orders, those with sub-order number 0; with bExcludeMain
     * false the bTbPaid flag has no effect.
     */
    public List<ActOrderBean> filterMainOrderDataList(List<ActOrderBean> dataList) {
        return filterMainOrderDataList(dataList,false,true);
    }

    /**
     * Three keep rules: bExcludeMain false keeps only subOrderNo == 0; bExcludeMain and bTbPaid
     * both true keep sub-orders plus any order with status 0 (a main order with status 0 stays,
     * one with status 1 is dropped); bExcludeMain true with bTbPaid false keeps only subOrderNo >
     * 0. Null input and an empty result both give null, never an empty list.
     */
    public List<ActOrderBean> filterMainOrderDataList(List<ActOrderBean> dataList, boolean bExcludeMain, boolean bTbPaid)  {
        List<ActOrderBean> tempList = null;
        if ( dataList == null )
            return null;

        Collection<ActOrderBean> tempCol = PredicateUtils.filter(dataList, new IPredicate<ActOrderBean>() {

            @Override
            public boolean apply(ActOrderBean item) {
                boolean bKeep = true;
                if ( bExcludeMain ) {
                    if ( bTbPaid ) {
                        if ( item.getSubOrderNo() > 0 || item.getStatus() == 0 ) {
                            bKeep = true;
                        } else {
                            bKeep = false;
                        }
                    }
                    else if ( item.getSubOrderNo() <= 0 ) {
                        bKeep = false;
                    }
                } else if ( item.getSubOrderNo() != 0 ) {
                    bKeep = false;
                }

                return bKeep;
            }

        });

        // Callers must check for null, since a filter that matches nothing yields null and not an
        // empty list.
        if ( tempCol != null && !tempCol.isEmpty() ) {
            tempList = new ArrayList(tempCol);
        }
        return tempList;
    }

    /**
     * Builds one display model per bean, skipping beans whose activity bean is missing, so the
     * result can be shorter than the input or empty. Null or empty input gives null. Count and
     * Account are unboxed with intValue and must be non-null.
     */
    public List<ActOrderInfoModel> fillOrderInfoDataList(List<ActOrderBean> beanList) {
        ArrayList<ActOrderInfoModel> listItems = null;
        if (!StringUtils.isNullOrEmpty(beanList)) {
            int listSize = beanList.size();
            listItems = new ArrayList<ActOrderInfoModel>(listSize);
            for (int i = 0; i < listSize; i++) {
                ActOrderBean bean = beanList.get(i);
                if ( bean.getActActivityBean() == null ) {
                    // 不发现原活动者，其它信息无意义
                    continue;
                }
                long creator = bean.getSellerAppId();
                // The seller id serves both for the portrait URL and as the first path segment of
                // the cover image URL.
                String pvUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(creator, true);
                String creatorName = bean.getActActivityBean().getCreatorName();
                String imgName = WEAActivityHelper.getInstance().getCoverImgName(bean.getEntityId(), true);
                // The cover URL is formed only when a cover image name exists, as the file host's
                // user image path followed by the creator id and the image name; otherwise it
                // stays null.
                String imgUrl = TextUtils.isEmpty(imgName) ? null : "http://file.weact.example:8000/img/user/" +
                        creator + '/' + imgName;
                String actTitle = bean.getSubject();
                String sDate = DateUtil.outputDateStingWithRecentThreeDays(bean.getActActivityBean().getBeginTime(), true);
                String sPlace = bean.getActActivityBean().getAddress();
                // Every order gets the same fixed enroll item name, whatever was actually
                // enrolled.
                String enrollItemName = "费用";
                // A null price is shown as 0; otherwise it is converted with intValue.
                int price = bean.getPrice() != null ? bean.getPrice().intValue() : 0;
                long sellerId = creator ;
                String buyerName = bean.getBuyerName();
                String buyerContact = bean.getBuyerPhone();

                ActOrderInfoModel item = new ActOrderInfoModel(bean.getOrderNo(),
                        bean.getStatus(), bean.getEntityId(), sellerId, actTitle, sDate, sPlace,
                        enrollItemName, price, bean.getCount().intValue(), bean.getAccount().intValue(), buyerName, buyerContact);
                item.setCreatorName(creatorName);
                item.setSellerImgUrl(pvUrl);
                item.setImgUrl(imgUrl);
                item.setOrderId(bean.getOrderId());
                item.setSubOrderNo(bean.getSubOrderNo());
                listItems.add(item);

            }
        }
        return listItems;
    }

    /**
     * Single-bean version of the list conversion. It returns null when the activity bean is
     * missing and expects a non-null bean. Unlike the list version, it fills the buyer name with
     * the buyer's app id as text, not getBuyerName.
     */
    public ActOrderInfoModel genOrderInfoModelFromBean(ActOrderBean bean) {
        ActOrderInfoModel item = null;
        if ( bean.getActActivityBean() == null ) {
            // 不发现原活动者，其它信息无意义
            return null;
        }
        long creator = bean.getSellerAppId();
        String pvUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(creator, true);
        String creatorName = bean.getActActivityBean().getCreatorName();
        String imgName = WEAActivityHelper.getInstance().getCoverImgName(bean.getEntityId(), true);
        String imgUrl = TextUtils.isEmpty(imgName) ? null : "http://file.weact.example:8000/img/user/" +
                creator + '/' + imgName;
        String actTitle = bean.getSubject();
        String sDate = DateUtil.outputDateStingWithRecentThreeDays(bean.getActActivityBean().getBeginTime(), true);
        String sPlace = bean.getActActivityBean().getAddress();
        String enrollItemName = "费用";
        int price = bean.getPrice() != null?bean.getPrice().intValue():0;
        long sellerId = creator;
        String buyerName = bean.getBuyerAppId() + "";
        String buyerContact = bean.getBuyerPhone();

        item = new ActOrderInfoModel(bean.getOrderNo(),
                bean.getStatus(), bean.getEntityId(), sellerId, actTitle, sDate, sPlace,
                enrollItemName, price, bean.getCount().intValue(), bean.getAccount().intValue(), buyerName, buyerContact);
        item.setCreatorName(creatorName);
        item.setSellerImgUrl(pvUrl);
        item.setImgUrl(imgUrl);
        item.setOrderId(bean.getOrderId());
        item.setSubOrderNo(bean.getSubOrderNo());

        return item;
    }

    /**
     * Collects, as strings, the entity ids of orders whose activity bean is missing, which are
     * exactly the beans fillOrderInfoDataList skips. Several orders for one activity add that id
     * more than once. The result is empty when every activity is present and null for null or
     * empty input.
     */
    public List<String> filterActsNotFoundInOrders(List<ActOrderBean> beanList) {
        List<String> actsLost = null;
        if (!StringUtils.isNullOrEmpty(beanList)) {
            int listSize = beanList.size();
            actsLost = new ArrayList<String>(listSize);
            for (int i = 0; i < listSize; i++) {
                ActOrderBean bean = beanList.get(i);
                if ( bean.getActActivityBean() == null ) {
                    actsLost.add(bean.getEntityId()+"");
                }
            }
        }
        return actsLost;
    }

    /**
     * Sorts the caller's list in place with the updatedTime comparator and its flag false; a null
     * list is left alone.
     */
    public void multiSortOrderItemsV2(List<ActOrderInfoModel> dataItems) {
        if (dataItems != null) {
            Collections.sort(dataItems, new WEAOrderInfoModelComparator("updatedTime", false));
        }
    }

    /**
     * Parses the JSON enroll items and builds a display name from the item tagged 0, with the item
     * tagged 1 appended in parentheses. For example, tag 0 "A" and tag 1 "B" give "A(B)", only tag
     * 1 "B" gives "(B)", and neither gives "". The result is never null.
     */
    public String getNameAndContactInfoFromEnrollItems(String items) {
        String sFullName1 = null;
        String sFullName2 = null;
        boolean bFullName1Found = false;
        boolean bFullName2Found = false;
        ArrayList<EnrollItemDataModel> eitems = WEAJsonHelper.getInstance().jsonStringToEnrollItemList(items);
        if (eitems != null && eitems.size() > 0) {
            int esize = eitems.size();
            for (int j = 0; j < esize; j++) {
                EnrollItemDataModel eitem = eitems.get(j);
                // Before both tags are found, a repeated tag overwrites the earlier value, so the
                // last one seen wins.
                switch (eitem.getTag()) {
                    case 0:
                        sFullName1 = eitem.getValue();
                        bFullName1Found = true;
                        break;
                    case 1:
                        sFullName2 = eitem.getValue();
                        bFullName2Found = true;
                        break;
                    default:
                        break;
                }
                // Once both tags have been seen the scan stops, so later duplicates cannot replace
                // them.
                if (bFullName1Found && bFullName2Found) {
                    break;
                }
            }
        }
        String collectName = null;
        if (StringUtils.isNull(sFullName1)) {
            collectName = "";
        } else {
            collectName = sFullName1;
        }
        if (StringUtils.isNotNull(sFullName2)) {
            collectName += ("(" + sFullName2 + ")");
        }

        return collectName;
    }

    /**
     * Mode 0 goes through Alipay and mode 1 through WeChat Pay. Any other mode does nothing and
     * sends no message, so a caller waiting on the Handler gets no reply. The Handler may be null,
     * because every message send below is guarded.
     */
    public void payOrder(final Activity activity, final String orderNo, int mode, final Handler handler) {
        if ( mode == 0 ) { // 支付宝
            alipay(activity, orderNo, handler);
        } else if ( mode == 1 ) { // 微信
            wxpay(activity, orderNo, handler);
        }
    }

    private void wxpay(final Activity activity, final String orderNo, final Handler handler)
    {
        fetchWxpayOrderInfo(activity, orderNo, handler);
    }

    private void alipay(final Activity activity,final String orderNo,final Handler handler) {
        fetchAlipayOrderInfo(activity,orderNo,handler);
    }

    /**
     * Wraps the signed order string from the server and launches the SDK. Success starts server
     * verification with the SDK's result text, while failure or cancellation sends a 4097 message
     * with arg1 0, arg2 1 and a text for display.
     */
    private void alipayGo(final Activity activity, final String orderNo, String orderInfos, final Handler handler)
    {
        AliPay alipay = new AliPay();
        AlipayInfoImpli payInfo = new AlipayInfoImpli();
        payInfo.setOrderInfo(orderInfos);

        EasyPay.pay(alipay, activity, payInfo, new IPayCallback() {
            @Override
            public void success(String resultInfo) {
                // This status literal travels to the server together with the SDK result; the
                // WeChat path sends "0" instead.
                final String status = "9000";
                verifyPayResultInfoWithServer(activity, resultInfo, orderNo, status, handler);
                mTimesTried = 1;
            }

            @Override
            public void failed() {
                if ( handler != null ) {
                    Message mesg = handler.obtainMessage(4097, 0, 1, "支付失败");
                    handler.sendMessage(mesg);
                }
            }

            @Override
            public void cancel() {
                if ( handler != null ) {
                    Message mesg = handler.obtainMessage(4097, 0, 1, "支付被取消，支付失败");
                    handler.sendMessage(mesg);
                }

            }
        });

    }

    /**
     * Requests the signed order string with payType 0 and launches Alipay with it. A null or blank
     * response launches nothing and sends no message or toast. A network error is logged, toasted
     * and reported as 4097.
     */
    private void fetchAlipayOrderInfo(final Activity activity, final String orderNo, final Handler handler){
        if ( mOrderMgr != null ) {
            final int payType = 0;
            mOrderMgr.fetchSignedPayOrderInfo(orderNo, getCurrentUserId(), payType, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    if ( response != null && StringUtils.isNotNull(response.toString()) ) {
                        String orderInfo = response.toString();
                        alipayGo(activity,orderNo,orderInfo,handler);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    Log.e(TAG, "onError: " + error.getLocalizedMessage() );
                    MsgUtil.showToast(activity.getApplicationContext(), "获取订单信息失败," + error.getLocalizedMessage());
                    if ( handler != null ) {
                        Message mesg = handler.obtainMessage(4097, 0, 1, "发现错误，支付宝支付失败");
                        handler.sendMessage(mesg);
                    }
                }
            });
        }
    }

    // signedInfoMap holds the signed WeChat pay fields: timestamp, partnerid, prepayid, noncestr, package, sign
    private void wxpayGo(final Activity activity, final String orderNo, Map<String,Object> signedInfoMap, final Handler handler)
    {
        // A null map does nothing. Each of the six keys must be present with a non-null value,
        // since toString on a missing entry throws NullPointerException before the SDK is reached.
        if ( signedInfoMap != null ) {
            final String stamp = signedInfoMap.get("timestamp").toString();
            final String partnerid = signedInfoMap.get("partnerid").toString();
            final String prepayid = signedInfoMap.get("prepayid").toString();
            final String noncestr = signedInfoMap.get("noncestr").toString();
            final String wxpackage = signedInfoMap.get("package").toString();
            final String sign = signedInfoMap.get("sign").toString();
            final String wxAppId = "";
            final WXPay wxPay = WXPay.getInstance(activity,wxAppId);
            final WXPayInfoImpli oInfo = new WXPayInfoImpli();
            oInfo.setTimestamp(stamp);
            oInfo.setSign(sign);
            oInfo.setPrepayId(prepayid);
            oInfo.setPartnerid(partnerid);
            oInfo.setAppid("YOUR_WX_APP_ID");
            oInfo.setNonceStr(noncestr);
            oInfo.setPackageValue(wxpackage);

            // The callbacks mirror the Alipay ones, so a caller sees the same 4097 failure
            // messages and the same verify-then-handlePayOK path on success.
            EasyPay.pay(wxPay, activity, oInfo, new IPayCallback() {
                @Override
                public void success(String resultInfo) {
                    final String status = "0";
                    // The WeChat path passes the literal "wx" to the server as the result info
                    // instead of the SDK's resultInfo, together with status "0".
                    verifyPayResultInfoWithServer(activity, "wx", orderNo, status, handler);
                    mTimesTried = 1;
                }

                @Override
                public void failed() {
                    if ( handler != null ) {
                        Message mesg = handler.obtainMessage(4097, 0, 1, "微信支付失败");
                        handler.sendMessage(mesg);
                    }
                }

                @Override
                public void cancel() {
                    if ( handler != null ) {
                        Message mesg = handler.obtainMessage(4097, 0, 1, "支付被取消，微信支付失败");
                        handler.sendMessage(mesg);
                    }

                }
            });
        }
    }

    /**
     * Unlike the Alipay path, this one shows a progress dialog bound to the Activity. Both
     * callbacks stop the dialog first so it never stays on screen, and a response that is not a
     * Map is treated as a failure with a toast and a 4097 message.
     */
    private void fetchWxpayOrderInfo(final Activity activity, final String orderNo, final Handler handler){
        if ( mOrderMgr != null ) {
            final ProgressDialog progress = new ProgressDialog(activity);
            final int payType = 1;

            MsgUtil.showProgress("奋力处理中...", progress);

            mOrderMgr.fetchSignedPayOrderInfo(orderNo, getCurrentUserId(), payType, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    MsgUtil.stopProgress(progress);
                    // instanceof already rejects null, so a null response takes the failure
                    // branch.
                    if ( response != null &&  response instanceof Map ) {
                        Map<String,Object> signedInfoMap = (Map)response;
                        wxpayGo(activity,orderNo,signedInfoMap,handler);
                    } else {
                        MsgUtil.showToast(activity.getApplicationContext(), "获取订单信息失败");
                        if ( handler != null ) {
                            Message mesg = handler.obtainMessage(4097, 0, 1, "发现错误，微信支付失败");
                            handler.sendMessage(mesg);
                        }
                    }

                }

                @Override
                public void onError(VolleyError error) {
                    MsgUtil.stopProgress(progress);
                    Log.e(TAG, "onError: " + error.getLocalizedMessage() );
                    MsgUtil.showToast(activity.getApplicationContext(), "获取订单信息失败," + error.getLocalizedMessage());
                    if ( handler != null ) {
                        Message mesg = handler.obtainMessage(4097, 0, 1, "发现错误，微信支付失败");
                        handler.sendMessage(mesg);
                    }
                }
            });
        }
    }

    /**
     * Posts the verification to the worker thread 500 ms later rather than sending it at once.
     * Only a String response exactly equal to "ok" continues to handlePayOK; any other response
     * ends quietly with no Handler message. A network error gives a toast and a 4097 message.
     */
    private void verifyPayResultInfoWithServer(final Activity activity,
                                               final String resultInfo, final String orderNo,
                                               final String status, final Handler handler) {

        getWorkHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                {
                    mOrderMgr.verifyActOrderBackInfo(orderNo, getCurrentUserId(), resultInfo, status, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {
                            if (response != null && response instanceof String && response.toString().equals("ok")) {
                                handlePayOK(activity, orderNo, handler);
                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                            MsgUtil.showToast(activity.getApplicationContext(), "发现错误：" + error.getLocalizedMessage());
                            if ( handler != null ) {
                                Message mesg = handler.obtainMessage(4097, 0, 1, "发现错误，支付失败");
                                handler.sendMessage(mesg);
                            }
                        }
                    });
                }
            }

        },500);
    }

    /**
     * Confirms a verified payment by loading the order. It first calls fetchOrder with flag true
     * and no listener and uses a non-empty returned list directly; otherwise it repeats the call
     * with flag false and a listener. Both branches toast success, send a 4096 message and then
     * post a PAY_OK EventBus event carrying the first order's enroll items.
     */
    private void handlePayOK(final Activity activity,  final  String orderNo, final Handler handler) {
        List<ActOrderBean> data = mOrderMgr.fetchOrder(orderNo, getCurrentUserId(), (byte)0, true, null);
        if ( data != null && data.size() > 0 ) {
            MsgUtil.showToast(activity.getApplicationContext(), "支付成功");
            if ( handler != null ) {
                Message mesg = handler.obtainMessage(4096, 0, 1, "支付成功");
                handler.sendMessage(mesg);
            }
            ActOrderBean bean = data.get(0);
            String enrollItems = bean.getEnrollItems();
            WEAOrderBusEvent busEvent = new WEAOrderBusEvent(WEAOrderBusEvent.Method.PAY_OK, orderNo, enrollItems);
            EventBus.getDefault().post(busEvent);
        } else  {
            mOrderMgr.fetchOrder(orderNo, getCurrentUserId(), (byte)0, false, new WEACallbackListener() {
                @Override
                public void onFinish(Object result) {
                    // Only a ResultRetCode with code 0 and a non-null payload counts as success,
                    // and the payload is read as a list of order beans whose first entry is used.
                    // Any other result ends with no message or toast.
                    if ( result != null && result instanceof ResultRetCode ) {
                        ResultRetCode retCode = (ResultRetCode)result;
                        if ( retCode.getRetCode() == 0 && retCode.getObj() != null ) {
                            List<ActOrderBean> data = (List)retCode.getObj();
                            ActOrderBean bean = data.get(0);
                            MsgUtil.showToast(activity.getApplicationContext(), "支付成功");
                            if ( handler != null ) {
                                Message mesg = handler.obtainMessage(4096, 0, 1, "支付成功");
                                handler.sendMessage(mesg);
                            }
                            String enrollItems = bean.getEnrollItems();
                            WEAOrderBusEvent busEvent = new WEAOrderBusEvent(WEAOrderBusEvent.Method.PAY_OK, orderNo, enrollItems);
                            EventBus.getDefault().post(busEvent);

                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // The error text asks the user to check their e-ticket or contact support,
                    // since the payment itself may already have gone through.
                    MsgUtil.showToast(activity.getApplicationContext(), "发现错误：" + error.getLocalizedMessage() +
                            "\n请稍候检查电子票查看是否支付成功，或联系客服");
                    if ( handler != null ) {
                        Message mesg = handler.obtainMessage(4097, 0, 1, "发现错误，支付失败");
                        handler.sendMessage(mesg);
                    }

                }
            });
        }

    }

    /**
     * Derives the QR image file name from the MD5 string of the ticket code plus ".png", so the
     * same ticket code always maps to the same file name.
     */
    public String getFileNameOfTicketQrcode(String ticketCode) {
        String fileName = Md5Utility.getStringMD5(ticketCode) + ".png";
        return fileName;
    }

    /**
     * Gives null when creator is 0 or the file name is empty; otherwise the path is creator id,
     * then activity id, then file name under the user image folder. An activity id of 0 is not
     * rejected.
     */
    public String getRemoteUrlOfTicketQrcodeImage(long creator, long actId, String filename) {
        return (creator == 0 || TextUtils.isEmpty(filename)) ? null : "http://file.weact.example:8000/img/user/" +
                creator + '/' + actId + '/' + filename;
    }

    /**
     * Picks one person's block out of a flat list of enroll items. Collecting starts at the first
     * item with the name label whose value equals buyerName and stops before the next item of type
     * 111. For example, [type 111, name=X, phone, type 111, name=Y] with buyer "X" gives [name=X,
     * phone]. It returns null on empty input, a blank buyer name or no match.
     */
    public List<EnrollItemDataModel> getEnrollDataItemsWithName(String buyerName,List<EnrollItemDataModel> allList) {
        List<EnrollItemDataModel> enrollItems = null;
        int len = 0;
        if ( allList == null || (len=allList.size()) == 0 || StringUtils.isNull(buyerName) )
            return null;

        enrollItems = new ArrayList<EnrollItemDataModel>(len);
        boolean bLeaderFound = false;

        len = allList.size();
        for ( int i =0; i<len; i++ ) {
            EnrollItemDataModel item = allList.get(i);
            if ( "姓名".equals(item.getName()) && buyerName.equals(item.getValue()) ) {
                bLeaderFound = true;
            }
            // The stop check runs before the add, so if the matching name item itself has type 111
            // the loop breaks at once and the method returns null.
            if ( item.getType() == 111  &&
                    bLeaderFound == true ) {
                break;
            }
            if ( bLeaderFound ) {
                enrollItems.add(item);
            }
        }
        // An empty result becomes null, so callers see null both for bad input and for no match.
        if ( enrollItems.size() == 0 ) {
            enrollItems = null;
        }
        return enrollItems;
    }

}
