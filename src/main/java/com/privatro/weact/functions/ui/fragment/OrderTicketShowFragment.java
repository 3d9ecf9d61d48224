/*
 * Shows one ticket of an order as a fragment page inside OrderTicketShowActivity: it reads the
 * order bean at its position and the host's activity bean and fills the fee, buyer, grouped ticket
 * code, status, title, time, address and organizer fields. It also loads the ticket QR code image
 * through the shared Volley ImageLoader. saveTicketAction captures the ticket view as a bitmap and
 * passes it to AsyncImageSave; mImgHandler receives the result, moves the saved file into the
 * system album and shows a toast. The root view is inflated once and cached, so refreshViewData is
 * what updates an existing page. The work thread started in onCreate is stopped in onDestroy.
 */
package com.privatro.weact.functions.ui.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.bean.ActOrderBean;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.framework.utils.BitmapUtil;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.privatro.weact.functions.WEAActOrderHelper;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.mgr.OrderMgrIntf;
import com.privatro.weact.functions.ui.activity.OrderTicketShowActivity;
import com.privatro.weact.utils.AsyncImageSave;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

/**
 * 订单列表页面的每条订单详情
 */
public class OrderTicketShowFragment extends Fragment {
    private final static String TAG = OrderTicketShowFragment.class.getSimpleName();

    private View mFrgmtView;
    private String mContent = "";
    private int mPosition;

    // 变量
    private OrderTicketShowActivity thisActivity;
    private ProgressDialog mProgress = null;

    /**
     * Holds the screen metrics read in initData to size the ticket layout.
     */
    private DisplayMetrics dm;

    // UI 组建变量
    //layout
    private LinearLayout ticket;
    //TOP
    private TextView mFeeTV;
    private TextView mBuyerTV;
    private TextView mQrCodeNumTV;
    private ImageView mQrcodeImgV;
    private TextView mQrcodeHintTV;
    //Center
    private TextView mTitleTV;
    private TextView mTimeTV;
    private TextView mAddressTV;
    //Bottom
    private TextView mOrganizerV;

    // 公有网络组件
    private ImageLoader mImageLoader;
    private RequestQueue mVolleyQueue;

    // 工作任务线程
    private HandlerThread mWorkThread;
    /**
     * Bound to the Looper of mWorkThread; onDestroy quits that thread and drops this reference.
     */
    private Handler mWorkHandler;

    // 业务管理接口
    protected ActivityMgrIntf mActMgr;
    private OrderMgrIntf mOrderMgr;

    // variable
    private ActActivityBean mActivityBean;
    private ActOrderBean mSubOrderBean;
    private byte mStatus;
    /**
     * Text shown under the QR code, derived from mStatus in refreshViewData.
     */
    private String mStatusStr;

