package com.privatro.weact;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;
import cn.magicwindow.MLinkAPIFactory;
import cn.magicwindow.Session;
import cn.magicwindow.mlink.annotation.MLinkDefaultRouter;

import com.android.volley.error.VolleyError;
import com.privatro.weact.common.base.WEAMultiplePermissionListener;
import com.privatro.weact.common.base.WEAPermissionListener;
import com.privatro.weact.common.base.WEAPermissionListenerIntf;
import com.privatro.weact.common.im.RCloudUtil;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEANetworkHelper;
import com.privatro.weact.common.upgrade.DownloadService;
import com.privatro.weact.common.upgrade.UpdateNotificationActivity;
import com.privatro.weact.common.view.MainTopActionBar;
import com.privatro.weact.framework.menu.ActionItem;
import com.privatro.weact.framework.menu.TitlePopupMenu;
import com.privatro.weact.framework.service.CheckVersionIntentService;
import com.privatro.weact.framework.ui.fragment.ChatMainFragment;
import com.privatro.weact.framework.ui.fragment.FootprintRecyclerFragment;
import com.privatro.weact.framework.ui.fragment.MineMainFragment;
import com.privatro.weact.framework.ui.fragment.PrivateRecyclerFragment;
import com.privatro.weact.framework.ui.fragment.PubActRecyclerFragment;
import com.privatro.weact.framework.utils.AddressUtil;
import com.privatro.weact.framework.utils.AppUpdateHelper;
import com.privatro.weact.framework.utils.JPushHelper;
import com.privatro.weact.functions.bo.WEAMyChannelInfoModel;
import com.privatro.weact.functions.event.WEAAreaBusEvent;
import com.privatro.weact.functions.event.WEAIMEvent;
import com.privatro.weact.functions.mgr.MyLocationMgr;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.functions.ui.activity.ActNewActivity;
import com.privatro.weact.functions.ui.activity.AddressBookMgmtActivity;
import com.privatro.weact.functions.ui.activity.FootprintNewActivity;
import com.privatro.weact.functions.ui.activity.PubSearchAreaActivity;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import com.privatro.weact.functions.ui.activity.WEAPosterDetailRulesActivity;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.user.service.MatchNewFriendsService;
import com.privatro.weact.user.ui.activity.AddNewFriendActivity;
import com.privatro.weact.user.ui.activity.AddNewGroupActivity;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.crashlytics.android.Crashlytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.readystatesoftware.viewbadger.BadgeView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Tabbed main screen with five tabs, a top action bar, per-tab badges, city selection and
 * permission prompts. Slow checks run on the private HandlerThread and post their view updates
 * back through mMainHandler.
 */
