/*
 * Displays a user's portrait image full screen and, when the launching intent allows it, lets the
 * user replace it with a cropped photo from the camera or the album. The menu item starts the
 * flow: a permission check, then an action sheet whose choice goes to the camera or album helper,
 * and request code 3 in onActivityResult hands the cropped file to bitmapFactorySaveFile. That
 * method saves the full image and a 96x96 thumbnail on background tasks, and each task reports
 * back through mHandler to handleMessage. Once both files are reported, the thumbnail and then the
 * full image are uploaded, the user profile is updated if it had no logo, a refresh event is
 * posted and the screen closes. The menu item stays disabled while this runs and is re-enabled on
 * cancel, a non-OK result or a failed upload.
 */
package com.privatro.weact.user.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.error.VolleyError;
import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.bean.ActUserBean;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.network.WEACallbackListener;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.functions.ui.widget.ActionSheet;
import com.privatro.weact.user.WEAUserHelper;
import com.privatro.weact.user.event.WEAUserUpdatedEvent;
import com.privatro.weact.user.mgr.UserMgrImpl;
import com.privatro.weact.user.mgr.UserMgrIntf;
import com.privatro.weact.utils.AsyncImageSave;
import com.privatro.weact.utils.AsyncOriginalImageLoaderByPath;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.RemoveFileTask;
import com.privatro.weact.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import uk.co.senab.photoview.PhotoViewAttacher;

