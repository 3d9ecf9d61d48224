/*
 * Shows the public-activity screen as a ViewPager of channel tabs, whose channel list is kept in
 * the shared static MainActivity.mMyChannels and copied into the adapter through handler posts. On
 * view creation, initData loads the user's channels, falling back to defaults, and initView builds
 * the pager, the tabs and a button that opens the full type list. onStart syncs public activity
 * types on the first load or when none are stored, then refetches channels and refreshes the tabs
 * only if they changed; it also fetches user tags on a private worker thread to set tab badges.
 * EventBus events add badges or mark channels for refresh on the next onStart, and paging state is
 * kept in the arguments bundle across view destruction.
 */
package com.privatro.weact.framework.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.MainActivity;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.PubActTypeBean;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.MainTopActionBar;
import com.privatro.weact.database.PubActTypeBeanDaoHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.bo.WEAMyChannelInfoModel;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.event.WEAAreaBusEvent;
import com.privatro.weact.functions.event.WEATabBadgeEvent;
import com.privatro.weact.functions.event.WEATypeChannelBusEvent;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.ui.activity.WEAActTypesFullShowActivity;
import com.privatro.weact.functions.ui.fragment.PubActBodyTabFragment;
import com.privatro.weact.functions.ui.fragment.PubActTypeFilteredFragment;
import com.privatro.weact.functions.ui.fragment.PubMyFocusingAndInvitedFragment;
import com.privatro.weact.functions.ui.fragment.WEAPubMineActsFragment;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment that hosts the channel tabs; it registers with EventBus while its view exists and owns
 * a HandlerThread for the whole create-to-destroy span.
 */
public class PubActRecyclerFragment extends LazyFragment {
    private final static String TAG = PubActRecyclerFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every instance: once one instance's sync chain sets it false,
     * later instances skip the type sync unless no level-1 types are stored. restoreState can also
     * overwrite it from a saved bundle.
     */
    private static boolean mFirstLoad = true;
    /**
     * Set by onWEAMyChannelEvent and consumed in onStart, which then refreshes the channel tabs
     * and clears it again.
     */
    private boolean mbMyChannelUpdated;

    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private TabLayout mTabLayout;
    private MainActivity thisActivity;
    private MainTopActionBar mTopActionBar;
    /**
     * Last state bundle written to or read from the arguments under
     * "internalSavedViewStatePubAct".
     */
    private Bundle mSavedState;
    /**
     * Runs syncMyFriends, fetchUserTags and activity lookups off the caller's thread; it is set to
     * null in onDestroy, so every post checks it first.
     */
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;
    private UserMgrIntf mUserMgr = null;
    private ProgressDialog mProgress = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Defaults are set before onCreate, which may replace the selected index with the "index"
        // argument.
        mCategory = 3;
        mCurrPage = 1;
        mSelectedIndex = 0;

        Log.d(TAG, "onAttach: ");
        thisActivity = (MainActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate: ");
        if (getArguments() != null) {
            mSelectedIndex = getArguments().getInt("index");
        }

        // The worker thread starts here and is quit in onDestroy.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());
        mbMyChannelUpdated = false;

        if (thisActivity == null) {
            thisActivity = (MainActivity) getActivity();
        }
        // The dialog is created only once an activity is available and is dismissed in onStop and
        // onDestroy.
        if (thisActivity != null && mProgress == null) {
            mProgress = new ProgressDialog(thisActivity);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d(TAG, "onActivityCreated: ");
        // Restores the paging fields from the arguments bundle if a saved state exists; either way
        // the top bar setup below runs.
        if (restoreStateFromArguments()) {
        } else {
        }
        // Reconfigures the activity's shared top bar for this screen, so the bar shows the area
        // picker plus the add and search buttons and hides the other button. This relies on
        // thisActivity having been set in onAttach or onCreate.
        mTopActionBar = thisActivity.getTopActionBar();
        if (mTopActionBar != null) {
            mTopActionBar.setText(thisActivity, R.string.pub_act);
            mTopActionBar.showPubArea();
            mTopActionBar.showHideAddBtn(true);
            mTopActionBar.showHideSearchBtn(true);
            mTopActionBar.showHideKfBtn(false);
            mTopActionBar.configPureAddImg(false);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // A saved bundle wins; without one the paging fields go back to the onAttach defaults.
        if (restoreStateFromArguments()) {
        } else {
            mCategory = 3;
            mCurrPage = 1;
            mSelectedIndex = 0;
        }

        // With no container, nothing is built and EventBus is not registered, so onDestroyView's
        // unregister must tolerate an unregistered subscriber.
        if (container == null) {
            return null;
        }

        initNetworkQueue();
        // initData posts updates that call mAdapter.setDataList, and initView creates mAdapter in
        // this same call, so the adapter exists by the time those posts are run.
        initData();
        initView(inflater, container);

        // Marks the view as ready for the lazy-loading base class.
        mIsPrepared = true;
        Log.d(TAG, "onCreateView: prepared:" + mIsPrepared);
        if (mWorkHandler != null) mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                syncMyFriends();
            }
        });
        // Registration is paired with the unregister in onDestroyView, so the subscriber methods
        // only receive events while the view exists.
        EventBus.getDefault().register(this);

