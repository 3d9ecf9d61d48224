/*
 * Lets the user pay for a pre-created order by WeChat Pay or Alipay, chosen with two buttons. The
 * Alipay path is a chain: fetchAlipayOrderInfo asks the order manager for signed order info,
 * alipayGo hands that string to EasyPay, and on a reported success checkPayNotifyInfoWithServer
 * waits one second on a background HandlerThread and re-reads the order to see whether the server
 * recorded the payment. The WeChat path builds its pay info locally and only shows a toast with
 * the outcome. The order number and entity id come from the launching Intent, and the progress
 * dialog and worker thread created in onCreate are shared by these steps and released in
 * onDestroy.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.view.LayoutInflaterCompat;
import android.util.Log;
import android.view.View;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.othershelper.pay.alipay.AliPay;
import com.privatro.weact.othershelper.pay.alipay.AlipayInfoImpli;
import com.privatro.weact.othershelper.pay.easypay.EasyPay;
import com.privatro.weact.othershelper.pay.easypay.callback.IPayCallback;
import com.privatro.weact.othershelper.pay.wxpay.wxpay.WXPay;
import com.privatro.weact.othershelper.pay.wxpay.wxpay.WXPayInfoImpli;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.util.List;

@Deprecated
public class WEAPayActivity extends BaseActionBarActivity{
    private final static String TAG = WEAPayActivity.class.getSimpleName();
    /**
     * Created in onCreate and shown while the server check runs; it is cancelled and set to null
     * in onDestroy.
     */
    private ProgressDialog mProgress;

    private OrderMgrIntf mOrderMgr;
    private long gCurrUserId;
    /**
     * Bound to mWorkThread's looper, so the delayed server check is posted off the main thread.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;
    private long mActivityId;
    /**
     * Taken from the "preOrderNo" extra and used both to get the signed Alipay info and to re-read
     * the order afterwards; it is null if the extra is absent.
     */
    private String mPreOrderNo;
    private Handler mHandler;

    public WEAPayActivity() {
        mProgress = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The factory has to be installed before super.onCreate and setContentView, because an
        // inflater accepts a factory only before it creates views.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_main);

        mWorkThread = new HandlerThread(TAG);
        // The thread is started before getLooper is called, since the handler needs the running
        // thread's looper.
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mProgress = new ProgressDialog(this);
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        if (mOrderMgr == null) {
            mOrderMgr = new OrderMgrImpl();
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }

        final Intent intent = getIntent();
        // A missing "entityId" extra yields 0.
        mActivityId = intent.getLongExtra("entityId", 0l);
        mPreOrderNo = intent.getStringExtra("preOrderNo");

        initData();
        initListener();
    }

    private void initData() {

    }

    private void initListener() {
        findViewById(R.id.wxpay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxpay();
            }
        });
        findViewById(R.id.alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipay();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWorkThread != null) {
            // quit discards pending messages, so a server check still inside its one-second delay
            // never runs once the activity is destroyed.
            mWorkThread.quit();
        }
        if (mProgress != null) {
            mProgress.cancel();
        }
        mProgress = null;
    }

    private void wxpay() {
        String wxAppId = "";
        WXPay mPay = WXPay.getInstance(WEAPayActivity.this, wxAppId);
        WXPayInfoImpli mWxPayInfo=new WXPayInfoImpli();
        mWxPayInfo.setTimestamp("");
        mWxPayInfo.setSign("");
        mWxPayInfo.setPrepayId("");
        mWxPayInfo.setPartnerid("");
        mWxPayInfo.setAppid("");
        mWxPayInfo.setNonceStr("");
        mWxPayInfo.setPackageValue("");

        // The outcome is only reported as a toast; unlike the Alipay path, no server check
        // follows.
        EasyPay.pay(mPay,WEAPayActivity.this,mWxPayInfo, new IPayCallback() {
            @Override
            public void success(String result) {
                MsgUtil.showToast(WEAPayActivity.this, "支付成功");
            }

            @Override
            public void failed() {
                MsgUtil.showToast(WEAPayActivity.this, "支付失败");
            }

            @Override
            public void cancel() {
                MsgUtil.showToast(WEAPayActivity.this, "支付取消");
            }
        });
    }

    private void alipay() {
        // Alipay needs server-signed order info first, so paying starts with the fetch and
        // alipayGo runs only from its callback.
        fetchAlipayOrderInfo();
    }

    private void alipayGo(final String _orderInfo) {
        AliPay mAliPay = new AliPay();
        AlipayInfoImpli mInfo = new AlipayInfoImpli();
        mInfo.setOrderInfo(_orderInfo);

        EasyPay.pay(mAliPay,WEAPayActivity.this,mInfo, new IPayCallback() {
            @Override
            public void success(String result) {
                // A success reported by the client is not final: the progress dialog is shown and
                // the order is read back from the server to confirm it.
                MsgUtil.showToast(WEAPayActivity.this, "支付成功,等等验证");
                MsgUtil.showProgress("", mProgress);
                checkPayNotifyInfoWithServer();
            }

            @Override
            public void failed() {
                MsgUtil.showToast(WEAPayActivity.this, "支付失败");
            }

            @Override
            public void cancel() {
                MsgUtil.showToast(WEAPayActivity.this, "支付取消");
            }
        });
    }

    private void fetchAlipayOrderInfo() {
        // Without an order manager the tap does nothing and shows no message.
        if (mOrderMgr == null) {
            return;
        }

        // pay type 0 is used for the Alipay order
        final int payMode = 0;
        mOrderMgr.fetchSignedPayOrderInfo(mPreOrderNo, gCurrUserId, payMode, new WEACallbackListener() {
            @Override
            public void onFinish(Object obj) {
                // Only a non-null result with a non-empty string starts Alipay; any other result
                // ends silently with no toast.
                if (obj != null && StringUtils.isNotNull(obj.toString())) {
                    final String orderInfo = obj.toString();
                    alipayGo(orderInfo);
                }
            }

            @Override
            public void onError(VolleyError error) {
                Log.e(TAG, "onError: " + error.getLocalizedMessage());
                MsgUtil.showToast(WEAPayActivity.this, "获取订单信息失败," + error.getLocalizedMessage());
            }
        });
    }

    //支付完毕，跟服务器核对，验签
    private void checkPayNotifyInfoWithServer() {
        // The one-second delay gives the server time to record the payment before the order is
        // read.
        mWorkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOrderMgr.fetchOrder(mPreOrderNo, gCurrUserId, (byte) 0, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object obj) {
                        // The dialog is stopped first in both onFinish and onError, so it closes
                        // whatever the outcome, including the early returns below.
                        MsgUtil.stopProgress(mProgress);

                        if (obj == null) return;
                        if (obj instanceof ResultRetCode) {
                            final ResultRetCode fetchRet = (ResultRetCode) obj;
                            // Only a return code of 0 with a payload is examined, and only the
                            // first order in the list is checked; every other result closes the
                            // dialog without a message.
                            if (fetchRet.getRetCode() == 0 && fetchRet.getObj() != null) {
                                List<ActOrderBean> listOrder = (List<ActOrderBean>) fetchRet.getObj();
                                if (listOrder != null && listOrder.size() > 0) {
                                    final ActOrderBean bean = listOrder.get(0);
                                    final Byte payStatus = bean.getPayStatus();
                                    // pay status 1 means the server has confirmed the payment
                                    if (payStatus != null && payStatus.byteValue() == 1) {
                                        MsgUtil.showToast(WEAPayActivity.this, "支付成功");
                                    } else {
                                        // A null status or any value other than 1 lands here; the
                                        // user is told the server has not finished, and no further
                                        // check is scheduled.
                                        MsgUtil.showToast(WEAPayActivity.this, "checkPay,服务器端还未验证完毕");
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        MsgUtil.stopProgress(mProgress);
                    }
                });
            }
        }, 1000);
    }

}
