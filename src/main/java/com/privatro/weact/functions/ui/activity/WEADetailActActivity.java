/*
 * Shows one activity in four swipeable pages and lets the current user enroll, edit, copy or open
 * its group chat. onCreate works out the activity id from the extras, loads the stored copy and
 * builds the views, then has a worker thread pull the server copy. When that copy arrives, the
 * stored copy is re-read and the title and buttons are refreshed. Then either the pages are built
 * or a reload event is posted to them. Fragments reach the shared managers, handler and bean
 * through the public accessors, and member, activity and payment events keep the enroll button in
 * step.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.magicwindow.mlink.annotation.MLinkRouter;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActMemberBean;
import com.privatro.weact.common.im.RCloudUtil;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.DetailTopActionBar;
import com.privatro.weact.framework.tabbar.IndicatorTabBar;
import com.privatro.weact.functions.event.WEAActMemberBusEvent;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.event.WEAOrderBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.mgr.OrderMgrImpl;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.functions.ui.fragment.WEADetailActAlbumFragment;
import com.privatro.weact.functions.ui.fragment.WEADetailActBasicFragment;
import com.privatro.weact.functions.ui.fragment.WEADetailActContentFragment;
import com.privatro.weact.functions.ui.fragment.WEADetailActScheduleFragment;
import com.privatro.weact.othershelper.SmartFragmentStatePagerAdapter;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.yancy.imageselector.ImageSelector;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 活动详情：基本信息、详细内容、日程、相册四个分页，底部为报名按钮。
 * Started with "entityId" (and "position"), or from the "wzd_detail" link and push with the
 * category and id as strings in "param1" and "param2".
 */
@MLinkRouter(keys = "wzd_detail")
public class WEADetailActActivity extends FragmentActivity {
    private static final String TAG = WEADetailActActivity.class.getSimpleName();

    /**
     * Read once in onCreate; every creator and membership check on this screen compares against
     * it.
     */
    private long gCurrUserId;
    /**
     * Created on the UI thread in onCreate, so runnables posted to it may touch views. Store and
     * server work goes to mWorkHandler instead.
     */
    private Handler mHandler;
    private Handler mWorkHandler;
    /**
     * Started in onCreate and quit in onDestroy. mWorkHandler is nulled there, so sync requests
     * that come later return early.
     */
    private HandlerThread mWorkThread;
    private ActivityMgrIntf mActMgr;
    private OrderMgrIntf mOrderMgr;
    private ProgressDialog mProgress;

    private DetailTopActionBar mTopAction;
    private ViewPager mViewPager;
    private IndicatorTabBar mIndicatorTabBar;
    private Button mEnrollBtn;
    private List<String> mTabNames;

    private long mActivityId;
    private int mPosition;
    private int mMembersApproving;