    @SuppressLint("HandlerLeak")
    private Handler mImgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Object objMessage = msg.obj;
            String message;
            switch (msg.what) {

                case 256:// 保存图片成功
                    if (objMessage != null) {
                        // obj is treated as the saved image's name; its md5 is used to find the
                        // file on disk.
                        String imgName = objMessage.toString();

                        try {
                            String imgMD5Name = WEAEncryptUtils.md5(imgName);
                            File hackImgFile = WEAActivityHelper.getInstance().getImageFile(imgMD5Name);

                            // 将图片移到系统相册中
                            if(BitmapUtil.moveImageToSysAlbum(OrderTicketShowFragment.this.getActivity(), hackImgFile.getPath())){

                                message = "图片已成功添加本地相册中... ";
                                MsgUtil.showToast(OrderTicketShowFragment.this.getActivity(), message);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "ImageDetailFragment: save Image," + e.getMessage());
                        }

                    }
                    break;
                case 512:// 保存图片失败
                    // A failure message in obj is shown as is; a missing obj gives a generic
                    // "unknown error" toast.
                    if (objMessage == null) {

                        message = "未知错误";
                    } else {

                        message = objMessage.toString();
                    }
                    MsgUtil.showToast(OrderTicketShowFragment.this.getActivity(), message);
                    break;

                default:
                    break;
            }

        };
    };

    /**
     * 创建显示指定位置门票的实例
     */
    public static OrderTicketShowFragment newInstance(String content, int position) {
        Log.d(TAG, "newInstance: content:" + content);

        OrderTicketShowFragment fragment = new OrderTicketShowFragment();
        Bundle bArgs = new Bundle();
        bArgs.putString("OrderTicketShowFragment:Content", content);
        bArgs.putInt("OrderTicketShowFragment:Position", position);
        // Both values go into the arguments bundle and are also set on the fields, so they are
        // usable before any lifecycle callback runs.
        fragment.setArguments(bArgs);

        fragment.mContent = content;
        fragment.mPosition = position;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.d(TAG, "onAttach: - " + mContent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state overrides the fields only for keys that are present; a null saved content
        // keeps the existing value.
        if (savedInstanceState != null){
            if (savedInstanceState.containsKey("OrderTicketShowFragment:Content")) {
                String content = savedInstanceState.getString("OrderTicketShowFragment:Content");
                if (content != null) {
                    mContent = content;
                }
            }
            if (savedInstanceState.containsKey("OrderTicketShowFragment:Position")) {
                mPosition = savedInstanceState.getInt("OrderTicketShowFragment:Position");
            }
        }

        Log.d(TAG, "onCreate: getArguments() - " + mContent + " pos:"+mPosition);

        // 活动实例
        thisActivity = (OrderTicketShowActivity) getActivity();

        mProgress = new ProgressDialog(thisActivity);

        mWorkThread = new HandlerThread(TAG);
        // The thread must be started before getLooper is called, or the Handler cannot be bound to
        // it.
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        if (mActMgr == null) {

            // The managers come from the host only when not already set, so values assigned
            // earlier are kept.
            mActMgr = thisActivity.getActMgr();
        }

        if (mOrderMgr == null) {

            mOrderMgr = thisActivity.getOrderMgr();
        }

        // The activity bean is shared by every ticket page and supplies the title, time, address
        // and organizer text.
        mActivityBean = thisActivity.getActivityBean();

        initNetworkQueue();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d(TAG, "onSaveInstanceState: ");

        outState.putString("OrderTicketShowFragment:Content", mContent);
        outState.putInt("OrderTicketShowFragment:Position", mPosition);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container there is nothing to attach to, so no view is created.
        if(container == null){

            return null;
        }

        // 初始化组件
        initView(inflater, container);

        return mFrgmtView;
    }

    /*
     * 初始化网络队列
     */
    public void initNetworkQueue(){
        // The queue and loader are fetched from the WEAVolleyHelper singleton only when either one
        // is missing.
        if(mVolleyQueue == null || mImageLoader == null){
            Log.d(TAG, "initNetworkQueue: ");

            mVolleyQueue = WEAVolleyHelper.getInstance().getRequestQueue();
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
    }

    /*
     * 初始化数据
     */
    private void initData(){
        float scale = FrameworkUtil.getScreenDensity(thisActivity);

        dm = new DisplayMetrics();
        thisActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        ViewGroup.LayoutParams param = ticket.getLayoutParams();
        // The ticket width is the screen width less 40 density-scaled pixels, and the height
        // follows from the width at a fixed 1709:1142 ratio using integer division; for example a
        // 1080-pixel-wide screen at scale 3 gives width 960 and height 960*1709/1142 = 1436.
        param.width = dm.widthPixels - (int)(40 * scale);
        param.height = param.width * 1709 / 1142;
    }
    /*
     * 初始化View
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        if (mFrgmtView == null) {
            mFrgmtView = inflater.inflate(R.layout.activity_order_ticket_show, container, false);

            // 初始化组件
            {
                ticket = (LinearLayout)mFrgmtView.findViewById(R.id.ticket_layout);

                // Must run after ticket is found, since it changes that layout's params.
                initData();

                LinearLayout ticketTopLlyt = (LinearLayout)mFrgmtView.findViewById(R.id.ticket_layout_top);
                mFeeTV = (TextView) mFrgmtView.findViewById(R.id.ticket_top_fee_tv);
                mBuyerTV = (TextView) mFrgmtView.findViewById(R.id.ticket_top_attendee_tv);
                mQrCodeNumTV = (TextView) mFrgmtView.findViewById(R.id.ticket_top_qrcode_code_tv);
                mQrcodeImgV = (ImageView) mFrgmtView.findViewById(R.id.ticket_top_qrcode_imgv);
                mQrcodeHintTV = (TextView) mFrgmtView.findViewById(R.id.ticket_top_qrcode_hint_tv);

                mTitleTV = (TextView)mFrgmtView.findViewById(R.id.ticket_title_tv);
                mTimeTV = (TextView)mFrgmtView.findViewById(R.id.ticket_time_tv);
                mAddressTV = (TextView)mFrgmtView.findViewById(R.id.ticket_place_tv);

                mOrganizerV = (TextView)mFrgmtView.findViewById(R.id.ticket_organizer_tv);
                TextView contactTaTV = (TextView)mFrgmtView.findViewById(R.id.ticket_organizer_contact_tv);


                //  设置监听
                // 监听
                ticketTopLlyt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the upper part of the ticket closes the host activity.
                        thisActivity.finish();
                    }

                });

                mTitleTV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }

                });

                contactTaTV.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
            }

            // Data is filled only when the view is first inflated; a cached view is updated later
            // through refreshFragment.
            refreshViewData();
        }

        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，
        // 要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) mFrgmtView.getParent();
        if (parent != null) {
            parent.removeView(mFrgmtView);
        }
    }


    private void refreshViewData(){
        boolean bUsedTicket = true;

        // mPosition must be a valid index into the host's order list, or get throws.
        mSubOrderBean = thisActivity.getOrderBeans().get(mPosition);

        if(mSubOrderBean != null){
            mStatus = mSubOrderBean.getStatus();

            // A positive status is mapped to text and marks the ticket as used, except status 3,
            // which uses the to-be-checking string and keeps the default colors; zero or negative
            // shows "unknown status".
            if(mStatus > 0){
                mStatusStr = ActOrderBean.outputStatusInfo(mStatus);

                if(mStatus == 3){
                    mStatusStr = getString(R.string.order_ticket_status_to_be_checking);
                    bUsedTicket = false;
                }

            }else{
                mStatusStr = "未知状态";
            }

            // The amount is turned from cents into a yuan string and prefixed with the currency
            // tag resource.
            mFeeTV.setText(getString(R.string.pay_cny_tag) + " " + StringUtils.centToYuanStr(mSubOrderBean.getAccount().intValue()));

            String buyerInfo = mSubOrderBean.getBuyerName();
            String buyerPhone = mSubOrderBean.getBuyerPhone();
            if(StringUtils.isNotNull(buyerPhone)){
                buyerInfo = buyerInfo + " / " + buyerPhone;
            }
            mBuyerTV.setText(buyerInfo);

            String ticketCode = mSubOrderBean.getTicketCode();
            if(StringUtils.isNotNull(ticketCode)){
                int iNum1 = 0;

                int iLength = ticketCode.length();
                String num1 = "", num2 = "", num3 = ""; // 四位一组码，最多有3组
                // The code is shown in groups of four characters, at most three groups:
                // "1234567890" shows as "1234 5678 90", a 14-character code shows only its first
                // 12 characters, and a code shorter than 8 is shown whole without spaces.
                if(iLength >= 12){

                    num1 = ticketCode.substring(iNum1, 4);
                    num2 = ticketCode.substring(4, 8);
                    num3 = ticketCode.substring(8, 12);

                }else if(iLength >= 8){

                    num1 = ticketCode.substring(iNum1, 4);

                    if(iLength == 8){
                        num2 = ticketCode.substring(4);
                    }else{
                        num2 = ticketCode.substring(4, 8);
                        num3 = ticketCode.substring(8);
                    }

                }else{
                    num1 = ticketCode;
                }

                if(StringUtils.isNotNull(num2)){

                    num1 += " " + num2;
                }

                if(StringUtils.isNotNull(num3)){

                    num1 += " " + num3;
                }

                mQrCodeNumTV.setText(num1);

            }else{

                mQrCodeNumTV.setText("未知验证码");
            }

            mQrcodeHintTV.setText(mStatusStr);
            // Used tickets get a grey code and red status text; unused ones keep the layout's
            // colors.
            if(bUsedTicket){
                mQrCodeNumTV.setTextColor(ContextCompat.getColor(thisActivity,R.color.main_text_color_grey));
                mQrcodeHintTV.setTextColor(ContextCompat.getColor(thisActivity,R.color.time1_red));
            }

            mTitleTV.setText(mActivityBean.getTitle());
            try {
                // If the begin time cannot be formatted, the exception is swallowed and the time
                // text keeps its previous value.
                mTimeTV.setText(DateUtil.dateToString(mActivityBean.getBeginTime(), "yyyy.MM.dd HH:mm"));
            } catch (ParseException | PropertyErrorException e) {
            }
            mAddressTV.setText(mActivityBean.getAddress());

            mOrganizerV.setText(mActivityBean.getCreatorName());

            showTicketQrCodeImg();
        }
    }

    /*
     * 在线显示门票二维码的图片
     */
    private void showTicketQrCodeImg(){
        if(mSubOrderBean != null){

            // The image file name is derived from the ticket code, and the remote URL from the
            // seller app id, entity id and that name.
            String imgName = WEAActOrderHelper.getInstance().getFileNameOfTicketQrcode(mSubOrderBean.getTicketCode());
            String uriString = WEAActOrderHelper.getInstance().getRemoteUrlOfTicketQrcodeImage(mSubOrderBean.getSellerAppId(), mSubOrderBean.getEntityId(), imgName);
            // 填充图片
            if (mImageLoader != null && uriString != null && uriString != null) {

                // The listener shows the first drawable while loading and the second if the
                // request fails.
                mImageLoader.get(uriString, ImageLoader.getImageListener(mQrcodeImgV, R.drawable.act_pt_default_pic_03, R.drawable.act_non_qrcode_hint));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");
    }

    /*
     * 显示扫描后订单的信息
     */
    public void refreshFragment() {

        // Re-reads the order at mPosition and rewrites every field on the existing cached view.
        refreshViewData();
    }

    /*
     * 保存门票的动作
     */
    public void saveTicketAction(){
        float scale = FrameworkUtil.getScreenDensity(thisActivity);

        int left = (int)(10 * scale);
        int top = 0;
        // The crop rectangle starts 10 density-scaled pixels from the left, spans the ticket's
        // width plus 20 scaled pixels, and covers the fragment view's full height.
        int right = ticket.getWidth() + (int)(20 * scale);
        int bottom = mFrgmtView.getHeight();

        if (mFrgmtView != null) {

            String imgName = mSubOrderBean.getTicketCode();
            if(StringUtils.isNull(imgName)){

                // A fixed fallback name is used when the order has no ticket code, so every such
                // ticket is saved under the same name.
                imgName = "ticket_100100";
            }

            Bitmap bitmap = BitmapUtil.takeViewShot(mFrgmtView, left, top, right, bottom);
            if (bitmap != null) {

                AsyncImageSave asyncImageSave = new AsyncImageSave(imgName, bitmap, mImgHandler);
                // bNeedRecycle is set to true before execute; the result is reported back through
                // mImgHandler.
                asyncImageSave.bNeedRecycle = true;
                asyncImageSave.execute();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if(mWorkThread != null){
            // Stops the looper thread started in onCreate so it does not outlive the fragment.
            mWorkThread.quit();
            mWorkHandler = null;
        }

        super.onDestroy();
        if(mProgress != null){
            mProgress.cancel();
        }

        // Dropping the cached root makes a new instance of this lifecycle inflate and fill the
        // view again.
        mFrgmtView = null;
    }
}
