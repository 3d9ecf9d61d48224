/*
 * Reports user data to the server each time it runs, provided the network is enabled. It first
 * uploads the stored activity operation list for the current user. It then decides whether to
 * report an app open: it does so when the stored app version differs from the current one, or when
 * at least two hours have passed since the recorded open time. The new open time and version are
 * written back only after the open report succeeds. A failed report therefore leaves both stored
 * values to be compared again on the next run.
 */
package com.privatro.weact.functions.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.error.VolleyError;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.service.NetworkServiceFacade;
import com.privatro.weact.framework.utils.AppUpdateHelper;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.StringUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 将用户的活动操作列表上传到服务器;
 * 如果app版本有变化或者距上次打开的时间足够长, 则将打开app的信息上报到服务器.
 */

public class UpdateUserActOperListService extends IntentService {

    private static final String TAG = UpdateUserActOperListService.class.getSimpleName();

    public UpdateUserActOperListService() {
        super("UpdateUserActOperListService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        NetworkServiceFacade networkServiceFacade = NetworkServiceFacade.getInstance(UpdateUserActOperListService.this);
        if(!networkServiceFacade.isEnable()){
            Log.d(TAG, "onHandleIntent: network is disabled.");
            return;
        }

        // A list that StringUtils.isNull reports as missing is sent as an empty string rather than
        // skipped, so the upload is made on every run that gets past the network check.
        String operList = WEAContext.getInstance().readActLikedList();
        if(StringUtils.isNull(operList)){
            operList = "";
        }

        UserMgrIntf userMgr = new UserMgrImpl();

        if(userMgr != null) {
            long userId = WEAContext.getInstance().getCurrentUserId();
            // The upload is started and the method goes straight on to the open check without
            // waiting for its callback; the byte 0 is passed through as given.
            userMgr.updateUserActOperList(userId,
                    operList,
                    (byte) 0, new WEACallbackListener() {
                        @Override
                        public void onFinish(Object response) {
                            Log.d(TAG, "onFinish: " + response);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            Log.e(TAG, "onError: " + error.getLocalizedMessage());
                        }
                    });

            // The version counts as changed when exactly one of the two versions is present, or
            // when both are present and differ; equal versions, or both missing, count as
            // unchanged. For example, a stored "1.2" against a current "1.3" counts as changed.
            boolean bAppVerChanged;

            String userAppVer = WEAContext.getInstance().readString("userCurrAppVer");
            // This is the form of version name obtained with the false flag, which is compared
            // here and later written back as userCurrAppVer.
            String currAppVer = AppUpdateHelper.getInstance().getVerName(UpdateUserActOperListService.this, false);

            //版本检查
            if(StringUtils.isNull(userAppVer) && StringUtils.isNotNull(currAppVer)){
                bAppVerChanged = true;
            }else if(StringUtils.isNotNull(userAppVer) && StringUtils.isNull(currAppVer)){
                bAppVerChanged = true;
            }else if(StringUtils.isNotNull(userAppVer) && StringUtils.isNotNull(currAppVer)){
                if(!userAppVer.equals(currAppVer)){
                    bAppVerChanged = true;  //如果版本不一样，则视为用户升级了
                }else {
                    bAppVerChanged = false;
                }
            }else{
                bAppVerChanged = false;
            }


            String lastOpenTime = WEAContext.getInstance().readString("openAppTM");
            try {

                boolean bSync = false;

                Calendar now = Calendar.getInstance();
                Date currDate = now.getTime();

                // The current time is formatted with the same pattern used to parse the stored
                // value, so the value saved in onFinish can be read back on the next run.
                String currOpenTime = DateUtil.dateToString(currDate, "yyyy-MM-dd HH:mm:ss");
                if(StringUtils.isNull(lastOpenTime)){
                    bSync = true;
                }else{

                    // If the stored text cannot be parsed, the ParseException skips the open
                    // report entirely, even when the version has changed.
                    Date lastDate = DateUtil.stringToDate(lastOpenTime, "yyyy-MM-dd HH:mm:ss");
                    // The hour difference between now and the last open decides the sync. For
                    // example, a last open at 10:00 and now 11:00 gives 1, which is under 2, so
                    // there is no report unless the version changed.
                    long hours = DateUtil.getQuot(currDate, lastDate, "hh");
                    if(hours >= 2){
                        bSync = true;
                    }
                }

                if(bAppVerChanged || bSync){

                    byte fromSrc = 0;

                    // The version sent to the server is fetched with the true flag, a different
                    // form from the one compared above.
                    String version = AppUpdateHelper.getInstance().getVerName(UpdateUserActOperListService.this, true);

                    // The stored login type is parsed as a decimal byte; when it is absent,
                    // fromSrc stays 0.
                    String fromSrcStr = WEAContext.getInstance().readString("appLoginType");

                    if(!StringUtils.isNull(fromSrcStr)){
                        fromSrc = Byte.valueOf(fromSrcStr);
                    }

                    // Open type 5 is sent when the version changed, otherwise 4, so a version
                    // change takes precedence when both conditions hold.
                    userMgr.openWithVersion(userId, version,
                            bAppVerChanged ? (byte) 5 : (byte) 4,
                            fromSrc,
                            new WEACallbackListener() {

                                @Override
                                public void onError(VolleyError error) {
                                    Log.e(TAG, "onError: " + error);
                                }

                                @Override
                                public void onFinish(Object response) {
                                    // The time and version captured before the request are stored
                                    // only on success, so they become the baseline for the next
                                    // run's checks.
                                    WEAContext.getInstance().write("openAppTM", currOpenTime);
                                    WEAContext.getInstance().write("userCurrAppVer", currAppVer);
                                }
                            });
                }


            } catch (ParseException e) {
                // Either failure only prints the stack trace, and the stored open time and version
                // are left as they were.
                e.printStackTrace();
            } catch (PropertyErrorException e) {
                e.printStackTrace();
            }

        }



    }
}
