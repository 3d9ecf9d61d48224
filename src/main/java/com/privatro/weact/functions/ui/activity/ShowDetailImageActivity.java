/*
 * Shows a locally cached image full screen with pinch zoom, and lets the user delete the cached
 * file or add or edit its caption. The caller passes the image URL, an optional caption
 * ("imgNotes") and whether captions may be edited ("showCfgNotes"). The URL is turned into a local
 * file path that is used both to decode the bitmap in onStart and to delete the file. Results go
 * back through setResult as the URL plus "Deleted" set to "true" or "false", and, when not
 * deleted, the current caption. Tapping the photo closes the screen without setting a result.
 */
package com.privatro.weact.functions.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privatro.weact.R;
import com.privatro.weact.common.base.BaseActionBarActivity;
import com.privatro.weact.common.view.WEADialogInputViewImgCaption;
import com.privatro.weact.utils.FrameworkUtil;
import com.privatro.weact.utils.MsgUtil;
import com.privatro.weact.utils.StringUtils;
import com.mikepenz.iconics.context.IconicsLayoutInflater;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowDetailImageActivity extends BaseActionBarActivity {

    private String mImageUrl;
    /**
     * Local file path derived from the URL; it is the only handle used for both loading and
     * deletion.
     */
    private String mImgUrlMd5;
    private ImageView mImageView;
    private PhotoViewAttacher mAttacher;
    private ProgressBar progressBar;

    private long mActId;
    private boolean mbShowCfgNotes = false;

    private TextView mCaptionTV;

    /**
     * mOldTags keeps the caption as received so a back press can tell whether mTags was changed.
     */
    private String mOldTags;
    private String mTags;
    /**
     * Fixed from the incoming caption only; it picks the "edit" or "add" menu title and whether
     * the caption starts visible.
     */
    private boolean mbEditableTag;

    private static final String TAG = ShowDetailImageActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LayoutInflaterCompat.setFactory(this.getLayoutInflater(), new IconicsLayoutInflater(this.getDelegate()));
        super.onCreate (savedInstanceState);
        setContentView(R.layout.wea_image_detail_fragment);

        mbShowCfgNotes = false;
        mOldTags = null;
        mTags = null;

        mImageUrl = getIntent().getStringExtra("imgUrl");
        mImageView = (ImageView)findViewById(R.id.wea_detail_image);
        mImgUrlMd5 = StringUtils.genMD5FilePath(mImageUrl);
        mCaptionTV = (TextView) findViewById(R.id.wea_detail_img_caption_tv);

        mAttacher = new PhotoViewAttacher(mImageView);
        mActId = getIntent().getLongExtra("actId", 0);
        mbShowCfgNotes = getIntent().getBooleanExtra("showCfgNotes", false);

        // tags
        mOldTags = getIntent().getStringExtra("imgNotes");
        mTags = mOldTags;

        mbEditableTag = StringUtils.isNotNull(mTags);
        if (mbEditableTag) {
            if (mCaptionTV.getVisibility() != View.VISIBLE) {
                mCaptionTV.setVisibility(View.VISIBLE);
            }
            mCaptionTV.setText(mTags);
        }

        // A tap on the photo closes the screen without calling setResult.
        mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onOutsidePhotoTap() {
            }

            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.loading);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int cfgMenuId;
        MenuItem menuItem;
        // The caption item appears only when the caller asked for it; the delete item (id 2) is
        // always added.
        if (mbShowCfgNotes) {
            if (mbEditableTag) {
                cfgMenuId = R.string.menu_img_caption_edit;
            } else {
                cfgMenuId = R.string.menu_img_caption_add;
            }

            menuItem = menu.add(0, 1, 0, cfgMenuId);
            menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        menuItem = menu.add(0, 2, 0, "删除");
        menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 1: {
                if(StringUtils.isNotNull(mImageUrl)) {
                    // The file name is only checked for null before opening the caption dialog.
                    String imgName = StringUtils.getFileName(mImageUrl);
                    if(imgName!=null) {
                        setupTagsOfImg(imgName);
                    }
                }
                break;
            }

            case 2: {
                Log.d(TAG, "onOptionsItemSelected: delete");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示信息");
                builder.setIcon(R.drawable.hint);
                builder.setMessage("确定要删除此图片吗?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Result and close happen only when the file was actually removed; if
                        // deletion fails the dialog just closes and the image stays.
                        boolean result = FrameworkUtil.deleteSingleFile(mImgUrlMd5);
                        if (result) {
                            Intent intent = new Intent();
                            intent.putExtra("imgUrl", mImageUrl);
                            intent.putExtra("Deleted", "true");
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
                builder.setNegativeButton("取消", null);
                AlertDialog dlg = builder.create();
                dlg.show();

                break;
            }

            case android.R.id.home: {
                // The up button always returns the URL, "Deleted" as "false" and the current
                // caption, whether or not it changed.
                saveImgNotesAndBack();
                finish();
                break;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The bar stays visible and a toast is shown when the cached file is missing.
        progressBar.setVisibility(View.VISIBLE);

        if(FrameworkUtil.fileIsExists(mImgUrlMd5)) {
            Bitmap bm = BitmapFactory.decodeFile(mImgUrlMd5);
            mImageView.setImageBitmap(bm);
            progressBar.setVisibility(View.GONE);
            // Lets the zoom helper recompute its matrix for the newly set bitmap.
            mAttacher.update();
        } else {
            MsgUtil.showToast(this, "图片不存在");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware menu key is consumed so it does nothing here.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if(KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            boolean bChanged = false;
            // Changed means a new non-null caption that differs, or a caption that became null:
            // old "beach" and new "beach" is unchanged, old null and new "" counts as changed.
            if (mTags != null && !mTags.equals(mOldTags)) {
                bChanged = true;
            } else if (mTags == null && mOldTags != null) {
                bChanged = true;
            }
            if (bChanged) {
                saveImgNotesAndBack();
                return true;
            }

            // With no change, back closes through the default handling, and this screen sets no
            // result.
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void saveImgNotesAndBack() {
        Intent intent = new Intent();
        intent.putExtra("imgUrl", mImageUrl);
        intent.putExtra("Deleted", "false");
        // mTags may be null here, in which case the caller receives a null caption.
        intent.putExtra("imgNotes", mTags);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void setupTagsOfImg(String fileName){
        if(StringUtils.isNull(fileName)) {
            return;
        }

        String initTags = mTags;
        // The dialog is prefilled with the current caption, or an empty string when there is none.
        if (initTags == null) {
            initTags = "";
        }

        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle("提示:\n");
        final WEADialogInputViewImgCaption contentV = new WEADialogInputViewImgCaption(this, initTags);
        builder.setView(contentV);

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "onClick: which:" + which);
                String backStr = contentV.fetchInputValue();
                // A null input leaves the caption unchanged; any other value, including an empty
                // string, replaces it.
                if (backStr == null) {
                    return;
                }

                mTags = backStr;
                refreshCaption();
            }
        });

        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    private void refreshCaption() {
        // An empty caption hides the text view instead of showing blank text.
        if (StringUtils.isNull(mTags)) {
            mCaptionTV.setVisibility(View.GONE);
        } else {
            mCaptionTV.setVisibility(View.VISIBLE);
            mCaptionTV.setText(mTags);
        }
    }

}
