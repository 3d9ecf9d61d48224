/*
 * Shares content to WeChat, sending to a chat or to the timeline depending on which of two buttons
 * is pressed. onCreate reads the intent extras: the share-mode flags, an entity id and optional
 * encoded image bytes. It then calls initView to wire the buttons and initData to load the
 * activity record. A click sets mTargetScene, then calls sendInvitationToWeixin for a fixed app
 * page or sharedWithinWeixin, which picks an ad page, the passed image, or a signed link to the
 * record. Each send path lazily creates the shared MyApp.mWxApi and requires the WeChat client to
 * be installed before building a SendMessageToWX.Req.
 */
package com.privatro.weact.common.weixin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.cache.SimpleImageLoader;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.privatro.weact.MyApp;
import com.privatro.weact.R;
import com.privatro.weact.bean.ActActivityBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.common.network.WEAVolleyHelper;
import com.privatro.weact.framework.utils.WEACryptHelper;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.utils.DateUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class RecommendAppActivity extends BaseActionBarActivity {
    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Target scene for the next request; both click handlers overwrite it before any send, so this
     * chat default only matters before the first click.
     */
    private int mTargetScene =  SendMessageToWX.Req.WXSceneSession;
    private LinearLayout mScanQrcodeLlyt;
    private TextView mWxShareTv;
    /**
     * Image decoded from the "bitmap" extra; when non-null, a record share becomes an image share.
     * It is recycled in onDestroy.
     */
    private Bitmap mImage;
    /**
     * Set from "onlyWeixinShare"; hides the QR code area and is the only mode in which initData
     * loads mActItem.
     */
    private boolean bOnlyWeixinShared = false;
    /**
     * Set from "onlyAdPosterShare"; when true, sharedWithinWeixin sends the ad page before
     * checking the record or the image.
     */
    private boolean bOnlyAdPoster = false;
    private ActivityMgrIntf mActMgr;
    private ActActivityBean mActItem;
    /**
     * Entity id from the intent; any value above zero routes clicks to sharedWithinWeixin instead
     * of the plain app invitation.
     */
    private long mActivityId = 0;
    /**
     * Creator id copied from the loaded record; used to build the footprint cover image URL.
     */
    private long mCreator = 0;
    private SimpleImageLoader mImageLoader;
    private ProgressDialog mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_to_friends);

        mImage = null;
        Intent intent = getIntent();
        if (intent != null) {
            bOnlyWeixinShared = intent.getBooleanExtra("onlyWeixinShare", false);
            bOnlyAdPoster = intent.getBooleanExtra("onlyAdPosterShare", false);
            mActivityId = intent.getLongExtra("entityId", 0);
            byte[] bis = intent.getByteArrayExtra("bitmap");
            // Empty or missing bytes leave mImage null; BitmapFactory also returns null for
            // undecodable data, which again selects the link share.
            if (bis != null && bis.length > 0) {
                mImage = BitmapFactory.decodeByteArray(bis, 0, bis.length);
            }
        }
        // The manager is only needed when an id was passed; initData repeats this null check, so
        // the order of the two calls does not matter.
        if (mActivityId > 0 && mActMgr == null) {
            mActMgr = new ActivityMgrImpl();
        }
        mProgress = new ProgressDialog(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is cancelled here so that a pending cover download can't leave it showing
        // after the activity is gone.
        if (mProgress != null) {
            mProgress.cancel();
        }
        mProgress = null;
        if (mImage != null) {
            mImage.recycle();
            mImage = null;
        }
    }

    private void initView() {
        mScanQrcodeLlyt = (LinearLayout)findViewById(R.id.recommend_scan_qrcode_llyt);
        mWxShareTv = (TextView)findViewById(R.id.recommend_wxshare_tv);
        // Outside share-only mode the QR layout and default label stay as the layout defines them.
        if (bOnlyWeixinShared) {
            mScanQrcodeLlyt.setVisibility(View.GONE);
            // Same condition the click handlers use, so the label matches the action a click will
            // take.
            if (mActivityId > 0 || bOnlyAdPoster) {
                mWxShareTv.setText("分享到微信朋友");
            } else {
                mWxShareTv.setText("邀请微信中的朋友");
            }
        }
        findViewById(R.id.send_wx_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scene is written before dispatch because the send methods read mTargetScene
                // rather than taking it as a parameter.
                mTargetScene = SendMessageToWX.Req.WXSceneSession;
                if (mActivityId > 0 || bOnlyAdPoster) {
                    sharedWithinWeixin();
                } else {
                    sendInvitationToWeixin();
                }
            }
        });
        findViewById(R.id.send_wx_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
                if (mActivityId > 0 || bOnlyAdPoster) {
                    sharedWithinWeixin();
                } else {
                    sendInvitationToWeixin();
                }
            }
        });
    }

    private void initData() {
        // mActItem is loaded only in share-only mode; otherwise it stays null and a record share
        // stops at the "数据有误" check in sharedWithinWeixin.
        if (bOnlyWeixinShared && mActivityId > 0) {
            if (mActMgr == null) {
                mActMgr = new ActivityMgrImpl();
            }
            mActItem = mActMgr.findActivityById(mActivityId);
            // A record that isn't in local storage ends the screen at once, so no share button can
            // run without data.
            if (mActItem == null) {
                MsgUtil.showToast(this, "请先详细浏览后再分享");
                finish();
            } else {
                mCreator = mActItem.getCreator();
            }
        }
    }

    /**
     * Sends the fixed app promotion page, with the launcher icon as a 90x90 thumbnail, then closes
     * the screen.
     */
    private void sendInvitationToWeixin() {
        if (MyApp.mWxApi == null) {
            MyApp.mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        }

        // Without the client installed, the toast is shown and the screen stays open so the user
        // can still back out.
        if (!MyApp.mWxApi.isWXAppInstalled()) {
            MsgUtil.showToast(this, "你还未安装微信客户端哦，请先安装！");
            return;
        }

        // 初始化一个WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.app-site.example/dpage.html";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "来微走动，约个球，爱去哪去哪";
        msg.description = "\"微走动\"是有效发布、参加、培训羽毛球、网球活动的运动社交平台。\n打破区域隔离，爱去哪去哪！";
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_app);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 90, 90, true);
        // The full-size source is recycled as soon as the scaled copy exists; only the 90x90 copy
        // is used afterwards.
        bmp.recycle();
        msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the type prefix followed by the current epoch milliseconds, so
        // repeated sends get distinct tags.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = mTargetScene;
        MyApp.mWxApi.sendReq(req);

        // finish runs right after sendReq; the result from WeChat is not awaited here.
        finish();
    }

    private void sharedWithinWeixin() {
        if (MyApp.mWxApi == null) {
            MyApp.mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        }

        if (!MyApp.mWxApi.isWXAppInstalled()) {
            MsgUtil.showToast(this, "你还未安装微信客户端哦，请先安装！");
            return;
        }
        // Precedence is ad page first, then the record check, then the passed image, and only then
        // the web link.
        if (bOnlyAdPoster) {
            // 分享广告信息
            shareAdPosterInfo();
            return;
        }
        if (mActItem == null) {
            MsgUtil.showToast(this, "数据有误");
            return;
        }
        if (mImage != null) {
            sendInvitationLetter();
            return;
        }

        try {
            // This is numeric addition before string conversion: id 5 gives "2816".
            String p1v = mActivityId + 2811 + "";
            // This is string concatenation instead: id 5 hashes "52811". That digest is hashed
            // again with the salt appended to form the p2 signature.
            String p2v = WEAEncryptUtils.md5(mActivityId + "2811");
            p2v = WEAEncryptUtils.md5(p2v + "YOUR_SIGN_SALT");
            if (StringUtils.isNull(p1v) || StringUtils.isNull(p2v)) {
                return;
            }
            String action = "function/displayAct.html";
            // Footprint records open a different page; both pages receive the same p1 and p2
            // parameters.
            if (mActItem.isFootprint()) {
                action = "function/displayFoot.html";
            }
            final String webParam = String.format("p1=%s&p2=%s", p1v, p2v);

            // 初始化一个WXWebpageObject，填写url
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.app-site.example/WeAct/" + action + "?" + webParam;

            // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            // A null cover URL later means the launcher icon is used as the thumbnail and the
            // request is sent synchronously.
            String coverImgUrl = null;
            msg.title = mActItem.getTitle();
            if (mActItem.isFootprint()) {
                if (StringUtils.isNotNull(mActItem.getAddress())) {
                    // Footprints use the address as their title when one exists; otherwise they
                    // keep the record title.
                    msg.title = "【足迹】" + mActItem.getAddress();
                }
                msg.description = mActItem.getDesc();
                if (StringUtils.isNull(msg.description)) {
                    msg.description = "踏迹无痕";
                }
                String imgs = mActItem.getScheduleInfo();
                if (StringUtils.isNotNull(imgs)) {
                    String[] imgArr = imgs.split(",");
                    // The length check matters: ",".split(",") yields an empty array. For
                    // "a.jpg,b.jpg" only "a.jpg" is used, converted to its thumbnail file name.
                    if (imgArr != null && imgArr.length > 0) {
                        String imgName = imgArr[0];
                        String nailName = StringUtils.genThumbnailFileName(imgName, true);
                        coverImgUrl = WEAActivityHelper.getInstance().getRemoteUrlOfImage(mCreator, nailName);
                    }
                }
            } else {
                String city = mActItem.getCityName();
                String district = mActItem.getDistrictName();
                String address = mActItem.getAddress();
                // Null parts become empty strings so the concatenation below never produces the
                // text "null".
                city = city == null ? "" : city;
                district = district == null ? "" : district;
                address = address == null ? "" : address;
                // Public activities show city, district and address; others show the address only.
                if (mActItem.isPublicAct()) {
                    msg.description = city + district + address;
                } else {
                    msg.description = address;
                }
                coverImgUrl = WEAActivityHelper.getInstance().getRemoteUrlOfCoverImage(mActItem.getCreator(), mActivityId, true);
                // Without an icon file name on the record, the computed cover URL is dropped and
                // the icon fallback is used.
                if (StringUtils.isNull(mActItem.getActIconFileName())) {
                    coverImgUrl = null;
                }
                if (mActItem.getBeginTime() != null) {
                    String beginTime = DateUtil.dateToString(mActItem.getBeginTime(), "MM月dd日 EEE HH:mm");
                    String endTime;
                    if (mActItem.getEndTime() != null) {
                        // An end on the same day is shown as time only, e.g. "MM月dd日 EEE HH:mm ~
                        // HH:mm". An end on another day repeats the full date, and a missing end
                        // shows "待定".
                        if (DateUtil.isTheSameDay(mActItem.getBeginTime(), mActItem.getEndTime())) {
                            endTime = DateUtil.dateToString(mActItem.getEndTime(), "HH:mm");
                        } else {
                            endTime = DateUtil.dateToString(mActItem.getEndTime(), "MM月dd日 EEE HH:mm");
                        }
                    } else {
                        endTime = "待定";
                    }
                    // If there was no location text, the time range still starts with a newline.
                    if (StringUtils.isNull(msg.description)) {
                        msg.description = "\n" + beginTime + " ~ " + endTime;
                    } else {
                        msg.description += "\n" + beginTime + " ~ " + endTime;
                    }
                }
            }
            if (StringUtils.isNull(msg.description)) {
                msg.description = "\"微走动\"是有效发布、参加、培训羽毛球、网球活动的运动社交平台。\n打破区域隔离，爱去哪去哪！";
            }
            // The no-cover path sends immediately; the other path waits for the image download.
            if (StringUtils.isNull(coverImgUrl)) {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_app);
                final Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 90, 90, true);
                bmp.recycle();
                msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpageAct");
                req.message = msg;
                req.scene = mTargetScene;
                MyApp.mWxApi.sendReq(req);
                finish();
                return;
            }

            // The progress dialog is closed in both callbacks before the request is sent or the
            // error shown.
            MsgUtil.showProgress("奋力处理中...", mProgress);
            getCoverNailImg(coverImgUrl, new WEACallbackListener() {
                @Override
                public void onFinish(Object response) {
                    MsgUtil.stopProgress(mProgress);
                    Bitmap bmp = (Bitmap)response;
                    // msg is final so these callbacks can fill in the thumbnail after the download
                    // finishes.
                    msg.thumbData = WXUtil.bmpToByteArray(bmp, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpageAct");
                    req.message = msg;
                    req.scene = mTargetScene;
                    MyApp.mWxApi.sendReq(req);
                    finish();
                }

                @Override
                public void onError(VolleyError error) {
                    MsgUtil.stopProgress(mProgress);
                    // On error the screen stays open, so the user can press a share button again.
                    MsgUtil.showToast(RecommendAppActivity.this, error.getLocalizedMessage());
                }
            });
        } catch (Exception e) {
            // Any failure while building the link or message closes the screen.
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Shares mImage itself as an image message. Unlike the link paths, it does not call finish, so
     * the screen stays open afterwards.
     */
    private void sendInvitationLetter() {
        if (mImage == null) {
            MsgUtil.showToast(this, "图片数据有误，无法分享，请重试");
        } else {
            try {
                WXImageObject imgObj = new WXImageObject(mImage);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                int sw = mImage.getWidth();
                // The thumbnail is fixed at 120 px high and keeps the aspect ratio: a 600x400
                // image gives sy 0.3 and a 180x120 thumbnail.
                double sy = 120.0 / (mImage.getHeight() * 1.0);
                int dw = (int)(sw * sy);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(mImage, dw, 120, true);

                // createScaledBitmap can hand back the source bitmap when the size already
                // matches, so the flag tells whether thumbBmp is separate from mImage.
                msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, thumbBmp != mImage);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                req.scene = mTargetScene;
                MyApp.mWxApi.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void shareAdPosterInfo() {
        try {
            // The random 8-character value only seeds the signature; the URL carries just its
            // salted double MD5 as p1.
            String p1v = WEACryptHelper.getInstance().randomString(8);
            String p2v = WEAEncryptUtils.md5(p1v);
            p2v = WEAEncryptUtils.md5(p2v + "YOUR_SIGN_SALT");
            if (StringUtils.isNull(p1v) || StringUtils.isNull(p2v)) {
                return;
            }
            String action = "function/displayAd.html";
            final String webParam = String.format("p1=%s", p2v);

            // 初始化一个WXWebpageObject，填写url
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://www.app-site.example/WeAct/" + action + "?" + webParam;

            // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "[微走动福利] 你来约 我来送！";
            msg.description = "羽毛球网球免费送啦";

            String duration = "现在 ~ 2018年3月底";
            // The promotion period is appended on its own line below the fixed description.
            msg.description += "\n" + duration;

            if (StringUtils.isNull(msg.description)) {
                msg.description = "\"微走动\"是有效发布、参加、培训羽毛球、网球活动的运动社交平台。\n打破区域隔离，爱去哪去哪！";
            }
            // The thumbnail comes from the advertising drawable, not the launcher icon, scaled to
            // 90x90.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app_advertising_01);
            final Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 90, 90, true);
            bmp.recycle();
            msg.thumbData = WXUtil.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpageAd");
            req.message = msg;
            req.scene = mTargetScene;
            MyApp.mWxApi.sendReq(req);
        }catch (Exception e) {
            e.printStackTrace();
        }
        // finish is outside the try block, so the screen closes whether or not the send succeeded.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String buildTransaction(final String type) {
        // A null type yields only the millisecond timestamp; otherwise the type is prefixed, e.g.
        // "img" plus the millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type  + System.currentTimeMillis();
    }

    /**
     * Resolves a thumbnail for url and passes it to callback.onFinish. A missing loader or a
     * failed load falls back to a 90x90 launcher icon.
     */
    private void getCoverNailImg(String url, final WEACallbackListener callback) {
        // The loader is cached in the field after the first lookup from WEAVolleyHelper.
        if (mImageLoader == null) {
            mImageLoader = WEAVolleyHelper.getInstance().getImageLoader();
        }
        if (mImageLoader == null) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_app);
            final Bitmap bitmap = Bitmap.createScaledBitmap(bmp, 90, 90, true);
            bmp.recycle();
            if (callback != null) {
                callback.onFinish(bitmap);
            }
        } else {
            mImageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap;
                    // Volley's ImageLoader can reply with a null bitmap for an image not yet
                    // cached; that immediate reply is skipped and the later reply is awaited.
                    if (isImmediate && response.getBitmap() == null) {
                        return;
                    }
                    if (response.getBitmap() != null) {
                        // extractThumbnail centre-crops to 120x120, so cover thumbnails are square
                        // regardless of the source shape.
                        bitmap = ThumbnailUtils.extractThumbnail(response.getBitmap(), 120, 120);
                    } else {
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_app);
                        bitmap = Bitmap.createScaledBitmap(bmp, 90, 90, true);
                        bmp.recycle();
                    }
                    if (callback != null) {
                        callback.onFinish(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_app);
                    final Bitmap bitmap = Bitmap.createScaledBitmap(bmp, 90, 90, true);
                    bmp.recycle();
                    if (callback != null) {
                        callback.onFinish(bitmap);
                    }
                }
            });
        }
    }
}
