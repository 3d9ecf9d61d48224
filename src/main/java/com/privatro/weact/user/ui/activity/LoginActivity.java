/*
 * Signs a user in, either with an account and password or with a WeChat authorization code, and
 * then loads the user's groups and friends before opening MainActivity. Login results come back as
 * messages to a Handler that this activity serves itself. A successful login writes the user's
 * data into WEAContext, starts GetUserGroupsAsynTask and binds a JPush alias. The group fetch then
 * calls syncFriendsFromServer, which chains the friend list and the activity-operation list. Both
 * of those finish by sending 12289, which opens MainActivity. The WeChat path leaves this screen
 * to get the code, and a later launch carrying a "wxCode" extra resumes the login.
 */
package com.privatro.weact.user.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.error.VolleyError;
import com.privatro.weact.MainActivity;
import com.privatro.weact.MyApp;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.base.BaseActivity;
import com.privatro.weact.common.base.ResultRetCode;
import com.privatro.weact.common.base.RetCode;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.exception.UnKnowErrorException;
import com.privatro.weact.common.im.RCloudUtil;
import com.privatro.weact.common.network.BaseAsyncTask;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEANetworkHelper;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.common.notification.JPushTagAliasCallback;
import com.privatro.weact.common.view.TopActionBar;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.ShrefUtil;
import com.privatro.weact.utils.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LoginActivity extends BaseActivity implements Handler.Callback {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Public static reference to the live instance, set in initData, so code outside this class
     * can reach the current login screen.
     */
    public static LoginActivity loginActivity = null;
    private EditText et_account = null;
    private EditText et_password = null;
    private TopActionBar topAction;
    private String account = null;
    private String password = null;
    private ShrefUtil shrefUtil;
    /**
     * Assigned just before execute() in handleLoginResponse, so the timeout thread started in
     * onPreExecuteMethod reads a non-null task. It is cleared when 12289 arrives or the activity
     * is destroyed.
     */
    private GetUserGroupsAsynTask getUserGroupsAsynTask;
    private UserMgrIntf mUserMgr;
    @SuppressLint("HandlerLeak")
    private Handler mHandler;
    /**
     * Filled from the ActUserBean of a successful login. It keys the JPush alias and every group,
     * friend and operation-list fetch that follows.
     */
    private long currUserId;
    private String wxCode = null;
    /**
     * Static counter of JPush alias attempts, reset to 0 in initData; 36865 retries only while it
     * is below 5.
     */
    private static int tryJPushCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        wxCode = null;

        //检查是否经历微信授权登录，如果有，则用取得的code自动向服务器登录
        Intent intent = getIntent();
        if (intent != null) {
            wxCode = intent.getStringExtra("wxCode");
        }

        if (mUserMgr == null)
            mUserMgr = new UserMgrImpl();
        // initView must run before initData, which configures topAction, and initData must run
        // before initAccount, which reads through shrefUtil.
        initView();
        initData();
        initAccount();
        initListener();
        // A non-empty code means WeChat authorization has just happened, so the server login
        // starts without user input.
        if (!TextUtils.isEmpty(wxCode)) {
            //尝试执行wx_login
            getWeiXinInfo(wxCode);
        }
    }

    public void initData() {
        shrefUtil = new ShrefUtil(this, "userLoginInfo");
        mUserMgr = new UserMgrImpl();
        // The activity is its own Handler.Callback, so the login, timeout, sync-finished and JPush
        // messages all end up in handleMessage on this handler's thread.
        mHandler = new Handler(this);
        tryJPushCount = 0;
        loginActivity = this;
        topAction.setText(loginActivity, R.string.login_title);
        topAction.setParent(loginActivity);
        topAction.registerListener();
        // The back button is hidden and the right button becomes the register entry that doClick
        // handles as top_btn_right.
        topAction.getBtn_back().setVisibility(View.GONE);
        topAction.getBtn_right().setVisibility(View.VISIBLE);
        topAction.setBtnRightText(loginActivity, R.string.register);
    }

    public void initView() {
        et_account = (EditText) findViewById(R.id.login_user_edit);
        et_password = (EditText) findViewById(R.id.login_passwd_edit);
        //限制密码长度和过滤输入字符
        et_password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16), new StringUtils
                .PasswdASCIIAndNumericFilter()});
        topAction = (TopActionBar) findViewById(R.id.top_action_login);
    }

    private void initAccount() {
        // Prefills the last saved credentials from the "userLoginInfo" preferences.
        et_account.setText(shrefUtil.readString("user_account"));
        et_password.setText(shrefUtil.readString("user_password"));
    }

    private void initListener() {
        et_account.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // On any key event while the account field is empty, the password is cleared too,
                // so a saved password never stays paired with an erased account. Returning false
                // lets the key be processed normally.
                if (et_account.getText().toString().equals("")) {
                    et_password.setText("");
                }
                return false;
            }
        });
    }

    public void doClick(View v) {
        // Connectivity is checked once per click; the agreement button ignores it, while the
        // WeChat, register, forgot-password and login buttons require it.
        boolean isConnected = WEANetworkHelper.isNetworkConnected(this);
        switch (v.getId()) {
            case R.id.weixin_login_llyt:
                if (isConnected) {
                    loginWithWeixin();
                } else {
                    MsgUtil.showToastLong(this, "请检查网络连接是否正常！");
                }
                break;
            case R.id.top_btn_right:
            // Register and forgot-password both open RegisterActivity; only the forgot-password
            // button adds forgotPwd=true to the intent.
            case R.id.forget_passwd:
                if (isConnected) {
                    //注册和忘记密码都需要进行手机号码校验
                    Intent intent = new Intent();
                    if (v.getId() == R.id.forget_passwd) {
                        intent.putExtra("forgotPwd", true);
                    }
                    intent.setClass(this, RegisterActivity.class);
                    startActivity(intent);
                } else {
                    MsgUtil.showToastLong(this, "请检查网络连接是否正常！");
                }
                break;
            case R.id.login_btn_agreement:
                Intent intent = new Intent();
                intent.setClass(this, UserAgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.login_login_btn:
                if (isConnected) {
                    account = et_account.getText().toString();
                    password = et_password.getText().toString();
                    // The checks run in order: empty account, then empty password, then length, so
                    // "12345" is rejected while "123456" goes on to the server.
                    if (StringUtils.isNull(account)) {
                        Toast.makeText(LoginActivity.this, "温馨提示：" + "账号不能为空", Toast
                                .LENGTH_SHORT).show();
                    } else if (StringUtils.isNull(password)) {
                        MsgUtil.showToast(LoginActivity.this, "温馨提示：" + "密码不能为空");
                    } else if (password.length() < 6) {
                        Toast.makeText(LoginActivity.this, "温馨提示：" + "密码长度不能少于6", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        showProgressDialog("正在登录，请稍后...");
                        try {
                            Log.d(TAG, "doClick: mainThreadId:" + Thread.currentThread().getId());
                            // Mode 0 is the account/password login; the result reaches
                            // handleMessage through mHandler, where handleLoginResponse closes the
                            // dialog opened above.
                            mUserMgr.userLogin(account, password, (byte) 0, mHandler);
                        } catch (UnKnowErrorException e) {
                            e.printStackTrace();
                        } catch (PropertyErrorException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    MsgUtil.showToastLong(this, "请检查网络连接是否正常！");
                }
                break;
        }
    }


    private void loginWithWeixin() {
        if (MyApp.mWxApi == null) {
            // IWXAPI 是第三方app和微信通信的openApi接口
            MyApp.mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        }
        if (!MyApp.mWxApi.isWXAppInstalled()) {
            MsgUtil.showToast(this, "您还未安装微信客户端");
            return;
        }

        //3、第三方向微信终端发送一个SendAuth.Req消息结构
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_message,snsapi_userinfo,snsapi_friend,snsapi_contact";
        // The state string is sent with the auth request and is returned by WeChat with the
        // response.
        req.state = "cp_weizoudong_wx_login";
        MyApp.mWxApi.sendReq(req);
        //注意， 此时的整个流程由于不是等待后台整个流程完成，对用户来说，就会立刻转向登录之前的应用（待登录）。
        //当返回该应用时，调用该应用的登录activity。根据intent上方的变量，跳转至微信流程
        finish();
    }


    public void getWeiXinInfo(String wxCode) {
        if (mUserMgr != null) {
            //取微信用户资料，完成统一用户登录认证。
            showProgressDialog("正在登录，请稍后...");
            mUserMgr.fetchWeixinUserInfo(wxCode, new WEACallbackListener() {

                @Override
                public void onFinish(Object response) {
                    //处理取得的返回结果
                    closeProgressDialog();
                    //返回应该为一个map，包含了srcToken和userId
                    if (response instanceof Map) {
                        String srcToken = null;
                        String userId = null;
                        Map<String, String> vals = (Map<String, String>) response;
                        if (vals.containsKey("srcToken"))
                            srcToken = vals.get("srcToken");
                        if (vals.containsKey("UserId"))
                            userId = vals.get("UserId");

                        if (!TextUtils.isEmpty(srcToken) && !TextUtils.isEmpty(userId)) {
                            //完成用WeiXin_UserInfo去登录WEACT认证服务器。
                            loginToWzdWithWXInfo(userId, srcToken);
                        } else {
                            closeProgressDialog();
                            MsgUtil.showToast(LoginActivity.this, "数据异常，获取微信用户信息失败");
                        }
                    } else {
                        MsgUtil.showToast(LoginActivity.this, "数据异常，获取微信用户信息失败");
                    }
                }

                @Override
                public void onError(VolleyError msg) {
                    closeProgressDialog();
                    MsgUtil.showToast(LoginActivity.this, "获取微信用户信息失败：" + msg.getLocalizedMessage());
                }
            });
        }
    }


    public void loginToWzdWithWXInfo(final String userId, final String srcToken) {
        // Posts the work to the UI thread, so the progress dialog and the login call run there
        // whatever thread the WeChat callback was on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog("正在登录，请稍后...");
                try {
                    // Mode 1 passes the WeChat-derived user id and token in place of account and
                    // password. The result goes through the same mHandler path as a password
                    // login.
                    mUserMgr.userLogin(userId, srcToken, (byte) 1, mHandler);
                } catch (UnKnowErrorException e) {
                    e.printStackTrace();
                } catch (PropertyErrorException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // To update the Intent info
        setIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        String account = getIntent().getStringExtra("MobileId");
        Log.d(TAG, "onRestart: with account: " + account);
        // Prefills the account, for example with the number supplied after registration, when the
        // restart intent carries MobileId.
        if (account != null)
            et_account.setText(account);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        getUserGroupsAsynTask = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Consumes the menu key so it has no effect on this screen; other keys go to the
            // default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Asks the shared Volley helper to cancel its requests whenever the screen stops,
        // including when it leaves for the WeChat client.
        WEAVolleyHelper.getInstance().cancel();
    }

    private void handleLoginResponse(Message msg) {
        closeProgressDialog();
        Log.d(TAG, "handleLoginResponse: get response from login with success:" + msg.arg1);
        int success = msg.arg1;
        int flag = msg.arg2;
        // A positive arg2 marks a failure with a VolleyError in obj; zero or less is treated as
        // success.
        if (flag > 0) {
            VolleyError error = (VolleyError) msg.obj;
            Toast.makeText(this, "登录失败: " + error.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            String userName = "";
            String userMobile = "";
            // If obj is not an ActUserBean, the name and mobile stay empty strings, and currUserId
            // keeps its earlier value (0 on a fresh instance).
            if (msg.obj instanceof ActUserBean) {
                ActUserBean actUserBean = (ActUserBean) msg.obj;
                userName = actUserBean.getNickName();
                currUserId = actUserBean.getEntityId();
                userMobile = actUserBean.getUserMobilePhone();
            }
            WEAContext.getInstance().write("UserAuthorized", true);
            WEAContext.getInstance().write("SyncAndNotifyContacts", true);
            WEAContext.getInstance().write("CurrUserId", currUserId);
            WEAContext.getInstance().write("NickNameId", userName);
            WEAContext.getInstance().write("MobileId", userMobile);
            Toast.makeText(LoginActivity.this, "登录成功" + ",欢迎 " + userName, Toast.LENGTH_SHORT).show();
            getUserGroupsAsynTask = new GetUserGroupsAsynTask();
            // The group fetch starts a chain of calls that ends in 12289, which is what moves the
            // user on to MainActivity.
            getUserGroupsAsynTask.execute();
            //bind jpush tagAlias...
            JPushInterface.setAlias(this, RCloudUtil.makeRCUserIdWithUserId(currUserId), new
                    JPushTagAliasCallback(this, mHandler, 1));
            // This first alias call counts as attempt 1, so 36865 can retry at most 4 more times,
            // for 5 calls in all.
            tryJPushCount++;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Sent by the timeout thread in GetUserGroupsAsynTask when the task has not completed
            // within 60 seconds; only a toast is shown.
            case 4097:
                Toast.makeText(this, "网络连接超时！请稍后再试", Toast.LENGTH_SHORT).show();
                break;
            case 8193:
                handleLoginResponse(msg);
                break;
            // Reached from either branch of syncFriendsFromServer and from its operation-list
            // callback, so a failed friend or operation fetch still opens MainActivity.
            case 12289: {
                Log.d(TAG, "handleMessage: 0x3001 ok from fetchUserGroups");
                getUserGroupsAsynTask = null;
                Intent intent = new Intent();
                intent.putExtra("fromLogin", true);
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
            break;
            case 36865: {
                Log.d(TAG, "Set alias in mHandler.");
                // Each retry re-sends the same alias with null tags and a new callback on
                // mHandler, until tryJPushCount reaches 5.
                if (tryJPushCount < 5) {
                    tryJPushCount++;
                    JPushInterface.setAliasAndTags(this, RCloudUtil.makeRCUserIdWithUserId
                                    (currUserId), null,
                            new JPushTagAliasCallback(this, mHandler, 1));
                }
            }
            break;
            case 36866: {
                Log.d(TAG, "Set tags in mHandler.");
            }
            break;
            default:
                break;
        }
        // Every message is reported as handled, including unknown what values.
        return true;
    }


    /**
     * Synchronized on the activity, so concurrent calls to the friend sync run one after the
     * other.
     */
    public synchronized void syncFriendsFromServer(final boolean bRefresh) {
        Log.d(TAG, "syncFriendsFromServer: ");
        //user login OK, start to sync user's friends to friends table
        HashMap<String, Integer> param = new HashMap<>();
        // Requests only page 1 with up to 1000 entries, so a larger friend list is not fetched
        // beyond that first page.
        param.put("nowPage", 1);
        param.put("pageSize", 1000);
        mUserMgr.fetchFriendListByUserId(currUserId, bRefresh, param, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                Log.d(TAG, "onFinish: fetchFriendListByUserId");
                closeProgressDialog();
                // Only the initial post-login sync, with bRefresh false, marks this data category
                // as synchronized in WEAActivityHelper.
                if (!bRefresh) {
                    WEAActivityHelper.getInstance().saveDataSynchronized((byte) 4, true);
                }
                mUserMgr.fetchUserActOperList(currUserId, (byte) 0, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        // Success and failure of the operation-list fetch both send 12289, so the
                        // screen moves on either way.
                        mHandler.sendEmptyMessage(12289);
                    }

                    @Override
                    public void onError(VolleyError msg) {
                        Log.e(TAG, "onError: " + msg.getLocalizedMessage());
                        mHandler.sendEmptyMessage(12289);
                    }
                });
            }

            @Override
            public void onError(VolleyError msg) {
                closeProgressDialog();
                Log.d(TAG, "onError: 获取好友列表失败," + msg.getMessage());
                mHandler.sendEmptyMessage(12289);
            }
        });
    }

    class GetUserGroupsAsynTask extends BaseAsyncTask {

        /**
         * Shared between the group-fetch callback, which sets code and description, and
         * doInBackgroundMethod, which returns this same object to onPostExecuteMethod.
         */
        RetCode retCode = new ResultRetCode();

        @Override
        public RetCode doInBackgroundMethod(String... params) {
            try {
                // Ad-file sync is started first; the login chain does not wait for it or depend on
                // its outcome.
                syncAdFiles(0);
                HashMap<String, Integer> param = new HashMap<>();
                param.put("nowPage", 1);
                param.put("pageSize", 1000);
                mUserMgr.fetchGroupListByUserId(currUserId, false, param, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        Log.d(TAG, "in backGround -- onFinish: ");
                        retCode.setRetCode(0);
                        retCode.setRetDesc("ok");
                        // Only a successful group fetch continues to the friend sync. On error the
                        // dialog closes and a toast is shown, and 12289 is not sent from this
                        // path.
                        syncFriendsFromServer(false);
                    }

                    @Override
                    public void onError(VolleyError msg) {
                        // Code 1001 with the Volley message is what onPostExecuteMethod shows as a
                        // toast when it finds a non-zero code.
                        retCode.setRetCode(1001);
                        retCode.setRetDesc(msg.getMessage());
                        Log.d(TAG, "in backGround -- onError: ");
                        closeProgressDialog();
                        MsgUtil.showToast(LoginActivity.this, "获取用户组失败");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("login", "获取用户组出错");
            }
            return retCode;
        }

        @Override
        public void onPreExecuteMethod() {
            showProgressDialog("正在加载数据...");
            //spawn a thread for TimeOut
            new Thread() {
                @Override
                public void run() {
                    try {
                        getUserGroupsAsynTask.get(60, TimeUnit.SECONDS);
                    } catch (InterruptedException | ExecutionException e) {
                    } catch (TimeoutException e) {
                        mHandler.sendEmptyMessage(4097);
                    }
                }
            }.start();
        }

        @Override
        public void onPostExecuteMethod(RetCode result) {
            Log.d(TAG, "onPostExecuteMethod: ");
            boolean bOK = false;
            try {
                // A non-zero code shows its description. Moving on to MainActivity is handled by
                // the 12289 message, not by this method.
                if (result.getRetCode() == 0) {
                    bOK = true;
                } else {
                    Toast.makeText(LoginActivity.this, result.getRetDesc(), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                closeProgressDialog();
                e.printStackTrace();
                Log.e("login", "同步用户组失败");
            } finally {
                Log.d(TAG, "onPostExecuteMethod: finally null getUserGroupsAsynTask, bOK:" + bOK);
            }
        }

        private void syncAdFiles(int runMode) {
            // A new manager is created on each call; the result check in onFinish changes no state
            // of the login flow.
            ActivityMgrIntf actMgr = new ActivityMgrImpl();
            if (actMgr != null) {
                actMgr.syncAdFilesOfApp(runMode, new WEACallbackListener() {

                    @Override
                    public void onFinish(Object response) {
                        if (response != null && !TextUtils.isEmpty(response.toString())) {
                            if (response.toString().equals("ok")) {
                                //同步广告文件完成
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError msg) {
                        //同步广告文件失败
                    }
                });
            }
        }
    }
}
