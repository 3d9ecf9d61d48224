/*
 * Shows a full-screen, immersive page of reward rules, each rule a row in a vertical recycler list
 * drawn over a scaled-down background image. onCreate runs the setup in a fixed order: it starts a
 * worker thread, reads the current user id, builds the action bar, fills the rows, and then binds
 * the views. Tapping any row hides or shows the top action bar and the bottom bar together, and
 * the first resume hides both. The top buttons record a flag in WEAContext and close the page,
 * while the bottom button opens the share screen. The worker thread lives from onCreate to
 * onDestroy.
 */
package com.privatro.weact.functions.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ui.RecyclingBitmapDrawable;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.recycler.RecyclerViewItemClickListener;
import com.privatro.weact.common.base.recycler.WrapContentLinearLayoutManager;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.view.TopMiddleActionBar;
import com.privatro.weact.common.weixin.RecommendAppActivity;
import com.privatro.weact.framework.utils.BitmapUtil;
import com.privatro.weact.functions.adapter.PosterDetailRulesRecyclerAdapter;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.utils.FrameworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动招募海报的详情信息
 */
public class WEAPosterDetailRulesActivity extends AppCompatActivity {
    private static final String TAG = WEAPosterDetailRulesActivity.class.getSimpleName();

    /**
     * Read once in onCreate from the shared WEAContext singleton.
     */
    private long gCurrUserId; // current user account.
    /**
     * True while the top action bar and bottom bar are visible. It is flipped only by
     * showHideToolbarBottomBar and starts true, so the first toggle hides both bars.
     */
    private boolean mbToolbarShowing;
    /**
     * Makes onResume hide the bars on the first resume only, so they are not hidden again each
     * time the user returns to the page.
     */
    private boolean mbFirstLoad;

    private WrapperRecyclerView mRulesRCV;
    private PosterDetailRulesRecyclerAdapter mAdapter;
    /**
     * Filled by initData. initView then hands it to the adapter, so it must be built before
     * initView runs.
     */
    private List<PosterDetailRulesRecyclerAdapter.Row> mRows;
    /**
     * Boxed resource id that configBackGround compares against zero, which means it must be set by
     * initData before that check unboxes it.
     */
    private Integer mBackImgResId;

    private TopMiddleActionBar mTopActionBar;
    private TextView mShareBtnTV;
    private RelativeLayout mBottomBarRlyt;

    private ProgressDialog mProgress = null;
    /**
     * Started in onCreate and quit in onDestroy. Its looper backs mWorkHandler.
     */
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    protected ActivityMgrIntf mActMgr;

