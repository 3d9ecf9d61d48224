/*
 * Shows the current user's fans in a list, with each fan's joined count and display name. onCreate
 * builds the views and immediately rebuilds mDataList from the locally held fan set. The first
 * onStart calls fetchFansFromServer, which syncs the fan set from the server, then fetches per-fan
 * joined stats into mStats, then rebuilds the list again on the UI thread. Each rebuild makes one
 * item per fan id plus a trailing userId-0 item, and updates the count line and the empty view.
 * Names are resolved in two passes: local-only while items are added, then with network allowed
 * once the rebuild finishes.
 */
package com.privatro.weact.user.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserFocusBean;
import com.privatro.weact.common.base.recycler.OnRecyclerAdapterClickListenerInf;
import com.privatro.weact.common.base.recycler.SimpleDividerItemDecoration;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.view.TopMiddleActionBar;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.adapter.UsersFansListRcylAdapter;
import com.privatro.weact.user.bo.UserFansDataModel;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.MsgUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Of the adapter callbacks, only onRecyclerItemClick does anything; it opens the tapped fan's
 * detail.
 */
public class MineFansActivity extends AppCompatActivity implements OnRecyclerAdapterClickListenerInf {
  private static final String TAG = MineFansActivity.class.getSimpleName();

  private WrapperRecyclerView mListRCV = null;
  private UsersFansListRcylAdapter mAdapter = null;
  /**
   * The same list object is handed to the adapter and filled from callbacks. Copy-on-write
   * iteration never throws ConcurrentModificationException while another callback appends.
   */
  private CopyOnWriteArrayList<UserFansDataModel> mDataList = null;//用于填充数据的列表
  private TextView mEmptyViewTV = null;
  private TextView mFansStatsTV = null;
  private ProgressDialog mProgress = null;
  private TopMiddleActionBar mTopActionBar = null;

  private HandlerThread mWorkThread;
  private Handler mWorkHandler;

  private long gCurrUserId;
  private String gCurrNickName;
  private String mEmptyHint;
  /**
   * This flag is static, so every instance shares it. It is true between onStart and onStop.
   */
  static boolean mBeActive = false;
  /**
   * Limits the server fetch to the first onStart of each instance.
   */
  private boolean bFirstLoad;

  /**
   * When true, the next onStart rebuilds the list from local data and clears the flag.
   */
  private boolean needRefreshing = false;

