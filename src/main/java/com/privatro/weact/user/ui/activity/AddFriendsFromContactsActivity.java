/*
 * Lists the phone's contacts grouped by pinyin first letter with a tappable side index, marks
 * which contacts have a wzdId and whether they are friends or were invited, and lets the user send
 * a friend request or an SMS invitation. onCreate sets up views and permission listeners, then
 * asks for READ_CONTACTS; a grant reaches showPermissionGranted, which calls
 * loadMoreDataFromServer. That method reads contacts on the mWorkHandler thread, sends their
 * numbers to userMgr.syncWZDIdsWithPhones and merges the returned ids and stored invitations into
 * mContacts. refreshDataList then turns mContacts into rows with fillDataList and puts them into
 * mRows on the main thread through mHandler. Row buttons reach confirmBtnTapped, which starts
 * either the SEND_SMS permission and SMS dialog or the friend-request dialog. SMS send results
 * come back through SmsStatusReceiver, which is registered between onResume and onPause.
 */
package com.privatro.weact.user.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.design.widget.Snackbar;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActFriendBean;
import com.privatro.weact.bean.ActNewContactFriendBean;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.base.WEAPermissionListener;
import com.privatro.weact.common.base.WEAPermissionListenerIntf;
import com.privatro.weact.common.base.recycler.OnLoadMoreListener;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.adapter.ContactFriendsRecyclerAdapter;
import com.privatro.weact.user.bo.ContactWzdUserItem;
import com.privatro.weact.user.contacts.ContactsUtils;
import com.privatro.weact.user.event.WEANewGroupFriendEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.HanziToPinyinFirstLetters;
import com.privatro.weact.utils.MsgUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements WEAPermissionListenerIntf and the adapter's click listener so this activity can be
 * handed to WEAPermissionListener and to ContactFriendsRecyclerAdapter as their callback target.
 */