    // 屏幕密度相关变量
    private DisplayMetrics dm;
    private float mScreenWidth;
    private float mScreenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_poster_detail_rules);

        // 初始化一些数据
        {
            mbToolbarShowing = true;
            mbFirstLoad = true;
        }

        // 初始化工作线程和相关变量
        {
            // The thread takes TAG as its name. The handler is bound to this thread's looper, so
            // anything posted to it runs off the main thread.
            mWorkThread = new HandlerThread(TAG);
            mWorkThread.start();
            mWorkHandler = new Handler(mWorkThread.getLooper());
        }

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        // An existing manager in this protected field is kept, and an ActivityMgrImpl is created
        // only when none is set.
        if (mActMgr == null) {
            mActMgr = new ActivityMgrImpl();
        }

        mProgress = new ProgressDialog(this);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = FrameworkUtil.getScreenWidthPx(this);
        mScreenHeight = FrameworkUtil.getScreenHeightPx(this);

        // 初始化ActionBar
        initActionBar();
        // Order matters here. initActionBar must assign mTopActionBar before any toggle, and
        // initData must fill mRows and mBackImgResId before initView builds the adapter and
        // background from them.
        initData();
        initView();

        // 全屏沉浸式显示
        int uiOpt = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        View dv = getWindow().getDecorView();
        // KitKat and later get the navigation-hiding, fullscreen and sticky immersive flags. Older
        // releases get only the layout-fullscreen flag, so both branches set some flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOpt = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            dv.setSystemUiVisibility(uiOpt);
        } else {
            dv.setSystemUiVisibility(uiOpt);
        }

        refreshData();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The system can clear the hide flags when it reveals the bars. Reapplying them on each
        // focus gain brings back immersive mode on KitKat and later, while older releases are left
        // untouched here.
        if (hasFocus) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    private void initData() {
        mBackImgResId = R.drawable.app_advertising_02;
        mRows = new ArrayList<>();

        // The third argument separates numbered headings (true) from lettered or unlabeled detail
        // lines (false). Detail lines follow their heading in list order.
        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("1", "奖励范围：上海市", true));
        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("2", "奖励活动类别：羽毛球和网球活动", true));
        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("3", "奖励时间：即日起到2018年3月底前结束的公共活动", true));
        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("4", "奖励对象：活动组织者", true));
        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("5", "奖励条件：", true));
        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("a.", "组织者在微走动APP上组织的收费的羽毛球公开活动，每次每人报名费用不低于人民币10元，且通过微走动APP支付。有效报名参加人数每达到8人，奖励组织者1桶羽毛球(价值约人民币百元的12只装YONEX牌或航空牌);", false));
        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("b.", "组织者在微走动APP上组织的收费的网球公开活动，每次每人报名费用不低于人民币10元，且通过微走动APP支付。有效报名参加人数每达到4人，奖励组织者1桶网球(价值约人民币30元的3只装海德牌或者邓禄普牌);", false));
        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("c.", "报名后又退费的不计入有效报名参加人数; 带人报名时所带人数不计入有效报名参加人数；", false));
        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("d.", "同一活动组织者的有效报名人数可以累计；每位活动组织者每天最多奖励3桶网球或羽毛球;", false));
        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("e.", "活动必须是真实的。", false));

        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("6", "奖励流程：", true));
        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("", "符合奖励条件的组织者，在活动结束后15天内联系微走动客服，提供联系方式和邮寄地址，由微走动平台寄出奖品，组织者也可到指定网点领取（浦东、浦西都有）。", false));

        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("7", "如何联系微走动客服：", true));
        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("a.", "微走动APP的'聊天'主页面中点击'客服'或者'我'主页面底部，点击'联系客服'", false));
        // Only this row and the email row below are flagged with setSelectable(true). How that
        // flag is used is left to the adapter.
        PosterDetailRulesRecyclerAdapter.RuleInfoRow qqSer = new PosterDetailRulesRecyclerAdapter.RuleInfoRow("b.", "客服QQ号：123456789", false); qqSer.setSelectable(true);
        mRows.add(qqSer);

        PosterDetailRulesRecyclerAdapter.RuleInfoRow emailSer = new PosterDetailRulesRecyclerAdapter.RuleInfoRow("c.", "客服邮箱：support@contact.example", false); emailSer.setSelectable(true);
        mRows.add(emailSer);

        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("8", "其他：", true));
        mRows.add(new PosterDetailRulesRecyclerAdapter.RuleInfoRow("", "微走动平台拥有以上奖励规则的最终解释权", false));
    }

    private void configBackGround() {
        // Returns early when the id is negative. Unboxing this Integer requires initData to have
        // set it first.
        if (mBackImgResId < 0) {
            return;
        }

        Resources res = getResources();
        // Requested size in pixels passed to the sampled decode. It is fixed regardless of the
        // screen size.
        int reqWidth = 313;
        int reqHeight = 527;

        Bitmap resizeBd = BitmapUtil.decodeSampledBitmapFromResource(res, mBackImgResId, reqWidth, reqHeight, null);
        // A failed decode returns null, and the list then keeps its layout background.
        if (resizeBd == null) {
            return;
        }

        BitmapDrawable squareLogo = new RecyclingBitmapDrawable(res, resizeBd);

        // The background is applied only if the layout yielded the recycler view.
        if (mRulesRCV != null) {
            mRulesRCV.setBackground(squareLogo);
        }
    }

    private void initView() {
        mShareBtnTV = (TextView) findViewById(R.id.poster_detail_bottom_btn);
        mRulesRCV = (WrapperRecyclerView) findViewById(R.id.poster_detail_rules_rclv);
        mBottomBarRlyt = (RelativeLayout) findViewById(R.id.poster_detail_bottom_bar_rlyt);

        // set background
        configBackGround();

        // activity recycler view
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRulesRCV.setLayoutManager(mLayoutManager);

        // The adapter is created and attached only once, so a repeated initView keeps the existing
        // adapter over the same mRows.
        if (mAdapter == null) {
            mAdapter = new PosterDetailRulesRecyclerAdapter(this, mRows);
            mRulesRCV.setAdapter(mAdapter);
        }

        // 加入点击处理事件
        mRulesRCV.addOnItemTouchListener(new RecyclerViewItemClickListener(this, new RecyclerViewItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showHideToolbarBottomBar();
            }
        }));
    }

    /**
     * Both bars always change together, so their visibility stays in step with mbToolbarShowing.
     */
    private void showHideToolbarBottomBar() {
        if (mbToolbarShowing) {
            mTopActionBar.setVisibility(View.GONE);
            mBottomBarRlyt.setVisibility(View.GONE);
        } else {
            mTopActionBar.setVisibility(View.VISIBLE);
            mBottomBarRlyt.setVisibility(View.VISIBLE);
        }

        mbToolbarShowing = !mbToolbarShowing;
    }

    /**
     * 初始化抬头栏
     */
    public void initActionBar() {
        mTopActionBar = (TopMiddleActionBar) findViewById(R.id.poster_detail_top_actionbar);
        mTopActionBar.setTitle("微走动奖励规则");
        mTopActionBar.getBtn_right().setText("关闭");
        mTopActionBar.getBtn_right().setVisibility(View.VISIBLE);

        // Passes a color resource plus a hex white string to the custom action bar.
        mTopActionBar.setBarBackground(R.color.recommend_text_color_selector, "#FFFFFF");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The bars start visible with mbToolbarShowing set to true, so this first toggle leaves
        // them GONE and mbToolbarShowing false. The page then opens on the rules and background
        // alone until a row is tapped.
        if (mbFirstLoad) {
            showHideToolbarBottomBar();
            mbFirstLoad = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Quits the looper before super.onDestroy and clears the handler so it is not used after
        // the thread stops.
        if (mWorkThread != null) {
            mWorkThread.quit();
            mWorkHandler = null;
        }

        super.onDestroy();

        Log.d(TAG, "onDestroy: ");

        mActMgr = null;
        // Cancels the dialog created in onCreate so it does not outlive the activity.
        if (mProgress != null) {
            mProgress.cancel();
        }
    }

    private void refreshData() {
    }

    /**
     * Dispatches by view id. Both top buttons write false under "openPosterView" in WEAContext and
     * then finish. The bottom button opens sharing, and any other id does nothing.
     */
    public void doClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.top_home_btn:
            case R.id.top_btn_right:
                WEAContext.getInstance().write("openPosterView", false);
                this.finish();
                break;
            case R.id.poster_detail_bottom_btn:
                openWxShareAction();
                break;
            default:
                break;
        }
    }

    private void openWxShareAction() {
        // Both extras are passed as true. This activity does not finish, so it stays below the
        // share screen.
        Intent intent = new Intent();
        intent.putExtra("onlyWeixinShare", true);
        intent.putExtra("onlyAdPosterShare", true); // 在RecommendAppActivity里面有处理
        intent.setClass(this, RecommendAppActivity.class);
        startActivity(intent);
    }
}