  private UserMgrIntf mUserMgr = null;
  Context mContext = null;
  /**
   * Maps a fan id string to that fan's joined count. Ids missing from the map are shown as 0.
   */
  private Map<String, Integer> mStats = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_users_focusing_list);

    mProgress = new ProgressDialog(this);
    mContext = this;
    bFirstLoad = true;

    // The worker looper started here is quit in onDestroy.
    mWorkThread = new HandlerThread(TAG);
    mWorkThread.start();
    mWorkHandler = new Handler(mWorkThread.getLooper());

    // Order matters here. initData must create mDataList and the empty hint before initView hands
    // them to the adapter. loadDataLocally needs mListRCV, which initView creates.
    initActionBar();
    initData();
    initView();
    initListener();

    loadDataLocally();
  }

  private void initData() {
    mUserMgr = new UserMgrImpl();

    gCurrUserId = WEAContext.getInstance().getCurrentUserId();
    mEmptyHint = "目前还没有粉丝哦，快去求关注吧";

    if (mDataList == null)
      mDataList = new CopyOnWriteArrayList<>();

    gCurrNickName = WEAContext.getInstance().getCurrNickName();

    mStats = new HashMap<>();
  }

  private void initView() {
    mFansStatsTV = (TextView)findViewById(R.id.mine_fans_stats_tv);
    mEmptyViewTV = (TextView) findViewById(R.id.empty_view);
    mListRCV = (WrapperRecyclerView) findViewById(R.id.users_focusing_list_rclv);

    mListRCV.setHasFixedSize(true);

    RecyclerView.LayoutManager manager;
    manager = new WrapContentLinearLayoutManager(this);
    mListRCV.setLayoutManager(manager);
    mAdapter = new UsersFansListRcylAdapter(this, mDataList, this);
    mListRCV.setAdapter(mAdapter);
    mListRCV.addItemDecoration(new SimpleDividerItemDecoration(this));  //表格之间的分割线

    mEmptyViewTV.setText(mEmptyHint);
    // The empty hint stays visible until a rebuild finds at least one fan.
    showHideEmptyView(false);
  }

  public void initActionBar() {
    mTopActionBar = (TopMiddleActionBar) findViewById(R.id.top_actionbar);
    mTopActionBar.setTitle(getString(R.string.mine_fans_title));
    mTopActionBar.getBtn_right().setVisibility(View.GONE);
  }


  private void initListener() {

  }

  private void loadDataLocally() {
    Log.d(TAG, "loadDataFromCache: ");

    // Pooled row views are discarded before the list is rebuilt.
    mListRCV.getRecycledViewPool().clear();

    if (mDataList == null) {
      mDataList = new CopyOnWriteArrayList<>();

    } else {
      // Clearing and notifying first keeps the adapter from binding rows that are no longer in the
      // list.
      mDataList.clear();
      if (mAdapter != null) {
        mAdapter.notifyDataSetChanged();
      }
    }

    getMineUserFocusLocally(new WEACallbackListener() {
      @Override
      public void onFinish(Object response) {
        if (response != null) {
          // The response is "ok" after a successful read and null after an error, so names are
          // fetched again only on success. This pass allows network lookups and skips the userId-0
          // trailing item.
          if (mDataList != null && mDataList.size() > 0) {
            int size = mDataList.size();
            for (int i = 0; i < size; i++) {
              UserFansDataModel item = mDataList.get(i);
              if (item.getUserId() > 0) {
                getAndShowUserName(item.getUserId(), 0, i, false);
              }
            }
          }
        }
      }

      @Override
      public void onError(VolleyError error) {
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A result code of 1001 is only logged, and requestCode is ignored.
    if (resultCode == 1001) {
      Log.d(TAG, "onActivityResult: FRIENDLIST_REQUESTCODE ");
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onStart() {
    super.onStart();
    mBeActive = true;

    // Meanwhile the rows rebuilt in onCreate stay on screen. The fetch ends by rebuilding the list
    // again.
    if (bFirstLoad) {
      bFirstLoad = false;
      fetchFansFromServer(true);
    }

    if (needRefreshing) {
      loadDataLocally();
      needRefreshing = false;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    Log.d(TAG, "onResume: ");
  }

  @Override
  protected void onPause() {
    super.onPause();

    Log.d(TAG, "onPause: ");
  }

  @Override
  protected void onStop() {
    super.onStop();

    mBeActive = false;
    Log.d(TAG, "onStop: ");
  }

  @Override
  protected void onDestroy() {
    // The worker looper is quit before super.onDestroy.
    if (mWorkThread != null) {
      mWorkThread.quit();
      mWorkHandler = null;
    }

    super.onDestroy();

    mUserMgr = null;

    if (mProgress != null)
      MsgUtil.stopProgress(mProgress);
    mProgress = null;

    // Nulling the list makes later callbacks skip their list updates, because each of them checks
    // for null.
    mDataList = null;

  }

  public void doClick(View view) {
    int id = view.getId();
    // Only the home button is handled, and it closes the screen.
    switch (id) {
      case R.id.top_home_btn:
        finish();
        break;
    }
  }

  public void showHideEmptyView(boolean bShow) {
    // Passing false hides the list and shows the empty hint.
    if (bShow == false) {
      mListRCV.setVisibility(View.GONE);
      mEmptyViewTV.setVisibility(View.VISIBLE);

    } else {
      mListRCV.setVisibility(View.VISIBLE);
      mEmptyViewTV.setVisibility(View.GONE);

    }
  }

  /**
   * 从本地读取粉丝列表并刷新界面
   */
  private void getMineUserFocusLocally(final WEACallbackListener callbackListener) {
    // Called here with true as the third argument; fetchFansFromServer passes false.
    mUserMgr.syncUserFocusByUserId(gCurrUserId, false, true, new WEACallbackListener() {
      @Override
      public void onFinish(Object response) {
        if (response != null && response instanceof ActUserFocusBean) {
          Set<String> fans = ((ActUserFocusBean) response).focusedIdSet();
          if (fans != null && mDataList != null) {
            for (String userIdStr : fans) {
              // A fan id that is not numeric makes Long.valueOf throw a NumberFormatException.
              long userId = Long.valueOf(userIdStr);
              String pvUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(userId, true);
              UserFansDataModel item = new UserFansDataModel(userId);
              item.setImgUrl(pvUrl);
              int numJoined = 0;
              // The count comes from the latest stats, e.g. {"42": 3} gives fan 42 a count of 3
              // and any other fan 0.
              if (mStats != null && mStats.get(userIdStr) != null) {
                numJoined = mStats.get(userIdStr).intValue();
              }
              item.setNumJoined(numJoined);

              mDataList.add(item);
              // pos is the index the item just took; the name callback finds its item by userId, as
              // a reload may have moved it.
              int pos = mDataList.size() - 1;

              // This lookup only sets the caption and does not notify the adapter. A name found
              // before the full refresh below still appears.
              getAndShowUserName(userId, 0L, pos, true);
            }

            // 列表末尾追加一个 userId 为 0 的占位项
            UserFansDataModel item2 = new UserFansDataModel(0L);
            // The trailing item is added whenever a fan set is read, even an empty one. An empty
            // set therefore gives size 1, and the empty hint is shown.
            mDataList.add(item2);
          }
        }

        // View updates are posted to the UI thread, because this callback may not run on it.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // When a fan set was read, size includes the trailing userId-0 item, e.g. 3 fans give
            // size 4; the title counts the fans alone.
            int size = (mDataList == null) ? 0 : mDataList.size();
            showHideEmptyView(size > 1);

            String strFormat = getString(R.string.mine_fans_stats_title_fmt);
            mFansStatsTV.setText(String.format(strFormat, Math.max(size - 1, 0)));

            //刷新recycleView
            if (mAdapter != null) {
              mAdapter.notifyDataSetChanged();
            }
          }
        });

        // Reports success after the rows are queued for refresh, which starts the caller's second
        // name pass.
        if (callbackListener != null) {
          callbackListener.onFinish("ok");
        }
      }

      @Override
      public void onError(VolleyError error) {
        Log.e(TAG, "onError: syncUserFocusByUserId, " + error.getLocalizedMessage());
        if (callbackListener != null) {
          // On error the caller gets null and skips its name pass; the list keeps whatever it
          // held.
          callbackListener.onFinish(null);
        }
      }
    });
  }

  /**
   * Finds the item by userId at callback time, so a rebuild between request and reply cannot
   * mislabel a row. With duplicate ids only the first match gets the name. An empty name falls
   * back to a fixed default.
   */
  private void getAndShowUserName(final long userId, long actId, final int pos, final boolean bOnlyLocal) {
    // 获取姓名
    WEAUserHelper.getInstance().findUserNameByUserIdInAct(userId, actId, false, bOnlyLocal, new WEACallbackListener() {
      @Override
      public void onFinish(Object response) {
        if (response != null && response instanceof String) {
          String showName = response.toString();
          if (TextUtils.isEmpty(showName)) {
            showName = "小动";
          }

          UserFansDataModel found = null;
          // The field is copied first, so onDestroy nulling it mid-loop cannot cause a
          // NullPointerException.
          CopyOnWriteArrayList<UserFansDataModel> list = mDataList;
          if (list != null) {
            for (UserFansDataModel item : list) {
              if (item.getUserId() == userId) {
                found = item;
                break;
              }
            }
          }
          if (found == null) {
            return;
          }
          found.setCapation(showName);
          final UserFansDataModel changed = found;

          // Only lookups that allow the network refresh a single row. Local ones rely on the full
          // refresh in getMineUserFocusLocally.
          if (!bOnlyLocal) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (mAdapter != null && mDataList != null) {
                  // The index is taken on the UI thread. If a rebuild replaced the item, indexOf
                  // returns -1 and nothing is notified.
                  int idx = mDataList.indexOf(changed);
                  if (idx >= 0) {
                    mAdapter.notifyItemChanged(idx);
                  }
                }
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

  /**
   * Two requests are chained. The stats request starts only after the fan-set sync returns a bean,
   * and the list is rebuilt only after the stats reply arrives.
   */
  public void fetchFansFromServer(boolean bRefresh) {
    MsgUtil.showProgress("努力加载中...", mProgress);
    mUserMgr.syncUserFocusByUserId(gCurrUserId, false, false, new WEACallbackListener() {
      @Override
      public void onFinish(Object response) {

        // Any other response just stops the progress dialog, and the list on screen stays as it
        // was.
        if (response == null || !(response instanceof ActUserFocusBean)) {
          showHideProcessIndicator(false);
          return;
        }

        //获取粉丝的参与统计
        mUserMgr.fetchUserFansJoinedStats(gCurrUserId, new WEACallbackListener() {
          @Override
          public void onFinish(Object response) {
            showHideProcessIndicator(false);

            // Stats are replaced only when a Map arrives. Otherwise the previous stats stay and
            // the list is still rebuilt.
            if (response != null && response instanceof Map) {
              if (mStats == null) {
                mStats = new HashMap<>();
              } else {
                mStats.clear();
              }

              // Raw cast: the values are later read as Integer when items are built.
              mStats.putAll((Map)response);
            }

            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // The rebuild runs on the UI thread and picks up both the synced fan set and the
                // new stats.
                loadDataLocally();
              }
            });
          }

          @Override
          public void onError(VolleyError error) {
            showHideProcessIndicator(false);
            // A stats failure stops the dialog and toasts the message without rebuilding the list.
            MsgUtil.showToast(MineFansActivity.this, error.getLocalizedMessage());
          }
        });
      }

      @Override
      public void onError(VolleyError error) {
        showHideProcessIndicator(false);
        Log.e(TAG, "onError: syncUserFocusByUserId, " + error.getLocalizedMessage());
        MsgUtil.showToast(MineFansActivity.this, error.getLocalizedMessage());
      }
    });
  }

  private UserFansDataModel getObjectFromDataList(long position) {
    // Returns null only for positions past the end. The last valid position is the trailing item,
    // whose userId is 0.
    return (position >= mDataList.size()) ? null : mDataList.get((int) position);
  }

  /**
   * Posting to the UI thread lets network callbacks call this from any thread.
   */
  private void showHideProcessIndicator(final boolean bShow) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (bShow) {
          MsgUtil.showProgress("", mProgress);
        } else {
          MsgUtil.stopProgress(mProgress);
        }
      }
    });
  }

  @Override
  public void onRecyclerItemClick(int position) {
    UserFansDataModel model = getObjectFromDataList(position);
    if (model == null)
      return;

    // A new dialog is created here if onDestroy has already cleared the field.
    if (mProgress == null)
      mProgress = new ProgressDialog(this);

    long userId = model.getUserId();

    // The fan's friendship status with the current user is passed on to the detail screen.
    byte statusAsFriend = WEAUserHelper.getInstance().isUserFriendByUserId(gCurrUserId, userId);
    WEAUserHelper.getInstance().showUserInfoDetail(this, "" + userId, statusAsFriend, mProgress);
  }

  /**
   * This callback and the ones below are empty, so those clicks do nothing.
   */
  @Override
  public void onNickNameClick(int position) {

  }

  @Override
  public void onSharedClick(int position) {

  }

  @Override
  public void onLikeOrMsgsClick(int index, int position) {

  }

  @Override
  public void onBrowseImages(List<String> imgUrls, int index) {

  }

  @Override
  public void onRemoveItemClick(int position) {

  }
}