@MLinkDefaultRouter
public class MainActivity extends AppCompatActivity implements View.OnClickListener, TabHost.OnTabChangeListener, WEAPermissionListenerIntf,
        TitlePopupMenu.OnItemOnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    private LayoutInflater layoutInflater;
    private FragmentTabHost mTabHost;
    private MainTopActionBar topActionBar;
    private TitlePopupMenu mTitlePopupMenu;
    // 保存切换城市
    private String mCitySelected;
    // 保存我的频道
    public static ArrayList<WEAMyChannelInfoModel> mMyChannels = null;

    private PopupWindow mPopWindow;
    /**
     * Static flag, true between onResume and onPause, so other classes can read it without a
     * reference to this activity.
     */
    public static boolean isForeground = false;
    private FragmentManager mFragmentManager;
    private Fragment mCurrentFragment;
    private UserMgrIntf mUserMgr;
    private OrderMgrIntf mOrderMgr;

    private HandlerThread mWorkThread;
    private Handler mWorkHandler;

    private boolean mbNeedMatching;
    private boolean mFirstLoc = true;
    /**
     * Four slots. getLastTimeMills and setLastTimeMills accept only indexes 0 to 3.
     */
    private long[] lastTimeMills = new long[]{0,0,0,0};

    // User's data defined
    public long gCurrUserId;
    private String gMyRegistrationdId;

    /**
     * fragmentArray, imageViewArray and textViewArray are parallel: index i gives tab i's
     * fragment, icon and label. They must keep the same length, because initTabHost walks
     * textViewArray.length.
     */
    private Class fragmentArray[] = {PubActRecyclerFragment.class, PrivateRecyclerFragment.class,
            FootprintRecyclerFragment.class, ChatMainFragment.class,  MineMainFragment.class};

    private int imageViewArray[] = {R.drawable.tab_pub_act_selector, R.drawable.tab_private_selector,
            R.drawable.tab_footprint_selector, R.drawable.tab_chat_selector, R.drawable.tab_mine_selector};

    private String textViewArray[] = {"活动", "约", "足迹", "聊天", "我"};
    private int mTabSelected;

    /**
     * Bit set of badge reasons per tab position. Tab 4 uses bit 1 for new friends, bit 2 for a
     * newer app version and bit 4 for the refund stats.
     */
    private int[] mTabBadgesArr = {0, 0, 0, 0, 0};

    private MultiplePermissionsListener locationPermissionsListener;
    private PermissionListener contactsPermissionListener;
    /**
     * Request code passed to ActivityCompat.requestPermissions when a location result asks for
     * permissions again.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Bind(android.R.id.content)
    ViewGroup rootView;

    /**
     * Created while the activity is constructed on the main thread, so it runs on the main looper.
     * Worker-thread code posts here before touching views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mMainHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: " + msg.what);
            // initData sends 4097 when no network is connected.
            if (msg.what == 4097) {
                MsgUtil.showToastLong(MainActivity.this, "网络尚未连接或连接异常！请检查网络设置");
            } else if (msg.what == 12289) {
                String retVal = null;
                if (msg.obj instanceof String) {
                    retVal = (String) msg.obj;
                }
                if (msg.arg2 > 0) {
                    MsgUtil.showToastLong(MainActivity.this, retVal);
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_PERMISSIONS);
                } else if (msg.arg1 == 1 && (msg.obj instanceof Map)) {
                    final Map<String, String> areaInfo = (Map<String, String>) msg.obj;
                    String newCity = areaInfo.get("CityName");
                    // Without a CityName entry, the city is composed by AddressUtil from the rest
                    // of the area map.
                    if (TextUtils.isEmpty(newCity)) {
                        newCity = AddressUtil.outAreaAddressPCD(areaInfo, true, false, false);
                    }

                    final String cityLocated = newCity;
                    // Ask before switching only when a city is already chosen and the located one
                    // differs. Otherwise switch silently, and only while no CityName is stored
                    // yet.
                    if (!StringUtils.isNull(WEAContext.getInstance().readString("CityName")) && cityLocated != null &&
                            !cityLocated.equals(mCitySelected)) {
                        String switchCityMsg = String.format("当前使用的城市：%s\n当前定位到的城市：%s\n\n要切换到\"%s\"吗?",
                                mCitySelected, cityLocated, cityLocated);

                        AlertDialog.Builder alterDialog = new AlertDialog.Builder(MainActivity.this);
                        alterDialog.setMessage(switchCityMsg);
                        alterDialog.setCancelable(true);

                        alterDialog.setPositiveButton("切换", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String prov = areaInfo.get("ProvinceName");
                                        String district = areaInfo.get("DistrictName");
                                        switchToNewCity(cityLocated, prov, district);
                                    }
                                });
                            }
                        });
                        alterDialog.setNegativeButton("不切换", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alterDialog.show();
                    } else {
                        // No stored CityName means nothing was ever chosen, so the located city is
                        // adopted without asking.
                        String city = WEAContext.getInstance().readString("CityName");
                        if (TextUtils.isEmpty(city)) {
                            String prov = areaInfo.get("ProvinceName");
                            String district = areaInfo.get("DistrictName");
                            switchToNewCity(cityLocated, prov, district);
                        }
                    }
                }
            }
        }
    };

    TitlePopupMenu.OnItemOnClickListener AddFriendGrpItemClickListener = new TitlePopupMenu.OnItemOnClickListener() {
        @Override
        public void onItemClick(ActionItem item, int position) {
            if (position == 0) {
                addNewFriend();
            } else if (position == 1) {
                addNewFriendGroup();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate: the AppCompat delegate installs its own factory there, and
        // a LayoutInflater accepts only one factory. Passing the delegate keeps AppCompat's view
        // creation behind the Iconics one.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");

        setContentView(R.layout.main_tab_layout);
        layoutInflater = LayoutInflater.from(this);

        mFragmentManager = getSupportFragmentManager();
        // Binds rootView. The two permission listener builders below need it for their Snackbars,
        // so binding must come first.
        ButterKnife.bind(this);

        createLocationPermissionsListener();
        createContactPermissionListeners();

        // Worker thread for network and storage calls. Its handler must exist before initData and
        // onStart post to it.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        mUserMgr = new UserMgrImpl();

        // initTabHost creates mTabHost, which the tab selection below and every badge update use.
        initActionBar();
        initTabHost(); // 初始化按钮
        initData();

        boolean bFromSplash = false;
        Intent intent = getIntent();
        if (intent != null) {
            bFromSplash = intent.getBooleanExtra("bFromSplash", false);
        }
        // A launch from the splash always opens the first tab. Otherwise the tag saved in
        // onSaveInstanceState is restored.
        if (bFromSplash) {
            mTabHost.setCurrentTab(0);
        } else {
            if (savedInstanceState != null) {
                mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
            }
        }

        // Without stored authorization the activity closes at once. The IM connection, version
        // check, deep-link routing and EventBus registration are then all skipped.
        boolean isUserAuthorized = WEAContext.getInstance().getPreferences().getBoolean("UserAuthorized", false);
        if (!isUserAuthorized) {
            MsgUtil.showToastLong(MainActivity.this, "请先登录");
            finish();
        } else {
            if (mWorkHandler != null) {
                // IM connection, push registration lookup and the version-check service start run
                // off the main thread.
                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connectRongIM();

                        gMyRegistrationdId = JPushInterface.getRegistrationID(MainActivity.this);
                        Log.d(TAG, "onCreate: registrationId:" + gMyRegistrationdId);
                        if (!TextUtils.isEmpty(gMyRegistrationdId)) {
                        } else {
                        }
                        Intent intentSvc = new Intent(MainActivity.this, CheckVersionIntentService.class);
                        intentSvc.putExtra("logined", true);
                        startService(intentSvc);
                    }
                });

            }

            MLinkAPIFactory.createAPI(this).deferredRouter(); // MagicWindow Init
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
        // The tab tag is the tab's label from textViewArray. onCreate restores it with
        // setCurrentTabByTag.
        outState.putString("tab", mTabHost.getCurrentTabTag());
    }

    /**
     * Runs on every return to the foreground, so the current intent is examined each time. A
     * CityName extra switches the city; otherwise notification or deep-link extras are handled.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        Intent intent = getIntent();
        if (intent != null) { // triggled from other notification
            String area = intent.getStringExtra("CityName");
            if (area != null && area.length() > 0) {
                switchToNewCity(area, null, null);
                intent.removeExtra("CityName");
                Log.d(TAG, "onStart: new area:" + area);
            } else {
                handleTouchingNotification(intent);
            }

        }

        // The location prompt and the version check run only on the first start of this instance.
        // The prompt is skipped once the user chose 不再提醒.
        if (mFirstLoc) {
            boolean forbidden = WEAContext.getInstance().readBoolean("locationPermissionAskForbidden");
            if (!forbidden) {
                requestLocationPermissions();
            }

            checkNewVersionBadgeTag();
            mFirstLoc = false;
        }

        // These badge checks run on every start, so counts refresh after returning from other
        // screens.
        checkNewFriendBadgeTag();
        checkRefundignTbApvStats();
        checkNewActBadgeTag();
        checkUnreadMsgs();
    }

    // handle messages touching by user
    public void handleTouchingNotification(Intent intent) {
        // Two intent shapes are accepted. Deep links carry param1 (category) and param2 (id) as
        // strings; push extras carry category as an int and actId as a long. Category 1 opens tab
        // 1, category 2 opens tab 2, and any other category ≥ 0 opens tab 0. Every category except
        // 2 then opens the detail screen.
        if (intent != null) { // handle if from magic mwindow
            int category = 0;
            long actId = 0;
            int tempVal;
            String param1 = intent.getStringExtra("param1");
            String param2 = intent.getStringExtra("param2");

            Log.d(TAG, "onCreate: param from magicwin, category:" + param1 + " act:" + param2);

            // param1 takes priority. param2 counts only when it is positive; otherwise actId stays
            // 0.
            if (!StringUtils.isNull(param1) && parseParam(param1, Integer.MAX_VALUE) > 0) { // magic window
                category = (int) parseParam(param1, Integer.MAX_VALUE);
                if (!StringUtils.isNull(param2) && parseParam(param2, Long.MAX_VALUE) > 0) {
                    actId = parseParam(param2, Long.MAX_VALUE);
                }
            } else {
                tempVal = intent.getIntExtra("category", -1);
                actId = intent.getLongExtra("actId", 0);
                // Push extras need both a category ≥ 0 and a positive actId.
                if (tempVal >= 0 && actId > 0) {
                    category = tempVal;
                } else {
                    boolean bFromLogin = intent.getBooleanExtra("fromLogin", false);
                    if (bFromLogin) {  // user login from Login activity
                        mTabHost.setCurrentTab(0);
                        // A login lands on tab 0 once and opens no detail screen.
                        intent.removeExtra("fromLogin");
                        category = -1;
                    } else {
                        // -1 skips all navigation and leaves the extras in place.
                        category = -1;
                    }
                }
            }
            if (category >= 0) {
                // open details of activity/footprint
                if (category == 1) {
                    mTabHost.setCurrentTab(1);
                    openActDetail(actId, category);
                } else if (category == 2) {
                    mTabHost.setCurrentTab(2);
                } else {
                    mTabHost.setCurrentTab(0);
                    openActDetail(actId, category);
                }

                // The used extras are removed so a later onStart on the same intent does not
                // navigate again.
                intent.removeExtra("param1");
                intent.removeExtra("param2");
                intent.removeExtra("category");
                intent.removeExtra("actId");
            }
        }
    }

    private static long parseParam(String value, long max) {
        try {
            long val = Long.parseLong(value);
            return val <= max ? val : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void openActDetail(final long actId, final int category) {
        // The detail screen starts 1000 ms after the tab switch made just before. The category and
        // id are sent as strings in param1 and param2, the same shape this screen reads from deep
        // links.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("entityId", actId);
                intent.putExtra("param1", "" + category);
                intent.putExtra("param2", "" + actId);
                intent.setClass(MainActivity.this, WEADetailActActivity.class);
                startActivity(intent);
            }
        }, 1000);
    }

    /**
     * counts[0] badges tab 1 and counts[1] badges tab 2, as plain digits. A zero count leaves that
     * badge untouched rather than hiding it.
     */
    private void checkNewActBadgeTag() {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                final int[] counts = JPushHelper.getInstance().checkNewActMsg();
                if (counts != null) {
                    if (counts[0] > 0) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateTabBadge(1, true, counts[0]);
                            }
                        });
                    }

                    if (counts[1] > 0) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateTabBadge(2, true, counts[1]);
                            }
                        });
                    }
                }
            }
        });
    }

    private boolean mbNewFriendTag = false;

    /**
     * Sets or clears bit 1 on tab 4. The result crosses from the worker thread to the main thread
     * through mbNewFriendTag.
     */
    private void checkNewFriendBadgeTag() {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mbNewFriendTag = false;
                if (mUserMgr != null) {
                    mbNewFriendTag = mUserMgr.hasBadgedFriendsOfUser(gCurrUserId);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTabBadge(4, mbNewFriendTag, 1, 1);
                    }
                });
            }
        });
    }

    private boolean mbNewAppVersionTag = false;
    /**
     * Sets bit 2 on tab 4 when the server's version is newer than the installed one, compared
     * part by part as numbers, e.g. "1.10" against "1.9". With a stored download URL the update dialog
     * opens; otherwise only a toast appears. Errors leave the badge as it is.
     */
    private void checkNewVersionBadgeTag() {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                mbNewAppVersionTag = false;
                final String currAppVersion = AppUpdateHelper.getInstance().getVerName(MainActivity.this, false);
                AppUpdateHelper.getInstance().getMyAppLastReleasedVersionFromSvr(false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        String lastAppVersion = null;
                        if (response != null) {
                            lastAppVersion = response.toString();
                            if (!TextUtils.isEmpty(currAppVersion)) {
                                mbNewAppVersionTag = AppUpdateHelper.compareVersionNames(lastAppVersion, currAppVersion) > 0 ? true : false;
                            }
                        }
                        final String lastAppVer = lastAppVersion;
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mbNewAppVersionTag) {
                                    String downloadUrl = WEAContext.getInstance().readString("apk_download_url");
                                    if (StringUtils.isNull(downloadUrl)) {
                                        String strFmt = MainActivity.this.getResources().getString(R.string.view_hint_new_ver_info);
                                        String showNewVer = String.format(strFmt, lastAppVer);
                                        MsgUtil.showToastLong(MainActivity.this, showNewVer);
                                    } else {
                                        String updateInfo = WEAContext.getInstance().readString("apk_update_info");
                                        updateAppPkg(currAppVersion, lastAppVer, updateInfo);
                                    }
                                }

                                // Also runs when no newer version exists, which clears bit 2.
                                updateTabBadge(4, mbNewAppVersionTag, 1, 2);
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
            }
        });
    }

    /**
     * Shows the current and latest versions plus the stored update text. Confirming opens
     * UpdateNotificationActivity and sets DownloadService.isDownload.
     */
    public void updateAppPkg(String currVer, String lastVer, String mesg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("检测到微走动有更新");
        builder.setIcon(R.drawable.hint);
        builder.setMessage("当前版本：" + currVer + "\n最新版本：" + lastVer + "\n\n" + mesg);

        // 当点确定按钮时从服务器上下载 新的apk 然后安装

        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent it = new Intent(MainActivity.this,
                        UpdateNotificationActivity.class);
                startActivity(it);
                DownloadService.isDownload = true;
            }
        });

        builder.setNegativeButton("暂不更新", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Skipped with a toast when offline. A positive "refunding" value in a Map response sets bit 4
     * on tab 4, and zero clears it. Other responses and errors leave the badge unchanged.
     */
    private void checkRefundignTbApvStats() {
        if (!WEANetworkHelper.isNetworkConnected(this)) {
            MsgUtil.showToastLong(this, "请检查网络连接是否正常！");
        } else {
            if (mOrderMgr == null) {
                mOrderMgr = new OrderMgrImpl();
            }

            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOrderMgr.fetchRefundingTbApprovedOrderStats(gCurrUserId, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {
                            boolean bRefundingTbApproved = false;
                            if (response != null && response instanceof Map) {
                                Integer val = (Integer) ((Map<String, Object>) response).get("refunding");
                                if (val != null && val > 0) {
                                    bRefundingTbApproved = true;
                                }
                                final boolean refunding = bRefundingTbApproved;
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateTabBadge(4, refunding, 1, 4);
                                    }
                                });

                            }
                        }

                        @Override
                        public void onError(VolleyError error) {
                        }
                    });
                }
            });

        }
    }

    /**
     * Shows the unread total across the listed conversation types on tab 3, and a total of zero
     * hides the badge. Every WEAIMEvent also triggers this.
     */
    public void checkUnreadMsgs() {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped while either IM instance is unavailable.
                if (RongIM.getInstance() != null && RongIMClient.getInstance() != null) {
                    Conversation.ConversationType[] conversationTypes = {
                            Conversation.ConversationType.PRIVATE,
                            Conversation.ConversationType.DISCUSSION,
                            Conversation.ConversationType.GROUP,
                            Conversation.ConversationType.SYSTEM,
                            Conversation.ConversationType.PUBLIC_SERVICE,
                            Conversation.ConversationType.APP_PUBLIC_SERVICE,
                    };
                    RongIMClient.getInstance().getUnreadCount(conversationTypes, new RongIMClient.ResultCallback<Integer>() {
                        @Override
                        public void onSuccess(Integer unReadMsgs) {
                            final int digit = unReadMsgs;
                            mMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateTabBadge(3, digit > 0, digit);
                                }
                            });
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Log.e(TAG, "onError: " + errorCode.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Plain digit form with type 0: the digit is shown as given, and hiding always hides.
     */
    public void updateTabBadge(int position, boolean bShow, int digit) {
        updateTabBadge(position, bShow, digit, 0);
    }

    // type is a bit flag; with type > 0 the badge shows how many flags are set for the tab
    public void updateTabBadge(int position, boolean bShow, int digit, int type) {
        Log.d(TAG, "updateTabBadge: pos:" + position);
        boolean bOn = true;
        if (bOn) {
            // Every badge's visibility is recorded first and restored at the end for all tabs
            // except position, so only that tab's badge changes. The snapshot array holds up to 8
            // tabs.
            int count = mTabHost.getTabWidget().getTabCount();
            if (count > 0) {
                int[] visibles = new int[8];
                for (int i = 0; i < 8; i++) {
                    visibles[i] = View.GONE;
                }
                for (int i = 0; i < count; i++) {
                    visibles[i] = mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_badge_view).getVisibility();
                }

                if (bShow) {
                    if (type > 0) {
                        mTabBadgesArr[position] |= type;
                        int types = mTabBadgesArr[position];
                        int typeCount = 0;
                        if (types > 0) {
                            // Counts the set bits among the low 8, stopping once no higher bit
                            // remains. E.g. types 5 (bits 1 and 4) gives a digit of 2.
                            for (int i = 0; i < 8; i++) {
                                if (types >> i <= 0) {
                                    break;
                                }
                                if ((1 << i & types) > 0) {
                                    typeCount++;
                                }
                            }
                        }
                        digit = typeCount;
                    }
                    View bgView = mTabHost.getTabWidget().getChildAt(position).findViewById(R.id.tab_badge_view);
                    if (bgView != null && bgView instanceof BadgeView) {
                        bgView.setVisibility(View.VISIBLE);
                        // A digit of 0 makes the badge visible but keeps its previous text.
                        if (digit > 0) {
                            BadgeView bgView2 = (BadgeView) bgView;
                            bgView2.setTextSize(10);
                            bgView2.setText("" + digit);
                        }
                    }
                }

                // Clearing a flag hides the badge only once no flag is left for the tab; type 0
                // hides it at once. E.g. with bits 1 and 2 set, clearing 2 leaves 1, so the badge
                // stays visible.
                if (!bShow) {
                    if (type > 0) {
                        mTabBadgesArr[position] &= ~type;
                    }
                    if (type == 0 || mTabBadgesArr[position] == 0) {
                        mTabHost.getTabWidget().getChildAt(position).findViewById(R.id.tab_badge_view).setVisibility(View.GONE);
                    }
                }

                // keep the other items' visible
                for (int j = 0; j < count; j++) {
                    if (j != position) {
                        if (visibles[j] == View.VISIBLE) {
                            mTabHost.getTabWidget().getChildAt(j).findViewById(R.id.tab_badge_view).setVisibility(View.VISIBLE);
                        } else if (visibles[j] == View.INVISIBLE) {
                            mTabHost.getTabWidget().getChildAt(j).findViewById(R.id.tab_badge_view).setVisibility(View.INVISIBLE);
                        } else if (visibles[j] == View.GONE) {
                            mTabHost.getTabWidget().getChildAt(j).findViewById(R.id.tab_badge_view).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * JPush resume and pause calls are paired with the foreground flag in onPause.
     */
    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        // Drops queued messages with these codes, including location results (12289), while the
        // activity is stopped. Runnables posted to this handler are not affected.
        mMainHandler.removeMessages(4098);
        mMainHandler.removeMessages(4099);

        mMainHandler.removeMessages(12289);
        mMainHandler.removeMessages(16385);
        mMainHandler.removeMessages(16386);
    }

    @Override
    protected void onDestroy() {
        // quit() discards queued worker tasks. mWorkHandler is nulled so the posts that check it
        // for null are skipped afterwards.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
        mUserMgr = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: ");

        // The next onStart, which follows when the activity was stopped, reads the new
        // notification or deep-link extras from this intent.
        setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.action_bar_add) {
            Log.d(TAG, "onOptionsItemSelected: add button");
            View vItem = this.findViewById(id);

            // The popup is built once and reused. Its positions map to "SIMPLE" (0) and "DETAIL"
            // (1) in onItemClick.
            if (mTitlePopupMenu == null) {
                mTitlePopupMenu = new TitlePopupMenu(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mTitlePopupMenu.setItemOnClickListener(this);
                initTitlePopupMenu();
            }

            mTitlePopupMenu.show(vItem);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * gCurrUserId read here is used by every later server call. The no-network message is only
     * queued, so its toast appears once the main thread is free.
     */
    public void initData() {
        /* 设置默认app环境 */
        WEAContext.getInstance().setupDefaultStoreValue();
        boolean hasConnect = WEANetworkHelper.isNetworkConnected(this);
        if (!hasConnect) {
            mMainHandler.sendEmptyMessage(4097);
        }
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        if (mWorkHandler != null) {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    Crashlytics.setUserIdentifier("" + gCurrUserId);
                }
            });
        }

        mbNeedMatching = false;
        // The static list from an earlier instance is cleared in place, so every holder of that
        // list sees it empty.
        if (mMyChannels == null) {
            mMyChannels = new ArrayList<WEAMyChannelInfoModel>();
        } else {
            mMyChannels.clear();
        }
    }

    /**
     * 初始化上下导航栏
     */
    public void initActionBar() {
        topActionBar = (MainTopActionBar) findViewById(R.id.top_action_main);

        topActionBar.setParent(this);

        // 初始化文字
        topActionBar.setText(this, R.string.pub_act);
        topActionBar.getPubAreaTV().setVisibility(View.VISIBLE);
        topActionBar.getPubAreaDownBtn().setVisibility(View.VISIBLE);

        topActionBar.getBtnSearch().setVisibility(View.VISIBLE);
        topActionBar.getBtnAdd().setVisibility(View.VISIBLE);

        // City fallback order: chosen city, then last located city, then 上海市.
        mCitySelected = WEAContext.getInstance().readString("CityName");
        if (mCitySelected == null) {
            mCitySelected = WEAContext.getInstance().readString("CurrLocationCity");
        }
        if (mCitySelected == null) {
            mCitySelected = "上海市";
        }
        topActionBar.getPubAreaTV().setText(mCitySelected);
    }

    /**
     * Tab tags are the labels, so onTabChanged finds each tab's fragment with
     * findFragmentByTag(tabId).
     */
    public void initTabHost() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, mFragmentManager, android.R.id.tabcontent); // tabcontent
        mTabHost.setOnTabChangedListener(this);
        int count = textViewArray.length;
        for (int i = 0; i < count; i++) { // 给Tabhost添加选项卡
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(textViewArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            mTabHost.setTag(i);
        }
    }

    /**
     * 给Tab按钮设置图标和文字
     */
    private View getTabItemView(int i) {
        // Each tab view starts with its badge hidden. updateTabBadge later finds it by
        // R.id.tab_badge_view.
        View view = layoutInflater.inflate(R.layout.tab_content, null);
        final ImageView mImageView = (ImageView) view.findViewById(R.id.tab_imageview);
        mImageView.setBackgroundResource(imageViewArray[i]);
        final TextView mTextView = (TextView) view.findViewById(R.id.tab_textview);
        mTextView.setText(textViewArray[i]);
        view.findViewById(R.id.tab_badge_view).setVisibility(View.GONE);
        return view;
    }

    /**
     * 初始化标题弹出菜单的Item
     */
    private void initTitlePopupMenu() {
        mTitlePopupMenu.addAction(new ActionItem(this, R.string.menu_add_private1));
        mTitlePopupMenu.addAction(new ActionItem(this, R.string.menu_add_private2));
    }

    /**
     * A null or empty city is ignored. Otherwise the city is stored, then the province: the given
     * one, else one looked up from the city, else the old value stays. The district is removed
     * when none is given, so an old district does not pair with a new city. Listeners then get
     * WEAAreaBusEvent(1).
     */
    private void switchToNewCity(String citySwitched, String provinceName, String districtName) {
        if (citySwitched != null && citySwitched.length() != 0) {
            topActionBar.getPubAreaTV().setText(citySwitched);
            mCitySelected = citySwitched;
            WEAContext.getInstance().write("CityName", citySwitched);
            if (provinceName != null && provinceName.length() > 0) {
                WEAContext.getInstance().write("ProvinceName", provinceName);
            } else {
                String provName = AddressUtil.getProvinceNameFromCity(citySwitched);
                if (provName != null) {
                    WEAContext.getInstance().write("ProvinceName", provName);
                }
            }

            if (districtName != null && districtName.length() > 0) {
                WEAContext.getInstance().write("DistrictName", districtName);
            } else {
                WEAContext.getInstance().removeKey("DistrictName");
            }
            EventBus.getDefault().post(new WEAAreaBusEvent(WEAAreaBusEvent.Method.SWITCHED));
        }
    }

    /**
     * The width is 120 units of dim_unit_dp, e.g. 3 px per unit gives 360 px.
     */
    public void showPopupWindow(View anchorView) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_menu, null);
        int offsetX = 50, offsetY = 50;

        mPopWindow = new PopupWindow(contentView);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, even a transparent one, is needed for outside touches to dismiss
        // the popup on older platform versions.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopWindow.setOutsideTouchable(true);

        TextView tv1 = (TextView) contentView
                .findViewById(R.id.pop_add_pub);
        TextView tv2 = (TextView) contentView
                .findViewById(R.id.pop_add_footprint);

        TextView tv3 = (TextView) contentView
                .findViewById(R.id.pop_add_private);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        int pixels = (int) getResources().getDimension(R.dimen.dim_unit_dp);
        Log.e(TAG, "showPopupWindow: pixels/dp:" + pixels);
        mPopWindow.setWidth(pixels * 120);
        mPopWindow.showAsDropDown(anchorView, offsetX, offsetY);
    }

    public MainTopActionBar getTopActionBar() {
        return topActionBar;
    }

    public UserMgrIntf getmUserMgr() {
        return mUserMgr;
    }

    /**
     * Composes the stored province and the chosen city through AddressUtil. The province comes
     * from storage, not from a field.
     */
    public String getCitySelected() {
        String prov = WEAContext.getInstance().readString("ProvinceName");
        Map<String, String> areaInfo = new HashMap<String, String>(2);
        areaInfo.put("ProvinceName", prov);
        areaInfo.put("CityName", mCitySelected);
        String provCity = AddressUtil.outAreaAddressPCD(areaInfo, true, false, true);

        return provCity;
    }

    // Here handle key return on Android standard navigation keys
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed. Back never reaches super, so the activity does not close by
        // itself. Back asks to quit instead, and on confirm disconnects IM, waits 500 ms, then
        // kills the process.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            AlertDialog.Builder alterDialog = new AlertDialog.Builder(this);
            alterDialog.setMessage("确定退出应用？");
            alterDialog.setCancelable(true);

            alterDialog.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (RongIM.getInstance() != null) {
                                RongIM.getInstance().disconnect(true);
                            }
                            try {
                                Thread.sleep(500);
                                Session.onKillProcess();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            alterDialog.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            alterDialog.show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * mTabSelected drives the top add button in doClick. FragmentTabHost commits its fragment
     * transaction without executing it, so on a tab's first visit the lookup can return null.
     */
    @Override
    public void onTabChanged(final String tabId) {
        Log.d(TAG, "onTabChanged: tabId: " + tabId);
        int position = mTabHost.getCurrentTab();
        mTabSelected = position;
        mCurrentFragment = mFragmentManager.findFragmentByTag(tabId);

        Log.d(TAG, "onTabChanged(): " + tabId + ", fragment " +
                mCurrentFragment);

        if (mCurrentFragment == null) {
            // Repeats the lookup 50 ms later, after the pending transaction has run.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCurrentFragment = mFragmentManager.findFragmentByTag(tabId);
                    Log.d(TAG, "onTabChanged() delay 50ms: " + tabId + ", fragment " +
                            mCurrentFragment);
                }
            }, 50);
        }
    }

    @Override
    public void onItemClick(ActionItem item, int position) {
        Log.d(TAG, "onItemClick: item: " + item.mTitle + " position:" + position);
        if (position == 0) {
            addNewPrivateAct("SIMPLE");
        } else if (position == 1) {
            addNewPrivateAct("DETAIL");
        }

    }

    /**
     * 添加活动
     *
     * @param type
     */
    public void addNewPrivateAct(String type) {
        Intent intent = new Intent();
        intent.putExtra("kIsPublic", false);
        intent.putExtra("type", type);
        intent.setClass(this, ActNewActivity.class);
        startActivity(intent);
    }

    /**
     * 发布活动
     */
    public void addNewPubAct() {
        Intent intent = new Intent();
        intent.putExtra("kIsPublic", true);
        intent.setClass(this, ActNewActivity.class);
        startActivity(intent);
    }

    /**
     * 添加新朋友
     */
    public void addNewFriend() {
        Intent intent = new Intent();
        intent.setClass(this, AddNewFriendActivity.class);
        startActivity(intent);
    }

    public void addNewFriendGroup() {
        Intent intent = new Intent();
        intent.setClass(this, AddNewGroupActivity.class);
        startActivity(intent);
    }

    /**
     * 发布新足迹
     */
    public void newFootprinter() {
        Intent intent = new Intent();
        intent.setClass(this, FootprintNewActivity.class);
        startActivity(intent);
    }

    public void openAddressBkToAddChatFriend() {
        Intent intent = new Intent();
        intent.putExtra("fromSrc", "MainChatIM");
        intent.setClass(this, AddressBookMgmtActivity.class);
        startActivity(intent);
    }

    /**
     * Handles the top bar views. The area label and its arrow share one case that opens the area
     * search. The add button acts according to the selected tab, and tab 4 does nothing.
     */
    public void doClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.main_top_area_tv:
                // 进入地址搜索界面
            case R.id.main_top_area_down_btn:
                // 进入地址搜索界面
                Intent intent = new Intent();
                intent.putExtra("AddressId", "上海市");
                intent.setClass(this, PubSearchAreaActivity.class);
                startActivity(intent);
                break;
            case R.id.main_top_chat_btn:
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startConversationList(this);
                }
                break;
            case R.id.main_top_kf_tv:
                openKfChatView();
                break;
            case R.id.main_top_btn_search:
                Toast.makeText(this, "clicked search button", Toast.LENGTH_SHORT).show();
                break;
            case R.id.main_top_btn_add:
                this.findViewById(id);
                switch (mTabSelected) {
                    case 0: // 发布活动
                        addNewPubAct();
                        break;
                    case 1: // 约
                        addNewPrivateAct("DETAIL");
                        break;
                    case 2:  // 发布足迹
                        newFootprinter();
                        break;
                    case 3: // 添加聊天好友
                        openAddressBkToAddChatFriend();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Handles the popup entries from showPopupWindow; each of them dismisses mPopWindow.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.main_top_btn_add:
                Toast.makeText(this, "clicked add button", Toast.LENGTH_SHORT).show();
                break;
            case R.id.pop_add_pub: // 公开活动发布
                Toast.makeText(this, "clicked public activity", Toast.LENGTH_SHORT).show();
                mPopWindow.dismiss();
                break;
            case R.id.pop_add_footprint: // 足迹发布
                Toast.makeText(this, "clicked footprint", Toast.LENGTH_SHORT).show();
                mPopWindow.dismiss();
                break;
            case R.id.pop_add_private: // 约
                Toast.makeText(this, "clicked private", Toast.LENGTH_SHORT).show();
                mPopWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Needs a stored IM token and an IM instance, otherwise it shows a toast and returns. It opens
     * a private chat with a fixed user id mapped through RCloudUtil.
     */
    private void openKfChatView() {
        final String COMMUN_MERCHAN_NAME = "微走动客服";
        String token = WEAContext.getInstance().readString("userRCToken");
        if (TextUtils.isEmpty(token) || RongIM.getInstance() == null) {
            MsgUtil.showToast(this,"聊天服务有异常!");
            return;
        }

        String nickName = COMMUN_MERCHAN_NAME;
        String rcUserId = RCloudUtil.makeRCUserIdWithUserId(100100L);

        RongIM.getInstance().getCurrentConnectionStatus();

        RongIM.getInstance().startPrivateChat(this,rcUserId,nickName); //发起单聊
    }



    /**
     * Passes mMainHandler, so anything the location manager sends through it runs on the main
     * thread.
     */
    public void getMyLocation() {
        Log.d(TAG, "getMyLocation: ");
        MyLocationMgr locationMgr = new MyLocationMgr();
        int val = locationMgr.initAndCheckLocation(mMainHandler);
        Log.d(TAG, "getMyLocation: val:" + val);
    }

    /**
     * Static, so it is shared by all instances in the process. It counts token refetches and
     * resets on a successful connect. After 10 rejected tokens in a row, no further refetch
     * happens in this process.
     */
    static int reTryCount = 0;
    public void connectRongIM() {
        String token = WEAContext.getInstance().readString("userRCToken");
        if (!TextUtils.isEmpty(token)) {
            String packageName = getApplicationInfo().packageName;
            String curProcessName = FrameworkUtil.getCurProcessName(getApplicationContext());
            // Connects only in the process named after the package; any other process of the app
            // skips the connection.
            if (packageName.equals(curProcessName)) {
                RongIM.connect(token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() { // Token有问题，重新获取
                        // A rejected token triggers a fetch, then a reconnect on the worker
                        // thread, which reads the token from storage again.
                        if (reTryCount < 10) {
                            reTryCount++;
                            Log.d("LoginActivity", "--onTokenIncorrect,times to try:" +reTryCount);
                            UserMgrIntf userMgr = new UserMgrImpl();
                            if (userMgr != null) {
                                userMgr.fetchRCTokenOfUser(gCurrUserId + "", new WEACallbackListener() {
                                    @Override
                                    public void onFinish(Object response) {
                                        if (response != null && response instanceof String) {
                                            if (mWorkHandler != null) {
                                                mWorkHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        connectRongIM();
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        Log.e(TAG, "onError: fetchRCTokenOfUser," +
                                                error.getLocalizedMessage() );
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onSuccess(String userid) {
                        reTryCount = 0;
                        Log.d(TAG, "RongCloud LoginActivity --onSuccess: " + userid);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Log.d("LoginActivity", "--onError " + errorCode);
                    }

                });
            }
        } else {
            Log.e(TAG, "connectRongIM: token should not be empty!");
        }
    }

    /**
     * Out-of-range indexes read slot 0. The setter logs them and stores nothing.
     */
    public long getLastTimeMills(int index) {
        if (index >= 0 && index < 4) {
            return lastTimeMills[index];
        } else {
            return lastTimeMills[0];
        }
    }

    public void setLastTimeMills(int index, long lastTimeMills) {
        if (index >= 0 && index < 4) {
            this.lastTimeMills[index] = lastTimeMills;
        } else {
            Log.e(TAG, "setLastTimeMills: invalid index - " + index);
        }

    }

    public long getCurrUserId() {
        return gCurrUserId;
    }

    private void matchNewContactFriends(){
        Intent intentSvc = new Intent(this, MatchNewFriendsService.class);
        startService(intentSvc);
    }

    /**
     * Asks for coarse location and external storage together. Skipped while a Dexter request is
     * still in progress.
     */
    public void requestLocationPermissions() {
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermissions(locationPermissionsListener, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Combines this activity's own callbacks with a Snackbar that offers the settings screen when
     * any requested permission is denied.
     */
    private void createLocationPermissionsListener() {
        final MultiplePermissionsListener feedbackViewMultiplePermissionListener =
                new WEAMultiplePermissionListener(this);

        locationPermissionsListener = new CompositeMultiplePermissionsListener(feedbackViewMultiplePermissionListener,
                SnackbarOnAnyDeniedMultiplePermissionsListener.Builder.with(rootView, R.string.city_location_permission_denied_feedback)
                        .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                        .build());
    }

    private void createContactPermissionListeners() {
        final PermissionListener feedbackPermissionListener = new WEAPermissionListener(this);

        contactsPermissionListener = new CompositePermissionListener(feedbackPermissionListener,
                SnackbarOnDeniedPermissionListener.Builder.with(rootView,
                        R.string.contacts_permission_denied_feedback)
                        .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                        .withCallback(new Snackbar.Callback() {

                            @Override
                            public void onShown(Snackbar snackbar) {
                                super.onShown(snackbar);
                            }

                            @Override
                            public void onDismissed(Snackbar snackbar, int event) {
                                super.onDismissed(snackbar, event);
                            }
                        })
                        .build());
    }

    /**
     * A contacts grant starts friend matching, and a coarse location grant starts the location
     * lookup. Other grants, such as storage, do nothing here.
     */
    @Override
    public void showPermissionGranted(String permission) {
        Log.d(TAG, "showPermissionGranted: " + permission);
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            Log.d(TAG, "showPermissionGranted: needMatching " + mbNeedMatching);
            matchNewContactFriends();
        } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            getMyLocation();
        }
    }

    @Override
    public void showPermissionDenied(String permission, boolean isPermanentlyDenied) {
        Log.d(TAG, "showPermissionDenied: " + permission);
    }

    /**
     * Shows a rationale only for contacts, coarse location and storage; for any other permission
     * nothing is shown. OK continues the Dexter request.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(String permission, final PermissionToken token) {
        String title = String.format(getResources().getString(R.string.permission_rationale_title_fmt), getResources().getString(R.string.app_name));

        int mesgId = 0;
        boolean bAllowNotShowAgain = false;
        if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            mesgId = R.string.contacts_permission_rationale_message;
        } else if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mesgId = R.string.city_location_permission_rationale_message;
            bAllowNotShowAgain = true;
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mesgId = R.string.storage_permission_rationale_message;
        }
        if (mesgId > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(mesgId)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // Only the location rationale offers 不再提醒. It stores the flag that onStart checks
            // before asking again.
            if (bAllowNotShowAgain) {
                builder.setNeutralButton("不再提醒", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        configNotAskAgain(1);
                    }
                });
            }
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            token.continuePermissionRequest();
                        }
                    }).show();
        }
    }

    /**
     * Whatever type is passed, only the location-permission flag is written.
     */
    private void configNotAskAgain(int type) {
        WEAContext.getInstance().write("locationPermissionAskForbidden", true);
    }

    public void updateUserActOperList(){
        WEAUserHelper.getInstance().updateUserActOperList();
    }

    /**
     * Any IM event refreshes the chat tab's unread badge. The count itself is fetched on the
     * worker thread.
     */
    @Subscribe
    public void onWEAIMEvent(WEAIMEvent event) {
        if (event != null) {
            checkUnreadMsgs();
        }
    }

    /**
     * Poster dialog at 80% window alpha, closed by its close icon, by an outside touch, or by the
     * detail button before that opens the rules screen.
     */
    public void openPosterDialogView() {
        View view = LayoutInflater.from(this).inflate(R.layout.poster_dialog_view_freeballs_1711, null);
        final Dialog posterDialog = new Dialog(this, R.style.PosterDialog);
        final LinearLayout imgBgLlyt = (LinearLayout) view.findViewById(R.id.poster_img_bg_llyt);
        final Button detailBtn = (Button) view.findViewById(R.id.poster_dialog_detail_btn);
        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                posterDialog.dismiss();

                openDetailRulesView();
            }
        });
        ImageView closeBtn = (ImageView) view.findViewById(R.id.poster_dialog_close_imgv);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                posterDialog.dismiss();
            }
        });
        posterDialog.setContentView(view);
        posterDialog.setCanceledOnTouchOutside(true);
        WindowManager windowManager = getWindowManager();
        windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = posterDialog.getWindow().getAttributes();
        lp.alpha = 0.8f;
        posterDialog.getWindow().setAttributes(lp);

        ViewGroup.LayoutParams lp2 = imgBgLlyt.getLayoutParams();

        // The image area takes 68.2% of the screen in each direction, e.g. 1080×1920 px gives
        // 736×1309.
        lp2.width = (int) ((FrameworkUtil.getScreenWidthPx(this)) * 0.682);
        lp2.height = (int) ((FrameworkUtil.getScreenHeightPx(this)) * 0.682);
        imgBgLlyt.setLayoutParams(lp2);

        posterDialog.show();
    }

    private void openDetailRulesView() {
        Intent intent = new Intent();
        intent.setClass(this, WEAPosterDetailRulesActivity.class);
        startActivity(intent);
    }
}