public class AddFriendsFromContactsActivity extends BaseActionBarActivity
        implements WEAPermissionListenerIntf, ContactFriendsRecyclerAdapter.OnRecyclerAdapterClickListener {

    private static final String TAG = AddFriendsFromContactsActivity.class.getSimpleName();
    private ProgressDialog mProgress = null;
    private UserMgrIntf userMgr;
    /**
     * Row index of the contact whose SMS invitation is being sent; -1 until a status-0 button is
     * tapped. SmsStatusReceiver uses it only when it lies within mRows.
     */
    private int mPositionSelected = -1;

    Context mContext = null;

    /**
     * Created in onCreate, so it runs on the main thread; UI and mRows changes from background
     * work are posted through it.
     */
    private Handler mHandler;
    /**
     * Background looper for reading and matching contacts; quit in onDestroy.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private WrapperRecyclerView mListRCV;
    private TextView tvEmptyView;

    /**
     * Both listeners are built in createPermissionListeners before any permission request; each
     * combines the activity callback with a denial Snackbar.
     */
    private PermissionListener contactsPermissionListener;
    private PermissionListener smsPermissionListener;
    /**
     * Bound by the ViewBinder to the window content view; it anchors the denial Snackbars.
     */
    @Bind(android.R.id.content)
    ViewGroup rootView;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Installed before super.onCreate because a LayoutInflater accepts only one factory and
        // AppCompat installs its own during onCreate; wrapping getDelegate() keeps AppCompat's
        // view creation under the Iconics inflater.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_friends_from_contacts);
        // Must follow setContentView so the views exist, and must precede
        // createPermissionListeners, which anchors its Snackbars on rootView.
        ButterKnife.bind(this);

        getSupportActionBar().setTitle(R.string.mobile_contacts_title);

        mContext = this;
        mHandler = new Handler();

        mWorkThread = new HandlerThread( TAG);
        mWorkThread.start() ;

        // The thread is started first because getLooper() returns null for a HandlerThread that
        // has not started.
        mWorkHandler =new Handler(mWorkThread.getLooper()) ;
        // Checked by showPermissionGranted, which then resets mNowPage to 0.
        mFirstLoad = true ;
        createPermissionListeners();
        // The field is static, so the SMS dialog text is whatever the most recently created
        // instance loaded from resources.
        mSmsMsgBody=getResources().getString(R.string.invite_mobile_contacts_info_hint);
        initNetworkQueue();
        // initData must run before initView, which hands mRows to the adapter and reads its size.
        // requestContactPermission comes last because a grant starts a load that uses mProgress,
        // mContacts and mAdapter.
        initData();
        initView();
        requestContactPermission();
    }

    private void initNetworkQueue() {
        // The shared queue and image loader are fetched only when either is missing, so later
        // calls keep the existing pair.
        if(mVolleyQueue==null||mImageLoader==null){
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    public void initData() {
        // Created once per instance; SmsStatusReceiver also creates one if this is still null.
        if (userMgr == null) {
            userMgr = new UserMgrImpl();
        }
        // This one dialog object is reused by every showProgress and stopProgress call in the
        // activity, and it is cancelled in onDestroy.
        mProgress = new ProgressDialog(this);
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        gCurrNickName = WEAContext.getInstance().getCurrNickName();

        if (mRows == null) {
           mRows = new ArrayList<>() ;
        }
        String msgFmt = getString(R.string.add_search_friend_default_mesg_fmt);
        // With no nickname the format has nothing to fill, so a fixed message is used. Either
        // value prefills the friend-request dialog and replaces an empty message in
        // sendConfirmMessage.
        if (TextUtils.isEmpty(gCurrNickName)) {
            defaultMesg = "是我，请加我哦!" ;
        } else {
            defaultMesg = String.format(msgFmt, gCurrNickName);
        }

        // Paging state: while mBeGotToBottom is true, load-more only shows a hint toast.
        mBeGotToBottom = false ;
        mNowPage = 0 ;
    }

    private void initView() {
        mGestureDetector = new GestureDetector(mContext, new SideIndexGestureListener());
        tvEmptyView = (TextView) findViewById(R.id.empty_view);
        tvEmptyView.setText(mEmptyHint);

        mListRCV = (WrapperRecyclerView) findViewById(R.id.contacts_friends_recycler_view) ;
        // Tells RecyclerView that adapter changes do not alter its own size, so item updates need
        // no relayout of the list view itself.
        mListRCV.setHasFixedSize(true);

        RecyclerView.LayoutManager manager = new WrapContentLinearLayoutManager(mContext);
        mListRCV.setLayoutManager(manager);

        // The adapter and the divider are created only once, so a second initView adds no second
        // divider. The adapter holds mRows itself, and later code changes that list in place.
        if (mAdapter == null) {
            // The adapter gets only a weak reference to the RecyclerView, plus this activity as
            // the listener for row buttons.
            mAdapter = new ContactFriendsRecyclerAdapter(mContext, new WeakReference<>(mListRCV), this ) ;
            mAdapter.setRows(mRows);
            mListRCV.setAdapter(mAdapter);
            //add line between items
            mListRCV.addItemDecoration(new SimpleDividerItemDecoration(mContext));
        }

        initListener();

        // mRows is empty on a fresh start, so the empty view shows until the first load posts
        // rows.
        showHideEmptyView(mRows.size() == 0);
    }

    public void initListener() {

        // Touches on the content view feed mGestureDetector, whose SideIndexGestureListener moves
        // the side-index point on scroll.
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });

        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mBeGotToBottom) {
                    MsgUtil.showToast(mContext, getString(R.string.wea_list_bottom_hint));
                    return;
                }
                // A null last row is the loading placeholder added below, so a second trigger
                // while a load is pending does nothing.
                if (mRows.get(mRows.size() - 1) == null) {
                    Log.d(TAG, "onLoadMore: has been on more loading, not try again");
                    return;
                }

                // The placeholder is added on the main thread, giving the adapter a loading row at
                // the end of the list.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRows.add(null);
                        mAdapter.notifyItemInserted(mRows.size() - 1);
                    }
                });


                // The load starts 500 ms later. start is the placeholder's index, which equals the
                // count of real rows: with 10 rows plus the placeholder, size is 11 and start is
                // 10.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int start = 0 ;
                        if (!mRows.isEmpty()) {
                            start = (mRows.size() - 1) ;
                        }
                        Log.d(TAG, "run: loadMoreFriendsFromServer here ...");
                        loadMoreDataFromServer(start, 100, new WEACallbackListener() {
                            @Override
                            public void onFinish(Object object) {
                                MsgUtil.stopProgress(mProgress);
                                mAdapter.setLoaded();
                                // Drops a loading placeholder that a reload did not replace.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A successful reload replaces mRows and leaves no
                                        // placeholder; otherwise the trailing null is removed
                                        // here. notifyItemRemoved gets the size after removal,
                                        // which is the old index: 10 when the list shrinks from 11
                                        // to 10.
                                        if (mRows != null && !mRows.isEmpty() && mRows.get(mRows.size() - 1) == null) {
                                            mRows.remove(mRows.size() - 1);
                                            mAdapter.notifyItemRemoved(mRows.size());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(VolleyError error) {
                               MsgUtil.stopProgress(mProgress) ;
                            }
                        });
                    }
                }, 500);
            }
        });
}

    protected boolean mBeGotToBottom;
    protected int mNowPage;
    private boolean mFirstLoad;
    /**
     * Clears mContacts and shows progress, then reads and matches contacts on the work thread.
     * callBackListener.onFinish("ok") is called when there are no numbers, after a server error,
     * or from refreshDataList once rows are posted.
     */
    public void loadMoreDataFromServer(int start, final int size, final WEACallbackListener callBackListener) {
        Log.d(TAG, "loadMoreDataFromServer with callback is called");
        if (mContacts != null) {
            mContacts.clear();
        }

        MsgUtil.showProgress("查询数据...", mProgress);

        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // mRows is created on the main thread, where the rest of its changes also happen.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRows == null) {
                            mRows = new ArrayList<>();
                        }
                    }
                });

                List<ContactWzdUserItem> contactWzdUserItems ;
                // Reads contacts in pages of 100 at offsets 0, 100, 200 and so on, for up to 20
                // pages. The loop ends early at the first page returned as null.
                for (int i = 0 ; i < 20 ; i++) {
                    contactWzdUserItems = ContactsUtils.getPhoneContacts(mContext, i*100, 100) ;
                    if (contactWzdUserItems == null) {
                        break;
                    }

                    mContacts.addAll(contactWzdUserItems);
                }

                int i;
                int count = mContacts.size();
                StringBuffer buff = new StringBuffer();
                String phoneNum ;
                // Joins the non-empty numbers with commas. A comma follows every kept number
                // except the one at the last index, so empty numbers at the end leave one trailing
                // comma: 111, 222 and an empty number give "111,222,".
                for (i = 0; i < count; i++) {
                    phoneNum = mContacts.get(i).phoneNum;
                    if (!TextUtils.isEmpty(phoneNum)) {
                        buff.append(phoneNum);
                        if (i < (count - 1)) {
                            buff.append(",");
                        }
                    }
                }

                String phoneList = buff.toString();
                // With no numbers to match, the method finishes at once and makes no server call;
                // with no listener it stops the progress directly.
                if (TextUtils.isEmpty(phoneList)) {
                    if (callBackListener != null) {
                        callBackListener.onFinish("ok");
                    } else {
                        MsgUtil.stopProgress(AddFriendsFromContactsActivity.this.mProgress);
                    }

                    return;
                }

                // Removes that single trailing comma, turning "111,222," into "111,222".
                count = phoneList.length();
                String temp = phoneList.substring(count - 1, count);
                if (temp.equals(",")) {
                    phoneList = phoneList.substring(0, count - 1);
                }

                if (TextUtils.isEmpty(phoneList)) {
                    if (callBackListener != null) {
                        callBackListener.onFinish("ok");
                    } else {
                        MsgUtil.stopProgress(AddFriendsFromContactsActivity.this.mProgress);
                    }

                    return;
                }

                //refine data with wea server
                userMgr.syncWZDIdsWithPhones(phoneList, AddFriendsFromContactsActivity.this.gCurrUserId,
                        new WEACallbackListener() {
                            @Override
                            public void onFinish(Object object) {
                                // A null or "ok" result carries no matches, so rows are built from
                                // the contacts as read.
                                if (object == null || ((object instanceof String) && object.toString().equals("ok"))) {
                                    AddFriendsFromContactsActivity.this.refreshDataList(callBackListener);
                                    return;
                                }

                                // Each map carries "phone", "wzd" and "nickName", and entries
                                // lacking a phone or a wzd value are skipped. The match is the
                                // first contact with the same number and no wzdId yet, so two
                                // server entries for a number shared by two contacts fill both
                                // contacts in turn.
                                if (object instanceof List) {
                                    List<Map<String, String>> items = (List<Map<String, String>> ) object;
                                    int count = items.size();

                                    Map<String, String> item ;
                                    String phoneNum ;
                                    String wzdId ;
                                    String nickName ;
                                    ContactWzdUserItem userItem ;
                                    byte friendStatus ;
                                    int i ;
                                    int j ;
                                    int size = AddFriendsFromContactsActivity.this.mContacts.size() ;
                                    for (i = 0 ; i < count ; i++) {
                                        item = items.get(i) ;
                                        if (item == null) {
                                            continue;
                                        }

                                        phoneNum = item.get("phone") ;
                                        wzdId = item.get("wzd") ;
                                        nickName = item.get("nickName") ;
                                        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(wzdId)) {
                                            continue;
                                        }

                                        for (j = 0 ; j < size; j++) {
                                            userItem = AddFriendsFromContactsActivity.this.mContacts.get(j);
                                            if (userItem == null
                                                    || TextUtils.isEmpty(userItem.phoneNum)
                                                    || !TextUtils.isEmpty(userItem.wzdId)) {
                                                continue;
                                            }

                                            if (userItem.phoneNum.equals(phoneNum)) {
                                                userItem.wzdId = wzdId ;
                                                if (TextUtils.isEmpty(nickName)) {
                                                    // An empty nickname falls back to the wzd id as the
                                                    // display name.
                                                    nickName = wzdId ;
                                                }
                                                userItem.wzdName = nickName ;
                                                // A 0 from isUserFriendByUserId gives status 1, and
                                                // any other value gives status 2; confirmBtnTapped
                                                // sends a friend request only for status 1. The wzd
                                                // value must be numeric for Long.valueOf.
                                                friendStatus = WEAUserHelper.getInstance().isUserFriendByUserId(AddFriendsFromContactsActivity.this.gCurrUserId,
                                                        Long.valueOf(wzdId));
                                                userItem.setStatus(friendStatus == 0 ? 1 : 2);
                                                break;
                                            }
                                        }
                                    }

                                    //refine data with the status of 'has sent message', expired after 7 days
                                    if (AddFriendsFromContactsActivity.this.userMgr != null) {
                                        // Stored invitations override the status set above. A
                                        // record whose DateUtil.getQuot difference in "dd" units
                                        // exceeds 7 is deleted and skipped. Otherwise its saved
                                        // status is copied to the first contact with that number,
                                        // whether or not it matched. A record with no invited time
                                        // is never removed here.
                                        List<ActNewContactFriendBean> invitedContacts = AddFriendsFromContactsActivity.this.userMgr
                                                .loadInvitedContactFriendsByUserId(gCurrUserId);
                                        int invitedCount = invitedContacts != null ? invitedContacts.size() : 0 ;
                                        if (invitedCount > 0) {
                                            Date currDatetime = new Date();
                                            ActNewContactFriendBean bean;
                                            size = AddFriendsFromContactsActivity.this.mContacts.size() ;
                                            for (i = 0 ; i < invitedCount; i++) {
                                                bean = invitedContacts.get(i);
                                                if (bean == null) {
                                                    continue;
                                                }

                                                if (bean.getInvitedTime() != null && (DateUtil.getQuot(currDatetime, bean.getInvitedTime(), "dd") > 7)) {
                                                    AddFriendsFromContactsActivity.this.userMgr.removeNewContactFriendOfUser(bean.getPhoneNum()) ;
                                                    continue;
                                                }

                                                phoneNum = bean.getPhoneNum() ;
                                                if (TextUtils.isEmpty(phoneNum)) {
                                                    continue;
                                                }

                                                for (j = 0 ; j < size; j++) {
                                                    userItem = AddFriendsFromContactsActivity.this.mContacts.get(j);
                                                    if (userItem == null
                                                            || TextUtils.isEmpty(userItem.phoneNum)) {
                                                        continue;
                                                    }

                                                    if (userItem.phoneNum.equals(phoneNum)) {
                                                        userItem.setStatus(bean.getStatus());
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Runs on the thread that delivers this callback;
                                    // refreshDataList posts the list change to the main thread
                                    // itself.
                                    refreshDataList(callBackListener);
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                // The error path still calls onFinish, so the caller's placeholder
                                // cleanup runs.
                                MsgUtil.stopProgress(AddFriendsFromContactsActivity.this.mProgress);
                                MsgUtil.showToast(AddFriendsFromContactsActivity.this.mContext,error.getLocalizedMessage());
                                if (callBackListener != null) {
                                    callBackListener.onFinish("ok");
                                }
                            }
                        });
            }
        });
    }

    /**
     * Builds rows from mContacts on the calling thread, then makes all view and mRows changes in a
     * runnable on mHandler. With no rows it only shows the empty view and finishes, and mRows
     * stays as it was.
     */
    private void refreshDataList(final WEACallbackListener callBackListener) {
        final List<ContactFriendsRecyclerAdapter.Row> rowList = fillDataList() ;
        if (rowList == null || rowList.size() == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showHideEmptyView(true);
                }
            });

            if (callBackListener != null) {
                callBackListener.onFinish("ok");
            }

            return;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showHideEmptyView(false);

                if (mRows == null) {
                    mRows = new ArrayList<>();
                } else {
                    // mRows is cleared and refilled in place rather than replaced, because the
                    // same list object was given to the adapter.
                    mRows.clear();
                }

                mRows.addAll(rowList);
                mAdapter.setRows(mRows);
                // updateList rebuilds the side index from the alphabet entries that fillDataList
                // just filled.
                AddFriendsFromContactsActivity.this.updateList();
                mAdapter.notifyDataSetChanged();
                // The callback runs after the new rows are in place, so the load-more cleanup
                // finds no trailing placeholder.
                if (callBackListener != null) {
                    callBackListener.onFinish("ok");
                }
            }
        });

    }

    /**
     * Groups contacts under a header row per pinyin first letter, with digits under "#". Contacts
     * without a pinyin index get no row. Each alphabet entry holds the upper-cased letter, its
     * header's row index, and its last row index. sections maps each upper-cased letter to its
     * header row index. Example: indexes a, a, b give rows [A-header, a1, a2, B-header, b1], with
     * alphabet ["A",0,2] and ["B",3,4]. Equal letters must be adjacent after the sort, or a
     * letter gets a second section.
     */
    private List<ContactFriendsRecyclerAdapter.Row> fillDataList() {
        List<ContactFriendsRecyclerAdapter.Row> rowList = new ArrayList<>(0) ;
        String previousLetter = null;
        Pattern numberPattern = Pattern.compile("[0-9]");

        if (alphabet != null) {
            alphabet.clear();
        }

        if (sections != null) {
            sections.clear();
        }

        new UserMgrImpl();
        int start = rowList.size();

        int size = mContacts.size() ;
        ContactWzdUserItem bean ;
        String nickName ;
        String pyin;
        // A contact whose nickname converts to null keeps whatever pyIndex it already had.
        for (int i = 0 ; i < size ; i++) {
            bean = mContacts.get(i) ;
            nickName = bean.nickName ;
            pyin = HanziToPinyinFirstLetters.hanziToFirstLetterOfPinyin(nickName);
            Log.d(TAG, "fillDataList: showName:" + nickName + " py:" + pyin);
            if (pyin != null) {
                bean.setPyIndex(pyin) ;
            }
        }

        // Sorts mContacts itself in place, using ContactWzdUserItem's own compareTo.
        Collections.sort(mContacts) ;

        for (ContactWzdUserItem dm : mContacts) {
            Log.d(TAG, "fillDataList: dm " + dm.nickName);
            // Contacts with no pinyin index are left out of both the rows and the side index.
            if (dm.getPyIndex() == null || dm.getPyIndex().length() == 0) {
                continue;
            }

            String firstLetter = dm.getPyIndex().substring(0, 1);
            if (numberPattern.matcher(firstLetter).matches()) {
                firstLetter = "#";
            }

            // On a letter change the previous section is closed: its entry runs from start to the
            // last row added so far, and start moves to the index the new header is about to take.
            if (previousLetter != null && !firstLetter.equals(previousLetter)) {
                Object[] tmpIndexItem = new Object[3];
                tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
                tmpIndexItem[1] = start;
                tmpIndexItem[2] = rowList.size() - 1;
                alphabet.add(tmpIndexItem);
                start = rowList.size() - 1  + 1;
            }


            if (!firstLetter.equals(previousLetter)) {
                rowList.add(new ContactFriendsRecyclerAdapter.Section(firstLetter));
                // Keys are upper-cased like the alphabet entries, so displayListItem can look up a
                // section by an entry's letter; "#" is unchanged by upper-casing.
                sections.put(firstLetter.toUpperCase(Locale.UK), start);
            }

            ContactFriendsRecyclerAdapter.UserItem item = new ContactFriendsRecyclerAdapter.UserItem(dm.nickName,
                    dm.phoneNum, dm.wzdId, dm.pvImg, dm.getStatus());
            rowList.add(item);

            previousLetter = firstLetter;
        }

        // The last section has no following letter change, so it is closed here. previousLetter
        // stays null when no contact had an index, which leaves alphabet empty.
        if (previousLetter != null) {
            Object[] tmpIndexItem = new Object[3];
            tmpIndexItem[0] = previousLetter.toUpperCase(Locale.UK);
            tmpIndexItem[1] = start;
            tmpIndexItem[2] = rowList.size() - 1 ;
            alphabet.add(tmpIndexItem);
        }

        return rowList ;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onPause, so SMS send results arrive only
        // while the activity is in the foreground. The action must match the one sendMessage puts
        // in its PendingIntent.
        mSmsStatusReceiver = new SmsStatusReceiver();
        registerReceiver(mSmsStatusReceiver, new IntentFilter(SMS_SEND_ACTIOIN));

        mSmsDeliveryStatusReceiver = new SmsDeliveryStatusReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mSmsStatusReceiver);
    }

    @Override
    protected void onDestroy() {
        // Quitting the looper drops tasks still queued on the work thread; a task that is already
        // running continues.
        if (mWorkThread != null) {
            mWorkThread.quit() ;
            mWorkHandler = null ;
        }
        // Removes pending main-thread runnables, such as the delayed load-more and row updates, so
        // they do not run after destruction.
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();


        if (mProgress != null) {
            mProgress.cancel();
        }

        mProgress = null;

        // Row-update runnables that check mRows for null skip their work once it is cleared.
        mRows = null ;
    }

    /**
     * 确认按钮被点击
     * @param phoneNum
     * @param position
     * @param status
     */
    @Override
    public void confirmBtnTapped(final String phoneNum, int position, int status) {
        Log.d(TAG, "confirmBtnTapped: pos:" + position + " phoneNum:" + phoneNum);
        // Status 0 remembers the row and number, then asks for SEND_SMS; the SMS dialog itself
        // opens from showPermissionGranted once the permission is granted.
        if(status==0) {
            mPositionSelected=position;
            mPhoneNum=phoneNum;
            requestSmsPermission();
        }else{
            // Status 1 needs a user item with a wzdId, whose wzdName is kept in gFriendNickName
            // for sendConfirmMessage. Any other status does nothing.
            if(status==1){
              if(mRows!=null){
                   ContactFriendsRecyclerAdapter.Row row = mRows.get(position) ;
                   if (row instanceof ContactFriendsRecyclerAdapter.UserItem) {
                       ContactFriendsRecyclerAdapter.UserItem item = (ContactFriendsRecyclerAdapter.UserItem) row;
                       if (item != null && !TextUtils.isEmpty(item.wzdId)) {
                           this.gFriendNickName = item.wzdName ;
                           this.addAsMyNewFriend(Long.valueOf(item.wzdId), position);
                       }
                   }
               }
            }
        }
    }

    private ArrayList<String> mContactsName = new ArrayList<String>();
    private ArrayList<String> mContactsNumber = new ArrayList<String>();
    private ArrayList<Bitmap> mContactsPhonto = new ArrayList<Bitmap>();

    private String mPhoneNum;
    /**
     * Text prefilled in the SMS dialog; set from resources in onCreate.
     */
    private static String mSmsMsgBody = "";
    private static final String[] PHONES_PROJECTION = new String[]{
            "display_name", "data1", "photo_id", "contact_id"};

    /**
     * Contacts as read and matched on the work thread; fillDataList sets their pinyin index and
     * sorts them in place.
     */
    private List<ContactWzdUserItem> mContacts = new ArrayList<ContactWzdUserItem>();

    private GestureDetector mGestureDetector;
    private ContactFriendsRecyclerAdapter mAdapter;

    /**
     * Side-index entries in row order: the upper-cased letter, the header row index and the last
     * row index.
     */
    private List<Object[]> alphabet = new ArrayList<>();
    /**
     * Maps each upper-cased letter to its header row index; displayListItem uses it to scroll.
     */
    private HashMap<String, Integer> sections = new HashMap<>();
    private int sideIndexHeight;
    /**
     * Last touch point on the side index: onTouch sets it and onScroll moves it by the drag
     * distance. The field is static, so every instance shares it.
     */
    private static float sideIndexY;
    private static float sideIndexX;
    private int indexListSize;

    private List<ContactFriendsRecyclerAdapter.Row> mRows;
    private String mEmptyHint;
    private RequestQueue mVolleyQueue;
    private ImageLoader mImageLoader;

    private long gCurrUserId;
    private String gCurrNickName;
    private String defaultMesg;
    private String gFriendNickName;
    /**
     * distanceX and distanceY are the previous position minus the current one, so subtracting them
     * moves the stored point with the finger. A jump happens only while both coordinates are
     * non-negative.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;

            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Expects the decor view's first child to be a LinearLayout and returns that layout's first
     * child; any other window structure throws a ClassCastException.
     */
    private View getContentView(){
        ViewGroup view = (ViewGroup) getWindow().getDecorView();

        LinearLayout content = (LinearLayout) view.getChildAt(0);

        return content.getChildAt(0);
    }

    /**
     * Rebuilds the side index from alphabet, thinning the labels so each gets about 20 px of the
     * bar height, then attaches the touch listener.
     */
    public void updateList() {
        final LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndex.removeAllViews();

        indexListSize = alphabet.size();
        if (indexListSize < 1) {
            return;
        }

        // The label count is halved until it fits. Height 200 allows 10 labels: 26 sections go to
        // 13, then 6, delta is 26 / 6 = 4 in integer division, and sections 1, 5, 9 and so on up
        // to 25 are shown, 7 labels in all. A bar not yet laid out has height 0, so the count
        // halves down to 0, delta is 1 and every label is shown.
        int indexMaxSize =(int) Math.floor(sideIndex.getHeight() / 20);

        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }
        double delta;
        if (tmpIndexListSize > 0) {
            delta = indexListSize / tmpIndexListSize;
        } else {
            delta = 1;
        }

        TextView tmpTV;
        for (double i = 1; i <= indexListSize; i = i + delta) {
            String tmpLetter = alphabet.get((int) i - 1)[0].toString();
            tmpTV = new TextView(mContext);
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(15);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f);
            tmpTV.setLayoutParams(params);
            tmpTV.setTextColor(Color.LTGRAY);

            sideIndex.addView(tmpTV);
        }

        sideIndexHeight = sideIndex.getHeight();

        // A touch stores its coordinates and jumps to the section at that height.
        sideIndex.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //we know the y
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                displayListItem();
                return false;
            }
        });
    }
    /**
     * Maps a y coordinate to a section by splitting the bar height evenly over all sections, not
     * just the shown labels. Height 520 with 26 sections gives 20 px each, so y = 65 selects entry
     * 3 and the list scrolls to that section's header. With no sections the division gives
     * infinity, the position is 0 and nothing scrolls.
     */
    public void displayListItem() {
        final LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
        if (itemPosition < alphabet.size()) {
            Object[] indexItem = alphabet.get(itemPosition);

            int subitemPosition = sections.get(indexItem[0]);

            mListRCV.getLayoutManager().scrollToPosition(subitemPosition);
        }
    }

    /**
     * Shows either the list or the empty hint; mListRCV must already exist, while tvEmptyView is
     * null-checked.
     */
    public void showHideEmptyView(boolean show) {
        Log.d(TAG, "showHideEmptyView: ");
        if (show) {
            mListRCV.setVisibility(View.GONE);
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mListRCV.getVisibility() != View.VISIBLE) {
                mListRCV.setVisibility(View.VISIBLE);
            }

            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.GONE);
            }
        }
    }

    private void addAsMyNewFriend(final long friendId, final int position) {
        // An id of 0 is ignored, and the user's own id gets an error toast.
        if (friendId == 0) {
            return;
        }

        String errInfo = "" ;
        if(friendId == gCurrUserId) {
            errInfo = getString(R.string.add_search_friend_hint_err1) ;
            MsgUtil.showToast(AddFriendsFromContactsActivity.this.mContext,  errInfo);
            return;
        }
        // Loads the current user's record and scans its friends for friendId. A found friend with
        // status 1 gives one error and status 2 or 3 another. A found friend with any other
        // status, or no match, opens the request dialog.
        ActUserBean me = AddFriendsFromContactsActivity.this.userMgr.findByUserId(gCurrUserId + "", true, null) ; //当前用户自己
        List<ActFriendBean> friends = me.getFriends();
        boolean bFound = false ;
        if(friends != null && friends.size() > 0) {
            for (ActFriendBean bean: friends) {
                if (bean.getFriendId() == friendId) {
                    bFound = true;
                    if (bean.getStatus() == 1) {
                        errInfo = getString(R.string.add_search_friend_hint_err2);
                    } else if (bean.getStatus() == 2
                            || bean.getStatus() == 3) {
                        errInfo = getString(R.string.add_search_friend_hint_err3);
                    }

                    break ;
                }
            }
        }

        if (bFound && !TextUtils.isEmpty(errInfo)) {
            MsgUtil.showToast(AddFriendsFromContactsActivity.this.mContext,  errInfo);
        } else {
            openMesgInputDialog(friendId, position);
        }
    }

    /**
     * Prefills an editable message limited to 40 characters; the filter also applies to the
     * prefilled text, cutting a longer default. Send passes the text on with friendId and
     * position, and Cancel only closes the dialog.
     */
    public void openMesgInputDialog(final long friendId, final int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});

        input.setText(defaultMesg);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);

        alertDialog.setPositiveButton(R.string.add_search_friend_send_title,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        final String mesg = input.getText().toString();
                        sendConfirmMessage(friendId, mesg, position);
                    }
                });

        alertDialog.setNegativeButton(R.string.add_search_friend_cancel_title,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                    }
                });


        alertDialog.show();
    }

    private void sendConfirmMessage(final long friendId, String mesg, final int position) {
        showHideProcessIndicator(true);

        final ActFriendBean newFriend = new ActFriendBean();
        newFriend.setNickName(gFriendNickName);
        newFriend.setUserId(gCurrUserId);
        newFriend.setFriendId(friendId);

        // Status 2 is the same value refreshRecycleViewItem writes to the row when the request
        // succeeds.
        newFriend.setStatus((byte) 2);
        // An empty message is replaced by the default built in initData.
        if (TextUtils.isEmpty(mesg)) {
            newFriend.setDesc(defaultMesg);
        } else {
            newFriend.setDesc(mesg);
        }

        userMgr.addFriend(newFriend, false, new WEACallbackListener() {
            @Override
            public void onFinish(Object object) {
                showHideProcessIndicator(false);
                MsgUtil.showToast(mContext, getString(R.string.add_search_friend_ok_hint));

                // Subscribers on EventBus are told to refresh locally, and result code 1003 tells
                // the calling screen that a request was sent.
                EventBus.getDefault().post(new WEANewGroupFriendEvent(0, WEANewGroupFriendEvent.REFRESH_LOCALLY)) ;

                Intent intent = new Intent();
                setResult(1003, intent);

                refreshRecycleViewItem(position, 2);
            }

            @Override
            public void onError(VolleyError error) {
                showHideProcessIndicator(false);
                MsgUtil.showToast(mContext, getString(R.string.add_search_friend_hint_err0) + error.getMessage());
            }
        });
    }

    /**
     * Posted to the main thread, so it can be called from callbacks on any thread. The position
     * must still be inside mRows and hold a user item. Status 2 is applied only to contacts with a
     * wzdId, and other statuses to any contact.
     */
    public void refreshRecycleViewItem(final int position, final int status) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRows != null && mRows.size() > position) {
                        ContactFriendsRecyclerAdapter.Row row = mRows.get(position) ;
                        if (row instanceof ContactFriendsRecyclerAdapter.UserItem) {
                            ContactFriendsRecyclerAdapter.UserItem item = (ContactFriendsRecyclerAdapter.UserItem) row;
                            if (item == null
                                    || (status == 2 && TextUtils.isEmpty(item.wzdId))) {
                                return;
                            }

                            item.setStatus(status);
                            AddFriendsFromContactsActivity.this.mAdapter.notifyItemChanged(position);
                        }
                    }
                }
            });
        }
    }

    private void showHideProcessIndicator(final boolean bShow) {
        // Moves the dialog change onto the UI thread, so this can be called from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                if (bShow) {
                    MsgUtil.showProgress("", mProgress);
                } else {
                    MsgUtil.stopProgress(mProgress);
                }
            }
        });
    }

    /////SMS related start

    private SmsStatusReceiver mSmsStatusReceiver;
    private SmsDeliveryStatusReceiver mSmsDeliveryStatusReceiver;

    /**
     * Each action string must match between the PendingIntents in sendMessage and the receivers'
     * IntentFilters.
     */
    private String SMS_SEND_ACTIOIN = "SMS_SEND";
    private String SMS_DELIVERED_ACTION = "SMS_DELIVERED";

    /**
     * Receives the send result that SmsManager reports through the sendPI broadcast, read with
     * getResultCode().
     */
    public class SmsStatusReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "SmsStatusReceiver onReceive.");

            switch (getResultCode())
            {
                // On success the selected row becomes status 3, and an invitation record with the
                // current time is stored. loadMoreDataFromServer copies that status back onto the
                // contact until the record is older than 7 days.
                case Activity.RESULT_OK:
                    Log.d(TAG, "Activity.RESULT_OK");
                    MsgUtil.showToast(mContext, "短信发送成功！");
                    if (mRows != null && mRows.size() > mPositionSelected && mPositionSelected >= 0) {
                        ContactFriendsRecyclerAdapter.Row row = mRows.get(mPositionSelected) ;
                        if (row instanceof ContactFriendsRecyclerAdapter.UserItem) {
                            ContactFriendsRecyclerAdapter.UserItem item = (ContactFriendsRecyclerAdapter.UserItem) row;
                            item.setStatus(3);
                            ActNewContactFriendBean bean = new ActNewContactFriendBean();
                            bean.setNickName(item.nickName);
                            bean.setPhoneNum(item.phoneNum);
                            bean.setUserId(gCurrUserId);
                            if (!TextUtils.isEmpty(item.wzdId)) {
                                bean.setWzdId(Long.valueOf(item.wzdId));
                            }
                            bean.setWzdName(item.wzdName);
                            bean.setStatus((byte) item.getStatus());
                            bean.setIsBadged(true);
                            bean.setInvitedTime(new Date());

                            if (userMgr == null) {
                                userMgr = new UserMgrImpl();
                            }

                            userMgr.addNewContactFriendsOfUser(bean);
                            refreshRecycleViewItem(mPositionSelected, 3);
                        }
                    }
                    break;

                // A generic failure gets a toast; the other error codes are only logged.
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Log.d(TAG, "RESULT_ERROR_GENERIC_FAILURE");
                    MsgUtil.showToast(mContext, "短信发送失败！");
                    break;

                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Log.d(TAG, "RESULT_ERROR_RADIO_OFF");
                    break;

                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Log.d(TAG, "RESULT_ERROR_NULL_PDU");
                    break;

                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Log.d(TAG, "RESULT_ERROR_NO_SERVICE");
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Reports the delivery result that the deliveryPI broadcast carries.
     */
    public class SmsDeliveryStatusReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d(TAG, "SmsDeliveryStatusReceiver onReceive.");

            switch (getResultCode())
            {
                case Activity.RESULT_OK:
                    Log.i(TAG, "RESULT_OK");
                    MsgUtil.showToast(mContext, "短信接收成功！");
                    break;

                case Activity.RESULT_CANCELED:
                    Log.i(TAG, "RESULT_CANCELED");
                    MsgUtil.showToast(mContext, "短信接收失败！");
                    break;
            }
        }
    }


    /**
     * Each permission gets its own composite: the shared WEAPermissionListener, given this
     * activity, plus a Snackbar on denial with a button that opens the settings. The Snackbar
     * callbacks only call their super methods.
     */
    private void createPermissionListeners() {
        PermissionListener feedbackPermissionListener = new WEAPermissionListener(this);

        contactsPermissionListener = new CompositePermissionListener(feedbackPermissionListener,
                SnackbarOnDeniedPermissionListener.Builder.with(rootView, R.string.contacts_permission_denied_feedback)
                        .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                        .withCallback(new Snackbar.Callback() {
                            @Override public void onShown(Snackbar snackbar) {
                                super.onShown(snackbar);
                            }

                            @Override public void onDismissed(Snackbar snackbar, int event) {
                                super.onDismissed(snackbar, event);
                            }
                        })
                        .build()
        );

        smsPermissionListener = new CompositePermissionListener(feedbackPermissionListener,
                SnackbarOnDeniedPermissionListener.Builder.with(rootView, R.string.sms_permission_denied_feedback)
                        .withOpenSettingsButton(R.string.permission_rationale_settings_button_text)
                        .withCallback(new Snackbar.Callback() {
                            @Override public void onShown(Snackbar snackbar) {
                                super.onShown(snackbar);
                            }

                            @Override public void onDismissed(Snackbar snackbar, int event) {
                                super.onDismissed(snackbar, event);
                            }
                        })
                        .build()
        );
    }
    /**
     * Skipped while another Dexter request is in progress, and nothing here retries it later.
     */
    private void requestContactPermission() {
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(contactsPermissionListener, Manifest.permission.READ_CONTACTS);
        }
    }

    private void requestSmsPermission(){
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(smsPermissionListener, Manifest.permission.SEND_SMS);
        }
    }

    @Override
    public void showPermissionGranted(final String permission) {
        Log.d(TAG, "showPermissionGranted: " + permission);
        if (mFirstLoad) {
            mNowPage = 0 ;
        }

        // A contacts grant loads and matches all contacts and stops the progress when done. An SMS
        // grant opens an editable dialog with mSmsMsgBody, addressed to the number saved by
        // confirmBtnTapped; no dialog opens when no number was saved.
        if(!TextUtils.isEmpty(permission)) {
            if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                loadMoreDataFromServer(0, mContacts.size(), new WEACallbackListener() {
                    @Override
                    public void onFinish(Object object) {
                        MsgUtil.stopProgress(mProgress);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        MsgUtil.stopProgress(mProgress) ;
                    }
                });
            }else if(permission.equals(Manifest.permission.SEND_SMS)){
                if(!TextUtils.isEmpty(mPhoneNum)) {
                    final EditText et = new EditText(mContext);
                    et.setText(mSmsMsgBody);
                    String okTitle = mContext.getString(R.string.dialog_ok_title);
                    String cancelTitle = mContext.getString(R.string.dialog_cancel_title);

                    new android.support.v7.app.AlertDialog.Builder(mContext).setTitle("发送短信").setIcon(android.R.drawable.ic_dialog_info)
                            .setView(et).setPositiveButton(okTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String input = et.getText().toString();
                            // An empty message is refused with a toast, and nothing is sent.
                            if (input.equals("")) {
                                MsgUtil.showToast(mContext, "内容不能为空！");
                            } else {
                                sendMessage(mPhoneNum, input);
                            }
                        }
                    }).setNegativeButton(cancelTitle, null).show();
                }
            }
        }
    }

    @Override
    public void showPermissionDenied(final String permission, final boolean isPermanentlyDenied) {
        // Only logs; the denial feedback comes from the Snackbar listener in the same composite.
        Log.d(TAG, "showPermissionDenied: " + permission);
    }

    /**
     * The message defaults to the contacts text for any permission other than SEND_SMS. OK
     * continues the system request and Cancel cancels it; the dismiss listener also cancels it
     * when the dialog is closed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void showPermissionRationale(final String permission, final PermissionToken token) {
        String title = String.format(getResources().getString(R.string.permission_rationale_title_fmt), getResources().getString(R.string.app_name));
        int rationalMsgId = R.string.contacts_permission_rationale_message ;
        if(!TextUtils.isEmpty(permission)){
            if (permission.equals(Manifest.permission.READ_CONTACTS)) {
                rationalMsgId = R.string.contacts_permission_rationale_message ;
            }else if(permission.equals(Manifest.permission.SEND_SMS)){
                rationalMsgId = R.string.sms_permission_rationale_message ;
            }
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(rationalMsgId)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.cancelPermissionRequest();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        token.continuePermissionRequest();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override public void onDismiss(DialogInterface dialog) {
                        token.cancelPermissionRequest();
                    }
                })
                .show();
    }

    /**
     * Sends one text message whose sent and delivered broadcasts carry the SMS_SEND and
     * SMS_DELIVERED actions; the first reaches SmsStatusReceiver while it is registered. A null
     * service-center address uses the default one.
     */
    private void sendMessage(String destPhoneNum, String smsMessage){
        SmsManager smsManager = SmsManager.getDefault();
        PendingIntent sendPI = PendingIntent.getBroadcast(this, 0, new Intent(
                SMS_SEND_ACTIOIN), 0);
        PendingIntent deliveryPI = PendingIntent.getBroadcast(this, 0,
                new Intent(SMS_DELIVERED_ACTION), 0);
        smsManager.sendTextMessage(destPhoneNum, null, smsMessage, sendPI,
                deliveryPI);
        Log.d(TAG, "sent message.");
    }
    /////SMS related end
}
