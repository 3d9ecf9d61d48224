/*
 * Pushes the locally recorded removed lists to the current user's record and then to the server.
 * It compares a deleted-version number held by WEAContext with the one stored on the user's
 * database record. When the local number is newer, it copies that version, both removed lists, and
 * the current location point and city onto the user bean. It then sends the bean with
 * modifyUserInfo, but only if the network is enabled. Any input that reads as null leaves the
 * matching field on the bean unchanged.
 */
package com.privatro.weact.functions.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.error.VolleyError;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.service.NetworkServiceFacade;
import com.privatro.weact.database.WEAUserBeanDaoHelper;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;

/**
 * 如果本地的removed版本比userBean中记录的版本新, 则将removed列表写入userBean, 并更新到远程服务器.
 */

public class UpdateRemovedListService extends IntentService {

    private static final String TAG = UpdateRemovedListService.class.getSimpleName();
    public UpdateRemovedListService() {
        super("UpdateRemvedListService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Only a positive local version leads to any work, so 0 or below ends the call here.
        int currVer = WEAContext.getInstance().readDeletedVersion();

        Log.d(TAG, "onHandleIntent: new version:" + currVer);

        if(currVer > 0){

            ActUserBean user = WEAUserBeanDaoHelper.getInstance().getDataById(WEAContext.getInstance()
                    .getCurrentUserId());

            if(user != null){
                // A null stored version counts as 0, so any positive local version is newer; for
                // example, currVer 3 against a null stored value gives 3 > 0 and proceeds.
                int dbVer = user.getVersionDeleted() == null ? 0 : user.getVersionDeleted();

                if(currVer > dbVer){

                    user.setVersionDeleted(currVer);

                    // Each list is read by its type code, 1 for the list fed to setActsDeleted and
                    // 2 for the one fed to setFtsDeleted.
                    String actsDeleted = WEAContext.getInstance().readRemovedList(1);
                    String ftsDeleted = WEAContext.getInstance().readRemovedList(2);

                    if(actsDeleted != null){
                        user.setActsDeleted(actsDeleted);
                    }

                    if(ftsDeleted != null){
                        user.setFtsDeleted(ftsDeleted);
                    }

                    String locationPoint = WEAContext.getInstance().readString("CurrLocationPoint");
                    if(locationPoint != null){
                        user.setUserLocation(locationPoint);
                    }

                    String locationAddess = WEAContext.getInstance().readString("CurrLocationCity");
                    if(locationAddess != null){
                        user.setLocationAddress(locationAddess);
                    }

                    NetworkServiceFacade networkServiceFacade = NetworkServiceFacade.getInstance(UpdateRemovedListService.this);
                    // The network check comes after the bean has been filled, so when the network
                    // is disabled the bean's fields are set but nothing is sent to the server.
                    if(!networkServiceFacade.isEnable()){
                        Log.d(TAG, "onHandleIntent: network is disabled.");
                        return;
                    }

                    UserMgrIntf userMgr = new UserMgrImpl();
                    if(userMgr != null){
                        // The value 3 is passed through unchanged as modifyUserInfo's second
                        // argument, and both callbacks only log.
                        userMgr.modifyUserInfo(user, 3, new WEACallbackListener() {

                            @Override
                            public void onError(VolleyError error) {
                                Log.d(TAG, "onError: failed to update removed list to server, " + error.getMessage());
                            }

                            @Override
                            public void onFinish(Object response) {
                                Log.d(TAG, "onFinish: removed list is updated to server");
                            }
                        });
                    }

                }
            }


        }



    }
}