        return mFrgmtView;
    }

    @Override
    public void initData() {
        super.initData();
        if (actMgr == null) {
            actMgr = new ActivityMgrImpl();
        }
        if (mUserMgr == null) {
            mUserMgr = new UserMgrImpl();
        }
        if (thisActivity == null) thisActivity = (MainActivity)getActivity();
        // The shared list is created once and emptied on every later initData, so a new view never
        // keeps channels from a previous one.
        if (MainActivity.mMyChannels == null) {
            MainActivity.mMyChannels = new ArrayList<WEAMyChannelInfoModel>();
        } else {
            MainActivity.mMyChannels.clear();
        }
        prepareMyChannels(false);
    }

    /**
     * With bRefresh false the shared list is rebuilt from the user's channel JSON, or from the
     * default channels when there is no JSON or no user manager. With bRefresh true it is replaced
     * only when isChangedMyChannels reports a difference, and missing JSON leaves it untouched.
     * For example, a refresh that returns the same channels posts nothing, so the pages are not
     * recreated.
     */
    private void prepareMyChannels(boolean bRefresh) {
        Log.d(TAG, "prepareMyChannels: bRefresh:"+bRefresh);
        if (!bRefresh) {
            MainActivity.mMyChannels.clear();
        }
        if (mUserMgr != null) {
            // Called with true and no callback, the manager returns the channel JSON directly, and
            // that string is parsed here.
            String jsonStr = mUserMgr.fetchMyChannelsOfUser(thisActivity.gCurrUserId, true, null);
            if (StringUtils.isNotNull(jsonStr)) {
                final ArrayList<WEAMyChannelInfoModel> tempList = WEAActivityHelper.getInstance().genMyChannels(jsonStr);
                if (bRefresh){
                    // A refresh replaces the list in one posted runnable, clearing and refilling
                    // it, so the list and the adapter change together.
                    if (WEAActivityHelper.getInstance().isChangedMyChannels(MainActivity.mMyChannels, tempList) && mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.mMyChannels.clear();
                                MainActivity.mMyChannels.addAll(tempList);
                                mAdapter.setDataList(MainActivity.mMyChannels);
                            }
                        });
                    }
                } else {
                    updateMyChannels(tempList);
                }
            } else {
                if (!bRefresh) updateMyChannels(WEAActivityHelper.getInstance().genDefaultChannels());
            }


        } else {
            if (!bRefresh) updateMyChannels(WEAActivityHelper.getInstance().genDefaultChannels());
        }
    }

    /**
     * Appends to the shared list instead of replacing it, so callers must clear it first, as
     * prepareMyChannels does on the non-refresh path.
     */
    private void updateMyChannels(final List<WEAMyChannelInfoModel> tempList) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.mMyChannels.addAll(tempList);
                mAdapter.setDataList(MainActivity.mMyChannels);
            }
        });
    }


    /**
     * Builds the view hierarchy only the first time; later calls reuse the cached mFrgmtView along
     * with its pager, adapter and tabs.
     */
    public void initView(LayoutInflater inflater, ViewGroup container) {
        Log.d(TAG, "initView: ");
        if (mFrgmtView == null) {
            Log.d(TAG, "onCreateView: mFrgmtView is null");
            mFrgmtView = inflater.inflate(R.layout.fragement_item1_3, container, false);
            mNowPage = 1;
            mViewPager = (ViewPager) mFrgmtView.findViewById(R.id.pub_main_viewPager);
            if (mAdapter == null) {
                mAdapter = new ViewPagerAdapter(getChildFragmentManager());
                mViewPager.setAdapter(mAdapter);
                // Keeps one page on each side of the current tab alive, so neighbouring tab
                // fragments are not rebuilt on every swipe.
                mViewPager.setOffscreenPageLimit(1);
                mViewPager.setCurrentItem(0);
            }
            mTabLayout = (TabLayout) mFrgmtView.findViewById(R.id.pub_main_nav_tablayout);
            // Tab titles come from the adapter's getPageTitle, so they follow each setDataList
            // call.
            mTabLayout.setupWithViewPager(mViewPager);

            ImageButton downArrowBtn = (ImageButton)mFrgmtView.findViewById(R.id.pub_main_nav_add_btn);
            IconicsDrawable mDownTagIcon = new IconicsDrawable(getActivity())
                    .icon(FontAwesome.Icon.faw_angle_down)
                    .color(ContextCompat.getColor(thisActivity, R.color.de_actionbar_bg))
                    .sizeDp(17);
            downArrowBtn.setScaleType(ImageView.ScaleType.CENTER);
            downArrowBtn.setImageDrawable(mDownTagIcon);

            downArrowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String provCity = null;
                    if (getActivity() instanceof MainActivity) {
                        provCity = ((MainActivity)getActivity()).getCitySelected();
                    }
                    if (provCity == null) {
                        provCity = "上海市";
                    }
                    String jsonMyChannels = WEAActivityHelper.getInstance().genMyChannelsFromDataList(MainActivity.mMyChannels);
                    Intent intent = new Intent();
                    intent.putExtra("CityName", provCity);
                    intent.putExtra("myChannels", jsonMyChannels);
                    intent.setClass(getActivity(), WEAActTypesFullShowActivity.class);
                    startActivity(intent);
                }
            });

            initListener();
        }
        //缓存的 rootView 需要判断是否已经被加过 parent， 如果有parent 需要从 parent删除，要不然会发生这个rootview已经有parent的 错误
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initListener() {

    }

    /**
     * Runs on the worker thread. It requests the first page of at most 50 friends for the user id
     * stored under "CurrUserId", with no callback, so its result is not used here.
     */
    public void syncMyFriends() {
        long currUserId = WEAContext.getInstance().readLong("CurrUserId");
        UserMgrIntf userMgr = new UserMgrImpl();
        HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();
        pageInfo.put("nowPage", 1);
        pageInfo.put("pageSize", 50);
        userMgr.fetchFriendListByUserId(currUserId, true, pageInfo, null);
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");
        String strVersion = null;
        PubActTypeBeanDaoHelper pubTypesDao = PubActTypeBeanDaoHelper.getInstance();
        strVersion = pubTypesDao.getVersionNum();
        List<PubActTypeBean> pubActList = actMgr.findActTypesByLevel((byte) 1);
        // Takes the sync path on the first load or when no level-1 activity types are stored
        // locally. Otherwise it only stores the local version and refreshes channels if a channel
        // event arrived since the last start.
        if (mFirstLoad || (pubActList == null || pubActList.size() == 0)) {
            if (actMgr == null) {
                actMgr = new ActivityMgrImpl();
            }
            if (actMgr != null) {
                String strVerPara = "";
                // Asks for "0" when no local type version exists, and "10000" otherwise.
                if (strVersion == null) {
                    strVerPara = "0";
                } else {
                    strVerPara = "10000";
                }
                Log.d(TAG, "onHandleIntent: version:"+strVerPara);
                // Chained calls: after the types sync, the channels are refetched from the
                // network, and only then is the first load marked done and the tabs refreshed. A
                // failed type sync is only logged, so mFirstLoad stays true and the next onStart
                // retries.
                actMgr.syncAllPubActTypes(strVerPara, null, new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        if (mUserMgr != null) {
                            // Passing false with a callback fetches asynchronously. On error
                            // nothing is refreshed and mFirstLoad stays true.
                            mUserMgr.fetchMyChannelsOfUser(thisActivity.gCurrUserId, false, new WEACallbackListener() {
                                @Override
                                public void onFinish(Object response) {
                                    mFirstLoad = false;
                                    prepareMyChannels(true);
                                    mbMyChannelUpdated = false;
                                }

                                @Override
                                public void onError(VolleyError error) {

                                }
                            });
                        } else {
                            prepareMyChannels(true);
                            mbMyChannelUpdated = false;
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.d(TAG, "syncAllPubActTypes onError: " + error.getMessage());
                    }
                });
            }
        } else {
            WEAContext.getInstance().write("versionPubTypes", strVersion);

            if (mbMyChannelUpdated) {
                prepareMyChannels(true);
                mbMyChannelUpdated = false;
            }
        }
        // Badge tags are fetched on every start, on the worker thread.
        if (mWorkHandler != null) mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                fetchUserTags();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the Volley requests tagged with this fragment's TAG, so their callbacks do not
        // run while the fragment is paused.
        if (mVolleyQueue != null) mVolleyQueue.cancelAll(TAG);
        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
        if (mProgress != null) mProgress.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");
        // The state is saved into the arguments before the view goes away, so the next
        // onCreateView can restore the paging fields.
        saveStateToArguments();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops any pending worker posts; the handler is nulled so the guarded
        // posts elsewhere stop scheduling work.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
        if (mUserMgr != null) mUserMgr = null;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: ");
        // fix for child fragment lifecycle
        try {
            // Writes null into the support Fragment's private child manager field, so that a later
            // attach builds a new child manager for the tab fragments. If the field is not present
            // in the bundled support library, detaching throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (  NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
        saveStateToArguments();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d(TAG, "onViewStateRestored: ");
    }



    /**
     * saveState always returns a new bundle. The state is kept only when the fragment has
     * arguments, because the arguments bundle is what survives the destruction of the view.
     */
    private void saveStateToArguments() {
        mSavedState = saveState();
        if (mSavedState != null) {
            Bundle b = getArguments();
            if (b != null) b.putBundle("internalSavedViewStatePubAct", mSavedState);
        }
    }

    /**
     * Returns true only when a saved bundle exists under the key, and in that case it has already
     * been applied to the fields.
     */
    private boolean restoreStateFromArguments() {
        Bundle b = getArguments();
        if (b != null) {
            mSavedState = b.getBundle("internalSavedViewStatePubAct");
            if (mSavedState != null) {
                restoreState();
                return true;
            }
        }

        return false;
    }

    /**
     * Also overwrites the static mFirstLoad, which affects every instance.
     */
    private void restoreState() {
        if (mSavedState != null) {
            mFirstLoad = mSavedState.getBoolean("firstLoad");
            mSelectedIndex = mSavedState.getInt("selectedIndex");
            mCurrPage = mSavedState.getInt("currPage");
            mCategory = mSavedState.getByte("category");
        }
    }

    private Bundle saveState() {
        Bundle state = new Bundle();
        state.putBoolean("firstLoad", mFirstLoad);
        state.putInt("selectedIndex", mSelectedIndex);
        state.putInt("currPage", mCurrPage);
        state.putByte("category", mCategory);
        return state;
    }

    @Override
    public void loadDataLocally() {
        Log.d(TAG, "loadDataFromCache is called");
    }

    @Override
    protected long getObjectIdFromDataList(long position) {
        return 0;
    }


    /**
     * Turns the user's tag map into badge bits: "focusing" equal to "1" sets bit 1 and "invited"
     * equal to "1" sets bit 2. For example, both tags set to "1" give 3, passed as
     * updateTabBadge(0, true, 1, 3). Missing tags or any other value leave a bit clear, and with
     * neither bit set nothing is posted.
     */
    public void fetchUserTags() {
        if (thisActivity.getmUserMgr() != null) {
            thisActivity.getmUserMgr().fetchTagsOfUser(thisActivity.gCurrUserId, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    // A response that is not a Map is ignored, and errors are dropped as well.
                    if (response != null && (response instanceof Map)) {
                        Map<String, String> tags = (Map<String, String>) response;
                        boolean bNewInvited = false;
                        boolean bNewFocusing = false;
                        String tagVal = tags.get("invited");
                        if (!TextUtils.isEmpty(tagVal) && tagVal.equals("1")) {
                            bNewInvited = true;
                        }
                        tagVal = tags.get("focusing");
                        if (!TextUtils.isEmpty(tagVal) && tagVal.equals("1")) {
                            bNewFocusing = true;
                        }
                        if ((bNewFocusing || bNewInvited) && mHandler != null) {
                            final boolean bNewInvited2 = bNewInvited;
                            final boolean bNewFocusing2 = bNewFocusing;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    int tabBadgeAttr = 0;
                                    if (bNewFocusing2) tabBadgeAttr |= 1;
                                    if (bNewInvited2) tabBadgeAttr |= 2;
                                    thisActivity.updateTabBadge(0, true, 1, tabBadgeAttr);
                                }
                            });

                        }

                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        }
    }

    @Subscribe
    public void handleActityEvent(WEAActivityBusEvent event) {
        if (event != null) {
            int tag = event.getMethod();
            Log.d(TAG, "handleActivityEvent: tag:" + tag + " mesg:" + event.getMessage());
            // Only events with category 3, the value this fragment sets as mCategory in onAttach,
            // are handled.
            if (event.getCategory() != 3) return;
            switch (tag) {
                case WEAActivityBusEvent.Method.PUBLISHED://发布活动结束
                    Log.d(TAG, "handleActityEvent: PUBLISHED");
                    MsgUtil.showToast(getActivity(), "活动发布成功");
                    break;
                case WEAActivityBusEvent.Method.MODIFIED://活动修改
                    Log.d(TAG, "handleActityEvent: MODIFIED");
                    break;
                case WEAActivityBusEvent.Method.DELETED://活动删除
                    Log.d(TAG, "handleActityEvent: DELETED");
                    break;
                case WEAActivityBusEvent.Method.NewActivityNF:
                    // Badges the tab at the current selected index.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            thisActivity.updateTabBadge(mSelectedIndex, true, 0);
                        }
                    });

                    break;
                case WEAActivityBusEvent.Method.UpdateActivityNF:
                    // The activity is looked up on the worker thread. Activities created by the
                    // current user are skipped, and a badge is added only when the user is still
                    // in the member list, i.e. notInOrRemovedFromMemberList returns false.
                    final long actId = event.getActId();
                    if (mWorkHandler != null) mWorkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (actMgr != null) {
                                ActActivityBean actBean = actMgr.findActivityById(actId);
                                if (actBean != null && actBean.getCreator() != thisActivity.gCurrUserId) {
                                    boolean bNotInvited = actBean.notInOrRemovedFromMemberList(actBean.getCreator(), thisActivity.gCurrUserId, true);
                                    if (!bNotInvited && mHandler != null) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The badge attribute 8 is shown on tab 0, the
                                                // "tabPubJoined" flag is stored, and the same value
                                                // goes to refreshPubBadges as an event already
                                                // running on the handler.
                                                int tabBadgeAttr = 8;
                                                thisActivity.updateTabBadge(0, true, 1, tabBadgeAttr);
                                                WEAContext.getInstance().write("tabPubJoined", true);
                                                WEATabBadgeEvent badgeEvent = new WEATabBadgeEvent(0, true, tabBadgeAttr);
                                                refreshPubBadges(badgeEvent, true);
                                            }
                                        });

                                    }
                                }

                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    private void refreshPubBadges(final WEATabBadgeEvent badgeEvent, boolean beenInHandler) {
        if (badgeEvent != null && mHandler != null) {
            if ((badgeEvent.getType() & 8) > 0) {}
            if ((badgeEvent.getType() & 4) > 0) {}
            if (!beenInHandler && isMenuVisible()) {
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void OnWEATabBadgeEvent(WEATabBadgeEvent event) {
        if (event != null) {
            // Only badge events for the currently selected tab position are handled.
            if (event.getPosition() == mSelectedIndex) {
                refreshPubBadges(event, false);
            }
        }
    }

    @Subscribe
    public void onWEAAreaSwitchEvent(WEAAreaBusEvent event) {
        if (event != null && isMenuVisible()) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    @Subscribe
    public void onWEAMyChannelEvent(WEATypeChannelBusEvent event) {
        if (event != null) {
            // Only marks the flag; the channels are refetched and refreshed at the next onStart.
            mbMyChannelUpdated = true;
        }
    }


    /**
     * Pager adapter that keeps its own list of channel models, filled only through setDataList;
     * each channel becomes one tab, whose fragment type is chosen from the channel's seq value.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private SparseArray<Fragment> tabFragments = null;
        private int mCurrentPosition = -1;
        private int mCount = 0;
        private List<WEAMyChannelInfoModel> mDataList;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            if (mDataList == null) {
                mDataList = new ArrayList<WEAMyChannelInfoModel>(0);

            }
            // Starts with zero pages until setDataList supplies channels.
            mCount = mDataList.size();
            if (tabFragments == null) tabFragments = new SparseArray<>(mCount);
            else tabFragments.clear();
        }

        /**
         * Copies the given items into the adapter's own list, so later clears of
         * MainActivity.mMyChannels do not change the pages until the next call. Every call ends
         * with notifyDataSetChanged.
         */
        public void setDataList(List<WEAMyChannelInfoModel> newItems) {
            if (mDataList == null) {
                mDataList = new ArrayList<WEAMyChannelInfoModel>(0);
                mDataList.addAll(newItems);
                notifyDataSetChanged();
            }  else {
                int preSize = mDataList.size();
                if (preSize > 0) mDataList.clear();
                mDataList.addAll(newItems);
                notifyDataSetChanged();
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment rFragemnt = null;
            String tabTitle = "";
            WEAMyChannelInfoModel myChannelInfo = mDataList.get(position);
            if (myChannelInfo != null) {
                tabTitle = myChannelInfo.getDisplayName();
            }
            // The channel's seq picks the tab fragment: 0 gives the main body tab, 1 or 2 the
            // user's own activities, 3 or 4 the focusing/invited list, and any other value a
            // type-filtered list that also receives the channel model.
            int tabSeq = myChannelInfo.getSeq();
            switch (tabSeq) {
                case 0:
                    rFragemnt =  PubActBodyTabFragment.newInstance(tabTitle, position);
                    break;
                case 1:
                case 2:
                    rFragemnt = WEAPubMineActsFragment.newInstance(tabTitle, position);
                    break;
                case 3:
                case 4:
                    rFragemnt = PubMyFocusingAndInvitedFragment.newInstance(tabTitle, position);
                    break;
                default:
                    rFragemnt = PubActTypeFilteredFragment.newInstance(tabTitle, position, mDataList.get(position));
                    break;
            }
                return rFragemnt;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes FragmentStatePagerAdapter destroy and recreate every page on
            // each notifyDataSetChanged, so a new channel order always rebuilds the tabs.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle = "";
            WEAMyChannelInfoModel myChannelInfo = mDataList.get(position);
            if (myChannelInfo != null) {
                tabTitle = myChannelInfo.getDisplayName();
            }
            return tabTitle;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The block runs once per change of primary page. For any Fragment object
            // mCurrentPosition ends up equal to position, while a non-Fragment object leaves it
            // unchanged, so the next call tries again.
            if (position != mCurrentPosition) {
                //have not yet initialized object
                if (!(object instanceof Fragment)) return;
                Fragment fragment = (Fragment) object;
                if (position == 0 && fragment instanceof PubActBodyTabFragment) {

                } else {
                    if (position > 4 && fragment instanceof PubActTypeFilteredFragment) {
                        PubActTypeFilteredFragment myFragment = (PubActTypeFilteredFragment) fragment;
                        if (myFragment.getView() != null) {
                            mCurrentPosition = position;
                        }
                    }
                }
                mCurrentPosition = position;
            }
        }
    }

}
