/*
 * Displays one image from a URL full screen, with zoom, an optional caption and an optional save
 * to the system album. onCreate reads the extras, builds the views and starts an asynchronous load
 * whose callbacks drive a progress bar. Saving starts from the menu: the item is disabled, the
 * storage permission is checked or requested, and the current bitmap goes to AsyncImageSave, which
 * reports back through mImgHandler. The flag mbAllowSave is shared by these steps and controls
 * whether the menu item is enabled, and each path that ends a save sets it back to true.
 */
package com.privatro.weact.framework.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privatro.weact.R;
import com.privatro.weact.WEAContext;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.framework.utils.BitmapUtil;
import com.privatro.weact.framework.utils.WEAEncryptUtils;
import com.privatro.weact.functions.WEAActivityHelper;
import com.privatro.weact.functions.mgr.ActivityMgrImpl;
import com.privatro.weact.functions.mgr.ActivityMgrIntf;
import com.privatro.weact.utils.AsyncImageSave;
import com.privatro.weact.utils.AsyncOriginalImageLoaderByPath;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

public class WEAShowDetailImageActivity extends BaseActionBarActivity {
    private final static String TAG =  WEAShowDetailImageActivity.class.getSimpleName();

    private long              gCurrUserId;
    private ActivityMgrIntf   mActMgr;
    private ProgressBar       progressBar;
    private ImageView         mImageView;
    private PhotoViewAttacher mAttacher;

    private TextView          mCaptionTV;
    private String            mImageUrl;
    private String            mCaption;
    private boolean           bHasImg;
    private boolean           mbShowCaption;

    private boolean           mbAllowSave;
    private MenuItem          reSaveMenuItem;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * answer.
     */
    private final  int REQUEST_CODE_ASK_PERMISSIONS = 100;

    // async loader of original images by path
    AsyncOriginalImageLoaderByPath  mLocalImgLoader = null;

