/*
 * Singleton helper for user tasks: it builds portrait file names and URLs, builds chat user
 * records, opens the profile and portrait screens, checks friend status, syncs the liked-activity
 * list, and formats login and phone details. Most lookups go to a UserMgrIntf created with the
 * singleton, or to app-wide context and database helpers. The detail-screen path first tries a
 * lookup without a callback. If that misses, it fetches asynchronously behind a progress dialog,
 * and in both cases it opens PersonalDetailActivity through openUserDetailView.
 */
package com.privatro.weact.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.error.VolleyError;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.database.WEAFriendBeanDaoHelper;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.user.ui.activity.BrowserAndResetPvImgActivity;
import com.privatro.weact.user.ui.activity.PersonalDetailActivity;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import io.rong.imlib.model.UserInfo;

/**
 * 用户帮助类
 *
 */
public class WEAUserHelper {

    private static String TAG = WEAUserHelper.class.getSimpleName();
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed helper.
     */
    private static volatile WEAUserHelper instance = null;
    private UserMgrIntf userMgr;

    private WEAUserHelper() {
        // On a new object this field is always null here, so every instance gets a UserMgrImpl.
        if (userMgr == null)
            userMgr = new UserMgrImpl();
    }

    public static WEAUserHelper getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (WEAUserHelper.class) {
                if (instance == null)
                    instance = new WEAUserHelper();
            }
        }
        return instance;
    }

    /**
     * 根据用户生成图像名称
     *
     * @return 若用户id无效，则返回null，否则返回头像图片的名称
     */
    public String genUserPortraitImgName(long userId, boolean bThumbnail) {

        String imgFileName = null;
        // A non-positive id is treated as invalid and yields null, which genUserPortraitImgUrl
        // checks for.
        if (userId <= 0)
            return imgFileName;

        // For userId 42 this gives "542_01", so the thumbnail name is "542_01_thumbnail.png" and
        // the full-size name is "542_01.JPG".
        imgFileName = "5" + userId + "_01";
        if (bThumbnail)
            return imgFileName + "_thumbnail.png";

        return imgFileName + ".JPG";
    }

    /**
     * 生成用户头像图片的url
     *
     * @return 若用户id无效，则返回null，否则返回头像图片的绝对url
     */
    public String genUserPortraitImgUrl(long userId, boolean bThumbnail) {

        String fileUrl = null;

        // Returns null for non-positive ids before building anything, the same rule
        // genUserPortraitImgName applies.
        if (userId <= 0)
            return fileUrl;

        String filePath = "user/" + userId + "/";
        String imgFileName = genUserPortraitImgName(userId, bThumbnail);
        if (TextUtils.isEmpty(imgFileName))
            return fileUrl;

        // The URL is a fixed image base, then "user/<id>/", then the file name; for id 42 with a
        // thumbnail the tail is "user/42/542_01_thumbnail.png".
        fileUrl = "http://file.example:8000/img/" + filePath + imgFileName;

        return fileUrl;
    }

    /**
     * Builds the chat SDK's UserInfo: id 42 becomes chat id "act42", paired with the given display
     * name and the portrait URL parsed into a Uri.
     */
    public UserInfo genUserInfoFromUserBean(long userId, String showName) {
        // RongCloud需要的用户数据更新
        // 头像引用使用缩略图，解决显示较快
        String userChatIdStr = "act" + userId;
        String portraitUrl = getInstance().genUserPortraitImgUrl(userId, true);
        UserInfo userInfo = new UserInfo(userChatIdStr, showName, Uri.parse(portraitUrl));
        return userInfo;
    }

    /**
     * 进入某用户详情界面，点击其名称或面像
     *
     * @param userIdStr 用户Id
     * @param status    是否是好友
     * @param progress  显示等待进度
     */
    public void showUserInfoDetail(final Context context, final String userIdStr, final byte status, final ProgressDialog progress) {
        // Delegates with no enrollment items, so the detail screen receives a null "enrollItems"
        // extra.
        showUserInfoDetail(context, userIdStr, status, null, progress);
    }

    /**
     * 进入某用户详情界面，点击其名称或面像
     *
     * @param userIdStr   用户Id
     * @param status      是否是好友
     * @param enrollItems 活动项目ID(多个则以"#"连接)
     * @param progress    显示等待进度
     */
    public void showUserInfoDetail(final Context context, final String userIdStr,
                                   final byte status, final String enrollItems, final ProgressDialog progress) {
        if (userMgr == null) {
            return;
        }
        // The first lookup passes true and no callback and returns a bean directly when one is
        // available, which opens the screen without any progress dialog.
        ActUserBean userBean = userMgr.findByUserId(userIdStr, true, null);
        if (userBean != null) {
            openUserDetailView(context, userBean, status, enrollItems);
        } else {
            // Reached only on a miss: the dialog shows while the second lookup, with false and a
            // callback, runs.
            MsgUtil.showProgress("", progress);
            userMgr.findByUserId(userIdStr, false, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    MsgUtil.stopProgress(progress);
                    // The response object is ignored and the bean is read again with the first
                    // lookup form; if that still returns null, the dialog just closes and no
                    // screen opens.
                    ActUserBean userBean = userMgr.findByUserId(userIdStr, true, null);
                    if (userBean != null) {
                        openUserDetailView(context, userBean, status, enrollItems);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // On failure the dialog closes, the error is logged and a toast is shown; no
                    // screen opens.
                    MsgUtil.stopProgress(progress);
                    Log.e(TAG, "onError: " + error.getMessage());
                    MsgUtil.showToast(context, "获取该朋友信息失败");
                }
            });
        }
    }

    /**
     * 进入某用户详情界面，点击其名称或面像
     *
     * @param userBean    用户信息
     * @param status      是否是好友
     * @param enrollItems 活动项目ID(多个则以"#"连接)
     */
    public void openUserDetailView(Context context, ActUserBean userBean, byte status, String enrollItems) {
        Intent in = new Intent(context, PersonalDetailActivity.class);
        in.putExtra("nickName", userBean.getNickName());
        in.putExtra("friendId", userBean.getEntityId());
        String strAddress = userBean.getAddress();
        // A null address or sign text becomes an empty string, so the detail screen always gets
        // non-null values for these two extras.
        if (strAddress == null) {
            strAddress = "";
        }
        in.putExtra("address", strAddress);
        String signInfo = userBean.getSignInfo();
        if (signInfo == null) {
            signInfo = "";
        }
        in.putExtra("signInfo", signInfo);
        // MobileId is added only when a phone number exists, so the receiving screen may find it
        // absent.
        if (userBean.getUserMobilePhone() != null) {
            in.putExtra("MobileId", userBean.getUserMobilePhone());
        }
        in.putExtra("status", status);
        // USER_SEARCH is true only when status is 0.
        in.putExtra("USER_SEARCH", (status == 0));
        in.putExtra("enrollItems", enrollItems);
        context.startActivity(in);
    }

    /**
     * 浏览用户肖像
     */
    public void userPvImageBrower(Context context, long userId, boolean reConfigurable) {
        Intent intent = new Intent(context, BrowserAndResetPvImgActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("bReconfig", reConfigurable);
        context.startActivity(intent);
    }

    /**
     * 是否是好友
     */
    public byte isUserFriendByUserId(long userId, long friendId) {

        byte retVal = 0;
        // Comparing a user with their own id returns 101 without touching the database. Any other
        // pair takes the friend helper's int result cast to byte, so values outside -128..127
        // would wrap.
        if (userId == friendId) { //点击自己
            retVal = 101;
        } else { //非自己，取好友状态
            retVal = (byte) WEAFriendBeanDaoHelper.getInstance().isUserFriendByUserId(userId, friendId);
        }

        return retVal;
    }

    /**
     * 查询某个活动成员的昵称，参与活动时使用
     * <p/>
     * userId 　用户Id
     * actId 　　活动id
     * bOnlyNickName 是否只返回用户昵称
     * bLocal true-只从本地取(若没有，则返回null)，false-若本地没有，则从服务器上获取，异步返回结果
     *
     * @return 返回用户在活动中的昵称，如果该用户在此活动中没有昵称记录，并且bOnlyNickName＝false，则返回用户本来的昵称
     */
    public String findUserNameByUserIdInAct(long userId, long actId, boolean bOnlyNickName, boolean bLocal, WEACallbackListener callBack) {
        if (userMgr == null) {
            if (callBack != null) {
                callBack.onFinish(null);
            }
        }
        return userMgr.findUserNameByUserIdInAct(userId, actId, bOnlyNickName, bLocal, callBack);
    }

    /**
     * 更新客户端的活动点赞列表到服务器
     */
    public void updateUserActOperList() {
        String oper2List = WEAContext.getInstance().readActLikedList();
        // A missing liked list is sent as an empty string rather than null.
        if (StringUtils.isNull(oper2List)) {
            oper2List = "";
        }
        // The manager is recreated if absent, so the check that follows always passes.
        if (userMgr == null) {
            userMgr = new UserMgrImpl();
        }
        if (userMgr != null) {
            long userId = WEAContext.getInstance().getCurrentUserId();
            // Sends the current user's id with operation type 0. The outcome is only logged, so a
            // failure is neither retried nor shown to the user.
            userMgr.updateUserActOperList(userId, oper2List, (byte) 0, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    Log.d(TAG, "onFinish: " + response);
                }

                @Override
                public void onError(VolleyError error) {
                    Log.e(TAG, "onError: " + error.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * 判断是否是微信号登录
     */
    public boolean isLoginOnWeixin() {
        boolean bWeixin = false;

        // The login type is stored as a string, and only the value 1 means WeChat. An absent or
        // empty value gives false, and a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        String fromSrcStr = WEAContext.getInstance().readString("appLoginType");
        if (!TextUtils.isEmpty(fromSrcStr)) {
            int fromSrc = Integer.valueOf(fromSrcStr);
            if (fromSrc == 1)
                bWeixin = true;
            else
                bWeixin = false;
        }

        return bWeixin;
    }

    /**
     * 是否是微信登录的虚拟手机号码
     */
    public boolean isWeixinMobile(final String mp) {
        // A null or empty number also counts as a WeChat placeholder; otherwise only an exact
        // match with the fixed number does.
        return (TextUtils.isEmpty(mp)) ? true : mp.equals("98765432121");
    }

    /**
     * 输出保密手机号码
     */
    public String outputSecurityMobile(final String mobile) {

        String showMP = "";
        if (mobile != null) {
            // Only 11-character numbers are masked: "12345678901" keeps characters 0-2 and 7-10,
            // giving "123****8901". Numbers of other lengths are returned unchanged, and null
            // gives "".
            if (mobile.length() == 11) {
                showMP = mobile.substring(0, 3) + "****" + mobile.substring(7);
            } else {
                showMP = mobile;
            }
        }

        return showMP;
    }
}
