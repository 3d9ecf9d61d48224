/*
 * Runs on an IntentService worker thread to clear one activity member's badge. It reads the
 * activity id and user id from intent extras and looks up that user's member record through the
 * activity manager. Only when the record's badge type is above zero does it ask the manager to
 * update the member status. The result is only logged from the callback.
 */
package com.privatro.weact.functions.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.android.volley.error.VolleyError;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;

/**
 * 查找用户在某个活动中的成员记录, 如果其badgeType>0, 则清除该成员的badge.
 */
public class ClearActMemberBadgeService extends IntentService {

    private static final String TAG = ClearActMemberBadgeService.class.getSimpleName();
    public ClearActMemberBadgeService(){

        super("ClearActMemberBadgeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Extras missing from the intent default to 0, and the check below then ends the call
        // without any lookup.
        long actId = intent.getLongExtra("entityId",0);
        long userId = intent.getLongExtra("UserId",0);

        if(actId == 0 || userId == 0){
            return;
        }

        ActivityMgrIntf actMgr = new ActivityMgrImpl();
        if(actMgr != null){
            ActMemberBean member = actMgr.getActMemberWithUserId(actId, userId);
            if(member != null){
                // A badge type of 0 or below means there is nothing to clear, so no update request
                // is made.
                if(member.getBadgeType().byteValue() > 0){
                    // The listener only logs the outcome, and nothing is retried after an error.
                    actMgr.updateActMemberStatus(actId, member, true, 0, false,
                            new WEACallbackListener() {

                                @Override
                                public void onError(VolleyError error) {
                                    Log.e(TAG, "onError: clearActBadgeOfMember " + error.getMessage());
                                }

                                @Override
                                public void onFinish(Object response) {
                                    Log.d(TAG, "onFinish: updateActMemberStatus clearBadge");
                                }
                            });
                }
            }
        }

    }
}
