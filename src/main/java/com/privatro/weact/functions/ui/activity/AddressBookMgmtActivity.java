/*
 * Shows the address book: the friend list fragment, a top bar with a menu for adding a friend or a
 * group, and the badge and contact matching around it. onCreate builds the UI, the permission
 * listeners and a worker thread. Each onStart asks the worker for the new-friend badge flag and
 * posts the result back to the main thread. When READ_CONTACTS is granted, it starts
 * MatchNewFriendsService. onDestroy stops the worker and clears the handlers and the manager
 * reference.
 */
package com.privatro.weact.functions.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.WEAPermissionListener;
import com.privatro.weact.common.base.WEAPermissionListenerIntf;
import com.privatro.weact.common.view.SimpleTopActionBar;
import com.privatro.weact.framework.menu.ActionItem;
import com.privatro.weact.framework.menu.TitlePopupMenu;
import com.privatro.weact.functions.ui.fragment.AddressBookRecyclerFragment;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.user.service.MatchNewFriendsService;
import com.privatro.weact.user.ui.activity.AddNewFriendActivity;
import com.privatro.weact.user.ui.activity.AddNewGroupActivity;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.single.CompositePermissionListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.karumi.dexter.listener.single.SnackbarOnDeniedPermissionListener;

public class AddressBookMgmtActivity extends AppCompatActivity implements
        WEAPermissionListenerIntf {

    private static final String TAG = AddressBookMgmtActivity.class.getSimpleName();

    /**
     * Read once in onCreate from WEAContext; used as the key for the badge query and returned by
     * getCurrUserId.
     */
    public long gCurrUserId;

    private UserMgrIntf mUserMgr;

    /**
     * Main-thread handler, created on the UI looper in onCreate; worker results come back through
     * it.
     */
    private Handler mHandler;

    /**
     * Background thread for the badge query, started in onCreate and quit in onDestroy.
     */
    private HandlerThread mWorkThread;

    /**
     * Bound to mWorkThread's looper, so runnables posted here run off the UI thread; set to null
     * in onDestroy.
     */
    private Handler mWorkHandler;

    private SimpleTopActionBar mTopActionBar;

    private TitlePopupMenu mAddFriendPopupMenu;

    private long lastTimeMills = 0;

    private ViewGroup rootView;

    private PermissionListener contactsPermissionListener;

    /**
     * Written on the worker thread and then read by the runnable posted to the main handler.
     */
    private boolean mbNewFriendTag = false;

    /**
     * True only when the launching intent's "fromSrc" extra equals "MainChatIM"; it hides the
     * top-bar menu button.
     */
    public boolean mbOnlyForMainChat = false;
    private boolean mEnableMatching;
    private boolean mbNeedMatching;

    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressbook);

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        // The first child of the content frame is the root of the inflated layout; it must be set
        // before the permission listeners are built, because the snackbar is anchored to it.
        rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);

        createContactPermissionListeners();

        if (mHandler == null) {
            mHandler = new Handler();
        }

        // start() must run before getLooper(), which returns null for a thread that was never
        // started; the work handler needs that looper.
        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        Intent intent = getIntent();
        if (intent != null) {
            String fromSrc = intent.getStringExtra("fromSrc");
            // Matching is exact: a missing extra or any other value leaves the flag false.
            if (fromSrc != null && fromSrc.equals("MainChatIM")) {
                mbOnlyForMainChat = true;
            }
        }

        // Replaces whatever sits in fragment_container with a fresh AddressBookRecyclerFragment; a
        // re-created activity therefore gets a new fragment instance.
        showAddressList();
        initActionBar();
    }

    private void initActionBar() {
        mTopActionBar = (SimpleTopActionBar) findViewById(R.id.addressbook_top_action);
        if (mTopActionBar != null) {
            mTopActionBar.setParent(this);
            mTopActionBar.getTitleTv().setText("通讯录");
        }

        // In main-chat mode the menu button is hidden, so the add-friend popup cannot be opened.
        if (mbOnlyForMainChat && mTopActionBar.getMenuBtnLlyt() != null) {
            mTopActionBar.getMenuBtnLlyt().setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu: ");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item id 1 is only logged; every item, including that one, still goes to the superclass.
        if (item.getItemId() == 1) {
            Log.d(TAG, "onOptionsItemSelected: ok");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so the badge is recomputed on every
        // return to this screen.
        Log.d(TAG, "onStart: ");

        // update badge
        checkNewFriendBadgeTag();
    }

    @Override
    protected void onDestroy() {
        // quit() drops messages still queued on the worker. The handler reference is cleared so
        // nothing new is posted to a dead looper.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }

        mHandler = null;
        super.onDestroy();

        mUserMgr = null;
    }

    public void doClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.simple_top_item_btn:
                // The popup is built on first use and reused afterwards, so its two actions are
                // added only once.
                if (mAddFriendPopupMenu == null) {
                    mAddFriendPopupMenu = new TitlePopupMenu(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mAddFriendPopupMenu.setItemOnClickListener(AddFriendGrpItemClickListener);
                    initAddFriendPopupMenu();
                }
                mAddFriendPopupMenu.show(view);
                break;
            case R.id.simple_top_home_btn:
                finish();
                break;
            default:
                break;
        }
    }

    private void showAddressList() {
        AddressBookRecyclerFragment  fragment = new AddressBookRecyclerFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment).commit();
    }

    private void initAddFriendPopupMenu() {
        Log.d(TAG, "initTitlePopupMenu: ");

        mAddFriendPopupMenu.addAction(new ActionItem(this, R.string.menu_add_friend, R.drawable.de_btn_main_contacts));
        mAddFriendPopupMenu.addAction(new ActionItem(this, R.string.menu_add_friend_group, R.drawable.de_btn_main_chat));
    }

    /**
     * Positions follow the order in initAddFriendPopupMenu: 0 is the add-friend action and 1 is
     * the add-group action. Any other position is ignored.
     */
    TitlePopupMenu.OnItemOnClickListener AddFriendGrpItemClickListener = new TitlePopupMenu.OnItemOnClickListener() {
        @Override
        public void onItemClick(ActionItem item, int position) {
            if (position == 0)  {
                addNewFriend();
            } else if (position == 1)  {
                addNewFriendGroup();
            }
        }
    };

    public void addNewFriend() {
        // jump to add-new-friend activity
        Intent intent = new Intent();
        intent.setClass(this, AddNewFriendActivity.class);
        startActivity(intent);
    }

    public void addNewFriendGroup() {
        // jump to add-new-group activity
        Intent intent = new Intent();
        intent.setClass(this, AddNewGroupActivity.class);
        startActivity(intent);
    }

    /////// code for dexter
    /**
     * Requests the contacts permission, unless a permission request is already ongoing.
     */
    public void requestContactPermission() {
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermission(contactsPermissionListener, Manifest.permission.READ_CONTACTS);
        }
    }

    private void createContactPermissionListeners() {
        // Passes this activity as the WEAPermissionListenerIntf, whose show* callbacks are
        // implemented below.
        PermissionListener feedbackPermissionListener = new WEAPermissionListener(this);
        // On denial, a snackbar on rootView shows the feedback text with a button that opens the
        // app settings. Its callbacks only call the superclass.
        PermissionListener snackbarPermissionListener =
                SnackbarOnDeniedPermissionListener.Builder.with(rootView, R.string.contacts_permission_denied_feedback)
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
                        .build();
        // The composite forwards each permission result to both listeners, in the order given.
        contactsPermissionListener = new CompositePermissionListener(feedbackPermissionListener, snackbarPermissionListener);
    }

    @Override
    public void showPermissionGranted(String permissionName) {
        Log.d(TAG, "showPermissionGranted: " + permissionName);
        // Only READ_CONTACTS starts matching. Other granted permissions are just logged.
        if (permissionName.equals(Manifest.permission.READ_CONTACTS)) {
            mEnableMatching = true;
            Log.d(TAG, "showPermissionGranted: needMatching " + mbNeedMatching);
            matchNewContactFriends();
        }
    }

    @Override
    public void showPermissionDenied(String permissionName, boolean isPermanentlyDenied) {
        Log.d(TAG, "showPermissionDenied: " + permissionName);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void showPermissionRationale(String permissionName, final PermissionToken token) {
        String title = String.format(getResources().getString(R.string.permission_rationale_title_fmt),
                getResources().getString(R.string.app_name));

        // Stays 0 for any permission other than these three. Resource ids are positive, so the
        // check below then skips the dialog.
        int mesgId = 0;
        if (permissionName.equals(Manifest.permission.READ_CONTACTS)) {
            mesgId = R.string.contacts_permission_rationale_message;
        }  else if (permissionName.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mesgId = R.string.location_permission_rationale_message;
        } else if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            mesgId = R.string.storage_permission_rationale_message;
        }

        if (mesgId > 0) {
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setMessage(mesgId)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            token.cancelPermissionRequest();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            token.continuePermissionRequest();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            token.cancelPermissionRequest();
                        }
                    })
                    .show();
        }
    }

    private void matchNewContactFriends() {
        // Matching runs in the service, not in this activity, so it is not tied to this screen's
        // lifecycle.
        Intent intentSvc = new Intent(this, MatchNewFriendsService.class);
        startService(intentSvc);
    }

    private void checkNewFriendBadgeTag() {
        // The main handler is copied into a local at post time, so the worker's runnable never
        // reads the mHandler field that onDestroy clears.
        final Handler mainHandler = mHandler;
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reset first, so the flag stays false when mUserMgr is null.
                mbNewFriendTag = false;
                if (mUserMgr != null) {
                    mbNewFriendTag = mUserMgr.hasBadgedFriendsOfUser(gCurrUserId);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateBadge(3, mbNewFriendTag, 1);
                    }
                });
            }
        });
    }

    public void updateBadge(int position, boolean bShow, int digit) {
    }

    public long getLastTimeMills() {
        return lastTimeMills;
    }

    public void setLastTimeMills(long lastTimeMills) {
        this.lastTimeMills = lastTimeMills;
    }

    public long getCurrUserId() {
        return gCurrUserId;
    }

}