    public ActActivityBean mActivityBean;
    /**
     * Public flags that are set back to true after each successful server sync, just before the
     * reload event goes out.
     */
    public boolean mbNeedReloadEnrollInfo = true;
    public boolean mbNeedReloadDetailContents = true;
    /**
     * Computed by verifyMyTypeOnAct: true when the user is not the creator and has either no
     * member record or one marked as removed.
     */
    public boolean mbRemoveFromMembers = false;
    /**
     * Set from the modify menu: true when the user chose to copy the activity rather than edit it.
     */
    public boolean mbDuplicatingAct = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detail_act);

        mHandler = new Handler();
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        // A HandlerThread has a looper only after start(), so the worker handler can be built only
        // after the call above.
        mWorkHandler = new Handler(mWorkThread.getLooper());
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        mActMgr = new ActivityMgrImpl();
        mOrderMgr = new OrderMgrImpl();
        mProgress = new ProgressDialog(this);

        Intent intent = getIntent();
        // 0 stands for no id; readActivityLocally and syncActFromServer both do nothing for it.
        mActivityId = intent.getLongExtra("entityId", 0);
        mPosition = intent.getIntExtra("position", 0);
        // From a link or a push: param1 is the category, param2 the activity id.
        String param1 = intent.getStringExtra("param1");
        String param2 = intent.getStringExtra("param2");
        // Link ids override the extra only when both params parse and are positive. For example,
        // param1 "2" and param2 "123" give id 123. A param that does not parse makes valueOf
        // throw, which is caught here, so the "entityId" value stays.
        try {
            if (!StringUtils.isNull(param1) && Integer.valueOf(param1) > 0
                    && !StringUtils.isNull(param2) && Long.valueOf(param2) > 0) {
                mActivityId = Long.valueOf(param2);
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "invalid link params: " + param1 + ", " + param2);
        }

        // Order matters. The bean must be loaded before initView so that the title and pages can
        // be built at once. initView must run before verifyMyTypeOnAct, which uses mTopAction and
        // mEnrollBtn.
        readActivityLocally(mActivityId);
        initView();
        verifyMyTypeOnAct();
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        // The local copy shows first; the server copy follows and refreshes the pages. A draft is
        // only stored here.
        if (mActivityBean == null || !mActivityBean.beDraft()) {
            // With no stored copy, the server is asked at once. With one, it is asked 500 ms later
            // so the stored version shows first. A stored draft is not synced at all.
            syncActFromServer(mActivityBean == null ? 0 : 500);
        }
        if (mActivityBean != null && !mActivityBean.beDraft()) {
            // Recorded on the worker thread, and only for a stored activity that is not a draft.
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActMgr.addActStats(mActivityId, gCurrUserId, true, (byte) 1, false, null);
                }
            });
        }
    }

    private void initView() {
        mTopAction = (DetailTopActionBar) findViewById(R.id.detail_act_top_action);
        mTopAction.setParent(this);
        // At most 30 characters, plus "..." when the title was cut.
        mTopAction.getTitleTv().setText(getShowTitleOfAct(30));
        mTopAction.getBtnBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        mTopAction.getModifyTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyMenu();
            }
        });
        mTopAction.getChatRlyt().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat needs the title, so nothing opens until the bean is known.
                if (mActivityBean != null) {
                    RCloudUtil.getInstance().openGroupChatView(WEADetailActActivity.this, mActivityId, mActivityBean.getTitle());
                }
            }
        });

        mTabNames = new ArrayList<>();
        // The order of these names is the page order: getItem maps positions 1 to 3 to content,
        // schedule and album, and onActivityResult looks for the album at position 3.
        mTabNames.add("活动");
        mTabNames.add("详情");
        mTabNames.add("日程");
        mTabNames.add("相册");

        mViewPager = (ViewPager) findViewById(R.id.detail_act_pager);
        mIndicatorTabBar = (IndicatorTabBar) findViewById(R.id.detail_act_tab_indicator);
        // With no stored copy, the pages wait until the first successful server sync builds them.
        if (mActivityBean != null) {
            initPages();
        }

        mEnrollBtn = (Button) findViewById(R.id.detail_act_enroll_btn);
        mEnrollBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enrollAction();
            }
        });
    }

    /**
     * The pages read the activity when they start, so they are made once it is known: at once
     * when it is stored locally, else after it came from the server.
     */
    private void initPages() {
        mViewPager.setAdapter(new DetailActPagerAdapter(getSupportFragmentManager()));
        // A limit of size minus one, here 3, keeps all four pages alive, so no page is torn down
        // and rebuilt while the user swipes.
        mViewPager.setOffscreenPageLimit(mTabNames.size() - 1);
        // One column per tab, so all four names fit in the bar.
        mIndicatorTabBar.setMaxColumn(mTabNames.size());
        mIndicatorTabBar.setViewPager(mViewPager);
        mIndicatorTabBar.initView(mTabNames);
    }

    /*** accessors used by the fragments and the adapter ***/
    public long getCurrUserId() {
        return gCurrUserId;
    }

    public ActivityMgrIntf getActMgr() {
        return mActMgr;
    }

    public OrderMgrIntf getOrderMgr() {
        return mOrderMgr;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public DetailTopActionBar getTopAction() {
        return mTopAction;
    }

    public ActActivityBean getActivityBean() {
        return mActivityBean;
    }

    public int getMembersApproving() {
        return mMembersApproving;
    }

    public void setMembersApproving(int count) {
        mMembersApproving = count;
    }

    public boolean isPublicAct() {
        // False while the bean is unknown, so callers need no null check of their own.
        return mActivityBean != null && mActivityBean.isPublicAct();
    }

    public boolean isSimplePrivateAct() {
        // Both checks must pass, and a missing bean also gives false.
        return mActivityBean != null && mActivityBean.isPrivate() && mActivityBean.isSimplePrivate();
    }

    /** The title cut to maxLen characters, with "..." when cut. */
    public String getShowTitleOfAct(int maxLen) {
        // Example: a 35-character title with maxLen 30 gives its first 30 characters plus "...",
        // 33 in all. A title of 30 characters or fewer comes back as it is.
        if (mActivityBean == null || mActivityBean.getTitle() == null) {
            return "";
        }
        String title = mActivityBean.getTitle();
        return title.length() > maxLen ? title.substring(0, maxLen) + "..." : title;
    }

    public ActMemberBean getMeInMemberList() {
        // Null while the bean is unknown, even if the store holds a member record.
        return mActivityBean == null ? null : mActMgr.getActMemberWithUserId(mActivityId, gCurrUserId);
    }

    /** Re-reads the activity and its members from the local store. */
    public void readActivityLocally(long activityId) {
        // Id 0 means no activity, so the store is not asked.
        if (activityId == 0) {
            return;
        }
        ActActivityBean bean = mActMgr.findActivityById(activityId);
        // When nothing is found, the previous bean stays in place, and the screen keeps showing
        // its older data.
        if (bean != null) {
            bean.resetMembers();
            mActivityBean = bean;
        }
    }

    public void syncActFromServer(int delayMillSeconds) {
        // Returns after onDestroy has nulled the worker handler, or when there is no id to sync.
        if (mWorkHandler == null || mActivityId == 0) {
            return;
        }
        // The delay lets a caller show stored data first. 0 runs the sync as soon as the worker
        // thread is free.
        mWorkHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActMgr.syncActivityByActId(mActivityId, true, false, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object object) {
                        // The store is re-read before the UI work is posted, so the runnable below
                        // sees the fresh bean.
                        readActivityLocally(mActivityId);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The sync may still leave no stored activity; in that case the
                                // screen stays as it is.
                                if (mActivityBean == null) {
                                    return;
                                }
                                mbNeedReloadEnrollInfo = true;
                                mbNeedReloadDetailContents = true;
                                mTopAction.getTitleTv().setText(getShowTitleOfAct(30));
                                verifyMyTypeOnAct();
                                // First successful load: the pages are built with the fresh bean
                                // and read it as they start, so no reload event is needed.
                                if (mViewPager.getAdapter() == null) {
                                    initPages();
                                    return;
                                }
                                // A null category falls back to 1 before it goes into the event.
                                byte category = mActivityBean.getCategory() == null ? 1 : mActivityBean.getCategory();
                                // Pages that already exist pick up the fresh data through this
                                // event.
                                EventBus.getDefault().post(new WEAActivityBusEvent(WEAActivityBusEvent.Method.ACT_RELOADED,
                                        category, mActivityId, gCurrUserId, "" + mActivityId));
                            }
                        });
                    }

                    @Override
                    public void onError(final VolleyError error) {
                        Log.e(TAG, "syncActFromServer: " + error.getMessage());
                        // The toast is shown through mHandler, on the UI thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MsgUtil.showToast(WEADetailActActivity.this, "获取活动信息失败: " + error.getMessage());
                            }
                        });
                    }
                });
            }
        }, delayMillSeconds);
    }

    /**
     * Works out where the current user stands in this activity: the creator, a member, one waiting
     * for approval, or outside (mbRemoveFromMembers), and shows the top and bottom buttons to
     * match.
     */
    public void verifyMyTypeOnAct() {
        // With no activity, neither the edit menu nor the enroll button has anything to act on.
        if (mActivityBean == null) {
            mTopAction.getModifyTv().setVisibility(View.GONE);
            mEnrollBtn.setVisibility(View.GONE);
            return;
        }
        long creator = mActivityBean.getCreator();
        boolean bCreator = creator == gCurrUserId;
        ActMemberBean me = getMeInMemberList();
        // Example: a non-creator with no member record, or with a record whose status is set and
        // marks removal, counts as removed. A creator never counts as removed.
        mbRemoveFromMembers = !bCreator && (me == null || (me.getStatus() != null && me.beenRemoved()));
        // Only the creator can edit or copy the activity.
        mTopAction.getModifyTv().setVisibility(bCreator ? View.VISIBLE : View.GONE);
        mTopAction.getModifyTv().setText(R.string.menu_act_modify);

        // Nobody can enroll as the creator, or in a draft, a finished or a cancelled activity.
        if (bCreator || mActivityBean.beDraft() || mActivityBean.beFinished() || mActivityBean.beenCancelled()) {
            mEnrollBtn.setVisibility(View.GONE);
        } else {
            mEnrollBtn.setVisibility(View.VISIBLE);
            // getType is null-checked before willJoin and waitingToBeApproved are asked. A joined
            // member sees a disabled button, and so does one awaiting approval. Anyone else,
            // including a removed member, gets the enabled enroll text.
            if (!mbRemoveFromMembers && me != null && me.getType() != null && me.willJoin()) {
                mEnrollBtn.setText(isSimplePrivateAct() ? "已参加" : "已报名");
                mEnrollBtn.setEnabled(false);
            } else if (!mbRemoveFromMembers && me != null && me.getType() != null && me.waitingToBeApproved()) {
                mEnrollBtn.setText("待审核");
                mEnrollBtn.setEnabled(false);
            } else {
                mEnrollBtn.setText(isSimplePrivateAct() ? "参加" : "报名");
                mEnrollBtn.setEnabled(true);
            }
        }
    }

    /*** actions ***/
    private void showModifyMenu() {
        if (mActivityBean == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setItems(new String[]{"编辑活动", "复制活动"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 1 is copying and item 0 is editing. Both open ActNewActivity with
                        // this id, and the flag tells it which one to do.
                        mbDuplicatingAct = (which == 1);
                        Intent intent = new Intent();
                        intent.putExtra("entityId", mActivityId);
                        intent.putExtra("bduplicating", mbDuplicatingAct);
                        intent.setClass(WEADetailActActivity.this, ActNewActivity.class);
                        startActivity(intent);
                    }
                }).show();
    }

    /** Public activities enroll (and pay) through an order; private ones add a member record. */
    private void enrollAction() {
        if (mActivityBean == null) {
            return;
        }
        String enrollItems = mActivityBean.getEnrollItems();
        // The form screen is needed for a public activity, or when the activity asks for enroll
        // items.
        if (isPublicAct() || !TextUtils.isEmpty(enrollItems)) {
            long totalFee = 0;
            String fee = mActivityBean.getFeePay();
            // The fee string is scaled by 100 and rounded, because the double product can fall
            // just short. For example, "0.29" times 100 is 28.999…, which rounds to 29. A free
            // activity or a fee that is not numeric gives 0.
            if (!mActivityBean.isFree() && StringUtils.isNumberic(fee)) {
                totalFee = Math.round(Double.valueOf(fee) * 100);
            }
            Intent intent = new Intent();
            intent.putExtra("enrollItems", enrollItems);
            intent.putExtra("countsJoined", 1);
            intent.putExtra("isFree", mActivityBean.isFree());
            intent.putExtra("isPublic", isPublicAct());
            intent.putExtra("entityId", mActivityId);
            intent.putExtra("totalFee", totalFee);
            intent.setClass(this, EnrollItemsInputActivity.class);
            // Request code 20 is matched in onActivityResult, which joins only if the form sends
            // back allowToJoin.
            startActivityForResult(intent, 20);
        } else {
            // A private activity with no enroll items is joined at once, without a form.
            joinThisAct(null);
        }
    }

    private void joinThisAct(String enrollItems) {
        ActMemberBean member = new ActMemberBean();
        member.setUserId(gCurrUserId);
        member.setActivityId(mActivityId);
        member.setNickName(WEAContext.getInstance().getCurrNickName());
        // The member type depends on whether the activity needs approval.
        member.setType((byte) (mActivityBean.needApprove() ? 6 : 1));
        member.setCount(1);
        member.setStatus((byte) 2);
        member.setEnrollItems(enrollItems);
        // The progress dialog is stopped in both callbacks.
        MsgUtil.showProgress("正在提交...", mProgress);
        mActMgr.addActivityMember(mActivityBean, member, null, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                MsgUtil.stopProgress(mProgress);
                // Tells other screens about the new member, then refreshes this one from the
                // server so the button shows the new state.
                EventBus.getDefault().post(new WEAActMemberBusEvent(WEAActMemberBusEvent.Method.MODIFIED, mActivityId, gCurrUserId, "detailAct"));
                syncActFromServer(0);
            }

            @Override
            public void onError(VolleyError error) {
                MsgUtil.stopProgress(mProgress);
                MsgUtil.showToastLong(WEADetailActActivity.this, "操作失败！\n" + error.getLocalizedMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pictures picked for the album come back here with the image selector's request code.
        if (requestCode == ImageSelector.IMAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // pictures chosen for the album
            Fragment fragment = mViewPager.getAdapter() == null ? null
                    : ((DetailActPagerAdapter) mViewPager.getAdapter()).getRegisteredFragment(3);
            // The instanceof check also covers no adapter yet, or an album page that has not been
            // created.
            if (fragment instanceof WEADetailActAlbumFragment) {
                ((WEADetailActAlbumFragment) fragment).handlePics(data.getStringArrayListExtra("select_result"));
            }
        } else if (requestCode == 20 && resultCode == RESULT_OK && data != null
                && data.getBooleanExtra("allowToJoin", false)) {
            // The enroll items entered on the form are saved with the new member record.
            joinThisAct(data.getStringExtra("enrollItems"));
        }
    }

    private void goBack() {
        // The caller gets the id and list position back, which is enough to refresh that one row.
        Intent intent = new Intent();
        intent.putExtra("entityId", mActivityId);
        intent.putExtra("position", mPosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack, so both back paths return the same result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregistering and quitting the worker here stop events and delayed syncs from reaching a
        // destroyed activity. Nulling the handler makes syncActFromServer return early.
        EventBus.getDefault().unregister(this);
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        // Dismisses the dialog if a submit is still running, so it is not left attached to a
        // destroyed activity.
        MsgUtil.stopProgress(mProgress);
        super.onDestroy();
    }

    /*** EventBus ***/
    @Subscribe
    public void handleActivityEvent(WEAActivityBusEvent event) {
        // the basic page asks for this after a member change
        if (event != null && event.getActId() == mActivityId && event.getMethod() == WEAActivityBusEvent.Method.MODIFIED) {
            // EventBus by default delivers on the posting thread, so the store is read here and
            // only the view update is posted to mHandler. This activity's own ACT_RELOADED events,
            // and events for other activities, fail the check above.
            readActivityLocally(mActivityId);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    verifyMyTypeOnAct();
                }
            });
        }
    }

    @Subscribe
    public void handleOrderEvent(WEAOrderBusEvent event) {
        // an order of this public activity was made: the member list changes on the server
        if (event != null && event.method == WEAOrderBusEvent.Method.PAY_OK) {
            // No activity id is checked here, so every PAY_OK event triggers an immediate sync.
            syncActFromServer(0);
        }
    }

    //---- inner class ---------------------------------
    class DetailActPagerAdapter extends SmartFragmentStatePagerAdapter {

        public DetailActPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its tab name as its content argument.
            String content = mTabNames.get(position);
            switch (position) {
                case 1:
                    return WEADetailActContentFragment.newInstance(content);
                case 2:
                    return WEADetailActScheduleFragment.newInstance(content);
                case 3:
                    return WEADetailActAlbumFragment.newInstance(content);
                // Position 0, and any position not listed above, gets the basic information page.
                default:
                    return WEADetailActBasicFragment.newInstance(content);
            }
        }

        @Override
        public int getCount() {
            // The page count follows the tab names, so adding a name without a case above adds
            // another basic page.
            return mTabNames.size();
        }
    }
}
