/*
 * Shows an activity's detail content as a vertical list of images and styled text read from a
 * locally stored JSON file. onCreate takes the host WEADetailActActivity and resets two flags.
 * onCreateView registers with EventBus, sets up the Volley queue, reads the activity bean from the
 * host and builds the view once. onStart sets the host title and calls assignData, which loads
 * through fillDataList and loadRTJsonString into mDataList. mNeedReloadingData stops reloading
 * after a successful non-empty load until an ACT_DATA_FILE_RELOADED event sets it again, and
 * mbLoading stops a second load from starting while one runs.
 */
package com.privatro.weact.functions.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.recycler.WrapperRecyclerView;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.adapter.DetailContentRecyclerAdapter;
import com.privatro.weact.functions.event.WEAActivityBusEvent;
import com.privatro.weact.functions.ui.activity.WEADetailActActivity;
import com.privatro.weact.othershelper.richtext.beans.ElementBean;
import com.privatro.weact.othershelper.richtext.beans.ImageBean;
import com.privatro.weact.othershelper.richtext.beans.ShowTextBean;
import com.privatro.weact.othershelper.richtext.utils.AsyncTaskLoadJsonData;
import com.privatro.weact.othershelper.richtext.utils.RTConstants;
import com.privatro.weact.othershelper.richtext.utils.RTHelper;
import com.privatro.weact.utils.FrameworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WEADetailActContentFragment extends WEADetailActBaseFragment {
    private static final String TAG = WEADetailActContentFragment.class.getSimpleName();

    /* Bundle数据相关变量 */
    private String mContent = "";


    /* UI 模块相关变量 */
    protected View mFrgmtView;
    private WrapperRecyclerView mListRCV;
    protected TextView tvEmptyView;
    private DetailContentRecyclerAdapter mAdapter;


    protected ImageLoader mImageLoader;
    protected RequestQueue mVolleyQueue;

    /* 传入数据 */
    private ActActivityBean mActivityBean;

    /**
     * Shared with the adapter: initView passes this list to it, and fillDataList clears and
     * refills the same list.
     */
    private List<ElementBean> mDataList;

    /**
     * Stays true until a load ends with at least one element, and a reload event sets it back to
     * true.
     */
    private boolean mNeedReloadingData;

    /* 不允许多开载入进程 */
    private boolean mbLoading;

    /* Fragment必须使用该方法创建实例 */
    public static WEADetailActContentFragment newInstance(String content) {
        Log.i(TAG, "newInstance: ");
        WEADetailActContentFragment fragment = new WEADetailActContentFragment();
        fragment.mContent = content;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
        /* 读取保存在Bundle里的页面数据 */
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("WEADetailActContentFragment:Content")) {
                mContent = savedInstanceState.getString("WEADetailActContentFragment:Content");
            }
        }
        // The host must be a WEADetailActActivity or the cast throws; initData and onStart read
        // the activity bean and the title from it.
        thisActivity = (WEADetailActActivity)getActivity();

        // Each new instance starts stale and idle, so the first onStart loads the content.
        mNeedReloadingData = true;
        mbLoading = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: ");
        /* 将当前页面中的数据缓存入Bundle */
        outState.putString("WEADetailActContentFragment:Content", mContent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // Registration here is paired with unregister in onDestroyView, so reload events arrive
        // only while the view exists.
        EventBus.getDefault().register(this);
        initNetworkQueue();
        // initData must run before initView, because the adapter is built from the creator and
        // draft flag of the bean that initData reads.
        initData();
        initView(inflater, container);
        return mFrgmtView;
    }

    public void initView(LayoutInflater inflater, ViewGroup container) {
        Log.d(TAG, "initView: ");
        /* 创建 UI 组件*/
        if (mFrgmtView == null) {
            Log.d(TAG, "onCreateView: mFrgmtView is null");
            // Built only once per instance; a later onCreateView reuses the view, list and
            // adapter, and only the parent detach below runs again.
            mFrgmtView = inflater.inflate(R.layout.detail_act_content, container, false);
            mDataList = new ArrayList<>();
            mListRCV = (WrapperRecyclerView) mFrgmtView.findViewById(R.id.detail_act_content_recycler_view);
            tvEmptyView = (TextView) mFrgmtView.findViewById(R.id.empty_view);
            tvEmptyView.setText("目前没有设定详细内容哦");

            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mListRCV.setLayoutManager(layoutManager);

            if (mAdapter == null) {
                // Without a bean the adapter gets creator 0 and a non-draft flag.
                long creator = 0;
                boolean bDraft = false;
                if (mActivityBean != null) {
                    creator = mActivityBean.getCreator();
                    bDraft = mActivityBean.beDraft();
                }
                mAdapter = new DetailContentRecyclerAdapter(mDataList, creator, bDraft);
                Log.d(TAG, "initView: content:" + mContent + " adapter:" + mAdapter);
                mListRCV.setAdapter(mAdapter);
            }
            initListener();
        }
        // A reused view may still be attached to its earlier container, and Android will not add a
        // view that already has a parent.
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }


    @Override
    public void initNetworkQueue() {
        // Fetches both from the shared WEAVolleyHelper only when either one is still unset.
        if (mVolleyQueue == null || mImageLoader == null) {
            Log.d(TAG, "initNetworkQueue: ");
            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    @Override
    public void initData() {
        mActivityBean = thisActivity.getActivityBean();
        if (mActivityBean != null) {
            // mActivityId is inherited and selects the detail file in fillDataList; it keeps its
            // earlier value when the host has no bean.
            mActivityId = mActivityBean.getEntityId();
        }
    }

    @Override
    public void initListener() {

    }


    @Override
    public void assignData() {

        if (mActivityBean != null) {
            fillDataList();
        }

    }

    /**
     * Reloads the list only when a bean exists, the data is marked stale and no load is running;
     * otherwise it returns at once. It sets mbLoading before starting the asynchronous load and
     * the callbacks clear it, so repeated onStart calls don't start a second read.
     */
    public synchronized void fillDataList() {
        Log.d(TAG, "fillDataList: ");
        if (mActivityBean == null) {
            Log.d(TAG, "fillDataList: activityBean is null");
            return;
        }

        if (!mNeedReloadingData) {
            Log.d(TAG, "fillDataList: not need reloading ");
            return;
        }

        if (mbLoading) {
            Log.d(TAG, "fillDataList: on loading, skip this time");
            return;
        }

        mbLoading = true;
        // The file sits in the app's image storage folder, under the name WEAActivityHelper gives
        // for the activity id.
        String folderPath = FrameworkUtil.getAppInfoStorageImgDir() + File.separator;
        String fileName = WEAActivityHelper.getInstance().getFileNameOfDetailData(mActivityId);
        // The list is emptied before parsing, because loadRTJsonString inserts the parsed elements
        // into it by index.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        } else {
            mDataList.clear();
        }
        loadRTJsonString(folderPath, fileName, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                mbLoading = false;
                // A null response comes from a null loader result, an empty string or JSON that
                // fails to parse; mNeedReloadingData stays true, so the next onStart tries again.
                if (response == null) {
                    Log.d(TAG, "onFinish: response is null");
                    showOrHideEmptyView(true);
                } else {
                    if (mDataList != null && mDataList.size() > 0) {
                        // Only a non-empty result marks the data as loaded; a parsed file with no
                        // usable elements shows the empty view and stays stale.
                        mNeedReloadingData = false;
                        showOrHideEmptyView(false);
                        mAdapter.setDataList(mDataList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        showOrHideEmptyView(true);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On failure only the loading flag is cleared, so the data stays stale and the
                // next onStart retries, while the view is left as it was.
                mbLoading = false;
                Log.e(TAG, "onError: fillDataList failed, " + error.getMessage());
            }
        });

    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart: ");
        super.onStart();

        if (thisActivity != null) {
            thisActivity.getTopAction().getTitleTv().setText(thisActivity.getShowTitleOfAct(30));
        }

        // Runs on every start, and the flags in fillDataList decide whether the file is actually
        // read.
        assignData();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop: ");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView: ");
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    @Override
    @Subscribe
    public void handleActivityEvent(WEAActivityBusEvent event) {
        if (event == null) {
            return;
        }

        int method = event.getMethod();
        switch (method) {
            // Only this event matters here: it marks the data stale without loading, so the new
            // file is read at the next onStart.
            case WEAActivityBusEvent.Method.ACT_DATA_FILE_RELOADED:
                mNeedReloadingData = true;
                break;
            default:
                break;
        }
    }

    /**
     * Shows exactly one of the list and the empty text; mListRCV is used without a null check, so
     * this must not run before initView.
     */
    private void showOrHideEmptyView(boolean show) {
        if (show) {
            mListRCV.setVisibility(View.GONE);
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            mListRCV.setVisibility(View.VISIBLE);
            if (tvEmptyView != null) {
                tvEmptyView.setVisibility(View.GONE);
            }
        }
    }

    public void loadRTJsonString(String folderPath, String fileName, WEACallbackListener callbackListener) {
        Log.d(TAG, "loadRTJsonString: fileName:" + fileName);

        // An empty name falls back to a fixed default file name.
        if (TextUtils.isEmpty(fileName)) {
            fileName = "1001_01.json";
        }

        new AsyncTaskLoadJsonData(folderPath, fileName, new WEACallbackListener() {
            @Override
            public void onFinish(Object response) {
                if (response == null) {
                    if (callbackListener != null) {
                        callbackListener.onFinish(null);
                    }
                } else if (response instanceof String) {
                    String jsonStr = (String) response;
                    if (TextUtils.isEmpty(jsonStr)) {
                        if (callbackListener != null) {
                            callbackListener.onFinish(null);
                        }
                        return;
                    }
                    /* json数据解析最外层使用通用的ArrayList<LinkedTreeMap> */
                    ArrayList<LinkedTreeMap> elements = null;
                    try {
                        // Parsing to a raw ArrayList makes Gson return each JSON object as a
                        // LinkedTreeMap and each number as a Double, which is why numeric fields
                        // are rounded to int below, for example 2.0 to 2; malformed input throws
                        // and leaves elements null.
                        elements = new Gson().fromJson(jsonStr, ArrayList.class);
                    } catch (JsonSyntaxException ex) {
                        ex.printStackTrace();
                    }

                    if (elements == null) {
                        if (callbackListener != null) {
                            callbackListener.onFinish(null);
                        }
                    } else {
                        for (LinkedTreeMap<String, Object> map : elements) {
                            int eleType = (int) Math.round((Double) map.get("type"));


                            // Types other than image, text and item fall to the default case and
                            // are skipped.
                            switch (eleType) {
                                case RTConstants.TYPE_IMAGE:
                                    int index = (int) Math.round((Double) map.get("index"));
                                    String imgPath = (String) map.get("imgPath");
                                    // Width defaults to 512 when the element has none.
                                    int width = 512;
                                    if (map.get("width") != null) {
                                        width = (int) Math.round((Double) map.get("width"));
                                    }

                                    ImageBean imageBean = new ImageBean();
                                    imageBean.setType();
                                    imageBean.setImgPath(imgPath);
                                    imageBean.setWidth(width);
                                    // add(index, ...) needs an index no greater than the current
                                    // size, so elements should arrive in index order, e.g. 0, 1,
                                    // 2. An index past the end, such as 3 on a two-element list,
                                    // appends at the end.
                                    mDataList.add(Math.min(index, mDataList.size()), imageBean);
                                    break;
                                // Text and item elements are built the same way.
                                case RTConstants.TYPE_TEXT:
                                case RTConstants.TYPE_ITEM:
                                    ShowTextBean showTextTB = new ShowTextBean();
                                    index = (int) Math.round((Double) map.get("index"));

                                    /* 文本以URL编码存储，需按UTF-8解码 */
                                    String utf8Str = (String)map.get("text");
                                    String textStr = "";
                                    try {
                                        // URLDecoder turns plus signs into spaces and percent
                                        // escapes into characters, for example a+b%21 becomes a
                                        // b!; if decoding fails, textStr stays empty and the check
                                        // below drops the element.
                                        textStr = URLDecoder.decode(utf8Str, "UTF-8");
                                    } catch (UnsupportedEncodingException ex) {
                                        Log.e(TAG, "loadRTJsonString: invalid text string, " + ex.getMessage());
                                    }
                                    SpannableString text = new SpannableString(textStr);
                                    Log.d(TAG, "loadRTJsonString: text:" + text);
                                    // Elements whose decoded text is empty are left out of the
                                    // list.
                                    if (TextUtils.isEmpty(text)) {
                                        break;
                                    }

                                    /* 先设置默认字号，再填充其它样式 */
                                    if (map.containsKey("defaultSize")) {
                                        int defaultTextSizeSp = RTHelper.gson2Int(map.get("defaultSize"));
                                        showTextTB.setDefaultSize(defaultTextSizeSp);
                                    }

                                    // RTHelper.populateAdditionalStyles gets the element map and
                                    // the spannable and works on the spannable before it is stored
                                    // in the bean.
                                    RTHelper.populateAdditionalStyles(map, text);
                                    showTextTB.setSpanText(text);

                                    mDataList.add(Math.min(index, mDataList.size()), showTextTB);
                                    break;
                                default:
                                    break;
                            }
                        }

                        // The callback gets the raw JSON string even when no element was added;
                        // fillDataList checks the list size to choose between the list and the
                        // empty view.
                        if (callbackListener != null) {
                            callbackListener.onFinish(jsonStr);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Loader errors pass unchanged to the caller's onError.
                Log.e(TAG, "onError: " + error.getMessage());
                if (callbackListener != null) {
                    callbackListener.onError(error);
                }
            }
        }).execute();

    }

}
