/*
 * Receives callbacks from the WeChat Open SDK. onCreate and onNewIntent pass the incoming intent
 * to MyApp.mWxApi.handleIntent, which calls back onReq or onResp on this activity. onResp maps the
 * response's errCode and type to a message resource. A successful share posts WEAWeixinBusEvent(1)
 * on EventBus, and a successful login starts LoginActivity with the authorization code in the
 * "wxCode" extra, then finishes. For other shown outcomes, a toast appears unless the response is
 * a login, and the activity finishes after 200 ms.
 */
package com.privatro.weact.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.privatro.weact.MyApp;
import com.privatro.weact.R;
import com.privatro.weact.common.weixin.WEAWeixinBusEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.user.ui.activity.LoginActivity;
import com.privatro.weact.utils.MsgUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private UserMgrIntf mUserMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);

        mUserMgr = new UserMgrImpl();

        // Only the first delivery is wrapped; an exception here is printed and the activity stays
        // open.
        try{
            MyApp.mWxApi.handleIntent(getIntent(), this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent when the activity is
        // reused.
        setIntent(intent);
        MyApp.mWxApi.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mUserMgr = null;
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are ignored.
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        int result = 0;

        boolean isLogin = false;
        boolean bShowMsg = true;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:   //发送成功
                // By the SDK's command constants, type 2 is a send-message (share) response and
                // type 1 a SendAuth (login) response.
                if(resp.getType() == 2)
                {
                    result = R.string.errcode_share_success;
                    EventBus.getDefault().post(new WEAWeixinBusEvent(1));    //通知外界微信分享完成
                } else if(resp.getType() == 1) {    //微信登录成功
                    isLogin = true;
                    bShowMsg = false;

                    // The cast holds because type 1 responses are SendAuth.Resp objects.
                    SendAuth.Resp sendResp = (SendAuth.Resp) resp;

                    Intent intent = new Intent();
                    intent.putExtra("wxCode", sendResp.code);
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                    // bShowMsg is false on this path, so the delayed block below does not finish
                    // the activity a second time.
                    finish();
                }else {
                    bShowMsg = false;
                }

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:  //发送取消
                result = R.string.errcode_cancel;

                if(resp.getType() == 1) {
                    result = R.string.errcode_login_cancel;
                }

                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:     //发送被拒绝
                result = R.string.errcode_deny;

                if(resp.getType() == 1) {
                    result = R.string.errcode_login_deny;
                }

                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:       //不支持错误
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        // isLogin depends only on the type. For a cancelled or denied login, the toast is skipped
        // and LoginActivity is started again after the delay.
        isLogin = (resp.getType() == 1);
        if(bShowMsg == true) {
            if(isLogin == false) {
                MsgUtil.showToast(this,getString(result));
            }

            final boolean bWxLogin = isLogin;
            // new Handler() binds to the calling thread's looper. After 200 ms, the runnable
            // starts LoginActivity for login responses, then finishes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(bWxLogin) {
                        Intent intent = new Intent();
                        intent.setClass(WXEntryActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            },200);

        }
    }
}