public class BrowserAndResetPvImgActivity extends BaseActionBarActivity
        implements Handler.Callback, ActionSheet.OnActionSheetSelected {
    private static final String TAG = BrowserAndResetPvImgActivity.class.getSimpleName();
    /**
     * Matched in onRequestPermissionsResult to recognise the camera and storage request made by
     * checkPermissions.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    private PhotoViewAttacher mAttacher;
    private ImageView mImageView;
    private ProgressBar progressBar;
    private UserMgrIntf userMgr = null;
    private ActivityMgrIntf mActMgr;
    private ProgressDialog mProgress = null;
    private Handler mHandler;
    /**
     * Reads the cropped picture from local storage; it is created once in initView and released in
     * onDestroy.
     */
    AsyncOriginalImageLoaderByPath mLocalImgLoader = null;

    /**
     * mUserId is the user whose portrait is shown and replaced; gCurrUserId is used only when the
     * activity has no intent.
     */
    private long mUserId, gCurrUserId;
    private String mImageUrl;
    /**
     * Target file name passed to both the camera and album helpers, so every capture or pick lands
     * in the same file.
     */
    private String mNewImgName = "output_img.jpg";
    private ActUserBean mUserBean;

    /**
     * The full-image and thumbnail save flags are set independently by handleMessage, and the
     * upload starts only when both are true.
     */
    private boolean mbOriginalImgOK;
    private boolean mbNailImgOK;
    /**
     * True when the profile already has a logo; it decides whether a download IO error is worth a
     * toast.
     */
    private boolean mbHasHeadPic;
    private boolean bPVTraitChanged;
    /**
     * Comes from the "bReconfig" extra and controls whether the replace menu item is visible at
     * all.
     */
    private boolean bAllowReconfig;
    /**
     * Kept so the asynchronous callbacks can re-enable the item after a cancel or a failure.
     */
    private MenuItem reConfigMenuItem;

    @Override
    public boolean handleMessage(Message msg) {
        Object obj = msg.obj;
        switch (msg.what) {
            case 256: // image file saved
                if (obj != null) {
                    String fileName = obj.toString();
                    // A saved file counts as the thumbnail only if its name contains "thumbnail";
                    // any other name is taken as the full image.
                    if(fileName.contains("thumbnail")){
                        mbNailImgOK = true;
                    }else{
                        mbOriginalImgOK = true;
                    }

                    // The flags are reset when an upload starts, so a second save in the same screen
                    // waits for both of its files again.
                    if(mbOriginalImgOK && mbNailImgOK) {
                        mbOriginalImgOK = false;
                        mbNailImgOK = false;
                        // The dialog stays open across both uploads and is closed only by the
                        // final success or error callback.
                        MsgUtil.showProgress("", mProgress);
                        Log.d(TAG, "handleMessage: pv trait is saved, name:" + fileName);

                        final String pvNailImgName = WEAUserHelper.getInstance().genUserPortraitImgName(mUserId, true);
                        // The thumbnail is uploaded first and the full image only after it
                        // succeeds. A failure at either step stops the chain, closes the dialog,
                        // tells the user and re-enables the menu item.
                        refreshAndUploadImgs(pvNailImgName, new WEACallbackListener() {
                            @Override
                            public void onFinish(Object response) {
                                Log.d(TAG, "onFinish: refreshAndUploadImgs nail img");
                                // After the thumbnail upload the local copy at its MD5-derived
                                // path is deleted in the background; refreshAndUploadImgs looks
                                // for the file at that same path.
                                String toFileMd5 = StringUtils.genMD5FilePath(FrameworkUtil.getFullPathOfImageFile(pvNailImgName));
                                new RemoveFileTask().execute(toFileMd5);

                                String pvImgName = WEAUserHelper.getInstance().genUserPortraitImgName(mUserId, false);
                                refreshAndUploadImgs(pvImgName, new WEACallbackListener() {
                                    @Override
                                    public void onFinish(Object response) {
                                        Log.d(TAG, "onFinish: refreshAndUploadImgs img");
                                        MsgUtil.stopProgress(mProgress);
                                        bPVTraitChanged = true;
                                        // The portrait URL depends only on the user id, so both
                                        // caches are cleared to keep ImageLoader from showing the
                                        // old picture under the unchanged URL.
                                        ImageLoader.getInstance().clearMemoryCache();
                                        ImageLoader.getInstance().clearDiscCache();

                                        // A user without a logo gets the portrait name stored and
                                        // the profile saved with type 4, and saveNewUserInfo then
                                        // posts the event and finishes; otherwise only the event
                                        // is posted here.
                                        if (TextUtils.isEmpty(mUserBean.getMyLogo())) {
                                            mUserBean.setMyLogo(WEAUserHelper.getInstance().genUserPortraitImgName(mUserId, false));
                                            saveNewUserInfo(4);
                                        } else {
                                            EventBus.getDefault().post(new WEAUserUpdatedEvent(0L, WEAUserUpdatedEvent.REFRESH_PV_IMAGE));
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        if (reConfigMenuItem != null)
                                            reConfigMenuItem.setEnabled(true);
                                        MsgUtil.stopProgress(mProgress);
                                        MsgUtil.showToastLong(BrowserAndResetPvImgActivity.this, "上传封面图片失败! " + error.getMessage());
                                        Log.e(TAG, "onError: refreshAndUploadImgs " + error.getMessage());
                                    }
                                });

                            }

                            @Override
                            public void onError(VolleyError error) {
                                if (reConfigMenuItem != null)
                                    reConfigMenuItem.setEnabled(true);
                                MsgUtil.stopProgress(mProgress);
                                MsgUtil.showToastLong(BrowserAndResetPvImgActivity.this, "上传封面图片失败! " + error.getMessage());
                                Log.e(TAG, "onError: refreshAndUploadImgs " + error.getMessage());
                            }
                        });
                    }
                }
                break;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_browser_reconfig_pvimg);

        getSupportActionBar().setTitle(R.string.personal_info_mgmt_actionbar_title);
        //显示ActionBar的←箭头
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read first because it becomes mUserId when there is no intent.
        gCurrUserId = WEAContext.getInstance().getCurrentUserId();

        // The save flags start cleared so handleMessage waits for two fresh save messages.
        mProgress = new ProgressDialog(this);
        bPVTraitChanged = false;
        mbOriginalImgOK = false;
        mbNailImgOK = false;

        if (userMgr == null)
            userMgr = new UserMgrImpl();

        if (mActMgr == null)
            mActMgr = new ActivityMgrImpl();

        if (mHandler == null)
            mHandler = new Handler(this);

        Intent intent = getIntent();
        // With an intent that lacks "userId", mUserId becomes 0 rather than the current user, and
        // bAllowReconfig defaults to false.
        if (intent != null) {
            mUserId = intent.getLongExtra("userId", 0L);
            bAllowReconfig = intent.getBooleanExtra("bReconfig", false);
        } else {
            mUserId = gCurrUserId;
        }
        mImageUrl = WEAUserHelper.getInstance().genUserPortraitImgUrl(mUserId, false);
        // The returned bean is dereferenced on the next line and again after uploads, so the
        // lookup must find the user.
        mUserBean = userMgr.findByUserId("" + mUserId, true, null);
        mbHasHeadPic = TextUtils.isEmpty(mUserBean.getMyLogo()) ? false : true;

        initView();

        initListener();

        // Runs after initView because the load listener uses mImageView, progressBar and
        // mAttacher.
        loadImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST is the id that onOptionsItemSelected checks for; the item is hidden unless
        // the intent allowed reconfiguration.
        reConfigMenuItem = menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.personal_info_mgmt_menu_title2);
        reConfigMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        reConfigMenuItem.setVisible(bAllowReconfig);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            Log.d(TAG, "onOptionsItemSelected: save");
            // Disabled so a second tap cannot start a parallel replace; the cancel, non-OK-result
            // and failure paths re-enable it.
            item.setEnabled(false);
            // requestPermissions is asynchronous, so the action sheet appears right away without
            // waiting for the user's answer.
            checkPermissions();
            showActionSheetForPhoto();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        Log.d(TAG, "initView: ");
        mImageView = (ImageView) findViewById(R.id.wea_detail_image);
        // Adds zoom and pan to the image view; tapping on the photo closes the screen, while a tap
        // outside it does nothing.
        mAttacher = new PhotoViewAttacher(mImageView);

        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                BrowserAndResetPvImgActivity.this.finish();
            }

            @Override
            public void onOutsidePhotoTap() {

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.loading);

        // Created once per activity; bitmapFactorySaveFile depends on it being non-null.
        if (mLocalImgLoader == null) {
            mLocalImgLoader = new AsyncOriginalImageLoaderByPath(this);
        }
    }

    private void initListener() {

    }

    private void loadImage() {
        ImageLoader.getInstance().displayImage(mImageUrl, mImageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A null message means no toast; an IO error for a user without a logo stays
                // silent because there is no portrait to download.
                String message = null;
                FrameworkUtil.displayMemoryUsage("Image Loader failed ");
                switch (failReason.getType()) {
                    case IO_ERROR:
                        if (BrowserAndResetPvImgActivity.this.mbHasHeadPic) {
                            message = "下载错误或图片不存在";
                        }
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
                }
                if (!TextUtils.isEmpty(message))
                    Toast.makeText(BrowserAndResetPvImgActivity.this, message, Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // update() makes the attacher recompute its matrix for the newly set bitmap so
                // zooming fits the loaded picture.
                if (mAttacher != null)
                    mAttacher.update();

            }
        });
    }

    private void saveNewUserInfo(int type) {
        Log.d(TAG, "saveNewUserInfo: type:" + type);
        // The progress dialog is shown before the call and closed by whichever callback runs.
        MsgUtil.showProgress("", mProgress);
        if (userMgr == null) {
            Log.e(TAG, "saveNewUserInfo: userMgr should not be null!");
            return;
        }

        // On success the refresh event is posted and the screen finishes; on failure the menu item
        // is re-enabled so the user can retry.
        userMgr.modifyUserInfo(mUserBean, type, new WEACallbackListener() {

            @Override
            public void onFinish(Object response) {
                Log.d(TAG, "onFinish: successfully");
                MsgUtil.stopProgress(mProgress);
                EventBus.getDefault().post(new WEAUserUpdatedEvent(0L, WEAUserUpdatedEvent.REFRESH_PV_IMAGE));
                finish();
            }

            @Override
            public void onError(VolleyError error) {
                if (reConfigMenuItem != null)
                    reConfigMenuItem.setEnabled(true);
                MsgUtil.stopProgress(mProgress);
                MsgUtil.showToastLong(BrowserAndResetPvImgActivity.this, "系统异常，更新用户信息失败! " + error.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is stopped here so it does not stay attached to a destroyed window; the other
        // fields are cleared to drop references.
        if (mProgress != null)
            MsgUtil.stopProgress(mProgress);
        mProgress = null;
        userMgr = null;
        mActMgr = null;
        mLocalImgLoader = null;
        mUserBean = null;
    }

    private void checkPermissions() {
        // Only the camera check is consulted, but when it fails both camera and external storage
        // permissions are requested together.
        boolean mAccessChecked = WEAActivityHelper.getInstance().checkCameraPermission(this, false);
        if (!mAccessChecked)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // Empty arrays arrive when the request was interrupted, and the code then shows
                // nothing.
                if (permissions.length == 0 || grantResults.length == 0) {
                    break;
                }
                String permission = permissions[0];

                // Reads two results, matching the two permissions requested by checkPermissions; a
                // refusal of either one leads to the rationale check.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED
                        || grantResults[1] != PackageManager.PERMISSION_GRANTED) {

                    // The rationale check uses only the first permission, the camera; false after
                    // a refusal typically means the user chose not to be asked again.
                    boolean bShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);

                    if (!bShowRationale) {
                        MsgUtil.showToastLong(this, "温馨提示:\n 为了您能设定漂亮的封面图片，本应用需要拍照权限");
                    } else if (Manifest.permission.CAMERA.equals(permission)) {
                        MsgUtil.showToastLong(this, "要设定封面图片，本应用需要拍照权限，" +
                                "请先到手机设置里打开权限");
                    }
                }

                break;
            }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //-------------------------------弹出ActionSheet - begin------------------------------------
    public void showActionSheetForPhoto() {
        // The sheet reports the chosen button back through onClick on this activity.
        ActionSheet.showSheet(this, this, null);
    }

    @Override
    public void onClick(int whichButton) {
        // 0 cancels and re-enables the menu item, 1 opens the camera and 2 the album; other values
        // do nothing.
        switch (whichButton) {
            case 0: //取消
                if (reConfigMenuItem != null)
                    reConfigMenuItem.setEnabled(true);
                break;

            case 1: //拍照
                takePhoto();
                break;

            case 2: //图库
                chooseFromAlbum();
                break;
        }
    }

    private void takePhoto() {
        boolean bCrop = true;
        // Cropping is requested, so the captured photo is processed further before the result
        // comes back.
        WEAActivityHelper.getInstance().takePhoto(this, mNewImgName, bCrop);
    }

    private void chooseFromAlbum() {
        Log.d(TAG, "chooseFromAlbum: ");
        boolean bCrop = true;
        WEAActivityHelper.getInstance().chooseFromAlbum(this, mNewImgName, bCrop);
    }
    //-------------------------------弹出ActionSheet - end--------------------------------------

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        switch (requestCode) {
            // These request codes are forwarded unchanged to the helper, which carries on the
            // capture or pick flow.
            case 1:
            case 2:
            case 11:
            case 12:
                WEAActivityHelper.getInstance().onActivityResult(this, null, 1, 1, requestCode, resultCode, data);
                break;

            case 3: // cropped photo
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "onActivityResult: cropped photo");
                    // The cropped picture is always read from the fixed "output_img.jpg" and saved
                    // again under the user's portrait name. mNewImgName stays "output_img.jpg", so
                    // a second photo is captured and cropped there too.
                    bitmapFactorySaveFile("output_img.jpg", WEAUserHelper.getInstance().genUserPortraitImgName(mUserId, false));
                }
                break;

            case 4:
                if (resultCode == RESULT_OK) {
                    // Request 4 expects data with both "imgUrl" and "Deleted" extras, since
                    // "Deleted" is compared without a null check; the result is only logged.
                    String imgUrlPath = data.getStringExtra("imgUrl");
                    String deletedStr = data.getStringExtra("Deleted");
                    boolean deleted = false;

                    if (deletedStr.equals("true")) deleted = true;

                    if (deleted) {
                        File tempFile = new File(imgUrlPath);
                        String fileName = tempFile.getName();

                        if (fileName != null)
                            Log.d(TAG, "onActivityResult: fileName:" + fileName);
                    }
                }
                break;
        }

        // Any non-OK result, including a cancelled camera, album or crop step, means no upload
        // will follow, so the menu item is enabled again.
        if (resultCode != RESULT_OK) {
            if (reConfigMenuItem != null)
                reConfigMenuItem.setEnabled(true);
        }
    }

    /**
     * 指定名字保存文件，
     *
     * @param imgFileName
     */
    public void bitmapFactorySaveFile(String imgFileName, final String newImgName) {
        // Both names are required; a null one aborts before anything is loaded or saved.
        if (imgFileName == null || newImgName == null) {
            Log.d(TAG, "bitmapFactory: original or new image file name should not be null");
            return;
        }

        Log.d(TAG, "bitmapFactory: original:" + imgFileName);
        // Resolves the short file name to the full path the loader reads from.
        String oldImgFileUrl = FrameworkUtil.getFullPathOfImageFile(imgFileName);

        mLocalImgLoader.loadBitmapByPath(oldImgFileUrl, null, 0,
                false, new AsyncOriginalImageLoaderByPath.ImageCallback() {

                    @Override
                    public void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imagePath) {
                        // The copy is taken before the original goes to AsyncImageSave with
                        // recycling enabled, so the thumbnail is built from a bitmap that outlives
                        // the recycled one.
                        Bitmap bkImg = imageBitmap.copy(imageBitmap.getConfig(), false);
                        AsyncImageSave imgSave = new AsyncImageSave(
                                newImgName, imageBitmap, mHandler);
                        imgSave.bNeedRecycle = true;
                        imgSave.execute();

                        // The full-image save and the thumbnail save run concurrently and each
                        // posts to mHandler; handleMessage starts the upload only after both
                        // arrive.
                        makeThumbnailAndSave(bkImg, true);
                    }
                });
    }

    void refreshAndUploadImgs(final String imgFileName, final WEACallbackListener callBackLsner) {
        // An empty or null name is reported as success with "ok", so the upload chain can
        // continue.
        if (imgFileName == null || imgFileName.length() == 0) {
            if (callBackLsner != null)
                callBackLsner.onFinish("ok");
            return;
        }

        String imgFileUrl = FrameworkUtil.getFullPathOfImageFile(imgFileName);

        // The local copy is looked up at an MD5-derived path, and a missing file is reported
        // through onError with a VolleyError, not thrown.
        String toFileMd5 = StringUtils.genMD5FilePath(imgFileUrl);

        if (!FrameworkUtil.fileIsExists(toFileMd5)) {
            VolleyError error = new VolleyError("本地没有找到该封面图片");
            if (callBackLsner != null)
                callBackLsner.onError(error);
            return;
        }

        // Uploads under id 0 with type 11 and forwards the result as "ok" or as the original
        // error, so callers see a uniform response.
        mActMgr.uploadImageFile(0L, imgFileName, (byte) 11,
                new WEACallbackListener() {
                    @Override
                    public void onFinish(Object response) {
                        if (callBackLsner != null)
                            callBackLsner.onFinish("ok");
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (callBackLsner != null)
                            callBackLsner.onError(error);
                    }
                });
    }

    public void makeThumbnailAndSave(Bitmap originalImg, boolean bOriginRecycled) {
        if (originalImg == null)
            return;

        // With recycling, ThumbnailUtils frees the input bitmap after extracting; callers must not
        // use originalImg afterwards.
        int options = 0;
        if (bOriginRecycled)
            options = ThumbnailUtils.OPTIONS_RECYCLE_INPUT;

        /**
         * 得到一个图片的样本
         */
        String thumbNailName = WEAUserHelper.getInstance().genUserPortraitImgName(mUserId, true);
        // extractThumbnail scales and centre-crops to exactly 96x96, so a 1080x1920 image is cut
        // to its central square and reduced to 96x96.
        Bitmap thumbNailImg = ThumbnailUtils.extractThumbnail(originalImg, 96, 96, options);
        // The thumbnail is copied to a mutable ARGB_4444 bitmap, which the save task recycles
        // after writing.
        AsyncImageSave imgSave = new AsyncImageSave(thumbNailName, thumbNailImg.copy(Bitmap.Config.ARGB_4444, true), mHandler);
        imgSave.bNeedRecycle = true;
        imgSave.execute();
    }
}
