/*
 * Owns the greenDAO DaoSession over the weact_data.db SQLite file that the DAO helpers in this
 * package read their DAOs from. The instance is created either by init with a caller's Context or
 * lazily by getInstance with MyApp's context. Its constructor opens the writable database and
 * stores the new session in a static field. clearDbAll empties the tables by calling deleteAll on
 * sixteen helper singletons.
 */
package com.privatro.weact.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.privatro.weact.MyApp;
import com.privatro.weact.dao.DaoMaster;
import com.privatro.weact.dao.DaoSession;

public class WEADBManager {
    private static volatile WEADBManager instance;
    private static final String DATABASE_NAME = "weact_data.db";
    private static DaoSession daoSession;

    public static void init(Context context)
    {
        // Calling init after an instance already exists does nothing, so any Context passed later
        // is ignored.
        if (instance == null)
            instance = new WEADBManager(context);
    }

    public static WEADBManager getInstance()
    {
        // Double-checked creation: the volatile field lets the unlocked first check see a fully
        // built manager, and the locked second check keeps two threads from both building one.
        if (instance==null) {
            synchronized (WEADBManager.class) {
                if (instance == null)
                    instance = new WEADBManager(MyApp.getContext());
            }
        }
        return instance;
    }

    private WEADBManager(Context context) {
        WEADevOpenHelper helper = new WEADevOpenHelper(context, DATABASE_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        // daoSession is static and is replaced whenever a manager is constructed, and
        // getDaoSession returns whichever session was stored last.
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void clearDbAll() {
        // Each call empties one table in the order listed, creating that helper's singleton if
        // needed; an exception thrown by one call stops the calls after it from running.
        WEAActUserFileBeanDaoHelper.getInstance().deleteAll();
        WEAFriendBeanDaoHelper.getInstance().deleteAll();
        WEAUserGroupBeanDaoHelper.getInstance().deleteAll();
        WEAUserBeanDaoHelper.getInstance().deleteAll();
        WEAActFileBeanDaoHelper.getInstance().deleteAll();
        WEAActMemberBeanDaoHelper.getInstance().deleteAll();
        WEAActivityBeanDaoHelper.getInstance().deleteAll();
        ActUserFocusBeanDaoHelper.getInstance().deleteAll();
        WEANotifyMsgBeanDaoHelper.getInstance().deleteAll();
        WEAActMessageBeanDaoHelper.getInstance().deleteAll();
        PubActTypeBeanDaoHelper.getInstance().deleteAll();
        ActNewContactFriendBeanDaoHelper.getInstance().deleteAll();
        PubAdFileBeanDaoHelper.getInstance().deleteAll();
        WEAActLikesBeanDaoHelper.getInstance().deleteAll();
        WEAActOrderBeanDaoHelper.getInstance().deleteAll();
        WEAActAccountBeanDaoHelper.getInstance().deleteAll();
    }
}