    // handles the result of saving the image to local
    private Handler  mImgHandler= new Handler() {
        // Created with no looper argument in a field initializer, so it runs on the thread that
        // builds the activity, the UI thread.
        @Override
        public void handleMessage(Message msg) {
            Object obj = msg.obj;
            // Code 256 means saved, with obj holding the file name; 512 means failed, with obj as
            // an optional message.
            switch (msg.what) {
                case 256: // image saved
                    if ( obj != null ) {
                        String fileName = obj.toString();
                        try {
                            // The saved file is looked up by the MD5 of the name, then moved into
                            // the system album; the toast appears only if the move reports
                            // success.
                            File imgFile = WEAActivityHelper.getInstance().getImageFile(WEAEncryptUtils.md5(fileName));
                            if ( BitmapUtil.moveImageToSysAlbum(WEAShowDetailImageActivity.this,
                                    imgFile.getPath())) {
                                MsgUtil.showToast(WEAShowDetailImageActivity.this,
                                        "图片已成功添加本地相册中... ");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e(TAG, "ImageDetailFragment: save Image," + e.getMessage());
                        }
                    }
                    break;
                case 512: // saving failed
                    // A failure without a message falls back to a generic unknown-error text.
                    String s = (obj==null?"未知错误" : obj.toString());
                    MsgUtil.showToast(WEAShowDetailImageActivity.this, s);
                    break;
                default:
                    break;
            }
            // Runs after every message, including unknown codes, so saving is allowed again and
            // the menu is rebuilt through onPrepareOptionsMenu.
            mbAllowSave = true;
            invalidateOptionsMenu();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_detail_image);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gCurrUserId = WEAContext.getInstance().getCurrentUserId();
        if (mActMgr == null )
            mActMgr = new ActivityMgrImpl();

        // parse intent
        bHasImg     = true;
        // bHasImg was set to true above, so a missing intent or extra leaves it true.
        Intent data = getIntent();
        if ( data != null ) {
            // The save item is hidden unless the caller passes bSave as true.
            mbAllowSave = data.getBooleanExtra("bSave", false);
            mbShowCaption = data.getBooleanExtra("bShowCaption", false);
            // The caption is read only when bShowCaption is set; otherwise it stays null and
            // initView hides the label.
            if ( mbShowCaption )
                mCaption = data.getStringExtra("caption");
            mImageUrl = data.getStringExtra("imgUrl");
            // A false value marks an image that may not exist, and IO errors for it are then not
            // shown to the user.
            bHasImg   = data.getBooleanExtra("bHasImg", true);
        }

        // Order matters: initView creates the attacher and progress bar that loadImage's callbacks
        // use.
        initView();
        initListener();
        loadImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the same id matched in onOptionsItemSelected and onPrepareOptionsMenu.
        reSaveMenuItem = menu.add(Menu.NONE, 1, 0, R.string.menu_act_save);
        reSaveMenuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Visibility is fixed here from the intent flag; later changes only touch the enabled
        // state.
        reSaveMenuItem.setVisible(mbAllowSave);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ( item.getItemId() == 1 ) {
            Log.d(TAG, "onOptionsItemSelected: save");
            // Disabled at once so that repeated taps cannot start a second save while one is under
            // way.
            mbAllowSave = false;
            item.setEnabled(mbAllowSave);
            checkPermissionAndSavePhoto();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(1);
        // Runs each time the menu is invalidated, so the item's enabled state follows mbAllowSave.
        item.setEnabled(mbAllowSave);
        return true;
    }

    private void initView() {
        Log.d(TAG, "initView: ");
        mImageView =  (ImageView)findViewById(R.id.browse_detail_imagev);
        mCaptionTV = (TextView) findViewById(R.id.browse_detail_img_caption_tv);
        // GONE removes the label and its space when captions are off or the text is empty.
        if ( mbShowCaption && ! TextUtils.isEmpty(mCaption) ) {
            mCaptionTV.setVisibility(View.VISIBLE);
            mCaptionTV.setText(mCaption);
        } else {
            mCaptionTV.setVisibility(View.GONE);
        }

        mAttacher = new PhotoViewAttacher(mImageView);
        // A tap on the photo closes the viewer, while taps outside it are ignored.
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }

            @Override
            public void onOutsidePhotoTap() {
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.loading);
        if ( mLocalImgLoader == null )
            mLocalImgLoader = new AsyncOriginalImageLoaderByPath(this);
    }

    private void initListener() {
    }

    private void loadImage() {
        // The image is loaded asynchronously, and these callbacks show and hide the progress bar.
        ImageLoader.getInstance().displayImage(mImageUrl,
                mImageView , new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                String message = null;
                FrameworkUtil.displayMemoryUsage("Image Loader failed ");

                boolean bShowErr = true;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        // For example, a missing file with bHasImg false gives IO_ERROR and no
                        // toast, while a decode failure still shows one.
                        bShowErr = bHasImg; // 针对 未知图片，不显示错误
                        message = "下载错误或图片不存在";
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

                if ( bShowErr )
                    Toast.makeText(WEAShowDetailImageActivity.this, message, Toast.LENGTH_SHORT).show();

                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                // Makes the zoom attacher recompute its matrix for the size of the newly loaded
                // drawable.
                mAttacher.update();
            }
        });
    }

    private void saveImageToPhoto() {
        String imgName = StringUtils.getFileName(mImageUrl);
        // When no file name can be taken from the URL, saving is allowed again without writing
        // anything.
        if ( imgName != null ) {
            saveImgToLocal(imgName);
        } else {
            enableSave();
        }
    }

    public void saveImgToLocal(String imgName) {
        // The bitmap currently shown is saved; when the view holds none, saving is allowed again.
        Bitmap bmp = BitmapUtil.getBitmapFromImageView(mImageView);
        if (bmp != null) {
            // The task reports to mImgHandler, which turns mbAllowSave back on when it handles the
            // result.
            AsyncImageSave imgSave  = new  AsyncImageSave(imgName, bmp, mImgHandler);
            imgSave.bNeedRecycle = true;
            imgSave.execute();
        } else {
            enableSave();
        }
    }

    private void enableSave() {
        mbAllowSave = true;
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActMgr = null;
        mLocalImgLoader = null;
        mImgHandler     = null;
    }

    private void checkPermissionAndSavePhoto() {
        // Without the permission: shouldShowRequestPermissionRationale is false both on the first
        // request and after the user chose not to be asked again, so those users see the settings
        // dialog first.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                   != PackageManager.PERMISSION_GRANTED) {
            boolean bShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if ( ! bShowRationale) {
                new AlertDialog.Builder(this)
                        .setMessage("您需要在设置里打开存储权限。")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming asks for the permission, and the answer arrives in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(WEAShowDetailImageActivity.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining or dismissing the dialog ends the save attempt, so the
                                // item is enabled again.
                                enableSave();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                enableSave();
                            }
                        })
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        } else {
            saveImageToPhoto();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty result array, as when the request is interrupted, counts as a denial
                // and just re-enables saving.
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    saveImageToPhoto();
                } else {
                    enableSave();
                }
                break;
        }
        // Called for every request code, not only the storage request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
