/*
 * Shows an activity's QR code image and lets the user save it to the device's photo album.
 * onCreate reads the activity id and creator id from the launching intent and hands them to
 * loadActQrcodeImg. That method builds the remote URL and loads the image into the ImageView
 * through ImageLoader, whose listener enables the download button only once the bitmap arrives. A
 * click on that button saves the displayed bitmap through AsyncImageSave. AsyncImageSave reports
 * back to mImgHandler, which moves a successfully saved file into the system album.
 */
package com.privatro.weact.functions.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.exception.PropertyErrorException;
import com.privatro.weact.framework.utils.BitmapUtil;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.utils.AsyncImageSave;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

public class WEAActQrcodeActivity extends BaseActionBarActivity {

    private static final String TAG = WEAActQrcodeActivity.class.getSimpleName();

    private ImageView mQrcodeImgView;
    private TextView mQrcodeDownloadTV;
    private long mActId;
    private long mCreatorId;
    private long gCurrUserId;

    private ProgressBar progressBar;

    /**
     * True only after the current load has completed, and it mirrors the download button's enabled
     * state, so a save never starts from a missing or failed image.
     */
    private boolean bFound = false;

    /**
     * Derived from the activity id. The remote URL is built from this name and the creator id
     * together.
     */
    private String mQrcodeImgName;

    protected ActivityMgrIntf mActMgr;

    private Handler mWorkHandler;
    private HandlerThread mWorkThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_qrcode);

        getSupportActionBar().setTitle("活动二维码");

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        mActMgr = new ActivityMgrImpl();;

        mWorkThread = new HandlerThread(TAG);
        mWorkThread.start();
        mWorkHandler = new Handler(mWorkThread.getLooper());

        bFound = false;

        initView();

        // Both extras default to 0 when absent, and loadActQrcodeImg treats 0 as "no QR code".
        // With a null intent nothing is loaded at all.
        Intent intent = getIntent();
        if (intent != null) {
            mActId = intent.getLongExtra("activityId", 0);
            mCreatorId = intent.getLongExtra("creator", 0);

            loadActQrcodeImg();
        }
    }

    private void initView() {

        mQrcodeImgView = (ImageView) findViewById(R.id.act_qrcode_imgv);
        mQrcodeDownloadTV = (TextView) findViewById(R.id.act_qrcode_download_btn);

        progressBar = (ProgressBar) findViewById(R.id.loading);
    }

    /*load qrcode image from server*/
    private void loadActQrcodeImg() {

        // Either id being 0 means no image can be located, so the method only shows a toast and
        // leaves the view empty.
        if (mActId == 0 || mCreatorId == 0) {
            MsgUtil.showToast(WEAActQrcodeActivity.this, "该约或活动还没有二维码");
            return;
        }

        // Cleared and the button disabled before every load, so a save cannot run until the new
        // bitmap has actually arrived.
        bFound = false;
        mQrcodeDownloadTV.setEnabled(bFound);

        mQrcodeImgName = WEAActivityHelper.getInstance().getFileNameOfActQrcode(mActId);
        String imgUrl = WEAActivityHelper.getInstance().getRemoteUrlOfImage(mCreatorId, mQrcodeImgName);

        // The listener callbacks drive the UI: started shows the spinner, failure shows a toast
        // and hides the spinner, and completion hides the spinner and enables saving.
        ImageLoader.getInstance().displayImage(imgUrl, mQrcodeImgView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Each ImageLoader failure type maps to its own user message. Failure leaves
                // bFound false, so the download button stays disabled.
                String message = null;
                FrameworkUtil.displayMemoryUsage("Image Loader failed ");
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "二维码不存在";
                        break;
                    case DECODING_ERROR:
                        message = "图片无法显示";
                        break;
                    case NETWORK_DENIED:
                        message = "网络有问题，无法下载";
                        break;
                    case OUT_OF_MEMORY:
                        message = "图片太大无法显示";
                        break;
                    case UNKNOWN:
                        message = "未知的错误";
                        break;
                    default:
                        break;
                }

                Toast.makeText(WEAActQrcodeActivity.this, message, Toast.LENGTH_SHORT).show();

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);

                // Setting the flag here, not at load start, ties the button to a bitmap really
                // being in the view.
                bFound = true;
                mQrcodeDownloadTV.setEnabled(bFound);
            }
        });

    }

    @Override
    public void onDestroy() {
        // Stops the background looper created in onCreate so that thread does not outlive the
        // activity.
        mWorkThread.quit();
        super.onDestroy();
    }

    /**
     * Dispatches on view id; only the download button id triggers an action.
     */
    public void doClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.act_qrcode_download_btn:
                saveImageToPhoto();
                break;
            default:
        }
    }

    /*save image to local*/
    private void saveImageToPhoto() {

        try {
            // The name is the current time down to the second plus ".jpg", so it is 14 digits
            // long. Two saves within the same second get the same name.
            String imgName = DateUtil.dateToString(new Date(), "yyyyMMddHHmmss") + ".jpg";
            if (imgName != null) {
                saveImgToLocal(imgName);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (PropertyErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the bitmap currently shown in mQrcodeImgView. When there is none, nothing is saved and
     * no message is sent. The result arrives asynchronously on mImgHandler.
     */
    public void saveImgToLocal(String imgName) {
        Bitmap bmp = getImageViewBitmap();

        if (bmp != null) {
            AsyncImageSave imgSave = new AsyncImageSave(imgName, bmp, mImgHandler);
            imgSave.bNeedRecycle = true;
            imgSave.execute();
        }
    }

    /**
     * Created at field initialisation with no Looper argument, so it binds to the thread
     * constructing the activity (the main thread), and its toasts run there. Code 256 carries the
     * saved path in obj, and 512 carries an error text.
     */
    private Handler mImgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            String res = null;
            switch (msg.what) {
                case 256://图片保存完成
                    if (null != obj) {
                        res = obj.toString();
                        // 移入系统相册
                        try {
                            // The saved file is located by the MD5 of the string AsyncImageSave
                            // returned, and that file is then moved into the system album.
                            String md5Name = WEAEncryptUtils.md5(res);
                            File imgFile = WEAActivityHelper.getInstance().getImageFile(md5Name);
                            // The success toast appears only when the move reports true. A false
                            // result or an IOException produces no message for the user, just a
                            // log entry.
                            if (BitmapUtil.moveImageToSysAlbum(WEAActQrcodeActivity.this, imgFile.getPath())) {
                                res = "图片已成功添加本地相册中... ";
                                MsgUtil.showToast(WEAActQrcodeActivity.this, res);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "ImageDetailFragment: save Image," + e.getMessage());
                        }
                    }
                    break;
                case 512://图片保存失败
                    // A failure without a message object still shows a generic text.
                    res = (null == obj) ? "未知错误" : obj.toString();
                    MsgUtil.showToast(WEAActQrcodeActivity.this, res);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取ImageView里面的Bitmap对象
     *
     * @return
     */
    public Bitmap getImageViewBitmap() {

        // saveImgToLocal checks this result for null before starting a save.
        Bitmap bmp = BitmapUtil.getBitmapFromImageView(mQrcodeImgView);

        return bmp;
    }

}
